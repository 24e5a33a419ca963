/*
 * Robolectric tests for the product list screen in two uses. Opened from the menu, it is a
 * catalogue with category, arrival-forecast and new-product filters, a text search and a
 * long-press detail dialog. Opened from an order, it is a picker with filters by the client's
 * purchase history and by segment. The ids helper is shared with the order list tests.
 */
package br.com.jalsavex.myapplication;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static br.com.jalsavex.myapplication.PedidoActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ProdutosActivityTest extends AppTest {

    /**
     * Collects the id of each adapter item in list order, so the result of a filter is checked as
     * one list.
     */
    static List<Integer> ids(ListView l) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < l.getCount(); i++) ids.add(item(l, i).getId());
        return ids;
    }

    @Test
    public void consultListsByCategoryFiltersSearchAndShowsTheDetail() throws Exception {
        catalogo();
        MainActivity menu = loginToMenu();
        updateDatabase(menu, 1);
        clickMenu(menu, 3);
        ProdutosActivity p = next(menu, ProdutosActivity.class);
        ListView l = p.findViewById(R.id.listViewProdutos);
        assertEquals("Consultar Produtos", p.getTitle().toString());
        // Before a category is chosen, the first row is a warning header rather than a product.
        assertEquals("ATENÇÃO!", item(l, 0).getHeadline());

        escolher(p.findViewById(R.id.categorias), "FRIOS");
        assertEquals(Arrays.asList(999, 555), ids(l));
        assertEquals("<font color=red> 999 - PRESUNTO COZIDO KG</font>", item(l, 0).getHeadline());
        // Product 999 is shown in red with an arrival forecast; the forecast checkbox then keeps
        // only such products.
        assertEquals("Unidade de venda: KG<br>Venda por Caixa: Não<br><font color=blue><b>PREVISÃO DE CHEGADA: 20/12/2099</b></font>", item(l, 0).getReporterName());
        assertEquals("Estoque: 120.50", item(l, 1).getDate());
        p.findViewById(R.id.checkbox_previsao_entrega).performClick();
        assertEquals(Arrays.asList(999), ids(l));
        p.findViewById(R.id.checkbox_previsao_entrega).performClick();
        escolher(p.findViewById(R.id.categorias), "Todos os produtos");
        p.findViewById(R.id.checkbox_produto_novo).performClick();
        assertEquals(Arrays.asList(888), ids(l));
        p.findViewById(R.id.checkbox_produto_novo).performClick();
        ((TextView) p.findViewById(R.id.busca)).setText("queijo");
        clique(p, "Buscar");
        assertEquals(Arrays.asList(555), ids(l));

        // A long press shows the packaging and logistics detail, while a short tap in catalogue
        // mode starts no screen.
        tap(l, 555, true);
        assertEquals("QUEIJO PRATO KG\n", String.valueOf(shadowOf(latestDialog()).getTitle()));
        assertEquals("EMB/PRIM: CX\nCOD/EMB/PRIM: 7890000005551\nEMB/SEC: N\nCOD/EMB/SEC: 17890000005558\nCEST: 1700700\n"
                + "PRAZO/VAL(DIAS): 60\nLARGURA(CM): 30\nPROFUNDIDADE(CM): 20\nALTURA(CM): 15\nEMP/MAX/CF: 8\n"
                + "QTD/PALETE/CF: 96\n\nCARACTERISTICAS:\nFATIAVEL\n", message(latestDialog()));
        tap(l, 555, false);
        assertNull(shadowOf(p).getNextStartedActivity());
    }

    @Test
    public void addModeFromAnOrderFiltersByTheClientsHistoryAndSegment() throws Exception {
        PedidoActivity ped = novoPedido(pronto(), 2002, 1).get();
        ped.findViewById(R.id.buttonProdutoAdicionar).performClick();
        ProdutosActivity p = next(ped, ProdutosActivity.class);
        ListView l = p.findViewById(R.id.listViewProdutos);
        // The segment filter keeps only 888, which is marked as a new product and shows two price
        // levels with its stock.
        p.findViewById(R.id.radio_segmento).performClick();
        assertEquals(Arrays.asList(888), ids(l));
        assertEquals("Pauta: R$ 20.79 / 18.90 - Estoque: 80.00\n*** PRODUTO NOVO ***", item(l, 0).getDate());
        p.findViewById(R.id.radio_historico).performClick();
        // The history filter keeps only products this client has bought; opening 777 shows its
        // last sale (date, quantity and value) in the second text view of the product panel.
        assertEquals(Arrays.asList(777), ids(l));
        tap(l, 777, false);
        PedidoProdutoActivity pp = next(p, PedidoProdutoActivity.class);
        List<String> textos = new ArrayList<>();
        for (TextView t : views(pp.findViewById(R.id.linear_layout_produto), TextView.class)) textos.add(t.getText().toString());
        assertEquals("Data venda: 15/03/2024\nQtd Vendida: 6\nValor Vendido: 5.6\n", textos.get(1));
    }
}
