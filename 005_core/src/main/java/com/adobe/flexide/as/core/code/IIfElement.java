package com.adobe.flexide.as.core.code;

/**
 * An if statement whose condition compares a member with a literal, as in
 * <code>if (foo.bar == 3) { ... }</code>, with the statements of its block.
 */
public interface IIfElement extends IBlockElement, IMemberAccessElement
{
	/**
	 * @return the source text of the literal the member is compared with
	 */
	String getValue();

	void setValue(String value);
}
