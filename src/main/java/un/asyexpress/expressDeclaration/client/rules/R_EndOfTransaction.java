/*
 * Handles the end of an operation on an express declaration by choosing a message from the
 * finished operation's id and showing it in an end-of-transaction dialog. For ids 259 and 269 it
 * first copies the registration data from the server reply into the document, so the message shows
 * the new office, registration and date. That reply also gives the instance id kept in a field.
 * Except for ids 257 and 271, the dialog offers a release-order print box. When it is ticked, a
 * print request with the document keys and that instance id is sent, and any returned zipped PDF
 * is shown. A dialog option of 1 then fires a close event for the document.
 */
package un.asyexpress.expressDeclaration.client.rules;

import java.rmi.RemoteException;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KEndOfTransactionDialog;
import so.kernel.core.ConnectionToServer;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.events.DoCloseEvent;
import so.kernel.core.events.OperationDoneEvent;
import so.kernel.core.events.ServerEvent;
import so.kernel.core.exceptions.ServerTemporaryOutException;
import so.kernel.core.rules.DocumentRead_Item;
import so.swing.KOptionPane;

import un.asyexpress.expressDeclaration.C_expressDeclaration;
import un.asyexpress.expressDeclaration.D_expressDeclaration;
import un.asyexpress.expressDeclaration.client.VD_expressDeclaration;
import un.kernel.client.KEndOfTransactionDialogDisplayer;
import un.kernel.core.Rule;
import un.kernel.util.JasperPrintingToolClient;

public class R_EndOfTransaction extends Rule
{
    /**
     * Declaration that the rule reads and updates, set once by the constructor.
     */
    D_expressDeclaration doc;
    VD_expressDeclaration vd;

    public R_EndOfTransaction(D_expressDeclaration doc,VD_expressDeclaration vd)
    {
        this.doc = doc;
        this.vd = vd;
    }

    /**
     * Instance id from a submission reply. It stays 0 unless a 259 or 269 reply carried an IID,
     * and it is sent as INSTANCE_ID in the print request. As a field it keeps its value between
     * calls of apply on the same rule.
     */
    Integer instanceId =new Integer(0);

    @Override
    public void apply(KernelEvent e)
    {
        // Any event that is not an OperationDoneEvent makes this cast throw ClassCastException.
        OperationDoneEvent event = (OperationDoneEvent)e;
        JLabel labelInfo = new JLabel();
        labelInfo.setOpaque(true);

        Integer opid = event.getFinalAction().getID();
        // This is the default for ids the switch does not list. For example, an action whose human
        // name is Validate gives "Validate" followed by the translated "is done.".
        String msg = event.getFinalAction().getHumanName() + " " + lng("is done.");

        DataSet result = null;
        switch(opid)
        {
            case 257:
                msg = lng("Draft is saved");
            break;

            case 259:
                // When the reply has no data set, nothing is copied and the message below shows
                // the registration values already in the document.
                result = event.getServerEvent().getDataSet();
                if(result != null)
                {
                    try
                    {
                        // getInt(0) gives 0 when IID is empty. Each field gets the server value
                        // and then has its original content replaced by it, in the same order for
                        // barcode, date, year, number and series.
                        instanceId = result.de("IID").getInt(0);
                        doc.ds("IDE").de("BAR").tryToSetContent(result.de("BAR").getContent());
                        doc.ds("IDE").de("BAR").changeOriginalContent();

                        doc.ds("IDE").ds("REG").de("DAT").tryToSetContent(result.de("SAD_REG_DAT").getContent());
                        doc.ds("IDE").ds("REG").de("DAT").changeOriginalContent();

                        doc.ds("IDE").ds("REG").de("YER").tryToSetContent(result.de("SAD_REG_YER").getContent());
                        doc.ds("IDE").ds("REG").de("YER").changeOriginalContent();

                        doc.ds("IDE").ds("REG").de("NBR").tryToSetContent(result.de("SAD_REG_NBR").getContent());
                        doc.ds("IDE").ds("REG").de("NBR").changeOriginalContent();

                        doc.ds("IDE").ds("REG").de("SER").tryToSetContent(result.de("SAD_REG_SER").getContent());
                        doc.ds("IDE").ds("REG").de("SER").changeOriginalContent();
                    }
                    catch(Exception ex)
                    {
                    }
                }
                // The message is built after the copy. For example, office AB1, year value 7 and
                // number 15 give the lines "Office: AB1" and "Registration: 7/15" followed by a
                // Date line. Empty fields print as empty text.
                msg = lng("Express declaration's sublission is successful");
                msg += "\n" + lng("Office") + ": " + doc.ds("IDE").ds("CUO").de("COD").getString("");
                msg += "\n" + lng("Registration") + ": " + doc.ds("IDE").ds("REG").de("YER").getString("") + "/" + doc.ds("IDE").ds("REG").de("NBR").getString("");
                msg += "\n" + lng("Date") + ": " + doc.ds("IDE").ds("REG").de("DAT").getString("");
            break;

            // Same copy and message as for 259.
            case 269:
                result = event.getServerEvent().getDataSet();
                if(result != null)
                {
                    try
                    {
                        instanceId = result.de("IID").getInt(0);
                        doc.ds("IDE").de("BAR").tryToSetContent(result.de("BAR").getContent());
                        doc.ds("IDE").de("BAR").changeOriginalContent();

                        doc.ds("IDE").ds("REG").de("DAT").tryToSetContent(result.de("SAD_REG_DAT").getContent());
                        doc.ds("IDE").ds("REG").de("DAT").changeOriginalContent();

                        doc.ds("IDE").ds("REG").de("YER").tryToSetContent(result.de("SAD_REG_YER").getContent());
                        doc.ds("IDE").ds("REG").de("YER").changeOriginalContent();

                        doc.ds("IDE").ds("REG").de("NBR").tryToSetContent(result.de("SAD_REG_NBR").getContent());
                        doc.ds("IDE").ds("REG").de("NBR").changeOriginalContent();

                        doc.ds("IDE").ds("REG").de("SER").tryToSetContent(result.de("SAD_REG_SER").getContent());
                        doc.ds("IDE").ds("REG").de("SER").changeOriginalContent();
                    }
                    catch(Exception ex)
                    {
                    }
                }
                msg = lng("Express declaration's sublission is successful");
                msg += "\n" + lng("Office") + ": " + doc.ds("IDE").ds("CUO").de("COD").getString("");
                msg += "\n" + lng("Registration") + ": " + doc.ds("IDE").ds("REG").de("YER").getString("") + "/" + doc.ds("IDE").ds("REG").de("NBR").getString("");
                msg += "\n" + lng("Date") + ": " + doc.ds("IDE").ds("REG").de("DAT").getString("");
            break;

            case 261:
                msg = lng("Cancellation is donne");
            break;

            case 265:
                msg = lng("Immediate release is done");
            break;

            case 271:
                msg = lng("Modifications saved");
            break;
        }
        // The info label is opaque but has no text.
        KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(),msg, labelInfo);
        JCheckBox printReleaseOrder = new JCheckBox(lng("Print release order"));
        // For 257 and 271 the box is never added to the dialog, so it stays unselected and the
        // print block below is skipped.
        if((opid != 257) && (opid != 271))
        dlg.addSelectionComponent(printReleaseOrder);

        KEndOfTransactionDialogDisplayer.showKEndOfTransaction(dlg);
        // The option is read once the displayer returns. Only 1 is acted on, and only after any
        // printing is finished.
        int option = dlg.getOption();

        if(printReleaseOrder != null && printReleaseOrder.isSelected())
        {
            // INSTANCE_ID is 0 here when no submission reply set it on this rule instance.
            DataSet keysForPrint = (DataSet)doc.getKeys().clone();
            keysForPrint.de("INSTANCE_ID").tryToSetContent(instanceId);

            // The keys are sent under a KEY segment of a new data set.
            DataSet keyToSend = new DataSet();
            keyToSend.seg("KEY").copyFrom(keysForPrint);
            byte[] resultB = null;
            // Every branch below, and each failure, calls endPrintDialog with this id, so the
            // progress dialog is closed on each server response shape.
            int dlgId = JasperPrintingToolClient.startPrintDialog();
            try
            {
                // This is a blocking server call through the document's parent shortcut. The
                // reply's source must hold a DocumentRead_Item, or the cast below fails.
                ServerEvent te = ConnectionToServer.getConnection().applyEvent(doc.getParentShortcut().getBinderName(),doc.getParentShortcut().getShortcutId(),new ServerEvent(keyToSend, C_expressDeclaration.PRINT_DIRECT_RELEASE_AFTER_TRANSACTION));

                if (te.getDestination() != null)
                {
                    DataSet print = null;
                    DocumentRead_Item item = (DocumentRead_Item)((DataSet)te.getSource()).getContent();
                    // An item of type 3, a null data set, or a reply without PDF1 only closes the
                    // progress dialog and produces no output.
                    if (item.getType() != 3)
                    {
                        print = item.getDataSet();
                        if (print != null)
                        {
                            if(print.de("PDF1") == null)
                            {
                                JasperPrintingToolClient.endPrintDialog(dlgId);
                            }
                            else
                            {
                                // The progress dialog is closed before the PDF viewer is opened.
                                resultB = (byte[])print.de("PDF1").getContent();
                                JasperPrintingToolClient.endPrintDialog(dlgId);
                                if (resultB != null)
                                {
                                    JasperPrintingToolClient.showZippedPDFPrint(resultB);
                                }
                            }
                        }
                        else
                        {
                            JasperPrintingToolClient.endPrintDialog(dlgId);
                        }

                    }
                    else
                    {
                        JasperPrintingToolClient.endPrintDialog(dlgId);
                    }
                }
                else
                {
                    JasperPrintingToolClient.endPrintDialog(dlgId);
                }

            }
            catch (ServerTemporaryOutException ex)
            {
                // In both handled failures the progress dialog is closed first, and then the user
                // sees the could-not-print message.
                ex.printStackTrace();
                JasperPrintingToolClient.endPrintDialog(dlgId);
                KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("The release order could not be printed"));
            }
            catch(RemoteException ex)
            {
                ex.printStackTrace();
                JasperPrintingToolClient.endPrintDialog(dlgId);
                KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("The release order could not be printed"));
            }
        }
        // Closing comes last, so the print request above was built from the still-open document's
        // keys.
        if(option == 1)
        doc.fire(new DoCloseEvent(event.getDocument()));
    }
    /**
     * Translates a key through the un.asyexpress message bundle.
     */
    private static String lng(String property)
    {
        return IntlObj.createMessage("un.asyexpress", property);
    }

}
