/*
 * Supplies "or" as the text that the inherited action passes to the code assist factory for
 * insertion.
 */
package beldetia.marvin.util.codeassist.toolbar.actions;

/**
 * This action inserts an 'or'.
 */
public class OrOperatorAction extends InsertTextAction {

    private static final long serialVersionUID = -1966611957395654285L;

    @Override
    protected String getText() {
        return "or";
    }

}
