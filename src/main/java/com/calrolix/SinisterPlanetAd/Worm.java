/*
 * A segmented enemy built as a chain of Worm objects: each segment constructs the next and passes
 * itself as that segment's head, so every body segment follows the one in front. Each update
 * records the segment's position and rotation in a 32-entry history, newest at index 0, and a body
 * segment copies its place from its leader's history some updates back. The head steers toward the
 * player unless a controller drives it. When a segment runs out of lives, the one behind it
 * becomes a head.
 */
package com.calrolix.SinisterPlanetAd;

import android.graphics.Bitmap;

public final class Worm extends Ship {
	private boolean paused = false;
	/**
	 * Index 0 holds the newest entry; every entry starts at the spawn point so early reads land on
	 * it.
	 */
	private float[] historyX;
	private float[] historyY;
	private float[] historyAngle;
	private int historyIndex;
	private boolean isHead;
	/**
	 * The segment this one trails; remove sets it to null when this segment becomes a head.
	 */
	private Worm head;
	private Worm next;
	private boolean shooting;
	private int lifeCount;
	private int segmentCount;
	private int frameOffset;
	private float speed;
	private float rangeMin;
	private float rangeMax;

	private Worm(float x, float y,
			float vx, float vy, float ax,
			float ay, float alpha, float fade,
			Bitmap[] frames, Bitmap[] altFrames,
			int width, int height, boolean canShoot,
			MainView view, boolean isHead, int segmentCount, int lives,
			int offset, Worm head) {
		super(x, y, vx, vy,
				ax, ay, alpha, fade,
				frames, altFrames, width,
				height, 7, view);
		this.hit = false;
		this.paused = false;
		this.frameIndex = 10;
		if (!Globals.challengeMode){
			this.shooting = canShoot;
		} else {
			this.shooting = false;
		}
		this.scoreValue = 50;
		this.historyX = new float[32];
		this.historyY = new float[32];
		this.historyAngle = new float[32];
		for (int i = 0; i < 32; i++) {
			this.historyX[i] = x;
			this.historyY[i] = y;
			this.historyAngle[i] = 0.0F;
		}
		this.historyIndex = 31;
		this.isHead = isHead;
		this.head = head;
		this.segmentCount = segmentCount;
		this.lifeCount = lives;
		this.scaleX = 1.0F;
		this.scaleY = 1.0F;
		if (isHead)
			this.frameOffset = this.slot;
		else
			this.frameOffset = offset;
		// Each segment builds the one behind it until the chain is complete.
		if (segmentCount > 1)
			next = new Worm(x, y, vx,
					vy, ax, ay, alpha,
					fade, frames, altFrames,
					width, height, canShoot, view,
					false, segmentCount - 1, lifeCount,
					frameOffset, this, (byte) 0);
	}

	/**
	 * Delegates to the private constructor; tag is not passed on.
	 */
	public Worm(float x, float y,
			float vx, float vy, float ax,
			float ay, float alpha, float fade,
			Bitmap[] frames, Bitmap[] altFrames,
			int width, int height, boolean canShoot,
			MainView view, boolean isHead, int segmentCount, int lives,
			int offset, Worm head, byte tag) {
		this(x, y, vx, vy, ax, ay, alpha, fade, frames, altFrames,
				width, height, canShoot, view, isHead, segmentCount, lives,
				offset, head);
	}

	@Override
	public final void remove() {
		// Lives are counted per segment: with lives 3 a segment survives two hits, each shown with
		// particles and frame 11.
		this.lifeCount -= 1;
		if (this.lifeCount <= 0) {
			// The next segment takes over as the new head.
			if (next != null) {
				// The follower becomes a head with the head frame range and stops copying history
				// from this segment.
				next.head = null;
				next.isHead = true;
				this.next.rangeMin = 5.5F;
				next.rangeMax = 9.5F;
				next.speed = (2 / 10.0F);
				next.frame = next.rangeMin;
			}
			super.remove();
		} else {
			MainView.spawnParticles(this.x, this.y, 8, 8.0F, 255.0F, 255.0F,
					255.0F, 16.0F, 2);
			this.frame = 11.0F;
		}
	}

	@Override
	public final boolean update() {
		switch (this.state) {
		case 2:
			this.moveSpeed = 0.0F;
			this.rotation = 0.0F;
			this.direction = this.rotation;
			SoundManager.playSoundAtVolume(R.raw.incoming, 0.8F);
			// Requires view.playerShip to be set when this state runs.
			this.offsetX = this.view.playerShip.x;
			this.offsetY = this.view.playerShip.y;
			if (isHead) {
				this.scaleX = 1.0f;
				this.scaleY = 1.0f;
			    rangeMin = 5.5F;
			    rangeMax = 9.5F;
			} else {
				this.scaleX = 1.0f;
				this.scaleY = 1.0f;
				rangeMin = 0.5F;
				rangeMax = 4.5F;
			}
			this.speed = (2 / 10.0F);
			this.frame = rangeMin;
			this.state = 3;
			break;
		case 3:
			// A controller that reports false ends this update before any history is recorded, and
			// false is returned.
			if (this.controller != null) {
				if (!this.controller.step())
					return false;
			} else {
				this.offsetX = this.view.playerShip.x;
				this.offsetY = this.view.playerShip.y;
				// Wave 12 gives 3 + min(2, 4) = 5; from wave 20 the speed stays at 7.
				this.moveSpeed = (3.0F + Math.min(Globals.wave / 5, 4));
				this.countdown -= 1;
				float f = MathUtils.angleBetween((int) this.x, (int) this.y,
						(int) this.offsetX, (int) this.offsetY)
						- this.direction;
				// A difference beyond 180 degrees either way is taken as a turn the other way.
				if (f > 180.0F)
					f -= 360.0F;
				if (f < -180.0F)
					f += 360.0F;
				if (f > 0.0F)
					this.direction += 2 * (Globals.gameSpeed + Globals.speedBonus);
				else
					this.direction -= 2 * (Globals.gameSpeed + Globals.speedBonus);
				this.direction = (this.direction + 360.0F) % 360.0F;
				Math.sqrt((this.x - this.offsetX)
						* (this.x - this.offsetX)
						+ (this.y - this.offsetY)
						* (this.y - this.offsetY));
				if (view.gameState == 2){
				this.rotation = this.direction;
				this.x += (float) (Math.sin(Math.toRadians(this.direction))
						* this.moveSpeed * (Globals.gameSpeed + Globals.speedBonus));
				this.y -= (float) (Math.cos(Math.toRadians(this.direction))
						* this.moveSpeed * (Globals.gameSpeed + Globals.speedBonus));
				}
			}
			break;
		}
		double dist = (float) Math.sqrt((this.x - this.offsetX)
				* (this.x - this.offsetX) + (this.y - this.offsetY)
				* (this.y - this.offsetY));
		// Every segment, body included, can fire: the chance per update is 0.1% per wave, up to
		// 1.5% from wave 15, and only within 240 of the point in offsetX and offsetY.
		if ((Math.random() < 0.001F
				* Math.min(15, Globals.wave))
				&& (dist < 240.0D) && 
				!Globals.challengeMode) {
			Shot.spawn(
					this.x,
					this.y, 255.0F, 0.0F, 0.0F,
					(float) (6.0D * Math.sin(Math.toRadians(this.rotation))),
					(float) -(6.0D * Math.cos(Math.toRadians(this.rotation))),
					1, 1);
		}
		// Frame 11 marks a hit the segment survived; the next update resets the frame to the start
		// of this segment's range.
		if (this.frame == 11.0F)
			if (this.isHead) {
				this.frame = 5.5F;
				this.speed = (2 / 10.0F);
			} else {
				this.frame = 0.5F;
				this.speed = (2 / 10.0F);
			}
		this.frame += this.speed;
		if ((this.frame > this.rangeMax) || (this.frame < this.rangeMin)) {
			this.speed = (-this.speed);
			this.frame += this.speed;
		}
		// Body segments replay the recorded positions of the segment ahead.
		if (!this.isHead) {
			// Lag behind the segment ahead, counted in recorded updates: moveSpeed 3 at unit speed
			// gives 30/3 = 10. While moveSpeed is still 0, the quotient is infinite and clamps to 31.
			this.historyIndex = Math
					.min(31, (int) (30.0D / this.moveSpeed * (Globals.gameSpeed + Globals.speedBonus)));
			this.x = this.head.historyX[this.historyIndex];
			this.y = this.head.historyY[this.historyIndex];
			this.rotation = this.head.historyAngle[this.historyIndex];
		}
		// Shifts the history one place toward older entries, dropping index 31, before the current
		// state is stored at 0.
		for (int i = 30; i >= 0; i--) {
			this.historyX[(i + 1)] = this.historyX[i];
			this.historyY[(i + 1)] = this.historyY[i];
			this.historyAngle[(i + 1)] = this.historyAngle[i];
		}
		this.historyX[0] = this.x;
		this.historyY[0] = this.y;
		this.historyAngle[0] = this.rotation;
		super.update();
		// A state of 1 after Ship.update is turned into 2, so the next update runs the setup
		// again.
		if (this.state == 1)
			this.state = 2;
		return true;
	}
}
