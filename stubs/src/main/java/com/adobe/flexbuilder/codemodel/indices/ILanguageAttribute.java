package com.adobe.flexbuilder.codemodel.indices;

/**
 * Stand-in for the code model's language attribute of an MXML tag: one the MXML language gives every
 * tag (id, includeIn, excludeFrom, itemCreationPolicy..., on the root tag implements...), not its class.
 */
public interface ILanguageAttribute extends ITagAttribute
{
}
