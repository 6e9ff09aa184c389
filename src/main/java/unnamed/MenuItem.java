package unnamed;

/**
 * Menu entry drawn as one popup line. The constructor stores only y, text and target screen; the
 * menu id and the other three numbers of the row are accepted but not kept.
 */
public final class MenuItem {
   /**
    * y is the row passed to showPopup; the horizontal span is always the full screen width.
    */
   public int y = 0;
   public String text;
   public int selected = 0;
   public int target = 0;
   /**
    * enabled is not read by draw or render.
    */
   public boolean enabled = true;

   public MenuItem(int menuId, int first, int y, int third, int fourth, String text, int target) {
      this.y = y;
      this.text = text;
      this.target = target;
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
         // Text is chosen the same way in both branches; the only difference from the lines below
         // is the highlight flag true.
         if (ScreenController.instance.screen == 6 && this.target == 4) {
            TextRenderer.instance.showPopup(ScreenController.instance.invBackground, ScreenController.instance.playerName, this.y, 2, 1, 60, GameScreen.screenWidth, true, 0, false);
         } else {
            TextRenderer.instance.showPopup(ScreenController.instance.invBackground, this.text, this.y, 2, 1, 60, GameScreen.screenWidth, true, 0, false);
         }
      } else if (ScreenController.instance.screen == 6 && this.target == 4) {
         TextRenderer.instance.showPopup(ScreenController.instance.invBackground, ScreenController.instance.playerName, this.y, 2, 1, 60, GameScreen.screenWidth, false, 0, false);
      } else {
         TextRenderer.instance.showPopup(ScreenController.instance.invBackground, this.text, this.y, 2, 1, 60, GameScreen.screenWidth, false, 0, false);
      }

   }
}
