/*
 * Flips menu.language between 0 and 1 and applies it; for example, 1 becomes (1+1)%2 = 0.
 */
package de.dornetro.crystal;

import android.view.View;

class MenuToggleClickListener implements View.OnClickListener {

    final MenuActivity menu;

    MenuToggleClickListener(MenuActivity mA) {
        menu=mA;
    }

    @Override
    public void onClick(View view) {
        // zwischen den beiden Sprachen umschalten
        menu.language = (menu.language+1) % 2;
        menu.switchLanguage( menu.language );
    }
}
