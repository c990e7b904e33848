/*
 * Watches debug events and, when a Flex debug target ends in debug mode for a device launch where
 * the host opens the debug connection, checks why the target disconnected and may show a Wi-Fi
 * disruption warning through a registered status handler. The constructor registers the listener
 * with the debug plugin, and dispose removes it again. The warning step and a notifyAll on this
 * object run under the listener's own lock, so threads waiting on it wake only after the warning
 * step has finished.
 */
package com.adobe.flexide.launching.multiplatform.internal;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.IFlexDebugTarget;
import com.adobe.flexide.launching.multiplatform.IMultiPlatformLaunchConfiguration;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchConfiguration;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchStatus;
import com.adobe.flexide.launching.multiplatform.launchhandlers.IMultiPlatformLaunchHandler;

import flash.tools.debugger.NoResponseException;

import java.net.SocketException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.IStatusHandler;

public class MultiPlatformDebugLaunchListener implements IDebugEventSetListener
{

    /**
     * Each new instance starts getting events at once and stays registered until dispose is
     * called.
     */
    public MultiPlatformDebugLaunchListener()
    {
        DebugPlugin.getDefault().addDebugEventListener(this);
    }

    public void dispose()
    {
        DebugPlugin.getDefault().removeDebugEventListener(this);
    }

    /**
     * Events in the batch are handled in order. Only TERMINATE events whose source is an
     * IFlexDebugTarget do anything; every other kind falls through the switch.
     */
    public void handleDebugEvents(DebugEvent[] events)
    {
        for (DebugEvent event : events)
        {
            int debugEventKind = event.getKind();

            switch (debugEventKind)
            {
                case DebugEvent.TERMINATE:
                {
                    Object source = event.getSource();

                    if (source instanceof IFlexDebugTarget)
                    {
                        IFlexDebugTarget flexDebugTarget = (IFlexDebugTarget)source;
                        ILaunch launch = flexDebugTarget.getLaunch();
                        ILaunchConfiguration launchConfig = launch.getLaunchConfiguration();
                        // Compares the launch's mode string with the debug mode identifier, so run
                        // and profile launches never reach the warning.
                        boolean isDebugMode = launch.getLaunchMode().equals(LaunchMode.DEBUG.getModeIdentifier());

                        if (isDebugMode && isWifiDebugLaunch(launchConfig))
                        {
                            // Warning and notify share one monitor, so a thread waiting on this
                            // listener resumes only after warnIfWifiDisrupted has returned,
                            // including any prompt shown by the status handler.
                            synchronized (this)
                            {
                                warnIfWifiDisrupted(flexDebugTarget);
                                this.notifyAll();
                            }
                        }
                    }

                    break;
                }
            }
        }
    }

    /**
     * True only when the launch handler says the launch is on a device and the debug connection is
     * not reversed, meaning the host connects to the device. A configuration with no handler, or a
     * device launch with a reversed connection, returns false.
     */
    protected boolean isWifiDebugLaunch(ILaunchConfiguration launchConfig)
    {
        IMultiPlatformLaunchConfiguration platformConfig = new MultiPlatformLaunchConfiguration(launchConfig);
        if (platformConfig != null)
        {
            IMultiPlatformLaunchHandler launchHandler = platformConfig.getLaunchHandler();
            if (launchHandler != null && launchHandler.isLaunchOnDevice() && !launchHandler.isDebugConnectionReversed())
                return true;
        }
        return false;
    }

    private void warnIfWifiDisrupted(IFlexDebugTarget flexDebugTarget)
    {
        Exception ex = flexDebugTarget.getDisconnectCause();
        // Other exception types, and a null cause, never produce a warning.
        if (ex instanceof SocketException || ex instanceof NoResponseException)
        {
            boolean showWarning = false;
            if (ex instanceof SocketException)
            {
                String errMessage = ex.getMessage();
                // A SocketException counts only if its message contains "abort" or "Broken pipe".
                // For example, a message of "Connection reset" gives no warning.
                if (errMessage.indexOf("abort") > -1 || errMessage.indexOf("Broken pipe") > -1)
                    showWarning = true;
            }
            else
            {
                showWarning = true;
            }

            if (showWarning)
            {
                // With no status handler registered for this status, nothing is shown.
                IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler(
                        MultiPlatformLaunchStatus.WIFI_CONNECTION_DISRUPTED);
                if (prompter != null)
                {
                    try
                    {
                        prompter.handleStatus(MultiPlatformLaunchStatus.WIFI_CONNECTION_DISRUPTED, flexDebugTarget);
                    }
                    catch (CoreException e)
                    {
                        // A failure in the prompt is logged rather than thrown, so the remaining
                        // events in the batch are still handled.
                        GlobalLog.log("Error while warning user about Wifi disruption:", e);
                    }
                }
            }
        }

        // Any non-null cause is cleared here, even when it led to no warning.
        if (ex != null)
        {
            flexDebugTarget.clearDisconnectCause();
        }
    }

}
