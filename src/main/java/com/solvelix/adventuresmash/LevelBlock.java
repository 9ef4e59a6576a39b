/*
 * Holds one block type's settings, read by load from a JSON object with short keys, plus a grid
 * position and name set by setPosition. The matches methods compare an incoming value with a
 * stored field, and a stored 2 matches any input. release and recycle walk the same graph of
 * linked blocks: wallBlock, chainBlock, and the blocks found by makeId, emitterId and growId.
 * release calls playOneShot for each non-empty sound and preloadAssets on linked Gears, while
 * recycle calls stopSound and loadAssets. The updating flag keeps either walk from re-entering a
 * block already on the current path, so a cycle of links still ends.
 */
package com.solvelix.adventuresmash;

class LevelBlock {
	int gridX = 0;
	int gridY = 0;
	
	String blockName = "";
	String imageName = "";
	boolean flipX = false;
	boolean flipY = false;
	int zIndex = 0;
	int imageCount = 0;
	boolean underlay = false;
	/**
	 * load sets this and points, token, scriptId, incDir and decDir to -1 when the key is absent,
	 * so such a block matches only an input of -1; a value of 2 matches every input.
	 */
	int swipeDir = 0;
	int points = 0;
	int token = 0;
	int scriptId = 0;
	int count = 0;
	
	int incDir = 0;
	int decDir = 0;
	/**
	 * An id from BoardRules.getBlockerId; release and recycle follow it only when it is above -1,
	 * and the same test applies to emitterId and growId.
	 */
	int makeId = 0;
	
	int moveX = 0;
	int moveY = 0;
	int moveWidth = 0;
	
	String wallColor = "";
	LevelBlock wallBlock = null;	
	Gear wallAction = null;
	
	float speed = 0.0f;
	boolean periodic = false;
	boolean shrinkable = false;
	LevelBlock chainBlock = null;
	
	// audio
	String soundCollect = "";
	String soundSpawn = "";
	String soundAttack = "";
	String soundDestroy = "";
	String soundMove = "";
	int soundMoveCount = 0;
	
	Gear abilityAction = null;
	boolean manualAbility = false;
	int offset = 0;
	int target = 0;
	
	boolean editable = false;
	boolean selectable = false;
	boolean stoppable = false;
	boolean planted = false;
	
	boolean boxed = false;
	String moveFlyText = "";
	String clearFlyText = "";
	
	boolean timed = false;
	
	String clearEffectName = "";
	Action effect = null;
	int emitterId = 0;
	int growId = 0;
	
	int fadeTextNum = 0;
	int textTimeNum = 0;
	
	float scale = 1.0f;
	boolean animated = false;
	boolean animatedAlt = false;
	String particleName = "";
	boolean particleOnly = false; // particle makes the art part invisible
	
	String clearFxName = "";
	
	int offsetX = 0;
	int offsetY = 0;
	
	boolean comboEnabled = false;
	boolean glow = false;
	boolean freezeTimed = false;
	
	boolean clearOnTouch = false;
	boolean clearOnBreak = false;
	boolean countsForGoal = false;
	int respawnDelay = 0;
	int respawnCount = 0;
	int frame = 0;
	
	// guards against recursion through linked blocks
	boolean updating = false;	
	
	/**
	 * Overwrites every field except gridX, gridY and blockName, so a reused block keeps nothing
	 * from an earlier load; a missing key takes the default given in its call. Always returns 0.
	 */
	public final int load(JsonObject jsObj) {
		imageName = jsObj.getString("img", "");
		flipX = jsObj.getBoolean("ifx", false);
		flipY = jsObj.getBoolean("ify", false);
		zIndex = jsObj.getInt("iz", 0);
		imageCount = jsObj.getInt("numi", 0);
		underlay = jsObj.getBoolean("und", false);
		swipeDir = jsObj.getInt("swp", -1);
		points = jsObj.getInt("pts", -1);
		token = jsObj.getInt("tok", -1);
		scriptId = jsObj.getInt("sid", -1);		
		count = jsObj.getInt("cnt", 0);
		
		incDir = jsObj.getInt("inc", -1);  
		decDir = jsObj.getInt("dec", -1);
		
		// Linked blocks are stored by name in the JSON and resolved here through BoardRules, as
		// ids for mak, emt and gro and as objects for wblk and chn.
		makeId = BoardRules.getBlockerId(jsObj.getString("mak", ""));
		
		moveX = jsObj.getInt("movx", 0);
		moveY = jsObj.getInt("movy", 0);
		moveWidth = jsObj.getInt("movw", 0);
		wallColor = jsObj.getString("wcol", "");
		wallBlock = BoardRules.getBlocker(jsObj.getString("wblk", ""));
		wallAction = BoardRules.getAbility(jsObj.getString("wact", ""));
		
		speed = jsObj.getFloat("spd", 0.0f);
		periodic = jsObj.getBoolean("per", false);
		shrinkable = jsObj.getBoolean("shc", false);
		chainBlock = BoardRules.getBlocker(jsObj.getString("chn", ""));
		
		// audio
		soundCollect = jsObj.getString("snc", "");
		soundSpawn = jsObj.getString("sns", "");
		soundAttack = jsObj.getString("sna", "");
		soundDestroy = jsObj.getString("snd", "");
		soundMove = jsObj.getString("snm", "");
		soundMoveCount = jsObj.getInt("snmc", 0);
		
		abilityAction = BoardRules.getAbility(jsObj.getString("ab", ""));
		manualAbility = jsObj.getBoolean("mab", false);
		offset = jsObj.getInt("off", 0);
		target = jsObj.getInt("tar", 0);
		
		editable = jsObj.getBoolean("edt", false);
		selectable = jsObj.getBoolean("slt", false);
		stoppable = jsObj.getBoolean("sto", false);
		planted = jsObj.getBoolean("pln", false);
		boxed = jsObj.getBoolean("box", false);
		moveFlyText = jsObj.getString("mfly", "");
		clearFlyText = jsObj.getString("cfly", "");
		
		timed = jsObj.getBoolean("ct", false);
		clearEffectName = jsObj.getString("cte", "");
		
		effect = Action.parseKey(jsObj, "eff");
		emitterId = BoardRules.getBlockerId(jsObj.getString("emt", ""));
		growId = BoardRules.getBlockerId(jsObj.getString("gro", ""));
		
		fadeTextNum = jsObj.getInt("ftn", 0);
		textTimeNum = jsObj.getInt("ttn", 0);
		
		scale = jsObj.getFloat("scl", 1.0f);
		animated = jsObj.getBoolean("ani", false);
		animatedAlt = jsObj.getBoolean("ani2", false);
		particleName = jsObj.getString("par", "");
		particleOnly = jsObj.getBoolean("par_only", false);
		clearFxName = jsObj.getString("clfx", "");
		
		offsetX = jsObj.getInt("ofx", 0);
		offsetY = jsObj.getInt("ofy", 0);
		
		comboEnabled = jsObj.getBoolean("cms", false);
		glow = jsObj.getBoolean("glow", false);
		freezeTimed = jsObj.getBoolean("fzt", false);
		
		clearOnTouch = jsObj.getBoolean("clt", false);
		clearOnBreak = jsObj.getBoolean("clb", false);
		countsForGoal = jsObj.getBoolean("cfg", false);
		respawnDelay = jsObj.getInt("rsd", 0);
		respawnCount = jsObj.getInt("rsc", 0);
		frame = jsObj.getInt("frm", 0);
		
		return 0;
	}
	
	/**
	 * Reads only the "blk" key from jsObj, and returns this so it can be chained after
	 * construction.
	 */
	public final LevelBlock setPosition(int inX, int inY, JsonObject jsObj) {
		gridX = inX;
		gridY = inY;
		blockName = jsObj.getString("blk", "");
		return this;
	}
	
	public final boolean matchesPoints(int inPoints) {
		// Example: points 2 matches inPoints 5 and every other value; points 3 matches only 3.
		return (points == inPoints || points == 2);
	}
	
	public final boolean matchesScript(int inPeriod, int inId) {
		boolean expOKay = (inId == scriptId) || (scriptId == 2);  // 2 matches any id
		// Periodic blocks also need inPeriod above 0. With scriptId 2, periodic true and inPeriod
		// 0 the id matches, but the result is false.
		return (expOKay && (!periodic || (inPeriod > 0)));
	}
	
	public final boolean matchesToken(int inToken) {
		return (token == inToken || token == 2);
	}
	
	public final boolean matchesIncDir(int inDir) {
		return (incDir == inDir) || (incDir == 2);
	}
	
	public final boolean matchesDecDir(int inDir) {
		return (decDir == inDir) || (decDir == 2);
	}
	
	public final boolean matchesSwipe(int inDir) {
		return (swipeDir == inDir) || (swipeDir == 2);
	}
	
	/**
	 * Sets updating before following links. With A chained to B and B chained back to A, A.release
	 * calls B.release, which calls A.release; that call returns at once because A.updating is
	 * already true. Always returns 0.
	 */
	public final int release() {
		if (!updating) {
			updating = true;
			
			if (soundCollect.length() != 0)
				SoundSettings.playOneShot(soundCollect, 0, false); 
			if (soundSpawn.length() != 0)
				SoundSettings.playOneShot(soundSpawn, 0, false); 
			if (soundAttack.length() != 0)
				SoundSettings.playOneShot(soundAttack, 0, false); 
			if (soundDestroy.length() != 0)
				SoundSettings.playOneShot(soundDestroy, 0, false); 
			if (soundMove.length() != 0)
				SoundSettings.playOneShot(soundMove, soundMoveCount, false); 
			
			if (wallBlock != null)
				wallBlock.release();
			
			if (wallAction != null)
				wallAction.preloadAssets();
			
			if (chainBlock != null)
				chainBlock.release();
			if (abilityAction != null)
				abilityAction.preloadAssets();			
			
			// An id of -1 or less means no link, so the lookup is skipped.
			if (makeId > -1) {
				LevelBlock blk = BoardRules.getBlockerById(makeId);
				blk.release();
			}
			if (emitterId > -1) {
				LevelBlock blk = BoardRules.getBlockerById(emitterId);
				blk.release();
			}
			if (growId > -1) {
				LevelBlock blk = BoardRules.getBlockerById(growId);
				blk.release();
			}
			
			// Cleared after all links are done, so a later release starts a new walk instead of
			// being ignored.
			updating = false;
		}
		
		return 0;
	}
	
	/**
	 * Follows the same links in the same order as release, with the same updating guard, but calls
	 * stopSound instead of playOneShot and loadAssets instead of preloadAssets.
	 */
	public final int recycle() {
		if (!updating) {
			updating = true;		
			
			if (soundCollect.length() != 0)
				SoundSettings.stopSound(soundCollect, 0); 
			if (soundSpawn.length() != 0)
				SoundSettings.stopSound(soundSpawn, 0); 
			if (soundAttack.length() != 0)
				SoundSettings.stopSound(soundAttack, 0); 
			if (soundDestroy.length() != 0)
				SoundSettings.stopSound(soundDestroy, 0); 
			if (soundMove.length() != 0)
				SoundSettings.stopSound(soundMove, soundMoveCount); 
			
			if (wallBlock != null)
				wallBlock.recycle();
			
			if (wallAction != null)
				wallAction.loadAssets();
			
			if (chainBlock != null)
				chainBlock.recycle();
			if (abilityAction != null)
				abilityAction.loadAssets();
			
			if (makeId > -1) {
				LevelBlock blk = BoardRules.getBlockerById(makeId);
				blk.recycle();
			}
			if (emitterId > -1) {
				LevelBlock blk = BoardRules.getBlockerById(emitterId);
				blk.recycle();
			}
			if (growId > -1) {
				LevelBlock blk = BoardRules.getBlockerById(growId);
				blk.recycle();
			}
			
			updating = false;
		}
		
		return 0;
	}
	
}
// end LevelBlock
