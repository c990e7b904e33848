/*
 * Holds a return type in two forms: the resolved ITypeDefinition and the type text as the user
 * typed it. The type-name providers choose between them through getType and getUserType.
 */
package com.adobe.flexide.as.core.document.internal;

import com.adobe.flash.compiler.definitions.ITypeDefinition;
import com.adobe.flexide.as.core.document.IReturnElement;

public class ReturnElement implements IReturnElement
{
	private ITypeDefinition fType;
	private String fUserType;
	
	public ReturnElement(String returnType, ITypeDefinition type)
	{
		fType = type;
		fUserType = returnType;
	}
	
	public void setType(ITypeDefinition type)
	{
		fType = type;
	}
	
	public ITypeDefinition getType()
	{
		return fType;
	}
	
	public void setUserType(String type)
	{
		fUserType = type;
	}
	
	public String getUserType()
	{
		return fUserType;
	}
}
