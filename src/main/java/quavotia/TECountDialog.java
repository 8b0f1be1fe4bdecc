/*
 * Lets the user tick any of four columns (line number, word count, character count, line text) and
 * passes the four flags to TEMainWindow.performCounting each time OK is pressed. The constructor
 * builds the controls, takes the main window from the parent frame and centres the dialog on it.
 * Cancel only hides the dialog, so the ticks are still there the next time it is shown.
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
 * Dialog that hands the chosen columns to the main window's counting filter. It stays open after
 * OK.
 */
public class TECountDialog extends JDialog {

    /**
     * Set from the parent frame in the constructor, so the parent must be a TEMainWindow or the
     * cast throws ClassCastException.
     */
    TEMainWindow mainWindow;

    /** Creates new form TECountDialog */
    public TECountDialog(Frame parent, boolean modal) {
        // The dialog is created with no owner. The parent passed in is used only for the
        // main-window reference and for centring.
        super((Frame) null, modal);

        // Components are built and packed first so the dialog already has its final size when
        // setLocationRelativeTo centres it.
        initComponents();

        mainWindow = (TEMainWindow) parent;

        setLocationRelativeTo(parent);

        // Uses the escape-close helper shared with the other dialogs through TEFilterDialog.
        TEFilterDialog.installEscapeCloseOperation(this);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        lineNumberCheckBox = new JCheckBox();
        wordCountCheckBox = new JCheckBox();
        charCountCheckBox = new JCheckBox();
        lineTextCheckBox = new JCheckBox();
        cancelButton = new JButton();
        okButton = new JButton();

        // Every caption comes from the quavotia/TEBandle bundle, and a missing key throws
        // MissingResourceException while the dialog is being built.
        ResourceBundle bundle = ResourceBundle.getBundle("quavotia/TEBandle");
        setTitle(bundle.getString("COUNT"));
        setResizable(false);

        lineNumberCheckBox.setText(bundle.getString("LINE NUMBER"));

        wordCountCheckBox.setText(bundle.getString("WORD COUNT"));

        charCountCheckBox.setText(bundle.getString("CHARACTER COUNT"));

        lineTextCheckBox.setText(bundle.getString("LINE TEXT"));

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
        // The check boxes and the button row share one left-aligned column, with Cancel placed to
        // the left of OK.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(lineNumberCheckBox)
                    .add(wordCountCheckBox)
                    .add(charCountCheckBox)
                    .add(lineTextCheckBox)
                    .add(layout.createSequentialGroup()
                        .add(cancelButton)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(okButton)))
                .addContainerGap())
        );
        // The boxes stack with related gaps, then an 18-pixel gap separates them from the buttons,
        // which align on their text baseline.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(lineNumberCheckBox)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(wordCountCheckBox)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(charCountCheckBox)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(lineTextCheckBox)
                .add(18, 18, 18)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(cancelButton)
                    .add(okButton))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Reads the four states at the moment OK is pressed, in the order line number, word count,
     * character count, line text. This order must match performCounting's parameters.
     */
    private void okButtonActionPerformed(ActionEvent evt) {
        mainWindow.performCounting(lineNumberCheckBox.isSelected(),
                                   wordCountCheckBox.isSelected(),
                                   charCountCheckBox.isSelected(),
                                   lineTextCheckBox.isSelected());
    }

    /**
     * Hides the dialog instead of disposing it, so the check-box states survive until the next
     * showing.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {
        setVisible(false);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton cancelButton;
    private JCheckBox charCountCheckBox;
    private JCheckBox lineNumberCheckBox;
    private JCheckBox lineTextCheckBox;
    private JButton okButton;
    private JCheckBox wordCountCheckBox;
    // End of variables declaration//GEN-END:variables
}
