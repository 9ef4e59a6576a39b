package com.solvelix.adventuresmash;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

/**
 * Main activity, also launched when a local notification is tapped.
 */
public class MonkeyGame extends AndroidGame {
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        //Launch the main activity view
        setContentView(R.layout.main);
        gameView = (GameView)findViewById(R.id.gameView);

		//Create the engine that drives the game view
		engine = new GameEngine(this, gameView);
		
		// A boot failure is reported and the activity is asked to finish.
		try
		{
			GameBoot.init();
			GameBoot.start();
		}
		catch (RuntimeException e)
		{
			engine.reportError(e);
			this.finish();
		}
		
		// With no game created there is nothing to run, so the activity closes.
		if (engine.getGame() == null)
			this.finish();
		
		registerComponentCallbacks(new LowMemoryListener(this));
		engine.run();
	}
	
	/**
	 * The (Context, AttributeSet) constructor is the one XML layout inflation calls.
	 */
	public static class GameView extends AndroidGame.GameView {
		public GameView(Context context) {
			super(context);
		}

		public GameView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
	}
}
