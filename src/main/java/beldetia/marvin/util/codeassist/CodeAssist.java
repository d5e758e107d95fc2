/*
 * Binds Ctrl+Space on a text component to a popup of completions. The word before the caret is
 * lowercased. Items and then keywords from the data provider that start with it are collected and
 * sorted ignoring case. They are shown as a list beside a description pane. While the popup is
 * open, a key listener on the text component steers the list with Up and Down, inserts with Enter
 * and closes with Escape; a double click also inserts. The shared field wordStart ties the steps
 * together: showCompletions records where the listed word began, and complete checks that the
 * caret is still in that word before it replaces it.
 */
package beldetia.marvin.util.codeassist;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * Code completion for a text component: Ctrl+Space lists the items and
 * keywords of a {@link CodeAssistDataProvider} that start with the word before
 * the caret, and the chosen one replaces that word.
 * 
 */
public class CodeAssist {

    /**
     * Loaded once, when the class is initialized, from image resources in the same package as this
     * class; all instances share them.
     */
    static final ImageIcon functionIcon = new ImageIcon(CodeAssist.class.getResource("function.png"));

    static final ImageIcon plugInIcon = new ImageIcon(CodeAssist.class.getResource("plugin.png"));

    static final ImageIcon userDefinedIcon = new ImageIcon(CodeAssist.class.getResource("userdefined.png"));

    /**
     * The name only links the Ctrl+Space keystroke in the input map to the action stored under the
     * same name in the action map.
     */
    private static final String SHOW_COMPLETIONS = "showCompletions";

    private final JTextComponent textComponent;

    private final CodeAssistDataProvider dataProvider;

    /**
     * Non-null exactly while a completion popup is on screen; the key listener takes null as the
     * sign to leave keys to the text component.
     */
    private Popup popup;

    private JPanel popupPanel;

    private JList completionList;

    private JEditorPane descriptionField;

    // the start of the word that the chosen completion replaces
    private int wordStart;

    /**
     * Installs the code assist on the given text component.
     * 
     * @param textComponent
     *            the text component to complete in
     * @param dataProvider
     *            provides the completions
     */
    public CodeAssist(JTextComponent textComponent, CodeAssistDataProvider dataProvider) {
        this.textComponent = textComponent;
        this.dataProvider = dataProvider;
        // getInputMap() with no argument is the WHEN_FOCUSED map, so Ctrl+Space shows completions
        // only while this component has the focus.
        textComponent.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK), SHOW_COMPLETIONS);
        textComponent.getActionMap().put(SHOW_COMPLETIONS, new AbstractAction() {

            private static final long serialVersionUID = 4170284953046131235L;

            public void actionPerformed(ActionEvent e) {
                showCompletions();
            }
        });
        textComponent.addKeyListener(popupKeyListener);
    }

    /**
     * Built once and reused by every later popup: the list on the left asks for 200 by 260 pixels
     * and the description for 340 by 260, about 540 pixels of width in all.
     */
    private JPanel getPopupPanel() {
        if (popupPanel == null) {
            popupPanel = new JPanel(new BorderLayout());
            JScrollPane listScrollPane = new JScrollPane(getCompletionList());
            listScrollPane.setPreferredSize(new Dimension(200, 260));
            JScrollPane descriptionScrollPane = new JScrollPane(getDescriptionField());
            descriptionScrollPane.setPreferredSize(new Dimension(340, 260));
            popupPanel.add(listScrollPane, BorderLayout.WEST);
            popupPanel.add(descriptionScrollPane, BorderLayout.CENTER);
        }
        return popupPanel;
    }

    private JList getCompletionList() {
        if (completionList == null) {
            completionList = new JList(new DefaultListModel());
            // Keeping the list out of the focus leaves the caret and the typing in the text
            // component, which is why the arrow keys reach the list only through the key listener
            // below.
            completionList.setFocusable(false);
            completionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            completionList.setCellRenderer(new CompletionItemCellRenderer());
            // Keeps the description in step with the selection: a Completable shows its full
            // description, a keyword its own text in bold tags, and no selection an empty pane.
            // Moving the caret to 0 scrolls the pane back to its top.
            completionList.addListSelectionListener(new ListSelectionListener() {

                public void valueChanged(ListSelectionEvent e) {
                    Object value = completionList.getSelectedValue();
                    if (value instanceof Completable) {
                        getDescriptionField().setText(CompletableDisplayHelper.getFullDescription((Completable) value));
                    } else {
                        getDescriptionField().setText(value != null ? "<b>" + value + "</b>" : "");
                    }
                    getDescriptionField().setCaretPosition(0);
                }
            });
            completionList.addMouseListener(new MouseAdapter() {

                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() == 2) {
                        complete();
                    }
                }
            });
        }
        return completionList;
    }

    private JEditorPane getDescriptionField() {
        if (descriptionField == null) {
            descriptionField = CompletableDisplayHelper.createDescriptionField();
        }
        return descriptionField;
    }

    private KeyAdapter popupKeyListener = new KeyAdapter() {

        // Only the four keys below are consumed. Any other key, letters included, reaches the text
        // component as usual and leaves the popup open with its old list, which is not filtered
        // again.
        public void keyPressed(KeyEvent e) {
            if (popup == null) {
                return;
            }
            int index = getCompletionList().getSelectedIndex();
            switch (e.getKeyCode()) {
            case KeyEvent.VK_UP:
                // Up and Down stop at the ends instead of wrapping: with three entries, Down at
                // index 2 gives min(3, 2) = 2, and Up at index 0 gives max(-1, 0) = 0.
                selectCompletion(Math.max(index - 1, 0));
                break;
            case KeyEvent.VK_DOWN:
                selectCompletion(Math.min(index + 1, getCompletionList().getModel().getSize() - 1));
                break;
            case KeyEvent.VK_ENTER:
                complete();
                break;
            case KeyEvent.VK_ESCAPE:
                hidePopup();
                break;
            default:
                return;
            }
            // Consuming the event keeps the text component's own key bindings from also moving the
            // caret or inserting a line break for the same key.
            e.consume();
        }
    };

    private void selectCompletion(int index) {
        getCompletionList().setSelectedIndex(index);
        getCompletionList().ensureIndexIsVisible(index);
    }

    /**
     * Returns the word that ends at the caret.
     */
    private String getWordBeforeCaret() throws BadLocationException {
        int caret = textComponent.getCaretPosition();
        String text = textComponent.getDocument().getText(0, caret);
        // This overwrites the shared wordStart, which complete depends on when it compares word
        // starts.
        wordStart = caret;
        // Walks back over Java identifier characters. For "logP() > 1 and MA" with the caret at
        // 17, the loop stops at the space at 14, giving wordStart 15 and the word "MA". After a
        // space or a parenthesis the word is empty, and every entry matches.
        while (wordStart > 0 && Character.isJavaIdentifierPart(text.charAt(wordStart - 1))) {
            wordStart--;
        }
        // Lowercasing makes the prefix test ignore case, while wordStart still indexes the
        // document text as typed.
        return text.substring(wordStart).toLowerCase();
    }

    /**
     * Shows the popup listing the completions of the word before the caret.
     * No popup is shown when nothing matches.
     */
    public void showCompletions() {
        // Closing any open popup first means a second Ctrl+Space rebuilds the list for the current
        // word instead of stacking popups.
        hidePopup();
        String word;
        try {
            word = getWordBeforeCaret();
        } catch (BadLocationException ex) {
            return;
        }
        // The casts depend on the provider returning Completable items and String keywords, and
        // they throw ClassCastException otherwise.
        List matches = new ArrayList();
        for (Iterator it = dataProvider.getItemIterator(); it.hasNext();) {
            Completable item = (Completable) it.next();
            if (item.getName().toLowerCase().startsWith(word)) {
                matches.add(item);
            }
        }
        for (Iterator it = dataProvider.getKeywordIterator(); it.hasNext();) {
            String keyword = (String) it.next();
            if (keyword.toLowerCase().startsWith(word)) {
                matches.add(keyword);
            }
        }
        // With no match, the method returns before the model is touched, so nothing is shown.
        if (matches.isEmpty()) {
            return;
        }
        // Items and keywords are merged into one order by their toString text, ignoring case.
        // Collections.sort is stable, so entries that compare equal keep their collected order,
        // items before keywords.
        Collections.sort(matches, new Comparator() {

            public int compare(Object o1, Object o2) {
                return o1.toString().compareToIgnoreCase(o2.toString());
            }
        });
        DefaultListModel model = (DefaultListModel) getCompletionList().getModel();
        model.clear();
        for (Iterator it = matches.iterator(); it.hasNext();) {
            model.addElement(it.next());
        }
        // The first entry is preselected, so Enter inserts at once and the description is filled
        // before the popup appears.
        selectCompletion(0);

        Point location = new Point(0, 0);
        try {
            // The popup goes just below the caret's line. If the caret position cannot be mapped,
            // the point stays at the component's top-left corner.
            Rectangle caretBounds = textComponent.modelToView2D(textComponent.getCaretPosition()).getBounds();
            location.setLocation(caretBounds.x, caretBounds.y + caretBounds.height);
        } catch (BadLocationException ex) {
        }
        // PopupFactory takes screen coordinates, so the component-relative point is converted
        // first.
        SwingUtilities.convertPointToScreen(location, textComponent);
        popup = PopupFactory.getSharedInstance().getPopup(textComponent, getPopupPanel(), location.x, location.y);
        popup.show();
    }

    /**
     * Replaces the word before the caret with the selected completion, if the
     * caret is still in the word that the list was made for.
     */
    private void complete() {
        Object value = getCompletionList().getSelectedValue();
        hidePopup();
        // Saved because the call below recomputes wordStart for the caret's current position; text
        // is inserted only if the word still begins where it did when the list was built. A list
        // made for a word at 0, with the caret then moved to the end of "lo and mass() > 300",
        // gives a start of 16, so nothing is inserted, though the popup is already closed.
        int listedWordStart = wordStart;
        try {
            getWordBeforeCaret();
        } catch (BadLocationException ex) {
            return;
        }
        if (value == null || wordStart != listedWordStart) {
            return;
        }
        String text;
        // User-defined completions insert their macro text rather than their name, default ones
        // their simple string, and keywords their own text.
        if (value instanceof DefaultCompletable) {
            text = ((DefaultCompletable) value).toSimpleString();
        } else if (value instanceof UserDefinedCompletable) {
            text = ((UserDefinedCompletable) value).getMacro();
        } else {
            text = value.toString();
        }
        // The range runs from the word start to the current caret, so letters typed after the list
        // was shown are replaced too; text after the caret is kept.
        textComponent.select(wordStart, textComponent.getCaretPosition());
        textComponent.replaceSelection(text);
    }

    /**
     * Does nothing when no popup is open, so callers need not check first.
     */
    private void hidePopup() {
        if (popup != null) {
            popup.hide();
            popup = null;
        }
    }

}
