/*
 * Shows one tip inside a widget drawn from pool 211. When a layout frame is given, a nine-slice
 * scroll background and a totem image are added, both sized from the frame's scale. setup creates
 * the tip's views into actions, and act draws them and then re-fits the scroll and totem to the
 * emitter's current scale every frame. reset drops the scroll reference and the views so the
 * widget can be reused.
 */
package com.solvelix.adventuresmash;

class TipScroll
  extends Widget
{
  NineSliceSprite scroll = null;
  Widget totem = null;
  
  /**
   * Filled by the tip's collectViews in setup, and each entry is drawn every act.
   */
  ClearableMappedArray actions = new ClearableMappedArray().self();
  
  public static TipScroll obtain()
  {
    ObjectPool pool = PooledObject.poolAt(211);
    Object object = pool.getCount() > 0 ? StringUtils.cast(TipScroll.class, pool.take()) : new TipScroll().withId(211);
    return (TipScroll)object;
  }
  
  public static TipScroll create(Widget parent, Widget2 frame, int level, int mask)
  {
    TipScroll self;
    (self = obtain()).setup(parent, frame, TipManager.pickRandomTip(level, mask, false));
    return self;
  }
  
  public static TipScroll createFromSign(Widget parent, Widget2 frame, Level sign, boolean includeCustom)
  {
    TipScroll self;
    (self = obtain()).setup(parent, frame, TipManager.findTipForSign(sign, includeCustom));
    return self;
  }
  
  public static TipScroll createWithTip(Widget parent, Widget2 frame, ComponentList tip)
  {
    TipScroll self;
    (self = obtain()).setup(parent, frame, tip);
    return self;
  }
  
  public final int setup(Widget parent, Widget2 frame, ComponentList tip)
  {
    super.setupWidget(parent, 0, frame, 0.0F, 0.0F, 1.0F, 1.0F, 0.0F, 0, 1.0F, 16777215);
    // A null tip leaves the widget set up but empty.
    if (tip != null)
    {
      if (frame != null)
      {
        relayout(frame, parent, null);
        
        // The scroll reaches 95 × scaleX to the left, 35 × scaleX to the right and 10 × scaleY
        // above and below the widget. For example, with scaleX 2, scaleY 1 and width 300, it is
        // 560 wide, 20 taller than the widget, and starts at x −190.
        float f1 = 95.0F * frame.getScaleX();
        float f2 = 25.0F * frame.getScaleX();
        float f3 = 10.0F * frame.getScaleY();
        float f4 = f1 + f2 + getWidth();
        this.scroll = 
        
          NineSliceSprite.create(this, 0, -f1, -(1.0F + f3), 10.0F * frame.getScaleX() + f4, f3 * 2.0F + getHeight(), "art/tip_scroll", 0, 0.5F, 0.5F, frame.getScaleX(), frame.getScaleY(), 16777215);
        
        // The totem keeps its aspect, scaled by the larger frame scale
        float f5 = frame.getScaleX();
        float f6 = frame.getScaleY();
        if (f5 < f6) {
          // For example, scaleX 2 and scaleY 1 both become 2, giving a 256 by 200 totem.
          f5 = f6;
        } else {
          f6 = f5;
        }
        this.totem = Widget.create(this.scroll, 0, 0.0F, 0.0F, f5 * 128.0F, f6 * 100.0F, "art/totem", 
          16777215, 0.0F, 0.0F, 1.0F, 1.0F, false);
        
        this.totem.setOffset(0.25F, -0.05F);
      }
      else
      {
        // Without a frame the widget fills its parent and no scroll or totem is created, so the
        // layout step in act is skipped.
        setSize(parent.getWidth(), parent.getHeight());
      }
      tip.collectViews(this, this.actions);
    }
    return 0;
  }
  
  @Override
  public final int act(Widget2 emitter, float dt)
  {
    super.act(emitter, dt);
    ElementViewIterator iterator = this.actions.toMap();
    while (iterator.hasNext()) {
      iterator.next().draw();
    }
    if (this.scroll != null)
    {
      // Repeats the setup geometry against the emitter's scale, so the background follows scale
      // changes after creation. Here the vertical position is −f3 rather than −(1 + f3).
      float f1 = 95.0F * emitter.getScaleX();
      float f2 = 25.0F * emitter.getScaleX();
      float f3 = emitter.getScaleY() * 10.0F;
      this.scroll.setWidth(f2 + f1 + getWidth() + emitter.getScaleX() * 10.0F);
      this.scroll.setHeight(getHeight() + 2.0F * f3);
      this.scroll.setPosition(-f1, -f3);
      this.scroll.setSize(emitter.getScaleX(), emitter.getScaleY());
      
      float f4 = emitter.getScaleX();
      float f5 = emitter.getScaleY();
      if (f4 < f5) {
        f4 = f5;
      } else {
        f5 = f4;
      }
      // totem is set whenever scroll is, because setup creates them together.
      this.totem.setWidth(f4 * 128.0F);
      this.totem.setHeight(f5 * 100.0F);
    }
    return 0;
  }
  
  public final TipScroll withId(int id)
  {
    super.withPoolIndex(id);return this;
  }
  
  @Override
  public final int reset()
  {
    this.scroll = null;
    this.actions.clear();
    return 0;
  }
}
