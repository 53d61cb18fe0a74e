// Stand-in for the host's document window: opens a document the way the desktop does, runs its final actions and commands.
package so.kernel.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JScrollBar;
import javax.swing.JTable;
import javax.swing.JToolBar;

import so.kernel.client.elf.ElfField;
import so.kernel.core.ConnectionToServer;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Operation;
import so.kernel.core.events.DoCloseEvent;
import so.kernel.core.events.OperationDoneEvent;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.kernel.core.events.ServerEvent;
import so.kernel.core.events.StartOperationEvent;
import so.kernel.core.exceptions.ServerTemporaryOutException;
import so.kernel.core.rules.DocumentRead_Item;
import so.kernel.server.ServerStandIn;
import so.kernel.server.StoredDocument;
import so.swing.KOptionPane;
import un.adtcommons.client.visual.KVisualDocument;
import un.kernel.util.JasperPrintingToolClient;

public class DocumentWindow {

    public final Binder binder;
    public final String operation;
    public final Document doc;
    public final ClientDocument client;
    public final KVisualDocument visual;
    private final List<Operation> finalActions;
    private final Map<Integer, JButton> commandButtons = new HashMap<>();
    private JInternalFrame frame;
    private boolean closed;

    /** Opens a document of the binder in that operation class, from a stored one or new. */
    public DocumentWindow(Binder binder, String operation, StoredDocument stored) {
        this.binder = binder;
        this.operation = operation;
        try {
            doc = (Document) binder.type("D_", false).getDeclaredConstructor().newInstance();
            if (stored != null) {
                doc.copyFrom(stored.data);
                doc.getKeys().copyFrom(((Document) stored.data).getKeys());
                doc.setDocumentStatus(stored.status);
            }
            doc.setOperation(operation, new Operation(0, operation, operation));
            ServerStandIn.getInstance().init(doc);
            client = (ClientDocument) binder.type("DC_", true).getDeclaredConstructor().newInstance();
            client.callInitRules(doc, null);
            visual = (KVisualDocument) binder.type("VD_", true).getDeclaredConstructor().newInstance();
            visual.setDocument(doc);
            client.callInitRules(doc, visual);
            if ("View".equals(operation)) readOnly(visual);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("open " + binder.name, e);
        }
        finalActions = binder.finalActions(operation);
        doc.setHostListener(this::hostEvent);
        doc.fire(new KernelEvent(doc, KernelEventConstants.DOCUMENT_INIT));
        doc.fire(new KernelEvent(doc, KernelEventConstants.GUI_FORM_GAIN_FOCUS));
    }

    public List<Operation> getFinalActions() {
        return new ArrayList<>(finalActions);
    }

    /**
     * Runs a final action: verify, prepare (each may be refused), send to the server, then the
     * operation-done event with the server's answer. Returns whether the document was sent.
     */
    public boolean runFinalAction(int id) {
        Operation action = finalActions.stream().filter(o -> o.getID() == id).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("final action " + id + " in " + operation));
        KernelEvent verify = new KernelEvent(doc, KernelEventConstants.DOCUMENT_VERIFY);
        doc.fire(verify);
        if (verify.isConsumed()) return false;
        PrepareDocumentToSendEvent prepare = new PrepareDocumentToSendEvent(doc, action);
        doc.fire(prepare);
        if (prepare.isConsumed()) return false;
        ServerEvent answer = ServerStandIn.getInstance().finalAction(doc, action);
        doc.fire(new OperationDoneEvent(doc, action, answer));
        return true;
    }

    /** Runs one of the window's commands (a C_ constant name); a print command no rule took is printed by the server. */
    public void runCommand(String name) {
        KernelEvent e = new KernelEvent(doc, binder.constant(name));
        doc.fire(e);
        if (e.isConsumed() || !binder.printCommands().contains(name)) return;
        DataSet keys = new DataSet();
        keys.seg("KEY").copyFrom(doc.getKeys());
        try {
            ServerEvent reply = ConnectionToServer.getConnection().applyEvent(doc.getParentShortcut().getBinderName(),
                    doc.getParentShortcut().getShortcutId(), new ServerEvent(keys, e.getID()));
            DocumentRead_Item print = (DocumentRead_Item) ((DataSet) reply.getSource()).getContent();
            if (print.getType() != 3) JasperPrintingToolClient.showZippedPDFPrint((byte[]) print.getDataSet().de("PDF1").getContent());
        } catch (RemoteException | ServerTemporaryOutException ex) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), ex.getMessage());
        }
    }

    /** Fires DOCUMENT_VERIFY alone; returns whether the document passed. */
    public boolean verify() {
        KernelEvent verify = new KernelEvent(doc, KernelEventConstants.DOCUMENT_VERIFY);
        doc.fire(verify);
        return !verify.isConsumed();
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
        if (frame != null) frame.dispose();
    }

    /** A View shows the document read-only: its fields, buttons and tables take no input. */
    private static void readOnly(Container c) {
        for (Component k : c.getComponents()) {
            if (k instanceof ElfField || k instanceof JTable || k instanceof AbstractButton) k.setEnabled(false);
            else if (k instanceof Container && !(k instanceof JScrollBar)) readOnly((Container) k);
        }
    }

    private void hostEvent(KernelEvent e) {
        if (e instanceof DoCloseEvent) close();
        if (e instanceof StartOperationEvent) DesktopMain.sharedInstance().startOperation((StartOperationEvent) e);
        showCommands();
    }

    /** The toolbar shows the commands the document has not hidden. */
    private void showCommands() {
        commandButtons.forEach((id, b) -> b.setVisible(doc.isVisibleOperationEvent(id)));
    }

    /** The window on the desktop (not made when headless). */
    JInternalFrame frame() {
        if (frame != null || GraphicsEnvironment.isHeadless()) return frame;
        frame = new JInternalFrame(visual.getTitle() + " - " + operation, true, true, true, true);
        JToolBar bar = new JToolBar();
        for (Operation o : finalActions) {
            JButton b = new JButton(o.getHumanName());
            b.addActionListener(ev -> runFinalAction(o.getID()));
            bar.add(b);
        }
        if (!"View".equals(operation)) {
            JButton v = new JButton("Verify");
            v.addActionListener(ev -> verify());
            bar.add(v);
        }
        binder.commands().forEach((name, label) -> {
            JButton b = new JButton(label);
            b.addActionListener(ev -> runCommand(name));
            commandButtons.put(binder.constant(name), b);
            bar.add(b);
        });
        showCommands();
        frame.getContentPane().add(bar, BorderLayout.NORTH);
        frame.getContentPane().add(visual, BorderLayout.CENTER);
        frame.setSize(820, 700);
        return frame;
    }
}
