package org.videolan.vlc.gui.video;

import android.app.Activity;

/**
 * The playback screen for the camera's files, opened by the play button.
 */
public class playBackFile extends Activity {
}
