/*
 * Shows a modal chest-opening popup for one PowerInfo and grants that item when the player
 * collects it. open must set item before it builds the layout, because buildLayout reads the
 * item's image and description. It then shows the screen and starts state 1. Each frame, update
 * counts the stage timer down, and setState starts the fades and moves for the next stage and
 * reloads the timer. A tap while the popup waits at the end grants the item, and then collect
 * hands control back to the listener and lets update close the screen when the panel's fade-out
 * ends.
 */
package com.solvelix.adventuresmash;

/**
 * Popup that opens a chest to reveal a new PowerInfo. state is 0 before open. Timers chain states
 * 1 to 4, and collect sets state 5.
 */
class NewItemReward extends BaseScreen
{
	/**
	 * Set by open before the layout is built; handleEvent reads its type when granting.
	 */
	PowerInfo item;
	BattleScreen listener;
	/**
	 * Widget id 10, looked up after finishLayout; every stage animation finds its children through
	 * it.
	 */
	Widget panel;
	
	int state;
	/**
	 * Seconds left in the current stage; update only subtracts while it is positive, so it settles
	 * just below zero and state 4, which sets no timer, stays idle.
	 */
	float timer;
	boolean collected;

	NewItemReward()
	{
		this.item = null;
		this.listener = null;
		this.panel = null;
		
		this.state = 0;
		
		this.timer = 0.0f;
		this.collected = false;
	}

	@Override
	public final int update(float elapsed)
	{
		if (this.timer > 0.0f)
		{
			this.timer -= elapsed;
		}
		
		// 1-3: chest opening stages, 4: waiting for collect, 5: closing
		switch(this.state)
		{
			case 1:
			{
				if (this.timer <= 0)
				{
					setState(2);
				}
			} break;
			
			case 2:
			{
				if (this.timer <= 0)
				{
					setState(3);
				}
			} break;
			
			case 3:
			{
				if (this.timer <= 0)
				{
					setState(4);
				}
			} break;
			
			case 4:
			{
			} break;
			
			case 5:
			{
				// Waits for the panel fade-out that collect started, so the screen is not closed
				// mid-animation.
				if (!panel.isAnimating(0))
				{
					ScreenManager.close(this, true);
				}
			} break;
		}
		
		return 0;
	}

	/**
	 * Setting the current state again does nothing, so each stage's animations start once.
	 * Example: timer 0.75 with frames of 0.5 s gives 0.25, then -0.25, and that update calls
	 * setState(2), which sets timer 0.25.
	 */
	public final int setState(int newState)
	{
		if (this.state != newState)
		{
			this.state = newState;
			
			switch(this.state)
			{
				case 1:
				{
					this.timer = 0.75f;

					// The delayed actions on chest group 200 start at 0.75 s and 0.9 s, the first
					// exactly when the 0.75 s timer runs out and state 2 begins.
					Widget cp = this.panel.findGroup(200, true);
					MoveAction.createFor(cp, 1.0f, 0.7f, 0.75f, 2);
					AnimUtil.create(cp, 8, 0.03f, 0.0f, 0.03f, 2);
					
					BlinkingSprite.create(cp, 1, 0, 0.1f, 0.05f, 2).setDelay(0.75f);

					MoveAction.createFor(cp, 1.1f, 1.1f, 0.15f, 2).setDelay(0.75f);

					MoveAction.createFor(cp, 1.0f, 1.0f, 0.3f, 2).setDelay(0.9f);
					
					SoundSettings.playSound("new_item_click", 0, 0, false);
				} break;
			
				case 2:
				{
					// Cross-fades the closed chest image 202 into the open chest image 203, which
					// buildLayout left hidden.
					AnimUtil.fade(this.panel.findSheet(203, true), 1.0f, 1.0f, 65538);
					AnimUtil.fade(this.panel.findSheet(202, true), 0.0f, 1.0f, 131074);
					this.timer = 0.25f;
				} break;
			
				case 3:
				{
					// Fades in the hidden item group 210 while chest group 200 starts fading 0.25
					// s later.
					AnimUtil.fade(this.panel.findGroup(210, true), 1.0f, 0.5f, 65538);
	
					AnimUtil.fade(this.panel.findGroup(200, true), 0.0f, 0.3f, 131074).setDelay(0.25f);

					Animations.fadeOut(this.panel.findGroup(200, true), 0.5f, 131072).setDelay(0.25f);
					
					Widget pw = this.panel.findSheet(212, true);
					pw.setWobble(0.3f, 0.1f);
					
					MoveAction.createFor(pw, 1.0f, 1.5f, 0.66f, 2);
					MoveAction.createFor(pw, 1.0f, 1.0f, 0.33f, 2).setDelay(0.75f);
					
					this.timer = 0.5f;
				} break;
			
				case 4:
				{
					// Reveals description text 101 and collect button 220, both hidden since
					// buildLayout.
					AnimUtil.fade(this.panel.findText(101, true), 1.0f, 1.0f, 65538);
					AnimUtil.fade(this.panel.findButton(220, true), 1.0f, 1.0f, 65538);
				} break;
			}
		}
		
		return 0;
	}

	@Override
	public final int handleEvent(int widgetId, TouchEvent touchEvent, TouchEvent clickEvent)
	{
		switch(widgetId)
		{
			// Id 2 is the full-screen button behind the panel, so a tap anywhere acts like the
			// collect button.
			case 2:
			case 220:
			{
				// Only the waiting state grants the item, so taps during the opening stages are
				// ignored.
				if (this.state == 4)
				{
					Widget pw = this.panel.findSheet(212, true);
					
					GameState.useBoosterSlot(this.item.type, 2, 0);
					// Spawns the icon at the item image's position, then hides the image and its
					// particles so only the spawned copy stays on screen.
					IconBarScene.spawnButton(2, pw.getImage(), pw.getX(), pw.getY(), pw.getWidth(), pw.getHeight());
					SoundSettings.playSound("new_item_take_it", 0, 0, false);
					
					findParticles(211, true).setShown(false);
					findParticles(213, true).setShown(false);
					pw.setShown(false);
					
					collect();
				}
			} break;
		}
		
		return 0;
	}

	public final NewItemReward open(BattleScreen inListener, PowerInfo item)
	{
		// item is stored before buildLayout because the layout reads item.dialogImage and
		// item.description.
		super.initScreen("Reward");
		
		this.item = item;
		this.listener = inListener;
		
		buildLayout();
		finishLayout();
		
		// Panel 10 is found only after finishLayout and was built hidden, so it is made visible
		// before the fade-in.
		this.panel = findWidget(10, false);
		this.panel.setVisible(true);
		
		WorldMap.selectReward(item);
		
		Animations.fadeIn(this.panel, 0.25f, 65538);
		
		AnimUtil.fade(findRect(1, false), 0.66f, 0.25f, 2);
		
		ScreenManager.show(this);
		
		// Shine particles 211 start with emission off.
		findParticles(211, true).setEmitting(false);
		
		SoundSettings.playOneShot("new_item_click", 0, false);
		SoundSettings.playOneShot("new_item_take_it", 0, false);
		
		// Called last, after the screen is shown, so stage 1 animates widgets that already exist.
		setState(1);
		
		return this;
	}

	public final int buildLayout()
	{
		// Both layouts use the same ids for the backdrop rect 1, the full-screen button 2 and the
		// panel 10, so the lookups in open and collect and the event ids in handleEvent exist in
		// either.
		Widget2 base = landscapeLayout();
		Widget2.addRect(base, 0, 0, 960, 640, 0, 1, 0).setAlpha(0.0f);
		Widget2.addButton(base, 0, 0, 960, 640, 0, 2, "", "", false, 0, false);

		Widget2 panel = Widget2.addTintedImage(base, 0, 0, 480, 460, 126, 10, "art/panel", 0, 0.5f, 0.5f, 1.0f, 1.0f, 0xffffff).setVisible(false);
		{
			Widget2.addTintedImage(panel, 6, 6, 480, 460, 0, 11, "art/panel_shadow", 0, 0.5f, 0.5f, 1.0f, 1.0f, 0xffffff).setDepth(-1);

			Widget2 banner = Widget2.addImage(panel, 0, 24, 512, 128, 26, 100, "art/newitem_banner", -1, 0, 0, 1, 1);
			{
				Widget2.addText(banner, 0, -22, 512, 80, 30, 100, "NEW ITEM!", "hdr", 48, 0xffffff, 7, 0, false);
			}
			
			Widget2 chest = Widget2.addGroup(panel, 0, -30, 256, 221, 30, 200).setAnchor(0.5f, 1.0f);
			{
				Widget2.addImage(chest, 0, 0, 256, 221, 30, 202, "art/newitem_chest", -1, 0, 0, 1, 1);
				Widget2.addImage(chest, 0, 0, 256, 221, 30, 203, "art/newitem_chestopen", -1, 0, 0, 1, 1).setVisible(false);
			}
			
			Widget2 ig = Widget2.addGroup(panel, 0, -30, 119, 124, 30, 210).setVisible(false);
			{
				Widget2.addImage(ig, 0, 0, 107.1f, 111.6f, 30, 212, this.item.dialogImage, -1, 0, 0, 1.0f, 1.0f).setAnchor(0.5f, 1.0f);
				Widget2.addParticles(ig, 0, 0, 0.9f, 0.9f, 30, 211, "particles/shine");
				Widget2.addParticles(ig, 0, 0, 0.9f, 0.9f, 30, 213, "particles/glimmer");
			}
			
			Widget2.addText(panel, 0, 133, 440, 50, 28, 101, this.item.description, "txt", 26, 0, 4, 0, true).setVisible(false);
			
			Widget2 but = Widget2.addButton(panel, 0, 30, 200, 80, 28, 220, "art/button_2", "button_1", true, 0.0f, true).setAnchor(0.5f, 0.5f).setVisible(false);
			{
				Widget2.addText(but, 0, 0, 200, 80, 0, 220, "COLLECT", "hdr", 32, 0xffffff, 9, 0, true);
			}
		}

		Widget2 freeze = portraitLayout();
		{
			Widget2.addRect(freeze, 0, 0, 640, 960, 0, 1, 0);
			Widget2.addButton(freeze, 0, 0, 640, 960, 0, 2, "", "", false, 0, false);

			// The portrait panel is linked to the landscape panel built above.
			Widget2.addTintedImage(freeze, 0, 0, 480, 460, 126, 10, "art/panel", 0, 0.5f, 0.5f, 1.0f, 1.0f, 0xffffff).linkTo(panel, true).setVisible(false);
		}		

		setFadeLevel(0);

		return 0;
	}

	@Override
	public final boolean collect()
	{
		if (this.collected == false)
		{
			// Input is disabled first so no further taps reach handleEvent while the popup fades
			// out.
			setInputEnabled(false);
			Animations.fadeOut(this.panel, 0.25f, 131074);
			AnimUtil.fade(findRect(1, false), 0, 0.25f, 2);
			setState(5);
			
			if (this.listener != null)
			{
				this.listener.leaveGame();
			}
		}		
		
		return true;
	}

	@Override
	public final int onExit()
	{
		// Stops both sounds that open and the stages started.
		SoundSettings.stopSound("new_item_click", 0);
		SoundSettings.stopSound("new_item_take_it", 0);
		return 0;
	}
}
