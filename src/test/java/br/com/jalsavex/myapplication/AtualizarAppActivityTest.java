/*
 * Walks the app-update flow of a logged-in seller. The server reports the build as outdated, the
 * outdated dialog leads to AtualizarAppActivity, and that screen enqueues one download built from
 * the function code and the newest version. A failed download shows a toast, and a successful one
 * starts the package installer before the app tries to exit, which a temporary SecurityManager
 * blocks. The screen is then reopened against three bad server states: a reply without a version,
 * an empty reply and a stopped server.
 */
package br.com.jalsavex.myapplication;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AtualizarAppActivityTest extends AppTest {

    @Test
    public void appDesatualizadoBaixaEInstalaANovaVersao() throws Exception {
        catalogo();
        // With the version check answering -1 and the newest version set to 25.0, the update
        // started from the menu is expected to stop at the outdated-app dialog asserted below.
        server.value("AppsVerificaVersaoELog", -1);
        server.rows("AppsVerificaUltimaVersao", rows(row("versao", "25.0")));
        MainActivity menu = loginToMenu();
        AlertDialog outdated = MainActivityTest.startUpdate(menu, 2);
        assertEquals("Você precisa atualizar o seu App!", message(outdated));
        ok(outdated);
        Intent tela = shadowOf(menu).getNextStartedActivity();
        AtualizarAppActivity app = open(AtualizarAppActivity.class, tela).get();
        // The function code sent is the FUNCAO 3 that loginToMenu's login returns for the seller.
        assertEquals("3", server.last("AppsVerificaUltimaVersao").params.get("funcao"));

        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        // The download path joins that function code 3 with the version 25.0 from the server
        // reply.
        assertTrue(shadowOf(request).getUri().toString().endsWith("/sistemas/3/25.0/app.apk"));
        // the app restarts itself after starting the installer (System.exit): stopped here
        System.setSecurityManager(new SecurityManager() {
            // An empty checkPermission lets every other check pass, so only checkExit changes
            // behaviour while this manager is installed.
            public void checkPermission(Permission p) {}
            public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        // The same completion broadcast is sent twice: first with the request marked failed, then
        // with it marked successful.
        Intent fim = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
        try {
            // a failed download installs nothing and says so
            shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
            app.sendBroadcast(fim);
            idle();
            assertEquals("Não foi possível baixar a atualização, tente novamente", ShadowToast.getTextOfLatestToast());
            shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            app.sendBroadcast(fim);
            idle();
        } catch (RuntimeException exit) {
            // The blocked exit surfaces as a SecurityException, either directly or wrapped in
            // another RuntimeException, so both forms are accepted and the test goes on to inspect
            // the installer.
            assertTrue(String.valueOf(exit), exit instanceof SecurityException || exit.getCause() instanceof SecurityException);
        } finally {
            // Cleared in finally so later tests in this JVM run without the exit block.
            System.setSecurityManager(null);
        }
        // The installer was started before the exit attempt, so its intent is still recorded and
        // carries the APK's data URI and package MIME type.
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertNotNull(installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());

        // A row lacking the versao column is reported as no update found, while the empty row list
        // below is reported as a connection failure.
        server.rows("AppsVerificaUltimaVersao", rows(row("outra", "x")));
        open(AtualizarAppActivity.class, tela);
        assertEquals("nenhuma atualização encontrada", message(latestDialog()));
        server.rows("AppsVerificaUltimaVersao", rows());
        open(AtualizarAppActivity.class, tela);
        assertEquals("Não foi possível conectar o servidor, tente novamente", message(latestDialog()));
        AlertDialog semVersao = latestDialog();
        // Stopping the server and nulling the field makes the next @Before start a new one. The
        // third open must show a new dialog, not the one left by the previous open, even though
        // the message is the same.
        server.stop();
        server = null;
        open(AtualizarAppActivity.class, tela);
        assertTrue(latestDialog() != semVersao);
        assertEquals("Não foi possível conectar o servidor, tente novamente", message(latestDialog()));
    }
}
