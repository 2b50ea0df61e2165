/*
 * Hashes and AES/CBC-encrypts strings and bytes. There are two separate schemes. encryptToHex and
 * decryptBase64 work on hex text through encryptBytes and decryptBytes, and turn the key and IV
 * strings into 16 characters by padding with '0' or truncating. encryptWithDerivedKey and
 * decryptWithDerivedKey run password and salt through deriveKey to get 48 bytes, split into a
 * 32-byte key and a 16-byte IV, and carry data as Base64. Failures are printed and returned as
 * null instead of being thrown; md5Hex and hmacSha1Base64 are separate digests.
 */
package com.brivotra.shadowsocks.utils;

import android.util.Base64;

import com.tordevio.core.log.LogUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    /**
     * PKCS5 serves the 16-character key scheme and PKCS7 the derived-key scheme; for AES's 16-byte
     * blocks both give the same padding.
     */
    private static final String CIPHER_PKCS5 = "AES/CBC/PKCS5Padding";
    private static final String CIPHER_PKCS7 = "AES/CBC/PKCS7Padding";

    /**
     * Null or empty input comes back unchanged. Otherwise the UTF-8 bytes are hashed, and each
     * digest byte is written as two lowercase hex digits, high nibble first, giving 32 characters.
     * Example: byte 0xAB is 171, 171/16=10 gives 'a' and 171%16=11 gives 'b'. If hashing throws,
     * the original message is returned.
     */
    public static String md5Hex(String message) {
        try {
            if (message == null || message.equals("")) return message;
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Create Hex String
            char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

            byte[] b = md.digest(message.getBytes("UTF8"));
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < b.length; i++) {
                hexString.append(hexDigits[(b[i] & 0xff) / 16]);
                hexString.append(hexDigits[(b[i] & 0xff) % 16]);
            }
            message = hexString.toString();
        } catch (Exception e) {
        }
        return message;
    }


    /**
     * Stretches password and salt into outputKeyLength bytes by chained SHA-256. Block 1 is
     * H(password+salt), and each later block is H(previous block+password+salt); blocks are copied
     * until the buffer is full. Example for 48: block 1 fills bytes 0-31, block 2 fills 32-47, and
     * its last 16 bytes are dropped. The strings use the platform default charset.
     */
    private static byte[] deriveKey(String password, String salt, int outputKeyLength) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        //Our final key material
        byte[] keyMaterial = new byte[outputKeyLength];
        //Tmp
        byte[] tmp = new byte[0];

        for (int i = 0; i < outputKeyLength; i += tmp.length) {
            // On the first pass tmp is empty, so nothing extra is hashed; after that the previous
            // digest is chained in front.
            digest.update(tmp);
            digest.update(password.getBytes());
            digest.update(salt.getBytes());
            tmp = digest.digest();
            //tmp.length is 32 given the SHA-256
            System.arraycopy(tmp, 0, keyMaterial, i, Math.min(outputKeyLength - i, tmp.length));
        }
        return keyMaterial;
    }

    /**
     * Expects a non-null array. Each byte becomes two uppercase hex digits, with a leading 0 for
     * values below 16; e.g. 0x0A gives "0A".
     */
    private static String toHexString(byte[] bytes) {
        StringBuilder hs = new StringBuilder("");
        String stmp = "";
        for (int i = 0; i < bytes.length; i++) {
            stmp = Integer.toHexString(bytes[i] & 0xFF);
            if (stmp.length() == 1) {
                hs.append("0").append(stmp);
            } else {
                hs.append(stmp);
            }
        }
        String str = hs.toString().toUpperCase().trim();
        return str;
    }

    /**
     * Maps an uppercase hex digit to 0-15 by its position in the string; hexToBytes upper-cases
     * its input first, so lowercase digits also map.
     */
    private static byte hexCharToByte(char c) {
        String all = "0123456789ABCDEF";
        return (byte) all.indexOf(c);
    }

    /**
     * Null counts as empty. Shorter strings are right-padded with '0' characters and longer ones
     * cut to 16 characters before UTF-8 encoding; e.g. "abc" becomes "abc" followed by thirteen
     * '0' characters.
     */
    private static IvParameterSpec buildIv(String key) {
        // IV
        byte[] iv = null;
        try {
            // init safe values if no iv / key
            if (key == null) key = "";

            // pad with '0' or truncate to 16 characters
            StringBuffer sb = new StringBuffer(16);
            sb.append(key);

            while (sb.length() < 16)
                sb.append("0");

            if (sb.length() > 16) {
                sb.setLength(16);
            }

            iv = sb.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return new IvParameterSpec(iv);
    }

    /**
     * Same 16-character normalization as buildIv, applied to the key, which gives an AES-128 key
     * for ASCII input; e.g. a 20-character key keeps only its first 16 characters.
     */
    private static SecretKeySpec buildKeySpec(String key) {
        // key
        byte[] keyBytes = null;
        try {
            // init safe values if no iv / key
            if (key == null) key = "";

            // pad with '0' or truncate to 16 characters
            StringBuffer sb = new StringBuffer(16);
            sb.append(key);

            while (sb.length() < 16)
                sb.append("0");

            if (sb.length() > 16) {
                sb.setLength(16);
            }

            keyBytes = sb.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return new SecretKeySpec(keyBytes, "AES");
    }

    /**
     * Parses str as hex through hexToBytes, decrypts it with the 16-character key and IV scheme,
     * and decodes the plaintext as UTF-8. Returns null when decryption fails, so it reverses
     * encryptToHex.
     */
    public static String decryptBase64(String str, String key, String iv) {
        String result = null;

        byte[] bb = null;
        try {
            bb = hexToBytes(str);
        } catch (Exception e) {
            e.printStackTrace();
        }

        byte[] str_dec = decryptBytes(bb, key, iv);
        if (str_dec == null) return null;

        try {
            result = new String(str_dec, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Decrypt data via AES
     *
     * @param str encrypted bytes
     * @param key
     * @param iv
     * @return decrypted bytes, or null on failure
     */
    public static byte[] decryptBytes(byte[] str, String key, String iv) {

        // The key and IV get the same normalization as in encryptBytes, so both sides must pass
        // the same strings. Any exception, such as bad padding from a wrong key or null input, is
        // printed and turned into null.
        try {
            // Build
            SecretKeySpec skeySpec = buildKeySpec(key);
            Cipher cipher = Cipher.getInstance(CIPHER_PKCS5);
            IvParameterSpec ivSpec = buildIv(iv);

            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
            byte[] encrypted = cipher.doFinal(str);
            return encrypted;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reverses encryptWithDerivedKey: derives the same 48 bytes, Base64-decodes str and decrypts
     * it with a 32-byte AES key in CBC mode. The plaintext is decoded with the platform default
     * charset. The caught crypto exceptions return null; Base64.decode throws
     * IllegalArgumentException on malformed input, which is not among them.
     */
    public static String decryptWithDerivedKey(String password, String salt, String str) {
        try {
            //Derive the key, given password and salt
            byte[] keyAndIv = deriveKey(password, salt, 48);
            byte[] key = new byte[32];
            byte[] iv = new byte[16];

            // Bytes 0-31 become the key and bytes 32-47 the IV, the same split
            // encryptWithDerivedKey uses.
            System.arraycopy(keyAndIv, 0, key, 0, 32);
            System.arraycopy(keyAndIv, 32, iv, 0, 16);

            String keyEnc = "AES";
            String transformation = CIPHER_PKCS7;

            Cipher cipher = Cipher.getInstance(transformation);
            SecretKeySpec keySpec = new SecretKeySpec(key, keyEnc);
            IvParameterSpec ivSpec = new IvParameterSpec(iv);

            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

            byte[] decrypted = cipher.doFinal(Base64.decode(str, Base64.NO_WRAP));
            return new String(decrypted);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Encrypts the UTF-8 bytes of str with the 16-character key and IV scheme and returns
     * uppercase hex, which decryptBase64 reverses. Each 16-byte block adds 32 hex characters; e.g.
     * a 5-character ASCII string pads to one block and gives 32 characters.
     */
    public static String encryptToHex(String str, String key, String iv) {
        byte[] bb = null;
        try {
            bb = str.getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] enc = encryptBytes(bb, key, iv);
        String result = toHexString(enc);

        return result;
    }

    /**
     * Encrypt data via AES
     *
     * @param str plain bytes
     * @param key
     * @param iv
     * @return encrypted bytes, or null on failure
     */
    public static byte[] encryptBytes(byte[] str, String key, String iv) {

        // Any cipher exception is printed and returned as null.
        try {

            SecretKeySpec keyspec = buildKeySpec(key);
            Cipher cipher = Cipher.getInstance(CIPHER_PKCS5);
            IvParameterSpec iv_spec = buildIv(iv);

            cipher.init(Cipher.ENCRYPT_MODE, keyspec, iv_spec);
            byte[] encrypted = cipher.doFinal(str);
            return encrypted;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Derives the key and IV from password and salt as decryptWithDerivedKey does, and returns the
     * ciphertext as Base64 with NO_WRAP, so the output is one line that decryptWithDerivedKey
     * accepts. The listed crypto exceptions return null.
     */
    public static String encryptWithDerivedKey(String password, String salt, String str) {
        try {
            //Derive the key, given password and salt
            byte[] keyAndIv = deriveKey(password, salt, 48);
            byte[] key = new byte[32];
            byte[] iv = new byte[16];

            System.arraycopy(keyAndIv, 0, key, 0, 32);
            System.arraycopy(keyAndIv, 32, iv, 0, 16);

            String keyEnc = "AES";
            String transformation = CIPHER_PKCS7;

            Cipher cipher = Cipher.getInstance(transformation);
            SecretKeySpec keySpec = new SecretKeySpec(key, keyEnc);
            IvParameterSpec ivSpec = new IvParameterSpec(iv);

            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);

            byte[] input = null;
            try {
                input = str.getBytes("UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            byte[] decrypted = cipher.doFinal(input);

            return Base64.encodeToString(decrypted, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Signs the UTF-8 bytes of value with HMAC-SHA1 under key and returns the 20-byte MAC as 28
     * Base64 characters on one line; the listed exceptions return null. The input value is written
     * to the debug log first.
     */
    public static String hmacSha1Base64(String value, String key) {
        try {
            LogUtils.d("gethmacsha1:" + value);
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1");

            Mac mac = Mac.getInstance(signingKey.getAlgorithm());
            mac.init(signingKey);

            byte[] rawHmac = mac.doFinal(value.getBytes("UTF-8"));
            return Base64.encodeToString(rawHmac, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null or empty input returns null. The string is upper-cased, then read in pairs, high nibble
     * first. An odd trailing character is ignored because byteslen rounds down; e.g. "1f2" gives
     * one byte, 0x1F.
     */
    public static byte[] hexToBytes(String str) {
        if (str == null || str.equals("")) {
            return null;
        } else {
            str = str.toUpperCase();
            int byteslen = str.length() / 2;
            char[] hexchars = str.toCharArray();
            byte[] bytes = new byte[byteslen];
            for (int i = 0; i < byteslen; i++) {
                int pos = i * 2;
                bytes[i] = (byte) (hexCharToByte(hexchars[pos]) << 4 | hexCharToByte(hexchars[pos + 1]));
            }
            return bytes;
        }
    }

    public static void main(String args[]) {

    }
}
