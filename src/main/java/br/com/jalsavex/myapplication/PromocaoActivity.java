/*
 * Lists the products of one promotion, chosen by the colaborador, empresa and promocao ids passed
 * in the launching intent, and builds a shareable text of those products while filling the list.
 * Fields set in onCreate feed ListaPromocao, which runs again on every onStart and after each
 * successful removal, so the list and txt_share are rebuilt each time. A long press removes a
 * product from the promotion and updates the promotion's alteration time. A tap opens
 * PromocaoProdutoActivity for that product, and the two button handlers start product adding or
 * text sharing.
 */
package br.com.jalsavex.myapplication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PromocaoActivity extends AppCompatActivity {

    /**
     * Ids read from the intent extras; produto is set by the list handlers just before it is used.
     */
    public Integer colaborador, empresa, promocao,produto;
    public String ip_conexao, txt_share;
    /**
     * One cursor field is reused for both queries in ListaPromocao and closed after each.
     */
    public Cursor rs;
    public DataBase database;
    public String result;
    /**
     * Reused by every AdicionarProdutos call, which overwrites the same keys each time.
     */
    public Bundle params = new Bundle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promocao);
        Bundle extras =getIntent().getExtras();
        // Needs the launching intent to carry an extras bundle; getInt gives 0 for a missing key.
        colaborador=extras.getInt("colaborador");
        empresa=extras.getInt("empresa");
        promocao=extras.getInt("promocao");
        ip_conexao=extras.getString("ip_conexao");
        database = new DataBase(this);
    }

    /**
     * onStart runs whenever the activity becomes visible again, so the list is refreshed after
     * returning from the product screens.
     */
    protected void onStart() {
        super.onStart();
        ListaPromocao();
    }

    public void ListaPromocao(){
        final ListView listView = findViewById(R.id.listViewPromocao);
        // Hidden while rebuilding and shown again only once an adapter is set.
        listView.setVisibility(View.GONE);
        ArrayList<NewsItem> listaNews = new ArrayList<>();

        String[] campos = new String[]{"TITULO_PROMOCAO","DATA_CADASTRO","ID"};
        // A non-null result is read at once without moving the cursor, so this code treats it as
        // already on its first row.
        rs = database.Consultar("promocoes",campos,"COLABORADOR="+this.colaborador+" AND EMPRESA="+empresa+" AND id="+this.promocao,null);
        if (rs!=null) {
            setTitle(rs.getString(0));
            // Restarting txt_share from the title makes each run build the share text from
            // scratch.
            txt_share=rs.getString(0)+"\n\n";
            rs.close();
            // Indexes used below: 0 name, 1 product code, 2 quantity, 4 sale price, 6 abridor
            // flag, 8 its condition, 9 unit.
            String[] camposProdutos = new String[]{"NOME_ECOMMERCE","PRODUTO","QTD","PAUTA1","PRECO_VENDA","CUSTO","ABRIDOR","CUSTOREAL","CONDABRIDOR","UM_MENSURADA_EM"};
            rs = database.Consultar("promocoes_produtos",camposProdutos,"ID_PROMOCAO="+this.promocao,null);
            if (rs!=null) {
                do {
                    NewsItem item = new NewsItem();
                    // The product code doubles as the row id; id 0 marks a placeholder row, which
                    // both click handlers ignore.
                    item.setId(rs.getInt(1));
                    item.setImage(R.drawable.ic_basket_box);
                    item.setHeadline(rs.getString(1) +" - "+rs.getString(0));
                    // The condition text is added only when the ABRIDOR column holds "1".
                    if (rs.getString(6).equals("1")) {
                        item.setReporterName("Qtd: " + String.format("%.2f", rs.getDouble(2)) + " - Cond.Abr: " + rs.getString(8));
                    } else {
                        item.setReporterName("Qtd: " + String.format("%.2f", rs.getDouble(2)));
                    }
                    // Total is price times quantity, e.g. quantity 3 and price 2.5 show 2.50 and
                    // 7.50, formatted with two decimals in the default locale.
                    item.setDate("Valor: R$ "+ String.format("%.2f", rs.getDouble(4)) +" - Total: R$ "+ String.format("%.2f", rs.getDouble(4)*rs.getDouble(2)));
                    listaNews.add(item);
                    // Each product adds its code, name, price with unit, and a blank line to the
                    // share text.
                    txt_share=txt_share+"Cod.: "+rs.getInt(1)+"\n"+rs.getString(0)+
                            "\nPreço: R$ "+String.format("%.2f", rs.getDouble(4))+" "+rs.getString(9)+"\n\n";
                } while (rs.moveToNext());
                rs.close();
            } else {
                // When the promotion has no products, a single placeholder row with id 0 is shown
                // instead.
                NewsItem item = new NewsItem();
                item.setId(0);
                item.setImage(R.drawable.ic_info);
                item.setHeadline("Nenhum produto");
                item.setReporterName("Nenhum produto consta na promoção");
                item.setDate("");
                listaNews.add(item);
            }
            txt_share=txt_share+"www.loja.example"+"\n\n";

            CustomListAdapter adapter = new CustomListAdapter(this, listaNews);
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);

            // Listeners are attached on every run where the promotion is found, replacing the
            // earlier ones.
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
                    // Returning true consumes the long press, so the tap handler does not also
                    // run.
                    final NewsItem itemListView = (NewsItem) listView.getItemAtPosition(position);

                    if ((itemListView.getId())!=0){
                        // Kept in a field so the dialog's button callback can read it after this
                        // method returns.
                        produto=itemListView.getId();

                        AlertDialog.Builder dialog = new AlertDialog.Builder(PromocaoActivity.this);
                        dialog.setTitle("Remover Produto");
                        dialog.setMessage("Confirme a remoção do produto:"+"\n\n"+itemListView.getHeadline())
                                .setCancelable(false)
                                .setPositiveButton("Remover", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        // The alteration stamp is written only if the removal
                                        // reports "SUCESSO", and the list reloads only if both
                                        // steps succeed.
                                        result=database.Remover("promocoes_produtos","ID_PROMOCAO="+promocao+" AND PRODUTO="+produto);
                                        if (result.equals("SUCESSO")) {
                                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            Date data = new Date();
                                            // The formatted time is wrapped in single quotes so it
                                            // goes into the update as a text literal.
                                            result=database.Alterar("promocoes",new String[]{"DATA_ALTERACAO"},new String[]{"'"+dateFormat.format(data)+"'"},"ID="+promocao);
                                            if (result.equals("SUCESSO")) {
                                                Toast.makeText(getApplicationContext(),"Produto removido",Toast.LENGTH_SHORT).show();
                                                ListaPromocao();
                                            } else {
                                                Toast.makeText(getApplicationContext(),"Erro: "+result,Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            Toast.makeText(getApplicationContext(),"Erro: "+result,Toast.LENGTH_LONG).show();
                                        }
                                        // Sets the showing flag to true through canCloseDialog.
                                        canCloseDialog(dialog, true);
                                    }
                                })
                                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        canCloseDialog(dialog, true);
                                    }
                                });
                        AlertDialog alert = dialog.create();
                        alert.show();
                    }
                    return true;
                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    final NewsItem itemListView = (NewsItem) listView.getItemAtPosition(position);

                    if ((itemListView.getId())!=0){
                        produto=itemListView.getId();

                        // Starts from the incoming extras, so values such as ip_conexao are
                        // forwarded along with the keys set here.
                        Bundle params = getIntent().getExtras();
                        params.putInt("colaborador", colaborador);
                        params.putInt("empresa", empresa);
                        params.putInt("promocao", promocao);
                        params.putInt("produto", produto);
                        params.putInt("pedido", 0);
                        params.putInt("cliente", 0);
                        params.putInt("estado", 42);
                        params.putInt("filtro_produtos", 0);
                        Intent intent = new Intent(PromocaoActivity.this, PromocaoProdutoActivity.class);
                        intent.putExtras(params);
                        startActivity(intent);

                    }
                }
            });

        } else {

            // Promotion not found: only a placeholder row is shown, no listeners are set here and
            // txt_share is left unchanged.
            NewsItem item = new NewsItem();
            item.setId(0);
            item.setImage(R.drawable.ic_info);
            item.setHeadline("Promoção não encontrada");
            item.setReporterName("A promoção não foi encontrada");
            item.setDate("");
            listaNews.add(item);
            listView.setAdapter(new CustomListAdapter(this, listaNews));
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the params field rather than the incoming extras, so only the keys put here reach
     * ProdutosActivity.
     */
    public void AdicionarProdutos(View view) {
        params.putInt("colaborador", this.colaborador);
        params.putInt("empresa", this.empresa);
        params.putInt("promocao", this.promocao);
        params.putInt("pedido", 0);
        params.putInt("cliente", 0);
        params.putInt("segmento", 0);
        params.putInt("estado", 42);
        Intent intent = new Intent(PromocaoActivity.this, ProdutosActivity.class);
        intent.putExtras(params);startActivity(intent);
    }

    /**
     * Shares whatever text the last ListaPromocao run built.
     */
    public void Compartilhar(View view) {
        // txt_share is only assigned when the promotion is found, so otherwise it holds the text
        // from an earlier run, or null if none.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT,txt_share);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    private void canCloseDialog(DialogInterface dialog, boolean close) {

        try {
            // Looks the field up on the dialog class's direct superclass, so it depends on that
            // class hierarchy.
            Field field = dialog.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            // Sets the dialog's internal showing flag, which decides whether dismissal goes through
            field.set(dialog, close);
        } catch (Exception e) {
            // Any reflection failure is only printed; the dialog then keeps its default behaviour.
            e.printStackTrace();
        }
    }

}
