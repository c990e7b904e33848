package com.adobe.flexide.tests.editorcore;

import org.eclipse.jface.preference.IPreferenceStore;

import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;

/** A plain Flex editor for *.flextest files, standing in for the language editors that later plug-ins bring. */
public class TestFlexEditor extends AbstractFlexEditor {

	@Override
	public IPreferenceStore getEditorPreferenceStore() {
		return getPreferenceStore();
	}
}
