/*
 * Manual run of the app's start. It starts the bus API server on a free port, points the app at it
 * through a system property and lets the splash finish. It then opens the screen the splash
 * started, waits for its requests, prints the screen's visible texts and renders it at 480×800
 * into a PNG. Native graphics mode makes the drawing produce real pixels.
 */
package com.pelvofen.xybus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvofen.xybus.server.BusApiServer;
import com.pelvofen.xybus.ui.AppStartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start on its host here: the bus API replacement on a free port, then the app as Android
 * launches it (the Application from the manifest, then the launcher activity), the splash run to its
 * end; prints the screen that shows and its texts, and draws it to target/start.png.
 * Not part of the plain test run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		BusApiServer server = BusApiServer.start(0);
		System.setProperty("xybus.host", "127.0.0.1:" + server.getPort() + "/xybus-ws");
		try {
			Activity splash = Robolectric.buildActivity(AppStartActivity.class).setup().get();
			// Advances the main looper clock six seconds so the splash's delayed work runs without
			// real waiting.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
			Intent next = shadowOf(splash).getNextStartedActivity();
			// The next screen is built with the splash's own intent, so its extras reach it.
			Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			// Requests run on real background threads here, so the loop gives them five real
			// seconds and keeps running what they post back to the main looper.
			long deadline = System.currentTimeMillis() + 5000;
			while (System.currentTimeMillis() < deadline) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			System.out.println("Screen: " + screen.getClass().getSimpleName());
			View root = screen.getWindow().getDecorView();
			printTexts(root);
			// A decor view that is not attached to a window has no size until it is measured and
			// laid out by hand.
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File(System.getProperty("user.dir"), "target/start.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Drawn to " + png);
		} finally {
			server.stop();
		}
	}

	private static void printTexts(View view) {
		// Returning before the recursion skips a hidden view's whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field prints its hint in brackets instead.
			System.out.println("  " + view.getClass().getSimpleName() + ": " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
