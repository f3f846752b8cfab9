/*
 * Handles a tap on the menu's mail tile by building an ACTION_SEND intent addressed to one fixed
 * recipient. In messe mode it shows a toast and does not start the intent. Any exception thrown
 * while building or starting the intent is caught and turned into the no-mail toast.
 */
package de.dornetro.crystal;

import android.content.Intent;
import android.view.View;

class MailClickListener implements View.OnClickListener {

    /**
     * Supplies the messeVersion flag, the resources and the toasts the click uses, and starts the
     * mail activity; it is set once in the constructor.
     */
    final MenuActivity menu;

    MailClickListener(MenuActivity mA) {
        menu=mA;
    }

    @Override
    public void onClick(View v) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@vendor.example"});
            // message/rfc822 offers only apps that handle mail.
            intent.setType("message/rfc822");
            // In messe mode no mail is written. The toast is shown instead.
            if (!menu.messeVersion) {
                menu.startActivity(intent);
            } else {
                menu.showToast((String) menu.getResources().getText(R.string.y_messeVersion));
            }
        }
        catch(Exception e) {
            // Shown when startActivity throws, for example when no mail app exists.
            menu.showToast((String) menu.getResources().getText(R.string.y_noMail));
        }
    }

}
