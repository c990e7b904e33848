package com.adobe.flexide.as.core.editor;

import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.ActionScriptFoldingScanner;
import com.adobe.flexide.as.core.decorators.FunctionOverrideDecorator;
import com.adobe.flexide.as.core.decorators.LiveErrorDecorator;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.search.MarkOccurrencesProcessor;
import com.adobe.flexide.as.core.ui.IActionScriptUIConstants;
import com.adobe.flexide.as.core.ui.outliner.ActionScriptOutliner;
import com.adobe.flexide.editorcore.color.GraphicsManager;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;
import com.adobe.flexide.editorcore.editor.FlexSourceViewer;
import com.adobe.flexide.editorcore.ui.folding.FoldingStructureProvider;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.projection.ProjectionSupport;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.jface.viewers.IPostSelectionProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * The ActionScript editor of .as files. Its document provider is the one registered for "as"
 * (ASDocumentProvider); it shows the ActionScript outline, folds packages, classes, functions and
 * comments, decorates live errors and overriding functions, and marks the occurrences of the name at the
 * caret.
 */
public class ActionScriptEditor extends AbstractFlexEditor
{
	private ProjectionSupport fProjectionSupport;

	private FoldingStructureProvider fFoldingProvider;

	private LiveErrorDecorator fLiveErrorDecorator;

	private FunctionOverrideDecorator fOverrideDecorator;

	private final MarkOccurrencesProcessor fOccurrences = new MarkOccurrencesProcessor();

	private final ISelectionChangedListener fCaretListener = new ISelectionChangedListener()
	{
		public void selectionChanged(SelectionChangedEvent event)
		{
			handleSelectionChangedEvent(event);
		}
	};

	public ActionScriptEditor()
	{
		setSourceViewerConfiguration(new ActionScriptSourceViewerConfiguration(new GraphicsManager()));
		setEditorContextMenuId(IActionScriptUIConstants.ACTIONSCRIPT_EDITOR_CONTEXT_MENU_ID);
		setRulerContextMenuId(IActionScriptUIConstants.ACTIONSCRIPT_EDITOR_RULER_CONTEXT_MENU_ID);
	}

	@Override
	protected void initializeKeyBindingScopes()
	{
		setKeyBindingScopes(new String[] { IActionScriptUIConstants.FLEX_AS_EDITOR_SCOPE });
	}

	public IPreferenceStore getEditorPreferenceStore()
	{
		return ASCorePlugin.getDefault().getPreferenceStore();
	}

	@Override
	protected ISourceViewer createSourceViewer(Composite parent, IVerticalRuler ruler, int styles)
	{
		// Annotation access and the overview ruler must exist before the viewer is built.
		fAnnotationAccess = createAnnotationAccess();
		fOverviewRuler = createOverviewRuler(getSharedColors());
		ISourceViewer viewer = new FlexSourceViewer(parent, ruler, getOverviewRuler(), isOverviewRulerVisible(), styles);
		getSourceViewerDecorationSupport(viewer);
		return viewer;
	}

	@Override
	public void createPartControl(Composite parent)
	{
		super.createPartControl(parent);
		ProjectionViewer viewer = (ProjectionViewer) getSourceViewer();
		fProjectionSupport = new ProjectionSupport(viewer, getAnnotationAccess(), getSharedColors());
		fProjectionSupport.install();
		fLiveErrorDecorator = new LiveErrorDecorator();
		fLiveErrorDecorator.connect(this);
		addDoneTypingListener(fLiveErrorDecorator);
		fOverrideDecorator = new FunctionOverrideDecorator();
		fOverrideDecorator.connect(this);
		((IPostSelectionProvider) getSelectionProvider()).addPostSelectionChangedListener(fCaretListener);
		decorateInput();
	}

	/**
	 * A later input (the file renamed or moved, or that undone) gets its document's folding and markers
	 * as the first one did.
	 */
	@Override
	protected void doSetInput(IEditorInput input) throws CoreException
	{
		super.doSetInput(input);
		if (fOverrideDecorator != null)
		{
			decorateInput();
		}
	}

	/**
	 * Folds the document of the input, in place of the previous one's folding, and shows its override and
	 * implements markers; live errors follow typing.
	 */
	private void decorateInput()
	{
		if (fFoldingProvider != null)
		{
			fFoldingProvider.uninstall();
			fFoldingProvider = null;
		}
		if (getCurrentActiveDocument() instanceof IASModel)
		{
			fFoldingProvider = new FoldingStructureProvider((ProjectionViewer) getSourceViewer(), new ActionScriptFoldingScanner((IASModel) getCurrentActiveDocument()));
			fFoldingProvider.install();
		}
		fOverrideDecorator.doneTyping(getCurrentActiveDocument());
	}

	/**
	 * Marks the occurrences of the name at the caret when the preference says so.
	 */
	@Override
	public void handleSelectionChangedEvent(SelectionChangedEvent event)
	{
		if (getEditorPreferenceStore().getBoolean(IActionScriptUIConstants.PREF_MARK_OCCURENCES))
		{
			fOccurrences.addMarkersForReferences(getInsertionPointOffset(), this);
		}
		else
		{
			fOccurrences.removeMarkers(this);
		}
	}

	@Override
	public void dispose()
	{
		if (fLiveErrorDecorator != null)
		{
			fLiveErrorDecorator.disconnect();
			fOverrideDecorator.disconnect();
			((IPostSelectionProvider) getSelectionProvider()).removePostSelectionChangedListener(fCaretListener);
			fLiveErrorDecorator = null;
		}
		if (fFoldingProvider != null)
		{
			fFoldingProvider.uninstall();
			fFoldingProvider = null;
		}
		if (fProjectionSupport != null)
		{
			fProjectionSupport.dispose();
			fProjectionSupport = null;
		}
		super.dispose();
	}

	@Override
	public <T> T getAdapter(Class<T> adapter)
	{
		if (IContentOutlinePage.class.equals(adapter))
		{
			return adapter.cast(new ActionScriptOutliner(this));
		}
		return super.getAdapter(adapter);
	}
}
