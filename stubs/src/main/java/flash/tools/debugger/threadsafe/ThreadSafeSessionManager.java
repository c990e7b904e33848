package flash.tools.debugger.threadsafe;

import flash.tools.debugger.AIRLaunchInfo;
import flash.tools.debugger.Browser;
import flash.tools.debugger.CommandLineException;
import flash.tools.debugger.DefaultDebuggerCallbacks;
import flash.tools.debugger.ILaunchNotification;
import flash.tools.debugger.ILauncher;
import flash.tools.debugger.IProgress;
import flash.tools.debugger.Player;
import flash.tools.debugger.Session;
import flash.tools.debugger.SessionManager2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the debugger library's session manager, safe to share between threads.
 * <p>
 * It opens a SWF in the standalone player, any other URL in the web browser (both as its callbacks
 * find them) and an AIR application's descriptor with adl (AIRLaunchInfo.airDebugLauncher), a
 * file: URL as its path. For debugging it listens on a port of its own (localhost only) and hands it
 * to the program in the environment variable FLEXIDE_DEBUGGER_PORT; the player (or the player of
 * the web page, or adl) connects to it, and the connection is the session. adl runs with -nodebug
 * when not debugging. accept listens on the system property "flexide.debugger.port" (default 7935),
 * and a wait lasts at most "flexide.debugger.timeout" milliseconds (default 60000).
 */
public class ThreadSafeSessionManager implements SessionManager2
{
	/** The environment variable that tells a launched program the port to connect to. */
	public static final String PORT_VARIABLE = "FLEXIDE_DEBUGGER_PORT"; //$NON-NLS-1$

	private DefaultDebuggerCallbacks fCallbacks = new DefaultDebuggerCallbacks();

	/** The preferences set with setPreference. */
	private final java.util.Map<String, Integer> fPreferences = new java.util.HashMap<String, Integer>();

	/** Whether connect is under way. */
	private volatile boolean fConnecting;

	/** The sockets being listened on; stopListening closes them. */
	private final List<ServerSocket> fListening = new ArrayList<ServerSocket>();

	ThreadSafeSessionManager()
	{
	}

	@Override
	public synchronized void setDebuggerCallbacks(DefaultDebuggerCallbacks callbacks)
	{
		fCallbacks = callbacks;
	}

	private synchronized DefaultDebuggerCallbacks callbacks()
	{
		return fCallbacks;
	}

	@Override
	public Player playerForUri(String uri, AIRLaunchInfo airLaunchInfo)
	{
		if (airLaunchInfo != null)
			return airLaunchInfo.airDebugLauncher == null ? null : new Player(Player.AIR, airLaunchInfo.airDebugLauncher, null);
		String path = uri.replaceFirst("[?#].*$", "").toLowerCase(); //$NON-NLS-1$ //$NON-NLS-2$
		if (path.endsWith(".swf")) //$NON-NLS-1$
		{
			File player = callbacks().getPlayerExe();
			return player == null ? null : new Player(Player.STANDALONE, player, null);
		}
		File browser = callbacks().getHttpExe();
		return browser == null ? null : new Player(Player.PLUGIN, browser, new Browser(browser));
	}

	@Override
	public Session launch(String uri, AIRLaunchInfo airLaunchInfo, boolean forDebugging, IProgress waitReporter,
			ILaunchNotification launchNotification) throws IOException
	{
		String[] cmd = command(uri, airLaunchInfo, forDebugging);
		if (!forDebugging)
		{
			Process process = callbacks().launchDebugTarget(cmd, new Launcher(0));
			watch(process, cmd, launchNotification);
			return new PlayerSession(null, process, callbacks());
		}
		ServerSocket server = listen(0);
		try
		{
			Process process = callbacks().launchDebugTarget(cmd, new Launcher(server.getLocalPort()));
			Output output = new Output(process.getInputStream());
			Socket socket = waitForConnection(server, process, cmd, output, waitReporter);
			return new PlayerSession(socket, process, callbacks());
		}
		finally
		{
			close(server);
		}
	}

	@Override
	public Process launchForRun(String uri, AIRLaunchInfo airLaunchInfo, IProgress waitReporter,
			ILaunchNotification launchNotification) throws IOException
	{
		String[] cmd = command(uri, airLaunchInfo, false);
		Process process = callbacks().launchDebugTarget(cmd, new Launcher(0));
		watch(process, cmd, launchNotification);
		return process;
	}

	@Override
	public void setPreference(String key, int value)
	{
		fPreferences.put(key, Integer.valueOf(value));
	}

	/**
	 * A preference as a Long: the value set, or else the default of "$connecttimeout" (how long
	 * connect tries, in milliseconds: "flexide.debugger.timeout", default 60000); null for another
	 * key never set.
	 */
	public Object getPreference(String key)
	{
		Integer value = fPreferences.get(key);
		if (value != null)
			return Long.valueOf(value.longValue());
		if ("$connecttimeout".equals(key)) //$NON-NLS-1$
			return Long.getLong("flexide.debugger.timeout", 60000); //$NON-NLS-1$
		return null;
	}

	/** Whether connect is trying to reach the player. */
	public boolean isConnecting()
	{
		return fConnecting;
	}

	/**
	 * Connects to a player listening on the local port (forwarded to a device). While nothing listens
	 * there yet (the forward is still being set up) it tries again, for at most the "$connecttimeout"
	 * preference; meanwhile isConnecting() is true.
	 */
	public Session connect(int port, IProgress waitReporter) throws IOException
	{
		Socket socket = null;
		long end = System.currentTimeMillis() + ((Long) getPreference("$connecttimeout")).longValue(); //$NON-NLS-1$
		fConnecting = true;
		try
		{
			while (socket == null)
			{
				try
				{
					socket = new Socket(InetAddress.getLoopbackAddress(), port);
				}
				catch (java.net.ConnectException e)
				{
					if (System.currentTimeMillis() >= end)
						throw e;
					try
					{
						Thread.sleep(200);
					}
					catch (InterruptedException interrupted)
					{
						throw e;
					}
				}
			}
		}
		finally
		{
			fConnecting = false;
		}
		Integer timeout = fPreferences.get("$sockettimeout"); //$NON-NLS-1$
		if (timeout != null && timeout.intValue() > 0)
			socket.setSoTimeout(timeout.intValue());
		return new PlayerSession(socket, null, callbacks());
	}

	public Session accept(IProgress waitReporter) throws IOException
	{
		ServerSocket server = listen(Integer.getInteger("flexide.debugger.port", 7935)); //$NON-NLS-1$
		try
		{
			return new PlayerSession(waitForConnection(server, null, null, null, waitReporter), null, callbacks());
		}
		finally
		{
			close(server);
		}
	}

	@Override
	public void stopListening() throws IOException
	{
		List<ServerSocket> servers;
		synchronized (fListening)
		{
			servers = new ArrayList<ServerSocket>(fListening);
		}
		for (ServerSocket server : servers)
			close(server);
	}

	/** The command that opens uri, per the class comment. */
	private String[] command(String uri, AIRLaunchInfo air, boolean forDebugging) throws IOException
	{
		List<String> cmd = new ArrayList<String>();
		if (air != null)
		{
			if (air.airDebugLauncher == null)
				throw new FileNotFoundException("adl"); //$NON-NLS-1$
			cmd.add(air.airDebugLauncher.getPath());
			option(cmd, "-runtime", air.airRuntimeDir == null ? null : air.airRuntimeDir.getPath()); //$NON-NLS-1$
			option(cmd, "-pubid", air.airPublisherID); //$NON-NLS-1$
			if (!forDebugging)
				cmd.add("-nodebug"); //$NON-NLS-1$
			option(cmd, "-profile", air.profile); //$NON-NLS-1$
			option(cmd, "-screensize", air.screenSize); //$NON-NLS-1$
			option(cmd, "-XscreenDPI", air.dpi > 0 ? Integer.toString(air.dpi) : null); //$NON-NLS-1$
			option(cmd, "-XversionPlatform", air.versionPlatform); //$NON-NLS-1$
			option(cmd, "-extdir", air.extDir); //$NON-NLS-1$
			cmd.add(toPath(uri));
			if (air.applicationContentRootDir != null)
				cmd.add(air.applicationContentRootDir.getPath());
			String[] arguments = air.applicationArgumentsArray;
			if (arguments == null && air.applicationArguments != null && !air.applicationArguments.isBlank())
				arguments = air.applicationArguments.trim().split("\\s+"); //$NON-NLS-1$
			if (arguments != null && arguments.length > 0)
			{
				cmd.add("--"); //$NON-NLS-1$
				cmd.addAll(Arrays.asList(arguments));
			}
			return cmd.toArray(new String[cmd.size()]);
		}
		Player player = playerForUri(uri, null);
		if (player == null)
			throw new FileNotFoundException(uri.toLowerCase().contains(".swf") ? "Flash Player" : "web browser"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		cmd.add(player.getPath().getPath());
		if (player.getType() == Player.STANDALONE)
		{
			cmd.add(toPath(uri));
		}
		else
		{
			String[] parameters = callbacks().getBrowserParameters(uri);
			cmd.addAll(parameters == null ? Arrays.asList(uri) : Arrays.asList(parameters));
		}
		return cmd.toArray(new String[cmd.size()]);
	}

	private static void option(List<String> cmd, String name, String value)
	{
		if (value != null && !value.isEmpty())
		{
			cmd.add(name);
			cmd.add(value);
		}
	}

	/** A file: URI as its path; anything else as it is. */
	private static String toPath(String uri)
	{
		if (uri.regionMatches(true, 0, "file:", 0, 5)) //$NON-NLS-1$
		{
			try
			{
				return new File(new URI(uri)).getPath();
			}
			catch (Exception e)
			{
				// Not a well-formed file URI: passed as it is.
			}
		}
		return uri;
	}

	private ServerSocket listen(int port) throws IOException
	{
		ServerSocket server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
		synchronized (fListening)
		{
			fListening.add(server);
		}
		return server;
	}

	private void close(ServerSocket server)
	{
		synchronized (fListening)
		{
			fListening.remove(server);
		}
		try
		{
			server.close();
		}
		catch (IOException e)
		{
			// Already closed.
		}
	}

	/**
	 * Waits for a connection on server, telling reporter the milliseconds waited of the time-out.
	 * When process (launched with cmd) ends with an error first, throws a CommandLineException.
	 */
	private static Socket waitForConnection(ServerSocket server, Process process, String[] cmd, Output output,
			IProgress reporter) throws IOException
	{
		int timeout = Integer.getInteger("flexide.debugger.timeout", 60000); //$NON-NLS-1$
		long start = System.currentTimeMillis();
		server.setSoTimeout(250);
		while (true)
		{
			try
			{
				return server.accept();
			}
			catch (SocketTimeoutException e)
			{
				// Checked below.
			}
			catch (SocketException e)
			{
				throw new IOException("Stopped listening for the player", e); //$NON-NLS-1$
			}
			int waited = (int) Math.min(System.currentTimeMillis() - start, timeout);
			if (reporter != null)
				reporter.setProgress(waited, timeout);
			if (process != null && !process.isAlive() && isFailure(process.exitValue()))
				throw failure(cmd, output.text(), process.exitValue());
			if (waited >= timeout)
				throw new SocketTimeoutException("The player did not connect within " + timeout + " ms"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/** When the process ends with an error, tells notification (from another thread). */
	private static void watch(Process process, String[] cmd, ILaunchNotification notification)
	{
		process.onExit().thenAccept(p ->
		{
			if (notification != null && isFailure(p.exitValue()))
				notification.notify(failure(cmd, "", p.exitValue())); //$NON-NLS-1$
		});
	}

	/** An exit value of an error: not 0, and not that of a process ended by a signal (128 + n). */
	private static boolean isFailure(int exitValue)
	{
		return exitValue != 0 && exitValue <= 128;
	}

	private static CommandLineException failure(String[] cmd, String output, int exitValue)
	{
		return new CommandLineException(new File(cmd[0]).getName() + " ended with exit value " + exitValue, cmd, output, //$NON-NLS-1$
				exitValue);
	}

	/** Starts a command; with a port, tells the program the port to connect to. */
	private static final class Launcher implements ILauncher
	{
		private final int fPort;

		Launcher(int port)
		{
			fPort = port;
		}

		@Override
		public Process launch(String[] cmd) throws IOException
		{
			ProcessBuilder builder = new ProcessBuilder(cmd).redirectErrorStream(true);
			if (fPort > 0)
				builder.environment().put(PORT_VARIABLE, Integer.toString(fPort));
			return builder.start();
		}

		@Override
		public void terminate(Process process) throws IOException
		{
			process.destroy();
		}
	}

	/** Gathers what a program prints, in a thread of its own. */
	private static final class Output
	{
		private final ByteArrayOutputStream fBytes = new ByteArrayOutputStream();

		private final Thread fReader;

		Output(InputStream in)
		{
			fReader = new Thread(() ->
			{
				byte[] buffer = new byte[4096];
				try (in)
				{
					for (int n; (n = in.read(buffer)) > 0;)
					{
						synchronized (fBytes)
						{
							fBytes.write(buffer, 0, n);
						}
					}
				}
				catch (IOException e)
				{
					// The program's output ended.
				}
			}, "Player output"); //$NON-NLS-1$
			fReader.setDaemon(true);
			fReader.start();
		}

		/** What was printed (all of it once the program has ended). */
		String text()
		{
			try
			{
				fReader.join(1000);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
			synchronized (fBytes)
			{
				return fBytes.toString(Charset.defaultCharset());
			}
		}
	}

	/** The connection with a player, and the process of the program launched. */
	private static final class PlayerSession implements Session
	{
		private final Socket fSocket;

		private final Process fProcess;

		private final DefaultDebuggerCallbacks fCallbacks;

		private volatile boolean fConnected;

		PlayerSession(Socket socket, Process process, DefaultDebuggerCallbacks callbacks)
		{
			fSocket = socket;
			fProcess = process;
			fCallbacks = callbacks;
			fConnected = socket != null;
			if (socket != null)
			{
				Thread reader = new Thread(() ->
				{
					try (InputStream in = socket.getInputStream())
					{
						while (in.read() >= 0)
						{
							// The player's messages are not read.
						}
					}
					catch (IOException e)
					{
						// The connection is closed.
					}
					fConnected = false;
				}, "Player connection"); //$NON-NLS-1$
				reader.setDaemon(true);
				reader.start();
			}
		}

		@Override
		public boolean isConnected()
		{
			return fConnected;
		}

		@Override
		public void terminate()
		{
			unbind();
			if (fProcess != null)
			{
				try
				{
					fCallbacks.terminateDebugTarget(fProcess);
				}
				catch (IOException e)
				{
					// Nothing more to end.
				}
			}
		}

		@Override
		public void unbind()
		{
			fConnected = false;
			if (fSocket != null)
			{
				try
				{
					fSocket.close();
				}
				catch (IOException e)
				{
					// Already closed.
				}
			}
		}
	}
}
