/*
 * Base class for Swing GUI tests that drives the main window the way a user would. Before each
 * test it clears the main window's stored preferences, opens a fresh window and takes its first
 * editor and console panes. After each test it disposes every open window. All Swing access goes
 * through onEdt, waits poll with waitFor until a condition holds or fifteen seconds pass, and
 * components are found by walking the container tree. click posts the press with invokeLater, so a
 * modal dialog it opens leaves the test thread free to find and answer it with dialog, optionPane
 * or choose.
 */
package quavotia;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Starts a main window for each test with empty preferences, and drives it as a user does: buttons
 * and menu items are clicked, dialogs are found among the open windows and answered.
 */
public abstract class GuiFixture {

    /**
     * Gives each test a fresh directory that JUnit deletes afterwards; write and the file-opening
     * tests put their files here.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by startWindow before each test; editor and console are the first matching panes found
     * in this window's component tree.
     */
    protected TEMainWindow window;
    protected TEEditorPane editor;
    protected TEConsolePane console;

    @Before
    public void startWindow() throws Exception {
        // Clearing the node before building the window makes it start from defaults, not from what
        // an earlier test saved; tests that open a second window to check saved values depend on
        // this.
        Preferences.userNodeForPackage(TEMainWindow.class).clear();
        window = startNewWindow();
        // get(0) throws IndexOutOfBoundsException if the window holds no such pane.
        editor = all(window, TEEditorPane.class).get(0);
        console = all(window, TEConsolePane.class).get(0);
    }

    @After
    public void closeWindows() {
        onEdt(() -> {
            // Asks the window to end a process it may have started before the windows go.
            window.killRunningProcess(true);
            // getWindows includes dialogs and any second window from startNewWindow, so none of
            // them carries over into the next test.
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
            return null;
        });
    }

    /**
     * Builds and shows the window on the event dispatch thread; being static, it lets a test open
     * a second window that reads the same preferences.
     */
    static TEMainWindow startNewWindow() {
        return onEdt(() -> {
            TEMainWindow w = new TEMainWindow();
            w.setVisible(true);
            return w;
        });
    }

    /**
     * Runs the task on the event dispatch thread and returns its value. Called from that thread it
     * runs inline, because invokeAndWait throws an Error there. Checked exceptions are wrapped in
     * RuntimeException; through invokeAndWait they arrive wrapped once more.
     */
    static <T> T onEdt(Callable<T> task) {
        // Carries the task's value back from the event thread; invokeAndWait returns only after
        // the set has happened.
        AtomicReference<T> result = new AtomicReference<>();
        try {
            if (SwingUtilities.isEventDispatchThread()) {
                return task.call();
            }
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result.set(task.call());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return result.get();
    }

    /**
     * Re-checks the condition every 50 ms until it holds; if the 15000 ms deadline passes first,
     * fail throws AssertionError and ends the loop. A condition that turns true after 120 ms is
     * checked about three times.
     */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        // Checking on the event thread lets the condition read component state directly and see
        // the effects of events queued before it.
        while (!onEdt(() -> condition.getAsBoolean())) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep(50);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Clicks the button or menu item with this text; a modal dialog it opens does not block. */
    static void click(Component root, String text) {
        AbstractButton b = onEdt(() -> button(root, text));
        assertTrue("no button " + text, b != null);
        // invokeLater, not onEdt: doClick on a button that opens a modal dialog returns only when
        // the dialog closes, which would block the test thread that must answer it.
        SwingUtilities.invokeLater(() -> b.doClick());
        // Returns once the event thread reaches this empty task, so the click has at least begun;
        // a modal dialog's own event loop still runs it.
        onEdt(() -> null);
    }

    /**
     * Depth-first search for the first button whose text equals the given text exactly. JMenu is
     * never matched, so "Run" finds the Run button or item rather than the Run menu.
     */
    static AbstractButton button(Component c, String text) {
        if (c instanceof AbstractButton && !(c instanceof JMenu) && text.equals(((AbstractButton) c).getText())) {
            return (AbstractButton) c;
        }
        // A menu's items are in its popup, not its children, so getMenuComponents is needed to
        // reach items such as "Open...".
        Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
                : c instanceof Container ? ((Container) c).getComponents() : new Component[0];
        for (Component child : children) {
            AbstractButton b = button(child, text);
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    /**
     * Collects matches in preorder: the root first, then each child's subtree in getComponents
     * order; JMenu popups are not entered.
     */
    static <T> List<T> all(Component c, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(c)) {
            found.add(type.cast(c));
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                found.addAll(all(child, type));
            }
        }
        return found;
    }

    /** The showing dialog with this title. */
    static JDialog dialog(String title) {
        // Returns the first showing JDialog in getWindows order whose title is equal to this one.
        AtomicReference<JDialog> found = new AtomicReference<>();
        waitFor("dialog " + title, () -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof JDialog && title.equals(((Dialog) w).getTitle())) {
                    found.set((JDialog) w);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    /** The option pane of the showing message or question dialog. */
    static JOptionPane optionPane() {
        AtomicReference<JOptionPane> found = new AtomicReference<>();
        // Takes the first showing window that contains a JOptionPane, and that window's first
        // pane.
        waitFor("an option pane", () -> {
            for (Window w : Window.getWindows()) {
                List<JOptionPane> panes = all(w, JOptionPane.class);
                if (w.isShowing() && !panes.isEmpty()) {
                    found.set(panes.get(0));
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    /** Answers the showing option pane with the button of this text and returns its message. */
    static String answer(String buttonText) {
        JOptionPane pane = optionPane();
        // The message is read before the click because the pane closes with it; String.valueOf
        // turns a null message into "null".
        String message = String.valueOf(pane.getMessage());
        // Searching only within the pane keeps a same-named button elsewhere, such as the main
        // window's, from being hit.
        click(pane, buttonText);
        // Waiting for it to close keeps a later optionPane call from finding this same pane.
        waitFor("the option pane to close", () -> !pane.isShowing());
        return message;
    }

    /** Picks this file in the showing file chooser. */
    static void choose(File file) {
        AtomicReference<JFileChooser> found = new AtomicReference<>();
        waitFor("a file chooser", () -> {
            for (Window w : Window.getWindows()) {
                List<JFileChooser> choosers = all(w, JFileChooser.class);
                if (w.isShowing() && !choosers.isEmpty()) {
                    found.set(choosers.get(0));
                    return true;
                }
            }
            return false;
        });
        onEdt(() -> {
            found.get().setSelectedFile(file);
            // approveSelection closes the chooser as if the user had confirmed the file.
            found.get().approveSelection();
            return null;
        });
    }

    /** Types the text into the component; a newline is the Enter key. */
    static void type(JComponent c, String text) {
        onEdt(() -> {
            for (char ch : text.toCharArray()) {
                if (ch == '\n') {
                    // Enter goes as KEY_PRESSED with VK_ENTER. Other characters go as KEY_TYPED,
                    // which must carry VK_UNDEFINED or the KeyEvent constructor throws; characters
                    // below a space, such as tab (9), carry the Control modifier.
                    c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, ch));
                } else {
                    c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, System.currentTimeMillis(),
                            ch < ' ' ? KeyEvent.CTRL_DOWN_MASK : 0, KeyEvent.VK_UNDEFINED, ch));
                }
            }
            return null;
        });
    }

    String consoleText() {
        return onEdt(() -> console.getText());
    }

    void setEditorText(String text) {
        onEdt(() -> {
            editor.setText(text);
            return null;
        });
    }

    void waitForConsole(String expected) {
        waitFor("console to contain " + expected, () -> console.getText().contains(expected));
    }

    /**
     * Writes UTF-8 bytes into the temporary folder, replacing any file of that name, and returns
     * the file so it can be opened.
     */
    File write(String name, String content) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** Opens the file through File > Open. */
    void open(File f) {
        // The title changing to "QuavoTia: " plus the file name is what marks the load as
        // finished.
        click(window, "Open...");
        choose(f);
        waitFor("the file to open", () -> window.getTitle().equals("QuavoTia: " + f.getName()));
    }
}
