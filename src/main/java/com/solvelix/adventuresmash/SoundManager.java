/*
 * Static sound system. It keeps a name-keyed cache of SoundEntry objects, 16 sample channels and a
 * music track played through NetworkState. Named plays resolve or create an entry in getSound,
 * then playEntry either starts it on a channel chosen round-robin or queues it until its sample
 * loads. update must be called every tick: it starts the pending track, loads one waiting entry
 * every third call, fires delayed plays, stops entries scheduled for unloading and trims the LRU
 * source list. beginBatch and endBatch nest a suspend counter that blocks new plays.
 */
package com.solvelix.adventuresmash;

class SoundManager {
    /**
     * Last channel handed out. The next search starts one channel after it.
     */
    static int lastChannel;
    /**
     * Scratch values filled by canUseChannel during one findFreeChannel search.
     */
    static int bestChannel;
    static int bestChannelLoad;
    /**
     * Position at which the next loading entry is inserted into waitQueue, and the count of such
     * insertions still waiting.
     */
    static int pendingCount;
    static String currentTrack = "";
    static String soundExtension = "";
    static String extension = "";
    static SortedStringStackD loader;
    static ResettableStringComparator cache;
    /**
     * Delayed plays. The ArtSpec opacity field is used as a countdown, and spent specs are moved
     * to freeQueue for reuse.
     */
    static ArtSpecList playQueue;
    static ArtSpecList freeQueue;
    static SoundEntryList waitQueue;
    static SoundEntryList pendingLoops;
    static ItemTicket[] channels;
    /**
     * Entries ordered by use. update evicts from the front while it holds more than maxInstances.
     */
    static LruList sourceCache;
    static boolean logUnloaded;
    static String pendingPath = "";
    static boolean pendingLoop;
    static boolean paused;
    /**
     * Nesting depth of beginBatch and endBatch. Any value above 0 blocks playEntry, playNamed and
     * playTrack.
     */
    static int suspendDepth;
    static String prefix = "";
    static float volume;
    static int cleanupTimer;
    static int extraCount;
    static boolean disabled;
    static boolean preload;
    static String basePath = "";
    static boolean preloadAll;
    static boolean logNonPreloaded;
    static float masterVolume;
    static int maxInstances;

    public static int init() {
        soundExtension = MiscUtils.soundExtension();
        extension = MiscUtils.musicExtension();
        loader = new SortedStringStackD().reset();
        cache = new ResettableStringComparator().reset();
        sourceCache = new LruList();
        playQueue = new ArtSpecList().init();
        freeQueue = new ArtSpecList().init();
        waitQueue = new SoundEntryList().init();
        pendingLoops = new SoundEntryList().init();
        // Channel slots 0 to 15 match the 16 channels that AudioDevice is addressed with
        // throughout this class.
        for (int i = 0; i < 16; i++) {
            channels[i] = new ItemTicket().getSelf();
        }
        return 0;
    }

    public static int addSource(LruLink src) {
        // Takes the link out of the LRU list. It pairs with removeSource, which appends it.
        sourceCache.remove(src);
        return 0;
    }

    public static int addLoop(SoundEntry e) {
        if (e != null) {
            pendingLoops.add(e);
        }
        return 0;
    }

    public static int stopAllSounds() {
        if (cache != null) {
            YcQueue vec = cache.values();
            while (vec.hasHead()) {
                SoundEntry e = vec.pop().getValue();
                e.stop();
            }
        }
        return 0;
    }

    public static boolean isBusy() {
        return NetworkState.getState() == 1;
    }

    public static int playTrack(String name, boolean loop) {
        pendingPath = "";
        pendingLoop = false;
        // The pending request is dropped even when playback is blocked by pause or suspension.
        if (!paused && suspendDepth == 0) {
            int repeat = loop ? 1 : 0;
            // The file name is prefix, then the name, then the music extension. The repeat flag is
            // 1 for looping.
            NetworkState.play(prefix + name + extension, repeat);
            NetworkState.setVolume(volume);
        }
        return 0;
    }

    public static int clearPending() {
        return 0;
    }

    public static int addWaitingSound(SoundEntry e) {
        if (e != null) {
            waitQueue.add(e);
        }
        return 0;
    }

    public static String indexedName(String name, int arg, boolean useIndexAsIs) {
        // A positive arg adds a two-digit suffix. Without useIndexAsIs, a random value from
        // RandomUtil.range(1, arg+1), truncated to int, replaces arg. For example, "hit" with 3
        // kept as is gives "hit_03", and with 12 gives "hit_12".
        if (arg > 0) {
            if (!useIndexAsIs) {
                arg = (int) RandomUtil.range(1.0f, arg + 1);
            }
            if (arg > 9) {
                name = name + "_" + String.valueOf(arg);
            } else {
                name = name + "_0" + String.valueOf(arg);
            }
        }
        return name;
    }

    public static SoundEntry getSound(String name, int index, boolean useIndexAsIs, boolean preloaded, NullListener dummy) {
        SoundEntry e;
        // The empty name maps to one shared entry with no sample, which stays in state 3, so
        // playing it does nothing.
        if (name.compareTo("") == 0) {
            e = cache.get(name);
            if (e == null) {
                e = new SoundEntry().init(null, "", "");
                cache.put(name, e);
            }
        } else {
            String iname = indexedName(name, index, useIndexAsIs);
            e = cache.get(iname);
            if (e == null) {
                String path = "";
                if ("".length() == 0) {
                    // The condition always holds, so the path is basePath + iname + soundExtension.
                    path = basePath + iname + soundExtension;
                }
                // Preloaded entries start a deferred load through setPaths. With logNonPreloaded,
                // a sampleless entry is cached and logged. Otherwise the sample is loaded at once.
                if (preloaded) {
                    e = new SoundEntry().setPaths(iname, path);
                    cache.put(iname, e);
                } else if (logNonPreloaded) {
                    e = new SoundEntry().init(null, iname, path);
                    cache.put(iname, e);
                    StringUtils.logMessage("******** NON PRELOADED SOUND DETECTED: " + path);
                } else {
                    AudioSample src = AudioDevice.loadSample(path);
                    e = new SoundEntry().init(src, iname, path);
                    cache.put(iname, e);
                }
            } else if (e.isFinished()) {
                if (logNonPreloaded) {
                    StringUtils.logMessage("******** DISCARDED and NOT PRELOADED SOUND DETECTED: " + iname);
                } else {
                    e.addRef();
                }
            }
        }
        return e;
    }

    public static int removeSource(LruLink inst) {
        sourceCache.append(inst);
        return 0;
    }

    // A busy channel is not usable, but it is remembered as a candidate to take over
    public static boolean canUseChannel(int n, int rank) {
        boolean canUse = true;
        // State 1 from AudioDevice means the channel is busy. A busy channel becomes the takeover
        // candidate if its slot is at most rank and its stamp is the lowest seen so far.
        if (AudioDevice.getChannelState(n) == 1) {
            if (channels[n].slot <= rank && (bestChannel < 0 || channels[n].stamp < bestChannelLoad)) {
                bestChannel = n;
                bestChannelLoad = channels[n].stamp;
            }
            canUse = false;
        }
        return canUse;
    }

    public static int findFreeChannel(int load) {
        int outLoad = -1;
        // Round-robin search: with lastChannel 5, channels 6 to 15 are checked and then 0 to 5.
        // The first free one is taken.
        int start0 = lastChannel + 1;
        int end0 = lastChannel;
        bestChannel = -1;
        bestChannelLoad = 0;
        for (int i = start0; i <= 15; i++) {
            if (!canUseChannel(i, load)) {
                continue;
            }
            lastChannel = i;
            outLoad = lastChannel;
            return outLoad;
        }
        for (int j = 0; j <= end0; j++) {
            if (!canUseChannel(j, load)) {
                continue;
            }
            lastChannel = j;
            outLoad = lastChannel;
            return outLoad;
        }
        // With no free channel, the busy candidate from canUseChannel is used if there is one.
        // Otherwise -1 is returned.
        if (bestChannel != -1) {
            lastChannel = bestChannel;
            outLoad = lastChannel;
        }
        return outLoad;
    }

    public static SoundInstance playEntry(SoundEntry entry, float vol, int pri, boolean track, boolean loop) {
        SoundInstance inst = null;
        if (!disabled && suspendDepth == 0) {
            int frame = ScreenManager.getFrame();
            boolean isLoop = loop;
            // Volume is scaled by masterVolume and capped at 1. For example, 0.8 * 1.5 = 1.2
            // becomes 1.0.
            float finalVol = masterVolume * vol;
            if (finalVol > 1.0f) {
                finalVol = 1.0f;
            }
            // A second play of the same entry within one screen frame is ignored.
            if (entry != null && entry.lastFrame != frame) {
                entry.lastFrame = frame;
                // With an LRU limit, each play refreshes the entry's place in sourceCache.
                if (maxInstances > 0) {
                    entry.startLoop();
                }
                if (entry.state == 2) {
                    int ch = findFreeChannel(pri);
                    if (ch >= 0) {
                        // The chosen channel is stopped and reset to centre pan before the sample
                        // starts, so a taken-over channel is reused cleanly.
                        AudioDevice.stopChannel(ch);
                        AudioDevice.setChannelVolume(ch, finalVol);
                        AudioDevice.setChannelPan(ch, 0.0f);
                        AudioDevice.playSample(entry.source, ch, isLoop ? 1 : 0);
                        // The channel records the entry and priority. isValid and updateVolume
                        // later compare against this record.
                        channels[ch].assign(entry, pri);
                        if (track) {
                            inst = SoundInstance.obtain(ch, entry, frame);
                        }
                    }
                } else if (entry.state == 1) {
                    if (track) {
                        // The tracked placeholder has channel -1 until flushQueue copies real
                        // channel data into it.
                        inst = SoundInstance.obtain(-1, entry, 0);
                    }
                    entry.enqueue(inst, pri, finalVol, loop);
                    if (waitQueue != null) {
                        // Each newly waiting entry is inserted at pendingCount, so queued entries
                        // load in request order ahead of ones added by addWaitingSound.
                        waitQueue.insert(entry, pendingCount);
                    }
                    pendingCount++;
                } else if (entry.state == 4) {
                    StringUtils.logMessage("******** UN-LOADED SOUND DETECTED: " + entry.path);
                }
            }
        }
        return inst;
    }

    public static SoundInstance playNamed(String name, int index, float vol, int pri, boolean track, boolean loop) {
        SoundInstance inst = null;
        if (!disabled && suspendDepth == 0) {
            SoundEntry e = getSound(name, index, false, preload, null);
            if (e != null) {
                inst = playEntry(e, vol, pri, track, loop);
            }
        }
        return inst;
    }

    /**
     * The order matters: pending loads run before delayed plays, and scheduled stops run after
     * both.
     */
    public static int update(float dt) {
        if (cache != null) {
            if (pendingPath.length() != 0 && !isBusy()) {
                playTrack(pendingPath, pendingLoop);
            }
            if (!waitQueue.isEmpty()) {
                // Loads one waiting entry per three calls: the timer is set to 3 and then counts
                // down, so loads happen on the 1st, 4th, 7th call and so on.
                if (cleanupTimer <= 0) {
                    cleanupTimer = 3;
                    SoundEntry e = waitQueue.poll();
                    if (e != null) {
                        e.loadSource();
                    }
                    if (pendingCount > 0) {
                        pendingCount--;
                    }
                }
                cleanupTimer--;
            }
            int qs = playQueue.size();
            if (qs > 0) {
                // Iterates backwards so that removeAt does not skip the next spec.
                int i = qs - 1;
                while (i >= 0) {
                    ArtSpec t = playQueue.get(i);
                    t.opacity = t.opacity - dt;
                    if (t.opacity <= 0.0f) {
                        if (t.artRef != null) {
                            // The spec's frame is used as the sound index and its layer as the
                            // priority.
                            SoundInstance inst = playNamed(t.artName, t.frame, 1.0f, t.layer, true, false);
                            if (inst != null) {
                                t.artRef.copyFrom(inst);
                                inst.recycle();
                            }
                        } else {
                            playNamed(t.artName, t.frame, 1.0f, t.layer, false, false);
                        }
                        freeQueue.add(t);
                        playQueue.removeAt(i);
                    }
                    i--;
                }
            }
            if (!pendingLoops.isEmpty()) {
                // Entries handed over by playIfReady are stopped here, one tick after they were
                // scheduled.
                SoundEntryListView it = pendingLoops.toView();
                while (it.hasNext()) {
                    SoundEntry lp = it.next();
                    lp.stop();
                }
                pendingLoops.clear();
            }
            if (maxInstances > 0) {
                // Evicts from the front of the LRU list until the list is back within
                // maxInstances.
                while (sourceCache.size() > maxInstances) {
                    sourceCache.first().evict();
                }
            }
        }
        return 0;
    }

    public static int flushCaches() {
        return 0;
    }

    public static int resetState() {
        return 0;
    }

    public static int setTrack(String track) {
        currentTrack = track;
        return 0;
    }

    public static String getTrack() {
        return currentTrack;
    }

    public static int setBasePath(String path) {
        basePath = path;
        return 0;
    }

    public static String getBasePath() {
        return basePath;
    }

    public static int enablePreload() {
        preloadAll = true;
        return 0;
    }

    public static int setPrefix(String p) {
        prefix = p;
        return 0;
    }

    public static int preloadSound(String name, int count, boolean doPreload) {
        if (count > 0) {
            // Indices 1 to count are loaded as exact suffixes. A count of 0 or less loads the
            // plain name.
            for (int i = 1; i <= count; i++) {
                SoundEntry e = getSound(name, i, true, preloadAll, null);
                if (e != null && doPreload) {
                    // setEnabled(true) stores false in the entry's enabled flag, so stop leaves
                    // the preloaded sample in memory.
                    e.setEnabled(true);
                }
            }
        } else {
            SoundEntry e2 = getSound(name, 0, false, preloadAll, null);
            if (e2 != null && doPreload) {
                e2.setEnabled(true);
            }
        }
        return 0;
    }

    public static boolean isValid(SoundInstance inst) {
        boolean valid = false;
        // A handle is valid only while its channel still holds the same entry and start frame, so
        // a channel reused by another sound no longer matches.
        if (inst != null && inst.channel >= 0 && inst.channel < 16 && channels[inst.channel].matches(inst.entry, inst.frame)) {
            AudioDevice.stopChannel(inst.channel);
            valid = true;
        }
        return valid;
    }

    public static int getChannelCount() {
        // Counts outstanding loads: entries waiting in waitQueue plus extraCount.
        return waitQueue.count() + extraCount;
    }

    public static boolean isDisabled() {
        return disabled;
    }

    public static boolean isPaused() {
        return paused;
    }

    public static int clearTrack() {
        NetworkState.stop();
        pendingPath = "";
        pendingLoop = false;
        return 0;
    }

    public static int decrementExtra() {
        extraCount--;
        return 0;
    }

    public static String getSoundExtension() {
        return soundExtension;
    }

    public static String emptyString() {
        return "";
    }

    public static int setDisabled(boolean flag) {
        disabled = flag;
        if (disabled) {
            // Every channel is stopped immediately when sound is disabled.
            for (int i = 0; i < 16; i++) {
                AudioDevice.stopChannel(i);
            }
        }
        return 0;
    }

    public static int setPaused(boolean flag) {
        paused = flag;
        if (paused) {
            clearTrack();
        }
        return 0;
    }

    public static SoundInstance playDirect(String name, float vol, int frame, int layer, boolean returnRef) {
        SoundInstance ref = null;
        if (returnRef) {
            // The returned placeholder has no channel until update plays the spec and copies the
            // result into it.
            ref = SoundInstance.obtain(-1, null, 0);
        }
        // Reuses a spent ArtSpec when one is available, so repeated delayed plays do not allocate.
        ArtSpec spec = freeQueue.isEmpty() ? new ArtSpec().setArt(name, vol, layer, (float) frame, ref)
                : freeQueue.pop().setArt(name, vol, layer, frame, ref);
        playQueue.add(spec);
        return ref;
    }

    public static int beginBatch() {
        suspendDepth++;
        // Only the outermost beginBatch pauses music and the 31 NetworkState channels. The
        // matching outermost endBatch resumes them.
        if (suspendDepth == 1) {
            NetworkState.pause();
            for (int i = 0; i < 31; i++) {
                NetworkState.pauseChannel(i);
            }
        }
        return 0;
    }

    public static int endBatch() {
        // An unmatched endBatch is ignored, so the depth never goes negative.
        if (suspendDepth > 0) {
            suspendDepth--;
            if (suspendDepth == 0) {
                NetworkState.resume();
                for (int i = 0; i < 31; i++) {
                    NetworkState.resumeChannel(i);
                }
            }
        }
        return 0;
    }

    public static boolean isIdle() {
        return waitQueue.count() == 0 && extraCount <= 0;
    }

    public static boolean updateVolume(SoundInstance ref, float vol) {
        boolean ok = false;
        if (ref == null) {
            return false;
        }
        if (ref.channel < 0 || ref.channel >= 16) {
            return false;
        }
        // The volume is only changed while the channel still plays this instance, using the same
        // master scaling and cap as playEntry.
        if (channels[ref.channel].matches(ref.entry, ref.frame)) {
            float finalVol = masterVolume * vol;
            if (finalVol > 1.0f) {
                finalVol = 1.0f;
            }
            AudioDevice.setChannelVolume(ref.channel, finalVol);
            ok = true;
        }
        return ok;
    }

    public static int unloadSound(String name, int count) {
        // Mirrors preloadSound's indexing, so the same count releases the same entries.
        if (count > 0) {
            for (int i = 1; i <= count; i++) {
                String iname = indexedName(name, i, true);
                SoundEntry e = cache.get(iname);
                if (e != null) {
                    e.releaseRef();
                }
            }
        } else {
            SoundEntry e2 = cache.get(name);
            if (e2 != null) {
                e2.releaseRef();
            }
        }
        return 0;
    }
}
