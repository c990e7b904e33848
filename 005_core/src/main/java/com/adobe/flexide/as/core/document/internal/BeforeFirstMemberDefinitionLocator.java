package com.adobe.flexide.as.core.document.internal;

import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.IFunctionDefinition;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.links.DefinitionLinkFactory;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.ASDefinitionLabelProvider;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.editorcore.document.BasicFlexDocument;

import org.eclipse.jface.text.BadLocationException;

/**
 * Returns an offset for the insertion of a member definition as the first child of the provided
 * class definition.
 */
public class BeforeFirstMemberDefinitionLocator extends FunctionLocationProcessor {

	/**
	 * The class is resolved again through this link on each request instead of keeping the
	 * definition itself.
	 */
	private IDefinitionLink fDefinitionLink;
	private String fSignature;

	public BeforeFirstMemberDefinitionLocator(ICompilerProject project, IClassDefinition cls) {
		synchronized(CMFactory.getLockObject())
		{
			fDefinitionLink = DefinitionLinkFactory.createLink(project, cls);
		}
		fSignature = cls.getBaseName();
		// Adds the argument signature only when the definition is also a function definition.
		if (cls instanceof IFunctionDefinition) {
			// get the function signature to help identify the definition later on
			fSignature = fSignature + ASDefinitionLabelProvider.getArgumentSignature(project, (IFunctionDefinition)cls);
		}
	}

	@Override
	public String getDescription() {
		return Messages.getString("BeforeFirstMemberDefinitionLocator.DESCRIPTION");
	}

	@Override
	public InsertLocation getInsertLocation(IASModel document,
			int referenceOffset) {

		int result = referenceOffset;

		IClassDefinition cls = null;
		synchronized(CMFactory.getLockObject())
		{
			// Resolved and read under the code-model lock; assumes the link still resolves to a
			// class.
			cls = (IClassDefinition)fDefinitionLink.resolveLink();

			result = getOffset(cls);
		}
		// move the offset to the start of the next line if only whitespace lies in between
		try {
			result = ((BasicFlexDocument)document).findStartOfNextLineIfAllWhitespaceBetween(result);
		} catch (BadLocationException e) {
			ASCorePlugin.log(e.getLocalizedMessage(),e);
		}
		
		return new InsertLocation(result);
	}

	protected int getOffset(IClassDefinition cls)
	{
		// Start of the class's contained scope node; subclasses can override this to choose
		// another anchor.
		return cls.getContainedScope().getScopeNode().getStart();
	}
}
