/*
 * Places new content right after the member variable declaration around the reference offset,
 * moving to the start of the following line when only whitespace lies between.
 */
package com.adobe.flexide.as.core.document.internal;

import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flash.compiler.tree.as.IVariableNode;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.editorcore.document.BasicFlexDocument;

import org.eclipse.jface.text.BadLocationException;

public class AfterVariableDeclarationLocationProcessor extends FunctionLocationProcessor {

	@Override
	public String getDescription() {
		return Messages.getString("AfterVariableDeclarationLocationProcessor.description"); //$NON-NLS-1$
	}

	@Override
	public InsertLocation getInsertLocation(IASModel document,
			int referenceOffset) {
		IVariableNode surroundingVar = ((BaseASModel)document).getMemberVariableDeclarationAroundOffset(referenceOffset);
		// The candidate is one past the declaration's end; if the line lookup below fails, the
		// error is only logged and this candidate offset is returned unchanged.
		int result = ((IASNode)surroundingVar).getEnd()+1;
		try {
			result = ((BasicFlexDocument)document).findStartOfNextLineIfAllWhitespaceBetween(result);
		} catch (BadLocationException e) {
			ASCorePlugin.log(e.getLocalizedMessage(),e);
		}
		return new InsertLocation(result);
	}

}
