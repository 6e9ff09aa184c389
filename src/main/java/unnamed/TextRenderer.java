/*
 * Draws text with a bitmap font image and keeps a small queue of timed on-screen messages. The
 * constructor loads the font image, three glyph tables from the font resource and the string table
 * from /ingametext.txt, then registers itself in the static instance used by other classes.
 * showPopup picks alignment or wrapping for one string. Given a nonzero duration, it also stores
 * the string in a free Popup slot, which updatePopups redraws on each call until its time is used
 * up. drawString, drawWrappedText and measureText share lineHeight, letterSpacing, spaceWidth and
 * scrollOffset, and each drawing call resets lineHeight for font sizes 1 to 3.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer {
    /**
     * Each row holds source x, source y, glyph width and character code. glyphIndex reads the
     * character column only from the small table, so all three tables must list characters in the
     * same order.
     */
    public int[][] glyphTableSmall  = new int[53][4];
    public int[][] glyphTableMedium = new int[53][4];
    public int[][] glyphTableLarge  = new int[53][4];
    /**
     * Set by the constructor to the most recently constructed renderer.
     */
    public static TextRenderer instance;
    public Image fontImage = null;
    /**
     * Current glyph height in pixels: 7, 10 or 14 for font sizes 1, 2 and 3. Drawing calls
     * overwrite it, so its value depends on the last call made.
     */
    public int lineHeight = 10;
    public int letterSpacing = 1;
    public int spaceWidth = 5;
    /**
     * Vertical shift added to every line in drawWrappedText; shifted lines that leave the box are
     * measured but not drawn.
     */
    public int scrollOffset = 0;
    private InputStream resourceStream;
    private String textBuffer;
    /**
     * Five message slots. The slot index also sets the vertical offset, 20 pixels per slot.
     */
    public Popup[] popups = new Popup[]{
        new Popup(), new Popup(), new Popup(), new Popup(), new Popup()
    };
    /**
     * Indexed by the ids read from /ingametext.txt, so those ids must be below 100.
     */
    public String[] texts;

    /**
     * Loads in a fixed order: font image, then glyph tables, then texts. If the image cannot be
     * created, fontImage stays null.
     */
    public TextRenderer(String imageName, String fontName) {
        this.textBuffer = "";
        this.texts = new String[100];
        instance = this;

        try {
            if (this.fontImage == null) {
                this.fontImage = Image.createImage("/" + imageName);
            }
        } catch (IOException e) {
        }

        this.loadFont(fontName);
        this.loadTexts();
    }

    /**
     * Each active slot is redrawn with duration 0, so redrawing takes no new slot. elapsed grows
     * by GameLoop.instance.deltaTime on each call.
     */
    public final void updatePopups() {
        for(int slot = 0; slot < 5; ++slot) {
            if (this.popups[slot].active) {
                if (this.popups[slot].elapsed < this.popups[slot].duration) {
                    this.showPopup(this.popups[slot].image, this.popups[slot].text, this.popups[slot].y, this.popups[slot].fontSize, this.popups[slot].align, this.popups[slot].x1, this.popups[slot].x2, this.popups[slot].framed, 0, this.popups[slot].percent);
                    this.popups[slot].elapsed += (float) GameLoop.instance.deltaTime;
                } else {
                    this.popups[slot].active = false;

                    // When a slot expires, every later slot moves up 20 pixels. Example: slots 0
                    // and 1 shown at y 40 and 60; slot 0 expires and slot 1 moves to 40.
                    for(int next = slot + 1; next < 5; ++next) {
                        this.popups[next].y -= 20;
                    }
                }
            }
        }

    }

    /**
     * Always draws the text on this call. A nonzero duration also stores it in the first inactive
     * slot, and if all five are active nothing is stored.
     */
    public final void showPopup(Image image, String text, int y, int fontSize, int align, int x1, int x2, boolean framed, int duration, boolean percent) {
        int drawY = y;
        if (fontSize == 1) {
            this.lineHeight = 7;
        }

        if (fontSize == 2) {
            this.lineHeight = 10;
        }

        if (fontSize == 3) {
            this.lineHeight = 14;
        }

        if (duration != 0) {
            for(int slot = 0; slot < 5; ++slot) {
                if (!this.popups[slot].active) {
                    this.popups[slot].active = true;
                    this.popups[slot].text = text;
                    this.popups[slot].x1 = x1;
                    // Stored y is offset by 20 per slot so that stacked messages do not overlap.
                    this.popups[slot].y = y + 20 * slot;
                    this.popups[slot].fontSize = fontSize;
                    this.popups[slot].framed = framed;
                    this.popups[slot].duration = duration;
                    this.popups[slot].elapsed = 0.0F;
                    this.popups[slot].image = image;
                    this.popups[slot].align = align;
                    this.popups[slot].x2 = x2;
                    this.popups[slot].percent = percent;
                    break;
                }
            }
        }

        // With percent, y is a share of the screen height: y 50 on a 320-pixel screen gives drawY
        // 160. Only the single-line drawString calls use drawY. The wrapped branches pass the raw
        // y together with percent, so drawWrappedText does the conversion itself.
        if (percent) {
            drawY = GameScreen.screenHeight * y / 100;
        }

        // Text wider than the screen is forced to left alignment so that the wrapping branch below
        // handles it.
        if (GameScreen.screenWidth / 2 - this.measureText(text, fontSize) / 2 < 0) {
            align = 0;
        }

        if (align == 0) {
            // Text up to two screen widths gets a box starting one line lower and three line
            // heights tall. Longer text gets a box four line heights tall starting at y. Example
            // with lineHeight 10 and y 40: 50 to 80 for the shorter text, 40 to 80 for the longer.
            if (this.measureText(text, fontSize) > GameScreen.screenWidth) {
                if (this.measureText(text, fontSize) > GameScreen.screenWidth * 2) {
                    this.drawWrappedText(image, text, x1 + 4, y, GameScreen.screenWidth - 5, y + this.lineHeight * 3 + this.lineHeight, fontSize, percent);
                } else {
                    y += this.lineHeight;
                    this.drawWrappedText(image, text, x1 + 4, y, GameScreen.screenWidth - 5, y + this.lineHeight * 2 + this.lineHeight, fontSize, percent);
                }
            } else if (ScreenController.instance.screen != 4 && ScreenController.instance.screen != 6) {
                this.drawString(image, text, x1, drawY, fontSize, framed);
            } else {
                this.drawString(image, text, x1 + 12, drawY, fontSize, framed);
            }
        }

        if (align == 1) {
            // Centres between x1 and x2. Example: x1 60, x2 240 and text 40 wide give x 150 - 20 =
            // 130.
            this.drawString(image, text, (x1 + x2) / 2 - this.measureText(text, fontSize) / 2, drawY, fontSize, framed);
        }

        int drawX;
        // Right alignment ends the text at x2, or 12 pixels further left on screens 4 and 6.
        if (align == 2) {
            if (ScreenController.instance.screen != 4 && ScreenController.instance.screen != 6) {
                drawX = x2 - this.measureText(text, fontSize);
                this.drawString(image, text, drawX, drawY, fontSize, framed);
            } else {
                drawX = x2 - this.measureText(text, fontSize) - 12;
                this.drawString(image, text, drawX, drawY, fontSize, framed);
            }
        }

    }

    /**
     * Returns the total advance in pixels, which drawWrappedText adds to its line position. Glyphs
     * are looked up by the lower-case form of each character. A character with no glyph draws
     * nothing and advances by spaceWidth.
     */
    public final int drawString(Image frame, String text, int x, int y, int fontSize, boolean framed) {
        if (fontSize == 1) {
            this.lineHeight = 7;
        }

        if (fontSize == 2) {
            this.lineHeight = 10;
        }

        if (fontSize == 3) {
            this.lineHeight = 14;
        }

        String lower = text.toLowerCase();
        int length = lower.length();
        int advance = 0;

        // The frame image is stretched to the text width by copying its left and right ends. Top
        // and bottom edges are 5 pixels, and the middle strip is lineHeight tall. Example: width
        // 40 copies two 23-pixel pieces, placed at x - 3 and x + 20.
        if (framed) {
            int width = this.measureText(lower, fontSize);
            GameScreen.graphics.drawRegion(frame, 0, 0, width / 2 + 3, 5, 0, x - 3, y - 5, Graphics.TOP | Graphics.LEFT);
            GameScreen.graphics.drawRegion(frame, frame.getWidth() - width / 2 - 3, 0, width / 2 + 3, 5, 0, width / 2 + x, y - 5, Graphics.TOP | Graphics.LEFT);
            GameScreen.graphics.drawRegion(frame, 0, 5, width / 2 + 3, this.lineHeight, 0, x - 3, y, Graphics.TOP | Graphics.LEFT);
            GameScreen.graphics.drawRegion(frame, frame.getWidth() - width / 2 - 3, 5, width / 2 + 3, this.lineHeight, 0, width / 2 + x, y, Graphics.TOP | Graphics.LEFT);
            GameScreen.graphics.drawRegion(frame, 0, frame.getHeight() - 5, width / 2 + 3, 5, 0, x - 3, y + this.lineHeight, Graphics.TOP | Graphics.LEFT);
            GameScreen.graphics.drawRegion(frame, frame.getWidth() - width / 2 - 3, frame.getHeight() - 5, width / 2 + 3, 5, 0, width / 2 + x, y + this.lineHeight, Graphics.TOP | Graphics.LEFT);
        }

        for(int pos = 0; pos < length; ++pos) {
            int glyph = this.glyphIndex(lower.charAt(pos));
            if (glyph >= 0) {
                if (fontSize == 1) {
                    // In the small font, glyphs 38 and 16 are copied one pixel taller, and
                    // lineHeight is set back to 7 right after.
                    if (glyph == 38 || glyph == 16) {
                        this.lineHeight = 8;
                    }

                    GameScreen.graphics.drawRegion(this.fontImage, this.glyphTableSmall[glyph][0], this.glyphTableSmall[glyph][1], this.glyphTableSmall[glyph][2], this.lineHeight, 0, x + advance, y, Graphics.TOP | Graphics.LEFT);
                    this.lineHeight = 7;
                }

                if (fontSize == 2) {
                    GameScreen.graphics.drawRegion(this.fontImage, this.glyphTableMedium[glyph][0], this.glyphTableMedium[glyph][1], this.glyphTableMedium[glyph][2], this.lineHeight, 0, x + advance, y, Graphics.TOP | Graphics.LEFT);
                }

                if (fontSize == 3) {
                    GameScreen.graphics.drawRegion(this.fontImage, this.glyphTableLarge[glyph][0], this.glyphTableLarge[glyph][1], this.glyphTableLarge[glyph][2], this.lineHeight, 0, x + advance, y, Graphics.TOP | Graphics.LEFT);
                }
            }

            if (glyph >= 0) {
                if (fontSize == 1) {
                    advance += this.glyphTableSmall[glyph][2] + this.letterSpacing;
                }

                if (fontSize == 2) {
                    advance += this.glyphTableMedium[glyph][2] + this.letterSpacing;
                }

                if (fontSize == 3) {
                    // The large font steps by glyph width plus twice letterSpacing.
                    advance += this.glyphTableLarge[glyph][2] + this.letterSpacing * 2;
                }
            } else {
                advance += this.spaceWidth;
            }
        }

        return advance;
    }

    /**
     * Linear search over the 53 character codes in the small table; returns -1 when the character
     * has no glyph.
     */
    private int glyphIndex(char character) {
        int index = 0;

        while(index < 53) {
            if (this.glyphTableSmall[index][3] == character) {
                return index;
            }

            ++index;
        }

        return -1;
    }

    /**
     * Adds glyph width plus letterSpacing per glyph and spaceWidth per other character. Example:
     * small glyphs 4 and 5 wide give 4 + 1 + 5 + 1 = 11.
     */
    private int measureText(String text, int fontSize) {
        int width = 0;
        String lower = text.toLowerCase();
        int length = lower.length();

        for(int pos = 0; pos < length; ++pos) {
            int glyph = this.glyphIndex(lower.charAt(pos));
            if (glyph >= 0) {
                if (fontSize == 1) {
                    width += this.glyphTableSmall[glyph][2] + this.letterSpacing;
                }

                if (fontSize == 2) {
                    width += this.glyphTableMedium[glyph][2] + this.letterSpacing;
                }

                if (fontSize == 3) {
                    width += this.glyphTableLarge[glyph][2] + this.letterSpacing;
                }
            } else {
                width += this.spaceWidth;
            }
        }

        return width;
    }

    /**
     * Draws a frame over the box, then lays out words left to right and starts a new line when a
     * word would pass the right edge. With percent, every bound is a share of the screen size:
     * left 10 on a 240-pixel width becomes 24.
     */
    public final void drawWrappedText(Image frame, String text, int left, int top, int right, int bottom, int fontSize, boolean percent) {
        if (fontSize == 1) {
            this.lineHeight = 7;
        }

        if (fontSize == 2) {
            this.lineHeight = 10;
        }

        if (fontSize == 3) {
            this.lineHeight = 14;
        }

        int areaLeft;
        int areaTop;
        int areaRight;
        int areaBottom;
        if (percent) {
            areaLeft = GameScreen.screenWidth * left / 100;
            areaTop = GameScreen.screenHeight * top / 100;
            areaRight = GameScreen.screenWidth * right / 100;
            areaBottom = GameScreen.screenHeight * bottom / 100;
        } else {
            areaLeft = left;
            areaTop = top;
            areaRight = right;
            areaBottom = bottom;
        }

        String lower = text.toLowerCase();
        String word = "";
        int length = lower.length();
        int lineY = areaTop;
        int lineX = 0;
        boolean lineBreak = false;
        // Top edge, copied as left and right halves of the frame image, as in drawString.
        GameScreen.graphics.drawRegion(frame, 0, 0, (areaRight - areaLeft) / 2 + 3, 5, 0, areaLeft - 3, areaTop - 5, Graphics.TOP | Graphics.LEFT);
        GameScreen.graphics.drawRegion(frame, frame.getWidth() - (areaRight - areaLeft) / 2 - 3, 0, (areaRight - areaLeft) / 2 + 3, 5, 0, (areaRight - areaLeft) / 2 + areaLeft, areaTop - 5, Graphics.TOP | Graphics.LEFT);

        int row;
        // Middle strips step by lineHeight + letterSpacing, and row ends where the bottom edge
        // goes. Example: top 40, bottom 80, lineHeight 10, spacing 1 gives strips at 40, 51 and
        // 62, with the bottom edge at 73.
        for(row = areaTop; row < areaBottom - this.lineHeight - this.letterSpacing; row += this.lineHeight + this.letterSpacing) {
            GameScreen.graphics.drawRegion(frame, 0, 5, (areaRight - areaLeft) / 2 + 3, this.lineHeight + this.letterSpacing, 0, areaLeft - 3, row, Graphics.TOP | Graphics.LEFT);
            GameScreen.graphics.drawRegion(frame, frame.getWidth() - (areaRight - areaLeft) / 2 - 3, 5, (areaRight - areaLeft) / 2 + 3, this.lineHeight + this.letterSpacing, 0, (areaRight - areaLeft) / 2 + areaLeft, row, Graphics.TOP | Graphics.LEFT);
        }

        GameScreen.graphics.drawRegion(frame, 0, frame.getHeight() - 5, (areaRight - areaLeft) / 2 + 3, 5, 0, areaLeft - 3, row, Graphics.TOP | Graphics.LEFT);
        GameScreen.graphics.drawRegion(frame, frame.getWidth() - (areaRight - areaLeft) / 2 - 3, frame.getHeight() - 5, (areaRight - areaLeft) / 2 + 3, 5, 0, (areaRight - areaLeft) / 2 + areaLeft, row, Graphics.TOP | Graphics.LEFT);

        for(int pos = 0; pos < length; ++pos) {
            int glyph = this.glyphIndex(lower.charAt(pos));
            // glyph 36 followed by glyph 13 forces a line break
            if (glyph == 36 && pos + 1 < length && this.glyphIndex(lower.charAt(pos + 1)) == 13) {
                lineBreak = true;
                ++pos;
            }

            // A character with a glyph extends the current word. A character without one, the last
            // character, or a forced break ends the word.
            if (glyph >= 0 && pos != length - 1 && !lineBreak) {
                word = word + lower.charAt(pos);
            } else {
                // The last character is appended so the final word is still drawn.
                if (pos == length - 1) {
                    word = word + lower.charAt(pos);
                }

                // Only the word itself is measured; the space after the previous word is already
                // counted in lineX.
                if (areaLeft + lineX + this.measureText(word, fontSize) > areaRight) {
                    lineY += this.lineHeight + this.letterSpacing;
                    lineX = 0;
                }

                // only words whose line lies inside the frame are drawn
                if (lineY + this.lineHeight + this.letterSpacing + this.scrollOffset < areaBottom && lineY + this.lineHeight + this.letterSpacing + this.scrollOffset > areaTop) {
                    // Hidden words are still measured so that wrapping stays the same at any
                    // scrollOffset.
                    lineX += this.drawString(frame, word, areaLeft + lineX, lineY + this.scrollOffset, fontSize, false) + this.spaceWidth;
                } else {
                    lineX += this.measureText(word, fontSize) + this.spaceWidth;
                }

                word = "";
            }

            // A forced break takes effect after the word before it has been placed.
            if (lineBreak) {
                lineY += this.lineHeight + this.letterSpacing;
                lineX = 0;
                lineBreak = false;
            }
        }
    }

    /**
     * Reads three blocks of 53 entries: small, medium, then large. Each entry is a line whose
     * first byte is the character, followed by a line starting with comma-terminated x, y and
     * width, and the rest of that line is skipped. The finally block closes the stream on both the
     * normal and the error path.
     */
    private void loadFont(String fontName) {
        this.resourceStream = null;
        this.resourceStream = this.getClass().getResourceAsStream("/" + fontName);
        if (this.resourceStream != null) {
            try {
                int index;
                for(index = 0; index < 53; ++index) {
                    this.glyphTableSmall[index][3] = this.resourceStream.read();
                    skipUntil(this.resourceStream, 10);
                    this.glyphTableSmall[index][0] = Integer.parseInt(this.readToken(this.resourceStream, ','));
                    this.glyphTableSmall[index][1] = Integer.parseInt(this.readToken(this.resourceStream, ','));
                    this.glyphTableSmall[index][2] = Integer.parseInt(this.readToken(this.resourceStream, ','));
                    skipUntil(this.resourceStream, 10);
                }

                for(index = 0; index < 53; ++index) {
                    this.glyphTableMedium[index][3] = this.resourceStream.read();
                    skipUntil(this.resourceStream, 10);
                    this.glyphTableMedium[index][0] = Integer.parseInt(this.readToken(this.resourceStream, ','));
                    this.glyphTableMedium[index][1] = Integer.parseInt(this.readToken(this.resourceStream, ','));
                    this.glyphTableMedium[index][2] = Integer.parseInt(this.readToken(this.resourceStream, ','));
                    skipUntil(this.resourceStream, 10);
                }

                for(index = 0; index < 53; ++index) {
                    this.glyphTableLarge[index][3] = this.resourceStream.read();
                    skipUntil(this.resourceStream, 10);
                    this.glyphTableLarge[index][0] = Integer.parseInt(this.readToken(this.resourceStream, ','));
                    this.glyphTableLarge[index][1] = Integer.parseInt(this.readToken(this.resourceStream, ','));
                    this.glyphTableLarge[index][2] = Integer.parseInt(this.readToken(this.resourceStream, ','));
                    skipUntil(this.resourceStream, 10);
                }
            } catch (IOException e) {
                System.out.println("While loading file /font.txt, was error!");
                e.printStackTrace();
                return;
            } finally {
                try { this.resourceStream.close(); } catch (IOException e) { }
            }
        } else {
            System.out.println("Can't load file /font.txt");
        }

    }

    /**
     * Reads exactly 88 lines of the form id,text; each text is trimmed and its last character
     * dropped. Any exception, including a missing resource, stops the reading and keeps the texts
     * already read.
     */
    private void loadTexts() {
        this.resourceStream = this.getClass().getResourceAsStream("/ingametext.txt");

        try {
            for(int line = 0; line < 88; ++line) {
                int id = Integer.parseInt(this.readToken(this.resourceStream, ','));
                this.texts[id] = this.readToken(this.resourceStream, '\n').trim();
                this.texts[id] = this.texts[id].substring(0, this.texts[id].length() - 1);
            }
            this.resourceStream.close();
        } catch (Exception e) {
            System.out.println("While loading file, text.bin was error!");
            try { this.resourceStream.close(); } catch (Exception ex) { }
            this.resourceStream = null;
        }

        this.resourceStream = null;
    }

    /**
     * Consumes bytes up to and including terminator; returns false if the stream ends first.
     */
    public static boolean skipUntil(InputStream stream, int terminator) throws IOException {
        int read;
        do {
            if ((read = stream.read()) == -1) {
                return false;
            }
        } while(read != terminator);

        return true;
    }

    /**
     * Same scanning as Menu.readToken, but builds into textBuffer and is public.
     */
    public final String readToken(InputStream stream, char separator) throws IOException {
        this.textBuffer = "";

        int read;
        while((read = stream.read()) != -1 && read != separator) {
            this.textBuffer = this.textBuffer + (char)read;
        }

        return this.textBuffer;
    }
}
