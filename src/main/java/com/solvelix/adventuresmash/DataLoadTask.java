/*
 * Loads a named file into an IntBufferReader and reports the result. start registers the task with
 * PluginRegistry before starting it. run loads fileName into owner and stores owner as the result
 * on success, or null on failure. process, once the task has stopped running, unregisters it and
 * passes that result and the file name to the listener.
 */
package com.solvelix.adventuresmash;

class DataLoadTask extends StringPassthrough implements Processable
{
  IntBufferReader owner = null;
  String fileName = "";
  ValueCallback listener = null;
  
  @Override
  public final void start()
  {
    PluginRegistry.register(this);
    super.start();
  }
  
  public final DataLoadTask setup(IntBufferReader own, String name, ValueCallback list)
  {
    super.self();
    owner = own;
    fileName = name;
    listener = list;
    
    return this;
  }
  
  @Override
  public final void run()
  {
    setResult(owner.load(StringPassthrough.passThrough(fileName)) ? owner : null);
  }
  
  @Override
  public final void process()
  {
    // Does nothing while run is still in progress; unregistering first lets the registry stop
    // calling this method.
    if (!isRunning())
    {
      PluginRegistry.unregister(this);
      listener.onResult(StringUtils.cast(IntBufferReader.class, getResult()), fileName);
    }
  }
  
  DataLoadTask()
  {
  }
}
