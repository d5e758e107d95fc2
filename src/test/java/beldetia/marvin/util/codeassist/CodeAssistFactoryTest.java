/*
 * Drives a CodeAssistFactory's toolbar, text pane and dialogs with the clicks and keys a user
 * would make, on the event dispatch thread. Before each test, the base class deletes the favorites
 * and macros files and a fresh host window is built. Calling disposeWindows and then startHost
 * inside a test imitates a restart, which must read back what was saved. Toolbar buttons that open
 * modal dialogs are clicked through later, and the dialog is then found by its title. Components
 * are located by type and exact button text, so the tests depend on labels such as "Insert
 * Function..." and "Ok".
 */
package beldetia.marvin.util.codeassist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import beldetia.marvin.util.codeassist.toolbar.AbstractFilterListModel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.ListModel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The toolbar and the dialogs of the factory, used as in the host's window.
 */
class CodeAssistFactoryTest extends SwingTestSupport {

    private CodeAssistFactory factory;

    private JToolBar toolBar;

    private JTextPane textPane;

    /** Opens the host's window, as a start of the program does. */
    @BeforeEach
    void startHost() throws Exception {
        // The factory builds Swing components, so it is created on the event dispatch thread like
        // every other Swing call here.
        factory = onEdt(() -> new CodeAssistFactory());
        toolBar = onEdt(() -> {
            JToolBar bar = factory.createToolBar();
            JFrame frame = new JFrame();
            frame.add(bar, BorderLayout.NORTH);
            frame.add(factory.getTextPane(), BorderLayout.CENTER);
            // The frame must be visible, because the helpers only find components that are
            // showing.
            frame.setSize(900, 400);
            frame.setVisible(true);
            return bar;
        });
        textPane = factory.getTextPane();
    }

    private void click(Container container, String text) throws Exception {
        onEdt(() -> {
            button(container, text).doClick();
            return null;
        });
    }

    /** Clicks a toolbar button that opens a dialog, and returns the dialog. */
    private JDialog open(String buttonText, String title) throws Exception {
        // The click is queued with later because it opens a modal dialog, and showing that dialog
        // would block an onEdt call until the dialog closed. The test thread then polls for the
        // dialog by its title.
        later(() -> button(toolBar, buttonText).doClick());
        return waitForDialog(title);
    }

    /**
     * Every element must be a Completable, or the cast throws; the names come back in list order.
     */
    private static List<String> names(ListModel model) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < model.getSize(); i++) {
            names.add(((Completable) model.getElementAt(i)).getName());
        }
        return names;
    }

    private static void select(JList list, String name) {
        list.setSelectedIndex(names(list.getModel()).indexOf(name));
    }

    private static List<String> favoritesInCombo(CodeAssistFactory factory) throws Exception {
        return onEdt(() -> names(factory.getFavoritesComboBox().getModel()));
    }

    /** Chooses a function in the Insert Function dialog and clicks Ok. */
    private JDialog chooseFunction(String category, String name) throws Exception {
        // The first combo box and the first list found in the dialog are taken as the category
        // chooser and the function list.
        JDialog dialog = open("Insert Function...", "Insert Function");
        onEdt(() -> {
            find(dialog, JComboBox.class, c -> true).setSelectedItem(category);
            select(find(dialog, JList.class, l -> true), name);
            button(dialog, "Ok").doClick();
            return null;
        });
        // Flushing lets the events queued by the Ok click run before the caller looks at the text
        // or the dialog.
        flush();
        return dialog;
    }

    /** Returns the functions that the Insert Function dialog lists in the category. */
    private List<String> listedInInsertFunction(String category) throws Exception {
        JDialog dialog = open("Insert Function...", "Insert Function");
        return onEdt(() -> {
            find(dialog, JComboBox.class, c -> true).setSelectedItem(category);
            List<String> listed = names(find(dialog, JList.class, l -> true).getModel());
            button(dialog, "Cancel").doClick();
            return listed;
        });
    }

    private void typeArguments(JDialog dialog, String... arguments) throws Exception {
        onEdt(() -> {
            // Only fields inside the given dialog are taken, so a function with arguments asks for
            // them in the Insert Function dialog itself. Fields are filled in component-tree
            // order, and any fields beyond the given arguments are left as they are.
            List<JTextField> fields = findAll(JTextField.class, f -> f.getTopLevelAncestor() == dialog);
            for (int i = 0; i < arguments.length; i++) {
                fields.get(i).setText(arguments[i]);
            }
            button(dialog, "Ok").doClick();
            return null;
        });
    }

    @Test
    void operatorButtonsInsertSetOffBySpaces() throws Exception {
        // The expected texts show the rule the operator buttons follow: a space is added on a side
        // only where none is there already. So "and" at the end of "mass() > 300" becomes " and ",
        // and "not" at the start becomes "not ".
        onEdt(() -> {
            textPane.setText("mass() > 300");
            textPane.setCaretPosition(12);
            button(toolBar, "and").doClick();
            textPane.setCaretPosition(0);
            button(toolBar, "not").doClick();
            return null;
        });
        assertEquals("not mass() > 300 and ", textPane.getText());

        onEdt(() -> {
            textPane.setText("logP()mass()");
            textPane.setCaretPosition(6);
            // With no spaces on either side, both are added: "logP()" + " == " + "mass()".
            button(toolBar, "==").doClick();
            return null;
        });
        assertEquals("logP() == mass()", textPane.getText());

        onEdt(() -> {
            // Positions 7 to 9 select the "==", which the button replaces; the spaces around it
            // stay, so no new ones are added.
            textPane.select(7, 9);
            button(toolBar, "or").doClick();
            return null;
        });
        assertEquals("logP() or mass()", textPane.getText());
    }

    @Test
    void insertFunctionInsertsTypedArgumentsAndLeavesOutEmptyOptionalOnes() throws Exception {
        // Each typed argument is quoted, and the arguments are joined by a comma and a space.
        typeArguments(chooseFunction("Protonation", "pKa"), "a", "b");
        assertEquals("pKa(\"a\", \"b\")", textPane.getText());

        onEdt(() -> {
            textPane.setText("");
            return null;
        });
        // The empty first and third fields are left out of the call altogether.
        typeArguments(chooseFunction("All functions", "match"), "", "C(=O)O", "");
        assertEquals("match(\"C(=O)O\")", textPane.getText());
        assertFalse(isDialogShowing("Insert Function"));
    }

    @Test
    void insertFunctionInsertsFunctionWithoutArguments() throws Exception {
        // A function without arguments is inserted by Ok itself, and the dialog closes.
        chooseFunction("All functions", "mass");
        assertEquals("mass()", textPane.getText());
        assertFalse(isDialogShowing("Insert Function"));
    }

    /** Adds the functions to the favorites in the manager, and clicks Ok. */
    private void addFavorites(String... names) throws Exception {
        JDialog manager = open("Favorites Manager...", "Favorites Manager");
        onEdt(() -> {
            for (String name : names) {
                // The manager's list of all functions is the one with an AbstractFilterListModel;
                // the other list holds the chosen favorites.
                select(find(manager, JList.class, l -> l.getModel() instanceof AbstractFilterListModel), name);
                button(manager, "Add >").doClick();
            }
            button(manager, "Ok").doClick();
            return null;
        });
    }

    @Test
    void favoriteAddedWithOkIsKeptAcrossRestart() throws Exception {
        JDialog manager = open("Favorites Manager...", "Favorites Manager");
        onEdt(() -> {
            // Before anything is selected, both move buttons are disabled.
            assertFalse(button(manager, "Add >").isEnabled());
            assertFalse(button(manager, "< Remove").isEnabled());
            button(manager, "Cancel").doClick();
            return null;
        });
        addFavorites("logD", "match");
        assertEquals(List.of("logD", "match"), favoritesInCombo(factory));
        assertFalse(isDialogShowing("Insert Function"));

        // deleteDotFiles runs only before each test, so calling startHost here keeps the saved
        // files, and the favorites must come back from what Ok stored.
        disposeWindows();
        startHost();
        assertEquals(List.of("logD", "match"), favoritesInCombo(factory));
        // The saved favorites also make up the Favorites category of the Insert Function dialog.
        assertEquals(List.of("logD", "match"), listedInInsertFunction("Favorites"));
    }

    @Test
    void favoriteAddedThenCancelledIsDropped() throws Exception {
        JDialog manager = open("Favorites Manager...", "Favorites Manager");
        onEdt(() -> {
            select(find(manager, JList.class, l -> l.getModel() instanceof AbstractFilterListModel), "logP");
            button(manager, "Add >").doClick();
            button(manager, "Cancel").doClick();
            return null;
        });
        // Cancel throws away the addition, both in the combo box and in the list the reopened
        // manager shows.
        assertEquals(List.of(), favoritesInCombo(factory));

        JDialog reopened = open("Favorites Manager...", "Favorites Manager");
        List<String> favorites = onEdt(() -> {
            List<String> listed = names(find(reopened, JList.class, l -> !(l.getModel() instanceof AbstractFilterListModel)).getModel());
            button(reopened, "Cancel").doClick();
            return listed;
        });
        assertEquals(List.of(), favorites);
    }

    @Test
    void choosingFavoriteOpensItsArgumentsOrInsertsAMacro() throws Exception {
        // The macro is saved before the restart, so the new factory's manager can list it, and it
        // can be added as a favorite.
        CodeAssistMacrosHelper macros = new CodeAssistMacrosHelper();
        macros.addCompletable(new UserDefinedCompletable("heavy", "mass() > 500", ""));
        macros.saveMacros();
        disposeWindows();
        startHost();
        addFavorites("logD", "heavy");

        // Index 0 is logD, the first favorite added; choosing it opens the modal argument dialog,
        // hence later.
        later(() -> factory.getFavoritesComboBox().setSelectedIndex(0));
        typeArguments(waitForDialog("Insert Function"), "7.4");
        assertEquals("logD(\"7.4\")", textPane.getText());

        onEdt(() -> {
            textPane.setText("");
            return null;
        });
        later(() -> factory.getFavoritesComboBox().setSelectedIndex(1));
        // the dialog inserts a macro at once and closes
        for (int i = 0; i < 100 && onEdt(() -> textPane.getText()).isEmpty(); i++) {
            // Polls up to 100 times at 50 ms, about 5 seconds, until the macro text appears,
            // because the dialog opens and closes through queued events.
            Thread.sleep(50);
        }
        assertFalse(isDialogShowing("Insert Function"));
        assertEquals("mass() > 500", textPane.getText());
    }

    @Test
    void macroAddedInManagerIsSavedListedAndInsertable() throws Exception {
        JDialog manager = open("Macro Manager...", "Macro Manager");
        onEdt(() -> {
            // Add starts a new entry, and the first text field in the manager takes its name.
            button(manager, "Add").doClick();
            find(manager, JTextField.class, f -> true).setText("heavy");
            // the description is left empty
            findAll(JTextPane.class, p -> p.getTopLevelAncestor() == manager).get(1).setText("mass() > 500");
            button(manager, "Save").doClick();
            assertEquals(List.of("heavy"), names(find(manager, JList.class, l -> true).getModel()));
            button(manager, "Ok").doClick();
            return null;
        });

        // A fresh helper shares nothing with the dialog, so the macro must have been saved where
        // new helpers load from.
        UserDefinedCompletable saved = (UserDefinedCompletable) new CodeAssistMacrosHelper().getCompletables().get(0);
        assertEquals("heavy", saved.getName());
        assertEquals("mass() > 500", saved.getMacro());

        assertEquals(List.of("heavy"), listedInInsertFunction("User-defined"));

        onEdt(() -> {
            textPane.setText("logP() > 1 or hea");
            // Ctrl+Space lists "heavy" for the word "hea", and Enter replaces that word with the
            // macro's text rather than its name.
            press(textPane, KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK);
            press(textPane, KeyEvent.VK_ENTER, 0);
            return null;
        });
        assertEquals("logP() > 1 or mass() > 500", textPane.getText());
    }

    @Test
    void saveAsMacroTakesTheExpression() throws Exception {
        onEdt(() -> {
            textPane.setText("logP() < 5 and mass() > 300");
            return null;
        });
        JDialog manager = open("Save As Macro...", "Macro Manager");
        onEdt(() -> {
            // Save As Macro opens the macro manager with the text pane's whole expression already
            // in its second text pane.
            assertEquals("logP() < 5 and mass() > 300", findAll(JTextPane.class, p -> p.getTopLevelAncestor() == manager).get(1).getText());
            find(manager, JTextField.class, f -> true).setText("druglike");
            button(manager, "Save").doClick();
            button(manager, "Ok").doClick();
            return null;
        });

        List macros = new CodeAssistMacrosHelper().getCompletables();
        assertEquals(1, macros.size());
        assertEquals("druglike", ((Completable) macros.get(0)).getName());
        assertEquals("logP() < 5 and mass() > 300", ((UserDefinedCompletable) macros.get(0)).getMacro());
    }

}
