/*
 * Draws a tiled, zoomable world map as a single shared widget and holds the selectable objects
 * placed on it: missions, decorations, markers, path segments, reward tiles and the player avatar.
 * init creates the instance, reads the tile layout and reward definitions from JSON, and then
 * loads the map objects. loadLevel attaches the map to a screen and builds its layer widgets;
 * unloadLevel saves the camera to GameState and tears everything down. Dragging, flinging, pinch
 * zoom and the animation states in update all move the camera, and each move ends in scrollBy,
 * which clamps the camera and refreshes the visible tiles and the root transform. In pan mode,
 * touches select and drag objects, and the setters keep at most one kind of selection at a time.
 */
package com.solvelix.adventuresmash;

/**
 * The state field drives both input and animation: 1 is idle and accepts touches, 2 follows the
 * avatar, 3 waits for the timer, 4 and 5 move toward and back from a stage target, 6 pauses there,
 * and 7 pans to a focused reward.
 */
class WorldMap extends Widget implements LoginCallback {
	/**
	 * The one live map. init stores itself here and destroys any earlier instance, so each static
	 * helper acts on the newest map or does nothing when there is none.
	 */
	static WorldMap instance ;
	 /**
	  * Mission sprites returned by releaseMissionSprite and reused by obtainMissionSprite;
	  * unloadLevel and onScreenChanged destroy them all.
	  */
	 NodePool spritePool = new NodePool().self() ;
	 /**
	  * Holds the widgets handed back through releaseBubble; obtainSprite pops from here before it
	  * builds a new one.
	  */
	 NodePool bubblePool = new NodePool().self() ;
	 Widget rootSprite = null ;
	 /**
	  * Tile widgets indexed as [x - minTileX][y - minTileY]; init fills every cell, so getTile
	  * never returns null for in-bounds coordinates.
	  */
	 UiWidget[][] tiles = new UiWidget[0][] ;
	 /**
	  * Missions stored by index with null holes; setMission grows the array and clearMission
	  * empties a slot without shrinking it.
	  */
	 MapLevelNode[] missions = new MapLevelNode[0] ;
	 MapPlayerAvatar mapPanel;
	 /**
	  * Every placed decoration, iterated for hit tests and stage refreshes; decorationSlots
	  * indexes the same entities by stage.
	  */
	 RemovableClearableArray decorations = new RemovableClearableArray().self() ;
	 RemovableSetArray movies = new RemovableSetArray().self() ;
	 RemovableListArray rewards = new RemovableListArray().self() ;
	 /**
	  * Reward that focusReward pans to; reward selection and both return-to-map paths set it back
	  * to null.
	  */
	 BoardTile focusedReward ;
	 Widget2 spriteSet ;
	 /**
	  * Reward definitions keyed by name, filled once in init from the rewards JSON.
	  */
	 SortedStringBag rewardsById = 
			new SortedStringBag().reset();
	 /**
	  * One list per stage index, holding the entities whose startTime or endTime is that stage;
	  * updateDecorations and focusOnStage read it.
	  */
	 RemovableClearableArray[] decorationSlots = new RemovableClearableArray[0] ;
	 PoppableArray buttons = new PoppableArray().self() ;
	 /**
	  * Pool for tile labels given back by addLabel and reused by obtainLabel.
	  */
	 NodePool labelPool = 
			new NodePool().self();
	 /**
	  * Only the first effectCount entries are live; clearEffects nulls them but keeps the array
	  * size.
	  */
	 MapLabel[] effects = new MapLabel[0] ;
	 /**
	  * The four layers below are children of rootSprite, so moving or scaling the root in
	  * updateRootPosition moves them all together.
	  */
	 Widget mapLayer ;
	 Widget tileLayer;
	 Widget labelLayer ;
	 Widget overlayLayer;
	 BaseScreen level ;
	 MapLevelNode selectedMission ;
	 MapEntity selectedDecoration ;
	 MapPlayerAvatar selectedPanel ;
	 PathSegment selectedButton ;
	 MapMarker selectedMovie ;
	 BoardTile selectedReward ;
	 /**
	  * Starting zoom for loadLevel; init raises it on small screens, and setZoom still clamps it
	  * to the range that computeTileSize sets.
	  */
	 float defaultZoom = 2.0f ;
	 float maxZoom = 3.0f ; 
	 float minZoom = 1 ;
	 /**
	  * Multiplier on the unzoomed tile size: at zoom 2 a 100-pixel tile is drawn 200 pixels wide.
	  */
	 float zoom = 1 ;
	 /**
	  * Camera position in tile units. cameraX is the tile coordinate at the left edge of the
	  * widget and cameraY the one at the bottom edge, because tile y grows upward while screen y
	  * grows downward.
	  */
	 float cameraX = 0 ;
	 float cameraY = 0 ;
	 /**
	  * Fling speed in pixels per second, built by onDrag and run down by decayFling.
	  */
	 float flingVelX ;
	 float flingVelY ;
	 /**
	  * Millisecond time of the last drag sample, or 0 when no fling is being tracked; it is
	  * compared against MiscUtils.millis() with a 100 ms limit.
	  */
	 int flingTime ;
	 /**
	  * Inclusive tile bounds read from the map JSON; maxTileX is capped at 17 in init.
	  */
	 int minTileX = 0;
	 int maxTileX = 0 ;
	 int minTileY = 0 ;
	 int maxTileY = 0 ;
	 /**
	  * In init this briefly holds the column count used to size the tile array; after
	  * updateTileMetrics runs, it holds the on-screen pixel width of one tile at the current zoom.
	  */
	 float tileWidth = 0 ;
	 float tileHeight = 0 ;
	 /**
	  * Unzoomed tile size in pixels, taken from a sprite config in computeTileSize.
	  */
	 float tileSizeX = 0 ;
	 float tileSizeY = 0 ;
	 float bottomOffset ;
	 float spriteScaleX = 1 ;
	 float spriteScaleY = 1 ;
	 float scrollSpeed = 0.5f ;
	 /**
	  * Number of tiles that fit across and up the widget at the current zoom; it can be below 1
	  * when zoomed far in.
	  */
	 float viewWidth = 0 ;
	 float viewHeight = 0 ;
	 /**
	  * Per-animation travel from the saved camera and zoom to the end values; update scales them
	  * by an eased progress.
	  */
	 float deltaX ;
	 float deltaY ;
	 float deltaZoom ;
	 float savedX ;
	 float savedY ;
	 float savedZoom ;
	 float targetZoom ;
	 float endX ;
	 float endY ;
	 /**
	  * Camera limits for the current stage zone, from computeBounds. Used when currentStage is
	  * non-negative, or when scrollBy receives a stage number that has matching tiles.
	  */
	 float lockMinX ;
	 float lockMinY ;
	 float lockMaxX ;
	 float lockMaxY ;
	 /**
	  * Tile rectangle of the current stage zone; updateVisibleTiles clamps to it when currentStage
	  * is non-negative.
	  */
	 float zoneMinX ;
	 float zoneMinY ;
	 float zoneMaxX ;
	 float zoneMaxY ;
	 /**
	  * Camera limits over the whole map for the current zoom, recomputed in setZoom.
	  */
	 float minCameraX ;
	 float minCameraY ;
	 float maxCameraX ;
	 float maxCameraY ;
	 /**
	  * Tile range currently attached; -1 means no tiles are attached, so the next
	  * updateVisibleTiles releases nothing and attaches the full range.
	  */
	 int visibleMinX = -1 ;
	 int visibleMinY = -1 ;
	 int visibleMaxX = -1 ;
	 int visibleMaxY = -1 ;
	 /**
	  * Animation and input state; setState applies the side effects of each change.
	  */
	 int state = 1 ;
	 /**
	  * Countdown in seconds, decremented in update; while it is positive, state 3 and the pause in
	  * state 6 keep waiting.
	  */
	 float timer ;
	 float animTime ;
	 float animDuration ;
	 float pauseTimer ;
	 float lastTouchX ;
	 float lastTouchY ;
	 float lastTouchTime ;
	 float dragAccumX ;
	 float dragAccumY ;
	 int effectCount = 0 ;
	 /**
	  * -1 in edit mode, which leaves the camera free over the whole map; otherwise the character
	  * id, which locks the camera to that stage's zone.
	  */
	 int currentStage = -1 ;
	 /**
	  * Set by enterEditMode and cleared by clearSelection; in this mode touches pick and drag map
	  * objects instead of pressing and tapping.
	  */
	 boolean panMode ;
	 boolean dirty ;
	 boolean dragged ;
	 boolean dragStarted ;
	 boolean saving = false ;
	 boolean saveFailed = false ;
	 /**
	  * True from a touch-down until the drag passes a distance threshold; onTouch only treats the
	  * release as a tap while it is still set.
	  */
	 boolean tapPending = false ;
	 /**
	  * Last stage already applied to the decoration slots; -1 makes the next updateDecorations
	  * walk up from slot 0.
	  */
	 int lastStage = -1 ;

	 /**
	  * Does nothing when no map exists; always returns 0.
	  */
	 public static int selectReward( PowerInfo reward ) {
		 if ( instance != null ) {
			 instance.selectRewardRecord( reward ) ;
		 }
		 return 0 ;
	 }

	 /**
	  * Returns null when no map exists, because it only loads a level into an existing instance
	  * and never creates one.
	  */
	 public static WorldMap openLevel( BaseScreen level , int typeId , boolean editMode ) {
		 WorldMap map ;
		 if ( instance == null ) {
			 map = null ;
		 } else {
			 instance.loadLevel( level , typeId , editMode ) ;
			 map = instance ;
		 }
		 return map ;
	 }

	 /**
	  * Reads the map objects file and feeds it to loadFromJson, which ignores the data while a
	  * level is attached.
	  */
	 public static int loadMapObjects() {
		 if ( instance != null ) {
			 instance.loadFromJson( MainGame.resolveText( "data/map_objects.json" ) ) ;
		 }
		 return 0 ;
	 }

	 /**
	  * init assigns the new map to instance, so after this call getInstance returns it.
	  */
	 public static WorldMap ensureInstance() {
		 if ( instance == null ) {
			 new WorldMap().init() ;
		 }
		 return null ;
	 }

	 public static WorldMap getInstance() {
	    	return instance ; 
	    }
	    
			/**
			 * While the map is not touched, the fling velocity shrinks in two ways each step:
			 * first by the fraction 2*delta, then by a constant 500 px/s² toward zero, never
			 * crossing zero. Example: velX 1000 with delta 0.1 becomes 800, then 750, and the
			 * camera scrolls by 75 pixels.
			 */
			public final int decayFling( float delta )
 {
  if ( ! this.isTouched() )
  {
   this.flingVelX = this.flingVelX - ( this.flingVelX *  2.0f * delta ) ;
   this.flingVelY = this.flingVelY - ( this.flingVelY * 2.0f * delta ) ;
   if ( this.flingVelX > 0.0f )
   {
    this.flingVelX = this.flingVelX - ( 500.0f * delta ) ;
    if ( this.flingVelX < 0.0f )
    {
     this.flingVelX = 0.0f ;
    }
   }
   else
   {
    // A velocity of exactly zero also lands here, and the check below puts it back to zero.
    this.flingVelX = this.flingVelX + ( 500.0f * delta ) ;
    if ( this.flingVelX > 0.0f )
    {
     this.flingVelX = 0.0f ;
    }
   }
   if ( this.flingVelY > 0.0f )
   {
    this.flingVelY = this.flingVelY - ( 500.0f * delta ) ;
    if ( this.flingVelY < 0.0f )
    {
     this.flingVelY = 0.0f ;
    }
   }
   else
   {
    this.flingVelY = this.flingVelY + ( 500.0f * delta ) ;
    if ( this.flingVelY > 0.0f )
    {
     this.flingVelY = 0.0f ;
    }
   }
   // scrollBy takes pixels, so velocity times seconds gives the distance for this step.
   float dx = this.flingVelX * delta ;
   float dy = this.flingVelY * delta ;
   if ( ( dx != 0.0f ) || ( dy != 0.0f ) )
   {
    this.scrollBy( dx , dy , 0 ) ;
   }
  }
  return 0 ;
 }

    
			/**
			 * Converts an absolute screen x to a tile x. Example: widget at x 0, zoom 2, tileSizeX
			 * 100, cameraX 3, screenX 300 gives 300/2/100 + 3 = 4.5.
			 */
			public final float screenToTileX ( float screenX )
 {
  return ( ( ( screenX - this.getScreenX() ) / this.zoom ) / this.tileSizeX ) + this.cameraX ;
 }
			/**
			 * The offset is measured up from the widget's bottom edge so the result follows the
			 * upward tile y axis.
			 */
			public final float screenToTileY ( float screenY )
 {
  float py = ( screenY - this.getScreenY() ) ;
  return ( ( ( this.getHeight() - py ) / this.zoom ) / this.tileSizeY ) + this.cameraY ;
 }

    
			/**
			 * Pinch zoom, accepted only in the idle state with input enabled. If the pinch lands
			 * on the selected decoration it resizes that decoration instead. pixelX and pixelY are
			 * used as widget-relative; no screen offset is subtracted here.
			 */
			public final int zoomAt( float pixelX , float pixelY , float zoomFactor )
 {
  if ( ( this.state == 1 ) &&  this.isInputEnabled() )
  {
   if ( ( this.selectedDecoration != null ) && this.selectedDecoration.hitTest( pixelX , pixelY ) )
   {
    this.selectedDecoration.setSize( this.selectedDecoration.size * zoomFactor ) ;
   }
   else
   {
    // Keeps the tile under the fingers fixed: it finds the tile at the pixel before and after the
    // zoom change and shifts the camera by the difference. Example: tileSizeX 100, cameraX 0,
    // pixelX 200, zoom 1 to 2 gives tile 2 before and 1 after, so cameraX becomes 1.
    float oldZ = this.zoom ;
    float tileX = this.cameraX + ( pixelX / ( this.tileSizeX * this.zoom ) ) ;
    float tileY = this.cameraY + ( ( this.getHeight() - pixelY ) / ( this.tileSizeY * this.zoom ) ) ;
    this.setZoom( this.zoom * zoomFactor ) ;
    float newTileX = this.cameraX + ( pixelX / ( this.tileSizeX * this.zoom ) ) ;
    float newTileY = this.cameraY + ( ( this.getHeight() - pixelY ) / ( this.tileSizeY * this.zoom ) ) ;
    this.cameraX = ( tileX - newTileX ) + this.cameraX ;
    this.cameraY += tileY - newTileY ;
    // setZoom already clamped the camera before this shift, so a zero scroll clamps the adjusted
    // camera again and refreshes the tiles.
    this.scrollBy( 0.0f , 0.0f , 0 ) ;
   }
  }
  return 0 ;
 }

    
			/**
			 * dx and dy are screen pixels, divided by the zoomed tile size to get tiles. dy is
			 * subtracted because tile y grows upward. Callers pass zeros only to re-clamp and
			 * redraw. Clamping picks one set of limits: the stage lock when currentStage is set,
			 * else the lock for stageNum if computeBounds finds tiles for it, else the whole-map
			 * limits.
			 */
			public final int scrollBy( float dx , float dy , int stageNum )
 {
  this.cameraX += ( dx / this.tileWidth ) ;
  this.cameraY = this.cameraY - ( dy / this.tileHeight ) ;
  if ( this.currentStage >= 0 )
  {
   if ( this.cameraX < this.lockMinX )
   {
    this.cameraX = this.lockMinX ;
   }
   if ( this.cameraY < this.lockMinY )
   {
    this.cameraY = this.lockMinY ;
   }
   if ( this.cameraX > this.lockMaxX )
   {
    this.cameraX = this.lockMaxX ;
   }
   if ( this.cameraY > this.lockMaxY )
   {
    this.cameraY = this.lockMaxY ;
   }
  }
  else 
  {
		  // computeBounds also overwrites the zone fields; updateVisibleTiles only reads them
		  // while currentStage is non-negative.
		  if (stageNum > 0 && this.computeBounds(stageNum) != 0) {
			  if (this.cameraX < this.lockMinX) {
				  this.cameraX = this.lockMinX ;
			  }
			  if (this.cameraY < this.lockMinY) {
				  this.cameraY = this.lockMinY ;
			  }
			  if (this.cameraX > this.lockMaxX) {
				  this.cameraX = this.lockMaxX ;
			  }
			  if (this.cameraY > this.lockMaxY) {
				  this.cameraY = this.lockMaxY ;
			  }
		}
		else {
			  if ( this.cameraX < this.minCameraX )
			  {
				  this.cameraX = this.minCameraX ;
			  }
		  
			  if ( this.cameraY < this.minCameraY )
			  {
				  this.cameraY = this.minCameraY ;
			  }
		
			  if ( this.cameraX > this.maxCameraX )
			  {
				  this.cameraX = this.maxCameraX ;
			  }
		
			  if ( this.cameraY > this.maxCameraY )
			  {
				  this.cameraY = this.maxCameraY ;
			  }

		}
  }
  // Runs after every camera change, so the attached tiles and the root position always follow the
  // clamped camera.
  this.updateVisibleTiles() ;
  return 0 ;
 }

    
			/**
			 * Indexes outside the array are ignored.
			 */
			public final int clearMission( int index )
 {
  if ( ( index >= 0 ) && ( index < StringUtils.arrayLength( this.missions ) ) )
  {
   this.missions[ index ] = null ;
  }
  return 0 ;
 }

    
			/**
			 * Order matters here. computeTileSize must run before the layers are built because it
			 * sets this widget's size. currentStage must be set before setZoom, which recomputes
			 * the stage lock from it. mapPanel comes from init, so init must have run first.
			 */
			public final int loadLevel( BaseScreen level , int typeId , boolean editMode )
 {
  if ( this.level != null )
  {
   this.unloadLevel() ;
  }
  level.getRootNode().addChild( this ) ;
  this.level = level ;
  this.tapPending = false ;
  float savedCamX = this.cameraX + ( this.viewWidth / 2.0f ) ;
  float savedCamY = this.cameraY + ( this.viewHeight / 2.0f ) ;
  this.spriteSet = this.level.getEmitterConfig().findConfig( typeId , false ) ;
  this.computeTileSize() ;
  // Root layer and four sublayers cover the whole widget; each sublayer is created under
  // rootSprite, so the root transform moves all of them.
  this.rootSprite = Widget.create( this , 1 , 0 , 0 , this.getWidth() , this.getHeight() , 0.0f , 0.0f , 1.0f , 1.0f , 0.0f , 0 , 1.0f , 16777215 ) ;
  this.tileLayer = Widget.create( this.rootSprite , 2 , 0 , 0 , this.getWidth() , this.getHeight() , 0.0f , 0.0f , 1.0f , 1.0f , 0.0f , 0 , 1.0f , 16777215 ) ;
  this.mapLayer = Widget.create( this.rootSprite , 3 , 0 , 0 , this.getWidth() , this.getHeight() , 0.0f , 0.0f , 1.0f , 1.0f , 0.0f , 0 , 1.0f , 16777215 ) ;
  this.labelLayer = Widget.create( this.rootSprite , 4 , 0 , 0 , this.getWidth() , this.getHeight() , 0.0f , 0.0f , 1.0f , 1.0f , 0.0f , 0 , 1.0f , 16777215 ) ;
  this.overlayLayer = Widget.create( this.rootSprite , 5 , 0 , 0 , this.getWidth() , this.getHeight() , 0.0f , 0.0f , 1.0f , 1.0f , 0.0f , 0 , 1.0f , 16777215 ) ;
  this.mapPanel.show( -1 ) ;
  // Edit mode frees the camera with currentStage -1 and shows unequipped weapons; normal mode
  // locks the camera to the character's stage zone and shows friends' markers.
  if ( editMode )
  {
   this.enterEditMode() ;
   this.addUnequippedWeapons() ;
   this.currentStage = -1 ;
  }
  else 
  {
   this.addEquippedWeapons() ;
   this.currentStage = GameState.getCharacterId() ;
  }
  this.setZoom( this.defaultZoom ) ;
  // Centers the view on the avatar and clamps to its stage.
  this.updateCameraFromPanel() ;
  this.refreshDecorations() ;
  this.updateDecorations() ;
  if ( editMode )
  {
   // In edit mode the view may start an animated focus on the capped level's stage.
   this.focusOnStage( GameState.getLevelCapped(true)) ;
  }
  this.setInputEnabled( true ) ;
  return 0 ;
 }

    
			/**
			 * Result of a save request: clears the saving flag and, on failure, shows a dialog
			 * with the upper-cased name.
			 */
			@Override
			public final int onLogin( PendingRequest request , boolean success , String name , String rawData )
 {
  this.saving = false ;
  this.saveFailed = ! success ;
  if ( this.saveFailed )
  {
			  new YesNoScene()
			  .setup( "FAILED TO SAVE " + MiscUtils.toUpper( name), "OK", -1, "", -1) ;
  }
  return 0 ;
 }

    
			/**
			 * Gives a label back to labelPool: detached, emptied and hidden, ready for
			 * obtainLabel.
			 */
			public final int addLabel( Widget label )
 {
  if ( label.getParent() != null )
  {
   label.getParent().removeChild( label ) ;
  }
  label.setText( "" ) ;
  label.setVisible( false ) ;
  this.labelPool.push( label ) ;
  return 0 ;
 }

    
			/**
			 * Grows decorationSlots so both endTime and startTime are valid indexes, to twice the
			 * larger one plus 10. Example: an empty array with endTime 3 and startTime 5 becomes
			 * 16 long, since 3 forces 16 and 5 already fits. startTime must be non-negative; an
			 * endTime below zero registers the entity only in its start slot.
			 */
			public final int addDecoration( MapEntity entity )
 {
		 
		  int minLength = 0 ;
		  int oldLength = StringUtils.arrayLength( this.decorationSlots ) ;
		
		  minLength = oldLength ;
		  if ( minLength <= entity.endTime )
		  {
		     minLength = ( entity.endTime * 2 ) + 10 ;
		  }
		  if ( minLength <= entity.startTime )
		  {
		     minLength =  ( entity.startTime * 2 ) + 10 ;
		  }
		  if ( oldLength != minLength )
		  {
		     this.decorationSlots = (RemovableClearableArray[]) StringUtils.resizeArray( this.decorationSlots , minLength , RemovableClearableArray.class ) ;
		  }
  if ( this.decorationSlots[ entity.startTime ] == null )
  {
   this.decorationSlots[ entity.startTime ] = new RemovableClearableArray().self() ;
  }
  this.decorationSlots[ entity.startTime ].add( entity ) ;
  if ( entity.endTime >= 0 )
  {
   if ( this.decorationSlots[ entity.endTime ] == null )
   {
    this.decorationSlots[ entity.endTime ] = new RemovableClearableArray().self() ;
   }
   this.decorationSlots[ entity.endTime ].add( entity ) ;
  }
  return 0 ;
 }

    
			/**
			 * Appends an effect and grows the array to twice its size plus 10 when full; the first
			 * effect on an empty array gives 10 slots.
			 */
			public final int addEffect( MapLabel effect )
 {
  int index = this.effectCount ;
  this.effectCount++ ;
  if ( StringUtils.arrayLength( this.effects ) <= index )
  {
   this.effects = (MapLabel[]) StringUtils.resizeArray( this.effects , ( StringUtils.arrayLength( this.effects ) * 2 ) + 10 , MapLabel.class ) ;
  }
  this.effects[ index ] = effect ;
  return 0 ;
 }

    
			/**
			 * Selecting a mission clears the decoration, panel, button, movie and reward selections and
			 * moves the glow to it. Passing null only drops the current one, which is what ends
			 * the chain of mutual clearing between setters.
			 */
			public final int setSelectedMission( MapLevelNode mission )
 {
  if ( this.selectedMission != mission )
  {
   if ( this.selectedMission != null )
   {
    // Drops the glow that addGlow put on the old selection.
    this.detachEffect( this.selectedMission.getSprite() ) ;
   }
   this.selectedMission = mission ;
   if ( this.selectedMission != null )
   {
    // Each nested setter receives null, which only removes that kind's selection and its glow, so
    // the calls cannot loop back.
    this.setSelectedDecoration( null) ;
    this.setSelectedPanel( null) ;
    this.setSelectedButton( null) ;
    this.setSelectedMovie( null) ;
    this.setSelectedReward( null) ;
    this.addGlow( this.selectedMission.getSprite() ) ;
   }
   // Set whenever the selection changes, including a change to nothing.
   this.dirty = true ;
  }
  return 0 ;
 }

    
			/**
			 * Grows the array to twice its size plus 10 as needed; index must be non-negative. An
			 * index above GameState.getMaxLevel is passed to GameState.setLastVersion.
			 */
			public final int setMission( MapLevelNode mission , int index )
 {
  if ( StringUtils.arrayLength( this.missions ) <= index )
  {
   this.missions = (MapLevelNode[]) StringUtils.resizeArray( this.missions , ( StringUtils.arrayLength( this.missions ) * 2 ) + 10 , MapLevelNode.class ) ;
  }
  this.missions[ index ] = mission ;
  if ( index > GameState.getMaxLevel() )
  {
   GameState.setLastVersion( index ) ;
  }
  return 0 ;
 }

    
			public final int addMovie( MapMarker marker )
 {
  this.movies.add( marker ) ;
  return 0 ;
 }

    
			public final int addButton( PathSegment button )
 {
  this.buttons.add( button ) ;
  return 0 ;
 }

    
			/**
			 * Same exclusive-selection pattern as setSelectedMission, applied to the avatar panel.
			 */
			public final int setSelectedPanel( MapPlayerAvatar panel )
 {
  if ( this.selectedPanel != panel )
  {
   if ( this.selectedPanel != null )
   {
    this.detachEffect( this.selectedPanel.getSprite() ) ;
   }
   this.selectedPanel = panel ;
   if ( this.selectedPanel != null )
   {
    this.setSelectedMission( null) ;
    this.setSelectedDecoration( null) ;
    this.setSelectedButton( null) ;
    this.setSelectedMovie( null) ;
    this.setSelectedReward( null) ;
    this.addGlow( this.selectedPanel.getSprite() ) ;
   }
   this.dirty = true ;
  }
  return 0 ;
 }

    
			/**
			 * Null is ignored. Otherwise it clears the focused reward, reports the reward's name
			 * to GameState and, if a level is shown, refreshes the map: pan mode uses the reset
			 * path, normal mode the full path that forces the stage animation.
			 */
			public final int selectRewardRecord( PowerInfo reward )
 {
  if ( reward != null )
  {
   this.focusedReward = null ;
   GameState.sendPendingCount( reward.name ) ;
   if ( this.level != null )
   {
    if ( this.panMode )
    {
     this.returnToMapWithReset() ;
    }
    else
    {
     this.returnToMapFull() ;
    }
   }
  }
  return 0 ;
 }

    
			public final int addReward( BoardTile tile )
 {
  this.rewards.add( tile ) ;
  return 0 ;
 }

    
			/**
			 * Replaces all map objects with those in the JSON text. Nothing happens for empty text
			 * or while a level is attached. Old missions, decorations, markers and rewards are
			 * removed and their containers emptied before the new arrays are parsed.
			 */
			public final int loadFromJson( String jsonData )
 {
  if ( jsonData.length() == 0)
  {
   return 0 ;
  }
  if ( this.level != null )
  {
   return 0 ;
  }
  JsonObject root = new JsonObject().parse( jsonData ) ;
  {
   MapLevelNode[] arr=  this.missions ;
   for (MapLevelNode m : arr) {
			if (m!=null)m.removeFromMap();			   
		   }
  }
  
  // Resizing to 0 leaves an empty mission array; setMission grows it again as missions arrive.
  this.missions = (MapLevelNode[]) StringUtils.resizeArray( this.missions , 0 , MapLevelNode.class ) ;
  {
   ControlIterator it = this.decorations.toList() ;
   while ( it.hasNext() )
   {
    MapEntity entity = it.next() ;
    
    if ( entity != null )
    {
     entity.release() ;
    }
   }
  }
  
  this.decorations.clear() ;
  this.decorationSlots = (RemovableClearableArray[]) StringUtils.resizeArray( this.decorationSlots , 0 , RemovableClearableArray.class ) ;
  {
	   OverlayIterator it = this.movies.toSet() ;
	   while ( it.hasNext() )
	   {
	    MapMarker marker = it.next() ;
	    if ( marker != null )
	    {
	     marker.removeFromMap() ;
	    }
	   }
  }
  this.movies.clear() ;
  {
   SpriteIterator it = this.rewards.toList() ;
   while ( it.hasNext() )
   {
    BoardTile tile = it.next() ;
    if ( tile != null )
    {			    tile.removeFromBoard() ;
    }
   }
  }
  this.rewards.clear() ;
  // Each entry is handed to a new object's load; this method keeps no reference to the new
  // objects.
  JsonArray arr = root.getArray( "missions" ) ;
  if ( arr != null )
  {
			   int len = arr.size() ;
			   for (int i=0 ; i<len ; i++) {	    
				   MapLevelNode node = new MapLevelNode() ;
				   node.load(arr.get(i)) ;
			   }
  }
  arr = root.getArray( "decorations" ) ;
		  if ( arr != null )
		  {
			   int len = arr.size() ;
			   for (int i=0 ; i<len ; i++) {
				   MapEntity entity = new MapEntity();
				   entity.load( arr.get(i) ) ;
			   }
		  }
  arr = root.getArray( "movies" ) ;
  if ( arr != null )
  {
			   int len = arr.size() ;
			   for (int i=0 ; i<len ; i++) {
				   MapMarker marker = new MapMarker();
				   marker.load( arr.get(i)) ;
			   }
  }
  arr = root.getArray( "rewards" ) ;
  if ( arr != null )
  {
			   int len = arr.size() ;
			   for (int i=0 ; i<len ; i++) {
				   BoardTile tile = new BoardTile() ;
				   tile.load( arr.get(i) ) ;
			   }
  }
  // Resetting lastStage makes updateDecorations walk every slot from 0 up to the current stage.
  this.lastStage = -1 ;
  this.updateDecorations() ;
  return 0 ;
 }

    
			/**
			 * Brings the avatar and camera in line with the stage progress. Outside pan mode an
			 * animation is needed when the boosted stage is more than one below the capped level,
			 * above it, or not boost-flagged. focusOnStage runs first and may switch to state 3 or
			 * 4, which sends the rest down the non-idle branch.
			 */
			public final int refreshStage( boolean forceAnimation )
 {
  boolean needsAnimation = forceAnimation ;
  int levelCapped = GameState.getLevelCapped(false) ;
  int boostedStage = GameState.getFirstPowerLevel( this.currentStage ) ;
  if ( ! this.panMode )
  {
   if ( boostedStage < ( levelCapped - 1 ) )
   {
    needsAnimation = true ;
   }
   if ( boostedStage > levelCapped )
   {
    needsAnimation = true ;
   }
   if ( ! GameState.isBoostFlag(boostedStage)) {
								    needsAnimation = true ;
   }
  }
  
  this.focusOnStage( GameState.getLevelCapped(true) ) ;
  if ( this.state != 1 )
  {
   this.mapPanel.refreshLevelView(GameState.getLevelCapped(false)) ;
   this.mapPanel.animatePath(boostedStage , false ) ;
  }
  else 
  {
		  // Avatar at or behind the target with no animation needed. Example: levelIndex 2, target
		  // 5 gives moveTo(4, true), then moveTo(5, false), then state 2 to follow it. Stage 0
		  // always takes the second move.
		  if ( (this.mapPanel.levelIndex <= boostedStage) &&  ( ! needsAnimation ) )
		  {
			  if ( ( boostedStage > 0 ) && ( this.mapPanel.levelIndex < ( boostedStage - 1 ) ) )
			  {
			   this.mapPanel.moveTo( boostedStage - 1 , true ) ;
			  }
			  if ( ( this.mapPanel.levelIndex != boostedStage ) || ( boostedStage == 0 ) )
			  {
			   this.mapPanel.moveTo( boostedStage , false ) ;
			   this.setState( 2 ) ;
			  }
			  if ( ! this.panMode )
			  {
			   GameState.setBoosting( false, boostedStage ) ;
			  }
		  }
		  else 
		  {
		   // Any other case moves the avatar straight to the target with the true flag.
		   this.mapPanel.moveTo( boostedStage , true ) ;
		  }
  }
  return 0 ;
 }

    
								/**
								 * Config lookups by id within spriteSet; spriteSet is set in
								 * loadLevel, so these need a loaded level.
								 */
								public final Widget2 getMissionSprite()
 {
  return this.spriteSet.findConfig( 410 , false ) ;
 }

    
								/**
								 * height / tileHeight is the number of tiles up the view; half of
								 * it is added to the bottom edge. Example: height 800 and
								 * tileHeight 200 give cameraY + 2.
								 */
								public final float getCenterY()
 {
  return this.cameraY + ( ( this.getHeight() / this.tileHeight ) / 2.0f ) ;
 }

    
								/**
								 * Zero-size child of the map layer, sized later by whoever uses
								 * it.
								 */
								public final Widget createOverlay()
 {
  return Widget.create( this.mapLayer, 0 , 0.0f , 0.0f , 0.0f , 0.0f , 0.0f , 0.0f , 1.0f , 1.0f, 0.0f , 0 , 1.0f , 16777215 ) ;
 }

    
								public final float getSpriteOffset()
 {
  return this.bottomOffset ;
 }

    
								/**
								 * Adds the entity both to the full list used for hit tests and to
								 * its stage slots used for stage events.
								 */
								public final int placeDecoration( MapEntity entity )
 {
  this.decorations.add( entity ) ;
  this.addDecoration( entity ) ;
  return 0 ;
 }

    
								/**
								 * Same exclusive-selection pattern, for markers.
								 */
								public final int setSelectedMovie( MapMarker marker )
 {
  if ( this.selectedMovie != marker )
  {
   if ( this.selectedMovie != null )
   {
    this.detachEffect( this.selectedMovie.getSprite() ) ;
   }
   this.selectedMovie = marker ;
   if ( this.selectedMovie != null )
   {
    this.setSelectedDecoration( null) ;
    this.setSelectedPanel( null) ;
    this.setSelectedButton( null) ;
    this.setSelectedMission( null) ;
    this.setSelectedReward( null) ;
    this.addGlow( this.selectedMovie.getSprite() ) ;
   }
   this.dirty = true ;
  }
  return 0 ;
 }

    
								/**
								 * Same exclusive-selection pattern, for path segments; dragMission
								 * selects new segments through this setter.
								 */
								public final int setSelectedButton( PathSegment button )
 {
  if ( this.selectedButton != button )
  {
   if ( this.selectedButton != null )
   {
    this.detachEffect( this.selectedButton.getSprite() ) ;
   }
   this.selectedButton = button ;
   if ( this.selectedButton != null )
   {
    this.setSelectedMission( null) ;
    this.setSelectedDecoration( null) ;
    this.setSelectedPanel( null) ;
    this.setSelectedMovie( null) ;
    this.setSelectedReward( null) ;
    this.addGlow( this.selectedButton.getSprite() ) ;
   }
   this.dirty = true ;
  }
  return 0 ;
 }

    
								/**
								 * Same exclusive-selection pattern, for reward tiles.
								 */
								public final int setSelectedReward( BoardTile reward )
 {
  if ( this.selectedReward != reward )
  {
   if ( this.selectedReward != null )
   {
    this.detachEffect( this.selectedReward.getSprite() ) ;
   }
   this.selectedReward = reward ;
   if ( this.selectedReward != null )
   {
    this.setSelectedDecoration( null) ;
    this.setSelectedPanel( null) ;
    this.setSelectedButton( null) ;
    this.setSelectedMission( null) ;
    this.setSelectedMovie( null) ;
    this.addGlow( this.selectedReward.getSprite() ) ;
   }
   this.dirty = true ;
  }
  return 0 ;
 }

    
								/**
								 * Returns null outside the map bounds. Example: with minTileX -2,
								 * tx -2 maps to column 0.
								 */
								public final UiWidget getTile( int tx , int ty )
 {
  if ( ( tx >= this.minTileX ) && ( tx <= this.maxTileX ) && ( ty >= this.minTileY ) && ( ty <= this.maxTileY ) )
  {
   return this.tiles[ tx - this.minTileX ][ ty - this.minTileY ] ;
  }
  return null ;
 }

    
								/**
								 * Touches are refused while any animation state is active.
								 */
								@Override
								public final boolean isTouchable( float x , float y )
 {
  if ( this.state != 1 )
  {
   return false ;
  }
  return super.isTouchable( x , y ) ;
 }

    
								/**
								 * Passes the last applied stage and false to each decoration,
								 * unlike updateDecorations, which passes the new stage and true.
								 */
								public final int refreshDecorations()
 {
  {
			   ControlIterator it = this.decorations.toList() ;
			   while ( it.hasNext() )
			   {
			    it.next().updateCell(this.lastStage , false) ;
			   }
  }
  return 0 ;
 }

    
								public final int getState()
 {
  return this.state ;
 }

    
								/**
								 * Has every path segment refresh its sprite.
								 */
								public final int resetButtons()
 {
  {
		   PathSegmentIterator it = this.buttons.toList() ;
		   while ( it.hasNext() )
		   {
		    it.next().updateSprite() ;
		   }
  }
  return 0 ;
 }

    
								/**
								 * Refreshes rewards, mission pins, markers and effect scales, then
								 * refreshStage without forcing. Unlike returnToMapFull, it also
								 * disposes the queued path segments.
								 */
								public final int returnToMapWithReset()
 {
  this.focusedReward = null ;
  this.updateDecorations() ;
  this.clearButtonQueue() ;
  {
		   SpriteIterator it = this.rewards.toList() ;
		   while ( it.hasNext() )
		   {
		    BoardTile tile = it.next() ;
		    if ( tile != null )
		    {
		     tile.refresh() ;
		    }
		   }
  }
  {
	    
			   MapLevelNode[] arr=  this.missions ;
			   for (MapLevelNode m : arr) {
			    if ( m != null )
			    {
			     m.updatePinVisuals() ;
			    }
			   }
  }
  {
	   OverlayIterator it = this.movies.toSet() ;
	   while ( it.hasNext() )
	   {
	    MapMarker s = it.next();
	    if ( s != null )
	    {
	     s.updateSprite() ;
	    }
	   }

  }
  if ( this.effects.length != 0 )
  {
  
   MapLabel[] arre=  this.effects ;
			   for (MapLabel s : arre) {
			    if ( s != null )
			    {
			     s.updateScale() ;
			    }
			   }
  }
  this.refreshStage(false) ;
  return 0 ;
 }

    
								/**
								 * Same refresh as returnToMapWithReset, but it keeps the path
								 * segments and forces the stage animation.
								 */
								public final int returnToMapFull()
 {
  this.focusedReward = null ;
  this.updateDecorations() ;
  {
		   SpriteIterator it = this.rewards.toList() ;
		   while ( it.hasNext() )
		   {
		    BoardTile tile = it.next() ;
		    if ( tile != null )
		    {
		     tile.refresh() ;
		    }
		   }
  }
  {
	   
			   MapLevelNode[] arr=  this.missions ;
			   for (MapLevelNode m : arr) {
			    if ( m != null )
			    {
			     m.updatePinVisuals() ;
			    }
			   }
  }
  {
	   OverlayIterator it = this.movies.toSet() ;
	   while ( it.hasNext() )
	   {
	    MapMarker s = it.next() ;
	    if ( s != null )
	    {
	     s.updateSprite() ;
	    }
	   }
  }
  if ( this.effects.length != 0 )
  {
			   MapLabel[] arr= this.effects ;
		
			   for (MapLabel s : arr) {
			    if ( s != null )
			    {
			     s.updateScale() ;
			    }
			   }
  }
  this.refreshStage(true) ;
  return 0 ;
 }

    
								/**
								 * setZoom clamps the default to the current zoom range.
								 */
								public final int resetZoom()
 {
  this.setZoom( this.defaultZoom ) ;
  return 0 ;
 }

    
								/**
								 * Returns a new vector, (0, 0) when there is no avatar.
								 */
								public final Vec2 getPanelPosition()
 {
  Vec2 outV2=
           new Vec2().set( 0.0f , 0.0f ) ;
  if ( this.mapPanel != null )
  {
   this.mapPanel.getPosition(outV2) ;
  }
  return outV2 ;
 }

								public final Vec2 getPanelOffset()
 {
  return this.getPanelPosition() ;
 }

								/**
								 * Falls back to 1 when the avatar or its sprite is missing.
								 */
								public final float getPanelScale()
 {
  if ( ( this.mapPanel == null ) || ( this.mapPanel.getSprite() == null ) )
  {
   return 1.0f ;
  }
  return this.mapPanel.getSprite().getScale() ;
 }

    
								/**
								 * Acts only when the avatar's level differs from the boosted
								 * stage. The path animates when the capped level is above 0 and
								 * differs from the boosted stage; without that animation
								 * refreshStage runs at once. Example: capped level 0 never
								 * animates.
								 */
								public final int syncStage()
 {
  int boostedStage = GameState.getFirstPowerLevel( this.currentStage ) ;
  boolean needsAnimation = GameState.getLevelCapped(false) > 0 && 
		  boostedStage != GameState.getLevelCapped(false) ;
  if ( this.mapPanel.levelIndex != boostedStage )
  {
   this.mapPanel.animatePath( boostedStage , needsAnimation ) ;
   this.mapPanel.refreshLevelView( boostedStage ) ;
   if ( ! needsAnimation )
   {
    this.refreshStage(false) ;
   }
  }
  return 0 ;
 }

    
								public final boolean hasFocusedReward()
 {
  return this.focusedReward != null ;
 }

    
								/**
								 * Starts a 0.5-second pan that centers the focused reward. The
								 * camera is set on the target and clamped to get the true end
								 * point, then put back before state 7 eases it there in update.
								 * Example: width 800, tileSizeX 100 and zoom 2 give a 2-tile half
								 * view, so a reward at x 10 targets cameraX 8.
								 */
								public final int focusReward()
 {
  if ( this.focusedReward != null )
  {
   this.savedX = this.cameraX ;
   this.savedY = this.cameraY ;
   this.focusedReward.flash() ;
   float px = ( ( ( this.getWidth() / this.tileSizeX ) / this.zoom ) * 0.5f ) ;
   float py = ( ( ( this.getHeight() / this.tileSizeY ) / this.zoom ) * 0.5f ) ;
   this.cameraX = this.focusedReward.getX() - px ;
   this.cameraY = this.focusedReward.getY() - py ;
   this.scrollBy( 0.0f , 0.0f , 0 ) ;
   this.endX = this.cameraX ;
   this.endY = this.cameraY ;
   this.deltaX = this.endX - this.savedX ;
   this.deltaY = this.endY - this.savedY ;
   this.animDuration = 0.5f ;
   this.animTime = 0.0f ;
   this.cameraX = this.savedX ;
   this.cameraY = this.savedY ;
   // Redraws at the restored camera, so the pan starts from where the view was.
   this.scrollBy( 0.0f , 0.0f , 0 ) ;
   this.setState( 7 ) ;
  }
  return 0 ;
 }

    
								/**
								 * Disposes the avatar's sprites and shows it again with -1, as
								 * loadLevel does.
								 */
								public final int resetPanel()
 {
  if ( this.mapPanel != null )
  {
   this.mapPanel.dispose() ;
   this.mapPanel.show( -1 ) ;
  }
  return 0 ;
 }

    
								public final Widget2 getRewardSprite()
 {
  return this.spriteSet.findConfig( 470 , false ) ;
 }

    
								/**
								 * Built on the map layer behind its siblings (z-order -1);
								 * createRightSprite is the same with z-order 1 and the arrow
								 * config.
								 */
								public final Widget createLeftSprite()
 {
  Widget sprite = Widget.create( this.mapLayer, 0 , 0.0f , 0.0f , 0.0f , 0.0f , 0.0f , 0.0f , 1.0f , 1.0f, 0.0f , 0 , 1.0f , 16777215 ) ;
  sprite.setZOrder( -1 ) ;
  this.getRewardSprite().attach( sprite , null ) ;
  sprite.updateLayout() ;
  return sprite ;
 }

    
								/**
								 * Returns the shared bag itself, so changes show up in getReward.
								 */
								public final SortedStringBag getRewards()
 {
  return this.rewardsById ;
 }

    
								public final Widget2 getArrowSprite()
 {
  return this.spriteSet.findConfig( 480 , false ) ;
 }

    
								public final Widget createRightSprite()
 {
  Widget sprite = Widget.create( this.mapLayer, 0 , 0.0f , 0.0f , 0.0f , 0.0f , 0.0f , 0.0f , 1.0f , 1.0f, 0.0f , 0 , 1.0f , 16777215 ) ;
  sprite.setZOrder( 1 ) ;
  this.getArrowSprite().attach( sprite , null ) ;
  sprite.updateLayout() ;
  return sprite ;
 }

    
								/**
								 * Applies stage changes to the decorations in every slot between
								 * the last applied stage and the capped level, inclusive and in
								 * either direction, so going back revisits slots too. Example:
								 * lastStage 2 and stage 5 visit slots 2 to 5. The walk stops at
								 * the end of the slot array, and the timer is always zeroed.
								 */
								public final int updateDecorations()
 {
  int stage = GameState.getLevelCapped(true) ;
  this.timer = 0.0f ;
  if ( this.lastStage != stage )
  {
   if ( this.lastStage < 0 )
   {
    this.lastStage = 0 ;
   }
   int start = this.lastStage ;
   int end = stage ;
   if ( start > end )
   {
    start = stage ;
    end = this.lastStage ;
   }
   while ( ( start <= end ) && ( start < StringUtils.arrayLength( this.decorationSlots ) ) ) {
				    RemovableClearableArray slot = this.decorationSlots[ start ] ;
				    if ( slot != null )
				    {
				     {
				      ControlIterator it = slot.toList() ;
				      while ( it.hasNext() )
				      {
				       it.next().updateCell(stage, true);
				      }
				     }
				    }
				    start++ ;
   }
   this.lastStage = stage ;
  }
  return 0 ;
 }

    
								/**
								 * Builds the shared map and must run before any level is loaded.
								 * Zoom defaults follow the larger screen side in inches: under 4
								 * gives 4, 4 to 8 gives 4 - (size - 4) / 2 (6 inches gives 3), and
								 * 8 or more keeps 2.
								 */
								public final  WorldMap init()
 {
  super.construct( -1 ) ;
  if ( instance != null )
  {
			instance.destroy() ;
  }
  instance = this ;
		  float refW = ScreenManager.getWidthInches() ;
		  float refH = ScreenManager.getHeightInches() ;
		  if ( ! ( refW > refH ) )
		  {
		   refW = refH ;
		  }
		  // smaller screens start further zoomed in
		  if ( refW < 8.0f ) {
		   if ( refW < 4.0f ) {
		    this.defaultZoom = 4.0f ;
		   }else {
		    this.defaultZoom = ( 4.0f - ( ( refW - 4.0f ) / 2.0f ) );
		   }
		
		   // computeTileSize later replaces maxZoom, so this only holds until a level loads.
		   if ( this.maxZoom < this.defaultZoom )
		   {
		    this.maxZoom = this.defaultZoom ;
		   }
		  }
		
		  setup( null  , 0 , 0.0f , 0.0f , 0.0f , 0.0f , 0.0f , 0.0f , 1.0f , 1.0f , 0.0f , 0 , 1.0f , 16777215 ) ; 
  this.setClipChildren( true ) ;
  this.setInputEnabled( false ) ;
  this.setTouchable( true ) ;
  JsonObject root = new JsonObject().parse( MainGame.resolveText("data/map.json" ) ) ;
  this.minTileX = root.getInt( "x1" , 0 ) ;
  this.minTileY = root.getInt( "y1" , 0 ) ;
  this.maxTileX = root.getInt( "x2" , 0 ) ;
  this.maxTileY = root.getInt( "y2" , 0 ) ;
  if ( this.maxTileX >= 18) {
   this.maxTileX = 17 ;
  }
  // Column and row counts used to size the tile array. Example: x1 0 and x2 9 give 10 columns.
  // updateTileMetrics later turns these into pixel sizes.
  this.tileWidth = ( this.maxTileX - this.minTileX ) + 1 ;
  this.tileHeight = ( this.maxTileY - this.minTileY ) + 1 ;
  this.tiles = (UiWidget[][]) StringUtils.resizeArray( this.tiles , (int) this.tileWidth , UiWidget[].class ) ;
		  for ( int i = 0 ; i < StringUtils.arrayLength( this.tiles ) ; i++ )
		  {
		   this.tiles[ i ] = (UiWidget[]) StringUtils.resizeArray( this.tiles[ i ] , (int) this.tileHeight , UiWidget.class ) ;
		   for ( int j = 0 ; j < StringUtils.arrayLength( this.tiles[ i ] ) ; j++ )
		   {
		    this.tiles[ i ][ j ] = new UiWidget().setPosition( this.minTileX + i , this.minTileY + j ) ;
		   }
		  }
  JsonArray arr = root.getArray( "maps" ) ;
  if ( arr != null )
  {
			   int length = arr.size() ;
			   for (int i=0 ; i<length;i++) {
			    JsonObject obj = arr.get( i ) ;
			    String fileName = obj.getString( "file" ,  "" ) ;
			    obj.getString( "small" ,  "" ) ;
			    int x = obj.getInt( "x" , 0 ) ;
			    int y = obj.getInt( "y" , 0 ) ;
			    int depth = obj.getInt( "ch" , 0 ) ;
			    // Entries outside the bounds are skipped; the ch value becomes the tile's depth,
			    // which computeBounds matches against a stage number.
			    if ( x >= this.minTileX && x <= this.maxTileX &&  y >= this.minTileY && y <= this.maxTileY )
			    {
			     UiWidget tile = this.getTile( x , y ) ;
			     if ( tile != null )
			     {
			      tile.setLabel(fileName) ;
			      tile.depth = depth ;
			     }
			    }
			   }
  }
  JsonObject rewardsRoot = new JsonObject().parse( MainGame.resolveText("data/map_rewards.json" ) ) ;
  if ( rewardsRoot != null )
  {
			   JsonArray rewardsArr = rewardsRoot.getArray( "rewards" ) ;
			   if ( rewardsArr != null )
			   {
			    int i = 0 ;
			    for ( int rLength = rewardsArr.size() ; i < rLength ; i++ )
			    {
			     PowerInfo reward = new PowerInfo().load( rewardsArr.get(i) ) ;
			     this.rewardsById.put( reward.name , reward ) ;
			    }
			   }
  }
		  
		  this.mapPanel = new MapPlayerAvatar().setLevelIndex(	 -1) ;
  // Restores the zoom and center saved by unloadLevel.
  this.zoom = GameState.getMapZoom() ;
  this.cameraX = GameState.getMapCenterX() - ( this.viewWidth / 2.0f ) ;
  this.cameraY = GameState.getMapCenterY() - ( this.viewHeight / 2.0f ) ;
  // Runs while no level is attached, so loadFromJson does not skip the data.
  loadMapObjects() ;
  return this ;
 }

    
								/**
								 * Leaves pan mode and clears the selections and the dirty and
								 * dragged flags.
								 */
								public final int clearSelection()
 {
  this.panMode = false ;
  this.setSelectedPanel( null) ;
  this.setSelectedMission( null) ;
  this.setSelectedDecoration( null) ;
  this.setSelectedButton( null) ;
  this.setSelectedMovie( null ) ;
  this.dirty = false ;
  this.dragged = false ;
  return 0 ;
 }

    
								/**
								 * Detaches every live effect and resets the count; the array keeps
								 * its size.
								 */
								public final int clearEffects()
 {
  for ( int i = 0 ; i < this.effectCount ; i++ )
  {
			   this.effects[ i ].detach() ;
			   this.effects[ i ] = null ;
  }
  this.effectCount = 0 ;
  return 0 ;
 }

    
								/**
								 * Does nothing without a level. It saves the view center and zoom
								 * to GameState for the next init, releases all tiles and sets the
								 * visible range to -1 so the next load attaches everything. It
								 * destroys the layers and pooled widgets and finally detaches from
								 * the screen.
								 */
								public final int unloadLevel()
 {
  if ( this.level != null )	{
   this.cancelActions() ;
   this.clearSelection() ;
   this.setInputEnabled( false ) ;
   GameState.setLastPosition( this.cameraX + ( this.viewWidth / 2.0f ) , this.cameraY + ( this.viewHeight / 2.0f ) , this.zoom ) ;
   for ( int i = 0 ; i < StringUtils.arrayLength( this.tiles ) ; i++ )
   {
			    for ( int j = 0 ; j < StringUtils.arrayLength( this.tiles[ i ] ) ; j++ )
			    {
			     this.tiles[ i ][ j ].release() ;
			
			    }
   }
   this.mapPanel.dispose() ;
   this.visibleMinX = -1 ;
   this.visibleMinY = -1 ;
   this.visibleMaxX = -1 ;
   this.visibleMaxY = -1 ;
   this.flingVelX = 0.0f ;
   this.flingVelY = 0.0f ;
   this.flingTime = 0 ;
   this.rootSprite.destroy() ;
   this.rootSprite = null ;
   this.tileLayer = null ;
   this.mapLayer = null ;
   this.overlayLayer = null ;
   while ( this.spritePool.size() > 0 )
   {
			    this.spritePool.pop().destroy() ;
   }
   while ( this.bubblePool.size() > 0 )
   {
			    this.bubblePool.pop().destroy() ;
   }
   while ( this.labelPool.size() > 0 )
   {
			    this.labelPool.pop().destroy() ;
   }
   this.clearEffects() ;
   this.clearButtonQueue() ;
   this.level.getRootNode().removeChild( this ) ;
   this.level = null ;
  }
  return 0 ;
 }

    
								public final Widget2 getMissionSpriteAlt()
 {
  return this.spriteSet.findConfig( 460 , false ) ;
 }

    
								/**
								 * Takes this widget's position and size from spriteSet and the
								 * tile size from a config in the same set. minZoom makes one tile
								 * fill the view's height (at least 1) and maxZoom is three times
								 * that, reduced in portrait. Example: height 600 and tileSizeY 200
								 * give 3 and 9; a width of 300 cuts the maximum to 4.5.
								 */
								public final int computeTileSize()
 {
  this.setLocation( this.spriteSet.getX() , this.spriteSet.getY() ) ;
  this.setSize( this.spriteSet.getWidth() , this.spriteSet.getHeight() ) ;
  
  Widget2 fallbackConfig = this.getMissionSpriteAlt() ;
  this.tileSizeX = fallbackConfig.getWidth() ;
  this.tileSizeY = fallbackConfig.getHeight() ;
  this.bottomOffset = fallbackConfig.getScaleX() * ( fallbackConfig.getPivotY() / 1024.0f ) ;
  this.minZoom = this.getHeight() / this.tileSizeY ;
  if ( this.minZoom < 1.0f )
  {
   this.minZoom = 1.0f ;
  }
  this.maxZoom = this.minZoom * 3.0f ;
  if ( this.getWidth() < this.getHeight() )
  {
   this.maxZoom *= this.getWidth() / this.getHeight() ;
  }
  this.spriteScaleX = fallbackConfig.getScaleX() ;
  this.spriteScaleY = fallbackConfig.getScaleY() ;
  return 0 ;
 }

    
								public final Widget2 getBubbleSprite()
 {
  return this.spriteSet.findConfig( 440 , false ) ;
 }

    
								/**
								 * New bubble on the map layer; it is not taken from a pool.
								 */
								public final  Widget createBubble()
 {
  Widget bubble = Widget.create( this.mapLayer, 0 , 0.0f , 0.0f , 0.0f , 0.0f , 0.0f , 0.0f , 1.0f , 1.0f, 0.0f , 0 , 1.0f , 16777215 ) ;
  this.getBubbleSprite().attach( bubble , null ) ;
  return bubble ;
 }

    
								/**
								 * Turns on pan mode, where touches select and drag objects. dirty
								 * is cleared after the setters, which set it.
								 */
								public final int enterEditMode()
 {
  this.panMode = true ;
  this.setSelectedPanel( null) ;
  this.setSelectedMission( null) ;
  this.setSelectedDecoration( null) ;
  this.setSelectedButton( null) ;
  this.setSelectedMovie( null ) ;
  this.dirty = false ;
  return 0 ;
 }

    
								public final Widget2 getLabelSprite()
 {
  return this.spriteSet.findConfig( 450 , false ) ;
 }

    
								/**
								 * Reuses a widget from bubblePool when one is there; otherwise
								 * builds a new one on the label layer from getLabelSprite.
								 */
								public final Widget obtainSprite() 
 {
  Widget sprite ;
  if ( this.bubblePool.size() > 0 )
  {
   sprite = this.bubblePool.pop() ;
   this.labelLayer.addChild(  sprite ) ;
   sprite.setVisible( true ) ;
  }
  else
  {
   sprite = Widget.create( this.labelLayer , 0 , 0.0f , 0.0f , 0.0f , 0.0f , 0.0f , 0.0f , 1.0f , 1.0f, 0.0f , 0 , 1.0f , 16777215 ) ;
   Widget2 spriteType = this.getLabelSprite() ;
   spriteType.attach( sprite , null ) ;
  }
  return sprite ;
 }

    
								/**
								 * Replaces the effects with one MapLabel per non-null mission.
								 */
								public final int addUnequippedWeapons()
 {
  this.clearEffects() ;
		  for ( int i = 0 , length = StringUtils.arrayLength( this.missions ) ; i < length ; i++ )
		  {
		   if ( this.missions[ i ] != null )
		   {
		    new MapLabel().attach( this.missions[ i ].id , "art/developer/weapon_unequipped" , "" ) ;
		   }
		  }
  return 0 ;
 }

    
								/**
								 * Replaces the effects with one MapLabel per friend, skipping
								 * profiles with the player flag set.
								 */
								public final int addEquippedWeapons()
 {
  this.clearEffects() ;
  int score = GameState.getFriendCount() ;
  for ( int i = 0 ; i < score ; i++ )
  {
   FriendProfile profile = GameState.getFriendAt( i ) ;
   if ( ! profile.isPlayerFlag()  )
   {
			    new MapLabel().attach( profile.getColorIndex(), profile.getPictureUrl(), profile.getGameSave()) ;
   }
  }
  return 0 ;
 }

    
								/**
								 * Example: width 800, tileSizeX 100, zoom 2 give tileWidth 200 and
								 * viewWidth 4 tiles.
								 */
								public final int updateTileMetrics()
 {
  this.tileWidth = this.tileSizeX * this.zoom ;
  this.tileHeight = this.tileSizeY * this.zoom ;
  this.viewWidth = this.getWidth() / this.tileWidth ;
  this.viewHeight = this.getHeight() / this.tileHeight ;
  return 0 ;
 }

    
								/**
								 * Reuses a pooled label on the tile layer; a new one gets the tile
								 * size from the alternate mission config and a top-left anchor.
								 */
								public final Widget obtainLabel()
 {
  Widget label ;
  if ( this.labelPool.size() > 0 )
  {
   label = this.labelPool.pop() ;
   this.tileLayer.addChild( label
  ) ;
   label.setVisible( true ) ;
  }
  else
  {
   Widget2 spriteType = this.getMissionSpriteAlt() ;
   float width = spriteType.getWidth() ;
   float height = spriteType.getHeight() ;
   label = Widget.create( this.tileLayer, 0 , 0.0f , 0.0f , width , height , "" , 16777215 , 0.0f , 0.0f , 1.0f , 1.0f , true ) ;
   label.setAnchor( 0.0f , 1.0f ) ;
  }
  return label ;
 }

    
								/**
								 * The scale is the zoomed tile width rounded to whole pixels, so a
								 * drawn tile spans an integer width. Example: tileSizeX 100 and
								 * zoom 1.234 give 123 pixels and scale 1.23. The root is shifted
								 * by the camera and measured from the bottom edge, with its
								 * position also rounded.
								 */
								public final int updateRootPosition()
 {
  float px = (int) ( ( this.tileSizeX * this.zoom ) + 0.5f ) / this.tileSizeX ;
  float left = this.toScreenX( -this.cameraX ) * px ;
  float top = this.getHeight() + ( this.toScreenY( -this.cameraY ) * px ) ;
  this.rootSprite.setLocation( (int) ( left + 0.5f ) , (int) ( top + 0.5f ) ) ;
  this.rootSprite.setScale( px , px ) ;
  return 0 ;
 }

    
								/**
								 * Works out which tiles cover the view with a 0.1-tile margin
								 * (none in pan mode), plus extra when the view is under one tile.
								 * Example: cameraX 2.3, viewWidth 4 and margin 0.1 give columns 2
								 * to 6. The range is then clamped to the stage zone or to the map.
								 */
								public final int updateVisibleTiles()
 {
  float paddingX = 0.1f ;
  float paddingY = 0.1f ;
  if ( this.panMode )
  {
   paddingX = 0.0f ;
   paddingY = 0.0f ;
  }
  if ( this.viewWidth < 1.0f )
  {
   paddingX += 1.0f - this.viewWidth ;
  }
  if ( this.viewHeight < 1.0f )
  {
   paddingY += 1.0f - this.viewHeight ;
  }
  float startX = this.cameraX - paddingX ;
  float startY = this.cameraY - paddingY ;
  float endX = ( this.cameraX + this.viewWidth ) + paddingX ;
  float endY = ( this.cameraY + this.viewHeight ) + paddingY ;
  // Truncation rounds toward zero, so negative values are pushed down first. Example: -0.5 becomes
  // -1 rather than 0.
  int minX = (int) ( startX < 0.0f ? startX - 1.0f : startX ) ;
  int minY = (int) ( startY < 0.0f ? startY - 1.0f : startY ) ;
  int maxX = (int) ( endX < 0.0f ? endX - 1.0f : endX ) ;
  int maxY = (int) ( endY < 0.0f ? endY - 1.0f : endY ) ;
  if ( this.currentStage >= 0 )
  {
   if ( minX < this.zoneMinX )
   {
    minX = (int) this.zoneMinX ;
   }
   if ( minY < this.zoneMinY )
   {
    minY = (int) this.zoneMinY ;
   }
   if ( maxX > this.zoneMaxX )
   {
    maxX = (int) this.zoneMaxX ;
   }
   if ( maxY > this.zoneMaxY )
   {
    maxY = (int) this.zoneMaxY ;
   }
  }
  else 
  {
			   if ( minX < this.minTileX )
			   {
			    minX = this.minTileX ;
			   }
			   if ( minY < this.minTileY )
			   {
			    minY = this.minTileY ;
			   }
			   if ( maxX > this.maxTileX )
			   {
			    maxX = this.maxTileX ;
			   }
			   if ( maxY > this.maxTileY )
			   {
			    maxY = this.maxTileY ;
			   }
  }
  // Only a changed range touches tiles: strips that left the view are released, then every tile in
  // the new range is attached again.
  if ( ( minX != this.visibleMinX ) || ( minY != this.visibleMinY ) || ( maxX != this.visibleMaxX ) || ( maxY != this.visibleMaxY ) )
  {
   // release tiles that left the visible range
   if ( this.visibleMinX != -1 )
   {
    if ( this.visibleMinX < minX )
    {
     for ( int i = this.visibleMinX ; i < minX ; i++ ) {
						     for ( int j = this.visibleMinY ; j <= this.visibleMaxY ; j++ ) {
						      {
						       ( this.getTile( i , j )).release() ;
						      }
						     }
     }
    }
    if ( this.visibleMaxX > maxX )
    {
     for ( int i = maxX + 1 ; i <= this.visibleMaxX ; i++ )
     {
						     for ( int j = this.visibleMinY ; j <= this.visibleMaxY ; j++ )
						     {
						      { 
						       (this.getTile( i , j )).release() ;
						      }
						     }
     }
    }
    if ( this.visibleMinY < minY )
    {
     for ( int i = this.visibleMinX ; i <= this.visibleMaxX ; i++ )
     {
						     for ( int j = this.visibleMinY ; j < minY ; j++ )
						     {
						      {
						       (this.getTile( i , j )).release() ;
						      }
						     }
     }
    }
    if ( this.visibleMaxY > maxY )
    {
     for ( int i = this.visibleMinX ; i <= this.visibleMaxX ; i++ )
     {
						     for ( int j = maxY + 1 ; j <= this.visibleMaxY ; j++ )
						     {
						      {
						       ( this.getTile( i , j )).release() ;
						      } 
						     }
     }
    }
   }
   // Tiles already in the range are attached again as well, not only the new ones.
   for ( int i = minX ; i <= maxX ; i++ )
   {
			    for ( int j = minY ; j <= maxY ; j++ ) {
			     {
			      (this.getTile( i , j )).attach() ;
			     } 
			    }
   }
   this.visibleMinX = minX ;
   this.visibleMinY = minY ;
   this.visibleMaxX = maxX ;
   this.visibleMaxY = maxY ;
  }
  // The root moves even when the tile range is unchanged, since scrolling within a tile still
  // shifts the image.
  this.updateRootPosition() ;
  return 0 ;
 }

							/**
							 * Centers the view horizontally on the avatar and raises the vertical
							 * target by the avatar sprite's height. The avatar's level number lets
							 * scrollBy clamp to that stage's zone when no stage lock is active.
							 */
							public final int updateCameraFromPanel()
 {
  float halfViewX = ( ( ( this.getWidth() / this.tileSizeX ) / this.zoom ) * 0.5f ) ;
  float halfViewY = ( ( ( this.getHeight() / this.tileSizeY ) / this.zoom ) * 0.5f ) ;
  this.cameraX = this.mapPanel.getSpriteOffsetX() - halfViewX ;
  this.cameraY = ( ( this.mapPanel.getSpriteOffsetY() - halfViewY ) + this.mapPanel.getSpriteHeight() ) ;
  this.scrollBy( 0.0f , 0.0f , this.mapPanel.getLevelNumber() ) ;
  return 0 ;
 }

							/**
							 * Runs the camera state machine each frame, then refreshes mission
							 * pins in game mode and ticks every tile with the frame delta.
							 */
							@Override
							public final int update( float rawDelta )
 {
  super.update( rawDelta ) ;
		  float delta = rawDelta ;
  float decayFactor = delta ;
  if ( this.timer > 0.0f )
  {
   this.timer -= delta ;
  }
  int i = this.state ;
  if ( i != 1 )
  { if ( i == 3 ) // waiting for the timer to run out
   {
			    // State 3 ends when the timer runs out, then the stage is refreshed from the idle
			    // state.
			    if ( this.timer <= 0 )
			    {
			     this.setState( 1 );
			     this.refreshStage(false) ;
			    }
   }
   else if ( i == 2 ) // following the avatar
   {
			    // State 2 returns to idle once the avatar is visible and plays effect 1006 with
			    // the avatar's level index.
			    if (this.mapPanel.isVisible()) {
				     this.setState( 1 );
			     EffectPlayer.play( 1006, TouchEvent.wrap( (float) this.mapPanel.levelIndex ), null, null ) ;
			    }
   }
   else if ( i == 7 ) // panning to the focused reward
   {
			    this.animTime += delta ;
			    // Clamping animTime makes the equality test below reliably end the animation.
			    if ( this.animTime > this.animDuration )
			    {
			     this.animTime = this.animDuration ;
			    }
			
			    float progress =  this.animTime / this.animDuration ;
			
			    // Eased progress from 0 to 1; with t = 1 the camera is exactly at savedX + deltaX,
			    // the end point worked out in focusReward.
			    float t = MiscUtils.easeInOutQuad(progress) ;
			    this.cameraX = this.savedX + ( t * this.deltaX ) ;
			    this.cameraY = this.savedY + ( t * this.deltaY ) ;
			    this.scrollBy( 0.0f , 0.0f , 0 ) ;
			    if ( this.animTime == this.animDuration )
			    {
			     this.setState(1) ;
			    }
   }
   else if ( i == 4 ) // moving toward the stage target
   {
			    this.animTime += delta ;
			    if ( this.animTime > this.animDuration )
			    {
			     this.animTime = this.animDuration ;
			    }
			    float progress = this.animTime / this.animDuration ;
			    float t = MiscUtils.easeInOutQuad(progress) ;
			    this.cameraX = this.savedX + ( t * this.deltaX ) ;
			    this.cameraY = this.savedY + ( t * this.deltaY ) ;
			    // setZoomClamped goes through setZoom, which ends in scrollBy, so the camera set
			    // just above is clamped and drawn.
			    this.setZoomClamped( this.savedZoom + ( t * this.deltaZoom ) ) ;
			    if ( this.animTime == this.animDuration )
			    {
			     // Entering state 6 runs focusOnStage for the new stage and zeroes pauseTimer.
			     this.setState( 6 ) ;
			    }
   }
   else if ( i == 5 ) // moving back from the stage target
   {
			    this.animTime += delta ;
			    if ( this.animTime > this.animDuration )
			    {
			     this.animTime = this.animDuration ;
			    }
			    float progress = ( this.animTime / this.animDuration )  ;
			    float t = MiscUtils.easeInOutQuad(progress) ;
			    // Reverses state 4: at t = 0 it starts at the end point and zoom, and at t = 1 it
			    // is back at the saved ones, because endX - deltaX equals savedX. setState(5)
			    // reset animTime.
			    this.cameraX = this.endX - ( t * this.deltaX ) ;
			    this.cameraY = this.endY - ( t * this.deltaY ) ;
			    this.setZoomClamped( this.targetZoom - ( t * this.deltaZoom ) ) ;
			    if ( this.animTime == this.animDuration )
			    {
			     this.setState( 1 ) ;
			     this.refreshStage(false) ;
			    }
   }
   else if ( i == 6) // pausing at the stage target
   {
			    // Waits for the timer, then a one-second pause, then returns through state 5.
			    if ( this.pauseTimer > 0.0f )
			    {
			     this.pauseTimer -= delta ;
			     if ( this.pauseTimer <= 0.0f )
			     {
			      this.setState( 5 ) ;
			     }
			    }
			    else 
			    { 
			    	if ( this.timer <= 0.0f )
			    	{
			    		this.pauseTimer = 1.0f ;
			    	}			 
			    } 
   }
  }
  if ( GameState.isGameMode())
  {
   GameState.setInMenu( false ) ;
   MapLevelNode[] missions = this.missions ;
   for (MapLevelNode mission:missions) {
			    if ( mission != null )
			    {
			     mission.updatePinVisuals() ;
			    }
   }
  }
  if ( this.tiles.length != 0 )
  {
   for (int index = 0 ; index < StringUtils.arrayLength( this.tiles ) ; index++) {
			    for (int subIndex = 0 ; subIndex < StringUtils.arrayLength( this.tiles[ index ] ) ; subIndex++) {
			     {
			      this.tiles[ index ][ subIndex ].tick( decayFactor ) ;
			     }
			    }
	}
  }
  return 0 ;
 }

    
								/**
								 * Records the start of a gesture. In pan mode, holding key 16 adds
								 * a path point at the touch and starts dragging it with no tap.
								 * Otherwise a press on any current selection arms dragging, and a
								 * tap is always pending. Outside pan mode the press goes to
								 * pressAt.
								 */
								@Override
								public final int onTouchDown( float touchX , float touchY )
 {
  this.lastTouchX = touchX ;
  this.lastTouchY = touchY ;
  this.dragAccumX = 0.0f ;
  this.dragAccumY = 0.0f ;
  if ( this.panMode )
  {
   this.dragStarted = false ;
   if ( Input.keyState( 16 ) != 0 )
   {
			    this.dragMission( touchX , touchY ) ;
			    this.dragStarted = true ;
			    this.tapPending = false ;
   }
   else 
   {
		    if ( this.selectedDecoration != null )
		    {
			     if ( this.selectedDecoration.hitTest ( touchX , touchY ))
			     {
			      this.dragStarted = true ;
			     }
		    }
		    if ( this.selectedMission != null )
		    {
			     if ( this.selectedMission.containsPoint( touchX , touchY ))
			     {
			      this.dragStarted = true ;
			     }
		    }
		    if ( this.selectedPanel != null )
		    {
			     if ( this.selectedPanel.containsPoint( touchX , touchY) )
			     {
			      // A press on the selected panel arms the drag.
			      this.dragStarted = true ;
			     }
		    }
		    if ( this.selectedButton != null )
		    {
			     if ( this.selectedButton.containsPoint( touchX , touchY ))
			     {
			      this.dragStarted = true ;
			     }
		    }
		    if ( this.selectedMovie != null )
		    {
			     if ( this.selectedMovie.containsPoint( touchX , touchY ) )
			     {
			      this.dragStarted = true ;
			     }
		    }
		    if ( this.selectedReward != null )
		    {
			     if (this.selectedReward.hitTest( touchX , touchY ) )
			     {
			      this.dragStarted = true ;
			     }
		    }
		    this.tapPending = true ;
   }
  }
  else 
  {
			   this.pressAt( touchX , touchY ) ;
			   this.tapPending = true ;
  }
  // MiscUtils.millis() serves as a millisecond clock here; onDrag divides its difference by
  // 1000.
  this.lastTouchTime = MiscUtils.millis() ;
  return 0 ;
 }

    
								public final int onTouchAt(int x,int y  ) {
		return 0 ;	 
	 }
								/**
								 * Same exclusive-selection pattern, for decorations.
								 */
								public final int setSelectedDecoration( MapEntity entity )
 {
  if ( this.selectedDecoration != entity )
  {
   if ( this.selectedDecoration != null )
   {
    this.detachEffect( this.selectedDecoration.getSprite() ) ;
   }
   this.selectedDecoration = entity ;
   if ( this.selectedDecoration != null )
   {
    this.setSelectedMission( null ) ;
    this.setSelectedPanel( null ) ;
    this.setSelectedButton( null ) ;
    this.setSelectedMovie( null ) ;
    this.setSelectedReward( null ) ;
    this.addGlow( this.selectedDecoration.getSprite() ) ;
   }
   this.dirty = true ;
  }
  return 0 ;
 }

    
								public final PowerInfo getReward( String id )
 {
  return this.rewardsById.get( id ) ;
 }

    
								/**
								 * Skipped while flag 128 is set. The delay is converted to a count
								 * of 0.1-second frames, truncated; 0.25 gives 2.
								 */
								public final int pulseRoot( float delay )
 {
  if ( ! this.hasFlag( 128 ) )
  {
   int frameCount = (int) ( delay / 0.1f ) ;
   BlinkingSprite.create( this.rootSprite, frameCount , 0.01f , 0.0f , 0.05f , 2 ) ;
  }
  return 0 ;
 }

    
								/**
								 * Passes both stage numbers to every decoration.
								 */
								public final int notifyDecorations( int stageNum , int nextStage  )
 {
		  {
			   ControlIterator it = this.decorations.toList() ;
			   while ( it.hasNext() )
			   {
			    it.next().playAudio(stageNum, nextStage) ;
			   }
		  }
  return 0 ;
 }

    
								/**
								 * A pooled sprite goes back on the map layer and its child found
								 * by id 410 gets full opacity again; a new one is built from
								 * getMissionSprite behind its siblings.
								 */
								public final Widget obtainMissionSprite()
 {
  Widget sprite ;
  if ( this.spritePool.size() > 0 )
  {
   sprite = this.spritePool.pop();
   this.mapLayer.addChild( sprite )
 ;
   sprite.findChild( 410 , false ).setOpacity(1.0f) ;
   sprite.setVisible( true ) ;
  }
  else
  {
   sprite = Widget.create( this.mapLayer, 0 , 0.0f , 0.0f , 0.0f , 0.0f , 0.0f , 0.0f , 1.0f , 1.0f, 0.0f , 0 , 1.0f , 16777215 ) ;
   sprite.setZOrder( -1 ) ;
   this.getMissionSprite().attach( sprite , null ) ;
   sprite.updateLayout() ;
  }
  return sprite ;
 }

    
								/**
								 * A positive timer makes focusOnStage switch an idle map to state
								 * 3 and holds the pause in state 6.
								 */
								public final int setTimer( float timerValue )
 {
  this.timer = timerValue ;
  return 0 ;
 }

    
								/**
								 * If the last drag sample is more than 100 ms old, the fling is
								 * dropped, so holding the finger still before lifting stops all
								 * motion.
								 */
								@Override
								public final int onTouchEnd( float touchX , float touchY )
 {
  this.lastTouchTime = MiscUtils.millis() ; 
  if ( this.flingTime != 0.0f )
  {
   if ( MiscUtils.millis() - this.flingTime > 100 )
   {
    this.flingVelX = 0.0f ;
    this.flingVelY = 0.0f ;
    this.flingTime = 0 ;
   }
  }
  return 0 ;
 }

    
								/**
								 * Unzoomed pixels; updateRootPosition applies the zoom scale.
								 */
								public final float toScreenX( float tileX )
 {
  return this.tileSizeX * tileX ;
 }

    
								/**
								 * While following the avatar, the camera is moved to it on every
								 * tick; the fling then decays.
								 */
								@Override
								public final int tick( float delta )
 {
  super.tick(delta) ;
  if ( this.state == 2 )
  {
   this.updateCameraFromPanel() ;
  }
  this.decayFling(delta) ;
  return 0 ;
 }

    
								/**
								 * dx and dy run from the new point to the old one, so moving the
								 * finger right gives a negative dx that lowers cameraX, and the
								 * map follows the finger. The time step is in seconds and at least
								 * 0.0167.
								 */
								@Override
								public final int onDrag( float touchX , float touchY)
 {
  float defaultDelta = 0.0167f ;
  float dx = this.lastTouchX - touchX ;
  float dy = this.lastTouchY - touchY ;
  float delta = ( MiscUtils.millis() - this.lastTouchTime) / 1000.0f ;
  this.lastTouchTime = MiscUtils.millis() ;  
  if ( delta >= defaultDelta )
  {
   defaultDelta = delta ;
  }
  if ( ( dx != 0.0f ) || ( dy != 0.0f ) )
  {
   this.dragAccumX += dx ;
   this.dragAccumY += dy ;
   this.lastTouchX = touchX ;
   this.lastTouchY = touchY ;
   // Dragging a selection moves it by the finger's travel in tiles; only the first non-null kind
   // in this order moves. Screen y is flipped, so the y change is added.
   if ( ( this.panMode ) && ( this.dragStarted ) )
   {
			    float tilePerscomDx = dx / this.tileWidth ;
			    float tilePerscomDy = dy / this.tileHeight ;
			    if ( this.selectedDecoration != null )
			    {
			     this.selectedDecoration.setPosX(this.selectedDecoration.posX - tilePerscomDx ) ;
			     this.selectedDecoration.setPosY(this.selectedDecoration.posY + tilePerscomDy) ;
			    }
			    else if ( this.selectedMission != null )
			    {
			     this.selectedMission.setX( this.selectedMission.x - tilePerscomDx ) ;
			     this.selectedMission.setY( this.selectedMission.y + tilePerscomDy) ;
			    }
			    else if ( this.selectedPanel != null )
			    {
			     this.selectedPanel.setOffsetX( this.selectedPanel.getLevelOffsetX() - tilePerscomDx ) ;
			     this.selectedPanel.setOffsetY(this.selectedPanel.getLevelOffsetY() + tilePerscomDy) ;
			    }
			    else if ( this.selectedButton != null )
			    {
			     this.selectedButton.setX( this.selectedButton.getX() - tilePerscomDx ) ;
			     this.selectedButton.setY( this.selectedButton.getY() + tilePerscomDy) ;
			    }
			    else if ( this.selectedMovie != null )
			    {
			     this.selectedMovie.setX( this.selectedMovie.getX() - tilePerscomDx ) ;
			     this.selectedMovie.setY( this.selectedMovie.getY() + tilePerscomDy) ;
			    }
			    else if ( this.selectedReward != null )
			    {
			     this.selectedReward.setX( this.selectedReward.getX() - tilePerscomDx ) ;
			     this.selectedReward.setY( this.selectedReward.getY() + tilePerscomDy) ;
			    }
			
			    this.dragged = true ;
			    if ( this.tapPending )
			    {
			     // Pan mode drops the pending tap after 5% of the screen DPI in either axis; dpi
			     // 320 gives 16 pixels.
			     float dragPct =  ScreenManager.getDpi() * 0.05f ;
			     if ( ( MathUtil.abs(this.dragAccumX) > dragPct ) || ( MathUtil.abs(this.dragAccumY) > dragPct))
			     {
			      this.tapPending = false ;
			     }
			    }
   }
   else 
   {
		    if ( this.tapPending )
		    {
			     // Scrolling drops the tap after 10% of the DPI (32 pixels at 320 dpi) and cancels
			     // the press.
			     float dragPct = ScreenManager.getDpi() * 0.1f ;
			     if ( ( MathUtil.abs( this.dragAccumX) > dragPct ) || ( MathUtil.abs(this.dragAccumY) > dragPct ))
			     {
			      this.tapPending = false ;
			      this.cancelPress() ;
			     }
		    }
		    this.scrollBy( dx , dy , 0 ) ;
		    if ( defaultDelta > 0.0f )
		    {
			     // The first sample sets the velocity to distance over time; later samples blend
			     // with the old speed. Example: velocity 1000, dx 20 and dt 0.02 give (100 + 20) /
			     // 0.12 = 1000.
			     if ( this.flingVelX != 0.0f )
			     {
			      this.flingVelX = ( ( this.flingVelX * 0.1f ) + dx ) / (defaultDelta + 0.1f ) ;
			     }
			     else 
			     {
			      this.flingVelX = dx / defaultDelta ;
			     }
			     if ( this.flingVelY != 0.0f )
			     {
			      this.flingVelY = ( ( this.flingVelY * 0.1f ) + dy ) / (defaultDelta + 0.1f ) ;
			     }
			     else 
			     {
			      this.flingVelY = dy / defaultDelta ;
			     }
			     this.flingTime = MiscUtils.millis() ;
			    }
			    else 
			    {
			 	    this.flingVelX = 0.0f ;
			 	    this.flingVelY = 0.0f ;
			 	    this.flingTime = 0 ;
			    }
   }
  }
  return 0 ;
 }

    
								/**
								 * Pops and disposes every path segment.
								 */
								public final int clearButtonQueue()
 {
  while ( this.buttons.size() > 0 )
  {
   this.buttons.pop().dispose() ;
  }
  return 0 ;
 }

    
								@Override
								public final int onTouch( float touchX , float touchY )
 {
  // A tap, or a release more than 100 ms after the last drag sample, stops any fling.
  if ( this.tapPending || ( MiscUtils.millis() - this.flingTime) > 100 )
  {
   this.flingVelX = 0.0f ;
   this.flingVelY = 0.0f ;
   this.flingTime = 0 ;
  }
  if ( this.tapPending )
  {
   if ( this.panMode )
   {
			    // set while the tap lands on the current selection, so a repeated tap moves on to the next object under it
			    boolean holding = ( this.selectedMission != null ) && this.selectedMission.containsPoint( this.lastTouchX , this.lastTouchY ) ;
			    // Example of the cycling: missions A and B overlap and A is selected. A tap on
			    // them passes A and selects B. A second tap passes A and B, finds no later mission
			    // and falls through; if no other kind is hit, the final search selects A again.
			    if ( ( this.selectedDecoration != null ) && this.selectedDecoration.hitTest( this.lastTouchX , this.lastTouchY ) )
			    {
			     holding = true ;
			    }
			    if ( ( this.selectedPanel != null ) && this.selectedPanel.containsPoint( this.lastTouchX , this.lastTouchY ) )
			    {
			     holding = true ;
			    }
			    if ( ( this.selectedButton != null ) && this.selectedButton.containsPoint( this.lastTouchX , this.lastTouchY ) )
			    {
			     holding = true ;
			    }
			    if ( ( this.selectedMovie != null ) && this.selectedMovie.containsPoint( this.lastTouchX , this.lastTouchY ) )
			    {
			     holding = true ;
			    }
			    if ( ( this.selectedReward != null ) && this.selectedReward.hitTest( this.lastTouchX , this.lastTouchY ) )
			    {
			     holding = true ;
			    }
			
			    // Cycling between missions only happens when a mission is the sole selection being
			    // held.
			    if ( holding && ( this.selectedDecoration == null ) && ( this.selectedPanel == null ) && ( this.selectedButton == null ) && ( this.selectedMovie == null ) && ( this.selectedReward == null ) )
			    {
			     for ( MapLevelNode mission:this. missions) 
			     {
			      if ( mission != null )
			      {
						      if ( mission.containsPoint( this.lastTouchX , this.lastTouchY ) )
						      {
						       if ( holding )
						       {			
						    	   if ( mission == this.selectedMission ) 
						    	   {
							    holding = false ;
						    	   }
						       }
						       else 
						       {
						    	   this.setSelectedMission( mission ) ;
						    	   return 0 ;
						       }
						      }						     
			      }
			     }
			    }

			    // Runs when the held selection is a decoration, to step past it, or when nothing
			    // is held and no decoration is selected, to pick the first hit.
			    if ( ( this.selectedDecoration != null ) == holding )
			    {
			      ControlIterator it = this.decorations.toList() ;
			      while ( it.hasNext() )
			      {
				       MapEntity entity = it.next() ;
				       if ( entity.hitTest(this.lastTouchX , this.lastTouchY)  )
				       {
					        if ( holding )
					        {
						         if ( entity == this.selectedDecoration )
						         {
						          holding = false ;
						         }
					        }
					        else 
					        {
						         this.setSelectedDecoration(entity) ;
						         return 0 ;
					        }
				       }
			      }
			    }

			    // There is a single avatar, so holding it just passes it on to the next kinds.
			    if ( holding )
			    {
			     if ( this.selectedPanel != null )
			     {
			      holding = false ;
			     }
			    }
			    else 
			    {
			     if ( this.mapPanel.containsPoint( this.lastTouchX , this.lastTouchY ))
			     {
			      this.setSelectedPanel( this.mapPanel ) ;
			      return 0 ;
			     }
			    }

			    if ( ( this.selectedButton != null ) == holding )
			    {
			    	  
					     PathSegmentIterator it = this.buttons.toList() ;
					     while ( it.hasNext() )
					     {				    	
					      PathSegment button = it.next() ;
						      if ( button.containsPoint(this.lastTouchX , this.lastTouchY)  )
						      {
						       if ( holding )
						       {
						        if ( button == this.selectedButton )
						        {
						         holding = false ;
						        }
						       }
						       else 
						       {
						        this.setSelectedButton( button ) ;
						        return 0 ;
						       }
						      }
					     }
			    }
			      
			    if ( ( this.selectedMovie != null ) == holding ) 
			    {
				    OverlayIterator it = this.movies.toSet() ;
				    while (it.hasNext()) {
				     
				      MapMarker m = it.next();
				      if (m.containsPoint(this.lastTouchX , this.lastTouchY)) {
				     
				       if (holding) {
				        if (m == this.selectedMovie)
				         {
				          holding = false ;
				         }
				       }else {
				        this.setSelectedMovie( m ) ;
				        return 0 ;
				       }
				
				      }
				     }
			    }
			    if ( ( this.selectedReward != null ) == holding )
			    {
				     SpriteIterator it = this.rewards.toList() ;
				     while ( it.hasNext() ) 
				     {
				      BoardTile s = it.next();
				      if (s.hitTest(this.lastTouchX , this.lastTouchY)) {
				       if (holding) {
				        if (s == this.selectedReward) {
				         holding = false ;
				        }
				       }else {
				        this.setSelectedReward( s ) ;
				        return 0 ;
				       }
				      }
				     }
			    }
			    {
			      // Fallback in fixed order: missions, decorations, avatar, segments, markers,
			      // rewards. The first object hit is selected.
			      MapLevelNode[]  ms = this.missions ;
			      for (MapLevelNode mission:ms ) {
						     if ( ( mission != null  ) && mission.containsPoint(this.lastTouchX , this.lastTouchY )  )
						     {
						    	 this.setSelectedMission(mission) ;
						    	 return 0 ;
						     }
			      }
			    }
			    {
				    ControlIterator it = this.decorations.toList() ;
				    while ( it.hasNext() )
				    {
				     MapEntity entity = it.next();
				     if ( entity.hitTest( this.lastTouchX , this.lastTouchY ) )
				     {
				      this.setSelectedDecoration( entity ) ;
				      return 0 ;
				     }
				    }
			    }
			    if (this.mapPanel.containsPoint( this.lastTouchX , this.lastTouchY)) {
			     this.setSelectedPanel( this.mapPanel ) ;
			     return 0 ;
			    }
			    {
				     PathSegmentIterator it = this.buttons.toList() ;
				     while ( it.hasNext() )
				     {
				      PathSegment button = it.next();
				      if (button.containsPoint(this.lastTouchX , this.lastTouchY)) {
				       this.setSelectedButton( button ) ;
				       return 0 ;
				      }
				     }
			    }
			    
			    {
				     OverlayIterator it = this.movies.toSet() ;
				     while ( it.hasNext() )
				     {
				      MapMarker m = it.next();
				      if (m.containsPoint(this.lastTouchX , this.lastTouchY) ) {
				       this.setSelectedMovie( m ) ;
				       return 0 ;
				      }
				     }
			    }
			    {
				     SpriteIterator it = this.rewards.toList() ;
				     while ( it.hasNext() )
				     {
				      BoardTile s = it.next();
				      if (s.hitTest(this.lastTouchX , this.lastTouchY) ) {
				       this.setSelectedReward( s ) ;
				       return 0 ;
				      }
				     }
			    }
			    // A tap on empty map clears every selection.
			    if ( this.selectedMission != null )
			    {
			     this.setSelectedMission( null ) ;
			    }
			    if (this.selectedDecoration != null ) {
			     this.setSelectedDecoration( null ) ;
			    }
			    
			    if ( this.selectedPanel != null )
			    {
			     this.setSelectedPanel( null ) ;
			    }
			    if ( this.selectedButton != null )
			    {
			     this.setSelectedButton( null ) ;
			    }
			    if ( this.selectedMovie != null )
			    {
			     this.setSelectedMovie( null ) ;
			    }
			    if ( this.selectedReward != null )
			    {
			     this.setSelectedReward( null ) ;
			    }
   }
   else 
   {
			    // Outside pan mode the tap goes to tapAt.
			    this.tapAt( touchX , touchY ) ;
   }
  }
  return 0 ;
 }

    
								public final Widget createBubbleLabel()
 {
  // Text label on the overlay layer, anchored at its bottom center.
  Widget label = Widget.create(this.overlayLayer, 0 , 0.0f , 0.0f , 0.0f , 0.0f , "" , 16777215 , 0.0f , 0.0f , 1.0f , 1.0f , false ) ;
  label.setAnchor( 0.5f , 1.0f ) ;
  return label ;
 }

    
								/**
								 * Mirrors getCenterY: the current camera x plus half the view
								 * width in tiles.
								 */
								public final float getCenterX()
 {
  return this.cameraX + ( ( this.getWidth() / this.tileWidth ) / 2.0f ) ;
 }

    
								/**
								 * Destroys the child tagged 10, the glow made by addGlow; null or
								 * unglowed widgets are left alone.
								 */
								public final int detachEffect( Widget effect)
 {
  if ( effect != null )
  { 
   
	   Widget shape = effect.getChildByTag( 10 ) ;
   if ( shape != null )
   {
    shape.destroy() ;
   }
  }
  return 0 ;
 }

    
								/**
								 * Detaches and hides the sprite and puts it in spritePool for
								 * obtainMissionSprite.
								 */
								public final int releaseMissionSprite( Widget sprite)
 {
  if ( sprite.getParent() != null )
  {
   sprite.getParent().removeChild( sprite ) ;
  }
  sprite.setVisible( false ) ;
  this.spritePool.push( sprite ) ;
  return 0 ;
 }

    
								/**
								 * The glow is 1.5 times the host's size, and an anchor of 1/6
								 * shifts it by 1/6 × 1.5 = 0.25 of the host size. It therefore
								 * covers -0.25 to 1.25 of the host, centered on it. It is drawn
								 * additively at 25% alpha behind the host, under tag 10 so
								 * detachEffect can find it.
								 */
								public final int addGlow( Widget host )
 {
  if ( host != null )
  {
   ArtSprite glow = ArtSprite.create( host, 10 , 0.0f , 0.0f , host.getWidth() * 1.5f , host.getHeight() * 1.5f , 16777215 );
   glow.setAlpha( 0.25f ) ;
		   glow.setAdditive( true ) ;
		   glow.setAnchor( 0.1667f ,  0.1667f) ;
   glow.setZOrder( -1 ) ;
  }
  return 0 ;
 }

    
								/**
								 * Detaches and hides the widget and puts it in bubblePool, which
								 * obtainSprite draws from.
								 */
								public final int releaseBubble(Widget sprite)
 {
  if ( sprite.getParent() != null )
  {
   sprite.getParent().removeChild( sprite ) ;
  }
  sprite.setVisible( false ) ;
  this.bubblePool.push( sprite ) ;
  return 0 ;
 }

    
								/**
								 * Null for indexes outside the array and for empty slots.
								 */
								public final MapLevelNode getMission( int index )
 {
  return ( ( index >= 0 ) && ( index < StringUtils.arrayLength( this.missions ) ) ) ? this.missions[ index ] : null ;
 }

    
								/**
								 * Rebuilds everything that depends on the screen configuration:
								 * the sprite set by id, all tiles, the pools and the avatar. The
								 * view center and the zoom's relative place in the zoom range are
								 * kept. Example: zoom 2 in an old range of 1 to 3 is halfway, so a
								 * new range of 2 to 6 gives 4.
								 */
								@Override
								public final int onScreenChanged()
 {
  if ( this.level != null )
  {
   this.spriteSet = this.level.getEmitterConfig().findConfig( this.spriteSet.getId() , false ) ;
   for ( int i = 0 ; i < StringUtils.arrayLength( this.tiles ) ; i++ )
   {
			    for ( int j = 0 ; j < StringUtils.arrayLength( this.tiles[ i ] ) ; j++ )
			    {
			     this.tiles[ i ][ j ].release() ;
			    }
   }
   this.visibleMinX = -1 ;
   this.visibleMinY = -1 ;
   this.visibleMaxX = -1 ;
   this.visibleMaxY = -1 ;
   this.flingVelX = 0.0f ;
   this.flingVelY = 0.0f ;
   this.flingTime = 0 ;
   while 
   ( this.spritePool.size() > 0 )
   {
			    this.spritePool.pop().destroy() ;
   }
   while 
   ( this.bubblePool.size() > 0 )
   {
			    this.bubblePool.pop().destroy() ;
   }
   while 
   ( this.labelPool.size() > 0 )
   {
			    this.labelPool.pop().destroy() ;
   }
   // The avatar's index is kept across dispose so it reappears at the same spot.
   int savedStageIndex = this.mapPanel.currentIndex ;
   this.mapPanel.dispose() ;
   float savedWorldX = this.cameraX + ( this.viewWidth / 2.0f ) ;
   float savedWorldY = this.cameraY + ( this.viewHeight / 2.0f ) ;
   float oldMinZoom = this.minZoom ;
   float oldMaxZoom = this.maxZoom ;
   this.computeTileSize() ;
   this.mapPanel.show(savedStageIndex) ;
   this.addEquippedWeapons() ;
   // keep the zoom at the same relative position within the new zoom range
   this.setZoom( this.minZoom + ( ( ( this.zoom - oldMinZoom ) / ( oldMaxZoom - oldMinZoom ) ) * ( this.maxZoom - this.minZoom ) ) ) ;
   // Re-centers on the old center using the view size for the new zoom.
   this.cameraX = savedWorldX - ( this.viewWidth / 2.0f ) ;
   this.cameraY = savedWorldY - ( this.viewHeight / 2.0f ) ;
   this.scrollBy( 0.0f , 0.0f , 0 ) ;
   this.rootSprite.setSize( this.getWidth() , this.getHeight() ) ;
   this.tileLayer.setSize( this.getWidth() , this.getHeight() ) ;
   this.mapLayer.setSize( this.getWidth() , this.getHeight() ) ;
   this.labelLayer.setSize( this.getWidth() , this.getHeight() ) ;
   this.overlayLayer.setSize( this.getWidth() , this.getHeight() ) ;
  }
  return 0 ;
 }

    
								/**
								 * Null for an out-of-range index or an empty slot.
								 */
								public final IndexedStack getMissionInfo( int index )
 {
  return ( ( index >= 0 ) && ( index < StringUtils.arrayLength( this.missions ) ) && ( this.missions[index] != null)) ? this.missions[index].getPath() : null ;
 }

    
								/**
								 * Reports the mission's isTracked flag; false when the slot is
								 * missing.
								 */
								public final boolean isMissionCompleted( int index)
 {
  if ( ( index >= 0 ) && ( index < StringUtils.arrayLength( this.missions ) ) && ( this.missions[index] !=null) )
  {
   return this.missions[ index ].isTracked() ;
  }
  return false ;
 }

    
								/**
								 * Defaults to (1, 0) rather than (0, 0) when the mission is
								 * missing.
								 */
								public final Vec2 getMissionAnchor( int index )
 {
		  Vec2 outV2 =
	    new Vec2().set( 1.0f , 0.0f ) ;
  if ( ( index >= 0 ) && ( index < StringUtils.arrayLength( this.missions ) ) )
  {
   if ( this.missions[ index ] != null )
   {
    this.missions[ index ].getPosition(outV2) ;
   }
  }
  return outV2 ;
 }

    
								/**
								 * (0, 0) when the index is past the end or the slot is empty.
								 */
								public final Vec2 getMissionEdge( int index)
 {
  Vec2 outV2 =
           new Vec2().set( 0.0f , 0.0f ) ;
  if ( index < StringUtils.arrayLength( this.missions ) )
  {
   if ( this.missions[ index ] != null )
   {
    this.missions[ index ].copyPosition(outV2) ;
   }
  }
  return outV2 ;
 }

    
								/**
								 * Finds the bounding rectangle of tiles whose depth equals the
								 * stage, starting inverted so the first match sets both ends. With
								 * no match, 0 is returned, the lock fields stay as they were, and
								 * the zone stays inverted.
								 */
								public final int computeBounds( int searchStage )
 {
  boolean found = false ;
  this.zoneMinX = this.maxTileX ;
  this.zoneMinY = this.maxTileY ;
  this.zoneMaxX = this.minTileX ;
  this.zoneMaxY = this.minTileY ;
  for (int i = 0 ; i < StringUtils.arrayLength( this.tiles ) ; i++ )
  {
			   for (int j = 0 ; j < StringUtils.arrayLength( this.tiles[ i ] ) ; j++ )
			   {
			    if ( this.tiles[ i ][ j ].depth == searchStage )
			    {
			     int tileX = this.minTileX + i ;
			     int tileY = this.minTileY + j ;
			     if ( this.zoneMinX > tileX )
			     {
			      this.zoneMinX = tileX ;
			     }
			     if ( this.zoneMinY > tileY )
			     {
			      this.zoneMinY = tileY ;
			     }
			     if ( this.zoneMaxX < tileX )
			     {
			      this.zoneMaxX = tileX ;
			     }
			     if ( this.zoneMaxY < tileY )
			     {
			      this.zoneMaxY = tileY ;
			     }
			     found = true ;
			    }
			   }
  }
  if ( found )
  {
   this.lockMinX = this.zoneMinX ;
   this.lockMinY = this.zoneMinY ;
   this.lockMaxX = this.zoneMaxX ;
   this.lockMaxY = this.zoneMaxY ;
			   // The lock maximum lets the view's right edge reach the zone's last tile. Example:
			   // zone x 3 to 10 with viewWidth 4 gives lockMaxX 7, showing tiles 7 to 10. A view
			   // under one tile pushes the limit outward instead.
			   if ( this.viewWidth > 1.0f )
			   {
			    this.lockMaxX -= this.viewWidth - 1.0f ;
			   }
			   else 
			   {
			    this.lockMaxX += 1.0f - this.viewWidth ;
			   }
			   if ( this.viewHeight > 1.0f )
			   {
			    this.lockMaxY -= this.viewHeight - 1.0f ;
			   }
			   else 
			   {
			    this.lockMaxY += 1.0f - this.viewHeight ;
			   }
			   if ( this.lockMaxX < this.lockMinX )
			   {
			    this.lockMaxX = this.lockMinX ;
			   }
			   if ( this.lockMaxY < this.lockMinY )
			   {
			    this.lockMaxY = this.lockMinY ;
			   }
   return 1 ;
  }
  return 0 ;
 }

    
								/**
								 * Adds a path point to the mission at the capped level and selects
								 * the new segment. A touch at exactly (0, 0) puts the point at
								 * tile (0, 0) without conversion.
								 */
								public final int dragMission( float touchX , float touchY )
 {
  MapLevelNode mission = this.getMission( GameState.getLevelCapped(false)) ;
  if ( mission != null )
  {
   if ( ( touchX == 0.0f ) && ( touchY == 0.0f ) )
   {
			   	this.setSelectedButton( mission.addPathPoint( 0.0f , 0.0f ) ) ;
   }
   else 
   {
			   	this.setSelectedButton( mission.addPathPoint( this.screenToTileX( touchX ) , this.screenToTileY( touchY ) ) ) ;
	  }
  }
  return 0 ;
 }

    
								/**
								 * Only an actual change has effects: 1 enables input and 2
								 * disables it. 5 restarts animTime. 6 runs focusOnStage, which
								 * skips starting a new focus while in state 6 but still notifies
								 * the slot's entities, and zeroes pauseTimer.
								 */
								public final int setState( int newState)
 {
  if ( this.state != newState )
  {
   this.state = newState ;
   if ( this.state == 1 )
   {
    this.setInputEnabled( true ) ;
   }
   else if ( this.state == 2 )
   {
			    this.setInputEnabled( false ) ;
   }
   else if ( this.state != 4 )
   {
			    if ( this.state == 5 )
			    {
			     this.animTime = 0.0f ;
			    }
			    else if ( this.state == 6 )
			    {
			     this.focusOnStage(GameState.getLevelCapped(true)) ;
			     this.pauseTimer = 0.0f ;
			    }
   }
  }
  return 0 ;
 }

    
								/**
								 * Starts the stage-focus animation. The slot's exit entities set
								 * the end point (the last one wins), and any enter entity sets the
								 * target zoom to 1, raised to minZoom. timeSlot must be a valid
								 * slot index; focusOnStage checks that before calling.
								 */
								public final int focusMission( int timeSlot )
 {
  float endX = 0.0f ;
  float endY = 0.0f ;
  boolean hasExit = false ;
  boolean hasEnter = false ;
  this.setState( 4 ) ;
  if ( this.decorationSlots[timeSlot] != null )
  {
			   ControlIterator it = this.decorationSlots[timeSlot].toList() ;
			   while ( it.hasNext() )
			   {
			    MapEntity entity = it.next();
			    if ( entity.canTriggerExit(timeSlot)   )
			    {
			     endX = entity.getPosX() ;
			     endY = entity.getCenterY() ;
			     hasExit = true ;
			    }
			    if ( entity.canTriggerEnter( timeSlot) )
			    {
			     hasEnter = true ;
			    }
			   }
  }
  this.savedX = this.cameraX ;
  this.savedY = this.cameraY ;
  float currentX = this.cameraX + ( this.viewWidth / 2.0f ) ;
  float currentY = this.cameraY + ( this.viewHeight / 2.0f ) ;
  this.savedZoom = this.zoom ;
  if ( hasEnter )
  {
   this.targetZoom = 1.0f ;
  }
  else 
  {
   this.targetZoom = this.zoom ;
  }
  if ( this.targetZoom < this.minZoom )
  {
   this.targetZoom = this.minZoom ;
  }
  // apply the target zoom temporarily to compute the clamped end position
  this.setZoomClamped( this.targetZoom ) ;
  if ( hasExit )
  {
   this.cameraX = endX - ( this.viewWidth / 2.0f ) ;
   this.cameraY = endY - ( this.viewHeight / 2.0f ) ;
  }
  else 
  {
   this.cameraX = currentX - ( this.viewWidth / 2.0f ) ;
   this.cameraY = currentY - ( this.viewHeight / 2.0f ) ;
  }
  // Clamps the end point under the target zoom, so the animation never heads past the map or stage
  // limits.
  this.scrollBy( 0.0f , 0.0f , 0 ) ;
  this.endX = this.cameraX ;
  this.endY = this.cameraY ;
		  this.deltaX = this.endX - this.savedX ;
		  this.deltaY = this.endY - this.savedY ;
  this.cameraX = this.savedX ;
  this.cameraY = this.savedY ;
  // Camera and zoom go back to their saved values; update then eases them over one second.
  this.setZoomClamped( this.savedZoom ) ;
		  this.deltaZoom = this.targetZoom - this.savedZoom ;
		  this.animDuration = 1.0f ;
  this.animTime = 0.0f ;
  return 0 ;
 }

    
								/**
								 * Ignored for stages beyond the slot array and during states 4 and
								 * 5. Otherwise the first entity with an enter or exit trigger
								 * starts focusMission, and the others are not notified on that
								 * path. If none has one, all are notified, and a running timer
								 * moves an idle map to state 3.
								 */
								public final int focusOnStage( int timeSlot )
 {
  if ( timeSlot < StringUtils.arrayLength( this.decorationSlots ) )
  {
   if ( ( this.state != 4 ) && ( this.state != 5 ) )
   {
    if ( ( this.state != 6 ) && ( this.decorationSlots[timeSlot] != null) )
    {
			    ControlIterator it = this.decorationSlots[timeSlot].toList() ;
			    while ( it.hasNext() )
			    {
			     MapEntity entity = it.next() ;
			     if ( entity.canTriggerEnter(timeSlot) || entity.canTriggerExit(timeSlot) )
			     {
			      this.focusMission( timeSlot ) ;
			      return 0 ;
			     }
			    }
    }
    if ( this.decorationSlots[timeSlot] != null )
    {
			    ControlIterator it = this.decorationSlots[timeSlot].toList() ;
			    while ( it.hasNext() )
			    {
			     it.next().onTimeChanged(timeSlot) ;
			    }
    }
    if ( ( this.state == 1 ) && ( this.timer > 0.0f ) )
    {
			    this.setState( 3 ) ;
    }
   }
  }
  return 0 ;
 }

    
								/**
								 * Negated because tile y grows upward while screen y grows
								 * downward.
								 */
								public final float toScreenY( float tileY )
 {
  return this.tileSizeY * -tileY ;
 }

    
								public final int setPanelStage( int stage )
 {
  this.mapPanel.moveTo( stage ,true) ;
  return 0 ;
 }

    
								/**
								 * Clamps the zoom, updates tile metrics and sets the whole-map
								 * camera limits. Example: a map from 0 to 9 with viewWidth 4 gives
								 * maxCameraX 6, so the last view shows tiles 6 to 9. The stage
								 * lock is then recomputed and the camera re-clamped.
								 */
								public final int setZoom( float value )
 {
  this.zoom = value ;
  if ( this.zoom < this.minZoom )
  {
   this.zoom = this.minZoom ;
  }
  if ( this.zoom > this.maxZoom )
  {
   this.zoom = this.maxZoom ;
  }
  this.updateTileMetrics() ;
  this.minCameraX = this.minTileX ;
  this.minCameraY = this.minTileY ;
  this.maxCameraX = this.maxTileX ;
  this.maxCameraY = this.maxTileY ;
  if ( this.viewWidth > 1.0f )
  {
   this.maxCameraX -= this.viewWidth - 1.0f ;
  }
  else 
  {
   this.maxCameraX += 1.0f - this.viewWidth ;
  }
  if ( this.viewHeight > 1.0f )
  {
   this.maxCameraY -= this.viewHeight - 1.0f ;
  }
  else 
  {
   this.maxCameraY += 1.0f - this.viewHeight ;
  }
  if ( this.maxCameraX < this.minCameraX )
  {
   this.maxCameraX = this.minCameraX ;
  }
  if ( this.maxCameraY < this.minCameraY )
  {
   this.maxCameraY = this.minCameraY ;
  }
  if ( this.currentStage >= 0 )
  {
   this.computeBounds(this.currentStage) ;
  }
  this.scrollBy( 0.0f , 0.0f , 0 ) ;
  // scrollSpeed runs from 0.45 at maximum zoom to 0.65 at minimum and is raised by half in
  // portrait. Example: range 1 to 3 at zoom 2 gives 0.55.
  this.scrollSpeed =  ( 0.45f + ( ( ( this.maxZoom - this.zoom ) / ( this.maxZoom - this.minZoom ) ) * 0.2f ) );
  if ( this.getWidth() < this.getHeight() )
  {
   this.scrollSpeed = this.scrollSpeed * 1.5f ;
  }
  // Pins, markers and effect labels depend on the zoom, so each one is refreshed after a zoom
  // change.
  if (this.missions.length != 0 )
  {
			   MapLevelNode[] arr= this.missions ;
				   for (MapLevelNode m : arr) {
				    if ( m != null )
				    {
				     m.updatePinVisuals() ;
				    }
				
			   }
  }
  if ( this.movies != null )
  {
   OverlayIterator it = this.movies.toSet() ;
   while ( it.hasNext() )
   {
    MapMarker s = it.next() ;
    if ( s != null )
    {
     s.updateSprite() ;
    }
   }
  }
  if ( this.effects.length != 0 )
  {
				   MapLabel[] ms  = this.effects  ;  
			  
				   for (MapLabel m : ms) {
				    if ( m != null )
				    {
				     m.updateScale() ;
				    }
				   }
  }
  return 0 ;
 }

    
								/**
								 * (0, 0) when the index is past the end or the slot is empty;
								 * otherwise the mission's sprite position.
								 */
								public final Vec2 getMissionCorner( int index )
 {

  Vec2 outV2=new Vec2().set(0,0);
  if ( index < StringUtils.arrayLength( this.missions ) )
  {
   if ( this.missions[ index ] != null )
   {
    this.missions[ index ].getSpritePosition(outV2) ;
   }
  }
  return outV2 ;
 }

    
								/**
								 * Entry point for animated zoom in states 4 and 5 and in
								 * focusMission.
								 */
								public final int setZoomClamped( float value)
 {
  if ( value < this.minZoom )
  {
   value = this.minZoom ;
  }
  if ( value > this.maxZoom )
  {
   value = this.maxZoom ;
  }
  this.setZoom( value ) ;
  return 0 ;
 }

 /**
  * The size of a map tile where the avatar walks; its walking speed is measured in tiles.
  */
 public final float getLevelProgress()
 {
  // Zero until computeTileSize runs in loadLevel; it is the unzoomed pixel width.
  return this.tileSizeX ;
 }
}
