/*
 * Builds a single Swing window for running a chain of up to nine file transform stages, in either
 * an encode or a decode direction, and logs each stage's output to a text area. Three settings
 * tabs hold each stage's parameters, and the main tab holds the file paths and one checkbox per
 * stage. Start checks the two files and launches a Runner thread. Runner reads and corrects every
 * setting, then runs each enabled stage as a FutureTask on its own thread. Each stage writes a
 * temporary file that becomes the next stage's input, and decoding walks the stages in reverse.
 * The shared task, coder and thread fields let Stop cancel whichever stage is currently running.
 */
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * The frame owns every widget, the two target files and the handles of the stage currently
 * running; the nested Runner and FFilter classes reach these fields directly.
 */
public class MugenGUI extends javax.swing.JFrame implements RCB,RS255 {
    private JFileChooser chooser;
    private JScrollPane jScrollPane1;
    /**
     * Resolved to an absolute path in the constructor; the shown code uses it only to locate its
     * parent directory, which is where the temp folder and its fallback live.
     */
    private File iniFile = new File("mugen.ini");
    /**
     * Directory where makeTempFile creates intermediate files; it starts as a temp subfolder
     * beside iniFile and is replaced by iniFile's parent for the rest of the session if that
     * subfolder cannot be created.
     */
    private File tempFolder;
    /**
     * Output of the stage that just ran, or null when the last step produced no file (the hash
     * steps); Runner reads it after each stage to decide what the next stage reads.
     */
    private File tempFile;
    /**
     * Set from the text fields each time Start is pressed: planeFile is the source when encoding
     * and the destination when decoding, and codeFile plays the opposite role.
     */
    private File planeFile;
    private File codeFile;
    /**
     * Future of the stage currently running; Runner replaces it before every stage, and the Stop
     * handler cancels whatever it holds at that moment.
     */
    private FutureTask<String[]> task;
    /**
     * Stage object inside the current task, kept so that Stop can call its stopper method after a
     * successful cancel.
     */
    private Coder coder;
    /**
     * Worker thread that runs the current FutureTask; runCalc starts it, and each stage gets a
     * fresh thread because a Thread object can only be started once.
     */
    private Thread thread;

    /**
     * iniFile must be made absolute before getParent is called; a bare relative name such as
     * mugen.ini has no parent, so getParent would return null and tempFolder would resolve against
     * the working directory in a different way.
     */
    public MugenGUI() {
        iniFile = iniFile.getAbsoluteFile();
        tempFolder = new File(iniFile.getParent(),"temp");
        initComponents();
    }

    /**
     * Creates every widget, sets its defaults, wires the listeners and lays out the four tabs plus
     * the log area; pack at the end sizes the frame from these layouts, so all components must be
     * added before it runs.
     */
    private void initComponents() {

        btnGenc = new ButtonGroup();
        btnGRL1 = new ButtonGroup();
        btnGBSsize = new ButtonGroup();
        btnGMTF = new ButtonGroup();
        btnGRL2 = new ButtonGroup();
        btnGRCtype = new ButtonGroup();
        btnGRCsize = new ButtonGroup();
        btnGB64 = new ButtonGroup();
        chooser = new JFileChooser();
        rsMaskPopupMenu = new JPopupMenu();
        hash1PopupMenu = new JPopupMenu();
        hash2PopupMenu = new JPopupMenu();
        hashSizePopupMenu = new JPopupMenu();
        tabPane = new JTabbedPane();
        jPanel1 = new JPanel();
        btnEnc = new JRadioButton();
        btnDec = new JRadioButton();
        btnStart = new JButton();
        btnStop = new JButton();
        txtFplane = new JTextField();
        txtFcode = new JTextField();
        lblPlane = new JLabel();
        lblCode = new JLabel();
        btnPlane = new JButton();
        btnCode = new JButton();
        btnHash1 = new JCheckBox();
        btnRL1 = new JCheckBox();
        btnBS = new JCheckBox();
        btnMTF = new JCheckBox();
        btnRL2 = new JCheckBox();
        btnRC = new JCheckBox();
        btnRS = new JCheckBox();
        btnB64 = new JCheckBox();
        btnHash2 = new JCheckBox();
        btnClear = new JButton();
        btnLoad = new JButton();
        btnSave = new JButton();
        btnCopy = new JButton();
        lblS1 = new JLabel();
        lblS2 = new JLabel();
        lblS3 = new JLabel();
        jPanel2 = new JPanel();
        lblHash1 = new JLabel();
        btnHash1Comp = new JCheckBox();
        txtFHash1 = new JTextField();
        lblRL1 = new JLabel();
        btnSRL1 = new JRadioButton();
        btnRLN1 = new JRadioButton();
        lblRL1vol = new JLabel();
        lblRL1len = new JLabel();
        txtFRL1vol = new JTextField();
        txtFRL1len = new JTextField();
        lblBS = new JLabel();
        lblBSanchor = new JLabel();
        txtFBSanchor = new JTextField();
        lblBSblock = new JLabel();
        txtFBSblock = new JTextField();
        btnBSk = new JRadioButton();
        btnBSM = new JRadioButton();
        jPanel3 = new JPanel();
        lblMTF = new JLabel();
        btnMTF0 = new JRadioButton();
        btnMTF1 = new JRadioButton();
        btnMTF2 = new JRadioButton();
        btnMTF3 = new JRadioButton();
        lblRL2 = new JLabel();
        btnSRL2 = new JRadioButton();
        btnRLN2 = new JRadioButton();
        lblRL2vol = new JLabel();
        txtFRL2vol = new JTextField();
        lblRL2len = new JLabel();
        txtFRL2len = new JTextField();
        lblRC = new JLabel();
        btnRCa = new JRadioButton();
        btnRCb = new JRadioButton();
        btnRCw = new JRadioButton();
        btnRCww = new JRadioButton();
        lblRCa = new JLabel();
        lblRCb = new JLabel();
        lblRCaMAX = new JLabel();
        txtFRCaMAX = new JTextField();
        lblRCaINC = new JLabel();
        txtFRCaINC = new JTextField();
        lblRCbMAX = new JLabel();
        txtFRCbMAX = new JTextField();
        lblRCbINC = new JLabel();
        txtFRCbINC = new JTextField();
        txtFRClimit = new JTextField();
        btnRCM = new JRadioButton();
        btnRCG = new JRadioButton();
        lblRClimit = new JLabel();
        lblRCorderA = new JLabel();
        txtFRCaORD = new JTextField();
        lblRCorderB = new JLabel();
        txtFRCbORD = new JTextField();
        jPanel4 = new JPanel();
        lblRS = new JLabel();
        lblRSblock = new JLabel();
        txtFRSblock = new JTextField();
        lblRScycle = new JLabel();
        txtFRScycle = new JTextField();
        txtFRSmask = new JTextField();
        lblB64 = new JLabel();
        btnBase64 = new JRadioButton();
        btnRadix64 = new JRadioButton();
        lblHash2 = new JLabel();
        btnHash2Comp = new JCheckBox();
        lblHashByte = new JLabel();
        txtFHash2 = new JTextField();
        txtFHashSize = new JTextField();
        jScrollPane1 = new JScrollPane();
        txtA = new JTextArea();

        // Both file buttons share this chooser, so the directory a user last browsed carries over
        // between the source and destination pickers; the two FFilter instances restrict the view
        // to .inf or .txt files.
        chooser.setApproveButtonText("了解");
        chooser.setCurrentDirectory(new File("/home/user/C:"));
        chooser.setDialogTitle("選択");
        chooser.addChoosableFileFilter(new FFilter("Info","inf"));
        chooser.addChoosableFileFilter(new FFilter("Text","txt"));
        // Context menu for the RS mask field with four items: copy, cut, paste and clear. The hash
        // and file-size fields below get identical four-item menus built the same way.
        JMenuItem copyText = rsMaskPopupMenu.add("複写");
        JMenuItem cutText = rsMaskPopupMenu.add("切取");
        JMenuItem pasteText = rsMaskPopupMenu.add("貼付");
        JMenuItem clearText = rsMaskPopupMenu.add("消去");
        // Copy and cut first select all the text, so they always act on the whole field rather
        // than on any partial selection the user made.
        copyText.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                txtFRSmask.selectAll();
                txtFRSmask.copy();
            }
        });
        cutText.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                txtFRSmask.selectAll();
                txtFRSmask.cut();
            }
        });
        // Paste inserts the clipboard text at the caret, then trims the whole field, so whitespace
        // copied along with a value does not make the later hex pattern check fail.
        pasteText.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                txtFRSmask.paste();
                txtFRSmask.setText(txtFRSmask.getText().trim());
            }
        });
        clearText.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                txtFRSmask.setText("");
            }
        });
        // Same four-item menu as the mask field, bound to the first hash comparison field.
        JMenuItem copyTextHash1 = hash1PopupMenu.add("複写");
        JMenuItem cutTextHash1 = hash1PopupMenu.add("切取");
        JMenuItem pasteTextHash1 = hash1PopupMenu.add("貼付");
        JMenuItem clearTextHash1 = hash1PopupMenu.add("消去");
        copyTextHash1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                txtFHash1.selectAll();
                txtFHash1.copy();
            }
        });
        cutTextHash1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                txtFHash1.selectAll();
                txtFHash1.cut();
            }
        });
        pasteTextHash1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                txtFHash1.paste();
                txtFHash1.setText(txtFHash1.getText().trim());
            }
        });
        clearTextHash1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                txtFHash1.setText("");
            }
        });
        JMenuItem copyTextHash2 = hash2PopupMenu.add("複写");
        JMenuItem cutTextHash2 = hash2PopupMenu.add("切取");
        JMenuItem pasteTextHash2 = hash2PopupMenu.add("貼付");
        JMenuItem clearTextHash2 = hash2PopupMenu.add("消去");
        copyTextHash2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                txtFHash2.selectAll();
                txtFHash2.copy();
            }
        });
        cutTextHash2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                txtFHash2.selectAll();
                txtFHash2.cut();
            }
        });
        pasteTextHash2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                txtFHash2.paste();
                txtFHash2.setText(txtFHash2.getText().trim());
            }
        });
        clearTextHash2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                txtFHash2.setText("");
            }
        });
        // Menu for the expected file-size field used by the second hash comparison.
        JMenuItem copyTextHashSize = hashSizePopupMenu.add("複写");
        JMenuItem cutTextHashSize = hashSizePopupMenu.add("切取");
        JMenuItem pasteTextHashSize = hashSizePopupMenu.add("貼付");
        JMenuItem clearTextHashSize = hashSizePopupMenu.add("消去");
        copyTextHashSize.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                txtFHashSize.selectAll();
                txtFHashSize.copy();
            }
        });
        cutTextHashSize.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                txtFHashSize.selectAll();
                txtFHashSize.cut();
            }
        });
        // Besides trimming, the paste also removes commas, so a pasted size such as 1,234,567
        // becomes 1234567 and passes the digits-only check in Runner.
        pasteTextHashSize.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                txtFHashSize.paste();
                txtFHashSize.setText(txtFHashSize.getText().trim().replace(",",""));
            }
        });
        clearTextHashSize.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                txtFHashSize.setText("");
            }
        });
        // Closing the window exits the JVM, which is also when the deleteOnExit temp files are
        // removed. The frame is fixed-size because its layout uses hard-coded pixel widths.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("夢幻α ver2.03");
        setName("frame"); // NOI18N
        setResizable(false);

        tabPane.setTabPlacement(JTabbedPane.BOTTOM);

        // The encode and decode radios share one group, so exactly one is selected; Start and
        // Runner read only btnEnc.isSelected() to choose the direction.
        btnGenc.add(btnEnc);
        btnEnc.setSelected(true);
        btnEnc.setText("符");
        btnEnc.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnEnc.setMargin(new Insets(0, 0, 0, 0));

        btnGenc.add(btnDec);
        btnDec.setText("復");
        btnDec.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnDec.setMargin(new Insets(0, 0, 0, 0));

        // Start and Stop are always in opposite enabled states through setStart. Stop begins
        // disabled because no task exists yet, and pressing it with task still null would fail.
        btnStart.setText("始");
        btnStart.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnStartActionPerformed(evt);
            }
        });

        btnStop.setText("停");
        btnStop.setEnabled(false);
        btnStop.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnStopActionPerformed(evt);
            }
        });

        // The path tooltips are refreshed on mouse entry, so hovering always shows the current
        // full path, even when it is longer than the 137-pixel field.
        txtFplane.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                setPlaneTextToolTip(evt);
            }
        });

        txtFcode.setToolTipText("code");
        txtFcode.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                setCodeToolTip(evt);
            }
        });

        lblPlane.setText("平");

        lblCode.setText("暗");

        btnPlane.setText("...");
        btnPlane.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnPlaneActionPerformed(evt);
            }
        });

        btnCode.setText("...");
        btnCode.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCodeActionPerformed(evt);
            }
        });

        // The nine stage checkboxes all start checked. Runner copies them in pipeline order into
        // doRun: hash, RL, BS, MTF, RL, RC, RS, B64, hash.
        btnHash1.setSelected(true);
        btnHash1.setText("HASH");
        btnHash1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnHash1.setMargin(new Insets(0, 0, 0, 0));

        btnRL1.setSelected(true);
        btnRL1.setText("RL");
        btnRL1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnRL1.setMargin(new Insets(0, 0, 0, 0));

        btnBS.setSelected(true);
        btnBS.setText("BS");
        btnBS.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnBS.setMargin(new Insets(0, 0, 0, 0));

        btnMTF.setSelected(true);
        btnMTF.setText("MTF");
        btnMTF.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnMTF.setMargin(new Insets(0, 0, 0, 0));

        btnRL2.setSelected(true);
        btnRL2.setText("RL");
        btnRL2.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnRL2.setMargin(new Insets(0, 0, 0, 0));

        btnRC.setSelected(true);
        btnRC.setText("RC");
        btnRC.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnRC.setMargin(new Insets(0, 0, 0, 0));

        btnRS.setSelected(true);
        btnRS.setText("RS");
        btnRS.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnRS.setMargin(new Insets(0, 0, 0, 0));

        btnB64.setSelected(true);
        btnB64.setText("B64");
        btnB64.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnB64.setMargin(new Insets(0, 0, 0, 0));

        btnHash2.setSelected(true);
        btnHash2.setText("HASH");
        btnHash2.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnHash2.setMargin(new Insets(0, 0, 0, 0));

        btnClear.setText("消");
        btnClear.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnClearActionPerformed(evt);
            }
        });

        btnLoad.setText("読");
        btnLoad.setEnabled(false);

        btnSave.setText("書");
        btnSave.setEnabled(false);

        // Copy selects the whole log before copying; the log area is not focusable, so the user
        // cannot make a selection by hand.
        btnCopy.setText("写");
        btnCopy.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCopyActionPerformed(evt);
            }
        });

        // These three labels are blank (a full-width space) while idle and show one character each
        // while Runner is working; resetLabel restores them.
        lblS1.setText("　");

        lblS2.setText("　");

        lblS3.setText("　");

        // Horizontal layout of the main tab: the direction and start/stop row, the two path rows
        // with their browse buttons, a three-by-three grid of stage checkboxes beside the status
        // labels, and the log button row.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                            .add(jPanel1Layout.createSequentialGroup()
                                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                                    .add(btnHash1)
                                    .add(btnMTF))
                                .add(16, 16, 16)
                                .add(jPanel1Layout.createParallelGroup(GroupLayout.TRAILING)
                                    .add(GroupLayout.LEADING, btnRL1)
                                    .add(GroupLayout.LEADING, btnB64)
                                    .add(GroupLayout.LEADING, btnRL2)))
                            .add(btnRS))
                        .add(11, 11, 11)
                        .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                            .add(btnHash2)
                            .add(jPanel1Layout.createParallelGroup(GroupLayout.TRAILING)
                                .add(btnRC)
                                .add(btnBS)))
                        .add(21, 21, 21)
                        .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                            .add(lblS3)
                            .add(lblS1)
                            .add(lblS2)))
                    .add(jPanel1Layout.createParallelGroup(GroupLayout.TRAILING, false)
                        .add(GroupLayout.LEADING, jPanel1Layout.createSequentialGroup()
                            .add(btnEnc)
                            .add(7, 7, 7)
                            .add(btnDec)
                            .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(btnStart)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(btnStop)
                            .addPreferredGap(LayoutStyle.RELATED))
                        .add(GroupLayout.LEADING, jPanel1Layout.createSequentialGroup()
                            .add(jPanel1Layout.createParallelGroup(GroupLayout.TRAILING, false)
                                .add(GroupLayout.LEADING, jPanel1Layout.createSequentialGroup()
                                    .add(lblPlane)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(txtFplane, GroupLayout.PREFERRED_SIZE, 137, GroupLayout.PREFERRED_SIZE))
                                .add(GroupLayout.LEADING, jPanel1Layout.createSequentialGroup()
                                    .add(lblCode)
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(txtFcode, GroupLayout.PREFERRED_SIZE, 137, GroupLayout.PREFERRED_SIZE)))
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING, false)
                                .add(btnCode, 0, 0, Short.MAX_VALUE)
                                .add(btnPlane, GroupLayout.PREFERRED_SIZE, 26, Short.MAX_VALUE))))
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(btnLoad)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnSave)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnCopy)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnClear)))
                .addContainerGap(13, Short.MAX_VALUE))
        );
        // Vertical order of the main tab. The stage checkboxes sit in three baseline-aligned rows
        // (hash/RL/BS, RL/MTF/RC, RS/B64/hash), each ending in one status label, so the three
        // labels read top to bottom.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnEnc)
                    .add(btnDec)
                    .add(btnStart)
                    .add(btnStop))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lblPlane)
                    .add(btnPlane)
                    .add(txtFplane, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lblCode)
                    .add(txtFcode, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(btnCode))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnHash1)
                    .add(btnRL1)
                    .add(btnBS)
                    .add(lblS1))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnRL2)
                    .add(btnMTF)
                    .add(btnRC)
                    .add(lblS2))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnRS)
                    .add(btnB64)
                    .add(btnHash2)
                    .add(lblS3))
                .add(33, 33, 33)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnLoad)
                    .add(btnSave)
                    .add(btnCopy)
                    .add(btnClear))
                .add(105, 105, 105))
        );
        // Tabs are added in pipeline order: main, then the early-stage, middle-stage and
        // late-stage parameter panels.
        tabPane.addTab("MAIN", jPanel1);

        lblHash1.setText("HASH");

        btnHash1Comp.setText("比較(SHA-512)");
        btnHash1Comp.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnHash1Comp.setMargin(new Insets(0, 0, 0, 0));

        // Right-clicking the first hash field opens the copy, cut, paste and clear menu built
        // above.
        txtFHash1.setComponentPopupMenu(hash1PopupMenu);

        lblRL1.setText("RL");

        // The first RL stage defaults to SRL. Choosing RLN makes Runner parse the value and length
        // lists below into pairs.
        btnGRL1.add(btnSRL1);
        btnSRL1.setSelected(true);
        btnSRL1.setText("SRL");
        btnSRL1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnSRL1.setMargin(new Insets(0, 0, 0, 0));

        btnGRL1.add(btnRLN1);
        btnRLN1.setText("RLN");
        btnRLN1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnRLN1.setMargin(new Insets(0, 0, 0, 0));

        lblRL1vol.setText("値");

        lblRL1len.setText("長");

        // The value list and the length list are read as parallel comma-separated lists. With
        // these defaults Runner builds eight pairs, from value 2 with length 10 through value 255
        // with length 3.
        txtFRL1vol.setText("2,3,7,15,31,63,127,255");
        txtFRL1vol.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            @Override
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                setRL1VolToolTip(evt);
            }
        });

        txtFRL1len.setText("10,9,8,7,6,5,4,3");
        txtFRL1len.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            @Override
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                setRL1LenToolTip(evt);
            }
        });

        lblBS.setText("BS");

        lblBSanchor.setText("栞");

        // The BS anchor and block count are plain integers. Runner scales the block count by the k
        // or M unit chosen below, and with the defaults of 4 and M it works out 4 << 20 =
        // 4,194,304.
        txtFBSanchor.setHorizontalAlignment(JTextField.TRAILING);
        txtFBSanchor.setText("1024");

        lblBSblock.setText("塊");

        txtFBSblock.setHorizontalAlignment(JTextField.TRAILING);
        txtFBSblock.setText("4");

        // Unit for the BS block count: k shifts the count by 10 bits and M by 20 bits.
        btnGBSsize.add(btnBSk);
        btnBSk.setText("k");
        btnBSk.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnBSk.setMargin(new Insets(0, 0, 0, 0));

        btnGBSsize.add(btnBSM);
        btnBSM.setSelected(true);
        btnBSM.setText("M");
        btnBSM.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnBSM.setMargin(new Insets(0, 0, 0, 0));

        // Early-stage tab: the first hash comparison field, the first RL mode and lists, and the
        // BS anchor and block controls, stacked one row each.
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(txtFHash1, GroupLayout.PREFERRED_SIZE, 201, GroupLayout.PREFERRED_SIZE)
                    .add(jPanel2Layout.createSequentialGroup()
                        .add(lblHash1)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnHash1Comp))
                    .add(jPanel2Layout.createSequentialGroup()
                        .add(lblRL1)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnSRL1)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnRLN1))
                    .add(jPanel2Layout.createSequentialGroup()
                        .add(lblRL1vol)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(txtFRL1vol, GroupLayout.PREFERRED_SIZE, 184, GroupLayout.PREFERRED_SIZE))
                    .add(jPanel2Layout.createSequentialGroup()
                        .add(lblRL1len)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(txtFRL1len, GroupLayout.PREFERRED_SIZE, 184, GroupLayout.PREFERRED_SIZE))
                    .add(jPanel2Layout.createSequentialGroup()
                        .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                            .add(lblBS)
                            .add(lblBSblock))
                        .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING, false)
                            .add(jPanel2Layout.createSequentialGroup()
                                .add(20, 20, 20)
                                .add(lblBSanchor)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(txtFBSanchor))
                            .add(jPanel2Layout.createSequentialGroup()
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(txtFBSblock, GroupLayout.PREFERRED_SIZE, 87, GroupLayout.PREFERRED_SIZE)))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnBSk)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnBSM)))
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lblHash1)
                    .add(btnHash1Comp))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(txtFHash1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lblRL1)
                    .add(btnSRL1)
                    .add(btnRLN1))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lblRL1vol)
                    .add(txtFRL1vol, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lblRL1len)
                    .add(txtFRL1len, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lblBS)
                    .add(lblBSanchor)
                    .add(txtFBSanchor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lblBSblock)
                    .add(btnBSk)
                    .add(btnBSM)
                    .add(txtFBSblock, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(27, Short.MAX_VALUE))
        );
        tabPane.addTab("上", jPanel2);

        lblMTF.setText("MTF");

        // The MTF variant selector defaults to 3. Runner maps the selected button to typeMTF, and
        // any state other than 1, 2 or 3 falls through to variant 0.
        btnGMTF.add(btnMTF0);
        btnMTF0.setText("0");
        btnMTF0.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnMTF0.setMargin(new Insets(0, 0, 0, 0));

        btnGMTF.add(btnMTF1);
        btnMTF1.setText("1");
        btnMTF1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnMTF1.setMargin(new Insets(0, 0, 0, 0));

        btnGMTF.add(btnMTF2);
        btnMTF2.setText("2");
        btnMTF2.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnMTF2.setMargin(new Insets(0, 0, 0, 0));

        btnGMTF.add(btnMTF3);
        btnMTF3.setSelected(true);
        btnMTF3.setText("3");
        btnMTF3.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnMTF3.setMargin(new Insets(0, 0, 0, 0));

        lblRL2.setText("RL");

        // The second RL stage defaults to RLN, the opposite of the first, so by default it uses
        // the pair lists below.
        btnGRL2.add(btnSRL2);
        btnSRL2.setText("SRL");
        btnSRL2.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnSRL2.setMargin(new Insets(0, 0, 0, 0));

        btnGRL2.add(btnRLN2);
        btnRLN2.setSelected(true);
        btnRLN2.setText("RLN");
        btnRLN2.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnRLN2.setMargin(new Insets(0, 0, 0, 0));

        lblRL2vol.setText("値");

        txtFRL2vol.setText("2,3,7,15,31,63,127,255");
        txtFRL2vol.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            @Override
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                setRL2VolToolTip(evt);
            }
        });

        lblRL2len.setText("長");

        txtFRL2len.setText("10,9,8,7,6,5,4,3");
        txtFRL2len.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            @Override
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                setRL2LenToolTip(evt);
            }
        });

        lblRC.setText("RC");

        // RC type: A and B each use one parameter set, while W and W' use both sets and differ
        // only in the boolean passed to the RCW classes. W' is the default.
        btnGRCtype.add(btnRCa);
        btnRCa.setText("A");
        btnRCa.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnRCa.setMargin(new Insets(0, 0, 0, 0));

        btnGRCtype.add(btnRCb);
        btnRCb.setText("B");
        btnRCb.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnRCb.setMargin(new Insets(0, 0, 0, 0));

        btnGRCtype.add(btnRCw);
        btnRCw.setText("W");
        btnRCw.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnRCw.setMargin(new Insets(0, 0, 0, 0));

        btnGRCtype.add(btnRCww);
        btnRCww.setSelected(true);
        btnRCww.setText("W '");
        btnRCww.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnRCww.setMargin(new Insets(0, 0, 0, 0));

        lblRCa.setText("A");

        lblRCb.setText("B");

        lblRCaMAX.setText("max");

        // The RC A and B parameter fields are range-checked in Runner: order must be 0–9 and max
        // must be 2–32768, while inc only has to be numeric.
        txtFRCaMAX.setHorizontalAlignment(JTextField.TRAILING);
        txtFRCaMAX.setText("1024");
        txtFRCaMAX.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            @Override
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                setRCAmaxToolTip(evt);
            }
        });

        lblRCaINC.setText("inc");

        txtFRCaINC.setHorizontalAlignment(JTextField.TRAILING);
        txtFRCaINC.setText("8");
        txtFRCaINC.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            @Override
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                setRCAincToolTip(evt);
            }
        });

        lblRCbMAX.setText("max");

        txtFRCbMAX.setHorizontalAlignment(JTextField.TRAILING);
        txtFRCbMAX.setText("4096");
        txtFRCbMAX.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            @Override
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                setRCBmaxToolTip(evt);
            }
        });

        lblRCbINC.setText("inc");

        txtFRCbINC.setHorizontalAlignment(JTextField.TRAILING);
        txtFRCbINC.setText("2");
        txtFRCbINC.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            @Override
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                setRCBincToolTip(evt);
            }
        });

        // The RC limit is a count that Runner scales by the M or G unit. It is passed only to the
        // decode-side RC classes.
        txtFRClimit.setHorizontalAlignment(JTextField.TRAILING);
        txtFRClimit.setText("2");
        txtFRClimit.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            @Override
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                setRClimitToolTip(evt);
            }
        });

        // RC limit unit. With the default limit of 2 and G, Runner computes 2L << 30 =
        // 2,147,483,648.
        btnGRCsize.add(btnRCM);
        btnRCM.setText("M");
        btnRCM.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnRCM.setMargin(new Insets(0, 0, 0, 0));

        btnGRCsize.add(btnRCG);
        btnRCG.setSelected(true);
        btnRCG.setText("G");
        btnRCG.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnRCG.setMargin(new Insets(0, 0, 0, 0));

        lblRClimit.setText("limit");

        lblRCorderA.setText("order");

        // Default orders are 1 for set A and 3 for set B, both inside the 0–9 range that Runner
        // accepts.
        txtFRCaORD.setHorizontalAlignment(JTextField.TRAILING);
        txtFRCaORD.setText("1");
        txtFRCaORD.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            @Override
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                setRCAorderToolTip(evt);
            }
        });

        lblRCorderB.setText("order");

        txtFRCbORD.setHorizontalAlignment(JTextField.TRAILING);
        txtFRCbORD.setText("3");
        txtFRCbORD.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            @Override
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                setRCBorderToolTip(evt);
            }
        });

        // Middle-stage tab: MTF variant, second RL mode and lists, RC type, then the A and B rows
        // of order/max/inc, and the limit row with its unit.
        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel3Layout.createSequentialGroup()
                        .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                            .add(lblMTF)
                            .add(lblRL2))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                            .add(jPanel3Layout.createSequentialGroup()
                                .add(btnMTF0)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(btnMTF1))
                            .add(btnSRL2))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                            .add(jPanel3Layout.createSequentialGroup()
                                .add(btnMTF2)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(btnMTF3))
                            .add(btnRLN2))
                        .add(18, 18, 18))
                    .add(GroupLayout.TRAILING, jPanel3Layout.createSequentialGroup()
                        .add(jPanel3Layout.createParallelGroup(GroupLayout.TRAILING)
                            .add(GroupLayout.LEADING, jPanel3Layout.createSequentialGroup()
                                .add(lblRC)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(btnRCa)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(btnRCb)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(btnRCw)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(btnRCww)
                                .add(66, 66, 66))
                            .add(jPanel3Layout.createSequentialGroup()
                                .add(jPanel3Layout.createParallelGroup(GroupLayout.TRAILING)
                                    .add(GroupLayout.LEADING, jPanel3Layout.createSequentialGroup()
                                        .add(lblRL2vol)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(txtFRL2vol, GroupLayout.DEFAULT_SIZE, 216, Short.MAX_VALUE))
                                    .add(GroupLayout.LEADING, jPanel3Layout.createSequentialGroup()
                                        .add(lblRL2len)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(txtFRL2len, GroupLayout.DEFAULT_SIZE, 216, Short.MAX_VALUE))
                                    .add(jPanel3Layout.createSequentialGroup()
                                        .add(jPanel3Layout.createParallelGroup(GroupLayout.TRAILING)
                                            .add(jPanel3Layout.createSequentialGroup()
                                                .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                                                    .add(jPanel3Layout.createSequentialGroup()
                                                        .add(lblRCa)
                                                        .addPreferredGap(LayoutStyle.RELATED)
                                                        .add(lblRCorderA))
                                                    .add(jPanel3Layout.createSequentialGroup()
                                                        .add(lblRCb)
                                                        .addPreferredGap(LayoutStyle.RELATED)
                                                        .add(lblRCorderB)))
                                                .addPreferredGap(LayoutStyle.RELATED))
                                            .add(lblRClimit))
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(jPanel3Layout.createParallelGroup(GroupLayout.TRAILING)
                                            .add(GroupLayout.LEADING, txtFRClimit, GroupLayout.PREFERRED_SIZE, 43, GroupLayout.PREFERRED_SIZE)
                                            .add(GroupLayout.LEADING, jPanel3Layout.createSequentialGroup()
                                                .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING, false)
                                                    .add(txtFRCaORD)
                                                    .add(txtFRCbORD, GroupLayout.DEFAULT_SIZE, 25, Short.MAX_VALUE))
                                                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                                                    .add(GroupLayout.TRAILING, lblRCaMAX)
                                                    .add(GroupLayout.TRAILING, lblRCbMAX))))
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                                            .add(jPanel3Layout.createSequentialGroup()
                                                .add(8, 8, 8)
                                                .add(btnRCM))
                                            .add(txtFRCaMAX, GroupLayout.PREFERRED_SIZE, 37, GroupLayout.PREFERRED_SIZE)
                                            .add(txtFRCbMAX, GroupLayout.PREFERRED_SIZE, 37, GroupLayout.PREFERRED_SIZE))
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                                            .add(btnRCG)
                                            .add(GroupLayout.TRAILING, jPanel3Layout.createSequentialGroup()
                                                .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                                                    .add(lblRCaINC, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE)
                                                    .add(lblRCbINC))
                                                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING, false)
                                                    .add(txtFRCbINC)
                                                    .add(txtFRCaINC, GroupLayout.DEFAULT_SIZE, 31, Short.MAX_VALUE))))))
                                .add(69, 69, 69)))
                        .add(21, 21, 21)))
                .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lblMTF)
                    .add(btnMTF0)
                    .add(btnMTF1)
                    .add(btnMTF2)
                    .add(btnMTF3))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lblRL2)
                    .add(btnSRL2)
                    .add(btnRLN2))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lblRL2vol)
                    .add(txtFRL2vol, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel3Layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(lblRL2len)
                    .add(txtFRL2len, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lblRC)
                    .add(btnRCa)
                    .add(btnRCb)
                    .add(btnRCw)
                    .add(btnRCww))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lblRCa)
                    .add(lblRCaINC)
                    .add(lblRCaMAX)
                    .add(lblRCorderA)
                    .add(txtFRCaINC, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(txtFRCaORD, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(txtFRCaMAX, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lblRCb)
                    .add(lblRCbMAX)
                    .add(lblRCbINC)
                    .add(lblRCorderB)
                    .add(txtFRCbINC, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(txtFRCbORD, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(txtFRCbMAX, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lblRClimit)
                    .add(btnRCG)
                    .add(btnRCM)
                    .add(txtFRClimit, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        tabPane.addTab("中", jPanel3);

        lblRS.setText("RS");

        lblRSblock.setText("塊");

        // RS block size defaults to 255, the top of the 5–255 range Runner accepts. The cycle must
        // stay between 1 and block minus 4.
        txtFRSblock.setHorizontalAlignment(JTextField.TRAILING);
        txtFRSblock.setText("255");

        lblRScycle.setText("周");

        txtFRScycle.setHorizontalAlignment(JTextField.TRAILING);
        txtFRScycle.setText("1");

        // The mask field gets the edit menu, and its tooltip is refreshed on every mouse move to
        // show the normalized hex text or a warning.
        txtFRSmask.setComponentPopupMenu(rsMaskPopupMenu);
        txtFRSmask.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            @Override
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                setRSmaskToolTip(evt);
            }
        });

        lblB64.setText("B64");

        // Both radios call setSelected(true), but they share one ButtonGroup, so the second call
        // deselects the first and R64 is the initial choice.
        btnGB64.add(btnBase64);
        btnBase64.setSelected(true);
        btnBase64.setText("B64");
        btnBase64.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnBase64.setMargin(new Insets(0, 0, 0, 0));

        btnGB64.add(btnRadix64);
        btnRadix64.setSelected(true);
        btnRadix64.setText("R64");
        btnRadix64.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnRadix64.setMargin(new Insets(0, 0, 0, 0));

        lblHash2.setText("HASH");

        // When this is checked, Runner compares the hash stage output with txtFHash2 and, unless
        // the size text is 0, with txtFHashSize.
        btnHash2Comp.setText("比較(SHA-512)");
        btnHash2Comp.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnHash2Comp.setMargin(new Insets(0, 0, 0, 0));

        lblHashByte.setText("byte");

        txtFHash2.setComponentPopupMenu(hash2PopupMenu);

        // The expected byte size is held as text; its tooltip parses it as a long, so values
        // beyond the int range still show with grouping.
        txtFHashSize.setComponentPopupMenu(hashSizePopupMenu);
        txtFHashSize.setHorizontalAlignment(JTextField.TRAILING);
        txtFHashSize.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                setHash2sizeToolTip(evt);
            }
        });

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel4Layout.createSequentialGroup()
                        .add(lblRS)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(lblRSblock)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(txtFRSblock, GroupLayout.PREFERRED_SIZE, 38, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(lblRScycle)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(txtFRScycle, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                    .add(jPanel4Layout.createSequentialGroup()
                        .add(lblB64)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnBase64)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnRadix64))
                    .add(jPanel4Layout.createSequentialGroup()
                        .add(lblHash2)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnHash2Comp))
                    .add(txtFRSmask, GroupLayout.PREFERRED_SIZE, 201, GroupLayout.PREFERRED_SIZE)
                    .add(jPanel4Layout.createParallelGroup(GroupLayout.TRAILING, false)
                        .add(GroupLayout.LEADING, jPanel4Layout.createSequentialGroup()
                            .add(txtFHashSize, GroupLayout.PREFERRED_SIZE, 170, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(lblHashByte))
                        .add(GroupLayout.LEADING, txtFHash2, GroupLayout.PREFERRED_SIZE, 201, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel4Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lblRS)
                    .add(lblRSblock)
                    .add(txtFRSblock, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(lblRScycle)
                    .add(txtFRScycle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(txtFRSmask, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel4Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lblB64)
                    .add(btnBase64)
                    .add(btnRadix64))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel4Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lblHash2, GroupLayout.PREFERRED_SIZE, 13, GroupLayout.PREFERRED_SIZE)
                    .add(btnHash2Comp))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel4Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(txtFHashSize, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(lblHashByte))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(txtFHash2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(51, Short.MAX_VALUE))
        );
        tabPane.addTab("下", jPanel4);

        // Log area. It wraps lines and is not focusable, so the text only changes through
        // appendText, the clear button or the popup-free copy button.
        txtA.setColumns(20);
        txtA.setLineWrap(true);
        txtA.setRows(5);
        txtA.setFocusable(false);
        txtA.setMargin(new Insets(5, 5, 5, 5));
        jScrollPane1.setViewportView(txtA);

        // The tab pane and the log sit side by side at fixed widths of 228 and 278 pixels, and
        // both share the same height.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(tabPane, GroupLayout.PREFERRED_SIZE, 228, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 278, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.TRAILING, false)
                    .add(GroupLayout.LEADING, tabPane, 0, 0, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, jScrollPane1, GroupLayout.DEFAULT_SIZE, 219, Short.MAX_VALUE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // pack sizes the frame to the preferred sizes from the layouts above; because resizing is
        // disabled, that size is final.
        pack();
    }

    /**
     * Widget fields assigned in initComponents. Runner reads their state when a run begins, and
     * the listeners read them on each event.
     */
    private JCheckBox btnB64;
    private JCheckBox btnBS;
    private JRadioButton btnBSM;
    private JRadioButton btnBSk;
    private JRadioButton btnBase64;
    private JButton btnClear;
    private JButton btnCode;
    private JButton btnCopy;
    private JRadioButton btnDec;
    private JRadioButton btnEnc;
    private ButtonGroup btnGB64;
    private ButtonGroup btnGBSsize;
    private ButtonGroup btnGMTF;
    private ButtonGroup btnGRCsize;
    private ButtonGroup btnGRCtype;
    private ButtonGroup btnGRL1;
    private ButtonGroup btnGRL2;
    private ButtonGroup btnGenc;
    private JCheckBox btnHash1;
    private JCheckBox btnHash1Comp;
    private JCheckBox btnHash2;
    private JCheckBox btnHash2Comp;
    private JButton btnLoad;
    private JCheckBox btnMTF;
    private JRadioButton btnMTF0;
    private JRadioButton btnMTF1;
    private JRadioButton btnMTF2;
    private JRadioButton btnMTF3;
    private JButton btnPlane;
    private JCheckBox btnRC;
    private JRadioButton btnRCG;
    private JRadioButton btnRCM;
    private JRadioButton btnRCa;
    private JRadioButton btnRCb;
    private JRadioButton btnRCw;
    private JRadioButton btnRCww;
    private JCheckBox btnRL1;
    private JCheckBox btnRL2;
    private JRadioButton btnRLN1;
    private JRadioButton btnRLN2;
    private JCheckBox btnRS;
    private JRadioButton btnRadix64;
    private JRadioButton btnSRL1;
    private JRadioButton btnSRL2;
    private JButton btnSave;
    private JButton btnStart;
    private JButton btnStop;
    private JPopupMenu hash1PopupMenu;
    private JPopupMenu hash2PopupMenu;
    private JPopupMenu hashSizePopupMenu;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JLabel lblB64;
    private JLabel lblBS;
    private JLabel lblBSanchor;
    private JLabel lblBSblock;
    private JLabel lblCode;
    private JLabel lblHash1;
    private JLabel lblHash2;
    private JLabel lblHashByte;
    private JLabel lblMTF;
    private JLabel lblPlane;
    private JLabel lblRC;
    private JLabel lblRCa;
    private JLabel lblRCaINC;
    private JLabel lblRCaMAX;
    private JLabel lblRCb;
    private JLabel lblRCbINC;
    private JLabel lblRCbMAX;
    private JLabel lblRClimit;
    private JLabel lblRCorderA;
    private JLabel lblRCorderB;
    private JLabel lblRL1;
    private JLabel lblRL1len;
    private JLabel lblRL1vol;
    private JLabel lblRL2;
    private JLabel lblRL2len;
    private JLabel lblRL2vol;
    private JLabel lblRS;
    private JLabel lblRSblock;
    private JLabel lblRScycle;
    private JLabel lblS1;
    private JLabel lblS2;
    private JLabel lblS3;
    private JPopupMenu rsMaskPopupMenu;
    private JTabbedPane tabPane;
    private JTextArea txtA;
    private JTextField txtFBSanchor;
    private JTextField txtFBSblock;
    private JTextField txtFHash1;
    private JTextField txtFHash2;
    private JTextField txtFHashSize;
    private JTextField txtFRCaINC;
    private JTextField txtFRCaMAX;
    private JTextField txtFRCaORD;
    private JTextField txtFRCbINC;
    private JTextField txtFRCbMAX;
    private JTextField txtFRCbORD;
    private JTextField txtFRClimit;
    private JTextField txtFRL1len;
    private JTextField txtFRL1vol;
    private JTextField txtFRL2len;
    private JTextField txtFRL2vol;
    private JTextField txtFRSblock;
    private JTextField txtFRScycle;
    private JTextField txtFRSmask;
    private JTextField txtFcode;
    private JTextField txtFplane;

    /**
     * Hover tooltip for the RC limit: digits-only text is shown with grouping, so 1024 appears as
     * 1,024, and anything else gets a fixed warning. The same logic is repeated for each numeric
     * RC field below.
     */
    private void setRClimitToolTip(java.awt.event.MouseEvent evt) {
        String strInt = txtFRClimit.getText().trim();
        if ((strInt!=null)&&(strInt.matches("\\d+"))) {
            txtFRClimit.setToolTipText(new DecimalFormat("#,###").format(Integer.parseInt(strInt)));
        } else {
            txtFRClimit.setToolTipText("半角数字のみ有効");
        }
    }

    private void setRCBincToolTip(java.awt.event.MouseEvent evt) {
        String strInt = txtFRCbINC.getText().trim();
        if ((strInt!=null)&&(strInt.matches("\\d+"))) {
            txtFRCbINC.setToolTipText(new DecimalFormat("#,###").format(Integer.parseInt(strInt)));
        } else {
            txtFRCbINC.setToolTipText("半角数字のみ有効");
        }
    }

    /**
     * Mirrors the mask parsing in Runner: the text is upper-cased, must be hex digits only, and
     * must have even length. An odd length such as ABC gets a warning here, while Runner would pad
     * it to ABC0.
     */
    private void setRSmaskToolTip(java.awt.event.MouseEvent evt) {
        String mask = txtFRSmask.getText().trim().toUpperCase();
        if (mask.matches("[0-9A-F]+")) {
            int len = mask.length();
            if (len%2!=0) {
                txtFRSmask.setToolTipText("一文字不足");
            } else {
                txtFRSmask.setToolTipText(mask);
            }
        } else {
            txtFRSmask.setToolTipText("半角英数字のみ有効");
        }
    }

    private void setRCAincToolTip(java.awt.event.MouseEvent evt) {
        String strInt = txtFRCaINC.getText().trim();
        if ((strInt!=null)&&(strInt.matches("\\d+"))) {
            txtFRCaINC.setToolTipText(new DecimalFormat("#,###").format(Integer.parseInt(strInt)));
        } else {
            txtFRCaINC.setToolTipText("半角数字のみ有効");
        }
    }

    private void setRCBmaxToolTip(java.awt.event.MouseEvent evt) {
        String strInt = txtFRCbMAX.getText().trim();
        if ((strInt!=null)&&(strInt.matches("\\d+"))) {
            txtFRCbMAX.setToolTipText(new DecimalFormat("#,###").format(Integer.parseInt(strInt)));
        } else {
            txtFRCbMAX.setToolTipText("半角数字のみ有効");
        }
    }

    private void setRCAmaxToolTip(java.awt.event.MouseEvent evt) {
        String strInt = txtFRCaMAX.getText().trim();
        if ((strInt!=null)&&(strInt.matches("\\d+"))) {
            txtFRCaMAX.setToolTipText(new DecimalFormat("#,###").format(Integer.parseInt(strInt)));
        } else {
            txtFRCaMAX.setToolTipText("半角数字のみ有効");
        }
    }

    private void setRCBorderToolTip(java.awt.event.MouseEvent evt) {
        String strInt = txtFRCbORD.getText().trim();
        if ((strInt!=null)&&(strInt.matches("\\d+"))) {
            txtFRCbORD.setToolTipText(new DecimalFormat("#,###").format(Integer.parseInt(strInt)));
        } else {
            txtFRCbORD.setToolTipText("半角数字のみ有効");
        }
    }

    private void setRCAorderToolTip(java.awt.event.MouseEvent evt) {
        String strInt = txtFRCaORD.getText().trim();
        if ((strInt!=null)&&(strInt.matches("\\d+"))) {
            txtFRCaORD.setToolTipText(new DecimalFormat("#,###").format(Integer.parseInt(strInt)));
        } else {
            txtFRCaORD.setToolTipText("半角数字のみ有効");
        }
    }

    /**
     * The RL list tooltips accept only digits and commas, the same pattern Runner checks. Valid
     * text is echoed back unchanged, so the pairing of values with lengths is not checked here.
     */
    private void setRL2LenToolTip(java.awt.event.MouseEvent evt) {
        String str = txtFRL2len.getText().trim();
        if ((str!=null)&&(str.matches("[0-9,]+"))) {
            txtFRL2len.setToolTipText(str);
        } else {
            txtFRL2len.setToolTipText("\"0-9,\"のみ有効");
        }
    }

    private void setRL2VolToolTip(java.awt.event.MouseEvent evt) {
        String str = txtFRL2vol.getText().trim();
        if ((str!=null)&&(str.matches("[0-9,]+"))) {
            txtFRL2vol.setToolTipText(str);
        } else {
            txtFRL2vol.setToolTipText("\"0-9,\"のみ有効");
        }
    }

    private void setRL1LenToolTip(java.awt.event.MouseEvent evt) {
        String str = txtFRL1len.getText().trim();
        if ((str!=null)&&(str.matches("[0-9,]+"))) {
            txtFRL1len.setToolTipText(str);
        } else {
            txtFRL1len.setToolTipText("\"0-9,\"のみ有効");
        }
    }

    private void setRL1VolToolTip(java.awt.event.MouseEvent evt) {
        String str = txtFRL1vol.getText().trim();
        if ((str!=null)&&(str.matches("[0-9,]+"))) {
            txtFRL1vol.setToolTipText(str);
        } else {
            txtFRL1vol.setToolTipText("\"0-9,\"のみ有効");
        }
    }

    /**
     * Asks for confirmation, then cancels the current stage. task is replaced by every stage, so
     * this stops only the stage running at that moment; Runner's runCalc then sees the
     * cancellation and ends the loop.
     */
    private void btnStopActionPerformed(ActionEvent evt) {
        int value = JOptionPane.showConfirmDialog(null,"処理を中止しますか？","中止？",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
        if (value==JOptionPane.YES_OPTION) {
            // cancel(true) interrupts the worker thread and returns false if the task has already
            // finished or been cancelled; stopper is called only when this cancel actually took
            // effect.
            boolean flg = task.cancel(true);
            if (flg) {
                coder.stopper();
            }
        }
    }

    /**
     * Locks the buttons before any checks, so a second click cannot start a parallel run. The
     * buttons are unlocked here only when the file check fails; otherwise Runner unlocks them when
     * it finishes.
     */
    private void btnStartActionPerformed(ActionEvent evt) {
        setStart(true);
        planeFile = new File(txtFplane.getText());
        codeFile = new File(txtFcode.getText());
        // checkFile uses the direction to decide which of planeFile and codeFile must already
        // exist and which one will be written.
        boolean f = checkFile(btnEnc.isSelected());
        if (f) {
            // If the temp folder cannot be created, tempFolder is permanently switched to the
            // directory that holds iniFile, so later runs skip this mkdir attempt.
            if(!tempFolder.exists()) {
                boolean flg = tempFolder.mkdir();
                if (!flg) {
                    tempFolder = iniFile.getParentFile();
                }
            }
            // The whole pipeline runs on this new thread, which keeps the event thread free to
            // process Stop while a stage is working.
            new Runner().start();
        } else {
            setStart(false);
        }
    }

    /**
     * Parsed as a long, unlike the int-based RC tooltips, so a size such as 5000000000 is shown as
     * 5,000,000,000 instead of failing.
     */
    private void setHash2sizeToolTip(java.awt.event.MouseEvent evt) {
        String strLong = txtFHashSize.getText().trim();
        if ((strLong!=null)&&(strLong.matches("\\d+"))) {
            txtFHashSize.setToolTipText(new DecimalFormat("#,###").format(Long.parseLong(strLong)));
        } else {
            txtFHashSize.setToolTipText("半角数字のみ有効");
        }
    }

    /**
     * The code-file tooltip is simply the current text, refreshed on each mouse entry.
     */
    private void setCodeToolTip(java.awt.event.MouseEvent evt) {
        txtFcode.setToolTipText(txtFcode.getText());
    }

    private void setPlaneTextToolTip(java.awt.event.MouseEvent evt) {
        txtFplane.setToolTipText(txtFplane.getText());
    }

    /**
     * Puts the whole log on the system clipboard through the text area's own copy action.
     */
    private void btnCopyActionPerformed(ActionEvent evt) {
        txtA.selectAll();
        txtA.copy();
    }

    private void btnClearActionPerformed(ActionEvent evt) {
        txtA.setText("");
    }

    /**
     * The code-file browse button retitles the shared chooser before showing it, and only an
     * approved selection overwrites the path field.
     */
    private void btnCodeActionPerformed(ActionEvent evt) {
        chooser.setDialogTitle("符号化済ファイル選択");
        int returnVal = chooser.showOpenDialog(null);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            String path = file.getPath();
            txtFcode.setText(path);
        }
    }

    /**
     * Same as the code-file browser, except it fills the plane-file path field.
     */
    private void btnPlaneActionPerformed(ActionEvent evt) {
        chooser.setDialogTitle("未符号化ファイル選択");
        int returnVal = chooser.showOpenDialog(null);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            String path = file.getPath();
            txtFplane.setText(path);
        }
    }

    /**
     * Sets the platform look and feel before creating any widget; if that fails, the stack trace
     * is printed and the default look is used. The frame is then built on the event thread.
     */
    public static void main(String args[]) {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                new MugenGUI().setVisible(true);
            }
        });
    }

    /**
     * Chooser filter built from a label and a lowercase extension, for example
     * FFilter("Text","txt"), which accepts files whose path ends in .txt.
     */
    class FFilter extends FileFilter {
        String info;
        String suffix;

        FFilter(String info,String suffix) {
            this.info = info;
            this.suffix = suffix;
        }

        @Override
        public boolean accept(File file) {
            String filt = "";
            // The extension is taken only when the last dot sits after position 0, and it is
            // lower-cased, so report.TXT yields txt and matches a lowercase suffix.
            if (0<file.getPath().lastIndexOf('.')) {
                filt = file.getPath().substring(file.getPath().lastIndexOf('.')+1).toLowerCase();
            }
                // Paths with an extension are accepted only on an exact suffix match. Paths
                // without one are accepted only when they are directories, so folders stay visible
                // for navigation.
                if ( ! filt.equals("") ) {
                    return  filt.equals( suffix );
                }else{
                    return file.isDirectory();
                }
        }

        /**
         * Builds the text shown in the chooser's type list, for example Text Files (*.txt).
         */
        @Override
        public String getDescription() {
            return info+" Files (*."+suffix+")";
        }
    }

    /**
     * Runs one complete pass. It first turns every widget setting into a checked value, falling
     * back to a default and logging a message when the input is bad. It then runs each enabled
     * stage in order, chaining its readFile and writeFile fields through temporary files.
     */
    class Runner extends Thread {
        /**
         * readFile is the current stage's input and changes after each stage that writes a file.
         * writeFile is the run's final destination and is fixed for the run.
         */
        private File readFile;
        private File writeFile;
        @Override
        public void run() {
            // <editor-fold defaultstate="collapsed" desc="初期設定">
            boolean isCancel = false;                      //キャンセル
            // The direction is read once, when the run begins, so changing the radio during a run
            // has no effect.
            boolean isEnc = btnEnc.isSelected();    //符復

            // The stage flags are captured in pipeline order. Both loops below index this array
            // with the same numbers as their switch cases, so the order of these nine entries must
            // match those cases.
            boolean[] doRun = new boolean[9];
            doRun[0] = btnHash1.isSelected();       //HASH
            doRun[1] = btnRL1.isSelected();         //RL
            doRun[2] = btnBS.isSelected();          //BS
            doRun[3] = btnMTF.isSelected();         //MTF
            doRun[4] = btnRL2.isSelected();         //RL
            doRun[5] = btnRC.isSelected();          //RC
            doRun[6] = btnRS.isSelected();          //RS
            doRun[7] = btnB64.isSelected();         //B64
            doRun[8] = btnHash2.isSelected();       //HASH


            // The hash text is upper-cased before the hex check. If any non-hex character is
            // present, the text is echoed to the log and the comparison is switched off for this
            // run; the hash itself is still computed.
            boolean isHash1Comp = btnHash1Comp.isSelected(); //比較?HASH1
            String hash1 = txtFHash1.getText().trim().toUpperCase();
            if (isHash1Comp && !strMatches(hash1,"[0-9A-F]+")) {
                appendText("HASH1値が比較不能です　半角英数字以外は使用しないでください\n");
                appendText(hash1+"\n");
                isHash1Comp = false;
            }
            // The RLN pair table is built only when the first RL stage is enabled and set to RLN;
            // otherwise it stays null, and SRL is used without it.
            boolean isRLN1;   //RLN1?
            int[][] rln1Code_len = null;
            isRLN1 = btnRLN1.isSelected();
            if (doRun[1]&&isRLN1) {
                String rl1Vol = txtFRL1vol.getText().trim();
                String rl1Len = txtFRL1len.getText().trim();
                if (strMatches(rl1Vol,"[0-9,]+")&&strMatches(rl1Len,"[0-9,]+")) {
                    String[] vol1 = rl1Vol.split(",");
                    String[] len1 = rl1Len.split(",");
                    // When the two lists have different lengths, a single fallback pair of value 0
                    // and length 3 is used instead, and the run continues.
                    if (vol1.length!=len1.length) {
                        appendText("RLN1の値と長の個数が異なります\n");
                        rln1Code_len = new int[1][2];
                        rln1Code_len[0][0]=0;
                        rln1Code_len[0][1]=3;
                    } else {
                        // Each column becomes one row holding a value and a length. With the
                        // default text, row 0 is {2,10} and row 7 is {255,3}.
                        rln1Code_len = new int[vol1.length][2];
                        for (int i=0;i<vol1.length;i++) {
                            rln1Code_len[i][0]=Integer.parseInt(vol1[i].trim());
                            rln1Code_len[i][1]=Integer.parseInt(len1[i].trim());
                        }
                    }
                } else {
                    // Any character other than a digit or comma replaces the table with a single
                    // pair of value 0 and length 4, a different fallback from the count-mismatch
                    // case.
                    appendText("RLN1の値と長には\"0-9,\"以外使用しないでください\n");
                    rln1Code_len = new int[1][2];
                    rln1Code_len[0][0]=0;
                    rln1Code_len[0][1]=4;
                }
            }
            // bsBlock becomes a byte count after scaling; bsAnchor is used as typed.
            int bsBlock=0;  //BS用　一塊のサイズ
            int bsAnchor=0;  //BS用　アンカー値
            if (doRun[2]) { //BS
                String anchor = txtFBSanchor.getText();
                String block = txtFBSblock.getText();
                // The regex runs on the untrimmed text, so surrounding spaces fail it and both
                // values stay 0. Trimming happens only when the digits are parsed.
                if ((strMatches(anchor,"\\d+"))&&(strMatches(block,"\\d+"))) {
                    bsAnchor = Integer.parseInt(anchor.trim());
                    bsBlock = Integer.parseInt(block.trim());
                    // The int shift can wrap around. For example, a count of 2048 with M gives
                    // 2048 << 20 = 2^31, which wraps to a negative number and is caught by the
                    // check below.
                    if (btnBSk.isSelected()) {
                        bsBlock<<=10;
                    } else {
                        bsBlock<<=20;
                    }
                    // A zero or wrapped block size is replaced by 4,194,304 (4 with M), and a zero
                    // anchor by 1024, matching the widget defaults.
                    if (bsBlock<=0) {
                        bsBlock=4194304;
                        appendText("BSの塊が0以下です\n");
                    }
                    if (bsAnchor<=0) {
                        bsAnchor=1024;
                        appendText("BSの栞が0以下です\n");
                    }
                }
            }
            // The buttons are checked from 3 down to 1; if none of them is selected, typeMTF keeps
            // its initial 0.
            int typeMTF = 0;    //0,1,2,3
            if (doRun[3]) {
                if (btnMTF3.isSelected()) {
                    typeMTF = 3;
                } else if (btnMTF2.isSelected()) {
                    typeMTF = 2;
                } else if (btnMTF1.isSelected()) {
                    typeMTF = 1;
                }
            }
            // Same parsing and fallbacks as for the first RL stage, applied to the second stage's
            // lists.
            boolean isRLN2;   //RLN2?
            int[][] rln2Code_len = null;
            isRLN2 = btnRLN2.isSelected();
            if (doRun[4]&&isRLN2) {
                String rl2Vol = txtFRL2vol.getText().trim();
                String rl2Len = txtFRL2len.getText().trim();
                if (strMatches(rl2Vol,"[0-9,]+")&&strMatches(rl2Len,"[0-9,]+")) {
                    String[] vol2 = rl2Vol.split(",");
                    String[] len2 = rl2Len.split(",");
                    if (vol2.length!=len2.length) {
                        appendText("RLN2の値と長の個数が異なります\n");
                        rln2Code_len = new int[1][2];
                        rln2Code_len[0][0]=0;
                        rln2Code_len[0][1]=3;
                    } else {
                        rln2Code_len = new int[vol2.length][2];
                        for (int i=0;i<vol2.length;i++) {
                            rln2Code_len[i][0]=Integer.parseInt(vol2[i].trim());
                            rln2Code_len[i][1]=Integer.parseInt(len2[i].trim());
                        }
                    }
                } else {
                    appendText("RLN2の値と長には\"0-9,\"以外使用しないでください\n");
                    rln2Code_len = new int[1][2];
                    rln2Code_len[0][0]=0;
                    rln2Code_len[0][1]=4;
                }
            }
            // The RC parameters are filled in only when the RC stage is enabled; otherwise they
            // stay 0 and are never passed to a stage.
            int rcaINC=0, rcaMAX=0, rcaORD=0;   //RCA用
            int rcbINC=0, rcbMAX=0, rcbORD=0;   //RCB用
            long rcLimit=0; //RC用
            int typeRC = 0; //0,1,2,3
            if (doRun[5]) {
                // typeRC maps W' to 3, W to 2 and B to 1; A, or no selection, gives 0. The encode
                // and decode switches rely on this numbering.
                if (btnRCww.isSelected()) {
                    typeRC = 3;
                } else if (btnRCw.isSelected()) {
                    typeRC = 2;
                } else if (btnRCb.isSelected()) {
                    typeRC = 1;
                }
                // Order accepts 0–9. Set A uses 1 when the value is out of range and 0 when the
                // text is not a number; set B uses 3 and 5 in the same two cases.
                if (strMatches(txtFRCaORD.getText(),"\\d+")) {
                    rcaORD = Integer.parseInt(txtFRCaORD.getText().trim());
                    if (9<rcaORD||rcaORD<0) {
                        appendText("RCAorderが規定値外です\n");
                        rcaORD = 1;
                    }
                } else {
                    appendText("RCAorderが数字以外です\n");
                    rcaORD = 0;
                }
                // Max must lie between 2 and 32768. An out-of-range value is clamped to 32768 for
                // either set, while non-numeric text falls back to 1024 for A and 4096 for B.
                if (strMatches(txtFRCaMAX.getText(),"\\d+")) {
                    rcaMAX = Integer.parseInt(txtFRCaMAX.getText().trim());
                    if (32768<rcaMAX||rcaMAX<2) {
                        appendText("RCAmaxが規定値外です\n");
                        rcaMAX = 32768;
                    }
                } else {
                    appendText("RCAmaxが数字以外です\n");
                    rcaMAX = 1024;
                }
                // Inc has no range check; non-numeric text falls back to 8 for set A and 2 for set
                // B.
                if (strMatches(txtFRCaINC.getText(),"\\d+")) {
                    rcaINC = Integer.parseInt(txtFRCaINC.getText().trim());
                } else {
                    appendText("RCAincが数字以外です\n");
                    rcaINC = 8;
                }
                if (strMatches(txtFRCbORD.getText(),"\\d+")) {
                    rcbORD = Integer.parseInt(txtFRCbORD.getText().trim());
                    if (9<rcbORD||rcbORD<0) {
                        appendText("RCBorderが規定値外です\n");
                        rcbORD = 3;
                    }
                } else {
                    appendText("RCBorderが数字以外です\n");
                    rcbORD = 5;
                }
                if (strMatches(txtFRCbMAX.getText(),"\\d+")) {
                    rcbMAX = Integer.parseInt(txtFRCbMAX.getText().trim());
                    if (32768<rcbMAX||rcbMAX<2) {
                        appendText("RCBmaxが規定値外です\n");
                        rcbMAX = 32768;
                    }
                } else {
                    appendText("RCBmaxが数字以外です\n");
                    rcbMAX = 4096;
                }
                if (strMatches(txtFRCbINC.getText(),"\\d+")) {
                    rcbINC = Integer.parseInt(txtFRCbINC.getText().trim());
                } else {
                    appendText("RCBincが数字以外です\n");
                    rcbINC = 2;
                }
                // Parsed as a long so the shift cannot wrap for small counts: 2 with G gives 2^31
                // = 2,147,483,648. A result of 0 or less is replaced by 2^30 = 1,073,741,824.
                if (strMatches(txtFRClimit.getText(),"\\d+")) {
                    rcLimit = Long.parseLong(txtFRClimit.getText().trim());
                    if (btnRCM.isSelected()) {
                        rcLimit<<=20;
                    } else {    //btnRCG
                        rcLimit<<=30;
                    }
                    if (rcLimit<=0) {
                        appendText("RClimitが規定値外です\n");
                        rcLimit = 1073741824L;
                    }
                } else {
                    appendText("RClimitが数字以外です\n");
                    rcLimit = 1073741824L;
                }
            }
            // The RS settings are validated in order: the block size first, because the allowed
            // cycle range depends on it.
            int rsCycle=0; //RS用
            int rsBlock=0;  //RS用　一塊のバイト数
            int[] rsMask = null;  //RS用mask
            if (doRun[6]) { //RS
                if (strMatches(txtFRSblock.getText(),"\\d+")&&strMatches(txtFRScycle.getText(),"\\d+")) {
                    rsBlock = Integer.parseInt(txtFRSblock.getText().trim());
                    rsCycle = Integer.parseInt(txtFRScycle.getText().trim());
                    // The block size must lie between 5 and 255; anything else becomes 255.
                    if (rsBlock<5||255<rsBlock) {
                        appendText("RSの塊が規定値外です\n");
                        rsBlock = 255;
                    }
                    // The cycle must be at least 1 and at most the block size minus 4. For
                    // example, a block of 255 allows cycles 1–251, while a block of 5 allows only
                    // 1.
                    if (rsCycle<=0||rsBlock-4<rsCycle) {
                        appendText("RSの周が規定値外です\n");
                        rsCycle = 1;
                    }
                } else {
                    appendText("RSの塊か周が数字以外です\n");
                    rsBlock = 255;
                    rsCycle = 1;
                }
                // The mask becomes one int per hex pair. ABC is padded to ABC0 and gives {0xAB,
                // 0xC0} = {171, 192}. Text that is not hex becomes a single-element array holding
                // 0.
                String mask = txtFRSmask.getText().trim().toUpperCase();
                if (strMatches(mask,"[0-9A-F]+")) {
                    int len = mask.length();
                    if (len%2!=0) {
                        appendText("RSmask長が奇数です\n");
                        mask+="0";
                        len++;
                    }
                    len/=2;
                    rsMask = new int[len];
                    for (int i=0;i<len;i++) {
                        rsMask[i]=Integer.parseInt(mask.substring(i*2,i*2+2).trim(),16);
                    }
                } else {
                    appendText("RSmaskに半角英数字以外使用しないでください\n");
                    rsMask = new int[1];
                    rsMask[0]=0;
                }
            }
            // R64 versus B64 is the only B64 option, and the same flag goes to both the encoder
            // and the decoder.
            boolean isR64 = btnRadix64.isSelected();    //B64?
            boolean isHash2Comp = btnHash2Comp.isSelected(); //比較?HASH2
            String hash2 = txtFHash2.getText().trim().toUpperCase();
            String hash2size = txtFHashSize.getText();
            // Comparison needs both a hex hash and an all-digits size; if either is invalid, the
            // comparison is dropped and the hash is only reported. The size text is not trimmed
            // here.
            if (isHash2Comp) {
                if (!strMatches(hash2,"[0-9A-F]+")) {
                    appendText("HASH2値が比較不能です　半角英数字以外は使用しないでください\n");
                    appendText(hash2+"\n");
                    isHash2Comp = false;
                }
                if (!strMatches(hash2size,"\\d+")) {
                    appendText("FileSize値が比較不能です　数字以外は使用しないでください\n");
                    isHash2Comp = false;
                }
            }
            // </editor-fold>

            // <editor-fold defaultstate="collapsed" desc="開始">
            lblS1.setText("演");
            // The status labels spell out a working notice while the stages run, and validate
            // forces the panel to re-lay out with the new text.
            lblS2.setText("算");
            lblS3.setText("中");
            jPanel1.validate();
            // A timestamped start banner separates this run's log from earlier runs; the matching
            // end banner is written after the loop.
            appendText("\n#####  "+new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date())+" START  #####\n");
            boolean isEnd = false;
            // Cleared so that a file left over from a previous run cannot be taken for this run's
            // first stage output.
            tempFile = null;
            // Encode runs the stages in index order from 0 to 8: it starts from the plane file and
            // ends by writing the code file.
            if (isEnc) {
                readFile = planeFile;
                writeFile = codeFile;
                // <editor-fold defaultstate="collapsed" desc="暗号化">
                final int encEnd = 9;
                // Each pass handles one stage index. A stage runs only if its flag is set, and a
                // cancelled stage sets i to encEnd, which ends the loop after the current pass.
                for (int i = 0;i<encEnd;i++) {
                    if  (doRun[i]) {
                        appendText("\n");
                        // Index 0 only hashes the source, so it writes no file and tempFile is
                        // cleared. The middle stages log the name and size of the file they are
                        // about to read.
                        if (i==0) {
                            tempFile=null;
                        } else if (i==encEnd-1) {
                        	    tempFile=null;
                                copyFile();
                                readFile = writeFile;
                        } else {
                            appendText("InputFileName : ");
                            appendText(readFile.getName());
                            appendText("\n");
                            DecimalFormat decForm = new DecimalFormat("#,###");
                            appendText("InputFileSize : ");
                            appendText(decForm.format(readFile.length()));
                            appendText(" byte\n");
                        }
                    }
                    // Each case builds its stage object and the FutureTask and thread that wrap
                    // it, stores all three in the shared fields so Stop can reach them, and runs
                    // it through runCalc.
                    switch (i) {
                        case 0:     //HASH
                            if (doRun[0]) {
                                // Hashes the untouched source. Its comparison passes size "0", so
                                // only the hash line is checked, never the size.
                                thread = new Thread(task = new FutureTask<String[]>(coder = new Hash(readFile)));
                                if (isHash1Comp) {
                                    isEnd = runCalc(hash1,"0");
                                } else {
                                    isEnd = runCalc(1);
                                }
                                // A cancelled stage sets i to encEnd; the loop's increment then
                                // pushes i past the bound, so no further stage runs.
                                if (isEnd) {i=encEnd;}
                            }
                            break;
                        case 1:     //RL
                            if (doRun[1]) {
                                // Every file-producing stage gets a new temp file as its output,
                                // and the check after the switch makes that file the next stage's
                                // input.
                                makeTempFile();
                                if (isRLN1) {
                                    thread = new Thread(task = new FutureTask<String[]>(coder = new RLNenc(readFile,tempFile,rln1Code_len)));
                                } else {
                                    thread = new Thread(task = new FutureTask<String[]>(coder = new SRLenc(readFile,tempFile)));
                                }
                                // The skip argument of 0 means every message line from the stage
                                // is logged.
                                isEnd = runCalc(0);
                                if (isEnd) {i=encEnd;}
                            }
                            break;
                        case 2:     //BS
                            if (doRun[2]) {
                                makeTempFile();
                                thread = new Thread(task = new FutureTask<String[]>(coder = new BSenc(readFile,tempFile,bsBlock,bsAnchor)));
                                isEnd = runCalc(0);
                                if (isEnd) {i=encEnd;}
                            }
                            break;
                        case 3:     //MTF
                            if (doRun[3]) {
                                makeTempFile();
                                switch (typeMTF) {
                                    case 0:
                                        thread = new Thread(task = new FutureTask<String[]>(coder = new MTF0enc(readFile,tempFile)));
                                        break;
                                    case 1:
                                        thread = new Thread(task = new FutureTask<String[]>(coder = new MTF1enc(readFile,tempFile)));
                                        break;
                                    case 2:
                                        thread = new Thread(task = new FutureTask<String[]>(coder = new MTF2enc(readFile,tempFile)));
                                        break;
                                    case 3:
                                        thread = new Thread(task = new FutureTask<String[]>(coder = new MTF3enc(readFile,tempFile)));
                                        break;
                                }
                                isEnd = runCalc(0);
                                if (isEnd) {i=encEnd;}
                            }
                            break;
                        case 4:     //RL
                            if (doRun[4]) {
                                makeTempFile();
                                if (isRLN2) {
                                    thread = new Thread(task = new FutureTask<String[]>(coder = new RLNenc(readFile,tempFile,rln2Code_len)));
                                } else {
                                    thread = new Thread(task = new FutureTask<String[]>(coder = new SRLenc(readFile,tempFile)));
                                }
                                isEnd = runCalc(0);
                                if (isEnd) {i=encEnd;}
                            }
                            break;
                        case 5:     //RC
                            if (doRun[5]) {
                                makeTempFile();
                                // A and B use the RCB encoder with their own parameter set, while
                                // W and W' pass both sets to RCWenc. The RC limit is not passed
                                // when encoding.
                                switch (typeRC) {
                                    case 0:
                                        thread = new Thread(task = new FutureTask<String[]>(coder = new RCBenc(readFile,tempFile,rcaORD,rcaMAX,rcaINC)));
                                        break;
                                    case 1:
                                        thread = new Thread(task = new FutureTask<String[]>(coder = new RCBenc(readFile,tempFile,rcbORD,rcbMAX,rcbINC)));
                                        break;
                                    case 2:
                                        thread = new Thread(task = new FutureTask<String[]>(coder = new RCWenc(readFile,tempFile,true,
                                                rcaORD,rcaMAX,rcaINC,rcbORD,rcbMAX,rcbINC)));
                                        break;
                                    case 3:
                                        thread = new Thread(task = new FutureTask<String[]>(coder = new RCWenc(readFile,tempFile,false,
                                                rcaORD,rcaMAX,rcaINC,rcbORD,rcbMAX,rcbINC)));
                                        break;
                                }
                                isEnd = runCalc(0);
                                if (isEnd) {i=encEnd;}
                            }
                            break;
                        case 6:     //RS
                            if (doRun[6]) {
                                makeTempFile();
                                thread = new Thread(task = new FutureTask<String[]>(coder = new RSenc(readFile,tempFile,
                                        rsBlock,rsCycle,rsMask)));
                                isEnd = runCalc(0);
                                if (isEnd) {i=encEnd;}
                            }
                            break;
                        case 7:     //B64
                            if (doRun[7]) {
                                makeTempFile();
                                thread = new Thread(task = new FutureTask<String[]>(coder = new B64enc(readFile,tempFile,isR64)));
                                isEnd = runCalc(0);
                                if (isEnd) {i=encEnd;}
                            }
                            break;
                        case 8:     //HASH
                            if (doRun[8]) {
                                // The final hash reads writeFile, which the pre-stage step has
                                // just filled by copying the last intermediate file.
                                thread = new Thread(task = new FutureTask<String[]>(coder = new Hash(writeFile)));
                                if (isHash2Comp) {
                                    isEnd = runCalc(hash2,hash2size);
                                } else {
                                    isEnd = runCalc(1);
                                }
                                if (isEnd) {i=encEnd;}
                            } else {//run.B64の結果をファイル化
                                copyFile();
                            }
                            break;
                    }
                    // Chains the stages: after any stage that wrote a temp file, the next stage
                    // reads that file. After the hash stages tempFile is null, so readFile is left
                    // unchanged.
                    if (tempFile!=null) {
                        readFile=tempFile;
                    }
                }
                // </editor-fold>
            } else {
                // Decode's lower bound; i set to decEnd is decremented to -2 by the loop, which
                // ends it once a stage is cancelled.
                int decEnd = -1;
                readFile = codeFile;
                writeFile = planeFile;
                // <editor-fold defaultstate="collapsed" desc="復号化">
                for (int i = 8;0<=i;i--) {
                    if (doRun[i]) {
                        appendText("\n");
                        if (i==8) {
                            tempFile=null;
                        } else if (i==decEnd+1) {
                        	    tempFile=null;
                                copyFile();
                                readFile = writeFile;
                        } else {
                            appendText("InputFileName : ");
                            appendText(readFile.getName());
                            appendText("\n");
                            DecimalFormat decForm = new DecimalFormat("#,###");
                            appendText("InputFileSize : ");
                            appendText(decForm.format(readFile.length()));
                            appendText(" byte\n");
                        }
                    }
                    switch (i) {
                        case 0:     //HASH
                            if (doRun[0]) {
                                // Hashes the restored output against the first hash field, with
                                // size "0" so that no size check is made.
                                thread = new Thread(task = new FutureTask<String[]>(coder = new Hash(writeFile)));
                                if (isHash1Comp) {
                                    isEnd = runCalc(hash1,"0");
                                } else {
                                    isEnd = runCalc(1);
                                }
                                if (isEnd) {i=decEnd;}
                            } else {
                                copyFile();
                            }
                            break;
                        case 1:     //RL
                            if (doRun[1]) {
                                makeTempFile();
                                if (isRLN1) {
                                    thread = new Thread(task = new FutureTask<String[]>(coder = new RLNdec(readFile,tempFile,rln1Code_len)));
                                } else {
                                    thread = new Thread(task = new FutureTask<String[]>(coder = new SRLdec(readFile,tempFile)));
                                }
                                isEnd = runCalc(0);
                                if (isEnd) {i=decEnd;}
                            }
                            break;
                        case 2:     //BS
                            if (doRun[2]) {
                                makeTempFile();
                                thread = new Thread(task = new FutureTask<String[]>(coder = new BSdec(readFile,tempFile,bsBlock,bsAnchor)));
                                isEnd = runCalc(0);
                                if (isEnd) {i=decEnd;}
                            }
                            break;
                        case 3:     //MTF
                            if (doRun[3]) {
                                makeTempFile();
                                switch (typeMTF) {
                                    case 0:
                                        thread = new Thread(task = new FutureTask<String[]>(coder = new MTF0dec(readFile,tempFile)));
                                        break;
                                    case 1:
                                        thread = new Thread(task = new FutureTask<String[]>(coder = new MTF1dec(readFile,tempFile)));
                                        break;
                                    case 2:
                                        thread = new Thread(task = new FutureTask<String[]>(coder = new MTF2dec(readFile,tempFile)));
                                        break;
                                    case 3:
                                        thread = new Thread(task = new FutureTask<String[]>(coder = new MTF3dec(readFile,tempFile)));
                                        break;
                                }
                                isEnd = runCalc(0);
                                if (isEnd) {i=decEnd;}
                            }
                            break;
                        case 4:     //RL
                            if (doRun[4]) {
                                makeTempFile();
                                if (isRLN2) {
                                    thread = new Thread(task = new FutureTask<String[]>(coder = new RLNdec(readFile,tempFile,rln2Code_len)));
                                } else {
                                    thread = new Thread(task = new FutureTask<String[]>(coder = new SRLdec(readFile,tempFile)));
                                }
                                isEnd = runCalc(0);
                                if (isEnd) {i=decEnd;}
                            }
                            break;
                        case 5:     //RC
                            if (doRun[5]) {
                                makeTempFile();
                                switch (typeRC) {
                                    case 0:
                                        // The decode-side RC classes take the same parameter sets
                                        // as encoding, plus the byte limit computed from the limit
                                        // field and its unit.
                                        thread = new Thread(task = new FutureTask<String[]>(coder = new RCBdec(readFile,tempFile,
                                                rcaORD,rcaMAX,rcaINC,rcLimit)));
                                        break;
                                    case 1:
                                        thread = new Thread(task = new FutureTask<String[]>(coder = new RCBdec(readFile,tempFile,
                                                rcbORD,rcbMAX,rcbINC,rcLimit)));
                                        break;
                                    case 2:
                                        thread = new Thread(task = new FutureTask<String[]>(coder = new RCWdec(readFile,tempFile,true,
                                                rcaORD,rcaMAX,rcaINC,rcbORD,rcbMAX,rcbINC,rcLimit)));
                                        break;
                                    case 3:
                                        thread = new Thread(task = new FutureTask<String[]>(coder = new RCWdec(readFile,tempFile,false,
                                                rcaORD,rcaMAX,rcaINC,rcbORD,rcbMAX,rcbINC,rcLimit)));
                                        break;
                                }
                                isEnd = runCalc(0);
                                if (isEnd) {i=decEnd;}
                            }
                            break;
                        case 6:     //RS
                            if (doRun[6]) {
                                makeTempFile();
                                thread = new Thread(task = new FutureTask<String[]>(coder = new RSdec(readFile,tempFile,
                                        rsBlock,rsCycle,rsMask)));
                                isEnd = runCalc(0);
                                if (isEnd) {i=decEnd;}
                            }
                            break;
                        case 7:     //B64
                            if (doRun[7]) {
                                makeTempFile();
                                thread = new Thread(task = new FutureTask<String[]>(coder = new B64dec(readFile,tempFile,isR64)));
                                isEnd = runCalc(0);
                                if (isEnd) {i=decEnd;}
                            }
                            break;
                        case 8:     //HASH
                            if (doRun[8]) {
                                // Hashes the encoded input before any decoding, comparing it with
                                // the second hash and the expected size when that comparison is
                                // enabled.
                                thread = new Thread(task = new FutureTask<String[]>(coder = new Hash(readFile)));
                                if (isHash2Comp) {
                                    isEnd = runCalc(hash2,hash2size);
                                } else {
                                    isEnd = runCalc(1);
                                }
                                if (isEnd) {i=decEnd;}
                            }
                            break;
                    }
                    // The same chaining as in encoding: each decoder's temp output becomes the
                    // input of the next lower index.
                    if (tempFile!=null) {
                        readFile=tempFile;
                    }
                }
                // </editor-fold>
            }
            // These lines run whether the loop finished or was cancelled: they write the end
            // banner, blank the status labels and re-enable Start.
            appendText("\n#####   "+new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date())+" END   #####\n");
            resetLabel();
            setStart(false);
            // </editor-fold>
        }

        /**
         * Copies readFile to writeFile in full, overwriting the destination. Any IOException is
         * only logged, so the pipeline continues afterwards.
         */
        private void copyFile() {
            BufferedInputStream in = null;
            BufferedOutputStream out = null;
            try {
                in = new BufferedInputStream(new FileInputStream(readFile));
                out = new BufferedOutputStream(new FileOutputStream(writeFile));
                int c;
                // Copies one byte per call; the buffered wrappers keep this from becoming one
                // system call per byte.
                while((c = in.read()) != -1){
                        out.write(c);
                }
            } catch(IOException ioe){
                    appendText("copyFile error\n");
            } finally {
                // Both streams are closed in the finally block. A failure while closing is logged
                // as a separate message from a failure while copying.
                try {
                    if (in!=null) {
                        in.close();
                        in=null;
                    }
                    if (out!=null) {
                        out.close();
                        out=null;
                    }
                } catch(IOException ioe){
                        appendText("IO error\n");
                }
            }
        }

        /**
         * Creates a uniquely named mgn_*.tmp file in tempFolder and stores it in tempFile. On
         * failure, only a log line is written and tempFile is left as it was.
         */
        private void makeTempFile() {
            try {
                tempFile = File.createTempFile("mgn_",".tmp",tempFolder);
                // Temp files are deleted only when the JVM exits, so every intermediate file of
                // every run remains on disk until the window is closed.
                tempFile.deleteOnExit();
            }
            catch(IOException ioe){
                appendText("createTempFile error\n");
            }
        }

        /**
         * Starts the current stage's thread, waits for it, and logs its result lines, leaving out
         * the last skip entries. It returns true only when the stage was cancelled, which tells
         * the caller to end the pipeline.
         */
        private boolean runCalc(int skip) {
            boolean isEnd = false;
            thread.start();
            // Busy-waits on the Runner thread until the task is finished, either completed, failed
            // or cancelled through Stop.
            while (true) {
                if(task.isDone()) break;
            }
            // A cancelled task has no result to fetch, so the method only logs a note and reports
            // the cancellation to the caller.
            if (task.isCancelled()) {
                isEnd = true;
                appendText("処理を中止しました\n");
            } else {
                try {
                    String[] mes = task.get();
                    // With skip 1 the last line is left out. For example, an 8-element result logs
                    // only entries 0 through 6.
                    for (int i=0;i<mes.length-skip;i++) {
                        appendText(mes[i]);
                        appendText("\n");
                    }
                } catch (InterruptedException ie) {
                    appendText("InterruptedException\n");
                } catch (ExecutionException ee) {
                    appendText("ExecutionException\n");
                }
            }
            return isEnd;
        }

        /**
         * Same run-and-wait as the other overload, but it also checks a hash, and optionally a
         * size, against the stage's result lines.
         */
        private boolean runCalc(String hash,String size) {
            boolean isEnd = false;
            thread.start();
            while (true) {
                if(task.isDone()) break;
            }
            if (task.isCancelled()) {
                isEnd = true;
                appendText("処理を中止しました\n");
            } else {
                try {
                    String[] mes = task.get();
                    for (int i=0;i<mes.length;i++) {
                        appendText(mes[i]);
                        appendText("\n");
                        // Entry 6 of the result is compared with the expected hash. The entry
                        // right after it is compared with the size, and that entry is not written
                        // to the log.
                        if (i==6) {
                            if (mes[i].equals(hash.toUpperCase())) {
                                appendText("HASH値一致\n");
                            } else {
                                appendText("HASH値不一致\n");
                                appendText(hash+"\n");
                            }
                            // A size of "0" turns off the size check; the first-hash comparisons
                            // always pass "0", so they compare the hash only.
                            if (!size.equals("0")) {
                                if (mes[i+1].equals(size)) {
                                    appendText("FileSize一致\n");
                                } else {
                                    appendText("FileSize不一致\n");
                                    appendText(size+"\n");
                                }
                            }
                            // Steps past the size entry so that the loop's own increment does not
                            // log it.
                            i++;
                        }
                    }
                } catch (InterruptedException ie) {
                    appendText("InterruptedException\n");
                } catch (ExecutionException ee) {
                    appendText("ExecutionException\n");
                }
            }
            return isEnd;
        }

        /**
         * Exists only to shorten calls; String.matches requires the whole string to match, so
         * "12a" fails \d+.
         */
        private boolean strMatches(String str,String reg) {
            return str.matches(reg);
        }
    }

    /**
     * Checks the two files for the chosen direction. The input must exist and must not be a
     * directory, and the output must not be a directory. An existing output needs the user to
     * confirm overwriting it. Returns true only when the run may go ahead.
     */
    private boolean checkFile(boolean isEnc) {
        boolean flg = false;
        File readFile,writeFile;
        if (isEnc) {
            readFile=planeFile;
            writeFile=codeFile;
        } else {
            readFile=codeFile;
            writeFile=planeFile;
        }
        // Each rejection logs the absolute path, so a relative entry is shown resolved against the
        // working directory.
        if ((!readFile.exists())||(readFile.isDirectory())) {
            appendText(String.format("読取ファイルが不正です。入力値：%1s\n",readFile.getAbsolutePath()));
        } else if (writeFile.isDirectory()) {
            appendText(String.format("書込ファイルが不正です。入力値：%1s\n",writeFile.getAbsolutePath()));
        } else if (writeFile.exists()) {
            int value = JOptionPane.showConfirmDialog(null
            ,String.format("ファイルが存在します。上書きしますか？\n%1s\n",writeFile.getAbsolutePath())
            ,"上書き？",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
            if (value==JOptionPane.YES_OPTION) {
                flg = true;
            } else {
                flg = false;
            }
        } else {
            flg = true;
        }
        return flg;
    }

    /**
     * Puts back the full-width spaces used at startup, so the labels keep their width instead of
     * collapsing to empty.
     */
    private void resetLabel() {
        lblS1.setText("　");
        lblS2.setText("　");
        lblS3.setText("　");
    }

    /**
     * Enables exactly one of Start and Stop: true means a run is in progress.
     */
    private void setStart(boolean isStart) {
        btnStop.setEnabled(isStart);
        btnStart.setEnabled(!isStart);
    }

    /**
     * Every log line from the frame, Runner and the stages' results goes through this single
     * append to the text area.
     */
    private void appendText(String str) {
        txtA.append(str);
    }
}
