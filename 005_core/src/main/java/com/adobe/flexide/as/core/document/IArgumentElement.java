package com.adobe.flexide.as.core.document;

import com.adobe.flash.compiler.definitions.ITypeDefinition;

/**
 * A class used to store info about a single argument
 * 
 */
public interface IArgumentElement
{
    /**
     * Set the name of the argument
     * 
     * @param name
     *            Name of argument
     */
    public void setName(String name);

    /**
     * Get the name of the argument
     * 
     * @return Name of argument
     */
    public String getName();

    /**
     * Set the ITypeDefinition, which is defined in the flexcompiler
     * 
     * @param type
     */
    public void setType(ITypeDefinition type);

    /**
     * Get the ITypeDefinition, which is defined in the flexcompiler
     * 
     */
    public ITypeDefinition getType();

    /**
     * Set a userdefined data type, for types that have no ITypeDefinition.
     * 
     * @param type
     */
    public void setUserType(String type);

    /**
     * Get a userdefined data type.
     * 
     */
    public String getUserType();
    
    /**
     * Get the restNotation boolean, describes if the argument is a REST-style (...)
     * @return boolean
     */
    public boolean getIsRESTStyle();
    
    /**
     * Set the restNotation boolean, describes if the argument is a REST-style (...)
     */
    public void setIsRESTStyle(boolean restve);
    
    /**
     * Set the default value for this argument
     * 
     * @param value
     *            The default value as a string
     */
    public void setDefaultValue(String value);

    /**
     * Get the Default value for this argument
     * 
     * @return The default value
     */
    public String getDefaultValue();
}
