package com.solvelix.adventuresmash;

/**
 * One of a level's tokens ("tok"): the token and its relative weight when new pieces are drawn.
 */
class TokenSlot {
    TokenData token = null;
    int percent = 0;

    public final TokenSlot self() {
        return this;
    }

    public final TokenSlot copyFrom(TokenSlot src) {
        token = src.token;
        percent = src.percent;
        return this;
    }

    public final TokenSlot load(JsonObject json) {
        token = BoardRules.getToken(json.getString("tok", ""));
        percent = json.getInt("wgt", 0);
        return this;
    }

    public final int save(JsonArray target) {
        JsonObject entry = (new JsonObject()).init();
        if (token != null) {
            entry.put("tok", token.tokenName);
        }
        entry.put("wgt", percent);
        target.add(entry);
        return 0;
    }
    /**
     * At the level's reset and update the slot's token starts and ends its colour's messages.
     */
    public final int advance() {
        if (token != null) {
            token.startAction();
        }
        return 0;
    }

    public final int discard() {
        if (token != null) {
            token.endAction();
        }
        return 0;
    }
}
