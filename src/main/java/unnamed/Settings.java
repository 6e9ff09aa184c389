package unnamed;

/**
 * Combo options read by AnimationController. Nothing sets them, so they stay off.
 */
public final class Settings {

    /**
     * Being static, one change reaches every reader at once.
     */
    public static boolean comboStrikes;
    public static boolean extendedCombos;
}
