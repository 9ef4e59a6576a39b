package com.solvelix.adventuresmash;

import android.content.Intent;

/**
 * A service that follows the game activity: registered with BBAndroidGame.getGame()
 * .addActivityDelegate, it gets the activity's lifecycle calls, its results and the back key
 * (which it consumes by returning true). A service overrides the calls it needs.
 */
class BaseAdsSdk {
   public void onStart() {
   }

   public void onStop() {
   }

   public void onResume() {
   }

   public void resume() {
   }

   public void pause() {
   }

   public void destroy() {
   }

   public void onActivityResult(int requestCode, int resultCode, Intent data) {
   }

   public boolean handleBackPressed() {
      return false;
   }

   public boolean onBackPressed() {
      return false;
   }
}
