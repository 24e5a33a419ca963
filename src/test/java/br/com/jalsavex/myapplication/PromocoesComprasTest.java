/*
 * Robolectric tests for promotions and for the weighing of purchase orders. A promotion is created
 * from a title dialog, listed with search and a refresh on resume, filled with products picked
 * through the product list, checked for price, margin, stock and boxes, shared as text and
 * deleted. A purchase order is fetched by number from a menu dialog and stored locally with its
 * items, then listed and removed. Each item collects weighings with a weight and an expiry, which
 * are sent to the server one by one; once sent, a weighing is locked. The helpers at the end drive
 * the dialogs, list rows and screen changes that the tests repeat.
 */
package br.com.jalsavex.myapplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Area F: promotions (40-42) and purchase weighings (43-45). */
public class PromocoesComprasTest extends AppTest {

    // ---------- promotions ----------

    @Test
    public void promocoesListaBuscaNovaExcluiEAbre() {
        MainActivity menu = loginToMenu();
        // Menu row 13 opens the promotions list, which shows a single placeholder row while none
        // is saved.
        clickMenu(menu, 13);
        ActivityController<PromocoesActivity> c = controller(menu, PromocoesActivity.class);
        PromocoesActivity promocoes = c.get();
        assertEquals("Nenhuma promoção", linhas(promocoes, R.id.listViewPromocoes).get(0)[0]);

        clique(promocoes, "Adicionar Promoção");
        AlertDialog d = latestDialog();
        // Confirming with an empty title only shows a toast; no promotion screen is started.
        ok(d);
        assertEquals("Informe o título da nova promoção", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(promocoes).getNextStartedActivity());
        campo(d, 0).setText("Festival de Queijos");
        ok(d);
        // A title creates the promotion and starts its screen, with the new id in the promocao
        // extra.
        int festival = proximaIntent(promocoes, PromocaoActivity.class).getExtras().getInt("promocao");
        novaPromocaoNaTela(promocoes, "Feirão do Leite");
        // The list reloads on resume, so cycling the lifecycle shows both new promotions, the
        // newest first.
        c.pause().stop().restart().resume();

        List<String[]> l = linhas(promocoes, R.id.listViewPromocoes);
        assertEquals(2, l.size());
        assertEquals("Feirão do Leite", l.get(0)[0]);
        assertTrue(l.get(1)[1].startsWith("Data: ") && l.get(1)[2].startsWith("Alterado em "));
        ((EditText) promocoes.findViewById(R.id.busca)).setText("leite");
        // The search ignores letter case and filters as text is typed.
        assertEquals(1, linhas(promocoes, R.id.listViewPromocoes).size());
        ((EditText) promocoes.findViewById(R.id.busca)).setText("Feirão");
        assertEquals("Feirão do Leite", linhas(promocoes, R.id.listViewPromocoes).get(0)[0]);
        ((EditText) promocoes.findViewById(R.id.busca)).setText("");

        // A long press and confirm deletes the top row, the newer promotion, which leaves
        // Festival, whose id the short tap then passes on.
        tocar(promocoes, R.id.listViewPromocoes, 0, true);
        ok(latestDialog());
        assertEquals("Promoção excluida", ShadowToast.getTextOfLatestToast());
        l = linhas(promocoes, R.id.listViewPromocoes);
        assertEquals(1, l.size());
        tocar(promocoes, R.id.listViewPromocoes, 0, false);
        assertEquals(festival, proximaIntent(promocoes, PromocaoActivity.class).getExtras().getInt("promocao"));
    }

    @Test
    public void promocaoAdicionaAlteraCompartilhaERemoveProdutos() throws Exception {
        catalogo();
        MainActivity menu = loginToMenu();
        updateDatabase(menu, 1);
        ActivityController<PromocaoActivity> c = novaPromocao(menu, "Festival");
        PromocaoActivity promo = c.get();
        assertEquals("Festival", promo.getTitle().toString());
        assertEquals("Nenhum produto", linhas(promo, R.id.listViewPromocao).get(0)[0]);

        // adicionar searches the product list and opens the first hit; product 777 comes with a
        // quantity of 24.
        PromocaoProdutoActivity produto = adicionar(promo, "requeijao");
        produto.valor.setText("6");
        clique(produto, "Confirmar");
        assertEquals("Produto adicionado", ShadowToast.getTextOfLatestToast());
        // Confirming closes the product screen, and the promotion list shows the change on its
        // next resume.
        assertTrue(produto.isFinishing());
        c.pause().stop().restart().resume();
        String[] linha = linhas(promo, R.id.listViewPromocao).get(0);
        assertEquals("777 - REQUEIJAO 200G", linha[0]);
        assertEquals("Qtd: " + f(24), linha[1]);
        // The total is quantity × value: 24 × 6 = 144, and 24 × 7 = 168 after the change.
        assertEquals("Valor: R$ " + f(6) + " - Total: R$ " + f(144), linha[2]);

        tocar(promo, R.id.listViewPromocao, 0, false);
        produto = next(promo, PromocaoProdutoActivity.class);
        // Reopening the line loads its saved price, so confirming updates the line instead of
        // adding one.
        assertEquals("6.0", produto.valor.getText().toString());
        produto.valor.setText("7");
        clique(produto, "Confirmar");
        assertEquals("Produto alterado", ShadowToast.getTextOfLatestToast());
        c.pause().stop().restart().resume();
        assertEquals("Valor: R$ " + f(7) + " - Total: R$ " + f(168), linhas(promo, R.id.listViewPromocao).get(0)[2]);

        clique(promo, "Compartilhar");
        Intent share = shadowOf(promo).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text holds the title and then, for each product, its code, name and unit
        // price.
        assertEquals("Festival\n\nCod.: 777\nREQUEIJAO 200G\nPreço: R$ " + f(7) + " UN\n\nwww.loja.example\n\n",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // Removing the only product brings back the placeholder row.
        tocar(promo, R.id.listViewPromocao, 0, true);
        ok(latestDialog());
        assertEquals("Produto removido", ShadowToast.getTextOfLatestToast());
        assertEquals("Nenhum produto", linhas(promo, R.id.listViewPromocao).get(0)[0]);
    }

    @Test
    public void produtoDaPromocaoPrecoMargemChecagensECaixas() throws Exception {
        catalogo();
        MainActivity menu = loginToMenu();
        updateDatabase(menu, 1);
        PromocaoActivity promo = novaPromocao(menu, "Festival").get();
        // The promotion id is kept to check its saved product rows at the end.
        int id = promo.promocao;

        PromocaoProdutoActivity produto = adicionar(promo, "requeijao");
        produto.valor.setText("0");
        clique(produto, "Confirmar");
        assertEquals("Valor inválido", produto.valor.getError().toString());
        produto.valor.setText("4.9");
        // The margin subtracts the 4.2 cost and a 2.5% charge on the price: (4.9 − 4.2 − 0.1225) /
        // 4.9 gives 11.79%, which is refused, while at 6 it is 1.65 / 6 = 27.5% and accepted.
        assertEquals("Margem: " + f((4.9 - 4.2 - 4.9 * 0.025) / 4.9 * 100), margem(produto));
        clique(produto, "Confirmar");
        assertEquals("Valor não permitido", produto.valor.getError().toString());
        produto.valor.setText("6");
        assertEquals("Margem: " + f(27.5), margem(produto));
        clique(produto, "Confirmar");
        assertTrue(produto.isFinishing());

        produto = adicionar(promo, "presunto");
        produto.valor.setText("30");
        clique(produto, "Confirmar");
        // Product 999 has no stock, so a toast appears and the screen stays open.
        assertEquals("Saldo insuficiente - Saldo: 0.0", ShadowToast.getTextOfLatestToast());
        assertFalse(produto.isFinishing());

        // sold by the box: the quantity is the weight of the box (3.2 kg of box 88)
        produto = adicionar(promo, "queijo");
        // For product 555 the charge is 0.3 (2.5% of 12) on a cost of 9.8, so the margin is 1.9 /
        // 12 = 15.83%.
        produto.valor.setText("12");
        assertEquals("Margem: " + f((12 - 9.8 - 0.3) / 12 * 100), margem(produto));
        clique(produto, "Confirmar");
        assertEquals("Produto adicionado", ShadowToast.getTextOfLatestToast());
        // Exactly two rows must match: 555 with its box id between pipes and 3.2 kg, and 777 with
        // 24 units and no boxes.
        assertEquals(2, query("select * from promocoes_produtos where ID_PROMOCAO=? and"
                + " (PRODUTO=555 and QTD=3.2 and PRECO_VENDA=12 and CAIXAS='|88|' or PRODUTO=777 and QTD=24 and PRECO_VENDA=6 and CAIXAS is null)", "" + id).getCount());
    }

    @Test
    public void produtoSemPrecoNaTabelaEntraNaPromocao() throws Exception {
        catalogo();
        MainActivity menu = loginToMenu();
        updateDatabase(menu, 1);
        // With the price rows of 777 deleted, the product can still be added to a promotion.
        new DataBase(menu).Remover("produtos_precos", "MATRICULA=777");
        PromocaoProdutoActivity produto = adicionar(novaPromocao(menu, "Festival").get(), "requeijao");
        produto.valor.setText("6");
        clique(produto, "Confirmar");
        assertEquals("Produto adicionado", ShadowToast.getTextOfLatestToast());
    }

    // ---------- purchase orders ----------

    @Test
    public void comprasDoMenuListaBuscaERemove() {
        compras();
        MainActivity menu = loginToMenu();
        // Fetching sends the collaborator, the company and the order number, then asks for the
        // order's items.
        baixar(menu, "7001");
        assertEquals("{colaborador=1001, empresa=1, pedido=7001}", server.last("Compras").params.toString());
        assertEquals("7001", server.last("ComprasItens").params.get("pedido"));
        // Takes the intent started by the first fetch, so the next read gets the one from the
        // second fetch.
        shadowOf(menu).getNextStartedActivity();
        baixar(menu, "7002");
        Intent it = proximaIntent(menu, ComprasActivity.class);
        // The purchases screen receives the collaborator id, the company and the name of the
        // logged user.
        assertEquals("1001 1 VENDEDOR", it.getIntExtra("colaborador", 0) + " " + it.getIntExtra("empresa", 0) + " " + it.getStringExtra("nome"));
        ComprasActivity compras = open(ComprasActivity.class, it).get();

        List<String[]> l = linhas(compras, R.id.listViewCompras);
        assertEquals(2, l.size());
        // Orders are listed newest first, and the NFe line shows its date as day/month/year with
        // the time.
        assertEquals("Pedido Nº 7002", l.get(0)[0]);
        assertEquals("Nº NFe: 123456 - NFe Data: 08/05/2024 10:30", l.get(1)[1]);
        // A timestamp with a T from the server is stored with a space in its place.
        assertEquals("2024-05-08 10:30:00", query("select NFE_DATA from compras where PEDIDO=7001").getString(0));
        // The item name is stored without the accent it had in the server data.
        assertEquals("REQUEIJAO 200G", query("select NOME_ECOMMERCE from compras_itens where PEDIDO=7002 and QTDE=4").getString(0));

        EditText busca = compras.findViewById(R.id.busca);
        busca.setText("7001");
        assertEquals(1, linhas(compras, R.id.listViewCompras).size());
        busca.setText("");

        // Removing an order also deletes its items; a short tap on the remaining order opens its
        // items with its number.
        tocar(compras, R.id.listViewCompras, 0, true);
        ok(latestDialog());
        assertEquals("Pedido removido", ShadowToast.getTextOfLatestToast());
        assertEquals(0, query("select * from compras_itens where PEDIDO=7002").getCount());
        assertEquals("Pedido Nº 7001", linhas(compras, R.id.listViewCompras).get(0)[0]);
        tocar(compras, R.id.listViewCompras, 0, false);
        assertEquals(7001, proximaIntent(compras, ComprasItensActivity.class).getIntExtra("pedido", 0));
    }

    @Test
    public void compraSemNumeroOuDesconhecidaDaUmAviso() {
        compras();
        MainActivity menu = loginToMenu();
        // A blank number only shows a toast and keeps the dialog open for another try.
        AlertDialog d = baixar(menu, " ");
        assertEquals("Informe o número do pedido", ShadowToast.getTextOfLatestToast());
        campo(d, 0).setText("9999");
        ok(d);
        // An order the server does not return shows a toast, opens nothing and stores nothing.
        assertEquals("Pedido de compra não encontrado", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertEquals(0, query("select * from compras").getCount());
    }

    @Test
    public void itensEnviamAsPesagens() {
        compras();
        // The send answers 9001, which is kept as the server box number of the weighing.
        server.value("ComprasPesagensEnviar", 9001);
        ComprasItensActivity itens = itens(loginToMenu());
        assertEquals("Pedido Nº 7001", itens.getTitle().toString());
        List<String[]> l = linhas(itens, R.id.listViewComprasItens);
        assertEquals("555 - QUEIJO PRATO KG", l.get(0)[0]);
        // The quantity may print with or without a decimal part, so a pattern is matched.
        assertTrue(l.get(0)[1].matches("Qtde: 30(\\.0)? - Pesagens: 0"));
        ((EditText) itens.findViewById(R.id.busca)).setText("requeijão");
        // A search typed with the accent still finds the row that is stored without it.
        assertEquals("777 - REQUEIJAO 200G", linhas(itens, R.id.listViewComprasItens).get(0)[0]);
        ((EditText) itens.findViewById(R.id.busca)).setText("");
        // With nothing pending, the send stops at a toast.
        clique(itens, "Enviar Pesagens");
        assertEquals("Nenhuma pesagem pendente de envio", ShadowToast.getTextOfLatestToast());

        pesar(pesagens(itens, 0), "12.5");
        // The list is reloaded by hand so that it shows the new pending count.
        itens.ListaComprasItens("");
        assertEquals("1 pesagens aguardando envio...", linhas(itens, R.id.listViewComprasItens).get(0)[2]);
        enviar(itens, "Todas as pesagens foram enviadas com sucesso");
        // Each weighing is sent with the order keys, the product, the weight and the expiry.
        assertEquals("{colaborador=1001, empresa=1, pedido=7001, matricula=555, peso=12.5, validade=10/10/2030}",
                server.last("ComprasPesagensEnviar").params.toString());
        // The sent weighing keeps the returned box number and a send time.
        assertEquals(1, query("select * from compras_pesagens where SERVIDOR_NUMERO_CAIXA=9001 and SERVIDOR_DATA_ENVIO is not null").getCount());
        assertTrue(linhas(itens, R.id.listViewComprasItens).get(0)[1].matches("Qtde: 30(\\.0)? - Pesagens: 1"));
        assertTrue(linhas(pesagens(itens, 0), R.id.listViewComprasPesagens).get(0)[2].startsWith("Caixa: 9001 - Data envio: "));
    }

    @Test
    public void pesagensAdicionaAlteraERemoveComChecagens() {
        compras();
        ComprasPesagensActivity pesagens = pesagens(itens(loginToMenu()), 0);
        assertEquals("555 - QUEIJO PRATO KG", pesagens.getTitle().toString());
        assertEquals("Nenhuma pesagem", linhas(pesagens, R.id.listViewComprasPesagens).get(0)[0]);

        clique(pesagens, "Adicionar Pesagem");
        AlertDialog d = latestDialog();
        ok(d);
        assertEquals("Informe o peso", ShadowToast.getTextOfLatestToast());
        campo(d, 0).setText("12.5");
        campo(d, 1).setText("31022030");
        // The eight typed digits are masked into day/month/year, yet day 31 of month 2 is refused
        // as an expiry.
        assertEquals("31/02/2030", campo(d, 1).getText().toString());
        ok(d);
        assertEquals("Informe a validade", ShadowToast.getTextOfLatestToast());
        campo(d, 1).performClick();
        // Tapping the field opens a date picker whose month is zero-based, so index 9 shows as
        // month 10.
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        picker.updateDate(2030, 9, 10);
        ok(picker);
        assertEquals("10/10/2030", campo(d, 1).getText().toString());
        ok(d);
        assertEquals("Pesagem adicionada", ShadowToast.getTextOfLatestToast());
        // After a weighing is added, a fresh add dialog opens for the next one, and the negative
        // button closes it.
        assertEquals("Adicionar pesagem", shadowOf(latestDialog()).getTitle().toString());
        assertTrue(latestDialog() != d);
        clique(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        String[] linha = linhas(pesagens, R.id.listViewComprasPesagens).get(0);
        assertEquals("Peso: 12.5 Kg|Validade: 10/10/2030|Aguardando envio...", linha[0] + "|" + linha[1] + "|" + linha[2]);

        tocar(pesagens, R.id.listViewComprasPesagens, 0, false);
        d = latestDialog();
        // Tapping a row reopens the dialog filled with its weight; saving closes the dialog and
        // updates the row.
        assertEquals("12.5", campo(d, 0).getText().toString());
        campo(d, 0).setText("");
        ok(d);
        assertEquals("Informe o peso", ShadowToast.getTextOfLatestToast());
        campo(d, 0).setText("13.1");
        ok(d);
        assertEquals("Pesagem alterada", ShadowToast.getTextOfLatestToast());
        assertFalse(d.isShowing());
        assertEquals("Peso: 13.1 Kg", linhas(pesagens, R.id.listViewComprasPesagens).get(0)[0]);

        // Removing the only weighing brings back the placeholder row.
        tocar(pesagens, R.id.listViewComprasPesagens, 0, true);
        ok(latestDialog());
        assertEquals("Pesagem removida", ShadowToast.getTextOfLatestToast());
        assertEquals("Nenhuma pesagem", linhas(pesagens, R.id.listViewComprasPesagens).get(0)[0]);
    }

    @Test
    public void envioParaNaPrimeiraRecusaEPesagensEnviadasFicam() {
        compras();
        // An answer of 0 counts as a refusal.
        server.value("ComprasPesagensEnviar", 0);
        MainActivity menu = loginToMenu();
        ComprasItensActivity itens = itens(menu);
        ComprasPesagensActivity pesagens = pesagens(itens, 0);
        pesar(pesagens, "12.5");
        pesar(pesagens, "13.1");

        enviar(itens, "Algumas pesagens não foram enviadas, tente enviá-las novamente");
        int chamadas = 0;
        for (standin.StandInServer.Call call : server.calls()) if (call.op.equals("ComprasPesagensEnviar")) chamadas++;
        // Sending stops at the first refusal: there is one call for two weighings, and both stay
        // unsent.
        assertEquals(1, chamadas);
        assertEquals(2, query("select * from compras_pesagens where SERVIDOR_DATA_ENVIO is null").getCount());

        server.value("ComprasPesagensEnviar", 9001);
        enviar(itens, "Todas as pesagens foram enviadas com sucesso");
        // After a full send, a sent weighing can be neither edited nor removed.
        pesagens.ListaComprasPesagens();
        tocar(pesagens, R.id.listViewComprasPesagens, 0, false);
        assertEquals("Pesagens enviadas não podem ser alteradas", ShadowToast.getTextOfLatestToast());
        tocar(pesagens, R.id.listViewComprasPesagens, 0, true);
        assertEquals("Pesagens enviadas não podem ser removidas", ShadowToast.getTextOfLatestToast());

        // fetched again: the order's rows are replaced, its weighings stay
        server.rows("ComprasItens", rows(row("@pedido", "7001", "PRODUTO", 555, "QTDE", 31, "NOME_ECOMMERCE", "QUEIJO PRATO KG")));
        baixar(menu, "7001");
        ComprasActivity compras = next(menu, ComprasActivity.class);
        assertEquals(1, linhas(compras, R.id.listViewCompras).size());
        assertEquals("555", query("select group_concat(PRODUTO) from compras_itens where QTDE=31").getString(0));
        assertEquals(2, query("select * from compras_pesagens where SERVIDOR_NUMERO_CAIXA=9001").getCount());
        // The sent weighings block removal of the order, which stays stored.
        tocar(compras, R.id.listViewCompras, 0, true);
        assertEquals("Pedido não pode ser removido, pois possui pesagens enviadas", ShadowToast.getTextOfLatestToast());
        assertEquals(1, query("select * from compras").getCount());
    }

    // ---------- helpers ----------

    private static String f(double v) {
        // Builds the expected two-decimal text with the JVM default locale.
        return String.format("%.2f", v);
    }

    /**
     * Reads the margin label of the promotion product screen.
     */
    private static String margem(PromocaoProdutoActivity p) {
        return ((TextView) p.findViewById(R.id.textViewMargem)).getText().toString();
    }

    private static void compras() {
        server.rows("Compras", rows(
                row("@pedido", "7001", "PEDIDO", 7001, "NFENRNOTA", 123456, "NFE_DATA", "2024-05-08T10:30:00"),
                row("@pedido", "7002", "PEDIDO", 7002, "NFENRNOTA", 123457, "NFE_DATA", "2024-05-09 08:00:00")));
        server.rows("ComprasItens", rows(
                row("@pedido", "7001", "PEDIDO", 7001, "PRODUTO", 555, "QTDE", 30, "NOME_ECOMMERCE", "QUEIJO PRATO KG"),
                row("@pedido", "7001", "PEDIDO", 7001, "PRODUTO", 777, "QTDE", 24, "NOME_ECOMMERCE", "REQUEIJÃO 200G"),
                row("@pedido", "7002", "PEDIDO", 7002, "PRODUTO", 777, "QTDE", 4, "NOME_ECOMMERCE", "REQUEIJÃO 200G")));
    }

    /** Menu row 95: types the purchase order number and taps "Consultar". */
    private static AlertDialog baixar(MainActivity menu, String pedido) {
        clickMenu(menu, 95);
        AlertDialog d = latestDialog();
        campo(d, 0).setText(pedido);
        ok(d);
        // The dialog is returned so that a caller can type again after a refused number.
        return d;
    }

    /**
     * Fetches order 7001 and opens its items from the first row of the purchase list.
     */
    private static ComprasItensActivity itens(MainActivity menu) {
        baixar(menu, "7001");
        ComprasActivity compras = next(menu, ComprasActivity.class);
        tocar(compras, R.id.listViewCompras, 0, false);
        return next(compras, ComprasItensActivity.class);
    }

    private static ComprasPesagensActivity pesagens(ComprasItensActivity itens, int linha) {
        tocar(itens, R.id.listViewComprasItens, linha, false);
        return next(itens, ComprasPesagensActivity.class);
    }

    /**
     * Adds a weighing with a fixed valid expiry, then closes the add dialog that opens again
     * afterwards.
     */
    private static void pesar(ComprasPesagensActivity pesagens, String peso) {
        clique(pesagens, "Adicionar Pesagem");
        AlertDialog d = latestDialog();
        campo(d, 0).setText(peso);
        campo(d, 1).setText("10102030");
        ok(d);
        clique(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
    }

    /**
     * Confirms the send and waits until a dialog other than the confirmation shows the expected
     * final message.
     */
    private static void enviar(ComprasItensActivity itens, String fim) {
        clique(itens, "Enviar Pesagens");
        AlertDialog confirma = latestDialog();
        confirma.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs one posted task so that the send has begun before its progress dialog is checked.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // the send has started: a touch outside its progress dialog does not close it
        itens.PesagensEnviarProgressDialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertTrue(itens.PesagensEnviarProgressDialog.isShowing());
        assertNotNull(waitFor(() -> latestDialog() != confirma && message(latestDialog()).equals(fim)));
    }

    /**
     * Opens the promotions list from menu row 13, creates a promotion with the given title and
     * returns a controller for its screen, so tests can cycle its lifecycle.
     */
    private static ActivityController<PromocaoActivity> novaPromocao(MainActivity menu, String titulo) {
        clickMenu(menu, 13);
        PromocoesActivity promocoes = next(menu, PromocoesActivity.class);
        novaPromocaoNaTela(promocoes, titulo);
        return controller(promocoes, PromocaoActivity.class);
    }

    private static void novaPromocaoNaTela(PromocoesActivity promocoes, String titulo) {
        clique(promocoes, "Adicionar Promoção");
        AlertDialog d = latestDialog();
        campo(d, 0).setText(titulo);
        ok(d);
    }

    /** "Adicionar Produtos" -> ProdutosActivity: search, tap the first product. */
    private static PromocaoProdutoActivity adicionar(PromocaoActivity promo, String busca) {
        clique(promo, "Adicionar Produtos");
        ProdutosActivity produtos = next(promo, ProdutosActivity.class);
        assertEquals("Adicionar Produto", produtos.getTitle().toString());
        ((EditText) produtos.findViewById(R.id.busca)).setText(busca);
        clique(produtos, "Buscar");
        tocar(produtos, R.id.listViewProdutos, 0, false);
        return next(produtos, PromocaoProdutoActivity.class);
    }

    /**
     * Opens the next activity that from started, which must be of the given type, and keeps its
     * controller.
     */
    private static <A extends Activity> ActivityController<A> controller(Activity from, Class<A> type) {
        return open(type, proximaIntent(from, type));
    }

    /** headline, reporter line, date line of each row. */
    private static List<String[]> linhas(Activity a, int listId) {
        ListView list = a.findViewById(listId);
        List<String[]> l = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built fresh from the adapter, so its text follows the adapter data
            // without a layout pass.
            View v = list.getAdapter().getView(i, null, list);
            l.add(new String[]{texto(v, R.id.headline), texto(v, R.id.reporterName), texto(v, R.id.date)});
        }
        return l;
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Builds the row view, then either calls the long-click listener directly or performs an item
     * click, passing the position as the id.
     */
    private static void tocar(Activity a, int listId, int pos, boolean longo) {
        ListView list = a.findViewById(listId);
        View v = list.getAdapter().getView(pos, null, list);
        if (longo) list.getOnItemLongClickListener().onItemLongClick(list, v, pos, pos);
        else list.performItemClick(v, pos, pos);
    }

    private static EditText campo(AlertDialog d, int i) {
        // Text fields are taken from the dialog's view tree in layout order.
        return views(d.getWindow().getDecorView(), EditText.class).get(i);
    }

}
