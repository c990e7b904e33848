package com.adobe.flexide.nativelibs;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the BridgeTalk bridge to the external authoring application (Flash), and for that
 * application. The bridge is there when the system property bridgetalk.flash.version is set; its value is
 * the Flash version installed ("" or "0": none). The application takes the editing requests
 * fb.flashLaunchComponent('fla','compiled file','class',type,width,height,player version) and
 * fb.flashLaunchSWFLoader('fla','swf',width,height,player version): it creates a new FLA (empty here),
 * or opens an existing one, and answers the registered listeners with
 * fb.flashLaunchComponentDone('fla','class','') or fb.flashLaunchSWFLoaderDone('fla','',''), or with
 * ERROR:2 when no Flash is installed and ERROR:6 when the FLA to open is missing. Requests and replies are
 * appended to the file that the BRIDGETALK_LOG environment variable names.
 */
public class BridgeTalkInterface {

	private static final List<IBridgeTalkMessageListener> listeners = new ArrayList<>();
	private static boolean listening;

	private static String installedVersion() {
		return System.getProperty("bridgetalk.flash.version");
	}

	public static boolean isBridgeTalkInited() {
		return installedVersion() != null;
	}

	public static String GetInstalledAppLatestVersion(String application) {
		return "flash".equals(application) ? installedVersion() : null;
	}

	public static void registerMessageListener(IBridgeTalkMessageListener listener) {
		listeners.add(listener);
	}

	public static boolean isListeningForMessages() {
		return listening;
	}

	public static void startListeningForMessages() {
		listening = true;
	}

	/** Sends a request to the target application, which answers through the registered listeners. */
	public static void SendMessage(String target, String body) {
		record("request\t" + target + "\t" + body);
		String reply = answer(body);
		record("reply\t" + target + "\t" + reply);
		if (listening)
			for (IBridgeTalkMessageListener listener : new ArrayList<>(listeners))
				listener.handleBridgeTalkMessage(target, reply);
	}

	private static String answer(String body) {
		String version = installedVersion();
		if (version == null || version.isEmpty() || version.equals("0"))
			return "ERROR:2";
		int open = body.indexOf('(');
		String request = body.substring(0, open);
		String[] args = body.substring(open + 1, body.lastIndexOf(')')).split(",");
		for (int i = 0; i < args.length; i++)
			args[i] = args[i].replace('\'', ' ').trim();
		Path fla = Path.of(args[0]);
		boolean component = request.equals("fb.flashLaunchComponent");
		// A new component or container (types 1 and 2), or a movie with a stage size, gets a new FLA.
		boolean create = component ? !args[3].equals("3") : !args[2].equals("-1");
		try {
			if (create && !Files.exists(fla))
				Files.createFile(fla);
		} catch (IOException e) {
			return "ERROR:6";
		}
		if (!Files.isRegularFile(fla))
			return "ERROR:6";
		return request + "Done('" + args[0] + "','" + (component ? args[2] : "") + "','')";
	}

	private static void record(String line) {
		String path = System.getenv("BRIDGETALK_LOG");
		if (path == null)
			return;
		try (Writer log = new FileWriter(path, true)) {
			log.write(line + "\n");
		} catch (IOException e) {
			// the record is for checking a run; the bridge works without it
		}
	}
}
