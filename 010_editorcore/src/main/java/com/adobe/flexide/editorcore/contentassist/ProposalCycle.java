package com.adobe.flexide.editorcore.contentassist;

/**
 * One set of proposals that repeated content assist requests cycle through (for example all
 * proposals, or only the templates): an id, a name to show, and the filter choosing its proposals.
 */
public class ProposalCycle
{
    private final String fUID;
    private final String fName;
    /**
     * May be null, which keeps every proposal.
     */
    private final IProposalFilter fFilter;
    private String fDescription;

    /**
     * @param id unique id of the cycle
     * @param name name of the cycle as shown to the user
     * @param filter filter of the proposals of the cycle, or null for all proposals
     */
    public ProposalCycle(String id, String name, IProposalFilter filter)
    {
        fUID = id;
        fName = name;
        fFilter = filter;
    }

    /**
     * @return the unique id of this cycle
     */
    public String getUID()
    {
        return fUID;
    }

    /**
     * @return the name shown to the user
     */
    public String getName()
    {
        return fName;
    }

    /**
     * @return the filter of this cycle's proposals, or null if all proposals belong to it
     */
    public IProposalFilter getFilter()
    {
        return fFilter;
    }

    /**
     * @return the longer description of this cycle, or null if none was set
     */
    public String getDescription()
    {
        return fDescription;
    }

    /**
     * @param description the longer description of this cycle
     */
    public void setDescription(String description)
    {
        fDescription = description;
    }
}
