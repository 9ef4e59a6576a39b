package com.solvelix.adventuresmash;

/**
 * An attachment (type 0) that shows one atlas region.
 */
class RegionAttachment extends Attachment
{
	Sprite region = null;

	@Override
	public final RegionAttachment init(String name, int type)
	{
		super.init(name, type);
		return this;
	}
}
