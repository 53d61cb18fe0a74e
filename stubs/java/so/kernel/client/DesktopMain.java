// Stand-in for the host's desktop: the main window, whose menu opens each document of the plug-in; the program's start.
package so.kernel.client;

import java.awt.GraphicsEnvironment;
import java.util.List;
import java.util.Map;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import so.kernel.core.events.StartOperationEvent;
import so.kernel.server.ServerStandIn;
import so.kernel.server.StoredDocument;

public class DesktopMain extends JDesktopPane {

    private static final long serialVersionUID = 1L;
    private static DesktopMain instance;

    private final Map<String, Binder> binders = Binder.all();
    private Object started;

    public static synchronized DesktopMain sharedInstance() {
        if (instance == null) instance = new DesktopMain();
        return instance;
    }

    /**
     * Opens a document as the menu does: a new one, or the stored one of that id (Update,
     * Retrieve and View). The window is shown when there is a display.
     */
    public DocumentWindow open(String binder, String operation, String storedId) {
        Binder b = binders.get(binder);
        StoredDocument stored = null;
        if (storedId != null) {
            stored = ServerStandIn.getInstance().getStore().get(binder, storedId);
            if (stored == null) throw new IllegalArgumentException(binder + " " + storedId + " is not stored");
        }
        DocumentWindow w = new DocumentWindow(b, operation, stored);
        JInternalFrame f = w.frame();
        if (f != null) {
            add(f);
            f.setVisible(true);
        }
        return w;
    }

    /**
     * Opens the document a StartOperationEvent names: a binder of the desktop in its window from
     * the store (the keys' INSTANCE_ID), another module's in a read-only viewer of the data the
     * server reads by the keys. Keeps it as the last started.
     */
    public Object startOperation(StartOperationEvent e) {
        String name = e.binder.substring(e.binder.indexOf(" B_") + 3);
        if (binders.containsKey(name)) return started = open(name, e.operation, e.keys.de("INSTANCE_ID").getString(""));
        DataViewer v = new DataViewer(e.binder, ServerStandIn.getInstance().read(e.binder, e.keys));
        if (!GraphicsEnvironment.isHeadless()) {
            JInternalFrame f = v.frame(e.operation);
            add(f);
            f.setVisible(true);
        }
        return started = v;
    }

    /** The document window or viewer a StartOperationEvent opened last. */
    public Object lastStarted() {
        return started;
    }

    private JMenuBar menuBar() {
        JMenuBar bar = new JMenuBar();
        JMenu docs = new JMenu("Documents");
        for (Binder b : binders.values()) {
            JMenu m = new JMenu(b.title);
            for (String op : b.operations) {
                JMenuItem item = new JMenuItem(op);
                item.addActionListener(e -> openFromMenu(b, op));
                m.add(item);
            }
            docs.add(m);
        }
        bar.add(docs);
        return bar;
    }

    private void openFromMenu(Binder b, String op) {
        try {
            String id = null;
            if (!"New".equals(op)) {
                List<StoredDocument> stored = ServerStandIn.getInstance().getStore().list(b.name);
                if (stored.isEmpty()) {
                    JOptionPane.showMessageDialog(this, "No stored " + b.title);
                    return;
                }
                Object pick = JOptionPane.showInputDialog(this, "Choose a stored " + b.title, op,
                        JOptionPane.QUESTION_MESSAGE, null, stored.toArray(), stored.get(stored.size() - 1));
                if (pick == null) return;
                id = ((StoredDocument) pick).id;
            }
            open(b.name, op, id);
        } catch (RuntimeException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, e.toString());
        }
    }

    public static void main(String[] args) {
        if (GraphicsEnvironment.isHeadless()) {
            System.err.println("The desktop needs a display: start it under xvfb-run.");
            System.exit(1);
        }
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame("Express customs desktop");
            DesktopMain desktop = sharedInstance();
            frame.setJMenuBar(desktop.menuBar());
            frame.setContentPane(desktop);
            frame.setSize(1100, 800);
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setVisible(true);
        });
    }
}
