/*
 * Static list of platform paths. The API paths are appended to baseUrl by KyzhLib.request. The
 * page paths already carry a query string and are passed to page or to the activities' startPage.
 * A few absolute addresses are kept for direct use. All fields are public and non-final.
 */
package sdk.core.impl.url;

import sdk.core.impl.session.UserSession;

/**
 * 平台接口与页面地址；path 为 baseUrl 下的路径
 */
public class WebUrls {
    // 接口
    public static String loginPath = "sdk/login";
    public static String tokenLoginPath = "sdk/token_login";
    public static String payPath = "sdk/pay";
    public static String rolePath = "sdk/role";
    public static String noticePath = "sdk/notice";

    // 页面（已带查询串，page() 再追加 &appid= 等会话参数）
    public static String taskCenterPath = "h5/task?from=sdk";
    public static String rebatePath = "h5/rebate?from=sdk";
    public static String redPacketPath = "h5/redpacket?from=sdk";
    public static String realNamePath = "h5/realname?from=sdk";
    public static String userCenterPath = "h5/usercenter?from=sdk";
    public static String ballPath = "h5/ball?from=sdk";
    public static String openServicePath = "h5/openservice?from=sdk";
    public static String aboutPath = "h5/about?from=sdk";
    public static String servicePath = "h5/service?from=sdk";
    public static String couponPath = "h5/coupon?from=sdk";
    public static String bindEmailPath = "h5/bindemail?from=sdk";
    public static String unbindEmailPath = "h5/unbindemail?from=sdk";
    public static String giftPath = "h5/gift?from=sdk";
    public static String newsPath = "h5/news?from=sdk";
    public static String changePasswordPath = "h5/password?from=sdk";
    public static String payHistoryPath = "h5/payhistory?from=sdk";
    public static String bindPhonePath = "h5/bindphone?from=sdk";
    public static String unbindPhonePath = "h5/unbindphone?from=sdk";

    public static String userAgreementUrl = "https://www.portal.example/agreement.html";
    public static String privacyPolicyUrl = "https://www.portal.example/privacy.html";
    /**
     * Ends with token=, so a value appended directly becomes that parameter.
     */
    public static String logOffUrl = "https://m.portal.example/logoff?token=";
    public static String downloadUrl = "https://file.portal.example/download.html";

    /**
     * baseUrl 下的页面，带上当前会话参数
     */
    public static String page(String path) {
        // Joins with & because every page path already contains ?from=sdk. For example,
        // page(ballPath) gives baseUrl + h5/ball?from=sdk&appid=…&uid=…&token=…&member_id=…, using
        // the session values at the moment of the call.
        return UserSession.baseUrl + path + "&appid=" + UserSession.appId + "&uid=" + UserSession.uid + "&token=" + UserSession.token + "&member_id=" + UserSession.memberId;
    }
}
