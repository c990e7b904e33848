package com.adobe.flexbuilder.project.air.export;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Stand-in for the IDE's AIR export: runs a device tool (adb, idb, java -jar adt.jar) in a folder, collects its
 * output (standard output and error together) and ends it when the monitor is cancelled.
 */
public class MultiPlatformProcessBuilder
{
	private final IPath directory;

	private String output = ""; //$NON-NLS-1$

	public MultiPlatformProcessBuilder()
	{
		this(null);
	}

	public MultiPlatformProcessBuilder(IPath directory)
	{
		this.directory = directory;
	}

	/**
	 * Runs the command and waits for its end; returns its exit code.
	 */
	public int execute(List<String> commands, IProgressMonitor monitor) throws IOException, InterruptedException
	{
		ProcessBuilder builder = new ProcessBuilder(commands).redirectErrorStream(true);
		if (directory != null)
			builder.directory(directory.toFile());
		Process process = builder.start();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Thread reader = new Thread(() -> {
			try (InputStream in = process.getInputStream())
			{
				in.transferTo(bytes);
			}
			catch (IOException e)
			{
				// the process ended
			}
		});
		reader.start();
		while (process.isAlive())
		{
			if (monitor != null && monitor.isCanceled())
			{
				killProcess(process);
				break;
			}
			Thread.sleep(50);
		}
		reader.join(2000);
		output = bytes.toString();
		return process.isAlive() ? -1 : process.exitValue();
	}

	/**
	 * Runs a java command line (the java binary first); the flag asks for the output to be kept, which this
	 * builder always does.
	 */
	public int executeJavaCommand(List<String> commands, boolean keepOutput, IProgressMonitor monitor) throws IOException, InterruptedException
	{
		return execute(commands, monitor);
	}

	/**
	 * The output of the last command run.
	 */
	public String getOutput()
	{
		return output;
	}

	protected void killProcess(Process process)
	{
		process.destroyForcibly();
	}
}
