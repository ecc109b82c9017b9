/*
 * Starts Program under Robolectric and gives its MainView a 480 by 320 BitmapSurfaceHolder so the
 * game loop thread can draw. Tests then wait and act against that live loop. The game runs on real
 * threads in real time, so every wait polls a condition, idles the main looper every 10 ms and
 * fails after 20 seconds. touch and key feed events straight to the view and activity. close must
 * end every test, because statics carry game state into the next test in this JVM.
 */
package com.calrolix.SinisterPlanetAd;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Launches Program as a device would: the activity, then a drawing surface handed to its
 * MainView, then the game loop running on its own thread.
 */
final class GameHarness {
	final ActivityController<Program> controller;
	final Program program;
	final MainView view;
	final BitmapSurfaceHolder holder = new BitmapSurfaceHolder(480, 320);

	GameHarness() {
		// setup() runs create, start and resume, so the activity is already resumed when the
		// surface arrives, as on a device.
		controller = Robolectric.buildActivity(Program.class).setup();
		program = controller.get();
		view = program.mainView;
		view.surfaceCreated(holder);
	}

	/** Runs the main looper and lets the game loop go until the condition holds. */
	void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			// Idling runs work posted to the main looper, such as licence timeouts and AsyncTask
			// results; without it none of that work would run.
			ShadowLooper.idleMainLooper();
			sleep(10);
		}
	}

	/**
	 * Also waits for the background tasks to end and their results to reach the main thread (the
	 * load task sets state 1 as it ends and again once its result arrives), then for the state to
	 * be drawn, as a user taps what the screen shows (the planet chooser places its planets as it
	 * draws).
	 */
	void waitForState(int state) {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor("state " + state, () -> {
			// State and pool activity are read before idling and the state again after, so a state
			// that a result delivered during the same idle changes back does not count.
			boolean reached = view.gameState == state, busy = tasks.getActiveCount() > 0;
			ShadowLooper.idleMainLooper();
			return reached && !busy && view.gameState == state;
		});
		// The frame being drawn during the check may have begun before it, so waiting two posts
		// guarantees one whole frame of the new state.
		frames(2);
	}

	/** Lets the game run for the given time. */
	void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			sleep(10);
		}
	}

	/** A finger down at (x, y), held for a few frames, then lifted. */
	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(3);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(2);
	}

	/** Lets the game loop draw and update the given number of frames. */
	void frames(int count) {
		int end = holder.frames + count;
		waitFor(count + " frames", () -> holder.frames >= end);
	}

	/** Like tap, but held until the game has acted on it (a busy machine can starve the loop). */
	void press(float x, float y, String what, BooleanSupplier done) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		waitFor(what, done);
		touch(MotionEvent.ACTION_UP, x, y);
		run(60);
	}

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same and meta state is 0; the event is recycled as soon
		// as the view returns, so the view must not keep it.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.onTouchEvent(event);
		event.recycle();
	}

	boolean key(int keyCode) {
		return program.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Stops the game loop and the activity. */
	void close() {
		GameLoopThread thread = view.drawThread;
		if (thread != null) {
			// The loop is unpaused before it is told to stop, and join gives it at most two
			// seconds to end; an interrupt there is ignored.
			thread.setPaused(false);
			thread.setRunning(false);
			try {
				thread.join(2000);
			} catch (InterruptedException e) {
			}
		}
		controller.pause().stop().destroy();
		// Texts left floating (an award's has a star) would be drawn by the next game in this JVM
		// with this closed view's released bitmaps.
		try {
			Field floating = FloatingText.class.getDeclaredField("instances");
			floating.setAccessible(true);
			Arrays.fill((Object[]) floating.get(null), null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}
}
