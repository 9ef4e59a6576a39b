/*
 * Keeps the player's whole game state in one static instance and keeps it in step with local
 * saves, a game server and a Facebook session. Static accessors read and change fields on
 * `instance`, and most changes call scheduleSave, which only sets flags. update, reached through
 * tickAll with a time delta, does the real work: the SaveManager save, the timed "svst" upload in
 * online mode, life and token regeneration, the login steps and periodic "upcl" syncs. Purchases
 * of coins, tokens, extra lives and swaps go through queue methods that either apply locally or
 * send through sendUpdate; while a request is in flight they are parked in pending fields and
 * replayed by flushPendingActions when onComplete receives the reply. serializeState and loadState
 * write and read the "pd" JSON object, and loadState reads fields according to the stored version
 * number; most static accessors dereference instance without a null check, so init must run first.
 */
package com.solvelix.adventuresmash;

class GameState
    implements SoundFinishedCallback, RequestCallback
{

    /**
     * Seconds between two regenerated lives, used by the regeneration block in update and by
     * getLifeRegenTime; in online mode each successful "upcl" reply replaces it with the server's
     * "li" value.
     */
    public static int lifeRegenInterval = 1800;
    /**
     * Token counterpart of lifeRegenInterval; it has no initializer, so it stays zero until a
     * successful "upcl" reply supplies "ti".
     */
    public static int tokenRegenInterval;
    /**
     * Highest playable level index. setLastVersion only accepts values below 144, which keeps
     * maxLevel + 1, the value advanceLevel and syncLevel may store, inside the 145 score boards
     * (indexes 0 to 144) that resetState and loadState create.
     */
    public static int maxLevel;
    /**
     * The single state object created by init; static accessors dereference it directly.
     */
    static GameState instance;
    /**
     * Set once TapjoyManager.spendCurrency has been accepted; update then waits until the balance
     * is no longer pending before crediting the spent amount as coins.
     */
    static boolean retryPending;
    /**
     * Delay in seconds between spend retries: 0 means none yet, then 15, and each further miss
     * doubles it with no upper bound (15, 30, 60, ...).
     */
    static int retryBackoff;
    /**
     * Clock value at which update next tries to spend the TapjoyManager balance; 0 means no
     * attempt is scheduled. resetRefresh sets it to now.
     */
    static int retryAt;
    /**
     * Cleared at the start of each update and set by applyFriendsRecords when a player record
     * changed or was added, so getFlagB reports changes made since the current update began.
     */
    boolean dataChanged = false;
    /**
     * update moves through loginStarted, loginDone and loginPending in that order, each at most
     * once: start the Facebook session, report it open, then begin play or log out.
     */
    boolean loginStarted = false;
    boolean loginDone = false;
    boolean loginPending = false;
    boolean online = false;
    /**
     * While true in offline mode, update sends one plain "upcl" when the screen state is 0; the
     * third login stage also waits for it to clear in that mode.
     */
    boolean startupPending = true;
    /**
     * The one "upcl" request in flight. While it is non-null the queue methods park their
     * arguments instead of sending, update counts toward the 30 timeout, and onComplete matches
     * replies against it.
     */
    HttpRequestTask activeRequest = null;
    /**
     * Set by enterIdle and by beginPlay when a session is already under way; while it is true
     * beginPlay does nothing and onComplete skips enterIdle. logOut clears it.
     */
    boolean loggingOut = false;
    boolean autoSend = true;
    /**
     * Server key for this player. It stays empty until a server record with "me" supplies "us"
     * through setUserId; sendUpdate adds "&cr=1" while it is empty.
     */
    String userId = "";
    /**
     * Login screen state driven by setScreenState: 0 initial, 2 key request, 3 waiting for
     * Facebook login, 4 set by logOut and by a login timeout, 5 set after a profile load by
     * refreshProfile or enterIdle.
     */
    int screenState = 0;
    String displayName = "";
    String firstName = "";
    String lastName = "";
    String email = "";
    String gender = "";
    String locale = "";
    String ageRange = "";
    int currentLevel = 0;
    /**
     * One past the highest level the player may enter; getLevelCapped(false) never returns more
     * than maxUnlocked - 1. It starts at 15, tryUnlock raises it to 30 and then by whole chapters.
     */
    int maxUnlocked = 15;
    /**
     * Highest level reached, raised by updateHighScore and syncLevel; saved as "hlp".
     */
    int helpLevel = 0;
    /**
     * Set by scheduleSave and consumed by update or flushSave, which call SaveManager.saveGame
     * once however many changes were made in between.
     */
    boolean saveRequested = false;
    String fbId = "";
    /**
     * wasChanged marks an immediate upload request and savedTimer is its countdown, decreased by
     * update's delta while no "upcl" is in flight; when it runs out the serialized save is posted
     * as "svst".
     */
    boolean wasChanged = false;
    float savedTimer = 0.0F;
    /**
     * When set, the next sendUpdate attaches the JSON stats body; sendUpdate clears it right after
     * sending.
     */
    boolean statsDirty = false;
    /**
     * Names of rewards the player has claimed; getLevelLabel checks four of them and
     * serializeState stores them as "rw".
     */
    RewardSet boosters = new RewardSet().init();
    boolean newSession = false;
    int starsSpent = 0;
    int coins = 0;
    boolean noAds = false;
    float requestTimer = 0.0F;
    /**
     * In online mode sendUpdate only sends while this is true; onComplete sets it when the "ldst"
     * load request ends.
     */
    boolean canAttempt = true;
    /**
     * Time accumulated from update's delta since the active request was sent; update abandons the
     * request as failed once it reaches 30.
     */
    float elapsed = 0.0F;
    /**
     * Clock value of the last send; update resends once syncInterval has passed since it.
     */
    int lastSync = 0;
    boolean forceSync = false;
    /**
     * Wait between periodic syncs; each send doubles it up to 300, so 60, 120, 240, 300, 300.
     */
    int syncInterval = 60;
    /**
     * Coin cost sent with the last update; onComplete spends it locally when the purchase succeeds
     * for a player who is not opted in.
     */
    int lastStartLevel = 0;
    boolean optedIn = false;
    int lastAttemptCount = 0;
    /**
     * Lives accepted from friends in online mode, added to the next update's "&al" value and then
     * cleared.
     */
    int pendingGrant = 0;
    /**
     * Lives requested by the update in flight (pendingGrant plus the lives argument); onComplete
     * applies them locally on success when not online.
     */
    int bonusLives = 0;
    /**
     * The four apiId/apiCount pairs record the powerups sent with the update in flight (-1 and 0
     * for an unused slot) so onComplete can apply them on success when not online.
     */
    int apiId1 = 0;
    int apiCount1 = 0;
    int apiId2 = 0;
    int apiCount2 = 0;
    int apiId3 = 0;
    int apiCount3 = 0;
    int apiId4 = 0;
    int apiCount4 = 0;
    /**
     * Ids of completed events already rewarded by setPeriods; saved as "eto", and ids
     * TournamentManager does not know are reported to the server in "&lt".
     */
    ResettableStringMatcher invitedFriends = new ResettableStringMatcher().reset();
    /**
     * Coins added with countRequest_ set; sent as "&rc" and reduced by the "rc" count the server
     * reports as handled, never below zero.
     */
    int requestCount = 0;
    /**
     * One ScoreBoard per level index; resetState and loadState fill indexes 0 to 144 and
     * addBoosterLevel may add more.
     */
    ScoreBoardList levels = new ScoreBoardList().init();
    /**
     * Total coins spent through spendCoins, counting the full amount even when the balance was
     * clamped at zero.
     */
    int cumulativeCoins = 0;
    int coinsPurchased = 0;
    int dailyBonus = 0;
    /**
     * Win stats for the JSON body: winCount holds coins won (from addCoins) while winPosition and
     * winTotal hold a booster slot and amount (from useBoosterSlot); each setter clears the other
     * form.
     */
    int winStreak = 0;
    int winCount = 0;
    int winPosition = -1;
    int winTotal = 0;
    /**
     * Key state compared by hasKeySet; the keys go to the server only when keyCount matches the
     * current chapter.
     */
    int keyCount = 0;
    String keyA = "";
    String keyB = "";
    String keyC = "";
    String gameSession = "";
    /**
     * Wheel spin result from the server; -1 means none, and loadState turns a stored 0 into -1.
     */
    int spinResult = -1;
    /**
     * While set, onComplete keeps the local wantsReward instead of taking "wr" from the server;
     * clearWheelFlag sets it and resetBoosterRequest clears it.
     */
    boolean pendingPurchase = false;
    /**
     * Copy of pendingPurchase taken when an update is sent, so the reply to a request sent during
     * a pending purchase also leaves wantsReward alone; flushPendingActions clears it.
     */
    boolean sentFlag = false;
    /**
     * Set when an update fails and cleared by the next success. It is saved as "rf", and both
     * loadState and onResume mark stats dirty when it is set, so stats lost with the failed
     * request are sent again.
     */
    boolean refreshed = false;
    /**
     * Status of each kind of purchase: 0 idle, 1 parked behind the active request, 2 sent and
     * awaiting reply, 3 succeeded, 4 refused or failed. The isBoost accessors near the end read
     * these values.
     */
    int lifeRequest = 0;
    int hintRequest = 0;
    int extraLifeRequest = 0;
    int swapRequest = 0;
    /**
     * Sync stage: 0 none, 1 set by setSyncState, which sends at once, 2 waiting to sync, 3 synced;
     * update resends periodically only in stages 2 and 3.
     */
    int syncState = 0;
    /**
     * Becomes true when an "upcl" request ends, even on failure, and setSyncState(1) clears it;
     * maybeSync, pruneRequests and the stats send in update wait for it.
     */
    boolean loaded = false;
    /**
     * Arguments of a queueAction call parked while another request was in flight;
     * flushPendingActions replays them and then resets the ids to -1 and the counts to 0.
     */
    int pendingCoinCost = 0;
    int pendingAttempt = 0;
    int pendingLives = 0;
    int pendingPowerupId1 = 0;
    int pendingPowerupCount1 = 0;
    int pendingPowerupId2 = 0;
    int pendingPowerupCount2 = 0;
    int pendingPowerupId3 = 0;
    int pendingPowerupCount3 = 0;
    int pendingPowerupId4 = 0;
    int pendingPowerupCount4 = 0;
    /**
     * Current lives; update regenerates them up to getLifeCap and, in online mode, replies replace
     * them with the server's "lb".
     */
    int lives = 0;
    /**
     * Raises the life cap from 5 to 8.
     */
    boolean lostLives = false;
    /**
     * Clock value at which the current life interval started; 0 means regeneration is not running.
     */
    int lifeTimer = 0;
    /**
     * The four booster slots created by resetState; the slot index is the one purchase item types
     * 4 to 7 address.
     */
    BoosterList boosterSlots = null;
    int pendingLevel = 0;
    String pendingLevelName = "";
    /**
     * Tokens for level entries; regenerated up to getMaxTokens and overwritten by the server's
     * "tb".
     */
    int tokens = 0;
    boolean pendingAsk = false;
    int pendingSwapId = 0;
    FriendList friends = new FriendList().init();
    /**
     * waitingSync holds from maybeSync until FacebookSession stops being busy; syncAgain then asks
     * update to run pruneRequests once.
     */
    boolean waitingSync = false;
    boolean syncAgain = false;
    /**
     * Throttle level for update's next maybeSync call: 2 by default, lowered by a throttled call
     * with a smaller priority and reset after each refresh.
     */
    int syncPriority = 2;
    int syncStart = 0;
    /**
     * Start time and chapter of the time-based unlock that tryUnlock uses when the star
     * requirement is not met.
     */
    int unlockStart = 0;
    int unlockLevel = 0;
    boolean dailyBonusChecked = false;
    /**
     * friendsRefreshPending covers the FacebookSession friend entry fetch; when it ends,
     * friendsQueryNeeded asks update to send the "adff" query, whose reply comes back through
     * friendsPending.
     */
    boolean friendsRefreshPending = false;
    boolean friendsQueryNeeded = false;
    HttpRequestTask friendsPending = null;
    /**
     * The "ldst" load request; while it is non-null, update skips the screen-state handling.
     */
    HttpRequestTask loadRequest = null;
    int friendsRefreshTime = 0;
    boolean inMenu = false;
    /**
     * Set by markSessionStart; update holds back periodic syncs until more than 75 seconds have
     * passed since it.
     */
    int lastActivity = 0;
    int tokenTimer = 0;
    String flowName = "base";
    /**
     * Four counters addressed by getBoosterValue and setBoosterValue with the keys 8, 2 or 4, 16
     * and 32.
     */
    int smallCount = 0;
    int hintCount = 0;
    int shuffleCount = 0;
    int bombCount = 0;
    /**
     * Stamp set by resetIdleCount in offline mode; a later loadState that finds it set takes one
     * life and clears it.
     */
    int lifeLossTime = 0;
    boolean noLives = false;
    boolean noTokens = false;
    /**
     * Event ids the server lists as open tasks ("to"); setTasks replaces them and setPeriods
     * removes completed ones.
     */
    ResettableStringMatcher taskIds = new ResettableStringMatcher().reset();
    /**
     * Coins earned as reported by the server's "ce"; onComplete only applies increases.
     */
    int earned = 0;
    int purchaseCount = 0;
    int purchaseTime = 0;
    int characterId = 0;
    int starsUnlock = 0;
    /**
     * Last map position and zoom stored by setLastPosition; 9999 is the value before any position
     * is stored.
     */
    float lastX = 9999.0F;
    float lastY = 9999.0F;
    float lastZ = 9999.0F;
    boolean tutorialEnabled = true;
    /**
     * Last level position per 0-based chapter; getChapterProgress grows and clamps it and
     * storeLevelHistory writes to it.
     */
    int[] powerups = StringUtils.emptyInts;
    /**
     * Saved only when not negative, so -1 round-trips as an absent key.
     */
    int lastFrom = -1;
    int lastEvent = -1;
    /**
     * Set from the server's "wr" flag; isWheelEnabled requires it.
     */
    boolean wantsReward = false;
    int hintCap = 0;
    /**
     * Reset to 1 and incremented by the static methods below; saved as "atp".
     */
    int actionPoints = 1;
    int lossStreak = 0;
    boolean tutorialDone = false;
    /**
     * Ad pacing: idleStart is the clock value of the last ad reset and idlePresses the count since
     * then; canShowAd compares them with adTimeA and adCountA.
     */
    int idleStart = 0;
    int idlePresses = 0;
    int idleCount = 10;
    /**
     * interstitialFlag, fiveTime and fsCount drive isDailyBonusDue; a server reply with "fi"
     * clears the flag.
     */
    boolean interstitialFlag = true;
    int fiveTime = 0;
    int fsCount = 0;
    boolean wheelClaimed = false;
    int wheelTime = 0;
    boolean wheelInvited = false;
    int hintStart = 0;
    /**
     * Four time stamps read and written through getOtherTime and touchOtherTime; indexes outside 0
     * to 3 are ignored.
     */
    int[] otherTimes = new int[4];
    /**
     * revives and reviveTime drive shouldShowReward; setRetryLimit sets revives to 689, which
     * makes shouldShowReward return false.
     */
    int revives = 0;
    int reviveTime = 0;
    int chestTime = 0;
    int sendTime = 0;
    int firstPlayTime = 0;
    /**
     * Purchase counts per SKU key and cooldown start times per key, saved as "sba" and "sta".
     */
    SortedStringPool skuPurchaseCounts = new SortedStringPool().reset();
    SortedStringPool cooldownStarts = new SortedStringPool().reset();
    boolean firstChapterAvailable = true;
    int popupTime = 0;
    boolean promoShown = false;
    int nudgeCount = 0;
    /**
     * The last "ad" config string parsed by setLastVersionFromAd and the four values taken from
     * it; the initializers are the defaults used when the string is empty or has fewer than four
     * parts.
     */
    String adConfig = "";
    int adTimeA = 480;
    int adCountA = 2;
    int adTimeB = 600;
    int adMinLevel = 5;
    /**
     * Lives and tokens at the last resume or load, read by getStartLivesValue and
     * getStartTokensValue.
     */
    int startLives = 0;
    int startTokens = 0;
    int startChapter = 0;
    /**
     * boosting and boostId mark the level for which setBoosting was started; isBoostFlag reports
     * the flag only for that level.
     */
    boolean boosting = false;
    int boostId = -1;
    /**
     * Time between the saved "lat" stamp and the last load.
     */
    int sessionTime = 0;
    boolean firstRun = true;
    int saveVersion = 0;
    boolean sentOnce = false;
    boolean tutorialSkipped = false;
    int chargeTotal = 0;
    /**
     * Reward of the level left by the last advanceLevel; rewardType -1 means none recorded.
     */
    int rewardType = -1;
    Gear rewardItem = null;
    int rewardAmount = 0;
    /**
     * isWheelEnabled caches its config check here after the first evaluation.
     */
    boolean wheelChecked = false;
    boolean wheelEnabled = false;

    public static String getUserId()
    {
        return instance.userId;
    }

    public static String getDisplayName()
    {
        return instance.displayName;
    }

    public static String getFirstName()
    {
        return instance.firstName;
    }

    public static String getLastName()
    {
        return instance.lastName;
    }

    public static String getEmail()
    {
        return instance.email;
    }

    public static String getGender()
    {
        return instance.gender;
    }

    public static String getLocale()
    {
        return instance.locale;
    }

    public static String getAgeRange()
    {
        return instance.ageRange;
    }

    /**
     * With hardCap_ true the current level is returned as it is; otherwise it is limited to
     * maxUnlocked - 1 and then to maxLevel. Example: currentLevel 15 and maxUnlocked 15 give 14,
     * unless maxLevel is lower.
     */
    public static int getLevelCapped(boolean hardCap_)
    {
        int level;
        if (hardCap_)
        {
            level = instance.currentLevel;
        } else
        {
            level = instance.currentLevel;
            if (level >= instance.maxUnlocked)
            {
                level = instance.maxUnlocked - 1;
            }
            if (level > maxLevel)
            {
                level = maxLevel;
            }
        }
        return level;
    }

    /**
     * Requests a local save and, in online mode, schedules the upload of the saved state.
     */
    public static int scheduleSave(boolean immediate_)
    {
        // The flag only marks the state; update or flushSave writes the save later, so many calls
        // between two updates lead to a single SaveManager.saveGame.
        instance.saveRequested = true;
        // The server upload is only timed in online mode with a Facebook id; otherwise only the
        // local save is requested.
        if (instance.online && instance.fbId.length() != 0)
        {
            // An immediate request, or any call while an earlier immediate one is still waiting,
            // sets the countdown to 1 so the upload follows quickly; wasChanged stays true until
            // update posts.
            if (immediate_ || instance.wasChanged)
            {
                instance.wasChanged = true;
                instance.savedTimer = 1.0F;
            } else
            if (instance.savedTimer > 0.0F)
            {
                // A running countdown grows by 1 per call and is capped at 10; a stopped one
                // starts at 10. Example: 9.5 plus 1 is capped to 10, so a burst of saves moves the
                // upload at most 10 of update's delta units past the last call.
                instance.savedTimer += 1.0F;
                if (instance.savedTimer > 10F)
                {
                    instance.savedTimer = 10F;
                }
            } else
            {
                instance.savedTimer = 10F;
            }
        }
        return 0;
    }

    /**
     * The flag makes the next sendUpdate attach the JSON stats body, and makes update send an
     * update on its own once loaded, with a user key and no request in flight.
     */
    public static int markStatsDirty()
    {
        instance.statsDirty = true;
        return 0;
    }

    /**
     * Returns 1 when level_ is above helpLevel and 0 otherwise; with apply_ false it only tests,
     * which is how getLevelLabel uses it. Reaching level 1 also marks stats dirty.
     */
    public static int updateHighScore(int level_, boolean apply_)
    {
        int result = 1;
        if (level_ > instance.helpLevel)
        {
            if (apply_)
            {
                instance.helpLevel = level_;
                scheduleSave(false);
                if (level_ == 1)
                {
                    markStatsDirty();
                }
                AnalyticsManager.updateUserProfile();
            }
        } else
        {
            result = 0;
        }
        return result;
    }

    /**
     * Builds the level number shown to the player, with a ".5" label for in-between states.
     * Example: currentLevel 15 with maxUnlocked 15 gives a soft cap of 14 and a hard value of 15,
     * so the label is "15.5"; currentLevel 3 without the "SHUFFLE" reward gives level 4, a reward
     * level, so the label is "3.5".
     */
    public static String getLevelLabel()
    {
        boolean rewardLevel = false;
        int level = getLevelCapped(false) + 1;
        // Level 1 shows as 0 while helpLevel is still 0, since updateHighScore(1, false) returns
        // non-zero only when 1 exceeds helpLevel.
        if (level == 1 && updateHighScore(1, false) != 0)
        {
            level = 0;
        }
        String label;
        // The soft cap lies exactly one below the hard value when the player is held at a limit,
        // for example with currentLevel equal to maxUnlocked.
        if (getLevelCapped(false) == getLevelCapped(true) - 1)
        {
            label = String.valueOf(level) + ".5";
        } else
        {
            boolean claimed;
            // Levels 4, 8, 11 and 14 hand out a named reward; until that reward is in boosters the
            // label stays half a level back.
            if (level == 4)
            {
                claimed = instance.boosters.contains("SHUFFLE");
                rewardLevel = true;
            } else
            if (level == 8)
            {
                claimed = instance.boosters.contains("STUN");
                rewardLevel = true;
            } else
            if (level == 11)
            {
                claimed = instance.boosters.contains("SWAP");
                rewardLevel = true;
            } else
            if (level == 14)
            {
                claimed = instance.boosters.contains("UNDO");
                rewardLevel = true;
            } else
            {
                claimed = false;
            }
            String.valueOf(level);
            if (rewardLevel && !claimed)
            {
                level--;
                label = String.valueOf(level) + ".5";
            } else
            {
                label = String.valueOf(level);
            }
        }
        return label;
    }

    public static String getFbId()
    {
        return instance.fbId;
    }

    public static boolean isNewSession()
    {
        return instance.newSession;
    }

    public static int getStarsSpent()
    {
        return instance.starsSpent;
    }

    public static int getCoinCount()
    {
        return instance.coins;
    }

    public static boolean isNoAds()
    {
        return instance.noAds;
    }

    /**
     * Builds "level,stars,score" triples for every level that has a score.
     */
    public static String getBoosterSummary()
    {
        // i counts every board, including those without hints, so the written level number is the
        // 1-based board index. Example: index 2 with 3 stars and 1200 hints adds "3,3,1200";
        // setLevelStatus reads this format back.
        ScoreBoardIterator it = instance.levels.iterator();
        String summary = "";
        int i = 0;
        while (it.hasNext())
        {
            ScoreBoard scoreBoard = it.next();
            if (scoreBoard.hints > 0)
            {
                if (summary.length() != 0)
                {
                    summary = summary + ",";
                }
                summary = summary + String.valueOf(i + 1) + "," + String.valueOf(scoreBoard.stars) + "," + String.valueOf(scoreBoard.hints);
            }
            i++;
        }
        return summary;
    }

    public static boolean hasKeySet()
    {
        // True when keyCount equals the 1-based chapter of currentLevel, as given by
        // BoardRules.getChapterIndex plus one; sendUpdate only includes the keys then.
        return instance.keyCount == BoardRules.getChapterIndex(instance.currentLevel) + 1;
    }

    public static int getKeyCount()
    {
        return instance.keyCount;
    }

    public static String getKeyA()
    {
        return instance.keyA;
    }

    public static String getKeyB()
    {
        return instance.keyB;
    }

    public static String getKeyC()
    {
        return instance.keyC;
    }

    public static String getGameSession()
    {
        return instance.gameSession;
    }

    public static int getSpinResult()
    {
        return instance.spinResult;
    }

    public static int getMaxUnlocked()
    {
        return instance.maxUnlocked;
    }

    /**
     * State 1 clears loaded and sends a plain update straight away; the other states are only
     * stored and are acted on by update and isSyncPending.
     */
    public final int setSyncState(int state_)
    {
        syncState = state_;
        if (syncState == 1)
        {
            loaded = false;
            sendUpdate(0, 0, "", 0, false, 0, -1, -1, 0, -1, 0, -1, 0, -1, 0);
        }
        return 0;
    }

    public static int getLifeCap()
    {
        // Regeneration, purchases through gifts and the "full" checks all stop at this cap.
        return instance.lostLives ? 8 : 5;
    }

    /**
     * Offline-only change: adds amount_ without clamping, so purchases and rewards can lift lives
     * above the cap, and at or above the cap the regeneration timer stops. In online mode lives
     * come from the server instead.
     */
    public static int setLifeProgress(int amount_)
    {
        if (!instance.online)
        {
            instance.lives += amount_;
            if (instance.lives >= getLifeCap())
            {
                instance.lifeTimer = 0;
            }
            scheduleSave(false);
        }
        return 0;
    }

    /**
     * Returns null for a slot outside the list.
     */
    public static Booster getBoosterSlot(int slot_)
    {
        Booster booster;
        if (slot_ >= 0 && slot_ < instance.boosterSlots.size())
        {
            booster = instance.boosterSlots.get(slot_);
        } else
        {
            booster = null;
        }
        return booster;
    }

    /**
     * When not online the slot count changes locally. When online the server owns the counts, so
     * only a non-zero winStreak_ does anything: it records slot and amount as win stats, clears
     * winCount, and marks stats for the next JSON body.
     */
    public static int useBoosterSlot(int slot_, int amount_, int winStreak_)
    {
        if (!instance.online)
        {
            getBoosterSlot(slot_).addCount(amount_);
        } else
        if (winStreak_ != 0)
        {
            instance.winStreak = winStreak_;
            instance.winPosition = slot_;
            instance.winTotal = amount_;
            instance.winCount = 0;
            markStatsDirty();
        }
        return 0;
    }

    /**
     * Passes amount_ to each slot through useBoosterSlot, so counts only change when not online;
     * an amount of zero does nothing.
     */
    public static int addToAllBoosters(int amount_)
    {
        if (amount_ != 0)
        {
            for (int i = 0; i < getBoosterCount(); i++)
            {
                useBoosterSlot(i, amount_, 0);
            }
        }
        return 0;
    }

    /**
     * The balance is clamped at zero but cumulativeCoins grows by the full amount. Example: 30
     * coins, spend 50: coins become 0 and cumulativeCoins grows by 50.
     */
    public final int spendCoins(int amount_)
    {
        coins -= amount_;
        if (coins < 0)
        {
            coins = 0;
        }
        cumulativeCoins += amount_;
        scheduleSave(false);
        AnalyticsManager.updateUserProfile();
        return 0;
    }

    /**
     * Spends coins on lives and powerups, locally or through the server depending on the mode.
     */
    public static int queueAction(int coinCost_, int attempt_, int lives_, int powerupId1_, int powerupCount1_, int powerupId2_, int powerupCount2_,
            int powerupId3_, int powerupCount3_, int powerupId4_, int powerupCount4_)
    {
        // When coinCost_ exceeds the balance, nothing changes and the status becomes 4.
        if (coinCost_ <= instance.coins)
        {
            // The server handles the call when an opted-in player spends coins, when an attempt
            // count is given, or in online mode when any lives or powerups change; everything else
            // is applied locally below.
            if (instance.optedIn && coinCost_ > 0 || attempt_ != 0 || instance.online && (lives_ != 0 || powerupCount1_ != 0 || powerupCount2_ != 0 || powerupCount3_ != 0 || powerupCount4_ != 0))
            {
                // Only one set of arguments can be parked, so a second call before the reply
                // overwrites the first; flushPendingActions replays the parked call when the
                // active request ends.
                if (instance.activeRequest != null)
                {
                    instance.lifeRequest = 1;
                    instance.pendingCoinCost = coinCost_;
                    instance.pendingAttempt = attempt_;
                    instance.pendingLives = lives_;
                    instance.pendingPowerupId1 = powerupId1_;
                    instance.pendingPowerupCount1 = powerupCount1_;
                    instance.pendingPowerupId2 = powerupId2_;
                    instance.pendingPowerupCount2 = powerupCount2_;
                    instance.pendingPowerupId3 = powerupId3_;
                    instance.pendingPowerupCount3 = powerupCount3_;
                    instance.pendingPowerupId4 = powerupId4_;
                    instance.pendingPowerupCount4 = powerupCount4_;
                } else
                {
                    // Status 2 lasts until onComplete reads the "uc" flag of the reply, or until
                    // flushPendingActions turns it into 4 on failure.
                    instance.lifeRequest = 2;
                    instance.sendUpdate(coinCost_, 0, "", attempt_, false, lives_, -1, powerupId1_, powerupCount1_, powerupId2_, powerupCount2_, powerupId3_, powerupCount3_, powerupId4_, powerupCount4_);
                }
            } else
            {
                // Local path: each grant with a non-zero count is applied, then the coins are
                // spent and the status is 3 at once.
                if (lives_ != 0)
                {
                    setLifeProgress(lives_);
                }
                if (powerupCount1_ != 0)
                {
                    useBoosterSlot(powerupId1_, powerupCount1_, 0);
                }
                if (powerupCount2_ != 0)
                {
                    useBoosterSlot(powerupId2_, powerupCount2_, 0);
                }
                if (powerupCount3_ != 0)
                {
                    useBoosterSlot(powerupId3_, powerupCount3_, 0);
                }
                if (powerupCount4_ != 0)
                {
                    useBoosterSlot(powerupId4_, powerupCount4_, 0);
                }
                instance.spendCoins(coinCost_);
                instance.lifeRequest = 3;
            }
        } else
        {
            instance.lifeRequest = 4;
        }
        return 0;
    }

    /**
     * Spends tokens for a level or tournament entry. Asking for more tokens than owned gives
     * status 4, and a count of 0 succeeds at once with 3; the token balance itself only changes
     * through the server's "tb" reply.
     */
    public static int queueLevelAction(int count_, String tournament_)
    {
        if (count_ <= instance.tokens)
        {
            if (count_ > 0)
            {
                // Parked like queueAction while a request is in flight; a later call overwrites
                // the parked one.
                if (instance.activeRequest != null)
                {
                    instance.hintRequest = 1;
                    instance.pendingLevel = count_;
                    instance.pendingLevelName = tournament_;
                } else
                {
                    instance.hintRequest = 2;
                    instance.sendUpdate(0, count_, tournament_, 0, false, 0, -1, -1, 0, -1, 0, -1, 0, -1, 0);
                }
            } else
            {
                instance.hintRequest = 3;
            }
        } else
        {
            instance.hintRequest = 4;
        }
        return 0;
    }

    /**
     * Needs at least one life, else status 4. When not online it reports success at once without
     * changing any state; in online mode it sends "&uf=1" or parks the request.
     */
    public static int queueExtraLife()
    {
        if (instance.lives > 0)
        {
            if (!instance.online)
            {
                instance.extraLifeRequest = 3;
            } else
            if (instance.activeRequest != null)
            {
                instance.extraLifeRequest = 1;
                instance.pendingAsk = true;
            } else
            {
                instance.extraLifeRequest = 2;
                instance.sendUpdate(0, 0, "", 0, true, 0, -1, -1, 0, -1, 0, -1, 0, -1, 0);
            }
        } else
        {
            instance.extraLifeRequest = 4;
        }
        return 0;
    }

    /**
     * Offline the swap is reported as done and only a save is requested; in online mode the slot
     * id goes out as "&up" or is parked.
     */
    public static int queueSwap(int swapId_)
    {
        if (!instance.online)
        {
            instance.swapRequest = 3;
            scheduleSave(false);
        } else
        if (instance.activeRequest != null)
        {
            instance.swapRequest = 1;
            instance.pendingSwapId = swapId_;
        } else
        {
            instance.swapRequest = 2;
            instance.sendUpdate(0, 0, "", 0, false, 0, swapId_, -1, 0, -1, 0, -1, 0, -1, 0);
        }
        return 0;
    }

    /**
     * Finishes the request statuses after a server round trip and re-sends the actions that were queued meanwhile.
     */
    public final int flushPendingActions(boolean failed_)
    {
        // Runs after each "upcl" reply, after a timeout and after a send that could not start;
        // sentFlag only covered the request that just ended.
        sentFlag = false;
        if (failed_)
        {
            // The first failure after a success sets refreshed and saves it, so after a restart
            // loadState still marks the stats for sending again.
            if (!refreshed)
            {
                refreshed = true;
                scheduleSave(false);
            }
            // Sent requests without a reply count as failed; lastStartLevel is dropped so no coins
            // are spent for the lost purchase.
            if (lifeRequest == 2)
            {
                lifeRequest = 4;
                lastStartLevel = 0;
            }
            if (hintRequest == 2)
            {
                hintRequest = 4;
            }
            if (extraLifeRequest == 2)
            {
                extraLifeRequest = 4;
            }
            if (swapRequest == 2)
            {
                swapRequest = 4;
            }
            // A failed key request drops the login flow back to state 0; the sync stage falls back
            // to 2, retried later by update, when a user key is known, else to 0.
            if (screenState == 2)
            {
                setScreenState(0);
            }
            if (userId.length() != 0)
            {
                setSyncState(2);
            } else
            {
                setSyncState(0);
            }
        } else
        if (refreshed)
        {
            // A success after failures clears the flag and saves that.
            refreshed = false;
            scheduleSave(false);
        }
        // Parked calls are replayed in a fixed order: coins, tokens, extra life, swap. Each status
        // is reset to 0 and its parked fields cleared before the replay, because the first replay
        // usually sends and sets activeRequest, so later replays in this same call park themselves
        // again.
        if (lifeRequest == 1)
        {
            lifeRequest = 0;
            if (pendingCoinCost != 0 || pendingAttempt != 0 || pendingLives != 0 || pendingPowerupCount1 != 0 || pendingPowerupCount2 != 0
                    || pendingPowerupCount3 != 0 || pendingPowerupCount4 != 0)
            {
                // The values are copied to locals before clearing because queueAction may park
                // again and write these same fields.
                int coinCost = pendingCoinCost;
                int attempt = pendingAttempt;
                int livesCount = pendingLives;
                int powerupId1 = pendingPowerupId1;
                int powerupCount1 = pendingPowerupCount1;
                int powerupId2 = pendingPowerupId2;
                int powerupCount2 = pendingPowerupCount2;
                int powerupId3 = pendingPowerupId3;
                int powerupCount3 = pendingPowerupCount3;
                int powerupId4 = pendingPowerupId4;
                int powerupCount4 = pendingPowerupCount4;
                pendingCoinCost = 0;
                pendingAttempt = 0;
                pendingLives = 0;
                pendingPowerupId1 = -1;
                pendingPowerupCount1 = 0;
                pendingPowerupId2 = -1;
                pendingPowerupCount2 = 0;
                pendingPowerupId3 = -1;
                pendingPowerupCount3 = 0;
                pendingPowerupId4 = -1;
                pendingPowerupCount4 = 0;
                queueAction(coinCost, attempt, livesCount, powerupId1, powerupCount1, powerupId2, powerupCount2, powerupId3, powerupCount3, powerupId4, powerupCount4);
            }
        }
        if (hintRequest == 1)
        {
            hintRequest = 0;
            if (pendingLevel != 0)
            {
                int level = pendingLevel;
                String levelName = pendingLevelName;
                pendingLevel = 0;
                pendingLevelName = "";
                queueLevelAction(level, levelName);
            }
        }
        if (extraLifeRequest == 1)
        {
            extraLifeRequest = 0;
            if (pendingAsk)
            {
                pendingAsk = false;
                queueExtraLife();
            }
        }
        if (swapRequest == 1)
        {
            swapRequest = 0;
            // -1 marks an empty parked swap.
            if (pendingSwapId != -1)
            {
                int swapId = pendingSwapId;
                pendingSwapId = -1;
                queueSwap(swapId);
            }
        }
        return 0;
    }

    /**
     * Sends the player's state and pending transactions to the server ("upcl").
     */
    public final int sendUpdate(int coinCost_, int tokenCount_, String tournament_, int attempt_, boolean extraLife_,
            int lives_, int swapId_, int powerupId1_, int powerupCount1_, int powerupId2_,
            int powerupCount2_, int powerupId3_, int powerupCount3_, int powerupId4_, int powerupCount4_)
    {
        // Offline mode always sends; online mode sends only with a Facebook id and after the
        // "ldst" load has set canAttempt. When the guard fails nothing is sent and no status
        // changes.
        if (!online || fbId.length() != 0 && canAttempt)
        {
            // Restarts the timeout counted by update and stamps lastSync for the periodic resend.
            elapsed = 0.0F;
            lastSync = MiscUtils.getFlags();
            forceSync = false;
            // Backoff for periodic syncs: a value below 60 resets to 60, otherwise it doubles up
            // to 300. Example: 60, 120, 240, 300.
            if (syncInterval < 60)
            {
                syncInterval = 60;
            } else
            {
                syncInterval *= 2;
                if (syncInterval > 300)
                {
                    syncInterval = 300;
                }
            }
            // Kept for onComplete, which spends it locally on success for a player who is not
            // opted in; the server only receives "&uc" for opted-in players.
            lastStartLevel = coinCost_;
            String query = "";
            // "&cr=1" goes with every update sent before the server has assigned a user key.
            if (userId.length() == 0)
            {
                query = "&cr=1";
            }
            if (coinCost_ != 0 && optedIn)
            {
                query = query + "&uc=" + String.valueOf(coinCost_);
            }
            // Tokens go with an optional tournament id and, when TournamentManager knows that
            // tournament, its end time.
            if (tokenCount_ != 0)
            {
                query = query + "&ut=" + String.valueOf(tokenCount_);
                if (tournament_.length() != 0)
                {
                    query = query + "&to=" + tournament_;
                    Tournament tournament = TournamentManager.findTournament(tournament_);
                    if (tournament != null)
                    {
                        query = query + "&te=" + String.valueOf(tournament.endTime);
                    }
                }
            }
            // The extra life flag is only sent in online mode; offline queueExtraLife never asks
            // for it.
            if (extraLife_ && online)
            {
                query = query + "&uf=" + String.valueOf(extraLife_ ? 1 : 0);
            }
            if (swapId_ != -1 && online)
            {
                query = query + "&up=" + String.valueOf(swapId_);
            }
            if (attempt_ != 0)
            {
                lastAttemptCount = attempt_;
                query = query + "&at=" + String.valueOf(attempt_);
            } else
            {
                lastAttemptCount = 0;
            }
            // Friend gifts waiting in pendingGrant ride along with purchased lives in one "&al"
            // value. Example: pendingGrant 2 and lives_ 1 send "&al=3" and store 3 in bonusLives.
            if (lives_ == 0 && pendingGrant == 0)
            {
                bonusLives = 0;
            } else
            {
                bonusLives = pendingGrant + lives_;
                query = query + "&al=" + String.valueOf(pendingGrant + lives_);
                pendingGrant = 0;
            }
            // Each powerup slot with a count is sent as a pair and copied to the api fields;
            // unused slots are stored as -1 and 0 so onComplete skips them.
            if (powerupCount1_ != 0)
            {
                apiId1 = powerupId1_;
                apiCount1 = powerupCount1_;
                query = query + "&api1=" + String.valueOf(powerupId1_) + "&apc1=" + String.valueOf(powerupCount1_);
            } else
            {
                apiId1 = -1;
                apiCount1 = 0;
            }
            if (powerupCount2_ != 0)
            {
                apiId2 = powerupId2_;
                apiCount2 = powerupCount2_;
                query = query + "&api2=" + String.valueOf(powerupId2_) + "&apc2=" + String.valueOf(powerupCount2_);
            } else
            {
                apiId2 = -1;
                apiCount2 = 0;
            }
            if (powerupCount3_ != 0)
            {
                apiId3 = powerupId3_;
                apiCount3 = powerupCount3_;
                query = query + "&api3=" + String.valueOf(powerupId3_) + "&apc3=" + String.valueOf(powerupCount3_);
            } else
            {
                apiId3 = -1;
                apiCount3 = 0;
            }
            if (powerupCount4_ != 0)
            {
                apiId4 = powerupId4_;
                apiCount4 = powerupCount4_;
                query = query + "&api4=" + String.valueOf(powerupId4_) + "&apc4=" + String.valueOf(powerupCount4_);
            } else
            {
                apiId4 = -1;
                apiCount4 = 0;
            }
            // Completed event ids that TournamentManager does not know are listed once in "&lt",
            // comma-separated. Example: ids a and b with only a unknown add "&lt=a".
            if (invitedFriends.count() > 0)
            {
                String unknownIds = "";
                for (int i = 0; i < invitedFriends.count(); i++)
                {
                    String id = invitedFriends.get(i);
                    if (TournamentManager.findTournament(id) == null)
                    {
                        unknownIds = (unknownIds.length() == 0 ? "&lt=" : unknownIds + ",") + id;
                    }
                }
                if (unknownIds.length() != 0)
                {
                    query = query + unknownIds;
                }
            }
            // Coins counted for requests go as "&rc" until the server reports them handled.
            String fullQuery = requestCount > 0 ? query + "&rc=" + String.valueOf(requestCount) : query;
            String body = "";
            // The JSON body is built only when stats are dirty; otherwise the request carries an
            // empty body.
            if (statsDirty)
            {
                String json = "{\"st\":\"" + getBoosterSummary() + "\",\"cu\":" + String.valueOf(cumulativeCoins) + ",\"cp\":" + String.valueOf(coinsPurchased)
                        + ",\"ds\":" + String.valueOf(dailyBonus) + ",\"cb\":" + String.valueOf(coins);
                // Win stats go in one of two forms: coins won ("wc") or a booster slot and amount
                // ("wp", "wt"); a booster form without a positive total is left out.
                if (winStreak != 0)
                {
                    if (winCount != 0)
                    {
                        json = json + ",\"ws\":" + String.valueOf(winStreak) + ",\"wc\":" + String.valueOf(winCount);
                    } else
                    if (winPosition != -1 && winTotal > 0)
                    {
                        json = json + ",\"ws\":" + String.valueOf(winStreak) + ",\"wp\":" + String.valueOf(winPosition) + ",\"wt\":"
                                + String.valueOf(winTotal);
                    }
                }
                // The key count and three keys are added only when hasKeySet holds.
                if (hasKeySet())
                {
                    json = json + ",\"kc\":" + String.valueOf(getKeyCount()) + ",\"k1\":\"" + getKeyA() + "\",\"k2\":\"" + getKeyB()
                            + "\",\"k3\":\"" + getKeyC() + "\"";
                }
                // The display name is URL-encoded before it is placed inside the quoted JSON
                // string.
                body = (displayName.length() != 0 ? json + ",\"nm\":\"" + MiscUtils.urlEncodeUtf8(displayName) + "\"" : json) + "}";
            }
            // This object is the callback, so the reply reaches onComplete(HttpRequestTask), which
            // matches it against activeRequest.
            activeRequest = MainGame.sendRequest("upcl", fullQuery, body, this, true, true);
            // Stats count as sent here; if the request fails, flushPendingActions sets refreshed
            // and the stats are marked again on the next resume or load.
            statsDirty = false;
            sentFlag = pendingPurchase;
            // A request that could not be created is failed at once, so the statuses and parked
            // actions still resolve.
            if (activeRequest == null)
            {
                flushPendingActions(true);
            }
        }
        return 0;
    }

    /**
     * Stores the new state and starts its action: 5 updates the analytics profile, 3 opens a
     * Facebook login that update gives up on after 30 of its delta units, and 2 needs a user key
     * first.
     */
    public final int setScreenState(int state_)
    {
        if (activeRequest != null)
        {
        }
        screenState = state_;
        if (screenState == 5)
        {
            AnalyticsManager.updateUserProfile();
        } else
        if (screenState == 3)
        {
            requestTimer = 0.0F;
            FacebookSession.requestLogin(autoSend);
        } else
        if (screenState == 2)
        {
            // With a key already known, state 2 goes straight on to 3; otherwise an update is sent
            // and onComplete moves 2 to 3 when the reply arrives. If a request is already in
            // flight, that request's reply does the same.
            if (userId.length() != 0)
            {
                setScreenState(3);
            } else
            if (activeRequest == null)
            {
                sendUpdate(0, 0, "", 0, false, 0, -1, -1, 0, -1, 0, -1, 0, -1, 0);
            }
        } else
        if (screenState == 4)
        {
        }
        return 0;
    }

    /**
     * Entry point of the login flow, ignored while loggingOut is set. Offline with no key it first
     * asks for one (state 2); with the flow in a later state it resyncs when waiting in sync stage
     * 2, or marks loggingOut; otherwise it opens the Facebook login.
     */
    public final int beginPlay(boolean unused_, boolean autoSend_)
    {
        if (!loggingOut)
        {
            autoSend = autoSend_;
            if (!online && userId.length() == 0)
            {
                setScreenState(2);
            } else
            if (screenState != 0 && screenState != 4)
            {
                if (syncState == 2)
                {
                    setSyncState(1);
                } else
                {
                    loggingOut = true;
                }
            } else
            {
                setScreenState(3);
            }
        }
        return 0;
    }

    /**
     * Linear search on userSession; returns null when no profile matches.
     */
    public static FriendProfile getFriendById(String key_)
    {
        FriendIterator it = instance.friends.iterator();
        FriendProfile friendProfile;
        while (it.hasNext())
        {
            friendProfile = it.next();
            if (friendProfile.userSession.compareTo(key_) == 0)
            {
                return friendProfile;
            }
        }
        friendProfile = null;
        return friendProfile;
    }

    /**
     * Returns null for an index outside the list.
     */
    public static FriendProfile getFriendAt(int index_)
    {
        FriendProfile friendProfile = null;
        if (index_ >= 0 && index_ < instance.friends.size())
        {
            friendProfile = instance.friends.get(index_);
        }
        return friendProfile;
    }

    /**
     * Linear search on facebookId; returns null when no profile matches.
     */
    public static FriendProfile getFriendByName(String id_)
    {
        FriendIterator it = instance.friends.iterator();
        FriendProfile friendProfile;
        while (it.hasNext())
        {
            friendProfile = it.next();
            if (friendProfile.facebookId.compareTo(id_) == 0)
            {
                return friendProfile;
            }
        }
        friendProfile = null;
        return friendProfile;
    }

    /**
     * Returns the player's own friend profile, found by user key, Facebook id or player flag.
     */
    public static FriendProfile getCurrentFriend()
    {
        // The player's own profile is looked up by user key first, then by Facebook id, then as
        // the first entry flagged as the player; null when nothing matches.
        FriendProfile friendProfile;
        if (instance.userId.length() != 0)
        {
            friendProfile = getFriendById(instance.userId);
            if (friendProfile != null)
            {
                return friendProfile;
            }
        }
        if (instance.fbId.length() != 0)
        {
            friendProfile = getFriendByName(instance.fbId);
            if (friendProfile != null)
            {
                return friendProfile;
            }
        }
        int count = instance.friends.size();
        for (int i = 0; i < count; i++)
        {
            friendProfile = instance.friends.get(i);
            if (friendProfile.isPlayerFlag())
            {
                return friendProfile;
            }
        }
        return null;
    }

    /**
     * The analytics event is only tracked for a user action while loggingOut was set. After the
     * Facebook session is reset, boards and tables lose their friend data and the friend list
     * keeps only the player's own profile.
     */
    public final int logOut(boolean userAction_)
    {
        if (loggingOut && userAction_)
        {
            AnalyticsManager.trackEvent("Logout Facebook Click");
        }
        loggingOut = false;
        FacebookSession.resetAndConnect();
        setScreenState(4);
        // Each board is pruned and its own slot refilled with empty ids, removing the player's
        // Facebook identity from the scores.
        ScoreBoardIterator it = levels.iterator();
        while (it.hasNext())
        {
            ScoreBoard sb = it.next();
            sb.prune();
            sb.fillFreeSlot("", "", "");
        }
        TableRegistry.pruneUnused();
        TableRegistry.assignTexts("", "", "");
        // The own profile must be found before friends.clear, since the lookup searches that list.
        FriendProfile fp = getCurrentFriend();
        friends.clear();
        if (fp != null)
        {
            friends.add(fp);
        }
        EffectPlayer.post(1300, null, null, null);
        // Profile fields are cleared only now so the lookup above could still use fbId.
        fbId = "";
        displayName = "";
        firstName = "";
        lastName = "";
        email = "";
        gender = "";
        locale = "";
        ageRange = "";
        scheduleSave(false);
        AnalyticsManager.updateUserProfile();
        return 0;
    }

    public static int getLifeCount()
    {
        return instance.lives;
    }

    public static int getMaxLevel()
    {
        return maxLevel;
    }

    /**
     * Stages are 1-based chapter numbers: the chapter index plus one.
     */
    public static int getMaxStage()
    {
        return BoardRules.findChapter(getMaxLevel()).index + 1;
    }

    /**
     * Returns the 1-based chapter of the current level, capped at the last chapter.
     */
    public static int getCurrentStage()
    {
        // The stage is capped at getMaxStage, so a currentLevel past maxLevel still reports the
        // last chapter.
        int currentStage = BoardRules.findChapter(instance.currentLevel).index + 1;
        int maxStage = getMaxStage();
        return currentStage <= maxStage ? currentStage : maxStage;
    }

    /**
     * Stage of the last enterable level, maxUnlocked - 1, limited to maxLevel. Example:
     * maxUnlocked 30 gives the stage that contains level 29.
     */
    public static int getStageLimit()
    {
        int levelLimit = instance.maxUnlocked - 1;
        return BoardRules.findChapter(levelLimit > maxLevel ? maxLevel : levelLimit).index + 1;
    }

    /**
     * Returns the current stage when it lies beyond the unlock limit, so the player waits at a
     * chapter lock, and 0 otherwise.
     */
    public static int getPendingStage()
    {
        return getCurrentStage() > getStageLimit() ? getCurrentStage() : 0;
    }

    /**
     * Fetches the Facebook requests, throttled by the given priority.
     */
    public static int maybeSync(int priority_)
    {
        // Runs only when no refresh is waiting, an "upcl" request has ended and Facebook is logged
        // in; otherwise the call is dropped without touching syncPriority.
        if (!instance.waitingSync && instance.loaded && FacebookSession.isLoggedIn())
        {
            // Priority 0 skips throttling; 1 waits 15 seconds since the last refresh; 2 waits 180,
            // cut to 30 on the Map or Chapter screen when the player has no lives or, on Chapter,
            // is held at a lock.
            if (priority_ > 0)
            {
                int delay = 15;
                if (priority_ == 2)
                {
                    delay = 180;
                    BaseScreen scene = BaseScreen.getCurrent();
                    if (scene != null)
                    {
                        String sceneName = scene.getName();
                        if ((sceneName.compareTo("Map") == 0 || sceneName.compareTo("Chapter") == 0)
                                && (getLifeCount() == 0 || getPendingStage() > 0 && sceneName.compareTo("Chapter") == 0))
                        {
                            delay = 30;
                        }
                    }
                }
                // A throttled call still lowers the stored priority, so update's next
                // maybeSync(syncPriority) uses the shorter wait. Example: a priority 1 call 10
                // seconds after a refresh stores 1, and update refreshes once 15 seconds have
                // passed.
                if (MiscUtils.getFlags() - instance.syncStart < delay)
                {
                    if (priority_ < instance.syncPriority)
                    {
                        instance.syncPriority = priority_;
                    }
                    return 0;
                }
            }
            // update clears waitingSync once FacebookSession is no longer busy and then sets
            // syncAgain so pruneRequests runs.
            instance.waitingSync = true;
            instance.syncStart = MiscUtils.getFlags();
            instance.syncPriority = 2;
            FacebookSession.refreshFriends();
        }
        return 0;
    }

    /**
     * Clears a running unlock timer and dailyBonusChecked; with no timer set nothing happens, so
     * repeated calls request no saves.
     */
    public final int resetPendingTimer()
    {
        if (unlockStart != 0 || unlockLevel != 0)
        {
            unlockStart = 0;
            unlockLevel = 0;
            dailyBonusChecked = false;
            scheduleSave(false);
        }
        return 0;
    }

    public final boolean hasSlot(int index_)
    {
        return index_ >= 0 && index_ < levels.size();
    }

    /**
     * Returns 0 for a missing board or a non-positive star count.
     */
    public static int getLevelStars(int index_)
    {
        if (instance.hasSlot(index_))
        {
            int stars = instance.levels.get(index_).stars;
            if (stars > 0)
            {
                return stars;
            }
        }
        return 0;
    }

    /**
     * Sums getLevelStars over the inclusive level range of a clamped chapter index, counting 0 for
     * missing boards.
     */
    public static int getStageLifeTotal(int chapter_)
    {
        IndexRange range = BoardRules.getChapterClamped(chapter_);
        int first = range.first;
        int total = 0;
        for (int level = range.first; level <= range.last; level++)
        {
            total += getLevelStars(level);
        }
        return total;
    }

    /**
     * Counts down from the "unlock_time" config for the chapter whose timer is running. Example:
     * unlock_time 3600 and a timer started 1000 seconds ago give 2600; another chapter, no timer,
     * or an expired timer give 0.
     */
    public static int getUnlockRemaining(int chapter_)
    {
        int remaining = 0;
        int unlockTime = AnalyticsManager.getIntConfig("unlock_time", 0);
        if (chapter_ == instance.unlockLevel && instance.unlockStart != 0)
        {
            int passed = MiscUtils.getFlags() - instance.unlockStart;
            if (passed <= unlockTime)
            {
                remaining = unlockTime - passed;
            }
        }
        return remaining;
    }

    /**
     * Starts only when no timer runs or it belongs to another chapter, so calling it again for the
     * same chapter keeps the original start.
     */
    public final int startUnlockTimer(int chapter_)
    {
        if (unlockStart == 0 || unlockLevel != chapter_)
        {
            unlockStart = MiscUtils.getFlags();
            unlockLevel = chapter_;
            dailyBonusChecked = false;
            scheduleSave(false);
        }
        return 0;
    }

    /**
     * Unlocks the next chapter when the player is at the unlock limit and the star or time requirement is met.
     */
    public final int tryUnlock()
    {
        // Nothing happens unless the player stands exactly at the unlock limit.
        if (currentLevel == maxUnlocked)
        {
            // The first limit, level 15, always opens up to 30 with no requirement.
            if (currentLevel == 15)
            {
                maxUnlocked = 30;
                scheduleSave(false);
                markStatsDirty();
            } else
            {
                // With the "unlock" config at 0, a player past the limit is unlocked at once, the
                // new limit being one past the last level of the current stage. When this returns
                // the checks below are skipped, and when stage is not past limit they find nothing
                // to do, so they only matter with a non-zero "unlock" config.
                if (AnalyticsManager.getIntConfig("unlock", 0) == 0)
                {
                    int limit = getStageLimit();
                    int stage = getCurrentStage();
                    if (stage > limit)
                    {
                        maxUnlocked = BoardRules.getChapterClamped(stage - 1).last + 1;
                        resetPendingTimer();
                        scheduleSave(false);
                        markStatsDirty();
                        return 0;
                    }
                }
                if (currentLevel > 14)
                {
                    int limit = getStageLimit();
                    int stage = getCurrentStage();
                    if (stage >= 2 && limit < stage)
                    {
                        // limit - 1 is the 0-based index of the last unlocked chapter, which needs
                        // three stars per level minus the "stars" config. Example: a 15-level
                        // chapter with "stars" at 5 needs 40 stars.
                        int stars = getStageLifeTotal(limit - 1);
                        limit--;
                        if (stars >= BoardRules.getChapterClamped(limit).length() * 3 - AnalyticsManager.getIntConfig("stars", 0))
                        {
                            maxUnlocked = BoardRules.getChapterClamped(stage - 1).last + 1;
                            resetPendingTimer();
                            scheduleSave(false);
                            markStatsDirty();
                        } else
                        if (AnalyticsManager.getIntConfig("unlock_time", 0) > 0)
                        {
                            // Failing the stars, a positive "unlock_time" starts a timer for this
                            // stage on the first check and unlocks the chapter once
                            // getUnlockRemaining reaches 0.
                            if (stage == unlockLevel && unlockStart != 0)
                            {
                                if (getUnlockRemaining(stage) == 0)
                                {
                                    maxUnlocked = BoardRules.getChapterClamped(stage - 1).last + 1;
                                    resetPendingTimer();
                                    scheduleSave(false);
                                    markStatsDirty();
                                }
                            } else
                            {
                                startUnlockTimer(stage);
                            }
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Deletes key gifts and duplicate Facebook requests.
     */
    public final int pruneRequests()
    {
        // Clearing syncAgain makes update run this once per refresh.
        syncAgain = false;
        int chapter = BoardRules.findChapter(currentLevel + 1).index;
        int count = FacebookSession.friendCount();
        if (keyCount == chapter && keyA.length() != 0 && keyB.length() != 0 && keyC.length() != 0)
        {
        }
        // Walks the requests from last to first so removals do not shift indexes still to be
        // visited. Requests whose data starts with "sendkey" are removed outright; the others are
        // removed when an earlier request has the same sender and data, which keeps the first of
        // each duplicate.
        for (int i = count - 1; i >= 0; i--)
        {
            FacebookRequest request = FacebookSession.getFriend(i);
            boolean remove;
            if (StringUtils.substringRange(request.getDate(), 0, 7).compareTo("sendkey") != 0)
            {
                int j = 0;
                while (true)
                {
                    if (j >= i)
                    {
                        remove = false;
                        break;
                    }
                    FacebookRequest other = FacebookSession.getFriend(j);
                    if (other.getSenderId().compareTo(request.getSenderId()) == 0 && other.getDate().compareTo(request.getDate()) == 0)
                    {
                        remove = true;
                        break;
                    }
                    j++;
                }
            } else
            {
                remove = true;
            }
            if (remove)
            {
                FacebookSession.removeFriend(request.getRequestId());
            }
        }
        return 0;
    }

    /**
     * Sends the ids of Facebook friend entries that have no profile yet as a JSON array ("adff");
     * nothing is sent when every entry is known. The reply reaches onComplete through
     * friendsPending and is merged by applyFriendsRecords.
     */
    public final int sendFriendQuery()
    {
        friendsQueryNeeded = false;
        JsonArray missing = new JsonArray().init();
        int count = FacebookSession.friendEntryCount();
        for (int i = 0; i < count; i++)
        {
            FacebookFriend friend = FacebookSession.getFriendEntry(i);
            if (getFriendByName(friend.getUserId()) == null)
            {
                missing.addString(friend.getUserId());
            }
        }
        if (missing.size() > 0)
        {
            friendsPending = MainGame.sendRequest("adff", "", missing.toJsonString(), this, true, true);
        }
        return 0;
    }

    /**
     * Starts one friend entry fetch at a time, passing 500; update sees it end through
     * isFriendEntriesPending and then queues sendFriendQuery.
     */
    public static int scheduleRefresh()
    {
        if (!instance.friendsRefreshPending && FacebookSession.isLoggedIn())
        {
            instance.friendsRefreshPending = true;
            instance.friendsRefreshTime = MiscUtils.getFlags();
            FacebookSession.requestFriendEntries(500);
        }
        return 0;
    }

    public static int setInMenu(boolean inMenu_)
    {
        instance.inMenu = inMenu_;
        return 0;
    }

    /**
     * Stores each board's current score, then sets loggingOut and moves to state 5.
     */
    public final int enterIdle()
    {
        ScoreBoardIterator it = levels.iterator();
        while (it.hasNext())
        {
            it.next().saveCurrentScore();
        }
        loggingOut = true;
        setScreenState(5);
        return 0;
    }

    /**
     * Returns an empty string for an empty id; otherwise a Facebook Graph picture URL of 60 pixels
     * square, or 120 when the screen width exceeds 1400 or its height exceeds 1440.
     */
    public static String buildPictureUrl(String userIdentifier_)
    {
        String url;
        if (userIdentifier_.length() != 0)
        {
            int pictureSize = 60;
            if (ScreenManager.getWidth() > 1400F || ScreenManager.getHeight() > 1440F)
            {
                pictureSize = 120;
            }
            url = "https://graph.facebook.com/" + userIdentifier_ + "/picture?width=" + String.valueOf(pictureSize) + "&height="
                    + String.valueOf(pictureSize);
        } else
        {
            url = "";
        }
        return url;
    }

    /**
     * Copies the Facebook profile into the game state after login.
     */
    public final int refreshProfile()
    {
        // maybeSync(0) bypasses the refresh throttle. The old id, name and email are kept so
        // changes can be detected after copying the session preferences.
        maybeSync(0);
        scheduleRefresh();
        String oldId = fbId;
        String oldName = displayName;
        String oldEmail = email;
        fbId = FacebookSession.getPref("id");
        displayName = FacebookSession.getPref("name");
        firstName = FacebookSession.getPref("first_name");
        lastName = FacebookSession.getPref("last_name");
        email = FacebookSession.getPref("email");
        gender = FacebookSession.getPref("gender");
        locale = FacebookSession.getPref("locale");
        ageRange = FacebookSession.getPref("age_range");
        if (fbId.compareTo(oldId) != 0 || displayName.compareTo(oldName) != 0 || email.compareTo(oldEmail) != 0)
        {
            scheduleSave(false);
        }
        // A new id or name is written into the player's own slot on every board and table.
        if (fbId.compareTo(oldId) != 0 || displayName.compareTo(oldName) != 0)
        {
            ScoreBoardIterator it = levels.iterator();
            while (it.hasNext())
            {
                it.next().fillFreeSlot(userId, fbId, displayName);
            }
            TableRegistry.assignTexts(userId, fbId, displayName);
        }
        // Logging in makes the player opted in, so from now on onComplete takes the coin balance
        // from the server's "cb".
        if (!optedIn)
        {
            optedIn = true;
            scheduleSave(false);
        }
        MainGame.onProfileUpdated();
        // A missing key or changed profile marks stats dirty, so the server receives the new
        // profile, and the flow goes to state 5; otherwise enterIdle does the same with saved
        // scores.
        if (userId.length() == 0 || fbId.compareTo(oldId) != 0 || displayName.compareTo(oldName) != 0 || email.compareTo(oldEmail) != 0)
        {
            scheduleSave(false);
            markStatsDirty();
            setScreenState(5);
        } else
        {
            enterIdle();
        }
        // With a request in flight, the sync is forced for update to send once that request
        // finishes; otherwise setSyncState(1) sends now.
        if (activeRequest != null)
        {
            setSyncState(2);
            lastSync = 0;
            forceSync = true;
        } else
        {
            setSyncState(1);
        }
        ServiceFacade.logEvent(FacebookSession.getAccessToken(), FacebookSession.getPref("first_name"), buildPictureUrl(fbId));
        return 0;
    }

    /**
     * In online mode the server save is fetched first ("ldst") and onComplete calls refreshProfile
     * afterwards; offline the profile is taken at once.
     */
    public final int fetchProfile()
    {
        if (online)
        {
            fbId = FacebookSession.getPref("id");
            loadRequest = MainGame.sendRequest("ldst", "", "", this, false, true);
        } else
        {
            refreshProfile();
        }
        return 0;
    }

    /**
     * Adds to the balance. For opted-in players a non-zero winStreak_ records the amount as coins
     * won, clearing the booster form of the win stats, while countRequest_ adds it to requestCount
     * for "&rc".
     */
    public static int addCoins(int amount_, int winStreak_, boolean countRequest_)
    {
        instance.coins += amount_;
        scheduleSave(false);
        if (instance.optedIn)
        {
            if (winStreak_ != 0)
            {
                instance.winStreak = winStreak_;
                instance.winCount = amount_;
                instance.winPosition = -1;
                instance.winTotal = 0;
                markStatsDirty();
            } else
            if (countRequest_)
            {
                instance.requestCount += amount_;
                markStatsDirty();
            }
        }
        AnalyticsManager.updateUserProfile();
        return 0;
    }

    /**
     * Regeneration cap: 2, or the current count when higher, so tokens above 2 do not regenerate
     * further. Example: 5 tokens give a cap of 5, 1 token a cap of 2.
     */
    public static int getMaxTokens()
    {
        return instance.tokens > 2 ? instance.tokens : 2;
    }

    /**
     * Writes the state into a new "pd" object on the container. Optional keys are only written
     * when they differ from their defaults, so loadState falls back to the same defaults when they
     * are missing.
     */
    public final int serializeState(JsonObject stateContainer_)
    {
        JsonObject pd = new JsonObject().init();
        JsonArray la = new JsonArray().init();
        JsonArray fa = new JsonArray().init();
        // 44 is the format version this method writes; loadState reads fields according to the
        // stored number.
        pd.putInt("v", 44);
        pd.putString("lfn", flowName);
        pd.putString("uk", userId);
        // Widget fields are escaped here and unescaped by loadState.
        pd.putString("ui", MiscUtils.urlEncodeUtf8(fbId));
        pd.putString("gs", gameSession);
        pd.putString("em", MiscUtils.urlEncodeUtf8(email));
        pd.putString("un", MiscUtils.urlEncodeUtf8(displayName));
        pd.putString("fn", MiscUtils.urlEncodeUtf8(firstName));
        pd.putString("ln", MiscUtils.urlEncodeUtf8(lastName));
        pd.putString("ge", gender);
        pd.putString("lo", locale);
        pd.putString("ar", ageRange);
        pd.putBoolean("op", optedIn);
        pd.putInt("smlt", smallCount);
        pd.putInt("sm4", hintCount);
        pd.putInt("sm5", shuffleCount);
        pd.putInt("smb", bombCount);
        pd.putBoolean("lex", lostLives);
        pd.putInt("lcn", lives);
        pd.putInt("ltm", lifeTimer);
        pd.putInt("lst", lifeLossTime);
        pd.putBoolean("lno", noLives);
        pd.putInt("tcn", tokens);
        pd.putInt("ttm", tokenTimer);
        pd.putBoolean("tno", noTokens);
        int taskCount = taskIds.count();
        if (taskCount > 0)
        {
            JsonArray to = new JsonArray().init();
            pd.putArray("to", to);
            for (int k = 0; k < taskCount; k++)
            {
                to.addString(taskIds.get(k));
            }
        }
        int invitedCount = invitedFriends.count();
        if (invitedCount > 0)
        {
            JsonArray invited = new JsonArray().init();
            pd.putArray("eto", invited);
            for (int l = 0; l < invitedCount; l++)
            {
                invited.addString(invitedFriends.get(l));
            }
        }
        pd.putInt("cu", cumulativeCoins);
        pd.putInt("cp", coinsPurchased);
        pd.putInt("ce", earned);
        pd.putInt("ds", dailyBonus);
        pd.putInt("puc", purchaseCount);
        pd.putInt("put", purchaseTime);
        pd.putInt("cb", coins);
        // One count and one enabled flag per booster slot, keyed "pc0", "pf0" and so on.
        for (int i = 0; i < boosterSlots.size(); i++)
        {
            pd.putInt("pc" + String.valueOf(i), boosterSlots.get(i).getCount());
            pd.putBoolean("pf" + String.valueOf(i), boosterSlots.get(i).isEnabled());
        }
        pd.putInt("ul", maxUnlocked);
        pd.putInt("cl", currentLevel);
        pd.putInt("ch", characterId);
        pd.putInt("su", starsUnlock);
        pd.putFloat("mx", lastX);
        pd.putFloat("my", lastY);
        pd.putFloat("ms", lastZ);
        pd.putBoolean("te", tutorialEnabled);
        pd.putInt("cs", starsSpent);
        if (StringUtils.arrayLength(powerups) > 0)
        {
            JsonArray pp = new JsonArray().init();
            pd.putArray("pp", pp);
            int length = StringUtils.arrayLength(powerups);
            for (int i = 0; i < length; i++)
            {
                pp.addInt(powerups[i]);
            }
        }
        pd.putInt("kc", keyCount);
        pd.putString("k1", keyA);
        pd.putString("k2", keyB);
        pd.putString("k3", keyC);
        pd.putBoolean("na", noAds);
        if (lastFrom >= 0)
        {
            pd.putInt("lf", lastFrom);
        }
        if (lastEvent >= 0)
        {
            pd.putInt("le", lastEvent);
        }
        // Only boards below currentLevel are stored; loadState recreates the rest as blanks up to
        // index 144.
        ScoreBoardIterator levelIterator = levels.iterator();
        int j = 0;
        while (levelIterator.hasNext())
        {
            ScoreBoard sb = levelIterator.next();
            if (j >= currentLevel)
            {
                break;
            }
            JsonObject row = new JsonObject().init();
            sb.writeState(row);
            la.addObject(row);
            j++;
        }
        FriendIterator friendIterator = friends.iterator();
        while (friendIterator.hasNext())
        {
            FriendProfile friendProfile = friendIterator.next();
            JsonObject friendData = new JsonObject().init();
            friendProfile.writeTo(friendData);
            fa.addObject(friendData);
        }
        TutorialManager.writeTo(pd);
        if (!boosters.isEmpty())
        {
            JsonArray rewards = new JsonArray().init();
            RewardIterator rewardIterator = boosters.iterator();
            while (rewardIterator.hasNext())
            {
                rewards.addString(rewardIterator.next().getName());
            }
            pd.putArray("rw", rewards);
        }
        pd.putArray("la", la);
        pd.putArray("fa", fa);
        pd.putInt("sp", spinResult);
        pd.putBoolean("wr", wantsReward);
        pd.putInt("hcp", hintCap);
        pd.putInt("hlp", helpLevel);
        pd.putInt("atp", actionPoints);
        if (lossStreak != 0)
        {
            pd.putInt("los", lossStreak);
        }
        pd.putBoolean("tu", tutorialDone);
        pd.putInt("it", idleStart);
        pd.putInt("ip", idlePresses);
        pd.putInt("ic", idleCount);
        pd.putInt("ws", winStreak);
        pd.putInt("wc", winCount);
        pd.putInt("wp", winPosition);
        pd.putInt("wt", winTotal);
        pd.putInt("rc", requestCount);
        pd.putBoolean("rf", refreshed);
        if (interstitialFlag)
        {
            pd.putBoolean("if", interstitialFlag);
            pd.putInt("ft", fiveTime);
            pd.putInt("fsc", fsCount);
        }
        ProgressTracker.save(pd);
        if (wheelClaimed)
        {
            pd.putBoolean("wca", true);
        }
        if (wheelTime != 0)
        {
            pd.putInt("wct", wheelTime);
        }
        if (wheelInvited)
        {
            pd.putBoolean("wci", true);
        }
        if (hintStart != 0)
        {
            pd.putInt("hst", hintStart);
        }
        for (int k2 = 0; k2 < StringUtils.arrayLength(otherTimes); k2++)
        {
            if (otherTimes[k2] != 0)
            {
                pd.putInt("ot" + String.valueOf(k2), otherTimes[k2]);
            }
        }
        if (revives > 0)
        {
            pd.putInt("rv", revives);
        }
        if (reviveTime > 0)
        {
            pd.putInt("rt", reviveTime);
        }
        if (chestTime > 0)
        {
            pd.putInt("cht", chestTime);
        }
        if (sendTime > 0)
        {
            pd.putInt("snt", sendTime);
        }
        if (newSession)
        {
            pd.putBoolean("sna", newSession);
        }
        if (dailyBonusChecked)
        {
            pd.putBoolean("dnbc", dailyBonusChecked);
        }
        if (unlockStart != 0)
        {
            pd.putInt("fut", unlockStart);
        }
        if (unlockLevel != 0)
        {
            pd.putInt("futc", unlockLevel);
        }
        // The save time, from which loadState computes sessionTime.
        pd.putInt("lat", MiscUtils.getFlags());
        pd.putInt("fpt", firstPlayTime);
        if (skuPurchaseCounts.size() > 0)
        {
            JsonArray sba = new JsonArray().init();
            CounterIterator skuCounts = skuPurchaseCounts.iterator();
            while (skuCounts.hasNext())
            {
                CounterEntry skuCount = skuCounts.next();
                JsonObject skuCountJson = new JsonObject().init();
                skuCountJson.putString("k", skuCount.getKey());
                skuCountJson.putInt("v", skuCount.getValue());
                sba.addObject(skuCountJson);
            }
            pd.putArray("sba", sba);
        }
        if (cooldownStarts.size() > 0)
        {
            JsonArray sta = new JsonArray().init();
            CounterIterator cooldowns = cooldownStarts.iterator();
            while (cooldowns.hasNext())
            {
                CounterEntry cooldown = cooldowns.next();
                JsonObject item = new JsonObject().init();
                item.putString("k", cooldown.getKey());
                item.putInt("v", cooldown.getValue());
                sta.addObject(item);
            }
            pd.putArray("sta", sta);
        }
        if (firstChapterAvailable)
        {
            pd.putBoolean("fca", true);
        }
        if (popupTime != 0)
        {
            pd.putInt("pst", popupTime);
        }
        // RecordStore adds its own keys to the same object, as TutorialManager and ProgressTracker
        // did above.
        RecordStore.saveAll(pd);
        stateContainer_.putObject("pd", pd);
        return 0;
    }

    public static int saveStateStatic(JsonObject stateContainer_)
    {
        instance.serializeState(stateContainer_);
        return 0;
    }

    /**
     * Reads the "ad" config string (interval, count, second interval, minimum level).
     */
    public static int setLastVersionFromAd()
    {
        // Parses only when the config string changed since the last call. Defaults are restored
        // first, so an empty string or one with fewer than four parts leaves them. Example:
        // "300,3,600,8" sets 300, 3, 600 and 8.
        String adString = AnalyticsManager.getStringConfig("ad", "");
        if (adString.compareTo(instance.adConfig) != 0)
        {
            instance.adConfig = adString;
            instance.adTimeA = 480;
            instance.adCountA = 2;
            instance.adTimeB = 600;
            instance.adMinLevel = 5;
            if (adString.length() != 0)
            {
                String[] parts = StringUtils.split(adString, ",");
                if (StringUtils.arrayLength(parts) >= 4)
                {
                    // Integer.parseInt throws NumberFormatException for a part that is not an
                    // integer after trimming.
                    instance.adTimeA = Integer.parseInt(parts[0].trim());
                    instance.adCountA = Integer.parseInt(parts[1].trim());
                    instance.adTimeB = Integer.parseInt(parts[2].trim());
                    instance.adMinLevel = Integer.parseInt(parts[3].trim());
                }
            }
        }
        return 0;
    }

    /**
     * Never true once ads are removed. Otherwise the level must reach adMinLevel and both pacing
     * checks must pass, each skipped when its setting is 0, while both at 0 disable ads. Example:
     * adTimeA 480, idleStart 1000, now 1440, offset 45: 1485 - 1000 = 485, so the time check
     * passes, and idlePresses must still reach adCountA.
     */
    public static boolean canShowAd(int timeOffset_)
    {
        boolean result = false;
        if (!isNoAds())
        {
            setLastVersionFromAd();
            if ((instance.adTimeA != 0 || instance.adCountA != 0) && instance.currentLevel >= instance.adMinLevel
                    && (instance.adTimeA == 0 || instance.idleStart == 0 || MiscUtils.getFlags() + timeOffset_ - instance.idleStart >= instance.adTimeA)
                    && (instance.adCountA == 0 || instance.idlePresses >= instance.adCountA))
            {
                result = true;
            }
        }
        return result;
    }

    /**
     * Advances the login flow, Facebook refreshes, request timeouts, periodic syncs, coin balance
     * retries, regeneration, saves and uploads by one step; tickAll calls it with the elapsed
     * delta.
     */
    public final int update(float delta_)
    {
        dataChanged = false;
        // Only one login stage advances per call; each flag keeps its stage from repeating.
        if (!loginStarted && !FacebookSession.isReady())
        {
            loginStarted = true;
            FacebookSession.startSession("", "", 0, true);
        } else
        if (!loginDone && FacebookSession.isReady())
        {
            loginDone = true;
            MainGame.onSessionOpened();
        } else
        if (!loginPending && loginDone && FacebookSession.isReady() && (online || !startupPending && activeRequest == null))
        {
            // In offline mode this stage waits until the startup update has been sent and
            // answered. Online it resumes play with auto-send; offline a logged-in session resumes
            // without it and anything else logs out.
            loginPending = true;
            if (online)
            {
                beginPlay(false, true);
            } else
            if (FacebookSession.isLoggedIn())
            {
                beginPlay(false, false);
            } else
            {
                logOut(false);
            }
        }
        // After a refresh the pruning runs once data are loaded; while no refresh is waiting,
        // maybeSync retries at the stored priority and throttles itself.
        if (waitingSync)
        {
            if (!FacebookSession.isBusy())
            {
                waitingSync = false;
                syncAgain = true;
            }
        } else
        if (!syncAgain)
        {
            maybeSync(syncPriority);
        }
        if (syncAgain && loaded)
        {
            pruneRequests();
        }
        // The end of a friend entry fetch queues the "adff" query, which is only sent with a user
        // key and with no other request in flight.
        if (friendsRefreshPending && !FacebookSession.isFriendEntriesPending())
        {
            friendsRefreshPending = false;
            friendsQueryNeeded = true;
        }
        if (friendsQueryNeeded && !friendsRefreshPending && friendsPending == null && activeRequest == null && userId.length() != 0)
        {
            sendFriendQuery();
        }
        // Screen-state work pauses while the "ldst" load is in flight, because its reply calls
        // refreshProfile.
        if (loadRequest == null)
        {
            int state = screenState;
            if (state == 0)
            {
                // Offline startup sends one plain update when no request is in flight and either
                // no key is known or no sync stage has begun.
                if (!online && startupPending)
                {
                    startupPending = false;
                    if (activeRequest == null && (userId.length() == 0 || syncState == 0))
                    {
                        sendUpdate(0, 0, "", 0, false, 0, -1, -1, 0, -1, 0, -1, 0, -1, 0);
                    }
                }
            } else
            if (state != 2)
            {
                // State 3 waits for the Facebook login: on success the profile is fetched, and
                // after 30 accumulated delta units or when no login is pending any more it falls
                // back to state 4. In state 4 a login made elsewhere is picked up.
                if (state == 3)
                {
                    requestTimer += delta_;
                    if (FacebookSession.isLoggedIn())
                    {
                        fetchProfile();
                    } else
                    if (requestTimer >= 30F || !FacebookSession.isLoginPending())
                    {
                        setScreenState(4);
                    }
                } else
                if (state == 4 && FacebookSession.isLoggedIn())
                {
                    fetchProfile();
                }
            }
        }
        // In online mode nothing below runs until the "ldst" load has set canAttempt.
        if (!online || canAttempt)
        {
            // A request older than 30 is abandoned and failed, so statuses and parked actions do
            // not wait forever; its late reply no longer matches activeRequest and is ignored.
            if (activeRequest != null)
            {
                elapsed += delta_;
                if (elapsed >= 30F)
                {
                    activeRequest = null;
                    flushPendingActions(true);
                }
            }
            int state = syncState;
            // Periodic sync in stages 2 and 3: forced by sync() or refreshProfile, or due once
            // syncInterval has passed since the last send and more than 75 seconds since
            // markSessionStart.
            if ((state == 2 || state == 3) && activeRequest == null && (forceSync || MiscUtils.getFlags() - lastSync >= syncInterval && MiscUtils.getFlags() - lastActivity > 75))
            {
                sendUpdate(0, 0, "", 0, false, 0, -1, -1, 0, -1, 0, -1, 0, -1, 0);
            }
            // Once TapjoyManager stops waiting, the spent amount becomes coins counted for "&rc".
            // If a balance remains, the next try comes 5 seconds later after a credit, or after
            // the doubling backoff (15, 30, 60, ...) when nothing was credited.
            if (retryPending)
            {
                if (!TapjoyManager.isBalancePending())
                {
                    retryPending = false;
                    int awarded = TapjoyManager.consumeSpentTotal();
                    if (awarded != 0)
                    {
                        addCoins(awarded, 0, true);
                        IconBarScene.spawnCoinButton(0, 0.0F, 0.0F, 0.0F, 0.0F);
                        retryBackoff = 0;
                    }
                    if (TapjoyManager.getCurrencyBalance() != 0)
                    {
                        if (awarded != 0)
                        {
                            retryAt = MiscUtils.getFlags() + 5;
                        } else
                        {
                            if (retryBackoff == 0)
                            {
                                retryBackoff = 15;
                            } else
                            {
                                retryBackoff *= 2;
                            }
                            retryAt = MiscUtils.getFlags() + retryBackoff;
                        }
                    }
                }
            } else
            if (retryAt != 0 && MiscUtils.getFlags() >= retryAt && screenState >= 4 && syncState >= 2)
            {
                // Scheduled attempts run only once the screen state is 4 or more and the sync
                // stage 2 or more. A zero balance ends the retries; a refused spend backs off like
                // above.
                int pending = TapjoyManager.getCurrencyBalance();
                if (pending > 0)
                {
                    if (TapjoyManager.spendCurrency(pending))
                    {
                        retryPending = true;
                        retryAt = 0;
                    } else
                    {
                        if (retryBackoff == 0)
                        {
                            retryBackoff = 15;
                        } else
                        {
                            retryBackoff *= 2;
                        }
                        retryAt = MiscUtils.getFlags() + retryBackoff;
                    }
                } else
                {
                    retryAt = 0;
                    retryBackoff = 0;
                }
            }
            // Regenerate lives over time.
            int lifeCap = getLifeCap();
            lifeRegen:
            {
                // At or above the cap the timer is stopped.
                if (lives >= lifeCap)
                {
                    if (lifeTimer != 0)
                    {
                        lifeTimer = 0;
                        scheduleSave(false);
                    }
                } else
                if (lifeTimer != 0)
                {
                    // Catches up every full interval that has passed, moving the timer forward one
                    // interval per life. Example: interval 1800, timer 1000, now 5000, 2 of 5
                    // lives: 4000 and then 2200 are at least 1800, giving 4 lives with the timer
                    // at 4600; 400 is short, so the timer keeps running. Reaching the cap ends the
                    // loop and stops the timer.
                    do
                    {
                        if (MiscUtils.getFlags() - lifeTimer < lifeRegenInterval)
                        {
                            break lifeRegen;
                        }
                        lifeTimer += lifeRegenInterval;
                        scheduleSave(false);
                        if (lives < lifeCap)
                        {
                            lives++;
                        }
                    } while (lives < lifeCap);
                    lifeTimer = 0;
                } else
                if (lives < lifeCap)
                {
                    // Below the cap with no timer, regeneration starts counting now.
                    lifeTimer = MiscUtils.getFlags();
                    scheduleSave(false);
                }
            }
            // Regenerate tokens over time.
            int tokenCap = getMaxTokens();
            // Tokens follow the same steps against getMaxTokens and tokenRegenInterval.
            tokenRegen:
            {
                if (tokens >= tokenCap)
                {
                    if (tokenTimer != 0)
                    {
                        tokenTimer = 0;
                        scheduleSave(false);
                    }
                } else
                if (tokenTimer != 0)
                {
                    do
                    {
                        if (MiscUtils.getFlags() - tokenTimer < tokenRegenInterval)
                        {
                            break tokenRegen;
                        }
                        tokenTimer += tokenRegenInterval;
                        scheduleSave(false);
                        if (tokens < tokenCap)
                        {
                            tokens++;
                        }
                    } while (tokens < tokenCap);
                    tokenTimer = 0;
                } else
                if (tokens < tokenCap)
                {
                    tokenTimer = MiscUtils.getFlags();
                    scheduleSave(false);
                }
            }
            // The local save requested through scheduleSave is written here at most once per
            // update.
            if (saveRequested)
            {
                saveRequested = false;
                SaveManager.saveGame();
            }
            // Dirty stats are sent on their own once loaded, keyed and idle, even without a
            // purchase.
            if (statsDirty && loaded && userId.length() != 0 && activeRequest == null)
            {
                sendUpdate(0, 0, "", 0, false, 0, -1, -1, 0, -1, 0, -1, 0, -1, 0);
            }
            // The upload countdown only runs while no "upcl" is in flight; when it runs out the
            // full serialized save is URL-encoded and posted as "svst".
            if (online && savedTimer > 0.0F && activeRequest == null)
            {
                savedTimer -= delta_;
                if (savedTimer <= 0.0F)
                {
                    savedTimer = 0.0F;
                    wasChanged = false;
                    MainGame.sendRequest("svst", "", MiscUtils.urlEncodeUtf8(SaveManager.serialize(false)), this, false, true);
                }
            }
            // promoShown allows this registration once per ad reset; onComplete(boolean) and
            // tryCharacterUnlock clear it. When PlatformBridge is ready or signed out, the promo
            // is only marked shown.
            if (!promoShown && nudgeCount > 0 && canShowAd(45))
            {
                if (!PlatformBridge.isReady() && !PlatformBridge.isSignedOut())
                {
                    if (!PlatformBridge.isPaused())
                    {
                        promoShown = true;
                        PlatformBridge.registerCallbackA(this);
                    }
                } else
                {
                    promoShown = true;
                }
            }
        }
        return 0;
    }

    /**
     * Does nothing before init.
     */
    public static int tickAll(float delta_)
    {
        if (instance != null)
        {
            instance.update(delta_);
        }
        return 0;
    }

    public static int getNextLevelNumber()
    {
        return BoardRules.getChapterIndex(getLevelCapped(false)) + 1;
    }

    /**
     * Position of the capped level within its chapter, 0 for the chapter's first level.
     */
    public static int getStageOffset()
    {
        int level = getLevelCapped(false);
        return level - BoardRules.findChapter(level).first;
    }

    /**
     * Writes a requested local save at once, for callers that cannot wait for update.
     */
    public final int flushSave()
    {
        if (saveRequested)
        {
            saveRequested = false;
            SaveManager.saveGame();
        }
        return 0;
    }

    public static int flushSaveStatic()
    {
        if (instance != null)
        {
            instance.flushSave();
        }
        return 0;
    }

    public static GameState getInstance()
    {
        return instance;
    }

    public static boolean hasNoLives()
    {
        return instance.noLives;
    }

    /**
     * True when lives are at or above the cap.
     */
    public static boolean isOutOfLives()
    {
        return instance.lives >= getLifeCap();
    }

    /**
     * Gets remaining time for the next life.
     */
    public static int getLifeRegenTime()
    {
        // Example: interval 1800 and a timer started 500 seconds ago give 1300; no timer, or one
        // already past the interval, gives 0.
        if (instance.lifeTimer != 0)
        {
            int sinceLifeTimerStart = MiscUtils.getFlags() - instance.lifeTimer;
            if (sinceLifeTimerStart < lifeRegenInterval)
            {
                return lifeRegenInterval - sinceLifeTimerStart;
            }
        }
        return 0;
    }

    /**
     * Gets remaining time until all lives are regenerated.
     */
    public static int getTotalRegenTime()
    {
        // Time to the next life plus one full interval per further missing life. Example: cap 5, 2
        // lives, 1300 left: 1300 + 2 × 1800 = 4900.
        int totalRegenTime;
        if (isOutOfLives())
        {
            totalRegenTime = 0;
        } else
        {
            totalRegenTime = getLifeRegenTime();
            int missing = getLifeCap() - instance.lives;
            if (missing > 1)
            {
                missing--;
                totalRegenTime += missing * lifeRegenInterval;
            }
        }
        return totalRegenTime;
    }

    /**
     * Snapshots lives and tokens, forces a Facebook refresh, and marks stats again when a failed
     * update may have lost them.
     */
    public final int onResume()
    {
        startLives = lives;
        startTokens = tokens;
        maybeSync(0);
        if (refreshed)
        {
            markStatsDirty();
        }
        return 0;
    }

    public static int onResumeStatic()
    {
        if (instance != null)
        {
            instance.onResume();
        }
        return 0;
    }

    public static int grantNoAds()
    {
        instance.noAds = true;
        scheduleSave(false);
        return 0;
    }

    /**
     * Applies a completed store purchase: item types, their new totals and the purchased amounts.
     */
    public static int loadStringRequest(String productId_, int coinTotal_, int coinAmount_, IntList itemTypes_, IntList itemTotals_,
            IntList itemAmounts_)
    {
        // The three lists are only used when all are non-null, non-empty and the same length;
        // otherwise only the product id and the coins apply.
        int itemCount = 0;
        if (itemTypes_ != null && itemAmounts_ != null && itemTotals_ != null && itemTypes_.size() > 0 && itemAmounts_.size() == itemTypes_.size() && itemTotals_.size() == itemTypes_.size())
        {
            itemCount = itemTypes_.size();
        }
        boolean removeAds = false;
        // Ads are removed by the "removeads" product or by any item of type 9 with a positive
        // amount.
        if (productId_.compareTo("removeads") == 0)
        {
            removeAds = true;
        }
        for (int i = 0; i < itemCount; i++)
        {
            if (itemTypes_.get(i) == 9 && itemAmounts_.get(i) > 0)
            {
                removeAds = true;
            }
        }
        boolean changed;
        if (removeAds)
        {
            // When ads were already removed the method returns here, so none of the other items or
            // coins in the call are applied.
            if (isNoAds())
            {
                return 0;
            }
            grantNoAds();
            changed = true;
        } else
        {
            changed = false;
        }
        for (int j = 0; j < itemCount; j++)
        {
            int itemType = itemTypes_.get(j);
            int itemAmount = itemAmounts_.get(j);
            int itemTotal = itemTotals_.get(j);
            // Item types: 3 sets tokens to the total, 2 lives, 4 to 7 booster slots 0 to 3. In
            // online mode counts are set to the server totals; otherwise the amount is added
            // locally.
            if (itemAmount > 0)
            {
                if (itemType == 3)
                {
                    instance.tokens = itemTotal;
                    if (!instance.online)
                    {
                        scheduleSave(false);
                    }
                } else
                if (itemType == 2)
                {
                    if (instance.online)
                    {
                        instance.lives = itemTotal;
                    } else
                    {
                        setLifeProgress(itemAmount);
                    }
                } else
                if (itemType == 4)
                {
                    if (instance.online)
                    {
                        instance.boosterSlots.get(0).count = itemTotal;
                    } else
                    {
                        useBoosterSlot(0, itemAmount, 0);
                    }
                } else
                if (itemType == 5)
                {
                    if (instance.online)
                    {
                        instance.boosterSlots.get(1).count = itemTotal;
                    } else
                    {
                        useBoosterSlot(1, itemAmount, 0);
                    }
                } else
                if (itemType == 6)
                {
                    if (instance.online)
                    {
                        instance.boosterSlots.get(2).count = itemTotal;
                    } else
                    {
                        useBoosterSlot(2, itemAmount, 0);
                    }
                } else
                if (itemType == 7)
                {
                    if (instance.online)
                    {
                        instance.boosterSlots.get(3).count = itemTotal;
                    } else
                    {
                        useBoosterSlot(3, itemAmount, 0);
                    }
                } else
                if (itemType == 9 && isNoAds())
                {
                    grantNoAds();
                    changed = true;
                }
            }
        }
        // Opted-in players take the server's coin total; others add the bought amount.
        if (coinAmount_ > 0)
        {
            if (instance.optedIn)
            {
                instance.coins = coinTotal_;
            } else
            {
                instance.coins += coinAmount_;
            }
            scheduleSave(false);
            changed = true;
        }
        if (changed)
        {
            AnalyticsManager.updateUserProfile();
        }
        return 0;
    }

    /**
     * Changes the stored name, marks stats dirty and copies the name into the player's own profile
     * when one is found.
     */
    public static int setGameSessionName(String sessionName_)
    {
        if (sessionName_.compareTo(instance.gameSession) != 0)
        {
            FriendProfile friendProfile = getCurrentFriend();
            instance.gameSession = sessionName_;
            scheduleSave(false);
            markStatsDirty();
            if (friendProfile != null)
            {
                friendProfile.setGameSave(sessionName_);
            }
        }
        return 0;
    }

    public final GameState getSelf()
    {
        return this;
    }

    /**
     * True with a Facebook id and a logged-in session.
     */
    public static boolean isOnlineReady()
    {
        return instance.fbId.length() > 0 && FacebookSession.isLoggedIn();
    }

    public static String getLoginFlow()
    {
        return instance.flowName;
    }

    public static int markSessionStart()
    {
        instance.lastActivity = MiscUtils.getFlags();
        return 0;
    }

    /**
     * Restores the starting state. initial_ true is used by init and loadState: the requested save
     * is cancelled and the board list rebuilt. Otherwise a save is requested, the session start
     * stamped, and a logged-in player's boards are reset in place instead of rebuilt.
     */
    public final int resetState(boolean initial_)
    {
        // Online mode forces optedIn; it is never cleared here.
        if (online)
        {
            optedIn = true;
        }
        syncInterval = 60;
        characterId = 0;
        currentLevel = 0;
        maxUnlocked = 15;
        starsUnlock = 0;
        startChapter = 0;
        lastX = 9999F;
        lastY = 9999F;
        lastZ = 9999F;
        boosting = false;
        boostId = -1;
        tutorialEnabled = true;
        starsSpent = 0;
        powerups = (int[]) StringUtils.resizeArray(powerups, 0, int.class);
        smallCount = 0;
        hintCount = 0;
        shuffleCount = 0;
        bombCount = 0;
        lostLives = false;
        // Fresh start: 5 lives, 2 tokens, timers stopped.
        lives = 5;
        lifeTimer = 0;
        lifeLossTime = 0;
        noLives = true;
        tokens = 2;
        tokenTimer = 0;
        noTokens = false;
        if (!initial_ && isOnlineReady())
        {
            ScoreBoardIterator it = levels.iterator();
            while (it.hasNext())
            {
                it.next().reset();
            }
            TableRegistry.removeFirstFlagged();
        } else
        {
            levels.clear();
            // 145 blank boards, indexes 0 to 144.
            for (int j = 0; j <= 144; j++)
            {
                levels.add(new ScoreBoard().restore(j, null, 0));
            }
            TableRegistry.resetTables();
        }
        if (initial_)
        {
            saveRequested = false;
        } else
        {
            scheduleSave(false);
            markSessionStart();
        }
        statsDirty = false;
        inMenu = false;
        syncStart = 0;
        waitingSync = false;
        syncAgain = false;
        friendsRefreshTime = 0;
        friendsRefreshPending = false;
        coins = 0;
        cumulativeCoins = 0;
        coinsPurchased = 0;
        dailyBonus = 0;
        // Four booster slots are recreated; their indexes match purchase item types 4 to 7 and the
        // four-slot loop in clearBoosters.
        boosterSlots = new BoosterList().init();
        boosterSlots.add(new Booster().configure(0, "swap", 2, false, false, 1));
        boosterSlots.add(new Booster().configure(1, "shuffle", 2, false, false, 0));
        boosterSlots.add(new Booster().configure(2, "stun", 2, false, false, 0));
        boosterSlots.add(new Booster().configure(3, "mulligan", 2, false, true, 2));
        keyCount = 1;
        keyA = "";
        keyB = "";
        keyC = "";
        noAds = false;
        spinResult = -1;
        wantsReward = false;
        // The flag is set only for players who are not logged in.
        interstitialFlag = !isOnlineReady();
        fiveTime = 0;
        fsCount = 0;
        hintCap = 0;
        helpLevel = 0;
        actionPoints = 1;
        lossStreak = 0;
        tutorialDone = false;
        // Ad pacing and first play count from now.
        idleStart = MiscUtils.getFlags();
        idlePresses = 0;
        idleCount = 10;
        promoShown = false;
        boosters.clear();
        ProgressTracker.reset();
        wheelClaimed = false;
        wheelTime = 0;
        wheelInvited = false;
        hintStart = 0;
        purchaseCount = 0;
        purchaseTime = 0;
        for (int k = 0; k < StringUtils.arrayLength(otherTimes); k++)
        {
            otherTimes[k] = 0;
        }
        revives = 0;
        reviveTime = 0;
        chestTime = 0;
        sendTime = 0;
        newSession = true;
        dailyBonusChecked = false;
        sessionTime = 0;
        firstPlayTime = MiscUtils.getFlags();
        skuPurchaseCounts.clear();
        cooldownStarts.clear();
        startLives = lives;
        startTokens = tokens;
        firstChapterAvailable = true;
        firstRun = true;
        popupTime = 0;
        // The player's own profile loses its level data too.
        if (fbId.length() != 0)
        {
            FriendProfile friendProfile = getFriendByName(fbId);
            if (friendProfile != null)
            {
                friendProfile.resetLevels();
            }
        }
        return 0;
    }

    /**
     * Creates the single instance and resets it without requesting a save.
     */
    public static int init()
    {
        instance = new GameState().getSelf();
        instance.resetState(true);
        return 0;
    }

    /**
     * Returns the stored level position for a 1-based chapter, clamped to the chapter and the current level.
     */
    public final int getChapterProgress(int chapter_)
    {
        // chapter_ below 1 returns the capped current level. Otherwise the array grows to chapter_
        // entries, new ones starting at their chapter's first level, and the stored value is
        // clamped into the chapter and not above currentLevel, then written back. Example: an
        // empty array and chapter_ 2 create entries for chapters 0 and 1 and return entry 1 after
        // clamping.
        int position;
        if (chapter_ < 1)
        {
            position = getLevelCapped(false);
        } else
        {
            int length = StringUtils.arrayLength(powerups);
            int index = chapter_ - 1;
            IndexRange range = BoardRules.getChapterClamped(index);
            if (length < chapter_)
            {
                powerups = (int[]) StringUtils.resizeArray(powerups, chapter_, int.class);
                for (; length < chapter_; length++)
                {
                    powerups[length] = BoardRules.getChapterClamped(length).first;
                }
            }
            if (powerups[index] < range.first)
            {
                powerups[index] = range.first;
            }
            if (powerups[index] > range.last)
            {
                powerups[index] = range.last;
            }
            if (powerups[index] > currentLevel)
            {
                powerups[index] = currentLevel;
            }
            position = powerups[index];
        }
        return position;
    }

    public static int hasSlotStatic(int slot_)
    {
        return instance.hasSlot(slot_) ? 1 : 0;
    }

    public static ScoreBoard getLevelRecord(int index)
    {
        return instance.hasSlot(index) ? instance.levels.get(index) : null;
    }

    /**
     * Loads game state from json container
     */
    public final int loadState(JsonObject stateContainer_)
    {
        // Starts from resetState(true), so every key missing from the save keeps its default;
        // without a "pd" object, or with a version below 21, the player keeps that fresh state.
        resetState(true);
        JsonObject pd = stateContainer_.getObject("pd");
        if (pd != null)
        {
            int version = pd.getInt("v", 0);
            saveVersion = version;
            if (version >= 21)
            {
                // An empty flow name falls back to "base".
                flowName = pd.getString("lfn", "");
                if (flowName.length() == 0)
                {
                    flowName = "base";
                }
                userId = pd.getString("uk", "");
                fbId = MiscUtils.urlDecodeUtf8(pd.getString("ui", ""));
                if (version < 12)
                {
                    fbId = MiscUtils.unwrap(fbId);
                }
                gameSession = pd.getString("gs", "");
                email = MiscUtils.urlDecodeUtf8(pd.getString("em", ""));
                displayName = MiscUtils.urlDecodeUtf8(pd.getString("un", ""));
                // Saves before version 37 send stats again when a name is present.
                if (displayName.length() != 0 && version < 37)
                {
                    markStatsDirty();
                }
                firstName = MiscUtils.urlDecodeUtf8(pd.getString("fn", ""));
                lastName = MiscUtils.urlDecodeUtf8(pd.getString("ln", ""));
                if (version < 24)
                {
                    displayName = MiscUtils.identity(displayName);
                    firstName = MiscUtils.identity(firstName);
                    lastName = MiscUtils.identity(lastName);
                }
                gender = pd.getString("ge", "");
                locale = pd.getString("lo", "");
                ageRange = pd.getString("ar", "");
                // In online mode optedIn stays as resetState forced it; saves before version 28
                // with a Facebook id count as opted in.
                if (!online)
                {
                    optedIn = pd.getBoolean("op", false);
                    if (version < 28 && !optedIn && fbId.length() != 0)
                    {
                        optedIn = true;
                    }
                }
                smallCount = pd.getInt("smlt", 0);
                hintCount = pd.getInt("sm4", 0);
                shuffleCount = pd.getInt("sm5", 0);
                bombCount = pd.getInt("smb", 0);
                lostLives = pd.getBoolean("lex", false);
                if (version >= 13)
                {
                    lives = pd.getInt("lcn", 0);
                }
                lifeTimer = pd.getInt("ltm", 0);
                lifeLossTime = pd.getInt("lst", 0);
                if (version >= 30)
                {
                    noLives = pd.getBoolean("lno", false);
                }
                if (version >= 34)
                {
                    tokens = pd.getInt("tcn", 0);
                    tokenTimer = pd.getInt("ttm", 0);
                    noTokens = pd.getBoolean("tno", false);
                }
                // Task ids and completed event ids are also registered with TournamentManager as
                // pending.
                if (version >= 36 && pd.has("to"))
                {
                    JsonArray to = pd.getArray("to");
                    int taskIdsLength = to.size();
                    for (int l = 0; l < taskIdsLength; l++)
                    {
                        String taskId = to.getString(l, "");
                        taskIds.add(taskId);
                        TournamentManager.addPending(taskId);
                    }
                }
                if (version >= 38 && pd.has("eto"))
                {
                    JsonArray tasks = pd.getArray("eto");
                    int tasksLength = tasks.size();
                    for (int i = 0; i < tasksLength; i++)
                    {
                        String task = tasks.getString(i, "");
                        invitedFriends.add(task);
                        TournamentManager.addPending(task);
                    }
                }
                cumulativeCoins = pd.getInt("cu", 0);
                coinsPurchased = pd.getInt("cp", 0);
                earned = pd.getInt("ce", 0);
                dailyBonus = pd.getInt("ds", 0);
                purchaseCount = pd.getInt("puc", 0);
                purchaseTime = pd.getInt("put", 0);
                // The coin balance key is "cb" from version 27 and "cn" for versions 22 to 26.
                if (version >= 27)
                {
                    coins = pd.getInt("cb", 0);
                } else
                if (version >= 22)
                {
                    coins = pd.getInt("cn", 0);
                }
                // Enabled flags are read only from version 44; older saves start with every slot
                // disabled.
                if (version >= 22)
                {
                    for (int i = 0; i < boosterSlots.size(); i++)
                    {
                        boosterSlots.get(i).setCount(pd.getInt("pc" + String.valueOf(i), 0));
                        if (version >= 44)
                        {
                            boosterSlots.get(i).setEnabled(pd.getBoolean("pf" + String.valueOf(i), false));
                        } else
                        {
                            boosterSlots.get(i).setEnabled(false);
                        }
                    }
                }
                if (version >= 18)
                {
                    maxUnlocked = pd.getInt("ul", 15);
                } else
                {
                    maxUnlocked = 15;
                }
                currentLevel = pd.getInt("cl", 0);
                characterId = pd.getInt("ch", -1);
                // The default for "su" is maxUnlocked / 15. Example: 30 gives 2.
                starsUnlock = pd.getInt("su", maxUnlocked / 15);
                startChapter = currentLevel;
                lastX = pd.getFloat("mx", 9999F);
                lastY = pd.getFloat("my", 9999F);
                lastZ = pd.getFloat("ms", 9999F);
                tutorialEnabled = pd.getBoolean("te", false);
                starsSpent = pd.getInt("cs", 0);
                // getChapterProgress(ppLength) is called for its side effect of growing the array
                // to ppLength before the stored values are copied in.
                JsonArray pp = pd.getArray("pp");
                if (pp != null && pp.size() > 0)
                {
                    int ppLength = pp.size();
                    getChapterProgress(ppLength);
                    for (int i = 0; i < ppLength; i++)
                    {
                        powerups[i] = pp.getInt(i, 0);
                    }
                }
                if (version >= 19)
                {
                    keyCount = pd.getInt("kc", 1);
                    keyA = pd.getString("k1", "");
                    keyB = pd.getString("k2", "");
                    keyC = pd.getString("k3", "");
                }
                noAds = pd.getBoolean("na", false);
                lastFrom = pd.getInt("lf", -1);
                lastEvent = pd.getInt("le", -1);
                // Stored boards are restored with their list index, then blanks fill up to index
                // 144; a save without "la" also resets currentLevel to 0.
                levels.clear();
                JsonArray la = pd.getArray("la");
                int next;
                if (la != null)
                {
                    next = la.size();
                    for (int k1 = 0; k1 < next; k1++)
                    {
                        ScoreBoard item = new ScoreBoard().restore(levels.size(), la.getObject(k1), version);
                        levels.add(item);
                    }
                } else
                {
                    currentLevel = 0;
                    next = 0;
                }
                for (; next <= 144; next++)
                {
                    levels.add(new ScoreBoard().restore(next, null, 0));
                }
                friends.clear();
                if (version >= 21)
                {
                    JsonArray fa = pd.getArray("fa");
                    if (fa != null)
                    {
                        int friendCount = fa.size();
                        for (int n = 0; n < friendCount; n++)
                        {
                            FriendProfile friendProfile = new FriendProfile().readFromIfPresent(fa.getObject(n), version);
                            friends.add(friendProfile);
                        }
                    }
                }
                TutorialManager.readFrom(pd);
                // Empty reward names are skipped.
                JsonArray rw = pd.getArray("rw");
                if (rw != null)
                {
                    int len = rw.size();
                    for (int i2 = 0; i2 < len; i2++)
                    {
                        String reward = rw.getString(i2, "");
                        if (reward.compareTo("") != 0)
                        {
                            boosters.set(reward, true);
                        }
                    }
                }
                // A life lost while the game was closed is taken now.
                if (!online && lifeLossTime != 0)
                {
                    if (lives > 0)
                    {
                        lives--;
                        // A stopped timer starts at the loss time, so regeneration counts from the
                        // moment the life was lost.
                        if (lifeTimer == 0)
                        {
                            lifeTimer = lifeLossTime;
                        }
                    }
                    lifeLossTime = 0;
                    scheduleSave(false);
                }
                // A stored 0 and a missing key both mean no spin.
                spinResult = pd.getInt("sp", -1);
                if (spinResult == 0)
                {
                    spinResult = -1;
                }
                wantsReward = pd.getBoolean("wr", false);
                hintCap = pd.getInt("hcp", 0);
                helpLevel = pd.getInt("hlp", 0);
                actionPoints = pd.getInt("atp", 1);
                lossStreak = pd.getInt("los", 0);
                tutorialDone = pd.getBoolean("tu", false);
                idleStart = pd.getInt("it", 0);
                idlePresses = pd.getInt("ip", 0);
                idleCount = pd.getInt("ic", 10);
                winStreak = pd.getInt("ws", 0);
                winCount = pd.getInt("wc", 0);
                winPosition = pd.getInt("wp", 0);
                winTotal = pd.getInt("wt", 0);
                requestCount = pd.getInt("rc", 0);
                refreshed = pd.getBoolean("rf", false);
                // Stats lost with a failed update, or held by a save before version 41, are sent
                // again.
                if (refreshed || version < 41)
                {
                    markStatsDirty();
                }
                // Saves before version 33 keep the interstitial flag on.
                if (version < 33)
                {
                    interstitialFlag = true;
                } else
                {
                    interstitialFlag = pd.getBoolean("if", false);
                    fiveTime = pd.getInt("ft", 0);
                    fsCount = pd.getInt("fsc", 0);
                }
                wheelClaimed = pd.getBoolean("wca", false);
                wheelTime = pd.getInt("wct", 0);
                wheelInvited = pd.getBoolean("wci", false);
                hintStart = pd.getInt("hst", 0);
                for (int l2 = 0; l2 < StringUtils.arrayLength(otherTimes); l2++)
                {
                    otherTimes[l2] = pd.getInt("ot" + String.valueOf(l2), 0);
                }
                ProgressTracker.load(pd);
                revives = pd.getInt("rv", 0);
                reviveTime = pd.getInt("rt", 0);
                chestTime = pd.getInt("cht", 0);
                unlockStart = pd.getInt("fut", 0);
                unlockLevel = pd.getInt("futc", 0);
                if (version <= 41)
                {
                    sendTime = 0;
                    newSession = true;
                    dailyBonusChecked = false;
                } else
                {
                    sendTime = pd.getInt("snt", 0);
                    newSession = pd.getBoolean("sna", false);
                    dailyBonusChecked = pd.getBoolean("dnbc", false);
                }
                sendTime = 0;
                newSession = true;
                // "lat" is the save time written by serializeState, so sessionTime becomes the
                // time since that save. Example: saved at 1000 and loaded at 4600 gives 3600.
                sessionTime = pd.getInt("lat", 0);
                if (sessionTime != 0)
                {
                    sessionTime = MiscUtils.getFlags() - sessionTime;
                }
                // Saves without a first play time start counting now.
                firstPlayTime = pd.getInt("fpt", 0);
                if (firstPlayTime == 0)
                {
                    firstPlayTime = MiscUtils.getFlags();
                }
                // Entries with an empty key or a zero value are skipped.
                JsonArray sba = pd.getArray("sba");
                if (sba != null)
                {
                    int sbaLength = sba.size();
                    for (int i = 0; i < sbaLength; i++)
                    {
                        JsonObject skuCount = sba.getObject(i);
                        if (skuCount != null)
                        {
                            String sku = skuCount.getString("k", "");
                            int skuPurchases = skuCount.getInt("v", 0);
                            if (sku.length() != 0 && skuPurchases != 0)
                            {
                                skuPurchaseCounts.put(sku, skuPurchases);
                            }
                        }
                    }
                }
                JsonArray sta = pd.getArray("sta");
                if (sta != null)
                {
                    int staLength = sta.size();
                    for (int j2 = 0; j2 < staLength; j2++)
                    {
                        JsonObject cooldown = sta.getObject(j2);
                        if (cooldown != null)
                        {
                            String title = cooldown.getString("k", "");
                            int startTime = cooldown.getInt("v", 0);
                            if (title.length() != 0 && startTime != 0)
                            {
                                cooldownStarts.put(title, startTime);
                            }
                        }
                    }
                }
                // The start snapshot reflects the loaded values, including any life taken above.
                startLives = lives;
                startTokens = tokens;
                // Saves before version 43 get the first chapter offer again.
                if (version < 43)
                {
                    firstChapterAvailable = true;
                } else
                {
                    firstChapterAvailable = pd.getBoolean("fca", false);
                }
                popupTime = pd.getInt("pst", 0);
                RecordStore.loadAll(pd);
            }
        }
        return 0;
    }

    public static int loadStateStatic(JsonObject stateContainer_)
    {
        instance.loadState(stateContainer_);
        return 0;
    }

    public static int getSaveVersion()
    {
        return instance.saveVersion;
    }

    public static int getCharacterId()
    {
        return instance.characterId;
    }

    public static int setCharacterId(int id_)
    {
        if (id_ != instance.characterId)
        {
            instance.characterId = id_;
            scheduleSave(false);
        }
        return 0;
    }

    /**
     * Gets Z-coordinate of the last position
     */
    public static float getMapZoom()
    {
        return instance.lastZ;
    }

    public static float getMapCenterX()
    {
        return instance.lastX;
    }

    public static float getMapCenterY()
    {
        return instance.lastY;
    }

    /**
     * Only checked for players with a Facebook id.
     */
    public static boolean hasCompletedTaskAt(int index)
    {
        boolean completed = false;
        if (instance.fbId.compareTo("") != 0)
        {
            ScoreBoard sb = instance.levels.get(index);
            if (sb != null)
            {
                completed = sb.isTopEntryCurrent();
            }
        }
        return completed;
    }

    /**
     * Levels of 144 or more are ignored, keeping maxLevel + 1 within the board list.
     */
    public static int setLastVersion(int level_)
    {
        if (level_ < 144)
        {
            maxLevel = level_;
        }
        return 0;
    }

    public static boolean hasReward(String reward_)
    {
        return instance.boosters.contains(reward_);
    }

    public static void setSentOnce(boolean status_)
    {
        instance.sentOnce = status_;
    }

    /**
     * Stores level_ as its chapter's last position, but only when the array already covers that
     * chapter; getChapterProgress is called first for its clamping of the old entry.
     */
    public static int storeLevelHistory(int level_)
    {
        int chapter = BoardRules.findChapter(level_).index;
        if (chapter >= 0 && chapter < StringUtils.arrayLength(instance.powerups))
        {
            instance.getChapterProgress(chapter + 1);
            instance.powerups[chapter] = level_;
        }
        return 0;
    }

    /**
     * An armed power is blocked, so that it is not armed again, until its use or a cancel clears it.
     */
    public static void setLevelFlag(int index, boolean value)
    {
        getBoosterSlot(index).setBlocked(value);
    }

    /**
     * Offline only: stamps lifeLossTime. If the game is loaded while the stamp is still set,
     * loadState takes a life; resetLostLives and loseLife clear it.
     */
    public static int resetIdleCount()
    {
        if (!instance.online)
        {
            instance.lifeLossTime = MiscUtils.getFlags();
            scheduleSave(false);
        }
        return 0;
    }

    public static int getBoosterCount()
    {
        return instance.boosterSlots.size();
    }

    /**
     * The slot's tryUse receives sentOnce as set by setSentOnce.
     */
    public static boolean checkBoosterUse(int itemId, Board board)
    {
        return getBoosterSlot(itemId).tryUse(board, instance.sentOnce);
    }

    /**
     * False once setOnlineMode(true) has set tutorialSkipped.
     */
    public static boolean canPlayOnline()
    {
        return instance.tutorialEnabled && !instance.tutorialSkipped;
    }

    public static int getBoosterStarsBonus()
    {
        return instance.starsUnlock;
    }

    public static int getActionPoints()
    {
        return instance.actionPoints;
    }

    public static boolean applyBooster(int itemId_, Board board_, boolean updateSfx_)
    {
        return getBoosterSlot(itemId_).isUsable(board_, updateSfx_);
    }

    public static int getHintStart()
    {
        return instance.hintStart;
    }

    /**
     * Saves only when the stamp changes.
     */
    public static int touchHintStart()
    {
        int time = MiscUtils.getFlags();
        if (instance.hintStart != time)
        {
            instance.hintStart = time;
            scheduleSave(false);
        }
        return 0;
    }

    public static int incrementIdlePresses()
    {
        instance.idlePresses++;
        scheduleSave(false);
        return 0;
    }

    public static int getPurchaseCount()
    {
        return instance.purchaseCount;
    }

    public static int getPurchaseTime()
    {
        return instance.purchaseTime;
    }

    public static int getTokens()
    {
        return instance.tokens;
    }

    /**
     * Returns 0 for slots outside the array.
     */
    public static int getOtherTime(int slot_)
    {
        return slot_ >= 0 && slot_ < StringUtils.arrayLength(instance.otherTimes) ? instance.otherTimes[slot_] : 0;
    }

    public static int getIdleCount()
    {
        return instance.idleCount;
    }

    public static int getLossStreak()
    {
        return instance.lossStreak;
    }

    public static int touchOtherTime(int slot_)
    {
        if (slot_ >= 0 && slot_ < StringUtils.arrayLength(instance.otherTimes))
        {
            int currentTime = MiscUtils.getFlags();
            if (instance.otherTimes[slot_] != currentTime)
            {
                instance.otherTimes[slot_] = currentTime;
                scheduleSave(false);
            }
        }
        return 0;
    }

    public static int resetIdleStampCount()
    {
        instance.idleCount = 0;
        scheduleSave(false);
        return 0;
    }

    public static boolean isWheelInvited()
    {
        return instance.wheelInvited;
    }

    public static int setWheelInvited(boolean invited_)
    {
        if (invited_ != instance.wheelInvited)
        {
            instance.wheelInvited = invited_;
            scheduleSave(false);
        }
        return 0;
    }

    public static boolean isFirstChapterAvailable()
    {
        return instance.firstChapterAvailable;
    }

    public static int clearFirstChapter()
    {
        if (instance.firstChapterAvailable)
        {
            instance.firstChapterAvailable = false;
            scheduleSave(false);
        }
        return 0;
    }

    /**
     * Counters are addressed by the keys 8, 2 or 4, 16 and 32; -1 returns the smallest of the four
     * and any other key 0. Example: counts 3, 1, 4, 2 give 1 for -1.
     */
    public static int getBoosterValue(int chapterNo_)
    {
        int value;
        if (chapterNo_ == 8)
        {
            value = instance.smallCount;
        } else
        if (chapterNo_ == 2 || chapterNo_ == 4)
        {
            value = instance.hintCount;
        } else
        if (chapterNo_ == 16)
        {
            value = instance.shuffleCount;
        } else
        if (chapterNo_ == 32)
        {
            value = instance.bombCount;
        } else
        if (chapterNo_ == -1)
        {
            value = instance.smallCount;
            if (instance.hintCount < value)
            {
                value = instance.hintCount;
            }
            if (instance.shuffleCount < value)
            {
                value = instance.shuffleCount;
            }
            if (instance.bombCount < value)
            {
                value = instance.bombCount;
            }
        } else
        {
            value = 0;
        }
        return value;
    }

    /**
     * -1 sets all four counters; an unknown key returns without saving.
     */
    public static int setBoosterValue(int chapterNo_, int value_)
    {
        if (chapterNo_ == 8)
        {
            instance.smallCount = value_;
        } else
        if (chapterNo_ == 2 || chapterNo_ == 4)
        {
            instance.hintCount = value_;
        } else
        if (chapterNo_ == 16)
        {
            instance.shuffleCount = value_;
        } else
        if (chapterNo_ == 32)
        {
            instance.bombCount = value_;
        } else
        {
            if (chapterNo_ != -1)
            {
                return 0;
            }
            instance.smallCount = value_;
            instance.hintCount = value_;
            instance.shuffleCount = value_;
            instance.bombCount = value_;
        }
        scheduleSave(false);
        return 0;
    }

    /**
     * Offline only, and saves only when a stamp was set.
     */
    public static int resetLostLives()
    {
        if (!instance.online && instance.lifeLossTime != 0)
        {
            instance.lifeLossTime = 0;
            scheduleSave(false);
        }
        return 0;
    }

    /**
     * Increments or clears the loss streak, depending on passed value.
     */
    public static int adjustLossStreak(boolean clearLossStreak_)
    {
        // Clearing saves only when a streak existed; every increment saves.
        if (clearLossStreak_)
        {
            if (instance.lossStreak > 0)
            {
                instance.lossStreak = 0;
                scheduleSave(false);
            }
        } else
        {
            instance.lossStreak++;
            scheduleSave(false);
        }
        return 0;
    }

    /**
     * Only accumulates in memory; serializeState does not write chargeTotal.
     */
    public static int addCharge(int charge_)
    {
        instance.chargeTotal += charge_;
        return 0;
    }

    public static int resetActionPoints()
    {
        instance.actionPoints = 1;
        return 0;
    }

    public static int incrementActionPoints()
    {
        instance.actionPoints++;
        return 0;
    }

    /**
     * A stop only clears the flag when it names the level that started it, so a stop for another
     * level leaves boosting on.
     */
    public static int setBoosting(boolean boostStart_, int level_)
    {
        if (boostStart_)
        {
            instance.boosting = boostStart_;
            instance.boostId = level_;
        } else
        if (instance.boostId == level_)
        {
            instance.boosting = false;
        }
        return 0;
    }

    /**
     * Writes currentLevel into the player's own profile, found by user key.
     */
    public final int syncFriendLevel()
    {
        if (userId.length() != 0)
        {
            FriendProfile friendProfile = getFriendById(userId);
            if (friendProfile != null)
            {
                friendProfile.setColorIndex(currentLevel);
            }
        }
        return 0;
    }

    /**
     * Advances the current level past the given one; beyond maxLevel the level is set to maxLevel+1.
     * Always returns false.
     */
    public final boolean advanceLevel(int level_)
    {
        // Only moves forward: a level_ whose successor is at or behind currentLevel leaves it
        // unchanged, while a successor past maxLevel sets maxLevel + 1.
        int nextLevel = level_ + 1;
        if (nextLevel <= maxLevel)
        {
            if (currentLevel < nextLevel)
            {
                // The reward of the level being left is captured before currentLevel changes.
                if (currentLevel >= 0)
                {
                    Level lastLevel = Level.getLevel(currentLevel);
                    if (lastLevel != null && lastLevel.reward != null)
                    {
                        rewardType = lastLevel.reward.type;
                        rewardItem = lastLevel.reward.gear;
                        rewardAmount = lastLevel.reward.amount;
                    }
                }
                currentLevel = nextLevel;
                EffectPlayer.post(1011, null, null, null);
                AnalyticsManager.updateUserProfile();
                // Milestone messages go out when the new level is 15, 16 or 46.
                if (currentLevel == 15)
                {
                    FacebookSession.sendMessage("Completed First Chapter");
                }
                if (currentLevel == 16)
                {
                    Bridge2.send("Level16");
                } else
                if (currentLevel == 46)
                {
                    Bridge2.send("Level46");
                }
                // The new level starts boosting and becomes the last position of its chapter.
                setBoosting(true, nextLevel);
                storeLevelHistory(nextLevel);
            }
        } else
        {
            currentLevel = maxLevel + 1;
        }
        // Runs on every path, so the own profile always shows the resulting level.
        syncFriendLevel();
        return false;
    }

    /**
     * Adds score boards up to the level after the given one. Advances the current level if asked.
     */
    public final boolean addBoosterLevel(int index, boolean advance)
    {
        boolean addedNew = false;
        // index + 2 boards are needed so the board of the following level exists. Example: index 9
        // needs 11 boards.
        int needed = index + 2;
        if (advance)
        {
            advanceLevel(index);
        }
        if (needed > levels.size())
        {
            for (int i = levels.size(); i < needed; i++)
            {
                levels.add(new ScoreBoard().restore(i, null, 0));
            }
            addedNew = true;
        }
        return addedNew;
    }

    public final boolean recordLevelResult(int index, int moves, int score, boolean markDirty_)
    {
        // Only indexes 0 to maxLevel are recorded; a save is requested in every case.
        if (index >= 0 && index <= maxLevel)
        {
            if (currentLevel == 0 && index == 0)
            {
                AnalyticsManager.trackEvent("Intro Level 1 Complete");
            }
            // Order matters: the level advances and the boards exist before this board's progress
            // is updated, and tryUnlock then sees the new currentLevel.
            addBoosterLevel(index, true);
            levels.get(index).updateProgress(moves, score);
            tryUnlock();
            if (markDirty_)
            {
                markStatsDirty();
            }
        }
        scheduleSave(false);
        return false;
    }

    /**
     * ProgressTracker sees every play; only wins record a level result.
     */
    public static boolean recordPlay(int level_, boolean won_, int moves_, int score_, boolean markDirty_)
    {
        if (ProgressTracker.recordResult(level_, won_))
        {
            scheduleSave(false);
        }
        if (won_)
        {
            instance.recordLevelResult(level_, moves_, score_, markDirty_);
        }
        return false;
    }

    /**
     * Calls resetTurn on each booster slot.
     */
    public static int resetAllSounds()
    {
        BoosterIterator it = instance.boosterSlots.iterator();
        while (it.hasNext())
        {
            it.next().resetTurn();
        }
        return 0;
    }

    /**
     * Requires canShowAd with no offset and a ready PlatformBridge.
     */
    public static boolean canShowInterstitial()
    {
        return canShowAd(0) ? PlatformBridge.isReady() : false;
    }

    /**
     * Resets ad pacing and counts one more use in idleCount. Returns true when PlatformBridge
     * accepts the callback; otherwise, while it is neither signed out nor ready, this object is
     * registered so onComplete(boolean) hears the outcome.
     */
    public static boolean tryCharacterUnlock(MusicFinishedCallback onCompleteCallback)
    {
        boolean result = false;
        if (!isNoAds())
        {
            instance.idleStart = MiscUtils.getFlags();
            instance.idlePresses = 0;
            instance.idleCount++;
            scheduleSave(false);
            instance.promoShown = false;
            if (PlatformBridge.registerCallbackB(onCompleteCallback))
            {
                result = true;
            } else
            if (!PlatformBridge.isSignedOut() && !PlatformBridge.isReady())
            {
                PlatformBridge.registerCallbackA(instance);
            }
        }
        return result;
    }

    public static int setLastPosition(float xPos_, float yPos_, float zPos_)
    {
        instance.lastX = xPos_;
        instance.lastY = yPos_;
        instance.lastZ = zPos_;
        scheduleSave(false);
        return 0;
    }

    public static int getFriendCount()
    {
        return instance.friends.size();
    }

    /**
     * True while a setSyncState(1) send is under way or a forced sync is waiting for update.
     */
    public static boolean isSyncPending()
    {
        return instance.syncState == 1 || instance.forceSync;
    }

    /**
     * Sets starsSpent, not lives; a change saves, marks stats dirty and updates the analytics
     * profile.
     */
    public static int setLifeCount(int value_)
    {
        if (value_ != instance.starsSpent)
        {
            instance.starsSpent = value_;
            scheduleSave(false);
            markStatsDirty();
            AnalyticsManager.updateUserProfile();
        }
        return 0;
    }

    /**
     * Runs tryUnlock when the state exists.
     */
    public static int resetIdleTimer()
    {
        if (instance != null)
        {
            instance.tryUnlock();
        }
        return 0;
    }

    public static int getHintCap()
    {
        return instance.hintCap;
    }

    @Override
    public final int onComplete(boolean complete_)
    {
        // An unfinished outcome moves idleStart to 90 seconds from now, only ever forward, which
        // delays canShowAd's time check, and allows update to register again.
        if (!complete_)
        {
            int graceTime = MiscUtils.getFlags() + 90;
            if (idleStart < graceTime)
            {
                idleStart = graceTime;
                promoShown = false;
                scheduleSave(false);
            }
        }
        return 0;
    }

    public static int getHintLevel()
    {
        return instance.lastFrom;
    }

    public static int setFlowName(String flowName)
    {
        if (flowName.compareTo(instance.flowName) != 0)
        {
            instance.flowName = flowName;
            scheduleSave(false);
        }
        return 0;
    }

    /**
     * Loops over four slots, matching the four that resetState creates.
     */
    public static int clearBoosters(int level)
    {
        for (int i = 0; i < 4; i++)
        {
            getBoosterSlot(i).setCountIfUnlocked(level);
        }
        return 0;
    }

    public static int setTokenCount(int count)
    {
        if (instance.tokens != count)
        {
            instance.tokens = count;
            scheduleSave(false);
        }
        return 0;
    }

    public static boolean isOptedIn()
    {
        return instance.optedIn;
    }

    public static int setCoinCount(int amount)
    {
        if (instance.coins != amount)
        {
            instance.coins = amount;
            scheduleSave(false);
        }
        return 0;
    }

    /**
     * Only players who are neither opted in nor online keep coins locally; for the others the
     * server's balance applies.
     */
    public static int addCoinsIfFree(int amount)
    {
        if (!instance.optedIn && !instance.online)
        {
            instance.coins += amount;
            scheduleSave(false);
        }
        return 0;
    }

    public static int stampChestTime()
    {
        instance.chestTime = MiscUtils.getFlags();
        return 0;
    }

    public static int getStartLivesValue()
    {
        return instance.startLives;
    }

    public static int getStartTokensValue()
    {
        return instance.startTokens;
    }

    public static int getSessionTimeValue()
    {
        return instance.sessionTime;
    }

    /**
     * Returns true on even days since the first play.
     */
    public static boolean isEvenDay()
    {
        // Example: 100000 seconds after the first play is day 1, which is odd, so the result is
        // false.
        return (MiscUtils.getFlags() - instance.firstPlayTime) / 86400 % 2 == 0;
    }

    public static int getSkuPurchaseCount(String id_)
    {
        CounterEntry entry = instance.skuPurchaseCounts.find(id_);
        return entry != null ? entry.getValue() : 0;
    }

    /**
     * Returns true and clears the entry if its stored time is at least the given seconds ago.
     */
    public static boolean checkCooldown(String id_, int seconds_)
    {
        // Entries hold the time stored by startCooldown. An id with no entry counts as
        // expired. An expired entry is removed, so the next call also returns true.
        boolean expired = true;
        CounterEntry entry = instance.cooldownStarts.find(id_);
        if (entry != null)
        {
            if (MiscUtils.getFlags() - entry.getValue() >= seconds_)
            {
                instance.cooldownStarts.remove(entry);
            } else
            {
                expired = false;
            }
        }
        return expired;
    }

    public static boolean hasTask(String taskId_)
    {
        return instance.taskIds.contains(taskId_);
    }

    public static boolean hasEventTask(String taskId_)
    {
        return instance.invitedFriends.contains(taskId_);
    }

    public static int getSecondsSinceSync()
    {
        return MiscUtils.getFlags() - instance.lastSync;
    }

    /**
     * Sends the periodic sync on the next update when logged in; isSyncPending holds until
     * it is sent.
     */
    public static int sync()
    {
        if (instance.syncState == 2 || instance.syncState == 3)
        {
            instance.forceSync = true;
        }
        return 0;
    }

    public static int getTaskCount()
    {
        return instance.taskIds.count();
    }

    /**
     * Sends a plain update unless a sync is already pending.
     */
    public static int grantFreeLife()
    {
        if (!isSyncPending())
        {
            instance.sendUpdate(0, 0, "", 0, false, 0, -1, -1, 0, -1, 0, -1, 0, -1, 0);
        }
        return 0;
    }

    /**
     * Always false on level 0.
     */
    public static boolean isGameMode()
    {
        return instance.currentLevel == 0 ? false : instance.interstitialFlag;
    }

    public static int getFirstPowerLevel(int index)
    {
        return instance.getChapterProgress(index);
    }

    public static boolean isBoostFlag(int level_)
    {
        return instance.boostId == level_ ? instance.boosting : false;
    }

    public static boolean isRunning()
    {
        return instance.inMenu;
    }

    public static int addScoreBonus(int scoreBonus_)
    {
        instance.nudgeCount += scoreBonus_;
        return 0;
    }

    public static int getLastIndex()
    {
        return instance.lastEvent;
    }

    /**
     * Copies a level's score entries into the target list; when not logged in only the player's own entries.
     */
    public static int copyBooster(int index, EntryList target_)
    {
        // The target is cleared only when the board has an entry list, so a missing list leaves it
        // untouched.
        if (instance.hasSlot(index))
        {
            EntryList entryList = instance.levels.get(index).entries;
            boolean ownOnly = !isOnlineReady();
            if (entryList != null)
            {
                target_.clear();
                EntryIterator it = entryList.iterator();
                while (it.hasNext())
                {
                    ScoreEntry2 item = it.next();
                    if (ownOnly && !item.isCurrentPlayer())
                    {
                        continue;
                    }
                    target_.add(item);
                }
            }
        }
        return 0;
    }

    public static int getBoosterAt(int itemIndex_)
    {
        return instance.hasSlot(itemIndex_) ? instance.levels.get(itemIndex_).getSavedVersion() : -1;
    }

    public static int setBoosterLevel(int itemId_, int level_)
    {
        if (instance.hasSlot(itemId_))
        {
            instance.levels.get(itemId_).setSavedVersion(level_);
        }
        return 0;
    }

    public static boolean applyBoosterChecked(int itemId_, Board board_, boolean statusFunction_)
    {
        return getBoosterSlot(itemId_).canUse(board_, statusFunction_);
    }

    public static int getCommentCount(int index_)
    {
        return instance.hasSlot(index_) ? instance.levels.get(index_).getOnlineCount() : 0;
    }

    public static ScoreEntry getComment(int itemId_, int entryId_)
    {
        return instance.hasSlot(itemId_) ? instance.levels.get(itemId_).getOnlineEntry(entryId_) : null;
    }

    public static boolean isBusyBoost()
    {
        return instance.loaded;
    }

    public static int requestComments(int itemId_)
    {
        if (instance.hasSlot(itemId_))
        {
            instance.levels.get(itemId_).requestRankings();
        }
        return 0;
    }

    public static boolean isCommentsReady(int id_)
    {
        // While a sync is pending this reports ready; otherwise ready means the board exists and
        // has no rankings request pending.
        return isSyncPending() ? true : instance.hasSlot(id_) ? !instance.levels.get(id_).isRequestPending() : false;
    }

    /**
     * No-op once ads are removed.
     */
    public static int resetIdleMark()
    {
        if (!isNoAds())
        {
            instance.idleStart = MiscUtils.getFlags();
            instance.idlePresses = 0;
            scheduleSave(false);
        }
        return 0;
    }

    /**
     * Marks a reward as claimed, saves and updates the analytics profile.
     */
    public static void sendPendingCount(String reward_)
    {
        instance.boosters.set(reward_, true);
        scheduleSave(false);
        AnalyticsManager.updateUserProfile();
    }

    /**
     * Takes a life and starts the regeneration timer if it is not running.
     */
    public static int loseLife()
    {
        if (!instance.online)
        {
            // Clears lifeLossTime first, so a later load does not take the same life again.
            resetLostLives();
            if (instance.lives > 0)
            {
                instance.lives--;
                scheduleSave(false);
            }
            // A running timer is kept, so regeneration already under way keeps its progress.
            if (instance.lifeTimer == 0)
            {
                instance.lifeTimer = MiscUtils.getFlags();
                scheduleSave(false);
            }
        }
        return 0;
    }

    /**
     * True while the coin purchase is parked or sent (status 1 or 2).
     */
    public static boolean isBoostActive()
    {
        return instance.lifeRequest == 1 || instance.lifeRequest == 2;
    }

    public static boolean isBoostDone()
    {
        return !isBoostActive();
    }

    /**
     * True only after a success (status 3).
     */
    public static boolean isNotBoost()
    {
        return instance.lifeRequest == 3;
    }

    public static int getTopTokens(int topCap_)
    {
        return 0;
    }

    /**
     * Returns the seconds until the next token is regenerated, or zero.
     */
    public static int getTopTokensRemaining()
    {
        if (instance.tokenTimer != 0)
        {
            // Example: an interval of 600 and a timer started 200 seconds ago give 400.
            int passed = MiscUtils.getFlags() - instance.tokenTimer;
            if (passed < tokenRegenInterval)
            {
                return tokenRegenInterval - passed;
            }
        }
        return 0;
    }

    public static boolean isTutorialDone()
    {
        return instance.tutorialDone;
    }

    public static int setTutorialDone(boolean done_)
    {
        instance.tutorialDone = done_;
        scheduleSave(false);
        return 0;
    }

    public static boolean shouldShowPromo()
    {
        boolean shouldShow = false;
        // Needs a level above 6, no open invitation, and either no claim, no claim time, or a
        // claim time more than 432000 behind the clock; then any positive entry in the "wcpromo"
        // config enables it.
        if (getLevelCapped(false) > 6 && !instance.wheelInvited && (!instance.wheelClaimed || instance.wheelTime == 0 || instance.wheelTime + 432000 < MiscUtils.getFlags()))
        {
            String[] parts = StringUtils.split(AnalyticsManager.getStringConfig("wcpromo", ""), ",");
            int partsCount = StringUtils.arrayLength(parts);
            for (int i = 0; i < partsCount; i++)
            {
                if (Integer.parseInt(parts[i].trim()) > 0)
                {
                    shouldShow = true;
                    break;
                }
            }
        }
        return shouldShow;
    }

    public static int getSecondsUntilDay()
    {
        // On even days returns the seconds left in the day, on odd days 0. Example: 50000 seconds
        // after the first play returns 36400; 90000 falls on day 1 and returns 0.
        int passed = MiscUtils.getFlags() - instance.firstPlayTime;
        return passed / 86400 % 2 == 0 ? 86400 - passed % 86400 : 0;
    }

    public static int markChapterShown()
    {
        instance.firstRun = false;
        instance.popupTime = MiscUtils.getFlags();
        scheduleSave(false);
        return 0;
    }

    public static int setWheelClaimed(boolean claimed_)
    {
        // Claiming stamps the time shouldShowPromo checks; unclaiming clears it.
        if (claimed_ != instance.wheelClaimed)
        {
            instance.wheelClaimed = claimed_;
            if (claimed_)
            {
                instance.wheelTime = MiscUtils.getFlags();
            } else
            {
                instance.wheelTime = 0;
            }
            scheduleSave(false);
        }
        return 0;
    }

    public static boolean hasTasks()
    {
        return instance.invitedFriends.count() > 0;
    }

    /**
     * Also removes the stored record of that event.
     */
    public static int removeEventTask(String taskName_)
    {
        if (instance.invitedFriends.contains(taskName_))
        {
            instance.invitedFriends.remove(taskName_);
            RecordStore.removeRecord(taskName_);
            scheduleSave(false);
        }
        return 0;
    }

    public static boolean canShowCard()
    {
        return !instance.tutorialDone && instance.currentLevel >= 6 && TournamentManager.getNextId().length() != 0 && TournamentManager.isNextStart();
    }

    public static boolean isWheelEnabled()
    {
        // Evaluated once and cached: an empty "wheel" config enables the wheel, otherwise any
        // entry other than "0" does. The result still needs wantsReward and a level of at least 1
        // on each call.
        if (instance.wantsReward && instance.currentLevel >= 1)
        {
            if (!instance.wheelChecked)
            {
                instance.wheelChecked = true;
                instance.wheelEnabled = false;
                String[] items = StringUtils.split(AnalyticsManager.getStringConfig("wheel", ""), ",");
                int itemsLen = StringUtils.arrayLength(items);
                if (itemsLen != 0)
                {
                    for (int i = 0; i < itemsLen; i++)
                    {
                        if (items[i].compareTo("0") != 0)
                        {
                            instance.wheelEnabled = true;
                            break;
                        }
                    }
                } else
                {
                    instance.wheelEnabled = true;
                }
            }
            if (instance.wheelEnabled)
            {
                return true;
            }
        }
        return false;
    }

    public static int clearWheelFlag()
    {
        // Sets pendingPurchase, so server replies stop overwriting wantsReward until
        // resetBoosterRequest.
        if (instance.wantsReward)
        {
            instance.wantsReward = false;
            scheduleSave(false);
            instance.pendingPurchase = true;
        }
        return 0;
    }

    public static boolean isDailyBonusDue()
    {
        // Each offer lengthens the wait: fsCount times 172800 since fiveTime. Example: fsCount 2
        // needs 345600; fsCount 0 passes at once.
        return instance.interstitialFlag && instance.currentLevel >= 6 && MiscUtils.getFlags() - instance.fiveTime >= 172800 * instance.fsCount;
    }

    public static int incrementDaily()
    {
        instance.fsCount++;
        instance.fiveTime = MiscUtils.getFlags();
        scheduleSave(false);
        return 0;
    }

    public static boolean shouldShowReward()
    {
        boolean show = false;
        // Offline only and while revives is below 689. The first call just starts the clock; later
        // calls need level 12, no loss streak and 259200 since the stamp.
        if (!instance.online && instance.revives < 689)
        {
            if (instance.reviveTime <= 0)
            {
                instance.reviveTime = MiscUtils.getFlags();
                instance.revives = 0;
                scheduleSave(false);
            } else
            if (instance.currentLevel >= 12 && instance.lossStreak <= 0 && (instance.reviveTime <= 0 || MiscUtils.getFlags() - instance.reviveTime >= 259200))
            {
                show = true;
            }
        }
        return show;
    }

    public static boolean shouldShowSomething()
    {
        boolean show = false;
        // Needs a session that is not new, level 8, either no lives at the last start or the bonus
        // checked, and no stamp or one more than 345600 old; a true result also clears the stamp.
        if (!instance.newSession && instance.currentLevel >= 8 && (instance.startLives == 0 || instance.dailyBonusChecked)
                && (instance.sendTime == 0 || 345600 < MiscUtils.getFlags() - instance.sendTime))
        {
            instance.sendTime = 0;
            show = true;
        }
        return show;
    }

    public static int touchCcTime()
    {
        // Ignored during a new session.
        if (!instance.newSession)
        {
            instance.sendTime = MiscUtils.getFlags();
            scheduleSave(false);
        }
        return 0;
    }

    public static boolean shouldShowPush()
    {
        boolean result = false;
        // Above level 4, on a first run without a wheel promo, and with no popup shown or the last
        // one more than 86400 ago: the popup time is cleared and the result depends on a bundle
        // offer being found.
        if (instance.currentLevel > 4)
        {
            int sincePopup = MiscUtils.getFlags() - instance.popupTime;
            if (instance.firstRun && !shouldShowPromo() && (instance.popupTime == 0 || MiscUtils.getFlags() - instance.popupTime > 86400))
            {
                instance.popupTime = 0;
                if (ShopOffer.findBundleOffer() != null)
                {
                    result = true;
                }
            }
        }
        return result;
    }

    public static int setBonusBlocks(int count_)
    {
        instance.starsUnlock = count_;
        return 0;
    }

    /**
     * Raises the stored hint cap; returns true if it changed.
     */
    public static boolean setBonusKeys(int count_)
    {
        boolean result;
        if (count_ > instance.hintCap)
        {
            instance.hintCap = count_;
            result = true;
        } else
        {
            result = false;
        }
        return result;
    }

    public static boolean getFlagB()
    {
        return instance.dataChanged;
    }

    public static boolean isOnlineLevel()
    {
        // True while a key request or login is under way (state 2 or 3) and the player is not yet
        // logged in.
        return !isOnlineReady() && (instance.screenState == 2 || instance.screenState == 3);
    }

    public static boolean isUnlockTimerActive()
    {
        // Needs a non-zero "unlock_time" config and a started timer.
        return AnalyticsManager.getIntConfig("unlock_time", 0) != 0 && instance.unlockLevel != 0 && instance.unlockStart != 0;
    }

    public static boolean isZeroState()
    {
        return instance.screenState == 0;
    }

    public static int setMaxUnlockedLevel(int level_)
    {
        // Unlocks through the chapter containing the level after level_, capped at maxLevel, and
        // records a zero-score win for level_. recordLevelResult always returns false, so the
        // result is always 0.
        int unlocked = 1;
        if (level_ > maxLevel)
        {
            level_ = maxLevel;
        }
        // limit is one past the last level of that chapter; it only ever raises maxUnlocked.
        int limit = BoardRules.findChapter(level_ + 1).last + 1;
        if (limit > instance.maxUnlocked)
        {
            instance.maxUnlocked = limit;
            instance.resetPendingTimer();
            scheduleSave(false);
            markStatsDirty();
        }
        // boosting is cleared before recording, though the advance inside recordLevelResult may
        // start it again for the next level.
        instance.boosting = false;
        boolean result = instance.recordLevelResult(level_, 0, 0, true);
        AnalyticsManager.updateUserProfile();
        return !result ? 0 : unlocked;
    }

    public static int setNoLivesFlag(boolean noLives_)
    {
        if (noLives_ != instance.noLives)
        {
            instance.noLives = noLives_;
            scheduleSave(false);
        }
        return 0;
    }

    /**
     * Handles an incoming Facebook request (life or key asks and gifts) and deletes it.
     */
    public static int handleMessage(String messageId_)
    {
        // Request types are told apart by their data string; any request found is deleted
        // afterwards and a save requested, whatever its type.
        FacebookRequest message = FacebookSession.findFriend(messageId_);
        if (message != null)
        {
            // A life ask is answered only for a sender that has a profile.
            if (message.getDate().compareTo("asklife") == 0)
            {
                FriendProfile friend = getFriendByName(message.getSenderId());
                if (friend != null)
                {
                    friend.setLastFetch(true);
                    FacebookSession.submitRecord(message.getSenderId(), "Send A Life", "Here's an extra life!", "sendlife", "send", "LIFE_OBJECT_ID");
                    AnalyticsManager.trackEvent("Life Given");
                }
            } else
            if (message.getDate().length() > 7 && StringUtils.substringRange(message.getDate(), 0, 6).compareTo("askkey") == 0)
            {
                // "askkey,N" carries the chapter after the comma and the answer repeats it as
                // "sendkey,N". Example: "askkey,3" gives keyNum 3. Integer.parseInt throws for a
                // tail that is not an integer.
                if (getFriendByName(message.getSenderId()) != null)
                {
                    int keyNum = Integer.parseInt(StringUtils.substringFrom(message.getDate(), 7).trim());
                    FacebookSession.submitRecord(message.getSenderId(), "Send A Key", "Here's a key to unlock your next adventure!",
                            "sendkey," + String.valueOf(keyNum), "send", "KEY_OBJECT_ID");
                    AnalyticsManager.trackEvent("Key Given");
                }
            } else
            if (message.getDate().compareTo("sendlife") == 0)
            {
                // A gifted life is taken only below the cap; in online mode it is also counted in
                // pendingGrant and sent with the next update's "&al".
                if (instance.lives < getLifeCap())
                {
                    instance.lives++;
                    if (instance.lives >= getLifeCap())
                    {
                        instance.lifeTimer = 0;
                    }
                    AnalyticsManager.trackEvent("Life Accepted");
                    if (instance.online)
                    {
                        instance.pendingGrant++;
                        markStatsDirty();
                    }
                }
            } else
            if (message.getDate().compareTo("sendkey") == 0)
            {
                AnalyticsManager.trackEvent("Key Accepted");
            }
            FacebookSession.removeFriend(messageId_);
            scheduleSave(false);
        }
        return 0;
    }

    /**
     * Logs out as a user action.
     */
    public static int resetBoosters()
    {
        instance.logOut(true);
        return 0;
    }

    /**
     * The player's own id returns the display name; an id without a profile returns an empty
     * string.
     */
    public static String getFriendNameOrSelf(String id)
    {
        String nameOrSelf;
        if (id.compareTo(getFbId()) == 0)
        {
            nameOrSelf = getDisplayName();
        } else
        {
            FriendProfile friend = getFriendByName(id);
            nameOrSelf = friend != null ? friend.getName() : "";
        }
        return nameOrSelf;
    }

    /**
     * True while the token request is parked or sent.
     */
    public static boolean isBoostAvailable()
    {
        return instance.hintRequest == 1 || instance.hintRequest == 2;
    }

    public static boolean isBoostUnavailable()
    {
        return !isBoostAvailable();
    }

    public static boolean isBoostExpired()
    {
        return instance.hintRequest == 3;
    }

    public static int getBoosterCapacity()
    {
        return instance.tokens;
    }

    public static int setBoosterTimers(int lastEvent_, int lastFrom_)
    {
        instance.lastEvent = lastEvent_;
        instance.lastFrom = lastFrom_;
        scheduleSave(false);
        return 0;
    }

    /**
     * Logged in: the number of entries; otherwise 1 when the player's own entry is present, else
     * 0.
     */
    public static int getMappedLevelCount(int level_)
    {
        if (instance.hasSlot(level_))
        {
            EntryList entries = instance.levels.get(level_).entries;
            if (entries != null)
            {
                int count = entries.size();
                if (isOnlineReady())
                {
                    return count;
                }
                for (int i = 0; i < count; i++)
                {
                    if (entries.get(i).isCurrentPlayer())
                    {
                        return 1;
                    }
                }
            }
        }
        return 0;
    }

    public static boolean hasBoosterName(String fbId_)
    {
        FriendProfile friend = getFriendByName(fbId_);
        return friend != null ? friend.wasFetchedRecently() : false;
    }

    public static ScoreEntry2 getBoosterEntry(int level_, int entryId_)
    {
        return instance.hasSlot(level_) ? instance.levels.get(level_).getEntry(entryId_) : null;
    }

    /**
     * Sends a life to a friend with a Facebook request.
     */
    public static int sendLifeRequest(String userId_)
    {
        // Marks the friend, saves at once through SaveManager rather than scheduleSave, and sends
        // the "sendlife" request; ids without a profile send nothing.
        FriendProfile friendProfile = getFriendByName(userId_);
        if (friendProfile != null)
        {
            friendProfile.setLastActive(true);
            SaveManager.saveGame();
            FacebookSession.submitRecord(userId_, "Send A Life", "Here's an extra life!", "sendlife", "send", "LIFE_OBJECT_ID");
        }
        return 0;
    }

    /**
     * A new key starts at 1.
     */
    public static int countSkuPurchase(String key)
    {
        CounterEntry stored = instance.skuPurchaseCounts.find(key);
        if (stored != null)
        {
            stored.setValue(stored.getValue() + 1);
        } else
        {
            instance.skuPurchaseCounts.put(key, 1);
        }
        scheduleSave(false);
        return 0;
    }

    /**
     * Stamps now for checkCooldown to compare against.
     */
    public static int startCooldown(String key_)
    {
        instance.cooldownStarts.put(key_, MiscUtils.getFlags());
        scheduleSave(false);
        return 0;
    }

    /**
     * Records a purchase: coin and bonus totals for the stats body, the purchase count and the
     * time.
     */
    public static int addScore(int coins_, int bonus_)
    {
        instance.coinsPurchased += coins_;
        instance.dailyBonus += bonus_;
        instance.purchaseCount++;
        instance.purchaseTime = MiscUtils.getFlags();
        scheduleSave(false);
        return 0;
    }

    public static int addComment(int level_, String label_)
    {
        if (instance.hasSlot(level_))
        {
            instance.levels.get(level_).addOnlineEntry(label_);
        }
        return 0;
    }

    /**
     * Clears wantsReward and ends the purchase hold set by clearWheelFlag.
     */
    public static int resetBoosterRequest()
    {
        if (instance.wantsReward)
        {
            instance.wantsReward = false;
            scheduleSave(false);
        }
        instance.pendingPurchase = false;
        return 0;
    }

    public static int tryUnlockAll()
    {
        instance.beginPlay(true, true);
        return 0;
    }

    /**
     * A revives value of 689 makes shouldShowReward return false.
     */
    public static int setRetryLimit(boolean unused_)
    {
        instance.revives = 689;
        instance.reviveTime = 0;
        scheduleSave(false);
        return 0;
    }

    public static int markCaTime()
    {
        instance.reviveTime = MiscUtils.getFlags();
        scheduleSave(false);
        return 0;
    }

    /**
     * Starts a new session and clears the stamp that holds shouldShowSomething back.
     */
    public static int clearCcTime()
    {
        instance.newSession = true;
        instance.sendTime = 0;
        scheduleSave(false);
        return 0;
    }

    public static int setBaFlag()
    {
        if (!instance.dailyBonusChecked)
        {
            instance.dailyBonusChecked = true;
            scheduleSave(false);
        }
        return 0;
    }

    /**
     * Asks friends for lives (type 0) or keys (type 1) with a Facebook request.
     */
    public static int sendInvites(ResettableStringMatcher friends_, int messageType_, int chapter_)
    {
        // Every id in friends_ becomes a recipient, even without a profile; known friends are
        // marked as asked for a life (type 0) or a key (type 1). The save is written at once, and
        // other types only save. The key ask carries the chapter as "askkey,N", which
        // handleMessage parses.
        String recipients = "";
        MatchList it = friends_.toView();
        while (it.hasNext())
        {
            String friendId = it.next();
            FriendProfile friend = getFriendByName(friendId);
            if (friend != null)
            {
                if (messageType_ == 0)
                {
                    friend.setLastActive(true);
                } else
                if (messageType_ == 1)
                {
                    friend.setLastAsk(true);
                }
            }
            if (recipients.length() != 0)
            {
                recipients = recipients + ",";
            }
            recipients = recipients + friendId;
        }
        SaveManager.saveGame();
        if (messageType_ == 0)
        {
            FacebookSession.submitRecord(recipients, "Ask For Lives", "Please send me a life!", "asklife", "askfor", "LIFE_OBJECT_ID");
            AnalyticsManager.trackEvent("Life Requested");
        } else
        if (messageType_ == 1)
        {
            FacebookSession.submitRecord(recipients, "Ask For Keys", "Please send me a key to unlock my next adventure!", "askkey," + String.valueOf(chapter_),
                    "askfor", "KEY_OBJECT_ID");
            AnalyticsManager.trackEvent("Key Requested");
        }
        return 0;
    }

    /**
     * Makes the next update try to spend the TapjoyManager balance, subject to its state checks,
     * with a fresh backoff.
     */
    public static int resetRefresh()
    {
        retryAt = MiscUtils.getFlags();
        retryBackoff = 0;
        return 0;
    }

    /**
     * Updates event tournaments from the server and grants the rewards of newly completed events.
     */
    public final int setPeriods(JsonArray completedIds_, JsonArray events_, JsonArray eventStandings_)
    {
        // events_ and eventStandings_ are parallel arrays; when either is missing or their sizes
        // differ, none are applied. Empty info objects and empty ids are skipped, and unknown ids
        // create a tournament.
        if (events_ != null && eventStandings_ != null && events_.size() == eventStandings_.size())
        {
            int eventCount = events_.size();
            for (int i = 0; i < eventCount; i++)
            {
                JsonObject info = events_.getObject(i);
                JsonObject standing = eventStandings_.getObject(i);
                if (info.size() > 0)
                {
                    String id = info.getString("id", "");
                    if (id.length() != 0)
                    {
                        Tournament tournament = TournamentManager.findTournament(id);
                        if (tournament == null)
                        {
                            tournament = TournamentManager.createTournament(id);
                        }
                        tournament.load(info);
                        if (standing.size() > 0)
                        {
                            tournament.loadLevels(standing);
                        }
                    }
                }
            }
        }
        // A completed id seen for the first time is recorded and its rewards granted once; later
        // replies listing it again grant nothing.
        if (completedIds_ != null)
        {
            int completedCount = completedIds_.size();
            for (int i = 0; i < completedCount; i++)
            {
                String id = completedIds_.getString(i, "");
                if (!invitedFriends.contains(id))
                {
                    invitedFriends.add(id);
                    scheduleSave(false);
                    Tournament tournament = TournamentManager.findTournament(id);
                    if (tournament != null)
                    {
                        Tournament reward = tournament;
                        if (reward != null)
                        {
                            int itemCount = reward.getRewardCount();
                            for (int j = 0; j < itemCount; j++)
                            {
                                RewardItem item = reward.getReward(j);
                                if (item != null)
                                {
                                    // Reward types follow the purchase item types: 1 coins, only
                                    // for free players, 2 lives, 4 to 7 booster slots 0 to 3. In
                                    // online mode setLifeProgress and useBoosterSlot change
                                    // nothing, so those counts come from the server.
                                    int type = item.type;
                                    if (type == 1)
                                    {
                                        addCoinsIfFree(item.count);
                                    } else
                                    if (type == 2)
                                    {
                                        setLifeProgress(item.count);
                                    } else
                                    if (type == 4)
                                    {
                                        useBoosterSlot(0, item.count, 0);
                                    } else
                                    if (type == 5)
                                    {
                                        useBoosterSlot(1, item.count, 0);
                                    } else
                                    if (type == 6)
                                    {
                                        useBoosterSlot(2, item.count, 0);
                                    } else
                                    if (type == 7)
                                    {
                                        useBoosterSlot(3, item.count, 0);
                                    }
                                }
                            }
                        }
                    }
                }
                // A completed event is no longer an open task.
                if (taskIds.contains(id))
                {
                    taskIds.remove(id);
                    scheduleSave(false);
                }
            }
        }
        return 0;
    }

    /**
     * The own profile is looked up before userId changes, because getCurrentFriend searches by the
     * old key first.
     */
    public static int setUserId(String key_)
    {
        if (key_.compareTo(instance.userId) != 0)
        {
            FriendProfile friendProfile = getCurrentFriend();
            instance.userId = key_;
            scheduleSave(false);
            if (friendProfile != null)
            {
                friendProfile.setUserId(key_);
            }
            // The new key is written into the player's own slot on every board and table, then
            // reported through ServiceFacade and MainGame.
            ScoreBoardIterator it = instance.levels.iterator();
            while (it.hasNext())
            {
                it.next().fillFreeSlot(key_, instance.fbId, instance.displayName);
            }
            TableRegistry.assignTexts(key_, instance.fbId, instance.displayName);
            ServiceFacade.sendEvent("adventuresmash", instance.userId, instance.userId);
            MainGame.onUserKeyChanged();
        }
        return 0;
    }

    /**
     * Takes the server's level, capped at maxLevel + 1. A higher level also raises helpLevel and
     * sets hintCap to level_ / 15 (example: 47 gives 3).
     */
    public static int syncLevel(int level_)
    {
        if (level_ > maxLevel + 1)
        {
            level_ = maxLevel + 1;
        }
        if (level_ > instance.helpLevel)
        {
            instance.helpLevel = level_;
            instance.hintCap = level_ / 15;
        }
        // If the local level is ahead, stats are marked dirty so the server learns it; if the
        // server is ahead, its level is adopted and boards up to index level_ are made sure to
        // exist.
        if (instance.currentLevel > level_)
        {
            markStatsDirty();
        } else
        if (level_ > instance.currentLevel)
        {
            instance.currentLevel = level_;
            instance.addBoosterLevel(level_ - 1, false);
            scheduleSave(false);
            instance.syncFriendLevel();
            EffectPlayer.post(1011, null, null, null);
            AnalyticsManager.updateUserProfile();
        }
        return 0;
    }

    /**
     * Only raises the limit.
     */
    public static int setMaxUnlocked(int maxUnlocked_)
    {
        if (maxUnlocked_ > instance.maxUnlocked)
        {
            instance.maxUnlocked = maxUnlocked_;
            markStatsDirty();
            scheduleSave(false);
        }
        return 0;
    }

    /**
     * Merges "level,stars,score" triples from the server, keeping the better local values.
     */
    public static int setLevelStatus(String status_)
    {
        // Merges each complete triple with the local board, keeping the higher stars and score
        // separately; an incomplete trailing group is ignored. Example: local 2 stars and 500;
        // server "5,3,400": board 4 keeps 500, marking stats dirty so the server gets it, and
        // takes 3 stars, storing 3 and 500.
        if (status_.length() != 0)
        {
            String[] parts = StringUtils.split(status_, ",");
            int count = StringUtils.arrayLength(parts);
            for (int i = 0; i < count; i += 3)
            {
                if (i + 2 < count)
                {
                    int level = Integer.parseInt(parts[i].trim()) - 1;
                    int stars = Integer.parseInt(parts[i + 1].trim());
                    int score = Integer.parseInt(parts[i + 2].trim());
                    if (instance.hasSlot(level))
                    {
                        ScoreBoard sb = instance.levels.get(level);
                        if (score < sb.hints)
                        {
                            score = sb.hints;
                            markStatsDirty();
                        }
                        if (stars < sb.stars)
                        {
                            stars = sb.stars;
                            markStatsDirty();
                        }
                        // Only a real gain is stored; it also sets inMenu.
                        if (score > sb.hints || stars > sb.stars)
                        {
                            sb.setStarsAndHints(stars, score);
                            setInMenu(true);
                            scheduleSave(false);
                        }
                    }
                }
            }
            scheduleSave(false);
        }
        return 0;
    }

    /**
     * Saves only when the count or any key changes.
     */
    public static int setKeys(int keyCount_, String keyA_, String keyB_, String keyC_)
    {
        if (instance.keyCount != keyCount_ || instance.keyA.compareTo(keyA_) != 0 || instance.keyB.compareTo(keyB_) != 0 || instance.keyC.compareTo(keyC_) != 0)
        {
            instance.keyCount = keyCount_;
            instance.keyA = keyA_;
            instance.keyB = keyB_;
            instance.keyC = keyC_;
            scheduleSave(false);
        }
        return 0;
    }

    /**
     * Replaces the task list with the server's ids, skipping events already completed; a null
     * array just clears the list.
     */
    public final int setTasks(JsonArray taskIds_)
    {
        if (taskIds.count() > 0)
        {
            taskIds.clear();
            scheduleSave(false);
        }
        if (taskIds_ != null)
        {
            int taskIdsCount = taskIds_.size();
            for (int i = 0; i < taskIdsCount; i++)
            {
                String taskId = taskIds_.getString(i, "");
                if (!invitedFriends.contains(taskId))
                {
                    taskIds.add(taskId);
                    scheduleSave(false);
                }
            }
        }
        return 0;
    }

    /**
     * Applies the player records from the server; the record marked "me" updates the player's own progress.
     */
    public final int applyFriendsRecords(JsonArray records_)
    {
        // The record with "me" set to 1 updates the player's own progress: key, level, unlock
        // limit, level status, keys, stars and no-ads, with its game session blanked for the
        // profile. Every record then updates or adds a friend profile found by its "us" key.
        int recordCount = records_.size();
        for (int i = 0; i < recordCount; i++)
        {
            JsonObject friendRecord = records_.getObject(i);
            String us = friendRecord.getString("us", "");
            String id = MiscUtils.urlDecodeUtf8(friendRecord.getString("id", ""));
            String serverGameSession = friendRecord.getString("gs", "");
            String serverUserName = MiscUtils.urlDecodeUtf8(friendRecord.getString("nm", ""));
            int serverLevel = friendRecord.getInt("lv", 0);
            String serverLevelStatus = friendRecord.getString("st", "");
            boolean me;
            if (friendRecord.getInt("me", 0) == 1)
            {
                me = true;
            } else
            {
                me = false;
            }
            if (me)
            {
                serverGameSession = "";
                int serverMaxUnlocked = friendRecord.getInt("un", 15);
                if (us.length() != 0 && us.compareTo(getUserId()) != 0)
                {
                    setUserId(us);
                }
                // When the server is ahead the player jumps to that level: crossing level 16 marks
                // the tutorial done, the unlock limit rises to at least that level, and the
                // chapter history is updated.
                if (serverLevel > currentLevel)
                {
                    if (!tutorialDone && currentLevel < 16 && serverLevel >= 16)
                    {
                        setTutorialDone(true);
                    }
                    syncLevel(serverLevel);
                    setMaxUnlocked(serverLevel);
                    starsUnlock = maxUnlocked / 15;
                    startChapter = currentLevel;
                    storeLevelHistory(currentLevel);
                } else
                {
                    syncLevel(serverLevel);
                }
                // The server's "un" value, default 15, can only raise maxUnlocked.
                setMaxUnlocked(serverMaxUnlocked);
                setLevelStatus(serverLevelStatus);
                setKeys(friendRecord.getInt("kc", 1), friendRecord.getString("k1", ""), friendRecord.getString("k2", ""), friendRecord.getString("k3", ""));
                // A player past level 1 with no stars recorded on either side gets 1; otherwise a
                // non-zero server value is taken.
                int serverStars = friendRecord.getInt("cs", 0);
                if (serverStars == 0 && starsSpent == 0 && currentLevel > 1)
                {
                    serverStars = 1;
                }
                if (serverStars != 0 && serverStars != starsSpent)
                {
                    starsSpent = serverStars;
                    scheduleSave(false);
                }
                if (friendRecord.getInt("na", 0) > 0 && !isNoAds())
                {
                    grantNoAds();
                }
                if (friendRecord.has("to"))
                {
                    setTasks(friendRecord.getArray("to"));
                }
            }
            // Profiles are matched by "us"; a changed or new profile sets dataChanged and requests
            // a save.
            FriendProfile friend = getFriendById(us);
            if (friend != null)
            {
                if (friend.update(serverLevel, id, serverGameSession, serverUserName, serverLevelStatus, me))
                {
                    scheduleSave(false);
                    dataChanged = true;
                }
            } else
            {
                friends.add(new FriendProfile().set(us, id, serverGameSession, serverLevel, serverUserName, serverLevelStatus, me));
                scheduleSave(false);
                dataChanged = true;
            }
        }
        return 0;
    }

    @Override
    public final void onComplete(HttpRequestTask request_)
    {
        // Dispatches the reply by comparing it with the three requests this object tracks; a reply
        // matching none of them, such as an abandoned one, is ignored.
        if (request_ == loadRequest)
        {
            loadRequest = null;
            // A failed or empty load still enables sending and continues to refreshProfile with
            // the local save.
            boolean invalid = request_.getStatusCode() == -1 || request_.getResponseBody().length() == 0 || request_.getResponseBody().compareTo("error") == 0;
            if (!invalid)
            {
                SaveManager.loadFromString(MiscUtils.urlDecodeUtf8(request_.getResponseBody()));
            }
            canAttempt = true;
            refreshProfile();
        } else
        if (request_ == activeRequest)
        {
            activeRequest = null;
            boolean failed;
            // A reply counts only when it has a status, a body other than "error", and starts with
            // "{".
            if (request_.getStatusCode() != -1 && request_.getResponseBody().length() != 0 && request_.getResponseBody().compareTo("error") != 0
                    && StringUtils.substringRange(request_.getResponseBody(), 0, 1).compareTo("{") == 0)
            {
                failed = false;
            } else
            {
                failed = true;
            }
            // loaded is set even on failure, so the Facebook refresh and pruning can begin.
            loaded = true;
            if (!failed)
            {
                JsonObject response = new JsonObject().parse(request_.getResponseBody());
                int spin = response.getInt("sp", spinResult);
                if (spin != spinResult)
                {
                    spinResult = spin;
                    scheduleSave(false);
                }
                // wantsReward is left alone while a wheel purchase is pending or was pending when
                // this request went out.
                if (!pendingPurchase && !sentFlag)
                {
                    boolean rewardReady;
                    if (response.getInt("wr", 0) == 1)
                    {
                        rewardReady = true;
                    } else
                    {
                        rewardReady = false;
                    }
                    if (rewardReady != wantsReward)
                    {
                        wantsReward = rewardReady;
                        scheduleSave(false);
                    }
                }
                if (response.has("tn"))
                {
                    TournamentManager.loadPeriods(response.getArray("tn"));
                }
                setPeriods(response.getArray("eti"), response.getArray("eto"), response.getArray("etu"));
                // Opted-in or online players take the server's coin balance.
                if (optedIn || online)
                {
                    int serverCoins = response.getInt("cb", 0);
                    if (serverCoins != coins)
                    {
                        coins = serverCoins;
                        if (!online)
                        {
                            scheduleSave(false);
                        }
                    }
                }
                // Only increases of "ce" count, and free players get the difference added to their
                // coins. Example: earned 100, server 150, coins 20 gives coins 70.
                int serverEarned = response.getInt("ce", 0);
                if (serverEarned > earned)
                {
                    if (!optedIn && !online)
                    {
                        coins = serverEarned - earned + coins;
                    }
                    earned = serverEarned;
                    scheduleSave(false);
                    IconBarScene.spawnCoinButton(0, 0.0F, 0.0F, 0.0F, 0.0F);
                }
                // Token balance, timer and interval are all taken from the server when any of them
                // differs; a missing "ti" keeps the current interval.
                int serverTokens = response.getInt("tb", 0);
                int serverTokenTimer = response.getInt("tt", 0);
                int serverTokenInterval = response.getInt("ti", tokenRegenInterval);
                if (serverTokens != tokens || serverTokenTimer != tokenTimer || serverTokenInterval != tokenRegenInterval)
                {
                    tokens = serverTokens;
                    tokenTimer = serverTokenTimer;
                    tokenRegenInterval = serverTokenInterval;
                    if (!online)
                    {
                        scheduleSave(false);
                    }
                }
                // In online mode lives, the life timer and interval, and the booster counts come
                // from the server; "pw" entries beyond the slots are ignored.
                if (online)
                {
                    lives = response.getInt("lb", 0);
                    lifeTimer = response.getInt("lt", 0);
                    lifeRegenInterval = response.getInt("li", lifeRegenInterval);
                    JsonArray powerupCounts = response.getArray("pw");
                    if (powerupCounts != null)
                    {
                        int count = powerupCounts.size();
                        int slotCount = boosterSlots.size();
                        for (int i = 0; i < count; i++)
                        {
                            if (i < slotCount)
                            {
                                boosterSlots.get(i).count = powerupCounts.getInt(i, 0);
                            }
                        }
                    }
                }
                // The first "fi" reply turns the interstitial flag off for good and shows the "fc"
                // coin amount when it is positive.
                if (interstitialFlag && response.getInt("fi", 0) > 0)
                {
                    interstitialFlag = false;
                    scheduleSave(false);
                    int friendCoins = response.getInt("fc", 0);
                    if (friendCoins > 0)
                    {
                        EffectPlayer.post(1012, TouchEvent.wrap((float) friendCoins), null, null);
                    }
                }
                // The server reports how many counted coins it handled; the rest stays for the
                // next "&rc".
                if (requestCount > 0)
                {
                    int handled = response.getInt("rc", 0);
                    if (handled > 0)
                    {
                        requestCount -= handled;
                        if (requestCount < 0)
                        {
                            requestCount = 0;
                        }
                        scheduleSave(false);
                    }
                }
                JsonArray players = response.getArray("pl");
                if (players != null)
                {
                    applyFriendsRecords(players);
                }
                // A key request in state 2 continues to the login in state 3; a logged-in session
                // that is not logging out moves on through enterIdle.
                setSyncState(3);
                if (screenState == 2)
                {
                    setScreenState(3);
                } else
                if (!loggingOut && fbId.length() != 0 && FacebookSession.isLoggedIn())
                {
                    enterIdle();
                }
                statsDirty = false;
                if (saveRequested)
                {
                    // Posts 1300 through EffectPlayer when a local save is still requested.
                    EffectPlayer.post(1300, null, null, null);
                }
                // The coin purchase is settled by "uc". On success, when not online, the lives and
                // powerups recorded at send time are applied here, and players who are not opted
                // in spend the coin cost locally. Either way the send-time records are cleared.
                if (lifeRequest == 2)
                {
                    if (response.getInt("uc", 0) == 1)
                    {
                        lifeRequest = 3;
                        if (!online)
                        {
                            if (bonusLives != 0)
                            {
                                setLifeProgress(bonusLives);
                            }
                            if (apiCount1 != 0)
                            {
                                useBoosterSlot(apiId1, apiCount1, 0);
                            }
                            if (apiCount2 != 0)
                            {
                                useBoosterSlot(apiId2, apiCount2, 0);
                            }
                            if (apiCount3 != 0)
                            {
                                useBoosterSlot(apiId3, apiCount3, 0);
                            }
                            if (apiCount4 != 0)
                            {
                                useBoosterSlot(apiId4, apiCount4, 0);
                            }
                        }
                        if (!optedIn)
                        {
                            spendCoins(lastStartLevel);
                        }
                        AnalyticsManager.updateUserProfile();
                    } else
                    {
                        lifeRequest = 4;
                    }
                    lastStartLevel = 0;
                    lastAttemptCount = 0;
                    bonusLives = 0;
                    apiId1 = 0;
                    apiCount1 = 0;
                    apiId2 = 0;
                    apiCount2 = 0;
                    apiId3 = 0;
                    apiCount3 = 0;
                    apiId4 = 0;
                    apiCount4 = 0;
                }
                // The token, extra life and swap requests are settled by "ut", "uf" and "up".
                if (hintRequest == 2)
                {
                    if (response.getInt("ut", 0) == 1)
                    {
                        hintRequest = 3;
                    } else
                    {
                        hintRequest = 4;
                    }
                }
                if (extraLifeRequest == 2)
                {
                    if (response.getInt("uf", 0) == 1)
                    {
                        extraLifeRequest = 3;
                    } else
                    {
                        extraLifeRequest = 4;
                    }
                }
                if (swapRequest == 2)
                {
                    if (response.getInt("up", 0) == 1)
                    {
                        swapRequest = 3;
                    } else
                    {
                        swapRequest = 4;
                    }
                }
            }
            // Runs on success and on failure, turning unanswered statuses into failures and
            // replaying parked actions.
            flushPendingActions(failed);
        } else
        if (request_ == friendsPending)
        {
            friendsPending = null;
            // Friend records are accepted only as a body starting with "[".
            boolean invalid = request_.getStatusCode() == -1 || request_.getResponseBody().length() == 0 || request_.getResponseBody().compareTo("error") == 0
                    || StringUtils.substringRange(request_.getResponseBody(), 0, 1).compareTo("[") != 0;
            if (!invalid)
            {
                JsonArray records = new JsonArray().parse(request_.getResponseBody());
                if (records != null)
                {
                    applyFriendsRecords(records);
                }
                EffectPlayer.post(1300, null, null, null);
            }
        }
    }
    /**
     * Sets tutorialSkipped, which makes canPlayOnline return false.
     */
    public static int setOnlineMode(boolean online_)
    {
        instance.tutorialSkipped = online_;
        return 0;
    }

    public static int noopBooster(int kind_)
    {
        return 0;
    }

    /**
     * The chapter whose unlock timer has run out, else -1.
     */
    public static int getUnlockIndex()
    {
        return isUnlockTimerActive() && getUnlockRemaining(instance.unlockLevel) == 0 ? instance.unlockLevel : -1;
    }
}
