/*
 * Shows the products of one e-commerce order as rows of a custom list; the order number arrives in
 * the launching intent. ListaProdutos loads the products through PedidosEcommerceProdutos only
 * while pedidosEcommerceProdutosList is still null, so later calls reuse the cached list. It then
 * turns each product into a NewsItem and hands the rows to CustomListAdapter.
 */
package br.com.jalsavex.myapplication;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import br.com.jalsavex.myapplication.PedidosEcommerce.PedidosEcommerceProdutos;
import br.com.jalsavex.myapplication.PedidosEcommerce.PedidosEcommerceProdutosObj;

import java.util.ArrayList;

public class PedidoEcommerceActivity extends AppCompatActivity {

    public String nome,ip_conexao;
    public Integer empresa,colaborador,pedido;
    /**
     * Cached product list; null means it has not been loaded yet.
     */
    public ArrayList<PedidosEcommerceProdutosObj> pedidosEcommerceProdutosList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedido_ecommerce_produtos);

        Bundle extras = getIntent().getExtras();

        colaborador=extras.getInt("colaborador");
        empresa=extras.getInt("empresa");
        nome=extras.getString("nome");
        pedido=extras.getInt("pedido");
        ip_conexao=extras.getString("ip_conexao");

        setTitle("Pedido Ecommerce - "+pedido);

        ListaProdutos();
    }

    public void ListaProdutos(){
        ListView listview = findViewById(R.id.listViewProdutos);
        // The list stays hidden while its rows are built and is shown again once the adapter is
        // set.
        listview.setVisibility(View.GONE);

        ArrayList<NewsItem> newsItems = new ArrayList<NewsItem>();

        if(pedidosEcommerceProdutosList==null) {
            pedidosEcommerceProdutosList = new PedidosEcommerceProdutos(this, colaborador, pedido, ip_conexao).Consultar();
        }

        // An empty result becomes one placeholder row with id 0, so the list never shows blank.
        if(pedidosEcommerceProdutosList.size()>0) {
            for (int i = 0, len = pedidosEcommerceProdutosList.size(); i < len; i++) {
                PedidosEcommerceProdutosObj item = pedidosEcommerceProdutosList.get(i);

                NewsItem news = new NewsItem();
                news.setId(item.Codigo);
                news.setImage(R.drawable.ic_box);
                news.setHeadline(item.Codigo+" - "+item.Nome_ecommerce);
                // "%.2f" follows the default locale: a price of 12.5 shows as "12.50", or as
                // "12,50" under a Portuguese locale.
                news.setReporterName("Preço/Venda: R$ "+String.format("%.2f", item.Preco_venda));
                // The date slot of the row is reused for the quantity and the line total.
                news.setDate("Qtd: "+String.format("%.2f", item.Qtde)+" - Valor/Total: R$ "+String.format("%.2f", item.Valor_total));
                newsItems.add(news);
            }
        } else {
            NewsItem news = new NewsItem();
            news.setId(0);
            news.setImage(R.drawable.ic_info);
            news.setHeadline("Nenhum produto");
            news.setReporterName("Nenhum produto foi encontrado");
            news.setDate("");
            newsItems.add(news);
        }

        listview.setAdapter(new CustomListAdapter(PedidoEcommerceActivity.this, newsItems));
        listview.setVisibility(View.VISIBLE);
    }
}
