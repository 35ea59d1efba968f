/*
 * Logs in through MApplication.dataManager with a UserLoginRequestQuery and records what the
 * callback receives. login() blocks until onFinish has run, then hands the callback back for the
 * test to read its success or error fields.
 */
package unnamed;

import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.testing.StandIn;
import com.gartenix.business.query.UserLoginRequestQuery;
import com.gartenix.openapi.model.ResponseQuery;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The query-style client, as MApplication builds it, against the stand-in school server. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	/**
	 * Records success, error and status; finished marks the end of a request and is the only thing
	 * login() waits for.
	 */
	static class LoginCallback extends ResponseCallback<ResponseQuery> {
		ResponseQuery success;
		String error;
		int status;
		boolean finished;

		LoginCallback() {
			// The false is passed through to ResponseCallback as given.
			super(RuntimeEnvironment.getApplication(), false);
		}

		@Override
		public void onSuccess(ResponseQuery data, int requestId) {
			success = data;
		}

		@Override
		public void onError(String message, int status, int requestId) {
			error = message;
			this.status = status;
		}

		@Override
		public void onFinish(int requestId) {
			finished = true;
		}
	}

	private LoginCallback login(String password) throws Exception {
		UserLoginRequestQuery query = new UserLoginRequestQuery();
		query.setNamespace("UserLogin");
		query.setCode(StandIn.SCHOOL_CODE);
		query.setName("2016110101");
		query.setPassword(password);
		final LoginCallback callback = new LoginCallback();
		MApplication.dataManager.request(query, callback);
		// Both tests rely on onFinish being reached, on success and on error alike.
		StandIn.idleUntil(() -> callback.finished);
		return callback;
	}

	@Test
	public void rightPasswordLogsInAndKeepsTheSession() throws Exception {
		// Clearing the session first makes the non-empty check below prove the login set it.
		FileUtil.sessionId = "";
		LoginCallback callback = login("123456");
		assertNull(callback.error);
		assertEquals(1001, callback.success.getId());
		assertFalse(FileUtil.sessionId.isEmpty());
		// The session must also be stored under the key sessonId, spelled as it stands.
		assertEquals(FileUtil.sessionId, DensityUtil.getString(RuntimeEnvironment.getApplication(), "sessonId"));
	}

	@Test
	public void wrongPasswordComesBackAsTheServersError() throws Exception {
		LoginCallback callback = login("654321");
		assertNull(callback.success);
		// An error carries a nonzero status and a non-empty message, and success stays null.
		assertTrue(callback.status != 0);
		assertFalse(callback.error.isEmpty());
	}
}
