package unnamed;

import com.github.mikephil.charting.data.Entry;

import java.text.DecimalFormat;

/**
 * Custom formatter that formats the y-values of the chart to a "percentage" format.
 */
public class PercentFormatter implements asi, ask {

    /**
     * The value label and the axis label share this pattern: grouping, no decimals. 12.5 becomes
     * "12%" under the default rounding.
     */
    protected DecimalFormat formatter;

    public PercentFormatter() {
        formatter = new DecimalFormat("###,###,##0");
    }

    public PercentFormatter(DecimalFormat format) {
        this.formatter = format;
    }

    @Override
    public String a(float value, Entry entry, int dataSetIndex, aul viewPortHandler) {
        return formatter.format(value) + "%";
    }

    @Override
    public String a(float value, arc yAxis) {
        return formatter.format(value) + "%";
    }
}
