package com.adobe.flexbuilder.project.asn;

/**
 * Stand-in for the project model's bridge to the licence service: reports the product-action
 * indicator, the answer the licence service gave when the product asked for its licence
 * (0 continue, 1 reconfigure, 2 force quit, 3 failure of the service). The licence service
 * stand-in (the AMT library of stubs/native) always refuses with "force quit", so the indicator is 2:
 * above 1, the product is unlicensed and the features behind the licence stay closed. Nothing
 * changes it.
 */
public class ASNBridge
{
	/** The licence service's answer: the product may continue. */
	public static final int CONTINUE = 0;

	/** The licence service's answer: the licence is to be set up again. */
	public static final int RECONFIGURE = 1;

	/** The licence service's answer: no licence, the product may not continue. */
	public static final int FORCE_QUIT = 2;

	private static final ASNBridge DEFAULT = new ASNBridge();

	private ASNBridge()
	{
	}

	public static ASNBridge getDefault()
	{
		return DEFAULT;
	}

	/** The licence service's answer; the refusing stand-in service always gives FORCE_QUIT. */
	public int getProductActionIndicator()
	{
		return FORCE_QUIT;
	}
}
