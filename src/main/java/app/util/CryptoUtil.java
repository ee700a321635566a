/*
 * Reversible XOR scrambling of strings with a text key, carried as Base64 text.
 */
package app.util;

import android.util.Base64;

import java.nio.charset.Charset;

public class CryptoUtil {
    private static final Charset CHARSET = Charset.forName("UTF-8");

    /**
     * 此算法是可逆的
     * @param str 输入内容
     * @param key 输入秘钥
     * @return 加密结果
     */
    public static String xorEncode(String key, String str) {
        if(str == null) {
            return null;
        }
        byte[] keyBytes = key.getBytes(CHARSET);
        byte[] buffer = str.getBytes(CHARSET);
        for (int i = 0; i < buffer.length; i++) {
            // Each byte is XORed with every key byte in turn, which equals one XOR with all key
            // bytes XORed together; key "ab" (0x61, 0x62) gives 0x03, so 'A' (0x41) becomes 0x42.
            // An empty key leaves the bytes unchanged.
            for (int j = 0; j < keyBytes.length; j++) buffer[i] = (byte) (buffer[i] ^ keyBytes[j]);
        }
        try {
            return Base64.encodeToString(buffer,0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 解码
     * @param str 待解码的信息
     * @param key 解码秘钥
     * @return 解码结果
     */
    public static String xorDecode(String key, String str) {
        if(str == null) return null;
        byte[] src;
        try {
            src = Base64.decode(str, 0);
        } catch (Exception e) {
            return null;
        }
        byte[] keyBytes = key.getBytes(CHARSET);
        for (int i = 0; i < src.length; i++) {
            // The same combined XOR as in xorEncode undoes it.
            for (int j = 0; j < keyBytes.length; j++) src[i] = (byte) (src[i] ^ keyBytes[j]);
        }
        // Bytes are turned back into text with the platform default charset.
        return new String(src);
    }
}
