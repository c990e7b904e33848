package com.adobe.flexide.mxml.core.document.internal;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.IFunctionDefinition;
import com.adobe.flash.compiler.definitions.IVariableDefinition;
import com.adobe.flash.compiler.mxml.MXMLData;
import com.adobe.flash.compiler.mxml.MXMLTagData;
import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flash.compiler.tree.as.ICommonClassNode;
import com.adobe.flash.compiler.tree.as.IImportNode;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.mxml.MXMLClassBridge;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.as.core.document.VariableInsertPosition;
import com.adobe.flexide.as.core.document.internal.ASVariableLocator;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;

/**
 * mxmlDocument is assigned only inside getInsertLocation. findValidDefinition dereferences it, so
 * it must not run before getInsertLocation has reached its locked block.
 */
public class MXMLVariableLocator extends ASVariableLocator
{
	private MXMLDocument mxmlDocument;
	
	/**
	 * Steps, in order: a non-default position with a target outside a class node goes straight to
	 * the ActionScript locator. Non-MXML documents get an empty location. Under the lock, the
	 * ActionScript locator is tried first. If it finds nothing, the variable goes after the last
	 * explicit import.
	 */
	@Override
	public InsertLocation getInsertLocation(IProject project, IASModel document, IASNode target, VariableInsertPosition position, int distanceIntoLine)
	{
		InsertLocation insertLocation;
		
		// Could get really expensive.  Do a quick and dirty check for non mxml-related scenarios
		// before acquiring the lock object.
		if (position != VariableInsertPosition.DEFAULT && 
			!(target instanceof ICommonClassNode))
			return super.getInsertLocation(project, document, target, position, distanceIntoLine);

		MXMLInsertScriptContentLocation bogusLocation = new MXMLInsertScriptContentLocation();
		if(!(document instanceof MXMLDocument))
			return bogusLocation;
		
		synchronized (CMFactory.getLockObject())
		{			
			mxmlDocument = (MXMLDocument)document;
			
			// Get the class scope
			ICommonClassNode classDefinition = null;
			if (target instanceof ICommonClassNode)
			{
				classDefinition = (ICommonClassNode)target;			
			}
			else 
			{
				classDefinition = (ICommonClassNode)target.getAncestorOfType(ICommonClassNode.class);
			}
			
			final MXMLClassBridge classBridge = mxmlDocument.getClassBridge();
			classBridge.getMXMLClass();
			final MXMLData mxmlData = mxmlDocument.getMXMLData();
	
			// Find the script tag surrounding the offset, if any.
			String scriptName = mxmlDocument.buildTagName(mxmlDocument.getCoreMXMLLanguage().resolveScript());
			MXMLTagData curScriptTag = mxmlData.findTagOrSurroundingTagContainingOffset(distanceIntoLine);
			// Only an open, non-empty script tag at the offset limits the import search below.
			// Otherwise imports from anywhere are considered.
			if (curScriptTag == null || !curScriptTag.isOpenAndNotEmptyTag() ||
				!curScriptTag.getName().equals(scriptName))
				curScriptTag = null;
			
			// Let the ActionScript locator try first.
			insertLocation = super.getInsertLocation(project, document, classDefinition, position, distanceIntoLine);
			// An offset of -1 means the ActionScript locator found no place.
			if (insertLocation.getOffset() != -1)
				return insertLocation;
			
			// Ok - need to do something in particular for the mxml case:
			// use the import insert location as a baseline and place the variable after the last import.
			MXMLImportLocator mxmlImportLocator = new MXMLImportLocator();		
			if (mxmlImportLocator != null)
			{
				// BaseLine: get an insert location for an import.
				MXMLInsertScriptContentLocation importInsertLocation = mxmlImportLocator.getInsertLocation(mxmlDocument, distanceIntoLine);
				
				// Loop through the set of imports at the location.
				List<IImportNode> imports = mxmlDocument.getAllImports(importInsertLocation.getOffset(), false);
				// With no imports, the import baseline itself is the answer.
				if (imports == null || imports.size() == 0)
					return importInsertLocation;	
				
				// Find the last explicit import, limited to the current script tag if there is one.
				IImportNode lastNode = null;
				MXMLTagData endTag = null;
				if (curScriptTag != null)
					endTag = curScriptTag.findMatchingEndTag();
				Iterator iterator = imports.iterator();
				while(iterator.hasNext())
				{
					IImportNode importNode = (IImportNode)iterator.next();
					// Namespace imports, implicit imports and imports ending at offset 0 cannot
					// serve as an anchor.
					if (importNode.getImportKind() == IImportNode.ImportKind.MXML_NAMESPACE_IMPORT ||
						importNode.getImportKind() == IImportNode.ImportKind.IMPLICIT_IMPORT ||
						importNode.getEnd() == 0)
						continue;
						
					// If we're looking at a scriptTag, then skip the import if it lies outside
					// the script tag.
					if (curScriptTag != null && endTag != null &&
						(importNode.getStart() < curScriptTag.getContentStart() ||
						 importNode.getEnd() > endTag.getContentEnd()))
						continue;	
					
					if (lastNode == null)
					{
						lastNode = importNode;
						continue;
					}
					
					// Keeps the import that starts latest. On equal starts, the first one seen is
					// kept.
					if (importNode.getStart() > lastNode.getStart())
						lastNode = importNode;
				}
				
				// No explicit import found.
				if (lastNode == null)
					return importInsertLocation;
				
				// post-condition - just insert at the offset of the last import
				try
				{
					// The offset comes from findSemicolonsAndOrEndOfLine applied to the last
					// import's end. If that throws, the exception is logged and an empty location
					// is returned.
					int importLocation = mxmlDocument.findSemicolonsAndOrEndOfLine(lastNode.getEnd());
					importInsertLocation.setOffset(importLocation);
					return importInsertLocation;
				}
				catch (BadLocationException e)
				{
					ASCorePlugin.log(e.getLocalizedMessage(), e);
					return bogusLocation;
				}
			}		
			
			return null;
		}
	}
	

	@SuppressWarnings("unchecked")
	protected Pair<IDefinition, Boolean> findValidDefinition(List<IDefinition> members)
	{
		// Picks the member that ends latest among those that meet all of these: explicit,
		// non-function, non-file-level variables; nonzero length; name not an id in the MXML
		// model; end inside a script tag. Returns a null definition if none qualifies, and the
		// flag is always true. Members are cast to IVariableDefinition, so other definition kinds
		// throw ClassCastException.
		IDefinition lastMember = null;
		int lastMemberEnd = -1;
		IMXMLModel model = mxmlDocument.getStatefulModel();
		for(IDefinition curMember : members)
		{
			
			IVariableDefinition curVarDefinition = (IVariableDefinition)curMember;
			if (curVarDefinition.isImplicit() || curVarDefinition instanceof IFunctionDefinition ||
				curVarDefinition.getVariableClassification().equals(IVariableDefinition.VariableClassification.FILE_MEMBER) ||
				curVarDefinition.getStart() == curVarDefinition.getEnd())
				continue;
			
			// check the mxml model to prevent conflicts when importing custom ids
			String id = curVarDefinition.getBaseName();
			IMXMLItem mxmlitem = null;
			// For stateful models, ids are looked up in the base model.
			if(model instanceof IStatefulMXMLModel)
				mxmlitem = ((IStatefulMXMLModel)model).getBaseModel().findItemByID(id);
			else
				mxmlitem = model.findItemByID(id);
			
			// The comparison is strict, so a later member with the same end does not replace the
			// current one.
			if(lastMemberEnd < curMember.getEnd() && mxmlitem == null)
			{
				MXMLData mxmlData = mxmlDocument.getMXMLData();
				String scriptName = mxmlDocument.buildTagName(mxmlDocument.getCoreMXMLLanguage().resolveScript());
				MXMLTagData curScriptTag = mxmlData.findTagOrSurroundingTagContainingOffset(curMember.getEnd());
				if (curScriptTag != null && curScriptTag.isOpenAndNotEmptyTag() &&
					curScriptTag.getName().equals(scriptName))
				{
					lastMember = curMember;
					lastMemberEnd = curMember.getEnd();					
				}
			}
		}	
		
		return new Pair<IDefinition, Boolean>(lastMember, true);
	}
}
