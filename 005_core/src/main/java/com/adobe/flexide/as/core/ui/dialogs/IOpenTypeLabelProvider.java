/*
 * Label provider contract for the open-type dialog that also yields filter strings for a type
 * definition or a workspace path, and takes the project specification it labels against.
 */
package com.adobe.flexide.as.core.ui.dialogs;

import com.adobe.flash.compiler.definitions.ITypeDefinition;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;

import org.eclipse.jface.viewers.ILabelProvider;

public interface IOpenTypeLabelProvider extends ILabelProvider {

    public String getFilterString(ITypeDefinition typeDefinition);

    public String getFilterString(String fullWorkspacePath);

    public void setProjectSpecification(IProjectSpecification spec);
}
