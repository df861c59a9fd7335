package scratch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    @Test
    public void probe() throws Exception {
        System.out.println("APP " + RuntimeEnvironment.getApplication().getClass() + " Q " + com.tallavik.android.nabu.controller.tape.ble.BLETaskQueue.getInstance());
    }
}
