/*
 * A chasing enemy that steers toward the player, caps its speed by wave and sometimes fires along
 * its heading while near a random point close to the world's centre. State 2 picks that point and
 * the speed cap and then moves to state 3, which runs on every later update. Ship.update finishes
 * every call.
 */
package com.calrolix.SinisterPlanetAd;

import android.graphics.Bitmap;

public final class Drifter extends Ship {
	private float maxSpeed;

	public Drifter(float x, float y,
			Bitmap[] frames,
			Bitmap[] altFrames, MainView view) {
		super(x, y, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
				0.0F, frames, altFrames, 32, 32,
				2, view);
		this.scoreValue = 300;
	}

	@Override
	public final boolean update() {
		switch (this.state) {
		case 2:
			this.offsetX = (float) (Globals.worldWidth / 2 + (Math.random()
					* 200.0D - 100.0D));
			this.offsetY = (float) (Globals.worldHeight / 2 + (Math.random()
					* 200.0D - 100.0D));
			// Integer division: wave 12 gives 2 + 12 / 5 = 4, and waves from 20 up give the cap of
			// 6.
			this.maxSpeed = (2.0F + Math.min(20, Globals.wave) / 5);
			this.rotation = 90.0F;
			this.state = 3;
			this.frame = 0.0F;
			break;
		case 3:
			if (this.view.playerShip != null) {
				float oldX = this.x;
				float oldY = this.y;
				float playerX = this.view.playerShip.x;
				float playerY = this.view.playerShip.y;
				// atan of the slope gives -90 to 90 degrees; the quadrant tests add 90 when the
				// player is to the right and 270 when to the left, and none of them fire when the
				// player shares a row or column.
				double f = Math.toDegrees(Math
						.atan((oldY - playerY) / (oldX - playerX)));
				if ((playerX > oldX) && (playerY < oldY))
					f += 90.0D;
				if ((playerX < oldX) && (playerY < oldY))
					f += 270.0D;
				if ((playerX > oldX) && (playerY > oldY))
					f += 90.0D;
				if ((playerX < oldX) && (playerY > oldY))
					f += 270.0D;
				this.rotation = ((int) f);
				// Horizontal thrust is five times the vertical, so sideways gaps close faster.
				if (this.view.playerShip.x > this.x)
					this.velocityX = (float) (this.velocityX + 0.05D);
				else
					this.velocityX = (float) (this.velocityX - 0.05D);
				if (this.view.playerShip.y > this.y)
					this.velocityY = (float) (this.velocityY + 0.01D);
				else
					this.velocityY = (float) (this.velocityY - 0.01D);
			}
			if (this.velocityX < 0.0F) {
				this.velocityX = Math.max(-this.maxSpeed, this.velocityX);
			} else {
				this.velocityX = Math.min(this.maxSpeed, this.velocityX);
			}
			if (this.velocityY < 0.0F) {
				this.velocityY = Math.max(-this.maxSpeed, this.velocityY);
			} else {
				this.velocityY = Math.min(this.maxSpeed, this.velocityY);
			}
			if (this.view.gameState == 2) {
				this.x += this.velocityX;
				this.y += this.velocityY;
				double dist = (float) Math.sqrt((this.x - this.offsetX)
						* (this.x - this.offsetX) + (this.y - this.offsetY)
						* (this.y - this.offsetY));
				// The firing chance per update grows with wave, 1% at wave 10, up to 2% from wave
				// 20; shots leave at speed 6 along rotation.
				if ((Math.random() < 0.001F * Math.min(20, Globals.wave))
						&& (dist < 240.0D)) {
					Shot.spawn(
							this.x,
							this.y, 255.0F, 0.0F, 0.0F,
							(float) (6.0D * Math.sin(Math.toRadians(this.rotation))),
							(float) -(6.0D * Math.cos(Math
									.toRadians(this.rotation))), 1, 1);
				}
			}
			break;
		}
		return super.update();
	}

}
