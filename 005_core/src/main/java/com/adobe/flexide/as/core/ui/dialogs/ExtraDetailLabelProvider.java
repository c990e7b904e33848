/*
 * Supplies the details-pane label for items in the type dialog. For a definition, the text is the
 * path of the source file that contains it, and the image comes from the shared definition image
 * lookup. Any other object falls back to the default label. Both lookups run while holding the
 * code model lock.
 */
package com.adobe.flexide.as.core.ui.dialogs;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexide.as.core.ASDefinitionLabelProvider;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class ExtraDetailLabelProvider extends LabelProvider {

    @Override
    public String getText(Object element) {
        if (element instanceof IDefinition) {
            IDefinition def = (IDefinition) element;

            String returnText = null;
            // The compiler project is found for each definition separately, so items from
            // different projects each resolve their own path.
            synchronized (CMFactory.getLockObject()) {
                // get the icompiler project for the def
                ICompilerProject cp = CMFactory.getManager().getCompilerProjectForDefinition(def);
                returnText = def.getContainingSourceFilePath(cp);
            }

            return returnText;
        }

        return super.getText(element);
    }

    @Override
    public Image getImage(Object element) {
        if (element instanceof IDefinition) {
            synchronized (CMFactory.getLockObject()) {
                return ASDefinitionLabelProvider.getImageForDefinition((IDefinition) element);
            }
        }
        return super.getImage(element);
    }
}
