// Stand-in for the host's KOptionPane: JOptionPane dialogs; headless, messages go to a log and answers come from a queue tests fill.
package so.swing;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class KOptionPane extends JOptionPane {

    private static final long serialVersionUID = 1L;

    private static final List<String> MESSAGES = new ArrayList<>();
    private static final Deque<Integer> ANSWERS = new ArrayDeque<>();
    private static File nextFile;

    // ---------------------------------------------------------------- headless log and answers

    /** The messages shown so far while headless, oldest first. */
    public static synchronized List<String> messages() {
        return new ArrayList<>(MESSAGES);
    }

    public static synchronized void clearMessages() {
        MESSAGES.clear();
    }

    /** Queues the answers (button index, 0 = first) the next headless dialogs give, in order. */
    public static synchronized void answer(int... answers) {
        for (int a : answers) ANSWERS.add(a);
    }

    /** The file the next headless chooseFile returns (once). */
    public static synchronized void nextFile(File file) {
        nextFile = file;
    }

    private static synchronized void log(Object message) {
        MESSAGES.add(text(message));
    }

    private static synchronized int nextAnswer() {
        Integer a = ANSWERS.poll();
        return a == null ? 0 : a;
    }

    /** The text of a dialog message: a String, a label's text, or the texts of an array's parts. */
    private static String text(Object message) {
        if (message instanceof Object[]) {
            StringBuilder b = new StringBuilder();
            for (Object part : (Object[]) message) {
                String t = part instanceof Component && !(part instanceof JLabel) ? "" : text(part);
                if (t.isEmpty()) continue;
                if (b.length() > 0) b.append('\n');
                b.append(t);
            }
            return b.toString();
        }
        if (message instanceof JLabel) return String.valueOf(((JLabel) message).getText());
        return String.valueOf(message);
    }

    private static boolean headless() {
        return GraphicsEnvironment.isHeadless();
    }

    // ---------------------------------------------------------------- dialogs

    public static void showMessageDialog(Component parent, Object message) {
        // Headless, the message only goes to the log. JOptionPane itself would throw a
        // HeadlessException here.
        if (headless()) log(message);
        else JOptionPane.showMessageDialog(parent, message);
    }

    public static void showMessageDialog(Component parent, Object message, String title, int messageType) {
        if (headless()) log(message);
        else JOptionPane.showMessageDialog(parent, message, title, messageType);
    }

    public static int showConfirmDialog(Component parent, Object message, String title, int optionType, int messageType) {
        if (headless()) {
            log(message);
            return nextAnswer();
        }
        return JOptionPane.showConfirmDialog(parent, message, title, optionType, messageType);
    }

    public static int showConfirmDialog(Component parent, Object message, String title, int optionType, int messageType, Icon icon) {
        if (headless()) {
            log(message);
            return nextAnswer();
        }
        return JOptionPane.showConfirmDialog(parent, message, title, optionType, messageType, icon);
    }

    public static int showOptionDialog(Component parent, Object message, String title, int optionType, int messageType,
            Icon icon, Object[] options, Object initialValue) {
        if (headless()) {
            log(message);
            return nextAnswer();
        }
        return JOptionPane.showOptionDialog(parent, message, title, optionType, messageType, icon, options, initialValue);
    }

    /** Headless: the selection value at the index of the next answer (0 = the first), null for another index. */
    public static Object showInputDialog(Component parent, Object message, String title, int messageType, Icon icon,
            Object[] selectionValues, Object initialSelectionValue) {
        if (headless()) {
            log(message);
            int a = nextAnswer();
            return selectionValues != null && a >= 0 && a < selectionValues.length ? selectionValues[a] : null;
        }
        return JOptionPane.showInputDialog(parent, message, title, messageType, icon, selectionValues, initialSelectionValue);
    }

    /** A file to open (save false) or to write (save true), or null when the user cancels. */
    public static File chooseFile(Component parent, boolean save) {
        // Headless, this returns the file queued by nextFile, or null when none is queued.
        // JFileChooser itself would throw a HeadlessException here.
        if (headless()) {
            synchronized (KOptionPane.class) {
                File f = nextFile;
                nextFile = null;
                return f;
            }
        }
        JFileChooser chooser = new JFileChooser();
        int r = save ? chooser.showSaveDialog(parent) : chooser.showOpenDialog(parent);
        return r == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }
}
