/*
 * Test host that plays Android's part for the app under Robolectric. It keeps a stack of activity
 * controllers, with the top last. start registers the raw movierecord resource with
 * ShadowMediaPlayer and sets up MainActivity. follow then drains the main looper, turns each
 * started intent into a new controller on top, and destroys finishing activities, resuming the one
 * beneath. await, run and click all go through follow, so tests see the same activity changes a
 * device would make. close tears down the whole stack.
 */
package org.videolan.vlc.gui.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.jght.sjcam.R;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.videolan.vlc.gui.MainActivity;

/**
 * The host's part, as Android does it for the app: starts MainActivity as a launcher, builds each
 * activity that an activity starts, resumes the one beneath when the top one finishes, and runs
 * the main looper.
 */
public class Host {

	/**
	 * Every entry except the last has been paused and stopped by follow. Only the last is resumed.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

	public static Host start() {
		// Media info of 100 ms length and no preparation delay, so the shadow player can play the
		// recording sound the screen loads.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + R.class.getPackage().getName()
				+ "/" + R.raw.movierecord), new ShadowMediaPlayer.MediaInfo(100, 0));
		Host host = new Host();
		host.stack.add(Robolectric.buildActivity(MainActivity.class).setup());
		host.follow();
		return host;
	}

	public ActivityController<? extends Activity> controller() {
		return stack.get(stack.size() - 1);
	}

	public Activity top() {
		return controller().get();
	}

	/** Runs the main looper and the activities' comings and goings until actual gives expected, for 5 s at most. */
	public <T> T await(T expected, Supplier<T> actual) {
		return await(expected, actual, 5000);
	}

	public <T> T await(T expected, Supplier<T> actual, long millis) {
		long end = System.currentTimeMillis() + millis;
		// follow runs before every check, with 20 ms sleeps between passes. The last actual value
		// is returned even on timeout, so a failing assertEquals shows what was seen.
		for (follow(); !expected.equals(actual.get()) && System.currentTimeMillis() < end; follow())
			sleep(20);
		return actual.get();
	}

	public void run(long millis) {
		// Never satisfied, so this keeps the app running and following activity changes for the
		// full millis.
		await(true, () -> false, millis);
	}

	public String text(int id) {
		return ((TextView) top().findViewById(id)).getText().toString();
	}

	public String drawable(int id) {
		return drawableName((ImageView) top().findViewById(id));
	}

	/** The name of the drawable resource that view shows, or null. */
	public static String drawableName(ImageView view) {
		// getCreatedFromResId gives -1 when the drawable did not come from a resource, which
		// becomes null below.
		int res = view.getDrawable() == null ? -1 : shadowOf(view.getDrawable()).getCreatedFromResId();
		return res == -1 ? null : view.getResources().getResourceEntryName(res);
	}

	public void click(int id) {
		top().findViewById(id).performClick();
		follow();
	}

	public void close() {
		for (int i = stack.size() - 1; i >= 0; i--)
			(i == stack.size() - 1 ? stack.get(i).pause().stop() : stack.get(i)).destroy();
		stack.clear();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void follow() {
		shadowOf(Looper.getMainLooper()).idle();
		// Repeats until a pass changes nothing, because a newly set-up activity may at once start
		// another one or finish.
		for (boolean changed = true; changed; shadowOf(Looper.getMainLooper()).idle()) {
			changed = false;
			// getNextStartedActivity consumes the intent, so each start is handled once.
			Intent next = shadowOf(top()).getNextStartedActivity();
			if (next != null) {
				// The old top is paused and stopped before the new one is built, in the order
				// Android uses.
				controller().pause().stop();
				stack.add(Robolectric.buildActivity(activityClass(next), next).setup());
				changed = true;
			}
			// Iterates over a copy because entries are removed inside the loop.
			for (ActivityController<? extends Activity> activity : new ArrayList<>(stack)) {
				if (!activity.get().isFinishing())
					continue;
				boolean wasTop = activity == controller();
				(wasTop ? activity.pause().stop() : activity).destroy();
				stack.remove(activity);
				// The activity that is now on top is restarted and resumed, as when the user comes
				// back to it.
				if (wasTop)
					controller().restart().resume();
				changed = true;
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			// The class comes from the intent's component, so only explicit intents can be
			// followed.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}
}
