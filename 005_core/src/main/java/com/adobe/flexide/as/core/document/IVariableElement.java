package com.adobe.flexide.as.core.document;

import com.adobe.flexide.as.core.document.internal.MetaTagElement;
import com.adobe.flexide.editorcore.document.IFlexDocument;

/**
 * A class used to add a class variable to a class.
 */
public interface IVariableElement extends IElement
{
	/**
	 * Add a variable modifier
	 * 
	 * @param modifier the modifier to add
	 */
	public void addModifier(String modifier);

	/**
	 * Set the name of the variable
	 * 
	 * @param name
	 *            name of variable
	 */
	public void setName(String name);

	/**
	 * Set the namespace the variable belongs to
	 * 
	 * @param namespace
	 *            namespace of the variable
	 */
	public void setNamespace(String namespace);

	/**
	 * Set the type for the variable
	 * 
	 * @param type
	 *            type of variable
	 */
	public void setType(String type);

	/**
	 * Set the definition of this variable. Optional. If this is present, the
	 * variable will be inserted as a variable + assigment
	 * 
	 * @param definition
	 *            the definition for the variable
	 */
	public void setDefinition(String definition);

    /**
     * Set the definition of this variable. Optional. If this is present, the
     * variable will be inserted as a variable + assignment
     * 
     * @param defElement
     *            the definition for the variable
     */
    public void setDefinition(IElement defElement);
	
	/**
	 * Set a flag stating if we will replace the selected target.
	 * 
	 * @param transform  The flag the describes if we will replace the target or not.
	 */
	public void setReplaceTarget(boolean transform);
	
	/**
	 * The variable generated should have an additional line after it.
	 * @param generateLine
	 */
	public void setGenerateExtraLine(boolean generateLine);
	
	/**
	 * Get list of variable modifiers
	 * 
	 * @return array of modifiers
	 */
	public String[] getModifiers();

	/**
	 * Get the name of the variable
	 * 
	 * @return String representing the name
	 */
	public String getName();

	/**
	 * Get the namespace this variable belongs to
	 * 
	 * @return String representing the namespace
	 */
	public String getNamespace();

	/**
	 * Get the variable type
	 * 
	 * @return String representing the type
	 */
	public String getType();

	/**
	 * Get the A.S expression of the variable
	 * 
	 * @return String representing the definition
	 */
	public String getDefinition();
    
    /**
     * Get the A.S expression of the variable as an IElement
     * 
     * @return IElement representing the definition
     */
    public IElement getDefinitionElement();

	/**
	 * Get the state of the flag describing if we will replace the target or
	 * not.
	 * 
	 * @return boolean -- The flag that describes if we will replace the target
	 *         or not.
	 */
	public boolean isReplaceTarget();
	
	/**
	 * Returns boolean if we generate an extra line after the initial declaration.
	 * @return boolean
	 */
	public boolean isGenerateExtraLine();
	
	/**
	 * Use the fullProgram Name when generating the variable type.
	 * @param flag
	 */
	public void setUseQualifiedType(boolean flag);
	
    /**
     * Generate the AS expression as being relative to the current directory of the
     * file in order to use an import construct.
     * 
     * @return boolean -
     */
	public boolean isGenerateRelativeToTarget();
	
	/**
	 * Generate the AS expression as being relative to the current directory of the
	 * file in order to use an import construct.
	 * 
	 * @param generateVal -
	 */
	public void setGenerateRelativeToTarget(boolean generateVal);

	/**
	 * Returns the text for this variable at the given insert location; the offset and length below
	 * can be read and set separately from it.
	 */
	@Override
	String generate(IFlexDocument document, InsertLocation loc);
	
	public int getOffset();
	
	public void setOffset(int offset);
	
	public int getLength();
	
	public void setLength(int length);
    
    /**
     * Returns the concrete MetaTagElement type rather than IMetaTagElement, so implementations and
     * callers depend on that internal class.
     */
    public MetaTagElement[] getMetaTagElements();
    
    public void setMetaTagElements(MetaTagElement[] metadata);    
}
