package com.adobe.flexbuilder.project.air.export;

/**
 * Stand-in for the IDE's project model: one named argument of a launch (adl) or of packaging, as the
 * launch-parameter dialog lists and edits it.
 */
public interface ILaunchParameter
{
	/** The value a parameter shows when it has none. */
	String VALUE_NOT_SET = "<not set>"; //$NON-NLS-1$

	/** What the parameter is an argument of. */
	enum ParameterType
	{
		LAUNCHING, PACKAGING
	}

	/** Where an added parameter goes in the command. */
	enum LocationInfo
	{
		PLACE_AT_END, PLACE_BEFORE
	}

	String getName();

	/** The value; null when none. */
	String getValue();

	void setValue(String value);

	/** Where the parameter goes in the command; null for one of the standard parameters. */
	LocationInfo getLocationInfo();
}
