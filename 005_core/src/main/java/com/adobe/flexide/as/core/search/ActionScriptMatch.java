package com.adobe.flexide.as.core.search;

import com.adobe.flash.compiler.definitions.IBindableVariableDefinition;
import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.IFunctionDefinition;
import com.adobe.flash.compiler.definitions.IGetterDefinition;
import com.adobe.flash.compiler.definitions.IPackageDefinition;
import com.adobe.flash.compiler.definitions.ISetterDefinition;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flash.compiler.tree.as.IIdentifierNode;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.search.IDefinitionOccurrence;
import com.adobe.flexbuilder.codemodel.search.ISWCOccurrence;
import com.adobe.flexide.as.core.ASDefinitionLabelProvider;
import com.adobe.flexide.as.core.ASType;

import java.util.Collection;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Path;
import org.eclipse.search.ui.text.Match;
import org.eclipse.swt.graphics.Image;

/**
* A convenience wrapper class that holds a single search result from an Action Script Search Query.
*
*/
public class ActionScriptMatch extends Match
{

	private String fPath;
	private String fQName;

	private ASType fContainingType;
	private ASType fContainingDefType;

	private String fContainerName;
	private String fContainingDefName;
	private String fPackageName;
	private Image fImage;
	/**
	 * Stays empty when the occurrence is not from a SWC and no code model project matches.
	 */
	private String fPackageContext = ""; //$NON-NLS-1$

	/**
	 * Consruct a simple file match unit. Contains the match representing the occurrence as well as extractign other information such as containing defintion type, code snippet etc.
	 *
	 * @param project The CM project.
	 * @param file The file in which the occurance was found.
	 * @param result The occurance of the definition in a text file that was found.
	 */
	public ActionScriptMatch(IProject project, IResource file, IDefinitionOccurrence result)
	{
		// The file can be null when the collector's code model document has no IFile.
		super(file, result.getStart(), result.getLength());
		init(project, result);
	}

	/**
	 * Consruct a simple swc match unit. Contains the match representing the occurrence as well as extractign other information such as containing defintion type.
	 *
	 * @param project The CM project.
	 * @param swc The swc container resource.
	 * @param result The occurance of the definition in a text file that was found.
	 */
	public ActionScriptMatch(IProject project, SWCResource swc, IDefinitionOccurrence result)
	{
		super(swc, result.getStart(), result.getLength());
		init(project, result);
	}

	private void init(IProject project, IDefinitionOccurrence result)
	{
		// Only checked when assertions are enabled.
		assert (project != null);
		fPath = result.getPath();
		String baseName = new Path(fPath).lastSegment();

		// Falls back to the last path segment. For example, ".../src/Main.as" gives "Main.as".
		fQName = (result.getContainingDefinition() != null) ? result.getContainingDefinition().getQualifiedName() : baseName;

		if (result.getContainingDefinition() != null)
		{
			// For a package definition, its own base name is the package name.
			if (result.getContainingDefinition() instanceof IPackageDefinition)
				fPackageName = result.getContainingDefinition().getBaseName();
			else {
				fPackageName = result.getContainingDefinition().getPackageName();
			}
		}
		// A null or empty package is shown with the localized default-package label.
		if (fPackageName == null || fPackageName.length() == 0)
		{
			fPackageName = Messages.getString("ActionScriptMatch.defaultPackage"); //$NON-NLS-1$
		}

		// the package context is the SWC name or the name of the project that owns the containing definition
		if (result instanceof ISWCOccurrence) {
			fPackageContext = ((ISWCOccurrence)result).getSWCName();
		} else {
			IDefinition containingDef = result.getContainingDefinition();
			if (containingDef != null)
			{
				// Projects are matched by compiler project identity. The first matching code model
				// project supplies the name.
				ICompilerProject compilerProject = CMFactory.getManager().getCompilerProjectForDefinition(containingDef);
				
		        Collection<IProject> allProjects = CMFactoryInternal.getManager().getCMProjectsForFile(result.getFileSpecification());
		        
		        for (IProject cmProject : allProjects)
		        {
		        	if (cmProject.getCompilerProject() == compilerProject)
		        	{
		        		fPackageContext = cmProject.getSpecification().getProjectName();
		        		break;
		        	}
		        	
		        }
			}
		}
		
		fContainingDefName = (result.getContainingDefinition() != null) ? result.getContainingDefinition().getBaseName() : ""; //$NON-NLS-1$
		fContainingDefType = ASDefinitionLabelProvider.getType(result.getContainingDefinition());

		IDefinition container = result.getContainer();
		fContainingType = ASDefinitionLabelProvider.getType(container);


		String containerText = ""; //$NON-NLS-1$

		if (container != null)
		{
			containerText = container.getBaseName();
		}
		else
		{
			containerText = baseName;
		}

		// Generated event handler names are shown in a user friendly way.
		if (containerText.startsWith("__flexbuilder__")) //$NON-NLS-1$
		{
			fContainingType = ASType.EVENT;
			int lastDot = containerText.lastIndexOf('_');
			if (lastDot != -1 && lastDot + 1 < containerText.length())
			{
				containerText = containerText.substring(lastDot + 1);
			}
			else
			{
				containerText = "event-handler"; //$NON-NLS-1$
			}
		}

		if (container instanceof IFunctionDefinition)
		{
			ICompilerProject compilerProject = project.getCompilerProject();
			// If the definition lives in another compiler project, signatures are resolved against
			// that project. A null project is left as it is.
			if (compilerProject!= null && !CodeModelSupport.containsDefinition(compilerProject, container)) {  
				ICompilerProject compProject = CMFactory.getManager().getCompilerProjectForDefinition(container);
				if (compProject != null) {
					// use the compiler project that actually contains the definition
					compilerProject = compProject;
				}
			}


			IDefinition def = container;
			// For a bindable variable's setter, the getter's signature is shown whenever the
			// getter resolves.
			if (container instanceof IBindableVariableDefinition && container instanceof ISetterDefinition)
			{
				IGetterDefinition getDef= ((ISetterDefinition)container).resolveGetter(compilerProject);
				// prefer to show the signature of the getter even if there is a setter
				if (getDef != null)
				{
					def = getDef;
				}
			}

			// get the argument signature
			String functionSignature = ASDefinitionLabelProvider.getArgumentSignature(compilerProject, (IFunctionDefinition) def);
			// append the name of the function followed by argument signature for uniqueness.
			containerText = containerText + functionSignature;

			// get the return type signature
			String returnType = ASDefinitionLabelProvider.getReturnTypeSignature(compilerProject, (IFunctionDefinition) def, false, true);
			// append the return type signature to make it more unique
			containerText = containerText + returnType;
			// set this as the containing element
			fContainerName = containerText;
		}
		else if (fContainingType == ASType.PACKAGE)
		{
			// For a fully qualified name the container is the package, so use the identifier's full name instead.
			IASNode parse = (IASNode) container.getNode();
			// Finds the innermost node at the occurrence's start offset.
			parse = parse.getContainingNode(result.getStart());

			if (parse instanceof IIdentifierNode)
			{
				// A fully qualified reference shows the identifier's full dotted name instead of
				// the package text.
				if (((IIdentifierNode) parse).getIdentifierType() == IIdentifierNode.IdentifierType.FULLY_QUALIFIED_NAME)
				{
					fContainerName = ((IIdentifierNode) parse).getName();
				}
				else
				{
					fContainerName = containerText;
				}
			}
			else
				fContainerName = containerText;
		}
		else
		{
			fContainerName = containerText;
		}

		fImage = ASDefinitionLabelProvider.getImageForDefinition(project, container);
	}

	public Image getImage()
	{
		return fImage;
	}

	/**
	 * A match counts as a SWC match only when its element is a SWCResource.
	 */
	public boolean isSWCMatch()
	{
		return getElement() instanceof SWCResource;
	}

	public String getPath()
	{
		return fPath;
	}

	public String getQualifiedName()
	{
		return fQName;
	}

	public ASType getContainingDefinitionType()
	{
		return fContainingDefType;
	}

	public ASType getContainerType()
	{
		return fContainingType;
	}

	public String getContainerName()
	{
		return fContainerName;
	}

	public String getPackageName()
	{
		return fPackageName;
	}

	public String getPackageContext()
	{
		return fPackageContext;
	}

	public String getContainingDefinitionName()
	{
		return fContainingDefName;
	}

}
