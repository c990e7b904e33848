package com.adobe.flash.compiler.mxml;

import com.adobe.flash.compiler.common.MutablePrefixMap;
import com.adobe.flash.compiler.common.PrefixMap;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the ActionScript compiler's MXML data: the units of an MXML text in file order, read from
 * the text by a small tolerant XML scanner. Units are tags (MXMLTagData: open, empty, end), text
 * (MXMLTextData: text, whitespace, CDATA sections, comments) and processing instructions or declarations
 * (MXMLInstructionData). Unfinished text (a tag cut off by the next "&lt;" or the end, a value without its
 * closing quote, an unclosed comment or CDATA section) still gives units. Each open tag is linked with the
 * end tag of the same name that closes it, and each unit with the open tag it stands in.
 */
public class MXMLData
{
	private final String fText;
	private String fPath;
	private final List<MXMLUnitData> fUnits = new ArrayList<MXMLUnitData>();
	private MXMLDialect fDialect;
	private MXMLTagData fRootTag;

	/** Reads the whole text of the reader (which it does not close) and parses it. */
	public MXMLData(Reader reader, String path)
	{
		this(readAll(reader), path);
	}

	/** Parses the text of the file at that path. */
	public MXMLData(String text, String path)
	{
		fText = text == null ? "" : text; //$NON-NLS-1$
		fPath = path;
		MXMLDialect dialect = fText.contains(MXMLDialect.MXML_2006.getLanguageNamespace())
				&& !fText.contains(MXMLDialect.MXML_2009.getLanguageNamespace()) ? MXMLDialect.MXML_2006 : MXMLDialect.MXML_2009;
		new Scanner(fText, dialect).scan();
		link();
		fDialect = MXMLDialect.getMXMLDialect(getRootTagPrefixMap());
	}

	private static String readAll(Reader reader)
	{
		StringBuilder text = new StringBuilder();
		char[] buffer = new char[8192];
		try
		{
			int count;
			while ((count = reader.read(buffer)) > 0)
				text.append(buffer, 0, count);
		}
		catch (IOException e)
		{
			// what was read is parsed
		}
		return text.toString();
	}

	/** The parsed text. */
	public String getText()
	{
		return fText;
	}

	public String getPath()
	{
		return fPath;
	}

	public void setPath(String path)
	{
		fPath = path;
	}

	/** The units in file order. */
	public MXMLUnitData[] getUnits()
	{
		return fUnits.toArray(new MXMLUnitData[fUnits.size()]);
	}

	public Iterator<MXMLUnitData> getUnitIterator()
	{
		return Arrays.asList(getUnits()).iterator();
	}

	public int getNumUnits()
	{
		return fUnits.size();
	}

	/** The unit at that index; null when out of range. */
	public MXMLUnitData getUnit(int i)
	{
		return i < 0 || i >= fUnits.size() ? null : fUnits.get(i);
	}

	/** The first open (or empty) tag at the top level; null if none. */
	public MXMLTagData getRootTag()
	{
		return fRootTag;
	}

	/** The prefixes the root tag's xmlns attributes declare; null if there is no root tag. */
	public PrefixMap getRootTagPrefixMap()
	{
		return fRootTag == null ? null : fRootTag.getPrefixMap();
	}

	/** The prefixes all xmlns attributes of the document declare (the root tag's first). */
	public PrefixMap getDocumentPrefixMap()
	{
		MutablePrefixMap map = new MutablePrefixMap();
		for (MXMLUnitData unit : fUnits)
		{
			if (unit instanceof MXMLTagData && ((MXMLTagData)unit).isOpenTag())
			{
				PrefixMap tagMap = ((MXMLTagData)unit).getPrefixMap();
				for (String prefix : tagMap.getAllPrefixes())
				{
					if (!map.containsPrefix(prefix))
						map.add(prefix, tagMap.getNamespaceForPrefix(prefix));
				}
			}
		}
		return map;
	}

	/** The dialect of the language namespace the root tag declares; null if it declares none. */
	public MXMLDialect getMXMLDialect()
	{
		return fDialect;
	}

	/** Sets the dialect anew from the prefixes (after the document's declarations changed). */
	public void updateMXMLVersion(PrefixMap prefixMap)
	{
		fDialect = MXMLDialect.getMXMLDialect(prefixMap);
	}

	/** The unit whose start is at or before the offset and whose end is after it; null if none. */
	public MXMLUnitData findUnitContainingOffset(int offset)
	{
		for (MXMLUnitData unit : fUnits)
		{
			if (unit.getStart() <= offset && offset < unit.getEnd())
				return unit;
		}
		return null;
	}

	/** The tag (open, empty or end) whose text contains the offset: from after "&lt;" to its end; null if none. */
	public MXMLTagData findTagContainingOffset(int offset)
	{
		for (MXMLUnitData unit : fUnits)
		{
			if (unit instanceof MXMLTagData && unit.getStart() < offset && offset < unit.getEnd())
				return (MXMLTagData)unit;
			if (unit instanceof MXMLTagData && unit.getStart() < offset && offset == unit.getEnd() && !((MXMLTagData)unit).hasExplicitCloseTag())
				return (MXMLTagData)unit;
		}
		return null;
	}

	/**
	 * The tag whose text contains the offset (see findTagContainingOffset), or else the innermost open tag
	 * the offset stands in (between its end and its end tag); null if none.
	 */
	public MXMLTagData findTagOrSurroundingTagContainingOffset(int offset)
	{
		MXMLTagData tag = findTagContainingOffset(offset);
		if (tag != null)
			return tag;
		MXMLTagData result = null;
		for (MXMLUnitData unit : fUnits)
		{
			if (unit.getStart() >= offset)
				break;
			if (unit instanceof MXMLTagData && ((MXMLTagData)unit).isOpenAndNotEmptyTag() && unit.getEnd() <= offset)
			{
				MXMLTagData end = ((MXMLTagData)unit).findMatchingEndTag();
				if (end == null || end.getStart() >= offset)
					result = (MXMLTagData)unit;
			}
		}
		return result;
	}

	/** Links the units: indices, matching tags, parent tags, the root tag. */
	private void link()
	{
		List<MXMLTagData> open = new ArrayList<MXMLTagData>();
		for (int i = 0; i < fUnits.size(); i++)
		{
			MXMLUnitData unit = fUnits.get(i);
			unit.fParent = this;
			unit.fIndex = i;
			MXMLTagData top = open.isEmpty() ? null : open.get(open.size() - 1);
			unit.fParentTag = top;
			if (!(unit instanceof MXMLTagData))
				continue;
			MXMLTagData tag = (MXMLTagData)unit;
			if (tag.isCloseTag())
			{
				for (int j = open.size() - 1; j >= 0; j--)
				{
					if (open.get(j).getRawName().equals(tag.getRawName()))
					{
						MXMLTagData start = open.get(j);
						start.fMatch = tag;
						tag.fMatch = start;
						tag.fParentTag = start.fParentTag;
						while (open.size() > j)
							open.remove(open.size() - 1);
						break;
					}
				}
			}
			else
			{
				if (fRootTag == null && top == null)
					fRootTag = tag;
				if (!tag.isEmptyTag())
					open.add(tag);
			}
		}
	}

	/** The XML scanner. */
	private final class Scanner
	{
		private final String fT;
		private final int fN;
		private final MXMLDialect fD;
		private int fPos;

		Scanner(String text, MXMLDialect dialect)
		{
			fT = text;
			fN = text.length();
			fD = dialect;
		}

		void scan()
		{
			while (fPos < fN)
			{
				int start = fPos;
				if (fT.startsWith("<!--", fPos)) //$NON-NLS-1$
					fUnits.add(marked(start, 4, "-->", IMXMLTextData.TextType.COMMENT)); //$NON-NLS-1$
				else if (fT.startsWith("<![CDATA[", fPos)) //$NON-NLS-1$
					fUnits.add(marked(start, 9, "]]>", IMXMLTextData.TextType.CDATA)); //$NON-NLS-1$
				else if (fT.startsWith("<?", fPos)) //$NON-NLS-1$
					fUnits.add(instruction(start, "?>")); //$NON-NLS-1$
				else if (fT.startsWith("<!", fPos)) //$NON-NLS-1$
					fUnits.add(instruction(start, ">")); //$NON-NLS-1$
				else if (fT.charAt(fPos) == '<')
					fUnits.add(tag(start));
				else
				{
					int end = fT.indexOf('<', fPos);
					if (end < 0)
						end = fN;
					String text = fT.substring(start, end);
					IMXMLTextData.TextType type = text.trim().isEmpty() ? IMXMLTextData.TextType.WHITESPACE : IMXMLTextData.TextType.TEXT;
					fUnits.add(new MXMLTextData(type, start, end, start, end, text));
					fPos = end;
				}
			}
		}

		private MXMLTextData marked(int start, int open, String close, IMXMLTextData.TextType type)
		{
			int contentsStart = start + open;
			int contentsEnd = fT.indexOf(close, contentsStart);
			int end;
			if (contentsEnd < 0)
			{
				contentsEnd = fN;
				end = fN;
			}
			else
				end = contentsEnd + close.length();
			fPos = end;
			return new MXMLTextData(type, start, end, contentsStart, contentsEnd, fT.substring(contentsStart, contentsEnd));
		}

		private MXMLInstructionData instruction(int start, String close)
		{
			int end = fT.indexOf(close, start + 2);
			end = end < 0 ? fN : end + close.length();
			fPos = end;
			return new MXMLInstructionData(start, end, fT.substring(start, end));
		}

		private boolean isNameChar(char c)
		{
			return !Character.isWhitespace(c) && c != '<' && c != '>' && c != '/' && c != '=' && c != '"' && c != '\'';
		}

		private MXMLTagData tag(int start)
		{
			boolean close = start + 1 < fN && fT.charAt(start + 1) == '/';
			int p = start + (close ? 2 : 1);
			int nameStart = p;
			while (p < fN && isNameChar(fT.charAt(p)))
				p++;
			MXMLTagData tag = new MXMLTagData(fT.substring(nameStart, p), start, close, fD);
			while (true)
			{
				while (p < fN && Character.isWhitespace(fT.charAt(p)))
					p++;
				if (p >= fN || fT.charAt(p) == '<')
				{
					// cut off by the next tag or the end of the text
					tag.fContentEnd = p;
					tag.fEnd = p;
					break;
				}
				char c = fT.charAt(p);
				if (c == '>')
				{
					tag.fContentEnd = p;
					tag.fEnd = p + 1;
					tag.fExplicitCloseTag = true;
					break;
				}
				if (c == '/' && p + 1 < fN && fT.charAt(p + 1) == '>')
				{
					tag.fContentEnd = p;
					tag.fEnd = p + 2;
					tag.fExplicitCloseTag = true;
					tag.fEmptyTag = !close;
					break;
				}
				if (close || !isNameChar(c))
				{
					// stray text in an end tag, or a character no name starts with: skipped
					p++;
					continue;
				}
				int attrStart = p;
				while (p < fN && isNameChar(fT.charAt(p)))
					p++;
				String rawName = fT.substring(attrStart, p);
				MXMLTagAttributeData attribute = MXMLNamespaceAttributeData.isNamespaceAttribute(rawName)
						? new MXMLNamespaceAttributeData(tag, rawName, attrStart, fD) : new MXMLTagAttributeData(tag, rawName, attrStart, fD);
				tag.fAttributes.add(attribute);
				int q = p;
				while (q < fN && Character.isWhitespace(fT.charAt(q)))
					q++;
				if (q >= fN || fT.charAt(q) != '=')
					continue;
				p = q + 1;
				attribute.fEnd = p;
				while (p < fN && Character.isWhitespace(fT.charAt(p)))
					p++;
				if (p >= fN)
					continue;
				char quote = fT.charAt(p);
				if (quote == '"' || quote == '\'')
				{
					int valueStart = p + 1;
					int valueEnd = fT.indexOf(quote, valueStart);
					int lt = fT.indexOf('<', valueStart);
					boolean closed = valueEnd >= 0;
					if (!closed)
						valueEnd = lt >= 0 ? lt : fN;
					attribute.fValueStart = valueStart;
					attribute.fValueEnd = valueEnd;
					attribute.fRawValue = fT.substring(valueStart, valueEnd);
					p = closed ? valueEnd + 1 : valueEnd;
					attribute.fEnd = p;
				}
				else if (isNameChar(quote))
				{
					int valueStart = p;
					while (p < fN && isNameChar(fT.charAt(p)))
						p++;
					attribute.fValueStart = valueStart;
					attribute.fValueEnd = p;
					attribute.fRawValue = fT.substring(valueStart, p);
					attribute.fEnd = p;
				}
			}
			fPos = Math.max(tag.fEnd, start + 1);
			if (tag.fEnd <= start)
				tag.fEnd = fPos;
			return tag;
		}
	}
}
