package beldetia.marvin.util.codeassist.toolbar.actions;

/**
 * CodeAssistAction marks the code assist toolbar actions in this package.
 */
public interface CodeAssistAction {
}
