/*
 * Builds and drives the Swing form that edits the express clearance configuration document
 * (D_expressConfigurator). The form has general parameters bound to the CHECKS data set and five
 * editable lists: offices, forbidden commodity codes, declaration models, authorization types and
 * certifying authorities. Each list pairs temporary entry fields, bound under TMP, with a table
 * bound to a numbered sub data set. Add and Refresh buttons only fire kernel events to the
 * document. Right-click menus either delete the selected row directly or copy it back into the
 * temporary fields and swap the Add button for Refresh. initFacets and initRules use tables and
 * menu items that initVisualControls creates, so they rely on it having run first.
 */
package un.asyexpress.configurator.client;

import java.awt.Color;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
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
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.SubDataSet;
import so.kernel.core.SubDocument;
import so.kernel.core.TransactionEvent;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJCheckbox;
import so.kernel.core.client.facets.VisualFacetJTextField;
import so.swing.IconResourcer;
import so.swing.KButton;
import so.swing.KOptionPane;
import so.swing.Util;

import un.adtcommons.client.swing.KTable;
import un.adtcommons.client.swing.VisualFacetJTableSDSImpl;
import un.adtcommons.client.swing.models.RestrictComboBoxModelMultipleDataFactory;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.adtcommons.client.visual.DHMMapManager;
import un.asyexpress.configurator.C_expressConfigurator;
import un.asyexpress.configurator.D_expressConfigurator;
import un.asyexpress.configurator.client.rules.R_OpenTar;
import un.asyref.sharedUtils.AWTimeUtil;
import un.kernel.core.ArefHTCompatible;
import un.kernel.core.VerifierDelegator;

/**
 * Vue pour la configuration d'Asyexpress
 * 
 */
public class VP_expressConfigurator extends AWVisualTemplate	{
	
	
	private static final long serialVersionUID = 1L;
		
	/**
	 * Shows PTY/WDE as a date and time; initRules disables it so it is display only. The same
	 * document value is the reference date used to pick declaration models in
	 * getDataFromExpressDeclarationModels.
	 */
	private transient 	ElfField 	Fld_Wde 		= elfFieldPool.getElfField();
	
	// checkbox
	private transient   JCheckBox Fld_use_sd_template	= new JCheckBox();
	/**
	 * The three checkboxes are bound in initFacets to boolean elements of the CHECKS data set.
	 * Their labels are passed as empty strings because a separate text label is placed to their
	 * left.
	 */
	private transient   JCheckBox Fld_automatic_renewal	= new JCheckBox();
	private transient   JCheckBox Fld_allow_cash_sd	= new JCheckBox();

	/**
	 * These numeric parameters are bound with a positive-number facet using the "Itm_Nbr" format,
	 * all three on elements of CHECKS.
	 */
	private transient	ElfField    Fld_reminderInDays  = elfFieldPool.getElfField();
	private transient	ElfField    Fld_maximumWaybills  = elfFieldPool.getElfField();
	private transient	ElfField    Fld_legalDelay  = elfFieldPool.getElfField();
	/**
	 * Bound to a choice facet whose first entry is the empty string, followed by the localized
	 * Registered and Assessed labels.
	 */
	private transient	ElfField    Fld_sadStatus  = elfFieldPool.getElfField();
	
	
	// temp de la table offices
	private transient 	ElfField    Fld_TmpCuoCode   = elfFieldPool.getElfField();	
	/**
	 * Disabled in initRules, so the office name cannot be typed; it is bound to a lookup on
	 * UN_CUO_TAB column 3.
	 */
	private transient 	ElfField    Fld_TmpCuoName   = elfFieldPool.getElfField();	
		
	// temp de la table regimes
	private transient 	ElfField    Fcx_Tmp1a = elfFieldPool.getElfField();
	/**
	 * Disabled in initRules, so its value comes only from the type-of-declaration facet, which
	 * receives it in its field array, or from loadRegimeForUpdate.
	 */
	private transient 	ElfField    Fld_Tmp1b = elfFieldPool.getElfField();
	/**
	 * Its lookup is restricted by TMP/REGIMES/PRC when the UN_CP4_TAB model exists, so the choices
	 * depend on the general procedure value.
	 */
	private transient 	ElfField    Fcx_Tmp37a = elfFieldPool.getElfField();
	/**
	 * Its lookup is restricted by TMP/REGIMES/EXT when the UN_CP4_CP3 model exists, chaining the
	 * national code to the extended code chosen just before.
	 */
	private transient 	ElfField    Fcx_Tmp37b = elfFieldPool.getElfField();

	// Temporaire HS
	private transient 	ElfField    Fld_TmpHSC   = elfFieldPool.getElfField();
	
	//Temporaire types
	private transient 	ElfField    Fld_TmpTypeCode   = elfFieldPool.getElfField();
	private transient 	ElfField    Fld_TmpTypeDescription   = elfFieldPool.getElfField();
	/**
	 * Bound to TMP/TYPES/RENEWAL, and the next checkbox to TMP/TYPES/OPEN. loadTypeForUpdate fills
	 * both from a table row, defaulting to false.
	 */
	private transient 	JCheckBox    Fld_TmpTypeRenew   = new JCheckBox();
	private transient 	JCheckBox    Fld_TmpTypeOpenValidity   = new JCheckBox();
	
	//Temporaire autorités
	private transient 	ElfField    Fld_TmpAuthorityCode   = elfFieldPool.getElfField();
	private transient 	ElfField    Fld_TmpAuthorityName   = elfFieldPool.getElfField();
	private transient 	ElfField    Fld_TmpAuthorityMails   = elfFieldPool.getElfField();
	private transient 	ElfField    Fld_TmpAuthoritySMS   = elfFieldPool.getElfField();	

	//Table des bureaux de douane
	private transient KTable offices;
	//Table des regimes
	private transient KTable regimes;
	//Table des HS
	private transient KTable classifications;		
	//Table des type d'autorisation
	private transient KTable types;
	//Table des autorités
	private transient KTable authorities;
	
	/**
	 * Each table sits in its own scroll pane. The popup listeners are registered on both, so a
	 * press on the pane area outside the table rows also reaches the menu code.
	 */
	private JScrollPane spOffices;
	private JScrollPane spRegimes;
	private JScrollPane spClassifications;		
	private JScrollPane spTypes;
	private JScrollPane spAuthorities;
	
		
	/**
	 * Each table is described by four parallel arrays: column widths, alignments, localized
	 * headers and the data element names shown per column. Their lengths must match the number of
	 * VisualFacets built in the matching initMainTableFacets method. Here that number is 2.
	 */
	private int[] table_columns_offices = {60, 200};
	private int[] table_align_offices = {0, 0};
	String[] columnNames_offices = {lng("Code"), lng("Name")};
	Object[] dataNames_offices = {"COD", "NAM"};
	
	/**
	 * Four columns of 150 give 600 pixels, which fits inside the 715-pixel scroll pane set in
	 * getTableRegimes.
	 */
	private int[] table_columns_regimes = {150, 150, 150, 150};
	private int[] table_align_regimes = {0, 0, 0, 0};
	String[] columnNames_regimes = {lng("Type of Declaration"), lng("General Procedure"), 
			lng("Extended Procedure"), lng("National Procedure")};
	/**
	 * These names are paths into the SAD sub data set of each REGIMES row, which matches where
	 * loadRegimeForUpdate reads TYP, PRC, EXT and NAT.
	 */
	Object[] dataNames_regimes = {"SAD.TYP", "SAD.PRC", "SAD.EXT", "SAD.NAT"};
	
	private int[] table_columns_classification = {150};
	private int[] table_align_classification = {0};
	String[] columnNames_classification = {lng("Header/Chapter/Section/HS6/Full HS")};
	Object[] dataNames_classification = {"HSC"};	
	
	/**
	 * 60 + 240 + 150 + 150 = 600 pixels, inside the 715-pixel types scroll pane.
	 */
	private int[] table_columns_types = {60, 240, 150, 150};
	private int[] table_align_types = {0, 0, 0, 0};
	String[] columnNames_types = {lng("Code"), lng("Description"), lng("Allow automatic renewal"), lng("Open duration validity")};
	/**
	 * The RENEWAL and OPEN columns are rendered by checkbox facets in initMainTableFacetsTypes;
	 * the first two columns use text fields.
	 */
	Object[] dataNames_types = {"COD", "DSC", "RENEWAL", "OPEN"};
	
	/**
	 * 100 + 200 + 200 + 200 = 700 pixels, just inside the 715-pixel authorities scroll pane.
	 */
	private int[] table_columns_authorities = {100, 200, 200, 200};
	private int[] table_align_authorities = {0, 0, 0, 0};
	String[] columnNames_authorities = {lng("Code"), lng("Description"), lng("Emails for notification alerts"), lng("Mobile numbers for SMS alerts")};
	Object[] dataNames_authorities = {"COD", "NAM", "EMAIL", "SMS"};
	

	/**
	 * Shared document reference. The menu action listeners and getDataFromExpressDeclarationModels
	 * reassign it from getDocument() each time, while most other methods use a local variable of
	 * the same name instead.
	 */
	D_expressConfigurator doc;
	
	//menu de table des offices
	private JMenuItem delCuo;
	//menu de table des HS
	private JMenuItem delHsc;
	//menu de table des regimes
	private JMenuItem delRegime;
	/**
	 * Only the declaration model, type and authority menus get an update item. The office and
	 * commodity code menus offer delete only, since those rows have no Refresh button.
	 */
	private JMenuItem updateRegime;
	//menu de table des types
	private JMenuItem delType;
	private JMenuItem updateType;
	//menu de table de autorités
	private JMenuItem delAuthority;
	private JMenuItem updateAuthority;
	
	/**
	 * Built once by the popupMenuCreation methods, which getTable* call while creating each table.
	 * The activators check them for null before showing.
	 */
	protected transient JPopupMenu popupMenuCuo;
	protected transient JPopupMenu popupMenuRegime;
	protected transient JPopupMenu popupMenuHsc;
	protected transient JPopupMenu popupMenuType;	
	protected transient JPopupMenu popupMenuAuthority;
	
	/**
	 * Right-press listeners built in the popupMenuCreation methods and attached to both the table
	 * and its scroll pane.
	 */
	private MouseAdapter  popupMenuListenerCuo;
	private MouseAdapter  popupMenuListenerRegime;
	private MouseAdapter  popupMenuListenerHsc;
	private MouseAdapter popupMenuListenerType;
	private MouseAdapter popupMenuListenerAuthority;
	//----------------------------
	private transient KButton Btn_offices= null; 
	/**
	 * Shares the office Add label, but initVisualControls replaces its icon with a scaled image
	 * and places it 40 pixels to the left of Btn_offices.
	 */
	private transient KButton Btn_offices_all= null;
	private transient KButton  Btn_add_regimes = null;
	/**
	 * Placed at exactly the same bounds as Btn_add_regimes. updVisibleRegimesButton keeps one of
	 * the pair visible at a time, and the types and authorities pairs work the same way.
	 */
	private transient KButton  Btn_upd_regimes = null;
	private transient KButton  Btn_classifications = null;
	private transient KButton Btn_add_types = null;
	private transient KButton Btn_upd_types = null;
	private transient KButton Btn_add_authorities = null;
	private transient KButton Btn_upd_authorities = null;
	//----------------------------	

	/**
	 * classe pour trouver le menu popup sur la table des offices
	 *
	 */
	private class PopupMenuActivatorCuo extends MouseAdapter  {
		/**
		 * A left click only syncs the menu state with the row under the pointer. Any other button
		 * prepares and shows the popup on a later pass of the event queue.
		 */
		@Override
		public void mouseClicked(final MouseEvent e)  {
			// rowAtPoint maps the click to a view row. With the 20-pixel row height set in
			// getTableOffices, a click at y=45 lands in the third row (index 2).
			int row =-1;
			if ( e.getButton() == MouseEvent.BUTTON1 ) {
				// A click on the scroll pane rather than the table has no row to act on, so delete
				// is greyed out.
				if ( ! (e.getSource() instanceof KTable))	{
					delCuo.setEnabled(false);
					return;
				}
				row =  ((KTable)e.getSource()).rowAtPoint(e.getPoint());
				if ( row != -1 ) {
					delCuo.setEnabled(true);
					// Selecting the clicked row matters because the delete action later reads
					// offices.getSelectedRow() rather than the click position.
					offices.setRowSelectionInterval(row, row);
				}else{
					delCuo.setEnabled(false);
				}
				return;
			}
			// invokeLater defers showing until the current click handling finishes on the event
			// dispatch thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					preparePopupMenuCuo(e);
					if (popupMenuCuo != null)	{
						popupMenuCuo.show(e.getComponent(), e.getX(), e.getY());
					}					
				}
			});			
		}	
	}
	
	/**
	 * Shared by the activator and viewPopupCuo. It enables delete only when the event comes from
	 * the table and hits a row, and selects that row so the action handler finds it. A result of
	 * -1 is treated as no row under the point.
	 */
	protected void preparePopupMenuCuo(final MouseEvent event)  {
		if ( ! (event.getSource() instanceof KTable))	{
			delCuo.setEnabled(false);
			return;
		}
		int row =  ((KTable)event.getSource()).rowAtPoint(event.getPoint());
		if ( row != -1 ) {
			delCuo.setEnabled(true);
			offices.setRowSelectionInterval(row, row);
		}else{
			delCuo.setEnabled(false);
		}		
	}
	
	/**
	 * Creates the office popup, its delete action and the right-press listener. It must run after
	 * spOffices exists, because it registers the listener on the scroll pane too; getTableOffices
	 * calls it only after building the pane.
	 */
	public void popupMenuCreationCuo()	{
        popupMenuCuo = new JPopupMenu(lng("Delete office"));
        delCuo = new JMenuItem(lng("Delete office"), IconResourcer.getIcon("img/Btn_Delete_Normal.gif"));
        popupMenuCuo.add(delCuo);
        delCuo.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
            	// The document is refetched on each action, and nothing happens when no document
            	// is attached.
            	doc = (D_expressConfigurator)getDocument();
        		if (doc == null) {
        			return;
        		}
        		
                // Deletion is allowed only while the operation class is "New" or "Update". In any
                // other state the action returns silently, without a message.
                if ((doc.getOperationClassName() != null &&  (doc.getOperationClassName().equals("New") || doc.getOperationClassName().equals("Update") )) )	{
        			Integer selectedRow = offices.getSelectedRow();
    				if ((selectedRow!= null)&&(selectedRow.intValue() >= 0)){
    					KNumberedSubDataSet cuo_sds = (KNumberedSubDataSet)doc.ds("OFFICES");
    					
    					// The table row is 0-based, while the numbered sub data set is addressed
    					// by rank counted from 1. Selecting the first row (index 0) therefore
    					// deletes rank 1.
    					int rank = selectedRow.intValue() + 1;
    					
    					cuo_sds.deleteDocument(rank);
    				}else{	  	
    					KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("No office is selected"));
	  		    	}    					
    			}
            }
        }
        		);

        // Shows the menu on a press when the platform reports a popup trigger or the right button
        // is down. The right-button test covers platforms where the trigger comes on release
        // instead.
        popupMenuListenerCuo = new MouseAdapter()        {
            public void mousePressed(final MouseEvent e)
            {
            	if ((e.getSource().equals(spOffices) || e.getSource().equals(offices)) && ((e.isPopupTrigger()) || (SwingUtilities.isRightMouseButton(e)))) // mouse right will emulate popup
            	{
            		viewPopupCuo(e);
            	}
            }
        };
        offices.addMouseListener(popupMenuListenerCuo);
        spOffices.addMouseListener(popupMenuListenerCuo);
	}
	
	public void viewPopupCuo(final MouseEvent e) {
        // The popup is added to the table each time it is shown, then positioned at the click
        // point relative to the component pressed (the table or its scroll pane).
        offices.add(popupMenuCuo);
        preparePopupMenuCuo(e);
        popupMenuCuo.show(e.getComponent(), e.getX(), e.getY());
	}
	
	/**
	 * class to find the popup menu on the Regime table
	 */
	private class PopupMenuActivatorRegime extends MouseAdapter  {
		/**
		 * Same flow as the office activator, except that both the update and delete items follow
		 * the row under the pointer.
		 */
		@Override
		public void mouseClicked(final MouseEvent e)  {
			int row =-1;
			if ( e.getButton() == MouseEvent.BUTTON1 ) {
				if ( ! (e.getSource() instanceof KTable))	{
					delRegime.setEnabled(false);
					updateRegime.setEnabled(false);
					return;
				}
				row =  ((KTable)e.getSource()).rowAtPoint(e.getPoint());
				if ( row != -1 ) {
					delRegime.setEnabled(true);
					updateRegime.setEnabled(true);
					regimes.setRowSelectionInterval(row, row);
				}else{
					updateRegime.setEnabled(false);
					delRegime.setEnabled(false);
				}
				return;
			}
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					preparePopupMenuRegime(e);
					if (popupMenuRegime != null)	{
						popupMenuRegime.show(e.getComponent(), e.getX(), e.getY());
					}					
				}
			});			
		}	
	}
	
	/**
	 * Enables update and delete together and selects the row under the pointer, so the two menu
	 * actions act on the row that was right-clicked.
	 */
	protected void preparePopupMenuRegime(final MouseEvent event)  {
		if ( ! (event.getSource() instanceof KTable))	{
			delRegime.setEnabled(false);
			updateRegime.setEnabled(false);
			return;
		}
		int row =  ((KTable)event.getSource()).rowAtPoint(event.getPoint());
		if ( row != -1 ) {
			delRegime.setEnabled(true);
			updateRegime.setEnabled(true);
			regimes.setRowSelectionInterval(row, row);
		}else{
			delRegime.setEnabled(false);
			updateRegime.setEnabled(false);
		}		
	}
	
	/**
	 * Builds the declaration model popup with an update item that copies a row into the temporary
	 * fields and a delete item that removes it from REGIMES. It then attaches the right-press
	 * listener to the table and its scroll pane.
	 */
	public void popupMenuCreationRegime()	{
        popupMenuRegime = new JPopupMenu(lng("Declaration Model"));

        updateRegime = new JMenuItem(lng("Update Declaration Model"), 
        		IconResourcer.getIcon("img/Btn_View_Normal.gif"));
        
        popupMenuRegime.add(updateRegime);
        updateRegime.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				doc = (D_expressConfigurator)getDocument();
        		if (doc == null) {
        			return;
        		}                   

                if ((doc.getOperationClassName() != null &&  (doc.getOperationClassName().equals("New") 
                		|| doc.getOperationClassName().equals("Update") )) ) {
    				// With no selected row, update does nothing and gives no message. Otherwise
    				// the row index plus one is the rank that loadRegimeForUpdate reads from
    				// REGIMES.
    				int row = regimes.getSelectedRow();
    				if ( row != -1 )	{
    					loadRegimeForUpdate(row+1);
    				}  
    			}
			}
		});

        delRegime = new JMenuItem(lng("Delete Declaration Model"), 
        		IconResourcer.getIcon("img/Btn_Delete_Normal.gif"));
        popupMenuRegime.add(delRegime);
        delRegime.addActionListener(new ActionListener()        {
            public void actionPerformed(final ActionEvent e)            {
            	doc = (D_expressConfigurator)getDocument();
        		if (doc == null) {
        			return;
        		}

                if ((doc.getOperationClassName() != null &&  (doc.getOperationClassName().equals("New") 
                		|| doc.getOperationClassName().equals("Update") )) )	{
	    			// Same rank rule as for offices: selected index 0 removes rank 1 of REGIMES,
	    			// and with no selection a message is shown instead.
	    			Integer selectedRow = regimes.getSelectedRow();
	    			if ((selectedRow != null) && (selectedRow.intValue() >= 0)) {
	    				KNumberedSubDataSet regime_sds = (KNumberedSubDataSet)doc.ds("REGIMES");
	                    
	                    int rank = selectedRow.intValue() + 1;
	                    
	                    regime_sds.deleteDocument(rank);
	    			}else{	  	
  			    		KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("No declaration model is selected"));
  			    	}
    			}
            }
        });
        // Same trigger test as the other tables, limited to events from spRegimes or regimes.
        popupMenuListenerRegime = new MouseAdapter()  {
            public void mousePressed(final MouseEvent e)  {
            	if ((e.getSource().equals(spRegimes) || e.getSource().equals(regimes)) && ((e.isPopupTrigger()) || (SwingUtilities.isRightMouseButton(e)))) // mouse right will emulate popup
            	{
            		viewPopupRegime(e);
            	}
            }
        };
        regimes.addMouseListener(popupMenuListenerRegime);
        spRegimes.addMouseListener(popupMenuListenerRegime);
	}
	
	/**
	 * Like viewPopupCuo, the popup is added to the table, prepared from the event and shown at the
	 * press point relative to the pressed component.
	 */
	public void viewPopupRegime(final MouseEvent e) {
        regimes.add(popupMenuRegime);
        preparePopupMenuRegime(e);
        popupMenuRegime.show(e.getComponent(), e.getX(), e.getY());
	}
	
	/**
	 * classe pour trouver le menu popup sur la table des HS
	 *
	 */
	private class PopupMenuActivatorHsc  extends MouseAdapter  {
		/**
		 * Left clicks toggle the single delete item according to the row under the pointer. Other
		 * buttons defer showing the commodity code popup.
		 */
		@Override
		public void mouseClicked(final MouseEvent e)  {
			
			int row =-1;
			if ( e.getButton() == MouseEvent.BUTTON1 ) {
				if ( ! (e.getSource() instanceof KTable)) {
					delHsc.setEnabled(false);
					return;
				}
				row =  ((KTable)e.getSource()).rowAtPoint(e.getPoint());
				if ( row != -1 ) {
					delHsc.setEnabled(true);
					classifications.setRowSelectionInterval(row, row);
				}else{
					delHsc.setEnabled(false);
				}
				return;
			}
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					preparePopupMenuHsc(e);
					if (popupMenuHsc != null)	{
						popupMenuHsc.show(e.getComponent(), e.getX(), e.getY());
					}					
				}
			});			
		}	
	}
	
	/**
	 * Enables delete only for a table event that hits a row, and selects that row for the delete
	 * action to read.
	 */
	protected void preparePopupMenuHsc(final MouseEvent event) {
		if ( ! (event.getSource() instanceof KTable))	{
			delHsc.setEnabled(false);
			return;
		}
		
		int row =  ((KTable)event.getSource()).rowAtPoint(event.getPoint());
		
		if ( row != -1 ) {
			delHsc.setEnabled(true);
			classifications.setRowSelectionInterval(row, row);
		}else{
			delHsc.setEnabled(false);
		}		
	}
	
	/**
	 * Builds the commodity code popup. Its delete removes the selected rank from CLASSIFICATIONS
	 * and follows the same New/Update gate and 1-based rank rule as the office menu.
	 */
	public void popupMenuCreationHsc() {
        popupMenuHsc = new JPopupMenu(lng("Delete commodity code"));
        delHsc = new JMenuItem(lng("Delete commodity code"), IconResourcer.getIcon("img/Btn_Delete_Normal.gif"));
        popupMenuHsc.add(delHsc);
        delHsc.addActionListener(new ActionListener()        {
            public void actionPerformed(final ActionEvent e)            {
            	doc = (D_expressConfigurator)getDocument();
        		if (doc == null) {
        			return;
        		}

            	if ((doc.getOperationClassName() != null &&  (doc.getOperationClassName().equals("New") 
                		|| doc.getOperationClassName().equals("Update") )) )	{
	    			Integer selectedRow = classifications.getSelectedRow();
	    			if ((selectedRow != null) && (selectedRow.intValue() >= 0)) {
	    				KNumberedSubDataSet hsc_sds = (KNumberedSubDataSet)doc.ds("CLASSIFICATIONS");
	                    
	                    int rank = selectedRow.intValue() + 1;
	                    
	                    hsc_sds.deleteDocument(rank);
	    			}else{	  	
  			    		KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("No commodity code is selected"));
  			    	}
    			}
            }
        });
        popupMenuListenerHsc = new MouseAdapter()        {
            public void mousePressed(final MouseEvent e)            {
            	if ((e.getSource().equals(spClassifications) || e.getSource().equals(classifications)) && ((e.isPopupTrigger()) || (SwingUtilities.isRightMouseButton(e)))) // mouse right will emulate popup
            	{
            		viewPopupHsc(e);
            	}
            }
        };
        classifications.addMouseListener(popupMenuListenerHsc);
        spClassifications.addMouseListener(popupMenuListenerHsc);
        
	}
	
	public void viewPopupHsc(final MouseEvent e) {
        classifications.add(popupMenuHsc);
        preparePopupMenuHsc(e);
        popupMenuHsc.show(e.getComponent(), e.getX(), e.getY());
	}
	
	/**
	 * class to find the popup menu on the authorization Type table
	 */
	private class PopupMenuActivatorType extends MouseAdapter  {
		/**
		 * Mirrors the regime activator for the authorization types table: update and delete are
		 * enabled together when a row is hit.
		 */
		@Override
		public void mouseClicked(final MouseEvent e)  {
			int row =-1;
			if ( e.getButton() == MouseEvent.BUTTON1 ) {
				if ( ! (e.getSource() instanceof KTable))	{
					delType.setEnabled(false);
					updateType.setEnabled(false);
					return;
				}
				row =  ((KTable)e.getSource()).rowAtPoint(e.getPoint());
				if ( row != -1 ) {
					delType.setEnabled(true);
					updateType.setEnabled(true);
					types.setRowSelectionInterval(row, row);
				}else{
					delType.setEnabled(false);
					updateType.setEnabled(false);
				}
				return;
			}
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					preparePopupMenuType(e);
					if (popupMenuType != null)	{
						popupMenuType.show(e.getComponent(), e.getX(), e.getY());
					}					
				}
			});			
		}	
	}
	
	/**
	 * Selects the row under the pointer, so the update and delete actions, which read
	 * types.getSelectedRow(), act on the clicked row.
	 */
	protected void preparePopupMenuType(final MouseEvent event)  {
		if ( ! (event.getSource() instanceof KTable))	{
			delType.setEnabled(false);
			updateType.setEnabled(false);
			return;
		}
		int row =  ((KTable)event.getSource()).rowAtPoint(event.getPoint());
		if ( row != -1 ) {
			delType.setEnabled(true);
			updateType.setEnabled(true);
			types.setRowSelectionInterval(row, row);
		}else{
			delType.setEnabled(false);
			updateType.setEnabled(false);
		}		
	}
	
	/**
	 * Builds the authorization type popup with update, which loads a TYPES row via
	 * loadTypeForUpdate, and delete, which removes it. It then attaches the right-press listener.
	 */
	public void popupMenuCreationType()	{
        popupMenuType = new JPopupMenu(lng("Authorization type"));

        updateType = new JMenuItem(lng("Update Authorization Type"), 
        		IconResourcer.getIcon("img/Btn_View_Normal.gif"));
        
        popupMenuType.add(updateType);
        updateType.addActionListener(new ActionListener()        {
            public void actionPerformed(final ActionEvent e)            {
            	doc = (D_expressConfigurator)getDocument();
        		if (doc == null) {
        			return;
        		}                   

                if ((doc.getOperationClassName() != null &&  (doc.getOperationClassName().equals("New") 
                		|| doc.getOperationClassName().equals("Update") )) ) {
    				// Selected row index plus one gives the TYPES rank. For example, the second
    				// row (index 1) loads rank 2.
    				int row = types.getSelectedRow();
    				if ( row != -1 )	{
    					loadTypeForUpdate(row+1);
    				}
                }
            }
        });

        delType = new JMenuItem(lng("Delete authorization type"), IconResourcer.getIcon("img/Btn_Delete_Normal.gif"));
        popupMenuType.add(delType);
        delType.addActionListener(new ActionListener()        {
            public void actionPerformed(final ActionEvent e)            {
            	doc = (D_expressConfigurator)getDocument();
        		if (doc == null) {
        			return;
        		}
        		 
                if ((doc.getOperationClassName() != null &&  (doc.getOperationClassName().equals("New") 
                		|| doc.getOperationClassName().equals("Update") )) )	{
	    			Integer selectedRow = types.getSelectedRow();
	    			if ((selectedRow != null) && (selectedRow.intValue() >= 0)){
	    				KNumberedSubDataSet type_sds = (KNumberedSubDataSet)doc.ds("TYPES");
	                    
	                    int rank = selectedRow.intValue() + 1;
	                    
	                    type_sds.deleteDocument(rank);
	    			}else{	  	
  			    		KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("No authorization type is selected"));
  			    	}
    			}
            }
        });
        
        popupMenuListenerType = new MouseAdapter()        {
            public void mousePressed(final MouseEvent e) {
            	if ((e.getSource().equals(spTypes) || e.getSource().equals(types)) && ((e.isPopupTrigger()) || (SwingUtilities.isRightMouseButton(e)))) // mouse right will emulate popup
            	{
            		viewPopupType(e);
            	}
            }
        };
        types.addMouseListener(popupMenuListenerType);
        spTypes.addMouseListener(popupMenuListenerType);
	}
	
	public void viewPopupType(final MouseEvent e) {
        types.add(popupMenuType);
        preparePopupMenuType(e);
        popupMenuType.show(e.getComponent(), e.getX(), e.getY());
	}	
	
	/**
	 * class to find the popup menu on the Authority table
	 *
	 */
	private class PopupMenuActivatorAuthority  extends MouseAdapter  {
		/**
		 * Mirrors the regime and type activators for the authorities table.
		 */
		@Override
		public void mouseClicked(final MouseEvent e)  {
			int row =-1;
			if ( e.getButton() == MouseEvent.BUTTON1 ) {
				if ( ! (e.getSource() instanceof KTable))	{
					delAuthority.setEnabled(false);
					updateAuthority.setEnabled(false);
					return;
				}
				row =  ((KTable)e.getSource()).rowAtPoint(e.getPoint());
				if ( row != -1 ) {
					delAuthority.setEnabled(true);
					updateAuthority.setEnabled(true);
					authorities.setRowSelectionInterval(row, row);
				}else{
					delAuthority.setEnabled(false);
					updateAuthority.setEnabled(false);
				}
				return;
			}
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					preparePopupMenuAuthority(e);
					if (popupMenuAuthority != null)	{
						popupMenuAuthority.show(e.getComponent(), e.getX(), e.getY());
					}					
				}
			});			
		}	
	}
	
	/**
	 * Enables both authority menu items only when a table row is hit, and selects it for the
	 * actions.
	 */
	protected void preparePopupMenuAuthority(final MouseEvent event)  {
		if ( ! (event.getSource() instanceof KTable))	{
			delAuthority.setEnabled(false);
			updateAuthority.setEnabled(false);
			return;
		}
		int row =  ((KTable)event.getSource()).rowAtPoint(event.getPoint());
		if ( row != -1 ) {
			delAuthority.setEnabled(true);
			updateAuthority.setEnabled(true);
			authorities.setRowSelectionInterval(row, row);
		}else{
			delAuthority.setEnabled(false);
			updateAuthority.setEnabled(false);
		}		
	}
	
	/**
	 * Builds the authority popup: update loads an AUTHORITIES row into the temporary fields, and
	 * delete removes the selected rank. Both are gated on the New or Update operation.
	 */
	public void popupMenuCreationAut()	{
        popupMenuAuthority = new JPopupMenu(lng("Authority"));

        updateAuthority = new JMenuItem(lng("Update Authority"), 
        		IconResourcer.getIcon("img/Btn_View_Normal.gif"));
        
        popupMenuAuthority.add(updateAuthority);
        updateAuthority.addActionListener(new ActionListener(){
            public void actionPerformed(final ActionEvent e){
            	doc = (D_expressConfigurator)getDocument();
        		if (doc == null) {
        			return;
        		}                   
                if ((doc.getOperationClassName() != null &&  (doc.getOperationClassName().equals("New") 
                		|| doc.getOperationClassName().equals("Update") )) ) {
    				// No selection means no action. Otherwise row plus one is the AUTHORITIES rank
    				// passed to loadAuthorityForUpdate.
    				int row = authorities.getSelectedRow();
    				if ( row != -1 )	{
    					loadAuthorityForUpdate(row+1);
    				}  
                }
            }
        });
       
        delAuthority = new JMenuItem(lng("Delete authority"), IconResourcer.getIcon("img/Btn_Delete_Normal.gif"));
        popupMenuAuthority.add(delAuthority);
        delAuthority.addActionListener(new ActionListener()  {
            public void actionPerformed(final ActionEvent e)  {
            	doc = (D_expressConfigurator)getDocument();
        		if (doc == null) {
        			return;
        		}        		 
        		
                if ((doc.getOperationClassName() != null &&  (doc.getOperationClassName().equals("New") 
                		|| doc.getOperationClassName().equals("Update") )) )	{
	    			Integer selectedRow = authorities.getSelectedRow();
	    			if ((selectedRow != null) && (selectedRow.intValue() >= 0)){
	    				KNumberedSubDataSet aut_sds = (KNumberedSubDataSet)doc.ds("AUTHORITIES");
	                    
	                    int rank = selectedRow.intValue() + 1;
	                    
	                    aut_sds.deleteDocument(rank);
	    			}else{	  	
  			    		KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("No authority is selected"));
  			    	}
    			} 
            }
        });
        
        popupMenuListenerAuthority = new MouseAdapter() {
            public void mousePressed(final MouseEvent e) {
            	if ((e.getSource().equals(spAuthorities) || e.getSource().equals(authorities)) && ((e.isPopupTrigger()) || (SwingUtilities.isRightMouseButton(e)))) // mouse right will emulate popup
            	{
            		viewPopupAuthority(e);
            	}
            }
        };
        authorities.addMouseListener(popupMenuListenerAuthority);
        spAuthorities.addMouseListener(popupMenuListenerAuthority);
	}
	
	public void viewPopupAuthority(final MouseEvent e) {
        authorities.add(popupMenuAuthority);
        preparePopupMenuAuthority(e);
        popupMenuAuthority.show(e.getComponent(), e.getX(), e.getY());
	}	

	
/**
 * Constructeur
 */
	public VP_expressConfigurator() {
		// The layout below stays within these bounds: the widest stripe spans 750 pixels, and the
		// lowest component, the authorities scroll pane at y=1320 with height 170, ends at 1490.
		super(750, 1500);
		initVisualControlsI18n();
	}

	/**
	 * Places every label, field, button and table by absolute coordinates in five bordered groups
	 * stacked vertically. The getTable* calls inside create each table, its scroll pane and its
	 * popup menus, which the later init methods depend on.
	 */
	public void initVisualControls()
	{
		// Border colour shared by all five titled groups.
		Color greenBorder = new Color( 8, 99, 104);
		this.setDefaultKTitleStripeForeground(Color.WHITE, Color.BLACK);
		
		addTitleStripeAndFlag( 0,  0,  750, 30, lng("Express Configurator"));
		// The date field sits inside the 30-pixel title stripe, at its right end.
		add(635,   5, 100, 20, Fld_Wde, lng("Date of creation or last update"));

		
		addTitleStripeAndFlagAndBorder( 10, 40, 740, 260, lng("Parameters"), 	greenBorder, Color.WHITE, 2);
		
		add( 30, 80, 600, 20, lng("Use of Simplified Declaration Express Template"));	
		// The empty label is deliberate, since the visible caption is the separate text placed at
		// x=30 on the same row.
		add( 720,  80,  30, 20, Fld_use_sd_template,lng(""));
		
		add( 30, 110, 600, 20, lng("Authorisation's automatic renewal for authorized economic operators"));	
		add( 720,  110,  30, 20, Fld_automatic_renewal,lng(""));
		
		add( 30, 140, 600, 20, lng("Allow cash simplified declarations"));	
		add( 720,  140,  30, 20, Fld_allow_cash_sd,lng(""));
		
		add( 30,  170, 600, 20, lng("Days number to send reminders before authorizations' expiry"));
		add(635,  170, 100, 20, Fld_reminderInDays, lng("Days number to send reminders before authorizations' expiry"));
		
		add( 30,  200, 600, 20, lng("Maximum air waybill number allowed in a single simplified declaration"));
		add(635,  200, 100, 20, Fld_maximumWaybills, lng("Maximum air waybill number allowed in a single simplified declaration"));
		
		add( 30,  230, 600, 20, lng("Legal delay in days to complete express clearance"));
		add(635,  230, 100, 20, Fld_legalDelay,lng("Legal delay in days to complete express clearance"));		
		
		add( 30,  260, 600, 20, lng("Status of generated SAD"));
		add(635,  260, 100, 20, Fld_sadStatus,lng("Status of generated SAD"));
		
		//-------------------------------Offices Table----------------------------------------
		
		addTitleStripeAndFlagAndBorder( 10, 320, 450, 250, lng("Offices applying SD"), 	greenBorder, Color.WHITE, 2);
		
		add( 25, 360, 100, 20, Fld_TmpCuoCode,lng("Office code"));
		add( 135,  360, 225, 20, Fld_TmpCuoName, lng("Office name"));
		// Only raises ADD_CUO on the document. It does not read or clear the temporary office
		// fields itself.
		Btn_offices = new KButton("Add", lng("Add Office")){
			private static final long	serialVersionUID= 1L;
			public void actionPerformed(final ActionEvent e){
				D_expressConfigurator doc = (D_expressConfigurator)getDocument();
				doc.fire(new KernelEvent(doc,C_expressConfigurator.ADD_CUO));
			}
		}
		;
		Btn_offices.setBounds(420, 415, 30, 30);
		add(Btn_offices);
		
		// Raises ADD_ALL_CUO, a separate event from the single-office add. It is placed next to
		// Btn_offices.
		Btn_offices_all = new KButton("Add", lng("Add All Offices"))  {			
			private static final long serialVersionUID = 1L;		
			public void actionPerformed( final ActionEvent e)  {
					D_expressConfigurator doc = (D_expressConfigurator)getDocument();
					doc.fire( new KernelEvent( doc, C_expressConfigurator.ADD_ALL_CUO  ));						
				}
			};
			
			// Scales the image to Util.ICON_SIZE_BUTTON in both directions so it fits the 30 by 30
			// button.
			ImageIcon icon = IconResourcer.getIcon( "img/all_in.jpg");
			icon= new ImageIcon( icon.getImage().getScaledInstance(Util.ICON_SIZE_BUTTON, Util.ICON_SIZE_BUTTON, Image.SCALE_DEFAULT));
			Btn_offices_all.setIcon(icon);
		
		Btn_offices_all.setBounds(380, 415, 30, 30);
		
		add( Btn_offices_all );
		
		// Creates the offices table and its scroll pane on first call. The return value is not
		// needed here, since the method adds the pane to the panel itself.
		getTableOffices();
		
		//-------------------------------Classification Table----------------------------------------
		
		addTitleStripeAndFlagAndBorder( 475, 320, 275, 250, lng("Forbidden goods for SD"), 	greenBorder, Color.WHITE, 2);
		
		add( 490, 360, 150, 20, Fld_TmpHSC, lng("Classification"));

		Btn_classifications = new KButton("Add", lng("Add Classification")){
			private static final long	serialVersionUID= 1L;
			public void actionPerformed(final ActionEvent e){
				D_expressConfigurator doc = (D_expressConfigurator)getDocument();
				doc.fire(new KernelEvent(doc,C_expressConfigurator.ADD_HSC));
			}
		};
		
		Btn_classifications.setBounds(710, 415, 30, 30);
		add(Btn_classifications);
		
		getTableClassifications();
		
		//-------------------------------Declaration Model Table----------------------------------------
		
		addTitleStripeAndFlagAndBorder( 10, 590, 740, 250, lng("Supported declaration models for SD"), 	greenBorder, Color.WHITE, 2);
		
		add( 25, 630, 100, 20, lng("Model"));
		add( 135,  630,  70, 20, Fcx_Tmp1a, lng("Type of Declaration"));
		add( 215,  630,  70, 20, Fld_Tmp1b, lng("Declaration General Procedure code"));
		add(380, 630, 100, 20, lng("Procedure"));
		add(490, 630,  70, 20, Fcx_Tmp37a, lng("Extended customs procedure code"));
		add(570, 630,  70, 20, Fcx_Tmp37b, lng("National customs procedure code"));
		
		// Raises ADD_REGIME. The Refresh button below occupies the same spot and raises
		// UPD_REGIME, and which of the two is visible decides whether the entry fields add a new
		// row or update the loaded one.
		Btn_add_regimes = new KButton("Add", lng("Add Declaration Model")){
			private static final long	serialVersionUID= 1L;
			public void actionPerformed(final ActionEvent e){
				D_expressConfigurator doc = (D_expressConfigurator)getDocument();
				doc.fire(new KernelEvent(doc,C_expressConfigurator.ADD_REGIME));
			}
		};
		Btn_add_regimes.setBounds(710, 685, 30, 30);
		add(Btn_add_regimes);
		
		Btn_upd_regimes = new KButton("Refresh", lng("Update Declaration Model")){
			private static final long	serialVersionUID= 1L;
			public void actionPerformed(final ActionEvent e){
				D_expressConfigurator doc = (D_expressConfigurator)getDocument();
				doc.fire(new KernelEvent(doc,C_expressConfigurator.UPD_REGIME));
			}
		};
		Btn_upd_regimes.setBounds(710, 685, 30, 30);
		add(Btn_upd_regimes);		
		
		getTableRegimes();		
		
		// ---------------------------Table des types----------------------------------
		
		addTitleStripeAndFlagAndBorder( 10, 860, 740, 280, lng("Supported authorization types for SD"), greenBorder, Color.WHITE, 2);				
		
		// Labels sit on the y=900 row and the matching input fields on the y=930 row. The two
		// checkboxes use the same two rows at x=620.
		add( 25, 900, 100, 20, lng("Code"));	
		add( 25,  930, 100, 20, Fld_TmpTypeCode, lng("Type code"));
		add( 135,  900, 200, 20, lng("Description"));	
		add( 135,  930, 245, 20, Fld_TmpTypeDescription, lng("Type description"));
		add( 400, 900, 210, 20, lng("Allow automatic renewal"));	
		add( 620,  900,  30, 20, Fld_TmpTypeRenew,lng(""));
		add( 400, 930, 210, 20, lng("Allow open duration validity"));	
		add( 620,  930,  30, 20, Fld_TmpTypeOpenValidity,lng(""));
		
		Btn_add_types = new KButton("Add", lng("Add Authorization Type")){
			private static final long	serialVersionUID= 1L;
			public void actionPerformed(final ActionEvent e){
				D_expressConfigurator doc = (D_expressConfigurator)getDocument();
				doc.fire(new KernelEvent(doc,C_expressConfigurator.ADD_TYPE));
			}
		};
		Btn_add_types.setBounds(710, 955, 30, 30);
		add(Btn_add_types);
		
		Btn_upd_types = new KButton("Refresh", lng("Update Authorization Type")){
			private static final long	serialVersionUID= 1L;
			public void actionPerformed(final ActionEvent e){
				D_expressConfigurator doc = (D_expressConfigurator)getDocument();
				doc.fire(new KernelEvent(doc,C_expressConfigurator.UPD_TYPE));
			}
		};
		Btn_upd_types.setBounds(710, 955, 30, 30);
		add(Btn_upd_types);
		
		getTableTypes();
		
		// ---------------------------Table des autorités----------------------------------
		
		addTitleStripeAndFlagAndBorder( 10, 1160, 740, 280, lng("Certifying authorities for authorization's submission"), greenBorder, Color.WHITE, 2);				
		
		// Same two-row arrangement as the types group: codes and names on the left, email and
		// mobile fields on the right at x=470.
		add( 25, 1200, 100, 20, lng("Code"));	
		add( 25, 1230, 100, 20, Fld_TmpAuthorityCode, lng("Authority code"));
		add( 135,  1200, 200, 20, lng("Name"));	
		add( 135,  1230, 245, 20, Fld_TmpAuthorityName, lng("Authority name"));
		add( 400, 1200, 60, 20, lng("Emails"));	
		add( 470,  1200,  220, 20, Fld_TmpAuthorityMails, lng("Emails for notification alerts"));
		add( 400, 1230, 60, 20, lng("Mobiles"));	
		add( 470,  1230,  220, 20, Fld_TmpAuthoritySMS, lng("Mobile numbers for SMS alerts"));
		
		Btn_add_authorities = new KButton("Add", lng("Add Authority")){
			private static final long	serialVersionUID= 1L;
			public void actionPerformed(final ActionEvent e){
				D_expressConfigurator doc = (D_expressConfigurator)getDocument();
				doc.fire(new KernelEvent(doc,C_expressConfigurator.ADD_AUT));
			}
		};
		Btn_add_authorities.setBounds(710, 1255, 30, 30);
		add(Btn_add_authorities);
		
		Btn_upd_authorities = new KButton("Refresh", lng("Update Authority")){
			private static final long	serialVersionUID= 1L;
			public void actionPerformed(final ActionEvent e){
				D_expressConfigurator doc = (D_expressConfigurator)getDocument();
				doc.fire(new KernelEvent(doc,C_expressConfigurator.UPD_AUT));
			}
		};
		Btn_upd_authorities.setBounds(710, 1255, 30, 30);
		add(Btn_upd_authorities);
		
		getTableAuthorities();		
	}	

	/**
	 * Lazily creates the offices table on the first call and returns the same instance afterwards,
	 * so later calls neither rebuild it nor add it to the panel again.
	 */
	public KTable getTableOffices()	{
		if (offices == null)
		{
			offices = new KTable(this.getDefaultJLabelFont(),20, true);
			offices.setOpaque(false);
			
			
			// The table has 20-pixel rows and single selection, which keeps getSelectedRow
			// pointing at the one row the menus act on.
			offices = new KTable(this.getDefaultJLabelFont(), 20, true, Color.WHITE, new Color(150,150,150), Color.WHITE, new Color(70,70,70));
			offices.setRowHeight(20);
			offices.setBackground(Color.WHITE);
			offices.setFocusable(true);
			offices.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			offices.setEnabled(true);
			offices.setRowSelectionAllowed(true);
			// The scroll pane is created before popupMenuCreationCuo, which attaches its
			// right-press listener to spOffices.
			spOffices = new JScrollPane(offices); 
			spOffices.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.WHITE , new Color(150,150,150), new Color(150,150,150), Color.WHITE));
			spOffices.setLocation(25, 450);
			spOffices.setSize(425,170);
			spOffices.getViewport().setOpaque(false);
			spOffices.setOpaque(false);
			spOffices.setFocusable(true);	
			popupMenuCreationCuo();
			
			// A second listener, the activator, is added to the same pair of components for click
			// handling alongside the right-press listener.
			PopupMenuActivatorCuo p = new PopupMenuActivatorCuo();
			spOffices.addMouseListener(p);
			offices.addMouseListener(p);			
			
			spOffices.setFocusable(true);
			add(spOffices);
		}
		return offices;
	}	
	
	/**
	 * Builds the commodity code table the same way as the offices table, placed in the right-hand
	 * group at x=490 and 250 pixels wide.
	 */
	public KTable getTableClassifications()	{
		if (classifications == null)
		{
			classifications = new KTable(this.getDefaultJLabelFont(),20, true);
			classifications.setOpaque(false);
			
			
			classifications = new KTable(this.getDefaultJLabelFont(), 20, true, Color.WHITE, new Color(150,150,150), Color.WHITE, new Color(70,70,70));
			classifications.setRowHeight(20);
			classifications.setBackground(Color.WHITE);
			classifications.setFocusable(true);			
			classifications.setEnabled(true);
			classifications.setRowSelectionAllowed(true);
			spClassifications = new JScrollPane(classifications); 
			spClassifications.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.WHITE , new Color(150,150,150), new Color(150,150,150), Color.WHITE));
			spClassifications.setLocation(490, 450);
			spClassifications.setSize(250,170);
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
	 * Builds the declaration model table in the full-width group at y=720, with single selection
	 * and both the press and click popup listeners.
	 */
	public KTable getTableRegimes()	{
		if (regimes == null)
		{
			regimes = new KTable(this.getDefaultJLabelFont(),20, true);
			regimes.setOpaque(false);
			
			regimes = new KTable(this.getDefaultJLabelFont(), 20, true, Color.WHITE, new Color(150,150,150), Color.WHITE, new Color(70,70,70));
			regimes.setRowHeight(20);
			regimes.setBackground(Color.WHITE);
			regimes.setFocusable(true);
			regimes.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			regimes.setEnabled(true);
			regimes.setRowSelectionAllowed(true);			
			spRegimes = new JScrollPane(regimes); 
			spRegimes.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.WHITE , new Color(150,150,150), new Color(150,150,150), Color.WHITE));
			spRegimes.setLocation(25, 720);
			spRegimes.setSize(715,170);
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
	 * Builds the authorization types table at y=1020, wiring the type popup menu and activator
	 * after the scroll pane exists.
	 */
	public KTable getTableTypes()	{
		if (types == null)
		{
			types = new KTable(this.getDefaultJLabelFont(),20, true);
			types.setOpaque(false);
			
			types = new KTable(this.getDefaultJLabelFont(), 20, true, Color.WHITE, new Color(150,150,150), Color.WHITE, new Color(70,70,70));
			types.setRowHeight(20);
			types.setBackground(Color.WHITE);
			types.setFocusable(true);
			types.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			types.setEnabled(true);
			types.setRowSelectionAllowed(true);			
			spTypes = new JScrollPane(types); 
			spTypes.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.WHITE , new Color(150,150,150), new Color(150,150,150), Color.WHITE));
			spTypes.setLocation(25, 1020);
			spTypes.setSize(715,170);
			spTypes.getViewport().setOpaque(false);
			spTypes.setOpaque(false);
			spTypes.setFocusable(true);
			
			popupMenuCreationType();
			PopupMenuActivatorType p = new PopupMenuActivatorType();
			spTypes.addMouseListener(p);
			types.addMouseListener(p);
			
			spTypes.setFocusable(true);
			add(spTypes);
		}
		return types;
	}
	
	/**
	 * Builds the authorities table at y=1320, the lowest component in the form.
	 */
	public KTable getTableAuthorities()  {
		if (authorities == null)
		{
			authorities = new KTable(this.getDefaultJLabelFont(),20, true);
			authorities.setOpaque(false);
			
			authorities = new KTable(this.getDefaultJLabelFont(), 20, true, Color.WHITE, new Color(150,150,150), Color.WHITE, new Color(70,70,70));
			authorities.setRowHeight(20);
			authorities.setBackground(Color.WHITE);
			authorities.setFocusable(true);
			authorities.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			authorities.setEnabled(true);
			authorities.setRowSelectionAllowed(true);			
			spAuthorities = new JScrollPane(authorities); 
			spAuthorities.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.WHITE , new Color(150,150,150), new Color(150,150,150), Color.WHITE));
			spAuthorities.setLocation(25, 1320);
			spAuthorities.setSize(715,170);
			spAuthorities.getViewport().setOpaque(false);
			spAuthorities.setOpaque(false);
			spAuthorities.setFocusable(true);	
			
			popupMenuCreationAut();
			PopupMenuActivatorAuthority p = new PopupMenuActivatorAuthority();
			spAuthorities.addMouseListener(p);
			authorities.addMouseListener(p);	
			
			spAuthorities.setFocusable(true);
			add(spAuthorities);
		}
		return authorities;
	}

	/**
	 * Initialise les facettes avec les zones du Document
	 */
	public void initFacets() {

		// Binds every visible field and table to document data. It returns early without a
		// document, leaving all controls unbound.
		D_expressConfigurator doc = (D_expressConfigurator)getDocument();
		if (doc == null) {
			return;
		}	
		// The date is shown with seconds, in the pattern dd/MM/yyyy HH:mm:ss.
		addFacetDate (			Fld_Wde,			ds("PTY").de("WDE"), "dd/MM/yyyy HH:mm:ss");
		
		// check-box
		addFacetCheck ( Fld_use_sd_template	,ds("CHECKS").de("USE_SD_TEMPLATE"));		
		addFacetCheck ( Fld_automatic_renewal	,ds("CHECKS").de("AUTOMATIC_RENEWAL_AEOP"));		
		addFacetCheck ( Fld_allow_cash_sd	,ds("CHECKS").de("ALLOW_CASH_SD"));		
		
		// The three numeric CHECKS elements share the same positive-number facet and format name.
		addFacetNumericPositive(Fld_reminderInDays ,ds("CHECKS").de("SEND_REMINDERS"), "Itm_Nbr");
		addFacetNumericPositive(Fld_maximumWaybills ,ds("CHECKS").de("MAXIMUM_AWB_NBR"), "Itm_Nbr");
		addFacetNumericPositive(Fld_legalDelay ,ds("CHECKS").de("LEGAL_DELAY"), "Itm_Nbr");
		
		// The status choice list has three entries, the first being empty.
		String[] choices = new String[]{"",lng("Registered"),lng("Assessed")};
		addFacetChoice(Fld_sadStatus, ds("CHECKS").de("SAD_STATUS"), choices);
	
		// bureaux autorisés pour l'utilisateur, utilisés pour restreindre la liste des bureaux
		Data data = new Data();
		String[] value = null;
		
		// Asks the document for the user's authorized offices through a middle event with an empty
		// data set. A null event or a missing result element leaves data untouched.
		TransactionEvent te = doc.applyMiddleEvent(C_expressConfigurator.GET_USR_AUTHORIZED_CUOS, new DataSet());
		if(te != null)
		{
			DataSet result = te.getResult();
			if(result != null && result.de("User authorized customs offices") != null)
			{
				// A missing value reads as the empty string, and the whole string is trimmed so an
				// answer of blanks counts as empty.
				String usrAuthorizedCuos = result.de("User authorized customs offices").getString("").trim();
				
				if(!usrAuthorizedCuos.equals("")) 
				{
					// Splits on commas only, without trimming each part. For example "X,Y" gives
					// ["X", "Y"], while "X, Y" gives ["X", " Y"].
					value = usrAuthorizedCuos.split(",");
				}
				if(value != null && value.length > 0) 
				{
					data.tryToSetContent(value);
				}
			}
		}
		
		// When both the office lookup model and a user list are present, the office code field
		// offers only the listed offices. Otherwise it falls back to the full UN_CUO_TAB lookup
		// below.
		if(doc.htModel("UN_CUO_TAB", 0) != null && data.getContent() != null)
		{
			addFacetHistorizeRestrictedMultipleData(Fld_TmpCuoCode, ds("TMP").ds("OFFICES").de("COD"),
					RestrictComboBoxModelMultipleDataFactory
							.getComponent(data, doc.htModel("UN_CUO_TAB",0),
									FormatDictionary.getInstance().getLookupFormat("CUO_CODNAM"), "CUO_COD"),
					"CUO_CODNAM",null);
		}
		else
		{
			// Unrestricted fallback: every office in UN_CUO_TAB column 0 is offered.
			addFacetHistorize(Fld_TmpCuoCode, ds("TMP").ds("OFFICES").de("COD"), doc.htModel("UN_CUO_TAB", 0), "CUO_CODNAM");	
		}
		// The office name field is bound to column 3 of the same table and is disabled in
		// initRules.
		addFacetHistorize(Fld_TmpCuoName, ds("TMP").ds("OFFICES").de("NAM"), doc.htModel("UN_CUO_TAB", 3), "CUO_NAM");
		initMainTableFacetsOffices();
		
		//	--------------------------Classification Table-----------------------------------------
		addFacetText(Fld_TmpHSC, ds("TMP").ds("CLASSIFICATIONS").de("HSC"), "N11");
		initMainTableFacetsHSC();

		// --------------------------Declaration Model Table-----------------------------------------
		
		String multiple1 = "MOD_COD [U3] * 30; CP1_COD [N1] 15; MOD_DSC 300";
		
		// Gathers the declaration model codes that are flagged for simplified declarations. They
		// are used below to restrict the type-of-declaration lookup.
		Data dataModel = getDataFromExpressDeclarationModels();
		
		// With the model lookup and a non-empty list, only those models are offered. Otherwise the
		// multiple-data fallback uses the column description held in multiple1.
		if(doc.htModel("UN_MOD_TAB", 0) != null && dataModel != null && dataModel.getContent() != null)
		{			
			addFacetHistorizeRestrictedMultipleData( 	Fcx_Tmp1a,	ds("TMP").ds("REGIMES").de("TYP"), 
	      RestrictComboBoxModelMultipleDataFactory
	      						.getComponent(dataModel, doc.htModel("UN_MOD_TAB",0), 
	      								FormatDictionary.getInstance().getLookupFormat("MOD_CODNAM"), "MOD_COD"), 
						"MOD_CODNAM", new ElfField[] { Fcx_Tmp1a, Fld_Tmp1b });
		}
		else {
			// The field array passes both the type field and the general procedure field to the
			// facet, as in the restricted branch above.
			addFacetHistorizeMultipleData(Fcx_Tmp1a, ds("TMP").ds("REGIMES").de("TYP"), DHMMapManager.getModel(doc, "UN_MOD_TAB", 1), 0, multiple1, new ElfField[] { Fcx_Tmp1a, Fld_Tmp1b });
		}
		
		// The general procedure element takes the "N1" format; the field itself is disabled in
		// initRules.
		addFacetText(Fld_Tmp1b, ds("TMP").ds("REGIMES").de("PRC"), "N1");	
				
		// When the UN_CP4_TAB model exists, extended procedure choices are restricted by the
		// current PRC value; otherwise the unrestricted lookup is used.
		if(DHMMapManager.getModel(doc, "UN_CP4_TAB") != null)
		{
			addFacetHistorizeRestricted(Fcx_Tmp37a, ds("TMP").ds("REGIMES").de("EXT"), DHMMapManager.getModel(doc, "UN_CP4_TAB",0), "CP4_CODNAM", ds("TMP").ds("REGIMES").de("PRC"));
		}else{
			addFacetHistorize(Fcx_Tmp37a, ds("TMP").ds("REGIMES").de("EXT"), DHMMapManager.getModel(doc, "UN_CP4_TAB",0), "CP4_CODNAM");
		}
		
		// Likewise, national procedure choices are restricted by the EXT value when the UN_CP4_CP3
		// model exists, giving the chain PRC, then EXT, then NAT.
		if(DHMMapManager.getModel(doc, "UN_CP4_CP3") != null)
		{
			addFacetHistorizeRestricted(Fcx_Tmp37b, ds("TMP").ds("REGIMES").de("NAT"), DHMMapManager.getModel(doc, "UN_CP4_CP3",1), "CP4_CP3NAM", ds("TMP").ds("REGIMES").de("EXT"));
		}else{
			addFacetHistorize(Fcx_Tmp37b, ds("TMP").ds("REGIMES").de("NAT"), DHMMapManager.getModel(doc, "UN_CP4_CP3",1), "CP4_CP3NAM");
		}
		
		// The table facet is bound after the temporary field facets, the same order the other four
		// groups follow.
		initMainTableFacetsRegimes();
	
		// ------------------------Table des types ------------------------------------------------
		
		addFacetText(Fld_TmpTypeCode, ds("TMP").ds("TYPES").de("COD"), "UN17");
		addFacetText(Fld_TmpTypeDescription, ds("TMP").ds("TYPES").de("DSC"), "X300");
		addFacetCheck ( Fld_TmpTypeRenew	,ds("TMP").ds("TYPES").de("RENEWAL"));		
		addFacetCheck ( Fld_TmpTypeOpenValidity	,ds("TMP").ds("TYPES").de("OPEN"));		
		
		initMainTableFacetsTypes();
		
		// ------------------------Table des autorités-------------------------------------------------
		
		addFacetText(Fld_TmpAuthorityCode, ds("TMP").ds("AUTHORITIES").de("COD"), "UN17");
		addFacetText(Fld_TmpAuthorityName, ds("TMP").ds("AUTHORITIES").de("NAM"), "X300");
		addFacetText(Fld_TmpAuthorityMails, ds("TMP").ds("AUTHORITIES").de("EMAIL"), "X300");
		addFacetText(Fld_TmpAuthoritySMS, ds("TMP").ds("AUTHORITIES").de("SMS"), "X300");
		initMainTableFacetsAut();
	}
	
	/**
	 * Initialise la facette de la table des offices de douane
	 */
	public void initMainTableFacetsOffices() {
		// Binds the offices table to the OFFICES sub data set. The table must already exist, which
		// initVisualControls ensures through getTableOffices.
		D_expressConfigurator doc = (D_expressConfigurator)getDocument();
		if (doc == null) {
			return;
		}			
		SubDataSet cuo_ = (SubDataSet)doc.ds("OFFICES");
		DataField d = new DataField("OFFICES", ds("OFFICES"));
		offices.setAutoscrolls(true);
		
		// One VisualFacet per column, two here, matching the two entries in columnNames_offices
		// and dataNames_offices.
		VisualFacet[] visualFacet = new VisualFacet[] { new VisualFacetJTextField(cuo_, new JTextField()), new VisualFacetJTextField(cuo_, new JTextField()) };
		HashMap<Integer,String> columnFormats=new HashMap<Integer,String>();
		// The empty column format map leaves every column with its default rendering.
		addVisualFacet(new VisualFacetJTableSDSImpl(d, offices, columnNames_offices, dataNames_offices, visualFacet, false, false, columnFormats));
		
		// Widths and alignments are applied after the facet is bound, using the parallel arrays
		// declared with the fields.
		offices.customizeTable(table_columns_offices, table_align_offices);
	}
	
	/**
	 * Initialise la facette de la table des HSC
	 */
	public void initMainTableFacetsHSC() {
		D_expressConfigurator doc = (D_expressConfigurator)getDocument();
		if (doc == null) {
			return;
		}			
		SubDataSet hsc_ = (SubDataSet)doc.ds("CLASSIFICATIONS");
		DataField d = new DataField("CLASSIFICATIONS", ds("CLASSIFICATIONS"));
		classifications.setAutoscrolls(true);
		
		// A single text facet for the single HSC column.
		VisualFacet[] visualFacet = new VisualFacet[] { new VisualFacetJTextField(hsc_, new JTextField()) };
		HashMap<Integer,String> columnFormats=new HashMap<Integer,String>();
		addVisualFacet(new VisualFacetJTableSDSImpl(d, classifications, columnNames_classification, dataNames_classification, visualFacet, false, false, columnFormats));
		
		classifications.customizeTable(table_columns_classification, table_align_classification);
	}	
	
	/**
	 * Initialise la facette de la table des régimes 
	 */
	public void initMainTableFacetsRegimes() {
		D_expressConfigurator doc = (D_expressConfigurator)getDocument();
		if (doc == null) {
			return;
		}			
		SubDataSet regime_ = (SubDataSet)doc.ds("REGIMES");
		DataField d = new DataField("REGIMES", ds("REGIMES"));
		regimes.setAutoscrolls(true);
		
		// Four text facets for the four SAD.* columns of the regimes table.
		VisualFacet[] visualFacet = new VisualFacet[] { new VisualFacetJTextField(regime_, new JTextField()), 
				new VisualFacetJTextField(regime_, new JTextField()), new VisualFacetJTextField(regime_, new JTextField()),
				new VisualFacetJTextField(regime_, new JTextField())};
		HashMap<Integer,String> columnFormats=new HashMap<Integer,String>();
		addVisualFacet(new VisualFacetJTableSDSImpl(d, regimes, columnNames_regimes, dataNames_regimes, visualFacet, false, false, columnFormats));
		
		regimes.customizeTable(table_columns_regimes, table_align_regimes);
	}
	
	/**
	 * Initialise la facette de la table des types 
	 */
	public void initMainTableFacetsTypes() {
		D_expressConfigurator doc = (D_expressConfigurator)getDocument();
		if (doc == null) {
			return;
		}			
		SubDataSet type_ = (SubDataSet)doc.ds("TYPES");
		DataField d = new DataField("TYPES", ds("TYPES"));
		types.setAutoscrolls(true);
		
		// Text facets for code and description, then checkbox facets for the RENEWAL and OPEN
		// columns, in the order of dataNames_types.
		VisualFacet[] visualFacet = new VisualFacet[] { new VisualFacetJTextField(type_, new JTextField()), 
				new VisualFacetJTextField(type_, new JTextField()), new VisualFacetJCheckbox(type_, new JCheckBox()),
				new VisualFacetJCheckbox(type_, new JCheckBox())};
		HashMap<Integer,String> columnFormats=new HashMap<Integer,String>();
		addVisualFacet(new VisualFacetJTableSDSImpl(d, types, columnNames_types, dataNames_types, visualFacet, false, false, columnFormats));
		
		types.customizeTable(table_columns_types, table_align_types);
	}
	
	/**
	 * Initialise la facette de la table des autorités
	 */
	public void initMainTableFacetsAut() {
		D_expressConfigurator doc = (D_expressConfigurator)getDocument();
		if (doc == null) {
			return;
		}			
		SubDataSet aut_ = (SubDataSet)doc.ds("AUTHORITIES");
		DataField d = new DataField("AUTHORITIES", ds("AUTHORITIES"));
		authorities.setAutoscrolls(true);
		
		// Four text facets for code, name, email and SMS, matching dataNames_authorities.
		VisualFacet[] visualFacet = new VisualFacet[] { new VisualFacetJTextField(aut_, new JTextField()), 
				new VisualFacetJTextField(aut_, new JTextField()), new VisualFacetJTextField(aut_, new JTextField()),
				new VisualFacetJTextField(aut_, new JTextField())};
		HashMap<Integer,String> columnFormats=new HashMap<Integer,String>();
		addVisualFacet(new VisualFacetJTableSDSImpl(d, authorities, columnNames_authorities, dataNames_authorities, visualFacet, false, false, columnFormats));
		
		authorities.customizeTable(table_columns_authorities, table_align_authorities);
	}
	
	/**
	 * Remplit les champs avec les données à modifier
	 * @param rank
	 */
	private void loadRegimeForUpdate(int rank) {		
		// Copies one REGIMES row, addressed by its rank counted from 1, into TMP/REGIMES and then
		// shows the Refresh button in place of Add. There is no document null check; the menu
		// action that calls it checks the document first.
		D_expressConfigurator doc = (D_expressConfigurator)getDocument();
		KNumberedSubDataSet sds_regime = (KNumberedSubDataSet)doc.ds("REGIMES");
		// Regime values live in the row's SAD sub data set, unlike types and authorities, whose
		// values sit directly on the row.
		SubDocument subDoc = (SubDocument)sds_regime.getDocument(rank);
		DataSet tmp_regime = doc.ds("TMP").ds("REGIMES");
		
		// Missing row values are copied as the empty string. Each element is set and then has
		// changeOriginalContent called on it, one element at a time.
		tmp_regime.de("TYP").tryToSetContent(subDoc.ds("SAD").de("TYP").getString(""));
		tmp_regime.de("TYP").changeOriginalContent();	
		
		tmp_regime.de("PRC").tryToSetContent(subDoc.ds("SAD").de("PRC").getString(""));
		tmp_regime.de("PRC").changeOriginalContent();
		
		tmp_regime.de("EXT").tryToSetContent(subDoc.ds("SAD").de("EXT").getString(""));
		tmp_regime.de("EXT").changeOriginalContent();	
		
		tmp_regime.de("NAT").tryToSetContent(subDoc.ds("SAD").de("NAT").getString(""));
		tmp_regime.de("NAT").changeOriginalContent();		
		// Passing false hides Add and shows Refresh, so the next button press fires UPD_REGIME for
		// the loaded values.
		updVisibleRegimesButton(false);		
	}	
	
	/**
	 * Remplit les champs avec les données à modifier
	 * @param rank
	 */
	private void loadTypeForUpdate(int rank) {		
		// Copies one TYPES row, by rank counted from 1, into TMP/TYPES and switches the type
		// buttons to update mode.
		D_expressConfigurator doc = (D_expressConfigurator)getDocument();
		KNumberedSubDataSet sds_type = (KNumberedSubDataSet)doc.ds("TYPES");
		SubDocument subDoc = (SubDocument)sds_type.getDocument(rank);
		DataSet tmp_type = doc.ds("TMP").ds("TYPES");
		
		tmp_type.de("COD").tryToSetContent(subDoc.de("COD").getString(""));
		tmp_type.de("COD").changeOriginalContent();	
		
		tmp_type.de("DSC").tryToSetContent(subDoc.de("DSC").getString(""));
		tmp_type.de("DSC").changeOriginalContent();
		
		// OPEN and RENEWAL are copied as booleans, with a missing value becoming false, so the
		// checkboxes come up unchecked.
		tmp_type.de("OPEN").tryToSetContent(subDoc.de("OPEN").getBoolean(false));
		tmp_type.de("OPEN").changeOriginalContent();	
		
		tmp_type.de("RENEWAL").tryToSetContent(subDoc.de("RENEWAL").getBoolean(false));
		tmp_type.de("RENEWAL").changeOriginalContent();		
		updVisibleTypesButton(false);		
	}
	
	/**
	 * Remplit les champs avec les données à modifier
	 * @param rank
	 */
	private void loadAuthorityForUpdate(int rank) {		
		// Copies one AUTHORITIES row, by rank counted from 1, into TMP/AUTHORITIES: code, name,
		// emails and mobile numbers, each defaulting to the empty string.
		D_expressConfigurator doc = (D_expressConfigurator)getDocument();
		KNumberedSubDataSet sds_authority = (KNumberedSubDataSet)doc.ds("AUTHORITIES");
		SubDocument subDoc = (SubDocument)sds_authority.getDocument(rank);
		DataSet tmp_aut = doc.ds("TMP").ds("AUTHORITIES");
		
		tmp_aut.de("COD").tryToSetContent(subDoc.de("COD").getString(""));
		tmp_aut.de("COD").changeOriginalContent();	
		
		tmp_aut.de("NAM").tryToSetContent(subDoc.de("NAM").getString(""));
		tmp_aut.de("NAM").changeOriginalContent();
		
		tmp_aut.de("EMAIL").tryToSetContent(subDoc.de("EMAIL").getString(""));
		tmp_aut.de("EMAIL").changeOriginalContent();
		
		tmp_aut.de("SMS").tryToSetContent(subDoc.de("SMS").getString(""));
		tmp_aut.de("SMS").changeOriginalContent();
		
		// Switches the authority buttons to update mode, so the Refresh button fires UPD_AUT.
		updVisibleAutsButton(false);
	}	
	
	/**
	 * Rend visible l'un ou l'autre bouton:
	 * ---> Update dans la table des régimes
	 * ou 
	 * ---> Ajout dans la table des régimes
	 * @param addButton
	 */
	public void updVisibleRegimesButton(boolean addButton){
		// The two buttons share the same bounds, so exactly one is visible after this call: true
		// shows Add and false shows Refresh.
		Btn_upd_regimes.setVisible(!addButton);
		Btn_add_regimes.setVisible(addButton);
	}
	
	/**
	 * Rend visible l'un ou l'autre bouton:
	 * ---> Update dans la table des types
	 * ou 
	 * ---> Ajout dans la table des types
	 * @param addButton
	 */
	public void updVisibleTypesButton(boolean addButton){
		// Same toggle for the authorization type buttons; initRules starts with true and
		// loadTypeForUpdate sets false.
		Btn_upd_types.setVisible(!addButton);
		Btn_add_types.setVisible(addButton);
	}
	
	/**
	 * Rend visible l'un ou l'autre bouton:
	 * ---> Update dans la table des autorités
	 * ou 
	 * ---> Ajout dans la table des autorités
	 * @param addButton
	 */
	public void updVisibleAutsButton(boolean addButton){
		// Same toggle for the authority buttons.
		Btn_upd_authorities.setVisible(!addButton);
		Btn_add_authorities.setVisible(addButton);
	}
	
	/**
	 * Initialise les règles
	 */
	public void initRules() {
		// Attaches the commodity code rule, disables the fields that must not be typed, puts the
		// three toggled groups in add mode and sets table editability from the document's
		// operation.
		D_expressConfigurator doc = (D_expressConfigurator)getDocument();
		if (doc == null) {
			return;
		}
		
		// Rule on the temporary classification code, run by its lookup event (130).
		addRule(doc.ds("TMP").ds("CLASSIFICATIONS").de("HSC"), 
				new R_OpenTar(doc.ds("TMP").ds("CLASSIFICATIONS")), 130);
		
		// The office name, general procedure and date fields are filled by lookups, by code or by
		// the document, never by typing.
		Fld_TmpCuoName.setEnabled(false);
		Fld_Tmp1b.setEnabled(false);
		Fld_Wde.setEnabled(false);
		// Starts every group in add mode, so Add is visible and Refresh hidden until a row is
		// loaded for update.
		updVisibleRegimesButton(true);
		updVisibleTypesButton(true);
		updVisibleAutsButton(true);
		
		// New or Update enables the regime, type and authority tables and their menu items, and
		// any other class name disables them. A null class name leaves them as created.
		if(doc != null && doc.getOperationClassName() != null){
			if(doc.getOperationClassName().equals("New") || doc.getOperationClassName().equals("Update")){
				setRegimesTableProperties(true);
				setTypesTableproperties(true);
				setAutTableProperties(true);
			}else {
				setRegimesTableProperties(false);
				setTypesTableproperties(false);
				setAutTableProperties(false);
			}
		}
		// Because this runs after the previous check, a started View operation disables the three
		// tables even when the class name would have enabled them.
		if(doc != null && doc.getStartedOperation() != null && doc.getStartedOperation().getName() != null && doc.getStartedOperation().getName().equals("View")){
			setRegimesTableProperties(false);
			setTypesTableproperties(false);
			setAutTableProperties(false);
		}
	}	
	
	/**
	 * Sets the table and both of its menu items together. The activators and prepare methods later
	 * re-enable the items according to the row clicked.
	 */
	public void setRegimesTableProperties(boolean enabled){
		delRegime.setEnabled(enabled);
		updateRegime.setEnabled(enabled);
		regimes.setEnabled(enabled);
	}
	
	/**
	 * Same as setRegimesTableProperties, for the authorization types table.
	 */
	public void setTypesTableproperties(boolean enabled){
		delType.setEnabled(enabled);
		updateType.setEnabled(enabled);
		types.setEnabled(enabled);
	}
	
	/**
	 * Same as setRegimesTableProperties, for the authorities table.
	 */
	public void setAutTableProperties(boolean enabled){
		delAuthority.setEnabled(enabled);
		updateAuthority.setEnabled(enabled);
		authorities.setEnabled(enabled);
	}
	
	private Data getDataFromExpressDeclarationModels() 
	{
		// Returns a Data whose content, when any codes are found, is the array of distinct model
		// codes. With none found, it returns a Data with nothing set.
		Data dataModel = new Data();
		String[] valueModel = null;
		
		doc = (D_expressConfigurator) getDocument();
		ArefHTCompatible  verifier = VerifierDelegator.getVerifier(doc);
		
		// The lookup date is the document's PTY/WDE when set, otherwise the server date, and as a
		// last resort the local clock.
		Date wde = (Date) doc.ds("PTY").de("WDE").getContent();
		if (wde == null) {
			wde = AWTimeUtil.getServerDate();
		}
		if (wde == null) {
			wde = Calendar.getInstance().getTime();
		}
		
		// Queries UN_MOD_TAB as of that date for MOD_COD values whose SIMPLIFIED_SAD column equals
		// "1".
		Iterator<?> it = verifier.find("UN_MOD_TAB", wde, "MOD_COD", 
				new String [] {"SIMPLIFIED_SAD"}, new Object[] {"1"});
		
		String mod_cod = "";
		ArrayList<String> cod_list = new ArrayList<String>();
		// Skips null and empty codes and keeps the first occurrence of each. For example the
		// sequence A, "", A, B yields [A, B].
		while(it.hasNext())
		{			
			mod_cod = (String) it.next();
			if ( mod_cod != null && !"".equals( mod_cod ) ) {
				if (!cod_list.contains( mod_cod )) {
					cod_list.add( mod_cod );
				}
			}
		}
		if (it != null) {
			// The iterator is handed back to the verifier once read.
			verifier.closeIterator(it);
		}
		// The list is copied into a String array in query order before being set as content.
		if(cod_list != null && cod_list.size() > 0)
		{			
			valueModel = new String[cod_list.size()];
			for(int i = 0; i < cod_list.size(); i++)
			{
				valueModel[i] = cod_list.get(i);
			}			
			dataModel.tryToSetContent(valueModel);
		}
		
		return dataModel;
	}
	
	/**
	 * Looks up a localized message in the "un.asyexpress" resource set. Because it is static, the
	 * field initializers can call it while building the column headers.
	 */
	private static String lng(final String property){		
		return IntlObj.createMessage("un.asyexpress", property);
	}
}
