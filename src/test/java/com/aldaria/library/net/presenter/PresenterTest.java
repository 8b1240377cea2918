/*
 * Runs Presenter's request methods under Robolectric against local HTTP servers and checks which
 * callback each call reaches and with what. Each call gets a Reply, which stores the bean, failure
 * or error and sets done. await waits on that through Host.await and fails with "no callback" if
 * it returns false. setUp writes version data and two positions for SN1 into a JSON file, starts a
 * TagService on it, and points the presenter at its port. serve instead points the presenter at a
 * JDK HttpServer for the calls the service doesn't take.
 */
package com.aldaria.library.net.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.aldaria.library.base.util.AES;
import com.aldaria.library.base.util.DES3;
import com.aldaria.library.net.view.ISView;
import com.aldaria.library.net.view.IView;
import com.google.gson.Gson;
import com.norvelio.citytag.bean.GPSBeans;
import com.norvelio.citytag.bean.GpsDataBean;
import com.norvelio.citytag.bean.SuccessBean;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.Host;
import standin.TagService;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PresenterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private TagService service;
    private Presenter presenter;

    /**
     * Filled from the msg of serve's JSON answer, which echoes the request's method, path and
     * body.
     */
    public static class Answer {
        String msg;
    }

    /**
     * Implements both view interfaces, so one type can be handed to every Presenter method under
     * test.
     */
    static class Reply<T> implements IView<T>, ISView<T> {
        T bean;
        String fail;
        String error;
        boolean done;

        public void onSuccess(T t) { bean = t; done = true; }
        public void onFail(String msg) { fail = msg; done = true; }
        public void onFail(JSONObject object) { fail = object.toString(); done = true; }
        /**
         * A null message is stored as the text "null", so an error with no message still counts as
         * an answer.
         */
        public void onError(String msg) { error = String.valueOf(msg); done = true; }
    }

    @Before
    public void setUp() throws Exception {
        File json = folder.newFile("service.json");
        Files.write(json.toPath(), ("{\"version\":{\"appver\":\"9.9.9\",\"flag\":\"0\"},\"positions\":{\"SN1\":["
                + "{\"latitude\":22.5,\"longitude\":114.0,\"timestamp\":1000},"
                + "{\"latitude\":22.6,\"longitude\":114.1,\"timestamp\":3000}]}}").getBytes(StandardCharsets.UTF_8));
        service = new TagService(json);
        service.start(0);
        // Encoding is set on before each test, because a test below turns it off. setIsEncode
        // returns the presenter, so the calls chain.
        presenter = Presenter.getInstance(RuntimeEnvironment.getApplication()).setIsEncode(true);
        presenter.setIp("http://127.0.0.1:" + service.getPort());
    }

    @After
    public void tearDown() {
        service.stop();
    }

    private static <T> Reply<T> await(Reply<T> reply) throws InterruptedException {
        assertTrue("no callback", Host.await(() -> reply.done));
        return reply;
    }

    /**
     * Arguments alternate key and value: fields("a", "1") gives {a=1}, and no arguments give an
     * empty map. An odd count throws on the last key.
     */
    private static HashMap<String, String> fields(String... pairs) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * The request encryption both ways with the service stand-in: the service reads the DES3 request,
     * the app reads the positions that the service encrypted with the request's key.
     */
    @Test
    public void formPostsAreEncryptedBothWaysAndDeliverSuccessOrFail() throws Exception {
        Reply<SuccessBean> bind = new Reply<>();
        presenter.postFrom("/U/bind", fields("sn", "SN1", "phone", "123", "tagname", "key", "tagtype", "1"), SuccessBean.class, bind);
        String unique = await(bind).bean.getUnique();
        // The unique returned by bind is checked only for its length, then sent with /D/Gd.
        assertEquals(32, unique.length());

        Reply<GpsDataBean> gd = new Reply<>();
        presenter.postFrom1("/D/Gd", fields("sn", "SN1", "unique", unique), GpsDataBean.class, gd);
        GpsDataBean data = await(gd).bean;
        // Decrypting the data with the key sent beside it, using DES3 ECB, and parsing the result
        // gives the two positions written for SN1 in setUp.
        GPSBeans positions = new Gson().fromJson(DES3.des3DecodeECB(data.getKey(), data.getData()), GPSBeans.class);
        assertEquals(2, positions.getData().size());

        Reply<SuccessBean> other = new Reply<>();
        // A unique other than the one bind returned gets the failure message.
        presenter.postFrom("/D/Ld", fields("sn", "SN1", "unique", "another", "flag", "0"), SuccessBean.class, other);
        assertEquals("The tag is not bound", await(other).fail);

        Reply<SuccessBean> bare = new Reply<>();
        // With no fields at all, the request is refused.
        presenter.postFrom("/D/Ld", SuccessBean.class, bare);
        assertEquals("Invalid request", await(bare).fail);
    }

    /**
     * A server for the calls the tag service doesn't take: it answers /E/N with errNum N, /S/ with a
     * failure without data, others with their method, path and body (POST answers AES-encrypted, as
     * postJson reads them).
     */
    private HttpServer serve(List<String> requests) throws Exception {
        // The loopback address with port 0 lets the system choose a free port.
        // getAddress().getPort() below reads that port back for the presenter.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            String line = exchange.getRequestMethod() + " " + path;
            requests.add(line);
            // Double quotes become single quotes and whitespace runs become one space so the body
            // fits inside the msg string. For example, a JSON body {"a":"1"} is echoed as
            // {'a':'1'}.
            String answer = "{\"code\":\"0\",\"msg\":\"" + line + " " + body.replace("\"", "'").replaceAll("\\s+", " ") + "\"}";
            if (path.startsWith("/E/")) {
                // substring(3) keeps what follows "/E/", so /E/-1 answers errNum -1 and /E/7
                // answers errNum 7.
                answer = "{\"errNum\":" + path.substring(3) + ",\"errMsg\":\"busy\",\"retMsg\":\"try later\"}";
            } else if (path.startsWith("/S/")) {
                // Only the code field is replaced, so msg still carries the echo.
                answer = answer.replace("\"code\":\"0\"", "\"success\":false");
            } else if (line.startsWith("POST")) {
                // Any other POST gets its whole answer AES-encrypted and hex-encoded under a json
                // field. GET and PUT answers go out plain.
                answer = "{\"json\":\"" + AES.bytesToHexString(AES.encrypt(answer.getBytes(), "AES_KEY_16_BYTES")) + "\"}";
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            // The length is the byte count of the UTF-8 answer, which can differ from its
            // character count.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        presenter.setIp("http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    @Test
    public void jsonGetAndPutReachTheServer() throws Exception {
        List<String> requests = new ArrayList<>();
        HttpServer server = serve(requests);
        try {
            Reply<Answer> json = new Reply<>();
            presenter.postJson("/A/json", fields("a", "1"), Answer.class, json);
            // The fields went as a JSON body, so the echo shows {'a':'1'}.
            assertEquals("POST /A/json {'a':'1'}", await(json).bean.msg);
            Reply<Answer> get = new Reply<>();
            presenter.get("/A/get", fields(), Answer.class, get);
            // GET and PUT carry no body, so the echo ends with a space after the path.
            assertEquals("GET /A/get ", await(get).bean.msg);
            Reply<Answer> put = new Reply<>();
            presenter.put("/A/put", Answer.class, put);
            assertEquals("PUT /A/put ", await(put).bean.msg);
            // Each call reached the server exactly once.
            assertEquals(3, requests.size());
        } finally {
            server.stop(0);
        }
    }

    /**
     * A failure without data reads its msg, one without the language's msg is reported whole; a file
     * post without encryption sends its form fields beside the file.
     */
    @Test
    public void objectFailureReadsMsgAndPlainFilePostSendsItsFields() throws Exception {
        HttpServer server = serve(new ArrayList<>());
        try {
            Reply<SuccessBean> form = new Reply<>();
            presenter.postFrom("/S/form", fields("sn", "SN1"), SuccessBean.class, form);
            assertTrue(String.valueOf(await(form).fail).startsWith("{"));
            Reply<SuccessBean> object = new Reply<>();
            presenter.postFromOjbect("/S/object", new HashMap<>(fields("sn", "SN1")), SuccessBean.class, object);
            // The echo shows a form-encoded body that starts with a sid field.
            assertTrue(String.valueOf(await(object).fail).startsWith("POST /S/object sid="));
            Reply<SuccessBean> file = new Reply<>();
            // Encoding is off, so the empty a.png from the temporary folder goes out as plain
            // multipart with sn beside it.
            presenter.setIsEncode(false).postFile("/S/file", fields("sn", "SN1"), "img", folder.newFile("a.png").getPath(), SuccessBean.class, file);
            String sent = String.valueOf(await(file).fail);
            // Multipart names each field in a part header; the echo shows it with single quotes.
            assertTrue(sent, sent.contains("name='sn'") && sent.contains("SN1"));
        } finally {
            server.stop(0);
        }
    }

    /**
     * The converter turns a nonzero errNum into an error: errNum -1 reads retMsg, others errMsg.
     */
    @Test
    public void nonzeroErrNumIsAnError() throws Exception {
        HttpServer server = serve(new ArrayList<>());
        try {
            Reply<SuccessBean> form = new Reply<>();
            presenter.postFrom("/E/-1", fields("sn", "SN1"), SuccessBean.class, form);
            assertEquals("try later", await(form).error);
            Reply<Answer> get = new Reply<>();
            presenter.get("/E/7", fields(), Answer.class, get);
            assertEquals("busy", await(get).error);
        } finally {
            server.stop(0);
        }
    }
}
