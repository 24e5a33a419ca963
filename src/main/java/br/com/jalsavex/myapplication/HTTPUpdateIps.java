/*
 * Fetches, off the main thread, the text at the address held in the url_ips string resource, and
 * returns it as one string to onPostExecute or get(). Any failure, from the reflective Context
 * lookup through opening and reading the stream, yields null instead of an exception.
 */
package br.com.jalsavex.myapplication;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public class HTTPUpdateIps extends AsyncTask<Void, Void, String> {

    @Override
    protected String doInBackground(Void... params) {
        try {
            // The caller passes no Context: the address resource is read through the running
            // application, which the framework's hidden ActivityThread.currentApplication() returns.
            Context context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            URL url = new URL(context.getString(R.string.url_ips));
            BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
            StringBuilder corpo = new StringBuilder();
            String linha;
            // Lines are joined without separators, so a body of "a\nb" comes back as "ab".
            while ((linha = in.readLine()) != null)
                corpo.append(linha);
            in.close();
            return corpo.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
