// Stand-in for the host's KVisualDocument: a document's visual side, its forms in tabs; a tab change tells the document.
package un.adtcommons.client.visual;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import so.kernel.client.VisualForm;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;

public class KVisualDocument extends JPanel {

    private static final long serialVersionUID = 1L;

    private final List<VisualForm> forms = new ArrayList<>();
    private final JTabbedPane tabs = new JTabbedPane();
    private String title = "";
    private transient Document document;
    private boolean initialized;

    public KVisualDocument() {
        super(new BorderLayout());
        add(tabs, BorderLayout.CENTER);
        tabs.addChangeListener(e -> {
            if (document != null) document.fire(new KernelEvent(document, KernelEventConstants.GUI_FORM_GAIN_FOCUS));
        });
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /** Adds the forms (addForm); called once, when the document is attached. */
    protected void initializeForms() {
    }

    public void addForm(VisualForm form) {
        forms.add(form);
        tabs.addTab(form.getName() == null ? "" : form.getName(), form);
    }

    /** Attaches the document: makes the forms once, then attaches each form. */
    public void setDocument(Document doc) {
        if (!initialized) {
            initialized = true;
            initializeForms();
        }
        for (VisualForm f : forms) f.setDocument(doc);
        this.document = doc;
    }

    /** The form of the selected tab, or null. */
    public VisualForm getSelectedForm() {
        return getFormAtTabbedPane(tabs.getSelectedIndex());
    }

    /** The form at that tab, or null. */
    public VisualForm getFormAtTabbedPane(int index) {
        return index >= 0 && index < forms.size() ? forms.get(index) : null;
    }

    /** Selects the form at that tab (as the user clicking it). */
    public void setSelectedForm(int index) {
        tabs.setSelectedIndex(index);
    }
}
