package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flash.compiler.common.XMLName;
import com.adobe.flexbuilder.designmodel.IDesignItem;

import org.eclipse.core.resources.IFile;

/**
 * Stand-in for the MXML model's item: a design item made from an MXML tag. Only the members the
 * plug-ins call.
 */
public interface IMXMLItem extends IDesignItem
{
	/** The tag's name. */
	XMLName getName();

	/** The file whose text holds the tag; null if it is in no workspace file. */
	IFile getSourceFile();
}
