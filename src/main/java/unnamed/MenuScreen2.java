/*
 * Runs the main menu as a state machine on phase, which draw(), onCommand() and tick() all read
 * and change. show() records the screen it came from and returns to phase 0. In phase 0, draw()
 * shows progress until loadResources() has set loadProgress to 100 and enough frames have passed.
 * The cursor is state.offset: onCommand() moves it, and draw() uses it as the strip cell to show.
 * draw() also places the rects that hitTest() maps touches through. Leaving for some screens calls
 * releaseResources(), so loadResources() must run again before the menu can be drawn.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import mtime.game.BaseScreen;
import mtime.game.GameConfig;
import mtime.game.GameEngine;

/**
 * Main menu screen, driven by phase. It preloads its images, shows the cover and a blinking
 * "press" prompt, then the rotating menu strip and two yes/no prompts.
 */
public final class MenuScreen2 extends BaseScreen
{
  /**
   * 0 loads, 1 shows the cover with the press prompt, 2 shows the menu strip, 3 and 4 draw a
   * yes/no prompt once, and 5 and 6 wait for its soft-key answer.
   */
  private byte phase = 0;
  /**
   * Nonzero once the press prompt has been passed; phase 1 then moves straight on to the menu.
   */
  private byte started = 0;
  /**
   * Counts tick() calls. In phase 0 it only grows, which times the load wait. In the other phases
   * tick() cycles it through 0, 1, 2, 3, 4.
   */
  private int frameCounter = 0;
  /**
   * The per-image increments stay far below 100. Only the final assignment in loadResources
   * reaches 100, and it runs even when an image load throws, because the catch is empty.
   */
  private byte loadProgress = 0;
  private Image pressImage = null;
  private Image mainMenuImage = null;
  private byte selectedItem = 0;
  private byte itemCount = 0;
  /**
   * [0] is the width and [1] the height of one cell of the menu strip. draw() uses them for
   * drawCell, menuRect and the arrow positions.
   */
  private short[] menuSize = {0, 0 };
  private Image[] images = null;
  private Image arrowImage = null;
  /**
   * Each rect is {x, y, width, height}. While x or y is -1, hitTest skips the rect.
   */
  private short[] arrowLeftRect = null;
  private short[] arrowRightRect = null;
  private short[] menuRect = null;
  private short[] yesRect = null;
  private short[] noRect = null;
  /**
   * Static, so the record-store block in loadResources runs once per class load, not once per
   * instance or per show().
   */
  private static byte dataLoaded = 0;

  public MenuScreen2(GameEngine game, Graphics graphics, byte screenId)
  {
    this.game = game;
    this.graphics = graphics;
    this.screenWidth = this.game.screenWidth;
    this.screenHeight = this.game.screenHeight;
    this.state = this.game.states[screenId];
    this.speed = 0;
  }

  /**
   * Images that are already non-null are kept, so a later call reloads only what releaseResources
   * dropped. The engine-wide images are created here only while their fields are still null.
   */
  public final void loadResources()
  {
    this.frameCounter = 0;
    this.loadProgress = 0;
    // Rects start at -1 so hitTest ignores them until draw() has placed them.
    if (this.yesRect == null) {
      this.yesRect = new short[4];
      this.noRect = new short[4];
      this.arrowLeftRect = new short[4];
      this.arrowRightRect = new short[4];
      this.menuRect = new short[4];
      for (int i = 0; i < 4; ++i) {
        this.yesRect[i] = -1;
        this.noRect[i] = -1;
        this.arrowLeftRect[i] = -1;
        this.arrowRightRect[i] = -1;
        this.menuRect[i] = -1;
      }
    }
    try
    {
      this.loadProgress = 2;
      Thread.sleep(500L);
      if (this.game.coverImage == null) {
        this.game.coverImage = Image.createImage("/picture/cover.png");
        this.loadProgress = (byte)(this.loadProgress + 3);
      }
      this.itemCount = 7;
      this.selectedItem = 0;
      if (this.mainMenuImage == null) {
        this.mainMenuImage = Image.createImage("/picture/mainmenu.png");
        this.loadProgress = (byte)(this.loadProgress + 3);
      }
      // menuSize is handed over together with itemCount 7; draw() later reads the cell size from
      // it.
      GameEngine.measureFrames(this.mainMenuImage, (byte)0, this.itemCount, this.menuSize);
      if (this.arrowImage == null) {
        this.arrowImage = Image.createImage("/picture/arrow1.png");
        this.loadProgress = (byte)(this.loadProgress + 3);
      }
      // The press image loads only when coming from screen 2 or 3. Those are the only cases where
      // phase 0 leaves started at 0 and phase 1 draws pressImage.
      if ((this.pressImage == null) && ((this.state.previousScreen == 2) || (this.state.previousScreen == 3))) {
        this.pressImage = Image.createImage("/picture/press.png");
        this.loadProgress = (byte)(this.loadProgress + 3);
      }
      if (this.game.arrowImage == null) {
        this.game.arrowImage = Image.createImage("/picture/arrow.png");
        this.loadProgress = (byte)(this.loadProgress + 3);
      }
      if (this.game.backgroundImage == null) {
        this.game.backgroundImage = Image.createImage("/picture/bg.png");
        // This step sets the value instead of adding to it. If every earlier image loaded,
        // 2+3+3+3+3+3 = 17 becomes 20; without press.png, 14 becomes 20.
        this.loadProgress = 20;
      }
      if (this.game.bottomEndImage == null) {
        this.game.bottomEndImage = Image.createImage("/picture/bg_bottom_end.png");
        this.game.footerHeight = this.game.bottomEndImage.getHeight();
        this.loadProgress = (byte)(this.loadProgress + 3);
      }
      if (this.game.bottomImage == null) {
        this.game.bottomImage = Image.createImage("/picture/bg_bottom.png");
        // When both bottom images load in the same call, footerHeight ends as bg_bottom.png's
        // height and overwrites the value from bg_bottom_end.png.
        this.game.footerHeight = this.game.bottomImage.getHeight();
        this.loadProgress = (byte)(this.loadProgress + 3);
      }
      // These frame fields are reset on every call, even when bgFontImage is already cached.
      this.game.bgFontFrame = 0;
      this.game.bgFontFrameCount = 4;
      if (this.game.bgFontImage == null) {
        this.game.bgFontImage = Image.createImage("/picture/bg_font.png");
        this.loadProgress = (byte)(this.loadProgress + 3);
      }
      GameEngine.measureFrames(this.game.bgFontImage, this.game.bgFontFrameCount, (byte)0, this.game.bgFontFrameSize);
      this.game.smallMenuIndex = 0;
      this.game.smallMenuCount = (byte)GameConfig.actionLabels.length;
      if (this.game.smallMenuImage == null) {
        this.game.smallMenuImage = Image.createImage("/picture/smallmenu.png");
        this.loadProgress = (byte)(this.loadProgress + 3);
      }
      GameEngine.measureFrames(this.game.smallMenuImage, (byte)0, this.game.smallMenuCount, this.game.smallMenuFrameSize);
      if (this.game.hintCornerImage == null) {
        this.game.hintCornerImage = Image.createImage("/picture/tishi_jiao.png");
        this.loadProgress = (byte)(this.loadProgress + 3);
      }
      this.game.smallNumIndex = 0;
      this.game.smallNumCount = 10;
      if (this.game.smallNumImage == null) {
        this.game.smallNumImage = Image.createImage("/picture/smallnum.png");
        this.loadProgress = (byte)(this.loadProgress + 3);
      }
      GameEngine.measureFrames(this.game.smallNumImage, this.game.smallNumCount, (byte)0, this.game.smallNumFrameSize);
      if (this.game.lineImage == null) {
        this.game.lineImage = Image.createImage("/picture/line.png");
        this.loadProgress = (byte)(this.loadProgress + 3);
      }
      // If initDefaults reports false, the code only runs the garbage collector and carries on.
      // The score is then zeroed and written under "jf" before the three item counts are read.
      if (dataLoaded == 0) {
        RecordStoreUtil store = new RecordStoreUtil();
        if (!store.initDefaults())
          System.gc();
        this.game.score = 0;
        RecordStoreUtil.writeInt("jf", this.game.score);
        this.game.itemCounts[0] = RecordStoreUtil.readFirstInt("cp");
        this.game.itemCounts[1] = RecordStoreUtil.readFirstInt("hp");
        this.game.itemCounts[2] = RecordStoreUtil.readFirstInt("hx");
        dataLoaded = 1;
      }
    }
    catch (Exception e)
    {
    }
    this.loadProgress = 100;
  }

  /**
   * Sets previousScreen before currentScreen changes, because phase 0 and phase 1 branch on it.
   * show() loads nothing itself: phase 0 waits for loadProgress 100, which only loadResources
   * sets.
   */
  public final void show()
  {
    this.graphics = GameEngine.screenGraphics;
    this.loadProgress = 0;
    this.frameCounter = 0;
    this.phase = 0;
    this.state.previousScreen = this.game.currentScreen;
    this.game.currentScreen = this.state.screenId;
    this.state.offset = 0;
  }

  /**
   * Draws the current phase. Phases 3 and 4 also move to 5 and 6 as a side effect.
   */
  public final void draw()
  {
    if (this.phase == 0) {
      GameEngine.fillBox(this.graphics, 0, 0, this.game.screenWidth, this.game.screenHeight, 16777215, 0, 0, true);
      if ((this.state.previousScreen == 2) || (this.state.previousScreen == 3)) {
        this.graphics.drawImage(this.game.coverImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        this.game.drawProgress(this.graphics, this.loadProgress, true, true);
      } else {
        this.game.drawBackground(this.graphics);
        this.game.drawProgress(this.graphics, this.loadProgress, true, true);
      }
      // Waits at least 500 ms worth of frames and for full progress. With frameDelay 100 that is
      // 500/100+1 = 6 ticks.
      if ((500 / this.frameDelay + 1 <= this.frameCounter) && (this.loadProgress == 100)) {
        this.phase = 1;
        this.state.offset = 0;
        // From screen 2 or 3 the press prompt is shown; from any other screen started is 1 and
        // phase 1 moves straight on. Coming from 9 puts the cursor on item 2, the item whose FIRE
        // opens screen 9.
        if ((this.state.previousScreen == 2) || (this.state.previousScreen == 3)) {
          this.started = 0;
        } else {
          if (this.state.previousScreen == 9)
            this.state.offset = 2;
          this.started = 1;
        }
        this.frameCounter = 0;
        return;
      }
    } else if (this.phase == 1) {
      // started becomes nonzero through phase 0 or through the first key press in onCommand. This
      // frame then only switches to phase 2 and draws nothing.
      if (this.started != 0) {
        this.phase = 2;
        this.started = 1;
        this.frameCounter = 0;
        return;
      }
      GameEngine.fillBox(this.graphics, 0, 0, this.game.screenWidth, this.game.screenHeight, 16777215, 0, 0, true);
      this.graphics.drawImage(this.game.coverImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      // the "press" prompt blinks
      if (this.frameCounter % 3 <= 0)
        return;
      // Reached when frameCounter % 3 is nonzero. Over the cycle 0 to 4 the prompt is drawn on
      // counts 1, 2 and 4 and hidden on 0 and 3.
      this.state.offset = 0;
      int pressWidth = this.pressImage.getWidth();
      int pressHeight = this.pressImage.getHeight();
      // The shift binds after the minus, so the prompt is centred. A 240-wide screen and a
      // 100-wide image give (240-100)>>1 = 70, and the prompt sits 5 px above the bottom.
      int pressX = this.screenWidth - pressWidth >> 1;
      int pressY = this.screenHeight - pressHeight - 5;
      this.graphics.drawImage(this.pressImage, pressX, pressY, Graphics.TOP | Graphics.LEFT);
    } else if (this.phase == 2) {
      GameEngine.fillBox(this.graphics, 0, 0, this.game.screenWidth, this.game.screenHeight, 16777215, 0, 0, true);
      this.graphics.drawImage(this.game.coverImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      int barWidth = this.game.screenWidth;
      int barHeight = this.game.lineImage.getHeight();
      // The bar is as tall as the larger of the line image and one menu cell.
      if (this.game.lineImage.getHeight() < this.menuSize[1])
        barHeight = this.menuSize[1];
      int menuY = this.game.screenHeight - barHeight;
      this.game.fillPanel(this.graphics, 0, menuY, barWidth, barHeight);
      if (barHeight > this.menuSize[1])
        menuY += this.game.lineImage.getHeight() - this.menuSize[1] >> 1;
      int menuX = this.screenWidth - this.menuSize[0] >> 1;
      // The cell index is state.offset, so the item shown is always the cursor position.
      this.game.drawCell(this.graphics, this.mainMenuImage, (byte)this.state.offset, (byte)0, this.itemCount, menuX, menuY, this.menuSize[0], this.menuSize[1]);
      this.menuRect[0] = (short)menuX;
      this.menuRect[1] = (short)menuY;
      this.menuRect[2] = this.menuSize[0];
      this.menuRect[3] = this.menuSize[1];
      // arrow animation offset, in thirds of the arrow width
      int arrowFrame = this.frameCounter;
      if (this.frameCounter == 2)
        arrowFrame = 1;
      // Higher arrowFrame moves the left arrow away from the strip. With an arrow width of 12,
      // frame 0 draws at menuX-12 and frame 3 at menuX-24.
      int leftArrowX = menuX - (this.arrowImage.getWidth() << 1) + (3 - arrowFrame) * this.arrowImage.getWidth() / 3;
      int arrowY = menuY + (this.menuSize[1] - this.arrowImage.getHeight() >> 1);
      this.graphics.drawImage(this.arrowImage, leftArrowX, arrowY, Graphics.TOP | Graphics.LEFT);
      // Set once, two arrow widths wide and ending at the strip's left edge. It does not follow
      // the animation frame.
      if (this.arrowLeftRect[0] == -1) {
        this.arrowLeftRect[0] = (short)(menuX - (this.arrowImage.getWidth() << 1));
        this.arrowLeftRect[1] = (short)arrowY;
        this.arrowLeftRect[2] = (short)(this.arrowImage.getWidth() << 1);
        this.arrowLeftRect[3] = (short)this.arrowImage.getHeight();
      }
      // Mirrors the left arrow's motion. With a width of 12 and frame 3, it starts 12 px past the
      // strip's right edge.
      int rightArrowX = menuX + this.menuSize[0] + arrowFrame * this.arrowImage.getWidth() / 3;
      // Mirrored horizontally, the arrow points right.
      this.graphics.drawRegion(this.arrowImage, 0, 0, this.arrowImage.getWidth(), this.arrowImage.getHeight(), Sprite.TRANS_MIRROR, rightArrowX, arrowY, Graphics.TOP | Graphics.LEFT);
      if (this.arrowRightRect[0] == -1) {
        this.arrowRightRect[0] = (short)(menuX + this.menuSize[0]);
        this.arrowRightRect[1] = (short)arrowY;
        this.arrowRightRect[2] = (short)(this.arrowImage.getWidth() << 1);
        this.arrowRightRect[3] = (short)this.arrowImage.getHeight();
      }
    }
    else if ((this.phase == 3) || (this.phase == 4)) {
      // Phase 3 is the prompt answered in phase 5 (music on/off), phase 4 the one answered in
      // phase 6 (exit).
      String prompt;
      if (this.phase == 3)
        prompt = "\u5f00\u542f\u97f3\u4e50?";
      else
        prompt = "\u9000\u51fa\u6e38\u620f?";
      GameEngine.fillBox(this.graphics, 0, 0, this.game.screenWidth, this.game.screenHeight, 16777215, 0, 0, true);
      this.graphics.drawImage(this.game.coverImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      int barWidth = this.game.screenWidth;
      int barHeight = this.game.lineImage.getHeight();
      // The bar sits directly above the footer height, and bottomEndImage is drawn under it.
      int barY = this.game.screenHeight - barHeight - this.game.footerHeight;
      this.game.fillPanel(this.graphics, 0, barY, barWidth, barHeight);
      int textX = this.game.screenWidth - this.game.font.stringWidth(prompt) >> 1;
      int textY = barY + (this.game.lineImage.getHeight() - this.game.font.getHeight() >> 1);
      GameEngine.drawText(this.graphics, textX, textY, this.game.font, 16187193, prompt);
      GameEngine.drawBorder(this.graphics, 0, barY, barWidth, barHeight, 0, this.game.hintCornerImage);
      barY += barHeight;
      GameEngine.fillBox(this.graphics, 0, barY, this.game.screenWidth, this.game.bottomEndImage.getHeight(), 6179072, 0, 0, true);
      this.graphics.drawImage(this.game.bottomEndImage, 0, barY, Graphics.TOP | Graphics.LEFT);
      // drawSoftKeys receives yesRect and noRect, the rects that hitTest turns into the soft-key
      // codes.
      this.game.drawSoftKeys(this.graphics, "\u662f", "\u5426", this.yesRect, this.noRect);
      // Drawn once only. Phases 5 and 6 draw nothing, so the prompt stays on screen until phase 2
      // redraws.
      if (this.phase == 3) {
        this.phase = 5;
      }
      else if (this.phase == 4) {
        this.phase = 6;
      }
    }
  }

  /**
   * Ignores input while loading. In the menu, gameAction 2 and 5 move the cursor with wrap-around
   * and 8 selects.
   */
  public final void onCommand(int keyCode, String label, int gameAction)
  {
    // Every input is dropped until loading has finished and phase 0 has moved on.
    if (this.phase == 0)
      return;
    if (this.phase == 1) {
      // The first press only sets started. The next draw() performs the move to phase 2.
      if (this.started == 0) {
        this.started = 1;
        return;
      }
      return;
    }
    if (this.phase == 2) {
      if (gameAction == Canvas.LEFT) {
        // Wraps across itemCount 7: LEFT from 0 gives 6, and RIGHT from 6 gives 0.
        if (this.state.offset <= 0)
          this.state.offset = (short)(this.itemCount - 1);
        else
          this.state.offset = (short)(this.state.offset - 1);
        return;
      }
      if (gameAction == Canvas.RIGHT) {
        if (this.state.offset >= this.itemCount - 1)
          this.state.offset = 0;
        else
          this.state.offset = (short)(this.state.offset + 1);
        return;
      }
      if (gameAction == Canvas.FIRE) {
        this.started = 1;
        this.frameCounter = 0;
        if (this.state.offset == 0) {
          // With a story pending, screen 3 is shown and the images are released without a loader
          // thread. Otherwise screen 7 is shown, the images are released, and a ResourceLoadThread
          // loads screen 7 while it is current.
          if (this.game.storyPending) {
            game.storyPending = false;
            this.game.screens[3].show();
            releaseResources();
            return;
          }
          this.game.screens[7].show();
          releaseResources();
          new ResourceLoadThread(this.game, (byte)7);
          return;
        }
        if (this.state.offset == 1) {
          // Unlike items 0 and 2, this item neither releases images nor starts a loader.
          this.game.screens[5].show();
          return;
        }
        if (this.state.offset == 2) {
          this.game.screens[9].show();
          releaseResources();
          new ResourceLoadThread(this.game, (byte)9);
          return;
        }
        if (this.state.offset == 3) {
          // The prompt appears on the next draw(), which then moves the phase on to 5.
          this.phase = 3;
          return;
        }
        if ((this.state.offset == 4) || (this.state.offset == 5)) {
          // show() runs first, then mode and pageIndex are set. Item 5 replaces mode 3 with mode 1
          // and page 3.
          HelpMenu helpMenu = (HelpMenu)this.game.screens[6];
          helpMenu.show();
          helpMenu.mode = 3;
          if (this.state.offset == 5) {
            helpMenu.pageIndex = 3;
            helpMenu.mode = 1;
          }
          return;
        }
        if (this.state.offset == 6) {
          this.phase = 4;
          return;
        }
      }
    } else if (this.phase == 5) {
      // Music starts only when it is off, so "yes" while music is playing does not restart track
      // 12. Keys other than the two soft keys leave phase 5 unchanged.
      if (keyCode == this.game.leftSoftKey) {
        if (!this.game.musicOn) {
          game.musicOn = true;
          game.playMusic((byte)12);
        }
        this.phase = 2;
        return;
      }
      if (keyCode == this.game.rightSoftKey) {
        if (game.musicOn) {
          game.musicOn = false;
          game.stopMusic(false);
        }
        this.phase = 2;
        return;
      }
    }
    else if (this.phase == 6) {
      if (keyCode == this.game.leftSoftKey) {
        this.game.exitGame();
        // started is 1 here, so if the exit returns, the next draw() goes straight to the menu.
        this.phase = 1;
        return;
      }
      if (keyCode == this.game.rightSoftKey)
        this.phase = 2;
    }
  }

  // -1003/-1004: left/right arrow, -1005: menu, soft key areas return their key codes
  public final int hitTest(int x, int y)
  {
    // -1000 means no rect was hit. Later tests overwrite earlier ones, so where rects overlap,
    // soft keys win over the menu and the menu wins over the arrows. Edges are inclusive: x 10
    // with width 20 accepts 10 to 30.
    int result = -1000;
    if ((x >= this.arrowLeftRect[0]) && (x <= this.arrowLeftRect[0] + this.arrowLeftRect[2]) && (y >= this.arrowLeftRect[1]) && (y <= this.arrowLeftRect[1] + this.arrowLeftRect[3]) && (this.arrowLeftRect[0] >= 0) && (this.arrowLeftRect[1] >= 0)) {
      result = -1003;
    }
    if ((x >= this.arrowRightRect[0]) && (x <= this.arrowRightRect[0] + this.arrowRightRect[2]) && (y >= this.arrowRightRect[1]) && (y <= this.arrowRightRect[1] + this.arrowRightRect[3]) && (this.arrowRightRect[0] >= 0) && (this.arrowRightRect[1] >= 0)) {
      result = -1004;
    }
    if ((x >= this.menuRect[0]) && (x <= this.menuRect[0] + this.menuRect[2]) && (y >= this.menuRect[1]) && (y <= this.menuRect[1] + this.menuRect[3]) && (this.menuRect[0] >= 0) && (this.menuRect[1] >= 0)) {
      result = -1005;
    }
    if ((x >= this.yesRect[0]) && (x <= this.yesRect[0] + this.yesRect[2]) && (y >= this.yesRect[1]) && (y <= this.yesRect[1] + this.yesRect[3]) && (this.yesRect[0] >= 0) && (this.yesRect[1] >= 0)) {
      result = this.game.leftSoftKey;
    }
    if ((x >= this.noRect[0]) && (x <= this.noRect[0] + this.noRect[2]) && (y >= this.noRect[1]) && (y <= this.noRect[1] + this.noRect[3]) && (this.noRect[0] >= 0) && (this.noRect[1] >= 0)) {
      result = this.game.rightSoftKey;
    }
    return result;
  }

  /**
   * Nulls the rects too, so loadResources must run again before draw() or hitTest.
   */
  private void releaseResources()
  {
    // coverImage is cleared on the engine, not only in this screen. Setting phase to 0 makes the
    // next draw() wait for a fresh load.
    this.game.coverImage = null;
    this.pressImage = null;
    this.images = null;
    this.mainMenuImage = null;
    this.arrowImage = null;
    this.yesRect = null;
    this.noRect = null;
    this.arrowLeftRect = null;
    this.arrowRightRect = null;
    this.menuRect = null;
    this.phase = 0;
    System.gc();
  }

  public final void tick()
  {
    // In phase 0 the counter is never reset, so draw() can compare it with 500/frameDelay+1. In
    // other phases, reaching 4 resets it to 0 on the next tick.
    if ((this.phase != 0) && (this.frameCounter > 3)) {
      this.frameCounter = 0;
      return;
    }
    ++this.frameCounter;
  }
}
