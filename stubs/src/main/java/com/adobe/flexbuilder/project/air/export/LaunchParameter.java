package com.adobe.flexbuilder.project.air.export;

/**
 * Stand-in for the IDE's project model: a standard parameter, a name and its value.
 */
public class LaunchParameter implements ILaunchParameter
{
	private final String fName;

	private String fValue;

	public LaunchParameter(String name, String value)
	{
		fName = name;
		fValue = value;
	}

	@Override
	public String getName()
	{
		return fName;
	}

	@Override
	public String getValue()
	{
		return fValue;
	}

	@Override
	public void setValue(String value)
	{
		fValue = value;
	}

	/** A standard parameter keeps its place: null. */
	@Override
	public LocationInfo getLocationInfo()
	{
		return null;
	}

	@Override
	public String toString()
	{
		return fName + "=" + fValue; //$NON-NLS-1$
	}
}
