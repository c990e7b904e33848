package com.adobe.flexbuilder.codemodel.common;

import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocumentExtension4;

/**
 * Stand-in for the code model's registrar (CMFactory.getRegistrar()): keeps the workspace projects loaded
 * into the code model (each gets a code model project, see CMFactory.getManager()), the open documents
 * of workspace files, and the open documents of files outside the workspace (external files), and
 * answers from them. All of it under the code model's lock (CMFactory.getLockObject()). It counts the
 * changes to the workspace's files (and the trees dropped, see FileUnit.clean), so that what is computed
 * from the files can be kept while state() stays equal.
 */
public class CMRegistrar
{
	private final Map<IProject, CMProject> fProjects = new LinkedHashMap<IProject, CMProject>();
	private final Map<IFile, IDocumentSpecification> fFiles = new LinkedHashMap<IFile, IDocumentSpecification>();
	private final Map<IPath, IDocumentSpecification> fExternalFiles = new LinkedHashMap<IPath, IDocumentSpecification>();
	private final CMProject fExternalProject = new CMProject(null);
	private final AtomicLong fChanges = new AtomicLong();

	CMRegistrar()
	{
		ResourcesPlugin.getWorkspace().addResourceChangeListener(event -> changed(), IResourceChangeEvent.POST_CHANGE);
	}

	/** Counts a change to the files or to their trees. */
	void changed()
	{
		fChanges.incrementAndGet();
	}

	/**
	 * The state the code model's answers are computed from, besides the SDK's files: the count of
	 * changes, the registered documents and their modification stamps. Equal states give equal answers.
	 */
	List<Object> state()
	{
		synchronized (CMFactory.getLockObject())
		{
			List<Object> state = new ArrayList<Object>(List.of(fChanges.get(), new LinkedHashMap<IFile, IDocumentSpecification>(fFiles),
					new LinkedHashMap<IPath, IDocumentSpecification>(fExternalFiles)));
			for (Map<?, IDocumentSpecification> documents : List.of(fFiles, fExternalFiles))
			{
				for (IDocumentSpecification document : documents.values())
					state.add(document instanceof IDocumentExtension4 ? ((IDocumentExtension4) document).getModificationStamp() : 0);
			}
			return state;
		}
	}

	public boolean isProjectRegistered(IProject project)
	{
		synchronized (CMFactory.getLockObject())
		{
			return fProjects.containsKey(project);
		}
	}

	/** Whether a loaded project has its folder at that location. */
	public boolean isProjectRegistered(IPath location)
	{
		synchronized (CMFactory.getLockObject())
		{
			for (IProject project : fProjects.keySet())
			{
				if (location != null && location.equals(project.getLocation()))
					return true;
			}
			return false;
		}
	}

	/** Loads the project into the code model, unless it is there already. The monitor may be null. */
	public void registerProject(IProject project, IProgressMonitor monitor)
	{
		registerProjects(new IProject[] { project }, monitor);
	}

	/** Loads the projects into the code model, leaving out those that are there already. The monitor may be null. */
	public void registerProjects(IProject[] projects, IProgressMonitor monitor)
	{
		if (monitor != null)
			monitor.beginTask("Loading projects into the code model", projects.length); //$NON-NLS-1$
		try
		{
			for (IProject project : projects)
			{
				if (monitor != null)
				{
					if (monitor.isCanceled())
						break;
					monitor.subTask(project.getName());
				}
				synchronized (CMFactory.getLockObject())
				{
					fProjects.computeIfAbsent(project, CMProject::new);
				}
				if (monitor != null)
					monitor.worked(1);
			}
		}
		finally
		{
			if (monitor != null)
				monitor.done();
		}
	}

	/**
	 * Registers the document as the open document of the workspace file. Only a file of a project loaded
	 * into the code model can be registered.
	 * 
	 * @return whether the document was registered
	 */
	public boolean registerFile(IDocumentSpecification document, IFile file, IProgressMonitor monitor)
	{
		synchronized (CMFactory.getLockObject())
		{
			if (document == null || file == null || !fProjects.containsKey(file.getProject()))
				return false;
			fFiles.put(file, document);
			return true;
		}
	}

	/** Registers the document as the open document of the file at that path outside the workspace. */
	public void registerExternalFile(IDocumentSpecification document, IPath path, IProgressMonitor monitor)
	{
		synchronized (CMFactory.getLockObject())
		{
			if (document != null && path != null)
				fExternalFiles.put(path, document);
		}
	}

	/** Whether the file's location is registered as an external file. */
	public boolean isExternalFile(IFile file)
	{
		synchronized (CMFactory.getLockObject())
		{
			IPath location = file.getLocation();
			return location != null && fExternalFiles.containsKey(location);
		}
	}

	/** Drops the registration of the document for the workspace file, if it is the registered one. */
	public void unregisterFile(IDocumentSpecification document, IFile file)
	{
		synchronized (CMFactory.getLockObject())
		{
			fFiles.remove(file, document);
		}
	}

	/** Drops the registration of the document for the external file, if it is the registered one. */
	public void unregisterExternalFile(IDocumentSpecification document, IPath path)
	{
		synchronized (CMFactory.getLockObject())
		{
			fExternalFiles.remove(path, document);
		}
	}

	/** The code model project of the workspace project; null if it is not loaded. */
	CMProject projectFor(IProject project)
	{
		synchronized (CMFactory.getLockObject())
		{
			return fProjects.get(project);
		}
	}

	/** The code model projects of the loaded workspace projects. */
	List<CMProject> projects()
	{
		synchronized (CMFactory.getLockObject())
		{
			return new ArrayList<CMProject>(fProjects.values());
		}
	}

	CMProject externalProject()
	{
		return fExternalProject;
	}

	/** The workspace file the document is registered for; null if none. */
	IFile fileOf(IDocumentSpecification document)
	{
		synchronized (CMFactory.getLockObject())
		{
			for (Map.Entry<IFile, IDocumentSpecification> entry : fFiles.entrySet())
			{
				if (entry.getValue() == document)
					return entry.getKey();
			}
			return null;
		}
	}

	/** Whether the document is registered for an external file. */
	boolean isExternalDocument(IDocumentSpecification document)
	{
		synchronized (CMFactory.getLockObject())
		{
			return fExternalFiles.containsValue(document);
		}
	}

	/** The document registered for the file at that location, workspace or external; null if none. */
	IDocumentSpecification documentAt(IPath location)
	{
		synchronized (CMFactory.getLockObject())
		{
			for (Map.Entry<IFile, IDocumentSpecification> entry : fFiles.entrySet())
			{
				if (location.equals(entry.getKey().getLocation()))
					return entry.getValue();
			}
			return fExternalFiles.get(location);
		}
	}

	/** The locations of the registered external files. */
	List<IPath> externalPaths()
	{
		synchronized (CMFactory.getLockObject())
		{
			return new ArrayList<IPath>(fExternalFiles.keySet());
		}
	}
}
