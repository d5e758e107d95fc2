/*
 * Builds a JTextPane with a CodeAssist over a molecule-context evaluator data provider, a toolbar
 * whose actions get this factory under FACTORY_KEY, and three application-modal dialogs: Insert
 * Function, Favorites Manager and Macro Manager. Each dialog and its panel is created on first use
 * and then reused. OK commits its helper's state (writing favorites, saving macros) and refreshes
 * what depends on it. Cancel reloads the helper so edits are dropped, and closing the window runs
 * Cancel. Saving macros replaces the user-defined items in the provider that the pane's CodeAssist
 * was built with, and choosing a favorite opens Insert Function on it.
 */
package beldetia.marvin.util.codeassist;

import beldetia.marvin.uif.action.ComponentProvider;
import beldetia.marvin.util.codeassist.toolbar.CodeAssistFavoritesHelper;
import beldetia.marvin.util.codeassist.toolbar.FavoritesManagerPanel;
import beldetia.marvin.util.codeassist.toolbar.FunctionSelectorPanel;
import beldetia.marvin.util.codeassist.toolbar.actions.AndOperatorAction;
import beldetia.marvin.util.codeassist.toolbar.actions.EqOperatorAction;
import beldetia.marvin.util.codeassist.toolbar.actions.FavoritesComboAction;
import beldetia.marvin.util.codeassist.toolbar.actions.FavoritesManagerAction;
import beldetia.marvin.util.codeassist.toolbar.actions.InsertFunctionAction;
import beldetia.marvin.util.codeassist.toolbar.actions.MacroManagerAction;
import beldetia.marvin.util.codeassist.toolbar.actions.NotOperatorAction;
import beldetia.marvin.util.codeassist.toolbar.actions.OrOperatorAction;
import beldetia.marvin.util.codeassist.toolbar.actions.SaveAsMacroAction;
import beldetia.nfunk.jep.ParseException;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Creates the Chemical Terms text pane with its code assist, and the toolbar
 * and dialogs that work on it: Insert Function, favorites and macros.
 * 
 */
public class CodeAssistFactory {

    /** The key under which the toolbar actions find their factory. */
    public static final String FACTORY_KEY = "AlchemistCodeAssistFactory_Instance";

    /**
     * One provider shared by the text pane's CodeAssist, the Insert Function and favorites panels,
     * and updateMacroItems.
     */
    private final CodeAssistDataProvider dataProvider;

    /**
     * Shared by the function selector and the favorites manager panel; it is written on OK and
     * read back on Cancel.
     */
    private final CodeAssistFavoritesHelper favoritesHelper = new CodeAssistFavoritesHelper();

    private final CodeAssistMacrosHelper macrosHelper = new CodeAssistMacrosHelper();

    private final JTextPane textPane;

    /**
     * This and the dialog, panel and combo fields below are null until their getter first builds
     * them; after that the same instance is reused.
     */
    private FunctionSelectorPanel functionSelectorPanel;

    private JDialog insertFunctionDialog;

    private FavoritesManagerPanel favoritesManagerPanel;

    private JDialog favoritesDialog;

    private MacroManagerPanel macroManagerPanel;

    private JDialog macrosDialog;

    private JComboBox favoritesComboBox;

    // true while the favorites combo is refilled, so that it opens no dialog
    private boolean updatingFavorites = false;

    /**
     * Creates the factory with its Chemical Terms text pane for the molecule
     * context.
     * 
     * @throws ParseException
     *             if the evaluator can not read its functions
     */
    public CodeAssistFactory() throws ParseException {
        // A ParseException from building the provider leaves the constructor unchanged, so no
        // factory exists.
        dataProvider = new EvaluatorCodeAssistDataProvider(CodeAssistDataProvider.Context.MOLECULE);
        textPane = createChemicalTermsTextPane(dataProvider);
    }

    /**
     * Creates a text pane with code assist for Chemical Terms in the molecule
     * context.
     */
    public static JTextPane createChemicalTermsTextPane() {
        try {
            // Each call builds its own provider, so macros that a factory adds to its provider do
            // not reach this pane.
            return createChemicalTermsTextPane(new EvaluatorCodeAssistDataProvider(CodeAssistDataProvider.Context.MOLECULE));
        } catch (ParseException ex) {
            // Wrapped unchecked so callers of this convenience method need not catch
            // ParseException.
            throw new IllegalStateException(ex);
        }
    }

    private static JTextPane createChemicalTermsTextPane(CodeAssistDataProvider provider) {
        JTextPane pane = new JTextPane();
        // Only the pane is returned; the CodeAssist object is not kept here.
        new CodeAssist(pane, provider);
        return pane;
    }

    /**
     * @return the Chemical Terms text pane that the toolbar works on
     */
    public JTextPane getTextPane() {
        return textPane;
    }

    /**
     * Creates the code assist toolbar.
     */
    public JToolBar createToolBar() {
        JToolBar toolBar = new JToolBar();
        addAction(toolBar, new InsertFunctionAction(), "Insert Function...");
        addAction(toolBar, new FavoritesComboAction(), "Favorites");
        addAction(toolBar, new FavoritesManagerAction(), "Favorites Manager...");
        addAction(toolBar, new MacroManagerAction(), "Macro Manager...");
        addAction(toolBar, new SaveAsMacroAction(), "Save As Macro...");
        toolBar.addSeparator();
        addAction(toolBar, new AndOperatorAction(), "and");
        addAction(toolBar, new OrOperatorAction(), "or");
        addAction(toolBar, new NotOperatorAction(), "not");
        addAction(toolBar, new EqOperatorAction(), "==");
        return toolBar;
    }

    private void addAction(JToolBar toolBar, Action action, String label) {
        // The factory and label are put on the action before it is added, so both are already set
        // when its toolbar item or button is built.
        action.putValue(FACTORY_KEY, this);
        action.putValue(Action.NAME, label);
        // Actions that implement ToolBarItemProvider supply their own component, which is added as
        // is; the others get the toolbar's default button.
        if (action instanceof ComponentProvider.ToolBarItemProvider) {
            toolBar.add(((ComponentProvider.ToolBarItemProvider) action).getToolBarItem());
        } else {
            // leaves the focus in the text pane
            toolBar.add(action).setFocusable(false);
        }
    }

    private JDialog createDialog(String title, JComponent content, final Action cancelAction) {
        // The owner is the window holding the text pane when the dialog is first built, and it
        // stays fixed because dialogs are reused. Being application-modal, setVisible(true) blocks
        // until an OK or Cancel action hides the dialog.
        JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(textPane), title, Dialog.ModalityType.APPLICATION_MODAL);
        // Closing does nothing by itself; the listener below runs the cancel action, which hides
        // the dialog and, for favorites and macros, reloads the helper.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent e) {
                // The event is null; the cancel actions do not read it.
                cancelAction.actionPerformed(null);
            }
        });
        dialog.getContentPane().add(content);
        // Packing first gives the dialog its size, which setLocationRelativeTo needs to centre it
        // on the pane.
        dialog.pack();
        dialog.setLocationRelativeTo(textPane);
        return dialog;
    }

    private final Action insertFunctionOkAction = new AbstractAction() {

        private static final long serialVersionUID = 5201740963421787384L;

        public void actionPerformed(ActionEvent e) {
            // Replaces the selection in the panel's pane, which showInsertFunctionDialog sets to
            // this factory's pane, with the function text built in the panel.
            getFunctionSelectorPanel().getTextPane().replaceSelection(getFunctionSelectorPanel().getFunctionText());
            getInsertFunctionDialog().setVisible(false);
        }
    };

    private final Action insertFunctionCancelAction = new AbstractAction() {

        private static final long serialVersionUID = -3001862178924117937L;

        public void actionPerformed(ActionEvent e) {
            getInsertFunctionDialog().setVisible(false);
        }
    };

    /**
     * Writes the favorites before refilling the combo, so the combo shows what was saved.
     */
    private final Action favoritesOkAction = new AbstractAction() {

        private static final long serialVersionUID = -1525089651366045216L;

        public void actionPerformed(ActionEvent e) {
            favoritesHelper.writeFavorites();
            updateFavoritesComboBox();
            getFavoritesDialog().setVisible(false);
        }
    };

    private final Action favoritesCancelAction = new AbstractAction() {

        private static final long serialVersionUID = 3377326425104829361L;

        public void actionPerformed(ActionEvent e) {
            // Reading the favorites back drops the additions and removals made in the dialog since
            // the last write.
            favoritesHelper.readFavorites();
            getFavoritesDialog().setVisible(false);
        }
    };

    private final Action macrosOkAction = new AbstractAction() {

        private static final long serialVersionUID = 6329818730187795432L;

        public void actionPerformed(ActionEvent e) {
            // Saves first, so updateMacroItems copies the saved macros into the data provider.
            macrosHelper.saveMacros();
            updateMacroItems();
            getMacrosDialog().setVisible(false);
        }
    };

    private final Action macrosCancelAction = new AbstractAction() {

        private static final long serialVersionUID = -6107480617744522371L;

        public void actionPerformed(ActionEvent e) {
            // Reloading drops the unsaved edits made in the dialog.
            macrosHelper.loadMacros();
            getMacrosDialog().setVisible(false);
        }
    };

    private FunctionSelectorPanel getFunctionSelectorPanel() {
        if (functionSelectorPanel == null) {
            functionSelectorPanel = new FunctionSelectorPanel(favoritesHelper, insertFunctionOkAction, insertFunctionCancelAction);
        }
        return functionSelectorPanel;
    }

    private JDialog getInsertFunctionDialog() {
        if (insertFunctionDialog == null) {
            // Passing the cancel action makes closing the window act as Cancel.
            insertFunctionDialog = createDialog("Insert Function", getFunctionSelectorPanel(), insertFunctionCancelAction);
        }
        return insertFunctionDialog;
    }

    /**
     * Shows the Insert Function dialog.
     */
    public void showInsertFunctionDialog() {
        showInsertFunctionDialog(null);
    }

    /**
     * Shows the Insert Function dialog, on the given function if it is not
     * null.
     */
    private void showInsertFunctionDialog(Completable completable) {
        // The functions are refreshed from the provider on each show, so macros added by
        // updateMacroItems appear. reset runs before set, so the preselected function is not
        // cleared.
        getFunctionSelectorPanel().setTextPane(textPane);
        getFunctionSelectorPanel().updateFunctions(dataProvider);
        getFunctionSelectorPanel().reset();
        if (completable != null) {
            getFunctionSelectorPanel().set(completable);
        }
        // Blocks here until OK or Cancel hides the dialog.
        getInsertFunctionDialog().setVisible(true);
    }

    /**
     * Returns the combo box of the favorites. Choosing one opens the Insert
     * Function dialog on it.
     */
    public JComboBox getFavoritesComboBox() {
        if (favoritesComboBox == null) {
            favoritesComboBox = new JComboBox();
            favoritesComboBox.setRenderer(new CompletionItemCellRenderer());
            favoritesComboBox.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Changes made while updateFavoritesComboBox refills the model also fire here;
                    // the flag suppresses them, and the null check covers an empty model.
                    if (!updatingFavorites && favoritesComboBox.getSelectedItem() != null) {
                        showInsertFunctionDialog((Completable) favoritesComboBox.getSelectedItem());
                    }
                }
            });
            // The field is already assigned, so getFavoritesComboBox called inside this refill
            // returns it instead of building a second combo.
            updateFavoritesComboBox();
        }
        return favoritesComboBox;
    }

    private void updateFavoritesComboBox() {
        updatingFavorites = true;
        // The cast holds because the combo is built with the no-argument constructor, which uses a
        // DefaultComboBoxModel.
        DefaultComboBoxModel model = (DefaultComboBoxModel) getFavoritesComboBox().getModel();
        model.removeAllElements();
        for (Iterator it = favoritesHelper.getFavorites().iterator(); it.hasNext();) {
            model.addElement(it.next());
        }
        updatingFavorites = false;
    }

    private FavoritesManagerPanel getFavoritesManagerPanel() {
        if (favoritesManagerPanel == null) {
            favoritesManagerPanel = new FavoritesManagerPanel(favoritesHelper, favoritesOkAction, favoritesCancelAction);
        }
        return favoritesManagerPanel;
    }

    private JDialog getFavoritesDialog() {
        if (favoritesDialog == null) {
            favoritesDialog = createDialog("Favorites Manager", getFavoritesManagerPanel(), favoritesCancelAction);
        }
        return favoritesDialog;
    }

    /**
     * Shows the favorites manager dialog.
     */
    public void showManageFavoritesDialog() {
        // Refreshed before each show, so the panel lists current functions and the favorites last
        // read or written.
        getFavoritesManagerPanel().updateFunctions(dataProvider);
        getFavoritesManagerPanel().updateFavorites();
        getFavoritesDialog().setVisible(true);
    }

    private MacroManagerPanel getMacroManagerPanel() {
        if (macroManagerPanel == null) {
            macroManagerPanel = new MacroManagerPanel(macrosHelper, macrosOkAction, macrosCancelAction);
        }
        return macroManagerPanel;
    }

    private JDialog getMacrosDialog() {
        if (macrosDialog == null) {
            macrosDialog = createDialog("Macro Manager", getMacroManagerPanel(), macrosCancelAction);
        }
        return macrosDialog;
    }

    /**
     * Shows the macro manager dialog.
     */
    public void showManageMacrosDialog() {
        // Reloads the panel from the helper so it shows the current macros.
        getMacroManagerPanel().updateMacros();
        getMacrosDialog().setVisible(true);
    }

    /**
     * Shows the macro manager dialog on a new macro holding the expression of
     * the text pane.
     */
    public void saveAsMacro() {
        getMacroManagerPanel().updateMacros();
        // The whole text of the pane is passed, not just the selection.
        getMacroManagerPanel().saveAsMacro(textPane.getText());
        getMacrosDialog().setVisible(true);
    }

    /**
     * Replaces the macro items of the data provider with the saved macros.
     */
    private void updateMacroItems() {
        // Removal runs in a second loop, so the provider's item iterator is not used while its
        // items change.
        List oldMacros = new ArrayList();
        for (Iterator it = dataProvider.getItemIterator(); it.hasNext();) {
            Completable item = (Completable) it.next();
            if (item.getType() == Completable.CompletableType.USER_DEFINED) {
                oldMacros.add(item);
            }
        }
        for (Iterator it = oldMacros.iterator(); it.hasNext();) {
            dataProvider.removeItem((Completable) it.next());
        }
        for (Iterator it = macrosHelper.getCompletables().iterator(); it.hasNext();) {
            // For example, a provider with 2 user-defined items and a helper with 3 macros ends
            // with exactly those 3 as its user-defined items.
            dataProvider.addItem((Completable) it.next());
        }
    }

    /**
     * Inserts the text at the caret of the text pane, replacing the
     * selection, set off from its neighbours by single spaces.
     */
    public void insertText(String text) {
        String expression = textPane.getText();
        int start = textPane.getSelectionStart();
        int end = textPane.getSelectionEnd();
        // The start > 0 check keeps charAt from reading index -1 when inserting at the beginning.
        if (start > 0 && !Character.isWhitespace(expression.charAt(start - 1))) {
            text = " " + text;
        }
        // The end == length test comes first so charAt(end) is never read past the text. For
        // example, "logp()" with the caret at 6 and text "and" becomes "logp() and ".
        if (end == expression.length() || !Character.isWhitespace(expression.charAt(end))) {
            text = text + " ";
        }
        textPane.replaceSelection(text);
    }
}
