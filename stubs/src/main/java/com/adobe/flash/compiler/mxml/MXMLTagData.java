package com.adobe.flash.compiler.mxml;

import com.adobe.flash.compiler.common.MutablePrefixMap;
import com.adobe.flash.compiler.common.PrefixMap;
import com.adobe.flash.compiler.common.PrefixedXMLName;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ActionScript compiler's MXML tag unit: an open tag (&lt;name ...&gt;), an empty tag
 * (&lt;name .../&gt;) or an end tag (&lt;/name&gt;), with its name (which may carry a state suffix in MXML
 * 2009), attributes, xmlns declarations and offsets. MXMLData links each open tag with its end tag and
 * each unit with the open tag it stands in.
 * <p>
 * Offsets: the start is that of "&lt;", the end lies after "&gt;". The content start is after "&lt;" (after
 * "&lt;/" of an end tag); the content end (= the attributes' end) is where "&gt;" or "/&gt;" starts.
 */
public class MXMLTagData extends MXMLUnitData
{
	private final String fRawName;
	private final String fName;
	private final String fStateName;
	private final int fStateStart;
	private final boolean fCloseTag;
	boolean fEmptyTag;
	boolean fExplicitCloseTag;
	int fContentEnd;
	final List<MXMLTagAttributeData> fAttributes = new ArrayList<MXMLTagAttributeData>();
	/** The end tag of an open tag, or the open tag of an end tag; null if none. */
	MXMLTagData fMatch;
	private PrefixMap fPrefixMap;

	MXMLTagData(String rawName, int start, boolean closeTag, MXMLDialect dialect)
	{
		super(start, start);
		fRawName = rawName;
		fCloseTag = closeTag;
		MXMLStateSplitter splitter = new MXMLStateSplitter(rawName, getNameStart(), dialect);
		fName = splitter.baseName;
		fStateName = splitter.stateName;
		fStateStart = splitter.stateNameOffset;
	}

	@Override
	public boolean isTag()
	{
		return true;
	}

	/** The name without its state suffix, prefix included (such as fx:Script). */
	public String getName()
	{
		return fName;
	}

	/** The name as written, prefix and state suffix included. */
	public String getRawName()
	{
		return fRawName;
	}

	/** The prefix of the name; "" if none. */
	public String getPrefix()
	{
		int colon = fName.indexOf(':');
		return colon < 0 ? "" : fName.substring(0, colon); //$NON-NLS-1$
	}

	/** The name without prefix and state suffix. */
	public String getShortName()
	{
		int colon = fName.indexOf(':');
		return colon < 0 ? fName : fName.substring(colon + 1);
	}

	/** The name resolved with the prefixes in scope at the tag. */
	public PrefixedXMLName getPrefixedXMLName()
	{
		return new PrefixedXMLName(fName, getCompositePrefixMap());
	}

	/** The same as getPrefixedXMLName. */
	public PrefixedXMLName getXMLName()
	{
		return getPrefixedXMLName();
	}

	/** The namespace of the tag's prefix; null if it is not declared. */
	public String getURI()
	{
		return getCompositePrefixMap().getNamespaceForPrefix(getPrefix());
	}

	@Override
	public boolean isCloseTag()
	{
		return fCloseTag;
	}

	public boolean isEmptyTag()
	{
		return fEmptyTag;
	}

	/** Whether it is an open or an empty tag (no end tag). */
	@Override
	public boolean isOpenTag()
	{
		return !fCloseTag;
	}

	/** Whether it is an open tag that is not empty. */
	public boolean isOpenAndNotEmptyTag()
	{
		return !fCloseTag && !fEmptyTag;
	}

	/** Whether the tag is ended by its own "&gt;" (or "/&gt;"), not cut off by the next tag or the text's end. */
	public boolean hasExplicitCloseTag()
	{
		return fExplicitCloseTag;
	}

	/** Whether it is the first open tag of the file at the top level: the root tag. */
	public boolean isDocumentRoot()
	{
		return fParent != null && fParent.getRootTag() == this;
	}

	/** The offset of the name's first character (after "&lt;" or "&lt;/"). */
	public int getNameStart()
	{
		return fStart + (fCloseTag ? 2 : 1);
	}

	/** The offset after the name without its state suffix. */
	public int getNameEnd()
	{
		return getNameStart() + fName.length();
	}

	/** Whether the name has a state suffix. */
	public boolean hasState()
	{
		return fStateName != null;
	}

	public String getStateName()
	{
		return fStateName;
	}

	/** The offset of the state name (after the dot); -1 if none. */
	public int getStateStart()
	{
		return fStateStart;
	}

	/** The offset after the state name; -1 if none. */
	public int getStateEnd()
	{
		return fStateName == null ? -1 : fStateStart + fStateName.length();
	}

	/** The offset after "&lt;" (after "&lt;/" of an end tag). */
	public int getContentStart()
	{
		return getNameStart();
	}

	/** The offset where "&gt;" or "/&gt;" starts (the end of the text when the tag is cut off). */
	public int getContentEnd()
	{
		return fContentEnd;
	}

	/** The offset after the raw name, where the attributes start. */
	public int getAttributesStart()
	{
		return getNameStart() + fRawName.length();
	}

	/** The end of the attribute list: the content end. */
	public int getAttributesEnd()
	{
		return fContentEnd;
	}

	/** Whether the offset lies in the attribute list: after the name, up to "&gt;" (included). */
	public boolean isOffsetInAttributeList(int offset)
	{
		return !fCloseTag && getAttributesStart() < offset && offset <= fContentEnd;
	}

	/** The attributes in the order written. */
	public MXMLTagAttributeData[] getAttributeDatas()
	{
		return fAttributes.toArray(new MXMLTagAttributeData[fAttributes.size()]);
	}

	/** The names (without state suffix) of the attributes in the order written. */
	public String[] getAttributeNames()
	{
		String[] names = new String[fAttributes.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = fAttributes.get(i).getName();
		return names;
	}

	/** The first attribute of that name (without state suffix); null if none. */
	public MXMLTagAttributeData getTagAttributeData(String name)
	{
		for (MXMLTagAttributeData attribute : fAttributes)
		{
			if (attribute.getName().equals(name))
				return attribute;
		}
		return null;
	}

	/** The value, without quotes, of the first attribute of that name; null if none or without value. */
	public String getRawAttributeValue(String name)
	{
		MXMLTagAttributeData attribute = getTagAttributeData(name);
		return attribute == null ? null : attribute.getRawValue();
	}

	/** The attribute that contains the offset (both ends included); null if none. */
	public MXMLTagAttributeData findAttributeContainingOffset(int offset)
	{
		for (MXMLTagAttributeData attribute : fAttributes)
		{
			if (attribute.containsOffset(offset))
				return attribute;
		}
		return null;
	}

	/** The prefixes the tag's own xmlns attributes declare. */
	public PrefixMap getPrefixMap()
	{
		if (fPrefixMap == null)
		{
			MutablePrefixMap map = new MutablePrefixMap();
			for (MXMLTagAttributeData attribute : fAttributes)
			{
				String name = attribute.getName();
				if (attribute.getRawValue() == null)
					continue;
				if (name.equals("xmlns")) //$NON-NLS-1$
					map.add("", attribute.getRawValue()); //$NON-NLS-1$
				else if (name.startsWith("xmlns:")) //$NON-NLS-1$
					map.add(name.substring(6), attribute.getRawValue());
			}
			fPrefixMap = map;
		}
		return fPrefixMap;
	}

	/** The prefixes in scope at the tag: those of its open tag's ancestors and its own, inner ones first. */
	public PrefixMap getCompositePrefixMap()
	{
		MXMLTagData open = fCloseTag && fMatch != null ? fMatch : this;
		List<PrefixMap> maps = new ArrayList<PrefixMap>();
		for (MXMLTagData tag = open; tag != null; tag = tag.getParentTag())
			maps.add(0, tag.getPrefixMap());
		MutablePrefixMap result = new MutablePrefixMap();
		for (PrefixMap map : maps)
		{
			for (String prefix : map.getAllPrefixes())
				result.add(prefix, map.getNamespaceForPrefix(prefix));
		}
		return result;
	}

	/** The end tag of an open tag (itself for an empty tag is not counted: null); null if none. */
	public MXMLTagData findMatchingEndTag()
	{
		return fCloseTag || fEmptyTag ? null : fMatch;
	}

	/** The open tag of an end tag; null if none. */
	public MXMLTagData findMatchingStartTag()
	{
		return fCloseTag ? fMatch : null;
	}

	/** The tag that follows this one in the file; null for the last. */
	public MXMLTagData getNextTag()
	{
		for (MXMLUnitData unit = getNext(); unit != null; unit = unit.getNext())
		{
			if (unit instanceof MXMLTagData)
				return (MXMLTagData)unit;
		}
		return null;
	}

	/**
	 * The open and empty tags directly in this open tag, in order.
	 *
	 * @param includeEmptyTags whether empty tags count
	 */
	public MXMLTagData[] getChildren(boolean includeEmptyTags)
	{
		List<MXMLTagData> children = new ArrayList<MXMLTagData>();
		if (isOpenAndNotEmptyTag() && fParent != null)
		{
			for (MXMLUnitData unit = getNext(); unit != null && unit != fMatch; unit = unit.getNext())
			{
				if (unit instanceof MXMLTagData && unit.getParentTag() == this && ((MXMLTagData)unit).isOpenTag()
						&& (includeEmptyTags || !((MXMLTagData)unit).isEmptyTag()))
					children.add((MXMLTagData)unit);
			}
		}
		return children.toArray(new MXMLTagData[children.size()]);
	}

	/** The first child tag (see getChildren); null if none. */
	public MXMLTagData getFirstChild(boolean includeEmptyTags)
	{
		MXMLTagData[] children = getChildren(includeEmptyTags);
		return children.length == 0 ? null : children[0];
	}

	/** The next tag with the same parent tag (see getChildren); null if none. */
	public MXMLTagData getNextSibling(boolean includeEmptyTags)
	{
		MXMLTagData parent = getParentTag();
		if (parent == null)
			return null;
		MXMLTagData[] siblings = parent.getChildren(includeEmptyTags);
		for (int i = 0; i < siblings.length - 1; i++)
		{
			if (siblings[i] == this)
				return siblings[i + 1];
		}
		return null;
	}

	/**
	 * The text content of an open tag with an end tag: {start, end} of what lies between them (the
	 * contents of a CDATA section when that is all there is besides blanks and comments); empty if the
	 * tag has no end tag.
	 */
	public int[] getTextContentOffsets()
	{
		MXMLTagData end = findMatchingEndTag();
		if (end == null)
			return new int[0];
		MXMLTextData cdata = null;
		int count = 0;
		for (MXMLUnitData unit = getNext(); unit != null && unit != end; unit = unit.getNext())
		{
			if (unit instanceof MXMLTextData)
			{
				IMXMLTextData.TextType type = ((MXMLTextData)unit).getTextType();
				if (type == IMXMLTextData.TextType.CDATA)
				{
					cdata = (MXMLTextData)unit;
					count++;
				}
				else if (type != IMXMLTextData.TextType.WHITESPACE && type != IMXMLTextData.TextType.COMMENT)
					count++;
			}
			else
				count++;
		}
		if (cdata != null && count == 1)
			return new int[] {cdata.getContentsStart(), cdata.getContentsEnd()};
		return new int[] {getEnd(), end.getStart()};
	}

	@Override
	public String toString()
	{
		return (fCloseTag ? "</" : "<") + fRawName + (fEmptyTag ? "/>" : ">") + "[" + fStart + "," + fEnd + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}
}
