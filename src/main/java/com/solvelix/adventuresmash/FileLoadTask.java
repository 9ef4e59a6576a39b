/*
 * Base for image loads: start allocates a fresh Image before the task starts, run fills it from
 * path through loader and records success in loaded, and subclasses supply loader and path.
 */
package com.solvelix.adventuresmash;

class FileLoadTask extends StringPassthrough
{
  ImageLoader loader = null;
  String path = "";
  Image data = null;
  boolean loaded = false;
  
  public final FileLoadTask prepare()
  {
    super.self();
    return this;
  }
  
  @Override
  public void start()
  {
    data = new Image();
    super.start();
  }
  
  @Override
  public final void run()
  {
    loaded = loader.load(data, StringPassthrough.passThrough(path));
  }
  
  FileLoadTask()
  {
  }
}
