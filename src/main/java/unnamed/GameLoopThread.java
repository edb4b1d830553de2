/*
 * Runs the frame loop on its own thread, which the constructor starts, until the engine's running
 * flag clears. Each pass applies a pending screen switch, ticks and renders one screen, then
 * sleeps out the rest of that screen's frame delay.
 */
package unnamed;

import mtime.game.GameEngine;

public final class GameLoopThread
  implements Runnable
{
  private GameEngine game = null;
  private byte tickCount = 0;

  public GameLoopThread(GameEngine game)
  {
    this.game = game;
    new Thread(this).start();
  }

  public final void run() {
    ChoiceDialog dialog = (ChoiceDialog)this.game.screens[0];
    while (this.game.running)
      try {
        // An SMS result reaches its sender here, on the loop thread, between frames.
        if (this.game.changePending) {
          this.game.switchScreen(this.game.pendingScreen);
          this.game.changePending = false;
        }
        byte index;
        short delay;
        // an active dialog takes over the loop
        if (dialog.isActive()) {
          index = 0;
          delay = dialog.frameDelay;
        } else {
          index = this.game.currentScreen;
          delay = this.game.screens[this.game.currentScreen].frameDelay;
        }
        if (this.game.screens[index].visible) {
          this.game.screens[index].tick();
          // Timing starts after tick(), so only render time counts against the delay. With a delay
          // of 100 and a 30 ms render, the loop sleeps 70 ms; a render of 100 ms or more skips the
          // sleep.
          long start = System.currentTimeMillis();
          this.game.render();
          long elapsed;
          if ((elapsed = System.currentTimeMillis() - start) < delay)
            Thread.sleep(delay - elapsed);
        } else {
          Thread.sleep(300L);
        }
        tickCount += 1;
        if (tickCount >= 120) {
          System.gc();
          tickCount = 0;
        }
      } catch (Exception e) {
        // An exception ends only the current pass, and the loop goes on.
        e.printStackTrace();
      }
  }
}
