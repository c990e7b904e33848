package com.adobe.flexide.launching.air;

import com.adobe.flexbuilder.project.air.export.ILaunchParameter;

import java.util.ArrayList;

/**
 * Parameters are kept in three groups, standard, editted and new, and the Type argument of several
 * methods picks the group.
 */
public interface IParameterHandler {

	public abstract ArrayList<String> getADTJarArguments();

	public abstract ArrayList<String> getExistingParameterNames();

	/**
	 * The result is derived from the names passed in, not from the handler's own lists.
	 */
	public abstract ArrayList<String> getModifiableParameterNames(ArrayList<String> parameterNames);

	public abstract ArrayList<String> getStandaradParameterNames();

	public abstract ArrayList<String> getNewParameterNames();

	public abstract ArrayList<String> getEdittedParameterNames();

	public abstract ILaunchParameter getLaunchParameter(String paramName);
	/**
	 * Adds a new parameter.
	 */
	public abstract void addNewParameter(ILaunchParameter param);
	/**
	 * Adds an editted parameter
	 */
	public abstract ParameterModificationInfo addEdittedParameter(ILaunchParameter param);

	public abstract ArrayList<ILaunchParameter> getStandaradParameters();

	public abstract ArrayList<ILaunchParameter> getNewParameters();

	public abstract ArrayList<ILaunchParameter> getEdittedParametes();

	/**
	 * Checks if this parameter exists as a standard parameter
	 * @param paramName - name of the parameter
	 * @return true or false for the condition to be met
	 */
	public abstract boolean isStandardLaunchParameterPresent(
			String paramName);

	/**
	 * Checks if this parameter exists as a new parameter
	 * @param paramName - name of the parameter
	 * @return true or false for the condition to match
	 */
	public abstract boolean isNewParameterPresent(String paramName);

	public abstract int updateNewParameterInfo(ILaunchParameter iLaunchParameter);

	public abstract String getCommandString();

	/**
	 * 
	 * @return the total # of content the package has
	 */
	public abstract int getNumberofPackageContents();

	/**
	 * Lists the names that are not to be passed to removeParameter.
	 */
	public abstract ArrayList<String> getNonDeletableParameterNames();

	/**
	 * The type says which of the three groups the name is removed from.
	 */
	public abstract void removeParameter(String name, ParameterModificationInfo.Type type);

	/** 	
     * @param name - name of the parameter
     * @param type - type of parameter - standard, editted(exist but changed) or new (not there during startup)
     * @return listParameter
     */
	public abstract ILaunchParameter getParameter(String name, ParameterModificationInfo.Type type);

	/** 	
     * @param name - name of the parameter
     * @return the position in STandardParames List
     */
    public int getStandardParameterPosition(String name);
    
    /** 	
     * @param name - name of the parameter
     * @param value - new value
     * @param type - type of parameter - standard, editted(exist but changed) or new (not there during startup)
     */
	public abstract void updateParameterInfo(String name, String value, ParameterModificationInfo.Type type);
	
}
