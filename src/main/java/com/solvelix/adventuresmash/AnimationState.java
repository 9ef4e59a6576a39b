package com.solvelix.adventuresmash;

/**
 * Plays the animations of one skeleton: a current track mixed out of the previous one, and a
 * queue of animations that start when the current one completes.
 */
class AnimationState {
    Skeleton skeleton = null;
    AnimationListener listener = null;
    EventBuffer events = new EventBuffer();
    Animation current = null;
    boolean loop = false;
    float time = 0.0f;
    Animation previous = null;
    boolean previousLoop = false;
    float previousTime = 0.0f;
    float mixTime = 0.0f;
    float mixDuration = 0.0f;
    boolean complete = false;
    boolean frozen = false;
    Animation[] queue = new Animation[0];
    boolean[] queueLoop = new boolean[0];
    float[] queueMix = new float[0];
    float alpha = 1.0f;
    int red = 255;
    int green = 255;
    int blue = 255;

    public final AnimationState init(Skeleton data) {
        skeleton = new Skeleton().copyFrom(data);
        return this;
    }

    public final void setListener(AnimationListener listener) {
        this.listener = listener;
    }

    public final Animation findAnimation(String name) {
        return skeleton.findAnimation(name);
    }

    public final EventData findSkin(String name) {
        return skeleton.findSkin(name);
    }

    public final void setSkin(EventData skin) {
        skeleton.skin = skin;
    }

    public final Slot findSlot(String name) {
        return skeleton.findSlot(name);
    }

    public final Animation getCurrent() {
        return current;
    }

    public final String getAnimationName() {
        return current == null ? "" : current.name;
    }

    public final String getTrackName() {
        return getAnimationName();
    }

    public final boolean isActive() {
        return current != null;
    }

    public final boolean isComplete() {
        return complete;
    }

    public final boolean isAnimating() {
        return current != null && !frozen && !complete;
    }

    public final boolean isReady() {
        return skeleton != null;
    }

    public final void freeze() {
        frozen = true;
    }

    public final void unfreeze() {
        frozen = false;
    }

    public final void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public final void setColor(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    /**
     * Starts the animation now; for mix seconds the previous one still shows, fading out.
     */
    public final void play(Animation animation, boolean loop, float mix) {
        previous = current;
        previousLoop = this.loop;
        previousTime = time;
        mixTime = 0.0f;
        mixDuration = current == null ? 0.0f : mix;
        current = animation;
        this.loop = loop;
        time = 0.0f;
        complete = false;
        if (listener != null) {
            listener.onStart(animation.name);
        }
    }

    /**
     * Queues the animation behind the current one; it starts when the current one completes.
     */
    public final void enqueue(Animation animation, boolean loop, float mix) {
        int n = StringUtils.arrayLength(queue);
        queue = (Animation[])StringUtils.resizeArray(queue, n + 1, Animation.class);
        queueLoop = java.util.Arrays.copyOf(queueLoop, n + 1);
        queueMix = java.util.Arrays.copyOf(queueMix, n + 1);
        queue[n] = animation;
        queueLoop[n] = loop;
        queueMix[n] = mix;
    }

    public final void clearTracks() {
        current = null;
        previous = null;
        complete = false;
        queue = new Animation[0];
        queueLoop = new boolean[0];
        queueMix = new float[0];
        skeleton.setToSetupPose();
        skeleton.updateWorldTransform(0.0f, 0.0f);
    }

    public final void dispose() {
        clearTracks();
        listener = null;
    }

    /**
     * Advances the current track by dt seconds and poses the skeleton. A looping track wraps; a
     * track that runs out completes, tells the listener and hands over to the next queued one.
     */
    public final void update(float dt) {
        if (current == null || frozen) {
            return;
        }
        float lastTime = time;
        time += dt;
        skeleton.setToSetupPose();
        if (previous != null && mixTime < mixDuration) {
            float prevLast = previousTime;
            previousTime += dt;
            mixTime += dt;
            previous.applyToSkeleton(skeleton, trackTime(previous, prevLast, previousLoop), trackTime(previous, previousTime, previousLoop), previousLoop, events);
            current.applyScaled(skeleton, trackTime(current, lastTime, loop), trackTime(current, time, loop), loop, events, MathUtil.min(1.0f, mixTime / mixDuration), false);
        } else {
            previous = null;
            current.applyToSkeleton(skeleton, trackTime(current, lastTime, loop), trackTime(current, time, loop), loop, events);
        }
        skeleton.updateWorldTransform(0.0f, 0.0f);
        if (!loop && !complete && time >= current.duration) {
            complete = true;
            if (listener != null) {
                listener.onEnd(this, current.name);
            }
            if (StringUtils.arrayLength(queue) > 0) {
                Animation next = queue[0];
                boolean nextLoop = queueLoop[0];
                float nextMix = queueMix[0];
                int n = StringUtils.arrayLength(queue) - 1;
                queue = java.util.Arrays.copyOfRange(queue, 1, n + 1);
                queueLoop = java.util.Arrays.copyOfRange(queueLoop, 1, n + 1);
                queueMix = java.util.Arrays.copyOfRange(queueMix, 1, n + 1);
                play(next, nextLoop, nextMix);
            }
        }
    }

    /**
     * The skin set on the skeleton, else its "default" skin.
     */
    final EventData currentSkin() {
        return skeleton.skin != null ? skeleton.skin : skeleton.findSkin("default");
    }

    /**
     * Region i of the skin on screen, y down from the skeleton's origin: left, top, width,
     * height.
     */
    final float[] regionBox(EventData skin, int i) {
        Slot slot = skeleton.slots[skin.slots[i]];
        float w = skin.boxes[i * 4 + 2] * slot.worldScaleX;
        float h = skin.boxes[i * 4 + 3] * slot.worldScaleY;
        return new float[] {slot.worldX + skin.boxes[i * 4] - w / 2.0f, -(slot.worldY + skin.boxes[i * 4 + 1]) - h / 2.0f, w, h};
    }

    /**
     * Draws the skin's pictures at their slots in this state's colour and alpha.
     */
    public final void render() {
        EventData skin = currentSkin();
        if (skin == null) {
            return;
        }
        GlMatrix.setColor(red, green, blue);
        GlMatrix.setAlpha(alpha);
        for (int i = 0; i < skin.slots.length; i++) {
            Texture image = TextureLoader.load(skin.images[i]);
            if (image.isLoaded() && image.getWidth() > 0 && image.getHeight() > 0) {
                float[] box = regionBox(skin, i);
                image.draw(box[0], box[1], 0, 0, image.getWidth(), image.getHeight(), 0.0f, box[2] / image.getWidth(), box[3] / image.getHeight());
            }
        }
    }

    /**
     * Whether (x, y), in the skeleton's own space with y down, falls within pad of a picture of
     * the skin.
     */
    public final boolean hitTest(float x, float y, int pad) {
        EventData skin = currentSkin();
        if (skin == null) {
            return false;
        }
        for (int i = 0; i < skin.slots.length; i++) {
            float[] box = regionBox(skin, i);
            if (x >= box[0] - pad && x <= box[0] + box[2] + pad && y >= box[1] - pad && y <= box[1] + box[3] + pad) {
                return true;
            }
        }
        return false;
    }

    static float trackTime(Animation animation, float time, boolean loop) {
        if (animation.duration <= 0.0f) {
            return 0.0f;
        }
        return loop ? time % animation.duration : MathUtil.min(time, animation.duration);
    }
}
