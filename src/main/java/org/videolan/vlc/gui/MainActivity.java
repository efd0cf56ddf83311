/*
 * Launcher activity that opens the live screen VideoPlayerActivity_mode_34 as soon as it is
 * created. When it is resumed with returnFrom set to 1, it sends the pending mode (command 3001)
 * and the pending recording request (command 2001) to the camera on a worker thread, resets both
 * to -1 and then opens the live screen again. The three static fields are the only channel between
 * the live screen and this activity, so they outlive any single instance.
 */
package org.videolan.vlc.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.videolan.vlc.gui.video.VideoPlayerActivity_mode_34;
import org.videolan.vlc.gui.video.explorer_define;

public class MainActivity extends Activity {

	/**
	 * The mode that the live screen asks for (1 video, 0 photo, 3 time-lapse video, 4 time-lapse
	 * photo), or -1 when none is pending.
	 */
	public static int vlcPlayModesetting = -1;

	/**
	 * 1 when the live screen closed to have this activity act on a request and open it again.
	 */
	public static int returnFrom = 0;

	/**
	 * The recording that the live screen asks for (1 start, 0 stop), or -1 when none is pending.
	 */
	public static int mrecordSetting = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startPlayer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A plain resume, including the one right after onCreate, does nothing, so the live screen
		// is opened only once per return.
		if (returnFrom != 1)
			return;
		// Cleared before the thread starts, so a second resume while the requests are still in
		// flight does not send them again.
		returnFrom = 0;
		// The HTTP calls block for up to 3 s each, and Android does not allow network calls on the
		// main thread, so they run here.
		new Thread(new Runnable() {
			public void run() {
				explorer_define mExplorer_define = new explorer_define();
				String mCmd = "http://" + explorer_define.CAMERA_IP + "/?custom=1&cmd=";
				// The mode is sent before the recording request. Each field is reset whether or
				// not sendCmd reported success, so a request the camera refused is not sent again.
				if (vlcPlayModesetting != -1) {
					mExplorer_define.sendCmd(mCmd + "3001&par=" + vlcPlayModesetting, "3001");
					vlcPlayModesetting = -1;
				}
				if (mrecordSetting != -1) {
					mExplorer_define.sendCmd(mCmd + "2001&par=" + mrecordSetting, "2001");
					mrecordSetting = -1;
				}
				// startActivity is called back on the UI thread, and only after both commands have
				// returned.
				runOnUiThread(new Runnable() {
					public void run() {
						startPlayer();
					}
				});
			}
		}).start();
	}

	private void startPlayer() {
		startActivity(new Intent(this, VideoPlayerActivity_mode_34.class));
	}
}
