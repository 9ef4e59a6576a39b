package com.solvelix.adventuresmash;

/**
 * Shows tokens minus ticketCount. onEvent adds to ticketCount and onFrame subtracts. Example: 5
 * tokens with ticketCount 2 shows 3.
 */
class TicketCounterWidget extends SceneNode {
	int ticketCount = 0;
	/**
	 * -1 makes the first active update choose which label is visible.
	 */
	int lastRemaining = -1;


	@Override
	public final int onUpdate(final float dt) {
		if(isActive()) {
			Widget w = getGraphic();
			if(w != null) {
				int ticketsRemaining = GameState.getTokens() - this.ticketCount;
				if(ticketsRemaining != this.lastRemaining) {
					this.lastRemaining = ticketsRemaining;
					// A nonzero count shows label 302. Zero hides it and shows 303 with the regen
					// countdown.
					if(this.lastRemaining != 0) {
						w.findLabel(303, true).setVisible(false);
						w.findLabel(302, true).setVisible(true);
						w.findLabel(302, true).setText(String.valueOf(this.lastRemaining));
					}
					else {
						w.findLabel(302, true).setVisible(false);
						w.findLabel(303, true).setVisible(true);
					}
				}
				// The countdown is rewritten on every update while at zero, since time passes
				// without the count changing.
				if(this.lastRemaining == 0) {
					w.findLabel(303, true).setText(MiscUtils.formatTime(GameState.getRegenRemaining(), false, false));
				}
			}
		}
		return 0;
	}


	@Override
	public final int onFrame(final int f) {
		this.ticketCount -= f;
		if(getGraphic() != null) {
			Widget frameWidget = getGraphic().findChild(301, false);
			// The pulse plays on image 301, and only while a graphic exists.
			TimedSprite.spawn(frameWidget, 1, 1.3F, 0.3F, 16777215, 131072);
		}
		return 0;
	}


	public final TicketCounterWidget configure(final SceneNode parent) {
		attachTo(parent, 4, "tickets");
		setKind(4);
		setFrame(300);
		return this;
	}


	@Override
	public final Widget2 filter(final Widget2 parent, final boolean useParent) {
		Widget2 iconSelector = Widget2.addGroup(parent, 0.0F, 0.0F, 106.0F, 106.0F, 30, 300).setInteractive(false);
		Widget2 iconImage = Widget2.addImage(iconSelector, 0.0F, 0.0F, 106.0F, 106.0F, 30, 301, "art/tournaments/button_tickets_flat", "button_1", true, 0.0F, false).setPivot(0.5F, 0.5F);
		Widget2.addText(iconImage, -3.0F, 2.0F, 106.0F, 106.0F, 30, 302, "", "hdr", 22.0F, 16777215, 9, 0, false);
		Widget2.addText(iconImage, -3.0F, 2.0F, 106.0F, 106.0F, 30, 303, "", "hdr", 18.0F, 16777215, 9, 0, false);
		return iconSelector;
	}


	@Override
	public final int onEvent(final int amount) {
		this.ticketCount += amount;
		return 0;
	}
}
