package com.adobe.flexide.project.multiplatform;

import com.adobe.flexbuilder.project.air.IAIRBasedProject;

/**
 * A project built for several mobile platforms at once: the mark shared by the ActionScript and
 * the Flex mobile projects.
 */
public interface IMultiPlatformBasedProject extends IAIRBasedProject
{
}
