/*
 * Describes one animation read from JSON: its image layers, its display size and optional loop,
 * random and middle sounds. readConfig fills the fields and the image list. drawImages and
 * applyScale walk that list in the same order, so layer N is child slot 100 + N of the group.
 * drawImages creates those children, and applyScale repositions the positioned ones for a given
 * scale. MusicController reads the sound fields and randomDelay while this spec is current.
 */
package com.solvelix.adventuresmash;

class Animator
{
	String name = "";
	boolean large = true;
	boolean running = false;
	boolean animated = false;
	String tooltip = "";

	String loopSound = "";
	int loopCount = 0;
	/**
	 * Seconds between restarts of the loop sound in MusicController; a value of 0 plays it only
	 * once.
	 */
	float loopTime = 0.0f;
	float loopVolume = 0.0f;

	String randomSound = "";
	int randomCount = 0;
	float randomMin = 0.0f;
	float randomMax = 0.0f;
	float randomVolume = 0.0f;

	String middleSound = "";
	int middleCount = 0;
	float middleVolume = 0.0f;

	ImageList images = new ImageList().self();
	boolean hasTiming = false;

	/**
	 * Returns a random delay between randomMin and randomMax, or -1 when randomMin is negative,
	 * which MusicController takes as no further random sounds.
	 */
	public final float randomDelay()
	{
                return randomMin >= 0.0f ? RandomUtil.random(randomMin, randomMax) : -1.0f;
	}

	public final int applyScale(Widget node, float scale)
	{
                // Example: a 200-wide node at scale 0.5 gives an xPos of 100, so a layer with posX
                // 0.25 is offset by 25.
                int xPos = (int)(node.getWidth() * scale);
                int yPos = (int)(node.getHeight() * scale);
                int nodeSlot = 100;
		for (ImageListCursor imageCursor = images.iterator(); imageCursor.hasNext();)
		{
                    ImageEntry ent = imageCursor.next();
                    if(ent.positioned) {
                        Widget foundNode = StringUtils.cast(Widget.class, node.getChild(nodeSlot));
                        if(foundNode != null) {
                            foundNode.setOffsetX(ent.posX * xPos);
                            foundNode.setOffsetY(ent.posY * yPos);
                        }
                    }
                    // The slot advances for every layer, positioned or not, so it matches the slot
                    // drawImages gave that layer.
                    nodeSlot++;
		}
		return 0;
	}

	public final int placeNodes(Widget image, Widget box, Widget leftButton, Widget rightButton)
	{
		return 0;
	}

	public final int drawImages(Widget2 group, boolean horizontal)
	{
                int nodeSlot = 100;
                for (ImageListCursor imageCursor = images.iterator(); imageCursor.hasNext();)
		{
                    ImageEntry ent = imageCursor.next();
                    float w = group.getWidth();
                    float h = group.getHeight();
                    float imgWidth;
                    float imgHeight;
                    // Large images are square, sized by the group's width when horizontal and by
                    // its height otherwise; other images take the group's full size.
                    if(large)
                    {
                        if(horizontal)
                        {
                            imgWidth = w;
                            imgHeight = w;
                        }
                        else
                        {
                            imgWidth = h;
                            imgHeight = h;
                        }
                    }
                    else
                    {
                        imgWidth = w;
                        imgHeight = h;
                    }
                    String imgName;
                    // Names starting with http are kept as given; other names are prefixed with
                    // art/.
                    if(ent.fileName.startsWith("http")) {
                        imgName = ent.fileName;
                    } else {
                        imgName = "art/" + ent.fileName;
                    }

                    if(ent.positioned) {
                        // Positioned layers flip on each axis whose relative position is exactly
                        // zero.
                        boolean flipHorizontal = ent.posX == 0.0f;
                        boolean flipVertical = ent.posY == 0.0f;
                        Widget2 imgNode = Widget2.create(group, 0.0f, 0.0f, imgWidth, imgHeight, 28, nodeSlot, imgName, -1, 0.0f, 0.0f, 1.0f, 1.0f).setFlip(flipHorizontal, flipVertical);
                        imgNode.commit();
                    } else {
                        Widget2 imgNode = Widget2.create(group, 0.0f, 0.0f, imgWidth, imgHeight, 28, nodeSlot, imgName, -1, 0.0f, 0.0f, 1.0f, 1.0f);
                        imgNode.commit();
                    }
                    nodeSlot++;
		}
		return 0;
	}

	public final Animator readConfig(JsonObject inObj)
	{
		name = inObj.getString("nm", "");
		large = inObj.getBoolean("big", true);
		running = inObj.getBoolean("run", false);
		animated = running;
		tooltip = inObj.getString("tb", "");
		loopSound = inObj.getString("lsnd", "");
		if (loopSound.compareTo("") != 0)
		{
			loopCount = inObj.getInt("lcnt", 0);
			loopTime = inObj.getFloat("ltim", 0.0f);
			// Volumes default to 1 when the key is missing, unlike the 0 field initializers.
			loopVolume = inObj.getFloat("lvol", 1.0f);
		}
		randomSound = inObj.getString("rsnd", "");
		if (randomSound.compareTo("") != 0)
		{
			randomCount = inObj.getInt("rcnt", 0);
			randomMin = inObj.getFloat("rmin", 0.0f);
			randomMax = inObj.getFloat("rmax", 0.0f);
			randomVolume = inObj.getFloat("rvol", 1.0f);
			middleSound = inObj.getString("msnd", "");
			middleCount = inObj.getInt("mcnt", 0);
			middleVolume = inObj.getFloat("mvol", 1.0f);
			// Minimum delays between 0 and 1 become 1, and the maximum is raised to the minimum,
			// so rmin 0.5 and rmax 0.8 both become 1. A negative rmin stays as it is and makes
			// randomDelay return -1.
			if (randomMin < 1.0f && randomMin > 0.0f)
			{
				randomMin = 1.0f;
			}
			if (randomMax < randomMin)
			{
				randomMax = randomMin;
			}
		}
                JsonArray layerArray = inObj.getArray("imgs");
                if(layerArray != null) {
                    int i = 0;
                    for (int length = layerArray.size(); i < length; i++)
                    {
                        ImageEntry layer = new ImageEntry().loadFrom(layerArray.get(i));
                        // A positioned layer marks the animator as animated even when run is
                        // false.
                        if(layer.positioned) {
                            animated = true;
                        }
                        images.add(layer);
                        if(layer.time != 0.0f) {
                            hasTiming = true;
                        }
                    }
                }
		return this;
	}

	/**
	 * Stops each configured sound and skips empty names.
	 */
	public final int playSounds()
	{
		if (loopSound.length() != 0)
		{
			SoundSettings.stopSound(loopSound, loopCount);
		}
		if (randomSound.length() != 0)
		{
			SoundSettings.stopSound(randomSound, randomCount);
		}
		if (middleSound.length() != 0)
		{
			SoundSettings.stopSound(middleSound, middleCount);
		}
		return 0;
	}
}
