package br.com.jalsavex.myapplication;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class PedidoActivity extends AppCompatActivity {

    //Chame o Banco de Dados
    public DataBase database;

    //Parâmetros enviados para as próximas activities
    public Bundle params = new Bundle();

    //Cursor do Database
    public Cursor rs;

    //Cursor do Database
    public Cursor rst;

    //SoapObject servidor
    public SoapObject soapobject;

    //Criando as variáveis globais dessa activity
    public String nome, result, ip_conexao;
    /**
     * colaborador and empresa come from the incoming extras and scope every local query and web
     * call; cliente, segmento and estado are filled by ListaPedido from the client row of this
     * order and are passed on to the product screens and the server calls.
     */
    public Integer colaborador, empresa, cliente, segmento, estado;
    /**
     * pedido is the local order ID from the extras; produto holds the item last tapped or
     * long-pressed in the list; forma_pgto starts as the order's stored payment form and is
     * replaced by the payment spinner in the send dialog.
     */
    public Integer pedido, produto, forma_pgto;
    /**
     * retorno is rebuilt by ListaPedido as the sum of each line value times its RETORNO
     * percentage, saved on the order and sent with it.
     */
    public double multiplo, retorno;
    public Double saldo, saldo_comprado;
    /**
     * Sum of QTD times PRECO_VENDA over the order's items, recomputed by ListaPedido; it leaves
     * out taxa_entrega and is the figure used by the minimum-value, credit, installment and limit
     * checks.
     */
    public double total;

    /**
     * One progress dialog per task; CaixasProgressDialog is shared by VerificaCaixas and
     * VerificaPedidoEnviadoHoje, which never run at the same time in the send chain.
     */
    public ProgressDialog PedidoEnviarProgressDialog, ProdutosProgressDialog, CaixasProgressDialog;

    /**
     * Set inside ProdutosAtualiza.onPostExecute: first it tells whether the server's stock values
     * were written, then whether every order item was found locally.
     */
    public Boolean ProdutosAtualizados;
    //Limites de crédito do cliente
    public Double limite_credito=0.0, total_aberto=0.0, total_nao_enviados=0.0, total_faturas=0.0;
    /**
     * LIMITE_EXTRA starts from the order row and is replaced by VerificaLimiteEmergencial when a
     * boleto form is confirmed; latitude and longitude stay 0.0 until a GPS fix is read, and
     * Justificar refuses to send while latitude is 0.
     */
    public double LIMITE_EXTRA=0.0, latitude=0.0, longitude=0.0;
    /**
     * Minimum order value read from the client row; EnviarPedido compares it with total.
     */
    public double pedido_minimo=0.0;
    /**
     * Becomes false when a row of the box check reply can't be read, which stops the send chain at
     * that point.
     */
    public Boolean CaixasVerificadas;

    //Criando as variáveis globais dessa activity
    public String caixas, info_produtos, ids_produtos, unidade_venda;
    /**
     * autorizado is set to 1 before each send; PedidoEnviadoHoje stays -1 until the server check
     * runs; libera_envio_servidor must come back as 1 for the send to go on; pass receives the
     * justification reply.
     */
    public Integer autorizado, PedidoEnviadoHoje=-1, libera_envio_servidor, pass;
    /**
     * Order values read by ListaPedido: tipo, the bonus flag pedido_bonificado, forma_entrega (1
     * to 4 are labelled), turno_entrega (0 to 3 are labelled); requer_agendamento comes from the
     * client row in EnviarPedido and _PAUTA is the price table used for the return lookup.
     */
    public int tipo, pedido_bonificado, forma_entrega, turno_entrega, requer_agendamento=0, _PAUTA=0;
    /**
     * taxa_entrega is added to total only for the amount to pay and the boleto cap check;
     * credito_cliente comes from the server when the send dialog is built and must be exceeded by
     * total for the order to go out.
     */
    public double taxa_entrega, credito_cliente;
    /**
     * Set true in each task's onPreExecute and false when its progress dialog is cancelled.
     */
    public boolean running;
    /**
     * Sent to the server as 1 when a positive extra limit is used with a boleto form, else 0.
     */
    public int limite_extra_utilizado;

    /**
     * Becomes true only when the user answers Sim to the already-sent-today question; it is passed
     * to the server with the order.
     */
    public Boolean reenvio_pedido=false;

    /**
     * Task handles stay null while no task of that kind runs; each launch checks for null first,
     * so a second tap can't start a duplicate, and onPostExecute and onCancelled set them back to
     * null.
     */
    private VerificaPedidoEnviadoHoje mVerificaPedidoEnviadoHojeTask = null;
    private VerificaCaixas mVerificaCaixasTask = null;
    private ProdutosAtualiza mProdutosAtualizaTask = null;
    private PedidoEnviar mPedidoEnviarTask = null;

    /**
     * Pattern used by isDateValid after slashes are turned into dashes.
     */
    static final String DATE_FORMAT = "dd-MM-yyyy";
    /**
     * Delivery date field of the send dialog, created anew each time the dialog is built and
     * written by DatePicker_DataEntrega in dd/MM/yyyy form.
     */
    public EditText dataentrega;

    /**
     * Must be true for a non-bonus order to be sent; the spinner resets it for forms that need the
     * checkbox, and the checkbox sets it.
     */
    public Boolean confirma_envio=false;

    /**
     * txt_share is the plain-text summary built by ListaPedido; forma_pgto_titulo is the
     * upper-cased spinner text, tested with contains for DINHEIRO, CRÉDITO, PIX, PGTO ANTECIPADO
     * and BOLETO.
     */
    public String txt_share, obs_interna, data_entrega, pedido_compra, forma_pgto_titulo="";
    /**
     * Both in dd/MM/yyyy HH:mm form: data_pedido is the order's creation time and data_app the
     * moment ListaPedido last ran; they go together to the server check that authorizes sending.
     */
    public String data_pedido="", data_app="";
    /**
     * status 0 marks an unsent order that can still be edited, and PedidoEnviar sets it to 1;
     * servidor_pedido is the server's order number; dias_entrega is at least 1 after ListaPedido.
     */
    public Integer motivo, status, servidor_pedido, dias_entrega;

    /**
     * Created when the send dialog is built and shown or hidden by the payment spinner.
     */
    public TextView txtSomenteDinheiro;
    public TextView txtCartao;
    public TextView txtPix;
    public CheckBox checkBoxConfirmar;

    /**
     * Internal notes field of the send dialog; a field because the spinner listener clears or
     * fills it.
     */
    EditText observacoes;

    /**
     * Text sent to the server as the scheduled delivery time; empty means none chosen.
     */
    public String agendamento_horario="";

    //O que vai rodar assim que sua activity iniciar
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Selecione qual o layout que será apresentado
        setContentView(R.layout.activity_pedido);

        //Pegando as informações que vieram da activity anterior
        Bundle params = getIntent().getExtras();
        // The previous screen must pass colaborador, empresa, nome, pedido and ip_conexao; getInt
        // gives 0 for a missing int key, which would match no order row.
        colaborador=params.getInt("colaborador");
        empresa=params.getInt("empresa");
        nome=params.getString("nome");
        pedido=params.getInt("pedido");
        ip_conexao=params.getString("ip_conexao");

        //Passe os objeto do database pra variável
        database = new DataBase(this);
    }

    //Criando o que será apresentado quando o app voltar pra primeiro plano
    @Override
    protected void onStart() {
        super.onStart();
        // ListaPedido runs here and not in onCreate so the list, totals and buttons are rebuilt
        // each time the user returns from the product, item or request screens this activity
        // opens.
        ListaPedido();
    }

    /**
     * Rebuilds the whole screen: hides every control, reads the order, its client and its items,
     * accumulates total, cost, margin and return, fills the list with one NewsItem per item or a
     * single placeholder with id 0, and then, for an unsent order, saves the totals and checks the
     * day and month margin goals before showing the send button.
     */
    public void ListaPedido (){
        // Every button starts hidden and the status branch near the end shows only the ones that
        // apply, so a control never stays visible from an earlier call.
        Button buttonCompartilhar = findViewById(R.id.buttonCompartilhar);
        buttonCompartilhar.setVisibility(View.GONE);
        Button buttonPedidoObs = findViewById(R.id.buttonPedidoObs);
        buttonPedidoObs.setVisibility(View.GONE);
        Button buttonProdutoAdicionar = findViewById(R.id.buttonProdutoAdicionar);
        buttonProdutoAdicionar.setVisibility(View.GONE);
        Button buttonPedidoEnviar = findViewById(R.id.buttonPedidoEnviar);
        buttonPedidoEnviar.setVisibility(View.GONE);
        final ListView listView = findViewById(R.id.listViewPedido);
        listView.setVisibility(View.GONE);
        Button buttonJustificar = findViewById(R.id.buttonJustificar);
        buttonJustificar.setVisibility(View.GONE);
        LinearLayout linearLayoutInfo = findViewById(R.id.linearLayoutInfo);
        linearLayoutInfo.setVisibility(View.GONE);

        //Na variável newsData vamos colocar objetos do tipo NewsItem(nosso molde)
        ArrayList<NewsItem> newsData = new ArrayList<NewsItem>();

        //zere a variável total
        Double cusbruto=0.0;
        Integer itens=0, condabridor=0, atendidos=0, bloqueado_edicao=0, bloqueado_qtd=0;
        Double soma=0.0, margem=0.0, margem_ponderada=0.0, somadesconto=0.0, linha;
        // total and retorno are fields reset on each call because EnviarPedido and PedidoEnviar
        // read them after this method ends; the other sums are local.
        total=0.0;
        retorno=0.0;

        //Bloco para adicionar informações do pedido
        rs=database.Consultar("pedidos", new String[]{"CLIENTE", "DATA_PEDIDO", "ID",
        "FORMA_PGTO", "DATA_ALTERACAO", "DATAENTREGA", "STATUS", "SERVIDOR_DATA_ENVIO",
        "SERVIDOR_PEDIDO", "OBS_INTERNA", "PEDIDOCOMPRA", "FORMA_ENTREGA", "TAXA_ENTREGA",
        "TURNO_ENTREGA", "TIPO", "PEDIDO_BONIFICADO", "LIMITE_EXTRA"},
        "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa + " AND id=" + pedido, null);
        // A null cursor means the order row was not found; a non-null cursor is read at once,
        // without moving it, as the current row of the query.
        if (rs!=null) {
            SimpleDateFormat format_bd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat format_app = new SimpleDateFormat("dd/MM/yyyy HH:mm");

            // data_app records when this screen was built; EnviarPedido sends it with data_pedido
            // to the server check that authorizes the send.
            Date data_app_parse = new Date();
            data_app = format_app.format(data_app_parse);

            try {
                // DATA_PEDIDO is converted from the stored yyyy-MM-dd HH:mm:ss layout to
                // dd/MM/yyyy HH:mm; a value that does not parse leaves data_pedido empty.
                data_pedido = format_app.format(format_bd.parse(rs.getString(1)));
            } catch (ParseException e) {
                e.printStackTrace();
                data_pedido = "";
            }

            // Each column read below sits in its own try block after a default is assigned, so a
            // column that can't be read keeps the default instead of aborting the screen.
            status=0;
            try {
                status=rs.getInt(6);
            } catch (Exception e){}

            forma_pgto=0;
            try {
                forma_pgto=rs.getInt(3);
            } catch (Exception e){}

            //data para entrega
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, 1);
            // The default delivery date is tomorrow in the stored layout; it is replaced by
            // DATAENTREGA whenever that column can be read, and a NULL column turns it into null,
            // which EnviarPedido rejects before any other check.
            data_entrega = format_bd.format(c.getTime());
            try {
                data_entrega=rs.getString(5);
            } catch (Exception e){}

            forma_entrega=0;
            try {
                forma_entrega = rs.getInt(11);
            } catch (Exception e){}
            taxa_entrega=0.0;
            try {
                taxa_entrega = rs.getDouble(12);
            } catch (Exception e){}
            turno_entrega=0;
            try {
                turno_entrega = rs.getInt(13);
            } catch (Exception e){}

            obs_interna="";
            try {
                obs_interna = rs.getString(9);
            } catch (Exception e){}

            tipo=0;
            try {
                tipo = rs.getInt(14);
            } catch (Exception e){}
            pedido_bonificado=0;
            try {
                pedido_bonificado = rs.getInt(15);
            } catch (Exception e){}

            LIMITE_EXTRA=0.0;
            try {
                // The extra limit saved with the order drives the payment filters in EnviarPedido
                // until VerificaLimiteEmergencial replaces it with the server's value.
                LIMITE_EXTRA = rs.getDouble(16);
            } catch (Exception e){}

            pedido_compra="";
            try {
                pedido_compra = rs.getString(10);
            } catch (Exception e){}

            //Adiciona as informações do cliente nesta activity
            rs=database.Consultar("clientes",
                    new String[]{"MATRICULA", "SEGMENTO", "ESTADO", "NOME_CLIENTE", "DESCONTO", "ORDEMROTA", "PEDIDO_MINIMO", "PAUTA"},
                    "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa + " AND MATRICULA=" + rs.getString(0),
                    null);
            if (rs!=null) {
                // Coloque as informçoes nas variáveis globais
                cliente=rs.getInt(0);
                segmento=rs.getInt(1);
                estado=rs.getInt(2);

                // Compared with total in EnviarPedido; a bonus order is lowered to 1 on the next
                // line.
                pedido_minimo=rs.getInt(6);
                //entende-se que se for pedido bonificado, o pedido minimo deve ser 1
                if (pedido_bonificado==1) pedido_minimo=1;

                // _PAUTA picks the produtos_precos row used for the return lookup in the item
                // loop; 0 becomes 1 so the lookup always names a price table.
                _PAUTA=rs.getInt(7);
                if (_PAUTA==0) _PAUTA = 1;

                //E para finalizer o título dessa activity será alterado
                setTitle(cliente + " - " + rs.getString(3));

                // condabridor sums CONDABRIDOR over items with ABRIDOR=1 and atendidos counts the
                // other items; for example 5 and 3 make condabridor greater than atendidos, which
                // makes ABRIDOR items use CUSTOREAL as their cost in the loop below.
                rst=database.Consultar("pedidos_produtos",
                        new String[]{"SUM(CONDABRIDOR)"},
                        "ID_PEDIDO=" + pedido + " AND ABRIDOR=1", null);
                if (rst!=null) condabridor=rst.getInt(0);

                rst=database.Consultar("pedidos_produtos",
                new String[]{"COUNT(*)"},
                "ID_PEDIDO=" + pedido + " AND ABRIDOR<>1", null);
                if (rst!=null) atendidos=rst.getInt(0);

                Double FAT_GERAL_META=0.0, FAT_DANONE_META=0.0;
                try {
                    // The client row's DESCONTO and ORDEMROTA columns, at indexes 4 and 5, are
                    // what is shown here as the two goal amounts; an amount of 0 or less is left
                    // out of the text.
                    FAT_GERAL_META = rs.getDouble(4);
                } catch (Exception e){}
                try {
                    FAT_DANONE_META = rs.getDouble(5);
                } catch (Exception e){}

                String texto_metas="";
                // With both amounts positive the text becomes a header line followed by the two
                // amounts joined by " - "; with neither it stays empty and txtMeta is cleared.
                if (FAT_GERAL_META>0) texto_metas="Fat Geral: R$ "+String.format("%.2f", FAT_GERAL_META);
                if (FAT_DANONE_META>0) {
                    if (!texto_metas.equals("")) texto_metas=texto_metas+" - ";
                    texto_metas=texto_metas+"Fat Danone: R$ "+String.format("%.2f", FAT_DANONE_META);
                }
                if (!texto_metas.equals("")) texto_metas="Metas para o Cliente: \n" + texto_metas;

                TextView txtMeta = findViewById(R.id.txtMeta);
                txtMeta.setText(texto_metas);

                TextView txtAbridores = findViewById(R.id.txtAbridores);
                // The openers line appears only when the ABRIDOR items carry a positive
                // CONDABRIDOR sum, showing it beside the count of other items.
                if (condabridor>0) {
                    txtAbridores.setText("Cond.Abr: " + condabridor + " - Atendidos: " + atendidos);
                } else {
                    txtAbridores.setText("");
                }

                // The share text starts with the client code and name; item blocks and the total
                // are appended in the loop and after it.
                txt_share=cliente + " - " + rs.getString(3) + "\n\n";

                itens=0;
                //Se houver produtos neste pedido
                rs=database.Consultar("pedidos_produtos",
                        new String[]{"NOME_ECOMMERCE", "PRODUTO", "QTD", "PAUTA1", "PRECO_VENDA", "CUSTO", "ABRIDOR", "CUSTOREAL", "CONDABRIDOR", "BLOQUEADO_EDICAO", "BLOQUEADO_QTD", "BLOQUEADO_CAIXAS"},
                        "ID_PEDIDO=" + pedido,
                        null);
                // A null cursor means the order has no items, and the else branch shows a
                // placeholder row instead.
                if (rs!=null) {
                    do {
                        //Bloqueios do item
                        try {
                            bloqueado_edicao=rs.getInt(9);
                        } catch (Exception e) {}

                        bloqueado_qtd=0;
                        try {
                            bloqueado_qtd=rs.getInt(10);
                        } catch (Exception e) {}

                        String bloqueado_caixas="";
                        try {
                            bloqueado_caixas=rs.getString(11);
                        } catch (Exception e) {}

                        //Monte o item
                        NewsItem item = new NewsItem();
                        //Coloque o ID do produto
                        item.setId(rs.getInt(1));

                        //Adicione a imagem para cardapio
                        item.setImage(R.drawable.ic_basket_box);

                        //Adicione o nome do produto
                        item.setHeadline(rs.getString(1) + " - " + rs.getString(0));
                        //Credito e quantidade
                        if (rs.getString(6).equals("1")) {
                            // ABRIDOR is compared as the text "1"; such items show their
                            // CONDABRIDOR next to the quantity, which is printed with three
                            // decimals.
                            item.setReporterName("Qtd: " + String.format("%.3f", rs.getDouble(2)) + " - Cond.Abr: "+rs.getString(8));
                        } else {
                            item.setReporterName("Qtd: " + String.format("%.3f", rs.getDouble(2)));
                        }
                        //exibe os produtos bloqueados para edição
                        if (bloqueado_edicao==1) {
                            // The reporter line is rendered as HTML, so this red suffix marks
                            // items with BLOQUEADO_EDICAO 1, the same flag that makes the
                            // long-press removal refuse the item.
                            item.setReporterName(item.getReporterName() + "<br><font color=red><b>*** SOMENTE ADIÇÃO ***<b></font>");
                        }

                        //Seu valor*quantidade = subtotal
                        item.setDate("Valor: R$ " + String.format("%.2f", rs.getDouble(4)) + " - Total: R$ " + String.format("%.2f", rs.getDouble(4) * rs.getDouble(2)));

                        //Adicione o item, objeto, na variável newsData
                        newsData.add(item);

                        //Adiciona um valor ao total
                        itens++;

                        // The unit cost starts as CUSTO, parsed from its text form, and is
                        // replaced by CUSTOREAL for ABRIDOR items while condabridor is greater
                        // than atendidos.
                        cusbruto=Double.valueOf(rs.getString(5));
                        Integer abridor;
                        try {
                            abridor=rs.getInt(6);
                        } catch (Exception e) {
                            e.getMessage();
                            abridor=0;
                        }
                        if ((abridor==1) && (condabridor>atendidos)) {
                            cusbruto=Double.valueOf(rs.getString(7));
                        }

                        // soma accumulates unit cost times QTD; a cost of 7 and a quantity of 10
                        // add 70.
                        soma=soma+(cusbruto*Double.valueOf(rs.getString(2)));

                        // linha is QTD times PRECO_VENDA; 2.5% of it goes into somadesconto and
                        // the full value into margem_ponderada, so after the loop the margin is
                        // (sales minus cost minus 2.5% of sales) divided by sales. Example: sales
                        // 100 and cost 70 give (100 - 70 - 2.5) / 100 * 100 = 27.5%.
                        linha=Double.valueOf(rs.getString(2))*Double.valueOf(rs.getString(4));
                        somadesconto=somadesconto+(linha*2.5/100);
                        margem_ponderada=margem_ponderada+linha;

                        //Adicione o valor dessa linha ao valor total do carrinho
                        total=total+linha;

                        // The loop keeps the last RETORNO row found for this product and _PAUTA;
                        // with no row RETORNO stays 0 and the line adds nothing to retorno.
                        double RETORNO=0.0;
                        rst=database.Consultar("produtos_precos",
                                new String[]{"RETORNO"},
                                "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa + " AND MATRICULA=" +
                                        rs.getInt(1) + " AND PAUTA=" + _PAUTA,
                                null);
                        if (rst != null){
                            do{
                                RETORNO=rst.getDouble(0);
                            } while(rst.moveToNext());
                            rst.close();
                        }

                        // RETORNO is a percentage of the line value: a line of 200 with RETORNO 3
                        // adds 6 to retorno.
                        if (RETORNO > 0) retorno = retorno + (linha * RETORNO / 100);

                        // Each item adds a block of code, name, quantity, unit price and line
                        // total to the share text, separated by blank lines.
                        txt_share=txt_share+"Cod.: "+rs.getInt(1) + "\n" + rs.getString(0) + "\nQtd: " + String.format("%.3f", rs.getDouble(2)) + "\nValor: R$ " + String.format("%.2f", rs.getDouble(4)) + " - Total: R$ " + String.format("%.2f", rs.getDouble(4) * rs.getDouble(2)) + "\n\n";

                    } while(rs.moveToNext());
                    //Feche o cursor da table produtos_pedido
                    rs.close();

                    TextView textViewRetorno = findViewById(R.id.txtRetorno);
                    // The return line is shown only when at least one item found a positive
                    // RETORNO.
                    if (retorno > 0) {
                        textViewRetorno.setText("Retorno: R$ " + String.format("%.2f", retorno));
                        textViewRetorno.setVisibility(View.VISIBLE);
                    } else {
                        textViewRetorno.setVisibility(View.GONE);
                    }
                    //Margem = (venda - custo - desconto) / venda
                    margem=(margem_ponderada-soma-somadesconto)/margem_ponderada*100;

                    txt_share=txt_share + "TOTAL DO PEDIDO: R$ " + String.format("%.2f", total) + "\n\n";
                    txt_share=txt_share+"www.loja.example\n\n";
                } else {
                    //carrinho vazio
                    NewsItem item = new NewsItem();
                    // Id 0 marks this row as a placeholder: both click listeners skip rows with id
                    // 0, so it can be neither removed nor opened; the two branches below use the
                    // same form.
                    item.setId(0);
                    item.setImage(R.drawable.ic_info);
                    item.setHeadline("Nenhum produto");
                    item.setReporterName("Nenhum produto consta no pedido");
                    item.setDate("");
                    newsData.add(item);
                }
            } else {
                //cliente não encontrado
                NewsItem item = new NewsItem();
                item.setId(0);
                item.setImage(R.drawable.ic_info);
                item.setHeadline("Cliente não encontrado");
                item.setReporterName("O cliente não foi encontrado");
                item.setDate("");
                newsData.add(item);
            }
        } else {
            //pedido não encontrado
            NewsItem item = new NewsItem();
            item.setId(0);
            item.setImage(R.drawable.ic_info);
            item.setHeadline("Pedido não encontrado");
            item.setReporterName("O pedido não foi encontrado");
            item.setDate("");
            newsData.add(item);
        }

        // status stays unset when the order was not found, since it is only assigned inside the
        // first branch, so the null check sends that case to the read-only branch; only unsent
        // orders (0) save their totals and get the send controls.
        if (status!=null && status==0) {
            //atualize o total do pedido
            result=database.Alterar(
                    "pedidos",
                    new String[]{"TOTAL", "MARGEM", "RETORNO"},
                    new String[]{String.valueOf(total), String.valueOf(margem), String.valueOf(retorno)},
                    "ID=" + pedido);
            if (!result.equals("SUCESSO")) {
                //Caso dê algum erro cheque o motivo
                Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();
            }

            dias_entrega=0;
            Double MARGEM_MES=0.0, FATMES=0.0, MARGEM_DIA=0.0, META_MARGEM_DIA=0.0, META_MARGEM_MES=0.0, MARGEM_TOTAL=0.0;
            // The login row of this colaborador gives the month's sales FATMES, its margin
            // MARGMES, the day and month margin goals and the delivery window in days.
            rs = database.Consultar("login",
                    new String[]{"FATMES", "MARGMES", "META_MARGEM_DIA", "META_MARGEM_MES", "DIASENTREGA"},
                    "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa,
                    null);
            if (rs!=null) {
                try {
                    FATMES=rs.getDouble(0);
                }catch (Exception e){}
                try {
                    MARGEM_MES=rs.getDouble(1);
                }catch (Exception e){}

                try {
                    META_MARGEM_DIA=rs.getDouble(2);
                }catch (Exception e){}
                try {
                    META_MARGEM_MES=rs.getDouble(3);
                }catch (Exception e){}
                try {
                    dias_entrega=rs.getInt(4);
                }catch (Exception e){}
            }
            // dias_entrega bounds how far ahead a normal delivery date may be in the send dialog;
            // a 0 or unreadable value becomes 1.
            if (dias_entrega==0) dias_entrega=1;

            Double SOMA_DIA = 0.0, SOMA_MARGEM_DIA = 0.0;
            // Today's orders are those whose DATA_ALTERACAO falls on the current date and that
            // already carry a server number, so unsent orders, including this one, are not
            // counted.
            rs = database.Consultar("pedidos",
                    new String[]{"TOTAL", "MARGEM", "RETORNO"},
                    "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa + " AND DATE(DATA_ALTERACAO)=DATE() AND (SERVIDOR_PEDIDO IS NOT NULL AND SERVIDOR_PEDIDO>0)",
                    null);
            if (rs!=null) {
                do {
                    // Each order adds TOTAL times MARGEM/100 of margin value, so the day's margin
                    // is weighted by order size: 100 at 20% and 300 at 10% give 20 + 30 = 50, and
                    // 50 / 400 * 100 = 12.5%.
                    SOMA_MARGEM_DIA+=rs.getDouble(0)*rs.getDouble(1)/100;
                    SOMA_DIA+=rs.getDouble(0);
                } while(rs.moveToNext());
                rs.close();
            }
            // The guard keeps MARGEM_DIA at 0 for a day with no margin value instead of dividing
            // by a zero SOMA_DIA.
            if (SOMA_MARGEM_DIA>0) MARGEM_DIA=SOMA_MARGEM_DIA/SOMA_DIA*100;

            // Below a positive daily goal an alert appears and the send button stays hidden; the
            // month test runs only when no daily alert was raised.
            if ((META_MARGEM_DIA>0) && (MARGEM_DIA<META_MARGEM_DIA)){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Margem diaria inferior a meta");
                builder.setMessage(
                        "Meta do Dia: " + String.format("%.2f", META_MARGEM_DIA) + " - Margem do Dia: " + String.format("%.2f", MARGEM_DIA)
                )
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {
                            canCloseDialog(dialog, true);
                        }});
                AlertDialog alert = builder.create();
                alert.show();

            } else {

                // Month figures add today's sent orders to the month so far: FATMES 1000 at
                // MARGMES 15% gives 150, plus a day of 400 with 50 gives 200 / 1400 * 100, about
                // 14.29%.
                Double SOMA_MES = SOMA_DIA + FATMES;
                Double SOMA_MARGEM_MES = SOMA_MARGEM_DIA + FATMES * MARGEM_MES / 100;

                MARGEM_TOTAL = SOMA_MARGEM_MES / SOMA_MES * 100;

                // The month goal is enforced only when there is no daily goal; otherwise the send
                // button becomes visible here, the only place in this class that shows it.
                if ((META_MARGEM_DIA==0) && (META_MARGEM_MES>0) && (MARGEM_TOTAL<META_MARGEM_MES)){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Margem mensal inferior a meta");
                    builder.setMessage(
                            "Meta do Mês: " + String.format("%.2f", META_MARGEM_MES) + " - Margem do Mês: " + String.format("%.2f", MARGEM_TOTAL)
                    )
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {
                                canCloseDialog(dialog, true);
                            }});
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                else {
                    buttonPedidoEnviar.setVisibility(View.VISIBLE);
                }
            }

            TextView textViewPedido = findViewById(R.id.textViewPedido);
            // The three summary boxes show this order (total, margin, item count), today's sent
            // orders and the month figures.
            textViewPedido.setText("R$ " + String.format("%.2f", total) + "\n" + String.format("%.2f", margem) + "%\n" + itens + " ítens");
            TextView textViewDia = findViewById(R.id.textViewDia);
            textViewDia.setText("R$ " + String.format("%.2f", SOMA_DIA) + "\n" + String.format("%.2f", MARGEM_DIA) + "%");
            TextView textViewMes = findViewById(R.id.textViewMes);
            textViewMes.setText("R$ " + String.format("%.2f", FATMES) + "\n" + String.format("%.2f", MARGEM_TOTAL) + "%");
            linearLayoutInfo.setVisibility(View.VISIBLE);

            buttonProdutoAdicionar.setVisibility(View.VISIBLE);

            buttonCompartilhar.setVisibility(View.VISIBLE);

            buttonJustificar.setVisibility(View.VISIBLE);

        } else {
            // A sent order or a missing one shows only the notes and share buttons; adding,
            // sending and justifying stay hidden.
            buttonPedidoObs.setVisibility(View.VISIBLE);
            buttonCompartilhar.setVisibility(View.VISIBLE);
            buttonJustificar.setVisibility(View.GONE);
        }

        //adicionar ao adapter
        //listview atribui o adapter
        listView.setAdapter(new CustomListAdapter(this, newsData));
        listView.setVisibility(View.VISIBLE);

        // Long press on an item of an unsent order asks for confirmation and deletes every row of
        // that product from the order, unless one of them has BLOQUEADO_EDICAO 1.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,  int pos, long id) {
                final NewsItem item = (NewsItem) listView.getItemAtPosition(pos);
                if (!(item.getId()==0)) {
                    //Só é possível remover produtos de pedidos não enviados
                    if (status==0) {
                        // produto is a field so the dialog callback can read it after this method
                        // returns; any later tap overwrites it.
                        produto=item.getId();

                        AlertDialog.Builder builder = new AlertDialog.Builder(PedidoActivity.this);
                        builder.setTitle("Remover Produto");
                        builder.setMessage("Confirme a remoção do produto:\n\n" + item.getHeadline())
                                .setCancelable(false)
                                .setPositiveButton("Remover", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {
                                    rs=database.Consultar("pedidos_produtos",
                                            new String[]{"BLOQUEADO_EDICAO"},
                                            "ID_PEDIDO=" + pedido + " AND PRODUTO=" + produto + " AND BLOQUEADO_EDICAO=1",
                                            null);
                                    if (rs==null) {
                                        //Se não existe, apague o produto n pedido atual
                                        result=database.Remover("pedidos_produtos", "ID_PEDIDO=" + pedido + " AND PRODUTO=" + produto);
                                        if (result.equals("SUCESSO")) {
                                            //Atualize a data do pedido
                                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            Date date = new Date();
                                            // After a removal DATA_ALTERACAO is touched, and
                                            // ListaPedido then recomputes and saves the order
                                            // totals; the timestamp is quoted here as in the other
                                            // date columns written through Alterar.
                                            result=database.Alterar("pedidos", new String[]{"DATA_ALTERACAO"}, new String[]{"'" + format.format(date) + "'"}, "ID=" + pedido);
                                            if (result.equals("SUCESSO")) {
                                                Toast.makeText(getApplicationContext(), "Produto removido", Toast.LENGTH_SHORT).show();
                                                ListaPedido();
                                            } else {
                                                //Caso dê algum erro cheque o motivo
                                                Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            //Caso dê algum erro cheque o motivo
                                            Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(getApplicationContext(), "ATENÇÂO! Este produto não pode ser removido", Toast.LENGTH_SHORT).show();
                                    }
                                    // Called after each outcome so the confirmation dialog closes
                                    // whether or not the removal succeeded.
                                    canCloseDialog(dialog, true);
                                }})
                                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {
                                    canCloseDialog(dialog, true);
                                }});
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
                return true;
            }

        });

        // Tapping an item of an unsent order opens PedidoProdutoActivity for that product; onStart
        // recomputes this screen when the user comes back.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                final NewsItem item = (NewsItem) listView.getItemAtPosition(pos);
                if (!(item.getId()==0)) {
                    //Só é possível editar produtos de pedidos não enviados
                    if (status==0) {
                        produto=item.getId();

                        // This starts from this activity's own incoming extras rather than the
                        // params field, so nome and the other incoming keys travel along;
                        // filtro_produtos 0 is added for the item screen.
                        Bundle params = getIntent().getExtras();
                        params.putInt("colaborador", colaborador);
                        params.putInt("empresa", empresa);
                        params.putString("ip_conexao", ip_conexao);
                        params.putInt("cliente", cliente);

                        params.putInt("estado", estado);
                        params.putInt("pedido", pedido);
                        params.putInt("produto", produto);
                        params.putInt("filtro_produtos", 0);
                        Intent Pedido = new Intent(PedidoActivity.this, PedidoProdutoActivity.class);
                        Pedido.putExtras(params);
                        startActivity(Pedido);
                    }
                }
            }

        });
        //Fim bloco para adicionar informações do pedido
    }

    public void AdicionarProdutos (View view){
        // Opens the product catalogue only for unsent orders; the values go through the params
        // field, which is never replaced, so keys put by an earlier call here or in
        // FazerSolicitacao remain in it.
        if (status==0) {
            //Adicione os parâmetros. Objeto params
            params.putInt("colaborador", colaborador);
            params.putInt("empresa", empresa);
            params.putString("ip_conexao", ip_conexao);

            params.putString("nome", nome);
            params.putInt("pedido", pedido);

            params.putInt("cliente", cliente);
            params.putInt("segmento", segmento);
            params.putInt("estado", estado);

            //on click acessar lista produtos
            Intent produtos = new Intent(PedidoActivity.this, ProdutosActivity.class);
            produtos.putExtras(params);
            startActivity(produtos);
        }
    }

    /**
     * Checks location and order rules, builds the send dialog with the allowed payment forms and
     * delivery details, and on confirmation validates the input, saves the choices and starts the
     * task chain that sends the order.
     */
    public void EnviarPedido(View view) {
        // data_entrega is null when the order row held no DATAENTREGA; both null and empty stop
        // here with the same message.
        if (data_entrega==null) {
            Toast.makeText(getApplicationContext(), "É preciso informar novamente forma de entrega desejada", Toast.LENGTH_LONG).show();
            return;
        } else {
            if (data_entrega.equals("")) {
                Toast.makeText(getApplicationContext(), "É preciso informar novamente forma de entrega desejada", Toast.LENGTH_LONG).show();
                return;
            }
        }

        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // The GPS provider must be on; otherwise the location settings screen opens and the user
        // has to press the button again.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            //Go to Location settings
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            return;
        }

        final LocationManager locationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
        // Without either location permission both are requested, which needs API 23 or later, and
        // the method returns; the user presses the button again after granting.
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[] {
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permissions, 1337);
            }
            return;
        }

        // The position read here is kept in latitude and longitude and sent with the order by
        // PedidoEnviar; without a location the tracker's settings alert is shown and sending
        // stops.
        GPSTracker gps = new GPSTracker(PedidoActivity.this);
        if(gps.canGetLocation()){
            latitude=gps.getLatitude(); // returns latitude
            longitude=gps.getLongitude(); // returns longitude
        }else{
            gps.showSettingsAlert();
            gps.stopUsingGPS();
            return;
        }

        // Only unsent orders go through the checks; for any other status the method goes straight
        // to stopUsingGPS.
        if (status==0) {
            //Se houver produtos duplicados não é permitido enviar o pedido
            final Cursor rsSomaLinhas, rsSomaProdutos;
            // Comparing all item rows with distinct products finds duplicates: 5 rows holding 4
            // distinct products block the send until one copy is removed.
            int SomaLinhas=0; //contagem de linhas
            int SomaProdutos=0; //contagem de ids de produtos distintos

            // Somente contando as linhas, mesmo repetidas
            rsSomaLinhas = database.Consultar("pedidos_produtos", new String[]{"COUNT(*)"}, "ID_PEDIDO=" + pedido, null);
            if (rsSomaLinhas != null) {
                do {
                    SomaLinhas = rsSomaLinhas.getInt(0);
                } while (rsSomaLinhas.moveToNext());
                rsSomaLinhas.close();
            }
            //contando apenas os produtos distintos
            rsSomaProdutos = database.Consultar("pedidos_produtos", new String[]{"COUNT(DISTINCT PRODUTO)"}, "ID_PEDIDO=" + pedido, null);
            if (rsSomaProdutos != null) {
                do {
                    SomaProdutos = rsSomaProdutos.getInt(0);
                } while (rsSomaProdutos.moveToNext());
                rsSomaProdutos.close();
            }

            if (SomaLinhas!=SomaProdutos) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Atenção");
                builder.setMessage(
                        "Existem produtos duplicados no pedido. Remova as duplicações para enviar o pedido."
                )
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {
                            canCloseDialog(dialog, true);
                        }});
                AlertDialog alert = builder.create();
                alert.show();
            } else {

                // Except for one fixed colaborador code, an order whose total, without
                // taxa_entrega, is below pedido_minimo is refused; a minimum of 150 blocks a total
                // of 149.90.
                if ((colaborador!=15392) && (total < pedido_minimo) ) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Valor mínimo para pedido");
                    builder.setMessage(
                            "O pedido deve ter um valor mínimo de R$ " + String.format("%.2f", pedido_minimo)
                    )
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {
                                canCloseDialog(dialog, true);
                            }});
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {

                    //Verificar faturas a vencer
                    Calendar calendar = Calendar.getInstance();
                    total_faturas=0.0;
                    Date DATA_VENCIMENTO, DATA_ATUAL;
                    SimpleDateFormat format_bd = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat format_app = new SimpleDateFormat("dd/MM/yyyy");
                    // calendar now holds yesterday at the current clock time and is the reference
                    // for deciding which invoices are overdue.
                    calendar.add(Calendar.DATE, -1);

                    // libera_pedido can be turned false by an overdue invoice or by the credit
                    // check below, and is forced back to true for bonus orders.
                    Boolean libera_pedido=true;

                    rs=database.Consultar("clientes_fatura_aberto",
                            //Adicione apenas os usados
                            new String[]{"NUMERO_FATURA", "DATA_VENCIMENTO", "DATALCTO", "VALOR", "LIBERAR_ATE"},
                            "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa + " AND CLIENTE=" + cliente,
                            null);
                    if (rs!=null) {
                        do {
                            //Define a data que queremos converter
                            try { DATA_VENCIMENTO = format_bd.parse(rs.getString(2)); } catch (ParseException e) { e.printStackTrace(); }
                            //Define a data que queremos converter
                            try { DATA_ATUAL = format_bd.parse(rs.getString(1)); } catch (ParseException e) { e.printStackTrace(); }
                            //Define a data que queremos converter
                            try { DATA_VENCIMENTO = format_bd.parse(rs.getString(4)); } catch (ParseException e) { e.printStackTrace(); }

                            // total_faturas sums VALOR of every open invoice of the client, due or
                            // not; it counts against the credit limit and inside
                            // boleto_limite_extra_ate.
                            total_faturas=total_faturas + rs.getDouble(3);

                            //Por padrão os boletos podem ser pagos até o dia
                            DATA_ATUAL = calendar.getTime();
                            try { DATA_ATUAL = format_bd.parse(rs.getString(1)); } catch (ParseException e) { e.printStackTrace(); }

                            // An invoice counts as overdue when its due date is yesterday or
                            // earlier: yesterday at the current time is after midnight of a due
                            // date of yesterday, but not after midnight of today.
                            if(calendar.getTime().after(DATA_ATUAL)) {
                                //Se a data atual for menor que a data de vencimento
                                //Define a data que queremos converter
                                if (rs.getString(4).equals("")) {
                                    libera_pedido=false;
                                } else {
                                    DATA_VENCIMENTO = calendar.getTime();
                                    DATA_ATUAL = calendar.getTime();
                                    try {
                                        DATA_VENCIMENTO = format_bd.parse(rs.getString(4));
                                        DATA_ATUAL = format_bd.parse(DATA_ATUAL.toString());
                                    } catch (ParseException e) { e.printStackTrace(); }
                                    if (DATA_ATUAL.after(DATA_VENCIMENTO)) libera_pedido=false;
                                }
                            }

                        } while(rs.moveToNext());
                        //Feche o cursor
                        rs.close();
                    }

                    limite_credito=0.0; total_aberto=0.0; total_nao_enviados=0.0;
                    // The sum covers every unsent order of this client, this one included, whose
                    // TOTAL ListaPedido has just saved.
                    rs = database.Consultar("pedidos",
                            new String[]{"SUM(TOTAL) AS TOTAL"},
                            "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa + " AND CLIENTE=" + cliente + " AND STATUS=0",
                            null);
                    if (rs!=null) {
                        try {
                            total_nao_enviados=rs.getDouble(0);
                        }catch (Exception e){}
                    }

                    rs = database.Consultar("clientes", new String[]{"NOME_CLIENTE", "CODIGO_PESSOAL", "MATRICULA", "DIA_ATENDIMENTO", "HORA_ATENDIMENTO", "ESTADO", "LIMITE_CREDITO", "TOTAL_EM_ABERTO", "REQUER_AGENDAMENTO"}, "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa + " AND MATRICULA=" + cliente, null);
                    if (rs!=null) {
                        try {
                            limite_credito=rs.getDouble(6);
                        }catch (Exception e){}
                        try {
                            total_aberto=rs.getDouble(7);
                        }catch (Exception e){}

                        try {
                            requer_agendamento=rs.getInt(8);
                        }catch (Exception e){}

                        // The order stays released only if no invoice blocked it and the limit is
                        // strictly greater than invoices plus open amount plus unsent orders: a
                        // limit of 3000 against 500 + 1200 + 1000 = 2700 passes, while a sum of
                        // 3000 fails. Without a client row libera_pedido keeps the invoice result.
                        if (libera_pedido && (limite_credito>total_faturas+total_aberto+total_nao_enviados)) {
                            libera_pedido=true;
                        } else {
                            libera_pedido=false;
                        }
                    }
                    //fim Verificar faturas a vencer

                    if (pedido_bonificado==1) {
                        libera_pedido = true;
                    }

                    //Filtra as formas de pagamento que podem ser usadas por esse cliente
                    String FORMAS_DE_PAGAMENTO="";
                    Integer forma_pgto_escolhida=0;
                    final List list_title = new ArrayList();
                    final List list_value = new ArrayList();

                    //Construção da tela de perguntas
                    LinearLayout linearLayout = new LinearLayout(this);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    linearLayout.setPadding(60, 0, 60, 0);

                    //Caso não exista condição de pagamento
                    list_title.add("Selecione a forma de pagamento");
                    // Position 0 of both lists is a placeholder with value 0, so a spinner left on
                    // it gives forma_pgto 0, which the send button refuses for non-bonus orders.
                    list_value.add(0);

                    // These flags record which meio codes survive the filters below; with
                    // libera_pedido they decide whether the limit alert appears and whether the
                    // boleto cap notice is shown.
                    Boolean MEIO3=false;
                    Boolean MEIO7=false;
                    Boolean MEIO14=false;
                    Boolean MEIO30=false;
                    Boolean MEIO21=false;
                    //Sem limite liberado, o boleto só entra se o pedido couber no limite extra
                    if (!libera_pedido) {
                        // When the order is not released only meio 7, 14, 30 and 21 are listed,
                        // plus meio 3 when LIMITE_EXTRA is positive and total fits under
                        // boleto_limite_extra_ate().
                        FORMAS_DE_PAGAMENTO=FORMAS_DE_PAGAMENTO + " AND ( ";
                        FORMAS_DE_PAGAMENTO=FORMAS_DE_PAGAMENTO + " MEIO = 7 OR MEIO = 14 OR MEIO = 30 OR MEIO = 21 ";

                        if ((LIMITE_EXTRA>0) && (total<=boleto_limite_extra_ate()) )
                            FORMAS_DE_PAGAMENTO=FORMAS_DE_PAGAMENTO + " OR MEIO = 3 ";
                        FORMAS_DE_PAGAMENTO=FORMAS_DE_PAGAMENTO + " ) ";
                    }
                    //Limite de crédito excedido
                    if (limite_credito < (total_faturas + total_aberto + total_nao_enviados)) {
                        //incluir filtro de formas de pgto
                        if (FORMAS_DE_PAGAMENTO.equals("")) {
                            //se nao tem ainda filtro comece por aqui
                            FORMAS_DE_PAGAMENTO=FORMAS_DE_PAGAMENTO + " AND ( ";
                            // Reached when libera_pedido is true despite the exceeded limit, as
                            // for a bonus order; the list is then narrowed to meio 14 and 30, plus
                            // meio 3 under the same extra-limit condition.
                            FORMAS_DE_PAGAMENTO=FORMAS_DE_PAGAMENTO + " MEIO = 14 OR MEIO = 30 ";

                            if ((LIMITE_EXTRA>0) && (total<=boleto_limite_extra_ate()) )
                                FORMAS_DE_PAGAMENTO=FORMAS_DE_PAGAMENTO + " OR MEIO = 3 ";
                            FORMAS_DE_PAGAMENTO=FORMAS_DE_PAGAMENTO + " ) ";
                        } else {
                            //se já tem filtro inicie por aqui
                            FORMAS_DE_PAGAMENTO=FORMAS_DE_PAGAMENTO + " AND ( ";
                            // A second AND group with the same codes as the first is appended, so
                            // the listed forms match the not-released case.
                            FORMAS_DE_PAGAMENTO=FORMAS_DE_PAGAMENTO + " MEIO = 7 OR MEIO = 14 OR MEIO = 30 OR MEIO = 21 ";

                            if ((LIMITE_EXTRA>0) && (total<=boleto_limite_extra_ate()) )
                                FORMAS_DE_PAGAMENTO=FORMAS_DE_PAGAMENTO + " OR MEIO = 3 ";
                            FORMAS_DE_PAGAMENTO=FORMAS_DE_PAGAMENTO + " ) ";
                        }
                    }

                    rs = database.Consultar("clientes_formas_pagamento",
                            //Adicione apenas os usados
                            new String[]{"CODIGO", "MEIO", "VENCIMENTO_ESPECIFICO", "DIVIDIR_POR", "INTERVALOS", "VENCIMENTO1", "VENCIMENTO2", "PRAZO", "CPF_RIC"},
                            "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa + " AND CLIENTE=" + cliente + FORMAS_DE_PAGAMENTO,
                            null);
                    if (rs != null) {
                        Integer contador_formas = 0;
                        boolean PERMITIR=false;
                        do {
                            int DIVIDIR_POR=1;
                            try {
                                // DIVIDIR_POR stays 1 when it can't be read, which exempts the
                                // form from the installment rule below.
                                DIVIDIR_POR=rs.getInt(3);
                            } catch (Exception e){}
                            PERMITIR=true;
                            // Meio 3 split into more than one part needs at least 250 per part:
                            // DIVIDIR_POR 4 requires a total of 1000, so a total of 900 hides that
                            // form.
                            if ( (rs.getInt(1)==3) && (DIVIDIR_POR>1) && (total<DIVIDIR_POR*250)) {
                                PERMITIR=false;
                            }

                            if (PERMITIR) {
                                contador_formas++;
                                // The label is the meios_pagamento name plus the form's PRAZO;
                                // when no meios_pagamento row matches, all raw columns of the form
                                // are joined instead.
                                rst = database.Consultar("meios_pagamento",
                                        new String[]{"FORMA_PAGAMENTO"},
                                        "CODIGO=" + rs.getString(1),
                                        null);
                                if (rst != null) {
                                    list_title.add(rst.getString(0)+" - "+rs.getString(7));
                                } else {
                                    list_title.add(rs.getString(0) + " - " + rs.getString(1) + " - " + rs.getString(2) + " - " + rs.getString(3) + " - " + rs.getString(4) + " - " + rs.getString(5) + " - " + rs.getString(6) + " - " + rs.getString(7) + " - " + rs.getString(8));
                                }
                                // list_value keeps the form's CODIGO at the same position as its
                                // label, which is what the spinner listener stores in forma_pgto.
                                list_value.add(rs.getInt(0));

                                // Preselects the stored forma_pgto by its count among the listed
                                // rows; position 0 is the placeholder with value 0.
                                if (rs.getInt(0) == forma_pgto) {
                                    forma_pgto_escolhida = contador_formas;
                                }

                                if (rs.getInt(1) == 3) {
                                    MEIO3 = true;
                                } else if (rs.getInt(1) == 7) {
                                    MEIO7 = true;
                                } else if (rs.getInt(1) == 14) {
                                    MEIO14 = true;
                                } else if (rs.getInt(1) == 30) {
                                    MEIO30 = true;
                                } else if (rs.getInt(1) == 21) {
                                    MEIO21 = true;
                                }
                            }

                        } while(rs.moveToNext());
                        rs.close();
                    }

                    // Bonus orders get no spinner; forma_pgto keeps the value read from the order,
                    // and the send checks skip the payment and confirmation rules for them.
                    if (pedido_bonificado!=1) {
                        // Sending is possible when the order is released or any of meio 7, 14, 30
                        // or 21 is listed, or when meio 3 is listed with a positive LIMITE_EXTRA.
                        Boolean pode=(libera_pedido || MEIO7 || MEIO14 || MEIO30 || MEIO21);
                        if (!pode) {
                            if ((LIMITE_EXTRA>0) && MEIO3) pode=true;
                        }
                        if (!pode) {
                            Boolean __OFERTA=false;
                            if (__OFERTA) pode=true;
                        }

                        // The alert only informs: the send dialog below is still built and shown,
                        // and the forms listed in it are the ones the filters allowed.
                        if (!pode) {
                            String MSG_MODAL="Limite disponível: R$ " + String.format("%.2f", limite_credito) + "\nTotal em aberto: R$ " + String.format("%.2f", total_faturas + total_aberto + total_nao_enviados);
                            // The extra boleto limit is mentioned only when it exists but no meio
                            // 3 form made it into the list.
                            if ((LIMITE_EXTRA>0) && (!MEIO3)) MSG_MODAL=MSG_MODAL+"\nLimite extra no BOLETO: " + String.format("%.2f", LIMITE_EXTRA);

                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle("Limite indisponível");
                            builder.setMessage(
                                    MSG_MODAL
                            )
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            canCloseDialog(dialog, true);
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }

                        Spinner spinner = new Spinner(this);
                        spinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, list_title));
                        // Preselects the order's stored form when it is among the listed rows, or
                        // the placeholder otherwise.
                        spinner.setSelection(forma_pgto_escolhida);

                        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            /* Called when an item is selected. */
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Also runs for the initial selection, so the stored form's
                                // notices apply at once; txtCartao, txtPix, txtSomenteDinheiro,
                                // checkBoxConfirmar and observacoes are assigned further down in
                                // this method, before the dialog is shown.
                                forma_pgto = (Integer) list_value.get(position);
                                forma_pgto_titulo = list_title.get(position).toString().toUpperCase();

                                // Each selection clears the internal notes, so the obs_interna
                                // text put into the field below is replaced whenever a form gets
                                // selected.
                                observacoes.setText("");
                                observacoes.setEnabled(true);

                                // Forms whose upper-cased title contains DINHEIRO, CRÉDITO or PIX
                                // show their notice and the checkbox and reset confirma_envio, so
                                // the user must tick the box; PGTO ANTECIPADO writes a fixed note,
                                // locks the field and confirms by itself, and any other form
                                // confirms by itself. The tests run in this order, so a title
                                // holding both DINHEIRO and PIX is handled as DINHEIRO.
                                if (forma_pgto_titulo.contains("DINHEIRO")) {
                                    txtCartao.setVisibility(View.GONE); txtPix.setVisibility(View.GONE); txtSomenteDinheiro.setVisibility(View.VISIBLE); checkBoxConfirmar.setVisibility(View.VISIBLE);
                                    observacoes.setText("");
                                    confirma_envio=false;
                                } else if (forma_pgto_titulo.contains("CRÉDITO")) {
                                    txtCartao.setVisibility(View.VISIBLE); txtPix.setVisibility(View.GONE); txtSomenteDinheiro.setVisibility(View.GONE); checkBoxConfirmar.setVisibility(View.VISIBLE);
                                    observacoes.setText("");
                                    confirma_envio=false;
                                } else if (forma_pgto_titulo.contains("PIX")) {
                                    txtCartao.setVisibility(View.GONE); txtPix.setVisibility(View.VISIBLE); txtSomenteDinheiro.setVisibility(View.GONE); checkBoxConfirmar.setVisibility(View.VISIBLE);
                                    observacoes.setText("");
                                    confirma_envio=false;
                                } else if (forma_pgto_titulo.contains("PGTO ANTECIPADO")) {
                                    txtCartao.setVisibility(View.GONE); txtPix.setVisibility(View.GONE); txtSomenteDinheiro.setVisibility(View.GONE); checkBoxConfirmar.setVisibility(View.GONE);
                                    observacoes.setText("PAGAMENTO ANTECIPADO CONFERIR DEPÓSITO");
                                    observacoes.setEnabled(false);
                                    confirma_envio=true;
                                } else {
                                    txtCartao.setVisibility(View.GONE); txtPix.setVisibility(View.GONE); txtSomenteDinheiro.setVisibility(View.GONE); checkBoxConfirmar.setVisibility(View.GONE);
                                    confirma_envio=true;
                                }
                            }

                            public void onNothingSelected(AdapterView<?> parent) {
                                // With nothing selected the form goes back to 0, every notice is
                                // hidden and the confirmation is not required, but forma_pgto 0
                                // still blocks the send.
                                forma_pgto = 0;
                                forma_pgto_titulo = "";
                                txtSomenteDinheiro.setVisibility(View.GONE);
                                txtCartao.setVisibility(View.GONE);
                                txtPix.setVisibility(View.GONE);
                                checkBoxConfirmar.setVisibility(View.GONE);
                                confirma_envio=true;
                            }
                        });
                        linearLayout.addView(spinner);
                    }

                    //data entrega
                    dataentrega = new EditText(this);
                    dataentrega.setInputType(InputType.TYPE_CLASS_DATETIME);
                    dataentrega.setHint("Data de entrega");
                    // Splitting on "-" or "/" and reversing the three parts turns a stored
                    // yyyy-MM-dd value into dd/MM/yyyy for display.
                    if (!data_entrega.equals("")) {
                        String []data_aux = data_entrega.replaceAll("-","/").split("/");
                        dataentrega.setText(data_aux[2]+"/"+data_aux[1]+"/"+data_aux[0]);
                    }

                    // Without a key listener the user can't type into the field; its starting text
                    // comes from data_entrega.
                    dataentrega.setKeyListener(null);
                    dataentrega.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DatePicker_DataEntrega();
                        }
                    });
                    //Visibilidade do date picker
                    dataentrega.setEnabled(false);
                    linearLayout.addView(dataentrega);

                    //inicio data entrega
                    TextView txt_dataentrega = new TextView(this);
                    if (!data_entrega.equals("")) {
                        String []data_aux = data_entrega.replaceAll("-","/").split("/");
                        //Mostrando data entrega
                        txt_dataentrega.setText("Data Entrega: "+data_aux[2]+"/"+data_aux[1]+"/"+data_aux[0]);
                    }
                    linearLayout.addView(txt_dataentrega);
                    //fim data entrega

                    //inicio forma entrega
                    if (forma_entrega==1) {
                        TextView txt_forma_entrega = new TextView(this);
                        txt_forma_entrega.setText("Forma Entrega: NORMAL");
                        linearLayout.addView(txt_forma_entrega);
                    } else if (forma_entrega==2) {
                        TextView txt_forma_entrega = new TextView(this);
                        txt_forma_entrega.setText("Forma Entrega: EXPRESS");
                        linearLayout.addView(txt_forma_entrega);
                    } else if (forma_entrega==3) {
                        TextView txt_forma_entrega = new TextView(this);
                        txt_forma_entrega.setText("Forma Entrega: HOJE");
                        linearLayout.addView(txt_forma_entrega);
                    } else if (forma_entrega==4) {
                        TextView txt_forma_entrega = new TextView(this);
                        txt_forma_entrega.setText("Forma Entrega: Retirar no CD/CT");
                        linearLayout.addView(txt_forma_entrega);
                    }

                    // Delivery periods are shown only for the normal form (1); turno_entrega codes
                    // 0 to 3 each map to a time range.
                    if (forma_entrega==1) {
                        //inicio turno de entrega
                        if (turno_entrega==0) {
                            TextView txt_turno_entrega = new TextView(this);
                            txt_turno_entrega.setText("Período Entrega: 08:00 as 18:00hs");
                            linearLayout.addView(txt_turno_entrega);
                        } else if (turno_entrega==1) {
                            TextView txt_turno_entrega = new TextView(this);
                            txt_turno_entrega.setText("Período Entrega: 08:00 as 13:00hs");
                            linearLayout.addView(txt_turno_entrega);
                        } else if (turno_entrega==2) {
                            TextView txt_turno_entrega = new TextView(this);
                            txt_turno_entrega.setText("Período Entrega: 13:00 as 18:00hs");
                            linearLayout.addView(txt_turno_entrega);
                        } else if (turno_entrega==3) {
                            TextView txt_turno_entrega = new TextView(this);
                            txt_turno_entrega.setText("Período Entrega: 18:00 as 23:00hs");
                            linearLayout.addView(txt_turno_entrega);
                        }
                        //fim turno de entrega
                    }

                    //inicio taxa entrega
                    if (taxa_entrega>0) {
                        // The fee line appears only for a positive taxa_entrega.
                        TextView txt_taxa_entrega = new TextView(this);
                        txt_taxa_entrega.setText("Taxa Entrega: R$ "+String.format("%.2f", taxa_entrega));
                        linearLayout.addView(txt_taxa_entrega);
                    }
                    //fim taxa entrega

                    //inicio total
                    TextView txt_total_pagar = new TextView(this);
                    // The amount to pay adds taxa_entrega to total, while the minimum and credit
                    // checks use total alone.
                    txt_total_pagar.setText("Total Pagar: R$ "+String.format("%.2f", total+taxa_entrega));
                    linearLayout.addView(txt_total_pagar);
                    //fim total

                    observacoes = new EditText(this);
                    observacoes.setInputType(InputType.TYPE_CLASS_TEXT);
                    observacoes.setHint("Observações internas");
                    observacoes.setText(obs_interna);
                    linearLayout.addView(observacoes);
                    if (pedido_bonificado==1) {
                        observacoes.setEnabled(false);
                    } else {
                        observacoes.setEnabled(true);
                    }
                    observacoes.setVisibility(View.GONE);

                    final EditText pedidocompra = new EditText(this);
                    pedidocompra.setInputType(InputType.TYPE_CLASS_TEXT);
                    pedidocompra.setHint("Pedido compra");
                    pedidocompra.setText(pedido_compra);
                    // At most 15 characters are accepted; spaces are removed when the order is
                    // confirmed.
                    pedidocompra.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)}); /*15 Caracteres*/
                    linearLayout.addView(pedidocompra);

                    // Shows the limit against the same sum of invoices, open amount and unsent
                    // orders used by the credit check above.
                    String textoformatado="Limite disponível: R$ "+String.format("%.2f", limite_credito)+"<br>Total em aberto: R$ "+String.format("%.2f", (total_faturas+total_aberto+total_nao_enviados));
                    //Se teve algum limite extra permitido para este cliente e existe forma de pagamento que permite esse limite
                    if ((LIMITE_EXTRA>0) && (MEIO3)) {
                        // The cap comes from boleto_limite_extra_ate(): LIMITE_EXTRA 500,
                        // limite_credito 2000, invoices 800 and open 1000 announce a boleto cap of
                        // 700.
                        textoformatado=textoformatado+"<br><br><font color='blue'><strong>ATENÇÃO:</strong> ESTE PEDIDO PODE SER PAGO NO BOLETO ATÉ R$ "+String.format("%.2f", boleto_limite_extra_ate())+"</font><br><br>";
                    }
                    TextView txt_limite = new TextView(this);
                    txt_limite.setText(Html.fromHtml(textoformatado));
                    txt_limite.setPadding(10, 0, 10, 0);
                    linearLayout.addView(txt_limite);

                    // The three notices start hidden; only the spinner listener shows one of them,
                    // matching the selected form.
                    txtSomenteDinheiro = new TextView(this);
                    txtSomenteDinheiro.setText(Html.fromHtml("<font color='red'><strong>ATENÇÃO:</strong> ESTE PEDIDO É PARA PAGAMENTO EM DINHEIRO NA HORA DA ENTREGA, NÃO SERÃO ACEITOS OUTROS MEIOS DE PAGAMENTO."));
                    txtSomenteDinheiro.setPadding(10, 0, 10, 0);
                    txtSomenteDinheiro.setVisibility(View.GONE);
                    linearLayout.addView(txtSomenteDinheiro);

                    txtCartao = new TextView(this);
                    txtCartao.setText(Html.fromHtml("<font color='blue'><strong>ATENÇÃO:</strong> ESTE PEDIDO VAI SER ENVIADO PARA PAGAMENTO COM CARTÃO DE CRÉDITO/DÉBITO."));
                    txtCartao.setPadding(10, 0, 10, 0);
                    txtCartao.setVisibility(View.GONE);
                    linearLayout.addView(txtCartao);

                    txtPix = new TextView(this);
                    txtPix.setText(Html.fromHtml("<font color='blue'><strong>ATENÇÃO:</strong> ESTE PEDIDO VAI SER ENVIADO PARA PAGAMENTO VIA PIX."));
                    txtPix.setPadding(10, 0, 10, 0);
                    txtPix.setVisibility(View.GONE);
                    linearLayout.addView(txtPix);

                    checkBoxConfirmar = new CheckBox(this);
                    checkBoxConfirmar.setId(1);
                    checkBoxConfirmar.setText("Confirmo o envio do pedido na condição acima");
                    checkBoxConfirmar.setVisibility(View.GONE);
                    // The checkbox mirrors its state into confirma_envio, which the send button
                    // requires for non-bonus orders.
                    checkBoxConfirmar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(((CheckBox)v).isChecked()) {
                                confirma_envio=true;
                            } else {
                                confirma_envio=false;
                            }
                        }
                    });
                    linearLayout.addView(checkBoxConfirmar);

                    // agendamento_horario is cleared on every build and set only by a time change,
                    // so a client with REQUER_AGENDAMENTO 1 must move the picker away from its
                    // starting 00:00 or the send is refused; hours and minutes are not padded, so
                    // 9 and 5 give 9:5.
                    agendamento_horario="";
                    if (requer_agendamento==1) {
                        TextView txt_agendamento_horario = new TextView(this);
                        txt_agendamento_horario.setText("Horário de agendamento:");
                        linearLayout.addView(txt_agendamento_horario);

                        TimePicker timePicker = new TimePicker(this);
                        timePicker.setIs24HourView(true);
                        timePicker.setCurrentHour(0);
                        timePicker.setCurrentMinute(0);
                        timePicker.setBackgroundColor(Color.WHITE);
                        linearLayout.addView(timePicker);

                        //Listener para capturar dados
                        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                            @Override
                            public void onTimeChanged(TimePicker view, int hourOfDay, int minutes) {
                                Toast.makeText(getApplicationContext(), hourOfDay + ":" + minutes, Toast.LENGTH_SHORT).show();
                                agendamento_horario="Agendado para entrega as " + hourOfDay + ":" + minutes + "hs";
                            }
                        });
                    }

                    // credito_cliente is reset before the server call; if the call fails no credit
                    // line is shown and it stays 0, which turns off the credit rule on
                    // confirmation.
                    credito_cliente=0.0;
                    soapobject=null;
                    Thread thread = new Thread() {
                        public void run() {
                            try{
                                WebService ws = new WebService();
                                soapobject = ws.ConsultarCreditoCliente(colaborador, empresa, cliente, ip_conexao);
                            } catch(Exception e) { e.getMessage(); }
                        }
                    };
                    try {
                        thread.start();
                        thread.join();
                    } catch (InterruptedException e) { e.printStackTrace(); }
                    if (soapobject!=null) {
                        // The reply is read as property 1 holding a table whose rows sit under its
                        // property 0; the TOTAL of the last row that parses wins.
                        SoapObject diffgram = (SoapObject) soapobject.getProperty(1);
                        if (diffgram.getPropertyCount() > 0) {
                            //Recebendo os dados e colocando numa variavel tabela
                            SoapObject tabela = (SoapObject) diffgram.getProperty(0);
                            for (int i = 0; i < tabela.getPropertyCount(); i++) {
                                //Passe cada linha pra uma variável linha
                                SoapObject linha = (SoapObject) tabela.getProperty(i);
                                try {
                                    credito_cliente=Double.valueOf(linha.getProperty("TOTAL").toString());
                                }catch (Exception e){}
                            }
                        }

                        String texto_credito_cliente="";
                        // Positive credit is shown in blue, negative in red and zero without
                        // color.
                        if (credito_cliente>0) {
                            texto_credito_cliente="<br><font color=blue>Crédito Cliente: R$ "+String.format("%.2f", credito_cliente)+"</font>";
                        } else if (credito_cliente<0) {
                            texto_credito_cliente="<br><font color=red>Crédito Cliente: R$ "+String.format("%.2f", credito_cliente)+"</font>";
                        } else {
                            texto_credito_cliente="<br>Crédito Cliente: R$ "+String.format("%.2f", credito_cliente);
                        }

                        TextView txt_credito_cliente = new TextView(this);
                        txt_credito_cliente.setText(Html.fromHtml(texto_credito_cliente));
                        txt_credito_cliente.setPadding(10, 0, 10, 0);
                        linearLayout.addView(txt_credito_cliente);
                    }

                    // The ScrollView wraps all the controls so the long form fits on small
                    // screens.
                    ScrollView scrollView = new ScrollView(this);
                    scrollView.addView(linearLayout);

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Enviar Pedido");

                    builder.setView(scrollView);

                    // The message repeats the screen title, which ListaPedido set to the client
                    // code and name.
                    builder.setMessage("Confirme o envio do pedido:\n\n" + getTitle()) .setCancelable(false)
                            .setPositiveButton("Enviar", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {

                                // The checks below run in this order and the first failing one
                                // stops the send; canCloseDialog(dialog, false) keeps this dialog
                                // open so the user can change the input.
                                Boolean pode_enviar=true;

                                //Se possui limite emergencial para este cliente e é permitido esta forma de pagamento
                                if ((LIMITE_EXTRA>0) && (forma_pgto_titulo.contains("BOLETO"))) {
                                    // For a boleto form with a positive extra limit the limit is
                                    // read again from the server; VerificaLimiteEmergencial sets
                                    // LIMITE_EXTRA to 0 first, so any refusal or failed call
                                    // leaves 0 and blocks the send.
                                    VerificaLimiteEmergencial();

                                    if (LIMITE_EXTRA==0) {
                                        pode_enviar=false;
                                    }
                                }

                                //Com crédito do cliente o pedido precisa ser maior que o crédito
                                if ((credito_cliente>0) && (total < credito_cliente)){
                                    // With credit available the order must exceed it: credit 150
                                    // blocks a total of 120, while a total of exactly 150 passes.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(PedidoActivity.this);
                                    builder.setTitle("Atenção!");
                                    builder.setMessage(
                                            "É preciso comprar acima de R$ " + String.format("%.2f", credito_cliente) + " em produtos para finalizar o pedido"
                                    )
                                            .setCancelable(false)
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {
                                                canCloseDialog(dialog, true);
                                            }});
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                    canCloseDialog(dialog, false);
                                    return;
                                } else if (!pode_enviar) {

                                    AlertDialog.Builder builder = new AlertDialog.Builder(PedidoActivity.this);
                                    builder.setTitle("Atenção!");
                                    builder.setMessage(
                                            "Limite extra indisponível para o cliente"
                                    )
                                            .setCancelable(false)
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {
                                                ListaPedido();
                                                canCloseDialog(dialog, true);
                                            }});
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                    canCloseDialog(dialog, false);
                                    return;
                                } else if ((LIMITE_EXTRA>0) && (total+taxa_entrega>boleto_limite_extra_ate()) && forma_pgto_titulo.contains("BOLETO")) {

                                    // Here the cap also counts taxa_entrega, using the refreshed
                                    // LIMITE_EXTRA: with a cap of 700, a total of 680 plus a fee
                                    // of 30 is refused.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(PedidoActivity.this);
                                    builder.setTitle("Atenção!");
                                    builder.setMessage(
                                            "O pedido no BOLETO não pode ser maior que R$ " + String.format("%.2f", boleto_limite_extra_ate())
                                    )
                                            .setCancelable(false)
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {
                                                ListaPedido();
                                                canCloseDialog(dialog, true);
                                            }});
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                    canCloseDialog(dialog, false);
                                    return;
                                } else if ((forma_pgto==0) && (pedido_bonificado!=1)) {
                                    Toast.makeText(getApplicationContext(), "Selecione a forma de pagamento", Toast.LENGTH_SHORT).show();
                                    canCloseDialog(dialog, false);
                                    return;
                                } else if (!isDateValid(dataentrega.getText().toString())) {
                                    // isDateValid accepts dd/MM/yyyy or dd-MM-yyyy text; an empty
                                    // field fails.
                                    Toast.makeText(getApplicationContext(), "Informe a data de entrega", Toast.LENGTH_SHORT).show();
                                    canCloseDialog(dialog, false);
                                    return;
                                } else if ((!confirma_envio) && (pedido_bonificado!=1)) {
                                    Toast.makeText(getApplicationContext(), "É preciso confirmar o envio do pedido na condição especificada", Toast.LENGTH_SHORT).show();
                                    canCloseDialog(dialog, false);
                                    return;
                                } else if ((requer_agendamento==1) && agendamento_horario.equals("")) {
                                    Toast.makeText(getApplicationContext(), "Informe o horario de agendamento", Toast.LENGTH_SHORT).show();
                                    canCloseDialog(dialog, false);
                                    return;
                                }

                                // From here data_entrega holds dd/MM/yyyy text, the form in which
                                // it goes to CaixasVerificar and PedidoEnviar; it is not among the
                                // columns saved below.
                                data_entrega=dataentrega.getText().toString();

                                obs_interna=observacoes.getText().toString();

                                pedido_compra = pedidocompra.getText().toString().replace(" ", "");

                                SimpleDateFormat format_app = new SimpleDateFormat("dd/MM/yyyy");

                                Calendar c = Calendar.getInstance();
                                // c is the current time: the lower bound of the delivery window
                                // and the DATA_ALTERACAO written below.
                                Date DATA_ENTREGA = c.getTime();
                                // Parsed as dd/MM/yyyy, the format DatePicker_DataEntrega writes.
                                // On failure DATA_ENTREGA stays at now, which fails the delivery
                                // window check.
                                try { DATA_ENTREGA = format_app.parse(data_entrega); } catch (ParseException e) { e.printStackTrace(); }

                                Calendar c_limite = Calendar.getInstance();
                                // The upper bound is now plus dias_entrega days.
                                c_limite.add(Calendar.DATE, dias_entrega);

                                //Valida a data de entrega conforme a forma de entrega
                                if (!((forma_entrega==1) && (DATA_ENTREGA.after(c.getTime()))) && !(forma_entrega==2)&& !(forma_entrega==3)&& !(forma_entrega==4) && !(pedido_bonificado==1)) {
                                    Toast.makeText(getApplicationContext(), "É preciso informar novamente forma de entrega desejada", Toast.LENGTH_SHORT).show();
                                    ListaPedido();
                                    return;
                                }

                                // The normal delivery date must also be before now plus
                                // dias_entrega: with 3 days at 10:00, the date three days ahead
                                // passes (its midnight is before 10:00) and four days ahead fails.
                                if (!((forma_entrega==1) && (c_limite.getTime().after(DATA_ENTREGA))) && !(forma_entrega==2) && !(forma_entrega==3)&& !(forma_entrega==4) && !(pedido_bonificado==1)) {
                                    Toast.makeText(getApplicationContext(), "É preciso informar novamente forma de entrega desejada", Toast.LENGTH_SHORT).show();
                                    ListaPedido();
                                    return;
                                }

                                // The server receives the order's creation time and the time this
                                // screen was built; only a reply of 1 lets the send continue, and
                                // a failed call leaves 0.
                                libera_envio_servidor=0;
                                Thread thread = new Thread() {
                                    public void run() {
                                        try{
                                            WebService ws = new WebService();
                                            libera_envio_servidor=ws.VerificaDataEnvioServidor(data_pedido, data_app, ip_conexao);
                                        } catch(Exception e) { e.getMessage(); }
                                    }
                                };
                                try {
                                    thread.start();
                                    thread.join();
                                } catch (InterruptedException e) { e.printStackTrace(); }

                                if (libera_envio_servidor==1) {

                                    // The dialog closes before the save, so errors from here on
                                    // are reported by toast or by the tasks' own dialogs.
                                    canCloseDialog(dialog, true);

                                    SimpleDateFormat format_bd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    Date DATA_ALTERACAO = c.getTime();
                                    result=database.Alterar("pedidos",
                                            new String[]{"FORMA_PGTO", "OBS_INTERNA", "PEDIDOCOMPRA", "DATA_ALTERACAO", "LIMITE_EXTRA"},
                                            new String[]{String.valueOf(forma_pgto), obs_interna, pedido_compra, "'"+format_bd.format(DATA_ALTERACAO)+"'", String.valueOf(LIMITE_EXTRA)},
                                            "ID=" + pedido
                                    );
                                    if (result.equals("SUCESSO")) {

                                        // CAIXAS values of all items are concatenated and then
                                        // reduced to a comma list: "|12||34|" followed by "|56|"
                                        // becomes "|12||34||56|", then "|12,34,56|", then
                                        // "12,34,56".
                                        caixas="";
                                        rst=database.Consultar("pedidos_produtos", new String[]{"CAIXAS"}, "ID_PEDIDO=" + pedido + " AND CAIXAS IS NOT NULL", null);
                                        if (rst != null){
                                            do{
                                                caixas=caixas+rst.getString(0);
                                            } while(rst.moveToNext());
                                            rst.close();
                                        }

                                        if (!caixas.equals("")) {
                                            caixas=caixas.replace("||", ",").replace("|", "");
                                            // Orders with boxes check them first and
                                            // VerificaCaixas starts ProdutosAtualiza when every
                                            // box is free; orders without boxes go straight to the
                                            // stock check.
                                            if (mVerificaCaixasTask == null) {
                                                mVerificaCaixasTask = new VerificaCaixas();
                                                mVerificaCaixasTask.execute();
                                            }
                                        } else {
                                            //Verifica de todos os produtos tem estoque, não duplicados e atualiza os estoques locais
                                            if (mProdutosAtualizaTask == null) {
                                                mProdutosAtualizaTask = new ProdutosAtualiza();
                                                mProdutosAtualizaTask.execute();
                                            }
                                        }

                                    } else {
                                        //Caso dê algum erro cheque o motivo
                                        Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();
                                        ListaPedido();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "Envio não autorizado pelo servidor", Toast.LENGTH_SHORT).show();
                                    ListaPedido();
                                }

                            } })
                            .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {
                                canCloseDialog(dialog, true);
                            }});
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        }

        // Runs once the dialog is on screen; the position needed later is already stored in
        // latitude and longitude.
        gps.stopUsingGPS();
    }

    /**
     * Shows the payment form and internal notes of an order: the form's name and PRAZO come from
     * the client's forms and meios_pagamento, and when either lookup finds nothing or throws, the
     * bare forma_pgto code is shown.
     */
    public void ExibirObs (View view){

        String texto="";

        try {
            rs = database.Consultar("clientes_formas_pagamento", new String[]{"MEIO", "PRAZO"}, "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa + " AND CLIENTE=" + cliente + " AND CODIGO=" + forma_pgto, null);
            if (rs != null) {
                rst = database.Consultar("meios_pagamento", new String[]{"FORMA_PAGAMENTO"}, "CODIGO=" + rs.getInt(0), null);
                if (rst != null) {
                    texto=rst.getString(0)+" - "+rs.getString(1)+"\n\n";
                }
            }
        } catch (Exception e){
            texto="";
        }

        if (texto.equals("")) {
            texto=texto+forma_pgto;
        }

        try {
            // This replaces obs_interna itself, not only the displayed text, so a later send from
            // this screen would carry the placeholder sentence.
            if (obs_interna.equals("")) obs_interna="(Nenhuma observação enviada)";
        }catch (Exception e){
            obs_interna="(Nenhuma observação enviada)";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("FORM/PAG OBS/INT");
        builder.setMessage(
                "FORMA DE PAGAMENTO:\n" + texto + "OBSERVAÇÕES INTERNAS:\n" + obs_interna
        )
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {
                    canCloseDialog(dialog, true);
                }});
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void Compartilhar(View view) {
        // Hands txt_share, built by ListaPedido, to any app that accepts ACTION_SEND with
        // text/plain.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        sendIntent.putExtra(Intent.EXTRA_TEXT, txt_share);

        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    /**
     * Requires the same GPS provider, permission and location checks as EnviarPedido, fetches the
     * list of reasons from the server and shows a dialog that sends the chosen reason, a note and
     * the position.
     */
    public void Justificar(View view) {

        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            //Go to Location settings
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            return;
        }

        final LocationManager locationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[] {
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permissions, 1337);
            }
            return;
        }

        GPSTracker gps = new GPSTracker(PedidoActivity.this);
        if(gps.canGetLocation()){
            latitude=gps.getLatitude(); // returns latitude
            longitude=gps.getLongitude(); // returns longitude
        }else{
            gps.showSettingsAlert();
            gps.stopUsingGPS();
            return;
        }

        // soapobject is cleared first so a failed call is seen as null and reported as a
        // connection problem below.
        soapobject=null;
        Thread thread = new Thread() {
            public void run() {
                try{
                    WebService ws = new WebService();
                    soapobject = ws.MotivosJustificar(ip_conexao);
                } catch(Exception e) { e.getMessage(); }
            }
        };
        try {
            thread.start();
            thread.join();
        } catch (InterruptedException e) { e.printStackTrace(); }
        if (soapobject!=null) {
            // Property 1 of the reply is the table, with the reason rows under its property 0,
            // each carrying DESCRICAO and CODIGO.
            SoapObject tabela = (SoapObject) soapobject.getProperty(1);
            if (tabela.getPropertyCount() > 0) {

                //Construção da tela de perguntas
                LinearLayout linearLayout = new LinearLayout(this);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setPadding(60, 0, 60, 0);

                final List list_title = new ArrayList();
                final List list_value = new ArrayList();

                // Position 0 is a placeholder with value 0, which the confirm button refuses.
                list_title.add("Selecione o motivo");
                list_value.add(0);

                //Recebendo os dados e colocando numa variavel tabela
                SoapObject linhas = (SoapObject) tabela.getProperty(0);
                for (int i = 0; i < linhas.getPropertyCount(); i++) {
                    //Passe cada linha pra uma variável linha
                    SoapObject linha = (SoapObject) linhas.getProperty(i);
                    list_title.add(linha.getProperty("DESCRICAO").toString());
                    list_value.add(Integer.valueOf(linha.getProperty("CODIGO").toString()));
                }

                Spinner spinner = new Spinner(this);
                spinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, list_title));
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    /* Called when an item is selected. */
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Get selected item
                        motivo = (Integer) list_value.get(position);
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                        motivo=0;
                    }
                });
                linearLayout.addView(spinner);

                // This local observacoes shadows the field of the same name; the send dialog's
                // notes are not touched here.
                final EditText observacoes = new EditText(this);
                observacoes.setInputType(InputType.TYPE_CLASS_TEXT);
                observacoes.setHint("Observações");
                linearLayout.addView(observacoes);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Justificar");

                builder.setView(linearLayout);

                builder.setMessage("Confirme a justificativa:\n\n" + getTitle()) .setCancelable(false)
                        .setPositiveButton("Confirmar", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {
                            // motivo is set by the spinner, including on its initial selection of
                            // the placeholder, so an untouched spinner gives 0.
                            if (motivo==0) {
                                Toast.makeText(getApplicationContext(), "Selecione o motivo", Toast.LENGTH_SHORT).show();
                                canCloseDialog(dialog, false);
                            } else if (latitude==0) {
                                Toast.makeText(getApplicationContext(), "ATENÇÂO! Localização de satélites em andamento... aguarde alguns minutos para confirmar novamente", Toast.LENGTH_SHORT).show();
                                canCloseDialog(dialog, false);
                            } else {
                                pass=0;
                                soapobject=null;
                                Thread thread = new Thread() {
                                    public void run() {
                                        try{
                                            WebService ws = new WebService();
                                            pass=ws.JustificativaEnviar(colaborador, empresa, cliente, motivo, observacoes.getText().toString(), String.valueOf(latitude), String.valueOf(longitude), ip_conexao);
                                        } catch(Exception e) { e.getMessage(); }
                                    }
                                };
                                try {
                                    thread.start();
                                    thread.join();
                                } catch (InterruptedException e) { e.printStackTrace(); }
                                // A positive reply records the justification time on the local
                                // client row; any other reply, including a failed call that leaves
                                // pass at 0, is reported as the monthly limit being reached and
                                // keeps the dialog open.
                                if (pass>0) {
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    Date date = new Date();
                                    result = database.Executar("UPDATE clientes SET DATA_ULTIMA_JUSTIFICATIVA='" + format.format(date) + "' WHERE COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa + " AND MATRICULA=" + cliente);
                                    Toast.makeText(getApplicationContext(), "A justificativa foi enviada com sucesso!", Toast.LENGTH_SHORT).show();
                                    canCloseDialog(dialog, true);
                                } else {
                                    Toast.makeText(getApplicationContext(), "Limite de justificativas excedido no mês", Toast.LENGTH_SHORT).show();
                                    canCloseDialog(dialog, false);
                                }
                            }
                        } })
                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {
                            canCloseDialog(dialog, true);
                        }});
                AlertDialog alert = builder.create();
                alert.show();

            } else {
                Toast.makeText(getApplicationContext(), "Nenhuma informação foi encontrada, tente novamente", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();
        }

        gps.stopUsingGPS();
    }

    /**
     * Sets LIMITE_EXTRA from three server calls in turn: the client must be allowed to exceed the
     * limit, must have no overdue amount, and then its extra limit is read; any refusal or failure
     * leaves LIMITE_EXTRA at 0 and shows a toast.
     */
    public void VerificaLimiteEmergencial () {
        LIMITE_EXTRA=0.0;
        Boolean EXCEDER=false;
        soapobject=null;
        Thread thread = new Thread() {
            public void run() {
                try{
                    WebService ws = new WebService();
                    soapobject=ws.ChecaPodeExcederLimite(colaborador, empresa, cliente, ip_conexao);
                } catch(Exception e) { e.getMessage(); }
            }
        };
        try {
            thread.start();
            thread.join();
        } catch (InterruptedException e) { e.printStackTrace(); }
        if (soapobject!=null) {
            SoapObject tabela = (SoapObject) soapobject.getProperty(1);
            if (tabela.getPropertyCount()>0) {
                //Recebendo os dados e colocando numa variavel tabela
                SoapObject linhas = (SoapObject) tabela.getProperty(0);
                for (int i = 0; i < linhas.getPropertyCount(); i++) {
                    SoapObject linha = (SoapObject) linhas.getProperty(i);
                    try {
                        // Boolean.valueOf gives true only for the text "true" in any letter case;
                        // the last readable row wins.
                        EXCEDER=Boolean.valueOf(linha.getProperty("PODE_EXCEDER_LIMITE").toString());
                    }catch (Exception e){}
                }
            }
        }

        if (EXCEDER) {
            Boolean PERMITIDO=true;
            if (PERMITIDO) {
                //Consulta valores em atraso do cliente
                soapobject=null;
                Thread thread1 = new Thread() {
                    public void run() {
                        try{
                            WebService ws = new WebService();
                            soapobject=ws.ChecaValorPonderadoAberto(colaborador, empresa, cliente, ip_conexao);
                        } catch(Exception e) { e.getMessage(); }
                    }
                };
                try {
                    thread1.start();
                    thread1.join();
                } catch (InterruptedException e) { e.printStackTrace(); }

                //Indica que possui pendências
                Double VALOR_EM_ATRASO=0.0;
                if (soapobject!=null) {
                    SoapObject tabela = (SoapObject) soapobject.getProperty(1);
                    if (tabela.getPropertyCount() > 0) {
                        //Recebendo os dados e colocando numa variavel tabela
                        SoapObject linhas = (SoapObject) tabela.getProperty(0);
                        for (int i = 0; i < linhas.getPropertyCount(); i++) {
                            //Passe cada linha pra uma variável linha
                            SoapObject linha = (SoapObject) linhas.getProperty(i);
                            try {
                                VALOR_EM_ATRASO = Double.valueOf(linha.getProperty("VALOR_EM_ATRASO").toString());
                            } catch (Exception e) {
                            }
                        }
                    }
                }

                // Only a client with nothing overdue gets its extra limit read.
                if (VALOR_EM_ATRASO==0) {
                    soapobject=null;
                    Thread thread2 = new Thread() {
                        public void run() {
                            try{
                                WebService ws = new WebService();
                                soapobject=ws.ChecaLimiteExtra(colaborador, empresa, cliente, ip_conexao);
                            } catch(Exception e) { e.getMessage(); }
                        }
                    };
                    try {
                        thread2.start();
                        thread2.join();
                    } catch (InterruptedException e) { e.printStackTrace(); }

                    if (soapobject!=null) {
                        SoapObject tabela = (SoapObject) soapobject.getProperty(1);
                        if (tabela.getPropertyCount()>0) {
                            //Recebendo os dados e colocando numa variavel tabela
                            SoapObject linhas = (SoapObject) tabela.getProperty(0);
                            for (int i = 0; i < linhas.getPropertyCount(); i++) {
                                SoapObject linha = (SoapObject) linhas.getProperty(i);
                                try {
                                    // The last row that parses sets LIMITE_EXTRA; a reply without
                                    // a positive value keeps it at 0.
                                    LIMITE_EXTRA=Double.valueOf(linha.getProperty("LIMITE_EXTRA").toString());
                                }catch (Exception e){}
                            }
                        }
                    }
                    if (!(LIMITE_EXTRA>0)) {
                        Toast.makeText(getApplicationContext(), "Limite emergencial não disponível para o Cliente", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Limite emergencial não disponível para o Cliente", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Limite emergencial não disponível para o Cliente", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Limite emergencial não disponível para o Cliente", Toast.LENGTH_SHORT).show();
        }
    }


    //Controla se o dialog pode ser fechado ao clicar nos botões
    private void canCloseDialog(DialogInterface dialog, boolean canClose) {
        try {
            // Sets the private mShowing field declared on the dialog's superclass by reflection;
            // callers pass false to keep a dialog open after a failed check and true to let it
            // close, and any reflection error is only printed.
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, canClose);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //AsyncTask para verificar os estoques
    private class ProdutosAtualiza extends AsyncTask<String, Void, Boolean> {
        /**
         * First step of the send chain in the background: collects the order's product codes and
         * asks the server for their stock; onPostExecute overwrites the local SALDO of those
         * products, compares each item's QTD with it and, when all fit, starts
         * VerificaPedidoEnviadoHoje.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            soapobject=null;

            // For items 10, 20 and 30 the list is "10, 20, 30"; an order with no items sends "0".
            ids_produtos = "";
            rs = database.Consultar("pedidos_produtos", new String[]{"PRODUTO"}, "ID_PEDIDO=" + pedido, null);
            if (rs != null) {
                do {
                    if (!ids_produtos.equals("")) ids_produtos=ids_produtos+", ";
                    ids_produtos=ids_produtos + rs.getString(0);
                } while(rs.moveToNext());
                rs.close();
            } else {
                ids_produtos="0";
            }

            Thread thread = new Thread() {
                public void run() {
                    try{
                        WebService ws = new WebService();
                        soapobject=ws.PedidoVerificaEstoque(colaborador, empresa, ids_produtos, ip_conexao);
                    } catch(Exception e) { e.getMessage(); }
                }
            };
            try {
                thread.start();
                thread.join();
            } catch (InterruptedException e) { e.getMessage(); }
            // The result is always true; a failed call shows up only as soapobject still being
            // null.
            return true;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            running = true;
            // Touching outside cancels only the progress dialog and clears running; the task
            // itself keeps going and dismisses the dialog when it ends.
            ProdutosProgressDialog = ProgressDialog.show(PedidoActivity.this, "Enviar pedido", "Passo 1 de 2 - Verificando estoque, aguarde...");
            ProdutosProgressDialog.setCanceledOnTouchOutside(true);
            ProdutosProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    running = false;
                }
            });
        }
        @Override
        protected void onPostExecute(final Boolean success) {
            if (success) {
                if (soapobject!=null) {

                    // Local SALDO of every product in the order is zeroed first, so a product
                    // missing from the server reply ends with SALDO 0 and any positive quantity of
                    // it is reported as short.
                    rs = database.Consultar("pedidos_produtos", new String[]{"PRODUTO"}, "ID_PEDIDO=" + pedido, null);
                    if (rs != null) {
                        do {
                            //Zera o saldo local dos produtos deste pedido
                            result = database.Executar("UPDATE produtos SET SALDO=0 WHERE COLABORADOR=" +
                                    colaborador + " AND EMPRESA=" +
                                    empresa + " AND MATRICULA=" +
                                    rs.getString(0));
                            if (!result.equals("SUCESSO")) {
                                //Caso dê algum erro cheque o motivo
                                Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();
                                break;
                            }
                        } while(rs.moveToNext());
                        rs.close();
                    }

                    SoapObject tabela = (SoapObject) soapobject.getProperty(1);
                    if (tabela.getPropertyCount() > 0) {
                        //Recebendo os dados e colocando numa variavel tabela
                        SoapObject linhas = (SoapObject) tabela.getProperty(0);
                        ProdutosAtualizados = false;
                        for (int i = 0; i < linhas.getPropertyCount(); i++) {
                            //Passe cada linha pra uma variável linha
                            SoapObject linha = (SoapObject) linhas.getProperty(i);
                            try {
                                //Atualiza o saldo local com o saldo do servidor
                                String saldo_servidor = new BigDecimal(linha.getProperty("SALDO").toString().trim()).toPlainString();
                                long matricula_servidor = Long.parseLong(linha.getProperty("MATRICULA").toString().trim());
                                result = database.Executar("UPDATE produtos SET SALDO=" + saldo_servidor + " WHERE COLABORADOR=" +
                                        colaborador + " AND EMPRESA=" +
                                        empresa + " AND MATRICULA=" +
                                        matricula_servidor);
                                if (result.equals("SUCESSO")) {
                                    ProdutosAtualizados = true;
                                } else {
                                    ProdutosAtualizados = false;
                                    //Caso dê algum erro cheque o motivo
                                    Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();
                                    break;
                                }
                            } catch (Exception e) {
                                ProdutosAtualizados = false;
                                //Caso dê algum erro cheque o motivo
                                Toast.makeText(getApplicationContext(), "Erro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                break;
                            }
                        }

                        // Runs only when the last server row was written; the loop below sets the
                        // flag back to true after each item checked.
                        if (ProdutosAtualizados) {

                            result = "";
                            ProdutosAtualizados=false;
                            //Lista os produtos do pedido
                            rs=database.Consultar("pedidos_produtos",
                                    new String[]{"PRODUTO", "QTD"},
                                    "ID_PEDIDO=" + pedido,
                                    null);
                            if (rs!=null) {
                                do {
                                    //Pergunte ao banco de dados se tem algo referente a esta pesquisa
                                    rst=database.Consultar("produtos",
                                            //Adicione apenas os usados
                                            new String[]{"SALDO"},
                                            "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa + " AND MATRICULA=" + rs.getString(0),
                                            null);
                                    // An item whose product has no local row unlocks that
                                    // product's item rows, asks the user to remove it and ends the
                                    // check without going further in the chain.
                                    if (rst==null) {
                                        //Produto não existe mais localmente, libera a edição e avisa
                                        String resultado = database.Executar("UPDATE pedidos_produtos SET BLOQUEADO_EDICAO=0, BLOQUEADO_QTD=0, BLOQUEADO_CAIXAS=NULL WHERE PRODUTO=" + rs.getString(0));
                                        if (!resultado.equals("SUCESSO")) {
                                            //Caso dê algum erro cheque o motivo
                                            Toast.makeText(getApplicationContext(), "Erro: " + resultado, Toast.LENGTH_LONG).show();
                                        }

                                        AlertDialog.Builder builder = new AlertDialog.Builder(PedidoActivity.this);
                                        builder.setTitle("Produto indisponível");
                                        builder.setMessage("O produto " + rs.getString(0) + " não encontra-se mais disponível, remova-o do pedido para continuar")
                                                .setCancelable(false)
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {
                                                    ListaPedido();
                                                    canCloseDialog(dialog, true);
                                                }});
                                        AlertDialog alert = builder.create();
                                        alert.show();
                                        ProdutosAtualizados=false;
                                        break;
                                    }
                                    do {
                                        //Caso seja maior que a quantidade em estoque
                                        if (rst.getFloat(0) < rs.getFloat(1)) {
                                            if (!result.equals("")) result=result+", ";
                                            result = result + rs.getString(0);
                                        }
                                    } while(rst.moveToNext());
                                    //Feche o cursor
                                    rst.close();

                                    ProdutosAtualizados=true;

                                } while(rs.moveToNext());
                                //Feche o cursor
                                rs.close();

                                if (ProdutosAtualizados) {

                                    // Short products get their item locks released and are listed
                                    // in an alert; with none short the chain moves to the
                                    // already-sent-today check.
                                    if (!result.equals("")) {

                                        String resultado = database.Executar("UPDATE pedidos_produtos SET BLOQUEADO_EDICAO=0, BLOQUEADO_QTD=0, BLOQUEADO_CAIXAS=NULL WHERE PRODUTO IN(" + result + ")");
                                        if (!resultado.equals("SUCESSO")) {
                                            //Caso dê algum erro cheque o motivo
                                            Toast.makeText(getApplicationContext(), "Erro: " + resultado, Toast.LENGTH_LONG).show();
                                        }

                                        AlertDialog.Builder builder = new AlertDialog.Builder(PedidoActivity.this);
                                        builder.setTitle("Estoque em falta");
                                        builder.setMessage("Estoque em falta para o(s) produto(s): "+result)
                                                .setCancelable(false)
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {
                                                    ListaPedido();
                                                    canCloseDialog(dialog, true);
                                                }});
                                        AlertDialog alert = builder.create();
                                        alert.show();

                                    } else {
                                        if (mVerificaPedidoEnviadoHojeTask == null) {
                                            mVerificaPedidoEnviadoHojeTask = new VerificaPedidoEnviadoHoje();
                                            mVerificaPedidoEnviadoHojeTask.execute();
                                        }

                                    }
                                }
                            }
                        } else {
                            //Caso dê algum erro cheque o motivo
                            Toast.makeText(getApplicationContext(), "Ocorreu um erro, tente novamente", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PedidoActivity.this);
                    builder.setTitle("Atenção");
                    builder.setMessage(
                            R.string.msg_envio_pedido_erro_conexao
                    )
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {
                                canCloseDialog(dialog, true);
                            }});
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(PedidoActivity.this);
                builder.setTitle("Atenção");
                builder.setMessage(
                        R.string.msg_envio_pedido_erro_conexao
                )
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {
                            canCloseDialog(dialog, true);
                        }});
                AlertDialog alert = builder.create();
                alert.show();
            }
            // The handle is reset so a later confirmation can start a new check.
            mProdutosAtualizaTask = null;
            ProdutosProgressDialog.dismiss();
        }
        @Override
        protected void onCancelled() {
            mProdutosAtualizaTask = null;
            ProdutosProgressDialog.dismiss();
        }
    }

    /**
     * Sends the order's box list, client and delivery date to the server before the stock check;
     * every row of the reply is a box no longer available, and an empty reply moves the chain on
     * to ProdutosAtualiza.
     */
    private class VerificaCaixas extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            soapobject=null;

            Thread thread = new Thread() {
                public void run() {
                    try{
                        WebService ws = new WebService();
                        // caixas and data_entrega were set by the send dialog just before this
                        // task started.
                        soapobject=ws.CaixasVerificar(colaborador, empresa, cliente, caixas, data_entrega, ip_conexao);
                    } catch(Exception e) { e.getMessage(); }
                }
            };
            try {
                thread.start();
                thread.join();
            } catch (InterruptedException e) { e.getMessage(); }
            return true;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            running = true;
            CaixasProgressDialog = ProgressDialog.show(PedidoActivity.this, "Enviar pedido", "Verificando caixas, aguarde...");
            CaixasProgressDialog.setCanceledOnTouchOutside(true);
            CaixasProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    running = false;
                }
            });
        }
        @Override
        protected void onPostExecute(final Boolean success) {
            if (success) {
                if (soapobject!=null) {
                    CaixasVerificadas = true;

                    String msg="";
                    // This local caixas shadows the field and collects the product codes of the
                    // unavailable boxes for the IN clause below.
                    String caixas="";
                    SoapObject tabela = (SoapObject) soapobject.getProperty(1);
                    if (tabela.getPropertyCount() > 0) {
                        //Recebendo os dados e colocando numa variavel tabela
                        SoapObject linhas = (SoapObject) tabela.getProperty(0);
                        for (int i = 0; i < linhas.getPropertyCount(); i++) {
                            //Passe cada linha pra uma variável linha
                            SoapObject linha = (SoapObject) linhas.getProperty(i);
                            try {
                                // Each row adds a line such as "MATRÍCULA 10 - CX 12" to the
                                // message.
                                msg=msg+"MATRÍCULA "+linha.getProperty("MATRICULA").toString()+" - CX "+linha.getProperty("NRCX").toString()+"\n";
                                if (!caixas.equals("")) caixas=caixas+", ";
                                caixas=caixas+Long.parseLong(linha.getProperty("MATRICULA").toString().trim());
                            } catch (Exception e) {
                                CaixasVerificadas = false;
                                //Caso dê algum erro cheque o motivo
                                Toast.makeText(getApplicationContext(), "Erro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                break;
                            }
                        }
                    }

                    if (CaixasVerificadas) {
                        if (msg.equals("")) {
                            if (mProdutosAtualizaTask == null) {
                                mProdutosAtualizaTask = new ProdutosAtualiza();
                                mProdutosAtualizaTask.execute();
                            }
                        } else {

                            // Products with unavailable boxes get their item locks and
                            // BLOQUEADO_CAIXAS cleared before the user is told which boxes are
                            // gone.
                            String resultado = database.Executar("UPDATE pedidos_produtos SET BLOQUEADO_EDICAO=0, BLOQUEADO_QTD=0, BLOQUEADO_CAIXAS=NULL WHERE PRODUTO IN(" + caixas + ")");
                            if (!resultado.equals("SUCESSO")) {
                                //Caso dê algum erro cheque o motivo
                                Toast.makeText(getApplicationContext(), "Erro: " + resultado, Toast.LENGTH_LONG).show();
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(PedidoActivity.this);
                            builder.setTitle("Atenção");
                            builder.setMessage(
                                    "As caixas abaixo não estão mais disponíveis:\n\n" + msg
                            )
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {
                                        ListaPedido();
                                        canCloseDialog(dialog, true);
                                    }});
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PedidoActivity.this);
                    builder.setTitle("Atenção");
                    builder.setMessage(
                            R.string.msg_envio_pedido_erro_conexao
                    )
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {
                                canCloseDialog(dialog, true);
                            }});
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(PedidoActivity.this);
                builder.setTitle("Atenção");
                builder.setMessage(
                        R.string.msg_envio_pedido_erro_conexao
                )
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {
                            canCloseDialog(dialog, true);
                        }});
                AlertDialog alert = builder.create();
                alert.show();
            }
            mVerificaCaixasTask = null;
            CaixasProgressDialog.dismiss();
        }
        @Override
        protected void onCancelled() {
            mVerificaCaixasTask = null;
            CaixasProgressDialog.dismiss();
        }
    }

    /**
     * Final step of the chain: packs the order's items into one string, sends it with the order
     * fields to the server and, on a positive server number, marks the order as sent and deducts
     * the items from the local stock and the order total from the client's local limit.
     */
    private class PedidoEnviar extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            // autorizado is always sent as 1 from here.
            autorizado=1;

            //Produtos
            info_produtos="";
            rs=database.Consultar("pedidos_produtos", new String[]{"PRODUTO", "QTD", "PRECO_VENDA", "PAUTA1", "CUSTO", "CAIXAS", "DESCONTO", "CHAVE"}, "ID_PEDIDO=" + pedido, null);
            if (rs != null) {
                do {
                    if (!info_produtos.equals("")) {
                        info_produtos=info_produtos+"|";
                    }
                    // Concatenating with "" turns a NULL CAIXAS into the text "null"; pipes are
                    // then reduced the same way as in the box check, so "|12||34|" becomes
                    // "12,34".
                    String cx=""+rs.getString(5);
                    cx=cx.replace("||", ",");
                    cx=cx.replace("|", "");
                    // Each item becomes PRODUTO_QTD_PRECO_VENDA_PAUTA1_CUSTO_CAIXAS_DESCONTO_CHAVE
                    // and items are joined with "|", so two items give a string like
                    // "10_2_5.5_..._K1|20_1_3.0_..._K2".
                    info_produtos=info_produtos +""+rs.getString(0)+"_"+rs.getString(1)+"_"+rs.getString(2)+"_"+rs.getString(3)+"_"+rs.getString(4)+"_"+cx+"_"+rs.getString(6)+"_"+rs.getString(7);
                } while(rs.moveToNext());
                //Feche o cursor
                rs.close();
            }

            // Reset so a failed call leaves 0, which onPostExecute reports as an error.
            servidor_pedido=0;
            //Bonificação da empresa segue junto ao horário de agendamento
            if (obs_interna.trim().equals("BONIFICAÇÃO EMPRESA")) {
                if (agendamento_horario.trim().equals("")) {
                    // With a time chosen the text sent becomes the note followed by " - " and the
                    // time, for example "BONIFICAÇÃO EMPRESA - Agendado para entrega as 9:30hs".
                    agendamento_horario=obs_interna;
                } else {
                    agendamento_horario=obs_interna+" - "+agendamento_horario;
                }
            }

            // The flag is 1 only when a positive extra limit is used with a form whose title
            // contains BOLETO.
            limite_extra_utilizado=0;
            if ((LIMITE_EXTRA>0) && (forma_pgto_titulo.contains("BOLETO"))) {
                limite_extra_utilizado=1;
            }

            Thread thread = new Thread() {
                public void run() {
                    try{
                        WebService ws = new WebService();
                        servidor_pedido=ws.PedidoEnviar(
                                colaborador,
                                empresa,
                                cliente,
                                forma_pgto,
                                data_entrega,
                                forma_entrega,
                                turno_entrega,
                                String.valueOf(taxa_entrega).replace(",", "."),
                                obs_interna,
                                tipo,
                                pedido_compra,
                                agendamento_horario,
                                info_produtos,
                                autorizado,
                                limite_extra_utilizado,
                                String.valueOf(latitude),
                                String.valueOf(longitude),
                                reenvio_pedido,
                                String.valueOf(retorno).replace(",", "."),
                                ip_conexao);
                    } catch(Exception e) { e.getMessage(); }
                }
            };
            try {
                thread.start();
                thread.join();
            } catch (InterruptedException e) { e.getMessage(); }
            return true;

        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            running = true;
            PedidoEnviarProgressDialog = ProgressDialog.show(PedidoActivity.this, "Enviar pedido", "Passo 2 de 2 - Enviando pedido, aguarde...");
            PedidoEnviarProgressDialog.setCanceledOnTouchOutside(true);
            PedidoEnviarProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    running = false;
                }
            });
        }
        @Override
        protected void onPostExecute(final Boolean success) {
            if (success) {

                // A positive server number is the only sign of success; it is stored locally with
                // STATUS 1 and the send time.
                if (servidor_pedido > 0) {

                    //Atualizando a data do pedido
                    SimpleDateFormat format_bd_insert = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date data_envio_servidor = new Date();
                    result = database.Alterar("pedidos",
                            new String[]{"STATUS", "SERVIDOR_DATA_ENVIO", "SERVIDOR_PEDIDO"},
                            new String[]{"1", "'" + format_bd_insert.format(data_envio_servidor) + "'", String.valueOf(servidor_pedido)},
                            "ID=" + pedido);
                    if (result.equals("SUCESSO")) {
                        //Lista os produtos do pedido
                        rs = database.Consultar("pedidos_produtos", new String[]{"PRODUTO", "QTD"}, "ID_PEDIDO=" + pedido, null);
                        if (rs != null) {
                            do {
                                // Each item reduces the local SALDO by its quantity: SALDO 10 and
                                // QTD 3 leave 7; a failing update shows a toast and the loop goes
                                // on with the next item.
                                result = database.Executar("UPDATE produtos SET SALDO=SALDO-" + rs.getString(1) + " WHERE COLABORADOR=" +
                                        colaborador + " AND EMPRESA=" +
                                        empresa + " AND MATRICULA=" +
                                        rs.getString(0));
                                if (!result.equals("SUCESSO")) {
                                    //Caso dê algum erro cheque o motivo
                                    Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();
                                }
                            } while(rs.moveToNext());
                            //Feche o cursor
                            rs.close();
                        }

                        // The local limit drops by total, without taxa_entrega, so later credit
                        // checks on this device see the smaller limit.
                        result = database.Executar("UPDATE clientes SET LIMITE_CREDITO=LIMITE_CREDITO-" + total + " WHERE COLABORADOR=" +
                                colaborador + " AND EMPRESA=" +
                                empresa + " AND MATRICULA=" +
                                cliente);
                        if (!result.equals("SUCESSO")) {
                            //Caso dê algum erro cheque o motivo
                            Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();
                        }

                        ClipboardManager myClipboard;
                        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        // The server order number is copied so the user can paste it elsewhere.
                        ClipData myClip = ClipData.newPlainText("", String.valueOf(servidor_pedido));
                        myClipboard.setPrimaryClip(myClip);

                        Toast.makeText(getApplicationContext(), "O Nº do pedido foi copiado para a sua área de transferência", Toast.LENGTH_SHORT).show();

                        AlertDialog.Builder builder = new AlertDialog.Builder(PedidoActivity.this);
                        builder.setTitle("Pedido enviado com sucesso");
                        builder.setMessage("Pedido Nº " + servidor_pedido)
                                .setCancelable(false)

                                .setNeutralButton("Pagar c/Pix", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The neutral button opens a payment page built from
                                        // colaborador and servidor_pedido in a browser and keeps
                                        // this dialog open, so OK can still be pressed afterwards.
                                        String url = "https://www.pagamentos.example/app/app-vendas-pagar-pix.aspx?colaborador="+colaborador+"&pedido="+servidor_pedido;
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setData(Uri.parse(url));
                                        startActivity(i);
                                        canCloseDialog(dialog, false);
                                    }
                                })
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        canCloseDialog(dialog, true);
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();

                        // With STATUS now 1, ListaPedido shows the sent-order layout.
                        ListaPedido();
                    } else {
                        //Caso dê algum erro cheque o motivo
                        Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A server number of 0, including a failed call, means the order was not
                    // registered; STATUS stays 0 so the user can send again.
                    Toast.makeText(getApplicationContext(), "Ocorreu um erro, tente novamente", Toast.LENGTH_SHORT).show();
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(PedidoActivity.this);
                builder.setTitle("Atenção");
                builder.setMessage(
                        R.string.msg_envio_pedido_erro_conexao
                )
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {
                            canCloseDialog(dialog, true);
                        }});
                AlertDialog alert = builder.create();
                alert.show();
            }
            mPedidoEnviarTask = null;
            PedidoEnviarProgressDialog.dismiss();
        }
        @Override
        protected void onCancelled() {
            mPedidoEnviarTask = null;
            PedidoEnviarProgressDialog.dismiss();
        }
    }
    /**
     * Asks the server whether this client already got an order today; if so the user must confirm
     * with Sim before PedidoEnviar starts, and Não ends the chain.
     */
    private class VerificaPedidoEnviadoHoje extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            // Reset to 0 before the call, so a failed call counts as no order sent today.
            PedidoEnviadoHoje=0;

            Thread thread = new Thread() {
                public void run() {
                    try{
                        WebService ws = new WebService();
                        PedidoEnviadoHoje=ws.VerificaPedidoEnviadoHoje(colaborador, empresa, cliente, ip_conexao);
                    } catch(Exception e) { e.getMessage(); }
                }
            };
            try {
                thread.start();
                thread.join();
            } catch (InterruptedException e) { e.getMessage(); }
            return true;

        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            running = true;
            // This step reuses CaixasProgressDialog and its text; the box check has already
            // finished when this task starts.
            CaixasProgressDialog = ProgressDialog.show(PedidoActivity.this, "Enviar pedido", "Verificando caixas, aguarde...");
            CaixasProgressDialog.setCanceledOnTouchOutside(true);
            CaixasProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    running = false;
                }
            });
        }
        @Override
        protected void onPostExecute(final Boolean success) {
            if (success) {
                if (PedidoEnviadoHoje>0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PedidoActivity.this);
                    builder.setTitle("Atenção");
                    builder.setMessage(
                            "Já foi enviado um pedido para este cliente na data de hoje\n\nDeseja enviar este pedido mesmo assim?"
                    )
                            .setCancelable(false)

                            .setNegativeButton("Não", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {
                                // Answering Não ends the chain; the order stays unsent and can be
                                // sent again later.
                                reenvio_pedido=false;
                                canCloseDialog(dialog, true);
                            }})

                            .setPositiveButton("Sim", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {
                                // reenvio_pedido goes to the server with the order to mark it as a
                                // confirmed second order of the day.
                                reenvio_pedido=true;
                                canCloseDialog(dialog, true);

                                if (mPedidoEnviarTask == null) {
                                    mPedidoEnviarTask = new PedidoEnviar();
                                    mPedidoEnviarTask.execute();
                                }
                            }});
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    if (mPedidoEnviarTask == null) {
                        mPedidoEnviarTask = new PedidoEnviar();
                        mPedidoEnviarTask.execute();
                    }
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(PedidoActivity.this);
                builder.setTitle("Atenção");
                builder.setMessage(
                        R.string.msg_envio_pedido_erro_conexao
                )
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {
                            canCloseDialog(dialog, true);
                        }});
                AlertDialog alert = builder.create();
                alert.show();
            }
            mVerificaPedidoEnviadoHojeTask = null;
            CaixasProgressDialog.dismiss();
        }
        @Override
        protected void onCancelled() {
            mVerificaPedidoEnviadoHojeTask = null;
            CaixasProgressDialog.dismiss();
        }
    }

    //Verificar se a data de entrega é uma data válida
    public static boolean isDateValid(String dateToValidate) {
        //Defina o tipo de data
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        // With lenient parsing off, impossible values such as day 31 in February or month 13 throw
        // instead of rolling over into the next month.
        sdf.setLenient(false);
        try {
            //Se não for válida vai disparar uma exceção
            sdf.parse(dateToValidate.replace("/","-"));
        } catch (ParseException e) {
            return false;
        }
        return true;
    }
    //Funçao qe exibe datepicker
    public void DatePicker_DataEntrega() {
        // The picker opens on today's date and writes the chosen date into dataentrega.
        Calendar c = Calendar.getInstance();
        //Carregando a data atual
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        //Ouvinte para quando selecionada uma data no datepickerdialog
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                //Verificar se o componente que vai existir uma data
                if(view.isShown()) {
                    //Atualizando a data informada
                    String dia = String.valueOf(dayOfMonth);
                    // The picker's month is zero-based, hence the +1; day and month are padded to
                    // two digits, so day 5 of month index 0 becomes "05/01" followed by the year.
                    String mes = String.valueOf(monthOfYear+1);
                    String ano = String.valueOf(year);
                    //Forçar inserir o 0 para dia e mês
                    if(dia.length()<2) {dia = "0"+dia; }
                    if(mes.length()<2) {mes = "0"+mes; }
                    //Criando a variável que vai conter a data
                    dataentrega.setText("");
                    dataentrega.setText(dia+"/"+mes+"/"+ano);
                }
            }
        };
        //Atualizando a data informada no campo depois utilização do datepicker
        DatePickerDialog dialog = new DatePickerDialog(this, listener, year, month, day);
        dialog.show();
    }

    /**
     * Opens the request screen for this client with the params field, which may still hold keys
     * put by an earlier AdicionarProdutos call.
     */
    public void FazerSolicitacao (View view){
        //Adicione os parâmetros. Objeto params
        params.putInt("colaborador", colaborador);
        params.putInt("empresa", empresa);
        params.putString("nome", nome);
        params.putInt("cliente", cliente);
        params.putString("ip_conexao", ip_conexao);

        //Abre a tela de solicitação
        Intent solicitacao = new Intent(PedidoActivity.this, FazerSolicitacaoActivity.class);
        solicitacao.putExtras(params);
        startActivity(solicitacao);
    }

    /**
     * Boleto cap for the extra limit: LIMITE_EXTRA plus the credit limit minus invoices and open
     * amount, leaving out unsent orders.
     */
    public double boleto_limite_extra_ate() {
        // Example: LIMITE_EXTRA 500, limite_credito 2000, total_faturas 800 and total_aberto 1000
        // give 500 + 2000 - 1800 = 700.
        return LIMITE_EXTRA+limite_credito-(total_faturas+total_aberto);
    }
}
