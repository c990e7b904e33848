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

	/**
	 * The added parameters that are package contents (files added to the package: their names start
	 * with "FILE_TO_PACKAGE", their values are the files).
	 */
	public java.util.ArrayList<ILaunchParameter> getAddedPackageContents()
	{
		java.util.ArrayList<ILaunchParameter> contents = new java.util.ArrayList<ILaunchParameter>();
		for (ILaunchParameter parameter : fAdded)
		{
			if (isPackageContent(parameter))
				contents.add(parameter);
		}
		return contents;
	}

	/** The added parameters that are no package contents. */
	public java.util.ArrayList<ILaunchParameter> getNewParameters()
	{
		java.util.ArrayList<ILaunchParameter> parameters = new java.util.ArrayList<ILaunchParameter>();
		for (ILaunchParameter parameter : fAdded)
		{
			if (!isPackageContent(parameter))
				parameters.add(parameter);
		}
		return parameters;
	}

	/** Whether an added parameter is not a package content. */
	public boolean isNewParameterPresentOtherThanNewPackageContent()
	{
		return !getNewParameters().isEmpty();
	}

	/** Has the packager create its package with these modifications; the errors it gives. */
	public java.util.ArrayList<String> handleModifiedPackaging(IPackager packager) throws org.eclipse.core.runtime.CoreException
	{
		return packager.create(this);
	}

	private static boolean isPackageContent(ILaunchParameter parameter)
	{
		return parameter.getName() != null && parameter.getName().startsWith("FILE_TO_PACKAGE"); //$NON-NLS-1$
	}

	/** The parameters the user added. */
	public ILaunchParameter[] getAddedParameters()
	{
		return fAdded;
	}
}
