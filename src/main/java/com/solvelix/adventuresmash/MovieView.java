package com.solvelix.adventuresmash;

/**
 * A cinematic played as a run of still frames. The movie file (<movie>.json) names the frames,
 * images in the movie's folder, and their rate: {"fps":12,"frames":["f001","f002",...]}.
 */
class MovieView extends Widget {
    String folder = "";
    String[] frames = new String[0];
    int fps = 30;
    int frame = -1;
    float elapsed = 0.0f;
    boolean playing = false;

    /**
     * Clearing frames and setting frame to -1 makes the next showFrame(0) set the image even if
     * frame 0 was showing before. A missing file, unparsable text, no frames array or an fps that
     * is not positive leaves the frame list empty.
     */
    public final int load(String movie, String folder) {
        this.folder = folder;
        this.frames = new String[0];
        this.frame = -1;
        String data = MainGame.resolveText(movie + ".json");
        if (data.length() != 0) {
            JsonObject json = new JsonObject().parse(data);
            if (json != null) {
                this.fps = json.getInt("fps", 30);
                JsonArray list = json.getArray("frames");
                if (list != null && this.fps > 0) {
                    this.frames = new String[list.size()];
                    for (int i = 0; i < this.frames.length; i++) {
                        this.frames[i] = list.getString(i, "");
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public boolean isReady() {
        return this.frames.length > 0;
    }

    /**
     * Shows the first frame and waits for play.
     */
    public final int begin() {
        this.playing = false;
        this.elapsed = 0.0f;
        this.showFrame(0);
        return 0;
    }

    public final int play() {
        this.playing = true;
        this.elapsed = 0.0f;
        return 0;
    }

    /**
     * For example, 24 frames at 12 fps last 2.0 seconds.
     */
    public final float getDuration() {
        return (float) this.frames.length / (float) this.fps;
    }

    @Override
    public int onUpdate(float delta) {
        if (this.playing && this.frames.length > 0) {
            this.elapsed += delta;
            // Frame index is elapsed time times fps, cut down to an int: at 12 fps, 0.5 s gives
            // frame 6. Past the end, for example 1.0 s with 10 frames giving 12, the last frame
            // (9) is held and playing stops.
            int next = (int) (this.elapsed * this.fps);
            if (next >= this.frames.length) {
                next = this.frames.length - 1;
                this.playing = false;
            }
            this.showFrame(next);
        }
        return 0;
    }

    final int showFrame(int index) {
        // The image is set only when the index changes, so frames that stay the same do not reload
        // it; an index past the end is ignored.
        if (index != this.frame && index < this.frames.length) {
            this.frame = index;
            this.setImage(this.folder + this.frames[index]);
        }
        return 0;
    }
}
