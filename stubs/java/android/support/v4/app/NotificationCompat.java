/*
 * Stand-in for the support library's NotificationCompat (support-v4 is served only as an AAR,
 * which Maven puts on no class path). The members the app calls hand on to the platform's
 * android.app.Notification.Builder.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCompat {

    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context) {
            builder = new Notification.Builder(context);
        }

        public Builder setSmallIcon(int icono) {
            builder.setSmallIcon(icono);
            return this;
        }

        public Builder setContentTitle(CharSequence titulo) {
            builder.setContentTitle(titulo);
            return this;
        }

        public Builder setContentText(CharSequence texto) {
            builder.setContentText(texto);
            return this;
        }

        /**
         * A null style throws NullPointerException here, unlike the support library, which accepts
         * null.
         */
        public Builder setStyle(BigTextStyle estilo) {
            builder.setStyle(new Notification.BigTextStyle().bigText(estilo.texto));
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Notification build() {
            return builder.build();
        }
    }

    public static class BigTextStyle {
        private CharSequence texto;

        public BigTextStyle bigText(CharSequence texto) {
            this.texto = texto;
            return this;
        }
    }
}
