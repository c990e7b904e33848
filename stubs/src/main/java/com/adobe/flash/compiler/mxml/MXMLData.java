package com.adobe.flash.compiler.mxml;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ActionScript compiler's MXML data: the units (tags and text) of an MXML file in file
 * order. Plain: it keeps the units it is made with and links each tag to the next.
 */
public class MXMLData
{
	private final List<MXMLUnitData> fUnits;

	public MXMLData(List<? extends MXMLUnitData> units)
	{
		fUnits = new ArrayList<MXMLUnitData>(units);
		MXMLTagData previous = null;
		for (MXMLUnitData unit : fUnits)
		{
			if (!(unit instanceof MXMLTagData))
				continue;
			if (previous != null)
				previous.fNextTag = (MXMLTagData) unit;
			previous = (MXMLTagData) unit;
		}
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
}
