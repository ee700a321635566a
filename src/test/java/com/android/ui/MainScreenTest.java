/*
 * Builds a script package in memory, with a tab.ini that maps each tab title to a layout file and
 * a main.js that logs the "name" setting and then loops. The package is stored with storePackage,
 * and TabMainActivity is opened to build its TabLayout and ViewPager from it. The tests check that
 * layout XML becomes views and layout params (flexbox fields, relative rules, dp margins), and
 * that an unparsable layout shows a message. They also check that the start button saves page
 * values into UiConfig and starts the script, and that a second tap stops it. After each test the
 * script environment is reset.
 */
package com.android.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.tabs.TabLayout;
import com.welririx.StartApp;
import com.welririx.abtest.testcase.service.RunScriptTest;
import com.welririx.easyclick.R;
import com.welririx.ui.UiConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import app.util.ScriptEnvManager;

import static com.welririx.abtest.js.wrapper.ImportLibTest.storePackage;
import static com.welririx.abtest.testcase.service.RunScriptTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The main screen built from the package's tab.ini and layouts.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Each android:id becomes a view tag ("title", "fast", "chip"); the flex attributes are
     * expected to give grow 2, order 3, align-self center and a basis of 0.5.
     */
    private static final String BASIC = "<LinearLayout android:layout_width=\"match_parent\" android:orientation=\"vertical\">"
            + "<TextView android:id=\"@+id/title\" android:text=\"基础设置\" android:textSize=\"18sp\"/>"
            + "<CheckBox android:id=\"@+id/fast\" android:text=\"快速模式\" android:checked=\"true\"/>"
            + "<FlexboxLayout android:flexWrap=\"wrap\"><TextView android:id=\"@+id/chip\" android:text=\"A\""
            + " android:layout_width=\"wrap_content\" android:layout_flexGrow=\"2\" android:layout_order=\"3\""
            + " android:layout_alignSelf=\"center\" android:layout_flexBasisPercent=\"50%\"/></FlexboxLayout>"
            + "</LinearLayout>";
    /**
     * "below" is placed under "name", aligned to the parent's right, with an 8dp margin on each
     * side.
     */
    private static final String ADVANCED = "<RelativeLayout>"
            + "<EditText android:id=\"@+id/name\" android:text=\"张三\" android:layout_width=\"wrap_content\"/>"
            + "<TextView android:id=\"@+id/below\" android:text=\"下面\" android:layout_below=\"@id/name\""
            + " android:layout_alignParentRight=\"true\" android:layout_margin=\"8dp\"/>"
            + "</RelativeLayout>";

    /**
     * The arguments alternate tab title and layout XML. With two pages the ini reads
     * "基础=layout/p0.xml" and "高级=layout/p2.xml", because i steps by 2; LinkedHashMap keeps the
     * entries in the order they were added.
     */
    private static TabMainActivity open(String... pages) throws Exception {
        Map<String, byte[]> pkg = new LinkedHashMap<>();
        StringBuilder ini = new StringBuilder();
        for (int i = 0; i < pages.length; i += 2) {
            ini.append(pages[i]).append("=layout/p").append(i).append(".xml\n");
            pkg.put("layout/p" + i + ".xml", pages[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        pkg.put("tab.ini", ini.toString().getBytes(StandardCharsets.UTF_8));
        pkg.put("main.js", "ecImporter.logi('name={}', configWrapper.getString('name'));\nwhile (true) { ecImporter.sleep(50); }".getBytes(StandardCharsets.UTF_8));
        storePackage("pages.iec", pkg);
        TabMainActivity screen = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        ViewPager vp = screen.findViewById(R.id.vp);
        // Pages load asynchronously, so the test waits until the adapter holds one page per
        // title/layout pair.
        await(() -> vp.getAdapter() != null && vp.getAdapter().getCount() == pages.length / 2);
        return screen;
    }

    @After
    public void stop() {
        ScriptEnvManager.getInstance().prepareEnv();
    }

    @Test
    public void tabIniPagesAreBuiltFromTheirLayouts() throws Exception {
        TabMainActivity screen = open("基础", BASIC, "高级", ADVANCED);
        // The second page's views may be built later than the first page's, so the test waits for
        // its "name" view.
        await(() -> screen.findViewById(R.id.vp).findViewWithTag("name") != null);
        TabLayout tl = screen.findViewById(R.id.tl);
        assertEquals(2, tl.getTabCount());
        assertEquals("高级", tl.getTabAt(1).getText().toString());
        ViewPager vp = screen.findViewById(R.id.vp);
        assertEquals("基础设置", ((TextView) vp.findViewWithTag("title")).getText().toString());
        assertTrue(((CheckBox) vp.findViewWithTag("fast")).isChecked());

        FlexboxLayout.LayoutParams flex = (FlexboxLayout.LayoutParams) vp.findViewWithTag("chip").getLayoutParams();
        assertEquals(2f, flex.getFlexGrow(), 0);
        assertEquals(3, flex.getOrder());
        // 2 is FlexboxLayout's value for align-self center.
        assertEquals(2, flex.getAlignSelf());
        assertEquals(0.5f, flex.getFlexBasisPercent(), 0);

        View name = vp.findViewWithTag("name");
        RelativeLayout.LayoutParams rel = (RelativeLayout.LayoutParams) vp.findViewWithTag("below").getLayoutParams();
        // The BELOW rule holds the id generated for the "name" view, which shows that @id/name was
        // resolved to that view.
        assertEquals(name.getId(), rel.getRules()[RelativeLayout.BELOW]);
        assertEquals(RelativeLayout.TRUE, rel.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
        // 8dp is converted using the display density and rounded.
        assertEquals(Math.round(8 * screen.getResources().getDisplayMetrics().density), rel.leftMargin);

        tl.getTabAt(1).select();
        assertEquals(1, vp.getCurrentItem());
    }

    @Test
    public void pageWithoutALayoutSaysSo() throws Exception {
        // The single page's content is not XML, so the page is expected to show the no-UI-config
        // message instead of views.
        TabMainActivity screen = open("坏的", "not a layout <<<");
        ViewPager vp = screen.findViewById(R.id.vp);
        await(() -> StartApp.texts(vp).contains("无UI配置文件"));
    }

    @Test
    public void startButtonSavesThePagesAndStartsTheScript() throws Exception {
        TabMainActivity screen = open("基础", BASIC, "高级", ADVANCED);
        ViewPager vp = screen.findViewById(R.id.vp);
        await(() -> vp.findViewWithTag("name") != null);
        ((CheckBox) vp.findViewWithTag("fast")).setChecked(false);
        // The checkbox is unticked before the tap, so the saved value must come from the page and
        // not from the layout's checked="true".
        screen.findViewById(R.id.fb).performClick();
        await(() -> ScriptEnvManager.getInstance().isReady());
        assertEquals("false", UiConfig.getInstance().getString("fast"));
        assertEquals("张三", UiConfig.getInstance().getString("name"));
        // The script's log line shows that main.js reads the value the start button saved.
        await(() -> RunScriptTest.windowHas("name=张三"));

        // Writing to UiConfig is expected to tick the checkbox again, so config changes flow back
        // into the view.
        UiConfig.getInstance().putString("fast", "true");
        await(() -> ((CheckBox) vp.findViewWithTag("fast")).isChecked());
        // A second tap stops the running script.
        screen.findViewById(R.id.fb).performClick();
        await(() -> !ScriptEnvManager.getInstance().isReady());
        assertFalse(ScriptEnvManager.getInstance().isReady());
    }
}
