package com.adobe.flexide.as.core.document.internal;

import com.adobe.flexide.editorcore.document.IFlexDocument;

/**
 * The naming rule shared by the type name providers: a qualified type is written by its short
 * name unless an import in scope at the offset already brings in another type of that short name,
 * in which case the qualified name is kept.
 */
public class BaseTypeNameProvider
{
	/**
	 * @param document the document the code goes into
	 * @param insertionOffset where the code goes
	 * @param qualifiedName the type, qualified ("flash.events.Event") or not ("int"); may be null
	 * @return the text to write for the type; "" for a null name
	 */
	public String getTypeName(IFlexDocument document, int insertionOffset, String qualifiedName)
	{
		if (qualifiedName == null)
			return ""; //$NON-NLS-1$

		// Names without a package, and generic names such as "Vector.<flash.display.Sprite>",
		// are written as they are.
		int dot = qualifiedName.lastIndexOf('.');
		if (dot == -1 || qualifiedName.indexOf(".<") != -1) //$NON-NLS-1$
			return qualifiedName;

		String shortName = qualifiedName.substring(dot + 1);
		if (document instanceof BaseASModel)
		{
			if (((BaseASModel)document).shouldInsertQualifiedName(shortName, qualifiedName, insertionOffset))
				return qualifiedName;
		}
		return shortName;
	}
}
