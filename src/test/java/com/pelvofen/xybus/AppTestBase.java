/*
 * Shared base for the app tests. Before each test it routes AsyncTasks to one counted worker
 * thread, starts a fresh server on a free port and points the app at it; afterwards it stops the
 * server. The helpers drive screens as a user would (launch, type, click, answer a dialog) and
 * call settle after each step. That way assertions see the state after all requests and their
 * main-thread results.
 */
package com.pelvofen.xybus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvofen.xybus.server.BusApiServer;
import com.pelvofen.xybus.ui.AppStartActivity;
import com.pelvofen.xybus.ui.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Each test runs the app on Robolectric against a fresh bus API replacement (stubs/server) on a free port.
 * Seed users: manager 10001/123456, user 10002/888888.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected BusApiServer server;

	/** AsyncTasks handed to the executor and not yet finished. */
	private static final AtomicInteger running = new AtomicInteger();
	/**
	 * A single thread, so tasks run one at a time in the order they were handed over; it stays
	 * alive across tests.
	 */
	private static final ExecutorService worker = Executors.newSingleThreadExecutor();

	private static final Executor background = task -> {
		// The task is counted before queueing so settle sees it at once. It is uncounted in
		// finally so a task that throws cannot leave the count stuck.
		running.incrementAndGet();
		worker.execute(() -> {
			try {
				task.run();
			} finally {
				running.decrementAndGet();
			}
		});
	};

	@Before
	public void startServer() {
		// Every AsyncTask the app starts now passes through the counting executor.
		ShadowPausedAsyncTask.overrideExecutor(background);
		// Port 0 lets the server pick a free port; the property carries host, port and path for
		// the app.
		server = BusApiServer.start(0);
		System.setProperty("xybus.host", "127.0.0.1:" + server.getPort() + "/xybus-ws");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until no AsyncTask is running and nothing is due. */
	protected static void settle() {
		// Returns after three idle rounds in a row with no task running, about 60 ms, or after 15
		// s without failing. More than one round is needed because a finished task's result is
		// posted to the main looper and may start further tasks.
		long deadline = System.currentTimeMillis() + 15000;
		int quiet = 0;
		while (quiet < 3 && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			if (running.get() == 0) {
				quiet++;
			} else {
				quiet = 0;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The app's start: splash to its end, then the screen it opens. */
	protected static Activity launch() {
		Activity splash = Robolectric.buildActivity(AppStartActivity.class).setup().get();
		// Runs the splash's delayed work by advancing the looper clock six seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		Activity next = next(splash);
		settle();
		return next;
	}

	/** Starts (create, start, resume) the activity that {@code from} started last. */
	protected static Activity next(Activity from) {
		// Takes the intent out of Robolectric's record of started activities, so each is used
		// once; with none left, start fails on a null intent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return start(intent);
	}

	protected static Activity start(Intent intent) {
		try {
			// Builds the activity class the intent names, with that intent, so its extras reach
			// the screen; an unknown class fails the test.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			settle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Logs in on the login screen the start opens; answers the screen that login opens. */
	protected static Activity login(String name, String pwd) {
		Activity login = launch();
		assertEquals(LoginActivity.class, login.getClass());
		type(login, R.id.login_name_et, name);
		type(login, R.id.login_pwd_et, pwd);
		click(login, R.id.login_commit_btn);
		return next(login);
	}

	/**
	 * Sets the text directly, without key events.
	 */
	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		settle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static void answer(int which) {
		// which is a DialogInterface button constant such as BUTTON_POSITIVE.
		dialog().getButton(which).performClick();
		settle();
	}

	/** Builds the screen and closes it before its first request answers: answers whether its loading dialog still shows. */
	protected static boolean loadingLeftAfterClose(Class<? extends Activity> type) {
		List<Runnable> held = new ArrayList<>();
		// Held tasks never run, so the screen's first request stays unanswered while the screen
		// closes.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		screen.pause().stop().destroy();
		boolean left = loading.isShowing();
		// Afterwards the executor is restored and the held tasks run, so they finish before the
		// next step.
		ShadowPausedAsyncTask.overrideExecutor(background);
		held.forEach(background::execute);
		settle();
		return left;
	}

	private static MotionEvent fingers(int action, float... xs) {
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xs[i];
			at[i].y = 100;
		}
		// Pointer i gets id i and sits at (xs[i], 100); down and event times are 0.
		return MotionEvent.obtain(0, 0, action, xs.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** A second finger put down 5 px from the first, then both spread to 100 px: answers how the picture's scale changed. */
	protected static float pinchFromClose(ImageView picture) {
		float[] before = new float[9], after = new float[9];
		picture.getImageMatrix().getValues(before);
		picture.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 100));
		// The second pointer's index 1 is packed into the action's pointer-index bits.
		picture.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 105));
		picture.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 100, 200));
		picture.getImageMatrix().getValues(after);
		// A ratio of 1 means the pinch left the zoom unchanged; a scale that followed finger
		// distance would give 100 / 5 = 20.
		return after[Matrix.MSCALE_X] / before[Matrix.MSCALE_X];
	}
}
