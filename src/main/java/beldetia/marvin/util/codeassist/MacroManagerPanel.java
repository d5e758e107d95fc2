/*
 * A two-card Swing panel for managing user macros. The list card shows the macros with Add, Edit
 * and Delete buttons plus the caller's Ok and Cancel actions, and the edit card holds name,
 * description and macro text fields with Save and Cancel. Components are built lazily by getters,
 * cached in fields, and placed once by initUi. The editingIndex field carries state from Add, Edit
 * or saveAsMacro to Save: -1 means append a new macro, and any other value means replace the list
 * entry at that index. Save updates both the helper and the list model, then re-sorts the list;
 * construction leaves the list empty until updateMacros fills it from the helper.
 */
package beldetia.marvin.util.codeassist;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel that provides the capability to create, edit, delete a new macro
 * and can call an action event to cancel or save/apply the edits.
 * 
 */
public class MacroManagerPanel extends JPanel {

    private static final long serialVersionUID = -4703035835623320688L;

    /**
     * Drawn centred over the list while its model is empty; the text is split on newlines and each
     * piece drawn separately because drawString does not break lines.
     */
    private static final String EMPTY_LIST_MESSAGE = "You have no macros saved yet.\nTo create a macro, click\nthe Add button in the right.";

    /**
     * Painted centred in the description pane while it holds no text; the html mention matches
     * getToolTipText, which wraps descriptions in html tags.
     */
    private static final String DESCRIPTION_HINT = "Type the description of your macro here.\nYou may use simple html tags such as <b>bold</b> for formatting,\nas this description will appear on tooltip.";

    private static final String NAME_HINT = "Type the name of the macro. This should be a single word.";

    // for the CardLayout to switch between panels
    private static final String LIST_CARD = "listPanel";

    /**
     * Card names must match the constraints passed to add in initUi and every cardLayout.show
     * call.
     */
    private static final String EDIT_CARD = "editPanel";

    // List of available macros
    private JScrollPane listScrollPane;

    private JList macroList;


    private JButton addButton;

    private JButton editButton;

    private JButton deleteButton;

    private JPanel listPanel;

    private JPanel editPanel;

    /**
     * Shared by initUi, which makes it this panel's layout, and by the actions, which call
     * show(this, ...) to flip between the two cards.
     */
    private CardLayout cardLayout = new CardLayout();

    private JButton okButton;

    private JButton cancelButton;


    // Edit Panel Components
    private JTextField nameField;

    private JScrollPane descriptionScrollPane;

    private JScrollPane macroScrollPane;

    private JTextPane macroTextPane;

    private JTextPane descriptionPane;

    private JButton saveButton;

    private JButton cancelEditButton;

    // Store macro index that we are currently editing
    // If a new macro is being added, this should be -1
    private int editingIndex = -1;

    /**
     * Holds the macros; the list model is a separate copy, and each Delete and Save updates both
     * so they stay in step.
     */
    private final CodeAssistMacrosHelper macrosHelper;

    /**
     * Supplied by the caller and only attached to the Ok button; the panel itself performs nothing
     * when Ok is pressed.
     */
    private Action okAction;

    private Action cancelAction;

    /**
     * Create a new MacroManagerPanel that sets up the UI.
     * 
     * @param macrosHelper
     *            that stores the macros, it provides access to user's macros
     * @param okAction
     *            the action to be launched by the ok button
     * @param cancelAction
     *            the action to be launched by the cancel button
     */
    public MacroManagerPanel(CodeAssistMacrosHelper macrosHelper, Action okAction, Action cancelAction) {
        super();

        this.macrosHelper = macrosHelper;
        this.okAction = okAction;
        this.cancelAction = cancelAction;
        initUi();

    }

    /**
     * Both cards are added once with their card names, and the list card is shown first.
     */
    private void initUi() {
        setLayout(cardLayout);
        add(createListPanel(), LIST_CARD);
        add(createEditPanel(), EDIT_CARD);
        cardLayout.show(this, LIST_CARD);

        setPreferredSize(new Dimension(400, 400));
        // The list is empty and nothing is selected yet, so Edit and Delete start disabled.
        updateButtons();
    }

    /**
     * Edit and Delete act on the selected macro, so both are enabled only while a selection
     * exists; also called from the list's selection listener.
     */
    private void updateButtons() {
        getEditButton().setEnabled(macroList.getSelectedIndex() != -1);
        getDeleteButton().setEnabled(macroList.getSelectedIndex() != -1);
    }

    private JPanel createListPanel() {
        if (listPanel == null) {
            listPanel = new JPanel();

            // Columns are margin, growing list column, two button columns and margin; because the
            // list spans columns 2 and 3, the Ok button in column 3 sits under the list's right
            // edge.
            FormLayout layout = new FormLayout("4dlu, fill:pref:grow, pref, 2dlu, pref, 4dlu",
                    "4dlu, pref, 2dlu, pref, 2dlu, pref, fill:pref:grow, 2dlu, pref, 4dlu");
            CellConstraints constraints = new CellConstraints();
            // The column group gives Ok the same width as the column-5 buttons, and the row group
            // makes the four button rows equally tall.
            layout.setColumnGroups(new int[][]{{3, 5}});
            layout.setRowGroups(new int[][]{{2, 4, 6, 9}});
            listPanel.setLayout(layout);

            listPanel.add(getListScrollPane(), constraints.xywh(2, 2, 2, 6));
            listPanel.add(getAddButton(), constraints.xy(5, 2));
            listPanel.add(getEditButton(), constraints.xy(5, 4));
            listPanel.add(getDeleteButton(), constraints.xy(5, 6));
            listPanel.add(getOkButton(), constraints.xy(3, 9));
            listPanel.add(getCancelButton(), constraints.xy(5, 9));
        }
        return listPanel;
    }

    private JScrollPane getListScrollPane() {
        if (listScrollPane == null) {
            listScrollPane = new JScrollPane();
            listScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            listScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
            listScrollPane.setViewportView(getMacroList());
        }
        return listScrollPane;
    }

    private JList getMacroList() {
        if (macroList == null) {
            // Anonymous JList subclass that overlays the empty-list hint and supplies per-item
            // html tooltips.
            macroList = new JList(new DefaultListModel()) {
                private static final long serialVersionUID = -8825589735519311997L;

                @Override
                protected void paintComponent(Graphics g) {
                    super.paintComponent(g);
                    if (macroList.getModel().getSize() == 0) {
                        Graphics2D g2 = (Graphics2D) g.create();
                        g2.setColor(Color.GRAY);
                        // Centres the message block vertically, each line taking its height plus a
                        // 5 px gap; e.g. a 200 px list with 3 lines of height 15 gives (200 - 3 *
                        // 20) / 2 = 70 as the first baseline.
                        float y = (getHeight() - EMPTY_LIST_MESSAGE.split("\n").length
                                * (getFontMetrics(getFont()).getLineMetrics(EMPTY_LIST_MESSAGE, g2).getHeight() + 5)) / 2.f;

                        for (int i = 0; i < EMPTY_LIST_MESSAGE.split("\n").length; i++) {
                            // Each line is centred horizontally as (width - its width) / 2, and
                            // its baseline steps down by the same line height plus 5.
                            g2.drawString(EMPTY_LIST_MESSAGE.split("\n")[i],
                                    (getWidth() - getFontMetrics(getFont()).stringWidth(EMPTY_LIST_MESSAGE.split("\n")[i])) / 2,
                                    y + i * (getFontMetrics(getFont()).getLineMetrics(EMPTY_LIST_MESSAGE, g2).getHeight() + 5));
                        }

                        // g2 is a copy from g.create(), so disposing it keeps the gray colour from
                        // leaking into the original graphics.
                        g2.dispose();

                    }

                }

                @Override
                public String getToolTipText(MouseEvent event) {
                    // locationToIndex returns the nearest cell, or -1 when the list is empty, in
                    // which case no tooltip is shown.
                    int index = locationToIndex(event.getPoint());
                    if (index > -1) {
                        // Wrapping in html lets the formatting tags allowed in the description
                        // render; the cast assumes every model element is a Completable.
                        return "<html>"
                                + ((Completable) this.getModel().getElementAt(index)).getDescription()
                                + "</html>";
                    } else {
                        return null;
                    }
                }
            };

            macroList.setCellRenderer(new CompletionItemCellRenderer());
            macroList.addListSelectionListener(new ListSelectionListener() {

                @Override
                public void valueChanged(ListSelectionEvent e) {
                    updateButtons();
                }
            });

        }
        return macroList;
    }

    private JButton getAddButton() {
        if (addButton == null) {
            addButton = new JButton(new AbstractAction() {

                private static final long serialVersionUID = 175247414705527463L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    // -1 tells Save to append rather than replace, and the fields are cleared so
                    // no earlier edit shows through.
                    editingIndex = -1;
                    getNameField().setText("");
                    getDescriptionPane().setText("");
                    getMacroTextPane().setText("");
                    cardLayout.show(MacroManagerPanel.this, EDIT_CARD);
                }
            });

            addButton.setText("Add");
        }
        return addButton;
    }

    private JButton getEditButton() {
        if (editButton == null) {
            editButton = new JButton(new AbstractAction() {

                private static final long serialVersionUID = 3914369514939054878L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Edit is enabled only with a selection, so the index is at least 0; the cast
                    // assumes the selected element is a UserDefinedCompletable.
                    editingIndex = getMacroList().getSelectedIndex();
                    UserDefinedCompletable macro = (UserDefinedCompletable) getMacroList().getSelectedValue();
                    getNameField().setText(macro.getName());
                    getDescriptionPane().setText(macro.getDescription());

                    getMacroTextPane().setText(macro.getMacro());

                    cardLayout.show(MacroManagerPanel.this, EDIT_CARD);
                }
            });

            editButton.setText("Edit");
        }
        return editButton;
    }

    private JButton getDeleteButton() {
        if (deleteButton == null) {
            deleteButton = new JButton(new AbstractAction() {

                private static final long serialVersionUID = 175247414705527463L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Nothing is removed unless the user answers Yes; the helper is updated first,
                    // then the same value is removed from the list model.
                    if (JOptionPane.showConfirmDialog(MacroManagerPanel.this, "Delete selected macro?",
                            "Delete macro", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                        macrosHelper.removeCompletable((Completable) getMacroList().getSelectedValue());
                        ((DefaultListModel) getMacroList().getModel()).removeElement(getMacroList().getSelectedValue());
                    }
                }
            });

            deleteButton.setText("Delete");
        }
        return deleteButton;
    }

    private JButton getOkButton() {
        if (okButton == null) {
            // The caller's action is used, but setText afterwards replaces whatever name the
            // action carries with "Ok".
            okButton = new JButton(okAction);
            okButton.setText("Ok");
        }
        return okButton;
    }

    private JButton getCancelButton() {
        if (cancelButton == null) {
            cancelButton = new JButton(cancelAction);
            cancelButton.setText("Cancel");
        }
        return cancelButton;
    }

    private JPanel createEditPanel() {
        if (editPanel == null) {
            editPanel = new JPanel();

            // The description and macro rows are both fill:pref:grow, so they share extra height
            // while the name and button rows keep their preferred size.
            FormLayout layout = new FormLayout("4dlu, fill:pref:grow, pref, 2dlu, pref, 4dlu",
                    "4dlu, pref, 4dlu, fill:pref:grow, 4dlu, fill:pref:grow, 2dlu, pref, 4dlu");
            CellConstraints constraints = new CellConstraints();
            editPanel.setLayout(layout);

            editPanel.add(getNameField(), constraints.xywh(2, 2, 4, 1));
            editPanel.add(getDescriptionScrollPane(), constraints.xywh(2, 4, 4, 1));
            editPanel.add(getMacroScrollPane(), constraints.xywh(2, 6, 4, 1));
            editPanel.add(getSaveButton(), constraints.xy(3, 8));
            editPanel.add(getCancelEditButton(), constraints.xy(5, 8));
        }
        return editPanel;
    }

    private JTextField getNameField() {
        if (nameField == null) {
            // Created by a helper method that is given NAME_HINT.
            nameField = CompletableDisplayHelper.createTipOnEmptyTextField(NAME_HINT);
        }
        return nameField;
    }

    private JScrollPane getDescriptionScrollPane() {
        if (descriptionScrollPane == null) {
            descriptionScrollPane = new JScrollPane();
            descriptionScrollPane.setViewportView(getDescriptionPane());
        }
        return descriptionScrollPane;
    }

    private JTextPane getDescriptionPane() {
        if (descriptionPane == null) {

            descriptionPane = new JTextPane() {
                private static final long serialVersionUID = -8411646873912006402L;

                @Override
                protected void paintComponent(Graphics g) {
                    super.paintComponent(g);
                    // The hint shows only while the document is empty; the listener below repaints
                    // on each change so it appears or vanishes as text is typed or deleted.
                    if (descriptionPane.getText().length() == 0) {
                        Graphics2D g2 = (Graphics2D) g.create();
                        g2.setColor(Color.GRAY);
                        float y = (getHeight() - DESCRIPTION_HINT.split("\n").length
                                * (getFontMetrics(getFont()).getLineMetrics(DESCRIPTION_HINT, g2).getHeight() + 5)) / 2.f;
                        for (int i = 0; i < DESCRIPTION_HINT.split("\n").length; i++) {
                            g2.drawString(DESCRIPTION_HINT.split("\n")[i],
                                    (getWidth() - getFontMetrics(getFont()).stringWidth(DESCRIPTION_HINT.split("\n")[i])) / 2,
                                    y + i * (getFontMetrics(getFont()).getLineMetrics(DESCRIPTION_HINT, g2).getHeight() + 5));
                        }

                        g2.dispose();
                    }

                }
            };
            // Repaints the whole pane on every document change so the empty-text hint is redrawn
            // or removed.
            descriptionPane.getDocument().addDocumentListener(new DocumentListener() {

                @Override
                public void changedUpdate(DocumentEvent e) {
                    descriptionPane.repaint();
                }

                @Override
                public void insertUpdate(DocumentEvent e) {
                    descriptionPane.repaint();
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    descriptionPane.repaint();
                }
            });

        }
        return descriptionPane;
    }

    private JScrollPane getMacroScrollPane() {
        if (macroScrollPane == null) {
            macroScrollPane = new JScrollPane();
            macroScrollPane.setViewportView(getMacroTextPane());
        }
        return macroScrollPane;
    }

    private JTextPane getMacroTextPane() {
        if (macroTextPane == null) {
            macroTextPane = CodeAssistFactory.createChemicalTermsTextPane();
        }
        return macroTextPane;
    }

    private JButton getSaveButton() {
        if (saveButton == null) {
            saveButton = new JButton(new AbstractAction() {
                private static final long serialVersionUID = -7322462692910181268L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    // The macro is built from the current field text as typed; no check on the
                    // name is made here.
                    UserDefinedCompletable macro = new UserDefinedCompletable(getNameField().getText(), getMacroTextPane().getText(), getDescriptionPane().getText());
                    // editingIndex, set by Add, Edit or saveAsMacro, decides between appending and
                    // replacing.
                    if (editingIndex == -1) {
                        macrosHelper.addCompletable(macro);
                        ((DefaultListModel) getMacroList().getModel()).addElement(macro);
                    } else {
                        // Replacing removes the currently selected macro from the helper, adds the
                        // new one, and overwrites model slot editingIndex, which Edit took from
                        // that same selection.
                        macrosHelper.removeCompletable((Completable) getMacroList().getSelectedValue());
                        macrosHelper.addCompletable(macro);
                        ((DefaultListModel) getMacroList().getModel()).set(editingIndex, macro);
                    }

                    // The list card is shown again, then sortMacros puts any new or renamed entry
                    // into order.
                    cardLayout.show(MacroManagerPanel.this, LIST_CARD);
                    sortMacros();
                }
            });

            saveButton.setText("Save");
        }
        return saveButton;
    }

    private JButton getCancelEditButton() {
        if (cancelEditButton == null) {
            cancelEditButton = new JButton(new AbstractAction() {
                private static final long serialVersionUID = -7322462692910181268L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Leaves the card without saving; field contents are left as they are, and the
                    // next Add, Edit or saveAsMacro overwrites them.
                    cardLayout.show(MacroManagerPanel.this, LIST_CARD);
                }
            });

            cancelEditButton.setText("Cancel");
        }
        return cancelEditButton;
    }

    /**
     * Copies the model into an array, sorts it by natural ordering (for UserDefinedCompletable, by
     * name), refills the model, then restores the previous selection.
     */
    private void sortMacros() {
        Object selected = getMacroList().getSelectedValue();
        Object[] data = new Object[getMacroList().getModel().getSize()];
        for (int i = 0; i < data.length; i++) {
            data[i] = getMacroList().getModel().getElementAt(i);
        }
        // Elements must be mutually Comparable, otherwise Arrays.sort throws ClassCastException.
        Arrays.sort(data);
        ((DefaultListModel) getMacroList().getModel()).removeAllElements();
        for (int i = 0; i < data.length; i++) {
            ((DefaultListModel) getMacroList().getModel()).addElement(data[i]);
        }

        // Refilling the model drops the selection, so the saved value is reselected by equals and
        // scrolled into view.
        getMacroList().setSelectedValue(selected, true);
    }

    /**
     * Reloads the macro list from the macros helper.
     */
    public void updateMacros() {
        ((DefaultListModel) getMacroList().getModel()).clear();
        // Clears and refills the list in the helper's iteration order without sorting; call it
        // after construction and whenever the helper's contents change elsewhere.
        Iterator iterator = macrosHelper.getCompletables().iterator();
        while (iterator.hasNext()) {
            ((DefaultListModel) getMacroList().getModel()).addElement(iterator.next());
        }
    }

    /**
     * Opens the edit card with the given macro text and an empty name and description;
     * editingIndex is -1 so Save adds it as a new macro.
     */
    public void saveAsMacro(String macro) {
        editingIndex = -1;
        getNameField().setText("");
        getDescriptionPane().setText("");
        getMacroTextPane().setText(macro);
        cardLayout.show(MacroManagerPanel.this, EDIT_CARD);

    }
}
