package com.adobe.flexide.launching.air;

import com.adobe.flexbuilder.project.air.export.ILaunchParameter;

/*
 * This class creates an object to be sent to and fro between the UI class and this
 * handler class. It is a way to save the type and index information to be used to update
 * the tables.
 */

public class ParameterModificationInfo
{

	/**
	 * STANDARD, NEW or EDITTED, naming the list an item belongs to.
	 */
	public static enum Type
	{
		STANDARD, NEW, EDITTED
	};

	private Type type;

	/**
	 * -1 means the name was not found.
	 */
	private int locationIndex;

	/**
	 * Null when nothing was replaced, including when the parameter was newly appended.
	 */
	private ILaunchParameter paramterBeforeChange;

	// Create the new object. Tell the UI where this new parameter has to go in its data
	// structures.
	ParameterModificationInfo(Type type, int index, ILaunchParameter paramterBeforeChange)
	{
		this.type = type;
		this.locationIndex = index;
		this.paramterBeforeChange = paramterBeforeChange;
	}

	// Standard, New or Editted, this tells the UI into which array should the item be
	// placed in
	// Values can be Standard,New,Editted
	public Type getType()
	{
		return type;
	}

	// The position of the item to be added in the list.
	public int getLocationIndex()
	{
		return locationIndex;
	}

	/*
	 * The old parameter that was replaced by the updated one, if any.
	 */
	public ILaunchParameter getParamterBeforeChange()
	{
		return paramterBeforeChange;
	}

}
