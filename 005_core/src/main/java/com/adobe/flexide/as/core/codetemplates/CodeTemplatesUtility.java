package com.adobe.flexide.as.core.codetemplates;

import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.ITypeDefinition;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IQualifiedNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.editorcore.codetemplates.GlobalCodeTemplateVariables;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IPositionUpdater;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.link.ILinkedModeListener;
import org.eclipse.jface.text.link.InclusivePositionUpdater;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.jface.text.link.LinkedModeUI;
import org.eclipse.jface.text.link.LinkedPosition;
import org.eclipse.jface.text.link.LinkedPositionGroup;
import org.eclipse.jface.text.link.ProposalPosition;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateVariable;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.texteditor.link.EditorLinkedModeUI;

/**
 * Helpers for inserted code templates: the linked editing of their variables, the caret position
 * after them, and the type test of the "var" variables.
 */
public class CodeTemplatesUtility
{
	private CodeTemplatesUtility()
	{
	}

	/**
	 * Puts the viewer in linked mode over the variables of an inserted template: all occurrences of a
	 * variable are edited together, Tab goes from one variable to the next, and a variable with
	 * several values offers them as proposals. The positions of positionMap are linked with the
	 * variable of the same name (for example the name of a generated event handler and the attribute
	 * that calls it). Linked mode ends at the exit offset. Variables marked unambiguous (the cursor,
	 * generated modifiers and bodies) are not linked. Without any linked variable, the caret is put at
	 * the exit offset.
	 * 
	 * @param viewer the viewer showing the document; nothing is done if null
	 * @param buffer the evaluated template
	 * @param variablePositionInfo the positions in the document of each variable's occurrences
	 * @param startOffset the offset the template was inserted at
	 * @param positionMap further positions by variable name; may be null
	 * @param exitOffset where the caret goes when linked mode ends
	 * @return the region selected in the viewer
	 */
	public static IRegion applyLinkedPositions(ITextViewer viewer, TemplateBuffer buffer,
			Map<TemplateVariable, Position[]> variablePositionInfo, int startOffset,
			Map<String, Position[]> positionMap, int exitOffset)
	{
		if (viewer == null || viewer.getDocument() == null)
		{
			return new Region(exitOffset, 0);
		}
		final IDocument document = viewer.getDocument();
		LinkedModeModel model = new LinkedModeModel();
		final String category = "com.adobe.flexide.as.core.codetemplates.choices" + System.identityHashCode(model); //$NON-NLS-1$
		final IPositionUpdater updater = new InclusivePositionUpdater(category);
		boolean hasGroups = false;

		try
		{
			for (Map.Entry<TemplateVariable, Position[]> entry : variablePositionInfo.entrySet())
			{
				TemplateVariable variable = entry.getKey();
				Position[] positions = entry.getValue();
				if (variable.isUnambiguous() || positions == null || positions.length == 0)
				{
					continue;
				}

				LinkedPositionGroup group = new LinkedPositionGroup();
				try
				{
					String[] values = variable.getValues();
					Position first = positions[0];
					if (values.length > 1)
					{
						// each choice replaces whatever the first occurrence holds when it is chosen
						if (!document.containsPositionCategory(category))
						{
							document.addPositionCategory(category);
							document.addPositionUpdater(updater);
						}
						Position choicePosition = new Position(first.getOffset(), first.getLength());
						document.addPosition(category, choicePosition);
						ICompletionProposal[] choices = new ICompletionProposal[values.length];
						for (int i = 0; i < values.length; i++)
						{
							choices[i] = new ChoiceProposal(values[i], choicePosition);
						}
						group.addPosition(new ProposalPosition(document, first.getOffset(), first.getLength(), choices));
					}
					else
					{
						group.addPosition(new LinkedPosition(document, first.getOffset(), first.getLength()));
					}
					for (int i = 1; i < positions.length; i++)
					{
						group.addPosition(new LinkedPosition(document, positions[i].getOffset(), positions[i].getLength()));
					}

					Position[] more = positionMap == null ? null : positionMap.get(variable.getName());
					if (more != null)
					{
						for (Position position : more)
						{
							group.addPosition(new LinkedPosition(document, position.getOffset(), position.getLength()));
						}
					}
					model.addGroup(group);
					hasGroups = true;
				}
				catch (BadLocationException e)
				{
					// positions that overlap those of another variable cannot be linked; the
					// variable is left out
				}
				catch (BadPositionCategoryException e)
				{
				}
			}

			if (hasGroups)
			{
				model.addLinkingListener(new ILinkedModeListener()
				{
					public void left(LinkedModeModel environment, int flags)
					{
						removeChoicePositions(document, category, updater);
					}

					public void suspend(LinkedModeModel environment)
					{
					}

					public void resume(LinkedModeModel environment, int flags)
					{
					}
				});
				model.forceInstall();
				LinkedModeUI ui = new EditorLinkedModeUI(model, viewer);
				ui.setExitPosition(viewer, exitOffset, 0, Integer.MAX_VALUE);
				ui.setCyclingMode(LinkedModeUI.CYCLE_WHEN_NO_PARENT);
				ui.enter();
				IRegion selected = ui.getSelectedRegion();
				return selected;
			}
		}
		catch (BadLocationException e)
		{
			ASCorePlugin.log(e.getLocalizedMessage(), e);
		}

		removeChoicePositions(document, category, updater);
		viewer.setSelectedRange(exitOffset, 0);
		return new Region(exitOffset, 0);
	}

	private static void removeChoicePositions(IDocument document, String category, IPositionUpdater updater)
	{
		if (document.containsPositionCategory(category))
		{
			try
			{
				document.removePositionCategory(category);
			}
			catch (BadPositionCategoryException e)
			{
			}
			document.removePositionUpdater(updater);
		}
	}

	/**
	 * @return the offset of the template's ${cursor} variable in the document, or start when the
	 *         template has none
	 */
	public static int getCursorOffset(Map<TemplateVariable, Position[]> variablePositionInfo, int start)
	{
		for (Map.Entry<TemplateVariable, Position[]> entry : variablePositionInfo.entrySet())
		{
			if (GlobalCodeTemplateVariables.Cursor.NAME.equals(entry.getKey().getType()) && entry.getValue() != null
					&& entry.getValue().length > 0)
			{
				return entry.getValue()[0].getOffset();
			}
		}
		return start;
	}

	/**
	 * Tells whether a variable of the first type can be used where the second type is asked for: the
	 * same type (by qualified or short name), any type for "*" and "Object", or a subclass or
	 * implementation of it as the project of the document knows it.
	 * 
	 * @param varType the declared type of the variable, qualified or short
	 * @param givenType the type asked for, qualified or short
	 * @param document the document the variable is in; without it only the names are compared
	 */
	public static boolean isSubType(String varType, String givenType, IFlexDocument document)
	{
		if (varType == null || givenType == null)
		{
			return false;
		}
		varType = varType.trim();
		givenType = givenType.trim();
		if (varType.equals(givenType) || givenType.equals("*") || givenType.equals("Object")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			return true;
		}
		if (shortName(varType).equals(shortName(givenType)) && (varType.indexOf('.') < 0 || givenType.indexOf('.') < 0))
		{
			return true;
		}
		if (document == null || varType.equals("*")) //$NON-NLS-1$
		{
			return false;
		}

		synchronized (CMFactory.getLockObject())
		{
			IProject project = CMFactory.getManager().getProjectForDocument(document);
			if (project == null)
			{
				return false;
			}
			List<ITypeDefinition> candidates = findTypes(project, varType);
			List<ITypeDefinition> supertypes = findTypes(project, givenType);
			for (ITypeDefinition type : candidates)
			{
				if (supertypes.isEmpty() && type.isInstanceOf(givenType, project.getCompilerProject()))
				{
					return true;
				}
				for (ITypeDefinition supertype : supertypes)
				{
					if (type.isInstanceOf(supertype.getQualifiedName(), project.getCompilerProject()))
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * @return the types of the project with that qualified name, or with that short name when none
	 *         has it as qualified name
	 */
	private static List<ITypeDefinition> findTypes(IProject project, String name)
	{
		List<ITypeDefinition> result = new ArrayList<ITypeDefinition>();
		Object qIndex = project.getIndex("qualifiedNameIndex"); //$NON-NLS-1$
		if (qIndex instanceof IQualifiedNameIndex)
		{
			IDefinition definition = ((IQualifiedNameIndex) qIndex).getByQualifedName(name);
			if (definition instanceof ITypeDefinition)
			{
				result.add((ITypeDefinition) definition);
				return result;
			}
		}
		Object classIndex = project.getIndex("className"); //$NON-NLS-1$
		if (name.indexOf('.') < 0 && classIndex instanceof IClassNameIndex)
		{
			IClassDefinition[] classes = ((IClassNameIndex) classIndex).getByShortName(name);
			if (classes != null)
			{
				for (IClassDefinition clazz : classes)
				{
					result.add(clazz);
				}
			}
		}
		return result;
	}

	private static String shortName(String name)
	{
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(dot + 1);
	}

	/**
	 * One of the values of a template variable, offered in linked mode: choosing it replaces the text
	 * of the variable's first occurrence; linked mode copies it to the others.
	 */
	private static class ChoiceProposal implements ICompletionProposal
	{
		private final String fValue;
		private final Position fPosition;

		ChoiceProposal(String value, Position position)
		{
			fValue = value;
			fPosition = position;
		}

		public void apply(IDocument document)
		{
			try
			{
				document.replace(fPosition.getOffset(), fPosition.getLength(), fValue);
			}
			catch (BadLocationException e)
			{
			}
		}

		public Point getSelection(IDocument document)
		{
			return new Point(fPosition.getOffset() + fValue.length(), 0);
		}

		public String getAdditionalProposalInfo()
		{
			return null;
		}

		public String getDisplayString()
		{
			return fValue;
		}

		public Image getImage()
		{
			return null;
		}

		public IContextInformation getContextInformation()
		{
			return null;
		}
	}
}
