/*
 * Swing panel that lets a user pick a function from a filtered list, fill in its arguments, and
 * turn the choice into call text. One CardLayout switches between two cards: a function card
 * (search field, category combo, function list, description) and an argument card (one label and
 * text field per parameter, plus an example pane). updateFunctions loads the list and the
 * categories from a CodeAssistDataProvider. Search and category changes re-run the list model's
 * filter, whose predicate reads the shared searching flag and the combo selection. Ok on the
 * function card either finishes at once through the caller's okAction or moves to the argument
 * card, and getFunctionText then builds the result from the selection and the parameter fields.
 */
package beldetia.marvin.util.codeassist.toolbar;

import beldetia.jep.UserParam;
import beldetia.marvin.util.codeassist.CodeAssistDataProvider;
import beldetia.marvin.util.codeassist.Completable;
import beldetia.marvin.util.codeassist.CompletableDisplayHelper;
import beldetia.marvin.util.codeassist.CompletionItemCellRenderer;
import beldetia.marvin.util.codeassist.DefaultCompletable;
import beldetia.marvin.util.codeassist.UserDefinedCompletable;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FunctionSelectorPanel extends JPanel {

    private static final long serialVersionUID = 1249420531113851182L;

    /**
     * Split on newlines and painted centred, one line at a time, over the function list whenever
     * the list model holds no elements.
     */
    private static final String NO_MATCH_MESSAGE = "There is no function matches\n"
            + "the filters. Select another category,\nor choose All functions.";
    private static final String NO_SELECTION_HTML = "<html><b>No selected function</b></html>";

    /**
     * Card names under which the two panels are registered with cardLayout; show() must use the
     * same strings.
     */
    private static final String FUNCTION_CARD = "FunctionPanel";
    private static final String ARGUMENT_CARD = "ArgumentPanel";

    /**
     * Fixed category names appended to the provider's categories and compared by equals in the
     * list filter, so they must match the combo items exactly.
     */
    private static final String ALL_FUNCTIONS_CATEGORY = "All functions";
    private static final String USER_DEFINED_CATEGORY = "User-defined";
    private static final String FAVORITES_CATEGORY = "Favorites";

    private JTextPane textPane = null;

    // Panels
    private JPanel functionPanel = null;
    private JPanel argumentPanel = null;
    private JPanel parametersPanel = null;
    private JScrollPane parametersScrollPane = null;
    private JScrollPane exampleScrollPane = null;

    private CardLayout cardLayout = new CardLayout();

    // Scroll panes
    private JScrollPane functionListScrollPane = null;
    private JScrollPane descriptionScrollPane = null;

    // Function selector components
    private JList functionList = null;
    private JTextPane searchField = null;
    private JScrollPane searchScrollPane = null;
    private JButton searchButton = null;
    private JComboBox categoryComboBox = null;
    private JEditorPane descriptionPane = null;
    private JEditorPane examplePane = null;
    private JButton functionOkButton = null;
    private JButton functionCancelButton = null;

    // Argument editor components
    private JButton argumentOkButton = null;
    private JButton argumentCancelButton = null;

    /**
     * True only while searchAction runs filter(), so the predicate matches on search keywords
     * instead of on the selected category.
     */
    private boolean searching = false;

    /**
     * Passed to CompletableDisplayHelper.getFullDescription when the selection changes; changing
     * it does not redraw a description that is already shown.
     */
    private boolean expertMode = false;

    private final Action okAction;
    private final Action cancelAction;
    private final CodeAssistFavoritesHelper favoritesHelper;
    /**
     * Parallel to the UserParam array last given to createParameterFields: index i of both arrays
     * belongs to parameter i, and getFunctionText relies on that to pair each field with its
     * parameter.
     */
    private JLabel[] parameterLabels;
    private JTextField[] parameterFields;

    public FunctionSelectorPanel(CodeAssistFavoritesHelper favoritesHelper,
                                 Action okAction,
                                 Action cancelAction) {
        // Assigned before initComponents because the argument Ok button and the function Cancel
        // button are built from these actions during that call.
        this.okAction = okAction;
        this.cancelAction = cancelAction;

        this.favoritesHelper = favoritesHelper;
        initComponents();
        updateActionStates();
    }

    private void initComponents() {
        // The argument card is added first, so CardLayout would show it by default; the explicit
        // show makes the function card the starting view.
        setLayout(cardLayout);
        add(getArgumentPanel(), ARGUMENT_CARD);
        add(getFunctionPanel(), FUNCTION_CARD);
        cardLayout.show(this, FUNCTION_CARD);
    }


    private JPanel getFunctionPanel() {
        if (functionPanel == null) {
            functionPanel = new JPanel();
            // Column 5 grows to take spare width and row 10 (the function list) takes spare
            // height; the other columns and rows are fixed gaps or preferred sizes.
            FormLayout layout = new FormLayout(
                    "4dlu, 4dlu, pref, 2dlu, fill:pref:grow, 2dlu, pref, 2dlu, pref, 4dlu",
                    "4dlu, pref, 4dlu, pref, 2dlu, pref, 8dlu, pref, 4dlu, fill:pref:grow, 2dlu, fill:pref, 4dlu, pref, 4dlu");
            // Columns 7 and 9 hold the Ok and Cancel buttons and, above them, the Search button,
            // so grouping them makes those buttons the same width.
            layout.setColumnGroups(new int[][]{{7, 9}});
            functionPanel.setLayout(layout);
            CellConstraints cons = new CellConstraints();

            functionPanel.add(new JLabel("Search for a function"), cons.xywh(2, 2, 8, 1));
            functionPanel.add(getSearchScrollPane(), cons.xywh(3, 4, 5, 1));
            functionPanel.add(getSearchButton(), cons.xy(9, 4, CellConstraints.DEFAULT, CellConstraints.TOP));
            functionPanel.add(new JLabel("Or select a category: "), cons.xy(3, 6));
            functionPanel.add(getCategoryComboBox(), cons.xywh(5, 6, 3, 1));
            functionPanel.add(new JLabel("Select a function"), cons.xywh(2, 8, 8, 1));
            functionPanel.add(getFunctionListScrollPane(), cons.xywh(3, 10, 7, 1));
            functionPanel.add(getDescriptionScrollPane(), cons.xyw(3, 12, 7));
            functionPanel.add(getFunctionOkButton(), cons.xy(7, 14));
            functionPanel.add(getFunctionCancelButton(), cons.xy(9, 14));

        }
        return functionPanel;
    }

    private JPanel getArgumentPanel() {
        if (argumentPanel == null) {
            argumentPanel = new JPanel();
            FormLayout layout = new FormLayout("4dlu, fill:pref:grow, pref, 2dlu, pref, 4dlu",
                    "4dlu, fill:pref:grow, 2dlu, fill:pref, 2dlu, pref, 4dlu");
            // Groups the Ok and Cancel columns so the two argument buttons have equal width, while
            // column 2 absorbs extra width.
            layout.setColumnGroups(new int[][]{{3, 5}});
            argumentPanel.setLayout(layout);
            CellConstraints cons = new CellConstraints();
            argumentPanel.add(getParametersScrollPane(), cons.xyw(2, 2, 4));
            argumentPanel.add(getExampleScrollPane(), cons.xyw(2, 4, 4));
            argumentPanel.add(getArgumentOkButton(), cons.xy(3, 6));
            argumentPanel.add(getArgumentCancelButton(), cons.xy(5, 6));
        }
        return argumentPanel;
    }

    private JScrollPane getParametersScrollPane() {
        if (parametersScrollPane == null) {
            parametersScrollPane = new JScrollPane();
            JPanel viewPort = new JPanel();
            viewPort.setLayout(new BorderLayout());
            // Placing the parameter grid in the NORTH slot keeps it at its preferred height at the
            // top of the viewport instead of stretching its rows to fill the scroll pane.
            viewPort.add(getParametersPanel(), BorderLayout.NORTH);
            parametersScrollPane.setViewportView(viewPort);
        }
        return parametersScrollPane;
    }

    private JPanel getParametersPanel() {
        if (parametersPanel == null) {
            parametersPanel = new JPanel();
            parametersPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        }
        return parametersPanel;
    }

    private JScrollPane getExampleScrollPane() {
        if (exampleScrollPane == null) {
            exampleScrollPane = new JScrollPane();
            exampleScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            exampleScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
            // A preferred width of 0 leaves the width to the fill column of the form layout, while
            // fixing the preferred height at 100 pixels.
            exampleScrollPane.setPreferredSize(new Dimension(0, 100));
            exampleScrollPane.setViewportView(getExamplePane());
        }
        return exampleScrollPane;
    }

    private JScrollPane getFunctionListScrollPane() {
        if (functionListScrollPane == null) {
            functionListScrollPane = new JScrollPane();
            functionListScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            functionListScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
            functionListScrollPane.setViewportView(getFunctionList());
        }
        return functionListScrollPane;
    }

    private JScrollPane getDescriptionScrollPane() {
        if (descriptionScrollPane == null) {
            descriptionScrollPane = new JScrollPane();
            descriptionScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            descriptionScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
            descriptionScrollPane.setPreferredSize(new Dimension(0, 100));
            descriptionScrollPane.setViewportView(getDescriptionPane());
        }
        return descriptionScrollPane;
    }

    private JScrollPane getSearchScrollPane() {
        if (searchScrollPane == null) {
            searchScrollPane = new JScrollPane();
            searchScrollPane.setViewportView(getSearchField());
            searchScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
            searchScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        }
        return searchScrollPane;
    }

    private JList getFunctionList() {
        if (functionList == null) {
            // functionListModel and selectionListener are field initializers, which run before the
            // constructor body, so they already exist when initComponents reaches this method.
            functionList = new JList(functionListModel) {
                private static final long serialVersionUID = -6192223935345831587L;

                @Override
                protected void paintComponent(Graphics g) {
                    super.paintComponent(g);
                    if (functionList.getModel().getSize() == 0) {
                        Graphics2D g2 = (Graphics2D) g.create();
                        g2.setColor(Color.GRAY);
                        String[] lines = NO_MATCH_MESSAGE.split("\n");
                        // Each line takes the font's line height plus 5 pixels; e.g. 3 lines at 20
                        // pixels in a 200-pixel-high list give y = (200 - 60) / 2 = 70, so the
                        // baselines fall at 70, 90 and 110.
                        float lineHeight = getFontMetrics(getFont()).getLineMetrics(NO_MATCH_MESSAGE, g2).getHeight() + 5;
                        float y = (getHeight() - lines.length * lineHeight) / 2;
                        for (int i = 0; i < lines.length; i++) {
                            float x = (getWidth() - getFontMetrics(getFont()).stringWidth(lines[i])) / 2;
                            g2.drawString(lines[i], x, y + i * lineHeight);
                        }
                        g2.dispose();
                    }
                }

                public String getToolTipText(MouseEvent e) {
                    int index = locationToIndex(e.getPoint());
                    // locationToIndex returns -1 only when the list is empty; otherwise it returns
                    // the nearest cell, so the pointer below the last item still shows that item's
                    // description.
                    if (index > -1) {
                        return "<html>" + ((Completable) getModel().getElementAt(index)).getDescription() + "</html>";
                    }
                    return null;
                }
            };
            functionList.setCellRenderer(new CompletionItemCellRenderer());
            functionList.addListSelectionListener(selectionListener);
        }
        return functionList;
    }

    private JTextPane getSearchField() {
        if (searchField == null) {
            searchField = new JTextPane() {

                private static final long serialVersionUID = 7477509280790937426L;

                @Override
                protected void paintComponent(Graphics g) {
                    super.paintComponent(g);
                    // Shows a grey centred hint while the field is empty; the hint is painted only
                    // and never becomes part of the document text.
                    if (searchField.getText().length() == 0) {
                        Graphics2D g2 = (Graphics2D) g.create();
                        g2.setColor(Color.GRAY);
                        Font font = searchField.getFont();

                        String emptyHint = " Type some keywords and then click Search ";

                        float height = searchField.getFontMetrics(font).getLineMetrics(emptyHint, g2).getHeight();
                        float y = (searchField.getHeight() - height) / 2;
                        g2.drawString(emptyHint, (searchField.getWidth() - searchField.getFontMetrics(font).stringWidth(emptyHint)) / 2,
                                y + height - 4);
                        g2.dispose();
                    }
                }

            };
            // The preferred width equals the pixel width of the hint string, so the hint fits in
            // the field without clipping.
            searchField.setPreferredSize(new Dimension(searchField.getFontMetrics(searchField.getFont()).stringWidth(" Type some keywords and then click Search "),
                    searchField.getPreferredSize().height));

        }
        return searchField;
    }

    private JButton getSearchButton() {
        if (searchButton == null) {
            searchButton = new JButton(searchAction);
            searchButton.setText("Search");
        }
        return searchButton;
    }

    private JComboBox getCategoryComboBox() {
        if (categoryComboBox == null) {
            categoryComboBox = new JComboBox();
            categoryComboBox.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Any selection change re-filters with searching false, so the category rules
                    // apply and the search text is ignored.
                    functionListModel.filter();
                }
            });
        }
        return categoryComboBox;
    }

    private JEditorPane getDescriptionPane() {
        if (descriptionPane == null) {
            descriptionPane = CompletableDisplayHelper.createDescriptionField();
            descriptionPane.setText("<b>" + NO_SELECTION_HTML + "</b>");
        }
        return descriptionPane;
    }

    private JEditorPane getExamplePane() {
        if (examplePane == null) {
            examplePane = CompletableDisplayHelper.createDescriptionField();
            examplePane.setText("<b>" + NO_SELECTION_HTML + "</b>");
        }
        return examplePane;
    }

    private JButton getArgumentOkButton() {
        if (argumentOkButton == null) {
            argumentOkButton = new JButton(okAction);
            argumentOkButton.setText("Ok");
        }
        return argumentOkButton;
    }

    private JButton getArgumentCancelButton() {
        if (argumentCancelButton == null) {
            // Uses backAction instead of the caller's cancelAction: Cancel on the argument card
            // returns to the function card and keeps the current list selection.
            argumentCancelButton = new JButton(backAction);
            argumentCancelButton.setText("Cancel");
        }
        return argumentCancelButton;
    }

    private JButton getFunctionOkButton() {
        if (functionOkButton == null) {
            functionOkButton = new JButton(functionOkAction);
            functionOkButton.setText("Ok");
        }
        return functionOkButton;
    }

    private JButton getFunctionCancelButton() {
        if (functionCancelButton == null) {
            // Cancel on the function card goes straight to the caller's cancelAction.
            functionCancelButton = new JButton(cancelAction);
            functionCancelButton.setText("Cancel");
        }
        return functionCancelButton;
    }

    /**
     * Runs only with a selection, since updateActionStates disables it otherwise. A
     * DefaultCompletable rebuilds the parameter fields for its parameters; any other Completable
     * is passed to okAction directly, and getFunctionText then returns its macro or an empty
     * string.
     */
    private Action functionOkAction = new AbstractAction() {

        private static final long serialVersionUID = -2543173272799109526L;

        public void actionPerformed(final ActionEvent e) {
            Completable function = (Completable) getFunctionList().getSelectedValue();
            if (function != null) {
                if (function instanceof DefaultCompletable) {
                    UserParam[] parameters = ((DefaultCompletable) function).getParameters();
                    if (parameters == null || parameters.length == 0) {
                        // Fields are still rebuilt, with none, so that getFunctionText loops zero
                        // times and produces name() instead of reading fields left from an earlier
                        // function.
                        createParameterFields(new UserParam[0]);
                        okAction.actionPerformed(e);
                    } else {
                        createParameterFields(parameters);
                        // The argument card's Ok button carries okAction, so the call completes
                        // only after the user fills in the fields.
                        cardLayout.show(FunctionSelectorPanel.this, ARGUMENT_CARD);
                    }
                } else {
                    // Deferred to the event queue
                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            okAction.actionPerformed(e);
                        }

                    });
                }
            }
        }
    };

    /**
     * Only switches cards; the parameter fields and the list selection stay as they were.
     */
    private Action backAction = new AbstractAction() {

        private static final long serialVersionUID = 3237982719199267837L;

        public void actionPerformed(final ActionEvent e) {
            cardLayout.show(FunctionSelectorPanel.this, FUNCTION_CARD);
        }
    };

    private Action searchAction = new AbstractAction() {

        private static final long serialVersionUID = 1651765312675258149L;

        public void actionPerformed(final ActionEvent e) {
            // Reset straight after filter() returns, so later filter passes from the combo box,
            // reset or set use the category rules.
            searching = true;
            functionListModel.filter();
            searching = false;
        }
    };

    private AbstractFilterListModel functionListModel = new AbstractFilterListModel() {

        private static final long serialVersionUID = -6791893180981140160L;

        // Decides whether one element passes. Elements that are not Completable, and every element
        // while the combo has no selection, always pass.
        protected boolean filter(Object element) {
            if (getCategoryComboBox().getSelectedItem() != null && element instanceof Completable) {
                Completable comp = (Completable) element;
                if (searching) {
                    // The search text is lower-cased and split on single spaces, and a function
                    // passes if any one keyword occurs in its name or description; e.g. "sum mass"
                    // keeps functions that mention either word. Empty search text gives one empty
                    // token, which every element contains, so all elements pass.
                    String[] parts = getSearchField().getText().toLowerCase().split(" ");
                    String text = (comp.getName() + " " + comp.getDescription()).toLowerCase();
                    for (int i = 0; i < parts.length; i++) {
                        if (text.contains(parts[i])) {
                            return true;
                        }
                    }

                    return false;

                } else {
                    // A Favorites entry that is not a favorite is not rejected here: it falls
                    // through to the last branch, where a DefaultCompletable is tested with
                    // matchCategory("Favorites").
                    if (getCategoryComboBox().getSelectedItem().equals(FAVORITES_CATEGORY)
                            && isFavorite(comp)) {
                        return true;
                    } else if (getCategoryComboBox().getSelectedItem().equals(ALL_FUNCTIONS_CATEGORY)) {
                        return true;
                    } else {
                        boolean isOk = false;
                        if (comp instanceof DefaultCompletable) {
                            // Provider categories are resolved by the DefaultCompletable itself;
                            // user-defined entries pass only under the User-defined category and
                            // are rejected by any provider category.
                            isOk = ((DefaultCompletable) comp).matchCategory((String) getCategoryComboBox().getSelectedItem());
                        } else if (comp instanceof UserDefinedCompletable) {
                            isOk = getCategoryComboBox().getSelectedItem().equals(USER_DEFINED_CATEGORY);
                        }
                        return isOk;
                    }
                }
            }
            // Reached when the combo has no selection or the element is not a Completable.
            return true;
        }

    };

    private ListSelectionListener selectionListener = new ListSelectionListener() {

        public void valueChanged(final ListSelectionEvent e) {
            // Ignores intermediate events while a mouse selection is still being dragged, so the
            // panes update once per final selection.
            if (!e.getValueIsAdjusting()) {
                Completable element = (Completable) getFunctionList().getSelectedValue();
                String title;
                if (element != null) {
                    title = "<b>" + element.getName() + "</b><br>"
                            + CompletableDisplayHelper.getFullDescription(element, expertMode);
                    getDescriptionPane().setText(title);

                    String parameters = "";

                    if (element instanceof DefaultCompletable) {
                        parameters = "<b>Parameters:</b><br>" + ((DefaultCompletable) element).getParameterDescription() + "<br><br>";
                    }

                    // Only DefaultCompletable entries get a parameter section ahead of the
                    // example; other entries show the example alone.
                    getExamplePane().setText(parameters + element.getExample());
                } else {
                    // With no selection only the description pane is reset; the example pane keeps
                    // its last text.
                    getDescriptionPane().setText("<b>" + NO_SELECTION_HTML + "</b>");
                }
                // Deferred so the scroll to the top runs after the new HTML has been laid out;
                // otherwise the panes could keep a scroll position from the previous text.
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        getDescriptionPane().scrollRectToVisible(new Rectangle(0, 0));
                        getExamplePane().scrollRectToVisible(new Rectangle(0, 0));
                    }
                });
                // The Ok action is enabled exactly when the list has a selected index.
                updateActionStates();
            }
        }
    };

    public void setTextPane(JTextPane textPane) {
        this.textPane = textPane;
    }

    public JTextPane getTextPane() {
        return textPane;
    }

    /**
     * Replaces both the function list and the category combo. Must be called before the panel
     * shows anything, because the list starts empty.
     */
    public void updateFunctions(CodeAssistDataProvider dataProvider) {
        functionListModel.removeAllElements();

        // The HashSet removes duplicates by equals and hashCode, and constants are left out, so
        // only non-constant items reach the list.
        Set funcSet = new HashSet();
        List functions = new ArrayList();
        Iterator iterator = dataProvider.getItemIterator();
        while (iterator.hasNext()) {
            Completable comp = (Completable) iterator.next();
            if (comp.getType() != Completable.CompletableType.CONSTANT) {
                funcSet.add(comp);
            }
        }

        functions.addAll(funcSet);
        // Sorts by the Completable natural order, so every item must be mutually Comparable or the
        // sort throws ClassCastException.
        Collections.sort(functions);

        for (Iterator it = functions.iterator(); it.hasNext();) {
            functionListModel.addElement(it.next());
        }

        List categories = new ArrayList();
        Iterator it = dataProvider.getCategoryIterator();
        while (it.hasNext()) {
            categories.add(it.next());
        }
        // The three fixed categories are sorted with the provider's, so they appear alphabetically
        // among them rather than at a fixed position.
        categories.add(FAVORITES_CATEGORY);
        categories.add(USER_DEFINED_CATEGORY);
        categories.add(ALL_FUNCTIONS_CATEGORY);
        Collections.sort(categories);
        ((DefaultComboBoxModel) getCategoryComboBox().getModel()).removeAllElements();
        // The cast holds because the no-argument JComboBox constructor creates a
        // DefaultComboBoxModel.
        for (int i = 0; i < categories.size(); i++) {
            ((DefaultComboBoxModel) getCategoryComboBox().getModel()).addElement(categories.get(i));
        }
    }


    /**
     * Linear search with equals over the helper's current favorites list; it runs for every
     * element during a Favorites filter pass, so the list is read fresh each time.
     */
    private boolean isFavorite(Completable completable) {
        List favorites = favoritesHelper.getFavorites();
        for (int i = 0; i < favorites.size(); i++) {
            if (favorites.get(i).equals(completable)) {
                return true;
            }
        }

        return false;
    }

    private void updateActionStates() {
        // Keeps the function Ok button disabled until something is selected, which is why
        // functionOkAction need only guard against a null selection.
        functionOkAction.setEnabled(getFunctionList().getSelectedIndex() != -1);
    }


    /**
     * Removes the previous labels and fields from the panel before building new ones, so switching
     * functions never leaves old rows behind.
     */
    private void createParameterFields(UserParam[] parameters) {
        if (parameterLabels != null) {
            for (int i = 0; i < parameterLabels.length; i++) {
                getParametersPanel().remove(parameterLabels[i]);
            }
            parameterLabels = null;
        }
        if (parameterFields != null) {
            for (int i = 0; i < parameterFields.length; i++) {
                getParametersPanel().remove(parameterFields[i]);
            }
            parameterFields = null;
        }
        // One grid row per parameter with two columns (label, field); with zero parameters the row
        // count 0 lets GridLayout size by the column count instead.
        getParametersPanel().setLayout(new GridLayout(parameters.length, 2, 10, 5));
        parameterLabels = new JLabel[parameters.length];
        parameterFields = new JTextField[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            // The first letter of the name is upper-cased and the rest lower-cased, e.g. "tARGET"
            // becomes "Target"; this requires a non-empty parameter name.
            parameterLabels[i] = new JLabel("<html><b>"
                    + parameters[i].getName().substring(0, 1).toUpperCase() + parameters[i].getName().substring(1).toLowerCase()
                    + "</b></html>");
            // Only a first parameter named "target" (any case) gets a field that shows a tip while
            // empty; every other parameter gets a plain JTextField.
            if (i == 0 && parameters[0].getName().equalsIgnoreCase("target")) {
                parameterFields[0] = CompletableDisplayHelper.createTipOnEmptyTextField("Only for Reaction Context");
            } else {
                parameterFields[i] = new JTextField();
            }
            getParametersPanel().add(parameterLabels[i]);
            getParametersPanel().add(parameterFields[i]);
        }

    }


    /**
     * For a DefaultCompletable this needs createParameterFields to have run for the same function,
     * since field i is matched with parameter i of that function.
     */
    public String getFunctionText() {
        Completable function = (Completable) getFunctionList().getSelectedValue();
        if (function != null) {

            if (function instanceof DefaultCompletable) { // internal function
                StringBuffer text = new StringBuffer(function.getName());
                text.append("(");
                boolean hasPrevious = false;
                for (int i = 0; i < parameterFields.length; i++) {
                    // Double quotes typed by the user are stripped and the value trimmed, because
                    // each value is wrapped in quotes below.
                    String paramText = parameterFields[i].getText().replaceAll("\\\"","").trim();
                    if (((DefaultCompletable) function).getParameters()[i].isMultiple()) {
                        // For a parameter that allows several values, commas become
                        // quote-comma-quote; e.g. "a , b" becomes a", "b and is then wrapped as
                        // "a", "b".
                        paramText = paramText.replaceAll("[ ]*,[ ]*", "\", \"");
                    }
                    // Empty fields are skipped entirely, and the separator goes only between
                    // non-empty values; e.g. fields "x", "", "y" for f give f("x", "y").
                    if (paramText.length() > 0) {
                        if (hasPrevious) {
                            text.append(", ");
                        }
                        hasPrevious = true;
                        text.append("\"" + paramText + "\"");
                    }
                }
                text.append(")");
                return text.toString();
            } else if (function instanceof UserDefinedCompletable) {
                // User-defined entries return their macro text as is, with no parameter fields
                // involved.
                return ((UserDefinedCompletable) function).getMacro();
            }
        }
        return "";
    }

    /**
     * Returns to the function card and clears the search; because searching is false, the
     * re-filter uses the current category.
     */
    public void reset() {
        cardLayout.show(this, FUNCTION_CARD);
        getSearchField().setText("");
        functionListModel.filter();
    }

    /**
     * Clears the search and re-filters so the list reflects the current category, then selects the
     * given item and scrolls it into view before confirming it.
     */
    public void set(Completable completable) {
        getSearchField().setText("");
        functionListModel.filter();
        getFunctionList().setSelectedValue(completable, true);

        // Runs the ok action for the selected function once the event queue has processed the selection
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The synthetic event's source is this Runnable, not a component, and the same
                // event is handed on to okAction.
                functionOkAction.actionPerformed(new ActionEvent(this, 0, "fake"));
            }
        });

    }


    public boolean isExpertMode() {
        return expertMode;
    }


    /**
     * Takes effect on the next selection change; the description already shown is not rebuilt.
     */
    public void setExpertMode(boolean expertMode) {
        this.expertMode = expertMode;
    }


}
