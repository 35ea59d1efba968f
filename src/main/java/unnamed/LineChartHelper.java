package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;

import com.gartenix.biqin.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;

/**
 * firstLabel and secondLabel are static and shared by every chart. Set them before calling
 * showSingleLine or showDoubleLine; they stay null otherwise.
 */
public class LineChartHelper {

    private static String firstLabel = null;
    private static String secondLabel = null;

    public static void showSingleLine(Context context, LineChart mChart, ArrayList<String> xVals, ArrayList<Entry> yVals) {


        // styleChart runs first, and the settings after it override part of it, for example x-axis
        // line width 5 becomes 0.5.
        styleChart(context, mChart);


        arp set1 = new arp(yVals, firstLabel);

        ArrayList<arp> dataSets = new ArrayList<arp>();

        set1.l(Color.parseColor("#671C05"));
        set1.c(false);

        set1.c(0);

        set1.a(new PercentFormatter());
        set1.c(10f);
        set1.n(Color.parseColor("#999999"));

        set1.b(Color.parseColor("#6EC215"));
        set1.d(Color.parseColor("#6EC215"));


        dataSets.add(set1); // add the datasets

        // create a data object with the datasets
        aro data = new aro(xVals, dataSets);

        mChart.setData(data);

        mChart.getLegend().e(false);
        mChart.n();


        mChart.setDescription("周数");
        mChart.setDescriptionColor(Color.parseColor("#999999"));

        mChart.b(2000, aqb.b.Linear);
        mChart.a(2000, aqb.b.Linear);
        mChart.invalidate();
        mChart.setBackgroundColor(16711680);

        mChart.setNoDataTextDescription("暂时没有数据哦");
        // 背景
        mChart.setDrawBorders(false);
        mChart.setDrawGridBackground(false);
        mChart.setEnabled(false);

        arc leftAxis = mChart.getAxisLeft();

        leftAxis.a(true);
        leftAxis.c(true);
        leftAxis.a(1f);


        leftAxis.b(Color.rgb(204, 204, 204));//设置划线的颜色
        leftAxis.i(true);
        leftAxis.c(Color.parseColor("#999999"));//设置字体颜色
        leftAxis.e(10f);
        leftAxis.a(Color.rgb(204, 204, 204));
        leftAxis.a(3f, 1f, 0f);   //虚线效果

        arb xAxis = mChart.getXAxis();
        xAxis.d(1);

        xAxis.c(Color.parseColor("#999999"));

        xAxis.a(0.5f); //小细线的宽度
        xAxis.b(Color.rgb(204, 204, 204)); //小细线的颜色

        // 设置点击时展示的view
        ChartMarkerView mv = new ChartMarkerView(context, R.layout.marker_view);
        mChart.setMarkerView(mv);

        // 设置x轴方向为可以滑动查看折线图
        Matrix matrix = new Matrix();
        // Doubling only the x scale leaves half of the x range on screen, so the chart scrolls
        // horizontally.
        matrix.postScale(2/*放大倍数*/, 1);
        mChart.getViewPortHandler().a(matrix, mChart, false);
        int cur = DateUtils.getCurrentWeek();
        // Only a current week in the upper half of the labels, and still inside them, triggers
        // mChart.a. With 20 labels this means weeks 11 to 19.
        if (cur < xVals.size() && cur > xVals.size() / 2)
            mChart.a((float) cur);
    }

    /**
     * Uses the same styleChart base as showSingleLine. The second line is drawn with the dash
     * settings from set2.a.
     */
    public static void showDoubleLine(Context context, LineChart mChart, ArrayList<String> xVals, ArrayList<Entry> yVals1, ArrayList<Entry> yVals2) {
        styleChart(context, mChart);

        arp set1 = new arp(yVals1, firstLabel);
        set1.l(Color.RED);

        set1.b(Color.RED);
        set1.c(false);

        // 直线2

        arp set2 = new arp(yVals2, secondLabel);
        set2.a(10f, 10f, 0f);
        set2.l(Color.parseColor("#66CDAA"));

        set2.b(Color.parseColor("#66CDAA"));
        set2.c(false);

        ArrayList<arp> dataSets = new ArrayList<arp>();

        dataSets.add(set1); // add the datasets
        dataSets.add(set2);
        // create a data object with the datasets
        aro data = new aro(xVals, dataSets);

        mChart.setData(data);
        mChart.b(2000, aqb.b.Linear);
        mChart.a(2000, aqb.b.Linear);
        mChart.invalidate();


    }

    private static void styleChart(Context context, LineChart mChart) {
        // 基本操作:
        mChart.setTouchEnabled(true);
        mChart.setScaleEnabled(false);

        mChart.getLegend().a(aqy.b.LINE);

        arb xAxis = mChart.getXAxis();
        xAxis.a(arb.a.BOTTOM);
        xAxis.b(Color.parseColor("#66CDAA"));

        xAxis.a(5f); //小细线的宽度
        xAxis.a(false);
        xAxis.e(true);

        arc leftAxis = mChart.getAxisLeft();
        leftAxis.b(Color.parseColor("#66CDAA"));
        leftAxis.a(5f); //小细线的宽度
        leftAxis.a(false);

        // 隐藏右侧的坐标刻度
        mChart.getAxisRight().e(false);
        mChart.setDragEnabled(true);

    }

    public static void setFirstLabel(String firstLabel) {
        LineChartHelper.firstLabel = firstLabel;
    }

    public static void setSecondLabel(String secondLabel) {
        LineChartHelper.secondLabel = secondLabel;
    }
}
