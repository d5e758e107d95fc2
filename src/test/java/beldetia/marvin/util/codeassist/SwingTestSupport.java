/*
 * Shared helpers for the Swing tests. onEdt runs code on the event dispatch thread and returns its
 * result or rethrows its exception on the test thread. later queues an action without waiting, for
 * actions that open modal dialogs, and waitForDialog and isDialogShowing then check for a dialog
 * by its title. findAll, find and button search the showing component trees, and each test ends
 * with every window disposed.
 */
package beldetia.marvin.util.codeassist;

import static org.junit.jupiter.api.Assertions.fail;

import beldetia.util.DotfileUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Runs the Swing parts of the tests on the event dispatch thread, finds
 * components and starts every test without dot files, with the folder for
 * temporary files (a path with a space) in place.
 */
abstract class SwingTestSupport {

    @BeforeEach
    void deleteDotFiles() {
        // Creates the temporary folder if it is missing; when it already exists, the false result
        // is ignored.
        new File(System.getProperty("java.io.tmpdir")).mkdirs();
        // Deleting the favorites and macros files keeps one test's saved state from reaching the
        // next; File.delete on a missing file just returns false.
        DotfileUtil.getDotFile("/alchemist/.chemterm_favorites").delete();
        DotfileUtil.getDotFile("/alchemist/.chemterm_macros").delete();
    }

    @AfterEach
    void disposeWindows() throws Exception {
        onEdt(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
            return null;
        });
    }

    /**
     * Must not be called on the event dispatch thread, where invokeAndWait throws an Error. Any
     * Exception from the callable is caught inside, because a Runnable cannot throw it, and is
     * rethrown here. An Error such as a failed assertion reaches the caller wrapped in an
     * InvocationTargetException.
     */
    static <T> T onEdt(Callable<T> callable) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(callable.call());
            } catch (Exception ex) {
                error.set(ex);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    /** Runs the action later, for the actions that show a modal dialog. */
    static void later(Runnable action) {
        SwingUtilities.invokeLater(action);
    }

    /** Waits until all the events queued so far are processed. */
    static void flush() throws Exception {
        // Two round trips: the first waits for the events queued before it, and the second for
        // events those handlers queued in turn.
        onEdt(() -> null);
        onEdt(() -> null);
    }

    static JDialog waitForDialog(String title) throws Exception {
        // Tries up to 100 times with 50 ms between tries, about 5 seconds, then fails. The flush
        // lets the dialog finish its queued startup events before the test uses it.
        for (int i = 0; i < 100; i++) {
            JDialog dialog = onEdt(() -> {
                for (Window window : Window.getWindows()) {
                    if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
                        return (JDialog) window;
                    }
                }
                return null;
            });
            if (dialog != null) {
                flush();
                return dialog;
            }
            Thread.sleep(50);
        }
        return fail("No dialog " + title);
    }

    static boolean isDialogShowing(String title) throws Exception {
        // Flushing first lets a queued close take effect before the check.
        flush();
        return onEdt(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Returns the showing components of the type that match, in all windows. */
    static <T extends Component> List<T> findAll(Class<T> type, Predicate<T> predicate) {
        List<T> found = new ArrayList<>();
        for (Window window : Window.getWindows()) {
            collect(window, type, predicate, found);
        }
        return found;
    }

    private static <T extends Component> void collect(Component component, Class<T> type, Predicate<T> predicate, List<T> found) {
        // A hidden component is skipped with all its children, so closed popups and disposed
        // dialogs are never found.
        if (!component.isShowing()) {
            return;
        }
        if (type.isInstance(component) && predicate.test(type.cast(component))) {
            found.add(type.cast(component));
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                collect(child, type, predicate, found);
            }
        }
    }

    static <T extends Component> T find(Container container, Class<T> type, Predicate<T> predicate) {
        List<T> found = new ArrayList<>();
        collect(container, type, predicate, found);
        // Returns the first match in depth-first order, or fails the test.
        return found.isEmpty() ? fail("No " + type.getSimpleName() + " found") : found.get(0);
    }

    static AbstractButton button(Container container, String text) {
        return find(container, AbstractButton.class, b -> text.equals(b.getText()));
    }

    /** Presses a key on the component as if it had the focus. */
    static void press(Component component, int keyCode, int modifiers) {
        // redispatchEvent hands the KEY_PRESSED event straight to the component, without the focus
        // manager choosing a target, so the window need not have the focus. The tests rely on it
        // reaching both the key listener and the Ctrl+Space binding.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(component,
                new KeyEvent(component, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, keyCode, KeyEvent.CHAR_UNDEFINED));
    }

}
