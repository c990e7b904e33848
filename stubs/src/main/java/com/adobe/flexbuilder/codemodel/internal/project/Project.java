package com.adobe.flexbuilder.codemodel.internal.project;

import com.adobe.flexbuilder.codemodel.project.IProject;

/**
 * Stand-in for the code model's project implementation: the base of the code model projects the
 * project manager hands out (see CMFactoryInternal.getManager().getCMProjectFor).
 */
public abstract class Project implements IProject
{
}
