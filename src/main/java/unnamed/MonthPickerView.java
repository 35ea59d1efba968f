/*
 * Contract for a month picker reporting the current month and a selected one.
 */
package unnamed;

public interface MonthPickerView {

	int getCurrentMonth();

	void setSelectedMonth(int month);

	int getSelectedMonth();

}
