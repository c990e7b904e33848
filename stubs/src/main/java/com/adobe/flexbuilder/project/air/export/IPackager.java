package com.adobe.flexbuilder.project.air.export;

/**
 * Stand-in for the IDE's AIR export: a packager building an installable package from an
 * application.
 */
public interface IPackager
{
}
