package com.adobe.flexbuilder.codemodel.search;

/**
 * Stand-in for the code model's occurrence found by text (a search with string matches, see
 * SearchFilter): the name written in a string, a comment or markup the code model does not resolve. Its
 * match potential (see IOccurrence.getMatchPotential) tells how likely it is a real reference.
 */
public interface ITextualOccurrence extends IOccurrence
{
}
