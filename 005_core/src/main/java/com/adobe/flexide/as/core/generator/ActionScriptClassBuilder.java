/*
 * Generates the source text of a new ActionScript class from an ActionScriptClassModel. It builds
 * a declaration line with modifiers, an extends clause and an implements clause, then a body of
 * constructor and interface method stubs, and toActionScriptElement passes the inherited parameter
 * table to a file template. Super classes and interfaces are resolved through the code model's
 * name indices while the CMFactory lock is held. While a stub is written, each fully qualified
 * type name and its offset in the body buffer are recorded in typeDeclarationsInbody, and
 * obtainQualifiedNames later rewrites those spots to reduced names in the same buffer.
 * fFunctionSet lives as long as the builder and keeps a function signature from being emitted
 * twice.
 */
package com.adobe.flexide.as.core.generator;

import com.adobe.flash.compiler.common.ASModifier;
import com.adobe.flash.compiler.definitions.IAppliedVectorDefinition;
import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.IFunctionDefinition;
import com.adobe.flash.compiler.definitions.IGetterDefinition;
import com.adobe.flash.compiler.definitions.IInterfaceDefinition;
import com.adobe.flash.compiler.definitions.INamespaceDefinition;
import com.adobe.flash.compiler.definitions.IParameterDefinition;
import com.adobe.flash.compiler.definitions.ISetterDefinition;
import com.adobe.flash.compiler.definitions.ITypeDefinition;
import com.adobe.flash.compiler.definitions.IVariableDefinition;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.filters.DefinitionFilterContext;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IInterfaceNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexide.as.core.ActionScriptClassUtility;
import com.adobe.flexide.as.core.ActionScriptMessages;
import com.adobe.flexide.editorcore.EditorUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEdit;

/**
 * Builder for ActionScript class definitions
 */
public class ActionScriptClassBuilder extends ActionScriptElementBuilder
{

    /**
     * Model describing the class to generate
     */
    protected ActionScriptClassModel classModel;

    /**
     * Keep track of function we've added so we don't include name collisions
     */
    protected HashSet<String> fFunctionSet = new HashSet<String>();

    /**
     * Resolves the super class up front so that its import is registered. The function comment is
     * set only when comment generation is both enabled and requested.
     */
    public ActionScriptClassBuilder(ActionScriptClassModel model)
    {
        super(model);

        classModel = model;

        if (model.getSuperClassName() != null)
            setSuperClass(model.getSuperClassName());

        if (classModel.isGenerateCommentsEnabled())
        {
            if (classModel.isGenerateComments())
                setFunctionComment(ActionScriptMessages.getString("NewActionScriptClass.FunctionComment")); //$NON-NLS-1$
        }

    }

    /**
     * Does nothing if the name cannot be resolved. Otherwise it imports the class when needed and
     * registers the name as given.
     */
    private void setSuperClass(String name)
    {
    	synchronized (CMFactory.getLockObject())
        {
	        IClassDefinition superClass = getIClass( name, classModel.getPackageName() );
	        if (superClass != null)
	        {
	            String superPackageName = superClass.getPackageName();
	            // For example, with a super class of flash.display.Sprite and a new class in
	            // com.foo, the import is added. A super class in the new class's own package, or
	            // in the top-level (empty) package, adds no import.
	            if (superPackageName.length() > 0 && !superPackageName.equals(classModel.getPackageName()))
	                fImports.add( superClass.getQualifiedName() );
	            registerName(name);
	            return;
	        }
        }
    }


    public String toActionScriptElement()
    {
        setElementVariables();
        return FlexProjectManager.getFileTemplateContent(getTemplateId(), model
                .getActionScriptProject(), fParameterTable);
    }

    protected String getTemplateId()
    {
        return "com.adobe.flexide.as.core.filetemplates.new_actionscript_class";
    }

    /**
     * The constructor goes first and the interface stubs follow in the same buffer. The offsets
     * recorded during stub generation point into this buffer.
     */
    protected String outputTypeBody()
    {
        StringBuffer block = new StringBuffer();

        if (classModel.isGenerateConstructors() )
        {
            outputConstructorStub( block );
        }
        else if ( classModel.getConstructorArgs() != null)
        {
            // A plain constructor is written here only when constructor arguments were supplied
            // but full constructor generation is off.
            outputDefaultConstructor( block );
        }

        if (classModel.isGenerateInterfaces())
            outputInterfaceStubs( block );

        // Has to run on the complete buffer and before it is turned into a string, because the
        // recorded offsets refer to positions in this exact buffer.
        obtainQualifiedNames(block);

        String output = block.toString();

		// Strips every trailing line separator, so a body ending in "}" followed by two newLines
		// ends in "}".
		while (output.endsWith(newLine))
        {
			output = output.substring(0, output.length() - newLine.length());
		}

		return output;
    }

    @Override
    protected String outputTypeDeclaration()
    {
        StringBuffer block = new StringBuffer();

        outputModifiers(block);

        // The result reads, for example, "public final class Foo extends Bar implements IBaz".
        block.append("class " + classModel.getElementName());

        // process super-class if possible

        IClassDefinition superClass = null;
        String qualifiedSuperClassName = "";

        if (classModel.getSuperClassName() != null
                && classModel.getSuperClassName().length() > 0)
        {
        	synchronized (CMFactory.getLockObject())
            {
            	// Stays -1 when the super class is unresolved or top-level. That forces the
            	// reduced-name branch below.
            	int index = -1;
	            superClass = getIClass( classModel.getSuperClassName(), classModel.getPackageName() );
	            if (superClass != null)
	                index = superClass.getQualifiedName().lastIndexOf( '.' );

	            // If the super class has the same short name as the new class, for example a new
	            // Button extending mx.controls.Button, the qualified name is kept so that the
	            // class does not appear to extend itself.
	            if ( index > 0 && superClass != null
	                    && superClass.getQualifiedName().substring( index + 1 )
	                            .equals( classModel.getElementName() ) )
	            {
	                qualifiedSuperClassName = superClass.getQualifiedName();
	                block.append( " extends " + qualifiedSuperClassName);
	            }
	            else
	                block.append(" extends " + getReducedName(classModel.getSuperClassName()));
            }
        }

        // add interfaces if provided
        if (classModel.getInterfaceNames() != null
                && classModel.getInterfaceNames().length > 0)
        {
            // The interface names are formatted by the inherited outputInterfaceList.
            block.append(" implements ");

            block.append(outputInterfaceList());
        }

        return block.toString();
    }

    /**
     * Writes visibility, then "final", then "dynamic", each followed by a space, for example
     * "public final dynamic ".
     */
    @Override
    protected void outputModifiers(StringBuffer out)
    {
        // output the top-level visibility modifier
        out.append(classModel.getVisibility().getKeyword() + " ");

        // output if the class is marked final
        if (classModel.isFinal())
        {
            out.append("final ");
        }

        // output if this class is dynamic
        if (classModel.isDynamic())
        {
            out.append("dynamic ");
        }
    }

    /**
     * Looks on the super class for a function member named after the super class itself, which is
     * its constructor. A found constructor becomes a stub that forwards the same parameters
     * through super(...) and appends the model's constructor body. When no super class name is set
     * at all, nothing is written.
     */
    protected void outputConstructorStub( StringBuffer out )
    {
        boolean recognized = false;
        IClassDefinition superClass = null;
        if (classModel.getSuperClassName() != null)
        {
        	synchronized (CMFactory.getLockObject())
            {
	            superClass = getIClass( classModel.getSuperClassName(), classModel.getPackageName() );
	            if ( superClass != null )
	            {
	                ICompilerProject project = CMFactory.getManager().getCompilerProjectForDefinition( superClass );
	                ASDefinitionFilter filter = ASDefinitionFilter.createAllFunctionsFilter(new DefinitionFilterContext(superClass));
	                IDefinition name = MemberedDefinitionUtils.getMemberByName(superClass, project, superClass.getBaseName(), filter);
	                if (name != null && name instanceof IFunctionDefinition)
	                {
	                    recognized = true;
	                    createStubFunction( out, classModel.getElementName(), (IFunctionDefinition) name, true, true, classModel
	                            .getConstructorBody() );
	                }
	            }
            }

            // This branch is reached when the super class is unresolved or has no matching
            // constructor member.
            if (!recognized)
            {
                outputDefaultConstructor( out );
            }
        }
    }

    /**
     * Writes "public function Name(args)" with a brace body, taking the args from the model's
     * name-to-type map. A map with entries a to "int" and b to "String" gives "a:int,b:String".
     * The order follows HashMap iteration, not insertion.
     */
    private void outputDefaultConstructor( StringBuffer out )
    {
        String strArgs = "";

        HashMap<String, String> constructorArgs = classModel.getConstructorArgs();

        if (constructorArgs != null)
        {
            Set<String> keySet = constructorArgs.keySet();
            String key;
            for (Iterator<String> iterator = keySet.iterator(); iterator.hasNext();)
            {
                key = iterator.next();
                strArgs = strArgs + key + ":" + constructorArgs.get(key) + ",";
            }

            //trim the last comma from the string.
            if (!strArgs.equalsIgnoreCase(""))
                strArgs = strArgs.substring( 0, strArgs.length() - 1 );
        }

        out.append("public function " + classModel.getElementName() + "("
                + strArgs + ")" + newLine + "{" + newLine);

        if (classModel.isGenerateComments())
        {
            if (fFunctionComment.length() > 0)
                out.append(getTab() + fFunctionComment + newLine);
        }

        out.append("}");
    }

    /**
     * Returns null when there is no Eclipse project, no mapped code-model project or no class
     * index. A name containing a dot is looked up as a qualified name. An empty name returns null.
     */
    protected IClassDefinition getIClass( String className, String packageName )
    {

    	IProject projectFor = null;
    	if( model.getEclipseProject() != null )
    		projectFor = CMFactory.getManager().getProjectFor( model.getEclipseProject() );
    	if(projectFor !=null)
    	{
	        IClassNameIndex cIndex = (IClassNameIndex) projectFor.getIndex( "className" );
	        if ( cIndex != null )
	        {
	            // Look by qualified name
	            if ( className.indexOf( "." ) != -1 )
	                return cIndex.getByQualifiedName( className );

	            // Look by short name
	            if ( className.length() > 0 )
	            {
	                // With several classes sharing the short name, one whose package equals
	                // packageName wins. Otherwise the first match is used, and no match gives
	                // null.
	                IClassDefinition[] iClasses = cIndex.getByShortName( className );
	                int length = iClasses.length;
	                if ( length > 0 )
	                {
	                    // Give preference to current package, if available
	                    for ( int i = 0; i < length; i++ )
	                    {
	                        if ( iClasses[i].getPackageName().equals( packageName ) || iClasses[i].equals("")) //$NON-NLS-1$
	                            return iClasses[i];
	                    }

	                    // Otherwise just return the first possible match
	                    return iClasses[0];
	                }
	                else
	                {
	                    // This class is not resolvable, so use full package name
	                    return null;
	                }
	            }
	        }
    	}

        return null;
    }

    /**
     * Each interface name is treated as qualified and looked up in the interface index. Its
     * inherited function members are sorted and turned into public stubs, and each stub is
     * separated from the next by a blank line.
     */
    protected void outputInterfaceStubs(StringBuffer out)
    {
        //If no interface names or project is null then return
        if(classModel.getInterfaceNames()== null || classModel.getEclipseProject() == null)
            return;

        String[] interfaces = classModel.getInterfaceNames();

        // Puts a blank line between an existing constructor and the first interface stub, only
        // when something was already written.
        if (out.length() > 0 && interfaces.length > 0)
            out.append(newLine + newLine);

        String intf;
        for (int i = 0; i < interfaces.length; i++)
        {
            intf = interfaces[i];

            synchronized (CMFactory.getLockObject())
            {
	            IInterfaceDefinition iNode = null;

	            IProject project = EditorUtility.getProjectForEclipseProject(classModel.getEclipseProject(), false);
	            if (project == null)
	            {
	            	// With assertions disabled this simply ends stub generation for all remaining
	            	// interfaces.
	            	assert false: "Builder was passed an Eclipse project that could not be mapped to a code model project"; //$NON-NLS-1$
	            	return;
	            }

	            IInterfaceNameIndex interfaceIndex = (IInterfaceNameIndex)project.getIndex( "interface" );
	            iNode = interfaceIndex.getByQualifiedName( intf );
	            // Interfaces that cannot be resolved produce no stubs. The blank-line separator
	            // after them is still appended below.
	            if ( iNode == null )
	                continue;

	            ICompilerProject compilerProject = CMFactory.getManager().getCompilerProjectForDefinition(iNode);
	            ASDefinitionFilter filter = ASDefinitionFilter.createInheritedMemberFilter(iNode, ASDefinitionFilter.ClassificationValue.FUNCTIONS, false);
	            IDefinition[] memberMethods = MemberedDefinitionUtils.getAllMembers(iNode, compilerProject, filter);
	            // The sort makes the output order deterministic: grouped by the declaring type,
	            // then by position in its source.
	            Arrays.sort( memberMethods, new NodeComparator() );

	            for ( int j = 0; j < memberMethods.length; j++ )
	            {
	                boolean superClassImplementedAlready = false;
	                String superClassName = classModel.getSuperClassName();

	                IClassDefinition superClass = null;

	                // A method the super class already has under the same base name is skipped,
	                // because the subclass inherits it.
	                superClass = superClassName != null ? getIClass( superClassName, classModel.getPackageName() ) : null;

	                if (superClass != null)
	                {
	                    compilerProject = CMFactory.getManager().getCompilerProjectForDefinition(superClass);
	                    ASDefinitionFilter superClassfilter = ASDefinitionFilter.createInheritedMemberFilter(superClass, ASDefinitionFilter.ClassificationValue.FUNCTIONS, false);
	                    IDefinition implemented = MemberedDefinitionUtils.getMemberByName(superClass, compilerProject, memberMethods[j].getBaseName(), superClassfilter);
	                    superClassImplementedAlready = (implemented != null);
	                }
	                // Implicit definitions and cast functions are excluded, as are members that
	                // are not functions.
	                if ((memberMethods[j] instanceof IFunctionDefinition) &&
	                		!memberMethods[j].isImplicit() &&
	                		!((IFunctionDefinition)memberMethods[j]).isCastFunction() &&
	                        !superClassImplementedAlready)
	                {
	                    // Interface stubs never call super, and both callers force public
	                    // visibility.
	                    createStubFunction( out, memberMethods[j].getBaseName(), (IFunctionDefinition) memberMethods[j], false, true);
	                    if ( j + 1 < memberMethods.length )
	                        out.append (newLine + newLine);
	                }
	            }
            }

            if (i + 1 < interfaces.length)
                out.append(newLine + newLine);
        }
    }

    /**
     * Convenience overload that adds no extra body text.
     */
    private void createStubFunction(StringBuffer buffer, String name, IFunctionDefinition node, boolean includeSuper, boolean alwaysPublic)
    {
        createStubFunction(buffer, name, node, includeSuper, alwaysPublic, null);
    }

    /**
     * Builds "modifiers public function name(params):ReturnType" followed by a braced body. The
     * body holds either a super call or a default return value, and then the optional extra body
     * text.
     */
    private void createStubFunction(StringBuffer buffer, String name, IFunctionDefinition node, boolean includeSuper, boolean alwaysPublic, String functionBody)
    {
        ICompilerProject cmpProject = CMFactory.getManager().getCompilerProjectForDefinition(node);
        ASDefinitionCache cache = new ASDefinitionCache(cmpProject);

        String functionName;
        // Getters and setters get distinct keys such as "get value" and "set value", so a
        // property's accessor pair is not mistaken for a duplicate.
        if ( node instanceof IGetterDefinition )
        {
            functionName = "get " + name;
        }
        else if ( node instanceof ISetterDefinition )
        {
            functionName = "set " + name;
        }
        else
        {
            functionName = name;
        }
        // Skips any signature already emitted by this builder, for example the same method
        // inherited through two interfaces.
        if (fFunctionSet.contains(functionName))
            return;
        fFunctionSet.add(functionName);

        IProject project = null;
        if(classModel.getEclipseProject() != null)
        {
        	project = EditorUtility.getProjectForEclipseProject(classModel.getEclipseProject(), false);
        	if (project == null)
        		assert false: "Builder was passed an Eclipse project that could not be mapped to a code model project"; //$NON-NLS-1$ 
        }

        // Copies every ASModifier the source definition carries, in the order of
        // ASModifier.MODIFIERS.
        for (int i = 0; i < ASModifier.MODIFIERS.length; i++ )
        {
            if (node.hasModifier(ASModifier.MODIFIERS[i]))
            {
                buffer.append(ASModifier.MODIFIERS[i]+" ");
            }
        }
        INamespaceDefinition ns;
        if (alwaysPublic)
            buffer.append("public ");
        else
        {
            ns = node.resolveNamespace( cmpProject );
            buffer.append(ns.getBaseName() + " ");
            addImport( ns.getQualifiedName() );
        }

        buffer.append("function ").append(functionName).append("(");

        IParameterDefinition[] parameters = node.getParameters();

        for (int j = 0; j < parameters.length; j++)
        {
            // The imports for parameter types come from resolving against the Eclipse project's
            // compiler project. For vector types the element types are imported recursively, and
            // types in the empty or same package are not imported.
            if(classModel.getEclipseProject() != null)
            {
                ICompilerProject compilerProject = EditorUtility.getProjectForEclipseProject(classModel.getEclipseProject(), false).getCompilerProject();
                ITypeDefinition arguemntDefinition = ((IVariableDefinition)parameters[j]).resolveType(compilerProject);

                if (arguemntDefinition != null)
                {
                    if ( arguemntDefinition instanceof IAppliedVectorDefinition )
                        addImportsFromTypedClass( EditorUtility.getProjectForEclipseProject(classModel.getEclipseProject(), false), (IAppliedVectorDefinition)arguemntDefinition );
                    else
                    {
                        String packageName = arguemntDefinition.getPackageName();
                        if (packageName != null && packageName.length() > 0 && !packageName.equals(classModel.getPackageName()))
                            addImport(arguemntDefinition.getQualifiedName());
                    }
                }
            }
            // The display name is the qualified name for resolved non-vector types. For vectors or
            // unresolved types it falls back to the declared type string.
            ITypeDefinition typeName = ((IVariableDefinition) parameters[j]).resolveType(cache.getProject());
            String name2 = typeName != null && !(typeName instanceof IAppliedVectorDefinition) ? typeName.getQualifiedName() :
                                ((IVariableDefinition) parameters[j]).getTypeAsDisplayString();

            // Filled in only when the parameter has a default value, giving for example "n:int=0".
            String strDefaultVale = "";
            if ( parameters[j] instanceof IParameterDefinition )
            {
                String value = ActionScriptClassUtility.getDefaultValue( cmpProject,
                        (IParameterDefinition) parameters[j] );
                if ( value != null )
                {
                    strDefaultVale = "=" + value;
                }
            }

            // A rest parameter is written as "..." plus its name, with no type annotation.
            if ( (parameters[j] instanceof IParameterDefinition) && ((IParameterDefinition) parameters[j]).isRest() )
            {
                String argName = ActionScriptClassUtility.getArgumentName( (IParameterDefinition) parameters[j] );
                buffer.append("..." + argName);
            }
            else
            {
                buffer.append(((IVariableDefinition) parameters[j]).getBaseName() + ":" );

                    // The offset is the buffer length just before the type is appended, so it
                    // marks the first character of the type. Buffer text ending "x:" at length 40
                    // with type flash.events.Event records offset 40 and length 18 for the later
                    // rewrite.
                    if (!(typeName instanceof IAppliedVectorDefinition))
                    {
                    registerName(name2);
                    if (!isQualifiedNameEqualShortName(name2))
                        typeDeclarationsInbody.add(new TypeDeclarationInBody(name2, buffer.length()));
                    }
                    buffer.append(name2 + strDefaultVale );
            }

            if ( j + 1 < parameters.length )
            {
                buffer.append(listComma());
            }
        }
        buffer.append(")");

        String returnType = "";
        // Constructors get no return type annotation.
        if (!node.isConstructor())
        {
            ITypeDefinition returnTypeName = node.resolveReturnType(cache.getProject());

            // Vector return types use the display string and are not recorded for name reduction;
            // only their element types are imported.
            if (returnTypeName instanceof IAppliedVectorDefinition)
            {
                addImportsFromTypedClass(EditorUtility.getProjectForEclipseProject(classModel.getEclipseProject(), false), (IAppliedVectorDefinition)returnTypeName );
                returnType = node.getReturnTypeAsDisplayString();
                if (returnType.length() > 0)
                    buffer.append(":" + returnType);
            }
            else
            {
                returnType = returnTypeName != null ? returnTypeName.getQualifiedName() : node.getReturnTypeAsDisplayString();

                registerName(returnType);
                if (returnType.length() > 0)
                {
                    // The offset is increased by one because the ":" is appended just before the
                    // type name.
                    if(!isQualifiedNameEqualShortName(returnType))
                        typeDeclarationsInbody.add(new TypeDeclarationInBody(returnType, buffer.length() + 1));
                    buffer.append(":" + returnType);
                }

                if (returnTypeName != null)
                {
                    String packageName = returnTypeName.getPackageName();
                    if (packageName != null && packageName.length() > 0 && !packageName.equals(classModel.getPackageName()))
                        addImport(returnTypeName.getQualifiedName());
                }
            }
        }

        buffer.append(newLine + "{" + newLine);

        if ((fFunctionComment != null) && (fFunctionComment.length() > 0))
            buffer.append(getTab() + fFunctionComment + newLine);

        // Forwards every parameter by name in declaration order, for example "super(a, b);" for a
        // constructor or "return super.f(a, b);" for a method.
        if (includeSuper)
        {
            buffer.append(getTab());
            if (!node.isConstructor())
                buffer.append("return super." + node.getBaseName() + "(");
            else
                buffer.append("super(");

            for (int k = 0; k < parameters.length; k++)
            {
                buffer.append(ActionScriptClassUtility.getArgumentName((IParameterDefinition) parameters[k]));
                if ((k + 1) < parameters.length)
                    buffer.append(", ");
            }
            buffer.append(");"+newLine);
        }
        else
        {
            // Writes a placeholder return so the stub compiles: 0 for types in the number set,
            // false for the boolean set, null for any other non-void type. An empty return type
            // leaves a blank line.
            if ((returnType.length() > 0))
            {
                if (fNumberSet.contains(returnType))
                {
                    buffer.append(getTab());
                    buffer.append("return 0;"+newLine);
                }
                else if (fBooleanSet.contains(returnType))
                {
                    buffer.append(getTab());
                    buffer.append("return false;"+newLine);
                }
                else if (!returnType.equals("void"))
                {
                    buffer.append(getTab());
                    buffer.append("return null;"+newLine);
                }
            }
            else
            {
                buffer.append(newLine);
            }
        }
        // Extra body text is placed after the generated lines and before the closing brace.
        if (functionBody != null)
        {
            buffer.append(functionBody);
        }
        buffer.append("}");
    }

    /**
     * Follows nested vectors down to the innermost element type. For
     * Vector.<Vector.<flash.geom.Point>>, only flash.geom.Point is imported, and only if its
     * package is non-empty and differs from the new class's package.
     */
    private void addImportsFromTypedClass(IProject project, IAppliedVectorDefinition clazz)
    {
        ITypeDefinition elemtnType = clazz.resolveElementType(project.getCompilerProject());
        if (elemtnType instanceof IAppliedVectorDefinition)
            addImportsFromTypedClass(project, (IAppliedVectorDefinition)elemtnType );
        else if (elemtnType != null)
        {
            String packageName = elemtnType.getPackageName();
            if (packageName != null && packageName.length() > 0 && !packageName.equals(classModel.getPackageName()))
            {
                addImport(elemtnType.getQualifiedName());
            }
        }
    }

    /**
     * Orders definitions by the qualified name of their parent, treating a missing parent as "".
     * Within the same parent it orders by name start offset.
     */
    private class NodeComparator implements Comparator<IDefinition>
    {

        public int compare(IDefinition node1, IDefinition node2)
        {
            if (!(node1.getParent() == node2.getParent()))
            {
                String parent1 = node1.getParent() != null ? node1.getParent().getQualifiedName() : "";
                String parent2 = node2.getParent() != null ? node2.getParent().getQualifiedName() : "";
                int result = parent1.compareTo(parent2);
                if (result != 0)
                    return result;
            }

            return node1.getNameStart() - node2.getNameStart();
        }
    }

    /**
     * Collects one replacement for each recorded type whose reduced name differs from its
     * qualified name. All replacements are applied in a single MultiTextEdit, so every offset
     * refers to the unedited text. If any step throws, the exception is caught and the buffer is
     * not replaced.
     */
    private void obtainQualifiedNames(StringBuffer buffer)
    {

        try
        {
            TypeDeclarationInBody  typeInBody ;
            String reducedName;
            ArrayList<ReplaceEdit> replaceEdits = new ArrayList<ReplaceEdit>();
            for (Iterator<TypeDeclarationInBody> iterator = typeDeclarationsInbody.iterator(); iterator.hasNext();)
            {
                typeInBody = iterator.next();
                reducedName = getReducedName(typeInBody.qualifiedName);
                if (reducedName != null && !typeInBody.qualifiedName.equals(reducedName))
                {
                    replaceEdits.add(new ReplaceEdit(typeInBody.offset, typeInBody.qualifiedName.length(), reducedName));
                }
            }

            if (replaceEdits.size() > 0)
            {
                IDocument document = new Document(buffer.toString());
                MultiTextEdit edit = new MultiTextEdit(0, document.getLength());
                edit.addChildren(replaceEdits.toArray(new TextEdit[replaceEdits.size()]));
                edit.apply(document, TextEdit.UPDATE_REGIONS);
                buffer.replace(0, buffer.length(), document.get());
            }
        } catch (Exception e)
        {

        }
    }

    /**
     * Filled by createStubFunction and read by obtainQualifiedNames. Its offsets are positions in
     * the body buffer that outputTypeBody builds.
     */
    protected ArrayList<TypeDeclarationInBody> typeDeclarationsInbody = new ArrayList<TypeDeclarationInBody>();

    private class TypeDeclarationInBody
    {
        private String qualifiedName;
        private int offset;

        public TypeDeclarationInBody(String name, int offset)
        {
            this.offset = offset;
            qualifiedName = name;
        }

    }

    /**
     * The indent comes from the IDE's configured indent string, not a fixed tab.
     */
    private String getTab()
    {
        return FlexProjectCore.getDefault().getIndentString();
    }
}
