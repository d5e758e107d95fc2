/*
 * Builds a Chemical Terms text pane in a visible frame and drives its completion with synthetic
 * key presses and a double click. The popup's list and description pane are read back from the
 * showing windows. A test can tell the popup has closed when no JList is found.
 */
package beldetia.marvin.util.codeassist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTextPane;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Completion in a Chemical Terms text pane, over the evaluator's functions.
 */
class CodeAssistTest extends SwingTestSupport {

    private JTextPane textPane;

    @BeforeEach
    void showTextPane() throws Exception {
        textPane = onEdt(() -> {
            JTextPane pane = CodeAssistFactory.createChemicalTermsTextPane();
            JFrame frame = new JFrame();
            frame.add(pane);
            frame.setSize(700, 500);
            frame.setVisible(true);
            return pane;
        });
    }

    /** Types the text, presses Ctrl+Space and returns the names listed. */
    private List<String> typeAndComplete(String text) throws Exception {
        return onEdt(() -> {
            // replaceSelection types at the caret, so later calls add to the text, and a call
            // after setCaretPosition(0) goes in front of it.
            textPane.replaceSelection(text);
            press(textPane, KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK);
            List<String> names = new ArrayList<>();
            // Gathers the entries of every showing list, here only the popup's; with no popup the
            // result is empty.
            for (JList list : findAll(JList.class, l -> true)) {
                for (int i = 0; i < list.getModel().getSize(); i++) {
                    Object item = list.getModel().getElementAt(i);
                    names.add(item instanceof Completable ? ((Completable) item).getName() : (String) item);
                }
            }
            return names;
        });
    }

    private String description() throws Exception {
        // JTextPane is itself a JEditorPane, so the text pane is excluded to reach the popup's
        // description pane.
        return onEdt(() -> findAll(JEditorPane.class, p -> p != textPane).get(0).getText());
    }

    @Test
    void completesTheWordIgnoringCaseAndInsertsTheChoice() throws Exception {
        // "MA" is lowercased to "ma", which both mass and match start with; mass sorts first and
        // so is preselected.
        assertEquals(List.of("mass", "match"), typeAndComplete("logP() > 1 and MA"));
        assertTrue(description().contains("Calculates the molecular mass."));

        onEdt(() -> {
            press(textPane, KeyEvent.VK_DOWN, 0);
            return null;
        });
        assertTrue(description().contains("Checks whether the molecule contains a substructure."));
        onEdt(() -> {
            press(textPane, KeyEvent.VK_ENTER, 0);
            return null;
        });

        assertEquals("logP() > 1 and match(query)", textPane.getText());
        assertTrue(findAll(JList.class, l -> true).isEmpty());
    }

    @Test
    void completesKeywords() throws Exception {
        assertEquals(List.of("and"), typeAndComplete("mass() > 300 an"));
        onEdt(() -> {
            press(textPane, KeyEvent.VK_ENTER, 0);
            return null;
        });
        assertEquals("mass() > 300 and", textPane.getText());
    }

    @Test
    void insertsNothingOnceTheCaretHasLeftTheWord() throws Exception {
        onEdt(() -> {
            textPane.setText(" and mass() > 300");
            textPane.setCaretPosition(0);
            return null;
        });
        assertEquals(List.of("logD", "logP"), typeAndComplete("lo"));
        onEdt(() -> {
            textPane.setCaretPosition(textPane.getDocument().getLength());
            // The list was made for a word at 0, but the caret now ends "300", so Enter closes the
            // popup and inserts nothing.
            press(textPane, KeyEvent.VK_ENTER, 0);
            return null;
        });
        assertEquals("lo and mass() > 300", textPane.getText());
    }

    @Test
    void showsNoPopupWithoutMatchAndEscapeClosesIt() throws Exception {
        assertEquals(List.of(), typeAndComplete("xyz"));
        assertEquals("xyz", textPane.getText());

        assertEquals(List.of("logD", "logP"), typeAndComplete(" lo"));
        onEdt(() -> {
            press(textPane, KeyEvent.VK_ESCAPE, 0);
            return null;
        });
        assertTrue(findAll(JList.class, l -> true).isEmpty());
        assertEquals("xyz lo", textPane.getText());
    }

    @Test
    void constantShowsItsPictureAndDoubleClickInsertsIt() throws Exception {
        // The parenthesis ends the word, so only "phe" is matched.
        assertEquals(List.of("phenol"), typeAndComplete("match(phe"));

        // read as the description pane reads it, from a temp folder with a space
        Matcher image = Pattern.compile("src=\"([^\"]+)\"").matcher(description());
        assertTrue(image.find());
        assertEquals(300, ImageIO.read(new URL(image.group(1))).getWidth());

        onEdt(() -> {
            JList list = findAll(JList.class, l -> true).get(0);
            // A synthetic click with a count of 2 at (5, 5) falls on the first row and runs the
            // list's mouse listener, which inserts the name in place of "phe".
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 2, false));
            return null;
        });
        assertEquals("match(phenol", textPane.getText());
    }

}
