/*
 * Reads and writes the two IP columns of the ips table through DataBase. Each public method builds
 * a new DataBase from the stored Context and hands it the table name, column names and values. It
 * then turns the answer into a list of IpsObj or a boolean. Reads go through ReaderEmLista, which
 * copies each cursor row into an IpsObj and closes the cursor. Writes report success only when
 * DataBase answers with the exact text SUCESSO.
 */
package br.com.jalsavex.myapplication.Ips;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import br.com.jalsavex.myapplication.DataBase;

import java.util.ArrayList;

public class Ips {
    private static final String TAG = "Ips";
    private final Context context;
    private DataBase database;
    private final String tabela = "ips";
    private final String[] campos = {
            "IP_PRIMARIO",
            "IP_SECUNDARIO"
    };
    public Ips(final Context context)
    {
        this.context = context;
    }
    /**
     * Passes null for both the condition and the last argument, so this method sets no filter of
     * its own.
     */
    public Iterable<IpsObj> Consultar(){
        database = new DataBase(context);
        final Cursor cursor = database.Consultar(tabela,campos,null,null);
        return this.ReaderEmLista(cursor);
    }
    private ArrayList<IpsObj> ReaderEmLista(Cursor cursor){
        final ArrayList<IpsObj> list = new ArrayList<IpsObj>();
        // A null cursor gives an empty list. The do-while reads the row the cursor already sits on
        // before its first moveToNext, and a NULL column becomes an empty string.
        if(cursor!=null) {
            final int indexIpPrimario = cursor.getColumnIndex("IP_PRIMARIO");
            final int indexIpSecundario = cursor.getColumnIndex("IP_SECUNDARIO");
            do {
                final IpsObj ips = new IpsObj();
                ips.setIpPrimario(cursor.isNull(indexIpPrimario) ? "" : cursor.getString(indexIpPrimario));
                ips.setIpSecundario(cursor.isNull(indexIpSecundario) ? "" : cursor.getString(indexIpSecundario));
                list.add(ips);
            } while (cursor.moveToNext());
            cursor.close();
        }
        return list;
    }
    public boolean RemoverTudo(){
        database = new DataBase(context);
        // Passes a null condition, and the method returns true without looking at anything Remover
        // gives back.
        database.Remover(tabela,null);
        return true;
    }
    public boolean Alterar(IpsObj ips) {
        database = new DataBase(context);
        // The IP values go in as they are, so a null IP is passed as null, unlike in Adicionar.
        final String retorno = database.Alterar(
                tabela,
                new String[]{
                        "IP_PRIMARIO",
                        "IP_SECUNDARIO"
                },
                new String[]{
                        ips.getIpPrimario(),
                        ips.getIpSecundario()
                },
                null
        );
        // A null retorno would make equals throw NullPointerException; any text other than SUCESSO
        // is logged and gives false.
        if (retorno.equals("SUCESSO")) {
            return true;
        }
        else  {
            Log.i(TAG, "Erro: " + retorno);
            return false;
        }
    }
    public boolean Adicionar(IpsObj ips){
        database = new DataBase(context);
        // String.valueOf turns a null IP into the four-letter text null, so an unset field is sent
        // as that word rather than as null.
        final String retorno = database.Adicionar(
                tabela,
                new String[] {
                        "IP_PRIMARIO",
                        "IP_SECUNDARIO"
                },
                new String[]{
                        String.valueOf(ips.getIpPrimario()),
                        String.valueOf(ips.getIpSecundario())
                }
        );
        if(retorno.equals("SUCESSO")){
            return true;
        } else  {
            Log.i(TAG, "Erro: " + retorno);
            return false;
        }
    }
}
