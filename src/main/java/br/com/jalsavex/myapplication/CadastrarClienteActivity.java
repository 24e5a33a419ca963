/*
 * Android screen that registers a new customer, either as an individual (PF) or a company (PJ),
 * through a remote WebService and an HTTP lookup service. onCreate reads the ids passed in the
 * intent and fills the segment spinner from the server. Choosing PF or PJ toggles which fields
 * show and asks for the CPF or CNPJ, which is checked against the server; a new CNPJ starts the
 * Sintegra task, which downloads two JSON documents and pre-fills company and address fields.
 * ClientesCadastrar copies every field into the public strings, validates them in a fixed order
 * and submits them. Each server call runs in a worker thread that the UI thread joins right away,
 * and these calls share the soapobject field, so they run one after another.
 */
package br.com.jalsavex.myapplication;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class CadastrarClienteActivity extends AppCompatActivity {

    /**
     * Null when no company lookup is running; the CNPJ dialog only starts a task when this is
     * null, and onPostExecute and onCancelled set it back to null, so at most one lookup runs at a
     * time.
     */
    private Sintegra mSintegraTask = null;
    public Cursor rs;
    public Bundle params  = new Bundle();
    /**
     * Shared result slot written by the worker threads in onCreate and VerificaCPFCNPJCadastrado;
     * each caller sets it to null before starting its thread, so a request that throws leaves null
     * here rather than an earlier response.
     */
    public SoapObject soapobject;
    public DataBase database;
    /**
     * Set true when a lookup starts and false when the user cancels its progress dialog.
     */
    public boolean running;
    /**
     * pass holds the value returned by the registration call, where a value above zero counts as
     * success; segmento holds the code of the chosen segment, 0 for the placeholder entry and null
     * until the spinner reports a selection.
     */
    public Integer pass, colaborador, empresa, cliente, segmento;
    public Spinner m_segmento;
	/**
	 * tipo_cadastro is "PF", "PJ" or empty until a radio button is checked; forma_pagamento is
	 * empty until a payment option is checked; strST and strRF hold the raw lookup responses.
	 */
	public String ip_conexao, result, tipo_cadastro, forma_pagamento, strST, strRF, nome, tratamento_fantasia, nome_razao_social, cnpj, ie;
	public String rua, numero, complemento, cidade, bairro, estado, cep, socio, socio_cpf, cpf,rg, contato_nota_fiscal, telefone_celular;
	public String whatsapp, data_nascimento, contato_compras, contato_compras_celular_whatsapp, contato_financeiro, contato_financeiro_celular_whatsapp;
	public String email, site, horario_entrega, prazo_solicitado, observacoes;
	public EditText m_tratamento_fantasia, m_nome_razao_social, m_cnpj, m_ie, m_rua, m_numero, m_complemento, m_cidade, m_bairro, m_estado, m_cep;
	public EditText m_socio, m_socio_cpf, m_cpf, m_rg, m_contato_nota_fiscal, m_telefone_celular, m_whatsapp, m_data_nascimento, m_contato_compras, m_contato_compras_celular_whatsapp;
	public EditText m_contato_financeiro, m_contato_financeiro_celular_whatsapp, m_email, m_site, m_horario_entrega, m_prazo_solicitado, m_observacoes;
	public EditText etDate;
	public ProgressDialog SintegraProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cadastrar_cliente);

		//recuperando os dados pelo intent
		Bundle extras = getIntent().getExtras(); 
		// The starting intent must carry these extras, since getExtras is used without a null
		// check; getInt gives 0 for a missing key.
		colaborador = extras.getInt("colaborador");
		empresa = extras.getInt("empresa");
		nome = extras.getString("nome");
		cliente = extras.getInt("cliente");
		ip_conexao = extras.getString("ip_conexao");
		
		setTitle("Cadastrar Cliente");
		
		//Inicializando variaveis
		tipo_cadastro = "";
		forma_pagamento = "";
		
		//atribuindo os campos xml
		m_segmento = findViewById(R.id.segmento);
		m_tratamento_fantasia = findViewById(R.id.tratamento_fantasia);
		m_nome_razao_social = findViewById(R.id.nome_razao_social);
		m_cnpj = findViewById(R.id.cnpj);
		m_ie = findViewById(R.id.ie);
		m_rua = findViewById(R.id.rua);
		m_numero = findViewById(R.id.numero);
		m_complemento = findViewById(R.id.complemento);
		m_cidade = findViewById(R.id.cidade);
		m_bairro = findViewById(R.id.bairro);
		m_estado = findViewById(R.id.estado);
		m_cep = findViewById(R.id.cep);
		m_socio = findViewById(R.id.socio);
		m_socio_cpf = findViewById(R.id.socio_cpf);
		m_cpf = findViewById(R.id.cpf);
		m_rg = findViewById(R.id.rg);
		m_contato_nota_fiscal = findViewById(R.id.contato_nota_fiscal);
		m_telefone_celular = findViewById(R.id.telefone_celular);
		m_whatsapp = findViewById(R.id.whatsapp);
		m_data_nascimento = findViewById(R.id.data_nascimento);
		m_contato_compras = findViewById(R.id.contato_compras);
		m_contato_compras_celular_whatsapp = findViewById(R.id.contato_compras_celular_whatsapp);
		m_contato_financeiro = findViewById(R.id.contato_financeiro);
		m_contato_financeiro_celular_whatsapp = findViewById(R.id.contato_financeiro_celular_whatsapp);
		m_email = findViewById(R.id.email);
		m_site = findViewById(R.id.site);
		m_horario_entrega = findViewById(R.id.horario_entrega);
		m_prazo_solicitado = findViewById(R.id.prazo_solicitado);
		m_observacoes = findViewById(R.id.observacoes);

		// Same view as m_data_nascimento; the mask turns typed digits into the dd/mm/yyyy layout,
		// so "05031990" is shown as "05/03/1990".
		etDate = findViewById(R.id.data_nascimento);
		etDate.addTextChangedListener(Mask.insert("##/##/####", etDate));


		//********
		//carregar segmentos
		//*******
		soapobject =  null;
		// The request runs on a worker thread, but join makes onCreate wait until it ends; any
		// exception is swallowed, soapobject stays null and the spinner is left without an
		// adapter.
		Thread t = new Thread() {

			public void run() {
				try {
					WebService webservice = new WebService();
					soapobject = webservice.ClientesSegmentos(ip_conexao);
		        }
				catch (Exception e) { e.getMessage();}
			}
		};

		try {
			t.start();
			t.join();
		}catch (InterruptedException e) {	e.printStackTrace();}

		if (soapobject != null) {
			// Property 1 of the response holds the result set and its property 0 holds the rows;
			// each row supplies a SEGUIMENTO label and a numeric CODIGO.
			SoapObject dados = (SoapObject) soapobject.getProperty(1);
			if (dados.getPropertyCount() > 0) {

				final List<String>spinnerArray =  new ArrayList<String>();
				final List<Integer>id_spinnerArray =  new ArrayList<Integer>();
				// The placeholder at index 0 with id 0 keeps both lists aligned by position. For
				// rows (A, 5) and (B, 9) the lists become [Selecione, A, B] and [0, 5, 9], so
				// picking position 2 stores segmento 9, while the placeholder stores 0, which
				// validation rejects.
				spinnerArray.add("Selecione o segmento");
				id_spinnerArray.add(0);

				SoapObject linhas = (SoapObject) dados.getProperty(0);
				SoapObject linha;
				int p_size = linhas.getPropertyCount();

				for (int i = 0; i < p_size; i++) {
					linha = (SoapObject) linhas.getProperty(i);
					spinnerArray.add(linha.getProperty("SEGUIMENTO").toString());
					id_spinnerArray.add(Integer.valueOf(linha.getProperty("CODIGO").toString()));
				}

				//cria adaptador para lista
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(CadastrarClienteActivity.this, android.R.layout.simple_spinner_dropdown_item, spinnerArray);
				m_segmento.setAdapter(adapter);
				m_segmento.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view,int posicao, long id) {
						segmento = id_spinnerArray.get(posicao);
					}
					public void onNothingSelected(AdapterView<?> parent) {
						segmento = 0;
					}
				});
			}
		}

    }
    
    /**
     * Click handler for the save button. Checks for an existing CPF, then CNPJ, on the server,
     * then runs the required-field checks; the chain of else-ifs shows only the first failing
     * message and submits only when every check passes.
     */
    public void ClientesCadastrar(View v) {
    	
    	// capturar dados do layout xml
    	tratamento_fantasia = m_tratamento_fantasia.getText().toString();
    	nome_razao_social = m_nome_razao_social.getText().toString();
    	cnpj = m_cnpj.getText().toString();
    	ie = m_ie.getText().toString();
    	rua = m_rua.getText().toString();
    	numero = m_numero.getText().toString();
    	complemento = m_complemento.getText().toString();
    	cidade = m_cidade.getText().toString();
    	bairro = m_bairro.getText().toString();
    	estado = m_estado.getText().toString();
    	cep = m_cep.getText().toString();
    	socio = m_socio.getText().toString();
    	socio_cpf = m_socio_cpf.getText().toString();
    	cpf = m_cpf.getText().toString();
    	rg = m_rg.getText().toString();
    	contato_nota_fiscal = m_contato_nota_fiscal.getText().toString();
    	telefone_celular = m_telefone_celular.getText().toString();
    	whatsapp = m_whatsapp.getText().toString();
    	data_nascimento = m_data_nascimento.getText().toString();
    	contato_compras = m_contato_compras.getText().toString();
    	contato_compras_celular_whatsapp = m_contato_compras_celular_whatsapp.getText().toString();
    	contato_financeiro = m_contato_financeiro.getText().toString();
    	contato_financeiro_celular_whatsapp = m_contato_financeiro_celular_whatsapp.getText().toString();
    	email = m_email.getText().toString();
    	site = m_site.getText().toString();
    	horario_entrega = m_horario_entrega.getText().toString();
    	prazo_solicitado = m_prazo_solicitado.getText().toString();
    	observacoes = m_observacoes.getText().toString();
    	
		//Comparando se ja existe cliente cadastro com CPF ou CNPJ informado
		if (!cpf.equals("") && VerificaCPFCNPJCadastrado(cpf, tipo_cadastro)) {
			Toast.makeText(getApplicationContext(), "Atenção! Já existe um cadastro para o CPF informado", Toast.LENGTH_LONG).show();	
		}
		else if (!cnpj.equals("") && VerificaCPFCNPJCadastrado(cnpj, tipo_cadastro)) {
				Toast.makeText(getApplicationContext(), "Atenção! Já existe um cadastro para o CNPJ informado", Toast.LENGTH_LONG).show();	
		}
    	//validacao dos campos obrigatorios
    	else if(tipo_cadastro.equals("")) {
	    	Toast.makeText(getApplicationContext(), "Selecione pessoa fisica ou juridica", Toast.LENGTH_SHORT).show();	
    	}
    	else if (segmento == null || segmento == 0) {
    		Toast.makeText(getApplicationContext(), "Informe o segmento" , Toast.LENGTH_LONG).show();	
      	}
	    else if(nome_razao_social.equals("")) {
	   		Toast.makeText(getApplicationContext(), "Informe o Nome / Razão Social\n",  Toast.LENGTH_SHORT).show();	
	   	}
	   	else if (!nome_razao_social.trim().equals("") && !nome_razao_social.trim().equals(removerCaracteresEspeciais(nome_razao_social))) {
	    	Toast.makeText(getApplicationContext(), "O Nome / Razão Social nào pode ter caracteres especiais\n",  Toast.LENGTH_SHORT).show();	
	    }
	   	else if(tipo_cadastro == "PJ" && cnpj.equals("")) {
				Toast.makeText(getApplicationContext(), "Informe o CNPJ",  Toast.LENGTH_SHORT).show();	
	    }
	   	else if(tipo_cadastro == "PJ" && ie.equals("")) {
				Toast.makeText(getApplicationContext(), "Informe a IE",  Toast.LENGTH_SHORT).show();	
		}
	    else if(rua.equals("")) {
			Toast.makeText(getApplicationContext(), "Informe a rua",  Toast.LENGTH_SHORT).show();	
		}
	    else if(numero.equals("")) {
			Toast.makeText(getApplicationContext(), "Informe o número",  Toast.LENGTH_SHORT).show();	
	    }
	    else if(cidade.equals("")) {
			Toast.makeText(getApplicationContext(), "Informe a cidade",  Toast.LENGTH_SHORT).show();	
	    }
	    else if(bairro.equals("")) {
			Toast.makeText(getApplicationContext(), "Informe o bairro",  Toast.LENGTH_SHORT).show();	
	    }
	    else if(estado.equals("")) {
			Toast.makeText(getApplicationContext(), "Informe o estado",  Toast.LENGTH_SHORT).show();	
	    }
	    else if(cep.equals("")) {
			Toast.makeText(getApplicationContext(), "Informe o cep",  Toast.LENGTH_SHORT).show();	
	    }
	    else if(tipo_cadastro.equals("PF") && cpf.equals("")) {
			Toast.makeText(getApplicationContext(), "Informe o CPF",  Toast.LENGTH_SHORT).show();	
	    }
	    else if(tipo_cadastro.equals("PF") && telefone_celular.equals("")) {
			Toast.makeText(getApplicationContext(), "Informe o telefone/celular",  Toast.LENGTH_SHORT).show();	
	    }
	    else if(tipo_cadastro.equals("PF") && data_nascimento.equals("")) {
			Toast.makeText(getApplicationContext(), "Informe a data de nascimento",  Toast.LENGTH_SHORT).show();	
	    }
	    else if(tipo_cadastro.equals("PJ") && contato_nota_fiscal.equals("")) {
			Toast.makeText(getApplicationContext(), "Informe o contato nota fiscal",  Toast.LENGTH_SHORT).show();	
	    }
	    else if(tipo_cadastro.equals("PJ") && telefone_celular.equals("")) {
			Toast.makeText(getApplicationContext(), "Informe o telefone/celular nota fiscal",  Toast.LENGTH_SHORT).show();	
	    }
	    else if(tipo_cadastro.equals("PJ") && contato_compras.equals("")) {
			Toast.makeText(getApplicationContext(), "Informe o contato de compras",  Toast.LENGTH_SHORT).show();	
	    }
	    else if(tipo_cadastro.equals("PJ") && contato_compras_celular_whatsapp.equals("")) {
			Toast.makeText(getApplicationContext(), "Informe o telefone do contato de compras",  Toast.LENGTH_SHORT).show();	
	    }
	    else if(tipo_cadastro.equals("PJ") && contato_financeiro.equals("")) {
			Toast.makeText(getApplicationContext(), "Informe o contato do finançeiro",  Toast.LENGTH_SHORT).show();	
	    }
		else if(tipo_cadastro.equals("PJ") && socio.equals("")) {
			Toast.makeText(getApplicationContext(), "Informe o Sócio Administrador\n",  Toast.LENGTH_SHORT).show();
		}
	    else if(tipo_cadastro.equals("PJ") && contato_financeiro_celular_whatsapp.equals("")) {
			Toast.makeText(getApplicationContext(), "Informe o telefone do contato do finançeiro",  Toast.LENGTH_SHORT).show();	
	    }
	    else if(email.equals("")) {
			Toast.makeText(getApplicationContext(), "Informe o email",  Toast.LENGTH_SHORT).show();	
	    }
	    else if(horario_entrega.equals("")) {
			Toast.makeText(getApplicationContext(), "Informe o horário de entrega",  Toast.LENGTH_SHORT).show();	
	    }
	    else if(forma_pagamento.equals("")) {
			Toast.makeText(getApplicationContext(), "Informe a forma de pagamento",  Toast.LENGTH_SHORT).show();	
	    }
	    else if(prazo_solicitado.equals("")) {
			Toast.makeText(getApplicationContext(), "Informe o prazo solicitado",  Toast.LENGTH_SHORT).show();	
	    }

        else
        {
        	//********
        	//manda fazer o cadastro
        	//*******
			pass = 0;
			soapobject =  null;
			Thread t = new Thread() {
				
		        public void run() {
		            try {
				    	WebService webservice = new WebService();
				    	// Sends every captured string with the collaborator, company and segment
				    	// ids and stores the returned number in pass.
				    	pass = webservice.ClientesCadastrar(colaborador, empresa, tipo_cadastro, segmento, tratamento_fantasia, nome_razao_social, cnpj, ie, rua, numero, complemento, cidade, bairro, estado, cep, socio, socio_cpf, cpf, rg, contato_nota_fiscal, telefone_celular, whatsapp, data_nascimento, contato_compras, contato_compras_celular_whatsapp, contato_financeiro, contato_financeiro_celular_whatsapp, email, site, horario_entrega, forma_pagamento, prazo_solicitado, observacoes, ip_conexao);
		            } 
					catch (Exception e) { e.getMessage();}
		        }
		    };
		    
		    try {
		    	t.start();
		    	t.join();
			} catch (InterruptedException e) {	e.printStackTrace(); }
		    
			if (pass > 0) {
				// The success dialog cannot be cancelled; its OK button closes it and finishes the
				// activity, returning to the previous screen.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setTitle("Cadastrar Cliente");
				alertDialogBuilder
					.setMessage("Cliente cadastrado com sucesso!")
					.setCancelable(false)
					.setPositiveButton("OK",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							canCloseDialog(dialog, true);
							finish();
						}
					});
					
				alertDialogBuilder.create().show();
			}
			else {
				Toast.makeText(getApplicationContext(),"Atenção! O cliente não pode ser cadastrado. Confira o cadastro novamente, possível falta de informação ou preenchimento errado.", Toast.LENGTH_SHORT).show();
			}
			//termino cadastro

		}
    	
    }
    
    /**
     * Handler for the PF/PJ radio buttons. Stores the chosen type, lays out the fields for that
     * type and opens a dialog asking for the CPF or CNPJ; that dialog stays open on bad or already
     * registered input.
     */
    public void onRadioButtonClicked(View view) {
        //is the current radio button now checked?
        boolean checked = ((RadioButton) view).isChecked();
        
        //check which radio button was clicked
        switch(view.getId()) {
	        case R.id.pessoa_fisica:
		            if (checked)
		                tipo_cadastro = "PF";
		                // The break runs whether or not the button is checked, so an unchecked
		                // event leaves tipo_cadastro as it was.
		                break;
	        case R.id.pessoa_juridica:
		            if (checked)
		            		tipo_cadastro = "PJ";
		            	break;
        }

        //exibe os campos de pessoa fisica e oculta os de juridica

        m_cpf.setVisibility(View.VISIBLE);
        m_rg.setVisibility(View.VISIBLE);
        m_data_nascimento.setVisibility(View.VISIBLE);

        m_cnpj.setVisibility(View.GONE);
        m_ie.setVisibility(View.GONE);
        m_socio.setVisibility(View.GONE);
        m_socio_cpf.setVisibility(View.GONE);
        m_contato_nota_fiscal.setVisibility(View.GONE);
        m_contato_compras.setVisibility(View.GONE);
        m_contato_compras_celular_whatsapp.setVisibility(View.GONE);
        m_contato_financeiro.setVisibility(View.GONE);
        m_contato_financeiro_celular_whatsapp.setVisibility(View.GONE);

        if(tipo_cadastro.equals("PJ")) {// se for juridica 

        	//alterar hint nome tratamento e nome razao social
        	m_tratamento_fantasia.setHint("Nome Fantasia");
        	m_nome_razao_social.setHint("Razão Social");

        	//activar campos juridicos
			m_cpf.setVisibility(View.GONE);
			m_rg.setVisibility(View.GONE);
			m_data_nascimento.setVisibility(View.GONE);
			m_cnpj.setVisibility(View.VISIBLE);
			m_ie.setVisibility(View.VISIBLE);
			m_socio.setVisibility(View.VISIBLE);
			m_socio_cpf.setVisibility(View.VISIBLE);
			m_contato_nota_fiscal.setVisibility(View.VISIBLE);
			m_contato_compras.setVisibility(View.VISIBLE);
			m_contato_compras_celular_whatsapp.setVisibility(View.VISIBLE);
			m_contato_financeiro.setVisibility(View.VISIBLE);
			m_contato_financeiro_celular_whatsapp.setVisibility(View.VISIBLE);

        	//caixa alerta para preencher o cnpj
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(60, 0, 60, 0);
            final EditText e_cnpj = new EditText(this);
            e_cnpj.setInputType(InputType.TYPE_CLASS_NUMBER);
            e_cnpj.setHint("CNPJ (Somente números)");
            e_cnpj.setText("");
            layout.addView(e_cnpj);
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            	alert.setTitle("Informe o CNPJ");
            	alert.setView(layout);
	            alert.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int id) {
	        		    // The CNPJ must be exactly 14 characters: "12345678000199" proceeds, while
	        		    // 13 digits keeps the dialog open with a toast. The cnpj field set here is
	        		    // what the Sintegra task puts into its URLs.
	        		    cnpj = e_cnpj.getText().toString();
	        		    if (cnpj.length() == 14) {
	        		    	// A CNPJ already on the server keeps the dialog open so another can be
	        		    	// typed; a new one closes it and starts the lookup unless one is
	        		    	// already running.
	        		    	if (VerificaCPFCNPJCadastrado(cnpj, tipo_cadastro)) {
		        		    	canCloseDialog(dialog,false);
		        		    	Toast.makeText(getApplicationContext(), "Atenção! Já existe um cadastro para o CNPJ informado", Toast.LENGTH_LONG).show();	
	        		    	}
	        		    	else {
	        		    		canCloseDialog(dialog,true);
	        		    		if (mSintegraTask == null) {
	        		    			mSintegraTask = new Sintegra();
	        		    			mSintegraTask.execute();
	        		    		}
						    }
	        		    }	
	        		    else {
        		    		canCloseDialog(dialog,false);
	        		    	Toast.makeText(getApplicationContext(), "Informe o CNPJ (Somente números)", Toast.LENGTH_LONG).show();
	        		    }
	            	}
	        	}).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog,int id) {
	                	// Cancel only closes the dialog; the type stays PJ and the fields stay
	                	// switched.
	                	canCloseDialog(dialog,true);
	                }
	            });
                alert.create().show();
        	
        } else if(tipo_cadastro.equals("PF")) {// se for fisica
        	
        	// Individuals get person-style hints in the two name fields.
        	m_tratamento_fantasia.setHint("Nome Tratamento");
        	m_nome_razao_social.setHint("Nome Completo");

        	//caixa alerta para preencher o cpf
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(60, 0, 60, 0);
            final EditText e_cpf = new EditText(this);
            e_cpf.setInputType(InputType.TYPE_CLASS_NUMBER);
            e_cpf.setHint("CPF (Somente números)");
            e_cpf.setText("");
            layout.addView(e_cpf);
            AlertDialog.Builder dialogo = new AlertDialog.Builder(this);
            	dialogo.setTitle("Informe o CPF");
            	dialogo.setView(layout);
            	dialogo.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface dialog, int id) {
            		    cpf = e_cpf.getText().toString();
            		    // The CPF must be exactly 11 characters; a new CPF is copied into m_cpf,
            		    // and no outside lookup follows.
            		    if (cpf.length() == 11) {
            		    	if (VerificaCPFCNPJCadastrado(cpf, tipo_cadastro)) {
            		    		canCloseDialog(dialog,false);
            		    		Toast.makeText(getApplicationContext(), "Atenção! Já existe um cadastro para o CPF informado", Toast.LENGTH_LONG).show();
            		    	}
            		    	else {
            		    		canCloseDialog(dialog,true);
                		    	m_cpf.setText(cpf);
            		    	}
            		    }	
            		    else {
        		    		canCloseDialog(dialog,false);
            		    	Toast.makeText(getApplicationContext(), "Informe o CPF (Somente números)", Toast.LENGTH_LONG).show();
            		    }
                	}
            	}).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog,int id) {
	                	canCloseDialog(dialog,true);
	                }
	            });
                dialogo.create().show();
        	
        }
        
    }

    /**
     * Handler for the payment radio buttons; the stored text is sent as forma_pagamento, and an
     * unchecked event leaves it unchanged.
     */
    public void onRadioButton2Clicked(View view) {
        //is the current radio button now checked?
        boolean checked = ((RadioButton) view).isChecked();
        
        //check which radio button was clicked
        switch(view.getId()) {
	        case R.id.a_vista:
		            if (checked)
		                forma_pagamento = "Á vista";
		                break;
	        case R.id.boleto:
		            if (checked)
		            		forma_pagamento = "Boleto";
		            	break;
	        case R.id.cheque:
		            if (checked)
		            		forma_pagamento = "Cheque";
		            	break;
        }
    }
    
    //mantem ou permite fechar o dialogo alterando o campo interno mShowing
    private void canCloseDialog(DialogInterface dialog, boolean close) {
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, close);
        }catch (Exception e) {
            e.printStackTrace();
        }
	}

    /**
     * Click handler that opens a date picker starting at today's date and writes the picked date
     * into the birth date field.
     */
    public void  DatePicker_DataNascimento(View v) {
         final Calendar c = Calendar.getInstance();
         int mYear = c.get(Calendar.YEAR); //current year
         int mMonth = c.get(Calendar.MONTH); // current month
         int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

         DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
             // called when a date is set in the dialog
             public void onDateSet(DatePicker view, int selectedYear,
                                   int selectedMonth, int selectedDay) {
            	 // The field is written only when the picker view is on screen.
            	 if (view.isShown()) {
                     String YourDateDay = "", YourDateMonth = "", YourDateYear = "";

                     YourDateDay = String.valueOf(selectedDay);
                     // Calendar months start at 0, hence the +1; day and month are padded to two
                     // digits, so 5 March 1990 (selectedMonth 2) becomes "05/03/1990".
                     YourDateMonth = String.valueOf(selectedMonth + 1);
                     YourDateYear = String.valueOf(selectedYear);

                     //verifica se dia tem 2 digitos, senao coloca zero na frente
                     if (YourDateDay.length() < 2) {
                         YourDateDay = "0" + YourDateDay;
                     }

                     //verifica se mes tem 2 digitos, senao coloca zero na frente
                     if (YourDateMonth.length() < 2) {
                         YourDateMonth = "0" + YourDateMonth;
                     }
                     
                     // Clearing first makes the mask watcher record an empty previous value, so
                     // the full date then counts as growing text and the slashes are rebuilt;
                     // without it, a field already holding eight digits would show "05031990".
                     etDate.setText("");
                     etDate.setText(YourDateDay + "/" + YourDateMonth + "/" + YourDateYear);
                 }
             }
         };

         new DatePickerDialog(this, datePickerListener, mYear, mMonth, mDay).show();

     }

    //funcao para verificar se existe o CPF/CNPJ cadastrado
	public boolean VerificaCPFCNPJCadastrado(final String cpf_cnpj, final String tipo_cadastro) {
		soapobject =  null;
		Thread t = new Thread() {

			public void run() {
				try {
					WebService webservice = new WebService();
					soapobject = webservice.VerificaCPFCNPJCadastrado(colaborador, cpf_cnpj, tipo_cadastro, ip_conexao);
				}
				catch (Exception e) { e.getMessage();}
			}
		};

		try {
			t.start();
			t.join();
		}catch (InterruptedException e) {	e.printStackTrace();}

		if (soapobject != null) {
			SoapObject dados = (SoapObject) soapobject.getProperty(1);
			if (dados.getPropertyCount() > 0) {
				return true;
			}
			else {
				return false;
			}
		}else {
			return false;
		}
	}

	/**
	 * Composes the string to NFC (so accented letters stay whole), deletes every character outside
	 * the allowed class, and trims the result.
	 */
	public static String removerCaracteresEspeciais(String str) {
		// Example: "João Ltda." becomes "João Ltda", since the period is outside the class; á-ú
		// and Á-Ú are code-point ranges.
		return Normalizer.normalize(str, Normalizer.Form.NFC)
				.replaceAll("[^a-zA-Z0-9\\sá-úÁ-ÚãõÃÕéíóúÉÍÓÚüÜçÇ]", "").trim();
	}

	/**
	 * Company lookup: onPreExecute shows a progress dialog on the UI thread, doInBackground
	 * downloads the ST and RF responses into strST and strRF, and onPostExecute parses them into
	 * the form fields.
	 */
	private class Sintegra extends AsyncTask<String,Void,Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {

			// Reset so that a failed download leaves an empty string, which onPostExecute treats
			// as a failed lookup.
			strST = "";
			strRF = "";

			//consulta o Sintegra (plugin ST)
			Thread threadST = new Thread() {

				public void run() {

					try {
						// The query carries the CNPJ chosen in the dialog and selects the ST
						// response.
						URL url = new URL(getString(R.string.url_sintegra)+"?token=YOUR_SINTEGRAWS_TOKEN&cnpj="+cnpj+"&plugin=ST");
						BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
						String inputLine;

						while ((inputLine = in.readLine()) != null)
							strST += inputLine;
						in.close();

					}
					catch (Exception e) {e.getMessage();}
				}
			};


			try {
				threadST.start();
				threadST.join();
			}catch (InterruptedException e) {e.getMessage();}


			//consulta o Sintegra (plugin RF)
			Thread threadRF = new Thread() {

				public void run() {

					try {
						// Same request as above, selecting the RF response.
						URL url = new URL(getString(R.string.url_sintegra)+"?token=YOUR_SINTEGRAWS_TOKEN&cnpj="+cnpj+"&plugin=RF");
						BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
						String inputLine;

						while ((inputLine = in.readLine()) != null)
							strRF += inputLine;
						in.close();

					}
					catch (Exception e) {e.getMessage();}
				}
			};


			try {
				threadRF.start();
				threadRF.join();
			}catch (InterruptedException e) {e.getMessage();}

			// The task always reports true; a failed lookup shows only as an empty strST or strRF.
			return true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			running = true;
			SintegraProgressDialog = ProgressDialog.show(CadastrarClienteActivity.this, "Sintegra", "Capturando os dados do CNPJ, aguarde...");
			// A touch outside the dialog cancels it, which sets running to false.
			SintegraProgressDialog.setCanceledOnTouchOutside(true);
			SintegraProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					running = false;
				}
			});
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			if (success) {

				// Both responses are needed; otherwise the company and address fields are cleared
				// and enabled for typing and a connection toast is shown.
				if (!strST.equals("") && !strRF.equals("")) {
					try {
						JSONObject fileJSON = new JSONObject(strST);
						// getString turns a JSON null into the text "null", which replace blanks
						// out; it also removes "null" from inside any other value.
						m_ie.setText(fileJSON.getString("inscricao_estadual").replace("null",""));
						m_rua.setText(fileJSON.getString("logradouro").replace("null", ""));
						m_numero.setText(fileJSON.getString("numero").replace("null", ""));
						m_complemento.setText(fileJSON.getString("complemento").replace("null", ""));
						m_bairro.setText(fileJSON.getString("bairro").replace("null", ""));
						m_estado.setText(fileJSON.getString("uf").replace("null", ""));
						m_cep.setText(fileJSON.getString("cep").replace("null", ""));
					}
					catch (JSONException e) { Toast.makeText(getApplicationContext(), "strST - Json parsing error: " +e.getMessage(), Toast.LENGTH_LONG).show(); }

					// Parsed in its own try so that a bad ST response does not stop the RF fields
					// from being filled.
					try {
						JSONObject fileJSON = new JSONObject(strRF);
						m_cnpj.setText(cnpj);
						m_tratamento_fantasia.setText(fileJSON.getString("fantasia").replace("null", ""));
						m_nome_razao_social.setText(fileJSON.getString("nome").replace("null", ""));
						m_cidade.setText(fileJSON.getString("municipio").replace("null", ""));

						result = fileJSON.getString("qsa");
						if (result != null) {
							// Stripping the brackets turns a one-element array "[{...}]" into
							// "{...}", parsed as an object whose nome fills the partner field; an
							// empty array "[]" becomes "" and the parse throws, which the catch
							// reports in a toast.
							result = result.replace("[", "");
							result = result.replace("]", "");
							fileJSON = new JSONObject(result);
							m_socio.setText(fileJSON.getString("nome").replace("null", ""));
						}
					}
					catch (JSONException e) { Toast.makeText(getApplicationContext(), "strRF - Json parsing error: " +e.getMessage(), Toast.LENGTH_LONG).show(); }
				}
				else {
					m_ie.setText("");
					m_numero.setText("");
					m_cnpj.setText("");
					m_tratamento_fantasia.setText("");
					m_nome_razao_social.setText("");
					m_rua.setText("");
					m_complemento.setText("");
					m_cidade.setText("");
					m_bairro.setText("");
					m_estado.setText("");
					m_cep.setText("");
					m_cnpj.setEnabled(true);
					m_tratamento_fantasia.setEnabled(true);
					m_nome_razao_social.setEnabled(true);
					m_rua.setEnabled(true);
					m_complemento.setEnabled(true);
					m_cidade.setEnabled(true);
					m_bairro.setEnabled(true);
					m_estado.setEnabled(true);
					m_cep.setEnabled(true);
					m_socio.setEnabled(true);
					Toast.makeText(getApplicationContext(),"Verifique sua conexão de internet", Toast.LENGTH_SHORT).show();
				}

			}
			// Runs on both paths so the progress dialog always closes and a new lookup can start.
			SintegraProgressDialog.dismiss();
			mSintegraTask = null;
		}

		@Override
		protected void onCancelled() {
			// The cancel path also clears the task so the CNPJ dialog can start another.
			SintegraProgressDialog.dismiss();
			mSintegraTask = null;
		}
	}

	/**
	 * Builds a TextWatcher that formats an EditText by a pattern: each '#' takes the next letter
	 * or digit typed and every other character is a literal separator.
	 */
	public static abstract class Mask {
		public static TextWatcher insert(final String mask, final EditText ediTxt) {
			return new TextWatcher() {
				// The watcher's own setText fires onTextChanged again; this flag makes that nested
				// call only record old and return.
				boolean isUpdating;
				String old = "";

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String semMascara = Mask.unmask(s.toString());
					String mascara = "";
					if (isUpdating) {
						old = semMascara;
						isUpdating = false;
						return;
					}
					int i = 0;
					for (char m : mask.toCharArray()) {
						// Literals are added only while the text grows compared with old. Typing
						// "05" gives "05/", then "0503" gives "05/03/". On deletion every mask
						// slot takes a digit, so erasing the last of "05031990" gives "0503199"
						// with no slashes.
						if ((m != '#') && (semMascara.length() > old.length())) {
							mascara += m;
							continue;
						}
						try {
							// charAt past the end of the typed digits throws, which ends the
							// formatting.
							mascara += semMascara.charAt(i);
						} catch (Exception e) {
							break;
						}
						i++;
					}
					isUpdating = true;
					ediTxt.setText(mascara);
					// Puts the cursor after the last character so typing continues at the end.
					ediTxt.setSelection(mascara.length());
				}

				@Override
				public void afterTextChanged(Editable s) {}
			};
		}

		/**
		 * Removes every character that is not a letter or digit (the mask's literals, spaces
		 * included). Letters and digits pass through to the mask.
		 */
		private static String unmask(String s) {
			return s.replaceAll("[^\\p{L}\\p{N}]", "");
		}
	}
	
}
