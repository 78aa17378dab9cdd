/*
 * Splash screen that fills a three-step progress bar at one step per second, then opens the
 * activity named by the appActivityAlias action string and closes itself. A static Handler holds
 * only a weak reference to the activity and keeps posting a delayed message to itself. The
 * progresso field counts the ticks. Back presses are ignored so the splash cannot be skipped.
 */
package br.com.selrilor.cvbgame.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

import br.com.selrilor.cvbgame.R;

import java.lang.ref.WeakReference;

public class ActBaseSplash extends Activity {

    protected String appActivityAlias = "";

    private ProgressBar pbar;
    private int progresso;
    private Handler handlerProgresso;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_base_splash);

        pbar = (ProgressBar) findViewById(R.id.pb_progresso);
        // With a maximum of 3 and a start value of 1, the bar is full after the third tick.
        pbar.setMax(3);
        progresso = 1;
        handlerProgresso = new HandlerAtualizaProgresso(this);
        handlerProgresso.sendMessageDelayed(new Message(), 1000);
    }

    @Override
    protected void onDestroy() {
        // A recreated splash (after a rotation) runs its own ticks, so this one's are dropped.
        handlerProgresso.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // ignora comando
    }

    private static class HandlerAtualizaProgresso extends Handler {
        /**
         * The weak reference keeps pending messages from holding a destroyed activity in memory.
         */
        private final WeakReference<ActBaseSplash> weakActivity;

        public HandlerAtualizaProgresso(ActBaseSplash activity) {
            weakActivity = new WeakReference<ActBaseSplash>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // verifica se ainda existe a activity, pode ser null se rodar a thread
            final ActBaseSplash activity = weakActivity.get();
            if (activity == null) {
                return;
            }
            // Trace: ticks at 1s, 2s and 3s set progress to 1, 2 and 3; progresso then reaches 4,
            // so the tick at 4s launches the next screen.
            if (activity.progresso <= 3) { // 3 segundos
                activity.pbar.setProgress(activity.progresso);
                ++activity.progresso;
                sendMessageDelayed(new Message(), 1000);
            } else {
                // Finishing after the launch keeps the splash off the back stack.
                activity.startActivity(new Intent(activity.appActivityAlias));
                activity.finish();
            }
        }
    }
}
