package com.adobe.flexide.editorcore.ui.outliner;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Check box action of an outline page that sorts the tree with its own sorter while checked and with
 * the default sorter otherwise. The checked state is kept in dialog settings.
 */
public abstract class AbstractSortAction extends Action
{
	private AbstractFlexOutliner fOutliner;

	private IDialogSettings fSettings;

	private String fSettingKey;

	public AbstractSortAction(String text)
	{
		super(text, IAction.AS_CHECK_BOX);
	}

	/**
	 * Sets the outline page whose tree this action sorts.
	 */
	public void setContentOutliner(AbstractFlexOutliner outliner)
	{
		fOutliner = outliner;
	}

	/**
	 * Restores the checked state stored in the settings under the key, or sets the default when
	 * nothing is stored yet. dispose stores the state back under the same key.
	 */
	public void setCheckedStateSetting(IDialogSettings settings, String key, boolean defaultChecked)
	{
		fSettings = settings;
		fSettingKey = key;
		setChecked(settings.get(key) == null ? defaultChecked : settings.getBoolean(key));
	}

	/**
	 * @return the sorter used while the action is checked.
	 */
	public abstract ViewerSorter getSorter();

	/**
	 * @return the sorter used while the action is unchecked.
	 */
	public abstract ViewerSorter getDefaultSorter();

	/**
	 * Puts the sorter for the current checked state on the outline's tree, which resorts it. A check
	 * box action is toggled before it runs, so this follows the user's click. Requires the outline's
	 * tree to exist.
	 */
	@Override
	public void run()
	{
		fOutliner.getTreeViewer().setComparator(isChecked() ? getSorter() : getDefaultSorter());
	}

	/**
	 * Stores the checked state in the dialog settings, so the next outline page starts with it.
	 */
	public void dispose()
	{
		fSettings.put(fSettingKey, isChecked());
	}
}
