/*
 * Describes one layout element read from JSON: text or image, position and size as fractions of a
 * parent, a scale that doubles as font size, and alignment and color codes. load parses and clamps
 * the values. createView builds a text or image Widget sized against the parent, and layoutInto
 * later reapplies the same fraction-to-pixel mapping.
 */
package com.solvelix.adventuresmash;

class ElementSpec
{
   String text;
   String font;
   String image;
   float y;
   float x;
   float width;
   float height;
   float scale;
   int alignCode;
   int colorCode;

   ElementSpec()
   {
      text = "";
      image = "";
      x = y = width = height = scale = 0;
      font = "";
      alignCode = colorCode = 0;
   }

   // Raises value to at least minValue; caps it at maxValue when maxValue is positive
   public final float clamp( float value, float maxValue, float minValue )
   {
      float result;

      if( value < minValue )
         result = minValue;
      else
         result = value;
      // Examples: clamp(1.4, 1, 0) gives 1, clamp(-0.2, 1, 0) gives 0, and clamp(30, 0, 0) gives
      // 30 because a max of 0 sets no cap.
      if( maxValue > 0 && result > maxValue )
         return maxValue;
      else
         return result;
   }

   public final int getFontSize()
   {
      // The default scale of exactly 1 maps to 28; any other value is truncated, so 24.7 gives 24
      // and 0.5 gives 0.
      return ( scale == 1f )?( 28 ):( (int)scale );
   }

   public final int layoutInto( Widget parent, Widget child )
   {
      float referenceWidth = parent.getWidth();
      float referenceHeight = parent.getHeight();
      // Fractions are multiplied by the parent size; for example x 0.25 on a 960-wide parent gives
      // 240.
      child.setPosition( ( this.x*referenceWidth ), ( this.y*referenceHeight ) );
      child.setSize( ( referenceWidth*this.width ), ( referenceHeight*this.height ) );
      return 0;
   }

   public final ElementSpec load( JsonObject obj )
   {
      text = obj.getString( "t", "" );
      image = obj.getString( "i", "" );
      // Position and size stay within 0 to 1; width and height default to the full parent.
      x = clamp( obj.getFloat( "x", 0f ), 1, 0 );
      y = clamp( obj.getFloat( "y", 0f ), 1, 0 );
      width = clamp( obj.getFloat( "w", 1f ), 1, 0 );
      height = clamp( obj.getFloat( "h", 1f ), 1, 0 );
      // Scale is only raised to at least 0, because a max of 0 sets no cap.
      scale = clamp( obj.getFloat( "s", 1f ), 0, 0 );
      font = obj.getString( "fnt", "txt" );
      String align = obj.getString( "align", "" );
      // An unrecognized alignment string keeps the previous alignCode, which is 0 on a new spec.
      if( align.compareTo( "" ) == 0 )
         alignCode = 0;
      else if( align.compareTo( "l" ) == 0 )
         alignCode = 1;
      else if( align.compareTo( "r" ) == 0 )
         alignCode = 2;
      else if( align.compareTo( "t" ) == 0 )
         alignCode = 3;
      else if( align.compareTo( "b" ) == 0 )
         alignCode = 4;
      else if( align.compareTo( "lt" ) == 0 )
         alignCode = 5;
      else if( align.compareTo( "rt" ) == 0 )
         alignCode = 6;
      else if( align.compareTo( "lb" ) == 0 )
         alignCode = 7;
      else if( align.compareTo( "rb" ) == 0 )
         alignCode = 8;
      String col = obj.getString( "col", "" );
      // An empty string and "white" give the same code; an unrecognized name keeps the previous
      // colorCode, which is 0 on a new spec.
      if( col.compareTo( "" ) == 0 )
         colorCode = 16777215;
      else if( col.compareTo( "black" ) == 0 )
         colorCode = 0;
      else if( col.compareTo( "yellow" ) == 0 )
         colorCode = 16117583;
      else if( col.compareTo( "white" ) == 0 )
         colorCode = 16777215;
         
      return this;
   }

   /**
    * Widget wins over image; returns null when both are empty.
    */
   public final ElementView createView( Widget parent )
   {
      float referenceWidth = parent.getWidth();
      float referenceHeight = parent.getHeight();
      boolean shouldUseCache = true;
      
      ElementView view = null;
      
      // Text takes priority, and the image is used only when text is empty. An image is scaled
      // about its center, while text uses scale as its font size instead.
      if( text.length() == 0 )
      {
         if( image.length() != 0 )
         {
            // The image name gets the "art/" prefix, so "hero" loads "art/hero".
            Widget child = Widget.create( parent, 0, ( this.x*referenceWidth ), ( this.y*referenceHeight ), ( referenceWidth*this.width ), ( referenceHeight*this.height ), "art/" + image, 16777215, 0, 0, 1, 1, false );
            child.setPivot( 0.5f, 0.5f );
            child.setScale( scale, scale );
            view = new ElementView().setup( parent, child, this );
         }
      }
      else
      {
         Widget child = Widget.create( parent, 0, ( this.x*referenceWidth ), ( this.y*referenceHeight ), ( referenceWidth*this.width ), ( referenceHeight*this.height ), text, font, getFontSize(), colorCode, getTextMode(), getAlignment(), shouldUseCache );
         
         view = new ElementView().setup( parent, child, this );
      }
      
      return view;
   }

   public final int getTextMode()
   {
      // Black gives mode 4, white or yellow gives mode 1, and any other code gives mode 0.
      if( this.colorCode == 0 )
         return 4;
      else
      {
         if( !( this.colorCode == 16777215 || this.colorCode == 16117583 ) )
            return 0;
         else
            return 1;
      }
   }

   public final int getAlignment()
   {
      // Codes 0 to 8 map to themselves; anything else falls back to 0.
      int mode = this.alignCode;
      if( mode == 0 )
         return 0;
      else if( mode == 1 )
         return 1;
      else if( mode == 2 )
         return 2;
      else if( mode == 3 )
         return 3;
      else if( mode == 4 )
         return 4;
      else if( mode == 5 )
         return 5;
      else if( mode == 6 )
         return 6;
      else if( mode == 7 )
         return 7;
      else if( mode == 8 )
         return 8;
      else
         return 0;
   }
}
