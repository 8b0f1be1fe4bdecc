/*
 * Collects a regular expression, a replacement string and a dot-all choice, then hands them to the
 * main window's performReplacement when OK is pressed. Before that, OK checks the expression with
 * isCorrectRegex, which shows a warning on a syntax error and silently rejects an empty pattern.
 * The dialog stays open after a replacement, so it can be applied again. Cancel and the Escape key
 * hide the dialog rather than disposing of it, so the typed text is kept for the next use.
 * installEscapeCloseOperation is static and can be used on any JDialog.
 */
package quavotia;

import java.awt.Font;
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
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * 文字列置換に必要な情報を集めるウィンドウ
 */
public class TEReplaceDialog extends JDialog {
    
    /**
     * Text of the regex area as of the last OK press; it is stored even when the expression is
     * then rejected.
     */
    String regexString;
    /**
     * Text of the replacement area as of the last OK press, stored before the regex check as well.
     */
    String replaceString;
    /**
     * Receives the replacement request; it is set by casting the constructor's parent.
     */
    TEMainWindow mainWindow;
    /**
     * Copy of the checkbox state, updated only when OK passes the regex check.
     */
    boolean dotAllFlag;
    
    
    /**
     * Creates new form TEReplaceDialog
     */
    public TEReplaceDialog(Frame parent, boolean modal) {
        // The dialog is created with no owner, although parent is still used for placement and as
        // the target of replacements.
        super((Frame) null, modal);

        // parent must be a TEMainWindow; any other Frame makes this cast throw ClassCastException.
        this.mainWindow = (TEMainWindow) parent;
        this.dotAllFlag = false;
        
        initComponents();
        setLocationRelativeTo(parent);
        this.setResizable(false);
        // Escape now closes the dialog the same way the window's close button does.
        installEscapeCloseOperation(this);
        
    }
    
    /**
     * 引数のダイアログで escape キーを押されたときの動作を追加する
     */
    public static void installEscapeCloseOperation(final JDialog dialog) {
        // Rather than hiding the dialog directly, the action posts a WINDOW_CLOSING event. The
        // dialog's default close operation and any WindowListeners then run exactly as they do for
        // the title-bar close button.
        Action dispatchClosing = new AbstractAction() {

            public void actionPerformed(ActionEvent event) {
                dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
            }
        };
        JRootPane root = dialog.getRootPane();
        // Escape with no modifiers, bound WHEN_IN_FOCUSED_WINDOW so it fires whichever child has
        // focus, including the text areas.
        KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        // The action key only has to match the one used in the action map below; its text has no
        // other meaning.
        root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(stroke, "com.spodding.tackline.dispatch:WINDOW_CLOSING");
        root.getActionMap().put("com.spodding.tackline.dispatch:WINDOW_CLOSING", dispatchClosing);
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        jLabel1 = new JLabel();
        jScrollPane1 = new JScrollPane();
        regexTextArea = new JTextArea();
        jLabel2 = new JLabel();
        jScrollPane2 = new JScrollPane();
        replaceToTextArea = new JTextArea();
        CancelButton = new JButton();
        OkButton = new JButton();
        dotAllCheckBox = new JCheckBox();
        jLabel3 = new JLabel();

        // Every visible string comes from this bundle; a missing bundle or key throws
        // MissingResourceException while the dialog is being built.
        ResourceBundle bundle = ResourceBundle.getBundle("quavotia/TEBandle"); // NOI18N
        setTitle(bundle.getString("REPLACE")); // NOI18N
        jLabel1.setText(bundle.getString("REGULAR EXPRESSION:")); // NOI18N

        // Both text areas wrap long lines and start at 5 rows by 20 columns inside their scroll
        // panes.
        regexTextArea.setColumns(20);
        regexTextArea.setLineWrap(true);
        regexTextArea.setRows(5);
        jScrollPane1.setViewportView(regexTextArea);

        jLabel2.setText(bundle.getString("REPLACE TO")); // NOI18N

        replaceToTextArea.setColumns(20);
        replaceToTextArea.setLineWrap(true);
        replaceToTextArea.setRows(5);
        jScrollPane2.setViewportView(replaceToTextArea);

        CancelButton.setText(bundle.getString("CANCEL")); // NOI18N
        CancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                CancelButtonActionPerformed(evt);
            }
        });

        OkButton.setText(bundle.getString("OK")); // NOI18N
        OkButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                OkButtonActionPerformed(evt);
            }
        });

        dotAllCheckBox.setText(bundle.getString("DOT ALL")); // NOI18N
        dotAllCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dotAllCheckBoxActionPerformed(evt);
            }
        });

        // Small-font hint shown beside the replacement label.
        jLabel3.setFont(new Font("Lucida Grande", 0, 10)); // NOI18N
        jLabel3.setText(bundle.getString("NTH_MATCHED_GROUP")); // NOI18N
        jLabel3.setHorizontalTextPosition(SwingConstants.RIGHT);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The label row, the two scroll panes and the button row are stacked with a 16 pixel left
        // inset. The Cancel and OK buttons are pushed to the right edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                   .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(jScrollPane2))
                   .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(jScrollPane1))
                   .add(GroupLayout.LEADING, layout.createSequentialGroup()
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(CancelButton)
                        .add(18, 18, 18)
                        .add(OkButton))
                   .add(GroupLayout.LEADING, layout.createSequentialGroup()
                        .add(16, 16, 16)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                           .add(layout.createSequentialGroup()
                                .add(jLabel1, GroupLayout.DEFAULT_SIZE, 262, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(dotAllCheckBox))
                           .add(layout.createSequentialGroup()
                                .add(jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(18, 18, 18)
                                .add(jLabel3, GroupLayout.PREFERRED_SIZE, 157, GroupLayout.PREFERRED_SIZE)))))
                    .addContainerGap())
        );
        // The replacement pane is fixed at 84 pixels high, while the gap above the buttons can
        // grow from 18 pixels.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(11, 11, 11)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(dotAllCheckBox))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(18, 18, 18)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel2)
                    .add(jLabel3, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jScrollPane2, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED, 18, Short.MAX_VALUE)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(CancelButton)
                    .add(OkButton))
                .add(18, 18, 18))
        );

        // Sizes the dialog from its preferred sizes; the constructor then prevents resizing.
        pack();
    }// </editor-fold>//GEN-END:initComponents
    
  private void OkButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_OkButtonActionPerformed
      // Both fields are read before validation, so they keep the latest text even when OK is
      // refused.
      this.regexString = this.regexTextArea.getText();
      this.replaceString = this.replaceToTextArea.getText();
      // An empty or malformed pattern leaves the dialog open and skips the replacement; only the
      // malformed case shows a warning.
      if (!isCorrectRegex(this.regexString))
          return;
      if (this.dotAllCheckBox.isSelected())
          this.dotAllFlag = true;
      else
          this.dotAllFlag = false;
      // The dialog is not hidden here, so the user can press OK again or change the fields; Cancel
      // or Escape closes it.
      this.mainWindow.performReplacement(this.regexString,
                                         this.replaceString,
                                         this.dotAllFlag);
  }//GEN-LAST:event_OkButtonActionPerformed
  
  private void CancelButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_CancelButtonActionPerformed
      // Hides rather than disposes, so the same instance and its text can be shown again.
      this.setVisible(false);
  }//GEN-LAST:event_CancelButtonActionPerformed
  
  /**
   * The checkbox state is read in OkButtonActionPerformed, so toggling it needs no handling here.
   */
  private void dotAllCheckBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_dotAllCheckBoxActionPerformed
  }//GEN-LAST:event_dotAllCheckBoxActionPerformed
  
    /*
     * 正規表現の書式確認
     *
     * @param str 確認対象の文字列
     * @return 正しく書かれた正規表現である場合は true, それ以外は false
     */
    private boolean isCorrectRegex(String str) {
        // An empty pattern is rejected without any message.
        if (str.length() == 0) return false;
        try {
            // Compiled only to check the syntax, and the Pattern object is discarded. For example,
            // "a(b" throws for the unclosed group and leads to the warning below.
            Pattern.compile(str);
        } catch (PatternSyntaxException ex) {
            // The message and title come from the same bundle as the labels; the modal warning
            // blocks until the user dismisses it.
            JOptionPane.showMessageDialog(this,
                    java.util.ResourceBundle.getBundle("quavotia/TEBandle").getString("ERROR FOUND IN THE REGULAR EXPRESSION"),
                    java.util.ResourceBundle.getBundle("quavotia/TEBandle").getString("WARNING"),
                    JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }
  
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton CancelButton;
    private JButton OkButton;
    private JCheckBox dotAllCheckBox;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    /**
     * Source of regexString, read again on each OK press.
     */
    private JTextArea regexTextArea;
    /**
     * Source of replaceString, passed unchanged to performReplacement.
     */
    private JTextArea replaceToTextArea;
    // End of variables declaration//GEN-END:variables
    
}
