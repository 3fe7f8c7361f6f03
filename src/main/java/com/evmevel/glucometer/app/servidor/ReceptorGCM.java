package com.evmevel.glucometer.app.servidor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Recibe los mensajes push de GCM (com.google.android.c2dm.intent.RECEIVE) y se los pasa a
 * GCMNotificationIntentService, que los procesa.
 */
public class ReceptorGCM extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent servicio = new Intent(context, GCMNotificationIntentService.class);
        servicio.putExtras(intent);
        context.startService(servicio);
    }
}
