/*
 * Prints what the running app shows, for a manual look. Every 250 ms it renders the top activity's
 * visible view tree as text: the class name, then one line per app view with its id name and its
 * text or drawable name. Output happens only when that text differs from the last output. It ends
 * after launch.seconds and closes the host.
 */
package org.videolan.vlc.gui.video;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: opens the app as Android would, runs it for launch.seconds (10 by default) and
 * prints what the top screen shows each time that changes. Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void run() {
		Host host = Host.start();
		String shown = "";
		// Long.getLong reads the system property launch.seconds. With the default of 10, the loop
		// runs for 10000 ms.
		for (long end = System.currentTimeMillis() + 1000 * Long.getLong("launch.seconds", 10); System.currentTimeMillis() < end;) {
			host.run(250);
			StringBuilder screen = new StringBuilder("== " + host.top().getClass().getSimpleName() + "\n");
			describe(host.top().getWindow().getDecorView(), screen);
			if (!screen.toString().equals(shown))
				System.out.print(shown = screen.toString());
		}
		host.close();
	}

	private static void describe(View view, StringBuilder screen) {
		// A view that is not shown makes its whole subtree not shown, so its children are skipped
		// along with it.
		if (!view.isShown())
			return;
		// Ids in the app's resource package start with 0x7f, so framework views such as the
		// decor's own containers are left out.
		if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
			screen.append(view.getResources().getResourceEntryName(view.getId()));
			if (view instanceof TextView)
				screen.append(": ").append(((TextView) view).getText());
			else if (view instanceof ImageView && Host.drawableName((ImageView) view) != null)
				screen.append(": ").append(Host.drawableName((ImageView) view));
			screen.append('\n');
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				describe(((ViewGroup) view).getChildAt(i), screen);
	}
}
