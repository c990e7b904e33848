/*
 * Computes where a new variable declaration should be inserted into an ActionScript source file
 * and with what indentation. getInsertLocation first picks a raw offset, plus a start offset for
 * indentation, from the requested position. The options are before or after a statement-like
 * target, after the last private variable of a scoped definition, or at the first or last element
 * inside it. It then advances that offset to the next point where code may go and snaps it to its
 * line start when that line lies within the target's containing scope. The indent is copied from
 * the whitespace of the start offset's line, and an offset of -1 in the result means no location
 * was found.
 */
package com.adobe.flexide.as.core.document.internal;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.IFunctionDefinition;
import com.adobe.flash.compiler.definitions.IScopedDefinition;
import com.adobe.flash.compiler.definitions.IVariableDefinition;
import com.adobe.flash.compiler.scopes.IASScope;
import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flash.compiler.tree.as.ICommonClassNode;
import com.adobe.flash.compiler.tree.as.IContainerNode;
import com.adobe.flash.compiler.tree.as.IFunctionCallNode;
import com.adobe.flash.compiler.tree.as.IFunctionNode;
import com.adobe.flash.compiler.tree.as.IIdentifierNode;
import com.adobe.flash.compiler.tree.as.ILiteralNode;
import com.adobe.flash.compiler.tree.as.IReturnNode;
import com.adobe.flash.compiler.tree.as.IScopedDefinitionNode;
import com.adobe.flash.compiler.tree.as.IScopedNode;
import com.adobe.flash.compiler.tree.as.IStatementNode;
import com.adobe.flash.compiler.tree.as.IUnaryOperatorNode;
import com.adobe.flash.compiler.tree.as.IVariableNode;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.scopes.ASScopeUtils;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.as.core.document.VariableInsertPosition;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;

public class ASVariableLocator implements IVariableLocationProcessor {
	
	/**
	 * Returns the insert location based on the given <code>project</code>,
	 * <code>model</code>, <code>target</code> and <code>position</code>
	 * 
	 * @param project an instance of <code>IProject</code>
	 * @param model an instance of <code>ASModel</code>
	 * @param target an instance of <code>IASNode</code>
	 * @param position an instance of <code>VariableInsertPosition</code>
	 * @param offset a reference offset
	 * 
	 * @return a location with offset <code>-1</code> if the given <code>target</code> is an instance of
	 * <code>ICommonClassNode</code> and the given <code>position</code> is either
	 * <code>VariableInsertPosition.BEFORE_TARGET</code> or
	 * <code>VariableInsertPosition.AFTER_TARGET</code>, or if no insertion point
	 * could be determined, otherwise a location with the insertion offset and indent
	 * 
	 */
	@Override
	public InsertLocation getInsertLocation(IProject project, IASModel model, IASNode target, VariableInsertPosition position, int offset) {
		// posOffset is where text goes and start is the offset whose line supplies the indent;
		// both stay -1 until a case sets them.
		int posOffset = -1;
		int start = -1;
		String indent = null;
		boolean addIndent = false;
		
		// Class nodes are rejected for before and after positions, returning a location at -1.
		if (target instanceof ICommonClassNode) {
			if (position == VariableInsertPosition.BEFORE_TARGET
					|| position == VariableInsertPosition.AFTER_TARGET)
				return new InsertLocation(posOffset);
		}

		if (position == VariableInsertPosition.BEFORE_TARGET) {
			if (target instanceof IIdentifierNode
					|| target instanceof IVariableNode
					|| target instanceof IFunctionNode
					|| target instanceof IFunctionCallNode
					|| target instanceof IStatementNode
					|| target instanceof ILiteralNode
					|| target instanceof IReturnNode
					|| target instanceof IUnaryOperatorNode
					|| (target instanceof IContainerNode && ((IContainerNode)target).getContainerType() == IContainerNode.ContainerType.IMPLICIT)) {
				
				// Before the target: insert at its spanning start and indent like its own line;
				// other node kinds are rejected.
				start = posOffset = target.getSpanningStart();
			} else {
				return new InsertLocation(posOffset);
			}
		}
		
		else if (position != VariableInsertPosition.AFTER_TARGET) {
			
			IScopedDefinition parent;
			// Positions other than before and after need a target that defines a scope, whose
			// definition supplies the contained scope to search or bound.
			if ((target instanceof IScopedDefinitionNode) == false) {
				parent = null;
			}
			else {
				IScopedDefinitionNode definitionNode = (IScopedDefinitionNode) target;
				IDefinition definitionValue = definitionNode.getDefinition();
				parent = (IScopedDefinition)definitionValue;
			}
			
			if (parent == null)
				return new InsertLocation(posOffset);

			synchronized (CMFactory.getLockObject()) {
				IASScope scope = parent.getContainedScope();
				
				if (position == VariableInsertPosition.DEFAULT) {
					List<IDefinition> members = new ArrayList<IDefinition>();
					ASDefinitionFilter filter = new ASDefinitionFilter(
							ASDefinitionFilter.ClassificationValue.VARIABLES,
							ASDefinitionFilter.SearchScopeValue.IMMEDIATE_MEMBERS,
							ASDefinitionFilter.AccessValue.PRIVATE, parent);
				
					// Collects the private variables declared directly in that scope.
					ASScopeUtils.findAllDefinitions(scope,
							project.getCompilerProject(), filter, members);
					
					Pair<IDefinition, Boolean> result = findValidDefinition(members);
					IDefinition definition = result.getLeft();
					if (definition != null) {
						posOffset = definition.getEnd();
						// Insertion goes after the end of the found variable's statement, and its
						// start is used for indentation so the new line matches that declaration;
						// e.g. with private variables ending at 120 and 180, the one ending at 180
						// is used.
						posOffset = ((BaseASModel) model).findEndOfStatement(definition.getNode(), false);
						start = definition.getStart();
					} else if (result.getRight()) {			
						return new InsertLocation(-1);
					}
					
					// No usable variable: position is reassigned so the first-element branch below
					// places the declaration at the start of the target's scope.
					if (posOffset == -1)
						position = VariableInsertPosition.FIRST_ELEMENT_IN_TARGET;
				}
				
				if (position == VariableInsertPosition.LAST_ELEMENT_IN_TARGET) {
					// Last element: insert at the end of the parent definition, one indent level
					// deeper than the line it ends on.
					start = posOffset = parent.getEnd();
					addIndent = true;
				}
				else if (position == VariableInsertPosition.FIRST_ELEMENT_IN_TARGET) {
					IScopedNode scopeNode = scope.getScopeNode();
					// First element: insert at the spanning start of the scope node, also one
					// indent level deeper.
					start = posOffset = scopeNode.getSpanningStart();
					addIndent = true;
				}
			}
		}
		else {
			// After the target: a variable node is followed past the end of its statement, other
			// accepted nodes one character past their end; any other kind leaves posOffset at -1.
			if (target instanceof IIdentifierNode
					|| target instanceof IVariableNode
					|| target instanceof IFunctionNode
					|| target instanceof IFunctionCallNode
					|| target instanceof IStatementNode) {
				start = target.getSpanningStart();

				if (target instanceof IVariableNode)
					posOffset = ((BaseASModel) model).findEndOfStatement(target, false);
				else
					posOffset = target.getEnd() + 1;
			}
		}

		try {
			// Advances the raw offset to the next place where the model allows code to be
			// inserted.
			posOffset = ((BaseASModel) model).findNextOffsetToInsertCode(posOffset);


			IRegion region = model.getLineInformationOfOffset(posOffset);
			int regionOffset = region.getOffset();
			IScopedNode containingScope = target.getContainingScope();
			// Snap to the start of the line only when that line start still lies inside the
			// target's containing scope, so the snapped offset stays within that scope.
			if ((regionOffset >= containingScope.getSpanningStart())
					&& (regionOffset <= containingScope.getEnd())) {
				posOffset = region.getOffset();
			}

			// Indent copies the leading whitespace of the line at start; addIndent adds one indent
			// string for insertion inside a body.
			indent = ((BaseASModel) model).getLineWhitespace(start);
			if (addIndent)
				indent += FlexProjectCore.getDefault().getIndentString();
		} catch (BadLocationException e) {
			// Fall through and allow the code that follows to handle this
			// exception
		}

		// If a location lookup threw, the offset reached so far is kept and the indent may still
		// be null.
		VariableInsertLocation insertLocation = new VariableInsertLocation(
				posOffset);
		insertLocation.setIndent(indent);
		return insertLocation;
	}
	
	/**
	 * Returns the definition ending last among those that are not implicit, not functions,
	 * not classified as <code>IVariableDefinition.VariableClassification.FILE_MEMBER</code>
	 * and whose variable node, if any, lies in the same source file.
	 * The second value of the Pair is always <code>false</code>.
	 */
	protected Pair<IDefinition, Boolean> findValidDefinition(List<IDefinition> members) {	
		int offset = -1;
		IDefinition validDefinition = null;
		for (IDefinition definition : members) {
			final IVariableDefinition variable = (IVariableDefinition) definition;
			if (variable.isImplicit() || variable instanceof IFunctionDefinition
					|| variable.getVariableClassification().equals(
							IVariableDefinition.VariableClassification.FILE_MEMBER)) {
				continue;
			}
			
			IVariableNode node = variable.getVariableNode();
			
			if (node != null) {
				// Variables whose node comes from a different source path than the definition are
				// skipped entirely.
				if (variable.getSourcePath().equals(node.getSourcePath())) {
					// Strict comparison keeps the earlier of two definitions with the same end
					// offset.
					if (offset < definition.getEnd()) {
						validDefinition = definition;
						offset = definition.getEnd();
					}
				}
				continue;
			}

			if (offset < definition.getEnd()) {
				validDefinition = definition;
				offset = definition.getEnd();
			}
		}

		return new Pair<IDefinition, Boolean>(validDefinition, false);
	}
}
