/*
 * Lists, adds, edits and removes the weighings recorded for one product of one purchase order,
 * stored in the local compras_pesagens table through DataBase. onCreate reads the colaborador,
 * empresa, pedido and produto keys from the intent and titles the screen; onStart rebuilds the
 * list each time the screen becomes visible. Tapping a row opens EditarPesagem for it and
 * long-pressing offers removal; both only proceed while SERVIDOR_DATA_ENVIO is still null. The
 * shared field id_pesagem selects the row being worked on, with 0 meaning a new weighing, and the
 * shared cursor rs is reopened and closed by each query.
 */
package br.com.jalsavex.myapplication;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ComprasPesagensActivity extends AppCompatActivity {

    /**
     * Date field of the currently open weighing dialog; EditarPesagem replaces it with a new
     * EditText each time, and DatePicker_Validade writes the picked date into whichever one is
     * current.
     */
    public EditText validade;

    public DataBase database;
    /**
     * Status text returned by the last DataBase write; only the value "SUCESSO" is treated as
     * success.
     */
    public String result;
    public String ip_conexao;

    public Integer colaborador;
    public Integer empresa;
    public String  nome;
    public Integer pedido;
    public Integer produto;
    /**
     * Id of the weighing being edited or removed; 0 makes EditarPesagem insert a new row instead
     * of updating one.
     */
    public Integer id_pesagem;
    /**
     * Set to 1 before parsing the send date and to 0 if parsing fails, choosing whether the row
     * shows the formatted send date.
     */
    public Integer pass;
    public Double  total;

    /**
     * Cursor shared by every query in this class. Each use reassigns it and closes it before the
     * next query.
     */
    public Cursor rs;
    public Bundle params = new Bundle();

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_compras_pesagens );

        Bundle bundle = getIntent().getExtras();
        colaborador = bundle.getInt( "colaborador" );
        empresa     = bundle.getInt( "empresa" );
        nome        = bundle.getString( "nome" );
        pedido      = bundle.getInt( "pedido" );
        produto     = bundle.getInt( "produto" );
        ip_conexao  = bundle.getString( "ip_conexao" );

        database = new DataBase( this );
        // The code treats a null cursor as no matching item. Column 0 is read without moving the
        // cursor, so a non-null result is expected to already sit on its first row.
        rs = database.Consultar( "compras_itens", new String[]{ "NOME_ECOMMERCE" }, "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa + " AND PEDIDO=" + pedido + " AND PRODUTO=" + produto, "NOME_ECOMMERCE ASC" );
        String nome_ecommerce = rs != null ? rs.getString( 0 ) : "";
        if( rs != null ) rs.close();

        this.setTitle( produto + " - " + nome_ecommerce );
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebuilding here rather than in onCreate refreshes the list each time the activity
        // returns to the foreground.
        ListaComprasPesagens();
    }

    //////////////////////
    // LISTA DE PESAGENS
    //////////////////////
    public void   ListaComprasPesagens() {
        // The stored send date is read in this pattern and shown in the shorter day-first pattern
        // below.
        SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
        SimpleDateFormat dateFormatView = new SimpleDateFormat( "dd/MM/yyyy HH:mm" );
        Date data = new Date();

        // Resets the selection on every rebuild. A rebuild after a successful add therefore leaves
        // the next EditarPesagem call in insert mode.
        id_pesagem = 0;

        // Campos
        final ListView listView = findViewById( R.id.listViewComprasPesagens );
        listView.setVisibility( View.GONE );
        ArrayList<NewsItem> newsList = new ArrayList<NewsItem>();

        // Consultar
        rs = database.Consultar( "compras_pesagens", new String[]{ "ID", "MATRICULA", "PESO", "VALIDADE", "SERVIDOR_DATA_ENVIO", "SERVIDOR_NUMERO_CAIXA" }, "COLABORADOR=" + colaborador + " AND EMPRESA=" + empresa + " AND LOTE=" + pedido + " AND MATRICULA=" + produto, "ID ASC" );
        if( rs != null ) {
            do {
                NewsItem item = new NewsItem();
                item.setId( rs.getInt( 0 ) );
                item.setImage( R.drawable.ic_box );
                item.setHeadline( "Peso: " + rs.getString( 2 ) + " Kg" );
                item.setReporterName( "Validade: " + rs.getString( 3 ) );

                // A null send date marks a weighing not yet sent to the server. Only such rows can
                // be edited or removed.
                if( rs.getString( 4 ) == null ) {
                    item.setDate( "Aguardando envio..." );
                }
                else {
                    pass = 1;

                    if( rs.getString( 4 ) != null )
                        try { data = dateFormat.parse( rs.getString( 4 ) ); } catch( ParseException e ) { e.printStackTrace();
                            pass = 0;
                        }

                    if( pass == 1 )
                        item.setDate( "Caixa: " + rs.getString( 5 ) + " - Data envio: " + dateFormatView.format( data ) );
                    else
                        item.setDate( "Caixa: " + rs.getString( 5 ) );
                }

                newsList.add( item );
            } while( rs.moveToNext() );

            rs.close();
        }
        else { // NENHUM RESULTADO ENCONTRADO
            // Placeholder row with id 0 when no weighing exists. Both click listeners ignore id 0,
            // so it can be neither edited nor removed.
            NewsItem item = new NewsItem();
            item.setId( 0 );
            item.setImage( R.drawable.ic_info );
            item.setHeadline( "Nenhuma pesagem" );
            item.setReporterName( "Nenhum pesagem foi encontrada" );
            item.setDate( "" );
            newsList.add( item );
        }

        CustomListAdapter adapter = new CustomListAdapter( this, newsList );
        listView.setAdapter( adapter );
        listView.setVisibility( View.VISIBLE );

        // Listeners are set again on every rebuild. Each set call replaces the listener from the
        // previous rebuild on the same ListView.
        listView.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick( AdapterView<?> parent, View view, int position, long id ) {
                final NewsItem newsItem = (NewsItem) listView.getItemAtPosition( position );

                if( newsItem.getId() != 0 ) {
                    id_pesagem = newsItem.getId();

                    // Consultar pesagem
                    rs = database.Consultar( "compras_pesagens", new String[]{ "ID" }, "ID=" + id_pesagem + " AND SERVIDOR_DATA_ENVIO IS NULL", null );
                    if( rs != null ) {
                        rs.close();
                        // Remover pesagem
                        AlertDialog.Builder alerta = new AlertDialog.Builder( ComprasPesagensActivity.this );
                        alerta.setTitle( "Remover pesagem" );
                        alerta.setMessage( "Confirme a remoção da pesagem:\n\n" + newsItem.getHeadline() )
                                .setCancelable( false )
                                .setPositiveButton( "Remover", new DialogInterface.OnClickListener() {
                                    public void onClick( DialogInterface dialog, int id ) {
                                        // Deletes by both LOTE and ID, so only a weighing
                                        // belonging to the current order can be removed.
                                        result = database.Remover( "compras_pesagens", "LOTE=" + pedido + " AND ID=" + id_pesagem );
                                        if( result.equals( "SUCESSO" ) ) {
                                            Toast.makeText( getApplicationContext(), "Pesagem removida", Toast.LENGTH_SHORT ).show();
                                            // Refreshes the list before closing so the removed row
                                            // disappears immediately.
                                            ListaComprasPesagens();
                                            canCloseDialog( dialog, true );
                                        }
                                        else {
                                            Toast.makeText( getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG ).show();
                                            canCloseDialog( dialog, false );
                                        }
                                    }
                                } )
                                .setNegativeButton( "Cancelar", new DialogInterface.OnClickListener() {
                                    public void onClick( DialogInterface dialog, int id ) {
                                        canCloseDialog( dialog, true );
                                    }
                                } );
                        alerta.create().show();
                    }
                    else {
                        Toast.makeText( getApplicationContext(), "Pesagens enviadas não podem ser removidas", Toast.LENGTH_LONG ).show();
                    }
                }

                // Returning true consumes the long press, so a normal item click is not also
                // delivered for it.
                return true;
            }
        });

        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                final NewsItem newsItem = (NewsItem) listView.getItemAtPosition( position );

                if( newsItem.getId() != 0 ) {
                    id_pesagem = newsItem.getId();
                    EditarPesagem();
                }
            }
        });
    }

    /**
     * Entry point for the add button; the View parameter suggests it is bound from the layout.
     * Forcing id_pesagem to 0 opens the dialog in insert mode.
     */
    public void   AdicionarPesagem( View view ) {
        id_pesagem = 0;
        EditarPesagem();
    }

    public void   EditarPesagem() {
        String peso = "";
        String validade = "";
        String dialog_title = "";
        String dialog_btn_ok = "";
        LinearLayout dialog_layout;

        // For a new weighing, id_pesagem is 0. The guard below only refuses when an existing id is
        // found to be already sent, which is when the query returns no cursor.
        rs = database.Consultar( "compras_pesagens", new String[]{ "ID" }, "ID=" + id_pesagem + " AND SERVIDOR_DATA_ENVIO IS NULL", null );
        if( id_pesagem != 0 && rs == null ) {
            Toast.makeText( getApplicationContext(), "Pesagens enviadas não podem ser alteradas", Toast.LENGTH_LONG ).show();
        }
        else {
            if( rs != null ) rs.close();
            if( id_pesagem > 0 ) {
                // Loads the current weight and expiry so the dialog opens pre-filled. If the row
                // vanished, both fields stay empty.
                rs = database.Consultar( "compras_pesagens", new String[]{ "PESO", "VALIDADE" }, "ID=" + id_pesagem, "ID ASC" );
                if( rs != null ) {
                    peso = rs.getString( 0 );
                    validade = rs.getString( 1 );
                    rs.close();
                }

                dialog_title = "Alterar pesagem";
                dialog_btn_ok = "Alterar";
            }
            else {
                dialog_title = "Adicionar pesagem";
                dialog_btn_ok = "Adicionar";
            }

            // Referencia dos campos
            dialog_layout = new LinearLayout( this );
            dialog_layout.setOrientation( LinearLayout.VERTICAL );
            // Horizontal padding in pixels so the inputs do not touch the dialog edges.
            dialog_layout.setPadding( 60, 0, 60, 0 );

            final EditText peso_et = new EditText( this );
            peso_et.setInputType( InputType.TYPE_CLASS_PHONE );
            peso_et.setHint( "Peso (Kg)" );
            peso_et.setText( peso );
            dialog_layout.addView( peso_et );

            this.validade = new EditText( this );
            this.validade.setInputType( InputType.TYPE_CLASS_DATETIME );
            this.validade.setHint( "Data de validade" );
            this.validade.setText( validade );
            // Formats typed digits into the day/month/year layout that isDateValid checks below.
            this.validade.addTextChangedListener( Mask.insert( "##/##/####", this.validade ) );
            // Tapping the field opens a date picker whose result is written back into this same
            // field.
            this.validade.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    DatePicker_Validade();
                }
            } );
            dialog_layout.addView( this.validade );

            // Opções
            AlertDialog.Builder builder = new AlertDialog.Builder( this );
            builder.setTitle( dialog_title );
            builder.setView( dialog_layout );
            builder.setMessage( "Código: " + produto + "\n" )
                    .setCancelable( false )
                    .setPositiveButton( dialog_btn_ok, new DialogInterface.OnClickListener() {
                        public void onClick( DialogInterface dialog, int id ) {
                            // Campos
                            if( peso_et.getText().toString().trim().equals( "" ) ) {
                                Toast.makeText( getApplicationContext(), "Informe o peso", Toast.LENGTH_LONG ).show();
                                canCloseDialog( dialog, false );
                            }
                            else if( PedidoActivity.isDateValid( ComprasPesagensActivity.this.validade.getText().toString() ) == false ) {
                                Toast.makeText( getApplicationContext(), "Informe a validade", Toast.LENGTH_LONG ).show();
                                canCloseDialog( dialog, false );
                            }
                            else if( id_pesagem == 0 ) {
                                // All values are passed as strings. The weight is stored exactly
                                // as typed, without numeric conversion.
                                result = database.Adicionar( "compras_pesagens",
                                                                new String[]{ "COLABORADOR", "EMPRESA", "LOTE", "MATRICULA", "PESO", "VALIDADE" },
                                                                new String[]{ String.valueOf( colaborador ), String.valueOf( empresa ), String.valueOf( pedido ), String.valueOf( produto ), peso_et.getText().toString(), ComprasPesagensActivity.this.validade.getText().toString() } );

                                if( result.equals( "SUCESSO" ) ) {
                                    Toast.makeText( getApplicationContext(), "Pesagem adicionada", Toast.LENGTH_LONG ).show();
                                    canCloseDialog( dialog, true );
                                    // Refreshes the list, which also resets id_pesagem to 0, then
                                    // reopens an empty dialog so several weighings can be entered
                                    // one after another.
                                    ListaComprasPesagens();

                                    id_pesagem = 0;
                                    EditarPesagem();
                                }
                                else {
                                    Toast.makeText( getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG ).show();
                                    canCloseDialog( dialog, false );
                                }
                            }
                            else {
                                // Updates only weight and expiry, matched by id; the order and
                                // product keys of the row are left untouched.
                                result = database.Alterar( "compras_pesagens", new String[]{ "PESO", "VALIDADE" }, new String[]{ peso_et.getText().toString(), ComprasPesagensActivity.this.validade.getText().toString() }, "ID=" + id_pesagem );

                                if( result.equals( "SUCESSO" ) ) {
                                    Toast.makeText( getApplicationContext(), "Pesagem alterada", Toast.LENGTH_SHORT ).show();
                                    canCloseDialog( dialog, true );
                                    ListaComprasPesagens();
                                }
                                else
                                    Toast.makeText( getApplicationContext(), "Erro: " + result, Toast.LENGTH_LONG ).show();
                            }
                        }
                    } )
                    .setNegativeButton( "Cancelar", new DialogInterface.OnClickListener() {
                        public void onClick( DialogInterface dialog, int id ) {
                            canCloseDialog( dialog, true );
                        }
                    } );

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    //////////////////////
    // MÉTODOS PRIVADOS
    //////////////////////
    private void canCloseDialog( final DialogInterface dialog, boolean pode ) {
        try {
            Field campo = dialog.getClass().getSuperclass().getDeclaredField( "mShowing" );
            campo.setAccessible( true );
            campo.set( dialog, pode );
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
    }

    //DATE PICKER - DATA DE VALIDADE
    public void   DatePicker_Validade() {
        // The picker opens on today's date rather than on the value already in the field.
        Calendar c = Calendar.getInstance();
        int mYear  = c.get( Calendar.YEAR );
        int mMonth = c.get( Calendar.MONTH );
        int mDay   = c.get( Calendar.DAY_OF_MONTH );

        DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet( DatePicker view, int year, int month, int day ) {
                // Ignores the callback unless the picker view is still on screen.
                if( view.isShown() ) {
                    // Data selecionada
                    String ano = String.valueOf( year );
                    // Calendar months start at 0, so 1 is added. A day of 5 and a month index of 2
                    // become "05" and "03" after padding.
                    String mes = String.valueOf( ( month + 1 ) );
                    String dia = String.valueOf( day );

                    if( dia.length() < 2 ) dia = "0" + dia;
                    if( mes.length() < 2 ) mes = "0" + mes;

                    // Define data
                    validade.setText( "" );
                    // Writes the day/month/year string into the current dialog's expiry field, the
                    // same layout the mask produces and isDateValid checks.
                    validade.setText( dia + "/" + mes + "/" + ano );
                }
            }
        };

        DatePickerDialog datePickerDialog = new DatePickerDialog( this, mDateSetListener, mYear, mMonth, mDay );
        datePickerDialog.show();
    }
}
