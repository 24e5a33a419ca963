/*
 * Fetches the collaborator's individual messages from the web service and shows each one as a text
 * row with its date. The SOAP call runs on a worker thread, but onCreate joins it at once, so the
 * screen waits until the call returns or fails. Notification 1 is cleared and the
 * VERIFICA_TOTAL_INDIVIDUAL flag in the local login table is reset to "0" only when the reply
 * holds messages. Otherwise a toast reports that nothing was found or that the connection failed.
 */
package br.com.jalsavex.myapplication;

import android.app.NotificationManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class MensagemIndividualActivity extends AppCompatActivity {

    public String result,nome,ip_conexao;
    public Integer empresa,colaborador,cliente;
    public Bundle params = new Bundle();
    public Cursor rs;
    public DataBase database;
    public SoapObject soapobject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mensagem_individual);

        // The launching intent must carry extras; a start without any makes getExtras return null
        // and the next lines fail. A missing int key reads as 0.
        Bundle extras = getIntent().getExtras();

        colaborador=extras.getInt("colaborador");
        empresa=extras.getInt("empresa");
        nome=extras.getString("nome");
        cliente=extras.getInt("cliente");
        ip_conexao=extras.getString("ip_conexao");

        setTitle("Mensagem Individual");

        database = new DataBase(this);

        // Cleared first, so a call that throws leaves null and the screen shows the connection
        // toast.
        soapobject = null;
        Thread nt = new Thread(){
            public void run() {
                try {
                    WebService ws = new WebService();
                    // The worker writes this shared field; join below makes the write visible on
                    // the UI thread.
                    soapobject = ws.MensagemIndividual(colaborador,empresa,ip_conexao);
                } catch (Exception errorsoap) {
                    errorsoap.getMessage();
                }
            }
        };

        try {
            nt.start();
            // Without the join, the null check below would run before the reply arrived and would
            // always see null.
            nt.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if(soapobject!=null) {
            // Property 1 of the reply holds the message collection, and property 0 of that
            // collection is the list of message entries.
            SoapObject xml_mensagens = (SoapObject) soapobject.getProperty(1);

            if (xml_mensagens.getPropertyCount()>0) {
                LinearLayout linearLayout = new LinearLayout(this);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setPadding(60,0,60,0);

                List<String> listview_itens = new ArrayList<String>();

                SoapObject xml_mensagemlist = (SoapObject) xml_mensagens.getProperty(0);

                Integer xml_mensagemcount = xml_mensagemlist.getPropertyCount();
                for (int i = 0; i < xml_mensagemcount; i++) {
                    SoapObject xml_mensagem = (SoapObject) xml_mensagemlist.getProperty(i);

                    // Each row reads "\nDATA: <date>\n<message>\n", so the blank first and last
                    // lines space the rows apart.
                    String listview_item = "\nDATA: " + xml_mensagem.getProperty("DATA_CADASTRO").toString();
                    listview_item += "\n" + xml_mensagem.getProperty("MENSAGEM").toString();

                    listview_itens.add(listview_item + "\n");
                }

                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(MensagemIndividualActivity.this, android.R.layout.simple_list_item_1, listview_itens);
                ListView listView = findViewById(R.id.mensagens);
                listView.setAdapter(arrayAdapter);

                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(1);

                // The flag is reset for the row matching both colaborador and empresa; any result
                // other than "SUCESSO" is shown in a toast.
                result = database.Alterar("login", new String[]{"VERIFICA_TOTAL_INDIVIDUAL"},new String[] {"0"}, "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa);

                if (!result.equals("SUCESSO")) {
                    Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Nenhuma informação foi encontrada, tente novamente", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();
        }
    }
}
