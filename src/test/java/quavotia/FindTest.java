package quavotia;

import static org.junit.Assert.assertEquals;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * Drives the Find dialog and the Find Next and Find Previous menu items, reading the result as the
 * first highlight the editor holds.
 */
public class FindTest extends GuiFixture {

    @Test
    public void findHighlightsTheFirstMatchWithOrWithoutCase() {
        setEditorText("Abc abc ABC");

        // A case-sensitive search skips Abc and abc and highlights the ABC at offset 8; ignoring
        // case finds Abc at 0.
        find("ABC", false);
        assertEquals("ABC", highlighted());

        find("ABC", true);
        assertEquals("Abc", highlighted());
    }

    @Test
    public void findSaysWhenTheStringIsNotThere() {
        setEditorText("abc");
        find("xyz", false);
        assertEquals("\"xyz\" not found.", answer("OK"));
        assertEquals(0, editor.getHighlighter().getHighlights().length);
    }

    @Test
    public void findNextAndPreviousWrapAround() {
        setEditorText("a1 a2 a3");
        find("a", false);
        assertEquals(0, highlightStart());

        click(window, "Find Next");
        assertEquals(3, highlightStart());
        click(window, "Find Next");
        // From the match at 6, the next search wraps to 0, and from 0 the previous search wraps
        // back to 6.
        click(window, "Find Next");
        assertEquals(0, highlightStart());

        click(window, "Find Previous");
        assertEquals(6, highlightStart());
        click(window, "Find Previous");
        assertEquals(3, highlightStart());
    }

    private void find(String text, boolean ignoreCase) {
        click(window, "Find");
        JDialog dialog = dialog("Find");
        onEdt(() -> {
            all(dialog, JTextField.class).get(0).setText(text);
            // The first check box is taken as the ignore-case option.
            all(dialog, JCheckBox.class).get(0).setSelected(ignoreCase);
            return null;
        });
        click(dialog, "Find");
    }

    private int highlightStart() {
        // Throws ArrayIndexOutOfBoundsException if nothing is highlighted.
        return onEdt(() -> editor.getHighlighter().getHighlights()[0].getStartOffset());
    }

    private String highlighted() {
        return onEdt(() -> {
            javax.swing.text.Highlighter.Highlight h = editor.getHighlighter().getHighlights()[0];
            return editor.getText(h.getStartOffset(), h.getEndOffset() - h.getStartOffset());
        });
    }
}
