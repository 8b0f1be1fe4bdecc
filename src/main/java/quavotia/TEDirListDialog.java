/*
 * Lists the directory that holds a given file. The constructor resolves the file to an absolute
 * path, takes its parent, reads and sorts the entry names, then fills a label with the path and a
 * list with the names. After that the dialog only displays them; OK or the close box disposes it,
 * and nothing refreshes the list while it is open.
 */
package quavotia;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Dialog that shows the folder of the working file and the names of the files in it, sorted.
 */
public class TEDirListDialog extends JDialog {

    /** Creates new form TEDirListDialog */
    public TEDirListDialog(Frame parent, boolean modal, File workingFile) {
        super(parent, modal);

        initComponents();

        // getAbsoluteFile comes first because a bare relative name such as notes.txt has a null
        // parent, while its absolute form has the current working directory as its parent.
        File dir = workingFile.getAbsoluteFile().getParentFile();
        // list returns bare names, not paths, and includes subdirectories. It returns null if the
        // directory cannot be read, and the sort on the next line then throws
        // NullPointerException.
        String[] names = dir.list();
        // Natural String order is by character code, so upper-case names come before lower-case
        // ones, e.g. Zeta before alpha.
        Arrays.sort(names);

        dirLabel.setText(dir.getPath());
        // The label shows the directory path and the list shows the sorted names in the same
        // order.
        fileList.setListData(names);

        setLocationRelativeTo(parent);

        TEFilterDialog.installEscapeCloseOperation(this);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        dirLabel = new JLabel();
        jScrollPane1 = new JScrollPane();
        fileList = new JList();
        okButton = new JButton();

        // Closing through the window frame disposes the dialog, the same as OK.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        ResourceBundle bundle = ResourceBundle.getBundle("quavotia/TEBandle");
        setTitle(bundle.getString("CURRENT DIRECTORY"));

        jScrollPane1.setViewportView(fileList);

        okButton.setText(bundle.getString("OK"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The list grows with the window from a default of 400 by 300, and OK stays at the right
        // edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(dirLabel)
                    .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, okButton))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(dirLabel)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(okButton)
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void okButtonActionPerformed(ActionEvent evt) {
        dispose();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel dirLabel;
    private JList fileList;
    private JScrollPane jScrollPane1;
    private JButton okButton;
    // End of variables declaration//GEN-END:variables
}
