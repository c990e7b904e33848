/*
 * Supplies the type name to write for an argument or a return value, preferring the resolved
 * definition. When getType() is non-null, its qualified name is passed to the inherited
 * three-argument getTypeName. Otherwise the user-typed text is passed instead. Either way, the
 * inherited method produces the final text.
 */
package com.adobe.flexide.as.core.document.internal;

import com.adobe.flexide.as.core.document.IArgumentElement;
import com.adobe.flexide.as.core.document.IReturnElement;
import com.adobe.flexide.as.core.document.ITypeNameProvider;
import com.adobe.flexide.editorcore.document.IFlexDocument;

public class UseQualifiedNameIfRequired extends BaseTypeNameProvider implements ITypeNameProvider
{
    public String getTypeName(IFlexDocument document, int insertionOffset, IArgumentElement arg)
    {
        if (arg.getType() != null)
            return getTypeName(document, insertionOffset, arg.getType().getQualifiedName());
        return getTypeName(document, insertionOffset, arg.getUserType());
    }
    
    public String getTypeName(IFlexDocument document, int insertionOffset, IReturnElement returnElement)
    {
        if (returnElement.getType() != null)
            return getTypeName(document, insertionOffset, returnElement.getType().getQualifiedName());
        return getTypeName(document, insertionOffset, returnElement.getUserType());
    }
}
