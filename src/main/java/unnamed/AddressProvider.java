/*
 * Contract for a source that can be reset and report a province, city and area.
 */
package unnamed;

public interface AddressProvider {

	void reset();

	String getArea();

	String getCity();

	String getProvince();

}
