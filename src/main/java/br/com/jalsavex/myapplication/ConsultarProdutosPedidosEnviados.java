/*
 * Shows the products of one order picked on the previous screen. onCreate reads colaborador,
 * empresa, ip_conexao, tabela and the pedido headline from the intent, sets the headline as title
 * and starts BuscaProdutosPedidos at once. That task calls the web service on a nested thread and
 * builds the list from the reply, naming each product from the local produtos table by its CODIGO.
 */
package br.com.jalsavex.myapplication;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class ConsultarProdutosPedidosEnviados extends AppCompatActivity {
    public Bundle params = new Bundle();
    public DataBase database;
    public Cursor rs;
    public Integer colaborador;
    public Integer empresa;
    public String result;
    public String ip_conexao;
    /**
     * tabela id of the tapped order, passed unchanged to the web service.
     */
    public Integer tabela;
    /**
     * Headline of the tapped order. It is used as the screen title, and the order number is parsed
     * from it.
     */
    public String pedido;
    public SoapObject soapobject;
    public boolean running;
    public ProgressDialog BuscaProdutosPedidosProgressDialog;

    private BuscaProdutosPedidos mBuscaProdutosPedidosTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultar_produtos_pedidos_enviados);

        // Variáveis recebidas da tela anterior (bundle)
        Bundle bundle = getIntent().getExtras();
        this.colaborador = bundle.getInt("colaborador");
        this.empresa = bundle.getInt("empresa");
        this.ip_conexao = bundle.getString("ip_conexao");
        this.tabela = bundle.getInt("tabela");
        this.pedido = bundle.getString("pedido");

        this.database = new DataBase(this);
        setTitle(this.pedido);

        // In a fresh activity the task field is still null, so the fetch starts each time the
        // activity is created.
        if (mBuscaProdutosPedidosTask != null) {return;}
        mBuscaProdutosPedidosTask = new BuscaProdutosPedidos();
        mBuscaProdutosPedidosTask.execute();
    }

    /**
     * Single fetch for this order. The service is queried with colaborador, the order number
     * parsed from pedido, tabela and ip_conexao.
     */
    private class BuscaProdutosPedidos extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            soapobject = null;
            // O código do pedido é a parte do título antes de " - "
            String[] partes = pedido.split(" - ");
            Thread thread = new Thread(){
                public void run(){
                    try
                    {
                        WebService webservice = new WebService();
                        // With pedido "123 - name", partes[0] is "123". A headline without " - "
                        // keeps the whole text in partes[0], so Integer.valueOf throws inside this
                        // thread, and the exception leaves soapobject null.
                        soapobject = webservice.ConsultarProdutosPedidosEnviados(colaborador, Integer.valueOf(partes[0]), tabela, ip_conexao);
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

            // Always true, so a failed call is detected only by soapobject still being null in
            // onPostExecute.
            return true;
        }
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            running = true;
            // Janela modal de progresso
            BuscaProdutosPedidosProgressDialog = ProgressDialog.show(ConsultarProdutosPedidosEnviados.this, "Consultar produtos", "Capturando produtos do pedido, aguarde...");
            BuscaProdutosPedidosProgressDialog.setCanceledOnTouchOutside(true);
            BuscaProdutosPedidosProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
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
                ListView listView = findViewById(R.id.listViewProdutosPedidosEnviados);
                // The list stays hidden until an adapter is set, and it remains hidden when
                // soapobject is null.
                listView.setVisibility(ListView.GONE);
                ArrayList<NewsItem> results = new ArrayList<>();
                if(soapobject != null)
                {
                    SoapObject resposta = (SoapObject)soapobject.getProperty(1);
                    if(resposta.getPropertyCount() > 0)
                    {
                        SoapObject linhas = (SoapObject)resposta.getProperty(0);
                        int total = linhas.getPropertyCount();
                        for (int i = 0; i < total; i++)
                        {
                            SoapObject linha = (SoapObject) linhas.getProperty(i);
                            NewsItem item = new NewsItem();
                            // CODIGO must be numeric. It is both the item id and the MATRICULA in
                            // the produtos lookup below.
                            item.setId(Integer.valueOf(linha.getProperty("CODIGO").toString()));
                            item.setImage(R.drawable.ic_basket_box);

                            String tabela = "produtos";
                            String[] colunas = {"NOME_ECOMMERCE"};
                            String condicao = "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa + " AND MATRICULA=" + Integer.valueOf(linha.getProperty("CODIGO").toString());
                            String ordenacao = null;
                            rs = database.Consultar(tabela, colunas, condicao, ordenacao);
                            if(rs != null){
                                // Column 0 is used because NOME_ECOMMERCE is the only column
                                // selected.
                                item.setHeadline(linha.getProperty("CODIGO").toString() + " - " + rs.getString(0));
                                rs.close();
                            }
                            else{item.setHeadline(linha.getProperty("CODIGO").toString() + " (produto " + linha.getProperty("CODIGO").toString() + " não encontrado)");}

                            // Values are shown with two decimals in the default locale, so a QTDE
                            // of "3" appears as "3.00" or "3,00". A non-numeric value throws on
                            // the UI thread.
                            item.setReporterName("Qtd: " + String.format("%.2f", Double.valueOf(linha.getProperty("QTDE").toString())));
                            item.setDate("Valor: R$ " + String.format("%.2f", Double.valueOf(linha.getProperty("PRECO_VENDA").toString())));
                            results.add(item);
                        }
                    }
                    else{
                        // An empty reply set gives a single info placeholder instead of an empty
                        // list.
                        NewsItem item = new NewsItem();
                        item.setId(0);
                        item.setImage(R.drawable.ic_info);
                        item.setHeadline("Nenhum pedido");
                        item.setReporterName("Nenhum pedido encontrado");
                        item.setDate("");
                        results.add(item);
                    }
                    listView.setAdapter(new CustomListAdapter(ConsultarProdutosPedidosEnviados.this, results));
                    listView.setVisibility(ListView.VISIBLE);
                }
                else{Toast.makeText(getApplicationContext(),"Verifique sua conexão de internet",Toast.LENGTH_SHORT).show();}
            }
            else{Toast.makeText(getApplicationContext(),"Verifique sua conexão de internet",Toast.LENGTH_SHORT).show();}

            // Runs on both the success and failure paths, so the dialog closes after every
            // completed fetch and the task field is cleared.
            BuscaProdutosPedidosProgressDialog.dismiss();
            mBuscaProdutosPedidosTask = null;
        }

        @Override
        protected void onCancelled() {
            BuscaProdutosPedidosProgressDialog.dismiss();
            mBuscaProdutosPedidosTask = null;
        }
    }
}
