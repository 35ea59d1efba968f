/*
 * Serializable holder for a city name and its list of area names; Province keeps a list of these.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

public class City2 implements Serializable {
	public String name;
	/**
	 * Public, and the setter and getter pass the same list reference through without copying.
	 */
	public List<String> areas;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getAreas() {
		return areas;
	}

	public void setAreas(List<String> areas) {
		this.areas = areas;
	}

}
