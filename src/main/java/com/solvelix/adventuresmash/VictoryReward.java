/*
 * Shows a reward popup after a battle, with the item and its second description visible from the
 * start, and grants the item when the player collects. open stores the item and listener, builds
 * the layout, shows the screen and starts state 1, which plays the win music. State 1 sets no
 * timer, so the first update finds timer at zero and moves to state 2, which fades in collect
 * button 220. A tap in state 2 grants the item, and collect fades the popup out and calls the
 * listener's leaveGame. update closes the screen once the panel stops animating.
 */
package com.solvelix.adventuresmash;

/**
 * Post-battle reward popup for a PowerInfo. state is 0 until open is called.
 */
class VictoryReward extends BaseScreen
{
	PowerInfo item;
	BattleScreen listener;
	Widget panel;
	
	/**
	 * 0 before open, 1 for the intro, 2 while waiting for a tap, 3 while closing.
	 */
	int state;
	float timer;
	boolean collected;

	VictoryReward()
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
		
		// 1: intro, 2: waiting for collect, 3: closing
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
			} break;
			
			case 3:
			{
				// Waits for the fade-out started by collect before closing the screen.
				if (!panel.isAnimating(0))
				{
					ScreenManager.close(this, true);
				}
			} break;
		}
		
		return 0;
	}

	/**
	 * Repeating the current state is ignored, so the music and the button fade start only once.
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
					SoundSettings.playSound("music_level_win", 0, 0, false);
				} break;
			
				case 2:
				{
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
			case 2:
			case 220:
			{
				// Taps before state 2 are ignored, and after collect the state is 3, so the item
				// is granted once.
				if (this.state == 2)
				{
					Widget pw = this.panel.findSheet(212, true);
					
					GameState.useBoosterSlot(this.item.type, 2, 0);
					// The icon spawns at the item image's position; the image and its particles
					// are then hidden so only the spawned copy remains.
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

	public final VictoryReward open(BattleScreen inListener, PowerInfo item)
	{
		super.initScreen("Reward");
		
		// item is stored before buildLayout, which reads its dialogImage and description2.
		this.item = item;
		this.listener = inListener;
		
		buildLayout();
		finishLayout();
		
		this.panel = findWidget(10, false);
		this.panel.setVisible(true);
		
		WorldMap.selectReward(item);
		
		Animations.fadeIn(this.panel, 0.25f, 65538);
		
		AnimUtil.fade(findRect(1, false), 0.66f, 0.25f, 2);
		
		ScreenManager.show(this);
		
		// Shine particles 211 start with emission off.
		findParticles(211, true).setEmitting(false);
		
		SoundSettings.playOneShot("music_level_win", 0, false);
		SoundSettings.playOneShot("new_item_take_it", 0, false);
		
		setState(1);
		
		return this;
	}

	public final int buildLayout()
	{
		Widget2 base = landscapeLayout();
		// Widget rect 1 starts transparent. open fades it to 0.66 and collect fades it back to
		// 0.
		Widget2.addRect(base, 0, 0, 960, 640, 0, 1, 0).setAlpha(0.0f);
		Widget2.addButton(base, 0, 0, 960, 640, 0, 2, "", "", false, 0, false);

		Widget2 panel = Widget2.addTintedImage(base, 0, 0, 460, 420, 126, 10, "art/panel", 0, 0.5f, 0.5f, 1.0f, 1.0f, 0xffffff).setVisible(false);
		{
			Widget2.addTintedImage(panel, 6, 6, 460, 420, 0, 11, "art/panel_shadow", 0, 0.5f, 0.5f, 1.0f, 1.0f, 0xffffff).setDepth(-1);

			Widget2 banner = Widget2.addImage(panel, 0, 24, 512, 128, 26, 100, "art/newitem_banner", -1, 0, 0, 1, 1);
			{
				Widget2.addText(banner, 0, -22, 512, 80, 30, 100, "VICTORY!", "hdr", 48, 0xffffff, 7, 0, false);
			}
			
			// Unlike the chest popups, the item group and text 101 stay visible from the start;
			// only button 220 waits for state 2.
			Widget2 ig = Widget2.addGroup(panel, 0, 45, 119, 124, 30, 210);
			{
				Widget2.addImage(ig, 0, 0, 83.3f, 86.8f, 30, 212, this.item.dialogImage, -1, 0, 0, 1.0f, 1.0f).setAnchor(0.5f, 1.0f);
				Widget2.addParticles(ig, 0, 0, 0.7f, 0.7f, 30, 211, "particles/shine");
				Widget2.addParticles(ig, 0, 0, 0.7f, 0.7f, 30, 213, "particles/glimmer");
			}
		
			Widget2.addText(panel, 0, -45, 300, 50, 30, 101, this.item.description2, "txt", 26, 0, 4, 0, true);
			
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
			Widget2.addTintedImage(freeze, 0, 0, 460, 420, 126, 10, "art/panel", 0, 0.5f, 0.5f, 1.0f, 1.0f, 0xffffff).linkTo(panel, true).setVisible(false);
		}		

		setFadeLevel(0);

		return 0;		
	}

	@Override
	public final boolean collect()
	{
		if (this.collected == false)
		{
			// Marking the popup as collected first means a second call skips the fade and
			// leaveGame; the method returns true either way.
			this.collected = true;
			setInputEnabled(false);
			Animations.fadeOut(this.panel, 0.25f, 131074);
			AnimUtil.fade(findRect(1, false), 0, 0.25f, 2);
			setState(3);
			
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
		// Stops the two sounds that open and state 1 started.
		SoundSettings.stopSound("music_level_win", 0);
		SoundSettings.stopSound("new_item_take_it", 0);
		return 0;
	}
}
