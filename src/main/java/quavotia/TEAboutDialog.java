package quavotia;

/**
 * TEAboutDialog
 * 簡単なテキストエディタのAbout画面表示用
 */
public class TEAboutDialog extends javax.swing.JDialog {
    
    /**
     * initComponents must run first because it creates every field and calls pack;
     * setLocationRelativeTo then centers the dialog on its packed size, which would be zero if it
     * ran earlier.
     */
    public TEAboutDialog(final java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setLocationRelativeTo(parent);
        setResizable(false);
        // The version is read from the manifest of the jar that holds this class. When none is
        // recorded, the call yields null and the label shows "build null".
        Package p = this.getClass().getPackage();
        String ver = p.getImplementationVersion();
        builtDatejLabel.setText("build " + ver);
        
        // Escape then ends in the same DISPOSE_ON_CLOSE path as the title-bar close box.
        installEscapeCloseOperation(this);
    }
    
    
    /**
     * Escキーで特定のダイアログを閉じるようにマッピングするユーティリティーメソッド
     */
    public static void installEscapeCloseOperation(final javax.swing.JDialog dialog) {
        // Posting WINDOW_CLOSING instead of calling dispose lets the dialog's default close
        // operation and any window listeners run exactly as for a title-bar close.
        final javax.swing.Action dispatchClosing = new javax.swing.AbstractAction() {            
            @Override
            public void actionPerformed(java.awt.event.ActionEvent event) {
                dialog.dispatchEvent(new java.awt.event.WindowEvent(
                        dialog, 
                        java.awt.event.WindowEvent.WINDOW_CLOSING
                ));
            }
        };
        final javax.swing.JRootPane root = dialog.getRootPane();
        // The string only links the input-map entry to the action-map entry, so both puts must use
        // the same one; a distinctive value keeps it from replacing actions already bound on the
        // root pane.
        final String key = "com.spodding.tackline.dispatch:WINDOW_CLOSING";
        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child component currently holds
        // focus.
        root.getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW)
            .put(
                    javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE, 0), 
                    key
            );
        root.getActionMap().put(key, dispatchClosing);
    }
    
    
    /**
     * Assigns every widget field and lays them out with org.jdesktop.layout.GroupLayout; no field
     * may be used before this has run.
     */
    private void initComponents() {

        okButton = new javax.swing.JButton();
        mainTitleLabel = new javax.swing.JLabel();
        subTitlejLabel = new javax.swing.JLabel();
        copyrightLabel = new javax.swing.JLabel();
        turtleHeadLabel = new javax.swing.JLabel();
        uriButton = new javax.swing.JButton();
        builtDatejLabel = new javax.swing.JLabel();

        // Closing by the title bar or by Escape releases the dialog rather than only hiding it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // A missing bundle or key throws MissingResourceException here, which aborts construction
        // of the dialog.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("quavotia/TEBandle"); // NOI18N
        setTitle(bundle.getString("ABOUT QUAVOTIA...")); // NOI18N

        okButton.setText(bundle.getString("OK")); // NOI18N
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        mainTitleLabel.setFont(new java.awt.Font("Lucida Grande", 1, 20)); // NOI18N
        mainTitleLabel.setText("QuavoTia");

        subTitlejLabel.setText(bundle.getString("A VERY SIMPLE TEXT EDITOR FOR PROGRAMMING PRIMERS")); // NOI18N

        copyrightLabel.setText("Copyright (c) 2013-2018 Taro Example. All Rights Reserved.");

        // The image must be on the classpath at this path, because a null URL from getResource
        // makes the ImageIcon constructor fail.
        turtleHeadLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/quavotia/images/turtle-head.png"))); // NOI18N

        // Blue text, no border and left alignment make the button look like a hyperlink instead of
        // a push button.
        uriButton.setForeground(new java.awt.Color(0, 0, 204));
        uriButton.setText("http://www.quavotia.example");
        uriButton.setBorder(null);
        uriButton.setBorderPainted(false);
        uriButton.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        uriButton.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        uriButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                uriButtonActionPerformed(evt);
            }
        });

        // Placeholder only; the constructor overwrites this text after initComponents returns.
        builtDatejLabel.setText("build 20140812");

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(19, 19, 19)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(turtleHeadLabel)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                            .add(layout.createSequentialGroup()
                                .add(mainTitleLabel)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(builtDatejLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 112, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                            .add(subTitlejLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 327, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                        .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(layout.createSequentialGroup()
                        .add(6, 6, 6)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                            .add(layout.createSequentialGroup()
                                .add(uriButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 271, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .add(35, 35, 35)
                                .add(okButton))
                            .add(copyrightLabel))
                        .add(0, 16, Short.MAX_VALUE))))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .add(18, 18, 18)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(mainTitleLabel)
                            .add(builtDatejLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 24, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(subTitlejLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 24, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(turtleHeadLabel))
                .add(21, 21, 21)
                .add(copyrightLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 16, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(okButton)
                    .add(uriButton))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Sizes the window to the preferred sizes set above; the constructor's later
        // setResizable(false) keeps that size.
        pack();
    }

    /**
     * Gives the same result as Escape or the close box: the dialog is released.
     */
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        dispose();
    }

    /**
     * The isDesktopSupported check skips platforms without the desktop API. An I/O or URI error is
     * caught and ignored, so a failed click leaves the dialog unchanged.
     */
    private void uriButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if(java.awt.Desktop.isDesktopSupported()) {
            try {
                java.awt.Desktop.getDesktop().browse(new java.net.URI("http://www.quavotia.example"));
            } catch(java.io.IOException|java.net.URISyntaxException e) {}
        }
    }

    /**
     * Assigned only in initComponents and used after it, so none of these fields is null once the
     * constructor has run.
     */
    private javax.swing.JLabel builtDatejLabel;
    private javax.swing.JLabel copyrightLabel;
    private javax.swing.JLabel mainTitleLabel;
    private javax.swing.JButton okButton;
    private javax.swing.JLabel subTitlejLabel;
    private javax.swing.JLabel turtleHeadLabel;
    private javax.swing.JButton uriButton;

}
