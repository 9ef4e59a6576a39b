/*
 * Turns touches into a value on a track with a draggable thumb and an optional fill, stored
 * internally as a fraction from 0 to 1 along the track. getValue maps that fraction through an
 * optional flip, an optional quadratic curve around zero and the configured range, and
 * setClampedValue runs the same steps backwards. The slider is horizontal when wider than tall and
 * vertical otherwise, and refreshLayout resizes the parts and repositions the thumb after a size
 * change. Press and drag handlers turn touch positions into fractions and post an event, keyed by
 * code 100 packed with this slider's id, to the registered listener.
 */
package com.solvelix.adventuresmash;

class Slider extends Widget {
   Widget track;
   Widget thumb;
   NineSliceSprite fill;
   boolean vertical;
   int texWidth;
   int texHeight;
   /**
    * Fraction along the track; -1 until the first setValue, which clamps it to 0.
    */
   float value;
   boolean curved;
   float minValue;
   /**
    * minValue is always below maxValue; inverted records that the range was given from high to
    * low.
    */
   float maxValue;
   boolean inverted;
   boolean discrete;
   EffectSet listener;
   float length;
   float thumbSize;
   /**
    * Track fraction under the last press or drag; -1 after release.
    */
   float dragStart;

   public Slider() {
      super();
      this.track = null;
      this.thumb = null;
      this.fill = null;
      this.vertical = false;
      this.texWidth = 0;
      this.texHeight = 0;
      this.value = -1f;
      this.curved = false;
      this.minValue = 0f;
      this.maxValue = 1f;
      this.inverted = false;
      this.discrete = false;
      this.listener = null;
      this.length = 100f;
      this.thumbSize = 0f;
      this.dragStart = 0f;
   }

   public final Slider setTag(int poolIndex) {
      super.withPoolTag(poolIndex);
      return this;
   }

   public static Object obtain() {
      ObjectPool pool = PooledObject.poolAt(13);
      return pool.size() > 0 ? pool.pop() : new Slider().setTag(13);
   }

   @Override
   public final float getWidth() {
      return super.getWidth();
   }

   @Override
   public final float getHeight() {
      return super.getHeight();
   }

   @Override
   public final int setWidth(float size) {
      super.setWidth(size);
      this.refreshLayout();
      return 0;
   }

   public final int setValue(float value) {
      if(this.thumb != null) {
         this.value = value;
         if(this.value < 0f) {
            this.value = 0f;
         }

         if(this.value > 1f) {
            this.value = 1f;
         }

         if(this.vertical) {
            // The thumb's centre moves between half its size from each end: width 200, thumb width
            // 40 and value 0.5 give x = 20 + 160 * 0.5 = 100.
            this.thumb.setY(this.thumb.getHeight() / 2f + (this.getHeight() - this.thumb.getHeight()) * this.value);
         }
         else {
            this.thumb.setX(this.thumb.getWidth() / 2f + (this.getWidth() - this.thumb.getWidth()) * this.value);
         }

         if(this.fill != null) {
            // The fill is cropped in proportion to the value.
            this.fill.setCrop(0f, 0f, this.value * 0.98f, 1f);
         }
      }

      return 0;
   }

   @Override
   public final int refreshLayout() {
      // Runs only when the track size differs from the slider's, so an unchanged size does no
      // work.
      if(this.track != null && this.thumb != null && (this.track.getWidth() != this.getWidth() || this.track.getHeight() != this.getHeight())) {
         this.track.resize(this.getWidth(), this.getHeight());
         if(this.fill != null) {
            this.fill.resize(this.getWidth(), this.getHeight());
         }

         float thumbExtent;
         // A square slider counts as vertical, and the thumb's extent matches the slider's narrow
         // side.
         if(this.getWidth() > this.getHeight()) {
            this.vertical = false;
            thumbExtent = this.getHeight();
         }
         else {
            this.vertical = true;
            thumbExtent = this.getWidth();
         }

         if(this.thumb != null) {
            if(this.texWidth > 0) {
               // A thumb with a texture size keeps its aspect: in a horizontal slider 30 high, a
               // 20 by 40 texture scales by 30/40 to 15 by 30.
               float fitScale = Choice.select(this.vertical, thumbExtent / (((float)this.texWidth)), thumbExtent / (((float)this.texHeight)));
               this.thumb.resize(((float)this.texWidth) * fitScale, ((float)this.texHeight) * fitScale);
            }
            else {
               this.thumb.resize(thumbExtent, thumbExtent);
            }

            this.thumb.setPosition(this.getWidth() / 2f, this.getHeight() / 2f);
         }

         // Moves the thumb to the stored fraction for the new size.
         this.setValue(this.value);
      }

      return 0;
   }

   @Override
   public final int setHeight(float size) {
      super.setHeight(size);
      this.refreshLayout();
      return 0;
   }

   public final int setCurved(boolean curved) {
      this.curved = curved;
      return 0;
   }

   public final int setRange(float first, float second, boolean curved) {
      this.setCurved(curved);
      // Example: setRange(10, 0, false) stores 0 to 10 with inverted set; equal ends fall back to
      // 0 to 1.
      if(second > first) {
         this.minValue = first;
         this.maxValue = second;
         this.inverted = false;
      }
      else if(first > second) {
         this.minValue = second;
         this.maxValue = first;
         this.inverted = true;
      }
      else {
         this.minValue = 0f;
         this.maxValue = 1f;
         this.inverted = false;
      }

      return 0;
   }

   // Quadratic curve on each side of the position of zero within the range.
   public final float applyCurve(float fraction) {
      if(this.curved) {
         // Fraction of the range lying below zero: -1 to 1 gives 0.5 and 0 to 10 gives 0. On -1 to
         // 1, fraction 0.75 becomes 0.625, so getValue reports 0.25, and 0.25 becomes 0.375,
         // reporting -0.25. On 0 to 10 the fraction is squared, so 0.5 reports 2.5.
         float zeroPoint = MathUtil.abs(this.minValue) / (this.maxValue - this.minValue);
         if(fraction - zeroPoint < 0f || zeroPoint >= 1f) {
            fraction = (fraction - zeroPoint) * -1f / zeroPoint;
            fraction = fraction * fraction * zeroPoint * -1f + zeroPoint;
         }
         else {
            fraction = (fraction - zeroPoint) / (1f - zeroPoint);
            fraction = fraction * fraction * (1f - zeroPoint) + zeroPoint;
         }
      }

      return fraction;
   }

   public final float getValue() {
      float fraction = this.value;
      if(this.inverted) {
         // Flipping first makes an inverted range read its high end at the start of the track: on
         // 10 to 0, fraction 0.3 reads 7.
         fraction = 1f - fraction;
      }

      fraction = this.applyCurve(fraction);
      return this.minValue + fraction * (this.maxValue - this.minValue);
   }

   public final float invertCurve(float fraction) {
      if(this.curved) {
         float zeroPoint = MathUtil.abs(this.minValue) / (this.maxValue - this.minValue);
         if(fraction - zeroPoint < 0f || zeroPoint >= 1f) {
            // Undoes applyCurve with a square root: on -1 to 1, 0.625 maps back to 0.75.
            fraction = ((float)Math.sqrt(((double)((fraction - zeroPoint) * -1f / zeroPoint)))) * zeroPoint * -1f + zeroPoint;
         }
         else {
            fraction = ((float)Math.sqrt(((double)((fraction - zeroPoint) / (1f - zeroPoint))))) * (1f - zeroPoint) + zeroPoint;
         }
      }

      return fraction;
   }

   public final int setClampedValue(float value) {
      if(value > this.maxValue) {
         value = this.maxValue;
      }

      if(value < this.minValue) {
         value = this.minValue;
      }

      // A discrete slider ignores values whose integer part matches the current value's.
      if(!this.discrete || (((int)this.getValue())) != (((int)value))) {
         // Example on 0 to 10 without a curve: 7 gives fraction 0.7, or 0.3 when inverted.
         value = this.invertCurve((value - this.minValue) / (this.maxValue - this.minValue));
         if(this.inverted) {
            value = 1f - value;
         }

         this.setValue(value);
      }

      return 0;
   }

   public final int initTextures(String trackTexture, String thumbTexture, boolean stretchThumb) {
      if(trackTexture.compareTo("") == 0) {
         // Without a track texture the track is a plain coloured widget; otherwise it is a
         // nine-slice sprite with both insets at one half.
         this.track = Widget.create(this, 0, 0f, 0f, this.getWidth(), this.getHeight(), 13421772);
      }
      else {
         this.track = NineSliceSprite.create(this, 0, 0f, 0f, this.getWidth(), this.getHeight(), trackTexture, 0, 0.5f, 0.5f, 1f, 1f, 16777215);
      }

      float thumbExtent;
      if(this.getWidth() > this.getHeight()) {
         this.vertical = false;
         thumbExtent = this.getHeight();
      }
      else {
         this.vertical = true;
         thumbExtent = this.getWidth();
      }

      if(thumbTexture.compareTo("") == 0) {
         this.thumb = Widget.create(this, 0, this.getWidth() / 2f, this.getHeight() / 2f, thumbExtent, thumbExtent, 8947848);
      }
      else if(stretchThumb) {
         this.thumb = NineSliceSprite.create(this, 0, this.getWidth() / 2f, this.getHeight() / 2f, thumbExtent, thumbExtent, thumbTexture, 0, 0.5f, 0.5f, 1f, 1f, 16777215);
      }
      else {
         // Created with no size, the thumb's size read right after creation is kept as texWidth
         // and texHeight, then scaled to fit the slider's narrow side.
         this.thumb = Widget.create(this, 0, this.getWidth() / 2f, this.getHeight() / 2f, 0f, 0f, thumbTexture, 16777215, 0f, 0f, 1f, 1f, false);
         this.texWidth = ((int)this.thumb.getWidth());
         this.texHeight = ((int)this.thumb.getHeight());
         thumbExtent = Choice.select(this.vertical, thumbExtent / (((float)this.texWidth)), thumbExtent / (((float)this.texHeight)));
         this.thumb.resize(((float)this.texWidth) * thumbExtent, thumbExtent * ((float)this.texHeight));
      }

      // The centre anchor makes setValue's positions refer to the thumb's middle.
      this.thumb.setAnchor(0.5f, 0.5f);
      this.setTouchEnabled(true);
      this.setRange(0f, 1f, false);
      // Starts at 0 on the range 0 to 1, which places the thumb at the start of the track.
      this.setClampedValue(0f);
      return 0;
   }

   public final int setup(Widget parent, int index, Widget2 config, String trackTexture, String thumbTexture, boolean stretchThumb, EffectSet listener) {
      super.init(parent, index, config, 0f, 0f, 1f, 1f, 0f, 0, 1f, 16777215);
      this.initTextures(trackTexture, thumbTexture, stretchThumb);
      if(listener != null) {
         // reset removes the same packed key from the listener.
         listener.add(ShortPacker.pack(100, this.getId()));
         this.listener = listener;
      }

      return 0;
   }

   public static Slider create(Widget parent, int index, Widget2 config, String trackTexture, String thumbTexture, boolean stretchThumb, EffectSet listener) {
      Slider slider = StringUtils.cast(Slider.class, Slider.obtain());
      slider.setup(parent, index, config, trackTexture, thumbTexture, stretchThumb, listener);
      return slider;
   }

   @Override
   public final int reset() {
      this.inverted = false;
      this.length = 100f;
      this.thumbSize = 0f;
      this.thumb = null;
      this.fill = null;
      this.track = null;
      this.texWidth = 0;
      this.texHeight = 0;
      this.value = -1f;
      this.discrete = false;
      this.curved = false;
      if(this.listener != null) {
         this.listener.remove(ShortPacker.pack(100, this.getId()));
      }

      this.listener = null;
      return 0;
   }

   /**
    * Returns 1 when the position, in slider-local coordinates along the slider's axis, lies
    * strictly inside the thumb; returns 0 otherwise or when there is no thumb.
    */
   public final int isThumbAt(float position) {
      int result = 1;
      if(this.thumb == null) {
         result = 0;
      }
      else if(this.vertical) {
         if(!(position > this.thumb.getY() - this.thumb.getHeight() / 2f) || !(position < this.thumb.getY() + this.thumb.getHeight() / 2f)) {
            result = 0;
         }
      }
      else if(!(position > this.thumb.getX() - this.thumb.getWidth() / 2f) || !(position < this.thumb.getX() + this.thumb.getWidth() / 2f)) {
         result = 0;
      }

      return result;
   }

   @Override
   public final int onPress(float x, float y) {
      if(this.thumb != null) {
         float position;
         float fraction;
         if(this.vertical) {
            position = y - this.getWorldY();
            // Example: width 200, thumb width 40 and a press 120 from the slider's start give (120
            // - 20) / 160 = 0.625.
            fraction = (position - this.thumb.getHeight() / 2f) / (this.getHeight() - this.thumb.getHeight());
         }
         else {
            position = x - this.getWorldX();
            fraction = (position - this.thumb.getWidth() / 2f) / (this.getWidth() - this.thumb.getWidth());
         }

         this.dragStart = fraction;
         // Pressing beside the thumb jumps straight to that position
         if(this.isThumbAt(position) == 0) {
            this.setValue(fraction);
            if(this.listener != null) {
               // The event carries the tag, the mapped value and the user data.
               EffectPlayer.post(ShortPacker.pack(100, this.getId()), TouchEvent.wrap(this.getTag()), TouchEvent.wrap(this.getValue()), this.getUserData());
            }
         }
      }

      return 0;
   }

   @Override
   public final int onDrag(float x, float y) {
      if(this.thumb != null) {
         float position;
         float fraction;
         if(this.vertical) {
            position = y - this.getWorldY();
            fraction = (position - this.thumb.getHeight() / 2f) / (this.getHeight() - this.thumb.getHeight());
         }
         else {
            position = x - this.getWorldX();
            fraction = (position - this.thumb.getWidth() / 2f) / (this.getWidth() - this.thumb.getWidth());
         }

         // Moves by the change since the last event instead of jumping, so the thumb keeps its
         // offset from the finger; the parameter x is reused to hold that change.
         x = fraction - this.dragStart;
         this.dragStart = fraction;
         if(position >= 0f) {
            this.setValue(this.value + x);
         }
         else {
            // Before the slider's origin the absolute fraction is used, which setValue clamps to
            // 0.
            this.setValue(fraction);
         }

         // An event is posted for every drag, even when the value does not change.
         if(this.listener != null) {
            EffectPlayer.post(ShortPacker.pack(100, this.getId()), TouchEvent.wrap(this.getTag()), TouchEvent.wrap(this.getValue()), this.getUserData());
         }
      }

      return 0;
   }

   @Override
   public final int onRelease(float x, float y) {
      this.dragStart = -1f;
      return 0;
   }

   @Override
   public final boolean hitTest(float x, float y, float padX, float padY) {
      // Passes thumbSize, scaled to world units, as padding across the slider's axis: sideways for
      // a vertical slider, and up and down for a horizontal one.
      return this.vertical ? super.hitTest(x, y, this.thumbSize * this.getWorldScaleX(), 0f) : super.hitTest(x, y, 0f, this.thumbSize * this.getWorldScaleY());
   }
}
