/*
 * Declares how to find where a metadata tag for a definition should be inserted in a model, given
 * a requested position.
 */
package com.adobe.flexide.as.core.document.internal;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.as.core.document.MetaTagInsertPosition;

public interface IMetaTagInsertLocationProcessor
{
	InsertLocation getInsertLocation(IASModel model, IDefinition definition, MetaTagInsertPosition position);
}
