/*
 * Static helpers that turn text into Base64 AES ciphertext and back, in two pairs. The seeded pair
 * builds a 128-bit key from a KeyGenerator driven by a SHA1PRNG SecureRandom fed with the seed,
 * and uses the provider's default "AES" transformation. It reports caught failures by returning
 * null. The CBC pair uses the raw bytes of the key and IV strings with PKCS5 padding and passes
 * every checked exception to the caller. Text from one pair can only be read back by the matching
 * method of the same pair, given the same seed, or the same key and IV.
 */
package com.dordetro.uniplugin;

import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// AES加密相关
public abstract class AesCrypto {
    /**
     * Reverses encryptAesWithSeed by rebuilding the same key from the same seed, so the generator
     * algorithm, key size and transformation here must stay in step with that method. A null
     * argument throws NullPointerException, which is not caught.
     */
    public static String decryptAesWithSeed(String encryptedText, String seed) {
        try {
            // 用seed的方式来初始化KeyGenerator，这是一个不可逆的过程
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");

            // 获得一个伪随机数生成器
            SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
            // 用seed来初始化
            secureRandom.setSeed(seed.getBytes());

            // 128 gives a 16-byte key. Changing it on only one side makes existing ciphertext
            // unreadable.
            keyGenerator.init(128, secureRandom);
            // 获得原始对称密钥的字节数组
            byte[] raw = keyGenerator.generateKey().getEncoded();
            // 根据字节数组，生成AES密钥
            SecretKeySpec secretKey = new SecretKeySpec(raw, "AES");
            // 根据AES说明，创建密码器
            Cipher cipher = Cipher.getInstance("AES");
            // 用密钥初始化Cipher对象，解密模式
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            // 执行解密操作
            byte[] result = cipher.doFinal(Base64.decode(encryptedText, Base64.DEFAULT));

            // Read back as UTF-8, matching how encryptAesWithSeed encodes its input.
            return new String(result, "utf-8");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // This catch also covers UnsupportedEncodingException from the UTF-8 decode above.
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            // Only a block-size failure is rethrown, for example Base64 that decodes to a length
            // that is not a multiple of 16. It becomes an unchecked exception whose message begins
            // with the input text. A wrong seed that fails the padding check returns null instead.
            throw new RuntimeException(encryptedText + "兄弟，配置文件中的密码需要使用AES加密，请使用com.playmusic.common.util.AESUtil工具类修改这些值！");
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }

        // Reached only after a caught failure, so callers must treat null as failure.
        return null;
    }
    /**
     * AES-CBC解密
     * @param content 待解密的内容
     * @param aesKey 解密密钥
     * @param iv 加密时传入的iv值（密钥初始化向量）
     * @return 明文
     * @throws UnsupportedEncodingException
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public static String decryptAesCbc(String content, String aesKey, String iv)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        // Base64.DEFAULT decoding ignores line breaks, so it accepts the NO_WRAP output of
        // encryptAesCbc as well as wrapped text.
        byte[] b64enc = Base64.decode(content, Base64.DEFAULT);
        // The key is aesKey's bytes in the default charset and must come to 16, 24 or 32 bytes, or
        // init throws InvalidKeyException. For example, 16 ASCII characters select AES-128.
        byte[] bytekey = aesKey.getBytes();
        SecretKeySpec SecretKey = new SecretKeySpec(bytekey, "AES");
        // The IV must come to exactly 16 bytes, or init throws InvalidAlgorithmParameterException.
        // It must also equal the IV used to encrypt.
        byte[] bytes = iv.getBytes();
        IvParameterSpec ivParameterSpec = new IvParameterSpec(bytes);
        javax.crypto.Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, SecretKey, ivParameterSpec);
        // A wrong key usually fails the padding check with BadPaddingException. A wrong IV with
        // the right key garbles only the first 16-byte block.
        byte[] result = cipher.doFinal(b64enc);
        return new String(result, "UTF-8");
    }

    /**
     * Derives the key exactly as decryptAesWithSeed does. It returns Base64 without line breaks,
     * or null when a checked failure is caught.
     */
    public static String encryptAesWithSeed(String originText, String seed){
        try {
            // 用seed的方式来初始化KeyGenerator，这是一个不可逆的过程
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");

            // 获得一个伪随机数生成器
            SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
            // 用seed来初始化
            secureRandom.setSeed(seed.getBytes());

            // The seed and key size here must match decryptAesWithSeed, or its output cannot be
            // decrypted.
            keyGenerator.init(128,secureRandom);
            // 获得原始对称密钥的字节数组
            byte[] raw = keyGenerator.generateKey().getEncoded();
            // 根据字节数组，生成AES密钥
            SecretKeySpec secretKey= new SecretKeySpec(raw, "AES");
            // 根据AES说明，创建密码器
            Cipher cipher = Cipher.getInstance("AES");
            // 用密钥初始化Cipher对象，加密模式
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            // 执行加密操作
            byte[] result = cipher.doFinal(originText.getBytes("utf-8"));

            return Base64.encodeToString(result, Base64.NO_WRAP);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }
    /**
     * AES-CBC加密
     * @param content 待加密的内容
     * @param aesKey 加密密钥
     * @param iv 密钥初始化向量
     * @return 加密结果
     * @throws UnsupportedEncodingException
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public static String encryptAesCbc(String content,String aesKey,String iv)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The content is encoded as UTF-8, while the key and IV use the default charset.
        // decryptAesCbc reads the plaintext back as UTF-8.
        byte[] byteContent =content.getBytes("UTF-8");
        byte[] bytekey = aesKey.getBytes();
        SecretKeySpec SecretKey = new SecretKeySpec(bytekey,"AES");

        byte[] bytes =iv.getBytes();
        IvParameterSpec ivParameterSpec = new IvParameterSpec(bytes);
        javax.crypto.Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, SecretKey, ivParameterSpec);
        // PKCS5 always adds 1 to 16 bytes of padding: 10 bytes of content become 16 cipher bytes,
        // and 16 bytes become 32.
        byte[] result = cipher.doFinal(byteContent);
        // NO_WRAP gives one line with no newline. For example, 16 cipher bytes give 24 characters
        // and 32 bytes give 44.
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }


}
