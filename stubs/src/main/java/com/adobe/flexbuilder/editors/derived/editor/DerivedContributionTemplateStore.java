package com.adobe.flexbuilder.editors.derived.editor;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.ui.editors.text.templates.ContributionTemplateStore;

/**
 * Stand-in for the derived editors' template store: a ContributionTemplateStore (templates contributed
 * through org.eclipse.ui.editors.templates, with the user's changes kept in the preference store under
 * the key) of a plug-in's code templates.
 */
public class DerivedContributionTemplateStore extends ContributionTemplateStore
{
	public DerivedContributionTemplateStore(ContextTypeRegistry registry, IPreferenceStore store, String key)
	{
		super(registry, store, key);
	}
}
