/*
 * Resolves the variables of a template buffer through the base class, then deletes each line
 * holding only whitespace where an empty variable sits whose resolver allows its line to go. The
 * ${cursor} offset is moved back by the length of the lines deleted before it and kept in
 * fCursorPosition, which getCursorPosition reads after resolve; subclasses supply the resolvers
 * through createResolver.
 */
package com.adobe.flexide.editorcore.filetemplates;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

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
	/**
	 * Set by each resolve; null when the template had no ${cursor}.
	 */
	private Position fCursorPosition;

	public FileTemplateContextType(String id)
	{
		super(id);
	}

	/**
	 * Resolvers made here never remove their line.
	 */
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
			// If several ${cursor} variables have offsets, the last one in the array wins.
			if (GlobalTemplateVariables.Cursor.NAME.equals(variable.getType()) && variable.getOffsets().length > 0)
			{
				cursor = variable.getOffsets()[0];
			}
		}
		List<Integer> lineOffsets = new ArrayList<Integer>();
		for (TemplateVariable variable : variables)
		{
			// A variable used several times adds each of its offsets.
			if (variable.getLength() == 0 && ignoresEmptyLine(variable.getType()))
			{
				for (int offset : variable.getOffsets())
				{
					lineOffsets.add(offset);
				}
			}
		}
		Collections.sort(lineOffsets);
		// Starts past the end so the first offset, even one at the very end of the text, is always
		// checked.
		int lastStart = text.length() + 1;
		// Lines are dropped from the end, so the offsets of the earlier variables stay right.
		for (int j = lineOffsets.size() - 1; j >= 0; j--)
		{
			int offset = lineOffsets.get(j);
			if (offset >= lastStart)
			{
				continue;
			}
			int start = text.lastIndexOf("\n", offset - 1) + 1; //$NON-NLS-1$
			int end = text.indexOf("\n", offset); //$NON-NLS-1$
			// E.g. "a\n\nb" with an empty variable at 2: start 2, end 3, the lone "\n" is deleted
			// giving "a\nb", and a cursor at 3 moves to 2.
			end = end < 0 ? text.length() : end + 1;
			if (text.substring(start, end).trim().length() == 0)
			{
				text.delete(start, end);
				lastStart = start;
				if (cursor >= end)
				{
					removedBeforeCursor += end - start;
				}
			}
		}
		fCursorPosition = cursor < 0 ? null : new Position(cursor - removedBeforeCursor, 0);
		buffer.setContent(text.toString(), variables);
	}

	/**
	 * The first resolver of the type decides; no resolver, or one that is not a
	 * FileTemplateVariableResolver, keeps the line.
	 */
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
