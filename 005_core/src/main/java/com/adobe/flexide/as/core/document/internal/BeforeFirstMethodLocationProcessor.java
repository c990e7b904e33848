package com.adobe.flexide.as.core.document.internal;

import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.mxml.MXMLData;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flash.compiler.tree.as.ICommonClassNode;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import com.adobe.flexbuilder.codemodel.tree.DecorationInformation;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.editorcore.document.BasicFlexDocument;

import org.eclipse.jface.text.BadLocationException;

/**
 * Returns an offset for the insertion of an AS method as the first member of the containing class definition.
 * If there are no methods and the document is an MXML document, the returned location will be the end of
 * the &lt;mx:Script&gt; block, or null if no valid point can be determined.
 *
 */
public class BeforeFirstMethodLocationProcessor extends
		FunctionLocationProcessor {

	@Override
	public InsertLocation getInsertLocation(IASModel document, int referenceOffset) {
		
		ASOffsetInformation offset = new ASOffsetInformation(referenceOffset, document.getBaseFileNode());
		
		ICompilerProject compilerProject = document.getProject().getCompilerProject();
		// Unlike the after-last processor, there is no file-node fallback, so the offset must lie
		// within a class.
		ICommonClassNode surroundingClass = (ICommonClassNode)offset.getContainingNodeOfType(ICommonClassNode.class);
			
		IClassDefinition classDefinition = surroundingClass.getDefinition();

		ASDefinitionFilter functionFilter = new ASDefinitionFilter(ASDefinitionFilter.ClassificationValue.FUNCTIONS,
		                                                                    ASDefinitionFilter.SearchScopeValue.IMMEDIATE_MEMBERS,
		                                                                    ASDefinitionFilter.AccessValue.ALL,
		                                                                    surroundingClass.getDefinition());
		functionFilter.setIncludeImplicitsAndConstructors(false);

		IDefinition[] functionArray = MemberedDefinitionUtils.getAllMembers(classDefinition,
				compilerProject,
	                functionFilter);

		// Called without a null check, so getAllMembers must return an array here.
		functionArray = removeInvisibleFunctions(functionArray);
		int result = -1;
		if (functionArray != null)
		{
			functionArray = removeIncludedFunctions(functionArray, document.getPath());
		}
		// check for functions where we can find a location (before the first function)
		if (functionArray != null && functionArray.length >0)
		{
			// Keeps the function with the smallest start offset, so the order of the array does
			// not matter.
			IDefinition firstFunction = functionArray[0];
			for (IDefinition curDef : functionArray)
			{
				if (curDef.getStart() < firstFunction.getStart())
				{
					firstFunction = curDef;
				}
			}

			// Uses the spanning start from the decoration information rather than the function's
			// own start, so the insert lands ahead of everything that span covers.
			DecorationInformation info = new DecorationInformation(firstFunction.getNode(), compilerProject);

			result = info.getSpanningStart();
		}
		else //no functions - do we have an MXML document? Find the end of the script block
		{
			if (document instanceof IMXMLDataProvider)
			{
				 MXMLData mxmlData = ((IMXMLDataProvider)document).getMXMLData();
				result = findEndOfScriptBlock(document, mxmlData, referenceOffset);


			}
			else // AS doc - at the end of the class.
			{
				// With no methods in an ActionScript document, the class's end offset is used.
				result =  ((IASNode)surroundingClass).getEnd();
			}
		}
		
		// -1 comes only from the script-block search; the caller then gets null.
		if (result == -1) {
			return null;
		}
		try {
			// Snaps to the start of the line when only whitespace lies between; a location error
			// is logged and the unadjusted offset is kept.
			result = ((BasicFlexDocument)document).findStartOfLineIfAllWhitespaceBetween(result);
		} catch (BadLocationException e) {
			ASCorePlugin.log(e.getLocalizedMessage(),e);
		}
		
		return new InsertLocation(result);
	}

	@Override
	public String getDescription() {
		return Messages.getString("BeforeFirstMethodLocationProcessor.description"); //$NON-NLS-1$
	}

}
