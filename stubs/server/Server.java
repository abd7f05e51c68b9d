// Stand-in for the wallpaper server, which can't be had here: the resolution lists, the login (its
// answer encrypted as the app's EncryptHelper expects) and the favourites sync. It needs the JDK alone.
// Run from the project folder: java stubs/server/Server.java [port]; its data files lie beside it.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.*;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Server {

    static final Map<String, String> emailByToken = new HashMap<>();
    static final Map<String, List<String>> favorites = new HashMap<>();

    public static void main(String[] args) throws Exception {
        Properties sections = load("sections.properties"), accounts = load("accounts.properties");
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", args.length > 0 ? Integer.parseInt(args[0]) : 8731), 0);
        server.createContext("/sections", ex -> {
            Map<String, List<String>> q = params(ex.getRequestURI().getRawQuery());
            String list = sections.getProperty(first(q, "lang"), sections.getProperty(first(q, "lang_def"), ""));
            send(ex, 200, list.isEmpty() ? "{}" : "{\"res\":[\"" + list.replace(",", "\",\"") + "\"]}");
        });
        server.createContext("/login", ex -> {
            Map<String, List<String>> f = params(body(ex));
            String email = first(f, "email"), token = UUID.randomUUID().toString(), answer;
            if (accounts.getProperty(email, "").equals(first(f, "pass"))) {
                emailByToken.put(token, email);
                answer = "{\"success\":true,\"auch\":\"" + token + "\"}";
            } else {
                answer = "{\"success\":false,\"mass\":\"Wrong email or password\"}";
            }
            send(ex, 200, "\"" + encrypt(answer) + "\"");
        });
        // Keeps the ids last sent for each user, who is found by token.
        server.createContext("/favorites", ex -> {
            Map<String, List<String>> f = params(body(ex));
            String email = emailByToken.get(first(f, "token"));
            if (email == null) {
                send(ex, 401, "\"unknown token\"");
                return;
            }
            favorites.put(email, f.getOrDefault("ids", List.of()));
            System.out.println("favorites of " + email + ": " + favorites.get(email));
            send(ex, 200, "[" + String.join(",", favorites.get(email)) + "]");
        });
        server.start();
        System.out.println("listening on " + server.getAddress());
    }

    static Properties load(String name) throws IOException {
        Properties p = new Properties();
        p.load(Files.newBufferedReader(Path.of("stubs/server", name)));
        return p;
    }

    static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), UTF_8);
    }

    static Map<String, List<String>> params(String s) {
        Map<String, List<String>> map = new HashMap<>();
        for (String pair : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
            String[] kv = pair.split("=", 2);
            map.computeIfAbsent(URLDecoder.decode(kv[0], UTF_8), k -> new ArrayList<>()).add(kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        return map;
    }

    static String first(Map<String, List<String>> map, String key) {
        return map.getOrDefault(key, List.of("")).get(0);
    }

    /** Base64 of a random 16-byte IV and the AES/CBC cipher text, with the app's key. */
    static String encrypt(String text) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("pelvaFen-fon-key".getBytes(UTF_8), "AES"), new IvParameterSpec(iv));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(iv);
            out.write(c.doFinal(text.getBytes(UTF_8)));
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] b = json.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }
}
