/*
 * Wraps one AES/CTR cipher whose counter advances across calls, so encrypt and decrypt apply the
 * same keystream step in place. Each end must pass its bytes through in the exact order of the
 * stream.
 */
package codec;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in counter mode over the whole byte stream of one file connection. Counter mode turns AES
 * into a stream cipher, so a chunk keeps its length and the receiver can undo the chunks in the
 * order they arrive, however the stream was split. Both ends start from the same key and counter,
 * because the file protocol exchanges no key: one instance per connection and direction, used for
 * every chunk of every file in order.
 */
public class AesCipher {
    /**
     * Fixed key shared with the peer; both ends must hold the same bytes or the receiver gets
     * garbage.
     */
    private static final byte[] KEY = {
            0x00, 0x63, 0x23, 0x5E, 0x77, 0x1F, 0x57, 0x40, 0x07, 0x48, 0x38, 0x08, 0x4D, 0x39, 0x32, 0x49};
    private static final byte[] COUNTER_START = new byte[16];

    private final Cipher cipher;

    /**
     * @param encrypt true on the sending end, false on the receiving end.
     */
    public AesCipher(boolean encrypt) {
        try {
            // NoPadding keeps the output length equal to the input length, which in-place
            // processing relies on.
            cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                    new SecretKeySpec(KEY, "AES"), new IvParameterSpec(COUNTER_START));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Encrypts the first count bytes of data in place and returns data; later bytes are untouched.
     */
    public byte[] encrypt(byte[] data, int count) {
        return apply(data, count);
    }

    /**
     * Undoes encrypt for the next count bytes of the stream, in place, and returns data.
     */
    public byte[] decrypt(byte[] data, int count) {
        return apply(data, count);
    }

    private byte[] apply(byte[] data, int count) {
        try {
            // update, never doFinal, so the counter carries on into the next chunk; a 10-byte
            // chunk followed by a 6-byte one yields the same bytes as one 16-byte call.
            cipher.update(data, 0, count, data, 0);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        return data;
    }
}
