/*
 * Runs the sales representative's home screen. On every start it checks the stored login against
 * today's date, shows counters of new messages and refusals, and builds a menu whose entries open
 * other screens or small input dialogs. Entries that need the server call WebService on a helper
 * thread and wait for it with join, then store the answer in the local DataBase. The database
 * update is a chain of AsyncTask steps that share the soapobject field, each starting the next
 * from its onPostExecute. A successful chain ends in BaseAtualizada, which records the timestamp
 * that MenuVendedor shows.
 */
package br.com.jalsavex.myapplication;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Holds the session identity copied from the launching intent and all state shared between the
 * menu handlers, the dialogs and the update steps. The inner task classes read and write these
 * fields directly instead of getting parameters, so a field written by one step may be read by the
 * next step or by BaseAtualizada.
 */
public class MainActivity extends AppCompatActivity {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Set to true when an update step shows its progress dialog, and set to false by that dialog's
     * cancel listener.
     */
    public boolean running;
    /**
     * One progress dialog per update step. Each is created in its step's onPreExecute and
     * dismissed at the end of that step's onPostExecute or onCancelled, so each field only points
     * to a visible dialog while its step runs.
     */
    public ProgressDialog ClientesProgressDialog;
    public ProgressDialog ClientesFormasPagamentoProgressDialog;
    public ProgressDialog ClientesFaturasAbertoProgressDialog;
    public ProgressDialog MeiosPagamentoProgressDialog;
    public ProgressDialog BairrosEntregaProgressDialog;
    public ProgressDialog ProdutosHistoricoProgressDialog;
    public ProgressDialog ProdutosSegmentoProgressDialog;
    public ProgressDialog ProdutosCaixasProgressDialog;
    public ProgressDialog ProdutosCategoriasProgressDialog;
    public ProgressDialog ProdutosPrecosProgressDialog;
    public ProgressDialog ProdutosProgressDialog;
    /**
     * A step field holds its task from creation until that task's onPostExecute or onCancelled
     * sets it back to null. Every caller creates and executes a new task only when the field is
     * null, so a step is not started again from these call sites while its earlier task is still
     * referenced.
     */
    private ClientesAtualiza mClientesAtualizaTask = null;
    private ClientesFormasPagamentoAtualiza mClientesFormasPagamentoAtualizaTask = null;
    private ClientesFaturasAbertoAtualiza mClientesFaturasAbertoAtualizaTask = null;
    private MeiosPagamentoAtualiza mMeiosPagamentoAtualizaTask = null;
    private BairrosEntregaAtualiza mBairrosEntregaAtualizaTask = null;
    private ProdutosHistoricoAtualiza mProdutosHistoricoAtualizaTask = null;
    private ProdutosSegmentoAtualiza mProdutosSegmentoAtualizaTask = null;
    private ProdutosCaixasAtualiza mProdutosCaixasAtualizaTask = null;
    private ProdutosCategoriasAtualiza mProdutosCategoriasAtualizaTask = null;
    private ProdutosPrecosAtualiza mProdutosPrecosAtualizaTask = null;
    private ProdutosAtualiza mProdutosAtualizaTask = null;
    /**
     * Session values from the intent extras. funcao decides access in onStart, where only 3
     * reaches the menu. cliente and pedido belong to the order-alteration dialog, where pedido 0
     * means that no server order is selected.
     */
    public Integer colaborador, empresa, pass, funcao = -1, cliente, pedido = 0;
    public String nome, ip_conexao;
    /**
     * Shared cursors reused by almost every query in this class. Each Consultar call overwrites
     * them, so a value must be read before the next query runs. The code treats a null cursor as
     * no matching row. In the alteration flow rs also carries the id of the newly inserted local
     * order between the header line and the product lines.
     */
    public Cursor rs, rst;
    /**
     * result holds the last status string from a DataBase call, where the text SUCESSO marks
     * success and anything else is shown as an error. txt holds the raw order text of the
     * alteration flow. NFENRNOTA and NFE_DATA hold the purchase header values read by BaixarCompra
     * before they are inserted.
     */
    public String result, txt = "", NFENRNOTA = "", NFE_DATA = "";
    /**
     * Per-step success flags. Each is set to false before its step's insert loop and ends true
     * only when the last insert of that loop reported SUCESSO. A failure breaks out of the loop,
     * so a true flag means every row went in.
     */
    public Boolean ClientesAtualizados, ClientesFormasPagamentoAtualizados, ClientesFaturasAbertoAtualizados, MeiosPagamentoAtualizados, BairrosEntregaAtualizados, ProdutosHistoricoAtualizados, ProdutosSegmentoAtualizados, ProdutosCaixasAtualizados, ProdutosCategoriasAtualizados, ProdutosPrecosAtualizados, ProdutosAtualizados;
    /**
     * Single local database object used by the menu counts, the login checks, the alteration flow,
     * BaixarCompra and every update step.
     */
    public DataBase database;
    /**
     * Latest SOAP response. Each network method clears it, fills it on a helper thread and reads
     * it after join. The update steps share it without conflict because a step starts the next one
     * only after it has finished reading its own response.
     */
    public SoapObject soapobject;
    /**
     * Order type chosen in the card or Pix dialog: 0 for the first radio button, 1 for the second,
     * and -1 while nothing is chosen. It is reset to -1 every time one of these dialogs opens.
     */
    public int tipo_pedido = -1;
    /**
     * Counters read from the login row in onStart. They are shown both as alert dialogs at start
     * and in the subtitles of the menu entries, so MenuVendedor must run after onStart has loaded
     * them.
     */
    public Integer VERIFICA_TOTAL_GERAL = 0, VERIFICA_TOTAL_INDIVIDUAL = 0, VERIFICA_TOTAL_SOLICITACOES = 0, VERIFICA_TOTAL_ENTREGAS_RECUSADAS =  0, VERIFICA_TOTAL_ENTREGAS_PARCIALMENTE_RECUSADAS =  0;

    /**
     * Update type chosen in the database dialog: 1 runs the products chain, 2 the financial chain,
     * -1 means no choice yet. MeiosPagamentoAtualiza and BaseAtualizada read it again when a chain
     * ends, so it must keep its value until the last step has finished.
     */
    public Integer tipo_atualizacao = -1;

    public Bundle params = new Bundle();

    /**
     * Copies the session values from the launching intent and opens the database. The menu is not
     * built here but in onStart, which runs after this and again whenever the activity returns to
     * the foreground. Bundle.getInt returns 0 for a missing key, so an absent funcao becomes 0 and
     * is refused in onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Bundle extras = getIntent().getExtras();

        colaborador = extras.getInt("colaborador");
        empresa = extras.getInt("empresa");
        nome = extras.getString("nome");
        ip_conexao = extras.getString("ip_conexao");
        funcao = extras.getInt("funcao");

        setTitle("Distribuidora Exemplo - " + nome);

        // Created once per activity instance. Every later query and update in this class goes
        // through this object.
        database = new DataBase(MainActivity.this);

    }

    /**
     * Runs each time the activity becomes visible, so the access check, the counters and the menu
     * are rebuilt after coming back from any screen opened here. Access needs a login row whose
     * online login date equals today's date. In every other case the re-login alert is shown and
     * the activity finishes when the user confirms.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Any value above 0 blocks access. It is set when no online login exists at all or when
        // the stored online login is from another day.
        Integer CANCELAR_ACESSO = 0;

        // The counters are reset before the read, so a counter whose column cannot be read shows 0
        // and not a value left from an earlier start.
        VERIFICA_TOTAL_GERAL = 0;
        VERIFICA_TOTAL_INDIVIDUAL = 0;
        VERIFICA_TOTAL_SOLICITACOES = 0;
        VERIFICA_TOTAL_ENTREGAS_RECUSADAS = 0;
        VERIFICA_TOTAL_ENTREGAS_PARCIALMENTE_RECUSADAS = 0;

        // Column 0 is ULTIMO_LOGIN_ONLINE, so the five counters sit at indexes 1 to 5 in the order
        // listed. A null cursor means no online login is recorded for this colaborador and
        // empresa, which cancels access.
        rs = database.Consultar("login",new String[]{"ULTIMO_LOGIN_ONLINE", "VERIFICA_TOTAL_GERAL", "VERIFICA_TOTAL_INDIVIDUAL", "VERIFICA_TOTAL_SOLICITACOES", "VERIFICA_TOTAL_ENTREGAS_RECUSADAS", "VERIFICA_TOTAL_ENTREGAS_PARCIALMENTE_RECUSADAS"},"COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa + " AND ULTIMO_LOGIN_ONLINE IS NOT NULL",null);

        if(rs != null) {

            // Each counter has its own try, so one unreadable column leaves only that counter at 0
            // and the other reads still run.
            try {
                VERIFICA_TOTAL_GERAL = rs.getInt(1);
            } catch (Exception e) {}

            try {
                VERIFICA_TOTAL_INDIVIDUAL = rs.getInt(2);
            } catch (Exception e) {}

            try {
                VERIFICA_TOTAL_SOLICITACOES = rs.getInt(3);
            } catch (Exception e) {}

            try {
                VERIFICA_TOTAL_ENTREGAS_RECUSADAS = rs.getInt(4);
            } catch (Exception e) {}

            try {
                VERIFICA_TOTAL_ENTREGAS_PARCIALMENTE_RECUSADAS = rs.getInt(5);
            } catch (Exception e) {}

            // Finds the same login row when its online login date differs from the current date.
            // SQLite computes date('now') in UTC, so the comparison is made against the UTC date.
            rs = database.Consultar("login",new String[]{"ULTIMO_LOGIN_ONLINE"},"COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa + " AND date(ULTIMO_LOGIN_ONLINE)<>date('now')",null);

            if(rs != null) {

                // The stored online login is overwritten with an empty value for this colaborador
                // and empresa. A failed write only shows a toast with the returned text, and
                // access is cancelled either way.
                result = database.Alterar("login", new String[]{"ULTIMO_LOGIN_ONLINE"}, new String[]{""}, "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa);

                if (!result.equals("SUCESSO")) Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();

                CANCELAR_ACESSO = 1;

            }

        } else CANCELAR_ACESSO = 1;

        // The alert cannot be dismissed by back or by an outside touch and has only an OK button,
        // which closes the dialog and then finishes the activity.
        if(CANCELAR_ACESSO > 0) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
            alertDialogBuilder.setTitle("Atenção!");
            alertDialogBuilder.setMessage("Você precisará fazer novamente o login estando online para poder continuar utilizando o App")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            canCloseDialog(dialog,true);
                            finish();
                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

        } else {

            // Only funcao 3 gets the seller menu. Any other value shows a toast and finishes the
            // activity.
            if (funcao == 3)
                MenuVendedor();
            else {
                Toast.makeText(getApplicationContext(), "Acesso não permitido para este App", Toast.LENGTH_LONG).show();
                finish();
            }

            // Each counter above 0 opens its own alert, in the order solicitations, refused
            // deliveries, refusals and returns, individual messages, general messages. Each alert
            // is not cancellable and closes only through its OK button.
            if(VERIFICA_TOTAL_SOLICITACOES > 0) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                alertDialogBuilder.setTitle("Mensagem Individual");
                alertDialogBuilder.setMessage("Você possui " + VERIFICA_TOTAL_SOLICITACOES + " novas solicitações respondidas")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                canCloseDialog(dialog,true);
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }

            // Same alert pattern as above, driven by the refused-deliveries counter read from
            // column 4.
            if(VERIFICA_TOTAL_ENTREGAS_RECUSADAS > 0) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                alertDialogBuilder.setTitle("Recusa de Entrega");
                alertDialogBuilder.setMessage("Você possui " + VERIFICA_TOTAL_ENTREGAS_RECUSADAS + " novas entregas recusadas")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                canCloseDialog(dialog,true);
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

            }

            // Same alert pattern, driven by the counter read from column 5.
            if(VERIFICA_TOTAL_ENTREGAS_PARCIALMENTE_RECUSADAS > 0) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                alertDialogBuilder.setTitle("Recusas e Devoluções");
                alertDialogBuilder.setMessage("Você possui " + VERIFICA_TOTAL_ENTREGAS_PARCIALMENTE_RECUSADAS + " novas recusas e devoluções")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                canCloseDialog(dialog,true);
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }

            // Same alert pattern, driven by the individual-message counter read from column 2.
            if(VERIFICA_TOTAL_INDIVIDUAL > 0) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                alertDialogBuilder.setTitle("Mensagem Individual");
                alertDialogBuilder.setMessage("Você possui " + VERIFICA_TOTAL_INDIVIDUAL + " nova(s) mensagen(s)")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                canCloseDialog(dialog,true);
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }

            // Same alert pattern, driven by the general-message counter read from column 1.
            if(VERIFICA_TOTAL_GERAL > 0) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                alertDialogBuilder.setTitle("Mensagem Geral");
                alertDialogBuilder.setMessage("Você possui " + VERIFICA_TOTAL_GERAL + " nova(s) mensagen(s)")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                canCloseDialog(dialog,true);
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }

        }

    }

    /**
     * Builds the list of menu entries and their click handling. Each entry carries a numeric id,
     * and the click handler dispatches on that id, not on the position, so the display order
     * follows the order of items.add. Counts come from the local tables for this colaborador and
     * empresa, and the message subtitles come from the counters loaded in onStart. BaseAtualizada
     * calls this again so the new update time appears in the last entry.
     */
    public void MenuVendedor() {

        final ListView listView = findViewById(R.id.listViewMenu);
        // The list stays hidden while the entries and their counts are rebuilt, and becomes
        // visible again once the new adapter is set.
        listView.setVisibility(View.GONE);

        ArrayList<NewsItem> items = new ArrayList<NewsItem>();

        // Reused for each count; it is set back to 0 before every query so a null cursor shows 0
        // and not the previous table's count.
        Integer total;

        total = 0;

        // COUNT(*) yields one row whose column 0 holds the number. It is read as text and parsed
        // with Integer.valueOf.
        rs = database.Consultar("pedidos", new String[]{"COUNT(*) AS total"},"COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa,null);

        if (rs != null) total = Integer.valueOf(rs.getString(0));

        NewsItem ni_pedidos = new NewsItem();
        ni_pedidos.setId(1);
        ni_pedidos.setImage(R.drawable.ic_basket);
        ni_pedidos.setHeadline("Consultar Pedidos");
        ni_pedidos.setReporterName("Base de dados de Pedidos do App");
        ni_pedidos.setDate(total + " cadastro(s)");

        items.add(ni_pedidos);

        total = 0;

        // Number of local clients for this colaborador and empresa, shown in the Consultar
        // Clientes subtitle.
        rs = database.Consultar("clientes", new String[]{"COUNT(*) AS total"},"COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa, null);

        if(rs != null) total = Integer.valueOf(rs.getString(0));

        Integer total_faturas_aberto = 0;

        rs =  database.Consultar("clientes_fatura_aberto", new String[]{"COUNT(*) AS total"},"COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa,null);

        if(rs != null) total_faturas_aberto = Integer.valueOf(rs.getString(0));

        NewsItem ni_clientes = new NewsItem();
        ni_clientes.setId(2);
        ni_clientes.setImage(R.drawable.ic_client);
        ni_clientes.setHeadline("Consultar Clientes");
        ni_clientes.setReporterName("Base de dados de Clientes do App");
        ni_clientes.setDate(total + " cadastro(s)");

        items.add(ni_clientes);

        NewsItem ni_status_cliente = new NewsItem();
        ni_status_cliente.setId(14);
        ni_status_cliente.setImage(R.drawable.ic_client_green);
        ni_status_cliente.setHeadline("Status do Cliente");
        ni_status_cliente.setReporterName("Consultar o status de um cliente");
        ni_status_cliente.setDate("");

        items.add(ni_status_cliente);

        total = 0;

        // Counts distinct product codes rather than rows, so the subtitle reports how many
        // different CODIGO values are stored.
        rs = database.Consultar("produtos", new String[]{"COUNT(DISTINCT CODIGO) AS total"},"COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa,null);

        if(rs != null) total = Integer.valueOf(rs.getString(0));

        NewsItem ni_produtos = new NewsItem();
        ni_produtos.setId(3);
        ni_produtos.setImage(R.drawable.ic_box);
        ni_produtos.setHeadline("Consultar Produtos");
        ni_produtos.setReporterName("Base de dados de Produtos do App");
        ni_produtos.setDate(total + " cadastro(s)");

        items.add(ni_produtos);

        NewsItem ni_cadastrar_cliente = new NewsItem();
        ni_cadastrar_cliente.setId(5);
        ni_cadastrar_cliente.setImage(R.drawable.ic_add_client);
        ni_cadastrar_cliente.setHeadline("Cadastrar Cliente");
        ni_cadastrar_cliente.setReporterName("Cadastrar um novo cliente");

        items.add(ni_cadastrar_cliente);

        NewsItem ni_entregas_recusadas = new NewsItem();
        ni_entregas_recusadas.setId(10);
        ni_entregas_recusadas.setImage(R.drawable.ic_truck);
        ni_entregas_recusadas.setHeadline("Entregas Recusadas");
        // The subtitles of the refusal, return, request and message entries show the counters that
        // onStart read from the login row.
        ni_entregas_recusadas.setReporterName( VERIFICA_TOTAL_ENTREGAS_RECUSADAS +" nova(s) recusa(s)" );

        items.add(ni_entregas_recusadas);

        NewsItem ni_recusas_devolucoes = new NewsItem();
        ni_recusas_devolucoes.setId(11);
        ni_recusas_devolucoes.setImage(R.drawable.ic_client_red);
        ni_recusas_devolucoes.setHeadline("Recusas e Devoluções");
        ni_recusas_devolucoes.setReporterName( VERIFICA_TOTAL_ENTREGAS_PARCIALMENTE_RECUSADAS +" nova(s) recusa(s) e devoluções" );

        items.add(ni_recusas_devolucoes);

        NewsItem ni_fazer_solicitacao = new NewsItem();
        ni_fazer_solicitacao.setId(6);
        ni_fazer_solicitacao.setImage(R.drawable.ic_add_request);
        ni_fazer_solicitacao.setHeadline("Fazer Solicitação");
        ni_fazer_solicitacao.setReporterName("Fazer uma nova solicitação");

        items.add(ni_fazer_solicitacao);

        NewsItem ni_solicitacoes = new NewsItem();
        ni_solicitacoes.setId(7);
        ni_solicitacoes.setImage(R.drawable.ic_request);
        ni_solicitacoes.setHeadline("Solicitações");
        ni_solicitacoes.setReporterName(VERIFICA_TOTAL_SOLICITACOES +" novas solicitações respondidas");

        items.add(ni_solicitacoes);

        NewsItem ni_pedidos_alteracao = new NewsItem();
        ni_pedidos_alteracao.setId(12);
        ni_pedidos_alteracao.setImage(R.drawable.ic_pedido_servidor);
        ni_pedidos_alteracao.setHeadline("Pedidos para alteração no servidor");
        ni_pedidos_alteracao.setReporterName("Consultar pedidos para alteração no servidor");
        items.add(ni_pedidos_alteracao);

        NewsItem ni_consultar_entregas = new NewsItem();
        ni_consultar_entregas.setId(93);
        ni_consultar_entregas.setImage(R.drawable.ic_pedido_servidor);
        ni_consultar_entregas.setHeadline("Consultar entrega de pedidos no servidor");
        ni_consultar_entregas.setReporterName("Consultar entrega de pedidos no servidor");
        items.add(ni_consultar_entregas);

        NewsItem ni_promo = new NewsItem();
        ni_promo.setId(13);
        ni_promo.setImage(R.drawable.ic_promo);
        ni_promo.setHeadline("Promoções");
        ni_promo.setReporterName("Consultar promoções feitas");
        items.add(ni_promo);

        NewsItem ni_resultados = new NewsItem();
        ni_resultados.setId(94);
        ni_resultados.setImage(R.drawable.ic_info);
        ni_resultados.setHeadline("Resultados de Hoje");
        ni_resultados.setReporterName("Consultar os resultados de hoje");
        items.add(ni_resultados);

        NewsItem ni_compras = new NewsItem();
        ni_compras.setId(95);
        ni_compras.setImage(R.drawable.ic_basket_box);
        ni_compras.setHeadline("Compras");
        ni_compras.setReporterName("Pesagens de pedidos de compra");
        items.add(ni_compras);

        NewsItem ni_bussola = new NewsItem();
        ni_bussola.setId(8);
        ni_bussola.setImage(R.drawable.ic_compass);
        ni_bussola.setHeadline("Bússola");
        ni_bussola.setReporterName("Consultar bússola");
        items.add(ni_bussola);

        NewsItem ni_pagar_cartao = new NewsItem();
        ni_pagar_cartao.setId(9);
        ni_pagar_cartao.setImage(R.drawable.ic_barcode);
        ni_pagar_cartao.setHeadline("Pagar no Cartão de Crédito");
        ni_pagar_cartao.setReporterName("Pagar um pedido no Cartão de Crédito");
        items.add(ni_pagar_cartao);

        NewsItem ni_pagar_pix = new NewsItem();
        ni_pagar_pix.setId(90);
        ni_pagar_pix.setImage(R.drawable.ic_barcode);
        ni_pagar_pix.setHeadline("Pagar via Pix");
        ni_pagar_pix.setReporterName("Pagar um pedido via Pix");
        items.add(ni_pagar_pix);

        NewsItem ni_mensagem_geral = new NewsItem();
        ni_mensagem_geral.setId(91);
        ni_mensagem_geral.setImage(R.drawable.ic_msg_geral);
        ni_mensagem_geral.setHeadline("Mensagem Geral");
        ni_mensagem_geral.setReporterName( VERIFICA_TOTAL_GERAL + " nova(s) mensagen(s)");

        items.add(ni_mensagem_geral);

        NewsItem ni_mensagem_individual = new NewsItem();
        ni_mensagem_individual.setId(92);
        ni_mensagem_individual.setImage(R.drawable.ic_msg);
        ni_mensagem_individual.setHeadline("Mensagem Individual");
        ni_mensagem_individual.setReporterName( VERIFICA_TOTAL_INDIVIDUAL +" nova(s) mensagen(s)");

        items.add(ni_mensagem_individual);

        NewsItem ni_atualizar_base = new NewsItem();
        ni_atualizar_base.setId(4);
        ni_atualizar_base.setImage(R.drawable.ic_database);
        ni_atualizar_base.setHeadline("Atualizar Base de Dados");
        ni_atualizar_base.setReporterName("Atualizar Base de Dados do App para efetuar vendas offline");

        // dt reads the timestamps that BaseAtualizada writes in the pattern yyyy-MM-dd HH:mm:ss,
        // and ndt rewrites them as dd/MM/yyyy HH:mm, dropping the seconds.
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat ndt = new SimpleDateFormat("dd/MM/yyyy HH:mm");

        String ret_Data_ult = "";
        String ret_etapa = "";

        // Column 0 holds the products update time and column 1 the financial update time. Both are
        // shown in the subtitle of the database entry.
        rs = database.Consultar("login",new String[]{"BASE_DADOS_ATUALIZACAO_PRODUTOS", "BASE_DADOS_ATUALIZACAO_FINANCEIRA"},"COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa,null);

        if(rs != null) {

            // Each available date is appended on its own line, products first and then financial,
            // each followed by the type it belongs to. When a value fails to parse, ret_Data_ult
            // is empty, so that date adds nothing to the text.
            if( rs.getString(0) != null ) {

                try {
                    ret_etapa += "\n" + ndt.format(dt.parse( rs.getString(0) )) + " - Produtos";
                } catch (ParseException e) {
                    ret_etapa += "" + ret_Data_ult;
                }

            } else ret_etapa = "";

            if( rs.getString(1) != null ) {
                try {
                    ret_etapa += "\n" + ndt.format(dt.parse( rs.getString(1) )) + " - Financeira";
                } catch (ParseException e) {
                    // Prepending the empty ret_Data_ult leaves the text unchanged, so an
                    // unparseable financial date adds nothing.
                    ret_etapa = "" + ret_Data_ult + ret_etapa;
                }
            }
        }

        // With no row, both values null or both unparseable, the text stays empty and Nenhuma is
        // shown instead.
        if (ret_etapa.equals("")) ret_etapa = "Nenhuma";

        // Example: a products time but a null financial time gives the prefix, then a line break,
        // then the formatted date followed by the products label.
        ni_atualizar_base.setDate("Última Atual.: " + ret_etapa);

        items.add(ni_atualizar_base);

        CustomListAdapter adapter = new CustomListAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);

        // Each click builds a fresh bundle with the five session keys colaborador, empresa, nome,
        // ip_conexao and funcao. Most target screens receive exactly these, while the payment,
        // status and alteration flows build their own bundles.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Bundle params = new Bundle();

                params.putInt("colaborador", colaborador);
                params.putInt("empresa", empresa);
                params.putString("nome", nome);
                params.putString("ip_conexao", ip_conexao);
                params.putInt("funcao", funcao);

                NewsItem ni = (NewsItem) listView.getItemAtPosition(position);

                // Ids 1, 2 and 3 open the order, client and product screens with the session
                // bundle only.
                if(ni.getId()==1){
                    Intent intent = new Intent(MainActivity.this,PedidosActivity.class);
                    intent.putExtras(params);
                    startActivity(intent);
                } else if(ni.getId()==2) {
                    Intent intent = new Intent(MainActivity.this,ClientesActivity.class);
                    intent.putExtras(params);
                    startActivity(intent);
                } else if(ni.getId()==3) {
                    Intent intent = new Intent(MainActivity.this,ProdutosActivity.class);
                    intent.putExtras(params);
                    startActivity(intent);
                } else if(ni.getId()==4) {

                    // Reset before the dialog is built so a choice from an earlier update is not
                    // reused when the user presses Atualizar without picking a type.
                    tipo_atualizacao = -1;

                    LinearLayout lObjLayout = new LinearLayout(MainActivity.this);
                    lObjLayout.setOrientation(LinearLayout.VERTICAL);
                    lObjLayout.setPadding(60, 0, 60, 0);

                    RadioGroup rg = new RadioGroup(MainActivity.this); //create the RadioGroup

                    RadioButton rb = new RadioButton(MainActivity.this);
                    // These radio button ids become tipo_atualizacao directly, so id 1 is the
                    // products chain and id 2 the financial chain.
                    rb.setId(1);
                    rb.setText("Atualização de Produtos");
                    rg.addView(rb);

                    RadioButton rb2 = new RadioButton(MainActivity.this);
                    rb2.setId(2);
                    rb2.setText("Atualização Financeira");
                    rg.addView(rb2);

                    rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            // Stores the checked button id, which is 1 or 2 here.
                            tipo_atualizacao = group.getCheckedRadioButtonId();
                        }
                    });

                    lObjLayout.addView(rg);

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                    alertDialogBuilder.setTitle("Atualizar Base de Dados");
                    alertDialogBuilder.setView(lObjLayout);
                    alertDialogBuilder.setMessage("Tipo de atualização:")
                            .setCancelable(false)
                            .setPositiveButton("Atualizar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // Without a choice a toast is shown and the dialog stays open,
                                    // so the user can still pick a type.
                                    if (tipo_atualizacao == -1) {

                                        Toast.makeText(getApplicationContext(), "Informe o tipo de atualização desejada", Toast.LENGTH_SHORT).show();

                                        canCloseDialog(dialog,false);

                                    } else {

                                        canCloseDialog(dialog,true);

                                        // pass stays 0 when the version check throws, which leads
                                        // to the cannot-connect alert below.
                                        pass = 0;

                                        // The check runs on its own thread and join makes the
                                        // click handler wait, so the screen stays blocked during
                                        // the request and pass is ready on the following lines.
                                        Thread t = new Thread() {
                                            public void run() {
                                                try {

                                                    WebService ws = new WebService();
                                                    pass = ws.AppsVerificaVersaoELog(
                                                            colaborador,
                                                            funcao,
                                                            "24.0",
                                                            ip_conexao
                                                    );

                                                } catch (Exception ex) { ex.getMessage(); }
                                            }};
                                        try {
                                            t.start();
                                            t.join();
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }

                                        // Codes handled: 1 starts the chosen chain, -2 shows the
                                        // busy alert, -1 offers an app update, and 0 shows the
                                        // connection alert. Any other value closes the type dialog
                                        // with nothing else shown.
                                        if (pass != 0) {

                                            if (pass == 1) {

                                                if(tipo_atualizacao == 1) {

                                                    // Type 1 starts the products chain at step 6,
                                                    // ProdutosHistorico, and runs to step 11. Type 2
                                                    // starts the financial chain at step 1,
                                                    // ClientesAtualiza, and stops after step 5.
                                                    if (mProdutosHistoricoAtualizaTask == null) {

                                                        mProdutosHistoricoAtualizaTask = new ProdutosHistoricoAtualiza();
                                                        mProdutosHistoricoAtualizaTask.execute();
                                                    }

                                                } else if(tipo_atualizacao == 2) {

                                                    if (mClientesAtualizaTask == null) {
                                                        mClientesAtualizaTask = new ClientesAtualiza();
                                                        mClientesAtualizaTask.execute();
                                                    }

                                                }

                                            } else if (pass == -2) {

                                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                                                alertDialogBuilder.setTitle("Servidor ocupado!");
                                                // Not cancellable; OK only closes it, and the user
                                                // must reopen the database entry to try again.
                                                alertDialogBuilder.setMessage("O servidor encontra-se ocupado, tente novamente daqui alguns minutos")
                                                        .setCancelable(false)
                                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                canCloseDialog(dialog,true);
                                                            }
                                                        });

                                                AlertDialog alertDialog = alertDialogBuilder.create();
                                                alertDialog.show();

                                            } else if (pass == -1) {

                                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                                                alertDialogBuilder.setTitle("App desatualizado");
                                                // The negative button only closes the alert and
                                                // leaves the local data as it was. The positive
                                                // button opens the app update screen through
                                                // atualizarApp.
                                                alertDialogBuilder.setMessage("Você precisa atualizar o seu App!")
                                                        .setCancelable(false)
                                                        .setNegativeButton("Atualizar depois", new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                canCloseDialog(dialog,true);
                                                            }
                                                        })
                                                        .setPositiveButton("Atualizar agora", new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {

                                                                canCloseDialog(dialog,true);

                                                                atualizarApp();
                                                            }
                                                        });

                                                AlertDialog alertDialog = alertDialogBuilder.create();
                                                alertDialog.show();

                                            }

                                        } else {

                                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                                            alertDialogBuilder.setTitle("Atenção!");
                                            alertDialogBuilder.setMessage("Não foi possível conectar o servidor, tente novamente")
                                                    .setCancelable(false)
                                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            canCloseDialog(dialog,true);
                                                        }
                                                    });

                                            AlertDialog alertDialog = alertDialogBuilder.create();
                                            alertDialog.show();
                                        }

                                    }

                                }
                            })
                            .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    canCloseDialog(dialog,true);
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else if(ni.getId()==5) {

                    Intent intent = new Intent(MainActivity.this,CadastrarClienteActivity.class);
                    intent.putExtras(params);
                    startActivity(intent);

                } else if(ni.getId()==6) {

                    Intent intent = new Intent(MainActivity.this,FazerSolicitacaoActivity.class);
                    intent.putExtras(params);
                    startActivity(intent);

                } else if(ni.getId()==7) {

                    Intent intent = new Intent(MainActivity.this,SolicitacoesActivity.class);
                    intent.putExtras(params);
                    startActivity(intent);

                } else if(ni.getId()==8) {

                    // The colaborador number is multiplied by a fixed factor, and the dot in the
                    // decimal text is replaced with an asterisk to form the query value of the
                    // page opened in the browser.
                    Double nBusola = colaborador * 0.2331;

                    String webURL = "http://www.vendor-erp.example/Bussola/Login/InicioLogin?xlock=" + String.valueOf(nBusola).replace(".", "*");

                    // ACTION_VIEW hands the address to whatever app on the device handles web
                    // pages.
                    Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(webURL));
                    startActivity(browse);

                } else if(ni.getId()==9) {

                    LinearLayout lObjLayout = new LinearLayout(MainActivity.this);
                    lObjLayout.setOrientation(LinearLayout.VERTICAL);
                    lObjLayout.setPadding(60, 0, 60, 0);

                    // The numeric input type limits the keyboard to digits, so the text is parsed
                    // with Integer.valueOf once it is not empty.
                    final EditText  _pedido = new EditText(MainActivity.this);
                    _pedido.setInputType(InputType.TYPE_CLASS_NUMBER);
                    _pedido.setHint("No. Pedido");
                    _pedido.setText("");

                    lObjLayout.addView(_pedido);

                    RadioGroup rg = new RadioGroup(MainActivity.this); //create the RadioGroup

                    RadioButton rb = new RadioButton(MainActivity.this);
                    rb.setText("Pré-faturado");
                    // The radio ids 0 and 1 become tipo_pedido as they are; -1 means nothing is
                    // chosen.
                    rb.setId(0);
                    rg.addView(rb);

                    RadioButton rb2 = new RadioButton(MainActivity.this);
                    rb2.setText("Faturado");
                    rb2.setId(1);
                    rg.addView(rb2);

                    // Reset each time the dialog opens so the type of a previous payment is not
                    // reused.
                    tipo_pedido = -1;

                    rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            tipo_pedido = checkedId;
                        }
                    });

                    lObjLayout.addView(rg);

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                    alertDialogBuilder.setTitle("Pagar no Cartão de Crédito");
                    alertDialogBuilder.setView(lObjLayout);
                    alertDialogBuilder.setMessage("Informe o número do pedido")
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // Both the order number and the type must be given. Either one
                                    // missing shows a toast and keeps the dialog open.
                                    if (_pedido.getText().toString().trim().equals("")) {

                                        Toast.makeText(getApplicationContext(), "Informe o número do pedido", Toast.LENGTH_SHORT).show();

                                        canCloseDialog(dialog,false);

                                    } else if(tipo_pedido == -1){
                                        Toast.makeText(getApplicationContext(), "Informe o tipo do pedido", Toast.LENGTH_SHORT).show();
                                        canCloseDialog(dialog,false);
                                    } else {

                                        // This bundle adds pedido and tipo_pedido to the session
                                        // values and leaves funcao out.
                                        Bundle params = new Bundle();

                                        params.putInt("colaborador", colaborador);
                                        params.putInt("empresa", empresa);
                                        params.putString("nome", nome);
                                        params.putString("ip_conexao", ip_conexao);
                                        params.putInt("pedido", Integer.valueOf(_pedido.getText().toString()));
                                        params.putInt("tipo_pedido", tipo_pedido);

                                        Intent intent = new Intent(MainActivity.this, PedidoPagarCartaoCreditoActivity.class);
                                        intent.putExtras(params);
                                        startActivity(intent);

                                        // The dialog closes only after the payment screen has been
                                        // started.
                                        canCloseDialog(dialog,true);
                                    }

                                }
                            })
                            .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    canCloseDialog(dialog,true);
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                } else if(ni.getId()==90) {

                    // Same flow as the card payment dialog, differing only in the title and in
                    // opening PedidoPagarPixActivity.
                    LinearLayout lObjLayout = new LinearLayout(MainActivity.this);
                    lObjLayout.setOrientation(LinearLayout.VERTICAL);
                    lObjLayout.setPadding(60, 0, 60, 0);

                    final EditText  _pedido = new EditText(MainActivity.this);
                    _pedido.setInputType(InputType.TYPE_CLASS_NUMBER);
                    _pedido.setHint("No. Pedido");
                    _pedido.setText("");

                    lObjLayout.addView(_pedido);

                    RadioGroup rg = new RadioGroup(MainActivity.this); //create the RadioGroup

                    RadioButton rb = new RadioButton(MainActivity.this);
                    rb.setText("Pré-faturado");
                    rb.setId(0);
                    rg.addView(rb);

                    RadioButton rb2 = new RadioButton(MainActivity.this);
                    rb2.setText("Faturado");
                    rb2.setId(1);
                    rg.addView(rb2);

                    // Reset each time so a type picked in an earlier card or Pix dialog is not
                    // reused.
                    tipo_pedido = -1;

                    rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            tipo_pedido = checkedId;
                        }
                    });

                    lObjLayout.addView(rg);

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                    alertDialogBuilder.setTitle("Pagar via Pix");
                    alertDialogBuilder.setView(lObjLayout);
                    alertDialogBuilder.setMessage("Informe o número do pedido")
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // Same two checks as in the card dialog: the number first,
                                    // then the type.
                                    if (_pedido.getText().toString().trim().equals("")) {

                                        Toast.makeText(getApplicationContext(), "Informe o número do pedido", Toast.LENGTH_SHORT).show();

                                        canCloseDialog(dialog,false);

                                    } else if(tipo_pedido == -1){
                                        Toast.makeText(getApplicationContext(), "Informe o tipo do pedido", Toast.LENGTH_SHORT).show();
                                        canCloseDialog(dialog,false);
                                    } else {

                                        Bundle params = new Bundle();

                                        params.putInt("colaborador", colaborador);
                                        params.putInt("empresa", empresa);
                                        params.putString("nome", nome);
                                        params.putString("ip_conexao", ip_conexao);
                                        params.putInt("pedido", Integer.valueOf(_pedido.getText().toString()));
                                        params.putInt("tipo_pedido", tipo_pedido);

                                        Intent intent = new Intent(MainActivity.this, PedidoPagarPixActivity.class);
                                        intent.putExtras(params);
                                        startActivity(intent);

                                        canCloseDialog(dialog,true);
                                    }

                                }
                            })
                            .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    canCloseDialog(dialog,true);
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                } else if(ni.getId()==10) {

                    // Ids 10 and 11 open the refusal and return screens with the session bundle.
                    Intent intent = new Intent(MainActivity.this,EntregasRecusadasActivity.class);
                    intent.putExtras(params);
                    startActivity(intent);


                } else if(ni.getId()==11) {

                    Intent intent = new Intent(MainActivity.this,ProdutosDevolucaoTrocaConsultarActivity.class);
                    intent.putExtras(params);
                    startActivity(intent);

                } else if(ni.getId()==94) {

                    Intent intent = new Intent(MainActivity.this,ResultadosHoje.class);
                    intent.putExtras(params);
                    startActivity(intent);

                } else if(ni.getId()==111111) {

                    result = "";

                    Thread t = new Thread() {
                        public void run() {
                            try {

                                WebService ws = new WebService();

                                result = ws.ResultadosDeHoje(
                                        colaborador,
                                        empresa,
                                        ip_conexao
                                );

                            } catch (Exception ex) { ex.getMessage(); }
                        }};
                    try {
                        t.start();
                        t.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (!result.equals("")) {

                        final WebView resultado = new WebView(MainActivity.this);

                        WebSettings configuracoes = resultado.getSettings();
                        configuracoes.setJavaScriptEnabled(false);
                        configuracoes.setSupportZoom(false);

                        resultado.loadData(result, "text/html", "ISO-8859-1");

                        LinearLayout lObjLayout = new LinearLayout(MainActivity.this);
                        lObjLayout.setOrientation(LinearLayout.VERTICAL);
                        lObjLayout.setPadding(60, 0, 60, 0);

                        lObjLayout.addView(resultado);

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                        alertDialogBuilder.setTitle("Resultados de Hoje");
                        alertDialogBuilder.setView(lObjLayout).setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        canCloseDialog(dialog,true);
                                    }
                                });

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    } else  Toast.makeText(getApplicationContext(), "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();
                } else if(ni.getId()==12) {
                    // PedidosParaAlteracao fetches its list from the server itself and opens its
                    // own dialog.
                    PedidosParaAlteracao();
                } else if(ni.getId()==13) {
                    Intent intent = new Intent(MainActivity.this,PromocoesActivity.class);
                    intent.putExtras(params);
                    startActivity(intent);
                } else if(ni.getId()==95) {

                    LinearLayout lObjLayout = new LinearLayout(MainActivity.this);
                    lObjLayout.setOrientation(LinearLayout.VERTICAL);
                    lObjLayout.setPadding(60, 0, 60, 0);

                    // Input for the purchase order number; like the other number fields it accepts
                    // digits only.
                    final EditText  _compra = new EditText(MainActivity.this);
                    _compra.setInputType(InputType.TYPE_CLASS_NUMBER);
                    _compra.setHint("No. Pedido");

                    lObjLayout.addView(_compra);

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                    alertDialogBuilder.setTitle("Compras");
                    alertDialogBuilder.setView(lObjLayout);
                    alertDialogBuilder.setMessage("Informe o número do pedido de compra")
                            .setCancelable(false)
                            .setPositiveButton("Consultar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // BaixarCompra stores the purchase order locally before
                                    // ComprasActivity opens. On failure it has already shown its
                                    // own toast, so the dialog just stays open for another number.
                                    if (_compra.getText().toString().trim().equals("")) {
                                        Toast.makeText(getApplicationContext(), "Informe o número do pedido", Toast.LENGTH_SHORT).show();
                                        canCloseDialog(dialog,false);
                                    } else if (BaixarCompra(Integer.valueOf(_compra.getText().toString()))) {
                                        Intent intent = new Intent(MainActivity.this, ComprasActivity.class);
                                        intent.putExtras(params);
                                        startActivity(intent);
                                        canCloseDialog(dialog,true);
                                    } else canCloseDialog(dialog,false);

                                }
                            })
                            .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    canCloseDialog(dialog,true);
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                } else if(ni.getId()==14) {

                    LinearLayout lObjLayout = new LinearLayout(MainActivity.this);
                    lObjLayout.setOrientation(LinearLayout.VERTICAL);
                    lObjLayout.setPadding(60, 0, 60, 0);

                    // The input type admits digits only, so the value is entered without
                    // punctuation.
                    final EditText  _cpf_cnpj = new EditText(MainActivity.this);
                    _cpf_cnpj.setInputType(InputType.TYPE_CLASS_NUMBER);
                    _cpf_cnpj.setHint("CPF/CNPJ");
                    _cpf_cnpj.setText("");

                    lObjLayout.addView(_cpf_cnpj);

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                    alertDialogBuilder.setTitle("Status do Cliente");
                    alertDialogBuilder.setView(lObjLayout);
                    alertDialogBuilder.setMessage("Informe o CPF ou CNPJ do cliente")
                            .setCancelable(false)
                            .setPositiveButton("Consultar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // An empty value shows a toast and keeps the dialog open.
                                    if (_cpf_cnpj.getText().toString().trim().equals("")) {

                                        Toast.makeText(getApplicationContext(), "Informe o CPF ou CNPJ do cliente", Toast.LENGTH_SHORT).show();

                                        canCloseDialog(dialog,false);

                                    } else {

                                        Bundle params = new Bundle();

                                        params.putInt("colaborador", colaborador);
                                        params.putInt("empresa", empresa);
                                        params.putString("nome", nome);
                                        params.putString("ip_conexao", ip_conexao);
                                        // The trimmed digits are passed as the cpf_cnpj extra next
                                        // to the session values.
                                        params.putString("cpf_cnpj", _cpf_cnpj.getText().toString().trim());

                                        Intent intent = new Intent(MainActivity.this, StatusClienteActivity.class);
                                        intent.putExtras(params);
                                        startActivity(intent);

                                        // Passing false keeps this dialog open behind the status
                                        // screen, so coming back allows another lookup; only
                                        // Fechar closes it.
                                        canCloseDialog(dialog,false);
                                    }

                                }
                            })
                            .setNegativeButton("Fechar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    canCloseDialog(dialog,true);
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                } else if(ni.getId()==91) {

                    // Ids 91, 92 and 93 open the message and sent-order screens with the session
                    // bundle.
                    Intent intent = new Intent(MainActivity.this,MensagemGeralActivity.class);
                    intent.putExtras(params);
                    startActivity(intent);

                } else if(ni.getId()==92) {

                    Intent intent = new Intent(MainActivity.this,MensagemIndividualActivity.class);
                    intent.putExtras(params);
                    startActivity(intent);

                } else if(ni.getId()==93) {

                    Intent intent = new Intent(MainActivity.this,ConsultarPedidosEnviados.class);
                    intent.putExtras(params);
                    startActivity(intent);

                }
            }
        });
    }

    /**
     * Lists the server orders open for alteration that have no local copy, lets the user pick one,
     * and rebuilds it locally as a new order with its products. It then calls PedidoAlterar on the
     * server: when that returns 1 the new local order opens in PedidoActivity, otherwise the
     * inserted rows are deleted again. Every server call here runs on a helper thread joined at
     * once, so the screen waits for each answer.
     */
    public void PedidosParaAlteracao() {

        // Cleared so that a null after the call means the request failed or threw, which leads to
        // the connection toast at the end.
        soapobject = null;

        Thread t = new Thread() {
            public void run() {
                try {

                    WebService ws = new WebService();

                    soapobject = ws.PedidosParaAlteracao(
                            colaborador,
                            empresa,
                            ip_conexao
                    );

                } catch (Exception ex) { ex.getMessage(); }
            }};
        try {
            t.start();
            t.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if(soapobject != null) {

            // The rows are expected under property 1 of the response, inside its first child. An
            // empty property 1 means nothing was found and only a toast is shown.
            SoapObject rootSos = (SoapObject) soapobject.getProperty(1);

            if (rootSos.getPropertyCount() > 0) {

                LinearLayout lObjLayout = new LinearLayout(MainActivity.this);
                lObjLayout.setOrientation(LinearLayout.VERTICAL);
                lObjLayout.setPadding(60, 0, 60, 0);

                List<String> list = new ArrayList<String>();
                final List<Integer> list_value = new ArrayList<Integer>();

                // Index 0 is a placeholder mapped to 0, which the Alterar Pedido button treats as
                // no selection. list and list_value stay parallel, so spinner index i gives the
                // order number at list_value index i.
                list.add("Selecione o pedido");
                list_value.add(0);

                SoapObject diffgram = (SoapObject) rootSos.getProperty(0);
                int pedidos = diffgram.getPropertyCount();

                for (int i = 0; i < pedidos; i++) {

                    SoapObject realRec = (SoapObject) diffgram.getProperty(i);

                    // An order already linked to a local row through SERVIDOR_PEDIDO is left out.
                    // The number is quoted with sqlEscapeString before it enters the where clause.
                    // Example: server orders 500 and 501 with 500 already stored locally give the
                    // entries placeholder and Nº 501, with values 0 and 501.
                    rs = database.Consultar("pedidos", new String[]{"SERVIDOR_PEDIDO"}, "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa + " AND SERVIDOR_PEDIDO=" + DatabaseUtils.sqlEscapeString(realRec.getProperty("PEDIDO").toString()), null);

                    if (rs == null) {

                        list.add("Nº " + realRec.getProperty("PEDIDO").toString() + " - " + realRec.getProperty("DATA").toString());
                        // The label shows the number and the DATA text as received; the value list
                        // keeps the number parsed as an int.
                        list_value.add(Integer.valueOf(realRec.getProperty("PEDIDO").toString()));
                    }
                }

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, list);

                final Spinner sItems = new Spinner(MainActivity.this);
                sItems.setAdapter(dataAdapter);
                sItems.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int spinnerIndex, long id) {
                        // Selecting the placeholder sets pedido back to 0.
                        pedido = list_value.get(spinnerIndex);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        pedido = 0;
                    }
                });

                lObjLayout.addView(sItems);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                alertDialogBuilder.setTitle("Pedidos para alteração no servidor");
                alertDialogBuilder.setView(lObjLayout);
                alertDialogBuilder.setMessage("Pedidos para alteração no servidor que não constam neste dispositivo")
                        .setCancelable(false)
                        .setPositiveButton("Alterar Pedido", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // pedido 0 means the placeholder is selected, so nothing is
                                // fetched and the dialog stays open.
                                if(pedido == 0) {

                                    Toast.makeText(getApplicationContext(), "Selecione o pedido", Toast.LENGTH_SHORT).show();

                                    canCloseDialog(dialog,false);

                                } else {

                                    // Both are cleared so an empty txt after the call means the
                                    // fetch failed or returned nothing.
                                    txt = "";
                                    soapobject = null;

                                    Thread th = new Thread() {
                                        public void run() {
                                            try {

                                                WebService ws = new WebService();
                                                // The order arrives as text whose lines are
                                                // separated by <br> and whose fields are separated
                                                // by <b>.
                                                txt = ws.PedidosParaAlteracaoProdutos(colaborador, empresa, pedido, ip_conexao);

                                            } catch (Exception ex) { ex.getMessage(); }
                                        }};
                                    try {
                                        th.start();
                                        th.join();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    if (!txt.equals("")) {

                                        // cliente is filled from the header line and later sent to
                                        // PedidoAlterar together with pedido.
                                        cliente = 0;

                                        // rs is cleared so the product lines are skipped unless
                                        // the header line inserted an order. After a successful
                                        // insert it holds the new local order id.
                                        rs = null;

                                        // cont counts lines from 1, so the first line is always
                                        // handled as the header.
                                        Integer cont = 0;

                                        String[] string_produtos = txt.split("<br>");

                                        for (String string_produto : string_produtos) {

                                            String[] item = string_produto.split("<b>");

                                            cont++;

                                            // The first line carries the order header, the following ones its products
                                            if(cont == 1){

                                                // Header fields: 0 is the client MATRICULA, 1 the
                                                // FORMA_PGTO value, and 2 an optional internal note
                                                // that stays empty when the line has only two
                                                // fields.
                                                cliente = Integer.valueOf(item[0]);

                                                // The client must exist locally under this
                                                // colaborador and empresa; the ESTADO read from it
                                                // is not stored in the new order.
                                                rst = database.Consultar("clientes", new String[]{"ESTADO"},"COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa + " AND MATRICULA=" + cliente,null);

                                                if (rst == null) {
                                                    Toast.makeText(getApplicationContext(), "Não foi possível encontrar o cliente: " + cliente , Toast.LENGTH_LONG).show();
                                                    // Ending the loop here leaves rs null, so neither
                                                    // the server call nor the cleanup below runs.
                                                    break;
                                                } else {

                                                    Integer estado = rst.getInt(0);

                                                    SimpleDateFormat dt2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                    Date date = new Date();

                                                    String obs = "";

                                                    try {
                                                        obs = item[2];
                                                    } catch (Exception e) {}

                                                    // The order is inserted with AUTORIZADO 0 and STATUS
                                                    // 0. Both dates are set to now in yyyy-MM-dd
                                                    // HH:mm:ss and wrapped in single quotes, as the
                                                    // other date values passed to Adicionar in this
                                                    // class are.
                                                    result = database.Adicionar("pedidos", new String[]{"COLABORADOR", "EMPRESA", "CLIENTE", "FORMA_PGTO", "OBS_INTERNA", "AUTORIZADO", "DATA_PEDIDO", "DATA_ALTERACAO", "STATUS" }, new String[]{String.valueOf(colaborador), String.valueOf(empresa), String.valueOf(cliente), item[1], obs, "0" , "'" + dt2.format(date) + "'" , "'" + dt2.format(date) + "'" , "0" });

                                                    if (!result.equals("SUCESSO")) {
                                                        Toast.makeText(getApplicationContext(), "Erro ao inserir o pedido: " + result, Toast.LENGTH_LONG).show();
                                                        break;
                                                    } else {
                                                        // The new order id is taken as the highest ID for
                                                        // this colaborador and empresa, which holds as long
                                                        // as no other order is inserted between the insert
                                                        // and this query.
                                                        rs = database.Consultar("pedidos", new String[]{"MAX(ID) AS ID"},"COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa,null);
                                                    }
                                                }

                                            } else {
                                                // Product lines are only processed after a
                                                // successful header insert.
                                                if(rs != null) {
                                                    // Product fields: 0 MATRICULA, 1 QTD, 2 CUSTO, 3
                                                    // PAUTA1, 4 PRECO_VENDA, 6 the box list, 7
                                                    // NOME_ECOMMERCE, 8 CHAVE; field 5 is not read.
                                                    // ABRIDOR, CONDABRIDOR and CUSTOREAL come from the
                                                    // local product row, so a product missing locally is
                                                    // skipped with a toast and the loop goes on.
                                                    rst = database.Consultar("produtos", new String[]{"ABRIDOR","CONDABRIDOR","CUSTOREAL"}, "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa + " AND MATRICULA=" + DatabaseUtils.sqlEscapeString(item[0]), null);

                                                    if(rst != null) {

                                                        String divisoes = item[6].trim();

                                                        // A single box 7 gives |7|. A doubled dash as in
                                                        // 3--5 first yields |3||||5|, and the final replace
                                                        // collapses it to |3||5|.
                                                        if(!divisoes.equals("")) {

                                                            // Stored as PedidoProdutoActivity stores boxes: "3-5"
                                                            // becomes "|3||5|". An empty field stays empty.
                                                            divisoes = ("|" + divisoes.replace("-","||") + "|").replace("|||","|");

                                                        }

                                                        // PAUTA11 and CAIXA_FECHADA are stored as 0. A
                                                        // failed product insert shows a toast but neither
                                                        // stops the loop nor removes the order.
                                                        result = database.Adicionar("pedidos_produtos", new String[]{"ID_PEDIDO", "PRODUTO", "QTD", "CUSTO", "PAUTA1", "PAUTA11", "PRECO_VENDA", "CAIXA_FECHADA", "NOME_ECOMMERCE", "CAIXAS", "ABRIDOR", "CONDABRIDOR","CUSTOREAL","CHAVE"}, new String[]{rs.getString(0), item[0], item[1], item[2], item[3], "0", item[4], "0", item[7], divisoes, rst.getString(0), rst.getString(1), rst.getString(2), item[8]});

                                                        if (!result.equals("SUCESSO")) Toast.makeText(getApplicationContext(), "Erro ao inserir o produto: " + result, Toast.LENGTH_LONG).show();
                                                    } else Toast.makeText(getApplicationContext(), "Não foi possível encontrar o produto: " + item[0], Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }

                                        // rs is non-null only when the header insert succeeded, so
                                        // the server call and the cleanup run only for an order
                                        // that exists locally.
                                        if(rs != null) {

                                            pass = 0;

                                            Thread t2 = new Thread() {
                                                public void run() {
                                                    try {

                                                        WebService ws = new WebService();
                                                        // pass stays 0 when the call throws, which leads to
                                                        // the deletion branch.
                                                        pass = ws.PedidoAlterar(
                                                                colaborador,
                                                                empresa,
                                                                pedido,
                                                                cliente,
                                                                ip_conexao
                                                        );

                                                    } catch (Exception ex) { ex.getMessage(); }
                                                }
                                            };
                                            try {
                                                t2.start();
                                                t2.join();
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }

                                            if(pass == 1) {

                                                // Starts from this activity's own launch extras, so
                                                // keys such as funcao pass through, and sets pedido
                                                // to the new local id instead of the server number.
                                                Bundle params = getIntent().getExtras();

                                                params.putInt("colaborador", colaborador);
                                                params.putInt("empresa", empresa);
                                                params.putString("nome", nome);
                                                params.putInt("pedido", Integer.valueOf(rs.getString(0)));
                                                params.putString("ip_conexao", ip_conexao);

                                                Intent intent = new Intent(MainActivity.this,PedidoActivity.class);
                                                intent.putExtras(params);
                                                startActivity(intent);

                                            } else  {
                                                Toast.makeText(getApplicationContext(), "O pedido não pode ser alterado", Toast.LENGTH_SHORT).show();
                                                // Products are removed before their order, both
                                                // matched by the local id kept in rs, which leaves
                                                // no local copy of the rejected order.
                                                result = database.Remover("pedidos_produtos","ID_PEDIDO=" + rs.getString(0));
                                                if(!result.equals("SUCESSO")) Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();
                                                result = database.Remover("pedidos","ID=" + rs.getString(0));
                                                if(!result.equals("SUCESSO")) Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();
                                            }

                                        }

                                        // The dialog closes whether the order opened, was deleted,
                                        // or the header step stopped with a toast.
                                        canCloseDialog(dialog,true);

                                    } else {
                                        Toast.makeText(getApplicationContext(), "O pedido não pode ser capturado, tente novamente", Toast.LENGTH_SHORT).show();
                                        // The dialog stays open so the same order can be fetched
                                        // again.
                                        canCloseDialog(dialog, false);
                                    }

                                }
                            }
                        })
                        .setNegativeButton("Fechar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                canCloseDialog(dialog,true);
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

            }
            else  Toast.makeText(getApplicationContext(), "Nenhuma informação foi encontrada, tente novamente", Toast.LENGTH_SHORT).show();
        } else  Toast.makeText(getApplicationContext(), "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();

    }

    /**
     * Downloads purchase order compra (WS Compras, ComprasItens) into compras and compras_itens,
     * replacing that order's rows; its pesagens stay. True when stored.
     */
    public boolean BaixarCompra(final Integer compra) {

        soapobject = null;

        // First call fetches the purchase header. Like every server call in this class it runs on
        // a helper thread that is joined at once.
        Thread t = new Thread() {
            public void run() {
                try {
                    soapobject = new WebService().Compras(colaborador, empresa, compra, ip_conexao);
                } catch (Exception ex) { ex.getMessage(); }
            }};
        try {
            t.start();
            t.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // A null response covers both a failed request and an exception in the helper thread.
        if (soapobject == null) {
            Toast.makeText(getApplicationContext(), "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Property 1 holds the rows; with none, the number is reported as not found and nothing
        // local changes.
        SoapObject rootSos = (SoapObject) soapobject.getProperty(1);

        if (rootSos.getPropertyCount() == 0) {
            Toast.makeText(getApplicationContext(), "Pedido de compra não encontrado", Toast.LENGTH_SHORT).show();
            return false;
        }

        try {
            // Only the first header row is read, for NFENRNOTA and NFE_DATA.
            SoapObject realRec = (SoapObject) ((SoapObject) rootSos.getProperty(0)).getProperty(0);

            NFENRNOTA = realRec.getProperty("NFENRNOTA").toString();

            // "2024-05-08T10:30:00" and "2024-05-08 10:30:00" are both kept as yyyy-MM-dd HH:mm:ss
            NFE_DATA = null;
            // NFE_DATA stays null when the field is missing or cannot be parsed, and that null is
            // what gets stored in compras.
            try {
                SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                NFE_DATA = dt.format(dt.parse(realRec.getProperty("NFE_DATA").toString().replace("T", " ")));
            } catch (Exception ex) {}

            // Cleared so that a null after the second call means the item request failed.
            soapobject = null;

            Thread t2 = new Thread() {
                public void run() {
                    try {
                        soapobject = new WebService().ComprasItens(colaborador, empresa, compra, ip_conexao);
                    } catch (Exception ex) { ex.getMessage(); }
                }};
            // The join here is inside the outer try, so an interruption ends in the error toast
            // and a false result.
            t2.start();
            t2.join();

            if (soapobject == null) {
                Toast.makeText(getApplicationContext(), "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();
                return false;
            }

            // The same three-value key limits both deletes and starts the header insert. Bound
            // arguments keep these values out of the SQL text.
            Object[] chave = new Object[]{colaborador, empresa, compra};

            // Items are removed first, then the header, and the new header is inserted before any
            // item. Each statement runs on its own, so when an item insert fails midway the header
            // and earlier items stay and the method returns false.
            database.db.execSQL("DELETE FROM compras_itens WHERE COLABORADOR=? AND EMPRESA=? AND PEDIDO=?", chave);
            database.db.execSQL("DELETE FROM compras WHERE COLABORADOR=? AND EMPRESA=? AND PEDIDO=?", chave);
            database.db.execSQL("INSERT INTO compras (COLABORADOR, EMPRESA, PEDIDO, NFENRNOTA, NFE_DATA) VALUES (?, ?, ?, ?, ?)",
                    new Object[]{colaborador, empresa, compra, NFENRNOTA, NFE_DATA});

            // Property 1 of the item response. An order without items keeps just its header row
            // and still returns true.
            rootSos = (SoapObject) soapobject.getProperty(1);

            if (rootSos.getPropertyCount() > 0) {

                SoapObject diffgram = (SoapObject) rootSos.getProperty(0);

                for (int i = 0; i < diffgram.getPropertyCount(); i++) {
                    realRec = (SoapObject) diffgram.getProperty(i);

                    // PRODUTO and QTDE are stored as the text received; NOME_ECOMMERCE goes
                    // through RemoverAcentos.remover first.
                    database.db.execSQL("INSERT INTO compras_itens (COLABORADOR, EMPRESA, PEDIDO, PRODUTO, QTDE, NOME_ECOMMERCE) VALUES (?, ?, ?, ?, ?, ?)",
                            new Object[]{colaborador, empresa, compra, realRec.getProperty("PRODUTO").toString(), realRec.getProperty("QTDE").toString(), RemoverAcentos.remover(realRec.getProperty("NOME_ECOMMERCE").toString())});
                }
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Erro: " + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * Records the end of a successful chain. tipo_atualizacao 1 writes
     * BASE_DADOS_ATUALIZACAO_PRODUTOS and any other value writes
     * BASE_DADOS_ATUALIZACAO_FINANCEIRA, both with the current time in the pattern MenuVendedor
     * parses. The alert's OK rebuilds the menu so the new time appears in the database entry.
     */
    public void BaseAtualizada() {

        SimpleDateFormat dt1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();

        String etapa = "";

        // Title example: 1 gives Atualização de Produtos, 2 gives Atualização Financeira, and any
        // other value such as -1 keeps the plain Atualização.
        if(tipo_atualizacao == 1){
            etapa = "Atualização de Produtos";
        } else {
            etapa = "Atualização";
        }

        if(tipo_atualizacao == 2){
            etapa = "Atualização Financeira";
        }

        if(tipo_atualizacao == 1) {
            // The timestamp pattern must match the one MenuVendedor parses, or the subtitle falls
            // back to adding nothing for that date.
            result = database.Executar("UPDATE login SET BASE_DADOS_ATUALIZACAO_PRODUTOS='" + dt1.format(date) +"' WHERE COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa);
        } else {
            result = database.Executar("UPDATE login SET BASE_DADOS_ATUALIZACAO_FINANCEIRA='" + dt1.format(date) +"' WHERE COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa);
        }

        // On failure only a toast with the returned text shows, and the menu keeps its old
        // subtitle.
        if(result.equals("SUCESSO")) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
            alertDialogBuilder.setTitle(etapa);
            alertDialogBuilder.setMessage("A Base de dados foi atualizada com sucesso!")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            canCloseDialog(dialog,true);
                            MenuVendedor();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

        } else  Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();

    }

    /**
     * Opens AtualizarAppActivity with the five session keys. It is reached from the outdated-app
     * alert in the database update dialog.
     */
    public void atualizarApp() {

        Bundle params = new Bundle();

        params.putInt("colaborador", colaborador);
        params.putInt("empresa", empresa);
        params.putString("nome", nome);
        params.putString("ip_conexao", ip_conexao);
        params.putInt("funcao", funcao);

        Intent intent = new Intent(MainActivity.this, AtualizarAppActivity.class);
        intent.putExtras(params);

        startActivity(intent);
    }

    /**
     * Works by reflection on the private mShowing field, looked up on the superclass of the
     * dialog's runtime class, which is Dialog for an android.app.AlertDialog. A lookup or access
     * failure prints the stack trace and leaves the field as it was, so the click closes the
     * dialog as usual. Once a handler has passed false, a later call with true is needed before
     * the dialog can close.
     */
    private void canCloseDialog(DialogInterface dialog, boolean can) {
        try {
            Field field = dialog.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            // Setting mShowing decides whether the button click closes the dialog or keeps it open.
            field.set(dialog, can);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     ********************************************
     * Clientes Atualiza
     * Clientes Formas Pagamento
     ********************************************
     */

    private class ClientesAtualiza extends AsyncTask<String, Void, Boolean > {

        /**
         * Step 1 of the financial chain. The download runs on an extra thread joined inside
         * doInBackground, and the method returns true in every case, so onPostExecute judges
         * success only by whether soapobject was filled.
         */
        @Override
        protected Boolean doInBackground(String... params) {

            soapobject = null;

            Thread t = new Thread() {
                public void run() {
                    try {

                        WebService ws = new WebService();

                        soapobject = ws.Clientes(
                                colaborador,
                                empresa,
                                ip_conexao
                        );

                    } catch (Exception ex) { ex.getMessage(); }
                }};
            try {
                t.start();
                t.join();
            } catch (InterruptedException e) {
                // An interrupted join is only read and dropped; soapobject may still be null then,
                // and onPostExecute reports a connection problem.
                e.getMessage();
            }

            return true;
        }

        @Override
        protected void onPreExecute() {
        super.onPreExecute();

            // running is set as soon as the step begins; this step's cancel listener is the only
            // code in it that clears it.
            running = true;

            ClientesProgressDialog = ProgressDialog.show(MainActivity.this, "Atualizar Base de Dados", "Passo 1 de 11 - Atualizando clientes, aguarde...");
            // The dialog cannot be cancelled, so the menu stays covered and no second update can
            // start while this chain runs.
            ClientesProgressDialog.setCancelable(false);
            ClientesProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    running = false;
                }
            });
        }

        @Override
        protected void onPostExecute(final Boolean result_controle) {

            // Replaces the clients of this colaborador and empresa: the old rows are deleted, then
            // each downloaded row is inserted. The first failed insert stops the loop, deletes the
            // rows again and ends the chain with a toast, while full success starts step 2. An
            // answer with no rows deletes nothing, shows nothing and ends the chain here.
            if(result_controle){

                if (soapobject != null) {

                    SoapObject rootSos = (SoapObject) soapobject.getProperty(1);

                    if (rootSos.getPropertyCount() > 0) {

                        SoapObject diffgram= (SoapObject)rootSos.getProperty(0);
                        int clientes = diffgram.getPropertyCount();

                        ClientesAtualizados = false;

                        String etapa = "Clientes";

                        // Old rows go before any new row is inserted. If the delete itself fails,
                        // its text is shown and the chain stops.
                        result = database.Remover("clientes", "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa);

                        if (result.equals("SUCESSO")) {

                            for(int i=0;i<clientes;i++) {
                                SoapObject realRec= (SoapObject) diffgram.getProperty(i);

                                try {

                                    // Optional fields start with defaults and are read each in its
                                    // own try, so a missing or unparseable value keeps its
                                    // default: 0 or 0.0 for numbers, an empty string for text, and
                                    // -1 for the default delivery shift.
                                    Double pedido_minimo = 0.0;
                                    Double limite_credito = 0.0;
                                    Double total_em_aberto = 0.0;
                                    Double desconto = 0.0;
                                    Double ordemrota = 0.0;
                                    Integer turno_padrao = -1;

                                    String nome_cliente = "";
                                    try {
                                        nome_cliente = realRec.getProperty("NOME_CLIENTE").toString();
                                    } catch (Exception ex) {}

                                    String dia_atendimento = "";
                                    try {
                                        dia_atendimento = realRec.getProperty("DIA_ATENDIMENTO").toString();
                                    } catch (Exception ex) {}

                                    String hora_atendimento = "";
                                    try {
                                        hora_atendimento = realRec.getProperty("HORA_ATENDIMENTO").toString();
                                    } catch (Exception ex) {}

                                    Integer segmento = 0;
                                    try {
                                        segmento = Integer.valueOf( realRec.getProperty("SEGMENTO").toString() );
                                    } catch (Exception ex) {}

                                    String segmento_titulo = "";
                                    try {
                                        segmento_titulo = realRec.getProperty("SEGMENTO_TITULO").toString();
                                    } catch (Exception ex) {}

                                    try {
                                        pedido_minimo = Double.valueOf( realRec.getProperty("PEDIDO_MINIMO").toString() );
                                    } catch (Exception ex) {}

                                    try {
                                        limite_credito = Double.valueOf( realRec.getProperty("LIMITE_CREDITO").toString() );
                                    } catch (Exception ex) {}

                                    try {
                                        total_em_aberto = Double.valueOf( realRec.getProperty("TOTAL_EM_ABERTO").toString() );
                                    } catch (Exception ex) {}

                                    try {
                                        desconto = Double.valueOf( realRec.getProperty("DESCONTO").toString() );
                                    } catch (Exception ex) {}

                                    try {
                                        ordemrota = Double.valueOf( realRec.getProperty("ORDEMROTA").toString() );
                                    } catch (Exception ex) {}

                                    Integer estado = 0;
                                    try {
                                        estado = Integer.valueOf( realRec.getProperty("ESTADO").toString() );
                                    } catch (Exception ex) {}

                                    String data_ultima_justificativa = "";
                                    try {
                                        data_ultima_justificativa = realRec.getProperty("DATA_ULTIMA_JUSTIFICATIVA").toString();
                                    } catch (Exception ex) {}

                                    String data_ultimo_pedido = "";
                                    try {
                                        data_ultimo_pedido = realRec.getProperty("DATA_ULTIMO_PEDIDO").toString();
                                    } catch (Exception ex) {}

                                    String pauta_minima = "";
                                    try {
                                        pauta_minima = realRec.getProperty("PAUTA_MINIMA").toString();
                                    } catch (Exception ex) {}

                                    Integer pauta = 0;
                                    try {
                                        pauta = Integer.valueOf( realRec.getProperty("PAUTA").toString() );
                                    } catch (Exception ex) {}

                                    Integer bairro = 0;
                                    try {
                                        bairro = Integer.valueOf( realRec.getProperty("BAIRRO").toString() );
                                    } catch (Exception ex) {}

                                    Integer taxa_entrega_isenta = 0;
                                    try {
                                        // Boolean.valueOf accepts only true in any letter case, so
                                        // True stores 1 while false, 1 or a missing field store 0.
                                        taxa_entrega_isenta = Boolean.valueOf( realRec.getProperty("TAXA_ENTREGA_ISENTA").toString() ) ? 1:0;
                                    } catch (Exception ex) {}

                                    Integer dias_entrega = 0;
                                    try {
                                        dias_entrega = Integer.valueOf( realRec.getProperty("DIAS_ENTREGA").toString() );
                                    } catch (Exception ex) {}

                                    Integer canal_cadastro = 0;
                                    try {
                                        canal_cadastro = Integer.valueOf( realRec.getProperty("CANAL_CADASTRO").toString() );
                                    } catch (Exception ex) {}

                                    String canal_ecommerce = "";
                                    try {
                                        canal_ecommerce = realRec.getProperty("CANALECOMMERCE").toString();
                                    } catch (Exception ex) {}

                                    String ativo = "";
                                    try {
                                        ativo = realRec.getProperty("ATIVO").toString();
                                    } catch (Exception ex) {}

                                    try {
                                        turno_padrao = Integer.valueOf( realRec.getProperty("TURNO_ENTREGA_PADRAO").toString() );
                                    } catch (Exception ex) {}

                                    String endereco_manual = "";
                                    try {
                                        endereco_manual = realRec.getProperty("ENDERECO_ALTERNATIVO").toString();
                                    } catch (Exception ex) {}

                                    Integer requer_agendamento = 0;
                                    try {
                                        requer_agendamento = Boolean.valueOf( realRec.getProperty("REQUER_AGENDAMENTO").toString() ) ? 1:0;
                                    } catch (Exception ex) {}

                                    // ksoap2 renders an empty or nil element as text containing
                                    // anyType, so such a value is stored as an empty alternative
                                    // address.
                                    if(endereco_manual.contains("anyType")){
                                        endereco_manual = "";
                                    }

                                    // MATRICULA, CODIGO_PESSOAL and FISICA_JURIDICA are read
                                    // without a default. A missing one throws, and the catch below
                                    // turns that into a failed step.
                                    result = database.Adicionar("clientes",
                                            new String[]{"COLABORADOR",
                                                    "EMPRESA",
                                                    "MATRICULA",
                                                    "CODIGO_PESSOAL",
                                                    "FISICA_JURIDICA",
                                                    "DIA_ATENDIMENTO",
                                                    "HORA_ATENDIMENTO",
                                                    "NOME_CLIENTE",
                                                    "SEGMENTO",
                                                    "SEGMENTO_TITULO",
                                                    "PEDIDO_MINIMO",
                                                    "LIMITE_CREDITO",
                                                    "TOTAL_EM_ABERTO",
                                                    "DESCONTO",
                                                    "ORDEMROTA",
                                                    "ESTADO",
                                                    "DATA_ULTIMA_JUSTIFICATIVA",
                                                    "DATA_ULTIMO_PEDIDO",
                                                    "PAUTA_MINIMA",
                                                    "PAUTA",
                                                    "BAIRRO",
                                                    "TAXA_ENTREGA_ISENTA",
                                                    "DIAS_ENTREGA",
                                                    "CANAL_CADASTRO",
                                                    "CANALECOMMERCE",
                                                    "ATIVO",
                                                    "TURNO_ENTREGA_PADRAO",
                                                    "ENDERECO_ALTERNATIVO",
                                                    "REQUER_AGENDAMENTO"},
                                            new String[]{String.valueOf(colaborador),
                                                    String.valueOf(empresa),
                                                    realRec.getProperty("MATRICULA").toString(),
                                                    realRec.getProperty("CODIGO_PESSOAL").toString(),
                                                    realRec.getProperty("FISICA_JURIDICA").toString(),
                                                    dia_atendimento,
                                                    hora_atendimento,
                                                    RemoverAcentos.remover(nome_cliente),
                                                    String.valueOf(segmento),
                                                    String.valueOf(segmento_titulo),
                                                    String.valueOf(pedido_minimo),
                                                    String.valueOf(limite_credito),
                                                    String.valueOf(total_em_aberto),
                                                    String.valueOf(desconto),
                                                    String.valueOf(ordemrota),
                                                    String.valueOf(estado),
                                                    "'" + data_ultima_justificativa + "'",
                                                    "'" + data_ultimo_pedido + "'",
                                                    pauta_minima,
                                                    String.valueOf(pauta),
                                                    String.valueOf(bairro),
                                                    String.valueOf(taxa_entrega_isenta),
                                                    String.valueOf(dias_entrega),
                                                    String.valueOf(canal_cadastro),
                                                    canal_ecommerce,
                                                    ativo,
                                                    String.valueOf(turno_padrao),
                                                    RemoverAcentos.remover(endereco_manual),
                                                    String.valueOf(requer_agendamento)});

                                    if(result.equals("SUCESSO")) {
                                        ClientesAtualizados = true;
                                    } else {
                                        ClientesAtualizados = false;
                                        Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();
                                        break;
                                    }
                                } catch (Exception e) {
                                    ClientesAtualizados = false;
                                    Toast.makeText(getApplicationContext(), "Erro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                    break;
                                }
                            }

                            // A true flag here means every row was inserted, since any failure
                            // broke out of the loop with the flag false.
                            if(ClientesAtualizados) {
                                Toast.makeText(getApplicationContext(), etapa + " atualizados com sucesso!", Toast.LENGTH_LONG).show();
                                // Executing the next task runs its onPreExecute, and with it the
                                // next progress dialog, before this step's dialog is dismissed
                                // below, so the screen stays covered between steps.
                                if (mClientesFormasPagamentoAtualizaTask == null) {
                                    mClientesFormasPagamentoAtualizaTask = new ClientesFormasPagamentoAtualiza();
                                    mClientesFormasPagamentoAtualizaTask.execute();
                                }
                            } else  {
                                // The rows are deleted again so the table holds none for this
                                // colaborador and empresa rather than a partial list.
                                result = database.Remover("clientes", "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa);
                                Toast.makeText(getApplicationContext(), "Ocorreu um erro, tente novamente", Toast.LENGTH_LONG).show();
                            }

                        } else Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();
                    }

                } else Toast.makeText(getApplicationContext(), "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();

            } else Toast.makeText(getApplicationContext(), "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();

            ClientesProgressDialog.dismiss();
            // Cleared last so a later update can create this step again.
            mClientesAtualizaTask = null;
        }

        /**
         * Same cleanup as the end of onPostExecute: the task field is cleared and the progress
         * dialog dismissed.
         */
        @Override
        protected void onCancelled() {
            mClientesAtualizaTask = null;
            ClientesProgressDialog.dismiss();
        }

    }

    /**
     * Step 2: replaces clientes_formas_pagamento rows for this colaborador and empresa, then
     * starts step 3. It follows the download, delete, insert and roll-back pattern of step 1,
     * including ending the chain when the answer has no rows.
     */
    private class ClientesFormasPagamentoAtualiza extends AsyncTask<String, Void, Boolean > {

        @Override
        protected Boolean doInBackground(String... params) {

            // Cleared so that only this step's response can be read in onPostExecute.
            soapobject = null;

            Thread t = new Thread() {
                public void run() {
                    try {

                        WebService ws = new WebService();

                        soapobject = ws.ClientesFormasPagamento(
                                colaborador,
                                empresa,
                                0,
                                ip_conexao
                        );

                    } catch (Exception ex) { ex.getMessage(); }
                }};
            try {
                t.start();
                t.join();
            } catch (InterruptedException e) {
                e.getMessage();
            }

            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            running = true;

            // Like the other steps, the dialog cannot be cancelled while the chain runs.
            ClientesFormasPagamentoProgressDialog = ProgressDialog.show(MainActivity.this, "Atualizar Base de Dados", "Passo 2 de 11 - Atualizando formas de pagamento, aguarde...");
            ClientesFormasPagamentoProgressDialog.setCancelable(false);
            ClientesFormasPagamentoProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    running = false;
                }
            });
        }

        @Override
        protected void onPostExecute(final Boolean result_controle) {

            if(result_controle){

                if (soapobject != null) {

                    SoapObject rootSos = (SoapObject) soapobject.getProperty(1);

                    if (rootSos.getPropertyCount() > 0) {

                        SoapObject diffgram= (SoapObject)rootSos.getProperty(0);
                        int controles = diffgram.getPropertyCount();

                        ClientesFormasPagamentoAtualizados = false;

                        String etapa = "Formas de pagamento";

                        // Removes only this colaborador's and empresa's rows before the insert
                        // loop.
                        result = database.Remover("clientes_formas_pagamento", "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa);

                        if (result.equals("SUCESSO")) {

                            for(int i=0;i<controles;i++) {
                                SoapObject realRec= (SoapObject) diffgram.getProperty(i);

                                try {

                                    // The numeric fields default to 0 and PRAZO and CPF_RIC to an
                                    // empty string. CLIENTE, CODIGO and MEIO are required, and a
                                    // missing one fails the step.
                                    Integer vencimento_especifico = 0;
                                    try {
                                        vencimento_especifico = Integer.valueOf( realRec.getProperty("VENCIMENTO_ESPECIFICO").toString() );
                                    } catch (Exception ex) {}

                                    Integer dividir_por = 0;
                                    try {
                                        dividir_por = Integer.valueOf( realRec.getProperty("DIVIDIR_POR").toString() );
                                    } catch (Exception ex) {}

                                    Integer intervalos = 0;
                                    try {
                                        intervalos = Integer.valueOf( realRec.getProperty("INTERVALOS").toString() );
                                    } catch (Exception ex) {}

                                    Integer vencimento1 = 0;
                                    try {
                                        vencimento1 = Integer.valueOf( realRec.getProperty("VENCIMENTO1").toString() );
                                    } catch (Exception ex) {}

                                    Integer vencimento2 = 0;
                                    try {
                                        vencimento2 = Integer.valueOf( realRec.getProperty("VENCIMENTO2").toString() );
                                    } catch (Exception ex) {}

                                    String prazo = "";
                                    try {
                                        prazo = realRec.getProperty("PRAZO").toString();
                                    } catch (Exception ex) {}

                                    String cpf_ric = "";
                                    try {
                                        cpf_ric = realRec.getProperty("CPF_RIC").toString();
                                    } catch (Exception ex) {}

                                    result = database.Adicionar("clientes_formas_pagamento",
                                            new String[]{"COLABORADOR",
                                                    "EMPRESA",
                                                    "CLIENTE",
                                                    "CODIGO",
                                                    "MEIO",
                                                    "VENCIMENTO_ESPECIFICO",
                                                    "DIVIDIR_POR",
                                                    "INTERVALOS",
                                                    "VENCIMENTO1",
                                                    "VENCIMENTO2",
                                                    "PRAZO",
                                                    "CPF_RIC"},
                                            new String[]{String.valueOf(colaborador),
                                                    String.valueOf(empresa),
                                                    realRec.getProperty("CLIENTE").toString(),
                                                    realRec.getProperty("CODIGO").toString(),
                                                    realRec.getProperty("MEIO").toString(),
                                                    String.valueOf(vencimento_especifico),
                                                    String.valueOf(dividir_por),
                                                    String.valueOf(intervalos),
                                                    String.valueOf(vencimento1),
                                                    String.valueOf(vencimento2),
                                                    prazo,
                                                    cpf_ric});

                                    if (result.equals("SUCESSO")) {
                                        ClientesFormasPagamentoAtualizados = true;
                                    } else {
                                        ClientesFormasPagamentoAtualizados = false;
                                        Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();
                                        break;
                                    }
                                } catch (Exception e) {
                                    ClientesFormasPagamentoAtualizados = false;
                                    Toast.makeText(getApplicationContext(), "Erro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                    break;
                                }
                            }

                            if (ClientesFormasPagamentoAtualizados) {
                                Toast.makeText(getApplicationContext(), etapa + " atualizadas com sucesso!", Toast.LENGTH_LONG).show();
                                // Full success starts step 3; as in step 1, the next dialog
                                // appears before this one is dismissed.
                                if (mClientesFaturasAbertoAtualizaTask == null) {
                                    mClientesFaturasAbertoAtualizaTask = new ClientesFaturasAbertoAtualiza();
                                    mClientesFaturasAbertoAtualizaTask.execute();
                                }
                            } else {
                                // On failure the table is emptied for this colaborador and empresa
                                // and the chain stops.
                                result = database.Remover("clientes_formas_pagamento", "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa);
                                Toast.makeText(getApplicationContext(), "Ocorreu um erro, tente novamente", Toast.LENGTH_LONG).show();
                            }

                        } else Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();
                    }

                } else Toast.makeText(getApplicationContext(), "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();
            } else Toast.makeText(getApplicationContext(), "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();

            ClientesFormasPagamentoProgressDialog.dismiss();
            mClientesFormasPagamentoAtualizaTask = null;
        }

        @Override
        protected void onCancelled() {
            mClientesFormasPagamentoAtualizaTask = null;
            ClientesFormasPagamentoProgressDialog.dismiss();
        }

    }

    /**
     ********************************************
     * Clientes Faturas em Aberto
     * Bairros e Entrega
     * Meios de Pagamento
     ********************************************
     */

    private class ClientesFaturasAbertoAtualiza extends AsyncTask<String, Void, Boolean> {

        /**
         * Step 3: replaces clientes_fatura_aberto rows for this colaborador and empresa. Unlike
         * steps 1 and 2, an answer with no rows leaves the stored rows as they are and moves
         * straight on to step 4.
         */
        @Override
        protected Boolean doInBackground(String... params) {

            soapobject = null;

            Thread t = new Thread() {
                public void run() {
                    try {

                        WebService ws = new WebService();

                        soapobject = ws.ClientesFaturasAberto(
                                colaborador,
                                empresa,
                                ip_conexao
                        );

                    } catch (Exception ex) { ex.getMessage(); }
                }
            };
            try {
                t.start();
                t.join();
            } catch (InterruptedException e) {
                e.getMessage();
            }

            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            running = true;

            // The step labels count 11 across both chains: a financial run shows steps 1 to 5 and
            // a products run steps 6 to 11, so one run never shows every label.
            ClientesFaturasAbertoProgressDialog = ProgressDialog.show(MainActivity.this, "Atualizar Base de Dados", "Passo 3 de 11 - Atualizando faturas em aberto dos clientes, aguarde...");
            ClientesFaturasAbertoProgressDialog.setCancelable(false);
            ClientesFaturasAbertoProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    running = false;
                }
            });
        }

        @Override
        protected void onPostExecute(final Boolean result_controle) {

            if(result_controle){

                if (soapobject != null) {

                    SoapObject rootSos = (SoapObject) soapobject.getProperty(1);

                    if (rootSos.getPropertyCount() > 0) {

                        SoapObject diffgram = (SoapObject) rootSos.getProperty(0);
                        int controles = diffgram.getPropertyCount();

                        ClientesFaturasAbertoAtualizados = false;

                        String etapa = "Faturas em aberto dos clientes";

                        result = database.Remover("clientes_fatura_aberto", "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa);

                        if (result.equals("SUCESSO")) {

                            for (int i = 0; i < controles; i++) {
                                SoapObject realRec = (SoapObject) diffgram.getProperty(i);

                                String liberar_ate = "";
                                try {
                                    liberar_ate = realRec.getProperty("LIBERAR_ATE").toString();
                                } catch (Exception ex) {
                                }

                                // An empty or missing LIBERAR_ATE falls back to DATA_VENCIMENTO,
                                // so rows without a release date carry their due date in that
                                // column.
                                if (liberar_ate.equals("")) {
                                    liberar_ate = realRec.getProperty("DATA_VENCIMENTO").toString();
                                }

                                Integer pago = 0;
                                try {
                                    // PAGO becomes 1 only for a value Boolean.valueOf reads as
                                    // true; any other or missing value gives 0.
                                    pago = Boolean.valueOf(realRec.getProperty("PAGO").toString()) ? 1 : 0;
                                } catch (Exception ex) {
                                }

                                // CLIENTE, NUMERO_FATURA, DATALCTO, VALOR, MEIO_PGTO and
                                // DATA_VENCIMENTO are read directly inside this try, so a missing
                                // one fails the step.
                                try {

                                    result = database.Adicionar("clientes_fatura_aberto",
                                            new String[]{"COLABORADOR",
                                                    "EMPRESA",
                                                    "CLIENTE",
                                                    "NUMERO_FATURA",
                                                    "DATALCTO",
                                                    "VALOR",
                                                    "MEIO_PGTO",
                                                    "DATA_VENCIMENTO",
                                                    "LIBERAR_ATE",
                                                    "PAGO"},
                                            new String[]{String.valueOf(colaborador),
                                                    String.valueOf(empresa),
                                                    realRec.getProperty("CLIENTE").toString(),
                                                    realRec.getProperty("NUMERO_FATURA").toString(),
                                                    realRec.getProperty("DATALCTO").toString(),
                                                    realRec.getProperty("VALOR").toString(),
                                                    realRec.getProperty("MEIO_PGTO").toString(),
                                                    realRec.getProperty("DATA_VENCIMENTO").toString(),
                                                    liberar_ate,
                                                    String.valueOf(pago)});

                                    if (result.equals("SUCESSO")) {
                                        ClientesFaturasAbertoAtualizados = true;
                                    } else {
                                        ClientesFaturasAbertoAtualizados = false;
                                        Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();
                                        break;
                                    }
                                } catch (Exception e) {
                                    ClientesFaturasAbertoAtualizados = false;
                                    Toast.makeText(getApplicationContext(), "Erro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                    break;
                                }
                            }

                            if (ClientesFaturasAbertoAtualizados) {
                                Toast.makeText(getApplicationContext(), etapa + " atualizadas com sucesso!", Toast.LENGTH_LONG).show();
                                if (mBairrosEntregaAtualizaTask == null) {
                                    mBairrosEntregaAtualizaTask = new BairrosEntregaAtualiza();
                                    mBairrosEntregaAtualizaTask.execute();
                                }
                            } else {
                                // On failure the table is emptied for this colaborador and empresa
                                // and the chain stops with a toast.
                                result = database.Remover("clientes_fatura_aberto", "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa);
                                Toast.makeText(getApplicationContext(), "Ocorreu um erro, tente novamente", Toast.LENGTH_LONG).show();
                            }

                        } else Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();
                    } else if (mBairrosEntregaAtualizaTask == null) {
                        mBairrosEntregaAtualizaTask = new BairrosEntregaAtualiza();
                        mBairrosEntregaAtualizaTask.execute();
                    }

                } else Toast.makeText(getApplicationContext(), "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();

            } else Toast.makeText(getApplicationContext(), "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();

            // Here the field is cleared before the dialog is dismissed; the order does not matter
            // because the next step is already running.
            mClientesFaturasAbertoAtualizaTask = null;
            ClientesFaturasAbertoProgressDialog.dismiss();
        }

        @Override
        protected void onCancelled() {
            mClientesFaturasAbertoAtualizaTask = null;
            ClientesFaturasAbertoProgressDialog.dismiss();
        }

    }

    /**
     * Step 4: replaces the whole bairros_entrega table, since both deletes pass no where clause,
     * so its rows are shared by every colaborador and empresa on the device. Only bairro is
     * required; every other field has a default.
     */
    private class BairrosEntregaAtualiza extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {

            soapobject = null;

            Thread t = new Thread() {
                public void run() {
                    try {

                        WebService ws = new WebService();

                        soapobject = ws.BairrosEntrega(
                                colaborador,
                                empresa,
                                ip_conexao
                        );

                    } catch (Exception ex) { ex.getMessage(); }
                }
            };
            try {
                t.start();
                t.join();
            } catch (InterruptedException e) {
                e.getMessage();
            }

            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            running = true;

            // Same as the other steps: the dialog cannot be cancelled while the step runs.
            BairrosEntregaProgressDialog = ProgressDialog.show(MainActivity.this, "Atualizar Base de Dados", "Passo 4 de 11 - Atualizando bairros de entrega, aguarde...");
            BairrosEntregaProgressDialog.setCancelable(false);
            BairrosEntregaProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    running = false;
                }
            });
        }

        @Override
        protected void onPostExecute(final Boolean result_controle) {

            if(result_controle){

                if (soapobject != null) {

                    SoapObject rootSos = (SoapObject) soapobject.getProperty(1);

                    if (rootSos.getPropertyCount() > 0) {

                        SoapObject diffgram = (SoapObject) rootSos.getProperty(0);
                        int controles = diffgram.getPropertyCount();

                        BairrosEntregaAtualizados = false;

                        String etapa = "Bairros de entrega";

                        // A null where clause removes every row of the table.
                        result = database.Remover("bairros_entrega", null);

                        if (result.equals("SUCESSO")) {

                            for (int i = 0; i < controles; i++) {
                                SoapObject realRec = (SoapObject) diffgram.getProperty(i);

                                try {

                                    // The express and entreganodia flags follow Boolean.valueOf.
                                    // Money and minimum-order text fields default to 0, day counts
                                    // and shift to 0, and time fields to an empty string.
                                    Integer express = 0;
                                    try {
                                        express = Boolean.valueOf(realRec.getProperty("express").toString()) ? 1 : 0;
                                    } catch (Exception ex) {
                                    }

                                    String taxa = "";
                                    try {
                                        taxa = realRec.getProperty("taxa").toString();
                                    } catch (Exception ex) {
                                    }

                                    Integer dias = 0;
                                    try {
                                        dias = Integer.valueOf(realRec.getProperty("dias").toString());
                                    } catch (Exception ex) {
                                    }

                                    String pedido_minimo_express = "0";
                                    try {
                                        pedido_minimo_express = realRec.getProperty("pedido_minimo_express").toString();
                                    } catch (Exception ex) {
                                    }

                                    String vlr_lib_tx_expr = "0";
                                    try {
                                        vlr_lib_tx_expr = realRec.getProperty("vlr_lib_tx_expr").toString();
                                    } catch (Exception ex) {
                                    }

                                    String taxa_normal = "0";
                                    try {
                                        taxa_normal = realRec.getProperty("taxa_normal").toString();
                                    } catch (Exception ex) {
                                    }

                                    Integer dias_normal = 0;
                                    try {
                                        dias_normal = Integer.valueOf(realRec.getProperty("dias_normal").toString());
                                    } catch (Exception ex) {
                                    }

                                    Integer turno_entrega = 0;
                                    try {
                                        turno_entrega = Integer.valueOf(realRec.getProperty("turno_entrega").toString());
                                    } catch (Exception ex) {
                                    }

                                    String pedido_minimo_normal = "0";
                                    try {
                                        pedido_minimo_normal = realRec.getProperty("pedido_minimo_normal").toString();
                                    } catch (Exception ex) {
                                    }

                                    String vlr_lib_tx_norm = "0";
                                    try {
                                        vlr_lib_tx_norm = realRec.getProperty("vlr_lib_tx_norm").toString();
                                    } catch (Exception ex) {
                                    }

                                    String tempo_express = "";
                                    try {
                                        tempo_express = realRec.getProperty("tempo_express").toString();
                                    } catch (Exception ex) {
                                    }

                                    String hInicial = "";
                                    try {
                                        hInicial = realRec.getProperty("hInicial").toString();
                                    } catch (Exception ex) {
                                    }

                                    String hFinal = "";
                                    try {
                                        hFinal = realRec.getProperty("hFinal").toString();
                                    } catch (Exception ex) {
                                    }

                                    String tempo_normal = "";
                                    try {
                                        tempo_normal = realRec.getProperty("tempo_normal").toString();
                                    } catch (Exception ex) {
                                    }

                                    String hInicialNormal = "";
                                    try {
                                        hInicialNormal = realRec.getProperty("hInicialNormal").toString();
                                    } catch (Exception ex) {
                                    }

                                    String hFinalNormal = "";
                                    try {
                                        hFinalNormal = realRec.getProperty("hFinalNormal").toString();
                                    } catch (Exception ex) {
                                    }

                                    Integer entreganodia = 0;
                                    try {
                                        entreganodia = Boolean.valueOf(realRec.getProperty("entreganodia").toString()) ? 1 : 0;
                                    } catch (Exception ex) {
                                    }

                                    String taxa_entreganodia = "";
                                    try {
                                        taxa_entreganodia = realRec.getProperty("taxa_entreganodia").toString();
                                    } catch (Exception ex) {
                                    }

                                    Integer dias_entreganodia = 0;
                                    try {
                                        dias_entreganodia = Integer.valueOf(realRec.getProperty("dias_entreganodia").toString());
                                    } catch (Exception ex) {
                                    }

                                    String pedido_minimo_entreganodia = "0";
                                    try {
                                        pedido_minimo_entreganodia = realRec.getProperty("pedido_minimo_entreganodia").toString();
                                    } catch (Exception ex) {
                                    }

                                    String vlr_lib_tx_entreganodia = "0";
                                    try {
                                        vlr_lib_tx_entreganodia = realRec.getProperty("vlr_lib_tx_entreganodia").toString();
                                    } catch (Exception ex) {
                                    }

                                    String tempo_EntregaNoDia = "";
                                    try {
                                        tempo_EntregaNoDia = realRec.getProperty("tempo_EntregaNoDia").toString();
                                    } catch (Exception ex) {
                                    }

                                    String hInicial_EntregaNoDia = "";
                                    try {
                                        hInicial_EntregaNoDia = realRec.getProperty("hInicial_EntregaNoDia").toString();
                                    } catch (Exception ex) {
                                    }

                                    String hFinal_EntregaNoDia = "";
                                    try {
                                        hFinal_EntregaNoDia = realRec.getProperty("hFinal_EntregaNoDia").toString();
                                    } catch (Exception ex) {
                                    }

                                    // Column and value arrays are matched by position, so a new
                                    // column must be added at the same index in both arrays.
                                    result = database.Adicionar("bairros_entrega", new String[]{"bairro", "express", "taxa", "dias", "pedido_minimo_express", "vlr_lib_tx_expr", "taxa_normal", "dias_normal", "turno_entrega","pedido_minimo_normal","vlr_lib_tx_norm", "tempo_express", "hInicial","hFinal","tempo_normal","hInicialNormal","hFinalNormal","entreganodia","taxa_entreganodia", "dias_entreganodia","pedido_minimo_entreganodia","vlr_lib_tx_entreganodia", "tempo_EntregaNoDia","hInicial_EntregaNoDia","hFinal_EntregaNoDia"},
                                            new String[]{realRec.getProperty("bairro").toString(), String.valueOf(express), taxa, String.valueOf(dias), pedido_minimo_express, vlr_lib_tx_expr, taxa_normal, String.valueOf(dias_normal), String.valueOf(turno_entrega), pedido_minimo_normal, vlr_lib_tx_norm, tempo_express, hInicial, hFinal, tempo_normal, hInicialNormal, hFinalNormal, String.valueOf(entreganodia), taxa_entreganodia, String.valueOf(dias_entreganodia), pedido_minimo_entreganodia, vlr_lib_tx_entreganodia, tempo_EntregaNoDia, hInicial_EntregaNoDia, hFinal_EntregaNoDia});

                                    if (result.equals("SUCESSO")) {
                                        BairrosEntregaAtualizados = true;
                                    } else {
                                        BairrosEntregaAtualizados = false;
                                        Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();
                                        break;
                                    }
                                } catch (Exception e) {
                                    BairrosEntregaAtualizados = false;
                                    Toast.makeText(getApplicationContext(), "Erro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                    break;
                                }
                            }

                            if (BairrosEntregaAtualizados) {
                                Toast.makeText(getApplicationContext(), etapa + " atualizados com sucesso!", Toast.LENGTH_LONG).show();
                                if (mMeiosPagamentoAtualizaTask == null) {
                                    mMeiosPagamentoAtualizaTask = new MeiosPagamentoAtualiza();
                                    mMeiosPagamentoAtualizaTask.execute();
                                }
                            } else {
                                // Emptied completely on failure, like the initial delete.
                                result = database.Remover("bairros_entrega", null);
                                Toast.makeText(getApplicationContext(), "Ocorreu um erro, tente novamente", Toast.LENGTH_LONG).show();
                            }

                        } else Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();
                    } else if (mMeiosPagamentoAtualizaTask == null) {
                        mMeiosPagamentoAtualizaTask = new MeiosPagamentoAtualiza();
                        mMeiosPagamentoAtualizaTask.execute();
                    }

                } else Toast.makeText(getApplicationContext(), "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();
            } else Toast.makeText(getApplicationContext(), "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();

            mBairrosEntregaAtualizaTask = null;
            BairrosEntregaProgressDialog.dismiss();
        }

        @Override
        protected void onCancelled() {
            mBairrosEntregaAtualizaTask = null;
            BairrosEntregaProgressDialog.dismiss();
        }

    }

    /**
     * Step 5, the last financial step: replaces the whole meios_pagamento table with CODIGO and
     * FORMA_PAGAMENTO pairs, both required. The web call passes only colaborador and the address.
     * After success, or when the answer has no rows, the chain continues according to
     * tipo_atualizacao.
     */
    private class MeiosPagamentoAtualiza extends AsyncTask<String, Void, Boolean > {

        @Override
        protected Boolean doInBackground(String... params) {

            soapobject = null;

            Thread t = new Thread() {
                public void run() {
                    try {

                        WebService ws = new WebService();

                        soapobject = ws.MeiosPagamento(
                                colaborador,
                                ip_conexao
                        );

                    } catch (Exception ex) { ex.getMessage(); }
                }};
            try {
                t.start();
                t.join();
            } catch (InterruptedException e) {
                e.getMessage();
            }

            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            running = true;

            MeiosPagamentoProgressDialog = ProgressDialog.show(MainActivity.this, "Atualizar Base de Dados", "Passo 5 de 11 - Atualizando meios de pagamento, aguarde...");
            MeiosPagamentoProgressDialog.setCancelable(false);
            MeiosPagamentoProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    running = false;
                }
            });
        }

        @Override
        protected void onPostExecute(final Boolean result_controle) {

            if(result_controle){

                if (soapobject != null) {

                    SoapObject rootSos = (SoapObject) soapobject.getProperty(1);

                    if (rootSos.getPropertyCount() > 0) {

                        SoapObject diffgram = (SoapObject) rootSos.getProperty(0);
                        int controles = diffgram.getPropertyCount();

                        MeiosPagamentoAtualizados = false;

                        String etapa = "Meios de pagamento";

                        // Deletes every row, not only this colaborador's, as for bairros_entrega.
                        result = database.Remover("meios_pagamento", null);

                        if (result.equals("SUCESSO")) {

                            for (int i = 0; i < controles; i++) {
                                SoapObject realRec = (SoapObject) diffgram.getProperty(i);

                                try {

                                    result = database.Adicionar("meios_pagamento",
                                            new String[]{"CODIGO",
                                                    "FORMA_PAGAMENTO"},
                                            new String[]{realRec.getProperty("CODIGO").toString(),
                                                    realRec.getProperty("FORMA_PAGAMENTO").toString()});

                                    if (result.equals("SUCESSO")) {
                                        MeiosPagamentoAtualizados = true;
                                    } else {
                                        MeiosPagamentoAtualizados = false;
                                        Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();
                                        break;
                                    }
                                } catch (Exception e) {
                                    MeiosPagamentoAtualizados = false;
                                    Toast.makeText(getApplicationContext(), "Erro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                    break;
                                }
                            }

                            if (MeiosPagamentoAtualizados) {

                                Toast.makeText(getApplicationContext(), etapa + " atualizados com sucesso!", Toast.LENGTH_LONG).show();

                                // This is where the two update paths part. With tipo_atualizacao 1
                                // the chain would carry on into the products steps. With 2 it
                                // stops here and the financial timestamp is written. The products
                                // path starts directly at ProdutosHistorico, so only the
                                // financial path reaches this branch.
                                if(tipo_atualizacao == 1) {
                                    if (mProdutosHistoricoAtualizaTask == null) {
                                        mProdutosHistoricoAtualizaTask = new ProdutosHistoricoAtualiza();
                                        mProdutosHistoricoAtualizaTask.execute();
                                    }
                                } else if(tipo_atualizacao == 2) {
                                    // In the success branch only type 2 writes the timestamp; a
                                    // value other than 1 or 2 ends the chain without it.
                                    BaseAtualizada();
                                }

                            } else {

                                // Emptied completely on failure, so no payment means remain stored
                                // until the next successful run.
                                result = database.Remover("meios_pagamento", null);

                                Toast.makeText(getApplicationContext(), "Ocorreu um erro, tente novamente", Toast.LENGTH_LONG).show();
                            }

                        } else Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();
                    } else {

                        // No rows: with type 1 the products steps follow; with any other value,
                        // including 2, BaseAtualizada writes the financial timestamp.
                        if(tipo_atualizacao == 1) {
                            if (mProdutosHistoricoAtualizaTask == null) {
                                mProdutosHistoricoAtualizaTask = new ProdutosHistoricoAtualiza();
                                mProdutosHistoricoAtualizaTask.execute();
                            }
                        } else {
                            BaseAtualizada();
                        }
                    }

                } else Toast.makeText(getApplicationContext(), "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();
            } else Toast.makeText(getApplicationContext(), "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();

            mMeiosPagamentoAtualizaTask = null;
            MeiosPagamentoProgressDialog.dismiss();
        }

        @Override
        protected void onCancelled() {
            mMeiosPagamentoAtualizaTask = null;
            MeiosPagamentoProgressDialog.dismiss();
        }
    };

    /**
     ********************************************
     * Produtos Histórico
     * Produtos Segmento
     ********************************************
     */

    private class ProdutosHistoricoAtualiza extends AsyncTask<String, Void, Boolean > {

        /**
         * Step 6, the first of the products chain: replaces produtos_historico rows for this
         * colaborador and empresa. With no rows in the answer, the stored history stays and step 7
         * starts.
         */
        @Override
        protected Boolean doInBackground(String... params) {

            soapobject = null;

            Thread t = new Thread() {
                public void run() {
                    try {

                        WebService ws = new WebService();

                        soapobject = ws.ProdutosHistorico(
                                colaborador,
                                empresa,
                                0,
                                ip_conexao
                        );

                    } catch (Exception ex) { ex.getMessage(); }
                }};
            try {
                t.start();
                t.join();
            } catch (InterruptedException e) {
                e.getMessage();
            }

            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            running = true;

            ProdutosHistoricoProgressDialog = ProgressDialog.show(MainActivity.this, "Atualizar Base de Dados", "Passo 6 de 11 - Atualizando histórico dos clientes, aguarde...");
            ProdutosHistoricoProgressDialog.setCancelable(false);
            ProdutosHistoricoProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    running = false;
                }
            });
        }

        @Override
        protected void onPostExecute(final Boolean result_controle) {

            if(result_controle){

                if (soapobject != null) {

                    SoapObject rootSos = (SoapObject) soapobject.getProperty(1);

                    if (rootSos.getPropertyCount() > 0) {

                        SoapObject diffgram = (SoapObject) rootSos.getProperty(0);
                        int controles = diffgram.getPropertyCount();

                        ProdutosHistoricoAtualizados = false;

                        String etapa = "Histórico dos clientes";

                        // Removes only this colaborador's and empresa's history before the loop.
                        result = database.Remover("produtos_historico", "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa);

                        if (result.equals("SUCESSO")) {

                            for (int i = 0; i < controles; i++) {
                                SoapObject realRec = (SoapObject) diffgram.getProperty(i);

                                // QTDE defaults to an empty string; CLIENTE, CODIGO, MATRICULA,
                                // PRECO_VENDA, DATA and ORDEM are read directly.
                                String qtde = "";
                                try {
                                    qtde = realRec.getProperty("QTDE").toString();
                                } catch (Exception ex) {
                                }

                                result = database.Adicionar("produtos_historico",
                                        new String[]{"COLABORADOR",
                                                "EMPRESA",
                                                "CLIENTE",
                                                "CODIGO",
                                                "MATRICULA",
                                                "QTDE",
                                                "PRECO_VENDA",
                                                "DATA",
                                                "ORDEM"},
                                        new String[]{String.valueOf(colaborador),
                                                String.valueOf(empresa),
                                                realRec.getProperty("CLIENTE").toString(),
                                                realRec.getProperty("CODIGO").toString(),
                                                realRec.getProperty("MATRICULA").toString(),
                                                String.valueOf(qtde),
                                                realRec.getProperty("PRECO_VENDA").toString(),
                                                realRec.getProperty("DATA").toString(),
                                                realRec.getProperty("ORDEM").toString()});

                                // The first failing insert shows its text and stops the loop.
                                if (result.equals("SUCESSO")) {
                                    ProdutosHistoricoAtualizados = true;
                                } else {
                                    ProdutosHistoricoAtualizados = false;
                                    Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();
                                    break;
                                }
                            }

                            if (ProdutosHistoricoAtualizados) {
                                Toast.makeText(getApplicationContext(), etapa + " atualizados com sucesso!", Toast.LENGTH_LONG).show();
                                // Full success starts step 7 before this dialog is dismissed
                                // below.
                                if (mProdutosSegmentoAtualizaTask == null) {
                                    mProdutosSegmentoAtualizaTask = new ProdutosSegmentoAtualiza();
                                    mProdutosSegmentoAtualizaTask.execute();
                                }
                            } else {
                                // On failure the history is emptied for this colaborador and
                                // empresa and the chain stops.
                                result = database.Remover("produtos_historico", "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa);
                                Toast.makeText(getApplicationContext(), "Ocorreu um erro, tente novamente", Toast.LENGTH_LONG).show();
                            }

                        } else Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();
                    } else if (mProdutosSegmentoAtualizaTask == null) {
                        mProdutosSegmentoAtualizaTask = new ProdutosSegmentoAtualiza();
                        mProdutosSegmentoAtualizaTask.execute();
                    }

                } else Toast.makeText(getApplicationContext(), "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();
            } else Toast.makeText(getApplicationContext(), "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();

            mProdutosHistoricoAtualizaTask = null;
            ProdutosHistoricoProgressDialog.dismiss();
        }

        @Override
        protected void onCancelled() {
            mProdutosHistoricoAtualizaTask = null;
            ProdutosHistoricoProgressDialog.dismiss();
        }
    };

    /**
     * Step 7: replaces produtos_segmento rows for this colaborador and empresa. SEGMENTO, CODIGO,
     * MATRICULA and ORDEM are all required, and an answer with no rows passes straight on to step
     * 8.
     */
    private class ProdutosSegmentoAtualiza extends AsyncTask<String, Void, Boolean > {

        @Override
        protected Boolean doInBackground(String... params) {

            soapobject = null;

            Thread t = new Thread() {
                public void run() {
                    try {

                        WebService ws = new WebService();

                        soapobject = ws.ProdutosSegmento(
                                colaborador,
                                empresa,
                                0,
                                ip_conexao
                        );

                    } catch (Exception ex) { ex.getMessage(); }
                }};
            try {
                t.start();
                t.join();
            } catch (InterruptedException e) {
                e.getMessage();
            }

            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            running = true;

            ProdutosSegmentoProgressDialog = ProgressDialog.show(MainActivity.this, "Atualizar Base de Dados", "Passo 7 de 11 - Atualizando segmentação de produtos, aguarde...");
            ProdutosSegmentoProgressDialog.setCancelable(false);
            ProdutosSegmentoProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    running = false;
                }
            });
        }

        @Override
        protected void onPostExecute(final Boolean result_controle) {

            if(result_controle){

                if (soapobject != null) {

                    SoapObject rootSos = (SoapObject) soapobject.getProperty(1);

                    if (rootSos.getPropertyCount() > 0) {

                        SoapObject diffgram = (SoapObject) rootSos.getProperty(0);
                        int controles = diffgram.getPropertyCount();

                        ProdutosSegmentoAtualizados = false;

                        String etapa = "Segmentação de produtos";

                        // Only this colaborador's and empresa's rows are removed.
                        result = database.Remover("produtos_segmento", "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa);

                        if (result.equals("SUCESSO")) {

                            for (int i = 0; i < controles; i++) {
                                SoapObject realRec = (SoapObject) diffgram.getProperty(i);

                                try {

                                    result = database.Adicionar("produtos_segmento",
                                            new String[]{"COLABORADOR",
                                                    "EMPRESA",
                                                    "SEGMENTO",
                                                    "CODIGO",
                                                    "MATRICULA",
                                                    "ORDEM"},
                                            new String[]{String.valueOf(colaborador),
                                                    String.valueOf(empresa),
                                                    realRec.getProperty("SEGMENTO").toString(),
                                                    realRec.getProperty("CODIGO").toString(),
                                                    realRec.getProperty("MATRICULA").toString(),
                                                    realRec.getProperty("ORDEM").toString()});

                                    if (result.equals("SUCESSO")) {
                                        ProdutosSegmentoAtualizados = true;
                                    } else {
                                        ProdutosSegmentoAtualizados = false;
                                        Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();
                                        break;
                                    }
                                } catch (Exception e) {
                                    ProdutosSegmentoAtualizados = false;
                                    Toast.makeText(getApplicationContext(), "Erro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                    break;
                                }
                            }

                            if (ProdutosSegmentoAtualizados) {
                                Toast.makeText(getApplicationContext(), etapa + " atualizada com sucesso!", Toast.LENGTH_LONG).show();
                                if (mProdutosCaixasAtualizaTask == null) {
                                    mProdutosCaixasAtualizaTask = new ProdutosCaixasAtualiza();
                                    mProdutosCaixasAtualizaTask.execute();
                                }
                            } else {
                                // On failure the table is emptied for this colaborador and empresa
                                // and the chain stops.
                                result = database.Remover("produtos_segmento", "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa);
                                Toast.makeText(getApplicationContext(), "Ocorreu um erro, tente novamente", Toast.LENGTH_LONG).show();
                            }

                        } else Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();
                    } else if (mProdutosCaixasAtualizaTask == null) {
                        mProdutosCaixasAtualizaTask = new ProdutosCaixasAtualiza();
                        mProdutosCaixasAtualizaTask.execute();
                    }

                } else Toast.makeText(getApplicationContext(), "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();
            } else Toast.makeText(getApplicationContext(), "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();

            mProdutosSegmentoAtualizaTask = null;
            ProdutosSegmentoProgressDialog.dismiss();
        }

        @Override
        protected void onCancelled() {
            mProdutosSegmentoAtualizaTask = null;
            ProdutosSegmentoProgressDialog.dismiss();
        }
    };

    /**
     ********************************************
     * Produtos Caixas
     * Produtos Categorias
     * Produtos Preços
     ********************************************
     */

    private class ProdutosCaixasAtualiza extends AsyncTask<String, Void, Boolean> {

        /**
         * Step 8: replaces produtos_caixas rows for this colaborador and empresa. MATRICULA, NRCX,
         * ID, PESO and DATAVALIDADE are required; REPOR becomes 1 or 0, and the two operator
         * fields default to 0.
         */
        @Override
        protected Boolean doInBackground(String... params) {

            soapobject = null;

            Thread t = new Thread() {
                public void run() {
                    try {

                        WebService ws = new WebService();

                        soapobject = ws.ProdutosCaixas(
                                colaborador,
                                empresa,
                                0,
                                0,
                                ip_conexao
                        );

                    } catch (Exception ex) { ex.getMessage(); }
                }
            };
            try {
                t.start();
                t.join();
            } catch (InterruptedException e) {
                e.getMessage();
            }

            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            running = true;

            ProdutosCaixasProgressDialog = ProgressDialog.show(MainActivity.this, "Atualizar Base de Dados", "Passo 8 de 11 - Atualizando caixas de produtos, aguarde...");
            ProdutosCaixasProgressDialog.setCancelable(false);
            ProdutosCaixasProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    running = false;
                }
            });
        }

        @Override
        protected void onPostExecute(final Boolean result_controle) {

            if(result_controle){

                if (soapobject != null) {

                    SoapObject rootSos = (SoapObject) soapobject.getProperty(1);

                    if (rootSos.getPropertyCount() > 0) {

                        SoapObject diffgram = (SoapObject) rootSos.getProperty(0);
                        int controles = diffgram.getPropertyCount();

                        ProdutosCaixasAtualizados = false;

                        String etapa = "Caixas de produtos";

                        result = database.Remover("produtos_caixas", "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa);

                        if (result.equals("SUCESSO")) {

                            for (int i = 0; i < controles; i++) {
                                SoapObject realRec = (SoapObject) diffgram.getProperty(i);

                                try {

                                    Integer repor = 0;
                                    try {
                                        // Same Boolean.valueOf rule as elsewhere: only a true
                                        // value in any letter case stores 1.
                                        repor = Boolean.valueOf(realRec.getProperty("REPOR").toString()) ? 1 : 0;
                                    } catch (Exception ex) {
                                    }

                                    Integer operadorlib = 0;
                                    try {
                                        operadorlib = Integer.valueOf(realRec.getProperty("OPERADORLIB").toString());
                                    } catch (Exception ex) {
                                    }

                                    Integer operadorrep = 0;
                                    try {
                                        operadorrep = Integer.valueOf(realRec.getProperty("OPERADORREP").toString());
                                    } catch (Exception ex) {
                                    }

                                    result = database.Adicionar("produtos_caixas",
                                            new String[]{"COLABORADOR",
                                                    "EMPRESA",
                                                    "MATRICULA",
                                                    "NRCX",
                                                    "ID",
                                                    "PESO",
                                                    "DATAVALIDADE",
                                                    "REPOR",
                                                    "OPERADORLIB",
                                                    "OPERADORREP"},
                                            new String[]{String.valueOf(colaborador),
                                                    String.valueOf(empresa),
                                                    realRec.getProperty("MATRICULA").toString(),
                                                    realRec.getProperty("NRCX").toString(),
                                                    realRec.getProperty("ID").toString(),
                                                    realRec.getProperty("PESO").toString(),
                                                    realRec.getProperty("DATAVALIDADE").toString(),
                                                    String.valueOf(repor),
                                                    String.valueOf(operadorlib),
                                                    String.valueOf(operadorrep)});

                                    if (result.equals("SUCESSO")) {
                                        ProdutosCaixasAtualizados = true;
                                    } else {
                                        ProdutosCaixasAtualizados = false;
                                        Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();
                                        break;
                                    }
                                } catch (Exception e) {
                                    ProdutosCaixasAtualizados = false;
                                    Toast.makeText(getApplicationContext(), "Erro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                    break;
                                }
                            }

                            if (ProdutosCaixasAtualizados) {
                                Toast.makeText(getApplicationContext(), etapa + " atualizada com sucesso!", Toast.LENGTH_LONG).show();
                                if (mProdutosCategoriasAtualizaTask == null) {
                                    mProdutosCategoriasAtualizaTask = new ProdutosCategoriasAtualiza();
                                    mProdutosCategoriasAtualizaTask.execute();
                                }
                            } else {
                                // On failure the boxes are removed for this colaborador and
                                // empresa and the chain stops.
                                result = database.Remover("produtos_caixas", "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa);
                                Toast.makeText(getApplicationContext(), "Ocorreu um erro, tente novamente", Toast.LENGTH_LONG).show();
                            }

                        } else Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();
                    } else if (mProdutosCategoriasAtualizaTask == null) {
                        mProdutosCategoriasAtualizaTask = new ProdutosCategoriasAtualiza();
                        mProdutosCategoriasAtualizaTask.execute();
                    }

                } else Toast.makeText(getApplicationContext(), "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();
            } else Toast.makeText(getApplicationContext(), "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();

            mProdutosCaixasAtualizaTask = null;
            ProdutosCaixasProgressDialog.dismiss();
        }

        @Override
        protected void onCancelled() {
            mProdutosCaixasAtualizaTask = null;
            ProdutosCaixasProgressDialog.dismiss();
        }
    };

    /**
     * Step 9: replaces produtos_categorias rows for this colaborador and empresa. CODIGO and GRUPO
     * are required and ORDEM defaults to 0; an answer with no rows passes to step 10.
     */
    private class ProdutosCategoriasAtualiza extends AsyncTask<String, Void, Boolean > {

        @Override
        protected Boolean doInBackground(String... params) {

            soapobject = null;

            Thread t = new Thread() {
                public void run() {
                    try {

                        WebService ws = new WebService();

                        soapobject = ws.ProdutosCategorias(
                                colaborador,
                                empresa,
                                ip_conexao
                        );

                    } catch (Exception ex) { ex.getMessage(); }
                }};
            try {
                t.start();
                t.join();
            } catch (InterruptedException e) {
                e.getMessage();
            }

            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            running = true;

            ProdutosCategoriasProgressDialog = ProgressDialog.show(MainActivity.this, "Atualizar Base de Dados", "Passo 9 de 11 - Atualizando Categorias de produtos, aguarde...");
            ProdutosCategoriasProgressDialog.setCancelable(false);
            ProdutosCategoriasProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    running = false;
                }
            });
        }

        @Override
        protected void onPostExecute(final Boolean result_controle) {

            if(result_controle){

                if (soapobject != null) {

                    SoapObject rootSos = (SoapObject) soapobject.getProperty(1);

                    if (rootSos.getPropertyCount() > 0) {

                        SoapObject diffgram = (SoapObject) rootSos.getProperty(0);
                        int controles = diffgram.getPropertyCount();

                        ProdutosCategoriasAtualizados = false;

                        String etapa = "Categorias de produtos";

                        result = database.Remover("produtos_categorias", "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa);

                        if (result.equals("SUCESSO")) {

                            for (int i = 0; i < controles; i++) {
                                SoapObject realRec = (SoapObject) diffgram.getProperty(i);

                                try {

                                    Integer ordem = 0;
                                    try {
                                        // A missing or non-integer ORDEM stays 0.
                                        ordem = Integer.valueOf(realRec.getProperty("ORDEM").toString());
                                    } catch (Exception ex) {
                                    }

                                    result = database.Adicionar("produtos_categorias",
                                            new String[]{"COLABORADOR",
                                                    "EMPRESA",
                                                    "CODIGO",
                                                    "GRUPO",
                                                    "ORDEM"},
                                            new String[]{String.valueOf(colaborador),
                                                    String.valueOf(empresa),
                                                    realRec.getProperty("CODIGO").toString(),
                                                    realRec.getProperty("GRUPO").toString(),
                                                    String.valueOf(ordem)});

                                    if (result.equals("SUCESSO")) {
                                        ProdutosCategoriasAtualizados = true;
                                    } else {
                                        ProdutosCategoriasAtualizados = false;
                                        Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();
                                        break;
                                    }
                                } catch (Exception e) {
                                    ProdutosCategoriasAtualizados = false;
                                    Toast.makeText(getApplicationContext(), "Erro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                    break;
                                }
                            }

                            if (ProdutosCategoriasAtualizados) {
                                Toast.makeText(getApplicationContext(), etapa + " atualizada com sucesso!", Toast.LENGTH_LONG).show();
                                if (mProdutosPrecosAtualizaTask == null) {
                                    mProdutosPrecosAtualizaTask = new ProdutosPrecosAtualiza();
                                    mProdutosPrecosAtualizaTask.execute();
                                }
                            } else {
                                // On failure the categories are removed for this colaborador and
                                // empresa and the chain stops.
                                result = database.Remover("produtos_categorias", "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa);
                                Toast.makeText(getApplicationContext(), "Ocorreu um erro, tente novamente", Toast.LENGTH_LONG).show();
                            }

                        } else Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();
                    } else if (mProdutosPrecosAtualizaTask == null) {
                        mProdutosPrecosAtualizaTask = new ProdutosPrecosAtualiza();
                        mProdutosPrecosAtualizaTask.execute();
                    }

                } else Toast.makeText(getApplicationContext(), "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();
            } else Toast.makeText(getApplicationContext(), "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();

            mProdutosCategoriasAtualizaTask = null;
            ProdutosCategoriasProgressDialog.dismiss();
        }

        @Override
        protected void onCancelled() {
            mProdutosCategoriasAtualizaTask = null;
            ProdutosCategoriasProgressDialog.dismiss();
        }
    };

    /**
     * Step 10: replaces produtos_precos rows for this colaborador and empresa. Every field has a
     * default, MATRICULA, ESTADO and PAUTA an empty string and the numeric ones 0, so only a
     * failing insert stops this step.
     */
    private class ProdutosPrecosAtualiza extends AsyncTask<String, Void, Boolean > {

        @Override
        protected Boolean doInBackground(String... params) {

            soapobject = null;

            Thread t = new Thread() {
                public void run() {
                    try {

                        WebService ws = new WebService();

                        soapobject = ws.ProdutosPrecos(
                                colaborador,
                                empresa,
                                0,
                                ip_conexao
                        );

                    } catch (Exception ex) { ex.getMessage(); }
                }};
            try {
                t.start();
                t.join();
            } catch (InterruptedException e) {
                e.getMessage();
            }

            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            running = true;

            ProdutosPrecosProgressDialog = ProgressDialog.show(MainActivity.this, "Atualizar Base de Dados", "Passo 10 de 11 - Atualizando preços dos produtos, aguarde...");
            ProdutosPrecosProgressDialog.setCancelable(false);
            ProdutosPrecosProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    running = false;
                }
            });
        }

        @Override
        protected void onPostExecute(final Boolean result_controle) {

            if(result_controle){

                if (soapobject != null) {

                    SoapObject rootSos = (SoapObject) soapobject.getProperty(1);

                    if (rootSos.getPropertyCount() > 0) {

                        SoapObject diffgram = (SoapObject) rootSos.getProperty(0);
                        int controles = diffgram.getPropertyCount();

                        ProdutosPrecosAtualizados = false;

                        String etapa = "Preços dos produtos";

                        // Only this colaborador's and empresa's prices are removed before the
                        // loop.
                        result = database.Remover("produtos_precos", "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa);

                        if (result.equals("SUCESSO")) {

                            for (int i = 0; i < controles; i++) {
                                SoapObject realRec = (SoapObject) diffgram.getProperty(i);

                                try {

                                    String matricula = "";
                                    try {
                                        matricula = realRec.getProperty("MATRICULA").toString();
                                    } catch (Exception ex) {
                                    }

                                    String estado = "";
                                    try {
                                        estado = realRec.getProperty("ESTADO").toString();
                                    } catch (Exception ex) {
                                    }

                                    String pauta = "";
                                    try {
                                        pauta = realRec.getProperty("PAUTA").toString();
                                    } catch (Exception ex) {
                                    }

                                    // Numeric fields are kept as the text received, not parsed, so
                                    // the stored value is exactly what the server sent or the
                                    // default 0.
                                    String precovenda = "0";
                                    try {
                                        precovenda = realRec.getProperty("PRECOVENDA").toString();
                                    } catch (Exception ex) {
                                    }

                                    String custovenda = "0";
                                    try {
                                        custovenda = realRec.getProperty("CUSTOVENDA").toString();
                                    } catch (Exception ex) {
                                    }

                                    String custoreal = "0";
                                    try {
                                        custoreal = realRec.getProperty("CUSTOREAL").toString();
                                    } catch (Exception ex) {
                                    }

                                    String trava = "0";
                                    try {
                                        trava = realRec.getProperty("TRAVA").toString();
                                    } catch (Exception ex) {
                                    }

                                    String retorno = "0";
                                    try {
                                        retorno = realRec.getProperty("RETORNO").toString();
                                    } catch (Exception ex) {
                                    }

                                    String multiplo = "0";
                                    try {
                                        multiplo = realRec.getProperty("MULTIPLO").toString();
                                    } catch (Exception ex) {
                                    }

                                    String esq = "0";
                                    try {
                                        esq = realRec.getProperty("ESQ").toString();
                                    } catch (Exception ex) {
                                    }

                                    String percentesq = "0";
                                    try {
                                        percentesq = realRec.getProperty("PERCENTESQ").toString();
                                    } catch (Exception ex) {
                                    }

                                    String prmq = "0";
                                    try {
                                        prmq = realRec.getProperty("PRMQ").toString();
                                    } catch (Exception ex) {
                                    }

                                    String percentprmq = "0";
                                    try {
                                        percentprmq = realRec.getProperty("PERCENTPRMQ").toString();
                                    } catch (Exception ex) {
                                    }

                                    String custoaquisicao = "0";
                                    try {
                                        custoaquisicao = realRec.getProperty("CUSTOAQUISICAO").toString();
                                    } catch (Exception ex) {
                                    }

                                    result = database.Adicionar("produtos_precos",
                                            new String[]{"COLABORADOR",
                                                    "EMPRESA",
                                                    "MATRICULA",
                                                    "ESTADO",
                                                    "PAUTA",
                                                    "PRECOVENDA",
                                                    "CUSTOVENDA",
                                                    "CUSTOREAL",
                                                    "TRAVA",
                                                    "RETORNO",
                                                    "MULTIPLO",
                                                    "ESQ",
                                                    "PERCENTESQ",
                                                    "PRMQ",
                                                    "PERCENTPRMQ",
                                                    "CUSTOAQUISICAO"},
                                            new String[]{String.valueOf(colaborador),
                                                    String.valueOf(empresa),
                                                    matricula,
                                                    estado,
                                                    pauta,
                                                    precovenda,
                                                    custovenda,
                                                    custoreal,
                                                    trava,
                                                    retorno,
                                                    multiplo,
                                                    esq,
                                                    percentesq,
                                                    prmq,
                                                    percentprmq,
                                                    custoaquisicao});

                                    if (result.equals("SUCESSO")) {
                                        ProdutosPrecosAtualizados = true;
                                    } else {
                                        ProdutosPrecosAtualizados = false;
                                        Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();
                                        break;
                                    }
                                } catch (Exception e) {
                                    ProdutosPrecosAtualizados = false;
                                    Toast.makeText(getApplicationContext(), "Erro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                    break;
                                }
                            }

                            if (ProdutosPrecosAtualizados) {
                                Toast.makeText(getApplicationContext(), etapa + " atualizados com sucesso!", Toast.LENGTH_LONG).show();
                                if (mProdutosAtualizaTask == null) {
                                    mProdutosAtualizaTask = new ProdutosAtualiza();
                                    mProdutosAtualizaTask.execute();
                                }
                            } else {
                                // On failure the prices are removed for this colaborador and
                                // empresa and the chain stops.
                                result = database.Remover("produtos_precos", "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa);
                                Toast.makeText(getApplicationContext(), "Ocorreu um erro, tente novamente", Toast.LENGTH_LONG).show();
                            }

                        } else Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();
                    } else if (mProdutosAtualizaTask == null) {
                        mProdutosAtualizaTask = new ProdutosAtualiza();
                        mProdutosAtualizaTask.execute();
                    }

                } else Toast.makeText(getApplicationContext(), "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();
            } else Toast.makeText(getApplicationContext(), "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();

            mProdutosPrecosAtualizaTask = null;
            ProdutosPrecosProgressDialog.dismiss();
        }

        @Override
        protected void onCancelled() {
            mProdutosPrecosAtualizaTask = null;
            ProdutosPrecosProgressDialog.dismiss();
        }
    };

    /**
     ********************************************
     * Produtos
     ********************************************
     */

    private class ProdutosAtualiza extends AsyncTask<String, Void, Boolean > {

        /**
         * Step 11, the last of the products chain: replaces produtos rows for this colaborador and
         * empresa and, after every row went in, calls BaseAtualizada. An answer with no rows ends
         * the chain with no timestamp and no message.
         */
        @Override
        protected Boolean doInBackground(String... params) {

            soapobject = null;

            Thread t = new Thread() {
                public void run() {
                    try {

                        WebService ws = new WebService();

                        soapobject = ws.Produtos(
                                colaborador,
                                empresa,
                                0,
                                ip_conexao
                        );

                    } catch (Exception ex) { ex.getMessage(); }
                }};
            try {
                t.start();
                t.join();
            } catch (InterruptedException e) {
                e.getMessage();
            }

            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            running = true;

            ProdutosProgressDialog = ProgressDialog.show(MainActivity.this, "Atualizar Base de Dados","Passo 11 de 11 - Atualizando produtos, aguarde...");
            ProdutosProgressDialog.setCancelable(false);
            ProdutosProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    running = false;
                }
            });
        }

        @Override
        protected void onPostExecute(final Boolean result_controle) {

            if(result_controle){

                if (soapobject != null) {

                    SoapObject rootSos = (SoapObject) soapobject.getProperty(1);

                    if (rootSos.getPropertyCount() > 0) {

                        SoapObject diffgram= (SoapObject)rootSos.getProperty(0);
                        int produtos = diffgram.getPropertyCount();

                        ProdutosAtualizados = false;

                        String etapa = "Produtos";

                        result = database.Remover("produtos", "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa);

                        if (result.equals("SUCESSO")) {

                            for(int i=0;i<produtos;i++) {
                                SoapObject realRec= (SoapObject) diffgram.getProperty(i);

                                try {

                                    // VENDACAIXA, ABRIDOR and PRECOFIXO become 1 or 0 through
                                    // Boolean.valueOf. Sizes and pallet figures are parsed as
                                    // Double, so a text such as 12 is stored as 12.0.
                                    Integer vendacaixa = 0;
                                    try {
                                        vendacaixa = Boolean.valueOf( realRec.getProperty("VENDACAIXA").toString() ) ? 1:0;
                                    } catch (Exception ex) {}

                                    String unidade_minima = "";
                                    try {
                                        unidade_minima = realRec.getProperty("UNIDADE_MINIMA").toString();
                                    } catch (Exception ex) {}

                                    String um_mensurada_em = "";
                                    try {
                                        um_mensurada_em = realRec.getProperty("UM_MENSURADA_EM").toString();
                                    } catch (Exception ex) {}

                                    String qtde_da_um = "";
                                    try {
                                        qtde_da_um = realRec.getProperty("QTDE_DA_UM").toString();
                                    } catch (Exception ex) {}

                                    String cf_mensurada_em = "";
                                    try {
                                        cf_mensurada_em = realRec.getProperty("CF_MENSURADA_EM").toString();
                                    } catch (Exception ex) {}

                                    String qtde_da_cf = "";
                                    try {
                                        qtde_da_cf = realRec.getProperty("QTDE_DA_CF").toString();
                                    } catch (Exception ex) {}

                                    String caixa_fechada = "";
                                    try {
                                        caixa_fechada = realRec.getProperty("CAIXA_FECHADA").toString();
                                    } catch (Exception ex) {}

                                    String estado = "";
                                    try {
                                        estado = realRec.getProperty("ESTADO").toString();
                                    } catch (Exception ex) {}

                                    Integer abridor = 0;
                                    try {
                                        abridor = Boolean.valueOf( realRec.getProperty("ABRIDOR").toString() ) ? 1:0;
                                    } catch (Exception ex) {}

                                    Integer condabridor = 0;
                                    try {
                                        condabridor = Integer.valueOf( realRec.getProperty("CONDABRIDOR").toString() );
                                    } catch (Exception ex) {}

                                    String caracteristicas = "";
                                    try {
                                        caracteristicas = realRec.getProperty("CARACTERISTICAS").toString();
                                    } catch (Exception ex) {}

                                    String codigo_ean_prim = "";
                                    try {
                                        codigo_ean_prim = realRec.getProperty("CODIGO_EAN_PRIM").toString();
                                    } catch (Exception ex) {}

                                    String codigo_ean = "";
                                    try {
                                        codigo_ean = realRec.getProperty("CODIGO_EAN").toString();
                                    } catch (Exception ex) {}

                                    String cest = "";
                                    try {
                                        cest = realRec.getProperty("CEST").toString();
                                    } catch (Exception ex) {}

                                    // A missing PRAZO_VALIDADE, GRUPO_PAUTA or PRODUTO_NOVO is
                                    // stored as 0.
                                    Integer prazo_validade = 0;
                                    try {
                                        prazo_validade = Integer.valueOf( realRec.getProperty("PRAZO_VALIDADE").toString() );
                                    } catch (Exception ex) {}

                                    Double largura = 0.0;
                                    try {
                                        largura = Double.valueOf( realRec.getProperty("LARGURA").toString() );
                                    } catch (Exception ex) {}

                                    Double profundidade = 0.0;
                                    try {
                                        profundidade = Double.valueOf( realRec.getProperty("PROFUNDIDADE").toString() );
                                    } catch (Exception ex) {}

                                    Double altura = 0.0;
                                    try {
                                        altura = Double.valueOf( realRec.getProperty("ALTURA").toString() );
                                    } catch (Exception ex) {}

                                    Double empilham_max = 0.0;
                                    try {
                                        empilham_max = Double.valueOf( realRec.getProperty("EMPILHAM_MAX").toString() );
                                    } catch (Exception ex) {}

                                    Double qtde_por_palete = 0.0;
                                    try {
                                        qtde_por_palete = Double.valueOf( realRec.getProperty("QTDE_POR_PALETE").toString() );
                                    } catch (Exception ex) {}

                                    String previsao_entrega = "";
                                    try {
                                        previsao_entrega = realRec.getProperty("PREVISAO_ENTREGA").toString();
                                    } catch (Exception ex) {}

                                    String marca = "";
                                    try {
                                        marca = realRec.getProperty("MARCA").toString();
                                    } catch (Exception ex) {}

                                    Integer grupo_pauta = 0;
                                    try {
                                        grupo_pauta = Integer.valueOf( realRec.getProperty("GRUPO_PAUTA").toString() );
                                    } catch (Exception ex) {}

                                    Integer preco_fixo = 0;
                                    try {
                                        preco_fixo = Boolean.valueOf( realRec.getProperty("PRECOFIXO").toString() ) ? 1:0;
                                    } catch (Exception ex) {}

                                    Integer produto_novo = 0;
                                    try {
                                        produto_novo = Integer.valueOf( realRec.getProperty("PRODUTO_NOVO").toString() );
                                    } catch (Exception ex) {}

                                    // Read directly and therefore required: CODIGO, MATRICULA,
                                    // NOME_ECOMMERCE, UNIDADE_DE_VENDA, SALDO, CUSTO, CUSTOREAL,
                                    // PAUTA1, PAUTA11, PAUTABASE and PAUTA5 to PAUTA9. A missing
                                    // one fails the whole step.
                                    result = database.Adicionar("produtos",
                                            new String[]{"COLABORADOR",
                                                    "EMPRESA",
                                                    "CODIGO",
                                                    "MATRICULA",
                                                    "NOME_ECOMMERCE",
                                                    "UNIDADE_DE_VENDA",
                                                    "SALDO",
                                                    "CUSTO",
                                                    "CUSTOREAL",
                                                    "PAUTA1",
                                                    "PAUTA11",
                                                    "PAUTABASE",
                                                    "VENDACAIXA",
                                                    "UNIDADE_MINIMA",
                                                    "UM_MENSURADA_EM",
                                                    "QTDE_DA_UM",
                                                    "CF_MENSURADA_EM",
                                                    "QTDE_DA_CF",
                                                    "CAIXA_FECHADA",
                                                    "ESTADO",
                                                    "ABRIDOR",
                                                    "CONDABRIDOR",
                                                    "CARACTERISTICAS",
                                                    "PREVISAO_ENTREGA",
                                                    "MARCA",
                                                    "CODIGO_EAN_PRIM",
                                                    "CODIGO_EAN",
                                                    "CEST",
                                                    "PRAZO_VALIDADE",
                                                    "LARGURA",
                                                    "PROFUNDIDADE",
                                                    "ALTURA",
                                                    "EMPILHAM_MAX",
                                                    "QTDE_POR_PALETE",
                                                    "PAUTA5",
                                                    "PAUTA6",
                                                    "PAUTA7",
                                                    "PAUTA8",
                                                    "GRUPO_PAUTA",
                                                    "PAUTA9",
                                                    "PRECOFIXO",
                                                    "PRODUTO_NOVO"},
                                            new String[]{String.valueOf(colaborador),
                                                    String.valueOf(empresa),
                                                    realRec.getProperty("CODIGO").toString(),
                                                    realRec.getProperty("MATRICULA").toString(),
                                                    RemoverAcentos.remover(realRec.getProperty("NOME_ECOMMERCE").toString()),
                                                    realRec.getProperty("UNIDADE_DE_VENDA").toString(),
                                                    realRec.getProperty("SALDO").toString(),
                                                    realRec.getProperty("CUSTO").toString(),
                                                    realRec.getProperty("CUSTOREAL").toString(),
                                                    realRec.getProperty("PAUTA1").toString(),
                                                    realRec.getProperty("PAUTA11").toString(),
                                                    realRec.getProperty("PAUTABASE").toString(),
                                                    String.valueOf(vendacaixa),
                                                    String.valueOf(unidade_minima),
                                                    String.valueOf(um_mensurada_em),
                                                    String.valueOf(qtde_da_um),
                                                    String.valueOf(cf_mensurada_em),
                                                    String.valueOf(qtde_da_cf),
                                                    String.valueOf(caixa_fechada),
                                                    String.valueOf(estado),
                                                    String.valueOf(abridor),
                                                    String.valueOf(condabridor),
                                                    caracteristicas,
                                                    previsao_entrega,
                                                    marca,
                                                    codigo_ean_prim,
                                                    codigo_ean,
                                                    cest,
                                                    String.valueOf(prazo_validade),
                                                    String.valueOf(largura),
                                                    String.valueOf(profundidade),
                                                    String.valueOf(altura),
                                                    String.valueOf(empilham_max),
                                                    String.valueOf(qtde_por_palete),
                                                    realRec.getProperty("PAUTA5").toString(),
                                                    realRec.getProperty("PAUTA6").toString(),
                                                    realRec.getProperty("PAUTA7").toString(),
                                                    realRec.getProperty("PAUTA8").toString(),
                                                    String.valueOf(grupo_pauta),
                                                    realRec.getProperty("PAUTA9").toString(),
                                                    String.valueOf(preco_fixo),
                                                    String.valueOf(produto_novo)});

                                    if(result.equals("SUCESSO")) {
                                        ProdutosAtualizados = true;
                                    } else {
                                        ProdutosAtualizados = false;
                                        Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();
                                        break;
                                    }
                                } catch (Exception e) {
                                    ProdutosAtualizados = false;
                                    Toast.makeText(getApplicationContext(), "Erro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                    break;
                                }
                            }

                            if(ProdutosAtualizados) {
                                Toast.makeText(getApplicationContext(), etapa + " atualizados com sucesso!", Toast.LENGTH_LONG).show();

                                // tipo_atualizacao is still 1 when this runs, so BaseAtualizada
                                // writes the products timestamp and rebuilds the menu after OK.
                                BaseAtualizada();

                            } else  {
                                // On failure the products are removed for this colaborador and
                                // empresa, so the menu count shows 0 until the next successful
                                // run.
                                result = database.Remover("produtos", "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa);
                                Toast.makeText(getApplicationContext(), "Ocorreu um erro, tente novamente", Toast.LENGTH_LONG).show();
                            }

                        } else Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();
                    }

                } else Toast.makeText(getApplicationContext(), "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();

            } else Toast.makeText(getApplicationContext(), "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();

            // Clearing the field lets a later products update start this step again.
            mProdutosAtualizaTask = null;
            ProdutosProgressDialog.dismiss();
        }

        /**
         * Same cleanup as the end of onPostExecute: the field is cleared and the last progress
         * dialog dismissed.
         */
        @Override
        protected void onCancelled() {
            mProdutosAtualizaTask = null;
            ProdutosProgressDialog.dismiss();
        }

    }
}
