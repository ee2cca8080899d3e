/*
 * Tests CityManage and WeatherManage against a local WeatherServer, with the JVM's HTTP proxy
 * settings pointing at it so the app's requests land there. Each CityManage test starts one query,
 * then waits for the listener set in startServer to record the outcome in the instance fields.
 * awaitListener polls by sleeping and idling the main looper, and it stops on onFinish or onError,
 * the two calls that set type. The timeout test instead advances the looper clock and reads
 * timedOut. The weather test passes its own callback and polls an AtomicReference.
 */
package com.ixreno.konshine.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.FileNotFoundException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ixreno.konshine.weather.CityManage.queryTypeEnum;

import standin.WeatherServer;

/** CityManage against the stand-in weather server, reached through the standard proxy settings. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    private WeatherServer server;
    /**
     * JUnit makes a new test object per test, so this manager and the fields below start fresh
     * each time.
     */
    private final CityManage cityManage = new CityManage();
    private List<Object> list;
    /**
     * Set only by onFinish and onError; onTimeout writes timedOut instead.
     */
    private queryTypeEnum type;
    private Exception error;
    private queryTypeEnum timedOut;

    @Before
    public void startServer() throws Exception {
        server = WeatherServer.start(0);
        // HttpURLConnection reads these properties for http URLs, so requests go to the local
        // server whatever host they name. stopServer clears them so later tests are not routed
        // here.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        cityManage.setOnQueryFromServerListener(new CityManage.OnQueryFromServerListener() {
            @Override
            public void onFinish(List<Object> l, queryTypeEnum t) {
                list = l;
                type = t;
            }

            @Override
            public void onError(Exception e, queryTypeEnum t) {
                error = e;
                type = t;
            }

            @Override
            public void onTimeout(queryTypeEnum t) {
                timedOut = t;
            }
        });
    }

    @After
    public void stopServer() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    /** Runs the main looper until the listener has been called, as the app's main thread would. */
    private void awaitListener() throws InterruptedException {
        // Gives up after 15 s of real time. Each round idles the main looper so any listener call
        // posted to it runs.
        long end = System.currentTimeMillis() + 15000;
        while (type == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails when neither onFinish nor onError came in time.
        assertTrue("listener called", type != null);
    }

    /**
     * Maps each item to its own code field. Any item that is neither Province nor City is cast to
     * County.
     */
    private List<String> codes() {
        List<String> codes = new ArrayList<>();
        for (Object o : list) {
            codes.add(o instanceof Province ? ((Province) o).getProvinceCode()
                    : o instanceof City ? ((City) o).getCityCode() : ((County) o).getCountyCode());
        }
        return codes;
    }

    @Test
    public void provincesReachListener() throws Exception {
        cityManage.queryProvinceFromServer();
        awaitListener();
        assertEquals(queryTypeEnum.PROCINCE, type);
        assertTrue(list.get(0) instanceof Province);
        assertEquals(List.of("10101", "10102", "10126"), codes());
    }

    @Test
    public void citiesOfProvinceReachListener() throws Exception {
        cityManage.queryCityFromServer("10126");
        awaitListener();
        assertEquals(queryTypeEnum.CITY, type);
        assertTrue(list.get(0) instanceof City);
        assertEquals(List.of("01", "02"), codes());
    }

    /** The code's one renamed county: key "02" of city 1012602 becomes "16". */
    @Test
    public void countiesOfCityReachListener() throws Exception {
        // The county list of city 02 in province 10126.
        cityManage.queryCountyFromServer("10126", "02");
        awaitListener();
        assertEquals(queryTypeEnum.COUNTY, type);
        assertTrue(list.get(0) instanceof County);
        assertEquals(List.of("01", "16", "03"), codes());
    }

    @Test
    public void unknownCodeReachesOnError() throws Exception {
        cityManage.queryCityFromServer("99999");
        awaitListener();
        assertEquals(queryTypeEnum.CITY, type);
        // HttpURLConnection raises FileNotFoundException when it reads a 404 or 410 reply.
        assertTrue(error instanceof FileNotFoundException);
        // onFinish was never called, so list kept its initial null.
        assertNull(list);
    }

    /** A server that takes the request and never answers: after 16 s the listener hears of it. */
    @Test
    public void silentServerReachesOnTimeout() throws Exception {
        // Port 0 picks a free loopback port. The connection can be made but is never read or
        // answered, and try-with-resources closes the socket at the end.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Only the port changes; the host set in startServer stays.
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            cityManage.queryCityFromServer("10126");
            // Moves the main looper's clock 16 s ahead and runs whatever falls due, with no real
            // waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
            assertEquals(queryTypeEnum.CITY, timedOut);
        }
    }

    /** A county's weather reaches the listener; the forecast days keep their own winds. */
    @Test
    public void weatherOfCountyReachesListenerWithForecastWinds() throws Exception {
        AtomicReference<CityWeatherInfo> answer = new AtomicReference<>();
        WeatherManage.queryWeather("101260201", answer::set);
        // Unlike awaitListener this never idles the main looper, so the answer must reach the
        // callback without it. The AtomicReference carries it across threads.
        for (long end = System.currentTimeMillis() + 15000; answer.get() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        // Still null after 15 s, which makes the next line throw.
        CityWeatherInfo info = answer.get();
        assertEquals("遵义", info.getCityName());
        assertEquals("东风", info.getWindDirection());
        assertEquals("2级", info.getWindlevel());
        List<Weather> forecast = info.getForecast();
        assertEquals(2, forecast.size());
        assertEquals("南风", forecast.get(1).getDayWindDirection());
        assertEquals("3级", forecast.get(1).getDayWindlevel());
        assertEquals("北风", forecast.get(0).getNightWindDirection());
        assertEquals("多云", forecast.get(1).getNightType());
    }
}
