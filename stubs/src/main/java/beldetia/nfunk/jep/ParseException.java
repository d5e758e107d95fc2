// Stand-in for the product's Chemical Terms parser exception (beldetia.nfunk.jep.ParseException).
package beldetia.nfunk.jep;

/**
 * Thrown when the evaluator can not read its functions.
 */
public class ParseException extends Exception {

    private static final long serialVersionUID = 2387346128317562417L;

    public ParseException(String message) {
        super(message);
    }

}
