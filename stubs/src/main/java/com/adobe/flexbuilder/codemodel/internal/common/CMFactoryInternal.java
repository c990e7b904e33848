package com.adobe.flexbuilder.codemodel.internal.common;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.CMProjectManager;

/**
 * Stand-in for the code model's internal factory: the same project manager as CMFactory.getManager().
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
}
