package com.adobe.flexbuilder.project.air.export;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Stand-in for the IDE's AIR export: the packager of an Android package (.apk) of an AIR
 * application, which the SDK supplies (IFlexSDK.createSDKDependentImplementation). It keeps what
 * it is given and builds the package from it.
 */
public interface IAPKPackager extends IPackager
{
	/**
	 * The package to write, the files to put in it (within rootFolder, their paths in the package
	 * relative to it), the application's descriptor, and the project.
	 */
	void init(IPath destination, IFile[] filesForExport, IFile appXMLFile, IPath rootFolder, IActionScriptProject project);

	/** The signing certificate (a PKCS#12 file). */
	void setCertificate(IPath certificate);

	void setCertificatePassword(String certificatePassword);

	/** Whether the package is a debug package (the application connects to a debugger). */
	void setDebug(boolean debug);

	/** The port a debug package listens on for the debugger (USB debugging). */
	void setDebugPort(int debugPort);

	/** The host a debug package connects to for the debugger (Wi-Fi debugging). */
	void setDebugHost(String debugHost);

	/** Whether the package is for an emulator rather than a device. */
	void setEmulator(boolean emulator);

	/** The folder of the native extensions (.ane) the application uses. */
	void setExtensionDir(File extensionDir);

	/** Whether the AIR runtime goes into the package (no separate runtime needed on the device). */
	void setIncludeCaptiveRuntime(boolean includeCaptiveRuntime);

	/** Where the package sends a device without the AIR runtime to get it. */
	void setAIRDownloadURL(String airDownloadURL);

	void setProgressMonitor(IProgressMonitor monitor);

	/** Creates the package; the errors met, empty when the package was written. */
	ArrayList<String> create() throws CoreException;

	/**
	 * Builds the packaging command (into command, with the parameter's name beside each argument in
	 * possibleStandardParameterInOrder; both may be null) and the list of its parameters (with
	 * provideNonPresentValuesAlso, those without a value too), as the handler modifies them (none
	 * with null).
	 */
	void processCommands(List<String> command, List<String> possibleStandardParameterInOrder, List<ILaunchParameter> parameters,
			boolean provideNonPresentValuesAlso, AIRPackageParameterModificationHandler handler) throws IOException;

	/** The packaging command as one line, as the handler modifies it. */
	String getCommandString(AIRPackageParameterModificationHandler handler) throws CoreException;
}
