package com.adobe.flexide.mxml.core.editor;

import com.adobe.flexide.as.core.ui.IActionScriptUIConstants;
import com.adobe.flexide.editorcore.color.GraphicsManager;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;
import com.adobe.flexide.editorcore.editor.FlexSourceViewer;
import com.adobe.flexide.mxml.core.MXMLCorePlugin;
import com.adobe.flexide.mxml.core.editor.decorators.MXMLFunctionOverrideDecorator;
import com.adobe.flexide.mxml.core.editor.decorators.MXMLLiveErrorDecorator;
import com.adobe.flexide.mxml.core.editor.decorators.StateOverlayPresenter;
import com.adobe.flexide.mxml.core.ui.IMXMLUIConstants;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * The MXML editor of .mxml files: the MXML source, with the script blocks' live errors and override
 * markers and the state overlays. Its document provider is the one registered for "mxml"
 * (MXMLCoreDocumentProvider). It is its own text editor.
 */
public class MXMLCoreEditor extends AbstractFlexEditor implements IMXMLEditor
{
	private MXMLLiveErrorDecorator fLiveErrorDecorator;

	private MXMLFunctionOverrideDecorator fOverrideDecorator;

	private StateOverlayPresenter fStateOverlayPresenter;

	public MXMLCoreEditor()
	{
		setSourceViewerConfiguration(new MXMLSourceViewerConfiguration(new GraphicsManager()));
		setEditorContextMenuId(IMXMLUIConstants.MXML_CODE_EDITOR_CONTEXT_MENU_ID);
		setRulerContextMenuId(IMXMLUIConstants.MXML_CODE_EDITOR_CONTEXT_RULER_MENU_ID);
	}

	/**
	 * The script blocks take the ActionScript editor's key actions.
	 */
	@Override
	protected void initializeKeyBindingScopes()
	{
		setKeyBindingScopes(new String[] { IActionScriptUIConstants.FLEX_AS_EDITOR_SCOPE });
	}

	public IPreferenceStore getEditorPreferenceStore()
	{
		return MXMLCorePlugin.getDefault().getPreferenceStore();
	}

	public ITextEditor getTextEditor()
	{
		return this;
	}

	/**
	 * @return the state the design view shows, whose overlays StateOverlayPresenter draws; no design view
	 *         is in the tree, so none.
	 */
	public String getVisualizedState()
	{
		return null;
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
		fLiveErrorDecorator = new MXMLLiveErrorDecorator();
		fLiveErrorDecorator.connect(this);
		addDoneTypingListener(fLiveErrorDecorator);
		fOverrideDecorator = new MXMLFunctionOverrideDecorator();
		fOverrideDecorator.connect(this);
		fStateOverlayPresenter = new StateOverlayPresenter();
		fStateOverlayPresenter.connect(this);
		// The file as opened shows its override and implements markers; live errors follow typing.
		fOverrideDecorator.doneTyping(getCurrentActiveDocument());
	}

	/**
	 * A later input (the file renamed or moved, or that undone) shows its markers as the first one did.
	 */
	@Override
	protected void doSetInput(IEditorInput input) throws CoreException
	{
		super.doSetInput(input);
		if (fOverrideDecorator != null)
		{
			fOverrideDecorator.doneTyping(getCurrentActiveDocument());
		}
	}

	@Override
	public void dispose()
	{
		if (fLiveErrorDecorator != null)
		{
			fLiveErrorDecorator.disconnect();
			fOverrideDecorator.disconnect();
			fStateOverlayPresenter.disconnect();
			fLiveErrorDecorator = null;
		}
		super.dispose();
	}
}
