/*
 * Saves and loads the game as one JSON object. serialize collects the sound and music settings,
 * the game state and the main game's data, and can cipher the text; saveGame writes the ciphered
 * form through Clock. loadFromString reverses this: an empty buffer means no save, text not
 * starting with "{" is deciphered, and the parsed object goes to the same four readers in the same
 * order.
 */
package com.solvelix.adventuresmash;

class SaveManager
{

    // Cipher is self-reciprocal, meaning running it twice with the same seed returns you to the original string
    public static String applyCipher(String str)
    {
        int[] toks = StringUtils.stringToInts(str);

        int length = StringUtils.arrayLength(toks);
        if (length == 0)
        {
            return "";
        }

        // The first token carries the seed. A first token of 123 gives seed 0, so a random seed
        // between 40 and 80 is added to it; an encoded first token of 123 + seed yields that seed
        // back and is reset to 123.
        int seed = toks[0] - 123;
        if (seed == 0)
        {
            seed = (int) RandomUtil.range(40.0f, 80.0f);

            toks[0] += seed;
        }
        else
        {
            toks[0] -= seed;
        }

        for (int i = 1; i < length; i++)
        {
            int value = toks[i];

            // Each position gets its own key, and XORing with the same key restores the token. For
            // example, with seed 50 and i = 1: 33 % 152 = 33, plus 50 is 83, and 83 | 0x80 = 211.
            value ^= (((i * 0x21) % 0x98) + seed) | 0x80;

            toks[i] = value;
        }

        str = StringUtils.intsToString(toks);

        return str;
    }

    public static String serialize(boolean cipher)
    {
        String buffer;
        JsonObject json = new JsonObject().init();

        SoundSettings.writeSettings(json);
        MusicController2.writeSettings(json);
        GameState.saveStateStatic(json);

        // The main game's data is written after the three settings blocks.
        MainGame.instance.onEvent(json);

        buffer = json.toJsonString();

        if (cipher)
        {
            buffer = applyCipher(buffer);
        }

        return buffer;
    }

    public static int saveGame()
    {
        String buffer = SaveManager.serialize(true);

        Clock.writeSave(buffer);

        return 0;
    }

    public static int loadFromString(String buffer)
    {
        if (buffer.length() == 0)
        { // no save
            return 0;
        }

        if (!buffer.startsWith("{"))
        { // non-json string, assumed to be encoded
            buffer = applyCipher(buffer);
        }

        JsonObject json = new JsonObject();
        json = json.parse(buffer);
        // A parse that yields null loads nothing, and the method still returns 0.
        if (json != null)
        {
            SoundSettings.readSettings(json);
            MusicController2.readSettings(json);
            GameState.loadStateStatic(json);
            MainGame.instance.onMessage(json);
        }

        return 0;
    }

    public static int loadGame()
    {
        String buffer = Clock.readSave();
        SaveManager.loadFromString(buffer);

        return 0;
    }
}
