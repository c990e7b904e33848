/*
 * Renames style, event and effect definitions declared in metadata. The dialog title is chosen by
 * the definition's kind, and every search covers the whole workspace.
 */
package com.adobe.flexide.refactoring.core;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.IEffectDefinition;
import com.adobe.flash.compiler.definitions.IEventDefinition;
import com.adobe.flash.compiler.definitions.IStyleDefinition;
import com.adobe.flexbuilder.codemodel.search.SearchScope;

public class MetaTagRenameProcessor extends ASRenameProcessor
{
	public String getProcessorName()
	{
		IDefinition definition = getDefinition();
		
		if (definition instanceof IStyleDefinition)
			return Messages.getString("MetaTagRenameProcessor.RenameStyle"); //$NON-NLS-1$
		
		else if (definition instanceof IEventDefinition)
			return Messages.getString("MetaTagRenameProcessor.RenameEvent"); //$NON-NLS-1$

		else if (definition instanceof IEffectDefinition)
			return Messages.getString("MetaTagRenameProcessor.RenameEffect"); //$NON-NLS-1$
		
		// Definitions of any other kind get an empty title.
		return ""; //$NON-NLS-1$
	}
	
	@Override
	protected SearchScope determineScope(IDefinition definition)
	{
		// Scope ignores the definition; the workspace scope is built around the file being
		// refactored.
		return SearchScope.createWorkspaceScope(getFilePath());
	}
	
}
