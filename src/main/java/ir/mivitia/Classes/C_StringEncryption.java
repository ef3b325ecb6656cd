package ir.mivitia.Classes;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class C_StringEncryption {

    public static String Lock(String Str) throws UnsupportedEncodingException {
        if (Str == null || Str.length() == 0) return "";
        byte[] data = Str.getBytes("UTF-8");
        // Base64.DEFAULT inserts line breaks and ends with a newline, so after reversal a newline
        // follows the opening marker.
        String base64 = Base64.encodeToString(data, Base64.DEFAULT);
        StringBuilder sb = new StringBuilder(base64).reverse();

        sb.insert(0, '\u2567');
        sb.insert(sb.length(), '\u2567');

        return sb.toString();
    }

    public static String UnLock(String Str) throws UnsupportedEncodingException {

        if (Str == null || Str.length() < 2 || !isEncryptedString(Str)) return Str;

        StringBuilder sb = new StringBuilder(Str);
        sb.deleteCharAt(0);
        sb.deleteCharAt(sb.length() - 1);
        sb.reverse();

        // swap the two halves
        final String beforeSecondPart = sb.substring((int) Math.ceil(sb.length() / 2));
        final String afterSecondPart = sb.substring(0, (int) Math.ceil(sb.length() / 2));

        sb = new StringBuilder(beforeSecondPart + afterSecondPart);

        sb.deleteCharAt(sb.length() / 2);

        sb.deleteCharAt(0);
        sb.deleteCharAt(sb.length() - 1);
        sb.deleteCharAt(sb.length() - 2);

        for (int i = 0; i < sb.length(); i++) {
            // Maps each char c to 127 - c; e.g. 'A' (65) becomes 62.
            sb.setCharAt(i, (char) (255 - (int) sb.charAt(i) - 128));
        }

        String newStr = sb.toString();
        // Base64.decode throws IllegalArgumentException on malformed input, which is not caught
        // here.
        byte[] data = Base64.decode(newStr, Base64.DEFAULT);
        String text = new String(data, "UTF-8");
        return text;
    }

    public static boolean isEncryptedString(String input) {
        return input.length() > 0 && input.charAt(0) == '\u2567' && input.charAt(input.length() - 1) == '\u2567';
    }
}
