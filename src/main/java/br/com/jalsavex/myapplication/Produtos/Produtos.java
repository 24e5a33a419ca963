/*
 * Reads, replaces, inserts and deletes rows of the "Produtos" table through the app's DataBase
 * helper, converting between cursor rows or parallel column/value string arrays and ProdutosObj
 * instances. Every public method builds a new DataBase from the stored Context, writes it to the
 * shared database field, and makes one call on it, so there is no required call order between
 * them. Consultar hands its cursor to ReaderEmLista, which turns each row into a ProdutosObj.
 * Alterar and Adicionar turn the object's getters into strings and report success only when the
 * helper answers "SUCESSO".
 */
package br.com.jalsavex.myapplication.Produtos;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import br.com.jalsavex.myapplication.DataBase;

import java.util.ArrayList;

/**
 * Numeric fields read as NULL come back as 0 and text fields as "", and Alterar/Adicionar write
 * those values back as "0" or "", so a NULL in the table does not survive a read-then-write round
 * trip.
 */
public class Produtos {
    /**
     * Log tag for the failure messages written by Alterar and Adicionar.
     */
    private static final String TAG = "Produtos";
    /**
     * Kept only so each operation can build its own DataBase instance.
     */
    private final Context context;
    private final String tabela = "Produtos";
    /**
     * Overwritten at the start of every public method and never read before that assignment, so it
     * only holds the helper used by the latest call.
     */
    private DataBase database;
    /**
     * Column list passed to the query in Consultar, indexed 0 to 39 as the trailing comments show.
     * COLABORADOR and EMPRESA are not selected, so objects returned by Consultar never have those
     * two values set, although Alterar uses them in its WHERE clause.
     */
    private final String[] campos = new String[]{
            "CODIGO",// 0
            "ABRIDOR",//1
            "CONDABRIDOR",//2
            "MATRICULA",//3
            "NOME_ECOMMERCE",//4
            "UNIDADE_DE_VENDA",//5
            "SALDO",//6
            "CUSTO",//7
            "CUSTOREAL",//8
            "PAUTA1",//9
            "PAUTA11",//10
            "PAUTABASE",//11
            "VENDACAIXA", //12
            "UNIDADE_MINIMA",//13
            "UM_MENSURADA_EM",//14
            "QTDE_DA_UM", //15
            "CF_MENSURADA_EM", //16
            "QTDE_DA_CF",//17
            "CAIXA_FECHADA",//18
            "ESTADO",//19
            "CARACTERISTICAS",//20
            "PREVISAO_ENTREGA",//21
            "MARCA",//22
            "PAUTA5",//23
            "PAUTA6",//24
            "PAUTA7",//25
            "PAUTA8",//26
            "PAUTA9",//27
            "GRUPO_PAUTA",//28
            "PRECOFIXO",//29
            "PRODUTO_NOVO",//30
            "CODIGO_EAN_PRIM",//31
            "CODIGO_EAN",//32
            "CEST",//33
            "PRAZO_VALIDADE",//34
            "LARGURA",//35
            "PROFUNDIDADE",//36
            "ALTURA",//37
            "EMPILHAM_MAX",//38
            "QTDE_POR_PALETE"
    };

    /**
     * Stores the context and touches no database until a method is called.
     */
    public Produtos(Context context) {
        this.context = context;
    }

    /**
     * Queries the whole table with no selection and no arguments (both null) and returns a list
     * built by ReaderEmLista. An empty list comes back when the helper returns a null cursor.
     */
    public Iterable<ProdutosObj> Consultar() {
        database = new DataBase(context);
        Cursor cursor = database.Consultar(tabela, campos, null, null);
        return ReaderEmLista(cursor);
    }

    /**
     * Resolves every column index once, before the loop, and then reuses those indexes for each
     * row. Each value goes through an isNull check that picks the default: 0 for int and float
     * setters, 0f for the PAUTA5 to PAUTA9 setters, and "" for string setters. For example, a row
     * whose CUSTO is NULL and MARCA is "X" yields custo 0 and marca "X".
     */
    private ArrayList<ProdutosObj> ReaderEmLista(Cursor cursor) {
        ArrayList<ProdutosObj> listagem = new ArrayList<>();
        // A null cursor skips the loop and the close call, so the caller gets an empty list rather
        // than an exception.
        if (cursor != null) {
            // Index lookups use the names in lower case while campos lists them in upper case, so
            // these names must match the cursor's column names as the helper exposes them.
            int codigo = cursor.getColumnIndex("codigo");
            int abridor = cursor.getColumnIndex("abridor");
            int condabridor = cursor.getColumnIndex("condabridor");
            int matricula = cursor.getColumnIndex("matricula");
            int nome_ecommerce = cursor.getColumnIndex("nome_ecommerce");
            int unidade_de_venda = cursor.getColumnIndex("unidade_de_venda");
            int saldo = cursor.getColumnIndex("saldo");
            int custo = cursor.getColumnIndex("custo");
            int custoreal = cursor.getColumnIndex("custoreal");
            int pauta1 = cursor.getColumnIndex("pauta1");
            int pauta11 = cursor.getColumnIndex("pauta11");
            int pautabase = cursor.getColumnIndex("pautabase");
            int vendacaixa = cursor.getColumnIndex("vendacaixa");
            int um_mensurada_em = cursor.getColumnIndex("um_mensurada_em");
            int qtde_da_um = cursor.getColumnIndex("qtde_da_um");
            int cf_mensurada_em = cursor.getColumnIndex("cf_mensurada_em");
            int qtde_da_cf = cursor.getColumnIndex("qtde_da_cf");
            int caixa_fechada = cursor.getColumnIndex("caixa_fechada");
            int estado = cursor.getColumnIndex("estado");
            int caracteristicas = cursor.getColumnIndex("caracteristicas");
            int previsao_entrega = cursor.getColumnIndex("previsao_entrega");
            int marca = cursor.getColumnIndex("marca");
            int pauta5 = cursor.getColumnIndex("pauta5");
            int pauta6 = cursor.getColumnIndex("pauta6");
            int pauta7 = cursor.getColumnIndex("pauta7");
            int pauta8 = cursor.getColumnIndex("pauta8");
            int pauta9 = cursor.getColumnIndex("pauta9");
            int grupo_pauta = cursor.getColumnIndex("grupo_pauta");
            int produto_novo = cursor.getColumnIndex("produto_novo");
            int codigo_ean_prim = cursor.getColumnIndex("codigo_ean_prim");
            int codigo_ean = cursor.getColumnIndex("codigo_ean");
            int cest = cursor.getColumnIndex("cest");
            int prazo_validade = cursor.getColumnIndex("prazo_validade");
            int largura = cursor.getColumnIndex("largura");
            int profundidade = cursor.getColumnIndex("profundidade");
            int altura = cursor.getColumnIndex("altura");
            int empilham_max = cursor.getColumnIndex("empilham_max");
            int qtde_por_palete = cursor.getColumnIndex("qtde_por_palete");
            int unidade_minima = cursor.getColumnIndex("unidade_minima");
            int precofixo = cursor.getColumnIndex("precofixo");

            // The do-while reads the current row before calling moveToNext, so this loop relies on
            // the cursor already sitting on its first row when it arrives here. The loop ends when
            // moveToNext returns false after the last row.
            do {
                // A fresh object per row, so entries in the returned list share no state.
                ProdutosObj obj = new ProdutosObj();
                // The integer columns (CODIGO, ABRIDOR, CONDABRIDOR, MATRICULA) are read with
                // getInt, so any fractional part stored in them is not kept.
                obj.setCodigo(cursor.isNull(codigo) ? 0 : cursor.getInt(codigo));
                obj.setAbridor(cursor.isNull(abridor) ? 0 : cursor.getInt(abridor));
                obj.setCondabridor(cursor.isNull(condabridor) ? 0 : cursor.getInt(condabridor));
                obj.setMatricula(cursor.isNull(matricula) ? 0 : cursor.getInt(matricula));
                obj.setNome_ecommerce(cursor.isNull(nome_ecommerce) ? "" : cursor.getString(nome_ecommerce));
                obj.setUnidade_de_venda(cursor.isNull(unidade_de_venda) ? "" : cursor.getString(unidade_de_venda));
                // SALDO, the cost columns and the PAUTA columns are read with getFloat, which
                // carries single precision into the object.
                obj.setSaldo(cursor.isNull(saldo) ? 0 : cursor.getFloat(saldo));
                obj.setCusto(cursor.isNull(custo) ? 0 : cursor.getFloat(custo));
                obj.setCustoreal(cursor.isNull(custoreal) ? 0 : cursor.getFloat(custoreal));
                obj.setPauta1(cursor.isNull(pauta1) ? 0 : cursor.getFloat(pauta1));
                obj.setPauta11(cursor.isNull(pauta11) ? 0 : cursor.getFloat(pauta11));
                obj.setPautabase(cursor.isNull(pautabase) ? 0 : cursor.getFloat(pautabase));
                obj.setVendacaixa(cursor.isNull(vendacaixa) ? 0 : cursor.getInt(vendacaixa));
                obj.setUm_mensurada_em(cursor.isNull(um_mensurada_em) ? "" : cursor.getString(um_mensurada_em));
                // QTDE_DA_UM and QTDE_DA_CF are read as strings, not numbers, and go back to the
                // table unchanged as strings in Alterar and Adicionar.
                obj.setQtde_da_um(cursor.isNull(qtde_da_um) ? "" : cursor.getString(qtde_da_um));
                obj.setCf_mensurada_em(cursor.isNull(cf_mensurada_em) ? "" : cursor.getString(cf_mensurada_em));
                obj.setQtde_da_cf(cursor.isNull(qtde_da_cf) ? "" : cursor.getString(qtde_da_cf));
                obj.setCaixa_fechada(cursor.isNull(caixa_fechada) ? "" : cursor.getString(caixa_fechada));
                obj.setEstado(cursor.isNull(estado) ? "" : cursor.getString(estado));
                obj.setCaracteristicas(cursor.isNull(caracteristicas) ? "" : cursor.getString(caracteristicas));
                obj.setCaixa_fechada(cursor.isNull(caixa_fechada) ? "" : cursor.getString(caixa_fechada));
                obj.setPrevisao_entrega(cursor.isNull(previsao_entrega) ? "" : cursor.getString(previsao_entrega));
                obj.setMarca(cursor.isNull(marca) ? "" : cursor.getString(marca));
                obj.setPauta5(cursor.isNull(pauta5) ? 0f : cursor.getFloat(pauta5));
                obj.setPauta6(cursor.isNull(pauta6) ? 0f : cursor.getFloat(pauta6));
                obj.setPauta7(cursor.isNull(pauta7) ? 0f : cursor.getFloat(pauta7));
                obj.setPauta8(cursor.isNull(pauta8) ? 0f : cursor.getFloat(pauta8));
                obj.setPauta9(cursor.isNull(pauta9) ? 0f : cursor.getFloat(pauta9));
                obj.setGrupo_pauta(cursor.isNull(grupo_pauta) ? 0 : cursor.getInt(grupo_pauta));
                obj.setProduto_novo(cursor.isNull(produto_novo) ? 0 : cursor.getInt(produto_novo));
                obj.setCodigo_ean_prim(cursor.isNull(codigo_ean_prim) ? "" : cursor.getString(codigo_ean_prim));
                obj.setCodigo_ean(cursor.isNull(codigo_ean) ? "" : cursor.getString(codigo_ean));
                // CEST and PRAZO_VALIDADE are read with getInt and written back with
                // String.valueOf, so an absent value shows up as 0.
                obj.setCest(cursor.isNull(cest) ? 0 : cursor.getInt(cest));
                obj.setPrazo_validade(cursor.isNull(prazo_validade) ? 0 : cursor.getInt(prazo_validade));
                // The dimension and pallet columns are floats. String.valueOf later turns 1.5f
                // into "1.5" and 0f into "0.0" when the object is saved.
                obj.setLargura(cursor.isNull(largura) ? 0 : cursor.getFloat(largura));
                obj.setProfundidade(cursor.isNull(profundidade) ? 0 : cursor.getFloat(profundidade));
                obj.setAltura(cursor.isNull(altura) ? 0 : cursor.getFloat(altura));
                obj.setEmpilham_max(cursor.isNull(empilham_max) ? 0 : cursor.getFloat(empilham_max));
                obj.setQtde_por_palete(cursor.isNull(qtde_por_palete) ? 0 : cursor.getFloat(qtde_por_palete));
                obj.setUnidade_minima(cursor.isNull(unidade_minima) ? "" : cursor.getString(unidade_minima));
                obj.setPrecofixo(cursor.isNull(precofixo) ? 0 : cursor.getInt(precofixo));
                listagem.add(obj);
            } while (cursor.moveToNext());
            // Closed only after every row has been copied into plain objects, so nothing in the
            // returned list depends on the cursor.
            cursor.close();
        }
        return listagem;
    }

    /**
     * Passes a null condition to the helper's Remover, which is how this method asks for every row
     * to be deleted. The helper's result is not inspected, so this method returns true on every
     * path that completes without an exception.
     */
    public boolean RemoverTudo() {
        database = new DataBase(context);
        database.Remover(tabela, null);
        return true;
    }

    /**
     * Updates the row matched by COLABORADOR, EMPRESA and MATRICULA. The first array lists the
     * columns to set and the second their values, paired by position, so a column added to one
     * array needs its value at the same place in the other. CODIGO, MATRICULA, COLABORADOR and
     * EMPRESA are not among the updated columns.
     */
    public boolean Alterar(ProdutosObj obj) {
        database = new DataBase(context);
        // Numeric getters go through String.valueOf, while string getters are passed as they are.
        // For example, abridor 3 becomes "3" and saldo 12.0f becomes "12.0".
        String erro = database.Alterar(tabela, new String[]{
                        "NOME_ECOMMERCE",
                        "UNIDADE_DE_VENDA",
                        "ABRIDOR",
                        "CONDABRIDOR",
                        "SALDO",
                        "CUSTO",
                        "CUSTOREAL",
                        "PAUTA1",
                        "PAUTA11",
                        "PAUTABASE",
                        "VENDACAIXA",
                        "UNIDADE_MINIMA",
                        "UM_MENSURADA_EM",
                        "QTDE_DA_UM",
                        "CF_MENSURADA_EM",
                        "QTDE_DA_CF",
                        "CAIXA_FECHADA",
                        "ESTADO",
                        "CARACTERISTICAS",
                        "PREVISAO_ENTREGA",
                        "MARCA",
                        "PAUTA5",
                        "PAUTA6",
                        "PAUTA7",
                        "PAUTA8",
                        "PAUTA9",
                        "GRUPO_PAUTA",
                        "PRECOFIXO",
                        "PRODUTO_NOVO",
                        "CODIGO_EAN_PRIM",
                        "CODIGO_EAN",
                        "CEST",
                        "PRAZO_VALIDADE",
                        "LARGURA",
                        "PROFUNDIDADE",
                        "ALTURA",
                        "EMPILHAM_MAX",
                        "QTDE_POR_PALETE"
                },
                new String[]{
                        obj.getNome_ecommerce(),
                        obj.getUnidade_de_venda(),
                        String.valueOf(obj.getAbridor()),
                        String.valueOf(obj.getCondabridor()),
                        String.valueOf(obj.getSaldo()),
                        String.valueOf(obj.getCusto()),
                        String.valueOf(obj.getCustoreal()),
                        String.valueOf(obj.getPauta1()),
                        String.valueOf(obj.getPauta11()),
                        String.valueOf(obj.getPautabase()),
                        String.valueOf(obj.getVendacaixa()),
                        obj.getUnidade_minima(),
                        obj.getUm_mensurada_em(),
                        obj.getQtde_da_um(),
                        obj.getCf_mensurada_em(),
                        obj.getQtde_da_cf(),
                        obj.getCaixa_fechada(),
                        obj.getEstado(),
                        obj.getCaracteristicas(),
                        obj.getPrevisao_entrega(),
                        obj.getMarca(),
                        String.valueOf(obj.getPauta5()),
                        String.valueOf(obj.getPauta6()),
                        String.valueOf(obj.getPauta7()),
                        String.valueOf(obj.getPauta8()),
                        String.valueOf(obj.getPauta9()),
                        String.valueOf(obj.getGrupo_pauta()),
                        String.valueOf(obj.getPrecofixo()),
                        String.valueOf(obj.getProduto_novo()),
                        obj.getCodigo_ean_prim(),
                        obj.getCodigo_ean(),
                        String.valueOf(obj.getCest()),
                        String.valueOf(obj.getPrazo_validade()),
                        String.valueOf(obj.getLargura()),
                        String.valueOf(obj.getProfundidade()),
                        String.valueOf(obj.getAltura()),
                        String.valueOf(obj.getEmpilham_max()),
                        String.valueOf(obj.getQtde_por_palete())
                },
                "COLABORADOR=" + obj.getColaborador() +
                        " AND EMPRESA=" + obj.getEmpresa() +
                        " AND MATRICULA=" + obj.getMatricula());
        // Only the exact text "SUCESSO" counts as success. Any other message from the helper is
        // logged at info level and turned into false, so callers see just a boolean.
        if (erro.equals("SUCESSO")) {
            return true;
        }
        Log.i(TAG, "Erro: " + erro);
        return false;
    }

    /**
     * Inserts one row from the object. It has the same paired-array layout as Alterar, with
     * COLABORADOR, EMPRESA, CODIGO and MATRICULA added at the front, so the columns that identify
     * the row are written only here and are never changed by Alterar.
     */
    public boolean Adicionar(ProdutosObj obj) {
        database = new DataBase(context);
        // Values are built in exactly the order of the column names above. For example,
        // colaborador 5, empresa 1, codigo 10 and matricula 20 fill the first four slots as "5",
        // "1", "10" and "20".
        String erro = database.Adicionar(tabela,
                new String[]{
                        "COLABORADOR",
                        "EMPRESA",
                        "CODIGO",
                        "MATRICULA",
                        "NOME_ECOMMERCE",
                        "UNIDADE_DE_VENDA",
                        "ABRIDOR",
                        "CONDABRIDOR",
                        "SALDO",
                        "CUSTO",
                        "CUSTOREAL",
                        "PAUTA1",
                        "PAUTA11",
                        "PAUTABASE",
                        "VENDACAIXA",
                        "UNIDADE_MINIMA",
                        "UM_MENSURADA_EM",
                        "QTDE_DA_UM",
                        "CF_MENSURADA_EM",
                        "QTDE_DA_CF",
                        "CAIXA_FECHADA",
                        "ESTADO",
                        "CARACTERISTICAS",
                        "PREVISAO_ENTREGA",
                        "MARCA",
                        "PAUTA5",
                        "PAUTA6",
                        "PAUTA7",
                        "PAUTA8",
                        "PAUTA9",
                        "GRUPO_PAUTA",
                        "PRECOFIXO",
                        "PRODUTO_NOVO",
                        "CODIGO_EAN_PRIM",
                        "CODIGO_EAN",
                        "CEST",
                        "PRAZO_VALIDADE",
                        "LARGURA",
                        "PROFUNDIDADE",
                        "ALTURA",
                        "EMPILHAM_MAX",
                        "QTDE_POR_PALETE"
                },
                new String[]{
                        String.valueOf(obj.getColaborador()),
                        String.valueOf(obj.getEmpresa()),
                        String.valueOf(obj.getCodigo()),
                        String.valueOf(obj.getMatricula()),
                        obj.getNome_ecommerce(),
                        obj.getUnidade_de_venda(),
                        String.valueOf(obj.getAbridor()),
                        String.valueOf(obj.getCondabridor()),
                        String.valueOf(obj.getSaldo()),
                        String.valueOf(obj.getCusto()),
                        String.valueOf(obj.getCustoreal()),
                        String.valueOf(obj.getPauta1()),
                        String.valueOf(obj.getPauta11()),
                        String.valueOf(obj.getPautabase()),
                        String.valueOf(obj.getVendacaixa()),
                        obj.getUnidade_minima(),
                        obj.getUm_mensurada_em(),
                        obj.getQtde_da_um(),
                        obj.getCf_mensurada_em(),
                        obj.getQtde_da_cf(),
                        obj.getCaixa_fechada(),
                        obj.getEstado(),
                        obj.getCaracteristicas(),
                        obj.getPrevisao_entrega(),
                        obj.getMarca(),
                        String.valueOf(obj.getPauta5()),
                        String.valueOf(obj.getPauta6()),
                        String.valueOf(obj.getPauta7()),
                        String.valueOf(obj.getPauta8()),
                        String.valueOf(obj.getPauta9()),
                        String.valueOf(obj.getGrupo_pauta()),
                        String.valueOf(obj.getPrecofixo()),
                        String.valueOf(obj.getProduto_novo()),
                        obj.getCodigo_ean_prim(),
                        obj.getCodigo_ean(),
                        String.valueOf(obj.getCest()),
                        String.valueOf(obj.getPrazo_validade()),
                        String.valueOf(obj.getLargura()),
                        String.valueOf(obj.getProfundidade()),
                        String.valueOf(obj.getAltura()),
                        String.valueOf(obj.getEmpilham_max()),
                        String.valueOf(obj.getQtde_por_palete())
                });
        // Uses the same success convention as Alterar: only the exact text "SUCESSO" returns true.
        // Any other message is logged under TAG and the method returns false without retrying.
        if (erro.equals("SUCESSO")) {
            return true;
        }
        Log.i(TAG, "Erro: " + erro);
        return false;
    }
}
