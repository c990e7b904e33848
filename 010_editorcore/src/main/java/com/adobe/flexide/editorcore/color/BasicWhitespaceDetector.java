package com.adobe.flexide.editorcore.color;

import org.eclipse.jface.text.rules.IWhitespaceDetector;

/**
 * Detects the characters Java counts as whitespace, line delimiters included.
 */
public class BasicWhitespaceDetector implements IWhitespaceDetector
{
    public boolean isWhitespace(char c)
    {
        return Character.isWhitespace(c);
    }
}
