/*
 * Stand-in for the desktop program that the app remotes. That program can't be had here and is not
 * rebuilt: this plain replacement speaks the app's side of the protocol so that the app's code can
 * run against it, on this machine. It is not part of the app.
 *
 *   java stubs/desktop/standin/Desktop.java FOLDER
 *
 * UDP 8001 answers DISCOVERY and CONNECTION with this system's OS name; UDP 8002 prints each
 * control message on a line; UDP 8003 lists FOLDER and its subfolders (EXPLORE, BACK), sends a
 * file's bytes (RECEIVEFILE) and saves a received one (SENDFILE) over TCP 8004. Replies go back to
 * the sender's address and port. Nothing outside FOLDER is listed, sent or written.
 */
package standin;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

public class Desktop implements Closeable {
    private interface Handler {
        void handle(String message, SocketAddress sender) throws IOException;
    }

    private final File root;
    private final PrintStream controlOut;
    private final DatagramSocket discovery = new DatagramSocket(8001);
    private final DatagramSocket control = new DatagramSocket(8002);
    private final DatagramSocket transfer = new DatagramSocket(8003);
    private final ServerSocket files = new ServerSocket();
    private File current;

    public Desktop(File root, PrintStream controlOut) throws IOException {
        this.root = root.getCanonicalFile();
        this.controlOut = controlOut;
        current = this.root;
        files.setReuseAddress(true);
        files.bind(new InetSocketAddress(8004));
        // A transfer whose peer never connects gives up after five seconds.
        files.setSoTimeout(5000);
        serve(discovery, this::answerDiscovery);
        serve(control, (message, sender) -> controlOut.println(message));
        serve(transfer, this::answerTransfer);
    }

    private void serve(DatagramSocket socket, Handler handler) {
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[64 * 1024];
            while (!socket.isClosed()) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                    handler.handle(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8),
                            packet.getSocketAddress());
                } catch (IOException | RuntimeException e) {
                    if (!socket.isClosed()) System.err.println("stand-in: " + e);
                }
            }
        }, "stand-in " + socket.getLocalPort());
        thread.setDaemon(true);
        thread.start();
    }

    private static void reply(DatagramSocket socket, SocketAddress to, String message) throws IOException {
        byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(bytes, bytes.length, to));
    }

    private void answerDiscovery(String message, SocketAddress sender) throws IOException {
        if (message.equals("DISCOVERY") || message.equals("CONNECTION")) {
            reply(discovery, sender, message + ":" + System.getProperty("os.name").toLowerCase(Locale.ROOT));
        }
    }

    private void answerTransfer(String message, SocketAddress sender) throws IOException {
        String[] parts = message.split(":", 3);
        switch (parts[0]) {
            case "EXPLORE":
                list("EXPLORE", folder(parts.length > 1 ? parts[1] : ""), sender);
                break;
            case "BACK":
                list("BACK", current.equals(root) ? root : current.getParentFile(), sender);
                break;
            case "RECEIVEFILE":
                sendFile(inside(new File(current, parts[1])), sender);
                break;
            case "SENDFILE":
                receiveFile(Long.parseLong(parts[1]), inside(new File(current, parts[2])), sender);
                break;
            default:
                break;
        }
    }

    /** "" is the served folder; else a name in the current folder or a path, if it is a folder inside. */
    private File folder(String name) throws IOException {
        if (name.isEmpty()) return root;
        File asPath = new File(name);
        File folder = inside(asPath.isAbsolute() ? asPath : new File(current, name));
        return folder != null && folder.isDirectory() ? folder : current;
    }

    /** The file's canonical form when it lies in the served folder, else null. */
    private File inside(File file) throws IOException {
        File canonical = file.getCanonicalFile();
        return canonical.equals(root) || canonical.getPath().startsWith(root.getPath() + File.separator) ? canonical : null;
    }

    private void list(String header, File folder, SocketAddress to) throws IOException {
        current = folder;
        File[] children = folder.listFiles();
        if (children == null) children = new File[0];
        Arrays.sort(children);
        reply(transfer, to, header + ":" + children.length);
        reply(transfer, to, folder.getPath());
        for (File child : children) {
            reply(transfer, to, child.getName() + ":" + (child.isDirectory() ? 0 : child.length()) + ":" + child.isDirectory());
        }
    }

    private void sendFile(File file, SocketAddress to) throws IOException {
        if (file == null || !file.isFile()) {
            reply(transfer, to, "NOREADY");
            return;
        }
        reply(transfer, to, "READY");
        try (Socket socket = files.accept()) {
            socket.getOutputStream().write(Files.readAllBytes(file.toPath()));
            socket.getOutputStream().flush();
            // The app answers "END" once it holds every byte.
            new DataInputStream(socket.getInputStream()).readFully(new byte[3]);
        }
    }

    private void receiveFile(long size, File file, SocketAddress to) throws IOException {
        if (file == null || file.isDirectory()) {
            reply(transfer, to, "NOREADY");
            return;
        }
        reply(transfer, to, "READY");
        try (Socket socket = files.accept(); OutputStream saved = new FileOutputStream(file)) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] buffer = new byte[64 * 1024];
            for (long left = size; left > 0; ) {
                int part = (int) Math.min(left, buffer.length);
                in.readFully(buffer, 0, part);
                saved.write(buffer, 0, part);
                left -= part;
            }
            socket.getOutputStream().write("END".getBytes(StandardCharsets.US_ASCII));
        }
    }

    @Override
    public void close() throws IOException {
        discovery.close();
        control.close();
        transfer.close();
        files.close();
    }

    public static void main(String[] args) throws Exception {
        Desktop desktop = new Desktop(new File(args.length > 0 ? args[0] : "."), System.out);
        System.err.println("Serving " + desktop.root + " on UDP 8001-8003 and TCP 8004");
        Thread.currentThread().join();
    }
}
