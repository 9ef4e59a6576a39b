/*
 * Fades a target node's tint from its current color to a stored packed color over a set duration,
 * then marks itself dead. Instances come from object pool 106 through obtain and create. setup
 * attaches the action to the target and stores the final color and the duration. onTick captures
 * the start components and the deltas once, and onAnimate then counts down and writes the
 * interpolated color each frame. Flag 65536 switches every write between setTintRgb and setTint.
 */
package com.solvelix.adventuresmash;

class MoveAction2
  extends GameNode
{
  int targetId = 0;
  float duration = 0.0F;
  /**
   * Counts down from duration, so remaining / duration runs from 1 at the start to 0 at the end
   * and feeds the easing.
   */
  float remaining = 0.0F;
  /**
   * The start components are taken from the final color targetId, and the deltas point back to the
   * color read in onTick. As a result, start + delta * f gives the current color when f is 1 and
   * the final color when f is 0.
   */
  float startX = 0.0F;
  float startY = 0.0F;
  float startZ = 0.0F;
  float deltaX = 0.0F;
  float deltaY = 0.0F;
  float deltaZ = 0.0F;
  
  public static Object obtain()
  {
    ObjectPool pool = PooledObject.poolAt(106);
    return pool.getCount() > 0 ? pool.take() : new MoveAction2().withPool(106);
  }
  
  public static MoveAction2 create(GameNode target, int id, float t, int rank)
  {
    // A null target returns null without drawing anything from the pool.
    MoveAction2 action = (target == null ? null : StringUtils.cast(MoveAction2.class, obtain()));
    if (target != null) {
      action.setup(target, id, t, rank);
    }
    return action;
  }
  
  @Override
  public final int onAnimate(float dt)
  {
    this.remaining -= dt;
    if (this.remaining <= 0.0F)
    {
      // On completion the exact final color is written rather than left at the last interpolated
      // frame.
      if (hasFlag(65536)) {
        getTarget().setTintRgb(this.targetId);
      } else {
        getTarget().setTint(this.targetId);
      }
      EffectPlayer.play(ShortPacker.pack(203, getTarget().getDepth()), null, null, null);
      
      setDead(true);
    }
    else
    {
      // With duration 2 and remaining 0.5, the ratio is 0.25, so the eased value of 0.25 scales
      // the deltas added onto the final color.
      float f = applyEasing(this.remaining / this.duration);
      if (hasFlag(65536)) {
        getTarget().setTintRgb(ColorUtil.packRgb(this.startX + this.deltaX * f, this.startY + this.deltaY * f, f * this.deltaZ + this.startZ));
      } else {
        getTarget().setTint(ColorUtil.packRgb(this.startX + this.deltaX * f, this.startY + this.deltaY * f, f * this.deltaZ + this.startZ));
      }
    }
    return 0;
  }
  
  public final int setup(GameNode target, int targetId, float t, int rank)
  {
    attachTo(target, 32, rank, 0);
    if (!isDead())
    {
      this.targetId = targetId;
      this.duration = t;
    }
    return 0;
  }
  
  public final MoveAction2 withPool(int id)
  {
    super.withPoolIndex(id);
    return this;
  }
  
  @Override
  public final int prepare()
  {
    this.duration = 0.0F;
    this.remaining = 0.0F;
    this.targetId = 0;
    this.startX = 0.0F;
    this.startY = 0.0F;
    this.startZ = 0.0F;
    this.deltaX = 0.0F;
    this.deltaY = 0.0F;
    this.deltaZ = 0.0F;
    return 0;
  }
  
  @Override
  public final int onTick()
  {
    // A zero or negative duration applies the final color at once and ends the action without
    // interpolating.
    if (this.duration <= 0.0F)
    {
      if (hasFlag(65536)) {
        getTarget().setTintRgb(this.targetId);
      } else {
        getTarget().setTint(this.targetId);
      }
      setDead(true);
    }
    else
    {
      float[] components = ColorUtil.toComponents(this.targetId);
      this.startX = components[0];
      this.startY = components[1];
      this.startZ = components[2];
      float[] emptyFloats = StringUtils.emptyFloats;
      
      // Reads the current color through the same getter family that flag 65536 selects for
      // writing.
      float[] current = hasFlag(65536) ? ColorUtil.toComponents(getTarget().getTintRgb()) : getTarget().getTintComponents();
      this.deltaX = (current[0] - this.startX);
      this.deltaY = (current[1] - this.startY);
      this.deltaZ = (current[2] - this.startZ);
      this.remaining = this.duration;
    }
    return 0;
  }
  
  @Override
  public final int kill()
  {
    if (!isDead())
    {
      super.kill();
      // When bit 1 is set, an early kill still snaps the target to the final color instead of
      // leaving it partway through the fade.
      if (hasFlag(1)) {
        if (hasFlag(65536)) {
          getTarget().setTintRgb(this.targetId);
        } else {
          getTarget().setTint(this.targetId);
        }
      }
    }
    return 0;
  }
}
