/*
 * Describes one item hung on a skeleton bone, read from JSON by loadFromConfig: an image, a
 * particle effect or a nested skeleton. addTo builds the matching node, sets its layer and
 * attaches it under attachmentName at boneName with the stored offset, scale, rotation and
 * visibility.
 */
package com.solvelix.adventuresmash;

class SpriteAttachment {
    String attachmentName = "";
    String boneName = "";
    String fileName = "";
    float posX = 0.0f;
    float posY = 0.0f;
    float scaleX = 0.0f;
    float scaleY = 0.0f;
    float rotation = 0.0f;
    boolean visible = false;
    int layer = 0;
    String animation = "";
    String skill = "";
    String groupSkill = "";
    /**
     * 1 image, 2 particles, 3 skeleton; with 0 or any other value addTo does nothing.
     */
    int type = 0;

    public final int addTo(SpineActor target) {
        if (target != null) {
            Widget node;
            if (this.type == 1) {
                node = Widget.create(target, 0, 0.0f, 0.0f, 0.0f, 0.0f, "art/" + this.fileName, 16777215, 0.0f, 0.0f, 1.0f, 1.0f, false);
            } else if (this.type == 2) {
                node = LevelScene.createAt(target, 0, 0.0f, 0.0f, "particles/" + this.fileName, 1.0f, 1.0f);
            } else {
                if (this.type != 3) {
                    return 0;
                }

                // The group skin is used only at exactly 2 stars, whereas
                // CharacterData.getActiveSkill uses it for any count except 0 and 1.
                if (this.groupSkill.length() != 0 && GameState.getStarsSpent() == 2) {
                    node = SpineActor.createNode(target, 0, 0.0f, 0.0f, 1.0f, 1.0f, this.fileName, this.fileName, this.animation, this.groupSkill, 16777215);
                } else {
                    node = SpineActor.createNode(target, 0, 0.0f, 0.0f, 1.0f, 1.0f, this.fileName, this.fileName, this.animation, this.skill, 16777215);
                }
            }

            node.setLayer(this.layer);
            target.attachNode(node, this.attachmentName, this.boneName, this.posX, this.posY, this.scaleX, this.scaleY, this.rotation, this.visible, false);
        }

        return 0;
    }

    public final SpriteAttachment loadFromConfig(JsonObject config) {
        this.attachmentName = config.getString("nm", "");
        this.boneName = config.getString("bn", "");
        this.fileName = config.getString("fil", "");
        // Position and rotation are read as integers and stored as floats.
        this.posX = config.getInt("x", 0);
        this.posY = config.getInt("y", 0);
        this.scaleX = config.getFloat("scale_x", 1.0f);
        this.scaleY = config.getFloat("scale_y", 1.0f);
        this.rotation = config.getInt("r", 0);
        this.visible = config.getBoolean("vis", true);
        this.layer = config.getInt("lz", 0);
        this.animation = config.getString("anim", "");
        this.skill = config.getString("ski", "");
        this.groupSkill = config.getString("gski", "");
        // A missing typ means particles. An unknown letter leaves type unchanged, which is 0 on a
        // new object.
        String typeName = config.getString("typ", "p");
        if (typeName.compareTo("p") == 0) {
            this.type = 2;
        } else if (typeName.compareTo("i") == 0) {
            this.type = 1;
        } else if (typeName.compareTo("s") == 0) {
            this.type = 3;
        }

        return this;
    }
}
