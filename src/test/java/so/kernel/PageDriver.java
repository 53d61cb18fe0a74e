package so.kernel;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.function.Predicate;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import so.kernel.client.DesktopMain;
import so.kernel.client.DocumentWindow;
import so.kernel.client.elf.ElfField;
import so.kernel.core.DataField;
import so.kernel.server.ServerStandIn;
import so.swing.KButton;
import so.swing.KOptionPane;
import un.adtcommons.client.visual.AWVisualTemplate;

/** Drives documents the way the desktop and a user do, headless. */
public final class PageDriver {

    private PageDriver() {
    }

    /** A fresh store and an empty message log; returns the store's folder. */
    public static File reset() throws Exception {
        // Each call uses a new temporary folder, so documents stored by one test are never seen by
        // the next.
        File store = Files.createTempDirectory("store").toFile();
        ServerStandIn.reset(store);
        KOptionPane.clearMessages();
        return store;
    }

    public static DocumentWindow open(String binder, String operation, String storedId) {
        return DesktopMain.sharedInstance().open(binder, operation, storedId);
    }

    public static AWVisualTemplate page(DocumentWindow w) {
        return w.visual.getSelectedForm().getSelectedPage();
    }

    /**
     * Depth-first search in component order: a matching component is returned before its own
     * children are looked at, the first match wins and null means none.
     */
    public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) return type.cast(c);
            if (c instanceof Container) {
                T t = find((Container) c, type, test);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The page's field bound to that data field. */
    public static ElfField field(Container page, DataField data) {
        // Compares by identity, so the DataField must be the exact instance of the open document;
        // a same-named field of another document finds nothing.
        ElfField f = find(page, ElfField.class, e -> e.getDataField() == data);
        if (f == null) throw new AssertionError("no field for " + data.getName());
        return f;
    }

    public static void type(Container page, DataField data, String text) {
        field(page, data).type(text);
    }

    public static void press(Container page, String tooltip) {
        // Only a visible button with exactly that tooltip counts, so a hidden button sharing the
        // tooltip is skipped.
        KButton b = find(page, KButton.class, k -> tooltip.equals(k.getToolTipText()) && k.isVisible());
        if (b == null) throw new AssertionError("no visible button " + tooltip);
        b.doClick();
    }

    /** Asks for the lookup of a field (a double click on it). */
    public static void lookup(Container page, DataField data) {
        JComponent editor = field(page, data).getEditor();
        // A MOUSE_CLICKED event with a click count of 2 at point (5, 5) stands for the double
        // click; its time and modifiers are 0 and it is not a popup trigger.
        editor.dispatchEvent(new MouseEvent(editor, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
    }

    /** The entries a lookup field offers. */
    public static int choices(Container page, DataField data) {
        // The field's editor must be a JComboBox; for any other editor the cast throws.
        return ((JComboBox<?>) field(page, data).getEditor()).getItemCount();
    }

    public static String lastMessage() {
        // Returns null when nothing has been shown since the last clear.
        return KOptionPane.messages().isEmpty() ? null : KOptionPane.messages().get(KOptionPane.messages().size() - 1);
    }
}
