package io.oblaro.bassboosteryt;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.RemoteViews;

/**
 * Home-screen widget with plus and minus buttons that move the music stream volume by one step.
 * After every broadcast it starts the service that redraws the widget.
 */
public class MyWidgetProvider extends AppWidgetProvider {

    /**
     * The last music volume that was read. The redraw service also writes it, and it sets the
     * level bars.
     */
    public static int volume;
    public static int maxVolume;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with no action skip the volume change, but they still reach the service start
        // below.
        if(intent.getAction() != null){
            AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            if(intent.getAction().equals("plus")) {
                int newVolume = volume + 1;
                // Moves up one step but never past the stream maximum, so at 15 of 15 the volume
                // stays at 15.
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume > maxVolume ? maxVolume : newVolume, 0);
            }
            if(intent.getAction().equals("minus")) {
                int newVolume = volume - 1;
                // Moves down one step but never below zero.
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume < 0 ? 0 : newVolume, 0);
            }
            super.onReceive(context, intent);
        }
        // Runs for every broadcast, so the widget is redrawn after each change.
        context.startService(new Intent(context, MyWidgetProvider$PodlanicaService.class));
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ComponentName thisWidget = new ComponentName(context, MyWidgetProvider.class);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int widgetId : allWidgetIds) {
            final int widgetLayoutId = R.layout.widget_layout2;

            RemoteViews views = new RemoteViews(context.getPackageName(), widgetLayoutId);

            PendingIntent btnClick = PendingIntent.getBroadcast(context, 0, new Intent(context, MyWidgetProvider.class), 0);
            views.setOnClickPendingIntent(R.id.pozadina, btnClick);

            // Uses the same view as the broadcast just above, so this later handler is the one
            // that stays: a tap on the background opens Start.
            PendingIntent pending = PendingIntent.getActivity(context, 0, new Intent(context, Start.class), 0);
            views.setOnClickPendingIntent(R.id.pozadina, pending);

            Intent plus = new Intent(context, MyWidgetProvider.class).setAction("plus");
            Intent minus = new Intent(context, MyWidgetProvider.class).setAction("minus");

            // These request codes and actions match the ones the service builds, so both paths
            // produce the same button handlers.
            PendingIntent pPlus = PendingIntent.getBroadcast(context, 6, plus, 0);
            PendingIntent pMinus = PendingIntent.getBroadcast(context, 7, minus, 0);

            views.setOnClickPendingIntent(R.id.plus_button, pPlus);
            views.setOnClickPendingIntent(R.id.minus_button, pMinus);

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(widgetId, views);
        }
        context.startService(new Intent(context, MyWidgetProvider$PodlanicaService.class));
    }
}
