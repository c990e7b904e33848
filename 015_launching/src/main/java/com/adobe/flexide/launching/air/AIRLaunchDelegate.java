/*
 * Launch delegate for AIR applications, built on the fdb launch delegate base. It wraps each
 * Eclipse launch configuration in an ApolloLaunchConfiguration and gets the handler registered
 * under the ADLLaunchHandler id. Pre-launch checks therefore run first in the base class and then
 * in that handler. It also finds the SWF named in the application descriptor, finds the SDK
 * directory of the project, and picks a special message for one process exit value.
 */
package com.adobe.flexide.launching.air;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.internal.xml.ApplicationXMLModel;
import com.adobe.flexbuilder.project.air.internal.xml.RootContent;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexide.launching.AbstractFdbLaunchDelegate;
import com.adobe.flexide.launching.FlexLaunchManager;
import com.adobe.flexide.launching.IFlexLaunchConfiguration;
import com.adobe.flexide.launching.ILaunchHandler;
import com.adobe.flexide.launching.internal.FlexLaunchingPlugin;

import flash.tools.debugger.CommandLineException;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;

public class AIRLaunchDelegate extends AbstractFdbLaunchDelegate implements
		IAirLaunchDelegate {

	@Override
	public boolean preLaunchCheck(ILaunchConfiguration configuration,
			String mode, IProgressMonitor monitor) throws CoreException {
		if (!super.preLaunchCheck(configuration, mode, monitor))
			return false;

		IFlexLaunchConfiguration flexLaunchConfiguration = getFlexLaunchConfiguration(configuration);

		return flexLaunchConfiguration.getLaunchHandler().preLaunchCheck(
				flexLaunchConfiguration, LaunchMode.fromModeIdentifier(mode),
				monitor);
	}

	/**
	 * The launch URL here is parsed as the application descriptor, and its root content file name
	 * is resolved against that URL: file:/p/bin-debug/Main-app.xml with Main.swf gives
	 * file:/p/bin-debug/Main.swf. A malformed URL, a missing root content or file name, or any
	 * exception while reading the descriptor gives null.
	 */
	@Override
	protected URL getProbableSwf(
			IFlexLaunchConfiguration flexLaunchConfiguration, LaunchMode launchMode)
	{
		final String applicationXml = flexLaunchConfiguration.getLaunchURL(
				launchMode, false);

		URL url;
		try 
		{
			url = new URL(applicationXml);
		} 
		catch (MalformedURLException e) 
		{
			return null;
		}
		
		try 
		{
			ApplicationXMLModel appXml = new ApplicationXMLModel(url);
			RootContent rootContent = appXml.getRootContent();
			
			if (rootContent == null)
				return null;
			
			String filename = rootContent.getFileName();
			if (filename == null)
				return null;

			return new URL(url, filename);
		} 
		catch (Exception e) 
		{
			return null;
		}
	}

	/**
	 * Returns the Flex SDK location of the configuration's project; a project that cannot be
	 * found, or one with no SDK, is reported as a CoreException with a formatted message instead
	 * of a null.
	 */
	protected IPath getAIRDir(ILaunchConfiguration launchConfiguration)
			throws CoreException {
		ApolloLaunchConfiguration airLaunchConfig = new ApolloLaunchConfiguration(
				launchConfiguration);

		IActionScriptProject project = airLaunchConfig.getProject();

		if (project == null)
		{
			String message = MessageFormat.format(Messages
					.getString("ApolloLaunchDelegate.cannotFindProject"),
					airLaunchConfig.getProjectName());
			throw new CoreException(FlexLaunchingPlugin.createStatusError(
					message, null));
		}

		IFlexSDK flexSDK = project.getProjectSettings().getFlexSDK();
		if (flexSDK == null) {
			String message = MessageFormat.format(Messages
					.getString("ApolloLaunchDelegate.cannotFindSdk"),
					project.getProjectSettings().getFlexSDKName(), project
							.getProject().getName());
			throw new CoreException(FlexLaunchingPlugin.createStatusError(
					message, null));
		}

		return flexSDK.getLocation();
	}

	/**
	 * Exit value checked by getExceptionPrefaceText; any other value falls back to the base class
	 * text.
	 */
	protected static final int EXITVALUE_DESCRIPTOR_NOT_VALID = 7;

	@Override
	protected String getExceptionPrefaceText(CommandLineException e) {
		if (e.getExitValue() == EXITVALUE_DESCRIPTOR_NOT_VALID) {
			return Messages.getString("AIRLaunchDelegate.AIRProcess.correctAppXMLProblem"); //$NON-NLS-1$
		}
		return super.getExceptionPrefaceText(e);
	}

	@Override
	protected IFlexLaunchConfiguration getFlexLaunchConfiguration(
			ILaunchConfiguration configuration) {
		return new ApolloLaunchConfiguration(configuration);
	}

	@Override
	public ILaunchHandler getLaunchHandler() {
		// Uses the same handler id as ApolloLaunchConfiguration.getLaunchHandler, so the delegate
		// and its configurations share one handler.
		return FlexLaunchManager.getManager()
				.getPlatformLaunchHandlers("com.adobe.flexide.launching.air.ADLLaunchHandler");
	}
}
