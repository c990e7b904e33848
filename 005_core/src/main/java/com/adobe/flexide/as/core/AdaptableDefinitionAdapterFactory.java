package com.adobe.flexide.as.core;

import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Adapts an IAdaptableDefinition to its signature (as FunctionOverrideAnnotation shows the function a
 * function overrides or implements).
 */
public class AdaptableDefinitionAdapterFactory implements IAdapterFactory
{
	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType)
	{
		if (adapterType == String.class && adaptableObject instanceof IAdaptableDefinition)
		{
			IAdaptableDefinition adaptable = (IAdaptableDefinition) adaptableObject;
			return adapterType.cast(ASDefinitionLabelProvider.getDefinitionSignature(adaptable.getProject(), adaptable.getDefinition()));
		}
		return null;
	}

	public Class<?>[] getAdapterList()
	{
		return new Class<?>[] { String.class };
	}
}
