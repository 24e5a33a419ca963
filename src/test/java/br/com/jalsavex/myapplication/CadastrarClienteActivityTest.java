/*
 * Drives the client registration screen, opened from menu row 5 after a seller login, with segment
 * rows and an already-registered CNPJ preloaded on the server. The first test registers a company:
 * the document dialog rejects the known CNPJ, two lookups for a new CNPJ fill the form, and the
 * request that is sent carries the chosen segment, the names and the payment form. The second test
 * walks the validation messages one missing item at a time. The helpers type into fields and
 * dialogs and read the latest toast, which is how most results are checked.
 */
package br.com.jalsavex.myapplication;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static br.com.jalsavex.myapplication.ClienteActivityTest.botao;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CadastrarClienteActivityTest extends AppTest {

    /**
     * Server answers a test sets before calling this still apply. This only adds the segment rows
     * and the registered-document row, then logs in and taps menu row 5.
     */
    static CadastrarClienteActivity abrir() {
        server.rows("ClientesSegmentos", rows(row("SEGUIMENTO", "MERCADO", "CODIGO", 1), row("SEGUIMENTO", "PADARIA", "CODIGO", 2)));
        // The first test expects 11222333000181 to be reported as already registered.
        server.rows("VerificaCPFCNPJCadastrado", rows(row("@cpf_cnpj", "11222333000181", "MATRICULA", 2001)));
        MainActivity menu = loginToMenu();
        clickMenu(menu, 5);
        return next(menu, CadastrarClienteActivity.class);
    }

    static void preencher(CadastrarClienteActivity tela, int id, String valor) {
        ((EditText) tela.findViewById(id)).setText(valor);
    }

    static String campo(CadastrarClienteActivity tela, int id) {
        return ((EditText) tela.findViewById(id)).getText().toString();
    }

    /** Types into the document dialog and taps OK; returns the toast. */
    static String documento(String numero) {
        ((EditText) ClienteActivityTest.campo(0)).setText(numero);
        // Types into the first field of the open document dialog through ClienteActivityTest's
        // helpers, taps OK, and returns what botao gives, which the assertions compare with toast
        // texts.
        return botao(AlertDialog.BUTTON_POSITIVE);
    }

    static String cadastrar(CadastrarClienteActivity tela) {
        // Resetting first makes a null result mean this tap showed no toast, as happens when
        // validation passes.
        ShadowToast.reset();
        clique(tela, "Cadastrar");
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void cadastraPessoaJuridicaComOsDadosDoSintegra() throws Exception {
        // Two lookups answer for the same CNPJ. The field check below shows that ST supplies the
        // registration and address, and RF supplies the names, the city and the first partner's
        // name.
        server.sintegra("ST", "12345678000195", "{\"inscricao_estadual\":\"123456789\",\"logradouro\":\"RUA DAS FLORES\",\"numero\":\"100\","
                + "\"complemento\":\"SALA 2\",\"bairro\":\"CENTRO\",\"uf\":\"SP\",\"cep\":\"01001000\"}");
        server.sintegra("RF", "12345678000195", "{\"nome\":\"EMPORIO CENTRAL LTDA\",\"fantasia\":\"EMPORIO CENTRAL\",\"municipio\":\"SAO PAULO\","
                + "\"qsa\":[{\"nome\":\"JOSE DA SILVA\",\"qual\":\"Socio-Administrador\"}]}");
        server.value("ClientesCadastrar", 3001);
        CadastrarClienteActivity tela = abrir();
        Spinner segmento = tela.findViewById(R.id.segmento);
        assertEquals("Cadastrar Cliente", tela.getTitle());
        // The two server segments follow one extra entry, so PADARIA, the second segment, sits at
        // position 2.
        assertEquals(3, segmento.getCount());
        assertEquals("PADARIA", segmento.getItemAtPosition(2));

        clique(tela, "Pessoa Jurídica");
        assertEquals("Atenção! Já existe um cadastro para o CNPJ informado", documento("11222333000181"));
        documento("12345678000195");
        // The lookup answers arrive in the background, and a filled street field is the sign that
        // they have been applied.
        waitFor(() -> campo(tela, R.id.rua).length() > 0);
        int[] ids = {R.id.nome_razao_social, R.id.tratamento_fantasia, R.id.cnpj, R.id.ie, R.id.rua, R.id.numero, R.id.complemento,
                R.id.bairro, R.id.cidade, R.id.estado, R.id.cep, R.id.socio};
        StringBuilder sb = new StringBuilder();
        for (int id : ids) sb.append(campo(tela, id)).append('|');
        // Values follow the order of the ids array, and the trailing bar comes from appending one
        // after every value.
        assertEquals("EMPORIO CENTRAL LTDA|EMPORIO CENTRAL|12345678000195|123456789|RUA DAS FLORES|100|SALA 2|CENTRO|SAO PAULO|SP|01001000|JOSE DA SILVA|", sb.toString());
        // The last lookup recorded is the RF one, carrying the CNPJ digits and the plugin name.
        assertEquals("{token=YOUR_SINTEGRAWS_TOKEN, cnpj=12345678000195, plugin=RF}", server.last("sintegra").params.toString());

        // Selecting PADARIA sends its CODIGO, 2, as the segmento parameter checked below.
        segmento.setSelection(2);
        idle();
        int[] contatos = {R.id.contato_nota_fiscal, R.id.telefone_celular, R.id.contato_compras, R.id.contato_compras_celular_whatsapp,
                R.id.contato_financeiro, R.id.contato_financeiro_celular_whatsapp, R.id.email, R.id.horario_entrega, R.id.prazo_solicitado};
        for (int id : contatos) preencher(tela, id, "1199990000");
        clique(tela, "Boleto");
        // No toast means validation passed and the request was sent, and the outcome is shown in a
        // dialog instead.
        assertEquals(null, cadastrar(tela));
        assertEquals("Cliente cadastrado com sucesso!", message(latestDialog()));
        java.util.Map<String, String> p = server.last("ClientesCadastrar").params;
        assertEquals("2 PJ EMPORIO CENTRAL LTDA 12345678000195 JOSE DA SILVA Boleto", p.get("segmento") + " " + p.get("tipo_cadastro") + " "
                + p.get("nome_razao_social") + " " + p.get("cnpj") + " " + p.get("socio") + " " + p.get("forma_pagamento"));
        // Confirming the success dialog closes the registration screen.
        botao(AlertDialog.BUTTON_POSITIVE);
        assertTrue(tela.isFinishing());
    }

    @Test
    public void formularioConfereDocumentoNomeECamposObrigatorios() throws Exception {
        // An answer of 0 from ClientesCadastrar is what leads to the rejection message at the end
        // of this test.
        server.value("ClientesCadastrar", 0);
        CadastrarClienteActivity tela = abrir();

        clique(tela, "Pessoa Jurídica");
        assertEquals("Informe o CNPJ (Somente números)", documento("1234"));
        // No lookup answer is set for this CNPJ, so the screen reports a connection problem and
        // leaves the CNPJ field empty and editable.
        documento("99999999000199");
        waitFor(() -> "Verifique sua conexão de internet".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", campo(tela, R.id.cnpj));
        assertTrue(tela.findViewById(R.id.cnpj).isEnabled());

        clique(tela, "Pessoa Física");
        assertEquals("Informe o CPF (Somente números)", documento("123"));
        documento("12345678901");
        assertEquals("12345678901", campo(tela, R.id.cpf));
        // Checks run in a fixed order (segment, name, street, payment), so each missing item is
        // reported only once the ones before it are filled.
        assertEquals("Informe o segmento", cadastrar(tela));
        ((Spinner) tela.findViewById(R.id.segmento)).setSelection(1);
        idle();
        // Name messages end with a newline, unlike the others, so the expected text must include
        // it.
        assertEquals("Informe o Nome / Razão Social\n", cadastrar(tela));
        preencher(tela, R.id.nome_razao_social, "José @ Silva");
        // "@" is rejected while the accented letters in the next name pass, so the check lets
        // accents through.
        assertEquals("O Nome / Razão Social nào pode ter caracteres especiais\n", cadastrar(tela));
        preencher(tela, R.id.nome_razao_social, "José da Conceição");
        assertEquals("Informe a rua", cadastrar(tela));
        int[] ids = {R.id.rua, R.id.numero, R.id.cidade, R.id.bairro, R.id.estado, R.id.cep, R.id.telefone_celular, R.id.data_nascimento,
                R.id.email, R.id.horario_entrega, R.id.prazo_solicitado};
        // "10" is typed into every remaining required field, leaving only the payment choice
        // missing.
        for (int id : ids) preencher(tela, id, "10");
        assertEquals("Informe a forma de pagamento", cadastrar(tela));
        clique(tela, "À vista");
        // Validation passes and the request is sent, but the server's 0 produces this rejection
        // toast. The name goes out with its accents as typed.
        assertEquals("Atenção! O cliente não pode ser cadastrado. Confira o cadastro novamente, possível falta de informação ou preenchimento errado.", cadastrar(tela));
        assertEquals("José da Conceição", server.last("ClientesCadastrar").params.get("nome_razao_social"));
    }
}
