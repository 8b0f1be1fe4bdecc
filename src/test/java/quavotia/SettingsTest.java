/*
 * Drives the Settings dialog. OK must apply the run command, font size and interpreter mode and
 * keep them for a new window; Cancel must change nothing. The Current Directory button must list
 * the open file's folder, or warn when no file is open.
 */
package quavotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.Test;

public class SettingsTest extends GuiFixture {

    @Test
    public void okChangesWhatRunExecutesAndTheFontAndBothLastOverARestart() throws Exception {
        click(window, "Settings");
        JDialog settings = dialog("Settings");
        onEdt(() -> {
            // The command field is found by its text "./a.out", the default once preferences are
            // cleared.
            field(settings, "./a.out").setText("echo changed");
            // The first spinner is the one the assertions below check as the editor's font size.
            all(settings, JSpinner.class).get(0).setValue(20);
            return null;
        });
        click(settings, "Interpreter mode (no compile step)");
        click(settings, "OK");

        assertEquals(20, editor.getFont().getSize());
        // In interpreter mode the Compile button is disabled.
        assertFalse(onEdt(() -> button(window, "Compile").isEnabled()));
        open(write("any.txt", ""));
        click(window, "Run");
        // The console shows "$ ", the command and a space, then the command's output on its own
        // line.
        waitForConsole("$ echo changed \nchanged\n");

        // A new window reads the saved preferences, so matching values show the settings were
        // kept.
        TEMainWindow again = startNewWindow();
        assertEquals("echo changed", again.execCommand);
        assertEquals(20, all(again, TEEditorPane.class).get(0).getFont().getSize());
        assertFalse(onEdt(() -> button(again, "Compile").isEnabled()));
    }

    @Test
    public void cancelChangesNothing() {
        click(window, "Settings");
        JDialog settings = dialog("Settings");
        onEdt(() -> {
            field(settings, "./a.out").setText("echo changed");
            return null;
        });
        click(settings, "Cancel");

        assertEquals("./a.out", window.execCommand);
        assertEquals("./a.out", startNewWindow().execCommand);
    }

    @Test
    public void currentDirectoryListsTheOpenFilesFolder() throws Exception {
        write("b.txt", "");
        open(write("a.c", ""));

        click(window, "Current Directory");
        JDialog list = dialog("Current Directory");

        List<Object> names = new ArrayList<>();
        JList<?> files = all(list, JList.class).get(0);
        for (int i = 0; i < files.getModel().getSize(); i++) {
            names.add(files.getModel().getElementAt(i));
        }
        // The folder holds only these two files, listed as a.c then b.txt.
        assertEquals(List.of("a.c", "b.txt"), names);
        // The dialog's first label shows the folder's path.
        assertEquals(tmp.getRoot().getPath(), all(list, JLabel.class).get(0).getText());
        click(list, "OK");
        waitFor("the list to close", () -> !list.isShowing());
    }

    @Test
    public void currentDirectoryWithNoFileOnlyWarns() {
        click(window, "Current Directory");
        assertEquals("File is not opened.", answer("OK"));
    }

    /**
     * Returns the first text field in the dialog whose text equals this one; throwing
     * AssertionError otherwise fails the test with the text in the message.
     */
    private static JTextField field(JDialog dialog, String text) {
        for (JTextField f : all(dialog, JTextField.class)) {
            if (f.getText().equals(text)) {
                return f;
            }
        }
        throw new AssertionError("no field with " + text);
    }
}
