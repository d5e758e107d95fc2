/*
 * Supplies "==" as the text that the inherited action passes to the code assist factory for
 * insertion.
 */
package beldetia.marvin.util.codeassist.toolbar.actions;

/**
 * This action inserts an '=='.
 */
public class EqOperatorAction extends InsertTextAction {

    private static final long serialVersionUID = -5652077822174990047L;

    @Override
    protected String getText() {
        return "==";
    }

}
