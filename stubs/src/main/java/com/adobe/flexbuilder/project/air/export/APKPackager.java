package com.adobe.flexbuilder.project.air.export;

import com.adobe.flexbuilder.project.air.internal.xml.ApplicationXMLModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Stand-in for the IDE's AIR export: the Android packager of the stand-in SDK. It builds the
 * packaging tool's command (java -jar &lt;SDK&gt;/lib/adt.jar -package -target apk|apk-debug|
 * apk-emulator|apk-captive-runtime [-listen port | -connect host] [-airDownloadURL url] -storetype
 * pkcs12 -keystore cert -storepass password App.apk app.xml files... [-extdir dir]) and, instead of
 * running the tool, writes the package itself from the same inputs: a zip holding
 * AndroidManifest.xml (the package name: "air." and the application id, '-' made '_'),
 * assets/debug (for a debug package: "listen port" or "connect host"), the descriptor as
 * assets/META-INF/AIR/application.xml and the files under assets/. It records the command as a
 * line "apkpackager&lt;TAB&gt;arg..." (from -package on) in the file FLEXIDE_PROGRAMS_LOG (default
 * /tmp/flexide-programs.log). A certificate must be given, a PKCS#12 key store that opens with the
 * password given, as signing needs.
 */
public class APKPackager extends AbstractFilePackager implements IAPKPackager
{
	private boolean debug;

	private int debugPort = -1;

	private String debugHost;

	private boolean emulator;

	private File extensionDir;

	private boolean includeCaptiveRuntime;

	private String airDownloadURL;

	/** The command of the last create, for getCommandString. */
	private ArrayList<String> lastCommand;

	public void setDebug(boolean debug)
	{
		this.debug = debug;
	}

	public void setDebugPort(int debugPort)
	{
		this.debugPort = debugPort;
	}

	public void setDebugHost(String debugHost)
	{
		this.debugHost = debugHost;
	}

	public void setEmulator(boolean emulator)
	{
		this.emulator = emulator;
	}

	public void setExtensionDir(File extensionDir)
	{
		this.extensionDir = extensionDir;
	}

	public void setIncludeCaptiveRuntime(boolean includeCaptiveRuntime)
	{
		this.includeCaptiveRuntime = includeCaptiveRuntime;
	}

	public void setAIRDownloadURL(String airDownloadURL)
	{
		this.airDownloadURL = airDownloadURL;
	}

	/** The -target value: apk-debug, apk-emulator, apk-captive-runtime or apk. */
	private String getTarget()
	{
		if (debug)
			return "apk-debug"; //$NON-NLS-1$
		if (emulator)
			return "apk-emulator"; //$NON-NLS-1$
		return includeCaptiveRuntime ? "apk-captive-runtime" : "apk"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void processCommands(List<String> command, List<String> possibleStandardParameterInOrder, List<ILaunchParameter> parameters,
			boolean provideNonPresentValuesAlso, AIRPackageParameterModificationHandler handler) throws IOException
	{
		String absent = provideNonPresentValuesAlso ? "" : null; //$NON-NLS-1$
		processJavaCommands(project.getProjectSettings().getFlexSDK().getLocation().append("lib"), command, possibleStandardParameterInOrder, parameters); //$NON-NLS-1$
		add("-target", getTarget(), command, possibleStandardParameterInOrder, parameters, handler); //$NON-NLS-1$
		add("-listen", debug && debugPort > 0 ? String.valueOf(debugPort) : absent, command, possibleStandardParameterInOrder, parameters, handler); //$NON-NLS-1$
		add("-connect", debug && debugPort <= 0 && debugHost != null ? debugHost : absent, command, possibleStandardParameterInOrder, parameters, handler); //$NON-NLS-1$
		add("-airDownloadURL", airDownloadURL != null ? airDownloadURL : absent, command, possibleStandardParameterInOrder, parameters, handler); //$NON-NLS-1$
		add("-storetype", "pkcs12", command, possibleStandardParameterInOrder, parameters, handler); //$NON-NLS-1$ //$NON-NLS-2$
		add("-keystore", certificate != null ? certificate.toOSString() : absent, command, possibleStandardParameterInOrder, parameters, handler); //$NON-NLS-1$
		add("-storepass", certificatePassword != null ? certificatePassword : absent, command, possibleStandardParameterInOrder, parameters, handler); //$NON-NLS-1$
		add("APPLICATION", destination != null ? destination.toOSString() : absent, command, possibleStandardParameterInOrder, parameters, handler); //$NON-NLS-1$
		add("APP_DESCRIPTOR", appXMLFile != null ? appXMLFile.getLocation().toOSString() : absent, command, possibleStandardParameterInOrder, parameters, handler); //$NON-NLS-1$
		if (filesForExport != null)
		{
			for (int i = 0; i < filesForExport.length; i++)
				add("FILE_TO_PACKAGE" + i, getPathInPackage(filesForExport[i]), command, possibleStandardParameterInOrder, parameters, handler); //$NON-NLS-1$
		}
		add("-extdir", extensionDir != null ? extensionDir.getPath() : absent, command, possibleStandardParameterInOrder, parameters, handler); //$NON-NLS-1$
	}

	private void add(String name, String value, List<String> command, List<String> possibleStandardParameterInOrder, List<ILaunchParameter> parameters,
			AIRPackageParameterModificationHandler handler)
	{
		String modified = value == null || value.isEmpty() ? value : getModifiedParameterString(name, value, handler);
		addToCommand(name, modified, command, possibleStandardParameterInOrder, parameters);
	}

	/** The file's path relative to the root folder (its path in the package); its location when outside. */
	private String getPathInPackage(IFile file)
	{
		IPath location = file.getLocation();
		if (rootFolder != null && rootFolder.isPrefixOf(location))
			return location.makeRelativeTo(rootFolder).toPortableString();
		return location.toOSString();
	}

	public ArrayList<String> create() throws CoreException
	{
		return create(getModificationPackageHandler());
	}

	public ArrayList<String> create(AIRPackageParameterModificationHandler handler) throws CoreException
	{
		packagerErrors = new ArrayList<String>();
		validateDestination();
		ArrayList<String> command = new ArrayList<String>();
		ArrayList<String> names = new ArrayList<String>();
		try
		{
			processCommands(command, names, null, false, handler);
			if (handler != null && handler.isNewParameterPresentOtherThanNewPackageContent())
				processAdditionalCommands(command, names, null, handler.getNewParameters());
			lastCommand = command;
			record(command);
			writePackage(command, names);
		}
		catch (IOException e)
		{
			packagerErrors.add(e.getLocalizedMessage());
		}
		markDerived();
		return packagerErrors;
	}

	public String getCommandString(AIRPackageParameterModificationHandler handler) throws CoreException
	{
		ArrayList<String> command = new ArrayList<String>();
		try
		{
			processCommands(command, null, null, false, handler);
		}
		catch (IOException e)
		{
			if (lastCommand == null)
				throw new CoreException(org.eclipse.core.runtime.Status.error(e.getLocalizedMessage(), e));
			command = lastCommand;
		}
		return getCommandStringFromArrray(command);
	}

	/** Appends the command, from -package on, to the programs log. */
	private static void record(List<String> command) throws IOException
	{
		String log = System.getenv().getOrDefault("FLEXIDE_PROGRAMS_LOG", "/tmp/flexide-programs.log"); //$NON-NLS-1$ //$NON-NLS-2$
		StringBuilder line = new StringBuilder("apkpackager"); //$NON-NLS-1$
		for (String argument : command.subList(Math.max(0, command.indexOf("-package")), command.size())) //$NON-NLS-1$
			line.append('\t').append(argument);
		try (PrintWriter out = new PrintWriter(new FileWriter(log, true)))
		{
			out.println(line);
		}
	}

	/** Writes the package from the command's arguments, as the tool reads them. */
	private void writePackage(List<String> command, List<String> names) throws IOException
	{
		String apk = value(command, names, "APPLICATION"); //$NON-NLS-1$
		String descriptor = value(command, names, "APP_DESCRIPTOR"); //$NON-NLS-1$
		String keystore = value(command, names, "-keystore"); //$NON-NLS-1$
		if (apk == null || !apk.endsWith(".apk")) //$NON-NLS-1$
			throw new IOException("The package must be an .apk file: " + apk); //$NON-NLS-1$
		if (keystore == null)
			throw new IOException("No signing certificate is given."); //$NON-NLS-1$
		String storepass = value(command, names, "-storepass"); //$NON-NLS-1$
		try (InputStream in = new FileInputStream(resolve(keystore)))
		{
			java.security.KeyStore.getInstance("PKCS12").load(in, storepass == null ? null : storepass.toCharArray()); //$NON-NLS-1$
		}
		catch (Exception e)
		{
			throw new IOException("The signing certificate cannot be opened with the password given: " + keystore, e); //$NON-NLS-1$
		}
		if (descriptor == null || !new File(descriptor).isFile())
			throw new IOException("File not found: " + descriptor); //$NON-NLS-1$
		List<String> files = new ArrayList<String>();
		for (int i = 0; i < names.size(); i++)
		{
			if (names.get(i).startsWith("FILE_TO_PACKAGE")) //$NON-NLS-1$
			{
				if (!resolve(command.get(i)).exists())
					throw new IOException("File not found: " + command.get(i)); //$NON-NLS-1$
				files.add(command.get(i));
			}
		}
		String appId;
		try (InputStream in = new FileInputStream(descriptor))
		{
			appId = new ApplicationXMLModel(in).getAppId();
		}
		catch (Exception e)
		{
			throw new IOException("The application descriptor cannot be read: " + descriptor, e); //$NON-NLS-1$
		}
		if (appId == null)
			throw new IOException("The application descriptor has no id: " + descriptor); //$NON-NLS-1$
		String listen = value(command, names, "-listen"), connect = value(command, names, "-connect"); //$NON-NLS-1$ //$NON-NLS-2$
		File apkFile = resolve(apk);
		apkFile.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apkFile)))
		{
			String manifest = "<manifest package=\"air." + appId.replace('-', '_') + "\" target=\"" + value(command, names, "-target") + "\"/>\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			addText(zip, "AndroidManifest.xml", manifest); //$NON-NLS-1$
			if (listen != null)
				addText(zip, "assets/debug", "listen " + listen + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			else if (connect != null)
				addText(zip, "assets/debug", "connect " + connect + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			addFile(zip, "assets/META-INF/AIR/application.xml", new File(descriptor)); //$NON-NLS-1$
			java.util.Set<String> added = new java.util.HashSet<String>();
			for (String file : files)
			{
				// a file given twice (e.g. contributed and in the output folder as well) goes in once
				String entry = "assets/" + (new File(file).isAbsolute() ? new File(file).getName() : file); //$NON-NLS-1$
				if (added.add(entry))
					addFile(zip, entry, resolve(file));
			}
		}
	}

	/** A path of the command, relative to the root folder (the tool's working folder) unless absolute. */
	private File resolve(String path)
	{
		File file = new File(path);
		return file.isAbsolute() || rootFolder == null ? file : new File(rootFolder.toFile(), path);
	}

	private static String value(List<String> command, List<String> names, String name)
	{
		int at = names.indexOf(name);
		if (at < 0)
			return null;
		// a positional parameter is its value; an option is followed by it
		return name.startsWith("-") ? (at + 1 < command.size() && name.equals(names.get(at + 1)) ? command.get(at + 1) : null) : command.get(at); //$NON-NLS-1$
	}

	private static void addText(ZipOutputStream zip, String name, String text) throws IOException
	{
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
	}

	private static void addFile(ZipOutputStream zip, String name, File file) throws IOException
	{
		if (file.isDirectory())
		{
			File[] children = file.listFiles();
			if (children != null)
			{
				for (File child : children)
					addFile(zip, name + "/" + child.getName(), child); //$NON-NLS-1$
			}
			return;
		}
		zip.putNextEntry(new ZipEntry(name));
		try (InputStream in = new FileInputStream(file))
		{
			in.transferTo(zip);
		}
		zip.closeEntry();
	}
}
