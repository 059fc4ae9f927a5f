/*
 * Draws every widget provider in turn from one preferences file. start copies the file into the
 * app's shared_prefs directory, under the name the widgets read, before any widget is placed, so
 * their first read of the preferences loads it. Each provider is then placed, its visible texts
 * are printed beneath its class name, and it is laid out at a fixed size and saved as a PNG named
 * after the class.
 */
package com.melleza.app.aiwater;

import android.appwidget.AppWidgetProvider;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melleza.app.aiwater.widget.MediumAppWidget1;
import com.melleza.app.aiwater.widget.MediumAppWidget2;
import com.melleza.app.aiwater.widget.PlacedWidgets;
import com.melleza.app.aiwater.widget.SmallAppWidget1;
import com.melleza.app.aiwater.widget.SmallAppWidget2;
import com.melleza.app.aiwater.widget.SmallAppWidget3;
import com.melleza.app.aiwater.widget.SmallAppWidget4;
import com.melleza.app.aiwater.widget.SmallAppWidget5;
import com.melleza.app.aiwater.widget.SmallAppWidget6;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;

/**
 * The start, not a test: places every widget on Robolectric's home screen with the
 * "widget_communicate" values of the file named by -Dprefs, prints what each shows and writes
 * each as a PNG to target/home-screen. Run: mvn -q test -Dtest=HomeScreen -Dprefs=FILE
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreen extends PlacedWidgets {
    /**
     * The order of this list is the order of the printout.
     */
    private static final List<Class<? extends AppWidgetProvider>> PROVIDERS = Arrays.asList(
            SmallAppWidget1.class, SmallAppWidget2.class, SmallAppWidget3.class, SmallAppWidget4.class,
            SmallAppWidget5.class, SmallAppWidget6.class, MediumAppWidget1.class, MediumAppWidget2.class);

    @Test
    public void start() throws IOException {
        String prefsFile = System.getProperty("prefs");
        // Without -Dprefs nothing is copied, and the widgets draw from whatever preferences
        // already exist.
        if (prefsFile != null) {
            File sharedPrefs = new File(app.getDataDir(), "shared_prefs");
            sharedPrefs.mkdirs();
            // REPLACE_EXISTING overwrites any file already at that path.
            Files.copy(new File(prefsFile).toPath(), new File(sharedPrefs, "widget_communicate.xml").toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        // The path is relative to the working directory, which mvn sets to the project directory.
        File out = new File("target/home-screen");
        out.mkdirs();
        for (Class<? extends AppWidgetProvider> provider : PROVIDERS) {
            View widget = host.getViewFor(place(provider));
            System.out.println(provider.getSimpleName());
            printTexts(widget);
            // Two home-screen cells high; the medium widgets are four cells wide, the small ones two.
            int width = provider.getSimpleName().startsWith("Medium") ? 400 : 200;
            // EXACTLY forces the given size, and layout then places the view so that draw has an
            // area to fill; a medium widget becomes 400 by 200 pixels.
            widget.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
            widget.layout(0, 0, width, 200);
            Bitmap bitmap = Bitmap.createBitmap(width, 200, Bitmap.Config.ARGB_8888);
            // The class's NATIVE graphics mode is what makes this canvas paint real pixels.
            widget.draw(new Canvas(bitmap));
            try (OutputStream png = new FileOutputStream(new File(out, provider.getSimpleName() + ".png"))) {
                // PNG is lossless, so the quality of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
        }
    }

    /**
     * Walks the view tree depth first in child order and prints each visible TextView, Buttons
     * included since they extend TextView. An invisible or gone view hides its whole subtree from
     * the printout.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
