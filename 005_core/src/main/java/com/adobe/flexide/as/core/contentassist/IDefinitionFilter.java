/*
 * Single-definition test that CompoundDefinitionFilter chains with other such tests.
 */
package com.adobe.flexide.as.core.contentassist;

import com.adobe.flash.compiler.definitions.IDefinition;

public interface IDefinitionFilter
{
	public boolean accept(IDefinition definition);
}
