package com.adobe.flexbuilder.codemodel.common;

import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;

import org.eclipse.core.runtime.IPath;

/**
 * Stand-in for the code model's code change proxy (CMFactory.getCodeChangeProxy()): finds the open
 * document of a file among those registered with the registrar.
 */
public class CodeChangeProxy
{
	private final CMRegistrar fRegistrar;

	CodeChangeProxy(CMRegistrar registrar)
	{
		fRegistrar = registrar;
	}

	/** The document registered for the file at that location (workspace or external file); null if none. */
	public IDocumentSpecification getDocumentForPath(IPath location)
	{
		return location == null ? null : fRegistrar.documentAt(location);
	}
}
