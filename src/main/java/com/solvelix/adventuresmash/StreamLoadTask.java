/*
 * Sound load that reports to a TaskCallbackAlt. setup takes the loader from NetworkState and
 * resolves the path, and start registers the task for polling. Once loading stops, process
 * unregisters the task and gives the listener the data wrapped in a TargetHolder, or null on
 * failure, together with the name and the task.
 */
package com.solvelix.adventuresmash;

class StreamLoadTask extends StreamLoadBase implements Processable
{
  String name = "";
  TaskCallbackAlt listener = null;
  
  @Override
  public final void start()
  {
    PluginRegistry.register(this);
    super.start();
  }
  
  public final StreamLoadTask setup(String name, TaskCallbackAlt list)
  {
    super.prepare();
    loader = NetworkState.soundLoader();
    this.name = name;
    path = PathUtils.resolve(name);
    listener = list;
    
    return this;
  }
    
  @Override
  public final void process()
  {
    if (isRunning() == false)
    {
      PluginRegistry.unregister(this);
  
      if (loaded)
      {
        TargetHolder holder = new TargetHolder().setTarget(data);
        listener.onResult(holder, name, this);
      }
      else
      {
        listener.onResult(null, name, this);
      }
    }
  }
  
  StreamLoadTask()
  {
  }
}
