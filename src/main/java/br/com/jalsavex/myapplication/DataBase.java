/*
 * Opens a private SQLite database named by NOME_BANCO, creates each table the app stores locally
 * if it is missing, and wraps reads and writes in small helpers. Construction does all the schema
 * work: CREATE TABLE IF NOT EXISTS statements, a purge of pedidos rows with status -1, and two
 * ALTER TABLE attempts whose failures are ignored. The three query helpers return the shared rs
 * cursor already moved to its first row, or null when there are no rows or an error occurs. The
 * write helpers build SQL text into the shared sql field from parallel name and value arrays or
 * raw condition strings, run it, and report "SUCESSO" or the exception message instead of
 * throwing.
 */
package br.com.jalsavex.myapplication;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

/**
 * Each instance keeps one connection in db plus the public rs and sql fields, which hold only the
 * most recent cursor and statement text; every helper call replaces them.
 */
public class DataBase {
    /**
     * Database name passed to openOrCreateDatabase; instances built from the same app Context open
     * the same file, so tables created by one instance are seen by the others.
     */
    private static final String NOME_BANCO = "SOS";
    // Instancia do banco de dados
    protected SQLiteDatabase db;
    /**
     * Last cursor produced by ConsultarUltimoValor, Consultar or Consultar1; a later query
     * replaces the reference, and apart from the empty-result case the class never closes it, so
     * whoever received the cursor has to close it.
     */
    public Cursor rs;
    /**
     * Text of the last statement built by the constructor, Adicionar, Alterar or Remover; Executar
     * uses its own parameter and leaves this field unchanged. Reading it after a failed write
     * shows the exact SQL that was rejected.
     */
    public String sql;

    /**
     * Must complete before any helper is used, since db is only assigned here; every construction
     * reruns all the schema statements below, which either touch only missing tables, delete
     * unsaved orders, or fail and are ignored.
     */
    public DataBase(Context context){
        // MODE_PRIVATE keeps the file readable only by this app, and the null cursor factory gives
        // default cursors; if the file cannot be opened or created the exception propagates out of
        // the constructor.
        db = context.openOrCreateDatabase(
                NOME_BANCO, Context.MODE_PRIVATE, null);

        // IF NOT EXISTS makes each CREATE here do nothing when the table already exists, so
        // editing a column list below only affects databases where that table is missing; existing
        // tables keep their old columns, which is what the ALTER TABLE blocks at the end deal
        // with.
        sql = " CREATE TABLE IF NOT EXISTS ips ( "+
                " IP_PRIMARIO TEXT NULL, "+
                " IP_SECUNDARIO TEXT NULL "+
        " ); ";
        // None of the CREATE statements sit in a try block, so an SQL error in any of them escapes
        // the constructor while the tables created before it stay in place.
        db.execSQL(sql);

        /*****************************************
         * TABELA DE CONTROLE DE LOGIN
         *****************************************/
        sql = " CREATE TABLE IF NOT EXISTS login ( "+
                " COLABORADOR INTEGER NOT NULL, "+
                " EMPRESA INTEGER NOT NULL, "+
                " NOME TEXT NULL, "+
                " SENHA TEXT NOT NULL, "+
                " FUNCAO INTEGER NULL, "+
                " DIASENTREGA INTEGER NULL, "+
                " FATMES REAL NULL, "+
                " MARGMES REAL NULL, "+
                " META_MARGEM_DIA REAL NOT NULL, "+
                " META_MARGEM_MES REAL NOT NULL, "+
                " BASE_DADOS_TIPO_ATUALIZACAO INTEGER NULL, "+
                " BASE_DADOS_ATUALIZACAO DATETIME NULL, "+
                " ENTREGADOR INTEGER NULL, "+
                " ULTIMO_LOGIN_ONLINE DATETIME NULL, "+
                " VERIFICA_ULTIMO_COGIGO_GERAL INTEGER NULL, "+
                " VERIFICA_ULTIMO_COGIGO_INDIVIDUAL INTEGER NULL, "+
                " VERIFICA_TOTAL_GERAL INTEGER NULL, "+
                " VERIFICA_TOTAL_INDIVIDUAL INTEGER NULL, "+
                " VERIFICA_ULTIMO_COGIGO_SOLICITACOES INTEGER NULL, "+
                " VERIFICA_TOTAL_SOLICITACOES INTEGER NULL, "+
                " VERIFICA_TOTAL_ENTREGAS_RECUSADAS INTEGER NULL, "+
                " VERIFICA_ULTIMA_DATA_ENTREGAS_RECUSADAS TEXT NULL, "+
                " VERIFICA_TOTAL_ENTREGAS_PARCIALMENTE_RECUSADAS INTEGER NULL, "+
                " VERIFICA_ULTIMA_DATA_ENTREGAS_PARCIALMENTE_RECUSADAS TEXT NULL, "+
                " BASE_DADOS_ATUALIZACAO_PRODUTOS DATETIME NULL, "+
                " BASE_DADOS_ATUALIZACAO_FINANCEIRA DATETIME NULL, "+
                " IP_UTILIZADO INTEGER NULL, "+
                " DESENVPROD INTEGER NULL, "+
                " CLIENTERETIRACDCT INTEGER NULL "+
                " ); ";
        // login declares no primary key or unique constraint, so inserting again for the same
        // COLABORADOR and EMPRESA adds another row; a caller that wants a single row must delete
        // or update first.
        db.execSQL(sql);

        /*****************************************
         * 5. TABELA DE CLIENTES
         *****************************************/
        sql = " CREATE TABLE IF NOT EXISTS clientes ( "+
                " COLABORADOR INTEGER NOT NULL, "+
                " EMPRESA INTEGER NOT NULL, "+
                " MATRICULA INTEGER NOT NULL, "+
                " CODIGO_PESSOAL INTEGER NOT NULL, "+
                " FISICA_JURIDICA TEXT NULL, "+
                " DIA_ATENDIMENTO INTEGER NULL, "+
                " HORA_ATENDIMENTO TEXT NULL, "+
                " NOME_CLIENTE TEXT NULL, "+
                " SEGMENTO INTEGER NULL, "+
                " SEGMENTO_TITULO TEXT NULL, "+
                " PEDIDO_MINIMO REAL NULL, "+
                " LIMITE_CREDITO REAL NULL, "+
                " TOTAL_EM_ABERTO REAL NULL, "+
                " DESCONTO REAL NULL, "+
                " ORDEMROTA REAL NULL, "+
                " ESTADO INTEGER NULL, "+
                " DATA_ULTIMA_JUSTIFICATIVA DATETIME NULL, "+
                " DATA_ULTIMO_PEDIDO DATETIME NULL, "+
                " PAUTA_MINIMA TEXT NULL, "+
                " PAUTA INTEGER NULL, "+
                " BAIRRO INTEGER NULL, "+
                " TAXA_ENTREGA_ISENTA INTEGER NULL, "+
                " DIAS_ENTREGA INTEGER NULL, "+
                " CANAL_CADASTRO INTEGER NULL, "+
                " CANALECOMMERCE TEXT NULL, "+
                " ATIVO TEXT NULL, "+
                " TURNO_ENTREGA_PADRAO INTEGER NULL, "+
                " ENDERECO_ALTERNATIVO TEXT NULL, "+
                " REQUER_AGENDAMENTO INTEGER NULL "+
                " ); ";
        // Like most tables here, clientes has no key, so uniqueness of a customer row rests
        // entirely with the code that inserts it.
        db.execSQL(sql);

        /*****************************************
         * 6. TABELA DE FORMA DE PAGAMENTO
         *****************************************/
        sql = " CREATE TABLE IF NOT EXISTS clientes_formas_pagamento ( "+
                " COLABORADOR INTEGER NOT NULL, "+
                " EMPRESA INTEGER NOT NULL, "+
                " CLIENTE INTEGER NOT NULL, "+
                " CODIGO INTEGER NOT NULL, "+
                " MEIO INTEGER NULL, "+
                " VENCIMENTO_ESPECIFICO INTEGER NULL, "+
                " DIVIDIR_POR INTEGER NULL, "+
                " INTERVALOS TEXT NULL, "+
                " VENCIMENTO1 INTEGER NULL, "+
                " VENCIMENTO2 INTEGER NULL, "+
                " PRAZO TEXT NULL, "+
                " CPF_RIC TEXT NULL "+
                " ); ";
        // NOT NULL columns reject an insert from Adicionar when the matching value is empty,
        // because Adicionar turns empty strings into null; the constraint error comes back as the
        // returned text.
        db.execSQL(sql);

        /*****************************************
         * 7. TABELA DE FATURAS EM ABERTO
         *****************************************/
        sql = " CREATE TABLE IF NOT EXISTS clientes_fatura_aberto ( "+
                " COLABORADOR INTEGER NOT NULL, "+
                " EMPRESA INTEGER NOT NULL, "+
                " CLIENTE INTEGER NOT NULL, "+
                " NUMERO_FATURA INTEGER NOT NULL, "+
                " DATALCTO DATETIME NOT NULL, "+
                " VALOR REAL NOT NULL, "+
                " MEIO_PGTO INTEGER NOT NULL, "+
                " DATA_VENCIMENTO DATETIME NOT NULL, "+
                " LIBERAR_ATE DATETIME NOT NULL, "+
                " PAGO INTEGER NULL "+
                " ); ";
        // Every column except PAGO is NOT NULL, so each insert here must carry non-empty values
        // for all nine of those fields.
        db.execSQL(sql);

        /*****************************************
         * 8. TABELA DE PRODUTOS PEDIDOS
         *****************************************/
        sql = " CREATE TABLE IF NOT EXISTS produtos_historico ( "+
                " COLABORADOR INTEGER NOT NULL, "+
                " EMPRESA INTEGER NOT NULL, "+
                " CLIENTE INTEGER NOT NULL, "+
                " CODIGO INTEGER NOT NULL, "+
                " MATRICULA INTEGER NOT NULL, "+
                " QTDE REAL NULL, "+
                " PRECO_VENDA REAL NULL, "+
                " DATA DATETIME NULL, "+
                " ORDEM INTEGER NULL "+
                " ); ";
        // REAL and DATETIME are declared types only; SQLite's type affinity converts the quoted
        // text Adicionar sends, so '3.5' stored in QTDE becomes the number 3.5.
        db.execSQL(sql);

        /*****************************************
         * 9. TABELA DE PRODUTOS POR SEGMENTOS
         *****************************************/
        sql = " CREATE TABLE IF NOT EXISTS produtos_segmento ( "+
                " COLABORADOR INTEGER NOT NULL, "+
                " EMPRESA INTEGER NOT NULL, "+
                " SEGMENTO INTEGER NOT NULL, "+
                " CODIGO INTEGER NOT NULL, "+
                " MATRICULA INTEGER NOT NULL, "+
                " ORDEM INTEGER NULL "+
                " ); ";
        db.execSQL(sql);

        /*****************************************
         * 10. TABELA DE PRODUTOS_CAIXAS
         *****************************************/
        sql = " CREATE TABLE IF NOT EXISTS produtos_caixas ( "+
                " COLABORADOR INTEGER NOT NULL, "+
                " EMPRESA INTEGER NOT NULL, "+
                " MATRICULA INTEGER NOT NULL, "+
                " NRCX INTEGER NOT NULL, "+
                " ID INTEGER NOT NULL, "+
                " PESO INTEGER NOT NULL, "+
                " DATAVALIDADE DATETIME NOT NULL, "+
                " REPOR INTEGER NOT NULL, "+
                " OPERADORLIB INTEGER NOT NULL, "+
                " OPERADORREP INTEGER NOT NULL "+
                " ); ";
        // All ten columns are NOT NULL, so any empty value in an insert makes the whole row fail.
        db.execSQL(sql);

        /*****************************************
         * 10. TABELA DE PRODUTOS_CATEGORIAS
         *****************************************/
        sql = " CREATE TABLE IF NOT EXISTS produtos_categorias ( "+
                " COLABORADOR INTEGER NOT NULL, "+
                " EMPRESA INTEGER NOT NULL, "+
                " CODIGO INTEGER NOT NULL, "+
                " GRUPO TEXT NOT NULL, "+
                " ORDEM INTEGER NULL "+
                " ); ";
        db.execSQL(sql);

        /************************************
         * 12. TABELA DE PRODUTOS_PRECOS
         ************************************/
        sql = " CREATE TABLE IF NOT EXISTS produtos_precos ( "+
                " COLABORADOR INTEGER NOT NULL, "+
                " EMPRESA INTEGER NOT NULL, "+
                " MATRICULA INTEGER NOT NULL, "+
                " ESTADO INTEGER NULL, "+
                " PAUTA INTEGER NULL, "+
                " PRECOVENDA REAL NULL, "+
                " CUSTOVENDA REAL NULL, "+
                " CUSTOREAL REAL NULL, "+
                " TRAVA REAL NULL, "+
                " RETORNO REAL NULL, " +
                " MULTIPLO REAL NULL, " +
                " ESQ REAL NULL, " +
                " PERCENTESQ REAL NULL, " +
                " PRMQ REAL NULL, " +
                " PERCENTPRMQ REAL NULL, "+
                " CUSTOAQUISICAO REAL NULL "+
                " ); ";
        // CUSTOAQUISICAO appears both here and in the ALTER at the end; when this CREATE has just
        // built the table, that ALTER raises a duplicate-column error which is caught.
        db.execSQL(sql);

        /*****************************************
         * 11. TABELA DE PRODUTOS
         *****************************************/
        sql = " CREATE TABLE IF NOT EXISTS produtos ( "+
                " COLABORADOR INTEGER NOT NULL, "+
                " EMPRESA INTEGER NOT NULL, "+
                " CODIGO INTEGER NOT NULL, "+
                " MATRICULA INTEGER NOT NULL, "+
                " NOME_ECOMMERCE TEXT NULL, "+
                " UNIDADE_DE_VENDA TEXT NULL, "+
                " ABRIDOR INTEGER NULL, "+
                " CONDABRIDOR INTEGER NULL, "+
                " SALDO REAL NULL, "+
                " CUSTO REAL NULL, "+
                " CUSTOREAL REAL NULL, "+
                " PAUTA1 REAL NULL, "+
                " PAUTA11 REAL NULL, "+
                " PAUTABASE REAL NULL, "+
                " VENDACAIXA INTEGER NULL, "+
                " UNIDADE_MINIMA TEXT NULL, "+
                " UM_MENSURADA_EM TEXT NULL, "+
                " QTDE_DA_UM TEXT NULL, "+
                " CF_MENSURADA_EM TEXT NULL, "+
                " QTDE_DA_CF TEXT NULL, "+
                " CAIXA_FECHADA TEXT NULL, "+
                " ESTADO INTEGER NULL, "+
                " CARACTERISTICAS TEXT NULL, "+
                " PREVISAO_ENTREGA DATETIME NULL, "+
                " MARCA TEXT NULL, "+
                " PAUTA5 REAL NULL, "+
                " PAUTA6 REAL NULL, "+
                " PAUTA7 REAL NULL, "+
                " PAUTA8 REAL NULL, "+
                " PAUTA9 REAL NULL, "+
                " GRUPO_PAUTA INTEGER NULL, "+
                " PRECOFIXO INTEGER NULL, "+
                " PRODUTO_NOVO INTEGER NULL, "+
                " CODIGO_EAN_PRIM TEXT NULL, "+
                " CODIGO_EAN TEXT NULL, "+
                " CEST TEXT NULL, "+
                " PRAZO_VALIDADE INTEGER NULL, "+
                " LARGURA REAL NULL, "+
                " PROFUNDIDADE REAL NULL, "+
                " ALTURA REAL NULL, "+
                " EMPILHAM_MAX REAL NULL, "+
                " QTDE_POR_PALETE REAL NULL "+
                " ); ";
        db.execSQL(sql);

        /*****************************************
         * 12. TABELA DE PEDIDOS
         *****************************************/
        sql = " CREATE TABLE IF NOT EXISTS pedidos ( "+
                " ID INTEGER PRIMARY KEY AUTOINCREMENT, "+
                " COLABORADOR INTEGER NOT NULL, "+
                " EMPRESA INTEGER NOT NULL, "+
                " CLIENTE INTEGER NOT NULL, "+
                " FORMA_PGTO INTEGER NOT NULL, "+
                " FORMA_ENTREGA INT NULL, "+
                " TAXA_ENTREGA REAL NULL, "+
                " TURNO_ENTREGA INT NULL, " +
                " DATAENTREGA DATETIME NULL, " +
                " OBS_INTERNA TEXT NULL, " +
                " TIPO INT NULL, " +
                " PEDIDO_BONIFICADO INT NULL, " +
                " PEDIDOCOMPRA TEXT NULL, " +
                " AUTORIZADO INTEGER NOT NULL, "+
                " DATA_PEDIDO DATETIME NOT NULL, "+
                " DATA_ALTERACAO DATETIME NULL, "+
                " SERVIDOR_DATA_ENVIO DATETIME NULL, "+
                " SERVIDOR_PEDIDO INTEGER NULL, "+
                " TOTAL REAL NULL, "+
                " MARGEM REAL NULL, "+
                " RETORNO REAL NULL, "+
                " STATUS INTEGER NOT NULL, "+
                " RECUPERADO_SERVIDOR INT NULL, " +
                " LIMITE_EXTRA REAL NULL "+
                " ); ";
        // INTEGER PRIMARY KEY AUTOINCREMENT makes SQLite assign ever-increasing IDs that are not
        // reused after deletion, so right after an insert ConsultarUltimoValor("pedidos", "ID")
        // returns the newly assigned ID.
        db.execSQL(sql);

        /************************************
         * 13. TABELA DE PRODUTOS DO PEDIDO
         ************************************/
        sql = " CREATE TABLE IF NOT EXISTS pedidos_produtos ( "+
                " ID_PEDIDO INTEGER NOT NULL, "+
                " PRODUTO INTEGER NOT NULL, "+
                " NOME_ECOMMERCE TEXT NULL, "+
                " QTD INTEGER NOT NULL, "+
                " CUSTO REAL NULL, "+
                " PAUTA1 REAL NULL, "+
                " PAUTA11 REAL NULL, "+
                " PRECO_VENDA REAL NULL, "+
                " CAIXAS TEXT NULL, "+
                " CAIXA_FECHADA INTEGER NOT NULL, "+
                " ABRIDOR INTEGER NULL, " +
                " CONDABRIDOR INTEGER NULL, " +
                " CUSTOREAL REAL NULL, " +
                " BLOQUEADO_EDICAO INTEGER NULL, " +
                " BLOQUEADO_QTD INTEGER NULL, " +
                " BLOQUEADO_CAIXAS TEXT NULL, " +
                " TENTATIVA_RESERVA INTEGER NULL, " +
                " CHAVE TEXT NULL, " +
                " DESCONTO REAL NULL " +
                " ); ";
        // DESCONTO is also added by the ALTER at the end for a pedidos_produtos table created
        // without it.
        db.execSQL(sql);

        /*****************************************
         * 12. LIMPAR PEDIDOS AINDA NÃO SALVOS
         *****************************************/
        sql = " DELETE FROM pedidos WHERE status=-1; ";
        // Runs on every construction, after both order tables exist: rows with STATUS -1 are
        // removed from pedidos only, since no foreign key or trigger is declared linking
        // pedidos_produtos to it. The lower-case column name works because SQLite matches column
        // names case-insensitively.
        db.execSQL(sql);

        /************************************
         * TABELA DE PEDIDOS DO ROMANEIO
         ************************************/
        sql = " CREATE TABLE IF NOT EXISTS entregas ( "+
                " ID INTEGER PRIMARY KEY AUTOINCREMENT, "+
                " COLABORADOR INTEGER NOT NULL, "+
                " EMPRESA INTEGER NOT NULL, "+
                " PEDIDO INTEGER NOT NULL, "+
                " ORDEM_DE_ENTREGA INTEGER NOT NULL, "+
                " NOME_CLIENTE TEXT NULL, "+
                " HORARIO_ENTREGA TEXT NULL, "+
                " ROMANEIO INTEGER NOT NULL, "+
                " KILOMETRAGEM INTEGER NULL, "+
                " OBS_ENTREGADOR TEXT NULL, "+
                " DATA_HORA_ENTREGA DATETIME NULL, "+
                " LATITUDE TEXT NULL, "+
                " LONGITUDE TEXT NULL, "+
                " SERVIDOR_DATA_ENVIO DATETIME NULL, "+
                " STATUS INTEGER NOT NULL, "+
                " ORDEM_ALTERADA INTEGER NULL "+
                " ); ";
        // LATITUDE and LONGITUDE are TEXT, so coordinates are kept exactly as the string passed
        // in, with no numeric conversion.
        db.execSQL(sql);

        /*****************************************
         * PROMOCOES
         *****************************************/
        sql = " CREATE TABLE IF NOT EXISTS promocoes ( "+
                " ID INTEGER PRIMARY KEY AUTOINCREMENT, "+
                " COLABORADOR INTEGER NOT NULL, "+
                " EMPRESA INTEGER NOT NULL, "+
                " TITULO_PROMOCAO TEXT NOT NULL, "+
                " DATA_CADASTRO DATETIME NOT NULL, "+
                " DATA_ALTERACAO DATETIME NULL, "+
                " TOTAL REAL NULL, "+
                " MARGEM REAL NULL "+
                " ); ";
        db.execSQL(sql);

        /*****************************************
         * PRODUTOS_PROMOCOES
         *****************************************/
        sql = " CREATE TABLE IF NOT EXISTS promocoes_produtos ( "+
                " ID_PROMOCAO INTEGER NOT NULL, "+
                " PRODUTO INTEGER NOT NULL, "+
                " NOME_ECOMMERCE TEXT NULL, "+
                " QTD INTEGER NOT NULL, "+
                " CUSTO REAL NULL, "+
                " PAUTA1 REAL NULL, "+
                " PAUTA11 REAL NULL, "+
                " PRECO_VENDA REAL NULL, "+
                " CAIXAS TEXT NULL, "+
                " CAIXA_FECHADA INTEGER NOT NULL, "+
                " UM_MENSURADA_EM TEXT NULL, "+
                " ABRIDOR INTEGER NULL, " +
                " CONDABRIDOR INTEGER NULL, " +
                " CUSTOREAL REAL NULL " +
                " ); ";
        db.execSQL(sql);

        /****************************************
         * TABELA DE CONTROLE DE QUILOMETRAGEM
         ***************************************/
        sql = " CREATE TABLE IF NOT EXISTS abastecimento ( "+
                " ID INTEGER PRIMARY KEY AUTOINCREMENT, "+
                " COLABORADOR INTEGER NOT NULL, "+
                " EMPRESA INTEGER NOT NULL, "+
                " MOTORISTA INTEGER NOT NULL, "+
                " VEICULO INTEGER NOT NULL, "+
                " KM INTEGER NOT NULL, "+
                " LITROS INTEGER NOT NULL, "+
                " OBSERVACOES TEXT NULL, "+
                " LATITUDE TEXT NULL, "+
                " LONGITUDE TEXT NULL, "+
                " DATA_HORA_ABASTECIMENTO DATETIME NULL, "+
                " SERVIDOR_DATA_ENVIO DATETIME NULL "+
                " ); ";
        // LITROS has INTEGER affinity, yet a value such as '40.5' is stored as the REAL 40.5
        // because SQLite only converts to integer when no fraction would be lost.
        db.execSQL(sql);

        /****************************************
         * TABELA DE PEDIDOS DE COMPRA AO FORNECEDOR
         ***************************************/
        sql = " CREATE TABLE IF NOT EXISTS compras ( "+
                " ID INTEGER PRIMARY KEY AUTOINCREMENT, "+
                " COLABORADOR INTEGER NOT NULL, "+
                " EMPRESA INTEGER NOT NULL, "+
                " PEDIDO INTEGER NOT NULL, "+
                " NFENRNOTA INTEGER NOT NULL, "+
                " NFE_DATA DATETIME NULL "+
                " ); ";
        db.execSQL(sql);

        /****************************************
         * TABELA DE ITENS DE PEDIDOS DE COMPRA AO FORNECEDOR
         ***************************************/
        sql = " CREATE TABLE IF NOT EXISTS compras_itens ( "+
                " ID INTEGER PRIMARY KEY AUTOINCREMENT, "+
                " COLABORADOR INTEGER NOT NULL, "+
                " EMPRESA INTEGER NOT NULL, "+
                " PEDIDO INTEGER NOT NULL, "+
                " PRODUTO INTEGER NOT NULL, "+
                " QTDE REAL NULL, "+
                " NOME_ECOMMERCE TEXT NULL "+
                " ); ";
        db.execSQL(sql);

        /****************************************
         * TABELA DE PESAGEM DE COMPRA AO FORNECEDOR
         ***************************************/
        sql = " CREATE TABLE IF NOT EXISTS compras_pesagens ( "+
                " ID INTEGER PRIMARY KEY AUTOINCREMENT, "+
                " COLABORADOR INTEGER NOT NULL, "+
                " EMPRESA INTEGER NOT NULL, "+
                " LOTE INTEGER NOT NULL, "+
                " MATRICULA INTEGER NOT NULL, "+
                " PESO REAL NULL, "+
                " VALIDADE DATETIME NULL, "+
                " SERVIDOR_DATA_ENVIO DATETIME NULL, "+
                " SERVIDOR_NUMERO_CAIXA INTEGER NULL "+
                " ); ";
        db.execSQL(sql);

        /*****************************************
         * TABELA DE RELAÇÃO DE MEIOS DE PAGAMENTO
         *****************************************/
        sql = " CREATE TABLE IF NOT EXISTS meios_pagamento ( "+
                " CODIGO INTEGER NOT NULL, "+
                " FORMA_PAGAMENTO TEXT NOT NULL "+
                " ); ";
        // meios_pagamento holds code-to-name pairs with both columns required and no key, so the
        // same CODIGO can be inserted more than once.
        db.execSQL(sql);

        /*******************************************
         * TABELA DE RELAÇÂO DE BAIRROS PARA ENTREGA
         *******************************************/
        sql = " CREATE TABLE IF NOT EXISTS bairros_entrega ( "+
                " bairro INTEGER NOT NULL, "+
                " express INTEGER NULL, "+
                " taxa REAL NULL, "+
                " dias INTEGER NULL, "+
                " pedido_minimo_express REAL NULL, "+
                " vlr_lib_tx_expr REAL NULL, "+
                " taxa_normal REAL NULL, "+
                " dias_normal INTEGER NULL, "+
                " turno_entrega INTEGER NULL, "+
                " pedido_minimo_normal REAL NULL, "+
                " vlr_lib_tx_norm REAL NULL, "+
                " tempo_express TEXT NULL, "+
                " hInicial DATETIME NULL, "+
                " hFinal DATETIME NULL, "+
                " tempo_normal DATETIME NULL, "+
                " hInicialNormal DATETIME NULL, "+
                " hFinalNormal DATETIME NULL, "+
                " entreganodia INTEGER NULL, " +
                " taxa_entreganodia REAL NULL, " +
                " dias_entreganodia INTEGER NULL, " +
                " pedido_minimo_entreganodia REAL NULL, " +
                " vlr_lib_tx_entreganodia REAL NULL, " +
                " tempo_EntregaNoDia DATETIME NULL, " +
                " hInicial_EntregaNoDia DATETIME NULL, " +
                " hFinal_EntregaNoDia DATETIME NULL " +
                " ); ";
        // Column names in bairros_entrega are lower or mixed case, but callers may refer to them
        // in any case since SQLite resolves column names case-insensitively.
        db.execSQL(sql);


        // SQLite has no ADD COLUMN IF NOT EXISTS, so each ALTER sits in its own try: when the
        // column already exists the duplicate-column error is swallowed, and one failure does not
        // stop the next ALTER.
        try {
            sql = "ALTER TABLE produtos_precos ADD COLUMN CUSTOAQUISICAO REAL NULL; ";
            db.execSQL(sql);
        }catch (Exception er){
        }

        // Same pattern for pedidos_produtos.DESCONTO; any other exception thrown here is ignored
        // the same way.
        try {
            sql = "ALTER TABLE pedidos_produtos ADD COLUMN DESCONTO REAL NULL; ";
            db.execSQL(sql);
        }catch (Exception er){
        }

    }

    /**
     * Returns a cursor on the single row holding the largest value of campo, or null when the
     * table is empty or the query throws, for example on an unknown table or column. Example: for
     * ID values 3, 7 and 5, ORDER BY ID DESC LIMIT 1 yields one row with 7, already moved to first
     * so getInt(0) works at once. SQLite sorts NULLs last in descending order, so a NULL comes
     * back only when every value is NULL.
     */
    public Cursor ConsultarUltimoValor(String tabela, String campo){
        try {
            rs = db.query(tabela,
                    new String[]{campo},
                    null,
                    null,
                    null,
                    null,
                    campo + " DESC", "1");
            // getCount forces the query to run; an empty cursor is closed here so only non-empty
            // cursors leave this method.
            if (rs.getCount() > 0) {
                rs.moveToFirst();
                return rs;
            }
            else{
                rs.close();
                return null;
            }
        }catch (Exception e) {
            // The message is read and discarded, so callers cannot tell an error from an empty
            // table: both give null.
            e.getMessage();
            return null;
        }
    }

    /**
     * condicao is used as raw WHERE text with no bind arguments, and null for campos, condicao or
     * ordenacao means all columns, no filter, or SQLite's own order. The cursor comes back
     * positioned on its first row, so a caller reading with a do-while loop handles that row
     * before calling moveToNext; a null result means no rows or an error.
     */
    public Cursor Consultar(String tabela, String[] campos, String condicao, String ordenacao){
        try {
            rs = db.query(tabela,
                    campos,
                    condicao,
                    null,
                    null,
                    null,
                    ordenacao,
                    null);
            if (rs.getCount() > 0) {
                rs.moveToFirst();
                return rs;
            }
            else{
                rs.close();
                return null;
            }
        }catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    /**
     * Same as Consultar but with LIMIT 1, so only the first row under ordenacao is returned;
     * without ordenacao which row comes first is up to SQLite.
     */
    public Cursor Consultar1(String tabela, String[] campos, String condicao, String ordenacao){
        try {
            rs = db.query(tabela,
                    campos,
                    condicao,
                    null,
                    null,
                    null,
                    ordenacao,
                    "1");
            if (rs.getCount() > 0) {
                rs.moveToFirst();
                return rs;
            }
            else{
                rs.close();
                return null;
            }
        }catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    /**
     * Builds one INSERT from parallel arrays: field names are joined unchanged, and each value
     * turns into SQL by three rules checked in order. The exact string datetime('now') is left
     * unquoted so SQLite fills in the current UTC time as text; a value that is empty once
     * apostrophes are removed becomes null; anything else has its apostrophes removed and is
     * wrapped in single quotes.
     */
    public String Adicionar(String table, String[] fields, String[] values){
        sql = "INSERT INTO " + table + " (";
        sql += TextUtils.join(", ", fields);
        sql += ") VALUES (";

        // values must have at least fields.length elements and none may be null: a shorter array
        // or a null element throws here, before the try block, so the exception reaches the caller
        // instead of being returned as text; extra values are ignored.
        for (int i = 0; i < fields.length; i++){
            if (i > 0){sql += ", ";}

            // Example: table produtos_categorias, fields {CODIGO, GRUPO, ORDEM} and values {"12",
            // "it's", ""} build INSERT INTO produtos_categorias (CODIGO, GRUPO, ORDEM) VALUES
            // ('12', 'its', null); and '12' is stored as an integer through column affinity.
            if (values[i].equals("datetime('now')")){
                sql += values[i];
            }
            else if (values[i].replace("'", "").equals("")){
                sql += "null";
            }
            else{
                sql += "'" + values[i].replace("'", "") + "'";
            }
        }
        sql += ");";

        // Returns the literal "SUCESSO" on success, otherwise the exception message, so callers
        // compare against that literal; execSQL does not report the new rowid, which for
        // AUTOINCREMENT tables can be read afterwards with ConsultarUltimoValor.
        try{
            db.execSQL(sql);
            return "SUCESSO";
        }catch(Exception e){
            return e.getMessage();
        }
    }

    /**
     * Uses the same value encoding as Adicionar, but field names also lose their apostrophes and
     * each pair is written as FIELD=value. where_condition is appended verbatim: a null reference
     * becomes the text null, and WHERE null matches no rows in SQLite, so nothing is updated yet
     * "SUCESSO" is returned; an empty string leaves a bare WHERE, a syntax error returned as text.
     */
    public String Alterar(String table, String[] fields, String[] values, String where_condition){
        sql = "UPDATE " + table + " SET ";

        for (int i = 0; i < fields.length; i++){
            if (i > 0){sql += ", ";}
            sql += fields[i].replace("'", "") + "=";

            // Example: table pedidos, fields {STATUS, DATA_ALTERACAO}, values {"2",
            // "datetime('now')"} and condition ID=5 build UPDATE pedidos SET STATUS='2',
            // DATA_ALTERACAO=datetime('now') WHERE ID=5, with STATUS stored as integer 2 through
            // affinity.
            if (values[i].equals("datetime('now')")){
                sql += values[i];
            }
            else if (values[i].replace("'", "").equals("")){
                sql += "null";
            }
            else{
                sql += "'" + values[i].replace("'", "") + "'";
            }
        }
        sql += " WHERE " + where_condition;

        try{
            db.execSQL(sql);
            return "SUCESSO";
        }catch(Exception e){
            return e.getMessage();
        }
    }

    /**
     * A null condicao leaves the WHERE clause out, so every row of the table is deleted; a
     * non-null one is appended verbatim, and a condition that matches nothing still returns
     * "SUCESSO".
     */
    public String Remover(String table, String condicao){
        sql = "DELETE FROM " + table;

        if (condicao != null) {
            sql += " WHERE " + condicao;
        }

        try{
            db.execSQL(sql);
            return "SUCESSO";
        }catch(Exception e){
            return e.getMessage();
        }
    }

    /**
     * Runs the statement text exactly as given, with the same "SUCESSO"-or-message result as the
     * other writers. The parameter shadows the sql field, so after this call the field still holds
     * the previous statement built elsewhere.
     */
    public String Executar(String sql){
        try{
            db.execSQL(sql);
            return "SUCESSO";
        }catch(Exception e){
            return e.getMessage();
        }
    }
}
