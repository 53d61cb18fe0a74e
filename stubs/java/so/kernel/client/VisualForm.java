// Stand-in for the host's VisualForm: a form of a visual document holding its pages, each in a scroll pane.
package so.kernel.client;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import so.kernel.core.Document;
import un.adtcommons.client.visual.AWVisualTemplate;

public class VisualForm extends JPanel {

    private static final long serialVersionUID = 1L;

    private final List<AWVisualTemplate> pages = new ArrayList<>();
    private JTabbedPane tabs;
    private boolean initialized;

    public VisualForm() {
        super(new BorderLayout());
    }

    /** Adds the pages (addPage); called once, when the document is attached. */
    protected void initializePages() {
    }

    public void addPage(AWVisualTemplate page) {
        pages.add(page);
    }

    /** Whether the pages show in tabs even when there is one page. */
    public boolean isTabbedPaneAlwaysVisible() {
        return true;
    }

    /** The page shown, or null when there is none. */
    public AWVisualTemplate getSelectedPage() {
        if (pages.isEmpty()) return null;
        if (tabs == null) return pages.get(0);
        int i = tabs.getSelectedIndex();
        return i >= 0 && i < pages.size() ? pages.get(i) : null;
    }

    /** Attaches the document: makes the pages once, then attaches each page. */
    public void setDocument(Document doc) {
        if (!initialized) {
            initialized = true;
            initializePages();
            if (pages.size() > 1 || isTabbedPaneAlwaysVisible()) {
                tabs = new JTabbedPane();
                for (AWVisualTemplate p : pages) tabs.addTab(p.getName() == null ? "" : p.getName(), new JScrollPane(p));
                add(tabs, BorderLayout.CENTER);
            } else if (!pages.isEmpty()) {
                add(new JScrollPane(pages.get(0)), BorderLayout.CENTER);
            }
        }
        for (AWVisualTemplate p : pages) p.setDocument(doc);
    }
}
