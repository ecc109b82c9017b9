package com.calrolix.SinisterPlanetAd;

import android.graphics.Bitmap;

/**
 * A drifting enemy that bounces inside the world bounds, spinning 15 degrees per update, and
 * releases seven HomingAlien enemies at its position when removed. State 2 sets a small random
 * velocity and moves to state 3; state 3 moves the alien only while the game state is 2.
 */
public final class MotherAlien extends Ship {
	public MotherAlien(float x, float y,
			Bitmap[] frames,
			Bitmap[] altFrames, MainView view) {
		super(x, y, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
				0.0F, frames, altFrames, 32, 32,
				3, view);
		this.scoreValue = 500;
	}

	@Override
	public final void remove() {
		SoundManager.playSoundAtVolume(R.raw.alien_3, 1.0F);
		// All seven HomingAlien instances are created before super.remove and start at the
		// position held in ships at this alien's slot.
		new HomingAlien(ships[this.slot].x, ships[this.slot].y,
				this.view.alienFourFrames, this.view.alienFourHitFrames, this.view);
		new HomingAlien(ships[this.slot].x, ships[this.slot].y,
				this.view.alienFourFrames, this.view.alienFourHitFrames, this.view);
		new HomingAlien(ships[this.slot].x, ships[this.slot].y,
				this.view.alienFourFrames, this.view.alienFourHitFrames, this.view);
		new HomingAlien(ships[this.slot].x, ships[this.slot].y,
				this.view.alienFourFrames, this.view.alienFourHitFrames, this.view);
		new HomingAlien(ships[this.slot].x, ships[this.slot].y,
				this.view.alienFourFrames, this.view.alienFourHitFrames, this.view);
		new HomingAlien(ships[this.slot].x, ships[this.slot].y,
				this.view.alienFourFrames, this.view.alienFourHitFrames, this.view);
		new HomingAlien(ships[this.slot].x, ships[this.slot].y,
				this.view.alienFourFrames, this.view.alienFourHitFrames, this.view);
		super.remove();
	}

	@Override
	public final boolean update() {
		switch (this.state) {
		case 2:
			this.moveSpeed = 4.0F;
			this.rotation = 0.0F;
			// Each component lies in 0 to 0.1 and is never negative, so the drift starts toward
			// larger x and y until a wall flips it.
			this.velocityX = (float) (Math.random() / 10.0D);
			this.velocityY = (float) (Math.random() / 10.0D);
			this.frame = 0.0F;
			this.state = 3;
			break;
		case 3:
			if (this.view.gameState == 2) {
				this.x += this.velocityX
						* (Globals.gameSpeed + Globals.speedBonus);
				this.y += this.velocityY
						* (Globals.gameSpeed + Globals.speedBonus);
				// Past an edge the component is reversed and the step is taken again with the new
				// sign, pulling the alien back toward the bounds.
				if ((this.x > Globals.worldWidth) || (this.x < 0.0F)) {
					this.velocityX = (-this.velocityX);
					this.x += this.velocityX
							* (Globals.gameSpeed + Globals.speedBonus);
				}
				if ((this.y > Globals.worldHeight) || (this.y < 0.0F)) {
					this.velocityY = (-this.velocityY);
					this.y += this.velocityY
							* (Globals.gameSpeed + Globals.speedBonus);
				}
			}
			this.rotation += 15.0F;
			// Wraps frame into the range below 4.
			this.frame = (this.frame % 4.0F);
		}
		return super.update();
	}
}
