package unnamed;

import mtime.game.GameEngine;

public final class ResourceLoadThread
  implements Runnable
{
  private GameEngine game = null;
  private byte slot = 0;

  public ResourceLoadThread(GameEngine game, byte slot)
  {
    this.game = game;
    this.slot = slot;
    new Thread(this).start();
  }

  public final void run() {
    short frameDelay = game.screens[slot].frameDelay;
    // Paces this screen at 50 ms per frame while it loads, then restores its frameDelay.
    game.screens[slot].frameDelay = 50;
    game.screens[slot].loadResources();
    System.gc();
    game.screens[slot].frameDelay = frameDelay;
  }
}
