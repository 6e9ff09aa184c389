package unnamed;

/**
 * Menu entry drawn as one popup line. The constructor stores only position, text and type; left,
 * top, width and height are accepted but not kept.
 */
public final class MenuItem {
   public int position = 0;
   public String text;
   public int selected = 0;
   public int type = 0;
   public boolean enabled = true;

   public MenuItem(int left, int top, int position, int width, int height, String text, int type) {
      this.position = position;
      this.text = text;
      this.type = type;
   }

   /**
    * Draws the entry through the shared TextRenderer popup, using the current screen's background
    * and the full screen width.
    */
   public final void draw() {
      this.render();
   }

   /**
    * Only selected == 1 passes true as the highlight flag to showPopup; any other value draws the
    * entry unhighlighted.
    */
   private void render() {
      // On screen 6 entries of type 4 show the player's name instead of their own text
      if (this.selected == 1) {
         if (ScreenController.instance.screen == 6 && this.type == 4) {
            TextRenderer.instance.showPopup(ScreenController.instance.invBackground, ScreenController.instance.playerName, this.position, 2, 1, 60, GameScreen.screenWidth, true, 0, false);
         } else {
            TextRenderer.instance.showPopup(ScreenController.instance.invBackground, this.text, this.position, 2, 1, 60, GameScreen.screenWidth, true, 0, false);
         }
      } else if (ScreenController.instance.screen == 6 && this.type == 4) {
         TextRenderer.instance.showPopup(ScreenController.instance.invBackground, ScreenController.instance.playerName, this.position, 2, 1, 60, GameScreen.screenWidth, false, 0, false);
      } else {
         TextRenderer.instance.showPopup(ScreenController.instance.invBackground, this.text, this.position, 2, 1, 60, GameScreen.screenWidth, false, 0, false);
      }

   }
}
