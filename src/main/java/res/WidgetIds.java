package res;

import com.melleza.app.aiwater.R;

/**
 * Names the widgets use for aapt's R.id view ids. root, widgetRoot and rootView are one id.
 */
public final class WidgetIds {
    public static final int root = R.id.root;
    public static final int widgetRoot = R.id.root;
    public static final int rootView = R.id.root;
    public static final int totalText = R.id.total_text;
    public static final int drinkTotalText = R.id.drink_total_text;
    public static final int remainingText = R.id.remaining_text;
    public static final int percentText = R.id.percent_text;
    public static final int dateText = R.id.date_text;
    public static final int countText = R.id.count_text;
    public static final int drinkCountText = R.id.drink_count_text;
    public static final int drankText = R.id.drank_text;
    public static final int weightText = R.id.weight_text;
    public static final int progressImage = R.id.progress_image;
    public static final int drinkButton0 = R.id.drink_button0;
    public static final int drinkButton1 = R.id.drink_button1;
    public static final int drinkButton2 = R.id.drink_button2;
    public static final int drinkButton3 = R.id.drink_button3;
    public static final int drinkIcon0 = R.id.drink_icon0;
    public static final int drinkIcon1 = R.id.drink_icon1;
    public static final int drinkIcon2 = R.id.drink_icon2;
    public static final int drinkIcon3 = R.id.drink_icon3;
    public static final int drinkName0 = R.id.drink_name0;
    public static final int drinkName1 = R.id.drink_name1;
    public static final int drinkName2 = R.id.drink_name2;
    public static final int drinkName3 = R.id.drink_name3;
    public static final int drinkVolume0 = R.id.drink_volume0;
    public static final int drinkVolume1 = R.id.drink_volume1;
    public static final int drinkVolume2 = R.id.drink_volume2;
    public static final int drinkVolume3 = R.id.drink_volume3;
    public static final int firstRecordLayout = R.id.first_record_layout;
    public static final int firstRecordIcon = R.id.first_record_icon;
    public static final int firstRecordName = R.id.first_record_name;
    public static final int firstRecordVolume = R.id.first_record_volume;
    public static final int secondRecordLayout = R.id.second_record_layout;
    public static final int secondRecordIcon = R.id.second_record_icon;
    public static final int secondRecordName = R.id.second_record_name;
    public static final int secondRecordVolume = R.id.second_record_volume;
}
