/*
 * Supplies the labels, images and filter text for type definitions listed in a type-selection
 * dialog. setProjectSpecification must be called first: it resolves the code-model project and the
 * definition label provider that the other methods use. getStyledText adds a note after the type
 * name when the recommended-tag rules mark a class as replaced, discouraged or excluded. The
 * getFilterString overloads both reduce names to their last dotted segment, so typed text and
 * types are compared by base name.
 */
package com.adobe.flexide.as.core.ui.dialogs;

import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.ITypeDefinition;
import com.adobe.flash.compiler.definitions.metadata.IMetaTag;
import com.adobe.flash.compiler.projects.IFlexProject;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexide.as.core.ASDefinitionLabelProvider;
import com.adobe.flexide.as.core.contentassist.RecommendedTagProcessor;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

public class ASTypesLabelProvider extends LabelProvider implements
		IOpenTypeLabelProvider, DelegatingStyledCellLabelProvider.IStyledLabelProvider 
{

	/**
	 * Set only by setProjectSpecification; getImage and getText dereference fProvider and
	 * fProject, so they need that call first.
	 */
	private IProjectSpecification fSpecification;
	private IProject fProject;
	private LabelProvider fProvider;
	
	/**
	 * Resolves the project under the code-model lock, then builds the label provider from that
	 * project's compiler project.
	 */
	@Override
	public void setProjectSpecification(IProjectSpecification specification) {
		fSpecification = specification;
		synchronized (CMFactory.getLockObject())
		{
			fProject = CMFactory.getManager().getProjectFor(fSpecification);
		}
		fProvider = ASDefinitionLabelProvider.getProvider(fProject.getCompilerProject());
	}
	
	@Override
	public Image getImage(Object element) 
	{
		synchronized (CMFactory.getLockObject())
        {
	    	// Image lookup runs under the code-model lock, like the other label methods.
	    	return fProvider.getImage(element);
        }
	}

	/**
	 * Returns the empty styled string for anything that is not a definition; only class
	 * definitions get the recommendation checks, and other definitions use the default dialog
	 * label.
	 */
	public StyledString getStyledText(Object element) 
	{	
		if (element instanceof IDefinition)
		{
			synchronized (CMFactory.getLockObject())
	        {
				IFlexProject compilerProject = fProject.getCompilerProject();
				if (element instanceof IClassDefinition)
				{
					RecommendedTagProcessor proc = new RecommendedTagProcessor((IClassDefinition)element, fProject);
					// A class that is not recommended is labelled with its replacement when one is
					// named, otherwise with the plain dialog label.
					if (!proc.isRecommended())
					{
						String qName = ASDefinitionLabelProvider.getDialogTypeString(compilerProject, (IDefinition)element);
						
						if (proc.hasAlternative() && proc.getRecommendedClass() != null)
						{
							StringBuilder builder = new StringBuilder();
							builder.append(qName);
							builder.append(" - ");
							// The appended note names the recommended alternative class.
							builder.append(Messages.format("OpenTypeDialog.ReplacementString", proc.getRecommendedAlternative()));
							qName = builder.toString();
							return new StyledString(qName, StyledString.QUALIFIER_STYLER);
						}

						return ASDefinitionLabelProvider.getDialogTypeStyledString(compilerProject, (IDefinition)element);
					}
					else if (proc.isDiscouraged())
					{
						// A recommended but discouraged class gets the discouraging profile
						// appended in qualifier style.
						String qName = ASDefinitionLabelProvider.getDialogTypeString(compilerProject, (IDefinition)element);
						StringBuilder builder = new StringBuilder();
						builder.append(qName);
						builder.append(" - ");
						builder.append(Messages.format("OpenTypeDialog.DiscouragedString", proc.getDiscouragedProfile()));
						qName = builder.toString();
						return new StyledString(qName, StyledString.QUALIFIER_STYLER);
					}
					else
					{
						// A class with ExcludeClass metadata is labelled as excluded in
						// decorations style; classes without it fall through to the default label.
						IMetaTag[] metaTags = ((IClassDefinition)element).getMetaTagsByName("ExcludeClass");
						if (metaTags.length > 0)
						{
							String str = ASDefinitionLabelProvider.getDialogTypeString(compilerProject, (IDefinition)element);
							str = str + " - "; //$NON-NLS-1$
							str = str + Messages.getString("OpenTypeDialog.Excluded"); //$NON-NLS-1$
							return new StyledString(str, StyledString.DECORATIONS_STYLER);
						}
						else
							return ASDefinitionLabelProvider.getDialogTypeStyledString(compilerProject, (IDefinition)element);	
					}
				}
				else
					return ASDefinitionLabelProvider.getDialogTypeStyledString(compilerProject, (IDefinition)element);	
	        }
		}

		// Keeps the styled label non-null for non-definition elements.
		return new StyledString(""); //$NON-NLS-1$
	}

	@Override
	public String getText(Object element) {
		synchronized (CMFactory.getLockObject())
        {
			if (element instanceof IDefinition)
			{
				// Definitions use the same dialog type string as the styled label; anything else
				// is delegated to fProvider.
				return ASDefinitionLabelProvider.getDialogTypeString(fProject.getCompilerProject(), (IDefinition)element);
			}
			else
				return fProvider.getText(element);
        }
	}

	@Override
	public String getFilterString(ITypeDefinition type) {
		// Types are filtered on their unqualified name, matching what the String overload extracts
		// from the typed text.
		return type.getBaseName();
	}

	@Override
	public String getFilterString(String inputText) {
		// want to be able to type in the full package path for lookups
		if (inputText != null)
		{
			// Example: mx.controls.Button gives Button, while mx.controls. ends in a dot and is
			// returned whole; null gives the empty string.
			int index = inputText.lastIndexOf('.');
			if (index != -1 && (index + 1 < inputText.length()))
				return inputText.substring(index + 1);
			else
				return inputText;
		}
		
		return ""; //$NON-NLS-1$
	}

}
