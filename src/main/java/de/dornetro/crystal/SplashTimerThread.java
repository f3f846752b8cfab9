package de.dornetro.crystal;

import android.content.Intent;

// startet nach 4s das Menü, falls es nicht schon per Klick geöffnet wurde
class SplashTimerThread extends Thread {

    final SplashActivity splash;

    SplashTimerThread(SplashActivity sA) {
        splash=sA;
    }

        @Override
        public void run() {

            // Set at the start of run, before the delay, not when the menu opens.
            StartupState.splashDone = 1;

            try{
                Thread.sleep(4000);
                // shown is checked after the sleep, so a click within the 4 s prevents a second
                // menu start.
                if (!splash.shown) {
                    Intent menu = new Intent(splash.context,MenuActivity.class);
                    splash.startActivity(menu);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
}
