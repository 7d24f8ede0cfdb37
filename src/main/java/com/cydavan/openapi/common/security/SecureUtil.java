package com.cydavan.openapi.common.security;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 安全工具类.
 *
 */
public class SecureUtil {
    private static final Logger logger = LoggerFactory.getLogger(SecureUtil.class);

    /**
     * Md5 encode.
     * @param srcString need to encode
     * @return md5 encode result
     */
    public static String encodeByMD5(String srcString) {
        if (null != srcString) {
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                // Hashing the UTF-8 bytes keeps the digest independent of the platform charset.
                // The result is 32 lowercase hex characters; null input or a failure returns null.
                byte[] results = md5.digest(srcString.getBytes("UTF-8"));
                return bytes2Hex(results);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Get nonce.
     * @return nonce
     */
    public static String getNonce() {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // Mixes current millis with Math.random(), so two calls in the same millisecond still
            // hash different input.
            byte[] results =
                    md5.digest((String.valueOf(System.currentTimeMillis()) + String.valueOf(Math.random())).getBytes("UTF-8"));
            return bytes2Hex(results);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Get str timestamp.
     * @return str timestamp
     */
    public static String getStrTimestamp() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Removes the dashes, space and colons, leaving 14 digits in yyyyMMddHHmmss order.
        return format.format(System.currentTimeMillis()).replaceAll("[^a-zA-Z0-9]", "");
    }
    /**
     * Get timestamp.
     * @return timestamp
     */
    public static String getTimestamp() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(System.currentTimeMillis());
    }
    /**
     * Get unix timestamp.
     * @return unix timestamp
     */
    public static String getUnixTimestamp() {
    	// Takes the wall-clock time in UTC+8 and reads it in the same offset, so the epoch seconds
    	// do not depend on the JVM default zone.
    	ZoneOffset zoneOffset = ZoneOffset.ofHours(8);
    	LocalDateTime localDateTime = LocalDateTime.now(zoneOffset);

    	return Long.toString(localDateTime.toEpochSecond(zoneOffset));
    }
    /**
     * Get client id.
     * @return client id
     */
    public static String getClientId() {
        try {
            InetAddress addr = InetAddress.getLocalHost();
            // Joins the host address and the runtime name, then strips separators. If the address
            // lookup fails, the runtime name is returned unstripped.
            String clientId = addr.getHostAddress() + ManagementFactory.getRuntimeMXBean().getName();
            return clientId.replaceAll("[^a-zA-Z0-9]", "");
        } catch (Exception e) {
            logger.error("Get client Id failed", e);
            return ManagementFactory.getRuntimeMXBean().getName();
        }
    }
    /**
     * Get random Uuid.
     * @param length the length of the Uuid
     * @return random Uuid in String format
     */
    public static String getRandomUuid(int length) {
        String charList = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        String rev = "";
        Random random = new Random();
        for (int i = 0; i < length; i++) {
            // Each character comes from the 62 digits and letters. A length of zero or less
            // returns an empty string.
            rev += charList.charAt(random.nextInt(charList.length()));
        }
        return rev;
    }
    /**
     * Get random Uuid.
     * @return random Uuid in String format.
     */
    public static String getRandomUuid() {
        String charList = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        String rev = "";
        Random random = new Random();
        for (int i = 0; i < 32; i++) {
            rev += charList.charAt(random.nextInt(charList.length()));
        }
        return rev;
    }
    /**
     * bytes to Hex.
     * @param bts byte[]
     * @return Hex in String format
     */
    public static String bytes2Hex(byte[] bts) {
        String des = "";
        String tmp = null;
        for (int i = 0; i < bts.length; i++) {
            // Masking with 0xFF maps negative bytes to 0-255. Single-digit values get a leading
            // zero, e.g. 0x0A becomes "0a".
            tmp = (Integer.toHexString(bts[i] & 0xFF));
            if (tmp.length() == 1) {
                des += "0";
            }
            des += tmp;
        }

        return des;
    }
    /**
     * Get order ID.
     * @return order ID
     */
    public static String getOrderID() {
        SimpleDateFormat tempDate = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String cdtSequen = tempDate.format(new Date());
        // The 17-digit millisecond timestamp plus the first four uppercase hex characters of a
        // random UUID gives 21 characters.
        String s = UUID.randomUUID().toString().toUpperCase();
        String x = s.substring(0, 4);
        return cdtSequen + x;
    }
    /**
     * Get order ID.
     * @param appId app ID
     * @return order ID
     */
    public static String getOrderID(String appId) {
        SimpleDateFormat tempDate = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String cdtSequen = tempDate.format(new Date());
        String s = UUID.randomUUID().toString().toUpperCase();
        String x = s.substring(0, 4);
        // appId is prefixed as given, so a null appId becomes the text "null".
        return appId + cdtSequen + x;
    }
    /**
     * Get number order ID .
     * @return number order ID with 20 digits
     */
    public static String getIntOrderID() {
    	SimpleDateFormat tempDate = new SimpleDateFormat("yyyyMMddHHmmss");
        String cdtSequen = tempDate.format(new Date());
        // 生成一个[100000,1000000)之间的六位随机数
        String num = String.valueOf((int)((Math.random() * 9 + 1) * 100000));
        return cdtSequen + num;
    }

    /**
     * class test.
     * @param args input value
     */
    public static void main(String[] args) {
    	System.out.println(getIntOrderID());
    }
}
