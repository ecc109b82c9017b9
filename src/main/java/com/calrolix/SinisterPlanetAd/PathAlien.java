package com.calrolix.SinisterPlanetAd;

import android.graphics.Bitmap;

/**
 * An enemy that follows the player's recorded trail, a ring of 1024 points. In state 0 it sits on
 * a point behind the trail's newest index; from state 3 it advances 1.5 points per update while
 * its frame swings between two bounds.
 */
public final class PathAlien extends Ship {
	private float pathIndex;
	private float minFrame = 0.5F;
	private float maxFrame = 4.5F;
	private float frameStep;

	public PathAlien(float x, float y,
			Bitmap[] frames,
			Bitmap[] altFrames, MainView view) {
		super(x, y, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
				0.0F, frames, altFrames, 32, 32,
				5, view);
		this.scoreValue = 500;
	}

	@Override
	public final void remove() {
		SoundManager.playSoundAtVolume(R.raw.alien5_dead, 1.0F);
		super.remove();
	}

	@Override
	public final boolean update() {
		switch (this.state) {
		case 0:
			// Wait at a point of the player's trail, 100 steps behind.
			if ((this.view.playerShip == null)
					|| (this.view.gameState != 2))
				break;
			// 924 is 1024 - 100, so the sum modulo 1024 steps 100 entries back with wraparound.
			this.pathIndex = ((this.view.playerShip.trailIndex + 924) % 1024);
			this.x = this.view.playerShip.trail[(int) this.pathIndex].posX;
			this.y = this.view.playerShip.trail[(int) this.pathIndex].posY;
			break;
		case 2:
			this.frameStep = 0.2F;
			this.minFrame = 0.5F;
			this.maxFrame = 3.5F;
			this.frame = this.minFrame;
			SoundManager.playSoundAtVolume(R.raw.baiter, 0.5F);
			this.state = 3;
			break;
		case 3:
			if (this.view.playerShip != null) {
				this.pathIndex += 1.5F;
				this.pathIndex %= 1024.0F;
				if (this.view.gameState == 2) {
					this.x = this.view.playerShip.trail[(int) this.pathIndex].posX;
					this.y = this.view.playerShip.trail[(int) this.pathIndex].posY;
				}
			}
			this.rotation += 10.0F;
		}
		// frameStep is 0 until state 2 sets it, so the frame holds still before that. Overshooting
		// a bound reverses the step and takes it back: 3.4 + 0.2 = 3.6 exceeds 3.5, so frame
		// returns to 3.4 and then falls.
		this.frame += this.frameStep;
		if ((this.frame > this.maxFrame) || (this.frame < this.minFrame)) {
			this.frameStep = (-this.frameStep);
			this.frame += this.frameStep;
		}
		return super.update();
	}
}
