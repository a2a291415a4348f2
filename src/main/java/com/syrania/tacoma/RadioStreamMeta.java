package com.syrania.tacoma;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Reads the now-playing title that a stream server publishes as ICY metadata: a block of
 * StreamTitle='...'; after every icy-metaint bytes of audio.
 */
public class RadioStreamMeta {

    private URL streamUrl;

    public RadioStreamMeta(String url) throws MalformedURLException {
        streamUrl = new URL(url);
    }

    /**
     * Returns the StreamTitle of the stream's first metadata block, or "" when it carries none.
     */
    public String getStreamTitle() throws IOException {
        HttpURLConnection con = (HttpURLConnection) streamUrl.openConnection();
        con.setRequestProperty("Icy-MetaData", "1");
        try {
            String metaint = con.getHeaderField("icy-metaint");
            if (metaint == null) {
                return "";
            }
            DataInputStream in = new DataInputStream(con.getInputStream());
            in.readFully(new byte[Integer.parseInt(metaint.trim())]);
            byte[] block = new byte[in.readUnsignedByte() * 16];
            in.readFully(block);
            String meta = new String(block, StandardCharsets.UTF_8);
            int start = meta.indexOf("StreamTitle='");
            int end = meta.indexOf("';", start);
            if (start < 0 || end < 0) {
                return "";
            }
            return meta.substring(start + "StreamTitle='".length(), end);
        } finally {
            con.disconnect();
        }
    }
}
