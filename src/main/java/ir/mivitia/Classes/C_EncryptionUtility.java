/*
 * Marks a file as locked by reversing its leading bytes in place and appending a 101-byte trailer,
 * and undoes this. LockFile and UnlockFile must get the same key, since reversal undoes itself
 * only over the same byte count; IsFileLocked judges only the last 101 bytes. GetNewLockKey
 * derives a key from the stored user's phone, or returns a fixed one.
 */
package ir.mivitia.Classes;

import android.content.Context;

import ir.mivitia.App;

import java.io.IOException;
import java.io.RandomAccessFile;

public class C_EncryptionUtility {
    // Marker appended to the end of a locked file
    public static byte[] CreateTrailer() {

        byte[] encryptionTrailer = new byte[101];

        // Bytes alternate 0, 1, 0, ... and, with the odd length, both begin and end with 0.
        for (int i = 0; i < encryptionTrailer.length; i++) encryptionTrailer[i] = (byte) (i % 2);

        return encryptionTrailer;
    }

    public static int GetNewLockKey(Context context, boolean returnEncryptedKey) {
        // The user is reloaded only when the cached one has no positive Id; if it still has none,
        // the fixed default key is returned.
        if (App.userInfo.Id < 1)
            App.userInfo = App.getUser(context);

        int key = 2363254;
        if (App.userInfo.Id >= 1) {
            // The key is 200000 plus the phone number read from its fourth character on; parseInt
            // throws, uncaught here, if that part is not a plain int.
            key = 200000 + Integer.parseInt(App.userInfo.Phone.substring(3).trim());
            if (returnEncryptedKey) key = 2363254;
        }
        return key;
    }

    /**
     * @param checkIfAlreadyLocked if true, a file that is already locked is not locked again
     * @return the number of leading bytes that were reversed
     */
    public static int LockFile(String FileName, int key, boolean checkIfAlreadyLocked) {
        // A zero key leaves the file untouched and returns 0.
        if (key == 0) return key;

        if (checkIfAlreadyLocked && IsFileLocked(FileName)) return key;

        int lenght = key;
        try {
            RandomAccessFile randomAccessFile = new RandomAccessFile(FileName, "rw");
            byte[] temp;
            // A file shorter than the key has all but its last byte reversed; e.g. 50 bytes with a
            // larger key reverses 49, and an empty file none.
            if (randomAccessFile.length() < key)
                lenght = (int) Math.max(randomAccessFile.length() - 1, 0);

            byte[] Buff = new byte[lenght];

            randomAccessFile.read(Buff, 0, lenght);

            temp = reverseByteArray(Buff);

            randomAccessFile.seek(0);
            randomAccessFile.write(temp, 0, lenght);

            byte[] encryptionTrailer = CreateTrailer();

            // The trailer goes after the original end, so the file grows by 101 bytes and the
            // reversed region stays in place.
            randomAccessFile.seek(randomAccessFile.length());


            randomAccessFile.write(encryptionTrailer, 0, encryptionTrailer.length);


            randomAccessFile.close();

            return lenght;
        } catch (IOException ex) {
            return lenght;
        }


    }


    public static void UnlockFile(Context content, String FileName, int key) {

        if (key == 0) return;

        byte[] temp;
        try {

            // A file without the trailer is left alone, so a second call does not reverse its
            // bytes back.
            if (!IsFileLocked(FileName)) return;

            RandomAccessFile randomAccessFile = new RandomAccessFile(FileName, "rw");

            int lenght = key;
            // LockFile reversed length - 1 bytes of a file shorter than the key, none of an empty one
            long unlockedLength = randomAccessFile.length() - CreateTrailer().length;
            if (unlockedLength < key)
                lenght = (int) Math.max(unlockedLength - 1, 0);
            byte[] Buff = new byte[lenght];

            randomAccessFile.read(Buff, 0, lenght);

            temp = reverseByteArray(Buff);

            randomAccessFile.seek(0);
            randomAccessFile.write(temp);

            byte[] encryptionTrailer = CreateTrailer();

            randomAccessFile.setLength(randomAccessFile.length() - encryptionTrailer.length);

            // A file that still ends in a trailer, as after being locked twice, has that one cut
            // as well.
            if (IsFileLocked(FileName))
                randomAccessFile.setLength(randomAccessFile.length() - encryptionTrailer.length);


            randomAccessFile.close();

        } catch (Exception ex) {

        }
    }


    public static boolean IsFileLocked(String FileName) {

        try (RandomAccessFile randomAccessFile = new RandomAccessFile(FileName, "r")) {

            byte[] encryptionTrailer = CreateTrailer();


            // Anything shorter than the trailer, including an empty file, counts as unlocked; a
            // missing or unreadable file also yields false through the catch.
            if (randomAccessFile.length() < encryptionTrailer.length) {
                return false;
            }


            byte[] BytesRead1 = new byte[encryptionTrailer.length];

            randomAccessFile.seek(randomAccessFile.length() - encryptionTrailer.length);
            randomAccessFile.read(BytesRead1, 0, encryptionTrailer.length);

            byte[] BytesRead2 = new byte[encryptionTrailer.length];

            // a locked file shorter than two trailers holds less before the one it ends with
            randomAccessFile.seek(Math.max(randomAccessFile.length() - encryptionTrailer.length - encryptionTrailer.length, 0));
            randomAccessFile.read(BytesRead2, 0, encryptionTrailer.length);


            // Locked only if every one of the last 101 bytes matches the trailer.
            for (int i = 0; i < encryptionTrailer.length; i++) {
                if (BytesRead1[i] != encryptionTrailer[i]) {

                    return false;
                }
            }

            return true;

        } catch (Exception ex) {
            return false;
        }

    }

    /**
     * Swaps from both ends toward the middle in place and returns the same array; length 0 or 1
     * comes back unchanged.
     */
    private static byte[] reverseByteArray(byte[] array) {
        int i = 0;
        int j = array.length - 1;
        byte tmp;
        while (j > i) {
            tmp = array[j];
            array[j] = array[i];
            array[i] = tmp;
            j--;
            i++;
        }

        return array;
    }
}
