package com.adobe.flexide.as.core.fieldassist;

import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexide.as.core.ASDefinitionLabelProvider;
import com.adobe.flexide.as.core.contentassist.Messages;
import com.adobe.flexide.as.core.contentassist.RecommendedTagProcessor;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.swt.graphics.Image;

/**
 * Proposal for the JFace field-assist popup. Callers order proposals by getSortString, which can
 * differ from the label.
 */
public class ASContentProposal implements IContentProposal
{
    /** the text to display in the popup */
    private String fDisplayString;

    /** the text that will replace the original text when the proposal is selected */
    private String fReplaceString;

    /** the description text to display in a details area when the proposal is selected, can be null */
    private String fDescription;

    /** the image to display next to the text in the popup, can be null */
    private Image fImage;

    /** the string to use with the Collections.sort method */
    private String fSortString;

    /**
     * Sort key equals the label. Image and description stay null.
     */
    public ASContentProposal(String displayString, String replaceString)
    {
        fDisplayString = displayString;
        fReplaceString = replaceString;

        fSortString = fDisplayString;
    }

    /**
     * The replacement is the qualified name and the label is the dialog type string. The project
     * and label are resolved while holding the code-model lock.
     */
    public ASContentProposal(IProjectSpecification spec, IDefinition def)
    {
        fReplaceString = def.getQualifiedName();
        fImage = ASDefinitionLabelProvider.getImageForDefinition(def);
        synchronized (CMFactory.getLockObject())
        {
            IProject project = CMFactory.getManager().getProjectFor(spec);

            // note we don't use the input tag for the display of the class definition
            fSortString = fDisplayString = ASDefinitionLabelProvider.getDialogTypeString(project
                    .getCompilerProject(), def);

            if (def instanceof IClassDefinition)
            {
                RecommendedTagProcessor proc = new RecommendedTagProcessor((IClassDefinition) def, project);
                // Only a class that is not recommended and has an alternative gets a description
                // and a changed sort key. All other definitions keep the label as the key.
                if (!proc.isRecommended())
                {
                    if (proc.hasAlternative())
                    {
                        // add documentation text
                        fDescription = Messages
                                .format("ActionScriptCompletionProposal.ReplacementString",
                                    new Object[] { proc.getRecommendedAlternative() });

                        // move to bottom
                        fSortString = def.getBaseName() + " - " + "zzz";
                    }
                }
            }
        }
    }

    @Override
    public String getContent()
    {
        return fReplaceString;
    }

    public Image getImage()
    {
        return fImage;
    }

    /**
     * Places the cursor right after the inserted text, so a 10-character qualified name gives 10.
     */
    @Override
    public int getCursorPosition()
    {
        return fReplaceString.length();
    }

    @Override
    public String getDescription()
    {
        return fDescription;
    }

    @Override
    public String getLabel()
    {
        return fDisplayString;
    }

    /**
     * Not part of IContentProposal. ASFieldAssistContentProvider sorts on this value.
     */
    public String getSortString()
    {
        return fSortString;
    }
}
