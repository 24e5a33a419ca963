/*
 * Shows a product list for the salesperson and company passed in the launching Intent, and opens a
 * product screen when a row is tapped. onCreate reads the client's price table number and the
 * login's DESENVPROD flag, fills the category spinner, then calls ListaProdutos. ListaProdutos
 * rebuilds the whole list from one SQL query whenever the category, search text, radio filter or
 * check boxes change. The activity fields carry that state between callbacks, and the cursor
 * fields rs and rst are reused by every query. With pedido positive the query joins prices and a
 * tap opens the order-item screen; otherwise, with promocao positive, a tap opens the
 * promotion-item screen.
 */
package br.com.jalsavex.myapplication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ProdutosActivity extends AppCompatActivity {

    /**
     * Values read from the Intent extras in onCreate; produto is set from the tapped row before it
     * is passed on, and a key missing from the extras reads as 0.
     */
    public Integer colaborador, empresa, cliente, segmento, estado, pedido, promocao, produto;
    /**
     * Current list state: categoria 0 means every category, and each filtro_* is a 0/1 flag except
     * filtro_produtos, which is 0, 1 or 2 from the radio group; any nonzero value makes
     * ListaProdutos run the query.
     */
    public Integer categoria = 0, filtro_produtos = 0, filtro_produto_novo = 0, filtro_sem_venda = 0, filtro_abridores = 0, filtro_previsao_entrega = 0;
    /**
     * Copied from the login row; while it stays 0, category code 84 is left out of both the
     * spinner and the product query.
     */
    public Integer DESENVPROD = 0;
    public int _PAUTA = 0;
    /**
     * Scratch values that are reset and refilled for each cursor row inside ListaProdutos, so they
     * only hold the last row read.
     */
    public double _PRECOVENDA = 0, _CUSTOVENDA = 0, _CUSTOREAL = 0, _TRAVA = 0;
    public int _PRODUTO_NOVO = 0;
    public double preco_fixo = 0;
    public String nome;

    public Spinner mCategorias;
    public EditText mBusca;

    /**
     * Shared cursors: each query assigns one and closes it after reading, so a later query
     * overwrites the reference.
     */
    public Cursor rs, rst;
    public DataBase database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_produtos);

        // Every extra is read with getInt, so an absent key yields 0 and leads to the "Consultar
        // Produtos" title and to taps that open nothing.
        Bundle params = getIntent().getExtras();
        colaborador = params.getInt("colaborador");
        empresa = params.getInt("empresa");
        nome = params.getString("nome");
        pedido = params.getInt("pedido");
        cliente = params.getInt("cliente");
        segmento = params.getInt("segmento");
        estado = params.getInt("estado");
        promocao = params.getInt("promocao");

        if ((pedido > 0) || (promocao > 0)) {
            setTitle("Adicionar Produto");
        } else {
            setTitle("Consultar Produtos");
        }

        database = new DataBase(ProdutosActivity.this);

        _PAUTA = 0;

        // The client's price table number selects which produtos_precos rows are joined later; the
        // cursor is read at column 0 without being moved first.
        rst = database.Consultar("clientes", new String[]{"PAUTA"},
                "MATRICULA=" + cliente, null);

        if (rst != null) {
            _PAUTA = rst.getInt(0);
            rst.close();
        }

        // A client without a row, or with PAUTA 0, falls back to table 1; for example, cliente 0
        // finds no row, so _PAUTA ends as 1.
        if (_PAUTA == 0) {
            _PAUTA = 1;
        }

        rs = database.Consultar("login", new String[]{"DESENVPROD"},
                "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa, null);
        if (rs != null) {
            DESENVPROD = rs.getInt(0);
            rs.close();
        }

        mCategorias = findViewById(R.id.categorias);

        // list holds the spinner labels and list_value the matching category codes at the same
        // index, so position 0 always maps to code 0, meaning all products.
        List<String> list = new ArrayList<String>();
        final List<Integer> list_value = new ArrayList<Integer>();

        list.add("Todos os produtos");
        list_value.add(0);

        categoria = 0;

        String condicao = "";
        // The same rule is repeated in ListaProdutos, so the spinner and the query hide category
        // 84 together.
        if (DESENVPROD==0) {
            condicao = " AND CODIGO<>84";
        }

        rs = database.Consultar("produtos_categorias", new String[]{"CODIGO", "GRUPO"},
                "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa + condicao, "GRUPO ASC");

        if (rs != null) {
            // do-while reads the first row before moving, so a non-null cursor must already be on
            // a row.
            do {
                list.add(rs.getString(1));
                list_value.add(rs.getInt(0));
            } while (rs.moveToNext());
            rs.close();
        }

        mCategorias.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, list));
        // Picking a category reruns the query with the current search text; the listener reads
        // mBusca, which is assigned below, so it depends on the first selection callback arriving
        // after that assignment.
        mCategorias.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                categoria = list_value.get(position);

                ListaProdutos(mBusca.getText().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                categoria = 0;
            }
        });

        mBusca = findViewById(R.id.busca);
        // A long press clears the search box; returning false leaves the long click unconsumed for
        // other handlers.
        mBusca.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mBusca.setText("");
                return false;
            }
        });

        // With categoria 0, no text and no filters set, this first call only shows the instruction
        // row, not products.
        ListaProdutos("");

    }

    /**
     * Rebuilds the list adapter from scratch on each call: it builds a WHERE clause and table
     * expression from the current state, maps each cursor row to a NewsItem, and rebinds the click
     * handlers. Rows with id 0 are informational and are ignored by both handlers.
     */
    public void ListaProdutos(String busca) {

        final RadioGroup radioGroup = findViewById(R.id.RadioGroupFiltro);
        // The history/segment radio group only appears while adding to an order, since those
        // filters rely on the price join built below.
        radioGroup.setVisibility(View.GONE);
        if (pedido > 0) {
            radioGroup.setVisibility(View.VISIBLE);
        }

        final ListView listView = findViewById(R.id.listViewProdutos);
        listView.setVisibility(View.GONE);

        ArrayList<NewsItem> list = new ArrayList<>();

        if (cliente>0) {
            rst = database.Consultar("clientes", new String[]{ "PAUTA_MINIMA"},
                    "MATRICULA=" + cliente, null);

            if (rst != null) {
                try { rst.getString(0).toUpperCase(); } catch (Exception e) { }
                rst.close();
            }
        }

        // The query runs only when at least one narrowing input is set; otherwise a single
        // instruction row is shown, so an empty search never lists the whole catalogue.
        if ( (categoria>0) || (!busca.equals("")) || (filtro_produtos>0) || (filtro_produto_novo>0) || (filtro_sem_venda>0) || (filtro_abridores>0) || (filtro_previsao_entrega>0) ) {

            String tabela = "produtos";
            String condicao = "produtos.COLABORADOR=" + colaborador + " AND produtos.EMPRESA=" + empresa;
            Integer matricula = 0;

            // A search that parses as a positive integer is treated as a product code; "123"
            // filters MATRICULA=123, while "abc", "0" or "-5" fall through to the name search.
            try {
                matricula = Integer.valueOf(busca);
            } catch (Exception ex) {
            }

            if (matricula > 0) {
                condicao += " AND produtos.MATRICULA=" + RemoverAcentos.remover(busca);
            } else {
                if (!busca.equals("")) {
                    // single quotes are doubled so the search text stays inside the SQL literal
                    condicao += " AND produtos.NOME_ECOMMERCE LIKE '%" + RemoverAcentos.remover(busca).replace("'", "''") + "%' ";
                }
            }

            if (categoria > 0) {
                condicao += " AND produtos.GRUPO_PAUTA=" + categoria;
            }

            if (DESENVPROD==0) {
                condicao += " AND produtos.GRUPO_PAUTA<>84";
            }

            String ordem = "produtos.NOME_ECOMMERCE ASC";

            String _COLUNA_PRECOVENDA = "produtos_precos.PRECOVENDA";
            String _COLUNA_CUSTOVENDA = "produtos_precos.CUSTOVENDA";
            String _COLUNA_CUSTOREAL = "produtos_precos.CUSTOREAL";
            String _COLUNA_TRAVA = "produtos_precos.TRAVA";

            // In order mode the price join is limited to this salesperson, company and the
            // client's table, so each product joins to its price rows for that table only;
            // DISTINCT in the column list collapses repeats.
            if (pedido>0) {
                tabela = "produtos" + " JOIN produtos_precos ON produtos.MATRICULA=produtos_precos.MATRICULA";

                condicao += " AND produtos_precos.COLABORADOR=" + colaborador + " AND produtos_precos.EMPRESA=" + empresa + " AND produtos_precos.MATRICULA=produtos.MATRICULA AND produtos_precos.PAUTA=" + _PAUTA;

                // History mode keeps only products this client has bought; segment mode keeps
                // products listed for the client's segment and sorts by that list's own order
                // instead of by name.
                if (filtro_produtos == 1) { // HISTÓRICO
                    tabela += " JOIN produtos_historico ON produtos.MATRICULA=produtos_historico.MATRICULA";

                    condicao += " AND produtos_historico.COLABORADOR=" + colaborador + " AND produtos_historico.EMPRESA=" + empresa + " AND produtos_historico.CLIENTE=" + cliente;
                } else if (filtro_produtos == 2) { // SEGMENTO
                    tabela += " JOIN produtos_segmento ON produtos.MATRICULA=produtos_segmento.MATRICULA";

                    condicao += " AND produtos_segmento.COLABORADOR=" + colaborador + " AND produtos_segmento.EMPRESA=" + empresa + " AND produtos_segmento.SEGMENTO=" + segmento;

                    ordem = "produtos_segmento.ORDEM ASC";
                }
            } else {
                // Outside order mode there is no price table, so constant columns take its place;
                // this keeps the column count at 24 and indexes 19 to 22 pointing at the same
                // positions.
                _COLUNA_PRECOVENDA = "9999 AS PRECOVENDA";
                _COLUNA_CUSTOVENDA = "9999 AS CUSTOVENDA";
                _COLUNA_CUSTOREAL = "9999 AS CUSTOREAL";
                _COLUNA_TRAVA = "0 AS TRAVA";
            }

            // Except in history mode, a product must have stock or a forecast delivery date to be
            // listed; in history mode, items out of stock still appear.
            if (filtro_produtos != 1) { // OU TEM DISPONIBILIDADE OU TEM DATA PREVISTA
                condicao += " AND ( produtos.SALDO > 0 OR produtos.PREVISAO_ENTREGA IS NOT NULL )";
            }

            if (filtro_sem_venda == 1) {
                // Keeps only products with no history row at all, for any client.
                condicao += " AND produtos.MATRICULA NOT IN (SELECT MATRICULA FROM produtos_historico WHERE produtos_historico.MATRICULA=produtos.MATRICULA LIMIT 1) ";
            }

            if (filtro_produto_novo == 1) {
                condicao += " AND produtos.PRODUTO_NOVO=1 ";
            }

            if (filtro_abridores == 1) {
                condicao += " AND produtos.ABRIDOR=1";
            }

            if (filtro_previsao_entrega == 1) {
                condicao += " AND produtos.PREVISAO_ENTREGA IS NOT NULL";
            }

            // Column positions are fixed by this array and read by index below: 0 code, 2 name, 3
            // sale unit, 6 box sale, 8 opener flag, 9 history marker, 10 delivery forecast, 16
            // stock, 18 fixed-price flag, 19 to 22 price columns, 23 new-product flag; changing
            // the order requires updating every index.
            rs = database.Consultar(tabela, new String[]{
                    "DISTINCT produtos.MATRICULA",
                    "produtos.CODIGO",
                    "produtos.NOME_ECOMMERCE",
                    "produtos.UNIDADE_DE_VENDA",
                    "produtos.PAUTA11",
                    "produtos.PAUTABASE",
                    "produtos.VENDACAIXA",
                    "produtos.PAUTA1",
                    "produtos.ABRIDOR",
                    "(SELECT MATRICULA FROM produtos_historico WHERE produtos_historico.MATRICULA=produtos.MATRICULA LIMIT 1) AS HIST",
                    "produtos.PREVISAO_ENTREGA",
                    "produtos.PAUTA5",
                    "produtos.PAUTA6",
                    "produtos.PAUTA7",
                    "produtos.PAUTA8",
                    "produtos.GRUPO_PAUTA",
                    "produtos.SALDO",
                    "produtos.PAUTA9",
                    "produtos.PRECOFIXO",
                    _COLUNA_PRECOVENDA,
                    _COLUNA_CUSTOVENDA,
                    _COLUNA_CUSTOREAL,
                    _COLUNA_TRAVA,
                    "produtos.PRODUTO_NOVO",
            }, condicao, ordem);

            if (rs != null) {
                do {
                    _PRECOVENDA = 0;
                    _CUSTOVENDA = 0;
                    _CUSTOREAL = 0;
                    _TRAVA = 0;

                    // Prices are read only in order mode; each read is wrapped so a failing column
                    // leaves that value at 0 instead of aborting the list.
                    if (pedido > 0) {

                        try { _PRECOVENDA = rs.getDouble(19); } catch (Exception ex) {}

                        try { _CUSTOVENDA = rs.getDouble(20); } catch (Exception ex) {}

                        try { _CUSTOREAL = rs.getDouble(21); } catch (Exception ex) {}

                        try { _TRAVA = rs.getDouble(22); } catch (Exception ex) {}

                        // A lock value of 0 falls back to the sale price.
                        if (_TRAVA==0) {
                            _TRAVA = _PRECOVENDA;
                        }

                        preco_fixo = 0;

                        // When PRECOFIXO is 1, the sale price is shown as the single fixed price;
                        // otherwise preco_fixo stays 0 and both prices are shown.
                        if (rs.getInt(18) == 1) {
                            preco_fixo = _PRECOVENDA;
                        }

                    }

                    _PRODUTO_NOVO = 0;
                    try { _PRODUTO_NOVO = rs.getInt(23); } catch (Exception ex) {}

                    String _VENDACAIXA = "Não";
                    if (rs.getInt(6) == 1) _VENDACAIXA = "Sim";

                    NewsItem item = new NewsItem();
                    item.setId(rs.getInt(0));
                    if (rs.getInt(8) != 1) {
                        item.setImage(R.drawable.ic_box);
                    } else {
                        item.setImage(R.drawable.ic_box_abridor);
                    }
                    // HIST is null when the product has no history row, and such headlines are
                    // wrapped in red font markup.
                    if (rs.getString(9) != null){
                        item.setHeadline(rs.getString(0) + " - " + rs.getString(2));
                    } else {
                        item.setHeadline("<font color=red> " + rs.getString(0) + " - " + rs.getString(2) + "</font>");
                    }
                    String _PREVISAO_ENTREGA = "";
                    // The forecast is appended as markup only when the column has a value, so rows
                    // without a date show just the unit and box-sale lines.
                    if (rs.getString(10) != null) _PREVISAO_ENTREGA = "<br><font color=blue><b>PREVISÃO DE CHEGADA: " + rs.getString(10) + "</b></font>";
                    item.setReporterName("Unidade de venda: " + rs.getString(3) + "<br>Venda por Caixa: " + _VENDACAIXA + _PREVISAO_ENTREGA);

                    String _POSTFIXO="";
                    if (_PRODUTO_NOVO == 1) {
                        _POSTFIXO="\n*** PRODUTO NOVO ***";
                    }

                    if (pedido > 0) { // MAIS DETALHES

                        // Without a fixed price the line shows the sale price raised by 10% and
                        // then the plain price; with PRECOVENDA 10 it reads "Pauta: R$ 11.00 /
                        // 10.00", using the default locale's decimal mark.
                        if (preco_fixo>0) {
                            item.setDate("Pauta: R$ " + String.format("%.2f", preco_fixo) + " - Estoque: " + String.format("%.2f", rs.getDouble(16)) + _POSTFIXO);
                        } else {
                            item.setDate("Pauta: R$ " + String.format("%.2f", _PRECOVENDA * 1.1) + " / " + String.format("%.2f", _PRECOVENDA) + " - Estoque: " + String.format("%.2f", rs.getDouble(16)) + _POSTFIXO);
                        }
                    } else {
                        item.setDate("Estoque: " + String.format("%.2f", rs.getDouble(16)) + _POSTFIXO);
                    }

                    list.add(item);

                } while (rs.moveToNext());

                rs.close();
            } else {
                NewsItem item = new NewsItem();
                item.setId(0);
                item.setImage(R.drawable.ic_info);
                item.setHeadline("Nenhum produto");
                item.setReporterName("Nenhum produto foi encontrado");
                item .setDate("");
                list.add(item);
            }

        } else {

            NewsItem item = new NewsItem();
            item.setId(0);
            item.setImage(R.drawable.ic_info);
            item.setHeadline("ATENÇÃO!");
            item.setReporterName("Para exibir os produtos, é necessário selecionar uma categoria ou informar na busca o código ou nome do produto desejado.");
            item .setDate("");
            list.add(item);
        }

        listView.setAdapter(new CustomListAdapter(this, list));
        listView.setVisibility(View.VISIBLE);
        // A long press on a product row shows a dialog of the optional product details, one line
        // per non-null column, titled with the product name.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                String _MENSAGEM = "(Nenhuma informação cadastrada)";
                String _TITULO = "";

                NewsItem obj = (NewsItem) listView.getItemAtPosition(position);

                // Id 0 marks the informational rows, so pressing them does nothing, but the press
                // is still consumed.
                if (obj.getId() != 0) {

                    produto = obj.getId();

                    rs = database.Consultar("produtos",
                            new String[]{"NOME_ECOMMERCE", "UNIDADE_MINIMA", "CODIGO_EAN_PRIM", "CAIXA_FECHADA", "CODIGO_EAN", "CEST", "PRAZO_VALIDADE", "LARGURA", "PROFUNDIDADE", "ALTURA", "EMPILHAM_MAX", "QTDE_POR_PALETE", "CARACTERISTICAS"},
                            "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa + " AND MATRICULA=" + produto, "");

                    _MENSAGEM = "";

                    if (rs != null) {
                        _TITULO = rs.getString(0) + "\n";

                        if (!rs.isNull(1)) {
                            _MENSAGEM = _MENSAGEM + "EMB/PRIM: " + rs.getString(1) + "\n";
                        }
                        if (!rs.isNull(2)) {
                            _MENSAGEM = _MENSAGEM + "COD/EMB/PRIM: " + rs.getString(2) + "\n";
                        }
                        if (!rs.isNull(3)) {
                            _MENSAGEM = _MENSAGEM + "EMB/SEC: " + rs.getString(3) + "\n";
                        }
                        if (!rs.isNull(4)) {
                            _MENSAGEM = _MENSAGEM + "COD/EMB/SEC: " + rs.getString(4) + "\n";
                        }
                        if (!rs.isNull(5)) {
                            _MENSAGEM = _MENSAGEM + "CEST: " + rs.getString(5) + "\n";
                        }
                        if (!rs.isNull(6)) {
                            _MENSAGEM = _MENSAGEM + "PRAZO/VAL(DIAS): " + rs.getString(6) + "\n";
                        }
                        if (!rs.isNull(7)) {
                            _MENSAGEM = _MENSAGEM + "LARGURA(CM): " + rs.getString(7) + "\n";
                        }
                        if (!rs.isNull(8)) {
                            _MENSAGEM = _MENSAGEM + "PROFUNDIDADE(CM): " + rs.getString(8) + "\n";
                        }
                        if (!rs.isNull(9)) {
                            _MENSAGEM = _MENSAGEM + "ALTURA(CM): " + rs.getString(9) + "\n";
                        }
                        if (!rs.isNull(10)) {
                            _MENSAGEM = _MENSAGEM + "EMP/MAX/CF: " + rs.getString(10) + "\n";
                        }
                        if (!rs.isNull(11)) {
                            _MENSAGEM = _MENSAGEM + "QTD/PALETE/CF: " + rs.getString(11) + "\n";
                        }
                        if (!rs.isNull(12)) {
                            _MENSAGEM = _MENSAGEM + "\nCARACTERISTICAS:\n" + rs.getString(12) + "\n";
                        }
                        rs.close();
                    }
                    // If no detail column had a value, the message becomes the "no information"
                    // text rather than an empty dialog.
                    try {
                        if (!_MENSAGEM.equals("")) {
                        }
                        else {
                            _MENSAGEM = "(Nenhuma informação cadastrada)";
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        _MENSAGEM = "(Nenhuma informação cadastrada)";
                    }

                    final SpannableString s = new SpannableString(_MENSAGEM);
                    // Linkify marks web addresses, e-mails and phone numbers in the text; the
                    // movement method set after show() lets those links respond to taps.
                    Linkify.addLinks(s, Linkify.ALL);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProdutosActivity.this);
                    builder.setTitle(_TITULO);
                    // The dialog cannot be cancelled with back or an outside tap, so OK is the
                    // only way out.
                    builder.setMessage(s).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            canCloseDialog(dialog, true);
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                    ( (TextView)(alert.findViewById(android.R.id.message)) ).setMovementMethod(LinkMovementMethod.getInstance());
                }

                // Returning true consumes the long press, so the ordinary item click does not also
                // fire.
                return true;
            }
        });

        // A tap passes the chosen product and the current filter to the order-item screen when
        // pedido is positive, or to the promotion-item screen when only promocao is; otherwise it
        // does nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                NewsItem obj = (NewsItem) listView.getItemAtPosition(position);

                if (obj.getId() != 0) {

                    produto = obj.getId();

                    if (pedido>0) {
                        // The Intent's own extras are reused as the base, so any other extras
                        // received are forwarded along with the overwritten keys.
                        Bundle params = getIntent().getExtras();

                        params.putInt("colaborador", colaborador);
                        params.putInt("empresa", empresa);
                        params.putInt("cliente", cliente);
                        params.putInt("estado", estado);
                        params.putInt("pedido", pedido);
                        params.putInt("produto", produto);
                        params.putInt("filtro_produtos", filtro_produtos);

                        Intent it = new Intent(ProdutosActivity.this, PedidoProdutoActivity.class);

                        it.putExtras(params);

                        startActivity(it);
                    } else if (promocao>0) {
                        Bundle params = getIntent().getExtras();

                        params.putInt("colaborador", colaborador);
                        params.putInt("empresa", empresa);
                        params.putInt("promocao", promocao);
                        params.putInt("produto", produto);
                        params.putInt("filtro_produtos", filtro_produtos);

                        Intent it = new Intent(ProdutosActivity.this, PromocaoProdutoActivity.class);

                        it.putExtras(params);

                        startActivity(it);
                    }

                }

            }
        });
    }

    /**
     * Called from the radio buttons: it maps the checked button to 0, 1 or 2 and reloads only when
     * the value changes, clearing the search first so the new list is not narrowed by old text.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // These Integer objects are compared with != below; the values 0 to 2 come from Integer's
        // small-value cache, so equal values compare as the same object.
        Integer _filtro_produtos =filtro_produtos;
        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.radio_todos:
                if (checked) {
                    _filtro_produtos = 0;
                }
                break;
            case R.id.radio_historico:
                if (checked) {
                    _filtro_produtos = 1;
                }
                break;
            case R.id.radio_segmento:
                if (checked) {
                    _filtro_produtos = 2;
                }
                break;
        }
        if (filtro_produtos!=_filtro_produtos) {
            filtro_produtos = _filtro_produtos;

            mBusca.setText("");

            ListaProdutos("");
        }
    }

    /**
     * Called from the four check boxes: it updates only the flag of the box that was clicked and
     * reloads once when any flag actually changed.
     */
    public void onCheckButtonClicked(View view) {

        boolean checked = ((CheckBox) view).isChecked();

        boolean alterado = false;

        Integer _filtro_produto_novo = filtro_produto_novo;
        Integer _filtro_sem_venda = filtro_sem_venda;
        Integer _filtro_abridores = filtro_abridores;
        Integer _filtro_previsao_entrega = filtro_previsao_entrega;

        // Check which check button was clicked
        switch (view.getId()) {
            case R.id.checkbox_produto_novo:
                if (checked) {
                    _filtro_produto_novo = 1;
                } else {
                    _filtro_produto_novo = 0;
                }
                break;
            case R.id.checkbox_sem_venda:
                if (checked) {
                    _filtro_sem_venda = 1;
                } else {
                    _filtro_sem_venda = 0;
                }
                break;
            case R.id.checkbox_abridores:
                if (checked) {
                    _filtro_abridores = 1;
                } else {
                    _filtro_abridores = 0;
                }
                break;
            case R.id.checkbox_previsao_entrega:
                if (checked) {
                    _filtro_previsao_entrega = 1;
                } else {
                    _filtro_previsao_entrega = 0;
                }
                break;
        }

        if (filtro_produto_novo != _filtro_produto_novo) {
            filtro_produto_novo = _filtro_produto_novo;
            alterado = true;
        }

        if (filtro_sem_venda != _filtro_sem_venda) {
            filtro_sem_venda = _filtro_sem_venda;
            alterado = true;
        }

        if (filtro_abridores != _filtro_abridores) {
            filtro_abridores = _filtro_abridores;
            alterado = true;
        }

        if (filtro_previsao_entrega != _filtro_previsao_entrega) {
            filtro_previsao_entrega = _filtro_previsao_entrega;
            alterado = true;
        }

        if (alterado) {

            // Clearing the search box ensures the reload matches the empty string passed to
            // ListaProdutos.
            mBusca.setText("");

            ListaProdutos("");
        }
    }

    /**
     * Click handler for the search action; it reruns the listing with whatever text is in the box.
     */
    public void Buscar(View v) {
        ListaProdutos(mBusca.getText().toString());
    }

    /**
     * Uses reflection to set the private mShowing field declared on the dialog's superclass to
     * canClose; any failure, such as a missing field, is printed and ignored.
     */
    private void canCloseDialog(DialogInterface dialog, boolean canClose) {
        try {
            Field field = dialog.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, canClose);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
