/*
 * Checks JsonMapper's reading and writing on small inputs. Lists of models are read only from
 * elements wrapped in an object keyed by the model name, and written the same way so they read
 * back. Requests serialise their query under one q key, and fields marked as not for the JSON are
 * left out.
 */
package unnamed;

import com.gartenix.business.model.Class;
import com.gartenix.business.packet.CurriculumScheduleListRequest;
import com.gartenix.business.query.ClassListResponseQuery;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The JSON rules that the reader and the writer rest on. */
@RunWith(RobolectricTestRunner.class)
public class JsonMapperTest {

	@Test
	public void readsWrappedListElementsAndDropsUnwrappedOnes() throws Exception {
		// The first element is wrapped as {"class":{...}} and is kept; the bare {"id":6} is
		// dropped, so total says 2 while the list holds 1.
		ClassListResponseQuery q = JsonMapper.fromJson("{\"status\":0,\"total\":2,\"classes\":"
				+ "[{\"class\":{\"id\":5,\"name\":\"软件1班\",\"status\":2}},{\"id\":6}]}", ClassListResponseQuery.class);
		assertEquals(2, q.getTotal());
		assertEquals(1, q.getClasses().size());
		assertEquals(5, q.getClasses().get(0).getId());
		// The JSON key status lands in tableEntryStatus.
		assertEquals(2, q.getClasses().get(0).getTableEntryStatus());
	}

	@Test
	public void writesOneQOfTheMostDerivedQuery() throws Exception {
		CurriculumScheduleListRequest request = new CurriculumScheduleListRequest();
		request.getQuery().setWeek(3);
		String json = request.toString();
		JSONObject q = new JSONObject(json).getJSONObject("q");
		assertEquals(3, q.getInt("week"));
		assertTrue(q.has("table"));
		// Equal first and last positions prove the q key is written only once.
		assertEquals(json.indexOf("\"q\""), json.lastIndexOf("\"q\""));
	}

	@Test
	public void writesAListOfNumbersOrStringsThatReadsBack() throws Exception {
		assertEquals(Arrays.asList(3, 7), JsonMapper.listFromJson(JsonMapper.toJson(Arrays.asList(3, 7)), Integer.class));
		// The embedded quotes must be escaped on writing and restored on reading.
		List<String> quoted = Arrays.asList("他说\"好\"");
		assertEquals(quoted, JsonMapper.listFromJson(JsonMapper.toJson(quoted), String.class));
	}

	@Test
	public void skipsNotCombinationFieldsAndWrapsListsSoTheReaderGetsThemBack() throws Exception {
		Class clazz = new Class();
		clazz.setId(9);
		clazz.setIsSelected(true);
		clazz.setTableEntryStatus(1);
		ClassListResponseQuery q = new ClassListResponseQuery();
		List<Class> classes = new ArrayList<Class>();
		classes.add(clazz);
		q.setClasses(classes);
		String json = JsonMapper.toJson(q);
		// isSelected is not written, while tableEntryStatus goes out under the key status.
		assertFalse(json.contains("isSelected"));
		assertTrue(json.contains("\"status\":1"));
		ClassListResponseQuery back = JsonMapper.fromJson(json, ClassListResponseQuery.class);
		assertEquals(9, back.getClasses().get(0).getId());
		// Read back, isSelected keeps its default false since the JSON never held it.
		assertFalse(back.getClasses().get(0).getIsSelected());
	}
}
