package br.com.jalsavex.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import standin.StandInServer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: the stand-in server in this JVM, and the way a user starts (login, then the menu). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StandInServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new StandInServer();
            server.start();
        }
        server.reset();
        server.ips("127.0.0.1:" + StandInServer.PORT, "127.0.0.1:" + StandInServer.PORT);
    }

    /** A row of a DataSet answer: column, value, column, value ... */
    protected static Map<String, Object> row(Object... kv) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) row.put((String) kv[i], kv[i + 1]);
        return row;
    }

    @SafeVarargs
    protected static List<Map<String, Object>> rows(Map<String, Object>... rows) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : rows) list.add(r);
        return list;
    }

    /** Runs the main looper until the background work gives a value (10 s at most). */
    protected static <T> T waitFor(Supplier<T> until) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = until.get();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return null;
    }

    protected static LoginActivity startLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Types colaborador and senha and taps "Entrar"; returns the screen LoginActivity starts, or null. */
    protected static Intent typeLogin(LoginActivity login, String colaborador, String senha) {
        ((EditText) login.findViewById(R.id.colaborador)).setText(colaborador);
        ((EditText) login.findViewById(R.id.senha)).setText(senha);
        login.findViewById(R.id.colaborador_sign_in_button).performClick();
        return waitFor(() -> shadowOf(login).getNextStartedActivity());
    }

    /** The seller (FUNCAO 3) logs in online and the menu opens. */
    protected static MainActivity loginToMenu() {
        server.rows("Login", rows(row("NOME", "VENDEDOR", "EMPRESA", 1, "FUNCAO", 3)));
        Intent menu = typeLogin(startLogin(), "1001", "abc123");
        assertNotNull("login opened no screen", menu);
        return open(MainActivity.class, menu).get();
    }

    protected static <A extends Activity> ActivityController<A> open(Class<A> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }
}
