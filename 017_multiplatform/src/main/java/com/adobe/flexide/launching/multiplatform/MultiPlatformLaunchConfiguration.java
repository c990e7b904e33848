/*
 * Reads mobile launch settings stored as attributes of the wrapped Eclipse launch configuration
 * and turns them into AIR launch values. Each getter reads its attribute with a default, and a
 * CoreException is logged and turned into null or false. The platform ID selects an IPlatform and
 * narrows the launch handler search. The device name selects a virtual device from the plugin's
 * device preferences, which supplies screen size and DPI. validate chains these lookups.
 */
package com.adobe.flexide.launching.multiplatform;

import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.air.ApolloLaunchConfiguration;
import com.adobe.flexide.launching.multiplatform.launchhandlers.IMultiPlatformLaunchHandler;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.MultiPlatformManager;
import com.adobe.flexide.project.multiplatform.MultiPlatformPlugin;
import com.adobe.flexide.project.multiplatform.devices.IDevicePreferences;
import com.adobe.flexide.project.multiplatform.devices.IVirtualDevice;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Launch Configuration to mobile applications.
 * 
 * 
 */
public class MultiPlatformLaunchConfiguration extends ApolloLaunchConfiguration implements IMultiPlatformLaunchConfiguration
{

    /**
     * The working copy subclass writes values under these same keys, so renaming one leaves values
     * saved in existing configurations unread.
     */
    protected static final String ATTR_LAUNCH_HANDLER = "com.adobe.flexbuilder.debug.ATTR_MOBILE_LAUNCH_HANDLER"; //$NON-NLS-1$
    protected static final String ATTR_DEVICE_NAME = "com.adobe.flexbuilder.debug.ATTR_MOBILE_DEVICE_NAME"; //$NON-NLS-1$
    protected static final String ATTR_PLATFORM = "com.adobe.flexbuilder.debug.ATTR_MOBILE_PLATFORM";
    protected static final String ATTR_CLEAR_APP_DATA = "com.adobe.flexbuilder.debug.ATTR_CLEAR_APP_DATA";

    protected static final String ATTR_SELECTED_CHILD = "com.adobe.flexbuilder.debug.ATTR_SELECTED_CHILD";
    protected static final String ATTR_SELECTED_BUILD_TARGET = "com.adobe.flexbuilder.debug.ATTR_SELECTED_BUILD_TARGET";
    /**
     * Base key only; getModifiedAppIdAttributeName appends the application path to make one key
     * per application.
     */
    protected static final String ATTR_MOD_APP_ID = "com.adobe.flexbuilder.debug.ATTR_MOD_APP_ID";

    public MultiPlatformLaunchConfiguration(ILaunchConfiguration configuration)
    {
        super(configuration);
    }

    /**
     * Fixed: every configuration of this type launches with the mobileDevice profile, whatever
     * device is selected.
     */
    public String getAIRProfile()
    {
        return "mobileDevice"; //$NON-NLS-1$
    }

    /**
     * Returns usable:full size for the named virtual device, or null when no such device exists.
     * Each pair counts as portrait when left exceeds right, and equal sides count as not portrait.
     * If the usable size's orientation disagrees with the resolution's, the landscape usable size
     * is used instead. Example: resolution 480x800 with usable 480x762 gives matching flags and
     * 480x762:480x800.
     */
    public String getAIRScreenSize()
    {
        IDevicePreferences devicePreferences = MultiPlatformPlugin.getDefault().getDevicePreferences();
        IVirtualDevice virtualDevice = devicePreferences.getItem(getDeviceName());

        if (virtualDevice != null)
        {
            Pair<Integer, Integer> resolution = virtualDevice.getResolution();
            Pair<Integer, Integer> visiblePixels = virtualDevice.getUsableSize();
            boolean resolutionPortrait = (resolution.getLeft() - resolution.getRight()) > 0;
            boolean freePortrait = (visiblePixels.getLeft() - visiblePixels.getRight()) > 0;
            if (resolutionPortrait != freePortrait)
            {
                visiblePixels = virtualDevice.getUsableSizeLandscape();
            }
            return visiblePixels.getLeft() + "x" + visiblePixels.getRight() + ":" + resolution.getLeft() + "x" + resolution.getRight(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }

        return null;
    }

    /**
     * Returns an empty string when no device was set and null only when the read fails, so callers
     * must handle both.
     */
    public String getDeviceName()
    {
        try
        {
            return (getLaunchConfiguration().getAttribute(ATTR_DEVICE_NAME, "")); //$NON-NLS-1$
        }
        catch (CoreException ce)
        {
            GlobalLog.log(ce.getMessage(), ce);
        }

        return null;
    }

    /**
     * An empty ID, no handler list for the platform, no matching ID or a read failure all yield
     * null. When IDs repeat, the first handler whose getId matches wins.
     */
    public IMultiPlatformLaunchHandler getLaunchHandler()
    {
        try
        {
            String launchHandlerId = getLaunchConfiguration().getAttribute(ATTR_LAUNCH_HANDLER, ""); //$NON-NLS-1$
            if (launchHandlerId.length() == 0)
            {
                return null;
            }

            Collection<IMultiPlatformLaunchHandler> launchHandlers = MultiPlatformLaunchManager.getManager().getPlatformLaunchHandlers(
                    getPlatformID());
            if (launchHandlers != null)
            {
                Iterator iterator = launchHandlers.iterator();
                while (iterator.hasNext())
                {
                    IMultiPlatformLaunchHandler launchHander = (IMultiPlatformLaunchHandler) iterator.next();
                    if (launchHander.getId().equals(launchHandlerId))
                    {
                        return launchHander;
                    }
                }
            }
        }
        catch (CoreException ce)
        {
            GlobalLog.log(ce.getMessage());
        }

        return null;

    }

    public IPlatform getPlatform()
    {
        String platformID = getPlatformID();

        return MultiPlatformManager.getManager().getPlatformByID(platformID);
    }

    /**
     * Empty string when unset, null when the read fails; either value passes unchanged into the
     * platform and handler lookups.
     */
    private String getPlatformID()
    {
        try
        {
            return getLaunchConfiguration().getAttribute(ATTR_PLATFORM, ""); //$NON-NLS-1$
        }
        catch (CoreException ce)
        {
            GlobalLog.log(ce.getMessage());
        }

        return null;
    }

    public boolean isClearApplicationData()
    {
        try
        {
            return getLaunchConfiguration().getAttribute(ATTR_CLEAR_APP_DATA, false);
        }
        catch (CoreException ce)
        {
            GlobalLog.log(ce.getMessage());
        }

        return false;
    }

    /**
     * Stops at the first failure: the application file must exist, then the platform and handler
     * must resolve, then the handler's own check must not report ERROR. Warnings still pass.
     */
    public boolean validate()
    {
        if (!getApplication().exists())
        {
            return false;
        }

        if (getPlatform() == null)
        {
            return false;
        }

        IMultiPlatformLaunchHandler launchHandler = getLaunchHandler();

        if (launchHandler == null)
        {
            return false;
        }

        IStatus validationStatus = launchHandler.validate(this);
        if (validationStatus.getSeverity() == IStatus.ERROR)
        {
            return false;
        }
        return true;
    }

    /**
     * Returns -1 when the device name matches no entry in the device preferences.
     */
    public int getAIRDPI()
    {
        IDevicePreferences devicePreferences = MultiPlatformPlugin.getDefault().getDevicePreferences();
        IVirtualDevice virtualDevice = devicePreferences.getItem(getDeviceName());

        if (virtualDevice != null)
        {
            return virtualDevice.getPPI();
        }
        return -1;
    }

    @Override
    public String getBuildTargetName()
    {
        try
        {
            return (getLaunchConfiguration().getAttribute(ATTR_SELECTED_BUILD_TARGET, "")); //$NON-NLS-1$
        }
        catch (CoreException ce)
        {
            GlobalLog.log(ce.getMessage());
        }

        return null;

    }

    /**
     * The argument serves as the application path in the key, so a value saved by setModifiedAppId
     * for the same path is read back here.
     */
    @Override
    public String getModifiedAppId(String appPath)
    {
        String attName = getModifiedAppIdAttributeName(appPath, null);

        try
        {
            return getLaunchConfiguration().getAttribute(attName, "");
        }
        catch (CoreException ce)
        {
            GlobalLog.log(ce.getMessage());
        }

        return null;
    }

    /**
     * Appends a colon and each non-null argument. Example: appPath src/Main-app.xml with a null
     * short name gives ATTR_MOD_APP_ID followed by :src/Main-app.xml, and both null give the bare
     * constant.
     */
    protected String getModifiedAppIdAttributeName(String appPath, String platformShortName)
    {
        StringBuffer stringBuffer = new StringBuffer(ATTR_MOD_APP_ID);

        if (appPath != null)
        {
            stringBuffer.append(":"); //$NON-NLS-1$
            stringBuffer.append(appPath);
        }

        if (platformShortName != null)
        {
            stringBuffer.append(":"); //$NON-NLS-1$
            stringBuffer.append(platformShortName);
        }
        return stringBuffer.toString();
    }

}
