/*
 * Replays the sound named by text with fontId at a repeating interval, setting its volume from the
 * widget's visible alpha. update counts timer down; when it expires, the timer restarts at
 * interval plus a random jitter and a new playback starts through rebuildForScale. Between
 * playbacks, a live handle's volume follows changes in getVisibleAlpha. getVisibleAlpha caches its
 * inputs and can fade the sound near the screen edges or mute it off screen. Hiding the widget or
 * changing text, interval or jitter stops the current playback through clearText.
 */
package com.solvelix.adventuresmash;

class AnimatedSprite extends Widget
{
  String text = "";
  int fontId = 0;
  /**
   * Playback from the last rebuildForScale; null while nothing is playing. releaseHandle recycles
   * it.
   */
  SoundInstance handle = null;
  /**
   * Seconds left until the next playback; a value of zero or below makes the next visible update
   * start one.
   */
  float timer = 0;
  float interval = 1;
  float jitter = 0;
  boolean clipToBounds = true;
  /**
   * Bit 1 fades toward the left and right edges, bit 2 toward the top and bottom; set by
   * setAlignment.
   */
  int alignFlags = 0;
  /**
   * Volume last applied; update compares it with the new visible alpha to avoid redundant volume
   * changes.
   */
  float lastScale = 0;
  /**
   * A value of -999 makes the next getVisibleAlpha call miss the cache and recompute.
   */
  float cachedX = -999;
  float cachedY = -999;
  float cachedScale = -999;
  
  public final AnimatedSprite setTypeId(int tid)
  {
    super.setPoolType(tid);
    return this;
  }
  
  public static Object obtain()
  {
    ObjectPool p = PooledObject.poolAt(18);
  
    if (p.size() > 0)
    {
      return p.pop();
    }
    else
    {
      return new AnimatedSprite().setTypeId(18);
    }
  }
  
  public final int releaseHandle()
  {
    if (handle != null)
    {
      handle.recycle();
      handle = null;
    }
    return 0;
  }
  
  public final int clearText()
  {
    // Only a live handle is stopped; zeroing timer then makes the next visible update start a new
    // playback at once.
    if (handle != null)
    {
      SoundManager.isValid(handle);
      releaseHandle();
      timer = 0;
    }
    return 0;
  }
  
  public final int setText(String t, int f)
  {
    text = t;
    fontId = f;
    clearText();
    return 0;
  }
  
  public final int setAnimation(String t, int f, float i, float j)
  {
    setText(t, f);
    interval = i;
    jitter = j;
    // Starts the countdown at RandomUtil.random(j) instead of zero, so the first playback is
    // offset by the jitter.
    timer = RandomUtil.random(j);
    return 0;
  }
  
  public final int setClipToBounds(boolean clip)
  {
    clipToBounds = clip;
    return 0;
  }
  
  public final int setAlignment(boolean horizontal, boolean vertical)
  {
    alignFlags = 0;
    if (horizontal)
    {
      alignFlags++;
    }
    if (vertical)
    {
      alignFlags += 2;
    }
    return 0;
  }
  
  public final int initText(Widget par, int kind, float x, float y, float w, float h, String t, int f, float i, float j)
  {
    super.setup(par, kind, x, y, w, h, 0, 0, 1, 1, 0, 0, 1, 16777215);
    setAnimation(t, f, i, j);
    return 0;
  }
  
  public final int initWithImage(Widget par, int kind, Widget2 img, String t, int f, float i, float j)
  {
    super.setupWithImage(par, kind, img, 0, 0, 1, 1, 0, 0, 1, 16777215);
    setAnimation(t, f, i, j);
    return 0;
  }
  
  public static AnimatedSprite create(Widget par, int kind, float x, float y, float w, float h, String t, int f, float i, float j)
  {
    AnimatedSprite s = StringUtils.cast(AnimatedSprite.class, obtain());
    s.initText(par, kind, x, y, w, h, t, f, i, j);
    return s;
  }
  
  public static AnimatedSprite createImage(Widget par, int kind, Widget2 img, String t, int f, float i, float j)
  {
    AnimatedSprite s = StringUtils.cast(AnimatedSprite.class, obtain());
    s.initWithImage(par, kind, img, t, f, i, j);
    return s;
  }
  
  public final int setInterval(float f)
  {
    interval = f;
    timer = 0;
    clearText();
    return 0;
  }
  
  public final int setJitter(float f)
  {
    jitter = f;
    timer = 0;
    clearText();
    return 0;
  }
  
  public final int rebuildForScale(float scale)
  {
    releaseHandle();
    lastScale = scale;
    
    // A non-positive volume plays nothing and tries again after 0.1 seconds instead of waiting a
    // full interval.
    if (scale <= 0)
    {
      timer = 0.1f;
    }
    else
    {
      handle = SoundManager.playNamed(text, fontId, scale, 0, true, false);
    }
    return 0;
  }
  
  @Override
  public final int reset()
  {
    clearText();
    text = "";
    timer = 0;
    interval = 1;
    jitter = 0;
    releaseHandle();
    lastScale = 1;
    alignFlags = 0;
    fontId = 0;
    cachedX = -999;
    cachedY = -999;
    cachedScale = -999;
    clipToBounds = true;
    return 0;
  }
  
  @Override
  public final int setVisible(boolean show)
  {
    if (show == false)
    {
      clearText();
    }
    super.setVisible(show);
    return 0;
  }
  
  @Override
  public final boolean isVisible()
  {
    return super.isVisible();
  }
  
  // Fades out towards the screen edges (or cuts off outside the screen) depending on the flags
  public final float getVisibleAlpha()
  {
    float scale = getAlpha() * getParentAlpha();
  
    // Positions are truncated to whole pixels, so sub-pixel motion counts as unchanged and hits
    // the cache.
    float x = (int)(getScreenX());
    float y = (int)(getScreenY());
    
    // On a cache hit the stored lastScale is returned instead of being recomputed.
    if (scale == cachedScale && x == cachedX && y == cachedY)
    {
      return lastScale;
    }
  
    cachedX = x;
    cachedY = y;
    cachedScale = scale;
  
    if ((alignFlags & 3) != 0)
    {
      float screenWidth = (int)(ScreenManager.width());
      float screenHeight = (int)(ScreenManager.height());
      
      // Margins sit one sixth in from each edge. Example: width 600 gives left 100 and right 500;
      // x = 40 gives xDelta 60, normalized 0.1, so with no vertical delta the volume becomes 0.7
      // of the alpha.
      float leftMargin = (int)(screenWidth / 6.0f);
      float topMargin = (int)(screenHeight / 6.0f);
      float rightMargin = (int)(screenWidth - screenWidth / 6.0f);
      float bottomMargin = (int)(screenHeight - screenHeight / 6.0f);
      
      float xDelta = 0;
      float yDelta = 0;
      
      if ((alignFlags & 1) != 0)
      {
        if (x < leftMargin)
        {
          xDelta = -(x - leftMargin);
        }
        else if (x > rightMargin)
        {
          xDelta = x - rightMargin;
        }
      }
      if ((alignFlags & 2) != 0)
      {
        if (y < topMargin)
        {
          yDelta = -(y - topMargin);
        }
        else if (y > bottomMargin)
        {
          yDelta = y - bottomMargin;
        }
      }
      
      xDelta = xDelta / screenWidth;
      yDelta = yDelta / screenHeight;
      
      float magnitude = (float)(Math.sqrt(xDelta * xDelta + yDelta * yDelta));
      // Volume reaches zero once the normalized distance past the margins is one third of the
      // screen.
      scale = (1 - magnitude * 3) * scale;
    }
  
    else if (clipToBounds == false)
    {
      int screenWidth = (int)(ScreenManager.width());
      int screenHeight = (int)(ScreenManager.height());
      
      if (x < 0 || x > screenWidth)
      {
        scale = 0;
      }
      if (y < 0 || y > screenHeight)
      {
        scale = 0;
      }
    }
  
    // Clamps the result to the range 0 to 1, since the fade can push it below zero and the alpha
    // product could exceed one.
    if (scale > 1)
    {
      scale = 1;
    }
    if (scale < 0)
    {
      scale = 0;
    }
    
    return scale;
  }
  
  @Override
  public final int update(float d)
  {
    // While sound is disabled, any playback is dropped and the timer zeroed, so playback restarts
    // on the first update after sound comes back.
    if (SoundManager.isDisabled())
    {
      if (handle != null)
      {
        releaseHandle();
        timer = 0;
      }
      return 0;
    }
  
    // With empty text or a hidden widget the timer is frozen rather than counted down.
    if (text.length() == 0)
    {
      return 0;
    }
  
    if (!isVisible())
    {
      return 0;
    }
        
    timer -= d;
    
    // Example: interval 2, jitter 0.5 gives the next playback between 2 and 2.5 seconds later,
    // depending on RandomUtil.random.
    if (timer <= 0)
    {
      timer = interval + RandomUtil.random(jitter);
  
      float scale = getVisibleAlpha();
  
      rebuildForScale(scale);
    }
    else if (handle != null)
    {
      float scale = getVisibleAlpha();
      
      if (scale != lastScale)
      {
        lastScale = scale;
        
        // A visible alpha of zero stops the playback now; a new one waits for the timer.
        if (lastScale <= 0)
        {
          clearText();
        }
        else
        {
          // If the volume can no longer be set, the handle is dropped and the replay waits for the
          // timer.
          if (SoundManager.updateVolume(handle, lastScale) == false)
          {
            releaseHandle();
          }
        }
      }
    }
     
    return 0;
  }
}
