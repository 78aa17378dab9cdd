/*
 * A mode menu whose two buttons open the single-player board or the Bluetooth menu. Each opens an
 * implicit Intent whose action is the alias string held in a protected field. Each button finishes
 * this menu before starting the next screen, so the menu leaves the back stack. It also creates
 * the shared Player if none exists. Its action bar carries the same sound toggle as ActBaseMenuBT.
 */
package br.com.selrilor.cvbgame.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import br.com.selrilor.cvbgame.R;
import br.com.selrilor.cvbgame.sound.Player;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class ActBaseMenuTipo extends SherlockActivity {

    /**
     * Intent action strings for the two targets; they are read only when a button is tapped, so
     * they can be assigned after super.onCreate returns.
     */
    protected String appActivityTabuleiroSingleAlias = "";
    protected String appActivityMenuBTAlias = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_base_menu_tipo);


        ((ImageButton) findViewById(R.id.btn_user_system)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing first removes this menu from the back stack, so back from the next
                // screen does not return here.
                finish();
                startActivity(new Intent(appActivityTabuleiroSingleAlias));
            }
        });

        ((ImageButton) findViewById(R.id.btn_user_user)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                startActivity(new Intent(appActivityMenuBTAlias));
            }
        });

        // Created only when no other screen has already made the shared static player.
        if (Player.PLAYER == null) {
            Player.PLAYER = new Player(this);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final int icon;
        // New, paused and stopped mean sound off, the same set ActBaseMenuBT uses.
        if (Player.PLAYER.getStatus() == Player.STATUS_NEW || Player.PLAYER.getStatus() == Player.STATUS_PAUSED
                || Player.PLAYER.getStatus() == Player.STATUS_STOPED) {
            icon = R.drawable.ic_sound_off;
        } else {
            icon = R.drawable.ic_sound_on;
        }
        menu.add("SOUND").setIcon(icon).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // For example, a playing status pauses the player and shows the off icon, while STATUS_NEW
        // starts it and shows the on icon.
        final byte status = Player.PLAYER.getStatus();

        // Pauses unless the status is new, paused or stopped; those three resume with start.
        if (status != Player.STATUS_NEW && status != Player.STATUS_PAUSED && status != Player.STATUS_STOPED) {
            Player.PLAYER.pause();
            item.setIcon(R.drawable.ic_sound_off);

        } else {
            Player.PLAYER.start();
            item.setIcon(R.drawable.ic_sound_on);
        }

        return true;
    }

}
