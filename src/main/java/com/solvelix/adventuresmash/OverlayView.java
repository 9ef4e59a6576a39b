/*
 * Lays out native Android views over the game at absolute pixel positions. onMeasure takes the
 * full size it is offered. It measures each child exactly at its layout width and height, or at
 * the parent's size when that value is negative. onLayout then puts each child at the x and y of
 * its AbsoluteLayoutParams, or at the top left for other params.
 */
package com.solvelix.adventuresmash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds the native views shown over the game; each child sits at the x, y of its
 * AbsoluteLayoutParams with their width and height.
 */
class OverlayView extends ViewGroup {
   OverlayView(Activity activity) {
      super(activity);
   }

   /**
    * Pixel offset of the child's top-left corner within this view.
    */
   static class AbsoluteLayoutParams extends ViewGroup.LayoutParams {
      public int x;
      public int y;

      AbsoluteLayoutParams(int x, int y, int width, int height) {
         super(width, height);
         this.x = x;
         this.y = y;
      }
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      int width = MeasureSpec.getSize(widthMeasureSpec);
      int height = MeasureSpec.getSize(heightMeasureSpec);
      int count = this.getChildCount();
      for(int i = 0; i < count; ++i) {
         View child = this.getChildAt(i);
         ViewGroup.LayoutParams lp = child.getLayoutParams();
         // A negative size (MATCH_PARENT is -1, WRAP_CONTENT is -2) fills the parent. For example,
         // with a 1080-pixel width and lp.width -1, the child is measured at 1080.
         int w = lp.width < 0 ? width : lp.width;
         int h = lp.height < 0 ? height : lp.height;
         child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
      }

      // The view always claims the whole size offered, whatever its children need.
      this.setMeasuredDimension(width, height);
   }

   @Override
   protected void onLayout(boolean changed, int l, int t, int r, int b) {
      int count = this.getChildCount();
      for(int i = 0; i < count; ++i) {
         View child = this.getChildAt(i);
         if(child.getLayoutParams() instanceof AbsoluteLayoutParams) {
            AbsoluteLayoutParams lp = (AbsoluteLayoutParams)child.getLayoutParams();
            child.layout(lp.x, lp.y, lp.x + child.getMeasuredWidth(), lp.y + child.getMeasuredHeight());
         } else {
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
         }
      }
   }

   @Override
   protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
      // Params of any other type fail this check, and ViewGroup then passes them to
      // generateLayoutParams.
      return p instanceof AbsoluteLayoutParams;
   }

   @Override
   protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
      // A child added without params fills the whole view from the top left.
      return new AbsoluteLayoutParams(0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
   }
}
