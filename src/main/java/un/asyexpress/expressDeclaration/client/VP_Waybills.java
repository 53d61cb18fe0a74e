/*
 * Builds the express-declaration screen where a user moves waybills between an available list and
 * a selected list, under a block of manifest fields. Initialising the visual controls creates both
 * tables, their scroll panes, their popup menus and the two bulk buttons. The facet setup then
 * binds the manifest fields to the document and the two tables to its AVA_BOLS and SEL_BOLS
 * sub-datasets, so the tables must exist before facets are bound. Menu items pass WaybillUtils the
 * current document and a 1-based rank taken from the table's selected row, while the buttons act
 * on whole lists. Changing actions run only when the document's operation class is "New" or
 * "Retrieve"; viewing a waybill works in any operation.
 */
package un.asyexpress.expressDeclaration.client;

import java.awt.Color;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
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
import so.kernel.core.SubDataSet;
import so.kernel.core.TransactionEvent;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJTextField;
import so.swing.IconResourcer;
import so.swing.KButton;
import so.swing.KOptionPane;
import so.swing.Util;

import un.adtcommons.client.swing.KTable;
import un.adtcommons.client.swing.VisualFacetJTableSDSImpl;
import un.adtcommons.client.swing.models.RestrictComboBoxModelMultipleDataFactory;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.asyexpress.expressDeclaration.C_expressDeclaration;
import un.asyexpress.expressDeclaration.D_expressDeclaration;

/**
 * Places components at fixed pixel positions, e.g. the selected-waybills scroll pane at (20, 690)
 * sized 1310 by 250, inside the 1350 by 1100 size passed to the superclass.
 */
public class VP_Waybills extends AWVisualTemplate
{
	private static final long serialVersionUID = 1L;
	//  Virtual Layer Fields
	
	public transient ElfField Fld_ManBarCode      	= elfFieldPool.getElfField();
	/**
	 * Field handles come from the template's pool, and transient keeps them out of Java
	 * serialization; initFacets binds each one to a document element.
	 */
	private transient ElfField Fcx_KeyCuoCodMan 	= elfFieldPool.getElfField();
	private transient ElfField Fld_CuoNamMan 		= elfFieldPool.getElfField();
	
	/**
	 * Voyage and date fields; initRules makes the registration and arrival dates non-editable.
	 */
	private transient ElfField Fld_KeyVoyNbr      	= elfFieldPool.getElfField();
	private transient ElfField Fdt_KeyDepDat      	= elfFieldPool.getElfField();
	private transient ElfField Fld_ManArrDat      	= elfFieldPool.getElfField();
	private transient ElfField Fld_ManRegDat  		= elfFieldPool.getElfField();
	

	//declaring the KTables for the main Objects to be listed
	private transient KTable selectedWaybills;  
	/**
	 * Created lazily by getTableWaybillsTmp, along with spAvailableWaybills and the available-list
	 * popup; the popup listeners and facet binding use this field directly, so they depend on that
	 * call having run.
	 */
	private transient KTable availableWaybills; 

	//declaring a JScrollPane for each listed Object, this is to make the table scrollable 
	private JScrollPane spSelectedWaybills  ;
	private JScrollPane	spAvailableWaybills ;


	/**
	 * Column widths in pixels, one per column. The width, alignment, header, data-path and facet
	 * arrays are matched by position, so all must keep 12 entries in the same order; here the
	 * description column, index 9, gets 300 pixels.
	 */
	private int[] 	table_columns_selectedWaybills = {120, 50, 50, 80,80, 70,100, 70,   200,    300,   70, 100 };
	private int[] 	table_align_selectedWaybills =   {  0,  0,   0,  0,  0,  0,  0,  0,     0,      0,    0,  0 };

	//this is the array that contains the name headers for the selectedBols column
	String[] columnNames_selectedWaybills = { 
			lng("Reference"),          
			lng("Type"),
			lng("Nature"),
			lng("Weight"),
			lng("Pck. Nbr"),
			lng("Pck. Code"),
			lng("Customs value"),
			lng("Currency"),
			lng("Marks"),
			lng("Commercial description"),
			lng("Selected"),
			lng("Default waybill"),
			};

	//this is the array that contains the path to Object's Fields (The Data) for selectedBols column
	Object[] dataNames_selectedWaybills = {
			"REF",
			"BOL.TYP.COD",
			"BOL.NAT",
			"TAR.WGT",
			"BOL.PCK.NBR", 
			"BOL.PCK.COD" ,
			"BOL.CUS.VAL",
			"BOL.CUS.CUR",
			"TAR.MRK" ,
			"TAR.DSC3",
			"SELECTED",
			"BASE"
	};


	/**
	 * Same widths and alignments as the selected table, so the two lists line up column for
	 * column.
	 */
	private int[] 	   table_columns_availableWaybills = {120,    50,   50, 80,80,70,100, 70,   200,    300,   70, 100};
	private int[]      table_align_availableWaybills =   {  0,     0,    0,  0, 0,  0,   0,  0,    0,      0,    0,   0};

	//this is the array that contains the name headers for the availableBols column
	String[] columnNames_availableWaybills = { 
			lng("Reference"),          
			lng("Type"),
			lng("Nature"),
			lng("Weight"),
			lng("Pck. Nbr"),
			lng("Pck. Code"),
			lng("Customs value"),
			lng("Currency"),
			lng("Marks"),
			lng("Commercial description"),
			lng("Selected"),
			lng("Default waybill"),
			};

	//this is the array that contains the path to Object's Fields (The Data) for availableBols column
	Object[] dataNames_availableWaybills = {
			"REF",
			"BOL.TYP.COD",
			"BOL.NAT", 
			"TAR.WGT", 
			"BOL.PCK.NBR", 
			"BOL.PCK.COD" ,
			"BOL.CUS.VAL",
			"BOL.CUS.CUR",
			"TAR.MRK" ,
			"TAR.DSC3",
			"SELECTED",
			"BASE"
	};

	/**
	 * Menu items shared between the popup builders and the activator classes, which toggle their
	 * enabled state; they stay null until the popup builders run.
	 */
	private JMenuItem selectBols;
	private JMenuItem viewBol;
	private JMenuItem viewAvailableBol;
	private JMenuItem defaultBol;
	private JMenuItem deleteBol;

	protected transient JPopupMenu popupMenuSelectedBol;
	protected transient JPopupMenu popupMenuAvailableBol;

	/**
	 * Right-press listeners created by the popup builders and added to both the table and its
	 * scroll pane.
	 */
	private MouseAdapter popupMenuListenerSelectedBol;
	private MouseAdapter popupMenuListenerAvailableBol;

	/**
	 * Created in initVisualControls and placed at the right edge of their sections.
	 */
	private transient KButton Btn_selectAll;
	private transient KButton Btn_reset = null;

	/**
	 * Click handler for the available list. A left click on a row enables the select and view
	 * items and selects that row, and a left click outside any row disables them. Any other button
	 * defers preparing and showing the popup to a later event-dispatch turn.
	 */
	private class PopupMenuActivatorBolTmp extends MouseAdapter
	{
		public void mouseClicked(MouseEvent e)
		{
			// ensure menu is available only on rows containing BOL claims
			final MouseEvent event = e;                                         
			int row = -1;
			if (e.getButton() == MouseEvent.BUTTON1)
			{
				// This listener is also added to the scroll pane, whose events have a non-KTable
				// source; clicks there disable the items instead of casting.
				if (!(e.getSource() instanceof KTable))
				{
					selectBols.setEnabled(false);
					viewAvailableBol.setEnabled(false);
					return;
				}
				// rowAtPoint returns -1 below the last row, e.g. a click in the empty viewport
				// under a two-row table.
				row = ((KTable) e.getSource()).rowAtPoint(e.getPoint());
				if (row != -1)
				{
					selectBols.setEnabled(true);
					viewAvailableBol.setEnabled(true);
					// This activator is added only to availableWaybills and its scroll pane, so
					// the source table and this field are the same, and the clicked row becomes
					// the selection.
					availableWaybills.setRowSelectionInterval(row, row);
				}
				else
				{
					selectBols.setEnabled(false);
					viewAvailableBol.setEnabled(false);
				}
			}
			else
			{
				// invokeLater runs after the current event has finished; the event is copied to a
				// final local so the Runnable can read it.
				SwingUtilities.invokeLater(new Runnable()                  
						{
					public void run()
					{
						preparePopupMenuAvailableBol(event);
						if (popupMenuAvailableBol != null)
						{
							popupMenuAvailableBol.show(event.getComponent(), event.getX(), event.getY());
						}
					}
						});
			}
		}
	}

	/**
	 * Same click handling for the selected list, governing the view, default and unselect items.
	 */
	private class PopupMenuActivatorBol extends MouseAdapter
	{
		public void mouseClicked(MouseEvent e)
		{
			// ensure menu is available only on rows containing BOL claims
			final MouseEvent event = e;                                         
			// this is to select the row below the mouse
			int row = -1;
			if (e.getButton() == MouseEvent.BUTTON1)
			{
				if (!(e.getSource() instanceof KTable))
				{
					defaultBol.setEnabled(false);
					viewBol.setEnabled(false);
					deleteBol.setEnabled(false);
					return;
				}
				row = ((KTable) e.getSource()).rowAtPoint(e.getPoint());
				if (row != -1)
				{
					defaultBol.setEnabled(true);
					viewBol.setEnabled(true);
					deleteBol.setEnabled(true);
					// The source here is always selectedWaybills, so the clicked row becomes its
					// single selection.
					selectedWaybills.setRowSelectionInterval(row, row);
				}
				else
				{
					defaultBol.setEnabled(false);
					viewBol.setEnabled(false);
					deleteBol.setEnabled(false);
				}
			}
			else
			{
				SwingUtilities.invokeLater(new Runnable()                  
						{
					public void run()
					{
						preparePopupMenuBol(event);
						if (popupMenuSelectedBol != null)
						{
							popupMenuSelectedBol.show(event.getComponent(), event.getX(), event.getY());
						}
					}
						});
			}
		}
	}

	/**
	 * Repeats the left-click enablement at popup time, so the items match the row under the
	 * pointer when the menu opens. Both callers still show the popup when the items are disabled.
	 */
	protected void preparePopupMenuAvailableBol(MouseEvent event)
	{
		if (!(event.getSource() instanceof KTable))
		{
			selectBols.setEnabled(false);
			viewAvailableBol.setEnabled(false);
			return;
		}
		int row = ((KTable) event.getSource()).rowAtPoint(event.getPoint());
		if (row != -1)
		{
			selectBols.setEnabled(true);
			viewAvailableBol.setEnabled(true);
			availableWaybills.setRowSelectionInterval(row, row);
		}
		else
		{
			selectBols.setEnabled(false);
			viewAvailableBol.setEnabled(false);
		}
	}

	/**
	 * Counterpart for the selected-list popup, toggling the view, default and unselect items
	 * together.
	 */
	protected void preparePopupMenuBol(MouseEvent event)
	{
		if (!(event.getSource() instanceof KTable))
		{
			defaultBol.setEnabled(false);
			viewBol.setEnabled(false);
			deleteBol.setEnabled(false);
			return;
		}
		int row = ((KTable) event.getSource()).rowAtPoint(event.getPoint());
		if (row != -1)
		{
			defaultBol.setEnabled(true);
			viewBol.setEnabled(true);
			deleteBol.setEnabled(true);
			selectedWaybills.setRowSelectionInterval(row, row);
		}
		else
		{
			defaultBol.setEnabled(false);
			viewBol.setEnabled(false);
			deleteBol.setEnabled(false);
		}
	}

	/**
	 * Builds the available-list popup and registers its right-press listener. It reads
	 * availableWaybills and spAvailableWaybills, so it must run after getTableWaybillsTmp has
	 * created them, as that method does.
	 */
	public void popupMenuCreationBolTmp()
	{
		popupMenuAvailableBol = new JPopupMenu(lng("Available Waybills"));
		// select 
		selectBols = new JMenuItem(lng("Select waybill"),IconResourcer.getIcon("img/Btn_OK_Green_Normal.gif"));
		popupMenuAvailableBol.add(selectBols);
		selectBols.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				D_expressDeclaration doc = (D_expressDeclaration) getDocument();
				if (doc == null)
					return;
				// Selection changes only in "New" or "Retrieve" operations; in any other operation
				// the item does nothing and shows no message.
				if (doc.getOperationClassName() != null &&
						(doc.getOperationClassName().equals("New") || doc.getOperationClassName().equals("Retrieve")))
				{
					// getSelectedRow gives -1 when nothing is selected, and autoboxing never
					// yields null, so the -1 test decides between acting and showing the message.
					Integer selectedRowSelect = availableWaybills.getSelectedRow(); 
					if (selectedRowSelect != null && selectedRowSelect.intValue() >= 0)
					{
						// WaybillUtils works with 1-based ranks: selecting the third row, index 2,
						// passes rank 3.
						int rank = selectedRowSelect.intValue() + 1; 
						WaybillUtils.selectWaybill(doc, rank);
					}
					else
						KOptionPane.showMessageDialog(
								DesktopMain.sharedInstance(),
								lng("No waybill is selected"));

				}	
			}
		});
		// view waybill
		viewAvailableBol = new JMenuItem(lng("View waybill"),IconResourcer.getIcon("img/Btn_View_Normal.gif"));
		popupMenuAvailableBol.add(viewAvailableBol);
		// Viewing has no operation check, so it works in any operation.
		viewAvailableBol.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				D_expressDeclaration doc = (D_expressDeclaration) getDocument();
				if (doc == null)
					return;
				Integer selectedRowViewTmp = availableWaybills.getSelectedRow();
				if (selectedRowViewTmp != null && selectedRowViewTmp.intValue() >= 0)
				{
					int rank = selectedRowViewTmp.intValue() + 1; 
					if (rank >= 1)
					{
						WaybillUtils.viewTmpWaybill(doc, rank);
					}
				}
				else
					KOptionPane.showMessageDialog(
							DesktopMain.sharedInstance(),
							lng("No waybill is selected"));
			}
		});

		// Opens the menu on press, both over the table and over the empty viewport area of its
		// scroll pane. isPopupTrigger is true on press only on some platforms, so a right-button
		// check is accepted as well.
		popupMenuListenerAvailableBol = new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				if ((e.getSource().equals(spAvailableWaybills) || e.getSource().equals(availableWaybills)) && (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)))
					viewPopupAvailableBol(e);
			}
		};
		availableWaybills.addMouseListener(popupMenuListenerAvailableBol);
		spAvailableWaybills.addMouseListener(popupMenuListenerAvailableBol);	
	}

	/**
	 * Builds the selected-list popup with view, default and unselect items. Like its counterpart,
	 * it must run after selectedWaybills and spSelectedWaybills exist.
	 */
	public void popupMenuCreationBol()
	{
		popupMenuSelectedBol = new JPopupMenu(lng("Selected Waybills"));

		// View
		viewBol = new JMenuItem(lng("View waybill"), IconResourcer.getIcon("img/Btn_View_Normal.gif"));
		popupMenuSelectedBol.add(viewBol);
		viewBol.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				D_expressDeclaration doc = (D_expressDeclaration) getDocument();
				if (doc == null)
					return;
				Integer selectedRowView = selectedWaybills.getSelectedRow();
				if (selectedRowView != null && selectedRowView.intValue() >= 0)
				{
					int rank = selectedRowView.intValue() + 1; 
					if (rank >= 1)
					{
						WaybillUtils.viewWaybill(doc, rank);
					}
				}
				else
					KOptionPane.showMessageDialog(
							DesktopMain.sharedInstance(),
							lng("No waybill is selected"));
			}
		});
		
		// Default
		defaultBol = new JMenuItem(lng("Set as default waybill for traders details"),IconResourcer.getIcon("img/DefaultTrader.png"));
		popupMenuSelectedBol.add(defaultBol);
		// Passes the chosen selected waybill's rank to setDefaultWaybill, under the same operation
		// gate as selection.
		defaultBol.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				D_expressDeclaration doc = (D_expressDeclaration) getDocument();
				if (doc == null)
					return;
				if (doc.getOperationClassName() != null &&
						(doc.getOperationClassName().equals("New") || doc.getOperationClassName().equals("Retrieve")))
				{
					
					Integer selectedRowdefault = selectedWaybills.getSelectedRow(); 
					if (selectedRowdefault != null && selectedRowdefault.intValue() >= 0)
					{
						int rank = selectedRowdefault.intValue() + 1; 
						WaybillUtils.setDefaultWaybill(doc, rank);						
					}
					else
						KOptionPane.showMessageDialog(
								DesktopMain.sharedInstance(),
								lng("No waybill is selected"));
					
				}	
			}
		});

		// Delete
		deleteBol = new JMenuItem(lng("Unselect waybill"), IconResourcer.getIcon("img/Btn_Delete_Normal.gif"));
		popupMenuSelectedBol.add(deleteBol);
		// Unselecting sends the rank of the row in the selected list, not in the available list.
		deleteBol.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				D_expressDeclaration doc = (D_expressDeclaration) getDocument();
				if (doc == null)
					return;
				if (doc.getOperationClassName() != null &&
						(doc.getOperationClassName().equals("New") || doc.getOperationClassName().equals("Retrieve")))
				{
					Integer selectedRowDelete = selectedWaybills.getSelectedRow(); 
					if (selectedRowDelete != null && selectedRowDelete.intValue() >= 0)
					{
						int rank = selectedRowDelete.intValue() + 1; 
						WaybillUtils.unselectWaybill(doc, rank);
					}
					else
						KOptionPane.showMessageDialog(
								DesktopMain.sharedInstance(),
								lng("No waybill is selected"));
				}	
			}
		});
			
		// add listener to table and JScrollPane
		popupMenuListenerSelectedBol = new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				if ((e.getSource().equals(spSelectedWaybills) || e.getSource().equals(selectedWaybills)) && (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)))
					viewPopupSelectedBol(e);
			}
		};
		selectedWaybills.addMouseListener(popupMenuListenerSelectedBol);
		spSelectedWaybills.addMouseListener(popupMenuListenerSelectedBol);	
	}

	/**
	 * Shows the selected-waybills menu relative to the component pressed, using the event's coordinates.
	 */
	public void viewPopupSelectedBol(MouseEvent e)
	{
		// Adding the popup to the table before showing makes the table its parent.
		selectedWaybills.add(popupMenuSelectedBol);
		// Called before show so item states match the pressed point; a press below the last row
		// gives -1, disabling the items, but the menu still opens.
		preparePopupMenuBol(e);
		popupMenuSelectedBol.show(e.getComponent(), e.getX(), e.getY());
	}

	public void viewPopupAvailableBol(MouseEvent e)
	{
		availableWaybills.add(popupMenuAvailableBol);
		// Prepares before showing so the select and view items match the pressed row.
		preparePopupMenuAvailableBol(e);
		popupMenuAvailableBol.show(e.getComponent(), e.getX(), e.getY());
	}

	//constructor ..
	public VP_Waybills()
	{
		// 1350 by 1100 is enough to hold the selected-waybills pane, which ends at y 940 (690 +
		// 250).
		super(1350, 1100);
		initVisualControlsI18n();
	}



	/**
	 * Draws three stacked sections: manifest details, available waybills and selected waybills.
	 * Each table is created through its lazy getter, which returns the existing table if one is
	 * already there.
	 */
	public void initVisualControls()
	{

		// ************   Manifest Details panel  ***************	
		addTitleStripeAndFlag(0, 0, 1350, 25, lng("Express Declaration - Waybills List"));

		//	Drawing a Border for each panel
		Color waybillBorder = new Color(73, 83, 207);	
		// Section border starts at y 40 with height 170; the manifest labels and fields inside it
		// sit between y 80 and 190.
		addTitleStripeAndFlagAndBorder(10, 40, 1330, 170, lng("Manifest Details"), waybillBorder, Color.WHITE, 2);
		
		add(30, 80, 250, 20, lng("Manifest barcode"));
		add(30, 110, 290, 20, Fld_ManBarCode, lng("Manifest barcode"));	    
		add(30, 140, 300, 20, lng("Office of departure / arrival"));	    
		add(30, 170, 60, 20, Fcx_KeyCuoCodMan, lng("Customs office code"));	    
		add(100, 170, 220, 20, Fld_CuoNamMan, lng("Customs office name"));
		    
		add(350, 80, 155, 20, lng("Voyage number"));
		add(350, 110, 150, 20, Fld_KeyVoyNbr, lng("Voyage number"));	    
		add(550, 80, 140, 20, lng("Date of departure"));
		add(550, 110, 130, 20, Fdt_KeyDepDat, lng("Date of departure"));
	    
		add(350, 140, 150, 20, lng("Registered on"));
		add(350, 170, 130, 20, Fld_ManRegDat, lng("Manifest registration date"));
	    
		add(550, 140, 150, 20, lng("Arrival confirmed on"));
		add(550, 170, 130, 20, Fld_ManArrDat, lng("Manifest arrival date"));



		// ************   Available Bols panel  ***************	
		addTitleStripeAndFlagAndBorder(10, 230, 1330, 320, lng("Available Waybills"), waybillBorder, Color.WHITE, 2);

		add(30, 260, 900, 20, lng("Only waybills having remaining quantities, arrival confirmed or discharged, goods category 3 and not selected for control"));

		// Creates the available table, its scroll pane at y 350 and its popup; the return value is
		// not needed because the getter stores the table in its field.
		getTableWaybillsTmp();


		// Overrides actionPerformed to add every available waybill in one step, in the same
		// operations that allow single selection; with no document it does nothing.
		Btn_selectAll = new KButton("Add", lng("Select all Waybills")){

			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e){
				D_expressDeclaration doc = (D_expressDeclaration) getDocument();
				if (doc != null && doc.getOperationClassName() != null &&
						(doc.getOperationClassName().equals("New") || doc.getOperationClassName().equals("Retrieve")))
					WaybillUtils.selectAllWaybills(doc);
				}
					};

					ImageIcon icon = IconResourcer.getIcon("img/all_in.jpg");
					// Scales the icon to a square of Util.ICON_SIZE_BUTTON pixels to fit the 30 by
					// 30 button.
					icon = new ImageIcon(icon.getImage().getScaledInstance(Util.ICON_SIZE_BUTTON, Util.ICON_SIZE_BUTTON, Image.SCALE_DEFAULT));			
					Btn_selectAll.setIcon(icon);

					Btn_selectAll.setBounds(1300, 320, 30, 30);
					add(Btn_selectAll); 


					// ************   Selected Bols panel  ***************	
					addTitleStripeAndFlagAndBorder(10, 570, 1330, 320, lng("Selected Waybills"), waybillBorder, Color.WHITE, 2);



					// Clears through WaybillUtils.resetAll, with the same document and operation
					// checks as the add button.
					Btn_reset = new KButton("Clear", lng("Clear all")){

						private static final long serialVersionUID = 1L;

						public void actionPerformed(ActionEvent e){
							D_expressDeclaration doc = (D_expressDeclaration) getDocument();
							if (doc != null && doc.getOperationClassName() != null &&
									(doc.getOperationClassName().equals("New") || doc.getOperationClassName().equals("Retrieve")))
								WaybillUtils.resetAll(doc);}
					};

					Btn_reset.setBounds(1300, 660, 30, 30);
					add(Btn_reset);


					// Creates the selected table last, at y 690 below its section title.
					getTableWaybills();    
	}

	// Table ""Manifested Waybills""
	public KTable getTableWaybillsTmp()
	{
		// Lazy guard: later calls return the existing table without building the scroll pane or
		// adding listeners again.
		if(availableWaybills == null)
		{
			availableWaybills = new KTable(getDefaultJLabelFont(), 20, true);
			availableWaybills.setOpaque(false);
			availableWaybills = new KTable(getDefaultJLabelFont(), 20, true,Color.WHITE, new Color(150, 150, 150), Color.WHITE, new Color(70, 70, 70));
			availableWaybills.setRowHeight(20);
			availableWaybills.setBackground(Color.WHITE);
			availableWaybills.setFocusable(true);
			// Single selection keeps getSelectedRow meaningful for the per-row menu actions, which
			// act on one rank at a time.
			availableWaybills.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			availableWaybills.setEnabled(true);
			availableWaybills.setRowSelectionAllowed(true);

			spAvailableWaybills = new JScrollPane(availableWaybills);
			spAvailableWaybills.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.WHITE, new Color(150, 150, 150), new Color(150, 150, 150), Color.WHITE));   
			spAvailableWaybills.setLocation(20, 350);
			spAvailableWaybills.setSize(1310, 250);
			// With the viewport and pane not opaque, they paint no background of their own.
			spAvailableWaybills.getViewport().setOpaque(false);
			spAvailableWaybills.setOpaque(false);
			spAvailableWaybills.setFocusable(true);

			// popup menu

			popupMenuCreationBolTmp();
			// Each of the table and its scroll pane ends up with two listeners: the press listener
			// from the popup builder and this click activator.
			PopupMenuActivatorBolTmp p = new PopupMenuActivatorBolTmp();
			spAvailableWaybills.addMouseListener(p);
			availableWaybills.addMouseListener(p);
			spAvailableWaybills.setFocusable(true);

			add(spAvailableWaybills);

		}
		return availableWaybills;
	}

	// Table ""Waybills Summary Details""
	public KTable getTableWaybills()
	{
		// Same lazy construction as the available table, placed at y 690 and given the
		// selected-list popup.
		if(selectedWaybills == null)
		{
			selectedWaybills = new KTable(getDefaultJLabelFont(), 20, true);
			selectedWaybills.setOpaque(false);
			selectedWaybills = new KTable(getDefaultJLabelFont(), 20, true,Color.WHITE, new Color(150, 150, 150), Color.WHITE, new Color(70, 70, 70));
			selectedWaybills.setRowHeight(20);
			selectedWaybills.setBackground(Color.WHITE);
			selectedWaybills.setFocusable(true);
			selectedWaybills.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			selectedWaybills.setEnabled(true);
			selectedWaybills.setRowSelectionAllowed(true);

			spSelectedWaybills = new JScrollPane(selectedWaybills);
			spSelectedWaybills.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.WHITE, new Color(150, 150, 150), new Color(150, 150, 150), Color.WHITE));   
			spSelectedWaybills.setLocation(20, 690);
			spSelectedWaybills.setSize(1310, 250);
			spSelectedWaybills.getViewport().setOpaque(false);
			spSelectedWaybills.setOpaque(false);
			spSelectedWaybills.setFocusable(true);

			// popup menu

			popupMenuCreationBol();
			PopupMenuActivatorBol p = new PopupMenuActivatorBol();
			spSelectedWaybills.addMouseListener(p);
			selectedWaybills.addMouseListener(p);
			spSelectedWaybills.setFocusable(true);

			add(spSelectedWaybills);
		}
		return selectedWaybills;
	}


	/**
	 * Returns early without binding anything when no document is attached. Must follow
	 * initVisualControls, because the table bindings use the table fields directly.
	 */
	public void initFacets()
	{
		D_expressDeclaration doc = (D_expressDeclaration) getDocument();
		
		if (doc == null) return;

		DataSet appliedConfig=null;
		
		addFacetText(Fld_ManBarCode,	doc.ds("MAN").de("BAR"),	"X50");

		// set auhtorized customs offices to user 
		Data dataOffice = new Data();
		String[] value = null;
		// Asks the middle tier for the offices the user may work with; a null event, or a result
		// without that entry, leaves dataOffice empty.
		TransactionEvent te = doc.applyMiddleEvent(C_expressDeclaration.GET_USR_AUTHORIZED_CUOS, new DataSet());
		if (te != null)
		{
			DataSet result = te.getResult();
			if (
					result != null 
					&& result.de("User authorized customs offices") != null
					&& result.de("User authorized customs offices").getContent() != null
				)

			{
				// The result's CONFIG element is copied into the document only when the
				// office-list entry is present, and only if it is non-null.
				appliedConfig=(DataSet)result.de("CONFIG").getContent();
				if(appliedConfig!=null) doc.de("CONFIG").tryToSetContent(appliedConfig);
				ArrayList<String> supportedOfficeList = (ArrayList<String>) result.de("User authorized customs offices").getContent();
				if (supportedOfficeList != null && supportedOfficeList.size() > 0)
				{
					// Copies the list into an array because dataOffice receives a String[]; an
					// empty list leaves value null and dataOffice unset.
					value = new String[supportedOfficeList.size()]; 
					for (int i = 0; i < supportedOfficeList.size(); i++)
						value[i] = supportedOfficeList.get(i);
				}
				if (value != null && value.length > 0) dataOffice.tryToSetContent(value);
			}
		}
		// With an office model and at least one authorised office, the code combo is limited to
		// those offices, e.g. a user authorised for two offices sees only those two. Otherwise it
		// falls back to the full UN_CUO_TAB lookup.
		if (doc.htModel("UN_CUO_TAB", 0) != null && dataOffice.getContent() != null)
		{
		addFacetHistorizeRestrictedMultipleData(Fcx_KeyCuoCodMan, ds("IDE").ds("CUO").de("COD"), 
				RestrictComboBoxModelMultipleDataFactory.getComponent(dataOffice, doc.htModel("UN_CUO_TAB", 0), FormatDictionary.getInstance().getLookupFormat("CUO_CODNAM"), "CUO_COD"),
				"CUO_CODNAM", null);
		}
		else
			addFacetHistorize(Fcx_KeyCuoCodMan, ds("IDE").ds("CUO").de("COD"), doc.htModel("UN_CUO_TAB", 0), "CUO_CODNAM");
				
		// Office name uses the same table model as the code, with 3 as the second argument instead
		// of 0.
		addFacetHistorize(Fld_CuoNamMan, ds("IDE").ds("CUO").de("NAM")		   , doc.htModel("UN_CUO_TAB",		3), "CUO_NAM");

		addFacetText (Fld_KeyVoyNbr,     ds("MAN"). de("VOY"), "UX17");
		addFacetDate (Fdt_KeyDepDat,     ds("MAN"). de("DAT"), "Date");
		addFacetDate (Fld_ManRegDat,  	 ds("MAN"). de("REG"), "Date");
		addFacetDate (Fld_ManArrDat,  	 ds("MAN"). de("ARR"), "Date");
		
		// Available table is bound before the selected one; each method binds only its own table.
		initMainTableFacetsAvailableBols();
		initMainTableFacetsSelectedBols();
	}
	
	/**
	 * Binds the selected table to the document's SEL_BOLS sub-dataset. VisualFacetJTableSDSImpl
	 * receives the headers, the data paths and one text facet per column, all in the same order.
	 */
	public void initMainTableFacetsSelectedBols()
	{
		D_expressDeclaration doc = (D_expressDeclaration) getDocument();
		if (doc == null) return;

		SubDataSet bol_ = (SubDataSet) doc.ds("SEL_BOLS");
		DataField d = new DataField("SEL_BOLS",ds("SEL_BOLS"));
		// Uses selectedWaybills without a null check, so getTableWaybills must already have run.
		selectedWaybills.setAutoscrolls(true);

		VisualFacet[]  visualFacet = 
			{ 	new VisualFacetJTextField(bol_, new JTextField()),    	// "REF",
				new VisualFacetJTextField(bol_, new JTextField()),    	// "BOL.TYP.COD",
				new VisualFacetJTextField(bol_, new JTextField()),    	// "BOL.NAT" ,
				new VisualFacetJTextField(bol_, new JTextField()),    	// "TAR.WGT", 
				new VisualFacetJTextField(bol_, new JTextField()),    		// "BOL.PCK.NBR", 
				new VisualFacetJTextField(bol_, new JTextField()),    	// "BOL.PCK.COD" ,
				new VisualFacetJTextField(bol_, new JTextField()),    	// "BOL.CUS.VAL",
				new VisualFacetJTextField(bol_, new JTextField()),    	// "BOL.CUS.CUR",
				new VisualFacetJTextField(bol_, new JTextField()),    	// "TAR.MRK", 
				new VisualFacetJTextField(bol_, new JTextField()),    	// "TAR.DSC3",
				new VisualFacetJTextField(bol_, new JTextField()),    	// "SELECTED",
				new VisualFacetJTextField(bol_, new JTextField())    	// "BASE"
			};
		// Format keys are zero-based column indexes: 3 is TAR.WGT with WGT, 4 is BOL.PCK.NBR with
		// Pack_Nbr and 6 is BOL.CUS.VAL with NMU. The other columns get no format.
		HashMap<Integer,String> columnFormats = new HashMap<Integer,String> ();		
		columnFormats.put(3,  "WGT");
		columnFormats.put(4,  "Pack_Nbr");
		columnFormats.put(6,  "NMU");


		addVisualFacet(new VisualFacetJTableSDSImpl(d, selectedWaybills, columnNames_selectedWaybills, dataNames_selectedWaybills, visualFacet, false, false, columnFormats));
		// Applied after the facet is registered, using the 12-entry width and alignment arrays.
		selectedWaybills.customizeTable(table_columns_selectedWaybills, table_align_selectedWaybills);
	}
	
	
	 /**
	  * Counterpart binding the available table to the AVA_BOLS sub-dataset, with the same column
	  * layout and facets.
	  */
	 public void initMainTableFacetsAvailableBols()
	 {
		 D_expressDeclaration doc = (D_expressDeclaration) getDocument();
		 if (doc == null) return;

		 SubDataSet bolTmp_ = (SubDataSet) doc.ds("AVA_BOLS");
		 DataField d = new DataField("AVA_BOLS",ds("AVA_BOLS"));
		 availableWaybills.setAutoscrolls(true);
	
		 VisualFacet[]  visualFacet = 
		 { 	new VisualFacetJTextField(bolTmp_, new JTextField()),    	// "REF",
		 	new VisualFacetJTextField(bolTmp_, new JTextField()),    	// "BOL.TYP.COD",
		 	new VisualFacetJTextField(bolTmp_, new JTextField()),    	// "BOL.NAT" ,
		 	new VisualFacetJTextField(bolTmp_, new JTextField()),    	// "TAR.WGT", 
		 	new VisualFacetJTextField(bolTmp_, new JTextField()),    		// "BOL.PCK.NBR", 
		 	new VisualFacetJTextField(bolTmp_, new JTextField()),    	// "BOL.PCK.COD" ,
		 	new VisualFacetJTextField(bolTmp_, new JTextField()),    	// "BOL.CUS.VAL",
		 	new VisualFacetJTextField(bolTmp_, new JTextField()),    	// "BOL.CUS.CUR",
		 	new VisualFacetJTextField(bolTmp_, new JTextField()),    	// "TAR.MRK", 
		 	new VisualFacetJTextField(bolTmp_, new JTextField()),    	// "TAR.DSC3",
		 	new VisualFacetJTextField(bolTmp_, new JTextField()),    	// "SELECTED",
		 	new VisualFacetJTextField(bolTmp_, new JTextField())    	// "BASE"
		 };
		 // Same column formats as the selected table.
		 HashMap<Integer,String> columnFormats = new HashMap<Integer,String> ();		
		 columnFormats.put(3,  "WGT");
		 columnFormats.put(4,  "Pack_Nbr");
		 columnFormats.put(6,  "NMU");


		 addVisualFacet(new VisualFacetJTableSDSImpl(d, availableWaybills, columnNames_availableWaybills, dataNames_availableWaybills, visualFacet, false, false, columnFormats));
		 availableWaybills.customizeTable(table_columns_availableWaybills, table_align_availableWaybills);
	 }
	
    /**
     * Makes the office name and both manifest dates non-editable; this method changes no other
     * field's state.
     */
    public void initRules()
    {
		Fld_CuoNamMan.setEnabled(false);
    	Fld_ManRegDat.setEnabled(false);
    	Fld_ManArrDat.setEnabled(false);
    }


	/**
	 * Looks up a message in the un.asyexpress message domain. It is static so field initialisers,
	 * such as the column header arrays, can call it during construction.
	 */
	private static String lng(String property){
		return IntlObj.createMessage("un.asyexpress", property);
	}
}
