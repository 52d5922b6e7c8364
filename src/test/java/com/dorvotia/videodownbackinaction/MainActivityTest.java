package com.dorvotia.videodownbackinaction;

import static com.dorvotia.videodownbackinaction.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.dorvotia.videodownbackinaction.activity.MainActivity;
import com.dorvotia.videodownbackinaction.util.MyUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        phone();
    }

    @Test
    public void launcherShowsBothTabsAndMakesTheRootFolder() {
        MainActivity activity = launch();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("  " + text(R.string.section_browser), pager.getAdapter().getPageTitle(1).toString());
        assertNotNull(activity.findViewById(R.id.list_view));
        assertNotNull(activity.findViewById(R.id.web_view));
        assertTrue(new File(MyUtil.getRootPath(activity)).isDirectory());
        assertEquals("Download", activity.getTitle().toString());
    }
}
