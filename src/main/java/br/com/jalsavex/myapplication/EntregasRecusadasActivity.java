/*
 * Lists the refused deliveries that the web service returns for the current collaborator, and lets
 * the user send a representative's note on one of them. onCreate runs the lookup on a worker
 * thread but joins it at once, so the screen is built only after the response, or its absence, is
 * known. Each refusal becomes one text row, and its history id is stored at the same index in a
 * parallel list. Tapping a row opens a note dialog; a successful send restarts the activity with
 * the same intent, which reloads the list. When the lookup succeeds, the login row's
 * refused-deliveries flag is set to "0"; notification 3 is also cleared when there are rows.
 */
package br.com.jalsavex.myapplication;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class EntregasRecusadasActivity extends AppCompatActivity {

    public Cursor rs;
    public DataBase database;
    public Bundle params = new Bundle();
    public String nome;
    public SoapObject soapobject;
    public String result;
    /**
     * Result of the send call. The worker thread writes it and the click handler reads it after
     * join(); any value above zero counts as sent.
     */
    public int pass;
    public Integer colaborador, empresa, cliente;
    /**
     * History id of the tapped refusal. The click handler sets it before the send thread reads it.
     */
    public int id_recusa_entrega_historico;
    public String ip_conexao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entregas_recusadas);

        Bundle extras = getIntent().getExtras();
        // Bundle.getInt yields 0 for a missing key, so an absent extra becomes 0 rather than an
        // error.
        this.colaborador = extras.getInt("colaborador");
        this.empresa = extras.getInt("empresa");
        this.nome = extras.getString("nome");
        this.cliente = extras.getInt("cliente");
        this.ip_conexao = extras.getString("ip_conexao");
        this.setTitle("Recusa de Entrega");
        database = new DataBase(this);
        // Cleared before the lookup, so a call that throws or returns nothing leaves it null, and
        // that selects the connection-error branch below.
        soapobject = null;

        // The web-service call runs on its own thread because Android rejects network access on
        // the main thread; join() below still blocks onCreate until it ends.
        Thread thd = new Thread() {
            public void run() {
                try {
                    WebService ws = new WebService();
                    soapobject = ws.RecusaDeEntregaConsultar(
                            colaborador,
                            ip_conexao);
                } catch (Exception e) {
                    // The failure is dropped here and soapobject stays null.
                    e.getMessage();
                }
            }
        };
        try {
            thd.start();
            thd.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (soapobject != null) {
            // The response's second property holds the refusals container; an empty container
            // means nothing was found.
            SoapObject xml_recusas = (SoapObject) soapobject.getProperty(1);
            if (xml_recusas.getPropertyCount() > 0) {
                LinearLayout l = new LinearLayout(this);
                l.setOrientation(LinearLayout.VERTICAL);
                //Define o padding do layout
                l.setPadding(60, 0, 60, 0);

                List<String> list = new ArrayList<String>();
                final List<Integer> list_value = new ArrayList<Integer>();
                // The container's first child holds one child object per refusal.
                SoapObject xml_recusalist = (SoapObject) xml_recusas.getProperty(0);
                for (int i = 0; i < xml_recusalist.getPropertyCount(); i++) {
                    SoapObject xml_recusa = (SoapObject) xml_recusalist.getProperty(i);
                    String texto;
                    //Responsável por pegar todos os dados da recusa e exibi-los na lista
                    try {
                        // Each field is read in its own try, so a missing property leaves its
                        // label with an empty value instead of dropping the row. For example, a
                        // refusal without MOTORISTA_OBS still shows "OBS/MOT: ".
                        texto = "\nDATA/RECUSA: " + xml_recusa.getProperty("DataHoraRecusa").toString();
                    } catch (Exception e) {
                        texto = "\nDATA/RECUSA: ";
                    }
                    try {
                        texto = texto + "\nMOTORISTA: " + xml_recusa.getProperty("NOME_MOTORISTA").toString();
                    } catch (Exception e) {
                        texto = texto + "\nMOTORISTA: ";
                    }
                    try {
                        // Code and name are read in one expression, so if either is missing the
                        // whole client value is left blank.
                        texto = texto + "\nCLIENTE: " +xml_recusa.getProperty("CODIGO_CLIENTE").toString()+" - "+ xml_recusa.getProperty("NOME_CLIENTE").toString();
                    } catch (Exception e) {
                        texto = texto + "\nCLIENTE: ";
                    }
                    try {
                        texto = texto + "\nMOTIVO/RECUSA: " + xml_recusa.getProperty("MotivoRecusa").toString();
                    } catch (Exception e) {
                        texto = texto + "\nMOTIVO/RECUSA: ";
                    }
                    try {
                        texto = texto + "\nOBS/MOT: " + xml_recusa.getProperty("MOTORISTA_OBS").toString();
                    } catch (Exception e) {
                        texto = texto + "\nOBS/MOT: ";
                    }
                    try {
                        texto = texto + "\nOBS/REP: " + xml_recusa.getProperty("recusa_acao_obs_repres").toString();
                    } catch (Exception e) {
                        texto = texto + "\nOBS/REP: ";
                    }
                    try {
                        texto = texto + "\nDATA/OBS/REP: " + xml_recusa.getProperty("dtHoraParecerRepres").toString();
                    } catch (Exception e) {
                        texto = texto + "\nDATA/OBS/REP: ";
                    }
                    try {
                        texto = texto + "\nOBS/GER: " + xml_recusa.getProperty("RecusaAcaoObs").toString();
                    } catch (Exception e) {
                        texto = texto + "\nOBS/GER: ";
                    }
                    try {
                        texto = texto + "\nDATA/OBS/GER: " + xml_recusa.getProperty("DataHoraParecerGerente").toString();
                    } catch (Exception e) {
                        texto = texto + "\nDATA/OBS/GER: ";
                    }
                    // Together with the newline in front of the first label, this leaves a blank
                    // line above and below each row's text.
                    texto = texto + "\n";
                    list.add(texto);
                    // Added in step with list, so index i in both refers to the same refusal; the
                    // click handler relies on this to map a row position to its history id.
                    list_value.add(Integer.parseInt(xml_recusa.getProperty("idRecusaEntregaHistorico").toString()));
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list);
                final ListView listView = findViewById(R.id.entregas_recusadas);
                listView.setAdapter(adapter);
                // Reset before any row is tapped; the click handler overwrites it with the chosen
                // row's id.
                id_recusa_entrega_historico = 0;


                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        id_recusa_entrega_historico = list_value.get(position);

                        // A new layout and text field are built on every tap, so each dialog opens
                        // with an empty note.
                        LinearLayout l = new LinearLayout(EntregasRecusadasActivity.this);
                        l.setOrientation(LinearLayout.VERTICAL);
                        //Define o padding do layout
                        l.setPadding(60, 0, 60, 0);

                        final EditText observacoes = new EditText(EntregasRecusadasActivity.this);//Campo de texto adicionado dinamicamente...
                        observacoes.setInputType(InputType.TYPE_CLASS_TEXT);
                        observacoes.setHint("Observações");
                        l.addView(observacoes);
                        AlertDialog.Builder builder = new AlertDialog.Builder(EntregasRecusadasActivity.this);
                        builder.setTitle("Observações Representante");//Define o titulo do dialog...
                        builder.setView(l);//...e define o layout criado
                        builder.setCancelable(false)//Evita que o dialog seja fechado quando
                                //o usuário toca fora do dialog
                                .setMessage("Informe abaixo suas observações")
                                .setPositiveButton("Enviar", new DialogInterface.OnClickListener() {
                                    // An empty note only shows a toast and passes false to
                                    // canCloseDialog, so the user can type again.
                                    public void onClick(final DialogInterface dialog, int id) {
                                        //Método chamado quando o botao 'Enviar' é pressionado
                                        if (observacoes.getText().toString().length() == 0) {
                                            Toast.makeText(getApplicationContext(), "Informe suas observações", Toast.LENGTH_SHORT).show();
                                            canCloseDialog(dialog, false);
                                        } else {
                                            // Reset so that a call which throws reads as not sent.
                                            pass = 0;
                                            // Same pattern as the lookup: the call runs on a
                                            // thread that is joined at once, and it sends the
                                            // tapped row's id together with the note text.
                                            Thread thd = new Thread() {
                                                public void run() {
                                                    try {
                                                        WebService ws = new WebService();
                                                        pass = ws.RecusaDeEntregaObservacoesEnviar(
                                                                colaborador,
                                                                id_recusa_entrega_historico,
                                                                observacoes.getText().toString(),
                                                                ip_conexao);
                                                    } catch (Exception e) {
                                                        e.getMessage();
                                                    }
                                                }
                                            };
                                            try {
                                                thd.start();
                                                thd.join();
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }

                                            if (pass > 0) {
                                                Toast.makeText(getApplicationContext(), "Suas observações foram enviadas com sucesso!", Toast.LENGTH_SHORT).show();
                                                canCloseDialog(dialog, true);
                                                // Restarting with the same intent runs onCreate
                                                // again with the same extras, so the list is fetched
                                                // anew.
                                                Intent it = getIntent();
                                                finish();
                                                startActivity(it);
                                            } else {
                                                Toast.makeText(getApplicationContext(), "Suas observações não foram enviadas, tente novamente", Toast.LENGTH_SHORT).show();
                                                canCloseDialog(dialog, false);
                                            }
                                        }

                                    }
                                })
                                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        //Método chamado quando o botao 'Cancelar' é pressionado
                                        canCloseDialog(dialog, true);
                                    }
                                });
                        AlertDialog alert = builder.create();//Cria o dialog
                        alert.show();//Exibe o dialog
                    }

                });

                //--Responsável em limpar notificaçoes------------------------------------/
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Clears notification 3. This happens only when there are refusals to show.
                notificationManager.cancel(3);
                //--Alterando status VERIFICA_TOTAL_ENTREGAS_RECUSADAS para 0-------------/
                result = database.Alterar("login", new String[]{"VERIFICA_TOTAL_ENTREGAS_RECUSADAS"},
                        new String[]{"0"}, "COLABORADOR=" + this.colaborador + " AND EMPRESA=" + this.empresa);

                // Alterar reports its outcome as a string and targets the login row for this
                // collaborator and company. Anything other than "SUCESSO" is shown as the error
                // text, and the screen stays usable.
                if (!result.equals("SUCESSO")) {
                    Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_SHORT).show();
                }
            } else {
                //Responsável em atualizar status na tabela login
                result = database.Alterar("login", new String[]{"VERIFICA_TOTAL_ENTREGAS_RECUSADAS"},
                        new String[]{"0"}, "COLABORADOR=" + this.colaborador + " AND EMPRESA=" + this.empresa);
                // When there are no refusals, the flag is still reset, no adapter is set, and the
                // user is told that nothing was found.
                if (!result.equals("SUCESSO")) {
                    Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_SHORT).show();
                }
                Toast.makeText(getApplicationContext(), "Nenhuma informação foi encontrada", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Reached when the lookup threw or returned null; the flag and the notification are
            // left as they were.
            Toast.makeText(getApplicationContext(), "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();
        }
    }

    //Altera o campo interno mShowing para impedir ou permitir o fechamento do dialog
    private void canCloseDialog(DialogInterface dialog, boolean close) {
        try {
            // The field is looked up on the direct superclass of the dialog's runtime class, so
            // this depends on that class declaring mShowing. Any failure is only printed, and the
            // dialog keeps its state.
            Field f = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            f.setAccessible(true);
            f.set(dialog, close);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
