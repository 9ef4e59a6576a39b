package com.solvelix.adventuresmash;

import java.util.ArrayList;

/**
 * The running tasks; update() polls each once a frame, on the main thread.
 */
class PluginRegistry {
   static final ArrayList<Processable> tasks = new ArrayList<Processable>();

   public static void register(Processable task) {
      if(!tasks.contains(task)) {
         tasks.add(task);
      }
   }

   public static void unregister(Processable task) {
      tasks.remove(task);
   }

   public static void update() {
      Processable[] list = tasks.toArray(new Processable[tasks.size()]);
      for(Processable task : list) {
         task.process();
      }
   }
}
