/*
 * A pooled widget that plays a Spine skeleton loaded through AssetLoader. Until the load request
 * finishes, player is null, and calls to playAnimation, setSkin, setAnimation and attachNode are
 * stored in fields or in pendingCalls. initSkeleton then creates the AnimationState, registers the
 * actor as its listener and replays those stored values and calls. Each update polls the request
 * before loading; after loading it advances the player by timeScale times elapsed and moves
 * attached nodes onto their slots, removing auto effects that have finished. Animation events
 * start sounds, trigger effects and add temporary particle attachments, and reset returns the
 * actor to its defaults for reuse.
 */
package com.solvelix.adventuresmash;

class SpineActor extends Widget implements AnimationListener {
   /**
    * Attachments keyed by name, created on the first successful attachNode and only touched while
    * player is non-null.
    */
   SortedStringQueue attachments = null;
   /**
    * Null until the skeleton data has loaded; most methods branch on it to either act now or store
    * the request for initSkeleton.
    */
   AnimationState player = null;
   /**
    * Set when the key is empty or the load request reports failure; while set, calls made before
    * loading are no longer recorded.
    */
   boolean failed = false;
   String animationName = "";
   String skinName = "";
   boolean loop = false;
   AssetRequest loadRequest = null;
   /**
    * Flip value for the next animation start; onStart copies it into savedFlip and clears it, so
    * sound events of that animation use it.
    */
   boolean pendingFlip = false;
   boolean pendingPlay = false;
   /**
    * Attach calls made before the skeleton loaded, replayed in order by initSkeleton.
    */
   CallQueue pendingCalls = null;
   boolean flipped = false;
   /**
    * Put in front of the event string value for charSound events.
    */
   String soundPrefix = "";
   /**
    * Sounds started by this actor's events, recycled by clearSounds when the next animation starts
    * and on reset.
    */
   SoundQueue sounds = null;
   boolean animationEnded = false;
   float timeScale = 1.0f;
   boolean savedFlip = false;
   /**
    * Running counter that gives each auto_fx attachment a distinct name such as temp_fx_0, then
    * temp_fx_1.
    */
   int fxCount = 0;
   /**
    * Static, so it is shared by every actor; it is filled during the attachment pass in update and
    * drained straight after it.
    */
   static RemovalQueue pendingRemovals = new RemovalQueue().getSelf();

   /**
    * Stores the depth as the pool id and returns this so it can be chained onto construction in
    * obtain.
    */
   public final SpineActor setDepth(int depth) {
      super.setPoolId(depth);
      return this;
   }

   /**
    * Reuses an actor from pool 16 when one is there, otherwise builds a new one tagged with pool
    * id 16.
    */
   public static Object obtain() {
      ObjectPool pool = PooledObject.poolAt(16);
      return pool.size() <= 0 ? new SpineActor().setDepth(16) : pool.pop();
   }

   /**
    * Crossfade length from the current animation to next: zero if either is missing, else a tenth
    * of the shorter duration, raised to at least 0.1 and capped by the 0.2 default. Durations 1.5
    * and 3.0 give 0.15; durations 0.5 and 4.0 give 0.05, raised to 0.1; durations 5 and 6 give
    * 0.5, which keeps 0.2.
    */
   public final float computeMixDuration(Animation next) {
      float mix = 0.2f;
      Animation current = player.getCurrent();
      if(current == null) {
         mix = 0.0f;
      } else if(next == null) {
         mix = 0.0f;
      } else {
         float candidate;
         if(current.duration < next.duration) {
            candidate = current.duration * 0.1f;
         } else {
            candidate = next.duration * 0.1f;
         }

         if(candidate < 0.1f) {
            candidate = 0.1f;
         }

         // Candidates above 0.2 are not taken, so mix keeps its 0.2 start value.
         if(!(candidate > 0.2f)) {
            mix = candidate;
         }
      }

      return mix;
   }

   /**
    * Replaces whatever is playing with animation at once; a negative mixDuration asks
    * computeMixDuration for the crossfade. Nothing happens before loading or when animation is
    * null.
    */
   public final int playTrack(Animation animation, boolean loop, float mixDuration, boolean flip) {
      if(player != null && animation != null) {
         pendingFlip = flip;
         float f1;
         if(mixDuration < 0.0f) {
            f1 = computeMixDuration(animation);
         } else {
            f1 = mixDuration;
         }

         player.play(animation, loop, f1);
      }

      return 0;
   }

   /**
    * Before loading, only name and loop are kept for initSkeleton; mixDuration and flip are not
    * stored. After loading, an empty name is ignored, and an unknown name gives a null animation
    * that playTrack skips.
    */
   public final int playAnimation(String name, boolean loop, float mixDuration, boolean flip) {
      if(player == null) {
         if(!failed) {
            animationName = name;
            this.loop = loop;
         }
      } else if(name.compareTo("") != 0) {
         playTrack(player.findAnimation(name), loop, mixDuration, flip);
      }

      return 0;
   }

   /**
    * Before loading, a non-empty skin name is kept for initSkeleton; after loading, an unknown
    * skin leaves the current one in place.
    */
   public final int setSkin(String skin) {
      if(player == null) {
         if(!failed && skin.compareTo("") != 0) {
            skinName = skin;
         }
      } else {
         EventData event = player.findSkin(skin);
         if(event != null) {
            player.setSkin(event);
         }
      }

      return 0;
   }

   public final int setLoop(boolean loop) {
      this.loop = loop;
      return 0;
   }

   public final int setSpeed(float speed) {
      timeScale = speed;
      return 0;
   }

   /**
    * Gives an empty string while failed or not yet loaded.
    */
   public final String getCurrentAnimation() {
      return failed || player == null ? "" : player.getAnimationName();
   }

   public final int refresh() {
      if(player == null) {
      }

      return 0;
   }

   public final int resumeAnimation() {
      if(player == null) {
         if(!failed) {
            pendingPlay = true;
         }
      } else {
         player.freeze();
      }

      return 0;
   }

   /**
    * Releases the named attachment, which destroys its node and puts the record back in the
    * SpineAttachment pool; unknown names are ignored.
    */
   public final int removeAttachment(String name) {
      if(player != null && attachments != null) {
         SpineAttachment attachment = attachments.remove(name);
         if(attachment != null) {
            attachment.release();
         }
      }

      return 0;
   }

   /**
    * Places node on slotName under the key name, replacing any attachment already stored under
    * that name. Returns true only when the node is attached now: before loading the call is queued
    * and false returned, and after loading an unknown slot destroys the node. A null node or the
    * actor itself is refused.
    */
   public final boolean attachNode(Widget node, String name, String slotName, float x, float y, float scaleX, float scaleY, float rotation, boolean active, boolean needsReset) {
      boolean result = false;
      if(node == null || node == this) {
         result = false;
      } else if(player == null) {
         if(failed) {
            result = false;
         } else {
            // not loaded yet: replay the call once the skeleton is ready
            if(pendingCalls == null) {
               pendingCalls = new CallQueue().init();
            }
            pendingCalls.add((new PendingCall()).init(node, name, slotName, x, y, scaleX, scaleY, rotation, active, needsReset));
            result = false;
         }
      } else {
         addChild(node);
         Slot slot = player.findSlot(slotName);
         if(slot != null) {
            if(attachments == null) {
               attachments = new SortedStringQueue().reset();
            }

            // Drops an earlier attachment with the same name so its node is destroyed and its
            // record pooled before put stores the new one.
            removeAttachment(name);
            SpineAttachment attachment = SpineAttachment.obtain(name, node, slotName, slot, rotation, x, y, scaleX, scaleY);
            attachment.setActive(active);
            attachment.setNeedsReset(needsReset);
            attachments.put(name, attachment);
            result = true;
         } else {
            node.destroy();
            result = false;
         }
      }

      return result;
   }

   /**
    * Sets up the base widget at x and y with the given scale, then starts the skeleton load.
    */
   public final int initNode(Widget node, int layer, float x, float y, float scaleX, float scaleY, String key, String atlas, String animation, String skin, int zOrder) {
      super.init(node, layer, x, y, 0.0f, 0.0f, 0.0f, 0.0f, scaleX, scaleY, 0.0f, 0, 1.0f, 16777215);
      this.loadSkeleton(key, atlas, animation, skin);
      return 0;
   }

   /**
    * Like initNode but takes placement from layout; positive default scales of the base widget
    * replace the unit scale passed to init.
    */
   public final int initSkeletonNode(Widget node, int layer, Widget2 layout, String key, String atlas, String animation, String skin, int zOrder) {
      super.init(node, layer, layout, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0, 1.0f, 16777215);
      if(getDefaultScaleX() > 0.0f) {
         setScaleX(getDefaultScaleX());
      }

      if(getDefaultScaleY() > 0.0f) {
         setScaleY(getDefaultScaleY());
      }

      this.loadSkeleton(key, atlas, animation, skin);
      return 0;
   }

   /**
    * Takes a pooled or new actor and sets it up through initNode.
    */
   public static SpineActor createNode(Widget node, int layer, float scaleX, float scaleY, float rotation, float x, String key, String atlas, String animation, String skin, int zOrder) {
      SpineActor actor = StringUtils.cast(SpineActor.class, obtain());
      actor.initNode(node, layer, scaleX, scaleY, rotation, x, key, atlas, animation, skin, zOrder);
      return actor;
   }

   public static SpineActor createSkeletonNode(Widget node, int layer, Widget2 layout, String key, String atlas, String animation, String skin, int zOrder) {
      SpineActor actor = StringUtils.cast(SpineActor.class, obtain());
      actor.initSkeletonNode(node, layer, layout, key, atlas, animation, skin, zOrder);
      return actor;
   }

   /**
    * Mirrors only horizontally, with mirror X of -1; the stored flag also makes update negate
    * attachment x positions.
    */
   public final int setFlipped(boolean flipped) {
      if(flipped) {
         setMirrorX(-1.0f);
         setMirrorY(1.0f);
      } else {
         setMirrorX(1.0f);
         setMirrorY(1.0f);
      }

      this.flipped = flipped;
      return 0;
   }

   public final boolean isFailed() {
      return failed;
   }

   public static AssetRequest loadAsset(String key, String atlas, boolean reload) {
      return AssetLoader.load(key, false);
   }

   public final Slot findSlot(String name) {
      // No slot until the skeleton has loaded; callers then keep the actor's own position.
      return player != null ? player.findSlot(name) : null;
   }

   /**
    * True only when loaded, a track name is set and the player reports itself active; setAnimation
    * uses it to choose between playing now and queuing.
    */
   public final boolean hasAnimation() {
      return player != null && player.getTrackName().compareTo("") != 0 ? player.isActive() : false;
   }

   /**
    * True only when the player is loaded, active and reports its animation complete.
    */
   public final boolean isReadyToPlay() {
      boolean ready = false;
      if(player != null && player.isActive() && player.isComplete()) {
         ready = true;
      }

      return ready;
   }

   public final Animation findTrack(String name) {
      return player == null ? null : player.findAnimation(name);
   }

   /**
    * After loading, plays the animation at once when none is active, otherwise queues it behind
    * the current one with the given or computed mix. Before loading it stores name and loop as
    * playAnimation does.
    */
   public final int setAnimation(String name, boolean loop, float mixDuration, boolean flip) {
      if(player == null) {
         if(!failed) {
            animationName = name;
            this.loop = loop;
         }
      } else {
         // pendingFlip is set even when the name turns out unknown and nothing is queued.
         pendingFlip = flip;
         if(!hasAnimation()) {
            playAnimation(name, loop, mixDuration, flip);
         } else {
            Animation animation = player.findAnimation(name);
            if(animation != null) {
               float f1;
               if(mixDuration < 0.0f) {
                  f1 = computeMixDuration(animation);
               } else {
                  f1 = mixDuration;
               }

               player.enqueue(animation, loop, f1);
            }
         }
      }

      return 0;
   }

   public final int clearTrack() {
      if(player != null) {
         player.clearTracks();
      }

      return 0;
   }

   public final int setEventPrefix(String prefix) {
      soundPrefix = prefix;
      return 0;
   }

   /**
    * Does nothing until loadSkeleton has created a load request; soundPrefix is passed along with
    * the event map.
    */
   public final int applyEvent(SortedStringMapB button, boolean flag) {
      if(loadRequest != null) {
         loadRequest.apply(button, soundPrefix, flag);
      }

      return 0;
   }

   public final int fireEvent(SortedStringMapB button) {
      if(loadRequest != null) {
         loadRequest.apply(button, soundPrefix);
      }

      return 0;
   }

   /**
    * Recycles each non-null recorded sound and empties the queue; runs when an animation starts
    * and on reset.
    */
   public final int clearSounds() {
      if(sounds != null) {
         int count = sounds.count();
         if(count > 0) {
            for(int i = 0; i < count; i++) {
               SoundInstance sound = sounds.get(i);
               if(sound != null) {
                  SoundManager.isValid(sound);
                  sound.recycle();
               }
            }

            sounds.clear();
         }
      }

      return 0;
   }

   /**
    * Calls unlock on every attachment, which stops animating only on auto-removed effect nodes.
    */
   public final int finishAttachments() {
      if(attachments != null) {
         StepIterator iterator = attachments.values().iterator();

         while(iterator.hasNext()) {
            SpineAttachment attachment = iterator.next();
            attachment.unlock();
         }
      }

      return 0;
   }

   public void unpause() {
      if(player == null) {
         if(!failed) {
            pendingPlay = false;
         }
      } else {
         player.unfreeze();
      }

   }

   public boolean isAnimating() {
      return player == null ? false : player.isAnimating();
   }

   public Animation getCurrentTrack() {
      return player == null ? null : player.getCurrent();
   }

   /**
    * The queue is created on the first sound.
    */
   public int addSound(SoundInstance sound) {
      if(sounds == null) {
         sounds = new SoundQueue().init();
      }

      sounds.add(sound);
      return 0;
   }

   /**
    * Shows or hides the named attachment, as fx events ask; ignored before loading or when the
    * name is unknown.
    */
   public int setAttachmentActive(String name, boolean active) {
      if(player != null && attachments != null) {
         SpineAttachment attachment = attachments.get(name);
         if(attachment != null) {
            attachment.setActive(active);
         }
      }

      return 0;
   }

   /**
    * Releases every attachment and disposes the old player first, so a reload starts without the
    * previous skeleton's nodes. An empty key only marks the actor failed. Otherwise animation and
    * skin are stored for initSkeleton, loop is forced to true and the asset is requested; if it is
    * already loaded the skeleton is built at once, else update or isDone builds it later.
    */
   public int loadSkeleton(String key, String atlas, String animation, String skin) {
      if(attachments != null) {
         StepIterator iterator = attachments.values().iterator();

         while(iterator.hasNext()) {
            SpineAttachment attachment = iterator.next();
            attachment.release();
         }

         attachments.clear();
      }

      if(player != null) {
         player.dispose();
         player = null;
      }

      if(key.compareTo("") == 0) {
         failed = true;
      } else {
         animationName = animation;
         skinName = skin;
         loop = true;
         loadRequest = AssetLoader.load(key, true);
         failed = false;
         if(loadRequest.isFailed()) {
            failed = true;
         } else if(loadRequest.isLoaded()) {
            initSkeleton();
         }
      }

      return 0;
   }

   /**
    * Runs only when the request is loaded and not failed. player must be set before playAnimation,
    * setSkin and the replayed attachNode calls, because each of them acts only when player is
    * non-null; with player still null they would store the values or queue the calls again.
    */
   public int initSkeleton() {
      if(loadRequest != null && loadRequest.isLoaded() && !loadRequest.isFailed()) {
         player = new AnimationState().init(loadRequest.getSkeletonData());
         player.setListener(this);
         // A negative mix makes playTrack compute it; with no current animation yet,
         // computeMixDuration returns 0.
         playAnimation(animationName, loop, -1.0f, false);
         this.setSkin(skinName);
         refresh();
         if(pendingPlay) {
            resumeAnimation();
         }

         failed = false;
         // Each queued call is replayed once, then the queue is cleared so a later initSkeleton
         // does not repeat them.
         if(pendingCalls != null) {
            int count = pendingCalls.count();

            for(int i = 0; i < count; i++) {
               PendingCall call = pendingCalls.get(i);
               if(call != null) {
                  attachNode(call.node, call.name, call.slotName, call.x, call.y, call.scaleX, call.scaleY, call.rotation, call.active, call.needsReset);
               }
            }

            pendingCalls.clear();
         }
      }

      return 0;
   }

   /**
    * Returns the actor to its start values for reuse: attachments released, sounds recycled,
    * player disposed, and flags, names and speed restored.
    */
   @Override
   public int reset() {
      if(attachments != null) {
         StepIterator iterator = attachments.values().iterator();

         while(iterator.hasNext()) {
            SpineAttachment attachment = iterator.next();
            attachment.release();
         }

         attachments.clear();
      }

      clearSounds();
      if(player != null) {
         player.dispose();
      }

      player = null;
      failed = false;
      flipped = false;
      animationEnded = false;
      soundPrefix = "";
      timeScale = 1.0f;
      animationName = "";
      loop = false;
      skinName = "";
      pendingPlay = false;
      if(pendingCalls != null) {
         pendingCalls.clear();
      }

      return 0;
   }

   /**
    * Positive base scales from the layout replace the scale the base widget set.
    */
   @Override
   public int applyLayout(Widget2 layout, float scale) {
      super.applyLayout(layout, scale);
      if(getLayout().getBaseScaleX() > 0.0f) {
         setScaleX(getLayout().getBaseScaleX());
      }

      if(getLayout().getBaseScaleY() > 0.0f) {
         setScaleY(getLayout().getBaseScaleY());
      }

      return 0;
   }

   /**
    * Before loading, polls the request each frame and builds the skeleton once it is loaded. After
    * loading, advances the player by scaled time, so speed 0.5 with 16 ms elapsed advances 8 ms,
    * then moves each attachment onto its slot, mirroring x when flipped.
    */
   @Override
   public int update(float elapsed) {
      if(player == null) {
         if(!failed) {
            if(loadRequest.isFailed()) {
               failed = true;
            } else if(loadRequest.isLoaded()) {
               initSkeleton();
            }
         }
      } else {
         player.update(timeScale * elapsed);
         if(attachments != null) {
            StepIterator iterator = attachments.values().iterator();

            while(iterator.hasNext()) {
               SpineAttachment attachment = iterator.next();
               if(attachment.updateTransform(flipped, false)) {
                  pendingRemovals.add(attachment.getName());
               }
            }

            // removed after the pass so the iteration is not disturbed
            while(!pendingRemovals.isEmpty()) {
               removeAttachment(pendingRemovals.pop());
            }
         }
      }

      return 0;
   }

   /**
    * Passes the current tint and alpha to the player before rendering, and writes them back
    * afterwards so widgets drawn later see the values this actor was given.
    */
   @Override
   public int draw() {
      if(player != null) {
         float[] matrix = GlMatrix.getColor();
         float alpha = GlMatrix.getAlpha();
         player.setAlpha(alpha);
         player.setColor((int)matrix[0], (int)matrix[1], (int)matrix[2]);
         player.render();
         GlMatrix.setColor(matrix[0], matrix[1], matrix[2]);
         GlMatrix.setAlpha(alpha);
      }

      return 0;
   }

   /**
    * Before loading, uses the base widget's box test. After loading, maps the point into skeleton
    * space by subtracting the screen position and dividing by screen scale: x 150 with screen x
    * 100 and scale 2 gives 25. The skeleton test gets no width or height.
    */
   @Override
   public boolean hitTest(float x, float y, float width, float height) {
      boolean result;
      if(player == null) {
         result = super.hitTest(x, y, width, height);
      } else {
         float localX = (x - getScreenX()) / getScreenScaleX();
         float localY = (y - getScreenY()) / getScreenScaleY();
         result = player.hitTest(localX, localY, 0);
      }

      return result;
   }

   /**
    * Not done while loading; a loaded request builds the skeleton here, then the player's
    * readiness decides. Failed actors and actors with no request count as done.
    */
   @Override
   public boolean isDone() {
      if(!failed && loadRequest != null) {
         if(loadRequest.isLoading()) {
            return false;
         }

         if(player == null && loadRequest.isLoaded()) {
            initSkeleton();
         }

         return player != null ? player.isReady() : true;
      }

      return true;
   }

   /**
    * Recycles the sounds of the previous animation and latches pendingFlip into savedFlip for this
    * animation's sound events.
    */
   @Override
   public void onStart(String eventType) {
      clearSounds();
      savedFlip = pendingFlip;
      pendingFlip = false;
   }

   @Override
   public void onEnd(AnimationState state, String eventType) {
      animationEnded = true;
   }

   /**
    * Picks an action by the start of eventType, checked in this order: sound, charSound, action,
    * fx, auto_fx. Only the start is compared, so an event named sound_hit still counts as a sound
    * event.
    */
   @Override
   public void handleEvent(AnimationState state, String eventType, int intValue, float floatValue, String stringValue) {
      if(StringUtils.substringRange(eventType, 0, 5).compareTo("sound") == 0) {
         SoundInstance sound = SoundManager.playNamed(stringValue, intValue, 1.0f, 1, savedFlip, false);
         if(sound != null) {
            addSound(sound);
         }
      } else if(StringUtils.substringRange(eventType, 0, 9).compareTo("charSound") == 0) {
         // The prefix is joined to the value, so prefix hero_ with value jump plays hero_jump.
         SoundInstance sound = SoundManager.playNamed(soundPrefix + stringValue, intValue, 1.0f, 1, savedFlip, false);
         if(sound != null) {
            addSound(sound);
         }
      } else if(StringUtils.substringRange(eventType, 0, 6).compareTo("action") == 0) {
         EffectPlayer.trigger(401, stringValue);
      } else if(StringUtils.substringRange(eventType, 0, 2).compareTo("fx") == 0) {
         // A non-zero intValue shows the attachment named by stringValue, zero hides it.
         setAttachmentActive(stringValue, intValue != 0);
      } else if(StringUtils.substringRange(eventType, 0, 7).compareTo("auto_fx") == 0) {
         // value: asset, slot, then flags or key=value options
         String[] parts = StringUtils.split(stringValue, ",");
         // Fewer than two parts ignores the event. The value spark, hand, behind, x=4, r=90 gives
         // asset spark, slot hand, behind true, x 4 and rotation 90.
         if(StringUtils.arrayLength(parts) >= 2) {
            String asset = parts[0].trim();
            String slotName = parts[1].trim();
            float x = 0.0f;
            float y = 0.0f;
            float scaleX = 1.0f;
            float scaleY = 1.0f;
            float rotation = 0.0f;
            boolean detached = false;
            boolean behind = false;

            for(int i = 2; i < StringUtils.arrayLength(parts); i++) {
               String token = parts[i].trim();
               if(token.compareTo("detached") == 0) {
                  detached = true;
               } else if(token.compareTo("behind") == 0) {
                  behind = true;
               } else {
                  // Keys and values are trimmed after the split; unknown keys are ignored, and
                  // Float.parseFloat throws NumberFormatException on a value that is not a number.
                  String[] pair = StringUtils.split(parts[i], "=");
                  if(StringUtils.arrayLength(pair) >= 2) {
                     String key = pair[0].trim();
                     if(key.compareTo("x") == 0) {
                        x = Float.parseFloat(pair[1].trim());
                     } else if(key.compareTo("y") == 0) {
                        y = Float.parseFloat(pair[1].trim());
                     } else if(key.compareTo("scale_x") == 0) {
                        scaleX = Float.parseFloat(pair[1].trim());
                     } else if(key.compareTo("scale_y") == 0) {
                        scaleY = Float.parseFloat(pair[1].trim());
                     } else if(key.compareTo("r") == 0) {
                        rotation = Float.parseFloat(pair[1].trim());
                     }
                  }
               }
            }

            // The detached flag is handed to the emitter's setFlipped, and behind puts it at z
            // order -1.
            LevelScene emitter = LevelScene.create(this, LevelScene.getBasePath() + asset);
            emitter.setFlipped(detached);
            if(behind) {
               emitter.setZOrder(-1);
            }

            // Attached active and with needsReset, so update removes it once its effect stops
            // running; fxCount keeps overlapping effects from replacing each other.
            this.attachNode(emitter, "temp_fx_" + String.valueOf(fxCount), slotName, x, y, scaleX, scaleY, rotation, true, true);
            fxCount += 1;
         }
      } else {
         // Events matching none of the prefixes are only logged.
         StringUtils.logMessage(new StringBuilder().append("!!error!!: unknown spine event (").append(eventType).append(")").toString());
      }

   }
}
