/*
 * Turns the shared coloring preferences into per-element text styles for one editor, and writes
 * the styles of every registered editor out as a CSS file. The constructor fills fTextStyleSpecs
 * from the preference manager. The list of elements it reads is chosen by the subclass's
 * getEditorName, and each style is keyed by the element's display name. getTemporaryInstance(Map)
 * asks the subclass for a fresh instance and then rebuilds the styles of the elements named by the
 * map's keys. The static generateStyleSheet asks each preference provider for its configuration,
 * sorts that configuration's styles by CSS name and prints one class rule per named style.
 */
package com.adobe.flexide.editorcore.color;

import com.adobe.flexbuilder.editors.derived.ui.ColorUtil;
import com.adobe.flexide.editorcore.ColoringAndStylingPreferenceManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.graphics.RGB;

public abstract class AbstractColoringAndStylingConfiguration
{
    protected abstract String getEditorName();
    protected abstract AbstractColoringAndStylingConfiguration getTemporaryInstance();
    
    /**
     * Only the map's keys are read here; every style is rebuilt from the manager's current
     * preferences, not from the map's values.
     */
    public AbstractColoringAndStylingConfiguration getTemporaryInstance(Map<ColorableElement, HashMap<String, String>> valuesToSet)
    {
    	AbstractColoringAndStylingConfiguration configuration = getTemporaryInstance();
    	
		ColoringAndStylingPreferenceManager manager = ColoringAndStylingPreferenceManager.getManager();
		
    	for (Iterator<ColorableElement> iter = valuesToSet.keySet().iterator(); iter.hasNext();)
    	{
    		ColorableElement element = (ColorableElement) iter.next();
    		
    		manager.getPreference(element, "enabledPreferece");
    		// Boolean(String) is true only for "true" in any case; a null or any other string
    		// gives false, so a missing preference leaves the element unstyled.
    		boolean enabledPreference = new Boolean(manager.getPreference(element, "enabledPreferece"));
    		boolean boldPreference = new Boolean(manager.getPreference(element, "boldPreference"));
    		boolean italicPreference = new Boolean(manager.getPreference(element, "italicPreference"));
    		boolean underlinePreference = new Boolean(manager.getPreference(element, "underlinePreference"));
    		boolean strikethroughPreference = new Boolean(manager.getPreference(element, "strikethroughPreference"));
    		String colorPreference = manager.getPreference(element, "colorPreference");
    		
    		TextStyleSpec spec = new TextStyleSpec();
    		
    		if (enabledPreference)
    		{
        		// Pure black is treated as "no color", so the foreground stays null and the
        		// stylesheet writes no color rule for it; "#336699" would instead become RGB(51,
        		// 102, 153).
        		if (!colorPreference.equals("#000000"))
    			{
    				spec.setForeground(getRGBFromHexColor(colorPreference));
    			}
    			if (italicPreference == true)
        		{
        			spec.setItalic(italicPreference);
        		}
        		if (boldPreference == true)
        		{
        			spec.setBold(boldPreference);
        		}
        		if (underlinePreference == true)
        		{
        			spec.setUnderline(underlinePreference);
        		}
        		if (strikethroughPreference == true)
        		{
        			spec.setStrikethrough(strikethroughPreference);
        		}
    		}    		    		
    		// The spec built here gets no CSS name, so generateStyleSheet would skip it. It
    		// replaces whatever spec the new instance's constructor stored under the same element
    		// name.
    		configuration.setTextStyleSpec(element.getName(), spec);
    	}

    	return configuration;
    }
    
	// Copy the values in ColoringAndStylingPreferenceManager to this map
    // TODO: Instead of having a map, we should just have a set of enabledPreference booleans, a set of colorPreferences, etc.
    protected void populateColoringAndStylingMap()
    {
    	// Use the editor name as the key to get the right list out of the manager
    	String key = getEditorName();
		ColoringAndStylingPreferenceManager manager = ColoringAndStylingPreferenceManager.getManager();
		// The manager groups colorable elements by editor name, and that name selects this
		// editor's list.
		List<ColorableElement> elements = manager.getColorableElements().get(key);
        
        for (int i = 0; i < elements.size(); i++)
        {
        	ColorableElement element = (ColorableElement) elements.get(i);
        	
        	manager.getPreference(element, "enabledPreferece");
    		boolean enabledPreference = new Boolean(manager.getPreference(element, "enabledPreferece"));
    		boolean boldPreference = new Boolean(manager.getPreference(element, "boldPreference"));
    		boolean italicPreference = new Boolean(manager.getPreference(element, "italicPreference"));
    		boolean underlinePreference = new Boolean(manager.getPreference(element, "underlinePreference"));
    		boolean strikethroughPreference = new Boolean(manager.getPreference(element, "strikethroughPreference"));
    		String colorPreference = manager.getPreference(element, "colorPreference");
    		
    		TextStyleSpec spec = new TextStyleSpec();
    		
    		if (enabledPreference)
    		{
        		// Same rule as in getTemporaryInstance: black means leave the foreground unset.
        		if (!colorPreference.equals("#000000"))
    			{
    				spec.setForeground(getRGBFromHexColor(colorPreference));
    			}
        		if (italicPreference == true)
        		{
        			spec.setItalic(italicPreference);
        		}
        		if (boldPreference == true)
        		{
        			spec.setBold(boldPreference);
        		}
        		if (underlinePreference == true)
        		{
        			spec.setUnderline(underlinePreference);
        		}
        		if (strikethroughPreference == true)
        		{
        			spec.setStrikethrough(strikethroughPreference);
        		}
    		}
    		
    		// Assign a name for the CSS
    		spec.setName(key + element.getName().replace(' ', '_'));
			// The map key is the element's display name, not the CSS name, so getTextStyleSpec
			// must be called with the display name.
			fTextStyleSpecs.put(element.getName(), spec);
        }
    }
    
    public AbstractColoringAndStylingConfiguration()
    {        
        // Field initializers run before the constructor body, so fTextStyleSpecs already exists
        // here even though it is declared further down.
        populateColoringAndStylingMap();
    }
    
    public TextStyleSpec getTextStyleSpec(String key)
    {
    	// Returns null for a name that was never stored.
    	return (TextStyleSpec)fTextStyleSpecs.get(key);
    }

    public void setTextStyleSpec(String key, TextStyleSpec value)
    {
    	fTextStyleSpecs.put(key, value);
    }
    
    /**
     * Requires a String of the form #xxxxxx, where x is a value
     * that can be converted from its hexadecimal equivalent to an 
     * integer; returns null for strings of any other length
     */
    protected RGB getRGBFromHexColor(String hexColor)
    {
        // Only the length is checked; a 7-character string with non-hex digits makes parseInt
        // throw NumberFormatException.
        if (hexColor.length() != 7)
        {
            return null;
        }
    	
        // Characters 1-2, 3-4 and 5-6 hold red, green and blue, skipping the leading '#';
        // "#FF8000" gives 255, 128, 0.
        String s_red = hexColor.substring(1, 3);
        String s_grn = hexColor.substring(3, 5);
        String s_blu = hexColor.substring(5, 7);

        int i_red = Integer.parseInt(s_red, 16);
        int i_grn = Integer.parseInt(s_grn, 16);
        int i_blu = Integer.parseInt(s_blu, 16);
        
        return new RGB(i_red, i_grn, i_blu);
    }
    
    /**
     * Holds one style per element display name; getTemporaryInstance changes it through
     * setTextStyleSpec, and generateStyleSheet reads it directly.
     */
    protected HashMap<String, TextStyleSpec> fTextStyleSpecs = new HashMap<String, TextStyleSpec>();
        
	public static void generateStyleSheet (IPath stylefile) throws IOException
	{
		PrintWriter pw = null;
        try
        {
        	// FileOutputStream truncates an existing file, so each call rewrites the whole
        	// stylesheet.
        	pw = new PrintWriter(new FileOutputStream(stylefile.toFile()));
            
            // A fixed body rule comes first, setting the monospace font family and size used for
            // the whole page.
            pw.println("body {");
            pw.println("	font-family: Courier New, Courier, monospace;");
            pw.println("	font-size: medium;");        
            pw.println("}");
            pw.println();
            
            ColoringAndStylingPreferenceManager manager = ColoringAndStylingPreferenceManager.getManager();
            List<AbstractColoringAndStylingPreferenceProvider> providers = manager.getPreferenceProviders();
            
            for (int i = 0; i < providers.size(); i++)
            {
            	AbstractColoringAndStylingPreferenceProvider provider = providers.get(i);
            	// Each provider supplies its own configuration, so every editor's styles end up in
            	// the same file, one provider after another.
            	AbstractColoringAndStylingConfiguration config = provider.getColoringAndStylingConfiguration();
            	
                // The values are copied into an array so they can be sorted without touching the
                // map.
                TextStyleSpec[] stylesInScope = ((TextStyleSpec[])config.fTextStyleSpecs.values().toArray(new TextStyleSpec[0]));
                
                // Sort the array so that we have predictable ordering
                Arrays.sort(stylesInScope, 
                        new Comparator<Object>() {
                            // A spec with a null name sorts before named ones; such specs are
                            // skipped when printing, so their position only matters for the order
                            // of the named rules.
                            public int compare(Object a, Object b) {
                            	TextStyleSpec tssA = (TextStyleSpec)a;
                            	TextStyleSpec tssB = (TextStyleSpec)b;
                            	if (tssA.getName() == null)
                            	{
                            		return -1;
                            	}
                            	else if (tssB.getName() == null)
                            	{
                            		return 1;
                            	}
                            	return (tssA.getName()).compareTo(tssB.getName());
                            }
                        });

                for (int j = 0; j < stylesInScope.length; j++)
                {
                	// Only named specs have a CSS class; those built by getTemporaryInstance have
                	// none and are not written.
                	if (stylesInScope[j].getName() != null)
                	{
                        pw.print(".");
                        pw.print(stylesInScope[j].getName());
                        pw.println(" {");
                        if (stylesInScope[j].getForeground() != null)
                        {
                            pw.print("	color: ");
                            // Colors are written back in hex form, the reverse of
                            // getRGBFromHexColor.
                            pw.print(ColorUtil.getHexColorFromRGB(stylesInScope[j].getForeground()));
                            pw.println(";");
                        }
                        if (stylesInScope[j].getBackground() != null)
                        {
                            pw.print("	background-color: ");
                            pw.print(ColorUtil.getHexColorFromRGB(stylesInScope[j].getBackground()));
                            pw.println(";");
                        }
                        if (stylesInScope[j].getBold() == true)
                        {
                            pw.println("	font-weight: bold;");
                        }
                        if (stylesInScope[j].getItalic() == true)
                        {
                            pw.println("	font-style: italic;");
                        }
                        if (stylesInScope[j].getUnderline() == true)
                        {
                            // Underline and strikethrough must share one text-decoration
                            // declaration, because a second declaration would override the first
                            // instead of adding to it.
                            pw.println(stylesInScope[j].getStrikethrough() ? "	text-decoration: underline line-through;" : "	text-decoration: underline;");
                        }
                        else if (stylesInScope[j].getStrikethrough() == true)
                        {
                            pw.println("	text-decoration: line-through;");
                        }
                        pw.println("}");
                        pw.println();
                	}
                }
            }
        }
        finally
        {
            // The writer is closed in finally so the file is flushed and released even if a
            // provider or the manager throws partway through.
            if (pw != null)
            {
                pw.close();
            }
        }
	}
}
