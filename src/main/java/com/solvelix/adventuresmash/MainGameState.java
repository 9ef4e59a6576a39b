/*
 * Connects the game loop to platform callbacks. onCreate builds the handler, renderer and input
 * layer and starts the shared Clock, which onPause and onUpdate pause and resume. onRender ticks
 * the clock between the input layer's begin and end update. onBackPressed draws a frame, wrapped
 * in TextureLoader begin and end only when scene nodes exist. Input callbacks reach the input
 * layer only after onCreate has set it.
 */
package com.solvelix.adventuresmash;

class MainGameState extends GameDelegate {
  GameHandler gameHandler;
  Renderer renderer;
  InputLayer inputLayer;

  public final MainGameState getSelf() { return this; }

  public MainGameState() {
    this.gameHandler = null;
    this.renderer = null;
    this.inputLayer = null;
  }

  @Override
  public final void onCreate() {
    this.gameHandler = new GameHandler();
    TextureLoader.setHandler(this.gameHandler);
    TextureLoader.configure(null, 32);

    this.renderer = new Renderer();

    NetworkState.setRenderer(this.renderer);
    this.inputLayer = new InputLayer().init();
    InputRegistry.register(this.inputLayer);
    Clock.setRunning(false);
    Clock.reset();
    Clock.current.start();
  }

  @Override
  public final void onPause() {
    Clock.current.pause();
    this.renderer.pause();
  }

  @Override
  public final void onUpdate() {
    this.renderer.resume();
    Clock.current.resume();
  }

  @Override
  public final void onRender() {
    Clock.setRunning(true);
    this.inputLayer.beginUpdate();
    Clock.current.update();
    this.inputLayer.endUpdate();
  }

  @Override
  public final void onBackPressed() {
    Clock.setRunning(true);
    int num_scene_nodes = this.gameHandler.getSceneNodeCount();
    if (num_scene_nodes != 0) {
      TextureLoader.begin();
    }

    // With exactly two scene nodes the clock draws with renderSpecial instead of render.
    if (num_scene_nodes == 2) {
      Clock.current.renderSpecial();
    } else {
      Clock.current.render();
    }

    if (num_scene_nodes != 0) {
      TextureLoader.end();
    }

    this.gameHandler.finishFrame();
  }

  @Override
  public final void onTouch(int action, int id) {
    if (inputLayer != null) {
      inputLayer.handleTouch(action, id);
      // On action 1, ids 432 and 416 also go to their own clock handlers after the input layer has
      // seen the touch.
      if (action == 1) {
        if (id == 432) {
          Clock.current.onKey432();
        } else if (id == 416) {
          Clock.current.onKey416();
        }
      }
    }
  }

  @Override
  public final void onDrag(int action, int x, float y, float dx) {
    if (inputLayer != null) {
      inputLayer.handleDrag(action, x, y, dx);
    }
  }

  @Override
  public final void onMultiTouch(int action,int x,float y,float dx,float dy) {
    if (inputLayer != null)
      inputLayer.handleMultiTouch(action, x, y, dx, dy);
  }

  @Override
  public final void onDestroy() {
    this.gameHandler.release();
  }
}
