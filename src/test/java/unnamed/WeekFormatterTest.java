package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The user-type groups every role screen branches on (A leader 4,6,7,8; B teacher 2,5,6,8;
 * C instructor 3,5,7,8), and UserTypeUtil answering the same under its own names.
 */
public class WeekFormatterTest {

	@Test
	public void userTypesFallIntoTheirRoleGroups() {
		// type: leader, teacher, instructor
		boolean[][] expected = {
				{false, false, false}, // 0 unknown
				{false, false, false}, // 1 student
				{false, true, false},  // 2 teacher
				{false, false, true},  // 3 instructor
				{true, false, false},  // 4 leader
				{false, true, true},   // 5 teacher + instructor
				{true, true, false},   // 6 leader + teacher
				{true, false, true},   // 7 leader + instructor
				{true, true, true},    // 8 all three
				{false, false, false}, // 9 unknown
		};
		for (int type = 0; type < expected.length; type++) {
			String at = "type " + type;
			assertEquals(at, expected[type][0], WeekFormatter.matchesGroupA(type));
			assertEquals(at, expected[type][1], WeekFormatter.matchesGroupB(type));
			assertEquals(at, expected[type][2], WeekFormatter.matchesGroupC(type));
			assertEquals(at, expected[type][0], UserTypeUtil.isSchoolLeader(type));
			assertEquals(at, expected[type][1], UserTypeUtil.isTeacher(type));
			assertEquals(at, expected[type][2], UserTypeUtil.isClassLeader(type));
		}
	}
}
