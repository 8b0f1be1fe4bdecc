/*
 * A find dialog hides itself and passes the typed text and a case flag to the main window's
 * findString. The flag is kept in step with the checkbox through a change listener. Enter in the
 * text field and the Find button take the same path. Cancel hides the dialog, and Escape sends a
 * window-closing event, which also hides it under JDialog's default close operation, so the text
 * and checkbox keep their state for the next showing.
 */
package quavotia;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class TEFindDialog extends JDialog {

    // 大文字小文字を無視
    private boolean ignoreCase = false;

    /**
     * Receives each search request; set from the constructor's parent.
     */
    TEMainWindow mainWindow;

    /** Creates new form TEFindDialog */
    public TEFindDialog(Frame parent, boolean modal) {

        // The dialog gets no owner frame; parent is used only for placement and as the main
        // window.
        super((Frame) null, modal);

        // Parent must be a TEMainWindow, or this cast throws ClassCastException.
        mainWindow = (TEMainWindow)parent;

        initComponents();

        setLocationRelativeTo(parent);

        setResizable(false);

        // Escape dispatches WINDOW_CLOSING, which hides the dialog.
        installEscapeCloseOperation(this);

        // Makes Find the button that Enter triggers when the focused component does not consume
        // the key.
        getRootPane().setDefaultButton(findButton);

    }

    /**
     * Binds Escape in the focused window to an action that sends WINDOW_CLOSING; the shared string
     * key must match in the InputMap and the ActionMap.
     */
    public static void installEscapeCloseOperation(final JDialog dialog) {

        Action dispatchClosing = new AbstractAction() {
            public void actionPerformed(ActionEvent event) {
                dialog.dispatchEvent(new WindowEvent(dialog,
                        WindowEvent.WINDOW_CLOSING));
            }
        };
        JRootPane root = dialog.getRootPane();
        root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "com.spodding.tackline.dispatch:WINDOW_CLOSING");
        root.getActionMap().put("com.spodding.tackline.dispatch:WINDOW_CLOSING",
                dispatchClosing);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        findTextField = new JTextField();
        ignoreCaseCheckBox = new JCheckBox();
        cancelButton = new JButton();
        findButton = new JButton();

        ResourceBundle bundle = ResourceBundle.getBundle("quavotia/TEBandle");
        setTitle(bundle.getString("FIND"));

        findTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                findTextFieldActionPerformed(evt);
            }
        });

        ignoreCaseCheckBox.setText(bundle.getString("IGNORE CASE"));
        // A change listener rather than an action listener, so the field is refreshed on any model
        // change of the box.
        ignoreCaseCheckBox.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                ignoreCaseCheckBoxStateChanged(evt);
            }
        });

        cancelButton.setText(bundle.getString("CANCEL"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        findButton.setText(bundle.getString("FIND"));
        findButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                findButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(GroupLayout.LEADING).add(findTextField).add(layout.createSequentialGroup().add(ignoreCaseCheckBox).addPreferredGap(LayoutStyle.RELATED, 94, Short.MAX_VALUE).add(cancelButton).addPreferredGap(LayoutStyle.UNRELATED).add(findButton, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE))).addContainerGap()));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, layout.createSequentialGroup().add(15, 15, 15).add(findTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(18, 18, 18).add(layout.createParallelGroup(GroupLayout.BASELINE).add(cancelButton).add(findButton).add(ignoreCaseCheckBox)).addContainerGap(16, Short.MAX_VALUE)));

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void findTextFieldActionPerformed(ActionEvent evt) {
        // Enter in the field searches the same way as the Find button; the event is unused, so
        // null is passed.
        findButtonActionPerformed(null);
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        // Only hides; the typed text and checkbox survive for the next time the dialog is shown.
        this.setVisible(false);
    }

    private void findButtonActionPerformed(ActionEvent evt) {
        // The dialog is hidden before the search runs; empty text is passed through unchecked.
        this.setVisible(false);
        mainWindow.findString(findTextField.getText(), ignoreCase);
    }

    // change events also fire on rollover and press, so read the selection state
    private void ignoreCaseCheckBoxStateChanged(ChangeEvent evt) {
        // The field starts false, matching the box, which is unselected when created.
        ignoreCase = ignoreCaseCheckBox.isSelected();
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton cancelButton;
    private JButton findButton;
    private JTextField findTextField;
    private JCheckBox ignoreCaseCheckBox;
    // End of variables declaration//GEN-END:variables
}
