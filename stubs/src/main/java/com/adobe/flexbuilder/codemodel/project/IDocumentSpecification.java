package com.adobe.flexbuilder.codemodel.project;

/**
 * Stand-in for the code model's document specification: a document the editors hand to the code model
 * (see CMFactory.getRegistrar()). The plug-ins' Flex documents implement it; the code model only keeps
 * and hands back the documents, so it has no members.
 */
public interface IDocumentSpecification
{
}
