/*
 * Sends login packets through MApplication.apiRequest and checks the typed reply it delivers to a
 * target object. login() fills a UserLoginRequest for account T2001, sends it with request id 7
 * and idles until the target holds a response.
 */
package com.gartenix.openapi.net;

import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.testing.StandIn;
import com.gartenix.business.packet.UserLoginRequest;
import com.gartenix.business.packet.UserLoginResponse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The packet-style client: a packet goes out under its namespace, its Response comes back typed. */
@RunWith(RobolectricTestRunner.class)
public class AIIRequestTest {

	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	/**
	 * Plain receiver with an onSuccess(UserLoginResponse, int) method; send is given this object
	 * and the test polls its response field.
	 */
	public static class Target {
		public UserLoginResponse response;
		public int requestId;

		public void onSuccess(UserLoginResponse response, int requestId) {
			this.response = response;
			this.requestId = requestId;
		}
	}

	private Target login(String password) throws Exception {
		UserLoginRequest request = new UserLoginRequest();
		request.getQuery().setCode(StandIn.SCHOOL_CODE);
		request.getQuery().setName("T2001");
		request.getQuery().setPassword(password);
		final Target target = new Target();
		MApplication.apiRequest.send(request, target, 7);
		// Only a filled response ends the wait, so the wrong-password case must also arrive
		// through onSuccess.
		StandIn.idleUntil(() -> target.response != null);
		return target;
	}

	@Test
	public void rightPasswordAnswersTheUserId() throws Exception {
		Target target = login("222222");
		// The id handed to send comes back unchanged.
		assertEquals(7, target.requestId);
		assertEquals("UserLogin", target.response.getNamespace());
		assertEquals(0, target.response.getQuery().getStatus());
		assertEquals(2001, target.response.getQuery().getId());
	}

	@Test
	public void wrongPasswordAnswersAStatus() throws Exception {
		Target target = login("111111");
		// A wrong password still yields a response, told apart by a nonzero status and an id of
		// zero or less.
		assertTrue(target.response.getQuery().getStatus() != 0);
		assertTrue(target.response.getQuery().getId() <= 0);
	}
}
