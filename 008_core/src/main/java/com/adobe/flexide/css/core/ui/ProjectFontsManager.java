/*
 * Caches, per ActionScript project, a map from .ttf font names to their file-system locations,
 * built lazily by a recursive walk over non-derived resources. The first build registers a single
 * workspace POST_CHANGE listener, which then updates every cached map from resource deltas on the
 * display thread: added .ttf files are put in, removed ones dropped, and removed projects evicted.
 * The sorted names of scalable system fonts are cached separately. Both accessors and the delta
 * update are static synchronized, so they share one class lock.
 */
package com.adobe.flexide.css.core.ui;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

public class ProjectFontsManager
{
	public static synchronized Map<String,IPath> getProjectFonts(IActionScriptProject aProject)
	{
		// A cache hit returns the same mutable map that later resource deltas edit in place.
		Map<String,IPath> someFonts = projects.get(aProject);
		if (someFonts == null)
		{
			someFonts = new HashMap<String,IPath>();
			try
			{
				// On a CoreException the partly filled map is still cached, and afterwards only
				// deltas change it.
				gatherFonts(someFonts, aProject.getProject());
			}
			catch (CoreException e)
			{
				GlobalLog.log("Error gathering project fonts", e);
			}
			
			if (!isChangeListenerAttached)
			{
				// The listener is registered on the first cache miss only, and it serves all
				// cached projects.
				ResourcesPlugin.getWorkspace().addResourceChangeListener(new ProjectFontsListener(), IResourceChangeEvent.POST_CHANGE);
				isChangeListenerAttached = true;
			}

			projects.put(aProject, someFonts);
		}
		
		return someFonts;
	}	
	
	private static Map<IActionScriptProject,Map<String,IPath>>projects = new HashMap<IActionScriptProject,Map<String,IPath>>();
	private static boolean isChangeListenerAttached = false;
	private static SortedSet<String> systemFonts = null;
	
	private static void gatherFonts(Map<String,IPath> aFonts, IContainer aContainer) throws CoreException
	{
		IResource[] res = aContainer.members();
		IResource aRes;
		for (int i = 0; i < res.length; i++)
		{
			aRes = res[i];
			if (!aRes.isDerived())
			{
				if (isAllowedFontFile(aRes))
				{
					// The key drops the extension, so two fonts with the same file name in
					// different folders share one entry and the one visited last wins.
					aFonts.put(getFontName(aRes), aRes.getLocation());
				}
				else if (aRes instanceof IContainer)
					gatherFonts(aFonts, (IContainer)aRes);
			}
		}
	}
	
	private static boolean isAllowedFontFile(IResource aFontFile)
	{
		// The match ignores case; a resource with no extension yields null and fails the match.
		return "ttf".equalsIgnoreCase(aFontFile.getFileExtension());
	}
	
	private static String getFontName(IResource aFontFile)
	{
		String aFileName = aFontFile.getName();
		int aLastDot = aFileName.lastIndexOf('.');
		// The extension is known to be ttf, so a dot exists; "Arial.Bold.ttf" gives "Arial.Bold".
		return aFileName.substring(0, aLastDot);
	}
	
	static class ProjectFontsListener implements IResourceChangeListener
	{
		private ProjectFontsListener()
		{
		}
		
		public void resourceChanged(final IResourceChangeEvent aEvent)
		{
			// The update is posted to run later on the display thread, with the event's delta held
			// in the final parameter.
			Display.getDefault().asyncExec(new Runnable()
			{
				public void run()
				{
					try
					{
						updateFromDelta(aEvent.getDelta());
					}
					catch (CoreException e)
					{
						GlobalLog.log("Error processing resource change", e);
					}
				}
			});
		}
	}
	
	static synchronized void updateFromDelta(IResourceDelta aRootDelta) throws CoreException
	{
		for (Iterator<IActionScriptProject> i = projects.keySet().iterator(); i.hasNext(); )
		{
			IActionScriptProject aProject = i.next();
			IResourceDelta aDeltaInProject = aRootDelta.findMember(aProject.getProject().getFullPath());
			// A null member means nothing changed under this project.
			if (aDeltaInProject == null)
				continue;
			
			if ((aDeltaInProject.getKind() & IResourceDelta.REMOVED) != 0)
			{
				// Whole project has been removed from the workspace.
				i.remove();
				continue; // Don't process the contents.
			}
			
			// Accept the visitor.
			final Map<String,IPath> aFonts = projects.get(aProject);
			aDeltaInProject.accept(new IResourceDeltaVisitor()
			{
				public boolean visit(IResourceDelta aDelta)
				{
					IResource aResource = aDelta.getResource();
					// Returning false skips the whole derived subtree, matching the initial walk.
					if (aResource.isDerived())
						return false;
					
					if ((aDelta.getKind() & IResourceDelta.ADDED) != 0)
					{
						if (isAllowedFontFile(aResource))
							aFonts.put(getFontName(aResource), aResource.getLocation());
					}
					else if ((aDelta.getKind() & IResourceDelta.REMOVED) != 0)
					{
						if (isAllowedFontFile(aResource))
							aFonts.remove(getFontName(aResource));
					}
					// Don't worry about CHANGED, because we only care about added/removed fonts.
					
					return true;
				}
			});
		}
	}
	
	public static synchronized SortedSet<String> getSystemFonts()
	{
		if (systemFonts == null)
		{
			systemFonts = new TreeSet<String>();
			// Passing true asks for scalable fonts only; Display.getCurrent() assumes the caller
			// is on the display thread.
			FontData[] aFontList = Display.getCurrent().getFontList(null, true);
			for (int i = 0; i < aFontList.length; i++)
			{
				FontData aFontData = aFontList[i];
				systemFonts.add(aFontData.getName());
			}
			
			// We don't want this font to show up.
			systemFonts.remove("LastResort");
		}
		
		return systemFonts;
	}	
}
