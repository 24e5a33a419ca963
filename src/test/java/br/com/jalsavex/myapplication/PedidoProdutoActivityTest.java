/*
 * Robolectric tests for the product line screen that opens from an order. Each test builds an
 * order through the shared helpers of PedidoActivityTest and opens a product on it. It then drives
 * the quantity, price and box fields and buttons, and checks error texts, toasts, dialogs, the
 * calls made to the server and the rows written to the local database. The tests cover the box
 * picker with its two filters and the "Atualizar Produto" refresh, then the quantity, price and
 * stock checks with the price-release key, then the behaviour with no delivery date and with a
 * refresh that fails.
 */
package br.com.jalsavex.myapplication;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static br.com.jalsavex.myapplication.PedidoActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PedidoProdutoActivityTest extends AppTest {

    /**
     * Reads the label of every box checkbox in display order, so one list comparison checks both
     * which boxes are offered and their order.
     */
    private static List<String> caixas(PedidoProdutoActivity pp) {
        List<String> l = new ArrayList<>();
        for (CheckBox c : views(pp.findViewById(R.id.linear_layout_caixas), CheckBox.class)) l.add(c.getText().toString());
        return l;
    }

    @Test
    public void boxPickerFiltersMarginProductUpdateAndSave() throws Exception {
        ActivityController<PedidoActivity> pc = novoPedido(pronto(), 2001, 2);
        PedidoProdutoActivity pp = produto(pc.get(), 555);
        assertEquals(Arrays.asList(" CX 1 - 3.2 Kg - Vcto: 30/06/2099", " CX 2 - 3.1 Kg - Vcto: 30/06/2099"), caixas(pp));
        List<CheckBox> cx = views(pp.findViewById(R.id.linear_layout_caixas), CheckBox.class);
        // Boxes are taken in order: the second checkbox becomes enabled only after the first is
        // clicked.
        assertFalse(cx.get(1).isEnabled());
        pp.valor.setText("12.9");
        cx.get(0).performClick();
        assertTrue(cx.get(1).isEnabled());
        // Ticking box 1 sets the weight to its 3.2 kg, printed with three decimals, and the margin
        // is computed from the 12.9 price typed before the click.
        assertEquals("Peso: 3.200 Kg\nMargem: 21.53", texto(pp, R.id.textViewMargem));

        clique(pp, "Filtrar Caixas");
        AlertDialog f = latestDialog();
        // The second text field of the dialog is the maximum weight; with 3 kg both boxes, at 3.2
        // and 3.1, are over it, so the list empties.
        views(f, EditText.class).get(1).setText("3");
        clique(f, BUTTON_POSITIVE);
        assertEquals("Caixas com no máximo 3.0 Kg", toast());
        assertEquals(0, caixas(pp).size());
        clique(pp, "Filtrar por Faixa");
        f = latestDialog();
        // Ordered by the largest weight, the range runs down from 3.20 to 3.15 kg, which keeps box
        // 1 at 3.2 and drops box 2 at 3.1.
        escolher(views(f, Spinner.class).get(0), "3.20 Kg");
        escolher(views(f, Spinner.class).get(1), "Pelo Maior Peso");
        clique(f, BUTTON_POSITIVE);
        assertEquals("Caixas entre 3.20 e 3.15 Kg", toast());
        assertEquals(Arrays.asList(" CX 1 - 3.2 Kg - Vcto: 30/06/2099"), caixas(pp));

        // The refresh will answer with a single new box, number 4 with id 91 weighing 3.5 kg,
        // replacing the boxes shown before.
        server.rows("ProdutosCaixas", rows(row("MATRICULA", 555, "NRCX", 4, "ID", 91, "PESO", 3.5, "DATAVALIDADE", "2099-08-01T00:00:00")));
        clique(pp, "Atualizar Produto");
        clique(latestDialog(), BUTTON_POSITIVE);
        // The refresh runs in the background, so the test polls until the success dialog appears,
        // then checks that the three calls carried the product and the order's client.
        AlertDialog ok = waitFor(() -> message(latestDialog()).contains("atualizados com sucesso") ? latestDialog() : null);
        assertEquals(Arrays.asList("555", "555", "2001"), Arrays.asList(params("Produtos", "produto").get(0),
                params("ProdutosPrecos", "produto").get(0), params("ProdutosCaixas", "cliente").get(0)));
        clique(ok, BUTTON_POSITIVE);
        // Closing the success dialog starts a new product screen, so the new instance is taken
        // before its boxes are read.
        pp = next(pp, PedidoProdutoActivity.class);
        assertEquals(Arrays.asList(" CX 4 - 3.5 Kg - Vcto: 01/08/2099"), caixas(pp));
        views(pp.findViewById(R.id.linear_layout_caixas), CheckBox.class).get(0).performClick();
        pp.valor.setText("12.9");
        clique(pp, "Confirmar");
        assertEquals("Produto adicionado", toast());
        // The saved line stores the box weight as its quantity and the chosen box id between
        // pipes.
        assertEquals(Arrays.asList("3.5", "|91|", "12.9"), linha("SELECT QTD, CAIXAS, PRECO_VENDA FROM pedidos_produtos WHERE PRODUTO=555"));
    }

    @Test
    public void quantityMultipleAcquisitionCostStockFloorAndReleaseKey() throws Exception {
        ActivityController<PedidoActivity> pc = novoPedido(pronto(), 2001, 1);
        PedidoProdutoActivity pp = produto(pc.get(), 999);
        // Product 999 is not sold by the box, so no visible button may have a label starting with
        // "Filtrar".
        for (Button b : views(pp.findViewById(android.R.id.content), Button.class)) assertFalse(b.getText() + " shown", b.isShown() && b.getText().toString().startsWith("Filtrar"));
        pp.qtd.setText("1.2");
        pp.valor.setText("24.9");
        clique(pp, "Confirmar");
        // 1.2 is not a multiple of the 0.5 step; 1.5 passes that check but then meets a stock of
        // zero.
        assertEquals("Deve ser múltiplo de 0.5", String.valueOf(pp.qtd.getError()));
        pp.qtd.setText("1.5");
        clique(pp, "Confirmar");
        assertEquals("Saldo insuficiente - Saldo: 0.0", String.valueOf(pp.qtd.getError()));
        // A comma is not accepted as the decimal separator, so "1,5" is treated as an invalid
        // quantity.
        pp.qtd.setText("1,5");
        clique(pp, "Confirmar");
        assertEquals("Quantidade inválida", String.valueOf(pp.qtd.getError()));
        pp.qtd.setText("1.5");
        pp.valor.setText("16.9");
        clique(pp, "Confirmar");
        // With a valid quantity, a price of 16.9 is rejected on the price field.
        assertEquals("Valor inválido", String.valueOf(pp.valor.getError()));
        clique(pp, "Cancelar");

        pp = produto(pc.get(), 777);
        pp.qtd.setText("0");
        clique(pp, "Confirmar");
        assertEquals("Quantidade inválida", String.valueOf(pp.qtd.getError()));
        pp.qtd.setText("10");
        pp.valor.setText("4.5");
        // The margin label follows the typed price before anything is confirmed.
        assertEquals("Margem: 4.17", texto(pp, R.id.textViewMargem));
        clique(pp, "Confirmar");
        // A price of 4.5 needs a release key: accepting the prompt reveals the key field, and a
        // server lookup decides whether the typed key is accepted.
        assertEquals("Valor não permitido. Possui uma chave de liberação de preço?", message(latestDialog()));
        clique(latestDialog(), BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, pp.chave.getVisibility());
        // Only LIB123 is marked as released by the server, so "ERRADA" is refused.
        server.rows("LiberacaoPreco", rows(row("@chave", "LIB123", "LIBERADO", true)));
        pp.chave.setText("ERRADA");
        clique(pp, "Confirmar");
        assertTrue(message(latestDialog()).startsWith("A chave informada é inválida"));
        clique(latestDialog(), BUTTON_POSITIVE);
        pp.chave.setText("LIB123");
        clique(pp, "Confirmar");
        assertEquals("Produto adicionado", toast());
        // The release call carries client, product, key, quantity and price, and the key is also
        // saved on the order line.
        assertEquals(Arrays.asList("2001", "777", "LIB123", "10.0", "4.5"), params("LiberacaoPreco", "cliente", "produto", "chave", "qtd", "preco"));
        assertEquals(Arrays.asList("LIB123"), linha("SELECT CHAVE FROM pedidos_produtos WHERE PRODUTO=777"));
    }

    @Test
    public void noDeliveryDateMeansTomorrowAZeroFloorIsTheListPriceAndAFailedPriceUpdateKeepsOtherProducts() throws Exception {
        ActivityController<PedidoActivity> pc = novoPedido(pronto(), 2001, 2);
        DataBase db = new DataBase(pc.get());
        // Clearing the order's delivery date and the price floor of product 888 changes what the
        // next product screens offer and accept.
        db.Executar("UPDATE pedidos SET DATAENTREGA=NULL");
        db.Executar("UPDATE produtos_precos SET TRAVA=0 WHERE MATRICULA=888");
        PedidoProdutoActivity pp = produto(pc.get(), 555);
        // Without a delivery date, the picker offers box 3 alone instead of boxes 1 and 2.
        assertEquals(Arrays.asList(" CX 3 - 2.9 Kg - Vcto: 15/07/2099"), caixas(pp));
        clique(pp, "Cancelar");

        pp = produto(pc.get(), 888);
        pp.qtd.setText("1");
        pp.valor.setText("17");
        clique(pp, "Confirmar");
        // With TRAVA at 0, a price of 17 for product 888 is refused.
        assertEquals("Valor não permitido", String.valueOf(pp.valor.getError()));

        // Only the price rows of 888 are set here, and the refresh ends in the error toast; the
        // toast is awaited because the refresh runs in the background.
        server.rows("ProdutosPrecos", rows(row("@produto", "888", "PAUTA", 1, "PRECOVENDA", 18.9)));
        clique(pp, "Atualizar Produto");
        clique(latestDialog(), BUTTON_POSITIVE);
        assertEquals("Ocorreu um erro, tente novamente", waitFor(() -> "Ocorreu um erro, tente novamente".equals(toast()) ? toast() : null));
        // Product 777 still has its two price rows after the failed refresh, so a failure does not
        // wipe the other products.
        assertEquals(2, query("SELECT * FROM produtos_precos WHERE MATRICULA=777").getCount());
    }
}
