// Stand-in for the host's XML export rule: writes the spec's parts of the document to an XML file the user chooses.
package so.kernel.core.client.rules;

import java.io.File;
import java.math.BigDecimal;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

import so.kernel.client.DesktopMain;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.SubDataSet;
import so.swing.KOptionPane;

public class KR_Export extends Rule {

    private final Document doc;
    private final String[] spec;

    /** spec: the names of the document's parts the XML file carries. */
    public KR_Export(Document doc, int eventId, String[] spec) {
        this.doc = doc;
        this.spec = spec;
    }

    @Override
    protected void apply(KernelEvent e) {
        File file = KOptionPane.chooseFile(DesktopMain.sharedInstance(), true);
        if (file == null) return;
        try {
            org.w3c.dom.Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = xml.createElement(doc.getBinderName());
            xml.appendChild(root);
            for (String part : spec) {
                Data d = doc.get(part);
                if (d != null) root.appendChild(write(xml, part, d));
            }
            javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.transform(new DOMSource(xml), new StreamResult(file));
        } catch (Exception ex) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), "Export failed: " + ex.getMessage());
        }
    }

    private static Element write(org.w3c.dom.Document xml, String name, Data d) {
        Element el = xml.createElement(name);
        if (d instanceof SubDataSet) {
            for (java.util.Enumeration<?> rows = ((SubDataSet) d).getAllElements(); rows.hasMoreElements(); ) {
                el.appendChild(write(xml, "ROW", (Data) rows.nextElement()));
            }
        } else if (d instanceof DataSet) {
            DataSet ds = (DataSet) d;
            for (String n : ds.names()) el.appendChild(write(xml, n, ds.get(n)));
        } else {
            Object c = ((DataField) d).getContent();
            if (c instanceof Date) {
                el.setAttribute("type", "Date");
                el.setTextContent(String.valueOf(((Date) c).getTime()));
            } else if (c instanceof Boolean || c instanceof Integer || c instanceof BigDecimal) {
                el.setAttribute("type", c.getClass().getSimpleName());
                el.setTextContent(c.toString());
            } else if (c != null) {
                el.setTextContent(c.toString());
            }
        }
        return el;
    }
}
