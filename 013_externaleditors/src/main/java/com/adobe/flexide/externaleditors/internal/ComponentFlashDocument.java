package com.adobe.flexide.externaleditors.internal;

import org.eclipse.core.runtime.IPath;

/**
 * A Flash component or container compiled into a SWC, with the FLA it is published from: a new one
 * (TYPE_NEW_COMPONENT, TYPE_NEW_CONTAINER) or an existing one (TYPE_EDIT_COMPONENTCONTAINER).
 */
public class ComponentFlashDocument extends SWFFlashDocument
{
	private final String className;
	private final int type;

	public ComponentFlashDocument(String swcClassName, IPath compiledFlashFilePath, IPath flaFilePath, int type,
			int width, int height, int playerVersion)
	{
		super(compiledFlashFilePath, flaFilePath, width, height);
		this.className = swcClassName;
		this.type = type;
		setPlayerVersion(playerVersion);
	}

	/**
	 * The request Flash runs: fb.flashLaunchComponent('fla','swc','class',type,width,height,player version).
	 */
	@Override
	protected String getRequest()
	{
		return "fb.flashLaunchComponent(" + quote(getSourceFilePath()) + "," + quote(getFilePath()) + "," //$NON-NLS-1$
				+ quote(className) + "," + type + "," + width + "," + height + "," + playerVersion + ")"; //$NON-NLS-1$
	}
}
