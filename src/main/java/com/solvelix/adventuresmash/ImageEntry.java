/*
 * One image layer read from JSON: file name, relative position, size and time.
 */
package com.solvelix.adventuresmash;

class ImageEntry
{
	String fileName = "";
	float posX = 0.0f;
	float posY = 0.0f;
	float width = 0.0f;
	float height = 0.0f;
	float time = 0.0f;
        boolean positioned = false;

	public final ImageEntry loadFrom(JsonObject inObj)
	{
		fileName = inObj.getString("fn", "");
                posX = inObj.getFloat("prx", 0.0f);
                posY = inObj.getFloat("pry", 0.0f);
                width = inObj.getFloat("w", 0.0f);
                height = inObj.getFloat("h", 0.0f);
		time = inObj.getFloat("t", 0.0f);
                // Time is scaled by 0.01, so a stored 150 becomes 1.5.
                if(time != 0.0f) {
                    time = time * 0.01f;
                }

                // A nonzero position on either axis marks the layer as positioned.
                if(posX != 0.0f || posY != 0.0f) {
                    this.positioned = true;
                }
		return this;
	}
}
