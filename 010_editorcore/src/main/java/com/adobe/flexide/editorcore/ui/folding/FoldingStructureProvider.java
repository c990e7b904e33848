package com.adobe.flexide.editorcore.ui.folding;

import com.adobe.flexide.editorcore.EditorCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.widgets.Display;

/**
 * Installs folding in an editor: it turns projection on in the editor's viewer, adds a folding
 * annotation for each range the folding scanner finds when the editor opens (folded as the scanner
 * says), and finds the ranges again once the user has stopped typing for a moment, keeping the folded
 * state of the ranges that are still there (same key, or same place).
 * <p>
 * The editor creates its ProjectionSupport and installs it first, then calls install once the document
 * is in the viewer, and uninstall when it is disposed.
 */
public class FoldingStructureProvider
{
	/**
	 * Milliseconds without a change before the ranges are found again.
	 */
	public static final int UPDATE_DELAY = 500;

	private final ProjectionViewer fViewer;

	private final IFoldingScanner fScanner;

	private IDocument fDocument;

	/**
	 * The annotations added, with the range each stands for.
	 */
	private final Map<ProjectionAnnotation, FoldingPosition> fAnnotations = new HashMap<ProjectionAnnotation, FoldingPosition>();

	private final Runnable fUpdate = new Runnable()
	{
		public void run()
		{
			update(false);
		}
	};

	private final IDocumentListener fListener = new IDocumentListener()
	{
		public void documentAboutToBeChanged(DocumentEvent event)
		{
		}

		public void documentChanged(DocumentEvent event)
		{
			Display display = Display.getCurrent();
			if (display != null)
			{
				display.timerExec(UPDATE_DELAY, fUpdate);
			}
		}
	};

	/**
	 * @param viewer the editor's viewer, with its ProjectionSupport installed
	 * @param scanner the scanner of the editor's document
	 */
	public FoldingStructureProvider(ProjectionViewer viewer, IFoldingScanner scanner)
	{
		fViewer = viewer;
		fScanner = scanner;
	}

	/**
	 * Turns folding on and adds the ranges of the document as it is, folded as the scanner's initial
	 * folding delegate says.
	 */
	public void install()
	{
		if (!fViewer.isProjectionMode())
		{
			fViewer.enableProjection();
		}
		fDocument = fViewer.getDocument();
		if (fDocument != null)
		{
			fDocument.addDocumentListener(fListener);
		}
		update(true);
	}

	/**
	 * Stops following the document and lets go of the scanner.
	 */
	public void uninstall()
	{
		if (fDocument != null)
		{
			fDocument.removeDocumentListener(fListener);
			fDocument = null;
		}
		Display display = Display.getCurrent();
		if (display != null)
		{
			display.timerExec(-1, fUpdate);
		}
		fAnnotations.clear();
		fScanner.dispose();
	}

	/**
	 * @return the ranges shown as foldable
	 */
	public FoldingPosition[] getFoldingPositions()
	{
		return fAnnotations.values().toArray(new FoldingPosition[0]);
	}

	/**
	 * Finds the ranges and brings the annotations in line with them: ranges already shown keep their
	 * annotation and folded state, the ones gone are removed, the new ones added (folded only when the
	 * editor is opening and the range says so).
	 */
	public void update(boolean isEditorInit)
	{
		ProjectionAnnotationModel model = fViewer.getProjectionAnnotationModel();
		if (model == null || fScanner.getDocument() == null || fViewer.getTextWidget() == null
				|| fViewer.getTextWidget().isDisposed())
		{
			return;
		}
		FoldingPosition[] positions;
		try
		{
			positions = fScanner.determineFoldingPositions(isEditorInit);
		}
		catch (RuntimeException e)
		{
			EditorCore.log("Could not find the folding ranges", e); //$NON-NLS-1$
			return;
		}

		// the annotations shown, by key and by place
		Map<String, ProjectionAnnotation> byKey = new HashMap<String, ProjectionAnnotation>();
		Map<String, ProjectionAnnotation> byPlace = new HashMap<String, ProjectionAnnotation>();
		for (Iterator<Annotation> it = model.getAnnotationIterator(); it.hasNext();)
		{
			Annotation annotation = it.next();
			FoldingPosition known = fAnnotations.get(annotation);
			Position position = model.getPosition(annotation);
			if (known == null || position == null || position.isDeleted())
			{
				continue;
			}
			if (known.getKey() != null)
			{
				byKey.put(known.getKey(), (ProjectionAnnotation) annotation);
			}
			byPlace.put(position.getOffset() + ":" + position.getLength(), (ProjectionAnnotation) annotation); //$NON-NLS-1$
		}

		Map<ProjectionAnnotation, Position> additions = new HashMap<ProjectionAnnotation, Position>();
		List<ProjectionAnnotation> modifications = new ArrayList<ProjectionAnnotation>();
		Map<ProjectionAnnotation, FoldingPosition> kept = new HashMap<ProjectionAnnotation, FoldingPosition>();
		for (FoldingPosition position : positions)
		{
			ProjectionAnnotation annotation = position.getKey() == null ? null : byKey.remove(position.getKey());
			if (annotation == null || kept.containsKey(annotation))
			{
				annotation = byPlace.remove(position.getOffset() + ":" + position.getLength()); //$NON-NLS-1$
			}
			if (annotation != null && !kept.containsKey(annotation))
			{
				Position current = model.getPosition(annotation);
				if (current.getOffset() != position.getOffset() || current.getLength() != position.getLength())
				{
					current.setOffset(position.getOffset());
					current.setLength(position.getLength());
					modifications.add(annotation);
				}
				kept.put(annotation, position);
			}
			else
			{
				annotation = new ProjectionAnnotation(isEditorInit && position.isFolded());
				additions.put(annotation, new Position(position.getOffset(), position.getLength()));
				kept.put(annotation, position);
			}
		}

		List<Annotation> deletions = new ArrayList<Annotation>();
		for (ProjectionAnnotation annotation : fAnnotations.keySet())
		{
			if (!kept.containsKey(annotation))
			{
				deletions.add(annotation);
			}
		}
		fAnnotations.clear();
		fAnnotations.putAll(kept);
		model.modifyAnnotations(deletions.toArray(new Annotation[0]), additions,
				modifications.toArray(new Annotation[0]));
	}
}
