/*
 * Collects a request from the form and sends it to the web service for the current collaborator;
 * the request is a type, an identifier and a text. The type comes from the radio buttons through
 * onRadioButtonClicked, and the identifier field starts filled with the client number.
 * EnviarSolicitacao checks all three values, then calls the service on a worker thread that it
 * joins at once. On success a dialog that cannot be cancelled confirms the send and its OK button
 * closes the activity; otherwise a toast asks the user to try again.
 */
package br.com.jalsavex.myapplication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import java.lang.reflect.Field;

import org.ksoap2.serialization.SoapObject;

public class FazerSolicitacaoActivity extends AppCompatActivity {

    public Cursor rs;
    public DataBase database;
    public Bundle params = new Bundle();
    public String nome;
    public SoapObject soapobject;
    public String result, identificador, solicitacao, tipo;
    public Integer colaborador, empresa, pass, cliente;
    public EditText mIdentificador, mSolicitacao;
    public String ip_conexao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fazer_solicitacao);

        Bundle extras = getIntent().getExtras();
        this.colaborador = extras.getInt("colaborador");
        this.empresa = extras.getInt("empresa");
        this.nome = extras.getString("nome");
        this.cliente = extras.getInt("cliente");
        this.ip_conexao = extras.getString("ip_conexao");
        this.setTitle("Fazer Solicitação");
        // Empty until a radio button is checked; EnviarSolicitacao treats empty as no type chosen.
        tipo = "";
        mIdentificador = findViewById(R.id.identificador);
        // The identifier starts as the client number passed in, or 0 if that extra was missing,
        // and the user can edit it.
        mIdentificador.setText(this.cliente.toString());
    }

    public void EnviarSolicitacao(View v) {
        solicitacao = "";
        mSolicitacao = findViewById(R.id.solicitacao);
        solicitacao = mSolicitacao.getText().toString();

        identificador = "";
        identificador = ((EditText) findViewById(R.id.identificador)).getText().toString();

        // The checks run in the order type, identifier, text, and only the first missing value is
        // reported.
        if(tipo.equals("")){
            Toast.makeText(getApplicationContext(), "Informe o tipo da solicitação", Toast.LENGTH_SHORT).show();
        } else if(identificador.equals("")){
            Toast.makeText(getApplicationContext(), "Informe o identificador", Toast.LENGTH_SHORT).show();
        }else if(solicitacao.equals("")){
            Toast.makeText(getApplicationContext(), "Informe a solicitação", Toast.LENGTH_SHORT).show();
        }else{

            // Reset so that a call which throws leaves 0, which reads as failure; only a value
            // above zero means the service accepted the request.
            pass = 0;
            soapobject = null;

            // The service call runs off the main thread, but join() makes this handler wait for
            // it; the thread reads tipo, solicitacao and identificador as set above.
            Thread thd = new Thread() {
                public void run() {
                    try {
                        WebService ws = new WebService();
                        pass = ws.SolicitacaoEnviar(
                                colaborador,
                                tipo,
                                solicitacao,
                                identificador,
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
                AlertDialog.Builder builder = new AlertDialog.Builder(FazerSolicitacaoActivity.this);
                builder.setTitle("Fazer Solicitação");//Define o titulo do dialog...
                builder.setMessage("Solicitação enviada com sucesso!")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                // Finishing closes this screen after the confirmation.
                                canCloseDialog(dialog, true);
                                finish();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            } else {
                Toast.makeText(getApplicationContext(), "Solicitação não pode ser enviada, tente novamente", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            // Each case maps one radio button id to the type code sent to the service. A click on
            // an unknown id, or on a button that ends up unchecked, leaves tipo unchanged.
            case R.id.produto:
                if (checked)
                    tipo = "PRODUTO";
                break;
            case R.id.alteracao_cadastro_forma_pagamento:
                if (checked)
                    tipo = "CADASTRO";
                break;
            case R.id.informacao_mercado:
                if (checked)
                    tipo = "INFOMERCADO";
                break;
            case R.id.reclamacao:
                if (checked)
                    tipo = "RECLAMACAO";
                break;
        }
    }

    //Altera o campo interno mShowing para impedir ou permitir o fechamento do dialog
    private void canCloseDialog(DialogInterface dialog, boolean close) {
        try {
            // The field is looked up on the dialog class's direct superclass by reflection; any
            // failure is printed and the dialog is left as it was.
            Field f = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            f.setAccessible(true);
            f.set(dialog, close);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
