package com.adobe.flexbuilder.designmodel;

import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;

import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.viewers.ISelectionProvider;

/**
 * Stand-in for the design model's plug-in: it keeps, per model, the environment an editor registers for
 * it (its selection provider, undo manager and whether it may be edited now).
 */
public class DesignModelPlugin
{
	/** Tells whether a model's editor allows editing now. */
	public interface EditEnabler
	{
		boolean enableEditing();
	}

	/** A document that keeps a design model of its text. */
	public interface IDocumentWithModel
	{
		/** The model, made on first call; null if none can be made. */
		IDesignModel getModel();

		/** Replaces the model. */
		void setModel(IDesignModel model);

		/** The model if one was made; null otherwise. */
		IDesignModel getExistingModel();
	}

	/** A document that keeps an MXML model of its text: as written and with its states applied. */
	public interface IDocumentWithMXMLModel extends IDocumentWithModel
	{
		/** The model of the document as written, made on first call; null if none can be made. */
		IBaseMXMLModel getNonStatefulModel();

		/** The model with its states applied, made on first call; null if none can be made. */
		IMXMLModel getStatefulModel();
	}

	/** Told when a document's model is made or replaced. */
	public interface ILifeCycleListener
	{
		/** The model was made or replaced. */
		void refreshed(IDesignModel model);
	}

	/** The listener told when a document's model is made or replaced; null if none (set by the design view). */
	public static ILifeCycleListener lifeCycleListener;

	/** What an editor registered for a model. */
	public static final class ModelEnvironment
	{
		public final ISelectionProvider selectionProvider;
		public final IUndoManager undoManager;
		public final EditEnabler editEnabler;

		ModelEnvironment(ISelectionProvider selectionProvider, IUndoManager undoManager, EditEnabler editEnabler)
		{
			this.selectionProvider = selectionProvider;
			this.undoManager = undoManager;
			this.editEnabler = editEnabler;
		}
	}

	private static final DesignModelPlugin INSTANCE = new DesignModelPlugin();

	private final Map<IDesignModel, ModelEnvironment> fEnvironments = new WeakHashMap<IDesignModel, ModelEnvironment>();

	public static DesignModelPlugin getDefault()
	{
		return INSTANCE;
	}

	/** Registers the environment of the model's editor, replacing an earlier one. */
	public synchronized void setModelEnvironment(IDesignModel model, ISelectionProvider selectionProvider,
		IUndoManager undoManager, EditEnabler editEnabler)
	{
		fEnvironments.put(model, new ModelEnvironment(selectionProvider, undoManager, editEnabler));
	}

	/** The environment registered for the model; null if none. */
	public synchronized ModelEnvironment getModelEnvironment(IDesignModel model)
	{
		return fEnvironments.get(model);
	}
}
