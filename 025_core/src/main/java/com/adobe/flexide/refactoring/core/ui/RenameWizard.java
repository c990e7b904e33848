/*
 * Wraps the rename refactoring in a dialog wizard whose single input page writes each edit of the
 * name field into the processor through setNewName. LTK then runs the processor with that name for
 * its checks and preview.
 */
package com.adobe.flexide.refactoring.core.ui;

import com.adobe.flexide.refactoring.core.ASRenameProcessor;
import com.adobe.flexide.refactoring.core.ASRenameRefactoring;
import com.adobe.flexide.refactoring.core.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ltk.ui.refactoring.RefactoringWizard;
import org.eclipse.ltk.ui.refactoring.UserInputWizardPage;

/**
 * The rename wizard: one page asking for the new name, then LTK's conditions, preview and change.
 */
public class RenameWizard extends RefactoringWizard
{
	public RenameWizard(ASRenameRefactoring refactoring)
	{
		// The refactoring passed in here is what getRefactoring returns later, which makes the
		// cast in addUserInputPages hold.
		super(refactoring, DIALOG_BASED_USER_INTERFACE);
		setDefaultPageTitle(refactoring.getRenameProcessor().getProcessorName());
	}

	protected void addUserInputPages()
	{
		addPage(new NewNamePage(((ASRenameRefactoring) getRefactoring()).getRenameProcessor()));
	}

	/**
	 * The new name, in a text field; the page is complete once it differs from the old one.
	 */
	private static class NewNamePage extends UserInputWizardPage
	{
		private final ASRenameProcessor fProcessor;

		NewNamePage(ASRenameProcessor processor)
		{
			super("NewNamePage"); //$NON-NLS-1$
			fProcessor = processor;
		}

		public void createControl(Composite parent)
		{
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout(2, false));
			new Label(composite, SWT.NONE).setText(Messages.getString("RenameWizard.NewName")); //$NON-NLS-1$
			final Text text = new Text(composite, SWT.BORDER);
			text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// The old name is read once, when the page is built; every later comparison uses this
			// value.
			final String oldName = fProcessor.getDefinition().getBaseName();
			text.setText(oldName == null ? "" : oldName); //$NON-NLS-1$
			// Everything is selected so that the first keystroke replaces the old name.
			text.selectAll();
			text.addModifyListener(e -> {
				// The processor gets every edit, even an empty or unchanged name; only page
				// completeness stops the wizard going on.
				fProcessor.setNewName(text.getText());
				// With old name "Foo": "" gives incomplete, "Foo" gives incomplete, and "Bar" or
				// "foo" gives complete, since the comparison is case-sensitive.
				setPageComplete(text.getText().length() > 0 && !text.getText().equals(oldName));
			});
			// setText above runs before the listener exists, so nothing has been sent to the
			// processor yet and the page starts out incomplete.
			setPageComplete(false);
			setControl(composite);
			text.setFocus();
		}
	}
}
