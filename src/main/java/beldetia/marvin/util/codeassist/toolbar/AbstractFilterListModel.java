package beldetia.marvin.util.codeassist.toolbar;

import java.util.Vector;

import javax.swing.AbstractListModel;

/**
 *
 * Data model that is able to filter content..
 */
public abstract class AbstractFilterListModel extends AbstractListModel {

    private static final long serialVersionUID = -6551880309445711529L;
    /**
     * vector keeps every element in insertion order; filteredVector holds only those for which
     * filter() returned true, in the same relative order, and is the only list that getSize and
     * getElementAt expose.
     */
    protected Vector vector = new Vector();
    protected Vector filteredVector = new Vector();

    /**
     * Adds a new completable. Note that the new element will not be added to
     * the filtered model if the element does not match with the filter.
     * @param completable
     */
    public void addElement(Object completable) {

        vector.add(completable);
        if (filter(completable)) {
            // The size is read before the add, so it is the new row's index: with three filtered
            // rows the element lands at 3 and the event covers 3..3.
            int p = filteredVector.size();
            filteredVector.add(completable);
            fireIntervalAdded(this, p, p);
        }
    }

    @Override
    public Object getElementAt(int i) {

        // An index outside the filtered range returns null instead of throwing.
        if ( i < filteredVector.size() && i >= 0){
            return filteredVector.get(i);
        }
        return null;
    }

    /**
     * Returns an elements from the complete, unfiltered array.
     */
    public Object getUnfilteredElementAt(int i) {

        if ( i < vector.size() && i >= 0){
            return vector.get(i);
        }
        return null;
    }

    /** Removes an element from both the filtered and the unfiltered list.
     * @param completable
     */
    public boolean removeElement(Object completable) {

        // The position is looked up before removal because the event must report the index the row
        // had. Vector.remove(Object) drops only the first equal element.
        int p = filteredVector.indexOf(completable);
        filteredVector.remove(completable);
        if (p >= 0) {
            fireIntervalRemoved(this, p, p);
        }
        return vector.remove(completable);
    }

    public Object removeElement(int index) {

        if ( index < filteredVector.size() && index >= 0){
            Object obj = filteredVector.remove(index);
            fireIntervalRemoved(this, index, index);
            if (obj != null) {
                vector.remove(obj);
            }
            return obj;
        }

        return null;
    }

    public void removeAllElements() {

        // The size is taken before clearing so the event covers rows 0..end-1 (5 rows give 0..4).
        // Nothing is fired when it was empty, since 0..-1 is not an interval.
        int end = filteredVector.size();
        vector.removeAllElements();
        if (end > 0) {
            filteredVector.removeAllElements();
            fireIntervalRemoved(this, 0, end - 1);
        }
    }

    @Override
    public int getSize() {
        return filteredVector.size();
    }



    /**
     * Updates the filtered model base on current filter conditions.
     */
    public void filter() {

        // Listeners are first told every row is gone, then told that the new subset was added as
        // one interval.
        int end = filteredVector.size();
        filteredVector.clear();
        if (end > 0) {
            fireIntervalRemoved(this, 0, end - 1);
        }

        for (Object e : vector) {
            if (filter(e)) {
                filteredVector.add(e);
            }
        }
        if (filteredVector.size() > 0) {
            fireIntervalAdded(this, 0, filteredVector.size() - 1);
        }
    }

    /**
     * Used to remove all data.
     */
    public void clear(){

        int s = filteredVector.size();
        vector.clear();
        filteredVector.clear();

        if (s > 0) {
            fireIntervalRemoved(this, 0 , s - 1);
        }
    }

    /**
     * It's important that the elements in the model implement the correct
     * equals() method. And pass it to the model properly.
     * @param e
     * @return
     */
    public int getUnfilteredIndexOf(Object e) {
        // Lookups match by equals(), so an equal but distinct instance finds the stored one.
        return vector.indexOf(e);
    }

    /**
     * It's important that the elements in the model implement the correct
     * equals() method. And pass it to the model properly.
     * @param e
     * @return
     */
    public int getFilteredIndexOf(Object e) {
        return filteredVector.indexOf(e);
    }

    /**
     * This method out the real functionality of the model. Override it to
     * define the inclusion criteria of the elements.
     * @param e
     * @return Returns true if the element should be included in the filtered
     * model.
     */
    protected abstract boolean filter(Object e);
}
