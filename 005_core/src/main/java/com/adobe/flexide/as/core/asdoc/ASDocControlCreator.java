package com.adobe.flexide.as.core.asdoc;

import org.eclipse.jface.text.AbstractReusableInformationControlCreator;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.swt.widgets.Shell;

/**
 * Creators of the ASDoc controls shown by hovers and by content assist.
 */
public class ASDocControlCreator
{
	private ASDocControlCreator()
	{
	}

	/**
	 * @return the creator of the control a hover shows ASDoc in; it is not resizable, and it
	 * turns into the control of ASDocHoverControlCreator when it takes the focus.
	 */
	public static IInformationControlCreator createHoverControlControl()
	{
		return new AbstractReusableInformationControlCreator()
		{
			@Override
			protected IInformationControl doCreateInformationControl(Shell parent)
			{
				return new ASDocInformationControl(parent, false);
			}
		};
	}

	/**
	 * @param resizable whether the control can be resized
	 * @return the creator of the control content assist shows a proposal's ASDoc in
	 */
	public static IInformationControlCreator createAssistControl(final boolean resizable)
	{
		return new AbstractReusableInformationControlCreator()
		{
			@Override
			protected IInformationControl doCreateInformationControl(Shell parent)
			{
				return new ASDocInformationControl(parent, resizable);
			}
		};
	}
}
