package com.adobe.flexbuilder.codemodel.common;

import com.adobe.flash.compiler.parsing.ASLexer;
import com.adobe.flexbuilder.codemodel.internal.common.IASIdentifierAnalyzer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Stand-in for the code model's factory: hands out the one registrar, project manager, code change proxy,
 * SWC manager and identifier analyser, and the lock that guards the code model.
 * <p>
 * The stand-in code model knows the workspace projects and documents registered with it and answers
 * questions on definitions, offsets, MXML tags, icons and ASDoc from the .as files in the projects'
 * folders and in the SDK's sources, parsed into syntax trees (see CMRegistrar, CMProjectManager). It
 * does not compile anything.
 */
public class CMFactory
{
	private static final Object LOCK = new Object();
	private static final CMRegistrar REGISTRAR = new CMRegistrar();
	private static final CMProjectManager MANAGER = new CMProjectManager(REGISTRAR);
	private static final CodeChangeProxy CODE_CHANGE_PROXY = new CodeChangeProxy(REGISTRAR);
	private static final SWCManager SWC_MANAGER = new SWCManager();
	private static final ImportTargetFactory IMPORT_TARGET_FACTORY = new ImportTargetFactory();
	private static final MetadataManager METADATA_MANAGER = new MetadataManager();

	/** ActionScript identifiers start with a letter, '_' or '$' and go on with those or digits. */
	private static final IASIdentifierAnalyzer IDENTIFIER_ANALYZER = new IASIdentifierAnalyzer()
	{
		@Override
		public boolean isValidIdentifierPart(char c)
		{
			return Character.isLetterOrDigit(c) || c == '_' || c == '$';
		}

		@Override
		public boolean isValidIdentiferStart(char c)
		{
			return Character.isLetter(c) || c == '_' || c == '$';
		}

		@Override
		public int isValidFileName(String name, String extension)
		{
			if (name != null && extension != null && name.endsWith("." + extension)) //$NON-NLS-1$
				name = name.substring(0, name.length() - extension.length() - 1);
			if (name == null || name.isEmpty())
				return 1;
			if (ASLexer.KEYWORDS.contains(name))
				return 2;
			for (int i = 1; i < name.length(); i++)
			{
				if (!isValidIdentifierPart(name.charAt(i)))
					return 3;
			}
			return isValidIdentiferStart(name.charAt(0)) ? 0 : 4;
		}
	};

	private CMFactory()
	{
	}

	/** The lock to hold while working with the code model. */
	public static Object getLockObject()
	{
		return LOCK;
	}

	/** Whether the calling thread holds the code model's lock. */
	public static boolean hasLockObject()
	{
		return Thread.holdsLock(LOCK);
	}

	public static ImportTargetFactory getImportTargetFactory()
	{
		return IMPORT_TARGET_FACTORY;
	}

	/** The manager of the metadata tags the projects know (see IProjectMetaTags). */
	public static MetadataManager getMetadataManager()
	{
		return METADATA_MANAGER;
	}

	/** The workspace resource at that absolute file system location; null if none. */
	public static IResource getResourceFromAbsolutePath(String path)
	{
		if (path == null)
			return null;
		IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(new java.io.File(path).toURI());
		for (IFile file : files)
		{
			if (file.exists())
				return file;
		}
		return null;
	}

	public static CMRegistrar getRegistrar()
	{
		return REGISTRAR;
	}

	public static CMProjectManager getManager()
	{
		return MANAGER;
	}

	public static CodeChangeProxy getCodeChangeProxy()
	{
		return CODE_CHANGE_PROXY;
	}

	public static SWCManager getSwcManager()
	{
		return SWC_MANAGER;
	}

	public static IASIdentifierAnalyzer getASIdentifierAnalyzer()
	{
		return IDENTIFIER_ANALYZER;
	}
}
