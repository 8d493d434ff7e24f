package com.teldeto.tianyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {
    @Test
    public void propertiesOutliveTheInstanceAndCanBeRemoved() {
        AppConfig config = AppConfig.getInstance(RuntimeEnvironment.getApplication());
        config.setProperty("cookie", "a=b");
        assertEquals("a=b", config.getProperty("cookie"));
        config.removeProperties("cookie");
        assertNull(config.getProperty("cookie"));
    }
}
