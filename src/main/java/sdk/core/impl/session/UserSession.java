/*
 * Process-wide static session values: the platform base address and app id, plus the user fields
 * KyzhLib fills on login and partly clears on logout.
 */
package sdk.core.impl.session;

/**
 * 当前登录会话
 */
public class UserSession {
    /** 平台地址 */
    public static String baseUrl = "https://api.portal.example/";

    public static String appId = "";
    public static String uid = "";
    public static String token = "";
    public static String memberId = "";
    public static String userName = "";
    public static String smallNum = "";
    public static String userNameH = "";
    public static String idcardVerify = "";
    /** 登录接口返回的用户数据(JSON) */
    public static String loginInfo = "";
}
