/*
 * Sends real requests through SimpleRequestBody and OkhttpManager and checks what reaches one
 * shared OkhttpResultCallback. The callback stores the last status and payload in two fields. Each
 * step issues a request, waits in AppTestSupport.waitUntil until code is non-null, then asserts.
 * Code is set back to null before any further request in the same test.
 */
package okhttp3;

import com.drararia.reader.AppTestSupport;
import com.drararia.reader.bean.BookInfo;
import com.drararia.reader.bean.Category;
import com.drararia.reader.constant.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SimpleRequestBodyTest {
    /**
     * Volatile so that a write from whichever thread delivers the callback is seen by the polling
     * lambda; null means no reply has arrived yet.
     */
    private volatile Integer code;
    private volatile Object data;

    /**
     * Both callbacks write data before code, so by the time code is non-null, data already holds
     * the value from the same reply.
     */
    private final OkhttpResultCallback callback = new OkhttpResultCallback() {
        @Override
        public void onError(int c, String msg) {
            data = msg;
            code = c;
        }

        @Override
        public void onResponse(int c, Object d) {
            data = d;
            code = c;
        }
    };

    @Before
    public void setUp() {
        // Static state would otherwise carry over from an earlier test, the okhttp3 package's
        // included.
        AppTestSupport.reset();
    }

    @Test
    public void errorReplyGivesItsStatusAndTheKnownText() {
        new SimpleRequestBody.Builder().get().url(Constant.URL_HOST + "/appmaker/app_interface/2.2/nothere.php")
                .build().execute(callback, BaseResponseP.class);
        AppTestSupport.waitUntil(() -> code != null);
        assertEquals(404, (int) code);
        assertEquals("用户调用的服务API入口不存在", data);
    }

    @Test
    public void unparsableReplyOrCutBodyStillReachesTheCallback() throws Exception {
        // a JSON object where the category list expects an array
        new SimpleRequestBody.Builder().get().url(Constant.URL_HOST + "/appmaker/app_interface/2.2/userlogin.php")
                .build().execute(callback, Category.class);
        AppTestSupport.waitUntil(() -> code != null);
        assertEquals(1000, (int) code);

        code = null;
        // Port 0 picks a free port, and the socket is bound to loopback with a backlog of one. The
        // thread below serves exactly two connections in turn, then stops.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                // Each request is read one byte at a time until it ends with its terminator: a
                // blank line after a GET's headers, or the "--\r\n" after the closing multipart
                // boundary.
                for (String end : new String[]{"\r\n\r\n", "--\r\n"}) { // a GET, then a multipart upload
                    try (Socket s = server.accept()) {
                        StringBuilder got = new StringBuilder();
                        while (!got.toString().endsWith(end)) got.append((char) s.getInputStream().read());
                        // The header promises 100 body bytes but only 4 are sent before the socket
                        // closes, so the body is cut short. Both calls must still end in the
                        // callback, with 404.
                        s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"s\"".getBytes());
                    } catch (Exception ignored) {
                    }
                }
            }).start();
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/";
            new SimpleRequestBody.Builder().get().url(url).build().execute(callback);
            AppTestSupport.waitUntil(() -> code != null);
            assertEquals(404, (int) code);
            code = null;
            // One form field, an empty file list and null as the last argument are passed, and the
            // same cut reply is served.
            OkhttpManager.getInstance().uploadFile(callback, url, Collections.singletonMap("userId", "1"),
                    Collections.emptyList(), null);
            AppTestSupport.waitUntil(() -> code != null);
            assertEquals(404, (int) code);
        }
    }

    @Test
    public void formValuesArriveWhole() {
        // The same URL gets a JSON post and then a form post whose values hold &, =, space, % and
        // +. A later GET must return text containing both values exactly as sent.
        String url = "http://analytics.example:8089/imSdk/restfulApi/customEvents";
        new SimpleRequestBody.Builder().postFromJson().url(url).putParams("k", "a&b=c 100%")
                .build().execute(callback);
        AppTestSupport.waitUntil(() -> code != null);
        code = null;
        new SimpleRequestBody.Builder().postForm().url(url).putParams("data", "{\"k\":\"d&e+f\"}")
                .build().execute(callback);
        AppTestSupport.waitUntil(() -> code != null);
        code = null;
        new SimpleRequestBody.Builder().get().url("http://analytics.example:8089/_received")
                .putParams("path", "customEvents").build().execute(callback);
        AppTestSupport.waitUntil(() -> code != null);
        // The received text is the failure message, so a mismatch shows what arrived.
        assertTrue((String) data, ((String) data).contains("a&b=c 100%") && ((String) data).contains("d&e+f"));
    }

    @Test
    public void emptyListReplyGivesAnEmptyList() {
        // A count of 0 asks for no books. The reply must still be status 200 with an empty list;
        // Collections.emptyList() equals any empty List.
        new SimpleRequestBody.Builder().get().url(Constant.GET_RECOMEND).putParams("articleid", 1).putParams("count", 0)
                .build().execute(callback, BookInfo.class);
        AppTestSupport.waitUntil(() -> code != null);
        assertEquals(200, (int) code);
        assertEquals(Collections.emptyList(), data);
    }
}
