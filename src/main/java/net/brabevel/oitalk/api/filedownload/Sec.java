package net.brabevel.oitalk.api.filedownload;

/**
 * Key material for an encrypted download: the Base64 iv, the password and crypt key that
 * AES256.getKeyFromCryptKey turns into the AES key, and the cipher algorithm name.
 */
public class Sec {
    public String iv;
    public String pw;
    public String cryptKey;
    public String algorithm;
}
