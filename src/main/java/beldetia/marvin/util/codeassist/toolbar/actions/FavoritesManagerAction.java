/*
 * Opens the favorites management dialog through the code assist factory. The factory is looked up
 * in this action's properties under the factory key.
 */
package beldetia.marvin.util.codeassist.toolbar.actions;

import beldetia.marvin.util.codeassist.CodeAssistFactory;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * CodeAssist Favorites ToolBar: 'Favorites Manager ...' action.
 */
public class FavoritesManagerAction extends AbstractAction implements CodeAssistAction {

    private static final long serialVersionUID = -1074056948817585322L;

    @Override
    public void actionPerformed(ActionEvent e) {
        CodeAssistFactory factory = (CodeAssistFactory) this.getValue(CodeAssistFactory.FACTORY_KEY);
        // If no factory was stored on the action, firing it silently does nothing.
        if (factory != null) {
            factory.showManageFavoritesDialog();
        }
    }
}
