/*
 * Drives the app from its launcher entry point into the home screen and saves a picture after each
 * step. start builds and fully sets up whichever activity an intent names. save runs the paused
 * main looper alongside real time before it draws, so each picture shows answered requests. The
 * looper clock is moved 2 s between the splash picture and reading the next started intent, so the
 * splash's delayed start has fired by then.
 */
package com.telratra.culturemap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * The start command (README): launches the manifest's launcher activity as Android would, then the screen it opens
 * after its 2 s and each of that screen's four tabs, against the backend stand-in, and saves a PNG of each under
 * target/screens. Run it with: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The launch intent is resolved the way a launcher would resolve it, so the activity
		// started is whichever one the manifest marks as launcher.
		Activity splash = start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
		save(splash, "1-splash");
		// Without this clock move the splash's delayed work never runs, and getNextStartedActivity
		// returns null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Activity home = start(shadowOf(splash).getNextStartedActivity());
		ViewGroup tabs = (ViewGroup) home.findViewById(R.id.indicator);
		// The loop reads the indicator's child count, so it covers however many tabs the layout
		// has.
		for (int tab = 0; tab < tabs.getChildCount(); tab++) {
			tabs.getChildAt(tab).performClick();
			save(home, "2-home-tab" + (tab + 1));
		}
	}

	private static Activity start(Intent intent) throws ClassNotFoundException {
		// The class name is read from the intent's component, so the intent must be explicit; an
		// implicit intent has no component and this line throws a NullPointerException.
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Lets the screen's requests answer for a second, its clock running (the image loader posts its answers late), then draws its window into target/screens/NAME.png. */
	private static void save(Activity activity, String name) throws Exception {
		long end = System.currentTimeMillis() + 1000;
		// Both clocks advance together: idleFor moves the looper 20 ms and sleep gives worker
		// threads 20 ms to post answers, about 50 rounds in the second.
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		Screens.png(activity, name);
	}
}
