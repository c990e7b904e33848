package com.adobe.flexbuilder.util;

/**
 * Stand-in for the utility pair of two values. A plain value.
 */
public class Pair<L, R>
{
	private final L fLeft;
	private final R fRight;

	public Pair(L left, R right)
	{
		fLeft = left;
		fRight = right;
	}

	public L getLeft()
	{
		return fLeft;
	}

	public R getRight()
	{
		return fRight;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof Pair))
			return false;
		Pair<?, ?> other = (Pair<?, ?>) o;
		return java.util.Objects.equals(fLeft, other.fLeft) && java.util.Objects.equals(fRight, other.fRight);
	}

	@Override
	public int hashCode()
	{
		return java.util.Objects.hash(fLeft, fRight);
	}

	@Override
	public String toString()
	{
		return "(" + fLeft + ", " + fRight + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
