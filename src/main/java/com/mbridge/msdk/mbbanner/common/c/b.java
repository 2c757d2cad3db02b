package com.mbridge.msdk.mbbanner.common.c;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.entity.CampaignUnit;
import com.mbridge.msdk.foundation.same.b.e;
import com.mbridge.msdk.foundation.tools.SameMD5;
import com.mbridge.msdk.foundation.tools.u;
import com.mbridge.msdk.foundation.tools.x;
import com.mbridge.msdk.foundation.tools.y;
import com.mbridge.msdk.mbbanner.common.b.d;
import com.mbridge.msdk.mbbanner.common.b.f;
import com.mbridge.msdk.videocommon.download.g;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Requests banner campaigns for a unit, prepares their template (URL or cached HTML) and preloads their images.
 */
public class b {
    // Show count sent with the request
    private int showCount;
    Context context;
    // Set once the load has finished or failed
    volatile boolean loadEnded;
    private com.mbridge.msdk.mbbanner.common.a.c config;
    private com.mbridge.msdk.mbbanner.common.b.b request;
    private d callback;
    private com.mbridge.msdk.mbbanner.common.util.a_2 reporter;
    // Load timeout timer
    private Timer timer;
    // Image URLs still loading
    private volatile List<String> pendingImageUrls;
    // Template URL ready
    private volatile boolean templateUrlReady;
    // HTML template ready
    private volatile boolean htmlTemplateReady;
    // Success already reported
    private volatile boolean successReported;
    private static final String TAG = b.class.getSimpleName();

    /**
     * Keeps the application context rather than the caller's, so a held instance does not keep an
     * activity alive. Each instance serves one load: its timer is cancelled when the load ends,
     * and a cancelled java.util.Timer throws if scheduled again.
     */
    public b(Context context, com.mbridge.msdk.mbbanner.common.a.c config, com.mbridge.msdk.mbbanner.common.b.b request, com.mbridge.msdk.mbbanner.common.util.a_2 reporter) {
        this.showCount = 0;
        this.loadEnded = false;
        this.timer = new Timer();
        this.pendingImageUrls = new ArrayList();
        this.templateUrlReady = false;
        this.htmlTemplateReady = false;
        this.successReported = false;
        this.context = context.getApplicationContext();
        this.config = config;
        this.request = request;
        this.reporter = reporter;
    }

    private void reportSuccessIfReady(final String unitId) {
        // Reports success at most once, and only after a template (URL or HTML) is ready and no
        // image is still pending. Setting loadEnded stops the timeout task from reporting a
        // failure afterwards.
        if (!this.successReported && (this.templateUrlReady || this.htmlTemplateReady) && this.pendingImageUrls.size() == 0) {
            this.loadEnded = true;
            this.successReported = true;
            this.timer.cancel();
            this.reporter.a(this.request, unitId);
            this.callback.a(unitId);
        }
    }


    // resultType: 1 = an image, 2 = the HTML template, 3 = the template URL
    public final void a(final String unitId, final int resultType, final String resource, final boolean success) {
        // Any failed part fails the whole load, and resultType and resource are ignored here.
        // callback.a(unitId) is called on the failure path as well as on success. Results that
        // arrive after the load has ended are dropped, so its outcome is reported once.
        if (this.loadEnded) {
            return;
        }
        if (!success) {
            this.timer.cancel();
            this.loadEnded = true;
            this.reporter.b(this.request, unitId);
            this.callback.a(unitId);
        } else if (resultType == 1) {
            // Removal and the empty check run under the lock, so two image callbacks finishing
            // together cannot both see a non-empty list. remove drops only the first match, so a
            // URL queued twice needs two callbacks.
            synchronized (this) {
                this.pendingImageUrls.remove(resource);
                if (this.pendingImageUrls.size() == 0) {
                    this.reportSuccessIfReady(unitId);
                }
            }
        } else if (resultType == 2) {
            this.htmlTemplateReady = true;
            this.reportSuccessIfReady(unitId);
        } else if (resultType == 3) {
            this.templateUrlReady = true;
            this.reportSuccessIfReady(unitId);

        }
    }

    public final void a(final String placementId, final String adUnitId, final com.mbridge.msdk.mbbanner.common.a.b loadParam, final d callback) {
        try {
            this.callback = callback;

            final com.mbridge.msdk.mbbanner.common.f.a_2 listener = new com.mbridge.msdk.mbbanner.common.f.a_2() {
                @Override
                public final void a(final CampaignUnit campaignUnit) {
                    try {
                        b.this.reporter.a(b.this.request, campaignUnit, adUnitId);
                        if (campaignUnit == null) {
                            b.this.reporter.a(b.this.request, "campaignUnit is NULL!", adUnitId);
                            b.this.timer.cancel();
                            b.this.callback.a(adUnitId);
                            return;
                        }
                        final List<CampaignEx> filterCampaigns = b.this.filterCampaigns(adUnitId, campaignUnit);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }).start();
                        if (filterCampaigns != null && filterCampaigns.size() != 0) {
                            // Fails the load if it has not finished in time
                            final TimerTask timeoutTask = new TimerTask() {
                                @Override
                                public void run() {
                                    // Does nothing when the load has already ended. Otherwise it
                                    // fails the load from the timer thread.
                                    if (!b.this.loadEnded) {
                                        b.this.a(adUnitId, 0, null, false);
                                    }
                                }
                            };
                            // 60 * 1000 ms = 60 s, counted from the moment campaigns arrive.
                            b.this.timer.schedule(timeoutTask, 60 * 1000);
                            final String sessionId = campaignUnit.getSessionId();
                            b.this.config.a(sessionId);
                            // Adds this response's campaigns to the count sent with the request
                            // and wraps to 0 past the limit. For example, 3 sent + 4 campaigns = 7
                            // > limit 5, giving 0. The result is stored only when x.b(adUnitId) is
                            // true, and errors here leave the load running.
                            int shownCount = b.this.showCount;
                            try {
                                if (filterCampaigns != null && filterCampaigns.size() > 0) {
                                    shownCount += filterCampaigns.size();
                                }
                                if (shownCount > b.this.config.c()) {
                                    shownCount = 0;
                                }
                                if (x.b(adUnitId)) {
                                    b.this.config.a(shownCount);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Queues image preloads before the template is prepared, so a
                            // template that is ready at once (cached HTML) still waits for them.
                            // With a URL template these run alongside the template download.
                            b.this.preloadImages(adUnitId, filterCampaigns);
                            // Only the first campaign's template is used. Every other campaign
                            // gets a copy of its URL or cached HTML path below.
                            final CampaignEx campaignEx = filterCampaigns.get(0);
                            final String bannerUrl = campaignEx.getBannerUrl().trim();
                            if (!TextUtils.isEmpty(bannerUrl)) {
                                if (!TextUtils.isEmpty(bannerUrl)) {
                                    final com.mbridge.msdk.mbbanner.common.b.e urlListener = new com.mbridge.msdk.mbbanner.common.b.e(b.this, adUnitId);
                                    g.a().a(bannerUrl, urlListener);
                                }
                                if (filterCampaigns != null && filterCampaigns.size() > 0) {
                                    for (int i = 0; i < filterCampaigns.size(); ++i) {
                                        filterCampaigns.get(i).setBannerUrl(campaignEx.getBannerUrl());
                                        filterCampaigns.get(i).setHasMBTplMark(true);
                                    }
                                }
                            } else {
                                final String bannerHtml = campaignEx.getBannerHtml().trim();
                                if (!TextUtils.isEmpty(bannerHtml)) {
                                    // The cache write reports the HTML result (type 2) itself,
                                    // success or failure, before this returns. On failure it
                                    // returns "", and that path is still copied to each campaign.
                                    final String cacheHtml = b.this.cacheHtmlTemplate(adUnitId, bannerHtml);
                                    if (filterCampaigns != null && filterCampaigns.size() > 0) {
                                        for (int j = 0; j < filterCampaigns.size(); ++j) {
                                            filterCampaigns.get(j).setBannerHtml(cacheHtml);
                                            // The mark flag depends on the HTML containing the
                                            // literal <MBTPLMARK>.
                                            filterCampaigns.get(j).setHasMBTplMark(bannerHtml.contains("<MBTPLMARK>"));
                                        }
                                    }
                                } else {
                                    // With no template, both flags are set so that completion
                                    // waits only on images. The filter kept this campaign without
                                    // URL or HTML, so it has an image URL and at least one image
                                    // is queued above; if those are loaded already, this reports.
                                    b.this.htmlTemplateReady = true;
                                    b.this.templateUrlReady = true;
                                    b.this.reportSuccessIfReady(adUnitId);
                                }
                            }
                            return;
                        } else {
                            // Every campaign was filtered out, or none came back, and this is
                            // reported as a failure.
                            b.this.reporter.a(b.this.request, "Need show campaign list is NULL!", adUnitId);
                            b.this.timer.cancel();
                            b.this.callback.a(adUnitId);
                            return;
                        }
                    } catch (Exception ex) {
                        b.this.reporter.a(b.this.request, ex.getMessage(), adUnitId);
                        b.this.timer.cancel();
                        b.this.callback.a(adUnitId);
                        return;
                    }
                }

                @Override
                public final void a(final int errorCode, final String message) {
                    b.this.reporter.a(b.this.request, message, adUnitId);
                    b.this.timer.cancel();
                    b.this.callback.a(adUnitId);
                }
            };
            listener.d_3 = adUnitId;
            listener.e_3 = placementId;
            listener.f_3 = 296;
            final com.mbridge.msdk.mbbanner.common.e.a_2 adRequestManager = new com.mbridge.msdk.mbbanner.common.e.a_2(this.context);
            // The stored show count is read before the request is built and kept in showCount, so
            // the response handler can add to it.
            this.showCount = this.getStoredShowCount(adUnitId);
            final com.mbridge.msdk.foundation.same.net.g.d params = com.mbridge.msdk.mbbanner.common.a.d.a(false, this.context, adUnitId, this.config.a(), this.showCount, loadParam);
            String rawDataForAds;
            // The "j" parameter is sent only when u.e returns a non-empty value.
            if (!TextUtils.isEmpty(rawDataForAds = u.e(adUnitId))) {
                params.a("j", rawDataForAds);
            }
            String adInfo;
            // A non-empty loadParam.c() is passed both to the listener and to the request, and the
            // reporter is told whether it was present.
            boolean hasAdInfo = !TextUtils.isEmpty(adInfo = loadParam.c());
            if (hasAdInfo) {
                listener.a(adInfo);
            }
            this.reporter.a(hasAdInfo);
            adRequestManager.a(1, params, listener, adInfo);
        } catch (Exception ex) {
            ex.printStackTrace();
            this.reporter.a(this.request, ex.getMessage(), adUnitId);
            this.timer.cancel();
            this.callback.a(adUnitId);
        }
    }

    /**
     * Skips null campaigns, offer type 99, and campaigns with no banner URL, HTML or image. A
     * campaign is kept when getWtick() is 1, when u.c is false for its package, or when u.b
     * accepts it. Any other is passed to u.a with reason v. Null or empty input gives an empty
     * list, and an exception returns the campaigns kept so far.
     */
    private List<CampaignEx> filterCampaigns(String unitId, CampaignUnit campaignUnit) {
        List<CampaignEx> list = new ArrayList<CampaignEx>();
        try {
            if (campaignUnit != null && campaignUnit.getAds() != null && campaignUnit.getAds().size() > 0) {
                final ArrayList<CampaignEx> ads = campaignUnit.getAds();
                for (int i = 0; i < ads.size(); ++i) {
                    final CampaignEx campaignEx = ads.get(i);
                    if (campaignEx == null || campaignEx.getOfferType() == 99 || (TextUtils.isEmpty(campaignEx.getBannerUrl()) && TextUtils.isEmpty(campaignEx.getBannerHtml()) && TextUtils.isEmpty(campaignEx.getImageUrl()))) {
                        continue;
                    }
                    if (u.b(campaignEx)) {
                        campaignEx.setRtinsType(u.c(this.context, campaignEx.getPackageName()) ? 1 : 2);
                    }
                    if (campaignEx.getWtick() == 1 || !u.c(this.context, campaignEx.getPackageName())) {
                        list.add(campaignEx);
                    }
                    else if (u.b(campaignEx)) {
                        list.add(campaignEx);
                    }
                    else {
                        u.a(unitId, campaignEx, com.mbridge.msdk.foundation.same.a_2.v);
                    }
                }
                return list;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    private void preloadImages(final String unitId, final List<CampaignEx> list) {
        if (list != null && list.size() > 0) {
            for (final CampaignEx campaignEx : list) {
                if (TextUtils.isEmpty(campaignEx.getImageUrl())) {
                    continue;
                }
                // Added before the load starts, so the pending list already holds it when the
                // callback arrives.
                this.pendingImageUrls.add(campaignEx.getImageUrl());
                final f namedImageListener = new f(this, unitId);
                com.mbridge.msdk.foundation.same.c.b.a(this.context).a(campaignEx.getImageUrl(), namedImageListener);
            }
        }
    }

    // Writes the HTML template to the cache folder and returns its path, or "" on failure
    private String cacheHtmlTemplate(final String unitId, final String html) {
        String path = "";
        if (!TextUtils.isEmpty(html)) {
            FileOutputStream fileOutputStream = null;
            try {
                // The file name is the MD5 of y.a(html), or the current time in ms when that is
                // empty. So the same HTML is written to the same file each time.
                final String dir = e.b(com.mbridge.msdk.foundation.same.b.c.MBRIDGE_700_HTML);
                final String md5 = SameMD5.getMD5(y.a(html));
                final String fileName = (TextUtils.isEmpty(md5) ? String.valueOf(System.currentTimeMillis()) : md5).concat(".html");
                final File htmlFile = new File(dir, fileName);
                Uri.parse(html).getPath();
                fileOutputStream = new FileOutputStream(htmlFile);
                // getBytes() uses the platform default charset.
                fileOutputStream.write(html.getBytes());
                fileOutputStream.flush();
                path = htmlFile.getAbsolutePath();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    }
                    catch (Exception ex2) {
                        ex2.printStackTrace();
                    }
                }
            }
            // With path "" after a failed write this check fails, so the whole load is failed.
            final File file = new File(path);
            if (file.exists() && file.isFile() && file.canRead()) {
                this.a(unitId, 2, html, true);
            }
            else {
                this.a(unitId, 2, html, false);
            }
        }
        return path;
    }

    // Returns the stored show count, or 0 once it passes the configured limit
    private int getStoredShowCount(final String unitId) {
        // Any error, or a stored count above config.c(), gives 0. For example, stored 6 with limit 5
        // gives 0, and stored 5 gives 5.
        int count = 0;
        try {
            int stored = this.config.b();
            if (stored <= this.config.c()) {
                count = stored;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return count;
    }

}
