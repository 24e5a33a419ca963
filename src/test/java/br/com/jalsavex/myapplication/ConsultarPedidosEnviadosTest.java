/*
 * Robolectric tests for the sent-orders query reached from the menu. The fake server supplies one
 * pre-billed and one billed order, and consultar() types a date, taps Consultar and waits until
 * the list has an adapter. Tapping an order row then opens the product list for that order.
 * Without a date, the screen asks for one, and an empty answer yields a placeholder row that opens
 * nothing. The helpers ids, item, tap and params come from the statically imported test classes.
 */
package br.com.jalsavex.myapplication;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.Arrays;

import static br.com.jalsavex.myapplication.PedidoActivityTest.*;
import static br.com.jalsavex.myapplication.ProdutosActivityTest.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ConsultarPedidosEnviadosTest extends AppTest {

    /** Menu row 93, the date, "Consultar": the list once both steps have answered. */
    private static ListView consultar(ConsultarPedidosEnviados c, String data) {
        ((TextView) c.findViewById(R.id.data)).setText(data);
        clique(c, "Consultar");
        ListView l = c.findViewById(R.id.listViewPedidosEnviados);
        // The answer is awaited by polling, because the list gets its adapter only after loading
        // finishes.
        waitFor(() -> l.getAdapter() != null);
        return l;
    }

    @Test
    public void aDateListsPreBilledAndBilledOrdersAndATapListsTheOrdersProducts() throws Exception {
        MainActivity menu = pronto();
        server.rows("ConsultarPedidosPreFaturados", rows(row("tabela", 2, "CLIENTE", 2002, "PEDIDO", "50002", "DATA", "10/05/2024", "DATAENTREGA", "11/05/2024")))
                .rows("ConsultarPedidosFaturados", rows(row("tabela", 1, "CLIENTE", 2001, "PEDIDO", "50001", "DATA", "08/05/2024", "DATAENTREGA", "10/05/2024")))
                .rows("ConsultarProdutosPedidosEnviados", rows(row("@pedido", 50001, "@tabela", 1, "CODIGO", 777, "QTDE", 12, "PRECO_VENDA", 5.5),
                        row("@pedido", 50002, "@tabela", 2, "CODIGO", 888, "QTDE", 4, "PRECO_VENDA", 18.9)));
        clickMenu(menu, 93);
        ConsultarPedidosEnviados c = next(menu, ConsultarPedidosEnviados.class);
        // The date is typed as eight digits. The params check shows it reaching the server in
        // dd/MM/yyyy form, with cliente 0.
        ListView l = consultar(c, "10052024");
        // The pre-billed order is listed before the billed one.
        assertEquals(Arrays.asList(2, 1), ids(l));
        // The server row gives only the client code 2002, so the name in the headline comes from
        // elsewhere than that row.
        assertEquals("50002 - PADARIA SAO JOSE ME", item(l, 0).getHeadline());
        assertEquals("Data pedido: 08/05/2024 Data de entrega: 10/05/2024", item(l, 1).getReporterName() + " " + item(l, 1).getDate());
        assertEquals(Arrays.asList("10/05/2024", "0"), params("ConsultarPedidosFaturados", "data", "cliente"));

        // Row 1 is order 50001. The products answer is keyed by that order and table 1, so only
        // product 777 is expected.
        tap(l, 1, false);
        ConsultarProdutosPedidosEnviados produtos = next(c, ConsultarProdutosPedidosEnviados.class);
        ListView itens = produtos.findViewById(R.id.listViewProdutosPedidosEnviados);
        waitFor(() -> itens.getAdapter() != null);
        assertEquals("50001 - MERCADO BOA VISTA LTDA", produtos.getTitle().toString());
        assertEquals(Arrays.asList(777), ids(itens));
        // Quantity and price are shown with two decimals: 12 as 12.00 and 5.5 as R$ 5.50.
        assertEquals("777 - REQUEIJAO 200G Qtd: 12.00 Valor: R$ 5.50", item(itens, 0).getHeadline() + " " + item(itens, 0).getReporterName() + " " + item(itens, 0).getDate());
    }

    @Test
    public void withoutADateItAsksForOneAndTheNoOrderRowOpensNothing() throws Exception {
        MainActivity menu = loginToMenu();
        clickMenu(menu, 93);
        ConsultarPedidosEnviados c = next(menu, ConsultarPedidosEnviados.class);
        clique(c, "Consultar");
        // With no date, a toast asks for one. The query is then run with a date for which no order
        // rows were set.
        assertEquals("Atenção! Informe a data de entrega", toast());
        ListView l = consultar(c, "10/05/2024");
        assertEquals("Nenhum pedido encontrado", item(l, 0).getHeadline());
        // Tapping the placeholder row starts no activity.
        tap(l, 0, false);
        assertNull(shadowOf(c).getNextStartedActivity());
    }
}
