/*
 * Tests the request form and the request list. The form checks its fields, sends them through
 * SolicitacaoEnviar and reacts to the answer, while the list resets the monitor's request counter
 * and clears its notification. Both screens are reached through menu rows 6 and 7 with abrir, and
 * enviar fills and submits the form.
 */
package br.com.jalsavex.myapplication;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static br.com.jalsavex.myapplication.ServiceMonitorTest.abrir;
import static br.com.jalsavex.myapplication.ServiceMonitorTest.avisos;
import static br.com.jalsavex.myapplication.ServiceMonitorTest.iniciado;
import static br.com.jalsavex.myapplication.ServiceMonitorTest.linha;
import static br.com.jalsavex.myapplication.ServiceMonitorTest.monitor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SolicitacaoTest extends AppTest {

    @Test
    public void fazerSolicitacaoEnviaTipoIdentificadorETexto() {
        // An answer of 1 counts as success; the next test scripts 0 to take the failure path.
        server.value("SolicitacaoEnviar", 1);
        FazerSolicitacaoActivity tela = abrir(loginToMenu(), 6, FazerSolicitacaoActivity.class);
        // Choosing the reclamacao option makes the request carry tipo RECLAMACAO.
        tela.findViewById(R.id.reclamacao).performClick();
        enviar(tela, "2001", "Entrega chegou sem nota");

        AlertDialog ok = latestDialog();
        assertEquals("Solicitação enviada com sucesso!", message(ok));
        Map<String, String> p = server.last("SolicitacaoEnviar").params;
        assertEquals("1001 RECLAMACAO 2001 Entrega chegou sem nota", p.get("colaborador") + " " + p.get("tipo") + " " + p.get("identificador") + " " + p.get("solicitacao"));
        // The form finishes only after the success dialog is confirmed.
        ok.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(tela.isFinishing());
    }

    @Test
    public void oFormularioPedeTipoIdentificadorETextoEAvisaQuandoOEnvioFalha() {
        server.value("SolicitacaoEnviar", 0);
        FazerSolicitacaoActivity tela = abrir(loginToMenu(), 6, FazerSolicitacaoActivity.class);
        // Validation runs in the order type, identifier, text: each missing field shows its own
        // toast and sends nothing, as the null last call below confirms.
        enviar(tela, "2001", "Texto");
        assertEquals("Informe o tipo da solicitação", ShadowToast.getTextOfLatestToast());
        tela.findViewById(R.id.produto).performClick();
        enviar(tela, "", "Texto");
        assertEquals("Informe o identificador", ShadowToast.getTextOfLatestToast());
        enviar(tela, "777", "");
        assertEquals("Informe a solicitação", ShadowToast.getTextOfLatestToast());
        assertNull(server.last("SolicitacaoEnviar"));

        // With every field filled the request is sent; answer 0 shows a retry toast and keeps the
        // form open.
        enviar(tela, "777", "Requeijao 400g");
        assertEquals("Solicitação não pode ser enviada, tente novamente", ShadowToast.getTextOfLatestToast());
        assertEquals("PRODUTO", server.last("SolicitacaoEnviar").params.get("tipo"));
        assertFalse(tela.isFinishing());
    }

    @Test
    public void solicitacoesListaZeraOContadorELimpaOAviso() throws Exception {
        MainActivity menu = loginToMenu();
        server.rows("VerificaSolicitacoes", rows(row("TOTAL", 2, "CODIGO", 7)));
        // One monitor pass posts the request notification with id 2, the id the third check uses.
        monitor(iniciado());
        assertNotNull(avisos().getNotification(2));
        server.rows("Solicitacoes", rows(row("@colaborador", 1001, "DATA_SOLICITACAO", "05/05/2024 09:12", "IDENTIFICADOR", "777",
                "SOLICITACAO", "Cliente pede requeijao 400g", "DATA_RESPOSTA", "06/05/2024 11:00", "RESPOSTA", "Produto em cadastro")));

        SolicitacoesActivity tela = abrir(menu, 7, SolicitacoesActivity.class);
        // Each list item is one string that starts and ends with a newline, built from the date,
        // identifier, text, answer date and answer.
        assertEquals("\nDATA: 05/05/2024 09:12\nIDENTIFICADOR: 777\nSOLICITAÇÃO: Cliente pede requeijao 400g\nRESPONDIDO EM: 06/05/2024 11:00\nRESPOSTA: Produto em cadastro\n",
                ((ListView) tela.findViewById(R.id.solicitacoes)).getItemAtPosition(0));
        // Opening the list cancels notification 2 and sets the request total to 0 while keeping
        // the last code at 7.
        assertNull(avisos().getNotification(2));
        assertEquals("0 7", linha("select VERIFICA_TOTAL_SOLICITACOES, VERIFICA_ULTIMO_COGIGO_SOLICITACOES from login"));
    }

    /** Types identifier and text and taps the form's button. */
    private static void enviar(FazerSolicitacaoActivity tela, String identificador, String texto) {
        ((EditText) tela.findViewById(R.id.identificador)).setText(identificador);
        ((EditText) tela.findViewById(R.id.solicitacao)).setText(texto);
        // The submit button is taken as the last child of the text field's parent, so this depends
        // on the layout's child order.
        ViewGroup form = (ViewGroup) tela.findViewById(R.id.solicitacao).getParent();
        form.getChildAt(form.getChildCount() - 1).performClick();
    }
}
