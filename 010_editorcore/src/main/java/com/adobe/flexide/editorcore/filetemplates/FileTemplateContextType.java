package com.adobe.flexide.editorcore.filetemplates;

import java.util.Iterator;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.templates.GlobalTemplateVariables;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateVariable;
import org.eclipse.jface.text.templates.TemplateVariableResolver;

/**
 * The context type of new-file templates. Resolving a template drops the lines of variables that may
 * ignore their line and resolved empty, and keeps where ${cursor} stood.
 */
public abstract class FileTemplateContextType extends TemplateContextType
{
	private Position fCursorPosition;

	public FileTemplateContextType(String id)
	{
		super(id);
	}

	protected FileTemplateVariableResolver createResolver(String type)
	{
		return createResolver(type, false);
	}

	protected abstract FileTemplateVariableResolver createResolver(String type, boolean ignoreLineIfVariableEmpty);

	/**
	 * @return where ${cursor} stood in the text of the template resolved last, or null.
	 */
	public Position getCursorPosition()
	{
		return fCursorPosition;
	}

	@Override
	public void resolve(TemplateBuffer buffer, TemplateContext context) throws BadLocationException
	{
		super.resolve(buffer, context);
		StringBuilder text = new StringBuilder(buffer.getString());
		int cursor = -1;
		int removedBeforeCursor = 0;
		TemplateVariable[] variables = buffer.getVariables();
		for (TemplateVariable variable : variables)
		{
			if (GlobalTemplateVariables.Cursor.NAME.equals(variable.getType()) && variable.getOffsets().length > 0)
			{
				cursor = variable.getOffsets()[0];
			}
		}
		// Lines are dropped from the end, so the offsets of the earlier variables stay right.
		for (int i = variables.length - 1; i >= 0; i--)
		{
			TemplateVariable variable = variables[i];
			if (variable.getLength() == 0 && ignoresEmptyLine(variable.getType()))
			{
				int[] offsets = variable.getOffsets();
				for (int j = offsets.length - 1; j >= 0; j--)
				{
					int start = text.lastIndexOf("\n", offsets[j] - 1) + 1; //$NON-NLS-1$
					int end = text.indexOf("\n", offsets[j]); //$NON-NLS-1$
					end = end < 0 ? text.length() : end + 1;
					if (text.substring(start, end).trim().length() == 0)
					{
						text.delete(start, end);
						if (cursor >= end)
						{
							removedBeforeCursor += end - start;
						}
					}
				}
			}
		}
		fCursorPosition = cursor < 0 ? null : new Position(cursor - removedBeforeCursor, 0);
		buffer.setContent(text.toString(), variables);
	}

	private boolean ignoresEmptyLine(String type)
	{
		for (Iterator<TemplateVariableResolver> it = resolvers(); it.hasNext();)
		{
			TemplateVariableResolver resolver = it.next();
			if (resolver.getType().equals(type))
			{
				return resolver instanceof FileTemplateVariableResolver
						&& ((FileTemplateVariableResolver) resolver).isIgnoreLineIfVariableEmpty();
			}
		}
		return false;
	}
}
