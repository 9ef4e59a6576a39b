/*
 * Shows a notification button whose badge displays the sum of ServiceFacade.lastRank and
 * ServiceFacade.lastCount. filter builds the widgets with ids 430 to 434, and onUpdate finds the
 * badge image and text by ids 432 and 434. The node is enabled only while ServiceFacade holds a
 * non-empty label.
 */
package com.solvelix.adventuresmash;

class BadgeNode extends SceneNode {
  @Override
  public final int onUpdate(float delta) {
    // Enabling and disabling happen only while GameState.getLevelCapped(false) is positive;
    // otherwise the node keeps its current state.
    if (GameState.getLevelCapped(false) > 0) {
      if (this.isVisible()) {
        if (ServiceFacade.lastLabel.length() == 0) {
          this.setEnabled(false);
        }
      } else if (ServiceFacade.initialized && ServiceFacade.lastLabel.length() != 0) {
        this.setEnabled(true);
      }
    }

    if (this.active) {
      Widget widget = this.getGraphic();
      if (widget != null) {
        int count = ServiceFacade.lastRank + ServiceFacade.lastCount;
        // The badge is redrawn only when the sum changes; lastCount starts at -1, so a first sum
        // of 0 still hides the effect.
        if (this.lastCount != count) {
          this.lastCount = count;
          Widget effect = widget.findEffect(432, true);
          Widget label = effect.findText(434, true);
          // The font shrinks as digits are added: 5 gives 22, 42 gives 18 and 150 gives 16.
          if (this.lastCount > 0) {
            if (this.lastCount > 99) {
              label.setFontSize(16.0F);
            } else if (this.lastCount > 9) {
              label.setFontSize(18.0F);
            } else {
              label.setFontSize(22.0F);
            }

            label.setText(String.valueOf(this.lastCount));
            effect.setVisible(true);
          } else {
            effect.setVisible(false);
          }
        }
      }
    }

    return 0;
  }

  int lastCount = -1;

  public final BadgeNode attachBadge(SceneNode parent) {
    super.attachTo(parent, 32768, "get social notification");
    this.setFrame(430);
    this.setEnabled(false);
    return this;
  }

  @Override
  public final Widget2 filter(Widget2 parent, boolean flag) {
    Widget2 panel = Widget2.addPanel(parent, 0.0F, 0.0F, 106.0F, 100.0F, 24, 430).setClickable(false);
    Widget2 child = Widget2.addButton(panel, 0.0F, 0.0F, 106.0F, 106.0F, 24, 431, "art/button_notification", "button_1", true, 0.0F, false).setAnchor(0.5F, 0.5F);
    child = Widget2.addImage(child, 10.0F, 10.0F, 30.0F, 30.0F, 10, 432, "art/circle_overlay", -1, 0.0F, 0.0F, 1.0F, 1.0F);
    Widget2.addText(child, -2.0F, 2.0F, 26.0F, 26.0F, 30, 434, "", "hdr", 20.0F, 16777215, 9, 0, false);
    return panel;
  }
}
