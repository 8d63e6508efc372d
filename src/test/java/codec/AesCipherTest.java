/*
 * Checks that AesCipher changes only the counted prefix of a buffer and keeps the buffer's length.
 * It also checks that one cipher object carries its stream state across calls, so a decrypting
 * cipher reading different chunk sizes still restores the data.
 */
package codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

public class AesCipherTest {

    @Test
    public void chunkKeepsItsLengthAndOnlyTheCountedBytesChange() {
        byte[] plain = new byte[100];
        // A fixed seed makes the random input the same on every run.
        new Random(1).nextBytes(plain);
        byte[] buf = plain.clone();
        // Only 60 of the 100 bytes are counted, so the test expects bytes 60 to 99 to come back
        // untouched.
        byte[] out = new AesCipher(true).encrypt(buf, 60);
        assertEquals(100, out.length);
        assertFalse(Arrays.equals(Arrays.copyOf(plain, 60), Arrays.copyOf(out, 60)));
        assertArrayEquals(Arrays.copyOfRange(plain, 60, 100), Arrays.copyOfRange(out, 60, 100));
    }

    @Test
    public void receiverUndoesTheStreamWhateverTheChunkBoundaries() {
        byte[] plain = new byte[5000];
        new Random(2).nextBytes(plain);
        byte[] wire = plain.clone();
        // The single encrypting object is reused for every chunk, which is what makes the output
        // one continuous stream.
        AesCipher enc = new AesCipher(true);
        // Sender chunks 7, 1993, 3000; receiver reads 2500, 1, 2499.
        int[] sent = {7, 1993, 3000};
        int at = 0;
        for (int n : sent) {
            byte[] chunk = Arrays.copyOfRange(wire, at, at + n);
            // Only the n processed bytes are copied back, in place at offset at.
            System.arraycopy(enc.encrypt(chunk, n), 0, wire, at, n);
            at += n;
        }
        // The reads cross the send boundaries: the first read of 2500 covers the 7 and 1993 chunks
        // plus 500 bytes of the 3000 chunk.
        AesCipher dec = new AesCipher(false);
        int[] read = {2500, 1, 2499};
        at = 0;
        for (int n : read) {
            byte[] chunk = Arrays.copyOfRange(wire, at, at + n);
            System.arraycopy(dec.decrypt(chunk, n), 0, wire, at, n);
            at += n;
        }
        assertArrayEquals(plain, wire);
    }
}
