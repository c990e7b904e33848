package com.adobe.flexide.editorcore.codetemplates;

import com.adobe.flexide.editorcore.Messages;

import org.eclipse.jface.text.templates.SimpleTemplateVariableResolver;
import org.eclipse.jface.text.templates.TemplateContext;

/**
 * The variables any code template may use, whatever its context type.
 */
public class GlobalCodeTemplateVariables
{
	private GlobalCodeTemplateVariables()
	{
	}

	/**
	 * ${cursor}: inserts nothing and marks where the caret goes once the template is inserted.
	 */
	public static class Cursor extends SimpleTemplateVariableResolver
	{
		public static final String NAME = "cursor"; //$NON-NLS-1$

		public Cursor()
		{
			super(NAME, Messages.getString("GlobalCodeTemplateVariables.CursorDescription")); //$NON-NLS-1$
			setEvaluationString(""); //$NON-NLS-1$
		}

		/**
		 * The cursor has a single, empty value, so it is never offered for editing.
		 */
		@Override
		protected boolean isUnambiguous(TemplateContext context)
		{
			return true;
		}
	}
}
