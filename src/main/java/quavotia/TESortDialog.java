/*
 * Shows a fixed-size dialog where the user picks sorting options and a sort key, then hands those
 * choices to the main window's performSort. The constructor builds the Swing components, wires
 * each button and check box to a private handler, and binds Escape and Enter. Three check-box
 * handlers keep boolean fields in step with their boxes by flipping them on each click. The sort
 * key is read only when OK is pressed, from the mnemonic of the selected radio button. Cancel and
 * Escape hide the dialog, while OK passes the settings to the main window.
 */
package quavotia;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;

/**
 * A sorting dialog class.
 */
public class TESortDialog extends JDialog {
    /**
     * Receives the sort request. It is assigned from the constructor's parent argument, which must
     * be a TEMainWindow, or the cast throws ClassCastException.
     */
    TEMainWindow mainWindow;
    /**
     * Each of these three flags starts false to match its unchecked box and is flipped by that
     * box's action handler. It mirrors the box only while every change arrives as an action event,
     * so setting a box's state in code without firing an event would leave flag and box out of
     * step.
     */
    private boolean ignoreCase = false;
    private boolean reverseOrder = false;
    private boolean numericSort   = false;
    /**
     * Overwritten from the selected radio button at the start of every performSorting call before
     * it is passed on, so this starting value of 1 never reaches performSort.
     */
    private int  sortingKey = 1;

    public TESortDialog(java.awt.Frame parent, boolean modal) {
        // The dialog is created with no owner frame; parent is used only for the main-window
        // reference and for positioning.
        super((Frame) null, modal);
        initComponents();
        mainWindow = (TEMainWindow)parent;
        // Centring comes after initComponents has fixed the 480 by 250 size, so it is computed
        // from the final size.
        setLocationRelativeTo(parent);
        installEscapeCloseOperation(this);
        // Must follow initComponents, because okButton is null until then; makes Enter activate OK
        // and so run performSorting.
        getRootPane().setDefaultButton(okButton);
    }

    /**
     * Makes the escape key behave like the window close button.
     * 
     * @param dialog Dialog that is closed by the escape key.
     */
    public static void installEscapeCloseOperation(final JDialog dialog) {
        // Dispatching WINDOW_CLOSING instead of hiding directly sends Escape through the same path
        // as the title-bar close button, so the dialog's default close operation and any window
        // listeners run.
        Action dispatchClosing = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {
                dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
            }
        };

        JRootPane root = dialog.getRootPane();
        KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        // WHEN_IN_FOCUSED_WINDOW makes Escape fire whichever component in the dialog holds focus.
        root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(stroke, "com.spodding.tackline.dispatch:WINDOW_CLOSING");
        // This ActionMap key must equal the InputMap value exactly, or the keystroke resolves to
        // no action.
        root.getActionMap().put("com.spodding.tackline.dispatch:WINDOW_CLOSING", dispatchClosing);  
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        sortKeyButtonGroup = new ButtonGroup();
        cancelButton = new JButton();
        okButton = new JButton();
        sortingOptionsPanel = new JPanel();
        reverseOrderCheckBox = new JCheckBox();
        ignoreCaseCheckBox = new JCheckBox();
        numericCheckBox = new JCheckBox();
        sortingKeyPanel = new JPanel();
        key1RadioButton = new JRadioButton();
        key2RadioButton = new JRadioButton();
        key3RadioButton = new JRadioButton();
        key4RadioButton = new JRadioButton();
        key5RadioButton = new JRadioButton();
        key0RadioButton = new JRadioButton();

        // The window is fixed at 480 by 250 and not resizable, and no pack call follows, so the
        // layouts below must fit inside this size rather than set it.
        setTitle("Sort lines");
        setResizable(false);
        setSize(new Dimension(480, 250));
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    cancelButtonActionPerformed(evt);
                }
            });

        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    okButtonActionPerformed(evt);
                }
            });

        // Panel titles, check box labels and the whole-line label come from this bundle, while the
        // digit buttons and OK and Cancel use literal text. getBundle and getString throw
        // MissingResourceException if the bundle or a key is absent, which stops the dialog from
        // being built.
        ResourceBundle bundle = ResourceBundle.getBundle("quavotia/TEBandle"); 
        sortingOptionsPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("SORTING OPTIONS")));
        sortingOptionsPanel.setToolTipText(bundle.getString("SORTING OPTION"));
        sortingOptionsPanel.setName("Sorting options");
        reverseOrderCheckBox.setText(bundle.getString("REVERSE ORDER"));
        reverseOrderCheckBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    reverseOrderCheckBoxActionPerformed(evt);
                }
            });

        ignoreCaseCheckBox.setText(bundle.getString("IGNORE CASE"));
        ignoreCaseCheckBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    ignoreCaseCheckBoxActionPerformed(evt);
                }
            });

        numericCheckBox.setText(bundle.getString("NUMERIC SORT"));
        numericCheckBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    numericCheckBoxActionPerformed(evt);
                }
            });

        GroupLayout sortingOptionsPanelLayout = new GroupLayout(sortingOptionsPanel);
        sortingOptionsPanel.setLayout(sortingOptionsPanelLayout);
        // Lays the three check boxes in one row after an 18-pixel indent, each pinned to a fixed
        // width of 124, 129 and 128 pixels; the trailing container gap absorbs any spare width.
        sortingOptionsPanelLayout.setHorizontalGroup(
            sortingOptionsPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(sortingOptionsPanelLayout.createSequentialGroup()
                      .addGap(18, 18, 18)
                      .addComponent(reverseOrderCheckBox, GroupLayout.PREFERRED_SIZE, 124, GroupLayout.PREFERRED_SIZE)
                      .addPreferredGap(ComponentPlacement.RELATED)
                      .addComponent(ignoreCaseCheckBox, GroupLayout.PREFERRED_SIZE, 129, GroupLayout.PREFERRED_SIZE)
                      .addPreferredGap(ComponentPlacement.RELATED)
                      .addComponent(numericCheckBox, GroupLayout.PREFERRED_SIZE, 128, GroupLayout.PREFERRED_SIZE)
                      .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // The BASELINE group keeps the three check box labels on one text line.
        sortingOptionsPanelLayout.setVerticalGroup(
            sortingOptionsPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(sortingOptionsPanelLayout.createSequentialGroup()
                      .addContainerGap()
                      .addGroup(sortingOptionsPanelLayout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(reverseOrderCheckBox)
                                .addComponent(ignoreCaseCheckBox)
                                .addComponent(numericCheckBox))
                      .addContainerGap(17, Short.MAX_VALUE))
        );
        sortingKeyPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("SORT KEY")));
        // All six radio buttons share one ButtonGroup, so selecting one clears the others.
        sortKeyButtonGroup.add(key1RadioButton);
        // The mnemonic is both the Alt shortcut and the sort key read by performSorting, so it
        // must stay the digit shown on the button.
        key1RadioButton.setMnemonic('1');
        key1RadioButton.setText("1");
        sortKeyButtonGroup.add(key2RadioButton);
        key2RadioButton.setMnemonic('2');
        key2RadioButton.setText("2");
        sortKeyButtonGroup.add(key3RadioButton);
        key3RadioButton.setMnemonic('3');
        key3RadioButton.setText("3");
        key3RadioButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    key3RadioButtonActionPerformed(evt);
                }
            });

        sortKeyButtonGroup.add(key4RadioButton);
        key4RadioButton.setMnemonic('4');
        key4RadioButton.setText("4");
        sortKeyButtonGroup.add(key5RadioButton);
        key5RadioButton.setMnemonic('5');
        key5RadioButton.setText("5");
        sortKeyButtonGroup.add(key0RadioButton);
        key0RadioButton.setMnemonic('0');
        // Whole line, with mnemonic '0' and hence key 0, starts selected, so OK has a selection to
        // read even if the user never touches the key buttons.
        key0RadioButton.setSelected(true);
        key0RadioButton.setText(bundle.getString("WHOLE LINE"));
        GroupLayout sortingKeyPanelLayout = new GroupLayout(sortingKeyPanel);
        sortingKeyPanel.setLayout(sortingKeyPanelLayout);
        // Places the whole-line button first at 110 pixels, then a stretchable gap, then the five
        // digit buttons separated by unrelated-size gaps, with an 84-pixel right margin.
        sortingKeyPanelLayout.setHorizontalGroup(
            sortingKeyPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(sortingKeyPanelLayout.createSequentialGroup()
                      .addGap(22, 22, 22)
                      .addComponent(key0RadioButton, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                      .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                      .addComponent(key1RadioButton, GroupLayout.PREFERRED_SIZE, 46, GroupLayout.PREFERRED_SIZE)
                      .addPreferredGap(ComponentPlacement.UNRELATED)
                      .addComponent(key2RadioButton)
                      .addPreferredGap(ComponentPlacement.UNRELATED)
                      .addComponent(key3RadioButton)
                      .addPreferredGap(ComponentPlacement.UNRELATED)
                      .addComponent(key4RadioButton)
                      .addPreferredGap(ComponentPlacement.UNRELATED)
                      .addComponent(key5RadioButton)
                      .addGap(84, 84, 84))
        );
        // Gives the five digit buttons one shared width, the largest of their preferred widths, so
        // the row stays evenly spaced; the whole-line button is left out and keeps its own
        // 110-pixel width.
        sortingKeyPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {key1RadioButton, key2RadioButton, key3RadioButton, key4RadioButton, key5RadioButton});

        sortingKeyPanelLayout.setVerticalGroup(
            sortingKeyPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(sortingKeyPanelLayout.createSequentialGroup()
                      .addContainerGap()
                      .addGroup(sortingKeyPanelLayout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(key1RadioButton)
                                .addComponent(key2RadioButton)
                                .addComponent(key3RadioButton)
                                .addComponent(key4RadioButton)
                                .addComponent(key5RadioButton)
                                .addComponent(key0RadioButton))
                      .addContainerGap(20, Short.MAX_VALUE))
        );
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The inner parallel group is not resizable, so its width is the key panel's fixed 429
        // pixels and the options panel, whose maximum is unbounded, stretches to match it. The OK
        // and Cancel row is aligned to the trailing edge 32 pixels in, with Cancel to the left of
        // OK.
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                      .addGap(23, 23, 23)
                      .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                                .addComponent(sortingKeyPanel, GroupLayout.PREFERRED_SIZE, 429, GroupLayout.PREFERRED_SIZE)
                                .addComponent(sortingOptionsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                      .addGap(0, 20, Short.MAX_VALUE))
            .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                      .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                      .addComponent(cancelButton)
                      .addPreferredGap(ComponentPlacement.RELATED)
                      .addComponent(okButton)
                      .addGap(32, 32, 32))
        );
        // Stacks the options panel, the key panel, then the two buttons on a shared baseline, each
        // panel at its preferred height.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                      .addGap(17, 17, 17)
                      .addComponent(sortingOptionsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                      .addPreferredGap(ComponentPlacement.UNRELATED)
                      .addComponent(sortingKeyPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                      .addGap(12, 12, 12)
                      .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(okButton)
                                .addComponent(cancelButton))
                      .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }//GEN-END:initComponents

    /**
     * Only hides the dialog; the flags and the radio selection are kept, so showing the same
     * instance again restores the earlier choices.
     */
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        setVisible(false);
    }//GEN-LAST:event_cancelButtonActionPerformed

    /**
     * Flips the flag instead of reading numericCheckBox.isSelected(), relying on flag and box
     * starting equal and changing together on each click.
     */
    private void numericCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_numericCheckBoxActionPerformed
        if (numericSort)
            numericSort = false;
        else 
            numericSort = true;
    }//GEN-LAST:event_numericCheckBoxActionPerformed

    /**
     * Same toggle rule as the numeric handler: one flip per click of the ignore-case box.
     */
    private void ignoreCaseCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_ignoreCaseCheckBoxActionPerformed
        if (ignoreCase)
            ignoreCase = false;
        else 
            ignoreCase = true;
    }//GEN-LAST:event_ignoreCaseCheckBoxActionPerformed

    /**
     * Runs the sort with the current settings; the dialog is not hidden here, so it stays open
     * after OK.
     */
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        performSorting();
    }//GEN-LAST:event_okButtonActionPerformed

    /**
     * Same toggle rule as the other check boxes: one flip per click of the reverse-order box.
     */
    private void reverseOrderCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_reverseOrderCheckBoxActionPerformed
        if (reverseOrder)
            reverseOrder = false;
        else 
            reverseOrder = true;
    }//GEN-LAST:event_reverseOrderCheckBoxActionPerformed

    private void key3RadioButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_key3RadioButtonActionPerformed
    }//GEN-LAST:event_key3RadioButtonActionPerformed

    /**
     * Sorts text table in main screen.
     */
    private void performSorting() {
        // Not null here, since key0 is selected when the dialog is built and nothing in this class
        // clears the group.
        ButtonModel buttonModel = sortKeyButtonGroup.getSelection();
        // The selected button's mnemonic doubles as the sort key. Digit mnemonics are stored as
        // the key codes VK_0 to VK_9, so subtracting VK_0 gives the digit, and the whole-line
        // button gives 0. Any new key button needs a single-digit mnemonic for this to hold.
        sortingKey = buttonModel.getMnemonic() - KeyEvent.VK_0;
        // Passes the settings in the order key, ignore case, reverse, numeric. With Whole line
        // selected and only Reverse order ticked, the call is performSort(0, false, true, false).
        mainWindow.performSort(sortingKey, ignoreCase, reverseOrder, numericSort);
    }

    /**
     * Assigned in initComponents, which the constructor calls first, so every handler and
     * performSorting can use these references.
     */
    private javax.swing.JButton cancelButton;
    private javax.swing.JCheckBox ignoreCaseCheckBox;
    private javax.swing.JRadioButton key0RadioButton;
    private javax.swing.JRadioButton key1RadioButton;
    private javax.swing.JRadioButton key2RadioButton;
    private javax.swing.JRadioButton key3RadioButton;
    private javax.swing.JRadioButton key4RadioButton;
    private javax.swing.JRadioButton key5RadioButton;
    private javax.swing.JCheckBox numericCheckBox;
    private javax.swing.JButton okButton;
    private javax.swing.JCheckBox reverseOrderCheckBox;
    private javax.swing.ButtonGroup sortKeyButtonGroup;
    private javax.swing.JPanel sortingKeyPanel;
    private javax.swing.JPanel sortingOptionsPanel;

}
