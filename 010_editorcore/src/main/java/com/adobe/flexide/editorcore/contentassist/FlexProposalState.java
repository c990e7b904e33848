package com.adobe.flexide.editorcore.contentassist;

/**
 * How a content assist request came about (asked for by the user, triggered by a typed character,
 * asked again while the proposals are shown) and the proposal cycle its proposals are filtered by.
 */
public class FlexProposalState
{
    /**
     * The state of a request nothing is known about: not explicit, no trigger character, no
     * requery, no open window and no cycles.
     */
    public static final FlexProposalState UNKNOWN_STATE = new FlexProposalState(false, false, false, false, false,
            '\0', null);

    private final boolean fExplicit;
    private final boolean fExplicitRequery;
    private final boolean fImplicitRequery;
    private final boolean fWindowOpen;
    private final boolean fTriggerChar;
    private final char fTriggerCharacter;
    private ProposalCycleIterator fCycleIterator;
    private boolean fCyclingAllowed = true;

    /**
     * @param explicit the user asked for content assist
     * @param explicitRequery the user asked for content assist again while the proposals were shown
     * @param implicitRequery a requery character was typed while the proposals were shown
     * @param windowOpen the proposal window was open when the request was made
     * @param triggerChar the request was triggered by typing a character
     * @param triggerCharacter the character typed last, or '\0' if none
     * @param cycleIterator iterator on the cycle to filter the proposals by, or null for no cycling
     */
    public FlexProposalState(boolean explicit, boolean explicitRequery, boolean implicitRequery, boolean windowOpen,
            boolean triggerChar, char triggerCharacter, ProposalCycleIterator cycleIterator)
    {
        fExplicit = explicit;
        fExplicitRequery = explicitRequery;
        fImplicitRequery = implicitRequery;
        fWindowOpen = windowOpen;
        fTriggerChar = triggerChar;
        fTriggerCharacter = triggerCharacter;
        fCycleIterator = cycleIterator;
    }

    /**
     * @return true if the user asked for content assist
     */
    public boolean isExplicit()
    {
        return fExplicit;
    }

    /**
     * @return true if the user asked for content assist again while the proposals were shown
     */
    public boolean isExplicitRequery()
    {
        return fExplicitRequery;
    }

    /**
     * @return true if a requery character was typed while the proposals were shown
     */
    public boolean isImplicitRequery()
    {
        return fImplicitRequery;
    }

    /**
     * @return true if the proposal window was open when the request was made
     */
    public boolean isWindowOpen()
    {
        return fWindowOpen;
    }

    /**
     * @return true if the request was triggered by typing a character
     */
    public boolean isTriggerChar()
    {
        return fTriggerChar;
    }

    /**
     * @return the character typed last, or '\0' if none
     */
    public char getTriggerChar()
    {
        return fTriggerCharacter;
    }

    /**
     * @param chars characters to look in, may be null
     * @return true if the character typed last is one of the given characters
     */
    public boolean triggerCharMatches(char[] chars)
    {
        if (chars != null)
        {
            for (char c : chars)
            {
                if (c == fTriggerCharacter)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the cycle to filter the proposals by: the current cycle, or if the validator rejects
     * it, the first cycle after it that the validator accepts, which then becomes the current one.
     * 
     * @param validator tells which cycles can be used, or null if all can
     * @return the cycle, or null if there are no cycles or none is valid
     */
    public ProposalCycle getCycle(IProposalCycleValidator validator)
    {
        if (fCycleIterator == null)
        {
            return null;
        }

        ProposalCycle first = fCycleIterator.getCurrent();
        ProposalCycle cycle = first;
        while (cycle != null && validator != null && !validator.isValidCycle(cycle))
        {
            cycle = fCycleIterator.next();
            if (cycle == first)
            {
                // went all the way round without a valid cycle
                return null;
            }
        }
        return cycle;
    }

    /**
     * @return the iterator on the current cycle, or null if there is none
     */
    public ProposalCycleIterator getCycleIterator()
    {
        return fCycleIterator;
    }

    /**
     * Replaces the iterator on the cycles, for a processor that has cycles of its own.
     */
    public void setProposalIterator(ProposalCycleIterator iterator)
    {
        fCycleIterator = iterator;
    }

    /**
     * Tells that the proposals of this request are not to be cycled through.
     */
    public void disallowCycling()
    {
        fCyclingAllowed = false;
    }

    /**
     * @return false once disallowCycling was called
     */
    public boolean isCyclingAllowed()
    {
        return fCyclingAllowed;
    }
}
