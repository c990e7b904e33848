/*
 * Contract for the source of definitions shown in the open-type dialog. Callers set the filtering
 * options through the setters, then ask for the definitions of one project.
 */
package com.adobe.flexide.as.core.ui.dialogs;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.ITypeDefinition;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexide.as.core.IASContentProvider;

public interface IOpenTypeDataProvider extends IASContentProvider {

    public IDefinition[] getDefinitions(IProjectSpecification projectSpec);

    public void setIncludeExcludedTypes(boolean includedExcluded);

    public void setShowFinalClasses(boolean showFinalClasses);

    /**
     * Types to exclude can be given either as definitions or as qualified names.
     */
    public void setExcludedTypes(ITypeDefinition[] toExclude);

    public void setExcludedTypes(String[] qualifiedNames);

    public void setOnlyShowRecommended(boolean onlyRecommended);
}
