/*
 * Holds the server's numeric error codes and turns an error response body into a fixed Chinese
 * message for display.
 */
package okhttp3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every code is a static final int, so each one can be used as a case label in getMessage.
 */
public class ErrorCode {

    // 错误码定义
    /**
     * 参数异常错误
     */
    public static final int ERROR_PARAMS = 2001;
    /**
     * 参数为空
     */
    public static final int ERR_PARAM_EMPTY = 701;
    /**
     * 参数非法
     */
    public static final int ERR_PARAM_INVALID = 702;

    // 邮箱
    /**
     * 邮箱为空
     */
    public static final int ERR_EMAIL_EMPTY = 721;
    /**
     * 邮箱格式不合法
     */
    public static final int ERR_EMAIL_FORMAT = 722;
    /**
     * 邮箱已存在
     */
    public static final int ERR_EMAIL_DUPLICATE = 723;

    // 密码
    /**
     * 密码为空
     */
    public static final int ERR_PASSWORD_EMPTY = 731;

    // 用户名
    /**
     * 用户名为空
     */
    public static final int ERR_USERNAME_EMPTY = 741;

    // API定义
    /**
     * API 不存在
     */
    public static final int ERR_API_NOTFOUND = 1001;
    /**
     * 没有权限调用 API
     */
    public static final int ERR_API_DENIED = 1002;
    /**
     * API 未认证
     */
    public static final int ERR_API_UNAUTHENTICATED = 1003;

    // 帐户定义
    /**
     * 账户不存在
     */
    public static final int ERR_ACCOUNT_NOTFOUND = 1011;
    /**
     * 账户被禁用
     */
    public static final int ERR_ACCOUNT_DISABLED = 1012;

    //登录
    /**
     * 用户名／密码错误
     */
    public static final int ERR_ACCOUNT_LOGIN = 1013;

    // 验证码定义
    /**
     * 验证码创建失败
     */
    public static final int ERR_VCODE_CREATE = 1101;
    /**
     * 验证码为空
     */
    public static final int ERR_VCODE_EMPTY = 1102;
    /**
     * 验证码已经被使用
     */
    public static final int ERR_VCODE_USED = 1103;
    /**
     * 验证码错误
     */
    public static final int ERR_VCODE_WRONG = 1104;
    /**
     * 验证码过期了
     */
    public static final int ERR_VCODE_EXPIRED = 1105;
    /**
     * 在过去60秒曾经发送过验证码
     */
    public static final int ERR_VCODE_EXIST = 1106;

    /**
     * 没有网络
     */
    public static final int NOT_NETWORK = 404;
    /**
     * 后台未知异常
     */
    public static final int ERR_UNKNOWN_EXCEPTION = 700;


    /**
     * Parses the body as a JSON object and maps its code to a message. Text that is not a JSON
     * object yields the fixed unknown-error text instead of throwing.
     */
    public static String getErrorMsg(String data) {
        String msg;
        try {
            JSONObject jsonObject = new JSONObject(data);
            msg = getMessage(jsonObject);


        } catch (JSONException e) {
            e.printStackTrace();
            // Used in place of any server message when the body cannot be parsed as JSON.
            msg = "未知错误";
        }
        return msg;
    }

    private static String getMessage(JSONObject jsonObject) {
        // optInt returns 0 when "code" is missing or not numeric, and optString returns "" when
        // "message" is missing, so a body with neither field yields "".
        int code = jsonObject.optInt("code");
        String message = jsonObject.optString("message");
        // A known code replaces the server's message with a fixed text. Any other code, for
        // example 500, keeps the server's own "message" value.
        switch (code) {
            case ERR_PARAM_EMPTY:
                message = "传入参数为空";
                break;
            case ERR_PARAM_INVALID:
                message = "传入参数非法";
                break;
            case ERR_EMAIL_EMPTY:
                message = "邮件地址为空";
                break;
            case ERR_EMAIL_FORMAT:
                message = "邮件地址不合规范";
                break;
            case ERR_EMAIL_DUPLICATE:
                message = "邮件地址已经存在";
                break;
            case ERR_PASSWORD_EMPTY:
                message = "密码为空";
                break;
            case ERR_USERNAME_EMPTY:
                message = "用户名为空";
                break;
            case ERR_API_NOTFOUND:
                message = "用户调用的服务API入口不存在";
                break;
            case ERR_API_DENIED:
                message = "用户没有权限调用指定的API服务";
                break;
            case ERR_API_UNAUTHENTICATED:
                message = "请重新登录";
                break;
            case ERROR_PARAMS:
                message = "参数错误";
                break;
            case ERR_ACCOUNT_NOTFOUND:
                message = "账号不存在";
                break;
            case ERR_ACCOUNT_DISABLED:
                message = "账号被禁用";
                break;
            case ERR_ACCOUNT_LOGIN:
                message = "用户名／密码不匹配";
                break;
            case ERR_VCODE_CREATE:
                message = "创建验证码失败";
                break;
            case ERR_VCODE_EMPTY:
                message = "验证码为空";
                break;
            case ERR_VCODE_USED:
                message = "验证码已经被使用";
                break;
            case ERR_VCODE_WRONG:
                message = "验证码错误";
                break;
            case ERR_VCODE_EXPIRED:
                message = "验证码过期";
                break;
            case ERR_VCODE_EXIST:
                message = "在过去60秒曾经发送过验证码";
                break;
            // NOT_NETWORK is 404, so a body that carries code 404 is shown as a network check
            // message.
            case NOT_NETWORK:
                message = "请检查网络是否正常";
                break;
            case ERR_UNKNOWN_EXCEPTION:
                message = "后台未知异常错误";
                break;
        }

        // For an unknown code this is the server's message unchanged, and it may be "".
        return message;

    }


}
