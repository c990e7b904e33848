/*
 * Singleton that returns an IASModel for a file. It first tries the code model's live document and
 * otherwise opens the file through its registered Flex document provider. Models this class
 * connects itself are tracked in fOpenModels together with the adapter used to connect them. The
 * provider also registers itself as each such model's lifecycle listener. When such a model
 * closes, modelClosed saves its unsaved changes, disconnects it and stops tracking it. shutdown
 * logs and closes every model still tracked.
 */
package com.adobe.flexide.as.core.document;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.editor.AbstractFlexDocumentProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.texteditor.DocumentProviderRegistry;
import org.eclipse.ui.texteditor.IDocumentProvider;

public class ASModelProvider implements IASModelLifecyleListener
{
	private static ASModelProvider fInstance;
	
	// models connected through a document provider, with the adapter used to connect them
	private HashMap<IASModel, FileAdapter> fOpenModels;
	
	/**
	 * Connection element handed to the document provider. Equality and hash code depend only on
	 * the file, so a fresh adapter for the same file finds the document already connected with
	 * another one.
	 */
	private class FileAdapter implements IAdaptable
	{
		private IFile fFile ;
		/**
		 * -1 means no timestamp was recorded, and modelClosed then skips saving.
		 */
		private long fTimestamp = -1;
		
		public FileAdapter(IFile file)
		{
			this.fFile = file;
		}
		
		public void setTimestamp(long ts)
		{
			fTimestamp = ts;
		}
		
		public long getTimestamp()
		{
			return fTimestamp;
		}
		
		/**
		 * Only IFile is offered; every other adapter request returns null.
		 */
		public Object getAdapter(Class adapter)
		{
			if (IFile.class.equals(adapter))
			{
				return this.fFile;
			}
			
			return null;
		}
		
		public boolean equals(Object other)
		{
			if (other instanceof FileAdapter)
			{
				return fFile.equals(((FileAdapter)other).fFile);
			}
			
			return false;
		}
		
		public int hashCode()
		{
			return fFile.hashCode();
		}
	}
	
	private ASModelProvider()
	{
		fOpenModels = new HashMap<IASModel, FileAdapter>();
	}
	
	public static ASModelProvider getProvider()
	{
		if (fInstance == null)
		{
			fInstance = new ASModelProvider();
		}
		
		return fInstance;
	}
	
	public IASModel getModel(IFile file)
	{
		// try code model first
		synchronized (CMFactory.getLockObject())
		{
			// The code model's copy is preferred because it reflects open editors; the lookup uses
			// the file's file-system location.
			IDocumentSpecification document = CMFactory.getCodeChangeProxy().getDocumentForPath(file.getLocation());
			if ((document != null) && (document instanceof IASModel))
			{
				return (IASModel)document;
			}
		}
		// try document provider
		IDocumentProvider provider = DocumentProviderRegistry.getDefault().getDocumentProvider(file.getFileExtension());
		if ((provider != null) && (provider instanceof AbstractFlexDocumentProvider))
		{			
			FileAdapter element = new FileAdapter(file);
			// Finds a document another client already connected for this file; such a document is
			// returned but is not tracked here.
			IDocument document = provider.getDocument(element);
			if (document instanceof IASModel)
			{				
				return (IASModel)document;
			}
			else
			{
				try
				{
					((AbstractFlexDocumentProvider)provider).setCreateAnnotationModel(false);
					provider.connect(element);
					IDocument model = provider.getDocument(element);
					if (model instanceof IASModel)
					{
						// The stamp at open time is later compared with the model's current stamp
						// to decide whether to save.
						element.setTimestamp(((IASModel)model).getModificationStamp());
						((IASModel)model).addLifecyleListener(this);
						// Only models connected here are added, so modelClosed acts only on these.
						fOpenModels.put((IASModel)model, element);

						return (IASModel)model;
					}
				}
				catch (CoreException e)
				{
					GlobalLog.log(e.getLocalizedMessage(), e);
					// On a connect failure, the error is logged and no model is returned.
					return null;
				}
				finally
				{
					((AbstractFlexDocumentProvider)provider).setCreateAnnotationModel(true);
				}
			}
			return (IASModel)document;
		}
		
		// Reached when the file extension has no registered Flex document provider.
		return null;
	}

	public void shutdown()
	{
		if (fOpenModels.size() > 0)
		{
			// iterate over a copy, modelClosed removes entries from fOpenModels
			Iterator<IASModel> it = new ArrayList<IASModel>(fOpenModels.keySet()).iterator();
			while (it.hasNext())
			{
				IASModel model = (IASModel)it.next();
				// Each model still open at shutdown is logged by path before being closed.
				GlobalLog.log("IASModel not closed: " + model.getIFile().getLocation().toOSString());
				modelClosed(model);
			}
		}		
	}	
	
	/**
	 * @see com.adobe.flexide.as.core.document.IASModelLifecyleListener#modelClosed(com.adobe.flexide.as.core.document.IASModel)
	 */
	public void modelClosed(IASModel model)
	{
		IFile file = model.getIFile();
		if (file != null)
		{
			IDocumentProvider provider = DocumentProviderRegistry.getDefault().getDocumentProvider(file.getFileExtension());
			if ((provider != null) && (provider instanceof AbstractFlexDocumentProvider))
			{					
				try
				{			
					// Models this provider did not connect have no entry and are left alone.
					FileAdapter element = fOpenModels.get(model);				
					if (element != null)
					{
						// save changes made since the model was opened before disconnecting
						if ((element.getTimestamp() != -1) &&
								(element.getTimestamp() < model.getModificationStamp()))
						{ 
							((AbstractFlexDocumentProvider)provider).saveDocument(new NullProgressMonitor(), element, model, false);
						}
											
						((AbstractFlexDocumentProvider)provider).disconnect(element);
						// The entry is removed only after a successful disconnect.
						fOpenModels.remove(model);
						
						// Removing the listener stops the model from calling back into this
						// provider after it has been released.
						model.removeLifecyleListener(this);
					}
				}
				catch (Exception e)
				{
					// If saving or disconnecting fails, the error is logged and the entry and
					// listener are left in place.
					GlobalLog.log(e.getLocalizedMessage(), e);
				}
			}
		}
	}
}
