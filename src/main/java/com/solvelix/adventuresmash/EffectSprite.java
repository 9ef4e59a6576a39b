/*
 * Plays one short battle effect, a flare image that scales then fades, a particle system, or both,
 * centred on a grid cell, on the midpoint of two cells, or on a target widget. Each static factory
 * takes an instance from pool 202 or makes a new one, and picks the parent frame from the mode. It
 * then calls placeAt, placeOffset or attachTo, which set the position; the first two then call
 * placeBasic, which builds the children and sets phase and timer. update() then runs the phases
 * until the sprite recycles itself, and reset() clears every field so a pooled instance starts
 * from phase 0.
 */
package com.solvelix.adventuresmash;

class EffectSprite extends Widget
{
    /**
     * Image child created for the flare modes; every path that sets phase 1 creates it, so phase 3
     * can rely on it.
     */
    Widget             flare         = null;
    /**
     * Effect kind chosen by the caller; it selects the branch in placeBasic and the parent frame
     * in the factories.
     */
    int                mode          = 0;
    /**
     * 1 holds the flare for timer seconds, 3 waits for the flare fade, 2 waits on timer or on the
     * particles, and 0 means nothing is scheduled.
     */
    int                phase         = 0;
    /**
     * Only the particle systems stored here are polled in phase 2; modes 12 and 15 create
     * particles without storing them and rely on timer instead.
     */
    LevelScene    sparkParticles = null;
    /**
     * In phase 1 this is the hold before the fade; in phase 2 a positive value is a hard lifetime
     * and zero defers to the particles.
     */
    float              timer         = 0;
    BattleScreen       scene         = null;

    /**
     * Builds the children for the stored position, always at local (0,0), and sets phase and
     * timer; always returns 0. The layout sizes come from the root widget's configs 463, 452, 465
     * or 466.
     */
    public final int placeBasic(Widget frame, BattleScreen scene, int mode, int numRows, int numCols, AttackConfig def, float sparkSpeedMult, float timerOverride, String particleOverride)
    {
        if(mode==1)
        {
            // Mode 1 is a ripple grown to scale 1.5 over 0.4 s with sparks on top, then held 0.2 s
            // before update() fades it.
            Widget2 widget = scene.getRootWidget().findConfig(463, true);
            flare = Widget.create(this, 
                0, 0.0f, 0.0f,
                widget.getWidth(), widget.getHeight(),
                "art/ripple",
                0xFFFFFF, 0.5f, 0.5f, 0, 0,
                false);
            flare.scaleTo(1.5f, 0.4f, 16);

            widget = scene.getRootWidget().findConfig(452, true);
            sparkParticles = LevelScene.createAt(this, 0, 0, 0, "particles/spark", widget.getWidth(), widget.getHeight());

            phase = 1;
            timer = 0.2f;
        }
        else if(mode==4)
        {
            // Phase stays 0 here; update() recycles any mode-4 sprite on its first call.
            Widget2 widget = scene.getRootWidget().findConfig(452, true);
            sparkParticles = LevelScene.createAt(this, 0, 0, 0, "particles/spark", widget.getWidth(), widget.getHeight());
        }
        else if(mode==5)
        {
            // An empty tint means there is no flare texture to load, so the sprite recycles at
            // once.
            if (def.tint.compareTo("")!=0)
            {
                Widget2 widget = scene.getRootWidget().findConfig(465, true);
                // The height is multiplied by the row count and the flare is turned 90 degrees, so
                // the length spans numRows cells horizontally, matching the x shift made in
                // placeAt and placeOffset.
                flare = Widget.create(this, 0, 0.0f, 0.0f,
                    widget.getWidth(), widget.getHeight() * numRows,
                    "art/flare_" + def.tint,
                    0xFFFFFF, 0.5f, 0.5f, 0, 0,
                    false);
                flare.setRotation(90.0f);
                flare.scaleTo(1.0f, 0.1f, 8);

                timer = 0.5f;
                phase = 1;
            }
            else
                recycle();
        }
        else if(mode==6)
        {
            if (def.tint.compareTo("")!=0)
            {
                Widget2 widget = scene.getRootWidget().findConfig(465, true);
                // Not rotated: the length spans numCols cells vertically, matching the y shift
                // applied for mode 6.
                flare = Widget.create(this, 
                    0, 0.0f, 0.0f,
                    widget.getWidth(), widget.getHeight() * numCols,
                    "art/flare_" + def.tint,
                    0xFFFFFF, 0.5f, 0.5f, 0, 0,
                    false);
                flare.scaleTo(1.0f, 0.1f, 8);

                timer = 0.5f;
                phase = 1;
            }
            else
                recycle();
        }
        else if(mode==7)
        {
            Widget2 widget = scene.getRootWidget().findConfig(466, true);
            flare = Widget.create(this, 0, 0.0f, 0.0f,
                widget.getWidth(), widget.getHeight() * numRows,
                "art/flare_multi",
                0xFFFFFF, 0.5f, 1.0f, 1, 0,
                false);
            flare.setAlpha(0.7f);
            flare.setRotation(90);

            timer = 0.2f;
            // Flare length in cells divided by the speed gives the grow time; for example, a 400
            // px flare at scale 80 is 5 cells, so speed 10 gives 0.5 s. Speed 0 keeps the 0.2 s
            // default and avoids dividing by zero.
            if(sparkSpeedMult!=0) timer = (flare.getHeight()/scene.getScale())/sparkSpeedMult;

            flare.scaleTo(1.0f, timer, 8);
            // The duration has already gone to scaleTo, so timer is reused as the 0.75 s hold
            // before the fade.
            timer = 0.75f;
            phase = 1;
        }
        else if(mode==8)
        {
            Widget2 widget = scene.getRootWidget().findConfig(466, true);
            // Same as mode 7 except for the value after the 0.5 following the tint (0 here, 1.0
            // there).
            flare = Widget.create(this, 0, 0.0f, 0.0f,
                widget.getWidth(), widget.getHeight() * numRows,
                "art/flare_multi",
                0xFFFFFF, 0.5f, 0, 1, 0,
                false);
            flare.setAlpha(0.7f);
            flare.setRotation(90);

            timer = 0.2f;
            if(sparkSpeedMult!=0) timer = (flare.getHeight()/scene.getScale())/sparkSpeedMult;

            flare.scaleTo(1.0f, timer, 8);
            timer = 0.75f;
            phase = 1;
        }
        else if(mode==9)
        {
            Widget2 widget = scene.getRootWidget().findConfig(466, true);
            // Modes 9 and 10 are the unrotated, column-length versions of 7 and 8, and differ from
            // each other in the same value.
            flare = Widget.create(this, 0, 0.0f, 0.0f,
                widget.getWidth() , widget.getHeight() * numCols,
                "art/flare_multi",
                0xFFFFFF, 0.5f, 1, 1, 0,
                false);
            flare.setAlpha(0.7f);

            timer = 0.2f;
            if(sparkSpeedMult!=0) timer = (flare.getHeight()/scene.getScale())/sparkSpeedMult;

            flare.scaleTo(1.0f, timer, 8);
            timer = 0.75f;
            phase = 1;
        }
        else if(mode==10)
        {
            Widget2 widget = scene.getRootWidget().findConfig(466, true);
            flare = Widget.create(this, 0, 0.0f, 0.0f,
                widget.getWidth() , widget.getHeight() * numCols,
                "art/flare_multi",
                0xFFFFFF, 0.5f, 0, 1, 0,
                false);
            flare.setAlpha(0.7f);

            timer = 0.2f;
            if(sparkSpeedMult!=0) timer = (flare.getHeight()/scene.getScale())/sparkSpeedMult;

            flare.scaleTo(1.0f, timer, 8);
            timer = 0.75f;
            phase = 1;
        }
        else if(mode==11)
        {
            Widget2 widget = scene.getRootWidget().findConfig(452, true);
            // With timer left at 0, phase 2 ends when this explosion's particles stop running.
            sparkParticles = LevelScene.createAt(this, 0, 0, 0, "particles/3x3_explosion", widget.getWidth(), widget.getHeight());

            phase = 2;
        }
        else if(mode==12)
        {
            Widget2 widget = scene.getRootWidget().findConfig(452, true);
            // These particles are not kept in sparkParticles, so without the 1 s timer phase 2
            // would find null and recycle on the first update.
            LevelScene.createAt(this, 0, 0, 0, "particles/explosion", widget.getWidth(), widget.getHeight());

            timer = 1;
            phase = 2;
        }
        else if(mode==13)
        {
            Widget2 widget = scene.getRootWidget().findConfig(452, true);
            sparkParticles = LevelScene.createAt(this, 0, 0, 0, "particles/spark", widget.getWidth(), widget.getHeight());
            phase = 2;
        }
        else if(mode==14)
        {
            Widget2 widget = scene.getRootWidget().findConfig(452, true);
            sparkParticles = LevelScene.createAt(this, 0, 0, 0, "particles/3x3_01", widget.getWidth(), widget.getHeight());
            setPriority(4);

            phase = 2;
        }
        else if(mode==15)
        {
            Widget2 widget = scene.getRootWidget().findConfig(452, true);
            LevelScene.createAt(this, 0, 0, 0, "particles/match5", widget.getWidth(), widget.getHeight());
            // A second match5 system, created with 1 instead of 0 and turned 90 degrees, crosses
            // the first; neither is stored, so the 2 s timer alone ends the effect.
            LevelScene.createAt(this, 1, 0, 0, "particles/match5", widget.getWidth(), widget.getHeight()).setRotation(90);
            setPriority(4);

            timer = 2.0f;
            phase = 2;
        }
        else if(mode==16 ||
            mode==17)
        {
            Widget2 widget = scene.getRootWidget().findConfig(452, true);
            if(particleOverride.compareTo("")!=0)
            {
                sparkParticles = LevelScene.createAt(this, 0, 0, 0, "particles/" + particleOverride, widget.getWidth(), widget.getHeight());
            }
            else
                sparkParticles = LevelScene.createAt(this, 0, 0, 0, "particles/spark", widget.getWidth(), widget.getHeight());

            // Explicitly zero, so the sprite lives until its particles stop.
            timer = 0;
            phase = 2;
        }
        else
        {
            // Default mode is the mode-1 ripple grown only to scale 1.0, with an optional particle
            // override name.
            Widget2 widget = scene.getRootWidget().findConfig(463, true);
            flare = Widget.create(this, 
                0, 0.0f, 0.0f,
                widget.getWidth(), widget.getHeight(),
                "art/ripple",
                0xFFFFFF, 0.5f, 0.5f, 0, 0,
                false);
            flare.scaleTo(1.0f, 0.4f, 16);

            widget = scene.getRootWidget().findConfig(452, true);
            if(particleOverride.compareTo("")!=0)
            {
                sparkParticles = LevelScene.createAt(this, 0, 0, 0, "particles/" + particleOverride, widget.getWidth(), widget.getHeight());
            }
            else
                sparkParticles = LevelScene.createAt(this, 0, 0, 0, "particles/spark", widget.getWidth(), widget.getHeight());

            phase = 1;
            timer = 0.2f;
        }

        return 0;
    }

    /**
     * Centres the effect on the midpoint of two cells; for example, column x 100 and 300 give x
     * 200. The position must be set before placeBasic, whose children are placed at local (0,0).
     */
    public final int placeOffset(Widget frame, BattleScreen scene, int colFrom, int rowFrom, int colTo, int rowTo, int mode, int numRows, int numCols, AttackConfig attack, float sparkSpeedMult, float timerOverride, String particleOverride)
    {
        setup(frame, 0, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0, 1.0f, 0xFFFFFF);
        this.scene = scene;
        this.mode = mode;

        // The flag tells the scene whether coordinates are for the enemy-health-bar frame.
        float x = scene.getColumnX(colFrom, frame == scene.getEnemyHealthBar());
        float x2 = scene.getColumnX(colTo, frame == scene.getEnemyHealthBar());
        x += x2;
        x = x / 2.0f;
        float y = scene.getRowY(rowFrom, frame == scene.getEnemyHealthBar());
        float y2 = scene.getRowY(rowTo, frame == scene.getEnemyHealthBar());
        y += y2;
        y = y / 2.0f;

        if(mode==5)
        {
            // Moves the centre by half of (numRows - 1) cells so a rotated flare starting at the
            // cell covers all rows; for example, 3 rows at scale 80 shift x by 80.
            x += scene.getScale() * ((numRows/2.0f) - 0.5f);
        }
        else if(mode==6)
        {
            y += scene.getScale() * ((numCols/2.0f) - 0.5f);
        }

        setPosition(x, y);

        placeBasic(frame, scene, mode, numRows, numCols, attack, sparkSpeedMult, timerOverride, particleOverride);
        return 0;
    }

    /**
     * Single-cell form of placeOffset, with the same shifts for modes 5 and 6.
     */
    public final int placeAt(Widget frame, BattleScreen scene, int col, int row, int mode, int numRows, int numCols, AttackConfig attack, float sparkSpeedMult, float timerOverride, String particleOverride)
    {
        setup(frame, 0, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0, 1.0f, 0xFFFFFF);
        this.scene = scene;
        this.mode = mode;

        float x = scene.getColumnX(col, frame == scene.getEnemyHealthBar());
        float y = scene.getRowY(row, frame == scene.getEnemyHealthBar());

        if(mode==5)
        {
            x += scene.getScale() * ((numRows/2.0f) - 0.5f);
        }
        else if(mode==6)
        {
            y += scene.getScale() * ((numCols/2.0f) - 0.5f);
        }

        setPosition(x, y);

        placeBasic(frame, scene, mode, numRows, numCols, attack, sparkSpeedMult, timerOverride, particleOverride);
        return 0;
    }

    /**
     * Centres a particle-only effect on the target's bounds; a positive lifetime forces recycling
     * after that many seconds, while 0 waits for the particles to stop.
     */
    public final int attachTo(Widget frame, BattleScreen scene, Widget target, int mode, String particleOverride, float lifetime)
    {
        setup(frame, 0, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0, 1.0f, 0xFFFFFF);
        setPosition(target.getX()+target.getBoundsWidth()/2.0f, target.getY()+target.getBoundsHeight()/2.0f);

        Widget2 widget = scene.getRootWidget().findConfig(452, true);
        if(particleOverride.compareTo("")!=0)
        {
            sparkParticles = LevelScene.createAt(this, 0, 0, 0, "particles/" + particleOverride, widget.getWidth(), widget.getHeight());
        }
        else
            sparkParticles = LevelScene.createAt(this, 0, 0, 0, "particles/spark", widget.getWidth(), widget.getHeight());

        timer = lifetime;
        phase = 2;

        return 0;
    }

    public static EffectSprite createWithOffset(BattleScreen parent, int colFrom, int rowFrom, int colTo, int rowTo, int mode, int numRows, int numCols, AttackConfig attack, float sparkSpeedMult, String particleOverride)
    {
        EffectSprite r = StringUtils.cast(EffectSprite.class, acquire());
        Widget frame = parent.getEnemyHealthBar();
        // Modes 1, 5 to 11 and 17 go under the HUD group; every other mode, 14 and 15 included,
        // stays under the enemy health bar.
        if(mode==1 ||
            (mode>=5 && mode<=11) ||
            mode==17)
        {
            frame=parent.getHudGroup();
        }
        else if(mode==14 || mode==15)
        {
            frame=parent.getEnemyHealthBar();
        }
        // The timer override is always passed as 0 from here.
        r.placeOffset(frame, parent, colFrom, rowFrom, colTo, rowTo, mode, numRows, numCols, attack, sparkSpeedMult, 0, particleOverride);
        return r;
    }

    public static EffectSprite createWithPosition(BattleScreen parent, int colFrom, int rowFrom, int mode, int numRows, int numCols, AttackConfig attack, float sparkSpeedMult, String particleOverride)
    {
        EffectSprite r = StringUtils.cast(EffectSprite.class, acquire());
        Widget frame = parent.getEnemyHealthBar();
        if(mode==1 ||
            (mode>=5 && mode<=11) ||
            mode==17)
        {
            frame=parent.getHudGroup();
        }
        else if(mode==14 || mode==15)
        {
            frame=parent.getEnemyHealthBar();
        }
        r.placeAt(frame, parent, colFrom, rowFrom, mode, numRows, numCols, attack, sparkSpeedMult, 0, particleOverride);
        return r;
    }

    public static EffectSprite createAtTarget(BattleScreen parent, Widget target, int mode, String particleOverride)
    {
        EffectSprite r = StringUtils.cast(EffectSprite.class, acquire());
        // Only mode 17 goes under the HUD group; the lifetime of 0 ties the sprite to its
        // particles.
        Widget frame = mode==17 ? parent.getHudGroup() : parent.getEnemyHealthBar();
        r.attachTo(frame, parent, target, mode, particleOverride, 0);
        return r;
    }

    /**
     * Returns Object, so callers cast; a new instance is tagged with layer 202, the same pool it
     * is taken from.
     */
    public static Object acquire()
    {
        ObjectPool pool = PooledObject.poolAt(202);
        if(pool.size()<=0)
            return (new EffectSprite()).setLayer(202);
        else
            return pool.take();
    }

    @Override
    public final int reset()
    {
        this.scene = null;
        this.mode = 0;
        this.phase = 0;
        this.timer = 0;
        this.sparkParticles = null;
        this.flare = null;
        return 0;
    }

    /**
     * A positive lifetime makes phase 2 recycle the widget when it runs out, whatever its particles do.
     */
    public final EffectSprite setDuration(float lifetime)
    {
        // placeBasic and attachTo overwrite timer in most modes, so call this after placing; in
        // phase 1 the value acts as the hold before the fade instead.
        this.timer = lifetime;
        return this;
    }

    public final EffectSprite setLayer(int newParent)
    {
        super.assignLayer(newParent);
        return this;
    }

    @Override
    public final int update(float delta)
    {
        // Checked before phase, since mode 4 leaves phase at 0.
        if(this.mode == 4)
        {
            recycle();
        }
        else if(this.phase==1)
        {
            timer -= delta;
            if(timer<=0)
            {
                // Fades the flare's alpha to 0 over 0.4 s; phase 3 then waits for that animation
                // to finish.
                AnimUtil.fade(this.flare, 0.0f, 0.4f, 16);
                phase=3;
            }
        }
        else if(this.phase==2)
        {
            if(timer>0)
            {
                // With timer 1 and a delta of 0.016, about 63 frames pass before recycling,
                // whatever the particles are doing.
                timer -= delta;
                if(timer <= 0)
                {
                    recycle();
                }
            }
            else if(this.sparkParticles==null || !this.sparkParticles.isRunning())
                recycle();
        }
        else if(this.phase==3)
        {
            // Recycles once the flare's animation started by the fade is no longer running.
            if(this.flare.isRunning(0)==false)
                recycle();
        }
        return 0;
    }
}
