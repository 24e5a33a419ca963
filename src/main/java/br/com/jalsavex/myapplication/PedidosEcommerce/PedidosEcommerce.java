/*
 * Fetches a collaborator's e-commerce orders from the SOAP web service and turns each returned row
 * into a PedidosEcommerceObj. Consultar runs the request on a worker thread, waits for it with
 * join, then parses the response the worker left in the shared soapobject field; a failed request
 * yields an empty list plus a connection toast.
 */
package br.com.jalsavex.myapplication.PedidosEcommerce;

import android.content.Context;
import android.widget.Toast;

import br.com.jalsavex.myapplication.WebService;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class PedidosEcommerce {

    private static final String TAG = PedidosEcommerce.class.getSimpleName();
    private final Context context;
    private final int colaborador;
    private final String ip_conexao;
    /**
     * Written by the worker thread and read by Consultar after join, which guarantees the caller
     * sees the worker's assignment.
     */
    private SoapObject soapobject;

    public PedidosEcommerce(Context context, int colaborador, String ip_conexao) {
        this.context = context;
        this.colaborador = colaborador;
        this.ip_conexao = ip_conexao;
    }

    public ArrayList<PedidosEcommerceObj> Consultar(){
        final ArrayList<PedidosEcommerceObj> Lista = new ArrayList<>();
        // Reset before each call so a failure cannot leave an earlier response to be parsed again.
        soapobject = null;

        Thread t = new Thread(){
            public void run() {
                try {
                    WebService webservice = new WebService();
                    soapobject = webservice.PedidosEcommerce(colaborador, ip_conexao);
                } catch (Exception ignored) {
                    String eMsg = ignored.getMessage();
                }
            }
        };

        try {
            t.start();
            // Blocks the calling thread until the request finishes or fails.
            t.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (soapobject != null) {
            // Rows sit two levels down: property 1 of the response, then that table's first child,
            // whose children are one order each. An empty table gives an empty list with no toast.
            SoapObject ObjSoapTabela = (SoapObject) soapobject.getProperty(1);
            if (ObjSoapTabela.getPropertyCount() > 0) {
                SoapObject ObjSoapRetorno = (SoapObject) ObjSoapTabela.getProperty(0);
                SoapObject ObjSoapRetornoItens;

                int total = ObjSoapRetorno.getPropertyCount();
                PedidosEcommerceObj mPedidosEcommerceObj;

                for (int i = 0; i < total; i++) {
                    ObjSoapRetornoItens = (SoapObject) ObjSoapRetorno.getProperty(i);
                    mPedidosEcommerceObj = new PedidosEcommerceObj();
                    // Missing fields default to 0 or an empty string, but a present field whose
                    // text is not numeric makes parseInt or parseFloat throw NumberFormatException
                    // out of Consultar.
                    mPedidosEcommerceObj.Cliente = ObjSoapRetornoItens.hasProperty("CLIENTE") ? Integer.parseInt(ObjSoapRetornoItens.getProperty("CLIENTE").toString()) : 0;
                    mPedidosEcommerceObj.NomeCliente = ObjSoapRetornoItens.hasProperty("NOME_CLIENTE") ? ObjSoapRetornoItens.getProperty("NOME_CLIENTE").toString() : "";
                    mPedidosEcommerceObj.Pedido = ObjSoapRetornoItens.hasProperty("PEDIDO") ? Integer.parseInt(ObjSoapRetornoItens.getProperty("PEDIDO").toString()) : 0;
                    mPedidosEcommerceObj.DataPedido = ObjSoapRetornoItens.hasProperty("DATA_PEDIDO") ? ObjSoapRetornoItens.getProperty("DATA_PEDIDO").toString() : "";
                    mPedidosEcommerceObj.DataEntrega = ObjSoapRetornoItens.hasProperty("DATA_ENTREGA") ? ObjSoapRetornoItens.getProperty("DATA_ENTREGA").toString() : "";
                    mPedidosEcommerceObj.ValorTotal =  ObjSoapRetornoItens.hasProperty("VALOR_TOTAL") ? Float.parseFloat(ObjSoapRetornoItens.getProperty("VALOR_TOTAL").toString()):0;

                    Lista.add(mPedidosEcommerceObj);
                }
            }
        }else {
            // Shown on the caller's thread, so Consultar must run on one that can show a Toast,
            // such as the UI thread.
            Toast.makeText(context, "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();
        }
        return Lista;
    }
}
