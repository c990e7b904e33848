package com.adobe.flexide.editorcore.ui.controls;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * A button that stays down (state 1) when clicked, and comes up (state 0) again when it is set so, or
 * when it is clicked while down and may be reset by a click.
 */
public class ToggleButton extends IconButton
{
	private final Image fUpImage;
	private final Image fDownImage;
	private int fState;
	private boolean fCanClickReset;

	public ToggleButton(Composite parent, String id, Image upImage, Image downImage, String toolTip)
	{
		this(parent, id, upImage, downImage, null, toolTip);
	}

	public ToggleButton(Composite parent, String id, Image upImage, Image downImage, Image disabledImage, String toolTip)
	{
		super(parent, id, upImage, disabledImage, toolTip);
		fUpImage = upImage;
		fDownImage = downImage;
		updateImage();
	}

	public int getState()
	{
		return fState;
	}

	public void setState(int state)
	{
		fState = state;
		updateImage();
	}

	public void setCanClickReset(boolean canClickReset)
	{
		fCanClickReset = canClickReset;
	}

	@Override
	protected void click()
	{
		if (fState == 0)
		{
			setState(1);
		}
		else if (fCanClickReset)
		{
			setState(0);
		}
		super.click();
	}

	@Override
	protected Image getImage()
	{
		if (!getEnabled() || fDownImage == null)
		{
			return super.getImage();
		}
		return fState == 1 ? fDownImage : fUpImage;
	}
}
