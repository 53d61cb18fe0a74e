// Stand-in for the host's AWVisualTemplate: a page of absolutely placed labels, fields and boxes, whose facets bind fields to the document.
package un.adtcommons.client.visual;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import so.kernel.client.FormatDictionary;
import so.kernel.client.elf.ElfField;
import so.kernel.client.elf.ElfFieldPool;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.HTModel;
import so.kernel.core.Rule;
import so.kernel.core.VisualFacet;
import so.swing.KBarCode;

public class AWVisualTemplate extends JPanel {

    private static final long serialVersionUID = 1L;
    private static final Font DEFAULT_LABEL_FONT = new Font(Font.DIALOG, Font.PLAIN, 12);

    /** Hands out the page's ElfFields; set before the subclass's field initialisers run. */
    protected ElfFieldPool elfFieldPool = new ElfFieldPool();

    private transient Document document;
    private Color stripeForeground = Color.WHITE;
    private Color stripeBackground = new Color(70, 70, 70);
    private final transient List<VisualFacet> visualFacets = new ArrayList<>();
    /** The page's lookup facets (their groups are found here). */
    final transient List<FieldFacets.Lookup> lookups = new ArrayList<>();
    /** Title stripes and boxes: kept behind the other components. */
    private final transient Set<Component> decorations = Collections.newSetFromMap(new IdentityHashMap<>());

    /** A page of that size; the subclass's constructor builds it (initVisualControlsI18n). */
    public AWVisualTemplate(int width, int height) {
        super(null);
        setPreferredSize(new Dimension(width, height));
        setSize(width, height);
    }

    // ------------------------------------------------------------------ life cycle

    /** Builds the page's controls in the user's language: initVisualControls. */
    public void initVisualControlsI18n() {
        initVisualControls();
    }

    public void initVisualControls() {
    }

    public void initFacets() {
    }

    public void initRules() {
    }

    /** Attaches the document: keeps it, then initFacets, then initRules. */
    public void setDocument(Document doc) {
        this.document = doc;
        initFacets();
        initRules();
    }

    public Document getDocument() {
        return document;
    }

    public DataSet ds(String name) {
        return document.ds(name);
    }

    public DataField de(String name) {
        return document.de(name);
    }

    // ------------------------------------------------------------------ layout

    /** Decorations go behind; other components in front of them, in the order added. */
    @Override
    protected void addImpl(Component comp, Object constraints, int index) {
        if (index == -1 && !decorations.contains(comp)) {
            Component[] all = getComponents();
            for (int i = 0; i < all.length; i++) {
                if (decorations.contains(all[i])) {
                    index = i;
                    break;
                }
            }
        }
        super.addImpl(comp, constraints, index);
    }

    private void addDecoration(JComponent c, int x, int y, int w, int h) {
        c.setBounds(x, y, w, h);
        decorations.add(c);
        add(c);
    }

    public Font getDefaultJLabelFont() {
        return DEFAULT_LABEL_FONT;
    }

    /** The colours of the title stripes added after: text, stripe. */
    public void setDefaultKTitleStripeForeground(Color foreground, Color background) {
        if (foreground != null) stripeForeground = foreground;
        if (background != null) stripeBackground = background;
    }

    private JLabel stripe(String title, Color fg, Color bg) {
        JLabel l = new JLabel(" " + (title == null ? "" : title));
        l.setFont(DEFAULT_LABEL_FONT.deriveFont(Font.BOLD));
        l.setOpaque(true);
        l.setForeground(fg);
        l.setBackground(bg);
        return l;
    }

    /** A title stripe in the default stripe colours. */
    public void addTitleStripeAndFlag(int x, int y, int w, int h, String title) {
        addDecoration(stripe(title, stripeForeground, stripeBackground), x, y, w, h);
    }

    /** A box with a border of that colour and thickness, its title on a stripe of the border's colour. */
    public void addTitleStripeAndFlagAndBorder(int x, int y, int w, int h, String title, Color border, Color titleColor,
            int thickness) {
        JPanel box = new JPanel(new BorderLayout());
        box.setOpaque(false);
        box.setBorder(BorderFactory.createLineBorder(border, thickness));
        JLabel s = stripe(title, titleColor, border);
        s.setPreferredSize(new Dimension(w, 22));
        box.add(s, BorderLayout.NORTH);
        addDecoration(box, x, y, w, h);
    }

    /** A box with a titled line border. */
    public void addTitledBorder(int x, int y, int w, int h, String title) {
        JPanel box = new JPanel();
        box.setOpaque(false);
        box.setBorder(BorderFactory.createTitledBorder(title));
        addDecoration(box, x, y, w, h);
    }

    /** A box with a titled border: line colour, title colour, background, title justification (TitledBorder.LEFT...). */
    public void addTitledBorder(int x, int y, int w, int h, String title, Color line, Color titleColor, Color background,
            int justification) {
        JPanel box = new JPanel();
        box.setOpaque(false);
        box.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(line), title, justification,
                TitledBorder.DEFAULT_POSITION, DEFAULT_LABEL_FONT, titleColor));
        addDecoration(box, x, y, w, h);
    }

    /** A label. */
    public void add(int x, int y, int w, int h, String text) {
        JLabel l = new JLabel(text);
        l.setFont(DEFAULT_LABEL_FONT);
        l.setBounds(x, y, w, h);
        add(l);
    }

    /** A field, check box, barcode or button at those bounds, with that tooltip. */
    public void add(int x, int y, int w, int h, JComponent component, String tooltip) {
        component.setBounds(x, y, w, h);
        component.setToolTipText(tooltip == null || tooltip.isEmpty() ? null : tooltip);
        add(component);
    }

    // ------------------------------------------------------------------ facets

    /** Text of that format ("UN17": upper case, 17 at most; "X300": 300 at most). */
    public void addFacetText(ElfField elf, DataField field, String format) {
        new FieldFacets.Text(this, elf, field, format, false);
    }

    /** Text over several lines. */
    public void addFacetMemo(ElfField elf, DataField field, String format) {
        new FieldFacets.Text(this, elf, field, format, true);
    }

    /** Text (the host keeps a history of entries under the key). */
    public void addFacetTextHistory(ElfField elf, DataField field, String format, String historyKey) {
        new FieldFacets.Text(this, elf, field, format, false);
    }

    /** A number (BigDecimal; Integer when the field holds an Integer). */
    public void addFacetNumeric(ElfField elf, DataField field, String format) {
        new FieldFacets.Numeric(this, elf, field, format, false);
    }

    /** A number not below zero: a negative entry is refused. */
    public void addFacetNumericPositive(ElfField elf, DataField field, String format) {
        new FieldFacets.Numeric(this, elf, field, format, true);
    }

    /** A date (SimpleDateFormat pattern; "Date" = dd/MM/yyyy). */
    public void addFacetDate(ElfField elf, DataField field, String format) {
        new FieldFacets.DateFacet(this, elf, field, format);
    }

    /** A yes/no field (Boolean). */
    public void addFacetCheck(JCheckBox box, DataField field) {
        new FieldFacets.Check(this, box, field);
    }

    /** One of the choices; the field holds the chosen index (Integer). */
    public void addFacetChoice(ElfField elf, DataField field, String[] choices) {
        new FieldFacets.Choice(this, elf, field, choices);
    }

    /** The barcode shows the field's text. */
    public void addFacet(KBarCode barCode, DataField field) {
        new FieldFacets.BarCode(this, barCode, field);
    }

    /** A lookup of the model's rows shown in the format's columns; a text field when model is null. */
    public void addFacetHistorize(ElfField elf, DataField field, HTModel model, String lookupFormat) {
        if (model == null) {
            addFacetText(elf, field, lookupFormat);
            return;
        }
        new FieldFacets.Lookup(this, elf, field, model, model.getColumn(), FieldFacets.columns(model.getTable(), lookupFormat),
                null, -1, null, null);
    }

    /**
     * A lookup listing only the rows whose restriction column (property restrict.TABLE of the
     * formats) holds restrictBy's value.
     */
    public void addFacetHistorizeRestricted(ElfField elf, DataField field, HTModel model, String lookupFormat,
            DataField restrictBy) {
        if (model == null) {
            addFacetText(elf, field, lookupFormat);
            return;
        }
        String column = FormatDictionary.getInstance().getRestrictColumn(model.getTable().name);
        int restrictColumn = column == null ? -1 : model.getTable().column(column);
        new FieldFacets.Lookup(this, elf, field, model, model.getColumn(), FieldFacets.columns(model.getTable(), lookupFormat),
                restrictBy, restrictColumn, null, null);
    }

    /**
     * A lookup whose layout ("MOD_COD [U3] * 30; CP1_COD [N1] 15; MOD_DSC 300") names the columns;
     * the field holds layout column col; choosing a row gives targets[i] layout column i.
     */
    public void addFacetHistorizeMultipleData(ElfField elf, DataField field, HTModel model, int col, String layout,
            ElfField[] targets) {
        if (model == null) {
            addFacetText(elf, field, null);
            return;
        }
        List<String> names = FieldFacets.layoutColumns(layout);
        int[] columns = new int[names.size()];
        for (int i = 0; i < columns.length; i++) columns[i] = model.getTable().column(names.get(i));
        int key = col >= 0 && col < columns.length && columns[col] >= 0 ? columns[col] : model.getColumn();
        new FieldFacets.Lookup(this, elf, field, model, key, FieldFacets.columns(model.getTable(), layout), null, -1, targets,
                columns);
    }

    /**
     * A lookup of a restricted model; targets null: like addFacetHistorize; else choosing a row
     * gives targets[i] the column (model column + i).
     */
    public void addFacetHistorizeRestrictedMultipleData(ElfField elf, DataField field, HTModel restricted, String format,
            ElfField[] targets) {
        if (restricted == null || targets == null) {
            addFacetHistorize(elf, field, restricted, format);
            return;
        }
        int[] columns = new int[targets.length];
        for (int i = 0; i < columns.length; i++) columns[i] = restricted.getColumn() + i;
        new FieldFacets.Lookup(this, elf, field, restricted, restricted.getColumn(),
                FieldFacets.columns(restricted.getTable(), format), null, -1, targets, columns);
    }

    /** Keeps a facet (table facets bind themselves). */
    public void addVisualFacet(VisualFacet facet) {
        visualFacets.add(facet);
    }

    /** Registers the rule on the field for that event id. */
    public void addRule(DataField field, Rule rule, int eventId) {
        field.addRule(rule, eventId);
    }
}
