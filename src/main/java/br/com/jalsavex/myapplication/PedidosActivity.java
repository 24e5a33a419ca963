/*
 * Lists one salesperson's orders for one company and lets each order be opened, reopened on the
 * server, deleted or given a new delivery option. onCreate reads colaborador, empresa, nome and
 * ip_conexao from the launching intent. onStart and every edit of the search box call
 * ListaPedidos, and the radio buttons change filtro_pedidos before reloading. ListaPedidos fills
 * the list from the local pedidos table or, for filter 3, from a list of e-commerce orders fetched
 * once and kept, and it installs the click handlers for that mode. The long-press dialogs and
 * AlterarEntrega act on the order picked last, held in shared fields such as pedido, cliente and
 * total, and every dialog button calls canCloseDialog to decide whether the dialog stays open.
 */
package br.com.jalsavex.myapplication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import br.com.jalsavex.myapplication.PedidosEcommerce.PedidosEcommerce;
import br.com.jalsavex.myapplication.PedidosEcommerce.PedidosEcommerceObj;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Screen state lives in public fields that the list handlers, the dialogs and the worker threads
 * read and write, in place of passed arguments.
 */
public class PedidosActivity extends AppCompatActivity {

    /**
     * One Bundle serves every screen launched from here; each launch puts the same five keys
     * again, so the values from an earlier launch are overwritten.
     */
    public Bundle params = new Bundle();
    /**
     * Last search text used for a local list; onStart and the delete action reload with it, so the
     * filter survives a return to this screen.
     */
    public String t_busca = "";
    /**
     * pedido, cliente, total, forma_pgto, servidor_pedido and recuperado_servidor describe the
     * order last clicked or long-pressed; the later dialog buttons act on these values, not on the
     * list row.
     */
    public Integer colaborador, empresa,cliente,pedido,forma_pgto,servidor_pedido,recuperado_servidor;
    public String nome,result,ip_conexao;
    public EditText mBusca;
    public Double total;
    public DataBase database;
    /**
     * Shared cursors: each query assigns a new cursor to rs or rst and replaces the one held
     * before.
     */
    public Cursor rs,rst;
    public Integer filtro_pedidos=2;//0=n enviados |1=enviados |2=n enviados dia |3=e-commerce
    /**
     * Filled by the first e-commerce listing and never reset here, so later listings only filter
     * this same list.
     */
    public ArrayList<PedidosEcommerceObj> pedidosEcommerceList;
    public SoapObject soapobject;
    public boolean novopedido_restricao = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedidos);
        // getInt falls back to 0 when a key is absent, and getString falls back to null.
        Bundle extras = getIntent().getExtras();
        colaborador = extras.getInt("colaborador");
        empresa = extras.getInt("empresa");
        nome = extras.getString("nome");
        ip_conexao = extras.getString("ip_conexao");

        setTitle("Consultar Pedidos");
        database = new DataBase(this);
        mBusca=findViewById(R.id.busca);
        // Every change to the search text, including one made by setText, reloads the list with
        // the new text.
        mBusca.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ListaPedidos(s.toString());
            }
        });

        // A long press clears the search, and the watcher above then reloads the unfiltered list;
        // returning false leaves the long press unconsumed, so the view's own long-press handling
        // still runs.
        mBusca.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mBusca.setText("");
                return false;
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Reloads on every return to the screen, so changes made in an opened order show up, and
        // the last search text is kept.
        ListaPedidos(t_busca);
    }

    /**
     * Builds the list for the current filtro_pedidos and the search text t, then attaches the
     * click handlers for that mode. Filter 3 returns early, so the local-order code below runs
     * only for filters 0, 1 and 2.
     */
    public void ListaPedidos(String t){

        if (filtro_pedidos==3){

            ListView listView = findViewById(R.id.listViewPedidos);
            listView.setVisibility(View.GONE);

            ArrayList<NewsItem> items = new ArrayList<>();

            // The web query runs only while the cached list is null, so typing in the search box
            // filters the same list without making new network calls.
            if (pedidosEcommerceList==null)
                pedidosEcommerceList = (new PedidosEcommerce(this,colaborador,ip_conexao)).Consultar();

            if (pedidosEcommerceList.size()>0){
                for (PedidosEcommerceObj p : pedidosEcommerceList) {
                    Boolean pesquisouID = false;
                    // An empty search keeps every order. Otherwise an order matches when t equals
                    // its order number or its client code exactly, or when its client name
                    // contains t, ignoring case. Example: t "12" keeps order 12 and client 12 but
                    // not order 123, unless the name contains "12". When orders exist but none
                    // match, the list stays empty and gets no placeholder row.
                    if (t.equals("")) pesquisouID=true; else if (t.equals(String.valueOf(p.Pedido))) pesquisouID=true;
                    else if (t.equals(String.valueOf(p.Cliente))) pesquisouID=true; else if (p.NomeCliente.toUpperCase().contains(t.toUpperCase()))pesquisouID=true;
                    if (pesquisouID) {
                        NewsItem item = new NewsItem();
                        item.setId(p.Pedido);
                        item.setImage(R.drawable.ic_basket);
                        item.setHeadline(p.Cliente + " - " + p.NomeCliente);
                        // String.format uses the device's default locale, so the decimal separator
                        // follows that locale.
                        item.setReporterName("Total: R$ " + String.format("%.2f", p.ValorTotal));
                        item.setDate("Pedido Nº " + p.Pedido + " - Data Entrega: " + p.DataEntrega + " - Enviado em: " + p.DataPedido);
                        items.add(item);
                    }
                }
            }
            else{
                // The placeholder gets id 0, which the click handler below ignores.
                NewsItem item = new NewsItem();
                item.setId(0);
                item.setImage(R.drawable.ic_info);
                item.setHeadline("Nenhum pedido");
                item.setReporterName("Nenhum pedido foi encontrado");
                item.setDate("");
                items.add(item);
            }

            // A new adapter is built on each call, and the handlers set here replace those left by
            // the local mode.
            listView.setAdapter(new CustomListAdapter(this, items));
            listView.setVisibility(View.VISIBLE);
            // E-commerce orders have no local actions; the local list's long press is dropped.
            listView.setOnItemLongClickListener(null);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A real row opens the e-commerce order screen, passing the order number as
                    // pedido.
                    NewsItem item = (NewsItem) listView.getItemAtPosition(position);
                    if (item.getId()!=0) {
                        params.putInt("colaborador", colaborador);
                        params.putInt("empresa", empresa);
                        params.putString("nome", nome);
                        params.putInt("pedido", item.getId());
                        params.putString("ip_conexao", ip_conexao);
                        Intent intent = new Intent(PedidosActivity.this, PedidoEcommerceActivity.class);
                        intent.putExtras(params);
                        startActivity(intent);
                    }
                }
            });
            return;
        }
        // Local mode shows the search box again and stores the search text for later reloads.
        mBusca.setVisibility(View.VISIBLE);
        t_busca=t;
        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formato_exibicao = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        Date data = new Date();

        ListView listView = findViewById(R.id.listViewPedidos);
        listView.setVisibility(View.GONE);

        ArrayList<NewsItem> items = new ArrayList<>();
        String condicao="";
        if (!t_busca.equals("")){
            // aspas simples duplicadas para não quebrar o literal SQL
            String busca=RemoverAcentos.remover(t_busca).replace("'","''");
            // The client code and the client name are both matched as substrings after accent
            // removal. Example: searching 45 matches client 145 and any name containing 45.
            condicao+=" AND ( CLIENTE LIKE '%"+busca+"%' OR NOME_CLIENTE LIKE '%"+busca+"%' ) ";
        }

        // Filter 2 shows unsent orders whose DATA_ALTERACAO falls on today's date. Filters 0 and 1
        // go straight into STATUS, so 0 lists unsent and 1 sent orders. Orders with STATUS -1
        // match none of these filters.
        if (filtro_pedidos==2)  condicao+=" AND STATUS=0 AND DATE(DATA_ALTERACAO)=DATE() ";
        else condicao+=" AND STATUS="+filtro_pedidos;

        // The column order fixes the indexes read below: 0 ID, 1 DATA_PEDIDO, 2 the client name
        // from a subquery on clientes, 3 CLIENTE, 5 DATAENTREGA, 6 STATUS, 7 SERVIDOR_DATA_ENVIO,
        // 8 SERVIDOR_PEDIDO and 9 TOTAL; index 4 is never read. ID DESC puts the newest orders
        // first.
        String[]colunas={"ID","DATA_PEDIDO","( SELECT NOME_CLIENTE FROM clientes WHERE MATRICULA=pedidos.CLIENTE) AS NOME_CLIENTE","CLIENTE","DATA_ALTERACAO","DATAENTREGA","STATUS","SERVIDOR_DATA_ENVIO","SERVIDOR_PEDIDO","TOTAL"};
        rs = database.Consultar("pedidos",colunas,"COLABORADOR="+colaborador+" AND EMPRESA="+empresa+condicao,"ID DESC");

        // A row is read before moveToNext is called, so a non-null result is treated as already
        // positioned on its first row, and null means there are no orders.
        if(rs!=null){
            do {
                NewsItem item = new NewsItem();
                item.setId(rs.getInt(0));
                item.setImage(R.drawable.ic_basket);
                item.setHeadline(rs.getString(3)+" - "+rs.getString(2));
                // A date that fails to parse leaves data at its earlier value: the current time
                // for the first row, otherwise the date read for an earlier row.
                try {
                    data = formato.parse(rs.getString(1));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                item.setReporterName("Total: R$ " + String.format("%.2f", rs.getDouble(9))+" - Data: "+formato_exibicao.format(data));

                // STATUS -1 and STATUS 0 each show a fixed text. Any other status is shown as
                // sent, with the server order number, the delivery date with '-' turned into '/',
                // and the send time in display format.
                if (Integer.valueOf(rs.getString(6))==-1) item.setDate("Pedido cancelado");
                else if (Integer.valueOf(rs.getString(6))==0) item.setDate("Pedido não enviado");
                else {
                    try {
                        data = formato.parse(rs.getString(7));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    item.setDate("Pedido Nº "+rs.getString(8)+" - Data Entrega: "+rs.getString(5).replace("-","/")+" - Enviado em "+formato_exibicao.format(data));
                }
                items.add(item);
            } while (rs.moveToNext());
            rs.close();
        }
        else{
            NewsItem item = new NewsItem();
            item.setId(0);
            item.setImage(R.drawable.ic_info);
            item.setHeadline("Nenhum pedido");
            item.setReporterName("Nenhum pedido foi encontrado");
            item.setDate("");
            items.add(item);
        }

        listView.setAdapter(new CustomListAdapter(this, items));
        listView.setVisibility(View.VISIBLE);
        // A long press opens a dialog chosen by whether the order reached the server: sent orders
        // can be reopened there, and unsent ones can get a new delivery option or be deleted.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                NewsItem item = (NewsItem) listView.getItemAtPosition(position);
                if (item.getId()!=0) {
                    // Stored in the shared field because the dialog buttons and AlterarEntrega run
                    // later and read pedido, not the row.
                    pedido=item.getId();
                    rs = database.Consultar("pedidos",new String[]{"SERVIDOR_PEDIDO","CLIENTE","TOTAL","RECUPERADO_SERVIDOR","FORMA_PGTO","TURNO_ENTREGA"},"ID="+pedido,null);
                    if(rs!=null){

                        // Defaults are set first, then each column is read on its own, so a
                        // missing or unreadable value leaves 0 without stopping the other reads.
                        servidor_pedido=0;
                        cliente=0;
                        total=0.0;
                        recuperado_servidor=0;
                        forma_pgto=0;
                        turno_entrega=0;

                        try {servidor_pedido=rs.getInt(0);} catch (Exception e){}
                        try {cliente=rs.getInt(1);} catch (Exception e){}
                        try {total=rs.getDouble(2);} catch (Exception e){}
                        try {recuperado_servidor=rs.getInt(3);} catch (Exception e){}
                        try {forma_pgto=rs.getInt(4);} catch (Exception e){}
                        try {turno_entrega=rs.getInt(5);} catch (Exception e){}

                        // An order counts as sent only when it has both a server number and a
                        // client; otherwise it gets the unsent dialog, whatever its STATUS.
                        if (servidor_pedido>0 && cliente>0) {
                            String mensagem="Nº "+servidor_pedido+" - "+item.getHeadline();
                            // The payment text takes two lookups: the order's payment code gives a
                            // MEIO, and that MEIO is looked up in meios_pagamento for its name. If
                            // either row is missing, the line is left out.
                            rst = database.Consultar("clientes_formas_pagamento",new String[]{"MEIO"},"CODIGO="+forma_pgto,null);

                            if( rst!=null){
                                rst = database.Consultar("meios_pagamento",new String[]{"FORMA_PAGAMENTO"},"CODIGO="+rst.getInt(0),null);
                                if( rst!=null){
                                    mensagem+="\nForma/Pgto: "+rst.getString(0);
                                }
                            }

                            // The index order matches the shift values offered in AlterarEntrega:
                            // 0 08-18h, 1 08-13h, 2 13-18h, 3 18-23h. Values of 4 and above add no
                            // line.
                            String[]turnos={"08:00 as 18:00hs","08:00 as 13:00hs","13:00 as 18:00hs","18:00 as 23:00hs"};
                            if (turno_entrega<4)mensagem+="\nTurno/Entrega: "+turnos[turno_entrega];

                            // Every dialog here uses setCancelable(false), so the back key or a
                            // touch outside cannot close it; only a button can.
                            AlertDialog.Builder builder = new AlertDialog.Builder(PedidosActivity.this);
                            builder.setTitle("Pedido enviado");
                            builder.setMessage(mensagem)
                                    .setCancelable(false)
                                    .setNeutralButton("Voltar", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            canCloseDialog(dialog, true);
                                        }
                                    })
                                    .setPositiveButton("Adic/Itens", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // pass stays 0 unless the web call finishes and
                                            // returns a value, so a call that throws is read the
                                            // same as a refusal.
                                            pass=0;
                                            Thread t = new Thread() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        WebService ws = new WebService();
                                                        pass = ws.PedidoAlterarSomenteAdicao(colaborador,empresa,servidor_pedido,cliente,ip_conexao);
                                                    } catch (Exception e) {
                                                        e.getMessage();
                                                    }
                                                }
                                            };
                                            // join makes the click wait on the UI thread until the
                                            // web call ends, and it also makes the worker's write
                                            // to pass visible here.
                                            try {
                                                t.start();
                                                t.join();
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            // When the server agrees (1), the local order is reset
                                            // to unsent, its server fields are cleared and
                                            // RECUPERADO_SERVIDOR is set to 1. The order total is
                                            // then added back to the client's credit limit, and
                                            // the order is opened for editing.
                                            if (pass==1) {
                                                result = database.Alterar("pedidos",new String[]{"STATUS","SERVIDOR_DATA_ENVIO","SERVIDOR_PEDIDO","RECUPERADO_SERVIDOR"},new String[]{"0","''","''","1"},"ID="+pedido);
                                                if (result.equals("SUCESSO")) {
                                                    // Example: a total of 150.0 raises this client's
                                                    // LIMITE_CREDITO by 150.0. A failure here only shows
                                                    // a toast, and the order still opens.
                                                    result = database.Executar("UPDATE clientes SET LIMITE_CREDITO=LIMITE_CREDITO+"+total+" WHERE COLABORADOR="+colaborador+" AND EMPRESA="+empresa+" AND MATRICULA="+cliente);
                                                    if (!result.equals("SUCESSO"))
                                                        Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();
                                                    // In this add-items path every existing line of the
                                                    // order is marked BLOQUEADO_EDICAO=1, and its
                                                    // current QTD and CAIXAS are copied into the
                                                    // BLOQUEADO columns.
                                                    result = database.Executar("UPDATE pedidos_produtos SET BLOQUEADO_EDICAO=1, BLOQUEADO_QTD=QTD, BLOQUEADO_CAIXAS=CAIXAS WHERE ID_PEDIDO="+pedido);
                                                    if (!result.equals("SUCESSO"))
                                                        Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_SHORT).show();
                                                    params.putInt("colaborador", colaborador);
                                                    params.putInt("empresa", empresa);
                                                    params.putString("nome", nome);
                                                    params.putInt("pedido", pedido);
                                                    params.putString("ip_conexao", ip_conexao);
                                                    Intent intent = new Intent(PedidosActivity.this, PedidoActivity.class);
                                                    intent.putExtras(params);
                                                    startActivity(intent);
                                                }
                                            }
                                            else
                                                Toast.makeText(getApplicationContext(), "O pedido já foi faturado ou excluido - "+cliente, Toast.LENGTH_SHORT).show();

                                            // The dialog closes whether or not the server agreed.
                                            canCloseDialog(dialog, true);
                                        }
                                    })
                                    .setNegativeButton("Alter/Pedido", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            pass=0;
                                            Thread t = new Thread() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        WebService ws = new WebService();
                                                        // Same flow as Adic/Itens but through PedidoAlterar.
                                                        // On success the order's lines are unlocked and
                                                        // their saved quantity and boxes are cleared, where
                                                        // Adic/Itens locks them.
                                                        pass = ws.PedidoAlterar(colaborador,empresa,servidor_pedido,cliente,ip_conexao);
                                                    } catch (Exception e) {
                                                        e.getMessage();
                                                    }
                                                }
                                            };
                                            try {
                                                t.start();
                                                t.join();
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            if (pass==1) {
                                                result = database.Alterar("pedidos",new String[]{"STATUS","SERVIDOR_DATA_ENVIO","SERVIDOR_PEDIDO","RECUPERADO_SERVIDOR"},new String[]{"0","''","''","1"},"ID="+pedido);
                                                if (result.equals("SUCESSO")) {
                                                    result = database.Executar("UPDATE clientes SET LIMITE_CREDITO=LIMITE_CREDITO+"+total+" WHERE COLABORADOR="+colaborador+" AND EMPRESA="+empresa+" AND MATRICULA="+cliente);
                                                    if (!result.equals("SUCESSO"))
                                                        Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();
                                                    result = database.Executar("UPDATE pedidos_produtos SET BLOQUEADO_EDICAO=0, BLOQUEADO_QTD=0, BLOQUEADO_CAIXAS=NULL WHERE ID_PEDIDO="+pedido);
                                                    if (!result.equals("SUCESSO"))
                                                        Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_SHORT).show();
                                                    params.putInt("colaborador", colaborador);
                                                    params.putInt("empresa", empresa);
                                                    params.putString("nome", nome);
                                                    params.putInt("pedido", pedido);
                                                    params.putString("ip_conexao", ip_conexao);
                                                    Intent intent = new Intent(PedidosActivity.this, PedidoActivity.class);
                                                    intent.putExtras(params);
                                                    startActivity(intent);
                                                }
                                            }
                                            else
                                                Toast.makeText(getApplicationContext(), "O pedido não encontra-se liberado para alteração - "+cliente, Toast.LENGTH_SHORT).show();
                                            canCloseDialog(dialog, true);
                                        }
                                    });
                            AlertDialog alert=builder.create();
                            alert.show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(PedidosActivity.this);
                            builder.setTitle("Pedido não enviado");
                            builder.setMessage(item.getHeadline())
                                    .setCancelable(false)
                                    .setNeutralButton("Voltar", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            canCloseDialog(dialog, true);
                                        }
                                    })
                                    .setNegativeButton("Alter/Form/Entrega", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // AlterarEntrega works on pedido and cliente as this
                                            // long press set them.
                                            AlterarEntrega();
                                            canCloseDialog(dialog, true);
                                        }
                                    })
                                    .setPositiveButton("Excluir", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            rs = database.Consultar("pedidos",new String[]{"DATA_PEDIDO"},"ID="+pedido, null);
                                            if( rs!=null){

                                                SimpleDateFormat formato = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
                                                Date data_pedido = new Date();
                                                try {
                                                    data_pedido = formato.parse(rs.getString(0));
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }

                                                // Deletion is allowed only when the current time
                                                // plus one day is after the order's DATA_PEDIDO.
                                                // Example: an order dated today passes, and one
                                                // dated two days ahead does not. An unparseable date
                                                // leaves data_pedido at the current time, which
                                                // passes.
                                                Calendar calendario = Calendar.getInstance();
                                                calendario.add(Calendar.DATE, 1);
                                                boolean deleta=true;
                                                if(calendario.getTime().after(data_pedido)) deleta=true; else deleta=false;

                                                if(deleta) {
                                                    // Lines are removed before the header, and the
                                                    // header only once the lines are gone. A successful
                                                    // delete reloads the list with the current search.
                                                    result = database.Remover("pedidos_produtos", "ID_PEDIDO=" + pedido);
                                                    if (result.equals("SUCESSO")) {
                                                        result = database.Remover("pedidos", "ID=" + pedido);
                                                        if (result.equals("SUCESSO")) {
                                                            Toast.makeText(getApplicationContext(), "Pedido excluido", Toast.LENGTH_SHORT).show();
                                                            ListaPedidos(t_busca);
                                                        } else
                                                            Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();
                                                    } else
                                                        Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();
                                                }else
                                                    Toast.makeText(getApplicationContext(), "Pedidos só podem ser excluídos após 10 dias", Toast.LENGTH_SHORT).show();
                                            }
                                            canCloseDialog(dialog, true);
                                        }
                                    });
                            AlertDialog alert=builder.create();
                            alert.show();
                        }
                    }
                }
                // Returning true consumes the long press, so the item click handler does not also
                // fire.
                return true;
            }
        });

        // A click opens the order only if products were updated recently enough: the login row's
        // BASE_DADOS_ATUALIZACAO_PRODUTOS must parse, and after 09:30 it must not be older than
        // 09:30 of the current day.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NewsItem item = (NewsItem) listView.getItemAtPosition(position);
                if (item.getId()!=0) {
                    pedido = item.getId();

                    String base_dados_atualizacao_produtos="";
                    rs = database.Consultar("login", new String[]{"BASE_DADOS_ATUALIZACAO_PRODUTOS"}, "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa+" AND NOT BASE_DADOS_ATUALIZACAO_PRODUTOS IS NULL", null);
                    if( rs!=null){
                        base_dados_atualizacao_produtos=rs.getString(0);
                    }

                    SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
                    boolean podecriar = true;

                    Calendar cal = Calendar.getInstance();
                    Date data_ultima_atualizacao = cal.getTime();
                    try {
                        // A missing or unparseable value clears podecriar and blocks opening.
                        data_ultima_atualizacao = format.parse( base_dados_atualizacao_produtos );
                    } catch (ParseException e) {
                        podecriar = false;
                    }

                    if (podecriar) {
                        // cal becomes today at 09:30:00. Example: at 10:15 with a last update
                        // yesterday at 18:00 the order is blocked; with an update today at 09:45,
                        // or at any time before 09:30, it opens.
                        cal.set(Calendar.HOUR_OF_DAY, 9); cal.set(Calendar.MINUTE, 30); cal.set(Calendar.SECOND, 0);

                        Calendar calendario = Calendar.getInstance();
                        calendario.add(Calendar.DATE, 0);
                        if (calendario.getTime().after(cal.getTime())) {
                            Date data_base = cal.getTime();
                            if (data_base.after(data_ultima_atualizacao)) podecriar = false;
                        }
                    }

                    if (podecriar) {
                        params.putInt("colaborador", colaborador);
                        params.putInt("empresa", empresa);
                        params.putString("nome", nome);
                        params.putInt("pedido", pedido);
                        params.putString("ip_conexao", ip_conexao);
                        Intent intent = new Intent(PedidosActivity.this, PedidoActivity.class);
                        intent.putExtras(params);
                        startActivity(intent);
                    }else {
                        // This alert only informs the user; the order is not opened.
                        AlertDialog.Builder builder = new AlertDialog.Builder(PedidosActivity.this);
                        builder.setTitle("ATENÇÃO");
                        builder.setMessage("É preciso fazer a atualização de Produtos para criar um novo pedido")
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        canCloseDialog(dialog, true);
                                    }
                                });
                        AlertDialog alert=builder.create();
                        alert.show();
                    }
                }
            }
        });
    }

    /**
     * State of AlterarEntrega, refilled from the client and neighbourhood rows on each call and
     * read later by the spinner listeners and the Alterar button. turno_entrega is also set by the
     * long-press dialog, so each call here replaces its value.
     */
    public Integer bairro=0, taxa_entrega_isenta, dias_entrega;
    public int turno_entrega_informado, forma_entrega_informado;
    public String data_entrega;
    public int dias_normal, express, dias_express, turno_entrega, entreganodia, dias_entreganodia;
    public double taxa_normal, taxa_express, taxa_entreganodia;
    public String tempo_express, tempo_entreganodia;

    /**
     * Builds and shows a dialog that changes the delivery method, date and shift of order pedido
     * for client cliente. The options come from the client's neighbourhood row in bairros_entrega,
     * today's weekday and the current time, and the chosen values are written to the pedidos row
     * once Alterar passes its checks.
     */
    public void AlterarEntrega(){

        // Reset first, so a client with no row gets no neighbourhood instead of the previous one.
        bairro=0; taxa_entrega_isenta=0; dias_entrega=0;
        // Only indexes 9, 10 and 11 are read from this row; dias_entrega sets how many days ahead
        // normal delivery dates are offered.
        rs = database.Consultar("clientes", new String[]{"NOME_CLIENTE","CODIGO_PESSOAL","MATRICULA","DIA_ATENDIMENTO","HORA_ATENDIMENTO","ESTADO","LIMITE_CREDITO","TOTAL_EM_ABERTO","SEGMENTO_TITULO","BAIRRO","TAXA_ENTREGA_ISENTA","DIAS_ENTREGA"}, "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa+" AND MATRICULA="+cliente, null);
        if( rs!=null){
            bairro=rs.getInt(9);
            taxa_entrega_isenta=rs.getInt(10);
            dias_entrega=rs.getInt(11);
        }

        //seleção de forma de entrega

        // Layout Principal da tela
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(60, 0, 60, 0);

        // Datas exibidas no spinner de datas e os valores correspondentes no formato do banco
        final List<String> datas = new ArrayList<String>();
        final List<String> datas_values = new ArrayList<String>();

        String hInicial="";
        String hFinal="";
        String hFinalNormal="";
        String hInicialEntregaNoDia="";
        String hFinalEntregaNoDia="";

        // datas and datas_values stay aligned by index. Position 0 is the prompt with an empty
        // value, so choosing it leaves data_entrega empty, and the Alterar button then refuses
        // normal delivery.
        data_entrega="";
        datas.add("Selecione a data para entrega");
        datas_values.add("");

        // Reset so that a neighbourhood with no row offers only NORMAL at a zero fee, no dates,
        // and the 08-18h shift.
        taxa_normal=0; dias_normal=0; express=0; taxa_express=0; dias_express=0; tempo_express=""; turno_entrega=0; entreganodia=0; taxa_entreganodia=0; dias_entreganodia=0; tempo_entreganodia="";

        rs = database.Consultar("bairros_entrega", new String[]{"express","taxa","dias","pedido_minimo_express","vlr_lib_tx_expr","taxa_normal","dias_normal","turno_entrega","pedido_minimo_normal","vlr_lib_tx_norm","tempo_express","hInicial","hFinal","tempo_normal","hInicialNormal","hFinalNormal","entreganodia","taxa_entreganodia","dias_entreganodia","pedido_minimo_entreganodia","vlr_lib_tx_entreganodia","tempo_EntregaNoDia","hInicial_EntregaNoDia","hFinal_EntregaNoDia"}, "bairro=" + bairro, null);
        if( rs!=null){

            // Each column is read in its own try, so one bad value falls back to its default
            // without losing the others. The tempo columns map SQL NULL to an empty label.
            try {taxa_normal=rs.getDouble(5);} catch (Exception e){taxa_normal=0;}
            try {dias_normal=rs.getInt(6);} catch (Exception e){dias_normal=0;}
            try {express=rs.getInt(0);} catch (Exception e){express=0;}
            try {taxa_express=rs.getDouble(1);} catch (Exception e){taxa_express=0;}
            try {dias_express=rs.getInt(2);} catch (Exception e){dias_express=0;}
            try {tempo_express=rs.isNull(10)?"":rs.getString(10);} catch (Exception e){tempo_express="";}
            try {turno_entrega=rs.getInt(7);} catch (Exception e){turno_entrega=0;}
            try {hFinalNormal=rs.getString(15);} catch (Exception e){hFinalNormal="";}
            try {hInicial=rs.getString(11);} catch (Exception e){hInicial="";}
            try {hFinal=rs.getString(12);} catch (Exception e){hFinal="";}

            try {entreganodia=rs.getInt(16);} catch (Exception e){entreganodia=0;}
            try {taxa_entreganodia=rs.getDouble(17);} catch (Exception e){taxa_entreganodia=0;}
            try {dias_entreganodia=rs.getInt(18);} catch (Exception e){dias_entreganodia=0;}
            try {tempo_entreganodia=rs.isNull(21)?"":rs.getString(21);} catch (Exception e){tempo_entreganodia="";}
            try {hInicialEntregaNoDia=rs.getString(22);} catch (Exception e){hInicialEntregaNoDia="";}
            try {hFinalEntregaNoDia=rs.getString(23);} catch (Exception e){hFinalEntregaNoDia="";}

        }

        // An exempt client pays no normal or same-day fee; the express fee is kept.
        if (taxa_entrega_isenta==1){
            taxa_normal=0;
            taxa_entreganodia=0;
        }

        // Spinners de data e turno, exibidos apenas na entrega normal
        final Spinner dataentrega;
        final Spinner turnoentrega;

        // The date and shift spinners start hidden and appear only while NORMAL is selected.
        dataentrega = new Spinner(this);
        dataentrega.setVisibility(View.GONE);
        turnoentrega = new Spinner(this);
        turnoentrega.setVisibility(View.GONE);

        // Criando Spinner e definindo Adapter
        List<String> forma_entrega = new ArrayList<String>();
        // Labels and codes are parallel lists: 0 prompt, 1 NORMAL, 2 EXPRESS, 3 HOJE. Express and
        // same-day can be left out, so the spinner position is mapped through this list, not used
        // as the code. Example: with no express, HOJE sits at position 2 but yields code 3.
        final List<Integer> list_forma_entrega_value = new ArrayList<Integer>();
        forma_entrega.add("Selecione a forma de entrega");
        list_forma_entrega_value.add(0);
        forma_entrega.add("NORMAL - R$ "+String.format("%.2f", taxa_normal));
        list_forma_entrega_value.add(1);

        SimpleDateFormat dia = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat sql = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

        //monta horarios disponiveis e dias
        if (express==1){
            Calendar calendario = Calendar.getInstance();
            calendario.add(Calendar.DATE, 0);
            String data_hoje = dia.format(calendario.getTime());
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday).
            int diasemana = calendario.get(Calendar.DAY_OF_WEEK);
            boolean habilitado;

            // dias_express is a code for the set of weekdays on which express delivery is offered
            // today. Examples: 1 is Monday to Friday, 2 adds Saturday, 3 is every day, and 24 to
            // 30 are single days from Monday to Sunday. A code with no clause here enables no day.
            if((dias_express==1 && (diasemana==2 || diasemana==3 || diasemana==4 || diasemana==5 || diasemana==6)) || (dias_express==2 && (diasemana==2 || diasemana==3 || diasemana==4 || diasemana==5 || diasemana==6 || diasemana==7)) || (dias_express==3 && (diasemana==1 || diasemana==2 || diasemana==3 || diasemana==4 || diasemana==5 || diasemana==6 || diasemana==7 )) || (dias_express==4 && (diasemana==3 || diasemana==4 || diasemana==6)) || (dias_express==7 && (diasemana==3 || diasemana==4)) || (dias_express==8 && (diasemana==3 || diasemana==4 || diasemana==5)) || (dias_express==9 && (diasemana==3 || diasemana==4 || diasemana==5 || diasemana==6)) || (dias_express==10 && (diasemana==3 || diasemana==4 || diasemana==5 || diasemana==6 || diasemana==7)) || (dias_express==11 && (diasemana==3 || diasemana==4 || diasemana==5 || diasemana==6 || diasemana==7 || diasemana==1)) || (dias_express==12 && (diasemana==4 || diasemana==5)) || (dias_express==13 && (diasemana==4 || diasemana==5 || diasemana==6)) || (dias_express==14 && (diasemana==4 || diasemana==5 || diasemana==6 || diasemana==7)) || (dias_express==15 && (diasemana==4 || diasemana==5 || diasemana==6 || diasemana==7 || diasemana==1)) || (dias_express==16 && (diasemana==5 || diasemana==6)) || (dias_express==17 && (diasemana==5 || diasemana==6 || diasemana==7)) || (dias_express==18 && (diasemana==5 || diasemana==6 || diasemana==7 || diasemana==1)) || (dias_express==19 && (diasemana==6 || diasemana==7)) || (dias_express==20 && (diasemana==6 || diasemana==7 || diasemana==1)) || (dias_express==21 && (diasemana==3 || diasemana==5)) || (dias_express==22 && (diasemana==3 || diasemana==6)) || (dias_express==23 && (diasemana==2 || diasemana==4 || diasemana==6)) || (dias_express==24 && diasemana==2) || (dias_express==25 && diasemana==3) || (dias_express==26 && diasemana==4) || (dias_express==27 && diasemana==5) || (dias_express==28 && diasemana==6) || (dias_express==29 && diasemana==7) || (dias_express==30 && diasemana==1) || (dias_express==31 && (diasemana==2 || diasemana==6)) || (dias_express==32 && (diasemana==2 || diasemana==5 || diasemana==6)) || (dias_express==33 && (diasemana==3 || diasemana==5 || diasemana==6)) || (dias_express==34 && (diasemana==2 || diasemana==5)) || (dias_express==36 && (diasemana==2 || diasemana==4)) || (dias_express==37 && (diasemana==4 || diasemana==5)) || (dias_express==38 && (diasemana==4 || diasemana==6)) || (dias_express==39 && (diasemana==5 || diasemana==6)) || (dias_express==40 && (diasemana==2 || diasemana==3 || diasemana==6)) || (dias_express==41 && (diasemana==2 || diasemana==3 || diasemana==5)) || (dias_express==42 && (diasemana==2 || diasemana==3 || diasemana==4 || diasemana==6))){
                habilitado=true;
            } else habilitado=false;

            //verifica horário
            try {
                // Past today's hFinal, express is still offered, but its label gets " a/p ",
                // hInicial and "amanhã" appended. Example: hFinal 18:00:00 at 19:05 adds the note.
                // A time that fails to parse skips the note.
                Date hora_final = formato.parse(data_hoje+" "+hFinal);
                // The current time is written with unpadded fields, such as 9:5:3, and parsed back
                // with the same date so it can be compared with hora_final.
                if(formato.parse(data_hoje+" "+calendario.getTime().getHours()+":"+calendario.getTime().getMinutes()+":"+calendario.getTime().getSeconds()).after(hora_final)) tempo_express+=" a/p "+hInicial+" amanhã";
            } catch (ParseException e) {e.printStackTrace();}

            if (habilitado) {
                forma_entrega.add("EXPRESS - R$ " + String.format("%.2f", taxa_express)+" - "+tempo_express.replace(":00:00",":00"));
                list_forma_entrega_value.add(2);
            }
        }

        // Same-day delivery is offered only while the current time is strictly between today's
        // hInicial_EntregaNoDia and hFinal_EntregaNoDia, and a parse failure leaves it hidden.
        // Example: a window of 08:00:00 to 14:00:00 shows HOJE at 11:30 but not at 14:30.
        if (entreganodia==1){
            Calendar calendario = Calendar.getInstance();
            calendario.add(Calendar.DATE, 0);
            String data_hoje = dia.format(calendario.getTime());
            boolean habilitado = false;

            //verifica horário
            Date hora_inicial = new Date();
            Date hora_final = new Date();

            try {
                hora_inicial = formato.parse(data_hoje+" "+hInicialEntregaNoDia);
                hora_final = formato.parse(data_hoje+" "+hFinalEntregaNoDia);

                if(formato.parse(data_hoje+" "+calendario.getTime().getHours()+":"+calendario.getTime().getMinutes()+":"+calendario.getTime().getSeconds()).after(hora_inicial) && formato.parse(data_hoje+" "+calendario.getTime().getHours()+":"+calendario.getTime().getMinutes()+":"+calendario.getTime().getSeconds()).before(hora_final)) habilitado=true;
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (habilitado) {
                forma_entrega.add("HOJE - R$ " + String.format("%.2f", taxa_entreganodia)+" - "+tempo_entreganodia.replace(":00:00",":00"));
                list_forma_entrega_value.add(3);
            }
        }

        ArrayAdapter<String> formas_entrega = new ArrayAdapter<String> (this,android.R.layout.simple_spinner_dropdown_item,forma_entrega);
        Spinner spinnerformas =new Spinner(this);
        spinnerformas.setAdapter(formas_entrega);
        // The selection maps position to code and shows the date and shift spinners only for
        // NORMAL. Hiding them does not clear data_entrega or turno_entrega_informado, but the
        // Alterar button replaces both for codes 2 and 3.
        spinnerformas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                forma_entrega_informado=list_forma_entrega_value.get(position);
                if (forma_entrega_informado==1){
                    dataentrega.setVisibility(View.VISIBLE);
                    turnoentrega.setVisibility(View.VISIBLE);
                }else{
                    dataentrega.setVisibility(View.GONE);
                    turnoentrega.setVisibility(View.GONE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {forma_entrega_informado=0;}
        });
        linearLayout.addView(spinnerformas);

        // calendario starts at the current time and moves forward one day per step, so step p
        // checks the date p days ahead at the current time of day.
        Calendar calendario_amanha = Calendar.getInstance();
        calendario_amanha.add(Calendar.DATE, 1);
        Calendar calendario = Calendar.getInstance();

        // Example: with dias_entrega 3, dias_normal 1 (Monday to Friday) and today a Thursday, the
        // steps give Friday, Saturday and Sunday, and only Friday is listed unless the cutoff
        // below removes it.
        for (int p=1;p<=dias_entrega;p++) {
            boolean habilitado;
            calendario.add(Calendar.DATE, 1);
            int diasemana = calendario.get(Calendar.DAY_OF_WEEK);

            // Same weekday codes as for express, applied here to each candidate date.
            if ((dias_normal == 1 && (diasemana == 2 || diasemana == 3 || diasemana == 4 || diasemana == 5 || diasemana == 6)) || (dias_normal == 2 && (diasemana == 2 || diasemana == 3 || diasemana == 4 || diasemana == 5 || diasemana == 6 || diasemana == 7)) || (dias_normal == 3 && (diasemana == 1 || diasemana == 2 || diasemana == 3 || diasemana == 4 || diasemana == 5 || diasemana == 6 || diasemana == 7)) || (dias_normal == 4 && (diasemana == 3 || diasemana == 4 || diasemana == 6)) || (dias_normal == 7 && (diasemana == 3 || diasemana == 4)) || (dias_normal == 8 && (diasemana == 3 || diasemana == 4 || diasemana == 5)) || (dias_normal == 9 && (diasemana == 3 || diasemana == 4 || diasemana == 5 || diasemana == 6)) || (dias_normal == 10 && (diasemana == 3 || diasemana == 4 || diasemana == 5 || diasemana == 6 || diasemana == 7)) || (dias_normal == 11 && (diasemana == 3 || diasemana == 4 || diasemana == 5 || diasemana == 6 || diasemana == 7 || diasemana == 1)) || (dias_normal == 12 && (diasemana == 4 || diasemana == 5)) || (dias_normal == 13 && (diasemana == 4 || diasemana == 5 || diasemana == 6)) || (dias_normal == 14 && (diasemana == 4 || diasemana == 5 || diasemana == 6 || diasemana == 7)) || (dias_normal == 15 && (diasemana == 4 || diasemana == 5 || diasemana == 6 || diasemana == 7 || diasemana == 1)) || (dias_normal == 16 && (diasemana == 5 || diasemana == 6)) || (dias_normal == 17 && (diasemana == 5 || diasemana == 6 || diasemana == 7)) || (dias_normal == 18 && (diasemana == 5 || diasemana == 6 || diasemana == 7 || diasemana == 1)) || (dias_normal == 19 && (diasemana == 6 || diasemana == 7)) || (dias_normal == 20 && (diasemana == 6 || diasemana == 7 || diasemana == 1)) || (dias_normal == 21 && (diasemana == 3 || diasemana == 5)) || (dias_normal == 22 && (diasemana == 3 || diasemana == 6)) || (dias_normal == 23 && (diasemana == 2 || diasemana == 4 || diasemana == 6)) || (dias_normal == 24 && diasemana == 2) || (dias_normal == 25 && diasemana == 3) || (dias_normal == 26 && diasemana == 4) || (dias_normal == 27 && diasemana == 5) || (dias_normal == 28 && diasemana == 6) || (dias_normal == 29 && diasemana == 7) || (dias_normal == 30 && diasemana == 1) || (dias_normal == 31 && (diasemana == 2 || diasemana == 6)) || (dias_normal == 32 && (diasemana == 2 || diasemana == 5 || diasemana == 6)) || (dias_normal == 33 && (diasemana == 3 || diasemana == 5 || diasemana == 6)) || (dias_normal == 34 && (diasemana == 2 || diasemana == 5)) || (dias_normal == 36 && (diasemana == 2 || diasemana == 4)) || (dias_normal == 37 && (diasemana == 4 || diasemana == 5)) || (dias_normal == 38 && (diasemana == 4 || diasemana == 6)) || (dias_normal == 39 && (diasemana == 5 || diasemana == 6)) || (dias_normal == 40 && (diasemana == 2 || diasemana == 3 || diasemana == 6)) || (dias_normal == 41 && (diasemana == 2 || diasemana == 3 || diasemana == 5)) || (dias_normal == 42 && (diasemana == 2 || diasemana == 3 || diasemana == 4 || diasemana == 6))) {
                habilitado = true;
            } else habilitado = false;

            // Only the step whose instant equals calendario_amanha gets the cutoff check: when the
            // current time is past hFinalNormal, that day is dropped. Example: hFinalNormal
            // 17:00:00 at 17:30 removes that day.
            if (calendario.getTime().equals(calendario_amanha.getTime())) {
                String data_dia = dia.format(calendario.getTime());
                //verifica horário
                try {
                    Date hora_final = formato.parse(data_dia + " " + hFinalNormal);
                    String time = data_dia + " " + calendario.getTime().getHours() + ":" + calendario.getTime().getMinutes() + ":" + calendario.getTime().getSeconds();
                    if(formato.parse(time).after(hora_final)) habilitado=false;
                } catch (ParseException e) { e.printStackTrace(); }
            }

            if (habilitado) {
                // The display text and the stored yyyy-MM-dd value are added together, which keeps
                // the two lists aligned.
                datas.add(dia.format(calendario.getTime()));
                datas_values.add(sql.format(calendario.getTime()));
            }
        }

        dataentrega.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, datas));
        dataentrega.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                data_entrega=datas_values.get(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                data_entrega="";
            }
        });

        linearLayout.addView(dataentrega);

        // -1 means no shift chosen; turnos_entrega and list_turno_entrega_value are parallel
        // lists, like the delivery-method lists.
        turno_entrega_informado = -1;
        List<String> turnos_entrega = new ArrayList<String>();
        final List<Integer> list_turno_entrega_value = new ArrayList<Integer>();
        turnos_entrega.add("Selecione o período para entrega");
        list_turno_entrega_value.add(-1);
        // The neighbourhood's turno_entrega selects which shifts are offered: codes 0 to 3 offer
        // the one shift with that value, 4 offers all four, 5 the first three, 6 values 1 and 3,
        // and 7 values 2 and 3. Any other code offers only the prompt.
        if (turno_entrega==0){
            turnos_entrega.add("08:00 as 18:00hs");
            list_turno_entrega_value.add(0);
        }
        else if (turno_entrega==1){
            turnos_entrega.add("08:00 as 13:00hs");
            list_turno_entrega_value.add(1);
        }else if (turno_entrega==2){
            turnos_entrega.add("13:00 as 18:00hs");
            list_turno_entrega_value.add(2);
        }else if (turno_entrega==3){
            turnos_entrega.add("18:00 as 23:00hs");
            list_turno_entrega_value.add(3);
        }else if (turno_entrega==4){
            turnos_entrega.add("08:00 as 18:00hs");
            list_turno_entrega_value.add(0);
            turnos_entrega.add("08:00 as 13:00hs");
            list_turno_entrega_value.add(1);
            turnos_entrega.add("13:00 as 18:00hs");
            list_turno_entrega_value.add(2);
            turnos_entrega.add("18:00 as 23:00hs");
            list_turno_entrega_value.add(3);
        }else if (turno_entrega==5){
            turnos_entrega.add("08:00 as 18:00hs");
            list_turno_entrega_value.add(0);
            turnos_entrega.add("08:00 as 13:00hs");
            list_turno_entrega_value.add(1);
            turnos_entrega.add("13:00 as 18:00hs");
            list_turno_entrega_value.add(2);
        }else if (turno_entrega==6){
            turnos_entrega.add("08:00 as 13:00hs");
            list_turno_entrega_value.add(1);
            turnos_entrega.add("18:00 as 23:00hs");
            list_turno_entrega_value.add(3);
        }else if (turno_entrega==7){
            turnos_entrega.add("13:00 as 18:00hs");
            list_turno_entrega_value.add(2);
            turnos_entrega.add("18:00 as 23:00hs");
            list_turno_entrega_value.add(3);
        }

        turnoentrega.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, turnos_entrega));
        turnoentrega.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                turno_entrega_informado=list_turno_entrega_value.get(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                turno_entrega_informado=-1;
            }
        });
        linearLayout.addView(turnoentrega);

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Alterar/Forma/Entrega");
        dialog.setView(linearLayout);

        // Every exit calls canCloseDialog: false keeps the dialog open after a failed check so the
        // user can fix the choice, and true lets it close.
        dialog.setCancelable(false).setPositiveButton("Alterar",   new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
                // Caso o usuário não tenha selecionado a forma ou a data para entrega
                if (forma_entrega_informado==0) {
                    Toast.makeText(getApplicationContext(), "Selecione a forma de entrega", Toast.LENGTH_SHORT).show();
                    canCloseDialog(dialog,false);
                }else if ((forma_entrega_informado==1) && (data_entrega.equals(""))) {
                    Toast.makeText(getApplicationContext(), "Selecione a data para entrega", Toast.LENGTH_SHORT).show();
                    canCloseDialog(dialog,false);
                }else {
                    // A NORMAL order with no chosen shift is saved with shift 0.
                    if (turno_entrega_informado==-1) turno_entrega_informado=0;
                    double taxa_escolhida;
                    SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd");

                    // EXPRESS and HOJE ignore the date and shift spinners: the delivery date is
                    // today in yyyy-MM-dd, the shift is 0, and the fee is that option's fee.
                    if(forma_entrega_informado==3) {
                        taxa_escolhida=taxa_entreganodia;
                        turno_entrega_informado=0;
                        Calendar calendario = Calendar.getInstance();
                        calendario.add(Calendar.DATE, 0);
                        data_entrega=formato.format(calendario.getTime());
                    }else if(forma_entrega_informado==2) {
                        taxa_escolhida=taxa_express;
                        turno_entrega_informado=0;
                        Calendar calendario = Calendar.getInstance();
                        calendario.add(Calendar.DATE, 0);
                        data_entrega=formato.format(calendario.getTime());
                    }else
                        taxa_escolhida=taxa_normal;

                    // DATAENTREGA is wrapped in quotes by the caller, as the other Alterar calls
                    // in this class also do for text. Example: NORMAL with fee 12.5, shift 1 and a
                    // chosen date saves FORMA_ENTREGA 1, TAXA_ENTREGA 12.5, TURNO_ENTREGA 1 and
                    // that date.
                    result = database.Alterar("pedidos", new String[]{"FORMA_ENTREGA","TAXA_ENTREGA","TURNO_ENTREGA","DATAENTREGA"}, new String[]{String.valueOf(forma_entrega_informado),String.valueOf(taxa_escolhida),String.valueOf(turno_entrega_informado),"'"+data_entrega+"'"}, "ID="+pedido);

                    if (result.equals("SUCESSO")) {
                        Toast.makeText(getApplicationContext(), "Forma de entrega alterada", Toast.LENGTH_SHORT).show();
                    }else
                        Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();

                    canCloseDialog(dialog,true);
                }
            }
        }).setNegativeButton("Cancelar",new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog,int whichButton){
                canCloseDialog(dialog,true);
            }
        });
        AlertDialog alert = dialog.create();
        alert.show();
    }

    // Controla via reflexão se o diálogo fecha ao clicar no botão
    private void canCloseDialog(DialogInterface dialog, boolean close) {
        Field field = null;
        try {
            // The field is looked up on the superclass of the dialog's runtime class. With false,
            // the dismissal that follows the click leaves the dialog on screen; with true it
            // closes as usual. A reflection error is printed and ignored, and the flag keeps its
            // earlier value.
            field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, close);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Result of the web call, written by the worker thread and read after join; 1 means the server
     * allowed the change.
     */
    public Integer pass;


    /**
     * Called for each radio button of the filter group. op starts at the current filter, so an
     * event from an unchecked button changes nothing.
     */
    public void onRadioButtonClicked(View view) {

        boolean checked = ((RadioButton) view).isChecked();
        Integer op=filtro_pedidos;

        switch(view.getId()) {
            case R.id.radio_pedidos_nao_enviados:
                if (checked)
                    op=0;
                break;
            case R.id.radio_pedidos_enviados:
                if (checked)
                    op=1;
                break;
            case R.id.radio_pedidos_nao_enviados_dia:
                if (checked)
                    op=2;
                break;
            case R.id.radio_pedidos_ecommerce:
                if (checked)
                    op=3;
                break;
        }

        // filtro_pedidos is set before the search box is cleared because clearing it can fire the
        // text watcher, which reloads with the current filter; the explicit call then reloads with
        // an empty search.
        if (filtro_pedidos!=op) {
            filtro_pedidos=op;
            mBusca.setText("");
            ListaPedidos("");
        }
    }

}
