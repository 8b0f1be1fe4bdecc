package quavotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CompileRunTest extends GuiFixture {

    @Test
    public void compileWithNoSavedFileSaysToSaveFirst() {
        click(window, "Compile");
        assertEquals("You need to write source code and save it before compiling.\n", consoleText());
    }

    @Test
    public void runIsRefusedUntilACompileEndedWithZero() throws Exception {
        open(write("hello.c", "#include <stdio.h>\nint main(void) { puts(\"hello\"); return 0; }\n"));

        click(window, "Run");
        assertEquals("You need to compile the source program first.\n", consoleText());

        click(window, "Compile");
        waitForConsole("Terminated normally.");
        assertTrue(consoleText().startsWith("Compiling...\n$ cc hello.c -lm \n"));

        click(window, "Run");
        waitForConsole("Terminated normally.");
        assertEquals("Running program...\n$ ./a.out \nhello\n\nTerminated normally.\n", consoleText());
    }

    @Test
    public void aFailedCompileKeepsRunRefused() throws Exception {
        open(write("bad.c", "int main(void) { return }\n"));

        String output = window.checkCompileError();

        assertTrue(output, output.contains("error"));
        assertTrue(output, output.endsWith("\nExited with code 1\n"));
        click(window, "Run");
        assertEquals("You need to compile the source program first.\n", consoleText());
    }

    @Test
    public void interpreterModeRunsASavedFileWithoutCompiling() throws Exception {
        window.setInterpreterMode(true);
        window.setExecCommand("sh %f");
        assertFalse(onEdt(() -> button(window, "Compile").isEnabled()));

        click(window, "Run");
        assertEquals("You need to write source code and save it before execution.\n", consoleText());

        open(write("hi.sh", "echo hi\n"));
        click(window, "Run");
        waitForConsole("hi\n\nTerminated normally.\n");
    }

    @Test
    public void breakEndsTheRunningProgram() throws Exception {
        window.setInterpreterMode(true);
        window.setExecCommand("sleep 30");
        open(write("any.txt", ""));
        click(window, "Run");
        waitFor("the program to start", () -> ProcessHandle.current().children().count() == 1);

        click(window, "Break");

        waitForConsole("\nInterrupted.\n");
        waitFor("the program to end", () -> ProcessHandle.current().children().count() == 0);
    }

    @Test
    public void typingIntoTheConsoleReachesTheProgramUntilCtrlE() throws Exception {
        window.setInterpreterMode(true);
        window.setExecCommand("cat");
        open(write("any.txt", ""));
        click(window, "Run");
        waitFor("the program to start", () -> ProcessHandle.current().children().count() == 1);

        type(console, "hello\n");
        waitForConsole("hello\nhello\n");
        type(console, "\u0005");

        waitForConsole("hello\nhello\n\nTerminated normally.\n");
    }
}
