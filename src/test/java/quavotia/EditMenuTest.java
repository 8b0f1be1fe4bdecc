/*
 * Drives the Edit menu and the editor's right-click menu through GuiFixture and checks the editor
 * text after each step. The last test shows that Copy takes its text from whichever of editor and
 * console gained focus later.
 */
package quavotia;

import static org.junit.Assert.assertEquals;

import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

import org.junit.Test;

public class EditMenuTest extends GuiFixture {

    @Test
    public void undoTakesBackTheLastTyping() {
        type(editor, "ab");
        // Undo removes only the b, so each typed character is its own undo step.
        click(window, "Undo");
        assertEquals("a", onEdt(() -> editor.getText()));
    }

    @Test
    public void cutCopyAndPasteFromTheMenuAndTheRightClickMenu() {
        setEditorText("one two");
        select(0, 4);
        click(window, "Cut");
        assertEquals("two", onEdt(() -> editor.getText()));
        click(window, "Paste");
        assertEquals("one two", onEdt(() -> editor.getText()));

        select(4, 7);
        focus(editor);
        click(window, "Copy");
        select(0, 0);
        rightClickMenu("Paste");
        assertEquals("twoone two", onEdt(() -> editor.getText()));

        select(0, 3);
        rightClickMenu("Cut");
        // Copy with nothing selected after the cut leaves the clipboard holding two, so pasting at
        // offset 3 of "one two" gives "onetwo two".
        rightClickMenu("Copy");
        select(3, 3);
        rightClickMenu("Paste");
        assertEquals("onetwo two", onEdt(() -> editor.getText()));
    }

    @Test
    public void copyTakesTheConsoleTextWhenTheConsoleHadTheFocusLast() {
        setEditorText("editor");
        // Fills the console with EDITOR, upper-cased from the editor text, so a paste from the
        // console can be told apart from one from the editor.
        window.performTranslation(2);
        focus(editor);
        select(0, 6);
        sleep(20);
        focus(console);
        onEdt(() -> {
            console.selectAll();
            return null;
        });

        click(window, "Copy");
        select(6, 6);
        click(window, "Paste");

        assertEquals("editorEDITOR", onEdt(() -> editor.getText()));
    }

    private void select(int start, int end) {
        onEdt(() -> {
            editor.select(start, end);
            return null;
        });
    }

    private static void focus(java.awt.Component c) {
        onEdt(() -> {
            // Delivers only a FOCUS_GAINED event to the component's listeners; the real focus
            // owner is not moved.
            c.dispatchEvent(new FocusEvent(c, FocusEvent.FOCUS_GAINED));
            return null;
        });
    }

    private void rightClickMenu(String item) {
        onEdt(() -> {
            // A button-3 press at (10, 10), flagged as a popup trigger, opens the right-click
            // menu, which is then read as the first element of the selected menu path.
            editor.dispatchEvent(new MouseEvent(editor, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    0, 10, 10, 1, true, MouseEvent.BUTTON3));
            return null;
        });
        MenuElement[] path = onEdt(() -> MenuSelectionManager.defaultManager().getSelectedPath());
        JPopupMenu popup = (JPopupMenu) path[0];
        click(popup, item);
        onEdt(() -> {
            // Hides the popup so that the next call opens it afresh.
            popup.setVisible(false);
            return null;
        });
    }
}
