package crypto;

/**
 * Decrypt is expected to take the bytes returned by encrypt and give back the original plain
 * bytes.
 */
public interface Crypter {
    /**
     * 加密
     *
     * @param plainBytes 原文
     * @return 密文
     */
    byte[] encrypt(byte[] plainBytes) throws Exception;

    /**
     * 解密
     *
     * @param encryptedBytes 密文
     * @return 原文
     */
    byte[] decrypt(byte[] encryptedBytes) throws Exception;
}
