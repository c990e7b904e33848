package com.adobe.flexbuilder.project.air.export;

/**
 * Stand-in for the IDE's project model: the parameters the user added to and modified in a launch or
 * packaging command, looked up by name.
 */
public class AIRPackageParameterModificationHandler
{
	private final ILaunchParameter[] fAdded;

	private final ILaunchParameter[] fModified;

	public AIRPackageParameterModificationHandler(ILaunchParameter[] added, ILaunchParameter[] modified)
	{
		fAdded = added == null ? new ILaunchParameter[0] : added;
		fModified = modified == null ? new ILaunchParameter[0] : modified;
	}

	/** The modified parameter of that name; null when it was not modified. */
	public ILaunchParameter getModifiedParameter(String name)
	{
		for (ILaunchParameter parameter : fModified)
		{
			if (parameter.getName().equals(name))
				return parameter;
		}
		return null;
	}

	/** The parameters the user added. */
	public ILaunchParameter[] getAddedParameters()
	{
		return fAdded;
	}
}
