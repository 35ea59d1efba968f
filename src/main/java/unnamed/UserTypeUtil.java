package unnamed;

/**
 * The user-type groups under the names DayAttendanceFragment uses; WeekFormatter holds them.
 */
public class UserTypeUtil {

	/** 院领导 */
	public static boolean isSchoolLeader(int type) {
		return WeekFormatter.matchesGroupA(type);
	}

	/** 教官/带班 */
	public static boolean isClassLeader(int type) {
		return WeekFormatter.matchesGroupC(type);
	}

	/** 授课 */
	public static boolean isTeacher(int type) {
		return WeekFormatter.matchesGroupB(type);
	}
}
