/*
 * Declares how to find an insert location for a variable in a model, from a project, an AST node,
 * a requested position and an offset.
 */
package com.adobe.flexide.as.core.document.internal;

import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.as.core.document.VariableInsertPosition;

public abstract interface IVariableLocationProcessor
{
	public abstract InsertLocation getInsertLocation(IProject project, IASModel model, IASNode node, VariableInsertPosition position, int offset);
}
