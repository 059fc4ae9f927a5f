package res;

import com.melleza.app.aiwater.R;

/**
 * Names the widgets use for aapt's R.layout ids. The three not-yet-verified names are one layout.
 */
public final class LayoutIds {
    public static final int unverifiedWidget = R.layout.widget_list;
    public static final int layoutList = R.layout.widget_list;
    public static final int defaultLayout = R.layout.widget_list;
    public static final int layoutDrinkSimple = R.layout.widget_drink_simple;
    public static final int layoutDrinkDetail = R.layout.widget_drink_detail;
    public static final int drinkLayout3 = R.layout.widget_drink_count;
    public static final int drinkLayout4 = R.layout.widget_drink_progress;
    public static final int layoutWeight = R.layout.widget_weight;
    public static final int layoutWeightGoal = R.layout.widget_weight_goal;
    public static final int mediumAppWidget1 = R.layout.medium_app_widget1;
    public static final int mediumAppWidget2 = R.layout.medium_app_widget2;
}
