// Stand-in for the host's IconResourcer: icons read from the class path, a blank placeholder when the art is missing.
package so.swing;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class IconResourcer {

    private IconResourcer() {
    }

    /** The icon at that class-path location; never null (a blank 16x16 icon when there is none). */
    public static ImageIcon getIcon(String name) {
        URL url = name == null ? null : IconResourcer.class.getClassLoader().getResource(name);
        if (url != null) return new ImageIcon(url);
        return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    }

    /** The icon of the user's language at that location (one language here: the same as getIcon). */
    public static Icon getLngIcon(String name) {
        return getIcon(name);
    }
}
