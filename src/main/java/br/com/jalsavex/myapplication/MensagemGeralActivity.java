/*
 * Lists the general messages for the empresa passed in the intent extras. onCreate calls
 * WebService.MensagemGeral on a separate thread and waits on join, so the UI thread is blocked
 * until the call ends. Each returned row becomes one date-and-message entry in the mensagens
 * ListView. When rows exist, the screen also cancels notification 0 and sets VERIFICA_TOTAL_GERAL
 * to "0" in the login table for this colaborador and empresa; otherwise a toast reports no data or
 * no connection.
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

public class MensagemGeralActivity extends AppCompatActivity {
    public Bundle params = new Bundle();
    public Cursor rs;
    public DataBase database;
    public String result;
    public SoapObject soapobject;

    public Integer colaborador;
    public Integer empresa;
    public String nome;
    public Integer cliente;
    public String ip_conexao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mensagem_geral);

        //CAPTURA DADOS DO INTENT GETTER
        Bundle extras = getIntent().getExtras();
        // The activity must be started with extras; a missing integer key reads as 0, as
        // Bundle.getInt does.
        colaborador = extras.getInt("colaborador");
        empresa = extras.getInt("empresa");
        nome = extras.getString("nome");
        cliente = extras.getInt("cliente");
        ip_conexao = extras.getString("ip_conexao");

        setTitle("Mensagem Geral");
        database = new DataBase(this);

        soapobject = null;
        Thread t = new Thread() {

            public void run() {
                try {
                    WebService ws = new WebService();
                    soapobject = ws.MensagemGeral(empresa, ip_conexao);
                } catch (Exception e) {
                    // Any failure is swallowed, soapobject stays null, and the connection toast
                    // below is shown.
                    e.getMessage();
                }


            }
        };

        try {
            t.start();
            t.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (soapobject != null) { //Se obteve resposta do servidor


            // Answer layout read here: property 1 is the dataset, its property 0 holds the rows,
            // and each row has DATA_CADASTRO and MENSAGEM fields.
            SoapObject data = (SoapObject) soapobject.getProperty(1);
            int total = data.getPropertyCount();
            if (total > 0) {
                LinearLayout linearLayout = new LinearLayout(this);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setPadding(60,0,60,0);

                //ARRAY QUE GERENCIA A LISTA E LISTVIEW
                List<String> mensagens = new ArrayList<String>();
                SoapObject registros = (SoapObject) data.getProperty(0);
                total = registros.getPropertyCount();

                //percorre todas as linhas do registro
                for (int j = 0; j < total; j++) {
                    SoapObject registro = (SoapObject) registros.getProperty(j);

                    // The leading and trailing line breaks pad each list item, giving an entry of
                    // the form "\nDATA: d\nm\n".
                    String mensagem = "\nDATA: " + registro.getProperty("DATA_CADASTRO").toString();
                    mensagem += "\n" + registro.getProperty("MENSAGEM").toString();
                    mensagem += "\n";
                    mensagens.add(mensagem); //adiciona a String na lista
                }

                final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mensagens);
                ListView lv = findViewById(R.id.mensagens);
                lv.setAdapter(adapter);

                //APAGA A NOTIFICAÇÃO DA BARRA DE NOTIFICAÇÃO DO APARELHO
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // Cancels the notification with id 0, the one this screen treats as the message
                // alert.
                notificationManager.cancel(0);

                //MARCA PARA JÁ LIDO
                String [] campos = new String[1];
                campos[0] = "VERIFICA_TOTAL_GERAL";
                String[] dados = new String[1];
                dados[0] = "0";
                // Built from the two integer extras; colaborador 12 and empresa 3 give
                // "COLABORADOR=12 AND EMPRESA=3".
                String where = "COLABORADOR="+colaborador+" AND EMPRESA="+empresa;
                result = database.Alterar("login", campos, dados, where);

                // Alterar reports success with the text "SUCESSO"; any other text is shown to the
                // user as the error.
                if(!result.equals("SUCESSO")) {
                    Toast.makeText(getApplicationContext(), "Erro: "+result, Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(getApplicationContext(), "Nenhuma informação foi encontrada, tente novamente", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(getApplicationContext(), "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();
        }

    }
}
