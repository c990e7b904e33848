package com.adobe.flexide.launching.internal.playertrust;

import com.adobe.flexbuilder.project.playertrust.IPlayerTrustEvent;
import com.adobe.flexbuilder.project.playertrust.IPlayerTrustListener;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexbuilder.utils.osnative.OSNative;
import com.adobe.flexbuilder.utils.osnative.PROCESSENTRY32;
import com.adobe.flexide.launching.FlexLaunchUtils;

import flash.tools.debugger.Browser;
import flash.tools.debugger.Player;
import flash.tools.debugger.threadsafe.ThreadSafeSessionManager;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

public class PlayerTrustWarningTracker implements IPlayerTrustListener
    {
    private static final String MAC_BROWSERS[] =
        {
        "Safari.app",
        "Firefox.app",
        "Camino.app",
        "Opera.app",
        "Chrome.app",
        "Chromium.app",
        "Google Chrome.app",
        };
    
    private static final String WINDOWS_SINGLE_INSTANCE_BROWSERS[] =
        {
        "firefox.exe",
        "chrome.exe",
        "safari.exe",
        "opera.exe",
        };
    
    private static String buildMacPsGrepCommandLine()
        {
        StringBuilder sb = new StringBuilder();
        // grep's output is discarded; only its exit status is used, 0 meaning a line matched.
        // Single quotes pass the backslashes through the shell to grep.
        sb.append( "ps -xww -ocomm | grep -i >/dev/null 2>&1 '");
        boolean first = true;
        for (String browser : MAC_BROWSERS)
            {
            // Each non-alphanumeric character is escaped, and the name is wrapped in slashes so it
            // matches a path component. For example, "Google Chrome.app" becomes "/Google\
            // Chrome\.app/", and the names are joined with "\|".
            browser = browser.replaceAll("([^a-zA-Z0-9])", "\\\\$1");
            if (!first)
                {
                sb.append("\\|");
                }
            sb.append("/");
            sb.append(browser);
            sb.append("/");
            first = false;
            }
        sb.append("'");
        return sb.toString();
        }
    
    // shell command line that succeeds if one of the known Mac browsers is running; built once
    private static final String MAC_PS_GREP = buildMacPsGrepCommandLine();
    
    private static Set<String> buildWindowsSingleInstanceBrowserSet()
        {
        Set<String> retval = new HashSet<String>();
        for (String browser : WINDOWS_SINGLE_INSTANCE_BROWSERS)
            {
            // Lower-cased so the lookup of a lower-cased executable name is case-insensitive.
            retval.add( browser.toLowerCase() );
            }
        return retval;
        }
    
    private static final Set<String> WINDOWS_SINGLE_INSTANCE_BROWSER_SET = buildWindowsSingleInstanceBrowserSet();
    
    private static PlayerTrustWarningTracker s_instance = new PlayerTrustWarningTracker();

    Set<IPath>          m_directoriesThatNeedWarning = new HashSet<IPath>();
    Set<IPath>          m_directoriesRecentlyRemovedFromFlashPlayerTrustFile = new HashSet<IPath>();
    
    private long m_timeOfLastBrowserCheck = 0;
    private boolean m_resultOfLastBrowserCheck;
    
    private PlayerTrustWarningTracker()
        {
        }
    
    public static PlayerTrustWarningTracker getInstance()
        {
        return s_instance;
        }
    
    public void playerTrustAdded(IPlayerTrustEvent event)
        {
        if (isPlayerAlreadyLoaded())
            {
            IPath directory = new Path( event.getPath() );
            // A re-trust of a directory untrusted while the player was loaded cancels that removal
            // instead of raising a warning. Nothing is tracked when no player is loaded.
            if (!m_directoriesRecentlyRemovedFromFlashPlayerTrustFile.remove(directory))
                {
                m_directoriesThatNeedWarning.add(directory);
                }
            }
        }

    public void playerTrustRemoved(IPlayerTrustEvent event)
        {
        IPath directory = new Path( event.getPath() );
        // A removed directory is always dropped from the warning list. It is only remembered as
        // recently removed while a player is loaded.
        removeDirectoryFromWarningList(directory);
        if (isPlayerAlreadyLoaded())
            {
            m_directoriesRecentlyRemovedFromFlashPlayerTrustFile.add(directory);
            }
        }

    public boolean doesDirectoryNeedWarning( IPath directory )
        {
        return m_directoriesThatNeedWarning.contains( directory );
        }
    
    public void removeDirectoryFromWarningList( IPath directory )
        {
        m_directoriesThatNeedWarning.remove( directory );
        }

    /**
     * Check to see if a player/browser is already loaded.
     * 
     * For performance reasons, we use a cache which will be invalidated after
     * a second.
     * 
     * @return True if a player or browser is already loaded into the current 
     * user's session.
     */
    public boolean isPlayerAlreadyLoaded()
        {
        // The first call always checks, because the timestamp starts at 0. After that, the result
        // is reused for up to 1000 ms.
        if (System.currentTimeMillis() > m_timeOfLastBrowserCheck + 1000)
            {
            m_resultOfLastBrowserCheck = doIsPlayerAlreadyLoaded();
            m_timeOfLastBrowserCheck = System.currentTimeMillis();
            }
        return m_resultOfLastBrowserCheck;
        }
    
    /**
     * Check to see if a player/browser is already loaded
     * @return True if a player or browser is already loaded into the current 
     * user's session.
     */
    private boolean doIsPlayerAlreadyLoaded()
        {
        // Create a dummy uri purely for the session manager to look up a player;
        // the index.html file need not exist
        String uri = new File(System.getProperty("user.home"), "index.html").toURI().toString();
        
        ThreadSafeSessionManager sessionManager = FlexLaunchUtils.getSessionManager();
        Player player = sessionManager.playerForUri( uri, null );
        // With no player found, nothing is loaded.
        if (player != null)
            {
            // Type 1 always yields false and is never checked against running processes.
            if (player.getType() == 1)
                {
                // this player type never counts as already loaded
                return false;
                }

            try
                {
                String os = Platform.getOS();
                if ("macosx".equals(os))
                    {
                    if (player.getType() == 2)
                        {
                        return isBrowserRunning(new Callable<Boolean>()
                            {
                            public Boolean call() throws Exception
                                {
                                if (0 == exec("/bin/sh", "-c", MAC_PS_GREP))
                                    {
                                    return true;
                                    }
                                return false;
                                }
                            });
                        }
                    else
                        {
                        // any other player type -- treat as loaded:
                        return true;
                        }
                    }
                else if ("win32".equals(os))
                    {
                    return isWin32PlayerLoaded(player);
                    }
                else
                    {
                    // This exception is caught below, so on other systems the method returns true.
                    throw new RuntimeException("Linux not yet supported");
                    }    
                }
            catch (InterruptedException e)
                {
                // Restores the interrupt flag that waitFor cleared.
                Thread.currentThread().interrupt();
                // fall through with "true"...
                GlobalLog.log(null, e);
                }
            catch (Exception e)
                {
                // fall through with "true"...
                GlobalLog.log(null, e);
                }
            // at this point, we had an error attempt to check... let's just return true,
            // which will (annoyingly) give us a warning every time there's a change, but
            // it seems better than getting bogus failure behavior:
            return true;
            }
        // Reached only when no player was found.
        return false;
        }
    
    private boolean isWin32PlayerLoaded( Player player ) throws Exception
        {
        // Type 3 is never counted as loaded. Any type other than 2 or 3 counts as loaded.
        if (player.getType() == 3)
            {
            return false;
            }
        if (player.getType() != 2)
            {
            // we don't know the type of player -- just return true (we'll give a warning
            // we might not need to).
            return true;
            }
        
        Browser browser = player.getBrowser();
        if (browser == null)
            {
            // unknown browser: assume loaded
            return true;
            }
        
        File browserPath = browser.getPath();
        if (browserPath == null)
            {
            // unknown browser path: assume loaded
            return true;
            }
        
        final String filename = browserPath.getName().toLowerCase();
        // The process list is consulted only for the listed single-instance browsers. For any
        // other browser, it is assumed to be loaded.
        if (!WINDOWS_SINGLE_INSTANCE_BROWSER_SET.contains(filename))
            {
            // not a browser known to be single-instance, so don't enumerate processes:
            return true;
            }
        
        return isBrowserRunning(new Callable<Boolean>()
            {
            public Boolean call() throws Exception
                {
                return doesWindowsProcessExist(filename);
                }
            });
        }
    
    private boolean doesWindowsProcessExist(String filename)
        {
        for (PROCESSENTRY32 process : OSNative.enumProcesses())
            {
            // Compared case-insensitively, since process names may differ in case from the
            // lower-cased filename.
            if (filename.equalsIgnoreCase(process.szExeFile))
                {
                return true;
                }
            }
        return false;
        }

    private boolean isBrowserRunning(Callable<Boolean> checkBrowserRunning) throws Exception
        {
        // Exceptions from the check propagate to the caller, which then reports the player as
        // loaded.
        boolean isBrowserRunning = checkBrowserRunning.call();
        if (!isBrowserRunning)
            {
            // No browser is running any more: clear the m_directoriesThatNeedWarning, so that
            // the next time a directory is trusted, a warning can be given again:
            m_directoriesThatNeedWarning.clear();
            }
        return isBrowserRunning;
        }
    
    /**
     * Utility method to execute a command and wait for it to complete
     * @param cmd command and arguments
     * @throws IOException
     * @throws InterruptedException
     */
    private int exec(String ... cmd) throws IOException, InterruptedException
        {
        Process process = Runtime.getRuntime().exec(cmd);
        // Blocks until the command exits. The process's output is never read, which is fine here
        // because grep's output is redirected.
        return process.waitFor();
        }
    }
