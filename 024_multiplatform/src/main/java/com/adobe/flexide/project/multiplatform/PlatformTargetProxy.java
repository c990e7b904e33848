/*
 * Stands in for a platform contributed through an Eclipse extension, so it can be listed and
 * filtered without loading the contributed class. The platform id and supported project types are
 * read in the constructor. Every other IPlatform call first creates the delegate from the
 * element's "class" attribute through getDelegate, then forwards to it. MultiPlatformManager uses
 * getSupportedProjectTypes to pick platforms for a project kind.
 */
package com.adobe.flexide.project.multiplatform;

import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IApplicationXMLModelWriter;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.PluginProperties;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class PlatformTargetProxy implements IPlatform {
	
	/**
	 * Extension element this proxy was built from, kept so the delegate can be created later.
	 */
	private IConfigurationElement element;
	/**
	 * Null until the first forwarded call creates it, and still null after a failed creation, so
	 * the next call tries again.
	 */
	private IPlatform delegate;
	private String platformId;
	/**
	 * Null until first needed, when getSupportedProjectTypes creates it; MultiPlatformManager
	 * reads an empty set as support for every project type.
	 */
	private Set<Class<?>> supportedProjectTypes;
	
	public PlatformTargetProxy(IConfigurationElement element) {
		this.delegate = null;
		supportedProjectTypes = null;
		
		this.element = element;
    	// Read eagerly so getPlatformId never forces the contributed class to load.
    	platformId = element.getAttribute("platformId");
    	
    	IContributor contributor = element.getContributor();
    	Bundle bundle = Platform.getBundle(contributor.getName());
    	if (bundle != null) {
			PluginProperties pluginProperties = new PluginProperties(bundle);
			// The option key is the contributor's bundle name plus "/supportedProjectTypes"; if
			// the bundle is not found or the option is missing or empty, no types are added.
			String typeString = pluginProperties.getOption(contributor.getName() + "/supportedProjectTypes");
			if (typeString != null && typeString.length() > 0) {
				// Tokens are trimmed and compared ignoring case: "as-air" maps to
				// IMultiPlatformActionScriptProject, "flex-air" to IMultiPlatformProject, and
				// anything else is ignored, so "AS-AIR, flex-air" yields both types.
				String[] splitStr = typeString.split(",");
				for (String type : splitStr) {
					if (type.trim().equalsIgnoreCase("as-air"))
						getSupportedProjectTypes().add(IMultiPlatformActionScriptProject.class);
					else if (type.trim().equalsIgnoreCase("flex-air"))
						getSupportedProjectTypes().add(IMultiPlatformProject.class);
				}
			}
    	}
	}
	
	/**
	 * Never returns null; callers get the live set, so adding to it changes this proxy's types.
	 */
	public Set<Class<?>> getSupportedProjectTypes() {
		if (supportedProjectTypes == null)
			supportedProjectTypes = new HashSet<Class<?>>();
		
		return supportedProjectTypes;
	}
	
	public String getPlatformId() {
		return platformId;
	}

	public String getName() {
		// Each forwarding method follows this pattern: create the delegate on first use, then call
		// it.
		if (delegate == null) getDelegate();
		return delegate.getName();
	}
	
	public int getDeviceChromeHeightDelta() {
		if (delegate == null) getDelegate();
		return delegate.getDeviceChromeHeightDelta();
	}
	
	public int getDeviceChromeWidthDelta() {
		if (delegate == null) getDelegate();
		return delegate.getDeviceChromeWidthDelta();
	}

	public String getShortName() {
		if (delegate == null) getDelegate();
		return delegate.getShortName();
	}

	public void initializeSettingsDefaults(IMutableMultiPlatformBuildTargetSettings buildSettings) {
		if (delegate == null) getDelegate();
		delegate.initializeSettingsDefaults(buildSettings);
	}
	
	public void onProjectLoaded(IMutableMultiPlatformBuildTargetSettings buildSettings) {
		if (delegate == null) getDelegate();
		delegate.onProjectLoaded(buildSettings);
	}

	public Set<String> getBuildAutoExcludeExtensions() {
		if (delegate == null) getDelegate();
		return delegate.getBuildAutoExcludeExtensions();
	}
	
	public int getDeviceChromeHeightDeltaLandscape() {
		if (delegate == null) getDelegate();
		return delegate.getDeviceChromeHeightDeltaLandscape();
	}
	
	public int getDeviceChromeWidthDeltaLandscape() {
		if (delegate == null) getDelegate();
		return delegate.getDeviceChromeWidthDeltaLandscape();
	}

	public IMultiPlatformExportReleaseHandler getExportReleaseHandler() {
		if (delegate == null) getDelegate();
		return delegate.getExportReleaseHandler();
	}
	
	public List<IClassPathEntry> getPlatformSpecificLibraryPath(IActionScriptProjectSettings context) {
		if (delegate == null) getDelegate();
		return delegate.getPlatformSpecificLibraryPath(context);
	}
	
	public boolean hasPlatformSpecificLibraries() {
		if (delegate == null) getDelegate();
		return delegate.hasPlatformSpecificLibraries();
	}

	public String getPackageExtension() {
		if (delegate == null) getDelegate();
		return delegate.getPackageExtension();
	}

	public IStatus validateProjectSettings(
			IMultiPlatformActionScriptProjectSettings projectSettings) {
		if (delegate == null) getDelegate();
		return delegate.validateProjectSettings(projectSettings);
	}

	public boolean validateFileName(String fileName) {
		if (delegate == null) getDelegate();
		return delegate.validateFileName(fileName);
	}

	public IStatus onApplicationDescriptorCreation(IMultiPlatformActionScriptProject project,
			IApplicationXMLModelWriter writer, List<IPlatformPermissions> permissions, Object additionalSettingsData) {
		if (delegate == null) getDelegate();
		return delegate.onApplicationDescriptorCreation(project, writer, permissions, additionalSettingsData);
	}
	
	/**
	 * Instantiates the class named by the element's "class" attribute; on CoreException the error
	 * is logged and the delegate stays null. Callers invoke it only while the delegate is null, so
	 * after a success the one instance is kept.
	 */
	private final IPlatform getDelegate() {
		try {
			delegate = (IPlatform) element.createExecutableExtension("class");
		} catch (CoreException e) {
			FlexProjectCore.log(e.getMessage(), e);
		}
		return delegate;
	}

	public Object getDefaultAdditionalSettingsData() {
		if (delegate == null) getDelegate();
		return delegate.getDefaultAdditionalSettingsData();
	}

	public String getURLForOnlineHelp(
			IMultiPlatformActionScriptProject project, String keyword) {
		if (delegate == null) getDelegate();
		return delegate.getURLForOnlineHelp(project, keyword);
	}
}
