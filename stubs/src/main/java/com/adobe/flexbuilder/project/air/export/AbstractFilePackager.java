package com.adobe.flexbuilder.project.air.export;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.util.ProjectUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

/**
 * Stand-in for the IDE's AIR export: the base of a packager that builds a package file from the
 * files of a project's output folder by running the SDK's packaging tool (java -jar adt.jar -package
 * ...). It keeps what it is given (init and the setters) and builds the tool's command line:
 * addToCommand adds one parameter (a name and its value; for the positional APPLICATION,
 * APP_DESCRIPTOR and FILE_TO_PACKAGE&lt;n&gt; the value only, for a flag whose value is "&lt;not
 * needed&gt;" the name only), and records, beside each argument, the name of the parameter it
 * belongs to, and the parameter itself for the list a user edits.
 */
public abstract class AbstractFilePackager implements IPackager
{
	/** The value of a parameter that is a flag without a value. */
	protected static final String NOT_NEEDED = "<not needed>"; //$NON-NLS-1$

	/** The errors of the last create (the tool's output when it failed). */
	protected ArrayList<String> packagerErrors = new ArrayList<String>();

	protected IProgressMonitor monitor = new NullProgressMonitor();

	/** Where the package goes. */
	protected IPath destination;

	/** The files to package, all within the root folder. */
	protected IFile[] filesForExport;

	/** The application's descriptor. */
	protected IFile appXMLFile;

	/** The folder the files to package are in (the output folder); their paths in the package are relative to it. */
	protected IPath rootFolder;

	protected IActionScriptProject project;

	/** The signing certificate (a PKCS#12 file); null or empty to package unsigned. */
	protected IPath certificate;

	protected String certificatePassword;

	public void init(IPath destination, IFile[] filesForExport, IFile appXMLFile, IPath rootFolder, IActionScriptProject project)
	{
		this.destination = destination;
		this.filesForExport = filesForExport;
		this.appXMLFile = appXMLFile;
		this.rootFolder = rootFolder;
		this.project = project;
	}

	public void setProgressMonitor(IProgressMonitor monitor)
	{
		this.monitor = monitor == null ? new NullProgressMonitor() : monitor;
	}

	public void setCertificate(IPath certificate)
	{
		this.certificate = certificate;
	}

	public void setCertificatePassword(String certificatePassword)
	{
		this.certificatePassword = certificatePassword;
	}

	/** The handler of this packager's own parameter modifications: a plain packager has none (null). */
	protected AIRPackageParameterModificationHandler getModificationPackageHandler()
	{
		return null;
	}

	/** The java program of the running Java. */
	public static String getJavaBinary()
	{
		return new File(System.getProperty("java.home"), "bin" + File.separator + "java").getAbsolutePath(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/** The packaging tool of the project's SDK: &lt;SDK&gt;/lib/adt.jar. */
	public static String getAdtPathOfProjectSDK(IActionScriptProject project) throws IOException
	{
		IFlexSDK sdk = ProjectUtil.getFlexSDK(project);
		if (sdk == null || sdk.getLocation() == null)
			throw new IOException("The project has no SDK, so no packaging tool (adt.jar)."); //$NON-NLS-1$
		return sdk.getLocation().append("lib").append("adt.jar").toOSString(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The destination is set and is no folder. */
	protected void validateDestination() throws CoreException
	{
		if (destination == null || destination.isEmpty())
			throw new CoreException(Status.error("No destination is set for the package.")); //$NON-NLS-1$
		if (destination.toFile().isDirectory())
			throw new CoreException(Status.error("The destination of the package is a folder: " + destination.toOSString())); //$NON-NLS-1$
	}

	/**
	 * Starts the command: the java program, -jar, the packaging tool in the folder packagerRootPath,
	 * and -package. An IOException when the tool (adt.jar) is not there.
	 */
	protected void processJavaCommands(IPath packagerRootPath, List<String> command, List<String> possibleStandardParameterInOrder,
			List<ILaunchParameter> parameters) throws IOException
	{
		if (!packagerRootPath.append("adt.jar").toFile().isFile()) //$NON-NLS-1$
			throw new IOException("The packaging tool is missing: " + packagerRootPath.append("adt.jar").toOSString()); //$NON-NLS-1$ //$NON-NLS-2$
		addToCommand("JAVA", getJavaBinary(), command, possibleStandardParameterInOrder, null); //$NON-NLS-1$
		addToCommand("-jar", packagerRootPath.append("adt.jar").toOSString(), command, possibleStandardParameterInOrder, null); //$NON-NLS-1$ //$NON-NLS-2$
		addToCommand("-package", NOT_NEEDED, command, possibleStandardParameterInOrder, null); //$NON-NLS-1$
	}

	/**
	 * Adds a parameter: to the command (any list may be null), its arguments, with the parameter's
	 * name beside each in possibleStandardParameterInOrder; to parameters, the parameter. A null value
	 * adds nothing; an empty value adds the parameter to the list only.
	 */
	protected void addToCommand(String name, String value, List<String> command, List<String> possibleStandardParameterInOrder,
			List<ILaunchParameter> parameters)
	{
		if (value == null)
			return;
		if (parameters != null)
			parameters.add(new LaunchParameter(name, value));
		if (command == null || value.isEmpty())
			return;
		List<String> arguments = new ArrayList<String>();
		if (isPositional(name))
			arguments.add(value);
		else if (NOT_NEEDED.equals(value))
			arguments.add(name);
		else if ("JAVA".equals(name)) //$NON-NLS-1$
			arguments.add(value);
		else
		{
			arguments.add(name);
			arguments.add(value);
		}
		for (String argument : arguments)
		{
			command.add(argument);
			if (possibleStandardParameterInOrder != null)
				possibleStandardParameterInOrder.add(name);
		}
	}

	private static boolean isPositional(String name)
	{
		return "APPLICATION".equals(name) || "APP_DESCRIPTOR".equals(name) || name.startsWith("FILE_TO_PACKAGE"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Adds the parameters a user added: at the end, or (LocationInfo.PLACE_BEFORE) before the first
	 * argument of the parameter they name.
	 */
	protected void processAdditionalCommands(List<String> command, List<String> possibleStandardParameterInOrder,
			List<ILaunchParameter> parameters, List<ILaunchParameter> newParameters)
	{
		if (newParameters == null)
			return;
		for (ILaunchParameter parameter : newParameters)
		{
			int at = -1;
			if (parameter.getLocationInfo() == ILaunchParameter.LocationInfo.PLACE_BEFORE && parameter instanceof INewLaunchParameter
					&& possibleStandardParameterInOrder != null)
				at = possibleStandardParameterInOrder.indexOf(((INewLaunchParameter) parameter).getPlaceBeforeArgName());
			List<String> arguments = new ArrayList<String>();
			List<String> names = new ArrayList<String>();
			addToCommand(parameter.getName(), parameter.getValue(), arguments, names, parameters);
			if (command == null)
				continue;
			if (at < 0 || at > command.size())
			{
				command.addAll(arguments);
				if (possibleStandardParameterInOrder != null)
					possibleStandardParameterInOrder.addAll(names);
			}
			else
			{
				command.addAll(at, arguments);
				possibleStandardParameterInOrder.addAll(at, names);
			}
		}
	}

	protected String getModifiedParameterString(String name, String value, AIRPackageParameterModificationHandler handler)
	{
		return AIRPackageParameterModificationHelper.getModifiedParameterString(name, value, handler);
	}

	/** The file's path as the handler modifies it; null when there is no file (then) or it is modified away. */
	protected String getModifiedFilePathString(String name, File file, AIRPackageParameterModificationHandler handler)
	{
		return getModifiedParameterString(name, file == null ? null : file.getPath(), handler);
	}

	protected File getModifiedFile(String name, File file, AIRPackageParameterModificationHandler handler)
	{
		String path = getModifiedFilePathString(name, file, handler);
		if (path == null)
			return null;
		return file != null && path.equals(file.getPath()) ? file : new File(path);
	}

	protected boolean isFileDifferent(File originalFile, File modifiedFile)
	{
		return AIRPackageParameterModificationHelper.isFileDifferent(originalFile, modifiedFile);
	}

	/**
	 * The command as one line: the arguments separated by spaces, one holding a space in double
	 * quotes.
	 */
	protected String getCommandStringFromArrray(ArrayList<String> command)
	{
		StringBuilder line = new StringBuilder();
		for (String argument : command)
		{
			if (line.length() > 0)
				line.append(' ');
			line.append(argument.indexOf(' ') == -1 ? argument : '"' + argument + '"');
		}
		return line.toString();
	}

	/**
	 * Has the workspace see what packaging wrote in the root folder, and marks the package (when in
	 * the workspace) derived.
	 */
	protected void markDerived()
	{
		try
		{
			if (rootFolder != null)
			{
				for (org.eclipse.core.resources.IContainer container : ResourcesPlugin.getWorkspace().getRoot().findContainersForLocationURI(rootFolder.toFile().toURI()))
					container.refreshLocal(IResource.DEPTH_INFINITE, null);
			}
			if (destination != null)
			{
				IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(destination);
				if (file != null)
				{
					file.refreshLocal(IResource.DEPTH_ZERO, null);
					if (file.exists())
						file.setDerived(true, null);
				}
			}
		}
		catch (CoreException e)
		{
			GlobalLog.log(e.getLocalizedMessage(), e);
		}
	}
}
