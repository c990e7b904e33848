/*
 * Looks up the definition under the caret, picks a rename processor for its kind, and opens the
 * rename wizard on it. The code-model lookup, the link resolution and the processor's setup all
 * happen while the code-model lock is held. The editor is saved only after a processor has been
 * found, and before the wizard opens. createProcessor is static and public, so it can be used
 * without an execute call.
 */
package com.adobe.flexide.refactoring.core.ui;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.IEffectDefinition;
import com.adobe.flash.compiler.definitions.IEventDefinition;
import com.adobe.flash.compiler.definitions.IFunctionDefinition;
import com.adobe.flash.compiler.definitions.INamespaceDefinition;
import com.adobe.flash.compiler.definitions.IStyleDefinition;
import com.adobe.flash.compiler.definitions.ITypeDefinition;
import com.adobe.flash.compiler.definitions.IVariableDefinition;
import com.adobe.flash.compiler.mxml.IStateDefinitionBase;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexide.as.core.lookup.ASDefinition;
import com.adobe.flexide.as.core.lookup.LookupManager;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;
import com.adobe.flexide.refactoring.core.ASRenameProcessor;
import com.adobe.flexide.refactoring.core.ASRenameRefactoring;
import com.adobe.flexide.refactoring.core.FunctionRenameProcessor;
import com.adobe.flexide.refactoring.core.Messages;
import com.adobe.flexide.refactoring.core.MetaTagRenameProcessor;
import com.adobe.flexide.refactoring.core.NamespaceRenameProcessor;
import com.adobe.flexide.refactoring.core.StateRenameProcessor;
import com.adobe.flexide.refactoring.core.TypeRenameProcessor;
import com.adobe.flexide.refactoring.core.VariableRenameProcessor;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ltk.ui.refactoring.RefactoringWizardOpenOperation;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Rename (Alt+Shift+R) in the ActionScript and MXML editors: takes the definition of the name at
 * the caret, picks the rename processor for its kind and runs it in the rename wizard. The editor
 * is saved first (the refactoring works on the files). Where the caret is on no name, a message
 * says so.
 */
public class RenameHandler extends AbstractHandler
{
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		IEditorPart part = HandlerUtil.getActiveEditor(event);
		// Any other active editor, or an editor whose input is not a workspace file, returns
		// quietly without showing a message.
		if (!(part instanceof AbstractFlexEditor) || !(part.getEditorInput() instanceof IFileEditorInput))
			return null;
		AbstractFlexEditor editor = (AbstractFlexEditor) part;
		IFile file = ((IFileEditorInput) part.getEditorInput()).getFile();

		ASRenameProcessor processor = null;
		// The lock is held from the lookup through setParameters, so reading the definition and
		// resolving its link happen under the same lock as setting up the processor.
		synchronized (CMFactory.getLockObject())
		{
			ASDefinition definition = LookupManager.Instance().getDefinition(editor.getCurrentActiveDocument(), editor.getInsertionPointOffset());
			// With no definition at the caret, the link stays null, processor stays null, and
			// control falls through to the message below.
			IDefinitionLink link = definition == null ? null : definition.getDefinitionLink();
			if (link != null)
			{
				// The processor is chosen from the resolved definition, but it is given the
				// unresolved link together with the editor's file.
				processor = createProcessor(link.resolveLink());
				if (processor != null)
					processor.setParameters(link, file);
			}
		}
		// This covers two cases: no name at the caret, and a name whose kind createProcessor does
		// not handle. Both show the same message.
		if (processor == null)
		{
			MessageDialog.openInformation(HandlerUtil.getActiveShell(event), Messages.getString("ASRenameProcessor.Rename"), //$NON-NLS-1$
					Messages.getString("RenameHandler.NothingToRename")); //$NON-NLS-1$
			return null;
		}

		// doSave gets a null progress monitor; a clean editor is not saved again.
		if (editor.isDirty())
			editor.doSave(null);
		RenameWizard wizard = new RenameWizard(new ASRenameRefactoring(processor));
		try
		{
			// The dialog is titled with the processor's name, and the operation's result status is
			// ignored.
			new RefactoringWizardOpenOperation(wizard).run(HandlerUtil.getActiveShell(event), processor.getProcessorName());
		}
		catch (InterruptedException e)
		{
			// cancelled
		}
		return null;
	}

	/**
	 * The processor for the kind of definition: type (a constructor renames its class), function,
	 * variable, namespace, state, style, event or effect; null for any other.
	 */
	public static ASRenameProcessor createProcessor(IDefinition definition)
	{
		// The constructor test comes before the plain function test, so a constructor Foo() goes
		// to TypeRenameProcessor and renames class Foo, not as a function.
		if (definition instanceof ITypeDefinition || (definition instanceof IFunctionDefinition && ((IFunctionDefinition) definition).isConstructor()))
			return new TypeRenameProcessor();
		if (definition instanceof IStateDefinitionBase)
			return new StateRenameProcessor();
		// These kinds are tested before the function and variable cases, so any definition that
		// also matched one of those later types would go to MetaTagRenameProcessor.
		if (definition instanceof IStyleDefinition || definition instanceof IEventDefinition || definition instanceof IEffectDefinition)
			return new MetaTagRenameProcessor();
		// Only non-constructor functions reach this point; constructors were taken by the first
		// test.
		if (definition instanceof IFunctionDefinition)
			return new FunctionRenameProcessor();
		if (definition instanceof IVariableDefinition)
			return new VariableRenameProcessor();
		if (definition instanceof INamespaceDefinition)
			return new NamespaceRenameProcessor();
		return null;
	}
}
