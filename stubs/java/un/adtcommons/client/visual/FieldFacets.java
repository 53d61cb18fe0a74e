// Stand-in for the host's field facets (AWVisualTemplate.addFacet*): two-way bindings between a DataField and its Swing editor.
package un.adtcommons.client.visual;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.math.BigDecimal;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;

import so.kernel.client.FormatDictionary;
import so.kernel.client.elf.ElfField;
import so.kernel.core.DataField;
import so.kernel.core.Document;
import so.kernel.core.HTModel;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.swing.KBarCode;
import un.kernel.core.RefTables;

final class FieldFacets {

    private FieldFacets() {
    }

    /** Whether two contents are the same value (null and "" alike; numbers by value; dates by time). */
    static boolean same(Object a, Object b) {
        boolean emptyA = a == null || "".equals(a);
        boolean emptyB = b == null || "".equals(b);
        if (emptyA || emptyB) return emptyA && emptyB;
        if (a instanceof Number && b instanceof Number) {
            try {
                return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
            } catch (NumberFormatException e) {
                return a.equals(b);
            }
        }
        if (a instanceof Date && b instanceof Date) return ((Date) a).getTime() == ((Date) b).getTime();
        return Objects.equals(a, b);
    }

    // ======================================================================== base

    /** One binding: shows the field in the editor on every change, and commits what the user enters. */
    abstract static class Facet {
        final AWVisualTemplate page;
        final DataField field;
        /** Set while the facet itself changes the editor, so the editor's events are not user input. */
        boolean updating;
        /** The AWT event during which the last user commit ran (null off the event thread). */
        AWTEvent lastCommitEvent;

        Facet(AWVisualTemplate page, DataField field) {
            this.page = page;
            this.field = field;
        }

        /** Starts listening to the field and shows it. */
        void start() {
            field.addChangeListener(this::show);
            show();
        }

        /** Field to editor. */
        final void show() {
            boolean was = updating;
            updating = true;
            try {
                showValue();
            } finally {
                updating = was;
            }
        }

        abstract void showValue();

        abstract boolean editable();

        /** Editor to field (the user's commit). */
        abstract void commit();

        /**
         * A commit from an editor event. Several Swing events may report one user action (a combo
         * reports a selection then an edit; its focus loss runs the combo's own commit first):
         * once = skip when a commit already ran while this same AWT event is dispatched.
         */
        void userCommit(boolean once) {
            if (updating) return;
            AWTEvent current = EventQueue.getCurrentEvent();
            if (once && current != null && current == lastCommitEvent) return;
            lastCommitEvent = current;
            commit();
        }

        /**
         * Sets the value when it changed, runs then (lookups: the other fields of the row), then
         * fires DATA_CHANGED and DATA_VERIFY if it changed: the host verifies what the user changed.
         */
        final void store(Object value, Runnable then) {
            if (!editable()) {
                show();
                return;
            }
            boolean changed = !same(field.getContent(), value);
            if (changed) field.tryToSetContent(value);
            if (then != null) then.run();
            Document doc = page.getDocument();
            if (doc != null) {
                if (changed) {
                    doc.fire(new KernelEvent(field, KernelEventConstants.DATA_CHANGED));
                    doc.fire(new KernelEvent(field, KernelEventConstants.DATA_VERIFY));
                }
            }
            show();
        }

        /** Refusal of an entry: the old value is kept and shown again. */
        final void refuse() {
            show();
        }
    }

    /** A binding whose editor sits in an ElfField. */
    abstract static class ElfFacet extends Facet {
        final ElfField elf;

        ElfFacet(AWVisualTemplate page, ElfField elf, DataField field) {
            super(page, field);
            this.elf = elf;
        }

        void install(JComponent editor, JComponent view) {
            elf.install(editor, view, field, page.getDocument(), this::commit);
        }

        @Override
        boolean editable() {
            return elf.isEditable();
        }

        @Override
        void showValue() {
            elf.refresh();
        }
    }

    // ======================================================================== text-like facets

    /** Case and length of a text format: "UN17" upper case, 17 at most; "X300" 300 at most. */
    static final class TextFormat extends DocumentFilter {
        final boolean upper;
        final int max;
        boolean bypass;

        TextFormat(String format) {
            Matcher m = Pattern.compile("^([A-Z]+)(\\d+)").matcher(format == null ? "" : format);
            if (m.find()) {
                upper = m.group(1).contains("U");
                max = Integer.parseInt(m.group(2));
            } else {
                upper = false;
                max = 0;
            }
        }

        String apply(String s) {
            return upper && s != null ? s.toUpperCase() : s;
        }

        @Override
        public void insertString(FilterBypass fb, int offset, String s, AttributeSet attr) throws BadLocationException {
            replace(fb, offset, 0, s, attr);
        }

        @Override
        public void replace(FilterBypass fb, int offset, int length, String s, AttributeSet attr) throws BadLocationException {
            if (s != null && !bypass) {
                s = apply(s);
                if (max > 0) {
                    int room = max - (fb.getDocument().getLength() - length);
                    if (room <= 0) s = "";
                    else if (s.length() > room) s = s.substring(0, room);
                }
            }
            fb.replace(offset, length, s, attr);
        }
    }

    /** A facet editing the field as text in a JTextField or JTextArea; subclasses parse the text. */
    abstract static class TextLike extends ElfFacet {
        final JTextComponent editor;
        final TextFormat format;

        TextLike(AWVisualTemplate page, ElfField elf, DataField field, JTextComponent editor, JComponent view, String textFormat) {
            super(page, elf, field);
            this.editor = editor;
            this.format = new TextFormat(textFormat);
            ((AbstractDocument) editor.getDocument()).setDocumentFilter(format);
            if (editor instanceof JTextField) ((JTextField) editor).addActionListener(e -> userCommit(false));
            editor.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent e) {
                    if (!e.isTemporary()) userCommit(true);
                }
            });
            install(editor, view);
        }

        @Override
        void showValue() {
            String text = display();
            if (!text.equals(editor.getText())) {
                format.bypass = true;
                try {
                    editor.setText(text);
                } finally {
                    format.bypass = false;
                }
            }
            elf.refresh();
        }

        String display() {
            return field.getString("");
        }

        @Override
        void commit() {
            String text = editor.getText().trim();
            if (text.isEmpty()) {
                store(null, null);
                return;
            }
            Object value = parse(text);
            if (value == null) refuse();
            else store(value, null);
        }

        /** The content for that (non-empty) text, or null when the entry is refused. */
        abstract Object parse(String text);
    }

    static final class Text extends TextLike {
        Text(AWVisualTemplate page, ElfField elf, DataField field, String format, boolean memo) {
            this(page, elf, field, format, memo ? new JTextArea() : new JTextField());
        }

        private Text(AWVisualTemplate page, ElfField elf, DataField field, String format, JTextComponent editor) {
            super(page, elf, field, editor, editor instanceof JTextArea ? new JScrollPane(editor) : null, format);
            if (editor instanceof JTextArea) {
                ((JTextArea) editor).setLineWrap(true);
                ((JTextArea) editor).setWrapStyleWord(true);
            }
            start();
        }

        @Override
        Object parse(String text) {
            return format.apply(text);
        }
    }

    static final class Numeric extends TextLike {
        private final boolean positive;

        Numeric(AWVisualTemplate page, ElfField elf, DataField field, String format, boolean positive) {
            super(page, elf, field, new JTextField(), null, null);
            this.positive = positive;
            ((JTextField) editor).setHorizontalAlignment(JTextField.RIGHT);
            start();
        }

        @Override
        Object parse(String text) {
            String t = text.replace(" ", "");
            if (t.indexOf(',') >= 0 && t.indexOf('.') < 0) t = t.replace(',', '.');
            BigDecimal n;
            try {
                n = new BigDecimal(t);
            } catch (NumberFormatException e) {
                return null;
            }
            if (positive && n.signum() < 0) return null;
            if (field.getContent() instanceof Integer) {
                try {
                    return n.intValueExact();
                } catch (ArithmeticException e) {
                    return null;
                }
            }
            return n;
        }
    }

    static final class DateFacet extends TextLike {
        private final String pattern;

        DateFacet(AWVisualTemplate page, ElfField elf, DataField field, String format) {
            super(page, elf, field, new JTextField(), null, null);
            this.pattern = format == null || format.isEmpty() || "Date".equals(format) ? "dd/MM/yyyy" : format;
            start();
        }

        @Override
        String display() {
            Object c = field.getContent();
            return c instanceof Date ? new SimpleDateFormat(pattern).format((Date) c) : field.getString("");
        }

        @Override
        Object parse(String text) {
            SimpleDateFormat f = new SimpleDateFormat(pattern);
            f.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = f.parse(text, pos);
            return d == null || pos.getIndex() != text.length() ? null : d;
        }
    }

    // ======================================================================== check box, choice, barcode

    static final class Check extends Facet {
        private final JCheckBox box;
        private final Border border;
        private final boolean borderPainted;
        private final String tip;
        private Boolean fieldEnabled;

        Check(AWVisualTemplate page, JCheckBox box, DataField field) {
            super(page, field);
            this.box = box;
            this.border = box.getBorder();
            this.borderPainted = box.isBorderPainted();
            this.tip = box.getToolTipText();
            box.addActionListener(e -> userCommit(false));
            start();
        }

        @Override
        void showValue() {
            box.setSelected(field.getBoolean(false));
            if (fieldEnabled == null || fieldEnabled != field.isEnabled()) {
                // Only the field's own changes of state touch the box, so a page's setEnabled stays.
                if (fieldEnabled != null || !field.isEnabled()) box.setEnabled(field.isEnabled());
                fieldEnabled = field.isEnabled();
            }
            boolean error = field.getError() != null;
            box.setBorderPainted(error || borderPainted);
            box.setBorder(error ? BorderFactory.createLineBorder(Color.RED, 2) : border);
            box.setToolTipText(error ? field.getError() : tip);
        }

        @Override
        boolean editable() {
            return box.isEnabled() && field.isEnabled();
        }

        @Override
        void commit() {
            store(box.isSelected(), null);
        }
    }

    /** A fixed list of choices; the field holds the selected index (Integer). */
    static final class Choice extends ElfFacet {
        private final JComboBox<String> combo;

        Choice(AWVisualTemplate page, ElfField elf, DataField field, String[] choices) {
            super(page, elf, field);
            combo = new JComboBox<>(choices == null ? new String[0] : choices);
            combo.addActionListener(e -> userCommit(false));
            install(combo, null);
            start();
        }

        @Override
        void showValue() {
            int index = field.getContent() == null ? -1 : field.getInt(-1);
            combo.setSelectedIndex(index >= 0 && index < combo.getItemCount() ? index : -1);
            elf.refresh();
        }

        @Override
        void commit() {
            int index = combo.getSelectedIndex();
            store(index < 0 ? null : Integer.valueOf(index), null);
        }
    }

    static final class BarCode extends Facet {
        private final KBarCode label;

        BarCode(AWVisualTemplate page, KBarCode label, DataField field) {
            super(page, field);
            this.label = label;
            start();
        }

        @Override
        void showValue() {
            label.setCode(field.getString(""));
        }

        @Override
        boolean editable() {
            return false;
        }

        @Override
        void commit() {
        }
    }

    // ======================================================================== lookups

    /**
     * An editable combo listing a reference table's rows; the field holds the row's value of the
     * key column. Lookups of the same table bound to fields of the same data set form a group:
     * committing one gives every other its own column of the matching row ("" when none).
     */
    static final class Lookup extends ElfFacet {
        private final JComboBox<String> combo = new JComboBox<>();
        private final HTModel model;
        private final RefTables.Table table;
        private final int keyColumn;
        private final List<Integer> shownColumns;
        private final DataField restrictBy;
        private final int restrictColumn;
        private final ElfField[] targets;
        private final int[] targetColumns;
        private List<String[]> rows = new ArrayList<>();

        /**
         * keyColumn: the table column the field holds; shown: the columns an entry shows; restrictBy
         * (or null): the field whose value the restrictColumn of a row must hold; targets[i] (or
         * null) gets targetColumns[i] of the chosen row.
         */
        Lookup(AWVisualTemplate page, ElfField elf, DataField field, HTModel model, int keyColumn, List<Integer> shown,
                DataField restrictBy, int restrictColumn, ElfField[] targets, int[] targetColumns) {
            super(page, elf, field);
            this.model = model;
            this.table = model.getTable();
            this.keyColumn = keyColumn;
            this.shownColumns = shown.isEmpty() ? List.of(keyColumn) : shown;
            this.restrictBy = restrictColumn < 0 ? null : restrictBy;
            this.restrictColumn = restrictColumn;
            this.targets = targets;
            this.targetColumns = targetColumns;
            combo.setEditable(true);
            combo.addActionListener(this::comboAction);
            combo.getEditor().getEditorComponent().addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent e) {
                    if (!e.isTemporary()) userCommit(true);
                }
            });
            install(combo, null);
            page.lookups.add(this);
            if (this.restrictBy != null) this.restrictBy.addChangeListener(this::show);
            start();
        }

        /** The rows the list offers now. */
        private List<String[]> currentRows() {
            List<String[]> all = model.rows();
            if (restrictBy == null) return all;
            String v = restrictBy.getString("");
            List<String[]> kept = new ArrayList<>();
            for (String[] r : all) if (table.value(r, restrictColumn).equals(v)) kept.add(r);
            return kept;
        }

        private String entry(String[] row) {
            StringBuilder b = new StringBuilder();
            for (int c : shownColumns) {
                if (b.length() > 0) b.append(" - ");
                b.append(table.value(row, c));
            }
            return b.toString();
        }

        @Override
        void showValue() {
            List<String[]> now = currentRows();
            if (!sameRows(now, rows) || combo.getItemCount() != now.size()) {
                rows = now;
                combo.removeAllItems();
                for (String[] r : rows) combo.addItem(entry(r));
            }
            String text = field.getString("");
            if (!text.equals(String.valueOf(combo.getEditor().getItem())) || combo.getSelectedItem() == null
                    || !text.equals(String.valueOf(combo.getSelectedItem()))) {
                combo.setSelectedItem(text);
                combo.getEditor().setItem(text);
            }
            elf.refresh();
        }

        private static boolean sameRows(List<String[]> a, List<String[]> b) {
            if (a.size() != b.size()) return false;
            for (int i = 0; i < a.size(); i++) if (a.get(i) != b.get(i)) return false;
            return true;
        }

        private void comboAction(ActionEvent e) {
            if (updating) return;
            if ("comboBoxChanged".equals(e.getActionCommand())) {
                int i = combo.getSelectedIndex();
                if (i >= 0 && i < rows.size()) {
                    lastCommitEvent = EventQueue.getCurrentEvent();
                    commitRow(rows.get(i));
                }
            } else if ("comboBoxEdited".equals(e.getActionCommand())) {
                userCommit(true);
            }
        }

        @Override
        void commit() {
            String text = String.valueOf(combo.getEditor().getItem()).trim();
            List<String[]> now = currentRows();
            for (String[] r : now) {
                if (entry(r).equals(text)) {
                    commitRow(r);
                    return;
                }
            }
            String value = text.isEmpty() ? null : text;
            String[] row = null;
            if (value != null) {
                for (String[] r : now) {
                    if (table.value(r, keyColumn).equals(value)) {
                        row = r;
                        break;
                    }
                }
            }
            final String[] found = row;
            boolean changed = !same(field.getContent(), value);
            store(value, changed ? () -> fillOthers(found) : null);
        }

        /** The user chose that row from the list. */
        private void commitRow(String[] row) {
            store(table.value(row, keyColumn), () -> fillOthers(row));
        }

        /** The group's other fields and the targets take their columns of the row (or ""). */
        private void fillOthers(String[] row) {
            for (Lookup other : new ArrayList<>(page.lookups)) {
                if (other == this || other.field == field || other.table != table
                        || other.field.getParent() != field.getParent()) continue;
                other.set(other.field, row == null ? "" : table.value(row, other.keyColumn));
            }
            if (targets != null) {
                for (int i = 0; i < targets.length && i < targetColumns.length; i++) {
                    DataField target = targets[i] == null ? null : targets[i].getDataField();
                    if (target == null || target == field) continue;
                    set(target, row == null ? "" : table.value(row, targetColumns[i]));
                }
            }
        }

        private void set(DataField target, String value) {
            if (same(target.getContent(), value)) return;
            target.tryToSetContent(value);
            Document doc = page.getDocument();
            if (doc != null) doc.fire(new KernelEvent(target, KernelEventConstants.DATA_CHANGED));
        }
    }

    /** The table columns a lookup format shows: a FormatDictionary name, or a layout "COL [..] ..; COL ..". */
    static List<Integer> columns(RefTables.Table table, String format) {
        List<Integer> out = new ArrayList<>();
        if (format == null) return out;
        List<String> names = FormatDictionary.getInstance().getLookupFormat(format);
        if (names.isEmpty()) names = layoutColumns(format);
        for (String n : names) {
            int c = table.column(n.trim());
            if (c >= 0) out.add(c);
        }
        return out;
    }

    /** The column names of a layout "MOD_COD [U3] * 30; CP1_COD [N1] 15; MOD_DSC 300" (first word of each part). */
    static List<String> layoutColumns(String layout) {
        List<String> out = new ArrayList<>();
        if (layout == null) return out;
        for (String part : layout.split(";")) {
            String p = part.trim();
            if (p.isEmpty()) continue;
            out.add(p.split("\\s+")[0]);
        }
        return out;
    }
}
