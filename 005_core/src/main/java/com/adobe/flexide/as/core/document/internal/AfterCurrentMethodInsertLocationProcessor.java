/*
 * Finds the offset just after the function that encloses a reference offset, as a place to insert
 * new code. With gotoTopMethod set it climbs to the outermost enclosing function in the same
 * source file. When no function of this file encloses the offset, it falls back to the start of
 * the reference line.
 */
package com.adobe.flexide.as.core.document.internal;

import com.adobe.flash.compiler.tree.as.IFunctionNode;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import com.adobe.flexbuilder.codemodel.tree.OffsetInformationFactory;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.editorcore.document.BasicFlexDocument;

import org.eclipse.jface.text.BadLocationException;

public class AfterCurrentMethodInsertLocationProcessor extends FunctionLocationProcessor {
	
	private boolean gotoTopMethod;
	
	public AfterCurrentMethodInsertLocationProcessor(boolean gotoTopMethod) {
		this.gotoTopMethod = gotoTopMethod;
	}
	
	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public InsertLocation getInsertLocation(IASModel document, int referenceOffset) {
		IProject project = document.getProject();

		ASOffsetInformation ofi = OffsetInformationFactory
				.createASOffsetInformation(project,
						document.getBaseFileNode(), referenceOffset);

		// Function containing the reference offset, located through offset information over the
		// file's tree; null outside any function.
		IFunctionNode node = (IFunctionNode) ofi
				.getContainingNodeOfType(IFunctionNode.class);
		// Only ancestors with the same source path as this file are climbed; an ancestor from
		// another source path stops the climb.
		while (gotoTopMethod
				&& node != null
				&& node.getAncestorOfType(IFunctionNode.class) != null
				&& node.getAncestorOfType(IFunctionNode.class)
						.getSourcePath().equals(
								document.getBaseFileNode().getSourcePath())) {
			node = (IFunctionNode) node
					.getAncestorOfType(IFunctionNode.class);
		}

		int result = -1;
		try {
			if(node != null 
					&& node.getSourcePath().equals(document.getBaseFileNode().getSourcePath())) {
				// One past the function's end, then moved to the start of the next line when only
				// whitespace lies between.
				result = node.getEnd() + 1;
				result = ((BasicFlexDocument)document).findStartOfNextLineIfAllWhitespaceBetween(result);
			} else {			
				int lineOfOffset = document.getLineOfOffset(referenceOffset);
				result = document.getLineOffset(lineOfOffset);
				result = ((BasicFlexDocument)document).findStartOfNextLineIfAllWhitespaceBetween(result);
				if(result >= document.getLength()) {
					result = document.getStartColumnForLineAtOffset(referenceOffset);
				}
			}
		} catch (BadLocationException e) {
			// A bad location is logged and the offset reached so far, possibly -1, is returned.
			ASCorePlugin.log(e.getLocalizedMessage(), e);
		}
		return new InsertLocation(result);
	}

}
