/*
 * Builds the display text and icons that the IDE shows for ActionScript compiler definitions:
 * signatures for functions, variables, types, packages, namespaces and states, and icons with
 * overlays for access, static, final, constant, override and deprecated. Nearly all work is done
 * by static helpers; the singleton instance only holds a list of extra JFace label providers,
 * asked in insertion order when the built-in handling yields empty text or no image. Type
 * resolution needs a compiler project, and when the given project does not contain the definition,
 * the code asks the code-model manager for the project that owns it. Most image methods
 * synchronize on the code-model lock object, while getImageForDefinition(IProject, IDefinition,
 * boolean) and getProjectForDefinition only assert that the caller already holds it.
 */
package com.adobe.flexide.as.core;

import com.adobe.flash.compiler.common.ASModifier;
import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.IConstantDefinition;
import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.IEffectDefinition;
import com.adobe.flash.compiler.definitions.IEventDefinition;
import com.adobe.flash.compiler.definitions.IFunctionDefinition;
import com.adobe.flash.compiler.definitions.IGetterDefinition;
import com.adobe.flash.compiler.definitions.IInterfaceDefinition;
import com.adobe.flash.compiler.definitions.IMetadataDefinition;
import com.adobe.flash.compiler.definitions.INamespaceDefinition;
import com.adobe.flash.compiler.definitions.IPackageDefinition;
import com.adobe.flash.compiler.definitions.IParameterDefinition;
import com.adobe.flash.compiler.definitions.ISetterDefinition;
import com.adobe.flash.compiler.definitions.IStyleDefinition;
import com.adobe.flash.compiler.definitions.ITypeDefinition;
import com.adobe.flash.compiler.definitions.IVariableDefinition;
import com.adobe.flash.compiler.definitions.metadata.IMetaTag;
import com.adobe.flash.compiler.mxml.IStateDefinitionBase;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flash.compiler.scopes.IFileScope;
import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flash.compiler.tree.as.IExpressionNode;
import com.adobe.flash.compiler.tree.as.IIdentifierNode;
import com.adobe.flash.compiler.tree.as.ITypedExpressionNode;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.indices.INamespaceNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexide.as.core.search.Messages;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.editorcore.ui.ImageOverlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

public class ASDefinitionLabelProvider
{

	/**
	 * Created lazily by getInstance on first use; shared by all static methods that consult the
	 * extra label providers.
	 */
	private static ASDefinitionLabelProvider fInstance;

	/**
	 * Extra providers, kept in the order they were added. getDefinitionSignature asks them for
	 * text only when the built-in branches produce an empty string, and the image methods ask them
	 * only when no built-in branch produced an image; the first non-null answer wins.
	 */
	private List<ILabelProvider> fLabelProviders = new LinkedList<ILabelProvider>();

	private ASDefinitionLabelProvider()
	{

	}

	/**
	 * The instance is built on the first call and the same object is returned on every later call,
	 * so providers added through it are seen by every static helper.
	 */
	public static ASDefinitionLabelProvider getInstance()
	{
		if (fInstance == null)
			fInstance = new ASDefinitionLabelProvider();
		return fInstance;
	}

	/**
	 * JFace label provider bound to one compiler project, which is used to resolve argument and
	 * return types in the text; elements that are not IDefinition fall back to the plain
	 * LabelProvider behaviour.
	 */
	private static class DefinitionLabelProvider extends LabelProvider
	{
		private final ICompilerProject project;

		public DefinitionLabelProvider(ICompilerProject project)
		{
			this.project = project;
		}

		@Override
		public Image getImage(Object element)
		{
			if (element instanceof IDefinition)
			{
				// Goes through the one-argument image lookup, which takes the code-model lock
				// itself and passes no project, so function icons find their project from the
				// definition's file.
				return getImageForDefinition((IDefinition) element);
			}
			return super.getImage(element);
		}

		@Override
		public String getText(Object element)
		{
			if (element instanceof IDefinition)
			{
				return getDefinitionSignature(project, (IDefinition) element);
			}
			return super.getText(element);
		}
	}

	/**
	 * A new provider is made on each call; getDialogTypeString and getDialogTypeStyledString use
	 * it for anything that is not a type definition.
	 */
	public static LabelProvider getProvider(ICompilerProject project)
	{
		return new DefinitionLabelProvider(project);
	}

	public void addLabelProvider(ILabelProvider provider)
	{
		fLabelProviders.add(provider);
	}

	public List<ILabelProvider> getLabelProviders()
	{
		// Callers get a read-only view, so providers can only be added through addLabelProvider.
		return Collections.unmodifiableList(fLabelProviders);
	}

	/**
	 * Return a display string for a given definition.
	 * 
	 * @param def
	 *            the definition
	 * @return a display string
	 */
	public static String getDialogTypeString(ICompilerProject project, IDefinition def)
	{
		// Types are shown as base name, then package, for example "Sprite - flash.display"; a type
		// in the unnamed package shows the localized default label in place of the package.
		if (def instanceof ITypeDefinition)
		{
			String packageName = ((ITypeDefinition) def).getPackageName();
			if (packageName == null || packageName.length() == 0)
				packageName = Messages.getString("ASDefinitionLabelProvider.default");
			return new StringBuilder(String.valueOf(((ITypeDefinition) def).getBaseName())).append(" - ")
					.append(packageName).toString();
		}
		else
		{
			return getProvider(project).getText(def);
		}
	}

	/**
	 * Return an overlaid image with a deprecated symbol.
	 * 
	 * @param targetImage
	 *            the target image to overlay
	 * @return overlaid image
	 */
	public static Image getDeprecatedImage(Image targetImage)
	{
		// Only the single deprecated overlay is applied; getImageForMetadataDefinition uses this
		// for events, effects and styles that carry deprecation data.
		return FlexImageDatabase.getOverlayImage(
				new ImageOverlay[] { new ImageOverlay("deprecatedOverlay", 0) }, targetImage);
	}

	/**
	 * Return a styled string for a given definition.
	 * 
	 * @param def
	 *            the definition
	 * @return a display string
	 */
	public static StyledString getDialogTypeStyledString(ICompilerProject project, IDefinition def)
	{
		if (def instanceof ITypeDefinition)
		{
			String packageName = ((ITypeDefinition) def).getPackageName();
			if (packageName == null || packageName.length() == 0)
				packageName = Messages.getString("ASDefinitionLabelProvider.default");
			StyledString string = new StyledString();
			// Same layout as getDialogTypeString, but the package part gets the qualifier style so
			// it can be drawn differently from the name.
			string.append(((ITypeDefinition) def).getBaseName());
			string.append(" - ");
			string.append(packageName, StyledString.QUALIFIER_STYLER);
			return string;
		}
		else
		{
			StyledString string = new StyledString();
			string.append(getProvider(project).getText(def));
			return string;
		}
	}

	/**
	 * Return a text string for a given definition.
	 * 
	 * @param def
	 *            the definition
	 * @return a display string
	 */
	public static String getDefinitionSignature(ICompilerProject project, IDefinition iDef)
	{
		String signature = "";
		if (iDef instanceof IStateDefinitionBase)
		{
			// States return at once: the localized StateName prefix, then the base name and a
			// closing quote, with no fallback to the extra providers.
			return new StringBuilder(String.valueOf(Messages.getString("ASDefinitionLabelProvider.StateName")))
					.append(iDef.getBaseName()).append("\"").toString();
		}
		// Functions become qualified name, argument list and return type; the return type keeps
		// void, uses a colon and no spaces. For a method draw(x:Number) returning void in class
		// a.B this gives "a.B.draw(x:Number):void".
		if (iDef instanceof IFunctionDefinition)
		{
			StringBuilder builder = new StringBuilder();
			builder.append(getQualifiedName(iDef));
			builder.append(getArgumentSignature(project, (IFunctionDefinition) iDef));
			builder.append(getReturnTypeSignature(project, (IFunctionDefinition) iDef, true, true, false));
			signature = builder.toString();
		}
		else if ((iDef instanceof ITypeDefinition) || (iDef instanceof IEventDefinition)
				|| (iDef instanceof IStyleDefinition) || (iDef instanceof IEffectDefinition))
		{
			// Types, events, styles and effects all show the compiler's own qualified name.
			signature = iDef.getQualifiedName();
		}
		else if (iDef instanceof IPackageDefinition)
		{
			signature = iDef.getPackageName();
		}
		else if (iDef instanceof IVariableDefinition)
		{
			// Its text is appended after the type, not before the colon; it stays empty when the
			// variable has no enclosing definition, because a null ancestor fails the instanceof
			// test below.
			String beforeColon = "";
			IDefinition node = iDef.getAncestorOfType(IDefinition.class);
			if (node instanceof IDefinition)
			{
				StringBuilder builder = new StringBuilder();
				builder.append(" - ");
				builder.append(getQualifiedName(node));
				beforeColon = builder.toString();
			}
			StringBuilder builder = new StringBuilder();
			// For a variable count of type flash.display.Sprite inside class a.B the result is
			// "count:Sprite - a.B".
			builder.append(iDef.getBaseName());
			builder.append(":");
			builder.append(getShortName(iDef.getTypeAsDisplayString()));
			builder.append(beforeColon);
			signature = builder.toString();
		}
		else if (iDef instanceof IMetaTag)
		{
			signature = getQualifiedName(iDef);
		}
		else if (iDef instanceof INamespaceDefinition)
		{
			// The qualified name comes first and the URI is added as " = " plus the URI only when
			// the URI is non-empty.
			signature = new StringBuilder(String.valueOf(signature)).append(iDef.getQualifiedName()).toString();
			if ((((INamespaceDefinition) iDef).getURI() != null)
					&& (((INamespaceDefinition) iDef).getURI().length() > 0))
			{
				signature = new StringBuilder(String.valueOf(signature)).append(" = ")
						.append(((INamespaceDefinition) iDef).getURI()).toString();
			}
		}

		// Extra providers are asked only when no branch above set any text. The loop returns the
		// first non-null answer; if providers exist but every one returns null, the method returns
		// null, and with no providers it returns the empty string.
		if (signature.equals(""))
		{
			Iterator it = getInstance().getLabelProviders().iterator();
			while (it.hasNext())
			{
				ILabelProvider provider = (ILabelProvider) it.next();
				signature = provider.getText(iDef);
				if (signature != null)
					return signature;
			}
		}
		return signature;
	}

	/**
	 * The name must not be null. Anything after the last dot is kept, so "flash.display.Sprite"
	 * gives "Sprite". For a Vector type the Vector name and its element type are each shortened, so
	 * "Vector.<flash.display.Sprite>" gives "Vector.<Sprite>".
	 */
	private static String getShortName(String name)
	{
		int vectorIndex = name.indexOf(".<");
		// Only a name that both contains ".<" and ends with ">" is split; the part before ".<" and
		// the element type inside the brackets are each shortened on their own, which also handles
		// nested vectors.
		if (vectorIndex != -1 && name.endsWith(">"))
			return getShortName(name.substring(0, vectorIndex)) + ".<"
				+ getShortName(name.substring(vectorIndex + 2, name.length() - 1)) + ">";
		int dotIndex = name.lastIndexOf('.');
		int vecIndex = name.lastIndexOf(".<");
		// A name with no dot is returned as is, and so is one whose last dot begins a ".<" that
		// did not end in ">", so the bracket is not cut off.
		if ((dotIndex == -1) || (vecIndex == dotIndex))
		{
			return name;
		}
		else
		{
			return name.substring(dotIndex + 1);
		}
	}

	private static String getShortName(IExpressionNode node)
	{
		if ((node instanceof ITypedExpressionNode))
		{
			StringBuilder builder = new StringBuilder();
			builder.append("Vector");
			builder.append(".<");

			IASNode currentNode = ((ITypedExpressionNode) node).getTypeNode();
			if ((currentNode instanceof ITypedExpressionNode))
			{
				builder.append(getShortName((IExpressionNode) currentNode));
			}
			else if ((currentNode instanceof IIdentifierNode))
			{
				builder.append(getShortName(((IIdentifierNode) currentNode).getName()));
			}

			builder.append(">");
			return builder.toString();
		}
		else if ((node instanceof IIdentifierNode))
		{
			return getShortName(((IIdentifierNode) node).getName());
		}
		else
		{
			return "";
		}
	}

	/**
	 * Get the full qualified name for a definition.
	 * 
	 * @param iDef
	 *            the definition
	 * @return the full qualified name
	 */
	public static String getQualifiedName(IDefinition iDef)
	{
		String qualifiedName = "";
		if (iDef instanceof IFunctionDefinition)
		{
			// Package- and file-level functions already have a complete qualified name from the
			// compiler.
			if ((((IFunctionDefinition) iDef).getFunctionClassification() == IFunctionDefinition.FunctionClassification.PACKAGE_MEMBER)
					|| (((IFunctionDefinition) iDef).getFunctionClassification() == IFunctionDefinition.FunctionClassification.FILE_MEMBER))
			{
				qualifiedName = ((IFunctionDefinition) iDef).getQualifiedName();
			}
			else
			{
				// Other functions, such as methods, get the enclosing type's qualified name plus
				// "." and their base name; when there is no enclosing type the result stays the
				// empty string.
				IDefinition node = iDef.getAncestorOfType(ITypeDefinition.class);
				if (node != null)
				{
					StringBuilder builder = new StringBuilder();
					builder.append(node.getQualifiedName());
					builder.append(".");
					builder.append(iDef.getBaseName());
					qualifiedName = builder.toString();
				}
			}
		}
		else if (iDef instanceof IVariableDefinition)
		{
			// Only package-member variables use their own qualified name; every other
			// classification, including locals, is prefixed by the enclosing type, or gives the
			// empty string when no type encloses it.
			if (((IVariableDefinition) iDef).getVariableClassification() == IVariableDefinition.VariableClassification.PACKAGE_MEMBER)
			{
				qualifiedName = iDef.getQualifiedName();
			}
			else
			{
				IDefinition node = iDef.getAncestorOfType(ITypeDefinition.class);
				if (node != null)
				{
					StringBuilder builder = new StringBuilder();
					builder.append(node.getQualifiedName());
					builder.append(".");
					builder.append(iDef.getBaseName());
					qualifiedName = builder.toString();
				}
			}
		}
		else
		{
			qualifiedName = iDef.getQualifiedName();
		}
		return qualifiedName;
	}

	/**
	 * Get ASType based on a definition.
	 * 
	 * @param iDef
	 *            the definition
	 * @return ActionScript Type
	 */
	public static ASType getType(IDefinition iDef)
	{
		return ASType.getASType(iDef);
	}

	public static String getReturnTypeSignature(ICompilerProject project, IFunctionDefinition iFunc, boolean showVoid,
			boolean colon)
	{
		// Keeps the spaced form " : " around the colon; getDefinitionSignature calls the
		// five-argument form directly to get the compact ":".
		return getReturnTypeSignature(project, iFunc, showVoid, colon, true);
	}

	/**
	 * Return a type string for a given function definition.
	 * 
	 * @param iFunc
	 *            the function definition
	 * @param showVoid
	 *            true if should display void
	 * @return the return type string
	 */
	public static String getReturnTypeSignature(ICompilerProject project, IFunctionDefinition iFunc, boolean showVoid,
			boolean colon, boolean withSpaces)
	{
		String returnTypeString = "";
		ICompilerProject compilerProject = project;
		// because of synchronous nature of caching, project more have not been
		// managed
		if (project != null && !CodeModelSupport.containsDefinition(project, iFunc))
		{
			// Try to obtain project from compiler manager
			ICompilerProject cProject = CMFactory.getManager().getCompilerProjectForDefinition(iFunc);
			if (cProject != null)
			{
				compilerProject = cProject;
			}
		}
		IDefinition returnType = null;
		if (compilerProject != null)
		{
			returnType = iFunc.resolveReturnType(compilerProject);
		}
		// An unresolved return type leaves shortName empty, which selects the "*" branch further
		// down.
		String shortName = returnType != null ? returnType.getBaseName() : ""; //$NON-NLS-1$
		// Constructors and cast functions always give the empty string, whatever the flags.
		if (!iFunc.isConstructor() && !iFunc.isCastFunction())
		{
			if (shortName.length() > 0)
			{
				// void is recognised by comparing with the localized void message text, and is
				// dropped only when showVoid is false. With showVoid false, colon true and
				// withSpaces true, a String return gives " : String" while a void return gives "".
				if ((showVoid) || ((!showVoid) && (!shortName.equals(Messages.getString("ActionScriptMatch.void")))))
				{
					returnTypeString = shortName;

					if (colon)
						returnTypeString = new StringBuilder(String.valueOf(withSpaces ? " : " : ":"))
								.append(returnTypeString).toString();
				}
			}
			else
			{
				// An unknown return type is shown as "*", with the colon prefix added when colon
				// is true.
				returnTypeString = "*";
				if (colon)
					returnTypeString = new StringBuilder(String.valueOf(withSpaces ? " : " : ":"))
							.append(returnTypeString).toString();
			}
		}

		return returnTypeString;
	}

	/**
	 * Return a return type string for a given variable definition.
	 * 
	 * @param iVar
	 *            the variable definition
	 * @param showVoid
	 *            true if should display void
	 * @return the variable type string
	 */
	public static String getTypeSignature(IVariableDefinition iVar, boolean showVoid, boolean colon)
	{
		String returnTypeString = "";
		// Uses only the declared type text, shortened, with no project resolution; the colon form
		// is always the spaced " : ".
		String shortName = getShortName(iVar.getTypeAsDisplayString());
		if (shortName.length() > 0)
		{
			if ((showVoid) || ((!showVoid) && (!shortName.equals(Messages.getString("ActionScriptMatch.void")))))
			{
				returnTypeString = shortName;
				if (colon)
					returnTypeString = new StringBuilder(" : ").append(returnTypeString).toString();
			}
		}
		else
		{
			returnTypeString = "*";
			if (colon)
				returnTypeString = new StringBuilder(" : ").append(returnTypeString).toString();
		}

		return returnTypeString;
	}

	/**
	 * Return a return type string for a given event definition.
	 * 
	 * @param event
	 *            the event definition
	 * @return the return type string
	 */
	public static String getTypeSignature(IEventDefinition event, boolean colon)
	{
		String returnTypeString = "";

		// A null event, for example from an effect whose event did not resolve, gives the empty
		// string.
		if (event != null)
		{
			String shortName = getShortName(event.getTypeAsDisplayString());
			// Unlike the function and variable forms, an empty type gives the empty string here,
			// not "*".
			if (shortName.length() > 0)
			{
				returnTypeString = shortName;
				if (colon)
					returnTypeString = new StringBuilder(" : ").append(returnTypeString).toString();
			}
		}

		return returnTypeString;
	}

	/**
	 * Return a type string for a given effect definition.
	 * 
	 * @param effect
	 *            the effect definition
	 * @return the return type string
	 */
	public static String getTypeSignature(ICompilerProject project, IEffectDefinition effect, boolean colon)
	{
		// The effect's type is the type of the event it resolves through the project; if that is
		// null the event overload returns "".
		return getTypeSignature(effect.resolveEvent(project), colon);
	}

	/**
	 * Return a modifier string for a given definition.
	 * 
	 * @param iDef
	 *            the definition
	 * @return the modifier string
	 */
	public static String getModifiersSignature(IDefinition iDef)
	{
		String modifiers = "";
		// Constructors always count as public. Otherwise the first matching access keyword wins,
		// in the order public, private, protected, internal.
		if ((iDef.isPublic())
				|| ((iDef instanceof IFunctionDefinition) && (((IFunctionDefinition) iDef).isConstructor())))
		{
			modifiers = "public";
		}
		else if (iDef.isPrivate())
		{
			modifiers = "private";
		}
		else if (iDef.isProtected())
		{
			modifiers = "protected";
		}
		else if (iDef.isInternal())
		{
			modifiers = "internal";
		}
		else
		{
			// When no standard access applies, the definition sits in a custom namespace and that
			// namespace's base name is used.
			modifiers = iDef.getNamespaceReference().getBaseName();
		}
		if (iDef.hasModifier(ASModifier.STATIC))
		{
			// The static and then dynamic modifiers are appended, each separated by a space when
			// text is already present, so a public static member gives "public" followed by a
			// space and the STATIC modifier's string form.
			modifiers = new StringBuilder(String.valueOf(modifiers)).append(
					modifiers.length() > 0 ? (Object) new StringBuilder(" ").append(ASModifier.STATIC) : ASModifier.STATIC).toString();
		}
		if (iDef.hasModifier(ASModifier.DYNAMIC))
		{
			modifiers = new StringBuilder(String.valueOf(modifiers)).append(
					modifiers.length() > 0 ? (Object) new StringBuilder(" ").append(ASModifier.DYNAMIC) : ASModifier.DYNAMIC).toString();
		}
		return modifiers;
	}

	public static String getArgumentSignature(ICompilerProject project, IFunctionDefinition iFunc)
	{
		return getArgumentSignature(project, iFunc, true);
	}

	/**
	 * Return an argument string for a given function definition.
	 * 
	 * @param iFunc
	 *            the function definition
	 * @param includeArgumentName
	 *            should the name of the argument be included
	 * @return the argument string
	 */
	public static String getArgumentSignature(ICompilerProject project, IFunctionDefinition iFunc,
			boolean includeArgumentName)
	{

		StringBuilder builder = new StringBuilder();
		builder.append("(");

		IParameterDefinition[] arguments = iFunc.getParameters();
		// The cache is only used below to obtain the project for reading default values.
		ASDefinitionCache cache = new ASDefinitionCache(project);
		if (arguments != null && arguments.length > 0)
		{
			// With names a function f(x:Number, y:flash.display.Sprite, ...rest) gives "(x:Number,
			// y:Sprite, ...rest)", with "=" and the default value text added after any parameter
			// that has one; without names it gives "(Number, Sprite, ...)".
			for (int i = 0; i < arguments.length; i++)
			{
				if (i > 0)
				{
					builder.append(", ");
				}

				String variableTypeString = arguments[i].getTypeAsDisplayString();
				// Rest parameters show "..." and, when names are wanted, the name, but never a
				// type or default value.
				if (arguments[i].isRest())
				{
					builder.append("...");
					if (includeArgumentName)
					{
						builder.append(arguments[i].getBaseName());
					}
				}
				else
				{
					if (includeArgumentName)
					{
						builder.append(arguments[i].getBaseName());
					}
					// Each parameter is resolved against the project that owns it, looked up
					// separately in case it differs from the given one.
					ICompilerProject compilerProject = project;
					// because of synchronous nature of caching, project more
					// have not been managed
					if (project != null
							&& !CodeModelSupport.containsDefinition(project, arguments[i]))
					{
						// Try to obtain project from compiler manager
						ICompilerProject cProject = CMFactory.getManager().getCompilerProjectForDefinition(arguments[i]);
						if (cProject != null)
						{
							compilerProject = cProject;
						}
					}
					IDefinition variableType = null;
					if (compilerProject != null)
					{
						variableType = arguments[i].resolveType(compilerProject);
					}
					// The resolved type's base name is preferred; if resolution fails the
					// shortened declared type text is used, and an empty result is shown as
					// "Object".
					if (variableType != null)
					{
						variableTypeString = variableType.getBaseName();
					}
					else
					{
						variableTypeString = getShortName(variableTypeString);
					}

					// Without argument names no colon is written, so only the bare type remains.
					if (includeArgumentName)
					{
						builder.append(":");
					}
					if (variableTypeString.length() > 0)
					{
						builder.append(variableTypeString);
					}
					else
					{
						builder.append("Object");
					}

					if (includeArgumentName)
					{
						String defaultValue = ActionScriptClassUtility.getDefaultValue(cache.getProject(), arguments[i]);
						if (defaultValue != null)
						{
							builder.append("=");
							builder.append(defaultValue);
						}
					}
				}
			}
		}

		builder.append(")");

		return builder.toString();
	}

	private static IProject getProjectForDefinition(IDefinition definition)
	{
		// The caller must already hold the code-model lock.
		assert CMFactory.hasLockObject();
		String containingFilePath = definition.getContainingFilePath();
		if (containingFilePath != null)
		{
			// The owning project is found from the definition's file; definitions with no file
			// path fall back to the manager's last project.
			return CMFactory.getManager().getProjectForFile(new Path(containingFilePath));
		}
		else
		{
			return CMFactory.getManager().getLastProject();
		}
	}

	/**
	 * Return an image for a given definition.
	 * 
	 * @param definition
	 *            the definition
	 * @return the image
	 */
	public static Image getImageForDefinition(IProject project, IDefinition definition, boolean simpleView)
	{
		// Callers must hold the code-model lock; the two one- and two-argument public overloads
		// that take the lock do so before calling here. Only function images use project and
		// simpleView.
		assert CMFactory.hasLockObject();
		if (definition instanceof IFunctionDefinition)
		{
			// This getProjectForDefinition could be expensive. Don't do it if
			// there was a project specified.
			if (project == null)
			{
				// The project is looked up only when none was given, since the lookup is costly.
				project = getProjectForDefinition(definition);
			}
			return getImageForFunction(project, (IFunctionDefinition) definition, simpleView);
		}
		else if (definition instanceof IVariableDefinition)
		{
			return getImageForVariable((IVariableDefinition) definition);
		}
		else if (definition instanceof IStateDefinitionBase)
		{
			return getImageForState();
		}
		else if (definition instanceof IClassDefinition)
		{
			return getImageForClass((IClassDefinition) definition);
		}
		else if (definition instanceof IPackageDefinition)
		{
			return FlexImageDatabase.get("package");
		}
		else if (definition instanceof IInterfaceDefinition)
		{
			return getImageForInterface((IInterfaceDefinition) definition);
		}
		else if (definition instanceof INamespaceDefinition)
		{
			return getImageForNamespace((INamespaceDefinition) definition);
		}
		else if (definition instanceof IMetadataDefinition)
		{
			// Metadata other than events, effects and styles returns null here and does not reach
			// the provider loop below; the overload taking a project and a definition catches that
			// case.
			return getImageForMetadataDefinition((IMetadataDefinition) definition);
		}
		else
		{
			Image result = null;
			// Definitions of no handled kind go to the extra providers in order; the first
			// non-null image is returned, else null.
			Iterator it = getInstance().getLabelProviders().iterator();
			while (it.hasNext())
			{
				ILabelProvider provider = (ILabelProvider) it.next();
				result = provider.getImage(definition);
				if (result != null)
					return result;
			}
		}

		return null;
	}

	public static Image getImageForDefinition(IDefinition definition, boolean simpleView)
	{
		// Takes the lock and passes no project, so function icons resolve their own project from
		// the definition's file.
		synchronized (CMFactory.getLockObject())
		{
			return getImageForDefinition(null, definition, simpleView);
		}
	}

	public static Image getImageForDefinition(IProject project, IDefinition definition)
	{
		// Does not take the lock itself, so callers must already hold it. The provider loop
		// repeats the fallback for kinds whose built-in branch returned null, such as other
		// metadata definitions.
		Image result = getImageForDefinition(project, definition, false);
		if (result == null)
		{
			Iterator it = getInstance().getLabelProviders().iterator();
			while (it.hasNext())
			{
				ILabelProvider provider = (ILabelProvider) it.next();
				result = provider.getImage(definition);
				if (result != null)
					return result;
			}
		}
		return result;

	}

	public static Image getImageForDefinition(IDefinition definition)
	{
		synchronized (CMFactory.getLockObject())
		{
			return getImageForDefinition(definition, false);
		}
	}

	/**
	 * Wraps the image found by the locking overload; returns null when no image exists for the
	 * definition.
	 */
	public static ImageDescriptor getImageDescriptorForDefinition(IDefinition definition)
	{
		Image forDefinition = getImageForDefinition(definition);
		if (forDefinition != null)
		{
			return ImageDescriptor.createFromImage(forDefinition);
		}
		return null;
	}

	/**
	 * Return an image for a given variable definition.
	 * 
	 * @param definition
	 *            the variable definition
	 * @return the image
	 */
	public static Image getImageForVariable(IVariableDefinition definition)
	{
		synchronized (CMFactory.getLockObject())
		{

			Image baseImage = null;

			// File-level variables with a syntax node are matched against the node's namespace
			// text; an empty or missing namespace means internal.
			if (definition.getContainingScope() instanceof IFileScope && definition.getNode() != null)
			{
				String namespaceStr = definition.getNode().getNamespace();

				// When none of the four keyword tests matches, baseImage stays null and the
				// classification-based choice below applies.
				if (namespaceStr != null && !namespaceStr.equals(""))
				{
					if ("private".endsWith(namespaceStr))
					{
						baseImage = FlexImageDatabase.get("fieldPrivate");
					}
					else if ("public".endsWith(namespaceStr))
					{
						baseImage = FlexImageDatabase.get("fieldPublic");
					}
					else if ("protected".endsWith(namespaceStr))
					{
						baseImage = FlexImageDatabase.get("fieldProtected");
					}
					else if ("internal".endsWith(namespaceStr))
					{
						baseImage = FlexImageDatabase.get("fieldInternal");
					}
					// otherwise assume namespace.
				}
				else
				{
					// this defaults to internal
					baseImage = FlexImageDatabase.get("fieldInternal");
				}
			}

			if (baseImage == null)
			{
				// Locals get the plain variable icon; other variables are matched by access, and
				// any other namespace gets the namespace field icon.
				if (definition.getVariableClassification() == IVariableDefinition.VariableClassification.LOCAL)
				{
					baseImage = FlexImageDatabase.get("newVariable");
				}
				// package member variable
				else if (definition.isPublic())
				{
					baseImage = FlexImageDatabase.get("fieldPublic");
				}
				else if (definition.isPrivate())
				{
					baseImage = FlexImageDatabase.get("fieldPrivate");
				}
				else if (definition.isProtected())
				{
					baseImage = FlexImageDatabase.get("fieldProtected");
				}
				else if (definition.isInternal())
				{
					baseImage = FlexImageDatabase.get("fieldInternal");
				}
				else
				{
					baseImage = FlexImageDatabase.get("fieldNamespace");
				}
			}

			// Constants, static members and deprecated definitions each add one overlay; the base
			// image is only recombined when at least one overlay was added.
			ArrayList<ImageOverlay> overlays = new ArrayList<ImageOverlay>();
			if (definition instanceof IConstantDefinition)
			{
				overlays.add(new ImageOverlay("const_var_over", 3));
			}
			if (definition.hasModifier(ASModifier.STATIC))
			{
				overlays.add(new ImageOverlay("staticOL", 1));
			}

			processDeprecatedIndicator(definition, overlays);

			if (overlays.size() > 0)
			{
				baseImage = FlexImageDatabase.getOverlayImage(overlays.toArray(new ImageOverlay[0]), baseImage);
			}

			return baseImage;
		}
	}

	public static Image getImageForState()
	{
		return FlexImageDatabase.get("fieldPublic");
	}

	/**
	 * Return an image for a given class definition.
	 * 
	 * @param clazz
	 *            the class definition
	 * @return the image
	 */
	public static Image getImageForClass(IClassDefinition clazz)
	{
		synchronized (CMFactory.getLockObject())
		{
			Image baseImage = FlexImageDatabase.get("class");

			ArrayList<ImageOverlay> overlays = new ArrayList<ImageOverlay>();
			// Final is checked before dynamic, so a class with both modifiers shows only the final
			// overlay.
			if (clazz.hasModifier(ASModifier.FINAL))
			{
				overlays.add(new ImageOverlay("final_over_obj", 0));
			}
			else if (clazz.hasModifier(ASModifier.DYNAMIC))
			{
				overlays.add(new ImageOverlay("dynOL", 0));
			}

			// Internal classes get an extra marker overlay, as interfaces and namespaces do below.
			if (clazz.isInternal())
			{
				overlays.add(new ImageOverlay("default_var_over", 3));
			}

			processDeprecatedIndicator(clazz, overlays);

			if (overlays.size() > 0)
			{
				baseImage = FlexImageDatabase.getOverlayImage(overlays.toArray(new ImageOverlay[0]), baseImage);
			}

			return baseImage;
		}
	}

	/**
	 * Return an image for a given interface definition.
	 * 
	 * @param iface
	 *            the interface definition
	 * @return the image
	 */
	public static Image getImageForInterface(IInterfaceDefinition iface)
	{
		synchronized (CMFactory.getLockObject())
		{
			Image baseImage = FlexImageDatabase.get("interface");

			ArrayList<ImageOverlay> overlays = new ArrayList<ImageOverlay>();

			if (iface.isInternal())
			{
				overlays.add(new ImageOverlay("default_var_over", 3));
			}

			processDeprecatedIndicator(iface, overlays);

			if (overlays.size() > 0)
			{
				baseImage = FlexImageDatabase.getOverlayImage(overlays.toArray(new ImageOverlay[0]), baseImage);
			}

			return baseImage;
		}
	}

	/**
	 * Return an image for a given namespace definition.
	 * 
	 * @param ns
	 *            the namespace definition
	 * @return the image
	 */
	public static Image getImageForNamespace(INamespaceDefinition ns)
	{
		synchronized (CMFactory.getLockObject())
		{
			Image baseImage = FlexImageDatabase.get("namespace");

			ArrayList<ImageOverlay> overlays = new ArrayList<ImageOverlay>();

			if (ns.isInternal())
			{
				overlays.add(new ImageOverlay("default_var_over", 3));
			}

			processDeprecatedIndicator(ns, overlays);

			if (overlays.size() > 0)
			{
				baseImage = FlexImageDatabase.getOverlayImage(overlays.toArray(new ImageOverlay[0]), baseImage);
			}

			return baseImage;
		}
	}

	/**
	 * Add deprecated overlay image for the icon if the definition has
	 * [Deprecated] tag.
	 * 
	 * @param definition
	 *            the target definition
	 * @param overlays
	 *            the list of overlay image
	 */
	private static void processDeprecatedIndicator(IDefinition definition, List<ImageOverlay> overlays)
	{
		// Any [Deprecated] metadata tag on the definition adds the deprecated overlay to the list.
		if (definition.hasMetaTagByName("Deprecated")) //$NON-NLS-1$
		{
			overlays.add(new ImageOverlay("deprecatedOverlay", 0)); //$NON-NLS-1$
		}
	}

	/**
	 * Return an image for a given metadata definition.
	 * 
	 * @param tag
	 *            the metadata definition
	 * @return the image
	 */
	private static Image getImageForMetadataDefinition(IMetadataDefinition tag)
	{
		Image image = null;
		if (tag instanceof IEventDefinition)
		{
			image = FlexImageDatabase.get("event");
		}
		else if (tag instanceof IEffectDefinition)
		{
			image = FlexImageDatabase.get("effect");
		}
		else if (tag instanceof IStyleDefinition)
		{
			image = FlexImageDatabase.get("cssProp");
		}
		if (image != null)
		{
			// The deprecation value is the since text when non-empty, otherwise the replacement
			// text, so the deprecated icon is used when either is non-empty. Styles, events and
			// effects thus mark deprecation from their metadata fields, not from a [Deprecated]
			// tag.
			String deprecatedValue = tag.getDeprecatedSince();

			deprecatedValue = (deprecatedValue == null) ? tag.getDeprecatedReplacement() : deprecatedValue;

			deprecatedValue = (deprecatedValue == null || deprecatedValue.length() == 0) ? tag.getDeprecatedReplacement() : deprecatedValue;

			if (deprecatedValue != null && deprecatedValue.length() > 0)
			{
				return getDeprecatedImage(image);
			}
		}

		return image;
	}

	/**
	 * Return an image for a given function definition.
	 * 
	 * @param definition
	 *            the function definition
	 * @param onlyModifiers
	 *            should only check modifier overlay
	 * @return the image
	 */
	public static Image getImageForFunction(IProject project, IFunctionDefinition definition, boolean onlyModifiers)
	{
		synchronized (CMFactory.getLockObject())
		{
			IProject cProject = project;
			// because of synchronous nature of caching, project more have not
			// been managed
			if (((cProject != null && !CodeModelSupport.containsDefinition(cProject.getCompilerProject(),
					definition)) || cProject == null) && definition.getContainingFilePath() != null)
			{
				// Try to obtain project from compiler manager
				IProject newProject = CMFactory.getManager().getProjectForFile(
						new Path(definition.getContainingFilePath()));
				if (newProject != null)
				{
					cProject = newProject;
				}
			}
			Image baseImage = null;

			// File-level functions with a syntax node take their icon from the node's namespace
			// text, with empty text meaning internal.
			if (definition.getContainingScope() instanceof IFileScope && definition.getNode() != null)
			{
				String namespaceStr = definition.getNode().getNamespace();

				if (namespaceStr != null && !namespaceStr.equals(""))
				{
					if ("private".endsWith(namespaceStr))
					{
						baseImage = FlexImageDatabase.get("private");
					}
					else if ("public".endsWith(namespaceStr))
					{
						baseImage = FlexImageDatabase.get("public");
					}
					else if ("protected".endsWith(namespaceStr))
					{
						baseImage = FlexImageDatabase.get("protected");
					}
					else if ("internal".endsWith(namespaceStr))
					{
						baseImage = FlexImageDatabase.get("internal");
					}
				}
				else
				{
					baseImage = FlexImageDatabase.get("internal");
				}
			}

			// If we can't find an image, try and use the definition namespace
			if (baseImage == null)
			{
				// Reaching this point needs a non-null project, because its compiler project is
				// used to resolve the namespace.
				INamespaceDefinition namespace = definition.resolveNamespace(cProject.getCompilerProject());
				if (namespace != null)
				{
					String name = namespace.getBaseName();

					// It appears that if we are in a different project the
					// namespace definition returned
					// may not have the proper basename
					if (name == null || name.length() == 0)
					{
						// An empty base name is replaced by the first namespace with the same URI
						// from the project's namespace index.
						INamespaceNameIndex namespaceIndex = (INamespaceNameIndex) cProject
								.getIndex("namespaceIndex");

						INamespaceDefinition[] namespaces = namespaceIndex.getByURI(namespace.getURI());
						if (namespaces != null && namespaces.length > 0)
						{
							// There *should* only be one namespace returned for
							// a given URI in the namespaceIndex
							namespace = namespaces[0];
						}
					}
				}

				// Interface members and constructors always get the public icon. Any function not
				// public, private or protected that lacks a named namespace counts as internal;
				// the rest get the namespaced icon.
				if (definition.isPublic()
						|| definition.getFunctionClassification() == IFunctionDefinition.FunctionClassification.INTERFACE_MEMBER
						|| definition.isConstructor())
				{
					baseImage = FlexImageDatabase.get("public");
				}
				else if (definition.isPrivate())
				{
					baseImage = FlexImageDatabase.get("private");
				}
				else if (definition.isProtected())
				{
					baseImage = FlexImageDatabase.get("protected");
				}
				else if (definition.isInternal()
						|| (namespace == null || namespace.getBaseName().length() == 0))
				{
					baseImage = FlexImageDatabase.get("internal");
				}
				else
				{
					baseImage = FlexImageDatabase.get("namespaced");
				}
			}

			boolean isStatic = false;
			ArrayList<ImageOverlay> overlays = new ArrayList<ImageOverlay>();
			if (definition.hasModifier(ASModifier.STATIC))
			{
				isStatic = true;
				overlays.add(new ImageOverlay("staticOL", 1));
			}
			// With onlyModifiers, set from simpleView, only the static, final and deprecated
			// overlays apply.
			if (!onlyModifiers)
			{

				// Check for overrides
				if (!isStatic && definition.isOverride())
				{
					overlays.add(new ImageOverlay("funcOverOL", 3));
				}
				// Check for constructors
				else if (!isStatic && definition.isConstructor())
				{
					overlays.add(new ImageOverlay("constuctor_over", 3));
				}
				// Check for impls
				else if (!isStatic && definition.isImplementation(cProject.getCompilerProject()))
				{
					overlays.add(new ImageOverlay("funcImplsOL", 3));
				}

				// Getters and setters add their overlay on top of any of the above.
				if (definition instanceof IGetterDefinition || definition instanceof ISetterDefinition)
				{
					overlays.add(new ImageOverlay("gettersetter", 2));
				}
			}
			if (definition.hasModifier(ASModifier.FINAL))
			{
				overlays.add(new ImageOverlay("final_over_obj", 0));
			}

			processDeprecatedIndicator(definition, overlays);

			if (overlays.size() > 0)
			{
				baseImage = FlexImageDatabase.getOverlayImage(overlays.toArray(new ImageOverlay[0]), baseImage);
			}

			return baseImage;
		}
	}
}
