/*
 * Swing panel where the user moves completables between a filtered list of available items and a
 * favorites list, with a category combo and a description pane. updateFunctions must run before
 * updateFavorites, because favorites are shown only when they match an item already loaded into
 * the filter model. The filter model hides anything in the favorites list, so every add, remove,
 * category change or favorites reload re-runs filter(). Add and remove change both the helper and
 * the favorites list model; the panel never writes the helper to disk, and the OK and Cancel
 * actions come from the caller. Selecting in one list clears the other and shows that item's
 * description.
 */
package beldetia.marvin.util.codeassist.toolbar;

import beldetia.marvin.util.codeassist.CodeAssistDataProvider;
import beldetia.marvin.util.codeassist.Completable;
import beldetia.marvin.util.codeassist.CompletableDisplayHelper;
import beldetia.marvin.util.codeassist.CompletionItemCellRenderer;
import beldetia.marvin.util.codeassist.DefaultCompletable;
import beldetia.marvin.util.codeassist.UserDefinedCompletable;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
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
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FavoritesManagerPanel extends JPanel {

    private static final long serialVersionUID = -6944466646372603931L;
    private static final String noFavoritesMessage =
            "You have no favorites selected.\n" +
            "You can select functions from\n" +
            "the list on the left to your\n" +
            "favorites for recent usage.";
    private static final String noMatchMessage =
            "There is no function matches\n" +
            "the filters. Select another category,\n" +
            "or choose All functions.";
    private static final String allFunctionsLabel = "All functions";
    private static final String userDefinedLabel = "User-defined";
    private static final ListCellRenderer cellRenderer = new CompletionItemCellRenderer();
    private JScrollPane availableScrollPane = null;
    private JScrollPane favoritesScrollPane = null;
    private JScrollPane descriptionScrollPane = null;
    private JEditorPane descriptionField = null;
    private JList availableList = null;
    private JList favoritesList = null;
    private JButton addButton = null;
    private JButton removeButton = null;
    private JComboBox categoryCombo = null;
    private JButton okButton = null;
    private JButton cancelButton = null;
    private final Action okAction;
    private final Action cancelAction;
    private final CodeAssistFavoritesHelper favoritesHelper;
    private boolean expertMode = false;

    /**
     * Model of the available list. Its predicate reads both the combo selection and the favorites
     * list, so its result is stale until filter() is called after either one changes.
     */
    private AbstractFilterListModel filterModel = new AbstractFilterListModel() {

        private static final long serialVersionUID = -6791893180981140160L;

        /**
         * Does the filtering. Favorites are excluded from every category.
         *
         * @param c
         * @return
         */
        @Override
        protected boolean filter(Object c) {

            // With nothing selected, for example while the combo is still empty, every element
            // passes, favorites included.
            if(getCategoryCombo().getSelectedItem()==null){
                return true;
            }
            
            if (c instanceof Completable) {
                Completable completable = (Completable) c;


                // "All functions" shows every non-favorite. Any other label keeps a
                // DefaultCompletable only if it matches that category, and a
                // UserDefinedCompletable only under "User-defined"; other completable classes are
                // hidden. For example, with "User-defined" selected, a DefaultCompletable passes
                // only if matchCategory accepts that label.
                if (getCategoryCombo().getSelectedItem().equals(allFunctionsLabel)) {
                    return !isFavorite(completable);
                }


                boolean include = false;
                if (completable instanceof DefaultCompletable) {
                    include = ((DefaultCompletable) completable).matchCategory((String) getCategoryCombo().getSelectedItem());
                } else if (completable instanceof UserDefinedCompletable) {
                    include = getCategoryCombo().getSelectedItem().equals(userDefinedLabel);
                }
                return include && !isFavorite(completable);
            } else {
                return true;
            }
        }
    };
    private Action addAction = new AbstractAction() {

        private static final long serialVersionUID = -2570064417950887690L;

        public void actionPerformed(java.awt.event.ActionEvent e) {
            // The action is enabled only while the available list has a selection. The item goes
            // to both the helper and the favorites model, and the refilter then removes it from
            // the available list.
            favoritesHelper.addToFavorites((Completable) getAvailableList().getSelectedValue());
            ((DefaultListModel) getFavoritesList().getModel()).addElement(getAvailableList().getSelectedValue());
            filterModel.filter();
            getAvailableList().repaint();
        }
    };
    private Action removeAction = new AbstractAction() {

        private static final long serialVersionUID = 4309802813433705870L;

        public void actionPerformed(java.awt.event.ActionEvent e) {
            // The refilter brings the removed item back into the available list if it matches the
            // current category.
            Object o = getFavoritesList().getSelectedValue();
            favoritesHelper.removeFromFavorites((Completable) o);
            ((DefaultListModel) getFavoritesList().getModel()).removeElement(o);
            filterModel.filter();
            getAvailableList().repaint();
        }
    };
    private ListSelectionListener selectionListener = new ListSelectionListener() {

        public void valueChanged(ListSelectionEvent e) {

            // Intermediate events fired while a selection is still being dragged are ignored.
            if (!e.getValueIsAdjusting()) {
                Object completable = ((JList) e.getSource()).getSelectedValue();

                if (completable != null) {
                    // Clearing the other list fires this listener again for that list with a null
                    // value, which blanks the description; that happens first, so showDescription
                    // then fills it for this item.
                    if (e.getSource() == getFavoritesList()) {
                        getAvailableList().clearSelection();
                    } else {
                        getFavoritesList().clearSelection();
                    }
                    showDescription((Completable) completable);
                } else {
                    getDescriptionField().setText("");
                }

                // Both button states are recomputed after every settled change, so each is enabled
                // only while its source list has a selection.
                addAction.setEnabled(getAvailableList().getSelectedIndex() != -1);
                removeAction.setEnabled(getFavoritesList().getSelectedIndex() != -1);
            }
        }
    };

    /**
     * Both lists start empty; callers fill them with updateFunctions and then updateFavorites.
     */
    public FavoritesManagerPanel(CodeAssistFavoritesHelper helper, Action okAction, Action cancelAction) {
        this.favoritesHelper = helper;
        this.okAction = okAction;
        this.cancelAction = cancelAction;
        buildLayout();
        addAction.setEnabled(false);
        removeAction.setEnabled(false);
    }

    private void buildLayout() {

        // The form has 13 columns and 14 rows. Row 7 is the stretching row for the two lists and
        // row 11 for the description; columns 5 and 9 stretch the list widths.
        FormLayout layout = new FormLayout(
                "4dlu, pref, 2dlu, pref, " +
                "fill:pref:grow, " +
                "4dlu, fill:pref, 4dlu, " +
                "fill:pref:grow, pref, " +
                "2dlu, pref, 4dlu",
                "4dlu, pref, 2dlu, pref, " +
                "2dlu, pref, fill:pref:grow, " +
                "2dlu, pref, 2dlu, " +
                "fill:pref:grow, " +
                "4dlu, pref, 4dlu");

        // Group some components
        layout.setColumnGroups(new int[][]{{2, 4, 10, 12}});

        // Grouping rows 7 and 11 gives the list area and the description area equal heights as the
        // panel grows.
        layout.setRowGroups(new int[][]{{7, 11}});

        CellConstraints cc = new CellConstraints();

        setLayout(layout);



        add(new JLabel("Available functions"), cc.xywh(2, 2, 4, 1));
        add(new JLabel("Favorites"), cc.xywh(9, 2, 4, 1));

        add(new JLabel("Category: "), cc.xy(2, 4));
        add(getCategoryCombo(), cc.xywh(4, 4, 2, 1));

        // The available pane spans rows 5 to 8 below the combo, while the favorites pane spans
        // rows 4 to 9, so both cover the stretching row 7.
        add(createAvailableScrollPane(), cc.xywh(2, 5, 4, 4));

        add(createFavoritesScrollPane(), cc.xywh(9, 4, 4, 6));

        add(getAddButton(), cc.xy(7, 4));
        add(getRemoveButton(), cc.xy(7, 6));


        add(getDescriptionScrollPane(), cc.xyw(2, 11, 11));

        add(getOkButton(), cc.xy(10, 13));
        add(getCancelButton(), cc.xy(12, 13));

        setMaximumSize(new Dimension(800, 600));
    }

    private JScrollPane createAvailableScrollPane() {
        if (availableScrollPane == null) {

            availableScrollPane = new JScrollPane();
            availableScrollPane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            availableScrollPane.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            availableScrollPane.setViewportView(getAvailableList());
        }

        return availableScrollPane;
    }

    private JScrollPane createFavoritesScrollPane() {
        if (favoritesScrollPane == null) {

            favoritesScrollPane = new JScrollPane();
            favoritesScrollPane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            favoritesScrollPane.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            favoritesScrollPane.setViewportView(getFavoritesList());
        }

        return favoritesScrollPane;
    }

    private JList getAvailableList() {

        if (availableList == null) {
            availableList = new JList(filterModel) {

                private static final long serialVersionUID = 2096892340979093228L;

                @Override
                protected void paintComponent(Graphics g) {
                    super.paintComponent(g);

                    // When the list is empty, the message is drawn centred one line at a time on a
                    // copied Graphics, so the gray colour does not leak. For example, three lines
                    // at a font height of 15 give a line height of 20; in a 200-pixel list y =
                    // (200 - 60) / 2 = 70, so the lines are drawn at 70, 90 and 110.
                    if (availableList.getModel().getSize() == 0) {

                        Graphics2D g2 = (Graphics2D) g.create();
                        g2.setColor(Color.GRAY);

                        String[] lines = noMatchMessage.split("\n");

                        float lineHeight = getFontMetrics(
                                getFont()).getLineMetrics(noMatchMessage,
                                g2).getHeight() + 5;
                        float y = (getHeight() - (lines.length * lineHeight)) / 2;

                        for (int i = 0; i < lines.length; i++) {
                            float x = (getWidth() - getFontMetrics(
                                    getFont()).stringWidth(lines[i])) / 2;
                            g2.drawString(lines[i], x, (y + (i * lineHeight)));
                        }
                        g2.dispose();
                    }
                }

                @Override
                public String getToolTipText(MouseEvent event) {

                    // locationToIndex gives the nearest cell even below the last row and -1 only
                    // for an empty list. The description is wrapped in html so the tooltip renders
                    // it as HTML.
                    int i = locationToIndex(event.getPoint());
                    if (i > -1) {
                        return "<html>" + ((Completable) getModel().getElementAt(i)).getDescription() + "</html>";
                    }
                    return null;
                }
            };
            availableList.setCellRenderer(cellRenderer);
            availableList.addListSelectionListener(selectionListener);
            // The prototype value lets the list size every cell from one sample rather than
            // measuring each element.
            availableList.setPrototypeCellValue(
                    new DefaultCompletable("prototype",
                    Completable.CompletableType.FUNCTION, null, "prototype"));
        }

        return availableList;
    }

    private JList getFavoritesList() {

        if (favoritesList == null) {
            // A plain DefaultListModel with no filtering; the add and remove actions,
            // updateFavorites and isFavorite all rely on this model type.
            favoritesList = new JList(new DefaultListModel()) {

                private static final long serialVersionUID = 2096892340979093228L;

                @Override
                protected void paintComponent(Graphics g) {
                    super.paintComponent(g);

                    // Same centred empty-list painting as the available list, using the four-line
                    // favorites message.
                    if (favoritesList.getModel().getSize() == 0) {

                        Graphics2D g2 = (Graphics2D) g.create();
                        g2.setColor(Color.GRAY);

                        String[] lines = noFavoritesMessage.split("\n");

                        float lineHeight = getFontMetrics(
                                getFont()).getLineMetrics(noFavoritesMessage,
                                g2).getHeight() + 5;
                        float y = (getHeight() - (lines.length * lineHeight)) / 2;

                        for (int i = 0; i < lines.length; i++) {
                            float x = (getWidth() - getFontMetrics(
                                    getFont()).stringWidth(lines[i])) / 2;
                            g2.drawString(lines[i], x, (y + (i * lineHeight)));
                        }
                        g2.dispose();
                    }
                }

                @Override
                public String getToolTipText(MouseEvent event) {

                    int i = locationToIndex(event.getPoint());
                    if (i > -1) {
                        return "<html>" + ((Completable) getModel().getElementAt(i)).getDescription() + "</html>";
                    }
                    return null;
                }
            };
            favoritesList.setCellRenderer(cellRenderer);
            favoritesList.addListSelectionListener(selectionListener);
        }

        return favoritesList;
    }

    private JButton getAddButton() {

        if (addButton == null) {
            addButton = new JButton(addAction);
            addButton.setText("Add >");
        }

        return addButton;
    }

    private JButton getRemoveButton() {

        if (removeButton == null) {
            removeButton = new JButton(removeAction);
            removeButton.setText("< Remove");
        }

        return removeButton;
    }

    private JComboBox getCategoryCombo() {

        if (categoryCombo == null) {
            categoryCombo = new JComboBox();
            // Each action event from the combo re-filters, so the available list follows the
            // chosen category.
            categoryCombo.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    filterModel.filter();
                }
            });
        }

        return categoryCombo;
    }

    private JButton getOkButton() {

        if (okButton == null) {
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

    public void updateFunctions(CodeAssistDataProvider provider) {

        Set compSet = new HashSet();
        List compList = new ArrayList();

        // Provider items are deduplicated through a HashSet, so equals and hashCode decide what
        // counts as the same item. Constants are skipped, and the rest are sorted by natural
        // order, so completables must be Comparable.
        filterModel.clear();
        Iterator iter = provider.getItemIterator();
        Completable completable;
        while (iter.hasNext()) {
            completable = (Completable) iter.next();

            if (completable.getType() == Completable.CompletableType.CONSTANT) {
                continue;
            }

            compSet.add(completable);
        }

        compList.addAll(compSet);
        Collections.sort(compList);
        for (Object o : compList) {
            filterModel.addElement(o);
        }
        // This filter uses the combo selection from before the repopulation below; a selection
        // change made there re-filters through the combo listener.
        filterModel.filter();

        List catList = new ArrayList();
        iter = provider.getCategoryIterator();
        while (iter.hasNext()) {
            catList.add(iter.next());
        }

        // Both fixed labels are sorted together with the provider categories, so "All functions"
        // is not necessarily first. DefaultComboBoxModel selects the first element added to an
        // empty model with no selection.
        catList.add(userDefinedLabel);
        catList.add(allFunctionsLabel);

        Collections.sort(catList);

        ((DefaultComboBoxModel) getCategoryCombo().getModel()).removeAllElements();
        for (int i = 0; i < catList.size(); i++) {
            ((DefaultComboBoxModel) getCategoryCombo().getModel()).addElement(catList.get(i));
        }
    }

    /**
     * Checks if a completable is a favorite.
     *
     * @param completable
     * @return
     */
    private boolean isFavorite(Completable completable) {
        // A linear scan using equals. filter() calls it for each element, so one refilter costs
        // about items times favorites comparisons.
        for (int i = 0; i < getFavoritesList().getModel().getSize(); i++) {
            if (getFavoritesList().getModel().getElementAt(i).equals(completable)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds the favorites list from the helper. Duplicates are dropped through a HashSet, so
     * the display order follows the set's iteration order, not the saved order. Only favorites
     * equal to an item in the filter model's full list are shown, and the model's own instance is
     * used. A saved favorite that the provider no longer offers is left out of the display but
     * stays in the helper.
     */
    public void updateFavorites() {

        ((DefaultListModel) getFavoritesList().getModel()).clear();

        Set set = new HashSet();
        for (Object o : favoritesHelper.getFavorites()) {
            set.add(o);
        }

        List<Completable> list = new ArrayList<Completable>(set);
        int index;
        for (Completable completable : list) {
            index = filterModel.getUnfilteredIndexOf(completable);
            if (index != -1) {
                ((DefaultListModel) getFavoritesList().getModel()).addElement(
                        filterModel.getUnfilteredElementAt(index));
            }
        }
        // Re-filtering hides the favorites that were just shown from the available list.
        filterModel.filter();
    }

    private JScrollPane getDescriptionScrollPane() {

        if (descriptionScrollPane == null) {
            descriptionScrollPane = new JScrollPane();
            descriptionScrollPane.setViewportView(getDescriptionField());
        }

        return descriptionScrollPane;
    }

    private JEditorPane getDescriptionField() {

        if (descriptionField == null) {
            descriptionField = CompletableDisplayHelper.createDescriptionField();
        }

        return descriptionField;
    }

    private void showDescription(Completable completable) {

        getDescriptionField().setText(
                CompletableDisplayHelper.getFullDescription(completable,
                expertMode));

        // Scrolling is deferred with invokeLater so that it runs after the events already queued,
        // leaving the pane showing the start of the new text.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                getDescriptionField().scrollRectToVisible(new Rectangle(0, 0));
            }
        });
    }

    public boolean isExpertMode() {
        return expertMode;
    }

    /**
     * Only descriptions shown after this call use the new mode; the text already displayed is not
     * refreshed.
     */
    public void setExpertMode(boolean expertMode) {
        this.expertMode = expertMode;
    }
}
