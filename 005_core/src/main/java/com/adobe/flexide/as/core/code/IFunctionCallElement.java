package com.adobe.flexide.as.core.code;

import java.util.Collection;

/**
 * A function call, or an instantiation with new, whose arguments are literals or other calls.
 */
public interface IFunctionCallElement extends IMemberAccessElement
{
	/**
	 * One argument of a call: either a literal or a nested call. The getter of the other kind
	 * returns null.
	 */
	public interface IArgument
	{
		/**
		 * @return the nested call, or null if the argument is a literal
		 */
		IFunctionCallElement getFunctionCall();

		/**
		 * @return the literal's source text, or null if the argument is a call
		 */
		String getLiteralValue();
	}

	IArgument createFunctionCallArgument(IFunctionCallElement arg);

	IArgument createLiteralArgument(String value);

	/**
	 * @return the arguments in order; never null
	 */
	Collection<? extends IArgument> getArguments();

	void setArguments(Collection<? extends IArgument> args);

	/**
	 * @return true for an instantiation with new
	 */
	boolean isInstantiation();

	void setInstantiation(boolean hasNew);
}
