/*
 * Builds and shows a game request dialog aimed only at people who do not use the app yet, and is
 * meant to be run as a Runnable. Title and message are set only when non-empty. A callback holding
 * this task is registered before the dialog is shown on the game's activity.
 */
package com.solvelix.adventuresmash;

import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

final class GameRequestTask implements Runnable
{
   final String title;
   final String message;

   GameRequestTask( final String title, final String message )
   {
      this.title = title;
      this.message = message;
   }

   @Override
   public void run()
   {
      GameRequestContent.Builder builder = new GameRequestContent.Builder();
      builder.setFilters( GameRequestContent.Filters.APP_NON_USERS );
      if( !title.isEmpty() )
         builder.setTitle( title );
      if( !message.isEmpty() )
         builder.setMessage( message );

      final GameRequestContent content = builder.build();
      // The callback is registered on a new dialog instance, while the static show call opens the
      // request on the same activity.
      new GameRequestDialog( BBAndroidGame.getGame().getActivity() ).registerCallback( Constants.callbackManager, new RequestDialogCallback( this ) );
      GameRequestDialog.show( BBAndroidGame.getGame().getActivity(), content );
   }
}
