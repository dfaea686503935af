/*
 * Persists Serializable objects in two ways. One writes a serialized file under the internal base
 * directory that FileHelper resolves. The other encodes the serialized bytes as uppercase hex and
 * stores them as a string under a key in a private SharedPreferences file. The two hex helpers
 * convert in both directions for the preferences route. Caught failures are printed and end as a
 * null result or a silent no-op, so a null read may mean a failure as well as a missing value.
 */
package com.garbera.iweather.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.garbera.iweather.files.FileHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * 可以保存对象的工具类
 */
public class ObjectStore {
    /**
     * 写入文件
     */
    public static void writeObject(Context context, String filename, Object o) {
        // write the object
        FileHelper fh = new FileHelper(context, true);
        try {
            // Internal storage is requested, so the file lies under the app's data directory;
            // createFile makes its parent folders, and the FileOutputStream then replaces any old
            // content.
            String path = fh.getFullPath(filename);
            fh.createFile(filename);
            // o must be Serializable; otherwise writing throws an IOException subclass that is
            // caught and only printed.
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(
                    path));
            try {
                out.writeObject(o);
                out.flush();
            } finally {
                // The stream is closed even when writing fails.
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除文件
     */
    public static void cleanObjectFile(Context ctx, String fileName) {
        // Uses the same internal base directory as writeObject, so the same name removes that
        // file.
        FileHelper fh = new FileHelper(ctx, true);
        fh.delteFile(fileName);
    }

    /**
     * 对象读取
     */
    public static Object readObject(Context context, String filename) {
        //try read
        FileHelper fh = new FileHelper(context, true);
        try {
            String path = fh.getFullPath(filename);
            // A missing file, a corrupt stream or a class that can't be loaded all end as null.
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(path));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 对象存储
     */
    public static Object readObject(Context context, String file, String key) {
        try {
            // file names the preferences store, and key names the entry inside it.
            SharedPreferences sp = context.getSharedPreferences(file,
                    Context.MODE_PRIVATE);
            // A missing key or an empty string gives null without decoding.
            if (sp.contains(key)) {
                String string = sp.getString(key, "");
                if (TextUtils.isEmpty(string)) {
                    return null;
                } else {
                    // Turns the hex text written by saveObject back into the serialized bytes.
                    byte[] bytes = StringToBytes(string);
                    ByteArrayInputStream bais = new ByteArrayInputStream(
                            bytes);
                    ObjectInputStream ois = new ObjectInputStream(bais);
                    Object readObject = ois.readObject();
                    return readObject;
                }
            }
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 对象保存
     */
    public static void saveObject(Context ctx, String file, String key,
                                  Object saveObj) {
        try {
            SharedPreferences sp = ctx.getSharedPreferences(file,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(saveObj);

            // Each byte becomes two hex digits, so the stored string is twice the serialized
            // length.
            String hex = bytesToHexString(baos.toByteArray());
            editor.putString(key, hex);
            // commit writes synchronously; its boolean result is ignored.
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("", "保存obj失败");
        }
    }

    /**
     * 字符转换到字节
     *
     * @param hexString
     */
    public static byte[] StringToBytes(String hexString) {

        // Lowercase digits are accepted because the text is uppercased first; an odd length or any
        // non-hex character gives null.
        String str = hexString.toUpperCase().trim();
        if (str.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < str.length();) {
            char c1 = str.charAt(i);
            byte b1;
            if ((c1 >= '0') && (c1 <= '9')) {
                b1 = (byte) (c1 - '0');
            } else if ((c1 >= 'A') && (c1 <= 'F')) {
                b1 = (byte) (c1 - '7');// 减去一个‘A’，再加一个10
            } else {
                return null;
            }
            // For "1F": '1' gives 1, shifted to 16; 'F' gives 70 - 55 = 15; the byte is 16 | 15 =
            // 31.
            b1 <<= 4;
            i++;
            c1 = str.charAt(i);
            byte b2;
            if ((c1 >= '0') && (c1 <= '9')) {
                b2 = (byte) (c1 - '0');
            } else if ((c1 >= 'A') && (c1 <= 'F')) {
                b2 = (byte) (c1 - '7');
            } else {
                return null;
            }
            // i is odd here, so i / 2 is the pair's index: i = 1 fills byte 0, i = 3 fills byte 1.
            bytes[(i / 2)] = (byte) (b1 | b2);
            i++;
        }
        return bytes;

    }

    /**
     * 字节转换到字符
     *
     * @param bytes
     */
    public static String bytesToHexString(byte[] bytes) {
        // null maps to null and an empty array to an empty string.
        if (bytes == null)
            return null;
        if (bytes.length == 0) {
            return "";
        }
        // Capacity starts at one character per byte and grows as needed.
        StringBuffer buffer = new StringBuffer(
                bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF reads the byte as unsigned: -1 becomes 255, written ff.
            String str = Integer.toHexString(bytes[i] & 0xFF);
            // A single digit gets a leading 0, so 10 gives a, written 0A, and each byte takes
            // exactly two characters.
            if (str.length() < 2)
                buffer.append(0);
            buffer.append(str.toUpperCase());
        }

        return buffer.toString();
    }

}
