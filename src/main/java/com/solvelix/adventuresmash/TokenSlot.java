/*
 * Pairs a token with an integer weight and moves the pair to and from JSON. load looks the token
 * up by name and reads the weight. save writes both back as a new object appended to the list.
 * advance and discard forward to the token's startAction and endAction.
 */
package com.solvelix.adventuresmash;

/**
 * One entry of a level's token mix ("tok"): the token and its relative weight ("wgt").
 */
class TokenSlot {
    TokenData token = null;
    int percent = 0;

    public final TokenSlot self() {
        return this;
    }

    /**
     * Copies the token reference, so both slots then share one TokenData.
     */
    public final TokenSlot copyFrom(TokenSlot src) {
        token = src.token;
        percent = src.percent;
        return this;
    }

    public final TokenSlot load(JsonObject json) {
        // Missing keys fall back to an empty name and a weight of 0.
        token = BoardRules.getToken(json.getString("tok", ""));
        percent = json.getInt("wgt", 0);
        return this;
    }

    public final int save(JsonArray list) {
        JsonObject json = new JsonObject().init();
        // A slot with no token is saved under an empty name.
        json.putString("tok", token != null ? token.tokenName : "");
        json.putInt("wgt", percent);
        list.addObject(json);
        // The return value is always 0 and carries no status.
        return 0;
    }

    public final int advance() {
        // With no token, advance does nothing.
        if (token != null) {
            token.startAction();
        }
        return 0;
    }

    public final int discard() {
        // With no token, discard does nothing.
        if (token != null) {
            token.endAction();
        }
        return 0;
    }
}
