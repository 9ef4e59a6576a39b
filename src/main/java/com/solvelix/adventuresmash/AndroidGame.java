/*
 * Ties an Android activity to a GameEngine and a list of BaseAdsSdk delegates. Each lifecycle
 * callback goes to the delegates in list order first, then to the engine if one is set; until
 * engine is assigned, a null check skips every engine call. onCreate registers two broadcast
 * receivers built with this activity, and onDestroy unregisters them, so the two must stay paired.
 * GameView is the drawing surface: it paints the latest frame bitmap and turns touches, shift keys
 * and size changes into engine calls.
 */
package com.solvelix.adventuresmash;

import android.app.Activity;
import android.content.Context;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The game's activity base: runs the engine's frames while resumed, and passes lifecycle calls,
 * activity results and the back key to the registered services before the game.
 */
public class AndroidGame extends Activity {
   GameView gameView;
   /**
    * Every use below checks this for null first, so the activity runs without an engine.
    */
   GameEngine engine;
   /**
    * Final and read in insertion order by each forwarded callback; when it is empty, only the
    * engine sees the calls.
    */
   final ArrayList<BaseAdsSdk> delegates = new ArrayList<BaseAdsSdk>();
   /**
    * Each new message replaces the previous one, and nothing here clears it.
    */
   Intent pushMessage;
   Intent registerIntent;
   PushMessageReceiver pushMessageReceiver;
   PushRegisterReceiver pushRegisterReceiver;

   /**
    * Listens for the push messages and registration results that the push service broadcasts
    * inside the app.
    */
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.pushMessageReceiver = new PushMessageReceiver(this);
      this.pushRegisterReceiver = new PushRegisterReceiver(this);
      // Both action names start with the package name, so only this app's actions match the
      // filters.
      this.listen(this.pushMessageReceiver, this.getPackageName() + ".action.PUSH_MESSAGE_RECEIVE");
      this.listen(this.pushRegisterReceiver, this.getPackageName() + ".com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION");
   }

   final void listen(BroadcastReceiver receiver, String action) {
      // On API 33 and later the receiver is registered as not exported, so broadcasts from other
      // apps don't reach it; earlier releases use the two-argument form.
      if(Build.VERSION.SDK_INT >= 33) {
         this.registerReceiver(receiver, new IntentFilter(action), RECEIVER_NOT_EXPORTED);
      } else {
         this.registerReceiver(receiver, new IntentFilter(action));
      }
   }

   @Override
   protected void onStart() {
      super.onStart();
      for(BaseAdsSdk d : this.delegates) {
         d.onStart();
      }
   }

   @Override
   protected void onStop() {
      super.onStop();
      for(BaseAdsSdk d : this.delegates) {
         d.onStop();
      }
   }

   @Override
   protected void onResume() {
      super.onResume();
      for(BaseAdsSdk d : this.delegates) {
         // Each delegate gets both its onResume and its resume hooks, in that order.
         d.onResume();
         d.resume();
      }

      if(this.engine != null) {
         // The engine resumes before frames restart; onPause undoes this in the reverse order,
         // stopping frames and then pausing.
         this.engine.resume();
         this.engine.startFrames();
      }
   }

   @Override
   protected void onPause() {
      super.onPause();
      for(BaseAdsSdk d : this.delegates) {
         d.pause();
      }

      if(this.engine != null) {
         this.engine.stopFrames();
         this.engine.pause();
      }
   }

   @Override
   protected void onDestroy() {
      // Delegates are torn down before the engine, and the receivers are unregistered before
      // super.onDestroy runs.
      for(BaseAdsSdk d : this.delegates) {
         d.destroy();
      }

      if(this.engine != null) {
         this.engine.stopFrames();
         this.engine.dispose();
      }

      // Pairs with the registration in onCreate; unregistering a receiver that is not registered
      // throws IllegalArgumentException.
      this.unregisterReceiver(this.pushMessageReceiver);
      this.unregisterReceiver(this.pushRegisterReceiver);
      super.onDestroy();
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      for(BaseAdsSdk d : this.delegates) {
         d.onActivityResult(requestCode, resultCode, data);
      }
   }

   /**
    * A service that consumes the back key keeps it from the game; otherwise the game gets key
    * 416 down and up.
    */
   @Override
   public void onBackPressed() {
      for(BaseAdsSdk d : this.delegates) {
         // handleBackPressed is asked first and onBackPressed only when it returns false; the
         // first delegate that consumes the key ends the loop, so later delegates are not asked.
         if(d.handleBackPressed() || d.onBackPressed()) {
            return;
         }
      }

      // super.onBackPressed is never called, so the back key never finishes the activity here.
      if(this.engine != null) {
         // Uses the same type codes, 1 down and 2 up, that GameView.shiftKey sends.
         this.engine.keyEvent(1, 416);
         this.engine.keyEvent(2, 416);
      }
   }

   /**
    * Keeps the last push message for the game.
    */
   public void handlePushMessage(Intent intent) {
      this.pushMessage = intent;
      // getExtras may be null, which string concatenation logs as the word null.
      Log.i("Monkey", "push message " + intent.getExtras());
   }

   /**
    * Keeps the last push registration result for the game.
    */
   public void handleRegisterIntent(Intent intent) {
      this.registerIntent = intent;
      Log.i("Monkey", "push registration " + intent.getExtras());
   }

   /**
    * Shows the frames the graphics device draws, and passes touches to the engine as touch
    * events (1 down, 2 move, 3 up) with the finger's pointer id, and the shift keys as key 16.
    */
   public static class GameView extends View {
      /**
       * Drawn unscaled at the view's top-left corner.
       */
      Bitmap frame;
      /**
       * While null, touches return false and size changes and shift keys are not forwarded.
       */
      GameEngine engine;

      public GameView(Context context) {
         super(context);
         // Focus lets the view receive the key events that onKeyDown and onKeyUp handle.
         this.setFocusable(true);
      }

      public GameView(Context context, AttributeSet attrs) {
         super(context, attrs);
         this.setFocusable(true);
      }

      @Override
      protected void onDraw(Canvas canvas) {
         // Drawing a recycled bitmap throws, so a recycled frame is skipped and nothing is drawn.
         if(this.frame != null && !this.frame.isRecycled()) {
            canvas.drawBitmap(this.frame, 0.0F, 0.0F, null);
         }
      }

      @Override
      protected void onSizeChanged(int w, int h, int oldw, int oldh) {
         // A size change that arrives before the engine is set is dropped and not replayed later.
         if(this.engine != null) {
            this.engine.onResize(w, h);
         }
      }

      @Override
      public boolean onTouchEvent(MotionEvent event) {
         if(this.engine == null) {
            return false;
         }

         // The masked action and the action index together say which pointer a down or up refers
         // to when several fingers touch.
         int action = event.getActionMasked();
         int index = event.getActionIndex();
         switch(action) {
         case MotionEvent.ACTION_DOWN:
         case MotionEvent.ACTION_POINTER_DOWN:
            // onPointerDown receives every phase; its first argument, here 1, carries the phase.
            this.engine.onPointerDown(1, event.getPointerId(index), event.getX(index), event.getY(index));
            break;
         case MotionEvent.ACTION_MOVE:
            // One move event can carry several pointers, and the action index means nothing for
            // moves, so every pointer is reported with phase 2.
            for(int i = 0; i < event.getPointerCount(); ++i) {
               this.engine.onPointerDown(2, event.getPointerId(i), event.getX(i), event.getY(i));
            }
            break;
         case MotionEvent.ACTION_UP:
         case MotionEvent.ACTION_POINTER_UP:
         // A cancel is reported as an up (3), so the engine sees the pointer released.
         case MotionEvent.ACTION_CANCEL:
            this.engine.onPointerDown(3, event.getPointerId(index), event.getX(index), event.getY(index));
            break;
         default:
            break;
         }

         // Returns true even for unhandled actions so the view keeps getting the rest of the
         // gesture.
         return true;
      }

      @Override
      public boolean onKeyDown(int keyCode, KeyEvent event) {
         // Keys other than shift fall through to View's default handling.
         return this.shiftKey(keyCode, 1) || super.onKeyDown(keyCode, event);
      }

      @Override
      public boolean onKeyUp(int keyCode, KeyEvent event) {
         return this.shiftKey(keyCode, 2) || super.onKeyUp(keyCode, event);
      }

      final boolean shiftKey(int keyCode, int type) {
         // Left and right shift both become key 16, so the engine can't tell them apart.
         if(this.engine == null || (keyCode != KeyEvent.KEYCODE_SHIFT_LEFT && keyCode != KeyEvent.KEYCODE_SHIFT_RIGHT)) {
            return false;
         }

         this.engine.keyEvent(type, 16);
         return true;
      }
   }
}
