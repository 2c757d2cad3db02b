/*
 * Checks banner loading end to end. Each case serves campaigns for a unit, starts a load and waits
 * until the end callback records the unit, then compares the INFO lines logged under BannerReport.
 * The config object, built with 3, is shared by every load within one test, so the values it
 * reports carry over from load to load. Image and template URLs are file URIs in a temporary
 * folder that can be created or left absent, so the tests can control whether each file exists.
 */
package com.mbridge.msdk.mbbanner.common.c;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;
import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.entity.CampaignUnit;
import com.mbridge.msdk.foundation.same.b.e;
import com.mbridge.msdk.foundation.tools.SameMD5;
import com.mbridge.msdk.mbbanner.common.a.c;
import com.mbridge.msdk.mbbanner.common.e.a_2;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.stream.Collectors;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BannerLoadTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    final List<String> ended = new ArrayList<>();
    /**
     * Built with 3. showCountAddsCampaignsAndWrapsPastLimit expects b() to drop back to 0 when a
     * load would take it past this value.
     */
    final c config = new c(3);
    final String pkg = RuntimeEnvironment.getApplication().getPackageName();

    static CampaignEx ad(String url, String html, String img) {
        CampaignEx ad = new CampaignEx();
        ad.setBannerUrl(url);
        ad.setBannerHtml(html);
        ad.setImageUrl(img);
        return ad;
    }

    /**
     * With write true, a one-byte file is created so the URI points at a real file. With false,
     * the URI names a file that does not exist.
     */
    String url(String name, boolean write) throws Exception {
        File f = new File(tmp.getRoot(), name);
        if (write) Files.write(f.toPath(), new byte[] {1});
        return f.toURI().toString();
    }

    /**
     * The log is cleared before the load, so only this load's report lines are returned. n
     * snapshots ended, so the wait stops exactly when this load's callback adds one entry.
     */
    List<String> load(String unit, CampaignEx... ads) throws Exception {
        a_2.serve(unit, new CampaignUnit("s" + unit, new ArrayList<>(Arrays.asList(ads))));
        ShadowLog.clear();
        int n = ended.size();
        new b(RuntimeEnvironment.getApplication(), config, new com.mbridge.msdk.mbbanner.common.b.b(), new com.mbridge.msdk.mbbanner.common.util.a_2())
                .a("p", unit, new com.mbridge.msdk.mbbanner.common.a.b(null), ended::add);
        // Polls every 5 ms for up to ten seconds, idling the main looper on each pass so that
        // callbacks posted there run. The assert fails the test on timeout.
        for (long end = System.currentTimeMillis() + 10000; ended.size() == n; Thread.sleep(5)) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(n + 1, ended.size());
        // Only INFO entries are kept, so other levels logged under the same tag do not affect the
        // comparison.
        return ShadowLog.getLogsForTag("BannerReport").stream().filter(l -> l.type == Log.INFO).map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void htmlTemplateIsCachedForEveryCampaign() throws Exception {
        // nanoTime makes the markup unique, so the file checked below can only have been written
        // by this load.
        String html = "<p>" + System.nanoTime() + "</p>";
        CampaignEx x = ad("", html, ""), y = ad("", "<i>", "");
        assertEquals(List.of("load success h"), load("h", x, y));
        // The expected file name is the MD5 of the markup followed by .html.
        File f = new File(e.b(com.mbridge.msdk.foundation.same.b.c.MBRIDGE_700_HTML), SameMD5.getMD5(html) + ".html");
        assertEquals(html, new String(Files.readAllBytes(f.toPath())));
        // Both campaigns point at the same file holding x's markup, even though y had its own
        // markup. The load writes one template, from the first campaign, and gives its path to
        // every campaign.
        assertEquals(f.getPath(), x.getBannerHtml());
        assertEquals(f.getPath(), y.getBannerHtml());
        assertEquals(List.of("h"), ended);
        // The unit was served with session id "s" + unit, so "sh" is this load's session.
        assertEquals("sh", config.a());
        // The image URL points at a file that does not exist, and that fails the load even though
        // the campaign has HTML.
        assertEquals(List.of("load failed i"), load("i", ad("", "<b>", url("missing", false))));
    }

    @Test
    public void urlTemplateWaitsForEveryImage() throws Exception {
        String tpl = url("t", true);
        CampaignEx y = ad("", "", url("i", true));
        y.setPackageName(pkg);
        // y's package is this app's own. With wtick set to 1, y is still processed, as the
        // template assigned to it below shows.
        y.setWtick(1);
        assertEquals(List.of("load success u"), load("u", ad(tpl, "", url("j", true)), y));
        // y had an empty banner URL. After the load it carries the first campaign's template URL.
        assertEquals(tpl, y.getBannerUrl());
        CampaignEx z = ad("", "", url("missing", false));
        z.setPackageName(pkg);
        // retarget keeps z in the load. Its image file does not exist, which fails the whole load
        // even though the first campaign is complete.
        z.setRetarget(true);
        assertEquals(List.of("load failed m"), load("m", ad(tpl, "", url("j", true)), z));
        // Here both the template and the image are missing. The report is not checked, only that
        // the end callback still fires.
        load("d", ad(url("gone", false), "", url("missing", false)));
        // The pause and the extra idle let late callbacks arrive before ended is compared, so a
        // second callback for any unit would show up here.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("u", "m", "d"), ended);
    }

    @Test
    public void noCampaignsOrAllFilteredOutFail() throws Exception {
        // A unit with no campaigns fails with a message that names the unit.
        assertEquals(List.of("load failed n: no campaigns for unit n"), load("n"));
        CampaignEx offer = ad("", "<p>", ""), installed = ad("", "<p>", "");
        offer.setOfferType(99);
        installed.setPackageName(pkg);
        // Offer type 99, this app's own package, and a campaign with no template, HTML or image
        // leave nothing to show between them.
        assertEquals(List.of("load failed f: Need show campaign list is NULL!"), load("f", offer, installed, ad("", "", "")));
    }

    @Test
    public void showCountAddsCampaignsAndWrapsPastLimit() throws Exception {
        // Expected readings of b() are 2 and then 3 as loads add 2 and 1 campaigns. The next load
        // would make 4, more than the 3 given to the constructor, and reads 0 instead.
        load("s", ad("", "<p>", ""), ad("", "<p>", ""));
        assertEquals(2, config.b());
        load("s", ad("", "<p>", ""));
        assertEquals(3, config.b());
        load("s", ad("", "<p>", ""));
        assertEquals(0, config.b());
        config.a(9);
        // After a(9), the next single-campaign load reads 1.
        load("s", ad("", "<p>", ""));
        assertEquals(1, config.b());
    }
}
