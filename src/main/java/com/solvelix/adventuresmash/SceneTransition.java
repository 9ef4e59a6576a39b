package com.solvelix.adventuresmash;

/**
 * A scene's transition in or out. Screens here change at once, so a transition is complete as
 * soon as it is set up: its completion action then reaches the scene's onAction, unless the
 * transition is disabled.
 */
class SceneTransition
{
	BaseScreen screen = null;
	boolean enabled = true;

	public final SceneTransition init(BaseScreen screen)
	{
		this.screen = screen;
		return this;
	}

	public final int setEnabled(boolean enabled)
	{
		this.enabled = enabled;
		return 0;
	}

	public final int setCompletionAction(int action)
	{
		if (enabled)
		{
			screen.onAction(action, null, null, null);
		}
		return 0;
	}
}
