package quavotia;

import static org.junit.Assert.assertEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * Acts as the sender of a feedback message over loopback UDP. The dialog shows the received text
 * and sends the typed answer back to the sender. It keeps the nickname both when reopened and in a
 * newly started window.
 */
public class FeedbackTest extends GuiFixture {

    @Test
    public void aMessageShowsAndTheResponseGoesBackToItsSender() throws Exception {
        click(window, "Feedback");
        JDialog feedback = dialog("Feedback");

        click(feedback, "Send");
        assertEquals("No message has arrived yet.", answer("OK"));

        // Port 0 binds any free port; the answer must come back to it, and the packet's source is
        // the only place that port is given.
        try (DatagramSocket teacher = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // The ten-second timeout makes receive below fail instead of hanging if no answer
            // comes.
            teacher.setSoTimeout(10000);
            byte[] question = "Question 1".getBytes(StandardCharsets.UTF_8);
            teacher.send(new DatagramPacket(question, question.length, InetAddress.getLoopbackAddress(),
                    TEResponseDialog.BASE_PORT));
            JTextArea messages = all(feedback, JTextArea.class).get(0);
            waitFor("the message", () -> messages.getText().equals("Question 1\n"));

            onEdt(() -> {
                List<JTextField> fields = plainFields(feedback);
                fields.get(0).setText("taro");
                fields.get(1).setText("pw");
                fields.get(2).setText("yes");
                return null;
            });
            click(feedback, "Send");

            DatagramPacket response = new DatagramPacket(new byte[1024], 1024);
            teacher.receive(response);
            // Nickname, passcode and response are joined with tabs in field order.
            assertEquals("taro\tpw\tyes", new String(response.getData(), 0, response.getLength(), StandardCharsets.UTF_8));
        }

        click(feedback, "Close");
        click(window, "Feedback");
        waitFor("the dialog to open again", () -> feedback.isShowing());
        assertEquals("taro", plainFields(dialog("Feedback")).get(0).getText());
        // A freshly started window also has the nickname, so it is stored beyond this window.
        assertEquals("taro", startNewWindow().nicknameForFeedback);
    }

    /** The nickname, passcode and response fields, without the channel spinner's own field. */
    private static List<JTextField> plainFields(JDialog dialog) {
        return onEdt(() -> all(dialog, JTextField.class).stream()
                .filter(f -> f.getClass() == JTextField.class).collect(java.util.stream.Collectors.toList()));
    }
}
