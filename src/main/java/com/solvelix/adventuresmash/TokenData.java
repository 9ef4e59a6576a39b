/*
 * Token type definitions, with lookups keyed by effect name or by swap partner. Named effects sit
 * in one map read through endEffect, getEffect and getMoveEffect. Swap effects sit in two lazily
 * built maps, one keyed by partner token index and one by partner type id, and findSwapEffect
 * tries the index map before the type map. The optional triangle path set is read by TokenNode to
 * scale its three part sprites, and startAction and endAction forward to the color entry.
 */
package com.solvelix.adventuresmash;

/**
 * Definition of one token type. init sets index and name; load fills everything else from short
 * JSON keys. load resolves other tokens and types by name, so links find only entries BoardRules
 * already holds.
 */
class TokenData {
    /**
     * Optional path set from "tri"; TokenNode reads the scale of points 0 to 2 for child slots 4
     * to 6, and with no triangle those slots are recycled.
     */
    BallPathSet triangle;
    /**
     * Created in the constructor and never reassigned, so lookups need no null check on the map
     * itself.
     */
    SortedStringMapC effects;
    /**
     * Built by load only when a swap entry names a known token and has a parsable effect; null
     * otherwise, which findSwapEffect checks.
     */
    ChainedSubtractorC swapByToken;
    /**
     * Built the same way for swap entries that name a type instead of a token.
     */
    ChainedSubtractorC swapByType;
    String imageName;
    String battleFx;
    String particleName;
    TokenData baseToken;
    /**
     * TokenAction skips its turn highlight for any token whose transformToken is set.
     */
    TokenData transformToken;
    TypedEntry typeDef;
    AttackConfig color;
    FlagSet kinematics;
    String tokenName;
    int index;
    float multiplier_1;
    /**
     * Defaults to 1 both here and when "pts" is absent.
     */
    int points;
    boolean locked;
    boolean repeatable;
    boolean sideways;
    boolean insertable;
    boolean makesMatch;
    boolean sticky;
    boolean matchable;
    int cooldown;

    public TokenData() {
        this.index = 0;
        this.tokenName = "";
        this.imageName = "";
        this.battleFx = "";
        this.particleName = "";
        this.typeDef = null;
        this.color = null;
        this.kinematics = null;
        this.baseToken = null;
        this.transformToken = null;
        this.makesMatch = false;
        this.insertable = false;
        this.locked = false;
        this.repeatable = false;
        this.sideways = false;
        // Constructor defaults for repeatable and matchable are false, while load defaults both to
        // true when the key is missing.
        this.points = 1;
        this.multiplier_1 = 1.0f;
        this.sticky = false;
        this.matchable = false;
        this.effects = new SortedStringMapC().reset();
        this.swapByToken = null;
        this.swapByType = null;
        this.triangle = null;
        this.cooldown = 0;
    }

    public final TokenData init(int _index, JsonObject _data) {
        this.index = _index;
        this.tokenName = _data.getString("tok", "");
        return this;
    }

    /**
     * Returns the "end" effect registered at load time.
     */
    public final Action endEffect() {
        // The key "end" is one of the names stored from the "eff" list in load.
        return this.effects.get("end");
    }

    /**
     * Returns the effect registered under the given name.
     */
    public final Action getEffect(String effectName) {
        return this.effects.get(effectName);
    }

    /**
     * Looks up the swap effect by the other token's index, then by its type id.
     * Effects of type 8 or 5 are skipped when the other token has no color.
     */
    public final Action findSwapEffect(TokenData swapTarget) {
        if (this.swapByToken != null) {
            Action _tokenMatch = this.swapByToken.get(swapTarget.index);
            // Example: a type-8 effect found for a partner whose color is null is dropped, and the
            // type-keyed map is tried next.
            if (_tokenMatch != null && ((_tokenMatch.effectType == 8 || _tokenMatch.effectType == 5) && swapTarget.color == null)) {
                _tokenMatch = null;
            }
            if (_tokenMatch != null) {
                return _tokenMatch;
            }
        }
        if (this.swapByType != null) {
            // Reads swapTarget.typeDef.typeId, so the partner must have a type whenever this map
            // exists.
            Action _typeMatch = this.swapByType.get(swapTarget.typeDef.typeId);
            if (_typeMatch != null && ((_typeMatch.effectType == 8 || _typeMatch.effectType == 5) && swapTarget.color == null)) {
                _typeMatch = null;
            }
            if (_typeMatch != null) {
                return _typeMatch;
            }
        }
        return null;
    }

    /**
     * Maps a single shape bit to an effect name: 1 "m3", 2 "m4h", 4 "m4v", 8 "mtl", 16 "m5". Any
     * other value, including combined bits such as 3, returns null.
     */
    public final Action getMoveEffect(int _shape) {
        if (_shape == 1) {
            return this.effects.get("m3");
        }
        if (_shape == 2) {
            return this.effects.get("m4h");
        }
        if (_shape == 4) {
            return this.effects.get("m4v");
        }
        if (_shape == 16) {
            return this.effects.get("m5");
        }
        if (_shape == 8) {
            return this.effects.get("mtl");
        }
        return null;
    }

    /**
     * Runs after init; any key missing from the JSON keeps the default given here.
     */
    public final int load(JsonObject _data) {
        this.imageName = _data.getString("img", "");
        this.battleFx = _data.getString("bfx", "");
        this.particleName = _data.getString("par", "");
        this.typeDef = BoardRules.getType(_data.getString("typ", ""));
        this.color = BoardRules.getColor(_data.getString("col", ""));
        this.kinematics = new FlagSet().load(StringUtils.cast(JsonArray.class, _data.get("kin", null)));
        this.baseToken = BoardRules.getToken(_data.getString("bas", ""));
        this.transformToken = BoardRules.getToken(_data.getString("xfm", ""));
        this.makesMatch = _data.getBoolean("mak", false);
        this.insertable = _data.getBoolean("ins", false);
        this.locked = _data.getBoolean("lck", false);
        // Missing "rep" and "mtc" default to true, unlike the constructor's false, so a loaded
        // token is repeatable and matchable unless the JSON says otherwise.
        this.repeatable = _data.getBoolean("rep", true);
        this.sideways = _data.getBoolean("sid", false);
        this.points = _data.getInt("pts", 1);
        this.multiplier_1 = _data.getFloat("mul", 1.0f);
        this.sticky = _data.getBoolean("stk", false);
        this.matchable = _data.getBoolean("mtc", true);
        // Each "eff" entry is stored under its "nm" name; entries with an empty or missing name
        // are skipped.
        JsonArray _effArr = _data.getArray("eff");
        if (_effArr != null) {
            int _effLen = _effArr.size();
            for (int _effIdx = 0; _effIdx < _effLen; ++_effIdx) {
                JsonObject _effItem = _effArr.getObject(_effIdx);
                String _effName = _effItem.getString("nm", "");
                if (_effName.length() == 0) continue;
                Action _eff = Action.parse(_effItem);
                this.effects.put(_effName, _eff);
            }
        }
        JsonArray _swapArr = _data.getArray("swp");
        if (_swapArr != null) {
            int _swapLen = _swapArr.size();
            for (int _swapIdx = 0; _swapIdx < _swapLen; ++_swapIdx) {
                JsonObject _swapItem = _swapArr.getObject(_swapIdx);
                // Each swap entry is first tried as a token name; only when that lookup yields
                // null is it read as a type name, so an entry naming both uses the token.
                TokenData _swapToken = BoardRules.getToken(_swapItem.getString("tok", ""));
                if (_swapToken != null) {
                    Action _swapEff = Action.parseKey(_swapItem, "eff");
                    // An entry whose "eff" does not parse is skipped before any map is created, so
                    // the map stays null if no entry is usable.
                    if (_swapEff == null) continue;
                    if (this.swapByToken == null) {
                        this.swapByToken = new ChainedSubtractorC().reset();
                    }
                    // Keyed by the partner's index, matching the lookup in findSwapEffect.
                    this.swapByToken.put(_swapToken.index, _swapEff);
                    continue;
                }
                TypedEntry _swapType = BoardRules.getType(_swapItem.getString("typ", ""));
                if (_swapType == null) continue;
                Action _swapEff = Action.parseKey(_swapItem, "eff");
                if (_swapEff == null) continue;
                if (this.swapByType == null) {
                    this.swapByType = new ChainedSubtractorC().reset();
                }
                this.swapByType.put(_swapType.typeId, _swapEff);
            }
        }
        JsonObject _triJson = _data.getObject("tri");
        if (_triJson != null) {
            this.triangle = new BallPathSet().parse(_triJson);
        }
        // Defaults to 0 when "cdn" is absent.
        this.cooldown = _data.getInt("cdn", 0);
        return 0;
    }

    /**
     * Calls playMessages on this token's color.
     */
    public final int startAction() {
        // Reads color, which load sets from "col", so this requires load to have run.
        this.color.playMessages();
        return 0;
    }

    /**
     * Calls queueMessages on this token's color.
     */
    public final int endAction() {
        this.color.queueMessages();
        return 0;
    }

}
