package com.adobe.flexide.fonts;

import com.adobe.flash.compiler.common.XMLName;
import com.adobe.flexbuilder.designmodel.DesignModelManager;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.ITag;
import com.adobe.flexbuilder.mxmlmodel.MXMLItem;
import com.adobe.flexbuilder.mxmlmodel.styles.AbstractStyleModificationStrategy;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.mxml.core.utils.DefaultProjectPrivateDataManager;
import com.adobe.flexide.mxml.core.utils.ProjectPrivateDataManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;

/**
 * Class for helping to manage the entries in the FontMap in DPD. This class is
 * primarily used in parsing, assigning, and serializing font information in MXML
 * files.
 */
public class FontMapManager extends AbstractStyleModificationStrategy
{
    public static final String defaultFontFamilyName = "Arial";
    public static final String defalutFontPostScriptName = "ArialMT";
    
    protected IProject project;
    protected ProjectPrivateDataManager privateDataManager;
    protected IMXMLModel privateDataModel;
    protected IFontResolveHandler fontResolveHandler;
        
    /**
     * Constructor. Loads the private data model of the given project.
     * 
     * @param p
     * @throws IOException
     * @throws CoreException
     * @throws ModelEditException
     */
    public FontMapManager(IProject p) throws IOException, CoreException, ModelEditException
    {
        project = p;
        // This runs from the constructor, so an override executes before any subclass field
        // initializers have run.
        privateDataManager = getPrivateDataManager();
        privateDataModel = privateDataManager.getPrivateDataModel(project);
        // Checked only when assertions are enabled; otherwise a null model shows up later as a
        // NullPointerException in the methods below.
        assert(privateDataModel != null);
    }
    
    /**
     * Returns the Private data manager that is used by default.
     * 
     * @return The default Private data manager
     */
    public ProjectPrivateDataManager getPrivateDataManager()
    {
        return DefaultProjectPrivateDataManager.getInstance();
    }
        
    /**
     * Sets the font resolve handler interface.
     * 
     * @param handler
     */
    public void setFontResolveHander(IFontResolveHandler handler)
    {
        fontResolveHandler = handler;
    }
    
    /**
     * Performs the actual resolution of fonts in a library set.
     * 
     * @param additionalFiles - The set of library files to resolve
     * @param map - Initial font map set
     */
    public void resolveLibraryFonts(final Set<IFile> additionalFiles, Set<FontMapEntry> map)
    {
        try
        {
            // Set up the font contexts
            Set<FontContext> contexts = new HashSet<FontContext>();
            Set<FontContext> relatedContexts = new HashSet<FontContext>();  
            FontContextManager contextManager = new FontContextManager(map, fontResolveHandler, defaultFontFamilyName, defalutFontPostScriptName);
            
            Map<IFile, IMXMLModel> mapSeenFiles = new HashMap<IFile, IMXMLModel>();
    
            // Each call starts with fresh context sets and an empty seen-file map, so nothing
            // carries over from an earlier resolve.
            FontVisitorContext visitorContext = new FontVisitorContext(new FontResolveVisitorCallbacks(), getHostModelUtils(),
                                                                         contextManager, contexts, relatedContexts, mapSeenFiles,
                                                                         FontVisitorContext.State.WALKING_ADDITIONAL_FILES, FontVisitorContext.Mode.RESOLVE_MODE);
            // Walk the files
            ProjectFontVisitor.visitProjectFiles(visitorContext, additionalFiles);
            // The write happens only after every file has been walked, so the stored map reflects
            // the handler's complete outgoing set; if the walk throws, the write is skipped and
            // the stored map stays as it was.
            writeFontMap();
        }
        catch(Exception e)
        {
            // Every failure is logged and swallowed, so callers cannot tell whether resolving or
            // writing failed.
            GlobalLog.log(e.getMessage(), e);
        }
    }
    
    /**
     * Returns a font map reflecting data currently stored in the PrivateData model.
     * 
     * @return A set of FontMapEntry objects holding the font map data
     */
    public Set<FontMapEntry> getFontMap() throws ModelEditException, CoreException
    {
        Set<FontMapEntry> set = new HashSet<FontMapEntry>();
        // Passing false means reading never creates a tag or saves the model; with no FontMap tag
        // the result is an empty set.
        ITag fontMapTag = getOrCreateFontMapTag(false);
        if (fontMapTag != null)
        {
            List<? extends IMXMLItem> mapList = fontMapTag.getChildren();
            Iterator<? extends IMXMLItem> iterator = mapList.iterator();
            for (iterator = mapList.iterator(); iterator.hasNext();)
            {
                IMXMLItem item = (IMXMLItem)iterator.next();
                String fontFamily = item.getTag().getAttributeStringValue("fontFamily");     
                String fontWeight = item.getTag().getAttributeStringValue("fontWeight");
                String fontStyle = item.getTag().getAttributeStringValue("fontStyle");
                String postScriptName = item.getTag().getAttributeStringValue("postScriptName");

                // Children are not filtered by tag name, so every child of FontMap becomes an
                // entry, and entries equal under FontMapEntry.equals collapse into one.
                FontMapEntry fontEntry = new FontMapEntry(fontFamily, fontWeight, fontStyle, postScriptName);
                set.add(fontEntry);
            }
            return set;
        }
        else
        {
            return set;
        }
    }
    
    /**
     * Remove a font map entry from the PD in memory model and from disk.
     * 
     * @param fontEntry the entry to remove
     */
    protected void removeFontMapEntry(FontMapEntry fontEntry) throws ModelEditException, CoreException
    {   
        try
        {
            // The batch opened here is always closed in the finally block, even when the save
            // throws.
            privateDataModel.beginEditBatch();
            ITag entryTag = null;
            ITag fontMapTag = getOrCreateFontMapTag(false);
            if (fontMapTag != null)
            {
                entryTag = findFontMapEntry(fontEntry, fontMapTag);
                
                // A FontMap whose only child is the removed entry is removed as a whole rather than
                // being left as an empty FontMap tag.
                if (entryTag != null && fontMapTag.getChildren().size() == 1)
                {
                    fontMapTag.remove();
                }
                else if (entryTag != null)
                {
                    entryTag.remove();
                }
                DesignModelManager.saveDiskModel(privateDataModel);
            }
        }
        finally
        {
            privateDataModel.endEditBatch();
        }
    }

    /**
     * Clears the old font map and replaces the font map data in the privated data model with
     * the currently resolved font map.
     */
    public void writeFontMap()
    {
        try
        {
            // With no handler set through setFontResolveHander, the stored map is left untouched.
            if(fontResolveHandler != null)
            {
                Set<FontMapEntry> outMap = fontResolveHandler.getOutgoingFontMap();
                // Clearing first means entries absent from the outgoing map do not survive. The
                // clear is saved before any add, so if an add throws partway, disk holds only the
                // entries written so far.
                clearFontMap();
                
                // add the all outgoing font map entries to the PrivateData model
                for (FontMapEntry fontEntry : outMap)
                {
                    // Each add saves to disk separately; n entries cause at least n saves.
                    addFontMapEntry(fontEntry);
                }
            }
        }
        catch (ModelEditException e)
        {
            GlobalLog.log("ModelEditException while writing font data.", e);
        }
        catch (BadLocationException e)
        {
            GlobalLog.log("BadLocationException while writing font data.", e);
        }
        catch (CoreException e)
        {
            GlobalLog.log("CoreException while writing font data.", e);
        }
    }
    
    /**
     *  Removes the FontMap private data tag (or the whole private tag when the FontMap is its
     *  only child) from the memory model and saves this change to disk.
     */
    public void clearFontMap() throws ModelEditException, BadLocationException, CoreException
    {
        try
        {
            privateDataModel.beginEditBatch();            
            ITag fontMapTag = getOrCreateFontMapTag(false);
            if (fontMapTag != null)
            {
                // The private tag must already exist here because a FontMap tag was found, so this
                // only fetches it.
                ITag privateTag = privateDataModel.getOrCreatePrivateTag().getTag();
                // When FontMap is the private tag's only child, the whole private tag goes, so no
                // empty private section is left behind.
                if (privateTag.getChildren().size() == 1)
                {
                    privateTag.remove();
                }
                else
                {
                    fontMapTag.remove();
                }
                DesignModelManager.saveDiskModel(privateDataModel);
            }
        }
        finally
        {
            privateDataModel.endEditBatch();
        }
    }
        
    /**
     * Returns a FontMap private data tag associated with the model for this class. When a new
     * FontMap tag is created, the model is saved to disk.
     * 
     * @param createIfNotFound - boolean indicating if the FontMap private data tag should be added if it
     *                           is not already present in the private data section of the file.
     * @return the FontMap tag or null if the tag doesn't exist
     */
    protected ITag getOrCreateFontMapTag(boolean createIfNotFound) throws ModelEditException, CoreException
    { 
        boolean found = false;
        ITag fontMapTag = null;
        ITag privateTag = null;
        IMXMLItem privateItem = privateDataModel.getPrivateTag();
        // With createIfNotFound false, a missing private tag yields null and the model is not
        // modified.
        if (privateItem == null && createIfNotFound)
        {
            privateTag = privateDataModel.getOrCreatePrivateTag().getTag();
        }
        else if (privateItem != null)
        {
            privateTag = privateItem.getTag();
        }
        
        if (privateTag != null)
        {            
            XMLName fontMapName = new XMLName("http://ns.adobe.com/fxg/2008/dt",
            										       "FontMap");
            
            List<? extends IMXMLItem> l = privateTag.getChildren();
            // The loop does not break, so if several FontMap children exist the last one is used.
            for (Iterator<? extends IMXMLItem> iterator = l.iterator(); iterator.hasNext();)
            {
                IMXMLItem item = (IMXMLItem)iterator.next();
                // The cast requires every child of the private tag to be an MXMLItem; any other
                // child type throws ClassCastException.
                if (((MXMLItem)item).getName().equals(fontMapName))
                {
                    fontMapTag = item.getTag();
                    found = true;
                }
            }
            
            if (createIfNotFound && !found)
            {
                // A newly created FontMap is saved immediately, even inside a caller's open edit
                // batch.
                fontMapTag = privateTag.newChildTag(fontMapName, null, 1);
                DesignModelManager.saveDiskModel(privateDataModel);
            }
        }
        return fontMapTag;
    }
        
    /**
     * Adds or modifies a FontMap entry for the map tag and all of the associated children map
     * tags in the PD section of the file, and saves the model to disk.
     * 
     * @param fontEntry - the entry to add or modify
     * 
     */
    public void addFontMapEntry(FontMapEntry fontEntry) throws ModelEditException, CoreException
    {
        // Checked only with assertions enabled; otherwise invalid entries are written unchanged.
        assert(fontEntry.isValid());
        
        try
        {
            privateDataModel.beginEditBatch();   
            ITag fontMapTag = getOrCreateFontMapTag(true);
            
            XMLName mapName = new XMLName("http://ns.adobe.com/fxg/2008/dt",
                                                     "Map");
            
            // see if we have an existing entry for this font
            ITag entryTag = findFontMapEntry(fontEntry, fontMapTag);
            // A match is on family, weight and style, so only postScriptName is updated. As long
            // as entries are added only here, there is at most one Map child per such triple.
            if (entryTag != null)
            {
                entryTag.setAttribute("postScriptName", fontEntry.getPostScriptName());
            }
            else
            {
                entryTag = fontMapTag.newChildTag(mapName, null, 1);
                
                // set attribute values
                entryTag.setAttribute("fontFamily", fontEntry.getFontFamily());
                entryTag.setAttribute("fontWeight", fontEntry.getFontWeight());
                entryTag.setAttribute("fontStyle", fontEntry.getFontStyle());
                entryTag.setAttribute("postScriptName", fontEntry.getPostScriptName());
            }
            DesignModelManager.saveDiskModel(privateDataModel);
        }
        finally
        {
            privateDataModel.endEditBatch();
        }
    }
    
    /**
     * Searches for an existing font entry tag and returns it. Null is returned if the font
     * details are not found in fontMapTag.
     * 
     * @param fontEntry - an font to match against
     * @param fontMapTag - the tag to search for an existing font entry that matches fontEntry
     */
    protected ITag findFontMapEntry(FontMapEntry fontEntry, ITag fontMapTag)
    {
        ITag fontTag = null;
        List<? extends IMXMLItem> results = fontMapTag.getChildren();
        for (Iterator<? extends IMXMLItem> iterator = results.iterator(); iterator.hasNext();)
        {
            IMXMLItem item = (IMXMLItem)iterator.next();
            String fontFamily = item.getTag().getAttributeStringValue("fontFamily");     
            String fontWeight = item.getTag().getAttributeStringValue("fontWeight");
            String fontStyle = item.getTag().getAttributeStringValue("fontStyle");
            // The stored postScriptName is not read, so matching uses only what
            // FontMapEntry.equals compares among family, weight and style. The first match wins,
            // and a FontMap with no children yields null.
            FontMapEntry temp = new FontMapEntry(fontFamily, fontWeight, fontStyle, null);
            if(temp.equals(fontEntry))
            {
                fontTag = item.getTag();
                break;
            }
        }
        
        return fontTag;
    }
    
    /**
	 * For now, just return the default.
	 *
	 * @return An IHostModelUtils
	 */
    protected IHostModelUtils getHostModelUtils()
    {
    	return DefaultHostModelUtils.getInstance();
    }
}
