package quavotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Exercises New, Open, Save, Save As and Save Outputs against files in the temporary folder. Each
 * prompt is answered through the fixture, and then the test checks the editor text, the window
 * title and the file contents.
 */
public class FileMenuTest extends GuiFixture {

    @Test
    public void newAsksToSaveAChangedTextAndThenClearsIt() throws Exception {
        open(write("a.txt", "old\n"));
        type(editor, "x");

        click(window, "New");
        assertEquals("Do you want to save the changes you made?", answer("No"));

        // Answering No discards the typed x: the editor clears, the title loses the file name and
        // a.txt keeps old.
        waitFor("the editor to clear", () -> editor.getText().isEmpty());
        assertEquals("QuavoTia", window.getTitle());
        assertEquals("old\n", read(new File(tmp.getRoot(), "a.txt")));
    }

    @Test
    public void newKeepsTheTextWhenItsSaveDoesNotHappenOrThePromptIsClosed() throws Exception {
        setEditorText("keep");

        click(window, "New");
        answer("Yes");
        // The save asked for by Yes is refused because of the space in the name, and after that OK
        // the text is not cleared.
        choose(new File(tmp.getRoot(), "a b.c"));
        answer("OK");
        assertEquals("keep", onEdt(() -> editor.getText()));

        click(window, "New");
        Window prompt = SwingUtilities.getWindowAncestor(optionPane());
        onEdt(() -> {
            // Closing the prompt window counts as neither yes nor no, and New is dropped.
            prompt.dispatchEvent(new WindowEvent(prompt, WindowEvent.WINDOW_CLOSING));
            return null;
        });
        waitFor("the prompt to close", () -> !prompt.isShowing());
        assertEquals("keep", onEdt(() -> editor.getText()));
    }

    @Test
    public void openReadsTheFileInTheSetCharacterCode() throws Exception {
        File f = new File(tmp.getRoot(), "sjis.txt");
        Files.write(f.toPath(), "かめ\r\nturtle".getBytes("Shift_JIS"));
        window.setCharCode("Shift_JIS");

        open(f);

        // The CRLF becomes a plain newline and a newline is added after the last line; loading
        // does not mark the text as changed.
        assertEquals("かめ\nturtle\n", onEdt(() -> editor.getText()));
        assertFalse(editor.isContentModified());
    }

    @Test
    public void saveAsRefusesASpaceAndOverwritesOnlyAfterTheQuestion() throws Exception {
        setEditorText("new text");

        click(window, "Save As...");
        choose(new File(tmp.getRoot(), "a b.c"));
        assertEquals("File name \"a b.c\" contains white space.", answer("OK"));
        assertFalse(new File(tmp.getRoot(), "a b.c").exists());

        File existing = write("prog.c", "old");
        click(window, "Save As...");
        choose(existing);
        assertEquals("File \"prog.c\" exists. Do you want to overwrite it?", answer("Cancel"));
        assertEquals("old", read(existing));

        click(window, "Save As...");
        choose(existing);
        answer("OK");
        assertEquals("new text", read(existing));
        // A completed Save As makes prog.c the current file, named in the title, and a later Save
        // writes to it.
        assertEquals("QuavoTia: prog.c", window.getTitle());

        type(editor, "!");
        click(window, "Save");
        assertEquals("new text!", read(existing));
        assertFalse(editor.isContentModified());

        File other = write("other.c", "other");
        click(window, "Save As...");
        choose(other);
        // A cancelled Save As leaves prog.c current, so the next Save writes there and other.c is
        // untouched.
        answer("Cancel");
        type(editor, "?");
        click(window, "Save");
        assertEquals("other", read(other));
        assertEquals("new text!?", read(existing));
    }

    @Test
    public void saveOutputsWritesTheConsoleText() throws Exception {
        setEditorText("b\na\n");
        // Sorts the editor lines into the console, giving a\nb\n to save.
        window.performSort(0, false, false, false);

        click(window, "Save Outputs...");
        File out = new File(tmp.getRoot(), "out.txt");
        choose(out);

        // The test polls for the file, since it may be written after the chooser returns.
        waitFor("the outputs file", () -> out.exists());
        assertTrue(read(out).equals("a\nb\n"));
    }
}
