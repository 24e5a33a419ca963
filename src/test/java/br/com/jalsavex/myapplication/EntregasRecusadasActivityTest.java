/*
 * Robolectric tests for the refused-deliveries screen and the returns/exchanges screen, both
 * opened from the menu with helpers from ServiceMonitorTest. Each test checks the row text, and
 * checks that opening the screen removes its own notification while notification 0 stays and the
 * matching counter column in login is reset. observar() then taps a row, types an observation and
 * confirms. A successful send shows a toast, closes the dialog and finishes the screen. A send the
 * server answers with 0 leaves the dialog attached, still holding the typed text, so that it can
 * be confirmed again.
 */
package br.com.jalsavex.myapplication;

import android.app.Activity;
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
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EntregasRecusadasActivityTest extends AppTest {

    @Test
    public void entregasRecusadasListaLimpaSeuAvisoEEnviaUmaObservacao() throws Exception {
        MainActivity menu = loginToMenu();
        server.rows("VerificaMensagemGeral", rows(row("TOTAL", 1, "CODIGO", 5)));
        server.rows("VerificaRecusaDeEntrega", rows(row("TOTAL", 1, "DataHoraAbertura", "2024-05-09T14:20:00")));
        // The monitor runs after both check answers are set, so the notifications exist before the
        // screen is opened.
        monitor(iniciado());
        server.rows("RecusaDeEntregaConsultar", rows(row("@colaborador", 1001, "idRecusaEntregaHistorico", 401, "DataHoraRecusa", "09/05/2024 14:20",
                "NOME_MOTORISTA", "CARLOS LIMA", "CODIGO_CLIENTE", 2002, "NOME_CLIENTE", "PADARIA SAO JOSE ME", "MotivoRecusa", "CLIENTE FECHADO")));
        server.value("RecusaDeEntregaObservacoesEnviar", 1);

        EntregasRecusadasActivity tela = abrir(menu, 10, EntregasRecusadasActivity.class);
        ListView lista = tela.findViewById(R.id.entregas_recusadas);
        assertTrue(((String) lista.getItemAtPosition(0)).startsWith("\nDATA/RECUSA: 09/05/2024 14:20\nMOTORISTA: CARLOS LIMA\nCLIENTE: 2002 - PADARIA SAO JOSE ME\nMOTIVO/RECUSA: CLIENTE FECHADO\n"));
        // Opening this screen removes notification 3 but keeps notification 0, and the
        // refused-deliveries counter reads "0" afterwards.
        assertNull(avisos().getNotification(3));
        assertNotNull(avisos().getNotification(0));
        assertEquals("0", linha("select VERIFICA_TOTAL_ENTREGAS_RECUSADAS from login"));

        AlertDialog dialogo = observar(lista, 0, "Cliente pediu reentrega");
        assertEquals("Suas observações foram enviadas com sucesso!", ShadowToast.getTextOfLatestToast());
        Map<String, String> p = server.last("RecusaDeEntregaObservacoesEnviar").params;
        // The row's idRecusaEntregaHistorico, 401, is sent together with the seller code and the
        // typed note.
        assertEquals("1001 401 Cliente pediu reentrega", p.get("colaborador") + " " + p.get("id_recusa_entrega_historico") + " " + p.get("observacoes"));
        // On success the dialog is dismissed, the screen finishes, and it starts a new instance of
        // itself.
        assertFalse(aberto(dialogo));
        assertTrue(tela.isFinishing());
        assertEquals(EntregasRecusadasActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recusasEDevolucoesListaLimpaSeuAvisoEEnviaUmaObservacao() throws Exception {
        MainActivity menu = loginToMenu();
        server.rows("VerificaMensagemGeral", rows(row("TOTAL", 1, "CODIGO", 5)));
        server.rows("VerificaRecusaParcialDeEntrega", rows(row("TOTAL", 1, "DataHoraAbertura", "2024-05-09T15:05:00")));
        monitor(iniciado());
        server.rows("DevolucaoConsultar", rows(
                row("@colaborador", 1001, "idDevolucao", 301, "FINALIZADO", false, "TIPO", 1, "PEDIDO", 50001, "CODIGO_CLIENTE", 2001,
                        "NOME_CLIENTE", "MERCADO BOA VISTA LTDA", "protuto", 777, "NOME_ECOMMERCE", "REQUEIJAO 200G", "qtde", 2, "formaPagamento", 1),
                row("idDevolucao", 302, "FINALIZADO", true, "TIPO", 2)));
        server.value("DevolucaoObservacoesEnviar", 1);

        ProdutosDevolucaoTrocaConsultarActivity tela = abrir(menu, 11, ProdutosDevolucaoTrocaConsultarActivity.class);
        ListView lista = tela.findViewById(R.id.produtos_devolucao);
        String primeira = (String) lista.getItemAtPosition(0);
        assertTrue(primeira, primeira.startsWith("\nID/RECUSA/DEVOLUÇÃO: 301\nPEDIDO: 50001\nDATA: \nCLIENTE: 2001 - MERCADO BOA VISTA LTDA\nPRODUTO: 777 - REQUEIJAO 200G\nQUANTIDADE: 2\n"));
        // formaPagamento 1 is shown as "Crédito" and FINALIZADO false as "NÃO". DATA stays empty
        // because the row has no date.
        assertTrue(primeira, primeira.endsWith("\nFORMA/PAGAMENTO: Crédito\nFINALIZADO: NÃO\nTIPO: 1\n"));
        assertNull(avisos().getNotification(4));
        assertNotNull(avisos().getNotification(0));
        assertEquals("0", linha("select VERIFICA_TOTAL_ENTREGAS_PARCIALMENTE_RECUSADAS from login"));

        AlertDialog antes = latestDialog();
        // Row 1 is finalized (id 302), so tapping it opens no dialog, and the latest dialog is
        // still the very same object.
        lista.performItemClick(lista.getAdapter().getView(1, null, lista), 1, 1);
        assertSame(antes, latestDialog());
        observar(lista, 0, "Cliente aceita credito");
        assertEquals("Observações enviadas com sucesso!", ShadowToast.getTextOfLatestToast());
        Map<String, String> p = server.last("DevolucaoObservacoesEnviar").params;
        assertEquals("1001 1 301 Cliente aceita credito", p.get("colaborador") + " " + p.get("empresa") + " " + p.get("idDevolucao") + " " + p.get("observacoes"));
        // Only finishing is checked here; no restart is asserted for this screen.
        assertTrue(tela.isFinishing());
    }

    @Test
    public void umEnvioQueFalhaDeixaODialogoAbertoComOTexto() {
        MainActivity menu = loginToMenu();
        // Minimal rows are enough here. Both sends are answered with 0, which the screens treat as
        // a failure.
        server.rows("RecusaDeEntregaConsultar", rows(row("idRecusaEntregaHistorico", 401)));
        server.rows("DevolucaoConsultar", rows(row("idDevolucao", 301, "FINALIZADO", false)));
        server.value("RecusaDeEntregaObservacoesEnviar", 0);
        server.value("DevolucaoObservacoesEnviar", 0);

        Activity recusas = abrir(menu, 10, EntregasRecusadasActivity.class);
        AlertDialog dialogo = observar(recusas.findViewById(R.id.entregas_recusadas), 0, "Reentregar sexta");
        assertEquals("Suas observações não foram enviadas, tente novamente", ShadowToast.getTextOfLatestToast());
        // After the failed send the dialog is still attached and keeps the typed text.
        assertTrue(aberto(dialogo));
        assertEquals("Reentregar sexta", texto(dialogo).getText().toString());
        server.value("RecusaDeEntregaObservacoesEnviar", 1);
        // Once the server answers 1, pressing the same dialog's button succeeds and closes it.
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Suas observações foram enviadas com sucesso!", ShadowToast.getTextOfLatestToast());
        assertFalse(aberto(dialogo));

        Activity devolucoes = abrir(menu, 11, ProdutosDevolucaoTrocaConsultarActivity.class);
        dialogo = observar(devolucoes.findViewById(R.id.produtos_devolucao), 0, "Aguardo credito");
        assertEquals("Não foi possível enviar as Observações, tente novamente", ShadowToast.getTextOfLatestToast());
        assertTrue(aberto(dialogo));
        // The returns screen keeps running after its failed send.
        assertFalse(devolucoes.isFinishing());
    }

    /** Taps the row, types the observation in the dialog it opens and taps its positive button. */
    private static AlertDialog observar(ListView lista, int linha, String observacao) {
        // A real row view from the adapter is passed along with the position, where the
        // client-list taps pass a null view.
        lista.performItemClick(lista.getAdapter().getView(linha, null, lista), linha, linha);
        AlertDialog dialogo = latestDialog();
        texto(dialogo).setText(observacao);
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return dialogo;
    }

    private static EditText texto(AlertDialog dialogo) {
        // The note field is the first child of the dialog's custom view.
        return (EditText) ((ViewGroup) shadowOf(dialogo).getView()).getChildAt(0);
    }

    /** Still on the screen: its window was not removed. */
    private static boolean aberto(AlertDialog dialogo) {
        // A dismissed dialog object still exists, but its decor view is no longer attached, which
        // tells a shown dialog from a closed one.
        return dialogo.getWindow().getDecorView().isAttachedToWindow();
    }
}
