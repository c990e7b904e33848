package com.adobe.flexbuilder.codemodel.mxml;

import com.adobe.flash.compiler.filespecs.IFileSpecification;
import com.adobe.flash.compiler.mxml.MXMLTagData;
import com.adobe.flexbuilder.codemodel.internal.common.SourceText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the code model's offset information in an MXML file: the tag, and the attribute of it,
 * that an offset of the file's current text lies in. Comments are skipped.
 */
public class MXMLOffsetInformation
{
	private static final Pattern ATTRIBUTE = Pattern.compile("([\\w.:-]+)\\s*=\\s*(\"[^\"]*\"|'[^']*')"); //$NON-NLS-1$
	private static final Pattern TAG_NAME = Pattern.compile("</?([\\w.:-]+)"); //$NON-NLS-1$

	private MXMLTagData fTag;
	private AttributeData fAttribute;
	private boolean fInAttributeName;

	public MXMLOffsetInformation(int offset, IFileSpecification file)
	{
		String text = file == null || file.getPath() == null ? null : SourceText.current(file.getPath());
		if (text == null || offset < 0 || offset > text.length())
			return;
		String masked = SourceText.maskComments(text, true);
		int start = masked.lastIndexOf('<', Math.min(offset, masked.length() - 1));
		if (start < 0)
			return;
		int end = masked.indexOf('>', start);
		if (end < 0 || offset > end)
			return;
		Matcher name = TAG_NAME.matcher(masked);
		name.region(start, end);
		if (!name.lookingAt())
			return;
		boolean close = masked.charAt(start + 1) == '/';
		boolean empty = masked.charAt(end - 1) == '/';
		fTag = new MXMLTagData(name.group(1), start, empty ? end - 1 : end, close, empty);
		Matcher attribute = ATTRIBUTE.matcher(masked);
		attribute.region(name.end(), end);
		while (attribute.find())
		{
			if (offset >= attribute.start() && offset <= attribute.end())
			{
				fAttribute = new AttributeData(attribute.start(), attribute.end());
				fInAttributeName = offset <= attribute.start(1) + attribute.group(1).length();
				break;
			}
		}
	}

	/** Whether the offset lies in a tag (its name or attributes). */
	public boolean isInsideTag()
	{
		return fTag != null && !fTag.isCloseTag();
	}

	/** Whether the offset lies in a closing tag. */
	public boolean isInsideCloseTag()
	{
		return fTag != null && fTag.isCloseTag();
	}

	/** Whether the offset lies in the name of an attribute of a tag. */
	public boolean isInsideAttributeName()
	{
		return fAttribute != null && fInAttributeName;
	}

	/** The tag the offset lies in; null if none. */
	public MXMLTagData getTagData()
	{
		return fTag;
	}

	/** The attribute the offset lies in; null if none. */
	public AttributeData getTagAttributeData()
	{
		return fAttribute;
	}

	/** The span of an attribute: its name, '=' and value. */
	public static final class AttributeData
	{
		private final int fStart;
		private final int fEnd;

		AttributeData(int start, int end)
		{
			fStart = start;
			fEnd = end;
		}

		public int getStart()
		{
			return fStart;
		}

		/** The start of the attribute's name: the attribute's start. */
		public int getNameStart()
		{
			return fStart;
		}

		public int getEnd()
		{
			return fEnd;
		}
	}
}
