/*
 * A callback that discards every string result it receives.
 */
package com.solvelix.adventuresmash;

class NullListener implements StringResultCallback
{
        @Override
	public final void onResult(Event2 sender, String scope)
	{
	}
}
