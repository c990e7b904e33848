/*
 * Marks functions flagged as override or implementation with annotations, rebuilding them each
 * time the editor reports that typing is done, and calls an annotation's gotoDefinition when its
 * ruler line is left-clicked. connect must run first, because it registers both callbacks and sets
 * the editor and ruler fields that mouseUp reads. Each pass remembers its annotations so the next
 * pass can swap old for new in one call. When the annotation model lacks
 * IAnnotationModelExtension, positions are kept in a private map instead.
 */
package com.adobe.flexide.as.core.decorators;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IFunction;
import com.adobe.flexbuilder.codemodel.definitions.IType;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.codemodel.tree.IFileNode;
import com.adobe.flexide.as.core.document.internal.BaseASModel;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;
import com.adobe.flexide.editorcore.editor.IDoneTypingListener;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelExtension;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.texteditor.IDocumentProvider;

@SuppressWarnings("unchecked")
public class FunctionOverrideDecorator implements IDoneTypingListener, MouseListener
{
	public static final String OVERRIDE_ANNOTATION = "com.adobe.flexide.as.core.function.decoratorType"; //$NON-NLS-1$
	public static final String OVERRIDE_MARKER = "com.adobe.flexide.as.core.function.decorator"; //$NON-NLS-1$

    private AbstractFlexEditor fEditor;
    private IVerticalRulerInfo fRulerInfo;
    /**
     * Annotations from the last doneTyping pass; it starts empty so the first replaceAnnotations
     * removes nothing, and disconnect sets it to null.
     */
    private FunctionOverrideAnnotation[] fRememberedAnnotations = new FunctionOverrideAnnotation[0];
    /**
     * Positions kept only when the model lacks IAnnotationModelExtension; getPositionForAnnotation
     * reads it when no editor is connected.
     */
    private HashMap<FunctionOverrideAnnotation, Position> fAnnotationMap = null;
    
    public FunctionOverrideDecorator()
    {
        super();
    }
    
    /**
     * Registers for done-typing callbacks and, if the editor adapts to ruler info with a live
     * control, for mouse clicks on that ruler.
     */
    public void connect(AbstractFlexEditor editor)
    {
        fEditor = editor;
        fEditor.addDoneTypingListener(this);
        fRulerInfo = (IVerticalRulerInfo) fEditor.getAdapter(IVerticalRulerInfo.class);
        if (fRulerInfo != null){
        	Control control = fRulerInfo.getControl();
            if(control != null && !control.isDisposed())
                control.addMouseListener(this);
        }
    }
    
    public void disconnect()
    {
        if (fEditor != null){
        	fEditor.removeDoneTypingListener(this);
        	// The ruler is asked for again from the editor instead of using fRulerInfo, so the
        	// listener is removed from the control the editor has now.
        	IVerticalRulerInfo rulerInfo = (IVerticalRulerInfo) fEditor.getAdapter(IVerticalRulerInfo.class);
        	if(rulerInfo != null){
        		Control control = rulerInfo.getControl();
        		if(control != null && !control.isDisposed())
        			control.removeMouseListener(this);
        	}
        }
        
        fRulerInfo = null;
        fEditor = null;
        fRememberedAnnotations = null;
    }
    
    /**
     * Rebuilds the whole annotation set: for each top-level type, every non-implicit,
     * non-constructor function flagged as override or implementation gets a new annotation placed
     * on the function's name.
     */
    public void doneTyping(IFlexDocument document)
    {
        HashMap<FunctionOverrideAnnotation, Position> annotations = new HashMap<FunctionOverrideAnnotation, Position>();
        IAnnotationModel model = null;
        IASNode rootNode = null;

        if (document instanceof BaseASModel)
        {
            // Without a connected editor the model stays null, so the new positions end up only in
            // fAnnotationMap.
            if(fEditor != null){            
                IDocumentProvider provider = fEditor.getDocumentProvider();
                model = provider.getAnnotationModel(fEditor.getEditorInput());
            }
            
            // The code model tree is read under the shared CMFactory lock; the early return keeps
            // the previous annotations when no file node exists.
            synchronized (CMFactory.getLockObject())
            {
                rootNode = ((BaseASModel) document).getBaseFileNode();
                if (rootNode == null)
                    return;
                
                IDefinition[] nodes = ((IFileNode) rootNode).getAllTopLevelDefinitions(true,
                        true);
                for (int i = 0; i < nodes.length; i++)
                {
                    if (nodes[i] instanceof IType)
                    {
                        // Only functions declared directly on this type are requested, through the
                        // immediate-member filter with the FUNCTIONS classification.
                        IDefinition[] definitions = ((IType) nodes[i])
                                .getAllMembers(ASDefinitionFilter
                                        .createImmediateMemberFilter(
                                                nodes[i],
                                                ASDefinitionFilter.ClassificationValue.FUNCTIONS,
                                                true));
                        for (int j = 0; j < definitions.length; j++)
                        {
                            if (definitions[j] instanceof IFunction && 
                            		!definitions[j].isImplicit() && 
                            		!((IFunction)definitions[j]).isConstructor())
                            {
                            	boolean isImplements = false;
                            	boolean isOverride = false;
                            	// Override wins: a function flagged both ways is annotated as an
                            	// override, with isImplements false.
                            	if(((IFunction)definitions[j]).isOverride()){
                            		isOverride = true;
                            	}
                            	else if (((IFunction)definitions[j]).isImplementation()){
                            		isImplements = true;
                            	}
                            	
                                if(isOverride || isImplements){
                                    // Position takes an offset and a length, e.g. a name spanning
                                    // offsets 120 to 127 gives Position(120, 7).
                                    Position pos = new Position(definitions[j].getNameStart(), definitions[j].getNameEnd()-definitions[j].getNameStart());
                                    annotations
                                    .put(
                                            createAnnotation((IType) nodes[i],
                                                    (IFunction) definitions[j], isImplements),
                                            pos);
                                }
                            }
                        }
                    }
                }
                
            }
            // replaceAnnotations drops the previous pass's annotations and adds the new ones at
            // once; a model without the extension is left untouched.
            if(model instanceof IAnnotationModelExtension){
            	((IAnnotationModelExtension)model).replaceAnnotations(fRememberedAnnotations, annotations);
            }
            else{
            	fAnnotationMap = annotations;
            }
            
            // Remembered in both branches so the next replace call knows what to remove.
            fRememberedAnnotations = annotations.keySet().toArray(new FunctionOverrideAnnotation[0]);
        }
    }
    
    public FunctionOverrideAnnotation[] getRememberedAnnotations()
    {
        return fRememberedAnnotations;
    }

    /**
     * Subclasses can override this to build each annotation differently.
     */
    protected FunctionOverrideAnnotation createAnnotation(IType type, IFunction function, boolean isImplements){
        return new FunctionOverrideAnnotation(type, function, isImplements);
    }
        public void mouseDoubleClick(MouseEvent e)
    {
    }

    public void mouseDown(MouseEvent e)
    {
    }

    /**
     * Asks the live annotation model when an editor is connected, otherwise the fallback map;
     * returns null if neither exists.
     */
    public Position getPositionForAnnotation(FunctionOverrideAnnotation annotation)
    {
        if(fEditor != null){
        	IDocumentProvider provider = fEditor.getDocumentProvider();
        	IAnnotationModel model = provider.getAnnotationModel(fEditor.getEditorInput());
        	return model.getPosition(annotation);
        }
        else if (fAnnotationMap != null){
        	return fAnnotationMap.get(annotation);
        }
        return null;
    }

    /**
     * Left clicks only: converts the click's y coordinate to a document line and runs
     * gotoDefinition on the first FunctionOverrideAnnotation whose start offset lies on that line.
     */
    public void mouseUp(MouseEvent e)
    {
        if (e.button != 1)
            return;
        
        IFlexDocument document = fEditor.getCurrentActiveDocument();
        IDocumentProvider provider = fEditor.getDocumentProvider();
        IAnnotationModel model = provider.getAnnotationModel(fEditor.getEditorInput());
            
        Iterator annotationIterator = model.getAnnotationIterator();
        int line = fRulerInfo.toDocumentLineNumber(e.y);
        while (annotationIterator.hasNext())
        {
            Object next = annotationIterator.next();
            if (next instanceof FunctionOverrideAnnotation)
            {
                Position position = model.getPosition((Annotation)next);
                try
                {
                    int lineOfAnnotation = document.getLineOfOffset(position.offset);
                    if (lineOfAnnotation == line)
                    {
                        ((FunctionOverrideAnnotation)next).gotoDefinition();
                        return;
                    }
                } catch (BadLocationException e1)
                {
                    // if something goes wrong just ignore and continue
                }
            }
        }
    }
}
