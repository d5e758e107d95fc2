/*
 * Describes one code-assist entry (name, type, parameters, return type, description, example and
 * categories) and derives a signature string from it in toString. That signature drives ordering,
 * case-insensitive equality and hashing, so two items with the same signature count as one entry
 * in hashed collections. Optional molecule image data is rendered to a temporary PNG the first
 * time getImageTag needs it, and the file path is cached until the file can no longer be read.
 */
package beldetia.marvin.util.codeassist;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.jep.UserParam;
import beldetia.struc.Molecule;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import javax.swing.UIManager;

/**
 * The default {@link Completable} implementation. A DefaultCompletable can have
 * arguments (instances of {@link UserParam}), an example and a description
 * text, categories and a valued represented by its type and return type.
 * Categories are usually for collecting related items under one group or when
 * filtered the categgory list returns a list of values.
 * 
 */
public class DefaultCompletable implements Completable, Comparable {

    protected static final String UNCATEGORIZED = "Uncategorized";

    private String name;

    private String description;

    private UserParam[] parameters;

    private CompletableType type;

    private String returnType;

    private String[] categories;

    private String example;

    private String parameterDescription;

    private String imageData = null;

    private String imagePath = null;

    /**
     * Tooltip background in '#rrggbb' form, appended to the image export options; for example,
     * Color(255, 246, 158) gives '#fff69e'.
     */
    private static final String tooltipColorHex;

    static {
        Color tooltipColor = (Color) UIManager.get("ToolTip.background");
        if (tooltipColor == null) {
            tooltipColor = new Color(255, 246, 158);
        }

        StringBuilder sb = new StringBuilder("#");
        sb.append(String.format("%02x", tooltipColor.getRed()));
        sb.append(String.format("%02x", tooltipColor.getGreen()));
        sb.append(String.format("%02x", tooltipColor.getBlue()));
        tooltipColorHex = sb.toString();
    }

    public DefaultCompletable(String name, CompletableType type) {
        this(name, type, new UserParam[0]);
    }

    public DefaultCompletable(String name, CompletableType type, String description) {
        this(name, type, new UserParam[0], UNKNOWN, description);
    }

    public DefaultCompletable(String name, CompletableType type, UserParam[] parameters) {
        this(name, type, parameters, UNKNOWN);
    }

    public DefaultCompletable(String name, CompletableType type, UserParam[] parameters, String returnType) {
        this(name, type, parameters, returnType, NO_DESCRIPTION);
    }

    public DefaultCompletable(String name, CompletableType type, UserParam[] parameters, String returnType, String description) {
        this(name, type, parameters, returnType, description, NO_EXAMPLES);
    }

    public DefaultCompletable(String name, CompletableType type, UserParam[] parameters, String returnType, String description, String example) {
        this(name, type, parameters, returnType, description, example, new String[] { UNCATEGORIZED });
    }

    /**
     * Every shorter constructor ends here. A null name, parameter array, return type or
     * description is replaced by a placeholder, while categories and example are stored as given,
     * and parameterDescription always starts as NO_DESCRIPTION.
     */
    public DefaultCompletable(String name, CompletableType type, UserParam[] parameters, String returnType, String description, String example,
            String[] categories) {
        super();
        this.name = name != null ? name : UNNAMED;
        this.type = type;
        this.parameters = parameters != null ? parameters : new UserParam[0];
        this.returnType = returnType != null ? returnType : UNKNOWN;
        this.description = description != null ? description : NO_DESCRIPTION;
        this.categories = categories;
        this.example = example;
        this.parameterDescription = NO_DESCRIPTION;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public UserParam[] getParameters() {
        return parameters;
    }

    public void setParameters(UserParam[] parameters) {
        this.parameters = parameters;
    }

    public CompletableType getType() {
        return type;
    }

    public void setType(CompletableType type) {
        this.type = type;
    }

    public String getReturnType() {
        return returnType;
    }

    public String[] getCategories() {
        return categories;
    }

    public String getExample() {
        return example;
    }

    public String getParameterDescription() {
        return parameterDescription;
    }

    public void setParameterDescription(String parameterDescription) {
        this.parameterDescription = parameterDescription;
    }

    /**
     * Orders by signature string, and the comparison is case-sensitive.
     */
    public int compareTo(Completable o) {
        return this.toString().compareTo(o.toString());
    }

    /**
     * Example: 'max' with mandatory Number a and optional multiple Number b gives 'max(Number a,
     * [Number b, [..., b]])'. With no parameters, a non-constant gets '()' and a constant gets its
     * bare name; blank types and names print as Unknown and Unnamed.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder(this.name);
        if (parameters.length > 0) {
            for (int i = 0; i < parameters.length; i++) {
                sb.append(i == 0 ? "(" : ", ");
                if (!parameters[i].isMandatory()) {
                    sb.append("[");
                }
                String paramType = parameters[i].getType().trim().length() == 0 ? UNKNOWN : parameters[i].getType().trim();
                sb.append(paramType + " ");
                sb.append(parameters[i].getName().trim().length() == 0 ? UNNAMED : parameters[i].getName().trim());
                if (parameters[i].isMultiple()) {
                    sb.append(", [..., " + (parameters[i].getName().trim().length() == 0 ? UNNAMED : parameters[i].getName().trim()) + "]");
                }
                if (!parameters[i].isMandatory()) {
                    sb.append("]");
                }
            }
            sb.append(")");
        } else if (this.type != CompletableType.CONSTANT) {
            sb.append("()");
        }

        return sb.toString();
    }

    /**
     * Lists only the mandatory parameter names: the 'max' example gives 'max(a)', and an item
     * whose parameters are all optional gives 'max()'.
     */
    public String toSimpleString() {
        StringBuilder sb = new StringBuilder(this.name);
        if (parameters.length > 0) {
            sb.append("(");
            for (int i = 0, args = 0; i < parameters.length; i++) {
                if (parameters[i].isMandatory()) {
                    // args counts the names already written, so a separator goes before every
                    // printed name except the first.
                    if (args > 0) {
                        sb.append(", ");
                    }
                    args++;
                    sb.append(parameters[i].getName().trim().length() == 0 ? UNNAMED : parameters[i].getName().trim());
                }
            }
            sb.append(")");
        } else if (this.type != CompletableType.CONSTANT) {
            sb.append("()");
        }

        return sb.toString();
    }

    /**
     * Case-insensitive match against the stored categories, which by default hold only
     * Uncategorized.
     */
    public boolean matchCategory(String cat) {
        for (int i = 0; i < categories.length; i++) {
            if (categories[i].equalsIgnoreCase(cat)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shares the parameter and category arrays with the original. imagePath is not copied, so the
     * clone renders its own image file on first use.
     */
    public DefaultCompletable cloneCompletable() {
        DefaultCompletable clone = new DefaultCompletable(name, type, parameters, returnType, description, example, categories);
        clone.setImageData(imageData);
        clone.setParameterDescription(parameterDescription);
        return clone;
    }

    /**
     * Two DefaultCompletables are equal when their signatures match ignoring case; any other
     * object falls back to identity.
     */
    public boolean equals(Object other) {
        if (other instanceof DefaultCompletable) {
            return this.toString().equalsIgnoreCase(other.toString());
        }
        return super.equals(other);
    }

    /**
     * @see #equals(Object)
     */
    public int hashCode() {
        // Lower-cases the signature with Locale.ROOT so hashing follows the case-insensitive
        // equals whatever the default locale is.
        return this.toString().toLowerCase(Locale.ROOT).hashCode();
    }

    /**
     * Does not clear imagePath, so a file already rendered keeps being used while it stays
     * readable.
     */
    public void setImageData(String imageData) {
        this.imageData = imageData;
    }

    public String getImageData() {
        return imageData;
    }

    public String getImageTag() {
        // Renders when there is image data and no readable cached file, which also covers a temp
        // file deleted since the last call; if rendering fails, imagePath stays null and the next
        // call tries again.
        if (imageData != null && (imagePath == null || !new File(imagePath).canRead())) {
            renderImageFile();
        }
        if (imagePath != null) {
            // keep the plain path so the rendered file can be reused
            return "<img alt=\"image\" src=\"" + new File(imagePath).toURI() + "\">";
        }
        return "";
    }

    private void renderImageFile() {
        FileOutputStream fos = null;
        MolExporter exporter = null;
        try {
            // The temp file is deleted when the JVM exits; imagePath is set only after the
            // molecule has been written, and any failure leaves it null.
            File f = File.createTempFile("codeAssistImage", ".png");
            f.deleteOnExit();
            fos = new FileOutputStream(f);

            exporter = new MolExporter(fos, "png:w300,h200,b24" + tooltipColorHex);
            Molecule m = MolImporter.importMol(getImageData());
            if (m != null) {
                exporter.write(m);
                imagePath = f.getCanonicalPath();
            } else {
                imagePath = null;
            }
        } catch (Exception ex) {
            imagePath = null;
        } finally {
            // The exporter is closed before the stream it writes to, and errors on close are
            // ignored.
            try {
                if (exporter != null) {
                    exporter.close();
                }
            } catch (IOException e) {
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e1) {
            }
        }
    }

    /**
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object o) {
        // Raw Comparable entry point; an argument that is not a Completable throws
        // ClassCastException.
        return compareTo((Completable) o);
    }

}
