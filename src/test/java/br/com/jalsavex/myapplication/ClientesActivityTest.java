/*
 * Robolectric test for the client list screen. Three clients are seeded with different service
 * days, last order and justification dates, channels, active flags and alternative addresses, and
 * the list is opened from the menu after the financial update. The test checks each row's icon and
 * text, every filter spinner, the text search, and how the filters combine with the search. It
 * ends by checking that a tap opens the client screen for the tapped code. lista() reduces the
 * list to a space-separated id string so that each state fits in one assertion.
 */
package br.com.jalsavex.myapplication;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;


import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ClientesActivityTest extends AppTest {

    /** The rows the list shows: "id:icon" each (icon only when asked). */
    static String lista(ListView lv, boolean icones) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getCount(); i++) {
            NewsItem n = (NewsItem) lv.getItemAtPosition(i);
            sb.append(n.getId()).append(icones ? ":" + n.getImage() : "").append(' ');
        }
        return sb.toString().trim();
    }

    /**
     * Sets one of the screen's filter spinners and lets pending work run before the list is read.
     */
    static void escolher(ClientesActivity tela, int spinner, int posicao) {
        ((Spinner) tela.findViewById(spinner)).setSelection(posicao);
        idle();
    }

    @Test
    public void listaComIconesFiltrosEBuscaAbreOCliente() throws Exception {
        catalogo();
        server.rows("Clientes", rows(
                row("MATRICULA", 2001, "CODIGO_PESSOAL", 1, "FISICA_JURIDICA", "J", "NOME_CLIENTE", "MERCADO BOA VISTA", "DIA_ATENDIMENTO", 2,
                        "DATA_ULTIMO_PEDIDO", data("dd/MM/yyyy", -3), "CANALECOMMERCE", "1", "ATIVO", "sim", "ENDERECO_ALTERNATIVO", " "),
                row("MATRICULA", 2002, "CODIGO_PESSOAL", 2, "FISICA_JURIDICA", "J", "NOME_CLIENTE", "PADARIA SAO JOSE", "DIA_ATENDIMENTO", 3,
                        "DATA_ULTIMO_PEDIDO", data("dd/MM/yyyy", -20), "DATA_ULTIMA_JUSTIFICATIVA", data("dd/MM/yyyy", -2), "CANALECOMMERCE", "2", "ATIVO", "sim", "ENDERECO_ALTERNATIVO", "RUA B, 20"),
                row("MATRICULA", 2003, "CODIGO_PESSOAL", 3, "FISICA_JURIDICA", "F", "NOME_CLIENTE", "BAR DO ZE", "DIA_ATENDIMENTO", 4,
                        "DATA_ULTIMO_PEDIDO", data("dd/MM/yyyy", -60), "DATA_ULTIMA_JUSTIFICATIVA", data("dd/MM/yyyy", -20), "ATIVO", "nao")));
        MainActivity menu = loginToMenu();
        updateDatabase(menu, 2);
        clickMenu(menu, 2);
        ClientesActivity tela = next(menu, ClientesActivity.class);
        ListView lv = tela.findViewById(R.id.listViewCLientes);

        assertEquals("Consultar Clientes", tela.getTitle());
        // The icons follow the seeded ages: order 3 days ago gives green; order 20 days ago but
        // justified 2 days ago gives orange-green; order 60 days and justification 20 days ago
        // gives red.
        assertEquals("2001:" + R.drawable.ic_client_green + " 2002:" + R.drawable.ic_client_orange_green + " 2003:" + R.drawable.ic_client_red, lista(lv, true));
        NewsItem primeiro = (NewsItem) lv.getItemAtPosition(0);
        assertEquals("2001 - MERCADO BOA VISTA", primeiro.getHeadline());
        // UJ is empty because 2001 has no justification date, and DIA_ATENDIMENTO 2 appears as
        // Segunda-Feira.
        assertEquals("Dia: Segunda-Feira\nUP: " + data("dd/MM/yyyy", -3) + " - UJ: \nEcommerce: MercadoAgora\nAtivo: sim", primeiro.getDate());

        // Filters combine, so each one is set back to position 0 before the next is tried.
        escolher(tela, R.id.diaAtendimento, 3);
        assertEquals("2002", lista(lv, false));
        escolher(tela, R.id.diaAtendimento, 0);
        escolher(tela, R.id.ativo, 1);
        assertEquals("2003", lista(lv, false));
        escolher(tela, R.id.ativo, 0);
        escolher(tela, R.id.canalCadastro, 1);
        assertEquals("2003", lista(lv, false));
        escolher(tela, R.id.canalCadastro, 0);
        escolher(tela, R.id.enderecoAlternativo, 1);
        assertEquals("2002", lista(lv, false));
        // The search combines with the alternative-address filter that is still active. "a" occurs
        // in all three names, with case ignored as the "padaria" search shows, yet only 2002
        // remains.
        tela.mBusca.setText("a");
        assertEquals("2002", lista(lv, false));
        tela.mBusca.setText("bar");
        // "bar" is typed before the address filter is cleared; only after clearing does 2003,
        // which has no alternative address, show.
        escolher(tela, R.id.enderecoAlternativo, 0);
        assertEquals("2003", lista(lv, false));
        tela.mBusca.setText("padaria");
        assertEquals("2002", lista(lv, false));
        tela.mBusca.setText("nada assim");
        // No match leaves a placeholder row, and tapping that row starts no activity.
        assertEquals("Nenhum cliente", ((NewsItem) lv.getItemAtPosition(0)).getHeadline());
        lv.performItemClick(null, 0, 0);
        assertEquals(null, shadowOf(tela).getNextStartedActivity());

        tela.mBusca.setText("2002");
        lv.performItemClick(null, 0, 0);
        Intent cliente = shadowOf(tela).getNextStartedActivity();
        assertEquals(ClienteActivity.class.getName(), cliente.getComponent().getClassName());
        assertEquals(2002, cliente.getIntExtra("cliente", 0));
        // substring(7) strips "2002 - ", seven characters, leaving the name in the title.
        assertEquals("PADARIA SAO JOSE", open(ClienteActivity.class, cliente).get().getTitle().toString().substring(7));
    }
}
