package com.adobe.flexide.launching;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.internal.EclipseVersion;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.air.ApolloLaunchConfigurationWorkingCopy;

import flash.tools.debugger.threadsafe.ThreadSafeBootstrap;
import flash.tools.debugger.threadsafe.ThreadSafeSessionManager;

import java.lang.management.ManagementFactory;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;

public class FlexLaunchUtils
{
    private static ThreadSafeSessionManager s_sessionManager;
    private static FlexDebuggerCallbacks s_flexDebuggerCallbacks;
    
    
    /**
     * Windows reserved device names, compared case-sensitively against the whole name, so "CON" or
     * "con.txt" don't match.
     */
    static final String [] UNSUPPORTED_WIN32_CONFIG_NAMES = new String [] {
            "aux", "clock$", "com1", "com2", "com3", "com4", "com5", "com6", "com7", "com8", "com9", "con",
            "lpt1", "lpt2", "lpt3", "lpt4", "lpt5", "lpt6", "lpt7", "lpt8", "lpt9", "nul", "prn"};
    
    /**
     * Characters replaced by '_' in generated launch names and rejected by
     * isValidLaunchConfigurationName.
     */
    static final char [] DISALLOWED_CONFIG_NAME_CHARS = new char [] {
            '@','&', '\\', '/', ':', '*', '?', '"', '<', '>', '|', '\0'
        };
    
    
    /** The Flash Builder debug model id. */
    public static final String ID_FLEX_DEBUG_MODEL = "com.adobe.flexbuilder.debug"; //$NON-NLS-1$
    
    public static ILaunchManager getLaunchManager()
    {
        return DebugPlugin.getDefault().getLaunchManager();
    }

    
    /**
     * Returns every launch configuration of projectName, or only those for application when it is
     * non-null. projectName must not be null. On a CoreException the error is logged and whatever
     * was collected so far is returned; a failure before the loop leaves the immutable empty list.
     */
    public static List<ILaunchConfiguration> findAllLaunchConfigurations(String projectName, IFile application)
    {
        List<ILaunchConfiguration> allConfigs = Collections.emptyList();
        try 
        {
            ILaunchManager launchManager = getLaunchManager();
            ILaunchConfiguration[] configs = launchManager.getLaunchConfigurations();
            allConfigs = new ArrayList<ILaunchConfiguration>(configs.length);
            for (int i=0;i<configs.length;i++)
            {
                ILaunchConfiguration config = configs[i];
                IFlexLaunchConfiguration flexLaunchConfig = FlexLaunchConfigurationFactory.getFlexLaunchConfiguration(config);
                // Calling equals on projectName lets a configuration without a project name simply
                // not match.
                if (projectName.equals(flexLaunchConfig.getProjectName())) 
                {
                    if (application == null) 
                    {
                        allConfigs.add(config);
                    }
                    else if (application.equals(flexLaunchConfig.getApplication())) 
                    {
                        allConfigs.add(config);
                    }
                }
            }
        } 
        catch (CoreException e) 
        {
            GlobalLog.log(null, e);
        }
        return allConfigs;
    }
    
    public static List<ILaunchConfiguration> findAllLaunchConfigurations(IActionScriptProject project, IFile application)
    {
        return findAllLaunchConfigurations(project.getProjectSettings().getProjectName(), application);
    }
    
    /**
     * Gets the Flash launch configuration type
     */
    public static ILaunchConfigurationType getFlashLaunchConfigType()
    {
        return getLaunchManager().getLaunchConfigurationType("com.adobe.flexbuilder.debug.launchConfigurationType.flash"); //$NON-NLS-1$
    }
    
    /**
     * Lazily creates the shared session manager.
     */
    public static synchronized ThreadSafeSessionManager getSessionManager()
    {
        if (s_sessionManager == null)
        {
            // The callbacks are set right after creation, so every caller gets a manager that
            // already has them. Both getters lock the class, so the nested call re-enters the same
            // lock.
            s_sessionManager = ThreadSafeBootstrap.sessionManager();

            // now we set our implementation of the callback interface
            s_sessionManager.setDebuggerCallbacks(getFlexDebuggerCallbacks());
        }
        return s_sessionManager;
    }
    
    /**
     * Lazily creates the shared debugger callbacks.
     */
    public static synchronized FlexDebuggerCallbacks getFlexDebuggerCallbacks()
    {
        if (s_flexDebuggerCallbacks == null)
        {
            s_flexDebuggerCallbacks = new FlexDebuggerCallbacks();
        }
        return s_flexDebuggerCallbacks;
    }
    
    public enum LaunchType { WEB, AIR, USE_PROJECT } ;
        
    /**
     * Creates a new unsaved launch configuration for url and launches it at once. For AIR the SWF
     * URL is turned into its application descriptor URL.
     */
    public static ILaunch rawLaunch(IActionScriptProject project, URL url, LaunchMode launchMode, 
            LaunchType launchType, boolean build, IProgressMonitor monitor) throws CoreException
    {
        // Perform a launch.
        ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
        
        boolean usingAIR = false;

        switch (launchType) 
        {
            case WEB:
                usingAIR = false;
                break;
            case AIR:
                usingAIR = true;
                break;
            case USE_PROJECT:
                usingAIR = project.getProjectSettings().useAIRConfig();
                break;
            default:
                assert(false);
        }
        
        String urlString = url.toString();
        
        // If its AIR, we need to create the custom URL from the SWF
        if (usingAIR)
        {
            // Example: ".../Main.swf" becomes ".../Main-app.xml"; a URL not ending in .swf is left
            // unchanged.
            urlString = urlString.replaceFirst("\\.swf$","-app.xml");   //$NON-NLS-1$//$NON-NLS-2$
        }
        
        ILaunchConfigurationType launchConfigType = (usingAIR) ?
                        launchManager.getLaunchConfigurationType("com.adobe.flexbuilder.debug.launchConfigurationType.apollo") :    //$NON-NLS-1$
                        getFlashLaunchConfigType();

        String launchName = null;
        // Both branches generate the same name; only 3.6 and later also validate and repair it.
        if (!EclipseVersion.isEclipse36orLater())
        {
            launchName = launchManager.generateUniqueLaunchConfigurationNameFrom(urlString);
        }
        else
        {
            // Eclipse 3.6 and later validate launch configuration names, so make sure
            // the generated name is a valid one.
          launchName= launchManager.generateUniqueLaunchConfigurationNameFrom(urlString);
          try
          {
            isValidLaunchConfigurationName(launchName);
          }
          catch (IllegalArgumentException ex)
          {
              // The name is invalid, so we replace it with something without illegal characters.
              if ("win32".equals(Platform.getOS())) //$NON-NLS-1$
              {
                  // Windows reserves some device names.
                  for (int i = 0; i < UNSUPPORTED_WIN32_CONFIG_NAMES.length; i++)
                  {
                      // A reserved device name is replaced as a whole, before the character
                      // filtering below.
                      if (UNSUPPORTED_WIN32_CONFIG_NAMES[i].equals(launchName))
                      {
                          launchName = "launch_configuration"; //$NON-NLS-1$
                      }
                  }
              }
            // Now filter out just the illegal characters
            for (int i = 0; i < DISALLOWED_CONFIG_NAME_CHARS.length; i++)
            {
                // Example: "a:b/c" becomes "a_b_c".
                launchName = launchName.replace(DISALLOWED_CONFIG_NAME_CHARS[i], '_');
            }
          }
        }
        // A null container makes this a local configuration, not one stored in a project.
        ILaunchConfigurationWorkingCopy launchConfig = launchConfigType.newInstance(null, launchName);
        IFlexLaunchConfigurationWorkingCopy flexLaunchConfig =
            (usingAIR) ? new ApolloLaunchConfigurationWorkingCopy(launchConfig) :
                new FlexLaunchConfigurationWorkingCopy(launchConfig);
        
        // Defaults are filled from null when the project is missing or not launchable; setProject
        // still stores a project that is not launchable.
        flexLaunchConfig.populateDefaultLaunchConfiguration(project == null || !project.isLaunchable() ? null : project);
        if (project != null) flexLaunchConfig.setProject(project);
        // Default URLs are turned off so that the custom URL set for launchMode is the one
        // launched.
        flexLaunchConfig.setUseDefaultURLs(false);
        flexLaunchConfig.setCustomURL(launchMode, urlString);
        return launchConfig.launch(launchMode.getModeIdentifier(), monitor, build);
    }
    
    
    /**
     * Returns whether the given launch configuration name is valid. Launch configuration names
     * must not contain any characters that are invalid in a relative path (e.g
     * '@, &, \, /, :, *, ?, ", &lt;, &gt;'), and on Windows must not be a reserved device name.
     * Throws an exception if the name is not valid.
     *
     * @param configname name of a valid launch configuration
     * @return true if the name is valid
     * @throws IllegalArgumentException if the name is not valid
     */
    public static boolean isValidLaunchConfigurationName(String configname) throws IllegalArgumentException
    {
        // Never returns false; an invalid name always raises IllegalArgumentException.
        if (Platform.OS_WIN32.equals(Platform.getOS()))
        {
            for (int i = 0; i < UNSUPPORTED_WIN32_CONFIG_NAMES.length; i++)
            {
                if (configname.equals(UNSUPPORTED_WIN32_CONFIG_NAMES[i]))
                {
                    throw new IllegalArgumentException("reserved configuration name"); //$NON-NLS-1$
                }
            }
        }
        for (int i = 0; i < DISALLOWED_CONFIG_NAME_CHARS.length; i++)
        {
            if (configname.indexOf(DISALLOWED_CONFIG_NAME_CHARS[i]) > -1)
            {
                throw new IllegalArgumentException("invalid character in a configuration name"); //$NON-NLS-1$
            }
        }
        return true;
    }

    public static Long getFlashBuilderPid()
    {
        // Assumes the runtime name has the form pid@host; the digits before '@' are parsed as the
        // pid.
        String name = ManagementFactory.getRuntimeMXBean().getName();

        // MXBean returns a string that looks like "12345@host.example"
        // therefore we want the part before the '@' sign.
        String pid = name.substring(0, name.indexOf('@'));
        return Long.valueOf(pid);
    }
}
