/*
 * Lists the purchase orders of the collaborator and company received in the launching intent,
 * filtered by an order-number prefix typed in a search box, and lets the user open or delete an
 * order. ListaCompras rebuilds the ListView from the local database on every search change and on
 * onStart, and re-attaches the tap and long-press handlers each time. Those handlers share the
 * activity fields rs, pedido and result. A tap forwards the identity extras plus the order number
 * to ComprasItensActivity. A long press deletes the order's items, weighings and order row, in
 * that order, but only when none of its weighings has a server send date.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ComprasActivity extends AppCompatActivity {

    /**
     * One Bundle is reused for every tap; the same keys are overwritten each time before
     * startActivity, so only the latest values travel.
     */
    public Bundle params = new Bundle();
    public DataBase database;
    public String result;
    /**
     * Cursor shared by the list query and the long-press check; each path closes it only when it
     * is non-null.
     */
    public Cursor rs;

    public String nome;
    public String ip_conexao;
    public Integer empresa;
    public Integer colaborador;
    public Integer cliente;
    public Double total;
    public Integer pedido;
    public Integer filtro_compras = 0;

    public EditText mBusca;
    public Integer pass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compras);

        // The intent must carry extras; Bundle.getInt returns 0 for a missing key, so absent ids
        // silently become 0 in every query below.
        Bundle extras = getIntent().getExtras();
        colaborador = extras.getInt("colaborador");
        empresa = extras.getInt("empresa");
        nome = extras.getString("nome");
        ip_conexao = extras.getString("ip_conexao");

        // titulo da activity
        setTitle("Consultar pedidos");

        // conexao
        database = new DataBase(ComprasActivity.this);

        mBusca = findViewById(R.id.busca);
        // Every edit re-runs the query, so typing "12" queries once for "1" and again for "12".
        mBusca.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // chama metodo para preenchimento da listView conforme valor passado na busca
                ListaCompras(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        // Clearing the text fires afterTextChanged, which reloads the list unfiltered; returning
        // false leaves the long press unconsumed.
        mBusca.setOnLongClickListener(new View.OnLongClickListener(){

            public boolean onLongClick(View v){
                mBusca.setText("");
                return false;
            }
        });

    }

    /**
     * Runs again when returning from the screens opened here, so pending-weighing counts reflect
     * changes made there, with the current filter kept.
     */
    @Override
    protected void onStart () {
        super.onStart();

        // chama metodo para preenchimento da listView, mantendo o filtro da busca
        ListaCompras(mBusca.getText().toString());

    }

    /**
     * Rebuilds the whole list for the given search text; an empty string means no filter.
     */
    public void ListaCompras (String busca) {

        // Converts the stored timestamp text from the SQL layout to day/month/year with hours and
        // minutes, dropping the seconds.
        SimpleDateFormat DateFormatSql = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat DateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");

        final ListView listView = findViewById(R.id.listViewCompras);
        // Hidden while the adapter is rebuilt and shown again once it is set.
        listView.setVisibility(View.GONE);

        // creating arraylist to store news items
        List<NewsItem> listNewsData = new ArrayList<NewsItem>();

        // filtro da busca (aspas escapadas para o literal SQL)
        String buscaLike = "";
        // Prefix match on the order number: searching 12 produces PEDIDO LIKE '12%'; accents are
        // removed and a quote such as O'B becomes O''B inside the literal.
        if ( !busca.equals("")) {
            buscaLike = " AND PEDIDO LIKE '"+RemoverAcentos.remover(busca).replace("'", "''")+"%' ";
        }

        // The fourth column counts weighings of this same order (LOTE equals PEDIDO) whose
        // SERVIDOR_DATA_ENVIO is null, i.e. not yet sent; rows come newest ID first.
        rs = database.Consultar(
                "compras",
                new String[]{"PEDIDO", "NFENRNOTA", "NFE_DATA", "(SELECT COUNT(*) FROM compras_pesagens" +
                        " WHERE compras_pesagens.COLABORADOR="+colaborador+" AND compras_pesagens.EMPRESA="+empresa+" AND compras_pesagens.LOTE=compras.PEDIDO" +
                        " AND SERVIDOR_DATA_ENVIO IS NULL) AS TOTAL"},
                "COLABORADOR="+colaborador+" AND EMPRESA="+empresa+buscaLike,
                "ID DESC"
        );
        // A null cursor yields a single placeholder item with id 0, which both click handlers
        // ignore.
        if (rs != null) {
            // The do/while reads the current row before advancing, so the cursor is expected to
            // already sit on its first row.
            do {

                NewsItem item = new NewsItem();
                // The order number becomes the item id and is what the tap and long-press handlers
                // use as the order key.
                item.setId(rs.getInt(0));
                item.setImage(R.drawable.ic_basket);
                item.setHeadline("Pedido Nº " + rs.getString(0));
                String dataFormatoPTBR = "";
                // A null date leaves the text empty, and so does an unparseable one, after its
                // stack trace is printed.
                if (rs.getString(2) != null) {
                    try {
                        Date dt = DateFormatSql.parse(rs.getString(2));
                        dataFormatoPTBR = DateFormat.format(dt);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                item.setReporterName("Nº NFe: "+rs.getString(1)+" - NFe Data: "+dataFormatoPTBR);
                // The pending line is set only for a positive count; for example, 3 gives "3
                // pesagens aguardando envio...".
                if ( rs.getInt(3) > 0 ) {
                    item.setDate(rs.getString(3)+" pesagens aguardando envio...");
                }


                // adding item to the list
                listNewsData.add(item);

            } while (rs.moveToNext());

            rs.close();

        } else {

            NewsItem item = new NewsItem();
            item.setId(0);
            item.setImage(R.drawable.ic_info);
            item.setHeadline("Nenhum pedido");
            item.setReporterName("Nenhum pedido foi encontrado");
            item.setDate("");

            // adding item to the list
            listNewsData.add(item);

        }

        // A new adapter is created on each call, and the listeners below are set again on the same
        // ListView.
        CustomListAdapter adapter = new CustomListAdapter(ComprasActivity.this, listNewsData);
        listView.setAdapter(adapter);

        listView.setVisibility(View.VISIBLE);

        // pressionar o item da lista
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, final View view, int position, long id) {

                // pegando informacoes passadas pelo item
                NewsItem itemNews = (NewsItem) listView.getItemAtPosition(position);
                // Id 0 is the "Nenhum pedido" placeholder, so long-pressing it does nothing.
                if ( itemNews.getId() != 0 ) {

                    // Stored in a field because the dialog's button handler reads it later, after
                    // this method has returned.
                    pedido = itemNews.getId();

                    // Looks for any weighing of this order already sent to the server; a null
                    // result is taken as none, which allows removal.
                    rs = database.Consultar(
                            "compras_pesagens",
                            new String[]{"ID"},
                            "COLABORADOR="+colaborador+" AND EMPRESA="+empresa+" AND LOTE="+pedido+" AND SERVIDOR_DATA_ENVIO IS NOT NULL",
                            null
                    );
                    if (rs == null) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(ComprasActivity.this);
                        builder.setTitle("Remover pedido");
                        builder.setMessage("Confirme a remoção do pedido:\n\n" + itemNews.getHeadline())
                                .setCancelable(false)
                                .setPositiveButton("Remover", new DialogInterface.OnClickListener() {
                                    // Deletes dependents first: items, then weighings, then the
                                    // order itself, each step only if the previous one returned
                                    // "SUCESSO"; a failed step shows the error and leaves earlier
                                    // deletions in place.
                                    public void onClick(DialogInterface dialog, int id) {

                                        // removendo itens do pedido
                                        result = database.Remover("compras_itens", "COLABORADOR=" + colaborador+" AND EMPRESA="+empresa+" AND PEDIDO=" + pedido);
                                        if (result.equals("SUCESSO")) {

                                            // removendo pesagens do pedido
                                            result = database.Remover("compras_pesagens", "COLABORADOR=" + colaborador+" AND EMPRESA="+empresa+" AND LOTE=" + pedido);
                                            if (result.equals("SUCESSO")) {

                                                // removendo pedido
                                                result = database.Remover("compras", "COLABORADOR=" + colaborador+" AND EMPRESA="+empresa+" AND PEDIDO=" + pedido);
                                                if (result.equals("SUCESSO")) {
                                                    // On full success the list is reloaded with the
                                                    // current filter before the dialog is allowed to
                                                    // close.
                                                    Toast.makeText(getApplicationContext(), "Pedido removido", Toast.LENGTH_SHORT).show();

                                                    // chama metodo para preenchimento da listView
                                                    ListaCompras(mBusca.getText().toString());

                                                    // fechando popup
                                                    canCloseDialog(dialog, true);
                                                } else {
                                                    Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();
                                                    // Passing false through canCloseDialog keeps the
                                                    // dialog from closing, so the user can retry or
                                                    // cancel.
                                                    canCloseDialog(dialog, false);
                                                }
                                            } else {
                                                Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();
                                                canCloseDialog(dialog, false);
                                            }
                                        } else {
                                            Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();
                                            canCloseDialog(dialog, false);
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
                        // Weighings already sent block removal; the cursor is closed here because
                        // the dialog branch above never opened one.
                        rs.close();
                        Toast.makeText(getApplicationContext(), "Pedido não pode ser removido, pois possui pesagens enviadas", Toast.LENGTH_LONG).show();
                    }
                }

                // Returning true consumes the long press so the tap handler does not also open the
                // order.
                return true;
            }
        });

        // clicar no item da lista
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // pegando informacoes passadas pelo item
                NewsItem itemNews = (NewsItem) listView.getItemAtPosition(position);
                if ( itemNews.getId() != 0 ) {

                    pedido = itemNews.getId();

                    // The same extras this activity received, plus the chosen order number, are
                    // forwarded to the items screen.
                    params.putInt("colaborador", colaborador);
                    params.putInt("empresa", empresa);
                    params.putString("nome", nome);
                    params.putInt("pedido", pedido);
                    params.putString("ip_conexao", ip_conexao);

                    Intent intent = new Intent(ComprasActivity.this, ComprasItensActivity.class);
                    intent.putExtras(params);

                    startActivity(intent);

                }

            }
        });

    }

    // permite ou impede o fechamento do dialog via campo interno mShowing
    private void canCloseDialog(DialogInterface dialog, boolean canClose){
        // Looks up mShowing on the superclass of the dialog's runtime class and overwrites it; any
        // failure, such as the field not existing, is only printed, and the dialog keeps its
        // normal behaviour.
        try{
            final Field openStateField = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            openStateField.setAccessible(true);
            openStateField.set(dialog, canClose);
        } catch (Exception e){
            e.printStackTrace();
        }
    }


}
