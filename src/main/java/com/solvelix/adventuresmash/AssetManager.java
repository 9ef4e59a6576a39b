/*
 * Static hub for assets. Lookups check resourceCache for a CachedResource first and fall back to
 * direct loaders. Manifest JSON files group file names into named LoadGroup packages. update runs
 * once per frame: it drains four queues of finished-load callbacks, then starts queued downloads,
 * at most ten at once, with a retry backoff that grows after failures. Only resourceCache is
 * initialized here, so the queue and list fields must be assigned before update or the package
 * methods run.
 */
package com.solvelix.adventuresmash;

class AssetManager
{
  /**
   * Resources waiting to start downloading, taken from the front in order by update.
   */
  static ResourceQueue waitingFiles;
  /**
   * Downloads that started and have not been removed through removeActive; failed ones stay here
   * so they can be retried.
   */
  static ResourceQueue activeFiles;
  static ResettableStringRanker resourceCache = new ResettableStringRanker().reset();
  static LoadTaskList loadQueue;
  static TextureTaskList textures;
  static SoundTaskList soundQueue;
  static SpriteTaskList sprites;
  /**
   * Failures reported through countFailure since the last retry; while nonzero, no new download
   * starts.
   */
  static int failureCount;
  static SortedStringStackB packages;
  static boolean hasNetwork;
  static String baseUrl = "";
  /**
   * Seconds left before failed downloads are retried; zero means no countdown is running.
   */
  static float retryDelay;
  /**
   * Consecutive rounds in which every active download failed; chooses delays of 1, 5, 10, 30 and
   * then 60 seconds.
   */
  static int retryAttempt;
  
  public static int resetState()
  {
    DataRequest.clearState();
    return 0;
  }

  public static Texture getTexture(String name)
  {
    CachedResource res = resourceCache.get(name);

    if (res != null)
    {
      return res.getTexture();
    }

    return TextureLoader.load(name);
  }

  public static int enqueueLoad(CachedResource resource, SpriteFrames target, TaskCallback listener)
  {
    sprites.add(new LoadRequest().setup(resource, target, listener));
    return 0;
  }

  public static int requestSprite(String name, int rows, int columns, TaskCallback listener)
  {
    CachedResource res = resourceCache.get(name);

    if (res != null)
    {
      res.load(rows, columns, listener);
    }
    else
    {
      Clock.loadAsync(name, rows, columns, listener);
    }

    return 0;
  }

  public static SpriteFrames getSprite(String name, int rows, int columns)
  {
    CachedResource res = resourceCache.get(name);

    if (res != null)
    {
      return res.getImage(rows, columns);
    }

    return GlMatrix.loadSprite(name, rows, columns);
  }

  public static int enqueueDownload(CachedResource resource)
  {
    // Only queues the resource and marks it queued; the download starts in a later update once a
    // slot is free.
    waitingFiles.add(resource);
    resource.queued = true;
    return 0;
  }

  /**
   * Calls loadAll on the named group; an unknown name does nothing.
   */
  public static int releasePackage(String name)
  {
    LoadGroup group = packages.get(name);

    if (group != null)
    {
      group.loadAll();
    }
    return 0;
  }

  public static int update()
  {
    int count;
    int i;
    
    // Pending completions run in a fixed order: load tasks, then sprites, textures and sounds;
    // each list is cleared after its pass.
    count = loadQueue.size();
    if (count > 0)
    {
      for (i = 0; i < count; i++)
      {
        loadQueue.get(i).run();
      }
      loadQueue.clear();
    }
    
    count = sprites.size();
    if (count > 0)
    {
      for (i = 0; i < count; i++)
      {
        sprites.get(i).execute();
      }
      sprites.clear();
    }
    
    count = textures.size();
    if (count > 0)
    {
      for (i = 0; i < count; i++)
      {
        textures.get(i).execute();
      }
      textures.clear();
    }
    
    count = soundQueue.size();
    if (count > 0)
    {
      for (i = 0; i < count; i++)
      {
        soundQueue.get(i).execute();
      }
      soundQueue.clear();
    }
    
    int waiting = waitingFiles.size();
    int active = activeFiles.size();
    
    // Start at most 10 downloads at a time, and none while failures are pending
    while (waiting > 0 && active < 10 && failureCount == 0)
    {
      // A resource whose start returns false leaves the waiting queue without being tracked as
      // active.
      CachedResource res = waitingFiles.removeFirst();
      waiting--;
  
      if (res.start())
      {
        activeFiles.add(res);
        active++;
      }
    }
        
    // With a delay running, it counts down by frame time; when it runs out, failureCount is
    // cleared and every failed active download is started again.
    if (failureCount != 0)
    {
      if (retryDelay > 0)
      {
        retryDelay -= ScreenManager.deltaTime();
        if (retryDelay <= 0)
        {
          retryDelay = 0;
          failureCount = 0;
          
          StringUtils.logMessage(Clock.millis() + " Retry downloads");

          int total = activeFiles.size();
          
          for (i = 0; i < total; i++)
          {
            CachedResource res = activeFiles.get(i);
            if (res.failed)
            {
              StringUtils.logMessage(Clock.millis() + " Retry " + res.name);
              res.start();
            }
          }
        }
      }
      else
      {
        // With no active downloads both counts are zero, so this comparison also holds and a delay
        // is set.
        int failCount = 0;
        int total = activeFiles.size();
        
        for (i = 0; i < total; i++)
        {
          CachedResource res = activeFiles.get(i);
          if (res.failed)
          {
            failCount++;
          }
        }
        
        // Every active download failed: wait longer with each attempt before retrying
        if (failCount == total)
        {
          // Example: the third consecutive round in which every download failed waits 10 seconds
          // before retrying.
          retryAttempt++;
          
          if (retryAttempt == 1)
          {
            retryDelay = 1;
          }
          else if (retryAttempt == 2)
          {
            retryDelay = 5;
          }
          else if (retryAttempt == 3)
          {
            retryDelay = 10;
          }
          else if (retryAttempt == 4)
          {
            retryDelay = 30;
          }
          else
          {
            retryDelay = 60;
          }
        }
      }
    }
    
    return 0;
  }

  public static int resetRetry()
  {
    // Cuts a long wait to half a second and resets the escalation; a delay of 0.5 or less is left
    // alone, and so is the attempt count.
    if (retryDelay > 0.5f)
    {
      retryDelay = 0.5f;
      retryAttempt = 0;
    }
    return 0;
  }

  public static int removeActive(CachedResource res)
  {
    // Any removal ends the failure streak; only the first matching entry is removed, and an absent
    // resource changes only retryAttempt.
    retryAttempt = 0;
    int total = activeFiles.size();
    
    for (int i = 0; i < total; i++)
    {
      if (activeFiles.get(i) == res)
      {
        activeFiles.removeAt(i);
        break;
      }
      
    }
    return 0;
  }

  public static int countFailure(CachedResource res)
  {
    // While this is nonzero, update starts no new downloads until the retry delay has been set and
    // has expired.
    failureCount++;
    return 0;
  }

  public static int setBaseUrl(String url)
  {
    baseUrl = url;
    hasNetwork = MiscUtils.isOnline();
    return 0;
  }

  public static int registerFile(String name, LoadGroup group)
  {
    // Creates a cache entry when the name is unknown; either way the entry ends up marked as local
    // and loaded.
    CachedResource res = resourceCache.get(name);
    
    if (res == null)
    {
      res = new CachedResource().withName(name);
      res.local = true;
      res.loaded = true;
  
      resourceCache.put(name, res);
    }
    else
    {
      res.loaded = true;
      res.local = true;
    }

    return 0;
  }

  public static int loadManifest(String name, String path)
  {
    // Always creates a fresh group, which replaces any earlier one stored under the same name, and
    // then sends every listed name through registerFile.
    LoadGroup group = new LoadGroup().withName(name);
    packages.put(name, group);
    
    JsonObject obj = new JsonObject().init();
    obj.loadFile(path + ".json");
    
    JsonArray array = obj.getArray("datas");
    int it;
    int count;
    
    if (array != null)
    {
      count = array.length();
         
      for (it = 0; it < count; it++)
      {
        String s = array.getString(it, "");
        registerFile(s, group);
      }
    }
    
    array = obj.getArray("images");
    if (array != null)
    {
      count = array.length();

      for (it = 0; it < count; it++)
      {
        String s2 = array.getString(it, "");
        registerFile(s2, group);
      }
    }
    
    array = obj.getArray("sounds");
    if (array != null)
    {
      count = array.length();

      for (it = 0; it < count; it++)
      {
        // Sound and bank entries get SoundManager's prefix and suffix, so the cache key is the
        // full path rather than the bare entry.
        String s3 = SoundManager.getBasePath() + array.getString(it, "") + SoundManager.getSoundExtension();
        registerFile(s3, group);
      }
    }

    array = obj.getArray("banks");
    if (array != null)
    {
      count = array.length();

      for (it = 0; it < count; it++)
      {
        String s4 = SoundManager.getTrack() + array.getString(it, "") + SoundManager.emptyString();
        registerFile(s4, group);
      }
    }

    return 0;
  }

  public static LoadGroup getOrCreatePackage(String name)
  {
    LoadGroup group = packages.get(name);
    
    if (group == null)
    {
      group = new LoadGroup().withName(name);
      packages.put(name, group);
    }
    
    return group;
  }

  public static int addFileToPackage(String name, LoadGroup group)
  {
    CachedResource res = resourceCache.get(name);
    
    if (res == null)
    {
      res = new CachedResource().withName(name);
      resourceCache.put(name, res);
    }
    
    group.add(res);

    return 0;
  }

  public static LoadGroup loadPackage(String name, String path)
  {
    // Unlike loadManifest, it reuses an existing group and adds entries to it; unknown names get
    // new cache entries that are not marked loaded.
    LoadGroup group = getOrCreatePackage(name);

    JsonObject obj = new JsonObject().init();
    obj.loadFile(path + ".json");

    JsonArray array = obj.getArray("datas");
    int it;
    int count;

    if (array != null)
    {
      count = array.length();

      for (it = 0; it < count; it++)
      {
        String s = array.getString(it, "");
        addFileToPackage(s, group);
      }
    }

    array = obj.getArray("images");
    if (array != null)
    {
      count = array.length();

      for (it = 0; it < count; it++)
      {
        String s2 = array.getString(it, "");
        addFileToPackage(s2, group);
      }
    }

    array = obj.getArray("sounds");
    if (array != null)
    {
      count = array.length();

      for (it = 0; it < count; it++)
      {
        String s3 = SoundManager.getBasePath() + array.getString(it, "") + SoundManager.getSoundExtension();
        addFileToPackage(s3, group);
      }
    }

    array = obj.getArray("banks");
    if (array != null)
    {
      count = array.length();

      for (it = 0; it < count; it++)
      {
        String s4 = SoundManager.getTrack() + array.getString(it, "") + SoundManager.emptyString();
        addFileToPackage(s4, group);
      }
    }

    return group;
  }

  public static int purgeFiles(String[] names)
  {
    for (int i = 0; i < StringUtils.arrayLength(names); i++)
    {
      String str = names[i];
      MiscUtils.logIt("monkey://cache/" + str);
      MiscUtils.logIt("monkey://internal/" + str);
    }
    return 0;
  }

  public static boolean isPackageReady(String name)
  {
    // An unknown package counts as ready, just as getPackageProgress reports 1.0 for it.
    LoadGroup group = packages.get(name);
    
    if (group != null)
    {
      return group.isComplete();
    }
    
    return true;
  }

  public static boolean hasPackage(String name)
  {
    return packages.containsKey(name);
  }

  public static float getPackageProgress(String name)
  {
    LoadGroup group = packages.get(name);
    
    if (group != null)
    {
      return group.getProgress();
    }
    
    return 1.0f;
  }

  public static boolean isBusy()
  {
    // True while any failure, delay or escalation is still outstanding, even after the downloads
    // themselves have recovered.
    return ((failureCount > 0) || (retryDelay > 0) || (retryAttempt > 0));
  }

  public static String resolveImageName(String name)
  {
    // Lookup order: .png in the cache, .jpg in the cache, .jpg on disk, else .png. Example: "hero"
    // with only hero.jpg on disk resolves to "hero.jpg".
    String name2 = name + ".png";
    
    CachedResource res2 = resourceCache.get(name2);
    
    if (res2 != null)
    {
      return name2;
    }

    else
    {
      name2 = name + ".jpg";
      res2 = resourceCache.get(name2);
      
      if (res2 != null)
      {
        return name2;
      }
      
      if (MiscUtils.fileExists(name2))
      {
        return name2;
      }
    }
    
    name2 = name + ".png";
    return name2;
  }
}
