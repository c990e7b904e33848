/*
 * Finds where to insert the first member definition of an MXML script. It always searches from
 * offset 0, whatever offset the caller passes. It asks MXMLImportLocator for a Script content
 * location and, if explicit imports exist, moves that offset past the end of the import that
 * starts last. The work runs while holding the CMFactory lock object. A non-MXML model or a
 * BadLocationException yields a default MXMLInsertScriptContentLocation.
 */
package com.adobe.flexide.mxml.core.document.internal;

import com.adobe.flash.compiler.tree.as.IImportNode;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.as.core.document.internal.FunctionLocationProcessor;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import java.util.List;

import org.eclipse.jface.text.BadLocationException;

public class MXMLFirstMemberLocator extends FunctionLocationProcessor
{

	public MXMLFirstMemberLocator()
	{
		super();
	}

	@Override
	public InsertLocation getInsertLocation(IASModel document, int offset)
	{
		// The first member always goes at the top, regardless of the given offset.
		offset = 0;
		// This location is returned for a non-MXML model or a bad offset. It is built with the
		// no-argument constructor, so no offset is computed for it.
		MXMLInsertScriptContentLocation bogusLocation = new MXMLInsertScriptContentLocation();
		if (!(document instanceof MXMLDocument))
			return bogusLocation;
		synchronized (CMFactory.getLockObject())
		{
			MXMLDocument mxmlDocument = (MXMLDocument)document;
			MXMLImportLocator locator = new MXMLImportLocator();
			// This offset is used two ways: as the point handed to getAllImports, and as the
			// result when no qualifying import is found.
			MXMLInsertScriptContentLocation location = locator.getInsertLocation(mxmlDocument, offset);

        	// If there are any imports, find the last one and put the member after that.
       		List<IImportNode> imports = mxmlDocument.getAllImports(location.getOffset(), false);
        	if (imports != null && imports.size() != 0)
 			{
        		IImportNode lastImport = null;
        		for (IImportNode node : imports)
        		{
        			// MXML namespace imports, implicit imports and nodes whose end is 0 are
        			// skipped. Among the rest, the one with the greatest start wins; for example,
        			// imports starting at 40 and 75 select the one at 75.
        			if (node.getImportKind() != IImportNode.ImportKind.MXML_NAMESPACE_IMPORT &&
        				node.getImportKind() != IImportNode.ImportKind.IMPLICIT_IMPORT && 
        				node.getEnd() != 0)
        			{
        				if (lastImport == null)
        					lastImport = node;
        				else if (node.getStart() > lastImport.getStart())
        					lastImport = node;
        			}
       			}
        		// Every import found was filtered out, so the import locator's position stands.
        		if (lastImport == null)
        			return location;
                try
                {
                    // The semicolon may be missing.
                	int endImportOffset = mxmlDocument.findSemicolonsAndOrEndOfLine(lastImport.getEnd());
            		// The offset moves to where findSemicolonsAndOrEndOfLine reports the import
            		// ends, which handles an import written without a semicolon.
            		location.setOffset(endImportOffset);
                	return location;
                }
                catch (BadLocationException e)
                {
                    // The failure is logged and the bare default location is returned, not the
                    // import locator's.
                    ASCorePlugin.log(e.getLocalizedMessage(), e);
                    return bogusLocation;
                }
            }
        	return location;
		}
	}

	@Override
	public String getDescription()
	{
		return Messages.getString("BeforeFirstMemberDefinitionLocator.DESCRIPTION"); //$NON-NLS-1$
	}

}
