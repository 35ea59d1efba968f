/*
 * Static helpers that fill an MPAndroidChart LineChart from x-axis labels and y entries. Both show
 * methods first apply styleChart, which puts the x axis at the bottom, hides the right axis,
 * enables touch and drag and disables pinch scaling. They then build one or two LineDataSets named
 * by the static labels, wrap them in LineData and animate them. showSingleLine also restyles the
 * axes, attaches a ChartMarkerView, zooms the x axis two-fold and may scroll to the current week.
 * The labels are static state shared by every chart, so they must be set before a show call.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;

import com.gartenix.biqin.R;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;

public class LineChartHelper {

    /**
     * Dataset labels; both stay null until the setters are called, and a set is then built with a
     * null label.
     */
    private static String firstLabel = null;
    private static String secondLabel = null;

    public static void showSingleLine(Context context, LineChart mChart, ArrayList<String> xVals, ArrayList<Entry> yVals) {


        styleChart(context, mChart);


        // firstLabel is read here, so setFirstLabel must come before this call to name the set.
        LineDataSet set1 = new LineDataSet(yVals, firstLabel);

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();

        set1.setColor(Color.parseColor("#671C05"));
        set1.setDrawValues(false);

        set1.setHighLightColor(0);

        // The value text settings only matter if value drawing is turned back on, because
        // setDrawValues(false) above hides the values.
        set1.setValueFormatter(new PercentFormatter());
        set1.setValueTextSize(10f);
        set1.setValueTextColor(Color.parseColor("#999999"));

        set1.setCircleColor(Color.parseColor("#6EC215"));
        set1.setCircleColorHole(Color.parseColor("#6EC215"));


        dataSets.add(set1); // add the datasets

        // create a data object with the datasets
        LineData data = new LineData(xVals, dataSets);

        mChart.setData(data);

        mChart.getLegend().setEnabled(false);
        // fitScreen resets any zoom left over from an earlier call on the same chart before the
        // two-fold scale is applied further down.
        mChart.fitScreen();


        mChart.setDescription("周数");
        mChart.setDescriptionColor(Color.parseColor("#999999"));

        mChart.animateY(2000, Easing.EasingOption.Linear);
        mChart.animateX(2000, Easing.EasingOption.Linear);
        mChart.invalidate();
        mChart.setBackgroundColor(16711680);

        mChart.setNoDataTextDescription("暂时没有数据哦");
        // 背景
        mChart.setDrawBorders(false);
        mChart.setDrawGridBackground(false);
        mChart.setEnabled(false);

        // These left-axis settings come after styleChart, so they override its 5f axis width and
        // its choice to hide grid lines.
        YAxis leftAxis = mChart.getAxisLeft();

        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawLabels(true);
        leftAxis.setAxisLineWidth(1f);


        leftAxis.setAxisLineColor(Color.rgb(204, 204, 204));//设置划线的颜色
        // Keeps the left axis starting at 0, so the percent values are measured from zero.
        leftAxis.setStartAtZero(true);
        leftAxis.setTextColor(Color.parseColor("#999999"));//设置字体颜色
        leftAxis.setTextSize(10f);
        leftAxis.setGridColor(Color.rgb(204, 204, 204));
        leftAxis.enableGridDashedLine(3f, 1f, 0f);   //虚线效果

        XAxis xAxis = mChart.getXAxis();
        xAxis.setSpaceBetweenLabels(1);

        xAxis.setTextColor(Color.parseColor("#999999"));

        // Overrides the 5f x-axis line width set in styleChart.
        xAxis.setAxisLineWidth(0.5f); //小细线的宽度
        xAxis.setAxisLineColor(Color.rgb(204, 204, 204)); //小细线的颜色

        // 设置点击时展示的view
        ChartMarkerView mv = new ChartMarkerView(context, R.layout.marker_view);
        mChart.setMarkerView(mv);

        // 设置x轴方向为可以滑动查看折线图
        Matrix matrix = new Matrix();
        // Scaling the viewport matrix two-fold horizontally shows about half the labels at once,
        // for example 10 of 20; the rest is reached by dragging, which styleChart enables.
        matrix.postScale(2/*放大倍数*/, 1);
        mChart.getViewPortHandler().refresh(matrix, mChart, false);
        int cur = DateUtils.getCurrentWeek();
        // Only a current week in the upper half of the labels, and still inside them, triggers
        // mChart.moveViewToX. With 20 labels this means weeks 11 to 19.
        if (cur < xVals.size() && cur > xVals.size() / 2)
            mChart.moveViewToX((float) cur);
    }

    /**
     * Uses the same styleChart base as showSingleLine. The second line is drawn with the dash
     * settings from set2.enableDashedLine.
     */
    public static void showDoubleLine(Context context, LineChart mChart, ArrayList<String> xVals, ArrayList<Entry> yVals1, ArrayList<Entry> yVals2) {
        styleChart(context, mChart);

        LineDataSet set1 = new LineDataSet(yVals1, firstLabel);
        set1.setColor(Color.RED);

        set1.setCircleColor(Color.RED);
        set1.setDrawValues(false);

        // 直线2

        LineDataSet set2 = new LineDataSet(yVals2, secondLabel);
        set2.enableDashedLine(10f, 10f, 0f);
        set2.setColor(Color.parseColor("#66CDAA"));

        set2.setCircleColor(Color.parseColor("#66CDAA"));
        set2.setDrawValues(false);

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();

        dataSets.add(set1); // add the datasets
        dataSets.add(set2);
        // create a data object with the datasets
        LineData data = new LineData(xVals, dataSets);

        // Unlike showSingleLine, no marker, zoom or axis restyling is applied here, so the chart
        // keeps styleChart's axis look and its legend stays enabled.
        mChart.setData(data);
        mChart.animateY(2000, Easing.EasingOption.Linear);
        mChart.animateX(2000, Easing.EasingOption.Linear);
        mChart.invalidate();


    }

    /**
     * Common base style for both show methods; any setting applied after it, as in showSingleLine,
     * takes precedence.
     */
    private static void styleChart(Context context, LineChart mChart) {
        // 基本操作:
        mChart.setTouchEnabled(true);
        mChart.setScaleEnabled(false);

        mChart.getLegend().setForm(Legend.LegendForm.LINE);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineColor(Color.parseColor("#66CDAA"));

        xAxis.setAxisLineWidth(5f); //小细线的宽度
        xAxis.setDrawGridLines(false);
        xAxis.setEnabled(true);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setAxisLineColor(Color.parseColor("#66CDAA"));
        leftAxis.setAxisLineWidth(5f); //小细线的宽度
        leftAxis.setDrawGridLines(false);

        // 隐藏右侧的坐标刻度
        mChart.getAxisRight().setEnabled(false);
        mChart.setDragEnabled(true);

    }

    /**
     * The value persists for every later chart drawn through this class until it is replaced.
     */
    public static void setFirstLabel(String firstLabel) {
        LineChartHelper.firstLabel = firstLabel;
    }

    public static void setSecondLabel(String secondLabel) {
        LineChartHelper.secondLabel = secondLabel;
    }
}
