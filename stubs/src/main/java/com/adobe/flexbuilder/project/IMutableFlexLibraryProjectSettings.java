package com.adobe.flexbuilder.project;

import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;

/**
 * Stand-in for the IDE's project model: editable settings of a library project, with the classes the
 * library includes. A plain value: it keeps what is set.
 */
public interface IMutableFlexLibraryProjectSettings extends IFlexLibraryProjectSettings, IMutableActionScriptProjectSettings
{
	/** The qualified names of the classes the library includes. */
	String[] getIncludeClasses();

	/** Sets the qualified names of the classes the library includes. */
	void setIncludeClasses(String[] classes);
}
