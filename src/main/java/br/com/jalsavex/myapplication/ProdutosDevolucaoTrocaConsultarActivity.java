/*
 * Lists the collaborator's refusal and return records from the web service, one multi-line text
 * row per record, and lets the user send observations on records that are not finished. Fetching
 * and sending both run on worker threads that the UI thread joins at once, and they pass results
 * back through the soapobject and pass fields. A parallel list, listViewIds, holds each row's
 * record id when the record is unfinished and 0 when it is finished. Tapping a row with a nonzero
 * id opens a dialog, and on a successful send the activity restarts to reload the list. Any reply
 * resets the VERIFICA_TOTAL_ENTREGAS_PARCIALMENTE_RECUSADAS flag, but notification 4 is cleared
 * only when the reply holds records.
 */
package br.com.jalsavex.myapplication;

import android.app.AlertDialog;
import android.app.NotificationManager;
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

public class ProdutosDevolucaoTrocaConsultarActivity extends AppCompatActivity {

    public String result,nome,ip_conexao;
    /**
     * pass holds the send call's result; above 0 means success, and it stays 0 when the call
     * throws.
     */
    public Integer empresa,colaborador,cliente,pass;
    public Bundle params = new Bundle();
    public Cursor rs;
    public DataBase database;
    /**
     * Written by the worker threads and read on the UI thread after join.
     */
    public SoapObject soapobject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_produtos_devolucao_troca_consultar);

        Bundle extras = getIntent().getExtras();

        colaborador=extras.getInt("colaborador");
        empresa=extras.getInt("empresa");
        nome=extras.getString("nome");
        cliente=extras.getInt("cliente");
        ip_conexao=extras.getString("ip_conexao");

        setTitle("Recusas e Devoluções");

        database = new DataBase(this);

        // Cleared first, so a failed fetch leaves null and shows the connection toast.
        soapobject = null;
        Thread nt = new Thread(){
            public void run() {
                try {
                    WebService ws = new WebService();
                    soapobject = ws.DevolucaoConsultar(colaborador,ip_conexao);
                } catch (Exception errorsoap) {
                    errorsoap.getMessage();
                }
            }
        };

        try {
            nt.start();
            // Blocks until the fetch ends, so the reply is in place before it is read below.
            nt.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if(soapobject!=null) {
            // Property 1 of the reply is the record collection, and its property 0 is the list of
            // records.
            SoapObject xml_devolucoes = (SoapObject) soapobject.getProperty(1);

            if (xml_devolucoes.getPropertyCount()>0) {
                LinearLayout linearLayout = new LinearLayout(this);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setPadding(60,0,60,0);

                List<String> linhas = new ArrayList<String>();

                // Kept in step with linhas, so a tapped row's position indexes its id here.
                List<Integer> listViewIds = new ArrayList<Integer>();

                SoapObject xml_devolucaolist = (SoapObject) xml_devolucoes.getProperty(0);

                Integer xml_devolucaocount = xml_devolucaolist.getPropertyCount();
                for (int i = 0; i < xml_devolucaocount; i++) {
                    SoapObject xml_devolucao = (SoapObject) xml_devolucaolist.getProperty(i);

                    // A missing or non-numeric idDevolucao becomes 0, which makes the row ignore
                    // taps.
                    Integer idDevolucao=0;
                    try { idDevolucao = Integer.parseInt(xml_devolucao.getProperty("idDevolucao").toString()); } catch(Exception e) { idDevolucao=0; }

                    // Boolean.parseBoolean gives true only for "true" in any case, so "false" or
                    // "0" mark the record unfinished. A property that cannot be read counts as
                    // finished.
                    Boolean finalizado=true;
                    try { finalizado = Boolean.parseBoolean(xml_devolucao.getProperty("FINALIZADO").toString()); } catch(Exception e) { finalizado=true; }

                    // A TIPO that cannot be read or parsed shows as 0.
                    Integer tipo=0;
                    try { tipo = Integer.parseInt(xml_devolucao.getProperty("TIPO").toString()); } catch(Exception e) { tipo=0; }

                    // Each field sits in its own try. A throw while building the right-hand side
                    // leaves linha unchanged and the catch adds only the label: a record without
                    // PEDIDO gets "\nPEDIDO: " with no value.
                    String linha = "\nID/RECUSA/DEVOLUÇÃO: " + idDevolucao;
                    try { linha += "\nPEDIDO: " + xml_devolucao.getProperty("PEDIDO").toString(); } catch(Exception e) { linha += "\nPEDIDO: "; }
                    try { linha += "\nDATA: " + xml_devolucao.getProperty("DataHoraAbertura").toString(); } catch(Exception e) { linha += "\nDATA: "; }
                    // Code and name are read together, so if either one fails the row shows only
                    // the bare label.
                    try { linha += "\nCLIENTE: " + xml_devolucao.getProperty("CODIGO_CLIENTE").toString()+" - "+xml_devolucao.getProperty("NOME_CLIENTE").toString(); } catch(Exception e) { linha += "\nCLIENTE: "; }
                    try { linha += "\nPRODUTO: " + xml_devolucao.getProperty("protuto").toString()+" - "+xml_devolucao.getProperty("NOME_ECOMMERCE").toString(); } catch(Exception e) { linha += "\nPRODUTO: "; }
                    try { linha += "\nQUANTIDADE: " + xml_devolucao.getProperty("qtde").toString(); } catch(Exception e) { linha += "\nQUANTIDADE: "; }
                    try { linha += "\nMOTIVO: " + xml_devolucao.getProperty("MotivoDevoluao").toString(); } catch(Exception e) { linha += "\nMOTIVO: "; }
                    try { linha += "\nDESCRIÇÃO: " + xml_devolucao.getProperty("Descricao").toString(); } catch(Exception e) { linha += "\nDESCRIÇÃO: "; }
                    try { linha += "\nCOMPRADOR: " + xml_devolucao.getProperty("comprador").toString(); } catch(Exception e) { linha += "\nCOMPRADOR: "; }
                    try { linha += "\nPARECER/MOTORISTA: " + xml_devolucao.getProperty("parecerMotorista").toString(); } catch(Exception e) { linha += "\nPARECER/MOTORISTA: "; }
                    try { linha += "\nDATA/RECOLHA: " + xml_devolucao.getProperty("dataHoraRecolha").toString(); } catch(Exception e) { linha += "\nDATA/RECOLHA: "; }
                    try { linha += "\nPARECER/COMPRADOR: " + xml_devolucao.getProperty("parecerComprador").toString(); } catch(Exception e) { linha += "\nPARECER/COMPRADOR: "; }
                    try { linha += "\nDATA/PARECER: " + xml_devolucao.getProperty("dataHoraParecerGerente").toString(); } catch(Exception e) { linha += "\nDATA/PARECER: "; }
                    try { linha += "\nPARECER/GERENTE: " + xml_devolucao.getProperty("parecerGerente").toString(); } catch(Exception e) { linha += "\nPARECER/GERENTE: "; }
                    try { linha += "\nDESCRIÇÃO/PARECER/EMPRESA: " + xml_devolucao.getProperty("descricaoParecerEmpresa").toString(); } catch(Exception e) { linha += "\nDESCRIÇÃO/PARECER/EMPRESA: "; }
                    try { linha += "\nVALOR/RESSARCIDO: " + xml_devolucao.getProperty("valorRessarcido").toString(); } catch(Exception e) { linha += "\nVALOR/RESSARCIDO: "; }
                    try { linha += "\nDATA/PARECER/EMPRESA: " + xml_devolucao.getProperty("dataHoraParecerEmpresa").toString(); } catch(Exception e) { linha += "\nDATA/PARECER/EMPRESA: "; }
                    try {
                        // The label is appended before the value is read. Codes 1 to 4 map to
                        // names, for example "2" gives "Depósito", and any other value leaves the
                        // label empty.
                        linha += "\nFORMA/PAGAMENTO: ";
                        if(xml_devolucao.getProperty("formaPagamento").toString().equals("1")) {
                            linha += "Crédito";
                        } else if(xml_devolucao.getProperty("formaPagamento").toString().equals("2")) {
                            linha += "Depósito";
                        } else if(xml_devolucao.getProperty("formaPagamento").toString().equals("3")) {
                            linha += "Bonificação";
                        } else if(xml_devolucao.getProperty("formaPagamento").toString().equals("4")) {
                            linha += "Acordo Comercial";
                        }
                    } catch(Exception e) {
                        // The label is already on the row, so a missing value leaves it empty.
                    }

                    // The text shows SIM or NÃO; the same flag also decides below whether the row
                    // can be tapped.
                    if(finalizado) {
                        linha += "\nFINALIZADO: SIM";
                    } else {
                        linha += "\nFINALIZADO: NÃO";
                    }
                    linha += "\nTIPO: " + tipo;

                    linhas.add(linha + "\n");

                    // Only unfinished records keep their id; finished ones store 0, so tapping
                    // them does nothing.
                    if(!finalizado) {
                        listViewIds.add(idDevolucao);
                    } else {
                        listViewIds.add(0);
                    }
                }

                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ProdutosDevolucaoTrocaConsultarActivity.this, android.R.layout.simple_list_item_1, linhas);
                ListView listView = findViewById(R.id.produtos_devolucao);
                listView.setAdapter(arrayAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        final Integer id_devolucao = listViewIds.get(position);
                        // A 0 here comes from a finished record or an id that could not be parsed,
                        // and no dialog opens.
                        if(id_devolucao>0) {
                            LinearLayout linearLayout = new LinearLayout(ProdutosDevolucaoTrocaConsultarActivity.this);
                            linearLayout.setOrientation(LinearLayout.VERTICAL);
                            linearLayout.setPadding(60,0,60,0);

                            final EditText observacoes = new EditText(ProdutosDevolucaoTrocaConsultarActivity.this);
                            observacoes.setInputType(InputType.TYPE_CLASS_TEXT);
                            observacoes.setHint("Observações Representante");
                            observacoes.setText("");
                            linearLayout.addView(observacoes);

                            AlertDialog.Builder builder = new AlertDialog.Builder(ProdutosDevolucaoTrocaConsultarActivity.this);
                            builder.setTitle("ID/RECUSA/DEVOLUÇÃO: "+id_devolucao);
                            builder.setView(linearLayout);
                            // Not cancelable, so only the two buttons can close the dialog.
                            builder.setMessage("Informe abaixo suas observações:").setCancelable(false).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Lets the usual dismissal after the button click go ahead.
                                    canCloseDialog(dialog, true);
                                }
                            }).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only a completely empty text is rejected; the dialog stays
                                    // open with a toast. Spaces alone pass this check.
                                    if(observacoes.getText().toString().equals("")) {
                                        Toast.makeText(getApplicationContext(), "Informe suas observações", Toast.LENGTH_LONG).show();
                                        canCloseDialog(dialog, false);
                                    } else {
                                        // Reset so that a send which throws reads as a failure
                                        // below.
                                        pass = 0;
                                        soapobject = null;
                                        Thread nt = new Thread(){
                                            public void run() {
                                                try {
                                                    WebService ws = new WebService();
                                                    // The worker reads the typed text and stores the
                                                    // service's result in the shared pass field.
                                                    pass = ws.DevolucaoObservacoesEnviar(colaborador,empresa,id_devolucao,observacoes.getText().toString(),ip_conexao);
                                                } catch (Exception errorsoap) {
                                                    errorsoap.getMessage();
                                                }
                                            }
                                        };

                                        try {
                                            nt.start();
                                            // The UI thread waits here, so pass holds the send
                                            // result before it is checked.
                                            nt.join();
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }

                                        // Any value above 0 counts as sent; 0 or a negative value
                                        // counts as failure.
                                        if(pass > 0) {
                                            Toast.makeText(getApplicationContext(), "Observações enviadas com sucesso!", Toast.LENGTH_SHORT).show();
                                            canCloseDialog(dialog, true);

                                            // The launching intent is read before finish().
                                            // Restarting with it runs onCreate again, which
                                            // reloads the records with their new state.
                                            Intent intent = getIntent();
                                            finish();
                                            startActivity(intent);
                                        } else {
                                            Toast.makeText(getApplicationContext(), "Não foi possível enviar as Observações, tente novamente", Toast.LENGTH_SHORT).show();
                                            // Keeps the dialog open with the text still typed, so
                                            // the user can retry.
                                            canCloseDialog(dialog, false);
                                        }
                                    }
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                });

                // Reached only when the reply holds records.
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
                // Id 4 is the notification ServiceMonitor posts for partly refused deliveries.
                notificationManager.cancel(4);

                // The flag is reset for the row matching this colaborador and empresa once the
                // records are shown.
                result = database.Alterar("login", new String[]{"VERIFICA_TOTAL_ENTREGAS_PARCIALMENTE_RECUSADAS"},new String[] {"0"}, "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa);

                if (!result.equals("SUCESSO")) {
                    Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_SHORT).show();
                }
            } else {
                // The flag is also reset when the reply arrives with no records, before the
                // "nothing found" toast.
                result = database.Alterar("login", new String[]{"VERIFICA_TOTAL_ENTREGAS_PARCIALMENTE_RECUSADAS"},new String[] {"0"}, "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa);

                if (!result.equals("SUCESSO")) {
                    Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_SHORT).show();
                }

                Toast.makeText(getApplicationContext(), "Nenhuma informação foi encontrada", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets the private mShowing field, which is declared on the superclass of the dialog's class,
     * through reflection. Android's Dialog dismissal returns early while mShowing is false, so
     * false keeps the dialog on screen after a button click and true lets it close. If the field
     * cannot be found or set, the stack trace is printed and the dialog closes as usual.
     */
    private void canCloseDialog(DialogInterface dialog, boolean close) {
        try {
            Field f = dialog.getClass().getSuperclass().getDeclaredField(
                    "mShowing" );
            f.setAccessible( true );
            f.set( dialog, close ); // false = not closing
        } catch( Exception e ) { e.printStackTrace(); }
    }
}
