/*
 * Tests how Run starts the turtle field program in interpreter mode. The program is a script that
 * appends a line to a log and then sleeps, so the log's line count is the number of launches. It
 * must be launched only while it is not already running. An empty program path must warn while the
 * run still goes ahead.
 */
package quavotia;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

public class TurtleFieldTest extends GuiFixture {

    @After
    public void endTurtleField() {
        // Destroys the test process's child processes, so the sleeping script cannot outlive the
        // test.
        ProcessHandle.current().children().forEach(ProcessHandle::destroy);
    }

    @Test
    public void runLaunchesTheTurtleFieldOnlyWhenItIsNotRunning() throws Exception {
        File log = new File(tmp.getRoot(), "launches.log");
        // exec turns the shell into sleep, so destroying the child process ends the sleep itself.
        File turtleField = write("turtle-field", "#!/bin/sh\necho started >> " + log + "\nexec sleep 30\n");
        turtleField.setExecutable(true);
        window.setInterpreterMode(true);
        window.setExecCommand("echo ran");
        window.setTurtleField(turtleField.getPath(), true);
        open(write("any.txt", ""));

        run();
        waitFor("the first launch", () -> launches(log) == 1);
        run();
        // Gives a wrongful second launch time to log its line before the count is checked.
        sleep(300);
        assertEquals(1, launches(log));

        endTurtleField();
        // Once no child process is left, the program is not running, so the next Run must launch
        // it again.
        waitFor("the turtle field to end", () -> ProcessHandle.current().children().count() == 0);
        run();
        waitFor("the second launch", () -> launches(log) == 2);
    }

    @Test
    public void anEmptyPathWarnsAndTheRunGoesOn() throws Exception {
        window.setInterpreterMode(true);
        window.setExecCommand("echo ran");
        window.setTurtleField("", true);
        open(write("any.txt", ""));

        click(window, "Run");

        assertEquals("The turtle field program is not set in the settings.", answer("OK"));
        waitForConsole("ran\n");
    }

    private void run() {
        onEdt(() -> {
            // Clearing the console makes waitForConsole match only this run's output.
            console.clearAndSetText("");
            return null;
        });
        click(window, "Run");
        waitForConsole("ran\n");
    }

    private static int launches(File log) {
        try {
            // A missing log means no launch yet.
            return log.exists() ? Files.readAllLines(log.toPath()).size() : 0;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
