/*
 * Drives one battle character's skeleton animation from board and counter state. bindToScene must
 * run first: it wires the scene, board, character data and counters for the given index, finds the
 * skeleton, adds attachments, sets the skin and starts the idle loop. Each update then plays
 * random fidgets while the scene is in state 21, applies any deferred skin, and enters or leaves
 * the damage pose as the counter tier rises above zero or returns to it. One-shot actions go
 * through tryPlayAction, whose priority, kept in hitCount, holds back lower-priority requests
 * while the skeleton is busy.
 */
package com.solvelix.adventuresmash;

class BattleActor {
    /**
     * Priority of the last one-shot action played; canAct and tryPlayAction compare new requests
     * against it.
     */
    int hitCount = 0;
    SpineActor skeleton = null;
    boolean damaged = false;
    boolean active = true;
    String currentAnim = "";
    float animDuration = -1.0f;
    CharacterData data = null;
    BattleScreen scene = null;
    int index = 0;
    Board board = null;
    CharacterState charges = null;
    boolean hasFidgets = true;
    float fidgetTimer = 0.0f;
    int lastTurn = 0;
    Fidget currentFidget = null;
    String pendingSound = "";
    float damageTimer = 0.0f;

    public final int update(float delta) {
        if (this.skeleton != null) {
            if (this.scene.getState() == 21) {
                if (this.hasFidgets) {
                    // The countdown runs only while the board's step count still matches the turn
                    // it started on. Any new step, or a timer at or below zero, drops to the else
                    // branch.
                    if (this.fidgetTimer > 0.0f && this.lastTurn == this.board.getStepCount()) {
                        this.fidgetTimer -= delta;
                        if (this.fidgetTimer <= 0.0f) {
                            // Priority -2 makes the fidget give way to any running action.
                            // Clearing currentFidget makes the next frame pick a new one and
                            // restart the timer.
                            this.tryPlayAction(this.currentFidget.animName, -2, -1.0f, false);
                            this.currentFidget = null;
                        }
                    } else {
                        // a new turn restarts the countdown to the next fidget
                        this.lastTurn = this.board.getStepCount();
                        if (this.currentFidget == null) {
                            this.currentFidget = this.data.pickWeightedFidget();
                        }

                        if (this.currentFidget != null) {
                            this.fidgetTimer = RandomUtil.randomBetween(this.currentFidget.minTime, this.currentFidget.maxTime);
                        } else {
                            // With no fidget to pick, fidgets stay off for this actor from then
                            // on.
                            this.hasFidgets = false;
                        }
                    }
                }

                if (this.pendingSound.length() != 0 && this.skeleton.isReadyToPlay()) {
                    // The value that playSound deferred is applied once the skeleton reports
                    // ready.
                    this.skeleton.setSkin(this.pendingSound);
                    this.pendingSound = "";
                }
            }

            int damagedNow;
            if (this.charges.getTier() > 0) {
                damagedNow = 1;
            } else {
                damagedNow = 0;
            }

            if ((this.damaged ? 1 : 0) != damagedNow) {
                if (damagedNow != 0) {
                    // This call has to come before damaged is set, since tryPlayAction refuses
                    // every request, forced or not, while damaged is true.
                    this.tryPlayAction("damage", 100, -1.0f, true);
                    this.damaged = true;
                    if (this.animDuration > 0.0f) {
                        // The pose holds for the looping animation's duration, or for 0.5 seconds
                        // when none was given.
                        this.damageTimer = this.animDuration;
                    } else {
                        this.damageTimer = 0.5f;
                    }
                } else {
                    this.damaged = false;
                    this.damageTimer = 0.0f;
                    // An empty name makes playAnim fall back to the idle animation.
                    this.playAnim("", -1.0f);
                }
            } else if (this.damaged
                    && this.skeleton.isAnimating()
                    && !this.canAct(100)
                    && this.damageTimer > 0.0f) {
                // Counts down only while the skeleton is animating and canAct(100) is false; at
                // zero the skeleton's animation is resumed.
                this.damageTimer -= delta;
                if (this.damageTimer <= 0.0f) {
                    this.damageTimer = 0.0f;
                    this.skeleton.resumeAnimation();
                }
            }
        }

        return 0;
    }

    public final int playAnim(String anim, float duration) {
        if (anim.compareTo("") == 0) {
            anim = this.data.idleAnim;
        }

        // currentAnim and animDuration are stored even while inactive, so setEnabled can restart
        // the same loop later. A name the skeleton lacks changes nothing.
        if (this.skeleton != null && this.skeleton.findTrack(anim) != null) {
            this.currentAnim = anim;
            this.animDuration = duration;
            if (this.active) {
                if (this.skeleton.isReadyToPlay()) {
                    this.skeleton.playAnimation(this.currentAnim, true, this.animDuration, true);
                } else {
                    this.skeleton.setAnimation(this.currentAnim, true, this.animDuration, true);
                }
            }
        }

        return 0;
    }

    public final int playSound(String skin, boolean deferred) {
        if (this.skeleton != null) {
            if (deferred && !this.skeleton.isReadyToPlay()) {
                this.pendingSound = skin;
            } else {
                this.skeleton.setSkin(skin);
            }
        }

        return 0;
    }

    public final int setEnabled(boolean enabled) {
        if (this.active != enabled) {
            this.active = enabled;
            if (this.active) {
                // A skeleton must be bound before this is called; this method does not check for
                // null.
                if (!this.skeleton.isReadyToPlay()) {
                    this.skeleton.setAnimation(this.currentAnim, true, this.animDuration, false);
                }
            } else if (this.skeleton.isReadyToPlay()) {
                this.skeleton.resumeAnimation();
            } else {
                this.skeleton.clearTrack();
            }
        }

        return 0;
    }

    public final BattleActor bindToScene(BattleScreen screen, int index) {
        this.scene = screen;
        this.index = index;
        this.board = screen.getEngineHost().getScene();
        this.data = screen.getEngineHost().getCells()[index].getData().character;
        this.charges = screen.getEngineHost().getScene().getCounters()[index];
        this.currentAnim = this.data.idleAnim;
        // The skeleton lives in the child widget with id 475 plus the actor index, under spine id
        // 140. Without it, update does nothing for this actor.
        Widget holder = screen.getChildWidget(index + 475, false);
        if (holder != null) {
            this.skeleton = holder.findSpine(140, true);
        }

        if (this.skeleton != null) {
            String skin = this.data.getActiveSkill();
            if (this.data.attachments != null) {
                AttachmentIterator iterator = this.data.attachments.iterator();

                while (iterator.hasNext()) {
                    iterator.next().addTo(this.skeleton);
                }
            }

            // A skin ending in an underscore is treated as a prefix: for example "hero_" becomes
            // "hero_damage0".
            if (skin.endsWith("_")) {
                this.skeleton.setSkin(skin + "damage0");
            } else {
                this.skeleton.setSkin(skin);
            }
        }

        this.playAnim(this.data.idleAnim, -1.0f);
        return this;
    }

    public final boolean canAct(int priority) {
        boolean busy = false;
        // True when the last action's priority is at least this one and the skeleton is still busy
        // with it; update reads it as a busy flag.
        if (this.hitCount >= priority && this.skeleton.hasAnimation() && !this.skeleton.isReadyToPlay()) {
            busy = true;
        }

        return busy;
    }

    public final boolean tryPlayAction(String anim, int priority, float duration, boolean force) {
        boolean played = false;
        if (anim.compareTo("") != 0) {
            if (this.skeleton != null) {
                // Damage blocks everything. Otherwise an unforced call fails while the skeleton is
                // busy with an action of equal or higher priority; for example, while damage (100)
                // plays, a fidget at -2 is refused.
                if (this.damaged || !force && this.hitCount >= priority && this.skeleton.hasAnimation() && !this.skeleton.isReadyToPlay()) {
                    return played;
                }

                Animation track;
                if ((track = this.skeleton.findTrack(anim)) == null) {
                    return played;
                }

                this.hitCount = priority;
                this.skeleton.playTrack(track, false, duration, false);
                if (this.active) {
                    this.skeleton.setAnimation(this.currentAnim, true, this.animDuration, true);
                }
            }

            // Also reached when no skeleton is bound, so the call reports true even though nothing
            // played.
            played = true;
        }

        return played;
    }
}
