/*
 * Turns scanner tokens into ASPartition positions in the document's "__flex_partitioner" category,
 * and decides on each edit or delete whether the partitions must be rebuilt.
 * createPartitionFromToken sizes each partition and its delimiter regions from a token, and
 * addPosition stores the partition in the document and keeps it in fLastPosition. The edit hooks
 * look at the partition under the edit, the new and changed text held in fState, and the character
 * just before the edit. They return an EditEffect saying whether to repartition and whether to
 * back up to a partition of type 4.
 */
package com.adobe.flexide.as.core.partitioner;

import com.adobe.flash.compiler.parsing.ICMToken;
import com.adobe.flexbuilder.codemodel.tooling.partitioner.IPartitionScanner;
import com.adobe.flexbuilder.codemodel.tooling.partitioner.PartitionScannerFactory;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.editorcore.document.BasicFlexDocument;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.partitioner.GenericLanguageUpdater;
import com.adobe.flexide.editorcore.partitioner.IPartition;
import com.adobe.flexide.editorcore.partitioner.Partition;

import java.io.StringReader;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;

public class ASPartitionUpdater extends GenericLanguageUpdater
{
    // Patterns used to determine if we need to repartition due to a given edit.
	private final static Pattern fComment = Pattern.compile("/|\n|\r"); //$NON-NLS-1$
	/**
	 * Matches a '*' or a '/', the characters checked for types 8 and 28.
	 */
	private final static Pattern fMultiComment = Pattern.compile("\\*|/"); //$NON-NLS-1$
	/**
	 * Matches a double quote or a backslash; used for type 18 partitions whose token began with a
	 * double quote.
	 */
	private final static Pattern fDoubleQuote = Pattern.compile("\"|\\\\"); //$NON-NLS-1$
	/**
	 * Matches a single quote or a backslash; used for every other type 18 partition.
	 */
	private final static Pattern fSingleQuote = Pattern.compile("'|\\\\"); //$NON-NLS-1$
	/**
	 * Matches any of '"', ''', '/' or '*', the characters that make an edit inside a type 4
	 * partition worth rescanning.
	 */
	private final static Pattern fGeneric = Pattern.compile("\"|'|/|\\*|'"); //$NON-NLS-1$
	    
    public ASPartitionUpdater(IFlexDocument document)
    {
    	// Connects to the document during construction, so ActionScriptFastPartitioner can call
    	// partition right after creating the updater.
    	connectUpdater(document);
    }
    
    
	public boolean isHandledContentType(int contentType)
	{
		// Ten ids are handled, but createPartitionFromToken only produces 4, 5, 8, 18, 28 and 123
		// among them.
		switch(contentType)
		{
			case 3:
			case 4:
			case 5:
			case 8:
			case 18:
			case 28:
			case 123:
			case 155:
			case 166:
			case 229:
				return true;
		}
		
		return false;
	}
	
	
    /**
     * Creates and returns a copy of the cached partition at the given index.
     */
    protected Partition createGenericPosition(int partIndex)
    {
    	Partition position = (Partition)fCache.get(partIndex);

		// A cached entry that is not an ASPartition is adapted first, so that the copy constructor
		// receives an ASPartition; the caller gets a new object rather than the cached one.
		if (!(position instanceof ASPartition))
		{
			position = (ASPartition)position.getAdapter(ASPartition.class);
		}
		
		ASPartition perturbed = new ASPartition((ASPartition)position);
    	
    	return perturbed;
    }
    
    protected void addPosition(Partition position)
    {
    	try
		{
			// With a factory, the partition is converted and added whatever its length; without
			// one, only non-null partitions of positive length are added.
			if(fFactory != null)
			{
				Partition temp = (Partition) fFactory.createPartition(position);
				fDocument.addPosition("__flex_partitioner", temp);
				fLastPosition = temp;
			}
			else
			{
				if (position != null && position.length > 0)
				{
					// The last argument is true only for type 4 partitions, the generic type.
					if (fDocument instanceof BasicFlexDocument)
					{
						((BasicFlexDocument)fDocument).addPositionAtEnd("__flex_partitioner", position, (position.getTypeID() == 4));
					}
					else
					{
						fDocument.addPosition("__flex_partitioner", position);
					}
					
					fLastPosition = position;
				}
			}
		}
		catch (BadLocationException e)
		{
			// Failures are logged and not rethrown, so partitioning goes on and fLastPosition
			// keeps its earlier value.
			ASCorePlugin.log("Could not add partition", e);
		}
		catch (BadPositionCategoryException e)
		{
			ASCorePlugin.log("Could not add partition", e);
		}
    }
    
	protected IPartitionScanner getScanner()
	{
		return PartitionScannerFactory.createScanner("as");
	}
    
    protected Partition buildPartition(int offset, int length, int state)
    {
        return new ASPartition(offset, length, state);
    }


	protected Partition createPartitionFromToken(ICMToken token, int offset) throws Exception
	{
		// Token types not listed in the switch become type 4 partitions with zero-length delimiter
		// regions.
		int type = 4;
		
		// length of the delimiter at the start (and end) of the token
		int offsetLength = 0;
		
		// The token's start is shifted by offset into document coordinates, while length stays end
		// minus start. For a type 28 token from 10 to 16 with offset 100, the partition covers 110
		// to 116, its start region is 110 to 113 and its stop region is 113 to 116.
		int tokenPartitionOffset = token.getStart() + offset;
		int totalLength = token.getEnd();
		int length = totalLength - token.getStart();
		
		switch(token.getType())
		{	
			case(28):
				type = 28;
				offsetLength=3;
				break;
			
			case(8):
				type = 8;
				offsetLength=2;
				break;
				
			case(5):
				type = 5;
				offsetLength=2;
				break;
			
			case(18):
				type = 18;
				offsetLength=1;
				break;

			case(123):
				type = 123;
				offsetLength=1;
				break;
			
			default:
				break;
		}
		
    	ASPartition position = new ASPartition(tokenPartitionOffset, length, type);
    	position.setStartRegion(tokenPartitionOffset, offsetLength);
    	
    	// type 5 has no closing delimiter
    	if(token.getType() != 5)
    	{
    		position.setStopRegion(length - offsetLength+tokenPartitionOffset, offsetLength);
    	}
    	if(token.getType() == 18) {
    		// Only a double quote as the first character leaves isSingleQuote false; any other
    		// first character sets it, and that flag later picks fSingleQuote in
    		// hasMatchDuringEdit.
    		char quoteCharacter = token.getText().charAt(0);
    		position.isSingleQuote = quoteCharacter != '"';
    	}
    	
    	return position;
	}


	protected boolean isPartitionClass(Partition position) {
		return position instanceof ASPartition;
	}


	protected Class getAdaptableClass() {
		return ASPartition.class;
	}
	
	/**
	 * matchEnd's partition index marks how far the deletion reaches; a deletion that reaches it
	 * forces a repartition for types 5, 8, 18 and 28.
	 */
	protected EditEffect hasMatchDuringDelete(Partition position, Partition matchEnd, int eventOffset, int partitionIndex) {
		
		EditEffect retVal = new EditEffect();
		
		switch(position.getTypeID()) {
		
		case 5:
			// if the deletion includes the start delimiter or reaches the end partition
			if( ((ASPartition)position).includedInStartRegion(eventOffset)
					||
				partitionIndex + 1 >= matchEnd.getPartitionIndex() )
			{
				retVal.repartition = true;
				break;
			}
			// otherwise repartition with a backtrack, as for type 123
		case 123:
			retVal.repartition = true;
			retVal.backtrack = true;
			retVal.backtrackToTokenType = 4;
			break;
		case 8:
		case 18:
		case 28:
			// Types 8, 18 and 28 stay intact only when the deleted offset is outside both
			// delimiter regions and the deletion ends before matchEnd's partition. For example,
			// partition 2 is kept when matchEnd's index is 4 but rebuilt when it is 3.
			if( !((ASPartition)position).includedInEitherRegion(eventOffset)
						&&
				partitionIndex+1 < matchEnd.getPartitionIndex() ){
				break;
			}
			retVal.repartition = true;
			break;
		default:
			// do nothing
			break;
		}
		return retVal;
	}
	
	/**
	 * Each case tests the inserted text, the replaced text and the character just before
	 * eventOffset against the pattern for the edited partition's type.
	 */
	protected EditEffect hasMatchDuringEdit(Partition position, int eventOffset) throws Exception {
		
		EditEffect retVal = new EditEffect();
		
		switch(position.getTypeID()) {
		case 4:
			// an edit that may start a string, comment or regular expression
			retVal.repartition = fGeneric.matcher(fState.getNewContent()).find()
								||
								fGeneric.matcher(fState.getChangedContent()).find()
								||
								eventOffset > 0
								&&
								fGeneric.matcher( fDocument.get(eventOffset - 1, 1) ).find();
			// A one-letter change matters only when the partition just before is type 123; typing
			// 'g' right after one repartitions, although 'g' matches no pattern.
			if(!retVal.repartition && fState.getChangedContent().length() == 1)
			{
				switch(fState.getChangedContent().charAt(0)) {
				case 'g':
				case 'i':
				case 'm':
				case 's':
				case 'x':
					// a flag typed right after a partition of type 123
					if(position.getPartitionIndex() -1 >= 0) 
					{
						Position posBefore = fCache.get(position.getPartitionIndex() -1);
						retVal.repartition = posBefore != null && ((Partition)posBefore).getTypeID() == 123;
					}
					break;
				default:
					break;
				}
			}
			if(retVal.repartition)
			{
				// rescan the edited line; backtrack if it holds a token of type 123
				IPartitionScanner scanner = PartitionScannerFactory.createScanner("as");
				IRegion region = fDocument.getLineInformationOfOffset(eventOffset);
				List<? extends ICMToken> tokens = scanner.parseTokens(new StringReader(fDocument.get(region.getOffset(), region.getLength())), fDocument, region.getOffset());
				int size = tokens.size();
				// A line that yields no tokens cancels the repartition; any type 123 token on the
				// line makes the rebuild back up to a type 4 partition.
				retVal.repartition = size > 0;
				for(int i = 0; i < size; i++)
				{
					if(tokens.get(i).getType() == 123)
					{
						retVal.backtrack = true;
						retVal.backtrackToTokenType = 4;
						break;
					}
				}
			}
			break;
		case 5:
			// Type 5 checks only its start region, because createPartitionFromToken gives it no
			// stop region.
			retVal.repartition = ((ASPartition)position).includedInStartRegion(eventOffset)
									||
								fComment.matcher(fState.getNewContent()).find()
								||
								fComment.matcher(fState.getChangedContent()).find()
								||
								eventOffset > 0
								&&
								fComment.matcher( fDocument.get(eventOffset - 1, 1) ).find();
			break;
		case 8:
		case 28:
			retVal.repartition = ((ASPartition)position).includedInEitherRegion(eventOffset)
									||
								  							fMultiComment.matcher(fState.getNewContent()).find()
							  					  			||
							  					fMultiComment.matcher(fState.getChangedContent()).find()
							  					  			||
							  					eventOffset > 0
							  					  			&&
							  					fMultiComment.matcher( fDocument.get(eventOffset - 1, 1) ).find();
			break;
		case 18:
			// Because the pattern is picked per partition, a backslash or the matching quote
			// triggers a rebuild, but the other quote character does not.
			Pattern toUse = ((ASPartition)position).isSingleQuote ? fSingleQuote : fDoubleQuote;
			// if the position is a string, and the edit is inside the position
			retVal.repartition = ((ASPartition)position).includedInEitherRegion(eventOffset)
									||
							  					toUse.matcher(fState.getNewContent()).find()
							  					||
							  					toUse.matcher(fState.getChangedContent()).find()
							  					||
							  					eventOffset > 0
							  					&&
							  					toUse.matcher( fDocument.get(eventOffset - 1, 1) ).find();
			break;
		case 123:
			// Type 123 reuses fComment, and every repartition of it also backs up to a type 4
			// partition.
			retVal.repartition = ((ASPartition)position).includedInEitherRegion(eventOffset)
                                	||
                	                        			fComment.matcher(fState.getNewContent()).find()
                	                        			||
        					  					fComment.matcher(fState.getChangedContent()).find()
        					  					||
                	      					eventOffset > 0
                	  					&&
               	         					fComment.matcher( fDocument.get(eventOffset - 1, 1) ).find();
			retVal.backtrack = retVal.repartition;
			retVal.backtrackToTokenType = 4;
			break;
		
		default:		
			
			break;
		}
		return retVal;
		
	}


	/**
	 * Type 4 is the default type in createPartitionFromToken and the one ASPartition.getType maps
	 * to "ag".
	 */
	protected int getGenericPartitionType() {
		return 4;
	}


	/* Repartitions when the edit is at the start of a partition
	 * that follows a comment partition of type 5.
	 */
	protected EditEffect hasPositionMatch(Partition position, int eventOffset) {
		EditEffect retVal = new EditEffect();
		
		// find out if we have a non-genericpartition at eventOffset and the position at eventOffset - 1
		if(eventOffset == position.offset && position.getPartitionIndex() > 0)
		{
			IPartition posBefore = (IPartition) fCache.get(position.getPartitionIndex() -1);
		
			switch(posBefore.getTypeID()) {
			case 5:
				
				retVal.repartition = true;				
				break;
			default:
				
				break;
			}
		}
		
		return retVal;
	}
	
	/**
	 * Returns 4 for type 123 partitions and -1 for all others, the same backtrack target the edit
	 * and delete hooks use.
	 */
	protected int editCausesBacktrackToTokenType(Partition position, int eventOffset) {
		if(position.getTypeID() == 123) {
			return 4;
		}
		return -1;
	}
}
