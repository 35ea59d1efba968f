/*
 * Contract for a date picker holding a year, a month and a selected day.
 */
package unnamed;

public interface DatePickerView {

	void setDate(int year, int month);

	void setYear(int year);

	int getYear();

	void setMonth(int month);

	int getMonth();

	int getCurrentDay();

	void setSelectedDay(int day);

	int getSelectedDay();

}
