package com.solvelix.adventuresmash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetActionTest {
    @Test
    public void aScaleActionCarriesTheWidgetsScaleThroughItsUpdates() {
        Widget w = new Widget();
        w.setPosition(5.0f, 7.0f);
        w.setScale(1.0f, 1.0f);
        MoveAction.createFor(w, 2.0f, 1.5f, 1.0f, 0);
        w.update(0.0f);
        w.update(0.5f);
        assertTrue(w.getScaleX() > 1.0f && w.getScaleX() < 2.0f);
        assertEquals(1.0f + (w.getScaleX() - 1.0f) / 2.0f, w.getScaleY(), 0.01f);
        w.update(0.6f);
        assertEquals(2.0f, w.getScaleX(), 0.0f);
        assertEquals(1.5f, w.getScaleY(), 0.0f);
        assertEquals(5.0f, w.getX(), 0.0f);

        Widget s = new Widget();
        s.setScale(3.0f, 3.0f);
        MoveAction.createFor(s, 1.0f, 1.0f, 0.0f, 0);
        s.update(0.0f);
        assertEquals(1.0f, s.getScaleX(), 0.0f);
    }
    @Test
    public void aPooledTimerSwingsTheValueOutAndBack() {
        Widget w = new Widget();
        PooledTimer.obtain(w, 1, 10.0f, 2.0f, 0);
        float peak = 0.0f;
        for (int i = 0; i < 40; i++) {
            w.update(0.1f);
            peak = Math.max(peak, w.getProgress());
        }
        assertEquals(10.0f, peak, 0.0f);
        assertEquals(0.0f, w.getProgress(), 0.0f);
        assertTrue(!w.getGameNode().hasGroupChild(0, true));
    }
    @Test
    public void aToggleableButtonKeepsOnePulseRunning() {
        Widget root = new Widget();
        Widget2 loc = Widget2.addButton(null, 0.0f, 0.0f, 100.0f, 40.0f, 0, 5, "", "", true, 0.0f, false);
        LabelButton b = LabelButton.create(root, 5, loc, "", "", true, false, null);
        for (int i = 0; i < 5; i++) {
            root.update(0.1f);
        }
        int pulses = 0;
        for (int i = 0; i < b.getGameNode().children.size(); i++) {
            GameNode n = b.getGameNode().children.get(i);
            if (n.getGroup() == 65544 && !n.isDead()) {
                pulses++;
            }
        }
        assertEquals(1, pulses);
    }
    // A node shown again while its outro still runs (the icon bar's buttons when one scene's mask
    // hands over to the next) stays shown once the outro's time is up, whether it pops or slides.
    @Test
    public void anIntroOverARunningOutroKeepsTheNodeShown() {
        for (int kind : new int[] {3, 5}) {
            SceneNode node = new SceneNode();
            node.graphic = new Widget();
            node.setKind(kind);
            node.setActive(true);
            node.setActive(false);
            node.graphic.update(0.1f);
            node.setActive(true);
            node.graphic.update(0.5f);
            assertTrue(node.graphic.isOnScreen());
        }
    }
    // A slide out started while the slide in still runs (the map's SPECIALS as the daily wheel
    // opens) starts from the laid-out place, so the next slide in brings the button back there.
    @Test
    public void aSlideOutOverARunningSlideInReturnsToTheLaidOutPlace() {
        SceneNode node = new SceneNode();
        node.graphic = new Widget();
        node.graphic.setPosition(10.0f, 164.0f);
        node.setKind(1);
        node.setActive(true);
        node.graphic.update(0.05f);
        node.setActive(false);
        node.graphic.update(0.5f);
        node.setActive(true);
        node.graphic.update(0.5f);
        assertEquals(164.0f, node.graphic.getY(), 0.0f);
        assertTrue(node.graphic.isOnScreen());
    }
    // A panel sliced on both axes takes each new size, a width equal to its height and a square's
    // height too, and once shrunk below its art and grown again it draws its full corners. One
    // with no size takes its art's size once the art is loaded.
    @Test
    public void aSlicedPanelTakesEachSizeAndGetsItsCornersBackAsItGrows() {
        Texture art = new Texture("art/panel");
        art.state = Texture.LOADED;
        art.width = 100;
        art.height = 60;
        NineSliceSprite panel = new NineSliceSprite();
        panel.sprite = art;
        panel.setWidth(200.0f);
        panel.setHeight(120.0f);
        panel.setInsets(0.5f, 0.5f, 1.0f, 1.0f);
        panel.setWidth(120.0f);
        assertEquals(120.0f, panel.getWidth(), 0.0f);
        panel.setHeight(200.0f);
        panel.setHeight(panel.getWidth());
        assertEquals(120.0f, panel.getHeight(), 0.0f);
        panel.setWidth(50.0f);
        panel.setWidth(200.0f);
        assertEquals(50.0f, panel.leftW, 0.0f);
        assertEquals(30.0f, panel.topH, 0.0f);
        NineSliceSprite blank = new NineSliceSprite();
        blank.sprite = art;
        blank.loaded = true;
        blank.onTextureReady();
        assertEquals(100.0f, blank.getWidth(), 0.0f);
        assertEquals(60.0f, blank.getHeight(), 0.0f);
    }
}
