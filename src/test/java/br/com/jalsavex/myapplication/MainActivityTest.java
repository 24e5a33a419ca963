package br.com.jalsavex.myapplication;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MainActivityTest extends AppTest {

    @Test
    public void bothUpdatesFillTheDatabase() throws Exception {
        catalogo();
        MainActivity menu = loginToMenu();
        updateDatabase(menu, 2);
        updateDatabase(menu, 1);
        assertEquals(2, query("select * from clientes").getCount());
        assertEquals(4, query("select * from produtos").getCount());
    }
}
