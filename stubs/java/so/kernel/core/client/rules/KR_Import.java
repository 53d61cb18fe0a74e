// Stand-in for the host's XML import rule: reads an XML file written by KR_Export into the spec's parts of the document.
package so.kernel.core.client.rules;

import java.io.File;
import java.math.BigDecimal;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

public class KR_Import extends Rule {

    private final Document doc;
    private final String[] spec;

    /** spec: the names of the document's parts the XML file carries. */
    public KR_Import(Document doc, int eventId, String[] spec) {
        this.doc = doc;
        this.spec = spec;
    }

    @Override
    protected void apply(KernelEvent e) {
        File file = KOptionPane.chooseFile(DesktopMain.sharedInstance(), false);
        if (file == null) return;
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
            for (String part : spec) {
                DataSet target = doc.ds(part);
                for (Element el : children(root)) {
                    if (el.getTagName().equals(part) && target != null) read(el, target);
                    else if (el.getTagName().equals(part) && doc.de(part) != null) doc.de(part).tryToSetContent(value(el));
                }
            }
        } catch (Exception ex) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), "Import failed: " + ex.getMessage());
        }
    }

    private static void read(Element el, DataSet target) {
        if (target instanceof KNumberedSubDataSet) {
            KNumberedSubDataSet list = (KNumberedSubDataSet) target;
            while (list.countDocuments() > 0) list.deleteDocument(list.countDocuments());
            for (Element row : children(el)) read(row, list.at(list.countDocuments() + 1));
            return;
        }
        for (Element child : children(el)) {
            String n = child.getTagName();
            if (target.ds(n) != null) {
                read(child, target.ds(n));
            } else if (children(child).isEmpty()) {
                target.add(n).tryToSetContent(value(child));
            }
        }
    }

    private static Object value(Element el) {
        String text = el.getTextContent();
        switch (el.getAttribute("type")) {
            case "Date": return new Date(Long.parseLong(text));
            case "Boolean": return Boolean.valueOf(text);
            case "Integer": return Integer.valueOf(text);
            case "BigDecimal": return new BigDecimal(text);
            default: return text.isEmpty() ? null : text;
        }
    }

    private static java.util.List<Element> children(Element el) {
        java.util.List<Element> out = new java.util.ArrayList<>();
        for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) out.add((Element) n);
        }
        return out;
    }
}
