/*
 * Provides a dialog where the user enters a nickname, a passcode and a channel from 0 to 999.
 * openListenerSocket binds a UDP socket to BASE_PORT plus the channel, and startListener runs a
 * background thread that appends each incoming datagram, decoded as UTF-8, to the message area.
 * Send reuses that same socket to reply to the sender of the latest datagram. Callers call
 * openListenerSocket and, only when it returns true, startListener. Closing the dialog closes the
 * socket, which ends the thread. The sender address and port are written only on the event thread,
 * where Send also reads them.
 */
package quavotia;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * The student's side of the classroom feedback exchange. It listens on UDP port BASE_PORT plus the
 * channel for the class's messages and sends the student's responses back to where the last
 * message came from, as "nickname TAB passcode TAB response" in UTF-8.
 */
public class TEResponseDialog extends JDialog {

    /**
     * Channel c maps to port BASE_PORT + c, so the spinner's range of 0 to 999 gives ports 50000
     * to 50999.
     */
    public static final int BASE_PORT = 50000;

    TEMainWindow mainWindow;

    /**
     * Null until the first openListenerSocket call. The listener thread receives on this socket
     * and Send transmits on it.
     */
    private DatagramSocket socket = null;

    /**
     * Where the last message came from; set on the event thread, together with the message area.
     */
    private InetAddress senderAddress = null;
    /**
     * Meaningful only once senderAddress is non-null, because both are assigned together in the
     * same event-thread task.
     */
    private int senderPort;

    /** Creates new form TEResponseDialog */
    public TEResponseDialog(Frame parent, boolean modal) {
        // The dialog has no owner window. The parent only supplies the main-window reference and
        // the placement.
        super((Frame) null, modal);

        initComponents();

        mainWindow = (TEMainWindow) parent;

        setLocationRelativeTo(parent);

        // Escape and the close box both end here, like the Close button.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Passing null works because closeButtonActionPerformed never reads its event.
                closeButtonActionPerformed(null);
            }
        });
        TEFilterDialog.installEscapeCloseOperation(this);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        nicknameLabel = new JLabel();
        nicknameTextField = new JTextField();
        passcodeLabel = new JLabel();
        passcodeTextField = new JTextField();
        channelLabel = new JLabel();
        channelSpinner = new JSpinner();
        jScrollPane1 = new JScrollPane();
        messageTextArea = new JTextArea();
        responseLabel = new JLabel();
        responseTextField = new JTextField();
        closeButton = new JButton();
        sendButton = new JButton();

        ResourceBundle bundle = ResourceBundle.getBundle("quavotia/TEBandle");
        setTitle(bundle.getString("FEEDBACK"));

        nicknameLabel.setText(bundle.getString("NICKNAME"));

        passcodeLabel.setText(bundle.getString("PASSCODE"));

        channelLabel.setText(bundle.getString("CHANNEL"));

        // Starts at 0 with a range of 0 to 999 and a step of 1, which keeps the computed port
        // within 50000 to 50999.
        channelSpinner.setModel(new SpinnerNumberModel(0, 0, 999, 1));

        // Read-only for the user; only the listener's event-thread task appends text to it.
        messageTextArea.setEditable(false);
        messageTextArea.setColumns(40);
        messageTextArea.setLineWrap(true);
        messageTextArea.setRows(10);
        jScrollPane1.setViewportView(messageTextArea);

        responseLabel.setText(bundle.getString("RESPONSE"));

        closeButton.setText(bundle.getString("CLOSE"));
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });

        sendButton.setText(bundle.getString("SEND"));
        sendButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                sendButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(nicknameLabel)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(nicknameTextField, GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.UNRELATED)
                        .add(passcodeLabel)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(passcodeTextField, GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.UNRELATED)
                        .add(channelLabel)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(channelSpinner, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE))
                    .add(jScrollPane1)
                    .add(layout.createSequentialGroup()
                        .add(responseLabel)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(responseTextField))
                    .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(closeButton)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(sendButton)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(nicknameLabel)
                    .add(nicknameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(passcodeLabel)
                    .add(passcodeTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(channelLabel)
                    .add(channelSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(responseLabel)
                    .add(responseTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .add(18, 18, 18)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(closeButton)
                    .add(sendButton))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Loads the three fields, such as values the main window received earlier from Send, which
     * hands them back through setNicknamePasscodeAndChannel.
     */
    public void setNicknamePasscodeAndChannel(String nickname, String passcode, int channel) {
        nicknameTextField.setText(nickname);
        passcodeTextField.setText(passcode);
        channelSpinner.setValue(channel);
    }

    /**
     * A socket left open by an earlier call is closed first, which also ends its listener.
     */
    public boolean openListenerSocket() {
        // If the bind below fails, the field still refers to this closed socket, so a later Send
        // to a known sender reports that the response cannot be sent.
        closeListenerSocket();

        // For example, channel 7 gives port 50007.
        int port = BASE_PORT + (Integer) channelSpinner.getValue();
        try {
            // Binds on all local addresses. SocketException covers a port that is already in use.
            socket = new DatagramSocket(port);
        } catch (SocketException e) {
            // The warning text ends with the port that could not be opened, e.g. a space followed
            // by 50007.
            JOptionPane.showMessageDialog(mainWindow,
                    ResourceBundle.getBundle("quavotia/TEBandle").getString("CANNOT OPEN THE PORT") + " " + port,
                    ResourceBundle.getBundle("quavotia/TEBandle").getString("WARNING"),
                    JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * The thread ends when the socket is closed, as receive then throws.
     */
    public void startListener() {
        // Copied into a final local so the thread keeps reading the socket it was started with,
        // even after openListenerSocket replaces the field.
        final DatagramSocket listenerSocket = socket;

        new Thread() {
            @Override
            public void run() {
                // A single 64 KiB buffer is reused for every packet; it is larger than any UDP
                // payload.
                byte[] buf = new byte[65536];
                try {
                    for (;;) {
                        // A new packet object each time resets the length to the full buffer and
                        // gives the event-thread task its own address and port to read.
                        final DatagramPacket packet = new DatagramPacket(buf, buf.length);
                        listenerSocket.receive(packet);
                        // Decoded here, on the listener thread, because the next receive
                        // overwrites the buffer before the event-thread task may run.
                        final String message = new String(buf, 0, packet.getLength(), StandardCharsets.UTF_8);
                        // The sender fields and the text area are touched only on the event
                        // thread.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                senderAddress = packet.getAddress();
                                senderPort = packet.getPort();
                                messageTextArea.append(message + "\n");
                            }
                        });
                    }
                } catch (IOException e) {
                }
            }
        }.start();
    }

    /**
     * The field keeps pointing to the closed socket afterwards, and closing an already closed
     * DatagramSocket has no effect.
     */
    private void closeListenerSocket() {
        if (socket != null) {
            socket.close();
        }
    }

    /**
     * The three values are handed to the main window before the sender check, so they are stored
     * even when nothing is sent.
     */
    private void sendButtonActionPerformed(ActionEvent evt) {
        String nickname = nicknameTextField.getText();
        String passcode = passcodeTextField.getText();
        mainWindow.setNicknamePasscodeAndChannel(nickname, passcode, (Integer) channelSpinner.getValue());

        if (senderAddress == null) {
            showWarning(ResourceBundle.getBundle("quavotia/TEBandle").getString("NO MESSAGE HAS ARRIVED YET"));
            return;
        }

        // For example, nickname n1, passcode 12 and response yes become the UTF-8 bytes of n1,
        // TAB, 12, TAB, yes. Tabs inside a field are sent as they are.
        byte[] data = (nickname + "\t" + passcode + "\t" + responseTextField.getText()).getBytes(StandardCharsets.UTF_8);
        try {
            // Sent from the listening socket, so the reply leaves from port BASE_PORT plus the
            // channel.
            socket.send(new DatagramPacket(data, data.length, senderAddress, senderPort));
        } catch (IOException e) {
            showWarning(ResourceBundle.getBundle("quavotia/TEBandle").getString("CANNOT SEND THE RESPONSE"));
        }
    }

    /**
     * Closes the socket first so the listener thread ends. The dialog is then hidden rather than
     * disposed, so senderAddress and the message text remain.
     */
    private void closeButtonActionPerformed(ActionEvent evt) {
        closeListenerSocket();
        setVisible(false);
    }

    private void showWarning(String message) {
        JOptionPane.showMessageDialog(this,
                message,
                ResourceBundle.getBundle("quavotia/TEBandle").getString("WARNING"),
                JOptionPane.WARNING_MESSAGE);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel channelLabel;
    private JSpinner channelSpinner;
    private JButton closeButton;
    private JScrollPane jScrollPane1;
    private JTextArea messageTextArea;
    private JLabel nicknameLabel;
    private JTextField nicknameTextField;
    private JLabel passcodeLabel;
    private JTextField passcodeTextField;
    private JLabel responseLabel;
    private JTextField responseTextField;
    private JButton sendButton;
    // End of variables declaration//GEN-END:variables
}
