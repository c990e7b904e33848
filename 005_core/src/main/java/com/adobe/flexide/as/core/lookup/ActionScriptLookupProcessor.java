/*
 * Turns an offset in an ActionScript document into the definition found there, either as an
 * ASDefinition snapshot carrying the reference span or as a bare definition link. Each lookup
 * nudges the offset with adjustWhiteSpace, builds offset information and takes its definition, all
 * under the code-model lock. The two-document forms resolve against another model's base file node
 * and project. The IFile forms get a model for the file, delegate to the single-document forms and
 * close the model in finally.
 */
package com.adobe.flexide.as.core.lookup;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.tree.as.IExpressionNode;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.links.DefinitionLinkFactory;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import com.adobe.flexbuilder.codemodel.tree.OffsetInformationFactory;
import com.adobe.flexide.as.core.document.ASModelProvider;
import com.adobe.flexide.as.core.document.IASModel;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;

public class ActionScriptLookupProcessor implements ILookupProcessor { 

	/**
	 * Returns null when there is no offset information or no definition at the offset; the
	 * containing node, cast to an expression, supplies the reference span.
	 */
	public ASDefinition getDefinition(IASModel document, int offset) {
		synchronized (CMFactory.getLockObject()) {
			IProject ioProject = CMFactory.getManager().getProjectForDocument(document);

			offset = adjustWhiteSpace(document, offset);

			ASOffsetInformation offsetinformation =
					OffsetInformationFactory.createASOffsetInformation(ioProject, document.getLocation().toOSString(), offset);
			if (offsetinformation != null) {
				final IDefinition definition = offsetinformation.getDefinition();
				if (definition !=  null) {
					final ASDefinition asdef = new ASDefinition(definition, ioProject.getCompilerProject());
					asdef.setReferenceInformation((IExpressionNode) offsetinformation.getContainingNode());
					return asdef;
				}
			}

			return null;
		}
	}

	/**
	 * Resolves the offset in document against inputOutputRowDocument's base file node, and builds
	 * the snapshot with that model's compiler project.
	 */
	public ASDefinition getDefinition(IASModel inputOutputRowDocument, IASModel document, int offset) {
		synchronized (CMFactory.getLockObject()) {
			offset = adjustWhiteSpace(document, offset);

			ASOffsetInformation offsetinformation =
					OffsetInformationFactory.createASOffsetInformation(inputOutputRowDocument.getBaseFileNode(),
					document.getLocation().toOSString(), offset);
			if (offsetinformation != null) {
				final IDefinition definition = offsetinformation.getDefinition();
				if (definition != null) {
					// The project is looked up only after a definition is found, unlike the
					// single-document form.
					final IProject ioProject = CMFactory.getManager().getProjectForDocument(inputOutputRowDocument);
					final ASDefinition asdef = new ASDefinition(definition, ioProject.getCompilerProject());
					asdef.setReferenceInformation((IExpressionNode)offsetinformation.getContainingNode());
					return asdef;
				}
			}

			return null;
		}
	}

	/**
	 * The model is closed in finally, whether the lookup returns a value, returns null or throws.
	 */
	public ASDefinition getDefinition(IFile file, int offset) {
		IASModel document = null;	 
		try { 
			document = ASModelProvider.getProvider().getModel(file);
			if (document == null) {
				return null;
			}

            return getDefinition(document, offset);
			
		} finally { 
			if (document != null) {
				document.close();
			}
		}
	}

	/**
	 * Same lookup as getDefinition but returns only a link, without a reference span.
	 */
	public IDefinitionLink getDefinitionLink(IASModel document, int offset) {
		synchronized (CMFactory.getLockObject()) {
			IProject ioProject = CMFactory.getManager().getProjectForDocument(document);

			offset = adjustWhiteSpace(document, offset);

			ASOffsetInformation offsetinformation =
					OffsetInformationFactory.createASOffsetInformation(ioProject, document.getLocation().toOSString(), offset);
			if (offsetinformation != null) {
				final IDefinition definition = offsetinformation.getDefinition();
				if (definition !=  null) {
					return (DefinitionLinkFactory.createLink(ioProject, definition));
				}
			}

			return null;
		}
	}


	public IDefinitionLink getDefinitionLink(IASModel inputOutputRowDocument, IASModel document, int offset) {
		synchronized (CMFactory.getLockObject()) {
			
			offset = adjustWhiteSpace(document, offset);

			ASOffsetInformation offsetinformation =
					OffsetInformationFactory.createASOffsetInformation(inputOutputRowDocument.getBaseFileNode(),
					document.getLocation().toOSString(), offset);
			if (offsetinformation != null) {
				final IDefinition definition = offsetinformation.getDefinition();
				if (definition != null) {
					// As in the two-document getDefinition, the link is built with
					// inputOutputRowDocument's project.
					return (DefinitionLinkFactory.createLink(inputOutputRowDocument.getProject(), definition));
				}
			}

			return null;
		}
	}
	
	/**
	 * Closes the model in finally, as the IFile form of getDefinition does.
	 */
	public IDefinitionLink getDefinitionLink(IFile file, int offset) {
		IASModel document = null;	 
		try { 
			document = ASModelProvider.getProvider().getModel(file);
			if (document == null) { 
				return null;
			}
			return getDefinitionLink(document,offset);
		} finally { 
			if (document!= null ) {
				document.close();
			}
		}
	}


	/**
	 * For example, if 'f' of foo sits at offset 10, the lookup uses 11, which is inside the
	 * identifier. An offset outside the document raises BadLocationException and is returned
	 * unchanged.
	 */
	private int adjustWhiteSpace(IASModel document, int offset) {
		// step past the character at the offset when it is part of an identifier
		try { 
			if (CMFactory.getASIdentifierAnalyzer().isValidIdentifierPart(document.getChar(offset)) ) {
				offset = offset + 1;
			}
		} catch (BadLocationException e) { 
			// do nothing
		} 
		return offset;
	}
}
