package com.adobe.flexide.as.core.document.internal;

import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.IFunctionDefinition;
import com.adobe.flash.compiler.mxml.MXMLData;
import com.adobe.flash.compiler.projects.IFlexProject;
import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flash.compiler.tree.as.ICommonClassNode;
import com.adobe.flash.compiler.tree.as.IFileNode;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.editorcore.document.BasicFlexDocument;

import java.util.ArrayList;

import org.eclipse.jface.text.BadLocationException;

/**
 * Returns an offset for the insertion of an AS method as the last child of the containing class definition.
 * If the offset lies within an MXML document (such as inside an &lt;mx:Script&gt; block but outside a &lt;CDATA[[ ... ]]&gt;)
 * the returned location will be either the end of the &lt;mx:Script&gt; block or null if no valid point inside the
 * &lt;mx:Script&gt; block can be determined.
 * 
 */
public class AfterLastMethodLocationProcessor extends FunctionLocationProcessor {

	/**
	 * Works for ActionScript and MXML documents alike; returns null only when the MXML
	 * script-block search finds no point.
	 */
	@Override
	public InsertLocation getInsertLocation(IASModel document, int referenceOffset) {

		ASOffsetInformation offset = new ASOffsetInformation(referenceOffset, document.getBaseFileNode());

		IDefinition[] functionArray = null;

		IASNode node = offset.getContainingNodeOfType(ICommonClassNode.class);

		IProject project = CMFactory.getManager().getProjectForDocument(document);

		IFlexProject cmProject = project.getCompilerProject();

		// No enclosing class node, so fall back to the file node and use its top-level function
		// definitions instead of class members.
		if (node == null)
		{
			node = (IFileNode)offset.getContainingNodeOfType(IFileNode.class);

			IDefinition[] definitions = ((IFileNode)node).getTopLevelDefinitions(true,
                true);

			ArrayList<IDefinition> funcList = new ArrayList<IDefinition>();

			for (IDefinition def : definitions)
			{
				if (def instanceof IFunctionDefinition)
				{
					funcList.add(def);
				}
			}

			functionArray = funcList.toArray(new IDefinition[0]);
		}
		else
		{

		IClassDefinition surroundingClass = ((ICommonClassNode)node).getDefinition();

		ASDefinitionFilter functionFilter = new ASDefinitionFilter(ASDefinitionFilter.ClassificationValue.FUNCTIONS,
                ASDefinitionFilter.SearchScopeValue.IMMEDIATE_MEMBERS,
                ASDefinitionFilter.AccessValue.ALL,
                surroundingClass);
		// Implicit members and constructors are left out, so the anchor is always a method written
		// in the class.
		functionFilter.setIncludeImplicitsAndConstructors(false);

		functionArray = MemberedDefinitionUtils.getAllMembers(surroundingClass,
				cmProject,
                functionFilter);
		}

		if (functionArray != null)
		{
			functionArray = removeInvisibleFunctions(functionArray);
		}

		if (functionArray != null)
		{
			// The function list is checked against this document's path before the offsets below
			// are used as positions in this document.
			functionArray = removeIncludedFunctions(functionArray, document.getPath());
		}

		// check for functions where we can find a location (after the last function)
		if (functionArray != null && functionArray.length > 0)
		{
			// Keeps the function with the greatest start offset, so the order of the array does
			// not matter.
			IDefinition lastFunction = functionArray[0];
			for (IDefinition curDef : functionArray)
			{
				if (lastFunction == null || curDef.getStart() > lastFunction.getStart())
				{
					lastFunction = curDef;
				}
			}

			// One past the last function's end; if only whitespace follows on that line, the
			// offset moves to the start of the next line.
			int result = lastFunction.getEnd()+1;
			try {
				result = ((BasicFlexDocument)document).findStartOfNextLineIfAllWhitespaceBetween(result);
			} catch (BadLocationException e) {
				ASCorePlugin.log(e.getLocalizedMessage(),e);
			}
			return new InsertLocation(result);

		}


		// no functions - look for the end of the class definition as a location
		int result = -1;
		if (document instanceof IMXMLDataProvider) {
            MXMLData mxmlData = ((IMXMLDataProvider)document).getMXMLData();
            result = findEndOfScriptBlock(document, mxmlData, referenceOffset);

        } else {
            // Here node is the class node, or the file node when no class encloses the offset.
            result = node.getEnd();
        }
		// -1 comes only from the script-block search and means there is no usable point, so the
		// caller gets null.
		if (result == -1)
		{
			return null;
		}
		
		try {
			// If this throws, the error is logged and the unadjusted offset is still returned.
			result = ((BasicFlexDocument)document).findStartOfLineIfAllWhitespaceBetween(result);
		} catch (BadLocationException e) {
			ASCorePlugin.log(e.getLocalizedMessage(),e);
		}
		
		return new InsertLocation(result);
	}

	@Override
	public String getDescription() {
		return Messages.getString("AfterLastMethodLocationProcessor.description"); //$NON-NLS-1$
	}

}
