/*
 * Process-wide constants and mutable static state. It holds preference and intent keys, the
 * broadcast action strings in IntentActions, the logged-in user and the settings response, a
 * pending counter and the upload directory. None of the static state is persisted here.
 */
package unnamed;

import android.os.Environment;

import com.gartenix.business.model.User;
import com.gartenix.business.query.SettingReponseQuery;

public class AppConstants {

    public static final String SCHOOL_DOMAIN_KEY = "schoolDomainName";
    public static final String DEVICE_UUID = "fda50693-a4e2-4fb1-afcf-c6eb07647825";
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    /** 当前登录的用户 */
    public static User currentUser;
    /**
     * Shared mutable static, visible to and overwritable by any code in the process, and null
     * until something assigns it.
     */
    public static SettingReponseQuery settingResponse;
    /**
     * Defaults to 0 until set.
     */
    public static int pendingCount;

    /**
     * Built once at class load from the external storage root, and not final, so other code may
     * reassign it.
     */
    public static String UPLOAD_DIR = Environment.getExternalStorageDirectory() + "/file/com.gartenix.biqin/uploadfiles/";

    /**
     * Action and extra names used as Intent keys, so senders and receivers must use the same
     * constants.
     */
    public static class IntentActions {

        public static final String EXTRA_BUNDLE               =  "INTENT_BUNDLE";
        public static final String ACTION_REFRESH_USER        = "com.gartenix.biqin.ACTION_REFRESH_USER";
        public static final String ACTION_NOTIFICATION = "com.gartenix.biqin.notification";
        public static final String ACTION_REFRESH_HOME = "com.gartenix.biqin.refresh_home";
        public static final String ACTION_REFRESH_COURSE_APPROVE="com.gartenix.biqin.REFRESH_COURSE_APPROVE";
        public static final String ACTION_REFRESH_ATTENDANCE="com.gartenix.biqin.refresh_attendance_details";

    }

    /**
     * Named boolean values.
     */
    public static class Flags {
        public static final boolean FLAG_ENABLED = true;
        public static final boolean FLAG_DISABLED = false;
    }

}
