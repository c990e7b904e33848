/*
 * Reads iOS values out of a multi-platform build target settings object: the provisioning file
 * path and the release package type. Stored strings under the ATTR_ keys are mapped to
 * IOSPackageType by matching each constant's packager name. Missing or blank values become an
 * empty Path or null, so callers need not check the underlying store.
 */
package com.adobe.flexide.multiplatform.ios;

import com.adobe.flexide.project.multiplatform.IMultiPlatformBuildTargetSettings;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class IOSBuildTargetSettingsWrapper
{
    public static final String ATTR_PROVISIONING_FILE = "provisioningFile";
    public static final String ATTR_RELEASE_PACKAGE_TYPE = "releasePackageType";

	public enum IOSPackageType
	{
		TEST("ipa-test"),
		DEBUG("ipa-debug"),
		TEST_INTERPRETER("ipa-test-interpreter"),
		DEBUG_INTERPRETER("ipa-debug-interpreter"),
		TEST_SIMULATOR("ipa-test-interpreter-simulator"),
		DEBUG_SIMULATOR("ipa-debug-interpreter-simulator"),
		ADHOC("ipa-ad-hoc"),
		APPSTORE("ipa-app-store");

		private String fName;

		IOSPackageType(String name)
		{
			fName = name;
		}

		@Override
		public String toString()
		{
			return fName;
		}

		/**
		 * Case-sensitive linear search on the packager string, so "ipa-ad-hoc" gives ADHOC, while
		 * an unknown or null value yields null.
		 */
		public static IOSPackageType toPackageType(String value)
		{
			for (IOSPackageType type : values())
			{
				if (type.fName.equals(value))
					return type;
			}

			return null;
		}
	}

	protected IMultiPlatformBuildTargetSettings fBuildTargetSettings;

    public IOSBuildTargetSettingsWrapper(IMultiPlatformBuildTargetSettings buildTargetSettings)
    {
    	fBuildTargetSettings = buildTargetSettings;
    }

    public IMultiPlatformBuildTargetSettings getMultiPlatformBuildTargetSettings() { return fBuildTargetSettings; }

    public IPath getProvisioningPath()
    {
    	IPath provisoning = fBuildTargetSettings.getPathSetting(ATTR_PROVISIONING_FILE);
    	if (provisoning == null)
    		return new Path("");
    	
    	// A path made only of whitespace is treated the same as an unset one.
    	if(provisoning.toOSString().trim().length() == 0)
			return new Path("");
    	
    	return provisoning;    
    }
    
    public IOSPackageType getReleasePackageType()
    {
		String packageType =  fBuildTargetSettings.getStringSetting(ATTR_RELEASE_PACKAGE_TYPE);
		if (packageType == null || packageType.length() == 0)
		{
			return null;
		}
		else
		{
			return IOSPackageType.toPackageType(packageType);
		}
	}
}
