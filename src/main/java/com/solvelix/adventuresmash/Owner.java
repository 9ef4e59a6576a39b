package com.solvelix.adventuresmash;

import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import java.util.Arrays;
import java.util.Locale;

/**
 * Sends a Facebook app request to the friends listed in recipients (ids joined by commas), with
 * the data the receiving game reads back; RequestDialogCallback2 reports the outcome.
 */
final class Owner implements Runnable
{
   final String recipients;
   final String title;
   final String message;
   final String data;
   final String actionType;
   final String objectId;

   Owner( final String recipients, final String title, final String message, final String data, final String actionType, final String objectId )
   {
      this.recipients = recipients;
      this.title = title;
      this.message = message;
      this.data = data;
      this.actionType = actionType;
      this.objectId = objectId;
   }

   @Override
   public void run()
   {
      GameRequestContent.Builder builder = new GameRequestContent.Builder();
      builder.setRecipients( Arrays.asList( recipients.split( "," ) ) );
      builder.setTitle( title );
      builder.setMessage( message );
      // An invitation carries no data, action or object.
      if( !data.isEmpty() )
         builder.setData( data );
      if( !actionType.isEmpty() )
      {
         builder.setActionType( GameRequestContent.ActionType.valueOf( actionType.toUpperCase( Locale.US ) ) );
         builder.setObjectId( objectId );
      }
      new GameRequestDialog( BBAndroidGame.getGame().getActivity() ).registerCallback( Constants.callbackManager, new RequestDialogCallback2( this ) );
      GameRequestDialog.show( BBAndroidGame.getGame().getActivity(), builder.build() );
   }
}
