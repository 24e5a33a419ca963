/*
 * Checks a web service for the newest app release for the given function code, downloads that APK
 * through the system DownloadManager and hands it to the package installer. onCreate runs the
 * version query on a worker thread and waits for it. It then either registers onDownloadComplete
 * and calls downloadApk, or shows a dialog that closes the screen. downloadApk stores the enqueue
 * id in downloadId, and the receiver compares each completion broadcast against it before calling
 * installApk. installApk starts the installer, then scheduleAppRestart arms an alarm to relaunch
 * the app and ends the process.
 */
package br.com.jalsavex.myapplication;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import org.ksoap2.serialization.SoapObject;

public class AtualizarAppActivity extends AppCompatActivity {

    public Integer colaborador;
    public Integer empresa;
    public String nome;
    public String ip_conexao;
    /**
     * Sent to the version query and used as a path segment of the APK address, so it selects both
     * the version and the download folder.
     */
    public Integer funcao = -1;
    /**
     * Written by the worker thread in onCreate and read on the main thread after join; it stays
     * null when the web-service call throws.
     */
    private SoapObject soapobject;
    /**
     * The completion receiver installs only the download whose id equals this value.
     */
    private long downloadId; // ID do download

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atualizar_app);

        // parametro -colaborador, empresa, nome, ip_conexao, funcao
        Bundle extras = getIntent().getExtras();
        colaborador = extras.getInt("colaborador");
        empresa = extras.getInt("empresa");
        nome = extras.getString("nome");
        ip_conexao = extras.getString("ip_conexao");
        funcao = extras.getInt("funcao");

        // Definir título da ActionBar
        setTitle("Atualizar App");

        // consultar a ultima versao do app ------------------------------------------------------------------------
        soapobject = null;
        Thread t = new Thread() {
            public void run() {
                try {
                    // conexao com o WebService para consultar a versao
                    WebService ws = new WebService();
                    soapobject = ws.AppsVerificaUltimaVersao(colaborador,funcao,ip_conexao);
                } catch (Exception e) {
                    String err = e.getMessage();
                }
            }
        };
        try {
            t.start();
            // join makes onCreate wait until the reply is stored, so the check below never reads
            // soapobject before the thread has finished.
            t.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // fim -----------------------------------------------------------------------------------------------------

        SoapObject soapVersao = soapobject != null ? (SoapObject) soapobject.getProperty(1) : null;
        if( soapVersao != null && soapVersao.getPropertyCount() > 0 ){

            String version = "";
            SoapObject iVersao = (SoapObject) soapVersao.getProperty(0);
            int iVersaoSize = iVersao.getPropertyCount();
            // Each child that has a versao property overwrites version, so the last one wins; a
            // child without it throws and is skipped. For example, children with 23, none and 24
            // leave version as 24.
            for( int g=0; g < iVersaoSize; g++){
                SoapObject objVersao = (SoapObject) iVersao.getProperty(g);
                try {
                    version = objVersao.getProperty("versao").toString();
                } catch(Exception e){}
            }

            if(!version.equals("")){

                // The receiver is registered before the download is enqueued so an early
                // completion broadcast is not missed, and only on this path.
                registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                // The path is built from funcao and the version text, e.g. funcao 3 and version
                // 24.0 give .../3/24.0/app.apk.
                String apkUrl = "https://www.updates.example/arquivos/sistemas/"+funcao+"/"+version+"/app.apk";
                downloadApk(apkUrl);

            } else{

                // mensagem de nenhuma atualizacao encontrada---------------------------------------------------
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Atenção!");
                builder.setMessage("nenhuma atualização encontrada")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Finaliza a Activity
                                finish();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                //-----------------------------------------------------------------------------------------------
            }

        } else{
            // mensagem de erro ao conectar no servidor-----------------------------------------------------
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Atenção!");
            builder.setMessage("Não foi possível conectar o servidor, tente novamente")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Finaliza a Activity
                            finish();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            //-----------------------------------------------------------------------------------------------
        }

    }

    public void downloadApk(String url) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDescription("Baixando atualização...");
        request.setTitle("Atualizar App");
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        // The file goes to the app's own external files Downloads folder, always under the same
        // fixed name.
        request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, "sosvendas_update.apk");

        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        downloadId = downloadManager.enqueue(request); // Salva o ID do download
    }

    public void installApk(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI that the receiver got from
        // DownloadManager.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // The restart is scheduled right after the installer is launched, so the process ends
        // without waiting for the installation result.
        scheduleAppRestart();
    }


    private void scheduleAppRestart() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0, so only
            // the latest relaunch is armed.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 10000, pendingIntent); // Reinicia após 10000ms (10 segundos)
            }
        }
        // The alarm must be set before finishAffinity and System.exit, because after exit nothing
        // in this process runs to relaunch the app.
        finishAffinity();
        System.exit(0); // Encerra o app
    }


    private final BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The completion broadcast arrives for every DownloadManager download; -1 is the
            // fallback when the id extra is absent.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            if (downloadId == id) {
                // Verifica se o download correspondente foi concluído
                DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                Uri apkUri = downloadManager.getUriForDownloadedFile(downloadId);
                // sem URI o download falhou
                if (apkUri != null) {
                    installApk(apkUri);
                } else {
                    Toast.makeText(getApplicationContext(), "Não foi possível baixar a atualização, tente novamente", Toast.LENGTH_LONG).show();
                }
            }
        }
    };
}
