package com.adobe.flexide.launching;

/**
 * Launch handler for Flex applications launched via a web browser/URL.
 *
 */
public class FlexLaunchHandler extends AbstractFdbLaunchHandler
{
    /**
     * Same string as IFdbLaunchHandler.DEFAULT_FLEX_LAUNCH_HANDLER_ID; keep the two in step.
     */
    private static final String ID = "com.adobe.flexide.launching.FlexLaunchHandler"; //$NON-NLS-1$
    
    @Override
    public String getName()
    {
        return Messages.getString("FlexLaunchHandler.name"); //$NON-NLS-1$
    }

    @Override
    public String getId()
    {
        return ID;
    }
}
