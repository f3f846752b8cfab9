/*
 * Opens the phone dialer prefilled with a fixed number. When menu.messeVersion is set, it shows
 * that version's toast instead.
 */
package de.dornetro.crystal;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class MenuCallClickListener implements View.OnClickListener {

    final MenuActivity menu;

    MenuCallClickListener(MenuActivity mC) {
        menu=mC;
    }

    @Override
    public void onClick(View v) {
        try {

            Intent intent = new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:"+ "+49123456780" ));
            if (!menu.messeVersion) {
                menu.startActivity(intent);
            } else {
                menu.showToast((String) menu.getResources().getText(R.string.y_messeVersion));
            }
        }
        catch(Exception e) {
            // Any exception, such as no activity able to handle ACTION_DIAL, ends in the no-phone
            // toast.
            menu.showToast((String) menu.getResources().getText(R.string.y_noPhone));
        }
    }

}
