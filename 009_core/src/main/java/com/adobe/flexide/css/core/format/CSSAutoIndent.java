/*
 * Works out the indent column for each line from startLine to endLine of a CSS document. It
 * tokenizes the text between two offsets with the CSS scanner and walks the tokens in order.
 * Meanwhile it keeps a stack of selector, open-brace and property-name items, whose columns give
 * the indent of the lines nested under them. Only the first token on a line decides that line's
 * column, which emitToColumn records in a map keyed by line. Lines outside the requested range get
 * no entry; instead they reset the stack top's contents column from their real indentation, so
 * later lines follow the existing layout.
 */
package com.adobe.flexide.css.core.format;

import com.adobe.flexbuilder.codemodel.css.ICSSToken;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.format.BaseAutoIndent;

import java.util.HashMap;
import java.util.Stack;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;

public class CSSAutoIndent extends BaseAutoIndent
{
   
   /**
    * Indents the lines against the whole document: it scans from offset 0 to the document length,
    * with base column 0 for top-level lines.
    */
   public HashMap<Integer, ReindentInfo> buildIndentInfo( IFlexDocument doc,
                                                           int startLine, int endLine ) throws BadLocationException
   {
      return buildIndentInfo( doc, startLine, endLine, 0, doc.getLength(), 0 );
   }
   
   /**
    * Line numbers are zero-based and the range is inclusive; baseColumn is used for lines outside
    * any block. Only lines in the range get map entries, but lines before it that fall inside the
    * scanned text still shape the stack.
    */
   public HashMap<Integer, ReindentInfo> buildIndentInfo( IFlexDocument doc, 
                  int startLine, int endLine, int startBoundary, int endBoundary,
                  int baseColumn )
      throws BadLocationException
   {
      if (fDoDebug)
      {
         Debug();
         Debug("****** enter CSSAutoIndent.buildIndentInfo ******");
         Debug();
      }
      
      int indentSize = FlexProjectCore.getDefault().getEffectiveIndentSize();
      
      // Trims endBoundary to the end of endLine so no tokens after the last requested line are
      // scanned; with endBoundary 500 and endLine ending at offset 120, the scan stops at 120.
      int endOfEndLine = getOffsetForEndOfLine( doc, doc.getLineOffset( endLine ) );
      endBoundary = endOfEndLine < endBoundary ? endOfEndLine : endBoundary;
      int startLineShift = startBoundary == 0 ? 0 : doc.getLineOfOffset( startBoundary);
      
      final String str = doc.get( startBoundary, endBoundary - startBoundary );
      
      com.adobe.flexbuilder.codemodel.css.ICSSToken[] tokens
         = com.adobe.flexbuilder.codemodel.scanner.ScannerFactory.getCSSScanner().getTokens( str );
      
      if (fDoDebug)	   Debug("------- starting --------");
      if (fDoDebug)	   Debug("------- startLine = " + (startLine+1) + ", endLine = " + (endLine+1));
      if (fDoDebug)      Debug("");
      
      // update the map...
      HashMap<Integer, ReindentInfo> emitInfo = new HashMap<Integer, ReindentInfo>();

      Stack<IndentStackItem> indentStack = new Stack<IndentStackItem>();

      // curLine holds the last document line already handled; starting one line before the first
      // scanned line makes the first token count as a new line.
      int curLine = startLineShift - 1;
      for( int tokenIndex = 0; tokenIndex < tokens.length; tokenIndex++)
      {
         if (fDoDebug) Debug( "====> ", tokens[tokenIndex], indentStack );
         
         final com.adobe.flexbuilder.codemodel.css.ICSSToken curToken = tokens[tokenIndex];
         final ICSSToken.CSSTokenKind tokenKind = curToken.getTokenKind();
         
         final int tokenLine = curToken.getLine() + startLineShift;
         // Worked out from the document offset of the token end, so a block comment covering
         // several lines gives a later end line than start line.
         int tokenEndLine = doc.getLineOfOffset( startBoundary + curToken.getEnd() );

         int parentColumn = indentStack.empty() ? 0 : indentStack.peek().column;
         // With an empty stack, nested content defaults to column 0 for the parent and indentSize
         // for the contents.
         int contentsColumn = indentStack.empty() ? indentSize : indentStack.peek().contentsColumn;
         if (tokenLine != curLine)
         {
            if (fDoDebug) Debug();
            if (fDoDebug) Debug( "==== new line: " + (tokenLine+1) + " ====  parentColumn =" + parentColumn + ", contentsColumn =" + contentsColumn );
            
            // Lines with no token starting on them, such as blank lines, take the current contents
            // column, or baseColumn at top level.
            if (tokenLine > curLine + 1)
            {
               for( int i = curLine + 1; i < tokenLine; i++ )
                  if ((i >= startLine) && (i <= endLine))
                  {
                     int col = indentStack.empty() ? baseColumn : contentsColumn;
                     emitToColumn(emitInfo, doc, i, col, "emit (skipped)" );
                  }
            }
            // indentToCol stays -1 unless a specific column is chosen below.
            int indentToCol = -1;
            // When false, the line is placed at the parent column instead of the contents column.
            boolean indentEntireLine = true;
            // Only block comments get this handling; any other COMMENT token falls through to the
            // brace rules below.
            if (tokenKind == com.adobe.flexbuilder.codemodel.css.ICSSToken.CSSTokenKind.COMMENT && curToken.getText().startsWith( "/*" ))
            {
               if (fDoDebug) Debug( "--- CSS comment --- start line = " + (tokenLine+1) +
                                      ", end line = " + (tokenEndLine+1) );
               
               int commentCol = indentStack.isEmpty() ? baseColumn : contentsColumn;
               indentToCol = commentCol;
		         if (fDoDebug) Debug( "css comment: start commentCol = " + commentCol );
               for( int i = tokenLine; i <= tokenEndLine; i++ )
               {
		            IRegion lineInfo = doc.getLineInformation( i );
		            int lineStart = lineInfo.getOffset();
		            int len = lineInfo.getLength();
		            String str2 = doc.get( lineStart, len );
                  boolean shift1 = str2.trim().startsWith( "*" );
		            if (fDoDebug) Debug("asdoc: line " + (i+1) + ", shift1 = " + shift1);
		            if ((i >= startLine) && (i <= endLine))
                  {
                     int col = commentCol + (shift1 ? 1 : 0);
                     emitToColumn( emitInfo, doc, i, col, null );
                  }
                  else
                  {
                     if (shift1)
                     {
                        commentCol = doc.getStartColumnForLine( i ) - 1;
                        commentCol = commentCol < 0 ? 0 : commentCol;
                     }
                     else
                     {
                        commentCol = doc.getStartColumnForLine( i );
                        if (fDoDebug) Debug( "css comment: at line " + (i+1) + " adjusting commentCol to " + commentCol );
                     }
                  }
               }
            }
            else
            {
               if (indentStack.isEmpty())
               {
                  indentToCol = baseColumn;
               }
               else if (tokenKind == ICSSToken.CSSTokenKind.OPEN_BRACE && 
                        (! indentStack.isEmpty()))
               {
                  // An open brace on its own line after a selector sits at the selector's column
                  // rather than being indented.
                  if (indentStack.peek().kind == IndentStackKind.SELECTOR)
                  {
                     if (fDoDebug) Debug( "blockopen with peek = " + indentStack.peek() + ", shiftRight = false" );
                     indentEntireLine = false;
                  }
               }
               else if (tokenKind == ICSSToken.CSSTokenKind.CLOSE_BRACE)
               {
                  // A closing brace lines up with the selector just below the matching open brace
                  // on the stack, else with the open brace itself; with no open brace on the
                  // stack, indentToCol stays -1 and the contents column is used.
                  int curlyOpen = findPrecedingCurlyOpen( indentStack );
                  if (curlyOpen > -1)
                  {
                     if ((curlyOpen > 0) &&
                        (indentStack.get(curlyOpen-1).kind == IndentStackKind.SELECTOR))
                        indentToCol = indentStack.get(curlyOpen-1).column;
                     else
                        indentToCol = indentStack.get(curlyOpen).column;
                  }
               }
            }
            if ((tokenLine >= startLine) && (tokenLine <= endLine))
            {
               int col = 0;
               if (indentToCol >= 0)
                  col = indentToCol;
               else
                  col = indentEntireLine ? contentsColumn : parentColumn;
               emitToColumn(emitInfo, doc, tokenLine, col, null );
            }
            else if ((! indentStack.empty()) && indentEntireLine)
            {
               final int effectiveContentColumn = doc.getStartColumnForLine( tokenLine );
               IndentStackItem top = indentStack.pop();
               if (fDoDebug) Debug("@@@ changing stack top " + top + " contentsColumn to " + effectiveContentColumn );
               top.contentsColumn = effectiveContentColumn;
               indentStack.push(top);
            }
            // Set to the token's last line, so the rest of a multi-line comment is not later
            // filled in as skipped lines.
            curLine = tokenEndLine;
         }
         
         // this is the column that the token *really* appears in, not the logical 
         // column it should appear in (which will be in contentColumn or parentColumn).
         int adjustedCol = getAdjustedColumnForLine(doc, emitInfo, curLine );

         // --- process this token for its brace nature
         if (tokenKind == ICSSToken.CSSTokenKind.SELECTOR)
         {
            // A selector is pushed only over an open-brace or name item; at top level, or right
            // after another selector such as the second part of "a, b", nothing is pushed.
            if ((! indentStack.isEmpty()) && (indentStack.peek().kind != IndentStackKind.SELECTOR))
            {
               if (fDoDebug) Debug( "push SELECTOR" );
               indentStack.push( new IndentStackItem( IndentStackKind.SELECTOR, curToken, adjustedCol ) );
            }
            else
               if (fDoDebug) Debug( "already in a selector, not pushign this one" );
         }
         else if (tokenKind == ICSSToken.CSSTokenKind.NAME)
         {
            // A property name is pushed only directly inside a brace; the semicolon that ends the
            // declaration pops it.
            if ((! indentStack.isEmpty()) && (indentStack.peek().kind == IndentStackKind.CURLY_OPEN))
            {
               if (fDoDebug) Debug( "push NAME" );
               indentStack.push( new IndentStackItem( IndentStackKind.NAME, curToken, adjustedCol ) );
            }
         }
         else if( tokenKind == com.adobe.flexbuilder.codemodel.css.ICSSToken.CSSTokenKind.OPEN_BRACE )
         {
            if (fDoDebug) Debug( "push OPEN_BRACE" );
            
            // if indentStack is empty, or the top of the stack is not a selector,
            // then just add a vanilla OPEN_BRACE item.  if the top of the stack is
            // a selector, the OPEN_BRACE item reuses the selector's contents column.
            if ((! indentStack.empty() ) && (indentStack.peek().kind == IndentStackKind.SELECTOR))
               indentStack.push( new IndentStackItem( IndentStackKind.CURLY_OPEN, curToken, adjustedCol, indentStack.peek().contentsColumn ) );
            else
               indentStack.push( new IndentStackItem( IndentStackKind.CURLY_OPEN, curToken, adjustedCol ) );
         }
         else if( tokenKind == com.adobe.flexbuilder.codemodel.css.ICSSToken.CSSTokenKind.SEMICOLON )
         {
            if ((! indentStack.empty()) && (indentStack.peek().kind == IndentStackKind.NAME))
            {
               if (fDoDebug) Debug("SEMICOLON, pop" + indentStack.peek());
               indentStack.pop();
            }
         }
         else if( tokenKind == com.adobe.flexbuilder.codemodel.css.ICSSToken.CSSTokenKind.CLOSE_BRACE )
         {
            // Pops every item down to and including the nearest open brace, so names left open by
            // a missing semicolon go too; a stray '}' with no open brace on the stack leaves it
            // unchanged.
            if ((! indentStack.empty()) && curlyBraceDepth( indentStack ) > 0 )
            {
               IndentStackItem pop;
               do
               {
                  if (indentStack.isEmpty())
                     break;
                  pop = indentStack.pop();
                  if (fDoDebug) Debug("popping to open curly: pop " + pop);
               }
               while (pop.kind != IndentStackKind.CURLY_OPEN);
            }
            // The selector that owned the block is closed along with it.
            if ((! indentStack.empty()) && (indentStack.peek().kind == IndentStackKind.SELECTOR))
            {
               if (fDoDebug) Debug( "after closing brace -- pop " + indentStack.peek());
               indentStack.pop();
            }
         }
      }

      if (fDoDebug) Debug("******** end of tokens ", null, indentStack );
      
      // -------- make sure we get all required lines -----------
      // we might still have some outstanding lines to process
      if (curLine < endLine)
      {
         for( int i = curLine + 1; i <= endLine; i++ )
         {
            if ((i >= startLine) && (i <= endLine))
            {
               int col = indentStack.isEmpty() ? baseColumn : indentStack.peek().contentsColumn;
               emitToColumn(emitInfo, doc, i, col, "emit (post)" );
            }
         }
      }
      
      if (fDoDebug)
      {
         Debug();
         Debug("****** exit CSSAutoIndent.buildIndentInfo ******");
         Debug();
      }
      
      return emitInfo;
   }
   
   /**
    * Scans from the top of the stack down and returns the index of the first CURLY_OPEN item, or
    * -1 if there is none.
    */
   private int findPrecedingCurlyOpen( Stack<IndentStackItem> indentStack )
   {
      for( int i = indentStack.size() - 1; i >= 0; i-- )
      {
         IndentStackItem item = indentStack.get( i );
         switch (item.kind)
         {
            case CURLY_OPEN:
               return i;
         }
      }
      return -1;
   }
   
   /**
    * Counts the CURLY_OPEN items on the stack; the caller only checks that at least one is there.
    */
   private int curlyBraceDepth( Stack<IndentStackItem> indentStack )
   {
      int ct = 0;
      for( int i = 0; i < indentStack.size(); i++ )
         if (indentStack.get(i).kind == IndentStackKind.CURLY_OPEN)
            ct++;
      return ct;
   }
   
   /**
    * Prints the message, then the token's kind, text and offsets when a token is given, then every
    * stack item from bottom to top.
    */
   private void Debug( String msg, com.adobe.flexbuilder.codemodel.css.ICSSToken curToken, Stack<IndentStackItem> tokenStack )
   {
      if (! fDoDebug) return;
      
      final StringBuilder sb = new StringBuilder( msg );
      if (curToken != null)
         sb.append( curToken.getTokenKind() + " " + '"' + curToken.getText() + '"' + " " +
                    "(" + curToken.getStart() + "," + curToken.getEnd() + ") | " );
      
      for( IndentStackItem item : tokenStack )
      {
         sb.append( item.toString() );
         sb.append( " " );
      }

      fConsoleStream.println( sb.toString() );
   }

   private enum IndentStackKind
   {
      SELECTOR,
      CURLY_OPEN,
      NAME
   }

   /**
    * column is where the token's line starts after any re-indent; contentsColumn is where lines
    * nested under this item are placed.
    */
   private class IndentStackItem
   {
      IndentStackKind kind;
      com.adobe.flexbuilder.codemodel.css.ICSSToken token;
      int column;
      int contentsColumn;
      
      /**
       * By default nested lines go one indent step right of the item, so an item at column 4 with
       * indent size 4 gets contents column 8.
       */
      IndentStackItem( IndentStackKind kind, com.adobe.flexbuilder.codemodel.css.ICSSToken token, int column )
      {
         this( kind, token, column, column + FlexProjectCore.getDefault().getEffectiveIndentSize() );
      }
      
      IndentStackItem( IndentStackKind kind, com.adobe.flexbuilder.codemodel.css.ICSSToken token, int column, int contentsColumn )
      {
         this.kind = kind;
         this.token = token;
         this.column = column;
         this.contentsColumn = contentsColumn;
      }
      
      public String toString()
      {
         // The line shown is one-based, matching the other debug messages.
         return "[" + kind + "|" + (token.getLine() + 1) + "," + column + "/" + contentsColumn + "|\"" + token.getText() + "\"" + "]";
      }
   }
}
