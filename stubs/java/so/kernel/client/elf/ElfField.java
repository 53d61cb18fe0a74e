// Stand-in for the host's ElfField: a panel wrapping the one editor component a facet chose for a data field.
package so.kernel.client.elf;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;

import so.kernel.core.DataField;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;

public class ElfField extends JPanel {

    private static final long serialVersionUID = 1L;

    /** The lookup event fired by F3 or a double click (pages register rules on it with addRule(field, rule, 130)). */
    public static final int LOOKUP_EVENT = 130;

    private JComponent editor;
    private JComponent view;
    private Border viewBorder;
    private transient DataField field;
    private transient Document document;
    private transient Runnable committer;
    private boolean ownEnabled = true;
    private String tip;

    public ElfField() {
        super(new BorderLayout());
        setOpaque(false);
        install(new JTextField(), null, null, null, null);
    }

    /**
     * For the facets: makes editor the field's editor, shown as view (a scroll pane around it, or
     * the editor itself when null), bound to field in doc; committer is what leaving the field does.
     */
    public void install(JComponent editor, JComponent view, DataField field, Document doc, Runnable committer) {
        removeAll();
        this.editor = editor;
        this.view = view == null ? editor : view;
        this.viewBorder = this.view.getBorder();
        this.field = field;
        this.document = doc;
        this.committer = committer;
        add(this.view, BorderLayout.CENTER);
        KeyAdapter keys = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F3) lookup();
            }
        };
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) lookup();
            }
        };
        editor.addKeyListener(keys);
        editor.addMouseListener(mouse);
        if (editor instanceof JComboBox) {
            Component inner = ((JComboBox<?>) editor).getEditor().getEditorComponent();
            inner.addKeyListener(keys);
            inner.addMouseListener(mouse);
        }
        refresh();
        revalidate();
    }

    /** The component the user edits (JTextField, JTextArea or JComboBox). */
    public JComponent getEditor() {
        return editor;
    }

    /** The data field a facet bound this field to, or null. */
    public DataField getDataField() {
        return field;
    }

    /** Whether the user may edit: neither this field nor its data field is disabled. */
    public boolean isEditable() {
        return ownEnabled && (field == null || field.isEnabled());
    }

    @Override
    public void setEnabled(boolean enabled) {
        ownEnabled = enabled;
        super.setEnabled(enabled);
        refresh();
    }

    @Override
    public void setToolTipText(String text) {
        tip = text == null || text.isEmpty() ? null : text;
        refresh();
    }

    /** Shows the editable state and the data field's error (red border, message as tooltip). */
    public void refresh() {
        if (editor == null) return;
        editor.setEnabled(isEditable());
        String error = field == null ? null : field.getError();
        if (error != null) {
            view.setBorder(BorderFactory.createLineBorder(Color.RED, 2));
            editor.setToolTipText(error);
        } else {
            view.setBorder(viewBorder);
            editor.setToolTipText(tip);
        }
    }

    /** Commits the editor's content to the data field, as leaving the field does. */
    public void commit() {
        if (committer != null) committer.run();
    }

    /** Puts the text in the editor as a user would, then commits it; nothing when not editable. */
    public void type(String text) {
        if (!isEditable()) return;
        if (editor instanceof JComboBox) {
            JComboBox<?> combo = (JComboBox<?>) editor;
            if (combo.isEditable()) {
                Component inner = combo.getEditor().getEditorComponent();
                if (inner instanceof JTextComponent) ((JTextComponent) inner).setText(text);
                else combo.getEditor().setItem(text);
                commit();
            } else {
                for (int i = 0; i < combo.getItemCount(); i++) {
                    if (String.valueOf(combo.getItemAt(i)).equals(text)) {
                        boolean same = combo.getSelectedIndex() == i;
                        combo.setSelectedIndex(i);
                        if (same) commit();
                        return;
                    }
                }
            }
        } else if (editor instanceof JTextComponent) {
            ((JTextComponent) editor).setText(text);
            commit();
        }
    }

    /** What F3 and a double click do: the lookup event on the bound data field. */
    private void lookup() {
        if (field != null && document != null && isEditable()) document.fire(new KernelEvent(field, LOOKUP_EVENT));
    }
}
