/*
 * Runs a home-screen widget that shows today's day and month, one name for the day and a count of
 * the day's other names. onUpdate re-arms a repeating 30-minute alarm that broadcasts
 * ACTION_APPWIDGET_UPDATE back to this provider, then redraws each widget through updateWidget,
 * which reads the layout DateWidgetConfigureActivity saved for that widget id. A tap on the widget
 * sends UPDATE_CLICK here: a tap refreshes every widget and shows a toast, and a later tap within
 * 5000 ms of that one opens MainActivity. onDisabled cancels the alarm and onDeleted drops each
 * removed widget's saved layout.
 */
package com.bridedor.saints;

import app.model.Bookmark;
import app.model.NameListType;

import app.names.NameBrain;
import app.names2.DateUtils2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implementation of App Widget functionality.
 */
public class DateWidget extends AppWidgetProvider {

    /**
     * Static so it lasts across broadcasts while the process lives; 0 means no refreshing tap yet.
     * It is set only on a refreshing tap, so every tap within 5000 ms of that one opens the app.
     */
    private static volatile long lastClickTime = 0;


    /**
     * Looks up all ids of this provider class and runs onUpdate on them, so the alarm is re-armed
     * as well as each widget redrawn.
     */
    private void refreshWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        ComponentName thisWidget = new ComponentName(context.getPackageName(), this.getClass().getName());

        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * clazz is the receiver the click broadcast is sent to. The name is the first entry of the
     * BOOKMARK list, else the first bookmarked name, else the day's first name, else empty;
     * applink shows only in the first case.
     */
    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Class clazz) {
        Log.d("DateWidget", "updateAppWidget");

        int layoutId = DateWidgetConfigureActivity.getWidgetLayout(context, appWidgetId);
        NameBrain nameBrain = NameBrain.create(context);

        Date today = new Date();
        String date = DateUtils2.formatDayMonthName(today);
        List<Bookmark> allNames = nameBrain.loadNames(today);
        List<Bookmark> bookmarkList = nameBrain.loadNamesForList(NameListType.BOOKMARK, today);
        boolean isBookmarked = bookmarkList.size() > 0 && bookmarkList.get(0) != null;
        String name = "";
        if (isBookmarked) {
            name = bookmarkList.get(0).getName();
        } else {
            // On priviligie un favori
            List<Bookmark> bookmarkedNames = nameBrain.loadBookmarkedNames(today);
            if (bookmarkedNames.size() > 0 && bookmarkedNames.get(0) != null) {
                Bookmark bookmark = bookmarkedNames.get(0);
                name = bookmark.getName();
            }
            // Sinon, on prend le 1er du jour
            else if (allNames.size() > 0 && allNames.get(0) != null) {
                Bookmark bookmark = allNames.get(0);
                name = bookmark.getName();
            }
        }
        // Counts the day's names besides the shown one, e.g. 3 names give 2, used both to pick the
        // plural form and as its format argument.
        int numBrothers = allNames.size() - 1;
        String brothers = context.getResources().getQuantityString(R.plurals.numbrothers, numBrothers, numBrothers);

        // Send back click on any "non-specific place" of the widget
        Intent intent = new Intent(context, clazz);
        intent.setAction("com.bridedor.saints.action.UPDATE_CLICK");
        // Request code 0 with the same action gives every widget the same PendingIntent;
        // FLAG_IMMUTABLE is added from API 23.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
        views.setTextViewText(R.id.monthname, date);
        if (isBookmarked)
            views.setViewVisibility(R.id.applink, View.VISIBLE);
        else
            views.setViewVisibility(R.id.applink, View.GONE);
        views.setTextViewText(R.id.name, name);
        views.setTextViewText(R.id.brothers, brothers);
        // The root and the day view carry the same click intent, so a tap on either reaches
        // onReceive.
        views.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);
        views.setOnClickPendingIntent(R.id.daywidget, pendingIntent);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        Log.d("DateWidget", "onAppWidgetOptionsChanged");

        // Redraws only the changed widget, keeping the layout saved at configuration.
        updateWidget(context, appWidgetManager, appWidgetId, this.getClass());

    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Log.d("DateWidget", "onDeleted");

        // Removes the stored layout key of each deleted widget so the prefs don't keep stale ids.
        for (int appWidgetId : appWidgetIds)
            DateWidgetConfigureActivity.removeWidgetPrefs(context, appWidgetId);
    }

    @Override
    public void onDisabled(Context context) {
        Log.d("DateWidget", "onDisabled");

        // Builds the same component, action and request code as the alarm set in onUpdate so the
        // cancel below matches it; extras play no part in PendingIntent matching.
        Intent intent = new Intent(context, DateWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, DateWidget.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        int flag = PendingIntent.FLAG_CANCEL_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            flag |= PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, flag);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null)
            alarmManager.cancel(pIntent);
    }

    @Override
    public void onEnabled(Context context) {
        Log.d("DateWidget", "onEnabled");

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass turns the standard widget broadcasts into onUpdate, onDeleted and the
        // other callbacks before the custom action is checked.
        super.onReceive(context, intent);

        if ("com.bridedor.saints.action.UPDATE_CLICK".equals(intent.getAction())) {
            long clickTime = System.currentTimeMillis();
            // E.g. a refreshing tap at T sets lastClickTime to T; a tap at T+3000 opens the app,
            // while one at T+6000 refreshes again and becomes the new T.
            if (lastClickTime != 0 && clickTime - lastClickTime <= 5000) {
                // Double-clic
                Intent i = new Intent();
                i.setClassName(context.getPackageName(), MainActivity.class.getName());
                // A receiver has no activity task, so starting an activity from it needs NEW_TASK.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } else {
                Toast.makeText(context, "Actualisation du widget… Double-cliquez pour ouvrir l'application.", Toast.LENGTH_SHORT).show();
                lastClickTime = clickTime;
                refreshWidgets(context);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them

        // Toutes les 30 mn
        Calendar calendar = Calendar.getInstance();
        // The first alarm fires 30 minutes from now; 1,800,000 ms fits the int cast.
        calendar.add(Calendar.MILLISECOND, (int) DateUtils.MINUTE_IN_MILLIS * 30);

        Log.d("DateWidget", "onUpdate");

        Intent intent = new Intent(context, DateWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, DateWidget.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);

        // On annule la programmation existante
        int flag = PendingIntent.FLAG_CANCEL_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            flag |= PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, flag);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null)
            alarmManager.cancel(pIntent);

        // On déclenche toutes les 30 minutes
        flag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            flag = PendingIntent.FLAG_IMMUTABLE;
        pIntent = PendingIntent.getBroadcast(context, 0, intent, flag);

        if (alarmManager != null) {
            // RTC does not wake the device, and the inexact repeat lets the system batch the
            // 30-minute broadcasts with other alarms.
            alarmManager.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), DateUtils.MINUTE_IN_MILLIS * 30, pIntent);
        }

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int appWidgetId : appWidgetIds) {
            // The alarm intent carries every id of this provider, while this loop redraws only the
            // ids passed in.
            updateWidget(context, appWidgetManager, appWidgetId, this.getClass());


        }
    }
}
