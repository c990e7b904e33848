/*
 * Builds the text of one or more ActionScript import statements for insertion into a document. The
 * names from setImportName or setImportNames are turned into full statements by buildStatement.
 * generate then writes them one per line, using the indent and newline flags carried by an
 * InsertImportLocation. One of the setters must be called before generate, because generate loops
 * over fNames.
 */
package com.adobe.flexide.as.core.document.internal;

import com.adobe.flexide.as.core.code.internal.AbstractElement;
import com.adobe.flexide.as.core.document.IImportElement;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;

public class ImportElement extends AbstractElement implements IImportElement
{	
	protected String[] fNames;
    
    public void setImportName(String statement)
    {
        fNames = new String[1];
        fNames[0] = statement;
    }

    public void setImportNames(String[] names)
    {
        fNames = names;
    }
    
    /**
     * Normalizes a name into a full statement. For example, "flash.events." becomes "import
     * flash.events.*;", while "import a.B;" already has both parts and comes back unchanged.
     */
    protected String buildStatement(String name)
    {
        String statement = name;
        if (statement.length() > 0 && statement.charAt(statement.length() - 1) == '.')
            statement = statement + "*"; // star-based imports should end with dot-star
        if (!statement.startsWith("import ")) //$NON-NLS-1$
            statement = "import " + statement; //$NON-NLS-1$
        if (!statement.endsWith(";")) //$NON-NLS-1$
            statement = statement + ";"; //$NON-NLS-1$
        return statement;
    }
	
	public String generate(IFlexDocument document, InsertLocation location)
	{
        // Any other location type carries no indent or newline flags, so nothing is generated and
        // null is returned.
        if (!(location instanceof InsertImportLocation))
            return null;
        
        InsertImportLocation importLocation = (InsertImportLocation)location;
        
		String newline = EditorUtility.getWorkspaceOrSystemLineDelimiter();
		StringBuilder result = new StringBuilder();

		if (importLocation.getNeedsLeadingNewline())
			result.append(newline);

	    for (String name : fNames)
	    {
	        result.append(importLocation.getBaseIndent());
	        result.append(buildStatement(name));
	        result.append(newline);
	    }
		
		if (importLocation.getNeedsSecondNewlineAfter())
			result.append(newline);
		
		return result.toString();
	}
}
