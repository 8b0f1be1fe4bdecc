/*
 * Tests the help window. With the help address set to a local page, Open Web Page shows that page.
 * Set followed by Home makes a second page the main window's help address. An activated link loads
 * its target, and Back then steps through the visited pages in reverse.
 */
package quavotia;

import static org.junit.Assert.assertEquals;

import java.awt.Frame;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JEditorPane;
import javax.swing.JTextField;
import javax.swing.event.HyperlinkEvent;

import org.junit.Test;

public class HelpTest extends GuiFixture {

    @Test
    public void setHomeLinkAndBackShowLocalPages() throws Exception {
        File a = write("a.html", "<html><body><p>Page A</p></body></html>");
        File b = write("b.html", "<html><body><p>Page B</p><a href=\"a.html\">to A</a></body></html>");
        // The address is set before the click, so the help window opens on page A.
        window.setHelpURI(a.toURI().toString());

        click(window, "Open Web Page");
        TEHelpWindow help = helpWindow();
        JEditorPane page = all(help, JEditorPane.class).get(0);
        waitForPage(page, "Page A");

        onEdt(() -> {
            all(help, JTextField.class).get(0).setText(b.toURI().toString());
            return null;
        });
        click(help, "Set");
        click(help, "Home");
        waitForPage(page, "Page B");
        // Set has stored the text field's address on the main window.
        assertEquals(b.toURI().toString(), window.helpURI);

        onEdt(() -> {
            // Fires the event as if the user had clicked the link; only a listener on the pane
            // loads the target.
            page.fireHyperlinkUpdate(new HyperlinkEvent(page, HyperlinkEvent.EventType.ACTIVATED, a.toURI().toURL()));
            return null;
        });
        waitForPage(page, "Page A");

        // History is A, B, A; the first Back returns to B and the second to A.
        click(help, "Back");
        waitForPage(page, "Page B");
        click(help, "Back");
        waitForPage(page, "Page A");
    }

    /**
     * Polls the frames for a showing help window and returns the first one found.
     */
    private static TEHelpWindow helpWindow() {
        AtomicReference<TEHelpWindow> found = new AtomicReference<>();
        waitFor("the help window", () -> {
            for (Frame f : Frame.getFrames()) {
                if (f instanceof TEHelpWindow && f.isShowing()) {
                    found.set((TEHelpWindow) f);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    private static void waitForPage(JEditorPane page, String text) {
        waitFor(text, () -> page.getText().contains(text));
    }
}
