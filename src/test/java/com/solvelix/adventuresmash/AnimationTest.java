/*
 * Exercises the skeleton animation, asset loading, particle forces and particle effects. The first
 * test traces two-key paths that move a skeleton's slot through a played animation and a queued
 * one. The second needs a GameEngine before the asset loader can fetch skeletons. The third
 * applies three force types to particle velocities. The last registers an effect's JSON in
 * LevelScene's static registry and runs a burst until it dies out.
 */
package com.solvelix.adventuresmash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnimationTest {
    /**
     * Builds a skeleton with one slot named hand, which the given animations move.
     */
    static Skeleton skeleton(Animation... animations) {
        Slot hand = new Slot();
        hand.name = "hand";
        Skeleton data = new Skeleton().init(new Slot[] {hand});
        data.animations = animations;
        return data;
    }

    static Animation move(String name, float duration, float x, float y) {
        // A two-point path that starts at the origin at time 0 and reaches (x, y) at the given
        // duration; the positions tested in between are linear.
        PathCurveEffect path = new PathCurveEffect().initPoints(2);
        path.setPoint(0, 0.0f, 0.0f, 0.0f);
        path.setPoint(1, duration, x, y);
        return new Animation().init(name, new TimedEffect[] {path}, duration);
    }

    @Test
    public void animationAdvancesSlotsAndHandsOverToTheQueue() {
        AnimationState player = new AnimationState().init(skeleton(move("walk", 1.0f, 10.0f, 20.0f), move("jump", 2.0f, 0.0f, 40.0f)));
        player.play(player.findAnimation("walk"), false, 0.0f);
        player.enqueue(player.findAnimation("jump"), false, 0.0f);
        // Walk reaches (10, 20) in 1 s, so after 0.25 s the hand is a quarter of the way there, at
        // (2.5, 5).
        player.update(0.25f);
        Slot hand = player.findSlot("hand");
        assertEquals(2.5f, hand.worldX, 1e-4f);
        assertEquals(5.0f, hand.worldY, 1e-4f);
        player.update(0.25f);
        assertEquals(5.0f, hand.worldX, 1e-4f);
        // At 1 s walk ends and the queued jump takes over from its own start.
        player.update(0.5f);
        assertEquals("jump", player.getAnimationName());
        player.update(1.0f);
        // One second into jump's 2 s, y is halfway to 40, at 20, and x stays 0.
        assertEquals(0.0f, hand.worldX, 1e-4f);
        assertEquals(20.0f, hand.worldY, 1e-4f);
        // 1.5 s more passes jump's 2 s end; the jump does not loop, so it completes and holds its
        // last point, y 40.
        player.update(1.5f);
        assertTrue(player.isComplete());
        assertFalse(player.isAnimating());
        assertEquals(40.0f, hand.worldY, 1e-4f);
    }

    @Test
    public void lukeLoadsAndItsIdleMovesTheBody() throws InterruptedException {
        new GameEngine(Robolectric.buildActivity(AndroidGame.class).setup().get(), null);
        AssetRequest missing = AssetLoader.load("nobody", false);
        // The unknown name is loaded in the background; this polls up to 200 × 10 ms for it to
        // finish before expecting failure.
        for (int i = 0; i < 200 && !missing.isDone(); i++) {
            Thread.sleep(10);
        }
        assertTrue(missing.isFailed());
        AssetRequest luke = AssetLoader.load("luke", true);
        assertTrue(luke.isLoaded());
        AnimationState player = new AnimationState().init(luke.getSkeletonData());
        assertTrue(player.findSkin("casual_girl") != null);
        player.play(player.findAnimation("causal_idle"), true, 0.0f);
        player.update(0.3f);
        assertEquals(2.0f, player.findSlot("body").worldY, 1e-4f);
        player.update(1.2f);
        assertEquals(2.0f, player.findSlot("body").worldY, 1e-4f);
        assertTrue(player.isAnimating());
        // The third argument widens the hit area: (60, -75) misses at 0 and hits at 20.
        assertTrue(player.hitTest(0.0f, -75.0f, 0));
        assertFalse(player.hitTest(60.0f, -75.0f, 0));
        assertTrue(player.hitTest(60.0f, -75.0f, 20));
        assertFalse(player.hitTest(0.0f, 10.0f, 0));
    }

    @Test
    public void forcesMoveAParticle() {
        AttractionForce pull = new AttractionForce().loadFrom(new JsonObject().parse("{\"a\": 10}"));
        pull.setPosition(0.0f, 0.0f, 4.0f, 3.0f);
        // From (0, 0) toward (4, 3) the distance is 5, and the velocity becomes 10 along the unit
        // direction (0.8, 0.6), that is (8, 6).
        pull.apply(1.0f, 1.0f, 1.0f);
        assertEquals(8.0f, pull.velX, 1e-4f);
        assertEquals(6.0f, pull.velY, 1e-4f);
        pull.setPosition(4.0f, 3.0f, 4.0f, 3.0f);
        // At zero distance the pull adds nothing, so the velocity stays at 8.
        pull.apply(1.0f, 1.0f, 1.0f);
        assertEquals(8.0f, pull.velX, 1e-4f);

        VelocityMover drift = new VelocityMover().readVelocity(new JsonObject().parse("{\"x\": 100}"));
        drift.apply(0.5f, 2.0f, 1.0f);
        assertEquals(100.0f, drift.x, 1e-4f);
        assertEquals(0.0f, drift.y, 1e-4f);

        SteeredMotion swirl = new SteeredMotion().initFromConfig(new JsonObject().parse("{\"ang\": 90}"));
        swirl.setPosition(0.0f, 10.0f, 0.0f, 0.0f);
        swirl.velX = 3.0f;
        swirl.velY = 4.0f;
        // With ang 90 the velocity (3, 4), of length 5, ends up as (-5, 0).
        swirl.apply(0.0f, 0.0f, 0.0f);
        assertEquals(-5.0f, swirl.velX, 1e-4f);
        assertEquals(0.0f, swirl.velY, 1e-4f);
    }
    @Test
    public void aParticleEffectBurstsAndItsParticlesExpire() {
        LevelScene.setBasePath("particles/");
        LevelScene.fileHash = new SortedStringRegistry();
        LevelScene.recycler = new RopeList().init();
        // The effect's JSON is put in the registry under its full path, which createAt finds from
        // the base path and the name spark.
        LevelScene.fileHash.put("particles/spark.json", new JsonFile().init("particles/spark.json",
            "{\"max\":64,\"emitters\":[{\"burst\":12,\"life\":0.4,\"speed\":160,\"duration\":0}]}"));
        LevelScene scene = LevelScene.createAt(new Widget(), 0, 50.0f, 50.0f, "spark", 1.0f, 1.0f);
        scene.update(0.1f);
        // The burst gives 12 particles by 0.1 s; by 0.5 s their 0.4 s life has passed and, with
        // duration 0, nothing is emitted again.
        assertEquals(12, scene.rope.size());
        assertTrue(scene.isEffectRunning());
        scene.update(0.4f);
        assertEquals(0, scene.rope.size());
        assertFalse(scene.isEffectRunning());
    }
}
