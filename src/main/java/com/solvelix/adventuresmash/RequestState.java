package com.solvelix.adventuresmash;

/**
 * What the downloads share: the index of the request being read and the byte range of its buffer
 * that is filled. DataRequest.clearState resets both.
 */
class RequestState
{
	static int index = -1;
	static byte[] buffer = null;
	static int start = 0;
	static int length = 0;

	public static int setIndex(int value)
	{
		index = value;
		return 0;
	}

	public static int setRange(byte[] data, int from, int count)
	{
		buffer = data;
		start = from;
		length = count;
		return 0;
	}
}
