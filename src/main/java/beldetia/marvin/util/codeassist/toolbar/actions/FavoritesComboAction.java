/*
 * Provides the code assist factory's favorites combo box as a toolbar component, while firing the
 * action itself does nothing. The factory is read from this action's own property under the
 * factory key.
 */
package beldetia.marvin.util.codeassist.toolbar.actions;

import beldetia.marvin.uif.action.ComponentProvider;
import beldetia.marvin.util.codeassist.CodeAssistFactory;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;

/**
 * This class provides the favorites combo box as a toolbar item.
 */
public class FavoritesComboAction extends AbstractAction implements ComponentProvider.ToolBarItemProvider, CodeAssistAction {

    private static final long serialVersionUID = 8713932077080605855L;

    /**
     * The combo box handles its own selection, so there is nothing to do when the action fires.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // intentionally empty
    }

    public JComponent getToolBarItem() {
        CodeAssistFactory factory = (CodeAssistFactory) this.getValue(CodeAssistFactory.FACTORY_KEY);
        if (factory != null) {
            return factory.getFavoritesComboBox();
        }
        // With no factory stored under the key, no toolbar component is supplied.
        return null;
    }

}
