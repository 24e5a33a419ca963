/*
 * Robolectric tests of the login screen against the shared server object from AppTest. startLogin
 * opens the screen, which fetches the address list, stores it and starts ServiceMonitor. typeLogin
 * submits the credentials and returns the next started intent, or null when the screen stays on
 * the form. Online logins store the seller row, offline logins reuse it, and a failed address
 * fetch keeps the stored addresses. servidorForaDoAr stops the server and nulls the shared field,
 * so a test must queue every answer it needs before calling it.
 */
package br.com.jalsavex.myapplication;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import br.com.jalsavex.myapplication.Ips.Ips;
import br.com.jalsavex.myapplication.Ips.IpsObj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTest {

    /**
     * Stopping the server and clearing the field makes later calls in the same test fail as if
     * there were no network.
     */
    private static void servidorForaDoAr() {
        server.stop();
        server = null;
    }

    @Test
    public void inicioMostraOFormularioGravaOsIpsEIniciaOMonitor() {
        LoginActivity login = startLogin();

        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
        assertEquals("IPs atualizados com sucesso", ShadowToast.getTextOfLatestToast());
        // Consultar reads the stored address rows, and the first row must hold the address the
        // screen just fetched.
        IpsObj ips = new Ips(login).Consultar().iterator().next();
        assertEquals("127.0.0.1:8080", ips.getIpPrimario());
        // A recorded "ips" call proves the screen asked the server and did not only read stored
        // rows.
        assertNotNull(server.last("ips"));
        Intent service = shadowOf(login).getNextStartedService();
        assertEquals(ServiceMonitor.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void semOServidorOsIpsGravadosFicam() {
        // The first start stores a good address list, which the two failing starts below must
        // leave intact.
        startLogin();
        // a Wi-Fi login page in place of the list
        server.value("ips", "<html><body>Entre na rede</body></html>");
        // An HTML page in place of the list gets the same connection toast as a stopped server.
        startLogin();
        assertEquals("Verifique sua conexão de internet", ShadowToast.getTextOfLatestToast());
        servidorForaDoAr();
        LoginActivity login = startLogin();

        assertEquals("Verifique sua conexão de internet", ShadowToast.getTextOfLatestToast());
        // After two failed fetches the secondary address is still the value stored by the first
        // start.
        assertEquals("127.0.0.1:8080", new Ips(login).Consultar().iterator().next().getIpSecundario());
    }

    @Test
    public void loginOnlineGravaOVendedorEAbreOMenu() {
        // EMPRESA, FUNCAO and NOME reach the menu as intent extras, while DIASENTREGA is only
        // checked in the stored row.
        server.rows("Login", rows(row("NOME", "ANA", "EMPRESA", 7, "FUNCAO", 3, "DIASENTREGA", 5)));
        Intent menu = typeLogin(startLogin(), "1001", "abc123");

        assertEquals(MainActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals(1001, menu.getIntExtra("colaborador", 0));
        assertEquals(7, menu.getIntExtra("empresa", 0));
        assertEquals("ANA", menu.getStringExtra("nome"));
        assertEquals(3, menu.getIntExtra("funcao", 0));
        // The value is the chosen server index, then the primary and secondary addresses, joined
        // by dashes; 0 means the primary radio button was used.
        assertEquals("0-127.0.0.1:8080-127.0.0.1:8080", menu.getStringExtra("ip_conexao"));
        assertEquals("abc123", server.last("Login").params.get("senha"));
        // The one-minute window proves that ULTIMO_LOGIN_ONLINE was written by this login.
        Cursor row = query("select NOME, DIASENTREGA from login where COLABORADOR = 1001"
                + " and ULTIMO_LOGIN_ONLINE >= datetime('now', '-1 minute')");
        assertEquals("ANA", row.getString(0));
        assertEquals(5, row.getInt(1));

        // a second login updates the stored row
        server.rows("Login", rows(row("NOME", "ANA MARIA", "EMPRESA", 7, "FUNCAO", 3)));
        assertNotNull(typeLogin(startLogin(), "1001", "abc123"));
        // A second login for the same COLABORADOR updates the existing row instead of adding
        // another one.
        assertEquals(1, query("select * from login").getCount());
        assertEquals("ANA MARIA", query("select NOME from login").getString(0));
    }

    @Test
    public void loginRecusadoOuIncompletoFicaNoFormulario() {
        assertNull(typeLogin(startLogin(), "1001", "errada"));
        assertEquals("Dados de login inválidos", ShadowToast.getTextOfLatestToast());

        LoginActivity login = startLogin();
        // Clearing the calls made by startLogin lets the null check below prove that empty fields
        // block the request before any Login call.
        server.clearCalls();
        assertNull(typeLogin(login, "", ""));
        assertEquals("Campo obrigatório", ((EditText) login.findViewById(R.id.colaborador)).getError().toString());
        assertEquals("Campo obrigatório", ((EditText) login.findViewById(R.id.senha)).getError().toString());
        assertNull(server.last("Login"));
    }

    @Test
    public void loginOfflineAbreOMenuSoParaVendedorGravado() {
        server.rows("Login", rows(row("NOME", "ANA", "EMPRESA", 7, "FUNCAO", 3)));
        assertNotNull(typeLogin(startLogin(), "1001", "abc123"));
        // The screen opens while the server is still up, so only the login call that follows runs
        // offline.
        LoginActivity login = startLogin();
        servidorForaDoAr();

        // Offline, the name and company come from the row stored by the online login above.
        Intent menu = typeLogin(login, "1001", "abc123");
        assertEquals("ANA", menu.getStringExtra("nome"));
        assertEquals(7, menu.getIntExtra("empresa", 0));
        // The offline path rejects a password that differs from the one used in the online login.
        assertNull(typeLogin(login, "1001", "outra"));
        assertEquals("Dados de login inválidos", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void servidorSecundarioRecebeAsChamadasQuandoEscolhido() {
        server.rows("Login", rows(row("NOME", "ANA", "EMPRESA", 7, "FUNCAO", 3)));
        LoginActivity login = startLogin();
        ((RadioButton) login.findViewById(R.id.radio_ip_secundario)).performClick();

        Intent menu = typeLogin(login, "1001", "abc123");
        assertEquals("/webservice/sos-sql-server-secundario-novo.asmx", server.last("Login").path);
        assertTrue(menu.getStringExtra("ip_conexao").startsWith("1-"));
    }
}
