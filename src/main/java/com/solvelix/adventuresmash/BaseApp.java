/*
 * Base of the running app: it holds the single instance and the GameDelegate, forwards lifecycle
 * and input calls to the game while holding a lock on the game object, and reads files or URLs
 * into bytes or decoded text. The forwarding methods drop calls until start() has run, and update
 * also skips them while paused. A RuntimeException from the game goes to handleError, which exits
 * on an empty message and otherwise rethrows after optional logging. Size, item, path and id
 * lookups return fixed defaults here.
 */
package com.solvelix.adventuresmash;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

abstract class BaseApp {
   /**
    * Set by each constructor call, so it holds the most recently built app.
    */
   protected static BaseApp instance;
   protected GameDelegate game;
   protected boolean active;
   protected int speed;
   protected boolean started;
   protected boolean paused;
   protected boolean debug;
   /**
    * Taken at construction; getElapsed counts from it.
    */
   protected long startTime;

   public BaseApp() {
      instance = this;
      this.debug = "release".equals("debug");
      this.startTime = System.currentTimeMillis();
   }

   public static BaseApp getInstance() {
      return instance;
   }

   public void setGame(GameDelegate var1) {
      this.game = var1;
   }

   public GameDelegate getGame() {
      return this.game;
   }

   public void setActive(boolean var1) {
      this.active = var1;
   }

   public void setSpeed(int var1) {
      this.speed = var1;
   }

   public int getElapsed() {
      long var1 = System.currentTimeMillis();
      // The cast to int wraps after 2147483647 ms, which is about 24.8 days of running.
      return (int)(var1 - this.startTime);
   }

   public int lookupId(String var1) {
      return -1;
   }

   public String getName() {
      return "";
   }

   public String readText(String var1) {
      byte[] var2 = this.readBytes(var1);
      String var5;
      // A missing or unreadable source gives an empty string, never null.
      if (var2 != null) {
         var5 = this.decodeUtf8(var2);
      } else {
         var5 = "";
      }

      return var5;
   }

   public boolean poll(int var1, float[] var2, float[] var3, float[] var4, boolean[] var5) {
      return false;
   }

   int getWidth() {
      return 0;
   }

   int getHeight() {
      return 0;
   }

   IntPoint[] getItems() {
      return new IntPoint[0];
   }

   IntPoint getItem() {
      return null;
   }

   String resolvePath(String var1) {
      return "";
   }

   public InputStream openStream(String var1) {
      InputStream var4 = null;

      InputStream var7;
      try {
         // Only http: and https: go to the network; anything else is opened as a file through
         // resolvePath. Any IOException makes this return null, and the caller must close a stream
         // it gets.
         if(!var1.startsWith("http:") && !var1.startsWith("https:")) {
            var7 = new FileInputStream(this.resolvePath(var1));
         } else {
            URL var5 = new URL(var1);
            URLConnection var6 = var5.openConnection();
            var7 = new BufferedInputStream(var6.getInputStream());
         }

         var4 = var7;
      } catch (IOException var10) {
         ;
      }

      return var4;
   }

   byte[] readBytes(String var1) {
      byte[] var5 = null;

      try {
         // Reads in 4096-byte chunks into a growing buffer; returns null when the stream cannot be
         // opened or a read fails.
         InputStream var6 = this.openStream(var1);
         if(var6 != null) {
            try {
            ByteArrayOutputStream var7 = new ByteArrayOutputStream(1024);
            byte[] var2 = new byte[4096];

            while(true) {
               int var3 = var6.read(var2);
               if(var3 < 0) {
                  var6.close();
                  return var7.toByteArray();
               }

               var7.write(var2, 0, var3);
            }
            } finally {
               var6.close();
            }
         }
      } catch (IOException var11) {
         ;
      }

      return var5;
   }

   public void exit() {
      System.exit(0);
   }

   public void handleError(RuntimeException var1) {
      String var3 = var1.getMessage();
      // An empty message ends the app quietly through exit; a null message is logged with toString
      // in debug mode, and then the exception is rethrown.
      if(var3 != null && var3.equals("")) {
         this.exit();
      } else {
         if(this.debug) {
            StringBuilder var2 = (new StringBuilder()).append("Monkey Runtime Error : ");
            if(var3 == null) {
               var3 = var1.toString();
            }

            StringUtils.logMessage(var2.append(var3).toString());
            StringUtils.logMessage(StringUtils.dump());
         }

         throw var1;
      }
   }

   void start() {
      if(!this.started) {
         // started is set before startGame runs, so a failing start is not tried again.
         this.started = true;

         try {
            synchronized(this.game) {
               this.game.startGame();
            }
         } catch (RuntimeException var4) {
            this.handleError(var4);
         }
      }
   }

   void pause() {
      // Pause and resume each act only on a change of state, so repeated calls do not reach the
      // game twice.
      if(this.started && !this.paused) {
         this.paused = true;

         try {
            synchronized(this.game) {
               this.game.suspendGame();
            }
         } catch (RuntimeException var4) {
            this.handleError(var4);
         }
      }
   }

   void resume() {
      if(this.started && this.paused) {
         this.paused = false;

         try {
            synchronized(this.game) {
               this.game.resumeGame();
            }
         } catch (RuntimeException var4) {
            this.handleError(var4);
         }
      }
   }

   void update() {
      if(this.started && !this.paused) {
         try {
            synchronized(this.game) {
               this.game.updateGame();
            }
         } catch (RuntimeException var4) {
            this.handleError(var4);
         }
      }
   }

   void render() {
      // Unlike update, render checks only started, so the game is still drawn while paused.
      if(this.started) {
         try {
            synchronized(this.game) {
               this.game.renderGame();
            }
         } catch (RuntimeException var4) {
            this.handleError(var4);
         }
      }
   }

   void onResize(int var1, int var2) {
      if(this.started) {
         try {
            synchronized(this.game) {
               this.game.resizeGame(var1, var2);
            }
         } catch (RuntimeException var6) {
            this.handleError(var6);
         }
      }
   }

   void onPointerDown(int var1, int var2, float var3, float var4) {
      if(this.started) {
         try {
            synchronized(this.game) {
               this.game.pointerDown(var1, var2, var3, var4);
            }
         } catch (RuntimeException var8) {
            this.handleError(var8);
         }
      }
   }

   void onPointerMove(int var1, int var2, float var3, float var4, float var5) {
      if(this.started) {
         try {
            synchronized(this.game) {
               this.game.pointerMove(var1, var2, var3, var4, var5);
            }
         } catch (RuntimeException var8) {
            this.handleError(var8);
         }
      }
   }

   void dispose() {
      if(this.started) {
         try {
            synchronized(this.game) {
               this.game.disposeGame();
            }
         } catch (RuntimeException var4) {
            this.handleError(var4);
         }
      }
   }

   private String decodeLatin1(byte[] var1) {
      int var2 = var1.length;
      char[] var3 = new char[var2];

      for(int var4 = 0; var4 < var2; ++var4) {
         // Each byte becomes the char with the same code 0 to 255, so this decoding cannot fail.
         var3[var4] = (char)(var1[var4] & 255);
      }

      return new String(var3);
   }

   // Honours UTF-16 byte order marks; malformed UTF-8 falls back to Latin-1.
   private String decodeUtf8(byte[] var1) {
      boolean var2 = false;
      int var3 = var1.length;
      StringBuilder var4 = new StringBuilder();
      int var5;
      if(var3 > 0) {
         var5 = var1[0] & 255;
      } else {
         var5 = -1;
      }

      int var6 = -1;
      if(var3 > 1) {
         var6 = var1[1] & 255;
      }

      // Bytes FE FF mean big-endian UTF-16: bytes are paired from index 2, and an odd trailing
      // byte is dropped.
      if(var5 == 254 && var6 == 255) {
         int var7 = 2;

         while(var7 < var3 - 1) {
            char var19 = (char)((var1[var7] & 255) << 8 | var1[var7 + 1] & 255);
            var4.append(var19);
            var7 += 2;
         }
      } else if(var5 == 255 && var6 == 254) {
         int var7 = 2;

         while(var7 < var3 - 1) {
            char var25 = (char)((var1[var7 + 1] & 255) << 8 | var1[var7] & 255);
            var4.append(var25);
            var7 += 2;
         }
      } else {
         int var7;
         if(var3 > 2) {
            var7 = var1[2] & 255;
         } else {
            var7 = -1;
         }

         int var8;
         // A leading EF BB BF marker is skipped, so decoding starts at index 3.
         if(var5 == 239 && var6 == 187 && var7 == 191) {
            var8 = 3;
         } else {
            var8 = 0;
         }

         while(var8 < var3) {
            int var9 = var1[var8] & 255;
            ++var8;
            if((var9 & 128) != 0) {
               // Two-byte form: C3 A9 gives (3 << 6) | 0x29 = 0xE9.
               if((var9 & 224) == 192) {
                  if(var8 >= var3 || (var1[var8] & 192) != 128) {
                     var2 = true;
                     break;
                  }

                  var9 = (var9 & 31) << 6 | var1[var8] & 63;
                  ++var8;
               } else {
                  // Only one-, two- and three-byte forms are accepted; a stray continuation byte
                  // or a four-byte lead counts as malformed.
                  if((var9 & 240) != 224) {
                     var2 = true;
                     break;
                  }

                  if(var8 + 1 >= var3 || (var1[var8] & 192) != 128 || (var1[var8 + 1] & 192) != 128) {
                     var2 = true;
                     break;
                  }

                  // Three-byte form: E2 82 AC gives (2 << 12) | (2 << 6) | 0x2C = 0x20AC.
                  var9 = (var9 & 15) << 12 | (var1[var8] & 63) << 6 | var1[var8 + 1] & 63;
                  var8 += 2;
               }
            }

            char var13 = (char)var9;
            var4.append(var13);
         }

         // Any malformed sequence throws away the partial result and decodes the whole input as
         // Latin-1.
         if(var2) {
            return this.decodeLatin1(var1);
         }
      }

      return var4.toString();
   }
}
