/*
 * Checks that the general and individual message screens list server messages, remove their own
 * notification and zero only their own counter while storing the last code seen. It uses
 * ServiceMonitorTest helpers: monitor(iniciado()) runs after the counter answers are queued, so
 * counters and notifications exist before the screens open, and abrir opens the screen of a menu
 * row.
 */
package br.com.jalsavex.myapplication;

import android.widget.ListView;

import org.junit.Test;

import static br.com.jalsavex.myapplication.ServiceMonitorTest.abrir;
import static br.com.jalsavex.myapplication.ServiceMonitorTest.avisos;
import static br.com.jalsavex.myapplication.ServiceMonitorTest.iniciado;
import static br.com.jalsavex.myapplication.ServiceMonitorTest.linha;
import static br.com.jalsavex.myapplication.ServiceMonitorTest.monitor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class MensagemTest extends AppTest {

    @Test
    public void asMensagensListamZeramOsContadoresELimpamSeusAvisos() throws Exception {
        MainActivity menu = loginToMenu();
        // The totals 1 and 2 and the codes 5 and 7 come back in the counter assertions below.
        server.rows("VerificaMensagemGeral", rows(row("TOTAL", 1, "CODIGO", 5)));
        server.rows("VerificaMensagemIndividual", rows(row("TOTAL", 2, "CODIGO", 7)));
        monitor(iniciado());
        server.rows("MensagemGeral", rows(row("@empresa", 1, "DATA_CADASTRO", "10/05/2024 08:00", "MENSAGEM", "Campanha de frios")));
        server.rows("MensagemIndividual", rows(row("@colaborador", 1001, "DATA_CADASTRO", "11/05/2024 07:30", "MENSAGEM", "Visitar a padaria")));

        MensagemGeralActivity geral = abrir(menu, 91, MensagemGeralActivity.class);
        assertEquals("\nDATA: 10/05/2024 08:00\nCampanha de frios\n", ((ListView) geral.findViewById(R.id.mensagens)).getItemAtPosition(0));
        // Opening the general screen removes notification 0 only; notification 1 stays until the
        // individual screen is opened.
        assertNull(avisos().getNotification(0));
        assertNotNull(avisos().getNotification(1));
        assertEquals("0 2", linha("select VERIFICA_TOTAL_GERAL, VERIFICA_TOTAL_INDIVIDUAL from login"));

        MensagemIndividualActivity individual = abrir(menu, 92, MensagemIndividualActivity.class);
        assertEquals("\nDATA: 11/05/2024 07:30\nVisitar a padaria\n", ((ListView) individual.findViewById(R.id.mensagens)).getItemAtPosition(0));
        assertNull(avisos().getNotification(1));
        // Both counters are now zero, and the last codes 5 and 7 come from the check answers
        // queued at the start.
        assertEquals("0 0 5 7", linha("select VERIFICA_TOTAL_GERAL, VERIFICA_TOTAL_INDIVIDUAL, VERIFICA_ULTIMO_COGIGO_GERAL, VERIFICA_ULTIMO_COGIGO_INDIVIDUAL from login"));
    }
}
