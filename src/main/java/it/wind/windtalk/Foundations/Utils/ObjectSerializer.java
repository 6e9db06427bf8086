/*
 * Converts between a Serializable and a lowercase hex string of its Java serialization bytes, two
 * hex digits per byte. Deserialize reverses serialize for any object whose class can be loaded
 * when reading. Null becomes the empty string, and the empty string becomes null.
 */
package it.wind.windtalk.Foundations.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a Serializable into a hex String, fit for SharedPreferences, and back.
 */
public final class ObjectSerializer {

    private ObjectSerializer() {
    }

    public static String serialize(Serializable object) throws IOException {
        if (object == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        // Closing flushes the buffered stream into bytes, so reading the array before this could
        // miss the final bytes.
        out.close();
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes.toByteArray()) {
            // The high nibble comes first, then the low one. For byte -84 (0xAC), (b >> 4) & 0xF
            // is 10, giving 'a', and b & 0xF is 12, giving 'c', so the result is "ac". The mask
            // keeps the sign-extended shift within 0..15.
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }

    /**
     * @return null for a null or empty String
     * @throws IOException also when the text is no serialized object or its class is unknown
     */
    public static Object deserialize(String hex) throws IOException {
        if (hex == null || hex.isEmpty()) {
            return null;
        }
        // Each byte takes two characters, so a string of odd length cannot map back to whole
        // bytes.
        if (hex.length() % 2 != 0) {
            throw new IOException("Odd length");
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IOException("Not a hex string");
            }
            // Rebuilds the byte from its two nibbles; the cast wraps 0xAC (172) back to -84.
            bytes[i] = (byte) ((high << 4) | low);
        }
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
        try {
            return in.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        } finally {
            in.close();
        }
    }
}
