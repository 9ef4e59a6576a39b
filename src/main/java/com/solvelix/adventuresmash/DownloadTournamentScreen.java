/*
 * Modal progress screen for a tournament download, with the same layout and entry animation as the
 * chapter download screen. Each frame, update polls MainGame for the tournament's progress and
 * AssetManager for its busy flag. Once the tournament is no longer locked, the screen animates out
 * and opens a TournamentScene for it. The close button, backdrop or back instead animate out and
 * enter the TournamentListScreen. After showFailure sets failed, update closes the screen when the
 * backdrop fade stops.
 */
package com.solvelix.adventuresmash;

class DownloadTournamentScreen extends BaseScreen
{
   static ChainedSubtractorF screenType;
   Tournament tournament;
   /**
    * Set by showFailure; update then only waits for the backdrop fade before closing.
    */
   boolean    failed;
   /**
    * Last whole percent shown, so the label is rebuilt only on change.
    */
   int        lastPercent;
   /**
    * Last AssetManager.isBusy value seen; it starts false to match the spinner shown and the
    * notice hidden.
    */
   boolean    online;

   DownloadTournamentScreen()
   {
      tournament = null;
      failed = false;
      lastPercent = 0;
      online = false;
   }

   @Override
   public final int update( float dt )
   {
      if( failed )
      {
         if( !getBackdrop( 1, false ).isAnimating( 0 ) )
            ScreenManager.close( this, true );
      }
      else if( !MainGame.isTournamentLocked( tournament ) )
      {
         // The tournament is no longer locked, so the download is treated as done and its scene
         // opens.
         showFailure();
         ( new TournamentScene() ).open( tournament );
      }
      else
      {
         // Progress is a fraction; 0.999 gives 99, so the label reads 100% only at exactly 1.
         int progress = (int)( MainGame.getTournamentProgress( tournament )*100f );

         if( progress != lastPercent )
         {
            lastPercent = progress;
            getText( 25, true ).setText( String.valueOf( lastPercent ) + "%" );
         }

         boolean lastState = AssetManager.isBusy();
         // While busy, the connection notice replaces the spinner; otherwise the spinner returns.
         if( lastState != online )
         {
            online = lastState;
            Widget spinner = getImage( 40, true );
            Widget disclaimerText = getText( 30, true );
            spinner.setVisible( !online );
            disclaimerText.setVisible( online );
         }
      }

      return 0;
   }

   @Override
   public final int onMessage( int messageId, TouchEvent source, TouchEvent target )
   {
      // Id 50 is the red close button and id 2 the full-screen button behind the panel; both
      // cancel back to the tournament list.
      if( messageId == 50 || messageId == 2 )
      {
         showFailure();
         ( new TournamentListScreen() ).enter();
      }
      return 0;
   }

   public final DownloadTournamentScreen start( Tournament tournamentIn )
   {
      super.initScreen( "DownloadTournament" );
      // Stored before the screen opens because update reads it on every frame.
      tournament = tournamentIn;
      loadLayout();
      refreshLayout();
      getPanel( 10, false ).setShown( true );
      Animations.slideIn( getPanel( 10, false ), 0.25f, 65538 );
      Widget background = getBackdrop( 1, false );
      // Opacity is set to 0 so the fade runs from transparent up to 0.66.
      background.setOpacity( 0 );
      AnimUtil.fadeTo( background, 0.66f, 0.25f, 2 );
      WheelSpinTween.obtain( getImage( 40, true ), 1f, -1 );
      ScreenManager.open( this );
      return this;
   }

   @Override
   public final int buildLayout()
   {
      Widget2 root = getLandscapeRoot();
      // Each orientation gets backdrop id 1 and catch-all button id 2, so a tap outside the panel
      // cancels in either layout.
      Widget2.addRect( root, 0f, 0f, 960f, 640f, 0, 1, 0 );
      Widget2.addButton( root, 0f, 0f, 960f, 640f, 0, 2, "", "", false, 0f, false );

      Widget2 windowOver = Widget2.addImage( root, 0, 0, 500, 300, 126, 10, "art/panel", 0, 0.5f, 0.5f, 1, 1, 0xFFFFFF ).visible( false );

      Widget2.addText( windowOver, 0, -65, 500f, 40f, 30, 20, "DOWNLOADING...", "hdr", 32f, 0, 4, 0, false );
      Widget2.addText( windowOver, 0, -10, 400, 30, 30, 25, "0%", "hdr", 32f, 0, 4, 0, false );
      // Connection notice, id 30, starts hidden; update toggles it against the spinner, id 40.
      Widget2.addText( windowOver, 0, 60, 400f, 40f, 30, 30, "PLEASE VERIFY YOUR INTERNET CONNECTION", "hdr", 24f, 0, 4, 0, true ).visible( false );
      Widget2.addIcon( windowOver, 0, 60, 64f, 64f, 30, 40, "art/spinner2", -1, 0.5f, 0.5f, 1, 1 );
      Widget2.addButton( windowOver, -10, -10, 60f, 60f, 114, 50, "art/redx", "button_1", true, 0.25f, false ).pivot( 0.5f, 0.5f );

      Widget2 overlayLayer = getPortraitRoot();
      Widget2.addRect( overlayLayer, 0f, 0f, 640f, 960f, 0, 1, 0 );
      Widget2.addButton( overlayLayer, 0f, 0f, 640f, 960f, 0, 2, "", "", false, 0f, false );
      Widget2.addImage( overlayLayer, 0, 0, 500, 300, 126, 10, "art/panel", 0, 0.5f, 0.5f, 1, 1, 0xFFFFFF ).mirror( windowOver, true ).visible( false );

      setOpacity( 0 );

      return 0;
   }

   @Override
   public final ChainedSubtractorF getScreenType()
   {
      return screenType;
   }

   @Override
   public final boolean onBackPressed()
   {
      // Back behaves like the close button and is always reported as handled.
      onMessage( 50, null, null );
      return true;
   }

   @Override
   public final int showFailure()
   {
      // Input is disabled first so no second tap can start another exit during the slide-out.
      setInputEnabled( false );
      Animations.slideOut( getPanel( 10, false ), 0.25f, 131074 );
      AnimUtil.fadeTo( getBackdrop( 1, false ), 0f, 0.25f, 2 );
      failed = true;
      return 0;
   }
}
