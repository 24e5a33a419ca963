/*
 * Lets a user add one product to an order, or edit the order's existing line for it, with stock,
 * price floor and margin checks against local tables. onCreate loads several things into fields:
 * the client's price level, the product row, its price row and any existing order line. It then
 * builds the input views and, for products with VENDACAIXA set, lists selectable boxes through
 * ExibeCaixas. Typing a quantity or value, or ticking a box, calls atualiza_margem, which
 * recomputes the discounted costs and price floor that Confirmar then validates and stores.
 * AtualizarProduto starts a chain of three AsyncTasks (stock, then prices, then boxes) that
 * replaces this product's local rows from the web service and restarts the screen.
 */
package br.com.jalsavex.myapplication;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class PedidoProdutoActivity extends AppCompatActivity {
	/**
	 * Response of the latest web service call. It is written on a worker thread and read after
	 * join. Confirmar and all three refresh tasks share it; the tasks are started one after
	 * another by the chain.
	 */
	public SoapObject soapobject;
	/**
	 * rs ends onCreate holding the produtos row for this product. Confirmar reads NOME_ECOMMERCE,
	 * ABRIDOR and CONDABRIDOR from it when inserting a line, so no later query may be assigned to
	 * rs. rst and rst2 are scratch cursors reused by every method.
	 */
	public Cursor rs,rst,rst2;
    /**
     * Status string returned by DataBase write calls; the code treats only "SUCESSO" as success.
     */
    public String result;
	/**
	 * A task reference is non-null while that task runs. The null checks keep a second instance of
	 * the same step from starting, and each task clears its own reference when it finishes or is
	 * cancelled.
	 */
	private AtualizaEstoque mAtualizaEstoqueTask = null;
	private AtualizaPrecos mAtualizaPrecosTask = null;
	private AtualizaCaixas mAtualizaCaixasTask = null;
	/**
	 * Shown by each refresh task's onPreExecute and dismissed in its onPostExecute or onCancelled.
	 */
	public ProgressDialog AtualizaEstoqueProgressDialog;
	public ProgressDialog AtualizaPrecosProgressDialog;
	public ProgressDialog AtualizaCaixasProgressDialog;
	/**
	 * ip_conexao is passed to every WebService call. filtro holds the SQL fragment ExibeCaixas
	 * picks: sale boxes, replenishment boxes, or empty for all. FiltrarCaixasPorFaixas reuses it
	 * so its weight statistics cover the same boxes.
	 */
	public String ip_conexao,filtro="";
	public DataBase database;
	/**
	 * Input views built in onCreate; chave stays hidden until a release key is needed.
	 */
	public EditText qtd,valor,chave;
	/**
	 * Parsed in Confirmar; for box sales c_qtd becomes the total weight of the ticked boxes.
	 */
	public double c_qtd=0.0,c_valor=0.0;
	/**
	 * multiplo is the quantity step from the price row. saldo is the product's stock minus
	 * saldo_comprado, the quantity of this product already in other open orders.
	 */
	public Double multiplo,saldo,saldo_comprado;
	/**
	 * Intent values plus flags read from the product row. venda_caixa 1 switches the screen to box
	 * selection, and abridor 1 enables the cost rule in atualiza_margem.
	 */
	public Integer colaborador,empresa,cliente,produto,pedido,estado,venda_caixa=0,filtro_produtos,condabridor_soma,abridor;
	/**
	 * caixas and p_caixas hold box IDs each wrapped in pipes, such as "|12||7|", so a lookup for
	 * "|12|" never matches inside "|123|". data_entrega is a yyyy-MM-dd date compared as text in
	 * ExibeCaixas.
	 */
	public String unidade_venda,caixas,data_entrega;
	/**
	 * Result flags of the three refresh steps; each is true only while every insert so far in that
	 * step succeeded.
	 */
	public boolean PrecosAtualizado,EstoqueAtualizado,CaixasAtualizado, running;
	/**
	 * Container of the box check boxes; the listener from getOnClickCaixa walks its children to
	 * enable or disable them.
	 */
	public LinearLayout lc;
	public double pauta11=0.0;
	/**
	 * _PAUTA is the client's price level used to pick the produtos_precos row. The underscored
	 * prices are overwritten with discounted values by atualiza_margem on every edit.
	 */
	public int _PAUTA=0;
	public double _PRECOVENDA=0.0;
	public double _CUSTOVENDA=0.0;
	public double _CUSTOREAL=0.0;
	public double _TRAVA=0.0;
	public double _MULTIPLO=0.0;
	/**
	 * Each pair is a weight or quantity threshold with its discount percentage; a pair applies
	 * only when both values are above zero.
	 */
	public double _ESQ=0.0,_PERCENTESQ=0.0;
	public double _PRMQ=0.0,_PERCENTPRMQ=0.0;
	public double _CUSTOAQUISICAO=0.0;
//Valores originais dos precos, para alteracao por troca de caixa
	public double PP_CUSTOVENDA=0.0;
	/**
	 * Kept apart so atualiza_margem can restart from the undiscounted values on every call instead
	 * of compounding discounts.
	 */
	public double PP_CUSTOREAL=0.0;
	public double PP_TRAVA=0.0;
	/**
	 * Set to the sale price when the product has PRECOFIXO 1. A value above zero replaces the
	 * price-floor check in Confirmar with a plain minimum.
	 */
	public double preco_fixo=0.0;
	public String p_caixas="";
	/**
	 * 1 when this order already has a line for the product, so Confirmar updates it instead of
	 * inserting.
	 */
	public Integer alterar=0;
	/**
	 * Edit locks read from the existing order line. With BLOQUEADO_EDICAO 1, the quantity may not
	 * drop below BLOQUEADO_QTD and boxes listed in BLOQUEADO_CAIXAS cannot be unticked.
	 */
	public Integer BLOQUEADO_EDICAO=0,BLOQUEADO_QTD=0;
	public String BLOQUEADO_CAIXAS="";
//Filtros de caixas:
	public double peso_minimo=0.0,peso_maximo=0.0;
	/**
	 * peso_faixa is a "max-min" pair chosen in FiltrarCaixasPorFaixas, such as "12.0-8.0";
	 * peso_ordem "PESO" sorts boxes by weight first.
	 */
	public String peso_faixa="",peso_ordem="";

	/**
	 * All extras are read with getInt or getString, so a missing extra gives 0 or null. The order
	 * of the queries below matters because rs must end on the produtos row.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedido_produto);
		Intent i = getIntent();
		Bundle extras = i.getExtras();
		colaborador = extras.getInt("colaborador");
		empresa = extras.getInt("empresa");
        ip_conexao = extras.getString("ip_conexao");
		cliente = extras.getInt("cliente");
		estado = extras.getInt("estado");
		pedido = extras.getInt("pedido");
		produto = extras.getInt("produto");
		filtro_produtos = extras.getInt("filtro_produtos");
//DataBase:
		database = new DataBase(this);
        _PAUTA=0;

		// The cursor is read at column 0 without being moved, so a non-null cursor is used as
		// already placed on the first matching row, and null as no match.
		rst = database.Consultar("clientes", new String[]{"PAUTA"}, "MATRICULA=" + cliente, null);

		if(rst!=null){
			_PAUTA = rst.getInt(0);
		}


        // A client with no price level, or level 0, uses level 1.
        if(_PAUTA==0) {
            _PAUTA=1;
        }
		data_entrega = "";
		rs = database.Consultar("pedidos", new String[]{"CLIENTE", "DATA_PEDIDO", "ID", "FORMA_PGTO","DATA_ALTERACAO","DATAENTREGA","STATUS","SERVIDOR_DATA_ENVIO","SERVIDOR_PEDIDO","OBS_INTERNA","PEDIDOCOMPRA"}, "COLABORADOR=" + colaborador+" AND EMPRESA="+empresa+" AND id="+pedido, null);
		if (rs != null) {
			// The default delivery date is tomorrow in yyyy-MM-dd, replaced by the order's
			// DATAENTREGA when set. If the order row is missing, data_entrega stays empty.
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DATE, 1);
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat outputFormat = new SimpleDateFormat("MM/dd/yyyy");
			data_entrega = dateFormat.format(c.getTime());
			try{	if (!rs.isNull(5)) data_entrega = rs.getString(5); }catch(Exception e){}

		}

		saldo_comprado= 0.0;
		// Adds up this product's quantities in other orders still at STATUS 0. For example, SALDO
		// 100 with 30 already in open orders leaves saldo 70. A null sum or unparsable text falls
		// back to 0.
		rs = database.Consultar("pedidos_produtos", new String[]{"SUM(QTD) AS saldo_comprado"},"ID_PEDIDO<>"+pedido+" AND PRODUTO="+produto+" AND ID_PEDIDO IN( SELECT ID FROM pedidos WHERE STATUS=0) ", null);
		if (rs != null) {
			try
			{
				saldo_comprado = Double.valueOf(rs.getString(0));
			}
			catch (Exception e)
			{
				saldo_comprado= 0.0;
			}
		}
//Consulta bloqueio destes itens:
		BLOQUEADO_EDICAO=0;
		BLOQUEADO_QTD=0;
		BLOQUEADO_CAIXAS="";
		// Each lock column falls back to its default on a read error, so an item without locks
		// behaves as fully editable.
		rs = database.Consultar("pedidos_produtos", new String[]{"BLOQUEADO_EDICAO","BLOQUEADO_QTD","BLOQUEADO_CAIXAS"},"ID_PEDIDO="+pedido+" AND PRODUTO="+produto, null);
		if (rs != null) {
			try{	BLOQUEADO_EDICAO = rs.getInt(0); }catch(Exception e){BLOQUEADO_EDICAO=0;}
			try{	BLOQUEADO_QTD = rs.getInt(1); }catch(Exception e){BLOQUEADO_QTD=0;}	
			try{	BLOQUEADO_CAIXAS = rs.getString(2); }catch(Exception e){BLOQUEADO_CAIXAS="";}
		}






		// Columns of this projection are used by index later in onCreate and in Confirmar: 11
		// name, 14 ABRIDOR, 15 CONDABRIDOR, 24 PRECOFIXO, 25 MARCA. Adding or reordering columns
		// must keep those indexes in step.
		rs = database.Consultar("produtos", new String[]{"CUSTO", "UNIDADE_DE_VENDA", "SALDO","PAUTA1","UNIDADE_MINIMA","UM_MENSURADA_EM","QTDE_DA_UM","CF_MENSURADA_EM","QTDE_DA_CF","CAIXA_FECHADA","PAUTA11","NOME_ECOMMERCE","PAUTABASE","VENDACAIXA", "ABRIDOR","CONDABRIDOR","CUSTOREAL","PREVISAO_ENTREGA","PAUTA5","PAUTA6","PAUTA7","PAUTA8","GRUPO_PAUTA","PAUTA9","PRECOFIXO","MARCA"}, "COLABORADOR=" + colaborador+" AND EMPRESA="+empresa+" AND MATRICULA="+produto, null);
		if (rs != null) {
			setTitle(produto + " - " + rs.getString(11));
			abridor=rs.getInt(14);
			venda_caixa=rs.getInt(13);
            // Prices reset to 0 before the lookup so a missing price row, or an unreadable column,
            // leaves zero.
            _PRECOVENDA=0.0;
            _CUSTOVENDA=0.0;
            _CUSTOREAL=0.0;
            _TRAVA=0.0;
            _MULTIPLO=0.0;
            _ESQ=0.0;
            _PERCENTESQ=0.0;
            _PRMQ=0.0;
            _PERCENTPRMQ=0.0;
			_CUSTOAQUISICAO=0.0;
            PP_CUSTOVENDA=0.0;
            PP_CUSTOREAL=0.0;
            PP_TRAVA=0.0;
            // Picks the price row for the client's price level. Each column is read in its own
            // try, so one bad column leaves only that value at 0.
            rst = database.Consultar("produtos_precos", new String[]{"PRECOVENDA","CUSTOVENDA","CUSTOREAL","TRAVA","MULTIPLO","ESQ","PERCENTESQ","PRMQ","PERCENTPRMQ","CUSTOAQUISICAO"}, "COLABORADOR=" + colaborador+" AND EMPRESA="+empresa+" AND MATRICULA="+produto+" AND PAUTA="+_PAUTA, null);
            if (rst != null) {
                try{	_PRECOVENDA = rst.getDouble(0); }catch(Exception e){}
				try{	_CUSTOVENDA = rst.getDouble(1); }catch(Exception e){}
				try{	_CUSTOREAL = rst.getDouble(2); }catch(Exception e){}
				try{	_TRAVA = rst.getDouble(3); }catch(Exception e){}
				try{	_MULTIPLO = rst.getDouble(4); }catch(Exception e){}
				try{	_ESQ = rst.getDouble(5); }catch(Exception e){}
				try{	_PERCENTESQ = rst.getDouble(6); }catch(Exception e){}
				try{	_PRMQ = rst.getDouble(7); }catch(Exception e){}
				try{	_PERCENTPRMQ = rst.getDouble(8); }catch(Exception e){}
				try{	_CUSTOAQUISICAO = rst.getDouble(9); }catch(Exception e){}
            }
            PP_CUSTOVENDA=_CUSTOVENDA;
            PP_CUSTOREAL=_CUSTOREAL;
			PP_TRAVA=_TRAVA;
            // A zero floor falls back to the sale price, so Confirmar still enforces a minimum;
            // for example, TRAVA 0 and PRECOVENDA 12.50 give a floor of 12.50.
            if(PP_TRAVA==0){
                _TRAVA=_PRECOVENDA;
                PP_TRAVA=_TRAVA;
            }
			multiplo = _MULTIPLO;

			preco_fixo=0.0;
			// Fixed-price products take the level's sale price as their fixed value.
			if(rs.getInt(24)==1) {
				preco_fixo = _PRECOVENDA;
			}

			saldo = Double.valueOf(rs.getString(2));
			saldo = saldo - saldo_comprado;
			// FRACIONADA products show UM_MENSURADA_EM as the unit, others CF_MENSURADA_EM.
			if (rs.getString(1).equals("FRACIONADA")) {
				unidade_venda = rs.getString(5);
			} else {
				unidade_venda = rs.getString(7);
			}
			LinearLayout linear_layout_produto = findViewById(R.id.linear_layout_produto);
			linear_layout_produto.setOrientation(LinearLayout.VERTICAL);
			// Header text is HTML for Html.fromHtml: the name, an optional brand, then minimum
			// unit and closed-box text on separate lines.
			String texto = produto + " - " + rs.getString(11);
            if(!rs.isNull(25)) {
                if (!rs.getString(25).equals("")) {
                    texto += " - " + rs.getString(25);
                }
            }
			if(!rs.isNull(4)) {
				if (!rs.getString(4).equals("")) {
					texto += "<br>" + rs.getString(4);
				}
			}
			if(!rs.isNull(9)) {
				if (!rs.getString(9).equals("")) {
					texto += "<br>" + rs.getString(9);
				}
			}
			texto += "<br><br>";

			// The unit line shows the unit name, the quantity step from the price row with 2
			// decimals, and QTDE_DA_CF.
			texto += "Unidade: " + unidade_venda + " - " + String.format("%.2f", multiplo) + " - " + rs.getString(8) + "<br>";
            if(preco_fixo>0) {
                texto += "Pauta: R$ " + String.format("%.2f", preco_fixo) + "<br>";
            }else{
                // Without a fixed price, both a 10% higher reference and the base price are shown;
                // PRECOVENDA 10 prints "11.00 / 10.00".
                texto += "Pauta: R$ " + String.format("%.2f", _PRECOVENDA * 1.1) + " / " + String.format("%.2f", _PRECOVENDA) + "<br>";
            }
			texto += "Saldo: " + String.format("%.3f", saldo) + "<br>";
				

			// ABRIDOR is compared as the text "1", matching the 1 or 0 that AtualizaEstoque
			// stores.
			if(rs.getString(14).equals("1")){
				texto+="Cond.Abr: "+rs.getString(15)+"<br>";
			}
			if(rs.getString(17)!=null) {
				texto+="<font color=blue>PREVISÃO DE CHEGADA: "+rs.getString(17)+"</font><br>";
			}

			if(BLOQUEADO_EDICAO==1){
				texto += "<font color=red><b>*** SOMENTE ADIÇÃO ***<b></font><br>";
			}
			// The green discount block appears only when at least one threshold and percentage
			// pair is fully set.
			if((_ESQ>0 && _PERCENTESQ>0)||(_PRMQ>0 && _PERCENTPRMQ>0) ){
                texto += "<br><font color='#008C45'><b>";

                if(_ESQ>0 && _PERCENTESQ>0){
                    texto += "Desconto Caixa Fechada: " + _PERCENTESQ + "%<br>";
                }
                if(_PRMQ>0 && _PERCENTPRMQ>0){
                    texto += "Desconto Qtd acima de " + String.format("%.3f", _PRMQ) + " : " + _PERCENTPRMQ+ "%<br>";
                }
				texto += "</font>";
			}
			TextView preco = new TextView(this);
			preco.setText(Html.fromHtml(texto));
			linear_layout_produto.addView(preco);
			// filtro_produtos 1 adds the client's last sale of this product from
			// produtos_historico, if a row exists.
			if (filtro_produtos.equals(1)) {
				rst = database.Consultar("produtos_historico", new String[]{"DISTINCT MATRICULA", "CODIGO", "QTDE", "PRECO_VENDA", "DATA"}, "COLABORADOR=" + colaborador+" AND EMPRESA="+empresa+" AND CLIENTE="+cliente+" AND MATRICULA="+produto, null);
				if (rst != null) {
					String texto_historico = "Data venda: " + rst.getString(4) + "<br>";
					texto_historico += "Qtd Vendida: " + rst.getString(2) + "<br>";
					texto_historico += "Valor Vendido: " + rst.getString(3) + "<br>";
					TextView historico = new TextView(this);
					historico.setText(Html.fromHtml(texto_historico));
					linear_layout_produto.addView(historico);
				}
			}

			// An existing line for this product in the order prefills quantity, value and release
			// key, and switches Confirmar to update mode.
			rst = database.Consultar("pedidos_produtos", new String[]{"QTD", "PRECO_VENDA", "CAIXAS","CHAVE"}, "ID_PEDIDO=" + pedido+" AND PRODUTO="+produto, null);
			if (rst != null) {
				alterar=1;
				// These locals shadow the c_qtd and c_valor fields, which stay 0 until Confirmar
				// parses the inputs.
				Double c_qtd = Double.valueOf(rst.getString(0));
				Double c_valor = Double.valueOf(rst.getString(1));
				p_caixas = rst.getString(2)+"";
				qtd = new EditText(this);
				qtd.setHint("Quantidade");
				qtd.setText(String.valueOf(c_qtd));
				// The text is later parsed with Double.valueOf, so a comma as decimal separator
				// reads as unparsable and counts as 0.
				qtd.setInputType(InputType.TYPE_CLASS_PHONE);
				linear_layout_produto.addView(qtd);
				valor = new EditText(this);
				valor.setHint("Valor");
				valor.setText(String.valueOf(c_valor));
				valor.setInputType(InputType.TYPE_CLASS_PHONE);
				linear_layout_produto.addView(valor);
				chave = new EditText(this);
				chave.setHint("Chave de liberação");
				chave.setText(rst.getString(3));
				// The key field is visible only when the stored key is non-empty.
				if (chave.getText().toString().equals("")) {
					chave.setVisibility(View.GONE);
				}else{
					chave.setVisibility(View.VISIBLE);
				}
				linear_layout_produto.addView(chave);
			}else{
				qtd = new EditText(this);
				qtd.setHint("Quantidade");
				qtd.setInputType(InputType.TYPE_CLASS_PHONE);
				linear_layout_produto.addView(qtd);
				valor = new EditText(this);
				valor.setHint("Valor");
				valor.setInputType(InputType.TYPE_CLASS_PHONE);
				linear_layout_produto.addView(valor);
				chave = new EditText(this);
				chave.setHint("Chave de liberação");
				chave.setText("");
				if (chave.getText().toString().equals("")){
					chave.setVisibility(View.GONE);
				}else{
					chave.setVisibility(View.VISIBLE);
				}
				linear_layout_produto.addView(chave);
			}
			// Both watchers recompute the margin on each keystroke. This also refreshes the
			// discounted _CUSTOVENDA, _CUSTOREAL and _TRAVA that Confirmar uses.
			qtd.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					atualiza_margem();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				@Override
				public void afterTextChanged(Editable s) {}
			});
			valor.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					atualiza_margem();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				@Override
				public void afterTextChanged(Editable s) {}
			});
			// caixas starts empty, and ExibeCaixas refills it with the boxes already saved on this
			// line.
			caixas="";
			// Box products reveal the filter button and, through ExibeCaixas, hide the quantity
			// field; the quantity then comes from the ticked boxes' weights.
			if(venda_caixa==1){
				Button b = findViewById(R.id.buttonFiltrarCaixas);
				b.setVisibility(View.VISIBLE);
				ExibeCaixas();
			}
			// Initial margin for prefilled values; it shows nothing until both quantity and value
			// are above zero.
			atualiza_margem();
		}else{
			Toast.makeText(getApplicationContext(), "Os produto não foi encontrado", Toast.LENGTH_SHORT).show();
		}
    }

    /**
     * Rebuilds the box list and adds one CheckBox per remaining box to lc. It picks sale or
     * replenishment boxes from the delivery date, drops boxes used by other orders and those
     * outside the weight limits, and restores boxes already on this line as ticked. Called from
     * onCreate and after each filter dialog.
     */
    public void ExibeCaixas(){
//Data de Hoje:
        SimpleDateFormat fmt_db = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat fmt_br = new SimpleDateFormat("dd/MM/yyyy");
        Date data = Calendar.getInstance().getTime();
        // The additions accumulate: amanha is today plus 1 day, depois plus 3 and depois2 plus 6.
        Calendar c = Calendar.getInstance();
        String hoje= fmt_db.format(c.getTime());
        c.add(Calendar.DATE, 1);
        String amanha = fmt_db.format(c.getTime());
        c.add(Calendar.DATE, 2);
        String depois = fmt_db.format(c.getTime());
        c.add(Calendar.DATE, 3);
        String depois2 = fmt_db.format(c.getTime());
//DIA DA SEMANA
        Calendar calendar = Calendar.getInstance();
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

//Verifica disponibilidade de caixas para venda e reposição:
        boolean caixa_venda,caixa_reposicao;
        // Two existence checks: boxes free for sale (REPOR and OPERADORREP both 0 or null), and
        // boxes marked for replenishment.
        rst = database.Consultar1("produtos_caixas", new String[]{"ID"}, "COLABORADOR=" + colaborador+" AND EMPRESA="+empresa+" AND MATRICULA="+produto+" AND ( (REPOR = 0 OR REPOR IS NULL) AND (OPERADORREP = 0 OR OPERADORREP IS NULL) ) ", null);

        if(rst!=null){
            caixa_venda=true;
        }else{
            caixa_venda=false;
        }
        rst = database.Consultar1("produtos_caixas", new String[]{"ID"}, "COLABORADOR=" + colaborador+" AND EMPRESA="+empresa+" AND MATRICULA="+produto+" AND (REPOR = 1 OR OPERADORREP > 0) ", null);
        if(rst!=null){
            caixa_reposicao=true;
        }else{
            caixa_reposicao=false;
        }
        filtro="";

        // A date-based filter is applied only when both kinds exist; otherwise filtro stays empty
        // and every box of the product is listed.
        if((caixa_venda)&&(caixa_reposicao)) {

            // On Fridays, a delivery on today, +1, +3 or +6 days draws from replenishment boxes,
            // and other dates from sale boxes. On other days the near window is only today or
            // tomorrow. For example, on a Monday with delivery on Wednesday, sale boxes are
            // listed.
            if (dayOfWeek == Calendar.FRIDAY) {

                if ((!data_entrega.equals(hoje)) && (!data_entrega.equals(amanha)) && (!data_entrega.equals(depois)) && (!data_entrega.equals(depois2))) {
                    filtro = " AND ( (REPOR = 0 OR REPOR IS NULL) AND (OPERADORREP = 0 OR OPERADORREP IS NULL) ) ";
                } else {
                    filtro = " AND (REPOR = 1 OR OPERADORREP > 0) ";
                }


            } else {
                if ((!data_entrega.equals(hoje)) && (!data_entrega.equals(amanha))) {
                    filtro = " AND ( (REPOR = 0 OR REPOR IS NULL) AND (OPERADORREP = 0 OR OPERADORREP IS NULL) ) ";
                } else {
                    filtro = " AND (REPOR = 1 OR OPERADORREP > 0) ";
                }
            }

        }

        qtd.setVisibility(View.GONE);

		ScrollView scroll_view_caixas = findViewById(R.id.scroll_view_caixas);
		scroll_view_caixas.setVisibility(View.VISIBLE);
		//OrderBy:

		String ordem= peso_ordem.equals("PESO") ? "PESO DESC, DATAVALIDADE ASC, NRCX ASC" : "DATAVALIDADE ASC, NRCX ASC, PESO DESC";
		// Order "PESO" puts the heaviest boxes first; otherwise the earliest expiry date comes
		// first, with box number and weight as tie breakers.
		rst = database.Consultar("produtos_caixas", new String[]{"MATRICULA","NRCX", "ID", "PESO","DATAVALIDADE"}, "COLABORADOR=" + colaborador+" AND EMPRESA="+empresa+" AND MATRICULA="+produto+filtro, ordem);

		// qtd_permitida is one plus the number of ticked boxes met so far, and caixa is the
		// position among listed boxes. An unticked box further down than qtd_permitida starts
		// disabled. For example, with the first two listed boxes ticked, qtd_permitida is 3, so
		// the third box is enabled and the fourth onward disabled.
		int qtd_permitida=1;
		int caixa=0;
		if (rst != null) {
			lc = findViewById(R.id.linear_layout_caixas);
			lc.setOrientation(LinearLayout.VERTICAL);
			// Clearing lc first lets a filter rebuild the list without duplicating check boxes.
			lc.removeAllViews();
			do {
				// A box whose pipe-wrapped ID appears in another order's CAIXAS is skipped
				// entirely. Single quotes are doubled to keep the LIKE literal intact.
				rst2 = database.Consultar("pedidos_produtos", new String[]{"ID_PEDIDO"}, "ID_PEDIDO<>" + pedido+" AND PRODUTO="+produto+" AND ( TRIM(CAIXAS) LIKE '%|"+rst.getString(2).trim().replace("'", "''")+"|%' ) ", null);
				if (rst2 == null) {
// Caixas já gravadas neste item voltam marcadas:
					if(p_caixas.contains("|"+rst.getString(2)+"|")) {
						// Boxes saved on this line are added to caixas only once, even when
						// ExibeCaixas runs again after a filter. This happens before the weight
						// test, so a saved box stays in caixas when a filter hides it.
						if(!caixas.contains("|"+rst.getString(2)+"|")) {
							caixas+="|" + rst.getString(2) + "|";
						}
					}
//
					boolean continuar=true;

					// A chosen range overrides typed limits: the first part becomes peso_maximo
					// and the second peso_minimo. So "12.0-8.0" keeps boxes from 8 to 12 Kg.
					if(!peso_faixa.equals("")){
						String[] faixas = peso_faixa.split("-");
						peso_maximo = Double.parseDouble(faixas[0]);
						peso_minimo = Double.parseDouble(faixas[1]);

					}

					// A limit of 0 is ignored, and the bounds are inclusive; for example, a 10 Kg
					// box passes a 10 Kg minimum.
					if (peso_minimo > 0 && (peso_minimo > rst.getDouble(3)) ){
						continuar=false;
					}
					if (peso_maximo > 0 && (peso_maximo<rst.getDouble(3))) {
						continuar=false;
					}

				    if(continuar==true){
						// If the date cannot be parsed, data keeps its previous value (today, or
						// the last parsed date) for the label.
						try{ data = fmt_db.parse(rst.getString(4)); }catch(ParseException e){ e.printStackTrace(); }
						String dbtime = fmt_br.format(data);
						CheckBox checkbox = new CheckBox(this);
						// The CheckBox view ID is the box ID, which the click listener reads back
						// to edit caixas, so box IDs must parse as int.
						checkbox.setId(Integer.parseInt(rst.getString(2)));
						String texto_opcao = " CX " + rst.getString(1) + " - " + rst.getString(3) + " Kg - Vcto: "+dbtime;
						caixa++;
						if(caixas.contains("|"+rst.getString(2)+"|")){
							checkbox.setChecked(true);
							qtd_permitida++;
						}else{
							if(caixa>qtd_permitida){ checkbox.setEnabled(false); }
						}
						checkbox.setText(texto_opcao);
						checkbox.setOnClickListener(getOnClickCaixa(checkbox));
						lc.addView(checkbox);
				    }

				}
			} while (rst.moveToNext());
			rst.close();
		}
	}
	/**
	 * Builds the listener for one box check box. Ticking appends its pipe-wrapped ID to caixas,
	 * and unticking removes it unless the box is locked. Then the enabled state of all boxes is
	 * recomputed, so boxes can only be ticked in list order.
	 */
	View.OnClickListener getOnClickCaixa(Button chk)
	{ /*click listener*/
		final Button checkbox = chk;
		return new View.OnClickListener(){
			public void onClick(View v){
				CheckBox c=(CheckBox)v;
				// isChecked already reflects the new state here, because a CheckBox toggles itself
				// before its click listener runs.
				if (((CheckBox) v).isChecked()) {
					caixas+="|"+String.valueOf(checkbox.getId())+"|";
					atualiza_margem();
				}else{
					// A locked box is ticked again with toggle, so caixas and the margin stay
					// unchanged.
					if(BLOQUEADO_EDICAO==1 && BLOQUEADO_CAIXAS.contains("|"+String.valueOf(checkbox.getId())+"|") ) {
						Toast.makeText(getApplicationContext(),"ATENÇÂO! Esta caixa não pode ser removida", Toast.LENGTH_SHORT).show();
						c.toggle();
					}else {
						// replace removes every copy of the pipe-wrapped ID.
						caixas = caixas.replace("|" + String.valueOf(checkbox.getId()) + "|", "");
						atualiza_margem();
					}
				}

//Habilita apenas a caixa seguinte à última marcada:
				   int covered=0;
				   // covered is the index of the last ticked enabled box, and total drops to 0
				   // once an enabled box is unticked. Enabled boxes more than one past covered are
				   // disabled. A disabled box is re-enabled only if it sits right after covered
				   // and no unticked enabled box came before it. Example: with boxes 0 and 1
				   // ticked and box 2 disabled, covered ends at 1, so box 2 is enabled. Any
				   // exception in the loop is ignored.
				   int total = 1;
					try{
						for (int i = 0; i < lc.getChildCount(); i++) {
	   						CheckBox child = (CheckBox) lc.getChildAt(i);
							if(child.isEnabled()){
								if (child.isChecked()) {
									covered = i;
								}else{
									total = 0;
								}
								if (i > covered + 1) {
									child.setEnabled(false);
									child.setSelected(false);
								}
							} else {
								if (total == 0 || i != covered + 1) {

									child.setEnabled(false);
									child.setSelected(false);
								} else {
									child.setEnabled(true);
								}
							}
						}
					}catch(Exception e){}
			}
		};
	}
	/**
	 * Validates the inputs and writes the order line. The quantity comes from ticked box weights
	 * for box products, or from the quantity field otherwise. A typed release key is checked
	 * online first, then checks run in a fixed order and only the first failure is shown. On
	 * success it stamps the order's DATA_ALTERACAO, resets TENTATIVA_RESERVA to 0, starts
	 * ServiceMonitor and closes the screen.
	 */
	public void Confirmar(View view) {
		// Unparsable value text counts as 0, which then fails the value checks.
		try{	c_valor = Double.valueOf(valor.getText().toString()); }catch(Exception e){ c_valor=0.0; }
		float resultado;
		int resultado2;
		// For box sales, both ratio results are set to 0, so the multiple check always passes; the
		// summed weight need not be a multiple.
		if (venda_caixa == 1) {
			String update_caixas = idsCaixas(caixas);
			// idsCaixas gives -1 when nothing is ticked, so the IN list is never empty; the loop
			// keeps the value of the last row read.
			rst = database.Consultar("produtos_caixas", new String[]{"SUM(PESO)"}, "COLABORADOR=" + colaborador+" AND EMPRESA="+empresa+" AND MATRICULA="+produto+" AND ID IN("+update_caixas+")", "DATAVALIDADE ASC, NRCX ASC");
			if (rst != null) {
				do {
					c_qtd =0.0;
					c_qtd =rst.getDouble(0);
				} while (rst.moveToNext());
				rst.close();
			}
			resultado=0;
			resultado2=0;
		} else {
			try{	c_qtd = Double.valueOf(qtd.getText().toString()); }catch(Exception e){ c_qtd=0.0; }
			// resultado is the exact ratio as float and resultado2 the rounded ratio; they differ
			// when the quantity is not a whole multiple. With multiplo 2.5, 10 gives 4.0 and 4
			// (accepted), while 9 gives 3.6 and 4 (rejected).
			resultado = (float)(c_qtd/multiplo);
			resultado2 = (int)Math.round(c_qtd/multiplo);
			// Non-box sales save no boxes.
			caixas="";
		}
		String chave_liberacao = chave.getText().toString();
//
		if (!chave_liberacao.equals("")) {
			soapobject = null;
			// The key is checked by WebService.LiberacaoPreco on a worker thread, but join blocks
			// the calling UI thread until that thread ends.
			Thread t = new Thread() {
				public void run() {
					try {
						WebService webservice = new WebService();
						soapobject = webservice.LiberacaoPreco(colaborador, cliente, produto, chave.getText().toString(), String.valueOf(c_qtd), valor.getText().toString(),ip_conexao);
					} catch (Exception e) {
						e.getMessage();
					}
				}
			};
			try {
				t.start();
				t.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// A null response, or an empty list in property 1, clears chave_liberacao. The key
			// then gives no exemption from the price floor below, and an empty key is stored.
			if (soapobject == null || ((SoapObject) soapobject.getProperty(1)).getPropertyCount() <= 0) {
				chave_liberacao="";
			}
		}
		// Checks in order: positive quantity, whole multiple, value at least the acquisition cost,
		// value at least the fixed price (or above 0 without one), then value at least the
		// discounted floor unless a verified key exists. Quantity within saldo and the locked
		// minimum quantity come last.
		if (c_qtd <= 0) {
			qtd.setError("Quantidade inválida");
		} else if ((float)resultado!=(float)resultado2) {
			qtd.setError("Deve ser múltiplo de "+multiplo);
		} else if (c_valor < _CUSTOAQUISICAO) {
			valor.setError("Valor inválido");
		}else if (preco_fixo>0 && c_valor < preco_fixo) {
			valor.setError("Valor inválido");
		} else if (preco_fixo==0 && c_valor <= 0) {
			valor.setError("Valor inválido");
		} else if (chave_liberacao.equals("") && preco_fixo==0 && c_valor < _TRAVA) {
			valor.setError("Valor não permitido");
			String txt_pergunta="Valor não permitido. Possui uma chave de liberação de preço?";
			// Non-empty key text here means a key was typed but failed verification.
			if(!chave.getText().toString().equals("")) {
				txt_pergunta="A chave informada é inválida, ou expirou, ou o valor, ou quantidade, não são permitidos. Possui outra chave?";
			}
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Valor não permitido");
			alert.setMessage(txt_pergunta).setCancelable(false)
					.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            chave.setText("");
                            chave.setVisibility(View.VISIBLE);
                            chave.requestFocus();
                            canCloseDialog(dialog, true);
                        }
                    })
					.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
							chave.setText("");
							chave.setVisibility(View.GONE);
							canCloseDialog(dialog, true);
                        }
                    });
            AlertDialog alerta = alert.create();
            alerta.show();
        } else if (c_qtd > Double.valueOf(saldo)) {
			qtd.setError("Saldo insuficiente - Saldo: "+saldo);
		} else if(BLOQUEADO_EDICAO==1 && venda_caixa==0 && c_qtd<BLOQUEADO_QTD){
			qtd.setError("ATENÇÂO! A quantidade não pode ser menor que "+BLOQUEADO_QTD+" para este produto");
		} else {
				if(alterar == 1) {
					// Update stores the cost, real cost and floor computed by the last
					// atualiza_margem call. PAUTA11 receives _TRAVA and DESCONTO receives
					// _CUSTOAQUISICAO.
					result = database.Alterar("pedidos_produtos", new String[]{"QTD", "PRECO_VENDA", "CAIXAS","CHAVE","CUSTO","CUSTOREAL","PAUTA11","DESCONTO"}, new String[]{String.valueOf(c_qtd),String.valueOf(c_valor),caixas,chave_liberacao,String.valueOf(_CUSTOVENDA),String.valueOf(_CUSTOREAL),String.valueOf(_TRAVA),String.valueOf(_CUSTOAQUISICAO)}, "ID_PEDIDO="+ pedido+" AND PRODUTO="+produto);
					if (result.equals("SUCESSO")) {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date data = new Date();
						result = database.Alterar("pedidos", new String[]{"DATA_ALTERACAO"}, new String[]{"'"+sdf.format(data)+"'"}, "ID="+ pedido);
						if (result.equals("SUCESSO")) {
							Toast.makeText(getApplicationContext(),  "Produto alterado", Toast.LENGTH_SHORT).show();
							// TENTATIVA_RESERVA is reset after the timestamp is written; if the
							// reset fails, it only shows a toast and the screen still closes.
							result = database.Alterar("pedidos_produtos", new String[]{"TENTATIVA_RESERVA"}, new String[]{"0"}, "ID_PEDIDO="+pedido+" AND PRODUTO="+produto);
							if (!result.equals("SUCESSO")) {
								Toast.makeText(getApplicationContext(), "Erro:" + result, Toast.LENGTH_SHORT).show();
							} 
							// ServiceMonitor is started after each saved change.
							startService(new Intent(getApplicationContext(), ServiceMonitor.class));
							finish();
						} else {
							Toast.makeText(getApplicationContext(),  "Erro: "+result, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(getApplicationContext(),  "Erro: "+result, Toast.LENGTH_LONG).show();
					}
				} else {
					// The insert takes the name, ABRIDOR and CONDABRIDOR from rs, the produtos row
					// left by onCreate. PAUTA1 stores the 10% higher reference price, and
					// CAIXA_FECHADA is always 0.
					result = database.Adicionar("pedidos_produtos", new String[]{"ID_PEDIDO", "PRODUTO","QTD","CUSTO","PAUTA1","PAUTA11","PRECO_VENDA","CAIXA_FECHADA","NOME_ECOMMERCE","CAIXAS","ABRIDOR","CONDABRIDOR","CUSTOREAL","CHAVE","DESCONTO"}, new String[]{String.valueOf(pedido),String.valueOf(produto),String.valueOf(c_qtd),String.valueOf(_CUSTOVENDA),String.valueOf(_PRECOVENDA * 1.1),String.valueOf(_TRAVA),String.valueOf(c_valor),"0",rs.getString(11),caixas,rs.getString(14),rs.getString(15),String.valueOf(_CUSTOREAL),chave_liberacao,String.valueOf(_CUSTOAQUISICAO)});
					if (result.equals("SUCESSO")) {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date data = new Date();
						result = database.Alterar("pedidos", new String[]{"DATA_ALTERACAO"}, new String[]{"'"+sdf.format(data)+"'"}, "ID="+ pedido);
						if (result.equals("SUCESSO")) {

							Toast.makeText(getApplicationContext(),  "Produto adicionado", Toast.LENGTH_SHORT).show();
							result = database.Alterar("pedidos_produtos", new String[]{"TENTATIVA_RESERVA"}, new String[]{"0"}, "ID_PEDIDO="+pedido+" AND PRODUTO="+produto);
							if (!result.equals("SUCESSO")) {
								Toast.makeText(getApplicationContext(), "Erro:" + result, Toast.LENGTH_SHORT).show();
							} 
							startService(new Intent(getApplicationContext(), ServiceMonitor.class));
							finish();
						} else {
							Toast.makeText(getApplicationContext(),  "Erro: "+result, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(getApplicationContext(),  "Erro: "+result, Toast.LENGTH_LONG).show();
					}
				}
		}
	}
    /**
     * Recomputes quantity, discounted costs and floor, and the margin shown in textViewMargem.
     * Each call starts from the PP_ base values, applies at most one discount and rounds to 2
     * places. It writes the results back into _CUSTOVENDA, _CUSTOREAL and _TRAVA for Confirmar.
     */
    public void atualiza_margem(){
        TextView textViewMargem = findViewById(R.id.textViewMargem);
		Double quantidade = 0.0;
		Double preco_venda;
		try{	preco_venda = Double.valueOf(valor.getText().toString()); }catch(Exception e){ preco_venda = 0.0; }
		//Peso:
		if (venda_caixa == 1) {
			// For box products, the quantity is the total weight of the ticked boxes.
			String update_caixas = idsCaixas(caixas);
			rst = database.Consultar("produtos_caixas", new String[]{"SUM(PESO)"}, "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa + " AND MATRICULA=" + produto + " AND ID IN(" + update_caixas + ")", "");
			if (rst != null) {
				do {
					quantidade = rst.getDouble(0);
				} while (rst.moveToNext());
				rst.close();
			}
			_CUSTOVENDA=PP_CUSTOVENDA;
			_CUSTOREAL=PP_CUSTOREAL;
			_TRAVA=PP_TRAVA;
			// com_esq stays true only if every ticked box weighs at least _ESQ; if the query
			// returns no cursor, it stays true.
			boolean com_esq = true;
//ESQ

			if(_ESQ>0) {
				rst = database.Consultar("produtos_caixas", new String[]{"PESO"}, "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa + " AND MATRICULA=" + produto + " AND ID IN(" + update_caixas + ")", "");
				if (rst != null) {
					do {
						if (rst.getDouble(0) < _ESQ) {
							com_esq = false;
						}
					} while (rst.moveToNext());
					rst.close();
				}
			}

			boolean as_duas= false;
//PRMQ
			if(_PRMQ>0 && _PERCENTPRMQ>0 && _ESQ>0 && com_esq==true) {
				// The quantity discount is tried first and excludes the closed-box one. For box
				// sales, it also needs every ticked box to pass the _ESQ weight. For example,
				// PP_CUSTOVENDA 20 with _PERCENTPRMQ 5 and a total at least _PRMQ gives 19.00.
				if (quantidade >= _PRMQ) {
					_CUSTOVENDA = _CUSTOVENDA - ((_PERCENTPRMQ / 100) * _CUSTOVENDA);
					_CUSTOREAL = _CUSTOREAL - ((_PERCENTPRMQ / 100) * _CUSTOREAL);
					_TRAVA = _TRAVA - ((_PERCENTPRMQ / 100) * _TRAVA);
					as_duas = true;
				}
			}
			if(as_duas==false && _ESQ>0 && _PERCENTESQ>0) {
				// The closed-box discount needs every box to weigh at least _ESQ and the total
				// weight to reach _ESQ.
				if (com_esq == true && quantidade >= _ESQ) {
					_CUSTOVENDA = _CUSTOVENDA - ((_PERCENTESQ / 100) * _CUSTOVENDA);
					_CUSTOREAL = _CUSTOREAL - ((_PERCENTESQ / 100) * _CUSTOREAL);
					_TRAVA = _TRAVA - ((_PERCENTESQ / 100) * _TRAVA);
                }
			}
            // round keeps 2 decimals; for example, 19.006 becomes 19.01.
            _CUSTOVENDA=round(_CUSTOVENDA,2);
            _CUSTOREAL=round(_CUSTOREAL,2);
            _TRAVA=round(_TRAVA,2);
		}else{
			try {
				// An unparsable quantity leaves quantidade at 0, which blanks the margin.
				quantidade = Double.valueOf(qtd.getText().toString());
			} catch (Exception e) {
			}
			_CUSTOVENDA=PP_CUSTOVENDA;
			_CUSTOREAL=PP_CUSTOREAL;
			_TRAVA=PP_TRAVA;
            boolean as_duas= false;
//PRMQ
			if(_PRMQ>0 && _PERCENTPRMQ>0) {
				// Non-box sales use the same precedence on the typed quantity, without the per-box
				// weight condition.
				if (quantidade >= _PRMQ) {
					_CUSTOVENDA = _CUSTOVENDA - ((_PERCENTPRMQ / 100) * _CUSTOVENDA);
					_CUSTOREAL = _CUSTOREAL - ((_PERCENTPRMQ / 100) * _CUSTOREAL);
					_TRAVA = _TRAVA - ((_PERCENTPRMQ / 100) * _TRAVA);
					as_duas = true;
				}
			}
			if(as_duas==false && _ESQ>0 && _PERCENTESQ>0) {
				if (quantidade >= _ESQ) {
					_CUSTOVENDA = _CUSTOVENDA - ((_PERCENTESQ / 100) * _CUSTOVENDA);
					_CUSTOREAL = _CUSTOREAL - ((_PERCENTESQ / 100) * _CUSTOREAL);
					_TRAVA = _TRAVA - ((_PERCENTESQ / 100) * _TRAVA);
                }
			}
            _TRAVA=round(_TRAVA,2);
            _CUSTOVENDA=round(_CUSTOVENDA,2);
            _CUSTOREAL=round(_CUSTOREAL,2);
		}
        // Both values must be above zero, which also keeps the division by total away from zero.
        if (quantidade > 0 && preco_venda > 0) {
			try {
				Double custo_real=_CUSTOVENDA;
				if(abridor==1){//Produto abridor: usa o custo real quando a soma de CONDABRIDOR supera os demais itens
					// Both queries read saved order lines only, including this product's own line
					// if it was already saved; values on screen are not counted.
					rst = database.Consultar("pedidos_produtos", new String[]{"SUM(CONDABRIDOR)"}, "ID_PEDIDO="+ pedido+" AND ABRIDOR=1",null);
					if (rst != null) {
						condabridor_soma= rst.getInt(0);
					}
					Integer dependentes_regulares=0;
					rst = database.Consultar("pedidos_produtos", new String[]{"COUNT(*)"}, "ID_PEDIDO="+ pedido+" AND ABRIDOR<>1",null);
					if (rst != null) {
						dependentes_regulares= rst.getInt(0);
					}
					if(condabridor_soma>dependentes_regulares){
						custo_real=_CUSTOREAL;
					}

				}
				Double total_custo = custo_real * quantidade;
				Double total = preco_venda * quantidade;
				Double total_comissao= total * 2.5 / 100;
				// The margin is the share of revenue left after cost and a fixed 2.5% commission.
				// Example: price 10, quantity 5, cost 7 gives total 50, cost 35, commission 1.25,
				// margin 27.50.
				Double margem = ((total - total_custo - total_comissao) / total) * 100;
				// Box sales also show the summed weight.
				if(venda_caixa==1) {
					textViewMargem.setText("Peso: " + String.format("%.3f", quantidade) + " Kg" + "\nMargem: " + String.format("%.2f", margem));
				}else{
					textViewMargem.setText("Margem: " + String.format("%.2f", margem));
				}
			} catch (Exception e) {
				textViewMargem.setText("");
			}
		} else {
			textViewMargem.setText("");
		}
	}

	/**
	 * Closes without saving anything.
	 */
	public void Cancelar(View view) {
		finish();
	}

    /**
     * Dialog for typed weight limits. OK parses both fields, shows the active range and clears
     * peso_faixa, so a previously chosen range no longer overrides the typed limits. It then
     * rebuilds the box list.
     */
    public void FiltrarCaixas(View view) {
        LinearLayout filtro = new LinearLayout(this);
        filtro.setOrientation(LinearLayout.VERTICAL);
        filtro.setPadding(60, 0, 60, 0);
        final EditText pesominimo = new EditText(this);
        // Previous limits above 0 are shown again in the fields.
        pesominimo.setInputType(InputType.TYPE_CLASS_NUMBER);
        pesominimo.setHint("Peso mínimo (Kg)");
		if(peso_minimo>0) {
			pesominimo.setText(""+peso_minimo);
		}
        filtro.addView(pesominimo);
		final EditText pesomaximo = new EditText(this);
		pesomaximo.setInputType(InputType.TYPE_CLASS_NUMBER);
		pesomaximo.setHint("Peso máximo (Kg)");
		if(peso_maximo>0) {
			pesomaximo.setText(""+peso_maximo);
		}
		filtro.addView(pesomaximo);

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Filtrar Caixas");
        alert.setView(filtro);

        alert.setMessage("Informe o peso em mínimo em KG para exibir as caixas:").setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Empty or unreadable text gives 0, meaning no limit on that side.
                        try{	peso_minimo = Double.parseDouble(pesominimo.getText().toString()); }catch(Exception e){ e.getMessage(); peso_minimo=0;}

						try{	peso_maximo = Double.parseDouble(pesomaximo.getText().toString()); }catch(Exception e){ e.getMessage(); peso_maximo=0;}
                        if(peso_minimo>0 && peso_maximo>0){
                            Toast.makeText(getApplicationContext(), "Caixas de "+peso_minimo+" Kg a "+peso_maximo + " Kg", Toast.LENGTH_LONG).show();
                        }else if(peso_maximo>0){
							Toast.makeText(getApplicationContext(), "Caixas com no máximo "+peso_maximo + " Kg", Toast.LENGTH_LONG).show();
						}else if(peso_minimo>0){
							Toast.makeText(getApplicationContext(), "Caixas com no mínimo "+peso_minimo+" Kg", Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(getApplicationContext(), "Todas as caixas", Toast.LENGTH_LONG).show();
						}
						peso_faixa="";
                        ExibeCaixas();
                        canCloseDialog(dialog, true);
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        canCloseDialog(dialog, true);
                    }
                });
        AlertDialog alerta = alert.create();
        alerta.show();
    }
	/**
	 * Offers weight ranges built from the current boxes' MAX, AVG and MIN weight, plus a sort
	 * choice; OK rebuilds the list with the selected "max-min" range. It uses this.filtro from the
	 * last ExibeCaixas so the statistics cover the same boxes; the local filtro layout shadows
	 * that field.
	 */
	public void FiltrarCaixasPorFaixas(View view) {
		LinearLayout filtro = new LinearLayout(this);
		filtro.setOrientation(LinearLayout.VERTICAL);
		filtro.setPadding(60, 0, 60, 0);



		// list holds the labels and list_value the matching ranges at the same positions; position
		// 0 is the empty choice, meaning all boxes.
		List<String> list = new ArrayList<String>();
		final List<String> list_value = new ArrayList<>();
		list.add("Selecione a faixa");
		list_value.add("");
		//Captura as faixas de peso em estoque (maximo, media, minimo):
		rst = database.Consultar1("produtos_caixas", new String[]{"MAX(peso)","AVG(peso)","MIN(peso)"}, "COLABORADOR=" + colaborador+" AND EMPRESA="+empresa+" AND MATRICULA="+produto+this.filtro, null);
		if (rst != null) {
			// Example with MAX 12, AVG 8, MIN 4: 4 × 1.5 = 6 is below 8, so the ranges are
			// "12.0-8.0", "8.0-4.0" and "6.0-0". When AVG equals MAX, every box weighs the same
			// and one range from MAX down is offered.
			if(rst.getDouble(1)<rst.getDouble(0)) {
				list.add(String.format("%.2f", rst.getDouble(0)) + " Kg");
				list_value.add(rst.getDouble(0) + "-" + rst.getDouble(1));
//Se a minima difere muito da media: mais 1
				if(rst.getDouble(2)*1.5<rst.getDouble(1)) {
					list.add(String.format("%.2f", rst.getDouble(1)) + " Kg");
					list_value.add(rst.getDouble(1) + "-" + rst.getDouble(2));
					// The third range caps at MIN × 1.5 with no lower bound; the labels show only
					// each range's upper value.
					list.add(String.format("%.2f", rst.getDouble(2)*1.5) + " Kg");
					list_value.add((rst.getDouble(2)*1.5) + "-0");
				}else{
					list.add(String.format("%.2f", rst.getDouble(1)) + " Kg");
					list_value.add(rst.getDouble(1) + "-0");
				}
			}else{
				list.add(String.format("%.2f", rst.getDouble(0)) + " Kg");
				list_value.add(rst.getDouble(0) + "-0");

			}
		}
		//populate spinner
    	final Spinner spinner = new Spinner(this);
    	spinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, list));
    	spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    			
    	   	@Override
    		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                   // The choice is stored at once and Cancelar does not undo it, so the next
                   // ExibeCaixas call still applies it.
                   peso_faixa = list_value.get(pos);
    		}

    		@Override
    		public void onNothingSelected(AdapterView<?> parent) {
                peso_faixa = "";
    		}

    	});

		filtro.addView(spinner);

//OrderBy: (PESO, MAIS VELHA)


		List<String> list_ordem = new ArrayList<String>();
		final List<String> list_ordem_value = new ArrayList<>();

		list_ordem.add("Pelo Vencimento");
		list_ordem_value.add("");

		list_ordem.add("Pelo Maior Peso");
		list_ordem_value.add("PESO");

		//populate spinner
		final Spinner spinner_ordem = new Spinner(this);
		spinner_ordem.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, list_ordem));
		spinner_ordem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

				// As with the range, the order choice is stored at once and kept on Cancelar.
				peso_ordem = list_ordem_value.get(pos);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				peso_ordem = "";
			}

		});

		filtro.addView(spinner_ordem);


		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Filtrar Caixas");
		alert.setView(filtro);

		alert.setMessage("Selecione a faixa de peso máximo desejada:\n\n(As caixas serão exibidas por ordem decrescente de peso, a partir da faixa selecionada):").setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
				// An empty range also zeroes the typed limits, since ExibeCaixas would otherwise
				// keep applying them.
				if(!peso_faixa.equals("")){
					String[] faixas = peso_faixa.split("-");

					// For "6.0-0", the toast shows 6.00 and 0.00.
					Toast.makeText(getApplicationContext(),"Caixas entre "+String.format("%.2f", Double.parseDouble(faixas[0]))+" e "+String.format("%.2f", Double.parseDouble(faixas[1])) + " Kg", Toast.LENGTH_LONG).show();
				}else{
					peso_maximo=0;
					peso_minimo=0;
					Toast.makeText(getApplicationContext(),"Todas as caixas", Toast.LENGTH_LONG).show();
				}
						ExibeCaixas();
						canCloseDialog(dialog, true);
					}
				})
				.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						canCloseDialog(dialog, true);
					}
				});
		AlertDialog alerta = alert.create();
		alerta.show();
	}
	/**
	 * Asks for confirmation and starts the refresh chain with AtualizaEstoque; each step starts
	 * the next one from its onPostExecute.
	 */
	public void AtualizarProduto(View view){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Atualizar produto");
        alert.setMessage("Deseja atualizar os dados deste produto junto ao servidor?").setCancelable(false)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                		canCloseDialog(dialog, true);
                    // Atualizar estoque:
                    if (mAtualizaEstoqueTask == null) {
                        mAtualizaEstoqueTask = new AtualizaEstoque();
                        mAtualizaEstoqueTask.execute();
                    }
                }
            })
            .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                		canCloseDialog(dialog, true);
                }
            });
        AlertDialog alerta = alert.create();
        alerta.show();
    }
	/**
	 * Last refresh step: downloads this product's boxes, replaces the local produtos_caixas rows,
	 * and restarts the screen so onCreate reloads them.
	 */
	private class AtualizaCaixas extends AsyncTask<String, Void, Boolean> {
 
        @Override
        protected Boolean doInBackground(String... params) {
            // The web call runs on its own thread, joined here. doInBackground returns true
            // regardless, so a failed call shows only as soapobject staying null.
            soapobject = null;
            Thread t = new Thread() {
                public void run() {
                    try {
                        WebService webservice = new WebService();
                        soapobject = webservice.ProdutosCaixas(colaborador,empresa,cliente,produto,ip_conexao);
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            };
            try {
                t.start();
                t.join();
            } catch (InterruptedException e) {
                e.getMessage();
            }
            return true;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // running turns false when the user cancels the dialog by touching outside it; the
            // task itself keeps going.
            running = true;
            AtualizaCaixasProgressDialog = ProgressDialog.show(PedidoProdutoActivity.this, "Atualizar Produto", "Atualizando caixas do produto, aguarde...");
            AtualizaCaixasProgressDialog.setCanceledOnTouchOutside(true);
            AtualizaCaixasProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    running = false;
                }
            });
        }
        @Override
        protected void onPostExecute(final Boolean success) {
            if (success) {
                if (soapobject != null) {
                    // The local boxes are removed before the response's list is checked, so an
                    // empty answer also leaves none.
                    result = database.Remover("produtos_caixas","COLABORADOR=" + colaborador+" AND EMPRESA="+empresa+" AND MATRICULA="+produto);
                    if (!result.equals("SUCESSO")) {
                        Toast.makeText(getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG).show();	
                        finish();
                    }
                    // Rows sit in property 0 of the list in property 1, and each row's fields are
                    // read by name.
                    SoapObject produtos = (SoapObject) soapobject.getProperty(1);
                    if (produtos.getPropertyCount() > 0) {
                    	// CaixasAtualizado starts false, so a list with no rows counts as a
                    	// failure and takes the delete-and-close branch.
                    	CaixasAtualizado=false;
                        SoapObject soapproduto = (SoapObject) produtos.getProperty(0);
                        int tamanho = soapproduto.getPropertyCount();
                        for (int i = 0; i < tamanho; i++) {
                            SoapObject linha = (SoapObject) soapproduto.getProperty(i);
                            Integer REPOR;
                            // REPOR arrives as boolean text and is stored as 1 or 0; missing or
                            // bad operator numbers fall back to 0.
                            try{	REPOR = Boolean.valueOf(linha.getProperty("REPOR").toString()) ? 1 : 0; }catch(Exception e){REPOR=0;} 
                            Integer OPERADORLIB=0;
                            try{	OPERADORLIB =Integer.valueOf(linha.getProperty("OPERADORLIB").toString()); }catch(Exception e){OPERADORLIB=0;} 
                            Integer OPERADORREP=0;
                            try{	OPERADORREP =Integer.valueOf(linha.getProperty("OPERADORREP").toString()); }catch(Exception e){OPERADORREP=0;} 
                            try {
                                // MATRICULA, NRCX, ID, PESO and DATAVALIDADE are read without
                                // fallbacks; a missing one throws, is caught below and stops the
                                // loop.
                                result = database.Adicionar("produtos_caixas", new String[]{"COLABORADOR", "EMPRESA", "MATRICULA", "NRCX", "ID", "PESO", "DATAVALIDADE", "REPOR", "OPERADORLIB", "OPERADORREP"}, new String[]{String.valueOf(colaborador),String.valueOf(empresa),linha.getProperty("MATRICULA").toString(),linha.getProperty("NRCX").toString(),linha.getProperty("ID").toString(),linha.getProperty("PESO").toString(),linha.getProperty("DATAVALIDADE").toString(),String.valueOf(REPOR),String.valueOf(OPERADORLIB),String.valueOf(OPERADORREP)});
                                if (result.equals("SUCESSO")) {
                                	CaixasAtualizado=true;
                                } else {
                                	CaixasAtualizado=false;
                                    Toast.makeText(getApplicationContext(), "Erro: " +result, Toast.LENGTH_LONG).show();
                                    // The loop stops at the first failed insert; the else branch
                                    // below then deletes all of this product's boxes, so no
                                    // partial set remains.
                                    break;
                                }
                            } catch (Exception e) {
                                	CaixasAtualizado=false;
                                Toast.makeText(getApplicationContext(), "Erro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                break;
                            }
                        }
                        // Se as caixas foram atualizadas
                        if (CaixasAtualizado) {
                            // Emite o alerta
                            AlertDialog.Builder alert = new AlertDialog.Builder(PedidoProdutoActivity.this);
                            alert.setTitle("Caixas atualizado");
                            alert.setMessage("O estoque e as caixas do produto foram "
                                + "atualizados com sucesso!")
                                .setCancelable(false)
                                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                            				canCloseDialog(dialog, true);
                                    		// finish followed by startActivity with the same
                                    		// Intent reopens the screen with fresh data.
                                    		Intent intent = getIntent();
                                            finish();
                                             startActivity(intent);
                                    }
                                });
                            AlertDialog alerta = alert.create();
                            alerta.show();
                        } else {
                            result = database.Remover("produtos_caixas", "COLABORADOR=" + colaborador+" AND EMPRESA="+empresa+" AND MATRICULA="+produto);
       	                    Toast.makeText(getApplicationContext(),"Ocorreu um erro, tente novamente", Toast.LENGTH_LONG).show();	
                            finish();
                        }
                    } else {
                        AlertDialog.Builder alert = new AlertDialog.Builder(PedidoProdutoActivity.this);
                        alert.setTitle("Atenção!");
                        alert.setMessage("Nenhuma caixa foi encontrada para este produto").setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    	canCloseDialog(dialog, true);
                                		Intent intent = getIntent();
                                        finish();
                                         startActivity(intent);
                                    }
                                });
                        AlertDialog alerta = alert.create();
                        alerta.show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();
            }
            AtualizaCaixasProgressDialog.dismiss();
            mAtualizaCaixasTask = null;
        }
        @Override
        protected void onCancelled() {
            AtualizaCaixasProgressDialog.dismiss();
            mAtualizaCaixasTask = null;
        }
    }
    /**
     * Second refresh step: replaces this product's produtos_precos rows for every price level
     * returned. It then starts AtualizaCaixas for box products, or otherwise shows an alert and
     * restarts the screen.
     */
    private class AtualizaPrecos extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            soapobject = null;
            Thread t = new Thread() {
                public void run() {
                    try {
                        WebService webservice = new WebService();
                        soapobject = webservice.ProdutosPrecos(colaborador,empresa,produto,ip_conexao);
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            };
            try {
                t.start();
                t.join();
            } catch (InterruptedException e) {
                e.getMessage();
            }
            return true;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            running = true;
            AtualizaPrecosProgressDialog = ProgressDialog.show(PedidoProdutoActivity.this, "Atualizar Produto", "Atualizando preços do produto, aguarde...");
            AtualizaPrecosProgressDialog.setCanceledOnTouchOutside(true);
            AtualizaPrecosProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    running = false;
                }
            });
        }
        @Override
        protected void onPostExecute(final Boolean success) {
	            if (success) {
	                if (soapobject != null) {
	                    SoapObject produtos = (SoapObject) soapobject.getProperty(1);
	                    if (produtos.getPropertyCount() > 0) {
	                        SoapObject soapproduto = (SoapObject) produtos.getProperty(0);
	                        int tamanho = soapproduto.getPropertyCount();
	                        // Old prices are removed only once the response holds a list, and
	                        // inserts begin only after the removal succeeded; a list with no rows
	                        // leaves PrecosAtualizado false.
	                        PrecosAtualizado=false;
	                        result = database.Remover("produtos_precos","COLABORADOR=" + colaborador+" AND EMPRESA="+empresa+" AND MATRICULA="+produto);
	                        if (result.equals("SUCESSO")) {
		                        for (int i = 0; i < tamanho; i++) {
		                            SoapObject linha = (SoapObject) soapproduto.getProperty(i);
		                            String MATRICULA, ESTADO, PAUTA, PRECOVENDA, CUSTOVENDA, CUSTOREAL, TRAVA, RETORNO, MULTIPLO, ESQ, PERCENTESQ, PRMQ, PERCENTPRMQ, CUSTOAQUISICAO;
		                            try{	MATRICULA = linha.getProperty("MATRICULA").toString();}catch(Exception e){MATRICULA="";}
		                            try{    ESTADO = linha.getProperty("ESTADO").toString();}catch(Exception e){ESTADO="";}
		                            try{    PAUTA = linha.getProperty("PAUTA").toString();}catch(Exception e){PAUTA="";}

		                            // Missing numeric fields are stored as "0", and missing key
		                            // fields as empty text.
		                            try{    PRECOVENDA = linha.getProperty("PRECOVENDA").toString();}catch(Exception e){PRECOVENDA="0";}
		                            try{    CUSTOVENDA = linha.getProperty("CUSTOVENDA").toString();}catch(Exception e){CUSTOVENDA="0";}
		                            try{    CUSTOREAL = linha.getProperty("CUSTOREAL").toString();}catch(Exception e){CUSTOREAL="0";}
		                            try{    TRAVA = linha.getProperty("TRAVA").toString();}catch(Exception e){TRAVA="0";}
		                            try{    RETORNO = linha.getProperty("RETORNO").toString();}catch(Exception e){RETORNO="0";}
		                            try{    MULTIPLO = linha.getProperty("MULTIPLO").toString();}catch(Exception e){MULTIPLO="0";}

		                            try{    ESQ = linha.getProperty("ESQ").toString();}catch(Exception e){ESQ="0";}
		                            try{    PERCENTESQ = linha.getProperty("PERCENTESQ").toString();}catch(Exception e){PERCENTESQ="0";}
		                            try{    PRMQ = linha.getProperty("PRMQ").toString();}catch(Exception e){PRMQ="0";}
		                            try{    PERCENTPRMQ = linha.getProperty("PERCENTPRMQ").toString();}catch(Exception e){PERCENTPRMQ="0";}
		                            try{    CUSTOAQUISICAO = linha.getProperty("CUSTOAQUISICAO").toString();}catch(Exception e){CUSTOAQUISICAO="0";}
	
		    	                    try {
		                                result = database.Adicionar("produtos_precos", new String[]{"COLABORADOR", "EMPRESA", "MATRICULA", "ESTADO", "PAUTA","PRECOVENDA","CUSTOVENDA","CUSTOREAL","TRAVA","RETORNO","MULTIPLO","ESQ","PERCENTESQ","PRMQ","PERCENTPRMQ","CUSTOAQUISICAO"}, new String[]{String.valueOf(colaborador),String.valueOf(empresa),MATRICULA,ESTADO,PAUTA,PRECOVENDA,CUSTOVENDA,CUSTOREAL,TRAVA,RETORNO,MULTIPLO,ESQ,PERCENTESQ,PRMQ,PERCENTPRMQ,CUSTOAQUISICAO});
		                                if (result.equals("SUCESSO")) {
		                                	PrecosAtualizado=true;
		                                } else {
		                                	PrecosAtualizado=false;
		                                    Toast.makeText(getApplicationContext(), "Erro: " +result, Toast.LENGTH_LONG).show();
		                                    break;
		                                }
		    	                    } catch (Exception e) {
		                                	PrecosAtualizado=false;
		                                Toast.makeText(getApplicationContext(), "Erro: " + e.getMessage(), Toast.LENGTH_LONG).show();
		                                break;
		    	                    }
		                        }
			                        if (PrecosAtualizado){
			                            Toast.makeText(getApplicationContext(),"Preços dos produtos atualizados com sucesso!", Toast.LENGTH_LONG).show();
			    	                    // Box products go on to the box step, which shows the
			    	                    // final alert and restarts the screen.
			    	                    if(venda_caixa==1) {
			    		                    if (mAtualizaCaixasTask == null) {
		                                		mAtualizaCaixasTask = new AtualizaCaixas();
		                                		mAtualizaCaixasTask.execute();
			    		                    }
	    	                            }else {
		    		                        // Emite o alerta
		    		                        AlertDialog.Builder alert = new AlertDialog.Builder(PedidoProdutoActivity.this);
		    		                        alert.setTitle("Estoque atualizado");
		    		                        alert.setMessage("O estoque do produto foi "
		    		                            + "atualizado com sucesso!")
		    		                            .setCancelable(false)
		    		                            .setPositiveButton("OK",new DialogInterface.OnClickListener() {
		    		                                public void onClick(DialogInterface dialog,int id) {
		  		                                    	canCloseDialog(dialog, true);
		    		                            		Intent intent = getIntent();
		    		                                    finish();
		    		                                     startActivity(intent);
		    		                                }
		    		                            });
		    		                        AlertDialog alerta = alert.create();
		    		                        alerta.show();
		    		                    }
			                            
			                        } else {
		                                // On a failed price insert, this product's prices are
		                                // removed.
		                                result = database.Remover("produtos_precos","COLABORADOR=" + colaborador+" AND EMPRESA="+empresa+" AND MATRICULA="+produto);
		        	                    Toast.makeText(getApplicationContext(),"Ocorreu um erro, tente novamente", Toast.LENGTH_LONG).show();	
		                        }
	                        }else{
			                    Toast.makeText(getApplicationContext(),  "Erro: " +result, Toast.LENGTH_LONG).show();
	                        }
	                        
	                    } else {
	                    	// An empty price list skips straight to the box step, whatever the
	                    	// value of venda_caixa.
	                    	if (mAtualizaCaixasTask == null) {
		                        mAtualizaCaixasTask = new AtualizaCaixas();
		                        mAtualizaCaixasTask.execute();
	                    	}
	                    }
	                } else {
	                    Toast.makeText(getApplicationContext(), "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();
	                }
	            } else {
	                Toast.makeText(getApplicationContext(), "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();
	            }
	            mAtualizaPrecosTask = null;
	            AtualizaPrecosProgressDialog.dismiss();
        }
        @Override
        protected void onCancelled() {
            mAtualizaPrecosTask = null;
            AtualizaPrecosProgressDialog.dismiss();
        }
    }
    /**
     * First refresh step: replaces this product's produtos row from the server, then starts
     * AtualizaPrecos.
     */
    private class AtualizaEstoque extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            soapobject = null;
            Thread t = new Thread() {
                public void run() {
                    try {
                        WebService webservice = new WebService();
                        soapobject = webservice.Produtos(colaborador,empresa,produto,ip_conexao);
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            };
            try {
                t.start();
                t.join();
            } catch (InterruptedException e) {
                e.getMessage();
            }
            return true;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            running = true;
            AtualizaEstoqueProgressDialog = ProgressDialog.show(PedidoProdutoActivity.this, "Atualizar Produto", "Atualizando estoque do produto, aguarde...");
            AtualizaEstoqueProgressDialog.setCanceledOnTouchOutside(true);
            AtualizaEstoqueProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    running = false;
                }
            });
        }
        @Override
        protected void onPostExecute(final Boolean success) {
            if (success) {
                if (soapobject != null) {
                    SoapObject produtos = (SoapObject) soapobject.getProperty(1);
                    if (produtos.getPropertyCount() > 0) {
                        SoapObject soapproduto = (SoapObject) produtos.getProperty(0);
                        int tamanho = soapproduto.getPropertyCount();
                        	EstoqueAtualizado=false;
	                        // The old row is removed before the new one is written; on any insert
	                        // failure it is deleted again and the screen closes.
	                        result = database.Remover("produtos","COLABORADOR=" + colaborador+" AND EMPRESA="+empresa+" AND MATRICULA="+produto);
	                        if (result.equals("SUCESSO")) {
		                        for (int i = 0; i < tamanho; i++) {
		                            SoapObject linha = (SoapObject) soapproduto.getProperty(i);
		                            Integer VENDACAIXA,ABRIDOR,CONDABRIDOR,GRUPO_PAUTA,PRECOFIXO;
		                            String UNIDADE_MINIMA,UM_MENSURADA_EM,QTDE_DA_UM,CF_MENSURADA_EM,QTDE_DA_CF,CAIXA_FECHADA,ESTADO,CARACTERISTICAS,PREVISAO_ENTREGA;
		                            
		                            // Boolean flags arrive as text and are stored as 1 or 0,
		                            // matching the tests against 1 in onCreate and
		                            // atualiza_margem.
		                            try{	VENDACAIXA = Boolean.valueOf(linha.getProperty("VENDACAIXA").toString()) ? 1 : 0; }catch(Exception e){VENDACAIXA=0;} 
		                            try{	UNIDADE_MINIMA = linha.getProperty("UNIDADE_MINIMA").toString(); }catch(Exception e){UNIDADE_MINIMA="";}
		                            try{	UM_MENSURADA_EM = linha.getProperty("UM_MENSURADA_EM").toString(); }catch(Exception e){UM_MENSURADA_EM="";}
		                            try{	QTDE_DA_UM = linha.getProperty("QTDE_DA_UM").toString(); }catch(Exception e){QTDE_DA_UM="";}
		                            try{	CF_MENSURADA_EM = linha.getProperty("CF_MENSURADA_EM").toString(); }catch(Exception e){CF_MENSURADA_EM="";}
		                            try{	QTDE_DA_CF = linha.getProperty("QTDE_DA_CF").toString(); }catch(Exception e){QTDE_DA_CF="";}
		                            try{	CAIXA_FECHADA = linha.getProperty("CAIXA_FECHADA").toString(); }catch(Exception e){CAIXA_FECHADA="";}
		                            try{    ESTADO = linha.getProperty("ESTADO").toString();}catch(Exception e){ESTADO="";}
		                            try{	ABRIDOR = Boolean.valueOf(linha.getProperty("ABRIDOR").toString()) ? 1 : 0; }catch(Exception e){ABRIDOR=0;} 
		                            try{	CONDABRIDOR =Integer.valueOf(linha.getProperty("CONDABRIDOR").toString()); }catch(Exception e){CONDABRIDOR=0;} 
		                            try{	CARACTERISTICAS = linha.getProperty("CARACTERISTICAS").toString(); }catch(Exception e){CARACTERISTICAS="";}
		                            try{	PREVISAO_ENTREGA = linha.getProperty("PREVISAO_ENTREGA").toString();}catch(Exception e){PREVISAO_ENTREGA="";}

		                            try{	GRUPO_PAUTA =Integer.valueOf(linha.getProperty("GRUPO_PAUTA").toString()); }catch(Exception e){GRUPO_PAUTA=0;}
		                            try{	PRECOFIXO = Boolean.valueOf(linha.getProperty("PRECOFIXO").toString()) ? 1 : 0; }catch(Exception e){PRECOFIXO=0;}
		                            try {
		                                // The name passes through RemoverAcentos.remover before
		                                // storing. Fields read without a fallback throw when
		                                // missing, which is caught and stops the loop.
		                                result = database.Adicionar("produtos", new String[]{"COLABORADOR", "EMPRESA", "CODIGO", "MATRICULA", "NOME_ECOMMERCE", "UNIDADE_DE_VENDA", "SALDO","CUSTO", "CUSTOREAL","PAUTA1","PAUTA11","PAUTABASE","VENDACAIXA","UNIDADE_MINIMA","UM_MENSURADA_EM","QTDE_DA_UM","CF_MENSURADA_EM","QTDE_DA_CF", "CAIXA_FECHADA", "ESTADO","ABRIDOR","CONDABRIDOR","CARACTERISTICAS","PREVISAO_ENTREGA","PAUTA5","PAUTA6","PAUTA7","PAUTA8","GRUPO_PAUTA","PAUTA9","PRECOFIXO"}, new String[]{String.valueOf(colaborador),String.valueOf(empresa),linha.getProperty("CODIGO").toString(),linha.getProperty("MATRICULA").toString(),RemoverAcentos.remover(linha.getProperty("NOME_ECOMMERCE").toString()),linha.getProperty("UNIDADE_DE_VENDA").toString(),linha.getProperty("SALDO").toString(),linha.getProperty("CUSTO").toString(),linha.getProperty("CUSTOREAL").toString(),linha.getProperty("PAUTA1").toString(),linha.getProperty("PAUTA11").toString(),linha.getProperty("PAUTABASE").toString(),String.valueOf(VENDACAIXA),String.valueOf(UNIDADE_MINIMA),String.valueOf(UM_MENSURADA_EM),String.valueOf(QTDE_DA_UM),String.valueOf(CF_MENSURADA_EM),String.valueOf(QTDE_DA_CF),String.valueOf(CAIXA_FECHADA),String.valueOf(ESTADO),String.valueOf(ABRIDOR),String.valueOf(CONDABRIDOR),CARACTERISTICAS,PREVISAO_ENTREGA,linha.getProperty("PAUTA5").toString(),linha.getProperty("PAUTA6").toString(),linha.getProperty("PAUTA7").toString(),linha.getProperty("PAUTA8").toString(),String.valueOf(GRUPO_PAUTA),linha.getProperty("PAUTA9").toString(),String.valueOf(PRECOFIXO)});
		                                if (result.equals("SUCESSO")) {
		                                	EstoqueAtualizado=true;
		                                } else {
		                                	EstoqueAtualizado=false;
		                                    Toast.makeText(getApplicationContext(), "Erro: " +result, Toast.LENGTH_LONG).show();
		                                    break;
		                                }
		    	                    } catch (Exception e) {
		                                	EstoqueAtualizado=false;
		                                Toast.makeText(getApplicationContext(), "Erro: " + e.getMessage(), Toast.LENGTH_LONG).show();
		                                break;
		    	                    }
		                        }
			                    // Only a fully successful insert continues to the price step.
			                    if (EstoqueAtualizado){
			                        if (mAtualizaPrecosTask == null) {
		                                	mAtualizaPrecosTask = new AtualizaPrecos();
		                                	mAtualizaPrecosTask.execute();
			                        }
	                            }else{
		  	                        result = database.Remover("produtos","COLABORADOR=" + colaborador+" AND EMPRESA="+empresa+" AND MATRICULA="+produto);
		   	                        Toast.makeText(getApplicationContext(),"Ocorreu um erro, tente novamente", Toast.LENGTH_LONG).show();
		   	                        finish();
	                            }
	                        }else{
			                    Toast.makeText(getApplicationContext(),  "Erro: " +result, Toast.LENGTH_LONG).show();
			                    finish();
	                        }
	                        
	                    } else {
			                    Toast.makeText(getApplicationContext(), "Produto não encontrado", Toast.LENGTH_SHORT).show();
	                    }
	                } else {
	                    Toast.makeText(getApplicationContext(), "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();
	                }
	            } else {
	                Toast.makeText(getApplicationContext(), "Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();
	            }
	            AtualizaEstoqueProgressDialog.dismiss();
	            mAtualizaEstoqueTask = null;
        }
        @Override
        protected void onCancelled() {
            AtualizaEstoqueProgressDialog.dismiss();
            mAtualizaEstoqueTask = null;
        }
    }
    /**
     * Sets the private mShowing field, declared on the superclass of the dialog's runtime class,
     * to canClose; every caller here passes true. Any failure is printed and ignored.
     */
    private void canCloseDialog(DialogInterface dialog, boolean canClose) {
        try {
            //Altera via reflexao o campo privado mShowing do dialogo
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, canClose);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Turns a pipe-wrapped list into a comma list for SQL IN. For example, "|12||7|" splits into
     * "", "12", "", "7" and gives "12,7". Non-numeric parts are dropped, so only digits reach the
     * query, and an empty result gives "-1" so IN() is never empty.
     */
    private static String idsCaixas(String caixas) {
        StringBuilder ids = new StringBuilder();
        for (String id : caixas.split("\\|")) {
            id = id.trim();
            if (id.isEmpty()) continue;
            try {
                long numero = Long.parseLong(id);
                if (ids.length() > 0) ids.append(",");
                ids.append(numero);
            } catch (NumberFormatException e) {
            }
        }
        return ids.length() > 0 ? ids.toString() : "-1";
    }
    /**
     * Rounds half up to the given number of decimal places through a long; negative places throw.
     * For example, 19.006 with 2 places becomes 1900.6, rounds to 1901 and returns 19.01.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }
}
