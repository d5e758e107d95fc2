/*
 * Parses the text forms of code-assist items: signatures such as 'name(Type a, [Type b])' become
 * DefaultCompletable objects, and tab-separated macro lines become UserDefinedCompletable objects.
 * escapeField and parseAsMacro are inverse steps for the macros file that CodeAssistMacrosHelper
 * writes and reads. The public parseAs methods return null, rather than throwing, for a signature
 * rejected with a ParseException or a macro line that is not three fields.
 */
package beldetia.marvin.util.codeassist;

import beldetia.jep.UserParam;

import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A helper class to parse various predefined item format to
 * {@link DefaultCompletable}.
 * 
 */
public class CompletableFactory {

    /**
     * Matches a backslash followed by a backslash, 'n' or 't', and captures the second character.
     */
    private static final Pattern ESCAPE_SEQUENCE = Pattern.compile("\\\\([\\\\nt])");

    private CompletableFactory() {
    }

    /**
     * Example: 'max(Number a, [Number b], [...)' gives name 'max', a mandatory parameter a and an
     * optional b, and the '[...' token then marks b as multiple. The first '(' and the first ')'
     * bound the arguments, and the name is everything before '(' without trimming.
     */
    static Completable parseCompletable(String source, Completable.CompletableType type) throws ParseException {
        UserParam param = null;
        int leftBrPos;
        int rightBrPos;
        if ((leftBrPos = source.indexOf('(')) < 0 || (rightBrPos = source.indexOf(')')) < 0) {
            throw new ParseException("Not a valid CompletionItem: missing '(' or ')'", -1);
        }
        String name = source.substring(0, leftBrPos);

        List params = new LinkedList();
        // Empty parentheses, as in 'pi()', leave the parameter list empty.
        if (leftBrPos + 1 < rightBrPos) {
            String[] paramTypeNames = source.substring(leftBrPos + 1, rightBrPos).split(",");
            for (int i = 0; i < paramTypeNames.length; i++) {
                boolean mandatory = true;
                paramTypeNames[i] = paramTypeNames[i].trim();

                if (paramTypeNames[i].equalsIgnoreCase("[...")) {
                    // Replaces list entry i-1 with a copy marked multiple that keeps its name,
                    // type, mandatory flag and default value.
                    param = (UserParam) params.get(i - 1);
                    params.set(i - 1, new UserParam(param.getName(), param.getType(), param.isMandatory(), true, param.getDefaultValue()));
                } else {
                    if (paramTypeNames[i].charAt(0) == '[') {
                        mandatory = false;
                    }
                    // A token that ends in ']' without a leading '[' adds no parameter.
                    if (!(paramTypeNames[i].endsWith("]") && mandatory)) {
                        if (!mandatory) {
                            // Strips the leading '[' and any trailing ']', so both '[Number b]'
                            // and '[Number b' give 'Number b'.
                            int endIndex = paramTypeNames[i].endsWith("]") ? paramTypeNames[i].length() - 1 : paramTypeNames[i].length();
                            paramTypeNames[i] = paramTypeNames[i].substring(1, endIndex);
                        }

                        // Type and name are split at the first space; a token without a space,
                        // such as 'Number', stops the whole parse with a ParseException.
                        int spacePos = paramTypeNames[i].indexOf(' ');
                        if (spacePos > -1) {
                            String typeName = paramTypeNames[i].substring(0, spacePos);
                            String paramName = paramTypeNames[i].substring(spacePos + 1);
                            param = new UserParam(paramName, typeName, mandatory);
                            params.add(param);
                        } else {
                            throw new ParseException("Not a valid CompletionItem, Invalid Argument: '" + paramTypeNames[i] + "'", -1);
                        }
                    }
                }
            }
        }
        return new DefaultCompletable(name, type, (UserParam[]) params.toArray(new UserParam[0]));
    }

    public static Completable parseAsFunction(String source) {
        Completable completable = null;
        try {
            completable = parseCompletable(source, Completable.CompletableType.FUNCTION);
        } catch (ParseException ex) {
        }
        return completable;
    }

    public static Completable parseAsPlugIn(String source) {
        Completable completable = null;
        try {
            completable = parseCompletable(source, Completable.CompletableType.PLUG_IN);
        } catch (ParseException ex) {
        }
        return completable;
    }

    public static Completable parseAsMacro(String source) {
        // A limit of -1 keeps trailing empty fields, so 'sq', tab, 'x*x', tab still gives three
        // parts with an empty description.
        String[] parts = source.split("\t", -1);
        UserDefinedCompletable toRet = null;
        if (parts.length == 3) {
            for (int i = 0; i < 3; i++) {
                // Unescapes in a single left-to-right pass, so an escaped backslash followed by
                // 'n' becomes a backslash and 'n', not a line break.
                parts[i] = ESCAPE_SEQUENCE.matcher(parts[i]).replaceAll(
                        m -> m.group(1).equals("t") ? "\t" : m.group(1).equals("n") ? "\n" : "\\\\");
            }
            toRet = new UserDefinedCompletable(parts[0], parts[1], parts[2]);
        }
        return toRet;
    }

    /**
     * Escapes the backslashes, line breaks and tabs of a field of the macros
     * or favorites file, as {@link #parseAsMacro(String)} reads them back.
     */
    public static String escapeField(String field) {
        // Backslashes are doubled first so the escapes added afterwards are not doubled again; CR,
        // LF and CRLF each become backslash-n, so a CRLF comes back as a single line feed.
        return field.replace("\\", "\\\\").replaceAll("(\r\n|\r|\n|\n\r)", "\\\\n").replaceAll("\t", "\\\\t");
    }
}
