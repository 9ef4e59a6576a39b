/*
 * Builds the pull-out menu panel that GameMenuButtons attaches as its child: show hooks the node
 * under a parent, and filter lays out a hidden group with a background image and three buttons.
 */
package com.solvelix.adventuresmash;

class GameMenuBar extends SceneNode {

  GameMenuBar(){}

  public final GameMenuBar show(SceneNode parent) {
    super.attachTo(parent, 262144, "game menu bar");
    this.setKind(3);
    this.setFrame(510);
    return this;
  }

  @Override
  public final Widget2 filter(Widget2 panel, boolean flag) {
    // Creates the background panel of the menu
    panel = Widget2.addGroup(panel, -35.0f, -333.0f, 159.0f, 333.0f, 114, 510).setVisible(false);
    Widget2.addImage(panel, 0.0f, 0.0f, 159.0f, 333.0f, 0, 510, "art/menu_panel", 0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215);

    // Creates the buttons of the menu
    float y_pos = 217.0f;
    Widget2.addButton(panel, 17.0f, y_pos, 100.0f, 100.0f, 12, 520, "art/menubutton_settings", "button_1", true, 0.0f, false).setAnchor(0.5f,0.5f);

    y_pos = 115.0f;
    Widget2.addButton(panel, 17.0f, y_pos, 100.0f, 100.0f, 12, 530, "art/menubutton_help", "button_1", true, 0.0f, false).setAnchor(0.5f,0.5f);

    y_pos = 13.0f;
    Widget2.addButton(panel, 17.0f, y_pos, 100.0f, 100.0f, 12, 540, "art/menubutton_exit", "button_1", true, 0.0f, false).setAnchor(0.5f,0.5f);

    return panel;
  }
}
