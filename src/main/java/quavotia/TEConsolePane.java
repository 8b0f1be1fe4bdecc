/*
 * Turns a JTextPane into a console for a child process. handleProcess stores the process, opens a
 * writer on its standard input and starts a ReadOutThread that copies its standard output into the
 * document. A DocumentFilter blocks edits unless a writer is open or appendText/clearAndSetText
 * have set it mutable; while a writer is open, typed text is also sent to the process. The reader
 * waits on a handshake with the Swing event queue before each chunk. It stops at end of output,
 * process exit, an output cap or terminateRunningThread, then closes the streams, reports the exit
 * status and calls controller.processWasDone. A custom caret, view factory and paragraph view draw
 * a block caret and fixed tab stops.
 */
package quavotia;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import javax.swing.text.DocumentFilter;

/**
 * TEConsolePane
 * コンソールのための JTextPane。
 */
public class TEConsolePane extends javax.swing.JTextPane {
   
    /**
     * Milliseconds since the epoch of the last focus gain or loss; stays 0 until the first focus
     * change.
     */
    public long lastFocusedTime = 0;
    ReadOutThread readThr;
    /**
     * Non-null only while the process's input is open. The key listener and the filter both treat
     * null as "no input", so closing the input also locks the document against typing.
     */
    OutputStreamWriter outWriter;
    /**
     * Used for both the process writer and the reader; an unsupported name falls back to the
     * platform default charset.
     */
    String charCode = "UTF-8";
    DummyDocumentFilter dmyDocFilter;
    Process runningProcess = null;
    /**
     * When true, the reader ends without appending an exit message.
     */
    boolean silentMode;
    /**
     * terminateRdr asks the reader to stop; runningRdr stays true from just before the reader
     * starts until its last step. Both are volatile so polling threads see updates.
     */
    volatile boolean terminateRdr;
    volatile boolean runningRdr = false;
    
    /**
     * swingIsReady is cleared by the reader and set on the event thread once queued events have
     * caught up; the lock guards every write.
     */
    private final Object swingIsReadyLock = new Object();
    volatile boolean swingIsReady = false;    
    TEMainWindow controller = null;
    /**
     * Tab stop width in pixels; the constructor always replaces the initial 36 with four widths of
     * "0" in 12-point Monospaced, so a 7-pixel "0" gives 28.
     */
    public int TAB_WIDTH = 36;

    
    /**
     * setEditorKit installs a fresh document, so the filter is attached afterwards to the document
     * getDocument then returns; attached earlier, it would sit on a discarded document.
     */
    TEConsolePane() {
        super();
        readThr = null;
        outWriter = null;
        setEditorKit(new ConsoleEditorKit());
        setCaret(new ConsoleCaret());
        getCaret().setVisible(true);
        java.awt.Font consolefont = new java.awt.Font("Monospaced", java.awt.Font.PLAIN, 12);
        setFont(consolefont);
        // A throwaway Canvas supplies FontMetrics before the pane is displayed.
        java.awt.Canvas dummyCanvas = new java.awt.Canvas();
        java.awt.FontMetrics fm = dummyCanvas.getFontMetrics(consolefont);
        TAB_WIDTH = (int)(fm.stringWidth("0") * 4.0);
        setEditable(true);
        // StyledEditorKit creates a DefaultStyledDocument, which is an AbstractDocument, so the
        // cast below holds.
        final javax.swing.text.Document doc = getDocument();        
        dmyDocFilter = new DummyDocumentFilter();        
        ((javax.swing.text.AbstractDocument)doc).setDocumentFilter(dmyDocFilter);        
        
        addFocusListener(
            new java.awt.event.FocusListener() {
                @Override
                public void focusLost(java.awt.event.FocusEvent fe) {
                    lastFocusedTime = System.currentTimeMillis();
                }
                @Override
                public void focusGained(java.awt.event.FocusEvent fe) {
                    lastFocusedTime = System.currentTimeMillis();
                }
            }
        );
        
        // Binding Ctrl-D and Ctrl-E to an action name with no action stops the pane's default
        // bindings for these strokes; the key listener gives them their meaning instead.
        getInputMap().put(
            javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_D, 
                                     java.awt.event.InputEvent.CTRL_MASK),
            "none");
        getInputMap().put(
            javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_E, 
                                     java.awt.event.InputEvent.CTRL_MASK),
            "none");
        
        initKeyListener();       
    }
    
    
    /**
     * processWasDone is called on the reader thread, not the Swing event thread, when a run ends.
     */
    public void setController(final TEMainWindow win) {
        controller = win;
    }

    
    /**
     * The queued task runs only after every event queued before it, so swingIsReady becoming true
     * tells the reader that the event thread has caught up with earlier appends.
     */
    private void invokeDummyEvent() {
        javax.swing.SwingUtilities.invokeLater(
            new Runnable() { 
                @Override
                public void run() {
                    synchronized(swingIsReadyLock) {
                        swingIsReady = true;
                    }
                }
            }
        );
    }
    
    
    private void initKeyListener() {
        final java.awt.event.KeyListener keyListener = new java.awt.event.KeyListener() {
            /**
             * キーが押されても処理しない
             */
            @Override
            public void keyPressed(java.awt.event.KeyEvent ev) {}
            
            /**
             * キーが離された時には何もしない
             */
            @Override
            public void keyReleased(java.awt.event.KeyEvent ev) {}

            /**
             * Ctrl-D とバックスペースはプロセスへ送り、
             * Ctrl-E でプロセスへの入力を閉じる。
             */
            @Override
            public void keyTyped(java.awt.event.KeyEvent ev) {
                char c = ev.getKeyChar();
                // The reader thread may null outWriter at any time, so this works on a copy.
                final OutputStreamWriter writer = outWriter;
                if(writer != null) {
                    try {
                        // 'd'-96 is 4, the Ctrl-D control character. It and backspace are sent one
                        // at a time because neither passes through the filter's replace, which
                        // forwards ordinary typed text.
                        if(c == 'd'-96 || c == '\b') {
                            writer.write(c);
                            writer.flush();
                        }
                        // 'e'-96 is 5 (Ctrl-E): closing the writer gives the process end of input,
                        // and nulling outWriter makes the filter reject further typing.
                        if(c == 'e' - 96) {
                            writer.flush();
                            writer.close();
                            outWriter = null;
                        }                                                
                    } catch(java.io.IOException e) {}
                }
            }
        };
        addKeyListener(keyListener);
    }
    
    
    // Subroutine
    // ドキュメントをクリアしてから文字列strを書き込むサブルーチンメソッド
    public synchronized void clearAndSetText(final String text) {
        dmyDocFilter.setMutable(true);
        setText(text);
        dmyDocFilter.setMutable(false);
    }

    
    // Subroutine
    // 任意の文字列をドキュメントに追加するためのサブルーチンメソッド
    public synchronized void appendText(final String text) {
        final javax.swing.text.Document doc = getDocument();
        dmyDocFilter.setMutable(true);
        try {
            doc.insertString(doc.getLength(), text, null);
            setCaretPosition(doc.getLength());
        } catch (javax.swing.text.BadLocationException e) {}
        dmyDocFilter.setMutable(false);
    }
    
        
    /**
     * 新しいプロセスの実行開始を教えるメソッド。
     * 彼はコンソール出力表示用スレッドを開始させる。
     * @param proc { 実行するプロセス }
     * @param code { 文字コード }
     * @param sflag { 終了時にメッセージが必要か否か }
     */
    public void handleProcess(final Process proc, final String code, final boolean sflag) {
        // charCode must be set before the ReadOutThread is constructed, because its constructor
        // reads it to open the reader.
        runningProcess = proc;
        charCode = code;
        silentMode = sflag;
        readThr = new ReadOutThread(proc);
        // Cleared before start so a stop request left over from an earlier run does not end the
        // new reader at once.
        terminateRdr = false;
        try {
            // An unsupported charset name falls back to the platform default.
            outWriter = new OutputStreamWriter(proc.getOutputStream(), charCode);
        } catch(UnsupportedEncodingException ex) {
            outWriter = new OutputStreamWriter(proc.getOutputStream());
        }
        // Set before the start, since the reader clears it as its last step.
        runningRdr = true;
        readThr.start();
    }
    
    
    /**
     * 出力Readerスレッドを止めるメソッド。
     */
    public void terminateRunningThread() {
        // Raising silentMode suppresses the exit message; setting swingIsReady releases a reader
        // waiting on the handshake. The loop then polls until the reader clears runningRdr, and
        // returns at once if no reader ran.
        if(readThr != null && readThr.isAlive()) {
            silentMode = true;
            terminateRdr = true;
        }
        synchronized(swingIsReadyLock) {
            swingIsReady = true;
        }
        while(runningRdr) {
            try {
                Thread.sleep(0, 1000);
            } catch(InterruptedException e) {}
        }
        // Cleared only after the reader has finished, since the reader still uses the process and
        // the writer until then.
        runningProcess = null;
        outWriter = null;        
    }
    
    
    /**
     * Writes all of text; a true closeFlag then closes the input so the process sees end of input,
     * otherwise a flush makes the text available now. Does nothing while no writer is open.
     */
    public void writeStringToRunningProcess(final String text, boolean closeFlag) {
        if(outWriter != null) {
            try {
                outWriter.write(text, 0, text.length());
                if(closeFlag) {
                    outWriter.close();
                    outWriter = null;
                } else {
                    outWriter.flush();
                }
            } catch(IOException e) {}
        }
    }

    
    class ReadOutThread extends Thread {        
        /**
         * 1048576 = 1024 × 1024 characters. The cap is checked before each chunk, so the total can
         * pass it by up to 255: at length 1048575 a full 256-character chunk still goes through.
         */
        private static final int MAX_LENGTH = 1048576;
        private static final int CBUFLEN = 256;
        private InputStreamReader rdr;
        private Process assocProc;
        private int length;
        
        public ReadOutThread(final Process proc) {
            try {
                rdr = new InputStreamReader(proc.getInputStream(), charCode);
            } catch(java.io.UnsupportedEncodingException ex) {
                rdr = new InputStreamReader(proc.getInputStream());
            }
            assocProc = proc;
            length = 0;
        }

        @Override
        public void run() {
            final javax.swing.text.Document doc = getDocument();
            int c = 0;
            // tick is halved at the start of each wait and doubled after each sleep, up to 160 ms:
            // sleeps run 1, 2, 4 … 128, 160, 160 ms, and a later chunk starts from half the last
            // value.
            int tick = 1;
            char[] cbuf = new char[CBUFLEN];
            
            try {
                for(;;) {
                    if(terminateRdr) {
                        break;
                    }
                    // Reading only when ready() is true keeps read from blocking, so the loop can
                    // still notice terminateRdr.
                    if(rdr.ready()) {
                        c = rdr.read(cbuf, 0, CBUFLEN);
                        // read returns -1 at end of stream, which ends the copy.
                        if(c <= 0) {
                            break;
                        }
                        if(length < MAX_LENGTH) {
                            synchronized(swingIsReadyLock) {
                                swingIsReady = false;
                            }
                            invokeDummyEvent();
                            // Swing のイベント処理が追いつくまで待つ
                            tick = tick /2 > 0 ? tick / 2 : 1;
                            // A stop request also ends the wait: the event thread that makes it
                            // waits for this reader and runs no task until it ends.
                            while(!swingIsReady && !terminateRdr) {
                                sleep(tick);
                                tick *= 2;
                                if(tick > 160) {
                                    tick = 160;
                                }
                            }                            
                            length += c;
                            // A partial read is appended one character at a time, because
                            // String.valueOf(cbuf) would also take the stale slots after c.
                            if(c == CBUFLEN) {
                                appendText(String.valueOf(cbuf));
                            } else {
                                for(int i = 0; i < c; ++i) {
                                    appendText(String.valueOf(cbuf[i]));
                                }
                            }
                        } else {
                            // After this message the loop stops; the code after it destroys the
                            // process if it is still running.
                            appendText(java.util.ResourceBundle.getBundle("quavotia/TEBandle").getString("TOO MUCH OUTPUT"));
                            break;
                        }
                    } else {
                        try {
                            // exitValue throws IllegalThreadStateException while the process runs;
                            // the loop then sleeps and polls again. Output that came between the
                            // ready check and the exit is still read before the loop ends.
                            assocProc.exitValue();                            
                            if(!rdr.ready()) {
                                break;
                            }
                        } catch(IllegalThreadStateException e) {                            
                            sleep(0, 1000);
                        }
                    }
                }
            } catch(java.io.IOException e) {
            } catch(InterruptedException e) {}
             
            // Closing the writer here also gives the process end of input; outWriter is nulled
            // even if close fails, so the filter locks the document.
            try {
                rdr.close();
                if(outWriter != null) {
                    outWriter.close();
                }
            } catch(java.io.IOException e) {}
            outWriter = null;
           
            // The code stays -1 when the process was still running and had to be destroyed, so the
            // message then reads "EXITED WITH CODE" followed by -1.
            int code = -1;
            try {
                try {
                    code = assocProc.exitValue();
                } catch(IllegalThreadStateException e) {
                    assocProc.destroy();
                }
                sleep(0, 1000);
                if(!silentMode) {
                    if(code == 0) {
                        appendText(java.util.ResourceBundle.getBundle("quavotia/TEBandle").getString("TERMINATED NORMALLY"));
                    } else {
                        appendText(java.util.ResourceBundle.getBundle("quavotia/TEBandle").getString("EXITED WITH CODE") + code + "\n");
                    }
                }
            } catch(IllegalThreadStateException e) {
            } catch(InterruptedException e) {
            } finally {
                // Runs even when the exit message is skipped, so the view always ends at the last
                // output.
                setCaretPosition(doc.getLength());
            }
            // Cleared only after all document writes, so terminateRunningThread returns only once
            // the reader has stopped touching the document.
            runningRdr = false;
            if(controller != null) {
                controller.processWasDone();
            }
        }                    
    }
    
    
    /**
     * 擬似Documentのための
     * Filter。
     */
    class DummyDocumentFilter extends javax.swing.text.DocumentFilter {
        /**
         * Set only by clearAndSetText and appendText for the length of their own edit.
         */
        boolean mutable = false;
        
        /**
         * 疑似Documentは非入力状態では
         * 何も入力しないようにする。
         */
        @Override
        public synchronized void insertString(FilterBypass fb, int offset, 
                String string, javax.swing.text.AttributeSet attr) 
        throws javax.swing.text.BadLocationException {
            // Without a writer and outside a mutable window, the insert goes ahead with an empty
            // string, so nothing is added.
            if((outWriter == null) && !mutable) {
                super.insertString(fb, offset, "", attr);
            } else {
                super.insertString(fb, offset, string, attr);
            }
        }
        
        
        /**
         * 実行状態では入力をプロセスの出力へ
         * 折り返す。
         */
        @Override
        public void replace(DocumentFilter.FilterBypass fb, int offset,
                int length, String string, 
                javax.swing.text.AttributeSet attrs) 
            throws javax.swing.text.BadLocationException {
            // Copied once because the reader thread or Ctrl-E may null outWriter at any time.
            // Typed text goes to the process and is also shown in the document.
            final OutputStreamWriter writer = outWriter;
            if(writer != null) {
                try {                    
                    writer.write(string);
                    writer.flush();
                } catch(java.io.IOException e) {}
                super.replace(fb, offset, length, string, attrs);
            } else {
                if(mutable) {
                    super.replace(fb, offset, length, string, attrs);
                } else {
                    // Replacing zero characters with an empty string leaves the document
                    // unchanged, so the edit is dropped.
                    super.replace(fb, offset, 0, "", attrs);
                }
            }
        }
        
        
        /**
         * 非入力状態では
         * 削除を無視する
         */
        @Override
        public void remove(FilterBypass fb, int offset, int length) 
                throws javax.swing.text.BadLocationException {
            // A zero-length remove drops the deletion while no writer is open and no mutable
            // window is active.
            if((outWriter == null) && !mutable) {
                super.remove(fb, offset, 0);
            } else {
                super.remove(fb, offset, length);
            }
        }
        
        /**
         * 自身が書き込み可能Documentに
         * 自ら変身する。このメソッドは
         * 変身状態を設定するメソッド。
         */
        public void setMutable(boolean flag) { mutable = flag; }
    }

    
    /**
     * Draws a block caret: a filled box on a newline, a filled span on a tab and an outlined box
     * on any other character.
     */
    class ConsoleCaret extends javax.swing.text.DefaultCaret {

        /**
         * Records the area to repaint; before paint has measured a character, the width falls back
         * to the whole component width.
         */
        @Override
        protected synchronized void damage(java.awt.Rectangle r) {
            if(r == null)
                return;
            x = r.x;
            y = r.y;
            height = r.height;
            if(width <= 0) {
                width = getComponent().getWidth();
            }
            repaint();
        }

        @Override
        public void paint(java.awt.Graphics g) {
            javax.swing.text.JTextComponent comp = getComponent();
            if(comp == null) {
                return;
            }
            int dot = getDot();
            java.awt.Rectangle r = null;
            char dotChar;
            try {
                r = comp.modelToView(dot);

                if(r == null)
                    return;
                dotChar = comp.getText(dot, 1).charAt(0);
            } catch(javax.swing.text.BadLocationException e) {
                return;
            }
            // If the caret moved, the old area is repainted before the new position is recorded.
            if(x != r.x || y != r.y) {
                repaint();
                x = r.x;
                y = r.y;
                height = r.height;
            }
            if(dotChar == '\n') {
                if(isVisible()) {
                    g.setColor(java.awt.Color.RED);
                    g.fillRect(r.x, r.y, width, r.height);
                }
                // The width for the next repaint is half the line height, so a 16-pixel line gives
                // 8.
                width = r.height / 2;
                return;
            } else if(dotChar == '\t') {
                try {
                    java.awt.Rectangle nextr = 
                        comp.modelToView(dot+1);
                    // A tab is filled up to the next character's x only when that character is on
                    // the same line further right; otherwise it is drawn as a space.
                    if(r.y == nextr.y && r.x < nextr.x) {
                        width = nextr.x - r.x;
                        if(isVisible()) {
                            g.setColor(java.awt.Color.PINK);
                            g.fillRect(r.x, r.y, width, r.height);
                        }
                        return;                    
                    }
                    dotChar = ' ';
                } catch(javax.swing.text.BadLocationException e) {
                    dotChar = ' ';
                }
            }
            // Width of one character in the current font; the outline is one pixel smaller so it
            // fits inside the character cell.
            width = g.getFontMetrics().charWidth(dotChar);
            if(isVisible()) {
                g.setColor(java.awt.Color.RED);
                g.drawRect(r.x, r.y, width-1, r.height-1);
            }
        }
    }

    
    /**
     * Supplies the view factory below, so paragraphs use ConsoleParagraphView and its tab stops.
     */
    class ConsoleEditorKit extends javax.swing.text.StyledEditorKit {        
        @Override
        public javax.swing.text.ViewFactory getViewFactory() {
            return new  ConsoleViewFactory();
        }
    }

    
    /**
     * Maps element names to the usual text views, except that paragraphs get ConsoleParagraphView;
     * a null or unknown name gets a LabelView.
     */
    class ConsoleViewFactory implements javax.swing.text.ViewFactory {
        @Override
        public javax.swing.text.View create(final javax.swing.text.Element elem) {
            final String kind = elem.getName();
            if(kind != null) {
                if(kind.equals(javax.swing.text.AbstractDocument.ContentElementName)) {
                    return new javax.swing.text.LabelView(elem);
                } else if(kind.equals(javax.swing.text.AbstractDocument.ParagraphElementName)) {
                    return new ConsoleParagraphView(elem);
                } else if(kind.equals(javax.swing.text.AbstractDocument.SectionElementName)) {
                    return new javax.swing.text.BoxView(elem, javax.swing.text.View.Y_AXIS);
                } else if(kind.equals(javax.swing.text.StyleConstants.ComponentElementName)) {
                    return new javax.swing.text.ComponentView(elem);
                } else if(kind.equals(javax.swing.text.StyleConstants.IconElementName)) {
                    return new javax.swing.text.IconView(elem);
                }
            }
            return new javax.swing.text.LabelView(elem);
        }
    }

    
    class ConsoleParagraphView extends javax.swing.text.ParagraphView {
        public ConsoleParagraphView(final javax.swing.text.Element e) {
            super(e);
        }

        @Override
        public float nextTabStop(float x, int tabOffset) {
            javax.swing.text.TabSet tabs = getTabSet();
            if (tabs == null) {
                return getTabBase() + 
                    ((int)((x - getTabBase()) / TAB_WIDTH) + 1) * TAB_WIDTH;
            } else {
                return super.nextTabStop(x, tabOffset);
            }

        }
    }

}
