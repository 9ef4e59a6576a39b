/*
 * Reference-counted cache entry for one sound sample, driven by SoundManager. state holds 1 while
 * loading, 2 when the sample is present, 3 when it has no sample, and 4 once stop has released it.
 * load, loadSource and onResult move the entry into state 2 and replay any plays queued during
 * loading. releaseRef and playIfReady hand unreferenced entries to SoundManager, whose update
 * later calls stop. The loop handle keeps the entry in SoundManager's size-bounded source list
 * while it holds one reference.
 */
package com.solvelix.adventuresmash;

class SoundEntry implements DataResultCallback {
    int state = 0;
    /**
     * The entry is only released once this reaches 0. addRef ignores entries in state 3.
     */
    int refCount = 0;
    boolean enabled = true;
    AudioSample source = null;
    /**
     * Link into SoundManager.sourceCache, created lazily by startLoop.
     */
    LruLink loopHandle = null;
    NullListener handle = null;
    String path = "";
    /**
     * Plays requested while in state 1. The buffer is created on first use and set back to null by
     * flushQueue.
     */
    ItemStack queue = null;
    String name = "";
    /**
     * Screen frame of the last play, so playEntry starts this entry at most once per frame.
     */
    int lastFrame = -1;

    public final int playIfReady() {
        // With a sample present, the entry is queued in SoundManager.pendingLoops, and the next
        // update calls stop on it. Without a sample, stop runs at once.
        if (state != 4 && enabled) {
            if (source != null) {
                SoundManager.addLoop(this);
            } else {
                stop();
            }
        }
        return 0;
    }

    public final int releaseRef() {
        if (refCount > 0) {
            refCount--;
            // Releasing the last reference only schedules an unload when SoundManager.logUnloaded
            // is set.
            if (refCount == 0 && state != 3 && SoundManager.logUnloaded) {
                playIfReady();
            }
        }
        return 0;
    }

    public final int updateLoop() {
        // Removes the link from sourceCache and drops the cache's hold: refCount is clamped to 1
        // and then released to 0.
        if (loopHandle != null && !loopHandle.isDetached()) {
            SoundManager.addSource(loopHandle);
            if (refCount > 1) {
                refCount = 1;
            }
            releaseRef();
        }
        return 0;
    }

    public final int stop() {
        // Nothing is released while references remain, for entries in state 3, or when enabled is
        // false.
        if (state != 3 && refCount == 0 && enabled) {
            if (source != null) {
                source.release();
            }
            source = null;
            if (loopHandle != null) {
                updateLoop();
            }
            // State 4 makes addRef and setEnabled call load again.
            state = 4;
        }
        return 0;
    }

    public final int load() {
        // A sample that is still held just becomes usable again. Otherwise a load is started
        // unless a handle exists.
        if (source != null) {
            state = 2;
            addRef();
        } else if (handle == null) {
            state = 1;
            // clearPending as shown returns 0, so the entry goes into SoundManager's waitQueue,
            // and update calls loadSource on it later.
            if (SoundManager.clearPending() != 0) {
                loadSource();
            } else {
                SoundManager.addWaitingSound(this);
            }
        }
        return 0;
    }

    public final int addRef() {
        // A reference to an entry in state 4 triggers a reload.
        if (state != 3) {
            refCount++;
            if (state == 4) {
                load();
            }
        }
        return 0;
    }

    public final SoundEntry init(AudioSample s, String n, String p) {
        source = s;
        name = n;
        path = p;
        if (s != null) {
            // Entries created without a sample go straight to state 3, and playEntry ignores them.
            state = 2;
        } else {
            state = 3;
        }
        return this;
    }

    public final SoundEntry setPaths(String n, String p) {
        name = n;
        path = p;
        // load runs immediately, putting the entry into state 1 and queuing it for a deferred
        // load.
        load();
        return this;
    }

    public final int setEnabled(boolean flag) {
        // enabled is set to the negation of flag. stop and playIfReady only act on enabled
        // entries, so a call with true keeps the sample from being released.
        boolean want = !flag;
        if (enabled == want) {
            return 0;
        }
        enabled = want;
        if (enabled) {
            if (refCount == 0 && state != 3) {
                playIfReady();
            }
        } else if (state == 4) {
            load();
        }
        return 0;
    }

    public final boolean isFinished() {
        return state == 4;
    }

    public final int startLoop() {
        if (enabled) {
            if (loopHandle == null) {
                // The first time the loop is started, the link is created and taken into the cache
                // with one reference.
                loopHandle = new LruLink().init(this);
            }
            if (loopHandle.isDetached()) {
                addRef();
            }
            // removeSource appends the link to sourceCache, moving it to the end of the eviction
            // order.
            SoundManager.removeSource(loopHandle);
        }
        return 0;
    }

    public final int enqueue(SoundInstance ref, int kind, float timeLeft, boolean repeat) {
        // Plays are only queued while loading. In any other state the request is dropped here.
        if (state != 1) {
            return 0;
        }
        if (queue == null) {
            queue = PooledEffect2.newBuffer();
        }
        // The kind and timeLeft slots carry the priority and volume handed over by playEntry.
        queue.add(PooledEffect2.obtain(ref, kind, timeLeft, repeat));
        return 0;
    }

    // Plays every request that arrived while the sample was still loading
    public final int flushQueue() {
        while (true) {
            if (queue.isEmpty()) {
                break;
            }
            PooledEffect2 fx = queue.poll();
            if (fx.source != null) {
                // Tracked requests get a fresh instance whose data is copied into the caller's
                // placeholder, and then the temporary instance goes back to the pool.
                SoundInstance inst = SoundManager.playEntry(this, fx.timeLeft, fx.kind, true, fx.repeat);
                if (inst != null) {
                    fx.source.copyFrom(inst);
                    inst.recycle();
                }
            } else {
                SoundManager.playEntry(this, fx.timeLeft, fx.kind, false, fx.repeat);
            }
            fx.release();
        }
        PooledEffect2.recycleBuffer(queue);
        queue = null;
        return 0;
    }

    public final int loadSource() {
        // Runs only for an entry still in state 1 with no handle, so repeated or late calls do
        // nothing.
        if (state != 1 || handle != null) {
            return 0;
        }
        source = AudioDevice.loadSample(path);
        if (source != null) {
            state = 2;
            // The new sample starts with one reference before queued plays are replayed.
            addRef();
            if (queue != null) {
                flushQueue();
            }
        } else {
            state = 3;
        }
        return 0;
    }

    @Override
    public final void onResult(Asset asset, String err) {
        AudioSample result = (AudioSample) asset;
        // extraCount is decremented for every result, including ones ignored below.
        SoundManager.decrementExtra();
        // A result arriving after the entry left state 1 is discarded.
        if (state != 1) {
            return;
        }
        if (result != null) {
            source = result;
            state = 2;
            addRef();
            if (queue != null) {
                flushQueue();
            }
        } else {
            state = 3;
        }
    }
}
