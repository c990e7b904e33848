package com.adobe.flexide.mxml.core.ui;

import com.adobe.flexbuilder.codemodel.common.CMFactory;

/**
 * A utility class for providing validation methods on Flex dialog controls.
 */
public class MXMLNameValidator
{
	/**
	 * Validates the name for MXML
	 * @param filename The name that needs to be validated
	 * @return null if name is valid.
	 * If invalid, returns the error message that should be displayed
	 */
	public static String validateFileName(String filename)
	{
		String error = null;

		int result = CMFactory.getASIdentifierAnalyzer().isValidFileName(filename, "mxml");
		// a '$' in an otherwise valid name is reported as an invalid character
		if (result == 0 && filename.contains("$")){
			result = 3;
		}
		// -1 and 1 mean empty, 2 keyword, 3 bad character and 4 bad start. Any other code,
		// including 0, leaves error null, so the name is accepted.
		switch (result)
		{
			case -1:
			case 1:
				error = Messages.getString("MXMLNameValidator.EmptyFilenameError");
				break;
			case 2:
				error = Messages.getString("MXMLNameValidator.MXMLFilenameKeywordError");
				break;
			case 3:
				error = Messages.getString("MXMLNameValidator.MXMLFilenameError");
				break;
			case 4:
				error = Messages.getString("MXMLNameValidator.MXMLFilenameStartError");
				break;
		}
		return error;
	}
}
