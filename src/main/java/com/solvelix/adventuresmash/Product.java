package com.solvelix.adventuresmash;

/**
 * An in-app product: the game's sku and item id, the store's id, its kind (1 consumed on purchase,
 * 2 owned once bought) and what the store reported about it.
 */
class Product
{
	String sku = "";
	String storeId = "";
	int itemId;
	int kind;
	boolean available;
	boolean owned;
	String title = "";
	String description = "";
	String price = "";
}
