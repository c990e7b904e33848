/*
 * A JFace text document that also acts as a code-model document specification. It tracks its
 * workspace file or external location, the owning code-model project, a provider reference count
 * and a dirty flag, and offers whitespace, line and column helpers for editing code. During
 * initialization it uses reflection to replace the superclass's private end-position map with one
 * it owns. That lets its position methods update each category's offset-ordered list and its
 * end-ordered list together. Positions enter by sorted index, by a caller-given index or by
 * appending, and every one of these paths that stores a position goes through addToStructures.
 */
package com.adobe.flexide.editorcore.document;

import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;
import com.adobe.flexbuilder.codemodel.project.IDocumentSpecificationListener;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.editors.derived.document.DocumentReader;
import com.adobe.flexbuilder.util.objtrack.ObjTracker;
import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.WhitespaceUtility;
import com.adobe.flexide.editorcore.editor.AbstractFlexDocumentProvider;
import com.adobe.flexide.editorcore.partitioner.Partition;

import java.io.Reader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.FindReplaceDocumentAdapter;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextUtilities;

public abstract class BasicFlexDocument extends Document implements IFlexDocument, IDocumentListener
{
	/**
	 * Adapts a code-model specification listener to JFace document events, forwarding only when
	 * the event's document implements IDocumentSpecification and casting it to that type.
	 */
	private class ListenerProxy implements IDocumentListener
	{		
		private IDocumentSpecificationListener fListener;
		
		public ListenerProxy(IDocumentSpecificationListener listener)
		{
			fListener = listener;
		}
		
		public void documentAboutToBeChanged(DocumentEvent event)
		{
			if(event.fDocument instanceof IDocumentSpecification)
				fListener.documentAboutToChange((IDocumentSpecification)event.fDocument);		
		}

		public void documentChanged(DocumentEvent event)
		{
			if(event.fDocument instanceof IDocumentSpecification)
				fListener.documentChanged((IDocumentSpecification)event.fDocument);			
		}		
	}

    /**
     * Exposes ArrayList's protected removeRange so that a range of
     * positions can be deleted in one call.
     */
    private class FastDeleteArrayList<E> extends ArrayList<E> {
		private static final long serialVersionUID = -5421410433512344027L;
		
		public FastDeleteArrayList(int size) {
    		super(size);
    	}
    	
    	/**
    	 * stop is exclusive and is clamped to size, and start is clamped to 0, so deleteRange(-2,
    	 * 50) on a 10-element list removes all ten; removeRange still throws if start ends up
    	 * greater than stop.
    	 */
    	public void deleteRange (int start, int stop) {
    		int size = this.size();
    		if (stop > size) {
    			stop = this.size();
    		}
    		if (start < 0) {
    			start = 0;
    		}
    		removeRange(start, stop);	
    	}
    }

	private IFile fFile = null;
	protected int fRefCount = 0;
	private IPath fLocation;
	private boolean fIsDirty;
	
	/**
	 * Per-category lists ordered by end offset; after completeInitialization this same map object
	 * is also the superclass's end-position map. It stays null until completeInitialization runs,
	 * so every method that touches it checks for null first. Field initializers run after super(),
	 * so giving this field an initializer would wipe the map set during the superclass
	 * constructor.
	 */
	private HashMap<String, List<Object>> fMyEndPositions;


	/**
	 * One proxy per code-model listener; adding the same listener twice registers two proxies, but
	 * the map keeps only the second, so removeDocumentListener detaches only that one.
	 */
	private HashMap<IDocumentSpecificationListener, ListenerProxy> fProxyListeners;
	
	/**
	 * Holds -1 until the first documentChanged, which stores that event's modification stamp
	 * instead of marking the document dirty.
	 */
	private long fTimeStamp = -1L;

	/**
	 * Registers with ObjTracker and listens to itself so documentChanged can drive the dirty flag;
	 * Document's constructor has already run completeInitialization by the time this body
	 * executes.
	 */
	public BasicFlexDocument()
	{
		super();
				
		this.register();
				
		this.addDocumentListener(this);
		
		fProxyListeners = new HashMap<IDocumentSpecificationListener, ListenerProxy>();		
	}
	
	/**
	 * Same setup as the no-argument constructor, with Document seeding the text from
	 * initialContent.
	 */
	public BasicFlexDocument(String initialContent)
	{
		super(initialContent);
		
		this.register();

		this.addDocumentListener(this);
		
		fProxyListeners = new HashMap<IDocumentSpecificationListener, ListenerProxy>();		
	}

	private void register()
	{
		ObjTracker.track(this);
	}
	
	/**
	 * Does nothing until fMyEndPositions exists, for a null category, or for one already present;
	 * super is not called, so the new lists are placed straight into both maps.
	 */
	public void addPositionCategory(String category)
	{
		if (fMyEndPositions != null) {
			if (category == null) {
				return;
			}
			
			if (!this.containsPositionCategory(category)) {
				// Both lists must be FastDeleteArrayLists because removePositions casts them to
				// call deleteRange; 500 is only the initial capacity.
				this.getDocumentManagedPositions().put(category, new FastDeleteArrayList<Position>(500));
				this.fMyEndPositions.put(category, new FastDeleteArrayList<Object>(500));
			}
		}
	}
	
	@Override
	protected void completeInitialization() {
		super.completeInitialization();
	       // If the reflection below throws, this empty map stays in use but is not shared with
	       // the superclass.
	       fMyEndPositions = new HashMap<String, List<Object>>();
	       // replace AbstractDocument's private end-position map with our own through reflection
	       try
	       {
	               // Loads AbstractDocument through the bundle's class loader to reach its private
	               // fEndPositions field.
	               Class<?> abDoc = EditorCore.getDefault().getBundle(). loadClass("org.eclipse.jface.text.AbstractDocument");
                   Field f = abDoc.getDeclaredField("fEndPositions");

                   f.setAccessible(true);
                   Object o = f.get(this);
                   // Copies whatever end lists the superclass has already created, so existing
                   // categories keep them, before installing the copy in the superclass with
                   // f.set.
                   if (o instanceof Map)
                   {
                	   fMyEndPositions = new HashMap<String, List<Object>>((Map<? extends String, ? extends List<Object>>) o);
                   }
                   f.set(this, fMyEndPositions);
	               
	        	   // register the default position category up front
	        	   this.addPositionCategory("__dflt_position_category");
	        	   
	       }
	       catch (Exception e)
	       {
	               // The failure is logged and swallowed, so construction continues with the
	               // unshared map.
	               EditorCore.log("Could not access end positions for document", e);
	       }

	}
	
	/**
	 * Caches the file's location at set time as a fallback for getLocation; passing null keeps the
	 * previous fLocation.
	 */
	public void setIFile(IFile file)
	{
		fFile = file;
		
		if(fFile != null)
			fLocation = file.getLocation();
	}
	
	public IFile getIFile()
	{
		return fFile;
	}
	
	/**
	 * Returns the OS path of getLocation, or an empty string when no location is known.
	 */
	public String getPath()
	{
		IPath location = this.getLocation();
		if(location != null)
			return location.toOSString();
		else
			return ""; //$NON-NLS-1$
	}
	
	/**
	 * Documents without an IFile map to the code-model manager's external project; workspace files
	 * map through their Eclipse project's location, or null when the file has no project.
	 */
	public IProject getProject()
	{
		IFile file = this.getIFile();
		
		if(file == null)
		{
			return CMFactoryInternal.getManager().getExternalProject();
		}
		else
		{
			org.eclipse.core.resources.IProject p = file.getProject();
			
			if(p == null)
				return null;
			
			return CMFactoryInternal.getManager().getCMProjectFor(p.getLocation());
		}
	}
	
	/**
	 * Prefers the IFile's current location and falls back to fLocation, from setIFile or
	 * setLocation, for external documents or when the file's location is null.
	 */
	public IPath getLocation()
	{
		if(!isExternalFile())
		{
			IPath res = fFile.getLocation();
		
			if(res != null)
				return res;
		}
		
		return fLocation;
	}
	
	public void setLocation(IPath location)
	{
		fLocation = location;
	}
	
	public boolean isExternalFile()
	{
		if(fFile == null)
			return true;
		else
			return false;
	}
	
	/**
	 * Wraps the listener in a proxy registered as an ordinary JFace listener; the map lets
	 * removeDocumentListener find that same proxy later.
	 */
	public void addDocumentListener(IDocumentSpecificationListener listener)
	{
		ListenerProxy proxy = new ListenerProxy(listener);
		
		this.addDocumentListener(proxy);
		
		fProxyListeners.put(listener, proxy);
	}
	
	public void removeDocumentListener(IDocumentSpecificationListener listener)
	{
		ListenerProxy proxy = fProxyListeners.remove(listener);
		
		if(proxy != null)
		{
			this.removeDocumentListener(proxy);
		}
	}
	
	/**
	 * The count changes only for a provider that holds this document; otherwise a bare Exception
	 * is thrown and the count stays as it was.
	 */
	public void reference(AbstractFlexDocumentProvider provider) throws Exception
	{
		if(provider.containsDocument(this))
			fRefCount++;
		else
			throw new Exception();
	}
	
	public void dereference(AbstractFlexDocumentProvider provider) throws Exception
	{
		if(provider.containsDocument(this))
			fRefCount--;
		else
			throw new Exception();
	}
	
	public int getReferenceCount()
	{
		return fRefCount;
	}
	
    public void addPositionAtEnd(String category, Position position)
			throws BadPositionCategoryException, BadLocationException
	{
		this.addPositionAtEnd(category,position,true);
	}
    /**
     * Similar to addPosition, except that the position is appended at the
     * end of the category's list without any overlap checks. Only use this
     * when the position is known to belong at the end, e.g. when adding a
     * sequence of partitions.
     * 
     * Maintains the document's position list and fMyEndPositions.
     * NOTE: when positions are combined, only the previous position's length
     * is changed, so the end position list is not reordered.
     * 
     * @param category
     * @param position
     * @param combine When true, if the last position is a partition with the
     * 				  same type id as position and ends at or before the start
     *                of position, the last position is extended to cover
     *                position instead of adding it
     * @throws BadPositionCategoryException
     * @throws BadLocationException
     */
    public void addPositionAtEnd(String category, Position position,
			boolean combine)
			throws BadPositionCategoryException, BadLocationException {
		// Varification 
		if (position.offset < 0 || position.length < 0 ||
			position.offset + position.length > getLength()) {
			throw new BadLocationException();
		}
		// Appending at positions.size() means the offset-ordered list is never searched, so the
		// caller must ensure the position sorts last.
		List<Object> positions = (List) getDocumentManagedPositions().get(category);
		if (positions == null) {
			throw new BadPositionCategoryException();
		}
		addPositonInternal(category, position, positions.size(),
				positions, combine);
    }
	
    /**
     * Adds a position at its sorted index in the category, refusing to add
     * it if it would overlap a neighbouring position.
     * 
     * @param category category of positions to add to
     * @param position position to add
     * @return the index the position was inserted at
     * @throws BadPositionCategoryException
     * @throws PositionOverlapException If the new position would overlap
     * @throws BadLocationException
     */
	public int addSafePosition(String category, Position position)
			throws BadPositionCategoryException, PositionOverlapException, BadLocationException {
		
		// Varification 
		if (position.offset < 0 || position.length < 0 ||
			position.offset + position.length > getLength()) {
			throw new BadLocationException();
		}
		if (category == null) {
			throw new BadPositionCategoryException();
		}
		List<Object> positions = (List) getDocumentManagedPositions().get(category);
		if (positions == null) {
			throw new BadPositionCategoryException();
		}

		// Finds the sorted insertion slot for position.offset in the offset-ordered list; the two
		// checks below then look only at the immediate neighbours.
		int index = computeIndexInPositionList((List) positions, position.offset, true);

		// The previous position at offset 10 with length 5 covers 10 to 14, so a new position at
		// 12 is rejected while one at 15 is accepted.
		if (index > 0) {
			Position current = (Position) positions.get(index - 1);
			if (position.offset < current.offset + current.length) {
				throw new PositionOverlapException();
			}
		}

		// A new position at offset 20 with length 5 ends before 25; a following position starting
		// at 24 overlaps, one at 25 does not. Null entries are skipped.
		if (index < positions.size()) {
			Object tmp = positions.get(index);
			if (tmp == null) {
				// don't bother
			} else if (((Position) tmp).offset < position.length + position.offset) {
				throw new PositionOverlapException();
			}
		}

		addToStructures(category, position, positions, index);
		
		
		return index;
	}
	
	/**
	 * Runs the same range, category and neighbour checks as addSafePosition, but trusts the
	 * caller's index as the sorted slot. The index must lie within 0..size, or the list get or add
	 * throws IndexOutOfBoundsException.
	 */
	public void addSequentialPosition(String category, Position position, int index)
			throws BadPositionCategoryException, PositionOverlapException, BadLocationException {
    	
		// Varification 
		if (position.offset < 0 || position.length < 0 ||
				position.offset + position.length > getLength()) {
			throw new BadLocationException();
		}
		if (category == null) {
			throw new BadPositionCategoryException();
		}
		List<Object> positions = (List) getDocumentManagedPositions().get(category);
		if (positions == null) {
			throw new BadPositionCategoryException();
		}

		if (index > 0) {
			Position current = (Position) positions.get(index - 1);
			if (position.offset < current.offset + current.length) {
				throw new PositionOverlapException();
			}
		}

		if (index < positions.size()) {
			Object tmp = positions.get(index);
			if (tmp == null) {
				// don't bother
			} else if (((Position) tmp).offset < position.length + position.offset) {
				throw new PositionOverlapException();
			}
		}

		addToStructures(category, position, positions, index);
		
		
	}


	/**
	 * Inserts into the offset list at index, then into the end list at a slot found by the
	 * position's last covered character; Partitions record both indices as they were at insertion.
	 */
	private void addToStructures(String category, Position position,
			List<Object> positions, int index)
			throws BadPositionCategoryException {
		/*
		 * Set the partition's index.
		 */
		if (position instanceof Partition)
			((Partition) position).setPartitionIndex(index);

		positions.add(index, position);

		/*
		 * Keep the end position list in sync, ordered by end offset.
		 */
		if (fMyEndPositions != null) {
			List<Object> endPositions = this.fMyEndPositions.get(category);
			if (endPositions == null) {
				throw new BadPositionCategoryException();
			}
			// The key is offset+length-1, so a position at 10 with length 5 is keyed by 14, and a
			// zero-length position at 10 is keyed by 9.
			int endPositionIndex = computeIndexInPositionList((List) endPositions, position.offset + position.length -1, false); 
			endPositions.add(endPositionIndex, position);
			if (position instanceof Partition) {
				((Partition)position).setEndPositionIndex(endPositionIndex);
			}  
		}
	}
	
	public int getNumberOfPositions(String category) throws BadPositionCategoryException
	{
		if (category == null) {
			throw new BadPositionCategoryException();
		}
		List<Object> positions = (List) getDocumentManagedPositions().get(category);
		if (positions == null) {
			throw new BadPositionCategoryException();
		}
		return positions.size();
		
	}

	/**
	 * Combine example: the last partition at 0 with length 10 and a new partition of the same type
	 * at 12 with length 3 make the last one length 15, covering the gap at 10 and 11. The new
	 * partition is not stored. Otherwise the position is added at index through addToStructures.
	 */
	private void addPositonInternal(String category, Position position, int index,
			List<Object> positions, boolean combine) throws BadPositionCategoryException {
		Position current;
		if (index > 0) {
			current = (Position) positions.get(index - 1);
			if (current instanceof Partition && position instanceof Partition)
			{
				if (combine && ((Partition)current).getTypeID() == ((Partition)position).getTypeID() &&
						(current.offset + current.length <= position.offset)) {
					current.length = position.offset + position.length - current.offset;
					return;
				}				
			}
		}
		addToStructures(category, position, positions, index);
	}

    /**
     * Adds a position at its sorted index in the category, without checking
     * for overlaps.
     * 
     * @param category category of positions to add to
     * @param position position to add
     * @throws BadLocationException
     * @throws BadPositionCategoryException
     */
	public void addPosition(String category, Position position) throws BadLocationException, BadPositionCategoryException
	{		
		if (position.offset < 0 || position.length < 0 ||
				position.offset + position.length > getLength()) {
			throw new BadLocationException();
		}
		if (category == null) {
			throw new BadPositionCategoryException();
		}
		List<Object> positions = (List) getDocumentManagedPositions().get(category);
		if (positions == null) {
			throw new BadPositionCategoryException();
		}
		
		// No overlap checks are made, but the end-ordered list is still updated through
		// addToStructures.
		int index = computeIndexInPositionList((List) positions, position.offset, true);
		
		addToStructures(category, position, positions, index);
	}
	
	/**
	 * Removes by index from the offset list, then removes the same object, matched by identity,
	 * from the end list, scanning from the back; an out-of-range index throws from List.remove.
	 */
	public void removePosition(String category, int index) throws BadPositionCategoryException
	{
		List<Object> c = (List) this.getDocumentManagedPositions().get(category);
		if (c == null) {
			throw new BadPositionCategoryException();
		}
		Object removedObj = c.remove(index);
		if (fMyEndPositions != null) {
			List<Object> endPositions = this.fMyEndPositions.get(category);
			if (endPositions == null) {
				throw new BadPositionCategoryException();
			}
			// Removes the same object from the end position list.
			for (int i = endPositions.size() - 1; i >= 0; i--) {
				if (endPositions.get(i) == removedObj) {
					endPositions.remove(i);
					break;
				}
			}
		}
		
	}
	
	/**
	 * endIndex is exclusive and clamped by deleteRange; the casts need lists created by
	 * addPositionCategory, and lists of another type throw ClassCastException.
	 */
	public void removePositions(String category, int startIndex, int endIndex) throws BadPositionCategoryException
	{
		List<Object> c = (List) this.getDocumentManagedPositions().get(category);
		if (c == null) {
			throw new BadPositionCategoryException();
		}
		((FastDeleteArrayList<Object>) c).deleteRange(startIndex, endIndex);
		//delegate
		if (fMyEndPositions != null) {
			List<Object> endPositions = this.fMyEndPositions.get(category);
			if (endPositions == null) {
				throw new BadPositionCategoryException();
			}

			((FastDeleteArrayList<Object>) endPositions).deleteRange(startIndex, endIndex);
			
		}
	}
	
	/**
	 * Empties both lists but leaves the category registered.
	 */
	public void removeAllPositions(String category) throws BadPositionCategoryException
	{
		List<Object> c = (List) this.getDocumentManagedPositions().get(category);
		if (c == null) {
			throw new BadPositionCategoryException();
		}
		c.clear();
		
		//delegate
		if (fMyEndPositions != null) {
			List<Object> endPositions = this.fMyEndPositions.get(category);
			if (endPositions == null) {
				throw new BadPositionCategoryException();
			}
			endPositions.clear();
		}
	}
	
	public int findEndOfWhitespace (int start, int stop) throws BadLocationException
	{
		return findEndOfWhitespace(start, stop, true);
	}

	/**
	 * Scans from start up to stop, excluding stop, skipping spaces and also tabs when noTabs is
	 * true; for "  \tx" from 0 to 4 it returns 3 with noTabs true and 2 with noTabs false. Any
	 * other character, including a line delimiter, ends the scan.
	 */
	public int findEndOfWhitespace (int start, int stop, boolean noTabs) throws BadLocationException
	{
		char currentChar;

		while(start < stop)
		{			
			currentChar = this.getChar(start);
			
			switch(currentChar)
			{
				case ' ':
					break;
				case '\t':
					// tabs count as whitespace unless noTabs is false
					if(!noTabs)
						return start;
					break;
				default:
					return start;
			}
			
			start++;
		}
		
		return stop;
	}
		
	/**
	 * Examines start down to stop+1 using Character.isWhitespace, which includes tabs and line
	 * delimiters. It returns the first non-whitespace offset it finds or stop, and stop itself is
	 * never examined.
	 */
	public int findEndOfWhitespaceReverse(int start, int stop) throws BadLocationException
	{
		char currentChar;

		while(start > stop)
		{			
			currentChar = this.getChar(start);
			
			if (!Character.isWhitespace(currentChar)) {
				return start;
			}
			
			start--;
		}
		
		return stop;
	}

	/**
	 * Returns the leading spaces and tabs of pos's line, cut off at pos; for a line "    foo"
	 * starting at 20, pos 22 gives two spaces.
	 */
	public String getLineWhitespace(int pos) throws BadLocationException
	{
		if(pos < 0 || this.getLength() == 0)
			return ""; //$NON-NLS-1$

		IRegion lineRegion = this.getLineInformationOfOffset(pos);
		
		int startPos = lineRegion.getOffset();
		int endPos = findEndOfWhitespace(startPos,pos);		

		StringBuffer result = new StringBuffer();
		
		if(endPos > startPos)
		{
			result.append(this.get(startPos,endPos-startPos));
		}
		
		return result.toString();		
	}

	/**
	 * With documentLength 0 and a typed string ending in a legal delimiter, an exact delimiter
	 * returns true. Otherwise, splitting on each delimiter tells whether a delimiter separates
	 * text inside the string. So "ab\n" gives true, because the trailing empty piece is dropped,
	 * while "a\nb\n" gives false.
	 */
	public boolean isEndOfLine(String currentTypedChar, int documentLength)
	{
		if(currentTypedChar == null)
			return false;

		if(documentLength != 0 || TextUtilities.endsWith(this.getLegalLineDelimiters(), currentTypedChar) == -1)
			return false;
		
		String[] legalDelims = this.getLegalLineDelimiters();
		
		int index = TextUtilities.equals(legalDelims, currentTypedChar);
		
		if(index != -1)
			return true;
		
		for(int i=0; i<legalDelims.length; i++)
		{
			String[] result = currentTypedChar.split(legalDelims[i]);
			
			if(result.length > 1)
				return false;
		}

		return true;
	}

	public boolean isPrecededByBlankLine(int pos) throws BadLocationException
	{int endOfWhitespaceOffset;
		int startLine = this.getLineOfOffset(pos);
		FindReplaceDocumentAdapter documentAdapter = new FindReplaceDocumentAdapter(this);
		
		// Backward regex search from pos-1 for the nearest non-whitespace character; when there is
		// none, offset 0 is used.
		IRegion whitespaceRegion = documentAdapter.find(pos - 1, "\\S", false, false, false, true); //$NON-NLS-1$
		if (whitespaceRegion == null) {
			endOfWhitespaceOffset = 0;
		} else {
			endOfWhitespaceOffset = whitespaceRegion.getOffset();
		}
		
		int endOfWhitespaceLine = this.getLineOfOffset(endOfWhitespaceOffset);
		
		if (startLine <= 1) {
			return (endOfWhitespaceOffset <= 0);
		} else {
		return (startLine > endOfWhitespaceLine + 1);
		}
	}
	
	/*
	 * Return whether or not the given offset is followed by a blank line.
	 */
	
	public boolean isFollowedByBlankLine(int pos) throws BadLocationException
	{	
		int endOfWhitespaceLine;
		int endOfWhitespaceOffset;
		// Checking this first keeps the forward search away from an offset that has no character.
		if (pos == getLength()) // if at the end of the document, we never have blank lines.
		{
			return false;
		}
		int startLine = this.getLineOfOffset(pos);
		int numLines = this.getNumberOfLines();
		FindReplaceDocumentAdapter documentAdapter = new FindReplaceDocumentAdapter(this);
		
		// Forward regex search from pos for the next non-whitespace character; when there is none,
		// the last character's offset is used.
		IRegion whitespaceRegion = documentAdapter.find(pos, "\\S", true, false, false, true); //$NON-NLS-1$
		if (whitespaceRegion == null) {
			endOfWhitespaceOffset = this.getLength() - 1;
		} else {
			endOfWhitespaceOffset = whitespaceRegion.getOffset();
		}
		
		endOfWhitespaceLine = this.getLineOfOffset(endOfWhitespaceOffset);
		
		if (startLine + 2 >= numLines) // we are at or near the last line
		{
			return (endOfWhitespaceOffset >= this.getLength() - 1);
		} else {
			return (endOfWhitespaceLine - 1 > startLine);
		}
	}
	
	/**
	 * True when the next non-whitespace character is on a later line than pos. On the last line it
	 * is true when the search reaches the final character or finds none.
	 */
	public boolean isBlankToEndOfLine(int pos) throws BadLocationException
	{	
		int endOfWhitespaceLine;
		int endOfWhitespaceOffset;

		int startLine = this.getLineOfOffset(pos);
		int numLines = this.getNumberOfLines();
		FindReplaceDocumentAdapter documentAdapter = new FindReplaceDocumentAdapter(this);
		
		IRegion whitespaceRegion = documentAdapter.find(pos, "\\S", true, false, false, true); //$NON-NLS-1$
		if (whitespaceRegion == null) {
			endOfWhitespaceOffset = this.getLength() - 1;
		} else {
			endOfWhitespaceOffset = whitespaceRegion.getOffset();
		}
		
		endOfWhitespaceLine = this.getLineOfOffset(endOfWhitespaceOffset);
		
		if (startLine + 1 >= numLines) // we are at the last line
		{
			return (endOfWhitespaceOffset >= this.getLength() - 1);
		} else {
			return (endOfWhitespaceLine > startLine);
		}
	}
	
	/**
	 * Returns the line start when everything before pos on the line is whitespace, else pos; for a
	 * line "    x" at offset 10, pos 14 scans 13 down to 11 and returns 10.
	 */
	public int findStartOfLineIfAllWhitespaceBetween(int pos) throws BadLocationException
	{
		int currentLine = this.getLineOfOffset(pos);
		int startOffsetOfLine = this.getLineOffset(currentLine);
		
		// if it's the same position, we know no whitespace is between.
		if (pos == startOffsetOfLine)
		{
			return pos;
		}
		
		int eowPos = this.findEndOfWhitespaceReverse(pos - 1, startOffsetOfLine);
	
		return (eowPos == startOffsetOfLine) ? startOffsetOfLine : pos;
	}
	
	/**
	 * Checks if there's nothing but spaces or tabs from the given position
	 * up to a line delimiter. If so, returns the position of the first
	 * character after that delimiter; otherwise returns the original "pos"
	 * argument.
	 * @throws BadLocationException
	 */
	public int findStartOfNextLineIfAllWhitespaceBetween(int pos) throws BadLocationException
	{
		// The stop is length-1, so the final character is never skipped. The rest of the document
		// from eowPos is then matched against the legal delimiters; for "x  \ny" with pos 1,
		// eowPos is 3, the rest starts with "\n", and 4 is returned.
		int eowPos = this.findEndOfWhitespace(pos, Math.max(0, this.getLength()-1));
		
		String whiteSpaceUntilEndOfDoc = this.get(eowPos, this.getLength() - eowPos);
		
		int index = TextUtilities.startsWith(this.getLegalLineDelimiters(), whiteSpaceUntilEndOfDoc);
		
		if(index != -1)
		{
			String delimsUsed = this.getLegalLineDelimiters()[index];
			
			return eowPos + delimsUsed.length();
		}
		else
		{
			return pos;
		}
	}
	
	
	/**
	 * Skips the semicolons and whitespace that follow the given position,
	 * without going past the end of the line (including its delimiter),
	 * and returns the resulting offset.
	 * @throws BadLocationException
	 */
	public int findSemicolonsAndOrEndOfLine(int pos) throws BadLocationException
	{
		int returnOffset = pos; 
		
		// This takes into account the delimeter...
		int thisLine = this.getLineOfOffset(pos);
		// getLineLength includes the delimiter, so lineEndOffset is the first offset of the next
		// line.
		int lineLengthWithNewline = this.getLineLength(thisLine);
		
		int lineOffset = this.getLineInformationOfOffset(pos).getOffset();
		int lineEndOffset = lineOffset + lineLengthWithNewline;
		
		FindReplaceDocumentAdapter documentAdapter = new FindReplaceDocumentAdapter(this);
		
		// "[;\s]*" can match an empty string, so the match begins at pos and runs over every
		// semicolon and whitespace character that follows.
		IRegion whitespaceRegion = documentAdapter.find(pos, "[;\\s]*", true, false, false, true); //$NON-NLS-1$
		if (whitespaceRegion != null)
		{
			if (whitespaceRegion.getOffset() <= lineEndOffset)
			{
				// The cap keeps a match that runs on into the next line's leading whitespace from
				// passing this line; for "foo;; \n" at 0 and pos 3, the match ends at 7, which
				// equals lineEndOffset.
				returnOffset = Math.min(lineEndOffset,(whitespaceRegion.getOffset()+ whitespaceRegion.getLength()));
			}
		}
		
		return returnOffset;
	}

	public int getStartColumnForLine(int lineIndex) throws BadLocationException
	{
		// getLineInformation excludes the delimiter, so only the line's leading spaces and tabs
		// are converted to a column.
		IRegion lineRegion = getLineInformation(lineIndex);
		
		int lineStartPos = lineRegion.getOffset();
		int lineEndPos	 = lineStartPos + lineRegion.getLength();
		
		int wsEndPos 	 = this.findEndOfWhitespace(lineStartPos, lineEndPos);
		
		String wsString	 = this.get(lineStartPos, wsEndPos - lineStartPos);

		int result = WhitespaceUtility.convertWhitespaceToColumn(wsString);
		
		return result;
	}

	public int getStartColumnForLineAtOffset(int documentOffset) throws BadLocationException
	{
		int location = getLineOfOffset(documentOffset);
		
		return getStartColumnForLine(location);
	}
	
	/**
	 * Unlike getStartColumnForLine, this passes all text from the line start up to offset, not
	 * just leading whitespace, to convertWhitespaceToColumn.
	 */
	public int getColumnForOffset(int offset) throws BadLocationException
	{
		int line = this.getLineOfOffset(offset);
		IRegion lineRegion = this.getLineInformation(line);
		
		int start = lineRegion.getOffset();
		int len = offset - start;

		String toLoc = this.get(start, len);		
		int colOffset = WhitespaceUtility.convertWhitespaceToColumn(toLoc);
		
		return colOffset;
	}

	/**
	 * Only the IFile adapter is supported, and it yields null for external documents.
	 */
	public Object getAdapter(Class adapter)
	{
		if(adapter.equals(IFile.class))
			return fFile;
		else
			return null;		
	}

	public boolean isDirty()
	{
		return fIsDirty;
	}

	
	
	public void documentAboutToBeChanged(DocumentEvent event)
	{
	}

	/**
	 * Only the first change records its stamp without marking the document dirty; fTimeStamp is
	 * never reset, so every later change sets fIsDirty.
	 */
	public void documentChanged(DocumentEvent event)
	{
		if(fTimeStamp == -1)
		{
			fTimeStamp = event.fModificationStamp;
		}
		else
		{
			fIsDirty = true;
		}
	}	
	
	public void elementContentAboutToBeReplaced(Object element)
	{
	}
	
	/**
	 * Replaced or deleted elements mark the document dirty; elementDirtyStateChanged below can
	 * only clear the flag, never set it.
	 */
	public void elementContentReplaced(Object element)
	{
		fIsDirty = true;
	}
	
	public void elementDeleted(Object element)
	{
		fIsDirty = true;
	}
	
	public void elementDirtyStateChanged(Object element, boolean isDirty)
	{
		if(isDirty == false && fIsDirty)
			fIsDirty = false;
	}
	
	public void elementMoved(Object originalElement, Object movedElement)
	{
	}

	public void dispose()
	{
	}
	
	
	/**
	 * Includes the whole text; if reading it fails, "null" is appended instead.
	 */
	public String toString()
	{
		String documentText = null;
		try {
			documentText = this.get(0, getLength());
		} catch (BadLocationException e) {
		}
		return "Flex Document for " + (fFile == null ? "null" : fFile.toString())  //$NON-NLS-1$,   //$NON-NLS-2$
				+ "\n"+ documentText; //$NON-NLS-1$
	}
	
	public Reader createReader()
	{
		return new DocumentReader(this);
	}
}
