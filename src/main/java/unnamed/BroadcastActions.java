package unnamed;

/**
 * Intent actions shared by the network layer and the screens, and the id of the signed-in user.
 */
public class BroadcastActions {

	/** Activity action of the login screen (declared on it in the manifest). */
	public static final String LOGIN = "com.gartenix.biqin.action.LOGIN";

	/** Broadcast sent when the server says the user signed in elsewhere. */
	public static final String LOGOUT = "com.gartenix.biqin.action.LOGOUT";

	/** The action MainStudentActivity's logout receiver listens to: the LOGOUT broadcast. */
	public static final String NOTIFICATION_ACTION = LOGOUT;

	/** Id of the signed-in user (from the last UserDetails response). */
	public static long userId;
}
