/*
 * Checks the header block of FileTransferProtocol. writeHeaders turns an ordered map into "KEY:
 * value" lines, each ended by CRLF, followed by one empty CRLF line, and readHeaders parses such a
 * block back into an equal map. The round trip reads a written block with file bytes after it
 * through a socket stub, which also shows that the reader stops at the empty line. The other tests
 * cover a value refused before anything is written, and two malformed blocks.
 */
package com.norbevo.softroslanmessenger.Network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.net.ProtocolException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class FileTransferProtocolTest {

    /**
     * Unconnected anonymous Socket that only hands out the given stream, so readHeaders can be
     * driven from bytes in memory without a network.
     */
    private static Socket socketReading(InputStream in) {
        return new Socket() {
            @Override
            public InputStream getInputStream() {
                return in;
            }
        };
    }

    @Test
    public void blockRoundTripsAndLeavesTheFileBytesAfterIt() throws Exception {
        Map<String, String> hdr = new LinkedHashMap<>();
        hdr.put("CONTENT-TYPE", "SENDFILESTREAM");
        // The value holds ": " and a non-ASCII letter. The round trip passes only if the reader
        // keeps everything after the key's separator and decodes the bytes as UTF-8.
        hdr.put("FILE-NAME", "čaj: 2.txt");
        // An empty value is still written with its separator, as "FILE-PATH: ", and must read back
        // as an empty string rather than be dropped.
        hdr.put("FILE-PATH", "");
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        FileTransferProtocol.writeHeaders(hdr, os);
        assertEquals("CONTENT-TYPE: SENDFILESTREAM\r\nFILE-NAME: čaj: 2.txt\r\nFILE-PATH: \r\n\r\n",
                os.toString("UTF-8"));
        // These bytes follow the empty line the way a file body follows the headers on the wire.
        os.write("DATA".getBytes(StandardCharsets.UTF_8));

        // With no stream given, the socket's own stream is read up to the empty line only.
        InputStream in = new ByteArrayInputStream(os.toByteArray());
        assertEquals(hdr, FileTransferProtocol.readHeaders(socketReading(in), null));
        // If readHeaders had read ahead of the empty line, part of DATA would be missing from the
        // stream here.
        assertEquals("DATA", new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void valueWithALineBreakIsRefusedBeforeAnythingIsSent() throws Exception {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            FileTransferProtocol.writeHeaders(Map.of("FILE-NAME", "a\nb"), os);
            fail();
        } catch (ProtocolException expected) {
            // Nothing may reach the stream, so a refused map leaves no half-written header block
            // behind.
            assertEquals(0, os.size());
        }
    }

    @Test
    public void brokenBlocksThrow() throws Exception {
        try {
            // The socket is null because a stream is passed. A header line with no empty line
            // after it ends the stream early, which gives EOFException rather than a partial map.
            FileTransferProtocol.readHeaders(null, new ByteArrayInputStream("ACCEPT: 1\r\n".getBytes()));
            fail();
        } catch (EOFException expected) {
        }
        try {
            // A line with no colon separator is refused with ProtocolException.
            FileTransferProtocol.readHeaders(null, new ByteArrayInputStream("ACCEPT 1\r\n\r\n".getBytes()));
            fail();
        } catch (ProtocolException expected) {
        }
    }
}
