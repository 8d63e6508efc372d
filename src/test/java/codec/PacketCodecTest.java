package codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import account.AccountInfo;

import com.norbevo.softroslanmessenger.Network.PacketEncoder;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PacketCodecTest {

    @Test
    public void everyByteRoundTripsAndTheTerminatorNeverAppears() {
        byte[] all = new byte[512];
        for (int i = 0; i < all.length; i++)
            all[i] = (byte) i;
        byte[] wire = PacketCodec.encode(all);
        for (byte b : wire)
            assertNotEquals(0, b);
        assertArrayEquals(all, PacketCodec.decodeBytes(wire));
    }

    @Test
    public void encodedPacketDecodesFromAZeroPaddedBufferWithoutCountAndNonce() {
        byte[] wire = PacketEncoder.encodePacket(Arrays.asList(
                "TSM", "id-1", "Ann", "V1", "*", "V2", new byte[]{0, 1, 2, 0x1F}, "*"), true);
        byte[] buffer = Arrays.copyOf(wire, 2048);
        List<byte[]> fields = PacketCodec.decode(buffer);
        assertEquals(8, fields.size());
        assertEquals("TSM", PacketCodec.text(fields.get(0)));
        assertEquals("V2", PacketCodec.text(fields.get(5)));
        assertArrayEquals(new byte[]{0, 1, 2, 0x1F}, fields.get(6));
    }

    @Test
    public void brokenPacketsDecodeToNull() {
        byte[] good = PacketEncoder.encodePacket(Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H"), true);
        // An escape byte followed by anything but 1 or 2.
        assertNull(PacketCodec.decode(new byte[]{'9', 1, 7}));
        // Cut short: the closing separator and 0x00 are missing.
        assertNull(PacketCodec.decode(Arrays.copyOf(good, good.length - 3)));
        // A count that does not match the fields, as when a 0xA6 inside a field splits it.
        byte[] plain = "2\u00a61234567\u00a6A\u00a6B\u00a6\u0000".getBytes(StandardCharsets.ISO_8859_1);
        assertNull(PacketCodec.decode(PacketCodec.encode(plain)));
    }

    @Test
    public void readPacketStopsAtTheTerminatorAndGivesNullAtEndOfStream() throws Exception {
        byte[] wire = PacketEncoder.encodePacket(Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H"), true);
        byte[] stream = Arrays.copyOf(wire, wire.length + 5);
        stream[wire.length + 1] = 'x';
        assertEquals("H", PacketCodec.text(PacketCodec.readPacket(socketReading(stream)).get(7)));
        assertNull(PacketCodec.readPacket(socketReading(wire)));
    }

    @Test
    public void fieldThatIsNoUtf8IsReadInTheAccountCharset() {
        assertEquals("Zoë", PacketCodec.text("Zoë".getBytes(StandardCharsets.UTF_8)));
        assertEquals("Zoë", PacketCodec.text("Zoë".getBytes(AccountInfo.getInstance().charset)));
    }

    private static Socket socketReading(byte[] bytes) {
        return new Socket() {
            final InputStream in = new ByteArrayInputStream(bytes);

            @Override
            public InputStream getInputStream() {
                return in;
            }
        };
    }
}
