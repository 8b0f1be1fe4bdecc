/*
 * Tests the main window. Closing it with unsaved edits must ask whether to save, Cancel must keep
 * it open, and its bounds must carry over to a new window. It also tests which bracket the editor
 * pairs with the one beside the caret.
 */
package quavotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class WindowTest extends GuiFixture {

    @Test
    public void closingAsksToSaveAndCancelKeepsTheWindowWhileItsBoundsAreRemembered() {
        Rectangle bounds = new Rectangle(100, 120, 640, 480);
        onEdt(() -> {
            window.setBounds(bounds);
            return null;
        });
        waitFor("the window to move", () -> window.getBounds().equals(bounds));
        // Typing one character leaves unsaved changes, so closing asks.
        type(editor, "x");

        // Posted with invokeLater because the closing handler shows a modal question that the test
        // must answer.
        SwingUtilities.invokeLater(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
        assertEquals("Do you want to save the changes you made?", answer("Cancel"));

        assertTrue(window.isShowing());
        assertEquals(bounds, startNewWindow().getBounds());
    }

    @Test
    public void theBracketBesideTheCaretMarksItsPartner() {
        setEditorText("f(a[1]) (]");

        // In "f(a[1]) (]", caret 1 sits before "(" at 1, whose partner ")" is at 6; caret 7 sits
        // after that ")", and its partner is 1.
        caret(1);
        assertEquals(6, editor.nextPairedParenthesesPosition);
        caret(7);
        assertEquals(1, editor.prevPairedParenthesesPosition);
        caret(3);
        assertEquals(5, editor.nextPairedParenthesesPosition);

        // Caret 10 follows "]" at 9, which does not pair with "(" at 8, so -1. At caret 4, with
        // "[" before and "1" after, both positions are expected to be -1.
        caret(10);
        assertEquals(-1, editor.prevPairedParenthesesPosition);
        caret(4);
        assertEquals(-1, editor.nextPairedParenthesesPosition);
        assertEquals(-1, editor.prevPairedParenthesesPosition);
    }

    private void caret(int pos) {
        onEdt(() -> {
            editor.setCaretPosition(pos);
            return null;
        });
    }
}
