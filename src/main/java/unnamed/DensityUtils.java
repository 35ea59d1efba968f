package unnamed;

/**
 * Another name for DensityUtil: its dip2px(Context, float) and dp2px(Context, int) are called
 * through this class.
 */
public class DensityUtils extends DensityUtil {
}
