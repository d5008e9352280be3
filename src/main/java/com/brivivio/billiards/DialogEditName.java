/*
 * Shows a dialog with one text field, filled with the saved player name, and an OK button. OK
 * trims the text and saves it through GamePreferences, which also passes it to ItemManager for the
 * next login, then closes the dialog.
 */
package com.brivivio.billiards;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

/** Edits the player's name, which the next login carries to the server. */
public class DialogEditName extends Dialog implements View.OnClickListener {
    final EditText edit;
    final Button ok;

    public DialogEditName(Context context) {
        super(context);
        setTitle("Your name");
        edit = new EditText(context);
        edit.setSingleLine();
        edit.setText(GamePreferences.getPlayerName());
        ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(this);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(edit);
        layout.addView(ok);
        setContentView(layout);
    }

    @Override
    public void onClick(View v) {
        String name = edit.getText().toString().trim();
        // A name of only spaces trims to empty, so the dialog stays open with a toast and nothing
        // is saved.
        if (name.length() == 0) {
            Toast.makeText(getContext(), "name can't be empty", Toast.LENGTH_SHORT).show();
            return;
        }
        GamePreferences.setPlayerName(name);
        dismiss();
    }
}
