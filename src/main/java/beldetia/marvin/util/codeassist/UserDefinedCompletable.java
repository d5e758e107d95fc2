package beldetia.marvin.util.codeassist;

import beldetia.jep.UserParam;

/**
 * Completable that is defined by users.
 */
public class UserDefinedCompletable implements Completable, Comparable {

    private String name;

    private String description;

    private String macro;

    private CompletableType type;

    /**
     * Create a new UserDefinedCompletable with the given name and macro.
     * The description is the default description text "No Description"
     * 
     * @param name the name of this macro
     * @param macro the macro
     */
    public UserDefinedCompletable(String name, String macro) {
        this(name, macro, NO_DESCRIPTION);
    }

    /**
     * Create a new UserDefinedCompletable with the given name, macro, description
     * @param name the name of this macro
     * @param macro the macro
     * @param description the description of this macro
     */
    public UserDefinedCompletable(String name, String macro, String description) {
        this.name = name;
        this.description = description;
        this.macro = macro;
        // Every macro starts as USER_DEFINED. setType can change that later.
        this.type = CompletableType.USER_DEFINED;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getName() {
        return name;
    }

    public UserParam[] getParameters() {
        // A macro never has parameters.
        return new UserParam[0];
    }

    @Override
    public CompletableType getType() {
        return type;
    }

    public void setType(CompletableType type) {
        this.type = type;
    }

    public String getMacro() {
        return macro;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * The order is case-sensitive String order by name. The panel's sort relies on it.
     */
    public int compareTo(Completable completable) {
        return this.getName().compareTo(completable.getName());
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hashCode use only the name. Two macros with the same name are equal
        // whatever their text. A null name throws here.
        if (obj instanceof UserDefinedCompletable) {
            return name.equals(((UserDefinedCompletable) obj).name);
        }
        // Any other type of object is compared by identity.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String getExample() {
        return NO_EXAMPLES;
    }

    @Override
    public int compareTo(Object o) {
        // An argument that is not a Completable throws ClassCastException.
        return compareTo((Completable) o);
    }

}
