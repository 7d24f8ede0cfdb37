package com.cydavan.openapi.common.security;

import com.cydavan.openapi.common.utils.SDKConst;

import java.security.MessageDigest;

/**
 * 摘要工具类.
 */
public class SignatureUtil {

    /**
     * Digest.
     * @param data text to digest, as UTF-8 bytes
     * @param algorithm digest name, such as MD5
     * @return lowercase hex digest
     */
    public static String encrypt(String data, String algorithm) throws Exception {
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        return SecureUtil.bytes2Hex(digest.digest(data.getBytes(SDKConst.UTF_8_ENCODING)));
    }
}
