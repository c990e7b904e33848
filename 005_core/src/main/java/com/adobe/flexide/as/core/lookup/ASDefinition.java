/*
 * Captures a compiler definition as a snapshot for editor navigation and hover. The constructor
 * copies file paths, name, name span, evaluation and defining types, ASType and a hash out of the
 * IDefinition. It also keeps a definition link, which is re-resolved under the code-model lock
 * whenever the signature, image, ASDoc comment or attached source needs the live definition.
 * Callers may then record where the reference sits with one of the setReferenceInformation
 * overloads. openInEditor opens the declaring file from the stored offsets, falls back to attached
 * source found through the project and the projects it references, and otherwise shows an
 * information dialog.
 */
package com.adobe.flexide.as.core.lookup;

import com.adobe.flash.compiler.common.LibraryPathUtils;
import com.adobe.flash.compiler.definitions.IAppliedVectorDefinition;
import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.IDocumentableDefinition;
import com.adobe.flash.compiler.definitions.IFunctionDefinition;
import com.adobe.flash.compiler.definitions.IInterfaceDefinition;
import com.adobe.flash.compiler.definitions.ITypeDefinition;
import com.adobe.flash.compiler.definitions.IVariableDefinition;
import com.adobe.flash.compiler.definitions.metadata.IMetaTag;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flash.compiler.tree.as.IExpressionNode;
import com.adobe.flash.compiler.tree.as.IMemberAccessExpressionNode;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.asdoc.ASDocUtils;
import com.adobe.flexbuilder.codemodel.asdoc.IDefinitionComment;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.links.DefinitionLinkFactory;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.project.Project;
import com.adobe.flexbuilder.codemodel.project.IFlexIDEProjectSpecification;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexbuilder.codemodel.tree.ExpressionNodeUtils;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.ASDefinitionLabelProvider;
import com.adobe.flexide.as.core.ASType;
import com.adobe.flexide.as.core.help.ActionScriptHelpManager;
import com.adobe.flexide.as.core.help.ActionScriptHelpResource;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.Messages;
import com.adobe.flexide.editorcore.loadservice.CMLoadServiceProvider;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.help.IHelpResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Shell;

/**
 * Implements IAdaptable so that help lookups can obtain an IHelpResource through getAdapter.
 */
public class ASDefinition implements IAdaptable {

	/**
	 * Path of the file holding the definition, as given by getContainingFilePath; kept apart from
	 * the source path below.
	 */
	protected String		fDefinitionActualPath 	= null;
	
	/**
	 * Source file path resolved against the project; when null, openInEditor searches attached
	 * source through getContainingSourceFilePath instead.
	 */
	protected String		fDefinitionSourcePath	= null;

	/**
	 * Start of the definition's name in its file; -1 here or in the length makes isImplicit return
	 * true.
	 */
	protected int 			fDefinitionOffset		= -1;

	/**
	 * Name span length, computed in the constructor as nameEnd minus nameStart.
	 */
	protected int 			fDefinitionLength		= -1;	

	protected String 		fDefinitionShortName	= null;	

	protected String 		fDefinitionQualifiedName;	

	/**
	 * Span of the reference in the document where the lookup happened; -1 until a
	 * setReferenceInformation call.
	 */
	protected int			fReferenceOffset; 

	protected int			fReferenceLength;

	/**
	 * Qualified name of the type the definition evaluates to, or an empty string when none is
	 * computed.
	 */
	protected String		fEvaluationType;

	/**
	 * Qualified name of the class or interface declaring a member, "Vector" for members of applied
	 * vectors, or the definition's own name or empty string otherwise.
	 */
	protected String		fDefiningTypeName;

	/**
	 * Qualified type name to the left of a member access holding the reference, or null.
	 */
	protected String 		fContainingType;
	
	/**
	 * Compared first in equals as a cheap rejection before the other fields.
	 */
	protected int fHash;	// hash of the wrapped definition
	
	protected ASType fDefinitionType; 

	/**
	 * Lets later calls reach the live definition again; a null link makes signature, image,
	 * comment and source lookups fall back or return null.
	 */
	protected IDefinitionLink fDefinitionLink;

	/**
	 * May be null; computeEvaluationType checks it before resolving any type.
	 */
	private final ICompilerProject project;

	public String getDefinitionActualPath() {
		return fDefinitionActualPath;
	}	

	public String getDefinitionSourcePath() {
		return fDefinitionSourcePath;
	}	

	public int getDefinitionOffset() {
		return fDefinitionOffset;
	}

	public int getDefinitionLength() {		
		return fDefinitionLength;
	}

	public String getDefinitionShortName() {
		return fDefinitionShortName;
	}

	public String getDefinitionQualifiedName() {
		return fDefinitionQualifiedName;
	}

	public int getReferenceOffset() {
		return fReferenceOffset; 
	} 

	public int getReferenceLength() {
		return fReferenceLength;	
	}

	public String getEvaluationType() {
		return fEvaluationType;
	}	

	/**
	 * Resolves the link each call under the code-model lock, so the signature follows the current
	 * model; without a link, only the qualified name captured at construction is returned.
	 */
	public String getSignature() {
		if (fDefinitionLink != null)
		{
			synchronized(CMFactory.getLockObject())
			{
				return ASDefinitionLabelProvider.getDefinitionSignature(
						this.getProject(), 
						fDefinitionLink.resolveLink());
			}
		}
		else
		{
			return fDefinitionQualifiedName;
		}
	}

	/**
	 * Returns null when there is no link, so callers must handle a missing image.
	 */
	public ImageDescriptor getImageDescriptor() {
		if (fDefinitionLink != null)
		{
			synchronized(CMFactory.getLockObject())
			{
				return ASDefinitionLabelProvider.getImageDescriptorForDefinition(
						fDefinitionLink.resolveLink());
			}
		}
		else 
		{
			return null;
		}
	}

	/**
	 * Walks up the class hierarchy from the type enclosing the given definition, looking for a
	 * member with the same base name among each class's immediate members. It returns the first
	 * class whose member has an explicit doc comment, and null when the chain of base classes runs
	 * out.
	 */
	private IDefinition getASDocClass(IDefinition link) 
	{
		IDefinition 		type 		= link.getAncestorOfType(ITypeDefinition.class);
		IDefinition 		baseClass;
		ASDefinitionFilter  filter 		= new ASDefinitionFilter(
				ASDefinitionFilter.ClassificationValue.ALL,
				ASDefinitionFilter.SearchScopeValue.IMMEDIATE_MEMBERS,
				ASDefinitionFilter.AccessValue.ALL,
				type);
		IDefinition 		definition 	= MemberedDefinitionUtils.getMemberByName((IClassDefinition)type, this.project, link.getBaseName(), filter);

		while (type instanceof IClassDefinition)
		{
			if (definition != null && ((IDocumentableDefinition)definition).hasExplicitComment())
				return type;

			// resolveBaseClass yields null past the root class, which ends the search with null.
			baseClass = ((IClassDefinition)type).resolveBaseClass(this.project);
			if (baseClass != null)
			{
				filter     = new ASDefinitionFilter(
						ASDefinitionFilter.ClassificationValue.ALL,
						ASDefinitionFilter.SearchScopeValue.IMMEDIATE_MEMBERS,
						ASDefinitionFilter.AccessValue.ALL,
						type);
				definition = MemberedDefinitionUtils.getMemberByName((IClassDefinition)baseClass, this.project, link.getBaseName(), filter);
				type       = baseClass;
			}
			else
				return null;
		}
		return null;
	}

	/**
	 * Looks up help by the qualified name captured at construction, not by the live definition.
	 */
	protected ActionScriptHelpResource getHelpResource() 
	{
		return ActionScriptHelpManager.Instance().getHelpResourceForQualifedName(fDefinitionQualifiedName);
	}

	/**
	 * Replaces the last dot of the qualified name with an underscore, so flash.display.Sprite
	 * becomes flash.display_Sprite. A top-level name such as Array becomes globalClassifier_Array.
	 * Applied vectors are first mapped to Vector, so Vector.<int> gives globalClassifier_Vector.
	 */
	private String makeITypeURL(ITypeDefinition type)
	{
		String qname = type.getQualifiedName();
		if (type instanceof IAppliedVectorDefinition)
		{
			qname = "Vector";
		}

		int lastDot = qname.lastIndexOf('.');
		if (lastDot != -1)
		{
			StringBuffer buf = new StringBuffer(qname);
			buf.setCharAt(lastDot, '_');
			qname = buf.toString();
		}
		else
		{
			qname = MessageFormat.format("globalClassifier_{0}", qname); //$NON-NLS-1$
		}
		return qname;
	}

	/**
	 * Joins package and base name with an underscore, using prefix as the package of top-level
	 * definitions; for example, package flash.utils and base name getTimer give
	 * flash.utils_getTimer.
	 */
	private String makePackageLevelURL(String prefix, IDefinition definition )
	{
		String packageName = definition.getPackageName();

		if (packageName.equals(""))
			packageName = prefix;

		return packageName + '_' + definition.getBaseName();
	}

	/**
	 * For parent flash.display.Sprite and member width, this yields "width
	 * (flash.display.Sprite.width)".
	 */
	private String makeLabelForMember(ITypeDefinition parent, IDefinition member)
	{
		return member.getBaseName()+" ("+parent.getQualifiedName()+"."+member.getBaseName()+")"; //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-1$
	}

	public IDefinitionLink getDefinitionLink()
	{
		return fDefinitionLink;
	}

	public String getDefiningType() 
	{
		return fDefiningTypeName;
	}

	public String getContainingType()
	{
		return fContainingType;
	}

	/**
	 * Returns null when there is no link or when the resolved definition cannot carry ASDoc; the
	 * instanceof test is also false for a null resolution.
	 */
	public IDefinitionComment getComment() 
	{

		if (fDefinitionLink != null)
		{
			synchronized (CMFactory.getLockObject()) {

				final IDefinition definition = fDefinitionLink.resolveLink();
				if (!(definition instanceof IDocumentableDefinition))
					return null;

				return ASDocUtils.getCommentForDefinition(this.getProject(), definition);
			}

		}
		else
		{
			return null;
		}
	}

	public ASType getASType()
	{
		return fDefinitionType;
	}

	/**
	 * Copies every displayed value eagerly, so the snapshot stays usable after the model changes,
	 * and only the link leads back to the definition. project must be assigned first because
	 * computeEvaluationType reads this.project.
	 */
	public ASDefinition(IDefinition definition, ICompilerProject project)
	{
		this.project = project;
		fDefinitionActualPath 		= definition.getContainingFilePath();
		fDefinitionSourcePath 		= definition.getContainingSourceFilePath(project);
		fDefinitionShortName 		= definition.getBaseName();    							
		fEvaluationType 			= computeEvaluationType(definition);  
		fDefinitionQualifiedName 	= definition.getQualifiedName();
		fDefiningTypeName 			= computeDefiningType(definition);
		fDefinitionOffset 			= definition.getNameStart();
		// For nameStart 120 and nameEnd 125, this stores a length of 5.
		fDefinitionLength 			= definition.getNameEnd()-definition.getNameStart();
		fDefinitionType 			= ASType.getASType(definition); 
		fHash   					= definition.hashCode(); 
		// The reference span stays unknown until setReferenceInformation is called.
		fReferenceOffset 			= -1;
		fReferenceLength 			= -1;
		fContainingType  			= null;
		fDefinitionLink  			= DefinitionLinkFactory.createLink(project,definition);
	}

	/**
	 * 
	 * @deprecated You should specify to which project the definition belongs.
	 */
	@Deprecated
	public ASDefinition(IDefinition definition)
	{
		// Finds the compiler project from the definition itself.
		this(definition, CodeModelSupport.findCompilerProjectForDefinition(definition));
	}

	/**
	 * Records the reference's span and, through computeContainingType, the type named to the left
	 * of a member access around it.
	 */
	public void setReferenceInformation(IExpressionNode reference) 
	{
		fContainingType = computeContainingType(reference);
		
		// A node that is itself a definition is measured from its name start rather than its node
		// start.
		fReferenceOffset = (reference instanceof IDefinition ? ((IDefinition)reference).getNameStart() : reference.getStart());

		final int refLength = reference.getEnd()-reference.getStart();
		
		// this is something like [Inspectable] which is an IMetaTag.
		if (reference.getParent() instanceof IMetaTag)
		{
			fReferenceOffset = reference.getStart();
			fReferenceLength = refLength;
		}
		else
		{
			// Both branches store the reference node's length, since in the else branch the short
			// name's length equals refLength.
			if (fDefinitionShortName.length() != refLength)
			{
				fReferenceLength = refLength;
			}
			else
				fReferenceLength = fDefinitionShortName.length();
		}
	}


	/**
	 * Takes the span directly from the caller; a null container leaves the containing type null.
	 */
	public void setReferenceInformation(int referenceOffset, int referenceLength, IDefinition container) 
	{
		fContainingType  = container != null ? container.getQualifiedName() : null;
		fReferenceOffset = referenceOffset;
		fReferenceLength = referenceLength;
	}

	/**
	 * Classes and interfaces evaluate to themselves, and variables to their resolved declared
	 * type. Functions evaluate to their resolved return type, or to the return type as written
	 * when it does not resolve. Unresolved variables and all other kinds fall through to the empty
	 * string.
	 */
	private String computeEvaluationType(IDefinition definition)
	{
		if (definition instanceof IClassDefinition || definition instanceof IInterfaceDefinition)
		{
			return definition.getQualifiedName();
		}

		if (definition instanceof IVariableDefinition)
		{
			ICompilerProject compilerProject = this.project;
			
			// Type resolution takes a project, so a definition owned by another compiler project
			// is resolved against the project the manager reports for it, when there is one.
			if (this.project != null && !(CodeModelSupport.containsDefinition(this.project, definition)))
			{
				ICompilerProject cProject = com.adobe.flexbuilder.codemodel.common.CMFactory.getManager().getCompilerProjectForDefinition(definition);
			
				if (cProject != null)
				{
					compilerProject = cProject;
				}
			}
			
			IDefinition resolveVariableType = null;
			
			if (compilerProject != null)
			{
				resolveVariableType = ((IVariableDefinition)definition).resolveType(compilerProject);
			}
			if (resolveVariableType != null)
			{
				return resolveVariableType.getQualifiedName(); 
			}
		}

		if (definition instanceof IFunctionDefinition)
		{
			ICompilerProject compilerProject = this.project;
			
			// Same project choice as for variables, applied to return-type resolution.
			if (this.project != null && !(CodeModelSupport.containsDefinition(this.project, definition)))
			{
				ICompilerProject cProject = com.adobe.flexbuilder.codemodel.common.CMFactory.getManager().getCompilerProjectForDefinition(definition);
			
				if (cProject != null)
				{
					compilerProject = cProject;
				}
			}
			
			IDefinition resolveReturnType = null;
			
			if (compilerProject != null)
			{
				resolveReturnType = ((IFunctionDefinition)definition).resolveReturnType(compilerProject);
			}
			if (resolveReturnType != null)
			{
				return resolveReturnType.getQualifiedName();
			}
			else
			{
				// Keeps the written return type text when it does not resolve to a definition.
				return ((IFunctionDefinition)definition).getReturnTypeAsDisplayString(); 
			}

		}

		return ""; //$NON-NLS-1$
	}

	/**
	 * When the reference is the right operand of a.b, returns a's qualified name only if a
	 * resolves to a type, so Math.max gives Math while an instance on the left gives null.
	 */
	private String computeContainingType(IASNode reference)
	{
		if (reference.getParent() instanceof IMemberAccessExpressionNode && ((IMemberAccessExpressionNode)reference.getParent()).getRightOperandNode() == reference)
		{
			IExpressionNode containingNode = ((IMemberAccessExpressionNode)reference.getParent()).getLeftOperandNode();
			IDefinition containingDefinition = ExpressionNodeUtils.getDefinition(containingNode);
			if (containingDefinition != null && containingDefinition instanceof ITypeDefinition)
				return containingDefinition.getQualifiedName();
		}
		//this is something like [Bindable] which is a metatag
		if (reference.getParent() instanceof IMetaTag && reference.getParent() instanceof IDefinition)
		{
			return ((IDefinition) reference.getParent()).getQualifiedName();
		}
		return null;
	}

	/**
	 * Class members map to their enclosing class, and interface functions to their interface.
	 * Other variables and functions map to their own qualified name. MXML id variables and every
	 * other kind give an empty string, which openInEditor treats as having no source.
	 */
	private String computeDefiningType(IDefinition definition)
	{
		if (definition instanceof IClassDefinition || definition instanceof IInterfaceDefinition)
		{
			return definition.getQualifiedName();
		}

		if (definition instanceof IVariableDefinition)
		{
			// MXML id variables skip this branch and end at the final empty string.
			if (((IVariableDefinition)definition).getVariableClassification() != IVariableDefinition.VariableClassification.MXML_ID)
			{
				IVariableDefinition.VariableClassification varClassification = ((IVariableDefinition)definition).getVariableClassification(); 
				if (varClassification == IVariableDefinition.VariableClassification.CLASS_MEMBER)
				{
					IClassDefinition containingClass = (IClassDefinition)definition.getAncestorOfType(IClassDefinition.class); 
					if (containingClass instanceof IAppliedVectorDefinition)
						return "Vector"; //$NON-NLS-1$
					return containingClass.getQualifiedName();
				}
				return definition.getQualifiedName();
			}

		}

		if (definition instanceof IFunctionDefinition)
		{
			IFunctionDefinition.FunctionClassification functionClassification = ((IFunctionDefinition) definition).getFunctionClassification(); 
			if (functionClassification == IFunctionDefinition.FunctionClassification.CLASS_MEMBER)
			{
				IClassDefinition containingClass = (IClassDefinition)definition.getAncestorOfType(IClassDefinition.class); 
				if (containingClass instanceof IAppliedVectorDefinition)
					return "Vector"; //$NON-NLS-1$
				return containingClass.getQualifiedName();
			}
			if (functionClassification == IFunctionDefinition.FunctionClassification.INTERFACE_MEMBER)
			{
				IInterfaceDefinition containingInterface = (IInterfaceDefinition)definition.getAncestorOfType(IInterfaceDefinition.class); 
				return containingInterface.getQualifiedName();
			}
			return definition.getQualifiedName();
		}

		return ""; //$NON-NLS-1$
	}


	/**
	 * A definition without a recorded name position counts as implicit, and openInEditor then
	 * skips straight to the no-source dialog.
	 */
	public boolean isImplicit()
	{
		if (fDefinitionOffset==-1 || fDefinitionLength==-1)
			return true;
		return false;
	}

	/**
	 * Rejects first on hash, then on ASType identity, then on qualified name. Snapshots of the
	 * same definition are equal as long as its hashCode is unchanged. For an argument that is not
	 * an ASDefinition, Object.equals returns false.
	 */
	public boolean equals(Object o)
	{
		if (o instanceof ASDefinition)
		{

			// check hash
			if (((ASDefinition)o).fHash != fHash)
				return false;					

			// check ASType
			if (((ASDefinition)o).fDefinitionType != fDefinitionType)
				return false;

			// check qname			
			if (((ASDefinition)o).fDefinitionQualifiedName.compareTo(fDefinitionQualifiedName) != 0)
				return false;			

			return true;

		}
		return super.equals(o);
	}

	/**
	 * Tries the recorded source path first, then attached source found across the referenced
	 * projects, which are loaded on the way. Only when both fail does it show an information
	 * dialog and return false.
	 */
	public boolean openInEditor() 
	{		
		if ( !isImplicit() && getDefinitionSourcePath() != null )
		{
			return EditorUtility.openEditorForFilePath(getDefinitionSourcePath(), getDefinitionOffset(), getDefinitionOffset()+getDefinitionLength());
		}
		else if ( !isImplicit() && getDefinitionSourcePath() == null )
		{
			IPath sourcePath = getContainingSourceFilePath(true);
			if (sourcePath!=null)
			{
				return EditorUtility.openEditorForFilePath(sourcePath.toOSString(), getDefinitionOffset(), getDefinitionOffset()+getDefinitionLength());
			}
		}

		Shell   shell   = com.adobe.flexide.as.core.ASCorePlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
		String  message = null;
		// The message names the defining type and file, appending the short name when the type
		// does not already end with it. For example, defining type flash.display.Sprite and short
		// name ns:width give flash.display.Sprite.width, while a class Sprite stays
		// flash.display.Sprite.
		if (this.getDefiningType()== null || this.getDefiningType().equals("") || this.getDefinitionActualPath()==null || this.getDefinitionActualPath().equals("")) //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-1$
			message = Messages.getString("EditorUtility.NoSource"); //$NON-NLS-1$
		else {
			String definingType = this.getDefiningType();
			String shortDefName = getDefinitionShortName();
			if (shortDefName != null) {
				// Drops any namespace prefix before the last colon, so only the local name is
				// compared and appended.
				int colonIndex = shortDefName.lastIndexOf(':');
				if (colonIndex != -1)
					shortDefName = shortDefName.substring(colonIndex + 1);
				if (!this.getDefiningType().equals(shortDefName) && !this.getDefiningType().endsWith("." + shortDefName)) //$NON-NLS-1$
					definingType = this.getDefiningType() + "." + shortDefName; //$NON-NLS-1$
			}
			message = MessageFormat.format(Messages.getString("EditorUtility.NoSourceFor"), definingType, this.getDefinitionActualPath()); //$NON-NLS-1$
		}

		MessageDialog.openInformation( shell, Messages.getString("EditorUtility.CodeNavigationErrorTitle"), message ); //$NON-NLS-1$				
		return false;
	}

	/**
	 * Depth-first: referenced projects are added before the project that references them, so the
	 * starting project comes last. A project that is missing or closed is skipped along with its
	 * references. A CoreException ends that branch silently, and a project reached along two paths
	 * is added once for each path.
	 */
	private void findReferencedProjects(IProject eclipseProject, List<IProject> referencedProjects)
	{
		try {
			if (!eclipseProject.exists() || !eclipseProject.isOpen())
			{
				return;
			}
			IProject[] projects = eclipseProject.getReferencedProjects();
			for (int i=0; i<projects.length; i++)
			{
				findReferencedProjects(projects[i], referencedProjects);
			}
			referencedProjects.add(eclipseProject);	
		} catch (CoreException e) {
			
		}

	}

	/**
	 * Collects the owning Eclipse project and everything it references while holding the lock,
	 * then optionally loads them. It then re-resolves the definition under the lock and asks each
	 * project's source paths for an attached source file named after the defining type, returning
	 * the first match or null.
	 */
	public IPath getContainingSourceFilePath(boolean loadProjects) 
	{
		if (fDefinitionLink != null)
		{
			List<IProject> referencedProjects = new ArrayList<IProject>();

			synchronized (CMFactory.getLockObject()) {
				Project cmProject = CMFactoryInternal.getManager().getCMProjectFor(this.getProject());

				// probably not a valid project
				if (cmProject == null)
					return null;

				IProjectSpecification specification = cmProject.getSpecification();
				if (specification instanceof IFlexIDEProjectSpecification)
				{
					IProject eclipseProject = ((IFlexIDEProjectSpecification)specification).getEclipseProject();
					if (eclipseProject != null && eclipseProject.exists())
						findReferencedProjects(eclipseProject, referencedProjects);
				}
			}
			// Loading happens between the two locked sections, so the link is resolved only after
			// the projects are loaded.
			if (loadProjects)
				CMLoadServiceProvider.getLoadService().loadProjects(referencedProjects.toArray(new IProject[referencedProjects.size()]));
			synchronized (CMFactory.getLockObject()) {
				IDefinition def = fDefinitionLink.resolveLink();
				if (def==null)
					return null;

				// Searching by defining type finds members in their declaring class's file rather
				// than by their own name.
				String qualifiedName = this.computeDefiningType(def);
				if (qualifiedName == null || qualifiedName.trim().equals("")) //$NON-NLS-1$
					return null;

				// Follows the order from findReferencedProjects, so referenced projects are
				// searched before the project that references them.
				for (IProject project : referencedProjects)
				{
					com.adobe.flexbuilder.codemodel.project.IProject cmProject = CMFactory.getManager().getProjectFor(project);
					if (cmProject == null)
						continue;

					IPath[] sourcePaths = cmProject.getSpecification().getSourcePaths();
					for (int i=0; i<sourcePaths.length; i++)
					{
						String filePath = LibraryPathUtils.getAttachedSourceFilename(sourcePaths[i].toPortableString(), qualifiedName);
						if (filePath != null)
							return new Path(filePath);
					}
				}
			}
		}
		return null;

	}

	@Override
	public Object getAdapter(Class adapter)
	{
		// Only IHelpResource is served, and null is returned when the help manager has no resource
		// for the qualified name.
		if ( adapter == IHelpResource.class )
		{
			ActionScriptHelpResource helpResource = this.getHelpResource();
			if (helpResource != null)
				return helpResource;
		}
		return null;
	}
	
	public ICompilerProject getProject()
	{
		return this.project;
	}

}
