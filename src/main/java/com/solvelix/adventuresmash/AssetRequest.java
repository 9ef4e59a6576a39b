/*
 * Loads one skeleton JSON file and the sound names in its animations' events, and tracks progress
 * in state: 0 new, 1 loading on a background thread, 2 loaded, 3 failed. run reads and parses the
 * file and builds the Skeleton through readSkeleton; only on success does it fill the sound maps
 * through readSounds, and any RuntimeException counts as failure. Callers poll isLoaded, isFailed
 * or isDone before getSkeletonData. The two apply overloads use soundsOf to preload or unload the
 * sounds of a set of animation names.
 */
package com.solvelix.adventuresmash;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Load of one skeleton file, spine/<key>.json: its slots, skins and animations.
 */
class AssetRequest implements Runnable {
    String key = "";
    Skeleton skeletonData = null;
    /**
     * Volatile, and run writes skeletonData and the sound maps before it, so a thread that reads 2
     * or 3 here also sees those results.
     */
    volatile int state = 0;
    /**
     * Maps an animation name to the names from its "sound" events; only readSounds fills it.
     */
    HashMap<String, ArrayList<String>> sounds = new HashMap<>();
    /**
     * Maps an animation name to "charSound" names, which soundsOf puts after the caller's prefix.
     */
    HashMap<String, ArrayList<String>> charSounds = new HashMap<>();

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
            // Null or empty text leaves no skeleton, so the load ends in state 3.
            JsonObject json = text == null || text.length() == 0 ? null : new JsonObject().parse(text);
            skeletonData = json == null ? null : readSkeleton(json, "spine/" + key + "/");
            if (skeletonData != null) {
                readSounds(json);
            }
        } catch (RuntimeException e) {
            // Parse errors and failed casts here or in the readers also leave no skeleton;
            // AssetLoader then replaces a failed request with a new one.
            skeletonData = null;
        }
        // Written last so that the volatile write publishes everything set above; when run is
        // called directly, state goes from 0 to 2 or 3 without passing 1.
        state = skeletonData == null ? 3 : 2;
    }

    public final void start() {
        // Set before the thread starts, so isLoading is already true when start returns.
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
        // True for both loaded and failed.
        return state >= 2;
    }

    public final Skeleton getSkeletonData() {
        return skeletonData;
    }

    /**
     * slots: [{name, x, y, rotation, scaleX, scaleY}], skins: {name: {slot: {attachment: {name,
     * x, y, width, height}}}} whose pictures are imageDir + name + ".png", animations: {name:
     * {duration, slots: {slot: [{t, x, y}]}}} where each slot track moves the slot by x/y.
     */
    static Skeleton readSkeleton(JsonObject json, String imageDir) {
        JsonArray slotList = json.getArray("slots");
        // A slot's position in the file is its index, and skin regions and animation tracks refer
        // to slots by that index.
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
        // A missing skins object gives an empty queue, so the skeleton has no skins.
        LabelNodeQueue skins = skinList == null ? new LabelNodeQueue() : skinList.entries().iterator();
        while (skins.hasHead()) {
            // The array grows by one and is copied for each skin.
            data.skins = (EventData[])StringUtils.resizeArray(data.skins, StringUtils.arrayLength(data.skins) + 1, EventData.class);
            LabelNode skinEntry = skins.pop();
            EventData skin = new EventData().init(skinEntry.getLabel());
            data.skins[StringUtils.arrayLength(data.skins) - 1] = skin;
            LabelNodeQueue skinSlots = ((JsonObject)skinEntry.getValue()).entries().iterator();
            while (skinSlots.hasHead()) {
                LabelNode slotEntry = skinSlots.pop();
                LabelNodeQueue attachments = ((JsonObject)slotEntry.getValue()).entries().iterator();
                // Entries that name an unknown slot get index -1 and are skipped.
                int slotIndex = data.findSlotIndex(slotEntry.getLabel());
                // Only the first attachment of each slot is kept; the others are ignored.
                if (slotIndex >= 0 && attachments.hasHead()) {
                    LabelNode attachment = attachments.pop();
                    JsonObject region = (JsonObject)attachment.getValue();
                    // The picture name falls back to the attachment's key; with key "hero" and a
                    // region named "head", the path is spine/hero/head.png.
                    skin.addRegion(slotIndex, imageDir + region.getString("name", attachment.getLabel()) + ".png", region.getFloat("x", 0.0f), region.getFloat("y", 0.0f), region.getFloat("width", 0.0f), region.getFloat("height", 0.0f));
                }
            }
        }
        JsonObject animationList = json.getObject("animations");
        data.animations = new Animation[0];
        LabelNodeQueue animations = animationList == null ? new LabelNodeQueue() : animationList.entries().iterator();
        while (animations.hasHead()) {
            LabelNode entry = animations.pop();
            JsonObject item = (JsonObject)entry.getValue();
            JsonObject tracks = item.getObject("slots");
            TimedEffect[] timelines = new TimedEffect[0];
            // Tracks are built in slot order, not JSON order, one for each slot that has frames;
            // tracks that name no known slot are ignored.
            for (int s = 0; s < StringUtils.arrayLength(slots); s++) {
                JsonArray frames = tracks == null ? null : tracks.getArray(slots[s].name);
                if (frames != null && frames.size() > 0) {
                    PathCurveEffect path = new PathCurveEffect().initPoints(frames.size());
                    path.targetIndex = s;
                    for (int f = 0; f < frames.size(); f++) {
                        JsonObject frame = frames.getObject(f);
                        // Frame f gets time t and offsets x and y, each 0 when absent.
                        path.setPoint(f, frame.getFloat("t", 0.0f), frame.getFloat("x", 0.0f), frame.getFloat("y", 0.0f));
                    }
                    timelines = (TimedEffect[])StringUtils.resizeArray(timelines, StringUtils.arrayLength(timelines) + 1, TimedEffect.class);
                    timelines[StringUtils.arrayLength(timelines) - 1] = path;
                }
            }
            data.animations = (Animation[])StringUtils.resizeArray(data.animations, StringUtils.arrayLength(data.animations) + 1, Animation.class);
            // A missing duration is 0, which AnimationState.trackTime turns into time 0, and a
            // non-looping play of such an animation completes on its first update.
            data.animations[StringUtils.arrayLength(data.animations) - 1] = new Animation().init(entry.getLabel(), timelines, item.getFloat("duration", 0.0f));
        }
        return data;
    }

    /**
     * animations: {name: {events: [{name, string}]}}: a "sound" event plays the sound its string
     * names, a "charSound" event the actor's prefix plus it.
     */
    final void readSounds(JsonObject json) {
        JsonObject animationList = json.getObject("animations");
        LabelNodeQueue animations = animationList == null ? new LabelNodeQueue() : animationList.entries().iterator();
        while (animations.hasHead()) {
            LabelNode entry = animations.pop();
            // If an entry is not an object the cast throws, run catches it, and the whole load
            // fails.
            JsonArray events = ((JsonObject)entry.getValue()).getArray("events");
            ArrayList<String> plain = new ArrayList<>();
            ArrayList<String> own = new ArrayList<>();
            for (int i = 0; events != null && i < events.size(); i++) {
                JsonObject event = events.getObject(i);
                String type = event.getString("name", "");
                String sound = event.getString("string", "");
                if (sound.length() == 0) {
                    continue;
                }
                // Matching is by prefix, so a name such as charSoundHit counts too; event types
                // with neither prefix are ignored.
                if (type.startsWith("charSound")) {
                    own.add(sound);
                } else if (type.startsWith("sound")) {
                    plain.add(sound);
                }
            }
            // Every animation gets an entry in both maps, even if empty, so soundsOf can iterate
            // charSounds.get for any key of sounds without a null check.
            sounds.put(entry.getLabel(), plain);
            charSounds.put(entry.getLabel(), own);
        }
    }

    /**
     * The sounds the events of the listed animations play, all animations' when the list is null.
     */
    final ArrayList<String> soundsOf(SortedStringMapB animations, String prefix) {
        ArrayList<String> names = new ArrayList<>();
        // Follows HashMap order rather than file order and keeps duplicates; before a successful
        // run the maps are empty and the result is empty.
        for (String animation : sounds.keySet()) {
            if (animations == null || animations.contains(animation)) {
                names.addAll(sounds.get(animation));
                for (String sound : charSounds.get(animation)) {
                    // For example, prefix "knight_" and sound "hit" give "knight_hit".
                    names.add(prefix + sound);
                }
            }
        }
        return names;
    }

    /**
     * Loads the sounds of the listed animations ahead of playing them; preload as
     * SoundManager.preloadSound.
     */
    public final int apply(SortedStringMapB animations, String prefix, boolean preload) {
        for (String sound : soundsOf(animations, prefix)) {
            // A name that appears under several animations is preloaded once for each time it
            // appears.
            SoundManager.preloadSound(sound, 0, preload);
        }
        return 0;
    }

    /**
     * Stops and drops the sounds of the listed animations.
     */
    public final int apply(SortedStringMapB animations, String prefix) {
        for (String sound : soundsOf(animations, prefix)) {
            // As in the preload overload, a name listed twice is unloaded twice.
            SoundManager.unloadSound(sound, 0);
        }
        return 0;
    }
}
