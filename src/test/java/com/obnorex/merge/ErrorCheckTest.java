/*
 * Checks the connection check that follows an ad network error, using HttpUtil pointed at a local
 * address through merge.check.url. One case is a local server that answers; the other is a port
 * that nothing listens on. It also checks that a Facebook 1002 failure keeps Facebook slots out of
 * later cache rounds for thirty seconds, while AdMob keeps being requested.
 */
package com.obnorex.merge;

import static org.junit.Assert.assertEquals;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.obnorex.merge.agent.AgentBridge;
import com.obnorex.merge.slot.AdSlot;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

/** Network errors check the connection; Facebook's 1002 keeps Facebook from caching a while. */
public class ErrorCheckTest extends AdHostTestBase {

    @Test
    public void networkErrorsReportThatTheCheckAddressAnswers() throws Exception {
        // Port 0 takes any free loopback port. The reply is 204 with length -1, meaning no body,
        // so HttpUtil's GET gets a status and logs the true key.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        // The property is read on each check, so it must be set before the failing load; each test
        // sets its own.
        System.setProperty("merge.check.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            // The load failure that failNextLoad(2) injects is expected to start the connection
            // check.
            MobileAds.failNextLoad(2);
            cache(slot("AdMob", "Interstitial", 1, "inter", "admob-sid"));
            // Polling is needed because the check runs on its own thread; HttpUtil logs the key
            // followed by the status code.
            idleUntil(() -> logged("admob_ad_network_error_internet_true") == 1);
            AudienceNetworkAds.failNextLoad(1000);
            cache(slot("Facebook", "RVideo", 1, "video", "fb-sid"));
            idleUntil(() -> logged("facebook_ad_network_error_internet_true") == 1);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void networkErrorReportsThatNothingAnswers() throws Exception {
        int port;
        // The socket is closed again at once, leaving a port with no listener, so the connect
        // fails and HttpUtil logs the false key.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        System.setProperty("merge.check.url", "http://127.0.0.1:" + port + "/");
        MobileAds.failNextLoad(2);
        cache(slot("AdMob", "RVideo", 1, "video", "admob-sid"));
        idleUntil(() -> logged("admob_ad_network_error_internet_false") == 1);
    }

    @Test
    public void loadTooFrequentlyKeepsFacebookFromCachingForThirtySeconds() {
        // Facebook has the higher priority, so it is requested first; after its failure, the
        // bridge falls to AdMob, which fills.
        AdSlot facebook = slot("Facebook", "Interstitial", 9, "fb", "gap-fb");
        AdSlot admob = slot("AdMob", "Interstitial", 1, "admob", "gap-admob");
        AudienceNetworkAds.failNextLoad(1002);
        bridge(facebook, admob);
        AgentBridge.cacheAd();
        idle(2);
        assertEquals(1, logged("fill gap-admob"));

        // After the close, the new round skips Facebook because of the gap, so only AdMob is
        // requested again.
        showAndClose(admob);
        assertEquals(1, logged("request gap-fb"));
        assertEquals(2, logged("request gap-admob"));

        // Moving the looper clock 30 s past Facebook's start ends the gap, so the next round
        // requests Facebook again.
        idle(30);
        showAndClose(admob);
        assertEquals(2, logged("request gap-fb"));
    }

    private void cache(AdSlot slot) {
        bridge(slot);
        AgentBridge.cacheAd();
        idle(4);
    }

    private void showAndClose(AdSlot slot) {
        slot.showInterstitial("menu", interstitialCallback);
        idle(2);
    }
}
