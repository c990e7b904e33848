package com.adobe.flexbuilder.codemodel.common;

import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.metadata.IMetaTag;
import com.adobe.flash.compiler.projects.ICompilerProject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Stand-in for the code model's SWC manager (CMFactory.getSwcManager()): finds the icon file of a
 * component class. For a class from a SWC, the icon is the file its catalog names for the component; it
 * is taken out of the SWC into a folder under java.io.tmpdir (again when the SWC has changed since). For
 * a class from a source file, it is the file its [IconFile("...")] metadata names, beside the source.
 */
public class SWCManager
{
	private final File fIconFolder = new File(System.getProperty("java.io.tmpdir"), "swc-icons"); //$NON-NLS-1$ //$NON-NLS-2$

	SWCManager()
	{
	}

	/**
	 * The icon file of the class, which is defined in the file at that path (a SWC or a source file);
	 * null if the class has no icon there. The file the path gives may not exist.
	 */
	public IPath getIconPath(IPath path, IClassDefinition classDefinition, ICompilerProject project)
	{
		File file = path.toFile();
		if (path.toString().endsWith(".swc")) //$NON-NLS-1$
		{
			SWCCatalog.Component component = SWCCatalog.of(file).componentForClass(classDefinition.getQualifiedName());
			if (component == null || component.icon.isEmpty())
				return null;
			File icon = extract(file, component.icon);
			return icon == null ? null : new Path(icon.getAbsolutePath());
		}
		IMetaTag iconFile = classDefinition.getMetaTagByName("IconFile"); //$NON-NLS-1$
		if (iconFile == null || iconFile.getAttributeValue("").isEmpty()) //$NON-NLS-1$
			return null;
		return path.removeLastSegments(1).append(iconFile.getAttributeValue("")); //$NON-NLS-1$
	}

	/** The SWC's entry as a file of the icon folder; null if the SWC has no such entry. */
	private File extract(File swc, String entryName)
	{
		File target = new File(new File(fIconFolder, swc.getName() + "-" //$NON-NLS-1$
				+ Integer.toHexString(swc.getAbsolutePath().hashCode())), entryName);
		if (target.isFile() && target.lastModified() >= swc.lastModified())
			return target;
		try (ZipFile zip = new ZipFile(swc))
		{
			ZipEntry entry = zip.getEntry(entryName);
			if (entry == null)
				return null;
			target.getParentFile().mkdirs();
			try (InputStream in = zip.getInputStream(entry))
			{
				Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			return target;
		}
		catch (IOException e)
		{
			return null;
		}
	}
}
