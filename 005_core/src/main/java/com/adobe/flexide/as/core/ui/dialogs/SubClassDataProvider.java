/*
 * Keeps only the types from the parent provider that are instances of one named type. When the
 * given name is null, the type flash.display.Sprite is used instead.
 */
package com.adobe.flexide.as.core.ui.dialogs;

import com.adobe.flash.compiler.definitions.ITypeDefinition;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flexbuilder.codemodel.project.IProject;

import java.util.ArrayList;
import java.util.List;

public class SubClassDataProvider extends ClassAndInterfaceProvider {

    private String subclassname;

    public SubClassDataProvider (String subclassName) {
        super(true, false);
        if (subclassName != null)
            subclassname = subclassName;
        else
            subclassname = "flash.display.Sprite";
    }

    @Override
    protected List<ITypeDefinition> findTypes(IProject project) {
        List<ITypeDefinition> types = super.findTypes(project);

        // Failing types are gathered first and removed afterwards, since removing inside the
        // for-each loop would throw ConcurrentModificationException.
        ArrayList<ITypeDefinition> removeTypes = new ArrayList<ITypeDefinition>();
        for (ITypeDefinition type : types) {
            // Every type is checked against the compiler project of the project passed in, rather
            // than a project looked up per definition.
            ICompilerProject compilerProject = project.getCompilerProject();
            if (!type.isInstanceOf(subclassname, compilerProject)) {
                removeTypes.add(type);
            }
        }

        if (!removeTypes.isEmpty()) {
            types.removeAll(removeTypes);
        }

        return types;
    }
}
