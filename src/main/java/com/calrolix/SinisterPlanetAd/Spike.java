/*
 * Drives one spiky enemy through a state machine that update runs each frame. State 2 sets up the
 * spawn and moves to chasing (101) or roaming (3). Roaming follows a script if one was given;
 * otherwise the Spike circles waypoints around (512, 512) and homes in on the nearest gem. In
 * state 100, while fed a gem, it steers away from the player until its countdown runs out and it
 * starts chasing. Every state then shares the random firing check and the frame pulse before
 * Ship.update.
 */
package com.calrolix.SinisterPlanetAd;

import android.graphics.Bitmap;

public final class Spike extends Ship {
	private float pulseStep, pulseMin = 0.5f, pulseMax = 4.5f;
	private int heading;
	boolean collidable = false;
	private boolean shootsAtPlayer;

	public Spike(float x, float y, Bitmap[] frames, Bitmap[] frames2, boolean shootsAtPlayer, MainView view) {
		super(x, y, 0, 0, 0, 0, 0, 0, 
				frames, 
				frames2, 
				32, 32, 6, view);
		hit = false;
		collidable = false;
		frameIndex = 10;
		// In challenge mode shootsAtPlayer is forced false, so there the Spike never chases
		// straight from spawn.
		if (!Globals.challengeMode) this.shootsAtPlayer = shootsAtPlayer;		
		else this.shootsAtPlayer = false;
		scoreValue = 50;
	}

	public Spike(float x, float y, Bitmap[] frames, Bitmap[] frames2, boolean shootsAtPlayer, MainView view, String script) {
		super(x, y, 0, 0, 0, 0, 0, 0, 
				frames, 
				frames2, 
				32, 32, 6, view);
		controller = new ScriptRunner(script, this);
		hit = false;
		collidable = false;
		frameIndex = 10;
		if (!Globals.challengeMode) this.shootsAtPlayer = shootsAtPlayer;		
		else this.shootsAtPlayer = false;
		scoreValue = 50;
	}

	@Override
	public final boolean update() {
		switch(state) {
		case 2:
			moveSpeed = 0;
			rotation = 0;
			direction = rotation;
			SoundManager.playSoundAtVolume(R.raw.incoming, 0.8f);
			heading = MathUtils.randomInt(0, 359);
			// The first waypoint lies on a circle of radius 150 around (512, 512) at a random
			// bearing; bearing 90 gives (662, 512).
			offsetX = 512 + (float) (Math.sin( Math.toRadians(heading%360) ) * 150);
			offsetY = 512 - (float) (Math.cos( Math.toRadians(heading%360) ) * 150);
			if (shootsAtPlayer) {
				startChase();
			}  else {
				state = 3;
				pulseStep = 0.2f;
				pulseMin = 0.5f;
				pulseMax = 4.5f;
				frame = pulseMin;
			}
			break;
		case 100: { // Fed a gem, friendly until countdown ends
			frame = ((countdown/2)%2)*5; // 5 or 0
			moveSpeed = 2.5f;
			
			countdown--;
			// When the countdown ends, the held gem leaves the gem counts and the Spike switches
			// to chase.
			if (countdown < 0) {
				--Alien2.gemTotal;
				--Alien2.gemsLoose;
				startChase();
			}
			if (view.playerShip.state == 8) {
				offsetX = view.playerShip.x;
				offsetY = view.playerShip.y;
			}
			int tx = (int) this.x;
			int ty = (int) this.y;
			int tty = (int) this.offsetY;
			int txx = (int) this.offsetX;
			// Adding 180 to the bearing toward the player makes this state steer directly away
			// from it.
			int a = (MathUtils.angleBetween(tx, ty, txx, tty)+180)%360;
			float delta = a -direction;
			if (delta > 180) delta -= 360; // if POS go down else go up
			if (delta < -180) delta += 360;
			// The turn per update scales with game speed: at gameSpeed 0.5 with no bonus it is 2
			// degrees.
			if (delta > 0) direction += (4 * (Globals.gameSpeed+Globals.speedBonus));
			else direction -= (4 * (Globals.gameSpeed+Globals.speedBonus)); 
			direction = (direction + 360) % 360;

			rotation = direction;
			this.x += (float) (Math.sin(Math.toRadians(direction)) * moveSpeed * (Globals.gameSpeed+Globals.speedBonus));
			this.y -= (float) (Math.cos(Math.toRadians(direction)) * moveSpeed * (Globals.gameSpeed+Globals.speedBonus));
			break;
		}
		case 101: { // Chasing the player ship
			moveSpeed = 3.5f;
			countdown--;
			if (countdown < 0) {
				// Plays the chase sound once every 61 updates. startChase sets countdown to 10, so
				// the first sound comes after 11 updates.
				countdown = 60;
				if (view.gameState == 2) SoundManager.playSoundAtVolume(R.raw.alien_6_muted, 1);
			}
			if (view.playerShip != null && view.playerShip.state == 8) {
				offsetX = view.playerShip.x;
				offsetY = view.playerShip.y;
			}
			int a = MathUtils.angleBetween((int) this.x, (int) this.y, (int) this.offsetX, (int) this.offsetY);
			float delta = a -direction;
			if (delta > 180) delta -= 360;
			if (delta < -180) delta += 360;
			if (delta > 0) direction += 4 * (Globals.gameSpeed+Globals.speedBonus);
			else direction -= 4 * (Globals.gameSpeed+Globals.speedBonus);
			direction = (direction + 360) % 360;
			Math.sqrt((this.x-offsetX)*(this.x-offsetX)+
					(this.y-offsetY)*(this.y-offsetY));
			if (view.gameState == 2) {
				rotation = direction;
				this.x += (float) (Math.sin(Math.toRadians(direction)) * moveSpeed * (Globals.gameSpeed+Globals.speedBonus));
				this.y -= (float) (Math.cos(Math.toRadians(direction)) * moveSpeed * (Globals.gameSpeed+Globals.speedBonus));
			}
			break;
		}
		case 3:
			// When the script's step returns false, update ends here with false and skips the
			// firing check, the pulse and Ship.update.
			if (null != controller) {
				if (controller.step() == false) return false;
			} else {
				moveSpeed = 2 + Math.min((Globals.wave)/5, 4);
				
				countdown--;
				// Within 60 units of the target, the bearing moves 90 degrees on and the next
				// waypoint sits on a circle of radius 200, so the Spike tours four points around
				// (512, 512).
				if (Math.abs(offsetX - x) < 60 && Math.abs(offsetY-y)<60) {
					heading +=90;
					offsetX = 512 + (float) (Math.sin( Math.toRadians(heading%360) ) * 200);
					offsetY = 512 - (float) (Math.cos( Math.toRadians(heading%360) ) * 200);
				}
				// The nearest live gem (Alien2) becomes the target, and the speed rises by 1.
				double nearest = 9999;
				// Any live gem closer than the 9999 starting distance replaces the waypoint as the
				// target.
				for (int i=0; i<Alien2.MAX; i++) {
					if (Alien2.instances[i] != null) {
						float potentialX = Alien2.instances[i].x;
						float potentialY = Alien2.instances[i].y;
						double newDistance = (float) Math.sqrt((this.x-potentialX)*(this.x-potentialX)+
								(this.y-potentialY)*(this.y-potentialY));
						if (newDistance < nearest) {
							nearest = newDistance;
							offsetX = potentialX;
							offsetY = potentialY;
							moveSpeed =(2 + Math.min((Globals.wave)/5, 4))+1;
						}
					}
				}

				int tx = (int) this.x;
				int ty = (int) this.y;
				int tty = (int) this.offsetY;
				int txx = (int) this.offsetX;
				int a = MathUtils.angleBetween(tx, ty, txx, tty);
				float delta = a -direction;
				// Wrapping delta into -180..180 makes the Spike turn the shorter way: bearing 350
				// against direction 10 gives delta 340, wrapped to -20, so the direction
				// decreases.
				if (delta > 180) delta -= 360; // if POS go down else go up
				if (delta < -180) delta += 360;
				if (delta > 0) direction += 3 * (Globals.gameSpeed+Globals.speedBonus);
				else direction -= 3 * (Globals.gameSpeed+Globals.speedBonus); 
				direction = (direction + 360) % 360;
				if (view.gameState == 2) {
					rotation = direction;
					this.x += (float) (Math.sin(Math.toRadians(direction)) * moveSpeed * (Globals.gameSpeed+Globals.speedBonus));
					this.y -= (float) (Math.cos(Math.toRadians(direction)) * moveSpeed * (Globals.gameSpeed+Globals.speedBonus));
				}
			}
		}

		double dist = (float) Math.sqrt((this.x-offsetX)*(this.x-offsetX)+
				(this.y-offsetY)*(this.y-offsetY));
		// Applies in every state: a chance of 0.1% per level, capped at 2%, within 240 units,
		// never in challenge mode.
		if (Math.random() < 0.001f * Math.min(20,Globals.wave) && dist<240 && !Globals.challengeMode) {
			Shot.spawn(this.x, this.y, 255, 0,0, 
					(float) (Math.sin( Math.toRadians(rotation) ) * 6), 
					(float) -(Math.cos( Math.toRadians(rotation) ) * 6),1,1);
		}

		frame += pulseStep;
		// When a step overshoots a bound, the sign flips and the step is undone: 4.4 plus 0.2
		// gives 4.6, above 4.5, so pulseStep becomes -0.2 and frame returns to 4.4.
		if (frame > pulseMax || frame < pulseMin) {
			pulseStep = -pulseStep;
			frame += pulseStep;
		}
		
		return super.update();
	}
	/**
	 * Switches to chasing the player. The Spike becomes worth 150 points instead of 50, sets hit,
	 * uses the 5.5 to 9.5 frame range and shows the destroyed hint.
	 */
	final void startChase() {
		scoreValue = 150;
		state = 101;
		hit = true;
		countdown = 10;
		pulseMin = 5.5f;
		pulseMax = 9.5f;
		pulseStep = 0.2f;
		frame = pulseMin;
		if (view.gameState == 2) SoundManager.playSoundAtVolume(R.raw.sound45,1);
		view.showHint(MainView.HINT_DESTROYED);
	}

	@Override
	public final void remove() {
		// A gem is dropped only when removed while fed one (state 100).
		if (state == 100) new Alien2(this.x, this.y, (float)Math.random()*2-1, (float)Math.random()*2-1, view.crystalFrames, view);
		view.shakeOffset++;
		if (view.gameState == 2) SoundManager.playSoundTimed(R.raw.sound97, 500);
		super.remove();
	}

}
