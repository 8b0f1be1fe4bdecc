/*
 * Edits the main window's settings. The caller creates the dialog, loads each control through the
 * setter methods, then shows it. OK pushes every control's value back through TEMainWindow setters
 * in a fixed order (interpreter mode, compile command, run command, exec path, character code,
 * font, turtle field), then calls savePreferences and disposes the dialog. Cancel and the close
 * box dispose it without calling the main window.
 */
package quavotia;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Dialog that shows the main window's settings. OK hands every value back and saves them in the
 * preferences; Cancel changes nothing.
 */
public class TESettingDialog extends JDialog {

    /**
     * Receives every value when OK is pressed. It is taken from the parent, which must be a
     * TEMainWindow or the constructor's cast throws.
     */
    TEMainWindow mainWindow;

    /** Creates new form TESettingDialog */
    public TESettingDialog(Frame parent, boolean modal) {
        // The dialog is created without an owner. The parent is used only for the main-window
        // reference and for centring.
        super((Frame) null, modal);

        initComponents();

        mainWindow = (TEMainWindow) parent;

        setLocationRelativeTo(parent);

        TEFilterDialog.installEscapeCloseOperation(this);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Makes the three character-code buttons mutually exclusive. None is selected until
        // setCharCodeRadioButton picks one.
        charCodeButtonGroup = new ButtonGroup();
        interpreterModeCheckBox = new JCheckBox();
        compileCommandLabel = new JLabel();
        compileCommandTextField = new JTextField();
        execCommandLabel = new JLabel();
        execCommandTextField = new JTextField();
        execPathLabel = new JLabel();
        execPathTextField = new JTextField();
        charCodePanel = new JPanel();
        utf8RadioButton = new JRadioButton();
        shiftJisRadioButton = new JRadioButton();
        eucJpRadioButton = new JRadioButton();
        fontNameLabel = new JLabel();
        fontNameTextField = new JTextField();
        fontSizeLabel = new JLabel();
        fontSizeSpinner = new JSpinner();
        turtleFieldPathLabel = new JLabel();
        turtleFieldPathTextField = new JTextField();
        turtleFieldAutoLaunchCheckBox = new JCheckBox();
        cancelButton = new JButton();
        okButton = new JButton();

        // Closing through the window frame disposes the dialog without applying anything, the same
        // as Cancel.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        ResourceBundle bundle = ResourceBundle.getBundle("quavotia/TEBandle");
        setTitle(bundle.getString("SETTINGS"));
        setResizable(false);

        interpreterModeCheckBox.setText(bundle.getString("INTERPRETER MODE"));

        compileCommandLabel.setText(bundle.getString("COMPILE COMMAND"));

        execCommandLabel.setText(bundle.getString("RUN COMMAND"));

        execPathLabel.setText(bundle.getString("EXEC PATH"));

        charCodePanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("CHARACTER CODE")));

        charCodeButtonGroup.add(utf8RadioButton);
        // The three labels are literal charset names, not bundle strings. They are the same names
        // matched in setCharCodeRadioButton and passed in okButtonActionPerformed.
        utf8RadioButton.setText("UTF-8");

        charCodeButtonGroup.add(shiftJisRadioButton);
        shiftJisRadioButton.setText("Shift_JIS");

        charCodeButtonGroup.add(eucJpRadioButton);
        eucJpRadioButton.setText("EUC-JP");

        GroupLayout charCodePanelLayout = new GroupLayout(charCodePanel);
        charCodePanel.setLayout(charCodePanelLayout);
        charCodePanelLayout.setHorizontalGroup(
            charCodePanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(charCodePanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(utf8RadioButton)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(shiftJisRadioButton)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(eucJpRadioButton)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        charCodePanelLayout.setVerticalGroup(
            charCodePanelLayout.createParallelGroup(GroupLayout.BASELINE)
            .add(utf8RadioButton)
            .add(shiftJisRadioButton)
            .add(eucJpRadioButton)
        );

        fontNameLabel.setText(bundle.getString("FONT NAME"));

        fontSizeLabel.setText(bundle.getString("FONT SIZE"));

        // Default 14, range 6 to 72, step 1. The spinner's editor keeps typed values within this
        // range.
        fontSizeSpinner.setModel(new SpinnerNumberModel(14, 6, 72, 1));

        turtleFieldPathLabel.setText(bundle.getString("TURTLE FIELD PATH"));

        turtleFieldAutoLaunchCheckBox.setText(bundle.getString("TURTLE FIELD AUTO LAUNCH"));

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
        // The labels form one column and the fields a second, so every field starts at the same x.
        // The text fields stretch from a 300-pixel default, while the font spinner stays at 60
        // pixels.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(interpreterModeCheckBox)
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(compileCommandLabel)
                            .add(execCommandLabel)
                            .add(execPathLabel)
                            .add(fontNameLabel)
                            .add(fontSizeLabel)
                            .add(turtleFieldPathLabel))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(compileCommandTextField, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                            .add(execCommandTextField, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                            .add(execPathTextField, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                            .add(fontNameTextField, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                            .add(fontSizeSpinner, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                            .add(turtleFieldPathTextField, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)))
                    .add(charCodePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(turtleFieldAutoLaunchCheckBox)
                    .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(cancelButton)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(okButton)))
                .addContainerGap())
        );
        // Every component must appear in both this group and the horizontal group, or GroupLayout
        // throws when it lays out the dialog. Rows run top to bottom as listed, with an 18-pixel
        // gap before the buttons.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(interpreterModeCheckBox)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(compileCommandLabel)
                    .add(compileCommandTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(execCommandLabel)
                    .add(execCommandTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(execPathLabel)
                    .add(execPathTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(charCodePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(fontNameLabel)
                    .add(fontNameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(fontSizeLabel)
                    .add(fontSizeSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(turtleFieldPathLabel)
                    .add(turtleFieldPathTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(turtleFieldAutoLaunchCheckBox)
                .add(18, 18, 18)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(cancelButton)
                    .add(okButton))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * The Boolean is unboxed for setSelected, so passing null throws NullPointerException.
     */
    public void setInterpreterMode(Boolean mode) {
        interpreterModeCheckBox.setSelected(mode);
    }

    /**
     * This setter and the others that follow only load controls. Nothing reaches the main window
     * until OK is pressed.
     */
    public void setCompileCommandTextField(String s) {
        compileCommandTextField.setText(s);
    }

    public void setExecCommandTextField(String s) {
        execCommandTextField.setText(s);
    }

    public void setExecPathTextField(String s) {
        execPathTextField.setText(s);
    }

    /**
     * A name other than the three offered leaves every button unselected, and OK then keeps the
     * main window's character code.
     */
    public void setCharCodeRadioButton(String s) {
        // Matching is exact and case-sensitive, so "utf-8" or "Shift-JIS" match none of the
        // branches. A null s throws NullPointerException.
        if (s.equals("UTF-8")) {
            utf8RadioButton.setSelected(true);
        } else if (s.equals("Shift_JIS")) {
            shiftJisRadioButton.setSelected(true);
        } else if (s.equals("EUC-JP")) {
            eucJpRadioButton.setSelected(true);
        }
    }

    public void setPreferredFontName(String s) {
        fontNameTextField.setText(s);
    }

    /**
     * Autoboxed to Integer, the type okButtonActionPerformed casts the spinner value back to.
     */
    public void setPreferredFontSize(int size) {
        fontSizeSpinner.setValue(size);
    }

    public void setTurtleFieldPathName(String s) {
        turtleFieldPathTextField.setText(s);
    }

    public void setTurtleFieldAutoLaunch(boolean mode) {
        turtleFieldAutoLaunchCheckBox.setSelected(mode);
    }

    /**
     * Each value is applied through its own main-window setter, one after another, and the
     * preferences are saved once at the end.
     */
    private void okButtonActionPerformed(ActionEvent evt) {
        mainWindow.setInterpreterMode(interpreterModeCheckBox.isSelected());
        mainWindow.setCompileCommand(compileCommandTextField.getText());
        mainWindow.setExecCommand(execCommandTextField.getText());
        mainWindow.setExecPath(execPathTextField.getText());

        // The names are literals that must stay in step with setCharCodeRadioButton; the buttons'
        // label text is not read.
        if (utf8RadioButton.isSelected()) {
            mainWindow.setCharCode("UTF-8");
        } else if (shiftJisRadioButton.isSelected()) {
            mainWindow.setCharCode("Shift_JIS");
        } else if (eucJpRadioButton.isSelected()) {
            mainWindow.setCharCode("EUC-JP");
        }

        // The spinner value is an Integer from the number model. The font name is passed exactly
        // as typed, even when empty.
        mainWindow.setPreferredFont(fontNameTextField.getText(), (Integer) fontSizeSpinner.getValue());
        // The path and the auto-launch flag are passed together in one call.
        mainWindow.setTurtleField(turtleFieldPathTextField.getText(), turtleFieldAutoLaunchCheckBox.isSelected());

        // Called only after every setter has run, so the save covers the complete new set of
        // values.
        mainWindow.savePreferences();
        dispose();
    }

    /**
     * Disposes without calling any main-window setter, so edits made in the dialog are dropped.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {
        dispose();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton cancelButton;
    private ButtonGroup charCodeButtonGroup;
    private JPanel charCodePanel;
    private JLabel compileCommandLabel;
    private JTextField compileCommandTextField;
    private JRadioButton eucJpRadioButton;
    private JLabel execCommandLabel;
    private JTextField execCommandTextField;
    private JLabel execPathLabel;
    private JTextField execPathTextField;
    private JLabel fontNameLabel;
    private JTextField fontNameTextField;
    private JLabel fontSizeLabel;
    private JSpinner fontSizeSpinner;
    private JCheckBox interpreterModeCheckBox;
    private JButton okButton;
    private JRadioButton shiftJisRadioButton;
    private JLabel turtleFieldPathLabel;
    private JTextField turtleFieldPathTextField;
    private JCheckBox turtleFieldAutoLaunchCheckBox;
    private JRadioButton utf8RadioButton;
    // End of variables declaration//GEN-END:variables
}
