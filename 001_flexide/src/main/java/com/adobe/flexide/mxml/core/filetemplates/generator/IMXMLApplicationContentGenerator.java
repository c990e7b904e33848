package com.adobe.flexide.mxml.core.filetemplates.generator;

/**
 * Generator of a new MXML application file (web or desktop).
 */
public interface IMXMLApplicationContentGenerator extends IMXMLFileContentGenerator
{
}
