/*
 * Runs commands from the Exec Command dialog and checks the console output. The tests cover
 * argument splitting and placeholders, piping the editor text in, the command history, ending a
 * running command and swapping editor and console text.
 */
package quavotia;

import static org.junit.Assert.assertEquals;

import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.Test;

public class ExecCommandTest extends GuiFixture {

    @Test
    public void quotesAndPlaceholdersMakeTheArguments() throws Exception {
        File prog = write("prog.c", "int main;\n");
        open(prog);
        JDialog dialog = openDialog();
        // Plunge text starts selected, since the next test sorts the editor text without touching
        // it, so this click clears it.
        click(dialog, "Plunge text");

        // The single quotes keep "a  b" as one argument with both spaces. With prog.c open, %f
        // gives prog.c, %b gives prog, %d gives its directory, %c the working directory and %h the
        // home directory.
        execute(dialog, "echo 'a  b' %f %b %d %c %h");

        waitForConsole("\n");
        assertEquals("a  b prog.c prog " + tmp.getRoot().getPath() + " " + System.getProperty("user.dir")
                + " " + System.getProperty("user.home") + "\n", consoleText());
    }

    @Test
    public void plungeTextPipesTheEditorText() {
        setEditorText("b\na\n");
        JDialog dialog = openDialog();

        execute(dialog, "sort");

        waitForConsole("a\nb\n");
    }

    @Test
    public void upAndDownBrowseTheHistory() {
        JDialog dialog = openDialog();
        execute(dialog, "echo 1");
        execute(dialog, "echo 2");
        JTextField field = all(dialog, JTextField.class).get(0);

        // After Execute the field still holds echo 2, so up steps to echo 1, up at the oldest
        // entry stays there, and down moves forward again.
        press(field, KeyEvent.VK_UP);
        assertEquals("echo 1", field.getText());
        press(field, KeyEvent.VK_UP);
        assertEquals("echo 1", field.getText());
        press(field, KeyEvent.VK_DOWN);
        assertEquals("echo 2", field.getText());
    }

    @Test
    public void cancelEndsTheCommand() {
        JDialog dialog = openDialog();
        execute(dialog, "sleep 30");
        // Counts this JVM's child processes, so the test expects no other children to be running.
        waitFor("the command to start", () -> ProcessHandle.current().children().count() == 1);

        click(dialog, "Cancel");

        waitFor("the command to end", () -> ProcessHandle.current().children().count() == 0);
    }

    @Test
    public void swapBuffersExchangesEditorAndConsole() {
        setEditorText("x\n");
        // Puts x\n into the console, so the swap has different text on each side.
        window.performUniq(false);
        setEditorText("y");

        click(window, "Swap Buffers");

        assertEquals("x\n", onEdt(() -> editor.getText()));
        assertEquals("y", consoleText());
    }

    private JDialog openDialog() {
        click(window, "Exec Command");
        return dialog("Exec Command");
    }

    private static void execute(JDialog dialog, String command) {
        onEdt(() -> {
            all(dialog, JTextField.class).get(0).setText(command);
            return null;
        });
        click(dialog, "Execute");
    }

    private static void press(JTextField field, int key) {
        onEdt(() -> {
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key,
                    KeyEvent.CHAR_UNDEFINED));
            return null;
        });
    }
}
