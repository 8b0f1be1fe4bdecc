/*
 * Extends a Swing editor pane for editing script-like plain text. A custom editor kit builds
 * paragraph views that draw a line-number margin and use fixed-width tab stops, and content views
 * that outline multi-byte characters, mark tabs and line ends, and frame matching brackets. A
 * caret listener runs the bracket search on every caret move and stores the two matched offsets in
 * public fields that the content views read while painting. Document listeners feed an undo
 * manager and a modified flag. The find methods share the last match's offset, string and case
 * mode, so findNextString and findPreviousString continue from where findString left off, and a
 * right-click popup offers cut, copy and paste.
 */
package quavotia;

import java.awt.BasicStroke;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.UnsupportedEncodingException;
import java.util.ResourceBundle;
import java.util.Stack;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.BoxView;
import javax.swing.text.ComponentView;
import javax.swing.text.DefaultCaret;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.IconView;
import javax.swing.text.JTextComponent;
import javax.swing.text.LabelView;
import javax.swing.text.ParagraphView;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.TabSet;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.undo.UndoManager;

// ユーザの入力を受け付けるテキストペイン。
//   スクリプト状のテキストを編集するために拡張
//  ・括弧の対応を示す
//  ・全角文字などを可視化（矩形表示）
//  ・タブ、改行（リターン）を可視化
//  ・行番号を表示

public class TEEditorPane extends JEditorPane {
    /**
     * Millisecond timestamp of the latest focus gain or loss, set by the focus listener in the
     * constructor.
     */
    public long lastFocusedTime = 0;

    private UndoManager undoMgr = new UndoManager();
    /**
     * Set true by any insert, remove or undoable edit and cleared only by contentIsSaved;
     * resetUndoManager leaves it unchanged.
     */
    private boolean contentIsModified;

    /**
     * Only the length of this string is used, as the number of character widths in one tab stop
     * and in the line-number margin.
     */
    private final String TAB = "    ";

    /**
     * Offset where the last match started; matchAndHilightString scans from it, and the next and
     * previous searches step it by the match length to move on.
     */
    private int findIndex;
    /**
     * Null until the first search and set to the empty string when a search fails, which makes
     * findNextString and findPreviousString return false.
     */
    private String lastFoundStr;
    private boolean lastTimeIgnoreCase;

    private Font lineNumFont;
    /**
     * Subtracted from a row's bottom to place the line-number baseline; stays 0 until
     * setLineNumFont is called.
     */
    private int lineNumFontDescent;

    /**
     * Pixel width of the number margin, read by NumberedParagraphView as its left inset.
     */
    public short LINE_NUMBER_WIDTH = 30;
    /**
     * Pixel distance between tab stops; the default is 4 * 9 = 36, and setTextFont recomputes it.
     */
    public int TAB_WIDTH = TAB.length() * 9;

    /**
     * Document offset of the opening bracket that matches a closing bracket just before the caret,
     * or -1; TELabelView frames the character at this offset.
     */
    public int prevPairedParenthesesPosition = -1;
    /**
     * Offset of the closing bracket that matches an opening bracket at the caret, or -1.
     */
    public int nextPairedParenthesesPosition = -1;


    TEEditorPane() {
        contentIsModified = false;
        this.setContentType("text/plain");
        // The kit is installed after the content type and before the document is fetched below,
        // because setting an editor kit gives the pane a new document; listeners added earlier
        // would stay on the discarded one.
        this.setEditorKit(new NumberedEditorKit());

        // The custom caret is drawn as a 2-pixel gray bar.
        this.setCaret(new EditorCaret());
        this.getCaret().setBlinkRate(800);

        this.addCaretListener(new CaretListener() {
            @Override
            public void caretUpdate(CaretEvent e) {
                // Recomputes bracket pairs for each new caret position, which reads the whole
                // document text on every caret move.
                checkPairOfParentheses(e.getDot());
            }
        });

        // Makes the pane use the font set on it below rather than the look-and-feel default.
        this.putClientProperty("JEditorPane.honorDisplayProperties",
                               Boolean.TRUE);
        this.setFont(new Font("Monospaced", Font.PLAIN, 14));
        lineNumFont = new Font("Monospaced", Font.PLAIN, 14);

        findIndex = 0;
        lastTimeIgnoreCase = false;

        Document doc = this.getDocument();
        // Each insert or remove fires its own edit, so undo steps follow single document
        // operations.
        doc.addUndoableEditListener(new UndoableEditListener() {
            public void undoableEditHappened(UndoableEditEvent ev) {
                undoMgr.addEdit(ev.getEdit());
                contentIsModified = true;
            }
        });

        doc.addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent ev) {
                contentIsModified = true;
            }
            public void removeUpdate(DocumentEvent ev) {
                contentIsModified = true;
            }
            public void changedUpdate(DocumentEvent ev) {
            }
        });

        // Both gaining and losing focus record the current time.
        this.addFocusListener(new FocusListener() {
            public void focusLost(FocusEvent fe) {
                lastFocusedTime = System.currentTimeMillis();
            }
            public void focusGained(FocusEvent fe) {
                lastFocusedTime = System.currentTimeMillis();
            }
        });

        PopupMenuMouseListener popup = new PopupMenuMouseListener();
        this.addMouseListener(popup);
    }


    public void setTextFont(Font font) {
        this.setFont(font);
        // A throwaway Canvas supplies font metrics without needing a displayed graphics context.
        Canvas dummyCanvas = new Canvas();
        FontMetrics fm = dummyCanvas.getFontMetrics(font);
        // Tab width is four widths of the digit zero; for example, a 10-pixel zero gives 40
        // pixels.
        TAB_WIDTH = fm.stringWidth("0") * TAB.length();
    }


    public void setLineNumFont(Font font) {
        lineNumFont = font;
        Canvas dummyCanvas = new Canvas();
        FontMetrics fm = dummyCanvas.getFontMetrics(font);
        int width = fm.stringWidth("0");
        lineNumFontDescent = fm.getDescent();
        // The margin is four digit widths plus 15 percent, truncated: an 8-pixel digit gives 32 *
        // 1.15 = 36.8, stored as 36, room for the four-digit numbers drawn by paintChild.
        LINE_NUMBER_WIDTH = (short)((width * TAB.length()) * 1.15);
    }


    /**
     * Drops the undo history, for example after new content is loaded; the modified flag is not
     * touched.
     */
    public void resetUndoManager() {
        undoMgr.discardAllEdits();
    }


    public void undo() {
        if (undoMgr.canUndo()) undoMgr.undo();
    }


    public void redo() {
        if (undoMgr.canRedo()) undoMgr.redo();
    }


    /**
     * Inserts through the document rather than replacing the pane text, so the change reaches the
     * undo manager and sets the modified flag.
     */
    public void pasteString(String str) {
        int start = this.getSelectionStart();
        int end = this.getSelectionEnd();
        Document doc = this.getDocument();

        try {
            // With a selection, the remove and the insert are separate document edits, so undoing
            // a replacement takes two undo steps; bad offsets are silently ignored.
            if (end - start > 0) {
                doc.remove(start, end - start);
                doc.insertString(start, str, null);
            } else {
                doc.insertString(this.getCaretPosition(), str, null);
            }
        } catch (BadLocationException e) {
        }
    }


    /**
     * Called after saving, so isContentModified reports false until the next edit.
     */
    public void contentIsSaved() {
        contentIsModified = false;
    }


    public boolean isContentModified() {
        return contentIsModified;
    }


    // 指定されたindex位置の文字列と比較して、一致している場合、hilight表示する
    private boolean isMatchedStringInDocument(Document doc,
                                              int index,
                                              String str,
                                              boolean ignoreCase) {
        // Reads exactly str.length() characters at index; if that runs past the document end,
        // getText throws and the position counts as no match.
        try {
            String match = doc.getText(index, str.length());
            if (ignoreCase) {
                if (!str.equalsIgnoreCase(match)) return false;
            } else {
                if (!str.equals(match)) return false;
            }
            // Existing highlights are kept here; the callers clear them before searching.
            DefaultHighlighter.DefaultHighlightPainter highlightPainter
                    = new DefaultHighlighter.DefaultHighlightPainter(
                              Color.YELLOW);
            this.getHighlighter().addHighlight(
                                      index,
                                      index + str.length(),
                                      highlightPainter);
            // Recording the match lets findNextString and findPreviousString continue from here
            // with the same string and case mode.
            findIndex = index;
            lastFoundStr = str;
            lastTimeIgnoreCase = ignoreCase;
            return true;
        } catch (BadLocationException ex) {
            ex.printStackTrace();
            return false;
        }
    }


    // マッチング処理
    public boolean matchAndHilightString(String str,
                                         boolean ignoreCase,
                                         boolean searchInReverseDirection) {
        Document doc =  this.getDocument();
        // The forward search tests every start from findIndex up to the last offset where str
        // still fits, and leaves the caret after the match; with a document of length 10 and a
        // 3-character str, it tests starts findIndex through 7.
        if (!searchInReverseDirection) {
            for (int i = findIndex;
                 i <= doc.getLength() - str.length();
                 i++) {
                if (isMatchedStringInDocument(doc, i, str, ignoreCase)) {
                    this.setCaretPosition(i+str.length());
                    return true;
                }
            }
        } else {
            // The backward search tests starts from findIndex down to 0 and leaves the caret at
            // the match start.
            for (int i = findIndex; i >= 0; i--) {
                if (isMatchedStringInDocument(doc, i, str, ignoreCase)) {
                    this.setCaretPosition(i);
                    return true;
                }
            }
        }

        // On failure the stored search string is emptied, so later next or previous searches
        // return false until findString runs again, unless the caller restores it.
        lastFoundStr = "";
        lastTimeIgnoreCase = ignoreCase;
        removeHighlight();

        return false;
    }


    // マッチング時バックグランド表示を削除する
    public void removeHighlight() {
        this.getHighlighter().removeAllHighlights();
    }


    // 文字列を検索する
    public boolean findString(String findStr, boolean ignoreCase) {
        // A new search always starts from offset 0 and runs forward.
        findIndex = 0;
        removeHighlight();
        return matchAndHilightString(findStr, ignoreCase, false);
    }


    // 次の文字列を検索する
    public boolean findNextString() {
        boolean found = false;
        removeHighlight();
        // There is nothing to continue without a previous successful match.
        if (lastFoundStr == null || lastFoundStr.length() == 0) return false;

        // Steps past the current match. With "abcabc" and "bc", after a match at 1, findIndex
        // becomes 3, which is within the last start 4, and the search finds 4; from there
        // findIndex becomes 6 > 4, so it wraps to 0 and finds 1 again.
        findIndex += lastFoundStr.length();
        if (findIndex > this.getDocument().getLength() - lastFoundStr.length()) {
            findIndex = 0;
        } else {
            // matchAndHilightString clears lastFoundStr on failure, so the string is saved here
            // and restored before the wrapped search from the start.
            String str = lastFoundStr;
            found = matchAndHilightString(lastFoundStr,
                                          lastTimeIgnoreCase,
                                          false);
            if (found) return true; // 先頭に戻らない検索結果
            findIndex = 0;
            lastFoundStr = str; // 先頭からの検索に変更する
        }

        return matchAndHilightString(lastFoundStr,
                                     lastTimeIgnoreCase,
                                     false);
    }


    // 前の文字列を検索する
    public boolean findPreviousString() {
        removeHighlight();
        if (lastFoundStr == null || lastFoundStr.length() == 0) return false;

        // Steps back by one match length; if that goes below 0, the search wraps to the last
        // position where the string fits.
        findIndex -= lastFoundStr.length();
        if (findIndex < 0) {
            findIndex = this.getDocument().getLength() - lastFoundStr.length();
        } else {
            // Saved for the same reason as in findNextString: a failed search empties
            // lastFoundStr, and the wrapped search from the end needs it back.
            String str = lastFoundStr;
            boolean found = matchAndHilightString(lastFoundStr,
                                                  lastTimeIgnoreCase,
                                                  true);
            if (found) return true; // 末尾に戻らない検索結果
            lastFoundStr = str; // 末尾からの検索に変更する
            findIndex = this.getDocument().getLength() - lastFoundStr.length();
        }

        return matchAndHilightString(lastFoundStr,
                                     lastTimeIgnoreCase,
                                     true);
    }


    // 対応する丸括弧、鉤括弧、中括弧をチェックする
    public void checkPairOfParentheses(int pos) {
        // Results go to prevPairedParenthesesPosition and nextPairedParenthesesPosition; a repaint
        // happens only when one of them gains a match or loses one it had.
        Document doc = this.getDocument();
        String text = "";

        try {
            text = doc.getText(0, doc.getLength());
        } catch (BadLocationException ex) {
            return;
        }

        Stack<Character> stack = new Stack<Character>();
        boolean toBeRepainted = false;
        boolean unbalanced = false;

        // 直前の閉じ括弧に対応する開き括弧を探す
        if (pos > 0
                && (text.charAt(pos-1) == ')'
                 || text.charAt(pos-1) == '}'
                 || text.charAt(pos-1) == ']')) {
            // Scanning leftward from the closing bracket before the caret, closers are pushed and
            // each opener pops the latest closer; the stack empties exactly when the bracket at
            // pos-1 is closed. With "(a[b])" and caret 6, the scan pushes ')' and ']', pops ']' at
            // 2 and ')' at 0, and yields 0. The scan starts on a closer and stops once the stack
            // is empty, so pop always has an element.
            for (int i = pos-1; i >= 0; i--) {
                char c = text.charAt(i);
                switch (c) {
                case '(':
                case '{':
                case '[':
                    char c2 = stack.pop();
                    // A kind mismatch such as "(]" marks the pair unbalanced, and no bracket is
                    // framed.
                    if ((c2 == ')' && c != '(')
                            || (c2 == '}' && c != '{')
                            || (c2 == ']' && c != '[')) {
                        unbalanced = true;
                    }
                    break;
                case ')':
                case '}':
                case ']':
                    stack.push(c);
                    break;
                default:
                    break;
                }
                if (unbalanced) {
                    if (prevPairedParenthesesPosition >= 0) toBeRepainted = true;
                    prevPairedParenthesesPosition = -1;
                    break;
                }
                if (stack.empty()) {
                    prevPairedParenthesesPosition = i;
                    toBeRepainted = true;
                    break;
                }
            }

            // Reaching offset 0 with closers still pending means the bracket has no opener.
            if (!stack.empty()) {
                if (prevPairedParenthesesPosition >= 0) toBeRepainted = true;
                prevPairedParenthesesPosition = -1;
            }
        } else {
            // When the caret is not after a closing bracket, any earlier left-hand match is
            // cleared.
            if (prevPairedParenthesesPosition >= 0) toBeRepainted = true;
            prevPairedParenthesesPosition = -1;
        }

        // 直後の開き括弧に対応する閉じ括弧を探す
        if (text.length() > pos
                && (text.charAt(pos) == '('
                 || text.charAt(pos) == '{'
                 || text.charAt(pos) == '[')) {
            // The flag and the stack are reset because the backward scan may have left them set.
            unbalanced = false;
            stack.clear();
            // Mirrors the backward scan: from the opening bracket at the caret, openers are pushed
            // and closers pop; with caret 0 in "{[x]}", the scan yields 4.
            for (int i = pos; i < text.length(); i++) {
                char c = text.charAt(i);
                switch (c) {
                case '(':
                case '{':
                case '[':
                    stack.push(c);
                    break;
                case ')':
                case '}':
                case ']':
                    char c2 = stack.pop();
                    if ((c2 == '(' && c != ')')
                            || (c2 == '{' && c != '}')
                            || (c2 == '[' && c != ']')) {
                        unbalanced = true;
                    }
                    break;
                default:
                    break;
                }
                if (unbalanced) {
                    if (nextPairedParenthesesPosition >= 0) toBeRepainted = true;
                    nextPairedParenthesesPosition = -1;
                    break;
                }
                if (stack.empty()) {
                    nextPairedParenthesesPosition = i;
                    toBeRepainted = true;
                    break;
                }
            }

            // Reaching the end with openers still pending means there is no closer.
            if (!stack.empty()) {
                if (nextPairedParenthesesPosition >= 0) toBeRepainted = true;
                nextPairedParenthesesPosition = -1;
            }
        } else {
            if (nextPairedParenthesesPosition >= 0) toBeRepainted = true;
            nextPairedParenthesesPosition = -1;
        }

        // Repainting the whole pane lets TELabelView redraw the frames at the new offsets.
        if (toBeRepainted) this.repaint();
    }


    // 行番号表示に変更した EditorKit
    class NumberedEditorKit extends StyledEditorKit {
        /**
         * Replaces the styled kit's views with NumberedViewFactory, so paragraphs and content runs
         * get the custom views; each call returns a new factory.
         */
        public ViewFactory getViewFactory() {
            return new NumberedViewFactory();
        }
    }


    class NumberedViewFactory implements ViewFactory {
        /**
         * Maps element names to views: content runs become TELabelView, paragraphs
         * NumberedParagraphView, sections a vertical BoxView, and components and icons their
         * standard views. A null or unknown name falls back to a plain LabelView.
         */
        public View create(Element elem) {
            String kind = elem.getName();
            if (kind != null) {
                if (kind.equals(AbstractDocument.ContentElementName)) {
                    return new TELabelView(elem);
                } else if (kind.equals(AbstractDocument.ParagraphElementName)) {
                    return new NumberedParagraphView(elem);
                } else if (kind.equals(AbstractDocument.SectionElementName)) {
                    return new BoxView(elem, View.Y_AXIS);
                } else if (kind.equals(StyleConstants.ComponentElementName)) {
                    return new ComponentView(elem);
                } else if (kind.equals(StyleConstants.IconElementName)) {
                    return new IconView(elem);
                }
            }

            return new LabelView(elem);
        }
    }


    /**
     * Paragraph view that reserves a left margin and paints a four-digit number on the first row
     * of each paragraph and "   >" on wrapped continuation rows; it also spaces tabs by TAB_WIDTH.
     */
    class NumberedParagraphView extends ParagraphView {
        private final Color pen_col = new Color(255, 200, 0);

        public NumberedParagraphView(Element e) {
            super(e);

            short top = 0;
            short left = 0;
            short bottom = 0;
            short right = 0;
            // Passing zeros still yields a top and bottom of 1 and a left of LINE_NUMBER_WIDTH,
            // because the override below adds them.
            this.setInsets(top, left, bottom, right);
        }

        protected void setInsets(
                short top, short left, short bottom, short right) {
            super.setInsets((short)(top + 1),
                            (short)(left + LINE_NUMBER_WIDTH),
                            (short)(bottom + 1),
                            right);
        }

        /**
         * These getters return the constants and the current LINE_NUMBER_WIDTH directly, whatever
         * setInsets stored.
         */
        protected short getTopInset() {
            return 1;
        }

        protected short getBottomInset() {
            return 1;
        }

        protected short getLeftInset() {
            return LINE_NUMBER_WIDTH;
        }

        /**
         * Each row n is painted first and its number drawn afterwards in the margin: x backs off
         * by the left inset to the margin's left edge, and y puts the baseline lineNumFontDescent
         * above the row bottom.
         */
        public void paintChild(Graphics g, Rectangle r, int n) {
            super.paintChild(g, r, n);
            int previousLineCount = getPreviousLineCount();
            int x = r.x - getLeftInset();
            int y = r.y + r.height - lineNumFontDescent;

            Graphics2D g2 = (Graphics2D)g;
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2.setFont(lineNumFont);
            g2.setColor(Color.blue);

            if (n == 0) { // only first one has line number
                // Numbers count paragraphs, not wrapped rows; they start at 1 and wrap after 9999,
                // so paragraph index 41 prints 0042 and index 9999 prints 0000.
                g2.drawString(
                        String.format("%04d", ((previousLineCount) + 1) % 10000),
                        x, y);
            } else {
                g2.drawString(String.format("   >"), x, y);
            }
        }

        /**
         * Returns this paragraph's index among its parent's child views by a linear scan, so each
         * painted row costs time proportional to the paragraphs before it.
         */
        public int getPreviousLineCount() {
            int lineCount = 0;
            View parent = getParent();
            int count = parent.getViewCount();

            for (int i = 0; i < count; i++) {
                if (parent.getView(i) == this) break;
                lineCount++;
            }

            return lineCount;
        }


        // タブ幅を調整
        public float nextTabStop(float x, int tabOffset) {
            // With no TabSet attribute, tabs snap to the next multiple of TAB_WIDTH from the tab
            // base. With base 30, width 36 and x 50, the stop is 30 + (0 + 1) * 36 = 66; x exactly
            // at 66 gives 102, so a tab always advances.
            TabSet tabs = getTabSet();
            if (tabs == null) {
                return getTabBase()
                       + ((int) ((x - getTabBase()) / TAB_WIDTH) + 1)
                         * TAB_WIDTH;
            }

            return super.nextTabStop(x, tabOffset);
        }
    }


    /**
     * Content-run view that paints its marks beneath the glyphs and then the normal text.
     */
    class TELabelView extends LabelView {
        private final Color pen_col = new Color(255, 200, 0);

        // 破線 (1ピクセル描いて1ピクセル空ける、以下繰り返し)
        private final BasicStroke dashed = new BasicStroke(1.0f,
                                                           BasicStroke.CAP_BUTT,
                                                           BasicStroke.JOIN_MITER,
                                                           10.0f,
                                                           new float[]{1.0f},
                                                           0.0f);

        // 実線
        private final BasicStroke solid = new BasicStroke(2.0f);

        public TELabelView(Element elem) {
            super(elem);
        }

        public void paint(Graphics g, Shape a) {
            // The marks are drawn first so the text is painted over them.
            paintCustomLine(g, a);
            super.paint(g, a);
        }

        // 独自描画を追加
        //   全角文字の枠、対応する括弧、タブや改行のマークを描く
        private void paintCustomLine(Graphics g, Shape a) {
            // The allocation bounds give the run's left edge and row height; each character's x is
            // built up from the widths of the characters before it in this run.
            Rectangle rect
                = (a instanceof Rectangle) ? (Rectangle) a : a.getBounds();
            int x0 = rect.x;
            int y0 = rect.y;
            int height = rect.height;
            Color defaultColor = g.getColor();
            Graphics2D g2 = (Graphics2D)g;

            char prevChar = 0x00;
            // The character before the run is fetched so that a tab directly after a tab in an
            // earlier run is still marked.
            if (this.getStartOffset() > 0) {
                prevChar = this.getText(getStartOffset() - 1,
                                        getStartOffset()).toString().charAt(0);
            }
            String text = this.getText(getStartOffset(),
                                       getEndOffset()).toString();
            FontMetrics fm = g.getFontMetrics(getFont());
            int space = 0;
            for (int i = 0; i < text.length(); i++) {
                int x = x0 + space;
                int y = y0;
                char c = text.charAt(i);
                int width = fm.charWidth(c);

                // 2バイト以上の文字を四角で囲む
                try {
                    // A character whose UTF-8 encoding takes two or more bytes, such as an
                    // accented Latin letter (two) or a kana (three), is outlined with a dashed
                    // box.
                    if (String.valueOf(c).getBytes("UTF-8").length >= 2) {
                        g2.setStroke(dashed);
                        g2.setPaint(pen_col);
                        g2.drawRect(x + 0, y - 1, width - 2, height - 1);
                    }
                } catch (UnsupportedEncodingException e) {
                }

                // 対応する括弧をハイライト表示する
                if (getStartOffset() + i == prevPairedParenthesesPosition
                        || getStartOffset() + i == nextPairedParenthesesPosition) {
                    // Characters at either bracket offset from checkPairOfParentheses get a solid
                    // 2-pixel frame.
                    g2.setStroke(solid);
                    g2.setPaint(pen_col);
                    g2.drawRect(x + 0, y, width, height - 1);
                }

                // タブマークを表示する
                if (c == '\t') {    // Tab
                    // Only the second and later tabs in a row get a dashed vertical line at their
                    // left edge.
                    if (prevChar == '\t') {
                        g2.setStroke(dashed);
                        g2.setPaint(pen_col);
                        g2.drawLine(x, y, x, y + height);
                    }
                    // A tab advances x to the next stop given by the view's tab expander, not by
                    // its glyph width.
                    space += (int)this.getTabExpander().nextTabStop(x, i) - x;
                } else if (c == '\n') {    // Enter
                    // A line end is shown as a small filled triangle at mid-row height and adds no
                    // width.
                    g2.setPaint(pen_col);
                    int h = rect.height;
                    int[] xc = {x + 4, x + 10, x + 7};
                    int[] yc = {y + h / 2, y + h / 2, y + h / 2 + 5};
                    g2.fillPolygon(xc, yc, 3);
                } else if (c >= 0x0020) {    // それ以外の文字
                    // Control characters below U+0020 other than tab and line end add no width.
                    space += width;
                }

                prevChar = c;
            }

            // Restores the caller's color; the stroke set on g2 is left as last used.
            g.setColor(defaultColor);
        }
    }


    /**
     * Caret drawn as a 2-pixel gray bar whose repaint region follows the character position.
     */
    class EditorCaret extends DefaultCaret {
        /**
         * DefaultCaret is itself a Rectangle, so damage stores the new caret bounds in its fields
         * and repaint() clears that area. A width not yet set falls back to the whole component
         * width, so the first repaint covers the full row.
         */
        protected synchronized void damage(Rectangle r) {
            if (r == null) return;

            x = r.x;
            y = r.y;
            height = r.height;

            if (width <= 0) {
                width = getComponent().getWidth();
            }

            repaint();
        }


        public void paint(Graphics g) {
            JTextComponent comp = getComponent();
            if (comp == null) return;

            int dot = getDot();
            Rectangle r = null;
            try {
                r = comp.modelToView(dot);
                if (r == null) return;
            } catch (BadLocationException e) {
                return;
            }

            // When the dot has moved away from the stored bounds, the old area is repainted before
            // the fields are updated, so the previous bar gets erased.
            if (x != r.x || y != r.y) {
                repaint();
                x = r.x;
                y = r.y;
                height = r.height;
            }

            // The width is fixed at 2 pixels from the first paint onward, which narrows later
            // repaint regions to the bar.
            width = 2;
            // Blinking toggles visibility, so the bar is drawn only in the visible phase.
            if (isVisible())  {
                g.setColor(Color.GRAY);
                g.fillRect(r.x, r.y, width, r.height);
            }
        }
    }


    /**
     * Shows a cut, copy and paste menu on the platform's popup gesture.
     */
    class PopupMenuMouseListener implements MouseListener {
        public void mouseClicked(MouseEvent e) {}

        /**
         * Some platforms deliver the popup trigger on press and others on release, so both events
         * are checked.
         */
        public void mousePressed (MouseEvent e) {
             mousePopup(e);
        }

        public void mouseReleased (MouseEvent e) {
             mousePopup(e);
        }

        public void mouseEntered (MouseEvent e) {}

        public void mouseExited (MouseEvent e) {}

        private void mousePopup (MouseEvent e) {
            if (e.isPopupTrigger()) {
                JComponent c = (JComponent)e.getSource();
                showPopup(c, e.getX(), e.getY());
                // Consuming the event keeps other listeners from handling the same gesture.
                e.consume();

            }
        }

         protected void showPopup (final JComponent c,
                                   final int x,
                                   final int y) {

            JPopupMenu pmenu = new JPopupMenu();
            // The menu items reuse the text component's standard clipboard actions, looked up by
            // their editor-kit names, so they act on this pane's selection.
            ActionMap am = c.getActionMap(); // ActionMapを取得

            Action cut = am.get("cut-to-clipboard");
            // Labels come from the quavotia/TEBandle resource bundle, looked up again on every
            // popup.
            addMenu(pmenu,
                    ResourceBundle.getBundle("quavotia/TEBandle").getString(
                            "CUT"),
                    cut,
                    KeyEvent.VK_X,
                    KeyStroke.getKeyStroke(KeyEvent.VK_X,
                                           InputEvent.CTRL_DOWN_MASK));

            Action copy = am.get("copy-to-clipboard");
            addMenu(pmenu,
                    ResourceBundle.getBundle("quavotia/TEBandle").getString(
                            "COPY"),
                    copy,
                    KeyEvent.VK_C,
                    KeyStroke.getKeyStroke(KeyEvent.VK_C,
                                           InputEvent.CTRL_DOWN_MASK));

            Action paste = am.get("paste-from-clipboard");
            addMenu(pmenu,
                    ResourceBundle.getBundle("quavotia/TEBandle").getString(
                            "PASTE"),
                    paste,
                    KeyEvent.VK_V,
                    KeyStroke.getKeyStroke(KeyEvent.VK_V,
                                           InputEvent.CTRL_DOWN_MASK));

            pmenu.show(c,x,y);
        }

        protected void addMenu(final JPopupMenu pmenu, final String text,
                               final Action action, final int mnemonic,
                               final KeyStroke ks) {
           // An action missing from the map adds no item; otherwise the label, mnemonic and
           // accelerator are each applied only when given.
           if (action != null) {
                  JMenuItem mi = pmenu.add(action);
                  if(text != null) mi.setText(text);
                  if(mnemonic != 0) mi.setMnemonic(mnemonic);
                  if(ks != null) mi.setAccelerator(ks);
           }
        }
    }
}
