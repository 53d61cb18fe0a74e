/*
 * Builds and drives a Swing form for an express authorisation document, on a panel sized 750 by
 * 1550 that holds header, operator, specification, indicator, goods, declaration-model and
 * attachment sections. initVisualControls places every widget at fixed coordinates and creates the
 * three tables lazily through their getters. initFacets then binds each widget to a data element
 * of the document and fills the choice lists from CONFIG_TYP_1, or from CONFIG_TYP_2 when the
 * first is null. initRules sets which fields are visible or enabled and adds one rule. The table
 * facets need the tables that initVisualControls creates, so layout must run before binding. Add
 * buttons only fire kernel events on the document, while the popup delete items remove ranked
 * sub-documents from SCI, TAR or REGIMES directly.
 */
package un.asyexpress.authorization.client;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

import so.ems.client.facet.DefaultPropertyModel;
import so.ems.client.facet.PropertyColumnWithVisualFacet;
import so.ems.client.facet.VisualFacetEMS;
import so.ems.client.facet.property.convertor.StringConvertor;
import so.ems.convertor.BigInt2BytesConvertor;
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
import so.kernel.core.SubDocument;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJTextField;
import so.swing.IconResourcer;
import so.swing.KBarCode;
import so.swing.KButton;
import so.swing.KOptionPane;
import so.swing.filelist.KFileFilter;
import so.swing.filelist.KFileList;

import un.adtcommons.client.ems.ScanFileFilter;
import un.adtcommons.client.ems.ScanFileList;
import un.adtcommons.client.ems.facets.ATDFacetBuilder;
import un.adtcommons.client.swing.KTable;
import un.adtcommons.client.swing.VisualFacetJTableSDSImpl;
import un.adtcommons.client.swing.models.RestrictComboBoxModelMultipleDataFactory;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.adtcommons.client.visual.DHMMapManager;
import un.asyexpress.authorization.C_expressAuthorization;
import un.asyexpress.authorization.D_expressAuthorization;
import un.asyexpress.authorization.client.rules.R_OpenTar;
import un.asyexpress.configurator.ExpressConfig;

public class VP_expressAuthorization extends AWVisualTemplate
{

   private static final long serialVersionUID = 1L;

   /**
    * Customs office code field bound to IDE.CUO.COD; initFacets makes it a plain lookup or a
    * lookup limited to the user's authorised offices, depending on what the document holds.
    */
   private transient ElfField Fcx_KeyCuoCod = elfFieldPool.getElfField();
   private transient ElfField Fld_CuoNam = elfFieldPool.getElfField();
   /**
    * Public barcode label bound to IDE.BAR and styled by setBarcodeProperties during layout.
    */
   public transient KBarCode Lbl_BarCode = new KBarCode();

   /**
    * The three check boxes are bound to IDE.TYP.RENEWAL, IDE.TYP.OPEN and CMP.AEO in that order;
    * initRules disables the first two, leaving only the AEO box editable.
    */
   private transient JCheckBox Fld_Renewal = new JCheckBox();
   private transient JCheckBox Fld_open = new JCheckBox();
   private transient JCheckBox Fld_aeo = new JCheckBox();

   /**
    * Fld_AdmChoice and Fld_AdmCode are laid out on the same rectangle and bound to IDE.ADM.CHOICE
    * and IDE.ADM.COD; initRules makes exactly one of them visible, according to the document's
    * operation.
    */
   private transient ElfField Fld_AdmChoice = elfFieldPool.getElfField();
   private transient ElfField Fld_AdmCode = elfFieldPool.getElfField();
   private transient ElfField Fld_AdmName = elfFieldPool.getElfField();
   private transient ElfField Fld_SubmissionYear = elfFieldPool.getElfField();
   private transient ElfField Fld_SubmissionNbr = elfFieldPool.getElfField();
   private transient ElfField Fld_SubmissionDate = elfFieldPool.getElfField();
   private transient ElfField Fld_validFrom = elfFieldPool.getElfField();
   private transient ElfField Fld_validTo = elfFieldPool.getElfField();
   private transient ElfField Fld_accountType = elfFieldPool.getElfField();
   private transient ElfField Fld_accountReference = elfFieldPool.getElfField();
   private transient ElfField Fld_accountGuaranty = elfFieldPool.getElfField();
   private transient ElfField Fld_CountryCode = elfFieldPool.getElfField();
   private transient ElfField Fld_CountryDsc = elfFieldPool.getElfField();

   /**
    * Same pairing as the authority fields: the choice and the code field overlap and initRules
    * shows only one of them.
    */
   private transient ElfField Fld_TypeChoice = elfFieldPool.getElfField();
   private transient ElfField Fld_TypeCode = elfFieldPool.getElfField();
   private transient ElfField Fld_TypeName = elfFieldPool.getElfField();

   /**
    * Staging fields bound to TMP.SCI, filled in before the Add button fires ADD_SCI; they are not
    * the SCI table rows themselves.
    */
   private transient ElfField Fld_TmpSciCode = elfFieldPool.getElfField();
   private transient ElfField Fld_TmpSciDsc = elfFieldPool.getElfField();

   private transient ElfField Fld_14a = elfFieldPool.getElfField();
   private transient ElfField Ftx_14b = elfFieldPool.getElfField();
   private transient ElfField Fld_54c = elfFieldPool.getElfField();

   private transient ElfField Fld_BeneficiaryTin = elfFieldPool.getElfField();
   private transient ElfField Fld_BeneficiaryName = elfFieldPool.getElfField();

   private transient ElfField Fld_ContactEmail = elfFieldPool.getElfField();
   private transient ElfField Fld_ContactTel = elfFieldPool.getElfField();

   /**
    * Staging fields bound to TMP.REGIMES TYP, PRC, EXT and NAT; they are filled by the user or by
    * loadRegimeForUpdate before Add or Refresh fires its event.
    */
   private transient ElfField Fcx_Tmp1a = elfFieldPool.getElfField();
   private transient ElfField Fld_Tmp1b = elfFieldPool.getElfField();
   private transient ElfField Fcx_Tmp37a = elfFieldPool.getElfField();
   private transient ElfField Fcx_Tmp37b = elfFieldPool.getElfField();

   /**
    * Staging classification field bound to TMP.TAR.HSC; initRules attaches the R_OpenTar rule to
    * it.
    */
   private transient ElfField Fld_TmpHSC = elfFieldPool.getElfField();

   private transient ElfField Fld_Inf1 = elfFieldPool.getElfField();
   private transient ElfField Fld_Inf2 = elfFieldPool.getElfField();

   /**
    * Attachment list bound to the FLP element through addEMSFacet.
    */
   private transient KFileList scanFileList = new ScanFileList();

   /**
    * All three tables start null and are created on the first call of their getters; the popup and
    * facet code dereferences them without null checks.
    */
   private transient KTable regimes; // Declaration models table

   private transient KTable classifications; //classifications table
   private transient KTable sci; //sci table
   private JScrollPane spRegimes;
   private JScrollPane spClassifications;
   private JScrollPane spSci;

   /**
    * Pixel widths and alignments per column, passed to customizeTable; each array must have one
    * entry per column, four here, matching the column and data name arrays.
    */
   private int[] table_columns_regimes = new int[]
         { 150, 150, 150, 150 };
   private int[] table_align_regimes = new int[]
         { 0, 0, 0, 0 };

   /**
    * Header labels and element paths are matched by index: column i of the regimes table shows
    * element dataNames_regimes[i] of each REGIMES sub-document, so the first column is SAD.TYP.
    */
   String columnNames_regimes[] =
         { lng("Type of Declaration"), lng("General Procedure"), lng("Extended Procedure"), lng("National Procedure") };
   Object dataNames_regimes[] =
         { "SAD.TYP", "SAD.PRC", "SAD.EXT", "SAD.NAT" };

   private int[] table_columns_classification = new int[]
         { 150 };
   private int[] table_align_classification = new int[]
         { 0 };

   /**
    * The classifications table has a single column showing the HSC element of each TAR
    * sub-document.
    */
   String columnNames_classification[] =
         { lng("Header/Chapter/Section/HS6/Full HS") };
   Object dataNames_classification[] =
         { "HSC" };

   private int[] table_columns_sci = new int[]
         { 30, 230 };
   private int[] table_align_sci = new int[]
         { 0, 0 };

   /**
    * The indicator table shows SCI_COD in a 30-pixel column and SCI_DSC in a 230-pixel column.
    */
   String columnNames_sci[] =
         { lng("Code"), lng("Description") };
   Object dataNames_sci[] =
         { "SCI_COD", "SCI_DSC" };

   /**
    * Reassigned by each popup menu action before use; the other methods work with their own local
    * doc variables.
    */
   D_expressAuthorization doc;
   /**
    * Created in the popupMenuCreation methods and enabled or disabled by the activators and
    * prepare methods, depending on whether the click landed on a table row.
    */
   private JMenuItem delSci;
   private JMenuItem delHsc;

   private JMenuItem delRegime;
   private JMenuItem updateRegime;

   protected transient JPopupMenu popupMenuSci;
   protected transient JPopupMenu popupMenuRegime;
   protected transient JPopupMenu popupMenuHsc;

   private MouseAdapter popupMenuListenerSci;
   private MouseAdapter popupMenuListenerRegime;
   private MouseAdapter popupMenuListenerHsc;

   /**
    * The add and refresh regime buttons share the same bounds; updVisibleRegimesButton keeps
    * exactly one of them visible.
    */
   private transient KButton Btn_sci = null;
   private transient KButton Btn_add_regimes = null;
   private transient KButton Btn_upd_regimes = null;
   private transient KButton Btn_classifications = null;

   /**
    * A left click selects the row under the pointer and enables delete only if a row was hit; any
    * other button defers preparing and showing the popup to the event queue through invokeLater.
    */
   private class PopupMenuActivatorSci extends MouseAdapter {
      public void mouseClicked(MouseEvent e) {
         final MouseEvent event = e;
         int selectedRow = -1;

         if (e.getButton() == MouseEvent.BUTTON1) {
            Object src = e.getSource();
            if (src instanceof KTable) {
               KTable table = (KTable)e.getSource();
               // rowAtPoint returns -1 when the point lies below the last row, which is always the
               // case on an empty table, so delete stays disabled there.
               selectedRow = table.rowAtPoint(e.getPoint());

               if (selectedRow != -1)
               {
                  delSci.setEnabled(true);
                  sci.setRowSelectionInterval(selectedRow, selectedRow);
               }
               else
               {
                  delSci.setEnabled(false);
               }
            }
            else
            {
               // The scroll pane itself is the source when the click is in the empty viewport
               // area, so nothing can be deleted from there.
               delSci.setEnabled(false);
            }
            return;
         }
         else
         {
            // The event is held in the final local variable so the deferred Runnable can still
            // read its source and coordinates.
            SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                  preparePopupMenuSci(event);
                  if(popupMenuSci != null)
                     popupMenuSci.show(event.getComponent(), event.getX(), event.getY());
               }
            });
         }
      }
   }

   /**
    * Repeats the left-click selection logic, so the row under the pointer becomes the selected row
    * that the delete action later reads.
    */
   protected void preparePopupMenuSci(MouseEvent e)
   {
      Object src = e.getSource();
      if (src instanceof KTable) {
         KTable table = (KTable)e.getSource();
         int selectedRow = table.rowAtPoint(e.getPoint());

         if (selectedRow != -1)
         {
            delSci.setEnabled(true);
            sci.setRowSelectionInterval(selectedRow, selectedRow);
         }
         else
         {
            delSci.setEnabled(false);
         }
      }
      else
      {
         delSci.setEnabled(false);
      }
   }

   /**
    * Needs both sci and spSci to exist, which is why getTableSci calls it only after creating the
    * scroll pane. It builds a one-item menu whose action removes the selected indicator and
    * registers a press listener on the table and its pane.
    */
   public void popupMenuCreationSci() {
      // Create the popup menu.
      popupMenuSci = new JPopupMenu(lng("Delete sci"));
      ActionListener listener;

      delSci = new JMenuItem(lng("Delete sci"), IconResourcer.getIcon("img/Btn_Delete_Normal.gif"));
      popupMenuSci.add(delSci);

      listener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            doc = (D_expressAuthorization)getDocument();
            if (doc == null)
            {
               return;
            }

            // Deletion is honoured only for the New and Retrieve operations; for any other
            // operation the click does nothing and gives no message.
            if ((doc.getOperationClassName() != null) && (doc.getOperationClassName().equals("New") || doc.getOperationClassName().equals("Retrieve"))) {
               // getSelectedRow returns an int that is boxed here, so the value is never null; -1
               // means no row is selected.
               Integer selectedRow = sci.getSelectedRow();
               if ((selectedRow != null) && (selectedRow.intValue() >= 0))
               {
                  KNumberedSubDataSet sci_sds = (KNumberedSubDataSet)doc.ds("SCI");
                  // Table rows count from 0 while sub-document ranks count from 1, so row 0
                  // deletes rank 1.
                  int rank = selectedRow.intValue() + 1;
                  sci_sds.deleteDocument(rank);
               }
               else
               {
                  KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("No office is selected"));
               }
            }
         }
      };
      delSci.addActionListener(listener);

      // Add listener to components that can bring up popup menus.
      popupMenuListenerSci = new MouseAdapter() {
         public void mousePressed(MouseEvent e) {
            if (e.getSource().equals(spSci) || e.getSource().equals(sci)) {
               // Checking the right button as well as isPopupTrigger lets the menu open on a press
               // even where the platform signals the popup trigger only on release.
               if (e.isPopupTrigger() || (SwingUtilities.isRightMouseButton(e))) {
                  viewPopupSci(e);
               }
            };
         }
      };

      sci.addMouseListener(popupMenuListenerSci);
      spSci.addMouseListener(popupMenuListenerSci);
   }

   /**
    * Makes the popup a child of the table, refreshes the enabled state and selection for the
    * clicked point, then shows the menu at the pointer.
    */
   public void viewPopupSci(MouseEvent e) {
      //pops up the context menu at the mouse position
      sci.add(popupMenuSci);
      preparePopupMenuSci(e);
      popupMenuSci.show(e.getComponent(), e.getX(), e.getY());
   }

   /**
    * Same behaviour as the indicator activator, except that the update and delete items are
    * enabled or disabled together.
    */
   private class PopupMenuActivatorRegime extends MouseAdapter {
      public void mouseClicked(MouseEvent e) {
         final MouseEvent event = e;
         int selectedRow = -1;

         if (e.getButton() == MouseEvent.BUTTON1) {
            Object src = e.getSource();
            if (src instanceof KTable) {
               KTable table = (KTable)e.getSource();
               selectedRow = table.rowAtPoint(e.getPoint());

               if (selectedRow != -1)
               {
                  delRegime.setEnabled(true);
                  updateRegime.setEnabled(true);
                  regimes.setRowSelectionInterval(selectedRow, selectedRow);
               }
               else
               {
                  updateRegime.setEnabled(false);
                  delRegime.setEnabled(false);
               }
            }
            else
            {
               delRegime.setEnabled(false);
               updateRegime.setEnabled(false);
            }
            return;
         }
         else
         {
            SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                  preparePopupMenuRegime(event);
                  if(popupMenuRegime != null)
                     popupMenuRegime.show(event.getComponent(), event.getX(), event.getY());
               }
            });
         }
      }
   }

   /**
    * Both regime items are enabled only when a row is hit, because update and delete both act on
    * the selected row.
    */
   protected void preparePopupMenuRegime(MouseEvent e)
   {
      Object src = e.getSource();
      if (src instanceof KTable) {
         KTable table = (KTable)e.getSource();
         int selectedRow = table.rowAtPoint(e.getPoint());

         if (selectedRow != -1)
         {
            delRegime.setEnabled(true);
            updateRegime.setEnabled(true);
            regimes.setRowSelectionInterval(selectedRow, selectedRow);
         }
         else
         {
            delRegime.setEnabled(false);
            updateRegime.setEnabled(false);
         }
      }
      else
      {
         delRegime.setEnabled(false);
         updateRegime.setEnabled(false);
      }
   }

   /**
    * Builds the declaration-model menu: Update copies the selected row into the TMP.REGIMES
    * staging fields, and Delete removes the row's sub-document. Both act only for New and Retrieve
    * operations.
    */
   public void popupMenuCreationRegime() {
      // Create the popup menu.
      popupMenuRegime = new JPopupMenu(lng("Declaration Model"));
      ActionListener listener;

      updateRegime = new JMenuItem(lng("Update Declaration Model"), IconResourcer.getIcon("img/Btn_View_Normal.gif"));
      popupMenuRegime.add(updateRegime);

      listener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            doc = (D_expressAuthorization)getDocument();
            if (doc == null)
            {
               return;
            }

            if ((doc.getOperationClassName() != null) && (doc.getOperationClassName().equals("New") || doc.getOperationClassName().equals("Retrieve"))) {
               // The 0-based row becomes a 1-based rank in the call below; with no selection, -1
               // is returned and nothing is loaded, without any message.
               int rank = regimes.getSelectedRow();
               if (rank != -1)
               {
                  loadRegimeForUpdate(rank + 1);
               }
            }
         }
      };
      updateRegime.addActionListener(listener);

      delRegime = new JMenuItem(lng("Delete Declaration Model"), IconResourcer.getIcon("img/Btn_Delete_Normal.gif"));
      popupMenuRegime.add(delRegime);

      listener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            doc = (D_expressAuthorization)getDocument();
            if (doc == null)
            {
               return;
            }

            if ((doc.getOperationClassName() != null) && (doc.getOperationClassName().equals("New") || doc.getOperationClassName().equals("Retrieve"))) {
               Integer selectedRow = regimes.getSelectedRow();
               if ((selectedRow != null) && (selectedRow.intValue() >= 0))
               {
                  // Deleting the sub-document is expected to refresh the table through its facet;
                  // no table row is removed here.
                  KNumberedSubDataSet regime_sds = (KNumberedSubDataSet)doc.ds("REGIMES");
                  int rank = selectedRow.intValue() + 1;
                  regime_sds.deleteDocument(rank);
               }
               else
               {
                  KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("No declaration model is selected"));
               }
            }
         }
      };
      delRegime.addActionListener(listener);

      // Add listener to components that can bring up popup menus.
      popupMenuListenerRegime = new MouseAdapter() {
         public void mousePressed(MouseEvent e) {
            if (e.getSource().equals(spRegimes) || e.getSource().equals(regimes)) {
               if (e.isPopupTrigger() || (SwingUtilities.isRightMouseButton(e))) {
                  viewPopupRegime(e);
                  return;
               }
            };
         }
      };

      regimes.addMouseListener(popupMenuListenerRegime);
      spRegimes.addMouseListener(popupMenuListenerRegime);
   }

   public void viewPopupRegime(MouseEvent e) {
      //pops up the context menu at the mouse position
      regimes.add(popupMenuRegime);
      preparePopupMenuRegime(e);
      popupMenuRegime.show(e.getComponent(), e.getX(), e.getY());
   }

   /**
    * Same behaviour as the indicator activator, applied to the classifications table and its
    * single delete item.
    */
   private class PopupMenuActivatorHsc extends MouseAdapter {
      public void mouseClicked(MouseEvent e) {
         final MouseEvent event = e;
         int selectedRow = -1;

         if (e.getButton() == MouseEvent.BUTTON1) {
            Object src = e.getSource();
            if (src instanceof KTable) {
               KTable table = (KTable)e.getSource();
               selectedRow = table.rowAtPoint(e.getPoint());

               if (selectedRow != -1)
               {
                  delHsc.setEnabled(true);
                  classifications.setRowSelectionInterval(selectedRow, selectedRow);
               }
               else
               {
                  delHsc.setEnabled(false);
               }
            }
            else
            {
               delHsc.setEnabled(false);
            }
            return;
         }
         else
         {
            SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                  preparePopupMenuHsc(event);
                  if(popupMenuHsc != null)
                     popupMenuHsc.show(event.getComponent(), event.getX(), event.getY());
               }
            });
         }
      }
   }

   protected void preparePopupMenuHsc(MouseEvent e)
   {
      Object src = e.getSource();
      if (src instanceof KTable) {
         KTable table = (KTable)e.getSource();
         int selectedRow = table.rowAtPoint(e.getPoint());

         if (selectedRow != -1)
         {
            delHsc.setEnabled(true);
            classifications.setRowSelectionInterval(selectedRow, selectedRow);
         }
         else
         {
            delHsc.setEnabled(false);
         }
      }
      else
      {
         delHsc.setEnabled(false);
      }
   }

   /**
    * Builds the classification menu; its delete item removes the selected row's sub-document from
    * TAR, again only for New and Retrieve operations.
    */
   public void popupMenuCreationHsc() {
      // Create the popup menu.
      popupMenuHsc = new JPopupMenu(lng("Delete commodity code"));
      ActionListener listener;

      delHsc = new JMenuItem(lng("Delete commodity code"), IconResourcer.getIcon("img/Btn_Delete_Normal.gif"));
      popupMenuHsc.add(delHsc);

      listener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            doc = (D_expressAuthorization)getDocument();
            if (doc == null)
            {
               return;
            }

            if ((doc.getOperationClassName() != null) && (doc.getOperationClassName().equals("New") || doc.getOperationClassName().equals("Retrieve"))) {
               Integer selectedRow = classifications.getSelectedRow();
               if ((selectedRow != null) && (selectedRow.intValue() >= 0))
               {
                  KNumberedSubDataSet hsc_sds = (KNumberedSubDataSet)doc.ds("TAR");
                  // Row index plus one gives the rank in TAR; for example, the third row, index 2,
                  // deletes rank 3.
                  int rank = selectedRow.intValue() + 1;
                  hsc_sds.deleteDocument(rank);
               }
               else
               {
                  KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("No commodity code is selected"));
               }
            }
         }
      };
      delHsc.addActionListener(listener);

      // Add listener to components that can bring up popup menus.
      popupMenuListenerHsc = new MouseAdapter() {
         public void mousePressed(MouseEvent e) {
            if (e.getSource().equals(spClassifications) || e.getSource().equals(classifications)) {
               if (e.isPopupTrigger() || (SwingUtilities.isRightMouseButton(e))) {
                  viewPopupHsc(e);
               }
            };
         }
      };

      classifications.addMouseListener(popupMenuListenerHsc);
      spClassifications.addMouseListener(popupMenuListenerHsc);
   }

   public void viewPopupHsc(MouseEvent e) {
      //pops up the context menu at the mouse position
      classifications.add(popupMenuHsc);
      preparePopupMenuHsc(e);
      popupMenuHsc.show(e.getComponent(), e.getX(), e.getY());
   }

   /**
    * The fixed panel size matches the layout, which is 750 wide and whose lowest component, the
    * attachment list, ends at y 1520.
    */
   public VP_expressAuthorization()
   {
      super(750, 1550);
      initVisualControlsI18n();
   }

   /**
    * Styles the barcode as black bars on white, 1.1 cm high with 0.1 cm left and top margins, an
    * empty title and the check character enabled.
    */
   public void setBarcodeProperties(KBarCode barCode)
   {
      barCode.setBarCodeType(13);
      barCode.setTitle("");
      barCode.setCheckCharacter(true);
      barCode.setCode128Set('C');
      barCode.setUPCESytem('1');
      barCode.setBarHeightCM(1.1);
      barCode.setLeftMarginCM(.1);
      barCode.setTopMarginCM(.1);
      barCode.setBarCodeForeground(Color.black);
      barCode.setBarCodeBackground(Color.white);
   }

   /**
    * Lays out every widget at absolute coordinates, section by section from top to bottom. The
    * table getters are called here, so the tables exist before initFacets binds them.
    */
   public void initVisualControls() {
      Color blueBorder = new Color(73, 83, 207);
      setDefaultKTitleStripeForeground(Color.WHITE, blueBorder);

      // ********  Declaration part ********
      addTitleStripeAndFlag(0, 0, 750, 30, lng("AUTHORISATION TO USE SIMPLIFICATIONS"));

      addTitledBorder(0, 40, 750, 130, "");
      add(10, 50, 300, 20, lng("Customs office of processing"));
      add(10, 80, 80, 20, Fcx_KeyCuoCod, lng("Customs office code"));
      add(100, 80, 300, 20, Fld_CuoNam, lng("Customs office name"));

      add(10, 110, 80, 20, lng("Authority"));
      // The choice and the code field are placed on identical bounds on purpose; initRules hides
      // whichever one does not apply.
      add(100, 110, 80, 20, Fld_AdmChoice, lng("Decision taking authority code"));
      add(100, 110, 80, 20, Fld_AdmCode, lng("Decision taking authority code"));
      add(190, 110, 210, 20, Fld_AdmName, lng("Decision taking authority name"));

      add(10, 140, 80, 20, lng("Type"));
      add(100, 140, 80, 20, Fld_TypeChoice, lng("Authorisation type code"));
      add(100, 140, 80, 20, Fld_TypeCode, lng("Authorisation type code"));
      add(190, 140, 210, 20, Fld_TypeName, lng("Authorisation type description"));


      add(420, 110, 250, 20, lng("Submission Reference"));
      add(420, 140, 70, 20, Fld_SubmissionYear, lng("Submission year"));
      add(500, 140, 140, 20, Fld_SubmissionNbr, lng("Submission number"));
      add(650, 140, 90, 20, Fld_SubmissionDate, lng("Submission date"));

      // The barcode occupies the top right of the header, and its properties are set right after
      // it is added.
      add(420, 50, 310, 50, Lbl_BarCode, lng("Authorisation identification, Barcode"));
      setBarcodeProperties(Lbl_BarCode);

      // ******** Operators Details part / beneficiary ********
      addTitleStripeAndFlagAndBorder(0, 190, 450, 400, lng("Operators Details"), blueBorder, Color.WHITE, 2);
      addTitledBorder(10, 220, 430, 160, lng("Declarant"), blueBorder, blueBorder, blueBorder,
         1);
      add(20, 240, 100, 20, lng("TIN"));
      add(250, 240, 170, 20, Fld_14a, lng("Declarant - code"));

      add(20, 270, 400, 50, Ftx_14b, lng("Declarant - name & address"));

      add(20, 320, 360, 20, lng("Name of representative of declarant"));
      add(20, 350, 400, 20, Fld_54c, lng("Name of representative of declarant"));

      addTitledBorder(10, 390, 430, 100, lng("Beneficiary"), blueBorder, blueBorder, blueBorder,
         1);
      add(20, 410, 100, 20, lng("TIN"));
      add(250, 410, 170, 20, Fld_BeneficiaryTin, lng("Beneficiary - TIN"));

      add(20, 440, 400, 20, Fld_BeneficiaryName, lng("Beneficiary - name"));

      add(20, 460, 370, 20, lng("Authorised economic operator"));
      add(400, 460, 30, 20, Fld_aeo, lng(""));

      addTitledBorder(10, 500, 430, 90, lng("Applicant contact"), blueBorder, blueBorder, blueBorder,
         1);
      add(20, 530, 90, 20, lng("Email(s)"));
      add(120, 530, 300, 20, Fld_ContactEmail, lng("Email(s)"));

      add(20, 560, 100, 20, lng("Tel(s)"));
      add(120, 560, 300, 20, Fld_ContactTel, lng("Tel(s)"));

      // ******** Authorisation specification part ********
      addTitleStripeAndFlagAndBorder(475, 190, 275, 340, lng("Authorisation specifications"), blueBorder, Color.WHITE, 2);

      add(490, 220, 70, 20, lng("Validity"));
      add(490, 250, 90, 20, Fld_validFrom, lng("Valid from"));
      add(610, 250, 30, 20, lng("To"));
      add(650, 250, 90, 20, Fld_validTo, lng("Valid to"));

      add(490, 280, 200, 20, lng("Open authorisation"));
      add(720, 280, 30, 20, Fld_open, lng(""));

      add(490, 310, 200, 20, lng("Automatic renewal"));
      add(720, 310, 30, 20, Fld_Renewal, lng(""));

      add(490, 340, 230, 20, lng("Account type and reference"));
      add(490, 370, 90, 20, Fld_accountType, lng("Account type"));
      add(610, 370, 130, 20, Fld_accountReference, lng("Account reference"));

      add(490, 400, 230, 20, lng("Guarantee account if applicable"));
      add(490, 430, 160, 20, Fld_accountGuaranty, lng("Guarantee account"));

      add(490, 460, 230, 20, lng("Geographical validity country"));
      add(490, 490, 90, 20, Fld_CountryCode, lng("Country code"));
      add(610, 490, 130, 20, Fld_CountryDsc, lng("Country name"));

      // ******** Specific circumstance indicator part ********
      addTitleStripeAndFlagAndBorder(0, 620, 450, 180, lng("Specific circumstance indicators"), blueBorder, Color.WHITE, 2);

      add(20, 660, 100, 20, Fld_TmpSciCode, lng("Sci code"));
      add(130, 660, 230, 20, Fld_TmpSciDsc, lng("Sci description"));

      // The button does not touch the table; it only fires ADD_SCI on the document, leaving the
      // staging-to-table work to whatever handles that event.
      Btn_sci = new KButton("Add", lng("Add Sci")) {
         private static final long serialVersionUID = 1L;

         public void actionPerformed(ActionEvent e) {
            D_expressAuthorization doc = (D_expressAuthorization)getDocument();
            doc.fire(new KernelEvent(doc, C_expressAuthorization.ADD_SCI));
         }
      };
      Btn_sci.setBounds(410, 715, 30, 30);
      add(Btn_sci);
      // Creates the indicator table and its scroll pane at (20, 750) and adds them to the panel.
      getTableSci();

      // ******** Authorised goods part ********
      addTitleStripeAndFlagAndBorder(475, 550, 275, 250, lng("Authorised goods (empty for all)"), blueBorder, Color.WHITE, 2);
      add(490, 590, 150, 20, Fld_TmpHSC, lng("Classification"));

      // Fires ADD_HSC so that whatever handles it can take the staged TMP.TAR.HSC value into TAR.
      Btn_classifications = new KButton("Add", lng("Add Classification")) {
         private static final long serialVersionUID = 1L;

         public void actionPerformed(ActionEvent e) {
            D_expressAuthorization doc = (D_expressAuthorization)getDocument();
            doc.fire(new KernelEvent(doc, C_expressAuthorization.ADD_HSC));
         }
      };
      Btn_classifications.setBounds(710, 645, 30, 30);
      add(Btn_classifications);
      // Creates the classification table at (490, 680), below the staging field and the Add
      // button.
      getTableClassifications();

      // ******** Supported models part ********
      addTitleStripeAndFlagAndBorder(0, 820, 750, 250, lng("Supported declaration models for SD"), blueBorder, Color.WHITE, 2);

      add(20, 860, 100, 20, lng("Model"));

      add(135, 860, 70, 20, Fcx_Tmp1a, lng("Type of Declaration"));
      add(215, 860, 70, 20, Fld_Tmp1b, lng("Declaration General Procedure code"));

      add(380, 860, 100, 20, lng("Procedure"));
      add(490, 860, 70, 20, Fcx_Tmp37a, lng("Extended customs procedure code"));
      add(570, 860, 70, 20, Fcx_Tmp37b, lng("National customs procedure code"));

      // Fires ADD_REGIME for a new model built from the four staging fields.
      Btn_add_regimes = new KButton("Add", lng("Add Declaration Model")) {
         private static final long serialVersionUID = 1L;

         public void actionPerformed(ActionEvent e) {
            D_expressAuthorization doc = (D_expressAuthorization)getDocument();
            doc.fire(new KernelEvent(doc, C_expressAuthorization.ADD_REGIME));
         }
      };
      Btn_add_regimes.setBounds(710, 915, 30, 30);
      add(Btn_add_regimes);

      // Fires UPD_REGIME and sits on the same bounds as the Add button; loadRegimeForUpdate calls
      // updVisibleRegimesButton(false) to show this button in place of Add.
      Btn_upd_regimes = new KButton("Refresh", lng("Update Declaration Model")) {
         private static final long serialVersionUID = 1L;

         public void actionPerformed(ActionEvent e) {
            D_expressAuthorization doc = (D_expressAuthorization)getDocument();
            doc.fire(new KernelEvent(doc, C_expressAuthorization.UPD_REGIME));
         }
      };
      Btn_upd_regimes.setBounds(710, 915, 30, 30);

      add(Btn_upd_regimes);
      // Creates the regimes table at (20, 950), spanning the section's width below the staging
      // fields.
      getTableRegimes();

      // ******** Additional Information part ********
      addTitleStripeAndFlagAndBorder(0, 1090, 750, 390, lng("Additional Information"), blueBorder, Color.WHITE, 2);

      addTitledBorder(10, 1120, 360, 190, lng("Applicant comments"), blueBorder, blueBorder, blueBorder,
         1);
      add(20, 1150, 340, 150, Fld_Inf1, lng("Applicant comments"));

      addTitledBorder(380, 1120, 360, 190, lng("Officer comments"), blueBorder, blueBorder, blueBorder,
         1);

      add(390, 1150, 340, 150, Fld_Inf2, lng("Officer comments"));

      addTitledBorder(10, 1320, 730, 150, lng("Attached documents"), blueBorder, blueBorder, blueBorder,
         1);

      // The attachment list is placed at fixed bounds and later bound to FLP in initFacets through
      // addEMSFacet.
      scanFileList.setBounds(20, 1410, 710, 110);
      add(scanFileList);
   }

   /**
    * Creates the table only on the first call and returns the same instance afterwards; the first
    * KTable built here is replaced at once by the one with explicit colours.
    */
   public KTable getTableSci()
   {
      if (null == sci)
      {
         sci = new KTable(getDefaultJLabelFont(), 20, true);

         sci.setOpaque(false);
         sci = new KTable(
            getDefaultJLabelFont(), 20, true,
            Color.WHITE, new Color(150, 150, 150),
            Color.WHITE, new Color(70, 70, 70));
         sci.setRowHeight(20);
         sci.setBackground(Color.WHITE);

         sci.setFocusable(true);
         // Single selection keeps getSelectedRow meaningful for the one-row delete action.
         sci.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
         sci.setEnabled(true);
         sci.setRowSelectionAllowed(true);

         // place Table to ScrollPane
         spSci = new JScrollPane(sci);
         spSci.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.WHITE, new Color(150, 150, 150), new Color(150, 150, 150), Color.WHITE));
         spSci.setLocation(20, 750);
         spSci.setSize(420, 100);
         spSci.getViewport().setOpaque(false);
         spSci.setOpaque(false);
         spSci.setFocusable(true);

         // Popup creation must come after the spSci assignment above, because it registers its
         // listener on the scroll pane.
         popupMenuCreationSci();
         // The activator is registered on both the table and the pane, so clicks below the last
         // row still reach it through the pane.
         PopupMenuActivatorSci p = new PopupMenuActivatorSci();
         spSci.addMouseListener(p);
         sci.addMouseListener(p);
         spSci.setFocusable(true);
         add(spSci);
      }
      return sci;
   }

   /**
    * Lazy construction like getTableSci, with the scroll pane at (490, 680) sized 250 by 170, and
    * popup creation again placed after the pane exists.
    */
   public KTable getTableClassifications()
   {
      if (null == classifications)
      {

         classifications = new KTable(getDefaultJLabelFont(), 20, true);

         classifications.setOpaque(false);
         classifications = new KTable(
            getDefaultJLabelFont(), 20, true,
            Color.WHITE, new Color(150, 150, 150),
            Color.WHITE, new Color(70, 70, 70));
         classifications.setRowHeight(20);
         classifications.setBackground(Color.WHITE);

         classifications.setFocusable(true);
         classifications.setEnabled(true);
         classifications.setRowSelectionAllowed(true);

         // place Table to ScrollPane
         spClassifications = new JScrollPane(classifications);
         spClassifications.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.WHITE, new Color(150, 150, 150), new Color(150, 150, 150), Color.WHITE));
         spClassifications.setLocation(490, 680);
         spClassifications.setSize(250, 170);
         spClassifications.getViewport().setOpaque(false);
         spClassifications.setOpaque(false);

         popupMenuCreationHsc();
         PopupMenuActivatorHsc p = new PopupMenuActivatorHsc();
         spClassifications.addMouseListener(p);
         classifications.addMouseListener(p);
         spClassifications.setFocusable(true);
         add(spClassifications);
      }
      return classifications;
   }

   /**
    * Lazy construction like getTableSci, with the pane at (20, 950) spanning 720 pixels and the
    * update and delete menu wired up after the pane exists.
    */
   public KTable getTableRegimes()
   {
      if (null == regimes)
      {

         regimes = new KTable(getDefaultJLabelFont(), 20, true);

         regimes.setOpaque(false);
         regimes = new KTable(
            getDefaultJLabelFont(), 20, true,
            Color.WHITE, new Color(150, 150, 150),
            Color.WHITE, new Color(70, 70, 70));
         regimes.setRowHeight(20);
         regimes.setBackground(Color.WHITE);

         regimes.setFocusable(true);
         regimes.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
         regimes.setEnabled(true);
         regimes.setRowSelectionAllowed(true);

         // place Table to ScrollPane
         spRegimes = new JScrollPane(regimes);
         spRegimes.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.WHITE, new Color(150, 150, 150), new Color(150, 150, 150), Color.WHITE));
         spRegimes.setLocation(20, 950);
         spRegimes.setSize(720, 170);
         spRegimes.getViewport().setOpaque(false);
         spRegimes.setOpaque(false);
         spRegimes.setFocusable(true);

         popupMenuCreationRegime();
         PopupMenuActivatorRegime p = new PopupMenuActivatorRegime();
         spRegimes.addMouseListener(p);
         regimes.addMouseListener(p);
         spRegimes.setFocusable(true);
         add(spRegimes);
      }
      return regimes;
   }

   /**
    * Returns without binding anything when there is no document. Otherwise it binds each widget to
    * its element with a format name and builds the three choice lists from configuration, in the
    * order the sections appear on screen.
    */
   public void initFacets()
   {
      D_expressAuthorization doc = (D_expressAuthorization)getDocument();
      if (doc == null)
         return;

      // Both configuration sources may be absent; when CONFIG_TYP_1 holds content, the
      // getSupported helpers read only it and ignore CONFIG_TYP_2.
      ExpressConfig config_typ1 = (ExpressConfig)doc.de("CONFIG_TYP_1").getContent();
      DataSet config_typ2 = (DataSet)doc.de("CONFIG_TYP_2").getContent();

      Data dataOffice = (Data)doc.de("USR_AUTHORIZED_CUOS").getContent();

      addFacet(Lbl_BarCode, doc.ds("IDE").de("BAR"));

      // ********  Declaration part ********
      if ((doc.htModel("UN_CUO_TAB", 0) == null) || (dataOffice == null) || (dataOffice.getContent() == null))
         addFacetHistorize(Fcx_KeyCuoCod, ds("IDE").ds("CUO").de("COD"), doc.htModel("UN_CUO_TAB", 0), "CUO_CODNAM");
      else{

         addFacetHistorizeRestrictedMultipleData(Fcx_KeyCuoCod, ds("IDE").ds("CUO").de("COD"),
            RestrictComboBoxModelMultipleDataFactory.getComponent(dataOffice, doc.htModel("UN_CUO_TAB", 0),
               FormatDictionary.getInstance().getLookupFormat("CUO_CODNAM"), "CUO_COD"), "CUO_CODNAM", null
            );
      }
      // The office name uses column index 3 of the same UN_CUO_TAB model instead of column 0,
      // which the code field uses.
      addFacetHistorize(Fld_CuoNam, ds("IDE").ds("CUO").de("NAM"), doc.htModel("UN_CUO_TAB", 3), "CUO_NAM");
      addFacetNumericPositive(Fld_SubmissionYear, ds("IDE").ds("REG").de("YER"), "Nbr_of_Items");
      addFacetText(Fld_SubmissionNbr, ds("IDE").ds("REG").de("NBR"), "AN17[-/]");
      addFacetDate(Fld_SubmissionDate, ds("IDE").ds("REG").de("DAT"), "Date");
      addFacetDate(Fld_validFrom, ds("DAT").de("BEG"), "Date");
      addFacetDate(Fld_validTo, ds("DAT").de("END"), "Date");
      addFacetCheck(Fld_open, ds("IDE").ds("TYP").de("OPEN"));
      addFacetCheck(Fld_Renewal, ds("IDE").ds("TYP").de("RENEWAL"));

      // The returned array always starts with an empty entry, so the type choice can be left
      // blank.
      String[] supportedAuthorisationTypes = getSupportedAuthorisationTypes(config_typ1, config_typ2);
      addFacetChoice(Fld_TypeChoice, ds("IDE").ds("TYP").de("CHOICE"), supportedAuthorisationTypes);

      addFacetText(Fld_TypeCode, ds("IDE").ds("TYP").de("COD"), "UN17");

      addFacetText(Fld_TypeName, ds("IDE").ds("TYP").de("DSC"), "X300");
      // Index 0 is the blank choice, followed by the two translated account types.
      String[] choiceAccType = new String[]
         { "", lng("Prepayment"), lng("Credit") };
      addFacetChoice(Fld_accountType, ds("IDE").ds("ACC").de("TYP"), choiceAccType);
      addFacetText(Fld_accountReference, ds("IDE").ds("ACC").de("NBR"), "AccHolCod");
      addFacetText(Fld_accountGuaranty, ds("IDE").ds("ACC").de("GTY"), "AccHolCod");

      // The country code is a historized lookup on UN_CTY_TAB, with the description in a separate
      // text field.
      addFacetHistorize(Fld_CountryCode, ds("IDE").ds("CTY").de("COD"), DHMMapManager.getModel(doc, "UN_CTY_TAB", 0), "CTY_CODNAM");
      addFacetText(Fld_CountryDsc, ds("IDE").ds("CTY").de("DSC"), "CtyDsc");

      // Same construction as the type choices: a leading blank followed by the distinct configured
      // authority codes.
      String[] supportedAdm = getSupportedAdm(config_typ1, config_typ2);
      addFacetChoice(Fld_AdmChoice, ds("IDE").ds("ADM").de("CHOICE"), supportedAdm);

      addFacetText(Fld_AdmCode, ds("IDE").ds("ADM").de("COD"), "UN17");

      addFacetText(Fld_AdmName, ds("IDE").ds("ADM").de("NAM"), "X300");

      // ********  Operator Details part ********
      addFacetTextHistory(Fld_14a, ds("DEC").de("COD"), "X17", "history_14a");
      addFacetMemo(Ftx_14b, ds("DEC").de("NAM"), "DecFulAdr");
      addFacetText(Fld_54c, ds("DEC").de("REP"), "X70");

      addFacetTextHistory(Fld_BeneficiaryTin, ds("CMP").de("COD"), "X17", "history_8a");
      addFacetMemo(Fld_BeneficiaryName, ds("CMP").de("NAM"), "X70");
      addFacetCheck(Fld_aeo, ds("CMP").de("AEO"));

      addFacetText(Fld_ContactEmail, ds("CONTACT").de("EMAIL"), "X300");
      addFacetText(Fld_ContactTel, ds("CONTACT").de("TEL"), "X300");

      // ********  Specific circumstance indicator part ********
      addFacetHistorize(Fld_TmpSciCode, doc.ds("TMP").ds("SCI").de("COD"), DHMMapManager.getModel(doc, "UN_SCI_TAB", 0), "SCI_CODNAM");
      addFacetText(Fld_TmpSciDsc, doc.ds("TMP").ds("SCI").de("DSC"), "X220");

      // Relies on sci, which getTableSci created during layout.
      initMainTableFacetsSci();

      // ********  Authorised goods part ********
      addFacetText(Fld_TmpHSC, ds("TMP").ds("TAR").de("HSC"), "N11");

      initMainTableFacetsHSC();

      // ********  Supported models part ********
      Data dataSadModels = getSupportedSadModels(config_typ1, config_typ2);

      String multiple1 = "MOD_COD [U3] * 30; CP1_COD [N1] 15; MOD_DSC 300";
      // With no model table or no configured models, the lookup uses column 1 of UN_MOD_TAB.
      // Otherwise it is limited to the configured codes matched on MOD_COD. Both branches fill
      // Fcx_Tmp1a and Fld_Tmp1b together.
      if ((doc.htModel("UN_MOD_TAB", 0) == null) || (dataSadModels.getContent() == null))
      {
         addFacetHistorizeMultipleData
            (Fcx_Tmp1a, ds("TMP").ds("REGIMES").de("TYP"), DHMMapManager.getModel(doc, "UN_MOD_TAB", 1), 0, multiple1,
               new ElfField[]
                  { Fcx_Tmp1a, Fld_Tmp1b });
      }
      else
      {
         addFacetHistorizeRestrictedMultipleData
            (Fcx_Tmp1a, ds("TMP").ds("REGIMES").de("TYP"),
               RestrictComboBoxModelMultipleDataFactory.getComponent(dataSadModels, doc.htModel("UN_MOD_TAB", 0),
                  FormatDictionary.getInstance().getLookupFormat("MOD_CODNAM"), "MOD_COD"), multiple1,
               new ElfField[]
                  { Fcx_Tmp1a, Fld_Tmp1b });
      }

      addFacetText(Fld_Tmp1b, ds("TMP").ds("REGIMES").de("PRC"), "N1");

      // When UN_CP4_TAB is available, the extended procedure lookup is restricted by the current
      // PRC value, which forms the first link of a PRC to EXT to NAT chain.
      if (DHMMapManager.getModel(doc, "UN_CP4_TAB") != null)
         addFacetHistorizeRestricted(Fcx_Tmp37a, ds("TMP").ds("REGIMES").de("EXT"), DHMMapManager.getModel(doc, "UN_CP4_TAB", 0), "CP4_CODNAM", ds("TMP").ds("REGIMES").de("PRC"));
      else
         addFacetHistorize(Fcx_Tmp37a, ds("TMP").ds("REGIMES").de("EXT"), DHMMapManager.getModel(doc, "UN_CP4_TAB", 0), "CP4_CODNAM");

      // Second link of the chain: the national procedure lookup is restricted by the EXT value
      // when UN_CP4_CP3 is available, and is a plain lookup otherwise.
      if (DHMMapManager.getModel(doc, "UN_CP4_CP3") != null){
         addFacetHistorizeRestricted(Fcx_Tmp37b, ds("TMP").ds("REGIMES").de("NAT"), DHMMapManager.getModel(doc, "UN_CP4_CP3", 1), "CP4_CP3NAM", ds("TMP").ds("REGIMES").de("EXT"));
      }else{
         addFacetHistorize(Fcx_Tmp37b, ds("TMP").ds("REGIMES").de("NAT"), DHMMapManager.getModel(doc, "UN_CP4_CP3", 1), "CP4_CP3NAM");
      }

      initMainTableFacetsRegimes();

      // ********  Additional Info part ********
      addFacetMemo(Fld_Inf1, de("INF1"), "X1000*20*50");
      addFacetMemo(Fld_Inf2, de("INF2"), "X1000*20*50");

      // Binds the attachment list to FLP with the code, file name and progress columns built in
      // addEMSFacet.
      addEMSFacet(de("FLP"), scanFileList);
   }

   /**
    * Links the indicator table to the SCI sub-dataset: each column shows the element named at the
    * same index in dataNames_sci. It passes an empty column-format map and one text-field facet
    * per column.
    */
   public void initMainTableFacetsSci()
   {
      D_expressAuthorization doc = (D_expressAuthorization)getDocument();
      if (doc == null)
         return;
      SubDataSet sci_ = (SubDataSet)doc.ds("SCI");

      DataField d = new DataField("SCI", ds("SCI"));

      sci.setAutoscrolls(true);

      // The number of facets, two, matches the number of SCI columns.
      VisualFacet[] visualFacet = new VisualFacet[]
            { new VisualFacetJTextField(sci_, new JTextField()),
               new VisualFacetJTextField(sci_, new JTextField())
            };

      HashMap<Integer, String> columnFormats = new HashMap<Integer, String>();

      addVisualFacet(new VisualFacetJTableSDSImpl(d, sci, columnNames_sci, dataNames_sci, visualFacet, false, false, columnFormats));
      // Applies the 30 and 230 pixel widths and the left alignment after the facet has set up the
      // columns.
      sci.customizeTable(table_columns_sci, table_align_sci);

   }

   /**
    * Same wiring as initMainTableFacetsSci, for the one-column TAR table.
    */
   public void initMainTableFacetsHSC()
   {
      D_expressAuthorization doc = (D_expressAuthorization)getDocument();
      if (doc == null)
         return;
      SubDataSet hsc_ = (SubDataSet)doc.ds("TAR");

      DataField d = new DataField("TAR", ds("TAR"));

      classifications.setAutoscrolls(true);

      VisualFacet[] visualFacet = new VisualFacet[]
            { new VisualFacetJTextField(hsc_, new JTextField())
            };

      HashMap<Integer, String> columnFormats = new HashMap<Integer, String>();

      addVisualFacet(new VisualFacetJTableSDSImpl(d, classifications, columnNames_classification, dataNames_classification, visualFacet, false, false,
         columnFormats));
      classifications.customizeTable(table_columns_classification, table_align_classification);

   }

   /**
    * Same wiring as initMainTableFacetsSci, for the four REGIMES columns, with four facets to
    * match.
    */
   public void initMainTableFacetsRegimes()
   {
      D_expressAuthorization doc = (D_expressAuthorization)getDocument();
      if (doc == null)
         return;
      SubDataSet regime_ = (SubDataSet)doc.ds("REGIMES");

      DataField d = new DataField("REGIMES", ds("REGIMES"));

      regimes.setAutoscrolls(true);

      VisualFacet[] visualFacet = new VisualFacet[]
            { new VisualFacetJTextField(regime_, new JTextField()),
               new VisualFacetJTextField(regime_, new JTextField()),
               new VisualFacetJTextField(regime_, new JTextField()),
               new VisualFacetJTextField(regime_, new JTextField())
            };

      HashMap<Integer, String> columnFormats = new HashMap<Integer, String>();

      addVisualFacet(new VisualFacetJTableSDSImpl(d, regimes, columnNames_regimes, dataNames_regimes, visualFacet, false, false,
         columnFormats));
      regimes.customizeTable(table_columns_regimes, table_align_regimes);
   }

   /**
    * For New and Retrieve operations, the editable choice combos are shown and the read-only code
    * fields hidden; any other operation does the reverse. When there is no document, visibility is
    * left as laid out, but the display fields below are still disabled.
    */
   public void initRules()
   {
      D_expressAuthorization doc = (D_expressAuthorization)getDocument();

      if (doc != null)
      {
         if ((doc.getOperationClassName() != null) && ("New".equals(doc.getOperationClassName()) || "Retrieve".equals(doc.getOperationClassName())))
         {
            Fld_TypeCode.setVisible(false);
            Fld_TypeChoice.setVisible(true);
            Fld_AdmCode.setVisible(false);
            Fld_AdmChoice.setVisible(true);
         }
         else
         {
            Fld_TypeCode.setVisible(true);
            Fld_TypeChoice.setVisible(false);
            Fld_AdmCode.setVisible(true);
            Fld_AdmChoice.setVisible(false);
         }
      }

      // These fields are disabled in every case, whatever the operation or document.
      Fld_CuoNam.setEnabled(false);
      Fld_AdmCode.setEnabled(false);
      Fld_AdmName.setEnabled(false);
      Fld_TypeCode.setEnabled(false);
      Fld_TypeName.setEnabled(false);
      Fld_open.setEnabled(false);
      Fld_Renewal.setEnabled(false);
      Fld_CountryDsc.setEnabled(false);

      Fld_SubmissionYear.setEnabled(false);
      Fld_SubmissionNbr.setEnabled(false);
      Fld_SubmissionDate.setEnabled(false);

      Ftx_14b.setEnabled(false);
      Fld_54c.setEnabled(false);

      Fld_BeneficiaryName.setEnabled(false);

      // add rules
      if (doc != null)
         addRule(doc.ds("TMP").ds("TAR").de("HSC"), new R_OpenTar(doc.ds("TMP").ds("TAR")), 130);
   }

   /**
    * Passing true shows Add and hides Refresh, and false does the reverse; because both buttons
    * share their bounds, exactly one is visible.
    */
   public void updVisibleRegimesButton(boolean addButton)
   {
      Btn_upd_regimes.setVisible(!addButton);
      Btn_add_regimes.setVisible(addButton);
   }

   /**
    * Copies the four SAD elements of the 1-based ranked REGIMES sub-document into the TMP.REGIMES
    * staging elements, calling changeOriginalContent after each one. PRC is set before EXT and EXT
    * before NAT, in the same order as the restriction chain built in initFacets.
    */
   private void loadRegimeForUpdate(int rank)
   {
      D_expressAuthorization doc = (D_expressAuthorization)getDocument();
      KNumberedSubDataSet sds_regime = (KNumberedSubDataSet)doc.ds("REGIMES");
      SubDocument subDoc = sds_regime.getDocument(rank);

      DataSet regime_tmp = doc.ds("TMP").ds("REGIMES");
      // getString("") supplies an empty string for an absent value, so a missing field clears the
      // staging element instead of leaving a stale value.
      regime_tmp.de("TYP").tryToSetContent(subDoc.ds("SAD").de("TYP").getString(""));
      regime_tmp.de("TYP").changeOriginalContent();
      regime_tmp.de("PRC").tryToSetContent(subDoc.ds("SAD").de("PRC").getString(""));
      regime_tmp.de("PRC").changeOriginalContent();
      regime_tmp.de("EXT").tryToSetContent(subDoc.ds("SAD").de("EXT").getString(""));
      regime_tmp.de("EXT").changeOriginalContent();
      regime_tmp.de("NAT").tryToSetContent(subDoc.ds("SAD").de("NAT").getString(""));
      regime_tmp.de("NAT").changeOriginalContent();

      // Switches to the Refresh button so the user's next action fires UPD_REGIME instead of
      // ADD_REGIME.
      updVisibleRegimesButton(false);
   }

   /**
    * Collects the distinct, non-empty SAD.TYP codes in first-seen order, from config_typ1's
    * regimes or, failing that, from config_typ2's REGIMES. For example, codes M1, M2, M1 and an
    * empty one give content {M1, M2}; with none, the content is never set.
    */
   private Data getSupportedSadModels(ExpressConfig config_typ1, DataSet config_typ2)
   {
      Data dataSadModels = new Data();
      String[] value = null;
      ArrayList<String> supportedModelsList = new ArrayList<String>();
      String model;

      if (config_typ1 != null)
      {
         List<DataSet> regimes = config_typ1.getRegimes();
         for (DataSet regime : regimes)
         {
            if (regime != null)
            {
               model = regime.ds("SAD").de("TYP").getString("");
               if (model != null && !model.equals(""))
               {
                  if (!supportedModelsList.contains(model))
                     supportedModelsList.add(model);
               }
            }
         }
      }
      else if (config_typ2 != null)
      {
         // The second source is read by 1-based rank through the static helpers, which fall back
         // to enumeration when direct access throws.
         KNumberedSubDataSet sds_models = (KNumberedSubDataSet)config_typ2.ds("REGIMES");

         int models_count = getItemsCount(sds_models);
         if (models_count > 0)
         {
            for (int i = 1; i <= models_count; i++)
            {
               DataSet regime = getSegment(sds_models, i);
               if (regime != null)
               {
                  model = regime.ds("SAD").de("TYP").getString("");
                  if (model != null && !model.equals(""))
                  {
                     if (!supportedModelsList.contains(model))
                        supportedModelsList.add(model);
                  }
               }
            }
         }
      }

      if (supportedModelsList != null && supportedModelsList.size() > 0)
      {
         value = new String[supportedModelsList.size()];
         for (int i = 0; i < supportedModelsList.size(); i++)
         {
            value[i] = supportedModelsList.get(i);
         }
      }

      if (value != null && value.length > 0)
      {
         dataSadModels.tryToSetContent(value);
      }
      return dataSadModels;
   }

   /**
    * Uses the same collection as getSupportedSadModels, reading COD from the configured types. The
    * result always starts with "", so with no codes it is {""}; codes T1, T2, T1 give {"", T1,
    * T2}.
    */
   private String[] getSupportedAuthorisationTypes(ExpressConfig config_typ1, DataSet config_typ2)
   {
      String[] value = new String[] { "" };
      ArrayList<String> supportedTypesList = new ArrayList<String>();
      String code;

      if (config_typ1 != null)
      {
         List<DataSet> types = config_typ1.getTypes();
         for (DataSet type : types)
         {
            if (type != null)
            {
               code = type.de("COD").getString("");
               if (code != null && !code.equals(""))
               {
                  if (!supportedTypesList.contains(code))
                     supportedTypesList.add(code);
               }
            }
         }
      }
      else if (config_typ2 != null)
      {
         KNumberedSubDataSet sds_types = (KNumberedSubDataSet)config_typ2.ds("TYPES");

         int types_count = getItemsCount(sds_types);
         if (types_count > 0)
         {
            for (int i = 1; i <= types_count; i++)
            {
               DataSet type = getSegment(sds_types, i);
               if (type != null)
               {
                  code = type.de("COD").getString("");
                  if (code != null && !code.equals(""))
                  {
                     if (!supportedTypesList.contains(code))
                        supportedTypesList.add(code);
                  }
               }
            }
         }
      }

      if (supportedTypesList != null && supportedTypesList.size() > 0)
      {
         // The array is one longer than the list: index 0 holds the blank entry and index i holds
         // list element i - 1.
         value = new String[supportedTypesList.size() + 1];
         for (int i = 0; i < supportedTypesList.size() + 1; i++)
         {
            if (i == 0)
            {
               value[i] = "";
            }
            else
            {
               value[i] = supportedTypesList.get(i - 1);
            }
         }
      }

      return value;

   }

   /**
    * Same construction as getSupportedAuthorisationTypes, reading COD from the configured
    * authorities, or from AUTHORITIES in config_typ2.
    */
   private String[] getSupportedAdm(ExpressConfig config_typ1, DataSet config_typ2)
   {
      String[] value = new String[] { "" };
      ArrayList<String> supportedAdmList = new ArrayList<String>();
      String code;

      if (config_typ1 != null)
      {
         List<DataSet> auts = config_typ1.getAuthorities();
         for (DataSet adm : auts)
         {
            if (adm != null)
            {
               code = adm.de("COD").getString("");
               if (code != null && !code.equals(""))
               {
                  if (!supportedAdmList.contains(code))
                     supportedAdmList.add(code);
               }
            }
         }
      }
      else if (config_typ2 != null)
      {
         KNumberedSubDataSet sds_adm = (KNumberedSubDataSet)config_typ2.ds("AUTHORITIES");

         int adm_count = getItemsCount(sds_adm);
         if (adm_count > 0)
         {
            for (int i = 1; i <= adm_count; i++)
            {
               DataSet adm = getSegment(sds_adm, i);
               if (adm != null)
               {
                  code = adm.de("COD").getString("");
                  if (code != null && !code.equals(""))
                  {
                     if (!supportedAdmList.contains(code))
                        supportedAdmList.add(code);
                  }
               }
            }
         }
      }

      if (supportedAdmList != null && supportedAdmList.size() > 0)
      {
         value = new String[supportedAdmList.size() + 1];
         for (int i = 0; i < supportedAdmList.size() + 1; i++)
         {
            if (i == 0)
            {
               value[i] = "";
            }
            else
            {
               value[i] = supportedAdmList.get(i - 1);
            }
         }
      }

      return value;

   }

   /**
    * Returns countDocuments, or, if that throws any exception, the positional size of the dataset
    * at index 0 of the sub-dataset.
    */
   public static int getItemsCount(KNumberedSubDataSet subDataSet)
   {
      int count = 0;
      try
      {
         count = subDataSet.countDocuments();
      }
      catch (Exception exp)
      {
         DataSet itm_all = subDataSet.getDataSetAt(0);
         count = itm_all.sizePos();
      }

      return count;
   }

   /**
    * Fetches the i-th segment, with i counted from 1, through at(i). If that throws, it enumerates
    * the positional elements of the dataset at index 0 and returns the i-th one; when there are
    * fewer than i elements it returns the last one, or null if there are none. For example, with 3
    * elements and i = 5 it returns the third.
    */
   public static DataSet getSegment(KNumberedSubDataSet sds, int i)
   {
      DataSet dataset = null;
      try
      {
         dataset = sds.at(i);
      }
      catch (Exception exp)
      {
         int itemsCount = 0;
         DataSet segment = sds.getDataSetAt(0);

         for (Enumeration enum_All = segment.elementsPos(); enum_All.hasMoreElements();)
         {
            dataset = (DataSet)enum_All.nextElement();
            itemsCount++;
            if (itemsCount == i)
               return dataset;
         }

      }

      return dataset;
   }

   /**
    * Builds a property model with a code column, whose facets come from ATDFacetBuilder over
    * UN_ATD_TAB, followed by the file name and progress columns. It binds the list to the element
    * through VisualFacetEMS with the scan file filter and no extra list buttons.
    */
   private void addEMSFacet(DataField de, KFileList fileList)
   {
      DefaultPropertyModel propertyModel = new DefaultPropertyModel();

      propertyModel.addColumn(
         new PropertyColumnWithVisualFacet(
            "Code",
            "Code",
            null,

            StringConvertor.getInstance(),

            new ATDFacetBuilder(this, "UN_ATD_TAB", "ATD_CODNAM")));

      propertyModel.addFileNameColumn();
      propertyModel.addProgressColumn();

      KFileFilter filter = new ScanFileFilter();
      VisualFacetEMS facet = new VisualFacetEMS(this, de, fileList, BigInt2BytesConvertor.INSTANCE,
         filter, false, false, propertyModel, new KFileList.Buttons[]
            {});

      addVisualFacet(facet);
   }

   /**
    *
    * @param field Field to be associated with specified fileList
    * @param fileList VisualFacetEMS will be added for given file list
    */
   protected void addPropEMSFacet(DataField field, KFileList fileList)
   {
      // The property model comes from the createPModel hook instead of being built inline, so its
      // columns, only file name and progress by default, can be changed by overriding initPModel.
      DefaultPropertyModel propertyModel = createPModel();

      KFileFilter filter = new ScanFileFilter();
      VisualFacetEMS facet = new VisualFacetEMS(this, field, fileList, BigInt2BytesConvertor.INSTANCE, filter, false, false, propertyModel,
         new KFileList.Buttons[]
            {});

      addVisualFacet(facet);
   }

   /**
    * Creates an empty model and lets initPModel add its columns, so subclasses change the columns
    * without repeating the construction.
    */
   protected DefaultPropertyModel createPModel()
   {
      DefaultPropertyModel propertyModel = new DefaultPropertyModel();
      initPModel(propertyModel);
      return propertyModel;
   }

   /**
    * The default columns are file name and progress; unlike addEMSFacet, no code column is added.
    */
   protected void initPModel(DefaultPropertyModel propertyModel)
   {
      propertyModel.addFileNameColumn();
      propertyModel.addProgressColumn();
   }

   /**
    * Resolves a label through IntlObj under the un.asyexpress key; the field initialisers for the
    * column headers call it as the form is created.
    */
   private static String lng(String property)
   {
      return IntlObj.createMessage("un.asyexpress", property);
   }
}
