/*
 * Asks the code assist factory to save the current content as a macro. The factory is taken from
 * this action's properties under the factory key.
 */
package beldetia.marvin.util.codeassist.toolbar.actions;

import beldetia.marvin.util.codeassist.CodeAssistFactory;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * 'Save As Macro...' ToolBar button action.
 */
public class SaveAsMacroAction extends AbstractAction implements CodeAssistAction {

    private static final long serialVersionUID = 4299080567263646628L;

    @Override
    public void actionPerformed(ActionEvent e) {
        CodeAssistFactory factory = (CodeAssistFactory) this.getValue(CodeAssistFactory.FACTORY_KEY);
        // If no factory was stored on the action, firing it does nothing.
        if (factory != null) {
            factory.saveAsMacro();
        }
    }

}
