/*
 * Lists the promotions stored in the local database for the colaborador and empresa received in
 * the launching Intent, filters them by the search box text, and lets the user open, delete or
 * create one. ListaPromocoes rebuilds the whole ListView and rebinds its click handlers, and it
 * runs on every text change, on every onStart and after each delete. Opening or creating a
 * promotion sends colaborador, empresa, ip_conexao and the promotion id to PromocaoActivity
 * through the shared params Bundle. The dialogs use canCloseDialog to stay open on an empty title
 * and to close again afterwards.
 */
package br.com.jalsavex.myapplication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PromocoesActivity extends AppCompatActivity {

    /**
     * Reused for every PromocaoActivity launch; each launch writes the same four keys again before
     * sending them.
     */
    public Bundle params = new Bundle();
    /**
     * Holds the latest query cursor; each path that reads it closes it straight after, so it is
     * not kept between calls.
     */
    public Cursor rs;
    public DataBase database;

    /**
     * Filled once in onCreate from the extras and used in every WHERE clause, so each query only
     * sees rows of this colaborador and empresa.
     */
    public Integer colaborador;
    public Integer empresa;
    public String ip_conexao;

    public EditText mBusca;
    /**
     * Status text returned by DataBase writes; only the exact string SUCESSO counts as success,
     * and anything else is shown to the user.
     */
    public String result;
    public Double total;

    /**
     * Id of the row last clicked; the delete dialog reads it when Sim is pressed, after the long
     * click that set it.
     */
    public Integer promocao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promocoes);

        Bundle extras = getIntent().getExtras();

        // getInt yields 0 when a key is absent from the extras.
        colaborador = extras.getInt("colaborador");
        empresa     = extras.getInt("empresa");
        ip_conexao  = extras.getString("ip_conexao");

        setTitle("Consultar Promoções");

        database = new DataBase(this);

        mBusca = findViewById(R.id.busca);

        // using addTextChangedListener to detect text entered in the EditText
        mBusca.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit, including the clearing done by the long click below, reruns the query
                // with the full current text.
                ListaPromocoes(editable.toString());
            }
        });

        mBusca.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                mBusca.setText("");
                // Returning false leaves the long click unconsumed, so the EditText's own
                // long-click handling still runs after the text is cleared.
                return false;
            }
        });

    }
    @Override
    protected void onStart() {
        super.onStart();
        // The list is rebuilt every time the screen becomes visible, so edits made in
        // PromocaoActivity show on return. The search text still shown keeps filtering the list.
        ListaPromocoes(mBusca.getText().toString());
    }

    /**
     * Builds an optional title filter, queries matching rows newest first, maps each to a
     * NewsItem, then sets a new adapter and both click listeners; an empty busca means no filter.
     */
    public void ListaPromocoes(String busca) {

        SimpleDateFormat DateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat DateTimeView = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        // Starts as the current time so format below never gets null; a failed parse leaves the
        // last parsed value in place.
        Date DataConvertida = new Date();

        final ListView listView = findViewById(R.id.listViewPromocoes);
        // Hidden while the data is rebuilt and shown again once the new adapter is set.
        listView.setVisibility(View.GONE);

        ArrayList<NewsItem> listNews = new ArrayList<>();

        String Condicao = "";

        if ( !busca.equals("") ) {
            // aspas simples duplicadas para não quebrar a cláusula SQL
            String buscaSegura = RemoverAcentos.remover(busca).replace("'", "''");
            // Matches the title against both the typed text and its accent-stripped form, so
            // either spelling finds it; single quotes are doubled in both, so a search for d'agua
            // becomes LIKE '%d''agua%' and stays inside the SQL string.
            Condicao = " AND ( TITULO_PROMOCAO LIKE '%" + busca.replace("'", "''") + "%' OR TITULO_PROMOCAO LIKE '%" + buscaSegura + "%' ) ";
        }

        // For colaborador 3, empresa 1 and no search the clause is COLABORADOR=3 AND EMPRESA=1; ID
        // DESC puts the newest ids first.
        rs = database.Consultar("promocoes", new String[] {"ID", "DATA_CADASTRO", "TITULO_PROMOCAO", "DATA_ALTERACAO", "TOTAL"}, "COLABORADOR="+colaborador+" AND EMPRESA="+empresa+Condicao, "ID DESC");

        // A null cursor is taken as no matching rows and leads to the placeholder item.
        if ( rs != null ) {

            // The do-while reads the row the cursor is on before advancing, so a non-null rs must
            // arrive already positioned on its first row.
            do {

                NewsItem item = new NewsItem();

                item.setId(rs.getInt(0));
                item.setImage(R.drawable.ic_basket);
                item.setHeadline(rs.getString(2));

                try {
                    // Stored as yyyy-MM-dd HH:mm:ss and shown as dd/MM/yyyy HH:mm, which drops the
                    // seconds.
                    DataConvertida = DateTime.parse(rs.getString(1));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                item.setReporterName("Data: " + DateTimeView.format(DataConvertida));

                try {
                    DataConvertida = DateTime.parse(rs.getString(3));

                    item.setDate("Alterado em " + DateTimeView.format(DataConvertida));

                } catch (ParseException e) {
                    e.printStackTrace();
                    // An unparsable alteration date leaves the date line empty instead of showing
                    // another value.
                    item.setDate("");
                }

                listNews.add(item);

            } while ( rs.moveToNext() );

            rs.close();

        } else {

                NewsItem item = new NewsItem();
                // Id 0 marks this placeholder; both click handlers ignore id 0, so it can be
                // neither opened nor deleted.
                item.setId(0);
                item.setImage(R.drawable.ic_info);
                item.setHeadline("Nenhuma promoção");
                item.setReporterName("Nenhuma promoção foi encontrada");
                item.setDate("");
                listNews.add(item);

        }


        CustomListAdapter adapter = new CustomListAdapter(this, listNews);
        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, final View view, int position, long id) {

                NewsItem itemClicado = (NewsItem) listView.getItemAtPosition(position);

                if ( itemClicado.getId() != 0 ) {

                    promocao    = itemClicado.getId();

                    AlertDialog.Builder builder = new AlertDialog.Builder(PromocoesActivity.this);
                    builder.setTitle("Excluir promoção");
                    builder.setMessage("Tem certeza que deseja excluir esta promoção?")
                            .setCancelable(false)
                            .setNeutralButton("Não", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    canCloseDialog(dialog, true);
                                }
                            })
                            .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // Product links go first; if that fails, the promotion row is
                                    // left untouched and the error text is shown.
                                    result = database.Remover("promocoes_produtos", "ID_PROMOCAO="+promocao);

                                    if ( result.equals("SUCESSO") ) {

                                        result = database.Remover("promocoes", "ID="+promocao);

                                        if ( result.equals("SUCESSO") ) {

                                            Toast.makeText(getApplicationContext(), "Promoção excluida", Toast.LENGTH_SHORT).show();
                                            // Reloading with the text mBusca still shows keeps the
                                            // active filter.
                                            ListaPromocoes(mBusca.getText().toString());

                                        } else {
                                            Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();
                                        }

                                    } else {
                                        Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();
                                    }

                                    // Runs on success and failure alike, setting the showing flag
                                    // to true so the click's dismissal closes the dialog.
                                    canCloseDialog(dialog, true);

                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();

                }

                // Returning true consumes the long click, so the item click below does not also
                // open the promotion.
                return true;

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                NewsItem itemClicado = (NewsItem) listView.getItemAtPosition(position);

                if ( itemClicado.getId() != 0 ) {

                    promocao    = itemClicado.getId();

                    // Salva os parametros
                    params.putInt("colaborador", colaborador);
                    params.putInt("empresa", empresa);
                    // promocao is the clicked row's ID column, carried over as the NewsItem id.
                    params.putInt("promocao", promocao);
                    params.putString("ip_conexao", ip_conexao);

                    //Abre a página da promoção
                    Intent intent = new Intent(PromocoesActivity.this, PromocaoActivity.class);

                    // Envia os parametros
                    intent.putExtras(params);

                    startActivity(intent);

                }

            }
        });

    }

    /**
     * Asks for a title in a dialog, inserts a new promotion with the current time as both creation
     * and alteration date, then opens PromocaoActivity on the new row; the View parameter is not
     * used.
     */
    public void AdicionarPromocao(View view) {

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Padding is given in pixels, so its on-screen width changes with screen density.
        layout.setPadding(60, 0, 60, 0);

        final EditText titulo = new EditText(this);
        titulo.setInputType(InputType.TYPE_CLASS_TEXT);
        titulo.setHint("Título da Promoção");
        layout.addView(titulo);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Adicionar Promoção");
        builder.setView(layout);
        builder.setMessage("Informe o título da nova promoção")
                .setCancelable(false)
                .setPositiveButton("Adicionar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Only a fully empty title is rejected, so one made of spaces passes; on
                        // rejection canCloseDialog(false) keeps the dialog open for retyping.
                        if ( titulo.getText().toString().equals("") ) {

                            Toast.makeText(getApplicationContext(), "Informe o título da nova promoção", Toast.LENGTH_SHORT).show();
                            canCloseDialog(dialog, false);
                            return;

                        }

                        SimpleDateFormat DateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date DataAtual = new Date();

                        // Both date columns get the same timestamp, already wrapped in single
                        // quotes, while colaborador and empresa go as plain number strings.
                        result = database.Adicionar("promocoes", new String[]{"COLABORADOR", "EMPRESA", "TITULO_PROMOCAO", "DATA_CADASTRO", "DATA_ALTERACAO"}, new String[]{String.valueOf(colaborador), String.valueOf(empresa), titulo.getText().toString(), "'"+DateTime.format(DataAtual)+"'", "'"+DateTime.format(DataAtual)+"'"});

                        if ( result.equals("SUCESSO") ) {

                            // The new row's id is taken as the highest ID for this colaborador and
                            // empresa, which is the row just inserted unless another insert for
                            // them happens in between.
                            rs = database.Consultar("promocoes", new String[]{"MAX(ID) AS ID"}, "COLABORADOR="+colaborador+" AND EMPRESA="+empresa, null);

                            if ( rs != null ) {

                                // Salva os parametros
                                params.putInt("colaborador", colaborador);
                                params.putInt("empresa", empresa);
                                params.putString("ip_conexao", ip_conexao);

                                // The aggregate is read as text and parsed to int before the
                                // cursor is closed.
                                params.putInt("promocao", Integer.parseInt(rs.getString(0)));
                                rs.close();

                                //Abre a página da promoção
                                Intent intent = new Intent(PromocoesActivity.this, PromocaoActivity.class);

                                // Envia os parametros
                                intent.putExtras(params);

                                startActivity(intent);

                            } else {
                                Toast.makeText(getApplicationContext(), "Promoção não encontrado", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();
                        }

                        // Reached after success and after errors, so the dialog closes in both
                        // cases; only the empty-title path keeps it open.
                        canCloseDialog(dialog, true);

                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Sets the flag back to true, which matters when an earlier empty-title
                        // attempt left it false.
                        canCloseDialog(dialog, true);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    // Controla, via reflexão, se o diálogo fecha após o clique
    private void canCloseDialog(DialogInterface dialog, boolean close) {
        try {
            // mShowing is declared on android.app.Dialog, the superclass of AlertDialog; dismissal
            // does nothing while it is false, so false keeps the dialog on screen and true lets it
            // close.
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, close);
        } catch (Exception e){
            // If the field cannot be found or set, the failure is only logged and the dialog
            // closes as usual.
            e.printStackTrace();
        }
    }

}
