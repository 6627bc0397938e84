/*
 * Loads a level's tile grid, parallax settings and floor polylines from a stream, and draws the
 * scrolling background. updateCamera eases the camera toward the focus actor, clamps it and
 * derives per-layer parallax offsets. paintScroll then redraws only the newly exposed strips into
 * a wrap-around off-screen buffer and blits that buffer as four quadrants. In mode 0 the buffer
 * instead caches the strip for band 3, which paintOverlay draws; paintBand draws bands 0 to 2, and
 * paintTiles draws the grid straight to the screen. load must run before any drawing, and
 * resetView refills the buffer after a camera jump.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap implements Constants {
   /**
    * Layout mode read by load. In mode 1, cells outside the grid are filled with the current
    * color. In mode 2, one band is painted behind the tiles, and tile value 0 is empty.
    */
   public static int mode;
   public static int cameraX;
   public static int cameraY;
   private static int prevCameraX;
   private static int prevCameraY;
   /**
    * Tile values stored as unsigned bytes: a negative Java byte has 256 added when read.
    */
   private static byte[][] tileGrid;
   public static int mapLeft;
   private static int mapTop;
   public static int viewRight;
   public static int viewBottom;
   private static int tileSize;
   private static short tileSetId;
   /**
    * Largest camera position that still keeps the view inside the map; viewRight and viewBottom
    * are the last map pixels.
    */
   private static int maxScrollX;
   private static int maxScrollY;
   public static int cameraStyle;
   private static Image bufferImage;
   private static Graphics bufferGraphics;
   /**
    * Position of the screen's top-left corner inside the wrap-around buffer, kept in 0 to
    * displayWidth-1 (scrollY likewise for the height).
    */
   private static int scrollX;
   private static int scrollY;
   /**
    * Parallax percentage per layer, where 100 moves with the camera; entries 2 to 5 drive bands 0
    * to 3.
    */
   private static int[] layerFactors = new int[6];
   /**
    * World top of each band; 9999 marks a band that is absent.
    */
   private static int[] bandY = new int[4];
   private static int[] bandColors = new int[4];
   private static int topColor;
   public static short[][][] floorLines;
   public static int[] layerOffsetX;
   public static int[] layerOffsetY;
   private static int tileFrame;
   private static int bandSprite;
   private static int[] bandSize;
   private static int bandKind;
   public static boolean smoothCamera;
   /**
    * Limit read for bands 0 to 2, from which bandTop is recomputed on every camera update.
    */
   private static int[] bandLimits;
   /**
    * Screen-space edge of bands 0 to 2, used to clip higher-numbered bands.
    */
   private static int[] bandTop;
   /**
    * Vertical target for camera style 0, held until the focus leaves the middle three fifths of
    * the screen.
    */
   public static int cameraLag;
   /**
    * Frames of camera shake left; each updateCamera call uses one.
    */
   public static int shakeTimer;
   /**
    * Per band: 0 fills the solid color below the band and limits later bands from below; any other
    * value fills above it and limits them from above.
    */
   private static byte[] bandFlags;
   private static Animation overlay;
   /**
    * Set when the last layer's offset changes, so that paintOverlay redraws its cached strip.
    */
   private static boolean dirty;
   /**
    * Last seen offset of layer 5; -99999 makes the first comparison differ.
    */
   private static int lastTargetX;
   private static int lastTargetY;
   private static boolean ready;
   private static int spawnIndex;
   private static Image cacheImage;
   private static short[][] tileCache;

   static {
      layerOffsetX = new int[layerFactors.length];
      layerOffsetY = new int[layerFactors.length];
      // Width and height for each of four bands, at indices band*2 and band*2+1.
      bandSize = new int[8];
      bandLimits = new int[3];
      bandTop = new int[3];
      bandFlags = new byte[4];
      dirty = true;
      lastTargetY = -99999;
      lastTargetX = -99999;
      ready = false;
   }

   /**
    * Reads a level in a fixed field order, so the stream layout must match this sequence exactly.
    * Any exception, including checked ones, is rethrown unchecked.
    */
   public static void load(DataInputStream stream) {
      try {
         smoothCamera = true;
         // Drops the previous level's buffers and grid before the new sizes are read.
         clearResources();
         short originX = stream.readShort();
         short originY = stream.readShort();
         short areaWidth = stream.readShort();
         short areaHeight = stream.readShort();
         Collider.originX = originX;
         Collider.originY = originY;
         // Collision cells are 64 px, rounded up: an area 130 wide gives (130+63)/64 = 3 columns.
         Collider.cols = (areaWidth + 64 - 1) / 64;
         Collider.rows = (areaHeight + 64 - 1) / 64;
         Collider.cells = null;
         Collider.cells = new MapCell[Collider.cols * Collider.rows];
         Collider.cursor = 0;
         mode = stream.readByte();
         mapLeft = stream.readShort();
         mapTop = stream.readShort();
         short columns = stream.readShort();
         short rows = stream.readShort();
         tileSetId = stream.readShort();
         tileFrame = stream.readByte();
         // The width of frame 0 of the tile set spaces both the rows and the columns.
         tileSize = Animation.getBoundsWidth(tileSetId, 0);
         tileGrid = new byte[rows][columns];

         for(int row = 0; row < rows; ++row) {
            stream.readFully(tileGrid[row]);
         }

         // For example, mapLeft 0, 20 columns of 16 px and a 176-wide display give 0+320-1-176 =
         // 143, so viewRight is 319, the map's last pixel.
         maxScrollX = mapLeft + columns * tileSize - 1 - GameScreen.displayWidth;
         maxScrollY = mapTop + rows * tileSize - 1 - GameScreen.displayHeight;
         viewRight = maxScrollX + GameScreen.displayWidth;
         viewBottom = maxScrollY + GameScreen.displayHeight;
         cameraStyle = 0;

         for(int layer = 0; layer < layerFactors.length; ++layer) {
            layerFactors[layer] = stream.readShort();
         }

         if(mode == 0) {
            bandSprite = stream.readShort();
            bandKind = stream.readByte();

            for(int band = 0; band < 4; ++band) {
               bandY[band] = stream.readShort();
               // Absent bands read no further fields.
               if(bandY[band] != 9999) {
                  bandColors[band] = stream.readInt();
                  int[] bounds = Animation.computeBounds(bandSprite, band);
                  bandSize[band << 1] = bounds[2];
                  bandSize[(band << 1) + 1] = bounds[3];
                  // Only bands 0 to 2 carry a limit; band 3 has none.
                  if(band < 3) {
                     bandLimits[band] = stream.readShort();
                  }

                  bandFlags[band] = stream.readByte();
               } else {
                  bandTop[band] = GameScreen.displayHeight;
                  bandFlags[band] = 0;
               }
            }

            topColor = stream.readInt();
            short overlayId = stream.readShort();
            if(overlayId >= 0) {
               overlay = new Animation(overlayId);
               overlay.autoAdvance = false;
            }

            spawnIndex = -1;
            byte nodeCount;
            if((nodeCount = stream.readByte()) > 0) {
               // The length passed is 4 plus 8 per node, so 3 nodes give 28.
               Pathfinder.load(stream, 4 + (nodeCount << 3));
            }
         } else if(mode == 2) {
            bandSprite = stream.readShort();
            bandKind = stream.readByte();
            bandY[0] = stream.readShort();
            bandColors[0] = stream.readInt();
            int[] bounds = Animation.computeBounds(bandSprite, 0);
            bandSize[0] = bounds[2];
            bandSize[1] = bounds[3];
            topColor = stream.readInt();
         }

         // In mode 0 the buffer is only as tall as band 3 (bandSize[7]), because it caches that
         // strip; the other modes buffer a whole screen for scrolling.
         if(mode == 0) {
            bufferImage = Image.createImage(GameScreen.displayWidth, bandSize[7]);
         } else {
            bufferImage = Image.createImage(GameScreen.displayWidth, GameScreen.displayHeight);
         }

         bufferGraphics = bufferImage.getGraphics();

         short lineCount;
         floorLines = new short[lineCount = stream.readShort()][][];

         for(int line = 0; line < lineCount; ++line) {
            byte pointCount = stream.readByte();
            floorLines[line] = new short[pointCount][2];

            for(int point = 0; point < pointCount; ++point) {
               floorLines[line][point][0] = stream.readShort();
               floorLines[line][point][1] = stream.readShort();
            }
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }

   }

   /**
    * Paints a world rectangle into the wrap-around buffer. The buffer position is taken modulo the
    * screen size, and the world position is kept as given.
    */
   private static void drawTiled(int destX, int destY, int worldX, int worldY, int width, int height) {
      int bufX;
      // Java's % keeps the sign, so a negative position gets one width added: -10 on a 176-wide
      // buffer becomes 166.
      if((bufX = destX % GameScreen.displayWidth) < 0) {
         bufX += GameScreen.displayWidth;
      }

      int bufY;
      if((bufY = destY % GameScreen.displayHeight) < 0) {
         bufY += GameScreen.displayHeight;
      }

      int overflowX = bufX + width - GameScreen.displayWidth;
      int overflowY = bufY + height - GameScreen.displayHeight;
      // regions crossing the buffer edge are split and wrapped around
      if(overflowX > 0) {
         drawTiled(bufX, bufY, worldX, worldY, width - overflowX, height);
         // The second part starts at displayWidth, which the recursive call wraps to column 0, and
         // its world x moves on by the width already drawn. With bufX 170, width 20 and a 176
         // buffer, 6 px are drawn at 170 and 14 px from 0.
         drawTiled(GameScreen.displayWidth, bufY, worldX + width - overflowX, worldY, overflowX, height);
         return;
      }

      if(overflowY > 0) {
         drawTiled(bufX, bufY, worldX, worldY, width, height - overflowY);
         drawTiled(bufX, GameScreen.displayHeight, worldX, worldY + height - overflowY, width, overflowY);
         return;
      }

      // The clip keeps tiles that straddle the region from overwriting neighbouring buffer pixels.
      bufferGraphics.setClip(bufX, bufY, width, height);
      if(mode == 2) {
         int bandTopY;
         // Places the band in the buffer relative to the region's world top, and tiles it across
         // only when it overlaps the region vertically.
         if((bandTopY = bufY + bandY[0] - worldY) <= bufY + height && bandTopY + bandSize[1] >= bufY) {
            int bandStartX = bufX - worldX % bandSize[0];
            if(worldX < 0) {
               bandStartX -= bandSize[0];
            }

            for(int bandX = bandStartX; bandX < bufX + width; bandX += bandSize[0]) {
               Animation.drawFrame(bufferGraphics, bandX, bandTopY, bandSprite, 0, bandKind);
            }
         }

         // Above the band the top color fills, and below it the band's color, each cut to the
         // region.
         if(bandTopY > bufY) {
            int fillHeight;
            if((fillHeight = bandTopY - bufY) > height) {
               fillHeight = height;
            }

            bufferGraphics.setColor(topColor);
            bufferGraphics.fillRect(bufX, bufY, width, fillHeight);
         }

         if(bandTopY + bandSize[1] < bufY + height) {
            int fillTop;
            if((fillTop = bandTopY + bandSize[1]) < bufY) {
               fillTop = bufY;
            }

            bufferGraphics.setColor(bandColors[0]);
            bufferGraphics.fillRect(bufX, fillTop, width, bufY + height - fillTop);
         }
      }

      int localX = worldX - mapLeft;
      int localY = worldY - mapTop;
      // Java division truncates toward zero, so negative local coordinates step one tile back.
      // With localX -5 and 16-px tiles, firstCol is -1 and startX is bufX+5-16 = bufX-11.
      int startX = bufX - localX % tileSize;
      if(localX < 0) {
         startX -= tileSize;
      }

      int startY = bufY - localY % tileSize;
      if(localY < 0) {
         startY -= tileSize;
      }

      int firstCol = localX / tileSize;
      if(localX < 0) {
         --firstCol;
      }

      int firstRow = localY / tileSize;
      if(localY < 0) {
         --firstRow;
      }

      // Counts the columns from firstCol up to the cell holding the right edge. For localX 8,
      // width 40 and tile 16, this gives 48/16 - 0 + 1 = 4.
      int colCount = (localX + width) / tileSize - firstCol;
      if(localX + width >= 0) {
         ++colCount;
      }

      int rowCount = (localY + height) / tileSize - firstRow;
      if(localY + height >= 0) {
         ++rowCount;
      }

      int drawX = startX;
      int drawY = startY;

      for(int row = 0; row < rowCount; ++row) {
         for(int col = 0; col < colCount; ++col) {
            int gridX = firstCol + col;
            int gridY = firstRow + row;
            // Cells outside the grid are skipped, or filled with the current color in mode 1.
            if(gridX >= 0 && gridY >= 0 && gridX < tileGrid[0].length && gridY < tileGrid.length) {
               int tile;
               if((tile = tileGrid[gridY][gridX]) < 0) {
                  tile += 256;
               }

               // In mode 2, value 0 draws nothing and the other values select the frame one lower.
               if(mode != 2 || --tile >= 0) {
                  Animation.drawFrame(bufferGraphics, drawX, drawY, tileSetId, tile, tileFrame);
               }
            } else if(mode == 1) {
               bufferGraphics.fillRect(drawX, drawY, tileSize, tileSize);
            }

            drawX += tileSize;
         }

         drawX = startX;
         drawY += tileSize;
      }
   }

   /**
    * Draws the visible part of the grid straight onto graphics without the buffer. The cell range
    * is clamped to the grid, and value 0 is treated as empty, as in mode 2.
    */
   public static void paintTiles(Graphics graphics) {
      int localX = cameraX - mapLeft;
      int localY = cameraY - mapTop;
      int firstCol;
      if((firstCol = localX / tileSize) < 0) {
         firstCol = 0;
      }

      int firstRow;
      if((firstRow = localY / tileSize) < 0) {
         firstRow = 0;
      }

      int lastCol;
      if((lastCol = (localX + GameScreen.displayWidth) / tileSize) >= tileGrid[0].length) {
         lastCol = tileGrid[0].length - 1;
      }

      int lastRow;
      if((lastRow = (localY + GameScreen.displayHeight) / tileSize) >= tileGrid.length) {
         lastRow = tileGrid.length - 1;
      }

      int startX = firstCol * tileSize - localX;
      int drawY = firstRow * tileSize - localY;
      int drawX = startX;

      for(int row = firstRow; row <= lastRow; ++row) {
         for(int col = firstCol; col <= lastCol; ++col) {
            int tile;
            if((tile = tileGrid[row][col]) < 0) {
               tile += 256;
            }

            if(--tile >= 0) {
               Animation.drawFrame(graphics, drawX, drawY, tileSetId, tile, tileFrame);
            }

            drawX += tileSize;
         }

         drawX = startX;
         drawY += tileSize;
      }

   }

   /**
    * Picks a target by cameraStyle, eases or jumps toward it, applies shake, clamps to the map and
    * then derives the layer offsets. Style 0 holds the vertical target in a dead zone; style 1
    * follows both axes; style 2 keeps the camera where it is; style 3 puts the focus at the
    * top-left corner.
    */
   public static void updateCamera() {
      if(Actors.focus != null) {
         int focusX = Actors.focus.posX;
         int focusY = Actors.focus.posY;
         int targetX = 0;
         int targetY = 0;
         switch(cameraStyle) {
         case 0:
            // Places the focus at one third of the width when params[2] is 2, and at two thirds
            // otherwise.
            if(Actors.focus.params[2] == 2) {
               targetX = focusX - GameScreen.displayWidth / 3;
            } else {
               targetX = focusX - (GameScreen.displayWidth << 1) / 3;
            }

            // Dead zone: with a height of 208, cameraLag stays until the focus is above lag+41 or
            // below lag+166.
            if(focusY < cameraLag + GameScreen.displayHeight / 5) {
               cameraLag = focusY - GameScreen.displayHeight / 5;
            } else if(focusY > cameraLag + (GameScreen.displayHeight << 2) / 5) {
               cameraLag = focusY - (GameScreen.displayHeight << 2) / 5;
            }

            targetY = cameraLag;
            break;
         case 1:
            if(Actors.focus.params[2] == 2) {
               targetX = focusX - GameScreen.displayWidth / 3;
            } else {
               targetX = focusX - (GameScreen.displayWidth << 1) / 3;
            }

            targetY = focusY - GameScreen.displayHeight / 3;
            break;
         case 2:
            targetX = cameraX;
            targetY = cameraY;
            break;
         case 3:
            targetX = focusX;
            targetY = focusY;
            break;
         default:
            break;
         }

         int step;
         if(smoothCamera) {
            if(cameraX != targetX) {
               // Each frame covers 1/16 of the horizontal gap and 1/6 of the vertical gap, and at
               // least one pixel: a gap of 10 gives 10>>4 = 0, so the step becomes 1.
               if((step = targetX - cameraX >> 4) == 0) {
                  step = (targetX - cameraX) / Math.abs(targetX - cameraX);
               }

               cameraX += step;
            }

            if(cameraY != targetY) {
               if((step = (targetY - cameraY) / 6) == 0) {
                  step = (targetY - cameraY) / Math.abs(targetY - cameraY);
               }

               cameraY += step;
            }

            // A focus below four fifths of the screen pulls the camera down at once, and cameraLag
            // is set to match so style 0 keeps that position.
            if(focusY > cameraY + (GameScreen.displayHeight << 2) / 5) {
               cameraY = focusY - (GameScreen.displayHeight << 2) / 5;
               cameraLag = cameraY;
            }
         } else {
            cameraX = targetX;
            cameraY = targetY;
         }
      }

      if(shakeTimer > 0) {
         --shakeTimer;
         // Shake is added before the clamps below, so the clamps still bound it.
         cameraX += MathUtil.random(-13, 13);
         cameraY += MathUtil.random(-13, 13);
      }

      // X is clamped only if the map is at least a screen wide; the top is clamped only in mode 1,
      // and the bottom always.
      if(maxScrollX >= mapLeft) {
         if(cameraX < mapLeft) {
            cameraX = mapLeft;
         } else if(cameraX > maxScrollX) {
            cameraX = maxScrollX;
         }
      }

      if(mode == 1 && maxScrollY >= mapTop && cameraY < mapTop) {
         cameraY = mapTop;
      }

      if(cameraY > maxScrollY) {
         cameraY = maxScrollY;
      }

      int layer;
      for(layer = 0; layer < layerOffsetX.length; ++layer) {
         // Vertical offsets are measured from the screen bottom: with cameraY 200, height 208 and
         // factor 50, the offset is 408*50/100-208 = -4.
         layerOffsetX[layer] = cameraX * layerFactors[layer] / 100;
         layerOffsetY[layer] = (cameraY + GameScreen.displayHeight) * layerFactors[layer] / 100 - GameScreen.displayHeight;
      }

      // Only a change in layer 5, band 3's layer, marks the cached overlay strip dirty.
      if(lastTargetX != layerOffsetX[layerOffsetX.length - 1] || lastTargetY != layerOffsetY[layerOffsetX.length - 1]) {
         dirty = true;
         lastTargetX = layerOffsetX[layerOffsetX.length - 1];
         lastTargetY = layerOffsetY[layerOffsetX.length - 1];
      }

      for(layer = 0; layer < 3; ++layer) {
         if(bandY[layer] != 9999) {
            // Converts each present band's limit to screen space using the vertical offset of its
            // layer.
            bandTop[layer] = bandLimits[layer] - layerOffsetY[layer + 2];
         }
      }

   }

   /**
    * Repaints only what the camera move exposed, then blits the buffer. A move smaller than a
    * screen gets a column strip, a row strip and their shared corner, placed according to the
    * signs of the move; a larger jump repaints the whole buffer. Moving right 4 on a 176x208
    * screen gives a 4x208 column at world x cameraX+172, while the row and the corner are empty.
    */
   public static void paintScroll(Graphics graphics) {
      int rowWorldX = 0;
      int rowWorldY = 0;
      int rowWidth = 0;
      int rowHeight = 0;
      int rowX = 0;
      int rowY = 0;
      int cornerWorldX = 0;
      int cornerWorldY = 0;
      int cornerWidth = 0;
      int cornerHeight = 0;
      int cornerX = 0;
      int cornerY = 0;
      int deltaX = cameraX - prevCameraX;
      int deltaY = cameraY - prevCameraY;
      if(deltaX != 0 || deltaY != 0) {
         int columnX;
         int columnY;
         int columnWorldX;
         int columnWorldY;
         int columnWidth;
         int columnHeight;
         if(Math.abs(deltaX) < GameScreen.displayWidth && Math.abs(deltaY) < GameScreen.displayHeight) {
            // Wraps the origin into 0..size-1 and corrects Java's negative remainder: scrollX 2
            // moved by -5 on width 176 becomes 173.
            if((scrollX += deltaX) % GameScreen.displayWidth < 0) {
               scrollX = scrollX % GameScreen.displayWidth + GameScreen.displayWidth;
            } else {
               scrollX %= GameScreen.displayWidth;
            }

            if((scrollY += deltaY) % GameScreen.displayHeight < 0) {
               scrollY = scrollY % GameScreen.displayHeight + GameScreen.displayHeight;
            } else {
               scrollY %= GameScreen.displayHeight;
            }

            // redraw only the strips that scrolled into view
            if(deltaX >= 0 && deltaY >= 0) {
               int keepWidth = GameScreen.displayWidth - deltaX;
               int keepHeight = GameScreen.displayHeight - deltaY;
               columnWorldX = cameraX + keepWidth;
               columnWorldY = cameraY;
               columnWidth = deltaX;
               columnHeight = keepHeight;
               columnX = scrollX - deltaX;
               columnY = scrollY;
               rowWorldX = cameraX;
               rowWorldY = cameraY + keepHeight;
               rowWidth = keepWidth;
               rowHeight = GameScreen.displayHeight - keepHeight;
               rowX = scrollX;
               rowY = scrollY - rowHeight;
               cornerWorldX = columnWorldX;
               cornerWorldY = cameraY + keepHeight;
               cornerWidth = GameScreen.displayWidth - keepWidth;
               cornerHeight = GameScreen.displayHeight - keepHeight;
               cornerX = scrollX - cornerWidth;
               cornerY = scrollY - cornerHeight;
            } else if(deltaX >= 0 && deltaY < 0) {
               int keepWidth = GameScreen.displayWidth - deltaX;
               int keepHeight = GameScreen.displayHeight + deltaY;
               columnWorldX = cameraX + keepWidth;
               columnWorldY = prevCameraY;
               columnWidth = deltaX;
               columnHeight = keepHeight;
               columnX = scrollX - deltaX;
               columnY = scrollY - keepHeight;
               rowWorldX = cameraX;
               rowWorldY = cameraY;
               rowWidth = keepWidth;
               rowHeight = -deltaY;
               rowX = scrollX;
               rowY = scrollY;
               cornerWorldX = columnWorldX;
               cornerWorldY = cameraY;
               cornerWidth = deltaX;
               cornerHeight = rowHeight;
               cornerX = scrollX - columnWidth;
               cornerY = scrollY;
            } else if(deltaX < 0 && deltaY >= 0) {
               int keepWidth = GameScreen.displayWidth + deltaX;
               int keepHeight = GameScreen.displayHeight - deltaY;
               columnWorldX = cameraX;
               columnWorldY = cameraY;
               columnWidth = -deltaX;
               columnHeight = keepHeight;
               columnX = scrollX;
               columnY = scrollY;
               rowWorldX = prevCameraX;
               rowWorldY = cameraY + keepHeight;
               rowWidth = keepWidth;
               rowHeight = deltaY;
               rowX = scrollX - keepWidth;
               rowY = scrollY - deltaY;
               cornerWorldX = columnWorldX;
               cornerWorldY = cameraY + keepHeight;
               cornerWidth = columnWidth;
               cornerHeight = deltaY;
               cornerX = scrollX;
               cornerY = scrollY - rowHeight;
            } else {
               int keepWidth = GameScreen.displayWidth + deltaX;
               int keepHeight = GameScreen.displayHeight + deltaY;
               columnWorldX = cameraX;
               columnWorldY = prevCameraY;
               columnWidth = -deltaX;
               columnHeight = keepHeight;
               columnX = scrollX;
               columnY = scrollY - keepHeight;
               rowWorldX = prevCameraX;
               rowWorldY = cameraY;
               rowWidth = keepWidth;
               rowHeight = -deltaY;
               rowX = scrollX - keepWidth;
               rowY = scrollY;
               cornerWorldX = columnWorldX;
               cornerWorldY = cameraY;
               cornerWidth = columnWidth;
               cornerHeight = rowHeight;
               cornerX = scrollX;
               cornerY = scrollY;
            }
         } else {
            // Jumps of a screen or more repaint the entire buffer from origin 0.
            columnY = 0;
            columnX = 0;
            scrollY = 0;
            scrollX = 0;
            columnWidth = GameScreen.displayWidth;
            columnHeight = GameScreen.displayHeight;
            columnWorldX = cameraX;
            columnWorldY = cameraY;
         }

         // Zero-size strips are skipped, which covers moves along a single axis.
         if(columnWidth != 0 && columnHeight != 0) {
            drawTiled(columnX, columnY, columnWorldX, columnWorldY, columnWidth, columnHeight);
         }

         if(rowWidth != 0 && rowHeight != 0) {
            drawTiled(rowX, rowY, rowWorldX, rowWorldY, rowWidth, rowHeight);
         }

         if(cornerWidth != 0 && cornerHeight != 0) {
            drawTiled(cornerX, cornerY, cornerWorldX, cornerWorldY, cornerWidth, cornerHeight);
         }
      }

      // Four copies, one screen apart, reassemble the wrapped buffer: with scrollX 40, buffer
      // columns 40 to 175 land at 0 and columns 0 to 39 land at 136.
      graphics.drawImage(bufferImage, -scrollX, -scrollY, Graphics.LEFT | Graphics.TOP);
      graphics.drawImage(bufferImage, GameScreen.displayWidth - scrollX, -scrollY, Graphics.LEFT | Graphics.TOP);
      graphics.drawImage(bufferImage, -scrollX, GameScreen.displayHeight - scrollY, Graphics.LEFT | Graphics.TOP);
      graphics.drawImage(bufferImage, GameScreen.displayWidth - scrollX, GameScreen.displayHeight - scrollY, Graphics.LEFT | Graphics.TOP);
      // Stored so the next call measures movement since this paint.
      prevCameraX = cameraX;
      prevCameraY = cameraY;
   }

   /**
    * Snaps the camera without easing, then restores smoothCamera. It fills the whole buffer and
    * zeroes the origin, so the next paintScroll only adds real movement.
    */
   public static void resetView() {
      boolean wasSmooth = smoothCamera;
      smoothCamera = false;
      updateCamera();
      smoothCamera = wasSmooth;
      drawTiled(0, 0, cameraX, cameraY, GameScreen.displayWidth, GameScreen.displayHeight);
      prevCameraX = cameraX;
      prevCameraY = cameraY;
      scrollX = scrollY = 0;
   }

   /**
    * Tiles one band across the screen using its layer offset, then fills its solid color on its
    * open side. Both are clipped by the edges of lower-numbered bands.
    */
   public static void paintBand(Graphics graphics, int band) {
      int fillY = 0;
      int fillHeight = 0;
      if(bandY[band] == 9999) {
         return;
      }

      int tileWidth = bandSize[band << 1];
      int drawX;
      // Moves the start x to within one tile left of the screen edge: offset 20 with width 64
      // gives -20, and offset -20 gives -(64-20) = -44.
      if(layerOffsetX[band + 2] >= 0) {
         drawX = -layerOffsetX[band + 2] % tileWidth;
      } else {
         drawX = -(tileWidth + layerOffsetX[band + 2] % tileWidth);
      }

      int top = bandY[band] - layerOffsetY[band + 2];
      int bottom = top + bandSize[(band << 1) + 1];
      int clipTop = 0;
      int clipBottom = GameScreen.displayHeight;

      // bands in front narrow the visible range
      for(int other = band - 1; other >= 0; --other) {
         int edge = bandTop[other];
         if(bandY[other] != 9999) {
            if(bandFlags[other] == 0) {
               if(edge < clipBottom) {
                  clipBottom = edge;
               }
            } else if(edge > clipTop) {
               clipTop = edge;
            }
         }
      }

      // Nothing is drawn when the lower-numbered bands leave no visible range.
      if(clipTop > clipBottom) {
         return;
      }

      boolean drawTiles = top <= clipBottom && bottom >= clipTop;
      boolean fill = true;
      // With flag 0, the fill runs from the band's bottom down to the clip bottom unless the band
      // reaches past it. With other flags, it runs from the clip top down to the band's top unless
      // the band starts above the clip top.
      if(bandFlags[band] == 0) {
         if(bottom > clipBottom) {
            fill = false;
         } else {
            fillY = bottom < clipTop?clipTop:bottom;
            fillHeight = clipBottom - fillY;
         }
      } else if(top < clipTop) {
         fill = false;
      } else {
         fillHeight = (top > clipBottom?clipBottom:top) - clipTop;
         fillY = clipTop;
      }

      if(drawTiles) {
         do {
            Animation.drawFrame(graphics, drawX, top, bandSprite, band, bandKind);
         } while((drawX += tileWidth) < GameScreen.displayWidth);
      }

      if(fill) {
         graphics.setColor(bandColors[band]);
         graphics.fillRect(0, fillY, GameScreen.displayWidth, fillHeight);
      }
   }

   /**
    * Drops the level data and resets the camera extras. Resetting lastTarget and dirty makes the
    * next updateCamera and paintOverlay redraw the cached strip.
    */
   public static void clearResources() {
      bufferImage = null;
      floorLines = null;
      tileGrid = null;
      cameraStyle = 0;
      shakeTimer = 0;
      overlay = null;
      lastTargetY = lastTargetX = -99999;
      dirty = true;
      cacheImage = null;
      tileCache = null;
   }

   /**
    * Draws band 3 in mode 0 from the strip cached in bufferImage, redrawing the strip only when
    * dirty. The top color goes above it and band 3's color below it, all clipped by bands 0 to 2.
    */
   public static void paintOverlay(Graphics graphics) {
      int top;
      int bottom = (top = bandY[3] - layerOffsetY[5]) + bandSize[7];
      int clipTop = 0;
      int clipBottom = GameScreen.displayHeight;

      for(int band = 2; band >= 0; --band) {
         int edge = bandTop[band];
         if(bandY[band] != 9999) {
            if(bandFlags[band] == 0) {
               if(edge < clipBottom) {
                  clipBottom = edge;
               }
            } else if(edge > clipTop) {
               clipTop = edge;
            }
         }
      }

      if(clipTop > clipBottom) {
         return;
      }

      // The top color fills from the clip top down to the strip top or the clip bottom, whichever
      // comes first.
      if(top > clipTop) {
         int fillHeight = top < clipBottom?top - clipTop:clipBottom - clipTop;
         graphics.setColor(topColor);
         graphics.fillRect(0, clipTop, GameScreen.displayWidth, fillHeight);
      }

      if(top <= clipBottom && bottom >= clipTop) {
         if(dirty) {
            int tileWidth = bandSize[6];
            int drawX;
            if(layerOffsetX[5] >= 0) {
               drawX = -layerOffsetX[5] % tileWidth;
            } else {
               drawX = -(tileWidth + layerOffsetX[5] % tileWidth);
            }

            do {
               // The strip is drawn at y 0 because in mode 0 the buffer is exactly one band tall.
               Animation.drawFrame(bufferGraphics, drawX, 0, bandSprite, 3, bandKind);
            } while((drawX += tileWidth) < GameScreen.displayWidth);

            dirty = false;
         }

         graphics.drawImage(bufferImage, 0, top, Graphics.LEFT | Graphics.TOP);
         if(overlay != null) {
            int tileWidth = bandSize[6];
            int drawX;
            if(layerOffsetX[5] >= 0) {
               drawX = -layerOffsetX[5] % tileWidth;
            } else {
               drawX = -(tileWidth + layerOffsetX[5] % tileWidth);
            }

            // Frame 0 of the overlay draws nothing, but advance still runs on each visible call,
            // since autoAdvance is off.
            if(overlay.frame > 0) {
               do {
                  overlay.draw(graphics, drawX, top, bandKind);
               } while((drawX += tileWidth) < GameScreen.displayWidth);
            }

            overlay.advance();
         }
      }

      if(bottom < clipBottom) {
         int fillTop = bottom < clipTop?clipTop:bottom;
         graphics.setColor(bandColors[3]);
         graphics.fillRect(0, fillTop, GameScreen.displayWidth, clipBottom - fillTop);
      }

   }

   // rethrows a checked exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The generic cast is unchecked at run time, so the throwable propagates unchanged; the
      // RuntimeException return type lets callers write throw.
      throw (T) thrown;
   }
}
