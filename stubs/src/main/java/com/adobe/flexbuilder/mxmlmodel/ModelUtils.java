package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IStyleProperty;

/**
 * Stand-in for the MXML model's helpers: only the member the plug-ins call.
 */
public class ModelUtils
{
	private ModelUtils()
	{
	}

	/**
	 * A one-line text for the item in an outline: an MXML item's tag name (such as Button); a style
	 * property's name and value (such as "color: #FF0000", or "src: url(a.ttf)" for a function call);
	 * the item's own toString() for any other.
	 */
	public static String createBriefText(IDesignItem item)
	{
		if (item instanceof IMXMLItem)
		{
			return ((IMXMLItem) item).getName().getName();
		}
		if (item instanceof IStyleProperty)
		{
			IStyleProperty property = (IStyleProperty) item;
			String value = property.isFunctionCall()
					? property.getFunctionName() + "(" + String.join(", ", property.getFunctionParameters()) + ")" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					: String.valueOf(property.getValue());
			return property.getName().getName() + ": " + value; //$NON-NLS-1$
		}
		return String.valueOf(item);
	}

	/**
	 * An id for a new instance of the class that no item of the model has: the class's short name with
	 * a lower-case first letter, followed by the first number from 1 on that makes it unused.
	 */
	public static String generateAutoNumberedValueForEvents(IMXMLModel model, String className)
	{
		String name = className == null ? "" : className.substring(className.lastIndexOf('.') + 1); //$NON-NLS-1$
		if (name.isEmpty())
			name = "object"; //$NON-NLS-1$
		name = Character.toLowerCase(name.charAt(0)) + name.substring(1);
		for (int i = 1;; i++)
		{
			if (model == null || model.findItemByID(name + i) == null)
				return name + i;
		}
	}
}
