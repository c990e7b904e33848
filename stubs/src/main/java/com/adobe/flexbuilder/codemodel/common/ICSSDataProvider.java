package com.adobe.flexbuilder.codemodel.common;

import com.adobe.flexbuilder.codemodel.css.ICSSData;

/**
 * Stand-in for the code model's interface of documents that hold CSS (CSS documents, MXML documents
 * with style blocks): they give the parse of the CSS around an offset.
 */
public interface ICSSDataProvider
{
	/** The parse of the CSS that holds the offset; offsets in it are the document's. */
	ICSSData getCSSData(int offset);
}
