/*
 * Static controller for one prize wheel at a time: init binds a scene and its wheel, pointer and
 * flash widgets and loads the layout once, tick drives everything for that scene, and release
 * unbinds it. A fixed-step loop moves the wheel through states: 3 turns steadily, 4 brakes a spin
 * planned by computeSpin, 1 drifts back while clicking is set, and 2 eases velocity to zero and
 * then awards an item.
 */
package com.solvelix.adventuresmash;

class WheelSpinner {
    static int state;
    static Widget wheel;
    static Widget pointer;
    static Widget flash;
    static WheelScene scene;
    static WheelSegmentList segments;
    static WheelSlotList slots;
    static boolean hasWeights;
    static int sliceCount;
    /**
     * Whole degrees per slice from integer truncation, so 7 slices give 51 and leave 3 degrees
     * below 360.
     */
    static int sliceAngle;
    /**
     * Segments already claimed by slots; clampSpins reads it and addSpins advances it.
     */
    static int assignedSlices;
    static boolean running;
    static float velocity;
    static float accumulator;
    static int currentSlice;
    static int previousSlice;
    static float rotation;
    static float deceleration;
    /**
     * Degrees left in state 4 before clicks add extra braking.
     */
    static float remaining;
    static boolean clicking;
    static int selectedSlice;
    static float pointerAngle;
    static float pointerSwing;
    static float pointerKick;

    public static int getSpinCount() {
        return assignedSlices;
    }

    /**
     * Runs whole 0.0167-second steps from the accumulated time and carries the remainder; when not
     * running, the accumulator is cleared so stale time is not replayed once motion resumes.
     */
    public static int advance(float dt) {
        if ((running)) {
            accumulator += dt;
            // fixed-step update at about 60 steps per second
            while (accumulator >= 0.0167f) {
                accumulator += -0.0167f;
                // Overwritten every step, so updateClick only sees a slice change made during the
                // last step of a tick.
                previousSlice = currentSlice;
                int current = state;
                if ((current == 3)) {
                    rotation += 300.0f * 0.0167f;
                    rotation %= 360.0f;
                    wheel.setRotation(rotation);
                } else if ((current == 4)) {
                    // deceleration is negative, so velocity falls from 300; once remaining drops
                    // below zero, clicks remove another 25 degrees per second each second, and
                    // crossing zero hands over to state 1, which zeroes velocity.
                    velocity += deceleration * 0.0167f;
                    remaining -= velocity * 0.0167f;
                    if ((remaining < 0.0f) && (clicking)) {
                        velocity += -25.0f * 0.0167f;
                    }
                    if ((velocity < 0.0f)) {
                        setState(1);
                    }
                } else if ((current == 1)) {
                    // While clicking, the wheel gains backward speed; once free it moves to state
                    // 2.
                    if ((clicking)) {
                        velocity += -15.0f * 0.0167f;
                    } else {
                        setState(2);
                    }
                } else if ((current == 2)) {
                    // Velocity climbs back toward zero, and the first step that would pass it
                    // stops the wheel and awards the selected slot.
                    velocity += 15.0f * 0.0167f;
                    if ((velocity > 0.0f)) {
                        velocity = 0.0f;
                        running = false;
                        awardReward();
                    }
                }
                rotation += velocity * 0.0167f;
                if ((rotation < 0.0f)) {
                    rotation += 360.0f;
                }
                rotation %= 360.0f;
                wheel.setRotation(rotation);
                pointerAngle = rotation + 270.0f;
                if ((pointerAngle < 0.0f)) {
                    pointerAngle += 360.0f;
                }
                if ((pointerAngle >= 360.0f)) {
                    pointerAngle += -360.0f;
                }
                // Truncated slice angles leave a gap below 360: with 7 slices of 51 degrees, a
                // pointerAngle of 358 gives 7, which wraps to 0.
                currentSlice = (int) (pointerAngle / sliceAngle);
                if ((currentSlice >= sliceCount)) {
                    currentSlice += -sliceCount;
                }
                if ((!clicking)) {
                    selectedSlice = currentSlice;
                }
            }
        } else {
            accumulator = 0.0f;
        }
        return 0;
    }

    public static int tick(float delta, WheelScene map) {
        // advance runs first because updateClick compares the slice indices it sets.
        if ((state != 0) && (map == scene)) {
            advance(delta);
            updateClick(delta);
            updateReward(delta);
        }
        return 0;
    }

    /**
     * Only computes the allowance; addSpins commits it. Negative requests become 0, and with 10
     * slices, 8 assigned and 3 requested it returns 2.
     */
    public static int clampSpins(int slices) {
        if ((slices < 0)) {
            slices = 0;
        }
        if ((assignedSlices + slices > sliceCount)) {
            return sliceCount - assignedSlices;
        }
        return slices;
    }

    /**
     * Clears only the bindings and state; segments and slots stay loaded, so the next init skips
     * loadWheel.
     */
    public static int release(WheelScene context) {
        if ((context == scene)) {
            wheel = null;
            pointer = null;
            flash = null;
            scene = null;
            setState(0);
        }
        return 0;
    }

    /**
     * Fails while a wheel is already active, that is, while state is not 0.
     */
    public static boolean init(WheelScene scissor, Widget wheel, Widget pointer, Widget flash) {
        if ((state != 0)) {
            return false;
        }
        WheelSpinner.wheel = wheel;
        WheelSpinner.pointer = pointer;
        WheelSpinner.flash = flash;
        scene = scissor;
        if ((segments == null)) {
            loadWheel();
        }
        setState(3);
        return true;
    }

    /**
     * Builds sliceCount segments at multiples of sliceAngle, then loads each reward as a slot that
     * claims the next segments, matching comma-separated weights from the wheel config string to
     * slots by index.
     */
    public static int loadWheel() {
        segments = new WheelSegmentList().init();
        slots = new WheelSlotList().init();
        hasWeights = false;
        JsonObject realJson = new JsonObject().parse(MainGame.resolveText("data/wheel.json"));
        if ((realJson != null)) {
            sliceCount = realJson.getInt("slices", 10);
            sliceAngle = (int) (360.0f / sliceCount);
            for (int i = 0; i < sliceCount; i++) {
                segments.add(new WheelSegment().layout(i, sliceAngle));
            }
            String v = AnalyticsManager.getStringConfig("wheel", "");
            String[] weights = StringUtils.split(v, ",");
            JsonArray rewards = realJson.getArray("rewards");
            if (rewards != null) {
                int count = rewards.size();
                for (int i2 = 0; i2 < count; i2++) {
                    WheelSlot slot = new WheelSlot().load(rewards.getObject(i2), sliceAngle, i2, weights);
                    slots.add(slot);
                    if ((slot.weight > 0.0f)) {
                        hasWeights = true;
                    }
                }
            }
        }
        return 0;
    }

    public static int updateClick(float dt) {
        float with = getHeadOffset();
        // In state 2, only a slice change can count as contact.
        if ((state == 2)) {
            with = 0.0f;
        }
        boolean m = false;
        // A head offset or a slice change counts as contact; the click sound plays only when
        // contact begins, that is, when clicking was false.
        if ((with > 0.0f)) {
            pointerSwing = with;
            pointerKick = 60.0f * with;
            m = true;
        } else if ((currentSlice != previousSlice)) {
            pointerSwing = 1.0f;
            // Clearing clicking first makes the sound play on every slice change, even during
            // ongoing contact.
            clicking = false;
            selectedSlice = currentSlice;
            m = true;
        }
        if ((m)) {
            if ((!clicking)) {
                clicking = true;
                SoundSettings.playSound("wheel_click", 0, 0, false);
            }
        } else {
            clicking = false;
            // Decays at 4 per second, so a full swing of 1 returns to rest in 0.25 s; a swing of 1
            // tilts the pointer 60 degrees.
            if ((pointerSwing > 0.0f)) {
                pointerSwing += -4.0f * dt;
                if ((pointerSwing < with)) {
                    pointerSwing = with;
                }
            }
        }
        pointer.setRotation(pointerSwing * 60.0f);
        return 0;
    }

    public static int addSpins(int amt) {
        assignedSlices += amt;
        return 0;
    }

    /**
     * Only from the steady turning state 3: plans the stopping distance, then switches to braking
     * state 4.
     */
    public static int restartSpin(WheelScene context) {
        if ((state != 0) && (context == scene) && (isPlayerSpinning())) {
            setState(3);
            computeSpin();
            setState(4);
        }
        return 0;
    }

    /**
     * Turns the flash to the selected slot's centre angle; a segment no slot claimed leaves the
     * flash as it is.
     */
    public static int updateReward(float dt) {
        WheelSlot slot = getSelectedSlice();
        if ((slot != null)) {
            flash.setRotation(slot.angle);
        }
        return 0;
    }

    /**
     * Needs loaded segments and a valid selectedSlice; returns null for a segment no slot claimed.
     */
    public static WheelSlot getSelectedSlice() {
        return segments.get(selectedSlice).slot;
    }

    public static WheelSegment getSlice(int idx) {
        return ((segments != null) && (idx >= 0) && (idx < segments.size())) ? segments.get(idx) : null;
    }

    public static int awardReward() {
        WheelSlot slot = getSelectedSlice();
        if ((slot == null)) {
            return 0;
        }
        WheelItemRule item = slot.pickItem();
        if ((item != null)) {
            scene.showReward(item.kind, (int) RandomUtil.randomBetween(item.min, item.max + 1));
        }
        return 0;
    }

    /**
     * Acts only on a change: state 1 also zeroes velocity, states 1, 3 and 4 set running, and
     * states 0 and 2 leave running as it is; advance clears it when state 2 finishes.
     */
    public static int setState(int newState) {
        if ((newState != state)) {
            state = newState;
            int i = state;
            if (i == 1) {
                running = true;
                velocity = 0.0f;
            } else if (i != 2) {
                if (i == 3) {
                    running = true;
                } else if (i == 4) {
                    running = true;
                } else if (i == 1) {
                    running = true;
                }
            }
        }
        return 0;
    }

    /**
     * Position within the slice window shifted by 3.5 degrees: with 36-degree slices, pointerAngle
     * 40 gives 43.5 % 36 = 7.5 and so 7.5/11 ≈ 0.68, while anything at 11 or beyond gives 0.
     */
    public static float getHeadOffset() {
        float angle = (pointerAngle + 3.5f) % sliceAngle;
        if ((angle < 11.0f)) {
            return angle / 11.0f;
        }
        return 0.0f;
    }

    public static boolean isPlayerSpinning() {
        return state == 3;
    }

    /**
     * Same cumulative pick as WheelSlot.pickItem over segment weights, so unclaimed segments weigh
     * 1.0; returns the index as a float, or 0 if nothing is hit.
     */
    public static float findTargetSlice() {
        if ((sliceCount > 0)) {
            float totalWeight = 0.0f;
            for (int i = 0; i < sliceCount; i++) {
                totalWeight += segments.get(i).weight;
            }
            float v = RandomUtil.randomUpTo(totalWeight);
            float c = 0.0f;
            for (int i2 = 0; i2 < sliceCount; i2++) {
                c += segments.get(i2).weight;
                if ((c >= v)) {
                    return (float) i2;
                }
            }
            return 0.0f;
        }
        return 0.0f;
    }

    public static int computeSpin() {
        float target = findTargetSlice();
        // Fractional slice under the pointer; counts is one full turn plus the forward distance to
        // the target, e.g. with 10 slices and current 2.5, target 7 gives 14.5, target 1 gives
        // 18.5 and an equal target gives 10.
        float current = pointerAngle / sliceAngle;
        float counts = sliceCount;
        if ((current < target)) {
            counts += target - current;
        } else if ((current > target)) {
            counts += (target + (sliceCount - current));
        }
        float angle = counts * sliceAngle;
        // Clicks brake harder over the last 11 + off degrees of travel.
        remaining = angle - 11.0f;
        float off = 13.75f + RandomUtil.randomUpTo(sliceAngle);
        // Constant braking from 300 to 0 over time covers 150*time degrees, so time makes that
        // equal angle + off; e.g. 545.75 degrees gives about 3.64 s and a deceleration of about
        // -82.5, before any extra click braking.
        float time = (angle + off) / 150.0f;
        float accel = -(300.0f / time);
        deceleration = accel;
        velocity = 300.0f;
        return 0;
    }
}
