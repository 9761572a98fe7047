/*
 * Starts the emulator, expects 4 rows in the login menu, logs in, and checks that soft key -6
 * opens menu 0 with 6 rows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void loginMenuLogsInAndTheSoftKeyOpensMenu0() throws Exception {
        Emulator.start();
        assertEquals(4, Emulator.rows().length);
        Emulator.login();
        Emulator.press(-6);
        Emulator.openScreen(0);
        assertEquals(6, Emulator.rows().length);
    }
}
