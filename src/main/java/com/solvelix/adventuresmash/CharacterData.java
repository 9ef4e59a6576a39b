/*
 * Holds one character's configuration loaded from a JSON object, including optional lists of
 * skeleton attachments and weighted fidgets. loadFromConfig fills every field, using defaults for
 * missing keys. getActiveSkill picks the skin from the number of stars spent. preload and release
 * start and stop the same set of configured sounds, and pickWeightedFidget chooses the next fidget
 * for BattleActor.
 */
package com.solvelix.adventuresmash;

class CharacterData {
    int id = 0;
    String character = "";
    String name = "";
    String description = "";
    String image = "";
    String spine = "";
    String skill = "";
    String groupSkill = "";
    String hitEffect = "";
    String stunEffect = "";
    String launchEffect = "";
    String shortName = "";
    int soundVolume = 0;
    String absorbEffect = "";
    float scale = 0.0f;
    float portraitScale = 0.0f;
    int width = 0;
    int height = 0;
    int offsetX = 0;
    int offsetY = 0;
    int portraitOffsetX = 0;
    int portraitOffsetY = 0;
    String soundBank1 = "";
    String soundBank2 = "";
    String handArt = "";
    int adSlot = 0;
    int adSlot2 = 0;
    int adVariant = 0;
    /**
     * BattleActor falls back to this for an empty animation name and starts its loop with it.
     */
    String idleAnim = "idle";
    String pointTarget = "";
    AttachmentList attachments = null;
    FidgetList fidgets = null;

    public final CharacterData loadFromConfig(int id, JsonObject config) {
        this.id = id;
        this.character = config.getString("cha", "");
        this.name = config.getString("nm", "");
        this.description = config.getString("des", "");
        this.image = config.getString("img", "");
        this.spine = config.getString("spi", "");
        this.skill = config.getString("ski", "");
        this.groupSkill = config.getString("gski", "");
        this.hitEffect = config.getString("hit", "bone_hit");
        this.stunEffect = config.getString("stn", "bone_stun");
        this.launchEffect = config.getString("lau", "");
        this.shortName = config.getString("snm", "");
        this.soundVolume = config.getInt("sv", 0);
        this.absorbEffect = config.getString("abs", "");
        this.scale = config.getFloat("sca", 1.0f);
        // Read after sca so that a missing psca copies the loaded scale rather than the field
        // default; pofx and pofy below follow ofx and ofy the same way.
        this.portraitScale = config.getFloat("psca", this.scale);
        this.width = config.getInt("wid", 500);
        this.height = config.getInt("hgt", 600);
        this.offsetX = config.getInt("ofx", 0);
        this.offsetY = config.getInt("ofy", 0);
        this.portraitOffsetX = config.getInt("pofx", this.offsetX);
        this.portraitOffsetY = config.getInt("pofy", this.offsetY);
        this.soundBank1 = config.getString("sb1", "");
        this.soundBank2 = config.getString("sb2", "");
        this.handArt = config.getString("han", "hand_pirate");
        this.adSlot = config.getInt("ads", 0);
        this.adSlot2 = config.getInt("ads2", 0);
        this.adVariant = config.getInt("adv", 0);
        this.idleAnim = config.getString("idl", "idle");
        this.pointTarget = config.getString("ptt", "");
        JsonArray list;
        // The lists are created only when their array is present; otherwise they keep their
        // previous value, which is null on a fresh object.
        if ((list = config.getArray("attachments")) != null) {
            this.attachments = (new AttachmentList()).init();
            int count = list.size();

            for (int idx = 0; idx < count; ++idx) {
                SpriteAttachment attachment = new SpriteAttachment();
                this.attachments.add(attachment.loadFromConfig(list.get(idx)));
            }
        }

        if ((list = config.getArray("fidgets")) != null) {
            this.fidgets = (new FidgetList()).init();
            int count = list.size();

            for (int idx = 0; idx < count; ++idx) {
                Fidget fidget = new Fidget();
                this.fidgets.add(fidget.loadFromConfig(list.get(idx)));
            }
        }

        return this;
    }

    public final String getActiveSkill() {
        int stars = GameState.getStarsSpent();
        String result;
        // The group skill wins only when it is set and the star count is neither 0 nor 1; for
        // example, 2 stars with gski set yields groupSkill.
        if (this.groupSkill.compareTo("") != 0 && stars != 0 && stars != 1) {
            result = this.groupSkill;
        } else {
            result = this.skill;
        }

        return result;
    }

    public final int preload() {
        if (this.absorbEffect.length() != 0) {
            SoundSettings.playOneShot(this.absorbEffect, 0, false);
        }

        if (this.soundBank1.length() != 0) {
            SoundSettings.playOneShot(this.soundBank1, 0, false);
        }

        if (this.soundBank2.length() != 0) {
            SoundSettings.playOneShot(this.soundBank2, 0, false);
        }

        // The mechanism sound is named after shortName, or after character when shortName is
        // empty, plus "_mechanism". release builds the same name, so the two must stay in step.
        if (this.adSlot != 0) {
            String prefix;
            if ((prefix = this.shortName).length() == 0) {
                prefix = this.character;
            }

            SoundSettings.playOneShot(prefix + "_mechanism", this.soundVolume, false);
        }

        return 0;
    }

    public final int release() {
        if (this.absorbEffect.length() != 0) {
            SoundSettings.stopSound(this.absorbEffect, 0);
        }

        if (this.soundBank1.length() != 0) {
            SoundSettings.stopSound(this.soundBank1, 0);
        }

        if (this.soundBank2.length() != 0) {
            SoundSettings.stopSound(this.soundBank2, 0);
        }

        if (this.adSlot != 0) {
            String prefix;
            if ((prefix = this.shortName).length() == 0) {
                prefix = this.character;
            }

            SoundSettings.stopSound(prefix + "_mechanism", this.soundVolume);
        }

        return 0;
    }

    // picks a fidget at random, weighted by each fidget's weight
    public final Fidget pickWeightedFidget() {
        if (this.fidgets != null && this.fidgets.size() > 0) {
            int total = 0;

            int weight;
            // The first pass sums the weights; weights 3 and 5 give a total of 8.
            for (FidgetIterator iterator = this.fidgets.iterator(); iterator.hasNext(); total += weight) {
                weight = iterator.next().weight;
            }

            int roll = (int) RandomUtil.randomInt(total);
            FidgetIterator iterator = this.fidgets.iterator();

            Fidget fidget;
            do {
                if (!iterator.hasNext()) {
                    // Null only when the roll exceeds the sum of all weights.
                    return null;
                }

                fidget = iterator.next();
            } while ((roll -= fidget.weight) > 0);

            return fidget;
        } else {
            return null;
        }
    }
}
