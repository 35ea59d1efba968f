/*
 * Contract for a year picker with an adjustable start year, end year and selected year.
 */
package unnamed;

public interface YearPickerView {

	void setYearRange(int yearStart, int yearEnd);

	void setYearStart(int yearStart);

	void setYearEnd(int yearEnd);

	int getYearStart();

	int getYearEnd();

	void setSelectedYear(int year);

	int getSelectedYear();

	int getCurrentYear();

}
