package com.adobe.flexide.css.core;

import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ITextProvider;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.css.core.ui.outliner.CSSContentProvider;

import org.eclipse.core.resources.IMarker;
import org.eclipse.ui.texteditor.MarkerUtilities;

/**
 * Utility class that provides methods for querying the CSS model
 * for outline content.
 * 
 *
 */
public class CSSModelOutlineContentUtility
{
	/*
	 * ========================================================================
	 * MODEL METHODS
	 * ========================================================================
	 */
	
	/**
	 * Returns the model root children.
	 */
	public static Object[] getCSSModelRootChildren(IDesignItem modelRoot)
	{		
		// A new content provider is made on every call; nothing is cached between calls.
		return(new CSSContentProvider().getChildren(modelRoot));
	}
	
	/**
	 * Whether or not the element has children.
	 */
	public static boolean hasChildren(Object element)
	{
		return(new CSSContentProvider().hasChildren(element));
	}
	
	/**
	 * Returns the offset value.
	 */
	public static int getOffset(Object designItem)
	{
		// Stays -1 for anything that is not an IDesignItem, including null.
		int offset = -1;
		if ( designItem instanceof IDesignItem )
		{
			offset = ((IDesignItem)designItem).getOffset();
		}
		return offset;
	}
	
	/**
	 * Returns the length value.
	 */
	public static int getLength(Object designItem)
	{
		// Stays -1 for anything that is not an IDesignItem, including null.
		int length = -1;
		if ( designItem instanceof IDesignItem )
		{
			length = ((IDesignItem)designItem).getLength();
		}
		return length;
	}
	
	/**
	 * Returns children for the specified parent element.
	 */
	public static Object[] getCSSModelChildren(Object parentElement)
	{
		// Input that is not an IDesignItem gives an empty array, never null.
		Object[] children = new Object[0];
		
		if ( parentElement instanceof IDesignItem )
		{
			children = new CSSContentProvider().getChildren(parentElement);
		}
		
		return children;
	}
	
	/**
	 * Returns name for the specified element.
	 */
	public static String getName(Object designItem)
	{
		// Stays null for anything that is not an IDesignItem.
		String name = null;
		if ( designItem instanceof IDesignItem )
		{
			name = ((IDesignItem)designItem).getName().getName();
		}
		return name;
	}
	
	/**
	 * Whether or not a design item matches the marker's position.
	 */
	public static boolean isMarked(Object item, IMarker marker)
	{
		boolean isMarked = false;
		int markerLineNumber  = MarkerUtilities.getLineNumber(marker);

		if (item instanceof IDesignItem)
		{
			IDesignItem designItem  = (IDesignItem) item;
			IDesignModel model  = designItem.getDesignModel();
			ITextProvider.IDocumentLocation location  = null;
			try
			{
				location = model.getTextProvider().getDocumentLocation(designItem.getOffset());
			}
			catch (ITextProvider.UnresolvedOffsetException e)
			{
				// An offset that cannot be resolved is logged, and the item then counts as not
				// marked.
				GlobalLog.log(null, e);
			}
			if (location != null)
			{
				int    lineNumber       = location.getLineNumber();
				// Only lines are compared, so any item whose start offset lies on the marker's
				// line matches, whatever its column or length.
				isMarked = lineNumber == (markerLineNumber);
			}
		}
		return isMarked;
	}
}
