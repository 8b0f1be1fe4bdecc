/*
 * A command-entry dialog passes a typed command line and a plunge flag to the main window's
 * execCommandLine, and keeps every submitted line in a history. The Up and Down arrow keys in the
 * text field step through that history. Pressing Enter in the field and clicking Execute both go
 * through executeButtonActionPerformed, which ignores empty input. Cancel asks the main window to
 * kill the running process and only hides the dialog, while Escape sends a window-closing event,
 * which disposes it under DISPOSE_ON_CLOSE.
 */
package quavotia;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class TEExecCommandDialog extends JDialog {

    /**
     * Lines in the order they were submitted, duplicates included; empty lines are never added.
     */
    ArrayList<String> commandHistory;

    KeyListener textFieldKeyListener;

    /**
     * History position read by the arrow keys; each execution resets it to the last entry.
     */
    int currentIndex = 0;

    /**
     * Starts true to match the checkbox, which initComponents selects; flipped by every checkbox
     * action.
     */
    private boolean plungePipe = true;

    TEMainWindow mainWindow;

    /** Creates new form TEExecCommandDialog */
    public TEExecCommandDialog(Frame parent, boolean modal) {

        // The dialog gets no owner frame; parent is used only for placement and as the main
        // window.
        super((Frame) null, modal);

        // Parent must be a TEMainWindow, or this cast throws ClassCastException.
        mainWindow = (TEMainWindow) parent;

        // Must run before setDefaultButton and addKeyListener below, which use the components it
        // creates.
        initComponents();

        setLocationRelativeTo(parent);

        commandHistory = new ArrayList<String>();

        textFieldKeyListener = new KeyListener() {

            @Override
            public void keyPressed(KeyEvent ev) {

                final int keyCode = ev.getKeyCode();

                // バイパス
                if (commandHistory.size() <= 0) {
                    return;
                }

                switch (keyCode) {
                    // 上矢印
                    case KeyEvent.VK_UP:
                        // Up moves to an older entry, clamped at 0. With history [a, b, c], after
                        // running c the index is 2, so Up shows b, Up again shows a, and a further
                        // Up stays on a.
                        currentIndex--;
                        if (currentIndex < 0) {
                            currentIndex = 0;
                        }
                        commandLineTextField.setText(commandHistory.get(currentIndex));
                        break;

                    // 下矢印
                    case KeyEvent.VK_DOWN:
                        // Down moves to a newer entry, clamped at the last index; from index 2 in
                        // a three-entry list it shows c again.
                        currentIndex++;
                        if (currentIndex > commandHistory.size() - 1) {
                            currentIndex = commandHistory.size() - 1;
                        }
                        commandLineTextField.setText(commandHistory.get(currentIndex));
                        break;
                }

            }

            @Override
            public void keyReleased(KeyEvent ev) {
            }

            @Override
            public void keyTyped(KeyEvent ev) {
            }

        };

        // Escape closes through the same window-closing path as the title-bar close button.
        installEscapeCloseOperation(this);

        // Makes Execute the button that Enter triggers when the focused component does not consume
        // the key.
        getRootPane().setDefaultButton(executeButton);

        commandLineTextField.addKeyListener(textFieldKeyListener);

    }

    /**
     * Binds Escape anywhere in the focused window to an action that dispatches WINDOW_CLOSING, so
     * the dialog's default close operation decides what happens.
     */
    public static void installEscapeCloseOperation(final JDialog dialog) {

        Action dispatchClosing = new AbstractAction() {
            public void actionPerformed(ActionEvent event) {
                dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
            }
        };

        JRootPane root = dialog.getRootPane();
        // The same string key links this InputMap entry to the ActionMap entry on the next line;
        // both must match.
        root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "com.spodding.tackline.dispatch:WINDOW_CLOSING");
        root.getActionMap().put("com.spodding.tackline.dispatch:WINDOW_CLOSING", dispatchClosing);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        commandLineTextField = new JTextField();
        cancelButton = new JButton();
        executeButton = new JButton();
        plungeTextCheckBox = new JCheckBox();

        // Closing by Escape or the title bar disposes the dialog, unlike Cancel, which only hides
        // it.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Every label comes from this bundle; a missing key throws MissingResourceException.
        ResourceBundle bundle = ResourceBundle.getBundle("quavotia/TEBandle");
        setTitle(bundle.getString("EXEC COMMAND"));
        setResizable(false);

        commandLineTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                commandLineTextFieldActionPerformed(evt);
            }
        });

        cancelButton.setText(bundle.getString("CANCEL"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        executeButton.setText(bundle.getString("EXECUTE"));
        executeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                executeButtonActionPerformed(evt);
            }
        });

        plungeTextCheckBox.setSelected(true);
        plungeTextCheckBox.setText(bundle.getString("PLUNGE TEXT"));
        plungeTextCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                plungeTextCheckBoxActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(layout.createParallelGroup(GroupLayout.TRAILING, false).add(layout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(plungeTextCheckBox).add(102, 102, 102).add(cancelButton).addPreferredGap(LayoutStyle.RELATED).add(executeButton, GroupLayout.PREFERRED_SIZE, 99, GroupLayout.PREFERRED_SIZE)).add(GroupLayout.LEADING, layout.createSequentialGroup().add(19, 19, 19).add(commandLineTextField, GroupLayout.PREFERRED_SIZE, 514, GroupLayout.PREFERRED_SIZE))).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(18, 18, 18).add(commandLineTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(18, 18, 18).add(layout.createParallelGroup(GroupLayout.BASELINE).add(cancelButton).add(executeButton).add(plungeTextCheckBox)).addContainerGap(23, Short.MAX_VALUE)));

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Toggles instead of reading isSelected, so it stays in step with the box only because both
     * start true and each action flips the selection once.
     */
    private void plungeTextCheckBoxActionPerformed(ActionEvent evt) {
        if (plungePipe) {
            plungePipe = false;
        } else {
            plungePipe = true;
        }
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        // The process is killed before the dialog hides, so Cancel stops a command that is still
        // running.
        mainWindow.killRunningProcess(true);
        setVisible(false);
    }

    private void executeButtonActionPerformed(ActionEvent evt) {
        String line = commandLineTextField.getText();
        // Empty input neither runs a command nor adds to the history.
        if (line.length() > 0) {
            mainWindow.execCommandLine(commandLineTextField.getText(), plungePipe);
            commandHistory.add(line);
            // Points at the newest entry, so the first Up after executing shows the entry before
            // it.
            currentIndex = commandHistory.size() - 1;
        }
    }

    private void commandLineTextFieldActionPerformed(ActionEvent evt) {
        // Enter in the field runs the same path as the Execute button; the event is not used, so
        // null is passed.
        executeButtonActionPerformed(null);
    }    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton cancelButton;
    private JTextField commandLineTextField;
    private JButton executeButton;
    private JCheckBox plungeTextCheckBox;
    // End of variables declaration//GEN-END:variables
}
