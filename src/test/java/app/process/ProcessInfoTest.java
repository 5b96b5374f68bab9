/*
 * Checks under Robolectric that ProcessInfo.currentProcessName reports the application's package
 * name, the default process name.
 */
package app.process;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProcessInfoTest {

    @Test
    public void givesTheProcessName() {
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), ProcessInfo.currentProcessName());
    }
}
