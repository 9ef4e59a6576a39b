/*
 * Bundles a state code, its HTTP request and the LoginCallback to notify; setup fills all three
 * and returns the same object.
 */
package com.solvelix.adventuresmash;

class PendingRequest
{
	int state;
	HttpRequestTask request;
	LoginCallback callback;

	PendingRequest()
	{
		this.state = 0;
		this.request = null;
		this.callback = null;
	}

	public final PendingRequest setup(int reqState, HttpRequestTask req, LoginCallback cb)
	{
		this.state = reqState;
		this.request = req;
		this.callback = cb;
		return this;
	}
}
