package com.adobe.flexide.as.core.document;

import com.adobe.flexide.editorcore.document.IFlexDocument;

/**
 * Decides how a type is written in generated code: by its short name or its qualified name.
 */
public interface ITypeNameProvider
{
	/**
	 * @return the type text for the argument, never null
	 */
	String getTypeName(IFlexDocument document, int insertionOffset, IArgumentElement arg);

	/**
	 * @return the type text for the return type, never null
	 */
	String getTypeName(IFlexDocument document, int insertionOffset, IReturnElement returnElement);
}
