/*
 * Finds where a new function should go in an MXML document. It scans the document's parsed units
 * for inline script tags that sit outside component tags. If any are found, it asks an
 * MXMLFunctionLocator for a spot inside the last one. If none are found, it falls back to an
 * AfterLastMemberDefinitionLocator over the document's MXML class, holding the code model lock. A
 * non-MXML document gets an empty MXMLInsertScriptContentLocation.
 */
package com.adobe.flexide.mxml.core.document.internal;

import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.mxml.MXMLData;
import com.adobe.flash.compiler.mxml.MXMLTagData;
import com.adobe.flash.compiler.mxml.MXMLUnitData;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.mxml.MXMLClassBridge;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.as.core.document.internal.AfterLastMemberDefinitionLocator;
import com.adobe.flexide.as.core.document.internal.FunctionLocationProcessor;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import java.util.ArrayList;

/**
 * Get the location to insert a function with lowest precedence.
 */
public class MXMLLastMemberLocator extends FunctionLocationProcessor
{	
	private ArrayList<MXMLTagData> getScriptTags(MXMLDocument mxmlDocument) 
	{
		// Both names go through buildTagName so that they can be compared directly with getName()
		// of the tags in this document.
		final String scriptName = mxmlDocument.buildTagName(mxmlDocument.getCoreMXMLLanguage().resolveScript());		
		final String componentName = 
			mxmlDocument.buildTagName(mxmlDocument.getCoreMXMLLanguage().resolveComponent());		
		final MXMLData mxmlData = mxmlDocument.getMXMLData();
		final ArrayList<MXMLTagData> scriptTagCandidates = new ArrayList<MXMLTagData>();
				
		// While this flag is set, every unit is ignored until a close tag with the component name
		// appears, so script tags inside a component tag are never collected.
		boolean lookingForComponentClose = false;
		MXMLUnitData[] datas = mxmlData.getUnits();
		for (final MXMLUnitData curUnit : datas)
		{
			if (lookingForComponentClose)
			{
				// Look for </Component>
				if (curUnit instanceof MXMLTagData && curUnit.isCloseTag())
				{
					MXMLTagData tagData = (MXMLTagData)curUnit;				
					if (tagData.getName().equals(componentName))
						lookingForComponentClose = false;
				}
			}
			else			
			{
				// Looking for <Component>
				if (curUnit instanceof MXMLTagData && curUnit.isOpenTag())
				{
					MXMLTagData tagData = (MXMLTagData)curUnit;				
					// A script tag with a source attribute, or a self-closing one, has no body to
					// insert into, so only open, non-empty tags without source qualify.
					if (tagData.getName().equals(componentName))
						lookingForComponentClose = true;
					else if (tagData.getName().equals(scriptName) && tagData.getRawAttributeValue("source") == null && !tagData.isEmptyTag())
						scriptTagCandidates.add(tagData);				
				}
			}		
		}
		
		
		// The list is in document order, so its last element is the final qualifying script tag.
		return scriptTagCandidates;
	}
	
	
	public InsertLocation getInsertLocation(IASModel document, int insertPoint)
	{
		// This is returned unchanged when the model is not an MXMLDocument.
		MXMLInsertScriptContentLocation bogusLocation = new MXMLInsertScriptContentLocation();
		if (!(document instanceof MXMLDocument))
			return bogusLocation;
		
		MXMLDocument mxmlDocument = (MXMLDocument)document;
		
		// collect the inline script tags outside of component tags
		ArrayList<MXMLTagData> scriptTags = getScriptTags(mxmlDocument);
		
		// Condition: scriptTag does not exist.
		if (scriptTags.size() == 0)
		{
			// The lock covers the class bridge and project lookups as well as the base locator's
			// work on the class definition.
			synchronized (CMFactory.getLockObject())
			{
				MXMLClassBridge classBridge = mxmlDocument.getClassBridge();
				IClassDefinition mxmlClass = classBridge.getMXMLClass();
				AfterLastMemberDefinitionLocator locator = new AfterLastMemberDefinitionLocator(
					CMFactory.getManager().getProjectForDocument(document).getCompilerProject(), mxmlClass);
				
				// Use logic from base class to determine a
				// suitable place to insert the function.
				return locator.getInsertLocation(document, insertPoint);
			}
		}
		else
		{			
			// Condition: Use last script tag from above.
			final MXMLFunctionLocator mxmlFunctionLocator = new MXMLFunctionLocator();
			// Uses the last tag, so the function goes into the final inline script block.
			return mxmlFunctionLocator.findImportLocationInScriptTag(mxmlDocument,
				scriptTags.get(scriptTags.size() - 1));
		}
	}
	

	public String getDescription()
	{
		// Reuses the description key of AfterLastMemberDefinitionLocator.
		return Messages.getString("AfterLastMemberDefinitionLocator.DESCRIPTION"); //$NON-NLS-1$
	}

}
