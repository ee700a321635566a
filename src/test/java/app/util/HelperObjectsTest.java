/*
 * Runs small scripts through storePackage and runToEnd, whose returned log is searched for
 * expected lines, to check fileWrapper and httpWrapper as seen from JavaScript. The HTTP test
 * starts a JDK HttpServer on a free loopback port, and @After stops it. The JDBC test needs a
 * MariaDB server on loopback port 3306 with database ectest and the given user. DatabaseHelper is
 * checked across a version change through its callback. The XOR, JSON and name-value helpers are
 * called directly.
 */
package app.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welririx.App;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.welririx.abtest.js.wrapper.ImportLibTest.runToEnd;
import static com.welririx.abtest.js.wrapper.ImportLibTest.storePackage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The script helper objects: files, HTTP, JDBC and SQLite, and the small JSON and text helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class HelperObjectsTest {
    private HttpServer server;

    /**
     * Stores a one-file package named helpers.iec holding main.js, runs it to the end, and returns
     * its log text for the assertions.
     */
    private static String run(String script) throws Exception {
        Map<String, byte[]> pkg = new LinkedHashMap<>();
        pkg.put("main.js", script.getBytes(StandardCharsets.UTF_8));
        storePackage("helpers.iec", pkg);
        return runToEnd();
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * The file starts as the four lines one, two, "three two" and four. After removeLine(f, 1,
     * 'two') and appending five, the lines are four and five, so that call dropped line one and
     * both lines containing two.
     */
    @Test
    public void scriptEditsFilesThroughFileWrapper() throws Exception {
        String dir = new File(App.getContext().getCacheDir(), "fw").getAbsolutePath();
        String log = run(String.join("\n",
                "var f = '" + dir + "/a.txt';",
                "fileWrapper.writeFile('one\\ntwo\\nthree two\\nfour', f);",
                "ecImporter.logi('line2=' + fileWrapper.readLine(f, 2));",
                "fileWrapper.removeLine(f, 1, 'two');",
                "fileWrapper.appendLine('five', f);",
                "ecImporter.logi('unwritable=' + fileWrapper.writeFile('x', f + '/x') + ' ' + fileWrapper.appendLine('x', f + '/x'));",
                "ecImporter.logi('lines=' + fileWrapper.readLines(f));",
                "ecImporter.logi('copy=' + fileWrapper.copy(f, '" + dir + "/b/c.txt'));",
                "ecImporter.logi('copied=' + fileWrapper.readFile('" + dir + "/b/c.txt'));",
                "ecImporter.logi('deleted=' + fileWrapper.deleteFile(f) + ' exists=' + fileWrapper.exists(f));",
                "fileWrapper.deleteRecursively('" + dir + "');",
                "ecImporter.logi('gone=' + !fileWrapper.exists('" + dir + "'));"));
        assertTrue(log, log.contains("line2=two"));
        assertTrue(log, log.contains("lines=[four, five]"));
        // The target path lies under a regular file, so it cannot be created, and both writeFile
        // and appendLine return false there.
        assertTrue(log, log.contains("unwritable=false false"));
        // The copy target's directory b does not exist beforehand, yet copy must succeed. The
        // copied text is read back with a newline after each line, including the last.
        assertTrue(log, log.contains("copy=true"));
        assertTrue(log, log.contains("copied=four\nfive\n"));
        // After deleteFile the path must no longer exist. deleteRecursively then removes the whole
        // directory, including b.
        assertTrue(log, log.contains("deleted=true exists=false"));
        assertTrue(log, log.contains("gone=true"));
    }

    /**
     * Sends the headers with the exact body length before writing the bytes. Closing the body
     * stream completes the exchange.
     */
    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws java.io.IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /**
     * Reads the whole request body as UTF-8, so an empty body gives "".
     */
    private static String body(HttpExchange ex) throws java.io.IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }

    @Test
    public void scriptTalksHttpThroughHttpWrapper() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // /echo sets cookie sid=42 and answers 201 with one line: method, raw query, X-Test
        // header, Cookie header, then body. Parts that are absent print as null, so each assertion
        // can check one wrapper feature.
        server.createContext("/echo", ex -> {
            ex.getResponseHeaders().add("Set-Cookie", "sid=42");
            String text = ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " h=" + ex.getRequestHeaders().getFirst("X-Test")
                    + " c=" + ex.getRequestHeaders().getFirst("Cookie") + " b=" + body(ex);
            reply(ex, 201, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        });
        // /file returns the fixed bytes FILEDATA. downloadFile must write them to a file whose dl
        // directory does not yet exist.
        server.createContext("/file", ex -> reply(ex, 200, "application/octet-stream", "FILEDATA".getBytes(StandardCharsets.UTF_8)));
        server.start();
        File upload = new File(App.getContext().getCacheDir(), "up.txt");
        FileUtils.writeText(upload, "uploaded content");
        File saved = new File(App.getContext().getCacheDir(), "dl/saved.bin");
        String log = run(String.join("\n",
                "var r = JSON.parse(httpWrapper.request(JSON.stringify({url:'" + base + "/echo?q=1', method:'GET',"
                        + " header:{'X-Test':'yes'}, cookie:{k:'v'}, timeout:5000})));",
                "ecImporter.logi('status=' + r.statusCode + ' body=' + r.body);",
                "var n = JSON.parse(httpWrapper.requestNested(JSON.stringify({url:'" + base + "/echo', method:'POST', data:{a:'b'}, timeout:5000})));",
                "ecImporter.logi('nested=' + n.cookie.sid + ' ' + n.body);",
                "ecImporter.logi('text=' + httpWrapper.getText('" + base + "/echo', 5000, {'X-Test':'t'}));",
                "ecImporter.logi('params=' + httpWrapper.getWithParams('" + base + "/echo', {x:'1'}, 5000, null));",
                "ecImporter.logi('json=' + httpWrapper.postJson('" + base + "/echo', '{\"k\":1}', 5000, null));",
                "ecImporter.logi('form=' + httpWrapper.postForm('" + base + "/echo', {f:'g'}, {up:'" + upload.getAbsolutePath() + "'}, 5000, null));",
                "ecImporter.logi('download=' + httpWrapper.downloadFile('" + base + "/file', new java.io.File('" + saved.getAbsolutePath() + "'), 5000, null));"));
        // request returns JSON with statusCode and body. The cookie map {k:'v'} must reach the
        // server as the Cookie header k=v.
        assertTrue(log, log.contains("status=201 body=GET q=1 h=yes c=k=v b="));
        // requestNested exposes response cookies as a map, so n.cookie.sid is 42. The data object
        // {a:'b'} is sent as the POST body a=b.
        assertTrue(log, log.contains("nested=42 POST"));
        assertTrue(log, log.contains("a=b"));
        // getText sends no query, so the raw query prints null, and it passes the given header.
        assertTrue(log, log.contains("text=GET null h=t"));
        assertTrue(log, log.contains("params=GET x=1"));
        // postJson sends the JSON string unchanged as the body, with no X-Test header or cookie.
        assertTrue(log, log.contains("json=POST null h=null c=null b={\"k\":1}"));
        // postForm must send the uploaded file's text inside the multipart body that /echo
        // reflects.
        assertTrue(log, log.contains("uploaded content"));
        assertTrue(log, log.contains("download=true"));
        assertEquals("FILEDATA", FileUtils.readText(saved));
    }

    @Test
    public void jdbcHelperWorksAgainstMariaDb() throws Exception {
        // Without a MariaDB server reachable with these settings, connect fails and getLastError
        // becomes the assertion message.
        String url = "jdbc:mariadb://127.0.0.1:3306/ectest";
        JdbcHelper db = new JdbcHelper();
        assertTrue(db.configure("org.mariadb.jdbc.Driver", url, "ec", "ecpass"));
        assertTrue(db.getLastError(), db.connect());
        // prepareStatement reports success as a boolean. executeUpdate then runs the prepared
        // statement.
        assertTrue(db.prepareStatement("DROP TABLE IF EXISTS people"));
        db.executeUpdate();
        assertTrue(db.prepareStatement("CREATE TABLE people (id INT PRIMARY KEY, name VARCHAR(20), ok BOOLEAN)"));
        db.executeUpdate();
        assertTrue(db.prepareStatement("INSERT INTO people VALUES (?, ?, ?)"));
        // Three parameter sets are queued with addBatch, and odd ids get ok true. The next
        // executeUpdate runs the whole batch and must report 3.
        for (int i = 1; i <= 3; i++) {
            db.setInt(1, i);
            db.setString(2, "p" + i);
            db.setBoolean(3, i % 2 == 1);
            assertTrue(db.addBatch());
        }
        assertEquals(3, db.executeUpdate());
        // Without addBatch, executeUpdate runs the current parameters once and must report 1 row,
        // for id 4.
        db.setInt(1, 4);
        db.setString(2, "p4");
        db.setBoolean(3, false);
        assertEquals(1, db.executeUpdate());
        // queryJson runs plain SQL and returns a JSON array of row objects keyed by column name.
        // Index 1 holds id 2, because of ORDER BY id.
        JSONArray all = new JSONArray(db.queryJson("SELECT id, name FROM people ORDER BY id"));
        assertEquals(4, all.length());
        assertEquals("p2", all.getJSONObject(1).getString("name"));
        // Ids run from 1 to 4, so only id 4 is above 3, and the prepared query must return one
        // row, p4.
        assertTrue(db.prepareStatement("SELECT name FROM people WHERE id > ? ORDER BY id"));
        db.setInt(1, 3);
        JSONArray some = new JSONArray(db.executePreparedQueryJson());
        assertEquals(1, some.length());
        assertEquals("p4", some.getJSONObject(0).getString("name"));

        // Invalid SQL must not throw. queryJson returns "[]" and records the error for
        // getLastError.
        assertEquals("[]", db.queryJson("SELEKT nothing"));
        assertNotNull(db.getLastError());
        assertTrue(db.closeStatement());
        assertTrue(db.closeConnection());
    }

    @Test
    public void databaseHelperCreatesAndUpgradesThroughItsCallback() {
        StringBuilder calls = new StringBuilder();
        DatabaseCallback callback = new DatabaseCallback() {
            @Override
            public void onCreate(SQLiteDatabase db) {
                calls.append("create;");
                db.execSQL("CREATE TABLE t (a TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                calls.append("upgrade ").append(oldVersion).append("->").append(newVersion).append(";");
                db.execSQL("ALTER TABLE t ADD COLUMN b TEXT");
            }
        };
        // Opening at version 1 runs onCreate. Reopening the same file at version 2 runs
        // onUpgrade(1, 2), which adds column b. The table ends with two columns, and the calls are
        // recorded in that order.
        new DatabaseHelper(App.getContext(), "h.db", null, 1, callback).getWritableDatabase().close();
        SQLiteDatabase db = new DatabaseHelper(App.getContext(), "h.db", null, 2, callback).getWritableDatabase();
        try (Cursor c = db.rawQuery("SELECT * FROM t", null)) {
            assertEquals(2, c.getColumnCount());
        }
        db.close();
        assertEquals("create;upgrade 1->2;", calls.toString());
    }

    @Test
    public void smallHelpersKeepTheirRules() throws Exception {
        // XOR encoding and decoding with the same key must return the original text, including
        // non-ASCII characters.
        assertEquals("秘密 text", CryptoUtil.xorDecode("key", CryptoUtil.xorEncode("key", "秘密 text")));
        // Malformed JSON makes fromJson, and parseQuery below, return null instead of throwing.
        assertNull(JsonUtils.fromJson("{not json", Map.class));
        JSONObject fallback = new JSONObject();
        // For a list input, toJsonOrDefault returns the very fallback object, checked with ==
        // rather than equals.
        assertTrue(JsonUtils.toJsonOrDefault(java.util.Arrays.asList(1, 2), fallback) == fallback);
        assertNull(JsonUtils.parseQuery("{bad"));
        assertEquals(2, new ParsedJsonArray("[1, 2]").length());
        // NameValuePair instances are equal when name and value match, and equal pairs share a
        // hashCode.
        assertEquals(new NameValuePair("a", "1"), new NameValuePair("a", "1"));
        assertFalse(new NameValuePair("a", "1").equals(new NameValuePair("a", "2")));
        assertEquals(new NameValuePair("a", "1").hashCode(), new NameValuePair("a", "1").hashCode());
    }
}
