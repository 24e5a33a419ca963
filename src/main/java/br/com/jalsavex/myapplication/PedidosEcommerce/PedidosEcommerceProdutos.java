/*
 * Fetches the product lines of one e-commerce order from the SOAP web service and maps each
 * returned row to a PedidosEcommerceProdutosObj. Consultar uses the same pattern as the order
 * list: a worker thread performs the call, the caller joins it, and the response is parsed from
 * the shared soapobject field.
 */
package br.com.jalsavex.myapplication.PedidosEcommerce;

import android.content.Context;
import android.widget.Toast;

import br.com.jalsavex.myapplication.WebService;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class PedidosEcommerceProdutos {

    private static final String TAG = PedidosEcommerceProdutos.class.getSimpleName();    private final Context context;
    private final int colaborador;
    private final int pedido;
    private final String ip_conexao;
    /**
     * Shared between the worker and Consultar; join makes the worker's write visible before it is
     * read.
     */
    private SoapObject soapobject;

    public PedidosEcommerceProdutos(Context context, int colaborador, int pedido, String ip_conexao) {
        this.context = context;
        this.colaborador = colaborador;
        this.pedido = pedido;
        this.ip_conexao = ip_conexao;
    }

    public ArrayList<PedidosEcommerceProdutosObj> Consultar(){
        final ArrayList<PedidosEcommerceProdutosObj> Lista = new ArrayList<>();
        soapobject = null;

        Thread t = new Thread(){
            public void run() {
                try {
                    WebService webservice = new WebService();
                    // pedido selects which order's items are requested and is fixed at
                    // construction, so each order needs its own instance.
                    soapobject = webservice.PedidosEcommerceProdutos(colaborador, pedido, ip_conexao);
                } catch (Exception ignored) {
                    // A thrown exception leaves soapobject at the null set above, so a server
                    // error and a lost connection both end in the same toast and empty list.
                    String eMsg = ignored.getMessage();
                }
            }
        };

        try {
            t.start();
            t.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (soapobject != null) {
            SoapObject ObjSoapTabela = (SoapObject) soapobject.getProperty(1);
            // An empty table yields an empty list without a toast, unlike a failed request.
            if (ObjSoapTabela.getPropertyCount() > 0) {
                SoapObject ObjSoapRetorno = (SoapObject) ObjSoapTabela.getProperty(0);
                SoapObject ObjSoapRetornoItens;

                int total = ObjSoapRetorno.getPropertyCount();
                PedidosEcommerceProdutosObj mPedidosEcommerceProdutosObj;

                for (int i = 0; i < total; i++) {
                    ObjSoapRetornoItens = (SoapObject) ObjSoapRetorno.getProperty(i);

                    mPedidosEcommerceProdutosObj = new PedidosEcommerceProdutosObj();
                    // CODIGO must be integer text, while QTDE goes through parseFloat, so a
                    // quantity like 2.5 becomes 2.5f; the same text in CODIGO would throw
                    // NumberFormatException.
                    mPedidosEcommerceProdutosObj.Codigo = ObjSoapRetornoItens.hasProperty("CODIGO") ? Integer.parseInt(ObjSoapRetornoItens.getProperty("CODIGO").toString()) : 0;
                    mPedidosEcommerceProdutosObj.Nome_ecommerce = ObjSoapRetornoItens.hasProperty("NOME_ECOMMERCE") ? ObjSoapRetornoItens.getProperty("NOME_ECOMMERCE").toString() : "";
                    mPedidosEcommerceProdutosObj.Qtde =  ObjSoapRetornoItens.hasProperty("QTDE") ? Float.parseFloat(ObjSoapRetornoItens.getProperty("QTDE").toString()):0;
                    mPedidosEcommerceProdutosObj.Preco_venda =  ObjSoapRetornoItens.hasProperty("PRECO_VENDA") ? Float.parseFloat(ObjSoapRetornoItens.getProperty("PRECO_VENDA").toString()):0;
                    // Taken as the service sends it, not computed here as Qtde times Preco_venda.
                    mPedidosEcommerceProdutosObj.Valor_total =  ObjSoapRetornoItens.hasProperty("VALOR_TOTAL") ? Float.parseFloat(ObjSoapRetornoItens.getProperty("VALOR_TOTAL").toString()):0;

                    Lista.add(mPedidosEcommerceProdutosObj);
                }
            }
        }else {
            // Showing a Toast needs a thread with a Looper, so this branch throws if Consultar is
            // called from a plain background thread.
            Toast.makeText(context, "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();
        }
        return Lista;
    }
}
