/*
 * Shows the status text of one customer, looked up by CPF/CNPJ through WebService.StatusCliente,
 * and lets the user share that text. onCreate reads the caller's extras, runs the web call on a
 * separate thread and waits for it with join. It then fills the status view and shows the share
 * button, or closes the screen when no answer came back. Compartilhar sends the stored txt_share
 * to whichever app handles ACTION_SEND.
 */
package br.com.jalsavex.myapplication;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;

import org.ksoap2.serialization.SoapObject;

public class StatusClienteActivity extends AppCompatActivity {
    public String ip_conexao;
    public Integer colaborador;
    public Integer empresa;
    public String txt_share;
    public String result;
    public String nome;
    public String cpf_cnpj;
    public Bundle params = new Bundle();
    public SoapObject soapobject;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_cliente);
        // The launching Intent must carry extras; otherwise getExtras gives null and the next line
        // throws.
        final Bundle bundle = getIntent().getExtras();
        colaborador = bundle.getInt("colaborador");
        empresa = bundle.getInt("empresa");
        nome = bundle.getString("nome");
        ip_conexao = bundle.getString("ip_conexao");
        cpf_cnpj = bundle.getString("cpf_cnpj");
        setTitle("Status do Cliente");
        Button btnCompartilhar = findViewById(R.id.buttonCompartilhar);
        // Hidden until a non-empty status arrives, so the user cannot tap it while txt_share is
        // still unset.
        btnCompartilhar.setVisibility(View.GONE);
        result = null;
        // Any exception in the call is swallowed, leaving result null, and the code below treats
        // that as a connection problem.
        Thread thread = new Thread() {
            public void run() {
                try {
                    WebService soap = new WebService();
                    result = soap.StatusCliente(colaborador,cpf_cnpj,ip_conexao);
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        };
        try {
            thread.start();
            // join blocks the UI thread until the web call ends, so result is read only after the
            // worker has written it.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (result!=null) {
            final TextView txtStatus = findViewById(R.id.txtStatusCliente);
            // An answer containing anyType counts as empty. Otherwise each | becomes a line break,
            // so A|B is shown as two lines, A and B.
            if (result.contains("anyType")) result = "";
            if (!result.equals("")) {
                result = result.replace("|","\n");
                txt_share = result;
                txtStatus.setText(result);
                btnCompartilhar.setVisibility(View.VISIBLE);
            } else {
                txtStatus.setText("Cliente não encontrado com o CPF/CNPJ: " + cpf_cnpj);
            }
        } else {
            Toast.makeText(getApplicationContext(), "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
    public void Compartilhar(View v) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, txt_share);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }
    private void canCloseDialog(DialogInterface dialog, boolean can) {
        try {
            // Any failure, such as the superclass lacking an mShowing field, is printed and the
            // dialog is left unchanged.
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            // sets the superclass's private mShowing flag through reflection
            field.set(dialog, can);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
