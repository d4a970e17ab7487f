/*
 * Runs the whole app against a local CMS server built from the stubs/cms folder on port 443, and
 * stops that server even when the walk throws. walk starts from the launcher intent, answers the
 * splash's permission request and follows each started activity. It taps the language row, answers
 * up to three dialogs and, at the Unity screen, hands control to unity, which simulates a GPS fix
 * and prints the content queries. Every screen and dialog goes through show, which shares the
 * screens folder and the shots counter.
 */
package com.dallatix.ironvalley;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cms.CmsServer;

import com.dallatix.virtuallyyours.core.models.PinCode;
import com.dallatix.virtuallyyours.core.models.PoiToOrder;
import com.dallatix.virtuallyyours.core.models.Relation;
import com.dallatix.virtuallyyours.core.models.TypeIn;
import com.dallatix.virtuallyyours.core.support.VirtuallyYoursSupport;
import com.dallatix.virtuallyyours.unity.ModelsPayloadInput.ActivatorPayload;
import com.dallatix.virtuallyyours.unity.ModelsPayloadInput.MultipleSheetListQuery;
import com.dallatix.virtuallyyours.unity.QueryManager.MapKt;
import com.dallatix.virtuallyyours.unity.QueryManager.PathKt;
import com.dallatix.virtuallyyours.unity.QueryManager.PoiKt;
import com.dallatix.virtuallyyours.unity.QueryManager.SheetKt;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: runs the app in Robolectric from its launcher activity and walks
 * its screens as a user would, with the user's answers given as system properties:
 * permission (granted/denied), language (a code, e.g. it) and download (ok/cancel). It prints
 * what each screen and dialog shows and saves a PNG of each under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Holds the PNGs, and shots numbers them in the order they are taken.
     */
    private final File screens = new File("target/screens");
    private int shots;

    @Test
    public void start() throws Exception {
        // The defaults walk the granted, Italian and accepted-download path.
        String permission = System.getProperty("permission", "granted");
        String language = System.getProperty("language", "it");
        String download = System.getProperty("download", "ok");
        // mkdirs runs first so that listFiles returns a list. Old PNGs are removed so that the
        // numbering of this run is not mixed with an earlier one.
        screens.mkdirs();
        for (File old : screens.listFiles())
            old.delete();
        Application app = RuntimeEnvironment.getApplication();
        CmsServer cms = new CmsServer(new File("stubs/cms"), 443);
        cms.start();
        try {
            walk(app, permission, language, download);
        } finally {
            cms.stop();
        }
    }

    private void walk(Application app, String permission, String language, String download) throws Exception {

        // The launch intent names the manifest's launcher activity, so the walk starts where a
        // user would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = start(launch);
        show("Launcher screen " + splash.getClass().getSimpleName(), splash.getWindow().getDecorView());

        // The splash asks for its permissions during setup, so the request is already recorded
        // here.
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        shadowOf(splash).getNextStartedActivity(); // the system's permission screen
        System.out.println("It asks for " + String.join(", ", request.requestedPermissions) + ": the user answers " + permission);
        // Any value other than "granted" counts as a denial.
        boolean granted = permission.equals("granted");
        if (granted)
            shadowOf(app).grantPermissions(request.requestedPermissions);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // 1600 ms covers the splash's delay before it opens the next screen.
        idle(1600);
        if (!granted)
            show("After the denial (" + (splash.isFinishing() ? "the screen closes" : "the screen stays") + ")", splash.getWindow().getDecorView());

        Activity current = splash;
        // After a denial no activity is started, and the walk ends here.
        Intent next = shadowOf(current).getNextStartedActivity();
        if (next == null) {
            System.out.println("No other screen opens.");
            return;
        }
        current = start(next);
        show("Screen " + current.getClass().getSimpleName(), current.getWindow().getDecorView());

        // Finds the row by the language's code; the user's answer names a code, not a label.
        View row = find(current.getWindow().getDecorView(), language);
        System.out.println("The user taps the row of language '" + language + "'");
        row.performClick();
        idle(0);
        Dialog seen = null;
        // Allows at most three dialogs. A wait that finds no new dialog within 20 s, or finds that
        // another screen has started, ends the loop early.
        for (int step = 0; step < 3; step++) {
            Dialog dialog = waitForDialog(current, seen, 20000);
            if (dialog == null)
                break;
            seen = dialog;
            View window = dialog.getWindow().getDecorView();
            // A dialog's window is laid out for its first content only: lay it out whole.
            window.measure(View.MeasureSpec.makeMeasureSpec(window.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
            show("Dialog", window);
            Button answer = button(dialog, download);
            // With no button matching the answer, the dialog stays open. The next wait returns
            // only a different dialog, so it is not answered twice.
            if (answer == null)
                continue;
            System.out.println("The user taps [" + answer.getText() + "]");
            answer.performClick();
            idle(0);
        }
        // Picks up the screen started by the last dialog answer, if any.
        next = shadowOf(current).getNextStartedActivity();
        if (next == null)
            return;
        current = start(next);
        show("Screen " + current.getClass().getSimpleName(), current.getWindow().getDecorView());
        if (current instanceof com.unity3d.player.UnityPlayerActivity)
            unity(current);
    }

    /** At the Unity screen: a position inside a stored GPS area, then what Unity's scripts query. */
    private void unity(Activity unity) throws Exception {
        // Takes the most recently stored GPS point. Adding 0.0003° of latitude moves about 33 m
        // north of it.
        SQLiteDatabase db = VirtuallyYoursSupport.getDatabase();
        double latitude, longitude;
        try (Cursor area = db.rawQuery("SELECT Latitude, Longitude FROM GPS ORDER BY _id DESC LIMIT 1", null)) {
            area.moveToFirst();
            latitude = area.getDouble(0) + 0.0003;
            longitude = area.getDouble(1);
        }
        // Robolectric records a started service without creating it: create the one the screen started.
        Intent service = shadowOf(unity.getApplication()).getNextStartedService();
        System.out.println("The screen starts " + service.getComponent().getShortClassName());
        // Building and creating the service runs its onCreate, which the screen's start request
        // alone did not do.
        Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service).create();
        Location position = new Location(LocationManager.GPS_PROVIDER);
        position.setLatitude(latitude);
        position.setLongitude(longitude);
        position.setTime(System.currentTimeMillis());
        System.out.println("The device reports the position " + latitude + ", " + longitude);
        // The simulated fix goes to the location listeners registered on the manager.
        shadowOf((LocationManager) unity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(position);
        idle(0);
        ActivatorPayload activator = null;
        // Each Unity message carries JSON after its first '{'. When several arrive, the last one
        // gives the activator.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            System.out.println("Unity receives: " + item.msg);
            activator = new Gson().fromJson(item.msg.substring(item.msg.indexOf('{')), ActivatorPayload.class);
        }
        if (activator == null)
            return;

        long pathId;
        // The path is the one whose relation row links the activator's id and the id of its type
        // code.
        try (Cursor relation = db.rawQuery("SELECT _idPath FROM RELATION WHERE _idIn = ? AND _idTypeIn = ?",
                new String[]{String.valueOf(activator.id), String.valueOf(TypeIn.QueryManager.getType(activator.type).id)})) {
            relation.moveToFirst();
            pathId = relation.getLong(0);
        }
        // The first POI in that path's order.
        long poiId = PoiToOrder.QueryManager.getAllPoiToOrder(pathId).get(0).idPoi;
        MultipleSheetListQuery inputs = new MultipleSheetListQuery();
        inputs.pathId = pathId;
        inputs.activators = new ActivatorPayload[]{activator};
        // The first stored PIN gives the id used for the PIN map query.
        long pinId = PinCode.QueryManager.exeQuery("SELECT * FROM PINCODE", null).get(0).id;

        System.out.println("== Unity's queries on the downloaded content (path " + pathId + ")");
        System.out.println("getListPath: " + PathKt.getListPath());
        // The filter JSON has empty category lists, so every POI on the path should be listed.
        System.out.println("getListPoi: " + PoiKt.getListPoi("{\"pathId\": " + pathId + ", \"categoriesId\": [], \"categoriesTag\": [], "
                + "\"excludeCategoriesId\": [], \"excludeCategoriesTag\": []}"));
        System.out.println("getListMap (entry point): " + MapKt.getListMap(pathId, Relation.TYPE_ENTRYPOINT, 0));
        System.out.println("getListMap (PIN " + pinId + "): " + MapKt.getListMap(pathId, PinCode.TYPE, pinId));
        System.out.println("getMapFromPoiPath (POI " + poiId + "): " + MapKt.getMapFromPoiPath(poiId, pathId));
        System.out.println("getListSheetFromInputs: " + SheetKt.getListSheetFromInputs(inputs));
        System.out.println("getListSheet (GPS " + activator.id + "): " + SheetKt.getListSheet(pathId, activator.type, activator.id));
    }

    /**
     * The class is taken from the intent's component. setup runs the activity through to a visible
     * state, and idle(0) runs what it posted.
     */
    private Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(0);
        return activity;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits, letting network callbacks through, for a dialog other than the last one seen, until another screen opens. */
    private static Dialog waitForDialog(Activity activity, Dialog seen, long timeoutMillis) throws InterruptedException {
        // The timeout uses the wall clock because network replies come from other threads. The 50
        // ms sleep gives them time, and idle(0) runs the callbacks they post to the main looper.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end && shadowOf(activity).peekNextStartedActivity() == null) {
            idle(0);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A dialog counts only while it shows and has at least one visible, labelled button,
            // so progress dialogs are skipped.
            if (dialog != null && dialog != seen && dialog.isShowing() && button(dialog, null) != null)
                return dialog;
            Thread.sleep(50);
        }
        return null;
    }

    /** The dialog's button whose label matches the answer (ok/cancel/retry), or any button for null. */
    private static Button button(Dialog dialog, String answer) {
        // Labels match without regard to case, and a lone button is taken whatever the answer. For
        // example, "ok" against [Cancel, OK] gives OK, and against [Retry] alone it gives Retry.
        List<Button> buttons = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), Button.class, buttons);
        for (Button button : buttons) {
            String label = button.getText().toString();
            if (button.getVisibility() == View.VISIBLE && !label.isEmpty()
                    && (answer == null || label.equalsIgnoreCase(answer) || buttons.size() == 1))
                return button;
        }
        return null;
    }


    /** The list row that shows the language's name, found by the language's code. */
    private static View find(View root, String code) {
        // The list shows names in capitals, as the ITALIANO row does, so the comparison ignores
        // case. An unknown code leads to the IllegalStateException below.
        String name = com.dallatix.virtuallyyours.core.models.Language.QueryManager.getLanguage(code).description;
        List<TextView> texts = new ArrayList<>();
        collect(root, TextView.class, texts);
        for (TextView text : texts) {
            if (text.getText().toString().equalsIgnoreCase(name)) {
                View row = text;
                while (!row.hasOnClickListeners())
                    row = (View) row.getParent();
                return row;
            }
        }
        throw new IllegalStateException("No row shows " + name);
    }

    /**
     * Walks depth first and skips a hidden view together with its whole subtree.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (type.isInstance(view))
            found.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), type, found);
    }

    /** Prints the texts a view shows, buttons in brackets, and saves it as a PNG. */
    private void show(String title, View root) throws IOException {
        System.out.println("== " + title);
        List<TextView> texts = new ArrayList<>();
        collect(root, TextView.class, texts);
        for (TextView text : texts) {
            String shown = text.getText().toString();
            if (!shown.isEmpty())
                System.out.println(text instanceof Button ? "   [" + shown + "]" : "   " + shown);
        }
        // A view that has never been laid out has no size to draw, so it is only printed.
        if (root.getWidth() == 0 || root.getHeight() == 0)
            return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Runs of other characters become a dash and the name is lowercased. For example, the
        // third shot "Screen LanguageActivity" is saved as 03-screen-languageactivity.png.
        File png = new File(screens, String.format("%02d-%s.png", ++shots, title.replaceAll("[^A-Za-z0-9]+", "-").toLowerCase()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (saved " + png + ")");
    }
}
