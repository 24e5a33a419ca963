/*
 * Maps the login table to LoginObj records through DataBase. Three query methods build an optional
 * condition, run it with the fixed column list and pass the cursor to ReaderEmLista. That method
 * copies every column of each row into a LoginObj and closes the cursor. Alterar updates a subset
 * of columns for one COLABORADOR and EMPRESA pair, and Adicionar inserts a row with a larger
 * subset; both turn DataBase's text answer into a boolean. Each call creates its own DataBase from
 * the stored Context, so no DataBase instance is reused between calls.
 */
package br.com.jalsavex.myapplication.Login;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import br.com.jalsavex.myapplication.DataBase;

import java.util.ArrayList;

public class Login {
    private static final String TAG = "Login";
    private final Context context;
    /**
     * Overwritten with a new DataBase at the start of each public method; nothing here reads an
     * earlier instance.
     */
    private DataBase database;
    private final String tabela = "login";
    /**
     * All 29 columns requested by the three queries. The write methods use their own shorter
     * lists, so a column added here is only read, not written, unless those lists change too.
     */
    private final String[] campos = {
            "COLABORADOR",
            "EMPRESA",
            "NOME",
            "SENHA",
            "FUNCAO",
            "DIASENTREGA",
            "FATMES",
            "MARGMES",
            "META_MARGEM_DIA",
            "META_MARGEM_MES",
            "BASE_DADOS_TIPO_ATUALIZACAO",
            "BASE_DADOS_ATUALIZACAO",
            "ENTREGADOR",
            "ULTIMO_LOGIN_ONLINE",
            "VERIFICA_ULTIMO_COGIGO_GERAL",
            "VERIFICA_ULTIMO_COGIGO_INDIVIDUAL",
            "VERIFICA_TOTAL_GERAL",
            "VERIFICA_TOTAL_INDIVIDUAL",
            "VERIFICA_ULTIMO_COGIGO_SOLICITACOES",
            "VERIFICA_TOTAL_SOLICITACOES",
            "VERIFICA_TOTAL_ENTREGAS_RECUSADAS",
            "VERIFICA_ULTIMA_DATA_ENTREGAS_RECUSADAS",
            "VERIFICA_TOTAL_ENTREGAS_PARCIALMENTE_RECUSADAS",
            "VERIFICA_ULTIMA_DATA_ENTREGAS_PARCIALMENTE_RECUSADAS",
            "BASE_DADOS_ATUALIZACAO_PRODUTOS",
            "BASE_DADOS_ATUALIZACAO_FINANCEIRA",
            "IP_UTILIZADO",
            "DESENVPROD",
            "CLIENTERETIRACDCT"
    };
    public Login(final Context context){
        this.context = context;
    }
    public Iterable<LoginObj> EfetuarLogin(int colaborador, String senha){
        // Removes every single quote from the password so the value cannot end the quoted literal
        // in the condition early. For example, colaborador 15 with senha a'b gives COLABORADOR=15
        // AND SENHA='ab'. A stored password that itself contains a quote can therefore never
        // match, and a null senha throws NullPointerException here.
        senha = senha.replace("'","");
        final String whereClause = "COLABORADOR=" + colaborador + " AND SENHA='" + senha + "'";
        database = new DataBase(context);
        final Cursor cursor = database.Consultar(tabela, campos, whereClause,null);
        return this.ReaderEmLista(cursor);
    }
    public Iterable<LoginObj> ConsultarColaborador(int colaborador){
        // The int goes straight into the condition, so colaborador 7 yields COLABORADOR=7, with no
        // password check.
        final String whereClause = "COLABORADOR=" + colaborador;
        database = new DataBase(context);
        final Cursor cursor = database.Consultar(tabela, campos, whereClause,null);
        return this.ReaderEmLista(cursor);
    }
    public Iterable<LoginObj> Consultar(){
        database = new DataBase(context);
        // No condition is passed, so the query is not narrowed to any collaborator.
        final Cursor cursor = database.Consultar(tabela, campos, null,null);
        return this.ReaderEmLista(cursor);
    }
    private ArrayList<LoginObj> ReaderEmLista(Cursor cursor){
        final ArrayList<LoginObj> list = new ArrayList<LoginObj>();
        // Column positions are looked up once before the loop and reused for every row. A null
        // cursor gives an empty list. Otherwise the do-while reads the row the cursor already sits
        // on before the first moveToNext, and stops when moveToNext returns false.
        if(cursor!=null) {
            final int indexColaborador = cursor.getColumnIndex("COLABORADOR");
            final int indexEmpresa = cursor.getColumnIndex("EMPRESA");
            final int indexNome = cursor.getColumnIndex("NOME");
            final int indexSenha = cursor.getColumnIndex("SENHA");
            final int indexFuncao = cursor.getColumnIndex("FUNCAO");
            final int indexDiasEntrega = cursor.getColumnIndex("DIASENTREGA");
            final int indexFatMes = cursor.getColumnIndex("FATMES");
            final int indexMargMes = cursor.getColumnIndex("MARGMES");
            final int indexMetaMargemDia = cursor.getColumnIndex("META_MARGEM_DIA");
            final int indexMetaMargemMes = cursor.getColumnIndex("META_MARGEM_MES");
            final int indexBaseDadosTipoAtualizacao = cursor.getColumnIndex("BASE_DADOS_TIPO_ATUALIZACAO");
            final int indexBaseDadosAtualizacao = cursor.getColumnIndex("BASE_DADOS_ATUALIZACAO");
            final int indexEntregador = cursor.getColumnIndex("ENTREGADOR");
            final int indexUltimoLoginOnline = cursor.getColumnIndex("ULTIMO_LOGIN_ONLINE");
            final int indexVerificaUltimoCogigoGeral = cursor.getColumnIndex("VERIFICA_ULTIMO_COGIGO_GERAL");
            final int indexVerificaUltimoCogigoIndividual = cursor.getColumnIndex("VERIFICA_ULTIMO_COGIGO_INDIVIDUAL");
            final int indexVerificaTotalGeral = cursor.getColumnIndex("VERIFICA_TOTAL_GERAL");
            final int indexVerificaTotalIndividual = cursor.getColumnIndex("VERIFICA_TOTAL_INDIVIDUAL");
            final int indexVerificaUltimoCogigoSolicitacoes = cursor.getColumnIndex("VERIFICA_ULTIMO_COGIGO_SOLICITACOES");
            final int indexVerificaTotalSolicitacoes = cursor.getColumnIndex("VERIFICA_TOTAL_SOLICITACOES");
            final int indexVerificaUltimaDataEntregasRecusadas = cursor.getColumnIndex("VERIFICA_ULTIMA_DATA_ENTREGAS_RECUSADAS");
            final int indexVerificaTotalEntregasRecusadas = cursor.getColumnIndex("VERIFICA_TOTAL_ENTREGAS_RECUSADAS");
            final int indexVerificaTotalEntregasParcialmenteRecusadas = cursor.getColumnIndex("VERIFICA_TOTAL_ENTREGAS_PARCIALMENTE_RECUSADAS");
            final int indexVerificaUltimaDataEntregasParcialmenteRecusadas = cursor.getColumnIndex("VERIFICA_ULTIMA_DATA_ENTREGAS_PARCIALMENTE_RECUSADAS");
            final int indexBaseDadosAtualizacaoProdutos = cursor.getColumnIndex("BASE_DADOS_ATUALIZACAO_PRODUTOS");
            final int indexBaseDadosAtualizacaoFinanceira = cursor.getColumnIndex("BASE_DADOS_ATUALIZACAO_FINANCEIRA");
            final int indexIpUtilizado = cursor.getColumnIndex("IP_UTILIZADO");
            final int indexDesenvprod = cursor.getColumnIndex("DESENVPROD");
            final int indexClienteretiracdct = cursor.getColumnIndex("CLIENTERETIRACDCT");
            do {
                final LoginObj login = new LoginObj();
                // Every NULL column falls back to a default: 0 for ints and floats and an empty
                // string for text. Callers therefore cannot tell a NULL apart from a stored 0 or
                // empty value.
                login.setColaborador(cursor.isNull(indexColaborador)  ? 0 : cursor.getInt(indexColaborador));
                login.setEmpresa(cursor.isNull(indexEmpresa)  ? 0 : cursor.getInt(indexEmpresa));
                login.setNome(cursor.isNull(indexNome) ? "" : cursor.getString(indexNome));
                login.setSenha(cursor.isNull(indexSenha) ? "" : cursor.getString(indexSenha));
                login.setFuncao(cursor.isNull(indexFuncao) ? 0 : cursor.getInt(indexFuncao));
                login.setDias_entrega(cursor.isNull(indexDiasEntrega) ? 0 : cursor.getInt(indexDiasEntrega));
                // FATMES, MARGMES and the two META_MARGEM columns are the only ones read as float;
                // every other numeric column goes through getInt.
                login.setFatmes(cursor.isNull(indexFatMes) ? 0 : cursor.getFloat(indexFatMes));
                login.setMargmes(cursor.isNull(indexMargMes) ? 0 : cursor.getFloat(indexMargMes));
                login.setMeta_margem_dia(cursor.isNull(indexMetaMargemDia) ? 0 : cursor.getFloat(indexMetaMargemDia));
                login.setMeta_margem_mes(cursor.isNull(indexMetaMargemMes) ? 0 : cursor.getFloat(indexMetaMargemMes));
                login.setBase_dados_tipo_atualizacao(cursor.isNull(indexBaseDadosTipoAtualizacao) ? 0 : cursor.getInt(indexBaseDadosTipoAtualizacao));
                // Read as text, like NOME, SENHA and ULTIMO_LOGIN_ONLINE; these four are the only
                // text columns, and all the rest are numeric.
                login.setBase_dados_atualizacao(cursor.isNull(indexBaseDadosAtualizacao) ? "" : cursor.getString(indexBaseDadosAtualizacao));
                login.setEntregador(cursor.isNull(indexEntregador) ? 0 : cursor.getInt(indexEntregador));
                login.setUltimo_login_online(cursor.isNull(indexUltimoLoginOnline) ? "" : cursor.getString(indexUltimoLoginOnline));
                login.setVerifica_ultimo_cogigo_geral(cursor.isNull(indexVerificaUltimoCogigoGeral) ? 0 : cursor.getInt(indexVerificaUltimoCogigoGeral));
                login.setVerifica_ultimo_cogigo_individual(cursor.isNull(indexVerificaUltimoCogigoIndividual) ? 0 : cursor.getInt(indexVerificaUltimoCogigoIndividual));
                login.setVerifica_total_geral(cursor.isNull(indexVerificaTotalGeral) ? 0 : cursor.getInt(indexVerificaTotalGeral));
                login.setVerifica_total_individual(cursor.isNull(indexVerificaTotalIndividual) ? 0 : cursor.getInt(indexVerificaTotalIndividual));
                login.setVerifica_ultimo_cogigo_solicitacoes(cursor.isNull(indexVerificaUltimoCogigoSolicitacoes) ? 0 : cursor.getInt(indexVerificaUltimoCogigoSolicitacoes));
                login.setVerifica_total_solicitacoes(cursor.isNull(indexVerificaTotalSolicitacoes) ? 0 : cursor.getInt(indexVerificaTotalSolicitacoes));
                login.setVerifica_ultima_data_entregas_recusadas(cursor.isNull(indexVerificaUltimaDataEntregasRecusadas) ? 0 : cursor.getInt(indexVerificaUltimaDataEntregasRecusadas));
                login.setVerifica_total_entregas_recusadas(cursor.isNull(indexVerificaTotalEntregasRecusadas) ? 0 : cursor.getInt(indexVerificaTotalEntregasRecusadas));
                login.setVerifica_total_entregas_parcialmente_recusadas(cursor.isNull(indexVerificaTotalEntregasParcialmenteRecusadas) ? 0 : cursor.getInt(indexVerificaTotalEntregasParcialmenteRecusadas));
                login.setVerifica_ultima_data_entregas_parcialmente_recusadas(cursor.isNull(indexVerificaUltimaDataEntregasParcialmenteRecusadas) ? 0 : cursor.getInt(indexVerificaUltimaDataEntregasParcialmenteRecusadas));
                login.setBase_dados_atualizacao_produtos(cursor.isNull(indexBaseDadosAtualizacaoProdutos) ? 0 : cursor.getInt(indexBaseDadosAtualizacaoProdutos));
                login.setBase_dados_atualizacao_financeira(cursor.isNull(indexBaseDadosAtualizacaoFinanceira) ? 0 : cursor.getInt(indexBaseDadosAtualizacaoFinanceira));
                login.setIp_utilizado(cursor.isNull(indexIpUtilizado) ? 0 : cursor.getInt(indexIpUtilizado));
                login.setDesenvprod(cursor.isNull(indexDesenvprod) ? 0 : cursor.getInt(indexDesenvprod));
                login.setClienteretiracdct(cursor.isNull(indexClienteretiracdct) ? 0 : cursor.getInt(indexClienteretiracdct));
                // Each row gets its own LoginObj, so rows sharing a COLABORADOR all appear, in
                // cursor order.
                list.add(login);
            } while (cursor.moveToNext());
            // Closed only after the last row is copied; the values already placed in each LoginObj
            // are Java strings and numbers and stay usable after close.
            cursor.close();
        }
        return list;

    }
    /**
     * Hands DataBase only ten columns; SENHA, COLABORADOR and EMPRESA are not among them. Numbers
     * become text through String.valueOf, so a fatmes of 1500.0f is sent as 1500.0.
     * ULTIMO_LOGIN_ONLINE is given the text datetime('now'), and whether that is stored as text or
     * evaluated depends on DataBase.Alterar. The condition picks rows by both keys, e.g.
     * colaborador 15 and empresa 2 give COLABORADOR=15 AND EMPRESA=2.
     */
    public boolean Alterar(LoginObj login) {
        database = new DataBase(context);
        final String retorno = database.Alterar(
                tabela,
                new String[]{
                        "NOME",
                        "DIASENTREGA",
                        "FATMES",
                        "MARGMES",
                        "META_MARGEM_DIA",
                        "META_MARGEM_MES",
                        "FUNCAO",
                        "ULTIMO_LOGIN_ONLINE",
                        "DESENVPROD",
                        "CLIENTERETIRACDCT"
                },
                new String[]{
                        login.getNome(),
                        String.valueOf(login.getDias_entrega()),
                        String.valueOf(login.getFatmes()),
                        String.valueOf(login.getMargmes()),
                        String.valueOf(login.getMeta_margem_dia()),
                        String.valueOf(login.getMeta_margem_mes()),
                        String.valueOf(login.getFuncao()),
                        "datetime('now')",
                        String.valueOf(login.getDesenvprod()),
                        String.valueOf(login.getClienteretiracdct())
                },
                "COLABORADOR=" + login.getColaborador() + " AND EMPRESA=" + login.getEmpresa()
        );
        // equals on a null retorno would throw; any answer other than SUCESSO is logged under TAG
        // and reported as false.
        if (retorno.equals("SUCESSO")) {
            return true;
        }
        else  {
            Log.i(TAG, "Erro: " + retorno);
            return false;
        }
    }
    /**
     * Sends 13 of the 29 columns; those left out, such as ENTREGADOR and the VERIFICA counters,
     * get no value from this call. NOME and SENHA go in unchanged, including null, while numbers
     * pass through String.valueOf. ULTIMO_LOGIN_ONLINE again receives the text datetime('now').
     */
    public boolean Adicionar(final LoginObj login){
        database = new DataBase(context);
        final String retorno = database.Adicionar(
                tabela,
                new String[] {
                        "COLABORADOR",
                        "EMPRESA",
                        "NOME",
                        "SENHA",
                        "DIASENTREGA",
                        "FATMES",
                        "MARGMES",
                        "META_MARGEM_DIA",
                        "META_MARGEM_MES",
                        "FUNCAO",
                        "ULTIMO_LOGIN_ONLINE",
                        "DESENVPROD",
                        "CLIENTERETIRACDCT"
                },
                new String[]{
                        String.valueOf(login.getColaborador()),
                        String.valueOf(login.getEmpresa()),
                        login.getNome(),
                        login.getSenha(),
                        String.valueOf(login.getDias_entrega()),
                        String.valueOf(login.getFatmes()),
                        String.valueOf(login.getMargmes()),
                        String.valueOf(login.getMeta_margem_dia()),
                        String.valueOf(login.getMeta_margem_mes()),
                        String.valueOf(login.getFuncao()),
                        "datetime('now')",
                        String.valueOf(login.getDesenvprod()),
                        String.valueOf(login.getClienteretiracdct())
                }
        );
        // Success is recognised only by the exact text SUCESSO; any difference in case or spacing
        // counts as failure and is logged.
        if(retorno.equals("SUCESSO")){
            return true;
        } else  {
            Log.i(TAG, "Erro: " + retorno);
            return false;
        }
    }
}
