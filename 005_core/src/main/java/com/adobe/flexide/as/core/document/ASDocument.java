/*
 * ActionScript document model that supplies BaseASModel with its element factories and location
 * processors, and inserts ASDoc comment blocks. Each insertASDocComment method asks
 * ASDocLocationProcessor for an insert location near the given offset and generates the comment
 * text for it. The text is inserted there without replacing anything, and the method returns the
 * document offset just past the text's third asterisk, or -1. Every factory and locator method
 * returns a new object on each call. The member locators look up this document's project while
 * holding the code model lock.
 */
package com.adobe.flexide.as.core.document;

import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexide.as.core.document.internal.ASDocCommentElement;
import com.adobe.flexide.as.core.document.internal.ASDocInsertLocation;
import com.adobe.flexide.as.core.document.internal.ASDocLocationProcessor;
import com.adobe.flexide.as.core.document.internal.ASVariableLocator;
import com.adobe.flexide.as.core.document.internal.AfterLastMemberDefinitionLocator;
import com.adobe.flexide.as.core.document.internal.BaseASModel;
import com.adobe.flexide.as.core.document.internal.BeforeFirstMemberDefinitionLocator;
import com.adobe.flexide.as.core.document.internal.FunctionElement;
import com.adobe.flexide.as.core.document.internal.FunctionLocationProcessor;
import com.adobe.flexide.as.core.document.internal.IMetaTagInsertLocationProcessor;
import com.adobe.flexide.as.core.document.internal.IVariableLocationProcessor;
import com.adobe.flexide.as.core.document.internal.ImportElement;
import com.adobe.flexide.as.core.document.internal.ImportLocationProcessor;
import com.adobe.flexide.as.core.document.internal.MetaTagElement;
import com.adobe.flexide.as.core.document.internal.MetaTagLocationProcessor;
import com.adobe.flexide.as.core.document.internal.VariableElement;
import com.adobe.flexide.as.core.format.ASAutoIndent;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.format.BaseAutoIndent;

import org.eclipse.jface.text.BadLocationException;

public class ASDocument extends BaseASModel
{
	public ASDocument()
	{
		super();
	}
	
	public ASDocument(String content)
	{
		super(content);
	}
	
	/**
	 * @see com.adobe.flexide.editorcore.document.IFlexDocument#createInstance()
	 */
	public IFlexDocument createInstance()
	{
		// Returns a new empty document of the same kind, with no content copied from this one.
		return new ASDocument();
	}
	
	/**
	 * @see com.adobe.flexide.editorcore.document.IFlexDocument#createInstance(java.lang.String)
	 */
	public IFlexDocument createInstance(String content)
	{
		return new ASDocument(content);
	}

	/**
	 * @see com.adobe.flexide.editorcore.document.IFlexDocument#getAutoIndenter()
	 */
	public BaseAutoIndent getAutoIndenter()
	{
		// A new indenter is returned on every call, so no indentation state carries between uses.
		return new ASAutoIndent();
	}

	// find the insertion point after the 3rd asterisk.
	private int findOffsetIP(String string, int offset) 
	{
	    // Locates the third '*' in the generated text and returns -1 if there are fewer than
	    // three.
	    int indexofIP = string.indexOf("*");
	    if (indexofIP == -1 ) 
	        return -1;
	    indexofIP = string.indexOf("*", indexofIP + 1);
	    if (indexofIP == -1 ) 
	        return -1;
	    indexofIP = string.indexOf("*", indexofIP + 1);
	    if (indexofIP == -1 ) 
	        return -1;
	    String seperatorString = string.substring(0, indexofIP);
	    if (seperatorString != null) 
	    {
	        int offsetIP = offset+seperatorString.length() + 1;
	        return offsetIP;
	    }
	    return -1;
	}


	/**
	 * Unlike the overload below, this one does not set a target node, so the caller must prepare
	 * the element before passing it.
	 */
	public int insertASDocComment(IASDocCommentElement element, int startOffset) 
	{
	    ASDocLocationProcessor loc = new ASDocLocationProcessor();
	    InsertLocation insertLocation = loc.getInsertLocation(this, startOffset);
	    String string = element.generate(this, insertLocation);
	    try 
	    {
	        // Length 0 makes replace a pure insertion; on BadLocationException nothing is inserted
	        // and -1 is returned.
	        replace(insertLocation.getOffset(), 0, string);	          
	    } 
	    catch (BadLocationException e) {
	        return -1;
	    }
	    // The search runs over the inserted text, so adding the insertion offset converts the
	    // result into a document offset.
	    return findOffsetIP(string, insertLocation.getOffset());
	}
	
	public int insertASDocComment(int startOffset)
	{
		ASDocLocationProcessor loc = new ASDocLocationProcessor();
		InsertLocation insertLocation = loc.getInsertLocation(this, startOffset);
		// The cast below assumes ASDocLocationProcessor returns an ASDocInsertLocation; its node
		// becomes the element the comment is generated for.
		IASDocCommentElement element = createASDocCommenElement();
		// set the target element here.
		element.setTargetElement(((ASDocInsertLocation) insertLocation).getNode());
		String string = element.generate(this, insertLocation);
		try 
		{
			// The text goes in at the location found before the element was created, so the two
			// must stay consistent.
			replace(insertLocation.getOffset(), 0, string);	
		} 
		catch (BadLocationException e) {
			return -1;
		}
		return findOffsetIP(string, insertLocation.getOffset());
	}
	
	/**
	 * @see com.adobe.flexide.as.core.document.IASModel#createImportElement()
	 */
	@Override
	public IImportElement createImportElement()
	{
		return new ImportElement();
	}
	
	/**
	 * @see com.adobe.flexide.as.core.document.IASModel#createFunctionElement()
	 */
	@Override
	public IFunctionElement createFunctionElement()
	{
		return new FunctionElement();
	}
	
	/**
	 * @see com.adobe.flexide.as.core.document.IASModel#createMetaTagElement()
	 */
	@Override
	public IMetaTagElement createMetaTagElement()
	{
		return new MetaTagElement();
	}
	
	/**
	 * @see com.adobe.flexide.as.core.document.internal.BaseASModel#getMetaTagLocationProcessor()
	 */
	@Override
	protected IMetaTagInsertLocationProcessor getMetaTagLocationProcessor()
	{
		return new MetaTagLocationProcessor();
	}

	/**
	 * @see com.adobe.flexide.as.core.document.IASModel#createVariableElement()
	 */
	@Override
	public IVariableElement createVariableElement()
	{
		return new VariableElement();
	}
	
	/**
	 * Returns a new comment element each time; the insert methods above rely on it to generate the
	 * comment text.
	 */
	public IASDocCommentElement createASDocCommenElement()
	{
		return new ASDocCommentElement();
	}

	/**
	 * @see com.adobe.flexide.as.core.document.internal.BaseASModel#getImportLocator()
	 */
	@Override
	protected ILocationProcessor getImportLocator()
	{
		return new ImportLocationProcessor();
	}

	@Override
	public IVariableLocationProcessor getVariableLocationProcessor()
	{
		return new ASVariableLocator();
	}

	@Override
	public FunctionLocationProcessor getFirstMemberLocator(IClassDefinition type)
	{
		synchronized (CMFactory.getLockObject())
		{
			// The project is looked up under the code model lock, and the locator is built from
			// that project's compiler project and the given class.
			return new BeforeFirstMemberDefinitionLocator(CMFactory.getManager().getProjectForDocument(this).getCompilerProject(), type);
		}
	}

	@Override
	public FunctionLocationProcessor getLastMemberLocator(IClassDefinition type)
	{
		synchronized (CMFactory.getLockObject())
		{
			// Same lookup as the first-member locator, but the locator places new code after the
			// class's last member.
			return new AfterLastMemberDefinitionLocator(CMFactory.getManager().getProjectForDocument(this).getCompilerProject(), type);
		}
	}
}
