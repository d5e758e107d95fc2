/*
 * Opens the macro management dialog through the code assist factory. The factory is taken from
 * this action's properties under the factory key.
 */
package beldetia.marvin.util.codeassist.toolbar.actions;

import beldetia.marvin.util.codeassist.CodeAssistFactory;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * 'Macro Manager ...' action.
 */
public class MacroManagerAction extends AbstractAction implements CodeAssistAction {
    private static final long serialVersionUID = -4672519713333110825L;

    @Override
    public void actionPerformed(ActionEvent e) {
        CodeAssistFactory factory = (CodeAssistFactory) this.getValue(CodeAssistFactory.FACTORY_KEY);
        // If no factory was stored on the action, firing it does nothing.
        if (factory != null) {
            factory.showManageMacrosDialog();
        }
    }

}
