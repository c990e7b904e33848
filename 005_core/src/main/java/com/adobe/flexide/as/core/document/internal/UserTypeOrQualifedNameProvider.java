/*
 * Supplies the type name for an argument or a return value, keeping the user-typed text unless it
 * is a non-empty simple name with a resolved type. Only in that case does the resolved qualified
 * name go through the inherited getTypeName. For example, "Sprite" with a resolved type goes
 * through it, while "flash.display.Sprite" or an empty string comes back unchanged. getUserType
 * must not return null here, since length() is called on it.
 */
package com.adobe.flexide.as.core.document.internal;

import com.adobe.flexide.as.core.document.IArgumentElement;
import com.adobe.flexide.as.core.document.IReturnElement;
import com.adobe.flexide.as.core.document.ITypeNameProvider;
import com.adobe.flexide.editorcore.document.IFlexDocument;

public class UserTypeOrQualifedNameProvider extends BaseTypeNameProvider implements ITypeNameProvider
{
    public String getTypeName(IFlexDocument document, int insertionOffset, IArgumentElement arg)
    {
        String argType = arg.getUserType();
        if ((argType.length() > 0) && (argType.indexOf('.') == -1) && (arg.getType() != null))
                argType = getTypeName(document, insertionOffset, arg.getType().getQualifiedName());
        return argType;
    }
    
    public String getTypeName(IFlexDocument document, int insertionOffset, IReturnElement returnElement)
    {
        String type = returnElement.getUserType();
        if ((type.length() > 0) && (type.indexOf('.') == -1) && (returnElement.getType() != null))
            type = getTypeName(document, insertionOffset, returnElement.getType().getQualifiedName());
        
        return type;        
    }
}
