/*
 * Serializable record of one timetable entry: period, day, description, teacher, room, a start
 * position and a span count, each with a getter and setter. Apart from the defaults it enforces no
 * rules, so any int or null string is accepted.
 */
package unnamed;

import java.io.Serializable;

public class Course implements Serializable{

	/**
	 * Fixed, so serialized instances stay readable across recompiles as long as the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = -9121734039844677432L;

	private int period;
	private int day;
	private String description;
	private int startPosition;
	/**
	 * Defaults to 2 under both constructors, since neither sets it; startPosition likewise stays
	 * 0.
	 */
	private int spanCount=2;
	private String teacher;
	private String room;

	public Course(){};

	public Course(int period, int day, String des) {
		super();
		this.period = period;
		this.day = day;
		this.description = des;
	}
	public int getPeriod() {
		return period;
	}
	public void setPeriod(int jieci) {
		this.period = jieci;
	}
	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public String getDescription() {
		return description;
	}
	public void setDescription(String des) {
		this.description = des;
	}
	public int getStartPosition() {
		return startPosition;
	}
	public void setStartPosition(int startPosition) {
		this.startPosition = startPosition;
	}
	public int getSpanCount() {
		return spanCount;
	}
	public void setSpanCount(int spanCount) {
		this.spanCount = spanCount;
	}

	@Override
	public String toString() {
		// Leaves out teacher, room and startPosition, and its labels use other names than the
		// fields.
		return "Course [jieci=" + period + ", day=" + day
				+ ", des=" + description + ", spanNun=" + spanCount + "]";
	}

	public String getTeacher() {
		return teacher;
	}

	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}

	public String getRoom() {
		return room;
	}

	public void setRoom(String room) {
		this.room = room;
	}

}
