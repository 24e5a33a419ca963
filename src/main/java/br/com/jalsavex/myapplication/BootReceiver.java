package br.com.jalsavex.myapplication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver  extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Iniciar o serviço quando o dispositivo for reiniciado.
        context.startService(new Intent(context, ServiceMonitor.class));
    }
}
