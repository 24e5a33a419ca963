/*
 * Fetches an HTML report through WebService.ResultadosDeHoje for the colaborador and empresa from
 * the launching Intent and shows it in a WebView. onCreate starts one ResultadosDeHoje task:
 * onPreExecute shows a progress dialog, doInBackground fills the shared result field, and
 * onPostExecute renders it or reports a connection problem, then dismisses the dialog and clears
 * the task reference.
 */
package br.com.jalsavex.myapplication;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import org.ksoap2.serialization.SoapObject;

import java.nio.charset.Charset;

public class ResultadosHoje extends AppCompatActivity {

    public WebView webView;
    public ProgressDialog ResultadosDeHojeProgressDialog;
    public SoapObject soapobject;
    public boolean running;

    public Integer colaborador;
    public Integer empresa;
    public Integer tabela;
    public String ip_conexao;

    /**
     * Written by the worker thread and read in onPostExecute; an empty string means the call
     * failed or returned nothing.
     */
    public String result;
    public String pedido;

    /**
     * Non-null while a task is pending; onCreate starts one only when it is null.
     */
    private ResultadosDeHoje mResultadosDeHojeTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resultados_hoje);

        Bundle extras = getIntent().getExtras();

        colaborador = extras.getInt("colaborador");
        empresa = extras.getInt("empresa");
        ip_conexao = extras.getString("ip_conexao");

        setTitle("Resultados de Hoje");

        if (mResultadosDeHojeTask == null) {

            mResultadosDeHojeTask = new ResultadosDeHoje();
            mResultadosDeHojeTask.execute();

        }

    }

    private class ResultadosDeHoje extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {

            result = "";

            // The web service call runs on a second thread that doInBackground joins, so the task
            // only finishes after the call returns.
            Thread thread = new Thread() {

                public void run() {

                    try {

                        WebService wservice = new WebService();

                        result = wservice.ResultadosDeHoje(colaborador, empresa, ip_conexao);

                    } catch (Exception e) {
                        // Exceptions are swallowed, leaving result empty, which onPostExecute
                        // reports as a connection problem.
                        e.getMessage();
                    }

                }

            };

            try {

                thread.start();
                // join also makes the thread's write to result visible to the code that runs after
                // it.
                thread.join();

            } catch (InterruptedException e) {
                e.getMessage();
            }

            // Always true, so the outcome is decided by whether result is empty, not by this
            // value.
            return true;

        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            running = true;
            ResultadosDeHojeProgressDialog = ProgressDialog.show(ResultadosHoje.this, "Resultados de Hoje", "Capturando os resultados de hoje, aguarde...");
            // Touching outside cancels only the dialog and clears running; the background call
            // keeps going and onPostExecute still runs.
            ResultadosDeHojeProgressDialog.setCanceledOnTouchOutside(true);
            ResultadosDeHojeProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            running = false;
                        }
                    });

        }

        @Override
        protected void onPostExecute(final Boolean success) {

            if (success) {

                if ( !result.equals("") ) {

                    webView = findViewById(R.id.WebviewResultadosHoje);

                    // Each character such as ç becomes one ISO-8859-1 byte before base64, matching
                    // the charset declared to loadData; characters outside that set turn into a
                    // question mark.
                    WebSettings webSettings = webView.getSettings();

                    // JavaScript stays off, so the page is only displayed.
                    webSettings.setJavaScriptEnabled(false);

                    // The HTML is passed as base64 and decoded as ISO-8859-1.
                    webView.loadData(Base64.encodeToString(result.getBytes(Charset.forName("ISO-8859-1")), Base64.NO_WRAP), "text/html; charset=ISO-8859-1", "base64");

                } else {
                    Toast.makeText(getApplicationContext(), "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();
                }

            }

            // Dismissed on every outcome, and the reference cleared so that a new task could be
            // started.
            ResultadosDeHojeProgressDialog.dismiss();
            mResultadosDeHojeTask = null;

        }

        @Override
        protected void onCancelled() {

            // Same cleanup as onPostExecute, for a task cancelled instead of finished.
            ResultadosDeHojeProgressDialog.dismiss();
            mResultadosDeHojeTask = null;

        }

    }

}
