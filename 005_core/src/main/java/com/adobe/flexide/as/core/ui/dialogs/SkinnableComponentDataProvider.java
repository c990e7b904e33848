/*
 * Narrows the inherited visible-component list in two passes: failing types are collected first,
 * then removed together, because removing from the list while the for-each loop walks it would
 * throw ConcurrentModificationException.
 */
package com.adobe.flexide.as.core.ui.dialogs;

import com.adobe.flash.compiler.definitions.ITypeDefinition;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.project.IProject;

import java.util.ArrayList;

/**
 * Provides the visible component types to the OpenType dialog, keeping only those that are instances of the Spark
 * SkinnableComponent class.
 */
public class SkinnableComponentDataProvider extends VisibleComponentDataProvider {

    @Override
    protected ArrayList<ITypeDefinition> findTypes(IProject project) {
        // The parent builds a fresh ArrayList on each call, so this list can be changed in place
        // and returned.
        ArrayList<ITypeDefinition> types = super.findTypes(project);

        ArrayList<ITypeDefinition> removeTypes = new ArrayList<ITypeDefinition>();
        for (ITypeDefinition type : types) {
            // Each type is checked against the compiler project found for that definition, not one
            // project for the whole list.
            ICompilerProject compilerProject = CodeModelSupport.findCompilerProjectForDefinition(type);
            if (!type.isInstanceOf("spark.components.supportClasses.SkinnableComponent", compilerProject)) {
                removeTypes.add(type);
            }
        }

        // When every type passes, the parent's list is returned unchanged.
        if (!removeTypes.isEmpty()) {
            types.removeAll(removeTypes);
        }

        return types;
    }

}
