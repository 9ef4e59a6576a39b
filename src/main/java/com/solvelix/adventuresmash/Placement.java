package com.solvelix.adventuresmash;

import com.tapjoy.TJPlacement;

class Placement {
	public String name = "";
	public TJPlacement tjPlacement = null;
	// -1 none or failed, 0 requesting, 1 ready, 2 showing
	public int state = -1;
};
