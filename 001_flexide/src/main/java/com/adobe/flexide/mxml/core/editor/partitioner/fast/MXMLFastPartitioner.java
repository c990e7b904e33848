/*
 * Splits an MXML document into typed regions and hands embedded ActionScript and CSS regions to
 * child partitioners. connect wraps the document, builds an MXMLPartitionUpdater, registers an
 * ActionScript updater and a CSS updater with it, maps their partition types to shared child fast
 * partitioners, and then partitions the whole text. After that, documentChanged2 repartitions on
 * each edit, getPartition(int, boolean) refines results at quote, brace and '<' boundaries, and
 * getContentType defers to the child handler for the type found. disconnect undoes connect and
 * sets fDocument to null, so connect must run before any other call.
 */
package com.adobe.flexide.mxml.core.editor.partitioner.fast;

import com.adobe.flexbuilder.codemodel.mxml.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.tooling.partitioner.IPartitionerConstants;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.as.core.partitioner.ASPartitionUpdater;
import com.adobe.flexide.as.core.partitioner.ActionScriptFastPartitioner;
import com.adobe.flexide.css.core.partitioner.CSSFastPartitioner;
import com.adobe.flexide.css.core.partitioner.CSSPartitionUpdater;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.partitioner.GenericLanguagePartitioner;
import com.adobe.flexide.editorcore.partitioner.GenericLanguageUpdater;
import com.adobe.flexide.mxml.core.document.MXMLDocument;
import com.adobe.flexide.mxml.core.editor.MXMLScriptScanner;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TypedRegion;

/**
 * 
 *  The fast Partitioner for MXML files
 *
 */
public class MXMLFastPartitioner extends GenericLanguagePartitioner implements INamespaceChangedListener {
	
	/**
	 * When true and the connected document is not an MXMLDocument, connect partitions a separate
	 * MXMLDocument copy of its text, and documentChanged2 pushes the event document's text into
	 * that copy.
	 */
	private boolean fFromCompare;
	
	/**
	 * Tells the partitioner that we are coming from a compare viewer
	 * 
	 * @param connectingFromCompare - true if connecting from a compare viewer
	 */
	public void setConnectingFromCompare(boolean connectingFromCompare){
		fFromCompare = connectingFromCompare;
	}
	
	/**
	 * Repartitions from offset 0 over the whole document length, whatever range the event covers;
	 * any exception is logged and a zero-length region at 0 is returned, so callers always get a
	 * region.
	 */
	public IRegion documentChanged2(DocumentEvent event)
    {
		IRegion region = null;
        try
        {
        	IDocument document = getDocument();
        	
        	// When coming from compare, copy the content of the event's document into ours
        	if(fFromCompare && document != event.fDocument) {
        		// When our document is a separate copy, its text is replaced before
        		// repartitioning to keep the two in step.
        		document.set(event.fDocument.get());
        	}
        	
       		// A null document gives a length of 0.
       		region = fUpdater.repartition(event, 0, document != null ? document.getLength() : 0);
        }
        catch(Exception ex)
        {
            GlobalLog.log("Error in partitioner", ex); //$NON-NLS-1N$
            region = new Region(0, 0);
        }
        return region;
    }

	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexide.editorcore.partitioner.GenericLanguagePartitioner#connect(org.eclipse.jface.text.IDocument)
	 */
	@Override
	public void connect( IDocument document )
	{
		// Outside compare mode, or when given an MXMLDocument, the document itself is used and
		// must be an IFlexDocument; the assert checks this only when assertions are enabled.
		// Otherwise a new MXMLDocument is built from the text, and later edits reach it only
		// through documentChanged2.
		if(document instanceof MXMLDocument || !fFromCompare) {
			assert document instanceof IFlexDocument;        
			fDocument = (IFlexDocument) document;
		}else {
			fDocument = new MXMLDocument(document.get());
		}
	       
		// Updaters store their positions under this category, so it is added before any updater is
		// created; disconnect removes it under the same name.
		fDocument.addPositionCategory("__flex_partitioner");
		fUpdater = new MXMLPartitionUpdater( fDocument );
		
		ASPartitionUpdater actionScriptPartitioner = new ASPartitionUpdater(fDocument);
		// The MXMLPartitionFactory makes the ActionScript updater create MXMLPartition objects,
		// and the normalizer strips CDATA wrappers from script content before it is scanned.
		actionScriptPartitioner.setPartitionFactory(new MXMLPartitionFactory());
		actionScriptPartitioner.setContentNormalizer(new GenericLanguageUpdater.IContentNormalizer() {
			
			public String normalizeContent(String content) {
				return MXMLScriptScanner.removeCDATA(content);
			}
		});
		
		fUpdater.register(actionScriptPartitioner);
		
		// One ActionScript child partitioner serves every ActionScript partition type plus "s",
		// "ae" and "m", so getContentType forwards all of them to it.
		ActionScriptFastPartitioner part = new ActionScriptFastPartitioner();
		part.setParentPartitioner(this);

        for (int i = 0; i < IPartitionerConstants.ACTIONSCRIPT_PARTITION_TYPES.length; i++)
        {
        	addChildPartitioner(IPartitionerConstants.ACTIONSCRIPT_PARTITION_TYPES[i], part); 	
        }

        addChildPartitioner("s", part);
        addChildPartitioner("ae", part);
        addChildPartitioner("m", part);
        
        // Registering here lets namespaceChanged reach the lookup manager and the updater;
        // disconnect removes the listener.
        if(fDocument instanceof MXMLDocument) 
        {
        	((MXMLDocument)fDocument).addNamespaceChangedListener(this);
        }

        // Add the css partitions
        CSSPartitionUpdater cssPart = new CSSPartitionUpdater(fDocument);
        cssPart.connectUpdater(fDocument);
        cssPart.setPartitionFactory(new MXMLPartitionFactory());
        fUpdater.register(cssPart);

        CSSFastPartitioner fastPartitioner = new CSSFastPartitioner();
        fastPartitioner.setParentPartitioner(this);

        for (int i = 0; i < IPartitionerConstants.CSS_PARTITION_TYPES.length; i++)
        {
        	addChildPartitioner(IPartitionerConstants.CSS_PARTITION_TYPES[i], fastPartitioner); 	
        }
        addChildPartitioner("csg", fastPartitioner);
  
        
        // The full pass runs last, after both embedded-language updaters are registered, so script
        // and style regions are partitioned from the start.
        fUpdater.partition(0, fDocument.getLength());
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexide.editorcore.partitioner.GenericLanguagePartitioner#disconnect()
	 */
	@Override
	public void disconnect() 
	{
        try
        {
            fDocument.removePositionCategory("__flex_partitioner");
        }
        catch(BadPositionCategoryException ex) 
        {
        	// Returning inside try still runs the finally block, so the updater, listener and
        	// lookup state are released even when the category is already gone.
        	return;
        }
        finally 
        {
            fUpdater.disconnectUpdater();
        	if(fDocument instanceof MXMLDocument) 
        	{
	        	((MXMLDocument)fDocument).removeNamespaceChangedListener(this);
        	}
        	// The cast requires the connected document to implement IMXMLDataProvider.
        	MXMLPartitionerLookupManager.getManager().dispose((IMXMLDataProvider) fDocument);
        	// After this, calls that use fDocument fail until connect is called again.
        	fDocument = null;
		}
	}

	/**
	 * @return the complete list of legal partitions
	 * 
	 * @see org.eclipse.jface.text.IDocumentPartitioner#getLegalContentTypes()
	 */
	public String[] getLegalContentTypes()
	{
	   String[] mxmlPartitionTypes = IPartitionerConstants.MXML_PARTITION_TYPES;
	   String[] actionscriptPartitionTypes = IPartitionerConstants.ACTIONSCRIPT_PARTITION_TYPES;
	   String[] cssPartitionTypes = IPartitionerConstants.CSS_PARTITION_TYPES;
	   
		// Result holds the MXML types, then the ActionScript types, then the CSS types, in that
		// order, with no duplicates removed.
		String[] result = new String[mxmlPartitionTypes.length + 
		                             actionscriptPartitionTypes.length +
		                             cssPartitionTypes.length];
	
		System.arraycopy(mxmlPartitionTypes, 0, result, 0, mxmlPartitionTypes.length);
		System.arraycopy(actionscriptPartitionTypes, 0, result, mxmlPartitionTypes.length, actionscriptPartitionTypes.length);
		System.arraycopy(cssPartitionTypes, 0, result, mxmlPartitionTypes.length + actionscriptPartitionTypes.length, cssPartitionTypes.length);
		return result;
	}

	/**
	 * Returns the managing position category for this partitioner.
	 */
	public String[] getManagingPositionCategories()
	{
		return new String[] { "__flex_partitioner" };
	}

    /**
     * When the offset sits exactly at the start of a non-default partition, the region that ends
     * there is preferred if it has the default type. For example, with a "t" partition starting at
     * 10, offset 10 returns the partition at 9 when that one is default. At offset 0 a zero-length
     * default region is returned.
     */
    private ITypedRegion getPartitionInternal(int offset)
    {
        ITypedRegion retVal = getPartition(offset);
        ITypedRegion retVal2;
        
        if (offset == retVal.getOffset() &&
            retVal.getOffset() == offset &&
            !retVal.getType().equals(fDefaultContentType))
        {
            if (offset > 0)
            {
                retVal2 = getPartition(offset -1);
                if (retVal2.getType().equals(fDefaultContentType))
                {
                    retVal = retVal2;
                }
            }
            else
            {
                retVal = new TypedRegion(offset, 0, fDefaultContentType);
            }
        }
        return retVal;
    }
    
	public ITypedRegion getPartition( int offset, boolean preferOpenPartitions )
    {
    	ITypedRegion region = getPartitionInternal(offset);

        // If we're in a tag we can see if we're in an attribute
    	if( region.getType() == "t" )
    	{
            boolean dQuote = false;
            boolean cont = false;
            boolean sQuote = false;

            try
            {
                // Only a quote character at the offset can start or end an attribute value; any
                // other character keeps the tag region.
                switch (fDocument.getChar(offset))
                {
                    case '"':
                        dQuote = cont = true;
                        break;
                    case '\'':
                        sQuote = cont = true;
                        break;
                    default:
                        break;
                }
                
                if (!cont)
                {
                    return region;
                }

                // At offset 0 this throws BadLocationException, which is caught below and returns
                // the tag region.
                char beforeOffset = fDocument.getChar(offset - 1);

                // A quote after '=' opens a value and falls through to the "aq" result. A double
                // quote after anything other than '=' or another double quote closes a value, so
                // the partition just before it is looked up instead. A single quote after anything
                // other than '=' or a single quote keeps the tag region.
                if (fDocument.getChar(offset - 1) != '=') 
                {
                    if (dQuote && beforeOffset != '"')
                    {
                        return getPartition(offset - 1, preferOpenPartitions);
                    }

                    if (sQuote && beforeOffset != '\'') 
                    {
                        cont = false;
                    }
                }
                
                if (!cont)
                {
                    return region;
                }

                String attr = fDocument.get(region.getOffset(), region.getLength());
                attr = attr.substring(0, offset - region.getOffset());
                
                int space = attr.lastIndexOf(' ');
                
                if (space != -1 && space < attr.length()) 
                {
                    attr = attr.substring(space);
                }
                
                // Reports a zero-length "aq" region at the quote. For example, in width="5" with
                // the offset on the first quote, the character before is '=', so this region is
                // returned.
                return new TypedRegion(offset, 0, "aq");
            }
            catch (BadLocationException e)
            {
                return region;
            }
    	}
        // At a closing brace, report a zero-length "ae" partition instead.
        else if( region.getType() == "aq"
        		|| region.getType() == "g" )
        {
        	try 
        	{
        		// Only a '}' exactly at the offset turns the region into "ae"; any other
        		// character, or a bad offset, leaves it unchanged.
        		char atOffset = fDocument.getChar(offset);
        		if( atOffset != '}' )
        		{	
        			return region;
        		}
        		else
        		{
        			return new TypedRegion(offset, 0, "ae");
        		}
        	}
            catch (BadLocationException e)
            {
                return region;
            }
        	
        }
        else if( region.getType() == "ct" )
        {
        	try 
        	{
        		char atOffset = fDocument.getChar(offset);
        		// A "ct" region that has '<' at the offset resolves to whatever partition precedes
        		// that character, recursing one offset back.
        		if( atOffset != '<' )
        		{	
        			return region;
        		}
        		else
        		{
        			return getPartition(offset-1, preferOpenPartitions);
        		}
        	}
            catch (BadLocationException e)
            {
                return region;
            }
        	
        }
    	
        return region;
    }

	@Override
	public void namespaceChanged( MXMLDocument document )
	{
		// The lookup manager is told first, then the updater; the cast requires the updater
		// created in connect to implement INamespaceChangedListener.
		MXMLPartitionerLookupManager.getManager().namespaceChanged(document);
		((INamespaceChangedListener)fUpdater).namespaceChanged(document);
	}

	protected String getDefaultContentType() 
	{
		return "g";
	}

	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexide.editorcore.partitioner.GenericLanguagePartitioner#getContentType(int, boolean)
	 */
	@Override
	public String getContentType(int offset, boolean preferOpenPartitions)
    {
		// When a child partitioner is registered for the coarse type, for example an ActionScript
		// type mapped in connect, its finer content type is returned instead.
		String type = super.getContentType(offset, preferOpenPartitions);
		GenericLanguagePartitioner childHandler = getChildHandler(type);
		if (childHandler != null)
        {
			return childHandler.getContentType(offset, preferOpenPartitions);
        }
		return type;
    }

	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexide.editorcore.partitioner.GenericLanguagePartitioner#getContentType(int)
	 */
	@Override
	public String getContentType(int offset)
	{
		String type = super.getContentType(offset);
		GenericLanguagePartitioner childHandler = getChildHandler(type);
		if (childHandler != null)
	    {
			return childHandler.getContentType(offset);
	    }
		return type;
	}

}
