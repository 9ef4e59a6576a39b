package com.solvelix.adventuresmash;

/**
 * Load of one skeleton file, spine/<key>.json: its slots, skins and animations.
 */
class AssetRequest implements Runnable {
    String key = "";
    Skeleton skeletonData = null;
    volatile int state = 0;

    public final AssetRequest init(String key) {
        this.key = key;
        return this;
    }

    public final String getPath() {
        return "spine/" + key + ".json";
    }

    @Override
    public final void run() {
        try {
            String text = ResourceReader.read(getPath());
            skeletonData = text == null || text.length() == 0 ? null : readSkeleton(new JsonObject().parse(text));
        } catch (RuntimeException e) {
            skeletonData = null;
        }
        state = skeletonData == null ? 3 : 2;
    }

    public final void start() {
        state = 1;
        new Thread(this).start();
    }

    public final boolean isLoading() {
        return state == 1;
    }

    public final boolean isLoaded() {
        return state == 2;
    }

    public final boolean isFailed() {
        return state == 3;
    }

    public final boolean isDone() {
        return state >= 2;
    }

    public final Skeleton getSkeletonData() {
        return skeletonData;
    }

    /**
     * slots: [{name, x, y, rotation, scaleX, scaleY}], skins: {name: ...}, animations: {name:
     * {duration, slots: {slot: [{t, x, y}]}}} where each slot track moves the slot by x/y.
     */
    static Skeleton readSkeleton(JsonObject json) {
        JsonArray slotList = json.getArray("slots");
        Slot[] slots = new Slot[slotList.size()];
        for (int i = 0; i < slotList.size(); i++) {
            JsonObject item = slotList.getObject(i);
            Slot slot = new Slot();
            slot.name = item.getString("name", "");
            slot.setupX = item.getFloat("x", 0.0f);
            slot.setupY = item.getFloat("y", 0.0f);
            slot.rotation = item.getFloat("rotation", 0.0f);
            slot.scaleX = item.getFloat("scaleX", 1.0f);
            slot.scaleY = item.getFloat("scaleY", 1.0f);
            slots[i] = slot;
        }
        Skeleton data = new Skeleton().init(slots);
        JsonObject skinList = json.getObject("skins");
        data.skins = new EventData[0];
        LabelNodeQueue skins = skinList == null ? new LabelNodeQueue() : skinList.entries().iterator();
        while (skins.hasHead()) {
            data.skins = (EventData[])StringUtils.resizeArray(data.skins, StringUtils.arrayLength(data.skins) + 1, EventData.class);
            data.skins[StringUtils.arrayLength(data.skins) - 1] = new EventData().init(skins.pop().getLabel());
        }
        JsonObject animationList = json.getObject("animations");
        data.animations = new Animation[0];
        LabelNodeQueue animations = animationList == null ? new LabelNodeQueue() : animationList.entries().iterator();
        while (animations.hasHead()) {
            LabelNode entry = animations.pop();
            JsonObject item = (JsonObject)entry.getValue();
            JsonObject tracks = item.getObject("slots");
            TimedEffect[] timelines = new TimedEffect[0];
            for (int s = 0; s < StringUtils.arrayLength(slots); s++) {
                JsonArray frames = tracks == null ? null : tracks.getArray(slots[s].name);
                if (frames != null && frames.size() > 0) {
                    PathCurveEffect path = new PathCurveEffect().initPoints(frames.size());
                    path.targetIndex = s;
                    for (int f = 0; f < frames.size(); f++) {
                        JsonObject frame = frames.getObject(f);
                        path.setPoint(f, frame.getFloat("t", 0.0f), frame.getFloat("x", 0.0f), frame.getFloat("y", 0.0f));
                    }
                    timelines = (TimedEffect[])StringUtils.resizeArray(timelines, StringUtils.arrayLength(timelines) + 1, TimedEffect.class);
                    timelines[StringUtils.arrayLength(timelines) - 1] = path;
                }
            }
            data.animations = (Animation[])StringUtils.resizeArray(data.animations, StringUtils.arrayLength(data.animations) + 1, Animation.class);
            data.animations[StringUtils.arrayLength(data.animations) - 1] = new Animation().init(entry.getLabel(), timelines, item.getFloat("duration", 0.0f));
        }
        return data;
    }
}
