/*
 * Launches the main activity through AppStart.launch and checks the first state of its main view:
 * Wi-Fi switch on, connect state 1, connect button enabled, nearby and authorize buttons visible.
 */
package com.free.wifi.password.hotspots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiMasterActivityTest {

    @Test
    public void startShowsMainScreenWithTheRadioState() throws Exception {
        WifiMasterActivity activity = AppStart.launch();
        WifiMasterView main = (WifiMasterView) activity.findViewById(R.id.main_view);

        assertTrue(main.wifiSwitch.isOn());
        assertEquals(1, main.getConnectState());
        assertTrue(main.connectButton.isEnabled());
        assertEquals(View.VISIBLE, main.nearbyButton.getVisibility());
        assertEquals(View.VISIBLE, main.authorizeButton.getVisibility());
    }
}
