/*
 * Opens the credit-card payment page for an order in whatever app handles web links, then closes
 * itself. tipo_pedido from the intent picks the page: 0 gives the vendas page and any other value
 * gives the motorista page. Both pages receive colaborador and pedido as query parameters.
 */
package br.com.jalsavex.myapplication;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class PedidoPagarCartaoCreditoActivity extends AppCompatActivity {

    public String nome,ip_conexao;
    public Integer cliente,empresa,colaborador,pedido,tipo_pedido;
    public Bundle params = new Bundle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedido_pagar_cartao_credito);

        Bundle extras = getIntent().getExtras();

        colaborador=extras.getInt("colaborador");
        empresa=extras.getInt("empresa");
        nome=extras.getString("nome");
        pedido=extras.getInt("pedido");
        ip_conexao=extras.getString("ip_conexao");
        tipo_pedido=extras.getInt("tipo_pedido");

        WebView WebviewPedido = findViewById(R.id.WebviewPedidoPagarCartaoCredito);
        WebviewPedido.getSettings().setJavaScriptEnabled(true);
        WebviewPedido.setWebChromeClient(new WebChromeClient());

        String url="";
        if(tipo_pedido == 0) {
            url = "https://www.loja.example/app/app-vendas-pagar-cartao-credito.aspx?colaborador=" + colaborador + "&pedido=" + pedido;
        } else {
            url = "https://www.loja.example/app/app-motorista-pagar-cartao-credito.aspx?colaborador=" + colaborador + "&pedido=" + pedido;
        }

        // ACTION_VIEW passes the URL to another app. finish() removes this screen, so Back returns
        // to the one that launched it.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
        finish();
    }
}
