package com.adobe.flexide.launching.air;

import com.adobe.flexbuilder.project.air.export.ILaunchParameter;
import com.adobe.flexbuilder.project.air.export.ILaunchParameter.LocationInfo;
import com.adobe.flexbuilder.project.air.export.INewLaunchParameter;
import com.adobe.flexide.launching.ILaunchHandler;
import com.adobe.flexide.launching.air.ParameterModificationInfo.Type;

import java.util.ArrayList;

/**
 * Keeps standard, new and edited launch parameters, each beside a name list at the same index, and
 * builds the displayed names and command string from them.
 */
public class ParameterHandler implements IParameterHandler
{
	/**
	 * List of existing parameters which are of JAR related parameter types.
	 */
	private ArrayList<String> jarArgumentNames;

	/**
	 * Names of all standard parameters, including the JAR related ones and null for an unnamed
	 * one, in the order of the original standard parameter list.
	 */
	private ArrayList<String> standardLaunchParameterNamesComplete;
	private ArrayList<ILaunchParameter> standardLaunchParameters;

	/**
	 * Parameter names for the present standard launch parameters.
	 */
	private ArrayList<String> standardParameterNames;

	/**
	 * Parameter values for the present standard launch parameters.
	 */
	private ArrayList<String> standardParameterValues;

	/**
	 * List of all new parameters that are added.
	 */
	private ArrayList<ILaunchParameter> newParameters;

	/**
	 * Names of the new parameters, in the same order as the new parameter list.
	 */
	private ArrayList<String> newParameterNames;

	/**
	 * List of modified parameter. This list consists of parameters which were originally
	 * presented as default parameters and editted for this particular launch.
	 */
	private ArrayList<ILaunchParameter> edittedParameters;

	/**
	 * Names of the editted parameters, in the same order as the editted parameter list.
	 */
	private ArrayList<String> edittedParameterNames;

	/**
	 * Launch handler used to get the non deletable and non modifiable parameter names.
	 */
	private ILaunchHandler launchHandler;

	public ParameterHandler(ILaunchHandler iLaunchHandler,
			ArrayList<ILaunchParameter> currentLaunchParameters, ArrayList<ILaunchParameter> newLaunchParameters,
			ArrayList<ILaunchParameter> edittedLaunchParameters)
	{

		// Initialize the various arrays to track the different types of launch
		// parameters.
		jarArgumentNames = new ArrayList<String>();
		standardLaunchParameterNamesComplete = new ArrayList<String>();
		standardLaunchParameters = new ArrayList<ILaunchParameter>();
		standardParameterNames = new ArrayList<String>();
		standardParameterValues = new ArrayList<String>();
		newParameters = new ArrayList<ILaunchParameter>();
		newParameterNames = new ArrayList<String>();
		edittedParameters = new ArrayList<ILaunchParameter>();
		edittedParameterNames = new ArrayList<String>();
		launchHandler = iLaunchHandler;

		// The caller's lists are kept by reference, not copied, so later add, edit and remove
		// calls change them too. A null list is replaced by an empty one.
		if (currentLaunchParameters != null)
			standardLaunchParameters = currentLaunchParameters;

		if (newLaunchParameters != null)
			newParameters = newLaunchParameters;

		if (edittedLaunchParameters != null)
			edittedParameters = edittedLaunchParameters;

		processLaunchParameters();
	}

	/**
	 * Process the various types of launch parameters and create arrays that can respond to
	 * GUI requests with the proper types of data.
	 */
	private void processLaunchParameters()
	{
		processStandardParameters();
		processEdittedParameters();
		processNewParameters();
	}

	/**
	 * Split the standard parameters into JAR related argument names and the name and
	 * value lists of the remaining parameters.
	 */
	private void processStandardParameters()
	{

		// Rebuilt from scratch on each call, so calling it again does not duplicate entries.
		standardParameterNames = new ArrayList<String>();
		standardParameterValues = new ArrayList<String>();
		jarArgumentNames = new ArrayList<String>();
		standardLaunchParameterNamesComplete = new ArrayList<String>();

		if (standardLaunchParameters == null || standardLaunchParameters.size() == 0)
			return;

		// Add the values to the appropriate array - based on the type(JAR related vs.
		// standard)
		for (ILaunchParameter parameter : standardLaunchParameters)
		{
			// A JAR related parameter goes only into jarArgumentNames, so standardParameterNames
			// and standardParameterValues leave it out.
			if (parameter.getName() != null)
			{
				// JAR related parameters are kept separately
				if ((parameter.getValue() != null) && (parameter.getValue().equalsIgnoreCase("JAR_RELATED")))
				{
					if (parameter.getValue() != null)
						jarArgumentNames.add(parameter.getName());
				} else
				{
					standardParameterNames.add(parameter.getName());
					standardParameterValues.add(parameter.getValue());
				}

				// Unnamed parameters are kept in this list as null, so its indices match
				// standardLaunchParameters.
				standardLaunchParameterNamesComplete.add(parameter.getName());

			} else
			{
				// Empty placeholders keep standardParameterNames and standardParameterValues the
				// same length as each other.
				standardParameterNames.add("");
				standardParameterValues.add("");
				standardLaunchParameterNamesComplete.add(null);
			}
		}
	}

	/**
	 * Get the list of newly added parameters and add the names to the final list that is
	 * displayed in the GUI.
	 */
	private void processNewParameters()
	{
		if (newParameters != null)
		{
			newParameterNames = new ArrayList<String>();

			// Get the names of all the new parameters and add them to the complete
			// list
			for (ILaunchParameter param : newParameters)
			{
				newParameterNames.add(param.getName());
			}
		}
	}

	/**
	 * Get the list of modified parameters and add the names to the final list that is
	 * displayed in the GUI.
	 */
	private void processEdittedParameters()
	{
		if (edittedParameters != null)
		{
			edittedParameterNames = new ArrayList<String>();

			// Get the names of all the editted parameters and add them to the complete
			// list
			for (ILaunchParameter param : edittedParameters)
			{
				edittedParameterNames.add(param.getName());
			}
		}
	}

	// -----------------------------------------------GUI Access methods to get data
	// from this class----------------------------------
	/**
	 * Get the updated list of all parameters base on the modification done using the add
	 * and remove buttons.
	 */
	public ArrayList<String> getExistingParameterNames()
	{
		ArrayList<String> existingParameterNames = new ArrayList<String>();
		if (standardLaunchParameters != null)
		{
			for (int index = 0; index < standardLaunchParameters.size(); index++)
			{
				ILaunchParameter param = standardLaunchParameters.get(index);
				String value = param.getValue();
				String name = param.getName();

				// An edited copy with the same name takes precedence over the original value.
				value = getModifiedValue(name, value);

				boolean present = false;

				// VALUE_NOT_SET and JAR_RELATED values are never listed as existing parameters.
				if (value != null && !ILaunchParameter.VALUE_NOT_SET.equalsIgnoreCase(value)
						&& !"JAR_RELATED".equalsIgnoreCase(value))
				{
					present = true;
					// A blank value is kept only if its name alone would be written into the
					// command.
					if (value.trim().length() == 0)
						if (!isNameUsedInCommand(name, value, Type.STANDARD))
							present = false;
				}

				if (present && (name != null) && (name.trim().length() > 0))
					existingParameterNames.add(param.getName());
			}
		}

		int placeBeforeIndex;
		// New parameters are merged after all standard ones, so a PLACE_BEFORE target can be a
		// standard name or an earlier new name.
		if (newParameters != null)
		{
			for (int index = 0; index < newParameters.size(); index++)
			{
				ILaunchParameter candidate = newParameters.get(index);

				if (candidate instanceof INewLaunchParameter)
				{
					INewLaunchParameter param = (INewLaunchParameter) candidate;

					String name = param.getName();

					if ((name != null) && (name.trim().length() > 0))
					{
						LocationInfo locInfo = param.getLocationInfo();

						// A missing target, or any location other than PLACE_BEFORE, appends to
						// the end. For example, [-a, -b] plus -x placed before -b gives [-a, -x,
						// -b].
						placeBeforeIndex = -1;
						if (locInfo == LocationInfo.PLACE_BEFORE)
							placeBeforeIndex = existingParameterNames.indexOf(param.getPlaceBeforeArgName());

						if (placeBeforeIndex != -1)
							existingParameterNames.add(placeBeforeIndex, param.getName());
						else
							existingParameterNames.add(param.getName());
					}
				}

			}
		}

		return existingParameterNames;
	}

	/*
	 * Get the updated value for the given parameter name.
	 */
	private String getModifiedValue(String name, String value)
	{
		if (name != null && edittedParameterNames != null)
		{
			int index = edittedParameterNames.indexOf(name);
			// Edited names and parameters are parallel lists, so the same index selects the
			// matching parameter.
			if (index != -1 && index < edittedParameters.size())
				return edittedParameters.get(index).getValue();
		}
		return value;
	}

	/**
	 * Get list of Standard Parameters to be displayed in list table.
	 */
	public ArrayList<String> getStandaradParameterNames()
	{
		return standardParameterNames;
	}

	/**
	 * Get list of New Parameters Names.
	 */
	public ArrayList<String> getNewParameterNames()
	{
		return newParameterNames;
	}

	/**
	 * Get list of Editted Parameters Names.
	 */
	public ArrayList<String> getEdittedParameterNames()
	{
		return edittedParameterNames;
	}

	// Get the name of the standard parameter for the FILE_TO_PACKAGE type.
	private String getStandardParameterName(String paramName)
	{
		// The files to be packages are denoted by the value as opposed to the
		// parameter name, since it can be
		// anything.
		// Check the text to see if it is the standard package content text.
		if ((paramName != null) && (paramName.trim().indexOf("FILE : ") == 0))
		{
			// The prefix is trimmed away and then every "FILE : " in the text is removed. For
			// example, "FILE : icons/a.png" becomes "icons/a.png", and that text is looked up
			// among the standard values.
			String packageValue = paramName.trim().replace("FILE : ", "");

			// The first standard parameter holding that value wins.
			int index = standardParameterValues.indexOf(packageValue);

			// Use the parameter name instead of the value as cannot modify the value.
			if (index != -1)
				return standardParameterNames.get(index);
		}

		// For all other types of parameters.
		return paramName;
	}

	// --------------------------------------Methods called on receiving UI events like
	// add, edit, remove
	// to update the arrays and then recaluclate the table---------------------
	/**
	 * Add the new values received from add dialog box to the newParameter List.
	 */
	public void addNewParameter(ILaunchParameter newParameter)
	{
		if (newParameters == null)
			newParameters = new ArrayList<ILaunchParameter>();

		newParameters.add(newParameter);

		// Keep a list of only names to be used in finding the position in the table.
		if (newParameterNames == null)
			newParameterNames = new ArrayList<String>();

		// Keeps newParameterNames at the same index as newParameters.
		newParameterNames.add(newParameter.getName());
	}

	/**
	 * This method looks for the changed parameter in the new and editted parameter
	 * lists. Return the type in which it was present for further processing. If it was
	 * not present in any of these lists, add it to the editted list to save any
	 * modifications. On UI this will be treated as a standard parameter.
	 * 
	 * @param edittedParameter
	 *        Parameter that should be updated in one of the arrays.
	 * @return the type and position of the updated parameter
	 */
	public ParameterModificationInfo addEdittedParameter(ILaunchParameter edittedParameter)
	{
		// Check new parameter lists.
		ParameterModificationInfo parameterModificationInfo = null;
		// The new list is searched first, then the edited list. Only a name found in neither is
		// appended as a fresh edit.
		parameterModificationInfo = updateInList(edittedParameter, newParameterNames, newParameters,
				Type.NEW);

		if (parameterModificationInfo.getLocationIndex() == -1)
		{
			// Check editted list
			parameterModificationInfo = updateInList(edittedParameter, edittedParameterNames,
					edittedParameters, Type.EDITTED);

			if (parameterModificationInfo.getLocationIndex() == -1)
			{
				// This is editted place this in a new list
				if (edittedParameters == null)
					edittedParameters = new ArrayList<ILaunchParameter>();

				edittedParameters.add(edittedParameter);

				/*
				 * Keep a list of only names to be used in finding the position in the
				 * table.
				 */
				if (edittedParameterNames == null)
					edittedParameterNames = new ArrayList<String>();

				edittedParameterNames.add(edittedParameter.getName());
				int index = edittedParameterNames.size() - 1;

				// Reported as STANDARD, but the index is the position in the edited list.
				parameterModificationInfo = new ParameterModificationInfo(Type.STANDARD, index, null);
			}
		}
		return parameterModificationInfo;
	}

	/*
	 * Utility method to update the given parameter in the give type of list.
	 */
	private ParameterModificationInfo updateInList(ILaunchParameter parameter,
			ArrayList<String> parameterNames, ArrayList<ILaunchParameter> parameters, Type type)
	{
		ILaunchParameter parameterBeforeChange = null;
		String parameterName = parameter.getName();
		int parameterIndex = -1;

		// Only the first parameter with this name is replaced.
		if (parameterNames != null)
			parameterIndex = parameterNames.indexOf(parameterName);

		if ((parameterIndex != -1) && (parameters != null) && (parameters.size() > parameterIndex))
		{
			// Replace the parameter value with the updated value.
			parameterBeforeChange = parameters.remove(parameterIndex);
			parameters.add(parameterIndex, parameter);
		}
		// Index -1 and a null previous parameter mean the name was not found and nothing changed.
		return new ParameterModificationInfo(type, parameterIndex, parameterBeforeChange);
	}

	/**
	 * Get the launch parameter for the given name, looking in the editted list first,
	 * then the original standard list and then the new list.
	 */
	public ILaunchParameter getLaunchParameter(String parameterName)
	{
		// Make sure spaces are removed.
		parameterName = parameterName.trim();

		// A null name fails at the trim above. The edited list shadows the standard list, which
		// shadows the new list.
		int index = -1;
		// Return the editted launch parameter for the given parameter name.
		if (edittedParameterNames != null && edittedParameters != null)
		{
			index = edittedParameterNames.indexOf(parameterName);
			if (index != -1 && edittedParameters.size() > index)
				return edittedParameters.get(index);
		}

		// Check the original standard list.
		if (standardLaunchParameterNamesComplete != null && standardLaunchParameters != null)
		{
			// A standard parameter's index here matches its index in the standard list.
			index = standardLaunchParameterNamesComplete.indexOf(parameterName);
			if (index != -1 && standardLaunchParameters.size() > index)
				return standardLaunchParameters.get(index);
		}

		// Return the new launch parameter for the given parameter name.
		if (newParameterNames != null && newParameters != null)
		{
			index = newParameterNames.indexOf(parameterName);
			if (index != -1 && newParameters.size() > index)
				return newParameters.get(index);
		}

		return null;
	}

	/**
	 * Get the standard launch parameters.
	 */
	public ArrayList<ILaunchParameter> getStandaradParameters()
	{
		return standardLaunchParameters;
	}

	/**
	 * Get the new launch parameters.
	 */
	public ArrayList<ILaunchParameter> getNewParameters()
	{
		return newParameters;
	}

	/**
	 * Get the editted launch parameters.
	 */
	public ArrayList<ILaunchParameter> getEdittedParametes()
	{
		return edittedParameters;
	}

	/**
	 * Get list of JAR Arguments, used as hidden parameters.
	 */
	public ArrayList<String> getADTJarArguments()
	{
		return jarArgumentNames;
	}

	/**
	 * Get list of non deletable parameters for the existing platform.
	 */
	public ArrayList<String> getNonDeletableParameterNames()
	{
		if (launchHandler != null)
			return launchHandler.getNonDeletableParameterNames();

		return null;
	}

	/**
	 * Get list of modifiable parameters for the existing platform.
	 */
	public ArrayList<String> getModifiableParameterNames(ArrayList<String> nonModifiableParameterNames)
	{

		/*
		 * Check for non modifiable parameters. These parameters cannot be modified. Thus,
		 * they will be not editable.
		 */
		ArrayList<String> nonModifiableParameters = nonModifiableParameterNames;
		// Passing null asks the launch handler for the non-modifiable names. Any other list, even
		// an empty one, is used as given.
		if (launchHandler != null && nonModifiableParameterNames == null)
			nonModifiableParameters = launchHandler.getNonModifiableParameterNames();

		ArrayList<String> modifableParameters = new ArrayList<String>();

		int index;
		boolean needed;
		if (standardParameterNames != null)
		{
			index = 0;
			for (String paramName : standardParameterNames)
			{
				needed = true;
				// The non-modifiable check uses the original name, before any renaming to a "FILE
				// : " form below.
				if (nonModifiableParameters != null && nonModifiableParameters.contains(paramName))
					needed = false;

				// index follows standardParameterNames, which stays parallel to
				// standardParameterValues because unnamed entries add placeholders to both.
				if (isPackagingParameter(paramName) && (index < standardParameterValues.size()))
				{
					paramName = getModifiedPackageContentParameterName(paramName,
							standardParameterValues.get(index));
				}

				if (needed)
					modifableParameters.add(paramName);

				index++;
			}
		}

		// New parameters are always modifiable.
		if (newParameterNames != null)
		{
			for (String paramName : newParameterNames)
			{
				modifableParameters.add(paramName);
			}
		}

		return modifableParameters;
	}

	private String getModifiedPackageContentParameterName(String originalPacakgeParamterName,
			String originalPackageContent)
	{
		if (originalPackageContent == null)
			originalPackageContent = "";

		// Edited package contents are keyed by their original content, not by FILE_TO_PACKAGEn.
		// For example, content "assets/x.swf" gives "FILE : assets/x.swf". A null content gives
		// "FILE : ".
		String edittedParameterName = "FILE : " + originalPackageContent;

		if (edittedParameterNames != null && edittedParameterNames.contains(edittedParameterName))
			return edittedParameterName;

		return originalPacakgeParamterName;
	}

	/**
	 * Check to see whether the given paramterName is for package content.
	 */
	private boolean isPackagingParameter(String paramName)
	{
		// Prefix match after trimming, so FILE_TO_PACKAGE1 and FILE_TO_PACKAGE12 both match.
		if ((paramName != null) && (paramName.trim().indexOf("FILE_TO_PACKAGE") == 0))
			return true;

		return false;
	}

	/**
	 * Check if the given name is present in any of the standard list of launch parameters.
	 */
	public boolean isStandardLaunchParameterPresent(String name)
	{
		return isNamePresentIn(name, standardLaunchParameters, standardLaunchParameterNamesComplete);
	}

	/**
	 * Check if the given name is present in any of the new parameters
	 */
	public boolean isNewParameterPresent(String name)
	{
		return isNamePresentIn(name, newParameters, newParameterNames);
	}

	/**
	 * Check if the given name is present in any of the list of launch parameters.
	 */
	private boolean isNamePresentIn(String name, ArrayList<ILaunchParameter> parmaterList,
			ArrayList<String> nameList)
	{
		// An empty parameter list always answers false.
		if (parmaterList == null || parmaterList.size() == 0)
			return false;

		// With parameters present, a null name or a null name list answers true.
		if (name == null || nameList == null)
			return true;

		return nameList.contains(name);
	}

	/**
	 * Update the parameter values in the local new parameter list.
	 */
	public int updateNewParameterInfo(ILaunchParameter edittedLaunchParameter)
	{
		String name = edittedLaunchParameter.getName();

		int nameIdex = -1;

		if (newParameterNames != null)
		{
			nameIdex = newParameterNames.indexOf(name);
			if (nameIdex != -1 && newParameters != null && newParameters.size() > nameIdex)
			{
				newParameters.remove(nameIdex);
				newParameters.add(nameIdex, edittedLaunchParameter);
			}
		}

		// Returns the index of the replaced parameter, or -1 if the name is not in the new list.
		return nameIdex;
	}

	/**
	 * Get the command string consisting of all non empty parameters and values.
	 */
	public String getCommandString()
	{
		// Order: standard parameters in list order, with all package contents written where the
		// first packaging parameter sits, then new parameters. Each token is followed by one
		// space.
		String commandString = "";
		ILaunchParameter parameter;
		boolean packagingConentProcessed;
		String parameterName;
		int index;
		if (standardLaunchParameters != null)
		{
			packagingConentProcessed = false;
			for (ILaunchParameter iParameter : standardLaunchParameters)
			{

				parameter = iParameter;
				parameterName = parameter.getName();

				// The parameter name can be changed as it is the same pattern for
				// packaging parameters.
				if (isPackagingParameter(parameterName))
				{
					parameterName = getModifiedPackageContentParameterName(parameterName, parameter.getValue());
				}

				// Check for modifications
				if (edittedParameterNames != null)
				{
					// Edits are matched by the standard parameter's own name.
					index = edittedParameterNames.indexOf(parameter.getName());
					if (index != -1)
						parameter = edittedParameters.get(index);
				}

				// Tested on the edited parameter, if one replaced the original.
				if (isPackagingParameter(parameter.getName()))
				{
					/*
					 * Process all the packaging contents at once, when the first of them
					 * is reached.
					 */
					if (!packagingConentProcessed)
					{
						// The later packaging parameters are skipped, so contents are written only
						// once.
						commandString = processAllPackagingContents(commandString);
						packagingConentProcessed = true;
					}

					// Nothing else to do here.
					continue;
				}

				commandString = addToCommand(commandString, parameter.getName(),
						parameter.getValue(), Type.STANDARD);

			}
		}

		if (newParameters != null)
		{
			for (ILaunchParameter iParameter : newParameters)
			{
				parameter = iParameter;
				if (parameter instanceof INewLaunchParameter)
				{
					commandString = addToCommand(commandString, parameter.getName(),
							parameter.getValue(), parameter.getLocationInfo(),
							((INewLaunchParameter) parameter).getPlaceBeforeArgName());
				} else
				{
					commandString = addToCommand(commandString, parameter.getName(),
							parameter.getValue(), Type.NEW);
				}
			}
			return commandString;
		}
		return commandString;
	}

	/*
	 * Process all the packaging content files, first the standard ones with any editted
	 * values, then the new ones.
	 */
	private String processAllPackagingContents(String commandString)
	{
		// Package contents are numbered from 1 with no gaps. The first missing number stops the
		// standard loop.
		int index = 0;
		ILaunchParameter parameter = null;
		String parameterName;
		String value = null;
		boolean toContinue = true;
		while (toContinue)
		{
			index++;
			parameterName = "FILE_TO_PACKAGE" + index;

			parameter = getParameter(parameterName, Type.STANDARD);

			if (parameter != null)
			{
				// Get the new parameter name
				parameterName = getModifiedPackageContentParameterName(parameterName,
						parameter.getValue());

				// The parameter name can be changed as this is not a standard argument.
				// Get the
				// editted value if any.
				ILaunchParameter modParamter = getParameter(parameterName, Type.EDITTED);

				// The edited copy is stored under the "FILE : <content>" name, not under
				// FILE_TO_PACKAGEn.
				if (modParamter != null)
				{
					value = modParamter.getValue();
				} else
				{
					value = parameter.getValue();
				}

				// Now since this parameter is completely written separately, only the
				// value will be added.
				value = value.trim();

				// Only the content value is written, never the parameter name. A null value fails
				// at the trim above.
				commandString += value + " ";
			} else
			{
				toContinue = false;
			}
		}

		toContinue = true;
		while (toContinue)
		{
			// Numbering continues from the first number missing in the standard list. With
			// standard FILE_TO_PACKAGE1 and 2, the new list is searched from FILE_TO_PACKAGE3 up.
			parameterName = "FILE_TO_PACKAGE" + index;

			parameter = getParameter(parameterName, Type.NEW);

			index++;

			if (parameter != null)
			{
				commandString += parameter.getValue() + " ";
			} else
			{
				toContinue = false;
			}
		}
		return commandString;
	}

	/**
	 * Add the given name and value to the end of command string or before the given place.
	 */
	private String addToCommand(String commands, String name, String value,
			ILaunchParameter.LocationInfo locationInfo, String placeBeforeArgName)
	{
		// VALUE_NOT_SET becomes null, so only the name is written.
		if (value != null && value.trim().equalsIgnoreCase(ILaunchParameter.VALUE_NOT_SET.trim()))
		{
			value = null;
		}

		// PLACE_AT_END goes through the NEW path, so a name starting with "-" is written even
		// without a value.
		if (locationInfo == ILaunchParameter.LocationInfo.PLACE_AT_END)
		{
			return addToCommand(commands, name, value, Type.NEW);
		} else if (locationInfo == ILaunchParameter.LocationInfo.PLACE_BEFORE)
		{
			return addToCommand(commands, name, value, placeBeforeArgName);
		}

		// With any other location, the parameter is left out of the command.
		return commands;
	}

	/**
	 * Add the given parameter and value before the given placeBeforeArgName is found in
	 * the commands string
	 */
	private String addToCommand(String commands, String name, String value, String placeBeforeArgName)
	{
		int index;
		String stringToBeReplacedWith;
		String stringToReplace;
		String valueString;

		// First find the position using the string
		// Make sure there are no spaces
		stringToReplace = placeBeforeArgName.replace(" ", "");

		// Spaces inside the target name are removed and the name is wrapped in spaces so it
		// matches a whole token. For example, "-b" is searched as " -b ".
		stringToReplace = " " + stringToReplace + " ";

		index = commands.indexOf(stringToReplace);

		// A target whose name is not written into the command is located by its value instead.
		if (index == -1 && !isNameUsedInCommand(placeBeforeArgName, null, Type.NEW))
		{
			// this parameter is not used in the command. Hence it does not exist in
			// the commands. Try to get the value and see if that can be found in
			// the commands to get the position.
			ILaunchParameter launchParameter = getLaunchParameter(placeBeforeArgName);
			if (launchParameter != null)
			{
				stringToReplace = " " + launchParameter.getValue().trim()
						+ " ";
				index = commands.indexOf(stringToReplace);
			}
		}

		if (index != -1)
		{
			valueString = " ";
			if (value != null)
				valueString = " " + value + " ";

			// For example, "-a 1 -b 2 " with -x valued v placed before -b replaces " -b " with "
			// -x v  -b  ".
			stringToBeReplacedWith = " " + name + valueString + stringToReplace + " ";

			// Every occurrence of the target token is expanded, not only the first.
			commands = commands.replace(stringToReplace, stringToBeReplacedWith);
		} else
		{
			// The position was not found, so add it to the end.
			commands = commands + " " + name + " " + (value != null ? value + " " : "");
		}
		return commands;
	}

	/**
	 * Check to see whether the name and value are both used in command or only either one
	 * is used.
	 */
	private boolean isNameUsedInCommand(String name, String value, Type paramType)
	{
		boolean nameNeeded = false;

		// Names starting with "-" are flags. A standard flag is written only with a non-blank
		// value, while new and edited flags are always written. Other names are written only for
		// JAR_RELATED values. The name must not be null.
		if (name.trim().indexOf("-") == 0)
		{
			if (paramType != Type.STANDARD)
				nameNeeded = true;
			else if (value != null && value.trim().length() != 0)
				nameNeeded = true;
		} else if (value != null && value.trim().equalsIgnoreCase("JAR_RELATED"))
		{
			nameNeeded = true;
		}
		return nameNeeded;
	}

	/**
	 * Check to see if the value is used and needed in the command string.
	 */
	private boolean isValueUsedInCommand(String value)
	{
		// Blank and JAR_RELATED values are never written.
		if (value != null && value.trim().length() != 0 && !value.trim().equalsIgnoreCase("JAR_RELATED"))
		{
			return true;
		}
		return false;
	}

	/**
	 * Add the given parameter and value to the end of command string.
	 */
	private String addToCommand(String commands, String name, String value, Type paramType)
	{
		// A null command string stays null.
		if (commands == null)
			return null;

		boolean nameNeeded = isNameUsedInCommand(name, value, paramType);
		boolean valueNeeded = isValueUsedInCommand(value);

		if (nameNeeded)
			commands += name + " ";

		if (valueNeeded)
			commands += value + " ";

		return commands;
	}

	/**
	 * Updated the parameter in the name value pair. If the parameter existed previously,
	 * the name already exists in the list. Only the value will be updated.
	 */
	public void updateParameterInfo(String name, String value, Type type)
	{
		switch (type)
		{
			case NEW :
				updateParameterValues(name, value, newParameterNames, newParameters);
				break;
			// Values are set on the listed parameter object itself, so every holder of that object
			// sees the change.
			case STANDARD :// Modified standard parameters are kept in the editted list.
			default :
				updateParameterValues(name, value, edittedParameterNames, edittedParameters);
				break;
		}
	}

	/*
	 * Set the value of the named parameter in the given parameter list.
	 */
	private void updateParameterValues(String name, String value, ArrayList<String> paramNames,
			ArrayList<ILaunchParameter> paramList)
	{
		if (name != null && paramNames != null && paramList != null)
		{
			int index = -1;

			index = paramNames.indexOf(name);

			if (index != -1 && index < paramList.size())
			{
				paramList.get(index).setValue(value);
			}
		}
	}

	/**
	 * Get the position of the given parameter name in the standard parameters vector to be
	 * used to create modification info.
	 */
	public int getStandardParameterPosition(String name)
	{
		// A "FILE : <content>" name is looked up by value. The index is within
		// standardParameterNames, which leaves out JAR related parameters.
		int index = -1;
		// See if this a package content name.
		if (name.indexOf("FILE : ") == 0)
		{
			name = name.replace("FILE : ", "");

			if (standardParameterValues != null)
			{
				index = standardParameterValues.indexOf(name);
			}
		} else if (standardParameterNames != null)
		{
			index = standardParameterNames.indexOf(name);
		}

		return index;
	}

	/**
	 * Remove the review parameter from the appropriate arrays.
	 */
	public void removeParameter(String parameterName, Type type)
	{
		switch (type)
		{
			case NEW :
				removeItems(parameterName, newParameterNames, newParameters);
				break;
			case EDITTED :
				removeItems(parameterName, edittedParameterNames, edittedParameters);
				break;
			// Standard parameters cannot be removed through this method.
			case STANDARD :
			default :
				break;
		}
	}

	/*
	 * Remove the given parameter from the name list and the parameter list if the name is
	 * present in the name list.
	 */
	private void removeItems(String paramterName, ArrayList<String> parameterNameList,
			ArrayList<ILaunchParameter> paramList)
	{
		int index = -1;
		if (paramterName != null)
		{
			// Only the first entry with this name is removed from both lists, keeping them
			// parallel.
			index = parameterNameList.indexOf(paramterName);

			if ((index != -1) && (parameterNameList.size() > index)
					&& (paramList.size() > index))
			{
				parameterNameList.remove(index);
				paramList.remove(index);
			}
		}
	}

	/**
	 * Get the required parameter from the appropriate list if it exists.
	 */
	public ILaunchParameter getParameter(String paramName, Type type)
	{
		int index = -1;
		ILaunchParameter param = null;
		switch (type)
		{
			case STANDARD :
				paramName = getStandardParameterName(paramName);
				index = standardParameterNames.indexOf(paramName);
				if (index != -1)
				{
					// The offset holds only while every JAR related parameter comes before the
					// other standard parameters.
					if (jarArgumentNames != null)
						index = index + jarArgumentNames.size();

					param = standardLaunchParameters.get(index);
				}
				break;
			case EDITTED :
				index = edittedParameterNames.indexOf(paramName);
				if (index != -1)
				{
					param = edittedParameters.get(index);
				}
				break;
			case NEW :
				index = newParameterNames.indexOf(paramName);
				if (index != -1)
				{
					param = newParameters.get(index);
				}
			// NEW falls through to default, which only breaks.
			default :
				break;
		}
		return param;
	}

	/**
	 * Get the number of package contents in the list.
	 */
	public int getNumberofPackageContents()
	{
		// Returns the next unused suffix, not the count. With FILE_TO_PACKAGE1 and 2 standard and
		// 3 new, it returns 4. With none at all, it returns 1.
		String stringToCheck = "FILE_TO_PACKAGE";
		int index = 1;
		boolean found = false;

		/*
		 * The assumption here is that the the packaging content is added sequentially and
		 * there are no gaps. (e.g FILE_TO_PACKAGE1,FILE_TO_PACKAGE2 and so on)
		 */
		do
		{
			found = standardParameterNames.indexOf(stringToCheck + index) != -1
					? true
					: false;
			index++;
		} while (found);
		index--;

		// Now do the same for new parameters
		do
		{
			// Continues from the first number missing in the standard names.
			found = newParameterNames.indexOf(stringToCheck + index) != -1 ? true : false;
			index++;
		} while (found);
		index--;

		return index;
	}
}
