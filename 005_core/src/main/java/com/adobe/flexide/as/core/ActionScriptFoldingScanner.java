package com.adobe.flexide.as.core;

import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flash.compiler.tree.as.ICommonClassNode;
import com.adobe.flash.compiler.tree.as.IDefinitionNode;
import com.adobe.flash.compiler.tree.as.IFunctionNode;
import com.adobe.flash.compiler.tree.as.IInterfaceNode;
import com.adobe.flash.compiler.tree.as.IPackageNode;
import com.adobe.flash.compiler.tree.as.IScopedNode;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.partitioner.GenericLanguagePartitioner;
import com.adobe.flexide.editorcore.ui.folding.FoldingPosition;
import com.adobe.flexide.editorcore.ui.folding.IChildFoldingScanner;
import com.adobe.flexide.editorcore.ui.folding.IFoldingScanner;
import com.adobe.flexide.editorcore.ui.folding.IFoldingType;
import com.adobe.flexide.editorcore.ui.folding.IInitialFoldingDelegate;

import java.util.ArrayList;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;

/**
 * An AS3 folding scanner, which works at the document model level. The base document node is scanned looking for
 * scoped nodes. Each scoped node that belongs to a definition (function, class, interface, package, ...) yields a
 * folding segment spanning that definition. Multi-line comments and ASDoc comments found in the partitioner
 * cache are folded as well.
 *
 */
public class ActionScriptFoldingScanner implements IFoldingScanner, IChildFoldingScanner
{
    /**
     * A class defining the types of foldable code for ActionScript code
     *
     */
	public static class ASFoldingType implements IFoldingType
	{
		/**
		 * Instances are compared by identity; the int only tells the types apart.
		 */
		private ASFoldingType(int type) {fType = type;}
		
	    public int type()
	    {
	    	return fType;
	    }
	    
	    private int fType;

		public static ASFoldingType ASDOC_COMMENTS	= new ASFoldingType(0);
	    public static ASFoldingType COMMENT			= new ASFoldingType(1);
	    public static ASFoldingType FUNCTION		= new ASFoldingType(2);
	}
	
	public ActionScriptFoldingScanner(IASModel document)
	{
		fDocument = document;
	}	
	
	/* (non-Javadoc)
	 * @see com.adobe.flexide.editorcore.ui.folding.IFoldingScanner#getDocument()
	 */
	public IFlexDocument getDocument()
	{
		return fDocument;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexide.editorcore.ui.folding.IFoldingScanner#dispose()
	 */
	public void dispose()
	{
		fDocument = null;
	}

	/**
	 * Return the start offset.
	 * 
	 * @param node the node for which the start should be returned.
	 * @return the start offset.
	 */
	private int getStartOffset(IDefinitionNode node)
	{
		int start = node.getSpanningStart();
		return start;
	}
	
	/**
	 * An internal scan of a node and its children.
	 * 
	 * @param baseNode The node to start the scan
	 * @param rangeStart The start offset of the range to scan
	 * @param rangeEnd The end offset of the range to scan
	 * @param foldingPositions An array list where new Folding positions (using FoldingPosition) may be added
	 * @param isEditorInit True if we're scanning to prepare folding state when an editor is opening. May be false
	 * if, for example, we're doing a scan to support Quick Outline, in which case the default folded state
	 * is not computed.
	 */
	private void scan(IASNode baseNode, int rangeStart, int rangeEnd, ArrayList<FoldingPosition> foldingPositions, boolean isEditorInit)
	{
		if (baseNode == null) return;
		
		int childcount = baseNode.getChildCount();
		
		// Every child is visited, scoped or not, so definitions nested at any depth are found.
		for( int i = 0; i < childcount; i++)
		{
			IASNode childNode = baseNode.getChild(i);
			if (childNode instanceof IScopedNode)
			{
				int start = -1;
				int end = -1;
				IDefinitionNode definitionNode = null;
				// A scoped node that is not itself a definition folds the span of its parent
				// definition.
				if (childNode instanceof IDefinitionNode)
				{
					definitionNode = (IDefinitionNode) childNode;
				}
				else if (childNode.getParent() instanceof IDefinitionNode)
				{
					definitionNode = (IDefinitionNode) childNode.getParent();
				}
			
				if (definitionNode != null)
				{
					start = getStartOffset(definitionNode);
					end = definitionNode.getEnd() + 1;
				}
				
				// Do not fold what we're not showing.
				if (start > rangeEnd)
					return;
				
				// Definitions starting before the range add no position, but their children are
				// still scanned, since a nested one may start inside the range. A scoped node with
				// no definition has start -1 and always takes this branch.
				if (start < rangeStart)
				{
					// fold nested definitions, if necessary.
					scan(childNode, rangeStart, rangeEnd, foldingPositions, isEditorInit);
					// Skips the recursive call at the bottom so these children are not scanned
					// twice.
					continue;
				}
				
				try
				{
					int endline = fDocument.getLineOfOffset(end);
					int startline = fDocument.getLineOfOffset(start);
					// Definitions that start and end on the same line are not folded.
					if (startline != endline && start != -1 && end != -1)
					{
						// Widen the position toward whole lines where the whitespace checks allow
						// it.
						end = findEndOfBlock(end, endline);
						start = findStartOfBlock(start, startline);
						if (start >= 0 && end - start > 0)
						{
							FoldingPosition newPos = new FoldingPosition(start, end - start);
							
							if (definitionNode instanceof IFunctionNode)
							{
								newPos.setFoldingType(ASFoldingType.FUNCTION);
								// For functions the key combines return type, qualified name and,
								// when inside a class, a space and the class name.
								String key = ((IFunctionNode)definitionNode).getReturnType() + definitionNode.getQualifiedName();
								IASNode parent = ((IFunctionNode)definitionNode).getAncestorOfType(ICommonClassNode.class);
								if (parent != null) {
									key = key + " " + ((ICommonClassNode)parent).getName();
								}
								
								newPos.setKey(key);
							}
							else if (definitionNode instanceof ICommonClassNode || definitionNode instanceof IInterfaceNode)
								newPos.setKey(definitionNode.getPackageName() + definitionNode.getQualifiedName());
							else if (definitionNode instanceof IPackageNode) {
								newPos.setKey(definitionNode.getContainingFilePath() + definitionNode.getQualifiedName());
							}
							else
								newPos.setKey(definitionNode.getQualifiedName());

							// The default folded state is set only when an editor opens and a
							// delegate has been set.
							if (isEditorInit && fDelegate != null) {
								newPos.setIsFolded(fDelegate.shouldBeFoldedByDefault(newPos));
							}

							foldingPositions.add(newPos);
						}
					}
				}
				catch(BadLocationException b) {}
			}
			scan(childNode, rangeStart, rangeEnd, foldingPositions, isEditorInit);
		}
	}

	/**
	 * When the whitespace search from end returns end itself and the next character is whitespace,
	 * the end moves to the start of the following line. On the last line the end is left
	 * unchanged.
	 */
	private int findEndOfBlock(int end, int line) throws BadLocationException 
	{
		 IRegion region = fDocument.getLineInformation(line);
		 
		 int endWhitespace = fDocument.findEndOfWhitespace(end, region.getOffset() + region.getLength(), false);
		 if (endWhitespace == end)
		 {
			 line = line + 1;
			 if (line < fDocument.getNumberOfLines())
			 {
				 region = fDocument.getLineInformation(line);							
				 
				 // If the definition node is immediately followed by whitespace
				 if (end + 1 < fDocument.getLength() && Character.isWhitespace(fDocument.getChar(end + 1)))
				 {
					 // move to next line on folding
					 end = region.getOffset();							 
				 }
				 
			 }
		 }
		 return end;
	}
	
	/**
	 * When the reverse whitespace search returns start itself, the fold begins at the start of
	 * that line.
	 */
	private int findStartOfBlock(int start, int line) throws BadLocationException 
	{
		 IRegion region = fDocument.getLineInformation(line);
		 int endWhitespace = fDocument.findEndOfWhitespaceReverse(start, region.getOffset());
		 if (endWhitespace == start)
		 {
			start = region.getOffset();
		 }
		return start;
	}
	
	/* (non-Javadoc)
	 * @see com.adobe.flexide.editorcore.ui.folding.IFoldingScanner#determineFoldingPositions(boolean)
	 */
	public FoldingPosition[] determineFoldingPositions(boolean isEditorInit)
	{
		// After dispose() there is no document, so nothing is folded.
		if (fDocument == null)
			return new FoldingPosition[0];
		
		return determineFoldingPositions(0, fDocument.getLength(), isEditorInit);
	}

	/**
	 * Creates the folding positions for the current document. The AS package, class, and function declarations
	 * are collected from the document's node tree. For comment folding, the partitioner cache is scanned for
	 * multi-line comment and ASDoc comment partitions.
	 * 
	 * @param rangeStart The beginning of the viewable portion of the document
	 * @param rangeEnd The end of the viewable portion of the document
	 * @param isEditorInit True if we're doing a full scan (on an editor open), rather than, for example, refreshing the positions for quick outline.
	 * This is the only case where the folded state of a FoldingPosition is set.  
	 */
	private FoldingPosition[] determineFoldingPositions(int rangeStart, int rangeEnd, boolean isEditorInit)
	{
		ArrayList<FoldingPosition> l = new ArrayList<FoldingPosition>();

		// The node tree and the partitioner cache are both read under the code model lock.
		synchronized (CMFactory.getLockObject())
		{
			IASNode baseNode = fDocument.getBaseFileNode();

			if (baseNode != null)
				scan(baseNode, rangeStart, rangeEnd, l, isEditorInit);
			

			GenericLanguagePartitioner asPartitioner = (GenericLanguagePartitioner)fDocument.getDocumentPartitioner();
			if (asPartitioner != null)
			{
				int asColumnCount = asPartitioner.getCacheSize();
				// Stopping at the first region past rangeEnd assumes later cache entries do not
				// start earlier.
				for(int i=0; i < asColumnCount; i++)
				{
					ITypedRegion region = asPartitioner.getPositionInCache(i);
					if (region.getOffset() > rangeEnd)
						break;

					if (region.getOffset() < rangeStart)
						continue;
					
					// "mc" is a multi-line comment partition, "ad" an ASDoc comment partition
					if (region.getType().equals("mc")
						|| region.getType().equals("ad"))
					{
						try
						{
							int end = region.getOffset() + region.getLength();
							int endline = fDocument.getLineOfOffset(end);

							int start = region.getOffset();
							int startline = fDocument.getLineOfOffset(start);
							
							// If the block is fully on one line, there's no need to fold
							if (endline <= startline) continue;
							
							end = findEndOfBlock(end, endline);

							start = findStartOfBlock(start, startline);

							FoldingPosition fp = new FoldingPosition(start, end - start);
							// The comment text itself is the key.
							fp.setKey(fDocument.get(region.getOffset(), region.getLength()));
							if (region.getType().equals("mc"))
								fp.setFoldingType(ASFoldingType.COMMENT);
							else
								fp.setFoldingType(ASFoldingType.ASDOC_COMMENTS);
							
							// is initial state folded by default?
							if (isEditorInit && fDelegate != null) {
								fp.setIsFolded(fDelegate.shouldBeFoldedByDefault(fp));
							}
							
							l.add(fp);
						}
						catch(BadLocationException b) {}
					}
				}
			}
		}
		return l.toArray(new FoldingPosition[0]);
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexide.editorcore.ui.folding.IChildFoldingScanner#determineFoldingPositions(org.eclipse.jface.text.IDocument, int, int, boolean)
	 */
	public FoldingPosition[] determineFoldingPositions(IDocument document,
			int rangeStart, int rangeEnd, boolean isEditorInit) 
	{
		if (document instanceof IASModel)
		{
			// Temporarily scan the provided document; the field is cleared again afterwards.
			fDocument = (IASModel)document;
			try
			{
				return determineFoldingPositions(rangeStart, rangeEnd, isEditorInit);
			}
			finally
			{
				fDocument = null;
			}
		}
		return new FoldingPosition[0];
	}

	/**
	 * Consulted only during editor-init scans; without a delegate, positions keep their default
	 * folded state.
	 */
	public void setInitialFoldingDelegate(IInitialFoldingDelegate delegate) {
		this.fDelegate = delegate;
	}

	/** The context **/
	private IASModel fDocument;
	private IInitialFoldingDelegate fDelegate;
}
