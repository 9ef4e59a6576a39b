/*
 * Holds one gear's configuration: its grid position and name come from init, and dozens of
 * settings come from load. load reads a JSON object in which each short key maps to one field and
 * has a default. The colour costs become a four-slot array indexed by colour slot, and the "ops"
 * names become Action objects from BoardRules. getDirection reads the costs, while loadAssets and
 * preloadAssets use the sounds and operations. preloadAssets plays each named sound as a one-shot
 * and activates every operation, and loadAssets mirrors it by stopping the same sounds and
 * deactivating the operations.
 */
package com.solvelix.adventuresmash;

class Gear
{
	int gridX;
	int gridY;
	String name;

	boolean combatOnly;
	/**
	 * Cost per colour slot 0 to 3, where zero means the colour is not needed. Only load fills it.
	 */
	int[] colorAmounts;
	/**
	 * Actions resolved from the "ops" list, kept in list order; names that BoardRules does not
	 * know are left out.
	 */
	OperationList operations;
	/**
	 * Stays null unless the config's "kpt" entry casts to a JSON object.
	 */
	ColorLimits pattern;

	boolean multiple;
	boolean flying;
	boolean sequenced;

	int slot;

	String actionSound;
	String actionEffect;

	String exitFlyEffect;


	String helpText;
	String helpText2;

	float repeat;
	int recovery;

	AttackConfig color;

	AttackConfig noTargetColor;

	// Maps the first color with a cost to a direction; 4 when the gear costs nothing
	public final int getDirection()
	{
		int i;
		for (i = 0; i < 4; i++)
		{
			if (Gear.this.colorAmounts[i] != 0)
			{
				int result = 0;
				// For example, costs {0, 5, 0, 2} stop at index 1, the first non-zero entry, so
				// the result is 2.
				switch (i)
				{
					case 0:
						result = 3;
						break;
					case 1:
						result = 2;
						break;
					case 2:
						result = 0;
						break;
					case 3:
						result = 1;
						break;
				}
				return result;
			}
		}
		return 4;
	}

	float extraTime;

	boolean hidden;
	Gear()
	{
		// Gives every field a value so the gear can be used before load runs; load may then
		// replace each one.
		Gear.this.gridX = 0;
		Gear.this.gridY = 0;
		Gear.this.name = "";
		Gear.this.description = "";
		Gear.this.description2 = "";
		Gear.this.buyText = "";
		Gear.this.displayName = "";
		Gear.this.helpText = "";
		Gear.this.helpText2 = "";
		Gear.this.level = 0;
		Gear.this.sound = "";
		Gear.this.stopSound = "";
		Gear.this.playOpSound = false;
		Gear.this.musicTrack = "";
		Gear.this.combatOnly = false;
		Gear.this.editable = false;
		// Four entries, one per colour slot, matching the bound used by load and getDirection.
		Gear.this.colorAmounts = new int[4];
		Gear.this.operations = new OperationList().init();
		Gear.this.pattern = null;
		Gear.this.color = null;
		Gear.this.targeted = false;
		Gear.this.targetEmpty = false;
		Gear.this.noTargetColor = null;
		Gear.this.swappable = false;
		Gear.this.hidden = false;
		Gear.this.completes = false;
		Gear.this.nonTarget = false;
		Gear.this.multiple = false;
		Gear.this.slot = 0;
		Gear.this.insertable = false;
		Gear.this.sequenced = false;
		Gear.this.exStops = false;
		Gear.this.transfers = false;
		Gear.this.wildcardColor = null;
		Gear.this.flying = false;
		Gear.this.stepDelay = 0.0F;
		Gear.this.actionSound = "";
		Gear.this.actionEffect = "";
		Gear.this.actionEffect2 = "";
		Gear.this.actionEffectEnabled = false;
		Gear.this.extraTime = 0.0F;
		Gear.this.exitFlyEffect = "";
		Gear.this.exitBonus = "";
		Gear.this.animationColor = "";
		Gear.this.animationBonus = "";
		Gear.this.animationTarget = "";
		Gear.this.animationStyle = "";
		Gear.this.animationId = "";
		Gear.this.animSequenceCount = 0;
		Gear.this.animSequenceOffset = 0;
		Gear.this.animationExtra = "";
		Gear.this.arcFxX = 0;
		Gear.this.arcFxY = 0;
		Gear.this.arcFx = "";
		Gear.this.arcDelay = 0.0F;
		Gear.this.slideEffect = "";
		Gear.this.exitSound = "";
		Gear.this.exitSoundDelay = 0.0F;
		Gear.this.actionTime = 0.0F;
		Gear.this.overAnimation = "";
		Gear.this.enterAnimation = "";
		Gear.this.returnAnimation = "";
		Gear.this.repeat = 0.0F;
		Gear.this.recovery = 0;
		Gear.this.resourceSound = "";
		Gear.this.adOff = false;
		Gear.this.adFull = false; ;
		// Use on normal levels is allowed and special use is not until load reads "aln" and "als".
		Gear.this.allowedInNormal = true;
		Gear.this.allowedInSpecial = false;
	}

	int level;
	String sound;
	String stopSound;
	boolean playOpSound;
	String musicTrack;
	boolean editable;
	AttackConfig wildcardColor;
	float stepDelay;
	boolean actionEffectEnabled;
	String arcFx;
	float arcDelay;
	String slideEffect;
	String exitSound;
	float exitSoundDelay;
	float actionTime;
	String overAnimation;
	String enterAnimation;
	String returnAnimation;
	String resourceSound;
	boolean adOff;
	boolean adFull;
	// may take a power slot on normal levels / on hard-mode boss levels
	boolean allowedInNormal;
	boolean allowedInSpecial;
	String description;
	String description2;
	String buyText;
	String displayName;

	String actionEffect2;
	String animationColor;
	String animationBonus;
	String exitBonus;
	String animationTarget;
	String animationStyle;
	String animationId;
	int animSequenceOffset;
	String animationExtra;
	int arcFxX;
	int arcFxY;
	boolean swappable;
	boolean completes;
	boolean insertable;
	boolean exStops;
	boolean transfers;
	int animSequenceCount;
	boolean targeted;
	boolean targetEmpty;
	boolean nonTarget;

	/**
	 * Takes only the position and the "nm" name; the remaining settings come from load, which is a
	 * separate call.
	 */
	public final Gear init(int x, int y, JsonObject data)
	{
		Gear.this.gridX = x;
		Gear.this.gridY = y;

		// A missing "nm" key leaves the name empty.
		Gear.this.name = data.getString("nm", "");

		return this;
	}

	public final int load(JsonObject config)
	{
		Gear.this.description = config.getString("des", "");
		Gear.this.description2 = config.getString("des2", "");
		Gear.this.buyText = config.getString("buy", "");
		// A missing "dnm" key shows the text "missing display name" rather than an empty string.
		Gear.this.displayName = config.getString("dnm", "missing display name");
		Gear.this.helpText = config.getString("hel", "");
		Gear.this.helpText2 = config.getString("hel2", "");
		// This is -1 when "lev" is absent, unlike the constructor's 0.
		Gear.this.level = config.getInt("lev", -1);

		Gear.this.sound = config.getString("snd", "");
		Gear.this.stopSound = config.getString("sndst", "");
		Gear.this.playOpSound = config.getBool("opsnd", false);
		Gear.this.musicTrack = config.getString("m3s", "");

		Gear.this.combatOnly = config.getBool("cbt", false);
		Gear.this.editable = config.getBool("edt", false);

		// Each "cos" entry pairs a colour name "col" with an amount "amt". Only colours whose slot
		// is 0 to 3 and amounts above zero are kept, and a later entry for the same slot
		// overwrites an earlier one. For example, an entry naming a slot-2 colour with amt 3 sets
		// colorAmounts[2] to 3.
		JsonArray colorCosts = config.getArray("cos");
		if (colorCosts != null)
		{
			for (int i = 0; i < colorCosts.size(); i++)
			{
				JsonObject entry = colorCosts.getObject(i);
				AttackConfig color = BoardRules.getColor(entry.getString("col", ""));
				if (color != null && color.slot >= 0 && color.slot < 4)
				{
					int amount = entry.getInt("amt", 0);
					if (amount > 0)
					{
						Gear.this.colorAmounts[color.slot] = amount;
					}
				}
			}
		}

		JsonArray opList = config.getArray("ops");
		if (opList != null)
		{
			for (int i = 0; i < opList.size(); i++)
			{
				// An unknown name is logged together with the gear name and then skipped, so
				// operations can end up shorter than the list.
				Action op = BoardRules.getOperation(opList.getString(i, ""));
				if (op == null)
				{
					StringUtils.logMessage("missing operation " + opList.getString(i, "") + " for gear " + Gear.this.name);
				}
				else
				{
					Gear.this.operations.add(op);
				}
			}
		}

		// pattern is built only when the cast gives a non-null object; otherwise it keeps its
		// constructor value of null.
		JsonObject limits = StringUtils.cast(JsonObject.class, config.get("kpt", (JsonNode) null));
		if (limits != null)
		{
			Gear.this.pattern = new ColorLimits().load(limits);
		}

		// Colour fields go through BoardRules.getColor, which is given an empty name when the key
		// is absent.
		Gear.this.color = BoardRules.getColor(config.getString("col", ""));
		Gear.this.targeted = config.getBool("tar", false);
		Gear.this.targetEmpty = config.getBool("tarem", false);
		Gear.this.noTargetColor = BoardRules.getColor(config.getString("ntc", ""));
		Gear.this.swappable = config.getBool("swp", false);
		Gear.this.hidden = config.getBool("hid", false);
		Gear.this.completes = config.getBool("com", false);
		Gear.this.nonTarget = config.getBool("non", false);
		Gear.this.multiple = config.getBool("mul", false);
		Gear.this.slot = config.getInt("slt", 0);
		Gear.this.insertable = config.getBool("ins", false);
		Gear.this.sequenced = config.getBool("seq", false);
		Gear.this.exStops = config.getBool("exs", false);
		Gear.this.transfers = config.getBool("tfs", false);
		Gear.this.wildcardColor = BoardRules.getColor(config.getString("wcs", ""));
		Gear.this.flying = config.getBool("fly", false);
		Gear.this.stepDelay = config.getFloat("stde", 0.0F);
		Gear.this.actionSound = config.getString("acsn", "");
		Gear.this.actionEffect = config.getString("acfx", "");
		Gear.this.actionEffect2 = config.getString("acfx2", "");
		Gear.this.actionEffectEnabled = config.getBool("acfxen", false);
		Gear.this.extraTime = config.getFloat("extm", 0.0F);
		Gear.this.exitFlyEffect = config.getString("exfly", "");
		Gear.this.exitBonus = config.getString("exbon", "");
		Gear.this.animationColor = config.getString("ancol", "");
		Gear.this.animationBonus = config.getString("anbon", "");
		Gear.this.animationTarget = config.getString("antg", "");
		Gear.this.animationStyle = config.getString("anst", "");
		Gear.this.animationId = config.getString("anid", "");
		Gear.this.animSequenceCount = config.getInt("asqc", 0);
		Gear.this.animSequenceOffset = config.getInt("asqo", 0);
		Gear.this.animationExtra = config.getString("anex", "");
		Gear.this.arcFxX = config.getInt("arfxx", 0);
		Gear.this.arcFxY = config.getInt("arfxy", 0);
		Gear.this.arcFx = config.getString("arfx", "");
		Gear.this.arcDelay = config.getFloat("arde", 0.0F);
		Gear.this.slideEffect = config.getString("slfx", "");
		Gear.this.exitSound = config.getString("exsn", "");
		Gear.this.exitSoundDelay = config.getFloat("exsd", 0.0F);
		// Defaults to 2.0 when "actm" is missing, whereas the constructor sets 0.
		Gear.this.actionTime = config.getFloat("actm", 2.0F);
		Gear.this.overAnimation = config.getString("ovan", "");
		Gear.this.enterAnimation = config.getString("enan", "");
		Gear.this.returnAnimation = config.getString("ret", "");
		Gear.this.repeat = config.getFloat("rep", 0.0F);
		Gear.this.recovery = config.getInt("rec", 0);
		Gear.this.resourceSound = config.getString("res", "");
		Gear.this.adOff = config.getBool("adof", false);
		Gear.this.adFull = config.getBool("adft", false);
		Gear.this.allowedInNormal = config.getBool("aln", true);
		Gear.this.allowedInSpecial = config.getBool("als", false);

		return 0;
	}

	/**
	 * Stops each non-empty sound name, passing 4 as the second argument for resourceSound and 0
	 * for the rest. It then deactivates every operation and stops the four suffixed resourceSound
	 * variants.
	 */
	public final int loadAssets()
	{
		if (Gear.this.sound.length() != 0)
		{
			SoundSettings.stopSound(Gear.this.sound, 0);
		}
		if (Gear.this.stopSound.length() != 0)
		{
			SoundSettings.stopSound(Gear.this.stopSound, 0);
		}
		if (Gear.this.musicTrack.length() != 0)
		{
			SoundSettings.stopSound(Gear.this.musicTrack, 0);
		}
		if (Gear.this.resourceSound.length() != 0)
		{
			SoundSettings.stopSound(Gear.this.resourceSound, 4);
		}
		if (Gear.this.actionSound.length() != 0)
		{
			SoundSettings.stopSound(Gear.this.actionSound, 0);
		}
		if (Gear.this.exitSound.length() != 0)
		{
			SoundSettings.stopSound(Gear.this.exitSound, 0);
		}
		for (OperationIterator it = Gear.this.operations.iterator(); it.hasNext(); )
		{
			Action op = it.next();
			op.deactivate();
		}
		// (char)(97 + i) runs from 'a' at i = 0 to 'd' at i = 3, so a resourceSound of "coin" also
		// stops "coin_a" through "coin_d".
		if (Gear.this.resourceSound.length() != 0 && Gear.this.resourceSound.length() != 0)
		{
			for (int i = 0; i < 4; i++)
			{
				SoundSettings.stopSound(Gear.this.resourceSound + "_" + ((char)(97 + i)), 0);
			}
		}
		return 0;
	}

	/**
	 * Uses the same sound names, arguments and order as loadAssets, but plays each one as a
	 * one-shot and activates each operation, so the two methods undo each other.
	 */
	public final int preloadAssets()
	{
		if (Gear.this.sound.length() != 0)
		{
			SoundSettings.playOneShot(Gear.this.sound, 0, false);
		}
		if (Gear.this.stopSound.length() != 0)
		{
			SoundSettings.playOneShot(Gear.this.stopSound, 0, false);
		}
		if (Gear.this.musicTrack.length() != 0)
		{
			SoundSettings.playOneShot(Gear.this.musicTrack, 0, false);
		}
		if (Gear.this.resourceSound.length() != 0)
		{
			SoundSettings.playOneShot(Gear.this.resourceSound, 4, false);
		}
		if (Gear.this.actionSound.length() != 0)
		{
			SoundSettings.playOneShot(Gear.this.actionSound, 0, false);
		}
		if (Gear.this.exitSound.length() != 0)
		{
			SoundSettings.playOneShot(Gear.this.exitSound, 0, false);
		}
		for (OperationIterator it = Gear.this.operations.iterator(); it.hasNext(); )
		{
			Action op = it.next();
			op.activate();
		}
		if (Gear.this.resourceSound.length() != 0 && Gear.this.resourceSound.length() != 0)
		{
			// Plays the "_a" to "_d" variants that loadAssets stops.
			for (int i = 0; i < 4; i++)
			{
				SoundSettings.playOneShot(Gear.this.resourceSound + "_" + ((char)(97 + i)), 0, false);
			}
		}
		return 0;
	}
}
