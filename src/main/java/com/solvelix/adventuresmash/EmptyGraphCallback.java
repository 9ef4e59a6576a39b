/*
 * A Graph request callback that does nothing with the response it receives.
 */
package com.solvelix.adventuresmash;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

final class EmptyGraphCallback implements GraphRequest.Callback
{
	@Override
	public void onCompleted(GraphResponse response)
	{
		//Ignore
	}
}
