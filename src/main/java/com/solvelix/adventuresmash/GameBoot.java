/*
 * Fills the static state that other classes read, then starts the game. init first builds a table
 * of URL-safe ASCII characters, next resets screen, scene, tutorial and login state, and then
 * gives each shared pool, queue, table and singleton a new object. Calling init again replaces
 * every one of these objects, so anything they held is dropped.
 */
package com.solvelix.adventuresmash;

/**
 * The program's start: init gives the shared lists, pools, tables and singletons their objects
 * (nothing else creates them), start creates the app, which hands its game to the engine.
 */
class GameBoot {
   public static void init() {
      // Marks with 1 each of the 128 ASCII codes that is a letter, a digit or one of - _ . ~, the
      // set that percent-encoding leaves unchanged, and leaves every other code 0; for example 'a'
      // (97) gets 1 and space (32) gets 0.
      MiscUtils.urlSafeChars = new int[128];
      for (int c = 0; c < 128; c++) {
         if (Character.isLetterOrDigit(c) || "-_.~".indexOf(c) >= 0) {
            MiscUtils.urlSafeChars[c] = 1;
         }
      }
      // Sixteen sound channel slots, each starting null.
      SoundManager.channels = new ItemTicket[16];
      // Empties the screen stack and nulls the current scene and the singleton layers, so a
      // repeated init starts with no screen open.
      ScreenManager.stack.clear();
      SceneDirector.current = null;
      IconBarScene.instance = null;
      TutorialLayer.instance = null;
      TutorialManager.lessons = null;
      LoginLoadScene.stepIndex = 0;
      ServiceFacade.lastLabel = "";
      AbilityBar.instance = new AbilityBar().init();
      ActionInstance.pool = new ActionInstanceList().build();
      ActionQueue.instance = new ActionQueue().getInstance();
      AiBehaviorLoader.instance = new AiBehaviorLoader().load();
      // Waiting and active files get two separate queues, and the cache, the packages table and
      // each kind of asset task get their own objects.
      AssetManager.waitingFiles = new ResourceQueue().init();
      AssetManager.activeFiles = new ResourceQueue().init();
      AssetManager.resourceCache = new ResettableStringRanker().reset();
      AssetManager.loadQueue = new LoadTaskList().init();
      AssetManager.textures = new TextureTaskList().init();
      AssetManager.soundQueue = new SoundTaskList().init();
      AssetManager.sprites = new SpriteTaskList().init();
      AssetManager.packages = new SortedStringStackB().reset();
      // These Board scratch lists and moves are static, so one set is shared by every board rather
      // than built per board.
      Board.leftMatches = new SearchableArray().self();
      Board.pathA = new AblList().build();
      Board.pathB = new AblList().build();
      Board.scratchTiles = new SearchableArray().self();
      Board.tileBatch = new SearchableArray().self();
      Board.cascadeTiles = new SearchableArray().self();
      Board.moveA = new Move();
      Board.moveB = new Move();
      Board.moveQueue = new MoveQueue().init();
      Board.scratchTiles2 = new SearchableArray().self();
      Board.bonusCandidates = new SearchableArray().self();
      Board.shufflePieces = new SearchableArray().self();
      // BoardRules gets one new table per kind of game data. Automatics, weapons, equipment,
      // abilities and powers each get their own SortedStringPoolC, so filling one leaves the
      // others as they are.
      BoardRules.chapters = new IndexRangeList();
      BoardRules.characters = new SortedStringBagB().reset();
      BoardRules.mapCharacters = new SortedStringIndexC().reset();
      BoardRules.backgrounds = new SortedStringTableC().reset();
      BoardRules.colors = new SortedStringRegistryC().reset();
      BoardRules.types = new SortedStringListC().reset();
      BoardRules.tokens = new SortedStringStackC().reset();
      BoardRules.tokenList = new LevelData().create();
      BoardRules.blockersByName = new SortedStringBagC().reset();
      BoardRules.blockersById = new ChainedSubtractorB().reset();
      BoardRules.kinds = new SortedStringSetC().reset();
      BoardRules.operations = new SortedStringCacheC().reset();
      BoardRules.automatics = new SortedStringPoolC().reset();
      BoardRules.weapons = new SortedStringPoolC().reset();
      BoardRules.equipment = new SortedStringPoolC().reset();
      BoardRules.abilities = new SortedStringPoolC().reset();
      BoardRules.powers = new SortedStringPoolC().reset();
      // Four distinct Vec2 objects, so writing a lesson's position, size or either arrow point
      // never changes another of them.
      LessonStep.scratchPos = new Vec2();
      LessonStep.scratchSize = new Vec2();
      LessonStep.leftArrow = new Vec2();
      LessonStep.rightArrow = new Vec2();
      LevelScene.fileHash = new SortedStringRegistry().reset();
      LevelScene.recycler = new RopeList().init();
      // Each recyclable action, rule and piece type gets its own pool object here.
      ListenerAction.pool = new ListenerActionList().build();
      Piece2.spawnCandidates = new AblList().build();
      Piece2.pathQueue = new AblList().build();
      PoolEntry.pool = new PoolEntryList().build();
      PooledEffect2.bufferPool = new BufferPool().init();
      PooledEffect2.freeList = new ItemStack().init();
      PooledPoint.pool = new IndexedStack().self();
      Registry.idTable = new SortedStringIndexB().reset();
      Registry.resources = new SortedStringListB().reset();
      Rule.pool = new RuleList().build();
      SimpleAction.pool = new SimpleActionList().build();
      SpineAttachment.pool = new AttachmentPool().init();
      // Tips and help entries each get a full collection and a separate filtered one.
      TipManager.tips = new IndexedClearableArray().self();
      TipManager.helpEntries = new ClearableCollection().self();
      TipManager.filteredTips = new IndexedClearableArray().self();
      TipManager.filteredHelp = new ClearableCollection().self();
      TransitionAction.pool = new TransitionActionList().build();
   }

   public static void start() {
      // The new MainGame is not stored here; the rest of start-up happens inside its construction.
      new MainGame();
   }
}
