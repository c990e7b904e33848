package com.adobe.flexbuilder.project.internal;

import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptFileTemplatesParameterTable;

/**
 * Stand-in for the project model's parameter table of the Flex (MXML) file templates: the named values
 * a template's ${...} variables are replaced with. A plain value.
 */
public class FlexFileTemplatesParameterTable extends ActionScriptFileTemplatesParameterTable
{
}
