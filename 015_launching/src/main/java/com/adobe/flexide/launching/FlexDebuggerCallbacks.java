package com.adobe.flexide.launching;

import com.adobe.flexbuilder.project.FlexBuilderInstallation;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexbuilder.utils.osnative.OSNative;
import com.adobe.flexbuilder.utils.osnative.PROCESSENTRY32;
import com.adobe.flexbuilder.utils.osnative.VS_FIXEDFILEINFO;
import com.adobe.flexbuilder.utils.osnative.WindowsHandle;
import com.adobe.flexide.launching.internal.FlexLaunchingPlugin;

import flash.tools.debugger.DefaultDebuggerCallbacks;
import flash.tools.debugger.ILauncher;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

/**
 * Extends the default debugger callbacks with a pluggable browser lookup, a bundled or registry
 * player lookup, and Windows cleanup of child Internet Explorer processes.
 */
public class FlexDebuggerCallbacks extends DefaultDebuggerCallbacks 
{
	
	/**
	 * Returns the last recorded command line once; a second call returns null until another launch
	 * records a new one.
	 */
	public String getAndClearLastLaunchedCommand()
	{
		final String cmd = m_lastLaunchedCommand;
		m_lastLaunchedCommand = null;
		return cmd;
	}
	
	public Process launchDebugTarget(String[] cmd) throws IOException
	{
		return launchDebugTarget(cmd, null);
	}
	
	public Process launchDebugTarget(String[] cmd, ILauncher launcher) throws IOException
	{
		// Recorded before the launch, so it is present even if the launch throws.
		m_lastLaunchedCommand = generateCommandLine(cmd);
		String fileEncoding = null;
		// On the Mac the launch runs with file.encoding set to MacRoman. fileEncoding stays
		// non-null only when the property held some other value, which marks it for restoring
		// afterwards.
		if ( m_isMac )
		{
			fileEncoding = System.getProperty(FILE_ENCODING);
			if ( fileEncoding != null  && !fileEncoding.equals(MAC_ROMAN) )
			{
				System.setProperty(FILE_ENCODING, MAC_ROMAN);
			}
			else
			{
				// no need to revert
				fileEncoding = null; 
			}
		}

		Process proc = null;
		try
		{
			if ( launcher == null )
				proc = super.launchDebugTarget(cmd);
			else
				proc = super.launchDebugTarget(cmd, launcher);
		}
		finally
		{
			// Puts back the value that was replaced before the launch.
			if ( m_isMac && fileEncoding != null )
			{
				System.setProperty(FILE_ENCODING, fileEncoding);
			}
		}
		return proc;
	}
	
	public void terminateDebugTarget(Process process) throws IOException 
	{
		// The main browser process does not actually render the pages. Thus closing
		// it directly will not close the pages opened.
		// See if the given process has child Internet Explorer processes open, and
		// close those as well.
		
		WindowsHandle[] childIEProcesses = null;
		// Children are gathered before the parent is terminated, while the parent's pid can still
		// be read from the Process.
		if ( "win32".equals(Platform.getOS()) )
		{
			childIEProcesses = getWindowsChildIEProcesses(process);
			// TERMINATE THE CHILD IE EVEN IF THE PARENT TERMINATE FAILED
		}
		
		try
		{
			super.terminateDebugTarget(process);
		}
		catch (Throwable e) 
		{
			// The children are terminated on both paths, so a failure to end the parent still
			// closes the pages.
			if ( childIEProcesses != null )
			{
				for (WindowsHandle hProcess : childIEProcesses)
				{
					// Each handle is closed right after its terminate call, so no native handle
					// outlives this method.
					OSNative.TerminateProcess(hProcess.handle, 0);
					hProcess.close();
				}
			}

			throw e;
		}

		if ( childIEProcesses != null )
		{
			for (WindowsHandle hProcess : childIEProcesses)
			{
				OSNative.TerminateProcess(hProcess.handle, 0);
				hProcess.close();
			}
		}
	}
	
	/**
	 * Returns null when no Windows pid can be read (pid 0). Otherwise returns an array, possibly
	 * empty, of handles to direct children named iexplore.exe in any letter case. The caller owns
	 * and must close the handles.
	 */
	private WindowsHandle[] getWindowsChildIEProcesses(Process process)
	{
        int pid = OSNative.getWindowsPidFromJavaProcess(process);
        if (pid == 0)
        	return null;
        
        List<WindowsHandle> pids = new ArrayList<WindowsHandle>();
        for (PROCESSENTRY32 pe : OSNative.enumProcesses())
        {
            if (pe.th32ParentProcessID == pid)
            {
            	if ( pe.szExeFile.equalsIgnoreCase("iexplore.exe") )
            	{
            		// win32 only; 0x1FFFFF requests all access rights
            		pids.add(OSNative.OpenProcess(0x1FFFFF, false, pe.th32ProcessID));
            	}
            }
        }
        return pids.toArray(new WindowsHandle[0]);	
	}
	
	/**
	 * Builds a display string of the command. A quote character is escaped whether or not the
	 * argument gets quoted, and only a space, not a tab, triggers quoting. For example, on Windows
	 * the argument say "hi" becomes "say ^"hi^"".
	 */
	private String generateCommandLine(String[] commandLine)
	{
		// Generate command line string from command line array.
		if (commandLine.length == 0)
			return "";

		// If a command-line argument contains a space, surround the argument with quote chars.

		final StringBuilder buf = new StringBuilder();
		final boolean isWindows = "win32".equals(Platform.getOS());
		final char quoteChar = isWindows ? '"' : '\'';
		final char escapeChar = isWindows ? '^' : '\\';

		for (int i = 0; i < commandLine.length; i++)
		{
			if (i> 0)
				buf.append(' ');

			boolean containsSpace = false;

			final char[] characters = commandLine[i].toCharArray();

			final StringBuffer command = new StringBuffer();

			for (int j = 0; j < characters.length; j++)
			{
				char character = characters[j];

				if (character == quoteChar)
				{
					// Escape the quote char with the appropriate escape char.
					command.append(escapeChar);
				}
				else if (character == ' ')
				{
					containsSpace = true;
				}

				command.append(character);
			}

			if (containsSpace)
			{
				buf.append(quoteChar);
				buf.append(command);
				buf.append(quoteChar);
			}
			else
				buf.append(command);
		}
		return buf.toString();
	}

	/**
	 * The first browser extension that returns a non-null executable wins and is remembered for
	 * getBrowserParameters. If none answers, the default lookup is used.
	 */
	public synchronized File getHttpExe()
	{
		File retval = null;

		IBrowser[] browsers = loadBrowserExtensions();

		for (int i = 0; i < browsers.length; i++)
		{
			retval = browsers[i].getBrowser();
			
			if(retval != null)
			{
				m_queriedBrowser = browsers[i];
				break;
			}
		}

		if(retval == null)
		{
			m_queriedBrowser = null;
			retval = super.getHttpExe();
		}

		return retval;
	}
	
	/**
	 * Single-quoted and double-quoted runs stay one token, and every quote of that kind inside
	 * such a token is removed. For example, open 'a b' "c" becomes [open, a b, c]. A null input
	 * gives null.
	 */
	private String[] splitCommandToArgs(String commandArgs)
	{
		if ( commandArgs != null )
		{
			ArrayList<String> tokens = new ArrayList<String>();
	
		    Pattern pattern = Pattern.compile("'.*?'|\".*?\"|\\S+");
		    Matcher matcher = pattern.matcher(commandArgs);
	
			while (matcher.find())
			{
				String match = matcher.group();
				if ( match.startsWith("'") && match.endsWith("'") )
				{
					match = match.replaceAll("'", "");
				}
				if ( match.startsWith("\"") && match.endsWith("\"") )
				{
					match = match.replaceAll("\"", "");
				}
		        tokens.add(match);
		    }
		
			return tokens.toArray(new String[0]);
		}
		else
		{
			return null;
		}
	}
	
	public String[] getBrowserParameters(String uri)
	{
		// Only a browser chosen by an earlier getHttpExe call can supply parameters.
		if(m_queriedBrowser == null)
		{
			return null;
		}

		String param = m_queriedBrowser.getParameters(uri);

		if(param == null)
		{
			return null;
		}

		return splitCommandToArgs(param);
	}
	


	// Returns the bundled flash player if in Flash Builder context and player found, null otherwise
	private String getBundledFlashPlayerPath()
	{

		IPath osPath = getResolvedPluginPath();

		// The player folder is expected three segments above the resolved plugin path, under
		// player/win or player/mac.
		osPath = osPath.removeLastSegments(3);
		boolean isWindows = System.getProperty("os.name").toLowerCase().startsWith("windows");
		osPath = osPath.append("player"); // TODO Externalize
		if (isWindows)
			osPath = osPath.append("win");
		else
			osPath = osPath.append("mac");

		// Detect directory with latest version of flash player
		String playerVersionDir = findLatestPlayerInDirectory(osPath.toOSString());
		if (playerVersionDir == null)
			return null;

		osPath = osPath.append(playerVersionDir);

		if (isWindows)
			osPath = osPath.append("FlashPlayerDebugger.exe"); // TODO Externalize names of the exe
		else
			osPath = osPath.append("Flash Player Debugger.app");

		String finalPlayerPath = osPath.toOSString();
		File playerFile = new File(finalPlayerPath);
		// A missing executable gives null so the caller can fall through to the registry or OS
		// lookup. Dev builds skip the log entry.
		if (!playerFile.exists())
		{
			if(!FlexBuilderInstallation.isDevBuild())
			{
				logError("Could not find flash player executable, letting the OS determine one:" + finalPlayerPath, null);
			}
			return null;
		}
		return finalPlayerPath;
	}
	
	private void logError(String msg, Exception e)
	{
		FlexLaunchingPlugin.getDefault().getLog().log(
			new Status(IStatus.ERROR, FlexLaunchingPlugin.getDefault().getBundle()
					.getSymbolicName(), 1, msg, e));
	}
	
	// Returns the name of latest player folder in the directory specified by osString,
	// null if no folders are found.
	private String findLatestPlayerInDirectory(String osString)
	{
		File playerDir = new File(osString);
		if (playerDir.exists())
		{
			
			// With one entry, that entry is returned as-is without any numeric check. With
			// several, only the names that parse as doubles compete.
			String folderNames[] = playerDir.list();
			if (folderNames != null && folderNames.length > 0)
			{
				if (folderNames.length > 1)
				{
					// Multiple player versions, select 'greatest numerically'
					List<Double> versions = new ArrayList<Double> ();
					for (int i = 0; i < folderNames.length; i ++)
					{
						try
						{
							// Comparison is numeric, so "10.0" beats "9.5". Names such as "10.1"
							// and "10.10" parse to the same value, and the first one listed is
							// returned.
							double folderVersion = Double.parseDouble(folderNames[i]);
							versions.add(folderVersion);
						}
						catch (NumberFormatException e)
						{
							// Player version folder name is not in numeric format
						}
					}
					if (versions.size() == 0)
					{
						// Did not find any folders with numeric name format
						logError("Did not find any folder with numeric names in " + osString, null);
						return null;
					}
					Double[] versionArray = versions.toArray(new Double[1]);
					Arrays.sort(versionArray);

					// Return the name of the greatest player version folder
					double latestVersion = versionArray[versionArray.length-1];
					for (String folderName : folderNames)
					{
						try
						{
							if (Double.parseDouble(folderName) == latestVersion)
								return folderName;
						}
						catch (NumberFormatException e)
						{
							// Not a version folder
						}
					}
					// Reached only if no name parses to the maximum again, in which case the
					// canonical form of the double is returned.
					return String.valueOf(latestVersion);
				}
				else
				{
					// Return the name of the single player version folder
					return folderNames[0];
				}
			}
		}
		else
		{
			if (!FlexBuilderInstallation.isDevBuild())	
			{
				logError("Player directory does not exist: " + osString, null);
			}
		}
		return null;
	}

	private IPath getResolvedPluginPath()
	{
		try
		{
			// Get the plugin path. When running inside Eclipse it will be a 'file' url, maybe an actual file,
			// maybe a folder
			Bundle bundle = FlexLaunchingPlugin.getDefault().getBundle();
			URL fileAssocPath = FileLocator.find(bundle, new Path(""), null);
			if ( fileAssocPath == null )
			{
				return null;
			}
	
	
			// The prefix is stripped by regex. On Windows "file:/C:/x" becomes "C:/x". Elsewhere
			// "file:/opt/x" becomes "/opt/x".
			String path = FileLocator.resolve(fileAssocPath).toExternalForm();
			String preSearch = "file:/"; //$NON-NLS-1$ //TODO Externalize/refactor/remove
	
			if (Platform.getOS().equals("win32")) //$NON-NLS-1$
				path = path.replaceFirst(preSearch, ""); //$NON-NLS-1$
			else
				path = path.replaceFirst(preSearch, "/"); //$NON-NLS-1$
	
			IPath osPath = new Path(path);
			return osPath;
		}
		catch (Exception e)
		{
			logError("Exception while resolving plugin path: ", e);
		}
		return null;
	}
	
	public void setUserStandalonePath(String value)
	{
		m_userPlayerPath = value;
	}
	
	
	public String getUserStandalonePath()
	{
		return m_userPlayerPath;
	}
	
		
	
	// Order in which the player is looked up:
	//	- custom path from User preferences
	//	- default bundled flash player (if in Flex context)
	//	- player from registry or OS call
	//	- if everything fails, let operating system decide
	public synchronized File getPlayerExe()
	{
		if ( m_userPlayerPath != null )
		{
			return new File(m_userPlayerPath);
		}
		
		String bundledPlayer = m_bundledPlayerPath;
		
		if ( bundledPlayer == null )
		{
			if ( FlexBuilderInstallation.isFlexBuilder() )
			{
				bundledPlayer = getBundledFlashPlayerPath();
			}
		}
		// Only a found bundled path is cached. When none is found, the lookup is repeated on every
		// call.
		if ( bundledPlayer != null )
		{
			m_bundledPlayerPath = bundledPlayer;
			return new File(bundledPlayer);
		}
		//if the player is not bundled, try to find it in registry or from OS call.
		File result = getPlayerFromRegistry();
		if (result != null)
			return result;

		//This will let the operating system decide for the player.
		return super.getPlayerExe();
	}
	
	/**
	 * Follows the chain .swf → ProgID → default shell verb → command string, then reduces the
	 * command to its executable. It returns null off Windows or when any link is empty.
	 */
	private File getPlayerFromRegistry()
	{
		// When running on Windows, see if we can find the player executable
		// "out on the system" somewhere.

		if(System.getProperty("os.name").toLowerCase().startsWith("windows")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			//WE TRY AND LOOK UP THE SHELL COMMAND THAT RUNS SWF FILES FOR THE SYSTEM
			//
			//  [HKEY_CLASSES_ROOT\.swf]
			//    @="ShockwaveFlash.ShockwaveFlash.9"  (or .4, or .1, or new Shockwave...)
			//
			//  [HKEY_CLASSES_ROOT\ShockwaveFlash.ShockwaveFlash.9\shell]
			//    @="foo"
			//
			//  [HKEY_CLASSES_ROOT\ShockwaveFlash.ShockwaveFlash.9\shell\foo\command]
			//   @="C:\\WINDOWS\\system32\\macromed\\Flash\\Flash9d.ocx" %1

			String HKEY_CLASSES_ROOT = "HKEY_CLASSES_ROOT\\"; //$NON-NLS-1$
			String dotSwfValue = queryWindowsRegistry(HKEY_CLASSES_ROOT +".swf", null); //$NON-NLS-1$

			if (dotSwfValue != null && dotSwfValue.length() > 0)
			{
				String defaultcmd = queryWindowsRegistry(HKEY_CLASSES_ROOT + dotSwfValue+ "\\" + "shell", null); //$NON-NLS-1$ //$NON-NLS-2$

				// An empty default verb falls back to "open".
				if (defaultcmd == null || defaultcmd.length() == 0)
					defaultcmd = "open"; //$NON-NLS-1$

				String swfLaunchCmd = queryWindowsRegistry(HKEY_CLASSES_ROOT +dotSwfValue+"\\" +"shell\\"+defaultcmd+"\\command", null); //$NON-NLS-1$ //$NON-NLS-2$

				if (swfLaunchCmd != null && swfLaunchCmd.length() > 0)
				{
					swfLaunchCmd = extractExenameFromCommandString(swfLaunchCmd);
					if (swfLaunchCmd != null && swfLaunchCmd.length() > 0)
					{
						return new File(swfLaunchCmd);
					}
				}
			}
		}
		return null;
	}

	static private final String MAC_ROMAN = "MacRoman";
	static private final String FILE_ENCODING = "file.encoding";
	static private final boolean m_isMac = Platform.getOS().equals("macosx");
	String m_lastLaunchedCommand;
	String m_bundledPlayerPath;
	String m_userPlayerPath;
	IBrowser m_queriedBrowser;

	/**
	 * Contributions that cannot be created, or that do not implement IBrowser, are logged and
	 * skipped. Registry order decides which browser getHttpExe tries first.
	 */
	private IBrowser[] loadBrowserExtensions()
	{
		IExtensionRegistry extReg = Platform.getExtensionRegistry();

		String pluginName = "com.adobe.flexide.launching";
		String extPointName = "browsers";

		IExtensionPoint ep = extReg.getExtensionPoint(pluginName, extPointName);
		IConfigurationElement[] configurationElements = ep.getConfigurationElements();

		IBrowser[] browsers;
		List<IBrowser> list = new ArrayList<IBrowser>(configurationElements.length);

		for (int i = 0; i < configurationElements.length; i++)
		{
			IConfigurationElement element = configurationElements[i];

			try
			{
				IBrowser browser = (IBrowser)element.createExecutableExtension("class");
				list.add(browser);
			}
			catch(CoreException e)
			{
				GlobalLog.log(null, e);
			}
			catch(ClassCastException e)
			{
				GlobalLog.log(null, e);
			}
		}

		browsers = list.toArray(new IBrowser[list.size()]);

		return browsers;
	}


	public String queryWindowsRegistry(String key, String value, int registryBitMode)
	{
		Object o = OSNative.queryWindowsRegistry(key, value, registryBitMode);
		if (o != null)
		{
			return o.toString();
		}
		return null;
	}

	/**
	 * A null value name reads the key's default value, as in the registry layout above. Bit mode 0
	 * is used here.
	 */
	public String queryWindowsRegistry(String key, String value)
	{
		return queryWindowsRegistry(key, value, 0);
	}

	/**
	 * Returns {major, minor} from the product version's high word. For example, 0x000B0002 gives
	 * {11, 2}. It returns null off Windows or when the file has no version info.
	 */
	public int[] getAppVersion(File application)
	{
		if("win32".equals(Platform.getOS()))
		{
			String filename = application.toString();

			byte[] verInfo = OSNative.GetFileVersionInfo(filename);
			if (verInfo != null)
			{
				VS_FIXEDFILEINFO ffi = OSNative.VerQueryValue_RootBlock(verInfo);
				int majorVersion = (ffi.dwProductVersionMS >> 16) & 0xFFFF;
				int minorVersion = ffi.dwProductVersionMS & 0xFFFF;

				return new int[] { majorVersion, minorVersion };
			}
		}

		return null;
	}
}
