package com.adobe.flash.compiler.mxml;

import com.adobe.flash.compiler.common.PrefixedXMLName;
import com.adobe.flash.compiler.common.XMLName;

/**
 * Stand-in for the ActionScript compiler's MXML attribute: name="value" in a tag, with its offsets. The
 * name may carry a state suffix (label.over: base name "label", state "over"; MXML 2009 only). The value
 * starts after the opening quote; an attribute may lack its value or its closing quote while it is typed.
 */
public class MXMLTagAttributeData
{
	private final MXMLTagData fParent;
	private final String fRawName;
	private final int fStart;
	private final String fName;
	private final String fStateName;
	private final int fStateStart;
	int fEnd;
	int fValueStart = -1;
	int fValueEnd = -1;
	String fRawValue;
	private MXMLTagAttributeValue[] fValues;

	MXMLTagAttributeData(MXMLTagData parent, String rawName, int start, MXMLDialect dialect)
	{
		fParent = parent;
		fRawName = rawName;
		fStart = start;
		fEnd = start + rawName.length();
		MXMLStateSplitter splitter = new MXMLStateSplitter(rawName, start, dialect);
		fName = splitter.baseName;
		fStateName = splitter.stateName;
		fStateStart = splitter.stateNameOffset;
	}

	/** The tag the attribute is in. */
	public MXMLTagData getParent()
	{
		return fParent;
	}

	/** The name as written, prefix and state suffix included. */
	public String getRawName()
	{
		return fRawName;
	}

	/** The name without its state suffix, prefix included (xmlns:s, mx:foo, label). */
	public String getName()
	{
		return fName;
	}

	/** The name without prefix and state suffix. */
	public String getShortName()
	{
		int colon = fName.indexOf(':');
		return colon < 0 ? fName : fName.substring(colon + 1);
	}

	/** The prefix of the name; "" if none. */
	public String getPrefix()
	{
		int colon = fName.indexOf(':');
		return colon < 0 ? "" : fName.substring(0, colon); //$NON-NLS-1$
	}

	/** The name resolved with the document's prefixes: a prefixed name's namespace; "" for a plain name. */
	public XMLName getXMLName()
	{
		if (getPrefix().length() == 0)
			return new XMLName("", fName); //$NON-NLS-1$
		return new PrefixedXMLName(fName, fParent.getCompositePrefixMap());
	}

	/** The namespace of a prefixed name; null for a plain name or an undeclared prefix. */
	public String getURI()
	{
		if (getPrefix().length() == 0)
			return null;
		return fParent.getCompositePrefixMap().getNamespaceForPrefix(getPrefix());
	}

	/** Whether the name has a state suffix. */
	public boolean hasState()
	{
		return fStateName != null;
	}

	/** The state of the state suffix; null if none. */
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

	/** The offset of the name's first character. */
	public int getStart()
	{
		return fStart;
	}

	/** The offset after the value's closing quote (after the name when there is no value). */
	public int getEnd()
	{
		return fEnd;
	}

	/** The offset of the name's first character. */
	public int getNameStart()
	{
		return fStart;
	}

	/** The offset after the name without its state suffix. */
	public int getNameEnd()
	{
		return fStart + fName.length();
	}

	/** Whether the attribute has a (quoted) value. */
	public boolean hasValue()
	{
		return fValueStart >= 0;
	}

	/** The offset of the value's first character, after the opening quote; -1 if there is no value. */
	public int getValueStart()
	{
		return fValueStart;
	}

	/** The offset after the value's last character, before the closing quote; -1 if there is no value. */
	public int getValueEnd()
	{
		return fValueEnd;
	}

	/** The value as written, without quotes; null if there is no value. */
	public String getRawValue()
	{
		return fRawValue;
	}

	/** The value (one piece of text in the stand-in); empty if there is none. */
	public MXMLTagAttributeValue[] getValues()
	{
		if (fValues == null)
		{
			fValues = fValueStart < 0 ? new MXMLTagAttributeValue[0]
					: new MXMLTagAttributeValue[] {new MXMLTagAttributeValue(this, fValueStart, fEnd, fRawValue)};
		}
		return fValues;
	}

	/** Whether the offset lies in the attribute, both ends included. */
	public boolean containsOffset(int offset)
	{
		return fStart <= offset && offset <= fEnd;
	}

	/** Whether the offset lies in the value, between its quotes (both ends included). */
	public boolean isInsideValue(int offset)
	{
		return fValueStart >= 0 && fValueStart <= offset && offset <= fValueEnd;
	}

	@Override
	public String toString()
	{
		return fRawName + "=" + fRawValue; //$NON-NLS-1$
	}
}
