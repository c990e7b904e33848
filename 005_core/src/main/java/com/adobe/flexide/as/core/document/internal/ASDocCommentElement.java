/*
 * Builds the text of an ASDoc comment block to insert above an ActionScript declaration. The node
 * stored by setTargetElement decides which builder generate uses: one for methods, one for classes
 * or interfaces, one for variables, and a plain block when the node is anything else or unset.
 * Each builder indents the block to the column of the line where the target starts, or of the
 * insertion line for the plain block. Each ends its lines with the delimiter of the insertion line
 * and adds a trailing delimiter when that line already holds text. If setTargetElement is not
 * called before generate, only the plain block results.
 */
package com.adobe.flexide.as.core.document.internal;

import com.adobe.flash.compiler.definitions.IFunctionDefinition;
import com.adobe.flash.compiler.definitions.ITypeDefinition;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flash.compiler.tree.as.IClassNode;
import com.adobe.flash.compiler.tree.as.IFunctionNode;
import com.adobe.flash.compiler.tree.as.IInterfaceNode;
import com.adobe.flash.compiler.tree.as.IParameterNode;
import com.adobe.flash.compiler.tree.as.IVariableNode;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexide.as.core.code.internal.AbstractElement;
import com.adobe.flexide.as.core.document.IASDocCommentElement;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.editorcore.WhitespaceUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

public class ASDocCommentElement extends AbstractElement implements
		IASDocCommentElement {

	/**
	 * Declaration the comment is generated for; null selects the plain block.
	 */
	private IASNode fTargetNode;

	@Override
	public void setTargetElement(IASNode node) {
		fTargetNode = node;
	}

	@Override
	public String generate(IFlexDocument document, InsertLocation location) {
		// The builders read compiler tree and definition data, so generation holds the code
		// model's shared lock for its whole duration.
		synchronized (CMFactory.getLockObject()) {
			if(fTargetNode != null && fTargetNode instanceof IFunctionNode) {
				return generateMethodComment(document, location.getOffset(), (IFunctionNode) fTargetNode, fTargetNode);
			}
			else if(fTargetNode != null && (fTargetNode instanceof IClassNode || fTargetNode instanceof IInterfaceNode)) {
				return generateClassOrInterfaceComment(document, location.getOffset(), fTargetNode);
			} 
			else if(fTargetNode != null && fTargetNode instanceof IVariableNode) {
				return generateVariableComment(document, location.getOffset(), fTargetNode);
			}
			else {
				return generateDummyComment(document, location.getOffset());
			}
		}
	}

	private String generateVariableComment(IFlexDocument document, int offset, IASNode type) {	
		try {
			// Indentation comes from the start column of the line holding the variable, not from
			// the insertion offset, so the block lines up with the declaration.
			int lineCol = document.getStartColumnForLineAtOffset(type.getStart());
			String lineWhitespace = WhitespaceUtility.convertColumnToWhitespace(lineCol);
			String newline = getNewline(document, offset);
			
			StringBuilder retVal = new StringBuilder();
			// Generate the start comment line
			retVal.append(lineWhitespace + "/**" + newline);
			// Generate the description comment line
			retVal.append(lineWhitespace + " * ");
			retVal.append(newline);
			// Generate the end comment line
			retVal.append(lineWhitespace + " */");
			
			handleNewlineForEnd(document, offset, newline, retVal);
			return retVal.toString();
		} catch (BadLocationException e) {
			// A bad offset yields an empty string here, while the other builders yield null.
			return "";
		}
	}
	
	private String generateClassOrInterfaceComment(IFlexDocument document,
			int offset, IASNode type) {
		
		try {
			int lineCol = document.getStartColumnForLineAtOffset(type.getStart());
			String lineWhitespace = WhitespaceUtility.convertColumnToWhitespace(lineCol);
			String newline = getNewline(document, offset);
			
			StringBuilder retVal = new StringBuilder();
			// Generate the start comment line
			retVal.append(lineWhitespace + "/**" + newline);
			// Generate the description comment line
			retVal.append(lineWhitespace + " * ");
			retVal.append(newline);
			// Class and interface blocks also carry an @author tag filled from the user.name
			// system property, followed by an empty star line.
			retVal.append(lineWhitespace + " * @author " + System.getProperty("user.name") + newline);
			retVal.append(lineWhitespace + " * " + newline);
			// Generate the end comment line
			retVal.append(lineWhitespace + " */");
			
			handleNewlineForEnd(document, offset, newline, retVal);
			return retVal.toString();
		} catch (BadLocationException e) {
			return null;
		}
	}

	private String generateMethodComment(IFlexDocument document, int offset,
			IFunctionNode function, IASNode functionNode) {
		IParameterNode[] arguments = function.getParameterNodes();
		
		IFunctionDefinition functionDefinition = function.getDefinition();
		ICompilerProject cmpProject = CMFactory.getManager().getCompilerProjectForDefinition(functionDefinition);
		// The return type is resolved against the project that owns the function's definition;
		// when it cannot be resolved, the declared return type text is used instead.
		ITypeDefinition returnType = functionDefinition.resolveReturnType(cmpProject);
		 
		String returnTypeString = null;
		// Constructors keep returnTypeString null, so they never get an @return tag.
		if(!function.isConstructor()) {
			returnTypeString = returnType != null ? returnType.getBaseName() : function.getReturnType();			
		}
		
		try {
			int lineCol = document.getStartColumnForLineAtOffset(functionNode.getStart());
			String lineWhitespace = WhitespaceUtility.convertColumnToWhitespace(lineCol);
			String newline = getNewline(document, offset);
			
			StringBuilder retVal = new StringBuilder(lineWhitespace + "/**" + newline);
			retVal.append(lineWhitespace + " * ");
			retVal.append(newline);
			
			// One @param line per declared parameter, in declaration order; e.g. function f(a:int,
			// b:String):Boolean yields @param a, @param b and then @return.
			for(int i = 0;i < arguments.length; i++) {
				retVal.append(lineWhitespace + " * @param " + arguments[i].getName() + newline);	
			}
			
			// @return is skipped for void and when no return type text is known.
			if(returnTypeString != null && !returnTypeString.equals("void")) {
				retVal.append(lineWhitespace + " * @return " + newline);	
			}
			
			retVal.append(lineWhitespace + " * ");
			retVal.append(newline);
			retVal.append(lineWhitespace + " */");
			
			handleNewlineForEnd(document, offset, newline, retVal);
			return retVal.toString();
		} catch (BadLocationException e) {
			return null;
		}
	}

	private String generateDummyComment(IFlexDocument document, int offset) {
		try {
			// With no target, indentation follows the line containing the insertion offset itself.
			int lineCol = document.getStartColumnForLineAtOffset(offset);
			String lineWhitespace = WhitespaceUtility.convertColumnToWhitespace(lineCol);
			String newline = getNewline(document, offset);
			
			StringBuilder retVal = new StringBuilder();
			// Generate the start comment line
			retVal.append(lineWhitespace + "/**" + newline);
			// Generate the description comment line
			retVal.append(lineWhitespace + " * ");
			retVal.append(newline);
			// Generate the end comment line
			retVal.append(lineWhitespace + " */");
			
			handleNewlineForEnd(document, offset, newline, retVal);
			return retVal.toString();
		} catch (BadLocationException e) {
			return null;
		}
	}

	private void handleNewlineForEnd(IDocument document, int offset,
			String delim, StringBuilder buffer) throws BadLocationException {
		IRegion region = document.getLineInformationOfOffset(offset);
		String text = document.get(region.getOffset(), region.getLength());
		if (text.trim().length() > 0) {
			buffer.append(delim);
		}
	}
	
	/**
	 * Uses the delimiter of the line at the offset, falling back to the line.separator property
	 * and then to a bare line feed when that line has none, such as the document's last line.
	 */
	private String getNewline(IFlexDocument document, int offset) throws BadLocationException{
		String newline = document.getLineDelimiter(document.getLineOfOffset(offset));
		if(newline == null) {
			newline = System.getProperty("line.separator", "\n");
		}
		
		return newline;
	}
}
