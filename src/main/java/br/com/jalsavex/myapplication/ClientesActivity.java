/*
 * Lists the collaborator's clients from the local database, filtered by service day, active
 * status, e-commerce channel, alternate address and a free-text search on registration number or
 * name. onCreate fills four spinners from parallel label and id lists. Their listeners store the
 * chosen id in a field and call ListaClientes, and the search box does the same on each text
 * change. ListaClientes builds a WHERE clause from those fields and turns each row into a NewsItem
 * whose icon comes from the last order and last justification dates. It binds the items to the
 * ListView, and tapping a row opens ClienteActivity with the collaborator data and that row's id.
 */
package br.com.jalsavex.myapplication;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ClientesActivity extends AppCompatActivity {

    public Integer colaborador;
    public Integer empresa;
    public String nome;
    public String ip_conexao;

    /**
     * Cursor from the latest ListaClientes query; it is closed after its rows are read.
     */
    public Cursor rs = null;
    public Cursor rst = null;
    public DataBase database;

    public Spinner mDiaAtendimento;
    /**
     * 0 means no day filter; 1 to 7 stand for Sunday through Saturday, the same codes decoded when
     * each row's day is displayed.
     */
    public Integer dia_atendimento;
    public Spinner mAtivo;
    /**
     * -1 means all, 0 inactive and 1 active, as read by the status filter in ListaClientes.
     */
    public Integer ativo;
    public Spinner mCanalCadastro;
    public Spinner mEnderecoAlternativo;
    /**
     * -1 means no filter; 0 keeps only clients with a non-blank alternate address.
     */
    public Integer endereco_alternativo;
    /**
     * -1 means no filter, 0 means no channel, and 1 and 2 are channel codes searched inside the
     * stored text.
     */
    public Integer canalecommerce;


    /**
     * A single Bundle is reused for every row tap; its keys are overwritten with the current
     * values before each launch.
     */
    public Bundle params = new Bundle();
    public Integer cliente;
    public EditText mBusca;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clientes);

        Bundle extras = getIntent().getExtras();
        colaborador = extras.getInt("colaborador");
        empresa = extras.getInt("empresa");
        nome = extras.getString("nome");
        ip_conexao = extras.getString("ip_conexao");

        // Definir título da ActionBar
        setTitle("Consultar Clientes");


        database = new DataBase(this);


        // selecionar dia da semana --------------------------------------------------------------------
        mDiaAtendimento = findViewById(R.id.diaAtendimento);
        // Labels and ids are kept in parallel lists so one spinner position indexes both, e.g.
        // position 3 shows Terça-Feira and stores 3.
        final List<String> rdiaAtendimento = new ArrayList<String>();
        final List<Integer> rIddiaAtendimento = new ArrayList<Integer>();
        rdiaAtendimento.add("Dias - Todos");
        rIddiaAtendimento.add(0);
        dia_atendimento = 0;
        rdiaAtendimento.add("Domingo");
        rIddiaAtendimento.add(1);
        rdiaAtendimento.add("Segunda-Feira");
        rIddiaAtendimento.add(2);
        rdiaAtendimento.add("Terça-Feira");
        rIddiaAtendimento.add(3);
        rdiaAtendimento.add("Quarta-Feira");
        rIddiaAtendimento.add(4);
        rdiaAtendimento.add("Quinta-Feira");
        rIddiaAtendimento.add(5);
        rdiaAtendimento.add("Sexta-Feira");
        rIddiaAtendimento.add(6);
        rdiaAtendimento.add("Sábado");
        rIddiaAtendimento.add(7);
        ArrayAdapter<String> acDiaAtendimento = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, rdiaAtendimento);
        mDiaAtendimento.setAdapter(acDiaAtendimento);
        // Each selection re-queries with the current search text; mBusca is read only when the
        // callback runs, after onCreate has assigned it further down.
        mDiaAtendimento.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                dia_atendimento = rIddiaAtendimento.get(position);
                ListaClientes(mBusca.getText().toString());
            }
            public void onNothingSelected(AdapterView<?> parent){
                dia_atendimento = 0;
            }
        });
        // ---------------------------------------------------------------------------------------------


        // selecionar ATIVO/INATIVO --------------------------------------------------------------------
        mAtivo = findViewById(R.id.ativo);
        final List<String> rStatus = new ArrayList<String>();
        final List<Integer> rIdStatus = new ArrayList<Integer>();
        rStatus.add("Status - Todos");
        // -1 is the no-filter value, so the first position leaves the status unfiltered.
        rIdStatus.add(-1);
        ativo=-1;
        rStatus.add("Inativos");
        rIdStatus.add(0);
        rStatus.add("Ativos");
        rIdStatus.add(1);
        ArrayAdapter<String> acStatus = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, rStatus);
        mAtivo.setAdapter(acStatus);
        mAtivo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                ativo = rIdStatus.get(position);
                ListaClientes(mBusca.getText().toString());
            }
            public void onNothingSelected(AdapterView<?> parent){
                ativo = -1;
            }
        });
        // ---------------------------------------------------------------------------------------------


        // selecionar canal ecommerce --------------------------------------------------------------------
        mCanalCadastro = findViewById(R.id.canalCadastro);
        final List<String> rCanalCadastro = new ArrayList<String>();
        final List<Integer> rIdCanalCadastro = new ArrayList<Integer>();
        rCanalCadastro.add("Ecom - Todos");
        // -1 stands for all channels and adds no condition in ListaClientes.
        rIdCanalCadastro.add(-1);
        rCanalCadastro.add("Sem/Ecommerce");
        rIdCanalCadastro.add(0);
        rCanalCadastro.add("MercadoAgora");
        rIdCanalCadastro.add(1);
        rCanalCadastro.add("Forn/Direto");
        rIdCanalCadastro.add(2);
        canalecommerce = -1;
        ArrayAdapter<String> acCanalCadastro = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, rCanalCadastro);
        mCanalCadastro.setAdapter(acCanalCadastro);
        mCanalCadastro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                canalecommerce = rIdCanalCadastro.get(position);
                ListaClientes(mBusca.getText().toString());
            }
            public void onNothingSelected(AdapterView<?> parent){
                canalecommerce = -1;
            }
        });
        // ---------------------------------------------------------------------------------------------


        // selecionar endereço alternativo --------------------------------------------------------------------
        mEnderecoAlternativo = findViewById(R.id.enderecoAlternativo);
        final List<String> rEnderecoAlternativo = new ArrayList<String>();
        final List<Integer> rIdEnderecoAlternativo = new ArrayList<Integer>();
        rEnderecoAlternativo.add("Endereço - Todos");
        rIdEnderecoAlternativo.add(-1);
        // The spinner offers only -1 and 0, which ListaClientes treats as no filter or non-blank
        // address.
        endereco_alternativo=-1;
        rEnderecoAlternativo.add("Com endereço alternativo");
        rIdEnderecoAlternativo.add(0);
        ArrayAdapter<String> acEnderecoAlternativo = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, rEnderecoAlternativo);
        mEnderecoAlternativo.setAdapter(acEnderecoAlternativo);
        mEnderecoAlternativo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                endereco_alternativo = rIdEnderecoAlternativo.get(position);
                ListaClientes(mBusca.getText().toString());
            }
            public void onNothingSelected(AdapterView<?> parent){
                endereco_alternativo = -1;
            }
        });
        // ---------------------------------------------------------------------------------------------


        mBusca = findViewById(R.id.busca);
        // afterTextChanged fires on every edit, including the clearing done by the long-click
        // handler, so each keystroke rebuilds the list.
        mBusca.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable s)
            {
                ListaClientes(s.toString());
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void onTextChanged(CharSequence s, int start, int before, int count){}
        });

        mBusca.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mBusca.setText("");
                // Returning false leaves the long click unconsumed, so the view's default
                // long-click handling still runs after the text is cleared.
                return false;
            }
        });

        // consultar clientes ----------------------------------------------------------------------------
        ListaClientes("");
        // -----------------------------------------------------------------------------------------------

    }



    /**
     * Rebuilds the whole list on each call. busca is matched as a substring of MATRICULA or
     * NOME_CLIENTE, and each active filter is appended with AND to the collaborator and company
     * condition.
     */
    public void ListaClientes(String busca){
        ListView listaClientes = findViewById(R.id.listViewCLientes);
        // The list is hidden while it is rebuilt and shown again once the new adapter is set.
        listaClientes.setVisibility(View.GONE);
        ArrayList<NewsItem> Arraynews = new ArrayList<NewsItem>();

        String aBusca="";
        // Day 0 means all days, so the condition is added only for codes 1 to 7.
        if(dia_atendimento>0){
            aBusca = " AND DIA_ATENDIMENTO="+dia_atendimento;
        }

        // Channel 0 matches blank or null CANALECOMMERCE. Codes 1 and 2 match the digit anywhere
        // in the text, so a value such as 1,2 is listed under both.
        if(canalecommerce==0){
            aBusca += " AND ( rtrim(ltrim(CANALECOMMERCE))='' OR CANALECOMMERCE is null) ";
        }else if(canalecommerce==1){
            aBusca += " AND CANALECOMMERCE LIKE '%1%' ";
        }else if(canalecommerce==2){
            aBusca += " AND CANALECOMMERCE LIKE '%2%' ";
        }

        // Any value above -1 asks for a non-blank alternate address.
        if(endereco_alternativo>-1){
            aBusca += " AND ( ENDERECO_ALTERNATIVO is not null AND rtrim(ltrim(ENDERECO_ALTERNATIVO))!='' ) ";
        }

        // The comparison with sim ignores case, so with 0 any other text counts as inactive. Under
        // SQL null rules, rows with NULL ATIVO satisfy neither condition.
        if(ativo==0){
            aBusca += " AND lower(ATIVO)<>'sim'";
        }else if(ativo==1){
            aBusca += " AND lower(ATIVO)='sim'";
        }

        if(!busca.equals("")){
            // aspas simples escapadas para o literal SQL
            String buscaSql = RemoverAcentos.remover(busca).replace("'", "''");
            aBusca += " AND ( MATRICULA LIKE '%"+ buscaSql +"%' OR NOME_CLIENTE LIKE '%"+ buscaSql +"%' ) ";
        }

        // The column order fixes the indexes read below: 0 name, 2 MATRICULA, 3 day, 4 time, 6
        // credit limit, 8 last justification, 9 last order, 10 channel, 11 ATIVO.
        rs = database.Consultar(
                "clientes",
                new String[] {"NOME_CLIENTE","CODIGO_PESSOAL", "MATRICULA", "DIA_ATENDIMENTO", "HORA_ATENDIMENTO", "ESTADO", "LIMITE_CREDITO", "TOTAL_EM_ABERTO", "DATA_ULTIMA_JUSTIFICATIVA", "DATA_ULTIMO_PEDIDO", "CANALECOMMERCE", "ATIVO"},
                "COLABORADOR="+colaborador+" AND EMPRESA="+empresa+aBusca,
                "DIA_ATENDIMENTO ASC, HORA_ATENDIMENTO ASC, NOME_CLIENTE ASC"
        );
        // A null cursor is treated as no results. Otherwise the do-while reads the current row
        // before moveToNext, so it relies on Consultar returning a cursor already on its first
        // row.
        if(rs!=null){

            do {

                // Index 9 is the last order date (UP) and index 8 the last justification date
                // (UJ); nulls become empty strings for both parsing and display.
                String UPStr = "";
                if(rs.getString(9) != null){
                    UPStr = rs.getString(9);
                }
                String UJStr = "";
                if(rs.getString(8) != null){
                    UJStr = rs.getString(8);
                }

                // converter data para Date
                Date dataUP = null;
                Date dataUJ = null;
                // Dates are stored as dd/MM/yyyy text; an empty or unparseable value leaves dataUP
                // null.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                try {
                    dataUP = dateFormat.parse(UPStr);
                } catch (ParseException e) {
                }
                // Falling back to 365 days ago puts a client with no order date in the oldest
                // bucket instead of breaking the comparisons.
                if(dataUP==null){
                    // remover 365 dias da data de hoje
                    Calendar diminuirDataUP = Calendar.getInstance();
                    diminuirDataUP.add(Calendar.DAY_OF_MONTH,-365);
                    dataUP = diminuirDataUP.getTime();
                }


                // converter data para Date
                SimpleDateFormat dateFormatUJ = new SimpleDateFormat("dd/MM/yyyy");
                try {
                    dataUJ = dateFormatUJ.parse(UJStr);
                } catch (ParseException e) {
                }
                // The same fallback means a missing justification date never counts as within the
                // last 8 days.
                if(dataUJ==null){
                    // remover 365 dias da data de hoje
                    Calendar diminuirDataUJ = Calendar.getInstance();
                    diminuirDataUJ.add(Calendar.DAY_OF_MONTH,-365);
                    dataUJ = diminuirDataUJ.getTime();
                }




                NewsItem news = new NewsItem();
                // The id is taken from MATRICULA at index 2 and becomes the cliente value passed
                // on tap.
                news.setId( rs.getInt(2) );

                // remover 8 dias da data de hoje
                Calendar diminuirData8d = Calendar.getInstance();
                // This 8-day cutoff serves both the order check and the justification checks
                // below.
                diminuirData8d.add(Calendar.DAY_OF_MONTH,-8);

                // For example, an order 20 days ago with a justification 3 days ago gives
                // orange-green, and with a justification 12 days ago gives white-green. An order
                // 40 days ago gives orange or red by the same justification test.
                if(dataUP.after( diminuirData8d.getTime() )){ // Pedido nos ultimos 8 dias - VERDE

                    news.setImage( R.drawable.ic_client_green );

                } else { // dia NÃO POSITIVADO

                    // remover 31 dias da data de hoje
                    Calendar diminuirData31d = Calendar.getInstance();
                    diminuirData31d.add(Calendar.DAY_OF_MONTH,-31);

                    if(dataUP.after( diminuirData31d.getTime() )){ // Pedido nos ultimos 31 dias

                        // verificar UJ --------------------------------------------------------------------------
                        if(dataUJ.after( diminuirData8d.getTime() )){ // Justificativa nos ultimos 8 dias - LARANJA-VERDE

                            news.setImage(R.drawable.ic_client_orange_green);

                        } else{ // BRANCO - VERDE

                            news.setImage(R.drawable.ic_client_white_green);

                        }
                        // fim - Verificar UJ -----------------------------------------------------------------------

                    } else{ // Pedido a mais de 31 dias - 0 à mais

                        // verificar UJ --------------------------------------------------------------------------
                        if(dataUJ.after( diminuirData8d.getTime() )){ // Justificativa nos ultimos 8 dias - LARANJA
                            news.setImage( R.drawable.ic_client_orange );

                        } else{ // VERMELHO
                            news.setImage( R.drawable.ic_client_red );

                        }
                        // fim - Verificar UJ -----------------------------------------------------------------------
                    }
                }
                news.setHeadline( rs.getString(2)+" - "+rs.getString(0) );
                // %.2f follows the device's default locale, e.g. 1500.5 prints as 1500,50 under a
                // Portuguese locale and 1500.50 under English.
                news.setReporterName("Limite: R$ "+String.format("%.2f", rs.getDouble(6) ));
                String mdia = "";
                // The day line is built only when the day column is not null; a code outside 1 to
                // 7 shows Dia: with no name.
                if( rs.getString(3)!=null ){

                    int dia = rs.getInt(3);
                    switch (dia) {
                        case 1: mdia = "Domingo"; break;
                        case 2: mdia = "Segunda-Feira"; break;
                        case 3: mdia = "Terça-Feira"; break;
                        case 4: mdia = "Quarta-Feira"; break;
                        case 5: mdia = "Quinta-Feira"; break;
                        case 6: mdia = "Sexta-Feira"; break;
                        case 7: mdia = "Sábado"; break;
                        default: mdia = "";
                    }
                    mdia = "Dia: "+mdia;
                    if( rs.getString(4)!=null ){
                        mdia += " - Horário: "+rs.getString(4);
                    }

                }


                // Channel codes are tested independently, e.g. 12 shows MercadoAgora,
                // FornecimentoDireto while 3 leaves the text empty.
                String canalStr = rs.getString(10) != null ? rs.getString(10).trim() : "";
                String ecommerceStr = "";
                if(canalStr.equals("")){
                    ecommerceStr = "Sem/Ecommerce";

                } else{

                    if(canalStr.contains("1")){
                        ecommerceStr += "MercadoAgora";
                    }
                    if(canalStr.contains("2")){
                        if(!ecommerceStr.equals("")) ecommerceStr += ", ";
                        ecommerceStr += "FornecimentoDireto";
                    }

                }

                String ativoStr = "Ativo: ";
                // A null ATIVO makes trim throw; the exception is caught, so the label stays
                // Ativo: with no value.
                try {
                    ativoStr = "Ativo: "+ rs.getString(11).trim();
                }catch (Exception e){}
                // The detail text has four lines: day and time, the UP and UJ dates, the channels
                // and the active status.
                news.setDate( mdia+"\nUP: "+UPStr+" - UJ: "+UJStr+"\nEcommerce: "+ecommerceStr+"\n"+ativoStr );
                Arraynews.add( news );



            } while (rs.moveToNext());
            // The cursor is closed only after every row has been copied into NewsItem objects.
            rs.close();


        }else{

            // A single placeholder row is shown when the query returns no cursor.
            NewsItem news = new NewsItem();
            news.setImage( 0 );
            news.setImage( R.drawable.ic_info );
            news.setHeadline( "Nenhum cliente" );
            news.setReporterName( "Nenhum cliente foi encontrado" );
            news.setDate( "" );
            Arraynews.add( news );

        }
        listaClientes.setAdapter(new CustomListAdapter(this, Arraynews));
        listaClientes.setVisibility(View.VISIBLE);
        // The click listener is set again on every rebuild, replacing the previous one.
        listaClientes.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                NewsItem item = (NewsItem) listaClientes.getItemAtPosition(position);
                // Rows whose id is 0 do not open the client screen.
                if( item.getId() != 0 ) {
                    cliente = item.getId();

                    params.putInt("colaborador", colaborador);
                    params.putInt("empresa", empresa);
                    params.putString("nome", nome);
                    params.putInt("cliente", cliente);
                    params.putString("ip_conexao", ip_conexao);

                    // ClienteActivity receives the collaborator, company, name and connection
                    // address, plus the row's MATRICULA as cliente.
                    Intent it = new Intent(ClientesActivity.this,ClienteActivity.class);
                    it.putExtras(params);
                    it.putExtras(params);
                    startActivity(it);
                }
            }
        });

    }

}
