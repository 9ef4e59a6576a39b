package com.solvelix.adventuresmash;

import android.content.Context;
import android.content.Intent;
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

	// The older GetSocial SDK's hub follows the activity: a resume hands it the intent the
	// activity was opened with (a tapped notification's, given to the running game as a new one).
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		im.getsocial.sdk.GetSocial.getInstance(this).onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		im.getsocial.sdk.GetSocial.getInstance(this).onPause();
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
