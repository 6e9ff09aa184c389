/*
 * Builds one menu screen from the text resource /uistatic.txt and runs it. The constructor reads
 * the section whose id matches menuId. That fills the title, the back and confirm screen numbers,
 * the background image rows and the MenuItem rows, and then item 0 is marked selected. Cursor
 * moves clear the old item's selected flag and set the new one, keeping cursor on the marked item.
 * activateItem, goBack and confirm pass a nonzero screen number to
 * ScreenController.instance.setScreen. draw paints the backgrounds from
 * ScreenController.instance.uiImages, then the enabled items, then the title through
 * TextRenderer.instance.showPopup.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * One menu read from /uistatic.txt by its id. It holds up to five background image specs and up to
 * ten items, with exactly one item marked by selected 1.
 */
public final class Menu {
    /**
     * Open only while load runs; load closes it before returning.
     */
    private InputStream stream;
    /**
     * Reused buffer that readToken empties and refills on each call.
     */
    private String token = "";
    public int menuId;
    /**
     * Index of the selected item in items; meaningful only when itemCount is above zero.
     */
    public int cursor;
    /**
     * Number of filled rows in imageSpecs, counted up by load as each image row is parsed.
     */
    public int imageCount;
    /**
     * Each row holds, in the order load reads it: image index into uiImages, destination x,
     * destination y, source x, source y, source width, source height. draw passes columns 3 to 6
     * as the source rectangle and 1 and 2 as the destination.
     */
    public int[][] imageSpecs;
    public String title;
    /**
     * load fills slots from 0 upward with no gaps, so itemCount tells how many leading slots hold
     * an item.
     */
    public MenuItem[] items;
    public int itemCount;
    /**
     * Screen numbers read from the section header; a value of 0 makes goBack or confirm do
     * nothing.
     */
    public int backScreen;
    public int confirmScreen;

    /**
     * Loads synchronously. If the resource is missing or no section matches, itemCount stays 0, no
     * item is selected and title stays null.
     */
    public Menu(int menuId) {
        this.cursor = 0;
        this.imageSpecs = new int[][]{new int[7], new int[7], new int[7], new int[7], new int[7]};
        this.title = null;
        this.items = new MenuItem[10];
        this.itemCount = 0;
        this.backScreen = 0;
        this.confirmScreen = 0;
        this.menuId = menuId;
        // load must run first, because items holds no MenuItem objects until it has parsed the
        // item rows.
        this.load();
        // Guards the empty case, where items[0] is still null.
        if (this.itemCount > 0) {
            this.items[0].selected = 1;
        }

    }

    /**
     * Clears every selected flag, then marks position. Unlike moveUp and moveDown it does not skip
     * disabled items, and position must be below itemCount.
     */
    public final void setCursor(int position) {
        int index = 0;

        while(index < this.itemCount) {
            this.items[index].selected = 0;
            ++index;
        }

        this.items[position].selected = 1;
        this.cursor = position;
    }

    /**
     * Steps up with wraparound, skipping items whose enabled flag is false. If no item is enabled
     * this loops forever.
     */
    public final void moveUp() {
        // Example with itemCount 4, cursor 0 and item 3 disabled: the cursor wraps to 3, item 3 is
        // skipped, and the cursor ends on 2 with only item 2 selected.
        this.items[this.cursor].selected = 0;
        --this.cursor;
        if (this.cursor < 0) {
            this.cursor = this.itemCount - 1;
        }

        this.items[this.cursor].selected = 1;

        while(!this.items[this.cursor].enabled) {
            this.items[this.cursor].selected = 0;
            --this.cursor;
            if (this.cursor < 0) {
                this.cursor = this.itemCount - 1;
            }

            this.items[this.cursor].selected = 1;
        }

    }

    /**
     * Steps down with wraparound, with the same skipping and the same need for at least one
     * enabled item.
     */
    public final void moveDown() {
        // Example with itemCount 3, cursor 2 and item 0 disabled: the cursor wraps to 0, item 0 is
        // skipped, and it ends on 1.
        this.items[this.cursor].selected = 0;
        ++this.cursor;
        if (this.cursor >= this.itemCount) {
            this.cursor = 0;
        }

        this.items[this.cursor].selected = 1;

        while(!this.items[this.cursor].enabled) {
            this.items[this.cursor].selected = 0;
            ++this.cursor;
            if (this.cursor >= this.itemCount) {
                this.cursor = 0;
            }

            this.items[this.cursor].selected = 1;
        }

    }

    /**
     * Does nothing for an empty menu or when the selected item's target is 0; any other target is
     * used as a screen number.
     */
    public final void activateItem() {
        if (this.itemCount != 0) {
            if (this.items[this.cursor].target != 0) {
                ScreenController.instance.setScreen(this.items[this.cursor].target);
            }

        }
    }

    /**
     * Switches to the section's back screen. 0 means none.
     */
    public final void goBack() {
        if (this.backScreen != 0) {
            ScreenController.instance.setScreen(this.backScreen);
        }

    }

    public final void confirm() {
        if (this.confirmScreen != 0) {
            ScreenController.instance.setScreen(this.confirmScreen);
        }

    }

    /**
     * Backgrounds are drawn first so that the items and the title paint over them.
     */
    public final void draw() {
        int index = 0;

        int centeredX;
        while(index < this.imageCount) {
            // A row whose source rectangle starts at 0,0 and matches the image's full width and
            // height draws the whole image, centred horizontally at y 1 and ignoring its stored x
            // and y. Every other row copies only its source rectangle to the stored x,y.
            if (this.imageSpecs[index][3] == 0 && this.imageSpecs[index][4] == 0 && ScreenController.instance.uiImages[this.imageSpecs[index][0]].getHeight() == this.imageSpecs[index][6] && ScreenController.instance.uiImages[this.imageSpecs[index][0]].getWidth() == this.imageSpecs[index][5]) {
                // Example: screen width 240 and an image 200 wide give x (240 - 200) / 2 = 20.
                centeredX = (GameScreen.screenWidth - ScreenController.instance.uiImages[this.imageSpecs[index][0]].getWidth()) / 2;
                GameScreen.graphics.drawImage(ScreenController.instance.uiImages[this.imageSpecs[index][0]], centeredX, 1, Graphics.TOP | Graphics.LEFT);
            } else {
                GameScreen.graphics.drawRegion(ScreenController.instance.uiImages[this.imageSpecs[index][0]], this.imageSpecs[index][3], this.imageSpecs[index][4], this.imageSpecs[index][5], this.imageSpecs[index][6], 0, this.imageSpecs[index][1], this.imageSpecs[index][2], Graphics.TOP | Graphics.LEFT);
            }

            ++index;
        }

        // Disabled items are neither drawn here nor reachable through moveUp or moveDown.
        for(index = 0; index < this.itemCount; ++index) {
            if (this.items[index].enabled) {
                this.items[index].draw();
            }
        }

        this.drawTitle();
    }

    /**
     * Title placement depends on the current screen number. Each y adds to imageSpecs[0][6], the
     * source height of the first background row, so the title sits below that image. Every call
     * passes duration 0, so showPopup draws once and stores nothing in its popup queue.
     */
    private void drawTitle() {
        boolean drawn = false;
        if (ScreenController.instance.screen == 109) {
            // Screen 109 also draws texts[11] in the small font, ten pixels below the title.
            TextRenderer.instance.showPopup(ScreenController.instance.invBackground, TextRenderer.instance.texts[11], this.imageSpecs[0][6] + 19 + 35, 1, 1, 60, GameScreen.screenWidth, false, 0, false);
            TextRenderer.instance.showPopup(ScreenController.instance.invBackground, this.title, this.imageSpecs[0][6] + 9 + 35, 1, 1, 60, GameScreen.screenWidth, false, 0, false);
            drawn = true;
        }

        if (ScreenController.instance.screen == 108 || ScreenController.instance.screen == 6) {
            TextRenderer.instance.showPopup(ScreenController.instance.invBackground, this.title, this.imageSpecs[0][6] + 35, 2, 1, 60, GameScreen.screenWidth, false, 0, false);
            drawn = true;
        }

        if (ScreenController.instance.screen == 101) {
            TextRenderer.instance.showPopup(ScreenController.instance.invBackground, this.title, this.imageSpecs[0][6] + 13, 2, 1, 45, GameScreen.screenWidth, false, 0, false);
            drawn = true;
        }

        // Any other screen uses the same y as screen 101 but centres between x 60 and the screen
        // width.
        if (!drawn) {
            TextRenderer.instance.showPopup(ScreenController.instance.invBackground, this.title, this.imageSpecs[0][6] + 13, 2, 1, 60, GameScreen.screenWidth, false, 0, false);
        }

    }

    /**
     * Section layout: "#id,title,backScreen,confirmScreen," then an optional "<i" … ">i" block of
     * image rows, an optional "<b" … ">b" block of item rows, and lines until "end". Lines of
     * other ids are skipped. The first matching section is read, but scanning goes on to the end
     * of the file.
     */
    private void load() {
        this.stream = null;
        this.stream = this.getClass().getResourceAsStream("/uistatic.txt");
        // set after a section was read, so the next line still has to be fetched
        boolean sectionRead = false;
        if (this.stream != null) {
            try {
                while(true) {
                    int read;
                    // Byte 35 is '#', the start of a section header. A line starting with anything
                    // else is skipped whole.
                    if ((read = this.stream.read()) == 35) {
                        // Every '#' line in the file must carry an integer id, because parseInt
                        // runs on each one before the comparison.
                        if (Integer.parseInt(this.readToken(this.stream, ',')) == this.menuId) {
                            this.title = this.readToken(this.stream, ',').trim();
                            this.backScreen = Integer.parseInt(this.readToken(this.stream, ','));
                            this.confirmScreen = Integer.parseInt(this.readToken(this.stream, ','));
                            // Drops the rest of the header line after confirmScreen.
                            skipUntil(this.stream, 10);
                            String entry;
                            // The first token of the next line decides whether an image block
                            // follows. If it does not, that same token is tested for '<b' below.
                            if ((entry = this.readToken(this.stream, ',').trim()).equals("<i")) {
                                skipUntil(this.stream, 10);
                                int slot = -1;
                                sectionRead = true;

                                // Each image row is seven comma-terminated integers. slot starts
                                // at -1 so the first row lands in row 0, and at most five rows fit
                                // imageSpecs.
                                for(entry = this.readToken(this.stream, ',').trim(); !entry.equals(">i"); entry = this.readToken(this.stream, ',').trim()) {
                                    ++slot;
                                    ++this.imageCount;
                                    this.imageSpecs[slot][0] = Integer.parseInt(entry);
                                    this.imageSpecs[slot][1] = Integer.parseInt(this.readToken(this.stream, ','));
                                    this.imageSpecs[slot][2] = Integer.parseInt(this.readToken(this.stream, ','));
                                    this.imageSpecs[slot][3] = Integer.parseInt(this.readToken(this.stream, ','));
                                    this.imageSpecs[slot][4] = Integer.parseInt(this.readToken(this.stream, ','));
                                    this.imageSpecs[slot][5] = Integer.parseInt(this.readToken(this.stream, ','));
                                    this.imageSpecs[slot][6] = Integer.parseInt(this.readToken(this.stream, ','));
                                    skipUntil(this.stream, 10);
                                }
                            }

                            // After an image block the current token is '>i', so the next line is
                            // fetched and tested for '<b'. sectionRead is cleared so that the item
                            // block can set it again.
                            if (sectionRead) {
                                skipUntil(this.stream, 10);
                                entry = this.readToken(this.stream, ',').trim();
                                sectionRead = false;
                            }

                            if (entry.equals("<b")) {
                                sectionRead = true;
                                skipUntil(this.stream, 10);
                                entry = this.readToken(this.stream, ',').trim();
                                int slot = -1;

                                // Each item row holds four integers, a label and a target screen,
                                // passed with menuId to MenuItem. At most ten rows fit items.
                                for(; !entry.equals(">b"); entry = this.readToken(this.stream, ',').trim()) {
                                    ++slot;
                                    ++this.itemCount;
                                    int first = Integer.parseInt(entry);
                                    int second = Integer.parseInt(this.readToken(this.stream, ','));
                                    int third = Integer.parseInt(this.readToken(this.stream, ','));
                                    int fourth = Integer.parseInt(this.readToken(this.stream, ','));
                                    String label = this.readToken(this.stream, ',').trim();
                                    int target = Integer.parseInt(this.readToken(this.stream, ','));
                                    this.items[slot] = new MenuItem(this.menuId, first, second, third, fourth, label, target);
                                    skipUntil(this.stream, 10);
                                }
                            }

                            // After an item block the line after '>b' is fetched. Without any
                            // block, entry still holds the first line's token, and the loop below
                            // tests it directly.
                            if (sectionRead) {
                                skipUntil(this.stream, 10);
                                entry = this.readToken(this.stream, ',').trim();
                            }

                            // Skips lines until one whose first token is 'end'.
                            for(; !entry.equals("end"); entry = this.readToken(this.stream, ',').trim()) {
                                skipUntil(this.stream, 10);
                            }

                            continue;
                        }

                        // A header with another id is skipped. At end of stream skipUntil returns
                        // false and the loop falls through to break.
                        if (skipUntil(this.stream, 10)) {
                            continue;
                        }
                    } else if (skipUntil(this.stream, 10)) {
                        continue;
                    }

                    // Reached only when the stream has ended.
                    break;
                }

                this.stream.close();
                this.stream = null;
                return;
            } catch (IOException e) {
                // Whatever was parsed before the error is kept.
                System.out.println("While loading file /uistatic.txt, was error!");
                e.printStackTrace();
                try { this.stream.close(); } catch (IOException ex) { }
                return;
            }
        }

        // Reached only when the resource could not be opened, since both paths inside try return.
        System.out.println("Can't load file /uistatic.txt");
    }

    /**
     * Consumes bytes up to and including terminator; returns false if the stream ends first.
     */
    private static boolean skipUntil(InputStream input, int terminator) throws IOException {
        int read;
        do {
            if ((read = input.read()) == -1) {
                return false;
            }
        } while(read != terminator);

        return true;
    }

    /**
     * Collects bytes up to separator, which is consumed and dropped. Each byte becomes one char.
     * At end of stream it returns what it has, possibly an empty string.
     */
    private String readToken(InputStream input, char separator) throws IOException {
        this.token = "";

        int read;
        while((read = input.read()) != -1 && read != separator) {
            this.token = this.token + (char)read;
        }

        return this.token;
    }
}
