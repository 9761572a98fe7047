/*
 * Breaks a MarkupParser's token stream into lines that fit a pixel width, keeping each line's
 * glyph codes, colours and measured width, then draws those lines with a Font. Token 0 marks a
 * break point, -5 forces a new line, codes from 900 up are inline icons, and any other code
 * indexes font.glyphRanges, where [1]-[0]+1 is the glyph width. Optional bounds rows narrow the
 * lines whose top lies in their [0]..[1] y range by [2] pixels; when drawing, [3] picks the side
 * of that inset. Wrapping and drawing both look up the region line by line. A wrap call must come
 * first: until then drawing returns false and getLineCount returns 0.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextLayout {
   /**
    * Per-line copies of the tokens and their colours, filled by doWrap; null before the first wrap
    * and during one.
    */
   private int[][] glyphCodes;
   private int[][] glyphColors;
   /**
    * Measured pixel width of each line after any ellipsis substitution; drawing uses it for centre
    * and right alignment.
    */
   public int[] lineWidths;
   /**
    * Vertical step between drawn lines: font height plus spacing, or 0 for empty text.
    */
   public int lineHeight;
   public int maxLineWidth;
   private int lineSpacing;

   public final int getLineCount() {
      return this.glyphCodes == null?0:this.glyphCodes.length;
   }

   /**
    * Spacing only falls between lines: 3 lines of height 10 with spacing 2 give 30 + 4 = 34; no
    * lines give 0, because max clamps the -1.
    */
   public final int measureHeight(Font font) {
      int count = this.getLineCount();
      return count * font.height + Math.max(0, count - 1) * this.lineSpacing;
   }

   /**
    * A maxLines of -1 never equals a line count, so the text is never truncated and the ellipsis
    * argument has no effect.
    */
   public final void wrapText(MarkupParser parser, int width, int spacing, Font font) {
      this.doWrap(parser, width, -1, (char)32, spacing, font, (int[][])null, 0);
   }

   /**
    * Stops after maxLines lines; if text was cut off, the last glyph of the last line becomes the
    * ellipsis.
    */
   public final void wrapTextAligned(MarkupParser parser, int width, int maxLines, char ellipsis, int spacing, Font font) {
      this.doWrap(parser, width, maxLines, ellipsis, spacing, font, (int[][])null, 0);
   }

   /**
    * startY is the first line's top in the bounds' coordinate space; each later line moves down by
    * font height plus spacing.
    */
   public final void wrapTextWithBounds(MarkupParser parser, int width, int spacing, Font font, int[][] bounds, int startY) {
      this.doWrap(parser, width, -1, (char)32, spacing, font, bounds, startY);
   }

   private void doWrap(MarkupParser parser, int width, int maxLines, char ellipsis, int spacing, Font font, int[][] bounds, int startY) {
      this.maxLineWidth = 0;
      this.lineSpacing = spacing;
      // No tokens give zero lines with zero sizes, so drawing will run but draw nothing.
      if(parser.tokens.length <= 0) {
         this.glyphCodes = new int[0][0];
         this.glyphColors = new int[0][0];
         this.lineWidths = new int[0];
         this.lineHeight = 0;
      } else {
         this.glyphCodes = (int[][])null;
         this.lineWidths = null;
         this.glyphColors = (int[][])null;
         Vector lineStarts = new Vector();
         Vector lineEnds = new Vector();
         // lineStart is the first token of the current line, lineWidth its width so far, wordWidth
         // the width since the last break point, breakIndex and breakOffset where a wrap would end
         // the line, and canBreak whether the current line has a break point.
         int lineStart = 0;
         int lineWidth = 0;
         int wordWidth = 0;
         int breakOffset = 0;
         int breakIndex = 0;
         int canBreak = 0;
         int lineTop = startY;
         int[] tokens = parser.tokens;
         int[] region = findRegion(bounds, lineTop);
         int availableWidth = width - region[2];
         boolean truncated = false;
         int tokenCount = parser.getTokenCount();

         for(int index = 0; index < tokenCount; ++index) {
            // token 0 is a possible break point
            if(tokens[index] == 0) {
               breakIndex = index;
               breakOffset = 0;
               if(tokens[index] == 0) {
                  // The -1 ends a wrapped line just before the break token, so the break token is
                  // dropped at line ends.
                  breakOffset = -1;
               }

               wordWidth = 0;
               canBreak = 1;
            }

            // the bounds leave too little room here: emit an empty line and retry this token below
            if(availableWidth != width && availableWidth / font.iconWidth < 10) {
               region[4] = 1;
               lineStarts.addElement(new Integer(lineStart));
               lineEnds.addElement(new Integer(lineStart - 1));
               if(lineStarts.size() == maxLines) {
                  truncated = true;
                  break;
               }

               lineTop += font.height + spacing;
               region = findRegion(bounds, lineTop);
               availableWidth = width - region[2];
               --index;
            } else {
               // token -5 forces a line break
               if(tokens[index] == -5) {
                  // The -5 token belongs to neither line: the old line ends before it and the new
                  // one starts after it.
                  lineStarts.addElement(new Integer(lineStart));
                  lineEnds.addElement(new Integer(index - 1));
                  if(lineStarts.size() == maxLines) {
                     truncated = true;
                     break;
                  }

                  lineTop += font.height + spacing;
                  region = findRegion(bounds, lineTop);
                  availableWidth = width - region[2];
                  lineStart = index + 1;
                  lineWidth = 0;
                  wordWidth = 0;
                  breakIndex = index;
                  breakOffset = 0;
                  canBreak = 0;
                  continue;
               }

               // tokens from 900 up are inline icons
               if(tokens[index] >= 900) {
                  lineWidth += font.iconWidth;
                  wordWidth += font.iconWidth;
               } else {
                  lineWidth += font.glyphRanges[tokens[index]][1] - font.glyphRanges[tokens[index]][0] + 1;
                  wordWidth += font.glyphRanges[tokens[index]][1] - font.glyphRanges[tokens[index]][0] + 1;
               }

               // Wrap at the last break point. wordWidth included the break token's own width, so
               // it is taken off: with a break glyph of 3 and two glyphs of 5, the new line starts
               // at 13 - 3 = 10.
               if(lineWidth > availableWidth && canBreak != 0) {
                  lineStarts.addElement(new Integer(lineStart));
                  lineEnds.addElement(new Integer(breakIndex + breakOffset));
                  if(lineStarts.size() == maxLines) {
                     truncated = true;
                     break;
                  }

                  lineTop += font.height + spacing;
                  region = findRegion(bounds, lineTop);
                  availableWidth = width - region[2];
                  lineStart = breakIndex + 1;
                  lineWidth = wordWidth - (font.glyphRanges[0][1] - font.glyphRanges[0][0] + 1);
               } else {
                  // The token still fits, so the loop continues past the reset of canBreak below
                  // and a break point seen earlier stays usable.
                  if(lineWidth <= availableWidth) {
                     continue;
                  }

                  // With no break point on this line, the word is split: the current token moves
                  // to the new line and starts its width.
                  lineStarts.addElement(new Integer(lineStart));
                  lineEnds.addElement(new Integer(index - 1));
                  if(lineStarts.size() == maxLines) {
                     truncated = true;
                     break;
                  }

                  lineTop += font.height + spacing;
                  region = findRegion(bounds, lineTop);
                  availableWidth = width - region[2];
                  lineStart = index;
                  wordWidth = tokens[index] >= 900 ? font.iconWidth : font.glyphRanges[tokens[index]][1] - font.glyphRanges[tokens[index]][0] + 1;
                  lineWidth = wordWidth;
               }

               // Reached only after a line was emitted, so a break point from the previous line is
               // not used for the next one.
               canBreak = 0;
            }
         }

         // A size at the limit can only come from an early break, so the tokens left over are
         // dropped; otherwise the rest of the text becomes the final line.
         if(maxLines > 0 && lineStarts.size() >= maxLines) {
            if(maxLines > 0) {
               truncated = true;
            }
         } else {
            lineStarts.addElement(new Integer(lineStart));
            lineEnds.addElement(new Integer(tokens.length - 1));
         }

         this.glyphCodes = new int[lineStarts.size()][];
         this.glyphColors = new int[lineStarts.size()][];
         this.lineWidths = new int[lineStarts.size()];
         this.maxLineWidth = 0;
         int lineCount = lineStarts.size();

         for(int line = 0; line < lineCount; ++line) {
            int start = ((Integer)lineStarts.elementAt(line)).intValue();
            int end = ((Integer)lineEnds.elementAt(line)).intValue();
            // A blank line from the narrow-region case has end = start - 1, which gives
            // zero-length arrays and a width of 0.
            this.glyphCodes[line] = new int[end - start + 1];
            this.glyphColors[line] = new int[end - start + 1];
            int measured = 0;

            for(int pos = start; pos <= end; ++pos) {
               int code = tokens[pos];
               this.glyphCodes[line][pos - start] = code;
               this.glyphColors[line][pos - start] = parser.tokenColors[pos];
               // a truncated text ends with the ellipsis character
               if(truncated && line == lineCount - 1 && pos == end && ellipsis != 0) {
                  // The ellipsis replaces the last token's code and width but keeps that token's
                  // colour; an ellipsis of 0 turns this off.
                  code = Font.mapChar(ellipsis, font);
                  this.glyphCodes[line][pos - start] = code;
                  measured += font.glyphRanges[code][1] - font.glyphRanges[code][0] + 1;
               } else if(code >= 900) {
                  measured += font.iconWidth;
               } else {
                  measured += font.glyphRanges[code][1] - font.glyphRanges[code][0] + 1;
               }
            }

            this.lineWidths[line] = measured;
            this.maxLineWidth = Math.max(this.maxLineWidth, measured);
         }

         lineStarts.removeAllElements();
         lineEnds.removeAllElements();
         this.lineHeight = font.height + spacing;
      }

   }

   /**
    * Returns the first row whose inclusive [0]..[1] range contains y. The row returned is the
    * caller's own array, so the write to [4] during wrapping changes bounds; the zero row used
    * when nothing matches is new on each call, and writes to it are lost.
    */
   private static int[] findRegion(int[][] bounds, int y) {
      if(bounds == null) {
         return new int[]{0, 0, 0, 0};
      } else {
         for(int i = 0; i < bounds.length; ++i) {
            if(y >= bounds[i][0] && y <= bounds[i][1]) {
               return bounds[i];
            }
         }

         return new int[]{0, 0, 0, 0};
      }
   }

   public final boolean drawText(Graphics graphics, int x, int y, int width, int height, int offsetY, int align, Font font) {
      return this.drawTextWithBounds(graphics, x, y, width, height, offsetY, align, font, (int[][])null, 0);
   }

   /**
    * Returns whether any icon glyph was drawn; an exception ends drawing and returns the flag as
    * it stood at that point.
    */
   public final boolean drawTextWithBounds(Graphics graphics, int x, int y, int width, int height, int offsetY, int align, Font font, int[][] bounds, int startY) {
      if(this.glyphCodes == null) {
         return false;
      } else {
         boolean drewIcon = false;

         try {
            // offsetY scrolls the text: lines whose bottom lies above y are skipped, and drawing
            // stops at the first line that starts at or below y + height.
            int lineY = y + offsetY;
            int lineCount = this.lineWidths.length;
            int fontHeight = font.height;
            int boundsY = startY;
            int[] region = findRegion(bounds, boundsY);

            for(int line = 0; line < lineCount; ++line) {
               if(lineY >= y + height) {
                  return drewIcon;
               }

               if(lineY + fontHeight >= y) {
                  int penX = x;
                  // Example for centring: width 100, a left inset of 20 and a line of 30 give x +
                  // 20 + 40 - 15 = x + 45. An align other than 0, 1 or 2 leaves the pen at x.
                  if(align == 0) {
                     penX = x + (region[3] == 0 ? region[2] : 0) + (width - region[2]) / 2 - this.lineWidths[line] / 2;
                  } else if(align == 1) {
                     penX = x + (region[3] == 0 ? region[2] : 0);
                  } else if(align == 2) {
                     penX = x + width - this.lineWidths[line] - (region[3] == 1 ? region[2] : 0);
                  }

                  int glyphCount = this.glyphCodes[line].length;
                  for(int glyph = 0; glyph < glyphCount; ++glyph) {
                     int code = this.glyphCodes[line][glyph];
                     int glyphWidth;
                     if(code >= 900) {
                        glyphWidth = font.iconWidth;
                     } else {
                        glyphWidth = font.glyphRanges[code][1] - font.glyphRanges[code][0] + 1;
                     }

                     // A colour of -1 or more paints a background behind the glyph, one pixel
                     // wider on the left for the first glyph. A glyph with no background that is
                     // followed by one with a background gets a one-pixel strip of the next colour
                     // at its right edge.
                     if(this.glyphColors[line][glyph] > -1) {
                        byte firstPad = (byte)(glyph == 0?1:0);
                        graphics.setColor(this.glyphColors[line][glyph]);
                        graphics.fillRect(penX - firstPad, lineY, glyphWidth + 1 + firstPad, fontHeight);
                     } else if(glyph <= glyphCount - 2 && this.glyphColors[line][glyph + 1] > -1) {
                        graphics.setColor(this.glyphColors[line][glyph + 1]);
                        graphics.fillRect(penX + glyphWidth - 1, lineY, 1, fontHeight);
                     }

                     if(code >= 900) {
                        drewIcon = true;
                        font.icons[code - 900].drawAt(graphics, penX, lineY);
                     } else {
                        // Copies the glyph from the font image, taking x from glyphRanges[0] and y
                        // from glyphRanges[2], both offset by the font's region origin.
                        graphics.drawRegion(font.image, font.regionX + font.glyphRanges[code][0], font.regionY + font.glyphRanges[code][2], glyphWidth, fontHeight, 0, penX, lineY, 0);
                     }

                     penX += glyphWidth;
                  }
               }

               lineY += this.lineHeight;
               // boundsY moves apart from lineY, so region lookups stay in startY coordinates
               // whatever the offsetY scroll.
               boundsY += this.lineHeight;
               region = findRegion(bounds, boundsY);
            }

            return drewIcon;
         } catch (Exception e) {
            return drewIcon;
         }
      }
   }
}
