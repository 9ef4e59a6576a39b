/*
 * Growable circular FIFO of Texture references. head is the next slot to read and tail the next to
 * fill. Capacity starts at 0 even though a 4-slot array exists, so the first enqueue always grows
 * the array to 10.
 */
package com.solvelix.adventuresmash;

class RingBuffer 
{
   Texture[] items;
   int capacity;
   int head;
   int tail;
   static Texture sentinel;
   
   RingBuffer()
   {
      items = new Texture[ 4 ];
      capacity = 0;
      head = tail = 0;
   }
   
   public final RingBuffer asQueue()
   {
      return this;
   }
   
   public final boolean isEmpty()
   {
      return head == tail;
   }      

   public final Texture dequeue()
   {
      // Callers must check isEmpty first; the vacated slot is set to sentinel so the array stops
      // referring to the texture.
      Texture o = items[ head ];
      items[ head ] = sentinel;
      head = ( head + 1 == capacity )?0:( head + 1 );
      return o;
   }
   
   public final int size()
   {
      // Example: capacity 10, head 8 and tail 2 give 2 + 10 - 8 = 4.
      return ( tail >= head )?( tail - head ):( tail + capacity - head );
   }
   
    public final void grow()
    {
        int k;
        // New length is capacity*2 + 10, so sizes go 10, 30, 70.
        Texture[] newArray = new Texture[ capacity*2 + 10 ];

        if( head <= tail )
        {
           for( k = head; k < tail; k++ )
              newArray[ k - head ] = items[ k ];

           tail = tail - head;
           head = 0;
        }
        else
        {
           // Wrapped case: head to the end is copied first, then 0 to tail, leaving items
           // contiguous from index 0.
           int p = capacity - head;
           for( k = 0; k < p; k++ )
              newArray[ k ] = items[ head + k ];

           for( k = 0; k < tail; k++ )
              newArray[ p + k ] = items[ k ];

           tail = tail + p;
           head = 0;
        }

        capacity = StringUtils.arrayLength( newArray );
        items = newArray;
    }
    
   public final void enqueue( Texture item )
   {
      // Grows when only one slot would stay free, so tail never catches up to head and a full
      // buffer never looks empty.
      if( size() + 1 >= capacity )
         grow();

      items[ tail ] = item;
      tail = ( ( tail + 1 ) == capacity )?0:( tail + 1 );
   }
}
