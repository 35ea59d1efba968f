/*
 * Checks QueryAction's lookups by value and by position and its trip through JsonMapper. Values
 * run 1 to 6, positions 0 to 5, and anything outside those ranges gives null.
 */
package unnamed;

import com.gartenix.openapi.model.ListRequestQuery;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The action travels as its value 1..6; fromValue and its aliases take that value, while
 * actionOf/fromIndex take a position (0 gives ONE), as the type-1 and checkbox-tag callers pass.
 */
@RunWith(RobolectricTestRunner.class)
public class QueryActionTest {

	@Test
	public void valuesGoOnTheWireAndPositionsAreOneLess() throws Exception {
		for (int value = 1; value <= 6; value++) {
			assertEquals(value, QueryAction.fromValue(value).getValue());
			assertEquals(value, QueryAction.fromType(value).getValue());
			assertEquals(value, QueryAction.fromCode(value).getValue());
			assertEquals(value, QueryAction.getAction(value).getValue());
			// Positions are one less: actionOf(2) gives THREE, whose value is 3.
			assertEquals(value, QueryAction.actionOf(value - 1).getValue());
			assertEquals(value, QueryAction.fromIndex(value - 1).getValue());
		}
		assertNull(QueryAction.fromValue(0));
		assertNull(QueryAction.fromIndex(-1));
		// 0 is not a value, and -1 and 6 are not positions.
		assertNull(QueryAction.actionOf(6));

		ListRequestQuery query = new ListRequestQuery();
		query.setAction(QueryAction.actionOf(3 - 1));
		JSONObject json = new JSONObject(JsonMapper.toJson(query));
		// Position 2 is written as the value 3 and reads back as THREE.
		assertEquals(3, json.getInt("action"));
		assertEquals(QueryAction.THREE, JsonMapper.fromJson(json.toString(), ListRequestQuery.class).getAction());
	}
}
