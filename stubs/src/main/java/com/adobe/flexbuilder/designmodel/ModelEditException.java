package com.adobe.flexbuilder.designmodel;

/**
 * Stand-in for the design model's exception: a model could not be made or edited.
 */
public class ModelEditException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ModelEditException(String message)
	{
		super(message);
	}

	public ModelEditException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
