/*
 * Shows the login form and lets a colaborador in, either through the SOAP Login service or, when
 * there is no server answer, through a matching record already stored in the local Login table.
 * onCreate starts ServiceMonitor and refreshes the server IP pair through AtualizaIpsServidor
 * before it wires the form. attemptLogin validates the fields, reads the stored IPs and starts
 * UserLoginTask. The task sends colaborador, senha and the connection string built from
 * ip_conexao, ip_primario and ip_secundario. onPostExecute updates or inserts the local record
 * from the answer and then opens MainActivity with colaborador, empresa, nome, ip_conexao and
 * funcao. mAuthTask keeps attempts from overlapping, and onRadioButtonClicked chooses the
 * ip_conexao index sent with the IPs.
 */
package br.com.jalsavex.myapplication;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import br.com.jalsavex.myapplication.Ips.Ips;
import br.com.jalsavex.myapplication.Ips.IpsObj;
import br.com.jalsavex.myapplication.Login.Login;
import br.com.jalsavex.myapplication.Login.LoginObj;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Iterator;
import java.util.concurrent.ExecutionException;

import org.ksoap2.serialization.SoapObject;

/**
 * A login screen that offers login via colaborador/senha.
 */
public class LoginActivity extends AppCompatActivity {

    private static final String TAG = "LoginActivity";
    /**
     * While this is true the login form is set up even when the local Login table is empty; with
     * false, an empty table leads to the blocking dialog instead.
     */
    private boolean VERSAO_FULL = true;

    /**
     * Non-null only while a login runs: attemptLogin returns at once in that state, and
     * onPostExecute or onCancelled set it back to null.
     */
    private UserLoginTask mAuthTask = null;

    private AutoCompleteTextView mColaboradorView;
    private EditText mSenhaView;
    private View mProgressView;
    private View mLoginFormView;
    /**
     * Answer of WebService.Login. The worker thread in doInBackground writes it and onPostExecute
     * reads it; it stays null when the call throws, and that selects the offline path.
     */
    public SoapObject soapobject;
    /**
     * "0" selects the primary IP and "1" the secondary one through onRadioButtonClicked. It is
     * sent joined as ip_conexao-ip_primario-ip_secundario, so with "1" and IPs P and S the service
     * receives "1-P-S".
     */
    public String ip_conexao = "0";
    public String ip_primario = "";
    public String ip_secundario = "";
    public String result;
    /**
     * Reset to -1 before each server answer is parsed and left at -1 when no row carries a
     * readable FUNCAO.
     */
    public Integer funcao = -1;
    /**
     * Guard so AtualizaIpsServidor does not start a second download while one is running; it is
     * cleared again when the routine ends.
     */
    public boolean atualiza_ips_webservices = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        setTitle("SOS Alimentos - 24.0");

        Log.i(TAG, "Inicia o ServiceMonitor");
        startService(new Intent(this, ServiceMonitor.class));

        // Set up the login form.
        mColaboradorView = findViewById(R.id.colaborador);
        mSenhaView = findViewById(R.id.senha);
        // Runs before the form is wired, so any stored IPs are replaced before a login can read
        // them; the call blocks the UI thread while it waits for the download.
        AtualizaIpsServidor();

        Login loginDb = new Login(getApplicationContext());
        Iterator<LoginObj> xs = loginDb.Consultar().iterator();
        // Only whether the Login table holds any record matters here, not its contents.
        if (xs.hasNext() || VERSAO_FULL) {
            mSenhaView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                    // The custom login IME action and IME_NULL (for example Enter on a hardware
                    // keyboard) both submit; returning true consumes the event, and any other
                    // action is left to the default handling.
                    if (id == R.id.login || id == EditorInfo.IME_NULL) {
                        attemptLogin();
                        return true;
                    }
                    return false;
                }
            });

            Button mSignInButton = findViewById(R.id.colaborador_sign_in_button);
            mSignInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    attemptLogin();
                }
            });


            mLoginFormView = findViewById(R.id.login_form);
            mProgressView = findViewById(R.id.login_progress);
            // The form and progress views are looked up only in this branch, which is also the
            // only branch that wires attemptLogin, so showProgress never runs without them.
            mLoginFormView.setVisibility(View.VISIBLE);
        } else {
            //Apenas atualizar, não permitir login
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            // set title
            alertDialogBuilder.setTitle("ATENÇÃO!");

            // set dialog message
            alertDialogBuilder
                    .setMessage("A versão instalada deste App é apenas de atualização e não pode ser iniciada.")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        // The dialog cannot be cancelled, so OK is its only exit and it closes the
                        // activity.
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        }
    }

    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (missing fields), the
     * errors are presented and no actual login attempt is made.
     */
    public void attemptLogin() {
        // A second submit while a task is running is ignored rather than queued.
        if (mAuthTask != null) {
            return;
        }

        // Reseta os erros
        mColaboradorView.setError(null);
        mSenhaView.setError(null);

        // Guarda valores informados
        String colaborador = mColaboradorView.getText().toString();
        String senha = mSenhaView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Verifica se a senha foi informada
        if (TextUtils.isEmpty(senha)) {
            mSenhaView.setError(getString(R.string.error_field_required));
            focusView = mSenhaView;
            cancel = true;
        }

        // Verifica se o colaborador foi informado
        if (TextUtils.isEmpty(colaborador)) {
            mColaboradorView.setError(getString(R.string.error_field_required));
            focusView = mColaboradorView;
            // The password is checked first, so when both fields are empty this later assignment
            // wins and focus goes to colaborador.
            cancel = true;
        }

        if (cancel) {
            // Foco no primeiro campo inválido em caso de algum erro no formulário
            focusView.requestFocus();
        } else {
            // Mostra a barra de progresso e inicia o login em segundo plano
            showProgress(true);
            Ips ipsDbLocal = new Ips(getApplicationContext());
            Iterator<IpsObj> ips = ipsDbLocal.Consultar().iterator();
            // When several rows are stored, the last one read sets the IPs. With no rows, the
            // fields keep their previous values, which start as "".
            if (ips.hasNext()) {
                while (ips.hasNext()) {
                    IpsObj ipsObj = ips.next();
                    ip_primario = ipsObj.getIpPrimario();
                    ip_secundario = ipsObj.getIpSecundario();
                }
            }
            // The colaborador is kept as text and converted to a number only inside the task.
            mAuthTask = new UserLoginTask(colaborador, senha);
            mAuthTask.execute((Void) null);
        }
    }


    /**
     * Shows the progress UI and hides the login form.
     */
    private void showProgress(final boolean show) {
        // On Android 3.2+, use ViewPropertyAnimator APIs to fade the views
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // The short animation duration configured by the system, in milliseconds, is used for
            // both fades.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // The visibility is set before the fade and again in onAnimationEnd, so the final
            // state holds even if the alpha animation is cut short.
            mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            mLoginFormView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Represents an asynchronous login task used to authenticate
     * the user.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Typed values, kept for the SOAP call and reused in onPostExecute to look up and build
         * the local record.
         */
        private final String mColaborador;
        private final String mSenha;

        UserLoginTask(String colaborador, String senha) {
            mColaborador = colaborador;
            mSenha = senha;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // Cleared first so an answer from an earlier attempt cannot be taken for this one.
            soapobject = null;
            Thread t = new Thread() {
                public void run() {
                    try {
                        WebService ws = new WebService();
                        // Integer.valueOf throws on a non-numeric colaborador. That exception,
                        // like any failure of the call, is swallowed here and leaves soapobject
                        // null.
                        soapobject = ws.Login(Integer.valueOf(mColaborador), mSenha, ip_conexao + "-" + ip_primario +"-" + ip_secundario);
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            };

            try {
                t.start();
                // join waits for run to finish, so soapobject holds its final value before this
                // method returns.
                t.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // This is the only return, so success is true on every path and onPostExecute tells
            // the outcomes apart by soapobject.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared before anything else so a new attempt can start whatever happens below.
            mAuthTask = null;
            showProgress(false);

            if (success) {
                Login loginDb = new Login(getApplicationContext());
                // Stored records matching colaborador and senha. With a server answer, finding one
                // means update and none means insert; without an answer, finding one allows
                // offline entry.
                Iterator<LoginObj> logins = loginDb.EfetuarLogin(Integer.parseInt(mColaborador), mSenha).iterator();
                if (soapobject != null) { //LOGADO
                    if (logins.hasNext()) {
                        // Answer layout read here: property 1 is the dataset, its property 0 holds
                        // the rows, and each row property j is an object with named fields.
                        SoapObject data = (SoapObject) soapobject.getProperty(1);
                        int columns = data.getPropertyCount();
                        // When the dataset is empty this update branch does nothing at all, while
                        // the insert branch below shows an invalid-data toast.
                        if (columns > 0) {
                            String nome = null;
                            String empresa = null;
                            Integer dias_entrega = 0;
                            Float fatmes = 0f;
                            Float margmes = 0f;
                            Integer desenvprod = 0;
                            Integer clienteretiracdct = 0;
                            Float meta_margem_dia = 0f;
                            Float meta_margem_mes = 0f;
                            funcao = -1;
                            SoapObject row = (SoapObject) data.getProperty(0);
                            columns = row.getPropertyCount();

                            //percorre todas as linhas do registro
                            for (int j = 0; j < columns; j++) {
                                SoapObject cols = (SoapObject) row.getProperty(j);
                                try {
                                    nome = cols.getProperty("NOME").toString();
                                } catch (Exception e) {
                                }
                                try {
                                    empresa = cols.getProperty("EMPRESA").toString();
                                } catch (Exception e) {
                                }
                                try {
                                    dias_entrega = Integer.valueOf(cols.getProperty("DIASENTREGA").toString());
                                } catch (Exception e) {
                                }
                                try {
                                    fatmes = Float.valueOf(cols.getProperty("FATMES").toString());
                                } catch (Exception e) {
                                }
                                try {
                                    margmes = Float.valueOf(cols.getProperty("MARGMES").toString());
                                } catch (Exception e) {
                                }
                                try {
                                    meta_margem_dia = Float.valueOf(cols.getProperty("META_MARGEM_DIA").toString());
                                } catch (Exception e) {
                                }
                                try {
                                    meta_margem_mes = Float.valueOf(cols.getProperty("META_MARGEM_MES").toString());
                                } catch (Exception e) {
                                }
                                try {
                                    funcao = Integer.valueOf(cols.getProperty("FUNCAO").toString());
                                } catch (Exception e) {
                                }
                                try {
                                    // Boolean.valueOf is true only for "true" in any letter case,
                                    // so "True" gives 1 while "1" or "S" leave the flag at 0.
                                    if (Boolean.valueOf(cols.getProperty("DESENVPROD").toString()))
                                        desenvprod = 1;
                                } catch (Exception e) {
                                }
                                try {
                                    if (Boolean.valueOf(cols.getProperty("CLIENTERETIRACDCT").toString()))
                                        clienteretiracdct = 1;
                                } catch (Exception e) {
                                }
                            }

                            //recupera parâms de login do CONSULTAR para fazer o alterar
                            LoginObj login = logins.next();
                            //RESTANTE DOS DADOS PRO ALTERAR
                            login.setNome(nome);
                            login.setDias_entrega(dias_entrega);
                            login.setFatmes(fatmes);
                            login.setMargmes(margmes);
                            login.setMeta_margem_dia(meta_margem_dia);
                            login.setMeta_margem_mes(meta_margem_mes);
                            login.setFuncao(funcao);
                            login.setUltimo_login_online("datetime('now')");
                            login.setDesenvprod(desenvprod);
                            login.setClienteretiracdct(clienteretiracdct);

                            // MainActivity opens only when Alterar reports success. The empresa
                            // extra comes from the server row, not from the stored record.
                            if (loginDb.Alterar(login)) {
                                Bundle params = new Bundle();
                                params.putInt("colaborador", Integer.parseInt(mColaborador));
                                params.putInt("empresa", Integer.parseInt(empresa));
                                params.putString("nome", nome);
                                // MainActivity receives the same connection string that was sent
                                // to the service.
                                params.putString("ip_conexao", ip_conexao + "-" + ip_primario + "-" + ip_secundario);
                                params.putInt("funcao", funcao);
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                intent.putExtras(params);
                                LoginActivity.this.startActivity(intent);

                                //se não Atualizou
                            } else {
                                Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();
                            }
                        }


                    } else {
                        SoapObject data = (SoapObject) soapobject.getProperty(1);
                        int columns = data.getPropertyCount();
                        if (columns > 0) {
                            String nome = null;
                            String empresa = null;
                            Integer dias_entrega = 0;
                            Float fatmes = 0f;
                            Float margmes = 0f;
                            Float meta_margem_dia = 0f;
                            Float meta_margem_mes = 0f;
                            funcao = -1;
                            Integer desenvprod = 0;
                            Integer clienteretiracdct = 0;
                            SoapObject row = (SoapObject) data.getProperty(0);
                            columns = row.getPropertyCount();

                            //percorre todas as linhas do registro
                            for (int j = 0; j < columns; j++) {
                                SoapObject cols = (SoapObject) row.getProperty(j);
                                try {
                                    nome = cols.getProperty("NOME").toString();
                                } catch (Exception e) {
                                }
                                try {
                                    empresa = cols.getProperty("EMPRESA").toString();
                                } catch (Exception e) {
                                }
                                try {
                                    dias_entrega = Integer.valueOf(cols.getProperty("DIASENTREGA").toString());
                                } catch (Exception e) {
                                }
                                try {
                                    fatmes = Float.valueOf(cols.getProperty("FATMES").toString());
                                } catch (Exception e) {
                                }
                                try {
                                    margmes = Float.valueOf(cols.getProperty("MARGMES").toString());
                                } catch (Exception e) {
                                }
                                try {
                                    meta_margem_dia = Float.valueOf(cols.getProperty("META_MARGEM_DIA").toString());
                                } catch (Exception e) {
                                }
                                try {
                                    meta_margem_mes = Float.valueOf(cols.getProperty("META_MARGEM_MES").toString());
                                } catch (Exception e) {
                                }
                                try {
                                    funcao = Integer.valueOf(cols.getProperty("FUNCAO").toString());
                                } catch (Exception e) {
                                }
                                try {
                                    if (Boolean.valueOf(cols.getProperty("DESENVPROD").toString()))
                                        desenvprod = 1;
                                } catch (Exception e) {
                                }
                                try {
                                    if (Boolean.valueOf(cols.getProperty("CLIENTERETIRACDCT").toString()))
                                        clienteretiracdct = 1;
                                } catch (Exception e) {
                                }
                            }


                            //CONFIGURANDO PARÂMETROS DE LOGIN OBJ
                            LoginObj login = new LoginObj();
                            login.setColaborador(Integer.parseInt(mColaborador));
                            login.setNome(nome);
                            login.setSenha(mSenha);
                            login.setEmpresa(Integer.parseInt(empresa));
                            login.setDias_entrega(dias_entrega);
                            login.setFatmes(fatmes);
                            login.setMargmes(margmes);
                            login.setMeta_margem_dia(meta_margem_dia);
                            login.setMeta_margem_mes(meta_margem_mes);
                            login.setFuncao(funcao);
                            login.setUltimo_login_online("datetime('now')");
                            login.setDesenvprod(desenvprod);
                            login.setClienteretiracdct(clienteretiracdct);

                            // MainActivity opens only when Adicionar reports success; otherwise
                            // the toast shows the result field.
                            if (loginDb.Adicionar(login)) {
                                Bundle params = new Bundle();
                                params.putInt("colaborador", Integer.parseInt(mColaborador));
                                params.putInt("empresa", Integer.parseInt(empresa));
                                params.putString("nome", nome);
                                params.putString("ip_conexao", ip_conexao + "-" + ip_primario + "-" + ip_secundario);
                                params.putInt("funcao", funcao);
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                intent.putExtras(params);
                                LoginActivity.this.startActivity(intent);

                                //se não Adicionou
                            } else {
                                Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();

                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Dados de login inválidos", Toast.LENGTH_LONG).show();
                        }

                    }

                } else { //NÃO LOGADO
                    // No server answer: a stored record matching colaborador and senha opens
                    // MainActivity with that record's colaborador, empresa, nome and funcao,
                    // letting the user in offline.
                    if (logins.hasNext()) { //dados encontrados
                        Bundle params = new Bundle();
                        params.putString("ip_conexao", ip_conexao + "-" + ip_primario + "-" + ip_secundario);
                        if (logins.hasNext()) {
                            LoginObj login = logins.next();
                            params.putInt("colaborador", login.getColaborador());
                            params.putInt("empresa", login.getEmpresa());
                            params.putString("nome", login.getNome());
                            params.putInt("funcao", login.getFuncao());
                        }
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        intent.putExtras(params);
                        LoginActivity.this.startActivity(intent);

                    } else {
                        // Neither a server answer nor a stored match, so the login is refused.
                        Toast.makeText(getApplicationContext(), "Dados de login inválidos", Toast.LENGTH_LONG).show();
                    }


                }
            } else {
                mSenhaView.setError(getString(R.string.error_incorrect_senha));
                mSenhaView.requestFocus();
            }
        }

        @Override
        protected void onCancelled() {
            // Mirrors onPostExecute so a cancelled task does not block later attempts or leave the
            // spinner on screen.
            mAuthTask = null;
            showProgress(false);
        }
    }

    /**
     * Only a click that leaves its button checked changes the choice: radio_ip_principal gives "0"
     * and radio_ip_secundario gives "1". The value is used as the first part of the connection
     * string in the next login.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();
        String atual = ip_conexao;
        // Check which radio button was clicked
        switch (view.getId()) {

            case R.id.radio_ip_principal:
                if (checked)
                    atual = "0";

                break;
            case R.id.radio_ip_secundario:
                if (checked)
                    atual = "1";

                break;
        }
        if (ip_conexao != atual) {
            ip_conexao = atual;
        }
    }

    /**
     * Downloads the IP pair with HTTPUpdateIps and waits for it with get(), so the caller's thread
     * is blocked until the download ends. Gson then maps the text to an IpsObj.
     */
    public void AtualizaIpsServidor() {
        if (!atualiza_ips_webservices) {
            atualiza_ips_webservices = true;

            //Baixa ips atualizados
            HTTPUpdateIps updateIps = new HTTPUpdateIps();
            Gson gson = new Gson();
            IpsObj ips = null;
            try {
                // Gson returns null for null or empty input, which leads to the connection message
                // below. If get() throws or the answer is not JSON, ips stays null too, so the
                // stored IPs are kept.
                ips = gson.fromJson(updateIps.execute().get(), IpsObj.class);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }

            //FAZ LIMPEZA DO BANCO LOCAL E ATUALIZA IPS
            if (ips != null) {
                Ips ipsDb = new Ips(getApplicationContext());
                ipsDb.RemoverTudo();
                if (ipsDb.Adicionar(ips)) {
                    Toast.makeText(getApplicationContext(), "IPs atualizados com sucesso", Toast.LENGTH_SHORT).show();

                } else
                    Toast.makeText(getApplicationContext(), "Erro ao salvar os IPs no App", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(getApplicationContext(), "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();

            // Reset so later calls can download again.
            atualiza_ips_webservices = false; //deixa novas execuções da rotina
        }
    }
}
