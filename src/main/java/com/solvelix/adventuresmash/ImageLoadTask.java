/*
 * Image load that reports to a TaskCallback. setup picks the GlMatrix image loader and resolves
 * the path, and start registers the task for polling. Once loading stops, process unregisters the
 * task and gives the listener either a SpriteFrames strip built from the image at posX and posY,
 * or null on failure, along with the name and the task itself.
 */
package com.solvelix.adventuresmash;

class ImageLoadTask extends FileLoadTask implements Processable
{
  String spriteName = "";
  int posX = 0;
  int posY = 0;
  TaskCallback listener = null;
 
  @Override
  public final void start()
  {
    PluginRegistry.register(this);
    super.start();
  }
  
  public final ImageLoadTask setup(String name, int xx, int yy, TaskCallback list)
  {
    super.prepare();
    loader = GlMatrix.imageLoader();
    spriteName = name;
    path = PathUtils.resolve(name);
    posX = xx;
    posY = yy;
    listener = list;
    
    return this;
  }
  
  @Override
  public final void process()
  {
    if (!isRunning())
    {
      PluginRegistry.unregister(this);
  
      if (loaded)
      {
        // Loading must be completed before the image is used to build sprite frames.
        data.finishLoad();
        
        SpriteFrames sprite = new SpriteFrames().self().initStrip(data, posX, posY);
        listener.onResult(sprite, spriteName, this);
      }
      else
      {
        listener.onResult(null, spriteName, this);
      }
    }
  }
  
  ImageLoadTask()
  {
  }
}
