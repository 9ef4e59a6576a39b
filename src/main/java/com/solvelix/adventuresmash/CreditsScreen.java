/*
 * Shows a scrollable help panel whose rows come from TipManager.filterHelp(4, 0), grouped by each
 * item's size. showCredits builds the screen, finds the panel and its list, fills the rows and
 * pushes the screen. populateColumns and fillInfoPanel share five collections and the list item
 * types 52 to 56, so the n-th row of a type is drawn from the n-th entry of the matching
 * collection. Closing goes through onCancel, which starts the exit animation; onUpdate pops the
 * screen once that animation has stopped.
 */
package com.solvelix.adventuresmash;

class CreditsScreen extends BaseScreen {
	static ChainedSubtractorF layerType;
	Widget panel = null;
	SnapScrollList rowBuilder = null;
	ClearableCollection col1 = (new ClearableCollection()).self();
	ClearableCollection col2 = (new ClearableCollection()).self();
	ClearableCollection col3 = (new ClearableCollection()).self();
	ClearableCollection col4 = (new ClearableCollection()).self();
	ClearableCollection col5 = (new ClearableCollection()).self();
	boolean fadingOut = false;

	/**
	 * Clears the collections and the list layout first, so each call rebuilds from scratch. For
	 * example, an item of size 3 adds one row of type 54 and is appended to col3. Null items and
	 * sizes outside 1..5 get no row.
	 */
	public final int populateColumns() {
		this.col1.clear();
		this.col2.clear();
		this.col3.clear();
		this.col4.clear();
		this.col5.clear();
		this.rowBuilder.clearLayoutInfo();
		HelpTabItemIterator helpIterator = TipManager.filterHelp(4, 0).toList();

		while (helpIterator.hasNext()) {
			HelpTabItem tabItem = helpIterator.next();
			if (tabItem != null) {
				int tabSize = tabItem.getSize();
				if (tabSize == 1) {
					this.rowBuilder.insertItems(52, 1, -1);
					this.col1.add(tabItem);
				} else if (tabSize == 2) {
					this.rowBuilder.insertItems(53, 1, -1);
					this.col2.add(tabItem);
				} else if (tabSize == 3) {
					this.rowBuilder.insertItems(54, 1, -1);
					this.col3.add(tabItem);
				} else if (tabSize == 4) {
					this.rowBuilder.insertItems(55, 1, -1);
					this.col4.add(tabItem);
				} else if (tabSize == 5) {
					this.rowBuilder.insertItems(56, 1, -1);
					this.col5.add(tabItem);
				}
			}
		}

		this.rowBuilder.reset(false);
		return 0;
	}

	@Override
	public final int onUpdate(float dt) {
		// The pop waits until the panel's exit animation has ended, so the slide-out plays in full
		// before the screen leaves.
		if (this.fadingOut && !this.panel.isRunning(0)) {
			ScreenManager.pop(this, true);
		}

		return 0;
	}

	@Override
	public final int onMessage(int id, TouchEvent event, TouchEvent touch) {
		// 70 is the id that buildLayout gives the red close button.
		if (id == 70 || id == 2) {
			this.onCancel();
		}

		return 0;
	}

	@Override
	public final int fillInfoPanel(PooledSlotWidget pool, int index, int slotId, boolean empty) {
		// index is used as the position inside the collection for slotId, which matches
		// populateColumns appending one entry for each row of that type it inserts.
		if (!empty) {
			if (slotId == 52) {
				TipScroll.createWithTip(pool, (Widget2) null, this.col1.get(index));
			} else if (slotId == 53) {
				TipScroll.createWithTip(pool, (Widget2) null, this.col2.get(index));
			} else if (slotId == 54) {
				TipScroll.createWithTip(pool, (Widget2) null, this.col3.get(index));
			} else if (slotId == 55) {
				TipScroll.createWithTip(pool, (Widget2) null, this.col4.get(index));
			} else if (slotId == 56) {
				TipScroll.createWithTip(pool, (Widget2) null, this.col5.get(index));
			}
		}

		return 0;
	}

	@Override
	public final int buildLayout() {
		Widget2 root = this.getLandscapeRoot();
		Widget2.add(root, 0.0F, 0.0F, 960.0F, 640.0F, 0, 1, 0).setScale(0.0F);
		Widget2.add(root, 0.0F, 0.0F, 960.0F, 640.0F, 0, 2, "", "", false, 0.0F, false);
		Widget2 bgPanel = Widget2.add(root, 0.0F, 0.0F, 620.0F, 540.0F, 126, 10, "art/panel", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215).setVisible(false);
		Widget2.add(bgPanel, -10.0F, -10.0F, 60.0F, 60.0F, 18, 70, "art/redx", "button_1", true, 0.25F, false).setPivot(0.5F, 0.5F);
		Widget2 scrollgroup = Widget2.add(bgPanel, 0.0F, 30.0F, 580.0F, 480.0F, 26, 50, false);
		// The row templates for types 52 to 56 are 10, 40, 80, 160 and 320 high, one for each help
		// item size from 1 to 5.
		Widget2.addChild(scrollgroup, 0.0F, 0.0F, 580.0F, 10.0F, 0, 52)
				.configure(0.0F, 0.0F, 580.0F, 10.0F, 0, 60, null);
		Widget2.addChild(scrollgroup, 0.0F, 0.0F, 580.0F, 40.0F, 0, 53)
				.configure(0.0F, 0.0F, 580.0F, 40.0F, 0, 60, null);
		Widget2.addChild(scrollgroup, 0.0F, 0.0F, 580.0F, 80.0F, 0, 54)
				.configure(0.0F, 0.0F, 580.0F, 80.0F, 0, 60, null);
		Widget2.addChild(scrollgroup, 0.0F, 0.0F, 580.0F, 160.0F, 0, 55)
				.configure(0.0F, 0.0F, 580.0F, 160.0F, 0, 60, null);
		Widget2.addChild(scrollgroup, 0.0F, 0.0F, 580.0F, 320.0F, 0, 56)
				.configure(0.0F, 0.0F, 580.0F, 320.0F, 0, 60, null);

		Widget2 sc = this.getOverlayRoot();
		Widget2.add(sc, 0.0F, 0.0F, 640.0F, 960.0F, 0, 1, 0).setScale(0.0F);
		Widget2.add(sc, 0.0F, 0.0F, 640.0F, 960.0F, 0, 2, "", "", false, 0.0F, false);
		// The portrait panel reuses the landscape panel's content
		Widget2.add(sc, 0.0F, 0.0F, 620.0F, 540.0F, 126, 10, "art/panel", 0, 0.5F, 0.5F, 1.0F, 1.0F, 16777215)
				.attachTo(bgPanel, true)
				.setVisible(false);

		this.updateLayout(0.0F);
		return 0;
	}

	@Override
	public final ChainedSubtractorF getLayerType() {
		return layerType;
	}

	public final CreditsScreen showCredits() {
		super.setTitle("Credits");
		this.initScreen();
		this.resetInput();
		// panel and rowBuilder must be set before populateColumns runs, because it uses rowBuilder
		// directly.
		this.panel = this.getSprite(10, false);
		this.rowBuilder = this.panel.findList(50, true);
		Animations.show(this.panel, 0.25F, 65538);
		AnimUtil.fade(this.getLayer(1, false), 0.66F, 0.25F, 2);
		this.populateColumns();
		SoundSettings.playSound("open_options_menu", 0, 0, false);
		ScreenManager.push(this);
		return this;
	}

	@Override
	public final boolean onCancel() {
		// The guard keeps a second cancel from restarting the exit animation, and setting
		// fadingOut is what lets onUpdate pop the screen.
		if (!this.fadingOut) {
			this.setLocked(false);
			MoveTowardsAction.create(this.panel, 0.25F, 131074);
			AnimUtil.fade(this.getLayer(1, false), 0.0F, 0.25F, 2);
			this.fadingOut = true;
		}

		return true;
	}
}
