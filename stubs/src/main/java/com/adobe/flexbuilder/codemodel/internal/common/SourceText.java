package com.adobe.flexbuilder.codemodel.internal.common;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.IDocument;

/**
 * Part of the stand-in code model (see CMFactory): reads ActionScript and MXML source files and finds
 * the class declaration in them. Not the compiler: it only looks for the few declarations the code
 * model's answers need.
 */
public final class SourceText
{
	private SourceText()
	{
	}

	/** The file's text; null if it cannot be read. */
	public static String read(String path)
	{
		try
		{
			return Files.readString(Path.of(path), StandardCharsets.UTF_8);
		}
		catch (IOException | RuntimeException e)
		{
			return null;
		}
	}

	/**
	 * The current text of the file at that absolute path: that of its open document registered with
	 * the code model (see CMRegistrar) if it has one, else the file's; null if neither can be had.
	 */
	public static String current(String path)
	{
		IDocumentSpecification document = CMFactory.getCodeChangeProxy().getDocumentForPath(new org.eclipse.core.runtime.Path(path));
		if (document instanceof IDocument)
			return ((IDocument) document).get();
		return read(path);
	}

	/**
	 * The text with every comment (ActionScript /* *&#47; and // comments, or XML &lt;!-- --&gt;
	 * comments in MXML) replaced by spaces, so that offsets stay those of the text. String literals
	 * of ActionScript are kept but skipped, so comment marks inside them stay.
	 */
	public static String maskComments(String text, boolean mxml)
	{
		StringBuilder masked = new StringBuilder(text);
		int i = 0;
		while (i < text.length())
		{
			int end;
			if (mxml)
			{
				if (!text.startsWith("<!--", i)) //$NON-NLS-1$
				{
					i++;
					continue;
				}
				end = text.indexOf("-->", i + 4); //$NON-NLS-1$
				end = end < 0 ? text.length() : end + 3;
			}
			else
			{
				char c = text.charAt(i);
				if (c == '"' || c == '\'')
				{
					i = skipString(text, i);
					continue;
				}
				if (text.startsWith("//", i)) //$NON-NLS-1$
				{
					end = text.indexOf('\n', i);
					end = end < 0 ? text.length() : end;
				}
				else if (text.startsWith("/*", i)) //$NON-NLS-1$
				{
					end = text.indexOf("*/", i + 2); //$NON-NLS-1$
					end = end < 0 ? text.length() : end + 2;
				}
				else
				{
					i++;
					continue;
				}
			}
			for (int j = i; j < end; j++)
			{
				if (!Character.isWhitespace(text.charAt(j)))
					masked.setCharAt(j, ' ');
			}
			i = end;
		}
		return masked.toString();
	}

	private static int skipString(String text, int start)
	{
		char quote = text.charAt(start);
		int i = start + 1;
		while (i < text.length() && text.charAt(i) != quote && text.charAt(i) != '\n')
		{
			i += text.charAt(i) == '\\' ? 2 : 1;
		}
		return Math.min(i + 1, text.length());
	}

	/**
	 * The declaration of the class of that (unqualified) name in ActionScript text whose comments are
	 * masked: group 1 is the name of the class it extends, if any. Null if the text declares no such
	 * class.
	 */
	public static Matcher findClassDeclaration(String maskedText, String className)
	{
		Matcher m = Pattern.compile("\\bclass\\s+" + Pattern.quote(className) //$NON-NLS-1$
				+ "(?:\\s+extends\\s+([\\w.$]+))?[\\s{]").matcher(maskedText); //$NON-NLS-1$
		return m.find() ? m : null;
	}

	/**
	 * The root element's start in MXML text whose comments are masked: group 1 is its prefix (without
	 * the colon; null if none), group 2 its local name. Null if there is no element.
	 */
	public static Matcher findRootElement(String maskedText)
	{
		Matcher m = Pattern.compile("<(?![?!])(?:([\\w.-]+):)?([\\w.-]+)").matcher(maskedText); //$NON-NLS-1$
		return m.find() ? m : null;
	}

	/** The part of a qualified name after its last dot. */
	public static String simpleName(String qualifiedName)
	{
		return qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1);
	}

	/** The part of a qualified name before its last dot; "" for the top-level package. */
	public static String packageName(String qualifiedName)
	{
		int dot = qualifiedName.lastIndexOf('.');
		return dot < 0 ? "" : qualifiedName.substring(0, dot); //$NON-NLS-1$
	}
}
