package com.adobe.flexbuilder.project.air;

/**
 * Stand-in for the IDE's project model: editable settings of one build target of an AIR project.
 */
public interface IMutableApolloBuildTargetSettings extends IApolloBuildTargetSettings
{
	void setStringSetting(String name, String value);

	void setPathSetting(String name, org.eclipse.core.runtime.IPath value);

	void setIntSetting(String name, int value);

	void setCertificatePath(org.eclipse.core.runtime.IPath certificate);

	/** Gives the target its platform and name, as settings written before targets had names get them. */
	void updateTopLevelBuildTargetDetails(String platformId, String buildTargetName);
}
