package com.adobe.flexbuilder.project.air;

import org.eclipse.core.resources.IFile;

import com.adobe.flexbuilder.project.air.internal.xml.ApplicationXMLModel;

/**
 * Stand-in for the IDE's project model: an application descriptor file read into a model that is
 * changed and then written back (AppXMLFileModificationHelper.writeToFile).
 */
public class AppXMLCreator
{
	private final IFile fFile;

	private final ApplicationXMLModel fModel;

	private final IAPPXMLCreatorListener fListener;

	public AppXMLCreator(IFile file, ApplicationXMLModel model, IAPPXMLCreatorListener listener)
	{
		fFile = file;
		fModel = model;
		fListener = listener;
	}

	public IFile getFile()
	{
		return fFile;
	}

	public ApplicationXMLModel getModel()
	{
		return fModel;
	}

	public IAPPXMLCreatorListener getListener()
	{
		return fListener;
	}
}
