/*
 * Fetches a camera reply over HTTP and picks one integer out of its XML by plain string search,
 * without an XML parser. sendCmd and handleCommand both come down to itemValue with the tag
 * Status. Every failure, whether no connection, a timeout, a missing item or a non-numeric value,
 * comes back as -1. The only state is the static CAMERA_IP.
 */
package org.videolan.vlc.gui.video;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * This talks to the camera: HTTP commands (/?custom=1&cmd=N) whose replies are XML lists of
 * <Cmd>N</Cmd><Status>S</Status> items, some followed by <Value>V</Value>, and the same items in
 * the notifications that come in on port 3333.
 */
public class explorer_define {

	/**
	 * The camera's address, from the system property camera.ip. Every URL and socket goes through
	 * this.
	 */
	public static final String CAMERA_IP = System.getProperty("camera.ip", "192.168.1.254");

	/**
	 * This fetches url and returns the int in the tag element that follows <Cmd>cmd</Cmd>, or -1
	 * when the camera does not answer or the reply has no such item.
	 */
	public int getTheStateValue(String url, String cmd, String tag) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// A connect or read timeout throws, which the catch below turns into -1. The calling
			// thread therefore waits at most about 6 s.
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buffer = new byte[1024];
				// Reads until the stream ends. With a 1024-byte buffer, read returns either at
				// least 1 or -1.
				for (int count; (count = in.read(buffer)) > 0;)
					reply.write(buffer, 0, count);
			} finally {
				conn.disconnect();
			}
			return itemValue(reply.toString("UTF-8"), cmd, tag);
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * This sends a command and returns true when the camera answers it with Status 0.
	 */
	public boolean sendCmd(String url, String cmd) {
		return getTheStateValue(url, cmd, "Status") == 0;
	}

	/**
	 * This returns the Status of cmd in a notification text, or -1 when the text has none.
	 */
	public int handleCommand(String text, String cmd) {
		return itemValue(text, cmd, "Status");
	}

	private int itemValue(String xml, String cmd, String tag) {
		int item = xml.indexOf("<Cmd>" + cmd + "</Cmd>");
		if (item < 0)
			return -1;
		// Searching from item+1 skips this item's own <Cmd>, so next is the start of the following
		// item, or -1 when this is the last one.
		int next = xml.indexOf("<Cmd>", item + 1);
		int start = xml.indexOf("<" + tag + ">", item);
		int end = xml.indexOf("</" + tag + ">", start);
		// A tag found only after the next <Cmd> belongs to another item. For example, asking for
		// Value on the 3016 item in
		// "<Cmd>3016</Cmd><Status>3</Status><Cmd>3019</Cmd>...<Value>5</Value>" gives -1 and not
		// 5.
		if (start < 0 || end < 0 || (next >= 0 && start > next))
			return -1;
		try {
			// The offset tag.length()+2 skips "<", the tag and ">". For "<Value> 5 </Value>" the
			// substring is " 5 ", which trims to 5.
			return Integer.parseInt(xml.substring(start + tag.length() + 2, end).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
