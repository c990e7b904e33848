package com.adobe.flexide.as.core.document;

import java.util.Map;

import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.templates.TemplateBuffer;

/**
 * A function declaration generated through a code template; its template variables and the named
 * positions added to it become linked positions after insertion.
 */
public interface IFunctionTemplateElement extends IFunctionElement
{
	/**
	 * Sets the value of a variable of the template, such as "method_name".
	 */
	void setAttributeValue(String name, String value);

	/**
	 * Resolves the template with the variable values set so far, without generating the function.
	 * 
	 * @return the resolved template; null when it cannot be resolved
	 */
	TemplateBuffer resolveFunctionElement();

	/**
	 * @return how far into the generated text the template text starts, as set by the last
	 *         generate call
	 */
	int getReplacementLength();

	/**
	 * Adds a document position under a name, linked with the template variable of that name.
	 */
	void addPosition(String key, Position position);

	/**
	 * @return the positions added by name; empty when none were added.
	 */
	Map<String, Position[]> getPositionMap();

	/**
	 * @return the resolved template, resolved on the first call.
	 */
	TemplateBuffer getTemplateBuffer();
}
