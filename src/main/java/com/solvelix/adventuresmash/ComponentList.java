/*
 * Loads an ordered list of element specs from a JSON object's "components" array, then turns each
 * one into a view under a given parent widget.
 */
package com.solvelix.adventuresmash;

class ComponentList 
{
   ConvertibleArray components;

   ComponentList()
   {
      components = new ConvertibleArray().self();
   }

   public final int collectViews( Widget parent, ClearableMappedArray views )
   {
      ElementSpecIterator it = components.toList();
      while( it.hasNext() )
         views.add( it.next().createView( parent ) );
      return 0;
   }

   public final ComponentList load( JsonObject obj )
   {
      JsonArray array = obj.getArray( "components" );
      // A missing array leaves the list unchanged; entries are appended, so loading twice adds to
      // what is already there.
      if( array != null )
      {
         int arraylen = array.size();
         for( int i = 0; i < arraylen; i++ )
            components.add( new ElementSpec().load( array.get( i ) ) );
      }
      return this;
   }
}
