/*
 * Robolectric tests of the order screen: building an order, editing and removing lines, sharing,
 * justifying a visit and sending through the chain of server calls. The helpers walk the real
 * screens: novoPedido goes from the client list to a new order, produto and adicionar add a line,
 * and voltar brings the order screen back through its restart path so totals refresh. enviar fills
 * the send dialog and esperar waits for the background steps to end. aceitar queues the answers
 * for a send that succeeds, and tests then override one answer to stop the chain at a chosen step.
 */
package br.com.jalsavex.myapplication;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.app.AlertDialog.BUTTON_NEUTRAL;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PedidoActivityTest extends AppTest {

    /** Taps (or long-presses) the list row whose NewsItem has this id. */
    static void tap(ListView l, int id, boolean longo) {
        for (int i = 0; i < l.getCount(); i++) {
            if (((NewsItem) l.getItemAtPosition(i)).getId() == id) {
                // getView with a null convert view builds a fresh row to pass to the listeners.
                View row = l.getAdapter().getView(i, null, l);
                // A long press calls the listener directly, passing the NewsItem id as the row id.
                if (longo) l.getOnItemLongClickListener().onItemLongClick(l, row, i, id);
                else l.performItemClick(row, i, id);
                // Running posted work here makes the started screen or dialog exist when tap
                // returns.
                idle();
                return;
            }
        }
        // With no row for this id the test fails, and the message names the id.
        throw new AssertionError("no row " + id);
    }

    static NewsItem item(ListView l, int pos) {
        return (NewsItem) l.getItemAtPosition(pos);
    }

    static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void escolher(Spinner s, String inicio) {
        // Every item matching the prefix is selected in turn, so the last match wins.
        for (int i = 0; i < s.getCount(); i++) if (s.getItemAtPosition(i).toString().startsWith(inicio)) s.setSelection(i);
        idle();
    }

    /** Clientes -> the client -> "Novo Pedido", NORMAL delivery on the n-th date offered: the order screen. */
    static ActivityController<PedidoActivity> novoPedido(MainActivity menu, int cliente, int data) {
        clickMenu(menu, 2);
        ClientesActivity clientes = next(menu, ClientesActivity.class);
        tap(clientes.findViewById(R.id.listViewCLientes), cliente, false);
        ClienteActivity ficha = next(clientes, ClienteActivity.class);
        ficha.findViewById(R.id.buttonNovoPedido).performClick();
        AlertDialog d = latestDialog();
        // Idling before choosing lets the dialog fill its spinners; the second spinner holds the
        // delivery dates and data is a position in it.
        idle();
        views(d, Spinner.class).get(1).setSelection(data);
        idle();
        clique(d, BUTTON_POSITIVE);
        // The order screen is built from the intent the client screen started.
        return open(PedidoActivity.class, shadowOf(ficha).getNextStartedActivity());
    }

    /** The order screen comes back to the front. */
    static void voltar(ActivityController<PedidoActivity> pc) {
        pc.pause().stop().restart().resume();
        idle();
    }

    /** "Adicionar Produtos" -> search the code -> tap it: the order line screen. */
    static PedidoProdutoActivity produto(PedidoActivity ped, int produto) {
        ped.findViewById(R.id.buttonProdutoAdicionar).performClick();
        ProdutosActivity produtos = next(ped, ProdutosActivity.class);
        ((TextView) produtos.findViewById(R.id.busca)).setText(String.valueOf(produto));
        clique(produtos, "Buscar");
        tap(produtos.findViewById(R.id.listViewProdutos), produto, false);
        return next(produtos, PedidoProdutoActivity.class);
    }

    /** Adds a line: quantity (or, when null, the first box offered) and price, "Confirmar", back on the order. */
    static void adicionar(ActivityController<PedidoActivity> pc, int produto, String qtd, String valor) {
        PedidoProdutoActivity pp = produto(pc.get(), produto);
        // With a null quantity the first box checkbox is clicked, and the quantity comes from that
        // box.
        if (qtd == null) views(pp.findViewById(R.id.linear_layout_caixas), CheckBox.class).get(0).performClick();
        else pp.qtd.setText(qtd);
        pp.valor.setText(valor);
        clique(pp, "Confirmar");
        // The latest toast is the failure message if the line screen stays open.
        assertTrue(toast(), pp.isFinishing());
        voltar(pc);
    }

    static void localizacao(Activity a) {
        // Grants fine location, turns GPS on and sets a last known fix; latitude -23.5 is later
        // checked in the justification call.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(-23.5);
        l.setLongitude(-46.6);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** The server's answers for a send that goes through. */
    static void aceitar() {
        // A date check of 1 allows the send, 0 on the sent-today check means no earlier order
        // today, PedidoEnviar returns the server number 50123, and the stock rows cover products
        // 555, 777 and 888.
        server.value("VerificaDataEnvioServidor2", 1).value("VerificaPedidoEnviadoHoje", 0).value("PedidoEnviar", 50123)
                .rows("PedidoVerificaEstoque", rows(row("MATRICULA", 555, "SALDO", 120.5), row("MATRICULA", 777, "SALDO", 300), row("MATRICULA", 888, "SALDO", 80)));
    }

    /** Waits for the send steps to end: the dialog shown after them (or the last progress dialog). */
    static AlertDialog esperar(Dialog antes) {
        // The lambda gives null, so waitFor keeps polling, until the latest dialog differs from
        // antes and is not a progress dialog still showing.
        return waitFor(() -> latestDialog() != antes && !(latestDialog() instanceof ProgressDialog && latestDialog().isShowing()) ? latestDialog() : null);
    }

    /** "Enviar Pedido" with the location on, the payment means with this title (confirmed), "Enviar". */
    static AlertDialog enviar(PedidoActivity ped, String pagamento) {
        localizacao(ped);
        ped.findViewById(R.id.buttonPedidoEnviar).performClick();
        idle();
        AlertDialog d = latestDialog();
        escolher(views(d, Spinner.class).get(0), pagamento);
        CheckBox confirmo = views(d, CheckBox.class).get(0);
        // The confirmation checkbox is clicked only when visible, since only some payment means
        // show it.
        if (confirmo.getVisibility() == View.VISIBLE) confirmo.performClick();
        clique(d, BUTTON_POSITIVE);
        // If the send dialog is still the latest one after OK, validation kept it open and it is
        // returned without waiting.
        return latestDialog() == d ? d : esperar(d);
    }

    /** The parameters the stand-in received in the last call of the operation. */
    static List<String> params(String op, String... nomes) {
        List<String> l = new ArrayList<>();
        // Assumes the operation was called at least once; a missing parameter gives null.
        for (String n : nomes) l.add(server.last(op).params.get(n));
        return l;
    }

    /** The first row of a query on the app's database, as text. */
    static List<String> linha(String sql) {
        Cursor c = query(sql);
        List<String> l = new ArrayList<>();
        // Relies on query leaving the cursor on its first row; null columns stay null.
        for (int i = 0; i < c.getColumnCount(); i++) l.add(c.getString(i));
        return l;
    }

    static List<String> ops() {
        List<String> l = new ArrayList<>();
        // The operation names in call order, used to check the sequence of the send.
        for (standin.StandInServer.Call c : server.calls()) l.add(c.op);
        return l;
    }

    @Test
    public void orderScreenShowsLinesAndTotalsEditsRemovesSharesJustifies() throws Exception {
        ActivityController<PedidoActivity> pc = novoPedido(pronto(), 2001, 1);
        PedidoActivity ped = pc.get();
        adicionar(pc, 777, "20", "5.5");
        adicionar(pc, 888, "2", "18.9");
        ListView linhas = ped.findViewById(R.id.listViewPedido);
        assertEquals("888 - MANTEIGA 500G", item(linhas, 1).getHeadline());
        // 2 × 18.90 gives the line total of 37.80.
        assertEquals("Qtd: 2.000 - Cond.Abr: 1 Valor: R$ 18.90 - Total: R$ 37.80", item(linhas, 1).getReporterName() + " " + item(linhas, 1).getDate());
        // 20 × 5.50 = 110.00 plus 37.80 gives 147.80 for 2 lines.
        assertEquals("R$ 147.80\n23.48%\n2 ítens", texto(ped, R.id.textViewPedido));

        tap(linhas, 777, false);
        PedidoProdutoActivity pp = next(ped, PedidoProdutoActivity.class);
        assertEquals("20.0", pp.qtd.getText().toString());
        pp.qtd.setText("24");
        clique(pp, "Confirmar");
        assertEquals("Produto alterado", toast());
        voltar(pc);
        tap(linhas, 888, true);
        clique(latestDialog(), BUTTON_POSITIVE);
        assertEquals("Produto removido", toast());
        assertEquals("R$ 132.00\n24.95%\n1 ítens", texto(ped, R.id.textViewPedido));

        ped.findViewById(R.id.buttonCompartilhar).performClick();
        String share = shadowOf(ped).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(share, share.startsWith("2001 - MERCADO BOA VISTA LTDA\n\nCod.: 777\nREQUEIJAO 200G\nQtd: 24.000\nValor: R$ 5.50 - Total: R$ 132.00\n\nTOTAL DO PEDIDO: R$ 132.00"));

        server.rows("MotivosJustificar", rows(row("DESCRICAO", "CLIENTE FECHADO", "CODIGO", 1))).value("JustificativaEnviar", 1);
        localizacao(ped);
        ped.findViewById(R.id.buttonJustificar).performClick();
        AlertDialog j = latestDialog();
        escolher(views(j, Spinner.class).get(0), "CLIENTE FECHADO");
        clique(j, BUTTON_POSITIVE);
        assertEquals("A justificativa foi enviada com sucesso!", toast());
        // The justification sends the client, the chosen reason code and the latitude set by
        // localizacao.
        assertEquals(Arrays.asList("2001", "1", "-23.5"), params("JustificativaEnviar", "cliente", "motivo", "latitude"));

        clique(ped, "Fazer Solicitação");
        Intent solicitacao = shadowOf(ped).getNextStartedActivity();
        assertEquals(FazerSolicitacaoActivity.class.getName() + " 2001", solicitacao.getComponent().getClassName() + " " + solicitacao.getIntExtra("cliente", 0));
    }

    @Test
    public void sendRunsTheServerStepsMarksTheOrderSentAndLowersStockAndCredit() throws Exception {
        ActivityController<PedidoActivity> pc = novoPedido(pronto(), 2001, 1);
        adicionar(pc, 777, "20", "5.5");
        adicionar(pc, 555, null, "12.9");
        aceitar();
        // Clearing after aceitar makes ops() list only the calls made by this send.
        server.clearCalls();
        PedidoActivity ped = pc.get();
        AlertDialog ok = enviar(ped, "PIX");

        assertEquals("Pedido Nº 50123", message(ok));
        assertEquals(Arrays.asList("ConsultarCreditoCliente", "VerificaDataEnvioServidor2", "CaixasVerificar",
                "PedidoVerificaEstoque", "VerificaPedidoEnviadoHoje", "PedidoEnviar"), ops());
        // The box picked for product 555 is sent as "90" to the box check.
        assertEquals("90", server.last("CaixasVerificar").params.get("caixas"));
        // Lines are joined by | with fields split by _; the 555 line carries quantity 2.9 taken
        // from the chosen box, and 777 has no box.
        assertEquals(Arrays.asList("2001", "12", data("dd/MM/yyyy", 1), "1", "7.5", "false", "777_20_5.5_6.05_4.07_null_3.9_null|555_2.9_12.9_14.19_9.8_90_9_null"),
                params("PedidoEnviar", "cliente", "forma_pagamento", "data_entrega", "forma_entrega", "taxa_entrega", "reenvio_pedido", "produtos"));
        assertEquals(Arrays.asList("1", "50123"), linha("SELECT STATUS, SERVIDOR_PEDIDO FROM pedidos"));
        // Stock is lowered by the sent quantities: 300 − 20 = 280 and 120.5 − 2.9 = 117.6.
        assertEquals(Arrays.asList("280", "117.6"), linha("SELECT a.SALDO, b.SALDO FROM produtos a, produtos b WHERE a.MATRICULA=777 AND b.MATRICULA=555"));
        // Credit is lowered by 20 × 5.5 + 2.9 × 12.9 = 110 + 37.41 = 147.41.
        assertEquals(5000 - 147.41, query("SELECT LIMITE_CREDITO FROM clientes WHERE MATRICULA=2001").getDouble(0), 0.001);

        // The neutral button opens the payment page for the server number, and a sent order hides
        // its send button.
        clique(ok, BUTTON_NEUTRAL);
        assertTrue(shadowOf(ped).getNextStartedActivity().getDataString().endsWith("colaborador=1001&pedido=50123"));
        assertEquals(View.GONE, ped.findViewById(R.id.buttonPedidoEnviar).getVisibility());
        ped.findViewById(R.id.buttonPedidoObs).performClick();
        assertEquals("FORMA DE PAGAMENTO:\nPIX - A VISTA\n\nOBSERVAÇÕES INTERNAS:\n(Nenhuma observação enviada)", message(latestDialog()));
    }

    @Test
    public void sendChecksLocationMinimumInvoicesCreditPaymentAndConfirmation() throws Exception {
        ActivityController<PedidoActivity> pc = novoPedido(pronto(), 2002, 1);
        adicionar(pc, 777, "10", "5.5");
        PedidoActivity ped = pc.get();
        LocationManager lm = (LocationManager) ped.getSystemService(Context.LOCATION_SERVICE);
        // With GPS off the send opens location settings; with GPS on and no permission it asks for
        // fine location.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ped.findViewById(R.id.buttonPedidoEnviar).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(ped).getNextStartedActivity().getAction());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ped.findViewById(R.id.buttonPedidoEnviar).performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(ped).getLastRequestedPermission().requestedPermissions[0]);

        localizacao(ped);
        ped.findViewById(R.id.buttonPedidoEnviar).performClick();
        // 10 × 5.50 = 55.00 is below the 80.00 minimum.
        assertEquals("O pedido deve ter um valor mínimo de R$ 80.00", message(latestDialog()));

        // Adding 2 × 18.90 brings the order to 92.80, above the minimum.
        adicionar(pc, 888, "2", "18.9");
        // A credit answer of 250.5 demands a larger purchase; an empty answer, set after the
        // negative button closes the dialog, lifts that demand.
        server.rows("ConsultarCreditoCliente", rows(row("TOTAL", 250.5)));
        ped.findViewById(R.id.buttonPedidoEnviar).performClick();
        idle();
        AlertDialog d = latestDialog();
        clique(d, BUTTON_POSITIVE);
        assertEquals("É preciso comprar acima de R$ 250.50 em produtos para finalizar o pedido", message(latestDialog()));
        clique(d, AlertDialog.BUTTON_NEGATIVE);
        server.rows("ConsultarCreditoCliente", rows());
        ped.findViewById(R.id.buttonPedidoEnviar).performClick();
        idle();
        d = latestDialog();
        Spinner pagamento = views(d, Spinner.class).get(0);
        // Position 0 is not a payment means, so OK with it selected gives the selection toast.
        assertEquals(3, pagamento.getCount());
        assertEquals("PIX - A VISTA | CARTÃO DE CRÉDITO NA ENTREGA - NA ENTREGA", pagamento.getItemAtPosition(1) + " | " + pagamento.getItemAtPosition(2));
        clique(d, BUTTON_POSITIVE);
        assertEquals("Selecione a forma de pagamento", toast());
        escolher(pagamento, "PIX");
        clique(d, BUTTON_POSITIVE);
        // PIX shows the confirmation checkbox, and OK without it keeps the dialog open.
        assertEquals("É preciso confirmar o envio do pedido na condição especificada", toast());
        assertTrue(d.isShowing());
    }

    @Test
    public void serverAnswersStopOrRepeatTheSend() throws Exception {
        ActivityController<PedidoActivity> pc = novoPedido(pronto(), 2001, 1);
        adicionar(pc, 777, "20", "5.5");
        adicionar(pc, 555, null, "12.9");
        aceitar();
        PedidoActivity ped = pc.get();
        // A date check answer of 0 stops the send with the refusal toast.
        server.value("VerificaDataEnvioServidor2", 0);
        enviar(ped, "PIX");
        assertEquals("Envio não autorizado pelo servidor", toast());

        // A box check answer listing box 3 of product 555 stops the send and lists that box.
        server.value("VerificaDataEnvioServidor2", 1).rows("CaixasVerificar", rows(row("MATRICULA", 555, "NRCX", 3)));
        AlertDialog aviso = enviar(ped, "PIX");
        assertEquals("As caixas abaixo não estão mais disponíveis:\n\nMATRÍCULA 555 - CX 3\n", message(aviso));
        clique(aviso, BUTTON_POSITIVE);

        // Stock of 15 for 777, below the 20 ordered, stops the send and is written to the local
        // stock.
        server.rows("CaixasVerificar", rows()).rows("PedidoVerificaEstoque", rows(row("MATRICULA", 555, "SALDO", 120.5), row("MATRICULA", 777, "SALDO", 15)));
        aviso = enviar(ped, "PIX");
        assertEquals("Estoque em falta para o(s) produto(s): 777", message(aviso));
        clique(aviso, BUTTON_POSITIVE);
        assertEquals(Arrays.asList("15"), linha("SELECT SALDO FROM produtos WHERE MATRICULA=777"));

        aceitar();
        // A sent-today answer of 1 asks for confirmation; confirming resends with reenvio_pedido
        // true, and a PedidoEnviar answer of 0 gives the error toast while the order STATUS stays
        // 0.
        server.value("VerificaPedidoEnviadoHoje", 1).value("PedidoEnviar", 0);
        AlertDialog hoje = enviar(ped, "PIX");
        assertTrue(message(hoje), message(hoje).startsWith("Já foi enviado um pedido para este cliente na data de hoje"));
        clique(hoje, BUTTON_POSITIVE);
        esperar(hoje);
        assertEquals("Ocorreu um erro, tente novamente", toast());
        assertEquals(Arrays.asList("true"), params("PedidoEnviar", "reenvio_pedido"));
        assertEquals(Arrays.asList("0"), linha("SELECT STATUS FROM pedidos"));
    }

    @Test
    public void anOrderNotFoundShowsItsRow() {
        // Order id 99 is not stored, so the list shows a single not-found row.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), PedidoActivity.class).putExtra("pedido", 99);
        assertEquals("Pedido não encontrado", item(open(PedidoActivity.class, it).get().findViewById(R.id.listViewPedido), 0).getHeadline());
    }

    @Test
    public void aBonusOrderWithAnExtraLimitGoesToTheServerAndTheStoredPaymentIsPreselected() throws Exception {
        ActivityController<PedidoActivity> pc = novoPedido(pronto(), 2001, 1);
        adicionar(pc, 777, "20", "5.5");
        PedidoActivity ped = pc.get();
        DataBase db = new DataBase(ped);
        // For a bonus order with an extra limit, OK without choosing a payment means still reaches
        // the server date check, whose 0 answer gives the refusal toast.
        db.Executar("UPDATE pedidos SET PEDIDO_BONIFICADO=1, LIMITE_EXTRA=100");
        voltar(pc);
        localizacao(ped);
        server.value("VerificaDataEnvioServidor2", 0);
        ped.findViewById(R.id.buttonPedidoEnviar).performClick();
        idle();
        AlertDialog d = latestDialog();
        clique(d, BUTTON_POSITIVE);
        esperar(d);
        assertEquals("Envio não autorizado pelo servidor", toast());

        // The stored FORMA_PGTO 12 is the code sent earlier when PIX was chosen, so the dialog
        // opens with PIX preselected.
        db.Executar("UPDATE pedidos SET PEDIDO_BONIFICADO=0, LIMITE_EXTRA=0, FORMA_PGTO=12");
        db.Executar("UPDATE clientes_formas_pagamento SET DIVIDIR_POR=2 WHERE CODIGO=11");
        voltar(pc);
        ped.findViewById(R.id.buttonPedidoEnviar).performClick();
        idle();
        assertEquals("PIX - A VISTA", views(latestDialog(), Spinner.class).get(0).getSelectedItem());
    }
}
