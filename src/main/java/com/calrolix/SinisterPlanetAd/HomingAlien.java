package com.calrolix.SinisterPlanetAd;

import android.graphics.Bitmap;

/**
 * An enemy that starts on a random heading, then turns one degree per update toward the player
 * while the player's ship is in state 8. It moves along its heading only while the game state is
 * 2. fuse counts down from 20 so that remove ignores hits during its first updates.
 */
public final class HomingAlien extends Ship {
	private int fuse;

	public HomingAlien(float x, float y,
			Bitmap[] frames,
			Bitmap[] altFrames, MainView view) {
		super(x, y, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
				0.0F, frames, altFrames, 32, 32,
				4, view);
		this.state = 2;
		this.scoreValue = 250;
	}

	@Override
	public final void remove() {
		// Cannot be destroyed until the short spawn delay has run out.
		if (this.fuse < 0) {
			// fuse is set to 20 and falls by one per state-3 update, so 21 such updates must pass
			// before a hit lands.
			SoundManager.playSoundAtVolume(R.raw.sound3_fast, 0.5F);
			this.state = 4;
			super.remove();
		}
	}

	@Override
	public final boolean update() {
		switch (this.state) {
		case 2:
			this.moveSpeed = 2.0F;
			this.rotation = 0.0F;
			this.direction = ((float) Math.random() * 360.0F);
			this.fuse = 20;
			this.state = 3;
			break;
		case 3:
			this.fuse -= 1;
			if ((this.view.playerShip != null)
					&& (this.view.playerShip.state == 8)) {
				// Both trig terms are scaled by zero, so the target is the player's own position.
				this.offsetX = (this.view.playerShip.x + (float) (0.0D * Math
						.sin(Math.toRadians(this.view.playerShip.angle))));
				this.offsetY = (this.view.playerShip.y + (float) -(0.0D * Math
						.cos(Math.toRadians(this.view.playerShip.angle))));
				int angle = MathUtils.angleBetween(
						(int) this.x, (int) this.y,
						(int) this.offsetX, (int) this.offsetY);
				// Example: angle 10 and direction 350 give -340, wrapped to 20, so the heading
				// turns upward to 351.
				float f = angle - this.direction;
				if (f > 180.0F)
					f -= 360.0F;
				if (f < -180.0F)
					f += 360.0F;
				// Turns toward the player at 1 degree per update, keeping the heading in 0..360.
				if (f > 0.0F)
					this.direction += 1.0F;
				else
					this.direction -= 1.0F;
				this.direction = (this.direction + 360.0F) % 360.0F;
				this.moveSpeed = 1.75F;
				this.rotation = 0.0F;
				// A 0.5% chance per update to fire at speed 4 toward the player, only when the
				// heading is within 40 degrees of the target angle.
				if ((Math.random() < 0.005D)
						&& (Math.abs(angle - this.direction) < 40.0F))
					Shot.spawn(this.x,
							this.y, 255.0F, 0.0F, 0.0F,
							(float) (4.0D * Math.sin(Math.toRadians(angle))),
							(float) -(4.0D * Math.cos(Math.toRadians(angle))),
							1, 1);
			}
			if (this.view.gameState == 2) {
				// Heading 0 points toward smaller y; the step scales with gameSpeed plus
				// speedBonus.
				this.x += (float) (Math.sin(Math.toRadians(this.direction))
						* this.moveSpeed * (Globals.gameSpeed + Globals.speedBonus));
				this.y -= (float) (Math.cos(Math.toRadians(this.direction))
						* this.moveSpeed * (Globals.gameSpeed + Globals.speedBonus));
			}
			break;
		}
		return super.update();
	}

}
