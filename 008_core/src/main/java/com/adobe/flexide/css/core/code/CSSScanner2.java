package com.adobe.flexide.css.core.code;

import com.adobe.flexide.editorcore.ColoringAndStylingPreferenceManager;
import com.adobe.flexide.editorcore.color.BasicWhitespaceDetector;
import com.adobe.flexide.editorcore.color.GraphicsManager;
import com.adobe.flexide.editorcore.color.ManagedRuleBasedScanner;

import java.util.ArrayList;
import java.util.Stack;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWhitespaceDetector;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.text.rules.WordRule;

/**
 * Scanner made of a whitespace rule and one stateful CSSRule. The rule tracks block nesting, so
 * the same word can be coloured as a selector, a property or a value.
 */
public class CSSScanner2 extends ManagedRuleBasedScanner {

    /**
     * StatefulRule that handles detecting the following CSS elements:
     *  
     *      * Blocks ({ ... })
     *      * Declarations (color: blue;)
     *      * Selectors and at-rules (@media, @font-face, .foo, h1)
     *
     * The key word here is "stateful". The CSS rule uses a Character Scanner 
     * to look ahead and peek at the immediate context to help determine what
     * kind of token we're looking at.
     */
    static protected class CSSRule implements IRule {
        
        /**
         * Set every field before constructing CSSRule. The AT_* tokens are bound into its word
         * rule in the constructor, while the others are read on each evaluate call.
         */
        public static class TokenConfig {
            public IToken SYMBOL;
            public IToken DECLARATION_PROPERTY;
            public IToken DECLARATION_VALUE;
            public IToken AT_IMPORT;
            public IToken AT_MEDIA;
            public IToken AT_FONT_FACE;
            public IToken AT_NAMESPACE;
            public IToken SELECTOR;
        }
        
        /**
         * Type-safe enum. The private constructor means only the two constants exist, so values
         * are compared with ==.
         */
        static protected class BlockType {
            
            public static final BlockType STYLESHEET = new BlockType("STYLESHEET");
            public static final BlockType DECLARATION = new BlockType("DECLARATION");
                    
            private String name;
            
            private BlockType(String name) { this.name = name; }

            public String toString() { return this.name; }
        }
        
        /**
         * Same pattern as BlockType: only PROPERTY and VALUE exist, and they are compared with ==.
         */
        static protected class DeclarationContext {
            
            private static final DeclarationContext PROPERTY = new DeclarationContext("PROPERTY");
            private static final DeclarationContext VALUE = new DeclarationContext("VALUE");
            
            private String name;
            
            private DeclarationContext(String name) { this.name = name; }

            public String toString() { return this.name; }
            
        }
        
        static protected abstract class CharTerminatedStringReader {

            /**
             * Reads from the given CharacterScanner until it encounters one 
             * of the specified terminal characters or the end of input, then
             * pushes back the terminal character and any white space that
             * directly preceded it.
             * 
             * Use this method for evaluating substrings in a stream to
             * help determine the context of a token without the need 
             * for using stateful rules. In particular, WordRules do
             * not handle spaces very well.
             *  
             * Note that this method reads one extra time from the
             * scanner (to check for the terminal character), so use 
             * the value returned to determine the actual number of 
             * characters read from the stream.
             * 
             * @param scanner
             * @return The number of characters read from scanner.
             */
            public int read(ICharacterScanner scanner) {
                
                // Counts every read, including the final one that returns the terminal character
                // or EOF.
                int charCount = 0;
                
                int trailingWhitespaceCount = 0;
                
                IWhitespaceDetector wsDetector = new BasicWhitespaceDetector();
                
                int c;
                
                do {
                    c = scanner.read();
                    ++charCount;
                    
                    if(wsDetector.isWhitespace((char)c)) {
                        ++trailingWhitespaceCount;
                    } else if(trailingWhitespaceCount > 0 && !isTerminalChar((char)c)) {
                        trailingWhitespaceCount = 0;
                    }
                    
                } while( c != ICharacterScanner.EOF && isTerminalChar((char)c)==false);
            
                // Pushes back the terminal character or EOF so the next evaluate sees it.
                // charCount is not reduced for it, so "color:" returns 6 while only "color" stays
                // consumed.
                scanner.unread();
                
                while(trailingWhitespaceCount > 0) {
                    scanner.unread();
                    --trailingWhitespaceCount;
                    --charCount;
                }
                
                // A result of 1 means only the terminal character or EOF was seen and nothing
                // stays consumed.
                return charCount;
            }
            
            /**
             * Use this method to indicate what characters the reader
             * should recognize as a terminal character.
             * 
             * @param c the character that is currently under test.
             * @return true if the character is a terminal character
             */
            protected abstract boolean isTerminalChar(char c);
            
        }
    
        
        protected class AtRuleDetector implements IWordDetector {
            
            /**
             * Only '@' starts a word, so for any other first character the at-rule returns
             * Token.UNDEFINED and evaluate moves on to the selector reader.
             */
            public boolean isWordStart(char c) { return (c == '@'); }

            public boolean isWordPart(char c) {
                if(Character.isLetter(c) || Character.isDigit(c) || 
                        c == '_' || c == '-' || c == '\\' )  
                {
                    return true;
                } else {
                    return false;
                }
            }
        }
        
        
        protected TokenConfig tokenConfig;        
        
        protected WordRule atRule;
        
        /**
         * The bottom entry is the STYLESHEET pushed in the constructor and at each setRange; '{'
         * pushes and '}' pops. This state lives in the rule and carries across evaluate calls.
         */
        protected Stack<BlockType> blocks = new Stack<BlockType>();
        
        protected DeclarationContext declarationContext;
        
        /**
         * Holds the last at-rule or selector token seen at stylesheet level and decides what the
         * next '{' pushes. While null it maps to DECLARATION.
         */
        protected IToken lastSelectorToken = null;
        
        protected CharTerminatedStringReader declarationPropValReader =
            new CharTerminatedStringReader() {
                        
                @Override
                protected boolean isTerminalChar(char c) {
                    // ':' ends a property and ';' ends a value. '}' ends either one when the last
                    // declaration has no ';'.
                    if(c == ':' || c == ';' || c == '}') {
                        return true;
                    } else {
                        return false;
                    }
                }
            };
            
        protected CharTerminatedStringReader selectorReader = 
            new CharTerminatedStringReader() {
                
                @Override
                protected boolean isTerminalChar(char c) {
                    // '{' ends a selector, and ';' ends an at-rule statement that has no block.
                    if(c == '{' || c == ';') {
                        return true;
                    } else {
                        return false;
                    }
                }
            };
        
        public CSSRule(TokenConfig tokenConfig) {
            
            this.tokenConfig = tokenConfig;
            
            // Starts at top level, so text before any '{' is read as selectors.
            blocks.push(BlockType.STYLESHEET);
            
            atRule = new WordRule( new AtRuleDetector() );
            atRule.addWord("@import", tokenConfig.AT_IMPORT);
            atRule.addWord("@media", tokenConfig.AT_MEDIA);
            atRule.addWord("@font-face", tokenConfig.AT_FONT_FACE);
            atRule.addWord("@namespace", tokenConfig.AT_NAMESPACE);
        }

        public IToken evaluate(ICharacterScanner scanner) {

            char c = (char)scanner.read(); 
            
            // '{' and '}' are handled before the block-type check, so nesting changes at once in
            // either context.
            if(c == '{') {
                
                // Pushes DECLARATION unless the last token was AT_MEDIA, which nests another
                // STYLESHEET level.
                blocks.push(getBlockTypeFor(lastSelectorToken));
                lastSelectorToken = null;
                
                if(getCurrentBlockType()==BlockType.DECLARATION) {
                    declarationContext = DeclarationContext.PROPERTY;
                }
                return tokenConfig.SYMBOL;
                
            } else if(c == '}') {
                
                // A stray '}' at top level pops the bottom STYLESHEET. This guard keeps any
                // further ones from throwing EmptyStackException.
                if(!blocks.isEmpty()) {
                    blocks.pop();
                }
                return tokenConfig.SYMBOL;
                
            } else {
                
                // Puts the character back so each branch below starts reading from it.
                scanner.unread();

                if(getCurrentBlockType()==BlockType.DECLARATION) {

                    c = (char)scanner.read();
                        
                    if(c == ':') {
                        declarationContext = DeclarationContext.VALUE;
                        return tokenConfig.SYMBOL;
                    } else if(c == ';'){ 
                        declarationContext = DeclarationContext.PROPERTY;
                        return tokenConfig.SYMBOL;
                    } else {
                        scanner.unread();
                    }

                    // Property or value is chosen by the context left by the last '{', ':' or ';'.
                    // In "{color:red}", "color" is a property and "red" a value.
                    int charCount = declarationPropValReader.read(scanner);
                    
                    // A count of 1 means only the terminal character or EOF was read, so the rule
                    // falls through to UNDEFINED.
                    if(charCount > 1) {
                        return (declarationContext==DeclarationContext.PROPERTY) ? 
                                tokenConfig.DECLARATION_PROPERTY : tokenConfig.DECLARATION_VALUE; 
                    }

                } else {
                    
                    // Is this an at-rule?
                    IToken token = atRule.evaluate(scanner);
                    // At-rules also set lastSelectorToken, so in "@media {" the '{' pushes a
                    // STYLESHEET block.
                    if(token != Token.UNDEFINED) {
                        lastSelectorToken = token;
                        return token;
                    }
                    
                    int charCount = selectorReader.read(scanner);
                    if(charCount > 1) {
                        if(lastSelectorToken != tokenConfig.AT_MEDIA) {
                            lastSelectorToken = tokenConfig.SELECTOR;
                        }
                        return tokenConfig.SELECTOR;
                    }
                
                }

            }

            // UNDEFINED hands the character back to the enclosing scanner, which falls back to its
            // default token.
            return Token.UNDEFINED;
        }
        
        protected BlockType getCurrentBlockType() {
            // Returns null only after extra '}' characters have emptied the stack. Null is never
            // DECLARATION, so later text is scanned as at stylesheet level.
            return blocks.isEmpty() ? null : blocks.peek(); 
        }
        
        /**
         * Given the selector token, returns the block type that the token
         * introduces.
         * 
         * @param selectorToken
         * @return
         */
        protected BlockType getBlockTypeFor(IToken selectorToken) {
            
            if(selectorToken==tokenConfig.AT_MEDIA) {
                return BlockType.STYLESHEET;
            } else {
                return BlockType.DECLARATION;
            }
        }

        /**
         * Same as above, just based on the selector string.
         * 
         * @param selectorString
         * @return
         */
        protected BlockType getBlockTypeFor(String selectorString) {

            // The match is exact and case-sensitive. A null string throws NullPointerException.
            if(selectorString.equals("@media")) {
                return BlockType.STYLESHEET;
            } else {
                return BlockType.DECLARATION;
            }
        }
        
    }
    
    
    protected CSSRule cssRule;
    
    public CSSScanner2(GraphicsManager graphicsManager) {
        
        super(graphicsManager);

        // The whitespace rule goes first, so a token never begins with whitespace. Inner spaces,
        // as in "h1 p {", stay inside the selector read.
        ArrayList<IRule> rules = new ArrayList<IRule>();

        // Add the white space rules
        rules.add(new WhitespaceRule(new BasicWhitespaceDetector()));

        ColoringAndStylingPreferenceManager manager = ColoringAndStylingPreferenceManager.getManager();
        CSSColoringAndStylingConfiguration colorConfig = (CSSColoringAndStylingConfiguration) manager.getColoringAndStylingConfiguration("CSS"); 

        CSSRule.TokenConfig cssTokenConfig = new CSSRule.TokenConfig();
        cssTokenConfig.SYMBOL = getToken(colorConfig.getTextStyleSpec("Delimiters"));
        cssTokenConfig.DECLARATION_PROPERTY = getToken(colorConfig.getTextStyleSpec("Property Name"));
        cssTokenConfig.DECLARATION_VALUE = getToken(colorConfig.getTextStyleSpec("Property Value"));
        cssTokenConfig.AT_FONT_FACE = getToken(colorConfig.getTextStyleSpec("@font-face"));
        cssTokenConfig.AT_IMPORT = getToken(colorConfig.getTextStyleSpec("@import"));
        cssTokenConfig.AT_MEDIA = getToken(colorConfig.getTextStyleSpec("@media"));
        cssTokenConfig.SELECTOR = getToken(colorConfig.getTextStyleSpec("Selector"));
        cssTokenConfig.AT_NAMESPACE = getToken(colorConfig.getTextStyleSpec("@namespace"));
                
        cssRule = new CSSRule(cssTokenConfig);
        rules.add(cssRule);
        
        setRules(rules.toArray(new IRule[rules.size()]));
    }

    /**
     * Each scan starts at stylesheet level, as the rule's first scan does, not in the nesting the
     * last scan left.
     */
    @Override
    public void setRange(IDocument document, int offset, int length) {
        super.setRange(document, offset, length);
        cssRule.blocks.clear();
        cssRule.blocks.push(CSSRule.BlockType.STYLESHEET);
        cssRule.declarationContext = null;
        cssRule.lastSelectorToken = null;
    }
}
