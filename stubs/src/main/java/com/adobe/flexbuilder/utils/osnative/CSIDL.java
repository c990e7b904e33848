/*
 * Stand-in for the IDE project model (native folder ids), kept to what the mobile plug-ins call.
 */
package com.adobe.flexbuilder.utils.osnative;

public final class CSIDL
{
	public static final int CSIDL_APPDATA = 0x001a;

	private CSIDL()
	{
	}
}
