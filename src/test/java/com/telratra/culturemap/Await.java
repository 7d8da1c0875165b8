/*
 * Polls a condition while running the main looper, with a 15 s wall-clock limit after which it
 * fails the test, so answers that worker threads post to the looper get delivered between checks.
 */
package com.telratra.culturemap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Runs the main looper while the backend stand-in answers, until a condition holds. */
public final class Await {

	private Await() {
	}

	public static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// idle runs only what is already due; the 10 ms sleep gives worker threads time to
			// post.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One last idle runs anything the satisfying callback posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen the activity starts next, once the stand-in has answered. */
	static Intent awaitNext(Activity a) {
		// The wait only peeks, so the intent is still queued when getNextStartedActivity removes
		// and returns it.
		until(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	static void awaitToast(String text) {
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
