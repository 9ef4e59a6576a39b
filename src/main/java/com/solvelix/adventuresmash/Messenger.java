/*
 * Plays short-lived board effects (flying icons, floating numbers and banner texts) and applies
 * each effect's game result when its animation lands. A caller takes an instance from pool 203
 * through createAtPosition or createAtCell. The setup method stores the inputs, places the widget
 * and calls playEffect. playEffect queues the widget on the board, builds art or text for
 * m_effectType, often books a pending value on the engine counters, and sets the first m_state.
 * Each later update call advances a state machine for that type until the fade-out of state 5 ends
 * in recycle. The two static drain fields are shared by all instances.
 */
package com.solvelix.adventuresmash;

/**
 * A Widget that lives for one effect: it is set up, played, updated until it finishes, and then
 * recycled back to its pool. Most fields are per-effect inputs from the setup methods, and several
 * of them mean different things for different effect types.
 */
class Messenger extends Widget {
   /**
    * Board that owns the effect; every engine, layout and particle call goes through it. register,
    * attach and detach do nothing while it is null, which reset makes it.
    */
   BattleScreen m_board = null;
   /**
    * Selects both the setup branch in playEffect and the state machine in update. A value with no
    * branch in playEffect, such as 0 or 12, makes playEffect recycle the widget at once.
    */
   int m_effectType = 0;
   /**
    * Supplies image, flyImage, secondImage, trail, cutscene and slot. It must be non-null for
    * types 1, 34, 6, 27, 11, 17 and 20. For type 2, a null moveDef selects the timed path instead
    * of flying art.
    */
   AttackConfig m_moveDef = null;
   /**
    * Token type whose imageName is drawn by types 23, 25, 28 to 30 and 33. Types 23, 28 to 30 and
    * 33 also write it into the landing tile with setType.
    */
   TokenData m_sourceItem = null;
   /**
    * Index into getCounters() for the acting side. It picks the ability array in playEffect, the
    * panel 475 + side in setUpAtCell, and the start anchors of types 13 and 24.
    */
   int m_side = 0;
   /**
    * Counter index whose stat or health the effect changes and whose marker, anchor or slot it
    * flies to. Type 24 treats -1 as no owner and then aims at a cell or the board centre.
    */
   int m_ownerIndex = 0;
   /**
    * Main payload, read per type. It is a stat amount for types 1, 34, 6, 27 and 20, and the
    * damage shown by type 19. It is a score for 7 and 32, and the count behind the type 31 title.
    * For 9, 18, 23, 28 to 30 and 33 it is a column, and for type 26 the value 1 turns the focus
    * flag on.
    */
   int m_amount = 0;
   /**
    * Second payload, paired with m_amount. It is the health change for types 2 and 15 and a card
    * or stat slot index for 11 and 20. It is the row where m_amount is a column, and the sequence
    * position for sequenced type 13 abilities. For type 3 the value 1 adds X2 to the banner.
    */
   int m_multiplier = 0;
   /**
    * Blocker id looked up with BoardRules.getBlockerById by types 13, 21 and 22, and the score
    * group changed by type 22. For type 9 it sets the score itemId * 2000 - 1000.
    */
   int m_itemId = 0;
   /**
    * Target column; setUpAtPosition sets it to 0. Types 1 and 34 treat -1 here or in m_row as no
    * cell and jump to the owner's marker before flying.
    */
   int m_column = 0;
   /**
    * Target row, paired with m_column; type 33 copies both from m_amount and m_multiplier.
    */
   int m_row = 0;
   /**
    * Only whether it is empty matters here. A non-empty label makes types 1, 2, 6, 13, 15, 24, 26
    * and 27 wait in state 7 for the ability's actionTime. For types 1, 2 and 15 it also decides
    * whether the widget is attached. Type 27 passes it on to the type 2 effect it spawns.
    */
   String m_label = "";
   /**
    * Ability data giving actionTime, sounds, particle names and flags. When a caller passes null,
    * playEffect fills it from the side's ability at slotIndex or from the booster slot at
    * pieceIndex.
    */
   Gear m_ability = null;
   /**
    * Clock.millis() value taken when playEffect starts.
    */
   int m_createdTime = 0;
   /**
    * Ability slot index given to playEffect, -1 when absent. Type 24 fires the ability through it
    * once its flight has landed.
    */
   int m_slotIndex = 0;
   /**
    * Booster piece index given to playEffect, -1 when absent. Type 24 uses it with tryUsePower
    * when m_slotIndex is negative.
    */
   int m_pieceIndex = 0;
   /**
    * True between register, which queues the widget with board.queueMove, and isOwnerReady, which
    * passes it to board.addBanner. The flag limits each of those calls to one per registration.
    */
   boolean m_registered = false;
   /**
    * Countdown in seconds shared by all states. update subtracts deltaTime and tests for <= 0, so
    * a timer set to 0 expires on the next call.
    */
   float m_timer = 0.0F;
   /**
    * Step in the per-type state machine. 7 waits for the hint count or the timer, and 1 is a
    * stagger delay. 2 launches or waits for a fade-in, 3 waits for a flight to land, and 4 is a
    * pause. 5 waits for the fade-out and then recycles.
    */
   int m_state = 0;
   /**
    * True while the board holds the widget in its particle list through addParticle. attach and
    * detach check it, so repeated calls add or remove only once.
    */
   boolean m_attached = false;
   /**
    * Engine hint count captured when a timed wait starts. State 7 ends early as soon as
    * getHintCount() rises above it.
    */
   int m_startTick = 0;
   /**
    * While true, update still runs the Widget base update but skips every state step, so timers
    * and landings stop.
    */
   boolean m_paused = false;
   // Drain effects started in the same engine round are staggered by a growing delay.
   static int s_lastDrainRound;
   /**
    * Delay handed to the next drain of the current round. Each drain takes the current value, then
    * adds a randomRange(0.075F, 0.15F) step for the one after it.
    */
   static float s_drainDelay;

   Messenger() {
      // An effect plays over the board and takes no finger: a touch goes to the token under it.
      this.setInteractive(false);
   }

   /**
    * Takes an instance from pool 203 when the pool is not empty. Otherwise it builds a new one and
    * gives it frame index 203 through setFrame. It returns Object, so both create methods cast the
    * result back with StringUtils.cast.
    */
   public static Object obtain() {
      ObjectPool pool = PooledObject.poolAt(203);
      return pool.size() > 0 ? pool.take() : new Messenger().setFrame(203);
   }

   /**
    * Builds an effect at screen point (x, y) instead of at a cell. No slot or piece index is
    * passed, so a null ability stays null. The type 2 hit uses this to drop its type 19 damage
    * number where it landed.
    */
   public static Messenger createAtPosition(BattleScreen board, float x, float y, int effectType, AttackConfig moveDef, int side, int ownerIndex, int amount, int multiplier, int itemId, String label, Gear ability, TokenData sourceItem) {
      Messenger messenger = StringUtils.cast(Messenger.class, obtain());
      messenger.setUpAtPosition(board, x, y, effectType, moveDef, side, ownerIndex, amount, multiplier, itemId, label, ability, sourceItem);
      return messenger;
   }

   /**
    * Builds an effect whose start point setUpAtCell derives from the effect type and the cell,
    * slot or piece indices. Type 27 uses it to spawn its follow-up type 2 effect with all four
    * indices at -1.
    */
   public static Messenger createAtCell(BattleScreen board, int column, int row, int slotIndex, int pieceIndex, int effectType, AttackConfig moveDef, int side, int ownerIndex, int amount, int multiplier, int itemId, String label, Gear ability, TokenData sourceItem) {
      Messenger messenger = StringUtils.cast(Messenger.class, obtain());
      messenger.setUpAtCell(board, column, row, slotIndex, pieceIndex, effectType, moveDef, side, ownerIndex, amount, multiplier, itemId, label, ability, sourceItem);
      return messenger;
   }

   /**
    * Resets the Widget base at (x, y), copies the inputs, puts the widget on layer 3 with a
    * centred anchor, and plays it. The caller's point is used as given, unlike setUpAtCell, which
    * computes the point.
    */
   public final int setUpAtPosition(BattleScreen board, float x, float y, int effectType, AttackConfig moveDef, int side, int ownerIndex, int amount, int multiplier, int itemId, String label, Gear ability, TokenData sourceItem) {
      super.init(board.getWidgets(), 0, x, y, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 0.0F, 0, 1.0F, 16777215);
      this.m_board = board;
      this.m_effectType = effectType;
      this.m_moveDef = moveDef;
      this.m_sourceItem = sourceItem;
      this.m_side = side;
      this.m_ownerIndex = ownerIndex;
      this.m_amount = amount;
      this.m_multiplier = multiplier;
      this.m_itemId = itemId;
      // Column and row become 0, not -1, so for types 1 and 34 the jump to the owner's marker in
      // update never happens with a position-based effect.
      this.m_column = 0;
      this.m_row = 0;
      this.m_label = label;
      this.m_ability = ability;
      // Layer 3 is the starting layer; playEffect raises it for type 10 and for type 7 scores from
      // 1500.
      this.setLayer(3);
      this.setAnchor(0.5F, 0.5F);
      // With no slot or piece index, playEffect cannot fill in a missing m_ability.
      this.playEffect(-1, -1);
      return 0;
   }

   /**
    * Shares its setup with setUpAtPosition, but the start point comes from the first matching rule
    * below. The order is: types 9 and 18 at a HUD label, then slot effects at the side's panel,
    * then piece effects at panel 475. Next come effects with column and row both -1, placed at a
    * slot icon, a marker or the board centre, and last the cell itself.
    */
   public final int setUpAtCell(
      BattleScreen board,
      int column,
      int row,
      int slotIndex,
      int pieceIndex,
      int effectType,
      AttackConfig moveDef,
      int side,
      int ownerIndex,
      int amount,
      int multiplier,
      int itemId,
      String label,
      Gear ability,
      TokenData sourceItem
   ) {
      // Starts at (0, 0). Each branch below replaces that point, except types 6 and 27 when the
      // slot view has no child 1013.
      super.init(board.getWidgets(), 0, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 0.0F, 0, 1.0F, 16777215);
      this.m_board = board;
      this.m_effectType = effectType;
      this.m_moveDef = moveDef;
      this.m_sourceItem = sourceItem;
      this.m_side = side;
      this.m_ownerIndex = ownerIndex;
      this.m_amount = amount;
      this.m_multiplier = multiplier;
      this.m_itemId = itemId;
      this.m_column = column;
      this.m_row = row;
      this.m_label = label;
      this.m_ability = ability;
      this.setLayer(3);
      this.setAnchor(0.5F, 0.5F);
      // With an active index the start is the centre of the text of HUD child 433. Otherwise it is
      // hpLabel's corner, shifted by half the width of child 503 in x and half of hpLabel's height
      // in y.
      if (effectType == 9 || effectType == 18) {
         board.getWidgets().findWidget(502, false);
         if (board.activeIndex != -1) {
            Widget modeLabel = board.findHud(433, true);
            float x = modeLabel.getScreenX() + modeLabel.getTextWidth() / 2.0F;
            float y = modeLabel.getScreenY();
            this.setPosition(x, y + modeLabel.getTextHeight() / 2.0F);
         } else {
            Widget hpLabel = board.findSlot(475, false).getChild(484, false);
            Widget2 icon = board.getRootWidget().findChild(503, false);
            float x = hpLabel.getScreenX();
            float y = hpLabel.getScreenY();
            this.setPosition(x + icon.getWidth() / 2.0F, y + hpLabel.getHeight() / 2.0F);
         }
      } else if (slotIndex != -1 && effectType != 3 || effectType == 13) {
         Widget2 lifeWidget = board.getRootWidget().findChild(502, false);
         Widget slotPanel = board.findSlot(side + 475, false);
         // Side 0 starts at the panel's right edge and any other side at its left edge. y is the
         // panel's middle minus half the height of child 502: panel y 100, height 200 and child
         // height 40 give 100 + 100 - 20 = 180.
         if (side == 0) {
            float x = slotPanel.getX() + slotPanel.getWidth();
            float y = slotPanel.getY();
            this.setPosition(x, y + slotPanel.getHeight() / 2.0F - lifeWidget.getHeight() / 2.0F);
         } else {
            float x = slotPanel.getX();
            float y = slotPanel.getY();
            this.setPosition(x, y + slotPanel.getHeight() / 2.0F - lifeWidget.getHeight() / 2.0F);
         }
      } else if (pieceIndex != -1) {
         Widget2 lifeWidget = board.getRootWidget().findChild(502, false);
         Widget slotPanel = board.findSlot(475, false);
         float x = slotPanel.getX() + slotPanel.getWidth();
         float y = slotPanel.getY();
         this.setPosition(x, y + slotPanel.getHeight() / 2.0F - lifeWidget.getHeight() / 2.0F);
      } else if (column == -1 && row == -1) {
         if (effectType != 6 && effectType != 27) {
            if (effectType != 1 && effectType != 15) {
               this.setPosition(
                  board.getBoard2().getScreenX() + board.getBoard2().getWidth() / 2.0F,
                  board.getBoard2().getScreenY() + board.getBoard2().getHeight() / 2.0F
               );
            } else {
               Vec2 markerPosition = board.getMarkerPosition(ownerIndex);
               this.setPosition(markerPosition.x, markerPosition.y);
            }
         } else {
            Widget slotIcon = board.findSlotView(ownerIndex, moveDef).getChild(1013, true);
            // Without child 1013 the effect keeps its (0, 0) start.
            if (slotIcon != null) {
               float x = slotIcon.getScreenX() + slotIcon.getWidth() / 2.0F;
               float y = slotIcon.getScreenY();
               this.setPosition(x, y + slotIcon.getHeight() / 2.0F);
            }
         }
      } else if (effectType == 3) {
         // A type 3 banner over a cell is offset by half of getScale() in y from the cell point.
         this.setPosition(board.getColumnX(column, true), board.getRowY(row, true) + board.getScale() * 0.5F);
      } else {
         this.setPosition(board.getColumnX(column, true), board.getRowY(row, true));
      }

      // playEffect runs last because its branches measure flight distance from the position set
      // above.
      this.playEffect(slotIndex, pieceIndex);
      return 0;
   }

   /**
    * Returns this, so obtain can chain the call onto new Messenger().
    */
   public final Messenger setFrame(int frame) {
      super.setFrameIndex(frame);
      return this;
   }

   /**
    * Passes the widget to board.addBanner once for each register call, then clears the flag. reset
    * calls this while m_board is still set; without that order, nothing would be passed on.
    */
   public final int isOwnerReady() {
      if (this.m_registered && this.m_board != null) {
         this.m_board.addBanner(this);
         this.m_registered = false;
      }

      return 0;
   }

   /**
    * Starts the effect: it records the indices, queues the widget, fills in m_ability, and runs
    * the branch for m_effectType. That branch builds children, starts motion, may book a pending
    * engine value, and sets the first state. A branch with nothing to show calls recycle without
    * setting a state.
    */
   public final int playEffect(int slotIndex, int pieceIndex) {
      this.m_createdTime = Clock.millis();
      this.m_slotIndex = slotIndex;
      this.m_pieceIndex = pieceIndex;
      // Registration comes before any branch can recycle, so even an effect dropped at once has
      // been queued on the board.
      this.register();
      // An ability from the caller wins. Otherwise slotIndex is tried before pieceIndex, and with
      // both at -1 the ability stays null and the timed branches fall back to a 1 second wait.
      if (this.m_ability == null) {
         if (slotIndex != -1) {
            this.m_ability = this.m_board.getEngine().getCounters()[this.m_side].getAbilities()[slotIndex];
         } else if (pieceIndex != -1) {
            this.m_ability = GameState.getBoosterSlot(pieceIndex).getInfo();
         }
      }

      // Type 34 drops out when the owner's slot for moveDef is disabled. Otherwise it waits in
      // state 7 for 0.75 seconds plus randomFloat(0.25F) and books amount as a pending stat, which
      // the landing in update turns into the real stat.
      if (this.m_effectType == 34) {
         if (!this.m_board.isSlotEnabled(this.m_ownerIndex, this.m_moveDef.slot)) {
            this.recycle();
         } else {
            Widget2 size = this.m_board.getRootWidget().findChild(500, false);
            this.setSize(size.getWidth(), size.getHeight());
            this.m_timer = 0.75F + RandomUtil.randomFloat(0.25F);
            this.m_state = 7;
            this.m_board.getEngine().getCounters()[this.m_ownerIndex].addPendingStat(this.m_moveDef.slot, this.m_amount);
            this.attach();
         }
      } else if (this.m_effectType == 1) {
         if (!this.m_board.isSlotEnabled(this.m_ownerIndex, this.m_moveDef.slot)) {
            this.recycle();
         } else {
            Widget2 size = this.m_board.getRootWidget().findChild(500, false);
            this.setSize(size.getWidth(), size.getHeight());
            if (this.m_label.length() != 0) {
               this.m_startTick = this.m_board.getEngine().getHintCount();
               if (this.m_ability != null) {
                  this.m_timer = this.m_ability.actionTime;
               } else {
                  this.m_timer = 1.0F;
               }

               this.m_state = 7;
            } else {
               this.m_board.playActorAnimation(this.m_ownerIndex, "match", 0, -1.0F, false);
               this.m_state = 2;
            }

            // The pending amount is booked in both label cases. For a positive amount that lands,
            // update subtracts it again and applies the same amount with adjustStat.
            this.m_board.getEngine().getCounters()[this.m_ownerIndex].addPendingStat(this.m_moveDef.slot, this.m_amount);
            if (this.m_label.length() != 0) {
               this.attach();
            }
         }
      } else if (this.m_effectType == 2) {
         if (this.m_moveDef != null) {
            Widget2 size = this.m_board.getRootWidget().findChild(500, false);
            this.setSize(size.getWidth(), size.getHeight());
            Widget art = Widget.createArt(
               this, 0, 0.0F, 0.0F, this.getWidth(), this.getHeight(), "art/" + this.m_moveDef.image, 16777215, 0.0F, 0.0F, 1.0F, 1.0F, false
            );
            Vec2 target = this.m_board.getAnchorPosition(this.m_ownerIndex, 0, -1);
            if (this.m_ownerIndex == 0) {
               // For owner 0 the flying art is mirrored with setFlipped.
               art.setFlipped(true);
            }

            float dx = target.x - this.getX();
            float dy = target.y - this.getY();
            // Flight time grows with distance measured in widget widths. For dx 300, dy 400 and
            // width 100 the distance is 500, giving 500 / 100 * 0.075 + 0.15 = 0.525 seconds
            // before the random term. When dx or dy is exactly 0, the distance term counts as 0
            // and only the base and random parts remain.
            float time = (dx != 0.0F && dy != 0.0F ? (float)Math.sqrt(dx * dx + dy * dy) : 0.0F) / this.getWidth() * 0.075F + 0.15F
               + RandomUtil.randomFloat(0.25F);
            // The curve is randomFloat(0.4F) shifted by -0.2, so successive hits bend differently.
            WobbleEffect.create(this, target.x, target.y, RandomUtil.randomFloat(0.4F) - 0.2F, time, 2);
            this.m_state = 3;
         } else {
            if (this.m_label.length() != 0 && (this.m_ability == null || this.m_ability.exitFlyEffect.length() == 0)) {
               this.m_startTick = this.m_board.getEngine().getHintCount();
               if (this.m_ability != null) {
                  this.m_timer = this.m_ability.actionTime;
               } else {
                  this.m_timer = 1.0F;
               }
            } else {
               this.m_timer = 0.0F;
            }

            this.m_state = 7;
         }

         // When the acting side differs from the owner, the acting side plays its attack
         // animation; a hit on the owner's own side plays none.
         if (this.m_side != this.m_ownerIndex) {
            this.m_board.playActorAnimation(this.m_side, "attack", 0, -1.0F, false);
         }

         if (this.m_label.length() != 0) {
            this.attach();
         }

         // The loss is booked as pending now. At the landing, update adds multiplier back to
         // pending and takes it from real health with adjustHealth, so the pending change cancels
         // and the loss becomes real.
         this.m_board.getEngine().getCounters()[this.m_ownerIndex].addPendingHealth(-this.m_multiplier);
      } else if (this.m_effectType == 19) {
         // Type 19 is the floating damage number that a type 2 hit spawns. An amount of 0 or less
         // shows nothing and recycles.
         if (this.m_amount <= 0) {
            this.recycle();
         } else {
            Widget2 size = this.m_board.getRootWidget().findChild(502, false);
            this.setSize(size.getWidth(), size.getHeight());
            float fontSize;
            // Font size grows from 22 toward 60 in proportion to amount / 20: amount 10 gives 22 +
            // 0.5 * 38 = 41. Any amount above 20 is capped at 60.
            if (this.m_amount > 20.0F) {
               fontSize = 60.0F;
            } else {
               fontSize = 22.0F + this.m_amount / 20.0F * 38.0F;
            }

            // Amounts up to 3 shift y by -2 scale units, tween a further -2 over 1 second, and
            // start fading after 0.5 seconds. Larger amounts shift by -1 unit, tween -3 over 1.5
            // seconds, and fade after 1 second.
            if (this.m_amount <= 3) {
               this.setY(this.getY() - this.m_board.getScale() * 2.0F);
               Widget.create(
                  this, 0, 0.0F, 0.0F, this.getWidth(), this.getHeight(), "-" + String.valueOf(this.m_amount), "hdr", fontSize, 16117583, 9, 0, false
               );
               Tweener.tween(this, this.getX(), this.getY() - this.m_board.getScale() * 2.0F, 1.0F, 2);
               this.m_timer = 0.5F;
            } else {
               this.setY(this.getY() - this.m_board.getScale());
               Widget.create(
                  this, 0, 0.0F, 0.0F, this.getWidth(), this.getHeight(), "-" + String.valueOf(this.m_amount), "hdr", fontSize, 16117583, 9, 0, false
               );
               Tweener.tween(this, this.getX(), this.getY() - this.m_board.getScale() * 3.0F, 1.5F, 2);
               this.m_timer = 1.0F;
            }

            this.m_state = 3;
         }
      } else if (this.m_effectType != 6 && this.m_effectType != 27) {
         // Type 3 fades in over 0.2 seconds, scales to 1.25 over 1.3 seconds, and starts a 0.33
         // second fade-out after 1.3 seconds. It enters state 5 directly, so update recycles it
         // once all of that has stopped.
         if (this.m_effectType == 3) {
            Widget2 size = this.m_board.getRootWidget().findChild(502, false);
            this.setSize(size.getWidth(), size.getHeight());
            if (this.m_multiplier == 1) {
               Widget.create(this, 0, 0.0F, 0.0F, this.getWidth(), this.getHeight(), "FREE TURN!  X2", "hdr", 48.0F, 16117583, 9, 0, false);
            } else {
               Widget.create(this, 0, 0.0F, 0.0F, this.getWidth(), this.getHeight(), "FREE TURN!", "hdr", 48.0F, 16117583, 9, 0, false);
            }

            AnimUtil.fade(this, 1.0F, 0.2F, 65536);
            AnimUtil.fade(this, 0.0F, 0.33F, 131072).setDelay(1.3F);
            this.setPivot(0.5F, 0.5F);
            MoveAction.createFor(this, 1.25F, 1.25F, 1.3F, 16);
            SoundSettings.playSound("extra_turn", 2, 0, false);
            this.m_state = 5;
         } else if (this.m_effectType == 4) {
            Widget2 size = this.m_board.getRootWidget().findChild(502, false);
            this.setSize(size.getWidth(), size.getHeight());
            Widget.create(this, 0, 0.0F, 0.0F, this.getWidth(), this.getHeight(), "NO POSSIBLE MOVES", "hdr", 40.0F, 16777215, 9, 0, false);
            AnimUtil.fade(this, 1.0F, 0.1F, 65536);
            TimedSprite.spawn(this, 1, 1.3F, 0.3F, 16777215, 131072);
            this.m_state = 2;
            this.attach();
         } else if (this.m_effectType == 16) {
            Widget2 size = this.m_board.getRootWidget().findChild(502, false);
            this.setSize(size.getWidth(), size.getHeight());
            Widget.create(this, 0, 0.0F, 0.0F, this.getWidth(), this.getHeight(), "OUT OF POSSIBLE MOVES", "hdr", 40.0F, 16777215, 9, 0, false);
            AnimUtil.fade(this, 1.0F, 0.1F, 65536);
            TimedSprite.spawn(this, 1, 1.3F, 0.3F, 16777215, 131072);
            this.m_state = 2;
            this.attach();
         } else if (this.m_effectType == 5) {
            if (this.m_ability != null && this.m_ability.flying) {
               Widget2 size = this.m_board.getRootWidget().findChild(502, false);
               Widget text = Widget.create(
                  this, 0, 0.0F, 0.0F, this.getWidth(), this.getHeight(), this.m_ability.displayName, "hdr", 40.0F, 16777215, 9, 5, false
               );
               this.setSize(text.getContentWidth(), text.getContentHeight());
               Widget backdrop = Widget.create(this, 0, 0.0F, size.getHeight() / 40.0F * -3.0F, this.getWidth(), this.getHeight(), 0);
               backdrop.setScale(0.5F);
               backdrop.setLayer(-1);
               this.setPosition(
                  this.m_board.getBoard2().getScreenX() + this.m_board.getBoard2().getWidth() / 2.0F,
                  this.m_board.getBoard2().getScreenY() + this.m_board.getBoard2().getHeight() / 2.0F
               );
               AnimUtil.fade(this, 1.0F, 0.1F, 65536);
               TimedSprite.spawn(this, 1, 1.3F, 0.3F, 16777215, 131072);
               this.m_state = 2;
            } else {
               this.recycle();
            }
         } else if (this.m_effectType == 31) {
            if (this.m_ability != null && this.m_ability.returnAnimation.length() != 0) {
               this.m_board.getWidgets().findWidget(502, false);
               String title = this.m_amount == 1
                  ? "DOUBLE"
                  : (this.m_amount == 2 ? "TRIPLE" : (this.m_amount == 3 ? "QUADRUPLE" : "MULTI"));
               Widget text = Widget.create(
                  this,
                  0,
                  0.0F,
                  0.0F,
                  this.getWidth(),
                  this.getHeight(),
                  title + " " + MiscUtils.toUpper(this.m_ability.returnAnimation) + "!",
                  "hdr",
                  40.0F,
                  16777215,
                  9,
                  5,
                  false
               );
               this.setSize(text.getContentWidth(), text.getContentHeight());
               this.setPosition(
                  this.m_board.getBoard2().getScreenX() + this.m_board.getBoard2().getWidth() / 2.0F,
                  this.m_board.getBoard2().getScreenY() + this.m_board.getBoard2().getHeight() / 2.0F
               );
               AnimUtil.fade(this, 1.0F, 0.1F, 65536);
               TimedSprite.spawn(this, 1, 1.3F, 0.3F, 16777215, 131072);
               this.m_state = 2;
            } else {
               this.recycle();
            }
         } else if (this.m_effectType != 7 && this.m_effectType != 32) {
            // Unlike types 4 and 16, type 8 is not attached, and its later fade-out has no detach
            // step.
            if (this.m_effectType == 8) {
               Widget2 size = this.m_board.getRootWidget().findChild(502, false);
               this.setSize(size.getWidth(), size.getHeight());
               Widget.create(this, 0, 0.0F, 0.0F, this.getWidth(), this.getHeight(), "ENEMY SKIPPED", "hdr", 40.0F, 16777215, 9, 0, false);
               AnimUtil.fade(this, 1.0F, 0.1F, 65536);
               TimedSprite.spawn(this, 1, 1.3F, 0.3F, 16777215, 131072);
               this.m_state = 2;
            } else if (this.m_effectType == 10) {
               Widget2 size = this.m_board.getRootWidget().findChild(502, false);
               this.setSize(size.getWidth(), size.getHeight());
               Widget.create(this, 0, 0.0F, 0.0F, this.getWidth(), this.getHeight(), "X2", "hdr", 48.0F, 16117583, 9, 0, false);
               this.setLayer(10);
               AnimUtil.fade(this, 1.0F, 0.2F, 65536);
               AnimUtil.fade(this, 0.0F, 0.33F, 131072).setDelay(1.15F);
               this.setPivot(0.5F, 0.5F);
               MoveAction.createFor(this, 1.25F, 1.25F, 1.15F, 16);
               SoundSettings.playSound("token_doubleup", 0, 0, false);
               this.m_state = 5;
            } else if (this.m_effectType == 11) {
               Widget2 size = this.m_board.getRootWidget().findChild(500, false);
               this.setSize(size.getWidth(), size.getHeight());
               Widget.createArt(
                  this, 0, 0.0F, 0.0F, this.getWidth(), this.getHeight(), "art/" + this.m_moveDef.image, 16777215, 0.0F, 0.0F, 1.0F, 1.0F, false
               );
               Widget cardIcon = this.m_board.getCardSlot(this.m_multiplier).getChild(213, false);
               float targetX = cardIcon.getScreenX() + cardIcon.getWidth() / 2.0F;
               float targetY = cardIcon.getScreenY() + cardIcon.getHeight() / 2.0F;
               float dx = targetX - this.getX();
               float dy = targetY - this.getY();
               float time = (dx != 0.0F && dy != 0.0F ? (float)Math.sqrt(dx * dx + dy * dy) : 0.0F) / this.getWidth() * 0.075F + 0.15F
                  + RandomUtil.randomFloat(0.25F);
               WobbleEffect.create(this, targetX, targetY, RandomUtil.randomFloat(0.4F) - 0.2F, time, 2);
               this.m_state = 3;
               this.m_board.getEngine().getCounters()[this.m_ownerIndex].addSkillBonus(this.m_multiplier, this.m_amount);
            } else if (this.m_effectType == 21) {
               Widget2 size = this.m_board.getRootWidget().findChild(500, false);
               this.setSize(size.getWidth(), size.getHeight());
               LevelBlock block = BoardRules.getBlockerById(this.m_itemId);
               Widget.createArt(
                  this, 0, 0.0F, 0.0F, this.getWidth(), this.getHeight(), "art/" + block.moveFlyText, 16777215, 0.0F, 0.0F, 1.0F, 1.0F, false
               );
               Widget squareIcon = this.m_board.findSlot(470, false).getChild(241, false);
               float targetX = squareIcon.getScreenX() + squareIcon.getWidth() / 2.0F;
               float targetY = squareIcon.getScreenY() + squareIcon.getHeight() / 2.0F;
               float dx = targetX - this.getX();
               float dy = targetY - this.getY();
               float time = (dx != 0.0F && dy != 0.0F ? (float)Math.sqrt(dx * dx + dy * dy) : 0.0F) / this.getWidth() * 0.075F + 0.15F
                  + RandomUtil.randomFloat(0.25F);
               WobbleEffect.create(this, targetX, targetY, RandomUtil.randomFloat(0.4F) - 0.2F, time, 2);
               this.m_state = 3;
               if (block.planted) {
                  this.m_board.resourceBase += this.m_amount;
               } else if (block.stoppable) {
                  this.m_board.resourceBase += -this.m_amount;
               }
            } else if (this.m_effectType == 22) {
               Widget2 size = this.m_board.getRootWidget().findChild(500, false);
               this.setSize(size.getWidth(), size.getHeight());
               LevelBlock block = BoardRules.getBlockerById(this.m_itemId);
               Widget.createArt(
                  this, 0, 0.0F, 0.0F, this.getWidth(), this.getHeight(), "art/" + block.clearFlyText, 16777215, 0.0F, 0.0F, 1.0F, 1.0F, false
               );
               Widget slotGroup = this.m_board.findSlotGroup(this.m_itemId);
               float targetX = slotGroup.getScreenX() + slotGroup.getWidth() / 2.0F;
               float targetY = slotGroup.getScreenY() + slotGroup.getHeight() / 2.0F;
               float dx = targetX - this.getX();
               float dy = targetY - this.getY();
               float time = (dx != 0.0F && dy != 0.0F ? (float)Math.sqrt(dx * dx + dy * dy) : 0.0F) / this.getWidth() * 0.075F + 0.15F
                  + RandomUtil.randomFloat(0.25F);
               WobbleEffect.create(this, targetX, targetY, RandomUtil.randomFloat(0.4F) - 0.2F, time, 2);
               this.m_state = 3;
               this.m_board.addScore(this.m_itemId, -this.m_amount);
            } else if (this.m_effectType == 17) {
               Widget2 size = this.m_board.getRootWidget().findChild(500, false);
               this.setSize(size.getWidth(), size.getHeight());
               if (this.m_moveDef.trail.compareTo("") != 0) {
                  LevelScene.createAt(
                     this,
                     1,
                     this.getWidth() / 2.0F,
                     this.getHeight() / 2.0F,
                     "particles/" + this.m_moveDef.trail,
                     size.getScaleX(),
                     size.getScaleX()
                  );
               }

               Widget flyArt = Widget.createArt(
                  this, 0, this.getWidth() / 2.0F, this.getHeight() / 2.0F, this.getWidth(), this.getHeight(), "art/" + this.m_moveDef.flyImage, 16777215, 0.0F, 0.0F, 1.0F, 1.0F, false
               );
               flyArt.setAnchor(0.5F, 0.5F);
               OscillatingMover.create(flyArt, RandomUtil.randomRange(-360.0F, 360.0F), 1.0F, 196608);
               Widget axisIcon = this.m_board.findHud(482, true).getChild(412, false);
               float targetX = axisIcon.getScreenX() + size.getWidth() / 2.0F;
               float targetY = axisIcon.getScreenY() + axisIcon.getHeight() / 2.0F;
               float dx = targetX - this.getX();
               float dy = targetY - this.getY();
               float time = (dx != 0.0F && dy != 0.0F ? (float)Math.sqrt(dx * dx + dy * dy) : 0.0F) / this.getWidth() * 0.075F + 0.25F
                  + RandomUtil.randomFloat(0.5F);
               WobbleEffect.create(this, targetX, targetY, RandomUtil.randomFloat(0.4F) - 0.2F, time, 2);
               this.m_state = 3;
            } else if (this.m_effectType == 13) {
               if (this.m_label.length() != 0) {
                  this.m_startTick = this.m_board.getEngine().getHintCount();
                  if (this.m_ability != null) {
                     if (this.m_ability.sequenced) {
                        this.m_timer = this.m_ability.actionTime * this.m_multiplier;
                     } else {
                        this.m_timer = this.m_ability.actionTime;
                     }
                  } else {
                     this.m_timer = 1.0F;
                  }
               } else {
                  this.m_timer = 0.0F;
               }

               this.m_state = 7;
               this.attach();
            } else if (this.m_effectType == 14) {
               Widget2 size = this.m_board.getRootWidget().findChild(502, false);
               this.setSize(size.getWidth(), size.getHeight());
               int heroHp = this.m_board.getEngine().getCounters()[0].getHealth();
               int enemyHp = this.m_board.getEngine().getCounters()[1].getHealth();
               float ratio = (float)heroHp / enemyHp;
               String title = heroHp >= enemyHp ? "PERFECT VICTORY" : (ratio > 0.5F ? "SUPERIORITY" : (ratio > 0.25F ? "WINNER" : "VICTORY"));
               Widget.create(this, 0, 0.0F, -70.0F, this.getWidth(), this.getHeight(), title, "hdr", 40.0F, 16777215, 9, 0, false);
               AnimUtil.fade(this, 1.0F, 0.1F, 65536);
               TimedSprite.spawn(this, 1, 1.3F, 0.3F, 16777215, 131072);
               this.m_state = 2;
            } else if (this.m_effectType == 15) {
               if (this.m_label.length() != 0) {
                  this.m_startTick = this.m_board.getEngine().getHintCount();
                  if (this.m_ability != null) {
                     this.m_timer = this.m_ability.actionTime;
                  } else {
                     this.m_timer = 1.0F;
                  }

                  this.m_state = 7;
               } else {
                  this.m_state = 2;
               }

               if (this.m_label.length() != 0) {
                  this.attach();
               }

               this.m_board.getEngine().getCounters()[this.m_ownerIndex].addPendingHealth(this.m_multiplier);
            } else if (this.m_effectType == 9) {
               if (this.m_board.activeIndex != -1) {
                  Widget2 size = this.m_board.getRootWidget().findChild(502, false);
                  this.setSize(size.getWidth(), size.getHeight());
                  Widget.create(
                     this,
                     0,
                     0.0F,
                     0.0F,
                     this.getWidth(),
                     this.getHeight(),
                     String.valueOf(this.m_board.getEngine().getMovesLeft()),
                     "hdr",
                     40.0F,
                     16777215,
                     9,
                     0,
                     false
                  );
               } else {
                  Widget2 size = this.m_board.getRootWidget().findChild(503, false);
                  this.setSize(size.getWidth(), size.getHeight());
                  Widget.createArt(
                     this, 0, 0.0F, 0.0F, this.getWidth(), this.getHeight(), "art/health2", 16777215, 0.0F, 0.0F, 1.0F, 1.0F, false
                  );
               }

               AnimUtil.fade(this, 1.0F, 0.05F, 65536);
               TimedSprite.spawn(this, 1, 1.3F, 0.05F, 16777215, 131072);
               this.m_state = 2;
               this.m_board.getEngine().getLevel();
               if (this.m_board.activeIndex != -1) {
                  BlinkingSprite.create(this.m_board.findHud(433, true), 1, 0.03F, 0.0F, 0.1F, 131072);
               } else {
                  BlinkingSprite.create(this.m_board.findSlot(475, false).getChild(484, false), 1, 0.03F, 0.0F, 0.1F, 131072);
               }

               this.attach();
            } else if (this.m_effectType == 18) {
               Widget2 size = this.m_board.getRootWidget().findChild(502, false);
               this.setSize(size.getWidth(), size.getHeight());
               Widget.create(this, 0, 0.0F, 0.0F, this.getWidth(), this.getHeight(), "X", "hdr", 40.0F, 16777215, 9, 0, false);
               AnimUtil.fade(this, 1.0F, 0.05F, 65536);
               TimedSprite.spawn(this, 1, 1.3F, 0.05F, 16777215, 131072);
               this.m_state = 2;
               this.m_board.getEngine().getLevel();
               if (this.m_board.activeIndex != -1) {
                  BlinkingSprite.create(this.m_board.findHud(433, true), 1, 0.03F, 0.0F, 0.1F, 131072);
               } else {
                  BlinkingSprite.create(this.m_board.findSlot(475, false).getChild(484, false), 1, 0.03F, 0.0F, 0.1F, 131072);
               }

               this.attach();
            } else if (this.m_effectType == 20) {
               Widget2 size = this.m_board.getRootWidget().findChild(500, false);
               this.setSize(size.getWidth(), size.getHeight());
               Widget.createArt(
                  this, 0, 0.0F, 0.0F, this.getWidth(), this.getHeight(), "art/" + this.m_moveDef.secondImage, 16777215, 0.0F, 0.0F, 1.0F, 1.0F, false
               );
               Widget cardIcon = this.m_board.getCardSlot(this.m_multiplier).getChild(213, false);
               float targetX = cardIcon.getScreenX() + cardIcon.getWidth() / 2.0F;
               float targetY = cardIcon.getScreenY() + cardIcon.getHeight() / 2.0F;
               float dx = targetX - this.getX();
               float dy = targetY - this.getY();
               float time = (dx != 0.0F && dy != 0.0F ? (float)Math.sqrt(dx * dx + dy * dy) : 0.0F) / this.getWidth() * 0.075F + 0.15F
                  + RandomUtil.randomFloat(0.25F);
               WobbleEffect.create(this, targetX, targetY, RandomUtil.randomFloat(0.4F) - 0.2F, time, 2);
               this.m_state = 3;
               this.m_board.getEngine().getCounters()[this.m_ownerIndex].addPendingStat(this.m_multiplier, this.m_amount);
               this.attach();
            } else if (this.m_effectType == 33) {
               Widget2 size = this.m_board.getRootWidget().findChild(500, false);
               this.setSize(size.getWidth(), size.getHeight());
               Widget.createArt(
                  this, 0, 0.0F, 0.0F, this.getWidth(), this.getHeight(), "art/" + this.m_sourceItem.imageName, 16777215, 0.0F, 0.0F, 1.0F, 1.0F, false
               );
               this.setAutoUpdate(false);
               this.m_column = this.m_amount;
               this.m_row = this.m_multiplier;
               float delay = 0.75F + RandomUtil.randomFloat(0.25F);
               this.addTween(Widget.Tween.WAIT, 0.0F, 0.25F, 0).setDelay(delay - 0.25F);
               this.m_timer = delay;
               this.m_state = 2;
               this.attach();
            } else if (this.m_effectType != 23 && this.m_effectType != 28 && this.m_effectType != 29 && this.m_effectType != 30) {
               // Type 24 only starts its wait here. The art, start point and flight are built in
               // update once state 7 ends, and m_ability must be non-null by then because update
               // reads its animationBonus and slot data.
               if (this.m_effectType == 24) {
                  if (this.m_label.length() != 0) {
                     this.m_startTick = this.m_board.getEngine().getHintCount();
                     if (this.m_ability != null) {
                        this.m_timer = this.m_ability.actionTime;
                     } else {
                        this.m_timer = 1.0F;
                     }
                  } else {
                     this.m_timer = 0.0F;
                  }

                  this.m_state = 7;
                  this.attach();
               } else if (this.m_effectType == 25) {
                  Widget2 size = this.m_board.getRootWidget().findChild(500, false);
                  this.setSize(size.getWidth(), size.getHeight());
                  Widget.createArt(
                     this, 0, 0.0F, 0.0F, this.getWidth(), this.getHeight(), "art/" + this.m_sourceItem.imageName, 16777215, 0.0F, 0.0F, 1.0F, 1.0F, false
                  );
                  Vec2 target = this.m_board.getAbilityPosition(this.m_side, this.m_ability.slot);
                  target.y += this.getWidth() / 4.0F;
                  float dx = target.x - this.getX();
                  float dy = target.y - this.getY();
                  float time = (dx != 0.0F && dy != 0.0F ? (float)Math.sqrt(dx * dx + dy * dy) : 0.0F) / this.getWidth() * 0.1F + 0.1F;
                  Tweener.tween(this, target.x, target.y, time, 8);
                  MoveAction.createFor(this, 0.75F, 0.75F, time, 8);
                  this.m_state = 3;
                  this.attach();
                  this.m_board.addCooldown(1);
               } else if (this.m_effectType == 26) {
                  if (this.m_label.length() != 0) {
                     this.m_startTick = this.m_board.getEngine().getHintCount();
                     if (this.m_ability != null) {
                        this.m_timer = this.m_ability.actionTime;
                     } else {
                        this.m_timer = 1.0F;
                     }

                     this.m_state = 7;
                  } else {
                     this.m_board.playActorAnimation(this.m_ownerIndex, "match", 0, -1.0F, false);
                     this.m_state = 2;
                  }

                  this.attach();
               } else {
                  // Any type without a branch above, such as 0 or 12, recycles immediately.
                  this.recycle();
               }
            } else {
               // For types 23 and 28 to 30, the start cell is (amount, multiplier) and the
               // destination is (m_column, m_row); this replaces the setup position.
               this.setPosition(this.m_board.getColumnX(this.m_amount, true), this.m_board.getRowY(this.m_multiplier, true));
               Widget2 size = this.m_board.getRootWidget().findChild(500, false);
               this.setSize(size.getWidth(), size.getHeight());
               Widget.createArt(
                  this, 0, 0.0F, 0.0F, this.getWidth(), this.getHeight(), "art/" + this.m_sourceItem.imageName, 16777215, 0.0F, 0.0F, 1.0F, 1.0F, false
               );
               float targetX = this.m_board.getColumnX(this.m_column, true);
               float targetY = this.m_board.getRowY(this.m_row, true);
               float time = 1.0F;
               int mode = 2;
               float curve;
               // Type 23 times its flight at 0.1 per width with a 0.15 base, and bends it by the
               // horizontal share of the distance: dx 300 and dy 400 give 300 / 500 * 0.5 = 0.3. A
               // purely horizontal or vertical move counts its distance as 0 and uses 0.5.
               if (this.m_effectType == 23) {
                  float dx = targetX - this.getX();
                  float dy = targetY - this.getY();
                  float distance = 0.0F;
                  if (dx != 0.0F && dy != 0.0F) {
                     distance = (float)Math.sqrt(dx * dx + dy * dy);
                  }

                  float baseTime = distance / this.getWidth() * 0.1F + 0.15F;
                  time = RandomUtil.randomFloat(0.25F) + baseTime;
                  curve = distance != 0.0F ? dx / distance * 0.5F : 0.5F;
               } else if (this.m_effectType == 28) {
                  // Type 28 uses a fixed curve of 0.5 and a 1 second flight in mode 2.
                  curve = 0.5F;
                  time = 1.0F;
               } else if (this.m_effectType == 29) {
                  // Types 29 and 30 carry a blue or orange tail of particles and fly in mode 0
                  // with curve -0.5 for 0.75 seconds.
                  LevelScene.createAt(
                     this,
                     1,
                     this.getWidth() / 2.0F,
                     this.getHeight() / 2.0F,
                     "particles/swap_tailblue",
                     size.getScaleX(),
                     size.getScaleX()
                  );
                  curve = -0.5F;
                  time = 0.75F;
                  mode = 0;
               } else if (this.m_effectType == 30) {
                  LevelScene.createAt(
                     this,
                     1,
                     this.getWidth() / 2.0F,
                     this.getHeight() / 2.0F,
                     "particles/swap_tailorange",
                     size.getScaleX(),
                     size.getScaleX()
                  );
                  curve = -0.5F;
                  time = 0.75F;
                  mode = 0;
               } else {
                  curve = 0.5F;
               }

               WobbleEffect.create(this, targetX, targetY, curve, time, mode);
               this.m_state = 3;
               this.attach();
            }
         } else {
            // Types 7 and 32 show amount as a number. Type 7 sets size and layer by value: below
            // 1500 it uses size 24 on layer 3, from 6000 size 40 on layer 5, and in between size
            // 32 on layer 4. Type 32 keeps size 32 on layer 3.
            Widget2 size = this.m_board.getRootWidget().findChild(502, false);
            this.setSize(size.getWidth(), size.getHeight());
            float textY = 0.0F;
            if (this.m_effectType == 32) {
               textY = this.getHeight() * 0.0F;
            }

            int fontSize = 32;
            if (this.m_effectType == 7) {
               if (this.m_amount < 1500) {
                  fontSize = 24;
               } else if (this.m_amount >= 6000) {
                  fontSize = 40;
                  this.setLayer(5);
               } else {
                  this.setLayer(4);
               }
            }

            Widget.create(
               this, 0, 0.0F, textY, this.getWidth(), this.getHeight(), String.valueOf(this.m_amount), "hdr", (float)fontSize, 16777215, 9, 0, false
            );
            AnimUtil.fade(this, 1.0F, 0.1F, 65536);
            TimedSprite.spawn(this, 1, 1.3F, 0.3F, 16777215, 131072);
            this.m_state = 2;
         }
      } else if (!this.m_board.isSlotEnabled(this.m_ownerIndex, this.m_moveDef.slot)) {
         this.recycle();
      } else {
         Widget2 size = this.m_board.getRootWidget().findChild(500, false);
         this.setSize(size.getWidth(), size.getHeight());
         if (this.m_label.length() != 0) {
            this.m_startTick = this.m_board.getEngine().getHintCount();
            if (this.m_ability != null) {
               this.m_timer = this.m_ability.actionTime;
            } else {
               this.m_timer = 1.0F;
            }
         } else {
            this.m_timer = 0.0F;
         }

         this.m_state = 7;
         this.attach();
      }

      return 0;
   }

   @Override
   public final int update(float deltaTime) {
      super.update(deltaTime);
      if (!this.m_paused) {
         // Types 1 and 34 share this path.
         if (this.m_effectType == 1 || this.m_effectType == 34) {
            if (this.m_state == 7) {
               this.m_timer -= deltaTime;
               // The wait ends at whichever comes first: the hint count passing m_startTick or the
               // timer reaching zero. The state 2 test below is a separate if, so the flight
               // starts within this same call.
               if (this.m_board.getEngine().getHintCount() > this.m_startTick || this.m_timer <= 0.0F) {
                  this.m_state = 2;
               }
            }

            if (this.m_state == 2) {
               // A -1 column or row means the effect had no cell, so it starts from the owner's
               // current marker.
               if (this.m_column == -1 || this.m_row == -1) {
                  Vec2 markerPosition = this.m_board.getMarkerPosition(this.m_ownerIndex);
                  this.setPosition(markerPosition.x, markerPosition.y);
               }

               Widget.createArt(
                  this, 0, 0.0F, 0.0F, this.getWidth(), this.getHeight(), "art/" + this.m_moveDef.flyImage, 16777215, 0.0F, 0.0F, 1.0F, 1.0F, false
               );
               if (this.m_moveDef.trail.compareTo("") != 0) {
                  Widget2 size = this.m_board.getRootWidget().findChild(500, false);
                  LevelScene.createAt(
                     this,
                     1,
                     this.getWidth() / 2.0F,
                     this.getHeight() / 2.0F,
                     "particles/" + this.m_moveDef.trail,
                     size.getScaleX(),
                     size.getScaleX()
                  );
               }

               // A positive amount flies to the slot icon and is applied on landing. Zero or less
               // is applied at once with adjustStat, after which the icon drifts 4 scale units
               // along y over 1.5 seconds and starts fading after 0.5 seconds.
               if (this.m_amount > 0) {
                  Widget slotIcon = this.m_board.findSlotView(this.m_ownerIndex, this.m_moveDef).getChild(1013, true);
                  float targetX = slotIcon.getScreenX() + slotIcon.getWidth() / 2.0F;
                  float targetY = slotIcon.getScreenY() + slotIcon.getHeight() / 2.0F;
                  float dx = targetX - this.getX();
                  float dy = targetY - this.getY();
                  float time = (dx != 0.0F && dy != 0.0F ? (float)Math.sqrt(dx * dx + dy * dy) : 0.0F) / this.getWidth() * 0.075F + 0.25F
                     + RandomUtil.randomFloat(0.5F);
                  WobbleEffect.create(this, targetX, targetY, RandomUtil.randomFloat(0.4F) - 0.2F, time, 2);
               } else {
                  this.m_board.getEngine().getCounters()[this.m_ownerIndex].adjustStat(this.m_moveDef.slot, this.m_amount, false);
                  this.detach();
                  Tweener.tween(this, this.getX(), this.getY() + this.m_board.getScale() * 4.0F, 1.5F, 2);
                  this.m_timer = 0.5F;
               }

               this.m_state = 3;
            } else if (this.m_state == 3) {
               // The landing removes the pending stat booked in playEffect and adds the real one
               // in the same call, so the owner's total, real plus pending, stays the same while
               // the value moves from pending to real.
               if (this.m_amount > 0) {
                  if (!this.isAnimating(0)) {
                     if (this.m_moveDef != null && this.m_moveDef.cutscene.compareTo("") != 0) {
                        SoundSettings.playSound(this.m_moveDef.cutscene, -1, 0, false);
                     }

                     this.m_board.getEngine().getCounters()[this.m_ownerIndex].addPendingStat(this.m_moveDef.slot, -this.m_amount);
                     this.m_board.getEngine().getCounters()[this.m_ownerIndex].adjustStat(this.m_moveDef.slot, this.m_amount, false);
                     this.detach();
                     MoveAction.createFor(this, 0.2F, 0.2F, 0.25F, 0);
                     AnimUtil.fade(this, 0.0F, 0.25F, 0);
                     this.m_state = 5;
                  }
               } else {
                  // The drifting, non-positive case shrinks and fades over 0.75 seconds once its
                  // 0.5 second timer ends.
                  this.m_timer -= deltaTime;
                  if (this.m_timer <= 0.0F) {
                     MoveAction.createFor(this, 0.2F, 0.2F, 0.75F, 0);
                     AnimUtil.fade(this, 0.0F, 0.75F, 0);
                     this.m_state = 5;
                  }
               }
            } else if (this.m_state == 5 && !this.isAnimating(0)) {
               this.recycle();
            }
         } else if (this.m_effectType == 2) {
            if (this.m_state == 7) {
               this.m_timer -= deltaTime;
               // When the wait ends, the ability's sound and up to two particle effects play at
               // the owner's anchor, or at the board centre when actionEffectEnabled is false. The
               // timer is zeroed, so state 4 moves on in the next call.
               if (this.m_board.getEngine().getHintCount() > this.m_startTick || this.m_timer <= 0.0F) {
                  if (this.m_ability != null) {
                     if (this.m_ability.actionSound.length() != 0) {
                        SoundSettings.playSound(this.m_ability.actionSound, 0, 0, false);
                     }

                     if (this.m_ability.actionEffect.length() != 0 || this.m_ability.actionEffect2.length() != 0) {
                        Vec2 effectPosition;
                        if (this.m_ability.actionEffectEnabled) {
                           effectPosition = this.m_board.getAnchorPosition(this.m_ownerIndex, 0, -1);
                        } else {
                           effectPosition = (new Vec2())
                              .set(
                                 this.m_board.getBoard2().getScreenX() + this.m_board.getBoard2().getWidth() / 2.0F,
                                 this.m_board.getBoard2().getScreenY() + this.m_board.getBoard2().getHeight() / 2.0F
                              );
                        }

                        Widget2 particleWidget = this.m_board.getRootWidget().findChild(452, true);
                        if (this.m_ability.actionEffect.length() != 0) {
                           LevelScene.createAt(
                              this.m_board.getWidgets(),
                              0,
                              effectPosition.x,
                              effectPosition.y,
                              "particles/" + this.m_ability.actionEffect,
                              particleWidget.getWidth(),
                              particleWidget.getHeight()
                           ).setAutoReset(true);
                        }

                        if (this.m_ability.actionEffect2.length() != 0) {
                           LevelScene.createAt(
                              this.m_board.getWidgets(),
                              0,
                              effectPosition.x,
                              effectPosition.y,
                              "particles/" + this.m_ability.actionEffect2,
                              particleWidget.getWidth(),
                              particleWidget.getHeight()
                           ).setAutoReset(true);
                        }
                     }
                  }

                  this.m_timer = 0.0F;
                  this.m_state = 4;
               }
            } else if (this.m_state == 1) {
               this.m_timer -= deltaTime;
               if (this.m_timer <= 0.0F) {
                  MoveAction.createFor(this, 1.0F, 1.0F, 0.15F, 16);
                  this.m_state = 2;
               }
            } else if (this.m_state == 2) {
               if (!this.isAnimating(0)) {
                  this.m_timer = 0.35F;
                  this.m_state = 4;
               }
            } else if (this.m_state == 4) {
               this.m_timer -= deltaTime;
               // With a label the effect jumps straight to the owner's anchor; without one it
               // travels there over 0.75 seconds. In both cases state 3 then waits for the motion
               // to stop.
               if (this.m_timer <= 0.0F) {
                  Vec2 anchor = this.m_board.getAnchorPosition(this.m_ownerIndex, 0, -1);
                  if (this.m_label.length() != 0) {
                     this.setPosition(anchor.x, anchor.y);
                  } else {
                     Tweener.tween(this, anchor.x, anchor.y, 0.75F, 2);
                  }

                  this.m_state = 3;
               }
            } else if (this.m_state == 3) {
               // The hit turns the pending loss into a real one, blinks child 484 of the owner's
               // panel, and shrinks and fades the widget. It then spawns a type 19 number at this
               // point whose amount is the damage and whose multiplier is 1.
               if (!this.isAnimating(0)) {
                  SoundSettings.playSound("life_decrease", 0, 0, false);
                  this.m_board.getEngine().getCounters()[this.m_ownerIndex].addPendingHealth(this.m_multiplier);
                  this.m_board.getEngine().getCounters()[this.m_ownerIndex].adjustHealth(-this.m_multiplier, false);
                  this.detach();
                  BlinkingSprite.create(this.m_board.findSlot(this.m_ownerIndex + 475, true).getChild(484, true), 1, 0.05F, 0.0F, 0.1F, 0);
                  MoveAction.createFor(this, 0.0F, 0.0F, 0.25F, 0);
                  AnimUtil.fade(this, 0.0F, 0.25F, 0);
                  this.m_state = 5;
                  if (this.m_moveDef != null) {
                     if (this.m_moveDef.cutscene.compareTo("") != 0) {
                        SoundSettings.playSound(this.m_moveDef.cutscene, -1, 0, false);
                     }

                     // The first effect is switched to the bang art only when it is an Widget.
                     Widget effectArt = StringUtils.cast(Widget.class, this.getChildAt(0, false));
                     if (effectArt != null) {
                        effectArt.setArt("art/bang");
                     }
                  }

                  createAtPosition(
                     this.m_board,
                     this.getX(),
                     this.getY(),
                     19,
                     null,
                     this.m_side,
                     this.m_ownerIndex,
                     this.m_multiplier,
                     1,
                     -1,
                     "",
                     null,
                     null
                  );
               }
            } else if (this.m_state == 5 && !this.isAnimating(0)) {
               this.recycle();
            }
         } else if (this.m_effectType == 19) {
            if (this.m_state == 3) {
               if (this.m_timer > 0.0F) {
                  this.m_timer -= deltaTime;
                  if (this.m_timer <= 0.0F) {
                     AnimUtil.fade(this, 0.0F, 0.5F, 0);
                  }
               }

               if (!this.isAnimating(0)) {
                  this.recycle();
               }
            }
         } else if (this.m_effectType == 6 || this.m_effectType == 27) {
            if (this.m_state == 7) {
               this.m_timer -= deltaTime;
               if (this.m_board.getEngine().getHintCount() > this.m_startTick || this.m_timer <= 0.0F) {
                  // The first drain of a new hint count restarts the shared delay at 0 and blinks
                  // the owner's slot view once. Later drains in that round take the growing delay:
                  // with steps of 0.1 and 0.12 they wait 0, 0.1 and 0.22 seconds.
                  if (this.m_board.getEngine().getHintCount() != s_lastDrainRound) {
                     s_lastDrainRound = this.m_board.getEngine().getHintCount();
                     s_drainDelay = 0.0F;
                     BlinkingSprite.create(this.m_board.findSlotView(this.m_ownerIndex, this.m_moveDef), 1, 0.03F, 0.0F, 0.1F, 131072);
                  }

                  this.m_timer = s_drainDelay;
                  s_drainDelay += RandomUtil.randomRange(0.075F, 0.15F);
                  this.m_state = 1;
               }
            }

            // A zero delay moves the first drain to state 2 within this same call, because this
            // test follows the state 7 test directly.
            if (this.m_state == 1) {
               this.m_timer -= deltaTime;
               if (this.m_timer <= 0.0F) {
                  this.m_state = 2;
               }
            } else if (this.m_state == 2) {
               // State 2 draws moveDef.image and applies amount to the owner's stat at once. For
               // type 27 it spawns a type 2 effect whose amount and multiplier are both -amount.
               // All four of its indices are -1, so setUpAtCell places it at the board centre, and
               // amount -3 becomes a hit that takes 3 health from the owner.
               Widget.createArt(
                  this, 0, 0.0F, 0.0F, this.getWidth(), this.getHeight(), "art/" + this.m_moveDef.image, 16777215, 0.0F, 0.0F, 1.0F, 1.0F, false
               );
               this.m_board.getEngine().getCounters()[this.m_ownerIndex].adjustStat(this.m_moveDef.slot, this.m_amount, false);
               if (this.m_effectType == 27) {
                  createAtCell(
                     this.m_board,
                     -1,
                     -1,
                     -1,
                     -1,
                     2,
                     null,
                     this.m_side,
                     this.m_ownerIndex,
                     -this.m_amount,
                     -this.m_amount,
                     -1,
                     this.m_label,
                     this.m_ability,
                     null
                  );
               }

               this.detach();
               // The icon then drifts 8 scale units along y over 1.5 seconds and gets 1.25 seconds
               // before it bursts.
               Tweener.tween(this, this.getX(), this.getY() + this.m_board.getScale() * 8.0F, 1.0F + 0.5F, 2);
               AnimUtil.fade(this, 1.0F, 0.1F, 65536);
               this.m_timer = 0.5F + 0.75F;
               SoundSettings.playSound("ability_drain", 0, 0, false);
               this.m_state = 3;
            } else if (this.m_state == 3) {
               this.m_timer -= deltaTime;
               // The drift also ends when y comes within 1.5 scale units of
               // ScreenManager.getHeight(). Pending actions are then cleared, and an explosion at
               // 0.7 of child 452's size and half scale is placed one depth above the icon while
               // the icon fades over 0.25 seconds.
               if (this.m_timer <= 0.0F
                  || this.getY() >= ScreenManager.getHeight() - this.m_board.getScale() * 1.5F) {
                  this.clearActions(512, 100, true);
                  Slider2.create(this, 0.1F, 1.0F, 0.6F, 131072);
                  AnimUtil.fade(this, 0.0F, 0.25F, 0);
                  Widget2 particleWidget = this.m_board.getRootWidget().findChild(452, true);
                  LevelScene explosion = LevelScene.createAt(
                     this.getParent(),
                     0,
                     this.getX(),
                     this.getY(),
                     "particles/whip_explode",
                     particleWidget.getWidth() * 0.7F,
                     particleWidget.getHeight() * 0.7F
                  );
                  explosion.setAutoReset(true);
                  explosion.setDepth(this.getDepth() + 1);
                  explosion.setScale(0.5F);
                  this.m_state = 5;
                  SoundSettings.playSound("token_disintegrate", 0, 0, false);
               }
            } else if (this.m_state == 5 && !this.isAnimating(0)) {
               this.recycle();
            }
         } else if (this.m_effectType == 3) {
            // Types 3 and 10 set up all their motion in playEffect and only wait for it to end.
            if (this.m_state == 5 && !this.isAnimating(0)) {
               this.recycle();
            }
         } else if (this.m_effectType == 4) {
            // Type 4 holds for 1 second after the fade-in, then detaches and fades over 0.3
            // seconds.
            if (this.m_state == 2) {
               if (!this.isAnimating(0)) {
                  this.m_timer = 1.0F;
                  this.m_state = 4;
               }
            } else if (this.m_state == 4) {
               this.m_timer -= deltaTime;
               if (this.m_timer <= 0.0F) {
                  this.detach();
                  AnimUtil.fade(this, 0.0F, 0.3F, 0);
                  this.m_state = 5;
               }
            } else if (this.m_state == 5 && !this.isAnimating(0)) {
               this.recycle();
            }
         } else if (this.m_effectType == 16) {
            // Type 16 follows the same hold-and-fade timing as type 4.
            if (this.m_state == 2) {
               if (!this.isAnimating(0)) {
                  this.m_timer = 1.0F;
                  this.m_state = 4;
               }
            } else if (this.m_state == 4) {
               this.m_timer -= deltaTime;
               if (this.m_timer <= 0.0F) {
                  this.detach();
                  AnimUtil.fade(this, 0.0F, 0.3F, 0);
                  this.m_state = 5;
               }
            } else if (this.m_state == 5 && !this.isAnimating(0)) {
               this.recycle();
            }
         } else if (this.m_effectType != 5 && this.m_effectType != 31) {
            if (this.m_effectType != 7 && this.m_effectType != 32) {
               if (this.m_effectType == 8) {
                  // Type 8 keeps the same 1 second hold, but with no detach, since playEffect
                  // never attached it.
                  if (this.m_state == 2) {
                     if (!this.isAnimating(0)) {
                        this.m_timer = 1.0F;
                        this.m_state = 4;
                     }
                  } else if (this.m_state == 4) {
                     this.m_timer -= deltaTime;
                     if (this.m_timer <= 0.0F) {
                        AnimUtil.fade(this, 0.0F, 0.3F, 0);
                        this.m_state = 5;
                     }
                  } else if (this.m_state == 5 && !this.isAnimating(0)) {
                     this.recycle();
                  }
               } else if (this.m_effectType == 10) {
                  if (this.m_state == 5 && !this.isAnimating(0)) {
                     this.recycle();
                  }
               } else if (this.m_effectType == 11) {
                  if (this.m_state == 3) {
                     if (!this.isAnimating(0)) {
                        // The cutscene sound plays only when moveDef has a non-empty cutscene
                        // name.
                        if (this.m_moveDef != null && this.m_moveDef.cutscene.compareTo("") != 0) {
                           SoundSettings.playSound(this.m_moveDef.cutscene, -1, 0, false);
                        }

                        this.m_board.getEngine().getCounters()[this.m_ownerIndex].addSkillBonus(this.m_multiplier, -this.m_amount);
                        this.m_board.getEngine().getCounters()[this.m_ownerIndex].upgradeSkill(this.m_multiplier, this.m_amount);
                        this.detach();
                        MoveAction.createFor(this, 0.2F, 0.2F, 0.25F, 0);
                        AnimUtil.fade(this, 0.0F, 0.25F, 0);
                        this.m_state = 5;
                     }
                  } else if (this.m_state == 5 && !this.isAnimating(0)) {
                     this.recycle();
                  }
               } else if (this.m_effectType == 21) {
                  if (this.m_state == 3) {
                     if (!this.isAnimating(0)) {
                        // This reverses the resourceBase change made in playEffect for the same
                        // blocker, then blinks slot 470 and plays square_added.
                        LevelBlock block = BoardRules.getBlockerById(this.m_itemId);
                        if (block.planted) {
                           this.m_board.resourceBase += -this.m_amount;
                        } else if (block.stoppable) {
                           this.m_board.resourceBase += this.m_amount;
                        }

                        BlinkingSprite.create(this.m_board.findSlot(470, false), 1, 0.03F, 0.0F, 0.1F, 131072);
                        MoveAction.createFor(this, 0.2F, 0.2F, 0.25F, 0);
                        AnimUtil.fade(this, 0.0F, 0.25F, 0);
                        SoundSettings.playSound("square_added", 0, 0, false);
                        this.m_state = 5;
                     }
                  } else if (this.m_state == 5 && !this.isAnimating(0)) {
                     this.recycle();
                  }
               } else if (this.m_effectType == 22) {
                  if (this.m_state == 3) {
                     if (!this.isAnimating(0)) {
                        // Adding amount back cancels the reduction booked in playEffect, and slot
                        // 470 blinks to mark the arrival.
                        this.m_board.addScore(this.m_itemId, this.m_amount);
                        BlinkingSprite.create(this.m_board.findSlot(470, false), 1, 0.03F, 0.0F, 0.1F, 131072);
                        MoveAction.createFor(this, 0.2F, 0.2F, 0.25F, 0);
                        AnimUtil.fade(this, 0.0F, 0.25F, 0);
                        this.m_state = 5;
                     }
                  } else if (this.m_state == 5 && !this.isAnimating(0)) {
                     this.recycle();
                  }
               } else if (this.m_effectType == 17) {
                  if (this.m_state == 3) {
                     if (!this.isAnimating(0)) {
                        // detach does nothing here, since type 17 was never attached.
                        this.detach();
                        if (this.m_moveDef != null && this.m_moveDef.cutscene.compareTo("") != 0) {
                           SoundSettings.playSound(this.m_moveDef.cutscene, -1, 0, false);
                        }

                        MoveAction.createFor(this, 0.2F, 0.2F, 0.25F, 0);
                        AnimUtil.fade(this, 0.0F, 0.25F, 0);
                        this.m_state = 5;
                     }
                  } else if (this.m_state == 5 && !this.isAnimating(0)) {
                     this.recycle();
                  }
               } else if (this.m_effectType == 13) {
                  if (this.m_state == 7) {
                     this.m_timer -= deltaTime;
                     if (this.m_board.getEngine().getHintCount() > this.m_startTick || this.m_timer <= 0.0F) {
                        Vec2 start;
                        // The start point depends on the ability flags, and the first match wins.
                        // adOff enters at x = -width for side 0, or one width past the root width
                        // for other sides, on the target row. adFull enters at y = -height on the
                        // target column. sequenced starts at anchor kind 1 for position
                        // multiplier, and anything else at anchor kind 1 with -1.
                        if (this.m_ability != null && this.m_ability.adOff) {
                           if (this.m_side == 0) {
                              start = (new Vec2()).set(-this.getWidth(), this.m_board.getRowY(this.m_row, true));
                           } else {
                              start = (new Vec2())
                                 .set(this.m_board.getRootWidget().getWidth() + this.getWidth(), this.m_board.getRowY(this.m_row, true));
                           }
                        } else if (this.m_ability != null && this.m_ability.adFull) {
                           start = (new Vec2()).set(this.m_board.getColumnX(this.m_column, true), -this.getHeight());
                        } else if (this.m_ability != null && this.m_ability.sequenced) {
                           start = this.m_board.getAnchorPosition(this.m_side, 1, this.m_multiplier);
                        } else {
                           start = this.m_board.getAnchorPosition(this.m_side, 1, -1);
                        }

                        this.setPosition(start.x, start.y);
                        // Size comes from child 462. The blocker is drawn as particles when
                        // particleOnly is set and as art otherwise, and then travels to the cell
                        // over 0.75 seconds.
                        Widget2 size = this.m_board.getRootWidget().findChild(462, true);
                        this.setSize(size.getWidth(), size.getHeight());
                        LevelBlock block = BoardRules.getBlockerById(this.m_itemId);
                        if (block.particleOnly) {
                           LevelScene.createAt(
                              this,
                              1,
                              this.getWidth() / 2.0F,
                              this.getHeight() / 2.0F,
                              "particles/" + block.particleName,
                              size.getScaleX(),
                              size.getScaleY()
                           ).setAutoReset(true);
                        } else {
                           Widget.createArt(
                              this, 0, 0.0F, 0.0F, this.getWidth(), this.getHeight(), "art/" + block.imageName, 16777215, 0.0F, 0.0F, 1.0F, 1.0F, false
                           );
                        }

                        Tweener.tween(this, this.m_board.getColumnX(this.m_column, true), this.m_board.getRowY(this.m_row, true), 0.75F, 16);
                        this.m_state = 3;
                     }
                  } else if (this.m_state == 3) {
                     if (!this.isAnimating(0)) {
                        // On arrival Piece2.create places blocker itemId for m_side at (column,
                        // row) with amount; the widget then shrinks and fades.
                        Piece2.create(this.m_board.getEngine(), this.m_side, this.m_column, this.m_row, this.m_amount, this.m_itemId);
                        MoveAction.createFor(this, 0.2F, 0.2F, 0.25F, 0);
                        AnimUtil.fade(this, 0.0F, 0.25F, 0);
                        this.m_state = 5;
                     }
                  } else if (this.m_state == 5 && !this.isAnimating(0)) {
                     this.recycle();
                  }
               } else if (this.m_effectType == 14) {
                  if (this.m_state == 2) {
                     if (!this.isAnimating(0)) {
                        this.m_timer = 1.0F;
                        this.m_state = 4;
                     }
                  } else if (this.m_state == 4) {
                     this.m_timer -= deltaTime;
                     if (this.m_timer <= 0.0F) {
                        AnimUtil.fade(this, 0.0F, 0.3F, 0);
                        this.m_state = 5;
                     }
                  } else if (this.m_state == 5 && !this.isAnimating(0)) {
                     this.recycle();
                  }
               } else if (this.m_effectType == 15) {
                  // As with type 1, reaching state 2 here launches the heal in the same call.
                  if (this.m_state == 7) {
                     this.m_timer -= deltaTime;
                     if (this.m_board.getEngine().getHintCount() > this.m_startTick || this.m_timer <= 0.0F) {
                        this.m_state = 2;
                     }
                  }

                  if (this.m_state == 2) {
                     Widget2 size = this.m_board.getRootWidget().findChild(503, false);
                     this.setSize(size.getWidth(), size.getHeight());
                     Widget.createArt(
                        this, 0, 0.0F, 0.0F, this.getWidth(), this.getHeight(), "art/health2", 16777215, 0.0F, 0.0F, 1.0F, 1.0F, false
                     );
                     AnimUtil.fade(this, 1.0F, 0.1F, 65536);
                     // The heal flies to the owner's health label. Owner 0 aims half an icon in
                     // from the label's left edge and curves by a negative random amount; other
                     // owners aim half an icon in from the right edge with a positive curve. This
                     // time is measured in widget heights.
                     Widget hpLabel = this.m_board.findSlot(this.m_ownerIndex + 475, false).getChild(484, false);
                     float targetX;
                     if (this.m_ownerIndex == 0) {
                        targetX = hpLabel.getScreenX() + size.getWidth() / 2.0F;
                     } else {
                        targetX = hpLabel.getScreenX() + hpLabel.getWidth() - size.getWidth() / 2.0F;
                     }

                     float targetY = hpLabel.getScreenY() + hpLabel.getHeight() / 2.0F;
                     float dx = targetX - this.getX();
                     float dy = targetY - this.getY();
                     float time = (dx != 0.0F && dy != 0.0F ? (float)Math.sqrt(dx * dx + dy * dy) : 0.0F) / this.getHeight() * 0.075F + 0.25F
                        + RandomUtil.randomFloat(0.25F);
                     if (this.m_ownerIndex == 0) {
                        WobbleEffect.create(this, targetX, targetY, -RandomUtil.randomFloat(0.4F), time, 2);
                     } else {
                        WobbleEffect.create(this, targetX, targetY, RandomUtil.randomFloat(0.4F), time, 2);
                     }

                     this.m_state = 3;
                  } else if (this.m_state == 3) {
                     if (!this.isAnimating(0)) {
                        // The landing moves the heal from pending into real health with
                        // adjustHealth.
                        SoundSettings.playSound("life_increase", 0, 0, false);
                        this.m_board.getEngine().getCounters()[this.m_ownerIndex].addPendingHealth(-this.m_multiplier);
                        this.m_board.getEngine().getCounters()[this.m_ownerIndex].adjustHealth(this.m_multiplier, false);
                        this.detach();
                        AnimUtil.fade(this, 0.0F, 0.5F, 0);
                        this.m_state = 5;
                     }
                  } else if (this.m_state == 5 && !this.isAnimating(0)) {
                     this.recycle();
                  }
               } else if (this.m_effectType == 9) {
                  if (this.m_state == 2) {
                     if (!this.isAnimating(0)) {
                        this.m_board.findActor(510, true);
                        // The flight goes to cell (amount, multiplier), with a random curve from
                        // -0.3 to 0.3 when there is an active index and a fixed -0.2 otherwise.
                        if (this.m_board.activeIndex != -1) {
                           WobbleEffect.create(
                              this,
                              this.m_board.getColumnX(this.m_amount, true),
                              this.m_board.getRowY(this.m_multiplier, true),
                              RandomUtil.randomRange(-0.3F, 0.3F),
                              0.75F,
                              2
                           );
                        } else {
                           WobbleEffect.create(
                              this, this.m_board.getColumnX(this.m_amount, true), this.m_board.getRowY(this.m_multiplier, true), -0.2F, 0.75F, 2
                           );
                        }

                        this.m_state = 3;
                     }
                  } else if (this.m_state == 3) {
                     if (!this.isAnimating(0)) {
                        // For a real cell, a tile with a transformToken changes to that type under
                        // a kind 4 EffectSprite, and the tile scores itemId * 2000 - 1000, so
                        // itemId 1 gives 1000 and itemId 2 gives 3000. A -1 cell or an empty tile
                        // skips both.
                        if (this.m_amount != -1 && this.m_multiplier != -1) {
                           Piece token = this.m_board.getEngine().getTile(this.m_amount, this.m_multiplier);
                           if (token != null) {
                              if (token.getType().transformToken != null) {
                                 EffectSprite.createWithPosition(
                                    this.m_board,
                                    token.getTile().getX(),
                                    token.getTile().getY(),
                                    4,
                                    0,
                                    0,
                                    null,
                                    0.0F,
                                    ""
                                 );
                                 token.setType(token.getType().transformToken);
                              }

                              this.m_board.getEngine().addScoreAt(this.m_itemId * 2000 - 1000, token.getTile().getX(), token.getTile().getY(), 0, null, false);
                              SoundSettings.playSound("token_highlight", 0, 0, false);
                           }
                        }

                        this.detach();
                        AnimUtil.fade(this, 0.0F, 0.3F, 0);
                        this.m_state = 5;
                     }
                  } else if (this.m_state == 5 && !this.isAnimating(0)) {
                     this.recycle();
                  }
               } else if (this.m_effectType == 18) {
                  if (this.m_state == 2) {
                     if (!this.isAnimating(0)) {
                        // Type 18 flies to the bottom centre of actor 510, curving by 0.2 with an
                        // active index and by -0.2 without one.
                        Widget lifeIcon = this.m_board.findActor(510, true);
                        if (this.m_board.activeIndex != -1) {
                           WobbleEffect.create(
                              this,
                              lifeIcon.getScreenX() + lifeIcon.getWidth() / 2.0F,
                              lifeIcon.getScreenY() + lifeIcon.getHeight(),
                              0.2F,
                              0.75F,
                              2
                           );
                        } else {
                           WobbleEffect.create(
                              this,
                              lifeIcon.getScreenX() + lifeIcon.getWidth() / 2.0F,
                              lifeIcon.getScreenY() + lifeIcon.getHeight(),
                              -0.2F,
                              0.75F,
                              2
                           );
                        }

                        this.m_state = 3;
                     }
                  } else if (this.m_state == 3) {
                     if (!this.isAnimating(0)) {
                        // The landing counts the daily progress and refreshes the board before any
                        // tile change; unlike type 9 it adds no score.
                        this.m_board.getEngine().incrementDaily();
                        this.m_board.refresh();
                        if (this.m_amount != -1 && this.m_multiplier != -1) {
                           Piece token = this.m_board.getEngine().getTile(this.m_amount, this.m_multiplier);
                           if (token != null && token.getType().transformToken != null) {
                              EffectSprite.createWithPosition(
                                 this.m_board,
                                 token.getTile().getX(),
                                 token.getTile().getY(),
                                 4,
                                 0,
                                 0,
                                 null,
                                 0.0F,
                                 ""
                              );
                              token.setType(token.getType().transformToken);
                           }
                        }

                        this.detach();
                        AnimUtil.fade(this, 0.0F, 0.3F, 0);
                        this.m_state = 5;
                     }
                  } else if (this.m_state == 5 && !this.isAnimating(0)) {
                     this.recycle();
                  }
               } else if (this.m_effectType == 20) {
                  if (this.m_state == 3) {
                     if (!this.isAnimating(0)) {
                        if (this.m_moveDef != null && this.m_moveDef.cutscene.compareTo("") != 0) {
                           SoundSettings.playSound(this.m_moveDef.cutscene, -1, 0, false);
                        }

                        // The landing moves the stat on slot multiplier from pending to real, with
                        // the same pairing as types 1 and 34.
                        this.m_board.getEngine().getCounters()[this.m_ownerIndex].addPendingStat(this.m_multiplier, -this.m_amount);
                        this.m_board.getEngine().getCounters()[this.m_ownerIndex].adjustStat(this.m_multiplier, this.m_amount, false);
                        this.detach();
                        MoveAction.createFor(this, 0.2F, 0.2F, 0.25F, 0);
                        AnimUtil.fade(this, 0.0F, 0.25F, 0);
                        this.detach();
                        this.m_state = 5;
                     }
                  } else if (this.m_state == 5 && !this.isAnimating(0)) {
                     this.recycle();
                  }
               } else if (this.m_effectType != 23 && this.m_effectType != 33) {
                  if (this.m_effectType != 28 && this.m_effectType != 29 && this.m_effectType != 30) {
                     if (this.m_effectType == 24) {
                        if (this.m_state == 7) {
                           this.m_timer -= deltaTime;
                           // When the wait ends the effect moves to getAnchorPositionFor with
                           // animationBonus and draws exitFlyEffect at the scale from getTextSize.
                           // It aims at the owner's anchor kind 2 when there is an owner, else at
                           // the cell when both indices are set, else at the board centre.
                           if (this.m_board.getEngine().getHintCount() > this.m_startTick || this.m_timer <= 0.0F) {
                              Vec2 start = this.m_board.getAnchorPositionFor(this.m_side, this.m_ability.animationBonus);
                              this.setPosition(start.x, start.y);
                              Vec2 artScale = this.m_board.getTextSize(this.m_side, this.m_ability.animationBonus);
                              Widget2 size = this.m_board.getRootWidget().findChild(500, true);
                              this.setSize(size.getWidth(), size.getHeight());
                              Widget.createArt(
                                 this, 0, 0.0F, 0.0F, 0.0F, 0.0F, "art/" + this.m_ability.exitFlyEffect, 16777215, 0.5F, 0.5F, artScale.x, artScale.y, false
                              );
                              float targetX;
                              float targetY;
                              if (this.m_ownerIndex != -1) {
                                 Vec2 anchor = this.m_board.getAnchorPosition(this.m_ownerIndex, 2, -1);
                                 targetX = anchor.x;
                                 targetY = anchor.y;
                              } else if (this.m_column != -1 && this.m_row != -1) {
                                 targetX = this.m_board.getColumnX(this.m_column, true);
                                 targetY = this.m_board.getRowY(this.m_row, true);
                              } else {
                                 float boardX = this.m_board.getBoard2().getScreenX();
                                 targetX = this.m_board.getBoard2().getWidth() / 2.0F + boardX;
                                 float boardY = this.m_board.getBoard2().getScreenY();
                                 targetY = this.m_board.getBoard2().getHeight() / 2.0F + boardY;
                              }

                              float dx = targetX - this.getX();
                              float dy = targetY - this.getY();
                              // Time is distance in widths times 0.1 plus 0.1. A flight to an
                              // owner longer than 0.8 seconds is cut by 30 percent, so a distance
                              // of 1000 with width 100 gives 1.1, which becomes 0.77.
                              float time = (dx != 0.0F && dy != 0.0F ? (float)Math.sqrt(dx * dx + dy * dy) : 0.0F) / this.getWidth() * 0.1F + 0.1F;
                              if (this.m_ownerIndex != -1 && time > 0.8F) {
                                 time *= 0.7F;
                              }

                              WobbleEffect.create(this, targetX, targetY, this.m_ownerIndex != -1 ? 0.2F : 0.3F, time, 0);
                              this.m_state = 3;
                           }
                        } else if (this.m_state == 3) {
                           // After the landing the widget shrinks and fades, and the zero timer
                           // lets state 4 fire in the next call.
                           if (!this.isAnimating(0)) {
                              MoveAction.createFor(this, 0.2F, 0.2F, 0.25F, 0);
                              AnimUtil.fade(this, 0.0F, 0.25F, 0);
                              this.m_timer = 0.0F;
                              this.m_state = 4;
                           }
                        } else if (this.m_state == 4) {
                           this.m_timer -= deltaTime;
                           if (this.m_timer <= 0.0F) {
                              // The ability fires only after the flight. A slot index goes through
                              // board.useAbility with code 7 and the target cell, and a piece
                              // index through tryUsePower. For a piece with an owner and
                              // actionEffectEnabled, the sound plays; when any particle name is
                              // set, particles appear at this point and the effect recycles at
                              // once, returning before the detach below.
                              if (this.m_slotIndex >= 0) {
                                 this.m_board.useAbility(7, this.m_side, this.m_slotIndex, this.m_column, this.m_row);
                              } else if (this.m_pieceIndex >= 0) {
                                 this.m_board.getEngine().getCounters()[this.m_side].tryUsePower(this.m_pieceIndex, -1, -1);
                                 if (this.m_ownerIndex != -1 && this.m_ability.actionEffectEnabled) {
                                    if (this.m_ability.actionSound.length() != 0) {
                                       SoundSettings.playSound(this.m_ability.actionSound, 0, 0, false);
                                    }

                                    if (this.m_ability.actionEffect.length() != 0 || this.m_ability.actionEffect2.length() != 0) {
                                       Widget2 particleWidget = this.m_board.getRootWidget().findChild(452, true);
                                       if (this.m_ability.actionEffect.length() != 0) {
                                          LevelScene.createAt(
                                             this.m_board.getWidgets(),
                                             0,
                                             this.getX(),
                                             this.getY(),
                                             "particles/" + this.m_ability.actionEffect,
                                             particleWidget.getWidth(),
                                             particleWidget.getHeight()
                                          ).setAutoReset(true);
                                       }

                                       if (this.m_ability.actionEffect2.length() != 0) {
                                          LevelScene.createAt(
                                             this.m_board.getWidgets(),
                                             0,
                                             this.getX(),
                                             this.getY(),
                                             "particles/" + this.m_ability.actionEffect2,
                                             particleWidget.getWidth(),
                                             particleWidget.getHeight()
                                          ).setAutoReset(true);
                                       }

                                       this.recycle();
                                       return 0;
                                    }
                                 }
                              }

                              this.detach();
                              this.m_state = 5;
                           }
                        } else if (this.m_state == 5 && !this.isAnimating(0)) {
                           this.recycle();
                        }
                     } else if (this.m_effectType == 25) {
                        // Type 25 shrinks and fades on arrival, then releases its cooldown count
                        // just before it recycles.
                        if (this.m_state == 3) {
                           if (!this.isAnimating(0)) {
                              MoveAction.createFor(this, 0.1F, 0.1F, 0.2F, 0);
                              AnimUtil.fade(this, 0.0F, 0.2F, 0);
                              this.m_state = 5;
                           }
                        } else if (this.m_state == 5 && !this.isAnimating(0)) {
                           this.detach();
                           this.m_board.addCooldown(-1);
                           this.recycle();
                        }
                     } else if (this.m_effectType == 26) {
                        if (this.m_state == 7) {
                           this.m_timer -= deltaTime;
                           // Reaching state 2 here runs playFocusEffect within the same call, with
                           // true only when amount is 1.
                           if (this.m_board.getEngine().getHintCount() > this.m_startTick || this.m_timer <= 0.0F) {
                              this.m_state = 2;
                           }
                        }

                        if (this.m_state == 2) {
                           this.m_board.playFocusEffect(this.m_amount == 1);
                           this.recycle();
                        }
                     }
                  } else if (this.m_state == 3) {
                     // For types 28 to 30 the landing tile takes sourceItem with state 0, with no
                     // sound or sprite. State 5 then recycles in the next call without waiting for
                     // any animation.
                     if (!this.isAnimating(0)) {
                        Piece token = this.m_board.getEngine().getTile(this.m_column, this.m_row);
                        if (token != null) {
                           token.setType(this.m_sourceItem);
                           token.setState(0);
                        }

                        this.detach();
                        this.m_state = 5;
                     }
                  } else if (this.m_state == 5) {
                     this.recycle();
                  }
               } else if (this.m_state == 2) {
                  // Type 33 reaches here from its hold. When the timer ends it flies to (m_column,
                  // m_row) over 1 second after a 0.25 second delay, with a curve of
                  // randomFloat(0.5F) - 0.25F. Type 23 skips this and starts in state 3.
                  this.m_timer -= deltaTime;
                  if (this.m_timer <= 0.0F) {
                     WobbleEffect.create(
                        this, this.m_board.getColumnX(this.m_column, true), this.m_board.getRowY(this.m_row, true), RandomUtil.randomFloat(0.5F) - 0.25F, 1.0F, 2
                     ).setDelay(0.25F);
                     this.m_state = 3;
                  }
               } else if (this.m_state == 3) {
                  if (!this.isAnimating(0)) {
                     // Landing on an existing token plays token_drop and runs tickEffect before
                     // the token's type is replaced with sourceItem and its state reset to 0. A
                     // kind 13 EffectSprite is then added on the tile. Without a token only the
                     // fade-out runs.
                     Piece token = this.m_board.getEngine().getTile(this.m_column, this.m_row);
                     if (token != null) {
                        SoundSettings.playSound("token_drop", 0, 0, false);
                        token.tickEffect();
                        token.setType(this.m_sourceItem);
                        token.setState(0);
                        EffectSprite.createWithPosition(
                           this.m_board,
                           token.getTile().getX(),
                           token.getTile().getY(),
                           13,
                           0,
                           0,
                           null,
                           0.0F,
                           ""
                        );
                     }

                     this.detach();
                     MoveAction.createFor(this, 0.2F, 0.2F, 0.25F, 0);
                     AnimUtil.fade(this, 0.0F, 0.25F, 0);
                     this.m_state = 5;
                  }
               } else if (this.m_state == 5 && !this.isAnimating(0)) {
                  this.recycle();
               }
            } else if (this.m_state == 2) {
               // After the fade-in, type 7 moves by 0.7, 1.3 or 1.0 scale units over the same
               // number of seconds for scores below 1500, from 6000, or in between. It starts
               // fading after 0.35, 0.95 or 0.65 seconds. Type 32 moves 1.0 unit over 0.9 seconds
               // and fades after 0.35.
               if (!this.isAnimating(0)) {
                  this.m_timer = 0.35F;
                  float duration = 0.7F;
                  if (this.m_effectType == 32) {
                     duration = 0.9F;
                  }

                  float rise;
                  if (this.m_effectType == 7) {
                     if (this.m_amount < 1500) {
                        rise = 0.7F;
                        duration = 0.7F;
                        this.m_timer = 0.35F;
                     } else if (this.m_amount >= 6000) {
                        rise = 1.3F;
                        duration = 1.3F;
                        this.m_timer = 0.95F;
                     } else {
                        rise = 1.0F;
                        duration = 1.0F;
                        this.m_timer = 0.65F;
                     }
                  } else {
                     rise = 1.0F;
                  }

                  Tweener.tween(this, this.getX(), this.getY() - rise * this.m_board.getScale(), duration, 8);
                  this.m_state = 3;
               }
            } else if (this.m_state == 3) {
               this.m_timer -= deltaTime;
               if (this.m_timer <= 0.0F) {
                  AnimUtil.fade(this, 0.0F, 0.35F, 0);
                  this.m_state = 5;
               }
            } else if (this.m_state == 5 && !this.isAnimating(0)) {
               this.recycle();
            }
         } else if (this.m_state == 2) {
            if (!this.isAnimating(0)) {
               this.m_timer = 0.7F;
               this.m_state = 4;
            }
         } else if (this.m_state == 4) {
            this.m_timer -= deltaTime;
            if (this.m_timer <= 0.0F) {
               AnimUtil.fade(this, 0.0F, 0.3F, 0);
               this.m_state = 5;
            }
         } else if (this.m_state == 5 && !this.isAnimating(0)) {
            this.recycle();
         }
      }

      return 0;
   }

   /**
    * Queues the widget once with board.queueMove until isOwnerReady clears the flag. playEffect
    * calls it before any branch runs.
    */
   public final int register() {
      if (!this.m_registered && this.m_board != null) {
         this.m_board.queueMove(this);
         this.m_registered = true;
      }

      return 0;
   }

   /**
    * Adds the widget to the board's particle list once. Types whose setup never attaches, such as
    * 8, 14 and 17, stay out of that list, and their detach calls do nothing.
    */
   public final int attach() {
      if (!this.m_attached && this.m_board != null) {
         this.m_board.addParticle(this);
         this.m_attached = true;
      }

      return 0;
   }

   @Override
   public final int reset() {
      this.detach();
      this.isOwnerReady();
      this.m_board = null;
      this.m_effectType = 0;
      this.m_moveDef = null;
      this.m_side = 0;
      this.m_ownerIndex = 0;
      this.m_amount = 0;
      this.m_multiplier = 0;
      this.m_state = 0;
      this.m_timer = 0.0F;
      return 0;
   }

   /**
    * Freezes the state machine and disables the widget; resume undoes both.
    */
   public final int pause() {
      this.m_paused = true;
      this.setEnabled(false);
      return 0;
   }

   public final int resume() {
      this.m_paused = false;
      this.setEnabled(true);
      return 0;
   }

   /**
    * Removes the widget from the board's particle list only if attach put it there. The landing
    * steps and reset both call it, and a second call does nothing.
    */
   public final int detach() {
      if (this.m_attached && this.m_board != null) {
         this.m_board.removeParticle(this);
         this.m_attached = false;
      }

      return 0;
   }
}
