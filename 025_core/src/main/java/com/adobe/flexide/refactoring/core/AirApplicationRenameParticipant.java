/*
 * Renames an AIR application's descriptor XML file alongside the application source file it
 * belongs to. The refactoring framework calls initialize first. It resolves the renamed definition
 * to its source file and checks that the file's project is AIR-based and has a descriptor beside
 * the file. If so, it records the descriptor's workspace path and the path it should move to.
 * createChange later turns that pair into a MoveFileChange.
 */
package com.adobe.flexide.refactoring.core;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flash.compiler.tree.as.IDefinitionNode;
import com.adobe.flash.compiler.tree.as.IFileNode;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.ApolloProjectCore;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RenameParticipant;

public class AirApplicationRenameParticipant extends RenameParticipant {

	private IPath fSrc;
	private IPath fDest;
	
	public RefactoringStatus checkConditions(IProgressMonitor pm, CheckConditionsContext context) throws OperationCanceledException {
		return null;
	}

	public Change createChange(IProgressMonitor pm) throws CoreException,
			OperationCanceledException {
		// fSrc is set only by a successful initialize, so a null here means this participant
		// contributes no change.
		return fSrc == null ? null : new MoveFileChange(fSrc, fDest);
	}

	public String getName() {
		return "ApolloApplicationRenameParticipant";
	}

	protected boolean initialize(Object element) {
		if (!(element instanceof IDefinitionLink))
			return false;

		IDefinition definition;
		// The link is resolved and its node and file ancestor are read while holding the
		// code-model lock.
		synchronized (CMFactory.getLockObject()) {
			definition = ((IDefinitionLink) element).resolveLink();
			if (definition != null) {
				IDefinitionNode node = definition.getNode();
				if (node == null)
					return false;
				
				IASNode ancestorOfType = node.getAncestorOfType(IFileNode.class);
				if (ancestorOfType instanceof IFileNode) {
					String path = ((IFileNode) ancestorOfType).getSourcePath();
					IPath src = new Path(path);
					IProject project = CMFactory.getManager().getProjectForFile(src);
					if (project != null) {
						IActionScriptProject flexProject = FlexProjectManager.getActionScriptOrFlexProject(project.getSpecification().getProjectName());
						if (flexProject instanceof IAIRBasedProject) {
							// The descriptor's name comes from the source file's last segment, and
							// the file sits in that file's folder on disk.
							IPath xmlFile = src.removeLastSegments(1).append(ApolloProjectCore.getSourceApplicationXmlPath(new Path(src.lastSegment())));
							// Without a descriptor on disk, initialize falls through to return
							// false.
							if (xmlFile.toFile().exists()) {
								// The leading segments shared with the project location are
								// stripped to make the path project-relative, as findMember needs.
								// For example, /w/p/src/Main.mxml with a project at /w/p becomes
								// src/Main.mxml.
								src = src.removeFirstSegments(project.getSpecification().getPath().matchingFirstSegments(src));
								fSrc = flexProject.getProject().findMember(src).getFullPath(); 
								fSrc = fSrc.removeLastSegments(1).append(ApolloProjectCore.getSourceApplicationXmlPath(new Path(src.lastSegment())));
								// The destination reuses fSrc's folder and applies the same name
								// mapping to the new name.
								fDest = fSrc.removeLastSegments(1).append(ApolloProjectCore.getSourceApplicationXmlPath(new Path(getArguments().getNewName())));
								return true;
							}	
						}
					}
				}
			}
		}
		return false;
	}

}
