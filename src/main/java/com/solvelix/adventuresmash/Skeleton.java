/*
 * Holds a skeleton's slots, animations and skins, finds each of them by name, and poses the slots.
 * init copies every setup slot into a new Slot, so posing this skeleton leaves the source slots as
 * they are. setToSetupPose resets the local offsets, and updateWorldTransform then places every
 * slot relative to a root point.
 */
package com.solvelix.adventuresmash;

class Skeleton {
    Slot[] slots = new Slot[0];
    Animation[] animations = new Animation[0];
    EventData[] skins = new EventData[0];
    EventData skin = null;

    public final Skeleton init(Slot[] setup) {
        slots = new Slot[StringUtils.arrayLength(setup)];
        for (int i = 0; i < StringUtils.arrayLength(setup); i++) {
            slots[i] = new Slot().copyFrom(setup[i]);
        }
        setToSetupPose();
        return this;
    }

    public final Skeleton copyFrom(Skeleton data) {
        // The slots are copied, but the animations and skins arrays are shared with data by
        // reference.
        init(data.slots);
        animations = data.animations;
        skins = data.skins;
        return this;
    }

    public final Animation findAnimation(String name) {
        for (Animation animation : animations) {
            // The name must match exactly through compareTo, and the first match wins. Without a
            // match the result is null.
            if (animation.name.compareTo(name) == 0) {
                return animation;
            }
        }
        return null;
    }

    public final EventData findSkin(String name) {
        for (EventData data : skins) {
            if (data.name.compareTo(name) == 0) {
                return data;
            }
        }
        return null;
    }

    public final Slot findSlot(String name) {
        for (Slot slot : slots) {
            if (slot.name.compareTo(name) == 0) {
                return slot;
            }
        }
        return null;
    }

    public final int findSlotIndex(String name) {
        for (int i = 0; i < StringUtils.arrayLength(slots); i++) {
            if (slots[i].name.compareTo(name) == 0) {
                return i;
            }
        }
        // Returns -1 when no slot has that name, unlike the find methods, which return null.
        return -1;
    }

    /**
     * Timelines add their offsets onto x and y, so each frame starts again from the setup pose.
     */
    public final void setToSetupPose() {
        for (Slot slot : slots) {
            slot.x = slot.setupX;
            slot.y = slot.setupY;
        }
    }

    /**
     * World position is the root plus the slot's local offset. Rotation and scale are copied as
     * they are, not combined with the root.
     */
    public final void updateWorldTransform(float rootX, float rootY) {
        for (Slot slot : slots) {
            slot.worldX = rootX + slot.x;
            slot.worldY = rootY + slot.y;
            slot.worldRotation = slot.rotation;
            slot.worldScaleX = slot.scaleX;
            slot.worldScaleY = slot.scaleY;
        }
    }
}
