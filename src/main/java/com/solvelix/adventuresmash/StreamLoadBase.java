/*
 * Base for sound loads: start allocates fresh SoundData before the task starts, run fills it from
 * path through loader and records success in loaded, and subclasses supply loader and path.
 */
package com.solvelix.adventuresmash;

class StreamLoadBase extends StringPassthrough
{
  SoundLoader loader = null;
  String path = "";
  SoundData data = null;
  boolean loaded = false;
  
  public final StreamLoadBase prepare()
  {
    super.self();
    return this;
  }
  
  @Override
  public void start()
  {
    data = new SoundData();
    super.start();
  }
  
  @Override
  public final void run()
  {
    loaded = loader.load(data, StringPassthrough.passThrough(path));
  }
  
  StreamLoadBase()
  {
  }
}
