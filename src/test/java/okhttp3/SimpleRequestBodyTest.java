package okhttp3;

import com.drararia.reader.AppTestSupport;
import com.drararia.reader.constant.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SimpleRequestBodyTest {
    private volatile Integer code;
    private volatile Object data;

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
}
