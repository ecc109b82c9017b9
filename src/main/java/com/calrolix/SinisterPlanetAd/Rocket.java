package com.calrolix.SinisterPlanetAd;

import android.graphics.Bitmap;

/**
 * Homing entity that turns toward the player ship and sometimes fires.
 */
public final class Rocket extends Ship {

	public Rocket(float x, float y, Bitmap[] frames, Bitmap[] frames2, MainView view) {
		super(x, y, 0, 0, 0, 0, 0, 0, 
				frames, 
				frames2, 
				32, 32, 1, view);
		scoreValue = 250;
	}

	@Override
	public final void remove() {
		SoundManager.playSoundTimed(R.raw.sound8, 500);
		super.remove();
	}
	
	@Override
	public final boolean update() {
		switch(state) {
			case 2: // STATE_ENTER
				moveSpeed = 1.2f;
				rotation = 0;
				// direction is the current heading, and it starts pointing up.
				direction = rotation;
				state = 3;
				break;
			case 3:
				countdown--;
				if (view.playerShip != null && view.playerShip.state == 8) {
					// Multiplying by 0 makes the target exactly the ship's position.
					offsetX = view.playerShip.x + (float) (Math.sin(Math.toRadians(view.playerShip.angle)) * 0);
					offsetY = view.playerShip.y + (float) -(Math.cos(Math.toRadians(view.playerShip.angle)) * 0);
				}
				int tx = (int) this.x;
				int ty = (int) this.y;
				int tty = (int) this.offsetY;
				int txx = (int) this.offsetX;
				int a = MathUtils.angleBetween(tx, ty, txx, tty);
				float delta = a -direction;
				if (delta > 180) delta -= 360; // if POS go down else go up
				if (delta < -180) delta += 360;
				// Turns one degree per update toward the target bearing, keeping the heading in 0..360.
				if (delta > 0) direction +=1; else direction -=1;
				direction = (direction + 360) % 360;
				double dist = (float) Math.sqrt((this.x-offsetX)*(this.x-offsetX)+
												(this.y-offsetY)*(this.y-offsetY));
				moveSpeed = 2;
				if (view.gameState == 2) {
					// Fires with a 0.5% chance per update, only within 200 units and when facing
					// within 40 degrees of the target.
					if (Math.random() < 0.005 && dist<200 && Math.abs(a - (direction))<40) {
						Shot.spawn(this.x, this.y, 255, 0,0, 
								(float) (Math.sin( Math.toRadians(rotation) ) * 4), 
								(float) -(Math.cos( Math.toRadians(rotation) ) * 4),1,1);
					}
					rotation = direction;
					// With gameSpeed 0.5 and speedBonus 0, each update moves 2 * 0.5 = 1 unit along
					// the heading.
					this.x += (float) (Math.sin(Math.toRadians(direction)) * moveSpeed * 
							(Globals.gameSpeed+Globals.speedBonus));
					this.y -= (float) (Math.cos(Math.toRadians(direction)) * moveSpeed * 
							(Globals.gameSpeed+Globals.speedBonus));
				}				
				break;
		}
		return super.update();
	}

}
