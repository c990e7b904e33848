package com.adobe.flexide.mxml.core;

import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flash.compiler.tree.as.ICommonClassNode;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulComponentInstance;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.IFunctionElement;
import com.adobe.flexide.as.core.document.IFunctionTemplateElement;
import com.adobe.flexide.as.core.document.internal.FunctionTemplateElement;
import com.adobe.flexide.as.core.document.internal.MetaTagElement;
import com.adobe.flexide.as.core.lookup.ASDefinition;
import com.adobe.flexide.as.core.lookup.LookupManager;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.IFlexEditor;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateVariable;

public class EventHandlerUtility
{
    /**
     * The placeholders are filled by getHandlerName and are named after the componentId and
     * eventName constants.
     */
    public static final String FORMAT_STRING = "{componentId}_{eventName}Handler"; //$NON-NLS-1$
    public static final String componentId = "componentId"; //$NON-NLS-1$
    public static final String eventName = "eventName"; //$NON-NLS-1$
    /**
     * Both patterns are anchored at each end, so find() has to match the whole trimmed string;
     * group 1 is the identifier.
     */
    public static Pattern methodNameWithEvent = Pattern
            .compile("(^[a-zA-Z$_][a-zA-Z0-9$_]*)(\\s*\\(\\s*event\\s*\\)$)"); //$NON-NLS-1$
    public static Pattern methodName = Pattern.compile("(^[a-zA-Z$_][a-zA-Z0-9$_]*)$"); //$NON-NLS-1$

    /**
     * Insert event handler. The handler will be inserted into the current 
     * active document. If the <code>methodName</code> already exists, the 
     * document will <code>reveal</code> the method.
     * 
     * @param offset  the position of where the event handler function will be inserted inside the Flex file
     * @param methodName   the name of the event handler function
     * @param eventName    the event type used for the event parameter of the function
     * @param showCodeView  whether show code view after insertion
     * @param exitCursorPoint	Where to place the cursor when we exit linked mode
     * @return   an <code>IRegion</code> specifying the inserted method
     */
    public static IRegion insertEventHandler(final ITextViewer viewer, final int offset, final String methodName,
            String eventName, boolean showCodeView,
            int exitCursorPoint) {
        // Delegates with the localized default comment and a null body.
        final String COMMENT = com.adobe.flexide.mxml.core.editor.contentassist.Messages.getString("MXMLCompletionProposal.DefaultCommentForEventHandler"); //$NON-NLS-1$

        return insertEventHandler(viewer, offset, methodName, eventName, COMMENT, null, showCodeView,
                exitCursorPoint);
    }
    
    /**
     * Insert event handler. The handler will be inserted into the document
     * specified. If the <code>methodName</code> already exists, the 
     * document will <code>reveal</code> the method.
     * 
     * @param document		the document where the event handler will be inserted 
     * @param offset  the position of where the event handler function will be inserted inside the Flex file
     * @param methodName   the name of the event handler function
     * @param eventName    the event type used for the event parameter of the function
     * @param showCodeView  whether show code view after insertion
     * @param exitCursorPoint	Where to place the cursor when we exit linked mode
     * @return   an <code>IRegion</code> specifying the inserted method
     */
    public static IRegion insertEventHandler(final ITextViewer viewer, final MXMLDocument document, final int offset,
            final String methodName, String eventName, boolean showCodeView,
            int exitCursorPoint) {
        // Same as the overload above, but inserts into the given document instead of the active
        // one.
        final String COMMENT = com.adobe.flexide.mxml.core.editor.contentassist.Messages.getString("MXMLCompletionProposal.DefaultCommentForEventHandler"); //$NON-NLS-1$

        return generateHandler(viewer, document, offset, methodName, eventName, COMMENT, null, showCodeView,
                exitCursorPoint);
    }

    /**
     * Insert event handler.  The handler will be inserted into the current 
     * active document. If the <code>methodName</code> already exists, the 
     * document will <code>reveal</code> the method.
     * 
     * @param offset  the position of where the event handler function will be inserted inside the Flex file
     * @param methodName   the name of the event handler function
     * @param eventName    the event type used for the event parameter of the function
     * @param comment      comment text to be inserted above the function declaration
     * @param body         source text to be inserted inside the function declaration
     * @param showCodeView Whether show code view after insertion
     * @param exitCursorPoint	Where to place the cursor when we exit linked mode
     * @return an <code>IRegion</code> specifying the inserted method
     */
    public static IRegion insertEventHandler(final ITextViewer viewer, final int offset, final String methodName,
            String eventName, String comment, String body,
            boolean showCodeView, int exitCursorPoint) {
        // Returns null when the active document is not an MXMLDocument, and also when the handler
        // already exists.
        IFlexDocument doc = (IFlexDocument)EditorUtility.getActiveDocument();
        IRegion region = null;
        if (doc instanceof MXMLDocument) {
            region = generateHandler(viewer, (MXMLDocument)doc, offset, methodName, eventName, comment, body, 
                    showCodeView, exitCursorPoint);
        }
        return region;
    }

    /**
     * Insert event handler. The handler will be inserted into the current active document.
     * 
     * @param offset
     *            the position of where the event handler function will be inserted inside the Flex file
     * @param methodName
     *            the name of the event handler function
     * @param eventName
     *            the event type used for the event parameter of the function
     * @param comment
     *            comment text to be inserted above the function declaration
     * @param body
     *            source text to be inserted inside the function declaration
     * @param doLookup
     *            If <code>true</code>, the inserted method is selected and revealed, or the existing
     *            method is revealed if nothing was inserted
     * @param showCodeView
     *            whether to show CodeView after inserting the event handler
     * @param metaTagElements
     *            the MetaTags that should be added to the event handler
     * @return an <code>IRegion</code> specifying the inserted method
     */
    public static IRegion insertEventHandler(final int offset, final String methodName, String eventName,
            String comment, String body,
            boolean doLookup,
            boolean showCodeView, MetaTagElement[] metaTagElements) {
        // Returns null when the active document is not an MXMLDocument.
        IFlexDocument doc = (IFlexDocument)EditorUtility.getActiveDocument();
        IRegion region = null;
        if (doc instanceof MXMLDocument) {
            region = generateHandler((MXMLDocument)doc, offset, methodName, eventName, comment, body, doLookup,
                    showCodeView, metaTagElements);
        }
        return region;
    }
    
    /**
     * Inserts a method element in the MXML document at the specified offset.  
     * @return An IRegion containing the new text that represents the inserted method.
     */
    private static IRegion generateHandler(final MXMLDocument document, final int offset, final String methodName,
            final String eventName, final String comment,
            final String body,
            final boolean doLookup,
            final boolean showCodeView, final MetaTagElement[] metaTagElements) {
        // Unlike the template variant, this path does not check whether methodName already exists;
        // it always inserts. The comment is later used as the text to select.
        IRegion region = null;
        DocumentRewriteSession session = ((IDocumentExtension4)document).getActiveRewriteSession();
        boolean bStartedSession = true;

        // bStartedSession is false only when the session is opened here, and only then is it
        // stopped in the finally block, even on failure.
        if (session == null) {
            session = ((IDocumentExtension4)document).startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
            bStartedSession = false;
        }
        try {
            IFunctionElement function = ((IASModel)document).createFunctionElement();
            function.setNamespace("protected"); //$NON-NLS-1$
            function.setName(methodName);
            function.addParameter("event", eventName); //$NON-NLS-1$
            function.setReturnType("void"); //$NON-NLS-1$
            function.setMetaTagElements(metaTagElements);

            // An empty comment or body is treated like null and not set on the element.
            if (comment != null) {
                if (comment.length() > 0) {
                    function.setComment(comment);
                }
            }

            if (body != null) {
                if (body.length() > 0) {
                    function.setBody(body);
                }
            }

            region = document.insertFunction(function, offset);

            // Import organizing runs inside the same rewrite session as the insertion.
            if (ASCorePlugin.getDefault().getPreferenceStore().getBoolean("keepImports")) { //$NON-NLS-1$
                document.organizeImports(false);
            }
        } finally {
            if (bStartedSession == false) {
                ((IDocumentExtension4)document).stopRewriteSession(session);
            }
        }

        // Selection happens after the session is closed. A BadLocationException only skips the
        // selection, and the inserted region is still returned.
        if (doLookup) {
            try {
                selectAndRevealMethod(region, offset, document, methodName, comment, showCodeView);
            } catch (BadLocationException e) {
                // nothing to do here
            }
        }
        
        return region;
    }
    
    /**
     * Inserts a method element in the MXML document at the specified offset. 
     * @return An IRegion containing the new text that represents the inserted method.
     */
    private static IRegion generateHandler(ITextViewer viewer, final MXMLDocument document, final int offset, final String methodName,
            final String eventName, final String comment,
            final String body,
            final boolean showCodeView, int exitCursorPoint) {
        IRegion region = null;
        boolean exists = false;
        // This code model query runs under the shared CMFactory lock, like the other code model
        // accesses in this class.
        synchronized (CMFactory.getLockObject()) {
            exists = document.definitionExists(methodName, offset);
        }

        // When methodName is already defined it is only revealed; nothing is inserted and null is
        // returned.
        if (!exists) {
            // An active rewrite session is reused. bStartedSession ends up false only when this
            // method opened the session, and the finally block stops only that one, so a caller's
            // session stays open even if insertion throws.
            DocumentRewriteSession session = ((IDocumentExtension4)document).getActiveRewriteSession();
            boolean bStartedSession = true;

            if (session == null) {
                session = ((IDocumentExtension4)document).startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
                bStartedSession = false;
            }
            try {
                IFunctionTemplateElement function = ((IASModel)document).createFunctionTemplateElement(
                        "com.adobe.flexide.as.core.codetemplates.generated.event_handler"); //$NON-NLS-1$

                function.setNamespace("protected"); //$NON-NLS-1$
                function.setName(methodName);
                function.addParameter("event", eventName); //$NON-NLS-1$
                function.setReturnType("void"); //$NON-NLS-1$

                //Add a position for the methodName
                int newOffset = adjustOffset(document, offset);
                Position methodNamePosition = new Position(newOffset, methodName.length());
                function.addPosition("method_name", methodNamePosition); //$NON-NLS-1$
                //Now look for event type
                int eventTypeOffset = findEventOffset(document, newOffset, methodName.length());
                // The length is that of the literal parameter name "event" (5), the same name
                // given to addParameter.
                Position eventPosition = new Position(eventTypeOffset, "event".length()); //$NON-NLS-1$
                function.addPosition("event", eventPosition); //$NON-NLS-1$

                if (body != null) {
                    if (body.length() > 0) {
                        function.setBody(body);
                    }
                }

                region = document.insertFunctionTemplate(function, offset, viewer, false, showCodeView, exitCursorPoint);

            } finally {
                if (bStartedSession == false) {
                    ((IDocumentExtension4)document).stopRewriteSession(session);
                }
            }
        } else {
            revealMethod(offset, document, methodName);
        }

        return region;
    }
    
    /**
     * Returns the start of the identifier that ends at offset, walking left while characters are
     * identifier parts. For x="abc with offset 6 the result is 3. An identifier reaching the
     * document start gives 0, and a bad location returns the offset reached.
     */
    public static int adjustOffset(IDocument doc, int offset) {
        int currOffset = offset;
        try {

            // Start at offset and walk backwards, checking to see if each
            // character is a valid identifier character. If we fail, then
            // the current position is where we want to compute the default
            // id.
            while (currOffset > 0) {
                char currChar = doc.getChar(currOffset - 1);
                if (!CMFactory.getASIdentifierAnalyzer().isValidIdentifierPart(currChar)) {
                    return currOffset;
                }
                currOffset--;
            }
            return currOffset;
        } catch (BadLocationException e) {
            return currOffset;
        }
    }
    
    /**
     * Returns the offset where the event argument would begin after a method name that starts at
     * offset. It skips spaces, the name, spaces, an optional '(' and spaces again. A
     * BadLocationException returns the position reached so far.
     */
    public static int findEventOffset(IDocument doc, int offset, int methodLength) {
        int currOffset = offset;
        try {
            int len = doc.getLength();
            // Only the space character is skipped, not tabs or line breaks, and each read is
            // bounded by the document length.
            while ((currOffset < len) && doc.getChar(currOffset) == ' ') {
                currOffset++;
            }
            // For "  foo ( event" at offset 0 with methodLength 3, the leading spaces end at 2 and
            // the name ends at 5. The space and '(' take it to 7, and one more space leaves 8,
            // where "event" starts.
            currOffset += methodLength; //Now we should be at the end of methodName
            while ((currOffset < len) && doc.getChar(currOffset) == ' ') {
                currOffset++;
            }
            if ((currOffset < len) && doc.getChar(currOffset) == '(') {
                currOffset++; //Now we should be right before the event name if any
            }
            while ((currOffset < len) && doc.getChar(currOffset) == ' ') {
                currOffset++;
            }

            return currOffset;
        } catch (BadLocationException e) {
            return currOffset;
        }
    }
    
    /**
     * Selects the specified text of the specified method, or reveals the
     * existing method if no region is given.
     *
     * @param region       The region of the inserted method, or <code>null</code>.
     * @param offset       The offset used to find an existing method.
     * @param document     The document containing the text we'll attempt to find.
     * @param methodName   The name of the method.
     * @param textToSelect The text to search for in the method.  
     * @param showCodeView Whether to show code view.
     */
    public static void selectAndRevealMethod(IRegion region, final int offset, final IASModel document, final String methodName, String textToSelect, 
            boolean showCodeView) throws BadLocationException {
        
        // With no region the existing method is revealed instead, and nothing is selected, since
        // the selection below needs a region.
        if (region == null) {
            EventHandlerUtility.revealMethod(offset, document, methodName);
        }
        
        IFlexEditor txt = EditorUtility.getActiveEditor();
        if ((txt != null) && (region != null)) {
            // pos is the index of textToSelect within the method text, made absolute by adding the
            // region offset.
            String mtn = document.get(region.getOffset(), region.getLength());
            int pos = mtn.indexOf(textToSelect);

            synchronized (CMFactory.getLockObject()) {
                txt.selectAndRevealInCodeView(region.getOffset() + pos, textToSelect.length(), showCodeView);
            }
        }
    }

    private static void revealMethod(final int offset, final IASModel document, final String methodName) 
    {
        // If the method already exists. Just find it and open up the document at that
        // definition
        ASDefinition def = null;

        synchronized (CMFactory.getLockObject()) {
            // Finds the class enclosing offset and looks up methodName among its immediate members
            // at every access level, private included.
            ASOffsetInformation offsetInformation = new ASOffsetInformation(offset, document.getBaseFileNode());
            IASNode offsetToken = offsetInformation.getContainingNode();

            ICompilerProject cmProject = CMFactory.getManager().getProjectForDocument(document).getCompilerProject();
            IASNode classToken = offsetToken.getAncestorOfType(ICommonClassNode.class);
            if (classToken instanceof ICommonClassNode) {

                ICommonClassNode containingClass = (ICommonClassNode)classToken;
                IClassDefinition classDefinition = containingClass.getDefinition();
                ASDefinitionFilter asDefinitionFilter = new ASDefinitionFilter(ASDefinitionFilter.ClassificationValue.ALL,
                        ASDefinitionFilter.SearchScopeValue.IMMEDIATE_MEMBERS, ASDefinitionFilter.AccessValue.PRIVATE,
                        classDefinition);

                IDefinition definition = MemberedDefinitionUtils.getMemberByName(classDefinition, cmProject,
                        methodName, asDefinitionFilter);

                if (definition != null) {
                    def = new ASDefinition(definition, cmProject);
                }
            }
        }

        // The editor is opened after the lock is released. With no enclosing class or no matching
        // member, nothing happens.
        if (def != null) {
            LookupManager.openDefinitionInEditor(def);
        }
    }


    /**
     * Returns the identifier from either "name(event)" or a bare identifier, otherwise "". Spaces
     * are allowed around the parentheses. " onClick ( event ) " gives "onClick", while
     * "onClick(e)" gives "". The argument must not be null.
     */
    public static String isFunction(String fullFunctionName) {
        String retVal = ""; //$NON-NLS-1$
        fullFunctionName = fullFunctionName.trim();
        
        Matcher matcher = methodNameWithEvent.matcher(fullFunctionName);
        
        if (matcher.find()) {
             retVal = matcher.group(1);
             return retVal;
        }
        
        matcher = methodName.matcher(fullFunctionName);
        
        if (matcher.find()) {
            retVal = matcher.group(1);
            return retVal;
        }

        return retVal;
    }

    /**
     * Returns the handler name based on the component id and the event name.
     * 
     * @param componentName
     * @param evName
     * @return
     */
    public static String getHandlerName(String componentName, String evName) {
        String retVal = FORMAT_STRING;
        // String.replace swaps every literal occurrence, so ("button1", "click") gives
        // "button1_clickHandler". A null argument throws.
        retVal = retVal.replace("{" + componentId + "}", componentName); //$NON-NLS-1$ //$NON-NLS-2$
        retVal = retVal.replace("{" + eventName + "}", evName); //$NON-NLS-1$ //$NON-NLS-2$

        return retVal;
    }

    /**
     * This returns a function signature for use in menus and lists.
     * 
     * @param cmpName
     * @param evName
     * @return functionSignature for use in menus, dialogs, etc
     */
    public static String getHandlerSignature(String cmpName, String evName) {
        String handlerName = getHandlerName(cmpName, evName);
        return getHandlerSignature(handlerName);
    }

    /**
     * Returns the handler signature for a given handler name.
     * 
     * @param handlerName
     * @return
     */
    public static String getHandlerSignature(String handlerName) {
        // "button1_clickHandler" becomes "button1_clickHandler(event)", which isFunction maps back
        // to the name.
        return handlerName + "(event)"; //$NON-NLS-1$
    }

    /**
     * Returns the handler signature based on the component id, the component name, and the event name.
     * 
     * @param id
     * @param name
     * @param evName
     * @return
     */
    public static String getHandlerSignature(String id, String name, String evName) {
        return getHandlerSignature(getHandlerName(id, name, evName));
    }

    /**
     * Returns the handler name based on the component id, the component name, and the event name.
     * 
     * @param id
     * @param name
     * @param evName
     * @return
     */
    public static String getHandlerName(String id, String name, String evName) {

        // The format-string name is the fallback when the template yields no method_name variable.
        String handlerName = getHandlerName(id, evName);
        IFunctionTemplateElement function = new FunctionTemplateElement("com.adobe.flexide.as.core.codetemplates.generated.event_handler"); //$NON-NLS-1$
        function.setAttributeValue("method_name", handlerName); //$NON-NLS-1$
        function.setAttributeValue("component_id", id); //$NON-NLS-1$
        function.setAttributeValue("component_name", name); //$NON-NLS-1$
        function.setAttributeValue("event_name", evName); //$NON-NLS-1$
        
        // Use the method name the template resolves to, if any
        TemplateBuffer buffer = function.resolveFunctionElement();
        if (buffer == null)
            return handlerName;
        TemplateVariable[] variables = buffer.getVariables();
        for (int i = 0; i < variables.length; i++) {
            TemplateVariable templateVariable = variables[i];
            // The first method_name variable wins, and its default value is returned as the
            // handler name.
            if (templateVariable.getType().equals("method_name")) { //$NON-NLS-1$ 
                return templateVariable.getDefaultValue();
            }
        }
        
        return handlerName;
    }
    
    /**
     * Returns the offset of a currently defined event handler value, or the offset of the
     * component's tag if the component is not a stateful component instance.
     * @param component the Component Instance that has the event
     * @param eventName the name of the event
     * @return the offset of the custom handler for event "event"
     */
    public static int getEventHandlerValueOffset(IComponentInstance component, String eventName) 
    {
      if(component instanceof IStatefulComponentInstance)
      {
        // The event must already be a property of the component, because the result of getProperty
        // is dereferenced directly.
        int attrFullLength = ((IStatefulComponentInstance)component).getProperty(eventName).getLength();
        int attrValueLength = ((IStatefulComponentInstance)component).getProperty(eventName).getValue().toString().length();
        int attrStartOffset = component.getProperty(eventName).getOffset();
        // The value ends just before the closing quote, which is the attribute's last character.
        // For click="onClick()" at offset 10, the full length is 17 and the value length is 9.
        // That gives 10 + 17 - (9 + 1) = 17, the offset of the 'o'.
        return (attrStartOffset + attrFullLength - (attrValueLength + 1)); //last +1 is the closing quote
      }
      else
      {
        //not a stateful component: use the offset of the tag
        return component.getTag().getOffset();
      }
      
    }

}
