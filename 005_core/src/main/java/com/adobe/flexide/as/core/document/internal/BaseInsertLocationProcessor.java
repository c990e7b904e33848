package com.adobe.flexide.as.core.document.internal;

import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flash.compiler.tree.as.IPackageNode;
import com.adobe.flash.compiler.tree.as.IScopedNode;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import com.adobe.flexbuilder.codemodel.tree.LocationProcessor;
import com.adobe.flexide.as.core.IASDataProvider;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.ILocationProcessor;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITypedRegion;

/**
 * Base class for processors that find locations in which to insert new content.
 */
public abstract class BaseInsertLocationProcessor extends LocationProcessor implements
		ILocationProcessor {

	/**
	 * Reads the tree while holding the code-model lock; returns null when the document has no
	 * offset information.
	 */
	protected IASNode getNearestNode(IFlexDocument document, int offset) {
		IASNode type = null;
		synchronized(CMFactory.getLockObject())
		{
	        // Checked only when assertions are enabled; otherwise a non-IASDataProvider document
	        // fails at the cast.
	        assert document instanceof IASDataProvider;
	        ASOffsetInformation offsetInformation =
	                        ((IASDataProvider)document).getOffsetInformation(offset);

	        if (offsetInformation != null) {
	            IASNode node = offsetInformation.getContainingNode();
                type = getNearestNode(node, offset);
	        }
		}
		return type;
	}

	protected IASNode findLastChildOfTypeInBlock(IScopedNode blockNode, int referenceOffset, Class<?> classType) {
		// First pass walks back from the last child to the nearest child that ends before
		// referenceOffset and shares the block's source path. The second pass continues from that
		// index.
		int i = blockNode.getChildCount()-1;
		IASNode child = null;
		while (i >= 0) {
			// search for a node before the main node that is also in the same file.  It may be in another file if it's from an "include" directive
			child  = blockNode.getChild(i);
			String sourcePath = child.getSourcePath();
			if (child.getEnd() < referenceOffset && sourcePath != null && sourcePath.equals(blockNode.getSourcePath())) {
				break;
			}
			i--;
		}
		
		// from there, search backwards for the last child of the requested type
		while (i >= 0) {
			child  = blockNode.getChild(i);
			// Decrements before the type test; if the first pass matched nothing, i is already -1
			// and null is returned.
			i--;
			
			if (classType.isInstance(child)) {
				return child;
			}
		}
		
		return null;
	}

	protected boolean isPackageContentsNode(IASNode node) {
		if (node != null && node.getParent() instanceof IPackageNode) {
            // True only for the package's own scoped node, not for other children of the package.
            if (((IPackageNode)node.getParent()).getScopedNode() == node) {
                return true;
            }
        }
        return false;
	}
	
    // We need this pattern to ensure that the partition isn't just a bunch of whitespace
	protected final Pattern sSignificantCharPattern = Pattern.compile("[^ \t]"); //$NON-NLS-1$
	
	/**
	 * Returns the last comment in a sequence of comments starting with firstComment.
	 * @param document The document to search.
	 * @param firstComment The first comment partition in the sequence.
	 * @return The last comment in the sequence.
	 * @throws BadLocationException If an error occurs retrieving the partition location.
	 */
	protected ITypedRegion findLastComment(IASModel document, ITypedRegion firstComment) throws BadLocationException {
		// "ac" partitions extend the run. "ag" partitions continue it only if they hold nothing
		// but spaces and tabs. Any other type ends it.
		ITypedRegion partition = firstComment;
		int currentOffset = firstComment.getOffset();
		ITypedRegion lastComment = firstComment;
		while (partition != null) {
			if (partition.getType().equals("ac")) { //$NON-NLS-1$
				lastComment = partition;
			} else if (partition.getType().equals("ag")) { //$NON-NLS-1$
				String partitionText = document.get(partition.getOffset(), partition.getLength());
				Matcher matcher = sSignificantCharPattern.matcher(partitionText);
				if (matcher.find()) {
					// found a whitespace partition that contains text - stop
					break;
				}
			} else {
				// anything else stops the comment
				break;
			}
			// skip to the next partition
			if (partition.getLength() == 0) {
				// A zero-length partition would lead back to the same offset and loop forever, so
				// the walk stops.
				partition = null;
			} else {
				// The next partition starts exactly where the current one ends.
				currentOffset = partition.getOffset() + partition.getLength();
				partition = document.getPartition(currentOffset);
			}

		}

		return lastComment;
	}

}
