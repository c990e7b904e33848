package com.adobe.flexide.as.core.ui.outliner;

import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.editorcore.ui.outliner.AbstractFilterAction;
import com.adobe.flexide.editorcore.ui.outliner.AbstractFlexOutliner;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Creates the filter actions of the ActionScript outline. Each is a check box that hides some
 * elements of the outline's tree while checked; its checked state is kept in the plug-in's dialog
 * settings, so the next outline starts with it.
 */
public class ActionFactory {

	protected static final String EXCLUDE_STATICS = "excludeStatics"; //$NON-NLS-1$
	protected static final String EXCLUDE_NON_PUBLIC = "excludeNonPublic"; //$NON-NLS-1$

	private ActionFactory() {
	}

	/**
	 * @return an action hiding the static members of the outline while checked
	 */
	public static AbstractFilterAction getExcludeStaticsAction(AbstractFlexOutliner outliner) {
		ViewerFilter filter = new ViewerFilter() {
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				return !(element instanceof ActionScriptTreeElement && ((ActionScriptTreeElement) element).isStatic);
			}
		};
		return new FilterAction(outliner, filter, EXCLUDE_STATICS, Messages.getString("ActionFactory.ExcludeStatics"), //$NON-NLS-1$
				"static"); //$NON-NLS-1$
	}

	/**
	 * @return an action hiding the members (functions, variables and namespaces) of the outline that
	 *         are not public while checked; types, imports and containers stay
	 */
	public static AbstractFilterAction getExcludeNonPublicAction(AbstractFlexOutliner outliner) {
		ViewerFilter filter = new ViewerFilter() {
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				if (element instanceof ActionScriptTreeElement) {
					ActionScriptTreeElement elm = (ActionScriptTreeElement) element;
					boolean isMember = !elm.isContainer
							&& (elm.type == ActionScriptTreeElement.FUNCTION || elm.type == ActionScriptTreeElement.VARIABLE
									|| (elm.id != null && elm.id.startsWith("namespace:"))); //$NON-NLS-1$
					return !isMember || elm.isPublic;
				}
				return true;
			}
		};
		return new FilterAction(outliner, filter, EXCLUDE_NON_PUBLIC, Messages.getString("ActionFactory.ExcludeNonPublic"), //$NON-NLS-1$
				"public"); //$NON-NLS-1$
	}

	/**
	 * Check box action that puts its filter on the outline's tree while checked.
	 */
	private static class FilterAction extends AbstractFilterAction {

		private final AbstractFlexOutliner fOutliner;
		private final ViewerFilter fFilter;
		private final String fSettingKey;

		FilterAction(AbstractFlexOutliner outliner, ViewerFilter filter, String settingKey, String text, String imageKey) {
			super();
			setText(text);
			setToolTipText(text);
			setId(settingKey);
			setImageDescriptor(FlexImageDatabase.getDescriptor(imageKey));
			fOutliner = outliner;
			fFilter = filter;
			fSettingKey = settingKey;

			// The checked state is restored from the dialog settings and defaults to unchecked;
			// setting it makes this a check box action.
			IDialogSettings settings = ASCorePlugin.getDefault().getDialogSettings();
			setChecked(settings.get(settingKey) != null && settings.getBoolean(settingKey));

			// apply the filter on the outliner
			run();
		}

		/**
		 * A check box action is toggled before it runs, so this follows the user's click.
		 */
		public void run() {
			TreeViewer viewer = fOutliner.getTreeViewer();
			if (viewer == null) {
				return;
			}
			if (isChecked()) {
				viewer.addFilter(fFilter);
			} else {
				viewer.removeFilter(fFilter);
			}
		}

		public void dispose() {
			ASCorePlugin.getDefault().getDialogSettings().put(fSettingKey, isChecked());
		}
	}
}
