package br.com.selrilor.tictactoe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import br.com.selrilor.cvbgame.sound.Player;
import br.com.selrilor.tictactoe.game.Engine;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the phone's part (media info, touches, the clock) and reading the screen. */
public final class Fixture {

    /** The media player the app created last, to see its state. */
    public static MediaPlayer mediaPlayer;

    /** Clears the app's shared statics and gives the stand-in media player the app's sound. */
    public static void phone() {
        Player.PLAYER = null;
        Engine.limpaPlacar();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mediaPlayer = player);
    }

    /** A finger going down in one cell and up in another (or the same) of a 3x3 board view. */
    public static void touch(View board, int down, int up) {
        board.dispatchTouchEvent(event(board, MotionEvent.ACTION_DOWN, down));
        board.dispatchTouchEvent(event(board, MotionEvent.ACTION_UP, up));
    }

    private static MotionEvent event(View board, int action, int cell) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, centreX(board, cell), centreY(board, cell), 0);
    }

    private static int centreX(View board, int cell) {
        return board.getWidth() * (2 * (cell % 3) + 1) / 6;
    }

    private static int centreY(View board, int cell) {
        return board.getHeight() * (2 * (cell / 3) + 1) / 6;
    }

    /** The colour drawn at the centre of a cell. */
    public static int pixel(View board, int cell) {
        Bitmap bitmap = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
        board.draw(new Canvas(bitmap));
        return bitmap.getPixel(centreX(board, cell), centreY(board, cell));
    }

    /** Lets the clock run and the app's threads work until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean done = condition.getAsBoolean();
        for (int i = 0; i < 500 && !done; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            done = condition.getAsBoolean();
        }
        assertTrue("timed out", done);
    }

    /** The text line of each custom toast shown so far, in order. */
    public static ArrayList<String> toasts() {
        ArrayList<String> infos = new ArrayList<String>();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            infos.add(((TextView) toast.getView().findViewById(R.id.toast_info)).getText().toString());
        }
        return infos;
    }

    public static String lastToast() {
        ArrayList<String> infos = toasts();
        return infos.isEmpty() ? null : infos.get(infos.size() - 1);
    }

    /** The action bar's SOUND item, as the user sees it. */
    public static TextView soundItem(Activity activity) {
        ShadowLooper.idleMainLooper();
        ArrayList<View> found = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, "SOUND",
                View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return (TextView) found.get(0);
    }

    public static int iconOf(TextView item) {
        return shadowOf(item.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    /** The activity class that an intent the app started resolves to through the manifest. */
    public static String resolve(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent().getClassName();
        }
        return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
