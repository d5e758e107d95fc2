/*
 * Renders code-assist list entries: a Completable shows as its bold name with an icon chosen by
 * its type, and any other value keeps the default rendering.
 */
package beldetia.marvin.util.codeassist;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * A {@link ListCellRenderer} for a {@link CodeAssist} list of completions:
 * setting an icon and toString method for {@link Completable}s.
 * 
 * 
 */
public class CompletionItemCellRenderer extends DefaultListCellRenderer {

    private static final long serialVersionUID = 6746125418422903808L;

    public CompletionItemCellRenderer() {

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * javax.swing.DefaultListCellRenderer#getListCellRendererComponent(javax
     * .swing.JList, java.lang.Object, int, boolean, boolean)
     */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The superclass resets the text and icon for every cell, so an icon never carries over
        // between reused cells, and CONSTANT items end up with no icon.
        JLabel renderer = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof Completable) {
            Completable c = (Completable) value;
            // Shows only the name, not the full signature that toString would give.
            renderer.setText("<html><b>" + c.getName() + "</b></html>");
            if (c.getType() == Completable.CompletableType.USER_DEFINED) {
                renderer.setIcon(CodeAssist.userDefinedIcon);
            } else if (c.getType() == Completable.CompletableType.PLUG_IN) {
                renderer.setIcon(CodeAssist.plugInIcon);
            } else if (c.getType() == Completable.CompletableType.FUNCTION) {
                renderer.setIcon(CodeAssist.functionIcon);
            }
        }
        return renderer;
    }

}
