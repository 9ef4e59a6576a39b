/*
 * A scene node named "back" with kind 4 and frame 80, whose filter replaces any image with an
 * unflipped, centered one built from "art/exit_arrow" and "button_1".
 */
package com.solvelix.adventuresmash;

class BackButton extends SceneNode
{
  public final BackButton init(NodeScene parent)
  {
    super.attachToScene(parent, 1, "back");
    setKind(4);
    setFrame(80);
    
    return this;
  }
  
  @Override
  public final Widget2 filter(Widget2 image, boolean force)
  {
    return Widget2.build(image, 4, 3, 90, 69, 106, 80, "art/exit_arrow", "button_1", true, 0, false).setFlipped(false)
        .setPivot(0.5f, 0.5f);
  }
}
