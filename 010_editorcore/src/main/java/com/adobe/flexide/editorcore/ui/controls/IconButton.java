/*
 * Shows the current image in a label that fills the button. A mouse up on that label while the
 * button is enabled runs click, which fires the clicked event, and a double click fires the double
 * clicked event. updateImage puts getImage's choice on the label, so subclasses change the picture
 * by overriding getImage.
 */
package com.adobe.flexide.editorcore.ui.controls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A button that shows one image when enabled and another when disabled, with a tool tip.
 */
public class IconButton extends AbstractButton
{
	Label fLabel;
	private final Image fEnabledImage;
	private final Image fDisabledImage;

	public IconButton(Composite parent, String id, Image enabled, Image disabled, String toolTip)
	{
		super(parent, id);
		fEnabledImage = enabled;
		fDisabledImage = disabled;
		setLayout(new FillLayout());
		fLabel = new Label(this, SWT.NONE);
		fLabel.setToolTipText(toolTip);
		fLabel.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseUp(MouseEvent e)
			{
				if (getEnabled())
				{
					click();
				}
			}

			@Override
			public void mouseDoubleClick(MouseEvent e)
			{
				if (getEnabled())
				{
					fireDoubleClicked();
				}
			}
		});
		// This runs from this constructor, before a subclass has set its own fields, so an
		// overriding getImage must cope with them still being null.
		updateImage();
	}

	/**
	 * Called when the button is clicked while enabled.
	 */
	protected void click()
	{
		fireClicked();
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		// The state is set first, so getImage sees the new state.
		super.setEnabled(enabled);
		updateImage();
	}

	public void setToolTip(String toolTip)
	{
		fLabel.setToolTipText(toolTip);
	}

	/**
	 * The image for the current state.
	 */
	protected Image getImage()
	{
		// Without a disabled image, the enabled one stays shown.
		return getEnabled() || fDisabledImage == null ? fEnabledImage : fDisabledImage;
	}

	protected void updateImage()
	{
		fLabel.setImage(getImage());
	}
}
