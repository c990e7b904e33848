package com.adobe.flash.compiler.units.requests;

/**
 * Stand-in for the ActionScript compiler's request for a result of a compilation unit (its syntax tree).
 */
public interface IRequest<T>
{
	/** The result; computed on the first call. */
	T get() throws InterruptedException;
}
