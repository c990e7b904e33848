/*
 * Reuses the before-first-member locator, but its getOffset reports the end offset of the class's
 * node, so insertion targets the class's end.
 */
package com.adobe.flexide.as.core.document.internal;

import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.projects.ICompilerProject;

public class AfterLastMemberDefinitionLocator extends
		BeforeFirstMemberDefinitionLocator {

	public AfterLastMemberDefinitionLocator(ICompilerProject project, IClassDefinition inClass) {
		super(project, inClass);
	}

	@Override
	public String getDescription() {
		return Messages.getString("AfterLastMemberDefinitionLocator.DESCRIPTION");
	}

	@Override
	protected int getOffset(IClassDefinition inClass) {
		return inClass.getNode().getEnd();
	}
}
