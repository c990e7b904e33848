package com.adobe.flexide.multiplatform.ios.launching;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * IOS launch status enums. Each status code is associated with a IStatus.
 */
public class IOSLaunchStatus extends Status
{
	/**
	 * The constructor is private, so the constants below are the only instances. All share one
	 * plugin id and carry no exception.
	 */
	private IOSLaunchStatus(int severity, int code, String message)
    {
        // DebugPlugin finds status handlers by this plugin id plus the status code, so every code
        // must stay unique and match the handler registered for it.
        super(severity, "com.adobe.flexide.multiplatform.ios", code, message, null);
    }
	
	/**
	 * Packaging in progress.
	 */
	public static final IStatus PACKAGING_IN_PROGRESS = new IOSLaunchStatus
		(
			INFO,
			501,
			Messages.format("IOSOnDeviceLaunchHandler.PackagingInfo", "")
		);	
	
	/**
	 * Done with packaging; about to launch.
	 */
	public static final IStatus PACKAGING_COMPLETED = new IOSLaunchStatus
		(
			INFO,
			502,
			Messages.getString("IOSLaunchStatus.packagingCompleted")
		);	
	
	/**
	 * Waiting for debugger to connect to the device.
	 */
	public static final IStatus WAITING_FOR_DEBUGGER_CONNECT = new IOSLaunchStatus
		(
			INFO,
			503,
			Messages.getString("IOSLaunchStatus.waitingForDebuggerConnect")
		);

    /**
     * Waiting for debugger to listen to the device.
     */
    public static final IStatus WAITING_FOR_DEBUGGER_LISTEN = new IOSLaunchStatus
        (
            INFO,
            507,
            Messages.getString("IOSLaunchStatus.waitingForDebuggerListen")
        );
	
	/**
	 * Password Needed
	 */
	public static final IStatus PASSWORD_NEEDED = new IOSLaunchStatus
		(
			INFO,
			504,
			Messages.getString("IOSLaunchStatus.passwordNeeded")
		);
	
	/**
	 * Provisioning Cannot Read
	 */
	public static final IStatus PROVISIONING_CANNOT_READ = new IOSLaunchStatus
		(
				WARNING,
				505,
				Messages.getString("IOSLaunchStatus.provisioningCannotRead")
		);
	
	/**
	 * Cannot find a valid AIR SDK for iOS
	 */
	public static final IStatus AIR_FOR_IOS_MISSING = new IOSLaunchStatus
		(
				ERROR, 
				506,
				Messages.getString("IOSLaunchStatus.missingAirForIOS") 
		);
	
	/**
	 * Select which device to use for the iOS Launch.
	 */
	public static final IStatus SELECT_TARGET_DEVICE = new IOSLaunchStatus
		(
				INFO,
				508,
				Messages.getString("IOSLaunchStatus.selectTargetDevice")
		);
	
	/**
	 * Status code used to indicate to launcher they should stop asking debugger to connect to application.
	 */
	public static final IStatus STOPPED_WAITING_FOR_DEBUGGER = new IOSLaunchStatus
		(
				INFO,
				503507,
				Messages.getString("IOSLaunchStatus.stoppedWaitingForDebugger")
		);
	
	/**
	 * Assistive Devices are not enabled.  Enable them 
	 * in order to allow Scripting Access in order for the launched
	 * simulator to be brought to front.
	 */
	public static final IStatus ENABLE_ASSISTIVE_DEVICES = new IOSLaunchStatus
		(
				INFO,
				509,
				Messages.getString("IOSLaunchStatus.enableAssistiveDevices")
		);
}
