/*
 * Holds the server base address and the URLs built from it. setBaseUrl moves the app to another
 * server: it rebuilds the derived URL strings, then recreates the two request clients that take
 * apiUrl. The production address can be overridden at startup through a JVM system property.
 */
package unnamed;

import com.gartenix.biqin.app.MApplication;
import com.gartenix.openapi.net.AIIRequest;

public class ApiConfig {

    public static final boolean DEBUG = false;
    public static final String SUPER_BASE_URL = System.getProperty("biqin.superBaseUrl", "https://super.attendance.example");// 正式网站
    public static final String TEST_BASE_URL = "http://test.attendance.example";// 测试网站

    /**
     * Starts at the production address, so every derived field below points there until setBaseUrl
     * runs.
     */
    public static String baseUrl = SUPER_BASE_URL;

    public static String apiUrl = baseUrl + "/api";

    public static String uploadUrl = baseUrl + "/uploadfiles/";
    public static String aboutUrl = baseUrl + "/index/cindex/aabout";
    public static String dutyUrl = baseUrl + "/index/cindex/aduty";
    /**
     * Copied once at class load, and setBaseUrl does not reassign it.
     */
    public static String appApiUrl = apiUrl;

    /**
     * Final, so it keeps the base URL from class load and is not rebuilt by setBaseUrl.
     */
    public static final String versionUrl = baseUrl + "/version.php";//版本更新接口

    /**
     * The string fields must be reassigned before the clients are built, because both constructors
     * read the new apiUrl. When no MApplication instance exists yet, only the strings change.
     */
    public static final void setBaseUrl(String baseUrl) {
        ApiConfig.baseUrl = baseUrl;
        apiUrl = ApiConfig.baseUrl + "/api";
        uploadUrl = ApiConfig.baseUrl + "/uploadfiles/";
        aboutUrl = ApiConfig.baseUrl + "/index/cindex/aabout";
        dutyUrl = ApiConfig.baseUrl + "/index/cindex/aduty";
        if (MApplication.getInstance() != null) {
            MApplication.apiRequest = new AIIRequest(MApplication.getAppContext(), ApiConfig.apiUrl);
        }
        if (MApplication.getInstance() != null) {
            MApplication.dataManager = new ApiClient(MApplication.getAppContext(), ApiConfig.apiUrl);
        }
    }
}
