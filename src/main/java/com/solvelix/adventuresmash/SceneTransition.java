package com.solvelix.adventuresmash;

/**
 * A scene's transition in or out. Its completion action is an event the scene subscribes to
 * (1001 is the back event the icon bar posts), so it reaches the scene's onAction when posted,
 * unless the transition is disabled.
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
			screen.getEventHub().subscribe(action);
		}
		return 0;
	}
}
