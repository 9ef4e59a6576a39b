/*
 * Wraps one HttpDownloadTask together with a completion callback. open creates the task, send
 * registers this object with PluginRegistry and resets the task, and process, called while
 * registered, unregisters and notifies the listener once the task is no longer in progress. The
 * status code and cache flag are read from the task after that.
 */
package com.solvelix.adventuresmash;

class DataRequest implements Processable
{
   HttpDownloadTask request;
   EventHandler     listener;

   DataRequest()
   {
      request = null;
      listener = null;
   }

   public static int clearState()
   {
      // Resets the shared RequestState index to -1 and its range to null and zero; no DataRequest
      // instance is touched.
      RequestState.setIndex( -1 );
      RequestState.setRange( null, 0, 0 );
      return 0;
   }

   public final void open( String method, String url, String argument, boolean allowCache, EventHandler callback )
   {
      // Reopening while the previous task is still running is rejected; a finished task is simply
      // replaced.
      if( request != null && request.isInProgress() )
         StringUtils.fail( "DataRequest in progress" );

      request = new HttpDownloadTask();
      listener = callback;
      request.open( method, url, argument, allowCache );
   }

   public final DataRequest openChained( String method, String url, String argument, boolean allowCache, EventHandler callback )
   {
      open( method, url, argument, allowCache, callback );
      return this;
   }

   public final void send()
   {
      // send must follow open, and it fails if the task is still running.
      if( request == null )
         StringUtils.fail( "DataRequest not open" );

      if( request.isInProgress() )
         StringUtils.fail( "DataRequest in progress" );

      PluginRegistry.register( this );
      request.reset();
   }

   @Override
   public final void process()
   {
      // Relies on send having been called, because request must be non-null here; the listener is
      // told exactly once because it unregisters first.
      if( !request.isInProgress() )
      {
         PluginRegistry.unregister( this );
         listener.handle( this );
      }
   }

   public final int getStatusCode()
   {
      if( request == null )
         StringUtils.fail( "DataRequest not open" );

      return request.getResponseCode();
   }

   public final boolean isFromCache()
   {
      if( request == null )
         StringUtils.fail( "DataRequest not open" );

      return request.isFromCache();
   }
}
