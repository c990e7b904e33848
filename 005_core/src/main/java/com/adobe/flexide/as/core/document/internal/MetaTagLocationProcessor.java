package com.adobe.flexide.as.core.document.internal;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.metadata.IMetaTag;
import com.adobe.flexbuilder.codemodel.tree.DecorationInformation;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.as.core.document.MetaTagInsertPosition;

public class MetaTagLocationProcessor implements IMetaTagInsertLocationProcessor
{
	public InsertLocation getInsertLocation(IASModel document, IDefinition definition, MetaTagInsertPosition position)
	{
		IMetaTag[] metaTags = definition.getAllMetaTags();
		
		// Inserts at the start of the definition's explicit comment when there is one, otherwise
		// at the definition's start. With no tags, before the first tag is the same place.
		if (position == MetaTagInsertPosition.AFTER_LAST_TAG
				|| (position == MetaTagInsertPosition.BEFORE_FIRST_TAG && metaTags.length == 0))
		{
			DecorationInformation info = new DecorationInformation(definition.getNode(), document.getProject().getCompilerProject());
			if (info.hasExplicitComment())
				return new InsertLocation(info.getCommentStart());
			else
				return new InsertLocation(definition.getStart());
		}
		else if (position == MetaTagInsertPosition.BEFORE_FIRST_TAG)
		{
			// Uses the first tag's start. Any other position yields null.
			return new InsertLocation(metaTags[0].getStart());
		}
		else
			return null;
	}
}
