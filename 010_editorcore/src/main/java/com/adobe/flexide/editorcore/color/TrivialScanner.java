package com.adobe.flexide.editorcore.color;

/**
 * A scanner without rules: every character it scans gets the token of its spec, so a partition drawn
 * in one style (a comment, a string) is colored as a whole.
 */
public class TrivialScanner extends ManagedRuleBasedScanner
{
    public TrivialScanner(GraphicsManager graphicsManager, TextStyleSpec spec)
    {
        super(graphicsManager);
        setDefaultReturnToken(getToken(spec));
    }
}
