/*
 * Models a call, or a new expression, whose arguments are either literal text or nested calls,
 * each wrapped in one of two private IArgument classes. Member, target and target definition come
 * from MemberAccessElement. ElementParser fills it by setting the arguments first, then the
 * member, definition, target and new flag, and returns it only when the name parses. Equality
 * compares member, arguments, new flag and target but leaves out the target definition.
 */
package com.adobe.flexide.as.core.code.internal;

import com.adobe.flexide.as.core.code.IFunctionCallElement;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import java.util.Collection;
import java.util.Collections;

/**
 * Represents a function call, or an instantiation with new, whose arguments are literals
 * or other function calls.
 */
public class FunctionCallElement extends MemberAccessElement implements IFunctionCallElement
{
	/**
	 * Returns a literal argument for a string.
	 */
	public static IArgument literalArgument(String value) {
		return new StringArgument(value);
	}
	
	/**
	 * Returns a function call argument for arguments that are functions.
	 */
	public static IArgument functionCallArgument(IFunctionCallElement func) {
		return new FunctionCallArgument(func);
	}

	/**
	 * An empty list equals any other empty list, so an element whose arguments were never set
	 * still matches one given an empty list.
	 */
	private Collection<? extends IArgument> args = Collections.emptyList();

	/**
	 * Taken from isNewExpression; an instantiation never equals a plain call of the same member.
	 */
	private boolean hasNew = false;
	
	@Override
	public IArgument createFunctionCallArgument(IFunctionCallElement arg) {
		return functionCallArgument(arg);
	}
	@Override
	public IArgument createLiteralArgument(String value) {
		return literalArgument(value);
	}

	@Override
	public Collection<? extends IArgument> getArguments() {
		return args;
	}

	@Override
	public void setArguments(Collection<? extends IArgument> args) {
		assert args != null;
		this.args = args;
	}
	
	@Override
	public boolean isInstantiation() {
		return hasNew;
	}
	
	@Override
	public void setInstantiation(boolean hasNew) {
		this.hasNew = hasNew;
	}

	@Override
	public String generate(IFlexDocument document, InsertLocation location) {
		return null;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		
		if(o instanceof FunctionCallElement) {
			FunctionCallElement other = (FunctionCallElement)o;
			// The member is read without a null check, so both elements need a member set before
			// they are compared.
			result = getMember().equals(other.getMember()) && args.equals(other.args) && hasNew == other.hasNew;
			// Reached only when the targets differ by reference; they then match only if this
			// target is non-null and equals the other, so null matches only null. Example: target
			// "sprite" against null gives false.
			if(result && getTarget() != other.getTarget()) {
				result = getTarget() == null ? false : getTarget().equals(other.getTarget());
			}
		}
		return result;
	}
	
	@Override
	public int hashCode() {
		// Hashes the member only, which agrees with equals because equal calls share a member;
		// calls that differ only in arguments share a hash.
		return getMember().hashCode();
	}
	
	/**
	 * Wraps literal source text; getFunctionCall returning null is what marks it as a literal.
	 */
	private static class StringArgument implements IArgument {
		private String value;
		
		private StringArgument(String value) {
			this.value = value;
		}

		@Override
		public boolean equals(Object other) {
			if(other instanceof StringArgument) {
				return value.equals(((StringArgument)other).value);
			}
			return false;
		}
		
		@Override
		public int hashCode() {
			return value.hashCode();
		}
		
		@Override
		public IFunctionCallElement getFunctionCall() {
			return null;
		}

		@Override
		public String getLiteralValue() {
			return value;
		}
	}
	
	/**
	 * Wraps a nested call, as in foo(bar()); equality and hash defer to the wrapped element.
	 */
	private static class FunctionCallArgument implements IArgument {
		private IFunctionCallElement func;
		
		private FunctionCallArgument(IFunctionCallElement func) {
			this.func = func;
		}

		@Override
		public boolean equals(Object other) {
			if(other instanceof FunctionCallArgument) {
				return func.equals(((FunctionCallArgument)other).func);
			}
			return false;
		}
		
		@Override
		public int hashCode() {
			return func.hashCode();
		}

		@Override
		public IFunctionCallElement getFunctionCall() {
			return func;
		}

		@Override
		public String getLiteralValue() {
			return null;
		}
	}
}
