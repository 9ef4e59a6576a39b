/*
 * Drives a toggle button that opens and closes the menu bar built by GameMenuBar. init attaches
 * the bar as a child and hides it, and filter builds the button with two stacked sprites. A
 * message of type 501, the button's own id, flips the open state. setMenuOpen cross-fades the two
 * sprites and shows or hides the children, and onVisibility forces the menu closed whenever the
 * node is inactive.
 */
package com.solvelix.adventuresmash;

class GameMenuButtons extends SceneNode {
  boolean menuOpen;
  GameMenuButtons(){
    super();
    this.menuOpen = false;
  }

  @Override
  public final int onMessage(int type, TouchEvent event, TouchEvent event2) {
    if (type == 501) {
      this.setMenuOpen(!this.menuOpen);
    }
    return 0;
  }

  /**
   * Does nothing before the graphic exists or when open equals the current state, so repeated
   * calls replay neither the fade nor the sound. Opening calls deactivate and closing calls
   * hideChildren.
   */
  public final int setMenuOpen(boolean open) {
    if (this.getGraphic() != null) {
      if (this.menuOpen != open) {
        this.menuOpen = open;
        if (this.menuOpen) {
          this.getGraphic().findChild(502, true).fadeOut("", 0.25f, false, false);
          this.getGraphic().findChild(503, true).fadeIn("", 0.25f, false);
          this.deactivate();
          SoundSettings.playSound("menu_gear", 0, 0, false);
        }
        else {
          this.getGraphic().findChild(502, true).fadeIn("", 0.25f, false);
          this.getGraphic().findChild(503, true).fadeOut("", 0.25f, false, false);
          this.hideChildren();
          SoundSettings.playSound("menu_gear", 0, 0, false);
        }
      }

      return 0;
    }
    return 0;
  }

  public final GameMenuButtons init(NodeScene scene) {
    super.attachToScene(scene, 131072, "game menu buttons");
    this.setKind(3);
    this.setFrame(500);
    new GameMenuBar().show(this);
    this.hideChildren();
    return this;
  }

  @Override
  public final Widget2 filter(Widget2 parent, boolean flag) {
    Widget2 panel = Widget2.addGroup(parent, 0.0f, 0.0f, 94.0f, 94.0f, 116, 500).setVisible(false);
    // toggle button: 502 is shown while closed, 503 while open
    Widget2 button = Widget2.addButton(panel, 6.0f, 4.0f, 94.0f, 94.0f, 0, 501, "", "", true, 0.0f, false).setAnchor(0.5f,0.5f);
    Widget2.addSprite(button, 0.0f, 0.0f, 94.0f, 94.0f, 0, 502, "art/menu_main" , -1, 0.0f, 0.0f, 1.0f, 1.0f);
    Widget2.addSprite(button, 0.0f, 0.0f, 94.0f, 94.0f, 0, 503, "art/menu_main2", -1, 0.0f, 0.0f, 1.0f, 1.0f).setVisible(false);
    return panel;
  }

  @Override
  public final int onVisibility(boolean visible) {
    if(!this.isActive()) {
      this.setMenuOpen(false);
    }
    return 0;
  }
}
