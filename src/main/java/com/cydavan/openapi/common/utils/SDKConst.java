/*
 * Shared constants for the SDK: a configured Gson instance, version and signing labels, status
 * codes, HTTP timeouts and pool sizes, and names for the standard Java security algorithm lookups.
 * Every member is static, so callers read the values directly without creating an instance.
 */
package com.cydavan.openapi.common.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 公用常量提取.
 *
 */
public class SDKConst {
    public static Gson gson = new GsonBuilder().setLenient().enableComplexMapKeySerialization().serializeNulls().disableHtmlEscaping().create();

    /**
     * VERSION_1_0
     */
    public static final String VERSION_1_0 = "1.0";

    /**
     * RSA2.
     */
    public static final String SIGNMETHOD_RSA = "RSA2";

    /**
     * UTF-8.
     */
    public static final String UTF_8_ENCODING = "UTF-8";

    /**
     * TOKENTYPE_SINGLE_HOST
     */
    public static final String TOKENTYPE_SINGLE_HOST = "01";

    /**
     * SINGLE_CLIENT_ID
     */
    public static final String SINGLE_CLIENT_ID = "cupd";

    /**
     * TOKENTYPE_MULTI_HOST
     */
    public static final String TOKENTYPE_MULTI_HOST = "02";

    /**
     * TOKENTYPE_REDIS
     */
    public static final String TOKENTYPE_REDIS = "03";

    /**
     * 000000
     */
    public static final String STATUS_OK = "000000";

    /**
     * DECRYPT_ERROR
     */
    public static final String DECRYPT_ERROR = "300001";

    /**
     * VERIFY_ERROR
     */
    public static final String VERIFY_ERROR = "300002";

    /**
     * SIGN_ERROR
     */
    public static final String SIGN_ERROR = "300003";

    /**
     * ENCRYPT_ERROR
     */
    public static final String ENCRYPT_ERROR = "300004";

    /**
     * AUTHORITY_ERROR
     */
    public static final String AUTHORITY_ERROR = "400001";

    /**
     * TOKEN_ERROR
     */
    public static final String TOKEN_ERROR = "40002";

    /**
     * WHITE_ERROR
     */
    public static final String WHITE_ERROR = "40003";

    /**
     * DEFEAT_REPLAY_ERROR
     */
    public static final String DEFEAT_REPLAY_ERROR = "40004";

    /**
     * SERVICE_TIMEOUT
     */
    public static final String SERVICE_TIMEOUT = "20001";

    /**
     * Timeout when obtaining connections.
     */
    public static final int CONNECTIONREQUESTTIMEOUT = 70000;

    /**
     * Timeout when waiting for data on the socket.
     */
    public static final int SOCKETTIMEOUT = 20000;

    /**
     * Timeout to establish connections.
     */
    public static final int CONNECTTIMEOUT = 20000;

    /**
     * maximum number
     */
    public static final int DEFAULTMAXTOTALPOOL = 100;

    /**
     * maximum number
     */
    public static final int DEFAULTMAXCONPERROUTE = 100;

    /**
     * Media type for JSON payloads.
     */
    public static final String CONTENTTYPE = "application/json";

    /**
     * Same value as SHA256_MODE; both name the SHA-256 MessageDigest algorithm.
     */
    public static final String ENCODE_ALGORITHM = "SHA-256";

    /**
     * Signature algorithm name that pairs a SHA-256 digest with RSA.
     */
    public static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

    public static final String RSA_ALGORITHM = "RSA";

    public static final String AES_ALGORITHM = "AES";

    /**
     * SecureRandom algorithm name for the SHA-1 based generator.
     */
    public static final String RANDOM_ALGORITHM = "SHA1PRNG";

    /**
     * Cipher transformation of AES in CBC mode with PKCS#5 padding, which needs a 16-byte IV.
     */
    public static final String AES_CBC_MODEL = "AES/CBC/PKCS5Padding";

    public static final String MD5_MODE = "MD5";

    public static final String SHA1_MODE = "SHA-1";

    public static final String SHA256_MODE = "SHA-256";

    /**
     * CertificateFactory type for X.509 certificates.
     */
    public static final String X509 = "X.509";
}
