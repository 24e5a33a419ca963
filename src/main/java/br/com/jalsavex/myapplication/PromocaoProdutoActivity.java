/*
 * Screen for adding one product to a promotion, or editing its existing entry, with a live profit
 * margin that follows the price and box selection. onCreate loads the product row into rs, which
 * stays open for the life of the activity, and reads price-table values. It then builds the header
 * and input fields, and sets alterar to 1 when the promotion already holds the product. Quantity
 * comes either from the hidden qtd field or, when the product sells by box, from the summed weight
 * of the checked boxes, whose IDs are kept in the caixas string. atualiza_margem and Confirmar
 * both repeat that quantity logic, and Confirmar then validates, writes promocoes_produtos and
 * stamps the promotion's change time.
 */
package br.com.jalsavex.myapplication;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PromocaoProdutoActivity extends AppCompatActivity {

    /**
     * Only venda_caixa starts at 0; the other IDs stay null until onCreate copies them from the
     * intent extras, and with no extras getExtras() returns null and onCreate fails.
     */
    public Integer colaborador, empresa, cliente, estado, promocao, produto, filtro_produtos, venda_caixa = 0;
    public Integer abridor;
    public Integer condabridor_soma;
    public Double multiplo, saldo;
    public String unidade_venda;
    public String caixas;
    public String result;
    /**
     * Lowest price Confirmar accepts, read from the product's PAUTA11 column.
     */
    public double pauta11 = 0;
    /**
     * Price table number used to pick the produtos_precos row; onCreate sets it to 1.
     */
    public int _PAUTA = 0;
    public double _PRECOVENDA = 0;
    public double _CUSTOVENDA = 0;
    public double _CUSTOREAL = 0;
    public double _TRAVA = 0;
    public double _MULTIPLO = 0;
    public double preco_fixo = 0;
    public String p_caixas = "";

    public EditText qtd, valor;

    public DataBase database;

    /**
     * Product row loaded in onCreate, read again later by atualiza_margem and Confirmar by column
     * index.
     */
    public Cursor rs;
    /**
     * Shared cursor for every secondary query, reassigned each time, so its values must be read
     * before the next query runs.
     */
    public Cursor rst;

    /**
     * 1 when the promotion already contains this product, which switches Confirmar from insert to
     * update.
     */
    public Integer alterar = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_promocao_produto);

        Bundle extras = getIntent().getExtras();
        this.colaborador = extras.getInt("colaborador");
        this.empresa = extras.getInt("empresa");
        this.cliente = extras.getInt("cliente");
        this.estado = extras.getInt("estado");
        this.promocao = extras.getInt("promocao");
        this.produto = extras.getInt("produto");
        this.filtro_produtos = extras.getInt("filtro_produtos");

        database = new DataBase(this);

        //faz o controle da tabela de preços
        if (0==0){
            // Price table 1 is the one queried from produtos_precos below.
            _PAUTA  = 1;
        }



        // Column indexes used throughout follow this projection: 0 CUSTO, 3 PAUTA1, 5
        // UM_MENSURADA_EM, 8 QTDE_DA_CF, 10 PAUTA11, 11 NOME_ECOMMERCE, 14 ABRIDOR, 16 CUSTOREAL,
        // 24 PRECOFIXO, and so on. Inserting or reordering a name here shifts every getString and
        // getInt call in this class. Values are read without moving the cursor first, so a
        // non-null result is used as already on its row.
        this.rs = database.Consultar("produtos", new String[]{"CUSTO","UNIDADE_DE_VENDA", "SALDO", "PAUTA1", "UNIDADE_MINIMA", "UM_MENSURADA_EM", "QTDE_DA_UM", "CF_MENSURADA_EM", "QTDE_DA_CF", "CAIXA_FECHADA", "PAUTA11","NOME_ECOMMERCE","PAUTABASE","VENDACAIXA","ABRIDOR","CONDABRIDOR", "CUSTOREAL", "PREVISAO_ENTREGA", "PAUTA5", "PAUTA6", "PAUTA7", "PAUTA8", "GRUPO_PAUTA", "PAUTA9","PRECOFIXO"}, "COLABORADOR=" + this.colaborador + " AND EMPRESA=" + this.empresa + " AND MATRICULA=" + this.produto, null);
        if(this.rs != null) {

            setTitle(this.produto + " - " + this.rs.getString(11) + " - " + this.rs.getString(4) + " - " + this.rs.getString(9));

            this.abridor = this.rs.getInt(14);
            this.venda_caixa = this.rs.getInt(13);
            // A null or non-numeric PAUTA11 makes Double.valueOf throw here.
            this.pauta11 = Double.valueOf(this.rs.getString(10));

            //FILTRO DE PREÇOS DIFERENCIADOS

             this._PRECOVENDA = 0;
             this._CUSTOVENDA  = 0;
             this._CUSTOREAL  = 0;
             this._TRAVA = 0;
             this._MULTIPLO=0;



            this.rst = database.Consultar("produtos_precos", new String[]{"PRECOVENDA", "CUSTOVENDA", "CUSTOREAL", "TRAVA", "MULTIPLO"}, "COLABORADOR=" + this.colaborador + " AND EMPRESA=" + this.empresa + " AND MATRICULA=" + this.produto + " AND PAUTA=" + this._PAUTA, null);

            if(this.rst != null) {

                // Each column gets its own try, so one failed read leaves only that value at 0.
                try {

                    this._PRECOVENDA = this.rst.getDouble(0);

                } catch (Exception ex) {

                }



                try {

                    this._CUSTOVENDA = this.rst.getDouble(1);

                } catch (Exception ex) {

                }



                try {

                    this._CUSTOREAL = this.rst.getDouble(2);

                } catch (Exception ex) {

                }

                try {

                    this._TRAVA = this.rst.getDouble(3);

                } catch (Exception ex) {

                }



                try {

                    this._MULTIPLO = this.rst.getDouble(4);

                } catch (Exception ex) {

                }



            }

            // With no lock price, the lock falls back to the sale price.
            if (this._TRAVA == 0) {

                this._TRAVA = this._PRECOVENDA;

            }

            // Stays 0 when no price row exists, which turns off the multiple check in Confirmar.
            this.multiplo = _MULTIPLO;

            this.preco_fixo = 0;

            // PRECOFIXO equal to 1 marks a fixed price, which is copied from the sale price.
            if (this.rs.getInt(24) == 1) {

                this.preco_fixo = this._PRECOVENDA;

            }

            //-----------------------------------------------------------

            //-------------------------UNIDADES/SALDO--------------------

            this.saldo = Double.valueOf(this.rs.getString(2));

            // Fractional products show UM_MENSURADA_EM, all others CF_MENSURADA_EM.
            if (this.rs.getString(1).equals("FRACIONADA")) {

                this.unidade_venda = this.rs.getString(5);

            } else {

                this.unidade_venda = this.rs.getString(7);

            }

            //-------------------------CABEÇALHO-------------------------
            LinearLayout ll_produto = findViewById(R.id.linear_layout_produto);
            ll_produto.setOrientation(LinearLayout.VERTICAL);

            // The header is HTML so the <br> and font tags added later render through
            // Html.fromHtml.
            final String p_head = this.produto + " - " + this.rs.getString(11) + " - " + this.rs.getString(4) + " - " + this.rs.getString(9) + "<br><br>";

            final String p_unidade_venda = p_head+"Unidade: " + this.unidade_venda + " - " + String.format("%.2f", this.multiplo) + " - " + this.rs.getString(8) + "<br>";

            final String p_saldo = p_unidade_venda + "Saldo: " + String.format("%.3f", this.saldo) + "<br>";

            String m_unidades = p_saldo;

            if (this.rs.getString(14).equals("1")) {

                m_unidades += "Cond.Abr: " + this.rs.getString(15) + "<br>";

            }

            // The arrival forecast is shown only when the column is not null.
            if (this.rs.getString(17) != null) {

                m_unidades += "<br><font color=blue>PREVISÃO DE CHEGADA: " + this.rs.getString(17) + "</font>";

            }

            TextView tv_prod = new TextView(this);
            tv_prod.setText(Html.fromHtml(m_unidades));
            ll_produto.addView(tv_prod);

            //-----------------------------------------------

            if (this.filtro_produtos == 1) {

                // Shows only the sale on the cursor's current row of this client's history for the
                // product.
                this.rst = database.Consultar("produtos_historico", new String[]{"DISTINCT MATRICULA", "CODIGO", "QTDE", "PRECO_VENDA", "DATA"}, "COLABORADOR=" + this.colaborador + " AND EMPRESA=" + this.empresa + " AND CLIENTE=" + this.cliente + " AND MATRICULA=" + this.produto, null);

                if (this.rst != null) {

                    String m_vendas = "Data venda: " + this.rst.getString(4) +
                            "\nQtd Vendida: " + this.rst.getString(2) +
                            "\nValor Vendido: " + this.rst.getString(3) + "\n";

                    TextView tv_vendas = new TextView(this);
                    tv_vendas.setText(m_vendas);
                    ll_produto.addView(tv_vendas);

                }

            }

            //-------------------------PROMOÇÃO--------------------------

            this.rst = database.Consultar("promocoes_produtos", new String[]{"QTD", "PRECO_VENDA", "CAIXAS"}, "ID_PROMOCAO=" + this.promocao + " AND PRODUTO=" + this.produto, null);

            if(this.rst != null) {

                // Existing entry: both fields are prefilled from it and the save becomes an
                // update.
                this.alterar = 1;

                Double q_promocao = Double.valueOf(this.rst.getString(0));
                Double v_promocao = Double.valueOf(this.rst.getString(1));
                // Concatenating with an empty string turns a null CAIXAS into the text "null".
                this.p_caixas = ""+this.rst.getString(2);

                this.qtd = new EditText(this);
                this.qtd.setHint("Quantidade");
                // String.valueOf of a Double shows whole numbers with a trailing .0, for example
                // 12.0.
                this.qtd.setText(String.valueOf(q_promocao));
                this.qtd.setInputType(InputType.TYPE_CLASS_PHONE);
                this.qtd.setVisibility(View.GONE);
                ll_produto.addView(this.qtd);

                this.valor = new EditText(this);
                this.valor.setHint("Valor");
                this.valor.setText(String.valueOf(v_promocao));
                this.valor.setInputType(InputType.TYPE_CLASS_PHONE);
                ll_produto.addView(this.valor);

            }else {

                this.qtd = new EditText(this);
                this.qtd.setHint("Quantidade");
                // A new entry defaults to the box quantity QTDE_DA_CF; since qtd stays hidden, in
                // non-box mode this default is the quantity that gets saved.
                this.qtd.setText(String.valueOf(this.rs.getString(8)));
                this.qtd.setInputType(InputType.TYPE_CLASS_PHONE);
                this.qtd.setVisibility(View.GONE);
                ll_produto.addView(this.qtd);

                this.valor = new EditText(this);
                this.valor.setHint("Valor");
                this.valor.setInputType(InputType.TYPE_CLASS_PHONE);
                ll_produto.addView(this.valor);

            }

            // The listeners are added after the fields are filled, so the setText calls above
            // trigger no recalculation; each later edit reruns atualiza_margem.
            this.qtd.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    atualiza_margem();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }

            });

            this.valor.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    atualiza_margem();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }

            });

            // caixas holds the selected box IDs as "|id|" tokens; it starts empty and is filled
            // only in box mode, before the final atualiza_margem call of onCreate reads it.
            this.caixas = "";

            //------------------------CAIXAS-----------------------------

            if (this.venda_caixa == 1) {

                this.qtd.setVisibility(View.GONE);

                ScrollView sv_caixas = findViewById(R.id.scroll_view_caixas);
                // In box mode the quantity comes from box weights, so both the qtd field and the
                // scroll view are hidden.
                sv_caixas.setVisibility(View.GONE);

                // Boxes are ordered by expiry date, then ID, and a checkbox is built only for the
                // row the cursor is on.
                this.rst = database.Consultar("produtos_caixas", new String[]{"MATRICULA", "NRCX", "ID", "PESO", "DATAVALIDADE"}, "COLABORADOR=" + this.colaborador + " AND EMPRESA=" + this.empresa + " AND MATRICULA=" + this.produto, "DATAVALIDADE ASC, ID ASC");

                if(this.rst != null) {

                    LinearLayout ll_caixas = findViewById(R.id.linear_layout_caixas);
                    ll_caixas.setOrientation(LinearLayout.VERTICAL);

                    final CheckBox checkbox = new CheckBox(this);

                    // The checkbox ID is the box ID, which the click handler reads back to add or
                    // remove its token.
                    checkbox.setId(Integer.parseInt(this.rst.getString(2)));
                    checkbox.setText(" CX " + this.rst.getString(1) + " - " + this.rst.getString(3) + "Kg -" + this.rst.getString(4));

                    //add default value to selected
                    checkbox.setChecked(true);

                    // Delimiting each ID with pipes makes removal exact: removing "|1|" cannot
                    // touch "|11|".
                    this.caixas += "|"+this.rst.getString(2)+"|";

                    checkbox.setOnClickListener(getOnClickCaixa(checkbox));

                    ll_caixas.addView(checkbox);

                    this.rst.close();

                }else{

                    Toast.makeText(getApplicationContext(), "Nenhuma caixa disponível para o produto", Toast.LENGTH_SHORT).show();
                    // finish() does not stop this method, so the margin call below still runs
                    // before the activity closes.
                    finish();

                }

            }

            //-----------------------------------------------------------

            this.atualiza_margem();


        }else{

            // With no product row nothing is built, and the screen stays open with an empty
            // layout.
            Toast.makeText(getApplicationContext(), "Os produto não foi encontrado", Toast.LENGTH_SHORT).show();

        }


    }

    /**
     * Receives the CheckBox itself, since CheckBox extends Button, so button.getId() is the box
     * ID.
     */
    View.OnClickListener getOnClickCaixa(final Button button) {
        return new View.OnClickListener() {
            public void onClick(View v) {

                if (((CheckBox) v).isChecked()) {

                    // For example, checking box 7 with caixas "|3|" gives "|3||7|"; unchecking 3
                    // then leaves "|7|".
                    caixas += "|"+button.getId()+"|";

                }else{

                    caixas = caixas.replace("|"+button.getId()+"|", "");

                }

                atualiza_margem();

            }
        };
    }



    /**
     * Reads both inputs and derives the quantity the same way atualiza_margem does. It runs the
     * checks in order (quantity, multiple, price, floor price, stock) and saves only if all pass.
     * The View parameter is not read.
     */
    public void Confirmar(View v) {

        //----------------

        Double v_qtd = 0.0;
        Double v_valor = 0.0;

        try {
            // Empty or non-numeric text leaves the value at 0, which the price check then rejects.
            v_valor = Double.valueOf(this.valor.getText().toString());
        } catch (Exception ex) {}

        float vmultiplo = 0;
        int multiplo = 0;

        if (this.venda_caixa == 1) {

            // Turns the token string into an SQL list, for example "|3||7|" into "3,7".
            String q_caixas = this.caixas.replace("||", ",").replace("|", "");

            if (q_caixas.equals("")) {

                // With no box checked, -1 keeps the IN list syntactically valid instead of IN().
                q_caixas = "-1";

            }

            this.rst = database.Consultar("produtos_caixas", new String[]{"SUM(PESO)"}, "COLABORADOR=" + this.colaborador + " AND EMPRESA=" + this.empresa + " AND MATRICULA=" + this.produto + " AND ID IN(" + q_caixas + ")", "");

            if(this.rst != null) {

                // SUM returns a single row, so v_qtd ends as the total weight of the checked
                // boxes.
                do {

                    v_qtd = this.rst.getDouble(0);

                } while (this.rst.moveToNext());

                this.rst.close();

            }

        }else{

            try {

                v_qtd = Double.valueOf(this.qtd.getText().toString());

            } catch (Exception ex) {}

            // Float division compared with the rounded quotient checks for a whole multiple. With
            // multiplo 6, a quantity of 12 gives 2.0 against 2 and passes, while 10 gives 1.667
            // against 2 and fails. In box mode, or with no multiple (no price row), both stay 0,
            // so this check never fires.
            if (this.multiplo != 0) {
                vmultiplo = (float)(v_qtd / this.multiplo);
                multiplo = (int)Math.round(v_qtd / this.multiplo);
            }

            // Non-box entries are saved with an empty CAIXAS value.
            this.caixas = "";

        }

        //----------------
        if(v_qtd <= 0) {

            // The quantity field is always hidden, so its errors are shown as toasts.
            Toast.makeText(getApplicationContext(), "Quantidade inválida", Toast.LENGTH_SHORT).show();

        }else if(vmultiplo != multiplo) {

            Toast.makeText(getApplicationContext(), "Deve ser múltiplo de "+this.multiplo, Toast.LENGTH_SHORT).show();

        }else if(v_valor <= 0) {

            // Price errors attach to the visible valor field.
            this.valor.setError("Valor inválido");

        }else if(v_valor < this.pauta11) {

            // pauta11 is a floor: with 5.00, a price of 4.99 is refused.
            this.valor.setError("Valor não permitido");

        }else if(v_qtd > this.saldo){

            // In box mode this compares the summed weight against the stock balance.
            Toast.makeText(getApplicationContext(), "Saldo insuficiente - Saldo: "+this.saldo, Toast.LENGTH_SHORT).show();

        }else{

            //ATUALIZA

            if(this.alterar == 1) {

                // Updates the row keyed by promotion and product; a non-box entry writes an empty
                // CAIXAS.
                this.result = database.Alterar("promocoes_produtos", new String[]{"QTD", "PRECO_VENDA", "CAIXAS"}, new String[]{String.valueOf(v_qtd),String.valueOf(v_valor),this.caixas}, "ID_PROMOCAO=" + this.promocao+" AND PRODUTO=" + this.produto);

                if (this.result.equals("SUCESSO")) {

                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = new Date();

                    // The promotion's change time is written only after the item write succeeds,
                    // and unlike the other values the timestamp is passed wrapped in single
                    // quotes. The screen closes only when both writes return SUCESSO; otherwise it
                    // stays open and shows the returned text.
                    this.result = database.Alterar("promocoes", new String[]{"DATA_ALTERACAO"}, new String[]{"'"+dateFormat.format(date)+"'"}, "ID=" + this.promocao);

                    if(this.result.equals("SUCESSO")) {

                        Toast.makeText(getApplicationContext(), "Produto alterado", Toast.LENGTH_SHORT).show();

                        finish();

                    }else{

                        Toast.makeText(getApplicationContext(), "Erro: "+this.result, Toast.LENGTH_LONG).show();

                    }

                }else{

                    Toast.makeText(getApplicationContext(), "Erro: "+this.result, Toast.LENGTH_LONG).show();

                }

            }else {

                //ADICIONAR

                this.result = database.Adicionar("promocoes_produtos", new String[]{"ID_PROMOCAO", "PRODUTO", "QTD", "CUSTO", "PAUTA1", "PAUTA11", "PRECO_VENDA", "CAIXA_FECHADA", "NOME_ECOMMERCE", "CAIXAS", "ABRIDOR", "CONDABRIDOR", "CUSTOREAL", "UM_MENSURADA_EM"}, new String[]{String.valueOf(this.promocao), String.valueOf(this.produto), String.valueOf(v_qtd), this.rs.getString(0), this.rs.getString(3), this.rs.getString(10), String.valueOf(v_valor), "0", this.rs.getString(11), this.caixas, this.rs.getString(14), this.rs.getString(15), this.rs.getString(16), this.rs.getString(5)});

                if (this.result.equals("SUCESSO")) {

                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = new Date();

                    // Same change-time stamp as the update path.
                    this.result = database.Alterar("promocoes", new String[]{"DATA_ALTERACAO"}, new String[]{"'"+dateFormat.format(date)+"'"}, "ID=" + this.promocao);

                    if (this.result.equals("SUCESSO")) {

                        Toast.makeText(getApplicationContext(), "Produto adicionado", Toast.LENGTH_SHORT).show();

                        finish();

                    } else {

                        Toast.makeText(getApplicationContext(), "Erro: " + this.result, Toast.LENGTH_LONG).show();

                    }

                } else {

                    Toast.makeText(getApplicationContext(), "Erro: " + this.result, Toast.LENGTH_LONG).show();

                }

            }

        }

    }


    /**
     * Recomputes the margin label from the current price and quantity; it is called from both text
     * watchers, each box click and the end of onCreate. Quantity is derived as in Confirmar,
     * including a database sum in box mode on every call.
     */
    public void atualiza_margem(){

        TextView textView = findViewById(R.id.textViewMargem);
        Double v_qtd = 0.0;
        Double v_valor = 0.0;

        try {
            v_valor = Double.valueOf(this.valor.getText().toString());
        } catch (Exception ex) {}

        if (this.venda_caixa == 1) {

            // Same token-to-list conversion and -1 placeholder as in Confirmar.
            String q_caixas = this.caixas.replace("||", ",").replace("|", "");

            if (q_caixas.equals("")) {

                q_caixas = "-1";

            }

            this.rst = database.Consultar("produtos_caixas", new String[]{"SUM(PESO)"}, "COLABORADOR=" + this.colaborador + " AND EMPRESA=" + this.empresa + " AND MATRICULA=" + this.produto + " AND ID IN(" + q_caixas + ")", "");

            if (this.rst != null) {

                do {

                    v_qtd = this.rst.getDouble(0);

                } while (this.rst.moveToNext());

                this.rst.close();

            }

        }else{

            try {

                v_qtd = Double.valueOf(this.qtd.getText().toString());

            } catch (Exception ex) {}

        }

        // Requiring a positive price also keeps the margin division below from dividing by zero.
        if(v_qtd > 0 && v_valor > 0) {

            try {

                // The default cost per unit is the product's CUSTO column.
                Double v_custoreal = Double.valueOf(this.rs.getString(0));

                if (this.abridor == 1) {

                    // Opener pricing: the total CONDABRIDOR over the promotion's opener items is
                    // compared with the count of its other items.
                    this.rst = database.Consultar("promocoes_produtos", new String[]{"SUM(CONDABRIDOR)"}, "ID_PROMOCAO="+this.promocao+" AND ABRIDOR=1", null);

                    if(this.rst != null) {

                        this.condabridor_soma = this.rst.getInt(0);
                        this.rst.close();

                    }

                    int c_abridor = 0;
                    this.rst = database.Consultar("promocoes_produtos", new String[]{"COUNT(*)"}, "ID_PROMOCAO="+this.promocao+" AND ABRIDOR<>1", null);

                    if(this.rst != null) {

                        c_abridor = this.rst.getInt(0);
                        this.rst.close();

                    }

                    // For example, opener conditions summing to 3 against 2 other items switch the
                    // cost to CUSTOREAL, while 2 against 2 keeps CUSTO.
                    if (this.condabridor_soma > c_abridor) {

                        v_custoreal = Double.valueOf(this.rs.getString(16));

                    }

                }

                Double custo = v_custoreal * v_qtd;
                // This local valor is the revenue total and hides the EditText field of the same
                // name inside this block.
                Double valor = v_valor * v_qtd;
                // A fixed 2.5% of revenue is deducted as a fee.
                Double taxa = (valor * 2.5) / 100;

                // Example: cost 8, price 10 and quantity 3 give a cost of 24, revenue of 30, a fee
                // of 0.75 and a margin of (30 - 24 - 0.75) / 30 * 100 = 17.50.
                double margem = (valor - custo - taxa) / valor * 100;

                textView.setText("Margem: " + String.format("%.2f", margem));

            } catch (Exception ex) {

                // Any failure while reading or converting the cost values blanks the label instead
                // of showing a stale margin.
                textView.setText("");
            }

        }else{

            textView.setText("");

        }

    }


    /**
     * Closes the screen without saving anything.
     */
    public void Cancelar(View v) {

        finish();

    }

}
