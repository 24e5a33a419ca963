/*
 * Walks the client-status lookup from the menu to the result screen and its share intent, then
 * repeats it against an empty answer; the second pass reuses the same dialog and expects the
 * number typed in the first to still be there.
 */
package br.com.jalsavex.myapplication;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StatusClienteActivityTest extends AppTest {

    @Test
    public void statusDoClienteMostraARespostaECompartilha() {
        // Parts are separated by |, and the result check below expects each one to become a line
        // break.
        server.value("StatusCliente", "Cliente: 2001 - MERCADO|Situação: ATIVO");
        MainActivity menu = loginToMenu();
        clickMenu(menu, 14);
        AlertDialog dialog = latestDialog();
        ok(dialog);
        assertEquals("Informe o CPF ou CNPJ do cliente", ShadowToast.getTextOfLatestToast());
        // Padded with spaces so the request check can confirm that the value is trimmed before it
        // is sent.
        views(dialog, EditText.class).get(0).setText(" 11222333000181 ");
        ok(dialog);
        StatusClienteActivity status = next(menu, StatusClienteActivity.class);
        assertEquals("11222333000181", server.last("StatusCliente").params.get("cpf_cnpj"));
        assertEquals("Cliente: 2001 - MERCADO\nSituação: ATIVO", ((TextView) status.findViewById(R.id.txtStatusCliente)).getText().toString());
        status.findViewById(R.id.buttonCompartilhar).performClick();
        Intent share = shadowOf(status).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Cliente: 2001 - MERCADO\nSituação: ATIVO", share.getStringExtra(Intent.EXTRA_TEXT));

        server.empty("StatusCliente");
        ok(dialog);
        status = next(menu, StatusClienteActivity.class);
        assertEquals("Cliente não encontrado com o CPF/CNPJ: 11222333000181", ((TextView) status.findViewById(R.id.txtStatusCliente)).getText().toString());
        assertEquals(View.GONE, status.findViewById(R.id.buttonCompartilhar).getVisibility());
    }
}
