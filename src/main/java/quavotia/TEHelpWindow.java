/*
 * Shows HTML help pages in an editor pane and keeps a simple Back history of the pages loaded.
 * Every page load goes through accessUri, which is called by clicked links, the Home button, the
 * constructor (all passing true) and the Back button (passing false). The fields history,
 * backwdCnt, tracingBack and prevUri together form the navigation state: Back walks backwards
 * through history without recording anything, and the next link or Home press appends both the
 * page reached and the new page. The Set button changes the home URI and passes it to the main
 * window without loading it.
 */
package quavotia;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class TEHelpWindow extends javax.swing.JFrame {
    
    /**
     * Main window that supplies the starting URI through its helpURI field and receives a new home
     * URI from the Set button through setHelpURI.
     */
    TEMainWindow mainWin;
    
    /**
     * URI loaded by the constructor and by the Home button; the Set button replaces it without
     * loading it.
     */
    String homeUri;
    /**
     * URI most recently loaded without error; when a link is followed after going back, this is
     * the page appended to history so that return point stays reachable.
     */
    String prevUri;
    
    /**
     * Successfully loaded URIs in visiting order; entries are only appended, never removed, so the
     * same URI can appear several times.
     */
    List<String> history;
    
    
    /**
     * Number of Back presses since the last forward navigation, counted from the end of history;
     * it is clamped to history.size() once the first entry is reached.
     */
    int backwdCnt;
    /**
     * True while the shown page was reached with Back; it stops loads from being recorded until a
     * link or Home is used.
     */
    boolean tracingBack;
    
    /** 新しい TEHelpWindow オブジェクトを生成する */
    public TEHelpWindow(TEMainWindow win) {
        initComponents();
        this.mainWin = win;
        this.setLocationRelativeTo(win);
        
        /*
         * HTML の表示でもコンポーネントに設定したフォントを使わせる。
         */
        this.helpPane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        this.helpPane.setFont(new Font("SansSerif", Font.PLAIN, 12));

        
        // Only ACTIVATED events, meaning clicks, navigate; the ENTERED and EXITED events sent when
        // the pointer moves over a link are ignored.
        this.helpPane.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent e) {
                if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED)
                    return;
                String url = e.getURL().toString();
                TEHelpWindow.this.accessUri(url, true);
            }
        });

        this.history = new ArrayList<String>();
        this.backwdCnt = 0;
        this.tracingBack = false;
        // prevUri starts equal to the home URI, and it keeps that value if the first load below
        // fails.
        this.homeUri = prevUri = mainWin.helpURI;
        this.uriTextField.setText(this.homeUri);
        // This is treated as a link visit, so a successful load makes the home URI the first
        // history entry. On failure both the pane and history stay empty, and the Back button
        // checks for that case.
        this.accessUri(this.homeUri, true);
        
        // The window shows itself, so callers only need to construct it.
        this.setVisible(true);
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
        jScrollPane2 = new JScrollPane();
        helpPane = new JEditorPane();
        uriTextField = new JTextField();
        setButton = new JButton();
        jLabel1 = new JLabel();
        jPanel1 = new JPanel();
        homeButton = new JButton();
        backButton = new JButton();
        okButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Every visible string comes from this bundle; getBundle throws MissingResourceException
        // when the bundle cannot be found, and getString does the same for an absent key.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("quavotia/TEBandle"); // NOI18N
        setTitle(bundle.getString("QUAVOTIA HELP")); // NOI18N
        helpPane.setEditable(false);
        jScrollPane2.setViewportView(helpPane);

        // Placeholder text only; the constructor replaces it with the home URI.
        uriTextField.setText("jTextField1");

        setButton.setText(bundle.getString("SET")); // NOI18N
        setButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setButtonActionPerformed(evt);
            }
        });

        jLabel1.setText("URI");

        homeButton.setText(bundle.getString("HOME")); // NOI18N
        homeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                homeButtonActionPerformed(evt);
            }
        });

        backButton.setText(bundle.getString("BACK")); // NOI18N
        backButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                backButtonActionPerformed(evt);
            }
        });

        okButton.setText(bundle.getString("OK")); // NOI18N
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(homeButton)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(backButton)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(okButton)
                .add(22, 22, 22))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
                .add(0, 8, Short.MAX_VALUE)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(homeButton)
                    .add(backButton)
                    .add(okButton)))
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(18, 18, 18)
                .add(jLabel1)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(uriTextField)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(setButton)
                .add(69, 69, 69))
            .add(GroupLayout.TRAILING, jScrollPane2, GroupLayout.DEFAULT_SIZE, 651, Short.MAX_VALUE)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(uriTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(setButton)
                    .add(jLabel1))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jScrollPane2, GroupLayout.DEFAULT_SIZE, 566, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        // Sizes the frame from the preferred sizes, mainly the 651 by 566 scroll pane holding the
        // help page.
        pack();
    }// </editor-fold>//GEN-END:initComponents
    
    /**
     * uri に指定された Web ページを取り出す。
     * 成功した場合、必要に応じて history プロパティに uri が登録される。
     * 失敗した場合、頁は変更されない。
     *
     * @param uri 表示したい Web ページの URI
     * @param viaHyperLink 呼び出された理由
     *   <ul>
     *     <li><tt>true</tt> : ハイパーリンク又はホームボタン</li>
     *     <li><tt>false</tt> : 帰還ボタン</li>
     *   </ul>
     */
    private void accessUri(String uri, boolean viaHyperLink) {
        // On an IOException the method returns before touching history, prevUri or the Back state,
        // so the current page and the navigation state stay as they were.
        try {
            this.helpPane.setPage(uri);
        } catch (IOException ex) {
            return;
        }
        // Leaving Back mode by a link or Home: the page reached by going back is appended first,
        // then the new uri below. Example: with history [A, B, C], two Back presses show A, then
        // clicking D gives [A, B, C, A, D], so Back from D returns to A.
        if (this.tracingBack && viaHyperLink) {
            // 戻って最後に到達した状態で、新しい頁を見に行こうとしている場合
            this.history.add(this.prevUri);
            this.tracingBack = false;
            this.backwdCnt = 0;
        }
        // Pages reached with Back are not recorded, because they are already in history.
        if (!this.tracingBack)
            this.history.add(uri);
        
        this.prevUri = uri;
    }
    
  private void okButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
      // Frees the window; the title-bar close button does the same because of DISPOSE_ON_CLOSE.
      this.dispose();
      
  }//GEN-LAST:event_okButtonActionPerformed
  
  private void backButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_backButtonActionPerformed
      // The index is size - backwdCnt - 1. With [A, B, C], the first press shows B and the second
      // shows A. With no page loaded yet there is nowhere to go back to.
      if (this.history.isEmpty())
          return;
      this.backwdCnt += 1;
      String uri;
      if (this.history.size() - this.backwdCnt - 1 >= 0)
          uri = this.history.get(this.history.size() - this.backwdCnt - 1);
      else {
          // Pressed past the first entry: stay on history.get(0) and clamp the count, so later
          // presses keep showing the first page.
          uri = this.history.get(0);
          this.backwdCnt = this.history.size();
      }
      // Set before loading so that accessUri does not record the page again.
      this.tracingBack = true;
      this.accessUri(uri, false);
      
  }//GEN-LAST:event_backButtonActionPerformed
  
  private void homeButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_homeButtonActionPerformed
      // Passing true makes Home end any Back sequence, just as a clicked link does.
      this.accessUri(this.homeUri, true);
  }//GEN-LAST:event_homeButtonActionPerformed
  
  private void setButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_setButtonActionPerformed
      // The text is taken as is, without being loaded or checked; it only affects later Home
      // presses and the value passed to the main window.
      String uri = this.uriTextField.getText();
      this.homeUri = uri;
      mainWin.setHelpURI(uri);
  }//GEN-LAST:event_setButtonActionPerformed
  
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton backButton;
    private JEditorPane helpPane;
    private JButton homeButton;
    private JLabel jLabel1;
    private JPanel jPanel1;
    private JScrollPane jScrollPane2;
    private JButton okButton;
    private JButton setButton;
    private JTextField uriTextField;
    // End of variables declaration//GEN-END:variables
    
}
