/*
 * Marks the opening brace and the semicolon as terminal characters for the char-terminated reader
 * it extends, holding the rule it was built for.
 */
package com.adobe.flexide.css.core.code;

final class CSSRuleSelectorReader extends CSSScanner2.CSSRule.CharTerminatedStringReader
{
   final CSSScanner2.CSSRule rule;

   CSSRuleSelectorReader( CSSScanner2.CSSRule rule )
   {
      this.rule = rule;
   }

   @Override
   protected boolean isTerminalChar( char ch )
   {
      if( ch == '{' || ch == ';' )
         return true;

      return false;
   }
};
