package quavotia;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * Starts the turtle field, the separate turtle-graphics program that beginners' programs draw in.
 */
public class TFLauncher {

    TEMainWindow mainWindow;

    String commandPath;

    /**
     * The turtle field started last; null until the first launch.
     */
    Process turtleField = null;

    public TFLauncher(TEMainWindow win) {
        mainWindow = win;
    }

    public void setCommandPath(String path) {
        commandPath = path;
    }

    /**
     * Starts the program at the command path unless the one started before still runs. Its output
     * is read away so that it never blocks on a full pipe. Failures only warn, so the caller's Run
     * goes on.
     */
    public void launch() {
        if (turtleField != null && turtleField.isAlive()) {
            return;
        }

        if (commandPath == null || commandPath.length() == 0) {
            showWarning(ResourceBundle.getBundle("quavotia/TEBandle").getString("TURTLE FIELD PATH IS NOT SET"));
            return;
        }

        try {
            ProcessBuilder pb = new ProcessBuilder(commandPath);
            pb.redirectErrorStream(true);
            turtleField = pb.start();
            mainWindow.new InputStreamThread(turtleField.getInputStream()).start();
        } catch (IOException e) {
            showWarning(ResourceBundle.getBundle("quavotia/TEBandle").getString("CANNOT LAUNCH THE TURTLE FIELD")
                    + " " + commandPath);
        }
    }

    private void showWarning(String message) {
        JOptionPane.showMessageDialog(mainWindow,
                message,
                ResourceBundle.getBundle("quavotia/TEBandle").getString("WARNING"),
                JOptionPane.WARNING_MESSAGE);
    }
}
