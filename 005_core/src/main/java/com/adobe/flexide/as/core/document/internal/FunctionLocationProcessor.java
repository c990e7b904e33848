/*
 * Base for processors that find where a new function goes, with helpers that narrow a set of
 * function definitions and locate the end of an MXML script block. findEndOfScriptBlock maps an
 * offset to the MXML text unit that contains it and moves to the start of a whitespace-only line.
 * The two filters each return a new array in the original order. removeInvisibleFunctions drops
 * bindable variable definitions. removeIncludedFunctions keeps only definitions whose source file
 * is the main document.
 */
package com.adobe.flexide.as.core.document.internal;

import com.adobe.flash.compiler.definitions.IBindableVariableDefinition;
import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.mxml.MXMLData;
import com.adobe.flash.compiler.mxml.MXMLTextData;
import com.adobe.flash.compiler.mxml.MXMLUnitData;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.editorcore.document.BasicFlexDocument;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;

public abstract class FunctionLocationProcessor extends BaseInsertLocationProcessor
{
	public abstract String getDescription();
	
	/**
	 * Returns -1 when the unit at startFrom is not MXML text. For CDATA it uses the end of the
	 * contents, so the point lands before the closing marker; for plain or other text it uses the
	 * offset just before the unit's end. It then moves back to the line start if only whitespace
	 * lies between them. A BadLocationException keeps the unadjusted offset, and the document must
	 * be a BasicFlexDocument for the cast to succeed.
	 */
	protected int findEndOfScriptBlock(IASModel document, MXMLData unit, int startFrom)
	{
		MXMLUnitData _unit = unit.findUnitContainingOffset(startFrom);
		int result = -1;
		if ((_unit instanceof MXMLTextData))
		{
			switch (((MXMLTextData)_unit).getTextType()) {
			case CDATA: 
				result = ((MXMLTextData)_unit).getContentsEnd();
				break;
			case TEXT: 
			case OTHER: 
				result = _unit.getEnd() - 1;
				break;
			default: 
				assert (false);
			}
			try
			{
				result = ((BasicFlexDocument)document).findStartOfLineIfAllWhitespaceBetween(result);
			}
			catch (BadLocationException e) {}
		}
		return result;
	}
	
	protected IDefinition[] removeInvisibleFunctions(IDefinition[] functionArray)
	{
		ArrayList<IDefinition> newList = new ArrayList();
		IDefinition[] definitions;
		int length = (definitions = functionArray).length;
		for (int i = 0; i < length; i++)
		{
			IDefinition def = definitions[i];
			if (!(def instanceof IBindableVariableDefinition)) {
				newList.add(def);
			}
		}
		return (IDefinition[])newList.toArray(new IDefinition[0]);
	}
	
	/**
	 * A null main path disables filtering and returns the same array; otherwise a definition is
	 * kept only when its containing source path, looked up through its compiler project, equals
	 * the main path exactly.
	 */
	protected final IDefinition[] removeIncludedFunctions(IDefinition[] functions, String mainDocumentPath)
	{
		if (mainDocumentPath == null) {
			return functions;
		}
		List<IDefinition> newList = new ArrayList(functions.length);
		IDefinition[] definitions;
		int length = (definitions = functions).length;
		for (int i = 0; i < length; i++)
		{
			IDefinition def = definitions[i];
			String path = def.getContainingSourceFilePath(CMFactory.getManager().getCompilerProjectForDefinition(def));
			if (mainDocumentPath.equals(path)) {
				newList.add(def);
			}
		}
		return (IDefinition[])newList.toArray(new IDefinition[newList.size()]);
	}
}
