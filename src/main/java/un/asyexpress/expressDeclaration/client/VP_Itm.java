/*
 * Builds an item-details page for an express declaration: a form whose fields are bound to the
 * document's TMP group, and below it a table listing every entry of the ITM group. The Add button
 * fires ADD_ITEM on the document. Choosing Update item from the table's context menu copies the
 * selected entry into TMP and swaps the Add button for an Update button, which fires UPD_ITEM.
 * Delete item removes the selected entry by rank after a confirmation dialog. getTableItems must
 * run before initFacets and initRules, because both use the table and the menu items it creates.
 */
package un.asyexpress.expressDeclaration.client;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.FormatDictionary;
import so.kernel.client.elf.ElfField;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.SubDataSet;
import so.kernel.core.SubDocument;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetBigDecimal;
import so.kernel.core.client.facets.VisualFacetJInteger;
import so.kernel.core.client.facets.VisualFacetJTextField;
import so.kernel.core.format.BigDecimalFormat;
import so.swing.IconResourcer;
import so.swing.KButton;
import so.swing.KOptionPane;

import un.adtcommons.client.swing.KTable;
import un.adtcommons.client.swing.VisualFacetJTableSDSImpl;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.adtcommons.client.visual.DHMMapManager;
import un.asyexpress.expressDeclaration.C_expressDeclaration;
import un.asyexpress.expressDeclaration.D_expressDeclaration;
import un.asyexpress.expressDeclaration.client.rules.R_OpenTar;

/**
 * Acts as the ActionListener for its own two context menu items; the Add and Update buttons handle
 * their own actions.
 */
public class VP_Itm extends AWVisualTemplate implements ActionListener {

    private static final long serialVersionUID = 1L;
    /**
     * Starts null; getSubDocuments returns it as it is held.
     */
    private transient List<KNumberedSubDocument> subDocuments=null;

    /**
     * Form fields taken from the inherited pool. Each one is placed in initVisualControls and
     * bound to a TMP data element in initFacets, so a new field needs both steps.
     */
    private transient ElfField Fld_waybillRef = elfFieldPool.getElfField();
    private transient ElfField Fld_waybillSln = elfFieldPool.getElfField();
    private transient ElfField Fld_33a1= elfFieldPool.getElfField();
    private transient ElfField Fld_33b1= elfFieldPool.getElfField();
    private transient ElfField Fcx_34a1= elfFieldPool.getElfField();
    private transient ElfField Fld_351= elfFieldPool.getElfField();
    private transient ElfField Fcx_361= elfFieldPool.getElfField();
    private transient ElfField Ftx_31b1 = elfFieldPool.getElfField();
    private transient ElfField Ftx_31b2 = elfFieldPool.getElfField();
    private transient ElfField Ftx_31j1 = elfFieldPool.getElfField();
    private transient ElfField Ftx_31k1 = elfFieldPool.getElfField();
    private transient ElfField Fcx_41a1= elfFieldPool.getElfField();
    private transient ElfField Fld_41b1= elfFieldPool.getElfField();
    private transient ElfField Fld_31e1= elfFieldPool.getElfField();
    private transient ElfField Fcx_31f1= elfFieldPool.getElfField();
    private transient ElfField Fld_CusVal1 = elfFieldPool.getElfField();
    private transient ElfField Fld_CusCur1= elfFieldPool.getElfField();
    private transient ElfField Fld_InsVal1 = elfFieldPool.getElfField();
    private transient ElfField Fld_InsCur1= elfFieldPool.getElfField();
    private transient ElfField Fld_FrgVal1 = elfFieldPool.getElfField();
    private transient ElfField Fld_FrgCur1= elfFieldPool.getElfField();

    private transient KTable items;
    private JScrollPane spItems;

    /**
     * Width for each table column, in the same order as the header, data-name and facet arrays.
     * They total 1350, which fits inside the 1410-wide scroll pane.
     */
    private int[] table_columns_items= {30,110,110,70,60,100,80,100,70,70,70,310,100,70};
    /**
     * One alignment entry per column, passed with the widths to customizeTable; all 14 entries
     * hold the same value.
     */
    private int[] table_align_items= {0,0,0,0,
                                         0,0,0,0,
                                         0,0,0,0,
                                         0,0};

    /**
     * Headers are translated through lng when the page object is built. Position i here, in
     * dataNames_items and in the facet array of initMainTableFacetsItems all describe the same
     * column, so the four arrays must change together.
     */
    String [] columnNames_items = {lng("No"),lng("Waybill"),lng("Commodity code"),lng("Precision 2"),lng("Origin"),lng("Weight"),
                        lng("Supp. Code"),lng("Supp. Quantity"),lng("Pck. Code"),lng("Pck. Nbr"),lng("Preference"),
                        lng("Commercial description of goods"),lng("Customs value"),lng("Currency")};

    /**
     * Paths into each ITM entry. For example, TAR.HSC.NB1 is the commodity code that the form
     * binds as TMP TAR, HSC, NB1.
     */
    Object[] dataNames_items ={"RNK","WAYBILL","TAR.HSC.NB1","TAR.HSC.NB2","TAR.ORG",
            "TAR.WGT","TAR.SUP.COD","TAR.SUP.QTY","PCK.COD","PCK.NBR", "TAR.PRF",
            "TAR.DSC3","CUS.VAL","CUS.CUR"};


    /**
     * Public fields. setTableProperties enables and disables both items together, and updateItem
     * also follows each left click on a row.
     */
    public JMenuItem  updateItem;
    public JMenuItem  deleteItem;
    protected transient JPopupMenu popupMenuItem;
    /**
     * Press listener that opens the menu. It is registered on both the table and the scroll pane,
     * so a right click in the empty area below the rows also opens the menu.
     */
    private MouseAdapter popupMenuListenerItem;
    /**
     * Created in initVisualControls; updVisibleButton uses both buttons, so it must not run before
     * they exist.
     */
    private transient KButton Btn_add_item = null;
    private transient KButton Btn_upd_item = null;

    /**
     * Click handler added to both the table and its scroll pane, alongside the press listener from
     * popupMenuCreationHS. A left click selects the row under the pointer; any other button
     * prepares and shows the menu.
     */
    private class PopupMenuActivatorItem extends MouseAdapter {
        public void mouseClicked(final MouseEvent e) {

            int row = -1;
            if (e.getButton() == MouseEvent.BUTTON1) {
                // A click outside the table, such as on the scroll pane's empty area, disables
                // "Update item" because no row is under the pointer; a click on a row enables it
                // again while the table is enabled.
                if (!(e.getSource() instanceof KTable))
                {
                    updateItem.setEnabled(false);
                    return;
                }
                // rowAtPoint gives -1 below the last row, and in that case the selection and the
                // menu state are left as they were.
                row = ((KTable)e.getSource()).rowAtPoint(e.getPoint());
                if (row!=-1) {
                    items.setRowSelectionInterval(row,row);
                    // Mirrors the table's enabled flag, so a click cannot re-enable updating after
                    // setTableProperties(false) has disabled it.
                    updateItem.setEnabled(items.isEnabled());

                }
            } else
            {

                // Deferred to the event queue, so the menu is prepared and shown after the current
                // mouse event has been dispatched.
                SwingUtilities.invokeLater(
                        new Runnable() {public void run() {
                            preparePopupMenuHS(e);

                            //Affiche le menu contextuel
                            if(popupMenuItem != null){
                                popupMenuItem.show(e.getComponent(), e.getX(), e.getY());
                            }
                        }});
            }

        }

    }

    /**
     * Selects the row under the pointer so that the menu actions work on the row that was clicked,
     * and enables "Update item" again while the table is enabled; does nothing when the click is
     * below the last row.
     */
    protected void preparePopupMenuHS(MouseEvent event) {

        // Menu events coming from the scroll pane leave the current selection untouched.
        if (!(event.getSource() instanceof KTable))
        {
            return;
        }
        int row = ((KTable)event.getSource()).rowAtPoint(event.getPoint());
        if (row!=-1) {
            items.setRowSelectionInterval(row,row);
            updateItem.setEnabled(items.isEnabled());

        }
    }

    /**
     * Builds the context menu and its press listener. It is called once from getTableItems after
     * both the table and the scroll pane exist, because the listener is attached to both of them.
     */
    public void popupMenuCreationHS(){
        popupMenuItem = new JPopupMenu(lng("Item"));

        // Both menu items report to this page's actionPerformed, which tells them apart by event
        // source.
        updateItem= new JMenuItem(lng("Update item"),IconResourcer.getIcon("img/Btn_View_Normal.gif"));
        popupMenuItem.add(updateItem);
        updateItem.addActionListener(this);

         deleteItem = new JMenuItem(lng("Delete item"),IconResourcer.getIcon("img/Btn_Delete_Normal.gif"));
        popupMenuItem.add(deleteItem);
        deleteItem.addActionListener(this);




        popupMenuListenerItem = new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                // Shows the context menu on the items table or its scroll pane for a popup trigger or right click
                if(e.getSource().equals(spItems) || e.getSource().equals(items)){
                    if((e.isPopupTrigger()) || (SwingUtilities.isRightMouseButton(e))){
                        viewPopupHS(e);
                    }
                }
            }
        };
        items.addMouseListener(popupMenuListenerItem);
        spItems.addMouseListener(popupMenuListenerItem);

    }
    /**
     * Selects the row pressed, then shows the popup at the press position.
     */
    public void viewPopupHS(MouseEvent e){
        items.add(popupMenuItem);
        preparePopupMenuHS(e);
        popupMenuItem.show(e.getComponent(), e.getX(), e.getY());
    }

    /**
     * The 1450 by 800 page size matches the 1450-wide title stripe drawn at the top.
     */
    public VP_Itm(){
        super(1450,800);
        initVisualControlsI18n();
    }

    /**
     * Places each element by x, y, width and height. Captions sit on the row at y 80 with their
     * fields at y 110, the marks and description texts at y 170, and the memo at y 200. The two
     * buttons and the table come after these.
     */
    public void initVisualControls() {

        addTitleStripeAndFlag(0,0,1450,25,lng("Express Declaration - Items details"));

        Color goodsBorder = new Color(8,99,104);
        addTitleStripeAndFlagAndBorder(20,40,1430,210, lng("Goods details on a specific item"),goodsBorder,Color.WHITE,2);
        add(30,80,200,20,lng("Waybill"));
        add(30,110,250,20,Fld_waybillRef,lng("Waybill reference"));

        add(290,80,50,20,lng("Line"));
        add(290,110,50,20,Fld_waybillSln,lng("Waybill split line number"));

        add(350,80,250,20,lng("Commodity code"));
        add(350,110,70,20,Fld_33a1,lng("Harmonized system commodity code"));
        add(430,110,40,20,Fld_33b1,lng("Commodity code (national precision # 2"));

        add(480,80,90,20,lng("Origin"));
        add(480,110,40,20,Fcx_34a1,lng("Country of origin - code"));

        add(530,80,90,20,lng("Weight"));
        add(530,110,90,20,Fld_351,lng("Gross mass"));

        add(630,80,140,20,lng("Supplementary units"));
        add(630,110,40,20,Fcx_41a1,lng("Supplementary units, code"));
        add(680,110,90,20,Fld_41b1,lng("Supplementary units, quantity"));

        add(780,80,140,20,lng("Packages"));
        add(780,110,50,20,Fcx_31f1,lng("Kind of packages - code"));
        add(840,110,60,20,Fld_31e1,lng("Number of packages - item"));

        add(910,80,75,20,lng("Preference"));
        add(910,110,70,20,Fcx_361,lng("Preference code"));

        add(990,80,120,20,lng("Customs value"));
        add(990,110,80,20,Fld_CusVal1,lng("Customs value amount"));
        add(1080,110,50,20,Fld_CusCur1,lng("Customs value currency"));

        add(1140,80,120,20,lng("Insurance value"));
        add(1140,110,80,20,Fld_InsVal1,lng("Insurance value amount"));
        add(1230,110,50,20,Fld_InsCur1,lng("Insurance value currency"));

        add(1290,80,120,20,lng("Freight value"));
        add(1290,110,80,20,Fld_FrgVal1,lng("Freight value amount"));
        add(1380,110,50,20,Fld_FrgCur1,lng("Freight value currency"));

        add(30,140,250,20,lng("Marks"));
        add(30,170,350,20,Ftx_31b1,lng("Marks"));

        add(400,140,250,20,lng("Goods'owner /Notify"));
        add(400,170,350,20,Ftx_31b2,lng("Goods'owner /Notify"));

        add(770,140,300,20,lng("Commercial description of goods"));
        add(770,170,660,20,Ftx_31k1,lng("Commercial description of goods"));

        add(30,200,1400,40,Ftx_31j1,lng("Description of goods"));

        Color waybillBorder = new Color(73,83,207);

        // Fires ADD_ITEM on the document; the page changes no data itself, so the handlers of that
        // event decide what becomes of the TMP content.
        Btn_add_item = new KButton("Add",lng("Add Item"))
        {
            private static final long serialVersionUID = 1L;
            public void actionPerformed(final ActionEvent e) {
                D_expressDeclaration doc = (D_expressDeclaration)getDocument();
                doc.fire(new KernelEvent(doc, C_expressDeclaration.ADD_ITEM));

            }
        };

        add(1410,80,20,20,Btn_add_item,lng("Add Item"));
        Btn_upd_item = new KButton("Refresh",lng("Update Item"))
        {
            private static final long serialVersionUID = 1L;
            // Fires UPD_ITEM. This button is shown only after loadItemForUpdate has copied an
            // entry into TMP.
            public void actionPerformed(final ActionEvent e) {
                D_expressDeclaration doc = (D_expressDeclaration)getDocument();
                doc.fire(new KernelEvent(doc, C_expressDeclaration.UPD_ITEM));

            }
        };

        // Both buttons share one position; updVisibleButton shows only one of them
        add(1410,80,20,20,Btn_upd_item,lng("Update Item"));

        addTitleStripeAndFlagAndBorder(20,260,1430,350, lng("Items summary"),waybillBorder,Color.WHITE,2);
        // Builds the table, scroll pane and context menu once; initFacets and initRules rely on
        // them.
        getTableItems();
    }

    /**
     * Lazily creates the table. The null check makes repeated calls return the same table without
     * adding another scroll pane or another set of listeners.
     */
    public KTable getTableItems() {
        if (items == null) {
            items = new KTable(getDefaultJLabelFont(), 20, true);
            items.setOpaque(false);
            items = new KTable(getDefaultJLabelFont(), 20, true, new Color(0xC6D9F1), Color.white, new Color(0xC6D9F1), new Color(0, 0, 0x7D));
            items.setRowHeight(25);
            items.setBackground(new Color(255, 255, 255, 0));
            items.setFocusable(true);
            items.setEnabled(true);
            items.setRowSelectionAllowed(true);
            // Single selection keeps getSelectedRow pointing at the one row that delete and update
            // act on.
            items.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            spItems = new JScrollPane(items);
            spItems.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, new Color(150, 150, 150), Color.white, Color.white, Color.white));
            // Positioned by absolute location and size, below the Items summary border that starts
            // at y 260.
            spItems.setLocation(30, 360);
            spItems.setSize(1410, 300);
            spItems.getViewport().setOpaque(false);
            spItems.setOpaque(false);
            spItems.setFocusable(true);

            // Must follow the creation of spItems, because popupMenuCreationHS adds its listener
            // to it.
            popupMenuCreationHS();
            PopupMenuActivatorItem p=new PopupMenuActivatorItem();
            spItems.addMouseListener(p);
            items.addMouseListener(p);
            this.add(spItems);
        }
        return items;
    }


    /**
     * Binds each form field to its TMP element with a format key. Code fields get a lookup model
     * of a code table plus a display key; for example, origin uses UN_CTY_TAB. The method needs
     * items to exist, since initMainTableFacetsItems configures it.
     */
    public void initFacets() {
        final D_expressDeclaration doc = (D_expressDeclaration) getDocument();
        DataSet tmp_itm = doc.ds("TMP");
        addFacetText(Fld_waybillRef, tmp_itm.de("WAYBILL"),"UX17");
        addFacetText(Fld_waybillSln, tmp_itm.de("SLN"),"N3");
        addFacetText(Fld_33a1, tmp_itm.ds("TAR").ds("HSC").de("NB1"),"HS_Code");
        addFacetText(Fld_33b1, tmp_itm.ds("TAR").ds("HSC").de("NB2"),"N3");
        // Lookups for country, unit, package and preference come through DHMMapManager. The three
        // currency fields below use the document's own htModel on UN_CUR_TAB instead.
        addFacetHistorize(Fcx_34a1, tmp_itm.ds("TAR").de("ORG"),DHMMapManager.getModel(doc,"UN_CTY_TAB",0),"CTY_CODNAM");
        addFacetNumericPositive(Fld_351, tmp_itm.ds("TAR").de("WGT"),"WGT");
        addFacetHistorize(Fcx_41a1, tmp_itm.ds("TAR").ds("SUP").de("COD"),DHMMapManager.getModel(doc,"UN_UOM_TAB",0),"UOM_CODNAM");
        addFacetNumericPositive(Fld_41b1, tmp_itm.ds("TAR").ds("SUP").de("QTY"),"SUP");
        addFacetHistorize(Fcx_31f1, tmp_itm.ds("PCK").de("COD"),DHMMapManager.getModel(doc,"UN_PKG_TAB",0),"PCK_CODNAM");
        addFacetNumericPositive(Fld_31e1, tmp_itm.ds("PCK").de("NBR"),"Pack_Nbr");
        addFacetHistorize(Fcx_361, tmp_itm.ds("TAR").de("PRF"),DHMMapManager.getModel(doc,"UN_PRF_TAB",0),"PRF_CODNAM");
        addFacetMemo(Ftx_31j1, tmp_itm.ds("TAR").de("DSC"),"X300*3*100");
        addFacetText(Ftx_31b1, tmp_itm.ds("TAR").de("MRK"),"X35");
        addFacetText(Ftx_31b2, tmp_itm.ds("TAR").de("MK2"),"X50");
        addFacetText(Ftx_31k1, tmp_itm.ds("TAR").de("DSC3"),"X50");
        // Value amounts use the same FMU key as the Customs value column of the table, just as
        // weight, quantity and package count share WGT, SUP and Pack_Nbr, so the form and the
        // table format numbers alike.
        addFacetNumeric(Fld_CusVal1,tmp_itm.ds("CUS").de("VAL"),"FMU");
        addFacetHistorize(Fld_CusCur1, tmp_itm.ds("CUS").de("CUR"),doc.htModel("UN_CUR_TAB",0),"CUR_CODNAM");
        addFacetNumeric(Fld_InsVal1,tmp_itm.ds("INS").de("VAL"),"FMU");
        addFacetHistorize(Fld_InsCur1, tmp_itm.ds("INS").de("CUR"),doc.htModel("UN_CUR_TAB",0),"CUR_CODNAM");
        addFacetNumeric(Fld_FrgVal1,tmp_itm.ds("FRG").de("VAL"),"FMU");
        addFacetHistorize(Fld_FrgCur1, tmp_itm.ds("FRG").de("CUR"),doc.htModel("UN_CUR_TAB",0),"CUR_CODNAM");
        initMainTableFacetsItems();

    }

    /**
     * Connects the table to the ITM group: each column gets a facet, and columnFormats maps column
     * indexes to numeric format keys. Returns silently when there is no document yet.
     */
    public void initMainTableFacetsItems(){

        D_expressDeclaration doc = (D_expressDeclaration)getDocument();
        if(doc==null){return;}

        final SubDataSet items_ = (SubDataSet)doc.ds("ITM");
        DataField dataField = new DataField("ITM",ds("ITM"));
        items.setAutoscrolls(true);



        // One facet per column, in header order. The rank column uses an integer facet; columns 5,
        // 7, 9 and 12 use BigDecimal facets with patterns from the same format keys the form uses;
        // the rest are text.
        VisualFacet[] visualFacet= new VisualFacet [] {
                new  VisualFacetJInteger (items_, new JTextField()),
                new  VisualFacetJTextField (items_, new JTextField()),
                new  VisualFacetJTextField (items_, new JTextField()),
                new  VisualFacetJTextField (items_, new JTextField()),
                new  VisualFacetJTextField (items_, new JTextField()),
                new VisualFacetBigDecimal(items_, new JTextField(), new BigDecimalFormat(FormatDictionary.getInstance().getNumericFormat("WGT").toPattern())),
                new  VisualFacetJTextField (items_, new JTextField()),
                new VisualFacetBigDecimal(items_, new JTextField(), new BigDecimalFormat(FormatDictionary.getInstance().getNumericFormat("SUP").toPattern())),
                new  VisualFacetJTextField (items_, new JTextField()),
                new VisualFacetBigDecimal(items_, new JTextField(), new BigDecimalFormat(FormatDictionary.getInstance().getNumericFormat("Pack_Nbr").toPattern())),
                new  VisualFacetJTextField (items_, new JTextField()),
                new  VisualFacetJTextField (items_, new JTextField()),
                new VisualFacetBigDecimal(items_, new JTextField(), new BigDecimalFormat(FormatDictionary.getInstance().getNumericFormat("FMU").toPattern())),
                new  VisualFacetJTextField (items_, new JTextField())


        };

        // Keys are column indexes: 0 No, 5 Weight, 7 Supp. Quantity, 9 Pck. Nbr, 12 Customs value.
        Map<Integer, String> columnFormats = new HashMap<Integer, String>();
        columnFormats.put(0, "Itm_Nbr");
        columnFormats.put(5, "WGT");
        columnFormats.put(7, "SUP");
        columnFormats.put(9, "Pack_Nbr");
        columnFormats.put(12, "FMU");

        addVisualFacet(new VisualFacetJTableSDSImpl(dataField, items, columnNames_items, dataNames_items, visualFacet, false, false,columnFormats));
        // Widths and alignments are applied after the table facet has been added.
        items.customizeTable(table_columns_items, table_align_items);



    }

    /**
     * Handles the two context menu items. Table rows start at 0 while ITM entries are ranked from
     * 1, so the selected row is shifted by one: the third row (row 2) becomes rank 3. With no
     * selection (-1), nothing happens.
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if(source.equals(deleteItem))
        {
            int row = items.getSelectedRow();
            if (row != -1)
            {
                int choix = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),lng("Would you like to delete this item?"), lng("Warning!"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                // The item is deleted only when the dialog returns OK.
                if (choix == JOptionPane.OK_OPTION)
                {
                    D_expressDeclaration doc = (D_expressDeclaration)this.getDocument();

                    KNumberedSubDataSet itm_sds=(KNumberedSubDataSet)doc.ds("ITM");
                    int rank = row + 1;
                    // Removes the entry at that rank from the ITM group.
                    itm_sds.deleteDocument(rank);

                }

            }

        } else if (source.equals(updateItem))
        {   int row = items.getSelectedRow();
            if (row != -1)
            {
                loadItemForUpdate(row+1);
            }
        }

    }

    /**
     * Copies the ITM entry at the given rank into TMP, where the form fields are bound, and then
     * switches to the Update button. changeOriginalContent is called on each element right after
     * it is set, so the copied value becomes that element's original content.
     */
    private void loadItemForUpdate(int rank)
    {
        D_expressDeclaration doc = (D_expressDeclaration) getDocument();
        KNumberedSubDataSet sds_Items = (KNumberedSubDataSet) doc.ds("ITM");
        SubDocument subDoc = sds_Items.getDocument(rank);
        DataSet tmp_items= doc.ds("TMP");
        // Text elements are read with getString(""), so an empty source element gives an empty
        // string.
        tmp_items.de("WAYBILL").tryToSetContent(subDoc.de("WAYBILL").getString(""));tmp_items.de("WAYBILL").changeOriginalContent();
        tmp_items.de("SLN").tryToSetContent(subDoc.de("SLN").getString(""));tmp_items.de("SLN").changeOriginalContent();

        // NB1 carries the lookup rule added in initRules. The lines below write NB2, then NB1,
        // then NB2 again, each followed by its changeOriginalContent call.
        tmp_items.ds("TAR").ds("HSC").de("NB1").changeOriginalContent();
        tmp_items.ds("TAR").ds("HSC").de("NB2").tryToSetContent(subDoc.ds("TAR").ds("HSC").de("NB2").getString(""));tmp_items.ds("TAR").ds("HSC").de("NB2").changeOriginalContent();

        tmp_items.ds("TAR").ds("HSC").de("NB1").tryToSetContent(subDoc.ds("TAR").ds("HSC").de("NB1").getString(""));tmp_items.ds("TAR").ds("HSC").de("NB1").changeOriginalContent();
        tmp_items.ds("TAR").ds("HSC").de("NB2").tryToSetContent(subDoc.ds("TAR").ds("HSC").de("NB2").getString(""));tmp_items.ds("TAR").ds("HSC").de("NB2").changeOriginalContent();

        tmp_items.ds("TAR").de("ORG").tryToSetContent(subDoc.ds("TAR").de("ORG").getString(""));tmp_items.ds("TAR").de("ORG").changeOriginalContent();

        // Weight, quantity and the three value amounts copy the raw content object. The package
        // count below goes through getDouble(0.0) instead, so an empty count arrives as 0.0.
        tmp_items.ds("TAR").de("WGT").tryToSetContent(subDoc.ds("TAR").de("WGT").getContent());tmp_items.ds("TAR").de("WGT").changeOriginalContent();

        tmp_items.ds("TAR").ds("SUP").de("COD").tryToSetContent(subDoc.ds("TAR").ds("SUP").de("COD").getString(""));tmp_items.ds("TAR").ds("SUP").de("COD").changeOriginalContent();
        
        tmp_items.ds("TAR").ds("SUP").de("QTY").tryToSetContent(subDoc.ds("TAR").ds("SUP").de("QTY").getContent());tmp_items.ds("TAR").ds("SUP").de("QTY").changeOriginalContent();

        tmp_items.ds("PCK").de("COD").tryToSetContent(subDoc.ds("PCK").de("COD").getString(""));tmp_items.ds("PCK").de("COD").changeOriginalContent();
        
        tmp_items.ds("PCK").de("NBR").tryToSetContent(subDoc.ds("PCK").de("NBR").getDouble(0.0));tmp_items.ds("PCK").de("NBR").changeOriginalContent();

        tmp_items.ds("TAR").de("PRF").tryToSetContent(subDoc.ds("TAR").de("PRF").getString(""));tmp_items.ds("TAR").de("PRF").changeOriginalContent();
        
        tmp_items.ds("TAR").de("MRK").tryToSetContent(subDoc.ds("TAR").de("MRK").getString(""));tmp_items.ds("TAR").de("MRK").changeOriginalContent();
        
        tmp_items.ds("TAR").de("MK2").tryToSetContent(subDoc.ds("TAR").de("MK2").getString(""));tmp_items.ds("TAR").de("MK2").changeOriginalContent();

        tmp_items.ds("TAR").de("DSC3").tryToSetContent(subDoc.ds("TAR").de("DSC3").getString(""));tmp_items.ds("TAR").de("DSC3").changeOriginalContent();
        
        tmp_items.ds("TAR").de("DSC").tryToSetContent(subDoc.ds("TAR").de("DSC").getString(""));tmp_items.ds("TAR").de("DSC").changeOriginalContent();

        tmp_items.ds("CUS").de("VAL").tryToSetContent(subDoc.ds("CUS").de("VAL").getContent());tmp_items.ds("CUS").de("VAL").changeOriginalContent();

        tmp_items.ds("CUS").de("CUR").tryToSetContent(subDoc.ds("CUS").de("CUR").getString(""));tmp_items.ds("CUS").de("CUR").changeOriginalContent();
        
        tmp_items.ds("INS").de("VAL").tryToSetContent(subDoc.ds("INS").de("VAL").getContent());tmp_items.ds("INS").de("VAL").changeOriginalContent();
        
        tmp_items.ds("INS").de("CUR").tryToSetContent(subDoc.ds("INS").de("CUR").getString(""));tmp_items.ds("INS").de("CUR").changeOriginalContent();
        
        tmp_items.ds("FRG").de("VAL").tryToSetContent(subDoc.ds("FRG").de("VAL").getContent());tmp_items.ds("FRG").de("VAL").changeOriginalContent();
        
        tmp_items.ds("FRG").de("CUR").tryToSetContent(subDoc.ds("FRG").de("CUR").getString(""));tmp_items.ds("FRG").de("CUR").changeOriginalContent();



        // false shows Update and hides Add, so the next button press fires UPD_ITEM rather than
        // ADD_ITEM.
        updVisibleButton(false);
    }

    /**
     * The lookup event (130) of the TMP commodity code runs R_OpenTar on the TAR group. The page
     * starts in add mode.
     */
    public void initRules() {
        D_expressDeclaration doc = (D_expressDeclaration)getDocument();
        if (doc != null) {
            DataSet tmp_itm = doc.ds("TMP");
            addRule ( tmp_itm.ds("TAR").ds("HSC").de("NB1"), new R_OpenTar(tmp_itm.ds("TAR")), 130);
        }
        updVisibleButton (true);
        // Operation New or Retrieve enables the table and both menu items, and any other named
        // operation disables them. A null operation name leaves them unchanged. A started
        // operation named View then disables them in every case; for example, Retrieve combined
        // with View ends disabled.
        if (doc!= null && doc.getOperationClassName()!=null) { if ((doc.getOperationClassName()).equals("New") || (doc.getOperationClassName()).equals("Retrieve")) { setTableProperties(true);   }else     {   setTableProperties(false);    }}

        if (doc!= null && doc.getStartedOperation()!=null && doc.getStartedOperation().getName()!=null) { if ((doc.getStartedOperation().getName()).equals("View")) { setTableProperties(false); }    }

    }
    /**
     * Needs the menu items and the table created by getTableItems.
     */
    public void setTableProperties(boolean enabled ){
        deleteItem.setEnabled(enabled);updateItem.setEnabled(enabled);items.setEnabled(enabled);

    }

    /**
     * true shows Add and hides Update; false does the reverse.
     */
    public void updVisibleButton(boolean addButton) {
        Btn_upd_item.setVisible(!addButton);Btn_add_item.setVisible(addButton);

    }

    public  List<KNumberedSubDocument> getSubDocuments() {
        return subDocuments;
    }

    /**
     * Looks up the text for a key in the un.asyexpress message set through IntlObj. Every caption,
     * header and dialog text on this page goes through it.
     */
    public static String lng(String property)
    {
        return IntlObj.createMessage("un.asyexpress",property);


    }

}
