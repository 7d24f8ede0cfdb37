/*
 * Stand-in of the open-API gateway, for the SDK's tests and example only (the real gateway cannot
 * be had here). It knows one app (APP_ID, SECRET, the certificate stubs/app-cert.pem) and serves
 * POST /token and POST /api with method card.query, over HTTP and HTTPS (stubs/gateway.p12).
 */
package gateway;

import com.cydavan.openapi.common.utils.SDKConst;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GatewayStub {
    public static final String APP_ID = "app0001";
    public static final String SECRET = "stub-secret-0001";
    /** The stand-in's own codes for a bad business request; SDKConst has none. */
    public static final String PARAM_ERROR = "100001";
    public static final String METHOD_ERROR = "100002";

    private static final char[] STORE_PASSWORD = "changeit".toCharArray();

    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final SSLContext sslContext;
    private final PrivateKey gatewayKey;
    private final PublicKey appKey;
    private HttpServer http;
    private HttpsServer https;

    public GatewayStub() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/gateway.p12")) {
            store.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, STORE_PASSWORD);
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), null, null);
        gatewayKey = (PrivateKey) store.getKey("gateway", STORE_PASSWORD);
        try (InputStream in = new FileInputStream("stubs/app-cert.pem")) {
            appKey = CertificateFactory.getInstance("X.509").generateCertificate(in).getPublicKey();
        }
    }

    /** Listens on the loopback address; port 0 takes a free port. */
    public void start(int httpPort, int httpsPort) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/token", exchange -> reply(exchange, token(read(exchange))));
            server.createContext("/api", exchange -> reply(exchange, api(read(exchange))));
            server.start();
        }
    }

    public String httpUrl() {
        return "http://localhost:" + http.getAddress().getPort();
    }

    public String httpsUrl() {
        return "https://localhost:" + https.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    private JsonObject token(JsonObject req) {
        if (!md5(APP_ID + SECRET + text(req, "random_uuid")).equals(text(req, "signature_str"))) {
            return answer(SDKConst.AUTHORITY_ERROR, "app_id or signature_str is wrong");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        JsonObject data = new JsonObject();
        data.addProperty("apiToken", token);
        data.addProperty("expireTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() + 2 * 3600 * 1000)));
        JsonObject rsp = answer(SDKConst.STATUS_OK, "success");
        rsp.add("business_data", data);
        return rsp;
    }

    private JsonObject api(JsonObject req) {
        String data = text(req, "business_data");
        boolean encrypted = data != null && !isJsonObject(data);
        JsonObject rsp = call(req, encrypted);
        try {
            if (req.has("sign")) {
                Signature signature = Signature.getInstance("SHA256withRSA");
                signature.initSign(gatewayKey);
                signature.update(signContent(rsp).getBytes(StandardCharsets.UTF_8));
                rsp.addProperty("sign", Base64.getEncoder().encodeToString(signature.sign()));
            }
            if (encrypted && rsp.has("business_data")) {
                Cipher cipher = cipher(Cipher.ENCRYPT_MODE, null);
                byte[] plain = text(rsp, "business_data").getBytes(StandardCharsets.UTF_8);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(cipher.getIV());
                out.write(cipher.doFinal(plain));
                rsp.addProperty("business_data", Base64.getEncoder().encodeToString(out.toByteArray()));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return rsp;
    }

    private JsonObject call(JsonObject req, boolean encrypted) {
        if (!APP_ID.equals(text(req, "app_id"))) {
            return answer(SDKConst.AUTHORITY_ERROR, "unknown app_id");
        }
        if (encrypted) {
            try {
                byte[] in = Base64.getDecoder().decode(text(req, "business_data"));
                Cipher cipher = cipher(Cipher.DECRYPT_MODE, new IvParameterSpec(in, 0, 16));
                req.addProperty("business_data", new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8));
            } catch (Exception e) {
                return answer(SDKConst.DECRYPT_ERROR, "business_data can not be decrypted");
            }
        }
        if (req.has("sign") && !verify(req)) {
            return answer(SDKConst.VERIFY_ERROR, "sign does not verify");
        }
        String token = text(req, "auth_token");
        String md5Token = md5(text(req, "app_id") + SECRET + text(req, "method") + text(req, "version")
                + text(req, "timestamp") + text(req, "order_no") + text(req, "bank"));
        if (token == null || !(tokens.contains(token) || token.equals(md5Token))) {
            return answer(SDKConst.TOKEN_ERROR, "auth_token is wrong");
        }
        if (!"card.query".equals(text(req, "method"))) {
            return answer(METHOD_ERROR, "unknown method");
        }
        String data = text(req, "business_data");
        String cardNo = data == null ? null : text(JsonParser.parseString(data).getAsJsonObject(), "card_no");
        if (cardNo == null) {
            return answer(PARAM_ERROR, "card_no is missing");
        }
        JsonObject card = new JsonObject();
        card.addProperty("card_no", cardNo);
        card.addProperty("bank", text(req, "bank"));
        card.addProperty("brand", brand(cardNo));
        card.addProperty("luhn", luhn(cardNo));
        JsonObject rsp = answer(SDKConst.STATUS_OK, "success");
        rsp.addProperty("business_data", card.toString());
        return rsp;
    }

    private static String brand(String cardNo) {
        if (cardNo.startsWith("4")) {
            return "VISA";
        } else if (cardNo.matches("5[1-5].*")) {
            return "MASTERCARD";
        } else if (cardNo.matches("3[47].*")) {
            return "AMEX";
        } else if (cardNo.startsWith("35")) {
            return "JCB";
        } else if (cardNo.startsWith("62")) {
            return "UNIONPAY";
        }
        return "UNKNOWN";
    }

    private static boolean luhn(String cardNo) {
        if (!cardNo.matches("[0-9]+")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < cardNo.length(); i++) {
            int digit = cardNo.charAt(cardNo.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? digit : digit * 2 % 10 + digit * 2 / 10;
        }
        return sum % 10 == 0;
    }

    private boolean verify(JsonObject req) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(appKey);
            signature.update(signContent(req).getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.getDecoder().decode(text(req, "sign")));
        } catch (Exception e) {
            return false;
        }
    }

    /** The members but sign and auth_token, sorted by name, as name=value joined with &. */
    private static String signContent(JsonObject json) {
        Map<String, String> members = new TreeMap<>();
        for (Map.Entry<String, JsonElement> member : json.entrySet()) {
            if (!member.getValue().isJsonNull()) {
                members.put(member.getKey(), member.getValue().getAsString());
            }
        }
        members.remove("sign");
        members.remove("auth_token");
        StringBuilder content = new StringBuilder();
        members.forEach((name, value) -> content.append('&').append(name).append('=').append(value));
        return content.length() == 0 ? "" : content.substring(1);
    }

    /** AES/CBC with a 128-bit key from SHA1PRNG seeded with the secret. */
    private static Cipher cipher(int mode, IvParameterSpec iv) throws Exception {
        SecureRandom seeded = SecureRandom.getInstance("SHA1PRNG");
        seeded.setSeed(SECRET.getBytes(StandardCharsets.UTF_8));
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(128, seeded);
        SecretKey key = generator.generateKey();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        if (iv == null) {
            cipher.init(mode, key, new SecureRandom());
        } else {
            cipher.init(mode, key, iv);
        }
        return cipher;
    }

    private static boolean isJsonObject(String text) {
        try {
            return JsonParser.parseString(text).isJsonObject();
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject answer(String code, String msg) {
        JsonObject rsp = new JsonObject();
        rsp.addProperty("rsp_code", code);
        rsp.addProperty("msg", msg);
        return rsp;
    }

    /** The body in the charset of its Content-Type, UTF-8 by default. */
    private static JsonObject read(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Charset charset = type != null && type.contains("charset=")
                ? Charset.forName(type.substring(type.indexOf("charset=") + 8).trim()) : StandardCharsets.UTF_8;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        return JsonParser.parseString(new String(body.toByteArray(), charset)).getAsJsonObject();
    }

    private static void reply(HttpExchange exchange, JsonObject rsp) throws IOException {
        byte[] body = rsp.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Ports as arguments: HTTP (default 8080), HTTPS (default 8443). */
    public static void main(String[] args) throws Exception {
        GatewayStub gateway = new GatewayStub();
        gateway.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? Integer.parseInt(args[1]) : 8443);
        System.out.println("gateway stand-in: " + gateway.httpUrl() + " " + gateway.httpsUrl());
    }
}
