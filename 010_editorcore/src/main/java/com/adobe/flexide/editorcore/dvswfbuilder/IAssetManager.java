package com.adobe.flexide.editorcore.dvswfbuilder;

import com.adobe.flexbuilder.designmodel.IDesignModel;

import org.eclipse.core.resources.IFile;

/**
 * Keeps the assets of the design view's SWF, and the design models of the files they come from.
 */
public interface IAssetManager
{
	/**
	 * @return the design model of the file.
	 */
	IDesignModel getModelForFile(IFile file);
}
