/*
 * Shows the highlighted chart entry's value in the marker's tvContent text view. The value is
 * formatted as a whole number with digit grouping and a percent sign. Both offsets are negative,
 * so the marker sits centred above the touched point.
 */
package unnamed;

import android.content.Context;
import android.widget.TextView;

import com.gartenix.biqin.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.text.DecimalFormat;

/**
 * Custom implementation of the MarkerView.
 */
public class ChartMarkerView extends MarkerView {
    private TextView contentView;
    protected DecimalFormat formatter;

    public ChartMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        contentView = (TextView) findViewById(R.id.tvContent);
        formatter = new DecimalFormat("###,###,##0");
    }

    // shows the entry's value as a percentage
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        contentView.setText(formatter.format(e.getVal()) + "%");
    }

    @Override
    public int getXOffset(float xpos) {
        // Half the width to the left centres the marker on the point; for example, a 120 px wide
        // marker shifts by -60, and the full height upward puts its bottom edge on the point.
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset(float ypos) {
        return -getHeight();
    }
}
