/*
 * Formats chart numbers, both data-set values and axis labels, as whole numbers with locale digit
 * grouping followed by a percent sign. For example, 12345.6 rounds to 12346 and prints as 12,346%
 * in a locale that groups with commas.
 */
package unnamed;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/**
 * Custom formatter that formats the y-values of the chart to a "percentage" format.
 */
public class PercentFormatter implements ValueFormatter, YAxisValueFormatter {

    protected DecimalFormat formatter;

    public PercentFormatter() {
        formatter = new DecimalFormat("###,###,##0");
    }

    /**
     * The given DecimalFormat is used as is, so callers choose the decimals and rounding.
     */
    public PercentFormatter(DecimalFormat format) {
        this.formatter = format;
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return formatter.format(value) + "%";
    }

    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        return formatter.format(value) + "%";
    }
}
