/*
 * Binds a created widget to its parent canvas and the spec that produced it, so draw can reapply
 * the spec's fractional position and size against the canvas's current dimensions.
 */
package com.solvelix.adventuresmash;

class ElementView 
{
   Widget canvas;
   Widget target;
   ElementSpec spec;
   
   ElementView()
   {
     canvas = target = null;
     spec = null;
   }
   
   public final int draw()
   {
      // setup must have run first, because spec is null until then.
      spec.layoutInto( canvas, target );
      return 0;
   }
   
   public final ElementView setup( Widget canvasIn, Widget targetIn, ElementSpec specIn )
   {
      canvas = canvasIn;
      target = targetIn;
      spec = specIn;
      return this;
   }
}
