/*
 * Builds the Swing form for an express declaration document and binds its widgets to the
 * document's data. `initVisualControls` lays out four bordered areas: manifest, estimated taxes,
 * traders, and declaration with authorisation. It also creates the taxes and authorisations tables
 * once through their lazy getters. `initFacets` then asks the middle tier for the user's customs
 * offices and a CONFIG set, which can narrow the office and SAD model combos, and binds every
 * field and both tables to elements of the document. `initRules` disables the display-only fields.
 * A right-click on the authorisations table opens a popup whose actions copy the chosen AUTS row
 * into the AUT set and can fire VIEW_AUTHORIZATION; the View button fires that event on whatever
 * AUT holds.
 */
package un.asyexpress.expressDeclaration.client;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.FormatDictionary;
import so.kernel.client.elf.ElfField;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.SubDataSet;
import so.kernel.core.TransactionEvent;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJDouble;
import so.kernel.core.client.facets.VisualFacetJTextField;
import so.swing.IconResourcer;
import so.swing.KBarCode;
import so.swing.KButton;
import so.swing.KOptionPane;

import un.adtcommons.client.swing.KTable;
import un.adtcommons.client.swing.VisualFacetJTableSDSImpl;
import un.adtcommons.client.swing.models.RestrictComboBoxModelMultipleDataFactory;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.adtcommons.client.visual.DHMMapManager;
import un.asyexpress.expressDeclaration.C_expressDeclaration;
import un.asyexpress.expressDeclaration.D_expressDeclaration;

/**
 * Visual page of the express declaration; ElfField widgets are taken from the template's field
 * pool, placed by position in initVisualControls and tied to document elements in initFacets.
 */
public class VP_expressDeclaration extends AWVisualTemplate {

    private static final long serialVersionUID = 1;

    /**
     * Public barcode label; initFacets binds it to IDE BAR, and setBarcodeProperties fixes its
     * symbology and size.
     */
    public transient KBarCode Lbl_BarCode = new KBarCode();

    /**
     * Fcx_KeyCuoCodMan (the editable combo in the manifest area) and Fcx_KeyCuoCod (disabled in
     * initRules) are both bound to IDE CUO COD, so the declaration area mirrors the office picked
     * in the manifest area; the two name fields likewise share IDE CUO NAM.
     */
    private transient ElfField Fcx_KeyCuoCod = elfFieldPool.getElfField();
    private transient ElfField Fcx_KeyCuoCodMan = elfFieldPool.getElfField();
    private transient ElfField Fld_CuoNam = elfFieldPool.getElfField();
    private transient ElfField Fld_CuoNamMan = elfFieldPool.getElfField();
    private transient ElfField Fld_KeyVoyNbr = elfFieldPool.getElfField();
    private transient ElfField Fdt_KeyDepDat = elfFieldPool.getElfField();
    private transient ElfField Fld_ManArrDat = elfFieldPool.getElfField();


    /**
     * Manifest registration and arrival dates are bound to MAN REG and MAN ARR and disabled in
     * initRules, so they only show values set elsewhere.
     */
    private transient ElfField Fld_ManRegDat = elfFieldPool.getElfField();
    /**
     * Fcx_1a and Fld_1b are filled together: the model combo passes both fields to its
     * multiple-data facet, and Fld_1b is disabled so only the combo changes it.
     */
    private transient ElfField Fcx_1a = elfFieldPool.getElfField();
    private transient ElfField Fld_1b = elfFieldPool.getElfField();
    /**
     * Procedure codes form a chain in initFacets: the 37a list is tied to SAD PRC (Fld_1b), and
     * the 37b list is tied to SAD EXT (Fcx_37a).
     */
    private transient ElfField Fcx_37a = elfFieldPool.getElfField();
    private transient ElfField Fcx_37b = elfFieldPool.getElfField();
    /**
     * Registration year, number, serial and date of the declaration (IDE REG) plus the release
     * date; all are disabled in initRules.
     */
    private transient ElfField Fld_7a = elfFieldPool.getElfField();
    private transient ElfField Fld_7b = elfFieldPool.getElfField();
    private transient ElfField Fld_7d = elfFieldPool.getElfField();
    private transient ElfField Fld_7c = elfFieldPool.getElfField();
    private transient ElfField Fld_Rel = elfFieldPool.getElfField();
    
    /**
     * Exporter (CMP EXP), consignee (CMP CON) and declarant (DEC) fields; the code fields keep
     * input history under their own keys.
     */
    private transient ElfField Fld_2a = elfFieldPool.getElfField();
    private transient ElfField Fld_2b = elfFieldPool.getElfField();
    private transient ElfField Fld_2c = elfFieldPool.getElfField();
    private transient ElfField Fld_8a = elfFieldPool.getElfField();
    private transient ElfField Fld_8b = elfFieldPool.getElfField();
    private transient ElfField Fld_8c = elfFieldPool.getElfField();
    private transient ElfField Fld_14a = elfFieldPool.getElfField();
    private transient ElfField Ftx_14b = elfFieldPool.getElfField();
    private transient ElfField Fld_54c = elfFieldPool.getElfField();

    /**
     * Totals for the selected waybills (TOT BOL) and the declared items; all are read-only through
     * initRules.
     */
    private transient ElfField Fld_TotBolNbr = elfFieldPool.getElfField();
    private transient ElfField Fld_TotBolCusVal = elfFieldPool.getElfField();
    private transient ElfField Fld_TotBolPCk = elfFieldPool.getElfField();
    private transient ElfField Fld_TotBolWgt = elfFieldPool.getElfField();
    private transient ElfField Fld_TotItemNbr = elfFieldPool.getElfField();
    private transient ElfField Fld_TotItmCusVal = elfFieldPool.getElfField();
    private transient ElfField Fld_TotItmPCk = elfFieldPool.getElfField();
    private transient ElfField Fld_TotItmWgt = elfFieldPool.getElfField();
    private transient ElfField Fld_31e = elfFieldPool.getElfField();
    private transient ElfField Fcx_31f = elfFieldPool.getElfField();

    /**
     * Public so other code can reach it; bound to MAN BAR with the X50 format.
     */
    public transient ElfField Fld_ManBarCode = elfFieldPool.getElfField();

    //Taxes
    private transient ElfField Fld_totTaxes = elfFieldPool.getElfField();

    // Authorisations
    private transient ElfField Fld_AutCuo = elfFieldPool.getElfField();
    /**
     * Authorisation fields mirror the single AUT set, which select() overwrites from the chosen
     * AUTS row.
     */
    private transient ElfField Fld_AutYear = elfFieldPool.getElfField();
    private transient ElfField Fld_AutNbr = elfFieldPool.getElfField();
    private transient ElfField Fld_AutDat = elfFieldPool.getElfField();
    
    private transient ElfField Fld_AutAcc = elfFieldPool.getElfField();
    private transient ElfField Fld_AutType = elfFieldPool.getElfField();
    private transient ElfField Fld_Autbeg = elfFieldPool.getElfField();
    private transient ElfField Fld_AutEnd = elfFieldPool.getElfField();


    /**
     * Les Tables.
     */
    private transient KTable taxes;
    /**
     * Column widths and alignments, one entry per header in columnNames_taxes, applied by
     * customizeTable after the table is bound.
     */
    private JScrollPane spTaxes;
    private int[] table_columns_taxes = {50, 100, 100, 105, 40};
    private int[] table_align_taxes = {0, 0,0,0,0};
    /**
     * Header order must match dataNames_taxes and the facet array in initMainTableFacetsTaxes,
     * since each column is matched by position.
     */
    String[] columnNames_taxes = {
        lng("Type"),
        lng("Tax base"),
        lng("Rate"),
        lng("Amout"),
        lng("MP")};

    
    /**
     * Created in initVisualControls; a click fires the taxation simulation event on the document.
     */
    private transient KButton Btn_taxes = null;

    private transient KTable authorisations;
    private JScrollPane spAuthorisations;
    /**
     * Eight widths for the eight authorisation columns, in the same order as the headers and data
     * names below.
     */
    private int[] table_columns_authorisations = {80, 70, 100, 80, 120, 80, 80, 100};
    private int[] table_align_authorisations = {0, 0,0,0, 0,0,0, 0};
    String[] columnNames_authorisations = {
        lng("Office"),
        lng("Year"),
        lng("Number"),
        lng("Date"),
        lng("Type"),
        lng("Valid from"),
        lng("To"),
        lng("Account")};
    /**
     * Element names read from each AUTS row for the table columns; select() copies the same names
     * into AUT.
     */
    Object[] dataNames_authorisations = {
        "CUO_COD",
        "REG_YER",
        "REG_NBR",
        "REG_DAT",
        "TYP",
        "BEG",
        "END",
        "ACC"};


    /**
     * The popup's two items; their enabled state is switched on each click according to whether
     * the pointer is over a table row.
     */
    private JMenuItem selectAut;
    private JMenuItem viewAut;
    protected transient JPopupMenu popupMenuAut;
    private MouseAdapter popupMenuListenerAut;

    

    private transient KButton Btn_viewAut = null;

    /**
     * Mouse handler on the table and its scroll pane. A left click enables the menu items and
     * selects the row under the pointer, or disables them on empty space or on the scroll pane.
     * Any other button prepares and shows the popup later on the event queue.
     */
    private class PopupMenuActivatorAut extends MouseAdapter {

        @Override
        public void mouseClicked(final MouseEvent e) {
            int row = -1;
            if (e.getButton() == MouseEvent.BUTTON1) {
                // Clicks on the scroll pane rather than the table land here, so the items stay
                // disabled there.
                if (!(e.getSource() instanceof KTable)) {
                    selectAut.setEnabled(false);
                    viewAut.setEnabled(false);

                    return;
                }
                // rowAtPoint gives -1 below the last row, for example on the empty part of the
                // viewport, which disables both items.
                row = ((KTable) e.getSource()).rowAtPoint(e.getPoint());
                if (row != -1) {
                    selectAut.setEnabled(true);
                    viewAut.setEnabled(true);
                    // Selecting exactly this row is what lets the select and view actions find it
                    // later through getSelectedRow.
                    authorisations.setRowSelectionInterval(row, row);
                } else {
                    selectAut.setEnabled(false);
                    viewAut.setEnabled(false);

                }

            } else {
                //Right button is clicked
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        preparePopupMenuAut(e);
                        if (popupMenuAut != null) {
                            popupMenuAut.show(e.getComponent(), e.getX(), e.getY());
                        }
                    }
                });
            }
        }
    }

    /**
     * Enables both menu items and selects the row only when the event comes from the table and
     * hits a row; otherwise it disables them.
     */
    protected void preparePopupMenuAut(MouseEvent event) {
        if (!(event.getSource() instanceof KTable)) {
            selectAut.setEnabled(false);
            viewAut.setEnabled(false);
            return;
        }

        int row = ((KTable) event.getSource()).rowAtPoint(event.getPoint());
        if (row != -1) {
            selectAut.setEnabled(true);
            viewAut.setEnabled(true);
            authorisations.setRowSelectionInterval(row, row);
        } else {
            selectAut.setEnabled(false);
            viewAut.setEnabled(false);

        }
    }


    /**
     * Builds the authorisation popup and registers a right-press listener. It must run after
     * authorisations and spAuthorisations exist, which getTableAuthorisations ensures by calling
     * it after creating both.
     */
    public void popupMenuCreationAut() {
        //Menu for the authorisations table
        popupMenuAut = new JPopupMenu(lng("Authorisations"));
        
        selectAut = new JMenuItem(lng("Select authorisation"), IconResourcer.getIcon("img/Btn_OK_Green_Normal.gif"));
        popupMenuAut.add(selectAut);
        selectAut.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The document can be absent while the page is not attached, and then the action
                // does nothing.
                D_expressDeclaration doc = (D_expressDeclaration) getDocument();
                if (doc == null) {
                    return;
                }
                // Only the New and Retrieve operations may pick an authorisation; in any other
                // operation the click is ignored without a message. The null check comes first so
                // that equals is never called on null.
                if ((doc.getOperationClassName() != null) &&
                        (doc.getOperationClassName().equals("New")
                        || doc.getOperationClassName().equals("Retrieve"))) {
                    // getSelectedRow returns an int boxed here, so the value is never null; -1
                    // means no selection and shows the dialog.
                    Integer selectedRow = authorisations.getSelectedRow();
                    if ((selectedRow != null) && selectedRow.intValue() >= 0) {
                        // AUTS is a numbered set counted from 1, so table row 0 maps to rank 1 and
                        // row 4 to rank 5.
                        int rank = selectedRow.intValue() + 1; // start from 1
                        select(rank, doc);
                    } else {
                        KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("No authorisation is selected"));
                    }
                }
            }
        });
        viewAut = new JMenuItem(lng("View authorisation"), IconResourcer.getIcon("img/Btn_View_Normal.gif"));
        popupMenuAut.add(viewAut);
        viewAut.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                D_expressDeclaration doc = (D_expressDeclaration) getDocument();
                if (doc == null) {
                    return;
                }
                if ((doc.getOperationClassName() != null) &&
                        (doc.getOperationClassName().equals("New")
                        || doc.getOperationClassName().equals("Retrieve"))) {
                    Integer selectedRow = authorisations.getSelectedRow();
                    if ((selectedRow != null) && selectedRow.intValue() >= 0) {
                        int rank = selectedRow.intValue() + 1; // start from 1
                        select(rank, doc);
                        // The event is fired only after select() has filled AUT, so handlers of
                        // VIEW_AUTHORIZATION see the newly chosen authorisation.
                        doc.fire(new KernelEvent(doc, C_expressDeclaration.VIEW_AUTHORIZATION));
                    } else {
                        KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("No authorisation is selected"));
                    }
                }
            }
        });
        // Opens the popup on a press that is the platform popup trigger or a right button, on the
        // table or its scroll pane.
        popupMenuListenerAut = new MouseAdapter() {

            public void mousePressed(MouseEvent e) {
                if ((e.getSource().equals(spAuthorisations)
                        || e.getSource().equals(authorisations))
                        && (e.isPopupTrigger()
                        || SwingUtilities.isRightMouseButton(e))) {

                    viewPopupAut(e);
                }
            }
        };
        authorisations.addMouseListener(popupMenuListenerAut);
        spAuthorisations.addMouseListener(popupMenuListenerAut);
    }


    /**
     * execute the context menu on the authorisations table
     */
    public void viewPopupAut(MouseEvent e) {
        // Attaches the menu to the table, refreshes the items' enabled state for the row under the
        // pointer, then shows it at the press point.
        authorisations.add(popupMenuAut);
        preparePopupMenuAut(e);
        popupMenuAut.show(e.getComponent(), e.getX(), e.getY());
    }

    /**
     * The size passed to the template fits the layout below: the title strip is 750 wide, and the
     * authorisations scroll pane ends at 1090 + 230 = 1320, inside 1350.
     */
    public VP_expressDeclaration() {
        super(750, 1350);
        initVisualControlsI18n();
    }

    @Override
    public void initVisualControls() {

        // One border colour for the waybill and trader areas, one for taxes and one for the
        // declaration and authorisation areas.
        Color waybillBorder = new Color(73, 83, 207);
        Color taxationBorder = new Color(95, 95, 95);
        Color declarationBorder = new Color(8, 99, 104);

       
        setDefaultKTitleStripeForeground(Color.WHITE, Color.BLACK);
        addTitleStripeAndFlag(0, 0, 750, 25, lng("Express Declaration - Generator")); // title

        // Manifest Area
        addTitleStripeAndFlagAndBorder(10, 40, 330, 280, lng("Manifest Details"), waybillBorder, Color.WHITE, 2);

        add(30, 80, 250, 20, lng("Manifest barcode")); 
        // Manifest barcode text field under its caption; the other pairs below follow the same
        // caption-then-field layout.
        add(30, 110, 290, 20, Fld_ManBarCode, lng("Manifest barcode")); 

        add(30, 140, 300, 20, lng("Office of departure / arrival"));
        add(30, 170, 60, 20, Fcx_KeyCuoCodMan, lng("Customs office code"));
        add(100, 170, 220, 20, Fld_CuoNamMan, lng("Customs office name"));

        add(30, 200, 155, 20, lng("Voyage number"));
        add(30, 230, 150, 20, Fld_KeyVoyNbr, lng("Voyage number"));

        add(190, 200, 140, 20, lng("Date of departure"));
        add(190, 230, 130, 20, Fdt_KeyDepDat, lng("Date of departure"));

        add(30, 260, 150, 20, lng("Registered on"));
        add(30, 290, 130, 20, Fld_ManRegDat, lng("Manifest registration date")); 

        add(190, 260, 140, 20, lng("Arrival confirmed on"));
        add(190, 290, 140, 20, Fld_ManArrDat, lng("Manifest arrival date")); 

 


        // Taxes - Estimated Values Area
        addTitleStripeAndFlagAndBorder(350, 40, 400, 280, lng("Estimated duties and taxes"), taxationBorder, Color.WHITE, 2);
        // Creates the taxes scroll pane and adds it at 352,125, inside the taxes border that
        // starts at 350,40.
        getTableTaxes();

        // The handler does not check for a missing document; it casts and fires
        // FIRE_TAXATION_SIMULATION, and the document's listeners compute the tax lines.
        Btn_taxes = new KButton(lng("Calculate taxes")) {

            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                D_expressDeclaration doc = (D_expressDeclaration) VP_expressDeclaration.this.getDocument();
                doc.fire(new KernelEvent(doc, C_expressDeclaration.FIRE_TAXATION_SIMULATION));
            }
        };
        Btn_taxes.setIcon(IconResourcer.getLngIcon("img/bigcalcul.png"));
        // Placed by absolute bounds as a 30-pixel square, like Btn_viewAut.
        Btn_taxes.setBounds(530, 340, 30, 30);
        add(Btn_taxes);

        add(570, 290, 50, 20, lng("Total"));
        add(630, 290, 100, 20, Fld_totTaxes, lng("Total taxes")); 



        // Traders Area
        addTitleStripeAndFlagAndBorder(10, 340, 740, 180, lng("Traders Details"), waybillBorder, Color.WHITE, 2);

        // Titled sub-borders group related fields; the boxed TitledBorder.LEFT sets where the
        // title sits.
        addTitledBorder(20, 380, 330, 120, lng("Exporter"), waybillBorder, waybillBorder, waybillBorder, new Integer(TitledBorder.LEFT));
        add(30, 400, 150, 20, lng("No."));
        add(190, 400, 150, 20, Fld_2a, lng("Exporter - code"));

        add(30, 430, 310, 20, Fld_2b, lng("Exporter - name"));
        add(30, 450, 310, 40, Fld_2c, lng("Exporter - address"));

        addTitledBorder(360, 380, 380, 120, lng("Consignee"), waybillBorder, waybillBorder, waybillBorder, new Integer(TitledBorder.LEFT));
        add(370, 400, 100, 20, lng("No."));
        add(580, 400, 150, 20, Fld_8a, lng("Consignee - code"));

        add(370, 430, 360, 20, Fld_8b, lng("Consignee - name"));
        add(370, 450, 360, 40, Fld_8c, lng("Consignee - address"));

        

        // Declaration Area
        addTitleStripeAndFlagAndBorder(10, 540, 740, 450, lng("Declaration Details"), declarationBorder, Color.WHITE, 2);

        addTitledBorder(20, 580, 330, 210, lng("Model & Reference"), declarationBorder, declarationBorder, declarationBorder, new Integer(TitledBorder.LEFT));
        add(30, 600, 250, 20, lng("Customs office of processing"));
        add(30, 630, 60, 20, Fcx_KeyCuoCod, lng("Customs office code"));
        add(100, 630, 220, 20, Fld_CuoNam, lng("Customs office name"));
        // Barcode area for the authorisation identification; its content comes from IDE BAR
        // through initFacets.
        add(360, 580, 310, 50, Lbl_BarCode, lng("Authorisation identification, Barcode"));
        setBarcodeProperties(Lbl_BarCode);

        add(30, 670, 150, 20, lng("Model"));
        add(30, 700, 50, 20, Fcx_1a, lng("Type of Declaration"));
        add(90, 700, 20, 20, Fld_1b, lng("Declaration General Procedure code"));

        add(120, 670, 140, 20, lng("Procedure"));
        add(120, 700, 50, 20, Fcx_37a, lng("Extended customs procedure code"));
        add(180, 700, 40, 20, Fcx_37b, lng("National customs procedure code"));

        add(230, 670, 140, 20, lng("Released on"));
        add(230, 700, 90, 20, Fld_Rel, lng("Immediate release date"));

        // Registration reference row: year, serial, number and date, all bound under IDE REG.
        add(30, 730, 290, 20, lng("SAD Registration reference"));
        // Registration year, serial, number and date
        add(30, 760, 60, 20, Fld_7a, lng("Registration year"));
        add(100, 760, 20, 20, Fld_7d, lng("Registration - serial"));
        add(130, 760, 90, 20, Fld_7b, lng("Registration - number"));
        add(230, 760, 90, 20, Fld_7c, lng("Registration - date"));


        addTitledBorder(360, 630, 380, 160, lng("Declarant"), declarationBorder, declarationBorder, declarationBorder, new Integer(TitledBorder.LEFT));
        add(370, 650, 100, 20, lng("No."));
        add(580, 650, 150, 20, Fld_14a, lng("Declarant - code")); 
        add(370, 680, 360, 50, Ftx_14b, lng("Declarant - name & address")); 
        add(370, 730, 320, 20, lng("Name of representative of declarant")); 
        add(370, 760, 360, 20, Fld_54c, lng("Name of representative of declarant")); 


        // The two totals boxes sit side by side at the same height so the waybill and item figures
        // line up column by column.
        addTitledBorder(20, 790, 330, 90, lng("Totals in selected waybills"), declarationBorder, declarationBorder, declarationBorder, new Integer(TitledBorder.LEFT));
        add(30, 810, 80, 20, lng("Waybills"));
        add(30, 840, 70, 20, Fld_TotBolNbr, lng("Total selected waybills")); 
        add(110, 810, 80, 20, lng("Weight"));
        add(110, 840, 70, 20, Fld_TotBolWgt, lng("Total weight in selected waybills")); 
        add(190, 810, 80, 20, lng("Packages"));
        add(190, 840, 70, 20, Fld_TotBolPCk, lng("Total packages in selected waybills")); 
        add(270, 810, 120, 20, lng("Cus. Value"));
        add(270, 840, 70, 20, Fld_TotBolCusVal, lng("Total declared customs value in selected waybills in national monetary system")); 

        addTitledBorder(360, 790, 380, 90, lng("Totals in declared items"), declarationBorder, declarationBorder, declarationBorder, new Integer(TitledBorder.LEFT));
        add(370, 810, 70, 20, lng("Items"));
        add(370, 840, 70, 20, Fld_TotItemNbr, lng("Total declared items")); 
        add(450, 810, 80, 20, lng("Weight"));
        add(450, 840, 70, 20, Fld_TotItmWgt, lng("Total weight in declared items")); 
        add(530, 810, 80, 20, lng("Packages"));
        add(530, 840, 70, 20, Fld_TotItmPCk, lng("Total packages in declared items")); 
        add(610, 810, 120, 20, lng("Cus. Value"));
        add(610, 840, 70, 20, Fld_TotItmCusVal, lng("Total customs value in declared items in national monetary system")); 


        // Authorisation
        addTitledBorder(20, 880, 720, 90, lng("Authorisation"), declarationBorder, declarationBorder, declarationBorder, new Integer(TitledBorder.LEFT));
        add(30, 900, 80, 20, lng("Office"));
        add(30, 930, 70, 20, Fld_AutCuo, lng("Authorisation office code"));

        add(110, 900, 200, 20, lng("Submission reference"));
        add(110, 930, 50, 20, Fld_AutYear, lng("Submission year"));
        add(170, 930, 70, 20, Fld_AutNbr, lng("Submission number"));
        add(250, 930, 80, 20, Fld_AutDat, lng("Submission date"));

        add(340, 900, 80, 20, lng("Type"));
        add(340, 930, 80, 20, Fld_AutType, lng("Type"));

        add(430, 900, 120, 20, lng("Validity"));
        add(430, 930, 80, 20, Fld_Autbeg, lng("Valid from"));
        add(520, 930, 80, 20, Fld_AutEnd, lng("Valid to"));
        add(610, 900, 80, 20, lng("Account"));
        add(610, 930, 80, 20, Fld_AutAcc, lng("Account"));

        // Unlike the popup's view item, this button does not copy a table row first; it fires
        // VIEW_AUTHORIZATION with whatever AUT currently holds.
        Btn_viewAut = new KButton("View", lng("View authorisation")) {

            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                D_expressDeclaration doc = (D_expressDeclaration) VP_expressDeclaration.this.getDocument();
                doc.fire(new KernelEvent(doc, C_expressDeclaration.VIEW_AUTHORIZATION));
            }
        };

            Btn_viewAut.setBounds(700, 990, 30, 30);
            add(Btn_viewAut);

        addTitleStripeAndFlagAndBorder(10, 990, 740, 280, lng("Valid authorisation"), declarationBorder, Color.WHITE, 2);
        // Built last; besides the table it creates the authorisation popup and its mouse
        // listeners.
        getTableAuthorisations();
    }


    /**
     * Fixed barcode settings: Code 128 subset C encodes digits in pairs, a check character is
     * added, and bar height and margins are given in centimetres with black bars on white.
     */
    public void setBarcodeProperties(KBarCode barCode) {
        barCode.setBarCodeType(13);
        barCode.setTitle("");
        barCode.setCheckCharacter(true);
        barCode.setCode128Set('C');
        barCode.setUPCESytem('1');
        barCode.setBarHeightCM(1.1);
        barCode.setLeftMarginCM(0.1);
        barCode.setTopMarginCM(0.1);

        barCode.setBarCodeForeground(Color.black);
        barCode.setBarCodeBackground(Color.white);

    }

    /**
     * taxes table
     */
    public KTable getTableTaxes() {
        if (taxes == null) {
            taxes = new KTable(getDefaultJLabelFont(), 20, true);
            taxes.setOpaque(false);
            taxes = new KTable(getDefaultJLabelFont(), 20, true, Color.WHITE, new Color(150, 150, 150), Color.WHITE, new Color(70, 70, 70));
            taxes.setRowHeight(25);
            taxes.setBackground(Color.WHITE);
            taxes.setFocusable(true);
            taxes.setEnabled(true);
            // Row selection is off because the tax lines are only shown, not picked.
            taxes.setRowSelectionAllowed(false);

            spTaxes = new JScrollPane(taxes);
            spTaxes.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,
            new Color(150, 150, 150), Color.WHITE, Color.WHITE, Color.WHITE));
            spTaxes.setLocation(352, 125);
            spTaxes.setSize(400, 210);
            // Both the viewport and the pane are non-opaque so the panel background shows around
            // the table.
            spTaxes.getViewport().setOpaque(false);
            spTaxes.setOpaque(false);
            spTaxes.setFocusable(true);

            add(spTaxes);
        }
        return taxes;
    }

    /**
     * Lazily creates the authorisations table once. Single selection keeps getSelectedRow tied to
     * the one row the popup acts on.
     */
    public KTable getTableAuthorisations() {
        if (authorisations == null) {
            authorisations = new KTable(getDefaultJLabelFont(), 20, true);
            authorisations.setOpaque(false);
            authorisations = new KTable(getDefaultJLabelFont(), 20, true, Color.WHITE, new Color(150, 150, 150), Color.WHITE, new Color(70, 70, 70));
            authorisations.setRowHeight(20);
            authorisations.setBackground(Color.WHITE);
            authorisations.setFocusable(true);
            authorisations.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            authorisations.setEnabled(true);
            authorisations.setRowSelectionAllowed(true);

            spAuthorisations = new JScrollPane(authorisations);
            spAuthorisations.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,
                    Color.WHITE, new Color(150, 150, 150), new Color(150, 150, 150), Color.WHITE));
            spAuthorisations.setLocation(25, 1090);
            spAuthorisations.setSize(715, 230);
            spAuthorisations.getViewport().setOpaque(false);
            spAuthorisations.setOpaque(false);
            spAuthorisations.setFocusable(true);

            // The popup is built only after spAuthorisations exists, because popupMenuCreationAut
            // registers a listener on it.
            popupMenuCreationAut();
            // The same activator listens on both components so that clicks on empty viewport space
            // also reset the menu items.
            PopupMenuActivatorAut p = new PopupMenuActivatorAut();
            spAuthorisations.addMouseListener(p);
            authorisations.addMouseListener(p);
           
            spAuthorisations.setFocusable(true);
            add(spAuthorisations);
        }
        return authorisations;
    }

    @Override
    public void initFacets() {

        D_expressDeclaration doc = (D_expressDeclaration) getDocument();
        if (doc == null) {
            return;
        }
        DataSet appliedConfig = null;

        final String X50 = "X50";
        final String X70 = "X70";
        final String X17 = "X17";

        // The manifest barcode is bound through doc.ds while most other bindings use the page's
        // own ds(...).
        addFacetText(Fld_ManBarCode, doc.ds("MAN").de("BAR"), X50);

        Data dataOffice = new Data();

        String[] value = null;
        // Middle-tier call with an empty request; its result is expected to carry the user's
        // office list and a CONFIG set.
        TransactionEvent te = doc.applyMiddleEvent(C_expressDeclaration.GET_USR_AUTHORIZED_CUOS, new DataSet());
        if (te != null) {
            DataSet result = te.getResult();
            if (result != null) {
                // CONFIG is read only when the office list is present; otherwise appliedConfig
                // stays null and the SAD model restriction below is skipped.
                if (result.de("User authorized customs offices") != null && result.de("User authorized customs offices").getContent() != null) {

                    appliedConfig = (DataSet) result.de("CONFIG").getContent();

                    if (appliedConfig != null) {
                        // Stores the returned configuration in the document's CONFIG element for
                        // later use.
                        doc.de("CONFIG").tryToSetContent(appliedConfig);
                    }

                    // The list is copied into a String array; an empty list leaves value null, so
                    // dataOffice gets no content and the full office lookup is used. For example,
                    // two offices give an array of length 2.
                    ArrayList<String> supportedOfficeList = (ArrayList) result.de("User authorized customs offices").getContent();
                    if (supportedOfficeList != null && supportedOfficeList.size() > 0) {
                        value = new String[supportedOfficeList.size()];
                        for (int i = 0; i < supportedOfficeList.size(); i++) {
                            value[i] = supportedOfficeList.get(i);
                        }
                    }

                    if (value != null && value.length > 0) {

                        dataOffice.tryToSetContent(value);
                    }
                }
            }
        }

        // The restricted combo is used only when both the office lookup model and the user's
        // office list exist; otherwise the combo offers the whole UN_CUO_TAB lookup.
        if (doc.htModel("UN_CUO_TAB", 0) != null && dataOffice.getContent() != null) {

            addFacetHistorizeRestrictedMultipleData(Fcx_KeyCuoCodMan, ds("IDE").ds("CUO").de("COD"), RestrictComboBoxModelMultipleDataFactory.getComponent(dataOffice, doc.htModel("UN_CUO_TAB", 0), FormatDictionary.getInstance().getLookupFormat("CUO_CODNAM"), "CUO_COD"), "CUO_CODNAM", null);

        } else {
            addFacetHistorize(Fcx_KeyCuoCodMan, ds("IDE").ds("CUO").de("COD"), doc.htModel("UN_CUO_TAB", 0), "CUO_CODNAM");

        }

        addFacetHistorize(Fld_CuoNamMan, ds("IDE").ds("CUO").de("NAM"), doc.htModel("UN_CUO_TAB", 3), "CUO_NAM");

        // Shares IDE CUO COD with the manifest combo, so this disabled field just echoes the
        // chosen office.
        addFacetText(Fcx_KeyCuoCod, ds("IDE").ds("CUO").de("COD"), "CuoCod");
        addFacetText(Fld_CuoNam, ds("IDE").ds("CUO").de("NAM"), X70);
        addFacetText(Fld_KeyVoyNbr, ds("MAN").de("VOY"), "UX17");
        addFacetDate(Fdt_KeyDepDat, ds("MAN").de("DAT"), "Date");
        addFacetDate(Fld_ManRegDat, ds("MAN").de("REG"), "Date");
        addFacetDate(Fld_ManArrDat, ds("MAN").de("ARR"), "Date");

        addFacet(Lbl_BarCode, doc.ds("IDE").de("BAR"));

        // Allowed SAD models come only from the configuration; without it, dataSadModels stays
        // null and the unrestricted branch is taken.
        Data dataSadModels = null;
        if (appliedConfig != null) {
            dataSadModels = getSupportedSadModels(appliedConfig);
         }

        // The same lookup spec is used in both branches, so the model combo and its companion
        // Fld_1b are filled the same way, restricted or not.
        String multiple1 = "MOD_COD [U3] * 30; CP1_COD [N1] 15; MOD_DSC 300";

         if (doc.htModel("UN_MOD_TAB", 0) != null && dataSadModels != null && dataSadModels.getContent() != null) {

             addFacetHistorizeRestrictedMultipleData(Fcx_1a, ds("SAD").de("TYP"), RestrictComboBoxModelMultipleDataFactory.getComponent(dataSadModels, doc.htModel("UN_MOD_TAB", 0), FormatDictionary.getInstance().getLookupFormat("MOD_CODNAM"), "MOD_COD"), multiple1, new ElfField[]{Fcx_1a, Fld_1b});

         } else {
            addFacetHistorizeMultipleData(Fcx_1a, ds("SAD").de("TYP"), DHMMapManager.getModel(doc, "UN_MOD_TAB", 1), 0, multiple1, new ElfField[]{Fcx_1a, Fld_1b});
        }

        addFacetText(Fld_1b, ds("SAD").de("PRC"), "N1");

        // When the procedure table model exists, the restricted facet is given SAD PRC, tying the
        // 37a choices to the general procedure code; 37b is tied to SAD EXT in the same way.
        if (DHMMapManager.getModel(doc, "UN_CP4_TAB") != null) {
            addFacetHistorizeRestricted(Fcx_37a, ds("SAD").de("EXT"), DHMMapManager.getModel(doc, "UN_CP4_TAB", 0), "CP4_CODNAM", ds("SAD").de("PRC"));
        } else {
            addFacetHistorize(Fcx_37a, ds("SAD").de("EXT"), DHMMapManager.getModel(doc, "UN_CP4_TAB", 0), "CP4_CODNAM");
        }

        if (DHMMapManager.getModel(doc, "UN_CP4_CP3") != null) {
            addFacetHistorizeRestricted(Fcx_37b, ds("SAD").de("NAT"), DHMMapManager.getModel(doc, "UN_CP4_CP3", 1), "CP4_CP3NAM", ds("SAD").de("EXT"));
        } else {
            addFacetHistorize(Fcx_37b, ds("SAD").de("NAT"), DHMMapManager.getModel(doc, "UN_CP4_CP3", 1), "CP4_CP3NAM");
        }

        // Format codes give the input shape, e.g. N4 for the year and AN17 with - and / allowed
        // for the number.
        addFacetText(Fld_7a, ds("IDE").ds("REG").de("YER"), "N4");
        addFacetText(Fld_7b, ds("IDE").ds("REG").de("NBR"), "AN17[-/]");
        addFacetText(Fld_7d, ds("IDE").ds("REG").de("SER"), "X1");
        addFacetDate(Fld_7c, ds("IDE").ds("REG").de("DAT"), "Date");
        addFacetDate(Fld_Rel, de("REL"), "Date");

        // Party codes keep typed history under separate keys, so exporter, consignee and declarant
        // suggestions stay apart.
        addFacetTextHistory(Fld_14a, ds("DEC").de("COD"), X17, "history_14a");
        addFacetMemo(Ftx_14b, ds("DEC").de("NAM"), "DecFulAdr");
        addFacetText(Fld_54c, ds("DEC").de("REP"), X70);

        addFacetTextHistory(Fld_2a, ds("CMP").ds("EXP").de("COD"), "CmpCod", "history_2a");
        addFacetText(Fld_2b, ds("CMP").ds("EXP").de("NAM"), X70);
        addFacetMemo(Fld_2c, ds("CMP").ds("EXP").de("ADD"), "CmpFulAdr");

        addFacetTextHistory(Fld_8a, ds("CMP").ds("CON").de("COD"), "CmpCod", "history_8a");
        addFacetText(Fld_8b, ds("CMP").ds("CON").de("NAM"), X70);
        addFacetMemo(Fld_8c, ds("CMP").ds("CON").de("ADD"), "CmpFulAdr");

        // Counts, weights and packages use positive-only numeric facets, while customs values use
        // the plain numeric facet with FMU.
        addFacetNumericPositive(Fld_TotBolNbr, ds("TOT").ds("BOL").de("NBR"), "Nbr_of_Items");
        addFacetNumericPositive(Fld_TotBolWgt, ds("TOT").ds("BOL").de("WGT"), "WGT");
        addFacetNumericPositive(Fld_TotBolPCk, ds("TOT").ds("BOL").de("PCK"), "Pack_Nbr");
        addFacetNumeric(Fld_TotBolCusVal, ds("TOT").ds("BOL").de("CUS"), "FMU");
   

        addFacetNumericPositive(Fld_TotItemNbr, ds("TOT").ds("ITM").de("NBR"), "Nbr_of_Items");
        addFacetNumericPositive(Fld_TotItmWgt, ds("TOT").ds("ITM").de("WGT"), "WGT");
        addFacetNumericPositive(Fld_TotItmPCk, ds("TOT").ds("ITM").de("PCK"), "Pack_Nbr");
        // The item customs value is bound to CUS VAL, not to a TOT ITM element like the other item
        // totals.
        addFacetNumeric(Fld_TotItmCusVal, ds("CUS").de("VAL"), "FMU");
        
        // Binds the tax lines table, which needs the taxes table created in initVisualControls;
        // the total tax follows as a positive NMU number.
        initMainTableFacetsTaxes();
        addFacetNumericPositive(Fld_totTaxes, ds("TAX").de("TOT"), "NMU");


        // The authorisation office uses the same restriction test and the same office list as the
        // manifest office combo.
        if (doc.htModel("UN_CUO_TAB", 0) != null && dataOffice.getContent() != null) {

            addFacetHistorizeRestrictedMultipleData(Fld_AutCuo, ds("AUT").de("CUO_COD"), RestrictComboBoxModelMultipleDataFactory.getComponent(dataOffice, doc.htModel("UN_CUO_TAB", 0), FormatDictionary.getInstance().getLookupFormat("CUO_CODNAM"), "CUO_COD"), "CUO_CODNAM", null);

        } else {
            addFacetHistorize(Fld_AutCuo, ds("AUT").de("CUO_COD"), doc.htModel("UN_CUO_TAB", 0), "CUO_CODNAM");

        }

        // The year is numeric here, matching the Integer that select() writes into AUT REG_YER.
        addFacetNumericPositive(Fld_AutYear, ds("AUT").de("REG_YER"), "Nbr_of_Items");
        addFacetText(Fld_AutNbr, ds("AUT").de("REG_NBR"), X50);
        addFacetText(Fld_AutDat, ds("AUT").de("REG_DAT"), "X30");
        addFacetText(Fld_AutType, ds("AUT").de("TYP"), "UN17");
        addFacetText(Fld_Autbeg, ds("AUT").de("BEG"), "X30");
        addFacetText(Fld_AutEnd, ds("AUT").de("END"), "X30");
        addFacetText(Fld_AutAcc, ds("AUT").de("ACC"), "UN17");


        initMainTableFacetsAuts();
    }




    /**
     * Element names of each TAX LIN row, in the same order as columnNames_taxes.
     */
    Object[] dataNames_taxes = {
            "COD",
            "BSE",
            "RAT",
            "AMT",
            "MOP"};


    /**
     * Binds the TAX LIN sub data set to the taxes table: one facet per column, formats for the
     * numeric columns, then widths and alignment.
     */
    public void initMainTableFacetsTaxes() {

        D_expressDeclaration doc = (D_expressDeclaration) getDocument();
        if (doc == null) {
            return;
        }
        SubDataSet tax_ = (SubDataSet) doc.ds("TAX").ds("LIN");
        DataField dataField = new DataField("LIN", ds("TAX").ds("LIN") /* override ds */);
        taxes.setAutoscrolls(true);
        // One facet per column by position: text for COD and MOP, doubles for BSE, RAT and AMT.
        VisualFacet visualFacet[] = new VisualFacet[]{
                    new VisualFacetJTextField(tax_, new JTextField()),
                    new VisualFacetJDouble(tax_, new JTextField()),
                    new VisualFacetJDouble(tax_, new JTextField()),
                    new VisualFacetJDouble(tax_, new JTextField()),
                    new VisualFacetJTextField(tax_, new JTextField())
                };
        // Keys are column indexes counted from 0, so base, rate and amount (1 to 3) get NMU while
        // the code and MOP columns are left unformatted.
        HashMap<Integer, String> columnFormats = new HashMap<Integer, String>();
        columnFormats.put(new Integer(1), "NMU");
        columnFormats.put(new Integer(2), "NMU");
        columnFormats.put(new Integer(3), "NMU");

        addVisualFacet(new VisualFacetJTableSDSImpl(
                dataField,
                taxes /* JTable */,
                columnNames_taxes,
                dataNames_taxes /* override dataNames */,
                visualFacet,
                false,
                false, columnFormats));
        // Widths and alignments are applied after the facet is added, using the arrays declared
        // with the fields.
        taxes.customizeTable(table_columns_taxes, table_align_taxes);
    }


    /**
     * Binds the AUTS sub data set to the authorisations table with eight plain text columns and no
     * column formats.
     */
    public void initMainTableFacetsAuts() {

        D_expressDeclaration doc = (D_expressDeclaration) getDocument();
        if (doc == null) {
            return;
        }
        // AUTS is cast to SubDataSet here; select() casts the same set to KNumberedSubDataSet to
        // fetch rows by rank.
        SubDataSet aut_ = (SubDataSet) doc.ds("AUTS");
        DataField dataField = new DataField("AUTS", ds("AUTS") /* override ds */);
        authorisations.setAutoscrolls(true);
        VisualFacet visualFacet[] = new VisualFacet[]{
                    new VisualFacetJTextField(aut_, new JTextField()),
                    new VisualFacetJTextField(aut_, new JTextField()),
                    new VisualFacetJTextField(aut_, new JTextField()),
                    new VisualFacetJTextField(aut_, new JTextField()),
                    new VisualFacetJTextField(aut_, new JTextField()),
                    new VisualFacetJTextField(aut_, new JTextField()),
                    new VisualFacetJTextField(aut_, new JTextField()),
                    new VisualFacetJTextField(aut_, new JTextField())
                };
        HashMap<Integer, String> columnFormats = new HashMap<Integer, String>();

        addVisualFacet(new VisualFacetJTableSDSImpl(
                dataField,
                authorisations /* JTable */,
                columnNames_authorisations,
                dataNames_authorisations /* override dataNames */,
                visualFacet,
                false,
                false, columnFormats));
        authorisations.customizeTable(table_columns_authorisations, table_align_authorisations);
    }


    @Override
    public void initRules() {

        Fcx_KeyCuoCod.setEnabled(false);
        Fld_CuoNam.setEnabled(false);

        Fld_CuoNamMan.setEnabled(false);
        Fld_ManRegDat.setEnabled(false);
        Fld_ManArrDat.setEnabled(false);

        Fld_1b.setEnabled(false);

        Fld_7a.setEnabled(false);
        Fld_7d.setEnabled(false);
        Fld_7b.setEnabled(false);
        Fld_7c.setEnabled(false);
        Fld_Rel.setEnabled(false);

        Ftx_14b.setEnabled(false);
        Fld_54c.setEnabled(false);

        Fld_31e.setEnabled(false);
        Fcx_31f.setEnabled(false);

        Fld_totTaxes.setEnabled(false);

        Fld_TotBolNbr.setEnabled(false);
        Fld_TotBolPCk.setEnabled(false);
        Fld_TotBolWgt.setEnabled(false);
        Fld_TotBolCusVal.setEnabled(false);
        Fld_TotItemNbr.setEnabled(false);
        Fld_TotItmPCk.setEnabled(false);
        Fld_TotItmWgt.setEnabled(false);
        Fld_TotItmCusVal.setEnabled(false);

        // The authorisation account, type, date and validity are read-only, so they change only
        // through select().
        Fld_AutAcc.setEnabled(false);
        Fld_AutType.setEnabled(false);
        Fld_AutDat.setEnabled(false);
        Fld_Autbeg.setEnabled(false);
        Fld_AutEnd.setEnabled(false);

    }


        /**
         * Collects the distinct, non-empty SAD TYP values of the REGIMES rows in CONFIG, in the
         * order they are first met. For example, rows typed IM, EX, IM and blank give IM and EX.
         * With no such value, it returns a Data without content, which makes initFacets use the
         * unrestricted model combo.
         */
        private Data getSupportedSadModels(DataSet appliedConfig) {

        Data dataSadModels = new Data();
        String[] value = null;

        ArrayList<String> supportedModelsList = new ArrayList<String>();

        KNumberedSubDataSet sds_models = (KNumberedSubDataSet) appliedConfig.ds("REGIMES");
        int models_count = WaybillUtils.getItemsCount(sds_models);

        if (models_count > 0) {
            DataSet regime = null;
            // Rows are numbered from 1 to models_count; segments returned as null are skipped.
            for (int i = 1; i <= models_count; i++) {
                regime = WaybillUtils.getSegment(sds_models, i);
                if (regime != null) {
                    String model = regime.ds("SAD").de("TYP").getString("");
                    // Blank types and repeats are dropped, so each model appears once in the
                    // combo.
                    if (model != null && !model.equals("") && !supportedModelsList.contains(model)) {
                        supportedModelsList.add(model);
                    }
                }
            }
        }

        if (supportedModelsList != null && supportedModelsList.size() > 0) {
            value = new String[supportedModelsList.size()];
            for (int i = 0; i < supportedModelsList.size(); i++) {
                value[i] = supportedModelsList.get(i);
            }
        }

        if (value != null && value.length > 0) {

            dataSadModels.tryToSetContent(value);
        }

        return dataSadModels;
    }



    /**
     * Copies the AUTS row at rank (counted from 1) into the single AUT set. It clears the ten AUT
     * elements first, so a value missing from the new row cannot linger from an earlier choice.
     */
    private void select(Integer rank, D_expressDeclaration doc) {

        doc.ds("AUT").de("CUO_COD").tryToSetContentNull();
        doc.ds("AUT").de("REG_NBR").tryToSetContentNull();
        doc.ds("AUT").de("REG_YER").tryToSetContentNull();
        doc.ds("AUT").de("REG_DAT").tryToSetContentNull();
        doc.ds("AUT").de("BEG").tryToSetContentNull();
        doc.ds("AUT").de("END").tryToSetContentNull();
        doc.ds("AUT").de("TYP").tryToSetContentNull();
        doc.ds("AUT").de("ACC").tryToSetContentNull();
        doc.ds("AUT").de("ACC_TYP").tryToSetContentNull();
        doc.ds("AUT").de("EMAIL").tryToSetContentNull();


        KNumberedSubDataSet auts_sds = (KNumberedSubDataSet) doc.ds("AUTS");
        // Fetches the row at rank, where rank 1 is the first row.
        DataSet aut = auts_sds.at(rank); // index begins at 1
        doc.ds("AUT").de("CUO_COD").tryToSetContent(aut.de("CUO_COD").getString(""));
        doc.ds("AUT").de("REG_NBR").tryToSetContent(aut.de("REG_NBR").getString(""));

        // A missing year defaults to "0" and becomes 0; text that is not a whole number throws
        // NumberFormatException out of the menu action.
        doc.ds("AUT").de("REG_YER").tryToSetContent(new Integer(aut.de("REG_YER").getString("0").trim()));
        doc.ds("AUT").de("REG_DAT").tryToSetContent(aut.de("REG_DAT").getString(""));
        doc.ds("AUT").de("BEG").tryToSetContent(aut.de("BEG").getString(""));
        // END is written only when the source has one, so an open-ended authorisation leaves AUT
        // END null after the clear above.
        if (!"".equals(aut.de("END").getString(""))) {
            doc.ds("AUT").de("END").tryToSetContent(aut.de("END").getString(""));
        }
        doc.ds("AUT").de("TYP").tryToSetContent(aut.de("TYP").getString(""));
        doc.ds("AUT").de("ACC").tryToSetContent(aut.de("ACC").getString(""));
        doc.ds("AUT").de("ACC_TYP").tryToSetContent(aut.de("ACC_TYP").getString(""));
        doc.ds("AUT").de("EMAIL").tryToSetContent(aut.de("EMAIL").getString(""));

    }

    /**
     * Looks up a message in the un.asyexpress bundle; being static, it can be used in field
     * initialisers such as the column header arrays, which run before the constructor body.
     */
    private static String lng(String property) {
        return IntlObj.createMessage("un.asyexpress", property);
    }

}
