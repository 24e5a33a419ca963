/*
 * Runs a background poller for a started service. Every 30 seconds it reads the most recent
 * logged-in collaborator and company from the local login table. It then asks a SOAP web service
 * about new general messages, individual messages, answered requests, refused deliveries and
 * partly refused deliveries. For each check with a positive TOTAL, it stores a new marker (last
 * code or last date) and a larger running total in the login row, then posts a notification that
 * opens LoginActivity. It also sends pending box reservations to the server and flags each row
 * once a reply arrives. onCreate loads the server addresses and starts the worker thread, and
 * onDestroy clears ativo so the loop ends.
 */
package br.com.jalsavex.myapplication;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import br.com.jalsavex.myapplication.Ips.Ips;
import br.com.jalsavex.myapplication.Ips.IpsObj;

import java.util.Iterator;

import org.ksoap2.serialization.SoapObject;

/**
 * Started service that is also its own Runnable: onCreate hands this to a new Thread, so run
 * executes off the main thread and shares the fields below with the lifecycle callbacks.
 */
public class ServiceMonitor extends Service implements Runnable {

    /**
     * result holds the status string from the latest database.Alterar call; ip_conexao is rebuilt
     * before every web-service attempt from the attempt index and the two stored addresses.
     */
    public String result, ip_conexao;
    private static final String TAG = "ServiceMonitor";
    /**
     * Loop flag, set true in onCreate before the worker starts and false in onDestroy on the main
     * thread; volatile makes that write visible to the worker, which checks it once at the top of
     * each pass.
     */
    public volatile Boolean ativo;
    public DataBase database;
    /**
     * The cursor and SOAP reply are reused by every step of run, so each step sets soapobject back
     * to null first, keeping a reply from an earlier step from passing its own null check.
     */
    public Cursor rs;
    public SoapObject soapobject;
    /**
     * Both addresses are written in onCreate before the worker thread is started, so the thread
     * sees them; they are not reloaded later, so a change in the Ips table takes effect only when
     * the service is created again.
     */
    public String caixas, ip_primario = "", ip_secundario = "";
    /**
     * pedido, produto, caixas and cliente carry the current row of the reservation step;
     * colaborador and empresa hold the latest login and are reset to 0 at the start of each pass.
     */
    public Integer pedido, produto, cliente, id, colaborador, empresa, pass;

    @Override
    public void onDestroy() {
        // Only stops the loop: the worker notices on its next check, which can come up to one full
        // pass plus one 30-second sleep later, and then calls stopSelf.
        ativo = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Keeps the platform's default restart behaviour; the thread is started in onCreate, which
        // runs once per service instance, so repeated start requests do not add threads.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service runs only when started.
        return null;
    }

    @Override
    public void onCreate() {
        // Created on the main thread, but after onCreate it is used only by the worker thread.
        database = new DataBase(this);

        Log.i(TAG, "Thread iniciada");
        ativo = true;

        // If the table holds several rows, each one overwrites the previous, so the last row's
        // addresses win; if it holds none, both fields keep their initial values.
        Ips ips = new Ips(getApplicationContext());
        Iterator iterator = ips.Consultar().iterator();
        if (iterator.hasNext()) {
            while (iterator.hasNext()) {
                IpsObj ipsObj = (IpsObj) iterator.next();

                ip_primario = ipsObj.getIpPrimario();
                ip_secundario = ipsObj.getIpSecundario();
            }
        }
        // Started last so that database, ativo and both addresses are set before run reads them;
        // Thread.start makes those earlier writes visible to the new thread.
        Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * Each pass reads the newest login row. If it names a collaborator, the pass runs five
     * notification checks and the reservation step, then sleeps 30 seconds. All five checks follow
     * one pattern: up to two web-service attempts, then TOTAL and a marker are read from the first
     * record. When TOTAL is positive, the new marker and the enlarged running total are stored
     * before the notification is posted.
     */
    public void run() {

        while (ativo) {
            Log.i(TAG, "Thread ativa");

            // Reset each pass so that when the login table has no matching row, colaborador stays
            // 0 and all server work below is skipped.
            colaborador = 0;
            empresa = 0;
            // Defaults for when the login row lacks a value; in that case these initial values are
            // what gets sent to the server as markers.
            Integer verifica_codigo_geral = 0, verifica_codigo_individual = 0, verifica_total_geral = 0, verifica_total_individual = 0, verifica_codigo_solicitacoes = 0, verifica_total_solicitacoes = 0, verifica_total_recusadas = 0, verifica_total_parcial_recusadas = 0;
            String verifica_ultima_data_recusadas = "";
            String verifica_ultima_data_parcial_recusadas = "";

            Log.i(TAG, "****** VERIFICA COLABORADOR E EMPRESA DO ÚLTIMO LOGIN EFETUADO");
            // Only rows with an online login are considered, newest first, and only the first row
            // is read, so with two accounts the one with the later ULTIMO_LOGIN_ONLINE is
            // monitored. Indexes below follow this array: 0 collaborator, 1 company, 2 login time,
            // 3 to 12 the saved markers, totals and dates.
            rs = database.Consultar("login", new String[]{"COLABORADOR", "EMPRESA", "ULTIMO_LOGIN_ONLINE", "VERIFICA_ULTIMO_COGIGO_GERAL", "VERIFICA_ULTIMO_COGIGO_INDIVIDUAL", "VERIFICA_TOTAL_GERAL", "VERIFICA_TOTAL_INDIVIDUAL", "VERIFICA_ULTIMO_COGIGO_SOLICITACOES", "VERIFICA_TOTAL_SOLICITACOES", "VERIFICA_TOTAL_ENTREGAS_RECUSADAS", "VERIFICA_ULTIMA_DATA_ENTREGAS_RECUSADAS", "VERIFICA_TOTAL_ENTREGAS_PARCIALMENTE_RECUSADAS", "VERIFICA_ULTIMA_DATA_ENTREGAS_PARCIALMENTE_RECUSADAS"}, "ULTIMO_LOGIN_ONLINE IS NOT NULL", "ULTIMO_LOGIN_ONLINE DESC");
            if (rs != null) {
                // Collaborator and company are read without a try, unlike the columns after them.
                colaborador = rs.getInt(0);
                empresa = rs.getInt(1);
                // Each optional column is read in its own try, so one failing read leaves only
                // that value at its default while the others still load.
                try {
                    verifica_codigo_geral = rs.getInt(3);
                } catch (Exception e) {
                }
                try {
                    verifica_codigo_individual = rs.getInt(4);
                } catch (Exception e) {
                }
                try {
                    verifica_total_geral = rs.getInt(5);
                } catch (Exception e) {
                }
                try {
                    verifica_total_individual = rs.getInt(6);
                } catch (Exception e) {
                }
                try {
                    verifica_codigo_solicitacoes = rs.getInt(7);
                } catch (Exception e) {
                }
                try {
                    verifica_total_solicitacoes = rs.getInt(8);
                } catch (Exception e) {
                }
                try {
                    verifica_total_recusadas = rs.getInt(9);
                } catch (Exception e) {
                }
                try {
                    verifica_ultima_data_recusadas = rs.getString(10);
                } catch (Exception e) {
                }
                try {
                    verifica_total_parcial_recusadas = rs.getInt(11);
                } catch (Exception e) {
                }
                try {
                    verifica_ultima_data_parcial_recusadas = rs.getString(12);
                } catch (Exception e) {
                }
                // Column 2 is read only for this log line.
                Log.i(TAG, "Último login: " + colaborador + " - " + empresa + " - " + rs.getString(2));
                Log.i(TAG, "VERIFICA_ULTIMO_COGIGO_GERAL: " + verifica_codigo_geral);
                Log.i(TAG, "VERIFICA_ULTIMO_COGIGO_INDIVIDUAL: " + verifica_codigo_individual);
                Log.i(TAG, "VERIFICA_ULTIMO_COGIGO_SOLICITACOES: " + verifica_codigo_solicitacoes);
                // Closed here so the rs field is free for the reservation query later in the same
                // pass.
                rs.close();
            }

            Log.i(TAG, "COLABORADOR: " + colaborador);

            // Without a logged-in collaborator, the pass does nothing but sleep.
            if (colaborador > 0) {
                Log.i(TAG, "****** VERIFICA NOVA MENSAGEM GERAL");
                // Cleared so that the check after the loop reflects only this step's call.
                soapobject = null;

                // At most two attempts. ip_conexao gets the attempt number as its prefix, so with
                // addresses A and B it is "0-A-B" and then "1-A-B". An exception counts the same
                // as a null reply, and the first non-null reply ends the loop; if both fail, this
                // check waits for the next pass.
                for (int i = 0; i <= 1; i += 1) {

                    ip_conexao = String.valueOf(i) + '-' + ip_primario + '-' + ip_secundario;
                    try {

                        WebService webservice = new WebService();

                        // A new WebService is built for every attempt; the stored code from column
                        // 3 is sent along with the company.
                        soapobject = webservice.VerificaMensagemGeral(empresa, verifica_codigo_geral, ip_conexao);
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    if (soapobject != null) {
                        break;
                    }
                }

                if (soapobject != null) {
                    // Expected reply shape: property 1 is a container whose first child is a table
                    // and whose first grandchild is the record holding TOTAL and CODIGO; only that
                    // first record is read, and an empty container means nothing to report.
                    SoapObject DsInfo = (SoapObject) soapobject.getProperty(1);
                    if (DsInfo.getPropertyCount() > 0) {
                        SoapObject rsInfo = (SoapObject) DsInfo.getProperty(0);
                        SoapObject newinfo = (SoapObject) rsInfo.getProperty(0);

                        // A missing or non-numeric field leaves its value at 0, and a TOTAL of 0
                        // skips both the update and the notification.
                        Integer total = 0, codigo = 0;
                        try {
                            total = Integer.valueOf(newinfo.getProperty("TOTAL").toString());
                        } catch (Exception e) {
                        }
                        try {
                            codigo = Integer.valueOf(newinfo.getProperty("CODIGO").toString());
                        } catch (Exception e) {
                        }

                        if (total > 0) {
                            // Stores CODIGO as the new marker, which the next pass sends back, and
                            // adds to the running total: with 3 stored and TOTAL 2,
                            // VERIFICA_TOTAL_GERAL becomes 5, while the notification text shows
                            // only the 2 new ones.
                            result = database.Alterar("login", new String[]{"VERIFICA_ULTIMO_COGIGO_GERAL", "VERIFICA_TOTAL_GERAL"}, new String[]{String.valueOf(codigo), String.valueOf(verifica_total_geral + total)}, "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa);

                            // A failed update is only logged: the notification is still posted,
                            // and the old marker is sent again on the next pass.
                            if (!result.equals("SUCESSO")) {
                                Log.i(TAG, "Erro: " + result);
                            }

                            // Tapping opens LoginActivity; CLEAR_TOP closes any activities above
                            // an existing instance of it in the task.
                            Intent intent = new Intent(this, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            // Each notification uses its own id as the request code, so tapping one
                            // does not use up the one-shot PendingIntent of the others.
                            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

                            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                            // AutoCancel removes the notification when tapped; the vibration
                            // pattern waits 100 ms and then vibrates for 250 ms, and DEFAULT_SOUND
                            // plays the system notification sound.
                            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                                    .setSmallIcon(R.drawable.ic_notify)
                                    .setContentTitle("Mensagem Geral")
                                    .setContentText("Você possui " + total + " nova(s) mensagem(s)")
                                    .setVibrate(new long[]{100L, 250L})
                                    .setDefaults(NotificationCompat.DEFAULT_SOUND)
                                    .setAutoCancel(true)
                                    .setContentIntent(pendingIntent);

                            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            // Notification ids are 0 for general messages, 1 for individual
                            // messages, 2 for answered requests, 3 for refused deliveries and 4 for
                            // partly refused ones.
                            // Posting again with the same id replaces the shown notification.
                            notificationManager.notify(0, notificationBuilder.build());
                        }
                    }
                }

                // Same flow for individual messages, filtered by both collaborator and company;
                // its marker comes from column 4 and its running total from column 6.
                Log.i(TAG, "****** VERIFICA NOVA MENSAGEM INDIVIDUAL");
                soapobject = null;

                // Same two-attempt loop as the general check.
                for (int i = 0; i <= 1; i += 1) {

                    ip_conexao = String.valueOf(i) + '-' + ip_primario + '-' + ip_secundario;
                    try {

                        WebService webservice = new WebService();

                        soapobject = webservice.VerificaMensagemIndividual(colaborador, empresa, verifica_codigo_individual, ip_conexao);
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    if (soapobject != null) {
                        break;
                    }
                }

                if (soapobject != null) {
                    SoapObject DsInfo = (SoapObject) soapobject.getProperty(1);
                    if (DsInfo.getPropertyCount() > 0) {
                        SoapObject rsInfo = (SoapObject) DsInfo.getProperty(0);
                        SoapObject newinfo = (SoapObject) rsInfo.getProperty(0);

                        Integer total = 0, codigo = 0;
                        try {
                            total = Integer.valueOf(newinfo.getProperty("TOTAL").toString());
                        } catch (Exception e) {
                        }
                        try {
                            codigo = Integer.valueOf(newinfo.getProperty("CODIGO").toString());
                        } catch (Exception e) {
                        }
                        if (total > 0) {
                            // With 1 stored and TOTAL 4, VERIFICA_TOTAL_INDIVIDUAL becomes 5.
                            result = database.Alterar("login", new String[]{"VERIFICA_ULTIMO_COGIGO_INDIVIDUAL", "VERIFICA_TOTAL_INDIVIDUAL"}, new String[]{String.valueOf(codigo), String.valueOf(verifica_total_individual + total)}, "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa);

                            if (!result.equals("SUCESSO")) {
                                Log.i(TAG, "Erro: " + result);
                            }

                            Intent intent = new Intent(this, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_ONE_SHOT);

                            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                                    .setSmallIcon(R.drawable.ic_notify)
                                    .setContentTitle("Mensagem Individual")
                                    .setContentText("Você possui " + total + " nova(s) mensagem(s)")
                                    .setVibrate(new long[]{100L, 250L})
                                    .setDefaults(NotificationCompat.DEFAULT_SOUND)
                                    .setAutoCancel(true)
                                    .setContentIntent(pendingIntent);

                            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            notificationManager.notify(1, notificationBuilder.build());
                        }
                    }
                }

                // Answered requests are looked up by collaborator only. SolicitacoesActivity
                // cancels notification 2 and sets VERIFICA_TOTAL_SOLICITACOES to 0 when it shows
                // the list, so this running total counts answers since the last viewing.
                Log.i(TAG, "****** VERIFICA NOVAS SOLICITAÇÕES RESPONDIDAS");
                soapobject = null;

                for (int i = 0; i <= 1; i += 1) {

                    ip_conexao = String.valueOf(i) + '-' + ip_primario + '-' + ip_secundario;
                    try {

                        WebService webservice = new WebService();

                        soapobject = webservice.VerificaSolicitacoes(colaborador, verifica_codigo_solicitacoes, ip_conexao);
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    if (soapobject != null) {
                        break;
                    }
                }

                if (soapobject != null) {
                    SoapObject DsInfo = (SoapObject) soapobject.getProperty(1);
                    if (DsInfo.getPropertyCount() > 0) {
                        SoapObject rsInfo = (SoapObject) DsInfo.getProperty(0);
                        SoapObject newinfo = (SoapObject) rsInfo.getProperty(0);

                        Integer total = 0, codigo = 0;
                        try {
                            total = Integer.valueOf(newinfo.getProperty("TOTAL").toString());
                        } catch (Exception e) {
                        }
                        try {
                            codigo = Integer.valueOf(newinfo.getProperty("CODIGO").toString());
                        } catch (Exception e) {
                        }
                        if (total > 0) {
                            // After a viewing has zeroed the stored total, a TOTAL of 3 here
                            // stores 0 + 3 = 3.
                            result = database.Alterar("login", new String[]{"VERIFICA_ULTIMO_COGIGO_SOLICITACOES", "VERIFICA_TOTAL_SOLICITACOES"}, new String[]{String.valueOf(codigo), String.valueOf(verifica_total_solicitacoes + total)}, "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa);

                            if (!result.equals("SUCESSO")) {
                                Log.i(TAG, "Erro: " + result);
                            }

                            Intent intent = new Intent(this, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            PendingIntent pendingIntent = PendingIntent.getActivity(this, 2, intent, PendingIntent.FLAG_ONE_SHOT);

                            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                                    .setSmallIcon(R.drawable.ic_notify)
                                    .setContentTitle("Notificações")
                                    .setContentText("Você possui " + total + " novas solicitações respondidas")
                                    .setVibrate(new long[]{100L, 250L})
                                    .setDefaults(NotificationCompat.DEFAULT_SOUND)
                                    .setAutoCancel(true)
                                    .setContentIntent(pendingIntent);

                            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            notificationManager.notify(2, notificationBuilder.build());
                        }
                    }
                }

                // Both refusal checks use a date as their marker instead of a code: the stored
                // last DataHoraAbertura is sent, and the reply's DataHoraAbertura replaces it when
                // TOTAL is positive.
                Log.i(TAG, "****** VERIFICA NOVAS ENTREGAS RECUSADAS - " + verifica_ultima_data_recusadas);
                soapobject = null;

                for (int i = 0; i <= 1; i += 1) {

                    ip_conexao = String.valueOf(i) + '-' + ip_primario + '-' + ip_secundario;
                    try {

                        WebService webservice = new WebService();

                        // The date from column 10 is passed as read from the login row.
                        soapobject = webservice.VerificaRecusaDeEntrega(colaborador, verifica_ultima_data_recusadas, ip_conexao);
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    if (soapobject != null) {
                        break;
                    }
                }

                if (soapobject != null) {
                    SoapObject DsInfo = (SoapObject) soapobject.getProperty(1);
                    if (DsInfo.getPropertyCount() > 0) {
                        SoapObject rsInfo = (SoapObject) DsInfo.getProperty(0);
                        SoapObject newinfo = (SoapObject) rsInfo.getProperty(0);

                        // There is no CODIGO here; only TOTAL and the timestamp are read.
                        Integer total = 0;
                        try {
                            total = Integer.valueOf(newinfo.getProperty("TOTAL").toString());
                        } catch (Exception e) {
                        }
                        String DataHoraAbertura = "";
                        try {
                            DataHoraAbertura = newinfo.getProperty("DataHoraAbertura").toString();
                        } catch (Exception e) {
                        }

                        Log.i(TAG, "DATAHORAABERTURA: " + DataHoraAbertura);

                        if (total > 0) {
                            // The date is stored exactly as the server formatted it, so the next
                            // pass sends the same text back.
                            result = database.Alterar("login", new String[]{"VERIFICA_ULTIMA_DATA_ENTREGAS_RECUSADAS", "VERIFICA_TOTAL_ENTREGAS_RECUSADAS"}, new String[]{DataHoraAbertura, String.valueOf(verifica_total_recusadas + total)}, "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa);

                            if (!result.equals("SUCESSO")) {
                                Log.i(TAG, "Erro: " + result);
                            }

                            Intent intent = new Intent(this, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            PendingIntent pendingIntent = PendingIntent.getActivity(this, 3, intent, PendingIntent.FLAG_ONE_SHOT);

                            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                                    .setSmallIcon(R.drawable.ic_notify)
                                    .setContentTitle("Notificações")
                                    .setContentText("Você possui " + total + " novas entregas recusadas")
                                    .setVibrate(new long[]{100L, 250L})
                                    .setDefaults(NotificationCompat.DEFAULT_SOUND)
                                    .setAutoCancel(true)
                                    .setContentIntent(pendingIntent);

                            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            notificationManager.notify(3, notificationBuilder.build());
                        }
                    }
                }

                // Same date-marker flow for partly refused deliveries, using columns 11 and 12 and
                // notification id 4.
                Log.i(TAG, "****** VERIFICA NOVAS ENTREGAS PARCIALMENTE RECUSADAS - " + verifica_ultima_data_parcial_recusadas);
                soapobject = null;

                for (int i = 0; i <= 1; i += 1) {

                    ip_conexao = String.valueOf(i) + '-' + ip_primario + '-' + ip_secundario;
                    try {

                        WebService webservice = new WebService();

                        soapobject = webservice.VerificaRecusaParcialDeEntrega(colaborador, verifica_ultima_data_parcial_recusadas, ip_conexao);
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    if (soapobject != null) {
                        break;
                    }
                }

                if (soapobject != null) {
                    SoapObject DsInfo = (SoapObject) soapobject.getProperty(1);
                    if (DsInfo.getPropertyCount() > 0) {
                        SoapObject rsInfo = (SoapObject) DsInfo.getProperty(0);
                        SoapObject newinfo = (SoapObject) rsInfo.getProperty(0);

                        Integer total = 0;
                        try {
                            total = Integer.valueOf(newinfo.getProperty("TOTAL").toString());
                        } catch (Exception e) {
                        }
                        String DataHoraAbertura = "";
                        try {
                            DataHoraAbertura = newinfo.getProperty("DataHoraAbertura").toString();
                        } catch (Exception e) {
                        }

                        Log.i(TAG, "DATAHORAABERTURA: " + DataHoraAbertura);

                        if (total > 0) {
                            result = database.Alterar("login", new String[]{"VERIFICA_ULTIMA_DATA_ENTREGAS_PARCIALMENTE_RECUSADAS", "VERIFICA_TOTAL_ENTREGAS_PARCIALMENTE_RECUSADAS"}, new String[]{DataHoraAbertura, String.valueOf(verifica_total_parcial_recusadas + total)}, "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa);

                            if (!result.equals("SUCESSO")) {
                                Log.i(TAG, "Erro: " + result);
                            }

                            Intent intent = new Intent(this, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            PendingIntent pendingIntent = PendingIntent.getActivity(this, 4, intent, PendingIntent.FLAG_ONE_SHOT);

                            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                                    .setSmallIcon(R.drawable.ic_notify)
                                    .setContentTitle("Notificações")
                                    .setContentText("Você possui " + total + " novas entregas recusadas")
                                    .setVibrate(new long[]{100L, 250L})
                                    .setDefaults(NotificationCompat.DEFAULT_SOUND)
                                    .setAutoCancel(true)
                                    .setContentIntent(pendingIntent);

                            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            notificationManager.notify(4, notificationBuilder.build());
                        }
                    }
                }

                // Reservation step: each order item whose order has status 0, whose CAIXAS is set
                // and which is not yet flagged is sent to the server once and then flagged.
                Log.i(TAG, "****** VERIFICA CAIXAS AGUARDANDO RESERVA");
                // The join adds the client from the order header; TENTATIVA_RESERVA<>1 leaves out
                // rows already flagged, and ordering by order and then product keeps the sends in
                // a fixed sequence.
                rs = database.Consultar("pedidos_produtos INNER JOIN pedidos ON pedidos.ID=pedidos_produtos.ID_PEDIDO ", new String[]{"pedidos_produtos.ID_PEDIDO", "pedidos_produtos.PRODUTO", "pedidos_produtos.CAIXAS", "pedidos.CLIENTE"}, "pedidos.STATUS=0 AND pedidos_produtos.CAIXAS IS NOT NULL AND pedidos_produtos.TENTATIVA_RESERVA<>1", "pedidos_produtos.ID_PEDIDO ASC, pedidos_produtos.PRODUTO ASC");
                if (rs != null) {
                    // The do/while reads the current row before calling moveToNext, so it expects
                    // the cursor to arrive already on a row.
                    do {

                        pedido = rs.getInt(0);
                        produto = rs.getInt(1);
                        caixas = rs.getString(2);
                        // Turns the stored pipe-wrapped list into comma-separated values:
                        // "|12||34|" becomes "|12,34|" after the first replace and "12,34" after
                        // the second.
                        caixas = caixas.replace("||", ",");
                        caixas = caixas.replace("|", "");
                        cliente = rs.getInt(3);

                        Log.i(TAG, "TENTATIVA_RESERVA - ID_PEDIDO: " + pedido + " - PRODUTO:" + produto + " - CAIXAS: " + caixas);

                        soapobject = null;

                        // Same two-attempt loop as above, run once per row.
                        for (int i = 0; i <= 1; i += 1) {

                            ip_conexao = String.valueOf(i) + '-' + ip_primario + '-' + ip_secundario;
                            try {

                                WebService webservice = new WebService();

                                // The reply's content is not inspected; only whether a reply
                                // arrived matters below.
                                soapobject = webservice.CaixasVerificar(colaborador, empresa, cliente, caixas, "", ip_conexao);
                            } catch (Exception e) {
                                e.getMessage();
                            }
                            if (soapobject != null) {
                                break;
                            }
                        }

                        if (soapobject != null) {
                            // Flagging the row removes it from later queries; if both attempts
                            // failed, the row stays unflagged and is sent again on the next pass.
                            result = database.Alterar("pedidos_produtos", new String[]{"TENTATIVA_RESERVA"}, new String[]{"1"}, "ID_PEDIDO=" + pedido + " AND PRODUTO=" + produto);

                            if (!result.equals("SUCESSO")) {
                                Log.i(TAG, "Erro: " + result);
                            }
                        }
                    } while (rs.moveToNext());
                    rs.close();
                }
            }

            // 30000 ms gives one pass every 30 seconds plus the time the pass itself takes.
            Integer sleep = 30000;
            try {
                Log.i(TAG, "Sleep: " + sleep);
                // An interruption ends the sleep early, and the loop goes on if ativo is still
                // true.
                Thread.sleep(sleep);
            } catch (Exception e) {
                e.getMessage();
            }
        }

        // Reached only after onDestroy has set ativo to false.
        stopSelf();
    }
}
