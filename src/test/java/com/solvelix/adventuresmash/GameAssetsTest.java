/*
 * Robolectric checks that the shipped assets under the "monkey" asset folder match what the game's
 * loaders expect. Data files must be present and parse, chapters must cover consecutive level
 * files, and map and background art must exist. Boot pictures, sprite sheets, fonts and sounds
 * must decode. The boot loaders must resolve every name the levels ask for. setUp attaches a new
 * engine to a fresh activity before any loader runs.
 */
package com.solvelix.adventuresmash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameAssetsTest {
    AndroidGame activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AndroidGame.class).setup().get();
        AndroidGame.GameView view = new AndroidGame.GameView(activity);
        activity.setContentView(view);
        activity.engine = new GameEngine(activity, view);
    }

    /**
     * Fails with the path as message if the file reads empty or does not parse, and returns the
     * parsed object otherwise.
     */
    static JsonObject data(String path) {
        String text = ResourceReader.read(path);
        assertTrue(path, text.length() > 0);
        JsonObject json = new JsonObject().parse(text);
        assertNotNull(path, json);
        return json;
    }

    /**
     * Lists an asset folder recursively and returns paths relative to "monkey/", such as
     * "art/x.png". A name with no dot is taken as a subfolder, so a file without an extension
     * would be listed as a folder.
     */
    List<String> files(String dir) throws Exception {
        List<String> out = new ArrayList<String>();
        for (String name : activity.getAssets().list("monkey/" + dir)) {
            String path = dir + "/" + name;
            if (name.indexOf('.') < 0) {
                out.addAll(files(path));
            } else {
                out.add(path);
            }
        }
        return out;
    }

    @Test
    public void chaptersCoverLevelFilesAndMapWheelAndBackgroundsNameShippedArt() throws Exception {
        for (String name : new String[]{"board", "character", "gear", "gearop", "ai", "map", "map_objects",
                "map_rewards", "wheel", "tips_and_help"}) {
            data("data/" + name + ".json");
        }
        JsonObject game = data("data/game.json");

        JsonArray chapters = game.getArray("chapters");
        assertTrue(chapters.size() >= 2);
        // next holds the first level each chapter must start at, so ranges run on from 0 with no
        // gaps: a chapter covering 0 to 4 forces the next to start at 5.
        int next = 0;
        for (int i = 0; i < chapters.size(); i++) {
            IndexRange chapter = new IndexRange().load(i, chapters.getObject(i));
            assertEquals(next, chapter.first);
            assertTrue(chapter.length() >= 3);
            for (int level = chapter.first; level <= chapter.last; level++) {
                // Level index i maps to a file numbered i + 1 padded to three digits, so index 0
                // reads level001.json, whose "lev" must be 1.
                JsonObject json = data(String.format("levels/base/level%03d.json", level + 1));
                assertEquals(level + 1, json.getInt("lev", 0));
            }
            next = chapter.last + 1;
        }

        JsonArray pins = game.getArray("map_characters");
        for (int i = 0; i < pins.size(); i++) {
            MapObjectDef pin = new MapObjectDef().load(i, pins.getObject(i));
            // Pin art paths carry no extension, while background layer names also lack the "art/"
            // prefix that is added here.
            assertTrue(pin.artPath, TextureLoader.exists(pin.artPath + ".png"));
        }
        JsonArray backgrounds = game.getArray("backgrounds");
        for (int i = 0; i < backgrounds.size(); i++) {
            JsonArray layers = backgrounds.getObject(i).getArray("imgs");
            for (int j = 0; j < layers.size(); j++) {
                ImageEntry layer = new ImageEntry().loadFrom(layers.getObject(j));
                assertTrue(layer.fileName, TextureLoader.exists("art/" + layer.fileName + ".png"));
            }
        }

        JsonObject wheel = data("data/wheel.json");
        JsonArray slots = wheel.getArray("rewards");
        int slices = 0;
        for (int i = 0; i < slots.size(); i++) {
            // Each slot counts "siz" slices, 1 by default, and the total must equal "slices", 10
            // by default; every item rule must load with a nonzero kind.
            slices += slots.getObject(i).getInt("siz", 1);
            JsonArray items = slots.getObject(i).getArray("items");
            for (int j = 0; j < items.size(); j++) {
                assertTrue(new WheelItemRule().load(items.getObject(j)).kind != 0);
            }
        }
        assertEquals(wheel.getInt("slices", 10), slices);
    }

    @Test
    public void bootPicturesAndSheetsDecodeAndSheetsRegisterTheirFrames() throws Exception {
        for (String path : new String[]{"art/logo3.png", "art/load_frame.png", "art/load_back.png", "art/load_bar.png"}) {
            Texture t = TextureLoader.load(path);
            // Each boot picture must load with a width from 1 to 404.
            assertTrue(path, t.isLoaded() && t.getWidth() > 0 && t.getWidth() <= 404);
        }
        assertTrue(files("art").size() > 250);
        for (String path : files("spritesheet")) {
            if (path.endsWith(".json")) {
                // substring(12) strips the 12-character "spritesheet/" prefix, leaving the name
                // relative to that folder, which is loaded with "art/" as the image folder.
                String name = path.substring(12);
                assertNotNull(path, TextureLoader.load("spritesheet/", name, "art/", false));
            }
        }
        assertEquals(96, TextureLoader.load("art/dwof_wheel.png").getWidth());
        assertTrue(TextureLoader.load("art/map_tile_2_1.png").isLoaded());
        assertTrue(TextureLoader.load("art/logo3.png").isLoaded());

        for (String font : new String[]{"fonts/hdr.txt", "fonts/txt.txt"}) {
            BitmapFont f = new BitmapFont().loadFont(font);
            // Both fonts hold 0x2206 + 1 glyph slots, so 0x2206 is the highest index. Page 1 is
            // 256 wide. A wider 'W' than 'i' shows that per-glyph metrics were read rather than
            // one fixed advance.
            assertEquals(0x2206 + 1, f.frontGlyphs.length);
            assertEquals(256, f.pages[1].getWidth());
            assertTrue(f.frontGlyphs['W'].metrics.advance > f.frontGlyphs['i'].metrics.advance);
        }
        assertTrue(TextureLoader.exists("fonts/hdr.ttf") && TextureLoader.exists("fonts/txt.ttf"));
    }

    @Test
    public void soundsAndMusicAreOggStreamsUnderTheNamesTheSoundManagersBuild() throws Exception {
        List<String> sounds = files("sound/version2");
        assertTrue(sounds.size() > 50);
        // Names built with the NativeBridge extensions must match shipped files, so a changed
        // extension fails here.
        sounds.add("music/version2/game_start_03" + NativeBridge.musicExtension());
        sounds.add("sound/version2/button_1" + NativeBridge.soundExtension());
        for (String path : sounds) {
            byte[] head = BaseApp.getInstance().readBytes(PathUtils.resolve(path));
            // ISO-8859-1 maps each byte to one character, so the first four bytes compare directly
            // with "OggS".
            assertTrue(path, head != null && new String(head, 0, 4, "ISO-8859-1").equals("OggS"));
        }
    }

    // The boot's own loaders read the data; every name that a level, a character or a gear asks
    // for is defined, and the loaders log nothing missing.
    @Test
    public void theBootLoadersFindEveryNameTheDataAsksFor() {
        GameBoot.init();
        BoardRules.loadData();
        // Walks every level index up to the last level of the last chapter.
        for (int level = 0; level <= BoardRules.chapters.get(BoardRules.getChapterCount() - 1).last; level++) {
            Level data = Level.loadLevel("base", level);
            assertNotNull(BoardRules.getBackground(data.background));
            for (TokenSlot slot : data.tokens) assertNotNull(slot.token);
            for (CharacterData2 player : data.players) {
                assertNotNull(player.weapon);
                assertNotNull(player.equipment);
                for (Gear ability : player.abilities) assertNotNull(ability);
                // The plan itself is unused; the call is there so any unresolved name shows up in
                // the log checked below.
                if (player.ai.length() > 0) AiBehaviorLoader.getPlan(player.ai);
            }
        }
        // Any message under the "Monkey" tag containing "missing", in any case, fails the test
        // with that message.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Monkey")) {
            assertTrue(item.msg, !item.msg.toLowerCase().contains("missing"));
        }
    }
}
