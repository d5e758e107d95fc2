/*
 * Turns a Completable into tooltip-style HTML and supplies two Swing widgets: an HTML pane styled
 * after the look-and-feel label font, and a text field that paints a grey hint while it is empty.
 * getFullDescription picks what to print from the item's description, image, parameters, return
 * type and example, and adds the extra parts only for DefaultCompletable instances. The pane from
 * createDescriptionField renders that markup with the CSS rules it installs.
 */
package beldetia.marvin.util.codeassist;

import beldetia.jep.UserParam;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.html.HTMLDocument;

/**
 * A helper class for formatting various html texts and mechanism to display the
 * data that a {@link DefaultCompletable} contains into a swing interface.
 * 
 * 
 */
public class CompletableDisplayHelper {

    static final String ARGUMENTS_LABEL = "Arguments:";

    static final String OPTIONAL_LABEL = "(optional)";

    static final String MULTIPLE_LABEL = "(multiple)";

    static final String RETURNS_LABEL = "Returns ";

    static final String EXAMPLE_LABEL = "Example:";

    /**
     * Creates a JEditorPane with the default description format.
     */
    public static JEditorPane createDescriptionField() {
        JEditorPane descriptionField = new JEditorPane();
        // The HTML content type must be set before the stylesheet casts below, because it is what
        // makes the document an HTMLDocument.
        descriptionField.setContentType("text/html");
        Font f = UIManager.getFont("Label.font");

        // Copies the look-and-feel label font into the body CSS; for example, a 12-point Dialog
        // label gives 'font-family: Dialog; font-size: 12pt;'.
        String bodyRule = "body{ font-family: " + f.getFamily() + "; " + "font-size: " + f.getSize() + "pt; }";
        String ruleCircle = "li{ list-style-type: circle; list-style-position: inside; }";
        ((HTMLDocument) descriptionField.getDocument()).getStyleSheet().addRule(bodyRule);
        ((HTMLDocument) descriptionField.getDocument()).getStyleSheet().addRule(ruleCircle);
        // Read-only and unable to take keyboard focus, so the pane works only as a display.
        descriptionField.setFocusable(false);
        descriptionField.setEditable(false);
        Color background = (Color) UIManager.get("ToolTip.background");
        if (background == null) {
            // This is the same fallback colour DefaultCompletable uses as its rendered image
            // background, so images match the pane when the look-and-feel has no tooltip colour.
            background = new Color(255, 246, 158);
        }
        descriptionField.setBackground(background);
        descriptionField.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        return descriptionField;
    }

    /**
     * extend chooses between the full argument list plus return type and the shorter free-text
     * parameter description.
     */
    public static String getFullDescription(Completable comp, boolean extend) {
        String description = comp.getDescription();
        StringBuffer full = new StringBuffer((description != null && description.length() != 0) ? description + "<br>" : "No description<br>");

        if (comp instanceof DefaultCompletable) {
            UserParam[] params = ((DefaultCompletable) comp).getParameters();
            // The image tag is an empty string when there is no image data or rendering failed, so
            // in that case only the line break is added.
            full.append(((DefaultCompletable) comp).getImageTag());
            full.append("<br>");

            // Each parameter becomes a line such as
            // '<b>Number</b>&nbsp;a&nbsp;<i>(optional)</i><i>(multiple)</i><br>'; a mandatory,
            // single parameter shows only its type and name.
            if (extend && params != null && params.length > 0) {
                full.append("<u>").append(ARGUMENTS_LABEL).append("</u><ul>");
                for (int i = 0; i < params.length; i++) {
                    full.append("<b>").append(params[i].getType()).append("</b>&nbsp;");
                    full.append(params[i].getName()).append("&nbsp;");
                    if (!params[i].isMandatory()) {
                        full.append("<i>").append(OPTIONAL_LABEL).append("</i>");
                    }
                    if (params[i].isMultiple()) {
                        full.append("<i>").append(MULTIPLE_LABEL).append("</i>");
                    }

                    full.append("<br>");
                }
                full.append("</ul><br>");
            } else if (((DefaultCompletable) comp).getParameterDescription() != null
                    && ((DefaultCompletable) comp).getParameterDescription().length() > 0) {
                // Reached when not extended or when there are no parameters; since
                // DefaultCompletable starts parameterDescription at NO_DESCRIPTION, that text is
                // printed unless it was set to null or empty.
                full.append("<b>").append(ARGUMENTS_LABEL).append("</b><br>").append(((DefaultCompletable) comp).getParameterDescription());
                full.append("<br>");
            }

            // Constants take no arguments, so they have no return line.
            if (extend && comp.getType() != Completable.CompletableType.CONSTANT) {
                full.append(RETURNS_LABEL).append("<b>").append(((DefaultCompletable) comp).getReturnType()).append("</b><br>");
            }
            full.append("<br>");

            String example = comp.getExample();
            // Blank examples are skipped, but the default NO_EXAMPLES text is not blank and is
            // therefore shown.
            if (example != null && example.trim().length() > 0) {
                full.append("<b>").append(EXAMPLE_LABEL).append("</b><br>").append(example);
            }
        }

        return full.toString();
    }

    public static final String getFullDescription(Completable comp) {
        return getFullDescription(comp, false);
    }

    /**
     * Creates a text field that paints the given tip centered while it is empty.
     */
    public static JTextField createTipOnEmptyTextField(final String tip) {
        return new JTextField() {

            private static final long serialVersionUID = -7375795683496853261L;

            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                if (getText().length() == 0) {
                    // Draws on a copy of the Graphics so the grey colour does not carry into later
                    // painting, and disposes of the copy afterwards.
                    Graphics2D g2d = (Graphics2D) g.create();
                    g2d.setColor(Color.GRAY);
                    Font font = getFont();
                    float height = getFontMetrics(font).getLineMetrics(tip, g2d).getHeight();
                    final float textY = (getHeight() - height) / 2;
                    // Integer division happens before widening to float; for example, a width of
                    // 200 and a tip width of 81 give x = 59.
                    final float textX = (getWidth() - getFontMetrics(font).stringWidth(tip)) / 2;
                    g2d.drawString(tip, textX, textY + height - 4);
                    g2d.dispose();
                }
            }
        };
    }

}
