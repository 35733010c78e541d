/*
 * Drives a home-screen widget that shows and steps the music-stream volume. Broadcasts reach
 * onReceive, which applies a "plus" or "minus" action to the music stream, clamped to 0..max, and
 * hands any action to the base provider. It then always starts PodlanicaService. That service
 * reads the current level into the shared static fields, binds the widget's click intents, draws
 * two dashed bars whose height follows the level, and pushes the result to every instance of the
 * widget. onUpdate binds the same click intents for each widget and also starts the service, so
 * the picture is redrawn after any update.
 */
package io.oblaro.bassboosteryt;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

public class MyWidgetProvider extends AppWidgetProvider {

    /**
     * Holds the last music-stream level read by onReceive or by the service; this static pair is
     * the state the two share, and each overwrites it from AudioManager before using it.
     */
    public static int volume;
    public static int maxVolume;

    /**
     * As an IntentService, onHandleIntent runs off the main thread and handles queued start
     * requests one at a time.
     */
    public static class PodlanicaService extends IntentService {
        AudioManager audioManager;

        public PodlanicaService() {
            super("MyWidgetProvider$PodlanicaService");
        }

        @Override
        public void onCreate() {
            super.onCreate();
        }

        @Override
        public void onHandleIntent(Intent intent) {
            ComponentName thisWidget = new ComponentName(this, MyWidgetProvider.class);
            AppWidgetManager manager = AppWidgetManager.getInstance(this);
            // A fresh RemoteViews replaces the widget's whole remote state, so every click binding
            // below has to be set again on each redraw.
            RemoteViews updateViews = new RemoteViews(getPackageName(), R.layout.widget_layout2);
            audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

            MyWidgetProvider.maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            MyWidgetProvider.volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            // When "checkboxTrans" is set the frame gets a transparent colour; otherwise the
            // drawable background is restored, so unticking it undoes the transparency.
            final boolean Transparency_State = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext())
                    .getBoolean("checkboxTrans", false);

            if (Transparency_State) {
                updateViews.setInt(R.id.podloga, "setBackgroundColor", Color.TRANSPARENT);
            } else {
                updateViews.setInt(R.id.podloga, "setBackgroundResource", R.drawable.podlogawidget);
            }

            PendingIntent btnClick = PendingIntent.getBroadcast(this, 0, new Intent(this, MyWidgetProvider.class), 0);
            updateViews.setOnClickPendingIntent(R.id.pozadina, btnClick);

            // Tapping the level image opens Start.
            PendingIntent pending = PendingIntent.getActivity(this, 0, new Intent(this, Start.class), 0);
            updateViews.setOnClickPendingIntent(R.id.pozadina, pending);

            Intent plus = new Intent(this, MyWidgetProvider.class).setAction("plus");
            Intent minus = new Intent(this, MyWidgetProvider.class).setAction("minus");

            // Distinct request codes and actions keep the two broadcasts from collapsing into one
            // PendingIntent, so each button delivers its own action.
            PendingIntent pPlus = PendingIntent.getBroadcast(this, 6, plus, 0);
            PendingIntent pMinus = PendingIntent.getBroadcast(this, 7, minus, 0);

            updateViews.setOnClickPendingIntent(R.id.plus_button, pPlus);
            updateViews.setOnClickPendingIntent(R.id.minus_button, pMinus);

            // The bitmap height is 80 dp in pixels; at density 2.0 this is 160.
            int desiredHeight = Math.round(80 * getResources().getDisplayMetrics().density);

            Paint paint = new Paint();
            paint.setColor(Color.rgb(154, 205, 50));
            // The vertical gradient runs from y = height/4 to y = height/1.8 (40 to about 89 at
            // 160 px); CLAMP fills everything above with the first colour and everything below
            // with the second, so tall bars turn red near the top.
            Shader grad = new LinearGradient(0, desiredHeight/4, 0, desiredHeight/1.8f, Color.rgb(255, 69, 0), Color.rgb(154, 205, 50), Shader.TileMode.CLAMP);
            paint.setShader(grad);

            paint.setStrokeWidth(30);
            // Dashes of 9 px on and 5 px off split each 30 px wide bar into segments.
            paint.setPathEffect(new DashPathEffect(new float[]{9, 5}, 0));
            Bitmap bitmap = Bitmap.createBitmap(100, desiredHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The step per level uses integer division: with height 160 and max 15, 160/15 = 10,
            // so level 7 draws from y = 160 up to y = 90, and full volume reaches y = 10 rather
            // than the top.
            canvas.drawLine(35, desiredHeight, 35, desiredHeight-(desiredHeight/MyWidgetProvider.maxVolume) * MyWidgetProvider.volume, paint);
            canvas.drawLine(75, desiredHeight, 75, desiredHeight-(desiredHeight/MyWidgetProvider.maxVolume) * MyWidgetProvider.volume, paint);
            // At level zero the bars would have no length, so the bitmap is freed and a mute icon
            // is shown instead.
            if (MyWidgetProvider.volume == 0) {
                bitmap.recycle();
                updateViews.setImageViewResource(R.id.pozadina, R.drawable.ic_volume_off);
            }else{
                updateViews.setImageViewBitmap(R.id.pozadina, bitmap);
            }

            // Updating by ComponentName applies these views to all instances of this provider.
            manager.updateAppWidget(thisWidget, updateViews);
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only broadcasts with an action adjust the volume or reach the base provider; the service
        // is started in either case.
        if(intent.getAction() != null){
            AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            // "plus" raises the level by one step, capped at the stream maximum; flags 0 change
            // the level without showing the system volume panel.
            if(intent.getAction().equals("plus")) {
                int newVolume = volume + 1;
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume > maxVolume ? maxVolume : newVolume, 0);
            }
            // "minus" lowers the level by one step, never below 0.
            if(intent.getAction().equals("minus")) {
                int newVolume = volume - 1;
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume < 0 ? 0 : newVolume, 0);
            }
            // Lets the base class dispatch standard widget actions such as APPWIDGET_UPDATE to
            // onUpdate.
            super.onReceive(context, intent);
        }
        // Redraws the widget so the bars match the level just set.
        context.startService(new Intent(context, PodlanicaService.class));
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ComponentName thisWidget = new ComponentName(context, MyWidgetProvider.class);
        // Uses all ids registered for this provider rather than only appWidgetIds, so every
        // instance gets its bindings.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int widgetId : allWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout2);

            PendingIntent btnClick = PendingIntent.getBroadcast(context, 0, new Intent(context, MyWidgetProvider.class), 0);
            views.setOnClickPendingIntent(R.id.pozadina, btnClick);

            PendingIntent pending = PendingIntent.getActivity(context, 0, new Intent(context, Start.class), 0);
            views.setOnClickPendingIntent(R.id.pozadina, pending);

            Intent plus = new Intent(context, MyWidgetProvider.class).setAction("plus");
            Intent minus = new Intent(context, MyWidgetProvider.class).setAction("minus");

            PendingIntent pPlus = PendingIntent.getBroadcast(context, 6, plus, 0);
            PendingIntent pMinus = PendingIntent.getBroadcast(context, 7, minus, 0);

            views.setOnClickPendingIntent(R.id.plus_button, pPlus);
            views.setOnClickPendingIntent(R.id.minus_button, pMinus);

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(widgetId, views);
        }
        // The bars image is drawn only by the service, so the service is started after the
        // bindings are in place.
        context.startService(new Intent(context, PodlanicaService.class));
    }
}
