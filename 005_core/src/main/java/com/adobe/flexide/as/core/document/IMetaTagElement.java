package com.adobe.flexide.as.core.document;

/**
 * A metadata tag, such as [Event(name="change")], to be generated into a document.
 */
public interface IMetaTagElement extends IElement
{
}
