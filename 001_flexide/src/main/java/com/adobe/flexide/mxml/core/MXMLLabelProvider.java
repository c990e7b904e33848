/*
 * Supplies an icon and a text label for MXML language tag definitions. Any other element gets null
 * for both, so it has no image or label from this provider.
 */
package com.adobe.flexide.mxml.core;

import com.adobe.flexbuilder.codemodel.mxml.IMXMLLanguageTagDefinition;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class MXMLLabelProvider extends LabelProvider {

    public MXMLLabelProvider()
    {
        super();
    }
    
    @Override
    public Image getImage(Object element)
    {   
        if(element instanceof IMXMLLanguageTagDefinition)
        {
             return FlexImageDatabase.get("mxmlTag"); //$NON-NLS-1$
        }
        
        // Non-tag elements get no image.
        return null;
    }
    
    @Override
    public String getText(Object element)
    {
        if(element instanceof IMXMLLanguageTagDefinition)
        {
            IMXMLLanguageTagDefinition tag = (IMXMLLanguageTagDefinition)element;
            // The label joins base name and language namespace with " - ". For example, a base
            // name of Script gives "Script - " followed by that namespace.
            return tag.getBaseName() + " - " + tag.getVersion().getLanguageNamespace(); //$NON-NLS-1$
        }
        
        return null;
    }

}
