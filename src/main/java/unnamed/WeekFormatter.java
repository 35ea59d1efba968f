/*
 * Static helpers for showing course weeks. highlightMatches colours regex matches in a string.
 * classifyWeeks tells whether a Curriculum's week list covers every week, only odd weeks or only
 * even weeks. formatWeekList compresses a week list into range text ending in 周: it walks the list
 * once, collecting a pending run of consecutive or step-two values, and calls flushWeekRuns to
 * close that run before the next item starts.
 */
package unnamed;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.gartenix.business.model.Curriculum;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeekFormatter {

    /**
     * 将匹配到的字符串标颜色
     */
    public static SpannableStringBuilder highlightMatches(String input, String group1, int color) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(input);
        // group1 is compiled as a regex and each match gets its own span, e.g. "\\d+" on "1-16周"
        // colours "1" and "16"; with no match an unstyled copy is returned.
        Pattern weekPattern = Pattern.compile(group1);
        Matcher matcher = weekPattern.matcher(input);
        while (matcher.find()) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            spannable.setSpan(colorSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * 值为 4、6、7、8 之一时返回 true
     */
    public static boolean matchesGroupA(int input) {
        // 8 passes all three group checks, while 5, 6 and 7 each pass exactly two.
        if (input == 4 || input == 6 || input == 7 || input == 8)
            return true;
        else
            return false;
    }

    /**
     * 值为 2、5、6、8 之一时返回 true
     */
    public static boolean matchesGroupB(int input) {
        if (input == 2 || input == 5 || input == 6 || input == 8)
            return true;
        else
            return false;
    }

    /**
     * 值为 3、5、7、8 之一时返回 true
     */
    public static boolean matchesGroupC(int input) {
        if (input == 3 || input == 5 || input == 7 || input == 8)
            return true;
        else
            return false;
    }

    /**
     * 获取单双周情况
     *
     * @return 0:全周, 1:单周, 2:双周, -1:其他
     */
    public static int classifyWeeks(Curriculum kc, int semesterWeekCnt) {
        // Stays -1 when the week list is null or empty.
        int ret = -1;
        boolean singles = true;
        boolean doubles = true;
        // 判断出现单双周情况
        if (kc.getWeeksNum() != null) {
            // singles stays true only if every week is odd, and doubles only if every week is
            // even.
            for (Integer w : kc.getWeeksNum()) {

                if (w % 2 == 1) {
                    doubles = false;
                } else {
                    singles = false;
                }

            }

            int weekNumLength = kc.getWeeksNum().size();
            if (weekNumLength > 0) {
                // "Every week" is decided by count alone, whatever the parities.
                if (weekNumLength == semesterWeekCnt) {
                    // 全周
                    ret = 0;
                } else {
                    // With semesterWeekCnt 19, ten odd weeks give 1 and nine even weeks give 2;
                    // only the count and parity are checked, and duplicates count too.
                    if (weekNumLength == (semesterWeekCnt + 1) / 2 && singles) {
                        // 单周
                        ret = 1;
                    } else if (weekNumLength == semesterWeekCnt / 2 && doubles) {
                        // 双周
                        ret = 2;
                    } else
                        ret = -1;
                }
            } else
                ret = -1;
        }
        return ret;

    }

    public static String formatWeekList(List<Integer> weekList) {
        StringBuilder builder = new StringBuilder();
        // Exactly 22 entries always print as first-last, e.g. 1..22 gives "1-22周", whatever lies
        // between.
        if (weekList.size() == 22) {
            builder.append(weekList.get(0));
            builder.append("-").append(weekList.get(weekList.size() - 1));
        } else {
            List<Integer> serials = new ArrayList<Integer>();
            List<Integer> singleList = new ArrayList<Integer>();
            List<Integer> doubleList = new ArrayList<Integer>();

            // Trace [1,3,5,7]: "1" is written, 3, 5 and 7 join the odd run, and the final flush
            // adds "-7周 (单)", giving "1-7周 (单)".
            for (int i = 0; i < weekList.size(); i++) {
                if (i == 0) {
                    builder.append(weekList.get(i));
                } else if (singleList.size() == 0 && doubleList.size() == 0 && i > 0
                        && weekList.get(i) == (weekList.get(i - 1) + 1)) {
                    // serials
                    serials.add(weekList.get(i));
                } else if (serials.size() == 0 && i > 0
                        && weekList.get(i) == (weekList.get(i - 1) + 2)) {
                    // A step-two run keeps the parity of its start, so only one of the two lists
                    // fills during a run.
                    if (weekList.get(i) % 2 == 1) {
                        singleList.add(weekList.get(i));
                    } else {
                        doubleList.add(weekList.get(i));
                    }
                } else {

                    // Trace [1,2,3,5,7]: the run 2,3 flushes as "-3", then ",5" starts a run that
                    // 7 joins, and it flushes as ",7", giving "1-3,5,7周".
                    flushWeekRuns(serials, singleList, doubleList, builder);

                    if (i != 0) {
                        builder.append(",");
                    }
                    builder.append(weekList.get(i));
                }

            }
            flushWeekRuns(serials, singleList, doubleList, builder);

        }
        // A trailing ")" means a 单 or 双 suffix already placed 周 before it; an empty list yields
        // just "周".
        if (builder.toString().trim().endsWith(")"))
            return builder.toString();
        else
            builder.append("周");
        return builder.toString();


    }

    /**
     * 刷新周范围，格式有 a,a-b,a-b(单),a-b(双),
     */
    private static void flushWeekRuns(List<Integer> serials, List<Integer> singles, List<Integer> doubles,
                                      StringBuilder builder) {

        // The run lists exclude the run's first value, which is already in builder, so one extra
        // value prints as a list item ("5,6") and two or more print as a range.
        if (serials.size() > 1) {
            builder.append("-").append(serials.get(serials.size() - 1));
        } else if (serials.size() == 1) {
            builder.append(",").append(serials.get(0));
        }
        serials.clear();

        if (singles.size() > 1) {
            builder.append("-").append(singles.get(singles.size() - 1)).append("周").append(" (单)");
        } else if (singles.size() == 1) {
            builder.append(",").append(singles.get(0));
        }
        singles.clear();

        if (doubles.size() > 1) {
            builder.append("-").append(doubles.get(doubles.size() - 1)).append("周").append(" (双)");
        } else if (doubles.size() == 1) {
            builder.append(",").append(doubles.get(0));
        }
        doubles.clear();
    }
}
