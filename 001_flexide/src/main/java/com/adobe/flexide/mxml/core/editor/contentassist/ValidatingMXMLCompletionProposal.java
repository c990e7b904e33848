package com.adobe.flexide.mxml.core.editor.contentassist;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;

import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexide.editorcore.matching.IFlexNameMatcher;

/**
 * An MXML proposal for when potential matches are not shown: a proposal that would match only
 * potentially (on its local name, with another prefix) does not match and is dropped, while the
 * list is made and as the user types on.
 */
public class ValidatingMXMLCompletionProposal extends MXMLCompletionProposal
{
	public ValidatingMXMLCompletionProposal(MXMLVersion version, String displayString, String replacementString,
			HintClassification classification, HintType type)
	{
		super(version, displayString, replacementString, classification, type);
	}
	
	@Override
	public boolean matches(IFlexNameMatcher matcher)
	{
		return super.matches(matcher) && !isPotentialMatch();
	}
	
	@Override
	public boolean validate(IDocument document, int offset, DocumentEvent event)
	{
		return super.validate(document, offset, event) && !isPotentialMatch();
	}
}
