/*
 * Builds a bar holding five child widgets and resizes its background as those widgets become
 * active. init attaches the bar to the scene and keeps it disabled until
 * GameState.getLevelCapped(false) is positive; onUpdate enables it later once that holds. onStart
 * and onLayoutDone stretch sprite 10 to width × (slots + 0.25). For example, a sprite 100 wide
 * with 3 slots becomes 325 tall.
 */
package com.solvelix.adventuresmash;

class InventoryBarPanel extends SceneNode {

	@Override
	public Widget2 filter(Widget2 rect, boolean safeArea) {
		Widget2 container = Widget2.addContainer(rect, 0.0f, -15.0f, 424.0f, 106.0f, 122, 10)
				.setInteractive(false);
		Widget2.addImage(container, 0.0f, 5.0f, 106.0f, 70.0f, 30, 10,
				"art/panel_buttons", 0, 0.5f, 0.5f, 1.0f, 1.0f, 0xFFFFFF).setPivot(0.5f, 0.5f);
		return container;
	}

	public InventoryBarPanel init(NodeScene scene) {
		super.attachToScene(scene, 64, "inventory bar");
		setKind(4);
		setLayoutMode(5);
		setFrame(10);
		setEnabled(GameState.getLevelCapped(false) > 0);
		new LivesButton().init(this);
		new TicketCounterWidget().configure(this);
		new CoinCounter().initCoins(this);
		new ShopButton().setup(this);
		new BackpackWidget().init(this);
		return this;
	}

	@Override
	public int onStart() {
		if (!isActive()) {
			return 0;
		}
		// slotY keeps the count of active children for the resize below.
		slotY = countActive();
		if (slotY > 0) {
			Widget gfx = getGraphic();
			if (gfx != null) {
				NineSliceSprite ns = gfx.findSprite(10, true);
				if (ns != null) {
					Widget2 spriteRect = ns.getBaseRect();
					int slots = slotY;
					float target = slots + 0.25f;
					float height = spriteRect.getWidth() * target;
					ns.clearActions(512, 100, true);
					ns.playAnimation("", 0.25f, false);
					ns.setHeight(height);
				}
			}
		}
		return 0;
	}

	@Override
	public int onUpdate(float deltaTime) {
		if (!isVisible() && GameState.getLevelCapped(false) > 0) {
			setEnabled(true);
		}
		return 0;
	}

	@Override
	public int onLayoutDone(int slots) {
		Widget gfx = getGraphic();
		if (gfx == null) {
			return 0;
		}
		NineSliceSprite ns = (NineSliceSprite) gfx.findWidget(10, true, NineSliceSprite.class);
		if (ns == null) {
			return 0;
		}
		// With no slots, the sprite plays its animation in the four-argument form and keeps its
		// current size.
		if (slots <= 0) {
			ns.playAnimation("", 0.25f, false, false);
			return 0;
		}
		Widget2 spriteRect = ns.getBaseRect();
		float target = slots + 0.25f;
		float height = spriteRect.getWidth() * target;
		ns.playAnimation("", 0.25f, false);
		// Animates the resize while the sprite is on screen, and sets the height outright
		// otherwise.
		if (ns.isOnScreen()) {
			MoveToAction.create(ns, height, spriteRect.getHeight(), 0.3f, 2);
		} else {
			ns.setHeight(height);
		}
		return 0;
	}
};
