/*
 * A Swing editor window that edits one text file, runs compile and run commands for it in a
 * console pane, and applies text filters whose results replace the console text while the editor
 * keeps its own. Menu items, buttons and the macOS application handlers all lead into a few
 * methods. confirmToSaveDialogue guards every step that could lose or compile unsaved text.
 * compileWorkingFile and execCompiledCommand share the startCompiling and compileWasDoneNormally
 * flags with the single runningProcess. Command lines from the settings are split and expanded by
 * parseCommandLine, then started by execCommandInConsolePane, which first stops any previous
 * process. Settings, window bounds and the last working folder live in one Preferences node.
 */
package quavotia;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Scanner;
import java.util.StringTokenizer;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

public class TEMainWindow extends javax.swing.JFrame {

    /**
     * The file being edited. It stays null until a file is opened or saved. Its parent folder
     * becomes the working directory of every launched command, is what %d expands to, and is
     * stored at exit for the next launch's file chooser.
     */
    private File workingFile = null;
    /**
     * True once workingFile names the buffer's file. Compile, Run in interpreter mode, the
     * directory button and the %f, %d and %b markers test this flag rather than workingFile
     * itself. New clears the flag but leaves workingFile in place.
     */
    private Boolean workingFileIsSet;
    private Boolean contentIsSaved;
    /**
     * Together with runningProcess these two gate Run in compiler mode. compileWorkingFile sets
     * startCompiling and clears compileWasDoneNormally. execCompiledCommand turns a zero exit
     * value of the compile process into compileWasDoneNormally, and later edits clear it again.
     */
    private Boolean startCompiling;
    private Boolean compileWasDoneNormally;
    /**
     * When true, Run starts execCommand directly on the saved source and the compile button and
     * menu item are disabled. When false, Run is refused until a compile has exited with 0 since
     * the last edit.
     */
    public Boolean interpreterMode;

    /**
     * Kept as plain text and split by parseCommandLine at each launch, so the % markers take their
     * values from the working file as it is at that moment.
     */
    public String compileCommand;
    public String execCommand;
    /**
     * A folder list appended to the inherited PATH of every launched process, after the entries it
     * already has.
     */
    public String execPath;
    public String helpURI;

    /**
     * Charset name used to read and write the edited file and the saved outputs, and handed to the
     * console to decode the output of launched processes.
     */
    public String charCode;

    /**
     * Tried first by checkAvailableMonospacedFont. The size applies to the editor text and its
     * line numbers, while the console keeps a fixed size.
     */
    public String preferredFontName;
    public int preferredFontSize;

    /**
     * Loaded from preferences and handed to the feedback dialog each time it opens.
     * setNicknamePasscodeAndChannel replaces them and writes them back with an explicit flush.
     */
    public String passcodeForFeedback;
    public String nicknameForFeedback;
    public int channelForFeedback;

    /**
     * Path handed to tfLauncher before each Run, but only while turtleFieldAutoLaunch is true.
     */
    public String turtleFieldPathName;
    public boolean turtleFieldAutoLaunch;

    TFLauncher tfLauncher;

    /**
     * The per-package user preferences node. It holds settings, window bounds, feedback values and
     * the last working folder under fixed string keys.
     */
    private Preferences prefs;

    /**
     * The one launched process this window tracks. execCommandInConsolePane replaces it after
     * killing the previous one, and killRunningProcess sets it back to null. A null here is how
     * Run learns that a compile was stopped.
     */
    private Process runningProcess;

    /**
     * Last search text that was found. While it is null, Find Next and Find Previous do nothing,
     * showing no message.
     */
    private String foundString;

    /**
     * Each tool dialog is built on first use and then reused, so its field contents survive
     * between openings.
     */
    private TEReplaceDialog replaceDialog;
    private TEFindDialog findDialog;
    private TEFilterDialog filterDialog;
    private TEResponseDialog feedbackDialog;
    private TEExecCommandDialog execCommandDialog;
    private TESortDialog sortDialog;
    private TECountDialog countDialog;
    private TEUniqDialog uniqDialog;
    private TETrDialog trDialog;

    public TEMainWindow() {
        // The widgets must exist before restorePreferences, which enables or disables
        // compileButton and compileMenuItem.
        initComponents();

        workingFileIsSet = false;
        contentIsSaved = false;
        startCompiling = false;
        compileWasDoneNormally = false;
        runningProcess = null;

        // Every dialog starts null, and its menu handler creates it on the first request.
        filterDialog = null;
        replaceDialog = null;
        findDialog = null;
        feedbackDialog = null;

        replaceDialog = null;
        findDialog = null;
        filterDialog = null;
        execCommandDialog = null;
        sortDialog = null;
        countDialog = null;
        uniqDialog = null;
        trDialog = null;

        // An icon that cannot be read leaves the default frame icon.
        try {
            Image img = ImageIO.read(getClass().getResource("images/tedit-icon.png"));
            setIconImage(img);
        } catch (IOException e1) {
        }

        // Settings load before setMonospacedFont, because it reads the preferred font name and
        // size that restorePreferences sets.
        prefs = Preferences.userNodeForPackage(this.getClass());
        restorePreferences();

        // Runs after the pack() in initComponents. The stored bounds, or 10,10 and 570 by 600 on
        // first launch, therefore replace the packed size.
        restoreWindowLocationAndSize();
        setMonospacedFont();

        // Overrides the EXIT_ON_CLOSE set in initComponents. A close request then goes through the
        // listener below and can be cancelled at the save prompt, leaving the window open.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                // The bounds are stored before the prompt, so they are kept even when the user
                // then cancels the exit.
                saveWindowLocationAndSize();
                confirmAndExit();
            }
        });

        // The application menu's About, Quit and Preferences entries are routed to the same
        // handlers as this window's own menu items.
        com.apple.eawt.Application macApplication = com.apple.eawt.Application.getApplication(); // for Mac OS X
        AppleHandler appleHandler = new AppleHandler();
        macApplication.setAboutHandler(appleHandler);
        macApplication.setQuitHandler(appleHandler);
        macApplication.setPreferencesHandler(appleHandler);

        // Created once and reused for every automatic launch before Run.
        tfLauncher = new TFLauncher(this);

        ((TEConsolePane) consolePane).setController(this);
    }

    /**
     * Bridges application-menu events to this window's handlers, passing a null event because none
     * of those handlers reads it.
     */
    public class AppleHandler implements com.apple.eawt.AboutHandler,
            com.apple.eawt.PreferencesHandler,
            com.apple.eawt.QuitHandler {

        public AppleHandler() {
            com.apple.eawt.Application app = com.apple.eawt.Application.getApplication();
            app.setAboutHandler(this);
            app.setPreferencesHandler(this);
            app.setQuitHandler(this);
        }

        public void handleAbout(com.apple.eawt.AppEvent.AboutEvent ae) {
            aboutMenuItemActionPerformed(null);
        }

        public void handlePreferences(com.apple.eawt.AppEvent.PreferencesEvent pe) {
            settingsMenuItemActionPerformed(null);
        }

        public void handleQuitRequestWith(com.apple.eawt.AppEvent.QuitEvent qe, com.apple.eawt.QuitResponse qr) {
            confirmAndExit();
            // Reached only when the save prompt was cancelled.
            qr.cancelQuit();
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jMenu4 = new javax.swing.JMenu();
        jPanel1 = new javax.swing.JPanel();
        compileButton = new javax.swing.JButton();
        runButton = new javax.swing.JButton();
        breakButton = new javax.swing.JButton();
        pwdButton = new javax.swing.JButton();
        filler1 = new javax.swing.Box.Filler(new java.awt.Dimension(100, 46), new java.awt.Dimension(100, 46), new java.awt.Dimension(100, 46));
        terminalSplitPane = new javax.swing.JSplitPane();
        jScrollPane1 = new javax.swing.JScrollPane();
        editPane = new TEEditorPane();
        jScrollPane3 = new javax.swing.JScrollPane();
        consolePane = new TEConsolePane();
        jMenuBar1 = new javax.swing.JMenuBar();
        jMenu1 = new javax.swing.JMenu();
        newMenuItem = new javax.swing.JMenuItem();
        openMenuItem = new javax.swing.JMenuItem();
        saveMenuItem = new javax.swing.JMenuItem();
        saveAsMenuItem = new javax.swing.JMenuItem();
        saveOutputsMenuItem = new javax.swing.JMenuItem();
        jMenu2 = new javax.swing.JMenu();
        undoMenuItem = new javax.swing.JMenuItem();
        cutMenuItem = new javax.swing.JMenuItem();
        copyMenuItem = new javax.swing.JMenuItem();
        pasteMenuItem = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JPopupMenu.Separator();
        findMenuItem = new javax.swing.JMenuItem();
        findNextMenuItem = new javax.swing.JMenuItem();
        findPreviousMenuItem = new javax.swing.JMenuItem();
        filterMenu = new javax.swing.JMenu();
        regExFilterMenuItem = new javax.swing.JMenuItem();
        regExReplaceMenuItem = new javax.swing.JMenuItem();
        sortMenuItem = new javax.swing.JMenuItem();
        uniqMenuItem = new javax.swing.JMenuItem();
        countMenuItem = new javax.swing.JMenuItem();
        translationMenuItem = new javax.swing.JMenuItem();
        jSeparator5 = new javax.swing.JPopupMenu.Separator();
        execCommandMenuItem1 = new javax.swing.JMenuItem();
        jSeparator6 = new javax.swing.JPopupMenu.Separator();
        swapBuffersMenuItem1 = new javax.swing.JMenuItem();
        jMenu3 = new javax.swing.JMenu();
        compileMenuItem = new javax.swing.JMenuItem();
        runMenuItem = new javax.swing.JMenuItem();
        breakMenuItem = new javax.swing.JMenuItem();
        jSeparator3 = new javax.swing.JPopupMenu.Separator();
        settingsMenuItem = new javax.swing.JMenuItem();
        jMenu5 = new javax.swing.JMenu();
        webHelpMenuItem = new javax.swing.JMenuItem();
        feedbackMenuItem = new javax.swing.JMenuItem();
        aboutMenuItem = new javax.swing.JMenuItem();

        jMenu4.setText("jMenu4");

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("QuavoTia");
        setMinimumSize(new java.awt.Dimension(500, 300));

        // Most labels come from the quavotia/TEBandle resource bundle. Sort, Uniq, Count and Tr
        // are set as literal text instead.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("quavotia/TEBandle");

        compileButton.setText(bundle.getString("COMPILE")); // NOI18N
        compileButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                compileButtonActionPerformed(evt);
            }
        });

        runButton.setText(bundle.getString("RUN")); // NOI18N
        runButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                runButtonActionPerformed(evt);
            }
        });

        breakButton.setText(bundle.getString("BREAK")); // NOI18N
        breakButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                breakButtonActionPerformed(evt);
            }
        });

        pwdButton.setText(bundle.getString("CURRENT DIRECTORY")); // NOI18N
        pwdButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                pwdButtonActionPerformed(evt);
            }
        });

        // Toolbar row: compile, run and break sit on the left, a filler and a stretchable gap push
        // the directory button to the right, and all buttons are 46 pixels high.
        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(compileButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 102, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(runButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 93, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(breakButton)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(filler1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 72, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(pwdButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 176, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(pwdButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 46, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                        .add(compileButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 46, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(runButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 46, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(breakButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 46, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(filler1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        // Editor on top, console below, with the divider starting 300 pixels from the top.
        terminalSplitPane.setDividerLocation(300);
        terminalSplitPane.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);

        jScrollPane1.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        // Both fonts set here are replaced in the constructor by setMonospacedFont, which picks an
        // installed family.
        editPane.setFont(new java.awt.Font("Monaco", 0, 14)); // NOI18N
        jScrollPane1.setViewportView(editPane);

        terminalSplitPane.setTopComponent(jScrollPane1);

        consolePane.setFont(new java.awt.Font("Monaco", 0, 12)); // NOI18N
        jScrollPane3.setViewportView(consolePane);

        terminalSplitPane.setBottomComponent(jScrollPane3);

        jMenu1.setText(bundle.getString("FILE")); // NOI18N

        // Shortcuts use META_MASK, the Command key on macOS. Adding Shift gives the Save As and
        // Find Previous variants of Save and Find Next.
        newMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_N, java.awt.event.InputEvent.META_MASK));
        newMenuItem.setText(bundle.getString("NEW")); // NOI18N
        newMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newMenuItemActionPerformed(evt);
            }
        });
        jMenu1.add(newMenuItem);

        openMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_O, java.awt.event.InputEvent.META_MASK));
        openMenuItem.setText(bundle.getString("OPEN")); // NOI18N
        openMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openMenuItemActionPerformed(evt);
            }
        });
        jMenu1.add(openMenuItem);

        saveMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_S, java.awt.event.InputEvent.META_MASK));
        saveMenuItem.setText(bundle.getString("SAVE")); // NOI18N
        saveMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveMenuItemActionPerformed(evt);
            }
        });
        jMenu1.add(saveMenuItem);

        saveAsMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_S, java.awt.event.InputEvent.META_MASK | java.awt.event.InputEvent.SHIFT_MASK));
        saveAsMenuItem.setText(bundle.getString("SAVE AS...")); // NOI18N
        saveAsMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveAsMenuItemActionPerformed(evt);
            }
        });
        jMenu1.add(saveAsMenuItem);

        saveOutputsMenuItem.setText(bundle.getString("SAVE OUTPUTS")); // NOI18N
        saveOutputsMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveOutputsMenuItemActionPerformed(evt);
            }
        });
        jMenu1.add(saveOutputsMenuItem);

        jMenuBar1.add(jMenu1);

        jMenu2.setText(bundle.getString("EDIT")); // NOI18N

        undoMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_Z, java.awt.event.InputEvent.META_MASK));
        undoMenuItem.setText(bundle.getString("UNDO")); // NOI18N
        undoMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                undoMenuItemActionPerformed(evt);
            }
        });
        jMenu2.add(undoMenuItem);

        cutMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_X, java.awt.event.InputEvent.META_MASK));
        cutMenuItem.setText(bundle.getString("CUT")); // NOI18N
        cutMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cutMenuItemActionPerformed(evt);
            }
        });
        jMenu2.add(cutMenuItem);

        copyMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_C, java.awt.event.InputEvent.META_MASK));
        copyMenuItem.setText(bundle.getString("COPY")); // NOI18N
        copyMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                copyMenuItemActionPerformed(evt);
            }
        });
        jMenu2.add(copyMenuItem);

        pasteMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_V, java.awt.event.InputEvent.META_MASK));
        pasteMenuItem.setText(bundle.getString("PASTE")); // NOI18N
        pasteMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                pasteMenuItemActionPerformed(evt);
            }
        });
        jMenu2.add(pasteMenuItem);
        jMenu2.add(jSeparator2);

        findMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F, java.awt.event.InputEvent.META_MASK));
        findMenuItem.setText(bundle.getString("FIND")); // NOI18N
        findMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                findMenuItemActionPerformed(evt);
            }
        });
        jMenu2.add(findMenuItem);

        findNextMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_G, java.awt.event.InputEvent.META_MASK));
        findNextMenuItem.setText(bundle.getString("FIND NEXT")); // NOI18N
        findNextMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                findNextMenuItemActionPerformed(evt);
            }
        });
        jMenu2.add(findNextMenuItem);

        findPreviousMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_G, java.awt.event.InputEvent.META_MASK | java.awt.event.InputEvent.SHIFT_MASK));
        findPreviousMenuItem.setText(bundle.getString("FIND PREVIOUS")); // NOI18N
        findPreviousMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                findPreviousMenuItemActionPerformed(evt);
            }
        });
        jMenu2.add(findPreviousMenuItem);

        jMenuBar1.add(jMenu2);

        filterMenu.setText(bundle.getString("FILTER")); // NOI18N

        regExFilterMenuItem.setText(bundle.getString("REGEX FILTER")); // NOI18N
        regExFilterMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                regExFilterMenuItemActionPerformed(evt);
            }
        });
        filterMenu.add(regExFilterMenuItem);

        regExReplaceMenuItem.setText(bundle.getString("REPLACE")); // NOI18N
        regExReplaceMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                regExReplaceMenuItemActionPerformed(evt);
            }
        });
        filterMenu.add(regExReplaceMenuItem);

        sortMenuItem.setText("Sort");
        sortMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sortMenuItemActionPerformed(evt);
            }
        });
        filterMenu.add(sortMenuItem);

        uniqMenuItem.setText("Uniq");
        uniqMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                uniqMenuItemActionPerformed(evt);
            }
        });
        filterMenu.add(uniqMenuItem);

        countMenuItem.setText("Count");
        countMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                countMenuItemActionPerformed(evt);
            }
        });
        filterMenu.add(countMenuItem);

        translationMenuItem.setText("Tr");
        translationMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                translationMenuItemActionPerformed(evt);
            }
        });
        filterMenu.add(translationMenuItem);
        filterMenu.add(jSeparator5);

        // The digit shortcuts run in sequence: 1 compile, 2 run, 3 break, 4 this exec command and
        // 5 swap buffers.
        execCommandMenuItem1.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_4, java.awt.event.InputEvent.META_MASK));
        execCommandMenuItem1.setText(bundle.getString("EXEC COMMAND")); // NOI18N
        execCommandMenuItem1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                execCommandMenuItem1ActionPerformed(evt);
            }
        });
        filterMenu.add(execCommandMenuItem1);
        filterMenu.add(jSeparator6);

        swapBuffersMenuItem1.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_5, java.awt.event.InputEvent.META_MASK));
        swapBuffersMenuItem1.setText(bundle.getString("SWAP BUFFERS")); // NOI18N
        swapBuffersMenuItem1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                swapBuffersMenuItem1ActionPerformed(evt);
            }
        });
        filterMenu.add(swapBuffersMenuItem1);

        jMenuBar1.add(filterMenu);

        jMenu3.setText(bundle.getString("RUN")); // NOI18N

        compileMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_1, java.awt.event.InputEvent.META_MASK));
        compileMenuItem.setText(bundle.getString("CHECK & COMPILE")); // NOI18N
        compileMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                compileMenuItemActionPerformed(evt);
            }
        });
        jMenu3.add(compileMenuItem);

        runMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_2, java.awt.event.InputEvent.META_MASK));
        runMenuItem.setText(bundle.getString("RUN")); // NOI18N
        runMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                runMenuItemActionPerformed(evt);
            }
        });
        jMenu3.add(runMenuItem);

        breakMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_3, java.awt.event.InputEvent.META_MASK));
        breakMenuItem.setText(bundle.getString("BREAK")); // NOI18N
        breakMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                breakMenuItemActionPerformed(evt);
            }
        });
        jMenu3.add(breakMenuItem);
        jMenu3.add(jSeparator3);

        settingsMenuItem.setText(bundle.getString("SETTINGS")); // NOI18N
        settingsMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                settingsMenuItemActionPerformed(evt);
            }
        });
        jMenu3.add(settingsMenuItem);

        jMenuBar1.add(jMenu3);

        jMenu5.setText(bundle.getString("HELP")); // NOI18N

        webHelpMenuItem.setText(bundle.getString("OPEN WEB PAGE")); // NOI18N
        webHelpMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                webHelpMenuItemActionPerformed(evt);
            }
        });
        jMenu5.add(webHelpMenuItem);

        feedbackMenuItem.setText(bundle.getString("FEEDBACK")); // NOI18N
        feedbackMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                feedbackMenuItemActionPerformed(evt);
            }
        });
        jMenu5.add(feedbackMenuItem);

        aboutMenuItem.setText(bundle.getString("ABOUT QUAVOTIA...")); // NOI18N
        aboutMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                aboutMenuItemActionPerformed(evt);
            }
        });
        jMenu5.add(aboutMenuItem);

        jMenuBar1.add(jMenu5);

        setJMenuBar(jMenuBar1);

        // The toolbar keeps its preferred height, and the split pane takes all remaining height,
        // with 404 pixels preferred.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(terminalSplitPane, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(jPanel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(terminalSplitPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 404, Short.MAX_VALUE))
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

private void newMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_newMenuItemActionPerformed

    // Cancel, a closed prompt or a save that did not happen keeps the current text. Otherwise the
    // buffer is emptied.
    if (confirmToSaveDialogue() == JOptionPane.CANCEL_OPTION) {
        return;
    }

    editPane.selectAll();
    editPane.replaceSelection("");
    ((TEEditorPane) editPane).resetUndoManager();

    // workingFile keeps its old value, but with the flag false the title, the markers and compile
    // treat the buffer as unnamed, and Save asks for a file again.
    workingFileIsSet = false;
    contentIsSaved = false;
    
    setWindowTitle();
}//GEN-LAST:event_newMenuItemActionPerformed

private void pasteMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_pasteMenuItemActionPerformed
    // Paste, Cut and Undo always act on the editor. Only Copy follows the focus.
    editPane.paste();
}//GEN-LAST:event_pasteMenuItemActionPerformed

private void compileMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_compileMenuItemActionPerformed
    compileWorkingFile();
}//GEN-LAST:event_compileMenuItemActionPerformed

private void openMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_openMenuItemActionPerformed

    if (confirmToSaveDialogue() == JOptionPane.CANCEL_OPTION) {
        return;
    }

    // When initialDirectoryToOpen returns null, the chooser opens in the user's default directory.
    JFileChooser fileChooser = new JFileChooser(initialDirectoryToOpen());

    FileNameExtensionFilter filter1
            = new FileNameExtensionFilter(
                ResourceBundle.getBundle("quavotia/TEBandle").getString("PROGRAMMING"),
                "c", "cpp", "java", "rb", "py", "js", "php", "pl", "bas", "lua", "scala", "clj", "groovy");
    FileNameExtensionFilter filter2
            = new FileNameExtensionFilter(
                ResourceBundle.getBundle("quavotia/TEBandle").getString("WRITING"),
                "txt", "tex", "bib", "htm", "html");

    // Both filters are added beside the chooser's accept-all filter, so any file can still be
    // picked.
    fileChooser.addChoosableFileFilter(filter2);
    fileChooser.addChoosableFileFilter(filter1);

    // On cancel nothing changes apart from the title being set again.
    if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
        workingFile = fileChooser.getSelectedFile();
        workingFileIsSet = true;

        StringBuilder stringBuilder = new StringBuilder();
        try (BufferedReader reader
                    = new BufferedReader(
                        new InputStreamReader(
                        new FileInputStream(workingFile), charCode))) {

            // readLine drops each line end and the loop appends a single newline. CRLF line ends
            // therefore become LF, and a last line without a terminator gains one.
            while (reader.ready()) {
                stringBuilder.append(reader.readLine() + "\n");
            }

            reader.close();

            editPane.setText(stringBuilder.toString());
            contentIsSaved = false;
            ((TEEditorPane) editPane).contentIsSaved();
        } catch (IOException ioe) {
            ((TEConsolePane) consolePane).clearAndSetText("Error: cannot open " + workingFile.getName());
        }

    }

    setWindowTitle();
}//GEN-LAST:event_openMenuItemActionPerformed

private void saveAsMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_saveAsMenuItemActionPerformed

    // Unlike Save, this always asks for a file, even when one is already set.
    JFileChooser fileChooser = new JFileChooser(initialDirectoryToOpen());

    if (fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
        File chosenFile = fileChooser.getSelectedFile();

        // Names with an ASCII space or an ideographic space are refused with a warning.
        // Overwriting an existing file also needs the user's OK.
        if (!isFileNameOK(chosenFile.getName())) {
            return;
        }

        if (chosenFile.exists() && !canOverwriteFile(chosenFile.getName())) {
            return;
        }
        // The chosen file becomes the working file only after both checks pass. A refused name
        // leaves the previous file and title in place.
        workingFile = chosenFile;
        workingFileIsSet = true;

        // The editor text is written unchanged in charCode, so the line ends on disk are whatever
        // the editor holds.
        try (BufferedWriter writer
                    = new BufferedWriter(
                        new OutputStreamWriter(
                          new FileOutputStream(workingFile), charCode))) {

            writer.write(editPane.getText());
            writer.close();

            workingFile = fileChooser.getSelectedFile();
            contentIsSaved = true;
            ((TEEditorPane) editPane).contentIsSaved();
        } catch (IOException ioe) {
            ((TEConsolePane) consolePane).clearAndSetText("Error: cannot save data to" + workingFile.getName() + "\n");
        }

    }

    setWindowTitle();
}//GEN-LAST:event_saveAsMenuItemActionPerformed

private void findMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_findMenuItemActionPerformed
    // Created once as a modal dialog and reused, so setVisible returns only after the user closes
    // it.
    if (findDialog == null) {
        findDialog = new TEFindDialog(this, true);
    }
    findDialog.setVisible(true);
}//GEN-LAST:event_findMenuItemActionPerformed

private void saveMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_saveMenuItemActionPerformed

    // With no file yet, Save acts like Save As. It chooses a file, checks the name, confirms any
    // overwrite, then adopts the file and updates the title.
    if (!workingFileIsSet) {
        JFileChooser fileChooser = new JFileChooser(initialDirectoryToOpen());

        if (fileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }

        workingFile = fileChooser.getSelectedFile();

        if (!isFileNameOK(workingFile.getName())) {
            return;
        }

        if (workingFile.exists() && !canOverwriteFile(workingFile.getName())) {
            return;
        }

        workingFileIsSet = true;
        setWindowTitle();
    }

    // On a write error contentIsSaved() is not reached. confirmToSaveDialogue depends on that when
    // it reads the editor's modified flag to learn whether the save happened.
    try (BufferedWriter writer
                    = new BufferedWriter(
                        new OutputStreamWriter(
                          new FileOutputStream(workingFile), charCode))) {
        writer.write(editPane.getText());
        writer.close();
        contentIsSaved = true;
        ((TEEditorPane) editPane).contentIsSaved();
    } catch (IOException ioe) {
        ((TEConsolePane) consolePane).clearAndSetText("Error: cannot save file\n");
    }

}//GEN-LAST:event_saveMenuItemActionPerformed

private void cutMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cutMenuItemActionPerformed
    editPane.cut();
}//GEN-LAST:event_cutMenuItemActionPerformed

private void copyMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_copyMenuItemActionPerformed
    // Copies from whichever pane received focus more recently, judged by the panes'
    // lastFocusedTime values. When the times are equal, the console wins.
    if (((TEEditorPane) editPane).lastFocusedTime > ((TEConsolePane) consolePane).lastFocusedTime) {
        editPane.copy();
    } else {
        consolePane.copy();
    }
}//GEN-LAST:event_copyMenuItemActionPerformed

private void undoMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_undoMenuItemActionPerformed

    ((TEEditorPane) editPane).undo();

}//GEN-LAST:event_undoMenuItemActionPerformed

private void settingsMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_settingsMenuItemActionPerformed
    // A new modal dialog is built on each call and filled from the current fields. setVisible
    // returns only after the user closes it.
    TESettingDialog setting = new TESettingDialog(this, true);

    setting.setInterpreterMode(interpreterMode);
    setting.setCompileCommandTextField(compileCommand);
    setting.setExecCommandTextField(execCommand);
    setting.setExecPathTextField(execPath);

    setting.setCharCodeRadioButton(charCode);

    setting.setPreferredFontName(preferredFontName);
    setting.setPreferredFontSize(preferredFontSize);

    setting.setTurtleFieldPathName(turtleFieldPathName);
    setting.setTurtleFieldAutoLaunch(turtleFieldAutoLaunch);

    setting.setVisible(true);
}//GEN-LAST:event_settingsMenuItemActionPerformed

private void compileButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_compileButtonActionPerformed
    // The button and its menu item share one path, so compile behaves the same from either.
    compileMenuItemActionPerformed(null);
}//GEN-LAST:event_compileButtonActionPerformed

private void runMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_runMenuItemActionPerformed
    execCompiledCommand();
}//GEN-LAST:event_runMenuItemActionPerformed

private void runButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_runButtonActionPerformed
    runMenuItemActionPerformed(null);
}//GEN-LAST:event_runButtonActionPerformed

private void breakButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_breakButtonActionPerformed
    // Not silent, so the console gets the interrupted notice when a process was running. With
    // nothing running, nothing happens.
    killRunningProcess(false);
}//GEN-LAST:event_breakButtonActionPerformed

private void findNextMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_findNextMenuItemActionPerformed
    findNextString();
}//GEN-LAST:event_findNextMenuItemActionPerformed

private void pwdButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_pwdButtonActionPerformed
    // The listing needs a saved file. Without one, a warning is shown and no dialog opens.
    if (!workingFileIsSet) {
        JOptionPane.showMessageDialog(this,
                ResourceBundle.getBundle("quavotia/TEBandle").getString("FILE IS NOT OPENED."),
                ResourceBundle.getBundle("quavotia/TEBandle").getString("WARNING"),
                JOptionPane.WARNING_MESSAGE);
        return;
    }

    TEDirListDialog dirList = new TEDirListDialog(this, true, workingFile);
    dirList.setVisible(true);
}//GEN-LAST:event_pwdButtonActionPerformed

private void aboutMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_aboutMenuItemActionPerformed
    TEAboutDialog about = new TEAboutDialog(this, true);
    about.setVisible(true);
}//GEN-LAST:event_aboutMenuItemActionPerformed

private void webHelpMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_webHelpMenuItemActionPerformed
    TEHelpWindow help = new TEHelpWindow(this);
    help.setVisible(true);
}//GEN-LAST:event_webHelpMenuItemActionPerformed

private void saveOutputsMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_saveOutputsMenuItemActionPerformed

    // Saves the console text, not the editor's, with the same name and overwrite checks as Save
    // As. The working file and the editor's modified state are left alone.
    JFileChooser fileChooser = new JFileChooser(initialDirectoryToOpen());
    if (fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
        File outputFile = fileChooser.getSelectedFile();

        if (!isFileNameOK(outputFile.getName())) {
            return;
        }

        if (outputFile.exists() && !canOverwriteFile(outputFile.getName())) {
            return;
        }

        try (BufferedWriter writer
                    = new BufferedWriter(
                        new OutputStreamWriter(
                        new FileOutputStream(outputFile), charCode))) {

            writer.write(consolePane.getText());
            writer.close();
        } catch (IOException e) {
            // Appended, not set, so the outputs stay for another try.
            ((TEConsolePane) consolePane).appendText("Error: cannot save outputs to " + outputFile.getName() + "\n");
        }
    }
}//GEN-LAST:event_saveOutputsMenuItemActionPerformed

private void breakMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_breakMenuItemActionPerformed
    breakButtonActionPerformed(null);
}//GEN-LAST:event_breakMenuItemActionPerformed

private void feedbackMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_feedbackMenuItemActionPerformed
    // One non-modal dialog is kept. Its nickname, passcode and channel are refreshed on every
    // open, so values changed in the meantime take effect.
    if (feedbackDialog == null) {
        feedbackDialog = new TEResponseDialog(this, false);
    }
    feedbackDialog.setNicknamePasscodeAndChannel(nicknameForFeedback, passcodeForFeedback, channelForFeedback);

    // The listener starts and the dialog appears only when openListenerSocket reports success.
    // Otherwise nothing is shown.
    if (feedbackDialog.openListenerSocket()) {
        feedbackDialog.startListener();
        feedbackDialog.setVisible(true);
    }
}//GEN-LAST:event_feedbackMenuItemActionPerformed

private void regExFilterMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_regExFilterMenuItemActionPerformed
    // The filter, replace, sort, uniq, count, exec and tr dialogs are all non-modal and kept after
    // first use, so they can stay open beside the editor while results appear in the console.
    if (filterDialog == null) {
        filterDialog = new TEFilterDialog(this, false);
    }

    filterDialog.setVisible(true);
}//GEN-LAST:event_regExFilterMenuItemActionPerformed

private void regExReplaceMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_regExReplaceMenuItemActionPerformed
    if (replaceDialog == null) {
        replaceDialog = new TEReplaceDialog(this, false);
    }

    replaceDialog.setVisible(true);
}//GEN-LAST:event_regExReplaceMenuItemActionPerformed

private void sortMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_sortMenuItemActionPerformed
    if (sortDialog == null) {
        sortDialog = new TESortDialog(this, false);
    }

    sortDialog.setVisible(true);
}//GEN-LAST:event_sortMenuItemActionPerformed

private void uniqMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_uniqMenuItemActionPerformed
    if (uniqDialog == null) {
        uniqDialog = new TEUniqDialog(this, false);
    }

    uniqDialog.setVisible(true);
}//GEN-LAST:event_uniqMenuItemActionPerformed

private void countMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_countMenuItemActionPerformed
    if (countDialog == null) {
        countDialog = new TECountDialog(this, false);
    }

    countDialog.setVisible(true);
}//GEN-LAST:event_countMenuItemActionPerformed

private void execCommandMenuItem1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_execCommandMenuItem1ActionPerformed
    if (execCommandDialog == null) {
        execCommandDialog = new TEExecCommandDialog(this, false);
    }

    execCommandDialog.setVisible(true);
}//GEN-LAST:event_execCommandMenuItem1ActionPerformed

private void swapBuffersMenuItem1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_swapBuffersMenuItem1ActionPerformed
    // The editor text is saved first because the editor is overwritten before the console. The
    // result is a straight exchange of the two texts.
    String buffer = editPane.getText();

    editPane.selectAll();
    editPane.setText(consolePane.getText());
    ((TEConsolePane) consolePane).clearAndSetText(buffer);
}//GEN-LAST:event_swapBuffersMenuItem1ActionPerformed

private void translationMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_translationMenuItemActionPerformed
    if (trDialog == null) {
        trDialog = new TETrDialog(this, false);
    }

    trDialog.setVisible(true);

}//GEN-LAST:event_translationMenuItemActionPerformed

private void findPreviousMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_findPreviousMenuItemActionPerformed
        findPreviousString();
}//GEN-LAST:event_findPreviousMenuItemActionPerformed

private void setWindowTitle() {
    // Only the file's name is shown, not its folder.
    if (workingFileIsSet) {
        setTitle("QuavoTia: " + workingFile.getName());
    } else {
        setTitle("QuavoTia");
    }
}


/**
 * YES saves, which may open a file chooser when no file is set. NO discards. CANCEL is returned so
 * the caller aborts, also when the prompt is closed or the save does not happen. When nothing is
 * modified, no dialog is shown and OK_OPTION is returned.
 */
private int confirmToSaveDialogue() {
    if (((TEEditorPane) editPane).isContentModified()) {
        int rc = JOptionPane.showConfirmDialog(this,
        ResourceBundle.getBundle("quavotia/TEBandle").getString("DO YOU WANT TO SAVE THE CHANGES YOU MADE ?"),
        ResourceBundle.getBundle("quavotia/TEBandle").getString("CONFIRMATION MESSAGE"),
        JOptionPane.YES_NO_CANCEL_OPTION);
        if (rc == JOptionPane.YES_OPTION) {
            saveMenuItemActionPerformed(null);
            // saveMenuItemActionPerformed returns nothing, so whether the save happened is read
            // back from the editor's modified flag right after the call.
            if (((TEEditorPane) editPane).isContentModified()) {
                return JOptionPane.CANCEL_OPTION;
            }
        } else if (rc == JOptionPane.CANCEL_OPTION || rc == JOptionPane.CLOSED_OPTION) {
            return JOptionPane.CANCEL_OPTION;
        }
    }
    return JOptionPane.OK_OPTION;
}


public void confirmAndExit() {

    if (confirmToSaveDialogue() == JOptionPane.CANCEL_OPTION) {
        return;
    }

    // The parent folder is stored for initialDirectoryToOpen on the next launch. Only null is
    // tested, so the folder is recorded even after New has cleared workingFileIsSet.
    if (workingFile != null) {
        prefs.put("WORKING_DIR", workingFile.getParent());
    }

    // Not silent, so a running process gets the interrupted notice just before the JVM exits.
    killRunningProcess(false);

    System.exit(0);
}


    /*
     * Backslashes in the returned path are doubled.
     */
public String initialDirectoryToOpen() {
    // Without a file, the folder saved at exit is used if it still exists, and a missing, empty or
    // unresolvable one gives null. With a file, its parent is returned without an existence check.
    if (workingFile == null) {
        String lastWorkingDir = prefs.get("WORKING_DIR", "");
        if (lastWorkingDir.length() > 0) {
            File workingDir = new File(lastWorkingDir);
            if (workingDir.exists()) {
                try {
                    // Each backslash is doubled in both branches, e.g. C:\src becomes C:\\src. A
                    // path without backslashes is returned unchanged.
                    return workingDir.getCanonicalPath().replaceAll("\\\\", "\\\\\\\\");
                } catch (IOException ex) {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    } else {
        return workingFile.getParent().replaceAll("\\\\", "\\\\\\\\");
    }
}

public boolean isFileNameOK(String fn) {
    // Only the ASCII space and the ideographic space U+3000 are tested. Tabs and all other
    // characters pass.
    if (fn.contains(" ") || fn.contains("　")) {
        JOptionPane.showMessageDialog(this,
                ResourceBundle.getBundle("quavotia/TEBandle").getString("FILE NAME") + " \""
                + fn + "\" "
                + ResourceBundle.getBundle("quavotia/TEBandle").getString("CONTAINS WHITE SPACE"),
                ResourceBundle.getBundle("quavotia/TEBandle").getString("WARNING"),
                JOptionPane.WARNING_MESSAGE);
        return false;
    }

    return true;
}


/**
 * Only OK allows the overwrite; closing the dialog counts as a refusal.
 */
public boolean canOverwriteFile(String fn) {
    int rc = JOptionPane.showConfirmDialog(this,
            ResourceBundle.getBundle("quavotia/TEBandle").getString("FILE") + " \""
            + fn + "\" " + ResourceBundle.getBundle("quavotia/TEBandle").getString("EXIST. DO YOU WANT TO OVERWRITE IT ?"),
            ResourceBundle.getBundle("quavotia/TEBandle").getString("WARNING"),
            JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.WARNING_MESSAGE);

    if (rc == JOptionPane.OK_OPTION) {
        return true;
    } else {
        return false;
    }
}

public void findString(String str, boolean ignoreCase) {
    // Cleared first, so a failed search also disables Find Next and Find Previous until a later
    // search succeeds. The editor does the searching; this method only records the text and
    // reports failure.
    foundString = null;
    if (!((TEEditorPane) editPane).findString(str, ignoreCase)) {
        JOptionPane.showMessageDialog(this,
                "\"" + str + "\"" + ResourceBundle.getBundle("quavotia/TEBandle").getString("NOT FOUND"),
                ResourceBundle.getBundle("quavotia/TEBandle").getString("MESSAGE"),
                JOptionPane.INFORMATION_MESSAGE);
    } else {
        foundString = str;
    }
}

/**
 * Repeats the editor's last search forward, but only after a successful findString.
 */
public void findNextString() {
    if (foundString != null) {
        if (!((TEEditorPane) editPane).findNextString()) {
            JOptionPane.showMessageDialog(this,
                  "\"" + foundString + "\" not found.",
                  ResourceBundle.getBundle("quavotia/TEBandle").getString("MESSAGE"),
                  JOptionPane.INFORMATION_MESSAGE);
        }
    }
}

/**
 * Same as findNextString but searching backwards, with the same silent no-op while foundString is
 * null.
 */
public void findPreviousString() {
    if (foundString != null) {
        if (!((TEEditorPane) editPane).findPreviousString()) {
            JOptionPane.showMessageDialog(this,
                  "\"" + foundString + "\" not found.",
                  ResourceBundle.getBundle("quavotia/TEBandle").getString("MESSAGE"),
                  JOptionPane.INFORMATION_MESSAGE);
        }
    }
}


private void restoreWindowLocationAndSize() {
    // Stored values are used as they are, with no check against the current screen size.
    int x = prefs.getInt("WIN_LOC_X", 10);
    int y = prefs.getInt("WIN_LOC_Y", 10);
    int width = prefs.getInt("WIN_WIDTH", 570);
    int height = prefs.getInt("WIN_HEIGHT", 600);
    setLocation(x, y);
    setSize(width, height);
}

/**
 * Called only from the window-closing listener. The bounds are therefore kept when the window
 * itself is closed, but not when the application's Quit handler ends the program.
 */
private void saveWindowLocationAndSize() {
    Rectangle fbound = getBounds();

    prefs.putInt("WIN_LOC_X", fbound.x);
    prefs.putInt("WIN_LOC_Y", fbound.y);
    prefs.putInt("WIN_WIDTH", fbound.width);
    prefs.putInt("WIN_HEIGHT", fbound.height);
}

public void savePreferences() {

    // Booleans are stored as the text YES or NO, which restorePreferences compares with equals. No
    // flush is done here, unlike in setNicknamePasscodeAndChannel, and the feedback values are not
    // written by this method.
    if (interpreterMode) {
        prefs.put("INTERPRETER_MODE", "YES");
    } else {
        prefs.put("INTERPRETER_MODE", "NO");
    }

    prefs.put("COMPILE_COMMAND", compileCommand);
    prefs.put("EXEC_COMMAND", execCommand);
    prefs.put("EXEC_PATH", execPath);
    prefs.put("HELP_URI", helpURI);
    prefs.put("CHAR_CODE", charCode);
    prefs.put("PREFERRED_FONT_NAME", preferredFontName);
    // The size is stored as decimal text so restorePreferences can read it back with
    // Integer.valueOf.
    prefs.put("PREFERRED_FONT_SIZE", String.valueOf(preferredFontSize));

    prefs.put("TF_PATH_NAME", turtleFieldPathName);

    if (turtleFieldAutoLaunch) {
        prefs.put("TF_AUTO_LAUNCH", "YES");
    } else {
        prefs.put("TF_AUTO_LAUNCH", "NO");
    }
}


public void restorePreferences() {

    String im = prefs.get("INTERPRETER_MODE", "NO");

    // Anything other than exactly YES, including a missing key, reads as false.
    interpreterMode = im.equals("YES");

    // The compile controls follow the loaded mode from the start, as setInterpreterMode does
    // later.
    compileButton.setEnabled(!interpreterMode);
    compileMenuItem.setEnabled(!interpreterMode);

    // The default compile command uses %f, the bare file name. That name resolves because commands
    // start in the working file's folder.
    compileCommand = prefs.get("COMPILE_COMMAND", "cc %f -lm");
    execCommand = prefs.get("EXEC_COMMAND", "./a.out");
    execPath = prefs.get("EXEC_PATH", "/opt/local/bin");
    helpURI = prefs.get("HELP_URI", "http://manual.example/index.html");
    charCode = prefs.get("CHAR_CODE", "UTF-8");
    preferredFontName = prefs.get("PREFERRED_FONT_NAME", "ＭＳ ゴシック");
    // The size and channel are stored as decimal text and parsed back with Integer.valueOf.
    preferredFontSize = Integer.valueOf(prefs.get("PREFERRED_FONT_SIZE", "14"));

    passcodeForFeedback = prefs.get("PASSCODE", "");
    nicknameForFeedback = prefs.get("NICKNAME", "UNNAMED");
    channelForFeedback = Integer.valueOf(prefs.get("CHANNEL", "0"));
    
    turtleFieldPathName = prefs.get("TF_PATH_NAME", "");

    String launchMode = prefs.get("TF_AUTO_LAUNCH", "NO");

    turtleFieldAutoLaunch = launchMode.equals("YES");
}


public void setInterpreterMode(Boolean mode) {
    // Keeps the compile button and menu item in step with the mode. Turning interpreter mode on
    // disables both.
    interpreterMode = mode;

    compileButton.setEnabled(!mode);
    compileMenuItem.setEnabled(!mode);
}

public void setCompileCommand(String s) {
    compileCommand = s;
}

public void setExecCommand(String s) {
    execCommand = s;
}

public void setExecPath(String s) {
    execPath = s;
}

public void setHelpURI(String s) {
    helpURI = s;
}

public void setCharCode(String s) {
    // The new charset applies to the next open, save or launch. Text already loaded is not read
    // again.
    charCode = s;
}

public void setPreferredFont(String name, int size) {
    // Fonts are rebuilt only when the name or the size actually changes.
    if (!name.equals(preferredFontName) || size != preferredFontSize) {
        preferredFontName = name;
        preferredFontSize = size;
        setMonospacedFont();
    }
}

public void setTurtleField(String path, boolean mode) {
    turtleFieldPathName = path;
    turtleFieldAutoLaunch = mode;
}

/**
 * Strips the last extension, e.g. prog.c gives prog and a.tar.gz gives a.tar. A name with no dot,
 * or whose last dot is its first character such as .profile, is returned whole.
 */
public String baseName(String s) {
    int pos = s.lastIndexOf('.');

    if (pos == -1) {
        return s;
    } else if (pos == 0) {
        return s;
    } else {
        return s.substring(0, pos);
    }
}

/**
 * Updates the values for the next feedback session and writes them to preferences with an
 * immediate flush. A failed flush is ignored, and the in-memory values stay in effect.
 */
public void setNicknamePasscodeAndChannel(String nickname, String passcode, int channel) {
    nicknameForFeedback = nickname;
    passcodeForFeedback = passcode;
    channelForFeedback = channel;

    prefs.put("NICKNAME", nickname);
    prefs.put("PASSCODE", passcode);
    prefs.put("CHANNEL", Integer.toString(channel));

    try {
        prefs.flush();
    } catch (BackingStoreException e) {
    }
}

/*
 * filter function
 */

private int numberOfNewline(String str) {
    // Counts '\n' by jumping from one indexOf hit to just past it. For example "a\nb\n" gives 2,
    // and a string without newlines gives 0.
    int cnt = 0;
    int i = 0;
    int j;

    while ((j = str.indexOf('\n', i)) >= 0) {
        cnt++;
	i = j + 1;
      }
    return cnt;
    }

/**
 * Writes to the console, which is cleared first, and never changes the editor. Type 0 prints each
 * match, type 1 each line the pattern matches as a whole, and type 2 each line containing a match.
 * Any other type leaves the console empty.
 */
public void performFiltering(String regex, int type, boolean withLineNum, boolean dotAllFlag) {
    Pattern ptn;
    // MULTILINE lets ^ and $ match at every line break of the whole text. DOTALL also lets . cross
    // line breaks, which only matters for type 0, since types 1 and 2 match one line at a time.
    if (dotAllFlag)
        ptn = Pattern.compile(regex, Pattern.DOTALL | Pattern.MULTILINE);
    else 
	ptn = Pattern.compile(regex, Pattern.MULTILINE);
				
    String target = editPane.getText();

    ((TEConsolePane) consolePane).clearAndSetText("");

    switch (type) {
    case 0:
        {
	    // ln and start describe the previous match, its line number and its start offset. Both
	    // begin at the first line of the text.
	    int ln = 1;
	    int start = 0;
            Matcher cm = ptn.matcher(target);

	    // An empty match still prints an empty line, and find then moves on past it. A pattern
	    // such as x* therefore prints one line for each position without an x.
	    while (cm.find()) {
                MatchResult res = cm.toMatchResult();
                String str = target.substring(res.start(), res.end());
		if (withLineNum) {
		    // The line number is advanced by the newlines between the start of the previous match
		    // and the start of this one, so the text is scanned only once. Line numbers print as
		    // four zero-padded digits, for example 0007:.
		    ln += numberOfNewline(target.substring(start, res.start()));
		    ((TEConsolePane) consolePane).appendText(String.format("%1$04d", ln) + ":");
		}
                ((TEConsolePane) consolePane).appendText(str + "\n");
		start = res.start();
            }
	}
            break;

    // Lines are cut at '\n' only, so a '\r' before it stays in the line, where the pattern sees it
    // and the output keeps it.
    case 1: 
    case 2:
        {
	    int ln = 1;
	    int next;
	    int start = 0;

	    while ((next = target.indexOf('\n', start)) >= 0) {
                String line = target.substring(start, next);

                Matcher cm = ptn.matcher(line);
		// For example, with pattern ab the line xaby passes type 2, where find locates ab inside
		// it, but fails type 1, where matches needs the whole line.
		if (type == 1 ? cm.matches() : cm.find()) {
		    if (withLineNum) 
			 ((TEConsolePane) consolePane).appendText(String.format("%1$04d", ln) + ":");

                    ((TEConsolePane) consolePane).appendText(line + "\n");
                }

		start = next + 1;
		// The line number advances for every line, printed or not, so the numbers give positions
		// in the editor text.
		ln++;
            }

	    // A last line with no trailing newline is tested here. Text that ends in '\n' gives no
	    // extra empty line.
	    if (start < target.length()) {
		next = target.length();
                String line = target.substring(start, next);

                Matcher cm = ptn.matcher(line);
		if (type == 1 ? cm.matches() : cm.find()) {
		    if (withLineNum) 
			 ((TEConsolePane) consolePane).appendText(String.format("%1$04d", ln) + ":");

                    ((TEConsolePane) consolePane).appendText(line + "\n");
                }
            }
	    
	break;
        }

    default:
	break;
    }
}

/**
 * Replaces every match in the editor text and shows the result in the cleared console, leaving the
 * editor unchanged. In replaceTo, $n inserts group n and a backslash makes the next character
 * literal, as Matcher.replaceAll defines.
 */
public void performReplacement(String regex, String replaceTo, boolean dotAllFlag)
{
    Pattern ptn;
    if (dotAllFlag) {
        ptn = Pattern.compile(regex, Pattern.DOTALL | Pattern.MULTILINE);
    } else {
        ptn = Pattern.compile(regex, Pattern.MULTILINE);
    }

    String target = editPane.getText();

    Matcher m = ptn.matcher(target);
    String res = m.replaceAll(replaceTo);

    ((TEConsolePane) consolePane).clearAndSetText(res);

}

public void performSort(int key, boolean ignoreCase, boolean reverseOrder, boolean numericSort)
{
    // String.split drops trailing empty lines, and the output uses LF only. Empty text gives one
    // empty line, while text made only of line breaks gives no lines at all.
    String []lines = editPane.getText().split("\\r?\\n");
    // Arrays.sort on objects is stable, so lines with equal keys keep their editor order. This
    // also holds in reverse order, because reversing only flips the sign of non-zero results.
    Arrays.sort(lines, new LineComparator(key, ignoreCase, reverseOrder, numericSort));

    StringBuilder txt = new StringBuilder();
    for (int i = 0; i < lines.length; i++)
	txt.append(lines[i] + "\n");

    ((TEConsolePane) consolePane).clearAndSetText(txt.toString());
}

/**
 * Collapses runs of adjacent identical lines, comparing case-sensitively. Equal lines that are not
 * adjacent stay separate, so sorting first gives each distinct line once. With counting, each
 * output line starts with the run length and a space, e.g. a, a, b gives "2 a" and "1 b".
 */
public void performUniq(boolean counting)
{
    int counter = 0;
    String []lines = editPane.getText().split("\\r?\\n");
    Iterator<String> iter = Arrays.asList(lines).iterator();

    StringBuilder txt = new StringBuilder();
    String previous = null;
    String current;

    while(iter.hasNext()) {
         current = iter.next();
         // previous is null only for the first line, which opens the first run. From then on
         // counter holds the length of the run that previous belongs to.
         if (previous == null || current.compareTo(previous) == 0) {
             counter++;
         } else {
             if (counting)
               txt.append(counter + " ");
             txt.append(previous + "\n");
	     counter = 1;
         }
         previous = current;
    }

    // The last run has no following line to flush it, so it is written here. Text made only of
    // line breaks splits into no lines, leaving previous null and the output empty.
    if (previous != null) {
	if (counting)
	  txt.append(counter + " ");
	txt.append(previous + "\n");
    }

    ((TEConsolePane) consolePane).clearAndSetText(txt.toString());

}

public void performCounting(boolean linenum, boolean countword, boolean countchar, boolean appendtext)
{
    String []lines = editPane.getText().split("\\r?\\n");
    StringBuilder txt = new StringBuilder();
    int lineno = 1;

    for (int i = 0; i < lines.length; i++) {
        if (linenum)
           txt.append(lineno + " ");
        if (countword) {
           int nword;
	   // An empty line counts as zero words. Any other line is trimmed and split on runs of
	   // whitespace.
	   if (lines[i].length() == 0)
	     nword = 0;
	   else
             nword = lines[i].trim().split("\\s+").length;
           txt.append(nword + " ");
        }
        if (countchar) {
           int nchar;
           nchar = lines[i].length();
           txt.append(nchar + " ");
        }
        if (appendtext) {
	    txt.append(lines[i]);
        }
        txt.append("\n");
	lineno++;
    }
    ((TEConsolePane) consolePane).clearAndSetText(txt.toString());
}

/**
 * trfunc 1 lowercases, 2 uppercases, and 3 and 4 map between printable ASCII and its full-width
 * forms. Any other value copies the text unchanged. The case mappings use the default locale. The
 * result goes to the console.
 */
public void performTranslation(int trfunc)
{
    String text = editPane.getText();
    String translatedText = text;

    switch(trfunc) {
    case 1:
           translatedText = text.toLowerCase();
           break;
    case 2:
	   translatedText = text.toUpperCase();
	   break;
    case 3:
	   translatedText = zenkakuToHankaku(text);
	   break;
    case 4:
	   translatedText = hankakuToZenkaku(text);
	   break;
    }

    ((TEConsolePane) consolePane).clearAndSetText(translatedText);
}

/**
 * Each char from U+FF01 to U+FF5E is shifted down by the fixed gap between the two ranges, 0xFEE0,
 * e.g. U+FF21 becomes 'A'. The ideographic space becomes an ASCII space, and all other characters
 * pass through.
 */
public String zenkakuToHankaku(String str)
{
    StringBuffer sb = new StringBuffer(str);
    char c;

    for (int i = 0; i <  sb.length(); i++) {
	c = sb.charAt(i);
        if (c >= '！' && c <= '～') { // 0xff01 - 0xff5e
                sb.setCharAt(i, (char) (c - '！' + '!')); // 0x21
        } else if (c == '　') {
		sb.setCharAt(i, ' ');
        }
    }

    return sb.toString();
} 

/**
 * Reverses zenkakuToHankaku. Characters from '!' to '~' move up by the same gap, e.g. 'A' becomes
 * U+FF21, and the ASCII space becomes U+3000, so converting ASCII text there and back returns it
 * unchanged.
 */
public String hankakuToZenkaku(String str)
{
    StringBuffer sb = new StringBuffer(str);
    char c;

    for (int i = 0; i <  sb.length(); i++) {
	c = sb.charAt(i);
	if (c >= '!' && c <= '~') { // 0x21 - 0x7E
			sb.setCharAt(i, (char) (c - '!' + '！')); // 0xff01
	} else if (c == ' ') {
	        sb.setCharAt(i, '　');
        }
    }

    return sb.toString();
}


/**
 * Removes unescaped single quotes and turns each space between them into %s, so the later split on
 * spaces keeps quoted words together. \' becomes a literal quote. For example echo 'a b' yields
 * echo a%sb, and it\'s yields it's.
 */
private String convertQuotedSegment(String s)
{
    char c0 = '\0';
    boolean quoted = false;
    StringBuilder sb = new StringBuilder(s.length());


    for (int i = 0; i < s.length(); i++) {
	char c1 = s.charAt(i);

	// c0 holds the previous input character, so a quote right after a backslash is not treated as
	// a delimiter.
	if (c0 != '\\' && c1 == '\'') {
            if (!quoted) {
              quoted = true;
            } else {
              quoted = false;
            }
        } else if (c0 == '\\' && c1 == '\'') {
            // The backslash was already copied on the previous step, so it is removed before the
            // quote is added.
            sb.deleteCharAt(sb.length()-1);
            sb.append(c1);
    	} else if (c1 == ' ') {
            if (quoted) {
              sb.append("%s"); // " " -> "%s";
            } else {
              sb.append(" ");
        }
	} else {
            sb.append(c1);
        }
        c0 = c1;
    }

    return sb.toString();
}

/**
 * Splits a command line into ProcessBuilder arguments with no shell involved. Quotes are resolved
 * first, then tokens are split on spaces, with runs of spaces counting as one, and markers are
 * expanded inside each token. %f, %d and %b are replaced only when a working file is set and stay
 * as typed otherwise. Example: cc %f -o %b with /u/p/prog.c gives cc, prog.c, -o, prog.
 */
public List<String> parseCommandLine(String s)
{
   List<String> commandList = new ArrayList<String>();

   String s2 = convertQuotedSegment(s);
   StringTokenizer tokenizer = new StringTokenizer(s2, " ");

   while (tokenizer.hasMoreTokens()) {
	String token = tokenizer.nextToken();
        if (workingFileIsSet) {
		// The name and folder go in literally. For %c and %h below, the second argument of
		// replaceAll is a replacement string, where backslash and $ are special, which is why
		// their backslashes are doubled first; a Windows path would otherwise lose its separators.
		token = token.replace("%f", workingFile.getName());
		token = token.replace("%d", workingFile.getParent());
		token = token.replace("%b", baseName(workingFile.getName()));
	}
        // new File(".").getAbsoluteFile() ends in the dot, so its parent is the JVM's current
        // directory itself. %h is the user's home folder.
        token = token.replaceAll("%c", new File(".").getAbsoluteFile().getParent().replaceAll("\\\\", "\\\\\\\\"));
        token = token.replaceAll("%h", System.getProperty("user.home").replaceAll("\\\\", "\\\\\\\\"));
        // Runs last and turns the %s marks left by quoted spaces back into spaces inside one
        // argument. A %s typed directly in the command is treated the same way.
        token = token.replaceAll("%s", " "); // "%s" -> " ".

        commandList.add(token);
   }

   return commandList;
}

/**
 * Starts a compile and blocks the calling thread until it ends, checking exitValue and sleeping
 * 200 ms per round, then returns the console text. A finished process still costs one sleep. If
 * compileWorkingFile starts nothing, the loop waits on whatever runningProcess already holds, or
 * ends at once when it is null.
 */
public String checkCompileError()
{
    int rc = -1;
    compileWorkingFile();
    while (runningProcess != null) {
	try {
	  rc = runningProcess.exitValue();
        } catch (IllegalThreadStateException e) {
	  rc = -1;
        }
	try {
          Thread.sleep(200);
        } catch (InterruptedException e) {
        }

	if (rc >= 0)
	    break;
    }
    
    return consolePane.getText();
}

public void compileWorkingFile() {

    // Saving is offered first, so the command sees the file on disk. Answering No compiles the
    // file as last saved.
    if (confirmToSaveDialogue() == JOptionPane.CANCEL_OPTION) {
        return;
    }

    if (!workingFileIsSet) {
      ((TEConsolePane) consolePane).clearAndSetText(
        ResourceBundle.getBundle("quavotia/TEBandle").getString("YOU NEED TO WRITE SOURCE CODE AND SAVE IT BEF0RE COMPILING"));
      return;
    }

    // Marks a compile as started for execCompiledCommand, which reads this compile's exit value
    // from runningProcess on the next Run.
    startCompiling = true;
    compileWasDoneNormally = false;

    execCommandInConsolePane(compileCommand, ResourceBundle.getBundle("quavotia/TEBandle").getString("COMPILING"), false);
}

/**
 * In interpreter mode Run only needs a saved, named file. In compiler mode it needs a compile that
 * exited with 0 and no edit since. Otherwise the console asks for a compile and nothing is
 * started.
 */
public void execCompiledCommand() {
    int rc = -1;

    if (interpreterMode) {
        if (confirmToSaveDialogue() == JOptionPane.CANCEL_OPTION) {
            return;
        }

        if (!workingFileIsSet) {
          ((TEConsolePane) consolePane).clearAndSetText(
            ResourceBundle.getBundle("quavotia/TEBandle").getString("YOU NEED TO WRITE SOURCE CODE AND SAVE IT BEFORE EXECUTION"));
          return;
        }
    } else {
        // A compile was started. A null runningProcess means it was stopped or never started, so
        // the flag is dropped and rc stays -1. A compile still running makes exitValue throw, also
        // giving -1. Only an exit value of 0 counts as success.
        if (startCompiling) {
            if (runningProcess == null) {
                startCompiling = false;
            } else {
                try {
                   rc = runningProcess.exitValue(); 
	        } catch (IllegalThreadStateException e) {   
                   rc = -1;
	        } 
            }

            if (rc == 0) {
	        compileWasDoneNormally = true;
            }

        } else if (((TEEditorPane) editPane).isContentModified()) {
            compileWasDoneNormally = false;
        }

        if (!compileWasDoneNormally) {
            ((TEConsolePane) consolePane).clearAndSetText(
            ResourceBundle.getBundle("quavotia/TEBandle").getString("YOU NEED TO COMPILE SOURCE PROGRAM FIRST"));
            return;
        }

        // Cleared only on success, so a failed or unfinished compile is checked again on the next
        // Run.
        startCompiling = false;
    }

    // tfLauncher is given the configured path and started before the program itself.
    if (turtleFieldAutoLaunch) {
        tfLauncher.setCommandPath(turtleFieldPathName);
        tfLauncher.launch();
    }

    // The finished compile process is still held in runningProcess and is killed there. Its
    // interrupted notice is wiped when the console is cleared for the starting message.
    execCommandInConsolePane(execCommand,
        ResourceBundle.getBundle("quavotia/TEBandle").getString("RUNNING PROGRAM"), false);

}  // end of execCompiledCommand().

/**
 * Runs a command line silently in a cleared console. When plungStdin is set, it then sends the
 * editor text to the newly started process.
 */
public void execCommandLine(String commandLine, boolean plungStdin) {
    ((TEConsolePane) consolePane).clearAndSetText("");
	
    execCommandInConsolePane(commandLine, "", true);

    if (plungStdin) 
        ((TEConsolePane) consolePane).writeStringToRunningProcess(editPane.getText(), true);
}

/**
 * Returns 0 once the process has started, not when it ends. It returns -1 if the short pause is
 * interrupted or the launch throws.
 */
public int execCommandInConsolePane(String commandLine, String startingMessage, boolean silentMode) {
    int rc = 0;
    Iterator<String> iter;
    String str;

    String osname = System.getProperty("os.name");
    String delimiter;
    // PATH entries are separated by ';' on Windows and by ':' elsewhere.
    if (osname.indexOf("Windows") >= 0) {
        delimiter = ";";
    } else {
        delimiter = ":";
    }


    // Only one process is tracked, so the previous one is stopped first, silently or not as the
    // caller asks. A short pause follows before the new launch.
    killRunningProcess(silentMode);
    try {
       Thread.sleep(2);
    } catch(InterruptedException ex){
       return -1;
    }

    List<String> commandList = parseCommandLine(commandLine);

    ProcessBuilder pb = new ProcessBuilder(commandList);
    Map<String,String> env = pb.environment();

    String execPaths = env.get("PATH");

    // execPath goes after the inherited entries, so the child process sees its PATH followed by
    // the configured folders.
    execPaths += (delimiter + execPath);

    env.remove("PATH");
    env.put("PATH", execPaths);

    // Standard error is merged into standard output, so errors and output reach the console as one
    // interleaved stream.
    pb.redirectErrorStream(true);

    // Starting in the working file's folder lets bare names from %f and %b and relative paths such
    // as ./a.out resolve. Without a file, commands start in the home folder.
    if (workingFile != null) {
        pb.directory(workingFile.getParentFile());
    } else {
        pb.directory(new File(System.getProperty("user.home")));
    }

    try {
      // Unless silent, the console shows the starting message and then the expanded arguments
      // after a $ prompt, e.g. "$ cc prog.c -lm".
      if (!silentMode) {
          ((TEConsolePane) consolePane).clearAndSetText(startingMessage + "\n$ ");
          iter = commandList.iterator();
          while (iter.hasNext()) {
             str = iter.next();
	     ((TEConsolePane) consolePane).appendText(str + " ");
          }
          ((TEConsolePane) consolePane).appendText("\n");
      }

      // The console is given charCode, so process output is decoded with the same charset as the
      // files.
      runningProcess = pb.start();
      ((TEConsolePane) consolePane).handleProcess(runningProcess, charCode, silentMode);

    } catch (IOException ex) {
       ((TEConsolePane) consolePane).clearAndSetText("Command execution error: " + commandLine + "\n");
       String errmsg = headingLineOfStackTrace(ex);
       // The heading line is the exception's class and message, and the lazy pattern removes
       // everything up to the first colon and the spaces after it. For example,
       // java.io.IOException: Cannot run program "x" leaves Cannot run program "x".
       String msgbody = errmsg.replaceAll("^.*?:\\s*", "");
       ((TEConsolePane) consolePane).appendText(msgbody + "\n");
       rc = -1;
    }

    return rc;
}

/**
 * printStackTrace writes the exception's toString as its first line, so that line alone is
 * returned. An empty trace gives an empty string.
 */
public String headingLineOfStackTrace(Exception ex)  {
   StringWriter sw = new StringWriter();
   PrintWriter  pw = new PrintWriter(sw);
   ex.printStackTrace(pw);
   pw.flush();

   Scanner sn = new Scanner(sw.toString());
   if (sn.hasNextLine())
       return sn.nextLine();

   return "";
}


/**
 * Does nothing when no process is tracked. Otherwise it destroys the process, pauses one
 * microsecond, tells the console to stop its running thread, optionally appends the interrupted
 * notice, and forgets the process. That null is what execCompiledCommand reads as a stopped
 * compile.
 */
public void killRunningProcess(boolean silentMode) {
    if (runningProcess != null) {
        runningProcess.destroy();
	try {
	    Thread.sleep(0, 1000); // 1000 nanosec = 1microsec.
            ((TEConsolePane) consolePane).terminateRunningThread();
        } catch (InterruptedException e) {}
        if (!silentMode) {
            ((TEConsolePane) consolePane).appendText(ResourceBundle.getBundle("quavotia/TEBandle").getString("INTERRUPTED"));
        }
        runningProcess = null;
    }
}

public void processWasDone() {
}

/**
 * Returns the first available family in a fixed priority order: preferredFontName first, then a
 * built-in list, and finally Java's logical Monospaced family if none is installed. Installed
 * names are collected with case-insensitive tests, but the priority checks below compare exact
 * names.
 */
public String checkAvailableMonospacedFont() {

	List<String> monospacedFonts = new ArrayList<String>();

  	String[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
	for (int i = 0; i < fonts.length; i++) {
                if (fonts[i].equalsIgnoreCase(preferredFontName) ||
		    fonts[i].equalsIgnoreCase("MS Gothic")        ||
                    fonts[i].equalsIgnoreCase("ＭＳ ゴシック")  ||
                    fonts[i].equalsIgnoreCase("さざなみゴシック") ||

                    fonts[i].equalsIgnoreCase("Monospace")            ||
                    fonts[i].equalsIgnoreCase("Monospaced")           ||
                    fonts[i].equalsIgnoreCase("Liberation Mono")      ||
                    fonts[i].equalsIgnoreCase("Lucida Console")       ||
                    fonts[i].equalsIgnoreCase("Monaco")               ||
                    fonts[i].equalsIgnoreCase("Terminal")             ||

                    fonts[i].equalsIgnoreCase("Courier")                     ||
                    fonts[i].equalsIgnoreCase("Bitstream Vera Sans Mono")    ||
                    fonts[i].equalsIgnoreCase("OCRB"))
                   monospacedFonts.add(fonts[i]);
  	}

	// The priority order here differs from the order of the collecting test above, and only this
	// order decides which family wins.
	if (monospacedFonts.contains(preferredFontName))
		return preferredFontName;

        if (monospacedFonts.contains("MS Gothic"))
		return "MS Gothic";

        if (monospacedFonts.contains("ＭＳ ゴシック"))
		return "ＭＳ ゴシック";

        if (monospacedFonts.contains("さざなみゴシック"))
		return "さざなみゴシック";

        if (monospacedFonts.contains("Monospace"))
		return "Monospace";

        if (monospacedFonts.contains("Liberation Mono"))
		return "Liberation Mono";

        if (monospacedFonts.contains("Lucida Console"))
		return "Lucida Console";

        if (monospacedFonts.contains("Bitstream Vera Sans Mono"))
		return "Bitstream Vera Sans Mono";

        if (monospacedFonts.contains("Monaco"))
		return "Monaco";

        if (monospacedFonts.contains("Terminal"))
		return "Terminal";

        if (monospacedFonts.contains("Monospaced"))
		return "Monospaced";

        if (monospacedFonts.contains("OCRB"))
		return "OCRB";

        if (monospacedFonts.contains("Courier"))
		return "Courier";

	return "Monospaced"; // Java's logical font.
}


/**
 * Editor text and line numbers use the preferred size, while the console always uses 12 point in
 * the same family.
 */
public void setMonospacedFont()  {
	String fontname = checkAvailableMonospacedFont();

        ((TEEditorPane)editPane).setTextFont(new Font(fontname, Font.PLAIN, preferredFontSize));
	((TEEditorPane)editPane).setLineNumFont(new Font(fontname, Font.PLAIN, preferredFontSize));

        consolePane.setFont(new Font(fontname, Font.PLAIN, 12));
}

/**
 * Reads a stream line by line into a list until end of stream, closing the reader in finally. The
 * list is filled without synchronization, so getStringList gives a complete and visible list only
 * after join on this thread has returned.
 */
class InputStreamThread extends Thread {
    private BufferedReader br;
    private List<String> list = new ArrayList<String>();

    public InputStreamThread(InputStream is) {
        // Decodes with the platform default charset.
        br = new BufferedReader(new InputStreamReader(is));
    }

    /**
     * An unknown charset name fails here at construction, wrapped in a RuntimeException.
     */
    public InputStreamThread(InputStream is, String charset) {
        try {
            br = new BufferedReader(new InputStreamReader(is, charset));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public void run() {
        String line;
        
        try {
            while ((line = br.readLine()) != null)
                list.add(line);
        } catch (IOException e) {
            // A read error ends the thread with an unchecked exception. The lines read so far stay
            // in the list.
            throw new RuntimeException(e);
        } finally {
            try {
                br.close();
            } catch (IOException e) {}
        }
    }

    public List<String> getStringList() {
        return list;
    }
}

/**
 * Orders lines by a key. Key 0 means the whole line, and key k means the k-th whitespace-separated
 * field after trimming. Numeric mode compares parsed doubles and ignores ignoreCase. Otherwise
 * compareTo is used, case-insensitive when ignoreCase is set.
 */
class LineComparator implements Comparator<String> {
	private int key;
	private boolean ignoreCase;
	private boolean reverseOrder;
	private boolean numericSort;

	LineComparator(int k, boolean caseinsensitive, boolean reverse, boolean numeric) {
		key = k;
		ignoreCase = caseinsensitive;
		reverseOrder = reverse;
		numericSort = numeric;
	}

	public int compare(String o1, String o2) {
		int res = 0;
		String key1;
		String key2;

		if (key == 0) {
		    key1 = o1;
		    key2 = o2;
		} else {
		    // The split stops at five parts, so key 5 is the rest of the line from its fifth field
		    // on, and keys above 5 always compare as empty. Example: "  b  10 x" with key 2 gives
		    // "10", and a line with fewer fields than key gives "".
		    String []s1 = o1.trim().split("\\s+", 5);
		    String []s2 = o2.trim().split("\\s+", 5);

		    if (s1.length >= key)
			key1 = s1[key-1];
	 	    else
			key1 = "";

		    if (s2.length >= key)
			key2 = s2[key-1];
		    else
			key2 = "";
		}

                // For example 9 sorts before 10 here, while a string comparison puts "10" first
                // because '1' precedes '9'.
                if (numericSort) {
                    double val1, val2;
		    // Each key that is not a number counts as 0 on its own, so the order stays consistent.
		    try {
                      val1 = Double.parseDouble(key1);
		    } catch(NumberFormatException e) {
                      val1 = 0.0;
                    }
		    try {
                      val2 = Double.parseDouble(key2);
		    } catch(NumberFormatException e) {
		      val2 = 0.0;
                    }

		    if (val1 > val2)
	                    res = 1;
		    else if (val1 < val2)
			    res = -1;
		    else
			    res = 0;


                } else if (ignoreCase) {
                    res = key1.compareToIgnoreCase(key2);
		} else
	            res = key1.compareTo(key2);
                
		// Reversing flips the sign of every result, so ties stay 0 and keep their order under the
		// stable sort.
		if (reverseOrder)
	            res = -res;

		return res;
	}
}

    /**
     * Builds and shows the window on the Swing event thread.
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new TEMainWindow().setVisible(true);
            }
        });
    }
        
// Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JMenuItem aboutMenuItem;
    private javax.swing.JButton breakButton;
    private javax.swing.JMenuItem breakMenuItem;
    private javax.swing.JButton compileButton;
    private javax.swing.JMenuItem compileMenuItem;
    /**
     * Declared as JTextPane and JEditorPane but created as TEConsolePane and TEEditorPane in
     * initComponents. That is why the code casts them before calling their extra methods.
     */
    private javax.swing.JTextPane consolePane;
    private javax.swing.JMenuItem copyMenuItem;
    private javax.swing.JMenuItem countMenuItem;
    private javax.swing.JMenuItem cutMenuItem;
    private javax.swing.JEditorPane editPane;
    private javax.swing.JMenuItem execCommandMenuItem1;
    private javax.swing.JMenuItem feedbackMenuItem;
    private javax.swing.Box.Filler filler1;
    private javax.swing.JMenu filterMenu;
    private javax.swing.JMenuItem findMenuItem;
    private javax.swing.JMenuItem findNextMenuItem;
    private javax.swing.JMenuItem findPreviousMenuItem;
    private javax.swing.JMenu jMenu1;
    private javax.swing.JMenu jMenu2;
    private javax.swing.JMenu jMenu3;
    private javax.swing.JMenu jMenu4;
    private javax.swing.JMenu jMenu5;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JPopupMenu.Separator jSeparator2;
    private javax.swing.JPopupMenu.Separator jSeparator3;
    private javax.swing.JPopupMenu.Separator jSeparator5;
    private javax.swing.JPopupMenu.Separator jSeparator6;
    private javax.swing.JMenuItem newMenuItem;
    private javax.swing.JMenuItem openMenuItem;
    private javax.swing.JMenuItem pasteMenuItem;
    private javax.swing.JButton pwdButton;
    private javax.swing.JMenuItem regExFilterMenuItem;
    private javax.swing.JMenuItem regExReplaceMenuItem;
    private javax.swing.JButton runButton;
    private javax.swing.JMenuItem runMenuItem;
    private javax.swing.JMenuItem saveAsMenuItem;
    private javax.swing.JMenuItem saveMenuItem;
    private javax.swing.JMenuItem saveOutputsMenuItem;
    private javax.swing.JMenuItem settingsMenuItem;
    private javax.swing.JMenuItem sortMenuItem;
    private javax.swing.JMenuItem swapBuffersMenuItem1;
    private javax.swing.JSplitPane terminalSplitPane;
    private javax.swing.JMenuItem translationMenuItem;
    private javax.swing.JMenuItem undoMenuItem;
    private javax.swing.JMenuItem uniqMenuItem;
    private javax.swing.JMenuItem webHelpMenuItem;
    // End of variables declaration//GEN-END:variables
}
