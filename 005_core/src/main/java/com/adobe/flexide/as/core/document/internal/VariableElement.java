/*
 * Produces the source text of an ActionScript variable declaration, such as "public var count:int
 * = 0;", from settable parts: namespace, modifiers, name, type, initializer text and optional
 * metadata tags. generate works out the indent and line delimiter at the insert location and
 * passes them to generateVariable. generateVariable writes any metadata tags first, then the
 * signature. It either wraps the signature as a full statement on its own line or, in replace
 * mode, returns the bare signature. Type names are cut to their last segment unless qualified
 * types were requested.
 */
package com.adobe.flexide.as.core.document.internal;

import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.code.internal.AbstractElement;
import com.adobe.flexide.as.core.document.IElement;
import com.adobe.flexide.as.core.document.IVariableElement;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.WhitespaceUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import java.util.ArrayList;

import org.eclipse.jface.text.BadLocationException;

public class VariableElement extends AbstractElement implements IVariableElement
{
	protected ArrayList<String> fModifiers;
	protected String fName;
	protected String fNamespace;
	protected String fType;
	protected String fDefinition;

	/**
	 * Set by setDefinition(IElement), separately from the fDefinition text; generateVariable
	 * writes only fDefinition.
	 */
	protected IElement fDefinitionElement;
	
	protected boolean fUseQualifiedType;
	
	protected boolean generateRelativeToTarget = true;
	
	protected int offset = -1;
	protected int length = -1;

	/**
	 * When true, generateVariable returns only the signature: no semicolon, no indent and no
	 * newlines around it.
	 */
	protected boolean replaceTarget = false;
	
	/**
	 * When true, a newline goes before the declaration unless the document already has a blank
	 * line before the offset.
	 */
	protected boolean generateExtraLine = true;
	
	/**
	 * Each tag is generated before the var keyword, in array order.
	 */
	protected MetaTagElement[] metaTagElements;
	
	public VariableElement()
	{
		fModifiers = new ArrayList<String>();
		// Qualified types are off by default, so types are shortened unless
		// setUseQualifiedType(true) is called.
		fUseQualifiedType = false;
	}
	
	public boolean isGenerateExtraLine() {
		return generateExtraLine;
	}

	public void setGenerateExtraLine(boolean generateExtraLine) {
		this.generateExtraLine = generateExtraLine;
	}
	
	public boolean isReplaceTarget() {
		return replaceTarget;
	}

	public void setReplaceTarget(boolean replaceTarget) {
		this.replaceTarget = replaceTarget;
	}

	public int getOffset()
	{
		return offset;
	}
	
	public void setOffset(int offset)
	{
		this.offset = offset;
	}
	
	public int getLength()
	{
		return length;
	}
	
	public void setLength(int length)
	{
		this.length = length;
	}
	
	public boolean isGenerateRelativeToTarget() {
		return generateRelativeToTarget;
	}

	public void setGenerateRelativeToTarget(boolean generateRelativeToTarget) {
		this.generateRelativeToTarget = generateRelativeToTarget;
	}

	public void setUseQualifiedType(boolean useQualifiedType)
	{
		fUseQualifiedType = useQualifiedType;
	}
	
	public void setName(String name)
	{
		fName = name;
	}
	
	public void setType(String type)
	{
		fType = type;
	}
	
	public void addModifier(String modifier)
	{
		fModifiers.add(modifier);
	}
	
	public void setNamespace(String namespace)
	{
		fNamespace = namespace;
	}
	
	public void setDefinition(String definition)
	{
		fDefinition = definition;
	}
		
	public String getDefinition()
	{
		return fDefinition;
	}
	
	public String[] getModifiers()
	{
		// Returns a new array, so changes made to it by callers do not reach fModifiers.
		return fModifiers.toArray(new String[fModifiers.size()]);
	}

	public String getName() 
	{
		return fName;
	}

	public String getNamespace() 
	{
		return fNamespace;
	}

	public String getType() 
	{
		return fType;
	}
	
	public IElement getDefinitionElement()
	{
		return fDefinitionElement;
	}
	
	public void setDefinition(IElement definition)
	{
		fDefinitionElement = definition;
	}
	
	public MetaTagElement[] getMetaTagElements()
	{
		return metaTagElements;
	}
	
	public void setMetaTagElements(MetaTagElement[] metaTagElements)
	{
		this.metaTagElements = metaTagElements;
	}
	
	public String generate(IFlexDocument document, InsertLocation location)
	{
		try
		{
			int insertionOffset = location.getOffset();
			int baseCol = document.getStartColumnForLineAtOffset(insertionOffset);
			String newline = EditorUtility.getDelimiter(document, insertionOffset);
			String indent = WhitespaceUtility.convertColumnToWhitespace(baseCol);

			// A VariableInsertLocation supplies its own indent, which overrides the one derived
			// from the line's start column.
			if (location instanceof VariableInsertLocation)
				indent = ((VariableInsertLocation)location).getIndent();
			
			String stub = generateVariable(document, insertionOffset, indent, newline, replaceTarget);
			return stub;
		}
		catch (BadLocationException e)
		{
			// On a bad offset the error is logged and an empty string is returned.
			ASCorePlugin.log(e.getLocalizedMessage(), e);
			return "";
		}
	}
	
	protected String generateVariable(IFlexDocument document, int insertionOffset, String indent, String newline, boolean replaceTarget)
	throws BadLocationException
	{
		StringBuilder result = new StringBuilder();				// result buffer
		StringBuilder variableSignature = new StringBuilder();	// variable signature
        
        // generate metatags BEFORE the var keyword
        if (metaTagElements != null && metaTagElements.length > 0)
        {
        	// Every tag is generated against the same offset, so each one's blank-line checks look
        	// at the same spot. Each tag is followed by a newline and the indent, so the next tag
        	// or the var keyword starts aligned.
        	InsertLocation location = new InsertLocation(insertionOffset);
        	for (int i=0; i<metaTagElements.length; i++)
        	{
        		variableSignature.append(metaTagElements[i].generate(document, location));
        		variableSignature.append(newline);
        		variableSignature.append(indent);
        	}
        }

		// ---- GENERATE VARIABLE SIGNATURE ----
        if (fNamespace != null && fNamespace.length() > 0)
        	variableSignature.append(fNamespace + " "); //$NON-NLS-1$
        
        if (fModifiers != null)
        {
            for (int i=0; i<fModifiers.size(); i++)
            	variableSignature.append(fModifiers.get(i) + " ");  //$NON-NLS-1$
            
        }
        
        // A missing or empty type becomes "*", giving for example "var x:*".
        String type = "*"; //$NON-NLS-1$
        if (fType != null && fType.length() > 0)
        {
        	type = fType;
	        if (!fUseQualifiedType)
	        {
	        	// rip off any library qualifiers
	        	// Example: "flash.display.Sprite" becomes "Sprite". For a Vector type, the
	        	// Vector name and its element type are each stripped, so
	        	// "Vector.<flash.display.Sprite>" becomes "Vector.<Sprite>".
	        	type = stripQualifiers(fType);
	        }
        }

		variableSignature.append("var "); //$NON-NLS-1$
        // A null or empty name still yields "var :type".
        variableSignature.append(((fName == null) || (fName.length() == 0)) ? "" : fName);  //$NON-NLS-1$
        variableSignature.append(":" + type); //$NON-NLS-1$
        
		if (fDefinition != null && fDefinition.length() > 0)
			variableSignature.append(" = " + fDefinition); //$NON-NLS-1$
		
        // Full statement: a ";" is added, then an optional leading newline, then indent, signature
        // and newline. Finally the leading whitespace of the line at the insertion offset is
        // appended.
        if (!replaceTarget)
        {
        	variableSignature.append(";"); //$NON-NLS-1$
        
        	// insert a newline before the property if the previous line has content on it.
        	if (generateExtraLine && !document.isPrecededByBlankLine(insertionOffset))
        		result.append(newline);
        	
        	result.append(indent);
        	result.append(variableSignature);
        	result.append(newline);
        	
        	String baseIndent = document.getLineWhitespace(insertionOffset);
        	result.append(baseIndent);
        }
        else
        {
        	result.append(variableSignature);
        }
        
		return result.toString();
	}
	
	/**
	 * Works recursively on Vector types. For "Vector.<Vector.<a.B>>", ".<" is found at index 6 and
	 * the string ends with ">", so "Vector" and "Vector.<a.B>" are each stripped, giving
	 * "Vector.<Vector.<B>>".
	 */
	private static String stripQualifiers(String type)
	{
		int vecIndex = type.indexOf(".<"); //$NON-NLS-1$
		if (vecIndex != -1 && type.endsWith(">")) //$NON-NLS-1$
			return stripQualifiers(type.substring(0, vecIndex)) + ".<" //$NON-NLS-1$
				+ stripQualifiers(type.substring(vecIndex + 2, type.length() - 1)) + ">"; //$NON-NLS-1$
		// Without Vector brackets, only the text after the last dot is kept; a name with no dot
		// comes back unchanged.
		int dotIndex = type.lastIndexOf("."); //$NON-NLS-1$
		return (dotIndex != -1) ? type.substring(dotIndex + 1) : type;
	}
}
