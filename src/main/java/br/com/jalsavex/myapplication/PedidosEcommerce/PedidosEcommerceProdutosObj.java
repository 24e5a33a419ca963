/*
 * Plain holder for one order item row, filled by PedidosEcommerceProdutos.Consultar.
 */
package br.com.jalsavex.myapplication.PedidosEcommerce;

public class PedidosEcommerceProdutosObj {
        public int Codigo;
        public String Nome_ecommerce;
        public float Qtde;
        public float Preco_venda;
        public float Valor_total;
}
