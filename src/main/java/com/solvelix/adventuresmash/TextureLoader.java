package com.solvelix.adventuresmash;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Frame begin/end and the shared textures by name, including the regions of atlas sheets
 * (spritesheet/*.json: "frames" name -> "frame" {x, y, w, h}, "meta" {"image"}).
 */
class TextureLoader {
   static Object font;
   static int firstChar;
   static final HashMap<String, Texture> textures = new HashMap<String, Texture>();

   public static void setHandler(GameHandler h) {
      GlMatrix.device = h;
   }

   public static void configure(Object f, int first) {
      font = f;
      firstChar = first;
   }

   /**
    * Starts a frame: clears it to black and resets matrix, colour, alpha and clip.
    */
   public static void begin() {
      GlMatrix.reset();
      if(GlMatrix.device != null) {
         GlMatrix.device.clear(0xFF000000);
      }
   }

   /**
    * Ends a frame; after a low-memory warning the unused textures are freed.
    */
   public static void end() {
      GlMatrix.reset();
      if(MemoryMonitor.isLowMemory()) {
         MemoryMonitor.setLowMemory(false);
         for(Texture t : textures.values()) {
            if(t.refs <= 0 && !t.persistent && !t.locked) {
               t.free();
            }
         }
      }
   }

   static void discardAll() {
      for(Texture t : textures.values()) {
         t.free();
      }
   }

   public static int pendingCount() {
      int n = 0;
      for(Texture t : textures.values()) {
         if(t.state == Texture.LOADING) {
            ++n;
         }
      }

      return n;
   }

   public static boolean exists(String path) {
      if(textures.containsKey(path)) {
         return true;
      }

      InputStream in = BaseApp.getInstance().openStream(PathUtils.resolve(path));
      if(in == null) {
         return false;
      }

      try {
         in.close();
      } catch (java.io.IOException e) {
      }

      return true;
   }

   static Texture get(String path) {
      Texture t = textures.get(path);
      if(t == null) {
         t = new Texture(path);
         textures.put(path, t);
      }

      return t;
   }

   public static Texture load(String path) {
      return load(path, false, true);
   }

   /**
    * The shared texture for path, loading it if it isn't loaded; async loads on a loader thread.
    */
   public static Texture load(String path, boolean async, boolean smooth) {
      Texture t = get(path);
      t.setSmooth(smooth);
      t.load(async);
      return t;
   }

   public static void preload(String path, boolean async, boolean smooth) {
      load(path, async, smooth);
   }

   public static SpriteFrames load(String path, int frameCount, int flags) {
      return GlMatrix.loadTexture(path, frameCount, flags);
   }

   public static Texture load(String dir, String json) {
      return load(dir, json, "art/", false);
   }

   /**
    * Loads the atlas dir+json and its sheet picture, and registers each frame as the texture
    * artDir+name. Returns the sheet, or null when the atlas can't be read.
    */
   public static Texture load(String dir, String json, String artDir, boolean locked) {
      String text = BaseApp.getInstance().readText(PathUtils.resolve(dir + json));
      Texture sheet;
      try {
         JSONObject atlas = new JSONObject(text);
         sheet = get(dir + atlas.getJSONObject("meta").getString("image"));
         sheet.setLocked(locked);
         sheet.load(false);
         JSONObject frames = atlas.getJSONObject("frames");
         Iterator<String> keys = frames.keys();
         while(keys.hasNext()) {
            String key = keys.next();
            JSONObject f = frames.getJSONObject(key).getJSONObject("frame");
            Texture region = new Texture(artDir + key, sheet, f.getInt("x"), f.getInt("y"), f.getInt("w"), f.getInt("h"));
            region.locked = locked;
            textures.put(region.name, region);
         }
      } catch (JSONException e) {
         return null;
      }

      return sheet;
   }

   public static void push() {
      GlMatrix.push();
   }

   public static void pop() {
      GlMatrix.pop();
   }

   public static void translate(float x, float y) {
      GlMatrix.translate(x, y);
   }

   public static void scale(float x, float y) {
      GlMatrix.scale(x, y);
   }

   public static void multiply(float[] m) {
      GlMatrix.transform(m[0], m[1], m[2], m[3], m[4], m[5]);
   }

   public static float[] currentMatrix() {
      return GlMatrix.matrix();
   }
}
