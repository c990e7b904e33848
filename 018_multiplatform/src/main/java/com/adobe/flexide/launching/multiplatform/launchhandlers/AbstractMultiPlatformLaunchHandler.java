/*
 * Base for launch handlers that accepts run, debug and profile modes, and reports a launch as
 * needed only in debug mode.
 */
package com.adobe.flexide.launching.multiplatform.launchhandlers;

import com.adobe.flexide.launching.IFlexLaunchConfiguration;

import org.eclipse.debug.core.ILaunchManager;

public abstract class AbstractMultiPlatformLaunchHandler implements IMultiPlatformLaunchHandler
{
    /**
     * Defaults to true; subclasses override it when they cannot clear data.
     */
    public boolean canClearApplicationData()
    {
        // Each launch must support this on a case by case basis
        return true;
    }

    /**
     * Matching uses equals, so mode names must match exactly; any other mode returns false.
     */
    public boolean isEnabledForLaunchMode(String launchMode)
    {
        if (launchMode.equals(ILaunchManager.RUN_MODE))
            return true;
        else if (launchMode.equals(ILaunchManager.DEBUG_MODE))
            return true;
        else if (launchMode.equals("profile")) //$NON-NLS-1$
            return true;
        else
            return false;
    }

    public boolean isLaunchNeeded(IFlexLaunchConfiguration launchConfiguration, String launchMode)
    {
        // Run and profile modes report no launch needed.
        return launchMode.equals(ILaunchManager.DEBUG_MODE);
    }
}
