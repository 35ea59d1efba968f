/*
 * Serializable holder for a province name and its cities, each City2 carrying its own area list,
 * forming a province, city, area tree.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

public class Province implements Serializable {
	public String name;
	public List<City2> cities;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<City2> getCities() {
		return cities;
	}

	public void setCities(List<City2> cities) {
		this.cities = cities;
	}

}
