package com.adobe.flexbuilder.codemodel.common;

import com.adobe.flexbuilder.codemodel.internal.common.IASIdentifierAnalyzer;

/**
 * Stand-in for the code model's factory: hands out the one registrar, project manager, code change proxy,
 * SWC manager and identifier analyser, and the lock that guards the code model.
 * <p>
 * The stand-in code model knows the workspace projects and documents registered with it and answers
 * questions on classes, MXML tags, icons and ASDoc from the files in the projects' folders (see
 * CMRegistrar, CMProjectManager). It does not compile anything.
 */
public class CMFactory
{
	private static final Object LOCK = new Object();
	private static final CMRegistrar REGISTRAR = new CMRegistrar();
	private static final CMProjectManager MANAGER = new CMProjectManager(REGISTRAR);
	private static final CodeChangeProxy CODE_CHANGE_PROXY = new CodeChangeProxy(REGISTRAR);
	private static final SWCManager SWC_MANAGER = new SWCManager();

	/** ActionScript identifiers are made of letters, digits, '_' and '$'. */
	private static final IASIdentifierAnalyzer IDENTIFIER_ANALYZER = c -> Character.isLetterOrDigit(c) || c == '_' || c == '$';

	private CMFactory()
	{
	}

	/** The lock to hold while working with the code model. */
	public static Object getLockObject()
	{
		return LOCK;
	}

	public static CMRegistrar getRegistrar()
	{
		return REGISTRAR;
	}

	public static CMProjectManager getManager()
	{
		return MANAGER;
	}

	public static CodeChangeProxy getCodeChangeProxy()
	{
		return CODE_CHANGE_PROXY;
	}

	public static SWCManager getSwcManager()
	{
		return SWC_MANAGER;
	}

	public static IASIdentifierAnalyzer getASIdentifierAnalyzer()
	{
		return IDENTIFIER_ANALYZER;
	}
}
