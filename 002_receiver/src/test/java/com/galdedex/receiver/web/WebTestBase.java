package com.galdedex.receiver.web;

import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;

/**
 * Base of the web tests: they talk over HTTP to the running application (bash 002_receiver/tomcat.sh) at
 * http://127.0.0.1:8080/receiver (system property receiver.url), logged in as admin/admin before each test.
 * get/post follow redirects and keep the session cookie; sql/query reach the catcherng database as the program does.
 */
public abstract class WebTestBase {

    protected static final String BASE = System.getProperty("receiver.url", "http://127.0.0.1:8080/receiver");
    protected static final String DB_URL = "jdbc:mysql://127.0.0.1:3306/catcherng?useSSL=false&user=catcher&password=catcher";

    /** A page as the client got it: status code, final URL (after redirects) and body. */
    public static class Page {
        public int code;
        public String url;
        public String body;

        public String toString() {
            return code + " " + url + "\n" + body;
        }
    }

    private CookieManager cookies = new CookieManager();

    @Before
    public void loginAsAdmin() throws Exception {
        Page page = login("admin", "admin");
        if (!page.url.contains("storagestatus.do")) {
            fail("admin login did not reach storage status; is the application up (bash 002_receiver/tomcat.sh)?\n" + page);
        }
    }

    /** Starts a new session and logs in through the container's FORM login; gives the page the login ends on. */
    protected Page login(String user, String password) throws IOException {
        cookies = new CookieManager();
        get("/login.do");
        return post("/j_security_check", "j_username", user, "j_password", password);
    }

    protected Page get(String path) throws IOException {
        return request(BASE + path, null);
    }

    /** Posts name/value pairs (form-urlencoded). */
    protected Page post(String path, String... nameValues) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < nameValues.length; i += 2) {
            sb.append(i == 0 ? "" : "&").append(URLEncoder.encode(nameValues[i], StandardCharsets.UTF_8))
              .append('=').append(URLEncoder.encode(nameValues[i + 1], StandardCharsets.UTF_8));
        }
        return request(BASE + path, sb.toString());
    }

    private Page request(String url, String form) throws IOException {
        int waits = 0;
        for (int hop = 0; hop < 10; hop++) {
            URI uri = URI.create(url);
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            int code;
            try {
                code = send(con, uri, form);
            } catch (java.net.SocketException e) {
                // the server is being restarted (bash 002_receiver/tomcat.sh): wait for it
                if (++waits > 45) throw e;
                try { Thread.sleep(2000); } catch (InterruptedException ie) { throw e; }
                hop--;
                continue;
            }
            cookies.put(uri, con.getHeaderFields());
            String location = con.getHeaderField("Location");
            if (code >= 300 && code < 400 && location != null) {
                url = uri.resolve(location).toString();
                form = null;
                continue;
            }
            Page page = new Page();
            page.code = code;
            page.url = url;
            InputStream in = code >= 400 ? con.getErrorStream() : con.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                in.transferTo(body);
                in.close();
            }
            page.body = body.toString(StandardCharsets.UTF_8);
            return page;
        }
        throw new IOException("too many redirects: " + url);
    }

    private int send(HttpURLConnection con, URI uri, String form) throws IOException {
        con.setInstanceFollowRedirects(false);
        for (Map.Entry<String, List<String>> h : cookies.get(uri, Map.of()).entrySet()) {
            for (String v : h.getValue()) {
                con.addRequestProperty(h.getKey(), v);
            }
        }
        if (form != null) {
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = con.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        return con.getResponseCode();
    }

    /** Runs an INSERT/UPDATE/DELETE with ? parameters on catcherng; gives the row count. */
    protected static int sql(String statement, Object... params) throws Exception {
        try (Connection con = DriverManager.getConnection(DB_URL);
             PreparedStatement ps = con.prepareStatement(statement)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            return ps.executeUpdate();
        }
    }

    /** The first column of the first row of a query with ? parameters on catcherng, or null. */
    protected static String query(String statement, Object... params) throws Exception {
        try (Connection con = DriverManager.getConnection(DB_URL);
             PreparedStatement ps = con.prepareStatement(statement)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }
}
