package com.adobe.flexbuilder.project.air;

/**
 * Stand-in for the IDE's project model: an AIR project (a Flex or ActionScript project whose
 * applications are AIR applications with a descriptor).
 */
public interface IApolloProject extends IAIRBasedProject
{
}
