/*
 * Robolectric tests for the single-client screen. Each test sets the fake server's answers, logs
 * in and runs the updates through menu(), and reaches the client with abrirCliente. It then taps
 * the screen's buttons and drives the dialogs they open. The static helpers read the newest dialog
 * by a child-index path (campo), flatten a spinner into a pipe-joined string (itens), press a
 * dialog button and capture its toast (botao), and read the newest row of the local pedidos table
 * (ultimoPedido, pedido). Outcomes are checked in dialog text, toasts, the parameters the server
 * last received and the database. campo, escolher, itens, texto and botao all act on whatever
 * dialog is newest at call time, so a dialog opened on top of another moves every later call onto
 * it.
 */
package br.com.jalsavex.myapplication;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClienteActivityTest extends AppTest {

    /** Login, the financial update and (if asked) the products update. */
    static MainActivity menu(boolean produtos) {
        MainActivity menu = loginToMenu();
        // The financial update always runs. The products update is added only when produtos is
        // true; without it, new orders get the products-update warning instead of the order
        // dialog, as novoPedidoExigeAAtualizacaoDeProdutosDoDia checks.
        updateDatabase(menu, 2);
        if (produtos) updateDatabase(menu, 1);
        return menu;
    }

    /** "Consultar Clientes", search the client's code, tap it. */
    static ClienteActivity abrirCliente(MainActivity menu, int matricula) {
        clickMenu(menu, 2);
        ClientesActivity lista = next(menu, ClientesActivity.class);
        // The code is typed into the search box so that the wanted client ends up at row 0, the
        // row tapped next. The tap passes a null view, so only the position reaches the list's
        // click handling.
        lista.mBusca.setText(String.valueOf(matricula));
        ((ListView) lista.findViewById(R.id.listViewCLientes)).performItemClick(null, 0, 0);
        return next(lista, ClienteActivity.class);
    }

    /**
     * Only VISIBLE counts, so a view that is INVISIBLE or GONE gives false either way.
     */
    static boolean visivel(Activity tela, int id) {
        return tela.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The views the latest dialog holds (its own layout). */
    static View campo(int... caminho) {
        // With no indexes, the dialog's custom view itself is returned. Each index then steps into
        // that child of the current view, so campo(0, 1) is the second child of the first child.
        // Every view on the path except the last must be a ViewGroup, or the cast throws.
        View v = shadowOf(latestDialog()).getView();
        for (int i : caminho) v = ((ViewGroup) v).getChildAt(i);
        return v;
    }

    static void escolher(int campo, int posicao) {
        ((Spinner) campo(campo)).setSelection(posicao);
        // idle() is called after setSelection so that work the selection change triggers is
        // processed before the test reads the dialog again.
        idle();
    }

    static String itens(int campo) {
        Spinner s = (Spinner) campo(campo);
        StringBuilder sb = new StringBuilder();
        // Items are joined with '|' and no leading separator: a spinner holding A and B gives
        // "A|B", and an empty one gives "". Callers split on "\\|" because String.split takes a
        // regex.
        for (int i = 0; i < s.getCount(); i++) sb.append(i == 0 ? "" : "|").append(s.getItemAtPosition(i));
        return sb.toString();
    }

    static String texto(int campo) {
        return ((TextView) campo(campo)).getText().toString();
    }

    /** Taps a button of the latest dialog; returns the toast it left (null if none). */
    static String botao(int qual) {
        // The toast record is cleared first so that a toast from an earlier step is not taken for
        // this click's. The tests therefore use a null result as the sign that the dialog accepted
        // its input.
        ShadowToast.reset();
        latestDialog().getButton(qual).performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Positive (confirm) button index, passed to botao and to getButton.
     */
    static final int SIM = AlertDialog.BUTTON_POSITIVE;

    static Cursor ultimoPedido() {
        // The descending ID sort puts the newest order first. The column order is fixed: pedido()
        // reads indexes 0 to 8, and pedidoAberto reads ID at index 9. Callers read the cursor
        // without moving it.
        return query("select CLIENTE, FORMA_ENTREGA, DATAENTREGA, TAXA_ENTREGA, TURNO_ENTREGA, TIPO, PEDIDO_BONIFICADO, OBS_INTERNA, LIMITE_EXTRA, ID from pedidos order by ID desc");
    }

    static String pedido(Cursor c) {
        StringBuilder sb = new StringBuilder();
        // Only the first nine columns are joined, so ID is left out. A NULL column comes back from
        // getString as a null String, which StringBuilder appends as the text "null", as in the
        // expected rows ending "null 0".
        for (int i = 0; i < 9; i++) sb.append(i == 0 ? "" : " ").append(c.getString(i));
        return sb.toString();
    }

    /** PedidoActivity as the client screen starts it, on the order just written. */
    static PedidoActivity pedidoAberto(ClienteActivity tela) {
        // The intent is the last one the client screen started. Its "pedido" extra must equal the
        // newest order's ID (a missing extra reads as 0), and the activity is then built from that
        // same intent.
        Intent it = shadowOf(tela).getNextStartedActivity();
        assertEquals(ultimoPedido().getInt(9), it.getIntExtra("pedido", 0));
        return open(PedidoActivity.class, it).get();
    }

    /**
     * Turns a dd/MM/yyyy spinner label into the yyyy-MM-dd form stored in DATAENTREGA by joining
     * the three slash-separated parts in reverse order. A label with fewer than two slashes throws
     * ArrayIndexOutOfBoundsException.
     */
    static String meses(String dmy) {
        String[] d = dmy.split("/");
        return d[2] + "-" + d[1] + "-" + d[0];
    }

    @Test
    public void telaDoClienteMostraDadosFaturasELiberaNovoPedido() throws Exception {
        catalogo();
        // menu(false) is enough here, because this test only reads the screen and never opens the
        // order dialog.
        ClienteActivity tela = abrirCliente(menu(false), 2001);

        assertEquals("2001 - MERCADO BOA VISTA LTDA", tela.getTitle());
        assertEquals("Segmento: MERCADO", ((TextView) tela.findViewById(R.id.TextViewSegmento)).getText().toString());
        assertEquals("R$ 5000.00", ((TextView) tela.findViewById(R.id.textViewLimite)).getText().toString());
        assertEquals("R$ 1650.30", ((TextView) tela.findViewById(R.id.textViewAberto)).getText().toString());
        ListView faturas = tela.findViewById(R.id.listViewFaturas);
        // A single invoice row is expected. Its three text lines carry the number, the issue and
        // due dates, and the total with its release date.
        assertEquals(1, faturas.getCount());
        NewsItem fatura = (NewsItem) faturas.getItemAtPosition(0);
        assertEquals("Nº Fatura: 90011", fatura.getHeadline());
        assertEquals("Lançamento: 10/05/2024 - Vencimento: 31/12/2099", fatura.getReporterName());
        assertEquals("Total: R$ 450.30 - Liberar até: 31/12/2099", fatura.getDate());
        // For this client the new-order button shows and the emergency-limit button stays hidden.
        // The restricted client 2002 in limiteEmergencialLiberaOBoletoNosPedidosAbertos shows the
        // emergency-limit button.
        assertTrue(visivel(tela, R.id.buttonNovoPedido));
        assertFalse(visivel(tela, R.id.buttonLimiteEmergencial));
    }

    @Test
    public void novoPedidoGravaOPedidoEAbrePedidoActivity() throws Exception {
        catalogo();
        // menu(true) is needed, because without the products update this button opens a warning
        // instead of the order dialog.
        ClienteActivity tela = abrirCliente(menu(true), 2001);
        clique(tela, "Novo Pedido");

        assertEquals("Confirme o novo pedido:\n\n2001 - MERCADO BOA VISTA LTDA", message(latestDialog()));
        // Child 0 of the dialog lists the delivery forms with their fee; only the first entry is
        // checked.
        assertEquals("NORMAL - R$ 7.50", itens(0).split("\\|")[0]);
        assertEquals("Selecione o período para entrega|08:00 as 18:00hs|08:00 as 13:00hs|13:00 as 18:00hs|18:00 as 23:00hs", itens(2));
        // Position 2 comes preselected. With the prompt at position 0, that is "08:00 as 13:00hs"
        // in the list above.
        assertEquals(2, ((Spinner) campo(2)).getSelectedItemPosition());
        assertTrue(texto(3).contains("BOLETO BANCARIO - 28 DIAS"));
        // Confirming with no date chosen leaves a toast and saves no order. Position 1 of the date
        // spinner, the first real date after the prompt, is picked next.
        assertEquals("Selecione a data para entrega", botao(SIM));
        escolher(1, 1);
        // The chosen label is converted so that it can be compared with DATAENTREGA as stored.
        String entrega = meses(itens(1).split("\\|")[1]);
        assertNull(botao(SIM));

        // The expected columns, in order: client 2001, delivery form 1, the chosen date, fee 7.5,
        // shift 1, type 0, not bonified (0), no internal note (null) and extra limit 0.
        assertEquals("2001 1 " + entrega + " 7.5 1 0 0 null 0", pedido(ultimoPedido()));
        assertEquals("2001 - MERCADO BOA VISTA LTDA", pedidoAberto(tela).getTitle());
    }

    @Test
    public void pedidoBonificacaoGravaOPedidoBonificado() throws Exception {
        catalogo();
        ClienteActivity tela = abrirCliente(menu(true), 2001);
        clique(tela, "Pedido Bonificação");

        assertEquals("Bonificação Empresa?\n\n2001 - MERCADO BOA VISTA LTDA", message(latestDialog()));
        // In the bonification dialog the date spinner is child 0, not child 1 as in the normal
        // order dialog.
        assertEquals("Selecione a data para entrega", botao(SIM));
        escolher(0, 1);
        String entrega = meses(itens(0).split("\\|")[1]);
        assertNull(botao(SIM));

        // Compared with a normal order, fee and shift are 0, TIPO is 6910, PEDIDO_BONIFICADO is 1,
        // OBS_INTERNA holds the two words "BONIFICAÇÃO EMPRESA" and LIMITE_EXTRA is null.
        assertEquals("2001 1 " + entrega + " 0 0 6910 1 BONIFICAÇÃO EMPRESA null", pedido(ultimoPedido()));
        assertEquals("2001 - MERCADO BOA VISTA LTDA", pedidoAberto(tela).getTitle());
    }

    static LocationManager gps(double lat, double lon) {
        Context app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is switched on in the shadow and given a last known fix, so a screen
        // reading that provider's last location gets these coordinates; the tests find them again
        // in the sent parameters. Callers here ignore the returned manager.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        return lm;
    }

    @Test
    public void justificarEnviaMotivoComALocalizacao() throws Exception {
        catalogo();
        // no CANALECOMMERCE in the answer: the column is stored NULL
        server.rows("Clientes", rows(row("MATRICULA", 2001, "CODIGO_PESSOAL", 12001, "FISICA_JURIDICA", "J", "ATIVO", "sim")));
        server.rows("MotivosJustificar", rows(row("DESCRICAO", "CLIENTE FECHADO", "CODIGO", 1), row("DESCRICAO", "SEM ESTOQUE", "CODIGO", 2)));
        server.value("JustificativaEnviar", 1);
        gps(-23.55, -46.63);
        ClienteActivity tela = abrirCliente(menu(false), 2001);
        clique(tela, "Justificar");
        // Without the location permission, the first tap only asks for it: a permission request is
        // recorded, and the motives are never requested from the server.
        assertNotNull(shadowOf(tela).getLastRequestedPermission());
        assertNull(server.last("MotivosJustificar"));

        // Once the permission is granted, the same button reaches the motive dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        clique(tela, "Justificar");
        assertEquals("Selecione o motivo|CLIENTE FECHADO|SEM ESTOQUE", itens(0));
        // Confirming while the prompt is still selected gives a toast and sends nothing.
        assertEquals("Selecione o motivo", botao(SIM));
        // Position 2 is "SEM ESTOQUE", so its CODIGO 2 is what the server receives as motivo.
        escolher(0, 2);
        ((EditText) campo(1)).setText("Sem estoque hoje");
        assertEquals("A justificativa foi enviada com sucesso!", botao(SIM));

        // The coordinates sent are the ones planted by gps(), next to the typed note and the
        // session's colaborador and empresa codes.
        assertEquals("{colaborador=1001, empresa=1, cliente=2001, motivo=2, observacoes=Sem estoque hoje, latitude=-23.55, longitude=-46.63}",
                server.last("JustificativaEnviar").params.toString());
        // Sending also stamps the client's DATA_ULTIMA_JUSTIFICATIVA locally. Only the date part
        // is compared, so the check does not depend on the time of day.
        assertTrue(query("select DATA_ULTIMA_JUSTIFICATIVA from clientes where MATRICULA=2001").getString(0).startsWith(data("yyyy-MM-dd", 0)));
    }

    @Test
    public void verEAtualizarLocalizacao() throws Exception {
        catalogo();
        server.rows("VerificaLocalizacaoCliente", rows(row("latitude", "-23.5505", "longitude", "-46.6333")));
        server.value("AtualizaLocalizacaoCliente", 1);
        gps(-22.9, -43.2);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ClienteActivity tela = abrirCliente(menu(false), 2001);

        clique(tela, "Ver Localização");
        // Viewing opens a map search intent built from the server's coordinates, with the comma
        // between them URL-encoded as %2C.
        assertEquals("https://www.google.com/maps/search/?api=1&query=-23.5505%2C-46.6333",
                shadowOf(tela).getNextStartedActivity().getDataString());
        // Updating sends the device position set by gps() (-22.9, -43.2), not the server's stored
        // point.
        clique(tela, "Atualizar Localização");
        assertEquals("Confirme a localização:\n\n2001 - MERCADO BOA VISTA LTDA", message(latestDialog()));
        assertEquals("A localização foi enviada com sucesso!", botao(SIM));
        assertEquals("{colaborador=1001, empresa=1, cliente=2001, latitude=-22.9, longitude=-43.2}",
                server.last("AtualizaLocalizacaoCliente").params.toString());
    }

    @Test
    public void agendarEnviaDiaHoraEMinutos() throws Exception {
        catalogo();
        server.value("Agendar", 1);
        ClienteActivity tela = abrirCliente(menu(false), 2001);
        clique(tela, "Agendar");

        // Each confirm stops at the first field still on its prompt, in the order day, hour,
        // minutes, so the three toasts come one after another as the fields are filled.
        assertEquals("Selecione o dia", botao(SIM));
        escolher(0, 3);
        assertEquals("Selecione a hora", botao(SIM));
        escolher(1, 14);
        assertEquals("Selecione os minutos", botao(SIM));
        // Minutes position 1 is sent as minutos=0, so the minute values begin after the prompt at
        // position 0. Day position 3 and hour position 14 were sent as dia=3 and hora=14.
        escolher(2, 1);
        assertEquals("O agendamento foi enviado com sucesso!", botao(SIM));
        assertEquals("{colaborador=1001, empresa=1, cliente=2001, dia=3, hora=14, minutos=0}", server.last("Agendar").params.toString());
    }

    @Test
    public void contatosRastreioSenhaECreditoMostramAResposta() throws Exception {
        catalogo();
        server.value("ClienteContatos", "COMPRAS: Ana|FINANCEIRO: Rui");
        server.value("RastrearEntregas", "Pedido 50123 - EM ROTA");
        server.rows("ClienteSenhasEcommerces", rows(row("SENHA", "loja2001", "CANALECOMMERCE", "1"), row("CANALECOMMERCE", "2")));
        server.rows("ConsultarCreditoCliente", rows(row("TOTAL", 250.5)));
        ClienteActivity tela = abrirCliente(menu(false), 2001);

        clique(tela, "Contatos");
        // The '|' separators in the server's contacts answer become line breaks in the dialog
        // message.
        assertEquals("COMPRAS: Ana\nFINANCEIRO: Rui", message(latestDialog()));
        clique(tela, "Rastrear Entregas");
        assertEquals("Pedido 50123 - EM ROTA", message(latestDialog()));
        clique(tela, "Senha Ecommerce");
        // Only the row that has a SENHA shows in the message, followed by a blank line. The second
        // row has a channel but no password and adds nothing to the expected text.
        assertEquals("LOJA1.EXAMPLE\nSenha: loja2001\n\n", message(latestDialog()));
        clique(tela, "Consultar Crédito");
        // The credit total 250.5 is shown with two decimals as "R$ 250.50". The request carries
        // the client code as the string "2001".
        assertEquals("R$ 250.50", message(latestDialog()));
        assertEquals("2001", server.last("ConsultarCreditoCliente").params.get("cliente"));
    }

    @Test
    public void devolucaoTrocaConfereOItemEEnviaOFormulario() throws Exception {
        catalogo();
        server.rows("DevolucaoProduto", rows(row("@pedido", "50001", "@produto", "777", "PEDIDO", 50001, "CODIGO", 777, "NOME", "REQUEIJAO 200G", "UNIDADE", "UN", "QTDE", 12, "PRECO_VENDA", 5.5)));
        server.rows("DevolucaoMotivos", rows(row("MotivoDevoluao", "PRODUTO VENCIDO", "idMotivo", 1)));
        server.value("DevolucaoEnviar", 1);
        ClienteActivity tela = abrirCliente(menu(false), 2001);
        clique(tela, "Devolução/Troca");

        // Child 0 of the first dialog is a group holding the order-number field at index 0 and the
        // product field at index 1. Confirming with both empty yields the prompt.
        assertEquals("Informe o número do pedido", botao(SIM));
        ((EditText) campo(0, 0)).setText("50001");
        ((EditText) campo(0, 1)).setText("778");
        // The server row exists only for order 50001 with product 777, so product 778 gets the
        // not-found toast and the lookup dialog stays open.
        assertEquals("Nenhuma informação foi encontrada, tente novamente", botao(SIM));
        ((EditText) campo(0, 1)).setText("777");
        // With a matching item, confirming opens the return form, whose message repeats the
        // product, the order and the purchased quantity.
        botao(SIM);
        assertEquals("Confirme a Devolução/Troca:\n\n777 - REQUEIJAO 200G\n\nNo. Pedido: 50001\nQtd Comprada: 12.0", message(latestDialog()));
        // The form and its root view are kept in variables because each date field opens a
        // DatePickerDialog that becomes the latest dialog. From then on, campo() and botao() would
        // act on the picker instead of the form.
        AlertDialog form = latestDialog();
        ViewGroup f = (ViewGroup) campo();
        // Position 1 of the reason spinner is the single reason "PRODUTO VENCIDO", sent as
        // motivo=1.
        escolher(0, 1);
        ((EditText) f.getChildAt(1)).setText("L12");
        // Children 2 and 3 of the form are the manufacture and validity date fields; each click
        // opens a picker, which is set and confirmed. updateDate takes a zero-based month, so i =
        // 2 and i = 3 come out as months 03 and 04 in data_fabricacao and data_validade.
        for (int i = 2; i <= 3; i++) {
            f.getChildAt(i).performClick();
            DatePickerDialog picker = (DatePickerDialog) latestDialog();
            picker.updateDate(2024, i, 5);
            picker.getButton(SIM).performClick();
            idle();
        }
        ((EditText) f.getChildAt(4)).setText("13");
        // The form's own button is pressed instead of calling botao(), since the latest dialog is
        // now a picker. A quantity of 13 exceeds the 12 purchased, so only a toast appears and the
        // form stays open for correction.
        ShadowToast.reset();
        form.getButton(SIM).performClick();
        idle();
        assertEquals("A quantidade não pode ser maior que 12.0", ShadowToast.getTextOfLatestToast());
        ((EditText) f.getChildAt(4)).setText("2");
        ((EditText) f.getChildAt(5)).setText("Vencido");
        form.getButton(SIM).performClick();
        idle();
        assertEquals("A Devolução/Troca foi enviada com sucesso!", ShadowToast.getTextOfLatestToast());
        // The request carries the corrected quantity 2, dates written with slashes in
        // year/month/day order, and the typed note as descricao.
        assertEquals("{colaborador=1001, empresa=1, cliente=2001, produto=777, quantidade=2, pedido=50001, motivo=1, lote=L12, "
                + "data_fabricacao=2024/03/05, data_validade=2024/04/05, descricao=Vencido}", server.last("DevolucaoEnviar").params.toString());
    }

    @Test
    public void segmentarTrocaOSegmentoNoServidorENaBase() throws Exception {
        catalogo();
        server.rows("ClientesSegmentos", rows(row("SEGUIMENTO", "MERCADO", "CODIGO", 1), row("SEGUIMENTO", "RESTAURANTE", "CODIGO", 3)));
        server.value("ClienteSegmentoAlterar", 1);
        ClienteActivity tela = abrirCliente(menu(false), 2001);
        clique(tela, "Segmentar");

        // Child 0 is the text naming the current segment, and child 1 is the spinner for the new
        // one.
        assertEquals("\n Segmento atual:\n MERCADO\n", texto(0));
        assertEquals("Selecione o novo segmento", botao(SIM));
        // Position 2 is RESTAURANTE, with the prompt at position 0, so its CODIGO 3 is sent as
        // alterar_segmento.
        escolher(1, 2);
        assertEquals("A segmentação foi enviada com sucesso!", botao(SIM));
        assertEquals("3", server.last("ClienteSegmentoAlterar").params.get("alterar_segmento"));
        // After the server accepts, both the screen label and the local client row carry the new
        // code and title.
        assertEquals("Segmento: RESTAURANTE", ((TextView) tela.findViewById(R.id.TextViewSegmento)).getText().toString());
        Cursor c = query("select SEGMENTO, SEGMENTO_TITULO from clientes where MATRICULA=2001");
        assertEquals("3 RESTAURANTE", c.getString(0) + " " + c.getString(1));
    }

    @Test
    public void limiteEmergencialLiberaOBoletoNosPedidosAbertos() throws Exception {
        catalogo();
        server.rows("ChecaPodeExcederLimite", rows(row("PODE_EXCEDER_LIMITE", true)));
        server.rows("ChecaValorPonderadoAberto", rows(row("VALOR_EM_ATRASO", 0)));
        server.rows("ChecaLimiteExtra", rows(row("LIMITE_EXTRA", 500)));
        MainActivity menu = menu(true);
        ClienteActivity tela = abrirCliente(menu, 2002);
        // Merely opening client 2002 raises the restriction toast and shows the emergency-limit
        // button.
        assertEquals("Cliente com limite indisponível ou com faturas em atraso", ShadowToast.getTextOfLatestToast());
        assertTrue(visivel(tela, R.id.buttonLimiteEmergencial));
        clique(tela, "Novo Pedido");
        // While the client is restricted, the payment text lists only the forms of payment at
        // delivery.
        assertEquals("FORMAS DE PAGAMENTO ACEITAS: PIX - A VISTA CARTÃO DE CRÉDITO NA ENTREGA - NA ENTREGA \n\nATENÇÃO: ESTE PEDIDO É PARA PAGAMENTO EM "
                + "DINHEIRO, PIX, NA HORA DA ENTREGA. NÃO SERÃO ACEITOS OUTROS MEIOS DE PAGAMENTO", texto(3).trim());
        // A date is picked and the order saved. This gives a newest pedidos row from this client
        // for the emergency limit to be checked on.
        escolher(1, 1);
        botao(SIM);

        tela = abrirCliente(menu, 2002);
        clique(tela, "Limite Emergencial");
        // The dialog states the offer. Confirming it stores the server's LIMITE_EXTRA answer on
        // the newest order.
        assertEquals("Você poderá enviar um pedido para pagamento no BOLETO com limite extra de até R$ 2110.00", message(latestDialog()));
        botao(SIM);
        // Column 8 of ultimoPedido is LIMITE_EXTRA. On the order saved earlier it now holds the
        // 500 from ChecaLimiteExtra.
        assertEquals(500.0, ultimoPedido().getDouble(8), 0);
        clique(tela, "Novo Pedido");
        // With the extra limit in place, a new order offers boleto terms again and names the extra
        // limit of 500.
        assertTrue(texto(3).contains("BOLETO BANCARIO - 14/28 DIAS"));
        assertTrue(texto(3).contains("ESTE PEDIDO PODE SER PAGO NO BOLETO COM LIMITE EXTRA DE ATÉ R$ 500.00"));
    }

    static Object[] cliente(int matricula, double limite, double aberto) {
        // Keys and values alternate, the form row() accepts. CODIGO_PESSOAL is given the same
        // number as MATRICULA.
        return new Object[]{"MATRICULA", matricula, "CODIGO_PESSOAL", matricula, "FISICA_JURIDICA", "J", "LIMITE_CREDITO", limite, "TOTAL_EM_ABERTO", aberto};
    }

    static java.util.Map<String, Object> fatura(int cliente, int numero, double valor, String vencimento, String liberarAte) {
        // Dates arrive as yyyy-MM-dd and get "T00:00:00" appended. A null liberarAte stays null
        // instead of becoming "nullT00:00:00". Every invoice built here uses MEIO_PGTO 3 and is
        // unpaid.
        return row("CLIENTE", cliente, "NUMERO_FATURA", numero, "DATALCTO", "2024-01-02T00:00:00", "VALOR", valor, "MEIO_PGTO", 3,
                "DATA_VENCIMENTO", vencimento + "T00:00:00", "LIBERAR_ATE", liberarAte == null ? null : liberarAte + "T00:00:00", "PAGO", false);
    }

    @Test
    public void regraDeCreditoFaturasVencidasELimiteEmergencialRecusado() throws Exception {
        catalogo();
        String hoje = data("yyyy-MM-dd", 0), ontem = data("yyyy-MM-dd", -1);
        server.rows("Clientes", rows(row(cliente(2001, 5000, 4000)), row(cliente(2002, 3000, 0)), row(cliente(2003, 3000, 0))));
        server.rows("ClientesFaturasAberto", rows(fatura(2001, 1, 1000, "2099-12-31", null), fatura(2002, 2, 100, ontem, null),
                fatura(2003, 3, 100, "2024-01-30", hoje), fatura(2003, 4, 100, hoje, null)));
        // The server's first answer says the client may not exceed its limit.
        server.rows("ChecaPodeExcederLimite", rows(row("PODE_EXCEDER_LIMITE", false)));
        MainActivity menu = menu(false);

        // limit equal to the open sum, and an invoice due yesterday: restricted; overdue but released until today, or due today: free
        for (int c = 2001; c <= 2003; c++) {
            ClienteActivity tela = abrirCliente(menu, c);
            assertTrue(visivel(tela, R.id.buttonNovoPedido));
            // The assertion message names the failing client. The emergency button shows for 2001
            // and 2002 and stays hidden for 2003, while the new-order button shows for all three.
            assertEquals("cliente " + c, c != 2003, visivel(tela, R.id.buttonLimiteEmergencial));
        }
        ClienteActivity tela = abrirCliente(menu, 2002);
        ShadowToast.reset();
        clique(tela, "Limite Emergencial");
        assertEquals("Limite emergencial não disponível para o Cliente", ShadowToast.getTextOfLatestToast());
        // With PODE_EXCEDER_LIMITE false, the flow stops at the first check, and the
        // weighted-overdue query is never sent.
        assertNull(server.last("ChecaValorPonderadoAberto"));
        server.rows("ChecaPodeExcederLimite", rows(row("PODE_EXCEDER_LIMITE", true)));
        // Exceeding is now allowed, but 10 is overdue, so the second check refuses.
        server.rows("ChecaValorPonderadoAberto", rows(row("VALOR_EM_ATRASO", 10)));
        ShadowToast.reset();
        clique(tela, "Limite Emergencial");
        assertEquals("Limite emergencial não disponível para o Cliente", ShadowToast.getTextOfLatestToast());
        // The extra-limit query is never reached and the screen's LIMITE_EXTRA stays 0. In the
        // previous test, an overdue value of 0 let ChecaLimiteExtra set 500.
        assertNull(server.last("ChecaLimiteExtra"));
        assertEquals(0, tela.LIMITE_EXTRA, 0);
    }

    @Test
    public void novoPedidoExigeAAtualizacaoDeProdutosDoDia() throws Exception {
        catalogo();
        MainActivity menu = menu(false);
        ClienteActivity tela = abrirCliente(menu, 2001);
        // Both order buttons show the same warning while the products update is missing.
        // botao(SIM) closes each warning before the next button is tried.
        for (String botao : new String[]{"Novo Pedido", "Pedido Bonificação"}) {
            clique(tela, botao);
            assertEquals("É preciso fazer a atualização de Produtos para criar um novo pedido", message(latestDialog()));
            botao(SIM);
        }
        // After the products update, the order dialog, titled "Novo pedido", opens.
        updateDatabase(menu, 1);
        clique(abrirCliente(menu, 2001), "Novo Pedido");
        assertEquals("Novo pedido", shadowOf(latestDialog()).getTitle());

        // the same update a day old: refused once it is past 09:30 today, still accepted before 09:30
        new DataBase(RuntimeEnvironment.getApplication()).db.execSQL("UPDATE login SET BASE_DADOS_ATUALIZACAO_PRODUTOS=?",
                new Object[]{data("yyyy-MM-dd HH:mm:ss", -1)});
        // The products update time has been moved one day back directly in the login table. The
        // cut-off is 09:30:00 today, and the expected title is chosen at run time, so the test
        // holds at any hour.
        Calendar corte = Calendar.getInstance();
        corte.set(Calendar.HOUR_OF_DAY, 9);
        corte.set(Calendar.MINUTE, 30);
        corte.set(Calendar.SECOND, 0);
        boolean depoisDoCorte = Calendar.getInstance().after(corte);
        clique(abrirCliente(menu, 2001), "Novo Pedido");
        // After the cut-off the day-old update brings an "ATENÇÃO" dialog; before it, the order
        // dialog still opens.
        assertEquals(depoisDoCorte ? "ATENÇÃO" : "Novo pedido", shadowOf(latestDialog()).getTitle());
    }

    @Test
    public void formasDeEntregaSeguemORegraDoBairro() throws Exception {
        catalogo();
        // The Login answer carries CLIENTERETIRACDCT true. The login is typed out here instead of
        // going through loginToMenu, and both updates follow.
        server.rows("Login", rows(row("NOME", "VENDEDOR", "EMPRESA", 1, "FUNCAO", 3, "CLIENTERETIRACDCT", true)));
        MainActivity menu = open(MainActivity.class, typeLogin(startLogin(), "1001", "abc123")).get();
        updateDatabase(menu, 2);
        updateDatabase(menu, 1);

        // bairro 10: express and same day every day, all shifts, pick-up allowed for this seller
        clique(abrirCliente(menu, 2001), "Novo Pedido");
        // Client 2001 gets four forms; the express entry is checked only by its prefix.
        String[] formas = itens(0).split("\\|");
        assertEquals("NORMAL - R$ 7.50", formas[0]);
        assertTrue(formas[1].startsWith("EXPRESS - R$ 15.00 - 02:00"));
        assertEquals("HOJE - R$ 10.00 - 04:00", formas[2]);
        assertEquals("Retirar no CD/CT - R$ 0,00", formas[3]);
        // Choosing "HOJE" hides the date field (child 1 is GONE) and needs no date. The saved row
        // has form 3, today's date, fee 10 and shift 0. In these cases the form number is the
        // position plus one: 0 gave 1, 2 gives 3 and 3 gives 4.
        escolher(0, 2);
        assertEquals(View.GONE, campo(1).getVisibility());
        assertNull(botao(SIM));
        assertEquals("2001 3 " + data("yyyy-MM-dd", 0) + " 10 0 0 0 null 0", pedido(ultimoPedido()));
        clique(abrirCliente(menu, 2001), "Novo Pedido");
        escolher(0, 3);
        assertNull(botao(SIM));
        // Pick-up is saved as form 4, with tomorrow's date and no fee.
        assertEquals("2001 4 " + data("yyyy-MM-dd", 1) + " 0 0 0 0 null 0", pedido(ultimoPedido()));

        // bairro 20: normal delivery only, Monday to Saturday within the client's 5 days, morning shift
        clique(abrirCliente(menu, 2002), "Novo Pedido");
        // Client 2002 gets only normal delivery and pick-up, and its shift list holds just the
        // morning slot after the prompt.
        assertEquals("NORMAL - R$ 9.90|Retirar no CD/CT - R$ 0,00", itens(0));
        assertEquals("Selecione o período para entrega|08:00 as 13:00hs", itens(2));
        String[] datas = itens(1).split("\\|");
        assertTrue(datas.length > 1);
        SimpleDateFormat dmy = new SimpleDateFormat("dd/MM/yyyy");
        // Position 0 is the prompt, so checking starts at 1. Every offered date must not be a
        // Sunday, must fall after today, and must be no more than five days ahead.
        for (int i = 1; i < datas.length; i++) {
            Calendar d = Calendar.getInstance();
            d.setTime(dmy.parse(datas[i]));
            assertTrue(datas[i], d.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY);
            assertTrue(datas[i], d.getTime().after(dmy.parse(data("dd/MM/yyyy", 0))) && !d.getTime().after(dmy.parse(data("dd/MM/yyyy", 5))));
        }
    }
}
