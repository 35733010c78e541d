/*
 * Drives a home-screen widget that shows the music stream volume and five equalizer band levels as
 * dashed gradient bars, with plus and minus buttons. The buttons send broadcasts with actions
 * "plus" and "minus" back to this provider, and onReceive changes the volume by one step, then
 * starts PodlanicaService. The service rebuilds the whole RemoteViews: click targets, background,
 * a volume bar read from AudioManager and band bars read from the prefsEQPos preferences. It
 * pushes that to every instance. onUpdate wires the click targets on each instance and also starts
 * the service, so both entry points end in a full redraw.
 */
package io.oblaro.bassboosteryt;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class LargeWidgetProvider extends AppWidgetProvider {

    /**
     * Written by onReceive and by the service each time, so they hold the values from the most
     * recent read.
     */
    public static int maxVolume;
    public static int currentVolume;

    /**
     * Runs each redraw on an IntentService worker thread, so the bitmap drawing stays off the main
     * thread; queued intents run one at a time.
     */
    public static class PodlanicaService extends IntentService {

        AudioManager audioManager;

        public PodlanicaService() {
            super("LargeWidgetProvider$PodlanicaService");
        }
        @Override
        public void onCreate() {
            super.onCreate();
        }
        @Override
        public void onHandleIntent(Intent intent) {
            // Updating by ComponentName applies the same views to every instance of this widget.
            ComponentName comp = new ComponentName(this, LargeWidgetProvider.class);
            AppWidgetManager appManager = AppWidgetManager.getInstance(this);
            RemoteViews upieri = new RemoteViews(this.getPackageName(), R.layout.widget_layout3);
            audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            SharedPreferences widgetPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            // checkboxTrans switches the podloga background between fully transparent and the
            // podlogawidget drawable.
            boolean transknop = widgetPrefs.getBoolean("checkboxTrans", false);
            if (transknop) {
                upieri.setInt(R.id.podloga, "setBackgroundColor", Color.TRANSPARENT);
            }
            else {
                upieri.setInt(R.id.podloga, "setBackgroundResource", R.drawable.podlogawidget);
            }

            Intent izlazak = new Intent(this, LargeWidgetProvider.class);
            PendingIntent pIntent = PendingIntent.getBroadcast(this, 0, izlazak, 0);
            upieri.setOnClickPendingIntent(R.id.pozadina, pIntent);

            // The pozadina view and the panels podloga through podloga6 are all given the intent
            // that opens the Start activity when tapped.
            Intent launchActivity = new Intent(this, Start.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    launchActivity, 0);
            upieri.setOnClickPendingIntent(R.id.pozadina, pendingIntent);
            upieri.setOnClickPendingIntent(R.id.podloga, pendingIntent);
            upieri.setOnClickPendingIntent(R.id.podloga1, pendingIntent);
            upieri.setOnClickPendingIntent(R.id.podloga2, pendingIntent);
            upieri.setOnClickPendingIntent(R.id.podloga3, pendingIntent);
            upieri.setOnClickPendingIntent(R.id.podloga4, pendingIntent);
            upieri.setOnClickPendingIntent(R.id.podloga5, pendingIntent);
            upieri.setOnClickPendingIntent(R.id.podloga6, pendingIntent);

            // These action strings are what onReceive compares against to step the volume.
            Intent plus = new Intent(this, LargeWidgetProvider.class).setAction("plus");
            Intent minus = new Intent(this, LargeWidgetProvider.class).setAction("minus");
            PendingIntent pendingPlus = PendingIntent.getBroadcast(this, 6, plus, 0);
            PendingIntent pendingMinus = PendingIntent.getBroadcast(this, 7, minus, 0);
            upieri.setOnClickPendingIntent(R.id.plus_button, pendingPlus);
            upieri.setOnClickPendingIntent(R.id.minus_button, pendingMinus);

            // Paint for the dashed gradient bars
            float dips = 80;
            // The 80 dip bar height becomes pixels through the density; at density 2 the bitmap is
            // 160 px tall.
            float scale = getResources().getDisplayMetrics().density;
            int pixels = Math.round(dips * scale);
            Paint color = new Paint();
            color.setColor(Color.rgb(154, 205, 50));
            // The gradient runs top to bottom from orange-red at a quarter of the volume bar's
            // height to green at 1/1.8 of it, clamped beyond; the same paint is used for the
            // shorter band bars too.
            color.setShader(new LinearGradient(0, pixels/4, 0, pixels/1.8f, Color.rgb(255, 69, 0), Color.rgb(154, 205, 50), Shader.TileMode.CLAMP));
            color.setStrokeWidth(30);
            // Thick 30 px strokes dashed 9 on, 5 off make each bar look segmented.
            color.setPathEffect(new DashPathEffect(new float[]{9, 5}, 0));
            // Volume bar
            Bitmap speedometerBac = Bitmap.createBitmap(100, pixels, Bitmap.Config.ARGB_8888);
            Canvas speedoCanvas = new Canvas(speedometerBac);;
            // The bar rises from the bottom edge by pixels/maxVolume*currentVolume in integer
            // arithmetic, left to right: with 160 px, maxVolume 15 and volume 7, 160/15 is 10, so
            // the bar is 70 px tall. Two parallel bars are drawn at x 35 and 75 in the 100 px wide
            // bitmap.
            speedoCanvas.drawLine(35, pixels, 35, pixels-pixels/maxVolume*currentVolume, color);
            speedoCanvas.drawLine(75, pixels, 75, pixels-pixels/maxVolume*currentVolume, color);
            // At volume 0 the drawn bitmap is released and the ic_volume_off icon shown instead.
            if(currentVolume == 0) { speedometerBac.recycle(); upieri.setImageViewResource(R.id.pozadina, R.drawable.ic_volume_off); }
            else { upieri.setImageViewBitmap(R.id.pozadina, speedometerBac); }

            // Equalizer band levels
            SharedPreferences eqStanja = getSharedPreferences("prefsEQPos", Context.MODE_PRIVATE);
            float level60 = eqStanja.getFloat("Stanje60", 0);
            float level14 = eqStanja.getFloat("Stanje14", 0);
            float level3 = eqStanja.getFloat("Stanje3", 0);
            float level230 = eqStanja.getFloat("Stanje230", 0);
            float level910 = eqStanja.getFloat("Stanje910", 0);
            // Band heights are scaled in floats against twice prefsEQMAX, so a band at the maximum
            // fills half its bar: with 130 px and maximum 1500, level 1500 gives 130/3000*1500 =
            // 65 px.
            float maxBandLevel = eqStanja.getFloat("prefsEQMAX", 0);
            float fullScale = maxBandLevel*2;
            float dips2 = 65f;
            int pixels2 = Math.round(dips2 * scale);
            // One bar image per band
            Bitmap eq60 = Bitmap.createBitmap(100, pixels2, Bitmap.Config.ARGB_8888);
            Canvas eq60Linije = new Canvas(eq60);
            eq60Linije.drawLine(35, pixels2, 35, pixels2-pixels2/fullScale*level60, color);
            eq60Linije.drawLine(75, pixels2, 75, pixels2-pixels2/fullScale*level60, color);

            Bitmap eq230 = Bitmap.createBitmap(100, pixels2, Bitmap.Config.ARGB_8888);
            Canvas eq230Linije = new Canvas(eq230);
            eq230Linije.drawLine(35, pixels2, 35, pixels2-pixels2/fullScale*level230, color);
            eq230Linije.drawLine(75, pixels2, 75, pixels2-pixels2/fullScale*level230, color);

            Bitmap eq910 = Bitmap.createBitmap(100, pixels2, Bitmap.Config.ARGB_8888);
            Canvas eq910Linije = new Canvas(eq910);
            eq910Linije.drawLine(35, pixels2, 35, pixels2-pixels2/fullScale*level910, color);
            eq910Linije.drawLine(75, pixels2, 75, pixels2-pixels2/fullScale*level910, color);

            Bitmap eq3 = Bitmap.createBitmap(100, pixels2, Bitmap.Config.ARGB_8888);
            Canvas eq3Linije = new Canvas(eq3);
            eq3Linije.drawLine(35, pixels2, 35, pixels2-pixels2/fullScale*level3, color);
            eq3Linije.drawLine(75, pixels2, 75, pixels2-pixels2/fullScale*level3, color);

            Bitmap eq14 = Bitmap.createBitmap(100, pixels2, Bitmap.Config.ARGB_8888);
            Canvas eq14Linije = new Canvas(eq14);
            eq14Linije.drawLine(35, pixels2, 35, pixels2-pixels2/fullScale*level14, color);
            eq14Linije.drawLine(75, pixels2, 75, pixels2-pixels2/fullScale*level14, color);

            upieri.setImageViewBitmap(R.id.eq60, eq60);
            upieri.setImageViewBitmap(R.id.eq230, eq230);
            upieri.setImageViewBitmap(R.id.eq910, eq910);
            upieri.setImageViewBitmap(R.id.eq3, eq3);
            upieri.setImageViewBitmap(R.id.eq14, eq14);

            // One update call pushes the complete view set, replacing what the widget showed
            // before.
            appManager.updateAppWidget(comp, upieri);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any broadcast with an action, including the system's widget update, first refreshes the
        // static volume fields; a null action goes straight to the redraw.
        if(intent.getAction() != null) {
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (intent.getAction().equals("plus")) {
                int newVolume = currentVolume+1;
                if (newVolume > maxVolume) { newVolume = maxVolume; }
                // Volume changes by one step, clamped to 0..maxVolume, with flags 0 so no system
                // volume panel appears.
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
            }
            if (intent.getAction().equals("minus")) {
                int newVolume = currentVolume-1;
                if (newVolume < 0) { newVolume = 0; }
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
            }
            // super.onReceive dispatches the standard widget broadcasts to callbacks such as
            // onUpdate.
            super.onReceive(context, intent);
        }
        // The service is started for every broadcast, so each button press ends in a redraw.
        context.startService(new Intent(context, PodlanicaService.class));
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        ComponentName comp = new ComponentName(context, LargeWidgetProvider.class);
        // Fetches the ids for this provider from the manager and wires every one of them.
        int[] ids = appWidgetManager.getAppWidgetIds(comp);

        for (int widgetId : ids) {

            Intent configIntent = new Intent(context, LargeWidgetProvider.class);
            PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, configIntent, 0);
            RemoteViews upieri = new RemoteViews(context.getPackageName(), R.layout.widget_layout3);
            upieri.setOnClickPendingIntent(R.id.pozadina, pIntent);

            Intent launchActivity = new Intent(context, Start.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    launchActivity, 0);
            upieri.setOnClickPendingIntent(R.id.pozadina, pendingIntent);

            Intent plus = new Intent(context, LargeWidgetProvider.class).setAction("plus");
            Intent minus = new Intent(context, LargeWidgetProvider.class).setAction("minus");
            PendingIntent pendingPlus = PendingIntent.getBroadcast(context, 6, plus, 0);
            PendingIntent pendingMinus = PendingIntent.getBroadcast(context, 7, minus, 0);
            upieri.setOnClickPendingIntent(R.id.plus_button, pendingPlus);
            upieri.setOnClickPendingIntent(R.id.minus_button, pendingMinus);
            // Only click targets are set here; the bars are drawn by the service started below.
            appWidgetManager.updateAppWidget(widgetId, upieri);
        }
        context.startService(new Intent(context, PodlanicaService.class));
    }
}
