package org.videolan.vlc.gui.video;

import android.app.Activity;

/**
 * The camera settings screen, opened by the settings button.
 */
public class setting extends Activity {
}
