/*
 * Offers four character translations as mutually exclusive radio buttons, with lower case
 * preselected. Each press of OK passes a code from 1 to 4 to TEMainWindow.performTranslation.
 * Cancel only hides the dialog, so the last choice is still selected the next time it is shown.
 * The main-window reference comes from the parent frame passed to the constructor.
 */
package quavotia;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JRadioButton;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Dialog that hands the chosen translation to the main window's tr filter. It stays open after OK.
 */
public class TETrDialog extends JDialog {

    /**
     * Set from the parent frame in the constructor, so the parent must be a TEMainWindow or the
     * cast throws ClassCastException.
     */
    TEMainWindow mainWindow;

    /** Creates new form TETrDialog */
    public TETrDialog(Frame parent, boolean modal) {
        // The dialog has no owner window. The parent is used only for the main-window reference
        // and for centring.
        super((Frame) null, modal);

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

        // Groups the four buttons so that at most one is selected. Together with the preselection
        // below, exactly one choice is always set, and OK always sends a code.
        trButtonGroup = new ButtonGroup();
        lowerCaseRadioButton = new JRadioButton();
        upperCaseRadioButton = new JRadioButton();
        zenkakuToHankakuRadioButton = new JRadioButton();
        hankakuToZenkakuRadioButton = new JRadioButton();
        cancelButton = new JButton();
        okButton = new JButton();

        ResourceBundle bundle = ResourceBundle.getBundle("quavotia/TEBandle");
        setTitle(bundle.getString("TR"));
        setResizable(false);

        trButtonGroup.add(lowerCaseRadioButton);
        // Preselected so that pressing OK without clicking anything sends code 1.
        lowerCaseRadioButton.setSelected(true);
        lowerCaseRadioButton.setText(bundle.getString("LOWER CASE"));

        trButtonGroup.add(upperCaseRadioButton);
        upperCaseRadioButton.setText(bundle.getString("UPPER CASE"));

        trButtonGroup.add(zenkakuToHankakuRadioButton);
        zenkakuToHankakuRadioButton.setText(bundle.getString("FULL-WIDTH TO HALF-WIDTH"));

        trButtonGroup.add(hankakuToZenkakuRadioButton);
        hankakuToZenkakuRadioButton.setText(bundle.getString("HALF-WIDTH TO FULL-WIDTH"));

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
        // All four buttons sit in one left-aligned column, with Cancel followed by OK beneath
        // them.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(lowerCaseRadioButton)
                    .add(upperCaseRadioButton)
                    .add(zenkakuToHankakuRadioButton)
                    .add(hankakuToZenkakuRadioButton)
                    .add(layout.createSequentialGroup()
                        .add(cancelButton)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(okButton)))
                .addContainerGap())
        );
        // The buttons stack with related gaps, then an 18-pixel gap separates them from the button
        // row, which aligns on the text baseline.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(lowerCaseRadioButton)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(upperCaseRadioButton)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(zenkakuToHankakuRadioButton)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(hankakuToZenkakuRadioButton)
                .add(18, 18, 18)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(cancelButton)
                    .add(okButton))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Codes by button: lower case 1, upper case 2, full-width to half-width 3, half-width to
     * full-width 4. These numbers must match what performTranslation expects. For example,
     * choosing upper case and pressing OK calls performTranslation(2). The dialog stays up for
     * another run.
     */
    private void okButtonActionPerformed(ActionEvent evt) {
        if (lowerCaseRadioButton.isSelected()) {
            mainWindow.performTranslation(1);
        } else if (upperCaseRadioButton.isSelected()) {
            mainWindow.performTranslation(2);
        } else if (zenkakuToHankakuRadioButton.isSelected()) {
            mainWindow.performTranslation(3);
        } else if (hankakuToZenkakuRadioButton.isSelected()) {
            mainWindow.performTranslation(4);
        }
    }

    /**
     * Hides rather than disposes, so the chosen translation is kept for the next showing.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {
        setVisible(false);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton cancelButton;
    private JRadioButton hankakuToZenkakuRadioButton;
    private JRadioButton lowerCaseRadioButton;
    private JButton okButton;
    private ButtonGroup trButtonGroup;
    private JRadioButton upperCaseRadioButton;
    private JRadioButton zenkakuToHankakuRadioButton;
    // End of variables declaration//GEN-END:variables
}
