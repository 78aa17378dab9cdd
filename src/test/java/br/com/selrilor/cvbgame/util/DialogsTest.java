/*
 * Checks, under Robolectric, the app's dialog and toast helpers: a generic alert dialog built from
 * an icon, a title, up to two info lines, a button orientation and three button labels; a new-game
 * dialog with an optional scoreboard; and the Util helpers for info toasts, error toasts and a
 * cancellable progress dialog. Each test builds a helper, shows it and reads the views back by
 * resource id, so the assertions depend on the layouts' ids.
 */
package br.com.selrilor.cvbgame.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.selrilor.cvbgame.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * Hosts every dialog and toast; setUp replaces it before each test.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
    }

    /**
     * The cast fails with a ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void genericDialogShowsItsLinesAndOnlyTheButtonsWithATitle() {
        // The null second info line and the null middle button label exercise the hide cases: the
        // assertions below expect that button to be GONE, and that info line and its separator to
        // be INVISIBLE.
        AlertDialogGeneric generic = new AlertDialogGeneric(activity, R.drawable.ic_launcher, "Title", "One", null,
                LinearLayout.VERTICAL, new String[] {"A", null, "C"});
        // A one-element array, because a lambda can only capture effectively final locals; the
        // lambda changes the array's contents instead of the variable.
        boolean[] clicked = new boolean[1];
        // Both listeners set the same flag, but the second button is hidden, so the test clicks
        // only the third.
        generic.setOnClickListenerBb2(v -> clicked[0] = true);
        generic.setOnClickListenerBb3(v -> clicked[0] = true);
        generic.show();
        AlertDialog dialog = generic.getAlertDialog();
        assertTrue(dialog.isShowing());
        // The drawable's shadow reports the resource it was created from, which proves the icon
        // argument reached the dialog's image view.
        assertEquals(R.drawable.ic_launcher,
                shadowOf(((android.widget.ImageView) dialog.findViewById(R.id.dialog_image)).getDrawable()).getCreatedFromResId());
        assertEquals("Title", text(dialog, R.id.dialog_title));
        assertEquals("One", text(dialog, R.id.dialog_info_1));
        // INVISIBLE, unlike the GONE button below, still takes up space in the layout.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.dialog_info_2).getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.dialog_separa_info).getVisibility());
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) dialog.findViewById(R.id.layout_botao)).getOrientation());
        assertEquals("A", text(dialog, R.id.dialog_bt_1));
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_bt_2).getVisibility());
        assertEquals("C", text(dialog, R.id.dialog_bt_3));
        dialog.findViewById(R.id.dialog_bt_3).performClick();
        assertTrue(clicked[0]);
        // close() has to dismiss the same dialog object that getAlertDialog returned, which is
        // checked on the next line.
        generic.close();
        assertFalse(dialog.isShowing());

        // This dialog is shown directly rather than through the helper's show(), with every slot
        // filled, so the second info line and the second button must appear.
        dialog = new AlertDialogGeneric(activity, R.drawable.ic_launcher, "Title", "One", "Two",
                LinearLayout.HORIZONTAL, new String[] {"A", "B", "C"}).getAlertDialog();
        dialog.show();
        assertEquals("Two", text(dialog, R.id.dialog_info_2));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_info_2).getVisibility());
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) dialog.findViewById(R.id.layout_botao)).getOrientation());
        assertEquals("B", text(dialog, R.id.dialog_bt_2));
    }

    @Test
    public void newGameDialogShowsOrRemovesItsScoreboard() {
        // The array entries go, in order, to dialog_tv_vitoria, dialog_tv_empate and
        // dialog_tv_derrota, so "3", "2" and "1" read back joined as "3 2 1".
        AlertDialogNewGame newGame = new AlertDialogNewGame(activity, R.drawable.ic_launcher, "Title", "Again?",
                new String[] {"3", "2", "1"});
        // answers[0] is set by the nao button and answers[1] by the sim button, so the assertion
        // needs each listener wired to its own button.
        boolean[] answers = new boolean[2];
        newGame.setOnClickListenerBbNao(v -> answers[0] = true);
        newGame.setOnClickListenerBbSim(v -> answers[1] = true);
        newGame.show();
        AlertDialog dialog = newGame.getAlertDialog();
        assertEquals("Again?", text(dialog, R.id.dialog_info));
        assertEquals("3 2 1", text(dialog, R.id.dialog_tv_vitoria) + " " + text(dialog, R.id.dialog_tv_empate) + " "
                + text(dialog, R.id.dialog_tv_derrota));
        dialog.findViewById(R.id.dialog_bt_nao).performClick();
        dialog.findViewById(R.id.dialog_bt_sim).performClick();
        assertTrue(answers[0] && answers[1]);

        // Without the score array, the scoreboard layout is expected to be GONE.
        dialog = new AlertDialogNewGame(activity, R.drawable.ic_launcher, "Title", "Again?").getAlertDialog();
        dialog.show();
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_layout_placar).getVisibility());
    }

    @Test
    public void toastsCarryTheirTitleAndTheProgressDialogCancels() {
        // ShadowToast.getLatestToast returns only the most recent toast, so each check has to come
        // straight after the call that it checks.
        Util.showInfo(activity, "Hello", R.drawable.ic_launcher);
        View toast = ShadowToast.getLatestToast().getView();
        // The title comes from a string resource, not from the message, and is compared as a
        // CharSequence.
        assertEquals(activity.getText(R.string.toast_info), ((TextView) toast.findViewById(R.id.toast_title)).getText());
        assertEquals("Hello", ((TextView) toast.findViewById(R.id.toast_info)).getText().toString());
        Util.showErro(activity, "Oops", R.drawable.ic_launcher);
        toast = ShadowToast.getLatestToast().getView();
        assertEquals(activity.getText(R.string.toast_erro), ((TextView) toast.findViewById(R.id.toast_title)).getText());

        boolean[] cancelled = new boolean[1];
        // The helper returns the dialog without showing it, as the next assertion shows, so the
        // caller must call show().
        ProgressDialog progress = Util.exibirProgressDialog(activity, "Wait", "Working", d -> cancelled[0] = true);
        assertFalse(progress.isShowing());
        progress.show();
        assertTrue(shadowOf(progress).isCancelable());
        progress.cancel();
        // Dialog.cancel delivers the cancel listener call as a message on the main looper, so the
        // looper must run before the flag can be set.
        ShadowLooper.idleMainLooper();
        assertTrue(cancelled[0]);
    }
}
