package beldetia.marvin.util.codeassist.toolbar.actions;

import beldetia.marvin.util.codeassist.CodeAssistFactory;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * InsertText actions can be used to insert some text through the code assist factory.
 */
public abstract class InsertTextAction extends AbstractAction implements CodeAssistAction {

    private static final long serialVersionUID = -3875299054881410338L;

    @Override
    public void actionPerformed(ActionEvent e) {
        // The factory lookup and null check live here, so subclasses only choose the text to
        // insert.
        CodeAssistFactory factory = (CodeAssistFactory) this.getValue(CodeAssistFactory.FACTORY_KEY);
        if (factory != null) {
            // getText is called only when a factory is present.
            factory.insertText(getText());
        }
    }

    /**
     * @return The text to insert.
     */
    protected abstract String getText();

}
