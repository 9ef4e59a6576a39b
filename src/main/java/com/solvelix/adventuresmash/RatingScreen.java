/*
 * A modal that asks the player to rate the game, with Rate, Feedback and Later buttons, a close
 * button and a backdrop tap. show builds portrait and landscape layouts and pops the panel in. It
 * disables the backdrop and leaves the close button hidden. update counts down a one-second timer
 * before enabling both. Each choice logs a Rating analytics event and calls close, which animates
 * out. Once the panel stops animating, update runs the chosen follow-up and removes the screen.
 */
package com.solvelix.adventuresmash;

class RatingScreen extends BaseScreen
{
	Widget panel;
	Widget overlay;
	boolean closing;
	boolean rateChosen;
	boolean feedbackChosen;
	float timer;
	
	public RatingScreen()
	{
		panel = null;
		overlay = null;
		closing = false;
		rateChosen = false;
		feedbackChosen = false;
		// Seconds before the backdrop tap and close button become active; the countdown runs only
		// while not closing.
		timer = 1.0f;
	}
	
	public final int buildLayout()
	{
		Widget2 backLayer = portraitLayout();
		{
			// Widget tap and button share tag 10, which onEvent treats as close; show disables
			// it at first.
			Widget2.addRect(backLayer, 0.0f, 0.0f, 640.0f, 960.0f, 0, 10, 0).setAlpha(0.3f).setVisible(false);
			Widget2.addButton(backLayer, 0.0f, 0.0f, 640.0f, 960.0f, 0, 10, "", "", false, 0.0f, false);
			
			Widget2 panelRef = Widget2.addImage(backLayer, 0.0f, 0.0f, 500.0f, 500.0f, 126, 20, "art/panel", 0, 0.5f, 0.5f, 1.0f ,1.0f, 0xFFFFFF).setVisible(false);
			{
				Widget2.addImage(panelRef, 6.0f, 6.0f, 500.0f, 500.0f, 0, 21, "art/panel_shadow", 0, 0.5f, 0.5f, 1.0f, 1.0f, 0xFFFFFF).setDepth(-1);
				// Hidden until the timer in update fades it in.
				Widget2.addButton(panelRef, -10.0f, -10.0f, 60.0f, 60.0f, 18, 100, "art/redx", "button_1", true, 0.25f, false).setPivot(0.5f, 0.5f).setVisible(false);
				Widget2.addIcon(panelRef, 0.0f, -48.0f, 311.2f, 160.0f, 26, 32, "art/logo3", 0xFFFFFFFF, 0.0f, 0.0f, 1.0f, 1.0f);
				Widget2.addLabel(panelRef, 0.0f, 110.0f, 460.0f, 100.0f, 26, 33, "Having fun? Help spread the word with a 5-star rating!", "hdr", 32.0f, 0, 4, 0, false).setLineGap(12);
				
				Widget2 rateRef = Widget2.addButton(panelRef, 0.0f, 210.0f, 440.0f, 80.0f, 26, 110, "art/button_2", "button_1", true, 0.0f, true).setPivot(0.5f, 0.5f);
				Widget2.addLabel(rateRef, 0.0f, 0.0f, 440.0f, 80.0f, 30, 0, "Rate Us Now!", "hdr", 32.0f, 0xFFFFFF, 9, 0, false);
				
				Widget2 feedbackRef = Widget2.addButton(panelRef, 0.0f, 295.0f, 440.0f, 80.0f, 26, 120, "art/button_2", "button_1", true, 0.0f, true).setPivot(0.5f, 0.5f);
				Widget2.addLabel(feedbackRef, 0.0f, 0.0f, 440.0f, 80.0f, 30, 0, "Send Us Feedback", "hdr", 32.0f, 0xFFFFFF, 9, 0, false);
				
				Widget2 laterRef = Widget2.addButton(panelRef, 0.0f, 380.0f, 440.0f, 80.0f, 26, 130, "art/button_2", "button_1", true, 0.0f, true).setPivot(0.5f, 0.5f);
				Widget2.addLabel(laterRef, 0.0f, 0.0f, 440.0f, 80.0f, 30, 0, "Remind Me Later", "hdr", 32.0f, 0xFFFFFF, 9, 0, false);
			}
			
			Widget2 frontLayer = landscapeLayout();
			{
				Widget2.addRect(frontLayer, 0.0f, 0.0f, 960.0f, 640.0f, 0, 10, 0).setAlpha(0.3f).setVisible(false);
				Widget2.addButton(frontLayer, 0.0f, 0.0f, 960.0f, 640.0f, 0, 10, "", "", false, 0.0f, false);
				// The landscape panel declares no children of its own and is given panelRef
				// through shareChildren.
				Widget2.addImage(frontLayer, 0.0f, 20.0f, 500.0f, 500.0f, 126, 20, "art/panel", 0, 0.5f, 0.5f, 1.0f ,1.0f, 0xFFFFFF).setVisible(false).shareChildren(panelRef, true);
			}
		}
		
		finishLayout(0.0f);
		return 0;
	}
	
	@Override
	public final int onEvent(int touchEvent, TouchEvent tempTouch, TouchEvent eventCluster)
	{
		// 110, 120 and 130 are the panel's three buttons, 100 the red X and 10 the backdrop; any
		// other tag is ignored.
		if (touchEvent == 110)
		{
			//"Rating", "Rate"
			AnalyticsManager.getConfig("Rating").addStringArg("Response", "Rate").show();
			GameState.setRetryLimit(true);
			rateChosen = true;
			return close();
		}
		else if (touchEvent == 120)
		{
			//"Rating", "Feedback"
			AnalyticsManager.getConfig("Rating").addStringArg("Response", "Feedback").show();
			// Feedback, Later and Close all call markCaTime, while Rate calls setRetryLimit
			// instead.
			GameState.markCaTime();
			feedbackChosen = true;
			return close();
		}
		else if (touchEvent == 130)
		{
			//"Rating", "Later"
			AnalyticsManager.getConfig("Rating").addStringArg("Response", "Later").show();
			GameState.markCaTime();
			return close();
		}
		else if (touchEvent == 100 || touchEvent == 10)
		{
			//"Rating", "Close"
			AnalyticsManager.getConfig("Rating").addStringArg("Response", "Close").show();
			GameState.markCaTime();
			return close();
		}
		
		return 0;
	}
	
	@Override
	public final int update(float g)
	{
		if (closing)
		{
			// The follow-up waits for the pop-out to finish, so the message or session starts only
			// after the panel is gone.
			if (!panel.isAnimating(0))
			{				
				if (rateChosen)
					MiscUtils.showMessage("com.solvelix.adventuresmash", 894834236, false, true);
				else if (feedbackChosen)
				{
					// Feedback passes the player's email, display name and id with an empty fourth
					// value before sending the session.
					SessionConfig.setExtras(GameState.getEmail(), GameState.getDisplayName(), GameState.getUserId(), "");
					SessionConfig.sendSession();
				}
				
				ScreenManager.removeScreen(this, true);
			}
		}
		else if (timer > 0.0f)
		{
			// With g = 0.4 each frame, timer goes 0.6, 0.2, then -0.2; the third frame enables the
			// inputs, and the branch is never entered again.
			timer -= g;
			if (timer <= 0.0f)
			{
				findElement(10, true).setDisabled(false);
				findElement(100, true).fadeIn("", 0.25f, false);
			}
		}
		
		return 0;
	}
	
	@Override
	public final boolean onBack()
	{
		// Back always closes and reports the press as handled, but logs no analytics event.
		close();
		return true;
	}
	
	public final RatingScreen show()
	{
		super.init("Rating");
		buildLayout();
		updateLayout();
		
		// update and close use panel and overlay, so show must run before either of them.
		panel = findSprite(20, false);
		overlay = findWidget(10, false);
		
		panel.popIn("", 0.25f);
		overlay.fadeIn("", 0.25f, false);
		// The backdrop starts disabled, so an early tap cannot dismiss the popup before the timer
		// runs out.
		findElement(10, true).setDisabled(true);
		
		ScreenManager.addScreen(this);
		IconBarScene.setBadge(-1, false);
		return this;
	}
	
	public final int close()
	{
		// Repeat calls, such as a back press during the exit animation, do nothing after the
		// first.
		if (!closing)
		{
			setInputEnabled(false);
			
			panel.popOut("", 0.25f);
			overlay.fadeOut("", 0.25f, false, false);
			IconBarScene.showButton(-1, false);
			closing = true;
		}
		
		return 0;
	}
}
