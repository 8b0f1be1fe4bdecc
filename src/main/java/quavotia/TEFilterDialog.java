/*
 * A filter dialog collects a regular expression, one of three output modes and two option flags,
 * and sends them to the main window's performFiltering. OK first checks that the expression is
 * non-empty and compiles, and it stays on the current dialog whether or not the check passes. The
 * chosen values are also kept in package-visible fields, holding whatever the last OK read. Cancel
 * hides the dialog. Escape sends a window-closing event, and because no close operation is set,
 * JDialog's default of hiding applies.
 */
package quavotia;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class TEFilterDialog extends JDialog {

    /**
     * Assigned on every OK press, before validation, so it can hold an expression that was
     * rejected.
     */
    String regexString;
    // マッチタイプ
    int matchingType;
    /**
     * Mirrors the line-number checkbox at the last successful OK.
     */
    boolean addLineNumber;
    /**
     * Mirrors the dot-all checkbox at the last successful OK; it is passed on rather than used in
     * validation here.
     */
    boolean dotAllFlag;
    TEMainWindow mainWindow;

    /** Creates new form TEFilterDialog */
    public TEFilterDialog(Frame parent, boolean modal) {

        // The dialog gets no owner frame; parent is used only for placement and as the main
        // window.
        super((Frame)null, modal);

        initComponents();

        // Parent must be a TEMainWindow, or this cast throws ClassCastException.
        mainWindow = (TEMainWindow)parent;

        setLocationRelativeTo(parent);

        setResizable(false);

        // Escape dispatches WINDOW_CLOSING, which hides this dialog under JDialog's default close
        // operation.
        installEscapeCloseOperation(this);

    }

    /**
     * Maps Escape in the focused window to an action that sends WINDOW_CLOSING; the shared string
     * key ties the InputMap entry to the ActionMap entry.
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

        // Grouping the three radio buttons lets only one be selected at a time; matched string
        // starts selected.
        outputButtonGroup = new ButtonGroup();
        jScrollPane1 = new JScrollPane();
        regexTextArea = new JTextArea();
        jLabel1 = new JLabel();
        outputPanel = new JPanel();
        matchedStringRadioButton = new JRadioButton();
        matchedLineRadioButton = new JRadioButton();
        matchedLine2RadioButton = new JRadioButton();
        cancelButton = new JButton();
        OkButton = new JButton();
        addLineNumberCheckBox = new JCheckBox();
        dotAllCheckBox = new JCheckBox();

        ResourceBundle bundle = ResourceBundle.getBundle("quavotia/TEBandle");
        setTitle(bundle.getString("FILTER"));
        setResizable(false);

        // The wrapping five-row area lets long or multi-line expressions be entered; newlines
        // typed here become part of the pattern.
        regexTextArea.setColumns(20);
        regexTextArea.setLineWrap(true);
        regexTextArea.setRows(5);
        jScrollPane1.setViewportView(regexTextArea);

        jLabel1.setText(bundle.getString("REGULAR EXPRESSION:"));

        // Titled border groups the three output-mode radio buttons.
        outputPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("OUTPUT")));

        outputButtonGroup.add(matchedStringRadioButton);
        matchedStringRadioButton.setSelected(true);
        matchedStringRadioButton.setText(bundle.getString("MATCHED STRING"));

        outputButtonGroup.add(matchedLineRadioButton);
        matchedLineRadioButton.setText(bundle.getString("MATCHED LINE"));

        outputButtonGroup.add(matchedLine2RadioButton);
        matchedLine2RadioButton.setText(bundle.getString("LINES CONTAINING PATTERN"));
        matchedLine2RadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                matchedLine2RadioButtonActionPerformed(evt);
            }
        });

        GroupLayout outputPanelLayout = new GroupLayout(outputPanel);
        outputPanel.setLayout(outputPanelLayout);
        outputPanelLayout.setHorizontalGroup(
                outputPanelLayout.createParallelGroup(GroupLayout.LEADING).add(outputPanelLayout.createSequentialGroup().addContainerGap().add(outputPanelLayout.createParallelGroup(GroupLayout.LEADING).add(matchedStringRadioButton).add(matchedLineRadioButton).add(matchedLine2RadioButton)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        outputPanelLayout.setVerticalGroup(
                outputPanelLayout.createParallelGroup(GroupLayout.LEADING).add(outputPanelLayout.createSequentialGroup().add(matchedStringRadioButton).addPreferredGap(LayoutStyle.RELATED).add(matchedLineRadioButton).addPreferredGap(LayoutStyle.RELATED).add(matchedLine2RadioButton).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        cancelButton.setText(bundle.getString("CANCEL"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        OkButton.setText(bundle.getString("OK"));
        OkButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                OkButtonActionPerformed(evt);
            }
        });

        addLineNumberCheckBox.setText(bundle.getString("LINE NUMBER"));

        dotAllCheckBox.setText(bundle.getString("DOT ALL"));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(GroupLayout.LEADING, false).add(layout.createSequentialGroup().add(outputPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(cancelButton).addPreferredGap(LayoutStyle.RELATED).add(OkButton)).add(dotAllCheckBox).add(addLineNumberCheckBox))).add(jLabel1).add(jScrollPane1)).add(0, 13, Short.MAX_VALUE)));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(13, 13, 13).add(jLabel1).addPreferredGap(LayoutStyle.RELATED).add(jScrollPane1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED, 12, Short.MAX_VALUE).add(layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, layout.createSequentialGroup().add(addLineNumberCheckBox).add(5, 5, 5).add(dotAllCheckBox).add(18, 18, 18).add(layout.createParallelGroup(GroupLayout.BASELINE).add(cancelButton).add(OkButton))).add(GroupLayout.TRAILING, outputPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap(18, Short.MAX_VALUE)));

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Reads and validates the expression, translates the radio and checkbox states into fields,
     * then hands all four to the main window.
     */
    private void OkButtonActionPerformed(ActionEvent evt) {

        regexString = regexTextArea.getText();

        // Empty or uncompilable input stops here: performFiltering is not called and the dialog
        // stays open.
        if (!isCorrectRegex(regexString)) {
            return;
        }
        
        // Checked in fixed order; because the group allows one selection, at most one branch can
        // match.
        if (matchedStringRadioButton.isSelected()) {
            matchingType = 0;
        }
        else if (matchedLineRadioButton.isSelected()) {
            matchingType = 1;
        }
        else if (matchedLine2RadioButton.isSelected()) {
            matchingType = 2;
        }
        else {
            // Reached only when no radio button is selected.
            matchingType = -1;
        }


        if (addLineNumberCheckBox.isSelected()) {
            addLineNumber = true;
        }
        else {
            addLineNumber = false;            
        }
        if (dotAllCheckBox.isSelected()) {
            dotAllFlag = true;
        }
        else {
            dotAllFlag = false;
        }



        // The dialog is not hidden afterwards, so several filters can be run in a row.
        mainWindow.performFiltering(regexString, matchingType, addLineNumber, dotAllFlag);
        
    }

    /**
     * Hides without touching the fields, so they keep the values from the last OK.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {
        setVisible(false);
    }

    private void matchedLine2RadioButtonActionPerformed(ActionEvent evt) {
    }

    /**
     * Empty text returns false without a message; a PatternSyntaxException shows a warning and
     * returns false. Compilation uses default flags, and the compiled pattern is discarded.
     */
    private boolean isCorrectRegex(String regex) {

        if (regex.length() == 0) {
            return false;
        }

        try {
            Pattern.compile(regex);
        } catch (PatternSyntaxException e) {
            // Both the message and the title are looked up in the same bundle used for the labels.
            JOptionPane.showMessageDialog(this, ResourceBundle.getBundle("quavotia/TEBandle").getString("ERROR FOUND IN THE REGULAR EXPRESSION"), ResourceBundle.getBundle("quavotia/TEBandle").getString("WARNING"), JOptionPane.WARNING_MESSAGE);
            return false;
        }

        return true;
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton OkButton;
    private JCheckBox addLineNumberCheckBox;
    private JButton cancelButton;
    private JCheckBox dotAllCheckBox;
    private JLabel jLabel1;
    private JScrollPane jScrollPane1;
    private JRadioButton matchedLine2RadioButton;
    private JRadioButton matchedLineRadioButton;
    private JRadioButton matchedStringRadioButton;
    private ButtonGroup outputButtonGroup;
    private JPanel outputPanel;
    private JTextArea regexTextArea;
    // End of variables declaration//GEN-END:variables
}
