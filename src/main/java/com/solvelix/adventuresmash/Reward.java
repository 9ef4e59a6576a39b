package com.solvelix.adventuresmash;

/**
 * A level's reward for beating it: type 0 a weapon, 2 an ability and 4 a power (gear named in
 * the level file), 3 an amount of health.
 */
class Reward {
    int type = -1;
    Gear gear = null;
    int amount = 0;

    public final Reward load(JsonObject json) {
        this.type = json.getInt("typ", -1);
        this.amount = json.getInt("amt", 0);
        String name = json.getString("gr", "");
        if (this.type == 0) {
            this.gear = BoardRules.getWeapon(name);
        } else if (this.type == 2) {
            this.gear = BoardRules.getAbility(name);
        } else if (this.type == 4) {
            this.gear = BoardRules.getPower(name);
        }
        return this;
    }

    public final Reward copyFrom(Reward src) {
        this.type = src.type;
        this.gear = src.gear;
        this.amount = src.amount;
        return this;
    }

    public final void setGear(Gear gear) {
        this.gear = gear;
    }

    public final void save(JsonObject levrec) {
        JsonObject json = new JsonObject().init();
        json.putInt("typ", this.type);
        json.putInt("amt", this.amount);
        if (this.gear != null) {
            json.putString("gr", this.gear.name);
        }
        levrec.putObject("rew", json);
    }
}
