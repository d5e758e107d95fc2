package beldetia.marvin.util.codeassist;

/**
 * A general interface for a class that can be completed by a {@link CodeAssist}
 * . A Completable must have a name (see {@link #getName()}).
 * 
 * 
 */
public interface Completable extends Comparable {

    /**
     * A {@link CompletableType} denotes an easer way to categorise the items
     * and therefore how they will be disaplyed.
     * 
     * FUNCTION - a built in function by Evaluator; PLUG_IN - a function
     * registered to evaluator by a plug-in; USER_DEFINED - the user
     * defined stored paramterized values; CONSTANT - a basic parameter not
     * taking any arguments
     */
    public enum CompletableType {
        /**
         * CONSTANT items get no icon in the list. When they have no parameters, their signature
         * has no "()".
         */
        FUNCTION, PLUG_IN, USER_DEFINED, CONSTANT,
    }

    /**
     * Fallback texts that DefaultCompletable uses in place of null values.
     */
    public static final String UNNAMED = "Unnamed";

    public static final String UNKNOWN = "Unknown";

    public static final String NO_DESCRIPTION = "No Description";

    public static final String NO_EXAMPLES = "No Examples";

    public String getName();

    public String getDescription();

    public String getExample();

    public CompletableType getType();

}
