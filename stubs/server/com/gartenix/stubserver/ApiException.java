package com.gartenix.stubserver;

/**
 * A non-zero q.status with its desc. Ordinary errors use codes outside the ones the app treats
 * specially (1002, 1012, 1020, 1021, 1100, 1103, 1106, 1107); 1100 and 1107 are used only for
 * "login needed" and "logged in elsewhere".
 */
public class ApiException extends Exception {
	private static final long serialVersionUID = 1L;

	public static final int BAD_REQUEST = 1001;
	public static final int UNKNOWN_SCHOOL = 1003;
	public static final int WRONG_PASSWORD = 1004;
	public static final int WRONG_SMS_CODE = 1005;
	public static final int MOBILE_NOT_BOUND = 1006;
	public static final int MOBILE_TAKEN = 1008;
	public static final int NO_SUCH_USER = 1009;
	public static final int UNKNOWN_NAMESPACE = 1010;
	public static final int NO_FILES = 1011;
	public static final int LOGIN_NEEDED = 1100;
	public static final int LOGGED_IN_ELSEWHERE = 1107;
	public static final int SERVER_ERROR = 1500;

	private final int status;

	public ApiException(int status, String desc) {
		super(desc);
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public String getDesc() {
		return getMessage();
	}
}
