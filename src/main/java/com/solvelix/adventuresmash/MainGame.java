package com.solvelix.adventuresmash;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The running app (Clock.current). Its create hook starts the services and the data the screens
 * read and opens the loading scene; each frame it runs the per-frame services and the screens.
 * The replay level, its set and its two script texts are empty: no replay is pending at start.
 */
class MainGame extends Clock {
   static MainGame instance;
   static int replayLevel = 0;
   static String replaySet = "";
   static String replayScript = "";
   static String replayMoves = "";
   static String sharedKey = "";
   static ArrayList<String> sheets;
   static ArrayList<String> fonts;
   int lastMillis;

   MainGame() {
      instance = this;
      BaseApp.getInstance().setGame(new MainGameState());
   }

   String setting(int id) {
      return engine().activity.getString(id);
   }

   /**
    * Starts the server client, the asset server, the rules and saved state, the store and the
    * outside services, then opens the loading scene.
    */
   @Override
   public void start() {
      AppEngineClient.init(this.setting(R.string.server_url), this.setting(R.string.server_params), this.setting(R.string.server_signature));
      sharedKey = this.setting(R.string.server_key);
      AssetManager.setBaseUrl(this.setting(R.string.asset_url));
      SoundManager.init();
      SoundSettings.loadSoundBank();
      MusicController2.loadMusicBank();
      BoardRules.loadData();
      Level.registerSets();
      GameState.init();
      SaveManager.loadGame();
      TournamentManager.initialize();
      ConnectionManager.initialize();
      for (String sku : new String[] {"coins0", "coins1", "coins2", "coins3", "coins4", "coins5", "coins6", "coins1b", "coins2b", "coins3b", "bundle1", "bundle2", "bundle3", "bundle4", "bundle5", "bundle6", "bundle7", "bundle8"}) {
         StoreManager.addProduct(sku, "", 1, "", "", -1);
      }
      StoreManager.addProduct("removeads", "", 2, "", "", -1);
      // A purchase the server has verified is applied to the game's state; load results need no answer.
      ConfigProvider store = new ConfigProvider() {
         public int getFirst(int index) { return 0; }

         public int getSecond(int index) { return 0; }

         public int create(String name, String description, int required, int current, IntList resetA, IntList resetB, IntList resetC) {
            return GameState.loadStringRequest(description, required, current, resetA, resetB, resetC);
         }
      };
      StoreManager.init(store, this.setting(R.string.server_url), "", GameState.getUserId(), "", "");
      StoreManager.startBilling();
      // The social SDK's user is the player's chat id; its unread counts have no reader here.
      ServiceFacade.start("", new IntLookup() {
         public int getCount() { return 0; }

         public int getValueAt(int index) { return 0; }

         public int getIndexOf(String key) { return GameState.setGameSessionName(key); }

         public int getOffset(int index) { return 0; }
      });
      AnalyticsManager.initializeService("", "", "", "");
      AnalyticsManager.setUpRemoteConfig();
      HockeyAppBridge.startCrashReporting("", false);
      Bridge2.start("", false, null);
      PlatformBridge.start("", false, true, false, null);
      TapjoyPlacementManager.initialize("", false, null);
      FacebookSession.startSession("", "", 0, true);
      this.lastMillis = Clock.millis();
      new LoginLoadScene().enter();
   }

   @Override
   public void update() {
      int now = Clock.millis();
      float dt = (now - this.lastMillis) / 1000.0F;
      this.lastMillis = now;
      PluginRegistry.update();
      AssetManager.update();
      SoundManager.update(dt);
      MusicController.update(dt);
      GameState.tickAll(dt);
      ServiceFacade.update();
      Bridge2.pump();
      StoreManager.pollResults();
      Widget.takeFieldMessage(FieldRegistry.pollMessage());
      ScreenManager.update(dt);
   }

   @Override
   public void render() {
      ScreenManager.render();
   }

   @Override
   public void renderSpecial() {
      ScreenManager.render();
   }

   @Override
   public void pause() {
      GameState.flushSaveStatic();
      Bridge2.pause();
   }

   @Override
   public void resume() {
      this.lastMillis = Clock.millis();
      Bridge2.resume();
      GameState.onResumeStatic();
   }

   /**
    * Back goes to the top screen; with none that takes it, the app closes.
    */
   @Override
   public void onKey416() {
      if (!ScreenManager.back()) {
         this.onKey432();
      }
   }

   public void loadAssets() {
      sheets = list("spritesheet", ".json");
      fonts = list("fonts", ".txt");
   }

   static ArrayList<String> list(String dir, String suffix) {
      ArrayList<String> names = new ArrayList<String>();
      try {
         for (String name : engine().activity.getAssets().list("monkey/" + dir)) {
            if (name.endsWith(suffix)) {
               names.add(name);
            }
         }
      } catch (IOException e) {
      }
      return names;
   }

   /**
    * Loads one sprite sheet a call; false once none is left.
    */
   public static boolean loadSpriteSheetStep() {
      if (sheets == null || sheets.isEmpty()) {
         return false;
      }
      TextureLoader.load("spritesheet/", sheets.remove(0), "art/", false);
      return true;
   }

   /**
    * Loads and registers one bitmap font a call; false once none is left.
    */
   public static boolean loadFontStep() {
      if (fonts == null || fonts.isEmpty()) {
         return false;
      }
      String name = fonts.remove(0);
      Widget.registerFont(name.substring(0, name.length() - 4), new BitmapFont().loadFont("fonts/" + name));
      return true;
   }

   /**
    * Starts loading the pictures of the screen's art, named after the screen.
    */
   public static void preloadScreen(String screen) {
      for (String name : list("art", ".png")) {
         if (name.startsWith(screen + "_")) {
            TextureLoader.preload("art/" + name, true, true);
         }
      }
   }

   /**
    * A loaded file of a downloaded package is read where it was stored (its cache entry's url).
    */
   public static String resolveText(String path) {
      CachedResource res = AssetManager.resourceCache.get(path);
      return BaseApp.getInstance().readText(PathUtils.resolve(res != null && res.loaded ? res.getUrl() : path));
   }

   /**
    * A signed request adds the signature made with the shared key. Once the game has them, the
    * player's user key (uk) and Facebook id (ui) go with every request, so the server knows whose it is.
    */
   public static HttpRequestTask sendRequest(String endpoint, String query, String body, RequestCallback callback, boolean includeBody, boolean signed) {
      String user = (GameState.getUserId().length() != 0 ? "&uk=" + MiscUtils.urlEncodeUtf8(GameState.getUserId()) : "")
            + (GameState.getFbId().length() != 0 ? "&ui=" + MiscUtils.urlEncodeUtf8(GameState.getFbId()) : "");
      return AppEngineClient.buildRequest(endpoint, user + query, body, signed ? sharedKey : "", callback, includeBody);
   }

   public static HttpRequestTask buildRequestUrl(String endpoint, String query, String body, RequestCallback callback, boolean includeBody, boolean signed) {
      return sendRequest(endpoint, query, body, callback, includeBody, signed);
   }

   public static int clearCounter() {
      return replayLevel;
   }

   public static String getEmptyText() {
      return replaySet;
   }

   public static String getEmptyLabel() {
      return replayScript;
   }

   public static String getEmptyTitle() {
      return replayMoves;
   }

   static String chapterPackage(int chapterId) {
      return "chapter" + chapterId;
   }

   /**
    * True while the chapter's package is still loading; an unknown package counts as present.
    */
   public static boolean isChapterMissing(int chapterId) {
      return !AssetManager.isPackageReady(chapterPackage(chapterId));
   }

   public static float getChapterProgress(int chapterId) {
      return AssetManager.getPackageProgress(chapterPackage(chapterId));
   }

   /**
    * The tournament's package (packages/<id> on the asset server) is loaded the first time it is
    * asked for; true while it is loading.
    */
   public static boolean isTournamentLocked(Tournament tournament) {
      if (!AssetManager.hasPackage(tournament.tournamentId)) {
         AssetManager.loadPackage(tournament.tournamentId, AssetManager.baseUrl + "packages/" + tournament.tournamentId);
      }
      return !AssetManager.isPackageReady(tournament.tournamentId);
   }

   public static float getTournamentProgress(Tournament tournament) {
      return AssetManager.getPackageProgress(tournament.tournamentId);
   }

   public static void onProfileUpdated() {
      AnalyticsManager.updateUserProfile();
   }

   public static void onSessionOpened() {
      AnalyticsManager.updateUserProfile();
   }

   public static void onUserKeyChanged() {
      HockeyAppBridge.setUserId(GameState.getUserId());
   }

   /**
    * The level flow the remote config names; none is the base flow.
    */
   public static void updateUserName(String flow) {
      GameState.setFlowName(flow.length() == 0 ? "base" : flow);
   }

   public static void clearCache() {
      AssetManager.resetState();
   }

   /**
    * The app's own part of the save: the pending replay.
    */
   public void onEvent(JsonObject json) {
      json.putInt("rpl", replayLevel);
      json.putString("rps", replaySet);
      json.putString("rpc", replayScript);
      json.putString("rpm", replayMoves);
   }

   public void onMessage(JsonObject json) {
      replayLevel = json.getInt("rpl", replayLevel);
      replaySet = json.getString("rps", replaySet);
      replayScript = json.getString("rpc", replayScript);
      replayMoves = json.getString("rpm", replayMoves);
   }
}
