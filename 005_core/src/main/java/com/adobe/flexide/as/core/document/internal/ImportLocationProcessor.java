/*
 * Works out where new import statements should go in an ActionScript file, with what indent and
 * what spacing. Both public entry points pass the model's file node to computeImportLocation. It
 * starts at the innermost scoped node around the reference offset and walks outward. Inside
 * package contents it aims after the last import or after the opening line. At file level it aims
 * after the last import or package. It falls back to offset 0 when the scope belongs to another
 * source. Optional TextEdit regions let it pass over imports that are about to be deleted. The
 * result is an InsertImportLocation holding the offset, the indent and two newline flags.
 */
package com.adobe.flexide.as.core.document.internal;

import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flash.compiler.tree.as.IFileNode;
import com.adobe.flash.compiler.tree.as.IImportNode;
import com.adobe.flash.compiler.tree.as.IPackageNode;
import com.adobe.flash.compiler.tree.as.IScopedNode;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import com.adobe.flexbuilder.codemodel.tree.OffsetInformationFactory;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.InsertLocation;

import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.text.edits.TextEdit;

public class ImportLocationProcessor extends BaseInsertLocationProcessor
{
    public InsertLocation getInsertLocation(IASModel document, int referenceOffset)
    {
        IASNode fileNode = document.getBaseFileNode();
        // computeImportLocation takes a BaseASModel, so any other model gets null.
        if (!(document instanceof BaseASModel))
            return null;
        return computeImportLocation((BaseASModel)document, referenceOffset, fileNode, null);
    }
    
    /**
     * Same as the two-argument form, except that imports lying inside regionsMarkedForDelete are
     * passed over when choosing the anchor.
     */
    public InsertLocation getInsertLocation(IASModel document, int referenceOffset, TextEdit[] regionsMarkedForDelete)
    {
        IASNode fileNode = document.getBaseFileNode();
        if (!(document instanceof BaseASModel))
            return null;
        return computeImportLocation((BaseASModel)document, referenceOffset, fileNode, regionsMarkedForDelete);
    }
    
    // Sort the TextEdit regions in ascending order.  Used to facilitate the search for 
    // import nodes belonging to this import block.
    private class TextRegionSorter implements Comparator<TextEdit>
    {
        /**
         * Orders edits by start offset only, so edits of different lengths at the same offset
         * compare equal.
         */
        public int compare(TextEdit o1, TextEdit o2)
        {
            if (o1.getOffset() < o2.getOffset()) 
            {
                return -1;
            }
            else if (o1.getOffset() == o2.getOffset())
            {
                return 0;
            }
            
            return 1;
        }
    }
    
	/**
	 * The first scope that matches a rule sets insertOffset and baseIndent and ends the walk. Note
	 * that regionsMarkedForDelete is sorted in place, which changes the order of the caller's
	 * array.
	 */
	private InsertImportLocation computeImportLocation(BaseASModel document, int referenceOffset, IASNode baseNode, TextEdit[] regionsMarkedForDelete)
    {
        IProject project = document.getProject();
        ASOffsetInformation offsetInformation = OffsetInformationFactory.createASOffsetInformation(project, baseNode, referenceOffset);
        
		// The walk starts from the innermost IScopedNode at referenceOffset, not from the file
		// node itself.
		IScopedNode containingNode = (IScopedNode)offsetInformation.getContainingNodeOfType(IScopedNode.class);
		// -1 means no place has been found yet; it is passed on as-is if no scope sets an offset.
		int insertOffset = -1;
		String baseIndent = ""; //$NON-NLS-1$
		boolean needsLeadingNewline = false;
		boolean needsSecondNewline = false;
        String indentString = FlexProjectCore.getDefault().getIndentString();
        
		// Every rule below ends with break once an offset is chosen; otherwise the loop climbs to
		// the enclosing scoped node, so the innermost matching scope wins.
		while (containingNode != null)
		{
            try
            {
            	if (isPackageContentsNode(containingNode))
                {
                    IImportNode lastImportNode = (IImportNode)findLastChildOfTypeInBlock(containingNode, referenceOffset, IImportNode.class);
                    
                    // The deletion check runs only when there is a candidate import and at least
                    // one pending deletion.
                    if (lastImportNode != null && regionsMarkedForDelete != null && regionsMarkedForDelete.length > 0)
                    {
                        // Sort deletion regions so we can check our import block more easily.
                        Arrays.sort(regionsMarkedForDelete, new TextRegionSorter());
                        
                        int currentReferenceOffset = referenceOffset;
                        // Visits regions from highest offset to lowest, so the search can keep
                        // moving backward past several deleted imports in one pass.
                        for (int i = regionsMarkedForDelete.length - 1; i >= 0; i--)
                        {
                            // The candidate counts as deleted when its start or its end lies
                            // inside the region, with both bounds inclusive.
                            if ((lastImportNode.getStart() >= regionsMarkedForDelete[i].getOffset()
                                && lastImportNode.getStart() <= (regionsMarkedForDelete[i].getOffset() + regionsMarkedForDelete[i].getLength()))
                                || ((lastImportNode.getEnd() >= regionsMarkedForDelete[i].getOffset()
                                && lastImportNode.getEnd() <= (regionsMarkedForDelete[i].getOffset() + regionsMarkedForDelete[i].getLength()))))
                            {
                                // Restarts the search just before the region. For example, an
                                // import at 40..55 inside a region at offset 38 with length 20
                                // gives a new reference offset of 37.
                                currentReferenceOffset = regionsMarkedForDelete[i].getOffset() - 1;
                                
                                // An offset at or below 0 leaves no text before the region, so the
                                // import anchor is dropped and the opening-line rule below is
                                // used.
                                if (currentReferenceOffset <= 0)
                                {
                                    lastImportNode = null;
                                    break;
                                }
                                else
                                {
                                    lastImportNode = (IImportNode)findLastChildOfTypeInBlock(containingNode, currentReferenceOffset, IImportNode.class);
                                    
                                    // No earlier import remains in the block, so stop and fall
                                    // back to placing the imports after the opening line.
                                    if (lastImportNode == null)
                                    {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    
                    if (lastImportNode != null)
                    {
                        // Starts just past the last import's end, adjusts through
                        // findStartOfNextLineIfAllWhitespaceBetween, and copies that import's line
                        // indentation.
                        insertOffset = lastImportNode.getEnd() + 1;
                        insertOffset = document.findStartOfNextLineIfAllWhitespaceBetween(insertOffset);
                        baseIndent = document.getLineWhitespace(lastImportNode.getStart());
                        break;
                    }
                    
                    // With no import to follow, the package block's start is used, so new imports
                    // go after its opening line.
                    insertOffset = containingNode.getStart();
                    // put imports after the line with the opening brace.
                    insertOffset = document.findStartOfNextLineIfAllWhitespaceBetween(insertOffset);
                    baseIndent = document.getLineWhitespace(containingNode.getStart());
                    
                    // When the indentPackageContents preference is on, one indent unit is added to
                    // the package line's whitespace. This only happens when there was no existing
                    // import to copy the indent from.
                    if (ASCorePlugin.getDefault().getPreferenceStore().getBoolean("indentPackageContents"))
            			baseIndent = baseIndent + indentString;
                    
                    break;
                }
                
                // At file level, the rules are tried in order: after the last import, then after
                // the last package node, then at the file's start.
                if (containingNode instanceof IFileNode)
                {
                    IImportNode lastImportNode = (IImportNode)findLastChildOfTypeInBlock(containingNode, referenceOffset, IImportNode.class);
                    if (lastImportNode != null)
                    {
                        // At file level the import's end goes through findNextOffsetToInsertCode
                        // rather than the whitespace adjustment used inside packages.
                        insertOffset = document.findNextOffsetToInsertCode(lastImportNode.getEnd());
                        baseIndent = document.getLineWhitespace(lastImportNode.getStart());
                        break;
                    }
                    
                    // Put new imports after the last package top-level node that comes before the insertion point.
                    IPackageNode lastPackageNode = (IPackageNode)findLastChildOfTypeInBlock(containingNode, referenceOffset, IPackageNode.class);
                    if (lastPackageNode != null)
                    {
                        insertOffset = lastPackageNode.getEnd() + 1;
                        insertOffset = document.findStartOfNextLineIfAllWhitespaceBetween(insertOffset);
                        baseIndent = document.getLineWhitespace(lastPackageNode.getStart());
                        break;
                    }
                    
					// No imports or package nodes found.
                    insertOffset = containingNode.getStart();
                    insertOffset = document.findStartOfNextLineIfAllWhitespaceBetween(insertOffset);
                    baseIndent = document.getLineWhitespace(containingNode.getStart());
                    break;
                }

                // Fall back to inserting at top of file when the node that the source location maps to
                // doesn't belong to the same AST as the document.
                IASNode currentNode = offsetInformation.getContainingNode();
                // Reached only for scopes that are neither package contents nor the file node. If
                // the node under the offset has another source path than this scope, or this
                // scope's path differs from the document's (ignoring case), offset 0 is used with
                // an empty indent.
                if (currentNode != null
                		&& (!containingNode.getSourcePath().equalsIgnoreCase(currentNode.getSourcePath())
                			|| !containingNode.getSourcePath().equalsIgnoreCase(document.getPath())))
                {
                    insertOffset = 0;
                    break;
                }
                containingNode = (IScopedNode)containingNode.getAncestorOfType(IScopedNode.class);
            }
            catch (BadLocationException e)
            {
                ASCorePlugin.log(e.getLocalizedMessage(), e);
                // A bad offset in one scope is logged, and the walk moves on to the enclosing
                // scope instead of failing.
                containingNode = (IScopedNode)containingNode.getAncestorOfType(IScopedNode.class);
            }
        }
        
        try
        {
			// Text before the offset on its line means the generated block must start with a
			// newline.
			if (document.getColumnForOffset(insertOffset) != 0)
			    needsLeadingNewline = true;
			int lineStart = document.findStartOfNextLineIfAllWhitespaceBetween(insertOffset);
			// An unchanged offset sets needsSecondNewline, which makes ImportElement end its block
			// with an extra newline.
			if (lineStart == insertOffset)
				needsSecondNewline = true;
        }
        catch (BadLocationException e)
        {
        }
		// If an exception occurred above, any flag not yet set stays false.
		return new InsertImportLocation(insertOffset, baseIndent, needsLeadingNewline, needsSecondNewline);
    }
}
