package br.com.jalsavex.myapplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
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
            idle();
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
        View form = login.findViewById(R.id.login_form);
        waitFor(() -> form.getVisibility() == View.VISIBLE);
        return shadowOf(login).getNextStartedActivity();
    }

    /** The seller (FUNCAO 3) logs in online and the menu opens. */
    protected static MainActivity loginToMenu() {
        server.rows("Login", rows(row("NOME", "VENDEDOR", "EMPRESA", 1, "FUNCAO", 3)));
        Intent menu = typeLogin(startLogin(), "1001", "abc123");
        assertNotNull("login opened no screen", menu);
        return open(MainActivity.class, menu).get();
    }

    /** The data of the database update (seller, clients, payment, delivery, products), from src/test/resources. */
    protected static void catalogo() throws Exception {
        server.load(Paths.get("src/test/resources/catalogo.json"));
    }

    /** Taps the menu row whose NewsItem has this id. */
    protected static void clickMenu(MainActivity menu, int id) {
        ListView list = menu.findViewById(R.id.listViewMenu);
        for (int i = 0; i < list.getCount(); i++) {
            if (((NewsItem) list.getItemAtPosition(i)).getId() == id) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, id);
                return;
            }
        }
        throw new AssertionError("no menu row " + id);
    }

    protected static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Menu row 4: tipo 1 = products (steps 6-11), 2 = financial (steps 1-5); waits for the end dialog. */
    protected static void updateDatabase(MainActivity menu, int tipo) {
        clickMenu(menu, 4);
        AlertDialog dialog = latestDialog();
        ((RadioButton) dialog.findViewById(tipo)).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog end = waitFor(() -> latestDialog() != dialog && latestDialog().isShowing()
                && message(latestDialog()).contains("atualizada com sucesso") ? latestDialog() : null);
        assertNotNull("the update did not end", end);
        end.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The app's database, as the app opens it. */
    protected static Cursor query(String sql, String... args) {
        Cursor c = new DataBase(RuntimeEnvironment.getApplication()).db.rawQuery(sql, args);
        c.moveToFirst();
        return c;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Today plus dias, in this format. */
    protected static String data(String formato, int dias) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, dias);
        return new SimpleDateFormat(formato).format(c.getTime());
    }

    /** The views of a type in a screen or dialog, in layout order. */
    protected static <V extends View> List<V> views(View root, Class<V> type) {
        List<V> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    protected static <V extends View> List<V> views(Dialog dialog, Class<V> type) {
        return views(dialog.getWindow().getDecorView(), type);
    }

    /** Taps the button with this text on the screen. */
    protected static void clique(Activity a, String texto) {
        for (Button b : views(a.getWindow().getDecorView(), Button.class)) {
            if (b.getText().toString().equals(texto)) {
                b.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no button " + texto);
    }

    /** A dialog button's listener runs through the main looper. */
    protected static void clique(AlertDialog dialog, int botao) {
        dialog.getButton(botao).performClick();
        idle();
    }

    protected static void ok(AlertDialog dialog) {
        clique(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    /** Login, the financial and products updates: the menu. */
    protected static MainActivity pronto() throws Exception {
        catalogo();
        MainActivity menu = loginToMenu();
        updateDatabase(menu, 2);
        updateDatabase(menu, 1);
        return menu;
    }

    /** The screen the activity started, checked to be of this type. */
    protected static Intent proximaIntent(Activity from, Class<?> type) {
        Intent it = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", it);
        assertEquals(type.getName(), it.getComponent().getClassName());
        return it;
    }

    protected static <A extends Activity> A next(Activity from, Class<A> type) {
        return open(type, proximaIntent(from, type)).get();
    }

    protected static <A extends Activity> ActivityController<A> open(Class<A> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }
}
