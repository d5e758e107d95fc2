/*
 * Builds the code-assist item list for one context from a new Evaluator: function entries first,
 * then symbol-table constants with optional image data, then the user macros reread through a
 * shared CodeAssistMacrosHelper. Keywords start as 'and', 'or' and 'not'. The item and keyword
 * iterators refuse remove, so changes go through addItem, removeItem, addKeyword and
 * removeKeyword. Category names from the function data go into a static set shared by all
 * instances.
 */
package beldetia.marvin.util.codeassist;

import beldetia.jep.CTFunctionData;
import beldetia.jep.Evaluator;
import beldetia.jep.UserParam;
import beldetia.nfunk.jep.ParseException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * A {@link CodeAssistDataProvider} implementation to retrieve the functions,
 * constants and user defined macros known by {@link beldetia.jep.Evaluator}
 * for a given {@link CodeAssistDataProvider.Context}.
 * 
 */
public class EvaluatorCodeAssistDataProvider implements CodeAssistDataProvider {

    private final List items;

    private final List keywords = new ArrayList();
    
    /**
     * Static and only added to in this class, so it collects categories from every provider built
     * in the JVM.
     */
    private static final Set categoryNames = new HashSet();

    /**
     * One helper serves all instances; its constructor already loads the file, and each provider
     * constructor loads it again so that file changes since the last provider are picked up.
     */
    private static final CodeAssistMacrosHelper macrosHelper = new CodeAssistMacrosHelper();

    public Iterator getItemIterator() {
        // The wrapper only blocks remove; calling addItem or removeItem during iteration makes the
        // underlying LinkedList iterator fail with ConcurrentModificationException.
        final Iterator iterator = items.iterator();
        return new Iterator() {
            public boolean hasNext() {
                return iterator.hasNext();
            }

            public Completable next() {
                return (Completable) iterator.next();
            }

            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    public Iterator getKeywordIterator() {
        final Iterator iterator = keywords.iterator();
        return new Iterator() {
            public boolean hasNext() {
                return iterator.hasNext();
            }

            public String next() {
                return (String) iterator.next();
            }

            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    public EvaluatorCodeAssistDataProvider(Context context) throws ParseException {
        this(context, true);
    }

    /**
     * listAll is passed straight to getFunctionData, and the one-argument constructor uses true.
     */
    public EvaluatorCodeAssistDataProvider(Context context, boolean listAll) throws ParseException {
        keywords.add("and");
        keywords.add("or");
        keywords.add("not");
        items = new LinkedList();
        Evaluator eval = new Evaluator();
        Hashtable funcs = eval.getFunctionData(listAll);
        Set functionKeys = funcs.keySet();
        for (Iterator it = functionKeys.iterator(); it.hasNext();) {
            String key = (String) it.next();
            CTFunctionData value = (CTFunctionData) funcs.get(key);
            StringBuffer examples = new StringBuffer();
            String general = value.getGeneralExample();
            String contextEx = null;
            // MOLECULE selects the molecule-context example, and every other context gets the
            // reaction-context example.
            if (context == Context.MOLECULE) {
                contextEx = value.getMoleculeContextExample();
            } else {
                contextEx = value.getReactionContextExample();
            }
            if (general != null && general.trim().length() > 0) {
                examples.append(general);
            }
            // For example, general 'f(1)' and context 'f(a)' give 'f(1)<br>f(a)'; with no general
            // example the text starts with '<br>'.
            if (contextEx != null && contextEx.trim().length() > 0) {
                examples.append("<br>" + contextEx);
            }
            UserParam[] params = value.getUserParams();
            String[] categories = value.getCategories();
            for (int i = 0; i < categories.length; i++) {
                if (categories[i] != null && categories[i].length() > 0) {
                    categoryNames.add(categories[i]);
                }
            }
            // Plug-in functions get the type PLUG_IN and all others FUNCTION, which decides their
            // list icon.
            DefaultCompletable item = new DefaultCompletable(key, value.getFunctionType() == CTFunctionData.PLUGIN_FUNCTION ? Completable.CompletableType.PLUG_IN
                    : Completable.CompletableType.FUNCTION, params, value.getReturnType(), value.getDescription(), examples.toString(), value.getCategories());
            
            // Free-text parameter description that CompletableDisplayHelper shows when the full
            // argument list is not requested.
            item.setParameterDescription(value.getParameters());
            
            items.add(item);
        }
        Set constantKeys = eval.getSymbolTable().keySet();
        Hashtable imageTable = eval.getFunctionalGroupDisplayMolTable();
        for (Iterator it = constantKeys.iterator(); it.hasNext();) {
            String key = (String) it.next();
            // The symbol-table value, cast to String, becomes the constant's description.
            DefaultCompletable item = new DefaultCompletable(key, Completable.CompletableType.CONSTANT, (String) eval.getSymbolTable().get(key));
            // Keys missing from the image table give null, so those constants have no image.
            item.setImageData((String)imageTable.get(key));
            items.add(item);
        }
        // Reloading clears the shared helper's list first, so macros are not duplicated from one
        // provider to the next.
        macrosHelper.loadMacros();
        for(Iterator mIt = macrosHelper.getCompletables().iterator(); mIt.hasNext();) {
            items.add(mIt.next());
        }
    }
    
    public Iterator getCategoryIterator() {
        return categoryNames.iterator();
    }
    
    public void addItem(Completable completable) {
        this.items.add(completable);
    }
    
    public void addKeyword(String keyword) {
        this.keywords.add(keyword);
    }
    
    /**
     * Removal uses equals, which for DefaultCompletable matches signatures ignoring case.
     */
    public boolean removeItem(Completable completable) {
        return this.items.remove(completable);
    }
    
    public boolean removeKeyword(String keyword) {
        return this.keywords.remove(keyword);
    }

}
