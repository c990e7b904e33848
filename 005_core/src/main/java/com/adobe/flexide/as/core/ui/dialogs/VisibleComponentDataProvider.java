/*
 * Supplies the class definitions held in the project's visible-component index, replacing the
 * parent's lookup entirely. Subclasses such as the skinnable-component provider filter this list
 * further.
 */
package com.adobe.flexide.as.core.ui.dialogs;

import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.ITypeDefinition;
import com.adobe.flexbuilder.codemodel.indices.IVisibleComponentIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;

import java.util.ArrayList;
import java.util.Arrays;

public class VisibleComponentDataProvider extends ClassAndInterfaceProvider {

    public VisibleComponentDataProvider() {
        super(true, false);
    }

    @Override
    protected ArrayList<ITypeDefinition> findTypes(IProject project) {
        IVisibleComponentIndex index = (IVisibleComponentIndex) project
                .getIndex("visibleComponent");
        IClassDefinition[] componentClasses = index.getComponentClasses();
        // The array is copied into a new, presized ArrayList, so callers can remove entries
        // without touching the index's array.
        ArrayList<ITypeDefinition> list = new ArrayList<ITypeDefinition>(componentClasses.length);
        list.addAll(Arrays.asList(componentClasses));
        return list;
    }

}
