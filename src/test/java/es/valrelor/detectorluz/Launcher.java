package es.valrelor.detectorluz;

import org.junit.Test;

/**
 * Starts the app as Android does on a device with a light sensor, sends it the readings of -Dlux
 * (lux, comma-separated) and prints what the screen shows after each. The README's start
 * command runs it; a plain test run skips it.
 */
public class Launcher extends AppHost {

    @Test
    public void run() throws Exception {
        addLightSensor();
        start();
        controller.windowFocusChanged(true);
        System.out.println("application " + context.getClass().getName() + ", activity " + activity.getClass().getName());
        for (String lux : System.getProperty("lux", "3,500,8000").split(",")) {
            sendLux(Float.parseFloat(lux));
            System.out.println(lux + " lux: [" + activity.getSupportActionBar().getTitle() + "] " + percentage().getText()
                    + " (\"" + percentage().getContentDescription() + "\"), sonido " + state(R.id.switchSonidos)
                    + ", vibración " + state(R.id.switchVibraciones));
        }
        controller.pause().stop().destroy();
    }

    private String state(int id) {
        return (view(id).isChecked() ? "on" : "off") + (view(id).isEnabled() ? "" : " (disabled)");
    }
}
