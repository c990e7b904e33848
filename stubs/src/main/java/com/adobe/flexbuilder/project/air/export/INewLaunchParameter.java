package com.adobe.flexbuilder.project.air.export;

/**
 * Stand-in for the IDE's project model: a parameter the user added to a launch or packaging
 * command.
 */
public interface INewLaunchParameter extends ILaunchParameter
{
	/** With LocationInfo.PLACE_BEFORE, the name of the parameter this one goes before. */
	String getPlaceBeforeArgName();
}
