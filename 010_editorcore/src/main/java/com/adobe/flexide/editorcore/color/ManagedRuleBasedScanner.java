package com.adobe.flexide.editorcore.color;

import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;

/**
 * A rule based scanner whose tokens carry the text attributes of TextStyleSpecs, made by the
 * GraphicsManager it is given.
 */
public class ManagedRuleBasedScanner extends RuleBasedScanner
{
    protected GraphicsManager fGraphicsManager;

    public ManagedRuleBasedScanner(GraphicsManager graphicsManager)
    {
        fGraphicsManager = graphicsManager;
    }

    /**
     * @return a token whose data is the text attribute of the spec; for a null spec (a style the
     *         configuration does not have), a token without data.
     */
    protected IToken getToken(TextStyleSpec spec)
    {
        if (spec == null)
        {
            return new Token(null);
        }
        return new Token(fGraphicsManager.getTextAttribute(spec));
    }
}
