package com.adobe.flexbuilder.codemodel.internal.common;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.CMProjectManager;

/**
 * Stand-in for the code model's internal factory: the same project manager as CMFactory.getManager(),
 * and the compiler workspace.
 */
public class CMFactoryInternal
{
	private CMFactoryInternal()
	{
	}

	public static CMProjectManager getManager()
	{
		return CMFactory.getManager();
	}

	/**
	 * The compiler workspace expressions are parsed in (see ASOffsetInformation.getQualifiedNames): the
	 * stand-in compiler has none of its own, so this is a token that only stands for it.
	 */
	public static Object getCompilerWorkspace()
	{
		return WORKSPACE;
	}

	private static final Object WORKSPACE = new Object()
	{
		@Override
		public String toString()
		{
			return "compiler workspace"; //$NON-NLS-1$
		}
	};
}
