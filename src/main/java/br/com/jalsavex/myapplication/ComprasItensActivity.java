/*
 * Shows the products of one order, with each product's total weighings and its still-unsent
 * weighings, and uploads the unsent weighings to the server. ListaComprasItens rebuilds the list
 * from compras_itens on every search change and on onStart, and a tap opens
 * ComprasPesagensActivity for that product. EnviarPesagem counts the order's unsent weighings and
 * asks for confirmation. It then starts PesagensEnviar, which sends the weighings one at a time
 * through WebService and stamps each accepted row with the send date and the returned number. The
 * fields rs, pass and result are shared by the list, the counter and the background task, so only
 * one of them should use them at a time.
 */
package br.com.jalsavex.myapplication;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ComprasItensActivity extends AppCompatActivity {

    /**
     * Reused for every tap; keys are overwritten each time before the weighing screen is started.
     */
    public Bundle params = new Bundle();
    public DataBase database;
    public String result;
    public Cursor rs;

    public String nome;
    public String ip_conexao;
    public Integer empresa;
    public Integer colaborador;
    public Double total;
    public Integer pedido;

    public EditText mBusca;
    public Integer pass;
    /**
     * Set true when a send starts and false by the progress dialog's cancel listener.
     */
    public boolean running;
    /**
     * Non-null while a send is running; EnviarPesagem starts a new task only when it is null, and
     * both completion paths reset it.
     */
    private PesagensEnviar mPesagensEnviarTask = null;
    public ProgressDialog PesagensEnviarProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compras_itens);

        // Besides the identity extras, the order number is required here; a missing key reads as
        // 0.
        Bundle extras = getIntent().getExtras();
        colaborador = extras.getInt("colaborador");
        empresa = extras.getInt("empresa");
        nome = extras.getString("nome");
        pedido = extras.getInt("pedido");
        ip_conexao = extras.getString("ip_conexao");

        // titulo da activity
        setTitle("Pedido Nº "+pedido);

        // conexao
        database = new DataBase(ComprasItensActivity.this);

        mBusca = findViewById(R.id.busca);
        // Every edit re-runs the product query with the new text.
        mBusca.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // chama metodo para preenchimento da listView conforme valor passado na busca
                ListaComprasItens(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        // Clearing the box triggers afterTextChanged, reloading the unfiltered list; false leaves
        // the long press unconsumed.
        mBusca.setOnLongClickListener(new View.OnLongClickListener(){

            public boolean onLongClick(View v){
                mBusca.setText("");
                return false;
            }
        });
    }

    /**
     * Refreshes the counts after returning from the weighing screen, keeping the current search
     * text.
     */
    @Override
    protected void onStart () {
        super.onStart();

        // chama metodo para preenchimento da listView, mantendo o filtro da busca
        ListaComprasItens(mBusca.getText().toString());

    }

    /**
     * Rebuilds the product list for this order; an empty search means no filter.
     */
    public void ListaComprasItens (String busca) {

        final ListView listView = findViewById(R.id.listViewComprasItens);
        listView.setVisibility(View.GONE);

        // creating arraylist to store news items
        List<NewsItem> listNewsData = new ArrayList<NewsItem>();

        // filtro da busca (aspas escapadas para o literal SQL)
        String buscaLike = "";
        // Substring match on either the product code or its name: searching cx gives '%cx%' on
        // PRODUTO or NOME_ECOMMERCE, with accents removed and quotes doubled.
        if ( !busca.equals("")) {
            String buscaSql = RemoverAcentos.remover(busca).replace("'", "''");
            buscaLike = " AND ( PRODUTO LIKE '%"+buscaSql+"%' " +
                    "OR NOME_ECOMMERCE LIKE '%"+buscaSql+"%' ) ";
        }

        // Two correlated counts per product in this order, matched through MATRICULA equal to
        // PRODUTO: all weighings, and those with no server send date. Rows are sorted by name.
        rs = database.Consultar(
                "compras_itens",
                new String[]{"PRODUTO", "QTDE", "NOME_ECOMMERCE", "(SELECT COUNT(*) FROM compras_pesagens" +
                        " WHERE compras_pesagens.COLABORADOR="+colaborador+" AND compras_pesagens.EMPRESA="+empresa+" AND compras_pesagens.LOTE="+pedido+
                        " AND compras_pesagens.MATRICULA=compras_itens.PRODUTO) AS PESAGENS", "(SELECT COUNT(*) FROM compras_pesagens" +
                        " WHERE compras_pesagens.COLABORADOR="+colaborador+" AND compras_pesagens.EMPRESA="+empresa+" AND compras_pesagens.LOTE="+pedido+
                        " AND compras_pesagens.MATRICULA=compras_itens.PRODUTO AND SERVIDOR_DATA_ENVIO IS NULL) AS PESAGENS_NAO_ENVIADAS"},
                "COLABORADOR="+colaborador+" AND EMPRESA="+empresa+" AND PEDIDO="+pedido+buscaLike,
                "NOME_ECOMMERCE ASC"
        );
        if (rs != null) {
            do {

                NewsItem item = new NewsItem();
                item.setId(rs.getInt(0));
                // The icon distinguishes products with no weighings from those with at least one.
                if ( rs.getInt(3) == 0 ) {
                    item.setImage(R.drawable.ic_box_abridor);
                } else {
                    item.setImage(R.drawable.ic_box);
                }
                // Headline is "code - name", and the id is the product code used when opening the
                // weighing screen.
                item.setHeadline(rs.getString(0)+" - "+rs.getString(2));
                item.setReporterName("Qtde: "+rs.getString(1)+" - Pesagens: "+rs.getInt(3));
                // Pending line only for a positive count, for example "2 pesagens aguardando
                // envio...".
                if ( rs.getInt(4) > 0 ) {
                    item.setDate(rs.getString(4)+" pesagens aguardando envio...");
                }

                // adding item to the list
                listNewsData.add(item);

            } while (rs.moveToNext());

            rs.close();

        } else {

            // Placeholder with id 0, which both click handlers skip.
            NewsItem item = new NewsItem();
            item.setId(0);
            item.setImage(R.drawable.ic_info);
            item.setHeadline("Nenhum produto");
            item.setReporterName("Nenhum produto foi encontrado");
            item.setDate("");

            // adding item to the list
            listNewsData.add(item);

        }

        CustomListAdapter adapter = new CustomListAdapter(ComprasItensActivity.this, listNewsData);
        listView.setAdapter(adapter);

        listView.setVisibility(View.VISIBLE);

        // pressionar o item da lista
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, final View view, int position, long id) {

                // pegando informacoes passadas pelo item
                NewsItem itemNews = (NewsItem) listView.getItemAtPosition(position);
                if ( itemNews.getId() != 0 ) {

                }

                // Returning true consumes the long press so the tap handler does not also open the
                // product.
                return true;
            }
        });

        // clicar no item da lista
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // pegando informacoes passadas pelo item
                NewsItem itemNews = (NewsItem) listView.getItemAtPosition(position);
                // Id 0 is the "Nenhum produto" placeholder, which opens nothing.
                if ( itemNews.getId() != 0 ) {

                    // Product code taken from the item id, passed on together with the order and
                    // identity extras.
                    Integer produto = itemNews.getId();

                    params.putInt("colaborador", colaborador);
                    params.putInt("empresa", empresa);
                    params.putString("nome", nome);
                    params.putInt("pedido", pedido);
                    params.putInt("produto", produto);
                    params.putString("ip_conexao", ip_conexao);

                    Intent intent = new Intent(ComprasItensActivity.this, ComprasPesagensActivity.class);
                    intent.putExtras(params);

                    startActivity(intent);

                }

            }
        });

    }

    /**
     * Takes a View, the signature of a layout onClick handler, and counts the order's unsent
     * weighings into pass; a null cursor leaves the count at 0.
     */
    public void EnviarPesagem (View v) {

        // confere se tem pesagens nao enviadas
        pass = 0;
        rs = database.Consultar(
                "compras_pesagens",
                new String[]{"COUNT(*) AS TOTAL"},
                "COLABORADOR="+colaborador+" AND EMPRESA="+empresa+" AND LOTE="+pedido+" AND SERVIDOR_DATA_ENVIO IS NULL",
                "MATRICULA ASC, ID ASC"
        );
        if (rs != null) {
            pass = rs.getInt(0);
            rs.close();
        }

        // With 5 unsent weighings the message reads "Confirma o envio de 5 pesagens não enviadas?"
        // followed by the order number.
        if ( pass > 0 ) {

            AlertDialog.Builder builder = new AlertDialog.Builder(ComprasItensActivity.this);
            builder.setTitle("Enviar pesagem");
            builder.setMessage("Confirma o envio de "+pass+" pesagens não enviadas?"+
                    "\n\nPedido Nº "+pedido+"\n")
                    .setCancelable(false)
                    .setPositiveButton("Enviar", new DialogInterface.OnClickListener() {
                        // Starts a task only when none is running, so confirming again mid-send
                        // does not launch a second upload.
                        public void onClick(DialogInterface dialog, int id) {
                            // fecha popup
                            canCloseDialog(dialog, true);

                            // inicia o envio das pesagens
                            if (mPesagensEnviarTask == null) {
                                mPesagensEnviarTask = new PesagensEnviar();
                                mPesagensEnviarTask.execute();
                            }

                        }
                    })
                    .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            canCloseDialog(dialog, true);
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();

        } else {
            Toast.makeText(getApplicationContext(), "Nenhuma pesagem pendente de envio", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Uploads run in doInBackground, while onPreExecute and onPostExecute show and close the
     * blocking progress dialog and report the outcome.
     */
    private class PesagensEnviar extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {

            // The timestamp is taken once, so every row sent in one run gets the same send date.
            SimpleDateFormat DateFormatSql = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date currentDate = new Date();

            // Same filter as the count in EnviarPesagem, walked by product and then by ID.
            rs = database.Consultar(
                    "compras_pesagens",
                    new String[]{"ID", "MATRICULA", "PESO", "VALIDADE"},
                    "COLABORADOR="+colaborador+" AND EMPRESA="+empresa+" AND LOTE="+pedido+" AND SERVIDOR_DATA_ENVIO IS NULL",
                    "MATRICULA ASC, ID ASC"
            );
            if (rs != null) {
                do {
                    // Reset for each row so a previous row's positive result cannot count as
                    // success for this one.
                    pass = 0;
                    final Integer ID = rs.getInt(0);
                    final Integer MATRICULA = rs.getInt(1);
                    final String PESO = rs.getString(2);
                    final String VALIDADE = rs.getString(3);

                    // The network call runs in its own thread that is joined at once, so rows are
                    // sent strictly one after another and this loop waits for each reply.
                    Thread td = new Thread() {
                        public void run() {
                            try {

                                WebService ws = new WebService();
                                // pass takes the service's return value; an exception leaves it at
                                // 0, which is then treated as failure.
                                pass = ws.ComprasPesagensEnviar (colaborador, empresa, pedido, MATRICULA, PESO, VALIDADE, ip_conexao);

                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }
                    };
                    try {
                        td.start();
                        td.join();
                    } catch (InterruptedException e) {
                        e.getMessage();
                    }

                    // A positive reply is stored as SERVIDOR_NUMERO_CAIXA together with the quoted
                    // send date, which takes the row out of the unsent filter.
                    if (pass > 0) {

                        result = database.Alterar(
                                "compras_pesagens",
                                new String[]{"SERVIDOR_DATA_ENVIO", "SERVIDOR_NUMERO_CAIXA"},
                                new String[]{"'"+DateFormatSql.format(currentDate)+"'", String.valueOf(pass)},
                                "ID="+ID
                        );

                    } else {
                        // The first failure marks pass as -1 and stops the loop; later rows stay
                        // unsent for a retry.
                        pass = -1;
                        break;
                    }
                } while (rs.moveToNext());
                rs.close();
            }

            // Always reports success, so onPostExecute decides the outcome from pass: a positive
            // number if the loop finished, -1 if it broke out early.
            return true;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Marks the send as running for as long as the progress dialog is shown.
            running = true;

            PesagensEnviarProgressDialog = ProgressDialog.show(ComprasItensActivity.this, "Enviar pesagens", "Enviando pesagens, aguarde...");
            // Not cancelable, so the screen behind, which reuses rs and pass, stays blocked while
            // the send loop runs.
            PesagensEnviarProgressDialog.setCancelable(false);
            // Clears the running flag if the progress dialog is ever cancelled.
            PesagensEnviarProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    running = false;
                }
            });

        }

        @Override
        protected void onPostExecute(final Boolean success) {

            // pass still holds the last row's result, so a positive value means the loop ended
            // without a failed row.
            if (success) {

                if ( pass > 0 ) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ComprasItensActivity.this);
                    builder.setTitle("Pesagens enviadas");
                    builder.setMessage("Todas as pesagens foram enviadas com sucesso")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    canCloseDialog(dialog, true);
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ComprasItensActivity.this);
                    builder.setTitle("Atenção");
                    builder.setMessage("Algumas pesagens não foram enviadas, tente enviá-las novamente")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    canCloseDialog(dialog, true);
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }

                // atualiza a tela
                ListaComprasItens(mBusca.getText().toString());

            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(ComprasItensActivity.this);
                builder.setTitle("Atenção");
                builder.setMessage(R.string.msg_envio_pedido_erro_conexao)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                canCloseDialog(dialog, true);
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();

            }

            // Clears the task reference so a later EnviarPesagem can start a new run.
            mPesagensEnviarTask = null;

            // fecha o progressbar
            PesagensEnviarProgressDialog.dismiss();

        }

        @Override
        protected void onCancelled() {
            // Same cleanup as a normal finish, so a cancelled run does not block future sends.
            mPesagensEnviarTask = null;

            // fecha o progressbar
            PesagensEnviarProgressDialog.dismiss();
        }

    }

    // permite ou impede o fechamento do dialog via campo interno mShowing
    private void canCloseDialog(DialogInterface dialog, boolean canClose){
        // Looks up mShowing on the superclass of the dialog's runtime class and overwrites it; any
        // failure is only printed, and the dialog keeps its normal behaviour.
        try{
            final Field openStateField = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            openStateField.setAccessible(true);
            openStateField.set(dialog, canClose);
        } catch (Exception e){
            e.printStackTrace();
        }
    }


}
