/*
 * Flex editor with separate code and design views, letting callers ask which view is active and
 * reach the code editor.
 */
package com.adobe.flexide.editorcore.editor;

public interface ICodeAndDesignEditor extends IFlexEditor {

    public boolean isCodeEditorActive();

    public boolean isDesignEditorActive();
    
    public AbstractModelAwareEditor getCodeEditorPart();

    public boolean isDesignModeAvailable();

}
