package com.adobe.flexide.fonts;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;

/**
 * Class satisfies the IFontResolveHandler interfaces.
 * 
 * The main purpose of this class is to provide get/set access to a set of
 * FontMapEntry objects. These entries represent the resolved fonts.
 */
public class FontResolveHandler implements IFontResolveHandler
{
    // Map of incoming FMEs to outgoing FMEs.
    protected Map<FontMapEntry, FontMapEntry> incomingToOutgoingMap = new HashMap<FontMapEntry, FontMapEntry>();
    
    // The outgoing font map.
    protected Set<FontMapEntry> outgoingFontMap = new HashSet<FontMapEntry>();
    
    // The names of the fonts -- not FMEs -- that couldn't be resolved.
    protected Set<String> missingFonts = new HashSet<String>();
    
    // The names of the fonts that are not compatible with embedding.
    protected Set<String> incompatibleFonts = new HashSet<String>();
    
    // The IProject that contains the source file(s) that reference the fonts.
    protected IProject project;
    
    /**
     * Constructor. 
     * 
     * @param project - The IProject that contains the source file(s) 
     * that reference the fonts.
     */
    public FontResolveHandler(IProject project)
    {
        this.project = project;
    }
    
    /**
     * Implements the IFontResolveHandler interface. This method is called when 
     * the FontVisitor is analyzing each of the source files that reference 
     * fonts. If the font reference from the source file hasn't been seen
     * before, the font is will be resovled with the FontManager and 
     * entered into the outgoingFontMap.
     * 
     * @param familyName - The font family name detected in the font reference.
     * @param weight - The font weight detected in the font reference.
     * @param posture - The font posture detected in the font reference.
     * @param linkage - The font linkage detected in the font reference.
     * @return The outgoing (resolved) FME.
     */
    @Override
    public FontMapEntry addFontReference(String familyName,
                                         String weight,
                                         String posture,
                                         String linkage)
    {
        // This is the cache key. The same family, weight, posture and linkage seen again skips
        // resolution and the missing or incompatible bookkeeping.
        FontMapEntry newFME = new FontMapEntry(familyName, weight, posture, linkage);
        FontMapEntry outgoingFME = null;
        
        // See if we've already seen this font reference.
        outgoingFME = incomingToOutgoingMap.get(newFME);
        
        // If we haven't seen this font reference, resolve it.
        if (outgoingFME == null)
        {
            // Find the font.
            FontMapEntry resolvedFont = new FontMapEntry(familyName, weight, posture, linkage);
            // resolveFont gets a separate entry, so whatever it does to its argument cannot alter
            // newFME; a key changed after insertion would break HashMap lookups.
            MXMLFontManager.resolveFont(resolvedFont);
            
            //get the outgoing FontMapEntry            
            outgoingFME = findOrCreateFontEntry(outgoingFontMap, resolvedFont);
            
            // Map the incoming newFME to the outgoing outgoingFME.
            incomingToOutgoingMap.put(newFME, outgoingFME);
            
            // Note missing fonts.
            if (outgoingFME.isResolved() == false)
            {
                // Recorded by family name only, so each family appears at most once. Only resolved
                // fonts are checked for compatibility.
                addMissingFont(outgoingFME.getFontFamily());
            }
            // Note incompatible fonts.
            else if(!MXMLFontManager.fontTypeIsCompatible(outgoingFME))
            {
                addIncompatibleFont(outgoingFME.getFontFamily());
            }
        }
        
        return outgoingFME;
    }
    
    /**
     * Implements the outgoingFontMap getter for IFontResolveHander.
     *  
     * @return The Set<FontMapEntry> that contains the outgoing FME set.
     */
    @Override
    public Set<FontMapEntry> getOutgoingFontMap()
    {
        // Returns the live set rather than a copy, so caller changes alter this handler's state.
        return outgoingFontMap;
    }
    
    /**
     * Utility method to retreive a FontMapEntry from a member Set. If the entry 
     * isn't found in the Set, it is added. If the entry is found, but the entry 
     * being passed has resolution information and the found entry doesn't, the 
     * found entry is replaced by the passed instance.
     * 
     * @param fontSet - The set in which to check for font entry.
     * @param newFont - The FontMapEntry to be added or updated.
     * @return outgoingFME - the FontMapEntry added or updated in the fontSet.
     */
    private FontMapEntry findOrCreateFontEntry(Set<FontMapEntry> fontSet, FontMapEntry newFont)
    {
        FontMapEntry outgoingFME = null;
        
        // See if this font is already in the map.
        outgoingFME = FontMapEntry.findFontEntry(fontSet, newFont);
        
        // If not, add it.
        if (outgoingFME == null)
        {
            // Not found: the passed instance itself becomes the outgoing entry.
            fontSet.add(newFont);
            outgoingFME = newFont;
        }
        // If so, and if the new font is resolved but the 
        // existing isn't, replace the existing, unresolved
        // font with the new, resolved one.
        else if (newFont.isResolved() == true && outgoingFME.isResolved() == false)
        {
            // When both entries are resolved, or neither is, the existing entry is kept and
            // newFont is dropped. After a replacement, incomingToOutgoingMap values stored earlier
            // still reference the removed instance.
            fontSet.remove(outgoingFME);
            fontSet.add(newFont);
            outgoingFME = newFont;
        }
        
        return outgoingFME;
    }
    
    /**
     * Adds a new font name to the caller's list of names of missing fonts.
     * 
     * @param fontName - The name of the font that could not be resolved.
     */
    @Override
    public void addMissingFont(String fontName)
    {
        missingFonts.add(fontName);
    }
    
    /**
     * Retrieves the names of the missing fonts.
     * 
     * @return A Collection<String> of the missing font names. A font 
     * is reported missing if it could not be resolved.
     */
    @Override
    public Collection<String> getMissingFonts()
    {
        // The live set is returned, not a copy.
        return missingFonts;
    }
    
    /**
     * Adds a new font name for an incompatible font.
     * 
     * @param fontName - The name of the font that doesn't support embedding.
     */
    @Override
    public void addIncompatibleFont(String fontName)
    {
        incompatibleFonts.add(fontName);
    }
    
    /**
     * Retrieves the name of font that do not support linkage.
     *  
     * @return A Collection<String> of the font names that 
     * don't support linkage.
     */
    @Override
    public Collection<String> getIncompatibleFonts()
    {
        // The live set is returned, not a copy.
        return incompatibleFonts;
    }
    
    /**
     * Checks whether the font family of the entry's PostScript name
     * can be embedded.
     * 
     * @param fontEntry - The font to check.
     * @return true if the font family is embeddable.
     */
    @Override
    public boolean isFontEmbeddable(FontMapEntry fontEntry)
    {
    	// The PostScript name is first mapped to a family name, because embeddability is decided
    	// per family.
    	return MXMLFontManager.fontFamilyIsEmbeddable(CoolTypeManager.getFontFamilyName(fontEntry.getPostScriptName()));
    }
    
    /**
     * Does nothing in this implementation.
     * 
     * @param fontEntry. NA. 
     */
    @Override
    public void fetchUnicodeRanges(FontMapEntry fontEntry)
    {
    }

    /**
     * Returns an incoming FontMapEntry key into our incomingToOutgoingMap.
     * 
     * @param outgoingFontMapEntry The outgoing FontMapEntry to be mapped to the incoming one.
     * @return The incoming FME, or null if none maps to it.
     */
    @Override
    public FontMapEntry getIncomingForOutgoingFontMapEntry(FontMapEntry outgoingFontMapEntry)
    {
        FontMapEntry incomingFME = null;
        
        // This is a linear scan. When several incoming entries share one outgoing entry, which key
        // is returned depends on HashMap iteration order, which is unspecified.
        for (FontMapEntry item : incomingToOutgoingMap.keySet())
        {
            if (incomingToOutgoingMap.get(item).equals(outgoingFontMapEntry))
            {
                incomingFME = item;
                break;
            }
        }
        
        return incomingFME;
    }    
    
    /**
     * @param fontContext The context to wrap.
     * @return Set<FontContext> A set containing just the supplied context.
     */
    @Override
    public Set<FontContext> getRelatedContexts(FontContext fontContext)
    {
        // Always a new set holding only the given context; this handler reports no other related
        // contexts.
        Set<FontContext> fontContexts = new HashSet<FontContext>();
        
        fontContexts.add(fontContext);
        
        return fontContexts;
    }
}
