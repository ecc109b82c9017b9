/*
 * Builds a Spike from a semicolon-separated script and steps its ScriptRunner to check movement,
 * angle and frame wrap, WAIT timing, loops, jumps and the restart at the end. Each step runs one
 * statement and then moves the spike. step returns false on the step that runs the last statement,
 * and the next step starts again from the top. The Spike joins the shared Ship pool, so leavePool
 * clears it after each test.
 */
package com.calrolix.SinisterPlanetAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The enemy movement scripts, as a scripted Spike builds and steps them.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptRunnerTest {
	private Spike spike;

	private ScriptRunner script(String text) {
		Bitmap[] frames = { Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888) };
		spike = new Spike(100, 100, frames, frames, false, null, text);
		return spike.controller;
	}

	@After
	public void leavePool() {
		for (int i = 0; i < Ship.maxShips; i++) {
			// Empties whichever pool slot the spike took, so the next test starts without it.
			if (Ship.ships[i] == spike) Ship.ships[i] = null;
		}
	}

	@Test
	public void movesByDirectionAndSpeedAndWrapsAtTheEnd() {
		ScriptRunner s = script("SPEED 20;DIRECTION 90;ROTATION 45");
		// SPEED 20 moves 2 px per step along heading 0, which is up: y goes from 100 to 98.
		assertTrue(s.step());
		assertEquals(100, spike.x, 0.001);
		assertEquals(98, spike.y, 0.001);
		assertTrue(s.step());
		// DIRECTION 90 turns the motion to x, which goes from 100 to 102, and the y velocity
		// becomes 0.
		assertEquals(102, spike.x, 0.001);
		assertEquals(0, spike.velocityY, 0.001);
		// the last statement runs, then the script reports its end and starts again
		assertFalse(s.step());
		// ROTATION sets the sprite's angle, apart from its direction of travel, which still moves
		// x by 2.
		assertEquals(45, spike.rotation, 0.001);
		assertEquals(104, spike.x, 0.001);
		assertTrue(s.step());
	}

	@Test
	public void addsWrapAnglesIntoTheCircle() {
		ScriptRunner s = script("SPEED 10;DIRECTION 350;DIRADD 20;ROTADD 330;ROTADD 40;DIRADD -30;IMGADD -1;IMGADD 3");
		for (int i = 0; i < 3; i++) s.step();
		// 350 + 20 = 370 wraps to 10; SPEED 10 is 1 px per step, so the x velocity is sin 10
		// degrees.
		assertEquals(Math.sin(Math.toRadians(10)), spike.velocityX, 0.001);
		s.step();
		assertEquals(330, spike.rotation, 0.001);
		s.step();
		// 330 + 40 = 370 wraps to 10.
		assertEquals(10, spike.rotation, 0.001);
		s.step();
		// 10 - 30 = -20 wraps up to 340.
		assertEquals(Math.sin(Math.toRadians(340)), spike.velocityX, 0.001);
		spike.frame = 0;
		s.step();
		// Frames wrap at 64: 0 - 1 gives 63, and 63 + 3 gives 2 below.
		assertEquals(63, spike.frame, 0.001);
		s.step();
		assertEquals(2, spike.frame, 0.001);
	}

	@Test
	public void waitHoldsForCountPlusTwoStepsEachTime() {
		ScriptRunner s = script("WAIT 2;HIDE;WAIT 1;SHOW");
		// WAIT 2 takes 2 + 2 = 4 steps, so HIDE runs on the fifth.
		for (int i = 0; i < 4; i++) s.step();
		assertTrue(spike.visible);
		s.step();
		assertFalse(spike.visible);
		// WAIT 1 takes three steps, all inside the script.
		for (int i = 0; i < 3; i++) assertTrue(s.step());
		assertFalse(spike.visible);
		// SHOW is the last statement, so this step returns false.
		assertFalse(s.step());
		assertTrue(spike.visible);
	}

	@Test
	public void loopsRunTheirBodyTheGivenTimes() {
		ScriptRunner s = script("LOOP 3;IMGADD 1;ENDLOOP;LOOP 2;IMGADD 10;ENDLOOP;HIDE");
		spike.frame = 0;
		// Starts at 1 to count the final step, the one that returns false.
		int steps = 1;
		while (s.step()) steps++;
		// 3 x 1 + 2 x 10 = 23.
		assertEquals(23, spike.frame, 0.001);
		assertFalse(spike.visible);
		// LOOP, 3 x (body, ENDLOOP), LOOP, 2 x (body, ENDLOOP), HIDE
		assertEquals(1 + 6 + 1 + 4 + 1, steps);
	}

	@Test
	public void jumpsResolveLabelsDefinedLater() {
		ScriptRunner s = script("GOSUB sub;IMGADD 1;GOTO end;IMGADD 20;sub:;IMGADD 5;RET;end:;HIDE");
		spike.frame = 0;
		// GOSUB lands on the statement after sub:, so the label itself costs no step.
		s.step();
		s.step();
		assertEquals(5, spike.frame, 0.001);
		// RET comes back after the GOSUB
		s.step();
		s.step();
		assertEquals(6, spike.frame, 0.001);
		// GOTO skips to the statement after its label
		s.step();
		// HIDE after end: is the last statement, and IMGADD 20 was never run.
		assertFalse(s.step());
		assertFalse(spike.visible);
		assertEquals(6, spike.frame, 0.001);
	}

	@Test
	public void finishedLoopsLeaveTheStack() {
		ScriptRunner s = script("top:;LOOP 1;IMGADD 1;ENDLOOP;GOSUB sub;GOTO top;sub:;LOOP 2;IMGADD 10;ENDLOOP;RET");
		spike.frame = 0;
		// RET after a loop comes back after its GOSUB
		for (int i = 0; i < 12; i++) s.step();
		assertEquals(21, spike.frame, 0.001);
		// and the script repeats for as long as the enemy lives
		for (int i = 0; i < 11 * 100; i++) s.step();
		// 21 x 101 = 2121, and 2121 mod 64 = 9.
		assertEquals(21 * 101 % 64, spike.frame, 0.001);
	}

	@Test
	public void aWaveScriptTurnsFullCircleAndStops() {
		// WAIT 30 holds for 32 steps; the loops turn by 90, -180, 360, -180 and 90 degrees, 180 in
		// all, taking the rotation from 180 to 360, which wraps to 0.
		ScriptRunner s = script("WAIT 30; SPEED 40;ROTATION 180;DIRECTION 180;WAIT 80;LOOP 9; DIRADD 10; ROTADD 10; ENDLOOP; LOOP 18; DIRADD 350; ROTADD 350; ENDLOOP;LOOP 36; DIRADD 10; ROTADD 10; ENDLOOP;LOOP 18; DIRADD 350; ROTADD 350; ENDLOOP;LOOP 9; DIRADD 10; ROTADD 10; ENDLOOP; WAIT 80; STOP");
		int steps = 1;
		while (s.step()) steps++;
		// A LOOP n over two statements costs 1 + 3n steps (9 gives 28, 18 gives 55, 36 gives 109),
		// each WAIT n costs n + 2, SPEED, ROTATION and DIRECTION add 3, and STOP is the final
		// step.
		assertEquals(32 + 3 + 82 + 28 + 55 + 109 + 55 + 28 + 82 + 1, steps);
		assertEquals(0, spike.rotation, 0.001);
		// STOP leaves the spike with no velocity.
		assertEquals(0, spike.velocityX, 0.001);
		assertEquals(0, spike.velocityY, 0.001);
	}
}
