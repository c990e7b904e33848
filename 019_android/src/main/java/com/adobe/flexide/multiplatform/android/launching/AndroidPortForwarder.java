/*
 * Sets up ADB TCP port forwarding from a host port to a port on an Android device, for a
 * multi-platform project. The constructor records the project, both ports and an optional device.
 * forwardPort then finds the adb executable for the project, builds the argument list and runs it
 * through the process builder, turning each failure into a CoreException. Forwarding is never torn
 * down: stopping does nothing and canStopPortForwarding reports false.
 */
package com.adobe.flexide.multiplatform.android.launching;

import com.adobe.flexbuilder.project.air.export.MultiPlatformProcessBuilder;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.multiplatform.IMultiplatformPortForwarder;
import com.adobe.flexide.multiplatform.android.AndroidPlatformManager;
import com.adobe.flexide.multiplatform.android.AndroidSDKException;
import com.adobe.flexide.multiplatform.android.internal.AndroidPlugin;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.devices.IDevice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class AndroidPortForwarder implements IMultiplatformPortForwarder
{

    private int fHostPort;
    private int fRemotePort;
    private IMultiPlatformActionScriptProject fProject;
    private IDevice fDevice;

    public AndroidPortForwarder(IMultiPlatformActionScriptProject mp3project, int hostPort, int remotePort, IDevice selectedDevice)
    {
        fProject = mp3project;
        fHostPort = hostPort;
        fRemotePort = remotePort;
        fDevice = selectedDevice;
    }

    public void forwardPort(IProgressMonitor monitor) throws CoreException
    {
        // Execute "./adb forward tcp:hostPort tcp:remotePort"
        String adbPath = null;
        try
        {
            // If the SDK lookup fails, the error is logged and rethrown as a CoreException before
            // any command is built, since without an adb path nothing can run.
            adbPath = AndroidPlatformManager.getManager().getADBPath(fProject);
        }
        catch (AndroidSDKException e1)
        {
            GlobalLog.log(e1.getLocalizedMessage(), e1);
            throw AndroidPlugin.createCoreException(e1.getLocalizedMessage(), e1);
        }
        try
        {
            List<String> commands = new ArrayList<String>();
            commands = new ArrayList<String>();
            commands.add(adbPath);
            // With no device, the -s serial selector is left out and adb picks its default target.
            // With a device, for example serial emulator-5554 and ports 7936 and 7936, the command
            // becomes adb -s emulator-5554 forward tcp:7936 tcp:7936.
            if (fDevice != null)
            {
                commands.add("-s");
                commands.add(fDevice.getID());
            }
            commands.add("forward");
            commands.add("tcp:" + fHostPort);
            commands.add("tcp:" + fRemotePort);

            MultiPlatformProcessBuilder pb = new MultiPlatformProcessBuilder();
            // A nonzero exit code is an error only when the user has not cancelled, so a cancelled
            // run returns quietly. The process output is placed in the error message.
            if (pb.execute(commands, monitor) != 0 && !monitor.isCanceled()) 
                    throw AndroidPlugin.createCoreException(Messages.format("ADBLaunchHandler.PortForwardingFailed", pb.getOutput()), null);
        }
        catch (InterruptedException e)
        {
            GlobalLog.log(e.getLocalizedMessage(), e);
            throw AndroidPlugin.createCoreException(Messages.format("ADBLaunchHandler.PortForwardingFailed", e.getLocalizedMessage()), e);
        }
        catch (IOException e)
        {
            GlobalLog.log(e.getLocalizedMessage(), e);
            throw AndroidPlugin.createCoreException(Messages.format("ADBLaunchHandler.PortForwardingFailed", e.getLocalizedMessage()), e);
        }
    }

    public void stopForwardPort() throws CoreException
    {
        // The forwarded port is left in place.
    }

    public boolean canStopPortForwarding()
    {
        // Stopping port forwarding is not supported on Android.
        return false;
    }
}
