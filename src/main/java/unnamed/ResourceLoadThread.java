package unnamed;

import mtime.game.GameEngine;

public final class ResourceLoadThread
  implements Runnable
{
  private GameEngine game = null;
  private byte slot = 0;

  public ResourceLoadThread(GameEngine paramGameEngine, byte paramByte)
  {
    game = paramGameEngine;
    slot = paramByte;
    Thread localThread = new Thread(this);
    localThread.start();
  }

  public final void run() {
    short s = game.screens[slot].timer;
    // Paces this screen at 50 ms per frame while it loads, then restores its timer.
    game.screens[slot].timer = 50;
    game.screens[slot].onHide();
    System.gc();
    game.screens[slot].timer = s;
  }
}
