/*
 * Supplies "not" as the text that the inherited action passes to the code assist factory for
 * insertion.
 */
package beldetia.marvin.util.codeassist.toolbar.actions;

/**
 * This action inserts a 'not'.
 */
public class NotOperatorAction extends InsertTextAction {

    private static final long serialVersionUID = 2661975872654872760L;

    @Override
    protected String getText() {
        return "not";
    }

}
