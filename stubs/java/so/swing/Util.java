// Stand-in for the host's so.swing.Util: Swing sizes shared by the screens.
package so.swing;

public final class Util {

    /** Width and height, in pixels, of the icon on a small square button. */
    public static final int ICON_SIZE_BUTTON = 20;

    private Util() {
    }
}
