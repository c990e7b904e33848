/*
 * Builds function text by filling a variables table and resolving a named code template rather
 * than assembling the text by hand. generateMethodStub copies the inherited function parts into
 * template variables, resolves the template through resolveFunctionElement and, for getters and
 * setters, re-indents the result. The variables table and the last resolved buffer persist across
 * calls. A position map records named positions added by callers.
 */
package com.adobe.flexide.as.core.document.internal;

import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.codetemplates.ActionScriptCodeTemplateConstants;
import com.adobe.flexide.as.core.codetemplates.ActionScriptCodeTemplateVariableTable;
import com.adobe.flexide.as.core.document.IFunctionTemplateElement;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.WhitespaceUtility;
import com.adobe.flexide.editorcore.codetemplates.CodeTemplatesManager;
import com.adobe.flexide.editorcore.codetemplates.ICodeTemplateVariablesTable;
import com.adobe.flexide.editorcore.codetemplates.ICodeTemplatesProvider;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateException;

public class FunctionTemplateElement
	extends FunctionElement
	implements IFunctionTemplateElement
{
	private String fTemplateId;
	/**
	 * Created on the first setAttributeValue call and reused across generations, so values from an
	 * earlier call remain unless overwritten.
	 */
	private ICodeTemplateVariablesTable fParametersTable;
	private Map<String, Position[]> fPositionMap;
	private TemplateBuffer fTemplateBuffer;
	
	public FunctionTemplateElement(String templateID)
	{
		this.fTemplateId = templateID;
		setAttributeValue("template_id", templateID);
	}
	
	public void setAttributeValue(String name, String value)
	{
		if (this.fParametersTable == null) {
			this.fParametersTable = new ActionScriptCodeTemplateVariableTable();
		}
		this.fParametersTable.setAttributeValue(name, value);
	}
	
	/**
	 * The optional variables are first reset to empty strings so nothing stale from the reused
	 * table leaks into this result, then filled from the element's state. Only a getter or an
	 * override template gets a colon before the return type. The first argument's type also fills
	 * the type and event_type variables. An override flag turns namespace public into "override
	 * public". Returns an empty string when the template cannot be resolved.
	 */
	protected String generateMethodStub(IFlexDocument document, int baseColumn, String newline, int insertionOffset)
	{
		setAttributeValue("method_name", getName());
		setAttributeValue("namespace", getNamespace());
		String returnType = this.fTypeNameProvider.getTypeName(document, insertionOffset, this.fReturnElement);
		setAttributeValue("return_type", returnType);
		setAttributeValue("metadata", "");
		setAttributeValue("asdoc", "");
		setAttributeValue("modifiers", "");
		setAttributeValue("body_statement", "");
		
		StringBuilder args = getArgs(document, insertionOffset);
		setAttributeValue("params", args.toString());
		setAttributeValue("template_id", this.fTemplateId);
		if (((isGetter()) || (isOverrideImplement())) &&
			(returnType.length() > 0)) {
			setAttributeValue("return_type", ":" + returnType);
		}
		if (getArguments().length > 0)
		{
			String argType = this.fTypeNameProvider.getTypeName(document, insertionOffset, getArguments()[0]);
			setAttributeValue("type", argType);
			setAttributeValue("event_type", argType);
		}
		if (this.fModifiers != null)
		{
			StringBuffer modifierStr = new StringBuffer();
			for (int i = 0; i < this.fModifiers.size(); i++)
			{
				modifierStr.append(this.fModifiers.get(i));
				modifierStr.append(" ");
			}
			setAttributeValue("modifiers", modifierStr.toString());
		}
		if (this.metadataTags != null)
		{
			StringBuilder metadatas = new StringBuilder();
			for (int i = 0; i < this.metadataTags.size() - 1; i++) {
				metadatas.append((String)this.metadataTags.get(i) + newline);
			}
			metadatas.append(this.metadataTags.get(this.metadataTags.size() - 1));
			setAttributeValue("metadata", metadatas.toString());
		}
		if ((this.fASDoc != null) && (this.fASDoc.length() > 0))
		{
			if (isGetter()) {
				setAttributeValue("asdoc", this.fASDoc);
			} else {
				setAttributeValue("asdoc", this.fASDoc.trim());
			}
		}
		if (this.fIsOverride)
		{
			String namespace = "";
			if ((this.fNamespace != null) && (this.fNamespace.length() > 0)) {
				namespace = " " + this.fNamespace;
			}
			setAttributeValue("namespace", "override" + namespace);
		}
		if (isOverrideImplement())
		{
			if (isGetter()) {
				setAttributeValue("method_name", "get " + getName());
			} else if (isSetter()) {
				setAttributeValue("method_name", "set " + getName());
			}
		}
		if ((this.fBody != null) && (this.fBody.length() > 0)) {
			setAttributeValue("body_statement", this.fBody);
		}
		TemplateBuffer templateBuffer = resolveFunctionElement();
		if (templateBuffer == null) {
			return "";
		}
		String templateString = templateBuffer.getString();
		// Getter and setter output is trimmed, every line is prefixed with the base indent, and
		// the text inside the braces is re-indented one level deeper per nesting level.
		if ((isGetter()) || (isSetter()))
		{
			templateString = templateString.trim();
			String indent0 = WhitespaceUtility.convertColumnToWhitespace(baseColumn);
			templateString = WhitespaceUtility.precedeEachLineWith(templateString, indent0);
			templateString = indentTemplateString(templateString, baseColumn, 1);
		}
		return templateString;
	}
	
	private static final String COLON = ":";
	private static final String SPACE = " ";
	
	/**
	 * Takes the text between the first opening and last closing brace, re-indents its lines at one
	 * more level, and recurses on that inner text to indent further nested braces. A brace at
	 * index 0 or a missing brace leaves the text unchanged.
	 */
	private String indentTemplateString(String templateString, int baseColumn, int level)
	{
		String indent = WhitespaceUtility.convertColumnPlusIndentsToWhitespace(baseColumn, level);
		StringBuffer methodStub = new StringBuffer();
		
		int openBrace = templateString.indexOf("{");
		int closeBrace = templateString.lastIndexOf("}");
		if ((openBrace > 0) && (closeBrace > 0))
		{
			methodStub.append(templateString.substring(0, openBrace + 1));
			String body = templateString.substring(openBrace + 1, closeBrace);
			String indentBody = applyIndent(body, indent);
			level++;
			indentBody = indentTemplateString(indentBody, baseColumn, level);
			methodStub.append(indentBody);
			methodStub.append(templateString.substring(closeBrace));
			return methodStub.toString();
		}
		return templateString;
	}
	
	/**
	 * The event handler template id selects the event handler context; every other id uses the
	 * function context. On a BadLocationException or TemplateException the error is logged and the
	 * buffer from any earlier successful resolve, or null, is returned.
	 */
	public TemplateBuffer resolveFunctionElement()
	{
		ICodeTemplatesProvider provider = null;
		if (this.fTemplateId.equals("com.adobe.flexide.as.core.codetemplates.generated.event_handler")) {
			provider = CodeTemplatesManager.getInstance().getProvider(ActionScriptCodeTemplateConstants.AS_EVENT_HANDLER_CONTEXT_TYPE);
		} else {
			provider = CodeTemplatesManager.getInstance().getProvider(ActionScriptCodeTemplateConstants.AS_FUNCTION_CONTEXT_TYPE);
		}
		assert (provider != null);
		provider.setVariablesTable(this.fParametersTable);
		try
		{
			this.fTemplateBuffer = provider.resolveTemplate(this.fTemplateId);
		}
		catch (BadLocationException e)
		{
			ASCorePlugin.log("Error occured while resolving function template element", e);
		}
		catch (TemplateException e)
		{
			ASCorePlugin.log("Error occured while resolving function template element", e);
		}
		return this.fTemplateBuffer;
	}
	
	/**
	 * Resolves at most once while a buffer is cached; later changes to the variables are not
	 * reflected until resolveFunctionElement is called again.
	 */
	public TemplateBuffer getTemplateBuffer()
	{
		if (this.fTemplateBuffer == null) {
			this.fTemplateBuffer = resolveFunctionElement();
		}
		return this.fTemplateBuffer;
	}
	
	/**
	 * The first line is kept as it is, since it continues the line of the opening brace. Each
	 * later non-blank line is trimmed and prefixed with indent, and blank lines are kept
	 * unchanged. readLine drops line endings, so lines are rejoined with the workspace or system
	 * delimiter, and one is re-appended when the input ended with a newline. Null, empty or
	 * unreadable input is returned unchanged.
	 */
	private String applyIndent(String pattern, String indent)
	{
		String linedelimiter = EditorUtility.getWorkspaceOrSystemLineDelimiter();
		BufferedReader reader = null;
		try
		{
			if ((pattern == null) || (pattern.length() == 0)) {
				return pattern;
			}
			reader = new BufferedReader(new StringReader(pattern));
			String updatedPattern = reader.readLine();
			String line = "";
			while ((line = reader.readLine()) != null) {
				if (!line.trim().equals("")) {
					updatedPattern = updatedPattern + linedelimiter + indent + line.trim();
				} else {
					updatedPattern = updatedPattern + linedelimiter + line;
				}
			}
			char endOfPattern = pattern.charAt(pattern.length() - 1);
			if ((endOfPattern == '\n') || (endOfPattern == '\r')) {
				updatedPattern = updatedPattern + linedelimiter;
			}
			return updatedPattern;
		}
		catch (IOException ex)
		{
			ASCorePlugin.log("Error occured while applying indent on template", ex);
		}
		finally
		{
			if (reader != null) {
				try
				{
					reader.close();
				}
				catch (Exception e) {}
			}
		}
		return pattern;
	}
	
	/**
	 * Never returns null; without any added positions a new empty map is returned, and changes to
	 * it are not kept.
	 */
	public Map<String, Position[]> getPositionMap()
	{
		if (this.fPositionMap == null) {
			return new HashMap(0);
		}
		return this.fPositionMap;
	}
	
	private boolean isOverrideImplement()
	{
		return this.fTemplateId.equals("com.adobe.flexide.as.core.codetemplates.generated.override");
	}
	
	/**
	 * Each key maps to a one-element array, so adding the same key again replaces the earlier
	 * position.
	 */
	public void addPosition(String key, Position position)
	{
		if (this.fPositionMap == null) {
			this.fPositionMap = new HashMap(2);
		}
		Position[] positions = new Position[1];
		positions[0] = position;
		this.fPositionMap.put(key, positions);
	}
	
	public int getReplacementLength()
	{
		return 0;
	}
}
