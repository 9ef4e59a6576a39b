/*
 * Deferred callback queued by AssetManager.enqueueLoad; execute, run from AssetManager.update,
 * hands the listener the stored frames and the resource name, with no task.
 */
package com.solvelix.adventuresmash;

class LoadRequest
{
  CachedResource resource = null;
  SpriteFrames target = null;
  TaskCallback listener = null;
  
  public final LoadRequest setup(CachedResource res, SpriteFrames img, TaskCallback list)
  {
    resource = res;
    target = img;
    listener = list;
    
    return this;
  }
  
  public final int execute()
  {
    listener.onResult(target, resource.name, null);
    return 0;
  }
  
  LoadRequest()
  {
  }
}
