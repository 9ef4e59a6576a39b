package com.solvelix.adventuresmash;

/**
 * A task run on its own thread: start() runs run(), which by default runs execute() and then
 * download(); subclasses override the one they use. isRunning() holds from start until the body
 * returns.
 */
class StringFilterBase implements Runnable {
   volatile boolean running;
   Object result;

   public void start() {
      this.startTask();
   }

   final void startTask() {
      if(this.running) {
         return;
      }

      this.running = true;
      new Thread(new Runnable() {
         @Override
         public void run() {
            try {
               StringFilterBase.this.run();
            } finally {
               StringFilterBase.this.running = false;
            }
         }
      }).start();
   }

   @Override
   public void run() {
      this.execute();
   }

   void execute() {
      this.download();
   }

   void download() {
   }

   public final boolean isRunning() {
      return this.running;
   }

   public final boolean isInProgress() {
      return this.running;
   }

   final void setResult(Object value) {
      this.result = value;
   }

   public final Object getResult() {
      return this.result;
   }
}
