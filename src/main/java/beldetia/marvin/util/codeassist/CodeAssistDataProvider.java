package beldetia.marvin.util.codeassist;

import java.util.Iterator;

/**
 * Provides the items, keywords and categories that a {@link CodeAssist} and
 * the code assist dialogs offer.
 * 
 */
public interface CodeAssistDataProvider {

    /**
     * The context the expressions are evaluated in.
     */
    public enum Context {
        MOLECULE, REACTION,
    }

    /**
     * @return an iterator over the {@link Completable} items
     */
    public Iterator getItemIterator();

    /**
     * @return an iterator over the keywords (Strings)
     */
    public Iterator getKeywordIterator();

    /**
     * @return an iterator over the category names of the items
     */
    public Iterator getCategoryIterator();

    public void addItem(Completable completable);

    public boolean removeItem(Completable completable);

}
