/*
 * Shows the collaborator's requests and their answers as a list fetched from the web service when
 * the activity is created. The caller passes collaborator, company, name, client and connection
 * string as intent extras. The SOAP call runs on a separate thread that onCreate joins at once, so
 * the screen waits for the reply. Each returned record becomes one multi-line list entry. When
 * records arrive, notification 2 from ServiceMonitor is cancelled and the stored answered-requests
 * total is reset to 0.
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

public class SolicitacoesActivity extends AppCompatActivity {

    public String nome, result, ip_conexao;

    public Bundle params = new Bundle();
    public Integer colaborador, empresa, cliente;
    public SoapObject soapobject;
    public DataBase database;

    public Cursor rs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solicitacoes);

        Bundle extras = getIntent().getExtras();
        // Bundle.getInt returns 0 for a missing key, so an absent id becomes 0.
        colaborador = extras.getInt("colaborador");
        empresa = extras.getInt("empresa");
        nome = extras.getString("nome");
        cliente = extras.getInt("cliente");
        ip_conexao = extras.getString("ip_conexao");
        setTitle("Solicitações");

        database = new DataBase(this);

        soapobject = null;

        // The call runs on a worker thread because Android rejects network access on the main
        // thread; join below makes onCreate wait anyway, so soapobject is read only after the
        // worker has finished.
        Thread thread = new Thread() {
            public void run() {
                try {
                    WebService webservice = new WebService();
                    soapobject = webservice.Solicitacoes(colaborador, ip_conexao);
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        };

        try {
            thread.start();
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // A null reply means the call failed or threw; an empty container at property 1 means the
        // server returned no records.
        if (soapobject != null) {
            SoapObject DsInfo = (SoapObject) soapobject.getProperty(1);
            if (DsInfo.getPropertyCount() > 0) {

                LinearLayout layout = new LinearLayout(this);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setPadding(60, 0, 60, 0);

                List list = new ArrayList();
                SoapObject rsInfo = (SoapObject) DsInfo.getProperty(0);
                // Every record becomes one entry; a record without an answer yet shows blank
                // RESPONDIDO EM and RESPOSTA lines, because those two fields are read in try
                // blocks and keep their blank defaults.
                for (int i = 0; i < rsInfo.getPropertyCount(); i++) {
                    String info = "";
                    SoapObject newinfo = (SoapObject) rsInfo.getProperty(i);

                    String resposta = "";
                    try {
                        resposta = newinfo.getProperty("DATA_RESPOSTA").toString();
                    } catch (Exception e) {
                    }
                    String resp = "";
                    try {
                        resp = newinfo.getProperty("RESPOSTA").toString();
                    } catch (Exception e) {
                    }
                    // These three fields are read directly, without a try, so the code expects
                    // every record to carry them.
                    info += "\nDATA: " + newinfo.getProperty("DATA_SOLICITACAO").toString();
                    info += "\nIDENTIFICADOR: " + newinfo.getProperty("IDENTIFICADOR").toString();
                    info += "\nSOLICITAÇÃO: " + newinfo.getProperty("SOLICITACAO").toString();
                    info += "\nRESPONDIDO EM: " + resposta;
                    info += "\nRESPOSTA: " + resp;
                    list.add(info + "\n");
                }

                ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, list);
                final ListView listView = findViewById(R.id.solicitacoes);
                listView.setAdapter(adapter);

                // CANCELA A NOTIFICAÇÃO
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // Id 2 is the notification ServiceMonitor posts for answered requests; it is
                // cleared only when records were shown.
                notificationManager.cancel(2);
                // Zeroing VERIFICA_TOTAL_SOLICITACOES makes ServiceMonitor's next sum restart from
                // 0 plus the new TOTAL; if the update fails, a toast shows the error and the old
                // total keeps growing.
                result = database.Alterar("login", new String[]{"VERIFICA_TOTAL_SOLICITACOES"}, new String[]{"0"}, "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa);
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
