// Stand-in for the host's KButton: a button that is its own action listener; subclasses override actionPerformed.
package so.swing;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class KButton extends JButton implements ActionListener {

    private static final long serialVersionUID = 1L;

    /** A button of that kind ("Add", "Refresh", "View", "Clear"...): the kind's icon, the tooltip. */
    public KButton(String kind, String tooltip) {
        String path = "img/Btn_" + kind + "_Normal.gif";
        if (KButton.class.getClassLoader().getResource(path) != null) {
            setIcon(IconResourcer.getIcon(path));
        } else if (kind != null && !kind.isEmpty()) {
            // No art for this kind: the kind's first letter tells the buttons apart.
            setText(kind.substring(0, 1));
            setMargin(new Insets(0, 0, 0, 0));
        }
        setToolTipText(tooltip);
        addActionListener(this);
    }

    /** A button with that text (also its tooltip). */
    public KButton(String text) {
        super(text);
        setToolTipText(text);
        setMargin(new Insets(0, 0, 0, 0));
        addActionListener(this);
    }

    /** What a click does; nothing unless a subclass says so. */
    @Override
    public void actionPerformed(ActionEvent e) {
    }
}
