package org.videolan.vlc.gui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.WindowManager;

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

	private void open(String... state) throws Exception {
		camera = new CameraStandIn("127.0.0.1", state);
		host = Host.start();
	}

	/** Opens the screen on a camera in mode 3, idle, and waits until the screen has read that. */
	private VideoPlayerActivity_mode_34 openIdle() throws Exception {
		open("mode=3");
		assertEquals(65535, (int) host.await(65535, () -> VideoPlayerActivity_mode_34.mrecordSetting));
		return (VideoPlayerActivity_mode_34) host.top();
	}

	private void reopen() {
		host.close();
		host = Host.start();
	}

	private int visibility(int id) {
		return host.top().findViewById(id).getVisibility();
	}

	/** Waits until the record buttons have shown both blink states. */
	private boolean blinks() {
		Set<String> seen = new HashSet<>();
		return host.await(true, () -> {
			seen.add(host.drawable(R.id.record_button) + " " + host.drawable(R.id.record_button_h));
			return seen.containsAll(List.of("video_start video_start_h", "video_start_pressed video_start_pressed_h"));
		});
	}

	@After
	public void tearDown() {
		if (host != null)
			host.close();
		if (camera != null)
			camera.stop();
		VideoPlayerActivity_mode_34.PlayMode = 1;
		VideoPlayerActivity_mode_34.mrecordSetting = 0;
		MainActivity.vlcPlayModesetting = -1;
		MainActivity.returnFrom = 0;
		MainActivity.mrecordSetting = -1;
	}

	@Test
	public void launcherOpensScreenWithSliceTime() throws Exception {
		open("slice=3");
		assertTrue(host.top() instanceof VideoPlayerActivity_mode_34);
		assertEquals("1080P/10S", host.await("1080P/10S", () -> host.text(R.id.cam_resolution)));
		assertEquals("1080P/10S", host.text(R.id.cam_resolution_h));
		assertEquals(View.VISIBLE, visibility(R.id.player_FrameLayout));
	}

	@Test
	public void modeIcons() throws Exception {
		open("mode=0");
		String[] icons = {"cur_mode_pic_xml", "cur_mode_video_xml", null, "cur_mode_2_xml", "cur_mode_3_xml"};
		for (int mode : new int[] {0, 1, 3, 4}) {
			camera.state.put("mode", mode);
			reopen();
			assertEquals(icons[mode], host.await(icons[mode], () -> host.drawable(R.id.video_button)));
			assertEquals(icons[mode], host.drawable(R.id.video_button_h));
		}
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
		assertTrue(host.await(true, () -> camera.recording && host.top() instanceof VideoPlayerActivity_mode_34));
		assertTrue(host.await(true, () -> host.text(R.id.video_time).matches("00:00:0[1-9]")));
		assertTrue(blinks());
		host.click(R.id.record_button);
		assertFalse(host.await(false, () -> camera.recording));
	}
}
