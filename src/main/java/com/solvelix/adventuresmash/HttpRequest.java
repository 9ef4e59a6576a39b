/*
 * Performs one blocking HTTP exchange through HttpURLConnection. open assigns an id, creates the
 * connection with 60-second timeouts, and sets responseCode to -1 on success or 0 on failure.
 * reset or setBody then chooses the body and calls startTask. After that, execute writes any body,
 * reads the whole response as UTF-8 and stores the server's status code, while bytesRead counts
 * received bytes.
 */
package com.solvelix.adventuresmash;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class HttpRequest extends StringFilterBase
{
   static int    nextId = 1;

   int           requestId; 
   int           bytesRead;
   int           responseCode;
   String        requestBody;
   String        contentType;
   String        responseBody;
   HttpURLConnection connection;
   
   void open( String method, String url )
   {
      // Ids come from a shared counter that starts at 1 and increases with each open.
      requestId = nextId++;
      
      try
      {
         connection = ( HttpURLConnection )( new URL( url ).openConnection() );
         connection.setReadTimeout( 60*1000 );
         connection.setConnectTimeout( 60*1000 );
         connection.setRequestMethod( method );
         // -1 means opened but not yet sent; execute only proceeds in this state.
         responseCode = -1;
      }
      catch( Exception e )
      {
         // 0 marks a malformed URL or an open failure, so execute will skip the exchange.
         responseCode = 0;
      }
      
      responseBody = "";
      bytesRead = 0;
   }
   
   void setHeader( String header, String value )
   {
      // Needs a successful open, because connection is otherwise unset or unusable.
      connection.setRequestProperty( header, value );
   }
   
   void reset()
   {
      // Clears any earlier body so execute sends a Content-length of 0.
      contentType = null;
      requestBody = null;
      startTask();
   }
   
   void setBody( String body, String contentTypeIn )
   {
      requestBody = body;
      contentType = contentTypeIn;
      startTask();
   }
   
   String getResponseBody()
   {
      return responseBody;
   }
   
   int getResponseCode()
   {
      return responseCode;
   }
   
   @Override
   void execute()
   {
      // Only a successfully opened connection (code -1) is sent
      if( responseCode != -1 )
         return;

      try
      {        
         if( requestBody != null )
         {
            // The header gets the encoded byte count, not the character count, so multi-byte text
            // is sized correctly.
            byte[] bodyBytes = requestBody.getBytes( "UTF-8" );
            connection.setDoOutput( true );
            connection.setRequestProperty( "Content-length", String.valueOf( bodyBytes.length ) );
           
            DataOutputStream output = new DataOutputStream( connection.getOutputStream() );
            output.write( bodyBytes );
            output.flush();
            output.close();
         }
         else
            connection.setRequestProperty( "Content-length", "0" );
         
         InputStream input = connection.getInputStream();
         
         // Reads 4096-byte chunks until read returns -1, appending each to a growable buffer.
         byte[] readBuffer = new byte[ 4096 ];
         ByteArrayOutputStream outputStream = new ByteArrayOutputStream( 1024 );           

         while( true )
         {        
            int readLength = input.read( readBuffer );

            if( readLength < 0 )
               break;

            outputStream.write( readBuffer, 0, readLength );
            bytesRead += readLength;
         }
         
         input.close();
         responseBody = new String( outputStream.toByteArray(), "UTF-8" );
         // The code is stored only after the body is fully read. If anything throws, including the
         // IOException that getInputStream raises for error statuses, responseCode stays -1.
         responseCode = connection.getResponseCode();
      }
      catch( Exception e )
      {
         
      }
      
      try
      {
         // Disconnect runs whether or not the exchange succeeded.
         connection.disconnect();
      }
      catch( Exception ignore )
      {
         
      }  
   }
}
