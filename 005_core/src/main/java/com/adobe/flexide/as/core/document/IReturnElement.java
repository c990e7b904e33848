package com.adobe.flexide.as.core.document;

import com.adobe.flash.compiler.definitions.ITypeDefinition;

/**
 * An interfaced used to store info about a function return value.
 */

public interface IReturnElement
{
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
}
