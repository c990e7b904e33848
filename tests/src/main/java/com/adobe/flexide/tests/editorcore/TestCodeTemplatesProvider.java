/*
 * Claims exactly one context type, CONTEXT, so CodeTemplatesManager finds it under that id and
 * under no other; compareTo always returns 0, so it ranks equal to every provider.
 */
package com.adobe.flexide.tests.editorcore;

import com.adobe.flexide.editorcore.codetemplates.AbstractCodeTemplatesProvider;
import com.adobe.flexide.editorcore.codetemplates.ICodeTemplatesProvider;

/** A code templates provider contributed by the test bundle's plugin.xml. */
public class TestCodeTemplatesProvider extends AbstractCodeTemplatesProvider {

	static final String CONTEXT = "com.adobe.flexide.tests.context";

	@Override
	public boolean contains(String contextTypeId) {
		return CONTEXT.equals(contextTypeId);
	}

	@Override
	public int compareTo(ICodeTemplatesProvider other) {
		return 0;
	}
}
