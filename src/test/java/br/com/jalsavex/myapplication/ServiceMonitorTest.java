/*
 * Drives ServiceMonitor's polling loop under Robolectric against scripted server answers. Each
 * test checks what a pass writes to the login table, which notifications it posts, which boxes it
 * reserves and which server path it calls. Tests script answers with novidades and take the
 * started service intent from iniciado. They then call monitor, which builds the service and,
 * through passagem, waits until a new VerificaMensagemGeral call is logged and dormindo finds the
 * loop's thread asleep, so each pass ends before the next step runs. The server, its call log and
 * the app database are shared state, read back through linha; SolicitacaoTest reuses abrir,
 * avisos, iniciado, linha and monitor.
 */
package br.com.jalsavex.myapplication;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServiceMonitorTest extends AppTest {

    @Test
    public void umaPassagemContaAsNovidadesAvisaEReservaAsCaixas() throws Exception {
        MainActivity menu = loginToMenu();
        // With novidades(2, 5) the general, individual and request checks answer codes 5, 6 and 7,
        // each with total 2, which the first assertion reads back.
        novidades(2, 5);
        // The reservation check answers ID 88, and after the pass the test expects the product
        // row's TENTATIVA_RESERVA to read 1.
        server.rows("CaixasVerificar", rows(row("ID", 88)));
        // An order not sent yet whose boxes of 555 wait for their reservation, as PedidoProdutoActivity leaves it.
        DataBase db = new DataBase(menu);
        db.Adicionar("pedidos", new String[]{"COLABORADOR", "EMPRESA", "CLIENTE", "FORMA_PGTO", "AUTORIZADO", "DATA_PEDIDO", "STATUS"}, new String[]{"1001", "1", "2001", "11", "0", "datetime('now')", "0"});
        // CAIXAS holds box IDs wrapped in pipes, |88||89|, and the test expects them sent as 88,89
        // together with the order's COLABORADOR, EMPRESA and CLIENTE.
        db.Adicionar("pedidos_produtos", new String[]{"ID_PEDIDO", "PRODUTO", "QTD", "CAIXA_FECHADA", "CAIXAS", "TENTATIVA_RESERVA"}, new String[]{"1", "555", "6.3", "0", "|88||89|", "0"});

        // Only one pass runs, so each stored total equals the answered total with nothing added to
        // it.
        monitor(iniciado());

        assertEquals("5 6 2 2 7 2 2 2024-05-09T14:20:00 2 2024-05-09T15:05:00", linha("select VERIFICA_ULTIMO_COGIGO_GERAL, VERIFICA_ULTIMO_COGIGO_INDIVIDUAL, VERIFICA_TOTAL_GERAL, VERIFICA_TOTAL_INDIVIDUAL, VERIFICA_ULTIMO_COGIGO_SOLICITACOES, VERIFICA_TOTAL_SOLICITACOES, VERIFICA_TOTAL_ENTREGAS_RECUSADAS, VERIFICA_ULTIMA_DATA_ENTREGAS_RECUSADAS, VERIFICA_TOTAL_ENTREGAS_PARCIALMENTE_RECUSADAS, VERIFICA_ULTIMA_DATA_ENTREGAS_PARCIALMENTE_RECUSADAS from login"));
        String[] textos = {"Mensagem Geral: Você possui 2 nova(s) mensagem(s)", "Mensagem Individual: Você possui 2 nova(s) mensagem(s)",
                "Notificações: Você possui 2 novas solicitações respondidas", "Notificações: Você possui 2 novas entregas recusadas"};
        // Notification ids 0 to 3 follow the check order: general, individual, requests, refused
        // deliveries; every one must open LoginActivity.
        for (int id = 0; id < 4; id++) {
            Notification aviso = avisos().getNotification(id);
            assertEquals(textos[id], aviso.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + aviso.extras.getCharSequence(Notification.EXTRA_TEXT));
            assertEquals(LoginActivity.class.getName(), shadowOf(aviso.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        Map<String, String> reserva = server.last("CaixasVerificar").params;
        assertEquals("1001 1 2001 88,89", reserva.get("colaborador") + " " + reserva.get("empresa") + " " + reserva.get("cliente") + " " + reserva.get("caixas"));
        assertEquals("1", linha("select TENTATIVA_RESERVA from pedidos_produtos"));

        // Reopening the menu with the same intent must show the stored counts both as a dialog and
        // as list rows, so they outlive the service.
        MainActivity depois = open(MainActivity.class, menu.getIntent()).get();
        assertEquals("Você possui 2 nova(s) mensagen(s)", message(latestDialog()));
        ListView lista = depois.findViewById(R.id.listViewMenu);
        StringBuilder linhas = new StringBuilder();
        // Row names are joined with '|' so that each expected count can be found with contains,
        // including the two consecutive message rows.
        for (int i = 0; i < lista.getCount(); i++) linhas.append(((NewsItem) lista.getItemAtPosition(i)).getReporterName()).append('|');
        for (String contagem : new String[]{"2 nova(s) recusa(s)|", "2 nova(s) recusa(s) e devoluções|", "2 novas solicitações respondidas|", "2 nova(s) mensagen(s)|2 nova(s) mensagen(s)|"}) {
            assertTrue(linhas.toString(), linhas.toString().contains(contagem));
        }
    }

    @Test
    public void aPassagemSeguinteSomaEnviaOsUltimosCodigosEPassaAoServidorSecundario() throws Exception {
        // Two addresses are configured, and selecting the secondary radio below must route every
        // Verifica call to the secondary webservice path checked at the end.
        server.ips("127.0.0.1:1", "127.0.0.1:" + StandInServer.PORT);
        server.rows("Login", rows(row("NOME", "VENDEDOR", "EMPRESA", 1, "FUNCAO", 3)));
        LoginActivity login = startLogin();
        ((RadioButton) login.findViewById(R.id.radio_ip_secundario)).performClick();
        assertNotNull(typeLogin(login, "1001", "abc123"));
        novidades(2, 5);

        // The step swaps in novidades(3, 9) before the second pass: totals add up to 2 + 3 = 5,
        // codes become 9, 10 and 11, and the requests carry the codes 5, 6 and 7 and the dates
        // stored by the first pass.
        monitor(iniciado(), () -> novidades(3, 9));

        assertEquals("9 10 5 5 11 5 5 5", linha("select VERIFICA_ULTIMO_COGIGO_GERAL, VERIFICA_ULTIMO_COGIGO_INDIVIDUAL, VERIFICA_TOTAL_GERAL, VERIFICA_TOTAL_INDIVIDUAL, VERIFICA_ULTIMO_COGIGO_SOLICITACOES, VERIFICA_TOTAL_SOLICITACOES, VERIFICA_TOTAL_ENTREGAS_RECUSADAS, VERIFICA_TOTAL_ENTREGAS_PARCIALMENTE_RECUSADAS from login"));
        assertEquals("5", server.last("VerificaMensagemGeral").params.get("ultimo_codigo_recebido"));
        assertEquals("6", server.last("VerificaMensagemIndividual").params.get("ultimo_codigo_recebido"));
        assertEquals("7", server.last("VerificaSolicitacoes").params.get("ultimo_codigo_recebido"));
        assertEquals("2024-05-09T14:20:00", server.last("VerificaRecusaDeEntrega").params.get("data"));
        assertEquals("2024-05-09T15:05:00", server.last("VerificaRecusaParcialDeEntrega").params.get("data"));
        for (StandInServer.Call chamada : server.calls()) {
            if (chamada.op.startsWith("Verifica")) assertEquals("/webservice/sos-sql-server-secundario-novo.asmx", chamada.path);
        }
    }

    @Test
    public void oBootIniciaOMonitor() throws Exception {
        loginToMenu();
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the recorded starts makes iniciado return the service started by the boot
        // broadcast, not the one started at login.
        shadowOf(app).clearStartedServices();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent servico = iniciado();
        assertEquals(ServiceMonitor.class.getName(), servico.getComponent().getClassName());

        server.rows("VerificaMensagemGeral", rows(row("TOTAL", 1, "CODIGO", 4)));
        monitor(servico);
        // A total of 1 with code 4 shows that the boot-started intent drives a working pass.
        assertEquals("1 4", linha("select VERIFICA_TOTAL_GERAL, VERIFICA_ULTIMO_COGIGO_GERAL from login"));
    }

    @Test
    public void cadaPassagemFechaOCursorDoLogin() throws Exception {
        MainActivity menu = loginToMenu();
        ServiceController<ServiceMonitor> servico = Robolectric.buildService(ServiceMonitor.class, iniciado());
        // The first pass runs with the service's own database, so only the subclass swapped in
        // afterwards records cursors, and those come from the second pass.
        Thread t = passagem(() -> servico.create().startCommand(0, 1));
        List<Cursor> cursores = new ArrayList<>();
        servico.get().database = new DataBase(menu) {
            @Override
            public Cursor Consultar(String tabela, String[] campos, String condicao, String ordenacao) {
                Cursor c = super.Consultar(tabela, campos, condicao, ordenacao);
                cursores.add(c);
                return c;
            }
        };
        // Interrupting the sleeping thread triggers the second pass, which then uses the
        // replacement database.
        t = passagem(t::interrupt);
        servico.destroy();
        t.interrupt();
        t.join(10000);
        // The first cursor that pass opened must be closed once the thread has ended or the 10 s
        // join has run out.
        assertTrue(cursores.get(0).isClosed());
    }

    /** The answers of the monitor's five checks: this many news each, codes from codigo on. */
    static void novidades(int total, int codigo) {
        server.rows("VerificaMensagemGeral", rows(row("TOTAL", total, "CODIGO", codigo)));
        server.rows("VerificaMensagemIndividual", rows(row("TOTAL", total, "CODIGO", codigo + 1)));
        server.rows("VerificaSolicitacoes", rows(row("TOTAL", total, "CODIGO", codigo + 2)));
        // The refusal checks answer a date instead of a code; the next pass sends it back as the
        // data parameter.
        server.rows("VerificaRecusaDeEntrega", rows(row("TOTAL", total, "DataHoraAbertura", "2024-05-09T14:20:00")));
        server.rows("VerificaRecusaParcialDeEntrega", rows(row("TOTAL", total, "DataHoraAbertura", "2024-05-09T15:05:00")));
    }

    /** The next service the app started (Robolectric records startService). */
    static Intent iniciado() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    /**
     * Creates the monitor from that intent as Android does and lets its loop make one pass, then one
     * more after each step given (an interrupt cuts its 30 s sleep short), then destroys it.
     */
    static void monitor(Intent intent, Runnable... antesDaPassagem) throws InterruptedException {
        ServiceController<ServiceMonitor> servico = Robolectric.buildService(ServiceMonitor.class, intent);
        // Each passagem call waits for the pass it triggers, so the steps only run while the loop
        // sleeps.
        Thread t = passagem(() -> servico.create().startCommand(0, 1));
        for (Runnable passo : antesDaPassagem) {
            passo.run();
            t = passagem(t::interrupt);
        }
        servico.destroy();
        // The interrupt wakes the loop from its sleep after destroy; join then waits at most 10 s
        // for the thread to end.
        t.interrupt();
        t.join(10000);
    }

    private static Thread passagem(Runnable inicio) {
        // The general-message check serves as the marker of a pass, so the count taken first lets
        // a new pass be told apart from earlier ones.
        long antes = server.calls().stream().filter(c -> c.op.equals("VerificaMensagemGeral")).count();
        inicio.run();
        // The wait succeeds only when the count has grown and the loop's thread is found asleep
        // again; a null result fails the test with a message.
        Thread t = waitFor(() -> server.calls().stream().filter(c -> c.op.equals("VerificaMensagemGeral")).count() > antes ? dormindo() : null);
        assertNotNull("the monitor made no pass", t);
        return t;
    }

    /** The monitor's thread, when it sleeps between passes. */
    private static Thread dormindo() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] pilha = e.getValue();
            // The top frame must be a sleep method and some frame must belong to ServiceMonitor
            // itself; frames of nested or anonymous classes carry other class names and do not
            // match.
            if (pilha.length > 0 && pilha[0].getMethodName().startsWith("sleep")
                    && Arrays.stream(pilha).anyMatch(f -> f.getClassName().equals(ServiceMonitor.class.getName()))) return e.getKey();
        }
        return null;
    }

    static ShadowNotificationManager avisos() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Taps the menu row and opens the screen it starts. */
    static <A extends Activity> A abrir(MainActivity menu, int id, Class<A> tela) {
        clickMenu(menu, id);
        return next(menu, tela);
    }

    /** The first row of the query, its columns joined by spaces. */
    static String linha(String sql) {
        Cursor c = query(sql);
        StringBuilder s = new StringBuilder();
        // Column values are joined with single spaces, so a multi-column select compares as one
        // string such as "1 4".
        for (int i = 0; i < c.getColumnCount(); i++) s.append(i > 0 ? " " : "").append(c.getString(i));
        return s.toString();
    }
}
