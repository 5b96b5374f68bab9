package com.bridedor.saints;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

/**
 * The configuration screen for the {@link DateWidget DateWidget} AppWidget.
 */
public class DateWidgetConfigureActivity extends Activity {

    /**
     * Stays INVALID unless the launching intent carries a widget id, and onCreate then finishes at
     * once.
     */
    int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    View.OnClickListener clickListener = (v) -> onOptionSelected(v);

    /**
     * Each widget's layout is stored under "appwidget_<id>". It is removed when the widget is
     * deleted, so stale ids do not pile up in the file.
     */
    static void removeWidgetPrefs(Context context, int appWidgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences("com.bridedor.saints.DateWidget", Context.MODE_PRIVATE).edit();
        prefs.remove("appwidget_" + appWidgetId);
        prefs.apply();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(Activity.RESULT_CANCELED);

        setContentView(R.layout.date_widget_configure);

        findViewById(R.id.rect23x).setOnClickListener(clickListener);
        findViewById(R.id.rect22x).setOnClickListener(clickListener);

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            widgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If this activity was started with an intent without an app widget ID, finish with an error.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

    }

    private void onOptionSelected(View v) {
        // Any view other than rect23x, i.e. rect22x, gets the default date_widget layout.
        int layoutId = R.layout.date_widget;
        if (v.getId() == R.id.rect23x)
            layoutId = R.layout.date_widget_23x;

        // User is now only stating that size matters, not what kind of data is shown.
        saveWidgetLayout(this, widgetId, layoutId);

        // Push widget update to surface with newly set layout
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // The layout is saved first, so updateWidget reads the chosen layout through
        // getWidgetLayout and the widget appears with it at once.
        DateWidget.updateWidget(this, appWidgetManager, widgetId, DateWidget.class);

        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_OK, resultValue);
        finish();

    }

    /**
     * Falls back to date_widget when nothing is saved for this id, e.g. after removeWidgetPrefs.
     */
    static int getWidgetLayout(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences("com.bridedor.saints.DateWidget", Context.MODE_PRIVATE);
        return prefs.getInt("appwidget_" + appWidgetId, R.layout.date_widget);
    }

    // Write the layout to the SharedPreferences object for this widget
    static void saveWidgetLayout(Context context, int appWidgetId, int layout) {
        SharedPreferences.Editor prefs = context.getSharedPreferences("com.bridedor.saints.DateWidget", Context.MODE_PRIVATE).edit();
        prefs.putInt("appwidget_" + appWidgetId, layout);
        // apply writes to disk later, but reads in this process see the new value right away,
        // which the updateWidget call that follows relies on.
        prefs.apply();
    }
}
