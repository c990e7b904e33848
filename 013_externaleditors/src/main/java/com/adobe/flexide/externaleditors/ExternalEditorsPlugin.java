package com.adobe.flexide.externaleditors;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The java plugin class to drive external editors.
 */
public class ExternalEditorsPlugin extends AbstractUIPlugin
{	
	// The shared instance.
	private static ExternalEditorsPlugin plugin;
	
	
	/**
	 * The constructor.
	 */
	public ExternalEditorsPlugin()
	{
		super();
	}

	/**
	 * This method is called upon plug-in activation.
	 * @param context The bundle context.
	 */
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		// Set only after super.start returns, so getDefault() does not hand out a plugin whose
		// framework start has not finished.
		plugin = this;
	}

	/**
	 * This method is called when the plug-in is stopped.
	 * @param context The bundle context.
	 */
	public void stop(BundleContext context) throws Exception
	{
		// Cleared before super.stop. From here on getDefault() returns null, so log and
		// getScriptURL work only between start and stop.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 * @return ExternalEditorsPlugin.
	 */
	public static ExternalEditorsPlugin getDefault()
	{
		return plugin;
	}

	/**
	 * Logs a throwable.
	 * @param message Information concerning logging event.
	 * @param e The log exception.
	 */
	public static void log(String message, Throwable e)
	{
		// Needs a started plugin, because the status is written to this bundle's log under its
		// symbolic name.
		ExternalEditorsPlugin externalEditorsPlugin = getDefault();
		externalEditorsPlugin.getLog().log(
				new Status(Status.ERROR, externalEditorsPlugin.getBundle().getSymbolicName(), 1,
						message, e));
	}

	/**
	 * Returns the the unique identifier for the plug-in from the bundle.
	 * @return String.
	 */
	public static String getUniqueIdentifier()
	{
		return "com.adobe.flexide.externaleditors"; //$NON-NLS-1$
	}

	/**
	 * Converts a Throwable object into a {@link IStatus} object that can be added to an exception object
	 * of type {@link org.eclipse.core.runtime.CoreException} that can then be thrown.
	 * @param message A text describing the status.
	 * @param e The underlying exception.
	 * @return an IStatus object with severity {IStatus.ERROR}
	 */
	public static IStatus createStatusError(String message, Throwable e)
	{
		if (message == null)
		{
			// With no message, the throwable's localized message is used, and then an empty
			// string. So e must be non-null whenever message is null.
			message = e.getLocalizedMessage();
			if (message == null)
			{
				message = ""; //$NON-NLS-1$
			}
		}
		// Both the severity and the status code are IStatus.ERROR.
		return new Status(IStatus.ERROR, getUniqueIdentifier(), IStatus.ERROR, message, e);
	}

	/**
	 * Creates a status error.
	 * @param message A text describing the status.
	 * @return IStatus.
	 */
	public static IStatus createStatusError(String message)
	{
		return new Status(IStatus.ERROR, getUniqueIdentifier(), message);
	}

	/**
	 * Returns the URL to the given script file.
	 * @return null, or the URL of the script file.
	 */
	public static String getScriptURL(String scriptFileName)
	{
		URL scriptURL = getRawScriptURL(scriptFileName);
		try
		{
			// Turns the bundle entry into a file: URL. Whitespace becomes %20 so that toURI does
			// not throw URISyntaxException on paths with spaces. The result then goes through
			// fixURI.
			scriptURL = FileLocator.toFileURL(scriptURL);

			// replace whitespace characters with %20
			scriptURL = new URL(scriptURL.toString().replaceAll("\\s", "%20")); //$NON-NLS-1$ //$NON-NLS-2$
			// normalize the URI
			return fixURI(scriptURL.toURI().normalize().toString());
		}
		catch (IOException e)
		{
			ExternalEditorsPlugin.log("Can't find external launch script", e); //$NON-NLS-1$
		}
		catch (URISyntaxException e)
		{
			ExternalEditorsPlugin.log("Can't find external launch script", e); //$NON-NLS-1$
		}

		return null;
	}

	/**
	 * Changes a URI so to make it right for using within JavaScript.
	 * @param uri Initial URI.
	 * @return Corrected URI.
	 */
	public static String fixURI(String uri)
	{
		if (uri.startsWith("file:/") && (uri.charAt(6) != '/')) //$NON-NLS-1$
		{
			uri = "file:///" + uri.substring(6); //$NON-NLS-1$
		}

		if (uri.charAt(9) == ':')
		{
			// Use an alternate character in place of a colon.
			uri = uri.substring(0, 9) + "|" + uri.substring(10); //$NON-NLS-1$
		}
		return uri;
	}

	/**
	 * Returns the URL to the script file.
	 * @return null, or the URL of the script file.
	 */
	private static URL getRawScriptURL(String scriptFileName)
	{
		// Looks under the bundle's scripts folder. Bundle.getEntry returns null when no such entry
		// exists.
		return getDefault().getBundle().getEntry("scripts/" + scriptFileName); //$NON-NLS-1$
	}
}
