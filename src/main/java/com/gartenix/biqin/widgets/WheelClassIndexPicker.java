/*
 * Joins two wheel pickers, inflated from a layout, into one control for choosing a start and an
 * end entry from the same twelve numbered labels. The class listens to both wheels and stores each
 * chosen position, made 1-based, in startIndex and endIndex, which callers read through the
 * getters. Appearance setters from the wheel interface go to both wheels. Int getters return the
 * shared value and throw when the wheels disagree, and boolean getters are true only when both
 * wheels are. Data, selection, listener, alignment and width-text members throw
 * UnsupportedOperationException, so content and selection change only inside this class.
 */
package com.gartenix.biqin.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.aigestudio.wheelpicker.IWheelPicker;
import com.aigestudio.wheelpicker.WheelPicker;
import com.gartenix.biqin.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.Debuggable;

public class WheelClassIndexPicker extends LinearLayout implements WheelPicker.OnItemSelectedListener,
        Debuggable,
        IWheelPicker {

    /**
     * 1-based number of the entry chosen on the start wheel. It holds 1, the first entry, until a
     * selection event replaces it.
     */
    private int startIndex;
    private int endIndex;

    /**
     * Returns the 1-based start entry, for example 3 when the third label is selected.
     */
    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    /**
     * Both wheels are looked up by id in the inflated layout, and onItemSelected tells them apart
     * by those same ids.
     */
    private WheelPicker startPicker, endPicker;

    public WheelClassIndexPicker(Context context) {
        this(context, null);
    }

    /**
     * Inflating with this view as the root attaches the layout's children to this LinearLayout, so
     * the findViewById calls must come after inflate or they would find nothing.
     */
    public WheelClassIndexPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);

        inflater.inflate(R.layout.view_wheel_classindex_picker, this);
        startPicker = (WheelPicker) findViewById(R.id.wheel_class_index_picker_start);
        endPicker = (WheelPicker) findViewById(R.id.wheel_class_index_picker_end);

        // This object is the listener for both wheels, which is why the public
        // setOnItemSelectedListener refuses outside listeners.
        startPicker.setOnItemSelectedListener(this);
        endPicker.setOnItemSelectedListener(this);
        // The loop runs i from 0 to 11 and writes numbers i + 1, so the labels go from 1 to 12.
        // The same list object is then passed to both wheels.
        List<String > data = new ArrayList<String>();
        for (int i = 0; i < 12; i++) {
            data.add("第" + (i + 1) + "节");
        }
        startPicker.setData(data);
        endPicker.setData(data);


        // Sets the text each wheel measures to size its items.
        startPicker.setMaximumWidthText("第0节");
        endPicker.setMaximumWidthText("第0节");

        startPicker.getData().get(0);

        // Both indices start at the first entry so the getters return a valid number before the
        // user scrolls.
        startIndex = 1;
        endIndex = 1;
    }

    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        // position is the 0-based index into the label list, so adding 1 gives the label's number:
        // position 4 stores 5. Events from any other picker id change nothing.
        if (picker.getId() == R.id.wheel_class_index_picker_start) {
            startIndex = position + 1;
        } else if (picker.getId() == R.id.wheel_class_index_picker_end) {
            endIndex = position + 1;
        }
    }

    @Override
    public void setDebug(boolean debug) {
        // Debug mode is passed on to both wheels.
        startPicker.setDebug(debug);
        endPicker.setDebug(debug);
    }

    @Override
    public int getVisibleItemCount() {
        // setVisibleItemCount always sets both wheels to the same count, which keeps this check
        // passing when that setter is the only way the counts are changed.
        if(startPicker.getVisibleItemCount() !=  endPicker.getVisibleItemCount()){
            throw new ArithmeticException("Can not get visible item count correctly fromWheelDatePicker!");
        }
        return startPicker.getVisibleItemCount();
    }

    @Override
    public void setVisibleItemCount(int count) {
        // Writes the count to both wheels so the matching check in getVisibleItemCount holds.
        startPicker.setVisibleItemCount(count);
        endPicker.setVisibleItemCount(count);
    }

    @Override
    public boolean isCyclic() {
        // True only when both wheels are cyclic. One cyclic and one non-cyclic wheel reports
        // false.
        return startPicker.isCyclic() && endPicker.isCyclic();
    }

    @Override
    public void setCyclic(boolean cyclic) {
        startPicker.setCyclic(cyclic);
        endPicker.setCyclic(cyclic);
    }

    @Deprecated
    @Override
    public void setOnItemSelectedListener(WheelPicker.OnItemSelectedListener listener) {
        // The remaining deprecated overrides all throw, because the labels and selection are fixed
        // by the constructor and tracked through onItemSelected.
        throw new UnsupportedOperationException("You can not set OnItemSelectedListener forWheelDatePicker");
    }

    @Deprecated
    @Override
    public int getSelectedItemPosition() {
        throw new UnsupportedOperationException("You can not get position of selected item fromWheelDatePicker");
    }

    @Deprecated
    @Override
    public void setSelectedItemPosition(int position) {
        throw new UnsupportedOperationException("You can not set position of selected item forWheelDatePicker");
    }

    @Deprecated
    @Override
    public int getCurrentItemPosition() {
        throw new UnsupportedOperationException("You can not get position of current item fromWheelDatePicker");
    }

    @Deprecated
    @Override
    public List getData() {
        throw new UnsupportedOperationException("You can not get data source from WheelDatePicker");
    }

    @Deprecated
    @Override
    public void setData(List data) {
        throw new UnsupportedOperationException("You don't need to set data source forWheelDatePicker");
    }

    @Deprecated
    @Override
    public void setSameWidth(boolean hasSameWidth) {
        throw new UnsupportedOperationException("You don't need to set same width forWheelDatePicker");
    }

    @Deprecated
    @Override
    public boolean isSameWidth() {
        throw new UnsupportedOperationException("You don't need to set same width forWheelDatePicker");
    }

    @Deprecated
    @Override
    public void setOnWheelChangeListener(WheelPicker.OnWheelChangeListener onWheelChangeListener) {
        throw new UnsupportedOperationException("WheelDatePicker unsupport setOnWheelChangeListener");
    }

    @Deprecated
    @Override
    public String getMaximumWidthText() {
        throw new UnsupportedOperationException("You can not get maximum width text fromWheelDatePicker");
    }

    @Deprecated
    @Override
    public void setMaximumWidthText(String text) {
        throw new UnsupportedOperationException("You don't need to set maximum width text forWheelDatePicker");
    }

    @Deprecated
    @Override
    public int getMaximumWidthTextPosition() {
        throw new UnsupportedOperationException("You can not get maximum width text positionfrom WheelDatePicker");
    }

    @Deprecated
    @Override
    public void setMaximumWidthTextPosition(int position) {
        throw new UnsupportedOperationException("You don't need to set maximum width textposition for WheelDatePicker");
    }

    @Override
    public int getSelectedItemTextColor() {
        // Like the other int getters below, this returns the start wheel's value only after
        // checking that the end wheel matches, and it throws RuntimeException otherwise.
        if(startPicker.getSelectedItemTextColor() !=  endPicker.getSelectedItemTextColor()){
            throw new RuntimeException("Can not get color of selected item text correctly fromWheelDatePicker!");
        }
        return startPicker.getSelectedItemTextColor();
    }

    @Override
    public void setSelectedItemTextColor(int color) {
        // Setting both wheels together keeps getSelectedItemTextColor from throwing.
        startPicker.setSelectedItemTextColor(color);
        endPicker.setSelectedItemTextColor(color);
    }

    @Override
    public int getItemTextColor() {
        if(startPicker.getItemTextColor() !=  endPicker.getItemTextColor()){
            throw new RuntimeException("Can not get color of item text correctly fromWheelDatePicker!");
        }
        return startPicker.getItemTextColor();
    }

    @Override
    public void setItemTextColor(int color) {
        startPicker.setItemTextColor(color);
        endPicker.setItemTextColor(color);
    }

    @Override
    public int getItemTextSize() {
        if(startPicker.getItemTextSize() !=  endPicker.getItemTextSize()){
            throw new RuntimeException("Can not get size of item text correctly fromWheelDatePicker!");
        }
        return startPicker.getItemTextSize();
    }

    @Override
    public void setItemTextSize(int size) {
        startPicker.setItemTextSize(size);
        endPicker.setItemTextSize(size);
    }

    @Override
    public int getItemSpace() {
        if(startPicker.getItemSpace() !=  endPicker.getItemSpace()){
            throw new RuntimeException("Can not get item space correctly from WheelDatePicker!");
        }
        return startPicker.getItemSpace();
    }

    @Override
    public void setItemSpace(int space) {
        startPicker.setItemSpace(space);
        endPicker.setItemSpace(space);
    }

    @Override
    public void setIndicator(boolean hasIndicator) {
        startPicker.setIndicator(hasIndicator);
        endPicker.setIndicator(hasIndicator);
    }

    @Override
    public boolean isIndicator() {
        // True only when both wheels show the indicator.
        return startPicker.isIndicator() && endPicker.isIndicator();
    }

    @Override
    public int getIndicatorSize() {
        if(startPicker.getIndicatorSize() != endPicker.getIndicatorSize()){
            throw new RuntimeException("Can not get indicator size correctly from WheelDatePicker!");
        }
        return startPicker.getIndicatorSize();
    }

    @Override
    public void setIndicatorSize(int size) {
        startPicker.setIndicatorSize(size);
        endPicker.setIndicatorSize(size);
    }

    @Override
    public int getIndicatorColor() {
        if(startPicker.getIndicatorColor() != endPicker.getIndicatorColor()){
            throw new RuntimeException("Can not get indicator color correctly from WheelDatePicker!");
        }
        return startPicker.getIndicatorColor();
    }

    @Override
    public void setIndicatorColor(int color) {
        startPicker.setIndicatorColor(color);
        endPicker.setIndicatorColor(color);
    }

    @Override
    public void setCurtain(boolean hasCurtain) {
        startPicker.setCurtain(hasCurtain);
        endPicker.setCurtain(hasCurtain);
    }

    @Override
    public boolean isCurtain() {
        // True only when both wheels have the curtain.
        return startPicker.isCurtain() && endPicker.isCurtain();
    }

    @Override
    public int getCurtainColor() {
        if(startPicker.getCurtainColor() != endPicker.getCurtainColor()){
            throw new RuntimeException("Can not get curtain color correctly from WheelDatePicker!");
        }
        return startPicker.getCurtainColor();
    }

    @Override
    public void setCurtainColor(int color) {
        startPicker.setCurtainColor(color);
        endPicker.setCurtainColor(color);
    }

    @Override
    public void setAtmospheric(boolean hasAtmospheric) {
        startPicker.setAtmospheric(hasAtmospheric);
        endPicker.setAtmospheric(hasAtmospheric);
    }

    @Override
    public boolean isAtmospheric() {
        // True only when both wheels are atmospheric.
        return startPicker.isAtmospheric() && endPicker.isAtmospheric();
    }

    @Override
    public boolean isCurved() {
        // True only when both wheels are curved.
        return startPicker.isCurved() && endPicker.isCurved();
    }

    @Override
    public void setCurved(boolean isCurved) {
        startPicker.setCurved(isCurved);
        endPicker.setCurved(isCurved);
    }

    @Deprecated
    @Override
    public int getItemAlign() {
        // Alignment is also not exposed and throws like the other unsupported members.
        throw new UnsupportedOperationException("You can not get item align from WheelDatePicker");
    }

    @Deprecated
    @Override
    public void setItemAlign(int align) {
        throw new UnsupportedOperationException("You don't need to set item align forWheelDatePicker");
    }

    @Override
    public Typeface getTypeface() {
        // Typefaces are compared with equals, not with != as the int properties above are.
        if(!startPicker.getTypeface().equals(endPicker.getTypeface())){
            throw new RuntimeException("Can not get typeface correctly from WheelDatePicker!");
        }
        return startPicker.getTypeface();
    }

    @Override
    public void setTypeface(Typeface tf) {
        // Sets the same typeface on both wheels so the equals check in getTypeface passes.
        startPicker.setTypeface(tf);
        endPicker.setTypeface(tf);
    }
}
