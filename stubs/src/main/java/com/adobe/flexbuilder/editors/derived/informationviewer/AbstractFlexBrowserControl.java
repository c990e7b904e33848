package com.adobe.flexbuilder.editors.derived.informationviewer;

import java.io.IOException;
import java.io.StringReader;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.AbstractInformationControl;
import org.eclipse.jface.text.IInformationControlExtension2;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Shell;

/**
 * Stand-in for the editors' information control that shows HTML in a Browser (hovers, content assist
 * details). A JFace AbstractInformationControl whose content the subclass makes (createContent) and
 * whose size hint comes from laying out the content's text, with its tags dropped, in the control's
 * font (see setFont) with a TextLayout.
 * <p>
 * Subclasses call create() at the end of their constructor, then createTextLayout(), and
 * disposeTextLayout() when disposed.
 */
public abstract class AbstractFlexBrowserControl extends AbstractInformationControl implements IInformationControlExtension2
{
	/** Widest and highest a hover grows without a size constraint, in pixels. */
	private static final int MAX_WIDTH = 600;
	private static final int MAX_HEIGHT = 400;

	private TextLayout fTextLayout;
	private Font fFont;

	/** A control with a status field showing that text (none if empty). */
	public AbstractFlexBrowserControl(Shell parentShell, String statusFieldText)
	{
		super(parentShell, statusFieldText);
	}

	/** A resizable control with that tool bar. */
	public AbstractFlexBrowserControl(Shell parentShell, ToolBarManager toolBarManager)
	{
		super(parentShell, toolBarManager);
	}

	/** Uses the font of that id in the theme's font registry for the size hint. */
	protected void setFont(String fontId)
	{
		fFont = JFaceResources.getFontRegistry().get(fontId);
	}

	/** Makes the text layout the size hint is computed with. */
	protected void createTextLayout()
	{
		fTextLayout = new TextLayout(getShell().getDisplay());
		fTextLayout.setFont(fFont != null ? fFont : JFaceResources.getDialogFont());
		fTextLayout.setWidth(MAX_WIDTH);
	}

	/** Frees the text layout. */
	protected void disposeTextLayout()
	{
		if (fTextLayout != null)
		{
			fTextLayout.dispose();
			fTextLayout = null;
		}
	}

	/** The browser that shows the content. */
	protected abstract Browser getBrowser();

	/** The content shown, as HTML. */
	protected abstract StringReader getContentReader();

	/** The width taken by an image at the start of the content, in pixels. */
	protected abstract int getLeadingImageInInputSize();

	@Override
	public void setVisible(boolean visible)
	{
		Browser browser = getBrowser();
		if (visible && browser != null && !browser.isDisposed())
			browser.setVisible(true);
		super.setVisible(visible);
	}

	@Override
	public void setSize(int width, int height)
	{
		super.setSize(width, height);
		Browser browser = getBrowser();
		if (browser != null && !browser.isDisposed())
			browser.getParent().layout(true);
	}

	/**
	 * The content's text laid out at most MAX_WIDTH wide, plus the leading image and the control's
	 * trim, at most MAX_WIDTH by MAX_HEIGHT (or the size constraints, if set).
	 */
	@Override
	public Point computeSizeHint()
	{
		Point constraints = getSizeConstraints();
		int maxWidth = constraints != null && constraints.x != SWT.DEFAULT ? constraints.x : MAX_WIDTH;
		int maxHeight = constraints != null && constraints.y != SWT.DEFAULT ? constraints.y : MAX_HEIGHT;
		if (fTextLayout == null)
			return new Point(maxWidth, maxHeight);
		fTextLayout.setText(plainText(getContentReader()));
		fTextLayout.setWidth(Math.max(1, maxWidth - getLeadingImageInInputSize()));
		Rectangle bounds = fTextLayout.getBounds();
		Rectangle trim = computeTrim();
		int width = Math.min(maxWidth, bounds.width + getLeadingImageInInputSize() + trim.width + 16);
		// the browser adds the margins of the body, headings and paragraphs: half a line a line, and the body's 10 pixels
		int height = Math.min(maxHeight, bounds.height * 3 / 2 + trim.height + 32);
		return new Point(width, height);
	}

	/** The HTML's text: tags dropped, line breaks and paragraphs kept as line ends, entities of the common kind read. */
	private static String plainText(StringReader reader)
	{
		StringBuilder html = new StringBuilder();
		try
		{
			int c;
			while ((c = reader.read()) != -1)
				html.append((char) c);
		}
		catch (IOException e)
		{
			// a string reader does not fail
		}
		String text = html.toString()
				.replaceAll("(?is)<(head|style|script)[^>]*>.*?</\\1\\s*>", "") //$NON-NLS-1$ //$NON-NLS-2$
				.replaceAll("(?i)<(br|p|dt|dd|li|tr|h\\d)\\b[^>]*>", "\n") //$NON-NLS-1$ //$NON-NLS-2$
				.replaceAll("<[^>]*>", "") //$NON-NLS-1$ //$NON-NLS-2$
				.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				.replace("&nbsp;", " ").replace("&amp;", "&"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		return text.replaceAll("\n\\s*\n+", "\n").strip(); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
