/*
 * Stand-in for the station's stream server, which can't be had here. It serves an audio file,
 * looped, as an ICY stream with the now-playing title in its metadata.
 *
 * java stubs/RadioServer.java PORT AUDIO_FILE TITLE_FILE
 *
 * A GET gets 200 and audio/mpeg; asked with Icy-MetaData: 1 it also gets an icy-metaint header and,
 * after every METAINT audio bytes, a metadata block whose StreamTitle is the first line of
 * TITLE_FILE, read again for each block.
 */

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class RadioServer {

    static final int METAINT = 8192;

    public static void main(String[] args) throws IOException {
        byte[] audio = Files.readAllBytes(Path.of(args[1]));
        Path titleFile = Path.of(args[2]);
        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]))) {
            System.out.println("Radio stand-in on port " + server.getLocalPort());
            while (true) {
                Socket client = server.accept();
                new Thread(() -> serve(client, audio, titleFile)).start();
            }
        }
    }

    static void serve(Socket client, byte[] audio, Path titleFile) {
        try (client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
            boolean icy = false;
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                icy |= line.toLowerCase().replace(" ", "").equals("icy-metadata:1");
            }
            OutputStream out = new BufferedOutputStream(client.getOutputStream());
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\n"
                    + (icy ? "icy-metaint: " + METAINT + "\r\n" : "") + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            for (int pos = 0; ; pos = (pos + METAINT) % audio.length) {
                for (int i = 0; i < METAINT; i++) {
                    out.write(audio[(pos + i) % audio.length]);
                }
                if (icy) {
                    out.write(metadata(titleFile));
                }
                out.flush();
            }
        } catch (IOException e) {
            // The listener went away.
        }
    }

    /** The length byte (blocks of 16) and StreamTitle='...'; padded with zeros. */
    static byte[] metadata(Path titleFile) throws IOException {
        List<String> lines = Files.readAllLines(titleFile);
        byte[] text = ("StreamTitle='" + (lines.isEmpty() ? "" : lines.get(0)) + "';").getBytes(StandardCharsets.UTF_8);
        byte[] block = new byte[1 + (text.length + 15) / 16 * 16];
        block[0] = (byte) ((block.length - 1) / 16);
        System.arraycopy(text, 0, block, 1, text.length);
        return block;
    }
}
