/*
 * Supplies "and" as the text that the inherited action passes to the code assist factory for
 * insertion.
 */
package beldetia.marvin.util.codeassist.toolbar.actions;

/**
 * This action inserts an 'and'.
 */
public class AndOperatorAction extends InsertTextAction {

    private static final long serialVersionUID = -6536931333618021657L;

    @Override
    protected String getText() {
        return "and";
    }

}
