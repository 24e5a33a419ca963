package br.com.jalsavex.myapplication;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Iterator;

import br.com.jalsavex.myapplication.Ips.Ips;
import br.com.jalsavex.myapplication.Ips.IpsObj;
import br.com.jalsavex.myapplication.Login.Login;
import br.com.jalsavex.myapplication.Login.LoginObj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTest {

    @Test
    public void startShowsTheFormStoresTheIpsAndStartsTheMonitor() {
        server.ips("127.0.0.1:8080", "127.0.0.1:8080");
        LoginActivity login = startLogin();

        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
        assertEquals("IPs atualizados com sucesso", ShadowToast.getTextOfLatestToast());
        IpsObj ips = new Ips(login).Consultar().iterator().next();
        assertEquals("127.0.0.1:8080", ips.getIpPrimario());
        Intent service = shadowOf(login).getNextStartedService();
        assertEquals(ServiceMonitor.class.getName(), service.getComponent().getClassName());
    }
}
