/*
 * Shows one client of the logged-in collaborator and runs the actions offered for that client.
 * onCreate reads the local database to list unpaid invoices, show the credit limit against the
 * client's open total and decide whether new orders are restricted. The button handlers then build
 * dialogs for normal and bonus orders, justifications, scheduling, location, segment changes,
 * returns and several lookups. Order creation inserts a row into the local pedidos table and
 * passes its highest ID to PedidoActivity, while most other actions call WebService on a worker
 * thread that the UI thread joins before reading the shared result fields. Fields set in onCreate
 * and VerificaLimiteEmergencial, such as the credit totals, bairro, dias_entrega, retira_cdct,
 * novopedido_restricao and LIMITE_EXTRA, feed ConfirmarNovoPedido and boleto_limite_extra_ate
 * later, and canCloseDialog keeps a dialog open when its input fails validation.
 */
package br.com.jalsavex.myapplication;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * State lives in public fields shared by the handlers and their anonymous listeners. Dialog
 * listeners write the user's choices (motivo, dia, forma_entrega_informado and so on) into fields,
 * worker threads write soapobject, pass, contatos or entregas, and the confirming code reads them
 * after join(). Because rs and soapobject are reused by most queries and calls, a handler must
 * read what it needs from them before it starts the next query or call.
 */
public class ClienteActivity extends AppCompatActivity {

    /**
     * Session and client identity copied from the launching Intent's extras in onCreate and used
     * to build the local query filters and the web-service arguments. cliente is matched against
     * MATRICULA in the clientes table and against CLIENTE in the other local tables.
     */
    public Integer colaborador;
    public Integer empresa;
    public String nome;
    public Integer cliente;
    /**
     * Passed as the last argument of each WebService call in this class and forwarded in the
     * extras to PedidoActivity and FazerSolicitacaoActivity.
     */
    public String ip_conexao;
    /**
     * Shared cursor reassigned by nearly every local query. The code reads it straight away
     * without moveToFirst, treating a non-null cursor as already on its first row and null as no
     * result, and walks further rows with do/while moveToNext.
     */
    public Cursor rs;
    /**
     * Second cursor used inside the payment-means loop of ConfirmarNovoPedido, so looking up the
     * name of each means does not replace rs while rs is still being iterated.
     */
    public Cursor rst;
    /**
     * Status text returned by DataBase.Adicionar, Alterar and Executar; wherever the code checks
     * it, only the exact text "SUCESSO" counts as success and anything else is shown as an error.
     */
    public String result;
    /**
     * Integer reply of the web-service calls that submit data. It is reset to 0 before each call
     * and tested with pass > 0, so an exception swallowed inside the worker thread leaves 0 and is
     * reported to the user as a refusal.
     */
    public Integer pass;
    /**
     * Result of the lookup web-service calls, set to null before each call and written by the
     * worker thread; after join() a null value is reported as a connection problem. The code reads
     * property 1 as the result table and that table's property 0 as the list of rows.
     */
    public SoapObject soapobject;
    public DataBase database;
    /**
     * The client's ESTADO column from onCreate; ConfirmarPedidoBonificacao writes TIPO "5910" when
     * it equals 42 and "6910" for any other value.
     */
    public Integer estado;
    /**
     * Amounts loaded by onCreate: limite_credito and total_aberto come from the clientes row,
     * total_nao_enviados is the sum of local orders with STATUS 0, and total_faturas is the sum of
     * unpaid invoices. onCreate compares the limit with the sum of the other three;
     * boleto_limite_extra_ate leaves total_nao_enviados out.
     */
    public Double limite_credito = 0.0;
    public Double total_aberto = 0.0;
    public Double total_nao_enviados = 0.0;
    public Double total_faturas = 0.0;
    /**
     * Device position from GPSTracker, captured once when Justificar or AtualizaLocalizacao opens
     * its dialog. A latitude of exactly 0 is read as no fix yet and blocks confirmation in both
     * dialogs.
     */
    public double latitude = 0;
    public double longitude = 0;
    /**
     * The client's CANALECOMMERCE column, read by Justificar to refuse justifications for the "1|"
     * channel value.
     */
    public String canalecommerce;
    /**
     * The client's BAIRRO, the key used to load the bairros_entrega delivery settings; it stays 0
     * when the client row is not found.
     */
    public Integer bairro = 0;
    /**
     * When 1, ConfirmarNovoPedido drops the normal and same-day fees to 0 before they are shown
     * and stored; the express fee is not changed by it.
     */
    public Integer taxa_entrega_isenta;
    /**
     * How many days ahead are scanned for delivery dates: the candidates run from tomorrow to
     * dias_entrega days from now, so a value of 5 yields at most five selectable dates.
     */
    public Integer dias_entrega;
    /**
     * Set by onCreate when the client has a blocking overdue invoice or not enough limit.
     * ConfirmarNovoPedido then keeps only payment rows with MEIO 7, 14, 30 or 21, plus MEIO 3
     * while LIMITE_EXTRA is positive.
     */
    public boolean novopedido_restricao = false;
    /**
     * Kept as fields so the DatePicker callbacks in DatePicker_DataFabricacao and
     * DatePicker_DataValidade can write into the text boxes of the return dialog, which are
     * created inside a nested listener.
     */
    public EditText data_fabricacao;
    public EditText data_validade;
    /**
     * Minute chosen in Agendar; -1 means nothing chosen because 0 is a valid minute.
     */
    public Integer minutos;
    /**
     * Segment title shown on screen and in the Segmentar dialog; alterar_segmento_titulo holds the
     * label picked in that dialog until the server accepts the change.
     */
    public String segmento_titulo;
    public String alterar_segmento_titulo;
    /**
     * Raw text returned by ClienteContatos and RastrearEntregas; it is "" before each call, and
     * its "|" separators are turned into line breaks for display.
     */
    public String contatos;
    public String entregas;
    /**
     * Weekday (1 Sunday to 7 Saturday) and hour (1 to 24) chosen in Agendar; 0 is the value of the
     * prompt row and means not chosen.
     */
    public Integer dia;
    public Integer hora;
    /**
     * Reason code from the reason spinner of both Justificar and DevolucaoTroca; the prompt row
     * maps to 0, which both confirm handlers refuse.
     */
    public Integer motivo;
    /**
     * Segment code picked in Segmentar; 0 is the prompt row and is refused on confirmation.
     */
    public Integer alterar_segmento;
    /**
     * Order line found by DevolucaoProduto, shown in the confirmation text and used to cap the
     * returned quantity. These fields are overwritten only when a property reads and parses, so a
     * value from an earlier lookup can remain.
     */
    public Integer _PEDIDO = 0;
    public Integer _CODIGO = 0;
    public String _NOME = "";
    public String _UNIDADE = "";
    public double _QTDE = 0;
    public double _PRECO_VENDA = 0;
    /**
     * Segment label on screen, set in onCreate and rewritten by Segmentar after the server accepts
     * a new segment.
     */
    public TextView TextViewSegmento;
    /**
     * Delivery settings loaded from bairros_entrega for the client's bairro. express and
     * entreganodia equal 1 when that mode is on, dias_express and dias_normal are weekday pattern
     * codes, the taxa_ fields are fees and the tempo_ strings are appended to the option labels.
     */
    public int express;
    public int dias_express;
    public double taxa_express;
    public String tempo_express;
    /**
     * Shift configuration code 0 to 7 from bairros_entrega, expanded into the shift options of
     * ConfirmarNovoPedido.
     */
    public int turno_entrega;
    /**
     * Chosen delivery date in yyyy-MM-dd, or "" when none; written into DATAENTREGA wrapped in
     * single quotes.
     */
    public String data_entrega;
    /**
     * The client's default shift from onCreate; -1 when the column cannot be read, which turns off
     * preselection in ConfirmarNovoPedido.
     */
    public Integer turno_entrega_padrao;
    /**
     * Shift chosen for the new order: -1 none, 0 to 3 match the four period labels; the confirm
     * handler turns -1 into 0.
     */
    public int turno_entrega_informado;
    public int entreganodia;
    public int dias_normal;
    public double taxa_normal;
    public int dias_entreganodia;
    public double taxa_entreganodia;
    public String tempo_entreganodia;
    /**
     * Delivery mode chosen in ConfirmarNovoPedido: 1 normal, 2 express, 3 same day, 4 pickup at
     * the CD/CT, and 0 when the spinner reports no selection.
     */
    public int forma_entrega_informado;
    /**
     * Payment means code written to FORMA_PGTO. ConfirmarNovoPedido resets it to 0;
     * ConfirmarPedidoBonificacao takes the CODIGO of the first payment row.
     */
    public Integer forma_pgto;
    /**
     * Set by the Sim or Não button of the bonus dialog right before ConfirmarPedidoBonificacao
     * reads it to fill OBS_INTERNA.
     */
    public boolean pedido_bonificacao_empresa = false;
    /**
     * True when the login row's CLIENTERETIRACDCT is 1; it adds the pickup option to the
     * delivery-mode spinner.
     */
    public boolean retira_cdct;
    /**
     * The client's ATIVO column, tested by Justificar.
     */
    public String ativo;
    /**
     * Pattern used by isDateValid; slashes in the input are turned into dashes before parsing
     * against it.
     */
    static final String DATE_FORMAT = "dd-MM-yyyy";
    /**
     * Extra credit granted by VerificaLimiteEmergencial; 0 until that check succeeds. It widens
     * the payment filter to MEIO 3, is stored with each new order and adds to
     * boleto_limite_extra_ate.
     */
    public double LIMITE_EXTRA = 0;
    /**
     * One Bundle reused for the PedidoActivity and FazerSolicitacaoActivity intents, so keys
     * written by an earlier call stay in it for later ones.
     */
    public Bundle params = new Bundle();

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on every pause means the screen does not survive being left: starting
        // PedidoActivity, FazerSolicitacaoActivity, a map view or the location settings closes it,
        // and reaching it again requires a new launch, which reruns onCreate with fresh totals.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cliente);

        // A missing int extra reads as 0 and a missing string extra as null; the values go into
        // the query filters below.
        Bundle extras = getIntent().getExtras();
        colaborador = extras.getInt("colaborador");
        empresa = extras.getInt("empresa");
        nome = extras.getString("nome");
        cliente = extras.getInt("cliente");
        ip_conexao = extras.getString("ip_conexao");

        // Cleared by the invoice loop when an unpaid invoice is overdue without an exemption; it
        // is one half of the new-order test at the end of onCreate.
        boolean poder_novopedido = true;

        // Both order buttons and the invoice list start hidden and are shown only once the client
        // row is found, so a client missing from the local clientes table gets neither button.
        Button new_pedido = findViewById(R.id.buttonNovoPedido);
        new_pedido.setVisibility(View.GONE);
        Button limiteemergencial = findViewById(R.id.buttonLimiteEmergencial);
        limiteemergencial.setVisibility(View.GONE);

        ListView listView = findViewById(R.id.listViewFaturas);
        listView.setVisibility(View.GONE);
        TextViewSegmento = findViewById(R.id.TextViewSegmento);

        // One DataBase helper opened here serves the handlers of the screen for all their local
        // queries and writes.
        database = new DataBase(this);

        //pegar configuracao de retira no cdct
        retira_cdct = false;
        // The login row of this collaborator and company decides whether pickup at the CD/CT is
        // offered; a missing row or an unreadable column leaves retira_cdct false.
        rs = database.Consultar(
                "login",
                new String[] {
                        "CLIENTERETIRACDCT"
                },
                "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa,
                null
        );
        if (rs != null) {
            try {
                if (rs.getInt(0) == 1) {
                    retira_cdct = true;
                }
            } catch (Exception e) {
            }
        }

        //exibir faturas em aberto
        total_faturas = 0.0;
        // Invoice dates are stored as yyyy-MM-dd and shown as dd/MM/yyyy.
        SimpleDateFormat timestampFormat = new SimpleDateFormat(
                "yyyy-MM-dd"
        );
        SimpleDateFormat timestampFormatExibicao = new SimpleDateFormat(
                "dd/MM/yyyy"
        );
        Date timestamp;
        //data atual -1, para tornar o atraso exclusivo do proprio dia para a nao liberacao
        Calendar cal = Calendar.getInstance();
        // cal now holds yesterday at the current clock time and is not moved again; the overdue
        // test below compares each due date with it.
        cal.add(Calendar.DATE, -1);
        timestamp = cal.getTime();

        // One NewsItem per unpaid invoice, in LIBERAR_ATE order, becomes a row of the invoice
        // list.
        ArrayList<NewsItem> newsData = new ArrayList<NewsItem>();
        // Only unpaid invoices (PAGO=0) of this client are loaded. The column order fixes the
        // indexes used below: 0 number, 1 due date, 2 posting date, 3 value, 4 LIBERAR_ATE, 5
        // PAGO, 6 MEIO_PGTO.
        rs = database.Consultar(
                "clientes_fatura_aberto",
                new String[] {
                        "NUMERO_FATURA",
                        "DATA_VENCIMENTO",
                        "DATALCTO",
                        "VALOR",
                        "LIBERAR_ATE",
                        "PAGO",
                        "MEIO_PGTO"
                },
                "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa + " AND CLIENTE=" + cliente + " AND PAGO=0",
                "LIBERAR_ATE ASC"
        );
        if (rs != null) {
            do {

                NewsItem newsItem = new NewsItem();
                // The invoice number serves both as the item id and in the headline text.
                newsItem.setId(rs.getInt(0));
                newsItem.setImage(R.drawable.ic_barcode);
                newsItem.setHeadline("Nº Fatura: "+rs.getString(0));

                // When a date cannot be parsed, timestamp keeps the value of the previous parse,
                // so the row shows the date from the previous field or row instead of failing.
                try {
                    timestamp = timestampFormat.parse(rs.getString(2));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String dianota = "Lançamento: " + timestampFormatExibicao.format(timestamp);

                try {
                    timestamp = timestampFormat.parse(rs.getString(1));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                dianota += " - Vencimento: " + timestampFormatExibicao.format(timestamp);
                newsItem.setReporterName(dianota);

                try {
                    timestamp = timestampFormat.parse(rs.getString(4));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The third line shows the value with two decimals and the LIBERAR_ATE date, which
                // has just been parsed into timestamp.
                newsItem.setDate("Total: R$ " + String.format("%.2f", rs.getDouble(3))+" - Liberar até: " + timestampFormatExibicao.format(timestamp));

                // Example: unpaid invoices of 120.00 and 180.00 give total_faturas 300.00, which
                // is added to the open total shown below and compared with the credit limit.
                total_faturas = total_faturas + rs.getDouble(3);

                //verificar se esta atrasada
                SimpleDateFormat format = new SimpleDateFormat ("yyyy-MM-dd");
                // If the due date cannot be parsed, data_vencimento stays equal to cal's time, and
                // a time is not after itself, so such an invoice is not treated as overdue.
                Date data_vencimento = cal.getTime();

                try {
                    data_vencimento = format.parse(rs.getString(1));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // cal is yesterday at the current clock time and data_vencimento is the due date at
                // midnight, so an invoice counts as overdue only when it fell due yesterday or
                // earlier. Example: on day 10 at 14:00, cal is day 9 14:00; an invoice due on day
                // 9 is overdue and one due on day 10 is not.
                if (cal.getTime().after(data_vencimento)) {
                    // An empty LIBERAR_ATE means the overdue invoice has no release date: it
                    // blocks new orders unless MEIO_PGTO is "2" and PAGO is "1".
                    if (rs.getString(4).equals("")) {
                        if (rs.getString(6).equals("2") && rs.getString(5).equals("1")) {
                            //nao bloquear o pedido
                        } else {
                            poder_novopedido = false;
                        }
                    } else {
                        // With a release date, the overdue invoice blocks only when datenow is
                        // after LIBERAR_ATE. Both values start as cal's time, and when a parse
                        // throws, each keeps whatever value it held at that moment.
                        Date datenow = cal.getTime();
                        Date datemax = cal.getTime();
                        try {
                            datemax = format.parse(rs.getString(4));
                            datenow = format.parse(datenow.toString());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        //verificar se a data max ja expirou
                        if (datenow.after(datemax)) {
                            if (rs.getString(6).equals("2") && rs.getString(5).equals("1")) {
                                //nao bloquear o pedido
                            } else {
                                poder_novopedido = false;
                            }
                        }
                    }
                }

                // Each unpaid invoice is listed whether it blocks orders or not.
                newsData.add(newsItem);
            } while (rs.moveToNext());
            rs.close();
        }
        // An empty list still gets an adapter; the list itself stays hidden until the client row
        // is read.
        listView.setAdapter(new CustomListAdapter(this, newsData));


        //exibir limite de credito e total de vendas em aberto
        limite_credito = 0.0;
        // Orders still held locally with STATUS 0 count against the limit too; if the query
        // returns nothing or the sum cannot be read, total_nao_enviados stays 0.
        total_aberto = 0.0;
        total_nao_enviados = 0.0;
        rs = database.Consultar(
                "pedidos",
                new String[] {
                        "SUM(TOTAL) AS TOTAL"
                },
                "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa + " AND CLIENTE=" + cliente + " AND STATUS=0",
                null
        );
        if (rs != null) {
            try {
                total_nao_enviados = rs.getDouble(0);
            } catch (Exception e) {
            }
        }

        //buscar cliente
        canalecommerce = "";
        // Defaults used when the client row is missing: Justificar then sees no channel and an
        // inactive client, and a shift of -1 turns off default shift selection.
        ativo = "";
        turno_entrega_padrao = -1;
        // Column indexes used below: 0 NOME_CLIENTE for the title, 5 ESTADO, 6 LIMITE_CREDITO, 7
        // TOTAL_EM_ABERTO, 8 SEGMENTO_TITULO, 9 BAIRRO, 10 TAXA_ENTREGA_ISENTA, 11 DIAS_ENTREGA,
        // 12 CANALECOMMERCE, 13 ATIVO and 14 TURNO_ENTREGA_PADRAO.
        rs = database.Consultar(
                "clientes",
                new String[] {
                        "NOME_CLIENTE",
                        "CODIGO_PESSOAL",
                        "MATRICULA",
                        "DIA_ATENDIMENTO",
                        "HORA_ATENDIMENTO",
                        "ESTADO",
                        "LIMITE_CREDITO",
                        "TOTAL_EM_ABERTO",
                        "SEGMENTO_TITULO",
                        "BAIRRO",
                        "TAXA_ENTREGA_ISENTA",
                        "DIAS_ENTREGA",
                        "CANALECOMMERCE",
                        "ATIVO",
                        "TURNO_ENTREGA_PADRAO"
                },
                "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa + " AND MATRICULA=" + cliente,
                null
        );
        if (rs != null) {
            // Unlike the shift, limit and open total reads below, these reads have no fallback,
            // while the guarded ones keep -1 or 0.0 when the column cannot be read.
            estado = rs.getInt(5);
            bairro = rs.getInt(9);
            taxa_entrega_isenta = rs.getInt(10);
            dias_entrega = rs.getInt(11);
            canalecommerce = rs.getString(12);
            ativo = rs.getString(13);
            try {
                turno_entrega_padrao = rs.getInt(14);
            } catch (Exception e) {
            }
            segmento_titulo = rs.getString(8);
            TextViewSegmento.setText("Segmento: "+segmento_titulo);
            try {
                limite_credito = rs.getDouble(6);
            } catch (Exception e) {
            }
            try {
                total_aberto = rs.getDouble(7);
            } catch (Exception e) {
            }
            // Amounts are formatted with two decimals using the device's default locale for the
            // decimal separator.
            TextView textView = findViewById(R.id.textViewLimite);
            textView.setText("R$ " + String.format("%.2f", limite_credito));

            // The displayed open total is unpaid invoices plus the client's TOTAL_EM_ABERTO plus
            // local unsent orders; example: 300.00 + 400.00 + 150.00 shows R$ 850.00.
            textView = findViewById(R.id.textViewAberto);
            textView.setText("R$ " + String.format(
                    "%.2f",
                    total_faturas + total_aberto + total_nao_enviados
            ));

            // The title "cliente - name" is reused as the subject line of the confirmation dialogs
            // through getTitle().
            setTitle(cliente+" - "+rs.getString(0));

            forma_pgto = 0;
            List<String> list = new ArrayList<String>();
            List<Integer> list_value = new ArrayList<Integer>();
            list.add("Formas de pagamento");
            list_value.add(forma_pgto);
            rs = database.Consultar(
                    "clientes_formas_pagamento",
                    new String[] {
                            "CODIGO",
                            "MEIO",
                            "VENCIMENTO_ESPECIFICO",
                            "DIVIDIR_POR",
                            "INTERVALOS",
                            "VENCIMENTO1",
                            "VENCIMENTO2",
                            "PRAZO",
                            "CPF_RIC"
                    },
                    "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa + " AND CLIENTE=" + cliente,
                    null
            );
            if (rs != null) {
                do {
                    list.add(
                            rs.getString(0)+" - "+
                            rs.getString(1)+" - "+
                            rs.getString(2)+" - "+
                            rs.getString(3)+" - "+
                            rs.getString(4)+" - "+
                            rs.getString(5)+" - "+
                            rs.getString(6)+" - "+
                            rs.getString(7)+" - "+
                            rs.getString(8)
                    );
                    list_value.add(rs.getInt(0));
                } while (rs.moveToNext());
                rs.close();
            }

            // The invoice list appears only here, after the client row is found.
            listView.setVisibility(View.VISIBLE);

            // && binds tighter than ||, so the test reads (no blocking invoice and limit strictly
            // above the open total) or LIMITE_EXTRA > 0. Example: a limit of 1000.00 against
            // 850.00 open with no blocking invoice passes; a limit equal to the open total fails.
            if (poder_novopedido && limite_credito > (total_faturas + total_aberto + total_nao_enviados) || LIMITE_EXTRA > 0) {
                new_pedido.setVisibility(View.VISIBLE);
                novopedido_restricao = false;
            } else {
                Toast.makeText(getApplicationContext(), "Cliente com limite indisponível ou com faturas em atraso", Toast.LENGTH_SHORT).show();
                // Even when restricted the new-order button stays visible; the restriction shows
                // the emergency-limit button and makes ConfirmarNovoPedido filter the payment
                // means.
                new_pedido.setVisibility(View.VISIBLE);
                limiteemergencial.setVisibility(View.VISIBLE);
                novopedido_restricao = true;
            }
        }
    }

    /**
     * Handler of the new-order button: it checks that the local product base was updated recently
     * enough and only then opens ConfirmarNovoPedido; otherwise it shows a notice that blocks
     * until OK is pressed.
     */
    public void NovoPedido(View view) {
        //REGRA: EXIGE A ATUALIZACAO DA BASE DE PRODUTOS; APOS AS 9:30 ELA DEVE TER SIDO FEITA A PARTIR DAS 9:30 DO DIA
        boolean poder_mostrar = true;
        // The update time comes from the login row; the NOT ... IS NULL filter makes a base that
        // was never updated return no row, which leaves the string empty.
        rs = database.Consultar(
                "login",
                new String[] {
                        "BASE_DADOS_ATUALIZACAO_PRODUTOS"
                },
                "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa + " AND NOT BASE_DADOS_ATUALIZACAO_PRODUTOS IS NULL",
                null
        );
        String bd_atualizacao_produtos = "";
        if (rs != null) {
            bd_atualizacao_produtos = rs.getString(0);
        }
        SimpleDateFormat timestampFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss"
        );
        Date bd;
        Calendar cal_bd = Calendar.getInstance();
        bd = cal_bd.getTime();
        // An empty or malformed timestamp throws here and blocks the order.
        try {
            bd = timestampFormat.parse(bd_atualizacao_produtos);
        } catch (ParseException e) {
            poder_mostrar = false;
        }
        if (poder_mostrar) {
            Date hoje;
            Calendar cal_hoje = Calendar.getInstance();
            hoje = cal_hoje.getTime();

            cal_hoje.set(Calendar.HOUR_OF_DAY, 9);
            cal_hoje.set(Calendar.MINUTE, 30);
            cal_hoje.set(Calendar.SECOND, 0);
            // cal_hoje becomes today at 9:30:00, keeping the current milliseconds. Example: at
            // 10:00 an update from 9:45 today passes but one from yesterday at 18:00 is refused;
            // at 8:00 any parsable update passes because hoje is not after 9:30.
            if (hoje.after(cal_hoje.getTime()) && cal_hoje.getTime().after(bd)) {
                poder_mostrar = false;
            }
        }

        if (poder_mostrar) {
            ConfirmarNovoPedido();
        } else {
            // The notice has a single OK button that closes it; a new order is possible only after
            // the stored update time moves past today's 9:30.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    ClienteActivity.this
            );

            alertDialogBuilder
                    .setTitle("ATENÇÃO")
                    .setMessage("É preciso fazer a atualização de Produtos para criar um novo pedido")
                    .setCancelable(false)
                    .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            canCloseDialog(dialog, true);
                        }
                    });

            alertDialogBuilder.create().show();
        }
    }

    /**
     * Builds the new-order dialog step by step: loads the client's payment means (filtered when
     * restricted) and records which kinds exist, loads the bairro's delivery settings, builds the
     * delivery-mode, date and shift spinners, and decides whether the order may be released. On
     * confirmation it inserts the order and opens PedidoActivity; otherwise it explains the
     * refusal.
     */
    public void ConfirmarNovoPedido() {
        LinearLayout linearLayout = new LinearLayout(ClienteActivity.this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(60, 0, 60, 0);

        // Each flag is set when the client has at least one payment row with the matching MEIO,
        // namely 3, 7, 14, 30 and 21 in declaration order; liberar_pedido is computed from them
        // further down.
        Boolean eh_pgtoboleto_na_entrega = false;
        Boolean eh_pgtocredito = false;
        Boolean eh_pgtocredito_na_entrega = false;
        Boolean eh_pix_na_entrega = false;
        Boolean liberar_pedido = false;
        Boolean pagamento_antecipado = false;


        List<String> list = new ArrayList<String>();
        List<Integer> list_value = new ArrayList<Integer>();
        forma_pgto = 0;
        list.add("Selecione a forma de pagamento");
        list_value.add(forma_pgto);


        String filtro = "";
        // When restricted, the SQL filter keeps only rows with MEIO 7, 14, 30 or 21, and also 3
        // once VerificaLimiteEmergencial has set a positive LIMITE_EXTRA. A restricted client
        // whose only means is MEIO 3 and who has no extra limit therefore ends with no flags set
        // and the order refused.
        if (novopedido_restricao) {
            filtro += " AND ( MEIO = 7 OR MEIO = 14 OR MEIO = 30 OR MEIO = 21 ";
            if (LIMITE_EXTRA > 0) {
                //boleto
                filtro += " OR MEIO = 3 ";
            }
            filtro += "  ) ";
        }
        // The accepted means are gathered into html, which becomes the text under the spinners of
        // the dialog.
        String html = "\nFORMAS DE PAGAMENTO ACEITAS:\n";
        rs = database.Consultar(
                "clientes_formas_pagamento",
                new String[] {
                        "CODIGO",
                        "MEIO",
                        "VENCIMENTO_ESPECIFICO",
                        "DIVIDIR_POR",
                        "INTERVALOS",
                        "VENCIMENTO1",
                        "VENCIMENTO2",
                        "PRAZO",
                        "CPF_RIC"
                },
                "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa + " AND CLIENTE=" + cliente + filtro,
                null
        );
        if (rs != null) {
            do {
                // Each payment row's MEIO is looked up in meios_pagamento; when found, the label
                // is the means name plus PRAZO, otherwise all nine raw columns joined with " - ".
                rst = database.Consultar(
                        "meios_pagamento",
                        new String[] {
                                "FORMA_PAGAMENTO"
                        },
                        "CODIGO="+rs.getString(1),
                        null
                );
                if (rst != null) {
                    list.add(
                            rst.getString(0)+" - "+
                            rs.getString(7)
                    );
                    html += rst.getString(0)+" - "+rs.getString(7)+"\n";
                } else {
                    list.add(
                            rs.getString(0)+" - "+
                            rs.getString(1)+" - "+
                            rs.getString(2)+" - "+
                            rs.getString(3)+" - "+
                            rs.getString(4)+" - "+
                            rs.getString(5)+" - "+
                            rs.getString(6)+" - "+
                            rs.getString(7)+" - "+
                            rs.getString(8)
                    );
                    html += rs.getString(0)+" - "+
                            rs.getString(1)+" - "+
                            rs.getString(2)+" - "+
                            rs.getString(3)+" - "+
                            rs.getString(4)+" - "+
                            rs.getString(5)+" - "+
                            rs.getString(6)+" - "+
                            rs.getString(7)+" - "+
                            rs.getString(8)+"\n";
                }
                // The flag checks below run on the MEIO column (index 1), not on CODIGO, so
                // several payment codes with the same MEIO simply set the same flag again.
                list_value.add(rs.getInt(0));
                //verificar quais meios de pagamento o cliente possui
                if (rs.getInt(1) == 3) {
                    eh_pgtoboleto_na_entrega = true;
                } else if (rs.getInt(1) == 7) {
                    eh_pgtocredito_na_entrega = true;
                } else if (rs.getInt(1) == 14) {
                    eh_pgtocredito = true;
                } else if (rs.getInt(1) == 30) {
                    eh_pix_na_entrega = true;
                } else if (rs.getInt(1) == 21) {
                    pagamento_antecipado = true;
                }
            } while (rs.moveToNext());
            rs.close();
        }

        // data_entrega and the delivery settings are reset on each call, so values from an earlier
        // dialog or from the bonus flow are not carried into this order.
        data_entrega = "";
        final List<String> list_data_entrega = new ArrayList<String>();
        final List<String> list_data_entrega_value = new ArrayList<String>();
        list_data_entrega.add("Selecione a data para entrega");
        list_data_entrega_value.add("");
        //verificar qual a forma de entrega
        taxa_normal = 0;
        dias_normal = 0;
        express = 0;
        taxa_express = 0;
        dias_express = 0;
        tempo_express = "";

        turno_entrega = 0;

        entreganodia = 0;
        taxa_entreganodia = 0;
        dias_entreganodia = 0;
        tempo_entreganodia = "";
        String hora_inicial_express = "";
        String hora_final_express = "";
        String hora_inicial_entreganodia = "";
        String hora_final_entreganodia = "";
        String tempo_normal_final = "";
        // Column indexes used below: 0 express flag, 1 express fee, 2 express weekday code, 5
        // normal fee, 6 normal weekday code, 7 shift code, 10 express time text, 11 and 12 express
        // start and end hours, 15 hFinalNormal, 16 same-day flag, 17 its fee, 18 its weekday code,
        // 21 its time text, 22 and 23 its window. A missing bairro row leaves every setting at its
        // reset value.
        rs = database.Consultar(
                "bairros_entrega",
                new String[] {
                        "express",
                        "taxa",
                        "dias",
                        "pedido_minimo_express",
                        "vlr_lib_tx_expr",
                        "taxa_normal",
                        "dias_normal",
                        "turno_entrega",
                        "pedido_minimo_normal",
                        "vlr_lib_tx_norm",
                        "tempo_express",
                        "hInicial",
                        "hFinal",
                        "tempo_normal",
                        "hInicialNormal",
                        "hFinalNormal",
                        "entreganodia",
                        "taxa_entreganodia",
                        "dias_entreganodia",
                        "pedido_minimo_entreganodia",
                        "vlr_lib_tx_entreganodia",
                        "tempo_EntregaNoDia",
                        "hInicial_EntregaNoDia",
                        "hFinal_EntregaNoDia"
                },
                "bairro="+bairro,
                null
        );
        if (rs != null) {
            // Each column is read in its own try block, so one unreadable value does not stop the
            // others from loading.
            try {
                taxa_normal = rs.getDouble(5);
            } catch (Exception e) {
            }
            try {
                dias_normal = rs.getInt(6);
            } catch (Exception e) {
            }
            try {
                express = rs.getInt(0);
            } catch (Exception e) {
            }
            try {
                taxa_express = rs.getDouble(1);
            } catch (Exception e) {
            }
            try {
                dias_express = rs.getInt(2);
            } catch (Exception e) {
            }
            try {
                tempo_express = rs.getString(10);
            } catch (Exception e) {
            }
            try {
                turno_entrega = rs.getInt(7);
            } catch (Exception e) {
            }
            // tempo_normal_final is taken from hFinalNormal (index 15), not from tempo_normal
            // (index 13); it is the cut-off checked against tomorrow's date further down.
            try {
                tempo_normal_final = rs.getString(15);
            } catch (Exception e) {
                tempo_normal_final = "";
            }
            try {
                hora_inicial_express = rs.getString(11);
            } catch (Exception e) {
            }
            try {
                hora_final_express = rs.getString(12);
            } catch (Exception e) {
            }
            try {
                entreganodia = rs.getInt(16);
            } catch (Exception e) {
            }
            try {
                taxa_entreganodia = rs.getDouble(17);
            } catch (Exception e) {
            }
            try {
                dias_entreganodia = rs.getInt(18);
            } catch (Exception e) {
            }
            try {
                tempo_entreganodia = rs.getString(21);
            } catch (Exception e) {
            }
            try {
                hora_inicial_entreganodia = rs.getString(22);
            } catch (Exception e) {
                hora_inicial_entreganodia = "";
            }
            try {
                hora_final_entreganodia = rs.getString(23);
            } catch (Exception e) {
            }
        }
        // The exemption zeroes the normal and same-day fees before they appear in the labels and
        // before the confirm handler copies them into TAXA_ENTREGA.
        if (taxa_entrega_isenta == 1) {
            taxa_normal = 0;
            taxa_entreganodia = 0;
        }

        // The date and shift spinners start hidden and are shown by the delivery-mode listener
        // only for normal delivery.
        final Spinner dataentrega = new Spinner(ClienteActivity.this);
        dataentrega.setVisibility(View.GONE);
        final Spinner turnoentrega = new Spinner(ClienteActivity.this);
        turnoentrega.setVisibility(View.GONE);

        // Options and their codes are kept in parallel lists, so position i of the spinner maps to
        // list_forma_entrega_value.get(i); NORMAL is always first with code 1.
        final List<String> list_forma_entrega = new ArrayList<String>();
        final List<Integer> list_forma_entrega_value = new ArrayList<Integer>();
        forma_entrega_informado = 1;
        // The normal fee label shows two decimals, so an exempt client sees the fee as zero here.
        list_forma_entrega.add("NORMAL - R$ "+String.format("%.2f", taxa_normal));
        list_forma_entrega_value.add(1);
        //validar dia da semana
        SimpleDateFormat timestampFormat = new SimpleDateFormat(
                "dd/MM/yyyy"
        );
        // timestampFormat (dd/MM/yyyy) is used for what the user sees and for joining dates with
        // configured hours, while timestampFormatGravacao (yyyy-MM-dd) produces the stored date
        // values.
        SimpleDateFormat timestampFormatGravacao = new SimpleDateFormat(
                "yyyy-MM-dd"
        );

        Date hoje;
        Calendar cal_hoje = Calendar.getInstance();
        // Adding 0 days leaves the date unchanged, so cal_hoje is the current moment and dayofweek
        // is today's weekday, which the express pattern is tested against since the confirm
        // handler dates express orders today.
        cal_hoje.add(Calendar.DATE, 0);
        int dayofweek = cal_hoje.get(Calendar.DAY_OF_WEEK);
        Boolean entrega_express = false;
        // Each dias_express code names a fixed set of weekdays and the blocks are independent ifs,
        // so at most one matches. Codes 0, 5, 6, 35 and anything above 42 match no block and leave
        // express unavailable. Example: code 21 on a Thursday sets entrega_express, while on a
        // Monday it stays false.
        if (dias_express == 1 && (dayofweek == Calendar.MONDAY || dayofweek == Calendar.TUESDAY || dayofweek == Calendar.WEDNESDAY || dayofweek == Calendar.THURSDAY || dayofweek == Calendar.FRIDAY)) {
            //segunda a sexta
            entrega_express = true;
        }
        if (dias_express == 2 && (dayofweek == Calendar.MONDAY || dayofweek == Calendar.TUESDAY || dayofweek == Calendar.WEDNESDAY || dayofweek == Calendar.THURSDAY || dayofweek == Calendar.FRIDAY || dayofweek == Calendar.SATURDAY)) {
            //segunda a sabado
            entrega_express = true;
        }
        if (dias_express == 3 && (dayofweek == Calendar.SUNDAY || dayofweek == Calendar.MONDAY || dayofweek == Calendar.TUESDAY || dayofweek == Calendar.WEDNESDAY || dayofweek == Calendar.THURSDAY || dayofweek == Calendar.FRIDAY || dayofweek == Calendar.SATURDAY)) {
            //todos os dias
            entrega_express = true;
        }
        if (dias_express == 4 && (dayofweek == Calendar.TUESDAY || dayofweek == Calendar.WEDNESDAY || dayofweek == Calendar.FRIDAY)) {
            //terça, quarta e sexta
            entrega_express = true;
        }
        if (dias_express == 7 && (dayofweek == Calendar.TUESDAY || dayofweek == Calendar.WEDNESDAY)) {
            //terça e quarta-feira
            entrega_express = true;
        }
        if (dias_express == 8 && (dayofweek == Calendar.TUESDAY || dayofweek == Calendar.WEDNESDAY || dayofweek == Calendar.THURSDAY)) {
            //terça a quinta-feira
            entrega_express = true;
        }
        if (dias_express == 9 && (dayofweek == Calendar.TUESDAY || dayofweek == Calendar.WEDNESDAY || dayofweek == Calendar.THURSDAY || dayofweek == Calendar.FRIDAY)) {
            //terça a sexta-feira
            entrega_express = true;
        }
        if (dias_express == 10 && (dayofweek == Calendar.TUESDAY || dayofweek == Calendar.WEDNESDAY || dayofweek == Calendar.THURSDAY || dayofweek == Calendar.FRIDAY || dayofweek == Calendar.SATURDAY)) {
            //terça a sabado
            entrega_express = true;
        }
        if (dias_express == 11 && (dayofweek == Calendar.TUESDAY || dayofweek == Calendar.WEDNESDAY || dayofweek == Calendar.THURSDAY || dayofweek == Calendar.FRIDAY || dayofweek == Calendar.SATURDAY || dayofweek == Calendar.SUNDAY)) {
            //terça a domingo
            entrega_express = true;
        }
        if (dias_express == 12 && (dayofweek == Calendar.WEDNESDAY || dayofweek == Calendar.THURSDAY)) {
            //quarta e quinta-feira
            entrega_express = true;
        }
        if (dias_express == 13 && (dayofweek == Calendar.WEDNESDAY || dayofweek == Calendar.THURSDAY || dayofweek == Calendar.FRIDAY)) {
            //quarta a sexta-feira
            entrega_express = true;
        }
        if (dias_express == 14 && (dayofweek == Calendar.WEDNESDAY || dayofweek == Calendar.THURSDAY || dayofweek == Calendar.FRIDAY || dayofweek == Calendar.SATURDAY)) {
            //quarta a sabado
            entrega_express = true;
        }
        if (dias_express == 15 && (dayofweek == Calendar.WEDNESDAY || dayofweek == Calendar.THURSDAY || dayofweek == Calendar.FRIDAY || dayofweek == Calendar.SATURDAY || dayofweek == Calendar.SUNDAY)) {
            //quarta a domingo
            entrega_express = true;
        }
        if (dias_express == 16 && (dayofweek == Calendar.THURSDAY || dayofweek == Calendar.FRIDAY)) {
            //quinta e sexta-feira
            entrega_express = true;
        }
        if (dias_express == 17 && (dayofweek == Calendar.THURSDAY || dayofweek == Calendar.FRIDAY || dayofweek == Calendar.SATURDAY)) {
            //quinta a sabado
            entrega_express = true;
        }
        if (dias_express == 18 && (dayofweek == Calendar.THURSDAY || dayofweek == Calendar.FRIDAY || dayofweek == Calendar.SATURDAY || dayofweek == Calendar.SUNDAY)) {
            //quinta a domingo
            entrega_express = true;
        }
        if (dias_express == 19 && (dayofweek == Calendar.FRIDAY || dayofweek == Calendar.SATURDAY)) {
            //sexta-feira e sabado
            entrega_express = true;
        }
        if (dias_express == 20 && (dayofweek == Calendar.FRIDAY || dayofweek == Calendar.SATURDAY || dayofweek == Calendar.SUNDAY)) {
            //sexta, sabado e domingo
            entrega_express = true;
        }
        if (dias_express == 21 && (dayofweek == Calendar.TUESDAY || dayofweek == Calendar.THURSDAY)) {
            //terça e quinta
            entrega_express = true;
        }
        if (dias_express == 22 && (dayofweek == Calendar.TUESDAY || dayofweek == Calendar.FRIDAY)) {
            //terça e sexta
            entrega_express = true;
        }
        if (dias_express == 23 && (dayofweek == Calendar.MONDAY || dayofweek == Calendar.WEDNESDAY || dayofweek == Calendar.FRIDAY)) {
            //segunda, quarta e sexta
            entrega_express = true;
        }
        if (dias_express == 24 && (dayofweek == Calendar.MONDAY)) {
            //segunda-feira
            entrega_express = true;
        }
        if (dias_express == 25 && (dayofweek == Calendar.TUESDAY)) {
            //terça-feira
            entrega_express = true;
        }
        if (dias_express == 26 && (dayofweek == Calendar.WEDNESDAY)) {
            //quarta-feira
            entrega_express = true;
        }
        if (dias_express == 27 && (dayofweek == Calendar.THURSDAY)) {
            //quinta-feira
            entrega_express = true;
        }
        if (dias_express == 28 && (dayofweek == Calendar.FRIDAY)) {
            //sexta-feira
            entrega_express = true;
        }
        if (dias_express == 29 && (dayofweek == Calendar.SATURDAY)) {
            //sabado
            entrega_express = true;
        }
        if (dias_express == 30 && (dayofweek == Calendar.SUNDAY)) {
            //domingo
            entrega_express = true;
        }
        if (dias_express == 31 && (dayofweek == Calendar.MONDAY || dayofweek == Calendar.FRIDAY)) {
            //segunda e sexta
            entrega_express = true;
        }
        if (dias_express == 32 && (dayofweek == Calendar.MONDAY || dayofweek == Calendar.THURSDAY || dayofweek == Calendar.FRIDAY)) {
            //segunda, quinta e sexta
            entrega_express = true;
        }
        if (dias_express == 33 && (dayofweek == Calendar.TUESDAY || dayofweek == Calendar.THURSDAY || dayofweek == Calendar.FRIDAY)) {
            //terça, quinta e sexta
            entrega_express = true;
        }
        if (dias_express == 34 && (dayofweek == Calendar.MONDAY || dayofweek == Calendar.THURSDAY)) {
            //segunda e quinta
            entrega_express = true;
        }
        if (dias_express == 36 && (dayofweek == Calendar.MONDAY || dayofweek == Calendar.WEDNESDAY)) {
            //segunda e quarta
            entrega_express = true;
        }
        if (dias_express == 37 && (dayofweek == Calendar.WEDNESDAY || dayofweek == Calendar.THURSDAY)) {
            //quarta e quinta
            entrega_express = true;
        }
        if (dias_express == 38 && (dayofweek == Calendar.WEDNESDAY || dayofweek == Calendar.FRIDAY)) {
            //quarta e sexta
            entrega_express = true;
        }
        if (dias_express == 39 && (dayofweek == Calendar.THURSDAY || dayofweek == Calendar.FRIDAY)) {
            //quinta e sexta
            entrega_express = true;
        }
        if (dias_express == 40 && (dayofweek == Calendar.MONDAY || dayofweek == Calendar.TUESDAY || dayofweek == Calendar.FRIDAY)) {
            //segunda, terça e sexta
            entrega_express = true;
        }
        if (dias_express == 41 && (dayofweek == Calendar.MONDAY || dayofweek == Calendar.TUESDAY || dayofweek == Calendar.THURSDAY)) {
            //segunda, terça e quinta
            entrega_express = true;
        }
        if (dias_express == 42 && (dayofweek == Calendar.MONDAY || dayofweek == Calendar.TUESDAY || dayofweek == Calendar.WEDNESDAY || dayofweek == Calendar.FRIDAY)) {
            //segunda, terça, quarta e sexta
            entrega_express = true;
        }

        // When express is on, the option is added only on matching weekdays; after the day's end
        // hour the label gains a note with the next morning's start hour.
        if (express == 1) {
            //verificar hora limite express
            hoje = cal_hoje.getTime();
            // dt is today's date in dd/MM/yyyy so it can be joined with the configured hour string
            // and parsed with the full date-and-time pattern.
            String dt = timestampFormat.format(hoje);
            Date target;
            try {
                SimpleDateFormat timestampFormatHora = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                // An empty or null end hour makes this parse throw; the stack trace is printed and
                // the label keeps its configured text.
                target = timestampFormatHora.parse(dt+" "+hora_final_express);

                // The current time is rebuilt without zero padding, as in 9:5:3, which the
                // HH:mm:ss pattern still parses because each numeric field is followed by a
                // separator or the end of the text; milliseconds are dropped on the way.
                String dia = timestampFormat.format(cal_hoje.getTime())+" "+
                        cal_hoje.getTime().getHours()+":"+
                        cal_hoje.getTime().getMinutes()+":"+
                        cal_hoje.getTime().getSeconds()
                        +"";
                Date now = timestampFormatHora.parse(dia);
                // Example: with an end hour of 14:00:00, at 14:20 the label shows the configured
                // time text followed by " a/p ", the start hour and " amanhã"; the express option
                // itself is still offered on a matching weekday.
                if (now.after(target)) {
                    //verificar proxima data para entrega
                    tempo_express = tempo_express+" a/p "+hora_inicial_express+" amanhã";
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The label ends with the time text, where ":00:00" is shortened to ":00" for display.
            if (entrega_express) {
                list_forma_entrega.add("EXPRESS - R$ " + String.format("%.2f", taxa_express) + " - " + tempo_express.replace(":00:00", ":00"));
                list_forma_entrega_value.add(2);
            }
        }

        // Same-day delivery is offered only strictly inside the configured window: with 08:00:00
        // to 12:00:00, 10:15 qualifies while exactly 08:00:00 or 12:00:00 do not. A parse failure
        // of either bound leaves entrega false, so the option is not added.
        if (entreganodia == 1) {
            //verificar janela de horario da entrega no dia
            hoje = cal_hoje.getTime();
            String dt = timestampFormat.format(hoje);
            Date target_inicial;
            Date target_final;
            Date now;
            Boolean entrega = false;
            try {
                SimpleDateFormat timestampFormatHora = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                target_inicial = timestampFormatHora.parse(dt+" "+hora_inicial_entreganodia);
                target_final = timestampFormatHora.parse(dt+" "+hora_final_entreganodia);
                String dia = timestampFormat.format(cal_hoje.getTime())+" "+
                        cal_hoje.getTime().getHours()+":"+
                        cal_hoje.getTime().getMinutes()+":"+
                        cal_hoje.getTime().getSeconds()
                        +"";
                now = timestampFormatHora.parse(dia);
                if (now.after(target_inicial) && now.before(target_final)) {
                    entrega = true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The same-day label uses the fee after the exemption above and the shortened time
            // text.
            if (entrega) {
                list_forma_entrega.add("HOJE - R$ " + String.format("%.2f", taxa_entreganodia) + " - " + tempo_entreganodia.replace(":00:00", ":00"));
                list_forma_entrega_value.add(3);
            }
        }

        // Pickup is listed with no fee and is offered only when the login row enables it.
        if (retira_cdct) {
            list_forma_entrega.add("Retirar no CD/CT - R$ 0,00");
            list_forma_entrega_value.add(4);
        }

        ArrayAdapter<String> adapter_forma_entrega = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_dropdown_item,
                list_forma_entrega
        );
        // The delivery-mode spinner is the first view of the dialog, above the date and shift
        // spinners added later.
        Spinner formaentrega = new Spinner(ClienteActivity.this);
        formaentrega.setAdapter(adapter_forma_entrega);
        // Selecting NORMAL reveals the date and shift spinners and any other mode hides them,
        // since the confirm handler sets date and shift itself for codes 2, 3 and 4. A Spinner
        // reports its initial selection once laid out, so NORMAL at position 0 shows them when the
        // dialog first appears.
        formaentrega.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                forma_entrega_informado = list_forma_entrega_value.get(position);
                if (forma_entrega_informado == 1) {
                    dataentrega.setVisibility(View.VISIBLE);
                    turnoentrega.setVisibility(View.VISIBLE);
                } else {
                    dataentrega.setVisibility(View.GONE);
                    turnoentrega.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // 0 makes the confirm handler refuse the order until a mode is picked.
                forma_entrega_informado = 0;
            }
        });
        linearLayout.addView(formaentrega);


        //verificar os dias possiveis
        Calendar cal = Calendar.getInstance();
        // cal is tomorrow at the moment it was created; limitacao starts at now and gains one day
        // per iteration, so iteration x checks the date x days ahead at the current clock time.
        cal.add(Calendar.DATE, 1);

        Calendar limitacao = Calendar.getInstance();
        // Example: dias_entrega 3 with dias_normal 1 (Monday to Friday) on a Thursday checks
        // Friday, Saturday and Sunday and lists only Friday. A dias_entrega of 0 lists no date,
        // leaving only the prompt, which the confirm handler refuses for normal delivery.
        for (int x = 1; x <= dias_entrega; x++) {
            limitacao.add(Calendar.DATE, 1);

            dayofweek = limitacao.get(Calendar.DAY_OF_WEEK);
            Boolean entrega_semana = false;
            // Same weekday codes as the express table above, here tested against each candidate
            // date rather than today; an unknown code offers no date at all.
            if (dias_normal == 1 && (dayofweek == Calendar.MONDAY || dayofweek == Calendar.TUESDAY || dayofweek == Calendar.WEDNESDAY || dayofweek == Calendar.THURSDAY || dayofweek == Calendar.FRIDAY)) {
                //segunda a sexta
                entrega_semana = true;
            }
            if (dias_normal == 2 && (dayofweek == Calendar.MONDAY || dayofweek == Calendar.TUESDAY || dayofweek == Calendar.WEDNESDAY || dayofweek == Calendar.THURSDAY || dayofweek == Calendar.FRIDAY || dayofweek == Calendar.SATURDAY)) {
                //segunda a sabado
                entrega_semana = true;
            }
            if (dias_normal == 3 && (dayofweek == Calendar.SUNDAY || dayofweek == Calendar.MONDAY || dayofweek == Calendar.TUESDAY || dayofweek == Calendar.WEDNESDAY || dayofweek == Calendar.THURSDAY || dayofweek == Calendar.FRIDAY || dayofweek == Calendar.SATURDAY)) {
                //todos os dias
                entrega_semana = true;
            }
            if (dias_normal == 4 && (dayofweek == Calendar.TUESDAY || dayofweek == Calendar.WEDNESDAY || dayofweek == Calendar.FRIDAY)) {
                //terça, quarta e sexta
                entrega_semana = true;
            }
            if (dias_normal == 7 && (dayofweek == Calendar.TUESDAY || dayofweek == Calendar.WEDNESDAY)) {
                //terça e quarta-feira
                entrega_semana = true;
            }
            if (dias_normal == 8 && (dayofweek == Calendar.TUESDAY || dayofweek == Calendar.WEDNESDAY || dayofweek == Calendar.THURSDAY)) {
                //terça a quinta-feira
                entrega_semana = true;
            }
            if (dias_normal == 9 && (dayofweek == Calendar.TUESDAY || dayofweek == Calendar.WEDNESDAY || dayofweek == Calendar.THURSDAY || dayofweek == Calendar.FRIDAY)) {
                //terça a sexta-feira
                entrega_semana = true;
            }
            if (dias_normal == 10 && (dayofweek == Calendar.TUESDAY || dayofweek == Calendar.WEDNESDAY || dayofweek == Calendar.THURSDAY || dayofweek == Calendar.FRIDAY || dayofweek == Calendar.SATURDAY)) {
                //terça a sabado
                entrega_semana = true;
            }
            if (dias_normal == 11 && (dayofweek == Calendar.TUESDAY || dayofweek == Calendar.WEDNESDAY || dayofweek == Calendar.THURSDAY || dayofweek == Calendar.FRIDAY || dayofweek == Calendar.SATURDAY || dayofweek == Calendar.SUNDAY)) {
                //terça a domingo
                entrega_semana = true;
            }
            if (dias_normal == 12 && (dayofweek == Calendar.WEDNESDAY || dayofweek == Calendar.THURSDAY)) {
                //quarta e quinta-feira
                entrega_semana = true;
            }
            if (dias_normal == 13 && (dayofweek == Calendar.WEDNESDAY || dayofweek == Calendar.THURSDAY || dayofweek == Calendar.FRIDAY)) {
                //quarta a sexta-feira
                entrega_semana = true;
            }
            if (dias_normal == 14 && (dayofweek == Calendar.WEDNESDAY || dayofweek == Calendar.THURSDAY || dayofweek == Calendar.FRIDAY || dayofweek == Calendar.SATURDAY)) {
                //quarta a sabado
                entrega_semana = true;
            }
            if (dias_normal == 15 && (dayofweek == Calendar.WEDNESDAY || dayofweek == Calendar.THURSDAY || dayofweek == Calendar.FRIDAY || dayofweek == Calendar.SATURDAY || dayofweek == Calendar.SUNDAY)) {
                //quarta a domingo
                entrega_semana = true;
            }
            if (dias_normal == 16 && (dayofweek == Calendar.THURSDAY || dayofweek == Calendar.FRIDAY)) {
                //quinta e sexta-feira
                entrega_semana = true;
            }
            if (dias_normal == 17 && (dayofweek == Calendar.THURSDAY || dayofweek == Calendar.FRIDAY || dayofweek == Calendar.SATURDAY)) {
                //quinta a sabado
                entrega_semana = true;
            }
            if (dias_normal == 18 && (dayofweek == Calendar.THURSDAY || dayofweek == Calendar.FRIDAY || dayofweek == Calendar.SATURDAY || dayofweek == Calendar.SUNDAY)) {
                //quinta a domingo
                entrega_semana = true;
            }
            if (dias_normal == 19 && (dayofweek == Calendar.FRIDAY || dayofweek == Calendar.SATURDAY)) {
                //sexta-feira e sabado
                entrega_semana = true;
            }
            if (dias_normal == 20 && (dayofweek == Calendar.FRIDAY || dayofweek == Calendar.SATURDAY || dayofweek == Calendar.SUNDAY)) {
                //sexta, sabado e domingo
                entrega_semana = true;
            }
            if (dias_normal == 21 && (dayofweek == Calendar.TUESDAY || dayofweek == Calendar.THURSDAY)) {
                //terça e quinta
                entrega_semana = true;
            }
            if (dias_normal == 22 && (dayofweek == Calendar.TUESDAY || dayofweek == Calendar.FRIDAY)) {
                //terça e sexta
                entrega_semana = true;
            }
            if (dias_normal == 23 && (dayofweek == Calendar.MONDAY || dayofweek == Calendar.WEDNESDAY || dayofweek == Calendar.FRIDAY)) {
                //segunda, quarta e sexta
                entrega_semana = true;
            }
            if (dias_normal == 24 && (dayofweek == Calendar.MONDAY)) {
                //segunda-feira
                entrega_semana = true;
            }
            if (dias_normal == 25 && (dayofweek == Calendar.TUESDAY)) {
                //terça-feira
                entrega_semana = true;
            }
            if (dias_normal == 26 && (dayofweek == Calendar.WEDNESDAY)) {
                //quarta-feira
                entrega_semana = true;
            }
            if (dias_normal == 27 && (dayofweek == Calendar.THURSDAY)) {
                //quinta-feira
                entrega_semana = true;
            }
            if (dias_normal == 28 && (dayofweek == Calendar.FRIDAY)) {
                //sexta-feira
                entrega_semana = true;
            }
            if (dias_normal == 29 && (dayofweek == Calendar.SATURDAY)) {
                //sabado
                entrega_semana = true;
            }
            if (dias_normal == 30 && (dayofweek == Calendar.SUNDAY)) {
                //domingo
                entrega_semana = true;
            }
            if (dias_normal == 31 && (dayofweek == Calendar.MONDAY || dayofweek == Calendar.FRIDAY)) {
                //segunda e sexta
                entrega_semana = true;
            }
            if (dias_normal == 32 && (dayofweek == Calendar.MONDAY || dayofweek == Calendar.THURSDAY || dayofweek == Calendar.FRIDAY)) {
                //segunda, quinta e sexta
                entrega_semana = true;
            }
            if (dias_normal == 33 && (dayofweek == Calendar.TUESDAY || dayofweek == Calendar.THURSDAY || dayofweek == Calendar.FRIDAY)) {
                //terça, quinta e sexta
                entrega_semana = true;
            }
            if (dias_normal == 34 && (dayofweek == Calendar.MONDAY || dayofweek == Calendar.THURSDAY)) {
                //segunda e quinta
                entrega_semana = true;
            }
            if (dias_normal == 36 && (dayofweek == Calendar.MONDAY || dayofweek == Calendar.WEDNESDAY)) {
                //segunda e quarta
                entrega_semana = true;
            }
            if (dias_normal == 37 && (dayofweek == Calendar.WEDNESDAY || dayofweek == Calendar.THURSDAY)) {
                //quarta e quinta
                entrega_semana = true;
            }
            if (dias_normal == 38 && (dayofweek == Calendar.WEDNESDAY || dayofweek == Calendar.FRIDAY)) {
                //quarta e sexta
                entrega_semana = true;
            }
            if (dias_normal == 39 && (dayofweek == Calendar.THURSDAY || dayofweek == Calendar.FRIDAY)) {
                //quinta e sexta
                entrega_semana = true;
            }
            if (dias_normal == 40 && (dayofweek == Calendar.MONDAY || dayofweek == Calendar.TUESDAY || dayofweek == Calendar.FRIDAY)) {
                //segunda, terça e sexta
                entrega_semana = true;
            }
            if (dias_normal == 41 && (dayofweek == Calendar.MONDAY || dayofweek == Calendar.TUESDAY || dayofweek == Calendar.THURSDAY)) {
                //segunda, terça e quinta
                entrega_semana = true;
            }
            if (dias_normal == 42 && (dayofweek == Calendar.MONDAY || dayofweek == Calendar.TUESDAY || dayofweek == Calendar.WEDNESDAY || dayofweek == Calendar.FRIDAY)) {
                //segunda, terça, quarta e sexta
                entrega_semana = true;
            }

            //verificar se o dia é o proximo, e verificar o tempo
            if (limitacao.getTime().equals(cal.getTime())) {
                // When the candidate equals cal exactly, the configured cut-off decides whether
                // tomorrow can still be chosen; the comparison puts the candidate's clock time on
                // tomorrow's date.
                String limitacao_data_formatada = timestampFormat.format(limitacao.getTime());
                Date target;
                try {
                    SimpleDateFormat timestampFormatHora = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                    // Example: with a cut-off of 16:00:00 and a current time of 17:10,
                    // now.after(target) holds and tomorrow is left out; before 16:00 it stays. An
                    // empty cut-off makes the parse throw and leaves the day available.
                    target = timestampFormatHora.parse(limitacao_data_formatada+" "+tempo_normal_final);

                    String dia = limitacao_data_formatada+" "+limitacao.getTime().getHours()+":"+limitacao.getTime().getMinutes()+":"+limitacao.getTime().getSeconds();
                    Date now = timestampFormatHora.parse(dia);
                    if (now.after(target)) {
                        //nao pode ser agendado no proximo estagio, deixar o status em falso novamente
                        entrega_semana = false;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // The spinner shows dd/MM/yyyy while the parallel value list keeps yyyy-MM-dd, the
            // format stored in DATAENTREGA.
            if (entrega_semana) {
                list_data_entrega.add(
                        timestampFormat.format(limitacao.getTime())
                );
                list_data_entrega_value.add(
                        timestampFormatGravacao.format(limitacao.getTime())
                );
            }
        }
        // The date spinner's positions line up with list_data_entrega_value, whose first entry ""
        // belongs to the prompt row.
        ArrayAdapter<String> adapter_entrega = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, list_data_entrega);

        dataentrega.setAdapter(adapter_entrega);
        dataentrega.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Picking the prompt row stores "" and so counts as no date chosen.
                data_entrega = list_data_entrega_value.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                data_entrega = "";
            }
        });
        linearLayout.addView(dataentrega);

        // The shift list always starts with the prompt valued -1; each configuration code then
        // adds its periods, with codes 0 for 08-18, 1 for 08-13, 2 for 13-18 and 3 for 18-23.
        turno_entrega_informado = -1;
        final List<String> list_turno_entrega = new ArrayList<String>();
        final List<Integer> list_turno_entrega_value = new ArrayList<Integer>();
        list_turno_entrega.add("Selecione o período para entrega");
        list_turno_entrega_value.add(-1);
        // Example: code 6 offers 08:00 to 13:00 and 18:00 to 23:00 (values 1 and 3); codes 4 and 5
        // offer several periods; a code outside 0 to 7 offers only the prompt, and the confirm
        // handler then stores shift 0.
        if (turno_entrega == 0) {
            list_turno_entrega.add("08:00 as 18:00hs");
            list_turno_entrega_value.add(0);
        } else if (turno_entrega == 1) {
            list_turno_entrega.add("08:00 as 13:00hs");
            list_turno_entrega_value.add(1);
        } else if (turno_entrega == 2) {
            list_turno_entrega.add("13:00 as 18:00hs");
            list_turno_entrega_value.add(2);
        } else if (turno_entrega == 3) {
            list_turno_entrega.add("18:00 as 23:00hs");
            list_turno_entrega_value.add(3);
        } else if (turno_entrega == 4) {
            list_turno_entrega.add("08:00 as 18:00hs");
            list_turno_entrega_value.add(0);
            list_turno_entrega.add("08:00 as 13:00hs");
            list_turno_entrega_value.add(1);
            list_turno_entrega.add("13:00 as 18:00hs");
            list_turno_entrega_value.add(2);
            list_turno_entrega.add("18:00 as 23:00hs");
            list_turno_entrega_value.add(3);
        } else if (turno_entrega == 5) {
            list_turno_entrega.add("08:00 as 18:00hs");
            list_turno_entrega_value.add(0);
            list_turno_entrega.add("08:00 as 13:00hs");
            list_turno_entrega_value.add(1);
            list_turno_entrega.add("13:00 as 18:00hs");
            list_turno_entrega_value.add(2);
        } else if (turno_entrega == 6) {
            list_turno_entrega.add("08:00 as 13:00hs");
            list_turno_entrega_value.add(1);
            list_turno_entrega.add("18:00 as 23:00hs");
            list_turno_entrega_value.add(3);
        } else if (turno_entrega == 7) {
            list_turno_entrega.add("13:00 as 18:00hs");
            list_turno_entrega_value.add(2);
            list_turno_entrega.add("18:00 as 23:00hs");
            list_turno_entrega_value.add(3);
        }
        ArrayAdapter<String> adapter_turno_entrega = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, list_turno_entrega);

        turnoentrega.setAdapter(adapter_turno_entrega);
        turnoentrega.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                       int position, long id) {
                turno_entrega_informado = list_turno_entrega_value.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                turno_entrega_informado = -1;
            }
        });
        // Preselects the client's default shift when it is among the offered values, setting
        // turno_entrega_informado at the same time as the spinner. Example: default 3 with
        // configuration code 6 selects position 2 (prompt, value 1, value 3).
        if (turno_entrega_padrao > -1) {
            if (list_turno_entrega_value.contains(turno_entrega_padrao)) {
                int itemCount = turnoentrega.getCount();
                for (int position=0; position<itemCount; position++) {
                    // The loop walks the positions and stops at the first whose value equals the
                    // default; the prompt's -1 never matches because the outer test needs a
                    // default above -1.
                    if (turnoentrega.getItemAtPosition(position).toString().equals(list_turno_entrega.get(position)) && list_turno_entrega_value.get(position).equals(turno_entrega_padrao)) {
                        turno_entrega_informado = turno_entrega_padrao;
                        turnoentrega.setSelection(position);
                        break;
                    }
                }
            }
        }
        linearLayout.addView(turnoentrega);

        // The order is released when the client is not restricted, or when any payment row with
        // MEIO 7, 14, 30 or 21 remained after the filter.
        liberar_pedido = !novopedido_restricao || eh_pgtocredito_na_entrega || eh_pgtocredito || eh_pix_na_entrega || pagamento_antecipado;
        // A restricted client whose only remaining means is MEIO 3 is released only while
        // LIMITE_EXTRA is positive, which is also the only case where the filter lets MEIO 3
        // through.
        if (!liberar_pedido && LIMITE_EXTRA > 0 && eh_pgtoboleto_na_entrega) {
            liberar_pedido = true;
        }

        //liberar o pedido somente se houver meio de pagamento aceito para o cliente
        if (liberar_pedido) {
            // The red warning lists the means whose flags are set and is added only for restricted
            // clients; the blue note below is added whenever LIMITE_EXTRA is positive and MEIO 3
            // exists.
            if (novopedido_restricao && (eh_pgtocredito_na_entrega || eh_pgtocredito || eh_pix_na_entrega || pagamento_antecipado)) {
                html += "<br><br><font color='red'><strong>ATENÇÃO:</strong> ESTE PEDIDO É PARA PAGAMENTO EM ";
                if (eh_pgtocredito_na_entrega) {
                    html += "DINHEIRO, ";
                }
                if (eh_pgtocredito) {
                    html += "CARTÃO DE CRÉDITO, ";
                }
                if (eh_pix_na_entrega) {
                    html += "PIX, ";
                }
                if (pagamento_antecipado) {
                    html += "PAGAMENTO ANTECIPADO, ";
                }
                html += "NA HORA DA ENTREGA. NÃO SERÃO ACEITOS OUTROS MEIOS DE PAGAMENTO<br></font>";
            }
            // The blue note shows LIMITE_EXTRA alone, not the full ceiling computed by
            // boleto_limite_extra_ate.
            if (LIMITE_EXTRA > 0 && eh_pgtoboleto_na_entrega) {
                html += "<br><br><font color='blue'><strong>ATENÇÃO:</strong> ESTE PEDIDO PODE SER PAGO NO BOLETO COM LIMITE EXTRA DE ATÉ R$ " + String.format("%.2f", LIMITE_EXTRA) + "<br><br></font>";
            }

            TextView TextHtml = new TextView(ClienteActivity.this);
            // Html.fromHtml renders the font and strong tags of the warnings inside a plain
            // TextView.
            TextHtml.setText(Html.fromHtml(html));
            TextHtml.setPadding(10, 0, 10, 0);
            linearLayout.addView(TextHtml);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    ClienteActivity.this
            );

            alertDialogBuilder.setTitle("Novo pedido");

            alertDialogBuilder.setView(linearLayout);

            // setCancelable(false) stops the back key and outside taps from closing the dialog, so
            // only Confirmar or Cancelar end it.
            alertDialogBuilder
                    .setMessage("Confirme o novo pedido:\n\n"+getTitle())
                    .setCancelable(false)
                    .setPositiveButton("Confirmar",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            // Checks run in order: a mode must be picked, normal delivery needs a
                            // date, and a missing shift falls back to 0. A failed check keeps the
                            // dialog open through canCloseDialog(dialog, false).
                            if (forma_entrega_informado == 0) {
                                Toast.makeText(getApplicationContext(), "Selecione a forma de entrega", Toast.LENGTH_SHORT).show();
                                canCloseDialog(dialog, false);
                            } else if (forma_entrega_informado == 1 && data_entrega.equals("")) {
                                Toast.makeText(getApplicationContext(), "Selecione a data para entrega", Toast.LENGTH_SHORT).show();
                                canCloseDialog(dialog, false);
                            } else {
                                if (turno_entrega_informado == -1) {
                                    turno_entrega_informado = 0;
                                }

                                //incluir pedido
                                SimpleDateFormat timestampFormat = new SimpleDateFormat(
                                        "yyyy-MM-dd HH:mm:ss"
                                );
                                Date timestamp = new Date();

                                double taxa_entrega = 0;
                                // Codes 4, 3 and 2 set their own fee, shift 0 and date, ignoring
                                // the hidden spinners: pickup is dated tomorrow, same-day and
                                // express are dated today. Only normal delivery keeps the date and
                                // shift the user chose.
                                if (forma_entrega_informado == 4) {
                                    //retira no cdct
                                    taxa_entrega = 0;
                                    //zerar turno
                                    turno_entrega_informado = 0;
                                    //dar entrada amanha
                                    Calendar cal = Calendar.getInstance();
                                    cal.add(Calendar.DATE, 1);
                                    SimpleDateFormat timestampFormatGravacao = new SimpleDateFormat(
                                            "yyyy-MM-dd"
                                    );
                                    // The computed date replaces data_entrega in yyyy-MM-dd, the
                                    // same format the date spinner stores.
                                    data_entrega = timestampFormatGravacao.format(cal.getTime());
                                } else if (forma_entrega_informado == 3) {
                                    //entregar hoje
                                    taxa_entrega = taxa_entreganodia;
                                    //zerar turno
                                    turno_entrega_informado = 0;
                                    //dar entrada hoje
                                    Calendar cal = Calendar.getInstance();
                                    cal.add(Calendar.DATE, 0);
                                    SimpleDateFormat timestampFormatGravacao = new SimpleDateFormat(
                                            "yyyy-MM-dd"
                                    );
                                    data_entrega = timestampFormatGravacao.format(cal.getTime());
                                } else if (forma_entrega_informado == 2) {
                                    //express
                                    taxa_entrega = taxa_express;
                                    //zerar turno
                                    turno_entrega_informado = 0;
                                    //dar entrada hoje
                                    Calendar cal = Calendar.getInstance();
                                    cal.add(Calendar.DATE, 0);
                                    SimpleDateFormat timestampFormatGravacao = new SimpleDateFormat(
                                            "yyyy-MM-dd"
                                    );
                                    data_entrega = timestampFormatGravacao.format(cal.getTime());
                                } else {
                                    //demais - normal
                                    taxa_entrega = taxa_normal;
                                }

                                // Dates carry their own single quotes while numbers and the empty
                                // PEDIDOCOMPRA and OBS_INTERNA go in without them. STATUS 0 is the
                                // status summed into total_nao_enviados and updated by
                                // VerificaLimiteEmergencial, and the current LIMITE_EXTRA is
                                // stored with the order.
                                result = database.Adicionar(
                                        "pedidos",
                                        new String[] {
                                                "COLABORADOR",
                                                "EMPRESA",
                                                "CLIENTE",
                                                "FORMA_PGTO",
                                                "PEDIDOCOMPRA",
                                                "FORMA_ENTREGA",
                                                "TAXA_ENTREGA",
                                                "TURNO_ENTREGA",
                                                "DATAENTREGA",
                                                "OBS_INTERNA",
                                                "TIPO",
                                                "PEDIDO_BONIFICADO",
                                                "AUTORIZADO",
                                                "DATA_PEDIDO",
                                                "DATA_ALTERACAO",
                                                "STATUS",
                                                "LIMITE_EXTRA"
                                        },
                                        new String[] {
                                                String.valueOf(colaborador),
                                                String.valueOf(empresa),
                                                String.valueOf(cliente),
                                                String.valueOf(forma_pgto),
                                                "",
                                                String.valueOf(forma_entrega_informado),
                                                String.valueOf(taxa_entrega),
                                                String.valueOf(turno_entrega_informado),
                                                "'"+data_entrega+"'",
                                                "",
                                                "0",
                                                "0",
                                                "0",
                                                "'"+timestampFormat.format(timestamp)+"'",
                                                "'"+timestampFormat.format(timestamp)+"'",
                                                "0",
                                                String.valueOf(LIMITE_EXTRA)
                                        }
                                );
                                if (result.equals("SUCESSO")) {
                                    // The new order's ID is taken as the highest ID of this
                                    // collaborator and company, which relies on the row just
                                    // inserted being the newest one.
                                    rs = database.Consultar(
                                            "pedidos",
                                            new String[] {
                                                    "MAX(ID) AS ID"
                                            },
                                            "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa,
                                            null
                                    );
                                    if (rs != null) {
                                        params.putInt("colaborador", colaborador);
                                        params.putInt("empresa", empresa);
                                        params.putString("nome", nome);
                                        params.putString("ip_conexao", ip_conexao);
                                        // MAX(ID) comes back as text and is parsed into an int for
                                        // PedidoActivity, which receives it as "pedido".
                                        params.putInt("pedido", Integer.parseInt(rs.getString(0)));

                                        Intent itPedido = new Intent(ClienteActivity.this, PedidoActivity.class);
                                        itPedido.putExtras(params);
                                        startActivity(itPedido);
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Pedido não encontrado", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "Erro: "+result, Toast.LENGTH_LONG).show();
                                }
                                // The dialog is closed after the attempt whether the insert
                                // succeeded or not; failures are reported only by the toast.
                                canCloseDialog(dialog, true);
                            }
                        }
                    })
                    .setNegativeButton("Cancelar",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            canCloseDialog(dialog,true);
                        }
                    });

            alertDialogBuilder.create().show();
        } else {
            // Refusal message for when no accepted means remain; with a positive LIMITE_EXTRA it
            // adds that the client lacks boleto for the emergency limit.
            String mensagem = "Cliente com limite indisponível ou com faturas em atraso";
            if (LIMITE_EXTRA > 0) {
                mensagem += ", e não possui a forma de pagamento por BOLETO para usar o limite emergencial";
            }
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    ClienteActivity.this
            );

            alertDialogBuilder
                    .setTitle("Novo pedido")
                    .setMessage(mensagem)
                    .setCancelable(false)
                    .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            canCloseDialog(dialog, true);
                        }
                    });

            alertDialogBuilder.create().show();
        }
    }


    /**
     * Sends a justificativa (chosen reason plus notes) with the device position. It is refused
     * when CANALECOMMERCE is exactly "1|" or when ATIVO is not "sim" in any letter case. A NULL
     * CANALECOMMERCE counts as no channel. Both default to "" in onCreate, and a NULL ATIVO is
     * not "sim", so a client missing from the local table is refused too. With GPS off, the
     * location settings open instead.
     */
    public void Justificar(View view) {
        if (!"1|".equals(canalecommerce) && "sim".equalsIgnoreCase(ativo)) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // Permission is requested only when both fine and coarse location are denied; the
                // method then returns, so the user taps again after granting.
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                    int permsRequestCode = 1337;
                    // The request is made only from Android M on; on older versions the method
                    // just returns.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        requestPermissions(perms, permsRequestCode);
                    return;
                }

                // obter localizacao via GPSTracker
                GPSTracker gpsTracker = new GPSTracker(ClienteActivity.this);

                // check if GPS enabled
                if(gpsTracker.canGetLocation()){
                    // The position is captured once here, and the confirm handler tests this
                    // stored value rather than reading a new fix.
                    latitude = gpsTracker.getLatitude();
                    longitude = gpsTracker.getLongitude();

                    //carregar motivos para a Justificativa
                    soapobject = null;
                    // The SOAP call runs on a worker thread, since Android rejects network access
                    // on the main thread, and join() then makes the UI thread wait for it, so the
                    // screen is frozen for the duration. An exception inside run() is swallowed
                    // and leaves soapobject null.
                    Thread thread = new Thread() {
                        public void run() {
                            try {
                                WebService ws = new WebService();
                                soapobject = ws.MotivosJustificar(ip_conexao);
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }
                    };
                    try {
                        thread.start();
                        thread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (soapobject != null) {
                        // Property 1 holds the result table and its property 0 the rows; an empty
                        // table shows the nothing-found toast instead of an empty dialog.
                        SoapObject soapresultado = (SoapObject) soapobject.getProperty(1);
                        if (soapresultado.getPropertyCount() > 0) {

                            LinearLayout linearLayout = new LinearLayout(ClienteActivity.this);
                            linearLayout.setOrientation(LinearLayout.VERTICAL);
                            linearLayout.setPadding(60, 0, 60, 0);

                            final List<String> list = new ArrayList<String>();
                            final List<Integer> list_value = new ArrayList<Integer>();
                            list.add("Selecione o motivo");
                            list_value.add(0);

                            SoapObject soaplinhas = (SoapObject) soapresultado.getProperty(0);
                            int soapcount = soaplinhas.getPropertyCount();
                            for (int i = 0; i < soapcount; i++) {
                                SoapObject linha = (SoapObject) soaplinhas.getProperty(i);
                                list.add(
                                        linha.getProperty("DESCRICAO").toString()
                                );
                                // Labels and reason codes are kept in parallel lists with the
                                // prompt at position 0 valued 0; a CODIGO that is not an integer
                                // throws here.
                                list_value.add(Integer.valueOf(linha.getProperty("CODIGO").toString()));
                            }
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                                    android.R.layout.simple_spinner_dropdown_item, list);

                            Spinner spinner = new Spinner(ClienteActivity.this);
                            spinner.setAdapter(dataAdapter);
                            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view,
                                                           int position, long id) {
                                    // motivo is shared with DevolucaoTroca; this spinner
                                    // overwrites it from its initial selection, so a value left by
                                    // the other dialog does not reach this one.
                                    motivo = list_value.get(position);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                    motivo = 0;
                                }
                            });

                            linearLayout.addView(spinner);

                            final EditText observacoes = new EditText(ClienteActivity.this);
                            observacoes.setInputType(InputType.TYPE_CLASS_TEXT);
                            observacoes.setHint("Observações");
                            linearLayout.addView(observacoes);

                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                    ClienteActivity.this
                            );

                            alertDialogBuilder.setTitle("Justificar");

                            alertDialogBuilder.setView(linearLayout);

                            alertDialogBuilder
                                    .setMessage("Confirme a justificativa:\n\n" + getTitle())
                                    .setCancelable(false)
                                    .setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Confirmation needs a reason and a non-zero latitude;
                                            // either failure shows its toast and keeps the dialog
                                            // open.
                                            if (motivo == 0) {
                                                Toast.makeText(getApplicationContext(), "Selecione o motivo", Toast.LENGTH_SHORT).show();
                                                canCloseDialog(dialog, false);
                                            } else if (latitude == 0) {
                                                Toast.makeText(getApplicationContext(), "ATENÇÂO! Localização de satélites em andamento... aguarde alguns minutos para confirmar novamente", Toast.LENGTH_SHORT).show();
                                                canCloseDialog(dialog, false);
                                            } else {
                                                // pass starts at 0 so a failed call reads as a
                                                // refusal; the notes text is read from the EditText
                                                // inside the worker thread.
                                                pass = 0;
                                                soapobject = null;
                                                Thread thread = new Thread() {
                                                    public void run() {
                                                        try {
                                                            WebService ws = new WebService();
                                                            pass = ws.JustificativaEnviar(colaborador, empresa, cliente, motivo, observacoes.getText().toString(), String.valueOf(latitude), String.valueOf(longitude), ip_conexao);
                                                        } catch (Exception e) {
                                                            e.getMessage();
                                                        }
                                                    }
                                                };
                                                try {
                                                    thread.start();
                                                    thread.join();
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }

                                                if (pass > 0) {
                                                    //gravar a data da ultima justificativa
                                                    SimpleDateFormat timestampFormat = new SimpleDateFormat(
                                                            "yyyy-MM-dd HH:mm:ss"
                                                    );
                                                    Date hoje = new Date();

                                                    // On success the local client row stores the send
                                                    // time as DATA_ULTIMA_JUSTIFICATIVA in yyyy-MM-dd
                                                    // HH:mm:ss.
                                                    result = database.Executar("UPDATE clientes SET DATA_ULTIMA_JUSTIFICATIVA='" + timestampFormat.format(hoje) + "' WHERE COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa + " AND MATRICULA=" + cliente);
                                                    Toast.makeText(getApplicationContext(), "A justificativa foi enviada com sucesso!", Toast.LENGTH_SHORT).show();
                                                    canCloseDialog(dialog, true);
                                                } else {
                                                    // Any non-positive reply, including a failed call,
                                                    // is shown as the monthly justification limit being
                                                    // exceeded, and the dialog stays open.
                                                    Toast.makeText(getApplicationContext(), "Limite de justificativas excedido no mês", Toast.LENGTH_SHORT).show();
                                                    canCloseDialog(dialog, false);
                                                }

                                            }
                                        }
                                    })
                                    .setNegativeButton("Cancelar",new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            canCloseDialog(dialog,true);
                                        }
                                    });

                            alertDialogBuilder.create().show();
                        } else {
                            Toast.makeText(getApplicationContext(), "Nenhuma informação foi encontrada, tente novamente", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();
                    }


                } else{
                    // Nao pode pegar localizacao - GPS desabilitado
                    gpsTracker.showSettingsAlert();
                }
                // The tracker is stopped right after the dialog is shown or the settings alert
                // raised; the dialog only needs the position already copied into latitude and
                // longitude.
                gpsTracker.stopUsingGPS();
            } else {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        } else {
            Toast.makeText(getApplicationContext(), "ATENÇÃO! Cliente não habilitado para justificativas", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fetches the client's stored coordinates from the server and opens them in a map app through
     * an ACTION_VIEW intent; this pauses and therefore finishes the screen.
     */
    public void VerificaLocalizacao(View view) {
        //verificar localizacao do cliente via google maps
        soapobject = null;
        Thread thread = new Thread() {
            public void run() {
                try {
                    WebService ws = new WebService();
                    soapobject = ws.VerificaLocalizacaoCliente(colaborador, empresa, cliente, ip_conexao);
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        };
        try {
            thread.start();
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (soapobject != null) {
            SoapObject soapresultado = (SoapObject) soapobject.getProperty(1);
            String latitude_cliente = "";
            String longitude_cliente = "";
            if (soapresultado.getPropertyCount() > 0) {
                SoapObject soaplinhas = (SoapObject) soapresultado.getProperty(0);
                int soapcount = soaplinhas.getPropertyCount();
                // When several rows come back, each coordinate keeps the value of the last row
                // that has it; rows without the property leave the previous value.
                for (int i = 0; i < soapcount; i++) {
                    SoapObject linha = (SoapObject) soaplinhas.getProperty(i);
                    try {
                        latitude_cliente = linha.getProperty("latitude").toString();
                    } catch (Exception e) {
                    }
                    try {
                        longitude_cliente = linha.getProperty("longitude").toString();
                    } catch (Exception e) {
                    }
                }
            }
            // Both coordinates must be non-empty; %2C in the query is the URL-encoded comma
            // between latitude and longitude.
            if (!latitude_cliente.equals("") && !longitude_cliente.equals("")) {
                String map = "https://www.google.com/maps/search/?api=1&query=" + latitude_cliente + "%2C" + longitude_cliente;
                startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(map)));
            } else {
                Toast.makeText(getApplicationContext(), "Localização do cliente não informada", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the device's current position as the client's location after confirmation, using the
     * same GPS, permission and worker-thread steps as Justificar but without the channel and ATIVO
     * check.
     */
    public void AtualizaLocalizacao(View view) {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                int permsRequestCode = 1337;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    requestPermissions(perms, permsRequestCode);
                return;
            }
            // obter localizacao via GPSTracker
            GPSTracker gpsTracker = new GPSTracker(ClienteActivity.this);
            // check if GPS enabled
            if(gpsTracker.canGetLocation()){
                latitude = gpsTracker.getLatitude();
                longitude = gpsTracker.getLongitude();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        ClienteActivity.this
                );

                alertDialogBuilder
                        .setTitle("Atualizar Localização")
                        .setMessage("Confirme a localização:\n\n"+getTitle())
                        .setCancelable(false)
                        .setPositiveButton("Confirmar",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                // A zero latitude means GPSTracker had no fix when the dialog
                                // opened; the dialog keeps using the value captured then.
                                if (latitude == 0) {
                                    Toast.makeText(getApplicationContext(), "ATENÇÂO! Localização de satélites em andamento... aguarde alguns minutos para confirmar novamente", Toast.LENGTH_SHORT).show();
                                    canCloseDialog(dialog, false);
                                } else {
                                    pass = 0;
                                    soapobject = null;
                                    Thread thread = new Thread() {
                                        public void run() {
                                            try {
                                                WebService ws = new WebService();
                                                // Latitude and longitude are sent as their
                                                // String.valueOf text; pass > 0 closes the dialog
                                                // and anything else keeps it open for another try.
                                                pass = ws.AtualizaLocalizacaoCliente(colaborador, empresa, cliente, String.valueOf(latitude), String.valueOf(longitude), ip_conexao);
                                            } catch (Exception e) {
                                                e.getMessage();
                                            }
                                        }
                                    };
                                    try {
                                        thread.start();
                                        thread.join();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    if (pass > 0) {
                                        Toast.makeText(getApplicationContext(), "A localização foi enviada com sucesso!", Toast.LENGTH_SHORT).show();
                                        canCloseDialog(dialog, true);
                                    } else {
                                        Toast.makeText(getApplicationContext(), "A localização não foi enviada, tente novamente", Toast.LENGTH_SHORT).show();
                                        canCloseDialog(dialog, false);
                                    }
                                }
                            }
                        })
                        .setNegativeButton("Cancelar",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                canCloseDialog(dialog,true);
                            }
                        });

                alertDialogBuilder.create().show();
            } else{
                // Nao pode pegar localizacao - GPS desabilitado
                gpsTracker.showSettingsAlert();
            }
            gpsTracker.stopUsingGPS();
        } else {
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }

    /**
     * Lets the user pick a weekday, hour and minute and sends them to WebService.Agendar for this
     * client; nothing is written locally.
     */
    public void Agendar(View view) {
        LinearLayout linearLayout = new LinearLayout(ClienteActivity.this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(60, 0, 60, 0);

        dia = 0;
        final List<String> list_dia = new ArrayList<String>();
        final List<Integer> list_dia_value = new ArrayList<Integer>();
        list_dia.add("Selecione o dia");
        list_dia_value.add(dia);
        // Values 1 Sunday to 7 Saturday follow the numbering of Calendar.DAY_OF_WEEK.
        list_dia.add("Domingo");
        list_dia_value.add(1);
        list_dia.add("Segunda-Feira");
        list_dia_value.add(2);
        list_dia.add("Terça-Feira");
        list_dia_value.add(3);
        list_dia.add("Quarta-Feira");
        list_dia_value.add(4);
        list_dia.add("Quinta-Feira");
        list_dia_value.add(5);
        list_dia.add("Sexta-Feira");
        list_dia_value.add(6);
        list_dia.add("Sábado");
        list_dia_value.add(7);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, list_dia);
        Spinner spinner = new Spinner(ClienteActivity.this);
        spinner.setAdapter(dataAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                dia = list_dia_value.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                dia = 0;
            }
        });
        linearLayout.addView(spinner);

        hora = 0;
        final List<String> list_hora = new ArrayList<String>();
        final List<Integer> list_hora_value = new ArrayList<Integer>();
        list_hora.add("Selecione a hora");
        list_hora_value.add(hora);
        // Hours run from 1 to 24 because 0 is the not-chosen value, so there is no option for hour
        // 0.
        for (int x=1; x<=24; x++) {
            list_hora.add(String.valueOf(x)+" hs");
            list_hora_value.add(x);
        }
        ArrayAdapter<String> adapter_hora = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, list_hora);
        Spinner spinner_hora = new Spinner(ClienteActivity.this);
        spinner_hora.setAdapter(adapter_hora);
        spinner_hora.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                hora = list_hora_value.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                hora = 0;
            }
        });
        linearLayout.addView(spinner_hora);

        minutos = -1;
        final List<String> list_minutos = new ArrayList<String>();
        final List<Integer> list_minutos_value = new ArrayList<Integer>();
        list_minutos.add("Selecione os minutos");
        list_minutos_value.add(minutos);
        // Twelve options from 0 to 55 in steps of 5, after the prompt valued -1.
        for (int x=0; x<=55; x=x+5) {
            list_minutos.add(String.valueOf(x)+" min");
            list_minutos_value.add(x);
        }
        ArrayAdapter<String> adapter_minutos = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, list_minutos);
        Spinner spinner_minutos = new Spinner(ClienteActivity.this);
        spinner_minutos.setAdapter(adapter_minutos);
        spinner_minutos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                minutos = list_minutos_value.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                minutos = 0;
            }
        });
        linearLayout.addView(spinner_minutos);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                ClienteActivity.this
        );

        alertDialogBuilder.setTitle("Agendar");

        alertDialogBuilder.setView(linearLayout);

        alertDialogBuilder
                .setMessage("Confirme o agendamento:\n\n"+getTitle())
                .setCancelable(false)
                .setPositiveButton("Confirmar",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // Each missing choice keeps the dialog open with its own message; minutes
                        // are tested against -1, not 0, so "0 min" is accepted.
                        if (dia == 0) {
                            Toast.makeText(getApplicationContext(), "Selecione o dia", Toast.LENGTH_SHORT).show();
                            canCloseDialog(dialog, false);
                        } else if (hora == 0) {
                            Toast.makeText(getApplicationContext(), "Selecione a hora", Toast.LENGTH_SHORT).show();
                            canCloseDialog(dialog, false);
                        } else if (minutos == -1) {
                            Toast.makeText(getApplicationContext(), "Selecione os minutos", Toast.LENGTH_SHORT).show();
                            canCloseDialog(dialog, false);
                        } else {
                            pass = 0;
                            soapobject = null;
                            Thread thread = new Thread() {
                                public void run() {
                                    try {
                                        WebService ws = new WebService();
                                        // dia, hora and minutos are sent as chosen; pass > 0
                                        // closes the dialog and any other result keeps it open for
                                        // another try.
                                        pass = ws.Agendar(colaborador, empresa, cliente, dia, hora, minutos, ip_conexao);
                                    } catch (Exception e) {
                                        e.getMessage();
                                    }
                                }
                            };
                            try {
                                thread.start();
                                thread.join();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            if (pass > 0) {
                                Toast.makeText(getApplicationContext(), "O agendamento foi enviado com sucesso!", Toast.LENGTH_SHORT).show();
                                canCloseDialog(dialog, true);
                            } else {
                                Toast.makeText(getApplicationContext(), "O agendamento não foi enviado, tente novamente", Toast.LENGTH_SHORT).show();
                                canCloseDialog(dialog, false);
                            }

                        }
                    }
                })
                .setNegativeButton("Cancelar",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        canCloseDialog(dialog,true);
                    }
                });

        alertDialogBuilder.create().show();
    }

    /**
     * Loads the client's contacts from the server as one text and shows it in a dialog.
     */
    public void Contatos(View view) {
        contatos = "";
        Thread thread = new Thread() {
            public void run() {
                try {
                    WebService ws = new WebService();
                    contatos = ws.ClienteContatos(colaborador, empresa, cliente, ip_conexao);
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        };
        try {
            thread.start();
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // An empty reply, including a failed call that leaves contatos at "", is reported as a
        // connection problem; each "|" separator becomes a new line.
        if (!contatos.equals("")) {
            contatos = contatos.replace("|","\n");
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    ClienteActivity.this
            );

            alertDialogBuilder
                    .setTitle("Contatos")
                    .setMessage(contatos)
                    .setCancelable(false)
                    .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            canCloseDialog(dialog, true);
                        }
                    });

            alertDialogBuilder.create().show();
        } else {
            Toast.makeText(getApplicationContext(), "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the client's e-commerce passwords and shows one block per qualifying row, or a
     * not-registered message when none qualify.
     */
    public void SenhaEcommerce(View view) {
        soapobject = null;
        Thread thread = new Thread() {
            public void run() {
                try {
                    WebService ws = new WebService();
                    soapobject = ws.ClienteSenhasEcommerces(cliente, ip_conexao);
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        };
        try {
            thread.start();
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (soapobject != null) {
            SoapObject soapresultado = (SoapObject) soapobject.getProperty(1);
            String senhas_exibir = "";
            if (soapresultado.getPropertyCount() > 0) {
                SoapObject soaplinhas = (SoapObject) soapresultado.getProperty(0);
                int soapcount = soaplinhas.getPropertyCount();
                for (int i = 0; i < soapcount; i++) {
                    SoapObject linha = (SoapObject) soaplinhas.getProperty(i);
                    String senha = "";
                    try {
                        senha = linha.getProperty("SENHA").toString();
                    } catch (Exception e) {
                    }
                    String canal = "";
                    try {
                        canal = linha.getProperty("CANALECOMMERCE").toString();
                    } catch (Exception e) {
                    }
                    // Rows missing either the password or the channel are skipped; channel "1"
                    // gets the first label and any other channel the second, each followed by the
                    // password and a blank line.
                    if (!senha.equals("") && !canal.equals("")) {
                        if (canal.equals("1")) {
                            senhas_exibir += "LOJA1.EXAMPLE\n";
                        } else {
                            senhas_exibir += "LOJA2.EXAMPLE\n";
                        }
                        senhas_exibir += "Senha: " + senha + "\n\n";
                    }
                }
            }
            // A successful call with no usable rows still opens the dialog, showing the
            // not-registered text.
            if (senhas_exibir.equals("")) {
                senhas_exibir = "(Cliente não cadastrado no e-commerce)";
            }
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    ClienteActivity.this
            );

            alertDialogBuilder
                    .setTitle("Senha Ecommerce")
                    .setMessage(senhas_exibir)
                    .setCancelable(false)
                    .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            canCloseDialog(dialog, true);
                        }
                    });

            alertDialogBuilder.create().show();
        } else {
            Toast.makeText(getApplicationContext(), "CLiente sem acesso ao Ecommerce ou problema com sua conexão de internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Two-stage return or exchange flow: the first dialog asks for order and product numbers and
     * looks up that order line on the server. When found, it loads the return reasons and opens a
     * second dialog for reason, lot, dates, quantity and description, whose confirmation sends the
     * request with the numbers from the first dialog.
     */
    public void DevolucaoTroca(View view) {

        LinearLayout linearLayout = new LinearLayout(ClienteActivity.this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(60, 0, 60, 0);

        final EditText pedido = new EditText(ClienteActivity.this);
        pedido.setInputType(InputType.TYPE_CLASS_NUMBER);
        pedido.setHint("No. Pedido");
        linearLayout.addView(pedido);

        final EditText produto = new EditText(ClienteActivity.this);
        produto.setInputType(InputType.TYPE_CLASS_NUMBER);
        produto.setHint("Código Produto");
        linearLayout.addView(produto);

        // The fields sit in a ScrollView so they stay reachable when the keyboard or a small
        // screen leaves little room.
        ScrollView scrollView = new ScrollView(ClienteActivity.this);
        scrollView.addView(linearLayout);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                ClienteActivity.this
        );

        alertDialogBuilder.setTitle("Devolução/Troca");

        alertDialogBuilder.setView(scrollView);

        alertDialogBuilder
                .setMessage("Devolução/Troca de Produto")
                .setCancelable(false)
                .setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The text must be non-empty and must not parse to 0, so "0" or "000" is
                        // refused; the numeric input type keeps it to digits.
                        if (pedido.getText().toString().trim().equals("") || Integer.parseInt(pedido.getText().toString()) == 0) {
                            Toast.makeText(getApplicationContext(), "Informe o número do pedido", Toast.LENGTH_SHORT).show();
                            canCloseDialog(dialog, false);
                        } else if (produto.getText().toString().trim().equals("") || Integer.parseInt(produto.getText().toString()) == 0) {
                            Toast.makeText(getApplicationContext(), "Informe o código do produto", Toast.LENGTH_SHORT).show();
                            canCloseDialog(dialog, false);
                        } else {
                            //verificar item do pedido
                            soapobject = null;
                            Thread thread = new Thread() {
                                public void run() {
                                    try {
                                        WebService ws = new WebService();
                                        // The order and product numbers are read from the
                                        // EditTexts inside the worker thread, after validation has
                                        // passed.
                                        soapobject = ws.DevolucaoProduto(colaborador, empresa, cliente, Integer.parseInt(pedido.getText().toString()), Integer.parseInt(produto.getText().toString()), ip_conexao);
                                    } catch (Exception e) {
                                        e.getMessage();
                                    }
                                }
                            };
                            try {
                                thread.start();
                                thread.join();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (soapobject != null) {
                                SoapObject soapresultado = (SoapObject) soapobject.getProperty(1);
                                if (soapresultado.getPropertyCount() > 0) {

                                    // The first dialog is released to close as soon as the line is
                                    // found, before the reason lookup; if that lookup fails, only
                                    // a toast remains.
                                    canCloseDialog(dialog, true);

                                    SoapObject soaplinhas = (SoapObject) soapresultado.getProperty(0);
                                    int soapcount = soaplinhas.getPropertyCount();
                                    // The _ fields take the values of the last row; a property
                                    // that fails to read or parse leaves the field's earlier
                                    // value.
                                    for (int i = 0; i < soapcount; i++) {
                                        SoapObject linha = (SoapObject) soaplinhas.getProperty(i);
                                        try {
                                            _PEDIDO = Integer.valueOf(linha.getProperty("PEDIDO").toString());
                                        } catch (Exception e) {
                                        }
                                        try {
                                            _CODIGO = Integer.valueOf(linha.getProperty("CODIGO").toString());
                                        } catch (Exception e) {
                                        }
                                        try {
                                            _NOME = linha.getProperty("NOME").toString();
                                        } catch (Exception e) {
                                        }
                                        try {
                                            _UNIDADE = linha.getProperty("UNIDADE").toString();
                                        } catch (Exception e) {
                                        }
                                        try {
                                            _QTDE = Double.valueOf(linha.getProperty("QTDE").toString());
                                        } catch (Exception e) {
                                        }
                                        try {
                                            _PRECO_VENDA = Double.valueOf(linha.getProperty("PRECO_VENDA").toString());
                                        } catch (Exception e) {
                                        }
                                    }

                                    //carregar motivos para a Devolucao/Troca
                                    soapobject = null;
                                    // The reasons load on a second worker thread joined like the
                                    // first, reusing soapobject, so the line result has to be
                                    // fully read before this call.
                                    Thread thread_devolucao = new Thread() {
                                        public void run() {
                                            try {
                                                WebService ws = new WebService();
                                                soapobject = ws.DevolucaoMotivos(ip_conexao);
                                            } catch (Exception e) {
                                                e.getMessage();
                                            }
                                        }
                                    };
                                    try {
                                        thread_devolucao.start();
                                        thread_devolucao.join();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    if (soapobject != null) {
                                        soapresultado = (SoapObject) soapobject.getProperty(1);
                                        if (soapresultado.getPropertyCount() > 0) {

                                            final LinearLayout linearLayout = new LinearLayout(ClienteActivity.this);
                                            linearLayout.setOrientation(LinearLayout.VERTICAL);
                                            linearLayout.setPadding(60, 0, 60, 0);

                                            final List<String> list = new ArrayList<String>();
                                            final List<Integer> list_value = new ArrayList<Integer>();
                                            list.add("Selecione o motivo");
                                            list_value.add(0);

                                            SoapObject soaplinhas_motivos = (SoapObject) soapresultado.getProperty(0);
                                            soapcount = soaplinhas_motivos.getPropertyCount();
                                            for (int i = 0; i < soapcount; i++) {
                                                SoapObject linha = (SoapObject) soaplinhas_motivos.getProperty(i);
                                                list.add(
                                                        linha.getProperty("MotivoDevoluao").toString()
                                                );
                                                // Reason labels come from MotivoDevoluao and codes
                                                // from idMotivo, with the prompt valued 0.
                                                list_value.add(Integer.valueOf(linha.getProperty("idMotivo").toString()));
                                            }
                                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(ClienteActivity.this,
                                                    android.R.layout.simple_spinner_dropdown_item, list);

                                            Spinner spinner = new Spinner(ClienteActivity.this);
                                            spinner.setAdapter(dataAdapter);
                                            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                @Override
                                                public void onItemSelected(AdapterView<?> parent, View view,
                                                                           int position, long id) {
                                                    motivo = list_value.get(position);
                                                }

                                                @Override
                                                public void onNothingSelected(AdapterView<?> parent) {
                                                    motivo = 0;
                                                }
                                            });

                                            linearLayout.addView(spinner);

                                            final EditText lote = new EditText(ClienteActivity.this);
                                            lote.setInputType(InputType.TYPE_CLASS_TEXT);
                                            lote.setHint("Lote");
                                            linearLayout.addView(lote);

                                            // The date fields refuse typing through
                                            // setKeyListener(null) and open a DatePickerDialog on
                                            // tap, so their text is either empty or dd/MM/yyyy as
                                            // written by the picker.
                                            data_fabricacao = new EditText(ClienteActivity.this);
                                            data_fabricacao.setInputType(InputType.TYPE_CLASS_DATETIME);
                                            data_fabricacao.setHint("Data de fabricação");
                                            data_fabricacao.setKeyListener(null);
                                            data_fabricacao.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    DatePicker_DataFabricacao();
                                                }
                                            });

                                            linearLayout.addView(data_fabricacao);

                                            data_validade = new EditText(ClienteActivity.this);
                                            data_validade.setInputType(InputType.TYPE_CLASS_DATETIME);
                                            data_validade.setHint("Data de validade");
                                            data_validade.setKeyListener(null);
                                            data_validade.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    DatePicker_DataValidade();
                                                }
                                            });

                                            linearLayout.addView(data_validade);

                                            final EditText qtd = new EditText(ClienteActivity.this);
                                            // Decimal quantities are allowed; the confirm handler
                                            // compares the number with _QTDE.
                                            qtd.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                                            qtd.setHint("Quantidade");
                                            linearLayout.addView(qtd);

                                            final EditText descricao = new EditText(ClienteActivity.this);
                                            descricao.setInputType(InputType.TYPE_CLASS_TEXT);
                                            descricao.setHint("Descrição");
                                            linearLayout.addView(descricao);

                                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                                    ClienteActivity.this
                                            );

                                            alertDialogBuilder.setTitle("Devolução/Troca");

                                            alertDialogBuilder.setView(linearLayout);

                                            // The message shows the product, order and quantity
                                            // bought, all taken from the line found in the first
                                            // stage.
                                            alertDialogBuilder
                                                    .setMessage("Confirme a Devolução/Troca:\n\n" + _CODIGO + " - " + _NOME + "\n\nNo. Pedido: " + _PEDIDO + "\nQtd Comprada: " + _QTDE)
                                                    .setCancelable(false)
                                                    .setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            // Checks run in order: reason, lot, valid
                                                            // manufacturing date, valid expiry date, quantity
                                                            // present, quantity not above the amount bought,
                                                            // description. Example: with 12 bought, 12.5 is
                                                            // refused and 12 accepted. Each failure keeps the
                                                            // dialog open.
                                                            if (motivo == 0) {
                                                                Toast.makeText(getApplicationContext(), "Selecione o motivo", Toast.LENGTH_SHORT).show();
                                                                canCloseDialog(dialog, false);
                                                            } else if (lote.getText().toString().trim().equals("")) {
                                                                Toast.makeText(getApplicationContext(), "Informe o lote", Toast.LENGTH_SHORT).show();
                                                                canCloseDialog(dialog, false);
                                                            } else if (!isDateValid(data_fabricacao.getText().toString())) {
                                                                Toast.makeText(getApplicationContext(), "Informe a data de fabricação", Toast.LENGTH_SHORT).show();
                                                                canCloseDialog(dialog, false);
                                                            } else if (!isDateValid(data_validade.getText().toString())) {
                                                                Toast.makeText(getApplicationContext(), "Informe a data de validade", Toast.LENGTH_SHORT).show();
                                                                canCloseDialog(dialog, false);
                                                            } else if (qtd.getText().toString().trim().equals("")) {
                                                                Toast.makeText(getApplicationContext(), "Informe a quantidade", Toast.LENGTH_SHORT).show();
                                                                canCloseDialog(dialog, false);
                                                            } else if (Double.parseDouble(qtd.getText().toString()) > _QTDE) {
                                                                Toast.makeText(getApplicationContext(), "A quantidade não pode ser maior que "+_QTDE, Toast.LENGTH_SHORT).show();
                                                                canCloseDialog(dialog, false);
                                                            } else if (descricao.getText().toString().trim().equals("")) {
                                                                Toast.makeText(getApplicationContext(), "Informe a descrição", Toast.LENGTH_SHORT).show();
                                                                canCloseDialog(dialog, false);
                                                            } else {
                                                                //enviar solicitacao de troca
                                                                String[] datafield = data_fabricacao.getText().toString().replaceAll("-", "/").split("/");
                                                                // Reorders dd/MM/yyyy into yyyy/MM/dd for the
                                                                // request; dashes are turned into slashes first, so
                                                                // dd-MM-yyyy text gives the same result.
                                                                final String data_fabricacao_variavel = datafield[2]+"/"+datafield[1]+"/"+datafield[0];
                                                                datafield = data_validade.getText().toString().replaceAll("-", "/").split("/");
                                                                final String data_validade_variavel = datafield[2]+"/"+datafield[1]+"/"+datafield[0];

                                                                // pass is reset and the request sent with the
                                                                // product and order numbers still held in the first
                                                                // dialog's fields and the quantity as typed.
                                                                pass = 0;
                                                                Thread thread_devolucaoenviar = new Thread() {
                                                                    public void run() {
                                                                        try {
                                                                            WebService ws = new WebService();
                                                                            pass = ws.DevolucaoEnviar(
                                                                                    colaborador,
                                                                                    empresa,
                                                                                    cliente,
                                                                                    Integer.parseInt(produto.getText().toString()),
                                                                                    qtd.getText().toString(),
                                                                                    Integer.parseInt(pedido.getText().toString()),
                                                                                    motivo,
                                                                                    lote.getText().toString(),
                                                                                    data_fabricacao_variavel,
                                                                                    data_validade_variavel,
                                                                                    descricao.getText().toString(),
                                                                                    ip_conexao
                                                                            );
                                                                        } catch (Exception e) {
                                                                            e.getMessage();
                                                                        }
                                                                    }
                                                                };
                                                                try {
                                                                    thread_devolucaoenviar.start();
                                                                    thread_devolucaoenviar.join();
                                                                } catch (InterruptedException e) {
                                                                    e.printStackTrace();
                                                                }

                                                                // Success closes the dialog; failure keeps it open
                                                                // so the request can be resent.
                                                                if (pass > 0) {
                                                                    Toast.makeText(getApplicationContext(), "A Devolução/Troca foi enviada com sucesso!", Toast.LENGTH_SHORT).show();
                                                                    canCloseDialog(dialog, true);
                                                                } else {
                                                                    Toast.makeText(getApplicationContext(), "A Devolução/Troca não foi enviada, tente novamente", Toast.LENGTH_SHORT).show();
                                                                    canCloseDialog(dialog, false);
                                                                }
                                                            }
                                                        }
                                                    })
                                                    .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            canCloseDialog(dialog, true);
                                                        }
                                                    });

                                            alertDialogBuilder.create().show();


                                        } else {
                                            Toast.makeText(getApplicationContext(), "Nenhuma informação foi encontrada, tente novamente", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "Nenhuma informação foi encontrada, tente novamente", Toast.LENGTH_SHORT).show();
                                    canCloseDialog(dialog, false);
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();
                                canCloseDialog(dialog, false);
                            }

                        }
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        canCloseDialog(dialog, true);
                    }
                });

        alertDialogBuilder.create().show();
    }


    /**
     * Fetches the client's delivery tracking as text, splits it on "|" into lines and shows it, or
     * reports a connection problem when nothing came back.
     */
    public void RastrearEntregas(View view) {
        entregas = "";
        Thread thread = new Thread() {
            public void run() {
                try {
                    WebService ws = new WebService();
                    entregas = ws.RastrearEntregas(colaborador, empresa, cliente, ip_conexao);
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        };
        try {
            thread.start();
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (!entregas.equals("")) {
            // Each "|" in the reply becomes a line break before the text is shown.
            entregas = entregas.replace("|","\n");
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    ClienteActivity.this
            );

            alertDialogBuilder
                    .setTitle("Rastrear entregas")
                    .setMessage(entregas)
                    .setCancelable(false)
                    .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            canCloseDialog(dialog, true);
                        }
                    });

            alertDialogBuilder.create().show();
        } else {
            Toast.makeText(getApplicationContext(), "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Loads the segment list, lets the user pick a new segment for the client, sends it to the
     * server and, on acceptance, mirrors it in the local clientes row and on screen.
     */
    public void Segmentar(View view) {

        alterar_segmento = 0;

        soapobject = null;
        Thread thread_segmentos = new Thread() {
            public void run() {
                try {
                    WebService ws = new WebService();
                    soapobject = ws.ClientesSegmentos(ip_conexao);
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        };
        try {
            thread_segmentos.start();
            thread_segmentos.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (soapobject != null) {
            SoapObject soapresultado = (SoapObject) soapobject.getProperty(1);
            if (soapresultado.getPropertyCount() > 0) {

                LinearLayout linearLayout = new LinearLayout(ClienteActivity.this);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setPadding(60, 0, 60, 0);

                final List<String> list = new ArrayList<String>();
                final List<Integer> list_value = new ArrayList<Integer>();
                list.add("Selecione o novo segmento");
                list_value.add(alterar_segmento);

                SoapObject soaplinhas = (SoapObject) soapresultado.getProperty(0);
                int soapcount = soaplinhas.getPropertyCount();
                for (int i = 0; i < soapcount; i++) {
                    SoapObject linha = (SoapObject) soaplinhas.getProperty(i);
                    list.add(
                            linha.getProperty("SEGUIMENTO").toString()
                    );
                    // SEGUIMENTO gives the label and CODIGO the value; position 0 is the prompt
                    // valued 0.
                    list_value.add(Integer.valueOf(linha.getProperty("CODIGO").toString()));
                }
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_dropdown_item, list);

                // The current segment title is shown above the spinner so the user can compare
                // before choosing.
                TextView atual = new TextView(ClienteActivity.this);
                atual.setText("\n Segmento atual:\n "+segmento_titulo + "\n");
                linearLayout.addView(atual);

                Spinner spinner = new Spinner(ClienteActivity.this);
                spinner.setAdapter(dataAdapter);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // Both code and label are kept, so the label can be written locally and
                        // shown once the server accepts the change.
                        alterar_segmento = list_value.get(position);
                        alterar_segmento_titulo = list.get(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        alterar_segmento = 0;
                        alterar_segmento_titulo = "";
                    }
                });

                linearLayout.addView(spinner);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        ClienteActivity.this
                );

                alertDialogBuilder.setTitle("Segmentar");

                alertDialogBuilder.setView(linearLayout);

                alertDialogBuilder
                        .setMessage("Confirme a segmentação:\n\n" + getTitle())
                        .setCancelable(false)
                        .setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (alterar_segmento == 0) {
                                    Toast.makeText(getApplicationContext(), "Selecione o novo segmento", Toast.LENGTH_SHORT).show();
                                    canCloseDialog(dialog, false);
                                } else {
                                    pass = 0;
                                    soapobject = null;
                                    Thread thread_segmentos = new Thread() {
                                        public void run() {
                                            try {
                                                WebService ws = new WebService();
                                                pass = ws.ClienteSegmentoAlterar(colaborador, empresa, cliente, alterar_segmento, ip_conexao);
                                            } catch (Exception e) {
                                                e.getMessage();
                                            }
                                        }
                                    };
                                    try {
                                        thread_segmentos.start();
                                        thread_segmentos.join();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    // Local data and the screen change only after the server
                                    // accepts; a refusal keeps the dialog open and leaves
                                    // segmento_titulo as it was.
                                    if (pass > 0) {
                                        //aspas simples do titulo escapadas para o SQL
                                        result = database.Executar("UPDATE clientes SET SEGMENTO=" + alterar_segmento + ", SEGMENTO_TITULO='"+String.valueOf(alterar_segmento_titulo).replace("'", "''")+"' WHERE COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa + " AND MATRICULA=" + cliente);
                                        Toast.makeText(getApplicationContext(), "A segmentação foi enviada com sucesso!", Toast.LENGTH_SHORT).show();
                                        canCloseDialog(dialog, true);
                                        //atualizar tela
                                        segmento_titulo = alterar_segmento_titulo;
                                        TextViewSegmento.setText("Segmento: "+segmento_titulo);
                                    } else {
                                        Toast.makeText(getApplicationContext(), "A segmentação não foi enviada, tente novamente", Toast.LENGTH_SHORT).show();
                                        canCloseDialog(dialog, false);
                                    }

                                }
                            }
                        })
                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                canCloseDialog(dialog, true);
                            }
                        });

                alertDialogBuilder.create().show();
            } else {
                Toast.makeText(getApplicationContext(), "Nenhuma informação foi encontrada, tente novamente", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens FazerSolicitacaoActivity with the identity and connection values; unlike the order
     * flows it also passes cliente.
     */
    public void FazerSolicitacao(View view) {

        params.putInt("colaborador", colaborador);
        params.putInt("empresa", empresa);
        params.putString("nome", nome);
        params.putInt("cliente", cliente);
        params.putString("ip_conexao", ip_conexao);

        Intent itSolicitacoes = new Intent(ClienteActivity.this, FazerSolicitacaoActivity.class);
        itSolicitacoes.putExtras(params);
        startActivity(itSolicitacoes);
    }

    /**
     * Bonus-order entry: applies the same product-base freshness rule as NovoPedido, then asks for
     * a normal delivery date and whether the bonus is on the company, and hands over to
     * ConfirmarPedidoBonificacao.
     */
    public void PedidoBonificacao(View view) {

        //REGRA: EXIGE A ATUALIZACAO DA BASE DE PRODUTOS; APOS AS 9:30 ELA DEVE TER SIDO FEITA A PARTIR DAS 9:30 DO DIA
        boolean poder_mostrar = true;
        rs = database.Consultar(
                "login",
                new String[]{
                        "BASE_DADOS_ATUALIZACAO_PRODUTOS"
                },
                "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa + " AND NOT BASE_DADOS_ATUALIZACAO_PRODUTOS IS NULL",
                null
        );
        String bd_atualizacao_produtos = "";
        if (rs != null) {
            bd_atualizacao_produtos = rs.getString(0);
        }
        SimpleDateFormat timestampFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss"
        );
        // timestampFormatExibicao is the display pattern dd/MM/yyyy and timestampFormatGravacao the
        // stored yyyy-MM-dd. In ConfirmarNovoPedido, timestampFormat is the display pattern and
        // timestampFormatGravacao the stored one.
        SimpleDateFormat timestampFormatGravacao = new SimpleDateFormat(
                "yyyy-MM-dd"
        );
        SimpleDateFormat timestampFormatExibicao = new SimpleDateFormat(
                "dd/MM/yyyy"
        );
        Date bd;
        Calendar cal_bd = Calendar.getInstance();
        bd = cal_bd.getTime();
        // As in NovoPedido, a missing or unparsable update time blocks, and after 9:30 the update
        // must be from 9:30 today or later.
        try {
            bd = timestampFormat.parse(bd_atualizacao_produtos);
        } catch (ParseException e) {
            poder_mostrar = false;
        }
        if (poder_mostrar) {
            Date hoje;
            Calendar cal_hoje = Calendar.getInstance();
            hoje = cal_hoje.getTime();

            cal_hoje.set(Calendar.HOUR_OF_DAY, 9);
            cal_hoje.set(Calendar.MINUTE, 30);
            cal_hoje.set(Calendar.SECOND, 0);
            if (hoje.after(cal_hoje.getTime()) && cal_hoje.getTime().after(bd)) {
                poder_mostrar = false;
            }
        }

        if (poder_mostrar) {

            // Only the normal delivery settings shape this dialog; no express or same-day option
            // is offered for bonus orders.
            data_entrega = "";
            final List<String> list_data_entrega = new ArrayList<String>();
            final List<String> list_data_entrega_value = new ArrayList<String>();
            list_data_entrega.add("Selecione a data para entrega");
            list_data_entrega_value.add("");
            //verificar qual a forma de entrega
            taxa_normal = 0;
            dias_normal = 0;
            express = 0;
            taxa_express = 0;
            dias_express = 0;
            tempo_express = "";

            turno_entrega = 0;

            String tempo_normal_final = "";
            // A shorter column list than in ConfirmarNovoPedido, indexes 0 to 15 only, so the
            // same-day settings are not loaded here.
            rs = database.Consultar(
                    "bairros_entrega",
                    new String[]{
                            "express",
                            "taxa",
                            "dias",
                            "pedido_minimo_express",
                            "vlr_lib_tx_expr",
                            "taxa_normal",
                            "dias_normal",
                            "turno_entrega",
                            "pedido_minimo_normal",
                            "vlr_lib_tx_norm",
                            "tempo_express",
                            "hInicial",
                            "hFinal",
                            "tempo_normal",
                            "hInicialNormal",
                            "hFinalNormal"
                    },
                    "bairro=" + bairro,
                    null
            );
            if (rs != null) {
                try {
                    taxa_normal = rs.getDouble(5);
                } catch (Exception e) {
                }
                try {
                    dias_normal = rs.getInt(6);
                } catch (Exception e) {
                }
                try {
                    express = rs.getInt(0);
                } catch (Exception e) {
                }
                try {
                    taxa_express = rs.getDouble(1);
                } catch (Exception e) {
                }
                try {
                    dias_express = rs.getInt(2);
                } catch (Exception e) {
                }
                try {
                    tempo_express = rs.getString(10);
                } catch (Exception e) {
                }
                try {
                    turno_entrega = rs.getInt(7);
                } catch (Exception e) {
                }
                try {
                    tempo_normal_final = rs.getString(15);
                } catch (Exception e) {
                }
                try {
                    rs.getString(11);
                } catch (Exception e) {
                }
                try {
                    rs.getString(12);
                } catch (Exception e) {
                }
            }

            LinearLayout linearLayout = new LinearLayout(ClienteActivity.this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(60, 0, 60, 0);

            // Only a date spinner is shown: bonus orders get no delivery-mode or shift choice.
            final Spinner dataentrega = new Spinner(ClienteActivity.this);
            //verificar os dias possiveis
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, 1);

            Calendar limitacao = Calendar.getInstance();
            // Candidate dates are found the same way as in ConfirmarNovoPedido, from dias_entrega
            // and the dias_normal code, including the cut-off for tomorrow.
            for (int x = 1; x <= dias_entrega; x++) {
                limitacao.add(Calendar.DATE, 1);

                int dayofweek = limitacao.get(Calendar.DAY_OF_WEEK);
                boolean entrega_semana = false;
                if (dias_normal == 1 && (dayofweek == Calendar.MONDAY || dayofweek == Calendar.TUESDAY || dayofweek == Calendar.WEDNESDAY || dayofweek == Calendar.THURSDAY || dayofweek == Calendar.FRIDAY)) {
                    //segunda a sexta
                    entrega_semana = true;
                }
                if (dias_normal == 2 && (dayofweek == Calendar.MONDAY || dayofweek == Calendar.TUESDAY || dayofweek == Calendar.WEDNESDAY || dayofweek == Calendar.THURSDAY || dayofweek == Calendar.FRIDAY || dayofweek == Calendar.SATURDAY)) {
                    //segunda a sabado
                    entrega_semana = true;
                }
                if (dias_normal == 3 && (dayofweek == Calendar.SUNDAY || dayofweek == Calendar.MONDAY || dayofweek == Calendar.TUESDAY || dayofweek == Calendar.WEDNESDAY || dayofweek == Calendar.THURSDAY || dayofweek == Calendar.FRIDAY || dayofweek == Calendar.SATURDAY)) {
                    //todos os dias
                    entrega_semana = true;
                }
                if (dias_normal == 4 && (dayofweek == Calendar.TUESDAY || dayofweek == Calendar.WEDNESDAY || dayofweek == Calendar.FRIDAY)) {
                    //terça, quarta e sexta
                    entrega_semana = true;
                }
                if (dias_normal == 7 && (dayofweek == Calendar.TUESDAY || dayofweek == Calendar.WEDNESDAY)) {
                    //terça e quarta-feira
                    entrega_semana = true;
                }
                if (dias_normal == 8 && (dayofweek == Calendar.TUESDAY || dayofweek == Calendar.WEDNESDAY || dayofweek == Calendar.THURSDAY)) {
                    //terça a quinta-feira
                    entrega_semana = true;
                }
                if (dias_normal == 9 && (dayofweek == Calendar.TUESDAY || dayofweek == Calendar.WEDNESDAY || dayofweek == Calendar.THURSDAY || dayofweek == Calendar.FRIDAY)) {
                    //terça a sexta-feira
                    entrega_semana = true;
                }
                if (dias_normal == 10 && (dayofweek == Calendar.TUESDAY || dayofweek == Calendar.WEDNESDAY || dayofweek == Calendar.THURSDAY || dayofweek == Calendar.FRIDAY || dayofweek == Calendar.SATURDAY)) {
                    //terça a sabado
                    entrega_semana = true;
                }
                if (dias_normal == 11 && (dayofweek == Calendar.TUESDAY || dayofweek == Calendar.WEDNESDAY || dayofweek == Calendar.THURSDAY || dayofweek == Calendar.FRIDAY || dayofweek == Calendar.SATURDAY || dayofweek == Calendar.SUNDAY)) {
                    //terça a domingo
                    entrega_semana = true;
                }
                if (dias_normal == 12 && (dayofweek == Calendar.WEDNESDAY || dayofweek == Calendar.THURSDAY)) {
                    //quarta e quinta-feira
                    entrega_semana = true;
                }
                if (dias_normal == 13 && (dayofweek == Calendar.WEDNESDAY || dayofweek == Calendar.THURSDAY || dayofweek == Calendar.FRIDAY)) {
                    //quarta a sexta-feira
                    entrega_semana = true;
                }
                if (dias_normal == 14 && (dayofweek == Calendar.WEDNESDAY || dayofweek == Calendar.THURSDAY || dayofweek == Calendar.FRIDAY || dayofweek == Calendar.SATURDAY)) {
                    //quarta a sabado
                    entrega_semana = true;
                }
                if (dias_normal == 15 && (dayofweek == Calendar.WEDNESDAY || dayofweek == Calendar.THURSDAY || dayofweek == Calendar.FRIDAY || dayofweek == Calendar.SATURDAY || dayofweek == Calendar.SUNDAY)) {
                    //quarta a domingo
                    entrega_semana = true;
                }
                if (dias_normal == 16 && (dayofweek == Calendar.THURSDAY || dayofweek == Calendar.FRIDAY)) {
                    //quinta e sexta-feira
                    entrega_semana = true;
                }
                if (dias_normal == 17 && (dayofweek == Calendar.THURSDAY || dayofweek == Calendar.FRIDAY || dayofweek == Calendar.SATURDAY)) {
                    //quinta a sabado
                    entrega_semana = true;
                }
                if (dias_normal == 18 && (dayofweek == Calendar.THURSDAY || dayofweek == Calendar.FRIDAY || dayofweek == Calendar.SATURDAY || dayofweek == Calendar.SUNDAY)) {
                    //quinta a domingo
                    entrega_semana = true;
                }
                if (dias_normal == 19 && (dayofweek == Calendar.FRIDAY || dayofweek == Calendar.SATURDAY)) {
                    //sexta-feira e sabado
                    entrega_semana = true;
                }
                if (dias_normal == 20 && (dayofweek == Calendar.FRIDAY || dayofweek == Calendar.SATURDAY || dayofweek == Calendar.SUNDAY)) {
                    //sexta, sabado e domingo
                    entrega_semana = true;
                }
                if (dias_normal == 21 && (dayofweek == Calendar.TUESDAY || dayofweek == Calendar.THURSDAY)) {
                    //terça e quinta
                    entrega_semana = true;
                }
                if (dias_normal == 22 && (dayofweek == Calendar.TUESDAY || dayofweek == Calendar.FRIDAY)) {
                    //terça e sexta
                    entrega_semana = true;
                }
                if (dias_normal == 23 && (dayofweek == Calendar.MONDAY || dayofweek == Calendar.WEDNESDAY || dayofweek == Calendar.FRIDAY)) {
                    //segunda, quarta e sexta
                    entrega_semana = true;
                }
                if (dias_normal == 24 && dayofweek == Calendar.MONDAY) {
                    //segunda-feira
                    entrega_semana = true;
                }
                if (dias_normal == 25 && dayofweek == Calendar.TUESDAY) {
                    //terça-feira
                    entrega_semana = true;
                }
                if (dias_normal == 26 && dayofweek == Calendar.WEDNESDAY) {
                    //quarta-feira
                    entrega_semana = true;
                }
                if (dias_normal == 27 && dayofweek == Calendar.THURSDAY) {
                    //quinta-feira
                    entrega_semana = true;
                }
                if (dias_normal == 28 && dayofweek == Calendar.FRIDAY) {
                    //sexta-feira
                    entrega_semana = true;
                }
                if (dias_normal == 29 && dayofweek == Calendar.SATURDAY) {
                    //sabado
                    entrega_semana = true;
                }
                if (dias_normal == 30 && dayofweek == Calendar.SUNDAY) {
                    //domingo
                    entrega_semana = true;
                }
                if (dias_normal == 31 && (dayofweek == Calendar.MONDAY || dayofweek == Calendar.FRIDAY)) {
                    //segunda e sexta
                    entrega_semana = true;
                }
                if (dias_normal == 32 && (dayofweek == Calendar.MONDAY || dayofweek == Calendar.THURSDAY || dayofweek == Calendar.FRIDAY)) {
                    //segunda, quinta e sexta
                    entrega_semana = true;
                }
                if (dias_normal == 33 && (dayofweek == Calendar.TUESDAY || dayofweek == Calendar.THURSDAY || dayofweek == Calendar.FRIDAY)) {
                    //terça, quinta e sexta
                    entrega_semana = true;
                }
                if (dias_normal == 34 && (dayofweek == Calendar.MONDAY || dayofweek == Calendar.THURSDAY)) {
                    //segunda e quinta
                    entrega_semana = true;
                }
                if (dias_normal == 36 && (dayofweek == Calendar.MONDAY || dayofweek == Calendar.WEDNESDAY)) {
                    //segunda e quarta
                    entrega_semana = true;
                }
                if (dias_normal == 37 && (dayofweek == Calendar.WEDNESDAY || dayofweek == Calendar.THURSDAY)) {
                    //quarta e quinta
                    entrega_semana = true;
                }
                if (dias_normal == 38 && (dayofweek == Calendar.WEDNESDAY || dayofweek == Calendar.FRIDAY)) {
                    //quarta e sexta
                    entrega_semana = true;
                }
                if (dias_normal == 39 && (dayofweek == Calendar.THURSDAY || dayofweek == Calendar.FRIDAY)) {
                    //quinta e sexta
                    entrega_semana = true;
                }
                if (dias_normal == 40 && (dayofweek == Calendar.MONDAY || dayofweek == Calendar.TUESDAY || dayofweek == Calendar.FRIDAY)) {
                    //segunda, terça e sexta
                    entrega_semana = true;
                }
                if (dias_normal == 41 && (dayofweek == Calendar.MONDAY || dayofweek == Calendar.TUESDAY || dayofweek == Calendar.THURSDAY)) {
                    //segunda, terça e quinta
                    entrega_semana = true;
                }
                if (dias_normal == 42 && (dayofweek == Calendar.MONDAY || dayofweek == Calendar.TUESDAY || dayofweek == Calendar.WEDNESDAY || dayofweek == Calendar.FRIDAY)) {
                    //segunda, terça, quarta e sexta
                    entrega_semana = true;
                }

                //verificar se o dia é o proximo, e verificar o tempo
                if (limitacao.getTime().equals(cal.getTime())) {
                    // Tomorrow's cut-off uses hFinalNormal read into tempo_normal_final above; an
                    // empty value keeps tomorrow available.
                    String limitacao_data_formatada = timestampFormatExibicao.format(limitacao.getTime());
                    Date target;
                    try {
                        SimpleDateFormat timestampFormatHora = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                        target = timestampFormatHora.parse(limitacao_data_formatada+" "+tempo_normal_final);

                        String dia = limitacao_data_formatada+" "+limitacao.getTime().getHours()+":"+limitacao.getTime().getMinutes()+":"+limitacao.getTime().getSeconds();
                        Date now = timestampFormatHora.parse(dia);
                        if (now.after(target)) {
                            //nao pode ser agendado no proximo estagio, deixar o status em falso novamente
                            entrega_semana = false;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                // The spinner shows dd/MM/yyyy while the stored value is yyyy-MM-dd.
                if (entrega_semana) {
                    list_data_entrega.add(
                            timestampFormatExibicao.format(limitacao.getTime())
                    );
                    list_data_entrega_value.add(
                            timestampFormatGravacao.format(limitacao.getTime())
                    );
                }
            }
            ArrayAdapter<String> adapter_entrega = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_dropdown_item, list_data_entrega);

            dataentrega.setAdapter(adapter_entrega);
            dataentrega.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    data_entrega = list_data_entrega_value.get(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    data_entrega = "";
                }
            });
            linearLayout.addView(dataentrega);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    ClienteActivity.this
            );

            alertDialogBuilder.setTitle("Pedido Bonificação");

            alertDialogBuilder.setView(linearLayout);

            // Three buttons: Sim and Não both need a date and differ only in
            // pedido_bonificacao_empresa, while Cancelar, the neutral button, closes without
            // creating an order.
            alertDialogBuilder
                    .setMessage("Bonificação Empresa?\n\n"+getTitle())
                    .setCancelable(false)
                    .setPositiveButton("Sim",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            if (data_entrega.equals("")) {
                                Toast.makeText(getApplicationContext(), "Selecione a data para entrega", Toast.LENGTH_SHORT).show();
                                canCloseDialog(dialog, false);
                            } else {
                                pedido_bonificacao_empresa = true;
                                // The flag is set before the call because
                                // ConfirmarPedidoBonificacao reads it to fill OBS_INTERNA.
                                ConfirmarPedidoBonificacao();
                                canCloseDialog(dialog, true);
                            }
                        }
                    })
                    .setNeutralButton("Cancelar",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            canCloseDialog(dialog, true);
                        }
                    })
                    .setNegativeButton("Não",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            if (data_entrega.equals("")) {
                                Toast.makeText(getApplicationContext(), "Selecione a data para entrega", Toast.LENGTH_SHORT).show();
                                canCloseDialog(dialog, false);
                            } else {
                                pedido_bonificacao_empresa = false;
                                ConfirmarPedidoBonificacao();
                                canCloseDialog(dialog, true);
                            }
                        }
                    });

            alertDialogBuilder.create().show();
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    ClienteActivity.this
            );

            alertDialogBuilder
                    .setTitle("ATENÇÃO")
                    .setMessage("É preciso fazer a atualização de Produtos para criar um novo pedido")
                    .setCancelable(false)
                    .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            canCloseDialog(dialog, true);
                        }
                    });

            alertDialogBuilder.create().show();
        }
    }


    /**
     * Inserts a bonificação order without a further dialog. It uses the client's first payment
     * means (0 when there is none), normal delivery (FORMA_ENTREGA 1) on the date picked from the
     * normal delivery days, zero fee and shift, and PEDIDO_BONIFICADO 1. OBS_INTERNA marks
     * a company bonificação when "Sim" was chosen, and TIPO is derived from estado.
     */
    public void ConfirmarPedidoBonificacao() {

        forma_pgto = 0;
        // Consultar1 is used here instead of Consultar; only the CODIGO of the first row is read,
        // and forma_pgto stays 0 when no row comes back or the read fails.
        rs = database.Consultar1(
                "clientes_formas_pagamento",
                new String[] {
                        "CODIGO",
                        "MEIO",
                        "VENCIMENTO_ESPECIFICO",
                        "DIVIDIR_POR",
                        "INTERVALOS",
                        "VENCIMENTO1",
                        "VENCIMENTO2",
                        "PRAZO",
                        "CPF_RIC"
                },
                "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa + " AND CLIENTE=" + cliente,
                null
        );
        if (rs != null) {
            try {
                forma_pgto = rs.getInt(0);
            } catch (Exception e) {
            }
        }

        // OBS_INTERNA stays empty unless Sim was chosen.
        String progrid_obs = "";
        if (pedido_bonificacao_empresa) {
            progrid_obs = "BONIFICAÇÃO EMPRESA";
        }
        //incluir pedido
        String progrid_operacao_fiscal = "6910";
        // estado 42 gives "5910" and any other value "6910", written to TIPO.
        if (estado == 42) {
            progrid_operacao_fiscal = "5910";
        }

        SimpleDateFormat timestampFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss"
        );
        Date timestamp = new Date();

        // Unlike the normal order insert, no LIMITE_EXTRA column is written; the fixed fee and
        // shift values go in unquoted while the two timestamps and the date carry single quotes.
        result = database.Adicionar(
                "pedidos",
                new String[]{
                        "COLABORADOR",
                        "EMPRESA",
                        "CLIENTE",
                        "FORMA_PGTO",
                        "PEDIDOCOMPRA",
                        "FORMA_ENTREGA",
                        "TAXA_ENTREGA",
                        "TURNO_ENTREGA",
                        "DATAENTREGA",
                        "OBS_INTERNA",
                        "TIPO",
                        "PEDIDO_BONIFICADO",
                        "AUTORIZADO",
                        "DATA_PEDIDO",
                        "DATA_ALTERACAO",
                        "STATUS"
                },
                new String[]{
                        String.valueOf(colaborador),
                        String.valueOf(empresa),
                        String.valueOf(cliente),
                        String.valueOf(forma_pgto),
                        "",
                        "1",
                        "0",
                        "0",
                        "'" + data_entrega + "'",
                        progrid_obs,
                        progrid_operacao_fiscal,
                        "1",
                        "0",
                        "'" + timestampFormat.format(timestamp) + "'",
                        "'" + timestampFormat.format(timestamp) + "'",
                        "0"
                }
        );
        if (result.equals("SUCESSO")) {
            // As in the normal order flow, the highest ID of this collaborator and company is
            // taken as the new order and passed to PedidoActivity.
            rs = database.Consultar(
                    "pedidos",
                    new String[] {
                            "MAX(ID) AS ID"
                    },
                    "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa,
                    null
            );
            if (rs != null) {
                params.putInt("colaborador", colaborador);
                params.putInt("empresa", empresa);
                params.putString("nome", nome);
                params.putString("ip_conexao", ip_conexao);
                params.putInt("pedido", Integer.parseInt(rs.getString(0)));

                Intent itPedido = new Intent(ClienteActivity.this, PedidoActivity.class);
                itPedido.putExtras(params);
                startActivity(itPedido);
            } else {
                Toast.makeText(getApplicationContext(), "Pedido não encontrado", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fetches the client's credit balance from the server and shows it with two decimals, or a
     * connection toast when the call fails.
     */
    public void ConsultarCredito(View view) {
        soapobject = null;
        Thread thread = new Thread() {
            public void run() {
                try {
                    WebService ws = new WebService();
                    soapobject = ws.ConsultarCreditoCliente(colaborador, empresa, cliente, ip_conexao);
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        };
        try {
            thread.start();
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (soapobject != null) {
            SoapObject soapresultado = (SoapObject) soapobject.getProperty(1);
            double soapcredito = 0;
            if (soapresultado.getPropertyCount() > 0) {
                SoapObject soaplinhas = (SoapObject) soapresultado.getProperty(0);
                int soapcount = soaplinhas.getPropertyCount();
                // The TOTAL of the last row is shown; no rows or an unreadable TOTAL show zero.
                for (int i = 0; i < soapcount; i++) {
                    SoapObject linha = (SoapObject) soaplinhas.getProperty(i);
                    try {
                        soapcredito = Double.valueOf(linha.getProperty("TOTAL").toString());
                    } catch (Exception e) {
                    }
                }
            }
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    ClienteActivity.this
            );

            alertDialogBuilder
                    .setTitle("Crédito Cliente")
                    .setMessage("R$ " + String.format("%.2f", soapcredito))
                    .setCancelable(false)
                    .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            canCloseDialog(dialog, true);
                        }
                    });

            alertDialogBuilder.create().show();
        } else {
            Toast.makeText(getApplicationContext(), "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Button handler for the emergency limit; all work happens in VerificaLimiteEmergencial.
     */
    public void LimiteEmergencial(View view) {
        //validar limite emergencial
        VerificaLimiteEmergencial();
    }

    /**
     * Asks the server in up to three steps whether the client may exceed its limit: permission to
     * exceed, then the weighted overdue value, then the extra amount. A positive amount is stored
     * in LIMITE_EXTRA, written to the client's local orders with STATUS 0 and reported with the
     * resulting boleto ceiling.
     */
    public void VerificaLimiteEmergencial() {
        // Reset first, so a check that ends without a positive amount withdraws an extra limit
        // granted earlier before the next order is built.
        LIMITE_EXTRA = 0;
        boolean podeexcederlimite = false;
        boolean temacimalimite = false;
        boolean liberartemacimalimite = false;

        soapobject = null;
        Thread thread = new Thread() {
            public void run() {
                try {
                    WebService ws = new WebService();
                    soapobject = ws.ChecaPodeExcederLimite(colaborador, empresa, cliente, ip_conexao);
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        };
        try {
            thread.start();
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (soapobject != null) {
            SoapObject soapresultado = (SoapObject) soapobject.getProperty(1);
            if (soapresultado.getPropertyCount() > 0) {
                SoapObject soaplinhas = (SoapObject) soapresultado.getProperty(0);
                int soapcount = soaplinhas.getPropertyCount();
                for (int i = 0; i < soapcount; i++) {
                    SoapObject linha = (SoapObject) soaplinhas.getProperty(i);
                    try {
                        // Boolean.valueOf is true only for "true" in any letter case; any other
                        // text, a missing property or a failed call leaves podeexcederlimite
                        // false.
                        podeexcederlimite = Boolean.valueOf(linha.getProperty("PODE_EXCEDER_LIMITE").toString());
                    } catch (Exception e) {
                    }
                }
            }
        }
        if (podeexcederlimite) {
            // temacimalimite is set just before it is tested, so whenever exceeding is allowed the
            // overdue value is checked next.
            temacimalimite = true;
            liberartemacimalimite = false;
            if (temacimalimite) {
                //verificar valor em atraso
                soapobject = null;
                Thread thread_valorponderadoemaberto = new Thread() {
                    public void run() {
                        try {
                            WebService ws = new WebService();
                            soapobject = ws.ChecaValorPonderadoAberto(colaborador, empresa, cliente, ip_conexao);
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                };
                try {
                    thread_valorponderadoemaberto.start();
                    thread_valorponderadoemaberto.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Starts at 0, so a failed call or a missing VALOR_EM_ATRASO counts as nothing
                // overdue and lets the flow go on to the extra-limit lookup.
                double valorponderadoemaberto = 0;
                if (soapobject != null) {
                    SoapObject soapresultado = (SoapObject) soapobject.getProperty(1);
                    if (soapresultado.getPropertyCount() > 0) {
                        SoapObject soaplinhas = (SoapObject) soapresultado.getProperty(0);
                        int soapcount = soaplinhas.getPropertyCount();
                        for (int i = 0; i < soapcount; i++) {
                            SoapObject linha = (SoapObject) soaplinhas.getProperty(i);
                            try {
                                valorponderadoemaberto = Double.valueOf(linha.getProperty("VALOR_EM_ATRASO").toString());
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                // Any non-zero overdue value, even a small one, stops the flow with the
                // not-available toast.
                if (valorponderadoemaberto == 0) {
                    //prosseguir com o limite extra
                    liberartemacimalimite = true;
                }
            } else {
                liberartemacimalimite = true;
            }
            if (liberartemacimalimite) {
                soapobject = null;
                Thread thread_limiteextra = new Thread() {
                    public void run() {
                        try {
                            WebService ws = new WebService();
                            soapobject = ws.ChecaLimiteExtra(colaborador, empresa, cliente, ip_conexao);
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                };
                try {
                    thread_limiteextra.start();
                    thread_limiteextra.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The last row's LIMITE_EXTRA wins; a zero, negative or missing value ends with
                // the not-available toast.
                LIMITE_EXTRA = 0;
                if (soapobject != null) {
                    SoapObject soapresultado = (SoapObject) soapobject.getProperty(1);
                    if (soapresultado.getPropertyCount() > 0) {
                        SoapObject soaplinhas = (SoapObject) soapresultado.getProperty(0);
                        int soapcount = soaplinhas.getPropertyCount();
                        for (int i = 0; i < soapcount; i++) {
                            SoapObject linha = (SoapObject) soaplinhas.getProperty(i);
                            try {
                                LIMITE_EXTRA = Double.valueOf(linha.getProperty("LIMITE_EXTRA").toString());
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                // Every local order of this client with STATUS 0 gets the new LIMITE_EXTRA, so
                // orders already started carry it as well.
                if (LIMITE_EXTRA > 0) {
                    //lancar o limite emergencial nos pedidos abertos
                    result = database.Alterar(
                            "pedidos",
                            new String[]{
                                    "LIMITE_EXTRA"
                            },
                            new String[]{
                                    String.valueOf(LIMITE_EXTRA)
                            },
                            "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa + " AND CLIENTE=" + cliente + " AND STATUS=0 "
                    );
                    if (result.equals("SUCESSO")) {

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                ClienteActivity.this
                        );

                        // Example: LIMITE_EXTRA 500.00, limit 1000.00, invoices 300.00 and open
                        // 400.00 give a ceiling of 800.00.
                        alertDialogBuilder
                                .setTitle("Limite Emergencial")
                                .setMessage("Você poderá enviar um pedido para pagamento no BOLETO com limite extra de até R$ " + String.format("%.2f", boleto_limite_extra_ate()))
                                .setCancelable(false)
                                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        // OK makes the new-order button visible and closes the
                                        // dialog, so the user can go on to ConfirmarNovoPedido
                                        // with the widened payment filter.
                                        Button new_pedido = findViewById(R.id.buttonNovoPedido);
                                        new_pedido.setVisibility(View.VISIBLE);
                                        canCloseDialog(dialog, true);
                                    }
                                });

                        alertDialogBuilder.create().show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Erro ao gravar limite emergencial para pedidos já iniciados", Toast.LENGTH_SHORT).show();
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

    /**
     * Opens a date picker set to today and writes the picked date into data_fabricacao as
     * dd/MM/yyyy.
     */
    public void DatePicker_DataFabricacao() {
        Calendar mcurrentDate = Calendar.getInstance();
        int mYear = mcurrentDate.get(Calendar.YEAR);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog.OnDateSetListener mDateSetListener =
                new DatePickerDialog.OnDateSetListener() {

                    @SuppressLint("NewApi")
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // The isShown check skips the callback when the picker is no longer
                        // visible.
                        if(view.isShown()){
                            String DIA = String.valueOf(dayOfMonth);
                            // DatePicker months are zero-based, so 1 is added; day and month get a
                            // leading zero, so day 5 of month index 2 becomes 05/03.
                            String MES = String.valueOf(monthOfYear+1);
                            String ANO = String.valueOf(year);
                            if (DIA.length() < 2) {
                                DIA = "0"+DIA;
                            }
                            if (MES.length() < 2) {
                                MES = "0"+MES;
                            }
                            data_fabricacao.setText("");
                            // Clearing first and then setting the text replaces any earlier date
                            // in the field.
                            data_fabricacao.setText(DIA+"/"+MES+"/"+ANO);
                        }
                    }
                };
        new DatePickerDialog(ClienteActivity.this,mDateSetListener,mYear, mMonth, mDay).show();
    }

    /**
     * Same as DatePicker_DataFabricacao but writes into data_validade.
     */
    public void DatePicker_DataValidade() {
        Calendar mcurrentDate = Calendar.getInstance();
        int mYear = mcurrentDate.get(Calendar.YEAR);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog.OnDateSetListener mDateSetListener =
                new DatePickerDialog.OnDateSetListener() {

                    @SuppressLint("NewApi")
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        if(view.isShown()){
                            String DIA = String.valueOf(dayOfMonth);
                            String MES = String.valueOf(monthOfYear+1);
                            String ANO = String.valueOf(year);
                            if (DIA.length() < 2) {
                                DIA = "0"+DIA;
                            }
                            if (MES.length() < 2) {
                                MES = "0"+MES;
                            }
                            data_validade.setText("");
                            data_validade.setText(DIA+"/"+MES+"/"+ANO);
                        }
                    }
                };
        new DatePickerDialog(ClienteActivity.this,mDateSetListener,mYear, mMonth, mDay).show();
    }

    /**
     * Returns true when the text parses as a real calendar date in dd-MM-yyyy after slashes become
     * dashes. Strict parsing rejects values such as day 31 of month 02 or month 13, and empty text
     * fails. DateFormat.parse(String) stops after the date, so trailing characters are not
     * rejected.
     */
    public static boolean isDateValid(String date)
    {
        try {
            DateFormat df = new SimpleDateFormat(DATE_FORMAT);
            // Without setLenient(false), an overflowing date such as 32/01 would roll into the
            // next month and pass.
            df.setLenient(false);
            df.parse(date.replace("/","-"));
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Lets a button handler decide whether its dialog closes by setting the private mShowing flag
     * of the dialog's superclass through reflection. Handlers pass false to keep the dialog on
     * screen after a failed check and true to let it close. If the field cannot be found or set,
     * the exception is only printed and the dialog keeps its default behaviour.
     */
    private void canCloseDialog(DialogInterface dialog, boolean canClose) {
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing" );
            // setAccessible is needed because mShowing is not public.
            field.setAccessible(true);
            field.set(dialog, canClose);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Boleto ceiling shown after the emergency-limit grant: extra limit plus credit limit minus
     * unpaid invoices and the client's open total; local unsent orders are not subtracted.
     * Example: 500 + 1000 - (300 + 400) = 800.
     */
    public double boleto_limite_extra_ate() {
        return (LIMITE_EXTRA + limite_credito) - (total_faturas + total_aberto);
    }
}
