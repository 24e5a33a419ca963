/*
 * Robolectric tests for the order list screen. A shared helper creates two orders through the app,
 * one sent to the server and one kept local, and then opens the list from the main menu. The tests
 * switch between the unsent, sent and e-commerce filters, search by text and tap rows. A long
 * press opens dialogs whose buttons ask the server to reopen a sent order, either for additions
 * only or fully, or that change an order's delivery or delete it. The tests check the resulting
 * toasts, started intents and database columns.
 */
package br.com.jalsavex.myapplication;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static br.com.jalsavex.myapplication.PedidoActivityTest.*;
import static br.com.jalsavex.myapplication.ProdutosActivityTest.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PedidosActivityTest extends AppTest {

    /** Order 1 of 2001 sent (50123) and order 2 of 2002 unsent, both made through the app; then "Consultar Pedidos". */
    private static PedidosActivity pedidos() throws Exception {
        // Order 1 gets 20 units at 5.5, so its total is 20 × 5.5 = 110.00, and it is sent with PIX
        // payment; order 2 is only filled, so it stays unsent.
        MainActivity menu = pronto();
        ActivityController<PedidoActivity> pc = novoPedido(menu, 2001, 1);
        adicionar(pc, 777, "20", "5.5");
        aceitar();
        enviar(pc.get(), "PIX");
        adicionar(novoPedido(menu, 2002, 1), 888, "5", "18.9");
        clickMenu(menu, 1);
        return next(menu, PedidosActivity.class);
    }

    /**
     * The list filters as the text changes; idle lets the posted filtering run before the list is
     * read.
     */
    private static void busca(PedidosActivity p, String texto) {
        ((TextView) p.findViewById(R.id.busca)).setText(texto);
        idle();
    }

    @Test
    public void filtersSearchTapAndAddItemsToASentOrder() throws Exception {
        PedidosActivity p = pedidos();
        ListView l = p.findViewById(R.id.listViewPedidos);
        // The list opens on the unsent filter, so only order 2 shows; ids returns the id of each
        // row.
        assertEquals(Arrays.asList(2), ids(l));
        assertEquals("2002 - PADARIA SAO JOSE ME: Pedido não enviado", item(l, 0).getHeadline() + ": " + item(l, 0).getDate());
        p.findViewById(R.id.radio_pedidos_enviados).performClick();
        assertEquals(Arrays.asList(1), ids(l));
        assertTrue(item(l, 0).getDate(), item(l, 0).getDate().startsWith("Pedido Nº 50123 - Data Entrega: " + data("yyyy/MM/dd", 1) + " - Enviado em "));
        assertEquals("Total: R$ 110.00", item(l, 0).getReporterName().split(" - ")[0]);
        // The search applies inside the selected filter: the sent order belongs to another client,
        // so no row matches.
        busca(p, "padaria");
        assertEquals(Arrays.asList(0), ids(l));
        p.findViewById(R.id.radio_pedidos_nao_enviados).performClick();
        busca(p, "padaria");
        assertEquals(Arrays.asList(2), ids(l));
        // A short tap on an unsent order starts the order screen with its local id.
        tap(l, 2, false);
        assertEquals(2, shadowOf(p).getNextStartedActivity().getIntExtra("pedido", 0));

        p.findViewById(R.id.radio_pedidos_enviados).performClick();
        // Answering 1 to PedidoAlterarSomenteAdicao lets the sent order be reopened for additions
        // only.
        server.value("PedidoAlterarSomenteAdicao", 1);
        tap(l, 1, true);
        AlertDialog d = latestDialog();
        assertEquals("Nº 50123 - 2001 - MERCADO BOA VISTA LTDA\nForma/Pgto: PIX\nTurno/Entrega: 08:00 as 13:00hs", message(d));
        clique(d, BUTTON_POSITIVE);
        assertEquals(Arrays.asList("50123", "2001"), params("PedidoAlterarSomenteAdicao", "pedido", "cliente"));
        // Reopening for additions puts the order back to status 0 with no server number and locks
        // the existing line: editing is blocked and its quantity of 20 is kept in BLOQUEADO_QTD.
        assertEquals(Arrays.asList("0", null, "1", "20", "5000"), linha("SELECT STATUS, SERVIDOR_PEDIDO, BLOQUEADO_EDICAO, BLOQUEADO_QTD, LIMITE_CREDITO"
                + " FROM pedidos JOIN pedidos_produtos ON ID=ID_PEDIDO JOIN clientes ON MATRICULA=CLIENTE WHERE ID=1"));
        PedidoActivity ped = next(p, PedidoActivity.class);
        ListView linhas = ped.findViewById(R.id.listViewPedido);
        // A locked line is flagged in red in the order screen and cannot be removed.
        assertEquals("Qtd: 20.000<br><font color=red><b>*** SOMENTE ADIÇÃO ***<b></font>", item(linhas, 0).getReporterName());
        tap(linhas, 777, true);
        clique(latestDialog(), BUTTON_POSITIVE);
        assertEquals("ATENÇÂO! Este produto não pode ser removido", toast());
    }

    @Test
    public void alterOrderRefusedOrReleasedChangeOfDeliveryAndDelete() throws Exception {
        PedidosActivity p = pedidos();
        ListView l = p.findViewById(R.id.listViewPedidos);
        p.findViewById(R.id.radio_pedidos_enviados).performClick();
        // With 0 the server refuses the full release, so the order keeps status 1.
        server.value("PedidoAlterar", 0);
        tap(l, 1, true);
        clique(latestDialog(), BUTTON_NEGATIVE);
        assertEquals("O pedido não encontra-se liberado para alteração - 2001", toast());
        assertEquals(Arrays.asList("1"), linha("SELECT STATUS FROM pedidos WHERE ID=1"));
        // With 1 the order is released: both its status and the line's edit lock return to 0, and
        // the order screen is started.
        server.value("PedidoAlterar", 1);
        tap(l, 1, true);
        clique(latestDialog(), BUTTON_NEGATIVE);
        assertEquals(1, shadowOf(p).getNextStartedActivity().getIntExtra("pedido", 0));
        assertEquals(Arrays.asList("0", "0"), linha("SELECT STATUS, BLOQUEADO_EDICAO FROM pedidos JOIN pedidos_produtos ON ID=ID_PEDIDO WHERE ID=1"));

        p.findViewById(R.id.radio_pedidos_nao_enviados).performClick();
        // The released order 1 now appears among the unsent orders, after order 2.
        assertEquals(Arrays.asList(2, 1), ids(l));
        tap(l, 2, true);
        clique(latestDialog(), BUTTON_NEGATIVE);
        AlertDialog entrega = latestDialog();
        List<Spinner> s = views(entrega, Spinner.class);
        clique(entrega, BUTTON_POSITIVE);
        // The delivery dialog checks its choices in order, the delivery type first and the date
        // second; the turn is chosen before saving.
        assertEquals("Selecione a forma de entrega", toast());
        escolher(s.get(0), "NORMAL");
        clique(entrega, BUTTON_POSITIVE);
        assertEquals("Selecione a data para entrega", toast());
        // The last offered day is chosen; it is shown as day/month/year and stored reversed with
        // dashes, which the split below rebuilds.
        String dia = String.valueOf(s.get(1).getItemAtPosition(s.get(1).getCount() - 1));
        escolher(s.get(1), dia);
        escolher(s.get(2), "08:00 as 13:00hs");
        clique(entrega, BUTTON_POSITIVE);
        assertEquals("Forma de entrega alterada", toast());
        String[] d = dia.split("/");
        // Type NORMAL is stored as 1 with a 9.9 fee, and the first turn as 1.
        assertEquals(Arrays.asList("1", "9.9", "1", d[2] + "-" + d[1] + "-" + d[0]), linha("SELECT FORMA_ENTREGA, TAXA_ENTREGA, TURNO_ENTREGA, DATAENTREGA FROM pedidos WHERE ID=2"));

        tap(l, 2, true);
        // The positive button of the long-press dialog deletes the order together with its lines.
        clique(latestDialog(), BUTTON_POSITIVE);
        assertEquals("Pedido excluido", toast());
        assertEquals(Collections.singletonList(1), ids(l));
        assertEquals(0, query("SELECT * FROM pedidos_produtos WHERE ID_PEDIDO=2").getCount());

        DataBase db = new DataBase(p);
        // With the neighbourhood delivery times set to null, no delivery label may print "null";
        // the same-day option ends with an empty time after its 10.00 fee.
        db.Executar("UPDATE bairros_entrega SET tempo_express=NULL, tempo_EntregaNoDia=NULL");
        tap(l, 1, true);
        clique(latestDialog(), BUTTON_NEGATIVE);
        Spinner formas = views(latestDialog(), Spinner.class).get(0);
        assertFalse(String.valueOf(formas.getItemAtPosition(2)), String.valueOf(formas.getItemAtPosition(2)).contains("null"));
        assertEquals("HOJE - R$ 10.00 - ", formas.getItemAtPosition(3));
        // With client 0 the dialog offers only two delivery types.
        db.Executar("UPDATE pedidos SET CLIENTE=0 WHERE ID=1");
        tap(l, 1, true);
        clique(latestDialog(), BUTTON_NEGATIVE);
        assertEquals(2, views(latestDialog(), Spinner.class).get(0).getCount());
    }

    @Test
    public void ecommerceFilterListsTheServerOrdersAndATapShowsItsItems() throws Exception {
        catalogo();
        MainActivity menu = loginToMenu();
        // The e-commerce orders and their items come from the server; the second item row belongs
        // to order 60002 and must not appear.
        server.rows("PedidosEcommerce", rows(row("CLIENTE", 2001, "NOME_CLIENTE", "MERCADO BOA VISTA LTDA", "PEDIDO", 60001,
                        "DATA_PEDIDO", "11/05/2024", "DATA_ENTREGA", "13/05/2024", "VALOR_TOTAL", 89.7)))
                .rows("PedidosEcommerceProdutos", rows(row("@pedido", 60001, "CODIGO", 555, "NOME_ECOMMERCE", "QUEIJO PRATO KG",
                        "QTDE", 3, "PRECO_VENDA", 12.9, "VALOR_TOTAL", 38.7), row("@pedido", 60002, "CODIGO", 777)));
        clickMenu(menu, 1);
        PedidosActivity p = next(menu, PedidosActivity.class);
        ListView l = p.findViewById(R.id.listViewPedidos);
        p.findViewById(R.id.radio_pedidos_ecommerce).performClick();
        assertEquals(Arrays.asList(60001), ids(l));
        // E-commerce orders are read-only, so the list has no long-click handler.
        assertNull(l.getOnItemLongClickListener());
        assertEquals("2001 - MERCADO BOA VISTA LTDA", item(l, 0).getHeadline());
        assertEquals("Total: R$ 89.70", item(l, 0).getReporterName());
        assertEquals("Pedido Nº 60001 - Data Entrega: 13/05/2024 - Enviado em: 11/05/2024", item(l, 0).getDate());
        // Searching filters the rows already fetched; the call count checked at the end shows that
        // the searches made no new request.
        busca(p, "padaria");
        assertEquals(0, l.getCount());
        busca(p, "mercado");
        tap(l, 60001, false);
        PedidoEcommerceActivity e = next(p, PedidoEcommerceActivity.class);
        ListView itens = e.findViewById(R.id.listViewProdutos);
        assertEquals("Pedido Ecommerce - 60001", e.getTitle().toString());
        assertEquals(Arrays.asList(555), ids(itens));
        // Each item shows its price, its quantity with two decimals and its total: 3 × 12.90 =
        // 38.70.
        assertEquals("Preço/Venda: R$ 12.90 Qtd: 3.00 - Valor/Total: R$ 38.70", item(itens, 0).getReporterName() + " " + item(itens, 0).getDate());
        assertEquals(1, server.calls().stream().filter(c -> c.op.equals("PedidosEcommerce")).count());
    }
}
