/*
 * Signs and verifies beans, and encrypts and decrypts their business_data, reaching fields only
 * through public getX/setX String methods found by reflection. sign and validate both build their
 * input with getSignContent, so both sides must sort, skip and join fields the same way. encrypt
 * and decrypt derive the same AES key from the shared secret and carry the IV in front of the
 * ciphertext. GatewayStub decrypts before it verifies and signs before it encrypts, so against it
 * sign must come before encrypt, and decrypt before validate.
 */
package com.cydavan.openapi.common.security;

import com.cydavan.openapi.common.utils.SDKConst;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.TreeSet;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * SDK工具类：反射取值赋值、签名验签、business_data加解密.
 */
public class SDKUtil {

    /**
     * Call a public getter by reflection.
     * @param obj request or response
     * @param methodName getter name, such as getApp_id
     * @return its value
     */
    public static String getFieldValue(Object obj, String methodName) throws Exception {
        // getMethod finds only public methods, inherited ones included. A missing getter throws
        // NoSuchMethodException, and a getter that returns anything other than String fails the
        // cast.
        return (String) obj.getClass().getMethod(methodName).invoke(obj);
    }

    /**
     * Call a public one-String setter by reflection.
     * @param obj request or response
     * @param methodName setter name, such as setAuth_token
     * @param value value to set
     */
    public static void setFieldValue(Object obj, String methodName, String value) throws Exception {
        // The setter's parameter type must be exactly String.
        obj.getClass().getMethod(methodName, String.class).invoke(obj, value);
    }

    /**
     * Sign the request with the PKCS#8 PEM private key of the file; Base64 into sign.
     */
    public static void sign(String privateKeyPath, Object request) throws Exception {
        String pem = new String(Files.readAllBytes(Paths.get(privateKeyPath)), SDKConst.UTF_8_ENCODING);
        // The regex strips the BEGIN/END armour lines, and the MIME decoder skips the line breaks.
        // Only an unencrypted PKCS#8 key is accepted; a PKCS#1 "RSA PRIVATE KEY" body makes
        // generatePrivate throw.
        byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[^-]+-----", ""));
        Signature signature = Signature.getInstance(SDKConst.SIGNATURE_ALGORITHM);
        signature.initSign(KeyFactory.getInstance(SDKConst.RSA_ALGORITHM).generatePrivate(new PKCS8EncodedKeySpec(der)));
        // sign and auth_token are left out of the content, so setting sign afterwards, or the
        // token later, does not change what was signed.
        signature.update(getSignContent(request).getBytes(SDKConst.UTF_8_ENCODING));
        setFieldValue(request, "setSign", Base64.getEncoder().encodeToString(signature.sign()));
    }

    /**
     * Verify the response's sign with the public key of the X.509 certificate of the file.
     * @return true / false
     */
    public static boolean validate(String publicCertPath, Object response) throws Exception {
        Certificate cert;
        try (InputStream in = new FileInputStream(publicCertPath)) {
            cert = CertificateFactory.getInstance(SDKConst.X509).generateCertificate(in);
        }
        Signature signature = Signature.getInstance(SDKConst.SIGNATURE_ALGORITHM);
        signature.initVerify(cert.getPublicKey());
        signature.update(getSignContent(response).getBytes(SDKConst.UTF_8_ENCODING));
        // The basic decoder rejects line breaks in sign, and a null sign throws rather than
        // returning false.
        return signature.verify(Base64.getDecoder().decode(getFieldValue(response, "getSign")));
    }

    /**
     * Encrypt business_data with the secret: Base64 of the IV followed by the ciphertext.
     */
    public static void encrypt(String secret, Object request) throws Exception {
        String data = getFieldValue(request, "getBusiness_data");
        // A null business_data is left as it is, so the request goes out without encrypted data.
        if (data == null) {
            return;
        }
        Cipher cipher = Cipher.getInstance(SDKConst.AES_CBC_MODEL);
        // The cipher draws a fresh random 16-byte IV on each call, so the same data encrypts
        // differently every time.
        cipher.init(Cipher.ENCRYPT_MODE, getAesKey(secret), new SecureRandom());
        byte[] iv = cipher.getIV();
        byte[] encrypted = cipher.doFinal(data.getBytes(SDKConst.UTF_8_ENCODING));
        // For example, the 33-byte text {"card_no":"6222020200112233446"} pads to 48 bytes. With
        // the 16-byte IV that makes 64 bytes, or 88 Base64 characters.
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        setFieldValue(request, "setBusiness_data", Base64.getEncoder().encodeToString(out));
    }

    /**
     * Decrypt business_data with the secret.
     */
    public static void decrypt(String secret, Object response) throws Exception {
        String data = getFieldValue(response, "getBusiness_data");
        if (data == null) {
            return;
        }
        byte[] in = Base64.getDecoder().decode(data);
        Cipher cipher = Cipher.getInstance(SDKConst.AES_CBC_MODEL);
        // The first 16 bytes are taken as the IV. Shorter input throws, and a wrong secret usually
        // ends in a padding error from doFinal.
        cipher.init(Cipher.DECRYPT_MODE, getAesKey(secret), new IvParameterSpec(in, 0, 16));
        setFieldValue(response, "setBusiness_data", new String(cipher.doFinal(in, 16, in.length - 16), SDKConst.UTF_8_ENCODING));
    }

    // 128位AES密钥：以secret为种子的SHA1PRNG生成
    private static SecretKey getAesKey(String secret) throws Exception {
        // Seeding SHA1PRNG before its first use makes the SUN provider's output depend only on the
        // seed, so both sides get the same key from the same secret.
        SecureRandom random = SecureRandom.getInstance(SDKConst.RANDOM_ALGORITHM);
        random.setSeed(secret.getBytes(SDKConst.UTF_8_ENCODING));
        KeyGenerator generator = KeyGenerator.getInstance(SDKConst.AES_ALGORITHM);
        generator.init(128, random);
        return generator.generateKey();
    }

    // 待签名串：非空字段（除sign、auth_token）按名称排序，name=value以&连接
    private static String getSignContent(Object obj) {
        // Fields are keyed by their underscored names, and subclass fields are included. A field
        // left null is skipped whether or not this Gson writes nulls. For example:
        // app_id=app0001&bank=ICBC&business_data=...&method=card.query&order_no=...
        JsonObject json = SDKConst.gson.toJsonTree(obj).getAsJsonObject();
        StringBuilder content = new StringBuilder();
        for (String name : new TreeSet<>(json.keySet())) {
            JsonElement value = json.get(name);
            if (value.isJsonNull() || "sign".equals(name) || "auth_token".equals(name)) {
                continue;
            }
            // getAsString would throw on a nested object or array, so every signed field must be a
            // scalar.
            content.append(content.length() == 0 ? "" : "&").append(name).append('=').append(value.getAsString());
        }
        return content.toString();
    }
}
