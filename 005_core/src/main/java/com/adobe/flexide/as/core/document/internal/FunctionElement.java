/*
 * Holds the parts of an ActionScript function (metadata, ASDoc, modifiers, name, arguments, return
 * type, comment and body) and turns them into source text to insert into a document. Callers fill
 * the element through the setters and add methods, then call generate with an insert location.
 * generate reads the indent column and line delimiter at that offset and passes them to
 * generateMethodStub, which builds the signature and uses getArgs for the parameter list. The type
 * name provider decides how each argument and return type is written at the insertion offset.
 */
package com.adobe.flexide.as.core.document.internal;

import com.adobe.flexide.as.core.code.internal.AbstractElement;
import com.adobe.flexide.as.core.document.IArgumentElement;
import com.adobe.flexide.as.core.document.IFunctionElement;
import com.adobe.flexide.as.core.document.IReturnElement;
import com.adobe.flexide.as.core.document.ITypeNameProvider;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.WhitespaceUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;

public class FunctionElement extends AbstractElement implements IFunctionElement
{
	/**
	 * Inserted as one indented line inside the braces, after the comment line when both are set.
	 */
	protected String fBody;
	protected String fASDoc;
	protected String fComment;
	protected boolean fIsGetter;
	protected boolean fIsSetter;
	/**
	 * Each modifier is written followed by one space, in the order it was added, after the
	 * namespace and before the keyword function.
	 */
	protected ArrayList<String> fModifiers = new ArrayList();
	/**
	 * Stays null until addMetadata adds a tag, so when it is non-null it always holds at least one
	 * entry.
	 */
	protected List<String> metadataTags = null;
	protected String fName;
	protected String fNamespace;
	protected boolean fIsOverride;
	/**
	 * Default provider for type names; getArgs checks it for null but generateMethodStub calls it
	 * directly, so setTypeNameProvider(null) is only usable when no return type is written.
	 */
	protected ITypeNameProvider fTypeNameProvider = new UseQualifiedNameIfRequired();
	/**
	 * Kept in insertion order, which is the parameter order of the generated signature.
	 */
	protected LinkedList<IArgumentElement> fArguments = new LinkedList();
	protected IReturnElement fReturnElement;
	protected MetaTagElement[] metaTagElements;
	
	public void addParameter(String paramName, String paramType)
	{
		this.fArguments.add(new ArgumentElement(paramName, paramType, null));
	}
	
	/**
	 * Null and whitespace-only tags are dropped; the list is created with room for two tags only
	 * on the first accepted tag.
	 */
	public void addMetadata(String tag)
	{
		if ((tag != null) && (tag.trim().length() != 0))
		{
			if (this.metadataTags == null) {
				this.metadataTags = new ArrayList(2);
			}
			this.metadataTags.add(tag);
		}
	}
	
	public void setName(String name)
	{
		this.fName = name;
	}
	
	/**
	 * Replaces any return element set earlier, including one given through setReturnElement.
	 */
	public void setReturnType(String userType)
	{
		this.fReturnElement = new ReturnElement(userType, null);
	}
	
	public boolean isGetter()
	{
		return this.fIsGetter;
	}
	
	public boolean isSetter()
	{
		return this.fIsSetter;
	}
	
	public void addModifier(String modifier)
	{
		this.fModifiers.add(modifier);
	}
	
	public void setNamespace(String namespace)
	{
		this.fNamespace = namespace;
	}
	
	public void setBody(String body)
	{
		this.fBody = body;
	}
	
	public void setIsGetter(boolean isGetter)
	{
		this.fIsGetter = isGetter;
	}
	
	public void setIsSetter(boolean isSetter)
	{
		this.fIsSetter = isSetter;
	}
	
	public void setASDoc(String asdoc)
	{
		this.fASDoc = asdoc;
	}
	
	public void setComment(String comment)
	{
		this.fComment = comment;
	}
	
	public String getBody()
	{
		return this.fBody;
	}
	
	public String getComment()
	{
		return this.fComment;
	}
	
	public String[] getModifiers()
	{
		return (String[])this.fModifiers.toArray(new String[this.fModifiers.size()]);
	}
	
	public String getName()
	{
		return this.fName;
	}
	
	public String getNamespace()
	{
		return this.fNamespace;
	}
	
	public String getReturnType()
	{
		return this.fReturnElement.getUserType();
	}
	
	/**
	 * Any BadLocationException from reading the column or delimiter at the offset is printed and
	 * an empty string is returned in place of a stub.
	 */
	public String generate(IFlexDocument document, InsertLocation insertLocation)
	{
		try
		{
			int insertionOffset = insertLocation.getOffset();
			
			int baseCol = document.getStartColumnForLineAtOffset(insertionOffset);
			String newline = EditorUtility.getDelimiter(document, insertionOffset);
			
			String stub = generateMethodStub(document, baseCol, newline, insertionOffset);
			
			return stub;
		}
		catch (BadLocationException e)
		{
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Output layout is metadata lines, ASDoc, signature, opening brace, comment, body, closing
	 * brace, each on its own line at baseColumn. Comment and body sit one indent deeper. For
	 * example override, namespace public, name foo, one argument a:int and return type void give
	 * "override public function foo(a:int):void".
	 */
	protected String generateMethodStub(IFlexDocument document, int baseColumn, String newline, int insertionOffset)
	{
		StringBuilder stub = new StringBuilder();
		
		StringBuilder methodSignature = new StringBuilder();
		
		StringBuilder args = getArgs(document, insertionOffset);
		
		// Each meta tag element is generated at the same insertion offset and ends with a newline,
		// so the tags come first in the signature text, each on its own line.
		if (this.metaTagElements != null && this.metaTagElements.length > 0) {
			InsertLocation location = new InsertLocation(insertionOffset);
			for (int i = 0; i < this.metaTagElements.length; i++) {
				methodSignature.append(this.metaTagElements[i].generate(document, location))
						.append(newline);
			}
		}
		
		if (this.fIsOverride) {
			methodSignature.append("override ");
		}
		
		if ((this.fNamespace != null) && (this.fNamespace.length() > 0)) {
			methodSignature.append(this.fNamespace + " ");
		}
		
		if (this.fModifiers != null) {
			for (int i = 0; i < this.fModifiers.size(); i++) {
				methodSignature.append((String)this.fModifiers.get(i) + " ");
			}
		}
		methodSignature.append("function ");
		// A getter wins over a setter if both flags are set.
		methodSignature.append(isGetter() ? "get " : isSetter() ? "set " : "");
		methodSignature.append((this.fName != null) && (this.fName.length() > 0) ? this.fName : "");
		methodSignature.append("(" + args + ")");
		
		// The colon is added only when the provider returns a non-empty name, so an empty type
		// yields a signature with no return annotation.
		String returnType = this.fTypeNameProvider.getTypeName(document, insertionOffset, this.fReturnElement);
		if ((returnType != null) && (returnType.length() > 0)) {
			returnType = ":" + returnType;
		}
		methodSignature.append(returnType);
		
		String indent0 = WhitespaceUtility.convertColumnToWhitespace(baseColumn);
		String indent1 = WhitespaceUtility.convertColumnPlusIndentsToWhitespace(baseColumn, 1);
		
		// Every tag except the last is followed by a newline inside the loop; the newline after
		// the last tag is added below. This relies on the list being non-empty.
		if (this.metadataTags != null)
		{
			StringBuilder metadatas = new StringBuilder();
			for (int i = 0; i < this.metadataTags.size() - 1; i++) {
				metadatas.append(indent0 + (String)this.metadataTags.get(i) + newline);
			}
			metadatas.append(indent0 + (String)this.metadataTags.get(this.metadataTags.size() - 1));
			stub.append(metadatas);
			stub.append(newline);
		}
		if ((this.fASDoc != null) && (this.fASDoc.length() > 0))
		{
			// Each ASDoc line gets the base indent, but no newline is added afterwards, so the
			// signature line follows the ASDoc text directly.
			String asdoc = WhitespaceUtility.precedeEachLineWith(this.fASDoc, indent0);
			stub.append(asdoc);
		}
		stub.append(indent0);
		stub.append(methodSignature);
		stub.append(newline);
		stub.append(indent0);
		stub.append("{");
		stub.append(newline);
		
		boolean commentPresent = false;
		boolean bodyPresent = false;
		if ((this.fComment != null) && (this.fComment.length() > 0))
		{
			commentPresent = true;
			stub.append(indent1);
			stub.append(this.fComment);
			stub.append(newline);
		}
		if ((this.fBody != null) && (this.fBody.length() > 0))
		{
			bodyPresent = true;
			stub.append(indent1);
			stub.append(this.fBody);
			stub.append(newline);
		}
		// With neither comment nor body, a single indented empty line keeps the braces apart for
		// the user to type into.
		if ((!commentPresent) && (!bodyPresent))
		{
			stub.append(indent1);
			stub.append(newline);
		}
		stub.append(indent0);
		stub.append("}");
		stub.append(newline);
		
		return stub.toString();
	}
	
	/**
	 * Builds the text between the parentheses, joining the arguments with ", ". For example a:int,
	 * b:String with default "x", and a rest argument args give "a:int, b:String=x, ...args".
	 */
	protected StringBuilder getArgs(IFlexDocument document, int insertionOffset)
	{
		StringBuilder args = new StringBuilder();
		if (this.fArguments.size() > 0)
		{
			Iterator<IArgumentElement> itr = this.fArguments.iterator();
			
			boolean hasNext = itr.hasNext();
			while (hasNext)
			{
				IArgumentElement arg = (IArgumentElement)itr.next();
				
				String argName = arg.getName();
				String argType = arg.getUserType();
				
				// A rest argument gets the "..." prefix and takes no type or default value.
				if (arg.getIsRESTStyle()) {
					args.append("..." + argName);
				} else {
					args.append(argName);
				}
				if (arg.getIsRESTStyle())
				{
					hasNext = itr.hasNext();
					if (hasNext) {
						args.append(", ");
					}
				}
				else
				{
					// The provider's type name replaces the argument's own user type; without a
					// provider the user type is used as it is.
					if (this.fTypeNameProvider != null) {
						argType = this.fTypeNameProvider.getTypeName(document, insertionOffset, arg);
					}
					if (argType.length() > 0) {
						args.append(":" + argType);
					}
					if (arg.getDefaultValue() != null) {
						args.append("=" + arg.getDefaultValue());
					}
					hasNext = itr.hasNext();
					if (hasNext) {
						args.append(", ");
					}
				}
			}
		}
		return args;
	}
	
	public boolean isOverride()
	{
		return this.fIsOverride;
	}
	
	public void setIsOverride(boolean value)
	{
		this.fIsOverride = value;
	}
	
	public void addArgument(IArgumentElement arg)
	{
		this.fArguments.add(arg);
	}
	
	/**
	 * Returns a new array each call, so changes to it do not alter the element's argument list.
	 */
	public IArgumentElement[] getArguments()
	{
		return (IArgumentElement[])this.fArguments.toArray(new IArgumentElement[0]);
	}
	
	public void setReturnElement(IReturnElement returnElement)
	{
		this.fReturnElement = returnElement;
	}
	
	public IReturnElement getReturnElement()
	{
		return this.fReturnElement;
	}
	
	public ITypeNameProvider getTypeNameProvider()
	{
		return this.fTypeNameProvider;
	}
	
	public void setTypeNameProvider(ITypeNameProvider typeNameProvider)
	{
		this.fTypeNameProvider = typeNameProvider;
	}

	public MetaTagElement[] getMetaTagElements() {
		return this.metaTagElements;
	}

	public void setMetaTagElements(MetaTagElement[] elements) {
		this.metaTagElements = elements;
	}
}
