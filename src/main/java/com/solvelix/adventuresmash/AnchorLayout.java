/*
 * Places a target widget against an anchor widget using a four-bit alignment mask plus an offset.
 * attach takes an instance from pool 122 and binds it through attachTo. onTick decides how to
 * measure the anchor, emits effects for it and positions the target. When the anchor is the
 * target's parent, the target is placed inside it (0 to width or height); when it is a sibling,
 * the target is placed against its edges. layout repeats the positioning on every event it
 * receives, and event 103 first resets unaligned axes to the base position.
 */
package com.solvelix.adventuresmash;

class AnchorLayout extends GameNode
{
  /**
   * Set only when attachTo binds successfully; prepare, onTick and updatePosition dereference it
   * without a null check.
   */
  Widget anchor = null;
  /**
   * Bits 4 and 8 choose the horizontal placement and bits 1 and 2 the vertical one; both bits of
   * an axis center it, and no bit leaves that axis unchanged.
   */
  int alignment = 0;
  /**
   * Added to the computed position; it is a fraction of the anchor's size unless flag 65536 is
   * set, in which case it is used in raw units.
   */
  float offsetX = 0;
  float offsetY = 0;
  /**
   * True when the anchor is the target's parent, so coordinates are taken from the anchor's own
   * size rather than its edge positions.
   */
  boolean useBounds = false;
  
  /**
   * Returns null and takes nothing from the pool when the parent is missing or removed; otherwise
   * the instance is returned even if attachTo marked it dead.
   */
  public static AnchorLayout attach(Widget parent, Widget target, int alignment, float x, float y, int target_mode)
  {
    if (parent == null || parent.isRemoved())
    {
      return null;
    }
    
    AnchorLayout proxy = StringUtils.cast(AnchorLayout.class, obtain7());
    proxy.attachTo(parent.getGameNode(), target, alignment, x, y, target_mode);
    return proxy;
  }
  
  public static Object obtain7()
  {
    // Reuses a recycled instance if one is waiting, else creates one tagged with pool id 122 so it
    // can go back to the same pool.
    ObjectPool p = PooledObject.poolAt(122);
    
    if (p.size() > 0)
    {
      return p.pop();
    }
    else
    {
      return new AnchorLayout().setTypeId(122);
    }
  }
  
  @Override
  public final int layout(int eid, TouchEvent e1, TouchEvent e2, TouchEvent e3)
  {
    // Event 103 is the effect onTick plays when the target has a base; on it, an axis with no
    // alignment bits snaps back to the base coordinate before the aligned axes are rewritten.
    if (eid == 103)
    {
      if ((alignment & 12) == 0)
      {
        getTarget().setX(getTarget().getBase().baseX());
      }
      if ((alignment & 3) == 0)
      {
        getTarget().setY(getTarget().getBase().baseY());
      }
    }
    
    updatePosition();
    return 0;
  }
  
  public final int attachTo(GameNode node, Widget target, int align, float offX, float offY, int target_mode)
  {
    // The base attach must run first, because the dead check and getTarget below rely on its
    // result.
    attachTo(node, 512, target_mode, 1);
    
    if (!isDead())
    {
      // Only the target's parent or one of its siblings can serve as anchor
      if (target == null || (target != getTarget().getParent() && target.getParent() != getTarget().getParent()))
      {
        setDead(true);
        return 0;
      }
      
      // A zero mask would leave both axes untouched, so it becomes 15, which centers the target on
      // both axes.
      if (align == 0)
      {
        align = 15;
      }
      
      anchor = target;
      alignment = align;
      offsetX = offX;
      offsetY = offY;
    }
    
    return 0;
  }
  
  public final AnchorLayout setTypeId(int tid)
  {
    super.withPoolIndex(tid);
    return this;
  }
  
  @Override
  public final int prepare()
  {
    anchor.setObserved(false);
    return 0;
  }
  
  @Override
  public final int onTick()
  {
    // Emits effect 301 for the anchor id in both cases, and also 300 and 302 when the anchor is a
    // sibling rather than the parent.
    anchor.setObserved(true);
    
    int parent = anchor.getId();
    playEffect(ShortPacker.pack(301, parent));
    
    if (anchor == getTarget().getParent())
    {
      useBounds = true;
    }
    else
    {
      playEffect(ShortPacker.pack(300, parent));
      playEffect(ShortPacker.pack(302, parent));
    
      useBounds = false;
    }
  
    if (getTarget().getBase() != null)
    {
      playEffect(103);
    }
  
    updatePosition();
    return 0;
  }
  
  public final int updatePosition()
  {
    // Example: alignment 9 (bits 8 and 1), offsetX 0.1, offsetY 0, sibling anchor 200 wide with
    // right edge 500 and top 40 gives offX 20, so X = 520 and Y = 40.
    float offX;
    float offY;
    
    if (hasFlag(65536))
    {
      offX = offsetX;
      offY = offsetY;
    }
    else
    {
      offX = anchor.getWidth() * offsetX;
      offY = anchor.getHeight() * offsetY;
    }
  
    if (useBounds)
    {
      // Parent case example: alignment 12 with anchor width 200 and offX 0 gives X = 100, the
      // middle of the parent.
      if ((alignment & 12) == 12)
      {
        getTarget().setX(offX + anchor.getWidth() / 2.0f);
      }
      else if ((alignment & 8) != 0)
      {
        getTarget().setX(offX + anchor.getWidth());
      }
      else if ((alignment & 4) != 0)
      {
        getTarget().setX(offX);
      }
      
      if ((alignment & 3) == 3)
      {
        getTarget().setY(offY + anchor.getHeight() / 2.0f);
      }
      else if ((alignment & 2) != 0)
      {
        getTarget().setY(offY + anchor.getHeight());
      }
      else if ((alignment & 1) != 0)
      {
        getTarget().setY(offY);
      }
    }
    else
    {
      if ((alignment & 12) == 12)
      {
        getTarget().setX(offX + (anchor.getRight() + anchor.getLeft()) / 2.0f);
      }
      else if ((alignment & 8) != 0)
      {
        getTarget().setX(offX + anchor.getRight());
      }
      else if ((alignment & 4) != 0)
      {
        getTarget().setX(offX + anchor.getLeft());
      }
      
      if ((alignment & 3) == 3)
      {
        getTarget().setY(offY + (anchor.getTop() + anchor.getBottom()) / 2.0f);
      }
      else if ((alignment & 2) != 0)
      {
        getTarget().setY(offY + anchor.getBottom());
      }
      else if ((alignment & 1) != 0)
      {
        getTarget().setY(offY + anchor.getTop());
      }
    }
    
    return 0;
  }
}
