package com.adobe.flexbuilder.codemodel.css;

import com.adobe.flash.compiler.common.XMLName;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the code model's CSS helpers: the class a ClassReference("...") value names, and the
 * component class a type selector names.
 */
public class CSSUtils
{
	/** The class name of a ClassReference value and where it stands in the document. */
	public static class ClassReferenceData
	{
		/** The class name as written between the quotes (up to the offset asked about, if one was). */
		public String fClassName;

		/** The document offset of the class name's first character. */
		public int fOffset;

		ClassReferenceData(String className, int offset)
		{
			fClassName = className;
			fOffset = offset;
		}
	}

	/** ClassReference( "name" ) with the name's quote in group 1 and the name in group 2. */
	private static final Pattern CLASS_REFERENCE = Pattern.compile("ClassReference\\s*\\(\\s*([\"'])([^\"'\\r\\n)]*)"); //$NON-NLS-1$

	/**
	 * The class the declaration's value names by ClassReference("a.b.C"); null if its first value is
	 * no ClassReference with a quoted name.
	 */
	public static ClassReferenceData getClassReferenceData(ICSSDeclarationData declaration)
	{
		ICSSToken value = declaration == null ? null : declaration.getFirstValueToken();
		if (value == null)
			return null;
		Matcher matcher = CLASS_REFERENCE.matcher(value.getText());
		if (!matcher.lookingAt())
			return null;
		return new ClassReferenceData(matcher.group(2), value.getStart() + matcher.start(2));
	}

	/**
	 * As getClassReferenceData(declaration), while the name is being written: the name is what stands
	 * between its opening quote and the offset. Null if the offset is not between the quotes.
	 */
	public static ClassReferenceData getClassReferenceData(ICSSDeclarationData declaration, int offset)
	{
		ClassReferenceData data = getClassReferenceData(declaration);
		if (data == null || offset < data.fOffset || offset > data.fOffset + data.fClassName.length())
			return null;
		data.fClassName = data.fClassName.substring(0, offset - data.fOffset);
		return data;
	}

	/**
	 * The component class of the selector's first type selector: "s|Button" names the tag Button in the
	 * namespace the CSS gives prefix s (the default namespace without a prefix), and the project's tag
	 * index gives its class. A name with no namespace at all (Flex 3 style) is looked up by its short
	 * name. Null if there is no type selector or no such class.
	 */
	public static IClass getComponentType(ICSSData data, String selector, IProject project)
	{
		if (selector == null || project == null)
			return null;
		String first = selector.trim().split("[\\s,]", 2)[0]; //$NON-NLS-1$
		int bar = first.indexOf('|');
		String prefix = bar < 0 ? "" : first.substring(0, bar); //$NON-NLS-1$
		String name = first.substring(bar + 1).split("[.:#\\[]", 2)[0]; //$NON-NLS-1$
		if (name.length() == 0 || name.equals("*") || name.startsWith("@")) //$NON-NLS-1$ //$NON-NLS-2$
			return null;

		String namespace = null;
		for (ICSSNamespaceData candidate : data.getNamespaces())
		{
			if (prefix.equals(candidate.getPrefix()))
				namespace = candidate.getNamespace();
		}
		Object found = null;
		if (namespace != null)
		{
			ITagInformationIndex tagIndex = (ITagInformationIndex) project.getIndex("tagInfo"); //$NON-NLS-1$
			ITagInformation information = tagIndex == null ? null : tagIndex.getTagInformation(new XMLName(namespace, name), null);
			if (information != null)
				found = information.getClassForTag();
		}
		else if (bar < 0)
		{
			IClassNameIndex classIndex = (IClassNameIndex) project.getIndex("className"); //$NON-NLS-1$
			Object[] classes = classIndex == null ? null : classIndex.getByShortName(name);
			if (classes != null && classes.length > 0)
				found = classes[0];
		}
		return found instanceof IClass ? (IClass) found : null;
	}
}
