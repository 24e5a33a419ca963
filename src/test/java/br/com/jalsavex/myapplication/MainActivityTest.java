/*
 * Tests of the main menu reached after login: row counts and update stamps, the dialogs shown when
 * it opens, the two database update types, and the actions that open browser pages, payment
 * screens, order editing and the daily results page. The static helpers drive the real UI: item
 * finds a row by id, sql changes app data directly, and startUpdate, pay and alterar walk their
 * dialogs one step at a time. Server answers must be queued before the click that reads them,
 * because each helper runs the screen's work at once and the result is checked right after.
 */
package br.com.jalsavex.myapplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    /**
     * Rows are found by NewsItem id instead of position because the list can lose rows; null means
     * the row is absent, as after an expired login.
     */
    static NewsItem item(MainActivity menu, int id) {
        ListView list = menu.findViewById(R.id.listViewMenu);
        for (int i = 0; i < list.getCount(); i++) {
            if (((NewsItem) list.getItemAtPosition(i)).getId() == id) return (NewsItem) list.getItemAtPosition(i);
        }
        return null;
    }

    static void sql(String sql) {
        // Each call opens a new DataBase on the application context and runs the statement
        // directly, bypassing the screens.
        new DataBase(RuntimeEnvironment.getApplication()).db.execSQL(sql);
    }

    /** Menu row 4 with a type, "Atualizar"; returns the dialog shown after it (or the type dialog). */
    static AlertDialog startUpdate(MainActivity menu, int tipo) {
        clickMenu(menu, 4);
        AlertDialog dialog = latestDialog();
        ((RadioButton) dialog.findViewById(tipo)).performClick();
        ok(dialog);
        return latestDialog();
    }

    @Test
    public void menuExigeLoginOnlineDeHojeEFuncao3() {
        // A fresh login shows zero records in rows 1 to 3 and no last update in row 4.
        MainActivity menu = loginToMenu();
        assertEquals("0 cadastro(s)", item(menu, 1).getDate());
        assertEquals("0 cadastro(s)", item(menu, 2).getDate());
        assertEquals("0 cadastro(s)", item(menu, 3).getDate());
        assertEquals("Última Atual.: Nenhuma", item(menu, 4).getDate());
        // Counting the dialogs shown so far lets the check below measure only the dialogs added by
        // reopening.
        int dialogs = ShadowDialog.getShownDialogs().size();

        // Five nonzero counters make the reopened menu show five more dialogs; the latest one
        // reports the general count of 2, and row 7 shows the requests count of 3.
        sql("UPDATE login SET VERIFICA_TOTAL_GERAL=2, VERIFICA_TOTAL_INDIVIDUAL=1, VERIFICA_TOTAL_SOLICITACOES=3, "
                + "VERIFICA_TOTAL_ENTREGAS_RECUSADAS=1, VERIFICA_TOTAL_ENTREGAS_PARCIALMENTE_RECUSADAS=4");
        menu = open(MainActivity.class, menu.getIntent()).get();
        assertEquals("Você possui 2 nova(s) mensagen(s)", message(latestDialog()));
        assertEquals(dialogs + 5, ShadowDialog.getShownDialogs().size());
        assertEquals("3 novas solicitações respondidas", item(menu, 7).getReporterName());

        // An online login dated a day back makes the menu show the re-login dialog with no rows,
        // and OK finishes the screen.
        sql("UPDATE login SET ULTIMO_LOGIN_ONLINE=datetime('now', '-1 day')");
        menu = open(MainActivity.class, menu.getIntent()).get();
        assertEquals("Você precisará fazer novamente o login estando online para poder continuar utilizando o App", message(latestDialog()));
        assertNull(item(menu, 1));
        ok(latestDialog());
        assertTrue(menu.isFinishing());

        // A login whose FUNCAO is 5 instead of 3 still produces a menu intent, but the menu shows
        // the access toast and finishes.
        server.rows("Login", rows(row("NOME", "MOTORISTA", "EMPRESA", 1, "FUNCAO", 5)));
        Activity outro = open(MainActivity.class, typeLogin(startLogin(), "1001", "abc123")).get();
        assertEquals("Acesso não permitido para este App", ShadowToast.getTextOfLatestToast());
        assertTrue(outro.isFinishing());
    }

    @Test
    public void asDuasAtualizacoesPreenchemABase() throws Exception {
        catalogo();
        MainActivity menu = loginToMenu();
        updateDatabase(menu, 2);
        idle();
        // The update begins with a version check that sends the app version to the server.
        assertEquals("24.0", server.last("AppsVerificaVersaoELog").params.get("versao_atual"));
        assertEquals(2, query("select * from clientes").getCount());
        assertEquals(9, query("select * from clientes_formas_pagamento").getCount());
        assertEquals(780.0, query("select VALOR from clientes_fatura_aberto where NUMERO_FATURA=90021").getDouble(0), 0);
        assertEquals(2, query("select * from bairros_entrega").getCount());
        assertEquals("PIX", query("select FORMA_PAGAMENTO from meios_pagamento where CODIGO=30").getString(0));
        // The financial update leaves produtos empty; only the products update fills the product
        // tables, as the checks after the second update show.
        assertEquals(0, query("select * from produtos").getCount());
        // The stamp is a date and time followed by the update type; after both updates the
        // products line sits above the financial one.
        assertTrue(item(menu, 4).getDate().matches("Última Atual.: \n\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d - Financeira"));

        updateDatabase(menu, 1);
        idle();
        assertEquals(3, query("select * from produtos_historico").getCount());
        assertEquals(4, query("select * from produtos_segmento").getCount());
        assertEquals(3, query("select * from produtos_caixas where MATRICULA=555").getCount());
        assertEquals(2, query("select * from produtos_categorias").getCount());
        assertEquals(8, query("select * from produtos_precos").getCount());
        assertEquals("QUEIJO PRATO KG", query("select NOME_ECOMMERCE from produtos where MATRICULA=555").getString(0));
        assertEquals("2 cadastro(s)", item(menu, 2).getDate());
        assertEquals("4 cadastro(s)", item(menu, 3).getDate());
        assertTrue(item(menu, 4).getDate().matches("Última Atual.: \n.* - Produtos\n.* - Financeira"));
        // no step's progress dialog can be dismissed to start a second update beside it
        assertEquals(11, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog && !shadowOf(d).isCancelable()).count());
    }

    @Test
    public void respostasDeVersaoDiferentesDe1NaoAtualizam() throws Exception {
        catalogo();
        MainActivity menu = loginToMenu();
        // The answers -2, 0 and empty each stop the update before any data call: -2 gives the busy
        // message, 0 and empty give the connection message, and the null checks below confirm
        // Clientes and ProdutosHistorico were never called.
        server.value("AppsVerificaVersaoELog", -2);
        assertEquals("O servidor encontra-se ocupado, tente novamente daqui alguns minutos", message(startUpdate(menu, 2)));
        server.value("AppsVerificaVersaoELog", 0);
        assertEquals("Não foi possível conectar o servidor, tente novamente", message(startUpdate(menu, 1)));
        server.empty("AppsVerificaVersaoELog");
        assertEquals("Não foi possível conectar o servidor, tente novamente", message(startUpdate(menu, 2)));
        assertNull(server.last("Clientes"));
        assertNull(server.last("ProdutosHistorico"));
    }

    @Test
    public void passoComFalhaParaACadeiaERespostaVaziaEPulada() throws Exception {
        catalogo();
        // The second BairrosEntrega row has no bairro, so that step fails: the chain shows the
        // error toast, nothing reaches bairros_entrega and the financial stamp stays null, while
        // open invoices from an earlier step are already stored.
        server.rows("BairrosEntrega", rows(row("bairro", 10, "taxa", 15), row("taxa", 9)));
        MainActivity menu = loginToMenu();
        startUpdate(menu, 2);
        waitFor(() -> ShadowToast.showedToast("Ocorreu um erro, tente novamente"));
        assertEquals(0, query("select * from bairros_entrega").getCount());
        assertEquals(3, query("select * from clientes_fatura_aberto").getCount());
        assertNull(query("select BASE_DADOS_ATUALIZACAO_FINANCEIRA from login").getString(0));

        // Calling catalogo again replaces the failing BairrosEntrega answer, as the two stored
        // rows below show.
        catalogo();
        // An empty invoices answer is skipped rather than clearing the table: the three rows from
        // the failed run remain, and the chain goes on to fill bairros_entrega.
        server.rows("ClientesFaturasAberto", rows());
        updateDatabase(menu, 2);
        assertEquals(2, query("select * from bairros_entrega").getCount());
        assertEquals(3, query("select * from clientes_fatura_aberto").getCount());
    }

    @Test
    public void bussolaAbreONavegadorComOToken() {
        MainActivity menu = loginToMenu();
        // Row 8 starts an ACTION_VIEW intent whose URL carries a token query parameter built by
        // the app.
        clickMenu(menu, 8);
        Intent browser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.vendor-erp.example/Bussola/Login/InicioLogin?xlock=233*3331", browser.getDataString());
    }

    /** Menu row 9 or 90: the order number and type checks, then the page the payment screen opens. */
    static String pay(MainActivity menu, int id, int tipo) {
        clickMenu(menu, id);
        AlertDialog dialog = latestDialog();
        // Each OK with a field still missing keeps the dialog open and shows a toast naming the
        // first missing field: the number first, then the type.
        ok(dialog);
        assertEquals("Informe o número do pedido", ShadowToast.getTextOfLatestToast());
        views(dialog, EditText.class).get(0).setText("50123");
        ok(dialog);
        assertEquals("Informe o tipo do pedido", ShadowToast.getTextOfLatestToast());
        // tipo indexes the dialog's radio buttons; the test passes 0 with the card row and 1 with
        // the pix row.
        views(dialog, RadioButton.class).get(tipo).performClick();
        ok(dialog);
        Intent tela = shadowOf(menu).getNextStartedActivity();
        // Row 9 must open the credit card screen, and any other row passed here must open the pix
        // screen.
        Class<? extends Activity> type = id == 9 ? PedidoPagarCartaoCreditoActivity.class : PedidoPagarPixActivity.class;
        assertEquals(type.getName(), tela.getComponent().getClassName());
        Activity pagar = open(type, tela).get();
        // The payment screen starts the browser and finishes at once; its intent's data string is
        // returned.
        assertTrue(pagar.isFinishing());
        return shadowOf(pagar).getNextStartedActivity().getDataString();
    }

    @Test
    public void pagarNoCartaoOuPixAbreAPaginaDePagamento() {
        MainActivity menu = loginToMenu();
        // Both pages carry the logged-in colaborador and the order number typed in the dialog.
        assertEquals("https://www.loja.example/app/app-vendas-pagar-cartao-credito.aspx?colaborador=1001&pedido=50123", pay(menu, 9, 0));
        assertEquals("https://www.loja.example/app/app-motorista-pagar-pix.aspx?colaborador=1001&pedido=50123", pay(menu, 90, 1));
    }

    /** Menu row 12: picks the first server order and taps "Alterar Pedido". */
    static void alterar(MainActivity menu) {
        clickMenu(menu, 12);
        AlertDialog dialog = latestDialog();
        views(dialog, Spinner.class).get(0).setSelection(1);
        // Choosing an order loads it asynchronously, so OK waits until menu.pedido holds 50050;
        // pressed earlier, OK would act without that order.
        waitFor(() -> menu.pedido == 50050);
        ok(dialog);
    }

    @Test
    public void pedidoDoServidorEBaixadoParaAlteracao() throws Exception {
        catalogo();
        server.rows("PedidosParaAlteracao", rows(row("PEDIDO", 50050, "DATA", "15/05/2024")));
        // In this answer <b> splits fields and <br> splits the header from each line; the header
        // gives the client, the payment code and the note. In each line the seventh field "88-89"
        // is stored as CAIXAS "|88||89|", and an empty seventh field is stored as null, as the
        // checks below show.
        server.value("PedidosParaAlteracaoProdutos", "2001<b>11<b>Entregar cedo<br>555<b>6.3<b>9.8<b>12.9<b>12.9<b>0<b>88-89<b>QUEIJO PRATO KG<b>0"
                + "<br>777<b>2.0<b>4.2<b>5.5<b>5.5<b>0<b><b>REQUEIJAO 200G<b>0");
        server.value("PedidoAlterar", 1);
        MainActivity menu = loginToMenu();
        // Both updates run first so the client and products exist locally for the copied order and
        // its title.
        updateDatabase(menu, 2);
        updateDatabase(menu, 1);
        alterar(menu);
        assertEquals("50050", server.last("PedidoAlterar").params.get("pedido"));
        assertEquals("2001", server.last("PedidoAlterar").params.get("cliente"));
        Intent tela = shadowOf(menu).getNextStartedActivity();
        int id = tela.getIntExtra("pedido", 0);
        assertEquals("2001|11|Entregar cedo", query("select CLIENTE||'|'||FORMA_PGTO||'|'||OBS_INTERNA from pedidos where ID=?", "" + id).getString(0));
        assertEquals("|88||89|", query("select CAIXAS from pedidos_produtos where ID_PEDIDO=? and PRODUTO=555", "" + id).getString(0));
        assertNull(query("select CAIXAS from pedidos_produtos where ID_PEDIDO=? and PRODUTO=777", "" + id).getString(0));
        assertEquals("2001 - MERCADO BOA VISTA LTDA", open(PedidoActivity.class, tela).get().getTitle().toString());

        // When the server refuses the change, the toast appears and nothing is copied: there is
        // still one order with two lines.
        server.value("PedidoAlterar", 0);
        alterar(menu);
        assertEquals("O pedido não pode ser alterado", ShadowToast.getTextOfLatestToast());
        assertEquals(1, query("select * from pedidos").getCount());
        assertEquals(2, query("select * from pedidos_produtos").getCount());
    }

    @Test
    public void resultadosDeHojeMostraAPaginaDoServidor() {
        String html = "<html><body><p>Pedidos: 4 #1 - 100% concluído</p></body></html>";
        server.value("ResultadosDeHoje2", html);
        MainActivity menu = loginToMenu();
        clickMenu(menu, 94);
        ActivityController<ResultadosHoje> controle = open(ResultadosHoje.class, proximaIntent(menu, ResultadosHoje.class));
        // The current configuration is copied and set to landscape, then applied through the
        // controller to simulate turning the device.
        Configuration deitado = new Configuration(controle.get().getResources().getConfiguration());
        deitado.orientation = Configuration.ORIENTATION_LANDSCAPE;
        ResultadosHoje tela = controle.configurationChange(deitado).get();
        WebView web = tela.findViewById(R.id.WebviewResultadosHoje);
        ShadowWebView.LoadData pagina = waitFor(() -> shadowOf(web).getLastLoadData());
        assertEquals("base64", pagina.encoding);
        // The page is loaded as base64 data, and decoding it as ISO-8859-1 must give back the
        // exact HTML the server sent.
        assertEquals(html, new String(Base64.decode(pagina.data, Base64.DEFAULT), StandardCharsets.ISO_8859_1));
        // turning the device neither restarts the screen nor fetches twice
        assertEquals(1, server.calls().stream().filter(c -> c.op.equals("ResultadosDeHoje2")).count());
        assertEquals("1001", server.last("ResultadosDeHoje2").params.get("colaborador"));
        assertEquals("1", server.last("ResultadosDeHoje2").params.get("empresa"));
    }
}
