/*
 * Builds a rule-based syntax-coloring scanner for CSS text. The constructor reads text styles from
 * the "CSS" coloring configuration and turns them into tokens. It then installs four rules:
 * whitespace, delimiters, at-keywords and names. It also keeps the text attributes of the four
 * at-keyword tokens, so textAttributeIsKeyword can later tell keyword styling apart from other
 * styling.
 */
package com.adobe.flexide.css.core.code;

import com.adobe.flexide.editorcore.ColoringAndStylingPreferenceManager;
import com.adobe.flexide.editorcore.color.BasicWhitespaceDetector;
import com.adobe.flexide.editorcore.color.GraphicsManager;
import com.adobe.flexide.editorcore.color.ManagedRuleBasedScanner;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.text.rules.WordRule;

public class CSSScanner extends ManagedRuleBasedScanner {
    
    /**
     * Filled from the tokens' data in the constructor; textAttributeIsKeyword compares against
     * these by reference, not with equals.
     */
    private TextAttribute fImportAttribute;
    private TextAttribute fMediaAttribute;
    private TextAttribute fFontFaceAttribute;
    private TextAttribute fNamespaceAttribute;

    
    private class CSSNameDetector implements IWordDetector {

        /* (non-Javadoc)
         * @see org.eclipse.jface.text.rules.IWordDetector#isWordStart(char)
         */
        public boolean isWordStart(char c) {
            // Names must begin with a letter, so a leading digit or '-' never starts a name
            // through this rule.
            return Character.isLetter( c );
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.text.rules.IWordDetector#isWordPart(char)
         */
        public boolean isWordPart(char c) {
            // Since && binds tighter than ||, '-' is accepted on its own; in "font-size2" every
            // character after 'f' counts as a word part.
            if (!Character.isWhitespace(c) && Character.isLetterOrDigit(c) || c == '-') {
                return true;
            }
            else {
                return false;
            }
        }
        
    }

    public CSSScanner(GraphicsManager gm) {
        super(gm);
        
        ColoringAndStylingPreferenceManager manager = ColoringAndStylingPreferenceManager.getManager();
        CSSColoringAndStylingConfiguration config = (CSSColoringAndStylingConfiguration) manager.getColoringAndStylingConfiguration("CSS"); 
        
        IToken symbolTok = getToken(config.getTextStyleSpec("Delimiters"));
        IToken defaultTok = getToken(config.getTextStyleSpec("Default Text"));
        
        IToken importTok = getToken(config.getTextStyleSpec("@import"));
        IToken mediaTok = getToken(config.getTextStyleSpec("@media"));
        IToken fontFaceTok = getToken(config.getTextStyleSpec("@font-face"));
        IToken namespaceTok = getToken(config.getTextStyleSpec("@namespace"));
        
        fImportAttribute = getTextAttributeFromToken(importTok);
        fMediaAttribute = getTextAttributeFromToken(mediaTok);
        fFontFaceAttribute = getTextAttributeFromToken(fontFaceTok);
        fNamespaceAttribute = getTextAttributeFromToken(namespaceTok);
        
        // Text that no rule matches, such as '#' or a digit, gets this token one character at a
        // time.
        setDefaultReturnToken(defaultTok);
        
        // The rules are tried first to last, so delimiters are matched before keywords, and
        // keywords before plain names.
        IRule[] rules = new IRule[4];
        
        // spaces
        rules[0] = new WhitespaceRule( new BasicWhitespaceDetector() );
        
        // Add word rule for symbol tokens.
        WordRule symbolRule = new WordRule(new CSSSymbolDetector(), symbolTok );
        // Because symbolTok is also this rule's default token, any word the detector accepts gets
        // the delimiter style, whether or not it is listed here.
        symbolRule.addWord( ":", symbolTok );
        symbolRule.addWord( ";", symbolTok );
        symbolRule.addWord( ",", symbolTok );
        symbolRule.addWord( "\"", symbolTok );
        symbolRule.addWord( "{", symbolTok );
        symbolRule.addWord( "}", symbolTok );
        symbolRule.addWord( "(", symbolTok );
        symbolRule.addWord( ")", symbolTok );
        rules[1] = symbolRule;
        
        // Add word rule for keywords
        WordRule keyRule = new WordRule( new CSSKeywordDetector() );
        // This rule has no default token, so an '@' word not listed here is not claimed and falls
        // through to the name rule and the default token.
        keyRule.addWord("@import", importTok);
        keyRule.addWord("@media", mediaTok);
        keyRule.addWord("@font-face", fontFaceTok);
        keyRule.addWord("@namespace", namespaceTok);
        rules[2] = keyRule;

        // Names for selectors, properties, etc.
        WordRule nameRule = new WordRule( new CSSNameDetector(), defaultTok );
        
        rules[3] = nameRule;
        
        setRules(rules);
    }

    /**
     * Reads the configuration again on each call, so the result follows the current preferences.
     * The result is null when the token carries no data.
     */
    public TextAttribute getTextAttributeFromName(String name) {
        ColoringAndStylingPreferenceManager manager = ColoringAndStylingPreferenceManager.getManager();
        CSSColoringAndStylingConfiguration config = (CSSColoringAndStylingConfiguration) manager.getColoringAndStylingConfiguration("CSS");
        return getTextAttributeFromToken(getToken(config.getTextStyleSpec(name)));
    }
    
    private TextAttribute getTextAttributeFromToken(IToken token) {
        // A null token, or one without data, yields null, so callers must allow for a null
        // attribute.
        if(token == null || token.getData() == null)
            return null;
        return (TextAttribute)token.getData();
    }

    /**
     * If a keyword style produced no attribute, its field is null, and then a null argument also
     * counts as a keyword.
     */
    public boolean textAttributeIsKeyword(TextAttribute attr) {
        if(attr == fImportAttribute ||
           attr == fMediaAttribute ||
           attr == fFontFaceAttribute ||
           attr == fNamespaceAttribute)
        {
            return true;
        } else {
            return false;
        }
    }
}
