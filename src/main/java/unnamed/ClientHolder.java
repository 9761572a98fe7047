/*
 * Drives the per-frame game view: updateScene advances tile, overlay and font animations and eases
 * the camera toward Game.targetPosition inside the level bounds, paintGame draws the map, and
 * paintOverlay draws the countdown, the head message and the overlay layers on top. tick ages the
 * head message and counts the countdown down in whole seconds, and when it runs out it turns the
 * countdown's action code into a tab change or a menu close. Messages and the countdown are laid
 * out into two Cells, and their content comes back through drawContent by cell id. Nothing in
 * paintOverlay or tick runs until show() has been called.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Singleton that owns the on-screen message queue, the countdown box and camera easing, and paints
 * both boxes through drawContent as their ComponentListener. The queue and the countdown fields
 * are guarded by separate locks.
 */
public final class ClientHolder implements ComponentListener {
   /**
    * Created when the class loads, together with the two Cell fields below, which take
    * SkinTheme.instance and this object as their listener.
    */
   public static final ClientHolder instance = new ClientHolder();
   public boolean suppressed = false;
   public int mode;
   public boolean enabled = true;
   public SoundPlayer soundPlayer = new SoundPlayer();
   /**
    * Gates both paintOverlay and tick; in this class only show() sets it, and nothing clears it.
    */
   private boolean visible = false;
   /**
    * Time left over from camera easing that has not yet made a whole 4-unit step; reset() clears
    * it.
    */
   private int scrollAccumulator;
   public boolean ready = false;
   /**
    * Starts true, so the first buffered paintGame does a full render; paintGame clears it, and
    * reset() and requestFullRender() raise it again.
    */
   private boolean layoutDirty = true;
   /**
    * Id 81 must match the drawContent case that draws the head message.
    */
   private Cell messageBox = new Cell(this, SkinTheme.instance, 81, 7, false);
   /**
    * Id 82 must match the drawContent case that draws the countdown digits.
    */
   private Cell countdownBox = new Cell(this, SkinTheme.instance, 82, 8, false, false);
   /**
    * Guards countdownActive, countdownSeconds, countdownAction and tickAccumulator.
    */
   private final Object timerLock = new Object();
   private boolean countdownActive;
   private int countdownSeconds;
   /**
    * Action code that tick dispatches once the countdown passes zero; see the switch there.
    */
   private int countdownAction;
   /**
    * Milliseconds counted toward the next one-second decrement of the countdown.
    */
   private int tickAccumulator;
   private final Object queueLock = new Object();
   /**
    * FIFO of Object[]{TextLayout, Integer remaining time}; only the head entry is shown and aged.
    */
   private Vector messageQueue = new Vector();
   public int pendingCount;

   public final void show() {
      this.visible = true;
   }

   /**
    * Stops the countdown and forces a full render on the next paintGame; the message queue is left
    * as it is.
    */
   public final void reset() {
      synchronized(timerLock) {
         this.countdownActive = false;
      }
      this.layoutDirty = true;
      this.scrollAccumulator = 0;
   }

   public final void refresh() {
      this.updateMessageBox();
      this.updateCountdownBox();
   }

   public final void updateViewport(Camera camera) {
      // Redraws only when a level is loaded, no map is loading and setViewport reports a change;
      // with suppressed set, the renderer is still reset but the dirty region is not redrawn.
      if(Game.level != null && !Game.mapLoading && Game.renderer.setViewport(camera)) {
         Game.renderer.reset();
         if (!this.suppressed) {
            Game.renderer.renderDirty(camera, Game.level, Game.terrainTypes);
         }

      }
   }

   /**
    * Centres text vertically in the cell, e.g. cell.y 10, height 20, font height 12 gives textY
    * 14; right alignment puts the text's right edge margin pixels inside the cell. Hidden or
    * undrawable cells are skipped.
    */
   public static void drawAlignedText(Graphics g, Cell cell, String text, int margin, boolean alignLeft) {
      if(cell.visible && cell.drawable) {
         int textY = cell.y + (cell.height - Game.font.height) / 2;
         int textX;
         if(alignLeft) {
            textX = cell.x + margin;
         } else {
            int textWidth = Game.font.stringWidth(text);
            textX = cell.x + cell.width - textWidth - margin;
         }

         Game.font.drawString(g, text, textX, textY);
      }
   }

   /**
    * Centres the title and text together as one run, e.g. cell width 100 with widths 30 and 40
    * gives startX = cell.x + 15; each part is centred vertically for its own font.
    */
   public static void drawTwoPartLabel(Cell cell, Graphics g, String title, String text) {
      if(cell.visible && cell.drawable) {
         int titleWidth = Game.titleFont.stringWidth(title);
         int textWidth = Game.font.stringWidth(text);
         int titleY = cell.y + (cell.height - Game.titleFont.height) / 2;
         int textY = cell.y + (cell.height - Game.font.height) / 2;
         int startX = cell.x + (cell.width - (titleWidth + textWidth)) / 2;
         Game.titleFont.drawString(g, title, startX, titleY);
         Game.font.drawString(g, text, startX + titleWidth, textY);
      }
   }

   /**
    * Clearing tickAccumulator makes the first decrement come a full second after the start; the
    * box is resized under the same lock.
    */
   public final void startCountdown(int seconds, int action) {
      synchronized(timerLock) {
         this.countdownSeconds = seconds;
         this.countdownAction = action;
         this.tickAccumulator = 0;
         this.countdownActive = true;
         this.updateCountdownBox();
      }
   }

   /**
    * The icon string goes at the left margin of 2 px; drawContent places the digits just after it.
    */
   private void drawCountdown(Graphics g) {
      synchronized(timerLock) {
         if(this.countdownActive) {
            this.countdownBox.paint(g);
            drawAlignedText(g, this.countdownBox, "\u02e4\u02e5", 2, true);
         }
      }
   }

   private void updateCountdownBox() {
      synchronized(timerLock) {
         if(this.countdownActive) {
            String secondsText = String.valueOf(this.countdownSeconds);
            // Width is the digits in the title font, plus 4 px, plus the icon width; e.g. "10" at
            // 14 px and an icon at 12 px give 30 px. Height is one title-font line.
            this.countdownBox.setLayout(Game.screen.width, Game.screen.height, (byte)3, 0, (byte)4, 0, 0, Game.titleFont.stringWidth(secondsText) + 4 + Game.font.stringWidth("\u02e4\u02e5"), 0, Game.titleFont.height);
         }
      }
   }

   public final void stopCountdown() {
      synchronized(timerLock) {
         this.countdownActive = false;
      }
   }

   private void drawMessage(Graphics g) {
      synchronized(queueLock) {
         if(this.messageQueue.size() == 0) {
            return;
         }

         this.messageBox.paint(g);
      }
   }

   /**
    * Only the head entry loses time; entries waiting behind it keep their full duration. Once the
    * head reaches zero or below it is removed and the box is resized to fit the next entry, e.g.
    * 3000 ms at a deltaTime of 50 lasts 60 ticks.
    */
   private void tickMessage() {
      synchronized(queueLock) {
         if(this.messageQueue.size() == 0) {
            return;
         }

         // each entry is {TextLayout, remaining display time in ms}
         Object[] entry = (Object[])this.messageQueue.elementAt(0);
         int remaining = ((Integer)entry[1]).intValue();
         entry[1] = new Integer((int)(remaining - TextUtil.deltaTime));
         if(((Integer)entry[1]).intValue() <= 0) {
            this.messageQueue.removeElementAt(0);
            this.updateMessageBox();
         }
      }
   }

   /**
    * Caps the head message's remaining time at 230 so it leaves soon; shorter times and an empty
    * queue are left unchanged.
    */
   public final void clampMessageTime() {
      synchronized(queueLock) {
         if(this.messageQueue.size() == 0) {
            return;
         }

         Object[] entry = (Object[])this.messageQueue.elementAt(0);
         if(((Integer)entry[1]).intValue() > 230) {
            entry[1] = new Integer(230);
         }
      }
   }

   public final void showMessage(String text) {
      // Default display time is 3000 ms.
      this.showTimedMessage(text, 3000);
   }

   public final void showTimedMessage(String text, int duration) {
      TextLayout layout = new TextLayout();
      MarkupParser parser = new MarkupParser();
      parser.parseMarkup(text, Game.font);
      // Wrap width is at most 200 px and narrower on small screens, e.g. a screen 176 px wide
      // gives 146.
      layout.wrapText(parser, Math.min(200, Game.screen.width - 30), 1, Game.font);
      // Parsing and wrapping happen before the lock is taken, so only the append and the resize
      // are guarded.
      synchronized(queueLock) {
         this.messageQueue.addElement(new Object[]{layout, new Integer(duration)});
         // The box follows the head entry, so it changes here only when the queue was empty before
         // this append.
         this.updateMessageBox();
      }
   }

   private void updateMessageBox() {
      synchronized(queueLock) {
         if(this.messageQueue.size() == 0) {
            return;
         }

         Object[] entry = (Object[])this.messageQueue.elementAt(0);
         TextLayout layout = (TextLayout)entry[0];
         // Sized from the head entry only; the extra 4 px matches the 2 px x offset used in
         // drawContent.
         this.messageBox.setLayout(Game.screen.width, Game.screen.height, (byte)3, 0, (byte)4, Game.screen.height / 2, 0, layout.maxLineWidth + 4, 0, layout.measureHeight(Game.font));
      }
   }

   public final void drawBackground(Cell cell, Graphics g) {
   }

   /**
    * Paints the content of both boxes, chosen by cell id: 81 draws the head message's layout 2 px
    * in, and 82 draws the seconds after the icon.
    */
   public final void drawContent(Cell cell, Graphics g) {
      switch(cell.id) {
      case 81:
         if(this.messageQueue.size() == 0) {
            return;
         }

         Object[] entry = (Object[])this.messageQueue.elementAt(0);
         TextLayout layout = (TextLayout)entry[0];
         layout.drawText(g, 2, 0, cell.width, cell.height, 0, 0, Game.font);
         break;
      case 82:
         if(!this.countdownActive) {
            return;
         }

         int iconWidth = Game.font.stringWidth("\u02e4\u02e5");
         // x is 2 + iconWidth to match the 2 px margin at which drawCountdown draws the icon.
         Game.titleFont.drawString(g, String.valueOf(this.countdownSeconds), 2 + iconWidth, 0);
      }

   }

   public final void requestFullRender() {
      this.layoutDirty = true;
   }

   /**
    * In payment mode 1 the map goes through the renderer's buffer: tiles of animations whose frame
    * changed are re-rendered, a full render follows if layoutDirty is set, and frontImage is
    * blitted clipped to the camera. In any other mode, or while a map loads, the visible cells are
    * drawn straight into g.
    */
   public final void paintGame(Graphics g, Camera camera) {
      if(!Game.mapLoading && Payments.getInstance().mode == 1) {
         // The all-dirty flag stays off while only the changed animation tiles are marked and
         // rendered, and is turned back on before the full render and the dirty-region render.
         Game.renderer.setAllDirty(false);
         boolean changed = false;
         int spriteCount = Game.terrainTypes.length;

         for(int i = 0; i < spriteCount; ++i) {
            // Only multi-frame animations (height > 1) count; clearing frameChanged means each
            // frame change is handled once.
            if(Game.terrainTypes[i].animation.height > 1 && Game.terrainTypes[i].animation.frameChanged) {
               changed = true;
               Game.terrainTypes[i].animation.frameChanged = false;
               Game.renderer.markTilesChanged(i, Game.level);
            }
         }

         int itemCount = Game.animatedOverlayTypes.length;

         for(int i = 0; i < itemCount; ++i) {
            int itemIndex = Game.animatedOverlayTypes[i];
            if(Game.overlayTypes[itemIndex].frame.height > 1 && Game.overlayTypes[itemIndex].frame.frameChanged) {
               changed = true;
               Game.overlayTypes[itemIndex].frame.frameChanged = false;
               Game.renderer.markOverlaysChanged(itemIndex, Game.level);
            }
         }

         if(changed) {
            Game.renderer.render(Game.level, Game.terrainTypes);
         }

         Game.renderer.setAllDirty(true);
         if(this.layoutDirty) {
            this.layoutDirty = false;
            Game.renderer.render(Game.level, Game.terrainTypes);
         }

         // The caller's clip is saved so that drawing can be limited to the camera and the clip
         // restored afterwards.
         int clipX = g.getClipX();
         int clipY = g.getClipY();
         int clipWidth = g.getClipWidth();
         int clipHeight = g.getClipHeight();
         g.setClip(0, 0, camera.width, camera.height);
         Game.renderer.renderDirty(camera, Game.level, Game.terrainTypes);
         // Offset of the camera from the buffer's tile origin. Example: camera.x 100, dirtyMinX 3,
         // tileWidth 16 give 52, so the buffer is drawn at -52.
         int offsetX = camera.x - Game.renderer.dirtyMinX * Level.tileWidth;
         int offsetY = camera.y - Game.renderer.dirtyMinY * Level.tileHeight;
         g.drawImage(Game.renderer.frontImage, -offsetX, -offsetY, 0);
         g.setClip(clipX, clipY, clipWidth, clipHeight);
      } else {
         Game.renderer.setDirtyRect(camera, Game.level);
         int offsetX = camera.x - Game.renderer.dirtyMinX * Level.tileWidth;
         int offsetY = camera.y - Game.renderer.dirtyMinY * Level.tileHeight;
         int translateX = g.getTranslateX();
         int translateY = g.getTranslateY();
         // Because translate adds to the current translation, the result is exactly (-offsetX,
         // -offsetY), which puts the dirtyMin tile at its screen position whatever translation g
         // had before.
         g.translate(-translateX - offsetX, -translateY - offsetY);

         try {
            // The exception is caught here so that the translation below is still restored.
            Game.renderer.drawCells(g, Game.level, Game.terrainTypes, Game.renderer.dirtyMinX, Game.renderer.dirtyMinY, Game.renderer.dirtyMaxX, Game.renderer.dirtyMaxY);
         } catch (Exception e) {
            e.printStackTrace();
         }

         // Undoes the translation above, giving back the caller's original translation.
         g.translate(translateX + offsetX, translateY + offsetY);
      }

   }

   public static void paintViewport(Graphics g, Camera camera) {
      Overlays.instance.paintView(g, camera);
   }

   public final void paintOverlay(Graphics g) {
      if(this.visible) {
         this.drawCountdown(g);
         this.drawMessage(g);
         Overlays.instance.paintLayers(g);
      }
   }

   /**
    * Animations advance before the camera moves, and the overlays are refreshed last so they see
    * the final camera position.
    */
   public final void updateScene(Camera camera) {
      Game.hud.reset();
      if(Game.font != null) {
         Game.font.advanceIcons();
      }

      for(int i = 0; i < Game.terrainTypes.length; ++i) {
         if(Game.terrainTypes[i].animation.height > 1) {
            Game.terrainTypes[i].animation.advanceLoop();
         }
      }

      for(int i = 0; i < Game.overlayTypes.length; ++i) {
         if(Game.overlayTypes[i].active) {
            Game.overlayTypes[i].frame.advanceLoop();
         }
      }

      int[] delta = new int[2];
      if(Game.targetPosition[0] != camera.x || Game.targetPosition[1] != camera.y) {
         // Elapsed time builds up only while the camera is away from its target.
         this.scrollAccumulator = (int)(this.scrollAccumulator + TextUtil.deltaTime);

         // moves the camera one pixel per axis toward the target for every 4 time units elapsed
         while(this.scrollAccumulator >= 4) {
            delta[0] = Game.targetPosition[0] - camera.x;
            delta[1] = Game.targetPosition[1] - camera.y;
            if(delta[0] < 0) {
               --camera.x;
            } else if(delta[0] > 0) {
               ++camera.x;
            } else if(delta[0] == 0) {
               camera.x = Game.targetPosition[0];
            }

            if(delta[1] < 0) {
               --camera.y;
            } else if(delta[1] > 0) {
               ++camera.y;
            } else if(delta[1] == 0) {
               camera.y = Game.targetPosition[1];
            }

            // Clamps to the level, e.g. widthPx 640 and a camera 240 wide allow x from 0 to 400.
            if(camera.x < 0) {
               camera.x = 0;
            }

            if(camera.y < 0) {
               camera.y = 0;
            }

            if(camera.x > Game.level.widthPx - camera.width) {
               camera.x = Game.level.widthPx - camera.width;
            }

            if(camera.y > Game.level.heightPx - camera.height) {
               camera.y = Game.level.heightPx - camera.height;
            }

            this.scrollAccumulator -= 4;
         }
      }

      Overlays.instance.updateCamera(camera);

      for(int i = 0; i < Game.overlays.length; ++i) {
         Game.overlays[i].refresh();
      }

   }

   /**
    * Exceptions in the message and countdown steps are caught separately, so a failure in one does
    * not stop the other.
    */
   public final void tick() {
      if(this.visible) {
         try {
            this.tickMessage();
         } catch (Exception e) {
            e.printStackTrace();
         }

         int expiredAction;
         try {
            // -1 means no expiry on this tick.
            expiredAction = -1;
            synchronized(timerLock) {
               // Without a TabCatalog instance the countdown does not advance, and its accumulator
               // stays as it is.
               if(this.countdownActive && TabCatalog.instance != null) {
                  this.tickAccumulator = (int)(this.tickAccumulator + TextUtil.deltaTime);

                  // Each whole 1000 ms removes one second. Expiry happens on the decrement below
                  // zero, so 0 is shown for a full second: seconds 0 with 1050 ms gives -1, which
                  // is clamped to 0, clears countdownActive, captures the action and leaves 50 ms.
                  while(this.tickAccumulator >= 1000 && this.countdownActive) {
                     --this.countdownSeconds;
                     if(this.countdownSeconds < 0) {
                        this.countdownSeconds = 0;
                        this.countdownActive = false;
                        expiredAction = this.countdownAction;
                     }

                     this.tickAccumulator -= 1000;
                  }
               }
            }

            // The action runs outside timerLock, so the tab and menu calls do not hold it.
            if(expiredAction >= 0) {
               switch(expiredAction) {
               case 1:
                  // Action 1 picks tab 1 when the sound player is enabled, and tab 0 when it is
                  // not.
                  if(this.soundPlayer.enabled) {
                     TabCatalog.instance.onTabChanged(1);
                  } else {
                     TabCatalog.instance.onTabChanged(0);
                  }
                  break;
               case 2:
               // Codes 2, 3, 7 and any unknown code do nothing.
               case 3:
               case 7:
               default:
                  return;
               case 4:
                  TabCatalog.instance.onTabChanged(0);
                  return;
               case 5:
                  TabCatalog.instance.onTabChanged(2);
                  return;
               case 6:
                  TabCatalog.instance.onTabChanged(1);
                  return;
               case 8:
                  ActionDispatcher.closeMenu();
                  return;
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }

   /**
    * The input and visibility callbacks are empty; this holder uses only drawContent from its
    * listener role.
    */
   public final void onEvent(Cell cell) {
   }

   public final void onClicked(Cell cell, int x, int y) {
   }

   public final void onSelectChanged(Cell cell, int x, int y, boolean state) {
   }

   public final void onRegionChanged(Cell cell, int x, int y, int width, int height) {
   }

   public final void onPressed(Cell cell, int x, int y) {
   }

   public final void onDragged(Cell cell, int x, int y) {
   }

   public final void onEnter(Cell cell) {
   }

   public final void onFocusGained(Cell cell) {
   }

   public final void onKeyDown(Cell cell, int index) {
   }

   public final void onKeyUp(Cell cell, int value) {
   }

   public final void onKeyPressed(Cell cell, int value) {
   }

   public final void onLeave(Cell cell) {
   }

   public final void onHide(Cell cell) {
   }

   public final void onShow(Cell cell) {
   }
}
