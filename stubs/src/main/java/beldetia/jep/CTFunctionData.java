// Stand-in for the product's Chemical Terms function description (beldetia.jep.CTFunctionData).
package beldetia.jep;

/**
 * What the {@link Evaluator} knows of one function.
 */
public class CTFunctionData {

    /** The type of a function that a plug-in registers. */
    public static final int PLUGIN_FUNCTION = 1;

    /** The type of a function built into the evaluator. */
    public static final int BUILTIN_FUNCTION = 0;

    int functionType = BUILTIN_FUNCTION;

    UserParam[] userParams;

    String returnType;

    String description;

    String parameters;

    String[] categories;

    String generalExample;

    String moleculeContextExample;

    String reactionContextExample;

    public int getFunctionType() {
        return functionType;
    }

    public UserParam[] getUserParams() {
        return userParams;
    }

    public String getReturnType() {
        return returnType;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the text that describes the parameters.
     */
    public String getParameters() {
        return parameters;
    }

    public String[] getCategories() {
        return categories;
    }

    public String getGeneralExample() {
        return generalExample;
    }

    public String getMoleculeContextExample() {
        return moleculeContextExample;
    }

    public String getReactionContextExample() {
        return reactionContextExample;
    }

}
