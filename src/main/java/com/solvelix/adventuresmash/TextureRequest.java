package com.solvelix.adventuresmash;

/**
 * Deferred texture callback: execute passes the stored texture and the resource name to the
 * listener.
 */
class TextureRequest
{
  CachedResource resource = null;
  Texture texture = null;
  DataResultCallback listener = null;
  
  public final int execute()
  {
    listener.onResult(texture, resource.name);
    return 0;
  }
  
  TextureRequest()
  {
  }
}
