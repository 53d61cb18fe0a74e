// Stand-in for the host's KBarCode: a label showing a barcode's code as text (the bar settings are kept, not drawn).
package so.swing;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class KBarCode extends JLabel {

    private static final long serialVersionUID = 1L;

    private String code = "";
    private String title = "";
    private int barCodeType;
    private boolean checkCharacter;
    private char code128Set;
    private char upceSystem;
    private double barHeightCM;
    private double leftMarginCM;
    private double topMarginCM;

    public KBarCode() {
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    /** The code the barcode shows. */
    public void setCode(String code) {
        this.code = code == null ? "" : code;
        setText(this.code);
    }

    public String getCode() {
        return code;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setBarCodeType(int type) {
        barCodeType = type;
    }

    public int getBarCodeType() {
        return barCodeType;
    }

    public void setCheckCharacter(boolean checkCharacter) {
        this.checkCharacter = checkCharacter;
    }

    public void setCode128Set(char set) {
        code128Set = set;
    }

    /** (sic: the host's spelling) */
    public void setUPCESytem(char system) {
        upceSystem = system;
    }

    public void setBarHeightCM(double cm) {
        barHeightCM = cm;
    }

    public void setLeftMarginCM(double cm) {
        leftMarginCM = cm;
    }

    public void setTopMarginCM(double cm) {
        topMarginCM = cm;
    }

    public void setBarCodeForeground(Color color) {
        setForeground(color);
    }

    public void setBarCodeBackground(Color color) {
        setBackground(color);
        setOpaque(color != null);
    }
}
