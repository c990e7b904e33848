package com.adobe.flexide.as.core.document.internal;

import com.adobe.flash.compiler.definitions.ITypeDefinition;
import com.adobe.flexide.as.core.document.IArgumentElement;

/**
 *
 * Private implementation of a function argument element.
 */
public class ArgumentElement implements IArgumentElement
{
	/**
	 *
	 * Constructor for the default implementation.
	 *
	 * @param name Name of the parameter.
	 * @param userType User specified type info.
	 * @param type Actual type reference for this parameter.
	 *
	 */
	public ArgumentElement(String name, String userType, ITypeDefinition type)
	{
		// userType holds the type text as given, kept apart from the resolved type; no argument is
		// checked.
		fName = name;
		fType = type;
		fUserType = userType;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexide.as.core.document.IArgumentElement#getName()
	 */
	public String getName()
	{
		return fName;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexide.as.core.document.IArgumentElement#getType()
	 */
	public ITypeDefinition getType()
	{
		return fType;
	}

	/**
	 * Type text as supplied, which may differ from getType.
	 */
	public String getUserType() {
		return fUserType;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexide.as.core.document.IArgumentElement#setName(java.lang.String)
	 */
	public void setName(String name)
	{
		fName = name;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexide.as.core.document.IArgumentElement#setType(ITypeDefinition)
	 */
	public void setType(ITypeDefinition type)
	{
		fType = type;
	}

	public void setUserType(String type)
	{
		fUserType = type;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexide.as.core.document.IArgumentElement#getIsRESTStyle()
	 */
	public boolean getIsRESTStyle() {
		// False until setIsRESTStyle is called.
		return fRestArgument;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexide.as.core.document.IArgumentElement#setIsRESTStyle(boolean)
	 */
	public void setIsRESTStyle(boolean value) {
		fRestArgument = value;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexide.as.core.document.IArgumentElement#getDefaultValue()
	 */
	public String getDefaultValue() {
		// Default value as text; null when none was set.
		return fDefaultValue;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexide.as.core.document.IArgumentElement#setDefaultValue(java.lang.String)
	 */
	public void setDefaultValue(String value) {
		fDefaultValue = value;
	}

	// Member variables
	private String fUserType;
	/**
	 * Every field can be replaced through its setter and accepts null; fRestArgument starts as
	 * false.
	 */
	private String fName;
	private ITypeDefinition fType;
	private boolean fRestArgument;
	private String fDefaultValue;
}
