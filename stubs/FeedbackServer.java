/*
 * Stand-in for the classroom feedback server: the side that sends the class a message and
 * collects the students' responses from their Feedback dialogs. Run it as
 *
 *     java stubs/FeedbackServer.java PORT PASSCODE MESSAGE
 *
 * It sends MESSAGE to PORT on this machine, then prints each response whose passcode is PASSCODE
 * as "nickname: response" and each other one as refused, until it is ended.
 */
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public class FeedbackServer {

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        String passcode = args[1];
        byte[] message = args[2].getBytes(StandardCharsets.UTF_8);

        DatagramSocket socket = new DatagramSocket();
        socket.send(new DatagramPacket(message, message.length, InetAddress.getLoopbackAddress(), port));

        byte[] buf = new byte[65536];
        for (;;) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            socket.receive(packet);
            // nickname, passcode and response, separated by tabs
            String[] fields = new String(buf, 0, packet.getLength(), StandardCharsets.UTF_8).split("\t", 3);
            if (fields.length == 3 && fields[1].equals(passcode)) {
                System.out.println(fields[0] + ": " + fields[2]);
            } else {
                System.out.println("refused: " + fields[0]);
            }
        }
    }
}
