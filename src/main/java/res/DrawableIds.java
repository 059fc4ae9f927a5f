package res;

import com.melleza.app.aiwater.R;

/**
 * Names the widgets use for aapt's R.drawable ids: the progress bar's track and its fills.
 */
public final class DrawableIds {
    public static final int progressTrack = R.drawable.progress_track;
    public static final int progressBackground = R.drawable.progress_track;
    public static final int progressFill = R.drawable.progress_fill;
    public static final int progressFill1 = R.drawable.progress_fill;
    public static final int progressFill2 = R.drawable.progress_fill2;
}
