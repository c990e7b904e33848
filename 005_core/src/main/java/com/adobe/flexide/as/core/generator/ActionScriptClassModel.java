package com.adobe.flexide.as.core.generator;

import java.util.HashMap;

/**
 * What a new ActionScript class is made of: besides the package, name, visibility and interfaces
 * of any element, its superclass, its modifiers and which stubs are generated into it.
 */
public class ActionScriptClassModel extends ActionScriptElementModel
{
	private String superClassName;
	private boolean isFinal = false;
	private boolean isDynamic = false;
	private boolean generateConstructors = false;
	private boolean generateInterfaces = false;
	private boolean generateComments = false;
	private boolean generateCommentsEnabled = false;
	/**
	 * Null when no plain constructor is wanted; argument name to type otherwise.
	 */
	private HashMap<String, String> constructorArgs;
	/**
	 * Statements put at the end of a generated constructor, after the call to super; null for none.
	 */
	private String constructorBody;

	/**
	 * @return the superclass, qualified or short; null when the class extends nothing
	 */
	public String getSuperClassName()
	{
		return superClassName;
	}

	public void setSuperClassName(String superClassName)
	{
		this.superClassName = superClassName;
	}

	public boolean isFinal()
	{
		return isFinal;
	}

	public void setFinal(boolean isFinal)
	{
		this.isFinal = isFinal;
	}

	public boolean isDynamic()
	{
		return isDynamic;
	}

	public void setDynamic(boolean isDynamic)
	{
		this.isDynamic = isDynamic;
	}

	/**
	 * @return true to generate a constructor that passes its arguments to the superclass's
	 */
	public boolean isGenerateConstructors()
	{
		return generateConstructors;
	}

	public void setGenerateConstructors(boolean generateConstructors)
	{
		this.generateConstructors = generateConstructors;
	}

	/**
	 * @return true to generate stubs of the functions of the implemented interfaces
	 */
	public boolean isGenerateInterfaces()
	{
		return generateInterfaces;
	}

	public void setGenerateInterfaces(boolean generateInterfaces)
	{
		this.generateInterfaces = generateInterfaces;
	}

	/**
	 * @return true to put a comment in the generated function stubs
	 */
	public boolean isGenerateComments()
	{
		return generateComments;
	}

	public void setGenerateComments(boolean generateComments)
	{
		this.generateComments = generateComments;
	}

	/**
	 * @return true when generating comments is offered at all
	 */
	public boolean isGenerateCommentsEnabled()
	{
		return generateCommentsEnabled;
	}

	public void setGenerateCommentsEnabled(boolean generateCommentsEnabled)
	{
		this.generateCommentsEnabled = generateCommentsEnabled;
	}

	/**
	 * @return the arguments of a plain constructor, name to type; null for none
	 */
	public HashMap<String, String> getConstructorArgs()
	{
		return constructorArgs;
	}

	public void setConstructorArgs(HashMap<String, String> constructorArgs)
	{
		this.constructorArgs = constructorArgs;
	}

	/**
	 * @return the statements put at the end of a generated constructor, with their line ends and
	 *         indents; null for none
	 */
	public String getConstructorBody()
	{
		return constructorBody;
	}

	public void setConstructorBody(String constructorBody)
	{
		this.constructorBody = constructorBody;
	}
}
