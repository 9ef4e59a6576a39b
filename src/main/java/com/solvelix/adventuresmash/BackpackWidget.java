/*
 * A backpack button that opens a panel of four booster buttons and shows a count badge. filter
 * builds the widget tree, and the other methods look up its ids 101 to 105. init attaches the
 * node, creates the four slot buttons and leaves the node disabled until onUpdate sees it ready.
 * setOpen switches between the open and closed looks. It is reached from a tap on button 101, from
 * hiding, and from the paired onEvent and onFrame counters, which block opening while openCount is
 * positive. onUpdate keeps the badge equal to the boosters in visible slots minus itemCount.
 */
package com.solvelix.adventuresmash;

class BackpackWidget extends SceneNode
{
	SceneNode thirdSlot = null;
	SceneNode secondSlot = null;
	SceneNode firstSlot = null;
	SceneNode fourthSlot = null;
	/**
	 * Raised by onEvent and lowered by onFrame; opening is refused while it is above zero.
	 */
	int openCount = 0;
	boolean opened = false;
    /**
     * Sum of the itemType values passed to onEvent minus those passed to onFrame; it is subtracted
     * from the badge total.
     */
    int itemCount = 0;
    /**
     * Last count written to the badge, so the label is only rewritten when the count changes.
     */
    int displayedCount = 0;

	@Override
    public final int onUpdate(float deltaSecs)
	{
        // Enables the node once it is hidden and allReady reports true.
        if(!isVisible() && allReady()) {
            setEnabled(true);
        }
        if(active) {
            Widget avatar = getGraphic();
            if(avatar != null) {
                // Example: visible slots holding 3 and 2 with an itemCount of 1 give a badge of 4;
                // a total of zero or below shows an empty label.
                int count = -itemCount;
                if(thirdSlot.isVisible()) {
                    Booster stnB = GameState.getBoosterSlot(2);
                    count += stnB.getCount();
                }
                if(fourthSlot.isVisible()) {
                    Booster stnB = GameState.getBoosterSlot(3);
                    count += stnB.getCount();
                }
                if(this.firstSlot.isVisible()) {
                    Booster stnB = GameState.getBoosterSlot(0);
                    count += stnB.getCount();
                }
                if(secondSlot.isVisible()) {
                    Booster stnB = GameState.getBoosterSlot(1);
                    count += stnB.getCount();
                }
                if(count < 0) {
                    count = 0;
                }
                if(displayedCount != count) {
                    displayedCount = count;
                    if(count > 0) {
                        String itemCount = String.valueOf(count);
                        avatar.getLabel(105, true).setText(itemCount);
                    } else {
                        avatar.getLabel(105, true).setText("");
                    }
                }
            }
        }
        return 0;
	}

	@Override
    public final int onEvent(int itemType)
	{
                openCount++;
                itemCount += itemType;
                if(openCount > 0) {
                    setOpen(false);
                }
		return 0;
	}

	@Override
    public final int onMessage(int messageId, TouchEvent touch, TouchEvent event)
	{
                if(messageId == 101) {
                    setOpen(!opened);
                }
		return 0;
	}

	public final int setOpen(boolean expanded)
	{
            // Closing is always allowed, while opening needs openCount at zero or less. Nothing
            // happens unless the state actually changes.
            if(openCount <= 0 || expanded != true) {
                Widget avatar = getGraphic();
                if(avatar != null) {
                    if(opened != expanded) {
                        opened = expanded;
                        if(opened) {
                            Widget packButton = avatar.getButton(101, true);
                            packButton.setText("art/mapitem_packopen");
                            Widget anim = packButton.getEffect(102, true);
                            anim.setLoop(true);
                            anim.setSpeed(1.0f);
                            anim.play("", 0.25f, false, false);
                            avatar.getEffect(104, true).play("", 0.25f, false);
                            // The open state shows the open art, plays effects 102 and 104 and
                            // deactivates this node.
                            this.deactivate();
                            SoundSettings.playSound("backpack_open", 0, 0, false);
                        } else {
                            Widget packButton = avatar.getButton(101, true);
                            packButton.setText("art/mapitem_pack");
                            Widget anim = packButton.getEffect(103, true);
                            anim.setLoop(true);
                            anim.setSpeed(1.0f);
                            anim.play("", 0.25f, false, false);
                            avatar.getEffect(104, true).play("", 0.25f, false, false);
                            // The closed state hides the children instead of deactivating.
                            hideChildren();
                            SoundSettings.playSound("backpack_close", 0, 0, false);
                        }
                    }
                }
            }
            return 0;
	}

	public final BackpackWidget init(SceneNode leftNode)
	{
            super.attachTo(leftNode, 128, "bag");
            setKind(4);
            setLayoutMode(5);
            setScale(0.6f);
            setFrame(100);
            setEnabled(false);
            disableUpdates();
            // Booster buttons are built as children of this node; onUpdate reads booster slots 2,
            // 1, 0 and 3 for these four, in that order.
            thirdSlot = new StunIconButton().configure(this);
            secondSlot = new ShuffleButton().configure(this);
            firstSlot = new SwapIconButton().configure(this);
            fourthSlot = new MulliganButton().setup(this);
            return this;
	}

	@Override
	public final Widget2 filter(Widget2 parent, boolean updateExisting)
	{
            // The ids match the lookups elsewhere: 101 is the pack button, 102 and 103 are the
            // open and close effects, 105 is the badge label and 104 is the panel, which is
            // returned.
            Widget2 root = Widget2.create(parent, 0.0f, 0.0f, 106.0f, 106.0f, 30, 100).setVisible(false);
            Widget2 pack = Widget2.create(root, 0.0f, 0.0f, 106.0f, 106.0f, 30, 101, "art/mapitem_pack", "button_1", true, 0.0f, false).setPivot(0.5f, 0.5f);
            Widget2.create(pack, 0.0f, 0.0f, 106.0f, 106.0f, 0, 102, "art/mapitem_pack", -1, 0.0f, 0.0f, 1.0f, 1.0f).setVisible(false);
            Widget2.create(pack, 0.0f, 0.0f, 106.0f, 106.0f, 0, 103, "art/mapitem_packopen", -1, 0.0f, 0.0f, 1.0f, 1.0f).setVisible(false);
            Widget2.create(pack, 12.0f, 2.0f, 94.0f, 106.0f, 0, 105, "", "hdr", 22.0f, 16777215, 9, 0, false);
            return Widget2.create(root, 0.0f, 96.0f, 300.0f, 80.0f, 24, 104, "art/panel_buttons", 0, 0.5f, 0.5f, 1.0f, 1.0f, 16777215).setVisible(false).setLayer(-1);
	}

	@Override
    public final int onFrame(int itemType)
	{
                // Undoes one onEvent; once the counter drops to zero or below, the backpack opens
                // again.
                openCount--;
                itemCount -= itemType;
                if(openCount <= 0) {
                    setOpen(true);
                }
		return 0;
	}

	@Override
    public final int onVisibility(boolean visible)
	{
            // Hiding an open backpack closes it, so it does not stay open while invisible.
            if(visible == false) {
                if(opened) {
                    setOpen(false);
                }
            }
            return 0;
	}
}
