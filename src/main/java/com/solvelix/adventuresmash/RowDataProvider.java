/*
 * Callbacks a SnapScrollList uses to ask its owner for the row count, spacing and scale, and to
 * create, fetch and fill pooled row widgets.
 */
package com.solvelix.adventuresmash;

interface RowDataProvider
{
	public int getCount(SnapScrollList ctrl);
	public float getSpacing(SnapScrollList ctrl, int occurrence, int id);
	public float getScale(SnapScrollList ctrl, int index);

	public EffectSet getAudio();
	public PooledSlotWidget createRow(SnapScrollList ctrl, int occurrence, int id, int variant);
	public PooledSlotWidget getRow(SnapScrollList ctrl, int occurrence);
	public int fillRow(PooledSlotWidget row, int occurrence, int id, boolean cached);
}
