/*
 * Robolectric tests for small helpers: SpUtils round trips and type handling, the value
 * StringUtils remembers, LocationHelper time formatting, BaseViewLayout's refusal of plain
 * addView, and SslUtils socket factories checked against a local HTTPS server. StringUtils keeps
 * its remembered value between calls, so the order of its assertions matters.
 */
package com.sydedex.dongying.infrastructuredevops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.sydedex.dongying.infrastructuredevops.util.LocationHelper;
import com.sydedex.dongying.infrastructuredevops.util.SpUtils;
import com.sydedex.dongying.infrastructuredevops.util.SslUtils;
import com.sydedex.dongying.infrastructuredevops.util.StringUtils;
import com.sydedex.dongying.infrastructuredevops.view.BaseViewLayout;

import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocketFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void spUtilsStoresEachTypeAndDropsUnsupportedOnes() {
        Context context = RuntimeEnvironment.getApplication();
        // Key/value pairs covering int, boolean, float, long and String; each default below has
        // the same type as its value.
        Object[][] values = {{"i", 3}, {"b", true}, {"f", 1.5f}, {"l", 7L}, {"s", "x"}};
        Object[] defaults = {0, false, 0f, 0L, ""};
        for (int i = 0; i < values.length; i++) {
            SpUtils.put(context, (String) values[i][0], values[i][1]);
            // Each value reads back equal to what was stored.
            assertEquals(values[i][1], SpUtils.get(context, (String) values[i][0], defaults[i]));
        }
        // After a double is put under s, reading s returns the default, so the earlier "x" is gone
        // as well.
        SpUtils.put(context, "s", 2.0d);
        assertEquals("gone", SpUtils.get(context, "s", "gone"));
        // A double default gives null even though i holds 3.
        assertNull(SpUtils.get(context, "i", 2.0d));
        SpUtils.remove(context, "i");
        // After remove, the default 0 comes back.
        assertEquals(0, SpUtils.get(context, "i", 0));
    }

    @Test
    public void stringUtilsKeepsTheLastNonBlankValue() {
        // true asks for trimming, so "  a " is remembered as a.
        assertTrue(StringUtils.isNotBlank("  a ", true));
        assertEquals("a", StringUtils.getLastValue());
        assertTrue(StringUtils.isBlank("   "));
        // A null fails the check and leaves the remembered value as it was.
        assertFalse(StringUtils.isNotBlank(null, true));
        assertEquals("a", StringUtils.getLastValue());
        // false keeps the value exactly as given, leading space included.
        assertTrue(StringUtils.isNotBlank(" b", false));
        assertEquals(" b", StringUtils.getLastValue());
        // null becomes the empty string.
        assertEquals("", StringUtils.toTrimmedString(null));
    }

    @Test
    public void formatTimeUsesTheGivenOrDefaultPattern() {
        // The same instant is formatted first with an explicit pattern, then with null for the
        // default pattern.
        assertEquals("2023-11", LocationHelper.formatTime(1700000000000L, "yyyy-MM"));
        // Day, hour and minute are left open, so the check passes in any time zone; only the
        // seconds, 20, are fixed, since zone offsets never shift them.
        assertTrue(LocationHelper.formatTime(1700000000000L, null).matches("2023-11-1\\d \\d\\d:\\d\\d:20"));
    }

    @Test
    public void baseViewLayoutRefusesOnlyTheOneArgumentAddView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseViewLayout<Object> layout = new BaseViewLayout<>(activity);
        // The one-argument addView throws.
        assertThrows(UnsupportedOperationException.class, () -> layout.addView(new View(activity)));
        // The indexed overload still adds the child.
        layout.addView(new View(activity), 0);
        assertEquals(1, layout.getChildCount());
    }

    /**
     * Opens one HTTPS request with the given socket factory and accepts any host name, so only
     * certificate trust decides whether it succeeds.
     */
    private static int connect(int port, SSLSocketFactory factory) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://127.0.0.1:" + port + "/").openConnection();
        connection.setSSLSocketFactory(factory);
        connection.setHostnameVerifier((host, session) -> true);
        return connection.getResponseCode();
    }

    @Test
    public void sslSocketFactoryTrustsOnlyTheGivenCertificate() throws Exception {
        // The server's key and certificate come from a PKCS12 key store on the test classpath.
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(getClass().getResourceAsStream("/ssl/server.p12"), "changeit".toCharArray());
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // The server side gets key managers only; the client factories are what is under test.
        context.init(keys.getKeyManagers(), null, null);
        // Port 0 takes a free port, read back below.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", exchange -> {
            // 204 with length -1 sends no body, so the status code is all the client reads.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            int port = server.getAddress().getPort();
            // A factory built from the server's own certificate completes the handshake.
            assertEquals(204, connect(port, SslUtils.newSslSocketFactory(getClass().getResourceAsStream("/ssl/server.cer"))));
            SSLSocketFactory other = SslUtils.newSslSocketFactory(getClass().getResourceAsStream("/ssl/other.cer"));
            // One built from an unrelated certificate rejects the server during the handshake.
            assertThrows(SSLHandshakeException.class, () -> connect(port, other));
        } finally {
            // In finally, so a failed assertion does not leave the server running.
            server.stop(0);
        }
        // With no certificates given, newSslSocketFactory returns null.
        assertNull(SslUtils.newSslSocketFactory());
    }
}
