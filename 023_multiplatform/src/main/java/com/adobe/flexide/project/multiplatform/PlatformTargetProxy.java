package com.adobe.flexide.project.multiplatform;

import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IApplicationXMLModelWriter;
import com.adobe.flexbuilder.project.air.build.IApolloXMLBuilderContext2;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.PluginProperties;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

/**
 * Proxy for a platform extension.  The underlying extension is not loaded when
 * the proxy is created; it is loaded lazily when a method is first called that
 * needs it, and cached from then on.
 */
@SuppressWarnings("deprecation")
public class PlatformTargetProxy extends AbstractPlatform implements
		IPlatform3 {

	//===================================
	// Member variables
	//===================================
	
	/** The element in the XML document that specifies the configuration information for this proxy. */
	private IConfigurationElement element;

	/** The actual target platform that this proxy is for. */
	private IPlatform delegate = null;

	/** The platform's unique id. */
	private String platformId;
	/** The platform's displayable name. */
	private String platformName;
	
	/** The list of project types supported by this platform. */
	private Set<Class<?>> supportedProjectTypes = null;
	
	//===================================
	// Constructor 
	//===================================

	/**
	 * Create a proxy for a specific extension id.
	 * @param element
	 */
	public PlatformTargetProxy(IConfigurationElement element)
	{
		// Only the extension's attributes are read here; the platform class itself is not
		// instantiated until the first forwarded call needs it.
		this.element = element;
		platformId = element.getAttribute("platformId");
		platformName = element.getAttribute("visibleName");
		
		// Supported project types come from the contributing bundle's plugin properties, under the
		// key "<contributor name>/supportedProjectTypes". If that bundle cannot be resolved, the
		// set stays empty.
		Bundle contributorBundle = Platform.getBundle(element.getContributor().getName());
		if (contributorBundle != null)
		{
			PluginProperties props = new PluginProperties(contributorBundle);
			String supportedProjectsStr = props.getOption(element.getContributor().getName() + "/supportedProjectTypes");
			
			if (supportedProjectsStr != null && supportedProjectsStr.length() > 0)
			{
				// Tokens are comma-separated, trimmed and matched case-insensitively; for example
				// " AS-AIR ,flex-air" adds both interfaces. Unknown tokens are ignored, and
				// repeated ones collapse in the set.
				String [] types = supportedProjectsStr.split(",");
				for (String type : types)
				{
					if (type.trim().equalsIgnoreCase("as-air"))
						getSupportedProjectTypes().add(IMultiPlatformActionScriptProject.class);
					else if (type.trim().equalsIgnoreCase("flex-air"))
						getSupportedProjectTypes().add(IMultiPlatformProject.class);
				}
			}
		}
	}
	
	//===================================
	// Properties
	//===================================
	
	/**
	 * @return The list of project types supported by this Platform.
	 * The entries can only be IMultiPlatformProject or IMultiPlatformActionScriptProject
	 */
	public Set<Class<?>> getSupportedProjectTypes()
	{
		// Created on demand so this never returns null. The live set is returned, so additions by
		// callers change what this platform reports.
		if (supportedProjectTypes == null)
		{
			supportedProjectTypes = new HashSet<Class<?>>();
		}
		return supportedProjectTypes;
	}

	/**
	 * Get this platform's id
	 * @return the id of the platform
	 */
	@Override
	public String getPlatformId()
	{
		return platformId;
	}

	/**
	 * The name of this platform to display - e.g. "Adobe AIR 2.0"
	 * @return the platform's displayable name
	 */
	@Override
	public String getName() 
	{
		return platformName;
	}
	
	//====================================
	// Property Overrides
	// 
	// Forwarded to the delegate, which is created on first use.
	//====================================

	@Override
	public int getDeviceChromeHeightDelta() {
		// Each forwarded call creates the delegate only while it is still null, so the extension
		// class is loaded on first use and reused after that.
		if (delegate == null)
			getDelegate();

		return delegate.getDeviceChromeHeightDelta();
	}

	@Override
	public int getDeviceChromeWidthDelta() {
		if (delegate == null)
			getDelegate();

		return delegate.getDeviceChromeWidthDelta();
	}

	@Override
	public String getShortName() {
		if (delegate == null)
			getDelegate();

		return delegate.getShortName();
	}
	
	@Override
	public void initializeSettingsDefaults(IMutableMultiPlatformBuildTargetSettings settings) {
		if (delegate == null)
			getDelegate();

		delegate.initializeSettingsDefaults(settings);
	}

	@Override
	public void onProjectLoaded(IMutableMultiPlatformBuildTargetSettings settings) {
		if (delegate == null)
			getDelegate();

		delegate.onProjectLoaded(settings);
	}
	
	@Override
	public Set<String> getBuildAutoExcludeExtensions()
	{
		if (delegate == null)
			getDelegate();
		
		return delegate.getBuildAutoExcludeExtensions();
	}

	@Override
	public Set<String> getBuildAutoExcludeFolders()
	{
		if (delegate == null)
			getDelegate();
		
		return delegate.getBuildAutoExcludeFolders();
	}
	
	@Override
	public int getDeviceChromeHeightDeltaLandscape() {
		if( delegate == null )
			getDelegate();
		
		return delegate.getDeviceChromeHeightDeltaLandscape();
	}

	@Override
	public int getDeviceChromeWidthDeltaLandscape() {
		if( delegate == null )
			getDelegate();
		
		return delegate.getDeviceChromeWidthDeltaLandscape();
	}	
	
	//======================================================================
	// Abstract method overrides
	//
	// Delegate them on to the actual implementation for this platform
	//=====================================================================
	
	@Override
	public IMultiPlatformExportReleaseHandler getExportReleaseHandler() {

		if( delegate == null )
			getDelegate();
		
		return delegate.getExportReleaseHandler();
	}

	@Override
	public List<IClassPathEntry> getPlatformSpecificLibraryPath(IActionScriptProjectSettings context) {
		if( delegate == null )
			getDelegate();
		return delegate.getPlatformSpecificLibraryPath(context);
	}
	
	@Override
	public boolean hasPlatformSpecificLibraries() {
		if( delegate == null )
			getDelegate();
		return delegate.hasPlatformSpecificLibraries();
	}
	
	@Override
	public String getPackageExtension() {
		if (delegate == null )
			getDelegate();
		return delegate.getPackageExtension();
	}

	@Override
	public IStatus validateProjectSettings(IMultiPlatformActionScriptProjectSettings settings) {
		if( delegate == null )
			getDelegate();
		return delegate.validateProjectSettings(settings);
	}

	@Override
	public boolean validateFileName(String name) {
		if( delegate == null )
			getDelegate();
		return delegate.validateFileName(name);
	}

	@Override
	public IStatus onApplicationDescriptorCreation(
			IMultiPlatformActionScriptProject project,
			IApplicationXMLModelWriter appXmlModelWriter,
			List<IPlatformPermissions> selectedPermissions,
			Object additionalSettings) {
		if (delegate == null)
			getDelegate();

		return delegate.onApplicationDescriptorCreation(project, 
				appXmlModelWriter, 
				selectedPermissions, 
				additionalSettings);
	}

	//=============================================
	// Delegate creation
	//=============================================
	
	/**
	 * Create a delegate and cache it; callers only create it while it is still null.
	 * @return The delegate that will be used for calls, or null if it could not be created.
	 */
	private final IPlatform getDelegate()
	{
		// Instantiates the class named by the extension's "class" attribute. On CoreException the
		// error is logged and the field stays null, so the next forwarded call tries the creation
		// again.
		try 
		{
			delegate = (IPlatform) element.createExecutableExtension("class");
		}
		catch (CoreException ex) 
		{
			FlexProjectCore.log(ex.getMessage(), ex);
		}

		return delegate;
	}

	@Override
	public Object getDefaultAdditionalSettingsData() {
		if(delegate == null )
			getDelegate();
		return delegate.getDefaultAdditionalSettingsData();
	}
	
	@Override
	public String getURLForOnlineHelp(IMultiPlatformActionScriptProject project, String operation) {
		if(delegate == null )
			getDelegate();
		return delegate.getURLForOnlineHelp(project, operation);
	}

	@Override
	public IStatus onProjectCreation(IMultiPlatformActionScriptProject project) {
		// Delegate creation errors are not reported here: OK is returned when no delegate could be
		// created.
		if(delegate == null )
			getDelegate();
		if(delegate != null)
			return delegate.onProjectCreation(project);
		return Status.OK_STATUS;
	}
	
	
	/******
	 * IPlatform2 implementation. 
	 * 
	 * Forwarded only when the delegate implements IPlatform2; otherwise defaults are returned.
	 *****/
	
	@Override
	public String getNativeExtensionPlatformName() {
		// instanceof is also false for a null delegate, so each IPlatform2 method falls back to
		// its default both when creation failed and when the delegate implements only IPlatform.
		if(delegate == null)
			getDelegate();
		
		if(delegate instanceof IPlatform2)
			return ((IPlatform2) delegate).getNativeExtensionPlatformName();
		
		return "default";
	}
	
	@Override
	public boolean doesSupportMultiplePlatformNames() {
		if(delegate == null)
			getDelegate();
		
		if(delegate instanceof IPlatform2)
			return ((IPlatform2) delegate).doesSupportMultiplePlatformNames();
		
		return false;
	}
	
	@Override
	public String[] getMultipleNativeExtensionPlatformNames() {
		if(delegate == null)
			getDelegate();
		
		if(delegate instanceof IPlatform2)
			return ((IPlatform2) delegate).getMultipleNativeExtensionPlatformNames();

		// Null means the delegate cannot supply multiple names; doesSupportMultiplePlatformNames
		// returns false in the same case.
		return null;
	}

	@Override
	public void validateAppXml(IMultiPlatformActionScriptProject project, IFile application,
			IApolloXMLBuilderContext2 context) {
		if(delegate == null)
			getDelegate();
		
		// Delegates that do not implement IPlatform3 get no app XML validation; the call does
		// nothing for them.
		if(delegate instanceof IPlatform3)
			((IPlatform3) delegate).validateAppXml(project, application, context);
	}

	
	/*******
	 * IPlatform2 implementation with launch config support.
	 */
	
	@Override
	public String getNativeExtensionPlatformName(String launchConfig) {
		if(delegate == null)
			getDelegate();
		
		if(delegate instanceof IPlatform2)
			return ((IPlatform2) delegate).getNativeExtensionPlatformName(launchConfig);
		
		// Unlike the no-argument overload, which falls back to "default", this overload returns
		// null when the delegate is not an IPlatform2.
		return null;
	}
	
	/*******
	 * IPlatform3 implementation.
	 */
	
	@Override
	public String getDefaultBuildTargetName() {
		if(delegate == null)
			getDelegate();
		// These IPlatform3 queries are called on the delegate as a plain IPlatform and only guard
		// against creation failure, returning null or false in that case.
		if(delegate != null)
			return delegate.getDefaultBuildTargetName();
		return null;
	}
	
	@Override
	public String[] getSupportedBuildtargetNames() {
		if(delegate == null)
			getDelegate();
		if(delegate != null)
			return delegate.getSupportedBuildtargetNames();
		return null;
	}
	
	@Override
	public String[] getExportReleaseSupportedBuildTargetNames() {
		if(delegate == null)
			getDelegate();
		if(delegate != null)
			return delegate.getExportReleaseSupportedBuildTargetNames();
		return null;
	}
	
	@Override
	public boolean isReducedSizePackagingSupported() {
		if(delegate == null)
			getDelegate();
		if(delegate != null)
			return delegate.isReducedSizePackagingSupported();
		return false;
	}
	
	@Override
	public ArrayList<String> getSupportedPackagingParameterNames(IActionScriptProject project)
	{
		if(delegate == null)
			getDelegate();
		if(delegate != null)
			return delegate.getSupportedPackagingParameterNames(project);
		return null;
	}
}
