/*
 * Stand-in for the action camera, which is a device: it answers the HTTP commands
 * /?custom=1&cmd=N[&par=P] on port 80 from its own state and pushes notifications on port 3333.
 * Run by hand: java stubs/CameraStandIn.java [address] [mode=M battery=B slice=S resolution=R recording=SECONDS]
 * then type "CMD STATUS" lines to push a notification, as the camera's own buttons would.
 * The tests start it in-process.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CameraStandIn {

	/** mode, battery, slice (slice-time code), resolution, and seconds recorded. */
	public final Map<String, Integer> state = new ConcurrentHashMap<>(
			Map.of("mode", 1, "battery", 0, "slice", 3, "resolution", 0, "seconds", 0));
	public volatile boolean recording;
	public volatile boolean off;

	private final HttpServer http;
	private final ServerSocket notifications;
	private final List<Socket> listeners = new CopyOnWriteArrayList<>();
	private volatile boolean running = true;

	public CameraStandIn(String address, String... settings) throws IOException {
		for (String setting : settings) {
			String[] pair = setting.split("=");
			state.put(pair[0].equals("recording") ? "seconds" : pair[0], Integer.parseInt(pair[1]));
		}
		recording = state.get("seconds") > 0;
		InetAddress host = InetAddress.getByName(address);
		http = HttpServer.create(new InetSocketAddress(host, 80), 0);
		http.createContext("/", this::answer);
		http.start();
		notifications = new ServerSocket(3333, 50, host);
		daemon(this::accept);
		daemon(this::tick);
	}

	public static void main(String[] args) throws IOException {
		boolean named = args.length > 0 && !args[0].contains("=");
		String address = named ? args[0] : "127.0.0.1";
		CameraStandIn camera = new CameraStandIn(address, java.util.Arrays.copyOfRange(args, named ? 1 : 0, args.length));
		System.out.println("camera on " + address + ": " + camera.state + (camera.recording ? " recording" : ""));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			String[] item = line.trim().split("\\s+");
			if (item.length == 2)
				camera.push(Integer.parseInt(item[0]), Integer.parseInt(item[1]));
		}
	}

	/** Pushes <Cmd>cmd</Cmd><Status>status</Status> to every connected listener. */
	public void push(int cmd, int status) {
		byte[] text = function(item(cmd, status));
		for (Socket listener : listeners) {
			try {
				listener.getOutputStream().write(text);
				listener.getOutputStream().flush();
			} catch (IOException e) {
				listeners.remove(listener);
			}
		}
	}

	public void stop() {
		running = false;
		http.stop(0);
		close(notifications);
		for (Socket listener : listeners)
			close(listener);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getQuery();
		System.out.println("camera asked: " + query);
		if (off) {
			exchange.close();
			return;
		}
		int cmd = parameter(query, "cmd"), par = parameter(query, "par");
		String items;
		if (cmd == 3014)
			items = item(2002, state.get("resolution")) + item(2019, state.get("slice"));
		else if (cmd == 3016)
			items = item(3016, state.get("mode"));
		else if (cmd == 3019)
			items = item(3019, 0) + "<Value>" + state.get("battery") + "</Value>";
		else if (cmd == 2016)
			items = item(2016, 0) + "<Value>" + (recording ? state.get("seconds") : 0) + "</Value>";
		else if (cmd == 3001 && par >= 0) {
			state.put("mode", par);
			items = item(cmd, 0);
		} else if (cmd == 2001 && (par == 0 || par == 1)) {
			if (par == 1 && !recording)
				state.put("seconds", 0);
			recording = par == 1;
			items = item(cmd, 0);
		} else if (cmd == 3007 && par == 4) {
			off = true;
			items = item(cmd, 0);
		} else
			items = item(cmd, -256);
		byte[] reply = function(items);
		exchange.sendResponseHeaders(200, reply.length);
		exchange.getResponseBody().write(reply);
		exchange.close();
	}

	private void accept() {
		while (running) {
			try {
				listeners.add(notifications.accept());
			} catch (IOException e) {
				return;
			}
		}
	}

	/** While recording, counts the seconds and pushes them as item 2020 once a second. */
	private void tick() {
		while (running) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
			if (recording && !off)
				push(2020, state.merge("seconds", 1, Integer::sum));
		}
	}

	private static byte[] function(String items) {
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><Function>" + items + "</Function>").getBytes(StandardCharsets.UTF_8);
	}

	private static String item(int cmd, int status) {
		return "<Cmd>" + cmd + "</Cmd><Status>" + status + "</Status>";
	}

	private static int parameter(String query, String name) {
		for (String pair : query == null ? new String[0] : query.split("&"))
			if (pair.startsWith(name + "="))
				return Integer.parseInt(pair.substring(name.length() + 1));
		return -1;
	}

	private static void daemon(Runnable work) {
		Thread thread = new Thread(work);
		thread.setDaemon(true);
		thread.start();
	}

	private static void close(java.io.Closeable closeable) {
		try {
			closeable.close();
		} catch (IOException e) {
		}
	}
}
