/*
 * Robolectric tests of the live screen VideoPlayerActivity_mode_34 against an in-process camera on
 * 127.0.0.1. Each test sets the camera state, launches the app through Host from MainActivity, and
 * then polls with await on view text, drawable names, visibility or camera state. The static
 * fields of the screen and MainActivity persist from test to test, so tearDown resets them.
 */
package org.videolan.vlc.gui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jght.sjcam.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiManager;
import org.videolan.vlc.gui.MainActivity;

import stubs.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

	private CameraStandIn camera;
	private Host host;

	/**
	 * The camera is started before the app, so the screen's first requests already get answers.
	 * Each state entry is a "key=value" pair.
	 */
	private void open(String... state) throws Exception {
		camera = new CameraStandIn("127.0.0.1", state);
		host = Host.start();
	}

	/** Opens the screen on a camera in mode 3, idle, and waits until the screen has read that. */
	private VideoPlayerActivity_mode_34 openIdle() throws Exception {
		open("mode=3");
		// The assert fails after 5 s, showing the last value read, if the screen never sets
		// mrecordSetting to 65535.
		assertEquals(65535, (int) host.await(65535, () -> VideoPlayerActivity_mode_34.mrecordSetting));
		return (VideoPlayerActivity_mode_34) host.top();
	}

	/**
	 * Keeps the same camera but launches the app afresh, so the screen reads the changed camera
	 * state again.
	 */
	private void reopen() {
		host.close();
		host = Host.start();
	}

	private int visibility(int id) {
		return host.top().findViewById(id).getVisibility();
	}

	/** Waits until the record buttons have shown both blink states. */
	private boolean blinks() {
		// seen builds up across polls, because the two blink states alternate and any single poll
		// sees only one of them.
		Set<String> seen = new HashSet<>();
		return host.await(true, () -> {
			seen.add(host.drawable(R.id.record_button) + " " + host.drawable(R.id.record_button_h));
			return seen.containsAll(List.of("video_start video_start_h", "video_start_pressed video_start_pressed_h"));
		});
	}

	@After
	public void tearDown() {
		// The host is closed before the camera is stopped.
		if (host != null)
			host.close();
		if (camera != null)
			camera.stop();
		// These are the values the next test's first launch must start from.
		VideoPlayerActivity_mode_34.PlayMode = 1;
		VideoPlayerActivity_mode_34.mrecordSetting = 0;
		MainActivity.vlcPlayModesetting = -1;
		MainActivity.returnFrom = 0;
		MainActivity.mrecordSetting = -1;
	}

	@Test
	public void launcherOpensScreenWithSliceTime() throws Exception {
		// With the default resolution 0, slice code 3 is expected to read "1080P/10S" on both
		// orientations' labels.
		open("slice=3");
		assertTrue(host.top() instanceof VideoPlayerActivity_mode_34);
		assertEquals("1080P/10S", host.await("1080P/10S", () -> host.text(R.id.cam_resolution)));
		assertEquals("1080P/10S", host.text(R.id.cam_resolution_h));
		assertEquals(View.VISIBLE, visibility(R.id.player_FrameLayout));
	}

	@Test
	public void noSliceTimeShowsResolutionOnly() throws Exception {
		// Slice code 255 drops the slice part. The same text is expected after the camera is
		// stopped and nothing answers.
		open("slice=255");
		assertEquals("1080P/", host.await("1080P/", () -> host.text(R.id.cam_resolution)));
		camera.stop();
		camera = null;
		reopen();
		assertEquals("1080P/", host.await("1080P/", () -> host.text(R.id.cam_resolution)));
	}

	@Test
	public void modeIcons() throws Exception {
		open("mode=0");
		// Indexed by mode. Index 2 is null because mode 2 is covered as an unknown mode below.
		String[] icons = {"cur_mode_pic_xml", "cur_mode_video_xml", null, "cur_mode_2_xml", "cur_mode_3_xml"};
		for (int mode : new int[] {0, 1, 3, 4}) {
			camera.state.put("mode", mode);
			reopen();
			assertEquals(icons[mode], host.await(icons[mode], () -> host.drawable(R.id.video_button)));
			assertEquals(icons[mode], host.drawable(R.id.video_button_h));
		}
	}

	@Test
	public void unknownModeShowsErrorForAWhile() throws Exception {
		open("mode=2");
		String error = host.top().getString(R.string.modereaderror);
		// The supplier returns "" while the error view is hidden, so the await only matches once
		// the message is shown.
		assertEquals(error, host.await(error, () -> visibility(R.id.play_error) == View.VISIBLE ? host.text(R.id.play_error) : ""));
		// Still shown after 1 s, and hidden again within the next 5 s.
		host.run(1000);
		assertEquals(View.VISIBLE, visibility(R.id.play_error));
		assertEquals(View.GONE, (int) host.await(View.GONE, () -> visibility(R.id.play_error)));
	}

	@Test
	public void battery() throws Exception {
		open("battery=1");
		// Battery level 1 is expected to show battery_3, and level 5 below is expected to show
		// charge_on.
		assertEquals("battery_3", host.await("battery_3", () -> host.drawable(R.id.dv_battery)));
		assertEquals("battery_3", host.drawable(R.id.dv_battery_h));
		assertEquals(View.VISIBLE, visibility(R.id.dv_battery));
		assertEquals(View.VISIBLE, visibility(R.id.dv_battery_h));
		camera.state.put("battery", 5);
		reopen();
		assertEquals("charge_on", host.await("charge_on", () -> host.drawable(R.id.dv_battery)));
		assertEquals("charge_on", host.drawable(R.id.dv_battery_h));
	}

	@Test
	public void idleRecordButtonIsRestoredEachTick() throws Exception {
		VideoPlayerActivity_mode_34 screen = openIdle();
		// Hides the views and swaps the record icon. The screen's periodic tick is expected to
		// restore both the icon and the play button.
		screen.hideAllView();
		((ImageView) screen.findViewById(R.id.record_button)).setImageResource(R.drawable.video_start);
		assertEquals("record_button_xml", host.await("record_button_xml", () -> host.drawable(R.id.record_button)));
		assertEquals("record_button_h_xml", host.drawable(R.id.record_button_h));
		assertEquals(View.VISIBLE, visibility(R.id.play_button));
	}

	@Test
	public void recordingCameraBlinksAndPlaysSound() throws Exception {
		// recording=5 makes the camera start already recording, with 5 seconds counted.
		open("mode=3", "recording=5");
		assertTrue(blinks());
		assertTrue(VideoPlayerActivity_mode_34.mp_video.isPlaying());
	}

	@Test
	public void wifiLevel() throws Exception {
		open();
		// A 70% signal with an RSSI_CHANGED broadcast is expected to show wifi_3.
		ShadowWifiManager.setSignalLevelInPercent(0.7f);
		host.top().sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
		assertEquals("wifi_3", host.await("wifi_3", () -> host.drawable(R.id.camera_wifi)));
		assertEquals("wifi_3", host.drawable(R.id.camera_wifi_h));
	}

	@Test
	public void cameraNotifications() throws Exception {
		VideoPlayerActivity_mode_34 screen = openIdle();
		// 3725 s is 1 h, 2 min and 5 s, hence "01:02:05".
		camera.push(2020, 3725);
		assertEquals("01:02:05", host.await("01:02:05", () -> host.text(R.id.video_time)));
		assertEquals("01:02:05", host.text(R.id.video_time_h));
		// Status 1 of item 3020 makes the screen finish and open a new instance. Status 3 leaves
		// MainActivity on top, and it stays there for 500 ms.
		camera.push(3020, 1);
		assertTrue(host.await(true, () -> host.top() instanceof VideoPlayerActivity_mode_34 && host.top() != screen));
		assertTrue(screen.isFinishing());
		assertEquals("1080P/10S", host.await("1080P/10S", () -> host.text(R.id.cam_resolution)));
		camera.push(3020, 3);
		assertTrue(host.await(true, () -> host.top() instanceof MainActivity));
		host.run(500);
		assertTrue(host.top() instanceof MainActivity);
	}

	@Test
	public void returnClosesScreen() throws Exception {
		openIdle();
		host.click(R.id.return_button);
		host.run(500);
		assertTrue(host.top() instanceof MainActivity);
		// A first launch on a camera in another mode than 3 is idle too.
		VideoPlayerActivity_mode_34.mrecordSetting = 0;
		// Mode 4 shows cur_mode_3_xml, the same icon as in modeIcons.
		camera.state.put("mode", 4);
		reopen();
		assertEquals("cur_mode_3_xml", host.await("cur_mode_3_xml", () -> host.drawable(R.id.video_button)));
		host.click(R.id.return_button);
		host.run(500);
		assertTrue(host.top() instanceof MainActivity);
	}

	@Test
	public void powerOffClosesOnlyOnAcknowledge() throws Exception {
		VideoPlayerActivity_mode_34 screen = openIdle();
		// While off is set, the camera closes each request unanswered, so the power-off command
		// gets no Status 0 and the screen must stay open.
		camera.off = true;
		host.click(R.id.kaiguan_button);
		host.run(500);
		assertFalse(screen.isFinishing());
		camera.off = false;
		host.click(R.id.kaiguan_button);
		assertTrue(host.await(true, () -> screen.isFinishing()));
		// The acknowledged command 3007 with par 4 is what sets off on the camera.
		assertTrue(camera.off);
	}

	@Test
	public void settingsAndPlaybackOpen() throws Exception {
		openIdle();
		host.click(R.id.setting);
		assertTrue(host.top() instanceof setting);
		reopen();
		host.click(R.id.play_button);
		assertTrue(host.top() instanceof playBackFile);
	}

	@Test
	public void modePopupTogglesWithCurrentModeHighlighted() throws Exception {
		VideoPlayerActivity_mode_34 screen = openIdle();
		host.click(R.id.video_button);
		View popup = screen.findViewById(R.id.video_mode_setting);
		assertEquals(View.VISIBLE, popup.getVisibility());
		// The popup takes the measured height of video_mode_setting_bak, which must be positive
		// and at most 400 px.
		int height = screen.findViewById(R.id.video_mode_setting_bak).getMeasuredHeight();
		assertTrue(height > 0 && height <= 400);
		assertEquals(height, popup.getLayoutParams().height);
		assertEquals("time_video_mode_pre", host.drawable(R.id.timevideomode));
		assertEquals("videomode_xml", host.drawable(R.id.videomode));
		host.click(R.id.video_button);
		assertEquals(View.INVISIBLE, popup.getVisibility());
	}

	@Test
	public void controlsDoNothingWhileRecording() throws Exception {
		VideoPlayerActivity_mode_34 screen = openIdle();
		// A 2020 notification alone puts the screen into recording state. After that, none of the
		// five buttons may close the screen, open anything, show the popup or power off the
		// camera.
		camera.push(2020, 5);
		assertEquals("00:00:05", host.await("00:00:05", () -> host.text(R.id.video_time)));
		for (int button : new int[] {R.id.return_button, R.id.kaiguan_button, R.id.setting, R.id.play_button, R.id.video_button})
			host.click(button);
		host.run(500);
		assertTrue(host.top() == screen && !screen.isFinishing());
		assertEquals(View.INVISIBLE, visibility(R.id.video_mode_setting));
		assertFalse(camera.off);
	}

	@Test
	public void switchMode() throws Exception {
		openIdle();
		host.click(R.id.video_button);
		host.click(R.id.timepicmode);
		assertEquals("cur_mode_3_xml", host.await("cur_mode_3_xml",
				() -> host.top() instanceof VideoPlayerActivity_mode_34 ? host.drawable(R.id.video_button) : null));
		assertEquals(4, (int) camera.state.get("mode"));
	}

	@Test
	public void startAndStopRecording() throws Exception {
		openIdle();
		host.click(R.id.record_button);
		// The camera starts recording on the first click, the timer then shows 1 to 9 seconds, the
		// record icon blinks, and a second click stops the recording.
		assertTrue(host.await(true, () -> camera.recording && host.top() instanceof VideoPlayerActivity_mode_34));
		assertTrue(host.await(true, () -> host.text(R.id.video_time).matches("00:00:0[1-9]")));
		assertTrue(blinks());
		host.click(R.id.record_button);
		assertFalse(host.await(false, () -> camera.recording));
	}

	@Test
	public void rotation() throws Exception {
		openIdle();
		host.click(R.id.video_button);
		// Switching to landscape while the mode popup is open is expected to make the window
		// fullscreen, show the landscape player frame and hide the popup. Going back to portrait
		// clears fullscreen.
		RuntimeEnvironment.setQualifiers("+land");
		host.controller().configurationChange();
		assertTrue((host.top().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(View.VISIBLE, visibility(R.id.player_FrameLayout_h));
		assertEquals(View.INVISIBLE, visibility(R.id.player_FrameLayout));
		assertEquals(View.INVISIBLE, visibility(R.id.video_mode_setting));
		RuntimeEnvironment.setQualifiers("+port");
		host.controller().configurationChange();
		assertEquals(0, host.top().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertEquals(View.VISIBLE, visibility(R.id.player_FrameLayout));
	}
}
