package com.adobe.flexide.editorcore.color;

import com.adobe.flexbuilder.editors.derived.utils.NamedTextAttribute;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Turns the TextStyleSpecs of an editor's coloring into text attributes, sharing one Color per RGB
 * among the scanners made with it. Bold and italic are font styles of the attribute, so no fonts are
 * made.
 */
public class GraphicsManager
{
    private final Map<RGB, Color> fColors = new HashMap<RGB, Color>();
    private final Map<TextStyleSpec, TextAttribute> fAttributes = new HashMap<TextStyleSpec, TextAttribute>();

    /**
     * @return the color of the RGB, made on its first request; null for a null RGB.
     */
    public Color getColor(RGB rgb)
    {
        if (rgb == null)
        {
            return null;
        }
        Color color = fColors.get(rgb);
        if (color == null)
        {
            color = new Color(rgb);
            fColors.put(rgb, color);
        }
        return color;
    }

    /**
     * @return the colors and the bold, italic, underline and strikethrough styles of the spec, named
     *         by the spec's name; the same attribute for each request of the same spec, so scanners
     *         and damagers can tell styles apart by identity.
     */
    public TextAttribute getTextAttribute(TextStyleSpec spec)
    {
        TextAttribute attribute = fAttributes.get(spec);
        if (attribute == null)
        {
            attribute = createTextAttribute(spec);
            fAttributes.put(spec, attribute);
        }
        return attribute;
    }

    private TextAttribute createTextAttribute(TextStyleSpec spec)
    {
        int style = SWT.NORMAL;
        if (spec.getBold())
        {
            style |= SWT.BOLD;
        }
        if (spec.getItalic())
        {
            style |= SWT.ITALIC;
        }
        if (spec.getUnderline())
        {
            style |= TextAttribute.UNDERLINE;
        }
        if (spec.getStrikethrough())
        {
            style |= TextAttribute.STRIKETHROUGH;
        }
        return new NamedTextAttribute(spec.getName(), getColor(spec.getForeground()), getColor(spec.getBackground()), style);
    }
}
