package de.dornetro.crystal;

/**
 * The field is static, so its value lives as long as the process.
 */
public class StartupState {

        // wird vom Splash-Thread beim Start auf 1 gesetzt
        static int splashDone;

}
