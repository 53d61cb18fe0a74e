// Stand-in for the host's KEndOfTransactionDialog: the modal "operation done" message with Continue / Close document.
package so.kernel.client;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import so.swing.KOptionPane;

public class KEndOfTransactionDialog {

    /** The option of "Continue". */
    public static final int CONTINUE = 0;
    /** The option of "Close document". */
    public static final int CLOSE_DOCUMENT = 1;

    private static Boolean nextSelection;

    private final Component parent;
    private final String message;
    private final JLabel info;
    private final List<JCheckBox> selections = new ArrayList<>();
    private int option = CONTINUE;

    public KEndOfTransactionDialog(Component parent, String message) {
        this(parent, message, null);
    }

    public KEndOfTransactionDialog(Component parent, String message, JLabel info) {
        this.parent = parent;
        this.message = message;
        this.info = info;
    }

    /** A check box the user may tick in the dialog. */
    public void addSelectionComponent(JCheckBox box) {
        selections.add(box);
    }

    /** For headless tests: the next dialog shown ticks (or clears) all its check boxes. */
    public static synchronized void selectNext(boolean ticked) {
        nextSelection = ticked;
    }

    /**
     * Shows the dialog and waits for the choice. Headless, it does not wait: the message goes to
     * KOptionPane's log and the option is KOptionPane's next queued answer (else Continue).
     */
    public void show() {
        synchronized (KEndOfTransactionDialog.class) {
            if (nextSelection != null) {
                for (JCheckBox b : selections) b.setSelected(nextSelection);
                nextSelection = null;
            }
        }
        List<Object> parts = new ArrayList<>();
        parts.add(message);
        if (info != null) parts.add(info);
        parts.addAll(selections);
        Object[] options = { "Continue", "Close document" };
        int r = KOptionPane.showOptionDialog(parent, parts.toArray(), "", JOptionPane.DEFAULT_OPTION,
                JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
        option = r == CLOSE_DOCUMENT ? CLOSE_DOCUMENT : CONTINUE;
    }

    /** CLOSE_DOCUMENT (1) or CONTINUE (0). */
    public int getOption() {
        return option;
    }
}
