/*
 * Shows a small window with one Count check box and OK and Cancel buttons for the uniq filter. OK
 * reads the check box and passes its state to the main window's performUniq, which, as the filter
 * tests show, collapses adjacent equal lines and, with counting on, puts each line's run length in
 * front of it. Cancel only hides the window, so the same instance and its check box state can be
 * shown again.
 */
package quavotia;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Dialog that hands the counting option to the main window's uniq filter. It stays open after OK.
 */
public class TEUniqDialog extends JDialog {

    /**
     * Target of the OK button, set from the constructor's parent, so the parent must be a
     * TEMainWindow or the cast throws ClassCastException.
     */
    TEMainWindow mainWindow;

    /** Creates new form TEUniqDialog */
    public TEUniqDialog(Frame parent, boolean modal) {
        // The dialog gets no owner window; the parent is used only as the main window reference
        // and for placement below.
        super((Frame) null, modal);

        initComponents();

        mainWindow = (TEMainWindow) parent;

        // Runs after initComponents has packed the dialog, since centring on the parent needs the
        // final size.
        setLocationRelativeTo(parent);

        TEFilterDialog.installEscapeCloseOperation(this);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        countCheckBox = new JCheckBox();
        cancelButton = new JButton();
        okButton = new JButton();

        ResourceBundle bundle = ResourceBundle.getBundle("quavotia/TEBandle");
        setTitle(bundle.getString("UNIQ"));
        setResizable(false);

        countCheckBox.setText(bundle.getString("COUNT"));

        cancelButton.setText(bundle.getString("CANCEL"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        okButton.setText(bundle.getString("OK"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // A fixed 18-pixel gap separates the check box from the buttons, and the two buttons sit a
        // related-item gap apart.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(countCheckBox)
                .add(18, 18, 18)
                .add(cancelButton)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(okButton)
                .addContainerGap())
        );
        // All three controls share one row, aligned on their text baselines.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(countCheckBox)
                    .add(cancelButton)
                    .add(okButton))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void okButtonActionPerformed(ActionEvent evt) {
        // Passes only the check box state as it is at the moment of the click.
        mainWindow.performUniq(countCheckBox.isSelected());
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        setVisible(false);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton cancelButton;
    private JCheckBox countCheckBox;
    private JButton okButton;
    // End of variables declaration//GEN-END:variables
}
