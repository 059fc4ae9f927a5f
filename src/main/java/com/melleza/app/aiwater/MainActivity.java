/*
 * Turns a widget tap into the page it asks for and, for drink request codes, into a broadcast back
 * to the provider that records the drink. Both the first start and later taps reach handleRequest,
 * and the caller alone decides whether the drink may be forwarded this time.
 */
package com.melleza.app.aiwater;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melleza.app.aiwater.widget.MediumAppWidget1;
import com.melleza.app.aiwater.widget.SmallAppWidget3;

/**
 * The app screen the widgets open. The app's pages are not in this code, so it shows the route it
 * was asked for as its title. A drink preset tapped outside direct mode is recorded by the
 * provider whose handler records that code, as the direct tap is.
 */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity, or one reopened from recents, gets the intent it first started
        // with again: its page shows, but its drink was handed on already.
        handleRequest(getIntent(), savedInstanceState == null
                && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls in this instance then return this tap rather than the one that
        // started the activity.
        setIntent(intent);
        // A tap delivered to the running activity is a new one, so its drink is forwarded.
        handleRequest(intent, true);
    }

    private void handleRequest(Intent intent, boolean handOnDrink) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        String page = extras.getString("request_page");
        if (page != null) {
            setTitle(page);
        }
        // A missing request_code reads as 0. The codes 3 and 31 to 33 are the medium slot codes of
        // WidgetPrefKeys.requestCode, and every one of them goes to MediumAppWidget1 whichever
        // medium widget was tapped.
        int requestCode = extras.getInt("request_code");
        Class<?> provider = null;
        if (requestCode == SmallAppWidget3.ACTION_DRINK) {
            provider = SmallAppWidget3.class;
        } else if (requestCode == 3 || requestCode == 31 || requestCode == 32 || requestCode == 33) {
            provider = MediumAppWidget1.class;
        }
        if (provider != null && handOnDrink) {
            // putExtras copies every extra, so request_index and request_widget reach the provider
            // as the tap set them.
            sendBroadcast(new Intent(this, provider).putExtras(extras));
        }
    }
}
