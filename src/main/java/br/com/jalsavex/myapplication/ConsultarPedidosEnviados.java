/*
 * Lets the user pick a client and a delivery date, then asks the server through WebService for
 * matching orders in two chained steps. BuscaPrefaturados fetches pre-invoiced orders and, in its
 * onPostExecute, starts BuscaFaturados to fetch invoiced ones. Both tasks write the SOAP reply
 * into the shared soapobject field and append rows to the shared results list. ConsultarPedidos
 * clears that list at the start of each search, and ExibePedidos renders it only after the second
 * step. The local clientes table fills the spinner and names the client of each returned order,
 * and tapping an order opens ConsultarProdutosPedidosEnviados.
 */
package br.com.jalsavex.myapplication;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class ConsultarPedidosEnviados extends AppCompatActivity {
    /**
     * Reused for every order click, each of which overwrites the same five keys (colaborador,
     * empresa, ip_conexao, tabela, pedido) before starting the product screen.
     */
    public Bundle params = new Bundle();
    public Spinner mClientes;
    public EditText mData;
    public DataBase database;
    public Cursor rs;
    public Integer colaborador;
    public Integer empresa;
    public String result;
    public String ip_conexao;
    public Integer cliente;
    /**
     * Delivery date text as it appears in the field (dd/MM/yyyy). ConsultarPedidos stores it only
     * after it parses, and both background threads read it.
     */
    public String data;
    /**
     * Holds the items from both search steps. It is cleared only in ConsultarPedidos, so the
     * pre-invoiced rows are still present when the invoiced ones are appended after them.
     */
    public ArrayList<NewsItem> results;
    /**
     * Reply of the latest web service call. Each doInBackground resets it to null first, so a
     * thread that throws leaves null and onPostExecute shows the connection toast instead of stale
     * rows.
     */
    public SoapObject soapobject;
    public ListView listView;
    public boolean running;
    public ProgressDialog prefaturadosProgressDialog;
    public ProgressDialog faturadosProgressDialog;

    /**
     * Non-null while a pre-invoiced search is in progress. ConsultarPedidos returns early in that
     * case, so repeated taps do not start parallel searches.
     */
    private BuscaPrefaturados mBuscaPrefaturadosTask = null;
    private BuscaFaturados mBuscaFaturadosTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultar_pedidos_enviados);

        // Variáveis recebidas da tela anterior (bundle)
        Bundle bundle = getIntent().getExtras();
        this.colaborador = bundle.getInt("colaborador");
        this.empresa = bundle.getInt("empresa");
        this.ip_conexao = bundle.getString("ip_conexao");

        this.database = new DataBase(this);

        setTitle("Consultar entrega de pedidos no servidor");

        this.results = new ArrayList<>();
        // Elementos da tela
        this.listView = findViewById(R.id.listViewPedidosEnviados);
        this.mClientes = findViewById(R.id.clientes);
        this.mData = findViewById(R.id.data);
        // Mask formats typed digits into the ##/##/#### pattern that ConsultarPedidos later parses
        // as dd/MM/yyyy.
        mData.addTextChangedListener(Mask.insert("##/##/####", mData));
        mData.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View v) {
                mData.setText("");
                // Returning false leaves the long click unconsumed, so the view's default
                // long-press handling still runs after the field is emptied.
                return false;
            }
        });

        // Monta clientes (Spinner)
        List<String> list = new ArrayList<String>();
        // Parallel to list: index i holds the MATRICULA for the name at index i, and index 0 holds
        // 0 for the "all clients" entry.
        final List list_value = new ArrayList();
        String tabela = "clientes";
        String[] colunas = {"MATRICULA", "NOME_CLIENTE"};
        // Restricts the spinner to clients of this colaborador and empresa. The values are
        // concatenated straight into the SQL condition.
        String condicao = "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa;
        String ordenacao = "NOME_CLIENTE ASC";
        // cliente starts at 0, so a search run before any spinner callback covers all clients.
        list.add("Todos os clientes"); list_value.add(0); cliente = 0;
        rs = database.Consultar(tabela, colunas, condicao, ordenacao);
        if(rs != null){
            do {
                list.add(rs.getString(1));
                list_value.add(rs.getInt(0));
            } while(rs.moveToNext());
            rs.close();
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, list);
        mClientes.setAdapter(dataAdapter);
        mClientes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
                // Spinner position 3 maps to list_value.get(3), the MATRICULA from the third
                // cursor row, because position 0 is the "all" entry.
                cliente = (Integer) list_value.get(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                cliente = 0;
            }
        });
        // Fim Spinner
    }

    public void ExibePedidos(){
        // An empty list after both steps means no rows came back from either call. A placeholder
        // with id 0 is shown, and the click handler below ignores id 0.
        if(results.isEmpty()) {
            NewsItem item = new NewsItem();
            item.setId(0);
            item.setImage(R.drawable.ic_info);
            item.setHeadline("Nenhum pedido encontrado");
            item.setReporterName("Nenhum pedido foi encontrado");
            item.setDate("");
            results.add(item);
        }

        listView.setAdapter(new CustomListAdapter(this, results));
        listView.setVisibility(ListView.VISIBLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Id 0 marks the placeholder. Any other id is the tabela value sent by the server,
                // and it opens the product screen.
                NewsItem item = (NewsItem) listView.getItemAtPosition(position);
                if(item.getId() != 0){
                    params.putInt("colaborador", colaborador);
                    params.putInt("empresa", empresa);
                    params.putString("ip_conexao", ip_conexao);
                    params.putInt("tabela", item.getId());
                    // A headline such as "123 - name" is what the product screen splits on " - "
                    // to get the order number 123.
                    params.putString("pedido", item.getHeadline());
                    Intent produtos = new Intent(ConsultarPedidosEnviados.this, ConsultarProdutosPedidosEnviados.class);
                    produtos.putExtras(params);
                    startActivity(produtos);
                }
            }
        });
    }
    // DatePicker: PEDIDOS
    public void DatePicker_DataEntrega(View view){
        Calendar now=Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DATE);
        final DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener(){
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                // Writes the chosen date only while the picker view is on screen.
                if (view.isShown()) {
                    String dia = String.valueOf(selectedDay);
                    // DatePicker months are 0-based, so 1 is added. Day 5 with month index 2
                    // becomes "05" and "03" after the zero-padding below.
                    String mes = String.valueOf(selectedMonth + 1);
                    String ano = String.valueOf(selectedYear);
                    if(dia.length() < 2){dia = "0" + dia;}
                    if(mes.length() < 2){mes = "0" + mes;}
                    mData.setText("");
                    mData.setText(dia + "/" + mes + "/" + ano);
                }
            }
        };
        // The dialog opens on today's date, not on the value already in the field.
        DatePickerDialog frame = new DatePickerDialog(this, datePickerListener, year,month,day);
        frame.show();
    }
    public void ConsultarPedidos(View view) {
        results.clear();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard before searching: it hides the keyboard if shown and shows it
        // if hidden.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        this.data = mData.getText().toString();
        // With the default lenient parsing, out-of-range values such as day 31 in February roll
        // over into a valid date. Text that does not parse, such as an empty or partial field,
        // leaves dataChk null and only shows the toast.
        SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
        Date dataChk = null;
        try {
            dataChk = formato.parse(this.data);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(dataChk == null){
            Toast.makeText(getApplicationContext(),"Atenção! Informe a data de entrega", Toast.LENGTH_SHORT).show();
        }
        else{
            if (mBuscaPrefaturadosTask != null) {return;}
            mBuscaPrefaturadosTask = new BuscaPrefaturados();
            // Starts step 1 only. Step 2 is chained from BuscaPrefaturados.onPostExecute, not
            // started here.
            mBuscaPrefaturadosTask.execute();
        }
    }

    /**
     * Step 2 of the search: fetches invoiced orders for the same cliente and data, appends them
     * after the step 1 rows, and then renders the list.
     */
    private class BuscaFaturados extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            soapobject = null;

            // The SOAP call runs on a nested thread that doInBackground joins, so the task's
            // worker blocks until it ends. Any exception inside the thread is swallowed and leaves
            // soapobject null.
            Thread thread = new Thread(){
                public void run(){
                    try
                    {
                        WebService webservice = new WebService();
                        soapobject = webservice.ConsultarPedidosFaturados(colaborador, cliente, data, ip_conexao);
                    }
                    catch (Exception e) { e.getMessage(); }
                }};

            try
            {
                thread.start();
                thread.join();
            }
            catch(InterruptedException e)
            {
                e.getMessage();
            }
            // success is always true, so a failed call surfaces only as a null soapobject in
            // onPostExecute.
            return true;
        }
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            running = true;
            // Janela modal de progresso
            faturadosProgressDialog = ProgressDialog.show(ConsultarPedidosEnviados.this, "Procurando pedidos", "Passo 2 de 2 - Pedidos faturados, aguarde...");
            // Tapping outside closes the dialog, and the listener below then sets running to
            // false.
            faturadosProgressDialog.setCanceledOnTouchOutside(true);
            faturadosProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    running = false;
                }
            });
        }

        // Mostra o resultado na tela
        @Override
        protected void onPostExecute(final Boolean success) {
            if (success) {
                if(soapobject != null)
                {
                    // Rows are read from property 1 of the reply and then from its first child.
                    // Each child of that is one order with the fields tabela, CLIENTE, PEDIDO,
                    // DATA and DATAENTREGA.
                    SoapObject resposta = (SoapObject)soapobject.getProperty(1);
                    if(resposta.getPropertyCount() > 0)
                    {
                        SoapObject linhas = (SoapObject)resposta.getProperty(0);
                        int total = linhas.getPropertyCount();
                        for (int i = 0; i < total; i++)
                        {
                            SoapObject linha = (SoapObject) linhas.getProperty(i);
                            NewsItem item = new NewsItem();
                            item.setId(Integer.valueOf(linha.getProperty("tabela").toString()));
                            item.setImage(R.drawable.ic_basket);
                            // Consulta se nome do cliente existe na base local.
                            String tabela = "clientes";
                            String[] colunas = {"MATRICULA", "NOME_CLIENTE"};
                            // CLIENTE is trimmed before Integer.valueOf, so " 42 " becomes 42. A
                            // non-numeric value throws here, on the UI thread.
                            String condicao = "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa + " AND MATRICULA=" + Integer.valueOf(linha.getProperty("CLIENTE").toString().trim());
                            String ordenacao = "NOME_CLIENTE ASC";
                            rs = database.Consultar(tabela, colunas, condicao, ordenacao);
                            // A null cursor means the client is not in the local table. The
                            // headline then shows the raw code, e.g. "123 (Cliente 42 não
                            // encontrado)".
                            if(rs != null){
                                item.setHeadline(linha.getProperty("PEDIDO").toString() + " - " + rs.getString(1));
                                rs.close();
                            }
                            else{item.setHeadline(linha.getProperty("PEDIDO").toString() + " (Cliente " + linha.getProperty("CLIENTE").toString() + " não encontrado)");}
                            item.setReporterName("Data pedido: " + linha.getProperty("DATA").toString());
                            item.setDate("Data de entrega: " + linha.getProperty("DATAENTREGA").toString());
                            results.add(item);
                        }
                    }
                }
                else{Toast.makeText(getApplicationContext(),"Verifique sua conexão de internet",Toast.LENGTH_SHORT).show();}
            }
            else{Toast.makeText(getApplicationContext(),"Verifique sua conexão de internet",Toast.LENGTH_SHORT).show();}

            // The task field is cleared so a later search can start. ExibePedidos runs even after
            // a failed call, so step 1 rows or the placeholder are still shown.
            faturadosProgressDialog.dismiss();
            mBuscaFaturadosTask = null;
            ExibePedidos();
        }

        @Override
        protected void onCancelled() {
            faturadosProgressDialog.dismiss();
            mBuscaFaturadosTask = null;
        }
    }
    /**
     * Step 1 of the search: the same flow as BuscaFaturados, but it calls
     * ConsultarPedidosPreFaturados and starts step 2 instead of rendering the list.
     */
    private class BuscaPrefaturados extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            // Reset so a reply left over from a previous search is never read as this step's
            // result.
            soapobject = null;

            Thread thread = new Thread(){
                public void run(){
                    try
                    {
                        WebService webservice = new WebService();
                        soapobject = webservice.ConsultarPedidosPreFaturados(colaborador, cliente, data, ip_conexao);
                    }
                    catch (Exception e) { e.getMessage(); }
                }};

            try
            {
                thread.start();
                thread.join();
            }
            catch(InterruptedException e)
            {
                e.getMessage();
            }
            return true;
        }
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            running = true;
            // Janela modal de progresso
            prefaturadosProgressDialog = ProgressDialog.show(ConsultarPedidosEnviados.this, "Procurando pedidos", "Passo 1 de 2 - Pedidos pré-faturados, aguarde...");
            prefaturadosProgressDialog.setCanceledOnTouchOutside(true);
            prefaturadosProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    running = false;
                }
            });
        }

        // Acrescenta os pedidos pré-faturados e em seguida busca os faturados
        @Override
        protected void onPostExecute(final Boolean success) {
            if (success) {
                if(soapobject != null)
                {
                    // Parses rows exactly as BuscaFaturados.onPostExecute does, so a change to the
                    // reply layout must be made in both.
                    SoapObject resposta = (SoapObject)soapobject.getProperty(1);
                    if(resposta.getPropertyCount() > 0)
                    {
                        SoapObject linhas = (SoapObject)resposta.getProperty(0);
                        int total = linhas.getPropertyCount();
                        for (int i = 0; i < total; i++)
                        {
                            SoapObject linha = (SoapObject) linhas.getProperty(i);
                            NewsItem item = new NewsItem();
                            item.setId(Integer.valueOf(linha.getProperty("tabela").toString()));
                            item.setImage(R.drawable.ic_basket);
                            // Consulta se nome do cliente existe na base local.
                            String tabela = "clientes";
                            String[] colunas = {"MATRICULA", "NOME_CLIENTE"};
                            String condicao = "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa + " AND MATRICULA=" + Integer.valueOf(linha.getProperty("CLIENTE").toString().trim());
                            String ordenacao = "NOME_CLIENTE ASC";
                            rs = database.Consultar(tabela, colunas, condicao, ordenacao);
                            if(rs != null){
                                item.setHeadline(linha.getProperty("PEDIDO").toString() + " - " + rs.getString(1));
                                rs.close();
                            }
                            else{item.setHeadline(linha.getProperty("PEDIDO").toString() + " (Cliente " + linha.getProperty("CLIENTE").toString() + " não encontrado)");}
                            item.setReporterName("Data pedido: " + linha.getProperty("DATA").toString());
                            item.setDate("Data de entrega: " + linha.getProperty("DATAENTREGA").toString());
                            results.add(item);
                        }
                    }
                }
                else{Toast.makeText(getApplicationContext(),"Verifique sua conexão de internet",Toast.LENGTH_SHORT).show();}
            }
            else{Toast.makeText(getApplicationContext(),"Verifique sua conexão de internet",Toast.LENGTH_SHORT).show();}

            prefaturadosProgressDialog.dismiss();
            mBuscaPrefaturadosTask = null;
            // Step 2 starts even when step 1 failed, so invoiced orders are still fetched after a
            // connection toast. The guard skips it only if a step 2 task already exists.
            if (mBuscaFaturadosTask != null) {return;}
            mBuscaFaturadosTask = new BuscaFaturados();
            mBuscaFaturadosTask.execute();
        }

        @Override
        protected void onCancelled() {
            prefaturadosProgressDialog.dismiss();
            mBuscaPrefaturadosTask = null;
        }
    }
}
