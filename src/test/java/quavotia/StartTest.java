/*
 * Starts the application through TEMainWindow.main, without GuiFixture's setup. It checks the main
 * window's title, the labelled buttons of its content pane, its top-level menus and its single
 * editor and console pane. It also checks that the About dialog has a "build" label with the
 * package's implementation version.
 */
package quavotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static quavotia.GuiFixture.all;
import static quavotia.GuiFixture.click;
import static quavotia.GuiFixture.dialog;
import static quavotia.GuiFixture.onEdt;
import static quavotia.GuiFixture.waitFor;

import java.awt.Frame;
import java.awt.Window;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;

import org.junit.After;
import org.junit.Test;

public class StartTest {

    /**
     * Without GuiFixture this class must dispose the windows itself.
     */
    @After
    public void closeWindows() {
        onEdt(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
            return null;
        });
    }

    @Test
    public void mainOpensTheWindowWithItsButtonsPanesAndMenus() {
        // The window may not be showing when main returns, so the frames are polled for it.
        TEMainWindow.main(new String[0]);

        AtomicReference<TEMainWindow> started = new AtomicReference<>();
        waitFor("the main window", () -> {
            for (Frame f : Frame.getFrames()) {
                if (f instanceof TEMainWindow && f.isShowing()) {
                    started.set((TEMainWindow) f);
                    return true;
                }
            }
            return false;
        });
        TEMainWindow window = started.get();

        assertEquals("QuavoTia", window.getTitle());
        // Buttons with empty text are dropped, so only labelled ones are compared, in tree order.
        List<String> buttons = onEdt(() -> all(window.getContentPane(), AbstractButton.class).stream()
                .map(AbstractButton::getText).filter(t -> !t.isEmpty()).collect(Collectors.toList()));
        assertEquals(List.of("Compile", "Run", "Break", "Current Directory"), buttons);
        List<String> menus = onEdt(() -> all(window.getJMenuBar(), JMenu.class).stream()
                .map(JMenu::getText).collect(Collectors.toList()));
        // all does not enter menu popups, so only the menu bar's top-level menus are listed.
        assertEquals(List.of("File", "Edit", "Filter", "Run", "Help"), menus);
        assertEquals(1, all(window, TEEditorPane.class).size());
        assertEquals(1, all(window, TEConsolePane.class).size());

        click(window, "About QuavoTia...");
        JDialog about = dialog("About QuavoTia...");
        // getImplementationVersion returns null when the package declares no version; the label
        // must then read "build null".
        String version = String.valueOf(TEMainWindow.class.getPackage().getImplementationVersion());
        assertNotNull(onEdt(() -> all(about, JLabel.class).stream()
                .filter(l -> ("build " + version).equals(l.getText())).findFirst().orElse(null)));
        click(about, "OK");
        waitFor("About to close", () -> !about.isShowing());
    }
}
